/*
 * Carries a PostList on success, or a RetrofitError's kind, URL, cause, message and status with
 * postList null.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.PostList;

public class PremiumPostListEvent extends ApiEvent {
    public final PostList postList;

    /**
     * errorKind stays null and responseStatus 0 on this path.
     */
    public PremiumPostListEvent(PostList postList) {
        this.postList = postList;
    }

    public PremiumPostListEvent(RetrofitError failure) {
        super(failure.getKind(), failure.getUrl(), failure.getCause(), failure.getMessage(), failure.getResponse() != null ? failure.getResponse().getStatus() : -1, failure);
        postList = null;
    }
}
