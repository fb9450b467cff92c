/*
 * Delivers either an EventInfo result or failure details from a RetrofitError, storing the latter
 * in ApiEvent.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.EventInfo;

public class EventEditEvent extends ApiEvent {
    public final EventInfo eventInfo;

    public EventEditEvent(EventInfo eventInfo) {
        this.eventInfo = eventInfo;
    }

    /**
     * eventInfo is final, so it must be assigned null here explicitly.
     */
    public EventEditEvent(RetrofitError failure) {
        super(failure.getKind(), failure.getUrl(), failure.getCause(), failure.getMessage(), failure.getResponse() != null ? failure.getResponse().getStatus() : -1, failure);
        eventInfo = null;
    }
}
