/*
 * Forwards post and tag requests to an asynchronous Retrofit service and reports every outcome as
 * a sticky EventBus event instead of a return value. Each public method follows the same guard
 * sequence. It reads a LocalDateTime stored under its own ServiceCacheId in the session cache and
 * returns early if one is present. Otherwise it stores the current time, starts the call, and
 * clears that key in both the success and failure callbacks before posting an event built from
 * either the response body or the RetrofitError. Callers learn results only by subscribing to the
 * event types, and a repeat call made while its key is set is dropped.
 */
package sk.ixrenex.android.groupin.integration.service.impl;

import com.google.inject.Inject;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Set;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.TimedCache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;
import nautilus.framework.mobile.android.core.cache.session.Session;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZonedDateTime;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.util.Ln;

import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.cache.ServiceCacheId;
import sk.ixrenex.android.groupin.integration.model.ApiResponse;
import sk.ixrenex.android.groupin.integration.model.PdfInputDTO;
import sk.ixrenex.android.groupin.integration.model.PostInfo;
import sk.ixrenex.android.groupin.integration.model.PostInput;
import sk.ixrenex.android.groupin.integration.model.PostList;
import sk.ixrenex.android.groupin.integration.model.TagsOutputDTO;
import sk.ixrenex.android.groupin.integration.model.VideoInput;
import sk.ixrenex.android.groupin.integration.service.PostFacade;
import sk.ixrenex.android.groupin.integration.service.event.NetworkTagsListEvent;
import sk.ixrenex.android.groupin.integration.service.event.PostAddEvent;
import sk.ixrenex.android.groupin.integration.service.event.PostDeleteEvent;
import sk.ixrenex.android.groupin.integration.service.event.PostGetEvent;
import sk.ixrenex.android.groupin.integration.service.event.PostListEvent;
import sk.ixrenex.android.groupin.integration.service.retrofit.PostRetrofitService;

/**
 * @see sk.ixrenex.android.groupin.integration.service.PostFacade
 */
public class DefaultPostFacade implements PostFacade {

    private final PostRetrofitService postRetrofitService;
    private final EventBus eventBus;
    /**
     * Read only by listNewest, which takes the checksum it sends from LAST_POST_LIST_CHECKSUM.
     */
    private final Cache persistentCache;
    /**
     * Holds per-operation start times that act as in-flight flags; only get, put and remove are
     * used on it, so the TimedCache from the constructor is kept through the plain Cache type.
     */
    private final Cache sessionCache;

    @Inject
    public DefaultPostFacade(PostRetrofitService postRetrofitService, EventBus eventBus,
                             @Persistent Cache persistentCache, @Session TimedCache sessionCache) {
        this.postRetrofitService = postRetrofitService;
        this.eventBus = eventBus;
        this.persistentCache = persistentCache;
        this.sessionCache = sessionCache;
    }

    @Override
    public void listNewest() {

        // One key for all newest-post requests, so overlapping calls collapse into the first one.
        final ServiceCacheId cacheKey = ServiceCacheId.POST_LIST_NEWEST;
        LocalDateTime lastRunAt = sessionCache.get(cacheKey, LocalDateTime.class);

        // A stored timestamp means an earlier request under this key has not called back yet; this
        // call then returns with only a debug log and produces no event of its own, so the caller
        // must wait for the running request's event.
        if (lastRunAt != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", lastRunAt);
            return;
        }

        // The flag is set before the request starts so a second call arriving while this one is in
        // flight sees it; it stays set until one of the callbacks below runs.
        sessionCache.put(cacheKey, LocalDateTime.now());
        // Sends 0 where listOlder sends its offset and 40 in the same slot as listOlder, plus the
        // checksum last stored in the persistent cache.
        postRetrofitService.listNetworkPosts(221, 0, 40, persistentCache.get(CacheId.LAST_POST_LIST_CHECKSUM, String.class), new Callback<PostList>() {
            @Override
            public void success(PostList postListDTO, Response response) {
                Ln.d("list() success, going to post sticky");
                // Clearing the flag before posting lets the next request go through, including one
                // made by a subscriber reacting to this event.
                sessionCache.remove(cacheKey);
                // postSticky keeps this as the latest PostListEvent, so a subscriber registering
                // later still receives it; listOlder posts the same type, so newest and older
                // results replace each other in that one slot.
                eventBus.postSticky(new PostListEvent(postListDTO));
            }

            @Override
            public void failure(RetrofitError error) {
                // The failure path must clear the flag too, or every later listNewest would be
                // ignored.
                sessionCache.remove(cacheKey);
                Ln.e(error, "list() failure");
                // Errors travel in the same event type, wrapping the RetrofitError, so subscribers
                // tell success from failure by the event's contents.
                eventBus.postSticky(new PostListEvent(error));
            }
        });
    }

    @Override
    public void listOlder(int offset) {

        // A separate key from listNewest: an older-page request and a newest request can run
        // together, but two older-page requests cannot.
        final ServiceCacheId cacheKey = ServiceCacheId.POST_LIST_OLDER;
        LocalDateTime lastRunAt = sessionCache.get(cacheKey, LocalDateTime.class);

        if (lastRunAt != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", lastRunAt);
            return;
        }

        sessionCache.put(cacheKey, LocalDateTime.now());
        // No checksum is sent here. For example, listOlder(40) sends 40 where listNewest sends 0,
        // with the same 40 in the following slot.
        postRetrofitService.listNetworkPosts(221, offset, 40, null, new Callback<PostList>() {
            @Override
            public void success(PostList postListDTO, Response response) {
                Ln.d("list() success, going to post sticky");
                sessionCache.remove(cacheKey);
                eventBus.postSticky(new PostListEvent(postListDTO));
            }

            @Override
            public void failure(RetrofitError error) {
                sessionCache.remove(cacheKey);
                Ln.e(error, "list() failure");
                eventBus.postSticky(new PostListEvent(error));
            }
        });
    }

