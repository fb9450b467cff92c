package sk.ixrenex.android.groupin.integration;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.ixrenex.android.groupin.integration.model.CommentInfo;
import sk.ixrenex.android.groupin.integration.model.CommentList;
import sk.ixrenex.android.groupin.integration.service.CommentFacade;
import sk.ixrenex.android.groupin.integration.service.PostFacade;
import sk.ixrenex.android.groupin.integration.service.event.CommentAddEvent;
import sk.ixrenex.android.groupin.integration.service.event.CommentListEvent;
import sk.ixrenex.android.groupin.integration.service.event.PostGetEvent;

@RunWith(RobolectricTestRunner.class)
public class CommentFacadeTest extends FacadeScenario {

    @Test
    public void addsAndListsComments() {
        signIn("ada");
        final int postId = addPost("news").getPostId();
        final int bob = signIn("bob").getUserData().getId();
        final CommentFacade comments = facade(CommentFacade.class);
        comments.add("one", postId);
        final CommentInfo one = await(CommentAddEvent.class).commentInfo;
        assertEquals("one", one.getCommentContent());
        assertEquals(bob, (int) one.getUser().getId());
        comments.add("two", postId);
        await(CommentAddEvent.class);

        comments.listNewest(postId);
        assertEquals(asList("two", "one"), contents(await(CommentListEvent.class).commentList));
        comments.listOlder(postId, 1);
        assertEquals(asList("one"), contents(await(CommentListEvent.class).commentList));
        facade(PostFacade.class).getPost(postId);
        assertEquals(2, (int) await(PostGetEvent.class).postInfo.getTotalCommentsCount());
    }

    private static List<String> contents(CommentList list) {
        return list.getCommentList().stream().map(CommentInfo::getCommentContent).collect(Collectors.toList());
    }
}
