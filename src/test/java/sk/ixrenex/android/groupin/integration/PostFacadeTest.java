/*
 * Checks PostFacade against the API server: the newest-posts listing with a stored checksum, and a
 * call made with no auth token. Each listNewest answer arrives as a sticky PostListEvent, which
 * await takes off the bus.
 */
package sk.ixrenex.android.groupin.integration;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.integration.model.PostInfo;
import sk.ixrenex.android.groupin.integration.model.PostList;
import sk.ixrenex.android.groupin.integration.service.PostFacade;
import sk.ixrenex.android.groupin.integration.service.event.PostListEvent;

@RunWith(RobolectricTestRunner.class)
public class PostFacadeTest extends FacadeScenario {

    @Test
    public void unchangedChecksumGivesNoList() {
        signIn("ada");
        addPost("first");
        final PostFacade posts = facade(PostFacade.class);
        posts.listNewest();
        // The checksum of the first listing is stored under LAST_POST_LIST_CHECKSUM, so an
        // unchanged second listing is expected to come back without a post list. After "second" is
        // added, the checksum no longer matches and the full list returns, newest first.
        cache().put(CacheId.LAST_POST_LIST_CHECKSUM, await(PostListEvent.class).postList.getChecksum());
        posts.listNewest();
        assertNull(await(PostListEvent.class).postList.getPostList());
        addPost("second");
        posts.listNewest();
        assertEquals(asList("second", "first"), contents(await(PostListEvent.class).postList));
    }

    @Test
    public void callWithoutTokenIsAnswered401() {
        // No signIn here, so the call is expected to be answered with 401 and
        // ERROR_NOT_AUTHENTICATED.
        facade(PostFacade.class).listNewest();
        final PostListEvent event = await(PostListEvent.class);
        assertEquals(401, event.getResponseStatus());
        assertEquals("ERROR_NOT_AUTHENTICATED", errorStatus(event));
    }

    private static List<String> contents(PostList list) {
        // Keeps the list's order and maps each post to its content text.
        return list.getPostList().stream().map(PostInfo::getPostContent).collect(Collectors.toList());
    }
}
