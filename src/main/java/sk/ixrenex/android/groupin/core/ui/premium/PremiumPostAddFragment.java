/*
 * Form for adding a post to one premium package, whose GroupInfo comes from the hosting activity's
 * intent. Files picked through the system content picker are uploaded by AwsUtil while a blurred
 * UploadProgressBarActivity runs. The URL that activity returns is stored in images or videos, and
 * a preview is added to the matching layout. The menu handlers keep a post to either images or
 * videos, never both. Submitting runs the Saripaar validator. On success the URLs and text go
 * through GroupFacade, and the answer arrives as a sticky PremiumPostAddEvent that ends in a
 * success, failure or re-login dialog.
 */
package sk.ixrenex.android.groupin.core.ui.premium;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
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
import java.util.List;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;

import roboguice.activity.RoboAppCompatActivity;
import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.helper.ui.AlertDialogHelper;
import sk.ixrenex.android.groupin.core.network.aws.AwsUtil;
import sk.ixrenex.android.groupin.core.ui.UploadProgressBarActivity;
import sk.ixrenex.android.groupin.core.ui.login.LoginActivity;
import sk.ixrenex.android.groupin.integration.model.GroupInfo;
import sk.ixrenex.android.groupin.integration.model.PostInput;
import sk.ixrenex.android.groupin.integration.model.VideoInput;
import sk.ixrenex.android.groupin.integration.service.GroupFacade;
import sk.ixrenex.android.groupin.integration.service.event.PremiumPostAddEvent;

public class PremiumPostAddFragment extends RoboFragment implements Validator.ValidationListener {

    @Inject
    private Tracker tracker;

    @NotEmpty(messageResId = R.string.groupin_validation_field_required)
    @InjectView(R.id.et_post_add_post_content)
    private EditText etPostContent;

    @InjectView(R.id.ll_post_add_post_images)
    private LinearLayout llPostImages;

    @InjectView(R.id.ll_post_add_post_videos)
    private LinearLayout llPostVideos;

    @Inject
    @Persistent
    private Cache cache;

    @Inject
    private EventBus eventBus;

    @Inject
    private Picasso picasso;

    @Inject
    private AwsUtil awsUtil;

    @Inject
    private GroupFacade groupFacade;

    @Inject
    AlertDialogHelper alertDialogHelper;

    /**
     * The intent must carry this extra, because onViewCreated and onValidationSucceeded call
     * getGroupId on it without a null check.
     */
    GroupInfo groupInfo;

    /**
     * The pickers use 6001 and 6003, the progress screens 6002 and 6004. onActivityResult maps
     * each pick code to its upload code: 6001 leads to 6002, and 6003 to 6004.
     */
    private static final int REQUEST_IMAGE_SELECT = 6001;
    private static final int REQUEST_VIDEO_SELECT = 6003;
    private static final int REQUEST_UPLOAD_IMAGE = 6002;
    private static final int REQUEST_UPLOAD_VIDEO = 6004;

    /**
     * Remote image URLs in upload order. At most one of images and videos holds entries, because
     * each picker is blocked while the other list is not empty.
     */
    private List<String> images = new ArrayList<>();
    private List<VideoInput> videos = new ArrayList<>();

    Validator validator;

    /**
     * Local URI of the last picked file. It is kept from the picker result until the upload result
     * so the preview can load the local copy. A second pick before the upload screen returns would
     * replace it.
     */
    private Uri latestUri;

    /**
     * Fragment lifecycle
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        groupInfo = getActivity().getIntent().getParcelableExtra("INTENT_PARAM_GROUP_INFO");

        // The validator scans this fragment's annotated fields and reports back through
        // onValidationSucceeded or onValidationFailed.
        validator = new Validator(this);
        validator.setValidationListener(this);

        tracker.setScreenName("LessonAdd");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout carries its own toolbar, which is installed as the action bar with an up
        // arrow. The casts require the host to be a RoboAppCompatActivity.
        View view = inflater.inflate(R.layout.fragment_post_add, container, false);

        ((RoboAppCompatActivity) getActivity()).setSupportActionBar(
                (Toolbar) view.findViewById(R.id.toolbar));
        ((RoboAppCompatActivity) getActivity()).getSupportActionBar()
                .setDisplayHomeAsUpEnabled(true);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Answers.getInstance()
                .logContentView(new ContentViewEvent()
                        .putContentName("Premium package add post")
                        .putContentType("Premium packages")
                        .putContentId("PREMIUM_PACKAGE_POST_ADD")
                        .putCustomAttribute("Package ID", String.valueOf(groupInfo.getGroupId())));
    }

    @Override
    public void onResume() {
        super.onResume();

        Ln.d("registering to eventBus");
        eventBus.registerSticky(this);
    }

    @Override
    public void onPause() {

        Ln.d("unregistering from eventBus");
        eventBus.unregister(this);

        super.onPause();
    }

    /**
     * Material menu management
     */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

