/*
 * Response that holds members as full UserEntity objects, unlike UserList, which holds
 * NetworkUserInfo entries together with a checksum.
 */
package sk.ixrenex.android.groupin.integration.model;

import java.util.List;

/**
 * Members found by a search.
 */
public class UserLightList extends ApiResponse {

    private List<UserEntity> userList;

    public UserLightList() {
    }

    public List<UserEntity> getUserList() {
        return userList;
    }

    public void setUserList(List<UserEntity> userList) {
        this.userList = userList;
    }
}
