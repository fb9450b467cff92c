/*
 * Wraps either a CommentInfo result or a RetrofitError's details, so one event type reports both
 * outcomes of a call.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.CommentInfo;

public class CommentAddEvent extends ApiEvent {
    public final CommentInfo commentInfo;

    public CommentAddEvent(CommentInfo commentInfo) {
        this.commentInfo = commentInfo;
    }

    /**
     * Status becomes -1 when no HTTP response arrived, and commentInfo stays null.
     */
    public CommentAddEvent(RetrofitError failure) {
        super(failure.getKind(), failure.getUrl(), failure.getCause(), failure.getMessage(), failure.getResponse() != null ? failure.getResponse().getStatus() : -1, failure);
        commentInfo = null;
    }
}
