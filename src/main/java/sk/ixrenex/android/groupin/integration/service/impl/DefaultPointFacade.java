/*
 * Forwards point-balance, offer and purchase requests to the points REST service and reports each
 * outcome as a sticky EventBus event. It uses the same guard as the group facade. A per-operation
 * LocalDateTime marker in the session cache makes a call return without any event when another of
 * the same kind is pending, and both callbacks clear the marker before posting. Unlike the other
 * methods, the two purchase methods first assemble request objects from their plain arguments.
 */
package sk.ixrenex.android.groupin.integration.service.impl;

import com.google.inject.Inject;

import de.greenrobot.event.EventBus;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.TimedCache;
import nautilus.framework.mobile.android.core.cache.session.Session;

import org.threeten.bp.LocalDateTime;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import roboguice.util.Ln;

import sk.ixrenex.android.groupin.core.cache.ServiceCacheId;
import sk.ixrenex.android.groupin.integration.model.ApiResponse;
import sk.ixrenex.android.groupin.integration.model.InAppPurchaseGooglePayload;
import sk.ixrenex.android.groupin.integration.model.ItemBuyInput;
import sk.ixrenex.android.groupin.integration.model.PointBalanceOutput;
import sk.ixrenex.android.groupin.integration.model.PointBuyInput;
import sk.ixrenex.android.groupin.integration.model.PointBuyOutput;
import sk.ixrenex.android.groupin.integration.model.PointOfferOutput;
import sk.ixrenex.android.groupin.integration.model.ShoppingChannelType;
import sk.ixrenex.android.groupin.integration.model.ShoppingItemType;
import sk.ixrenex.android.groupin.integration.service.PointFacade;
import sk.ixrenex.android.groupin.integration.service.event.ItemBuyEvent;
import sk.ixrenex.android.groupin.integration.service.event.PointBalanceEvent;
import sk.ixrenex.android.groupin.integration.service.event.PointOfferEvent;
import sk.ixrenex.android.groupin.integration.service.event.PointsBuyEvent;
import sk.ixrenex.android.groupin.integration.service.retrofit.PointRetrofitService;

public class DefaultPointFacade implements PointFacade {

    private final PointRetrofitService pointRetrofitService;
    /**
     * Holds only marker entries, mapping each ServiceCacheId to a start time, present while a
     * request of that kind is pending.
     */
    private final Cache sessionCache;
    private final EventBus eventBus;

    @Inject
    public DefaultPointFacade(PointRetrofitService pointRetrofitService,
                              EventBus eventBus,
                              @Session TimedCache sessionCache) {
        this.pointRetrofitService = pointRetrofitService;
        this.sessionCache = sessionCache;
        this.eventBus = eventBus;
    }

    @Override
    public void pointsBalance() {
        // A balance request made while one is pending is dropped; the caller then receives the
        // pending call's PointBalanceEvent.
        final ServiceCacheId cacheKey = ServiceCacheId.POINTS_BALANCE;

        final LocalDateTime existing = sessionCache.get(cacheKey, LocalDateTime.class);

        if (existing != null) {
            // a task is running
            Ln.d("Previous task started at %s is still running - no action will be performed", existing);
            return;
        }

        // mark task as started
        sessionCache.put(cacheKey, LocalDateTime.now());

        // The numeric first argument is the same literal used by every service call in this class.
        pointRetrofitService.pointsBalance(221, new Callback<PointBalanceOutput>() {
            @Override
            public void success(PointBalanceOutput pointBalanceOutput, Response response) {
                Ln.d("pointsBalance() success, going to post sticky");
                // The key is cleared before posting, so a subscriber that asks for the balance
                // again on the posting thread is not turned away.
                sessionCache.remove(cacheKey);
                eventBus.postSticky(new PointBalanceEvent(pointBalanceOutput));
            }

            @Override
            public void failure(RetrofitError error) {
                // Without this removal a single failure would block all later balance requests
                // while the entry remains.
                sessionCache.remove(cacheKey);
                Ln.e(error, "pointsBalance() failure");
                eventBus.postSticky(new PointBalanceEvent(error));
            }
        });
    }

