/*
 * Declares the asynchronous REST calls for a network's paid groups and the posts inside a group.
 * Listing and creating groups address the network; every other call addresses one group by its id.
 * Deleting and granting access answer with a generic ApiResponse instead of a group. A group's
 * posts come back in the same PostList and PostInfo types that network posts use.
 */
package sk.ixrenex.android.groupin.integration.service.retrofit;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

import sk.ixrenex.android.groupin.integration.model.AccessTokenInput;
import sk.ixrenex.android.groupin.integration.model.ApiResponse;
import sk.ixrenex.android.groupin.integration.model.GroupInfo;
import sk.ixrenex.android.groupin.integration.model.GroupInput;
import sk.ixrenex.android.groupin.integration.model.GroupList;
import sk.ixrenex.android.groupin.integration.model.PostInfo;
import sk.ixrenex.android.groupin.integration.model.PostInput;
import sk.ixrenex.android.groupin.integration.model.PostList;

/**
 * REST calls of paid groups and their posts. A null checksum leaves the query parameter out.
 */
public interface GroupRetrofitService {

    /**
     * Unlike the post listing below, this takes no offset, limit or checksum, so it cannot ask for
     * a later page.
     */
    @GET("/networks/{networkId}/groups")
    void list(@Path("networkId") int networkId, Callback<GroupList> callback);

    @GET("/groups/{groupId}/posts")
    void listPosts(@Path("groupId") int groupId, @Query("offset") int offset, @Query("limit") int limit,
                   @Query("checksum") String checksum, Callback<PostList> callback);

    @POST("/networks/{networkId}/groups")
    void addGroup(@Path("networkId") int networkId, @Body GroupInput groupInput, Callback<GroupInfo> callback);

    @PUT("/groups/{groupId}")
    void editGroup(@Path("groupId") int groupId, @Body GroupInput groupInput, Callback<GroupInfo> callback);

    @DELETE("/groups/{groupId}")
    void deleteGroup(@Path("groupId") int groupId, Callback<ApiResponse> callback);

    /**
     * The access token travels in the body of a POST, not in the query string.
     */
    @POST("/groups/{groupId}/access")
    void accessGroup(@Path("groupId") int groupId, @Body AccessTokenInput accessTokenInput, Callback<ApiResponse> callback);

    @POST("/groups/{groupId}/posts")
    void addPremiumPost(@Path("groupId") int groupId, @Body PostInput postInput, Callback<PostInfo> callback);
}
