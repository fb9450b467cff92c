package sk.ixrenex.android.groupin.integration.model;

/**
 * Body of a recommendation (share) of a post.
 */
public class RecommendPostInput {

    private Integer postId;

    public RecommendPostInput() {
    }

    public Integer getPostId() {
        return postId;
    }

    public void setPostId(Integer postId) {
        this.postId = postId;
    }
}
