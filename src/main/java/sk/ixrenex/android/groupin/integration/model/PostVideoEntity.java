/*
 * Wraps one URL string so a post's video can travel inside an Android Parcel. The Parcel
 * constructor, writeToParcel and CREATOR together make the round trip.
 */
package sk.ixrenex.android.groupin.integration.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video of a post (an aws://bucket/key URL).
 */
public class PostVideoEntity implements Parcelable {

    private String url;

    public PostVideoEntity() {
    }

    public PostVideoEntity(Parcel parcel) {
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
    public static final Parcelable.Creator<PostVideoEntity> CREATOR = new Parcelable.Creator<PostVideoEntity>() {
        public PostVideoEntity createFromParcel(Parcel in) {
            return new PostVideoEntity(in);
        }

        public PostVideoEntity[] newArray(int size) {
            return new PostVideoEntity[size];
        }
    };
}
