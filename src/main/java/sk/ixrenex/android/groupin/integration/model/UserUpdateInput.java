package sk.ixrenex.android.groupin.integration.model;

/**
 * Body of an admin's change of a member: deleted is 1 to remove the member, else 0.
 */
public class UserUpdateInput {

    private int deleted;
    private Role role;

    public UserUpdateInput() {
    }

    public UserUpdateInput(int deleted, Role role) {
        this.deleted = deleted;
        this.role = role;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }
}
