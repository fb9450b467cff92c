package sk.ixrenex.android.groupin.integration.model;

/**
 * Body of a request for a password change mail.
 */
public class RequestPasswordChangeInput {

    private String email;

    public RequestPasswordChangeInput() {
    }

    public RequestPasswordChangeInput(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
