/*
 * Reports a ChangeUserProfileOutput on success, or a RetrofitError's details with
 * userProfileOutput null on failure.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.ChangeUserProfileOutput;

public class UserChangeProfileEvent extends ApiEvent {
    public final ChangeUserProfileOutput userProfileOutput;

    public UserChangeProfileEvent(ChangeUserProfileOutput userProfileOutput) {
        this.userProfileOutput = userProfileOutput;
    }

    /**
     * ApiEvent copies kind, URL, cause and message, uses status -1 without a response, and tries
     * parsing the body.
     */
    public UserChangeProfileEvent(RetrofitError failure) {
        super(failure.getKind(), failure.getUrl(), failure.getCause(), failure.getMessage(), failure.getResponse() != null ? failure.getResponse().getStatus() : -1, failure);
        userProfileOutput = null;
    }
}
