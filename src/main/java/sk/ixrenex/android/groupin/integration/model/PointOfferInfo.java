/*
 * Describes one package on offer. Its amounts are BigDecimal, so fractional values stay exact.
 */
package sk.ixrenex.android.groupin.integration.model;

import java.math.BigDecimal;

/**
 * One point package: its id, its points and its store price.
 */
public class PointOfferInfo {

    private Integer id;
    private BigDecimal points;
    /**
     * Holds a bare BigDecimal with no currency attached, so the unit must come from outside this
     * type.
     */
    private BigDecimal inAppPurchaseGoogle;

    public PointOfferInfo() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public BigDecimal getPoints() {
        return points;
    }

    public void setPoints(BigDecimal points) {
        this.points = points;
    }

    public BigDecimal getInAppPurchaseGoogle() {
        return inAppPurchaseGoogle;
    }

    public void setInAppPurchaseGoogle(BigDecimal inAppPurchaseGoogle) {
        this.inAppPurchaseGoogle = inAppPurchaseGoogle;
    }
}
