/*
 * Feeds a ListView with NetworkUserInfo rows. Each row is bound through the injected
 * UsersLayoutCreator and reused through a view holder stored in the row's tag. Clicking a row
 * opens user details for a result, started from the owning fragment so that fragment's
 * onActivityResult receives it. merge folds newly downloaded users into the current ones, drops
 * duplicates through a HashSet and re-sorts, so the display order always comes from the elements'
 * natural ordering.
 */
package sk.ixrenex.android.groupin.core.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.inject.Inject;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import roboguice.RoboGuice;
import roboguice.fragment.RoboFragment;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.integration.model.NetworkUserInfo;

public class UsersListAdapter extends BaseAdapter {
	private final RoboFragment roboFragment;
	private LayoutInflater inflater;
	private final Activity activity;

	/**
	 * Null until injectMembers runs in the constructor; getView relies on it being set.
	 */
	@Inject private UsersLayoutCreator layoutCreator;

	/**
	 * Owned by the adapter; callers change it only through merge and clear, and both notify the
	 * list.
	 */
	private List<NetworkUserInfo> users = new ArrayList<>();

    static private class UserViewHolder {
        CircleImageView ivUserAvatar;
        TextView tvUserName;
    }

    public UsersListAdapter(Activity activity, RoboFragment roboFragment) {
		inflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.roboFragment = roboFragment;
		// the members of this class are injected by Guice
		RoboGuice.getInjector(activity).injectMembers(this);
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public NetworkUserInfo getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Requires every entry to have a user with a non-null id.
		return users.get(position).getUser().getId().intValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        ViewGroup itemView;
        UserViewHolder holder;

		// Inflates and looks up child views only for new rows; a recycled row reuses the holder
		// from its tag and skips the findViewById calls.
		if (convertView == null) {
			Ln.v("View was null, inflating new");
			itemView = (ViewGroup) inflater.inflate(R.layout.layout_user_preview, parent, false);

            //create new view-holder and initialize it
            holder = new UserViewHolder();
            holder.tvUserName = (TextView) itemView.findViewById(R.id.tv_user_preview_name);
            holder.ivUserAvatar = (CircleImageView)itemView.findViewById(R.id.iv_user_preview_avatar);
            itemView.setTag(holder);
		} else {
            itemView = (ViewGroup) convertView;
            // get the holder
            holder = (UserViewHolder) itemView.getTag();
		}

        // Final so the click listener can capture it; the listener is replaced on every bind, so a
        // recycled row always opens the user it currently shows.
        final NetworkUserInfo networkUserInfo = users.get(position);
        layoutCreator.initUsersLayout(activity, networkUserInfo.getUser(), holder.ivUserAvatar, holder.tvUserName);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent userDetailsIntent = new Intent(activity, UserDetailsActivity.class);
                userDetailsIntent.putExtra("intent_param_user_details_user_info", networkUserInfo);
                // Started through the fragment, not the activity, so the result reaches
                // UsersListFragment.onActivityResult; that fragment's own profile item uses the
                // same code 5004.
                roboFragment.startActivityForResult(userDetailsIntent, 5004);
            }
        });

        return itemView;
    }

	public void merge(List<NetworkUserInfo> downloaded) {
		Ln.d("Merging %d new users", downloaded.size());
		if (downloaded.isEmpty()) {
			Ln.i("Downloaded users empty, returning");
			return;
		}
		// With nothing loaded yet there is nothing to deduplicate, so the downloaded list is
		// copied and sorted directly.
		if (users.isEmpty()) {
			Ln.i("Existing users empty, adding all downloaded users");
			users.addAll(downloaded);
			Collections.sort(users);
			notifyDataSetChanged();
			return;
		}

		int usersCount = users.size();
		int downloadedCount = downloaded.size();
		// Duplicates are found through NetworkUserInfo's equals and hashCode. For example, 20
		// existing users and 10 downloaded, 4 of them already present, give 26 merged.
		Set<NetworkUserInfo> merged = new HashSet<>(users);
		merged.addAll(downloaded);
		int mergedCount = merged.size();

		Ln.d("users %d, downloaded: %d, merged: %d", usersCount, downloadedCount, mergedCount);

		users.clear();
		users.addAll(merged);
		// HashSet iteration order is arbitrary, so this sort alone fixes the display order.
		Collections.sort(users);
		notifyDataSetChanged();
	}

	/**
	 * Clears actual list of users
	 */
	public void clear() {
		users.clear();
		notifyDataSetChanged();
	}
}
