package sk.ixrenex.android.groupin.integration.service;

/**
 * Comments of a post. Results arrive as sticky events: CommentAddEvent, CommentListEvent.
 */
public interface CommentFacade {

    void add(String comment, int postId);

    void listNewest(int postId);

    /**
     * @param offset number of comments already shown
     */
    void listOlder(int postId, int offset);
}
