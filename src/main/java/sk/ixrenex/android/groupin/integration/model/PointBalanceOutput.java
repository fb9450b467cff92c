/*
 * Adds a single BigDecimal balance to ApiResponse. It stays null when the response omits it.
 */
package sk.ixrenex.android.groupin.integration.model;

import java.math.BigDecimal;

/**
 * The member's points balance.
 */
public class PointBalanceOutput extends ApiResponse {

    private BigDecimal pointsBalance;

    public PointBalanceOutput() {
    }

    public BigDecimal getPointsBalance() {
        return pointsBalance;
    }

    public void setPointsBalance(BigDecimal pointsBalance) {
        this.pointsBalance = pointsBalance;
    }
}
