/*
 * Has no result payload; the no-argument constructor marks success and the RetrofitError one fills
 * ApiEvent's error fields, with status -1 when there is no response.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

public class RequestPasswordChangeEvent extends ApiEvent {
    public RequestPasswordChangeEvent() {
    }

    public RequestPasswordChangeEvent(RetrofitError failure) {
        super(failure.getKind(), failure.getUrl(), failure.getCause(), failure.getMessage(), failure.getResponse() != null ? failure.getResponse().getStatus() : -1, failure);
    }
}
