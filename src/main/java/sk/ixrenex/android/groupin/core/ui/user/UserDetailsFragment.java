/*
 * Shows the profile of the user passed in the host activity's intent and, when that is the
 * signed-in user, their point balance. The signed-in user is built from the cached role and user,
 * and isCurrentUser compares the two IDs to choose the path. For the signed-in user, onViewCreated
 * shows a loading indicator and requests the balance, and the layout is built only when the
 * PointBalanceEvent arrives; other users are laid out at once. The options menu depends on whether
 * the viewer is that user, an admin or neither. Role and delete actions keep their request in
 * userUpdateInput, send it through UserFacade and handle the reply in the UserUpdateEvent handler.
 * Both reply events come over the EventBus while the fragment is resumed.
 */
package sk.ixrenex.android.groupin.core.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.faradaj.blurbehind.BlurBehind;
import com.faradaj.blurbehind.OnBlurCompleteListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.Inject;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.IoniconsIcons;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.math.BigDecimal;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;
import nautilus.framework.mobile.android.core.cache.persistent.PrivatePersistent;

import roboguice.activity.RoboAppCompatActivity;
import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.helper.ui.AlertDialogHelper;
import sk.ixrenex.android.groupin.core.ui.login.LoginActivity;
import sk.ixrenex.android.groupin.core.ui.point.PointsSelectionActivity;
import sk.ixrenex.android.groupin.integration.model.NetworkUserInfo;
import sk.ixrenex.android.groupin.integration.model.Role;
import sk.ixrenex.android.groupin.integration.model.UserEntity;
import sk.ixrenex.android.groupin.integration.model.UserUpdateInput;
import sk.ixrenex.android.groupin.integration.service.PointFacade;
import sk.ixrenex.android.groupin.integration.service.UserFacade;
import sk.ixrenex.android.groupin.integration.service.event.PointBalanceEvent;
import sk.ixrenex.android.groupin.integration.service.event.UserUpdateEvent;

/**
 * <p/>
 * Fragment to show detailed information about chosen user
 */
public class UserDetailsFragment extends RoboFragment {

    /**
     * RoboGuice fills these view fields during super.onViewCreated, so they are usable only after
     * that call.
     */
    @InjectView(R.id.iv_user_details_user_avatar)
    CircleImageView civUserAvatar;

    @InjectView(R.id.tv_user_details_user_name)
    TextView tvUserName;

    @InjectView(R.id.tv_user_details_user_about)
    TextView tvUserAbout;

    @InjectView(R.id.tv_points_balance)
    TextView tvPointBalance;

    @InjectView(R.id.btn_buy_points)
    View vBuyPoints;

    @InjectView(R.id.ll_points_section)
    View vPointsSection;

    // all of the necessary injections
    @Inject
    private EventBus eventBus;

    @Inject
    private UserFacade userFacade;

    @Inject
    AlertDialogHelper alertDialogHelper;

    @Inject
    Picasso picasso;

    @Inject
    @Persistent
    private Cache cache;

    @Inject
    @PrivatePersistent
    private Cache privatePersistentCache;

    @Inject
    private Tracker tracker;

    @Inject
    private PointFacade pointFacade;

    // fragment state
    private Role userRole;
    /**
     * User being shown; read from the intent in onCreate and, after an edit, overwritten with the
     * cached signed-in user.
     */
    private NetworkUserInfo networkUserInfo;
    /**
     * Signed-in user, built from the cached role and the cached user entity; its ID decides every
     * isCurrentUser check.
     */
    private NetworkUserInfo currentUser;
    /**
     * Stays null until a balance response with status SUCCESS arrives; handlePointsSection leaves
     * the text untouched while null.
     */
    private BigDecimal pointsBalance;
    /**
     * Last update request confirmed from the menu; the UserUpdateEvent handler reads it to set the
     * new role and choose the success message.
     */
    private UserUpdateInput userUpdateInput;


