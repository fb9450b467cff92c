package sk.ixrenex.android.groupin.integration.service;

import sk.ixrenex.android.groupin.integration.model.ChangeUserProfileInput;
import sk.ixrenex.android.groupin.integration.model.UserUpdateInput;

/**
 * The network's members and the member's own profile. Results arrive as sticky events:
 * UserListEvent, UserSearchEvent, UserUpdateEvent, UserChangeProfileEvent.
 */
public interface UserFacade {

    void listNewestUsers();

    /**
     * @param offset number of members already shown
     */
    void listOlderUsers(int offset);

    void searchUsers(String query);

    void updateUser(int userId, UserUpdateInput userUpdateInput);

    void changeProfile(ChangeUserProfileInput changeInput);
}
