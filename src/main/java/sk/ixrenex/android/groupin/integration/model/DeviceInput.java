/*
 * A plain bean holding five string fields that describe the device: its id, its specification, the
 * OS type, the OS version and the push token. It is filled either in one go through the full
 * constructor or field by field through the setters, and it is wrapped in DevicePayload.
 */
package sk.ixrenex.android.groupin.integration.model;

/**
 * The device a login comes from. The push token is refreshed before each login.
 */
public class DeviceInput {

    private String deviceUid;
    private String deviceSpecification;
    private String osType;
    private String osVersion;
    /**
     * Unlike the other fields, this one can change between logins, so it is the one to update
     * before sending.
     */
    private String pushToken;

    public DeviceInput() {
    }

    /**
     * Every parameter is a String, so arguments given in the wrong order compile without error;
     * keep calls in this exact order.
     */
    public DeviceInput(String deviceUid, String deviceSpecification, String osType, String osVersion, String pushToken) {
        this.deviceUid = deviceUid;
        this.deviceSpecification = deviceSpecification;
        this.osType = osType;
        this.osVersion = osVersion;
        this.pushToken = pushToken;
    }

    public String getDeviceUid() {
        return deviceUid;
    }

    public void setDeviceUid(String deviceUid) {
        this.deviceUid = deviceUid;
    }

    public String getDeviceSpecification() {
        return deviceSpecification;
    }

    public void setDeviceSpecification(String deviceSpecification) {
        this.deviceSpecification = deviceSpecification;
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

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }
}
