/*
 * Wraps a PostInfo result, or failure details from a RetrofitError stored in ApiEvent with
 * postInfo null.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.PostInfo;

public class PremiumPostAddEvent extends ApiEvent {
    public final PostInfo postInfo;

    public PremiumPostAddEvent(PostInfo postInfo) {
        this.postInfo = postInfo;
    }

    /**
     * Missing responses give status -1, and an unreadable error body is ignored.
     */
    public PremiumPostAddEvent(RetrofitError failure) {
        super(failure.getKind(), failure.getUrl(), failure.getCause(), failure.getMessage(), failure.getResponse() != null ? failure.getResponse().getStatus() : -1, failure);
        postInfo = null;
    }
}
