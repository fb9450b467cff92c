/*
 * Holds a comment received from the API and carries it between Android components as a Parcelable.
 * The parcel constructor reads fields in exactly the order writeToParcel writes them, ending with
 * the inherited response status.
 */
package sk.ixrenex.android.groupin.integration.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.threeten.bp.ZonedDateTime;

public class CommentInfo extends ApiResponse implements Parcelable {

	private Integer commentId;
	private ZonedDateTime addedTimestamp;
	private String commentContent;
	private UserEntity user;

	public CommentInfo() {
	}

	/**
	 * Reading must mirror writeToParcel field by field, because reordering either side shifts
	 * every later value. readInt always yields a number, so commentId is never null after
	 * unparcelling.
	 */
	public CommentInfo(Parcel source) {
		this.commentId = source.readInt();
		this.addedTimestamp = (ZonedDateTime) source.readSerializable();
		this.commentContent = source.readString();
		this.user = source.readParcelable(UserEntity.class.getClassLoader());
		this.setApiResponseStatus(source.readString());
	}

	public static final Parcelable.Creator<CommentInfo> CREATOR = new Parcelable.Creator<CommentInfo>() {
		@Override
		public CommentInfo createFromParcel(Parcel source) {
			return new CommentInfo(source);
		}

		@Override
		public CommentInfo[] newArray(int size) {
			return new CommentInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeInt unboxes commentId, so it must be set before this object is parcelled, or a
		// NullPointerException is thrown.
		dest.writeInt(this.commentId);
		dest.writeSerializable(this.addedTimestamp);
		dest.writeString(this.commentContent);
		// Flags 0 select no special write mode, and the constructor reads the user back with
		// UserEntity's class loader.
		dest.writeParcelable(this.user, 0);
		dest.writeString(getApiResponseStatus());
	}

	public Integer getCommentId() {
		return commentId;
	}

	public void setCommentId(Integer commentId) {
		this.commentId = commentId;
	}

	public ZonedDateTime getAddedTimestamp() {
		return addedTimestamp;
	}

	public void setAddedTimestamp(ZonedDateTime addedTimestamp) {
		this.addedTimestamp = addedTimestamp;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public UserEntity getUser() {
		return user;
	}

	public void setUser(UserEntity user) {
		this.user = user;
	}
}
