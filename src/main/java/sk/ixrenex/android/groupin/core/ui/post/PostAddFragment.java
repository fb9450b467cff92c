/*
 * Builds a screen for writing a new post: its text, images or videos (not both), any PDFs, an
 * optional visibility date and time, tags, an email-notification flag and an optional share to
 * Facebook. Each attachment goes through two activity results: a content picker returns a Uri,
 * awsUtil starts the upload, and a progress activity returns the stored key, which is added to the
 * images, videos or pdfs list and previewed. Submitting runs the Saripaar validator, whose success
 * callback passes all collected state to postFacade.addPost. Server replies arrive as sticky
 * EventBus events, delivered only between onResume and onPause; each handler removes its event so
 * it is not delivered again. A successful add can request a recommendation hash and then open a
 * Facebook share dialog, whose result returns through callbackManager in onActivityResult.
 */
package sk.ixrenex.android.groupin.core.ui.post;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.android.datetimepicker.date.DatePickerDialog;
import com.android.datetimepicker.time.RadialPickerLayout;
import com.android.datetimepicker.time.TimePickerDialog;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.faradaj.blurbehind.BlurBehind;
import com.faradaj.blurbehind.OnBlurCompleteListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.Inject;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.IoniconsIcons;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;
import nautilus.framework.mobile.android.social.facebook.model.FacebookPage;

import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

import roboguice.activity.RoboAppCompatActivity;
import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.config.GroupinConstants;
import sk.ixrenex.android.groupin.core.helper.ui.AlertDialogHelper;
import sk.ixrenex.android.groupin.core.network.aws.AwsUtil;
import sk.ixrenex.android.groupin.core.ui.UploadProgressBarActivity;
import sk.ixrenex.android.groupin.core.ui.login.LoginActivity;
import sk.ixrenex.android.groupin.integration.model.PdfInputDTO;
import sk.ixrenex.android.groupin.integration.model.PostInfo;
import sk.ixrenex.android.groupin.integration.model.TagEntity;
import sk.ixrenex.android.groupin.integration.model.VideoInput;
import sk.ixrenex.android.groupin.integration.service.PostFacade;
import sk.ixrenex.android.groupin.integration.service.RecommendationFacade;
import sk.ixrenex.android.groupin.integration.service.event.NetworkTagsListEvent;
import sk.ixrenex.android.groupin.integration.service.event.PostAddEvent;
import sk.ixrenex.android.groupin.integration.service.event.RecommendPostEvent;
import sk.ixrenex.android.groupin.integration.service.event.RecommendPostHashEvent;

/**
 * Implements three callbacks: validation results for the submit action, and the date and then time
 * picker results that together build postVisibilityDate.
 */
