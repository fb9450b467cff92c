package sk.ixrenex.android.groupin.integration.model;

/**
 * A member's role in the network.
 */
public enum Role {
    ADMIN,
    PUBLIC
}
