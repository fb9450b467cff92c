/*
 * Carries a TagsOutputDTO in tags on success, or failure details from a RetrofitError with tags
 * null.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.TagsOutputDTO;

public class NetworkTagsListEvent extends ApiEvent {
    public final TagsOutputDTO tags;

    public NetworkTagsListEvent(TagsOutputDTO tags) {
        this.tags = tags;
    }

    /**
     * For a 500 reply, responseStatus is 500; with no reply it is -1.
     */
    public NetworkTagsListEvent(RetrofitError failure) {
        super(failure.getKind(), failure.getUrl(), failure.getCause(), failure.getMessage(), failure.getResponse() != null ? failure.getResponse().getStatus() : -1, failure);
        tags = null;
    }
}