        menuInflater.inflate(R.menu.menu_post_add, menu);
        // A package's post takes no PDF.
        menu.removeItem(R.id.menuItemUploadPdf);

        MenuItem item = menu.findItem(R.id.menuItemUploadImage);
        if (item != null)
            item.setIcon(new IconDrawable(getContext(), IoniconsIcons.ion_android_camera)
                    .colorRes(R.color.appNavBar_accentColor)
                    .actionBarSize());

        item = menu.findItem(R.id.menuItemUploadVideo);
        if (item != null)
            item.setIcon(new IconDrawable(getContext(), IoniconsIcons.ion_ios_videocam)
                    .colorRes(R.color.appNavBar_accentColor)
                    .actionBarSize());

        item = menu.findItem(R.id.menuItemAddPostSubmit);
        if (item != null)
            item.setIcon(new IconDrawable(getContext(), IoniconsIcons.ion_android_send)
                    .colorRes(R.color.appNavBar_accentColor)
                    .actionBarSize());

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.menuItemAddPostSubmit:

                // The outcome arrives through the validation listener callbacks; returning true
                // here only consumes the click.
                validator.validate();

                return true;

            case R.id.menuItemUploadImage:

                // Once a video is attached the image picker is refused and a warning is shown
                // instead; the video case below mirrors this check.
                if (!videos.isEmpty()) {
                    alertDialogHelper.showWarningDialog(
                            R.string.groupin_post_add_activity_title,
                            R.string.groupin_post_add_warning_image_video_upload,
                            R.string.dialog_ok);

                    return true;
                }

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Several items may be selectable, but onActivityResult reads only data.getData(),
                // so one URI is uploaded per pick.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(intent, REQUEST_IMAGE_SELECT);
                return true;

            case R.id.menuItemUploadVideo:

                if (!images.isEmpty()) {
                    alertDialogHelper.showWarningDialog(
                            R.string.groupin_post_add_activity_title,
                            R.string.groupin_post_add_warning_image_video_upload,
                            R.string.dialog_ok);

                    return true;
                }

                Intent videoIntent = new Intent(Intent.ACTION_GET_CONTENT);
                videoIntent.setType("video/*");
                videoIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(videoIntent, REQUEST_VIDEO_SELECT);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * REST API response
     */

