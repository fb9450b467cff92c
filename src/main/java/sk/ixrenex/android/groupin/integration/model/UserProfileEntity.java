/*
 * Holds a profile's modification time, nickname, age and about text, and can travel through Java
 * serialization or an Android Parcel; writeToParcel and the Parcel constructor move the four
 * fields in the same order, and CREATOR connects that constructor to Android.
 */
package sk.ixrenex.android.groupin.integration.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.threeten.bp.ZonedDateTime;

public class UserProfileEntity implements Serializable, Parcelable {

    private ZonedDateTime           modified;
    private String                  nickname;
    /**
     * age is a primitive int, so it defaults to 0 when unset and needs no null check when
     * parcelled.
     */
    private int                     age;
    private String                  about;

    public UserProfileEntity(ZonedDateTime modified, String nickname, int age, String about) {
        this.modified = modified;
        this.nickname = nickname;
        this.age = age;
        this.about = about;
    }

    public UserProfileEntity() {
    }

    /**
     * Order must match writeToParcel exactly: modified, nickname, age, about; the int sits between
     * two strings, so a misplaced read would take string bytes as the age.
     */
    public UserProfileEntity(Parcel parcel) {
        this.modified = (ZonedDateTime) parcel.readSerializable();
        this.nickname = parcel.readString();
        this.age = parcel.readInt();
        this.about = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A null modified time or null strings are written as null markers and read back as null.
        parcel.writeSerializable(this.modified);
        parcel.writeString(this.nickname);
        parcel.writeInt(this.age);
        parcel.writeString(this.about);
    }

    public ZonedDateTime getModified() {
        return modified;
    }

    public void setModified(ZonedDateTime modified) {
        this.modified = modified;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }


    public static final Parcelable.Creator<UserProfileEntity> CREATOR = new Parcelable.Creator<UserProfileEntity>() {
        public UserProfileEntity createFromParcel(Parcel in) {
            return new UserProfileEntity(in);
        }

        public UserProfileEntity[] newArray(int size) {
            return new UserProfileEntity[size];
        }
    };
}
