/*
 * Wraps the ApiResponse of a successful call or a RetrofitError's details; on failure apiResponse
 * is null and errorResponseBody may hold the server's reply.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.ApiResponse;

public class ItemBuyEvent extends ApiEvent {
    public final ApiResponse apiResponse;

    public ItemBuyEvent(ApiResponse apiResponse) {
        this.apiResponse = apiResponse;
    }

    public ItemBuyEvent(RetrofitError failure) {
        super(failure.getKind(), failure.getUrl(), failure.getCause(), failure.getMessage(), failure.getResponse() != null ? failure.getResponse().getStatus() : -1, failure);
        apiResponse = null;
    }
}
