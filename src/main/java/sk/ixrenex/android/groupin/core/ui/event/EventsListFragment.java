/*
 * Shows the event feed in a pull-to-refresh list. It loads the newest events on first display and
 * on a pull from the top, and older ones on a pull from the bottom. Requests go through the event
 * facade, and results come back as EventListEvent on the event bus, which the fragment receives
 * only between onResume and onPause. Successful pages are merged into the adapter, and
 * authentication failures clear the stored token and switch to the login screen. Administrators
 * also get an add-event menu item, and a successful return from adding an event or from the event
 * details screen triggers a fresh request for the newest events.
 */
package sk.ixrenex.android.groupin.core.ui.event;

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
import sk.ixrenex.android.groupin.integration.model.Role;
import sk.ixrenex.android.groupin.integration.service.EventFacade;
import sk.ixrenex.android.groupin.integration.service.event.EventListEvent;

public class EventsListFragment extends RoboFragment {

    /**
     * Matched in onActivityResult next to 5002, the request code the list adapter uses for event
     * details.
     */
    static final int REQUEST_CODE_ADD_EVENT = 7001;

    @Inject
    private EventBus eventBus;
    @Inject
    private EventFacade eventFacade;
    /**
     * Holds the auth token and the event-list checksum, while the role comes from
     * privatePersistentCache below.
     */
    @Inject
    @Persistent
    private Cache cache;
    @Inject
    @PrivatePersistent
    private Cache privatePersistentCache;
    @Inject
    private AlertDialogHelper alertDialogHelper;

    @InjectView(R.id.swipy_events)
    private SwipyRefreshLayout swipyRefreshLayout;
    @InjectView(R.id.lv_events)
    private ListView lvEvents;

    /**
     * Read once in onCreate and checked by onCreateOptionsMenu to decide whether the add item
     * appears.
     */
    private Role userRole;

    /**
     * Both adapters are created once per fragment instance and reused when the view is rebuilt, so
     * loaded events outlive the view.
     */
    private EventsListAdapter adapter;
    private ScaleInAnimationAdapter animAdapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (userRole == null) {
            userRole = privatePersistentCache.get(CacheId.ROLE, Role.class);
        }

        // Without this the fragment's onCreateOptionsMenu is never called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_events_list, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initLayout();

        if (adapter == null) {
            adapter = new EventsListAdapter(getActivity(), this);
        }

        lvEvents.setEmptyView(view.findViewById(R.id.lv_empty_view));
        if (animAdapter == null) {
            animAdapter = new ScaleInAnimationAdapter(adapter);
        }
        // The animation adapter is given the list it animates before it is installed on that list.
        animAdapter.setAbsListView(lvEvents);
        lvEvents.setAdapter(animAdapter);

