/*
 * Checks the points purchase screen against a BillingService from the test stub package, which the
 * shadowed application hands out when the billing bind intent is bound. Each test logs in, waits
 * until three offers are listed, and presses the first buy button through buyFirstOffer. That
 * helper answers the store's purchase screen with the stub's result. The purchase error dialog
 * must then show, and the points balance must stay at its earlier value.
 */
package sk.ixrenex.android.groupin.core.ui.point;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.ui.ScreenScenario;
import sk.ixrenex.android.groupin.stub.billing.BillingService;

@RunWith(RobolectricTestRunner.class)
public class PointsPurchaseTest extends ScreenScenario {

    /**
     * Created again before each test, so setPaid in one test does not carry over into another.
     */
    private BillingService store;

    /** The store's billing service, reachable as the system binds it. */
    @Before
    public void bindStore() {
        store = new BillingService(RuntimeEnvironment.getApplication());
        // Registers the stub as the service bound for BillingService.bindIntent(), so the screen's
        // bind call reaches this instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(BillingService.bindIntent(),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
    }

    @Test
    public void offersAreListedAndAnUnpaidPurchaseShowsThePurchaseError() throws Exception {
        final BigDecimal earned = logIn("anna").getPointsBalance();
        final PointsSelectionActivity points = start(PointsSelectionActivity.class);
        final ListView offers = (ListView) points.findViewById(R.id.lv_points);
        // awaitValue polls until the adapter holds all three offers; returning null means keep
        // waiting.
        awaitValue(() -> offers.getAdapter().getCount() == 3 ? true : null);
        assertEquals(points.getString(R.string.groupin_points_selection_points_value, "100"),
                ((TextView) offers.getAdapter().getView(0, null, offers).findViewById(R.id.tv_points_value)).getText().toString());

        final Intent purchaseScreen = buyFirstOffer(points);
        // The product id sent to the store is the package name followed by .1 for the first offer.
        assertEquals(points.getPackageName() + ".1", purchaseScreen.getStringExtra("productId"));
        assertEquals(points.getString(R.string.groupin_point_buy_dialog_error_title), title(awaitSweetDialog()));
        assertEquals(earned, balance());
    }

    /** The app's key (a placeholder here) does not check this store's signature, so even a paid purchase is refused. */
    @Test
    public void purchaseWhoseSignatureTheAppKeyDoesNotCheckIsRefused() throws Exception {
        // Marks the stub's purchases as paid before the screen starts.
        store.setPaid(true);
        final BigDecimal earned = logIn("anna").getPointsBalance();
        final PointsSelectionActivity points = start(PointsSelectionActivity.class);
        final ListView offers = (ListView) points.findViewById(R.id.lv_points);
        awaitValue(() -> offers.getAdapter().getCount() == 3 ? true : null);

        buyFirstOffer(points);
        assertEquals(points.getString(R.string.groupin_point_buy_dialog_error_title), title(awaitSweetDialog()));
        assertEquals(earned, balance());
    }

    /** Presses the first offer's buy button, runs the store's purchase screen and hands its result back. */
    private Intent buyFirstOffer(PointsSelectionActivity points) throws Exception {
        final ListView offers = (ListView) points.findViewById(R.id.lv_points);
        offers.getAdapter().getView(0, null, offers).findViewById(R.id.btn_buy_points).performClick();
        final Intent purchaseScreen = awaitStarted(points);
        assertEquals(BillingService.PURCHASE_ACTION, purchaseScreen.getAction());
        // Delivers the stub's result under the request code of the last IntentSender request, as
        // the store's purchase screen would when it finishes.
        shadowOf(points).callOnActivityResult(shadowOf(points).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK,
                store.purchaseResult(purchaseScreen));
        return purchaseScreen;
    }
}
