package sk.ixrenex.android.groupin.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.ixrenex.android.groupin.integration.service.RecommendationFacade;
import sk.ixrenex.android.groupin.integration.service.event.RecommendAppEvent;
import sk.ixrenex.android.groupin.integration.service.event.RecommendPostEvent;
import sk.ixrenex.android.groupin.integration.service.event.RecommendPostHashEvent;

@RunWith(RobolectricTestRunner.class)
public class RecommendationFacadeTest extends FacadeScenario {

    @Test
    public void givesOneHashPerMemberAndPostAndTakesRecommendations() {
        signIn("ada");
        final int postId = addPost("news").getPostId();
        final RecommendationFacade recommendations = facade(RecommendationFacade.class);
        recommendations.getPostRecommendationHash(postId);
        final String adaHash = await(RecommendPostHashEvent.class).recommendOutput.getUniqueHash();
        recommendations.getPostRecommendationHash(postId);
        assertEquals(adaHash, await(RecommendPostHashEvent.class).recommendOutput.getUniqueHash());

        final int bob = signIn("bob").getUserData().getId();
        recommendations.getPostRecommendationHash(postId);
        assertNotEquals(adaHash, await(RecommendPostHashEvent.class).recommendOutput.getUniqueHash());
        recommendations.recommendPost(postId);
        assertEquals("SUCCESS", await(RecommendPostEvent.class).recommendOutput.getApiResponseStatus());
        recommendations.recommendPost(postId + 1000);
        assertEquals("ERROR_NOT_FOUND", errorStatus(await(RecommendPostEvent.class)));
        recommendations.recommendApp(bob);
        assertEquals("SUCCESS", await(RecommendAppEvent.class).recommendOutput.getApiResponseStatus());
    }
}
