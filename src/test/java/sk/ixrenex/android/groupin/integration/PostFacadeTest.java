package sk.ixrenex.android.groupin.integration;

import static java.util.Arrays.asList;
import static java.util.Collections.singleton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.ZonedDateTime;

import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.integration.model.PdfInputDTO;
import sk.ixrenex.android.groupin.integration.model.PostInfo;
import sk.ixrenex.android.groupin.integration.model.PostList;
import sk.ixrenex.android.groupin.integration.model.TagEntity;
import sk.ixrenex.android.groupin.integration.model.VideoInput;
import sk.ixrenex.android.groupin.integration.service.PostFacade;
import sk.ixrenex.android.groupin.integration.service.event.NetworkTagsListEvent;
import sk.ixrenex.android.groupin.integration.service.event.PostAddEvent;
import sk.ixrenex.android.groupin.integration.service.event.PostDeleteEvent;
import sk.ixrenex.android.groupin.integration.service.event.PostGetEvent;
import sk.ixrenex.android.groupin.integration.service.event.PostListEvent;

@RunWith(RobolectricTestRunner.class)
public class PostFacadeTest extends FacadeScenario {

    @Test
    public void addsListsGetsAndDeletesPosts() {
        signIn("ada");
        final PostFacade posts = facade(PostFacade.class);
        posts.listNetworkTags();
        final TagEntity tag = await(NetworkTagsListEvent.class).tags.getTags().get(1);

        posts.addPost("first", asList("aws://media/image/1.jpg"), asList(new VideoInput("aws://media/video/1.mp4", "INTERNAL")),
                asList(new PdfInputDTO("aws://media/pdf/1.pdf", "unnamed pdf")), ZonedDateTime.now(), true, singleton(tag.getId()));
        final PostInfo first = await(PostAddEvent.class).postInfo;
        assertEquals(tag.getValue(), first.getTags().get(0).getValue());
        assertEquals("aws://media/image/1.jpg", first.getPostImages().get(0).getUrl());
        assertEquals("unnamed pdf", first.getPostPdfs().get(0).getName());
        final PostInfo second = addPost("second");
        addPost("later");
        posts.addPost("scheduled", null, null, null, ZonedDateTime.now().plusDays(1), false, null);
        await(PostAddEvent.class);

        posts.listNewest();
        assertEquals(asList("later", "second", "first"), contents(await(PostListEvent.class).postList));
        posts.listOlder(2);
        assertEquals(asList("first"), contents(await(PostListEvent.class).postList));

        posts.getPost(second.getPostId());
        assertEquals("second", await(PostGetEvent.class).postInfo.getPostContent());
        posts.deletePost(second.getPostId());
        assertEquals("SUCCESS", await(PostDeleteEvent.class).apiResponse.getApiResponseStatus());
        posts.getPost(second.getPostId());
        assertEquals("ERROR_NOT_FOUND", errorStatus(await(PostGetEvent.class)));
    }

    @Test
    public void unchangedChecksumGivesNoList() {
        signIn("ada");
        addPost("first");
        final PostFacade posts = facade(PostFacade.class);
        posts.listNewest();
        cache().put(CacheId.LAST_POST_LIST_CHECKSUM, await(PostListEvent.class).postList.getChecksum());
        posts.listNewest();
        assertNull(await(PostListEvent.class).postList.getPostList());
        addPost("second");
        posts.listNewest();
        assertEquals(asList("second", "first"), contents(await(PostListEvent.class).postList));
    }

    @Test
    public void callWithoutTokenIsAnswered401() {
        facade(PostFacade.class).listNewest();
        final PostListEvent event = await(PostListEvent.class);
        assertEquals(401, event.getResponseStatus());
        assertEquals("ERROR_NOT_AUTHENTICATED", errorStatus(event));
    }

    private static List<String> contents(PostList list) {
        return list.getPostList().stream().map(PostInfo::getPostContent).collect(Collectors.toList());
    }
}
