/*
 * Shows one event as a list header above its attendance list, lets the user switch their
 * attendance, pull for newer or older attendees and, as an admin, edit or delete the event. The
 * event comes from the host activity's intent and is replaced by a successful details response or
 * an edit result. Requests go out through EventFacade, and results come back as sticky EventBus
 * events that are only received between onResume and onPause and are removed once handled.
 * Attendance results are merged into the adapter, while a details result clears it and rebuilds
 * the layout, which then refetches the newest attendance.
 */
package sk.ixrenex.android.groupin.core.ui.event;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.Inject;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.IoniconsIcons;
import com.joanzapata.iconify.widget.IconButton;
import com.joanzapata.iconify.widget.IconTextView;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import de.greenrobot.event.EventBus;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;
import nautilus.framework.mobile.android.core.cache.persistent.PrivatePersistent;

import org.apache.commons.lang3.StringUtils;

import roboguice.activity.RoboAppCompatActivity;
import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.helper.ui.AlertDialogHelper;
import sk.ixrenex.android.groupin.core.ui.login.LoginActivity;
import sk.ixrenex.android.groupin.integration.model.EventAttendanceType;
import sk.ixrenex.android.groupin.integration.model.EventInfo;
import sk.ixrenex.android.groupin.integration.model.Role;
import sk.ixrenex.android.groupin.integration.service.EventFacade;
import sk.ixrenex.android.groupin.integration.service.event.EventAttendanceListEvent;
import sk.ixrenex.android.groupin.integration.service.event.EventDeleteEvent;
import sk.ixrenex.android.groupin.integration.service.event.EventDetailsEvent;

/**
 * Serves as click listener for both attendance buttons; onClick decides from the stored event, not
 * from which button was tapped.
 */
public class EventDetailsFragment extends RoboFragment implements View.OnClickListener {

    /**
     * Injected views are set by super.onViewCreated, so initLayout may only run after that call.
     */
    @InjectView(R.id.lv_event_attendance)
    private ListView lvEventAttendance;

    @InjectView(R.id.swipy_event_attendance)
    private SwipyRefreshLayout swipyRefreshLayout;

    /**
     * Read only once, for the user's role.
     */
    @Inject
    @PrivatePersistent
    private Cache privatePersistentCache;

    @Inject
    private EventBus eventBus;

    @Inject
    private EventFacade eventFacade;

    /**
     * Holds the auth token and the attendance checksum, both written or removed here.
     */
    @Inject
    @Persistent
    private Cache cache;

    @Inject
    private AlertDialogHelper alertDialogHelper;

    @Inject
    private EventLayoutCreator layoutCreator;

    @Inject
    private Tracker tracker;

    /**
     * Kept across view re-creation as a field, so loaded rows survive and initLayout creates it
     * only once.
     */
    private EventAttendanceListAdapter adapter;

    /**
     * Current event; every request, header and tracking label reads its ID and fields from here.
     */
    private EventInfo event;

    private ScaleInAnimationAdapter animAdapter;

    /**
     * Loaded from the cache once and decides whether the admin menu is shown.
     */
    private Role userRole;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launching intent must carry the event, since it is dereferenced a few lines below
        // for the tracking label.
        event = getActivity().getIntent().getParcelableExtra("intent_param_event_info");
        if (userRole == null) {
            userRole = privatePersistentCache.get(CacheId.ROLE, Role.class);
        }

        // Without this call onCreateOptionsMenu would never be called for this fragment.
        setHasOptionsMenu(true);

