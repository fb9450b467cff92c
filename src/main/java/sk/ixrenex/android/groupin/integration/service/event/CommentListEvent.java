/*
 * Carries a CommentList on success; on failure the payload is null and ApiEvent holds the error
 * kind, URL, cause, message and status.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.CommentList;

public class CommentListEvent extends ApiEvent {
    public final CommentList commentList;

    /**
     * This path leaves errorKind null and responseStatus 0.
     */
    public CommentListEvent(CommentList commentList) {
        this.commentList = commentList;
    }

    public CommentListEvent(RetrofitError failure) {
        super(failure.getKind(), failure.getUrl(), failure.getCause(), failure.getMessage(), failure.getResponse() != null ? failure.getResponse().getStatus() : -1, failure);
        commentList = null;
    }
}
