/*
 * Carries an identificator, email and access token in final fields set once by the constructor,
 * together with device input handed to the DevicePayload superclass; these three values have
 * getters but no setters, so they never change.
 */
package sk.ixrenex.android.groupin.integration.model;

public class SocialPayload extends DevicePayload {

    private final String identificator;
    private final String email;
    private final String accessToken;

    public SocialPayload(String identificator, String email, String accessToken, DeviceInput deviceInput) {
        super(deviceInput);
        this.identificator = identificator;
        this.email = email;
        this.accessToken = accessToken;
    }

    public String getIdentificator() {
        return identificator;
    }

    public String getEmail() {
        return email;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
