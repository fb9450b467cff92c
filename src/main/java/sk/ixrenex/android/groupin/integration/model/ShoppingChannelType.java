package sk.ixrenex.android.groupin.integration.model;

/**
 * Store through which points are bought.
 */
public enum ShoppingChannelType {
    INAPP_GOOGLE
}
