/*
 * Email-and-password login screen that sends credentials to AuthFacade and waits for the result as
 * a sticky LoginEvent on the EventBus. Button listeners are wired only after a connectivity check
 * passes. Login runs Saripaar validation first, and the request is sent only from
 * onValidationSucceeded. The fragment subscribes between onResume and onPause, and each handler
 * removes its sticky event once consumed. A successful login stores the token, user, network
 * settings and credentials in the two caches, then replaces the task with AppMainActivity; a
 * separate dialog requests a password reset for a validated address.
 */
package sk.ixrenex.android.groupin.core.ui.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import de.greenrobot.event.EventBus;

import java.util.List;

import nautilus.framework.mobile.android.core.cache.Cache;
import nautilus.framework.mobile.android.core.cache.persistent.Persistent;
import nautilus.framework.mobile.android.core.cache.persistent.PrivatePersistent;

import org.apache.commons.lang3.StringUtils;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.helper.ui.AlertDialogHelper;
import sk.ixrenex.android.groupin.core.longtask.GcmRegistrationTask;
import sk.ixrenex.android.groupin.core.longtask.event.GcmRegistrationCompleteEvent;
import sk.ixrenex.android.groupin.core.longtask.event.GcmRegistrationFailedEvent;
import sk.ixrenex.android.groupin.core.network.NetworkUtil;
import sk.ixrenex.android.groupin.core.ui.main.AppMainActivity;
import sk.ixrenex.android.groupin.integration.model.LoginType;
import sk.ixrenex.android.groupin.integration.service.AuthFacade;
import sk.ixrenex.android.groupin.integration.service.event.LoginEvent;
import sk.ixrenex.android.groupin.integration.service.event.RequestPasswordChangeEvent;

/**
 * Implements ValidationListener so the validator built in onCreate reports back through
 * onValidationSucceeded or onValidationFailed.
 */
public class EmailLoginFragment extends RoboFragment implements Validator.ValidationListener {

    @Inject
    private AlertDialogHelper alertDialogHelper;

    @Inject
    private AuthFacade authFacade;

    @Inject
    private EventBus eventBus;

    @InjectView(R.id.llLoginDetails)
    private LinearLayout llLoginButtons;

    /**
     * Holds the email, password, role and points balance, kept apart from the general persistent
     * cache below.
     */
    @Inject
    @PrivatePersistent
    private Cache privatePersistentCache;

    /**
     * Checked only when validator.validate() runs: the email must be non-blank and well-formed,
     * with each failure message taken from string resources.
     */
    @NotEmpty(messageResId = R.string.groupin_validation_field_required)
    @Email(messageResId = R.string.groupin_login_missing_email_validation)
    @InjectView(R.id.et_login_email)
    private EditText etEmail;

    @NotEmpty(messageResId = R.string.groupin_validation_field_required)
    @InjectView(R.id.et_login_password)
    private EditText etPassword;

    @InjectView(R.id.btn_email_login)
    private Button bLogin;

    @InjectView(R.id.btn_email_signup)
    private Button bSignup;

    @InjectView(R.id.btn_email_forgot)
    private Button bForgot;

    @InjectView(R.id.tvPleaseWait)
    private TextView tvPleaseWait;

    /**
     * Receives the auth token, user object, login type, network settings and GCM registration id.
     */
    @Inject
    @Persistent
    private Cache cache;

    @Inject
    private Provider<GcmRegistrationTask> gcmRegistrationTaskProvider;

    /**
     * Created in onCreate, so any click that reaches doEmailLogin relies on onCreate having run
     * first.
     */
    private Validator validator;

