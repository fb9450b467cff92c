/*
 * Page response that pairs a list of PostInfo with a checksum string. Both are null until set.
 */
package sk.ixrenex.android.groupin.integration.model;

import java.util.List;

/**
 * A page of posts.
 */
public class PostList extends ApiResponse {

    /**
     * Stored as an opaque string. Nothing here computes or compares it.
     */
    private String checksum;
    private List<PostInfo> postList;

    public PostList() {
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public List<PostInfo> getPostList() {
        return postList;
    }

    public void setPostList(List<PostInfo> postList) {
        this.postList = postList;
    }
}
