/*
 * Backs a comment list with an in-memory list of CommentInfo. Rows are recycled through a tag-held
 * view holder and filled by the shared CommentLayoutCreator. merge folds each downloaded page into
 * the list, which is treated as ordered newest first. New pages can be older comments to append,
 * newer comments to prepend, or a refresh that overlaps existing comments. Every change to the
 * list is followed by notifyDataSetChanged so the list view redraws.
 */
package sk.ixrenex.android.groupin.core.ui.post;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.inject.Inject;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.integration.model.CommentInfo;

public class CommentsListAdapter extends BaseAdapter {

    /**
     * Set by the injector call in the constructor, not by a constructor parameter, so it is null
     * until that call has run.
     */
    @Inject
    CommentLayoutCreator layoutCreator;

    private List<CommentInfo> commentItems = new ArrayList<CommentInfo>();
    private LayoutInflater inflater;
    private final Activity activity;

    public CommentsListAdapter(Activity activity) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        RoboGuice.getInjector(activity).injectMembers(this);
    }

    @Override
    public int getCount() {
        return commentItems.size();
    }

    @Override
    public CommentInfo getItem(int i) {
        return commentItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id comes from the comment id, so comments must carry distinct ids for stable-id
        // lookups to work.
        return commentItems.get(i).getCommentId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        // A non-null view is a recycled row created by this method, so its tag already holds a
        // ViewHolder.
        ViewGroup commentLayout = (ViewGroup) view;

        if (commentLayout == null) {
            Ln.v("View was null, inflating new");
            commentLayout = (ViewGroup)inflater.inflate(R.layout.layout_comment_placeholder, viewGroup, false);
            commentLayout.setBackgroundColor(commentLayout.getContext().getResources().getColor(R.color.appSubitem_backgroundColor));

            viewHolder = new ViewHolder();
            viewHolder.tvUserName = (TextView) commentLayout.findViewById(R.id.txt_comment_name);
            viewHolder.ivUserAvatar = (CircleImageView) commentLayout.findViewById(R.id.img_comment_avatar);
            viewHolder.tvContent = (TextView) commentLayout.findViewById(R.id.txt_comment_content);
            viewHolder.tvDate = (TextView) commentLayout.findViewById(R.id.txt_comment_date);

            // Caching the child views in the tag avoids repeating four findViewById lookups every
            // time a row is rebound.
            commentLayout.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) commentLayout.getTag();
        }

        CommentInfo item = commentItems.get(i);
        layoutCreator.initCommentLayout(item, viewHolder.ivUserAvatar, viewHolder.tvUserName, viewHolder.tvContent, viewHolder.tvDate);

        return commentLayout;
    }

    /**
     * The caller's list is modified in place: the kept tail or the old items are added to it
     * before it is copied in.
     */
    public void merge(List<CommentInfo> items) {
        Ln.d("Merging %d new event attendance", items.size());
        if (items.isEmpty()) {
            Ln.i("Downloaded event attendance empty, returning");
            return;
        }

        if (commentItems.isEmpty()) {
            Ln.i("Existing events empty, adding all downloaded events");
            commentItems.addAll(items);
            notifyDataSetChanged();
            return;
        }

        // If the first downloaded item is earlier than the last existing item, the whole page is
        // appended.
        if (items.get(0).getAddedTimestamp().isBefore(commentItems.get(commentItems.size() - 1).getAddedTimestamp())) {
            Ln.i("All downloaded posts older, adding them to the end");
            commentItems.addAll(items);
            notifyDataSetChanged();
            return;
        }

        // The page's last element is its oldest comment, which anchors where the page overlaps the
        // existing list.
        Integer oldestDownloadedId = items.get(items.size() - 1).getCommentId();
        int posToCopyFrom = -1;
        for (int i = 0; i < commentItems.size(); i++) {
            if (commentItems.get(i).getCommentId().equals(oldestDownloadedId)) {
                // For example, with existing ids [5,4,3,2] and downloaded [7,6,4], id 4 sits at
                // index 1, so copying starts at 2. The result is [7,6,4,3,2], and 5 is dropped
                // because it lies before the anchor but is absent from the page.
                posToCopyFrom = i + 1;
                break;
            }
        }

        if (posToCopyFrom != -1) {
            Ln.i("Copying the events starting from %d behind the downloaded events", posToCopyFrom);
            for (int i = posToCopyFrom; i < commentItems.size(); i++) {
                items.add(commentItems.get(i));
            }

            commentItems.clear();
            commentItems.addAll(items);
            notifyDataSetChanged();
        } else {
            // No overlap was found, so the whole page goes before the existing comments; the list
            // is then rebuilt from the combined page.
            Ln.i("All downloaded are newer than the newest existing, appending them to the beginning");
            items.addAll(commentItems);
            commentItems.clear();
            commentItems.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        commentItems.clear();
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        CircleImageView ivUserAvatar;
        TextView tvUserName;
        TextView tvContent;
        TextView tvDate;
    }

}
