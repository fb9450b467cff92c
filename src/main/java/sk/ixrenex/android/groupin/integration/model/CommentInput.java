/*
 * A plain bean holding the comment text, filled either by the one-argument constructor or by the
 * setter after the no-argument one.
 */
package sk.ixrenex.android.groupin.integration.model;

/**
 * Body of a new comment.
 */
public class CommentInput {

    private String comment;

    public CommentInput() {
    }

    public CommentInput(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
