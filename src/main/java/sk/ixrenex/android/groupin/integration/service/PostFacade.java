package sk.ixrenex.android.groupin.integration.service;

import java.util.List;
import java.util.Set;

import org.threeten.bp.ZonedDateTime;

import sk.ixrenex.android.groupin.integration.model.PdfInputDTO;
import sk.ixrenex.android.groupin.integration.model.VideoInput;

/**
 * The network's posts and tags. Results arrive as sticky events: PostListEvent, PostGetEvent,
 * PostAddEvent, PostDeleteEvent, NetworkTagsListEvent.
 */
public interface PostFacade {

    void listNewest();

    /**
     * @param offset number of posts already shown
     */
    void listOlder(int offset);

    void getPost(int id);

    /**
     * @param images         storage keys of the post's images
     * @param emailNotification whether members are told of the post by e-mail
     * @param tagIds         ids of the tags chosen for the post
     */
    void addPost(String text, List<String> images, List<VideoInput> videos, List<PdfInputDTO> pdfs, ZonedDateTime dateToPublishUtc, boolean emailNotification, Set<Integer> tagIds);

    void deletePost(int id);

    void listNetworkTags();
}