    @Override
    public void getPost(int id) {

        // The key does not include the id. With getPost(3) in flight, getPost(5) is dropped and
        // the next PostGetEvent carries the result for post 3.
        final ServiceCacheId cacheKey = ServiceCacheId.POST_GET;
        LocalDateTime lastRunAt = sessionCache.get(cacheKey, LocalDateTime.class);

        if (lastRunAt != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", lastRunAt);
            return;
        }

        sessionCache.put(cacheKey, LocalDateTime.now());
        postRetrofitService.get(id, new Callback<PostInfo>() {
            @Override
            public void success(PostInfo postDTO, Response response) {
                Ln.d("get() success, going to post sticky");
                sessionCache.remove(cacheKey);
                // Sticky, so a screen opened after the response arrives still receives the last
                // fetched post or error.
                eventBus.postSticky(new PostGetEvent(postDTO));
            }

            @Override
            public void failure(RetrofitError error) {
                sessionCache.remove(cacheKey);
                Ln.e(error, "get() failure");
                eventBus.postSticky(new PostGetEvent(error));
            }
        });
    }

    @Override
    public void addPost(String text, List<String> images, List<VideoInput> videos, List<PdfInputDTO> pdfs, ZonedDateTime dateToPublishUtc, boolean emailNotification, Set<Integer> tagIds) {

        // One key for all additions, so a second post submitted before the first calls back is
        // discarded and gets no PostAddEvent.
        final ServiceCacheId cacheKey = ServiceCacheId.POST_ADD;
        LocalDateTime lastRunAt = sessionCache.get(cacheKey, LocalDateTime.class);

        if (lastRunAt != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", lastRunAt);
            return;
        }

        sessionCache.put(cacheKey, LocalDateTime.now());

        // The input is built only after the guard passes, so a dropped call builds nothing; three
        // constructor slots that this method has no parameters for are passed as null.
        PostInput post = new PostInput(null, text, images, videos, pdfs, null, null, dateToPublishUtc, emailNotification, tagIds);

        postRetrofitService.add(221, post, new Callback<PostInfo>() {
            @Override
            public void success(PostInfo postDTO, Response response) {
                Ln.d("add() success, going to post sticky");
                sessionCache.remove(cacheKey);
                eventBus.postSticky(new PostAddEvent(postDTO));
            }

            @Override
            public void failure(RetrofitError error) {
                sessionCache.remove(cacheKey);
                Ln.e(error, "add() failure");
                eventBus.postSticky(new PostAddEvent(error));
            }
        });
    }

    @Override
    public void deletePost(final int id) {

        // As with getPost, the key ignores the id, so a delete requested while another delete is
        // pending does nothing.
        final ServiceCacheId cacheKey = ServiceCacheId.POST_DELETE;
        LocalDateTime lastRunAt = sessionCache.get(cacheKey, LocalDateTime.class);

        if (lastRunAt != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", lastRunAt);
            return;
        }

        sessionCache.put(cacheKey, LocalDateTime.now());
        postRetrofitService.delete(id, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponseDTO, Response response) {
                Ln.d("deletePost() success, going to post sticky");
                sessionCache.remove(cacheKey);
                eventBus.postSticky(new PostDeleteEvent(apiResponseDTO));
            }

            @Override
            public void failure(RetrofitError error) {
                // Cleared on failure as well, so a failed delete can be retried.
                sessionCache.remove(cacheKey);
                Ln.e(error, "deletePost() failure");
                eventBus.postSticky(new PostDeleteEvent(error));
            }
        });
    }

    /**
     * This two-argument listNetworkTags call yields a TagsOutputDTO, not a PostList, and is
     * guarded by its own NETWORK_TAGS_LIST key.
     */
    @Override
    public void listNetworkTags() {

        final ServiceCacheId cacheKey = ServiceCacheId.NETWORK_TAGS_LIST;
        LocalDateTime lastRunAt = sessionCache.get(cacheKey, LocalDateTime.class);

        if (lastRunAt != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", lastRunAt);
            return;
        }

        sessionCache.put(cacheKey, LocalDateTime.now());
        postRetrofitService.listNetworkTags(221, new Callback<TagsOutputDTO>() {
            @Override
            public void success(TagsOutputDTO tagsOutputDTO, Response response) {
                Ln.d("listNetworkTags() success, going to post sticky");
                sessionCache.remove(cacheKey);
                // Results arrive as a sticky NetworkTagsListEvent, so a subscriber registering
                // after the load finishes still gets the last tag list or error.
                eventBus.postSticky(new NetworkTagsListEvent(tagsOutputDTO));
            }

            @Override
            public void failure(RetrofitError error) {
                // Without clearing the flag here, a failed tag load would block every later call.
                sessionCache.remove(cacheKey);
                Ln.e(error, "listNetworkTags() failure");
                eventBus.postSticky(new NetworkTagsListEvent(error));
            }
        });
    }
}
