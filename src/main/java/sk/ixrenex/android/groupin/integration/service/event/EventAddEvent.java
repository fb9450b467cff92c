/*
 * Reports a call's outcome as an EventInfo, or as failure data copied from a RetrofitError with
 * eventInfo set to null.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.EventInfo;

public class EventAddEvent extends ApiEvent {
    public final EventInfo eventInfo;

    public EventAddEvent(EventInfo eventInfo) {
        this.eventInfo = eventInfo;
    }

    /**
     * Passing failure itself lets ApiEvent try to parse its body.
     */
    public EventAddEvent(RetrofitError failure) {
        super(failure.getKind(), failure.getUrl(), failure.getCause(), failure.getMessage(), failure.getResponse() != null ? failure.getResponse().getStatus() : -1, failure);
        eventInfo = null;
    }
}
