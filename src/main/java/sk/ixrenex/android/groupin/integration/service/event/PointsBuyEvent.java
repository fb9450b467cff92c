/*
 * Carries a PointBuyOutput on success; on failure pointBuyOutput is null and ApiEvent holds kind,
 * URL, cause, message and status.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.PointBuyOutput;

public class PointsBuyEvent extends ApiEvent {
    public final PointBuyOutput pointBuyOutput;

    public PointsBuyEvent(PointBuyOutput pointBuyOutput) {
        this.pointBuyOutput = pointBuyOutput;
    }

    /**
     * Status is -1 whenever the error has no response.
     */
    public PointsBuyEvent(RetrofitError failure) {
        super(failure.getKind(), failure.getUrl(), failure.getCause(), failure.getMessage(), failure.getResponse() != null ? failure.getResponse().getStatus() : -1, failure);
        pointBuyOutput = null;
    }
}
