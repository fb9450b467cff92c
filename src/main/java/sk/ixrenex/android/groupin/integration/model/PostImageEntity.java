/*
 * Wraps one URL string so a post's image can travel inside an Android Parcel. The Parcel
 * constructor, writeToParcel and CREATOR together make the round trip.
 */
package sk.ixrenex.android.groupin.integration.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image of a post (an aws://bucket/key URL).
 */
public class PostImageEntity implements Parcelable {

    private String url;

    public PostImageEntity() {
    }

    public PostImageEntity(Parcel parcel) {
        // Reads the single string that writeToParcel writes. A null url survives the round trip as
        // null.
        this.url = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(url);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Android looks up this exact public static field to rebuild instances from a Parcel. newArray
     * serves typed arrays.
     */
    public static final Parcelable.Creator<PostImageEntity> CREATOR = new Parcelable.Creator<PostImageEntity>() {
        public PostImageEntity createFromParcel(Parcel in) {
            return new PostImageEntity(in);
        }

        public PostImageEntity[] newArray(int size) {
            return new PostImageEntity[size];
        }
    };
}
