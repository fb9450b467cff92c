/*
 * Forwards group and premium-post operations to the REST service and reports every outcome as a
 * sticky EventBus event instead of a return value. Each public method follows one pattern. It
 * checks a per-operation key in the session cache and returns quietly if a start time is stored
 * there. Otherwise it stores the current time and issues the asynchronous Retrofit call. In either
 * callback it clears the key and posts an event built from the result or from the RetrofitError.
 * Callers therefore learn results only by subscribing to the event types, and a call made while
 * the same kind is pending produces no event of its own.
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

import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.cache.ServiceCacheId;
import sk.ixrenex.android.groupin.integration.model.AccessTokenInput;
import sk.ixrenex.android.groupin.integration.model.ApiResponse;
import sk.ixrenex.android.groupin.integration.model.GroupInfo;
import sk.ixrenex.android.groupin.integration.model.GroupInput;
import sk.ixrenex.android.groupin.integration.model.GroupList;
import sk.ixrenex.android.groupin.integration.model.PostInfo;
import sk.ixrenex.android.groupin.integration.model.PostInput;
import sk.ixrenex.android.groupin.integration.model.PostList;
import sk.ixrenex.android.groupin.integration.service.GroupFacade;
import sk.ixrenex.android.groupin.integration.service.event.GroupAccessEvent;
import sk.ixrenex.android.groupin.integration.service.event.GroupAddEvent;
import sk.ixrenex.android.groupin.integration.service.event.GroupDeleteEvent;
import sk.ixrenex.android.groupin.integration.service.event.GroupEditEvent;
import sk.ixrenex.android.groupin.integration.service.event.GroupListEvent;
import sk.ixrenex.android.groupin.integration.service.event.PremiumPostAddEvent;
import sk.ixrenex.android.groupin.integration.service.event.PremiumPostListEvent;
import sk.ixrenex.android.groupin.integration.service.retrofit.GroupRetrofitService;

public class DefaultGroupFacade implements GroupFacade {

    private final GroupRetrofitService groupRetrofitService;
    private final EventBus eventBus;
    /**
     * Read only by listNewestPosts, for the checksum of the last premium post list; nothing in
     * this class writes to it.
     */
    private final Cache persistentCache;
    /**
     * Maps each ServiceCacheId to the LocalDateTime at which a call of that kind started. An entry
     * exists only between a method's start and its callback, and it is what blocks repeated calls.
     * It is injected as a TimedCache but used here only through get, put and remove.
     */
    private final Cache sessionCache;

    @Inject
    public DefaultGroupFacade(GroupRetrofitService groupRetrofitService,
                              EventBus eventBus,
                              @Persistent Cache persistentCache,
                              @Session TimedCache sessionCache) {
        this.groupRetrofitService = groupRetrofitService;
        this.eventBus = eventBus;
        this.persistentCache = persistentCache;
        this.sessionCache = sessionCache;
    }

    @Override
    public void listNewest() {

        // One key for all group-list requests, so a list call made while another is pending is
        // dropped.
        final ServiceCacheId cacheKey = ServiceCacheId.GROUP_LIST;

        // A non-null value means an earlier call has not reached its callback yet; the value
        // itself is only used in the log line.
        final LocalDateTime existing = sessionCache.get(cacheKey, LocalDateTime.class);

        if (existing != null) {
            // a task is running
            Ln.d("Previous task started at %s is still running - no action will be performed", existing);
            // Returning here posts no event, so the caller gets its answer from the event of the
            // pending call.
            return;
        }

        // mark task as started
        sessionCache.put(cacheKey, LocalDateTime.now());

        // The numeric first argument is the same literal that addGroup passes. Retrofit runs the
        // request asynchronously and invokes one of the two callbacks.
        groupRetrofitService.list(221, new Callback<GroupList>() {
            @Override
            public void success(GroupList groupList, Response response) {
                Ln.d("list() success, going to post sticky");
                // The key is cleared before posting, so a subscriber that reacts on the posting
                // thread by calling listNewest again is not turned away by a stale marker.
                sessionCache.remove(cacheKey);
                // postSticky keeps this as the latest GroupListEvent, so a subscriber that
                // registers after the response arrives still receives it.
                eventBus.postSticky(new GroupListEvent(groupList));
            }

            @Override
            public void failure(RetrofitError error) {
                // Failure must clear the key as well, or every later listNewest call would be
                // ignored for as long as the entry stays in the cache.
                sessionCache.remove(cacheKey);
                Ln.e(error, "list() failure");
                // The error variant reuses the same event type, so subscribers tell success from
                // failure by the event's contents, and a failure replaces any earlier sticky
                // success.
                eventBus.postSticky(new GroupListEvent(error));
            }
        });
    }

    @Override
    public void listNewestPosts(int groupId) {
        // Newest and older pages use separate keys, so one of each may run at the same time. Both
        // post PremiumPostListEvent, so the sticky copy holds whichever finished last.
        final ServiceCacheId cacheKey = ServiceCacheId.PREMIUM_POST_LIST_NEWEST;

        final LocalDateTime existing = sessionCache.get(cacheKey, LocalDateTime.class);

        if (existing != null) {
            // a task is running
            Ln.d("Previous task started at %s is still running - no action will be performed", existing);
            return;
        }

        // mark task as started
        sessionCache.put(cacheKey, LocalDateTime.now());

        // The checksum is sent only with the first page, and this class never stores one itself;
        // it only reads what is held under that id.
        final String checksum = persistentCache.get(CacheId.LAST_PREMIUM_POST_LIST_CHECKSUM, String.class);

        // The second argument is 0 here and offset in listOlderPosts; both ask for 40 posts.
        groupRetrofitService.listPosts(groupId, 0, 40, checksum, new Callback<PostList>() {
            @Override
            public void success(PostList postList, Response response) {
                Ln.d("listNewestPosts() success, going to post sticky");
                sessionCache.remove(cacheKey);
                eventBus.postSticky(new PremiumPostListEvent(postList));
            }

            @Override
            public void failure(RetrofitError error) {
                sessionCache.remove(cacheKey);
                Ln.e(error, "listNewestPosts() failure");
                eventBus.postSticky(new PremiumPostListEvent(error));
            }
        });
    }

    @Override
    public void listOlderPosts(int groupId, int offset) {
        final ServiceCacheId cacheKey = ServiceCacheId.PREMIUM_POST_LIST_OLDER;

        final LocalDateTime existing = sessionCache.get(cacheKey, LocalDateTime.class);

        if (existing != null) {
            // a task is running
            Ln.d("Previous task started at %s is still running - no action will be performed", existing);
            return;
        }

        // mark task as started
        sessionCache.put(cacheKey, LocalDateTime.now());

        // No checksum is sent for older pages, and offset goes to the service as given, with no
        // range check here.
        groupRetrofitService.listPosts(groupId, offset, 40, null, new Callback<PostList>() {
            @Override
            public void success(PostList postList, Response response) {
                Ln.d("listOlderPosts() success, going to post sticky");
                sessionCache.remove(cacheKey);
                // Posts the same event type as listNewestPosts, so subscribers cannot tell from
                // the type alone which page the list belongs to.
                eventBus.postSticky(new PremiumPostListEvent(postList));
            }

            @Override
            public void failure(RetrofitError error) {
                sessionCache.remove(cacheKey);
                Ln.e(error, "listOlderPosts() failure");
                eventBus.postSticky(new PremiumPostListEvent(error));
            }
        });
    }

    @Override
    public void addGroup(GroupInput groupInput) {
        // Only one add may be pending, so a second add made meanwhile is dropped even with a
        // different GroupInput, and that input is lost.
        final ServiceCacheId cacheKey = ServiceCacheId.GROUP_ADD;

        final LocalDateTime existing = sessionCache.get(cacheKey, LocalDateTime.class);

        if (existing != null) {
            // a task is running
            Ln.d("Previous task started at %s is still running - no action will be performed", existing);
            return;
        }

        // mark task as started
        sessionCache.put(cacheKey, LocalDateTime.now());

        // Uses the same numeric first argument as listNewest; groupInput is handed to the service
        // unchanged.
        groupRetrofitService.addGroup(221, groupInput, new Callback<GroupInfo>() {
            @Override
            public void success(GroupInfo groupInfo, Response response) {
                Ln.d("addGroup() success, going to post sticky");
                sessionCache.remove(cacheKey);
                eventBus.postSticky(new GroupAddEvent(groupInfo));
            }

            @Override
            public void failure(RetrofitError error) {
                sessionCache.remove(cacheKey);
                Ln.e(error, "addGroup() failure");
                eventBus.postSticky(new GroupAddEvent(error));
            }
        });
    }

    @Override
    public void editGroup(int groupId, GroupInput groupInput) {
        // The key is per operation, not per group, so an edit of one group blocks an edit of any
        // other group until the first call returns.
        final ServiceCacheId cacheKey = ServiceCacheId.GROUP_EDIT;

        final LocalDateTime existing = sessionCache.get(cacheKey, LocalDateTime.class);

        if (existing != null) {
            // a task is running
            Ln.d("Previous task started at %s is still running - no action will be performed", existing);
            return;
        }

        // mark task as started
        sessionCache.put(cacheKey, LocalDateTime.now());

        groupRetrofitService.editGroup(groupId, groupInput, new Callback<GroupInfo>() {
            @Override
            public void success(GroupInfo groupInfo, Response response) {
                Ln.d("editGroup() success, going to post sticky");
                sessionCache.remove(cacheKey);
                eventBus.postSticky(new GroupEditEvent(groupInfo));
            }

            @Override
            public void failure(RetrofitError error) {
                sessionCache.remove(cacheKey);
                Ln.e(error, "editGroup() failure");
                eventBus.postSticky(new GroupEditEvent(error));
            }
        });
    }

    @Override
    public void deleteGroup(int groupId) {
        // As with edit, the marker does not include groupId, so deleting two groups in quick
        // succession drops the second request.
        final ServiceCacheId cacheKey = ServiceCacheId.GROUP_DELETE;

        final LocalDateTime existing = sessionCache.get(cacheKey, LocalDateTime.class);

        if (existing != null) {
            // a task is running
            Ln.d("Previous task started at %s is still running - no action will be performed", existing);
            return;
        }

        // mark task as started
        sessionCache.put(cacheKey, LocalDateTime.now());

        groupRetrofitService.deleteGroup(groupId, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                Ln.d("deleteGroup() success, going to post sticky");
                sessionCache.remove(cacheKey);
                eventBus.postSticky(new GroupDeleteEvent(apiResponse));
            }

            @Override
            public void failure(RetrofitError error) {
                sessionCache.remove(cacheKey);
                Ln.e(error, "deleteGroup() failure");
                eventBus.postSticky(new GroupDeleteEvent(error));
            }
        });
    }

    @Override
    public void accessGroup(int groupId, AccessTokenInput accessTokenInput) {
        // accessTokenInput goes to the service unchanged; the ApiResponse or error comes back only
        // through GroupAccessEvent.
        final ServiceCacheId cacheKey = ServiceCacheId.GROUP_ACCESS;

        final LocalDateTime existing = sessionCache.get(cacheKey, LocalDateTime.class);

        if (existing != null) {
            // a task is running
            Ln.d("Previous task started at %s is still running - no action will be performed", existing);
            return;
        }

        // mark task as started
        sessionCache.put(cacheKey, LocalDateTime.now());

        groupRetrofitService.accessGroup(groupId, accessTokenInput, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                Ln.d("accessGroup() success, going to post sticky");
                sessionCache.remove(cacheKey);
                eventBus.postSticky(new GroupAccessEvent(apiResponse));
            }

            @Override
            public void failure(RetrofitError error) {
                sessionCache.remove(cacheKey);
                Ln.e(error, "accessGroup() failure");
                eventBus.postSticky(new GroupAccessEvent(error));
            }
        });
    }

    @Override
    public void addPremiumPost(int groupId, PostInput postInput) {
        // This key is separate from the list keys, so a post can be added while a list call is
        // pending; nothing here refreshes the list after an add.
        final ServiceCacheId cacheKey = ServiceCacheId.PREMIUM_POST_ADD;

        final LocalDateTime existing = sessionCache.get(cacheKey, LocalDateTime.class);

        if (existing != null) {
            // a task is running
            Ln.d("Previous task started at %s is still running - no action will be performed", existing);
            return;
        }

        // mark task as started
        sessionCache.put(cacheKey, LocalDateTime.now());

        groupRetrofitService.addPremiumPost(groupId, postInput, new Callback<PostInfo>() {
            @Override
            public void success(PostInfo postInfo, Response response) {
                Ln.d("addPremiumPost() success, going to post sticky");
                sessionCache.remove(cacheKey);
                eventBus.postSticky(new PremiumPostAddEvent(postInfo));
            }

            @Override
            public void failure(RetrofitError error) {
                sessionCache.remove(cacheKey);
                Ln.e(error, "addPremiumPost() failure");
                eventBus.postSticky(new PremiumPostAddEvent(error));
            }
        });
    }
}
