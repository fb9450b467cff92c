/*
 * Pairs an item id with its ShoppingItemType. That enum has only GROUP, so a group is the only
 * kind of item it can name.
 */
package sk.ixrenex.android.groupin.integration.model;

/**
 * Body of a purchase of an item with points.
 */
public class ItemBuyInput {

    /**
     * Integer rather than int, so an unset id stays null.
     */
    private Integer itemId;
    private ShoppingItemType itemType;

    public ItemBuyInput() {
    }

    public Integer getItemId() {
        return itemId;
    }

    public void setItemId(Integer itemId) {
        this.itemId = itemId;
    }

    public ShoppingItemType getItemType() {
        return itemType;
    }

    public void setItemType(ShoppingItemType itemType) {
        this.itemType = itemType;
    }
}
