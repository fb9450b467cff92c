/*
 * Holds an EventAttendanceList on success, or on failure the RetrofitError fields kept by
 * ApiEvent, with the list then null.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.EventAttendanceList;

public class EventAttendanceListEvent extends ApiEvent {
    public final EventAttendanceList eventAttendanceList;

    public EventAttendanceListEvent(EventAttendanceList eventAttendanceList) {
        this.eventAttendanceList = eventAttendanceList;
    }

    /**
     * Example: a network failure with no response gives responseStatus -1, while a 404 reply gives
     * 404 and may also yield a parsed ApiResponse body.
     */
    public EventAttendanceListEvent(RetrofitError failure) {
        super(failure.getKind(), failure.getUrl(), failure.getCause(), failure.getMessage(), failure.getResponse() != null ? failure.getResponse().getStatus() : -1, failure);
        eventAttendanceList = null;
    }
}
