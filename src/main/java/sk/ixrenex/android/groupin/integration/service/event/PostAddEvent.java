/*
 * Wraps a PostInfo result or RetrofitError details; the failure constructor sets postInfo to null
 * since the field is final.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.PostInfo;

public class PostAddEvent extends ApiEvent {
    public final PostInfo postInfo;

    /**
     * Error fields stay at their defaults here.
     */
    public PostAddEvent(PostInfo postInfo) {
        this.postInfo = postInfo;
    }

    public PostAddEvent(RetrofitError failure) {
        super(failure.getKind(), failure.getUrl(), failure.getCause(), failure.getMessage(), failure.getResponse() != null ? failure.getResponse().getStatus() : -1, failure);
        postInfo = null;
    }
}
