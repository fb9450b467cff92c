/*
 * Carries a RecommendPostHashOutput, stored in the field named recommendOutput, on success; on
 * failure that field is null and ApiEvent holds the RetrofitError details.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.RecommendPostHashOutput;

public class RecommendPostHashEvent extends ApiEvent {
    public final RecommendPostHashOutput recommendOutput;

    public RecommendPostHashEvent(RecommendPostHashOutput recommendOutput) {
        this.recommendOutput = recommendOutput;
    }

    /**
     * With no response, status becomes -1.
     */
    public RecommendPostHashEvent(RetrofitError failure) {
        super(failure.getKind(), failure.getUrl(), failure.getCause(), failure.getMessage(), failure.getResponse() != null ? failure.getResponse().getStatus() : -1, failure);
        recommendOutput = null;
    }
}
