/*
 * Carries a GroupList on success, or on failure the RetrofitError's kind, URL, cause, message and
 * status with groupList null.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.GroupList;

public class GroupListEvent extends ApiEvent {
    public final GroupList groupList;

    public GroupListEvent(GroupList groupList) {
        this.groupList = groupList;
    }

    /**
     * Status -1 marks a failure with no HTTP response.
     */
    public GroupListEvent(RetrofitError failure) {
        super(failure.getKind(), failure.getUrl(), failure.getCause(), failure.getMessage(), failure.getResponse() != null ? failure.getResponse().getStatus() : -1, failure);
        groupList = null;
    }
}
