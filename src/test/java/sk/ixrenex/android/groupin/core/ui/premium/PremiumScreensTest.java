/*
 * Robolectric scenarios cover the premium package screens: listing, adding, editing, deleting,
 * buying with points, unlocking with a token and the package's own posts list. Packages are seeded
 * through GroupFacade and confirmed by waiting for their bus events, and the server's package list
 * is read back through listed() rather than the UI, so checks don't depend on what a screen has
 * refreshed. Screens are started with the package as a parcelable extra under one key, and
 * SweetAlert dialogs are answered by their text with confirm. Only the picture-upload test starts
 * an S3Server, and stopS3 stops it afterwards.
 */
package sk.ixrenex.android.groupin.core.ui.premium;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.threeten.bp.ZonedDateTime;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.ui.ScreenScenario;
import sk.ixrenex.android.groupin.core.ui.UploadProgressBarActivity;
import sk.ixrenex.android.groupin.core.ui.main.AppMainActivity;
import sk.ixrenex.android.groupin.core.ui.post.PostDetailsActivity;
import sk.ixrenex.android.groupin.integration.model.GroupInfo;
import sk.ixrenex.android.groupin.integration.model.GroupInput;
import sk.ixrenex.android.groupin.integration.model.PostInfo;
import sk.ixrenex.android.groupin.integration.model.PostInput;
import sk.ixrenex.android.groupin.integration.model.UserAccess;
import sk.ixrenex.android.groupin.integration.service.GroupFacade;
import sk.ixrenex.android.groupin.integration.service.PostFacade;
import sk.ixrenex.android.groupin.integration.service.event.GroupAddEvent;
import sk.ixrenex.android.groupin.integration.service.event.GroupListEvent;
import sk.ixrenex.android.groupin.integration.service.event.PostListEvent;
import sk.ixrenex.android.groupin.integration.service.event.PremiumPostAddEvent;
import sk.ixrenex.android.groupin.stub.s3.S3Server;

