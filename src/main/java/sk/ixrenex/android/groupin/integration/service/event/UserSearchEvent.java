/*
 * Carries a UserLightList, in the field userList, on success, or RetrofitError details with that
 * field null on failure.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.UserLightList;

public class UserSearchEvent extends ApiEvent {
    public final UserLightList userList;

    public UserSearchEvent(UserLightList userList) {
        this.userList = userList;
    }

    /**
     * A 401 reply gives status 401, and no reply gives -1.
     */
    public UserSearchEvent(RetrofitError failure) {
        super(failure.getKind(), failure.getUrl(), failure.getCause(), failure.getMessage(), failure.getResponse() != null ? failure.getResponse().getStatus() : -1, failure);
        userList = null;
    }
}
