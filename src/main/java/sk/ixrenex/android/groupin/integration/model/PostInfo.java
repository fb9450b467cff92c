/*
 * Models a single post with its media, tags, comments, author and ordering, inherits a response
 * status from ApiResponse, and can be passed between Android components as a Parcel. writeToParcel
 * and the Parcel constructor form a matched pair: they walk the same fields in the same order,
 * with the inherited status placed between postOrder and totalCommentsCount. CREATOR is the hook
 * Android uses to call that constructor. Identity for equals and hashCode rests on postId alone,
 * while toString reports media and link counts instead of printing the lists.
 */
package sk.ixrenex.android.groupin.integration.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.ZonedDateTime;

public class PostInfo extends ApiResponse implements Parcelable {

    private Integer         postId;
    private ZonedDateTime   addedTimestamp;
    /**
     * userPostAccessType, postAccessType and postLinks hold untyped elements, so they go through
     * readList and writeList, which tag each element with its own type, instead of the typed-list
     * calls used for the entity lists.
     */
    private List<Object>    userPostAccessType;
    private List<Object>    postAccessType;
    private String          postContent;
    private String          postTitle;
    private List<PostImageEntity> postImages;
    private List<PostVideoEntity> postVideos;
    private List<PostAudioEntity> postAudios;
    private List<PostPdfEntity>   postPdfs;
    private List<TagEntity>       tags;
    private List<Object>    postLinks;
    private List<CommentInfo> comments;
    private Integer         networkId;
    private UserEntity      user;
    /**
     * postOrder is the one boxed number written as Serializable, so a null order survives the
     * round trip as null, whereas postId, networkId and totalCommentsCount pass through writeInt
     * and come back as plain int values.
     */
    private Integer         postOrder;
    /**
     * Kept apart from the comments list; toString reports this field as numComments rather than
     * the list size, so the two can differ.
     */
    private Integer         totalCommentsCount;
    private boolean         html;

    /**
     * Leaves every reference field null and html false, for the setters to fill in.
     */
    public PostInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; Parcel data carries no field
     * names, so changing one method without the same change in the other shifts every later read
     * onto the wrong value.
     */
    public PostInfo(Parcel parcel) {
        this.postId = parcel.readInt();
        this.addedTimestamp = (ZonedDateTime) parcel.readSerializable();
        // Each list is created empty first because readList and readTypedList fill an existing
        // list rather than returning a new one.
        this.userPostAccessType = new ArrayList<>();
        parcel.readList(userPostAccessType, null);
        this.postAccessType = new ArrayList<>();
        parcel.readList(postAccessType, null);
        this.postContent = parcel.readString();
        this.postTitle = parcel.readString();
        this.postImages = new ArrayList<>();
        parcel.readTypedList(postImages, PostImageEntity.CREATOR);
        this.postVideos = new ArrayList<>();
        parcel.readTypedList(postVideos, PostVideoEntity.CREATOR);
        this.postAudios = new ArrayList<>();
        parcel.readTypedList(postAudios, PostAudioEntity.CREATOR);
        this.postPdfs = new ArrayList<>();
        parcel.readTypedList(postPdfs, PostPdfEntity.CREATOR);
        this.tags = new ArrayList<>();
        parcel.readTypedList(tags, TagEntity.CREATOR);
        this.postLinks = new ArrayList<>();
        parcel.readList(postLinks, null);
        this.comments = new ArrayList<>();
        parcel.readTypedList(comments, CommentInfo.CREATOR);
        this.networkId = parcel.readInt();
        // The UserEntity class loader is passed so the nested Parcelable's class can be found when
        // unparceling.
        this.user = parcel.readParcelable(UserEntity.class.getClassLoader());
        this.postOrder = (Integer) parcel.readSerializable();
        // The inherited status sits between postOrder and totalCommentsCount in the stream,
        // mirroring writeToParcel.
        this.setApiResponseStatus(parcel.readString());
        this.totalCommentsCount = parcel.readInt();
        // Byte 1 means true; any other byte, normally 0, reads as false.
        this.html = parcel.readByte() == 1;
    }

    @Override
    public int describeContents() {
        // 0 signals that no file descriptors are carried in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // postId, networkId and totalCommentsCount are unboxed by writeInt, so each must be
        // non-null before this method runs; a postId of 42 is read back by readInt and boxed again
        // as 42.
        parcel.writeInt(this.postId);
        parcel.writeSerializable(this.addedTimestamp);
        parcel.writeList(userPostAccessType);
        parcel.writeList(postAccessType);
        parcel.writeString(postContent);
        parcel.writeString(postTitle);
        parcel.writeTypedList(postImages);
        parcel.writeTypedList(postVideos);
        parcel.writeTypedList(postAudios);
        parcel.writeTypedList(postPdfs);
        parcel.writeTypedList(tags);
        parcel.writeList(postLinks);
        parcel.writeTypedList(comments);
        parcel.writeInt(networkId);
        // Flags 0 requests no special write options; a null user is written as a null marker and
        // reads back as null.
        parcel.writeParcelable(user, 0);
        parcel.writeSerializable(postOrder);
        parcel.writeString(this.getApiResponseStatus());
        parcel.writeInt(this.totalCommentsCount);
        // html is encoded as one byte, 1 for true and 0 for false.
        parcel.writeByte((byte) (this.html ? 1 : 0));
    }

