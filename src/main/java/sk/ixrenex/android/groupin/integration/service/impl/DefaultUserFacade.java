/*
 * Bridges user operations (listing, searching, updating and changing the profile) to an
 * asynchronous Retrofit service and reports each outcome as a sticky EventBus event. Every method
 * except searchUsers guards itself with a LocalDateTime stored under a per-operation
 * ServiceCacheId in the session cache. A present value makes the call return early; otherwise the
 * current time is stored, the request starts, and both callbacks remove the key before posting an
 * event wrapping either the body or the RetrofitError. Results reach callers only through these
 * events, and the persistent cache is read solely for the newest-users checksum.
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
import sk.ixrenex.android.groupin.integration.model.ApiResponse;
import sk.ixrenex.android.groupin.integration.model.ChangeUserProfileInput;
import sk.ixrenex.android.groupin.integration.model.ChangeUserProfileOutput;
import sk.ixrenex.android.groupin.integration.model.UserLightList;
import sk.ixrenex.android.groupin.integration.model.UserList;
import sk.ixrenex.android.groupin.integration.model.UserUpdateInput;
import sk.ixrenex.android.groupin.integration.service.UserFacade;
import sk.ixrenex.android.groupin.integration.service.event.UserChangeProfileEvent;
import sk.ixrenex.android.groupin.integration.service.event.UserListEvent;
import sk.ixrenex.android.groupin.integration.service.event.UserSearchEvent;
import sk.ixrenex.android.groupin.integration.service.event.UserUpdateEvent;
import sk.ixrenex.android.groupin.integration.service.retrofit.UserRetrofitService;

/**
 * @see sk.ixrenex.android.groupin.integration.service.UserFacade
 */
public class DefaultUserFacade implements UserFacade {

    private final UserRetrofitService userRetrofitService;
    private final EventBus eventBus;
    /**
     * Used only by listNewestUsers, to read the checksum sent with that request.
     */
    private final Cache persistentCache;
    /**
     * Per-operation in-flight markers; each entry is set before a request and removed in its
     * callback.
     */
    private final Cache sessionCache;

    @Inject
    public DefaultUserFacade(UserRetrofitService userRetrofitService, EventBus eventBus,
                             @Persistent Cache persistentCache, @Session TimedCache sessionCache) {
        this.userRetrofitService = userRetrofitService;
        this.eventBus = eventBus;
        this.persistentCache = persistentCache;
        this.sessionCache = sessionCache;
    }

    @Override
    public void listNewestUsers() {

        // One key for all newest-user requests, so overlapping calls collapse into the first.
        final ServiceCacheId cacheKey = ServiceCacheId.USER_LIST_NEWEST;
        LocalDateTime lastRunAt = sessionCache.get(cacheKey, LocalDateTime.class);

        // While the marker is set the call returns with only a debug log and no event, so the
        // caller waits for the running request's UserListEvent.
        if (lastRunAt != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", lastRunAt);
            return;
        }

        sessionCache.put(cacheKey, LocalDateTime.now());

        // Sends 0 where listOlderUsers sends its offset, a page size of 10 (posts use 40), and the
        // checksum last stored under LAST_USER_LIST_CHECKSUM.
        userRetrofitService.listUsers(221, 0, 10, persistentCache.get(CacheId.LAST_USER_LIST_CHECKSUM, String.class), new Callback<UserList>() {
            @Override
            public void success(UserList userListDTO, Response response) {
                Ln.d("listNewestUsers() success, going to post sticky");
                // Cleared before posting so the next request, even one made by a subscriber of
                // this event, is not turned away.
                sessionCache.remove(cacheKey);
                eventBus.postSticky(new UserListEvent(userListDTO));
            }

            @Override
            public void failure(RetrofitError error) {
                sessionCache.remove(cacheKey);
                Ln.e(error, "listNewestUsers() failure");
                eventBus.postSticky(new UserListEvent(error));
            }
        });
    }

