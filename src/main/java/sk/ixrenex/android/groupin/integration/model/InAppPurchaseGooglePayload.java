/*
 * Groups three strings that identify one store purchase. PointBuyInput carries an instance as its
 * googlePayload.
 */
package sk.ixrenex.android.groupin.integration.model;

/**
 * The store's purchase data; skuNic holds the purchased SKU.
 */
public class InAppPurchaseGooglePayload {

    private String packageName;
    /**
     * The token is kept as an opaque string. Nothing here checks or parses it, and it stays null
     * until set.
     */
    private String purchaseToken;
    private String skuNic;

    public InAppPurchaseGooglePayload() {
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getSkuNic() {
        return skuNic;
    }

    public void setSkuNic(String skuNic) {
        this.skuNic = skuNic;
    }
}