public class PostAddFragment extends RoboFragment implements Validator.ValidationListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * Tags under which the date and time picker dialogs are added to the host activity's fragment
     * manager.
     */
    public static final String DATEPICKER_TAG = "postVisibilityDatepicker";
    public static final String TIMEPICKER_TAG = "postVisibilityTimepicker";
    /**
     * Request codes for startActivityForResult, which onActivityResult tells apart, so they must
     * stay distinct. Each picker code is paired with the next number, which the same media kind
     * uses for its progress activity: 6001 with 6002, 6003 with 6004, 6005 with 6006.
     */
    private static final int REQUEST_IMAGE_SELECT = 6001;
    private static final int REQUEST_UPLOAD_IMAGE = 6002;
    private static final int REQUEST_VIDEO_SELECT = 6003;
    private static final int REQUEST_UPLOAD_VIDEO = 6004;
    private static final int REQUEST_PDF_SELECT = 6005;
    private static final int REQUEST_UPLOAD_PDF = 6006;
    private static final int REQUEST_FACEBOOK_PAGES_LIST = 6007;


    @Inject
    AlertDialogHelper alertDialogHelper;
    @Inject
    private EventBus eventBus;
    @Inject
    private AwsUtil awsUtil;
    /**
     * Persistent cache. Here it is read for the network URL slug used in share links, and its auth
     * token entry is removed when the server rejects the session.
     */
    @Inject
    @Persistent
    private Cache cache;
    @Inject
    private AmazonS3Client s3Client;
    @Inject
    private PostFacade postFacade;
    @Inject
    private DateTimeFormatter dateTimeFormatter;
    @Inject
    private Picasso picasso;
    @Inject
    private Tracker tracker;
    @Inject
    AmazonS3 s3client;
    @InjectView(R.id.ll_post_add_post_images)
    private LinearLayout llPostImages;
    @InjectView(R.id.ll_post_add_post_videos)
    private LinearLayout llPostVideos;
    @InjectView(R.id.ll_post_add_post_pdfs)
    private LinearLayout llPostPdfs;
    @NotEmpty(messageResId = R.string.groupin_validation_field_required)
    @InjectView(R.id.et_post_add_post_content)
    private EditText etPostContent;
    @InjectView(R.id.tvPostVisibilityDate)
    private TextView tvPostVisibilityDate;
    @InjectView(R.id.sEmailNotification)
    private SwitchCompat sEmailNotification;
    @InjectView(R.id.sShareOnFacebook)
    private SwitchCompat sShareOnFacebook;
    @Inject
    private RecommendationFacade recommendationFacade;
    /**
     * Upload keys in upload order, passed to addPost as they are. images holds plain key strings,
     * while videos and pdfs wrap each key in a DTO.
     */
    private List<String> images = new ArrayList<>();
    private List<VideoInput> videos = new ArrayList<>();
    private List<PdfInputDTO> pdfs = new ArrayList<>();
    /**
     * Uri picked most recently. It is set when a picker returns and read again when the matching
     * upload result arrives, to build the local preview.
     */
    private Uri latestUri;
    Validator validator;
    /**
     * Stays null until the user picks a date, and null is then what addPost receives.
     */
    private ZonedDateTime postVisibilityDate;
    /**
     * Set only on a successful add. The share flow reads its id, text and first image or video
     * URL.
     */
    private PostInfo newlyAddedPost;
    CallbackManager callbackManager;
    AccessToken usersAccessToken;
    ArrayList<FacebookPage> facebookPages;
    /**
     * Tags offered in the tag dialog, replaced as a whole by each successful tags event.
     * selectedPostTagIds holds the chosen tag ids; because it is a set, checking the same tag
     * twice leaves one entry.
     */
    private List<TagEntity> networkTags = new ArrayList<>();
    private Set<Integer> selectedPostTagIds = new HashSet<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        // The validator checks this fragment's annotated fields, here etPostContent, and reports
        // to onValidationSucceeded or onValidationFailed.
        validator = new Validator(this);
        validator.setValidationListener(this);
        // The Facebook SDK is initialised before any share dialog is created. callbackManager is
        // the object that share callbacks are registered with, and onActivityResult forwards to it
        // the results this fragment does not handle itself.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        // Sends one screen-view hit each time the fragment is created.
        tracker.setScreenName("PostAdd");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The layout's toolbar becomes the host activity's action bar, with the up arrow enabled.
        // The cast means the host must be a RoboAppCompatActivity.
        View rootView = inflater.inflate(R.layout.fragment_post_add, container, false);
        ((RoboAppCompatActivity) getActivity()).setSupportActionBar((Toolbar) rootView.findViewById(R.id.toolbar));
        ((RoboAppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Logs a Crashlytics Answers content-view event every time the view is created.
        Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName("Post add")
                        .putContentType("Posts")
                        .putContentId("POSTS_ADD")
        );

        // Tapping the date label opens the date picker. Its result goes to onDateSet, which then
        // opens the time picker.
        tvPostVisibilityDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts at the date already chosen or, if there is none yet, at this
                // moment tomorrow.
                ZonedDateTime dateTime;
                if (postVisibilityDate != null) {
                    dateTime = postVisibilityDate;
                } else {
                    dateTime = ZonedDateTime.now().plusDays(1);
                }
                // The picker takes a zero-based month, so one is subtracted here and added back in
                // onDateSet. March, for example, has getMonthValue 3 and reaches the picker as 2.
                DatePickerDialog.newInstance(PostAddFragment.this, dateTime.getYear(), dateTime.getMonthValue() - 1, dateTime.getDayOfMonth())
                        .show(getActivity().getFragmentManager(), DATEPICKER_TAG);
            }
        });

        // Starts the tag fetch, whose result returns as a NetworkTagsListEvent. Until it arrives,
        // the tag dialog has an empty list.
        postFacade.listNetworkTags();
    }

    /**
     * Only requests the share hash; the share dialog itself opens in the RecommendPostHashEvent
     * handler. newlyAddedPost must already be set, and the add-post success path sets it before
     * calling here.
     */
    private void shareOnFacebookTimeLine() {
        recommendationFacade.getPostRecommendationHash(newlyAddedPost.getPostId());
    }

    /**
     * On error it only logs, so tags loaded earlier are kept. On success it replaces the whole
     * list.
     */
    public void onEvent(NetworkTagsListEvent networkTagsListOutput) {
        eventBus.removeStickyEvent(networkTagsListOutput);
        if (networkTagsListOutput.getErrorKind() != null) {
            Ln.e(networkTagsListOutput.getErrorCause(), "Could not fetch network tags: " + networkTagsListOutput.getErrorDetailMessage());
        } else {
            networkTags.clear();
            networkTags.addAll(networkTagsListOutput.tags.getTags());
        }
    }

    /**
     * Second step of the share flow, handling the hash that shareOnFacebookTimeLine requested. On
     * a SUCCESS reply it builds link content and opens the Facebook share dialog. A completed
     * share is reported through recommendPost, whose reply arrives as a RecommendPostEvent.
     */
    public void onEvent(RecommendPostHashEvent recommendOutput) {
        eventBus.removeStickyEvent(recommendOutput);

        if (recommendOutput.getErrorKind() != null) {
            // A 401 shows an authentication warning. Its OK button clears the token, opens
            // LoginActivity and finishes the host. The return keeps the generic error dialog below
            // from also appearing.
            if (recommendOutput.getResponseStatus() == 401) {
                alertDialogHelper.showWarningDialog(
                        R.string.groupin_processing_error_title,
                        R.string.groupin_authentication_error,
                        R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // The rejected token is removed before login starts. The login
                                // intent is built from getActivity before finish is called on that
                                // activity.
                                cache.remove(CacheId.AUTH_TOKEN);

                                final Intent i = new Intent(getActivity(), LoginActivity.class);
                                Ln.d("Calling startActivity to start LoginActivity");
                                PostAddFragment.this.startActivity(i);

                                Ln.d("Calling finish() for the parent activity");
                                PostAddFragment.this.getActivity().finish();

                                sweetAlertDialog.dismiss();
                            }
                        });
                return;
            }
            alertDialogHelper.showErrorDialog(
                    R.string.groupin_processing_error_title,
                    getString(R.string.groupin_processing_error_combined),
                    R.string.dialog_ok, null);
        } else {
            if (recommendOutput.recommendOutput.getApiResponseStatus().equals("SUCCESS")) {
                Ln.i("onEvent(recommendOutput)");

                // The preview image is the thumbnail of the first video if the post has any
                // videos, otherwise of the first image, otherwise there is none and setImageUrl
                // receives null.
                String imageToShare = null;
                if (newlyAddedPost.getPostVideos() != null && !newlyAddedPost.getPostVideos().isEmpty()) {
                    // Example: a URL with host "b1" and path "/video/clip" gives bucketName "b1"
                    // and objectKey "video/clip", because substring(1) drops the leading slash.
                    // The thumbnail name is then "video/clip-thumbnail-00001.png", and the bucket
                    // is mapped to its public host through BUCKET_PUBLIC_ENDPOINTS.
                    Uri thumbUrl = Uri.parse(newlyAddedPost.getPostVideos().get(0).getUrl());
                    String bucketName = thumbUrl.getHost();
                    String objectKey = thumbUrl.getPath().substring(1);

                    String thumbnailName = objectKey + "-thumbnail-00001.png";
                    imageToShare = String.format("https://%s/%s", GroupinConstants.BUCKET_PUBLIC_ENDPOINTS.get(bucketName), thumbnailName);
                    Ln.d("Content image to share: " + imageToShare);
                } else if (newlyAddedPost.getPostImages() != null && !newlyAddedPost.getPostImages().isEmpty()) {
                    Uri thumbUrl = Uri.parse(newlyAddedPost.getPostImages().get(0).getUrl());
                    String bucketName = thumbUrl.getHost();
                    String objectKey = thumbUrl.getPath().substring(1);

                    // Example: the key "image/abc.jpg" becomes "image-thumbnails/abc.jpg". replace
                    // changes every "image/" in the key, not just the prefix.
                    String thumbnailName = objectKey.replace("image/", "image-thumbnails/");
                    imageToShare = String.format("https://%s/%s", GroupinConstants.BUCKET_PUBLIC_ENDPOINTS.get(bucketName), thumbnailName);
                    Ln.d("Content image to share: " + imageToShare);
                }

                // The link combines the cached network slug, the post id and the hash the server
                // returned. %d requires getPostId to return an integral type, or String.format
                // throws.
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(String.format("https://%s.beintouch.io/posts/%d/%s",
                                cache.get(CacheId.NETWORK_URL_SLUG, String.class),
                                newlyAddedPost.getPostId(),
                                recommendOutput.recommendOutput.getUniqueHash())))
                        .setContentTitle(String.format("@%s", getString(R.string.app_name)))
                        .setContentDescription(newlyAddedPost.getPostContent())
                        .setImageUrl(imageToShare != null ? Uri.parse(imageToShare) : null)
                        .build();
                ShareDialog shareDialog = new ShareDialog(this);
                // A completed share calls recommendPost. Cancelling does nothing, and an error
                // shows a dialog that is hidden when OK is pressed.
                shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        recommendationFacade.recommendPost(newlyAddedPost.getPostId());
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException error) {
                        alertDialogHelper.showErrorDialog(
                                R.string.groupin_post_share_dialog_title,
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
            } else {
                alertDialogHelper.showFailedProcessing(
                        R.string.groupin_post_share_dialog_title,
                        R.string.groupin_processing_error,
                        R.string.dialog_ok
                );
            }
        }
    }

    /**
     * Last step of the share flow. A SUCCESS reply is only logged. Errors and other statuses get
     * the same dialogs as in the hash handler, including the 401 path back to login.
     */
    public void onEvent(RecommendPostEvent recommendOutput) {
        eventBus.removeStickyEvent(recommendOutput);

        if (recommendOutput.getErrorKind() != null) {
            if (recommendOutput.getResponseStatus() == 401) {
                alertDialogHelper.showWarningDialog(
                        R.string.groupin_processing_error_title,
                        R.string.groupin_authentication_error,
                        R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                cache.remove(CacheId.AUTH_TOKEN);

                                final Intent i = new Intent(getActivity(), LoginActivity.class);
                                Ln.d("Calling startActivity to start LoginActivity");
                                PostAddFragment.this.startActivity(i);

                                Ln.d("Calling finish() for the parent activity");
                                PostAddFragment.this.getActivity().finish();

                                sweetAlertDialog.dismiss();
                            }
                        });
                return;
            }
            alertDialogHelper.showErrorDialog(
                    R.string.groupin_processing_error_title,
                    getString(R.string.groupin_processing_error_combined),
                    R.string.dialog_ok, null);
        } else {
            if (recommendOutput.recommendOutput.getApiResponseStatus().equals("SUCCESS")) {
                Ln.i("onEvent(recommendOutput)");

                Ln.d("post was successfully shared");
            } else {
                alertDialogHelper.showFailedProcessing(
                        R.string.groupin_post_share_dialog_title,
                        R.string.groupin_processing_error,
                        R.string.dialog_ok
                );
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Ln.d("registering to eventBus");
        // registerSticky also delivers sticky events posted while the fragment was paused, such as
        // a reply that arrived while a picker or the progress activity was in front. Each handler
        // removes its event so a later resume does not handle it twice.
        eventBus.registerSticky(this);
    }

    @Override
    public void onPause() {

        Ln.d("unregistering from eventBus");
        // While unregistered, replies are not handled here; they stay sticky until the next
        // onResume delivers them.
        eventBus.unregister(this);

        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_post_add, menu);

        // Each item is looked up and null-checked, so the menu resource may leave any of them out.
        // Each item found gets an Ionicons icon in the nav bar accent colour at action bar size.
        MenuItem uploadImage = menu.findItem(R.id.menuItemUploadImage);
        if (uploadImage != null) {
            IconDrawable icon = new IconDrawable(getContext(), IoniconsIcons.ion_android_camera).colorRes(R.color.appNavBar_accentColor).actionBarSize();
            uploadImage.setIcon(icon);
        }

        MenuItem uploadVideo = menu.findItem(R.id.menuItemUploadVideo);
        if (uploadVideo != null) {
            IconDrawable icon = new IconDrawable(getContext(), IoniconsIcons.ion_ios_videocam).colorRes(R.color.appNavBar_accentColor).actionBarSize();
            uploadVideo.setIcon(icon);
        }

        MenuItem uploadPdf = menu.findItem(R.id.menuItemUploadPdf);
        if (uploadPdf != null) {
            IconDrawable icon = new IconDrawable(getContext(), IoniconsIcons.ion_document).colorRes(R.color.appNavBar_accentColor).actionBarSize();
            uploadPdf.setIcon(icon);
        }

        MenuItem submit = menu.findItem(R.id.menuItemAddPostSubmit);
        if (submit != null) {
            IconDrawable icon = new IconDrawable(getContext(), IoniconsIcons.ion_android_send).colorRes(R.color.appNavBar_accentColor).actionBarSize();
            submit.setIcon(icon);
        }

        MenuItem setTags = menu.findItem(R.id.menuItemSetTags);
        if (setTags != null) {
            IconDrawable icon = new IconDrawable(getContext(), IoniconsIcons.ion_pricetags).colorRes(R.color.appNavBar_accentColor).actionBarSize();
            setTags.setIcon(icon);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuItemUploadImage:
                // Images and videos are mutually exclusive: an image is refused once a video is
                // attached, and the video case below refuses once an image is attached. PDFs can
                // be added alongside either.
                if (!videos.isEmpty()) {
                    alertDialogHelper.showWarningDialog(R.string.groupin_post_add_activity_title,
                            R.string.groupin_post_add_warning_image_video_upload, R.string.dialog_ok
                    );
                    return true;
                }
                // ACTION_GET_CONTENT with a MIME filter asks for a single item. The chosen Uri
                // returns to onActivityResult under REQUEST_IMAGE_SELECT.
                Intent imageSelectIntent = new Intent(Intent.ACTION_GET_CONTENT);
                imageSelectIntent.setType("image/*");
                imageSelectIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                startActivityForResult(imageSelectIntent, REQUEST_IMAGE_SELECT);
                return true;
            case R.id.menuItemUploadVideo:
                if (!images.isEmpty()) {
                    alertDialogHelper.showWarningDialog(R.string.groupin_post_add_activity_title,
                            R.string.groupin_post_add_warning_image_video_upload, R.string.dialog_ok
                    );
                    return true;
                }
                Intent videoSelectIntent = new Intent(Intent.ACTION_GET_CONTENT);
                videoSelectIntent.setType("video/*");
                videoSelectIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                startActivityForResult(videoSelectIntent, REQUEST_VIDEO_SELECT);
                return true;
            case R.id.menuItemUploadPdf:
                Intent pdfSelectIntent = new Intent(Intent.ACTION_GET_CONTENT);
                pdfSelectIntent.setType("application/pdf");
                pdfSelectIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                startActivityForResult(pdfSelectIntent, REQUEST_PDF_SELECT);
                return true;
            // Submit only runs validation; the post is sent from onValidationSucceeded.
            case R.id.menuItemAddPostSubmit:
                validator.validate();
                return true;
            case R.id.menuItemSetTags:
                showTagsSelectionDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reply to addPost. A 401 error shows the login warning and any other error shows a generic
     * error dialog. ERROR_NOT_AUTHENTICATED goes straight to login with no dialog, and any status
     * other than SUCCESS shows a failure message.
     */
    public void onEvent(final PostAddEvent postAddOutput) {
        eventBus.removeStickyEvent(postAddOutput);

        if (postAddOutput.getErrorKind() != null) {
            if (postAddOutput.getResponseStatus() == 401) {
                alertDialogHelper.showWarningDialog(
                        R.string.groupin_processing_error_title,
                        R.string.groupin_authentication_error,
                        R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                cache.remove(CacheId.AUTH_TOKEN);

                                final Intent i = new Intent(getActivity(), LoginActivity.class);
                                Ln.d("Calling startActivity to start LoginActivity");
                                PostAddFragment.this.startActivity(i);

                                Ln.d("Calling finish() for the parent activity");
                                PostAddFragment.this.getActivity().finish();

                                sweetAlertDialog.dismiss();
                            }
                        });
                return;
            }
            alertDialogHelper.showErrorDialog(
                    R.string.groupin_processing_error_title,
                    getString(R.string.groupin_processing_error_combined),
                    R.string.dialog_ok, null);
        } else {
            if (postAddOutput.postInfo.getApiResponseStatus().equals("SUCCESS")) {
                // Stored before the share flow starts, because shareOnFacebookTimeLine and the
                // hash handler both read it.
                newlyAddedPost = postAddOutput.postInfo;
                // The share request goes out before the success dialog. Its reply is handled only
                // while this fragment is still registered, and pressing OK in the success dialog
                // sets RESULT_OK and finishes the host activity.
                if (sShareOnFacebook.isChecked()) {
                    shareOnFacebookTimeLine();
                }
                alertDialogHelper.changeToSuccessfulProcessing(
                        R.string.groupin_post_add_activity_title,
                        R.string.groupin_post_add_successful, R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                PostAddFragment.this.getActivity().setResult(Activity.RESULT_OK);
                                PostAddFragment.this.getActivity().finish();
                            }
                        }
                );
            } else if (postAddOutput.postInfo.getApiResponseStatus().equals("ERROR_NOT_AUTHENTICATED")) {
                cache.remove(CacheId.AUTH_TOKEN);
                final Intent i = new Intent(getActivity(), LoginActivity.class);
                Ln.d("Calling startActivity to start LoginActivity");
                PostAddFragment.this.startActivity(i);

                Ln.d("Calling finish() for the parent activity");
                PostAddFragment.this.getActivity().finish();
            } else {
                alertDialogHelper.changeToFailedProcessing(
                        R.string.groupin_post_add_activity_title,
                        R.string.groupin_processing_error, R.string.dialog_ok
                );
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {

        // A successful upload result with no data carries no key, so it is shown as a failed
        // upload and nothing is added.
        if (resultCode == Activity.RESULT_OK && data == null
                && (requestCode == REQUEST_UPLOAD_IMAGE || requestCode == REQUEST_UPLOAD_VIDEO || requestCode == REQUEST_UPLOAD_PDF)) {
            alertDialogHelper.showErrorDialog(
                    R.string.groupin_upload_progress_dialog_error_title,
                    R.string.groupin_upload_progress_dialog_error_info,
                    R.string.dialog_ok,
                    new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.hide();
                        }
                    });
            return;
        }
        // Any other result code, such as a cancelled picker, skips this block and goes to
        // callbackManager in the else branch.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_IMAGE_SELECT:
                case REQUEST_VIDEO_SELECT:
                case REQUEST_PDF_SELECT:
                    // Kept so the preview can be built when the upload result for this pick
                    // arrives.
                    latestUri = data.getData();

                    if (latestUri != null) {
                        // The picker code selects the upload type: REQUEST_IMAGE_SELECT gives
                        // IMAGE, REQUEST_VIDEO_SELECT gives VIDEO, and REQUEST_PDF_SELECT, the
                        // only other code reaching here, gives PDF.
                        AwsUtil.Type type = requestCode == REQUEST_IMAGE_SELECT ? AwsUtil.Type.IMAGE :
                                requestCode == REQUEST_VIDEO_SELECT ? AwsUtil.Type.VIDEO : AwsUtil.Type.PDF;
                        // The upload starts before the progress activity opens. That activity's
                        // result, carrying the stored key in the BUNDLE_AVATAR_URL extra, returns
                        // under the matching upload code.
                        awsUtil.uploadFile(type, latestUri);

                        // The progress activity starts only after BlurBehind finishes with the
                        // current activity, and opens with no transition animation.
                        BlurBehind.getInstance().execute(getActivity(), new OnBlurCompleteListener() {
                            @Override
                            public void onBlurComplete() {
                                Intent i = new Intent(getActivity(), UploadProgressBarActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                // The same mapping as above turns 6001, 6003 and 6005 into 6002,
                                // 6004 and 6006. requestCode is a final parameter, so it still
                                // holds the picker code when the blur callback runs.
                                startActivityForResult(i, requestCode == REQUEST_IMAGE_SELECT ? REQUEST_UPLOAD_IMAGE :
                                        requestCode == REQUEST_VIDEO_SELECT ? REQUEST_UPLOAD_VIDEO : REQUEST_UPLOAD_PDF);
                            }
                        });
                    }
                    break;
                case REQUEST_UPLOAD_IMAGE:
                    // The three upload results all use this extra name. Without the extra the
                    // upload is reported as failed and nothing is added.
                    if (data.hasExtra("BUNDLE_AVATAR_URL")) {
                        String keyOnS3 = data.getStringExtra("BUNDLE_AVATAR_URL");

                        ImageView iv = new ImageView(getActivity());
                        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        // Scale the image down so it fits to the screen
                        int dimen = (int) getResources().getDimension(R.dimen.default_image_preview_height);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dimen);
                        // A 10 dp bottom margin converted to pixels using the system display
                        // density: density 2.0 gives 20 px, and 1.5 gives 15 px because the cast
                        // truncates.
                        int px = (int) (10 * Resources.getSystem().getDisplayMetrics().density);
                        layoutParams.setMargins(0, 0, 0, px);

                        // The preview rows and the images list grow together, one entry per
                        // upload, in the same order.
                        llPostImages.addView(iv);

                        iv.setLayoutParams(layoutParams);
                        images.add(keyOnS3);

                        // The preview loads from the local Uri, not the uploaded key. NO_STORE
                        // keeps the bitmap out of Picasso's memory cache, and fit waits until the
                        // view is measured, so it uses the height set above.
                        picasso.load(latestUri).memoryPolicy(MemoryPolicy.NO_STORE).fit().centerCrop().into(iv);
                    } else {
                        alertDialogHelper.showErrorDialog(
                                R.string.groupin_upload_progress_dialog_error_title,
                                R.string.groupin_upload_progress_dialog_error_info,
                                R.string.dialog_ok,
                                new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.hide();
                                    }
                                });
                    }
                    break;
                case REQUEST_UPLOAD_VIDEO:
                    if (data.hasExtra("BUNDLE_AVATAR_URL")) {
                        String keyOnS3 = data.getStringExtra("BUNDLE_AVATAR_URL");

                        VideoView vv = new VideoView(getActivity());
                        // The video preview is bound to the local Uri. Nothing shown here starts
                        // playback.
                        vv.setVideoURI(latestUri);

                        // Scale the preview down so it fits to the screen
                        int height = (int) getResources().getDimension(R.dimen.default_image_preview_height);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                        int px = (int) (10 * Resources.getSystem().getDisplayMetrics().density);
                        layoutParams.setMargins(0, 0, 0, px);

                        llPostVideos.addView(vv);

                        vv.setLayoutParams(layoutParams);
                        videos.add(new VideoInput(keyOnS3, "INTERNAL"));
                    } else {
                        alertDialogHelper.showErrorDialog(
                                R.string.groupin_upload_progress_dialog_error_title,
                                R.string.groupin_upload_progress_dialog_error_info,
                                R.string.dialog_ok,
                                new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.hide();
                                    }
                                });
                    }
                    break;
                case REQUEST_UPLOAD_PDF:
                    if (data.hasExtra("BUNDLE_AVATAR_URL")) {
                        String keyOnS3 = data.getStringExtra("BUNDLE_AVATAR_URL");

                        LayoutInflater inflater = LayoutInflater.from(getContext());
                        // Each PDF gets a placeholder row with a generic label and is sent under
                        // the fixed name "unnamed pdf"; the picker's file name is not read.
                        LinearLayout llPdfPlaceholder = (LinearLayout) inflater.inflate(R.layout.layout_pdf_placeholder, null);
                        Button btnPdf = (Button) llPdfPlaceholder.findViewById(R.id.btn_pdf);
                        btnPdf.setText(R.string.groupin_post_add_unnamed_pdf);
                        llPostPdfs.addView(llPdfPlaceholder);
                        pdfs.add(new PdfInputDTO(keyOnS3, "unnamed pdf"));
                    } else {
                        alertDialogHelper.showErrorDialog(
                                R.string.groupin_upload_progress_dialog_error_title,
                                R.string.groupin_upload_progress_dialog_error_info,
                                R.string.dialog_ok,
                                new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.hide();
                                    }
                                });
                    }
                    break;
                default:
                    // Any other code that returns with OK and data, such as a Facebook share
                    // result, goes to the callback manager.
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                    break;
            }

        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onValidationSucceeded() {
        // The loading dialog stays until onEvent(PostAddEvent) changes it to success or failure.
        // postVisibilityDate is still null here if no date was picked.
        alertDialogHelper.changeToLoadingIndicator();
        postFacade.addPost(etPostContent.getText().toString(), images, videos, pdfs, postVisibilityDate, sEmailNotification.isChecked(), selectedPostTagIds);
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // A failing text field shows its message inline; any other failing view falls back to a
        // long toast.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(getActivity());

            // Display error messages
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // The first date choice starts from now, so the time picker opens at the current hour and
        // minute; later choices keep the time already set.
        if (postVisibilityDate == null) {
            postVisibilityDate = ZonedDateTime.now();
        }
        // Year, month and day are set in that order so the final day is checked against the new
        // month. Example: if the value is 10 February and the user picks 31 March, setting the day
        // first would throw because February has no 31st. Setting the month first gives 10 March,
        // and then the 31st is valid.
        postVisibilityDate = postVisibilityDate.withYear(year).withMonth(month + 1).withDayOfMonth(day);
        tvPostVisibilityDate.setText(dateTimeFormatter.format(postVisibilityDate));

        // Opening the time picker here makes date and time one step. The last argument selects
        // 24-hour mode.
        TimePickerDialog.newInstance(this,
                postVisibilityDate.getHour(),
                postVisibilityDate.getMinute(),
                true)
                .show(getActivity().getFragmentManager(), TIMEPICKER_TAG);
    }

    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hour, int minute) {
        // postVisibilityDate cannot be null here, because the time picker opens only from
        // onDateSet after it is assigned. Seconds and nanoseconds keep whatever value the date
        // already had.
        postVisibilityDate = postVisibilityDate.withHour(hour).withMinute(minute);
        tvPostVisibilityDate.setText(dateTimeFormatter.format(postVisibilityDate));
    }

    /**
     * Builds the dialog from networkTags as they are when it opens. Boxes are pre-checked from
     * selectedPostTagIds, and each toggle changes the set at once, so there is no confirm step.
     */
    private void showTagsSelectionDialog() {
        String[] tagValues = new String[networkTags.size()];
        boolean[] checkValues = new boolean[networkTags.size()];

        for (int i = 0; i < networkTags.size(); i++) {
            TagEntity t = networkTags.get(i);
            tagValues[i] = t.getValue();
            checkValues[i] = selectedPostTagIds.contains(t.getId());
        }

        new AlertDialog.Builder(getActivity())
                .setMultiChoiceItems(tagValues, checkValues, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        Ln.d("onClick which=%d, isChecked=%s", which, isChecked);
                        if (isChecked) {
                            // which is the row index and matches networkTags because the arrays
                            // were filled in the same order. If a tags event replaces the list
                            // while the dialog is open, an index can point at a different tag.
                            selectedPostTagIds.add(networkTags.get(which).getId());
                        } else {
                            selectedPostTagIds.remove(networkTags.get(which).getId());
                        }
                    }
                })
                .create()
                .show();
    }
}
