/*
 * Shows one post or lesson with its comment thread, and lets the user add comments, share the post
 * or, as an admin, delete it. onCreate reads the post from the host activity's intent and the
 * user's role from the private cache. onViewCreated builds a list whose header renders the post
 * and whose footer holds the comment box, then asks for the newest comments. Each server call goes
 * through a facade, and its answer comes back as a sticky EventBus event that an onEvent method
 * handles; those answers arrive only between onResume and onPause, and each handler removes its
 * sticky event first. Swiping at the top reloads the newest comments, and swiping at the bottom
 * pages older ones, using the count already loaded as the offset.
 */
package sk.ixrenex.android.groupin.core.ui.post;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amazonaws.services.s3.AmazonS3;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.Inject;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.IoniconsIcons;
import com.joanzapata.iconify.widget.IconTextView;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;
import nautilus.framework.mobile.android.core.cache.persistent.PrivatePersistent;

import org.apache.commons.lang3.StringUtils;

import retrofit.RetrofitError;

import roboguice.activity.RoboAppCompatActivity;
import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.config.GroupinConstants;
import sk.ixrenex.android.groupin.core.helper.ui.AlertDialogHelper;
import sk.ixrenex.android.groupin.core.ui.login.LoginActivity;
import sk.ixrenex.android.groupin.integration.model.PostInfo;
import sk.ixrenex.android.groupin.integration.model.Role;
import sk.ixrenex.android.groupin.integration.service.CommentFacade;
import sk.ixrenex.android.groupin.integration.service.PostFacade;
import sk.ixrenex.android.groupin.integration.service.RecommendationFacade;
import sk.ixrenex.android.groupin.integration.service.event.CommentAddEvent;
import sk.ixrenex.android.groupin.integration.service.event.CommentListEvent;
import sk.ixrenex.android.groupin.integration.service.event.PostDeleteEvent;
import sk.ixrenex.android.groupin.integration.service.event.RecommendPostEvent;
import sk.ixrenex.android.groupin.integration.service.event.RecommendPostHashEvent;

/**
 * The host must be a RoboAppCompatActivity whose intent carries a PostInfo under the key
 * intent_param_post_info. onCreateView casts the activity to that type, and onCreate and later
 * methods read the post directly.
 */
public class PostDetailsFragment extends RoboFragment {

    @Inject
    private EventBus eventBus;
    @Inject
    private CommentFacade commentFacade;
    @Inject
    RecommendationFacade recommendationFacade;
    @Inject
    PostFacade postFacade;
    @Inject
    @Persistent
    private Cache cache;
    @Inject
    @PrivatePersistent
    private Cache privatePersistentCache;
    @Inject
    AlertDialogHelper alertDialogHelper;
    @Inject
    private Tracker tracker;
    @Inject
    private PostLayoutCreator layoutCreator;
    @Inject
    AmazonS3 s3client;

    @InjectView(R.id.lv_post_comments)
    private ListView lvPostComments;
    @InjectView(R.id.swipy_post_comments)
    private SwipyRefreshLayout swipyRefreshLayout;

    /**
     * Set once in onCreate from the activity intent and never replaced. Every facade call in this
     * class uses its post id as the key.
     */
    private PostInfo post;
    /**
     * Lives on the fragment, not the view, so comments already loaded stay when the view is
     * rebuilt and initLayout does not refetch them. Its getCount() counts comments only, not the
     * list header or footer.
     */
    private CommentsListAdapter adapter;
    /**
     * Wraps adapter to animate rows in. It is created and bound to the list view only the first
     * time initLayout runs.
     */
    private ScaleInAnimationAdapter animAdapter;

    /**
     * The header views are looked up in updateListHeader and passed to layoutCreator, which fills
     * them from the post.
     */
    private CircleImageView ivPostAvatar;
    private TextView tvPostBy;
    private IconTextView itvPostDate;
    private TextView tvPostContent;

    private ViewGroup vgImages;
    private ViewGroup vgVideos;
    private ViewGroup vgAudios;
    private ViewGroup vgPdfs;

