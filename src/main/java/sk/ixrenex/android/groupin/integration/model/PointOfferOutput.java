/*
 * Wraps the list of PointOfferInfo entries in an ApiResponse. The list is null until set.
 */
package sk.ixrenex.android.groupin.integration.model;

import java.util.List;

/**
 * The point packages on offer.
 */
public class PointOfferOutput extends ApiResponse {

    private List<PointOfferInfo> pointOffers;

    public PointOfferOutput() {
    }

    public List<PointOfferInfo> getPointOffers() {
        return pointOffers;
    }

    public void setPointOffers(List<PointOfferInfo> pointOffers) {
        this.pointOffers = pointOffers;
    }
}
