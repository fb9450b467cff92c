/*
 * Holds the ApiResponse of a successful call, or on failure a null apiResponse plus error details,
 * where the server's error ApiResponse is parsed when possible.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.ApiResponse;

public class GroupAccessEvent extends ApiEvent {
    public final ApiResponse apiResponse;

    public GroupAccessEvent(ApiResponse apiResponse) {
        this.apiResponse = apiResponse;
    }

    public GroupAccessEvent(RetrofitError failure) {
        super(failure.getKind(), failure.getUrl(), failure.getCause(), failure.getMessage(), failure.getResponse() != null ? failure.getResponse().getStatus() : -1, failure);
        apiResponse = null;
    }
}
