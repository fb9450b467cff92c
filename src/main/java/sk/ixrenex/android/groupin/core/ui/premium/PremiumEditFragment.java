/*
 * Edits an existing premium group whose GroupInfo arrives in the host activity's intent and is
 * prefilled into the name field, the OTP and payment checkboxes, the price field and the avatar
 * preview. Picking an image starts an upload through AwsUtil and opens UploadProgressBarActivity,
 * whose result supplies the new avatar URL. Submitting runs the Saripaar validator and then
 * validateForm, builds a GroupInput and hands it to groupFacade.editGroup. The outcome is handled
 * in onEvent as a sticky GroupEditEvent, received only between onResume and onPause. The menu
 * field is captured in onCreateOptionsMenu and is later read by the avatar delete click and the
 * upload result, so both depend on the menu having been created first.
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
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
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
import sk.ixrenex.android.groupin.integration.model.GroupAccessType;
import sk.ixrenex.android.groupin.integration.model.GroupInfo;
import sk.ixrenex.android.groupin.integration.model.GroupInput;
import sk.ixrenex.android.groupin.integration.model.UserAccess;
import sk.ixrenex.android.groupin.integration.service.GroupFacade;
import sk.ixrenex.android.groupin.integration.service.event.GroupEditEvent;

public class PremiumEditFragment extends RoboFragment implements Validator.ValidationListener {

    /**
     * Request codes that onActivityResult uses to tell the image picker's result apart from the
     * upload progress screen's result.
     */
    static final int REQUEST_IMAGE_SELECT = 7001;
    static final int REQUEST_UPLOAD = 7002;
    @InjectView(R.id.et_group_name)
    @NotEmpty(messageResId = R.string.groupin_validation_field_required)
    private EditText etGroupName;

    @InjectView(R.id.chb_otp)
    private CheckBox chbOtp;

    @InjectView(R.id.chb_payment)
    private CheckBox chbPayment;

    @InjectView(R.id.et_group_price)
    private EditText etGroupPrice;

    @InjectView(R.id.ivIconDelete)
    private ImageView ivDeleteImage;

    @InjectView(R.id.ivImagePreview)
    private ImageView ivImagePreview;

    @InjectView(R.id.rlImagePreview)
    private View vAvatarPreview;

    @Inject
    private EventBus eventBus;
    @Inject
    private GroupFacade groupFacade;
    @Inject
    private AlertDialogHelper alertDialogHelper;
    @Inject
    @Persistent
    private Cache cache;
    @Inject
    private AwsUtil awsUtil;

    @Inject
    private Picasso picasso;
    @Inject
    private Tracker tracker;

    /**
     * Set in onCreateOptionsMenu and never cleared; the delete listener and the REQUEST_UPLOAD
     * branch call findItem on it without a null check.
     */
    private Menu menu;
    /**
     * URI of the image picked most recently; loadAvatarPreview displays this local image rather
     * than the uploaded URL.
     */
    private Uri mUri;

    private Validator validator;

    /**
     * The group being edited. Its avatar URL is changed in place by the delete click and by the
     * upload result, and onValidationSucceeded reads it.
     */
    private GroupInfo groupInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same key carries the updated GroupInfo back to the caller when an edit succeeds.
        groupInfo = getActivity().getIntent().getParcelableExtra("INTENT_PARAM_GROUP_INFO");
        // Saripaar scans this fragment for rule annotations, and the listener routes the outcome
        // of validate() to onValidationSucceeded or onValidationFailed.
        validator = new Validator(this);
        validator.setValidationListener(this);
        // Without this call the fragment's onCreateOptionsMenu is never invoked, so menu stays
        // null and neither the upload item nor the submit item appears.
        setHasOptionsMenu(true);

        tracker.setScreenName("LessonEdit");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_premium_edit, container, false);
        // Makes the fragment's own toolbar the activity's action bar. The casts require the host
        // to be a RoboAppCompatActivity.
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((RoboAppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((RoboAppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after super.onViewCreated, which in RoboFragment fills the @InjectView fields that
        // initLayout and prefillValues use.
        initLayout();

        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Premium package edit")
                .putContentType("Premium packages")
                .putContentId("PREMIUM_PACKAGE_EDIT")
                .putCustomAttribute("Package ID", String.valueOf(groupInfo.getGroupId())));
    }

    private void initLayout() {

        // Registered before prefillValues, so checking the box during prefill also runs this
        // listener. Unchecking both hides the price field and clears it, which makes submit send a
        // price of "0".
        chbPayment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    etGroupPrice.setVisibility(View.VISIBLE);
                } else {
                    etGroupPrice.setVisibility(View.GONE);
                    etGroupPrice.setText("");
                }
            }
        });

        prefillValues();
    }

    private void prefillValues() {
        etGroupName.setText(groupInfo.getGroupName());

        List<GroupAccessType> groupAccess = groupInfo.getGroupAccess();

        if (groupAccess != null && !groupAccess.isEmpty()) {
            for (GroupAccessType groupAccessType : groupAccess) {
                // For a PAYMENT entry the stored price is copied into the field, which requires
                // getPrice to be non-null here.
                if (groupAccessType.getName() == UserAccess.PAYMENT) {
                    chbPayment.setChecked(true);
                    etGroupPrice.setVisibility(View.VISIBLE);
                    etGroupPrice.setText(groupAccessType.getPrice().toString());
                }
                if (groupAccessType.getName() == UserAccess.OTP) {
                    chbOtp.setChecked(true);
                }
            }
        }
        // An avatar the group already had is shown here, and one uploaded later by
        // loadAvatarPreview; the delete listener serves both.
        if (groupInfo.getAvatarUrl() != null) {
            // Alpha is reset because the delete animation leaves the preview at 0.
            vAvatarPreview.setAlpha(1f);
            vAvatarPreview.setVisibility(View.VISIBLE);
            picasso.load(groupInfo.getAvatarUrl()).fit().centerCrop().into(ivImagePreview);
        }
        // The fade runs for 300 ms before the preview is hidden and its drawable cleared. The
        // upload item reappears and the avatar URL is nulled at once, so a submit made during the
        // fade already sends no avatar.
        ivDeleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vAvatarPreview.animate()
                        .alpha(0f).setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                vAvatarPreview.setVisibility(View.GONE);
                                ivImagePreview.setImageDrawable(null);
                            }
                        });
                menu.findItem(R.id.menuItemUploadImage).setVisible(true);
                groupInfo.setAvatarUrl(null);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Ln.d("registering to eventBus");
        // registerSticky hands over the latest sticky GroupEditEvent right away, so a result
        // posted while the fragment was paused is still handled on return.
        eventBus.registerSticky(this);
    }

    @Override
    public void onPause() {
        Ln.d("unregistering from eventBus");
        eventBus.unregister(this);
        super.onPause();
    }

    @SuppressWarnings("unused")
    public void onEvent(final GroupEditEvent groupEditEvent) {

        // Removing the sticky copy keeps it from being delivered again the next time onResume
        // re-registers.
        eventBus.removeStickyEvent(groupEditEvent);

        // A non-null error kind means the edit failed. A 401 leads the user to log in again; any
        // other failure shows a generic error dialog.
        if (groupEditEvent.getErrorKind() != null) {
            if (groupEditEvent.getResponseStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                alertDialogHelper.showWarningDialog(R.string.groupin_processing_error_title,
                        R.string.groupin_authentication_error, R.string.dialog_ok, new SweetAlertDialog.OnSweetClickListener() {

                            @Override
                            public void onClick(SweetAlertDialog dialog) {

                                // Removing the cached token comes before LoginActivity starts, and
                                // the current activity is then finished.
                                cache.remove(CacheId.AUTH_TOKEN);

                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                Ln.d("Calling startActivity to start LoginActivity");
                                startActivity(intent);
                                Ln.d("Calling finish() for the parent activity");
                                getActivity().finish();

                                dialog.dismiss();
                            }
                        });
            } else {
                alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title, getString(R.string.groupin_processing_error_combined),
                        R.string.dialog_ok, null);
            }
        } else {
            // Without an error, only the status text "SUCCESS" counts as success. The changeTo
            // calls follow the changeToLoadingIndicator call made in onValidationSucceeded.
            if (groupEditEvent.groupInfo.getApiResponseStatus().equals("SUCCESS")) {
                alertDialogHelper.changeToSuccessfulProcessing(R.string.groupin_premium_edit_title, R.string.groupin_premium_edit_message_successful,
                        R.string.dialog_ok, new SweetAlertDialog.OnSweetClickListener() {

                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // The caller receives the server's updated GroupInfo under the
                                // same key that brought the group in.
                                Intent intent = new Intent();
                                intent.putExtra("INTENT_PARAM_GROUP_INFO", groupEditEvent.groupInfo);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                            }
                        });
            } else {
                alertDialogHelper.changeToFailedProcessing(R.string.groupin_premium_edit_title, R.string.groupin_processing_error,
                        R.string.dialog_ok);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and results without data are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK && null != data) {
            switch (requestCode) {
                case REQUEST_IMAGE_SELECT:
                    mUri = data.getData();
                    if (null != mUri) {
                        // The upload begins before the progress screen opens. That screen later
                        // returns the resulting URL as BUNDLE_AVATAR_URL.
                        awsUtil.uploadFile(AwsUtil.Type.IMAGE, mUri);
                        // BlurBehind first prepares a blurred copy of this screen, and only when
                        // it completes does the progress activity open, without a transition
                        // animation.
                        BlurBehind.getInstance().execute(getActivity(), new OnBlurCompleteListener() {
                            @Override
                            public void onBlurComplete() {
                                Intent intent = new Intent(getActivity(), UploadProgressBarActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivityForResult(intent, REQUEST_UPLOAD);
                            }
                        });
                    }
                    break;
                case REQUEST_UPLOAD:
                    // The uploaded URL is stored in groupInfo so that submit sends it. The upload
                    // item is then hidden, since the form holds a single avatar until delete shows
                    // it again.
                    this.groupInfo.setAvatarUrl(data.getStringExtra("BUNDLE_AVATAR_URL"));
                    menu.findItem(R.id.menuItemUploadImage).setVisible(false);
                    loadAvatarPreview();
                    break;
            }
        }
    }

    /**
     * Shows the locally picked image from mUri. The alpha reset undoes any earlier delete fade.
     */
    void loadAvatarPreview() {
        vAvatarPreview.setAlpha(1f);
        vAvatarPreview.setVisibility(View.VISIBLE);
        picasso.load(mUri).fit().centerCrop().into(ivImagePreview);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_premium_edit, menu);
        this.menu = menu;
        MenuItem imageUpload = menu.findItem(R.id.menuItemUploadImage);
        if (null != imageUpload) {
            imageUpload.setIcon(new IconDrawable(getContext(), IoniconsIcons.ion_android_camera).colorRes(R.color.appNavBar_accentColor).actionBarSize());
            // A group that already has an avatar starts with the upload item hidden; the delete
            // click makes it visible again.
            if (groupInfo.getAvatarUrl() != null) {
                imageUpload.setVisible(false);
            }
        }
        MenuItem postItem = menu.findItem(R.id.menuItemEditPremiumSubmit);
        if (null != postItem) {
            postItem.setIcon(new IconDrawable(getContext(), IoniconsIcons.ion_android_send).colorRes(R.color.appNavBar_accentColor).actionBarSize());
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menuItemUploadImage:
                // Lets any app that provides image content return a picked image; the result comes
                // back under REQUEST_IMAGE_SELECT.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_IMAGE_SELECT);
                return true;
            case R.id.menuItemEditPremiumSubmit:
                // Checks the annotated name field and reports through onValidationSucceeded or
                // onValidationFailed.
                validator.validate();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Enforces the rules the annotations cannot express: at least one access type must be checked,
     * and a shown price must be a number. Otherwise it shows a warning, or an error on the price
     * field, and returns false.
     */
    private boolean validateForm() {

        boolean premiumTypeValidity = true;

        if (!chbPayment.isChecked() && !chbOtp.isChecked()) {
            alertDialogHelper.showWarningDialog(R.string.groupin_dialog_warning_add_premium_package_access_option_mandatory_title,
                    R.string.groupin_dialog_warning_add_premium_package_access_option_mandatory, R.string.dialog_ok);

            premiumTypeValidity = false;
        } else if (etGroupPrice.getVisibility() != View.GONE && !NumberUtils.isNumber(etGroupPrice.getText().toString())) {
            etGroupPrice.setError(getString(R.string.groupin_validation_field_required));

            premiumTypeValidity = false;
        }

        return premiumTypeValidity;
    }

    @Override
    public void onValidationSucceeded() {

        // The custom rules run only after the annotation rules pass. The loading indicator appears
        // only when both have passed.
        if (!validateForm()) {
            return;
        }

        alertDialogHelper.changeToLoadingIndicator();

        GroupInput input = new GroupInput();

        input.setAvatarUrl(groupInfo.getAvatarUrl());

        input.setGroupName(etGroupName.getText().toString());

        // validateForm has already stopped a visible price field whose text BigDecimal cannot
        // parse.
        input.setPrice(new BigDecimal(etGroupPrice.getVisibility() == View.GONE ? "0" : etGroupPrice.getText().toString()));

        // Access types are collected from the checkboxes in the order OTP, then PAYMENT.
        // validateForm has made sure at least one of them is checked.
        List<UserAccess> userAccess = new ArrayList<>();
        if (chbOtp.isChecked()) {
            userAccess.add(UserAccess.OTP);
        }
        if (chbPayment.isChecked()) {
            userAccess.add(UserAccess.PAYMENT);
        }
        input.setAccessTypes(userAccess);

        // Once called, the form takes no further action; the outcome is handled in onEvent when a
        // GroupEditEvent arrives.
        groupFacade.editGroup(groupInfo.getGroupId(), input);
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each failed rule is shown inline when its view is an EditText, and as a long toast for
        // any other view.
        for (ValidationError error : errors) {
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
