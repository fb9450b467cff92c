/*
 * Wraps a GroupInfo result or, through the RetrofitError constructor, failure data stored by
 * ApiEvent.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.GroupInfo;

public class GroupAddEvent extends ApiEvent {
    public final GroupInfo groupInfo;

    public GroupAddEvent(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    /**
     * The status falls back to -1 when the error carries no response, for example after a
     * connection failure.
     */
    public GroupAddEvent(RetrofitError failure) {
        super(failure.getKind(), failure.getUrl(), failure.getCause(), failure.getMessage(), failure.getResponse() != null ? failure.getResponse().getStatus() : -1, failure);
        groupInfo = null;
    }
}
