/*
 * Holds the four values of a social login request. They are set either all at once through the
 * four-argument constructor or one by one through setters.
 */
package sk.ixrenex.android.groupin.integration.model;

/**
 * Body of a social (Facebook, Google) login. The facade always sends rememberMe = false
 * and the network id.
 */
public class LoginInput {

    /**
     * Any LoginType can be stored here, including EMAIL, although e-mail logins have their own
     * PasswordLoginInput body.
     */
    private LoginType loginType;
    private SocialPayload socialPayload;
    private boolean rememberMe;
    /**
     * Both flags are primitives, so after the no-argument constructor rememberMe reads false and
     * networkId reads 0, never null.
     */
    private int networkId;

    public LoginInput() {
    }

    /**
     * Arguments follow the field order. Swapping rememberMe and networkId will not compile,
     * because their types differ.
     */
    public LoginInput(LoginType loginType, SocialPayload socialPayload, boolean rememberMe, int networkId) {
        this.loginType = loginType;
        this.socialPayload = socialPayload;
        this.rememberMe = rememberMe;
        this.networkId = networkId;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }

    public SocialPayload getSocialPayload() {
        return socialPayload;
    }

    public void setSocialPayload(SocialPayload socialPayload) {
        this.socialPayload = socialPayload;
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
}
