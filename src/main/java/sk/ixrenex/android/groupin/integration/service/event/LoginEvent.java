/*
 * Holds a LoginOutput after success; after failure loginOutput is null and ApiEvent keeps the
 * error details, including a parsed error body if any.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.LoginOutput;

public class LoginEvent extends ApiEvent {
    public final LoginOutput loginOutput;

    public LoginEvent(LoginOutput loginOutput) {
        this.loginOutput = loginOutput;
    }

    public LoginEvent(RetrofitError failure) {
        super(failure.getKind(), failure.getUrl(), failure.getCause(), failure.getMessage(), failure.getResponse() != null ? failure.getResponse().getStatus() : -1, failure);
        loginOutput = null;
    }
}
