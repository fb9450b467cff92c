/*
 * Holds the five values of an e-mail login request. Unlike LoginInput it carries a username and
 * password hash instead of a social payload, and it adds a DevicePayload.
 */
package sk.ixrenex.android.groupin.integration.model;

/**
 * Body of an e-mail and password login; the password travels as its SHA-256 hex.
 */
public class PasswordLoginInput {

    private String username;
    /**
     * Stores whatever string is set. Nothing in this class hashes, so the caller must pass the
     * digest, not the plain password.
     */
    private String passwordHash;
    private boolean rememberMe;
    /**
     * Primitive int, so an unset network id reads 0, not null.
     */
    private int networkId;
    private DevicePayload devicePayload;

    public PasswordLoginInput() {
    }

    /**
     * username and passwordHash are both Strings placed next to each other, so swapping them still
     * compiles and silently sends the wrong values.
     */
    public PasswordLoginInput(String username, String passwordHash, boolean rememberMe, int networkId, DevicePayload devicePayload) {
        this.username = username;
        this.passwordHash = passwordHash;
        this.rememberMe = rememberMe;
        this.networkId = networkId;
        this.devicePayload = devicePayload;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPasswordHash() {
        return passwordHash;
    }

    public void setPasswordHash(String passwordHash) {
        this.passwordHash = passwordHash;
    }

    public boolean isRememberMe() {
        return rememberMe;
    }

    public void setRememberMe(boolean rememberMe) {
        this.rememberMe = rememberMe;
    }

    public int getNetworkId() {
        return networkId;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    public DevicePayload getDevicePayload() {
        return devicePayload;
    }

    public void setDevicePayload(DevicePayload devicePayload) {
        this.devicePayload = devicePayload;
    }
}