    @Override
    public void buyItem(ShoppingItemType itemType, Integer itemId) {
        // One key for all item purchases, so buying a different item while a purchase is pending
        // drops the second purchase without an event.
        final ServiceCacheId cacheKey = ServiceCacheId.ITEM_BUY;

        final LocalDateTime existing = sessionCache.get(cacheKey, LocalDateTime.class);

        if (existing != null) {
            // a task is running
            Ln.d("Previous task started at %s is still running - no action will be performed", existing);
            return;
        }

        // mark task as started
        sessionCache.put(cacheKey, LocalDateTime.now());

        // The request body is built only after the guard passes, so dropped calls create nothing.
        ItemBuyInput input = new ItemBuyInput();
        input.setItemId(itemId);
        input.setItemType(itemType);

        pointRetrofitService.buyItem(221, input, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                Ln.d("buyItem() success, going to post sticky");
                sessionCache.remove(cacheKey);
                eventBus.postSticky(new ItemBuyEvent(apiResponse));
            }

            @Override
            public void failure(RetrofitError error) {
                sessionCache.remove(cacheKey);
                Ln.e(error, "buyItem() failure");
                eventBus.postSticky(new ItemBuyEvent(error));
            }
        });
    }

    @Override
    public void buyPoints(ShoppingChannelType shoppingChannelType, String packageName, String skuId, String purchaseToken, Integer pointId) {
        // A second point purchase started while one is pending is dropped, and this method does
        // not send its purchase token at all.
        final ServiceCacheId cacheKey = ServiceCacheId.POINT_BUY;

        final LocalDateTime existing = sessionCache.get(cacheKey, LocalDateTime.class);

        if (existing != null) {
            // a task is running
            Ln.d("Previous task started at %s is still running - no action will be performed", existing);
            return;
        }

        // mark task as started
        sessionCache.put(cacheKey, LocalDateTime.now());

        // The point package id and channel form the outer request; the store purchase details
        // travel in a nested payload object set on it.
        PointBuyInput pointBuyInput = new PointBuyInput();
        pointBuyInput.setPointPackageId(pointId);
        pointBuyInput.setShoppingChannelType(shoppingChannelType);

        // The three purchase arguments are copied into the payload as given; skuId goes into the
        // SkuNic field.
        InAppPurchaseGooglePayload googlePayload = new InAppPurchaseGooglePayload();
        googlePayload.setPackageName(packageName);
        googlePayload.setPurchaseToken(purchaseToken);
        googlePayload.setSkuNic(skuId);

        pointBuyInput.setGooglePayload(googlePayload);

        pointRetrofitService.buyPoints(221, pointBuyInput, new Callback<PointBuyOutput>() {
            @Override
            public void success(PointBuyOutput pointBuyOutput, Response response) {
                Ln.d("buyItem() success, going to post sticky");
                sessionCache.remove(cacheKey);
                // Success and failure both use PointsBuyEvent, so the sticky copy is the outcome
                // of the most recent purchase attempt that completed.
                eventBus.postSticky(new PointsBuyEvent(pointBuyOutput));
            }

            @Override
            public void failure(RetrofitError error) {
                sessionCache.remove(cacheKey);
                Ln.e(error, "buyItem() failure");
                eventBus.postSticky(new PointsBuyEvent(error));
            }
        });
    }

    @Override
    public void pointOffers() {
        // The service method called is pointRates, but its result is reported as PointOfferEvent.
        final ServiceCacheId cacheKey = ServiceCacheId.POINT_OFFER;

        final LocalDateTime existing = sessionCache.get(cacheKey, LocalDateTime.class);

        if (existing != null) {
            // a task is running
            Ln.d("Previous task started at %s is still running - no action will be performed", existing);
            return;
        }

        // mark task as started
        sessionCache.put(cacheKey, LocalDateTime.now());

        pointRetrofitService.pointRates(221, new Callback<PointOfferOutput>() {
            @Override
            public void success(PointOfferOutput pointOfferOutput, Response response) {
                Ln.d("pointOffers() success, going to post sticky");
                sessionCache.remove(cacheKey);
                eventBus.postSticky(new PointOfferEvent(pointOfferOutput));
            }

            @Override
            public void failure(RetrofitError error) {
                sessionCache.remove(cacheKey);
                Ln.e(error, "pointOffers() failure");
                eventBus.postSticky(new PointOfferEvent(error));
            }
        });
    }
}
