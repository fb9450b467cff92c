/*
 * Response wrapper that adds one list of GroupInfo to what ApiResponse carries. The list is null
 * until set.
 */
package sk.ixrenex.android.groupin.integration.model;

import java.util.List;

/**
 * The network's paid groups.
 */
public class GroupList extends ApiResponse {

    private List<GroupInfo> groupList;

    public GroupList() {
    }

    public List<GroupInfo> getGroupList() {
        return groupList;
    }

    public void setGroupList(List<GroupInfo> groupList) {
        this.groupList = groupList;
    }
}
