/*
 * Adds comments to a post and pages through a post's comments via CommentRetrofitService,
 * reporting each result as a sticky event on the EventBus. Each method uses a per-operation
 * ServiceCacheId in the session cache as an in-flight marker. If a timestamp is already stored
 * under the key, the call is dropped without posting anything. Otherwise the current time is
 * stored and the request is sent, and both callbacks remove the key before posting. The three keys
 * are separate, so an add, a newest fetch and an older fetch can run together, but two calls of
 * the same kind cannot.
 */
package sk.ixrenex.android.groupin.integration.service.impl;

import com.google.inject.Inject;

import de.greenrobot.event.EventBus;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.TimedCache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;
import nautilus.framework.mobile.android.core.cache.session.Session;

import org.threeten.bp.LocalDateTime;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.util.Ln;

import sk.ixrenex.android.groupin.core.cache.ServiceCacheId;
import sk.ixrenex.android.groupin.integration.model.CommentInfo;
import sk.ixrenex.android.groupin.integration.model.CommentInput;
import sk.ixrenex.android.groupin.integration.model.CommentList;
import sk.ixrenex.android.groupin.integration.service.CommentFacade;
import sk.ixrenex.android.groupin.integration.service.event.CommentAddEvent;
import sk.ixrenex.android.groupin.integration.service.event.CommentListEvent;
import sk.ixrenex.android.groupin.integration.service.retrofit.CommentRetrofitService;

public class DefaultCommentFacade implements CommentFacade {

    private final CommentRetrofitService commentRetrofitService;

    private final EventBus eventBus;

    /**
     * Holds the start time of each running request keyed by ServiceCacheId; a present entry means
     * that operation is busy.
     */
    private final Cache sessionCache;

    private final Cache persistentCache;

    @Inject
    public DefaultCommentFacade(CommentRetrofitService commentRetrofitService, EventBus eventBus,
                                @Persistent Cache persistentCache, @Session TimedCache sessionCache) {
        this.commentRetrofitService = commentRetrofitService;
        this.eventBus = eventBus;
        this.sessionCache = sessionCache;
        this.persistentCache = persistentCache;
    }

    /**
     * A second add while one is pending is ignored even for a different postId, because the key
     * does not include the post. The dropped call produces no event for the caller.
     */
    @Override
    public void add(String comment, int postId) {
        final ServiceCacheId cacheId = ServiceCacheId.COMMENT_ADD;
        final LocalDateTime localDateTime = sessionCache.get(cacheId, LocalDateTime.class);
        if (localDateTime != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", localDateTime);
            return;
        }
        sessionCache.put(cacheId, LocalDateTime.now());
        final CommentInput commentInput = new CommentInput(comment);
        commentRetrofitService.add(postId, commentInput, new Callback<CommentInfo>() {
            @Override
            public void success(CommentInfo commentInfo, Response response) {
                Ln.d("add() success, going to post sticky");
                // The key is cleared before posting, so a subscriber that reacts to the event by
                // starting another add is not rejected.
                sessionCache.remove(cacheId);
                eventBus.postSticky(new CommentAddEvent(commentInfo));
            }

            @Override
            public void failure(RetrofitError error) {
                // Failure must clear the key as well, or later adds would keep being dropped while
                // the entry remains.
                sessionCache.remove(cacheId);
                Ln.e(error, "add() failure");
                eventBus.postSticky(new CommentAddEvent(error));
            }
        });
    }

    @Override
    public void listNewest(int postId) {
        final ServiceCacheId cacheId = ServiceCacheId.COMMENT_LIST_NEWEST;
        final LocalDateTime localDateTime = sessionCache.get(cacheId, LocalDateTime.class);
        if (localDateTime != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", localDateTime);
            return;
        }
        sessionCache.put(cacheId, LocalDateTime.now());
        // Starts from 0 where listOlder passes offset, and sends null in the last argument.
        commentRetrofitService.list(postId, 0, 10, null, new Callback<CommentList>() {
            @Override
            public void success(CommentList commentList, Response response) {
                Ln.d("list() success, going to post sticky");
                sessionCache.remove(cacheId);
                // Both list methods post CommentListEvent, so a sticky newest page is replaced by
                // a later older page and the other way round; subscribers cannot tell them apart
                // by type.
                eventBus.postSticky(new CommentListEvent(commentList));
            }

            @Override
            public void failure(RetrofitError error) {
                sessionCache.remove(cacheId);
                Ln.e(error, "list() failure");
                eventBus.postSticky(new CommentListEvent(error));
            }
        });
    }

    @Override
    public void listOlder(int postId, int offset) {
        final ServiceCacheId cacheId = ServiceCacheId.COMMENT_LIST_OLDER;
        final LocalDateTime localDateTime = sessionCache.get(cacheId, LocalDateTime.class);
        if (localDateTime != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", localDateTime);
            return;
        }
        sessionCache.put(cacheId, LocalDateTime.now());
        // The caller's offset is passed through unchanged, with the same page size of 10 and no
        // checksum.
        commentRetrofitService.list(postId, offset, 10, null, new Callback<CommentList>() {
            @Override
            public void success(CommentList commentList, Response response) {
                Ln.d("list() success, going to post sticky");
                sessionCache.remove(cacheId);
                eventBus.postSticky(new CommentListEvent(commentList));
            }

            @Override
            public void failure(RetrofitError error) {
                sessionCache.remove(cacheId);
                Ln.e(error, "list() failure");
                eventBus.postSticky(new CommentListEvent(error));
            }
        });
    }
}