    /**
     * Assigned in createListFooter after the click listener is installed. It is read only when the
     * add button is clicked, by which time it is set.
     */
    private EditText etCommentAdd;
    private ImageButton ibCommentAdd;

    /**
     * Read from the private persistent cache only when still null. A missing cached role leaves it
     * null, and then the delete menu item stays hidden.
     */
    private Role userRole;
    /**
     * Created right after the Facebook SDK is initialized. onActivityResult feeds it the results
     * of activities this fragment started.
     */
    private CallbackManager callbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the post from the activity's intent, not from fragment arguments, so the fragment
        // depends on how its host activity was started.
        post = getActivity().getIntent().getParcelableExtra("intent_param_post_info");
        setHasOptionsMenu(true);

        // The SDK must be initialized before CallbackManager.Factory.create() on the next line.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        // A post counts as a lesson exactly when it has a title. The flag picks the screen name,
        // the event category and which text goes into the label.
        final boolean isLesson = post.getPostTitle() != null;
        if (userRole == null) {
            userRole = privatePersistentCache.get(CacheId.ROLE, Role.class);
        }

        tracker.setScreenName(isLesson ? "LessonDetails" : "PostDetails");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        // The label is the post id and up to 20 characters of the title or content, shortened with
        // an ellipsis. For example, post 42 with content "Hello everyone, welcome" gives the label
        // 42: 'Hello everyone, w...'.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(isLesson ? "Lesson" : "Post")
                .setAction("View")
                .setLabel(String.format("%d: '%s'", post.getPostId(),
                        StringUtils.abbreviate(isLesson ? post.getPostTitle() : post.getPostContent(), 20)))
                        .build());

    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
            ViewGroup container, Bundle savedInstanceState) {
        // The toolbar lives in this fragment's layout, so it becomes the activity's action bar
        // only after inflation. The up arrow is enabled on it so the user can leave the screen.
        View v = layoutInflater.inflate(R.layout.fragment_post_details, container, false);
        ((RoboAppCompatActivity) getActivity()).setSupportActionBar((Toolbar) v.findViewById(R.id.toolbar));
        ((RoboAppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout has to be set up before logging, because initLayout also starts the first
        // comment load when the adapter is empty.
        initLayout();

        // log to Answers custom event
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Post details")
                .putContentType("Posts")
                .putContentId("POSTS_DETAILS")
                .putCustomAttribute("Post ID", String.valueOf(post.getPostId())));

    }

    private void initLayout() {
        // setup list view
        if (lvPostComments.getHeaderViewsCount() == 0) {
            lvPostComments.addHeaderView(createListHeader());
        }
        if (lvPostComments.getFooterViewsCount() == 0) {
            lvPostComments.addFooterView(createListFooter());
        }

        if (adapter == null) {
            // The checksum cache entry is removed only when a new adapter is made, that is, on the
            // first layout of this fragment instance.
            adapter = new CommentsListAdapter(getActivity());
            cache.remove(CacheId.LAST_EVENT_ATTENDANCE_LIST_CHECKSUM);
        }
        if (animAdapter == null) {
            animAdapter = new ScaleInAnimationAdapter(adapter);
            animAdapter.setAbsListView(lvPostComments);
        }
        // Setting the adapter on each call binds the kept comment data to the list view just
        // created.
        lvPostComments.setAdapter(animAdapter);

        // setup refresh layout
        swipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Directions other than TOP and BOTTOM are logged and ignored. The spinner is
                // cleared later in onEvent(CommentListEvent), once the requested list arrives.
                switch (direction) {
                case TOP:
                    getNewestCommentsFromServer();
                    break;
                case BOTTOM:
                    getOlderCommentsFromServer();
                    break;
                default:
                    Ln.i("onRefresh() unhandled direction: " + direction + ". No action will be taken.");
                    break;
                }
            }
        });

        // get data from server
        if (adapter.isEmpty()) {
            swipyRefreshLayout.setRefreshing(true);
            getNewestCommentsFromServer();
        }

        // update post details header
        updateListHeader();
    }

    /**
     * Finds the post header's views by id through the activity, then hands them with the post to
     * layoutCreator. The null arguments fill slots this screen does not provide, and the audio
     * controls are passed so audio attachments can be played from the header.
     */
    void updateListHeader() {
        final Activity activity = getActivity();

        ivPostAvatar = (CircleImageView) activity.findViewById(R.id.iv_post_details_post_avatar);
        tvPostBy = (TextView) activity.findViewById(R.id.tv_post_details_post_by);
        itvPostDate = (IconTextView) activity.findViewById(R.id.itv_post_details_post_previev_date);
        tvPostContent = (TextView) activity.findViewById(R.id.tv_post_details_preview_content);

        vgImages = (ViewGroup) activity.findViewById(R.id.ll_post_details_post_images);
        vgVideos = (ViewGroup) activity.findViewById(R.id.ll_post_details_post_videos);
        vgAudios = (ViewGroup) activity.findViewById(R.id.ll_post_details_post_audios);
        vgPdfs = (ViewGroup) activity.findViewById(R.id.ll_post_details_post_pdfs);

        final Button btnPlayPause = (Button) activity.findViewById(R.id.btn_play_pause);
        final Button btnStop = (Button) activity.findViewById(R.id.btn_stop);
        final SeekBar sbAudioProgress = (SeekBar) activity.findViewById(R.id.sb_audio_progress);
        final TextView tvAudioTime = (TextView) activity.findViewById(R.id.tv_audio_time);

        layoutCreator.initPostLayout(getActivity(), post,
                ivPostAvatar, tvPostBy, itvPostDate, tvPostContent,
                vgImages, vgVideos, vgAudios, vgPdfs,
                null,
                btnPlayPause, btnStop, sbAudioProgress, tvAudioTime, null, null, null, null,
                false);
    }

    /**
     * Inflated with no parent. The list view then owns it as a non-selectable header row.
     */
    View createListHeader() {
        return LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_post_details_header, null, false);
    }

    /**
     * Builds the comment box row that sits below the comments. Its button posts the trimmed text,
     * and the result returns as a CommentAddEvent.
     */
    View createListFooter() {
        final View footer = LayoutInflater.from(getActivity()).inflate(R.layout.layout_comment_add, null, false);

        ibCommentAdd = (ImageButton) footer.findViewById(R.id.ib_comment_add);
        ibCommentAdd.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means input made only of whitespace counts as empty and triggers
                // the warning dialog instead of a request.
                final String commentText = etCommentAdd.getText().toString().trim();
                if (!StringUtils.isEmpty(commentText)) {
                    // The input text is kept for now and cleared only when
                    // onEvent(CommentAddEvent) reports success. Only the keyboard is hidden here.
                    commentFacade.add(commentText, post.getPostId());
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                else {
                    alertDialogHelper.showWarningDialog(R.string.groupin_comment_add_empty_title,
                            R.string.groupin_comment_add_empty_subtitle,
                            R.string.dialog_ok);
                }

            }
        });

        etCommentAdd = (EditText) footer.findViewById(R.id.et_comment_add);
        return footer;
    }

    // -----------------------------------------------
    // Data Loading methods
    // -----------------------------------------------

    private void getNewestCommentsFromServer() {

        // Asynchronous; the result is delivered as a CommentListEvent that merges into the
        // adapter.
        commentFacade.listNewest(post.getPostId());
    }

    private void getOlderCommentsFromServer() {

        // Uses the number of comments already loaded as the paging offset. For example, with 20
        // comments shown, the request asks for comments after the first 20. adapter is used rather
        // than the list view so that the header and footer rows are not counted.
        commentFacade.listOlder(post.getPostId(), adapter.getCount());
    }

    // -----------------------------------------------
    // Menu
    // -----------------------------------------------

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_post_details, menu);

        // Each item is looked up and null-checked, so a menu resource without one of these items
        // is still handled.
        MenuItem menuItem = menu.findItem(R.id.menuItemShare);
        if (menuItem != null) {
            final IconDrawable shareIcon = new IconDrawable(getContext(), IoniconsIcons.ion_android_share_alt)
                    .colorRes(R.color.appNavBar_accentColor)
                    .actionBarSize();
            menuItem.setIcon(shareIcon);
        }

        menuItem = menu.findItem(R.id.menuItemPostDetailsDeletePost);
        if (menuItem != null) {
            final IconDrawable deleteIcon = new IconDrawable(getContext(), IoniconsIcons.ion_android_delete)
                    .colorRes(R.color.appNavBar_accentColor)
                    .actionBarSize();
            menuItem.setIcon(deleteIcon);
            // Any role other than ADMIN, including a null role, hides the delete item.
            if (userRole != Role.ADMIN) {
                menuItem.setVisible(false);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menuItemShare:
            requestPostShare();
            return true;
        case R.id.menuItemPostDetailsDeletePost:
            // The delete runs only after the user confirms, and the server's answer arrives as a
            // PostDeleteEvent.
            alertDialogHelper.showConfirmDialog(R.string.groupin_menu_post_details_delete_post,
                    R.string.groupin_post_delete_confirm_message,
                    R.string.dialog_ok,
                    new AlertDialogHelper.AlertDialogListener() {
                        @Override
                        public void onConfirmClicked() {
                            postFacade.deletePost(post.getPostId());
                        }
                    });
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    private void requestPostShare() {

        // Sharing is two steps. First this asks the server for a recommendation hash, then
        // onEvent(RecommendPostHashEvent) builds the link and opens the share sheet.
        recommendationFacade.getPostRecommendationHash(post.getPostId());
    }

    /**
     * The event is sticky, so it is removed first. Otherwise the next registerSticky in onResume
     * would deliver it again and reopen the share sheet or error dialog.
     */
    public void onEvent(RecommendPostHashEvent recommendPostHashEvent) {

        eventBus.removeStickyEvent(recommendPostHashEvent);

        RetrofitError.Kind errKind = recommendPostHashEvent.getErrorKind();
        if (errKind != null) {
            // A 401 means the stored login is no longer accepted. Confirming the dialog drops the
            // cached auth token, opens LoginActivity and finishes this activity. Any other
            // transport error only shows a generic error dialog.
            if (recommendPostHashEvent.getResponseStatus() == 401) {
                alertDialogHelper.showWarningDialog(R.string.groupin_processing_error_title,
                        R.string.groupin_authentication_error,
                        R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {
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
            }
            else {
                alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title,
                        getString(R.string.groupin_processing_error_combined),
                        R.string.dialog_ok,
                        null);
            }
            return;
        }

        // A request can succeed at the transport level and still be refused by the API. That case
        // ends in the failed-processing dialog below.
        if (recommendPostHashEvent.recommendOutput.getApiResponseStatus().equals("SUCCESS")) {
            Ln.i("onEvent(recommendOutput)");

            String contentImageUrl = null;

            // The preview image comes from the first video if there is one, otherwise from the
            // first image, and stays null when the post has neither.
            if (post.getPostVideos() != null && !post.getPostVideos().isEmpty()) {
                Uri uri = Uri.parse(post.getPostVideos().get(0).getUrl());
                final String bucketName = uri.getHost();
                // The URL's host names the bucket, and the path without its leading slash, plus a
                // fixed suffix, is the video thumbnail key. For example, a host of bkt and a path
                // of /video/a.mp4 give the key video/a.mp4-thumbnail-00001.png on the public
                // endpoint mapped for bkt.
                String thumbnailKey = uri.getPath().substring(1) + "-thumbnail-00001.png";
                contentImageUrl = String.format("https://%s/%s", GroupinConstants.BUCKET_PUBLIC_ENDPOINTS.get(bucketName), thumbnailKey);
                Ln.d("Content image to share: " + contentImageUrl);
            }
            else if (post.getPostImages() != null && !post.getPostImages().isEmpty()) {
                Uri uri = Uri.parse(post.getPostImages().get(0).getUrl());
                final String bucketName = uri.getHost();
                // Image thumbnails mirror the original key under image-thumbnails/. For example,
                // the path /image/p.jpg becomes image-thumbnails/p.jpg. replace changes every
                // occurrence of image/ in the path.
                String thumbnailKey = uri.getPath().substring(1).replace("image/", "image-thumbnails/");
                contentImageUrl = String.format("https://%s/%s", GroupinConstants.BUCKET_PUBLIC_ENDPOINTS.get(bucketName), thumbnailKey);
                Ln.d("Content image to share: " + contentImageUrl);
            }

            // The shared link combines the network slug cached at login, the post id and the hash
            // just returned, so each share carries its own hash.
            shareViaIntent(
                    String.format("https://%s.app.example/posts/%d/%s",
                            cache.get(CacheId.NETWORK_URL_SLUG, String.class),
                            post.getPostId(),
                            recommendPostHashEvent.recommendOutput.getUniqueHash()),
                            contentImageUrl);
        }
        else {
            alertDialogHelper.showFailedProcessing(R.string.groupin_post_share_dialog_title,
                    R.string.groupin_processing_error,
                    R.string.dialog_ok);
        }
    }

    private void shareOnFacebook(String shareUrl, String contentImageUrl) {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(shareUrl))
                        .setContentTitle(String.format("@%s", getString(R.string.app_name)))
                        .setContentDescription(post.getPostContent())
                        .setImageUrl((contentImageUrl == null ? null : Uri.parse(contentImageUrl)))
                        .build();

        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                recommendationFacade.recommendPost(post.getPostId());
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                alertDialogHelper.showErrorDialog(R.string.groupin_post_share_dialog_title,
                        R.string.groupin_post_share_dialog_message_error,
                        R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.hide();
                            }
                        });
            }
        });

        ShareDialog.show(this, content);
    }

    /**
     * Tento kod vysiel event, ktory moze zobrat hocijaka appka bez toho aby
     * volajuca appka dostala v odpovedi aj navratovu hodnotu.
     */
    private void shareViaIntent(String shareUrl, String contentImageUrl) {
        // ACTION_SEND with a text/plain body puts the link itself in EXTRA_TEXT.
        // FLAG_ACTIVITY_NEW_DOCUMENT lets the chosen app open as its own task in recents.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        // The chooser's title is the share dialog title string, so the system does not use a
        // default target list caption.
        startActivity(Intent.createChooser(sendIntent, getActivity().getResources().getString(R.string.groupin_post_share_dialog_title)));

        // berie to ako uspech
        recommendationFacade.recommendPost(post.getPostId());
    }

    /**
     * The recommendation result needs no UI. Removing the sticky event only keeps it from being
     * redelivered on the next resume.
     */
    public void onEvent(RecommendPostEvent recommendPostEvent) {

        eventBus.removeStickyEvent(recommendPostEvent);
    }

    /**
     * Handles the result of the footer's add button, using the same 401 and error handling as the
     * other handlers.
     */
    public void onEvent(CommentAddEvent commentAddEvent) {

        eventBus.removeStickyEvent(commentAddEvent);
        RetrofitError.Kind errKind = commentAddEvent.getErrorKind();
        if (errKind != null) {
            if (commentAddEvent.getResponseStatus() == 401) {
                alertDialogHelper.showWarningDialog(R.string.groupin_processing_error_title,
                        R.string.groupin_authentication_error,
                        R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {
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
            }
            else {
                alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title,
                        getString(R.string.groupin_processing_error_combined),
                        R.string.dialog_ok,
                        null);
            }
            return;
        }

        if (commentAddEvent.commentInfo.getApiResponseStatus().equals("SUCCESS")) {
            Ln.i("onEvent(EventDeleteEvent)");

            // The input is cleared only on success, so after a failure the user's text is still
            // there to retry.
            etCommentAdd.setText("");

            // Rather than inserting the new comment, the list is emptied and the newest page is
            // fetched again, so the new comment shows where the server places it.
            adapter.clear();
            commentFacade.listNewest(post.getPostId());
        }
        else {
            alertDialogHelper.showFailedProcessing(R.string.groupin_processing_error_title,
                    R.string.groupin_processing_error,
                    R.string.dialog_ok);
        }
    }

    public void onEvent(CommentListEvent commentListEvent) {
        eventBus.removeStickyEvent(commentListEvent);
        // The spinner is stopped before the error check, so it stops whether the load succeeds,
        // fails or is refused.
        swipyRefreshLayout.setRefreshing(false);
        RetrofitError.Kind errKind = commentListEvent.getErrorKind();
        if (errKind != null) {
            if (commentListEvent.getResponseStatus() == 401) {
                alertDialogHelper.showWarningDialog(R.string.groupin_processing_error_title,
                        R.string.groupin_authentication_error,
                        R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {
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
            }
            else {
                alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title,
                        getString(R.string.groupin_processing_error_combined),
                        R.string.dialog_ok,
                        null);
            }
            return;
        }

        if (commentListEvent.commentList.getApiResponseStatus().equals("SUCCESS")) {
            if (commentListEvent.commentList.getCommentList() != null) {
                Ln.i("onEvent(EventListEvent) output has %d events", commentListEvent.commentList.getCommentList().size());
                // merge is given the fetched page, whether it came from a top refresh, a bottom
                // page or a reload after adding a comment. A null list leaves the current comments
                // unchanged.
                adapter.merge(commentListEvent.commentList.getCommentList());
            }
            else {
                Ln.i("onEvent(EventListEvent) returned eventList is null. Remaining with the actual events");
            }
        }
        else {
            alertDialogHelper.showFailedProcessing(R.string.groupin_event_details_attendance_loading_error_title,
                    R.string.groupin_processing_error,
                    R.string.dialog_ok);
        }
    }

    /**
     * Handles the answer to the confirmed delete with the same 401 and generic error handling as
     * the other handlers.
     */
    public void onEvent(PostDeleteEvent postDeleteEvent) {

        eventBus.removeStickyEvent(postDeleteEvent);
        RetrofitError.Kind errKind = postDeleteEvent.getErrorKind();
        if (errKind != null) {
            if (postDeleteEvent.getResponseStatus() == 401) {
                alertDialogHelper.showWarningDialog(R.string.groupin_processing_error_title,
                        R.string.groupin_authentication_error,
                        R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {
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
            }
            else {
                alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title,
                        getString(R.string.groupin_processing_error_combined),
                        R.string.dialog_ok,
                        null);
            }
            return;
        }

        if (postDeleteEvent.apiResponse.getApiResponseStatus().equals("SUCCESS")) {
            Ln.i("onEvent(EventDeleteEvent)");
            // The success dialog finishes the activity only when its button is clicked. It sets
            // RESULT_OK first, so the caller can tell that the post was deleted.
            alertDialogHelper.changeToSuccessfulProcessing(R.string.groupin_menu_post_details_delete_post,
                    R.string.groupin_post_delete_success_message,
                    R.string.dialog_ok,
                    new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    });
        }
        else {
            alertDialogHelper.showFailedProcessing(R.string.groupin_menu_post_details_delete_post,
                    R.string.groupin_processing_error,
                    R.string.dialog_ok);
        }
    }

    // -----------------------------------------------
    // Lifecycle events
    // -----------------------------------------------

    @Override
    public void onResume() {
        super.onResume();

        Ln.d("registering to eventBus");
        // Sticky registration delivers the latest result of each handled event type that was
        // posted while paused. This is why every handler removes its sticky event first.
        eventBus.registerSticky(this);
    }

    @Override
    public void onPause() {
        Ln.d("unregistering from eventBus");
        // Unregistering before super.onPause stops any handler from running while the fragment is
        // paused. Results that arrive then wait as sticky events until onResume.
        eventBus.unregister(this);

        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook CallbackManager needs the raw activity result to route it to any callback
        // registered with it.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
