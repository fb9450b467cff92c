/*
 * Carries the ApiResponse from a successful call, or on failure a null apiResponse while any
 * parsed error ApiResponse goes to errorResponseBody.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.ApiResponse;

public class PostDeleteEvent extends ApiEvent {
    public final ApiResponse apiResponse;

    public PostDeleteEvent(ApiResponse apiResponse) {
        this.apiResponse = apiResponse;
    }

    /**
     * Example: no response yields status -1.
     */
    public PostDeleteEvent(RetrofitError failure) {
        super(failure.getKind(), failure.getUrl(), failure.getCause(), failure.getMessage(), failure.getResponse() != null ? failure.getResponse().getStatus() : -1, failure);
        apiResponse = null;
    }
}
