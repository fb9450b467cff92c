/*
 * Holds the id and text of one tag, made parcelable so tags can be passed between Android
 * components.
 */
package sk.ixrenex.android.groupin.integration.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tag of the network that posts carry.
 */
public class TagEntity implements Parcelable {

    private Integer id;
    private String value;

    public TagEntity() {
    }

    public TagEntity(Parcel parcel) {
        // Reads id then value, the same order writeToParcel writes them. The id takes the
        // serializable path, so a null id survives the round trip.
        this.id = (Integer) parcel.readSerializable();
        this.value = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeSerializable(id);
        parcel.writeString(value);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Android needs this public static CREATOR to unparcel a TagEntity or to build a TagEntity
     * array.
     */
    public static final Parcelable.Creator<TagEntity> CREATOR = new Parcelable.Creator<TagEntity>() {
        public TagEntity createFromParcel(Parcel in) {
            return new TagEntity(in);
        }

        public TagEntity[] newArray(int size) {
            return new TagEntity[size];
        }
    };
}
