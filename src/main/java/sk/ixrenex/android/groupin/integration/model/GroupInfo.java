/*
 * A group record that passes through Intents as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, with the inherited API status last,
 * because a Parcel has no field names. A field added to one of the two must be added to the other
 * at the same position.
 */
package sk.ixrenex.android.groupin.integration.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.ZonedDateTime;

/**
 * A paid ("premium") group: id, name, creation time, owner, avatar, the ways to unlock it and the
 * member's own access (null while the member has none). Travels in Intents, so it is Parcelable
 * and, like {@link ApiResponse}, not Serializable.
 */
public class GroupInfo extends ApiResponse implements Parcelable {

    private Integer groupId;
    private String groupName;
    private ZonedDateTime created;
    private UserEntity user;
    private UserAccess userAccess;
    private List<GroupAccessType> groupAccess;
    private String avatarUrl;

    public GroupInfo() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    public GroupInfo(Parcel parcel) {
        // readSerializable is used for the boxed Integer because it can hold null, which readInt
        // cannot.
        this.groupId = (Integer) parcel.readSerializable();
        this.groupName = parcel.readString();
        this.created = (ZonedDateTime) parcel.readSerializable();
        // The UserEntity class loader is passed so the parcel can find that class's CREATOR.
        this.user = parcel.readParcelable(UserEntity.class.getClassLoader());
        this.userAccess = (UserAccess) parcel.readSerializable();
        // readTypedList fills a list that already exists, so a fresh list is created first.
        this.groupAccess = new ArrayList<>();
        parcel.readTypedList(groupAccess, GroupAccessType.CREATOR);
        this.avatarUrl = parcel.readString();
        // The inherited status is read last because writeToParcel writes it last.
        this.setApiResponseStatus(parcel.readString());
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeSerializable(groupId);
        parcel.writeString(groupName);
        parcel.writeSerializable(created);
        // The user goes in with flags 0 and is read back through readParcelable in the
        // constructor.
        parcel.writeParcelable(user, 0);
        parcel.writeSerializable(userAccess);
        parcel.writeTypedList(groupAccess);
        parcel.writeString(avatarUrl);
        parcel.writeString(getApiResponseStatus());
    }

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public ZonedDateTime getCreated() {
        return created;
    }

    public void setCreated(ZonedDateTime created) {
        this.created = created;
    }

    public UserEntity getUser() {
        return user;
    }

    public void setUser(UserEntity user) {
        this.user = user;
    }

    public UserAccess getUserAccess() {
        return userAccess;
    }

    public void setUserAccess(UserAccess userAccess) {
        this.userAccess = userAccess;
    }

    public List<GroupAccessType> getGroupAccess() {
        return groupAccess;
    }

    public void setGroupAccess(List<GroupAccessType> groupAccess) {
        this.groupAccess = groupAccess;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * Parcelable requires this static field; readParcelable and getParcelableExtra use it to
     * rebuild the object through the Parcel constructor.
     */
    public static final Parcelable.Creator<GroupInfo> CREATOR = new Parcelable.Creator<GroupInfo>() {
        public GroupInfo createFromParcel(Parcel in) {
            return new GroupInfo(in);
        }

        public GroupInfo[] newArray(int size) {
            return new GroupInfo[size];
        }
    };
}
