package sk.ixrenex.android.groupin.integration.model;

/**
 * Body of a recommendation of the app by a member.
 */
public class RecommendAppInput {

    private Integer userId;

    public RecommendAppInput() {
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