        tracker.setScreenName("EventDetails");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // For event 42 named "Summer football tournament", abbreviate(name, 20) keeps 17
        // characters plus "...", giving the label "42: 'Summer football t...'".
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Event")
                .setAction("View")
                .setLabel(String.format("%d: '%s'", event.getEventId(), StringUtils.abbreviate(event.getName(), 20)))
                .build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment manager attaches the view, so attachToRoot stays false.
        View rootView = inflater.inflate(R.layout.fragment_event_details, container, false);
        ((RoboAppCompatActivity) getActivity()).setSupportActionBar((Toolbar) rootView.findViewById(R.id.toolbar));
        ((RoboAppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after super.onViewCreated so the injected list and refresh layout are already set.
        initLayout();

        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Event details").putContentType("Events").putContentId("EVENT_DETAILS").putCustomAttribute("Event ID", String.valueOf(event.getEventId())));
    }

    private void initLayout() {
        // Guards against a second header when initLayout runs again after a details response.
        if (lvEventAttendance.getHeaderViewsCount() == 0) {
            lvEventAttendance.addHeaderView(createListHeader());
        }
        // The saved checksum is dropped only when a new adapter is made, that is when no
        // attendance rows are held yet.
        if (adapter == null) {
            adapter = new EventAttendanceListAdapter(getActivity(), event);

            // invalidate the saved checksum
            cache.remove(CacheId.LAST_EVENT_ATTENDANCE_LIST_CHECKSUM);
        }
        if (animAdapter == null) {
            animAdapter = new ScaleInAnimationAdapter(adapter);
        }
        // The animation adapter needs its list view before it is set as the list's adapter. It is
        // bound again each time, as a re-created view brings a new list view.
        animAdapter.setAbsListView(lvEventAttendance);
        lvEventAttendance.setAdapter(animAdapter);

        // A pull at the top fetches the newest attendance; a pull at the bottom pages older
        // attendance using the loaded row count.
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                switch (direction) {
                    case TOP:
                        getNewestEventAttendanceFromServer();
                        break;
                    case BOTTOM:
                        getOlderEventAttendanceFromServer();
                        break;
                    default:
                        Ln.i("onRefresh() unhandled direction: " + direction + ". No action will be taken.");
                }
            }
        });

        // Loads automatically only on an empty list: on first show and after a details response
        // has cleared the adapter.
        if (adapter.isEmpty()) {
            swipyRefreshLayout.setRefreshing(true);
            getNewestEventAttendanceFromServer();
        }

        updateListHeader();
    }

    View createListHeader() {
        // A null parent leaves the header without layout params until the list adds it.
        return LayoutInflater.from(getActivity()).inflate(R.layout.layout_event_details_header, null, false);
    }

    void updateListHeader() {
        // Header views are looked up through the activity rather than through the view returned by
        // createListHeader.
        Activity activity = getActivity();

        ImageView ivEventPreviewDateIcon = (ImageView) activity.findViewById(R.id.iv_event_preview_date_icon);
        ImageView ivEventPreviewAvatar = (ImageView) activity.findViewById(R.id.iv_event_avatar);
        TextView tvEventPreviewName = (TextView) activity.findViewById(R.id.tv_event_preview_name);
        IconTextView itvPreviewEventDate = (IconTextView) activity.findViewById(R.id.itv_event_preview_date);

        TextView tvEventPreviewDesc = (TextView) activity.findViewById(R.id.tv_event_preview_description);
        IconTextView itvEventLocation = (IconTextView) activity.findViewById(R.id.itv_event_location);
        IconTextView itvEventPrice = (IconTextView) activity.findViewById(R.id.itv_event_price);

        IconButton icbEventAttendingGoing = (IconButton) activity.findViewById(R.id.icb_event_attendance_going);
        IconButton icbEventAttendingNotGoing = (IconButton) activity.findViewById(R.id.icb_event_attendance_not_going);

        layoutCreator.initEventLayout(getActivity(), event, ivEventPreviewDateIcon, tvEventPreviewName, itvPreviewEventDate, tvEventPreviewDesc, ivEventPreviewAvatar, itvEventLocation, itvEventPrice);

        // Any attendance other than ATTENDING falls to the default branch, so exactly one of the
        // two buttons is visible.
        switch (event.getAttendance().getMyAttendance()) {
            case ATTENDING:
                icbEventAttendingGoing.setVisibility(View.VISIBLE);
                icbEventAttendingNotGoing.setVisibility(View.GONE);
                break;
            case NOT_ATTENDING:
            default:
                icbEventAttendingGoing.setVisibility(View.GONE);
                icbEventAttendingNotGoing.setVisibility(View.VISIBLE);
                break;
        }

        // Both buttons share onClick, which toggles the stored attendance.
        icbEventAttendingGoing.setOnClickListener(this);
        icbEventAttendingNotGoing.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Ln.d("registering to eventBus");
        // Sticky registration also delivers the latest event of each type posted while this
        // fragment was paused.
        eventBus.registerSticky(this);
    }

    @Override
    public void onPause() {
        Ln.d("unregistering from eventBus");
        // Unregistered before super.onPause, so no results are handled while the fragment is
        // paused.
        eventBus.unregister(this);
        super.onPause();
    }

    private void getNewestEventAttendanceFromServer() {
        eventFacade.listNewestEventAttendance(this.event.getEventId());
    }

    private void getOlderEventAttendanceFromServer() {
        // Passes the number of rows loaded so far, e.g. 20 when 20 attendees are shown.
        eventFacade.listOlderEventAttendance(this.event.getEventId(), adapter.getCount());
    }

    private void registerToEvent() {
        // In the shown code the indicator is hidden only on the success branch of the details
        // handler.
        alertDialogHelper.showLoadingIndicator();
        eventFacade.changeAttendance(event.getEventId(), EventAttendanceType.ATTENDING);

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Event")
                .setAction("Register")
                .setLabel(String.format("%d: '%s'", event.getEventId(), StringUtils.abbreviate(event.getName(), 20)))
                .build());
    }

    private void unregisterFromEvent() {
        alertDialogHelper.showLoadingIndicator();
        eventFacade.changeAttendance(event.getEventId(), EventAttendanceType.NOT_ATTENDING);

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Event")
                .setAction("Unregister")
                .setLabel(String.format("%d: '%s'", event.getEventId(), StringUtils.abbreviate(event.getName(), 20)))
                .build());
    }

    public void onEvent(EventAttendanceListEvent event) {
        // Removed so a later registerSticky does not deliver the same result again.
        eventBus.removeStickyEvent(event);

        // The spinner stops on every outcome, success or error.
        swipyRefreshLayout.setRefreshing(false);

        if (event.getErrorKind() != null) {
            // A 401 asks the user to confirm, then drops the token, opens login and finishes the
            // host activity before dismissing the dialog.
            if (event.getResponseStatus() == 401) {
                alertDialogHelper.showWarningDialog(R.string.groupin_processing_error_title, R.string.groupin_authentication_error, R.string.dialog_ok, new SweetAlertDialog.OnSweetClickListener() {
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
                });
            } else {
                alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title, getString(R.string.groupin_processing_error_combined), R.string.dialog_ok, null);
            }
        } else {
            if (event.eventAttendanceList.getApiResponseStatus().equals("SUCCESS")) {
                // The checksum is stored on every successful response, even when the item list is
                // null.
                cache.put(CacheId.LAST_EVENT_ATTENDANCE_LIST_CHECKSUM, event.eventAttendanceList.getChecksum());
                if (event.eventAttendanceList.getEventAttendanceListItems() != null) {
                    Ln.i("onEvent(EventListEvent) output has %d events", event.eventAttendanceList.getEventAttendanceListItems().size());
                    // The adapter adopts this list, so it must not be reused afterwards.
                    adapter.merge(event.eventAttendanceList.getEventAttendanceListItems());
                } else {
                    Ln.i("onEvent(EventListEvent) returned eventList is null. Remaining with the actual events");
                }
            } else {
                alertDialogHelper.showFailedProcessing(R.string.groupin_event_details_attendance_loading_error_title, R.string.groupin_processing_error, R.string.dialog_ok);
            }
        }
    }

    /**
     * Handles the delete result with the same error handling as the other responses.
     */
    public void onEvent(EventDeleteEvent event) {
        eventBus.removeStickyEvent(event);

        if (event.getErrorKind() != null) {
            if (event.getResponseStatus() == 401) {
                alertDialogHelper.showWarningDialog(R.string.groupin_processing_error_title, R.string.groupin_authentication_error, R.string.dialog_ok, new SweetAlertDialog.OnSweetClickListener() {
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
                });
            } else {
                alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title, getString(R.string.groupin_processing_error_combined), R.string.dialog_ok, null);
            }
        } else {
            if (event.getErrorKind() != null) {
                alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title, getString(R.string.groupin_processing_error_combined), R.string.dialog_ok, null);
            } else {
                if (event.apiResponse.getApiResponseStatus().equals("SUCCESS")) {
                    Ln.i("onEvent(EventDeleteEvent)");
                    // On confirmation the host activity returns RESULT_OK to whichever activity
                    // started it, then closes.
                    alertDialogHelper.changeToSuccessfulProcessing(R.string.groupin_event_event_delete_confirm_title, R.string.groupin_event_event_delete_confirm_description, R.string.dialog_ok, new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    });
                } else {
                    alertDialogHelper.showFailedProcessing(R.string.groupin_event_details_event_delete_error_title, R.string.groupin_processing_error, R.string.dialog_ok);
                }
            }
        }
    }

    /**
     * A successful response replaces the stored event, empties the adapter and reruns initLayout,
     * which redraws the header and, the list being empty, refetches the newest attendance.
     */
    public void onEvent(EventDetailsEvent event) {
        // remove this sticky event so we don't process it again
        eventBus.removeStickyEvent(event);

        // hide the refresh indicator
        swipyRefreshLayout.setRefreshing(false);

        if (event.getErrorKind() != null) {

            if (event.getResponseStatus() == 401) {
                alertDialogHelper.showWarningDialog(R.string.groupin_processing_error_title, R.string.groupin_authentication_error, R.string.dialog_ok, new SweetAlertDialog.OnSweetClickListener() {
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
                });
            } else {
                alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title, getString(R.string.groupin_processing_error_combined), R.string.dialog_ok, null);
            }
        } else {
            if (event.eventInfo.getApiResponseStatus().equals("SUCCESS")) {
                this.event = event.eventInfo;
                adapter.clear();
                alertDialogHelper.hideLoadingIndicator();
                initLayout();
            } else if (event.eventInfo.getApiResponseStatus().equals("ERROR_NOT_AUTHENTICATED")) {
                cache.remove(CacheId.AUTH_TOKEN);

                Intent intent = new Intent(getActivity(), LoginActivity.class);
                Ln.d("Calling startActivity to start LoginActivity");
                startActivity(intent);
                Ln.d("Calling finish() for the parent activity");
                getActivity().finish();
            } else if (event.eventInfo.getApiResponseStatus().equals("ERROR_MAX_ATTENDING_USERS")) {
                // The event has reached its attendee limit, so the attendance change is refused
                // and the stored event stays as it was.
                alertDialogHelper.showWarningDialog(R.string.groupin_processing_error_title, R.string.groupin_event_details_error_event_full, R.string.dialog_ok);
            } else {
                alertDialogHelper.showFailedProcessing(R.string.groupin_event_details_attendance_loading_error_title, R.string.groupin_processing_error, R.string.dialog_ok);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The stored attendance decides the action: ATTENDING unregisters, anything else
        // registers.
        switch (event.getAttendance().getMyAttendance()) {
            case ATTENDING:
                unregisterFromEvent();
                break;
            case NOT_ATTENDING:
            default:
                registerToEvent();
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only ADMIN gets the edit and delete items; any other role, or a null role, gets no menu
        // items from here.
        if (userRole == Role.ADMIN) {
            Ln.d("onCreateOptionsMenu() user is ADMIN");
            inflater.inflate(R.menu.menu_event_details, menu);
            MenuItem deleteEventIcon = menu.findItem(R.id.menuItemEventDetailsDeleteEvent);
            // The icons are set only when the inflated menu actually contains these items.
            if (deleteEventIcon != null) {
                deleteEventIcon.setIcon(new IconDrawable(getContext(), IoniconsIcons.ion_android_delete)
                        .colorRes(R.color.appNavBar_accentColor)
                        .actionBarSize());
            }
            MenuItem editEventIcon = menu.findItem(R.id.menuItemEventDetailsEditEvent);
            if (editEventIcon != null) {
                editEventIcon.setIcon(new IconDrawable(getContext(), IoniconsIcons.ion_edit)
                        .colorRes(R.color.appNavBar_accentColor)
                        .actionBarSize());
            }
        } else {
            Ln.d("onCreateOptionsMenu() user is not ADMIN - the role is %s", userRole);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuItemEventDetailsDeleteEvent:
                alertDialogHelper.showConfirmDialog(R.string.groupin_event_details_delete_dialog_title, R.string.groupin_event_details_delete_confirm_dialog_question, R.string.dialog_ok, new AlertDialogHelper.AlertDialogListener() {
                    @Override
                    public void onConfirmClicked() {
                        // The delete request goes out only after confirmation; its result arrives
                        // as EventDeleteEvent.
                        eventFacade.deleteEvent(event.getEventId());
                    }
                });
                return true;
            case R.id.menuItemEventDetailsEditEvent:
                Intent editEventIntent = new Intent(getActivity(), EventEditActivity.class);
                editEventIntent.putExtra("intent_param_event_info", event);
                // Request code 5003 is matched in onActivityResult to pick up the edited event.
                startActivityForResult(editEventIntent, 5003);
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled edits and other request codes are ignored; on success the data must carry the
        // edited event.
        if (resultCode == Activity.RESULT_OK && requestCode == 5003) {
            event = data.getParcelableExtra("intent_param_event_edit_info");
            // The header is redrawn from the edited event and the newest attendance is fetched
            // again through the top-pull path.
            updateListHeader();
            swipyRefreshLayout.setRefreshing(true);
            getNewestEventAttendanceFromServer();
        }
    }
}
