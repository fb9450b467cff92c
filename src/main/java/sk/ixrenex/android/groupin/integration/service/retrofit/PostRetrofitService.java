/*
 * Declares the asynchronous REST calls for a network's posts and tags. Listing posts, adding a
 * post and listing tags carry the network id. Fetching and deleting address a single post by its
 * own id. Results and failures arrive through Retrofit callbacks.
 */
package sk.ixrenex.android.groupin.integration.service.retrofit;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

import sk.ixrenex.android.groupin.integration.model.ApiResponse;
import sk.ixrenex.android.groupin.integration.model.PostInfo;
import sk.ixrenex.android.groupin.integration.model.PostInput;
import sk.ixrenex.android.groupin.integration.model.PostList;
import sk.ixrenex.android.groupin.integration.model.TagsOutputDTO;

/**
 * REST calls of the network's posts and tags. A null checksum leaves the query parameter out.
 */
public interface PostRetrofitService {

    /**
     * offset and limit travel as query parameters; the path carries only the network.
     */
    @GET("/networks/{networkId}/posts")
    void listNetworkPosts(@Path("networkId") int networkId, @Query("offset") int offset, @Query("limit") int limit,
                          @Query("checksum") String checksum, Callback<PostList> callback);

    @GET("/posts/{postId}")
    void get(@Path("postId") int postId, Callback<PostInfo> callback);

    /**
     * Adding answers with PostInfo, the same type that fetching a single post returns.
     */
    @POST("/networks/{networkId}/posts")
    void add(@Path("networkId") int networkId, @Body PostInput postInput, Callback<PostInfo> callback);

    @DELETE("/posts/{postId}")
    void delete(@Path("postId") int postId, Callback<ApiResponse> callback);

    @GET("/networks/{networkId}/tags")
    void listNetworkTags(@Path("networkId") int networkId, Callback<TagsOutputDTO> callback);
}
