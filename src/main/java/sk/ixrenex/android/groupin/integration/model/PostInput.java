/*
 * Request body carrying a new post's text, media, schedule and tags. Fields are set through the
 * ten-argument constructor or one setter at a time. Media come in three shapes: images and audios
 * as plain strings, videos as VideoInput objects and pdfs as PdfInputDTO objects.
 */
package sk.ixrenex.android.groupin.integration.model;

import java.util.List;
import java.util.Set;

import org.threeten.bp.ZonedDateTime;

/**
 * Body of a new post. The constructor's arguments are named after what the post screen hands in:
 * the image keys, the e-mail notification switch and the selected tag ids.
 */
public class PostInput {

    private String postTitle;
    private String postContent;
    private List<String> images;
    private List<VideoInput> videos;
    private List<PdfInputDTO> pdfs;
    private List<String> audios;
    /**
     * Integer, so it can stay null, unlike the primitive emailNotification, which always has a
     * value and defaults to false.
     */
    private Integer postOrder;
    /**
     * A ZonedDateTime from the threetenbp backport, which keeps the zone together with the
     * instant. It is null when no date is set.
     */
    private ZonedDateTime dateToPublish;
    private boolean emailNotification;
    /**
     * A Set, so adding the same tag id twice keeps one copy. Its iteration order depends on the
     * Set implementation the caller passes.
     */
    private Set<Integer> tagIds;

    public PostInput() {
    }

    /**
     * Stores each collection reference as passed, without copying, so a caller that later edits
     * its list or set also changes this body. The compiler catches lists passed in the wrong place
     * only where their element types differ; postTitle swapped with postContent compiles.
     */
    public PostInput(String postTitle, String postContent, List<String> images, List<VideoInput> videos, List<PdfInputDTO> pdfs, List<String> audios, Integer postOrder, ZonedDateTime dateToPublish, boolean emailNotification, Set<Integer> tagIds) {
        this.postTitle = postTitle;
        this.postContent = postContent;
        this.images = images;
        this.videos = videos;
        this.pdfs = pdfs;
        this.audios = audios;
        this.postOrder = postOrder;
        this.dateToPublish = dateToPublish;
        this.emailNotification = emailNotification;
        this.tagIds = tagIds;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public void setPostTitle(String postTitle) {
        this.postTitle = postTitle;
    }

    public String getPostContent() {
        return postContent;
    }

    public void setPostContent(String postContent) {
        this.postContent = postContent;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public List<VideoInput> getVideos() {
        return videos;
    }

    public void setVideos(List<VideoInput> videos) {
        this.videos = videos;
    }

    public List<PdfInputDTO> getPdfs() {
        return pdfs;
    }

    public void setPdfs(List<PdfInputDTO> pdfs) {
        this.pdfs = pdfs;
    }

    public List<String> getAudios() {
        return audios;
    }

    public void setAudios(List<String> audios) {
        this.audios = audios;
    }

    public Integer getPostOrder() {
        return postOrder;
    }

    public void setPostOrder(Integer postOrder) {
        this.postOrder = postOrder;
    }

    public ZonedDateTime getDateToPublish() {
        return dateToPublish;
    }

    public void setDateToPublish(ZonedDateTime dateToPublish) {
        this.dateToPublish = dateToPublish;
    }

    public boolean isEmailNotification() {
        return emailNotification;
    }

    public void setEmailNotification(boolean emailNotification) {
        this.emailNotification = emailNotification;
    }

    public Set<Integer> getTagIds() {
        return tagIds;
    }

    public void setTagIds(Set<Integer> tagIds) {
        this.tagIds = tagIds;
    }
}
