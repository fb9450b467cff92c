/*
 * Reports a RecommendOutput on success; on failure recommendOutput is null and ApiEvent keeps the
 * error details and, if parsable, the error ApiResponse.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.RecommendOutput;

public class RecommendAppEvent extends ApiEvent {
    public final RecommendOutput recommendOutput;

    public RecommendAppEvent(RecommendOutput recommendOutput) {
        this.recommendOutput = recommendOutput;
    }

    /**
     * Status -1 means no HTTP response.
     */
    public RecommendAppEvent(RetrofitError failure) {
        super(failure.getKind(), failure.getUrl(), failure.getCause(), failure.getMessage(), failure.getResponse() != null ? failure.getResponse().getStatus() : -1, failure);
        recommendOutput = null;
    }
}
