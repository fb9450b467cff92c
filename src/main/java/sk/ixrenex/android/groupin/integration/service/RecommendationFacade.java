package sk.ixrenex.android.groupin.integration.service;

/**
 * Recommendations of the app and of posts. Results arrive as sticky events: RecommendAppEvent,
 * RecommendPostHashEvent, RecommendPostEvent.
 */
public interface RecommendationFacade {

    void recommendApp(Integer senderId);

    void getPostRecommendationHash(Integer postId);

    void recommendPost(Integer postId);
}
