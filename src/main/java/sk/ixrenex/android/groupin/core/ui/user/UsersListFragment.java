/*
 * Shows the user list with pull-to-refresh at both ends: pulling at the top requests the newest
 * users, and pulling at the bottom requests older ones after the current count. Requests go
 * through UserFacade. Results arrive as a UserListEvent on the event bus while the fragment is
 * resumed; they stop the spinner and, on success, are merged into the adapter. A 401 clears the
 * auth token and sends the user to login. The menu opens the signed-in user's own details, and any
 * result back from a details screen clears the stored checksum and reloads the newest users.
 */
package sk.ixrenex.android.groupin.core.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.inject.Inject;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.IoniconsIcons;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import de.greenrobot.event.EventBus;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;
import nautilus.framework.mobile.android.core.cache.persistent.PrivatePersistent;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.helper.ui.AlertDialogHelper;
import sk.ixrenex.android.groupin.core.ui.login.LoginActivity;
import sk.ixrenex.android.groupin.integration.model.NetworkUserInfo;
import sk.ixrenex.android.groupin.integration.model.Role;
import sk.ixrenex.android.groupin.integration.model.UserEntity;
import sk.ixrenex.android.groupin.integration.service.UserFacade;
import sk.ixrenex.android.groupin.integration.service.event.UserListEvent;

public class UsersListFragment extends RoboFragment {
    @Inject
    private EventBus eventBus;

    @Inject
    @Persistent
    private Cache cache;

    /**
     * A separate cache that holds the role. The role is read once in onCreate and paired with the
     * cached user for the my-profile item.
     */
    @Inject
    @PrivatePersistent
    private Cache privatePersistentCache;

    @Inject
    private UserFacade userFacade;

    @Inject
    private AlertDialogHelper alertDialogHelper;

    @InjectView(R.id.swipy_users)
    private SwipyRefreshLayout swipyRefreshLayout;

    @InjectView(R.id.lv_users)
    private ListView lvUsers;

    /**
     * Created lazily and kept when the view is recreated, so users already loaded survive and no
     * new fetch starts while it holds rows.
     */
    UsersListAdapter adapter;
    /**
     * Wraps the adapter to animate rows as they appear; it is created once, like the adapter it
     * wraps.
     */
    ScaleInAnimationAdapter animAdapter;
    private Role userRole;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (userRole == null) {
            userRole = privatePersistentCache.get(CacheId.ROLE, Role.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_users_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needed so onCreateOptionsMenu runs and the my-profile item appears.
        setHasOptionsMenu(true);
        initLayout();
        if (adapter == null) {
            adapter = new UsersListAdapter(getActivity(), this);
        }
        // The list shows this view instead of rows while the adapter is empty.
        lvUsers.setEmptyView(view.findViewById(R.id.lv_empty_view));
        if (animAdapter == null) {
            animAdapter = new ScaleInAnimationAdapter(adapter);
        }
        // The animation adapter needs its list view before it is set as the list's adapter.
        animAdapter.setAbsListView(lvUsers);
        lvUsers.setAdapter(animAdapter);

        // Fetches only when nothing is loaded; the spinner stays on until the result arrives.
        if (adapter.isEmpty()) {
            swipyRefreshLayout.setRefreshing(true);
            getNewestUsersFromServer();
        }

        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Users list")
                .putContentType("Users")
                .putContentId("USERS_LIST"));
    }

    private void getNewestUsersFromServer() {
        userFacade.listNewestUsers();
    }

    private void getOlderUsersFromServer() {
        // Passes the number of users already loaded as the argument; for example, with 40 rows
        // shown it calls listOlderUsers(40).
        userFacade.listOlderUsers(adapter.getCount());
    }

    @Override
    public void onResume() {
        super.onResume();
        Ln.d("registering to eventBus");
        // Sticky registration delivers a list result that was posted while the fragment was
        // paused.
        eventBus.registerSticky(this);
    }

    @Override
    public void onPause() {
        Ln.d("unregistering from eventBus");
        eventBus.unregister(this);
        super.onPause();
    }

    private void initLayout() {
        // The layout shows its own spinner during a swipe; onEvent turns it off when the result
        // arrives.
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                switch (direction) {
                    case TOP:
                        getNewestUsersFromServer();
                        break;
                    case BOTTOM:
                        getOlderUsersFromServer();
                        break;
                    default:
                        // Swipe directions other than TOP and BOTTOM start no request.
                        Ln.i("onRefresh() unhandled direction: " + direction + ". No action will be taken.");
                        break;
                }
            }
        });
    }

    public void onEvent(UserListEvent event) {
        // Removing the sticky copy stops the same list from being merged again on the next
        // onResume.
        eventBus.removeStickyEvent(event);

        // Turned off for every outcome, including errors and non-success statuses, so the spinner
        // never stays on after a response.
        swipyRefreshLayout.setRefreshing(false);
        if (event.getErrorKind() != null) {
            // Only status 401 leads to re-login; any other error shows a generic dialog and keeps
            // the current rows.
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
                                getActivity().finish();

                                sweetAlertDialog.dismiss();
                            }
                        }
                );
            } else {
                alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title, getString(R.string.groupin_processing_error_combined), R.string.dialog_ok, null);
            }
        } else {
            //update Users
            // Only the exact string "SUCCESS" stores the checksum and merges; other statuses just
            // stop the spinner.
            if (event.userList.getApiResponseStatus().equals("SUCCESS")) {
                //merge old and new Users
                cache.put(CacheId.LAST_USER_LIST_CHECKSUM, event.userList.getChecksum());
                // A null list still counts as success: the checksum is stored and the rows already
                // shown stay as they are.
                if (event.userList.getUserList() != null) {
                    Ln.i("onEvent(UserListEvent) output has %d users", event.userList.getUserList().size());
                    // merge removes duplicates and re-sorts, so overlapping pages from top and
                    // bottom refreshes do not repeat users.
                    adapter.merge(event.userList.getUserList());
                } else {
                    Ln.i("onEvent(UserListEvent) returned userList is null. Remaining with the actual users");
                }
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_user_list, menu);
        MenuItem myProfileItem = menu.findItem(R.id.menuItemMyProfile);
        // The icon is set only when the inflated menu actually contains the item.
        if (myProfileItem != null)
            myProfileItem.setIcon(new IconDrawable(getContext(), IoniconsIcons.ion_android_contact)
                    .colorRes(R.color.appNavBar_accentColor).actionBarSize());
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menuItemMyProfile) {
            // The user comes from the persistent cache and the role from the private cache read in
            // onCreate. Both are wrapped in NetworkUserInfo, the same extra type that the
            // adapter's row clicks send.
            UserEntity user = cache.get(CacheId.USER, UserEntity.class);
            Intent userDetailsIntent = new Intent(getActivity(), UserDetailsActivity.class);
            userDetailsIntent.putExtra("intent_param_user_details_user_info", new NetworkUserInfo(userRole, user));
            // Uses request code 5004, the same as row clicks, so results from both paths come back
            // to onActivityResult.
            startActivityForResult(userDetailsIntent, 5004);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //reload the list from the server after returning from user details
        if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
            // The request code is not checked, so both RESULT_OK and RESULT_CANCELED from any
            // started activity drop the stored checksum and start a fresh fetch of the newest
            // users with the spinner showing.
            cache.remove(CacheId.LAST_USER_LIST_CHECKSUM);
            swipyRefreshLayout.setRefreshing(true);
            getNewestUsersFromServer();
        }
    }
}
