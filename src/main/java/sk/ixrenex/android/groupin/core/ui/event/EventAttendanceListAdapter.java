/*
 * Binds an event's attendance items to reusable user rows and merges downloaded attendance pages
 * into one list. getView recycles rows through a view holder, has the injected layout creator fill
 * the avatar and name, and attaches a click that opens that user's details. merge() and clear()
 * are the only writers of the backing list, and each change that alters it ends in
 * notifyDataSetChanged().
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

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.ui.user.UserDetailsActivity;
import sk.ixrenex.android.groupin.integration.model.EventAttendanceItem;
import sk.ixrenex.android.groupin.integration.model.EventInfo;
import sk.ixrenex.android.groupin.integration.model.NetworkUserInfo;
import sk.ixrenex.android.groupin.integration.model.Role;

/**
 * List adapter for an event's attendance rows, one row per attending user. Rows stay in the order
 * merge() builds: a newer download before the existing rows, an older page behind them.
 */
public class EventAttendanceListAdapter extends BaseAdapter {

    /**
     * Created from the activity in the constructor and used only when no recycled row is
     * available.
     */
    private LayoutInflater inflater;

    private List<EventAttendanceItem> attendanceItems = new ArrayList<EventAttendanceItem>();

    /**
     * Stays null until the constructor's injectMembers call, and getView relies on it.
     */
    @Inject
    private EventAttendanceLayoutCreator layoutCreator;

    private final Activity activity;
    private final EventInfo eventInfo;

    /**
     * Caches a row's two child views so a recycled row skips findViewById.
     */
    private static class EventAttendanceViewHolder {
        TextView tvUserName;
        ImageView ivUserAvatar;
    }

    public EventAttendanceListAdapter(Activity activity, EventInfo eventInfo) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.eventInfo = eventInfo;
        // Fills the @Inject field layoutCreator from the activity's injector.
        RoboGuice.getInjector(activity).injectMembers(this);
    }

    @Override
    public int getCount() {
        return attendanceItems.size();
    }

    @Override
    public EventAttendanceItem getItem(int position) {
        return attendanceItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row ID is the attending user's ID, unboxed from the same Integer that merge compares
        // with equals().
        return attendanceItems.get(position).getUser().getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewGroup layout;
        EventAttendanceViewHolder holder;

        if (convertView == null) {
            Ln.v("View was null, inflating new");
            // Passing the parent with attachToRoot false gives the row the parent's layout params
            // while leaving the ListView to add it.
            layout = (ViewGroup) inflater.inflate(R.layout.layout_user_preview, parent, false);
            holder = new EventAttendanceViewHolder();
            holder.tvUserName = (TextView) layout.findViewById(R.id.tv_user_preview_name);
            holder.ivUserAvatar = (ImageView) layout.findViewById(R.id.iv_user_preview_avatar);
            layout.setTag(holder);
        } else {
            layout = (ViewGroup) convertView;
            // A recycled row carries the holder stored by setTag when it was inflated, so this
            // cast holds as long as every row comes from the branch above.
            holder = (EventAttendanceViewHolder) layout.getTag();
        }

        final EventAttendanceItem eventAttendanceItem = attendanceItems.get(position);

        layoutCreator.initEventAttendanceLayout(activity, eventAttendanceItem, holder.ivUserAvatar, holder.tvUserName);

        // The listener is replaced on every bind, so a recycled row opens the user at its current
        // position, captured in the final local above.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, UserDetailsActivity.class);
                // The user is wrapped with Role.PUBLIC, and request code 5001 sends the result
                // back to the activity.
                intent.putExtra("intent_param_user_details_user_info", new NetworkUserInfo(Role.PUBLIC, eventAttendanceItem.getUser()));
                activity.startActivityForResult(intent, 5001);
            }
        });

        return layout;
    }

    /**
     * Adds to the passed list and then adopts it, so callers must not reuse it. Existing [A,B,C,D]
     * plus downloaded [X,B] gives [X,B,C,D]: A is dropped. Downloaded [X,Y] with no match is the
     * next older page and gives [A,B,C,D,X,Y].
     */
    public void merge(List<EventAttendanceItem> downloaded) {
        Ln.d("Merging %d new event attendance", downloaded.size());
        // An empty download changes nothing and skips the notify.
        if (downloaded.isEmpty()) {
            Ln.i("Downloaded event attendance empty, returning");
            return;
        }
        if (attendanceItems.isEmpty()) {
            Ln.i("Existing events empty, adding all downloaded events");
            attendanceItems.addAll(downloaded);
            notifyDataSetChanged();
            return;
        }
        // Only the last downloaded user's ID decides the merge; Integer.equals compares the boxed
        // IDs by value, not by identity.
        final Integer lastUserId = downloaded.get(downloaded.size() - 1).getUser().getId();
        int start = -1;
        // Scans from the top, so the first existing row with that user ID wins.
        for (int i = 0; i < attendanceItems.size(); i++) {
            if (attendanceItems.get(i).getUser().getId().equals(lastUserId)) {
                // the last downloaded item is already present, keep the existing items after it
                start = i + 1;
                break;
            }
        }
        // If the match is the last existing row, start equals the size, nothing is copied and the
        // list becomes exactly the downloaded items.
        if (start != -1) {
            Ln.i("Copying the events starting from %d behind the downloaded events", start);
            for (int i = start; i < attendanceItems.size(); i++) {
                downloaded.add(attendanceItems.get(i));
            }
            // The downloaded list now holds the merged result, so it is copied into the same
            // backing list object.
            attendanceItems.clear();
            attendanceItems.addAll(downloaded);
            notifyDataSetChanged();
            return;
        }
        // Any download whose last user is absent lands here, after all existing rows.
        Ln.i("No downloaded item is present, appending the older page to the end");
        attendanceItems.addAll(downloaded);
        notifyDataSetChanged();
    }

    /**
     * Empties the list; the details fragment calls this before rebuilding its layout so the next
     * load starts from the empty case of merge.
     */
    public void clear() {
        attendanceItems.clear();
        notifyDataSetChanged();
    }
}
