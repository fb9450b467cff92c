/*
 * Holds an id, a creation time, an app version and device details (operating system type and
 * version, manufacturer, device type, unique id and screen resolution). Instances can travel
 * through Java serialization as well as an Android Parcel. For the Parcel path, writeToParcel and
 * the Parcel constructor handle the nine fields in the same order, and CREATOR lets Android invoke
 * that constructor.
 */
package sk.ixrenex.android.groupin.integration.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.threeten.bp.ZonedDateTime;

public class UserLoginEntity implements Serializable, Parcelable {

    private Integer                 ulId;
    private ZonedDateTime           created;
    private String                  appVersion;
    private String                  osType;
    private String                  osVersion;
    private String                  deviceManufacturer;
    private String                  deviceType;
    private String                  deviceUid;
    private String                  deviceResolution;

    /**
     * Assigns all nine fields directly without checks, so any argument may be null, though ulId
     * must not be null if the object will be parcelled.
     */
    public UserLoginEntity(Integer ulId, ZonedDateTime created, String appVersion,
                           String osType, String osVersion, String deviceManufacturer,
                           String deviceType, String deviceUid, String deviceResolution) {
        this.ulId = ulId;
        this.created = created;
        this.appVersion = appVersion;
        this.osType = osType;
        this.osVersion = osVersion;
        this.deviceManufacturer = deviceManufacturer;
        this.deviceType = deviceType;
        this.deviceUid = deviceUid;
        this.deviceResolution = deviceResolution;
    }

    /**
     * Leaves every field null; at least ulId must be set before writeToParcel.
     */
    public UserLoginEntity() {
    }

    /**
     * Each read must line up with the matching write in writeToParcel; swapping two string reads
     * would silently exchange, for example, osType and osVersion, since both are plain strings.
     */
    public UserLoginEntity(Parcel parcel) {
        // readInt returns a primitive, so ulId comes back boxed and never null.
        this.ulId = parcel.readInt();
        // created may be null, because writeSerializable accepts null and readSerializable returns
        // it as null.
        this.created = (ZonedDateTime) parcel.readSerializable();
        this.appVersion = parcel.readString();
        this.osType = parcel.readString();
        this.osVersion = parcel.readString();
        this.deviceManufacturer = parcel.readString();
        this.deviceType = parcel.readString();
        this.deviceUid = parcel.readString();
        this.deviceResolution = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeInt unboxes ulId, so a null ulId throws NullPointerException here.
        parcel.writeInt(this.ulId);
        // ThreeTenBP's ZonedDateTime is Serializable, which is what lets created be written this
        // way.
        parcel.writeSerializable(this.created);
        parcel.writeString(this.appVersion);
        parcel.writeString(this.osType);
        parcel.writeString(this.osVersion);
        parcel.writeString(this.deviceManufacturer);
        parcel.writeString(this.deviceType);
        parcel.writeString(this.deviceUid);
        parcel.writeString(this.deviceResolution);
    }

    public Integer getUlId() {
        return ulId;
    }

    public void setUlId(Integer ulId) {
        this.ulId = ulId;
    }

    public ZonedDateTime getCreated() {
        return created;
    }

    public void setCreated(ZonedDateTime created) {
        this.created = created;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceUid() {
        return deviceUid;
    }

    public void setDeviceUid(String deviceUid) {
        this.deviceUid = deviceUid;
    }

    public String getDeviceResolution() {
        return deviceResolution;
    }

    public void setDeviceResolution(String deviceResolution) {
        this.deviceResolution = deviceResolution;
    }


    /**
     * Static entry point Android uses to rebuild instances from a Parcel or to allocate arrays of
     * them.
     */
    public static final Parcelable.Creator<UserLoginEntity> CREATOR = new Parcelable.Creator<UserLoginEntity>() {
        public UserLoginEntity createFromParcel(Parcel in) {
            return new UserLoginEntity(in);
        }

        public UserLoginEntity[] newArray(int size) {
            return new UserLoginEntity[size];
        }
    };
}
