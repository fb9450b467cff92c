/*
 * Wraps either a RecommendOutput result or the details of a RetrofitError, setting the final
 * payload to null on failure.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.RecommendOutput;

public class RecommendPostEvent extends ApiEvent {
    public final RecommendOutput recommendOutput;

    /**
     * No error data is set here, so responseStatus is 0 and errorKind null.
     */
    public RecommendPostEvent(RecommendOutput recommendOutput) {
        this.recommendOutput = recommendOutput;
    }

    public RecommendPostEvent(RetrofitError failure) {
        super(failure.getKind(), failure.getUrl(), failure.getCause(), failure.getMessage(), failure.getResponse() != null ? failure.getResponse().getStatus() : -1, failure);
        recommendOutput = null;
    }
}