        // Only an empty adapter triggers the first load, so a rebuilt view keeps its events
        // without a new request. The spinner is turned on here because no swipe started it.
        if (adapter.isEmpty()) {
            swipyRefreshLayout.setRefreshing(true);
            getNewestEventsFromServer();
        }

        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Events list")
                .putContentType("Events")
                .putContentId("EVENTS_LIST"));
    }

    @Override
    public void onResume() {
        super.onResume();

        Ln.d("registering to eventBus");
        // Sticky registration delivers the last posted EventListEvent at once, so a response that
        // arrived while the fragment was paused is still handled.
        eventBus.registerSticky(this);
    }

    @Override
    public void onPause() {
        Ln.d("unregistering from eventBus");
        // Unregistering here stops onEvent from touching the view and adapter while the fragment
        // is paused.
        eventBus.unregister(this);

        super.onPause();
    }

    private void initLayout() {
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                switch (direction) {
                    case TOP:
                        EventsListFragment.this.getNewestEventsFromServer();
                        break;
                    case BOTTOM:
                        EventsListFragment.this.getOlderEventsFromServer();
                        break;
                    default:
                        // Only the two directions above start a request, so any other value leaves
                        // the spinner as the layout set it.
                        Ln.i("onRefresh() unhandled direction: " + direction + ". No action will be taken.");
                }
            }
        });
    }

    private void getNewestEventsFromServer() {
        eventFacade.listNewestEvents();
    }

    private void getOlderEventsFromServer() {
        // Passes the number of events the adapter already holds to the facade.
        eventFacade.listOlderEvents(adapter.getCount());
    }

    /**
     * Handles results of both the newest and the older request. Any response status other than the
     * two checked below leaves the list unchanged, with only the spinner stopped.
     */
    public void onEvent(EventListEvent event) {
        // remove the sticky event from the event bus
        eventBus.removeStickyEvent(event);

        // Stops the spinner on every outcome, including the refresh started by hand in
        // onViewCreated.
        swipyRefreshLayout.setRefreshing(false);

        // Error kind is checked first, and eventList is read only when no error kind is set.
        if (event.getErrorKind() != null) {
            // Unlike the ERROR_NOT_AUTHENTICATED branch, this one asks the user first. The
            // dialog's click then clears the token, opens login and finishes the host activity, so
            // Back does not lead back to the list.
            if (event.getResponseStatus() == 401) {
                alertDialogHelper.showWarningDialog(
                        R.string.groupin_processing_error_title,
                        R.string.groupin_authentication_error,
                        R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener()
                        {
                            @Override
                            public void onClick(final SweetAlertDialog sweetAlertDialog)
                            {
                                cache.remove(CacheId.AUTH_TOKEN);

                                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);

                                Ln.d("Calling startActivity to start LoginActivity");
                                startActivity(loginIntent);
                                Ln.d("Calling finish() for the parent activity");
                                getActivity().finish();

                                sweetAlertDialog.dismiss();
                            }
                        });
            } else {
                alertDialogHelper.showErrorDialog(
                        R.string.groupin_processing_error_title,
                        getString(R.string.groupin_processing_error_combined),
                        R.string.dialog_ok,
                        null);
            }
        } else if (event.eventList.getApiResponseStatus().equals("SUCCESS")) {
            // The checksum is stored even when the returned list is null.
            cache.put(CacheId.LAST_EVENT_LIST_CHECKSUM, event.eventList.getChecksum());
            if (event.eventList.getEventList() != null) {
                Ln.i("onEvent(EventListEvent) output has %d events", event.eventList.getEventList().size());
                // merge may extend this returned list in place while splicing it in.
                adapter.merge(event.eventList.getEventList());
            } else {
                Ln.i("onEvent(EventListEvent) returned eventList is null. Remaining with the actual events");
            }
        } else if (event.eventList.getApiResponseStatus().equals("ERROR_NOT_AUTHENTICATED")) {
            // remove the authentication token
            cache.remove(CacheId.AUTH_TOKEN);

            // Same steps as the 401 dialog's click, but run at once without a dialog.
            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);

            Ln.d("Calling startActivity to start LoginActivity");
            startActivity(loginIntent);
            Ln.d("Calling finish() for the parent activity");
            getActivity().finish();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // add the options (menu items) on the action bar only when the user is admin
        if (userRole == Role.ADMIN) {
            Ln.d("onCreateOptionsMenu() user is ADMIN");
            inflater.inflate(R.menu.menu_event_list, menu);

            MenuItem item = menu.findItem(R.id.menuItemAddEvent);
            // The null check keeps a menu resource without this item from failing here.
            if (item != null) {
                item.setIcon(new IconDrawable(getContext(), IoniconsIcons.ion_android_add_circle)
                        .colorRes(R.color.appNavBar_accentColor).actionBarSize());
            }
        } else {
            Ln.d("onCreateOptionsMenu() user is not ADMIN - the role is %s", userRole);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menuItemAddEvent:
                Intent intentAddEvent = new Intent(getActivity(), EventAddActivity.class);
                // Started from the fragment so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(intentAddEvent, REQUEST_CODE_ADD_EVENT);

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled returns do nothing. Both known codes request the newest page so that an added
        // or changed event shows up at the top.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case REQUEST_CODE_ADD_EVENT:
                    // event was added, update event list from server
                    getNewestEventsFromServer();
                    break;
                case 5002:
                    // returned from event details, update event list from server
                    getNewestEventsFromServer();
                    break;
            }

        }
    }
}