    private LoginType selectedLoginType;
    private LoginType cachedloginType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The validator reads the annotated fields of this fragment, so the rules come from the
        // annotations on etEmail and etPassword.
        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_email_login, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initLayout comes after the super call because the injected buttons it wires are bound
        // there.
        initLayout();
    }

    private boolean checkConnection() {
        // When offline, the error dialog is shown and false is returned, so initLayout leaves the
        // buttons without listeners until a retry succeeds.
        if (NetworkUtil.getConnectivityStatus(getActivity()) == NetworkUtil.TYPE_NOT_CONNECTED) {
            alertDialogHelper.showErrorDialog(R.string.groupin_dialog_error_no_internet_connection_title,
                    R.string.groupin_dialog_error_no_internet_connection_message,
                    R.string.groupin_dialog_error_no_internet_connection_button,
                    new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // Hidden first, so that a check still offline shows a new dialog.
                            sweetAlertDialog.hide();
                            // Repeats the full check, so the listeners are set only once a
                            // connection is found; if still offline, another dialog appears.
                            initLayout();
                        }
                    });
            return false;
        } else {
            return true;
        }
    }

    private void initLayout() {
        if (!checkConnection()) {
            return;
        }

        // setOnClickListener replaces any earlier listener, so repeated initLayout calls after
        // retries do not stack handlers.
        bLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doEmailLogin();
            }
        });
        bSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doEmailSignup();
            }
        });
        bForgot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectedLoginType = LoginType.EMAIL;
                doForgotEmail();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sticky registration delivers any LoginEvent or other sticky event posted while the
        // fragment was paused as soon as it resumes.
        eventBus.registerSticky(this);
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause stops events from reaching the fragment while it is
        // not in the foreground.
        eventBus.unregister(this);
        super.onPause();
    }

    private void doEmailLogin() {
        // Sends nothing by itself; the request leaves only through onValidationSucceeded.
        validator.validate();
    }

    private void doEmailSignup() {
        // The email is passed under "extra_email" only when it is not blank, so an input like "
        // " is not passed on.
        Intent emailSignupIntent = new Intent(getActivity(), SignUpActivity.class);

        // pass currently put email to email sign up activity
        if ((etEmail.getText() != null) && (StringUtils.isNotBlank(etEmail.getText().toString())))
            emailSignupIntent.putExtra("extra_email", etEmail.getText().toString());

        startActivity(emailSignupIntent);
    }

    private void doForgotEmail() {
        // Prefilled from the login email field so the user does not need to retype the address.
        final EditText etResetEmail = new EditText(getActivity());
        etResetEmail.setText(etEmail.getText());
        etResetEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        etResetEmail.setHint(R.string.groupin_login_register_email_hint);
        // The positive listener here is a placeholder; it is replaced after show() so that a bad
        // address does not close the dialog.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.groupin_login_reset_password_title)
                .setMessage(R.string.groupin_login_reset_password_text)
                .setView(etResetEmail)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                                int i) {
                                return;
                            }
                        }
                )
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        // show() must come before getButton, which returns null until the dialog has been shown.
        dialog.show();
        // Replace the positive button handler so the dialog stays open on invalid input
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Patterns.EMAIL_ADDRESS.matcher(etResetEmail.getText().toString()).matches()) {
                    doResetPassword(etResetEmail.getText().toString());
                    dialog.dismiss();
                } else {
                    etResetEmail.setError(getResources().getString(R.string.groupin_login_missing_email_validation));
                }
            }
        });
    }

    private void doResetPassword(String email) {
        // The outcome comes back as a RequestPasswordChangeEvent, handled below.
        authFacade.requestPasswordChange(email);
    }

    /**
     * Called reflectively by EventBus, which matches methods named onEvent by their parameter
     * type.
     */
    @SuppressWarnings("unused")
    public void onEvent(LoginEvent loginEvent) {

        Ln.i("onEvent(LoginEvent) output: '%s'", loginEvent.loginOutput);

        // Removing the sticky event keeps the next registerSticky in onResume from delivering the
        // same login again.
        eventBus.removeStickyEvent(loginEvent);

        // A set error kind ends processing here, so nothing is cached and no activity is started;
        // two known API statuses get specific messages, and any other status or a missing body
        // gets the combined error text.
        if (loginEvent.getErrorKind() != null) {
            // Log if login failed
            Answers.getInstance().logLogin(new com.crashlytics.android.answers.LoginEvent()
                            .putMethod(LoginType.EMAIL.toString())
                            .putSuccess(false)
            );
            if (loginEvent.getErrorResponseBody() != null) {
                if (loginEvent.getErrorResponseBody().getApiResponseStatus().equals("ERROR_EMAIL_OR_PASSWORD_INCORRECT")) {
                    alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title, getString(R.string.groupin_error_email_or_password_incorrect), R.string.dialog_ok, null);
                } else if (loginEvent.getErrorResponseBody().getApiResponseStatus().equals("ERROR_PASSWORD_LOGIN_NOT_ACTIVATED")) {
                    alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title, getString(R.string.groupin_error_password_login_not_activated), R.string.dialog_ok, null);
                } else {
                    alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title, getString(R.string.groupin_processing_error_combined), R.string.dialog_ok, null);
                }
            } else {
                alertDialogHelper.showErrorDialog(R.string.groupin_processing_error_title, getString(R.string.groupin_processing_error_combined), R.string.dialog_ok, null);
            }
            return;
        }

        // Log if login succeeded
        Answers.getInstance().logLogin(new com.crashlytics.android.answers.LoginEvent()
                        .putMethod(LoginType.EMAIL.toString())
                        .putSuccess(true)
        );

        // because user logged in, store its auth token to cache
        cache.put(CacheId.AUTH_TOKEN, loginEvent.loginOutput.getMetaData().getAuthToken());

        // remember what user logged in last time for potential auto-login
        if (cachedloginType == null) {
            cache.put(CacheId.USER_LOGIN_TYPE, LoginType.EMAIL);
        }

        // store email + pass for potential auto-login
        privatePersistentCache.put(CacheId.USER_LOGIN_EMAIL, etEmail.getText().toString());
        privatePersistentCache.put(CacheId.USER_LOGIN_PASSWORD, etPassword.getText().toString());

        // because logged in, store current user object to cache
        cache.put(CacheId.USER, loginEvent.loginOutput.getUserData());

        // store network data, role and points balance
        cache.put(CacheId.AWS_BUCKET, loginEvent.loginOutput.getNetworkData().getAwsBucket());
        cache.put(CacheId.NETWORK_URL_SLUG, loginEvent.loginOutput.getNetworkData().getUrlSlug());
        cache.put(CacheId.GAMIFICATION_REWARD_LOGIN, loginEvent.loginOutput.getNetworkData().getGamificationRewardLogin());
        cache.put(CacheId.GAMIFICATION_REWARD_SHARE, loginEvent.loginOutput.getNetworkData().getGamificationRewardShare());
        cache.put(CacheId.GAMIFICATION_REWARD_SHARE_CLICK, loginEvent.loginOutput.getNetworkData().getGamificationRewardShareClick());
        cache.put(CacheId.GAMIFICATION_REWARD_SHARE_CLICK_NEW, loginEvent.loginOutput.getNetworkData().getGamificationRewardShareClickNew());
        privatePersistentCache.put(CacheId.ROLE, loginEvent.loginOutput.getNetworkData().getUserRole());
        privatePersistentCache.put(CacheId.POINTS_BALANCE, loginEvent.loginOutput.getPointsBalance());

        // start AppActivity with appropriate menu
        Intent intent = new Intent(getActivity(), AppMainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the login activities from the back stack, so
        // Back does not return to this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Ln.d("Calling startActivity to start AppMainActivity");
        startActivity(intent);

        Ln.d("Calling finish() for the parent EmailLoginActivity");
        // Finishing the host activity as well keeps the login screen from remaining after the
        // switch.
        getActivity().finish();
    }

    public void onEvent(RequestPasswordChangeEvent resetPasswordEvent) {
        Ln.i("onEvent(RequestPasswordChangeEvent)");

        eventBus.removeStickyEvent(resetPasswordEvent);

        // A reset result is handled only when both an error kind and a body are present; this
        // handler only logs the not-found case.
        if (resetPasswordEvent.getErrorKind() != null && resetPasswordEvent.getErrorResponseBody() != null) {
            if (resetPasswordEvent.getErrorResponseBody().getApiResponseStatus().equals("ERROR_NOT_FOUND")) {
                Ln.d("Could not reset password - user not found");
            }
        }
    }

    /**
     * Records the GCM registration id from a sticky completion event and removes the event so it
     * is not delivered again.
     */
    public void onEvent(GcmRegistrationCompleteEvent gcmEvent) {
        eventBus.removeStickyEvent(gcmEvent);
        cache.put(CacheId.GCM_REGISTRATION_ID, gcmEvent.registrationId);
    }

    /**
     * A failed registration is just consumed, so the sticky event does not replay on the next
     * resume.
     */
    public void onEvent(GcmRegistrationFailedEvent gcmEvent) {
        eventBus.removeStickyEvent(gcmEvent);
    }

    @Override
    public void onValidationSucceeded() {
        // The field values are read again at this point, after the validation rules have passed.
        authFacade.passwordLogin(etEmail.getText().toString(), etPassword.getText().toString());
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each error goes to its own view: an EditText shows it inline, and any other view falls
        // back to a long toast.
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
