/*
 * Carries an EventList on success; on failure the list is null and the error kind, URL, cause,
 * message and HTTP status live in ApiEvent.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.EventList;

public class EventListEvent extends ApiEvent {
    public final EventList eventList;

    public EventListEvent(EventList eventList) {
        this.eventList = eventList;
    }

    /**
     * No response means status -1.
     */
    public EventListEvent(RetrofitError failure) {
        super(failure.getKind(), failure.getUrl(), failure.getCause(), failure.getMessage(), failure.getResponse() != null ? failure.getResponse().getStatus() : -1, failure);
        eventList = null;
    }
}
