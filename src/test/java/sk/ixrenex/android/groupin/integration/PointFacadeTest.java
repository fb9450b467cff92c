package sk.ixrenex.android.groupin.integration;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.ixrenex.android.groupin.integration.model.GroupInput;
import sk.ixrenex.android.groupin.integration.model.PointOfferInfo;
import sk.ixrenex.android.groupin.integration.model.ShoppingChannelType;
import sk.ixrenex.android.groupin.integration.model.ShoppingItemType;
import sk.ixrenex.android.groupin.integration.model.UserAccess;
import sk.ixrenex.android.groupin.integration.service.GroupFacade;
import sk.ixrenex.android.groupin.integration.service.PointFacade;
import sk.ixrenex.android.groupin.integration.service.event.GroupAddEvent;
import sk.ixrenex.android.groupin.integration.service.event.GroupListEvent;
import sk.ixrenex.android.groupin.integration.service.event.ItemBuyEvent;
import sk.ixrenex.android.groupin.integration.service.event.PointBalanceEvent;
import sk.ixrenex.android.groupin.integration.service.event.PointOfferEvent;
import sk.ixrenex.android.groupin.integration.service.event.PointsBuyEvent;

@RunWith(RobolectricTestRunner.class)
public class PointFacadeTest extends FacadeScenario {

    @Test
    public void refusesAGroupToAMemberShortOfPoints() {
        signIn("ada");
        final GroupInput group = new GroupInput();
        group.setGroupName("Course");
        group.setPrice(new BigDecimal(500));
        group.setAccessTypes(singletonList(UserAccess.PAYMENT));
        facade(GroupFacade.class).addGroup(group);
        final int groupId = await(GroupAddEvent.class).groupInfo.getGroupId();

        signIn("bob");
        final PointFacade points = facade(PointFacade.class);
        points.pointOffers();
        final PointOfferInfo offer = await(PointOfferEvent.class).pointOfferOutput.getPointOffers().get(1);
        points.buyItem(ShoppingItemType.GROUP, groupId);
        assertEquals("ERROR_NOT_ENOUGH_POINTS", errorStatus(await(ItemBuyEvent.class)));
    }
}
