/*
 * Shows a sign-up form, checks its annotated fields with Saripaar when the button is pressed, and
 * hands valid input to AuthFacade.register. The outcome comes back on the EventBus as a sticky
 * RegisterEvent, which reaches the activity only between onResume and onPause. A failure shows an
 * error dialog and keeps the form open. A success shows a dialog whose button closes the screen.
 */
package sk.ixrenex.android.groupin.core.ui.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.inject.Inject;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import de.greenrobot.event.EventBus;

import java.util.List;

import roboguice.activity.RoboAppCompatActivity;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.helper.ui.AlertDialogHelper;
import sk.ixrenex.android.groupin.integration.service.AuthFacade;
import sk.ixrenex.android.groupin.integration.service.event.RegisterEvent;

/**
 * Sign-up with user name, e-mail and password. The e-mail is filled from the optional
 * {@code extra_email}. The fields are checked as the e-mail login form checks its own.
 */
public class SignUpActivity extends RoboAppCompatActivity implements Validator.ValidationListener {

    @Inject
    private AuthFacade authFacade;

    @Inject
    private EventBus eventBus;

    @Inject
    private AlertDialogHelper alertDialogHelper;

    @NotEmpty(messageResId = R.string.groupin_validation_field_required)
    @InjectView(R.id.et_sign_up_username)
    private EditText etUsername;

    @NotEmpty(messageResId = R.string.groupin_validation_field_required)
    @Email(messageResId = R.string.groupin_login_missing_email_validation)
    @InjectView(R.id.et_sign_up_email)
    private EditText etEmail;

    @NotEmpty(messageResId = R.string.groupin_validation_field_required)
    @InjectView(R.id.et_sign_up_password)
    private EditText etPassword;

    @InjectView(R.id.btn_sign_up)
    private Button btnSignUp;

    private Validator validator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        // A missing extra gives null here, and the field then starts empty.
        etEmail.setText(getIntent().getStringExtra("extra_email"));
        // The Validator reads the field annotations of this activity, so the views must already be
        // injected, which setContentView has just done.
        validator = new Validator(this);
        validator.setValidationListener(this);
        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validator.validate();
            }
        });
    }

    @Override
    public void onValidationSucceeded() {
        // The arguments go in the order username, password, e-mail, not the order of the fields;
        // all three are Strings, so a swap would still compile.
        authFacade.register(etUsername.getText().toString(), etPassword.getText().toString(), etEmail.getText().toString());
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each checked field is an EditText and shows its own error.
        for (ValidationError error : errors) {
            ((EditText) error.getView()).setError(error.getCollatedErrorMessage(this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sticky registration hands over a RegisterEvent that was posted while the activity was
        // paused, such as one finishing during rotation.
        eventBus.registerSticky(this);
    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause stops events from arriving on a screen that is going
        // away.
        eventBus.unregister(this);
        super.onPause();
    }

    public void onEvent(RegisterEvent registerEvent) {
        Ln.i("onEvent(RegisterEvent) error kind: '%s'", registerEvent.getErrorKind());
        // Removing the sticky copy keeps the same result from being shown again on the next
        // onResume.
        eventBus.removeStickyEvent(registerEvent);
        // A non-null error kind marks a failed sign-up, and the form stays open so it can be sent
        // again.
        if (registerEvent.getErrorKind() != null) {
            alertDialogHelper.showErrorDialog(R.string.sign_up_title, R.string.sign_up_failed, R.string.dialog_ok, null);
            return;
        }
        alertDialogHelper.showSuccessfulDialog(R.string.sign_up_title, R.string.sign_up_success, R.string.dialog_ok, new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                // The screen closes only after the user confirms the success dialog.
                finish();
            }
        });
    }
}
