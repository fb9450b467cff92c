/*
 * Carries an ApiResponse on success; a RetrofitError instead fills ApiEvent's error fields and
 * leaves apiResponse null.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.ApiResponse;

public class GroupDeleteEvent extends ApiEvent {
    public final ApiResponse apiResponse;

    public GroupDeleteEvent(ApiResponse apiResponse) {
        this.apiResponse = apiResponse;
    }

    /**
     * If the error body cannot be read as ApiResponse, ApiEvent swallows the exception and
     * errorResponseBody stays null.
     */
    public GroupDeleteEvent(RetrofitError failure) {
        super(failure.getKind(), failure.getUrl(), failure.getCause(), failure.getMessage(), failure.getResponse() != null ? failure.getResponse().getStatus() : -1, failure);
        apiResponse = null;
    }
}
