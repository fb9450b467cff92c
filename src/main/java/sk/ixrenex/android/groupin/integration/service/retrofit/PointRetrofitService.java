/*
 * Declares the asynchronous REST calls for the member's points within one network: reading the
 * balance and the offers, buying points, and spending them on items. Every path carries the
 * network id, and each result or failure reaches the caller through its Retrofit callback.
 */
package sk.ixrenex.android.groupin.integration.service.retrofit;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

import sk.ixrenex.android.groupin.integration.model.ApiResponse;
import sk.ixrenex.android.groupin.integration.model.ItemBuyInput;
import sk.ixrenex.android.groupin.integration.model.PointBalanceOutput;
import sk.ixrenex.android.groupin.integration.model.PointBuyInput;
import sk.ixrenex.android.groupin.integration.model.PointBuyOutput;
import sk.ixrenex.android.groupin.integration.model.PointOfferOutput;

/**
 * REST calls of the member's points in a network.
 */
public interface PointRetrofitService {

    @GET("/networks/{networkId}/points/balance")
    void pointsBalance(@Path("networkId") int networkId, Callback<PointBalanceOutput> callback);

    @POST("/networks/{networkId}/items/purchases")
    void buyItem(@Path("networkId") int networkId, @Body ItemBuyInput itemBuyInput, Callback<ApiResponse> callback);

    @POST("/networks/{networkId}/points/purchases")
    void buyPoints(@Path("networkId") int networkId, @Body PointBuyInput pointBuyInput, Callback<PointBuyOutput> callback);

    /**
     * Exposed as pointRates; it reads the offers path and answers with PointOfferOutput.
     */
    @GET("/networks/{networkId}/points/offers")
    void pointRates(@Path("networkId") int networkId, Callback<PointOfferOutput> callback);
}
