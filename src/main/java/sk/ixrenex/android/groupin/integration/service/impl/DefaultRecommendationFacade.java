/*
 * Sends app and post recommendation requests through an asynchronous Retrofit service and
 * publishes each result or error as a sticky EventBus event. Every method uses the same in-flight
 * guard. A LocalDateTime stored under a per-operation ServiceCacheId in the session cache makes a
 * repeat call return early. Otherwise the method stores the current time, starts the request, and
 * removes the key in whichever callback runs before posting its event. Each of the three
 * operations has its own key and its own event type, so they neither block nor overwrite one
 * another.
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
import sk.ixrenex.android.groupin.integration.model.RecommendAppInput;
import sk.ixrenex.android.groupin.integration.model.RecommendOutput;
import sk.ixrenex.android.groupin.integration.model.RecommendPostHashOutput;
import sk.ixrenex.android.groupin.integration.model.RecommendPostInput;
import sk.ixrenex.android.groupin.integration.service.RecommendationFacade;
import sk.ixrenex.android.groupin.integration.service.event.RecommendAppEvent;
import sk.ixrenex.android.groupin.integration.service.event.RecommendPostEvent;
import sk.ixrenex.android.groupin.integration.service.event.RecommendPostHashEvent;
import sk.ixrenex.android.groupin.integration.service.retrofit.RecommendationRetrofitService;

/**
 * @see sk.ixrenex.android.groupin.integration.service.RecommendationFacade
 */
public class DefaultRecommendationFacade implements RecommendationFacade {

    private final RecommendationRetrofitService recommendationRetrofitService;
    private final EventBus eventBus;
    private final Cache persistentCache;
    /**
     * Keeps the start time of each pending operation; an entry's presence, not its value, decides
     * whether a call proceeds.
     */
    private final Cache sessionCache;

    @Inject
    public DefaultRecommendationFacade(RecommendationRetrofitService recommendationRetrofitService, EventBus eventBus,
                                       @Persistent Cache persistentCache, @Session TimedCache sessionCache) {
        this.recommendationRetrofitService = recommendationRetrofitService;
        this.eventBus = eventBus;
        this.persistentCache = persistentCache;
        this.sessionCache = sessionCache;
    }

    @Override
    public void recommendApp(Integer senderId) {
        // The input is built before the guard check, so it is created even when the call is then
        // dropped; only the user id is set, taken from senderId.
        final RecommendAppInput recommendAppInput = new RecommendAppInput();
        recommendAppInput.setUserId(senderId);
        // The key is per operation, not per sender. If recommendApp(7) is called while
        // recommendApp(4) is pending, it is ignored, and the next RecommendAppEvent reflects the
        // request for sender 4.
        final ServiceCacheId cacheKey = ServiceCacheId.RECOMMEND_APP;
        LocalDateTime lastRunAt = sessionCache.get(cacheKey, LocalDateTime.class);

        if (lastRunAt != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", lastRunAt);
            return;
        }

        sessionCache.put(cacheKey, LocalDateTime.now());
        // Unlike recommendPost, this call passes the constant 221 ahead of the input.
        recommendationRetrofitService.recommendApp(221, recommendAppInput, new Callback<RecommendOutput>() {
            @Override
            public void success(RecommendOutput recommendOutput, Response response) {
                Ln.d("recommendApp() success, going to post sticky");
                // Removed before posting so a subscriber reacting to the event can immediately
                // start another recommendation.
                sessionCache.remove(cacheKey);
                eventBus.postSticky(new RecommendAppEvent(recommendOutput));
            }

            @Override
            public void failure(RetrofitError error) {
                sessionCache.remove(cacheKey);
                Ln.e(error, "recommendApp() failure");
                eventBus.postSticky(new RecommendAppEvent(error));
            }
        });
    }

    @Override
    public void getPostRecommendationHash(Integer postId) {
        // No input object is built here; the postId goes straight to the service call.
        final ServiceCacheId cacheKey = ServiceCacheId.RECOMMEND_POST_HASH;
        LocalDateTime lastRunAt = sessionCache.get(cacheKey, LocalDateTime.class);

        if (lastRunAt != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", lastRunAt);
            return;
        }

        sessionCache.put(cacheKey, LocalDateTime.now());
        recommendationRetrofitService.getPostRecommendationHash(postId, new Callback<RecommendPostHashOutput>() {
            @Override
            public void success(RecommendPostHashOutput output, Response response) {
                Ln.d("recommendApp() success, going to post sticky");
                sessionCache.remove(cacheKey);
                // Posted as RecommendPostHashEvent, a separate sticky type from the one
                // recommendPost uses, so a hash lookup and a recommendation do not replace each
                // other's result.
                eventBus.postSticky(new RecommendPostHashEvent(output));
            }

            @Override
            public void failure(RetrofitError error) {
                // The flag is cleared on failure too, otherwise no later hash request would be
                // sent.
                sessionCache.remove(cacheKey);
                Ln.e(error, "recommendApp() failure");
                eventBus.postSticky(new RecommendPostHashEvent(error));
            }
        });
    }

    @Override
    public void recommendPost(Integer postId) {
        final RecommendPostInput recommendPostInput = new RecommendPostInput();
        recommendPostInput.setPostId(postId);
        // RECOMMEND_POST and RECOMMEND_POST_HASH are separate keys, so fetching a post's hash and
        // recommending that post can overlap.
        final ServiceCacheId cacheKey = ServiceCacheId.RECOMMEND_POST;
        LocalDateTime lastRunAt = sessionCache.get(cacheKey, LocalDateTime.class);

        if (lastRunAt != null) {
            Ln.d("Previous task started at %s is still running - no action will be performed", lastRunAt);
            return;
        }

        sessionCache.put(cacheKey, LocalDateTime.now());
        recommendationRetrofitService.recommendPost(recommendPostInput, new Callback<RecommendOutput>() {
            @Override
            public void success(RecommendOutput recommendOutput, Response response) {
                Ln.d("recommendPost() success, going to post sticky");
                sessionCache.remove(cacheKey);
                // Sticky, so a subscriber registering after completion still gets the last
                // outcome.
                eventBus.postSticky(new RecommendPostEvent(recommendOutput));
            }

            @Override
            public void failure(RetrofitError error) {
                // Clearing here keeps a failed recommendation from blocking all later ones.
                sessionCache.remove(cacheKey);
                Ln.e(error, "recommendPost() failure");
                eventBus.postSticky(new RecommendPostEvent(error));
            }
        });
    }

}
