/*
 * Shows the list of premium packages. When the view is created and the adapter is still empty, it
 * asks GroupFacade for the newest groups. The answer arrives later as a sticky GroupListEvent on
 * the EventBus and is merged into a PremiumListAdapter wrapped in a scale-in animation adapter.
 * The user's Role is read from the private persistent cache; it is passed to the adapter and
 * decides whether the admin add item appears in the menu. Events are received only between
 * onResume and onPause, so a response that arrives while paused waits as a sticky event until the
 * next registerSticky.
 */
package sk.ixrenex.android.groupin.core.ui.premium;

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
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.Inject;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.IoniconsIcons;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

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
import sk.ixrenex.android.groupin.integration.model.Role;
import sk.ixrenex.android.groupin.integration.service.GroupFacade;
import sk.ixrenex.android.groupin.integration.service.event.GroupListEvent;

public class PremiumListFragment extends RoboFragment {

    @InjectView(R.id.lv_premium)
    private ListView lvPremium;

    @Inject
    private EventBus eventBus;

    @Inject
    private Tracker tracker;

    private PremiumListAdapter adapter;

    private ScaleInAnimationAdapter animAdapter;

    @Inject
    @PrivatePersistent
    private Cache privatePersistentCache;

    @Inject
    private GroupFacade groupFacade;

    @Inject
    @Persistent
    private Cache cache;

    @Inject
    private AlertDialogHelper alertDialogHelper;

    private Role userRole;

    /**
     * Fragment lifecycle
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The role is null when nothing is cached. The adapter then receives null, and
        // onCreateOptionsMenu treats the user as non-admin.
        if (userRole == null)
            userRole = privatePersistentCache.get(CacheId.ROLE, Role.class);

        setHasOptionsMenu(true);

        tracker.setScreenName("CourseList");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_premium_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initLayout();

        // The adapter outlives view destruction for as long as the fragment lives, so items
        // already merged are reused by a new view instead of being fetched again.
        if (adapter == null)
            adapter = new PremiumListAdapter(getActivity(), this, userRole);


        lvPremium.setEmptyView(view.findViewById(R.id.lv_empty_view));

        // The animation wrapper is created only once, and always wraps the same adapter instance. It
        // is bound to each new list view.
        if (animAdapter == null) {
            animAdapter = new ScaleInAnimationAdapter(adapter);
        }
        animAdapter.setAbsListView(lvPremium);

        lvPremium.setAdapter(animAdapter);

        // An empty server result leaves the adapter empty, so every later view creation sends the
        // request again.
        if (adapter.isEmpty())
            getNewestPremiumFromServer();

        Answers.getInstance()
                .logContentView(new ContentViewEvent()
                        .putContentName("Premium packages list")
                        .putContentType("Premium packages")
                        .putContentId("PREMIUM_PACKAGES_LIST"));
    }

    @Override
    public void onResume() {
        super.onResume();

        Ln.d("registering to eventBus");
        // registerSticky also delivers a GroupListEvent that was posted while the fragment was
        // paused, as soon as it resumes.
        eventBus.registerSticky(this);
    }

    @Override
    public void onPause() {

        Ln.d("unregistering from eventBus");
        eventBus.unregister(this);

        super.onPause();
    }

    /**
     * View inicialization
     */

    private void initLayout() {

    }

    /**
     * Server communication
     */

    private void getNewestPremiumFromServer() {

        groupFacade.listNewest();
    }

    /**
     * REST API response
     */

    public void onEvent(final GroupListEvent e) {

        // Removing the sticky event stops the same response from being handled again on the next
        // registerSticky in onResume.
        eventBus.removeStickyEvent(e);

        if (e.getErrorKind() != null) {

            // A 401 means the stored auth token is no longer accepted. On OK the token is dropped
            // from the persistent cache, the login screen is started and the hosting activity is
            // finished. Every other error shows a generic dialog with no follow-up action.
            if (e.getResponseStatus() == 401) {

                alertDialogHelper.showWarningDialog(
                        R.string.groupin_processing_error_title,
                        R.string.groupin_authentication_error,
                        R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                                cache.remove(CacheId.AUTH_TOKEN);

                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                Ln.d("Calling startActivity to start LoginActivity");
                                startActivity(intent);

                                Ln.d("Calling finish() for the parent activity");
                                getActivity().finish();
                                dialog.dismiss();
                            }
                        }
                );

            } else {
                alertDialogHelper.showErrorDialog(
                        R.string.groupin_processing_error_title,
                        getString(R.string.groupin_processing_error_combined),
                        R.string.dialog_ok,
                        null);
            }

        } else {

            // A response with no error but a status other than SUCCESS changes nothing; the list
            // keeps its current items.
            if (e.groupList.getApiResponseStatus().equals("SUCCESS")) {
                adapter.merge(e.groupList.getGroupList());
            }
        }
    }

    /**
     * Material menu management
     */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

        // The enum is compared by reference, so a null role takes the else branch and no menu is
        // inflated.
        if (userRole == Role.ADMIN) {
            Ln.d("onCreateOptionsMenu() user is ADMIN");

            menuInflater.inflate(R.menu.menu_premium_list, menu);

            MenuItem item = menu.findItem(R.id.menuItemAddPremium);
            if (item != null)
                item.setIcon(new IconDrawable(getContext(), IoniconsIcons.ion_android_add_circle)
                        .colorRes(R.color.appNavBar_accentColor)
                        .actionBarSize());

        } else {
            Ln.d("onCreateOptionsMenu() user is not ADMIN - the role is %s", userRole);
        }

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menuItemAddPremium:

                Intent intent = new Intent(getActivity(), PremiumAddActivity.class);
                // onActivityResult does not check this request code, so any result that comes back
                // reloads the list.
                startActivityForResult(intent, 5006);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Handler for interactions with Activity
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Clearing first means the fetched list replaces what was shown instead of adding to it.
        // The result code is ignored, so a cancelled add also reloads.
        adapter.clear();
        getNewestPremiumFromServer();
    }
}
