package sk.ixrenex.android.groupin.integration.model;

/**
 * Kind of item bought with points.
 */
public enum ShoppingItemType {
    GROUP
}