    /**
     * <p/>
     * Called when fragment is first created.
     *
     * @param savedInstanceState Instance State Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the host intent carries this extra; this method and later ones dereference
        // it without a null check.
        networkUserInfo = getActivity().getIntent().getParcelableExtra("intent_param_user_details_user_info");
        // The null checks keep values already set on this instance; on a new instance the role
        // comes from the private cache and the user from the persistent cache.
        if (userRole == null) {
            userRole = privatePersistentCache.get(CacheId.ROLE, Role.class);
        }
        if (currentUser == null) {
            currentUser = new NetworkUserInfo(userRole, cache.get(CacheId.USER, UserEntity.class));
        }
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
        tracker.setScreenName("UserDetails");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        UserEntity user = networkUserInfo.getUser();
        // The label joins ID and nickname, e.g. ID 42 and nickname "anna" give "42: 'anna'", and a
        // null nickname gives "42: ''".
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("User")
                .setAction("View")
                .setLabel(String.format("%d: '%s'",
                        user.getId(),
                        user.getUserProfile().getNickname() == null ? "" : user.getUserProfile().getNickname()))
                .build());
    }

    /**
     * <p/>
     * Inflate the layout for this fragment
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return the view object
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_details, container, false);

        // The casts require the host to be a RoboAppCompatActivity; the fragment's toolbar becomes
        // its action bar with the up arrow shown.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((RoboAppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((RoboAppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return view;
    }

    /**
     * <p/>
     * Perform views initialization.
     *
     * @param view               The view
     * @param savedInstanceState Instance State Bundle
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The super call runs the view injection, so it has to come before any use of the injected
        // views.
        super.onViewCreated(view, savedInstanceState);

        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("User details")
                .putContentType("Users")
                .putContentId("USER_DETAILS")
                .putCustomAttribute("User ID", String.valueOf(networkUserInfo.getUser().getId())));

        // For the signed-in user the layout waits for the balance reply, whose handler calls
        // initLayout; other users are laid out now and never get the points section.
        if (isCurrentUser()) {
            alertDialogHelper.showLoadingIndicator();
            pointFacade.pointsBalance();
        } else {
            initLayout();
        }
    }

    /**
     * <p/>
     * Handles the point balance response and its errors.
     *
     * @param event {@code PointBalanceEvent}
     */
    public void onEvent(final PointBalanceEvent event) {

        // Hidden first so the indicator goes away on error paths too.
        alertDialogHelper.hideLoadingIndicator();

        // Removing the sticky event stops it from being delivered again on the next resume, which
        // would rebuild the layout.
        eventBus.removeStickyEvent(event);

        if (event.getErrorKind() != null) {
            // A 401 means the session is no longer accepted: confirming the dialog drops the
            // cached auth token, opens LoginActivity and finishes the host.
            if (event.getResponseStatus() == 401) {
                alertDialogHelper.showWarningDialog(
                        R.string.groupin_processing_error_title,
                        R.string.groupin_authentication_error,
                        R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                cache.remove(CacheId.AUTH_TOKEN);
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                Ln.d("Calling startActivity to start LoginActivity");
                                startActivity(intent);
                                Ln.d("Calling finish() for the parent activity");
                                getActivity().finish();
                                sweetAlertDialog.dismiss();
                            }
                        }
                );
            } else {
                alertDialogHelper.showErrorDialog(
                        R.string.groupin_processing_error_title,
                        R.string.groupin_processing_error_otp,
                        R.string.dialog_ok,
                        null
                );
            }
            // On any error the layout is not built, so name, about and avatar stay as inflated.
            return;
        }

        // A status other than SUCCESS still builds the layout below, just with the balance held
        // before, possibly null.
        if (event.pointBalanceOutput.getApiResponseStatus().equals("SUCCESS")) {
            pointsBalance = event.pointBalanceOutput.getPointsBalance();
        }
        initLayout();
    }

    /**
     * <p/>
     * Initialize all views.
     */
    private void initLayout() {
        // Order only matters for visibility: setTextValues makes name and about visible, and the
        // points section is added only for the signed-in user.
        displayAvatar();
        setTextValues();
        if (isCurrentUser()) {
            handlePointsSection();
        }
    }

    private void handlePointsSection() {
        vPointsSection.setVisibility(View.VISIBLE);
        // Shown with exactly two decimals, rounded half up, e.g. 12.345 gives "12.35" and 5 gives
        // "5.00". toPlainString avoids exponent form, so 1E+3 gives "1000.00". Before any SUCCESS
        // response there is no balance, and the text stays empty.
        if (pointsBalance != null) {
            // Shown with exactly two decimals, rounded half up, e.g. 12.345 gives "12.35" and 5
            // gives "5.00"; toPlainString avoids exponent form, so 1E+3 gives "1000.00".
            tvPointBalance.setText(pointsBalance.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
        }
        vBuyPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), PointsSelectionActivity.class);
                // onActivityResult does not check this code; any return reloads the balance.
                startActivityForResult(i, 10001);
            }
        });
    }

    /**
     * <p/>
     * Set text values to TextViews
     */
    private void setTextValues() {
        // Making both texts visible here is what undoes hideCurrentUserInfo, which
        // showCurrentUserInfo relies on.
        tvUserName.setVisibility(View.VISIBLE);
        tvUserAbout.setVisibility(View.VISIBLE);
        tvUserName.setText(networkUserInfo.getUser().getUserProfile().getNickname());
        String about = networkUserInfo.getUser().getUserProfile().getAbout();
        // Only null is replaced by the fallback text; an empty about string is shown as empty.
        about = (about != null) ? about : getString(R.string.groupin_user_details_no_about_info);
        tvUserAbout.setText(about);
    }

    /**
     * <p/>
     * Asynchronously fetches avatar image using Picasso library
     */
    private void displayAvatar() {

        // Setting default avatar for user
        if (!networkUserInfo.getUser().getUserAvatars().isEmpty()) {
            // Takes the first avatar the collection's iterator returns and lets Picasso load it
            // into the view.
            picasso.load(networkUserInfo.getUser().getUserAvatars().iterator().next().getAvatarUrl()).into(civUserAvatar);
        } else {
            civUserAvatar.setImageResource(R.drawable.ic_user_black);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Ln.d("registering to eventBus");
        // Sticky registration also delivers a balance or update reply posted while the fragment
        // was paused.
        eventBus.registerSticky(this);
    }

    @Override
    public void onPause() {
        Ln.d("unregistering from eventBus");
        eventBus.unregister(this);
        super.onPause();
    }

    public void onEvent(final UserUpdateEvent event) {
        // Removed so a later sticky registration does not handle the same update twice.
        eventBus.removeStickyEvent(event);

        if (event.getErrorKind() != null) {
            // Same 401 handling as the balance reply: confirming drops the auth token and returns
            // to login.
            if (event.getResponseStatus() == 401) {
                alertDialogHelper.showWarningDialog(
                        R.string.groupin_processing_error_title,
                        R.string.groupin_authentication_error,
                        R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                cache.remove(CacheId.AUTH_TOKEN);
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                Ln.d("Calling startActivity to start LoginActivity");
                                startActivity(intent);
                                Ln.d("Calling finish() for the parent activity");
                                getActivity().finish();
                                sweetAlertDialog.dismiss();
                            }
                        }
                );
            } else {
                alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title, getString(R.string.groupin_processing_error_combined), R.string.dialog_ok, null);
            }
            return;
        }

        // Any status other than SUCCESS shows the failed-processing message instead.
        if (event.apiResponse.getApiResponseStatus().equals("SUCCESS")) {
            Ln.i("onEvent(EventDeleteEvent)");
            // With no remembered request there is nothing to report, and the reply is dropped
            // silently.
            if (userUpdateInput != null) {
                // The shown user's role is updated before the message, so the next admin toggle
                // asks the opposite question.
                networkUserInfo.setRoleInNetwork(userUpdateInput.getRole());

                // 1 marks the delete request built in onOptionsItemSelected; after confirmation
                // the caller gets RESULT_OK and the host finishes.
                if (userUpdateInput.getDeleted() == 1) {
                    alertDialogHelper.changeToSuccessfulProcessing(
                            R.string.groupin_menu_user_details_delete,
                            R.string.groupin_user_deleted,
                            R.string.dialog_ok,
                            new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                }
                            }
                    );
                } else {
                    // Only ADMIN and PUBLIC have a success message; any other role shows none.
                    switch (userUpdateInput.getRole()) {
                        case ADMIN:
                            // make admin result
                            alertDialogHelper.changeToSuccessfulProcessing(
                                    R.string.groupin_menu_user_details_change_user_role,
                                    R.string.groupin_user_detail_update_make_admin_result,
                                    R.string.dialog_ok,
                                    new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.hide();
                                        }
                                    }
                            );
                            break;
                        case PUBLIC:
                            // remove from admins result
                            alertDialogHelper.changeToSuccessfulProcessing(
                                    R.string.groupin_menu_user_details_change_user_role,
                                    R.string.groupin_user_detail_update_unmake_admin_result,
                                    R.string.dialog_ok,
                                    new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.hide();
                                        }
                                    }
                            );
                            break;
                    }
                }
            }
        } else {
            // Reached when the server answered without an error kind but with a status other than
            // SUCCESS.
            alertDialogHelper.changeToFailedProcessing(
                    R.string.groupin_processing_error_title,
                    R.string.groupin_processing_error,
                    R.string.dialog_ok);
        }
    }

    /**
     * <p/>
     * Called when the options menu is first created.
     *
     * @param menu     Menu
     * @param inflater MenuInflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem menuItem;
        // The signed-in user gets the edit menu, an admin viewing someone else gets delete and
        // role items, anyone else the plain menu.
        if (isCurrentUser()) {
            inflater.inflate(R.menu.menu_user_details_current_user, menu);
            // The icon is set only if the inflated menu contains the item, so a menu without it
            // does not fail here.
            if ((menuItem = menu.findItem(R.id.menuItemUserDetailsEdit)) != null) {
                menuItem.setIcon(
                        new IconDrawable(
                                getContext(),
                                IoniconsIcons.ion_edit
                        ).colorRes(R.color.appNavBar_accentColor)
                                .actionBarSize()
                );
            }
        } else if (userRole == Role.ADMIN) {
            // userRole is the viewer's cached role, not the role of the user being shown.
            Ln.d("onCreateOptionsMenu() user is ADMIN and not current user");
            inflater.inflate(R.menu.menu_user_details_admin, menu);
            if ((menuItem = menu.findItem(R.id.menuItemUserDetailsDeleteUser)) != null) {
                menuItem.setIcon(
                        new IconDrawable(
                                getContext(),
                                IoniconsIcons.ion_android_delete
                        ).colorRes(R.color.appNavBar_accentColor)
                                .actionBarSize()
                );
            }
            if ((menuItem = menu.findItem(R.id.menuItemUserDetailsAdminUser)) != null) {
                menuItem.setIcon(
                        new IconDrawable(
                                getContext(),
                                IoniconsIcons.ion_key
                        ).colorRes(R.color.appNavBar_accentColor)
                                .actionBarSize()
                );
            }

        } else {
            Ln.d("onCreateOptionsMenu() user is not ADMIN - the role is %s", userRole);
            inflater.inflate(R.menu.menu_user_details, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * <p/>
     * Handles the edit, delete and change role menu items.
     *
     * @param item
     * @return true if the item was handled, otherwise super.onOptionsItemSelected(item)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuItemUserDetailsEdit:
                // Name and about are hidden before the blur runs. onActivityResult shows them
                // again from the kept user.
                hideCurrentUserInfo();
                // The edit screen is started from the blur completion callback, so it opens only
                // after the blur has run.
                BlurBehind.getInstance().execute(getActivity(), new OnBlurCompleteListener() {
                    @Override
                    public void onBlurComplete() {
                        Intent i = new Intent(getActivity(), UserEditActivity.class);
                        // Request code 8004 marks the edit; onActivityResult treats it like any
                        // other return.
                        startActivityForResult(i, 8004);
                    }
                });
                return true;
            case R.id.menuItemUserDetailsDeleteUser:
                alertDialogHelper.showConfirmDialog(
                        R.string.groupin_menu_user_details_delete,
                        R.string.groupin_user_details_delete_confirm_dialog_question,
                        R.string.dialog_ok,
                        new AlertDialogHelper.AlertDialogListener() {
                            @Override
                            public void onConfirmClicked() {
                                // Deleting sends deleted = 1 with role PUBLIC; the field is set
                                // before the call so the reply handler can read it.
                                userUpdateInput = new UserUpdateInput(1, Role.PUBLIC);
                                userFacade.updateUser(networkUserInfo.getUser().getId(), userUpdateInput);
                            }
                        }
                );
                return true;
            case R.id.menuItemUserDetailsAdminUser:
                alertDialogHelper.showConfirmDialog(
                        R.string.groupin_menu_user_details_change_user_role,
                        (networkUserInfo.getRoleInNetwork() == Role.ADMIN) ? R.string.groupin_user_details_unadmin_confirm_dialog_question : R.string.groupin_user_details_admin_confirm_dialog_question,
                        R.string.dialog_ok,
                        new AlertDialogHelper.AlertDialogListener() {
                            @Override
                            public void onConfirmClicked() {
                                Ln.d("Removing user from administrators");
                                // Starts as a promotion and flips to PUBLIC for a current admin,
                                // so ADMIN becomes PUBLIC and every other role becomes ADMIN.
                                userUpdateInput = new UserUpdateInput(0, Role.ADMIN);
                                if (networkUserInfo.getRoleInNetwork() == Role.ADMIN) {
                                    userUpdateInput.setRole(Role.PUBLIC);
                                }
                                userFacade.updateUser(networkUserInfo.getUser().getId(), userUpdateInput);
                            }
                        }
                );
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every returning activity, purchase (10001) or edit (8004), whatever its result, triggers
        // a balance reload. That reload is what rebuilds the layout. After an edit, the texts hidden
        // for it are first shown again from the kept user, so they show the edited profile.
        showCurrentUserInfo();
        // The PointBalanceEvent handler hides this indicator and rebuilds the layout.
        alertDialogHelper.showLoadingIndicator();
        pointFacade.pointsBalance();
    }

    boolean isCurrentUser() {
        // IDs are compared with equals, so boxed IDs match by value and not by identity.
        return networkUserInfo.getUser().getId().equals(currentUser.getUser().getId());
    }

    private void showCurrentUserInfo() {
        // Both texts visible means no edit was started, so the cached user is not reloaded; after
        // hideCurrentUserInfo at least one is gone and the reload runs.
        if (tvUserName.getVisibility() == View.VISIBLE && tvUserAbout.getVisibility() == View.VISIBLE) {
            return;
        }

        // Rebuilt from the cache, so whatever user the cache holds now replaces the one loaded in
        // onCreate.
        currentUser = new NetworkUserInfo(userRole, cache.get(CacheId.USER, UserEntity.class));

        // The shown user is replaced by the signed-in user, which is correct only because the edit
        // item appears only on the signed-in user's own details.
        networkUserInfo.setRoleInNetwork(currentUser.getRoleInNetwork());
        networkUserInfo.setUser(currentUser.getUser());
        setTextValues();
    }

    private void hideCurrentUserInfo() {
        // GONE removes the texts from layout as well as from view while the edit screen is open.
        tvUserName.setVisibility(View.GONE);
        tvUserAbout.setVisibility(View.GONE);
    }
}
