/*
 * Carries the ApiResponse of a successful call; on failure apiResponse is null and any parsed
 * error ApiResponse sits in errorResponseBody instead.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.ApiResponse;

public class EventDeleteEvent extends ApiEvent {
    public final ApiResponse apiResponse;

    public EventDeleteEvent(ApiResponse apiResponse) {
        this.apiResponse = apiResponse;
    }

    /**
     * Status is -1 if no HTTP response came back.
     */
    public EventDeleteEvent(RetrofitError failure) {
        super(failure.getKind(), failure.getUrl(), failure.getCause(), failure.getMessage(), failure.getResponse() != null ? failure.getResponse().getStatus() : -1, failure);
        apiResponse = null;
    }
}
