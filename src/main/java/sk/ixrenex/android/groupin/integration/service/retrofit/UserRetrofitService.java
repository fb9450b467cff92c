/*
 * Declares the asynchronous REST calls for a network's members and for the current member's own
 * profile. Listing, searching and updating carry the network id, while the profile change uses a
 * fixed path for the current member. Full listings answer with UserList, and searches with the
 * lighter UserLightList.
 */
package sk.ixrenex.android.groupin.integration.service.retrofit;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

import sk.ixrenex.android.groupin.integration.model.ApiResponse;
import sk.ixrenex.android.groupin.integration.model.ChangeUserProfileInput;
import sk.ixrenex.android.groupin.integration.model.ChangeUserProfileOutput;
import sk.ixrenex.android.groupin.integration.model.UserLightList;
import sk.ixrenex.android.groupin.integration.model.UserList;
import sk.ixrenex.android.groupin.integration.model.UserUpdateInput;

/**
 * REST calls of the network's members and the member's own profile. A null checksum leaves the
 * query parameter out.
 */
public interface UserRetrofitService {

    @GET("/networks/{networkId}/users")
    void listUsers(@Path("networkId") int networkId, @Query("offset") int offset, @Query("limit") int limit,
                   @Query("checksum") String checksum, Callback<UserList> callback);

    /**
     * Search pages the same way as the listing, but sends the query text where the listing sends a
     * checksum.
     */
    @GET("/networks/{networkId}/users/search")
    void searchUsers(@Path("networkId") int networkId, @Query("offset") int offset, @Query("limit") int limit,
                     @Query("query") String query, Callback<UserLightList> callback);

    /**
     * userId comes first in the parameters although the network comes first in the path; Retrofit
     * matches each value by its Path name, not by its position.
     */
    @PUT("/networks/{networkId}/users/{userId}")
    void updateUser(@Path("userId") int userId, @Path("networkId") int networkId, @Body UserUpdateInput userUpdateInput,
                    Callback<ApiResponse> callback);

    @PUT("/users/me/profile")
    void changeProfile(@Body ChangeUserProfileInput changeUserProfileInput, Callback<ChangeUserProfileOutput> callback);
}
