/*
 * Wraps a list of TagEntity objects so the list can be passed as a Parcelable, written and read
 * with the typed-list calls and TagEntity.CREATOR.
 */
package sk.ixrenex.android.groupin.integration.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TagsOutputDTO implements Parcelable {

    private List<TagEntity> tags;

    /**
     * Keeps the given list reference itself, so later changes to that list show through getTags.
     */
    public TagsOutputDTO(List<TagEntity> tags) {
        this.tags = tags;
    }

    /**
     * Leaves tags null; writing such an instance stores a null-list marker.
     */
    public TagsOutputDTO() {
    }

    /**
     * Starts from an empty list that readTypedList fills using TagEntity.CREATOR.
     */
    public TagsOutputDTO(Parcel parcel) {
        this.tags = new ArrayList<>();
        parcel.readTypedList(tags, TagEntity.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(tags);
    }

    public List<TagEntity> getTags() {
        return tags;
    }

    public void setTags(List<TagEntity> tags) {
        this.tags = tags;
    }


    @Override
    public String toString() {
        return "TagsOutputDTO{" +
                "tags=" + tags +
                '}';
    }

    public static final Parcelable.Creator<TagsOutputDTO> CREATOR = new Parcelable.Creator<TagsOutputDTO>() {
        public TagsOutputDTO createFromParcel(Parcel in) {
            return new TagsOutputDTO(in);
        }

        public TagsOutputDTO[] newArray(int size) {
            return new TagsOutputDTO[size];
        }
    };
}
