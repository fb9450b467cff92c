package sk.ixrenex.android.groupin.integration.model;

/**
 * The hash that a post's share link carries.
 */
public class RecommendPostHashOutput extends ApiResponse {

    private String uniqueHash;

    public RecommendPostHashOutput() {
    }

    public String getUniqueHash() {
        return uniqueHash;
    }

    public void setUniqueHash(String uniqueHash) {
        this.uniqueHash = uniqueHash;
    }
}
