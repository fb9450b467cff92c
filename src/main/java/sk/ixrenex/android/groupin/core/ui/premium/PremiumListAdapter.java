/*
 * List adapter for premium groups. It inflates rows from layout_premium_preview, caches their
 * views in a PremiumViewHolder and delegates all binding to PremiumLayoutCreator. Tapping a row
 * opens PremiumPostsListActivity through the fragment with request code 5005. merge folds each
 * newly downloaded batch into the current list, and clear empties it; both refresh the list view.
 */
package sk.ixrenex.android.groupin.core.ui.premium;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;
import roboguice.fragment.RoboFragment;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.helper.ui.AlertDialogHelper;
import sk.ixrenex.android.groupin.integration.model.GroupInfo;
import sk.ixrenex.android.groupin.integration.model.Role;

public class PremiumListAdapter extends BaseAdapter {

    @Inject
    private PremiumLayoutCreator layoutCreator;

    @Inject
    AlertDialogHelper alertDialogHelper;

    private List<GroupInfo> groups = new ArrayList<>();

    private LayoutInflater inflater;

    private final Activity activity;
    private final RoboFragment roboFragment;
    private final Role currentUserRole;

    public PremiumListAdapter(Activity activity, RoboFragment roboFragment, Role currentUserRole) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.roboFragment = roboFragment;
        this.currentUserRole = currentUserRole;

        // The adapter is created with new rather than by Guice, so its @Inject fields are filled
        // here; layoutCreator must be set before the first getView.
        RoboGuice.getInjector(activity).injectMembers(this);
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public GroupInfo getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are group ids, so they stay stable across merges.
        return groups.get(position).getGroupId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup cellView = (ViewGroup) convertView;
        PremiumViewHolder cellHolder;

        // A recycled row reuses the holder stored in its tag, which avoids repeated findViewById
        // lookups.
        if (cellView == null) {
            Ln.v("View was null, inflating new");
            cellView = (ViewGroup) inflater.inflate(R.layout.layout_premium_preview, parent, false);
            cellHolder = new PremiumViewHolder();
            cellHolder.tvPremiumAlreadyBought = (TextView) cellView.findViewById(R.id.tv_premium_already_bought);
            cellHolder.btnPremiumAccessNow = (Button) cellView.findViewById(R.id.btn_premium_buy);
            cellHolder.tvPremiumDate = (TextView) cellView.findViewById(R.id.tv_premium_preview_date);
            cellHolder.tvPremiumName = (TextView) cellView.findViewById(R.id.tv_premium_preview_name);
            cellHolder.tvUserName = (TextView) cellView.findViewById(R.id.tv_premium_by);
            cellHolder.ivPremiumAvatar = (ImageView) cellView.findViewById(R.id.iv_premium_avatar);
            cellHolder.ivUserAvatar = (CircleImageView) cellView.findViewById(R.id.iv_premium_preview_avatar);
            cellView.setTag(cellHolder);
        } else {
            cellHolder = (PremiumViewHolder) cellView.getTag();
        }

        final GroupInfo group = groups.get(position);

        layoutCreator.initPremiumLayout(group, cellHolder.tvUserName, cellHolder.tvPremiumDate, cellHolder.tvPremiumName,
                cellHolder.btnPremiumAccessNow, cellHolder.tvPremiumAlreadyBought, cellHolder.ivPremiumAvatar, cellHolder.ivUserAvatar, roboFragment);

        // The listener is replaced on every bind so that a recycled row opens its current group
        // and not the one it showed before.
        cellView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PremiumPostsListActivity.class);
                intent.putExtra("INTENT_PARAM_GROUP_INFO", group);
                roboFragment.startActivityForResult(intent, 5005);
            }
        });

        return cellView;
    }

    /**
     * Assumes both lists are ordered newest first. It adds to downloadedGroups, so the caller must
     * pass a mutable list, which becomes the new contents. For example, existing [6,5,4,3] and
     * downloaded [7,6,5] give [7,6,5,4,3]; downloaded [9,8] with no overlap give [9,8,6,5,4,3].
     */
    public void merge(List<GroupInfo> downloadedGroups) {

        Ln.d("Merging %d new groups", downloadedGroups.size());

        if (downloadedGroups.isEmpty()) {
            Ln.i("Downloaded grouops empty, returning");
            return;
        }

        if (groups.isEmpty()) {
            Ln.i("Existing groups empty, adding all downloaded groups");
            groups.addAll(downloadedGroups);
            notifyDataSetChanged();
            return;
        }

        int indexOfPreviouslyNewestGroup = -1;

        // Group ids are Integer objects, so the match below uses equals rather than ==.
        Integer downloadedGroupsOldestGroupId = downloadedGroups.get(downloadedGroups.size() - 1).getGroupId();

        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getGroupId().equals(downloadedGroupsOldestGroupId)) {
                // The index points just past the match, because the matched group is already the
                // last downloaded item. Existing items before it are dropped in favour of their
                // downloaded copies.
                indexOfPreviouslyNewestGroup = i + 1;
                break;
            }
        }

        if (indexOfPreviouslyNewestGroup != -1) {
            Ln.i("Copying the group starting from %d behind the downloaded groups", indexOfPreviouslyNewestGroup);

            for (int i = indexOfPreviouslyNewestGroup; i < groups.size(); i++) {
                downloadedGroups.add(groups.get(i));
            }

            groups.clear();
            groups.addAll(downloadedGroups);
            notifyDataSetChanged();
        } else {
            Ln.i("All downloaded are newer than the newest existing, appending them to the beginning");
            // With no overlap, the whole batch is treated as newer and placed ahead of every
            // existing group.
            downloadedGroups.addAll(groups);
            groups.clear();
            groups.addAll(downloadedGroups);
            notifyDataSetChanged();
        }
    }

    private static class PremiumViewHolder {
        ImageView ivPremiumAvatar;
        Button btnPremiumAccessNow;
        TextView tvPremiumAlreadyBought;
        TextView tvPremiumName;
        CircleImageView ivUserAvatar;
        TextView tvPremiumDate;
        TextView tvUserName;
    }

    public void clear() {
        groups.clear();
        notifyDataSetChanged();
    }
}
