/*
 * Declares the asynchronous REST calls for recommending the app within a network and for
 * recommending posts. When asking for a post's recommendation hash, the post id travels in the
 * path; when recommending the post itself, it travels inside the body.
 */
package sk.ixrenex.android.groupin.integration.service.retrofit;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

import sk.ixrenex.android.groupin.integration.model.RecommendAppInput;
import sk.ixrenex.android.groupin.integration.model.RecommendOutput;
import sk.ixrenex.android.groupin.integration.model.RecommendPostHashOutput;
import sk.ixrenex.android.groupin.integration.model.RecommendPostInput;

/**
 * REST calls of recommendations. A null post id fails the call before it is sent.
 */
public interface RecommendationRetrofitService {

    @POST("/networks/{networkId}/recommendations/app")
    void recommendApp(@Path("networkId") int networkId, @Body RecommendAppInput recommendAppInput,
                      Callback<RecommendOutput> callback);

    /**
     * postId is a boxed Integer here, so a null value reaches Retrofit instead of failing on
     * unboxing at the call site.
     */
    @GET("/posts/{postId}/recommendation-hash")
    void getPostRecommendationHash(@Path("postId") Integer postId, Callback<RecommendPostHashOutput> callback);

    @POST("/recommendations/posts")
    void recommendPost(@Body RecommendPostInput recommendPostInput, Callback<RecommendOutput> callback);
}
