package sk.ixrenex.android.groupin.integration.service;

import sk.ixrenex.android.groupin.integration.model.ShoppingChannelType;
import sk.ixrenex.android.groupin.integration.model.ShoppingItemType;

/**
 * Points: balance, offers, buying points in the store and spending them on items. Results arrive
 * as sticky events: PointBalanceEvent, PointOfferEvent, PointsBuyEvent, ItemBuyEvent.
 */
public interface PointFacade {

    void pointsBalance();

    void buyItem(ShoppingItemType itemType, Integer itemId);

    void buyPoints(ShoppingChannelType shoppingChannelType, String packageName, String skuId, String purchaseToken, Integer pointId);

    void pointOffers();
}
