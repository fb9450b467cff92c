/*
 * Holds the three values of a registration request, set together through the constructor or one at
 * a time.
 */
package sk.ixrenex.android.groupin.integration.model;

/**
 * Body of a registration; the password travels as its SHA-256 hex.
 */
public class RegisterInput {

    private String username;
    /**
     * Stores the string as given. No hashing happens here, so the caller passes the digest.
     */
    private String passwordHash;
    private String email;

    public RegisterInput() {
    }

    /**
     * All three arguments are Strings in this order, so swapping two of them compiles but sends
     * the wrong values.
     */
    public RegisterInput(String username, String passwordHash, String email) {
        this.username = username;
        this.passwordHash = passwordHash;
        this.email = email;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
