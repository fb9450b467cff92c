/*
 * Adds to the inherited API status a list of CommentInfo entries, which stays null until it is
 * set.
 */
package sk.ixrenex.android.groupin.integration.model;

import java.util.List;

/**
 * A page of comments of a post.
 */
public class CommentList extends ApiResponse {

    private List<CommentInfo> commentList;

    public CommentList() {
    }

    public List<CommentInfo> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<CommentInfo> commentList) {
        this.commentList = commentList;
    }
}
