/*
 * Declares the asynchronous REST calls for a post's comments. Adding and listing share one path
 * and differ only in the HTTP method.
 */
package sk.ixrenex.android.groupin.integration.service.retrofit;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

import sk.ixrenex.android.groupin.integration.model.CommentInfo;
import sk.ixrenex.android.groupin.integration.model.CommentInput;
import sk.ixrenex.android.groupin.integration.model.CommentList;

/**
 * REST calls of a post's comments. A null checksum leaves the query parameter out.
 */
public interface CommentRetrofitService {

    @POST("/posts/{postId}/comments")
    void add(@Path("postId") int postId, @Body CommentInput commentInput, Callback<CommentInfo> callback);

    /**
     * The post id fills the path, while offset, limit and checksum go into the query string.
     */
    @GET("/posts/{postId}/comments")
    void list(@Path("postId") int postId, @Query("offset") int offset, @Query("limit") int limit,
              @Query("checksum") String checksum, Callback<CommentList> callback);
}
