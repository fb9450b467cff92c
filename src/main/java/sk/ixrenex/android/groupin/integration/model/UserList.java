/*
 * Page response that pairs a list of NetworkUserInfo with a checksum string. Both are null until
 * set.
 */
package sk.ixrenex.android.groupin.integration.model;

import java.util.List;

/**
 * A page of the network's members.
 */
public class UserList extends ApiResponse {

    /**
     * Opaque string. Nothing here computes or compares it.
     */
    private String checksum;
    private List<NetworkUserInfo> userList;

    public UserList() {
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public List<NetworkUserInfo> getUserList() {
        return userList;
    }

    public void setUserList(List<NetworkUserInfo> userList) {
        this.userList = userList;
    }
}
