/*
 * Carries a user update result on the event bus: the server's ApiResponse on success, or a
 * RetrofitError's details in the ApiEvent base with apiResponse left null.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.ApiResponse;

public class UserUpdateEvent extends ApiEvent {

    public final ApiResponse apiResponse;

    public UserUpdateEvent(final ApiResponse apiResponse) {
        this.apiResponse = apiResponse;
    }

    public UserUpdateEvent(final RetrofitError e) {
        // The status becomes -1 when the error carries no HTTP response.
        super(e.getKind(), e.getUrl(), e.getCause(), e.getMessage(),
                e.getResponse() != null ? e.getResponse().getStatus() : -1, e);
        this.apiResponse = null;
    }
}
