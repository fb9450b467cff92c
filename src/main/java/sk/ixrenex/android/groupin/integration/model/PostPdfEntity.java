/*
 * Makes the three values of a post's PDF parcelable, so they can pass between Android components
 * inside a Parcel.
 */
package sk.ixrenex.android.groupin.integration.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A PDF of a post: its id, its name and its aws://bucket/key URL.
 */
public class PostPdfEntity implements Parcelable {

    private Integer id;
    private String name;
    private String url;

    public PostPdfEntity() {
    }

    public PostPdfEntity(Parcel parcel) {
        // Must read in the order writeToParcel writes: id, name, url. The id goes through
        // readSerializable and a cast because it may be null, which readInt cannot return.
        this.id = (Integer) parcel.readSerializable();
        this.name = parcel.readString();
        this.url = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // writeSerializable accepts a null Integer, whereas writeInt(id) would unbox it and throw
        // a NullPointerException.
        parcel.writeSerializable(id);
        parcel.writeString(name);
        parcel.writeString(url);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Android needs this public static field to rebuild an instance. createFromParcel delegates to
     * the Parcel constructor above.
     */
    public static final Parcelable.Creator<PostPdfEntity> CREATOR = new Parcelable.Creator<PostPdfEntity>() {
        public PostPdfEntity createFromParcel(Parcel in) {
            return new PostPdfEntity(in);
        }

        public PostPdfEntity[] newArray(int size) {
            return new PostPdfEntity[size];
        }
    };
}