    public Integer getPostId() {
        return postId;
    }

    public void setPostId(Integer postId) {
        this.postId = postId;
    }

    public ZonedDateTime getAddedTimestamp() {
        return addedTimestamp;
    }

    public void setAddedTimestamp(ZonedDateTime addedTimestamp) {
        this.addedTimestamp = addedTimestamp;
    }

    public List<Object> getUserPostAccessType() {
        return userPostAccessType;
    }

    public void setUserPostAccessType(List<Object> userPostAccessType) {
        this.userPostAccessType = userPostAccessType;
    }

    public String getPostContent() {
        return postContent;
    }

    public void setPostContent(String postContent) {
        this.postContent = postContent;
    }

    public List<PostImageEntity> getPostImages() {
        return postImages;
    }

    public void setPostImages(List<PostImageEntity> postImages) {
        this.postImages = postImages;
    }

    public List<PostVideoEntity> getPostVideos() {
        return postVideos;
    }

    public void setPostVideos(List<PostVideoEntity> postVideos) {
        this.postVideos = postVideos;
    }

    public List<Object> getPostLinks() {
        return postLinks;
    }

    public void setPostLinks(List<Object> postLinks) {
        this.postLinks = postLinks;
    }

    public List<CommentInfo> getComments() {
        return comments;
    }

    public void setComments(List<CommentInfo> comments) {
        this.comments = comments;
    }

    public Integer getNetworkId() {
        return networkId;
    }

    public void setNetworkId(Integer networkId) {
        this.networkId = networkId;
    }

    public UserEntity getUser() {
        return user;
    }

    public void setUser(UserEntity user) {
        this.user = user;
    }

    public List<Object> getPostAccessType() {
        return postAccessType;
    }

    public void setPostAccessType(List<Object> postAccessType) {
        this.postAccessType = postAccessType;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public void setPostTitle(String postTitle) {
        this.postTitle = postTitle;
    }

    public Integer getPostOrder() {
        return postOrder;
    }

    public void setPostOrder(Integer postOrder) {
        this.postOrder = postOrder;
    }

    public Integer getTotalCommentsCount() {
        return totalCommentsCount;
    }

    public void setTotalCommentsCount(Integer totalCommentsCount) {
        this.totalCommentsCount = totalCommentsCount;
    }

    public List<PostAudioEntity> getPostAudios() {
        return postAudios;
    }

    public void setPostAudios(List<PostAudioEntity> postAudios) {
        this.postAudios = postAudios;
    }

    public List<PostPdfEntity> getPostPdfs() {
        return postPdfs;
    }

    public void setPostPdfs(List<PostPdfEntity> postPdfs) {
        this.postPdfs = postPdfs;
    }

    public List<TagEntity> getTags() {
        return tags;
    }

    public void setTags(List<TagEntity> tags) {
        this.tags = tags;
    }

    public boolean isHtml() {
        return html;
    }

    public void setHtml(boolean html) {
        this.html = html;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PostInfo postInfo = (PostInfo) o;

        // Two posts are equal when their postIds are equal or both null, so posts with id 7 but
        // different titles compare equal; if postId is non-null it is compared with equals,
        // otherwise the other postId must also be null.
        return !(postId != null ? !postId.equals(postInfo.postId) : postInfo.postId != null);
    }

    @Override
    public int hashCode() {
        // Hashes only postId, consistent with equals, and uses 0 when it is null so all id-less
        // posts share one hash.
        return postId != null ? postId.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Null media and link lists are shown as 0 rather than throwing; tags are printed through
        // each TagEntity's toString, and the content is printed in full.
        return "PostInfo{" +
                "id=" + postId +
                ", title='" + postTitle + '\'' +
                ", content='" + postContent + '\'' +
                ", html='" + html + '\'' +
                ", numImages=" + (postImages == null ? 0 : postImages.size()) +
                ", numVideos=" + (postVideos == null ? 0 : postVideos.size()) +
                ", numAudios=" + (postAudios == null ? 0 : postAudios.size()) +
                ", numPdfs=" + (postPdfs == null ? 0 : postPdfs.size()) +
                ", numLinks=" + (postLinks != null ? postLinks.size(): 0) +
                ", numComments=" + totalCommentsCount +
                ", tags=" + tags +
                '}';
    }

    /**
     * Android looks up this static field to rebuild PostInfo objects from a Parcel, and calls
     * newArray when it needs an array of them.
     */
    public static final Parcelable.Creator<PostInfo> CREATOR = new Parcelable.Creator<PostInfo>() {
        public PostInfo createFromParcel(Parcel in) {
            return new PostInfo(in);
        }

        public PostInfo[] newArray(int size) {
            return new PostInfo[size];
        }
    };
}
