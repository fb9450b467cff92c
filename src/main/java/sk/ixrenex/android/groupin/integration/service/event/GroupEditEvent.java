/*
 * Reports either a GroupInfo result or RetrofitError details held by ApiEvent.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.GroupInfo;

public class GroupEditEvent extends ApiEvent {
    public final GroupInfo groupInfo;

    /**
     * errorKind stays null and responseStatus 0 when built from a result.
     */
    public GroupEditEvent(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    /**
     * groupInfo is final, hence the explicit null.
     */
    public GroupEditEvent(RetrofitError failure) {
        super(failure.getKind(), failure.getUrl(), failure.getCause(), failure.getMessage(), failure.getResponse() != null ? failure.getResponse().getStatus() : -1, failure);
        groupInfo = null;
    }
}
