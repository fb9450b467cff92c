/*
 * Signals a call's outcome without any payload: success is the no-argument form, and failure
 * carries RetrofitError details in ApiEvent.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

public class RegisterEvent extends ApiEvent {
    public RegisterEvent() {
    }

    public RegisterEvent(RetrofitError failure) {
        super(failure.getKind(), failure.getUrl(), failure.getCause(), failure.getMessage(), failure.getResponse() != null ? failure.getResponse().getStatus() : -1, failure);
    }
}
