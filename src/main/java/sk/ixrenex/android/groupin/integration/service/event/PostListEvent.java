/*
 * Holds a PostList on success; on failure postList is null and the error kind, URL, cause, message
 * and status are kept by ApiEvent.
 */
package sk.ixrenex.android.groupin.integration.service.event;

import retrofit.RetrofitError;

import sk.ixrenex.android.groupin.integration.model.PostList;

public class PostListEvent extends ApiEvent {
    public final PostList postList;

    public PostListEvent(PostList postList) {
        this.postList = postList;
    }

    public PostListEvent(RetrofitError failure) {
        super(failure.getKind(), failure.getUrl(), failure.getCause(), failure.getMessage(), failure.getResponse() != null ? failure.getResponse().getStatus() : -1, failure);
        postList = null;
    }
}
