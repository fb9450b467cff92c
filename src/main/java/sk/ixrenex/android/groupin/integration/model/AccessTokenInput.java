/*
 * A plain bean with a no-argument constructor and accessor pairs. Each field starts as null and is
 * set separately before the body is sent.
 */
package sk.ixrenex.android.groupin.integration.model;

/**
 * Body of a request to unlock a paid group.
 */
public class AccessTokenInput {

    private UserAccess accessType;
    private String token;

    public AccessTokenInput() {
    }

    public UserAccess getAccessType() {
        return accessType;
    }

    public void setAccessType(UserAccess accessType) {
        this.accessType = accessType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
