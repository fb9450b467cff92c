package sk.ixrenex.android.groupin.integration;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.ixrenex.android.groupin.integration.model.AccessTokenInput;
import sk.ixrenex.android.groupin.integration.model.GroupInfo;
import sk.ixrenex.android.groupin.integration.model.GroupInput;
import sk.ixrenex.android.groupin.integration.model.LoginOutput;
import sk.ixrenex.android.groupin.integration.model.PostInput;
import sk.ixrenex.android.groupin.integration.model.UserAccess;
import sk.ixrenex.android.groupin.integration.service.GroupFacade;
import sk.ixrenex.android.groupin.integration.service.event.GroupAccessEvent;
import sk.ixrenex.android.groupin.integration.service.event.GroupAddEvent;
import sk.ixrenex.android.groupin.integration.service.event.GroupDeleteEvent;
import sk.ixrenex.android.groupin.integration.service.event.GroupEditEvent;
import sk.ixrenex.android.groupin.integration.service.event.GroupListEvent;
import sk.ixrenex.android.groupin.integration.service.event.PremiumPostAddEvent;
import sk.ixrenex.android.groupin.integration.service.event.PremiumPostListEvent;

@RunWith(RobolectricTestRunner.class)
public class GroupFacadeTest extends FacadeScenario {

    @Test
    public void addsEditsOpensByTokenListsPostsAndDeletesGroups() {
        final LoginOutput ada = signIn("ada");
        final GroupFacade groups = facade(GroupFacade.class);
        final GroupInput input = new GroupInput();
        input.setGroupName("Course");
        input.setPrice(new BigDecimal(200));
        input.setAccessTypes(asList(UserAccess.PAYMENT, UserAccess.OTP));
        groups.addGroup(input);
        final int id = await(GroupAddEvent.class).groupInfo.getGroupId();
        input.setGroupName("Course II");
        groups.editGroup(id, input);
        assertEquals("Course II", await(GroupEditEvent.class).groupInfo.getGroupName());
        final PostInput post = new PostInput();
        post.setPostContent("Lesson 1");
        post.setPostOrder(1);
        groups.addPremiumPost(id, post);
        assertEquals("Lesson 1", await(PremiumPostAddEvent.class).postInfo.getPostContent());

        signIn("bob");
        groups.listNewest();
        final GroupInfo listed = await(GroupListEvent.class).groupList.getGroupList().get(0);
        assertNull(listed.getUserAccess());
        assertEquals(0, new BigDecimal(200).compareTo(listed.getGroupAccess().get(0).getPrice()));
        groups.listNewestPosts(id);
        assertEquals(403, await(PremiumPostListEvent.class).getResponseStatus());

        final String token = server.newAccessToken(id);
        groups.accessGroup(id, otp(token));
        assertEquals("SUCCESS", await(GroupAccessEvent.class).apiResponse.getApiResponseStatus());
        groups.accessGroup(id, otp(token));
        assertEquals("ERROR_INVALID_TOKEN", errorStatus(await(GroupAccessEvent.class)));
        groups.listNewestPosts(id);
        assertEquals("Lesson 1", await(PremiumPostListEvent.class).postList.getPostList().get(0).getPostContent());
        groups.listOlderPosts(id, 1);
        assertTrue(await(PremiumPostListEvent.class).postList.getPostList().isEmpty());
        groups.listNewest();
        assertEquals(UserAccess.OTP, await(GroupListEvent.class).groupList.getGroupList().get(0).getUserAccess());

        use(ada);
        groups.deleteGroup(id);
        assertEquals("SUCCESS", await(GroupDeleteEvent.class).apiResponse.getApiResponseStatus());
        groups.listNewest();
        assertTrue(await(GroupListEvent.class).groupList.getGroupList().isEmpty());
    }

    private static AccessTokenInput otp(String token) {
        final AccessTokenInput input = new AccessTokenInput();
        input.setAccessType(UserAccess.OTP);
        input.setToken(token);
        return input;
    }
}
