/*
 * Robolectric scenarios for the members screens: the members list with paging by a pull at the
 * bottom, a member's details screen with its points balance, an admin deleting a member or
 * toggling their admin role, and a member editing their own profile. Each test logs in, opens
 * screens with intents built by details, and waits on the UI through awaitValue with lambdas that
 * answer null until the awaited state shows. Server-side results are read back through members(),
 * which lists users via UserFacade and takes its sticky UserListEvent. The failure cases stop the
 * server or overwrite the cached auth token, so the next request fails.
 */
package sk.ixrenex.android.groupin.core.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.ui.ScreenScenario;
import sk.ixrenex.android.groupin.core.ui.main.AppMainActivity;
import sk.ixrenex.android.groupin.core.ui.point.PointsSelectionActivity;
import sk.ixrenex.android.groupin.integration.model.LoginOutput;
import sk.ixrenex.android.groupin.integration.model.NetworkUserInfo;
import sk.ixrenex.android.groupin.integration.model.PointBalanceOutput;
import sk.ixrenex.android.groupin.integration.model.Role;
import sk.ixrenex.android.groupin.integration.model.UserEntity;
import sk.ixrenex.android.groupin.integration.service.UserFacade;
import sk.ixrenex.android.groupin.integration.service.event.PointBalanceEvent;
import sk.ixrenex.android.groupin.integration.service.event.UserListEvent;

@RunWith(RobolectricTestRunner.class)
public class MembersScreensTest extends ScreenScenario {

    @Test
    public void listShowsNewestMembersThenOlderOnesAndOpensAMemberAndMyProfile() {
        logIn("admin");
        for (int i = 1; i <= 11; i++) {
            // The %02d pattern pads to two digits, so 1 gives "m01" and 11 gives "m11"; with admin
            // this makes 12 members.
            register(String.format("m%02d", i));
        }
        final AppMainActivity main = startMainPage(R.string.main_tab_members);
        final ListView list = (ListView) main.findViewById(R.id.lv_users);
        // The first page is expected to hold 10 of the 12 members; the lambda yields null until
        // the adapter reaches that count.
        awaitValue(() -> list.getAdapter().getCount() == 10 ? true : null);

        pull(main, R.id.swipy_users, SwipyRefreshLayoutDirection.BOTTOM);
        // Pulling at the bottom loads the older members, so the count should grow from 10 to all
        // 12.
        awaitValue(() -> list.getAdapter().getCount() == 12 ? true : null);

        // The row at position 1 must belong to m01; clicking it should open UserDetailsActivity
        // for that member.
        list.getAdapter().getView(1, null, list).performClick();
        final UserDetailsActivity member = follow(main, UserDetailsActivity.class);
        assertEquals("m01", name(member));
        member.onBackPressed();
        // The member screen is closed and handed back to main before main's menu is used again.
        giveBack(main, member);

        shadowOf(main).clickMenuItem(R.id.menuItemMyProfile);
        assertEquals("admin", name(follow(main, UserDetailsActivity.class)));
    }

    /** A list request that fails stops the refresh spinner, so the list can be pulled again; before, it spun on. */
    @Test
    public void failedListRequestStopsTheSpinner() {
        logIn("admin");
        // Stopping the server after login makes the list request that the members tab sends on
        // start fail.
        server.stop();
        final SwipyRefreshLayout swipy = (SwipyRefreshLayout) startMainPage(R.string.main_tab_members).findViewById(R.id.swipy_users);
        awaitValue(() -> swipy.isRefreshing() ? null : true);
    }

    @Test
    public void ownProfileShowsThePointsBalanceAndBuyPointsOpensTheOffers() {
        final UserDetailsActivity details = start(UserDetailsActivity.class, details(logIn("anna")));
        assertEquals("5.00", awaitValue(() -> text(details, R.id.tv_points_balance)));
        // The points section is visible here because the screen shows the logged-in member's own
        // profile.
        assertEquals(View.VISIBLE, details.findViewById(R.id.ll_points_section).getVisibility());

        click(details, R.id.btn_buy_points);
        assertEquals(PointsSelectionActivity.class.getName(), awaitStarted(details).getComponent().getClassName());
    }

    /** A balance answer other than SUCCESS still lays out the own profile with a working Buy points; before, formatting the missing balance threw. */
    @Test
    public void ownProfileOutlastsABalanceAnswerOtherThanSuccess() {
        final LoginOutput anna = logIn("anna");
        final PointBalanceOutput refused = new PointBalanceOutput();
        refused.setApiResponseStatus("ERROR_INTERNAL");
        // A sticky post stays on the bus, so the screen gets this refused balance even though it
        // subscribes later.
        EventBus.getDefault().postSticky(new PointBalanceEvent(refused));
        server.stop(); // so that this is the only balance answer the screen gets
        final UserDetailsActivity details = start(UserDetailsActivity.class, details(anna));
        assertEquals("anna", name(details));

        click(details, R.id.btn_buy_points);
        assertEquals(PointsSelectionActivity.class.getName(), awaitStarted(details).getComponent().getClassName());
    }

