package sk.ixrenex.android.groupin.integration.model;

/**
 * Result of a profile change: the member as changed.
 */
public class ChangeUserProfileOutput extends ApiResponse {

    private UserEntity user;

    public ChangeUserProfileOutput() {
    }

    public UserEntity getUser() {
        return user;
    }

    public void setUser(UserEntity user) {
        this.user = user;
    }
}
