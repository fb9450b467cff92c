package sk.ixrenex.android.groupin.integration;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.ixrenex.android.groupin.integration.model.ChangeUserProfileInput;
import sk.ixrenex.android.groupin.integration.model.LoginOutput;
import sk.ixrenex.android.groupin.integration.model.NetworkUserInfo;
import sk.ixrenex.android.groupin.integration.model.Role;
import sk.ixrenex.android.groupin.integration.model.UserEntity;
import sk.ixrenex.android.groupin.integration.model.UserUpdateInput;
import sk.ixrenex.android.groupin.integration.service.UserFacade;
import sk.ixrenex.android.groupin.integration.service.event.UserChangeProfileEvent;
import sk.ixrenex.android.groupin.integration.service.event.UserListEvent;
import sk.ixrenex.android.groupin.integration.service.event.UserSearchEvent;
import sk.ixrenex.android.groupin.integration.service.event.UserUpdateEvent;

@RunWith(RobolectricTestRunner.class)
public class UserFacadeTest extends FacadeScenario {

    @Test
    public void listsSearchesUpdatesAndChangesProfiles() {
        final LoginOutput ada = signIn("ada");
        final int bob = signIn("bob").getUserData().getId();
        final UserFacade users = facade(UserFacade.class);
        final ChangeUserProfileInput profile = new ChangeUserProfileInput();
        profile.setNickname("Bobby");
        profile.setAbout("Plays chess");
        profile.setAge(30);
        users.changeProfile(profile);
        assertEquals("Bobby", await(UserChangeProfileEvent.class).userProfileOutput.getUser().getUserProfile().getNickname());
        users.searchUsers("bobb");
        final List<UserEntity> found = await(UserSearchEvent.class).userList.getUserList();
        assertEquals(1, found.size());
        assertEquals(bob, (int) found.get(0).getId());

        use(ada);
        users.listNewestUsers();
        List<NetworkUserInfo> members = await(UserListEvent.class).userList.getUserList();
        assertEquals(bob, (int) members.get(0).getUser().getId());
        assertEquals(Role.PUBLIC, members.get(0).getRoleInNetwork());
        assertEquals(Role.ADMIN, members.get(1).getRoleInNetwork());
        users.updateUser(bob, new UserUpdateInput(0, Role.ADMIN));
        assertEquals("SUCCESS", await(UserUpdateEvent.class).apiResponse.getApiResponseStatus());
        users.listOlderUsers(0);
        assertEquals(Role.ADMIN, await(UserListEvent.class).userList.getUserList().get(0).getRoleInNetwork());
        users.updateUser(bob, new UserUpdateInput(1, Role.PUBLIC));
        await(UserUpdateEvent.class);
        users.listNewestUsers();
        members = await(UserListEvent.class).userList.getUserList();
        assertEquals(1, members.size());
        assertEquals(ada.getUserData().getId(), members.get(0).getUser().getId());
    }
}
