/*
 * Runs the screen for adding a premium group: the user enters a name, can tick payment and
 * one-time-password (OTP) access, and can give a price and an uploaded image. On submit, Saripaar
 * first checks the annotated name field, then validateForm checks the access options and the
 * price. A GroupInput is then built and handed to GroupFacade. The outcome is handled in onEvent,
 * which gets GroupAddEvent from the EventBus only while the fragment is resumed. Image selection,
 * upload progress and preview are chained through onActivityResult and share the avatarUrl, mUri
 * and menu fields.
 */
package sk.ixrenex.android.groupin.core.ui.premium;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;

import org.apache.commons.lang3.math.NumberUtils;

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
import sk.ixrenex.android.groupin.integration.model.GroupInput;
import sk.ixrenex.android.groupin.integration.model.UserAccess;
import sk.ixrenex.android.groupin.integration.service.GroupFacade;
import sk.ixrenex.android.groupin.integration.service.event.GroupAddEvent;

public class PremiumAddFragment extends RoboFragment implements Validator.ValidationListener {

    @Inject
    private EventBus eventBus;
    @Inject
    AlertDialogHelper alertDialogHelper;
    @Inject
    @Persistent
    private Cache cache;
    @Inject
    private Picasso picasso;
    @Inject
    private AwsUtil awsUtil;
    @Inject
    private Tracker tracker;
    @Inject
    private GroupFacade groupFacade;

    /**
     * These request codes tell the two onActivityResult paths apart: the first marks a result from
     * the system image picker, the second a result from UploadProgressBarActivity.
     */
    static final int REQUEST_IMAGE_SELECT = 7001;
    static final int REQUEST_UPLOAD = 7002;

    /**
     * Only this field carries a Saripaar rule, so Validator.validate() checks just the name; the
     * checkboxes and price are checked later in validateForm.
     */
    @NotEmpty(messageResId = R.string.groupin_validation_field_required)
    @InjectView(R.id.et_group_name)
    EditText etGroupName;
    @InjectView(R.id.et_group_price)
    EditText etGroupPrice;
    @InjectView(R.id.chb_payment)
    CheckBox chbPayment;
    @InjectView(R.id.chb_otp)
    CheckBox chbOtp;

    // Image preview
    @InjectView(R.id.rlImagePreview)
    View vAvatarPreview;
    @InjectView(R.id.ivImagePreview)
    ImageView ivImagePreview;
    @InjectView(R.id.ivIconDelete)
    ImageView ivDeleteImage;

    /**
     * avatarUrl holds the uploaded image address from the upload screen and is sent as-is, null
     * when no image is attached or it was deleted. mUri is the local picked image, used only for
     * the Picasso preview.
     */
    String avatarUrl;
    Uri mUri;

    /**
     * Set in onCreateOptionsMenu and dereferenced without null checks in onActivityResult and
     * loadAvatarPreview, so those rely on the options menu having been created first.
     */
    Menu menu;
    Validator validator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Initialize validator
        validator = new Validator(this);
        validator.setValidationListener(this);

        // Send to GoogleAnalytics
        tracker.setScreenName("CourseAdd");
        // A screen view hit is sent on every onCreate, so a recreated fragment sends another one.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_premium_add, container, false);
        ((RoboAppCompatActivity) getActivity()).setSupportActionBar((Toolbar) view.findViewById(R.id.toolbar));
        ((RoboAppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initLayout();

        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Premium package add")
                .putContentType("Premium packages")
                .putContentId("PREMIUM_PACKAGE_ADD"));
    }

    private void initLayout() {

        // The price field's visibility follows the payment checkbox. validateForm and
        // onValidationSucceeded later use that visibility to decide whether a price counts. The
        // listener only fires on changes, so the starting state comes from the layout.
        chbPayment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    etGroupPrice.setVisibility(View.VISIBLE);
                } else {
                    etGroupPrice.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Ln.d("registering to eventBus");
        // Sticky registration delivers the last posted sticky GroupAddEvent right away. A result
        // that arrived while paused is therefore shown on resume, and unregistering in onPause
        // keeps dialogs off a paused screen.
        eventBus.registerSticky(this);
    }

    @Override
    public void onPause() {
        Ln.d("unregistering from eventBus");
        eventBus.unregister(this);
        super.onPause();
    }

