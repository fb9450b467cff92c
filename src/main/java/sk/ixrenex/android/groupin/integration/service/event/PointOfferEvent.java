/*
 * Wraps either a PointOfferOutput or the failure details of a RetrofitError, so one type covers
 * both outcomes.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.PointOfferOutput;

public class PointOfferEvent extends ApiEvent {
    public final PointOfferOutput pointOfferOutput;

    public PointOfferEvent(PointOfferOutput pointOfferOutput) {
        this.pointOfferOutput = pointOfferOutput;
    }

    /**
     * failure is handed to ApiEvent whole so it can attempt to parse the body as ApiResponse.
     */
    public PointOfferEvent(RetrofitError failure) {
        super(failure.getKind(), failure.getUrl(), failure.getCause(), failure.getMessage(), failure.getResponse() != null ? failure.getResponse().getStatus() : -1, failure);
        pointOfferOutput = null;
    }
}