    @Override
    public void listOlderUsers(int offset) {

        // A separate key from the newest list, so a newest request and an older-page request can
        // run together.
        final ServiceCacheId cacheKey = ServiceCacheId.USER_LIST_OLDER;
        LocalDateTime lastRunAt = sessionCache.get(cacheKey, LocalDateTime.class);

        if (lastRunAt != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", lastRunAt);
            return;
        }

        sessionCache.put(cacheKey, LocalDateTime.now());

        // No checksum here. For example, listOlderUsers(10) sends 10 in the slot where
        // listNewestUsers sends 0, with the same page size of 10.
        userRetrofitService.listUsers(221, offset, 10, null, new Callback<UserList>() {
            @Override
            public void success(UserList userListDTO, Response response) {
                Ln.d("listOlderUsers() success, going to post sticky");
                sessionCache.remove(cacheKey);
                // Posts the same UserListEvent type as listNewestUsers, so the sticky slot holds
                // whichever of the two finished last.
                eventBus.postSticky(new UserListEvent(userListDTO));
            }

            @Override
            public void failure(RetrofitError error) {
                sessionCache.remove(cacheKey);
                Ln.e(error, "listOlderUsers() failure");
                eventBus.postSticky(new UserListEvent(error));
            }
        });
    }

    @Override
    public void searchUsers(String query) {
        // No in-flight guard: every call sends a request, so several searches can be pending at
        // once. The sticky UserSearchEvent holds whichever response arrives last, which need not
        // match the most recent query.
        userRetrofitService.searchUsers(221, 0, 10, query, new Callback<UserLightList>() {
            @Override
            public void success(UserLightList userListDTO, Response response) {
                Ln.d("searchUsers() success, going to post sticky");
                // With no marker to clear, the callbacks only log and post.
                eventBus.postSticky(new UserSearchEvent(userListDTO));
            }

            @Override
            public void failure(RetrofitError error) {
                Ln.e(error, "searchUsers() failure");
                eventBus.postSticky(new UserSearchEvent(error));
            }
        });
    }

    @Override
    public void updateUser(int userId, UserUpdateInput userUpdateInput) {
        // The key ignores userId, so updating a second user while the first update is pending does
        // nothing.
        final ServiceCacheId cacheKey = ServiceCacheId.USER_UPDATE;
        LocalDateTime lastRunAt = sessionCache.get(cacheKey, LocalDateTime.class);

        if (lastRunAt != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", lastRunAt);
            return;
        }

        sessionCache.put(cacheKey, LocalDateTime.now());
        // userId comes before the constant 221 here, whereas the list calls start with 221.
        userRetrofitService.updateUser(userId, 221, userUpdateInput, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponseDTO, Response response) {
                Ln.d("updateUser() success, going to post sticky");
                sessionCache.remove(cacheKey);
                eventBus.postSticky(new UserUpdateEvent(apiResponseDTO));
            }

            @Override
            public void failure(RetrofitError error) {
                // The failure path clears the marker too, so a failed update can be retried.
                sessionCache.remove(cacheKey);
                Ln.e(error, "updateUser() failure");
                eventBus.postSticky(new UserUpdateEvent(error));
            }
        });
    }

    @Override
    public void changeProfile(ChangeUserProfileInput changeInput) {
        // Guarded by its own key, so a profile change and an updateUser call can be pending at the
        // same time.
        final ServiceCacheId cacheKey = ServiceCacheId.USER_CHANGE_PROFILE;
        LocalDateTime lastRunAt = sessionCache.get(cacheKey, LocalDateTime.class);

        if (lastRunAt != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", lastRunAt);
            return;
        }

        sessionCache.put(cacheKey, LocalDateTime.now());
        // Only the input object is passed, with no constant or checksum.
        userRetrofitService.changeProfile(changeInput, new Callback<ChangeUserProfileOutput>() {
            @Override
            public void success(ChangeUserProfileOutput output, Response response) {
                Ln.d("changeProfile() success, going to post sticky");
                sessionCache.remove(cacheKey);
                // Sticky, so a screen that subscribes after the response still receives the last
                // profile-change result or error.
                eventBus.postSticky(new UserChangeProfileEvent(output));
            }

            @Override
            public void failure(RetrofitError error) {
                sessionCache.remove(cacheKey);
                Ln.e(error, "changeProfile() failure");
                eventBus.postSticky(new UserChangeProfileEvent(error));
            }
        });
    }
}
