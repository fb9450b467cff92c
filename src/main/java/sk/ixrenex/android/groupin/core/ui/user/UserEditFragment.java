/*
 * Lets the signed-in user edit their "about" text. onCreate reads the user from the persistent
 * cache and records a screen view, and the text field is filled from that user once the view
 * exists. The confirm menu item asks for confirmation, then sends a profile change built from the
 * edited text plus the cached nickname and age. While resumed, the fragment listens on the event
 * bus for a UserChangeProfileEvent. On success it stores the returned user in the cache and
 * finishes the activity with RESULT_OK; on failure it shows an error, and a 401 sends the user to
 * login.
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
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.Inject;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.IoniconsIcons;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import de.greenrobot.event.EventBus;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;

import roboguice.activity.RoboAppCompatActivity;
import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.helper.ui.AlertDialogHelper;
import sk.ixrenex.android.groupin.core.ui.login.LoginActivity;
import sk.ixrenex.android.groupin.integration.model.ChangeUserProfileInput;
import sk.ixrenex.android.groupin.integration.model.UserEntity;
import sk.ixrenex.android.groupin.integration.service.UserFacade;
import sk.ixrenex.android.groupin.integration.service.event.UserChangeProfileEvent;

public class UserEditFragment extends RoboFragment {
    @Inject
    private EventBus eventBus;

    /**
     * Persistent cache shared with other screens: it holds the current user under CacheId.USER and
     * the auth token that a 401 removes.
     */
    @Inject
    @Persistent
    private Cache cache;

    @Inject
    private UserFacade userFacade;

    @Inject
    private AlertDialogHelper alertDialogHelper;

    @Inject
    private Tracker tracker;

    @InjectView(R.id.et_user_edit_about)
    TextView etUserAbout;

    /**
     * Loaded in onCreate and replaced by the server's copy after a successful save; onViewCreated,
     * initLayout and the confirm handler all dereference it, so they assume it is non-null.
     */
    UserEntity currentUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads only while the field is unset, so an instance that already holds a user keeps it
        // instead of rereading the cache.
        if (currentUser == null) {
            currentUser = cache.get(CacheId.USER, UserEntity.class);
        }
        // Without this, onCreateOptionsMenu is not called and the confirm item never appears.
        setHasOptionsMenu(true);

        tracker.setScreenName("UserEdit");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout carries its own toolbar, which becomes the activity's action bar with an up
        // arrow; the casts require the host to be a RoboAppCompatActivity.
        View layout = inflater.inflate(R.layout.fragment_user_edit, container, false);
        ((RoboAppCompatActivity)getActivity()).setSupportActionBar((Toolbar) layout.findViewById(R.id.toolbar));
        ((RoboAppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before the analytics call; both read currentUser, which onCreate has already
        // loaded.
        initLayout();

        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("User edit")
                .putContentType("Users")
                .putContentId("USER_EDIT")
                .putCustomAttribute("User ID", String.valueOf(currentUser.getId())));
    }


    private void initLayout() {
        // A null about is not written, so the field keeps whatever text the layout defines.
        if (currentUser.getUserProfile().getAbout() != null) {
            etUserAbout.setText(currentUser.getUserProfile().getAbout());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Ln.d("registering to eventBus");
        // Sticky registration immediately delivers the last posted sticky event, so a result that
        // arrived while the fragment was paused is still handled on resume.
        eventBus.registerSticky(this);
    }

    @Override
    public void onPause() {
        Ln.d("unregistering from eventBus");
        // Unregistering before super.onPause keeps events away from a paused fragment; a sticky
        // result waits for the next registration.
        eventBus.unregister(this);
        super.onPause();
    }

    public void onEvent(UserChangeProfileEvent event) {
        // Dropping the sticky copy first stops the same result from being handled again on every
        // later onResume.
        eventBus.removeStickyEvent(event);

        // A non-null error kind marks a failed call; only status 401 leads to re-login, and any
        // other status shows a generic error dialog.
        if (event.getErrorKind() != null) {
            if (event.getResponseStatus() == 401) {
                alertDialogHelper.showWarningDialog(R.string.groupin_processing_error_title, R.string.groupin_authentication_error, R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                //clear the auth token and redirect to LoginActivity
                                cache.remove(CacheId.AUTH_TOKEN);

                                Intent loginActivityIntent = new Intent(getActivity(), LoginActivity.class);
                                Ln.d("Calling startActivity to start LoginActivity");
                                startActivity(loginActivityIntent);
                                Ln.d("Calling finish() for the parent activity");
                                // Finishing the host after starting login leaves the edit screen
                                // off the back stack behind the login screen.
                                getActivity().finish();

                                sweetAlertDialog.dismiss();
                            }
                        }
                );
            } else {
                alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title, getString(R.string.groupin_processing_error_combined), R.string.dialog_ok, null);
            }
        } else {
            // This is an exact string comparison, so any other status, including a different
            // letter case, goes to the failure dialog.
            if (event.userProfileOutput.getApiResponseStatus().equals("SUCCESS")) {
                currentUser = event.userProfileOutput.getUser();
                // A null user in a successful response leaves the cached user untouched, though
                // the field itself becomes null.
                if (currentUser != null) {
                    cache.put(CacheId.USER, currentUser);
                }

                alertDialogHelper.changeToSuccessfulProcessing(R.string.groupin_user_details_edit_title, R.string.groupin_user_details_edit_result_success,
                        R.string.dialog_ok, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        // The caller that started this activity for a result receives RESULT_OK
                        // only on this path.
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                });
            } else {
                alertDialogHelper.changeToFailedProcessing(R.string.groupin_user_details_edit_title, R.string.groupin_processing_error, R.string.dialog_ok);
            }

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_user_edit, menu);
        // findItem returns null when the inflated menu lacks the item, so the icon is set only if
        // it exists.
        MenuItem doneItem = menu.findItem(R.id.menuItemUserEditConfirm);
        if (doneItem != null) {
            doneItem.setIcon(new IconDrawable(getContext(), IoniconsIcons.ion_android_send)
                    .colorRes(R.color.appNavBar_accentColor).actionBarSize());
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menuItemUserEditConfirm) {
            // Nothing is sent until the user confirms the dialog; cancelling leaves the profile
            // unchanged.
            alertDialogHelper.showConfirmDialog(R.string.groupin_user_details_edit_title, R.string.groupin_user_details_edit_confirm_question,
                    R.string.dialog_ok, new AlertDialogHelper.AlertDialogListener() {
                @Override
                public void onConfirmClicked() {
                    Ln.d("Saving user profile");
                    ChangeUserProfileInput input = new ChangeUserProfileInput();
                    // Only the about text comes from the form; nickname and age are copied from
                    // the cached user, so the request carries their current values.
                    input.setAbout(etUserAbout.getText().toString());
                    input.setNickname(currentUser.getUserProfile().getNickname());
                    input.setAge(currentUser.getUserProfile().getAge());
                    userFacade.changeProfile(input);
                }
            });
            // Returning true marks the selection as handled, so it is not passed on to the
            // activity.
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }
}
