/*
 * Backs a list of post previews: it holds the posts in memory, newest first, reuses row views
 * through a holder, and leaves all filling of a row to the injected PostLayoutCreator with the
 * preview flag set. merge folds a freshly downloaded page into the current list, reload replaces
 * one post's comments, and clear empties the list; each change calls notifyDataSetChanged so the
 * list redraws. Tapping a row, its comment button or its share view opens PostDetailsActivity
 * through the fragment. Image views in rows moved to the scrap heap are emptied.
 */
package sk.ixrenex.android.groupin.core.ui.post;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.inject.Inject;
import com.joanzapata.iconify.widget.IconButton;
import com.joanzapata.iconify.widget.IconTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;
import roboguice.fragment.RoboFragment;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.integration.model.PostInfo;

public class PostsListAdapter extends BaseAdapter implements AbsListView.RecyclerListener {

    @Inject
    private PostLayoutCreator layoutCreator;

    /**
     * Kept newest first; merge relies on this when it compares first and last entries.
     */
    private List<PostInfo> posts = new ArrayList<>();
    private LayoutInflater inflater;
    private final Activity activity;
    RoboFragment fragment;

    public PostsListAdapter(Activity activity, RoboFragment fragment) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.fragment = fragment;
        // Fills layoutCreator, so no row can be bound before this line runs.
        RoboGuice.getInjector(activity).injectMembers(this);
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public PostInfo getItem(int position) {
        return posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row id is the post id widened to long.
        return posts.get(position).getPostId().intValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup postView = (ViewGroup) convertView;
        PostViewHolder holder;
        if (postView == null) {
            Ln.v("View was null, inflating new");
            postView = (ViewGroup) inflater.inflate(R.layout.layout_post_preview, parent, false);
            holder = new PostViewHolder();
            holder.tvPostBy = (TextView) postView.findViewById(R.id.tv_post_by);
            holder.itvPostDate = (IconTextView) postView.findViewById(R.id.itv_post_previev_date);
            holder.tvPostContent = (TextView) postView.findViewById(R.id.tv_post_list_preview_content);
            holder.vLineSeparator = postView.findViewById(R.id.v_line_separator);
            holder.ivPostAvatar = (CircleImageView) postView.findViewById(R.id.iv_post_preview_post_avatar);
            holder.llComments = (LinearLayout) postView.findViewById(R.id.ll_post_preview_comments);
            holder.vgImages = (ViewGroup) postView.findViewById(R.id.vg_post_images);
            holder.vgVideos = (ViewGroup) postView.findViewById(R.id.vg_post_videos);
            holder.vgAudios = (ViewGroup) postView.findViewById(R.id.vg_post_audios);
            holder.vgPdfs = (ViewGroup) postView.findViewById(R.id.vg_post_pdfs);
            holder.bAudioPlayPause = (Button) postView.findViewById(R.id.btn_play_pause);
            holder.bAudioStop = (Button) postView.findViewById(R.id.btn_stop);
            holder.sbAudioProgress = (SeekBar) postView.findViewById(R.id.sb_audio_progress);
            holder.tvAudioTime = (TextView) postView.findViewById(R.id.tv_audio_time);
            holder.vButtonsSeparator = postView.findViewById(R.id.v_buttons_separator);
            holder.icbComment = (IconButton) postView.findViewById(R.id.icb_comment);
            holder.vShare = postView.findViewById(R.id.v_share);
            postView.setTag(holder);
        } else {
            holder = (PostViewHolder) postView.getTag();
        }
        final PostInfo post = posts.get(position);
        // Runs on every bind, for new and recycled rows alike; it works because initPostLayout
        // clears each media container before adding views. The final true selects preview
        // rendering.
        layoutCreator.initPostLayout(activity, post, holder.ivPostAvatar, holder.tvPostBy, holder.itvPostDate, holder.tvPostContent,
                holder.vgImages, holder.vgVideos, holder.vgAudios, holder.vgPdfs, holder.vgAudioPlayer,
                holder.bAudioPlayPause, holder.bAudioStop, holder.sbAudioProgress, holder.tvAudioTime, holder.llComments, holder.vButtonsSeparator, holder.icbComment, holder.vShare, true);
        // One listener is shared by the row, the comment button and the share view, and each opens
        // the details screen for this post. Starting through the fragment delivers the result to
        // the fragment's onActivityResult with request code 5001.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PostDetailsActivity.class);
                intent.putExtra("intent_param_post_info", post);
                fragment.startActivityForResult(intent, 5001);
            }
        };
        postView.setOnClickListener(listener);
        holder.icbComment.setOnClickListener(listener);
        holder.vShare.setOnClickListener(listener);

        return postView;
    }

    /**
     * Entries are added to downloadedPosts itself, so the caller's list also ends up holding the
     * merged result.
     */
    public void merge(List<PostInfo> downloadedPosts) {
        Ln.d("Merging %d new posts", downloadedPosts.size());
        if (downloadedPosts.isEmpty()) {
            Ln.i("Downloaded posts empty, returning");
            return;
        }
        if (posts.isEmpty()) {
            Ln.i("Existing posts empty, adding all downloaded posts");
            posts.addAll(downloadedPosts);
            PostsListAdapter.this.notifyDataSetChanged();
            return;
        }

        // Both lists are treated as newest first, so index 0 is the newest post and the last index
        // is the oldest.
        PostInfo downloadedNewest = downloadedPosts.get(0);
        PostInfo downloadedOldest = downloadedPosts.get(downloadedPosts.size() - 1);
        PostInfo existingOldest = posts.get(posts.size() - 1);
        // A page whose newest post predates the oldest one shown is an older page, and it is
        // appended as a whole.
        if (downloadedNewest.getAddedTimestamp().isBefore(existingOldest.getAddedTimestamp())) {
            Ln.i("All downloaded posts older, adding them to the end");
            posts.addAll(downloadedPosts);
            PostsListAdapter.this.notifyDataSetChanged();
            return;
        }
        // Looks for the downloaded oldest post in the current list and keeps everything after it
        // behind the download. Example: existing ids 10, 9, 8, 7 and downloaded 12, 11, 9 give
        // startIndex 2, so 8 and 7 are appended and the list becomes 12, 11, 9, 8, 7; existing
        // post 10 is dropped.
        int startIndex = -1;
        Integer downloadedOldestId = downloadedOldest.getPostId();
        for (int i = 0; i < posts.size(); i++) {
            PostInfo post = posts.get(i);
            if (post.getPostId().equals(downloadedOldestId)) {
                startIndex = i + 1;
                break;
            }
        }
        if (startIndex != -1) {
            Ln.i("Copying the posts starting from %d behind the downloaded posts", startIndex);
            for (int i = startIndex; i < posts.size(); i++) {
                PostInfo post = posts.get(i);
                downloadedPosts.add(post);
            }
            posts.clear();
            posts.addAll(downloadedPosts);
            PostsListAdapter.this.notifyDataSetChanged();
            return;
        }
        // Reached when the download is newer than every existing post, or overlaps them in time
        // but its oldest post is not present (a post deleted meanwhile pulls an unseen older one
        // into the page). Only the existing posts older than that one go behind the downloaded.
        Ln.i("All downloaded are newer than the newest existing, appending them to the beginning");
        for (PostInfo post : posts) {
            // Existing posts with the same timestamp as the downloaded oldest are dropped, along
            // with every newer one.
            if (post.getAddedTimestamp().isBefore(downloadedOldest.getAddedTimestamp())) {
                downloadedPosts.add(post);
            }
        }
        posts.clear();
        posts.addAll(downloadedPosts);
        PostsListAdapter.this.notifyDataSetChanged();
    }

    /**
     * Only the comments of the matching entry are replaced, and its other fields keep their old
     * values. If several entries share the id, only the first is updated.
     */
    public void reload(PostInfo detailedPostInfo) {
        for (PostInfo post : posts) {
            if (post.getPostId().equals(detailedPostInfo.getPostId())) {
                post.setComments(detailedPostInfo.getComments());
                PostsListAdapter.this.notifyDataSetChanged();
                return;
            }
        }
        Ln.w("Wanted to reload post with id %d, but it was not present in the list", detailedPostInfo.getPostId());
    }

    public void clear() {
        posts.clear();
        PostsListAdapter.this.notifyDataSetChanged();
    }

    /**
     * Drops the images of rows leaving the screen so their bitmaps are not held while the row
     * waits for reuse. Other containers keep their views until the next bind clears them.
     */
    @Override
    public void onMovedToScrapHeap(View view) {
        PostViewHolder holder = (PostViewHolder) view.getTag();
        if (holder != null) {
            ViewGroup vgImages = holder.vgImages;
            int childCount = vgImages.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = vgImages.getChildAt(i);
                if (child instanceof ImageView) {
                    ImageView ivImage = (ImageView) child;
                    ivImage.setImageDrawable(null);
                    ivImage.setImageBitmap(null);
                }
            }
        }
    }

    /**
     * Caches one row's child views, so findViewById runs only when a row is first inflated;
     * recycled rows get it back from the view's tag.
     */
    private static class PostViewHolder {
        CircleImageView ivPostAvatar;
        TextView tvPostBy;
        IconTextView itvPostDate;
        TextView tvPostContent;
        View vLineSeparator;
        LinearLayout llComments;
        ViewGroup vgImages;
        ViewGroup vgVideos;
        ViewGroup vgAudios;
        ViewGroup vgPdfs;
        ViewGroup vgAudioPlayer;
        Button bAudioPlayPause;
        Button bAudioStop;
        SeekBar sbAudioProgress;
        TextView tvAudioTime;
        View vButtonsSeparator;
        IconButton icbComment;
        View vShare;
    }


}
