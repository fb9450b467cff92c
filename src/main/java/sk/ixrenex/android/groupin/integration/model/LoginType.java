package sk.ixrenex.android.groupin.integration.model;

/**
 * How a member logs in.
 */
public enum LoginType {
    FACEBOOK,
    GOOGLE,
    EMAIL
}