/**
 * The premium package screens against the API stand-in (and the S3 stand-in for the picture): one test per job.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumScreensTest extends ScreenScenario {

    /**
     * Extra key under which every premium screen receives its package and passes it on.
     */
    private static final String GROUP = "INTENT_PARAM_GROUP_INFO";

    private S3Server s3;

    @After
    public void stopS3() {
        // Only one test starts the server, so the field is null for the others.
        if (s3 != null) s3.stop();
    }

    @Test
    public void listShowsPackagesAndOpensTheirPostsAndAccess() {
        logIn("ada");
        // Ada creates the package, so Bob, logging in next, sees it as an unbought paid package.
        final int id = addPackage("Course", 200, UserAccess.PAYMENT).getGroupId();
        logIn("bob");
        final AppMainActivity main = startMainPage(R.string.main_tab_premium);
        final View row = awaitRow(main, 1);
        assertEquals("Course", text(row, R.id.tv_premium_preview_name));
        assertEquals("ada", text(row, R.id.tv_premium_by));
        // Bob hasn't bought the package, so the bought label stays hidden.
        assertEquals(View.GONE, row.findViewById(R.id.tv_premium_already_bought).getVisibility());

        // The buy button opens the access screen and the row itself opens the package's posts;
        // both must carry the same group id.
        row.findViewById(R.id.btn_premium_buy).performClick();
        assertEquals(id, opened(main, PremiumAccessActivity.class).getGroupId().intValue());
        row.performClick();
        assertEquals(id, opened(main, PremiumPostsListActivity.class).getGroupId().intValue());
    }

    @Test
    public void adminAddsAPackageWithAPicture() throws Exception {
        s3 = S3Server.start(RuntimeEnvironment.getApplication().getString(R.string.s3_endpoint));
        logIn("ada");
        final AppMainActivity main = startMainPage(R.string.main_tab_premium);
        shadowOf(main).clickMenuItem(R.id.menuItemAddPremium);
        final PremiumAddActivity add = follow(main, PremiumAddActivity.class);
        type(add, R.id.et_group_name, "Course");
        // Ticking payment enables the price field, which is required while payment is on.
        click(add, R.id.chb_payment);
        type(add, R.id.et_group_price, "200");
        click(add, R.id.chb_otp);
        // The picture is uploaded before submitting so its URL becomes part of the form.
        final String picture = uploadPicture(add);
        shadowOf(add).clickMenuItem(R.id.menuItemAddPremiumSubmit);
        confirm(add.getString(R.string.groupin_premium_add_message_successful));
        assertTrue(add.isFinishing());
        giveBack(main, add);

        assertEquals("Course", text(awaitRow(main, 1), R.id.tv_premium_preview_name));
        final GroupInfo added = (GroupInfo) ((ListView) main.findViewById(R.id.lv_premium)).getAdapter().getItem(0);
        assertEquals(picture, added.getAvatarUrl());
        assertTrue(s3.getObject("network221-media", Uri.parse(picture).getPath().substring(1)).length > 0);
        // The access types come back as OTP then PAYMENT, whatever order the boxes were ticked in.
        assertEquals(asList(UserAccess.OTP, UserAccess.PAYMENT), asList(added.getGroupAccess().get(0).getName(), added.getGroupAccess().get(1).getName()));
        // compareTo rather than equals, since BigDecimal equals also compares scale, and 200 and
        // 200.00 would differ.
        assertEquals(0, new BigDecimal(200).compareTo(added.getGroupAccess().get(1).getPrice()));
    }

    @Test
    public void adminEditsAPackage() {
        logIn("ada");
        final PremiumPostsListActivity posts = start(PremiumPostsListActivity.class,
                withGroup(PremiumPostsListActivity.class, addPackage("Course", 200, UserAccess.PAYMENT)));
        shadowOf(posts).clickMenuItem(R.id.menuItemEditPremiumGroup);
        final PremiumEditActivity edit = follow(posts, PremiumEditActivity.class);
        // The edit form starts filled from the package, the price shown as "200".
        assertEquals("200", text(edit.findViewById(android.R.id.content), R.id.et_group_price));
        type(edit, R.id.et_group_name, "Course II");
        // Clicking payment clears the ticked box and clicking OTP ticks it, so only OTP access is
        // saved.
        click(edit, R.id.chb_payment);
        click(edit, R.id.chb_otp);
        shadowOf(edit).clickMenuItem(R.id.menuItemEditPremiumSubmit);
        confirm(edit.getString(R.string.groupin_premium_edit_message_successful));
        giveBack(posts, edit);

        // The posts screen takes the new name as its title from the edit result.
        assertEquals("Course II", posts.getTitle().toString());
        final GroupInfo saved = listed().get(0);
        assertEquals("Course II", saved.getGroupName());
        assertEquals(1, saved.getGroupAccess().size());
        assertEquals(UserAccess.OTP, saved.getGroupAccess().get(0).getName());
    }

    @Test
    public void aShownPriceMustBeANumber() {
        logIn("ada");
        final GroupInfo group = addPackage("Course", 200, UserAccess.PAYMENT);
        final PremiumAddActivity add = start(PremiumAddActivity.class);
        type(add, R.id.et_group_name, "Course");
        click(add, R.id.chb_payment);
        // Payment is on but the price is empty, so submitting shows the required error instead of
        // saving.
        shadowOf(add).clickMenuItem(R.id.menuItemAddPremiumSubmit);
        assertEquals(add.getString(R.string.groupin_validation_field_required), ((TextView) add.findViewById(R.id.et_group_price)).getError().toString());

        final PremiumEditActivity edit = start(PremiumEditActivity.class, withGroup(PremiumEditActivity.class, group));
        // A lone "." isn't a number and gets the same required error as an empty price.
        type(edit, R.id.et_group_price, ".");
        shadowOf(edit).clickMenuItem(R.id.menuItemEditPremiumSubmit);
        assertEquals(edit.getString(R.string.groupin_validation_field_required), ((TextView) edit.findViewById(R.id.et_group_price)).getError().toString());
        // Still one package: neither refused form saved anything.
        assertEquals(1, listed().size());
    }

    @Test
    public void adminDeletesAPackage() {
        logIn("ada");
        final PremiumPostsListActivity posts = start(PremiumPostsListActivity.class,
                withGroup(PremiumPostsListActivity.class, addPackage("Course", 200, UserAccess.PAYMENT)));
        shadowOf(posts).clickMenuItem(R.id.menuItemDeletePremiumGroup);
        // The first dialog asks to delete, the second reports success; confirming it finishes the
        // screen with RESULT_OK.
        confirm(posts.getString(R.string.groupin_premium_delete_confirm_dialog_question));
        confirm(posts.getString(R.string.groupin_premium_delete_successful_confirm_message));

        assertTrue(posts.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(posts).getResultCode());
        assertTrue(listed().isEmpty());
    }

    @Test
    public void aRecycledRowShowsNeitherBuyButtonNorBoughtForAPackageWithoutAccessTypes() {
        logIn("ada");
        addPackage("Paid", 200, UserAccess.PAYMENT);
        // No access types at all, so the row should offer neither buying nor a bought label.
        addPackage("Closed", 0);
        logIn("bob");
        final AppMainActivity main = startMainPage(R.string.main_tab_premium);
        awaitRow(main, 2);
        final ListView list = (ListView) main.findViewById(R.id.lv_premium);
        // Row 1, "Paid", has a visible buy button; its view is reused for row 0, "Closed", the
        // newer package, so the adapter must hide what the recycled view showed.
        final View row = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list);
        assertEquals("Closed", text(row, R.id.tv_premium_preview_name));
        assertEquals(View.GONE, row.findViewById(R.id.btn_premium_buy).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.tv_premium_already_bought).getVisibility());
    }

    @Test
    public void memberShortOfPointsIsOfferedPointsAndEarnsEnoughBySharingAPostToPayForThePackage() {
        logIn("ada");
        // The price of 15 is more than the starting balance of 5, so the first visit offers points
        // instead of paying.
        addPackage("Course", 15, UserAccess.PAYMENT);
        addPost("Worth sharing");
        logIn("bob");
        final AppMainActivity main = startMainPage(R.string.main_tab_premium);
        awaitRow(main, 1).findViewById(R.id.btn_premium_buy).performClick();
        final PremiumAccessActivity poor = follow(main, PremiumAccessActivity.class);
        awaitText(poor, R.id.tv_points_balance, "5");
        assertEquals(View.VISIBLE, poor.findViewById(R.id.btn_premium_buy_points).getVisibility());
        assertEquals(View.GONE, poor.findViewById(R.id.btn_premium_pay).getVisibility());
        poor.onBackPressed();
        giveBack(main, poor);

        final ListView posts = (ListView) turnTo(main, R.string.main_tab_posts).findViewById(R.id.lv_posts);
        awaitValue(() -> posts.getCount() == 1 ? true : null);
        posts.getAdapter().getView(0, null, posts).performClick();
        final PostDetailsActivity details = follow(main, PostDetailsActivity.class);
        shadowOf(details).clickMenuItem(R.id.menuItemShare);
        // Sharing the post raises the balance from 5 to 15, exactly the price.
        awaitValue(() -> balance().intValue() == 15 ? true : null);
        details.onBackPressed();
        giveBack(main, details);

        turnTo(main, R.string.main_tab_premium);
        awaitRow(main, 1).findViewById(R.id.btn_premium_buy).performClick();
        final PremiumAccessActivity access = follow(main, PremiumAccessActivity.class);
        awaitText(access, R.id.tv_points_balance, "15");
        // A balance equal to the price of 15 shows the pay button.
        assertEquals("15", text(access.findViewById(android.R.id.content), R.id.tv_package_price));
        click(access, R.id.btn_premium_pay);
        confirm(access.getString(R.string.groupin_premium_buy_dialog_confirm_text));
        confirm(access.getString(R.string.groupin_dialog_success_access_message));
        // Every dialog shown so far must be closed after the last confirm.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("a dialog is left open", dialog.isShowing());
        }

        // After paying, the access screen starts the package's posts list.
        assertEquals(PremiumPostsListActivity.class.getName(), awaitStarted(access).getComponent().getClassName());
        giveBack(main, access);
        awaitValue(() -> awaitRow(main, 1).findViewById(R.id.tv_premium_already_bought).getVisibility() == View.VISIBLE ? true : null);
        // The whole balance of 15 went on the price, leaving 0.
        assertEquals(0, balance().intValue());
    }

    @Test
    public void memberUnlocksAPackageWithItsToken() {
        logIn("ada");
        // The package has only OTP access, and the server issues a token that unlocks it.
        final String token = server.newAccessToken(addPackage("Course", 0, UserAccess.OTP).getGroupId());
        logIn("bob");
        final PremiumAccessActivity access = start(PremiumAccessActivity.class, withGroup(PremiumAccessActivity.class, listed().get(0)));
        // With only OTP access, the token section shows and the payment section stays hidden.
        awaitValue(() -> access.findViewById(R.id.ll_premium_access_section_otp).getVisibility() == View.VISIBLE ? true : null);
        assertEquals(View.GONE, access.findViewById(R.id.ll_premium_access_section_payment).getVisibility());
        type(access, R.id.et_otp_value, token);
        click(access, R.id.btn_premium_access_otp_go);
        confirm(access.getString(R.string.groupin_dialog_success_access_message));

        assertTrue(access.isFinishing());
        assertEquals(PremiumPostsListActivity.class.getName(), awaitStarted(access).getComponent().getClassName());
        // The server now records Bob's access to the package as OTP.
        assertEquals(UserAccess.OTP, listed().get(0).getUserAccess());
    }

    @Test
    public void packagePostsShowNewestThenOlderAndOpenOne() throws Exception {
        logIn("ada");
        final GroupInfo group = addPackage("Course", 200, UserAccess.PAYMENT);
        for (int i = 1; i <= 41; i++) {
            final PostInput post = new PostInput();
            post.setPostContent("Lesson " + i);
            // Lesson i is dated 41 - i minutes ago: lesson 1 is 40 minutes old and lesson 41 is
            // dated now, so lesson 41 comes first.
            post.setDateToPublish(ZonedDateTime.now().minusMinutes(41 - i));
            facade(GroupFacade.class).addPremiumPost(group.getGroupId(), post);
            await(PremiumPostAddEvent.class);
        }
        // The feed's answer, still on its way to the feed, finds the package's posts screen open.
        addPost("News");
        facade(PostFacade.class).listNewest();
        awaitValue(() -> EventBus.getDefault().getStickyEvent(PostListEvent.class));
        // The cached checksum is set to a marker; the later check shows that opening the package's
        // posts leaves the feed's checksum untouched.
        cache().put(CacheId.LAST_POST_LIST_CHECKSUM, "feed");
        final PremiumPostsListActivity posts = start(PremiumPostsListActivity.class, withGroup(PremiumPostsListActivity.class, group));
        final ListView list = (ListView) posts.findViewById(R.id.lv_posts);
        // The first page holds the 40 newest lessons; lesson 1 waits for the bottom pull.
        awaitValue(() -> list.getAdapter().getCount() == 40 ? true : null);
        assertEquals("Lesson 41", ((PostInfo) list.getAdapter().getItem(0)).getPostContent());
        assertEquals("feed", cache().get(CacheId.LAST_POST_LIST_CHECKSUM, String.class));

        pull(posts, R.id.swipy_posts, SwipyRefreshLayoutDirection.BOTTOM);
        awaitValue(() -> list.getAdapter().getCount() == 41 ? true : null);
        assertEquals("Lesson 1", ((PostInfo) list.getAdapter().getItem(40)).getPostContent());

        list.getAdapter().getView(0, null, list).performClick();
        final Intent details = awaitStarted(posts);
        // The class name is given as a string because the details screen is in the post package.
        assertEquals("sk.ixrenex.android.groupin.core.ui.post.PostDetailsActivity", details.getComponent().getClassName());
        assertEquals("Lesson 41", details.<PostInfo>getParcelableExtra("intent_param_post_info").getPostContent());
    }

    @Test
    public void reopenedPackageShowsItsPostsAgain() {
        logIn("ada");
        final GroupInfo group = addPackage("Course", 200, UserAccess.PAYMENT);
        final PostInput post = new PostInput();
        post.setPostContent("Lesson");
        facade(GroupFacade.class).addPremiumPost(group.getGroupId(), post);
        await(PremiumPostAddEvent.class);
        // The same package is opened twice; the second screen must load its one post again too.
        for (int i = 0; i < 2; i++) {
            final ListView list = (ListView) start(PremiumPostsListActivity.class, withGroup(PremiumPostsListActivity.class, group)).findViewById(R.id.lv_posts);
            awaitValue(() -> list.getAdapter().getCount() == 1 ? true : null);
        }
    }

    @Test
    public void aFailedPostsLoadStopsTheSpinner() {
        logIn("ada");
        final GroupInfo group = addPackage("Course", 200, UserAccess.PAYMENT);
        // The token is overwritten after logging in, so the package's posts request fails with an
        // authentication error.
        cache().put(CacheId.AUTH_TOKEN, "expired");
        final PremiumPostsListActivity posts = start(PremiumPostsListActivity.class, withGroup(PremiumPostsListActivity.class, group));
        assertEquals(posts.getString(R.string.groupin_authentication_error), content(awaitSweetDialog()));
        assertFalse(((SwipyRefreshLayout) posts.findViewById(R.id.swipy_posts)).isRefreshing());
    }

    @Test
    public void adminAddsAPostToAPackage() {
        logIn("ada");
        final PremiumPostsListActivity posts = start(PremiumPostsListActivity.class,
                withGroup(PremiumPostsListActivity.class, addPackage("Course", 200, UserAccess.PAYMENT)));
        // The posts screen finishes its first load before the add menu is used.
        awaitValue(() -> ((SwipyRefreshLayout) posts.findViewById(R.id.swipy_posts)).isRefreshing() ? null : true);
        shadowOf(posts).clickMenuItem(R.id.menuItemAddPremiumPost);
        final PremiumPostAddActivity add = follow(posts, PremiumPostAddActivity.class);
        type(add, R.id.et_post_add_post_content, "Lesson 1");
        shadowOf(add).clickMenuItem(R.id.menuItemAddPostSubmit);
        confirm(add.getString(R.string.groupin_post_add_successful));
        giveBack(posts, add);

        final ListView list = (ListView) posts.findViewById(R.id.lv_posts);
        awaitValue(() -> list.getAdapter().getCount() == 1 ? true : null);
        assertEquals("Lesson 1", ((PostInfo) list.getAdapter().getItem(0)).getPostContent());
    }


    /**
     * An empty access list is allowed and yields a package with no access types; the price is sent
     * as a BigDecimal.
     */
    private static GroupInfo addPackage(String name, int price, UserAccess... access) {
        final GroupInput input = new GroupInput();
        input.setGroupName(name);
        input.setPrice(new BigDecimal(price));
        input.setAccessTypes(asList(access));
        facade(GroupFacade.class).addGroup(input);
        // Returns the package as the add event reports it, with its server id.
        return await(GroupAddEvent.class).groupInfo;
    }

    private static List<GroupInfo> listed() {
        facade(GroupFacade.class).listNewest();
        // Reads the server's package list through the facade, independent of any screen.
        return await(GroupListEvent.class).groupList.getGroupList();
    }

    private static Intent withGroup(Class<? extends Activity> activityClass, GroupInfo group) {
        return new Intent(RuntimeEnvironment.getApplication(), activityClass).putExtra(GROUP, group);
    }

    /**
     * Waits for the adapter to be set and to hold exactly this many rows, then returns a freshly
     * bound view of row 0, the newest package, not the one on screen.
     */
    private static View awaitRow(Activity main, final int count) {
        final ListView list = (ListView) main.findViewById(R.id.lv_premium);
        awaitValue(() -> list.getAdapter() != null && list.getAdapter().getCount() == count ? true : null);
        return list.getAdapter().getView(0, null, list);
    }

    /** The package of the screen the activity started, after checking the screen's class. */
    private static GroupInfo opened(Activity from, Class<? extends Activity> activityClass) {
        // awaitStarted supplies the intent the activity started last; its class name is checked
        // before its extra is read.
        final Intent intent = awaitStarted(from);
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return intent.getParcelableExtra(GROUP);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void awaitText(final Activity activity, final int id, final String text) {
        // Looks the view up under the content root and polls until its text matches.
        awaitValue(() -> text.equals(text(activity.findViewById(android.R.id.content), id)) ? true : null);
    }

    /** Waits for the SweetAlert dialog saying this and presses its confirm button. */
    private static void confirm(final String content) {
        final SweetAlertDialog dialog = awaitValue(() -> {
            final Dialog latest = ShadowDialog.getLatestDialog();
            // Only a showing SweetAlert dialog with this exact text qualifies, so a dismissed
            // dialog from an earlier step is never pressed again.
            return latest instanceof SweetAlertDialog && latest.isShowing() && content.equals(content((SweetAlertDialog) latest))
                    ? (SweetAlertDialog) latest : null;
        });
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    /** Picks a picture in the form and runs its upload to the S3 stand-in; returns the uploaded picture's URL. */
    private String uploadPicture(Activity form) throws Exception {
        final Application application = RuntimeEnvironment.getApplication();
        final File picked = new File(application.getFilesDir(), "picked.png");
        Files.write(picked.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        shadowOf(form).clickMenuItem(R.id.menuItemUploadImage);
        // Picking an image starts a GET_CONTENT intent, answered below with the picked file's URI.
        final Intent pick = awaitStarted(form);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // upload returns the upload screen; its result intent carries the uploaded picture's URL
        // under the avatar key.
        return shadowOf(upload(form)).getResultIntent().getStringExtra(UploadProgressBarActivity.BUNDLE_AVATAR_URL);
    }

}
