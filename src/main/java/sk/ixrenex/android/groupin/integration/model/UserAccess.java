package sk.ixrenex.android.groupin.integration.model;

/**
 * Way a member unlocks a paid group: by points or by a one-time token.
 */
public enum UserAccess {
    PAYMENT,
    OTP
}
