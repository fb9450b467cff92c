/*
 * Reports a PointBalanceOutput on success, or on failure the RetrofitError's details copied into
 * ApiEvent with the payload null.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.PointBalanceOutput;

public class PointBalanceEvent extends ApiEvent {
    public final PointBalanceOutput pointBalanceOutput;

    /**
     * Here the error fields keep their defaults, so responseStatus reads 0 rather than -1.
     */
    public PointBalanceEvent(PointBalanceOutput pointBalanceOutput) {
        this.pointBalanceOutput = pointBalanceOutput;
    }

    public PointBalanceEvent(RetrofitError failure) {
        super(failure.getKind(), failure.getUrl(), failure.getCause(), failure.getMessage(), failure.getResponse() != null ? failure.getResponse().getStatus() : -1, failure);
        pointBalanceOutput = null;
    }
}
