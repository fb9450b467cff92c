/*
 * Backs the events list with a list of EventInfo kept newest first, where the last element counts
 * as the oldest one shown. The fragment passes each downloaded page to merge, which splices it
 * into that list by event id and tells the list to redraw. getView binds one row per event through
 * the injected layout creator. Tapping a row opens the details screen for a result, and because it
 * is started from the fragment, the result comes back to the fragment's onActivityResult under
 * request code 5002.
 */
package sk.ixrenex.android.groupin.core.ui.event;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.joanzapata.iconify.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;
import roboguice.fragment.RoboFragment;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.integration.model.EventInfo;

public class EventsListAdapter extends BaseAdapter {

    /**
     * Filled by the injectMembers call in the constructor, so it is null until construction
     * finishes, and getView depends on it.
     */
    @Inject
    private EventLayoutCreator layoutCreator;

    private LayoutInflater inflater;
    /**
     * Only merge and clear change this list, while getCount, getItem and getItemId index straight
     * into it by position.
     */
    private List<EventInfo> events = new ArrayList<>();
    private final Activity activity;
    private final RoboFragment roboFragment;

    public EventsListAdapter(final Activity activity, final RoboFragment roboFragment) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.roboFragment = roboFragment;
        // Runs after the fields are set; without it layoutCreator stays null and the first getView
        // call fails.
        RoboGuice.getInjector(activity).injectMembers(this);
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public EventInfo getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The event id, unboxed and widened to long, serves as the row id.
        return events.get(position).getEventId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup eventLayout = (ViewGroup)convertView;
        EventViewHolder evHolder;
        // A recycled row already carries its holder in its tag, so the findViewById lookups run
        // only for freshly inflated rows.
        if (eventLayout == null) {
            Ln.v("View was null, inflating new");
            eventLayout = (ViewGroup)inflater.inflate(R.layout.layout_event_preview, parent, false);
            evHolder = new EventViewHolder();
            evHolder.tvEventName = (TextView)eventLayout.findViewById(R.id.tv_event_preview_name);
            evHolder.itvEventDate = (IconTextView)eventLayout.findViewById(R.id.itv_event_preview_date);
            evHolder.tvEventDescription = (TextView)eventLayout.findViewById(R.id.tv_event_preview_description);
            evHolder.itvEventLocation = (IconTextView)eventLayout.findViewById(R.id.itv_event_location);
            evHolder.itvEventPrice = (IconTextView)eventLayout.findViewById(R.id.itv_event_price);

            evHolder.ivEventCalendar = (ImageView)eventLayout.findViewById(R.id.iv_event_preview_date_icon);
            evHolder.ivEventAvatar = (ImageView)eventLayout.findViewById(R.id.iv_event_avatar);

            eventLayout.setTag(evHolder);
        } else {
            evHolder = (EventViewHolder)eventLayout.getTag();
        }
        final EventInfo event = events.get(position);

        layoutCreator.initEventLayout(activity, event, evHolder.ivEventCalendar, evHolder.tvEventName,
                evHolder.itvEventDate, evHolder.tvEventDescription, evHolder.ivEventAvatar, evHolder.itvEventLocation,
                evHolder.itvEventPrice);

        // The listener is replaced on every bind so that a recycled row opens the event it now
        // shows, not the one it was first built for.
        eventLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentEventDetails = new Intent(activity, EventDetailsActivity.class);
                intentEventDetails.putExtra("intent_param_event_info", event);
                // roboFragment is used instead of activity so that the result is delivered to EventsListFragment
                roboFragment.startActivityForResult(intentEventDetails, 5002);
            }
        });

        return eventLayout;
    }

    /**
     * In the last two cases the passed list itself is extended and then copied into events, so the
     * caller's list changes too.
     */
    public void merge(List<EventInfo> downloadedEvents) {
        Ln.d("Merging %d new events", downloadedEvents.size());
        if (downloadedEvents.isEmpty()) {
            Ln.i("Downloaded events empty, returning");
            return;
        }

        if (this.events.isEmpty()) {
            Ln.i("Existing events empty, adding all downloaded events");
            this.events.addAll(downloadedEvents);
            this.notifyDataSetChanged();
            return;
        }

        // An older page (its oldest event precedes the oldest shown; ids grow as events are
        // added) goes behind the existing events. Events added since shift the page, so its
        // newest events may already be shown; only those older than the oldest shown are added.
        final Integer oldestShown = this.events.get(this.events.size() - 1).getEventId();
        // Example: with [10, 9, 8] shown, the page [9, 8, 7, 6] ends at 6, which is below 8, so
        // only 7 and 6 are appended, giving [10, 9, 8, 7, 6].
        if (downloadedEvents.get(downloadedEvents.size() - 1).getEventId() < oldestShown) {
            Ln.i("Downloaded events reach past the oldest shown, adding the older ones to the end");
            for (EventInfo downloaded : downloadedEvents) {
                if (downloaded.getEventId() < oldestShown) {
                    this.events.add(downloaded);
                }
            }
            this.notifyDataSetChanged();
            return;
        }

        int copyStartInd = -1;
        Integer downOld = downloadedEvents.get(downloadedEvents.size() - 1).getEventId();
        for (int i = 0; i < events.size(); i++) {
            EventInfo ei = events.get(i);
            // equals compares the boxed ids by value, whereas == would compare Integer references.
            if (ei.getEventId().equals(downOld)) {
                copyStartInd = i + 1;
                break;
            }
        }

        // when the oldest downloaded event is already present, copy the existing events following it behind
        // the downloaded events
        if (copyStartInd != -1) {
            Ln.i("Copying the events starting from %d behind the downloaded events", copyStartInd);
            // Example: with [10, 9, 8] shown, the page [12, 11, 9] matches 9 at index 1, so 8 is
            // copied behind it and the list becomes [12, 11, 9, 8]. Shown events ahead of the
            // match, such as 10, are kept only if the page holds them.
            for (int i = copyStartInd; i < events.size(); i++) {
                downloadedEvents.add(events.get(i));
            }

            this.events.clear();
            this.events.addAll(downloadedEvents);
            this.notifyDataSetChanged();
            return;
        }

        // when the oldest downloaded event is not present, put all previously saved events behind
        // the downloaded
        Ln.i("All downloaded are newer than the newest existing, appending them to the beginning");
        // Example: with [10, 9, 8] shown, the page [13, 12, 11] has neither an older end nor a
        // matching oldest id, so the result is [13, 12, 11, 10, 9, 8].
        downloadedEvents.addAll(this.events);
        this.events.clear();
        this.events.addAll(downloadedEvents);
        this.notifyDataSetChanged();
    }

    public void clear() {
        this.events.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Stored in each inflated row's tag, so binding a recycled row skips the view lookups.
     */
    private static class EventViewHolder {
        TextView tvEventName;
        IconTextView itvEventDate;
        TextView tvEventDescription;
        ImageView ivEventCalendar;
        ImageView ivEventAvatar;
        IconTextView itvEventLocation;
        IconTextView itvEventPrice;
    }
}
