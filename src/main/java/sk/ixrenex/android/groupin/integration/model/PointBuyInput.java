/*
 * Groups the three parts of a points purchase request: which package, through which store channel,
 * and the store's own purchase data.
 */
package sk.ixrenex.android.groupin.integration.model;

/**
 * Body of a purchase of points in a store.
 */
public class PointBuyInput {

    private Integer pointPackageId;
    /**
     * ShoppingChannelType has only INAPP_GOOGLE, so this field holds that value or null.
     */
    private ShoppingChannelType shoppingChannelType;
    /**
     * Typed for one store only, which matches the single channel the enum offers.
     */
    private InAppPurchaseGooglePayload googlePayload;

    public PointBuyInput() {
    }

    public Integer getPointPackageId() {
        return pointPackageId;
    }

    public void setPointPackageId(Integer pointPackageId) {
        this.pointPackageId = pointPackageId;
    }

    public ShoppingChannelType getShoppingChannelType() {
        return shoppingChannelType;
    }

    public void setShoppingChannelType(ShoppingChannelType shoppingChannelType) {
        this.shoppingChannelType = shoppingChannelType;
    }

    public InAppPurchaseGooglePayload getGooglePayload() {
        return googlePayload;
    }

    public void setGooglePayload(InAppPurchaseGooglePayload googlePayload) {
        this.googlePayload = googlePayload;
    }
}