    /**
     * onEvent triggered by receiving a GroupAddEvent.
     * @param event holds the data received
     */
    public void onEvent(GroupAddEvent event) {
        // Removing the sticky event stops the same result from being handled again on the next
        // registerSticky in onResume.
        eventBus.removeStickyEvent(event);
        // A non-null error kind marks a failed request. Status 401 means the stored token was
        // rejected, so it is cleared and the user goes to login; any other failure only shows an
        // error dialog.
        if (event.getErrorKind() != null) {
            // Error occurred
            if (event.getResponseStatus() == 401) {
                alertDialogHelper.showWarningDialog(R.string.groupin_processing_error_title, R.string.groupin_authentication_error, R.string.dialog_ok, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // remove authentication token, start LoginActivity, finish parent activity and dismiss the dialog
                        cache.remove(CacheId.AUTH_TOKEN);
                        Intent i = new Intent(getActivity(), LoginActivity.class);
                        Ln.d("Calling startActivity to start LoginActivity");
                        startActivity(i);
                        Ln.d("Calling finish() for the parent activity");
                        getActivity().finish();
                        sDialog.dismiss();
                    }
                });
            } else {
                // some other error, show an error dialog
                alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title, getString(R.string.groupin_processing_error_combined), R.string.dialog_ok, null);
            }
        } else if (event.groupInfo.getApiResponseStatus().equals("SUCCESS")) {
            // Success is detected by the API status string "SUCCESS". The loading dialog opened in
            // onValidationSucceeded turns into a success dialog, and confirming it returns
            // RESULT_OK to the calling activity before closing.
            alertDialogHelper.changeToSuccessfulProcessing(R.string.groupin_premium_add_title, R.string.groupin_premium_add_message_successful,  R.string.dialog_ok, new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            });
        } else {
            // API returned failure
            alertDialogHelper.changeToFailedProcessing(R.string.groupin_premium_add_title, R.string.groupin_processing_error,  R.string.dialog_ok);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or empty results are ignored for both request codes, so a cancelled upload
        // leaves avatarUrl and the preview as they were.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch(requestCode) {
                case REQUEST_IMAGE_SELECT:
                    mUri = data.getData();
                    if (mUri != null) {
                        // The upload starts before any progress screen is shown. BlurBehind first
                        // captures the current activity, and the progress activity opens only when
                        // that finishes.
                        awsUtil.uploadFile(AwsUtil.Type.IMAGE, mUri);

                        BlurBehind.getInstance().execute(getActivity(), new OnBlurCompleteListener() {
                            @Override
                            public void onBlurComplete() {
                                Intent i = new Intent(getActivity(), UploadProgressBarActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                // Started from the fragment, so the upload result comes back to
                                // this onActivityResult under REQUEST_UPLOAD.
                                startActivityForResult(i, REQUEST_UPLOAD);
                            }
                        });

                    }
                    break;
                case REQUEST_UPLOAD:
                    // The URL is read from the "BUNDLE_AVATAR_URL" extra, while the preview below
                    // still loads mUri from the earlier pick. Both refer to the same image only
                    // because each upload follows a fresh pick.
                    avatarUrl = data.getStringExtra("BUNDLE_AVATAR_URL");
                    // Hiding the camera item allows one image at a time; the delete button shows
                    // it again.
                    menu.findItem(R.id.menuItemUploadImage).setVisible(false);
                    loadAvatarPreview();
                    break;

            }
        }
    }

    void loadAvatarPreview() {
        vAvatarPreview.setVisibility(View.VISIBLE);
        // The delete animation leaves this view at alpha 0, so resetting to 1 keeps a second
        // preview from staying invisible.
        vAvatarPreview.setAlpha(1);
        menu.findItem(R.id.menuItemUploadImage).setVisible(false);

        // NO_STORE keeps the decoded preview out of Picasso's memory cache. fit() with centerCrop
        // scales the image to the measured preview size.
        picasso.load(mUri).memoryPolicy(MemoryPolicy.NO_STORE).fit().centerCrop().into(ivImagePreview);

        // The listener is set again on each preview, replacing the earlier one.
        ivDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view fades over 300 ms and is hidden and emptied only at the end. The camera
                // item and avatarUrl are reset at once, so a submit during the fade already sends
                // no image.
                vAvatarPreview.animate().alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        vAvatarPreview.setVisibility(View.GONE);
                        ivImagePreview.setImageDrawable(null);
                    }
                });
                menu.findItem(R.id.menuItemUploadImage).setVisible(true);
                avatarUrl = null;
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_premium_add, menu);
        this.menu = menu;

        // Set icons
        final MenuItem uploadImageIcon = menu.findItem(R.id.menuItemUploadImage);
        // Each icon is set only if the inflated menu contains that item, so a menu resource
        // without it does not throw here.
        if (uploadImageIcon != null) {
            uploadImageIcon.setIcon(
                    new IconDrawable(getContext(), IoniconsIcons.ion_android_camera)
                            .colorRes(R.color.appNavBar_accentColor)
                            .actionBarSize());
        }
        final MenuItem submitIcon = menu.findItem(R.id.menuItemAddPremiumSubmit);
        if (submitIcon != null) {
            submitIcon.setIcon(
                    new IconDrawable(getContext(), IoniconsIcons.ion_android_send)
                            .colorRes(R.color.appNavBar_accentColor)
                            .actionBarSize());
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int i = item.getItemId();
        if (i == R.id.menuItemAddPremiumSubmit) {
            // Only starts validation; submission continues in onValidationSucceeded, or errors are
            // shown by onValidationFailed.
            validator.validate();
            return true;

        } else if (i == R.id.menuItemUploadImage) {
            Intent imageSelect = new Intent(Intent.ACTION_GET_CONTENT);
            imageSelect.setType("image/*");
            startActivityForResult(imageSelect, REQUEST_IMAGE_SELECT);
            return true;

        }
        // Items not matched here, including the up arrow enabled in onCreateView, are left to the
        // default handling.
        return super.onOptionsItemSelected(item);

    }

    /**
     * The group needs at least one access type, so submitting with both boxes unchecked is stopped
     * with a warning. A shown price that is no number is stopped with an error on its field.
     */
    private boolean validateForm() {
        // at least one access option is required
        if (!chbPayment.isChecked() && !chbOtp.isChecked()) {
            alertDialogHelper.showWarningDialog(
                    R.string.groupin_dialog_warning_add_premium_package_access_option_mandatory_title,
                    R.string.groupin_dialog_warning_add_premium_package_access_option_mandatory,
                    R.string.dialog_ok);
            return false;
        }
        // The price is checked only while the field is shown. For example, with payment ticked,
        // "abc" puts an error on the field and returns false, while "9.90" passes.
        if (etGroupPrice.getVisibility() != View.GONE && !NumberUtils.isNumber(etGroupPrice.getText().toString())) {
            etGroupPrice.setError(getString(R.string.groupin_validation_field_required));
            return false;
        }
        return true;
    }

    // -------------------------------------------------------------------------
    // Validation callbacks
    // -------------------------------------------------------------------------

    @Override
    public void onValidationSucceeded() {
        // validate form
        if (!validateForm()) {
            // Returning here leaves no loading dialog open, so the user can correct the form and
            // submit again.
            return;
        }

        // show loading dialog
        alertDialogHelper.changeToLoadingIndicator();

        // build group model bean
        GroupInput group = new GroupInput();
        group.setAvatarUrl(avatarUrl);
        group.setGroupName(etGroupName.getText().toString());
        // A hidden price field sends 0. With payment checked and "9.90" entered, the price is
        // 9.90; validateForm has already stopped a shown price that is no number.
        group.setPrice(new BigDecimal(
                (etGroupPrice.getVisibility() == View.GONE) ? "0"
                : etGroupPrice.getText().toString()));

        // The order is fixed as OTP then PAYMENT. With both ticked the list is [OTP, PAYMENT], and
        // it is never empty because validateForm has stopped the case with neither ticked.
        List<UserAccess> accessList = new ArrayList<>();
        if (chbOtp.isChecked()) accessList.add(UserAccess.OTP);
        if (chbPayment.isChecked()) accessList.add(UserAccess.PAYMENT);
        group.setAccessTypes(accessList);

        // send for processing
        groupFacade.addGroup(group);
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {

        // An error on an EditText shows inline; any other view gets a long toast. With only
        // etGroupName annotated, the errors reported here are for that field.
        for (ValidationError error: errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(getActivity());

            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        }
    }

}
