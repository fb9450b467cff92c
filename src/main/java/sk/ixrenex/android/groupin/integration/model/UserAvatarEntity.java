/*
 * Holds a single avatar URL that supports both Java serialization and Parcels, so it can sit
 * inside a UserEntity in either form.
 */
package sk.ixrenex.android.groupin.integration.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One avatar picture of a member (an aws://bucket/key URL).
 */
public class UserAvatarEntity implements Serializable, Parcelable {

    /**
     * With no serialVersionUID declared, Java derives one from the class shape, so adding or
     * removing members makes earlier serialized copies unreadable.
     */
    private String avatarUrl;

    public UserAvatarEntity() {
    }

    public UserAvatarEntity(Parcel parcel) {
        // Reads the one string that writeToParcel writes. A null URL comes back as null.
        this.avatarUrl = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(avatarUrl);
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * Android needs this public static field to rebuild an avatar, including inside the typed list
     * that UserEntity reads.
     */
    public static final Parcelable.Creator<UserAvatarEntity> CREATOR = new Parcelable.Creator<UserAvatarEntity>() {
        public UserAvatarEntity createFromParcel(Parcel in) {
            return new UserAvatarEntity(in);
        }

        public UserAvatarEntity[] newArray(int size) {
            return new UserAvatarEntity[size];
        }
    };
}