    public void onEvent(final PremiumPostAddEvent e) {

        // Removing the sticky event stops the same response from being handled again after the
        // next registerSticky in onResume.
        eventBus.removeStickyEvent(e);

        if (e.getErrorKind() != null) {

            // On a 401, pressing OK drops the stored token, opens the login screen and finishes
            // this activity. Any other error only shows a generic dialog.
            if (e.getResponseStatus() == 401) {

                alertDialogHelper.showWarningDialog(
                        R.string.groupin_processing_error_title,
                        R.string.groupin_authentication_error,
                        R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog dialog) {
                                cache.remove(CacheId.AUTH_TOKEN);

                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                Ln.d("Calling startActivity to start LoginActivity");
                                startActivity(intent);

                                Ln.d("Calling finish() for the parent activity");
                                getActivity().finish();
                                dialog.dismiss();
                            }
                        }
                );

            } else {
                alertDialogHelper.showErrorDialog(
                        R.string.groupin_processing_error_title,
                        getString(R.string.groupin_processing_error_combined),
                        R.string.dialog_ok,
                        null);
            }

        } else {

            // This follows the changeToLoadingIndicator call made on submit. On success, OK sets
            // RESULT_OK before finishing, so the calling activity receives a positive result; a
            // non-SUCCESS status switches to a failure state instead.
            if (e.postInfo.getApiResponseStatus().equals("SUCCESS")) {

                alertDialogHelper.changeToSuccessfulProcessing(
                        R.string.groupin_post_add_activity_title,
                        R.string.groupin_post_add_successful,
                        R.string.dialog_ok,
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog dialog) {

                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                            }
                        });

            } else {

                alertDialogHelper.changeToFailedProcessing(
                        R.string.groupin_post_add_activity_title,
                        R.string.groupin_processing_error,
                        R.string.dialog_ok);

            }
        }
    }

    /**
     * Handler for interactions with Activity
     */

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {

        // Cancelled pickers or uploads, and results without data, are ignored and leave the lists
        // and previews unchanged.
        if (resultCode == Activity.RESULT_OK) {

            if (data == null) {
                return;
            }

            switch (requestCode) {

                case REQUEST_IMAGE_SELECT:
                case REQUEST_VIDEO_SELECT:

                    // The picked URI is saved for the preview built when the matching upload
                    // result returns. A null URI stops here, so nothing is uploaded.
                    latestUri = data.getData();
                    if (latestUri == null)
                        break;

                    // The upload starts before the progress screen opens. That screen's result
                    // later carries the URL read under BUNDLE_AVATAR_URL.
                    awsUtil.uploadFile(
                            requestCode == REQUEST_IMAGE_SELECT ? AwsUtil.Type.IMAGE : AwsUtil.Type.VIDEO,
                            latestUri);

                    // The progress screen opens only after BlurBehind completes. requestCode is
                    // final so the callback can choose the upload code; for example, 6003 becomes
                    // 6004.
                    BlurBehind.getInstance().execute(getActivity(), new OnBlurCompleteListener() {

                        @Override
                        public void onBlurComplete() {

                            Intent intent = new Intent(getActivity(), UploadProgressBarActivity.class);

                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                            startActivityForResult(
                                    intent,
                                    requestCode == REQUEST_IMAGE_SELECT ? REQUEST_UPLOAD_IMAGE : REQUEST_UPLOAD_VIDEO);
                        }
                    });

                    break;

                case REQUEST_UPLOAD_IMAGE:

                    String imageUrl = data.getStringExtra("BUNDLE_AVATAR_URL");

                    ImageView imageView = new ImageView(getActivity());
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The preview is full width at the default preview height, with a bottom
                    // margin of 10 dp from the system density; at density 3.0 that is 30 px.
                    int imageHeight = (int) getResources().getDimension(R.dimen.default_image_preview_height);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageHeight);
                    layoutParams.setMargins(0, 0, 0, (int) (Resources.getSystem().getDisplayMetrics().density * 10));
                    // The view is added before its params are set, so setLayoutParams replaces the
                    // default params that addView gave it.
                    llPostImages.addView(imageView);
                    imageView.setLayoutParams(layoutParams);

                    // Only the remote URL is sent with the post; the preview below loads the local
                    // URI held in latestUri.
                    images.add(imageUrl);

                    //prepare view and load image data to it
                    picasso.load(latestUri)
                            .memoryPolicy(MemoryPolicy.NO_STORE)
                            .fit()
                            .centerCrop()
                            .into(imageView);

                    break;

                case REQUEST_UPLOAD_VIDEO:

                    String videoUrl = data.getStringExtra("BUNDLE_AVATAR_URL");

                    VideoView videoView = new VideoView(getActivity());
                    // setVideoURI only sets the source; nothing here starts playback, so the view
                    // is just laid out as a preview.
                    videoView.setVideoURI(latestUri);
                    int videoHeight = (int) getResources().getDimension(R.dimen.default_image_preview_height);
                    LinearLayout.LayoutParams videoLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, videoHeight);
                    videoLayoutParams.setMargins(0, 0, 0, (int) (Resources.getSystem().getDisplayMetrics().density * 10));
                    llPostVideos.addView(videoView);
                    videoView.setLayoutParams(videoLayoutParams);

                    // Each uploaded video is recorded as its remote URL with the source type
                    // INTERNAL.
                    videos.add(new VideoInput(videoUrl, "INTERNAL"));

                    break;
            }
        }
    }

    /**
     * Data validation
     */

    @Override
    public void onValidationSucceeded() {

        // The loading state is shown before the request. The event handler's changeTo calls later
        // replace it on non-error responses.
        alertDialogHelper.changeToLoadingIndicator();

        PostInput postInput = new PostInput();

        // Both lists are passed as they are, so one of them is normally empty.
        postInput.setImages(images);
        postInput.setVideos(videos);
        postInput.setPostContent(etPostContent.getText().toString());
        postInput.setPostOrder(1);

        groupFacade.addPremiumPost(
                groupInfo.getGroupId(),
                postInput);
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {

        // Each failed rule's collated message goes onto its EditText, or into a long toast for any
        // other view. With only etPostContent annotated, the EditText branch is the one reached.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(getActivity());

            // Display error messages ;)
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
