/*
 * Wraps an EventInfo on success or RetrofitError details on failure; the failure constructor
 * always sets eventInfo to null.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.EventInfo;

public class EventDetailsEvent extends ApiEvent {
    public final EventInfo eventInfo;

    /**
     * Error fields keep their defaults here: null objects and status 0.
     */
    public EventDetailsEvent(EventInfo eventInfo) {
        this.eventInfo = eventInfo;
    }

    public EventDetailsEvent(RetrofitError failure) {
        super(failure.getKind(), failure.getUrl(), failure.getCause(), failure.getMessage(), failure.getResponse() != null ? failure.getResponse().getStatus() : -1, failure);
        eventInfo = null;
    }
}
