/*
 * Reports a PostInfo on success or RetrofitError details on failure, leaving postInfo null in the
 * failure case.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.PostInfo;

public class PostGetEvent extends ApiEvent {
    public final PostInfo postInfo;

    public PostGetEvent(PostInfo postInfo) {
        this.postInfo = postInfo;
    }

    /**
     * A 403 reply gives responseStatus 403.
     */
    public PostGetEvent(RetrofitError failure) {
        super(failure.getKind(), failure.getUrl(), failure.getCause(), failure.getMessage(), failure.getResponse() != null ? failure.getResponse().getStatus() : -1, failure);
        postInfo = null;
    }
}
