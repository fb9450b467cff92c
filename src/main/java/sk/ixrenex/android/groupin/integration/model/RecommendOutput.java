package sk.ixrenex.android.groupin.integration.model;

/**
 * Result of a recommendation.
 */
public class RecommendOutput extends ApiResponse {

    public RecommendOutput() {
    }
}
