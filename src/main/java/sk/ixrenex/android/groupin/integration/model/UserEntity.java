/*
 * Holds member data that travels two ways: Java serialization through Serializable, and Android
 * Parcels through the Parcel constructor, writeToParcel and CREATOR. The Parcel constructor must
 * read fields in exactly the order writeToParcel writes them, so the two must change together.
 */
package sk.ixrenex.android.groupin.integration.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A member: id, e-mail, login name, profile and avatars. Cached (Serializable) as the logged-in
 * member and passed in Parcels inside posts, comments and member lists. The screens show the first
 * avatar and expect a list, empty when there is none.
 */
public class UserEntity implements Serializable, Parcelable {

    private Integer id;
    private String email;
    private String loginName;
    private UserProfileEntity userProfile;
    /**
     * Starts as an empty ArrayList, and the Parcel constructor relies on that. readTypedList fills
     * an existing list in place, so without this initializer it would be handed null.
     */
    private List<UserAvatarEntity> userAvatars = new ArrayList<>();

    public UserEntity() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    public UserEntity(Parcel parcel) {
        // Read through readSerializable, so a null id written by writeSerializable comes back as
        // null instead of failing.
        this.id = (Integer) parcel.readSerializable();
        this.email = parcel.readString();
        this.loginName = parcel.readString();
        // Passes UserProfileEntity's class loader so the stored class name can be resolved. A null
        // profile reads back as null.
        this.userProfile = parcel.readParcelable(UserProfileEntity.class.getClassLoader());
        parcel.readTypedList(userAvatars, UserAvatarEntity.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeSerializable(id);
        parcel.writeString(email);
        parcel.writeString(loginName);
        // writeParcelable records the class name ahead of the contents, and readParcelable needs
        // that name to rebuild the profile.
        parcel.writeParcelable(userProfile, 0);
        // Each avatar is written through UserAvatarEntity's own writeToParcel, and the constructor
        // reads them back through its CREATOR.
        parcel.writeTypedList(userAvatars);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public UserProfileEntity getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfileEntity userProfile) {
        this.userProfile = userProfile;
    }

    public List<UserAvatarEntity> getUserAvatars() {
        return userAvatars;
    }

    public void setUserAvatars(List<UserAvatarEntity> userAvatars) {
        this.userAvatars = userAvatars;
    }

    public static final Parcelable.Creator<UserEntity> CREATOR = new Parcelable.Creator<UserEntity>() {
        public UserEntity createFromParcel(Parcel in) {
            return new UserEntity(in);
        }

        public UserEntity[] newArray(int size) {
            return new UserEntity[size];
        }
    };
}
