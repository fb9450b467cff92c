/*
 * Holds a UserList on success; on failure userList is null and ApiEvent keeps the RetrofitError's
 * kind, URL, cause, message and status.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.UserList;

public class UserListEvent extends ApiEvent {
    public final UserList userList;

    public UserListEvent(UserList userList) {
        this.userList = userList;
    }

    public UserListEvent(RetrofitError failure) {
        super(failure.getKind(), failure.getUrl(), failure.getCause(), failure.getMessage(), failure.getResponse() != null ? failure.getResponse().getStatus() : -1, failure);
        userList = null;
    }
}