    @Test
    public void adminDeletesAnotherMember() {
        final LoginOutput admin = logIn("admin");
        // signIn leaves bob's token in the cache, so use(admin) is needed to make the following
        // calls as admin.
        final LoginOutput bob = signIn("bob");
        use(admin);
        final UserDetailsActivity details = start(UserDetailsActivity.class, details(bob));
        // For another member's profile the points section is gone.
        assertEquals(View.GONE, details.findViewById(R.id.ll_points_section).getVisibility());

        shadowOf(details).clickMenuItem(R.id.menuItemUserDetailsDeleteUser);
        confirm(details.getString(R.string.groupin_user_details_delete_confirm_dialog_question));
        // Two dialogs follow each other: the question, then the result, each closed with its
        // confirm button.
        confirm(details.getString(R.string.groupin_user_deleted));

        assertTrue(details.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        // Only admin is left once bob is deleted.
        assertEquals(1, members().size());
    }

    @Test
    public void adminMakesAnotherMemberAdminAndUnmakesThem() {
        final LoginOutput admin = logIn("admin");
        final LoginOutput bob = signIn("bob");
        use(admin);
        final UserDetailsActivity details = start(UserDetailsActivity.class, details(bob));

        shadowOf(details).clickMenuItem(R.id.menuItemUserDetailsAdminUser);
        confirm(details.getString(R.string.groupin_user_details_admin_confirm_dialog_question));
        confirm(details.getString(R.string.groupin_user_detail_update_make_admin_result));
        // members() sorts by id, and admin was created before bob, so index 1 is bob.
        assertEquals(Role.ADMIN, members().get(1).getRoleInNetwork());

        // The same menu item now undoes the role, so the dialog asks the unadmin question instead.
        shadowOf(details).clickMenuItem(R.id.menuItemUserDetailsAdminUser);
        confirm(details.getString(R.string.groupin_user_details_unadmin_confirm_dialog_question));
        confirm(details.getString(R.string.groupin_user_detail_update_unmake_admin_result));
        assertEquals(Role.PUBLIC, members().get(1).getRoleInNetwork());
    }

    /** A failed update reaches the screen: before, the facade posted nothing and the progress dialog stayed. */
    @Test
    public void failedUpdateShowsItsErrorInsteadOfWaitingForever() {
        final LoginOutput admin = logIn("admin");
        final LoginOutput bob = signIn("bob");
        use(admin);
        final UserDetailsActivity details = start(UserDetailsActivity.class, details(bob));
        // The token is replaced only after the screen is open, so the delete call goes out with a
        // token that no login returned.
        cache().put(CacheId.AUTH_TOKEN, "expired");

        shadowOf(details).clickMenuItem(R.id.menuItemUserDetailsDeleteUser);
        confirm(details.getString(R.string.groupin_user_details_delete_confirm_dialog_question));
        awaitDialog(details.getString(R.string.groupin_authentication_error));
    }

    @Test
    public void memberEditsTheirOwnProfile() {
        final UserDetailsActivity details = start(UserDetailsActivity.class, details(logIn("anna")));
        // A non-empty balance text shows that the own-profile screen has received its balance
        // answer before the edit menu is used.
        awaitValue(() -> text(details, R.id.tv_points_balance));

        shadowOf(details).clickMenuItem(R.id.menuItemUserDetailsEdit);
        final ShadowActivity.IntentForResult started = awaitStartedForResult(details);
        // The edit screen is built from the intent that the details screen started for a result,
        // so its result can be passed back.
        final UserEditActivity edit = cover(details, UserEditActivity.class, started.intent);
        type(edit, R.id.et_user_edit_about, "Likes hiking.");
        shadowOf(edit).clickMenuItem(R.id.menuItemUserEditConfirm);
        confirm(edit.getString(R.string.groupin_user_details_edit_confirm_question));
        confirm(edit.getString(R.string.groupin_user_details_edit_result_success));

        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The new text must reach both the cached USER and the server's record; anna is the only
        // member, so she is at index 0.
        assertEquals("Likes hiking.", cache().get(CacheId.USER, UserEntity.class).getUserProfile().getAbout());
        assertEquals("Likes hiking.", members().get(0).getUser().getUserProfile().getAbout());
        giveBack(details, edit);
        // After the edit result is handed back, the screen reloads; a visible user name marks that
        // the reload is done.
        awaitValue(() -> details.findViewById(R.id.tv_user_details_user_name).getVisibility() == View.VISIBLE ? true : null);
        assertEquals("Likes hiking.", text(details, R.id.tv_user_details_user_about));
    }


    /**
     * The screen reads the member from this extra; the NetworkUserInfo pairs the login's role in
     * the network with its user data.
     */
    private static Intent details(LoginOutput member) {
        return new Intent(RuntimeEnvironment.getApplication(), UserDetailsActivity.class).putExtra("intent_param_user_details_user_info",
                new NetworkUserInfo(member.getNetworkData().getUserRole(), member.getUserData()));
    }

    /** The network's members, oldest first. */
    private static List<NetworkUserInfo> members() {
        facade(UserFacade.class).listOlderUsers(0);
        final List<NetworkUserInfo> members = await(UserListEvent.class).userList.getUserList();
        // Sorting in place by id gives a fixed index per member whatever order the listing
        // returns.
        members.sort((a, b) -> a.getUser().getId().compareTo(b.getUser().getId()));
        return members;
    }

    /** Waits for the dialog with this text and presses its confirm button. */
    static void confirm(String text) {
        // The button id comes from the SweetAlert library's resources, not from this app's R.
        awaitDialog(text).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    static SweetAlertDialog awaitDialog(final String text) {
        return awaitValue(() -> {
            final SweetAlertDialog shown = (SweetAlertDialog) ShadowDialog.getLatestDialog();
            // Only the latest dialog is checked, and only while it is showing with exactly this
            // content; anything else yields null to keep waiting.
            return shown != null && shown.isShowing() && text.equals(content(shown)) ? shown : null;
        });
    }

    private static String name(Activity details) {
        // Waits until the user name is filled in, because text turns an empty field into null.
        return awaitValue(() -> text(details, R.id.tv_user_details_user_name));
    }

    private static String text(Activity activity, int id) {
        final String text = ((TextView) activity.findViewById(id)).getText().toString();
        // An empty text becomes null, so an awaitValue over this keeps waiting until the view has
        // been filled.
        return text.isEmpty() ? null : text;
    }
}
