package sk.ixrenex.android.groupin.integration.model;

/**
 * Result of a purchase of points.
 */
public class PointBuyOutput extends ApiResponse {

    public PointBuyOutput() {
    }
}
