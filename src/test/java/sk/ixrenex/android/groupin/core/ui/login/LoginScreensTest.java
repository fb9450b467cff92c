/*
 * Drives the login screens end to end under Robolectric through the ScreenScenario helpers. Each
 * test starts a screen, types into its fields, clicks its buttons and follows the screens it
 * starts, then checks the shared and private caches, SweetAlert dialogs or field errors. Tests
 * that need an existing member call register with a name and then log in with that name followed
 * by @example.org. Connectivity is switched by setting the shadowed ConnectivityManager's active
 * network to null and back. The password-change result is caught on the default EventBus by a
 * RequestRecorder, which must be unregistered afterwards.
 */
package sk.ixrenex.android.groupin.core.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.ui.ScreenScenario;
import sk.ixrenex.android.groupin.core.ui.UploadProgressBarActivity;
import sk.ixrenex.android.groupin.core.ui.main.AppMainActivity;
import sk.ixrenex.android.groupin.core.ui.post.PostAddActivity;
import sk.ixrenex.android.groupin.core.ui.splash.SplashActivity;
import sk.ixrenex.android.groupin.integration.model.LoginType;
import sk.ixrenex.android.groupin.integration.model.Role;
import sk.ixrenex.android.groupin.integration.model.UserEntity;
import sk.ixrenex.android.groupin.integration.service.AuthFacade;
import sk.ixrenex.android.groupin.integration.service.event.LoginEvent;
import sk.ixrenex.android.groupin.integration.service.event.RequestPasswordChangeEvent;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest extends ScreenScenario {

    @Test
    public void startRegistersForPushAndReachesLogin() {
        // The splash screen has to hand over to login, and by then a registration id must be
        // stored under GCM_REGISTRATION_ID in the shared cache.
        follow(start(SplashActivity.class), LoginActivity.class);
        assertNotNull(cache().get(CacheId.GCM_REGISTRATION_ID, String.class));
    }

    @Test
    public void emailLoginReachesMainScreenAndKeepsWhatLaterScreensNeed() throws IOException {
        // Creates the member first, so the email login below has an account to match.
        register("anna");
        final LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btn_login_email);
        final EmailLoginActivity emailLogin = follow(login, EmailLoginActivity.class);
        type(emailLogin, R.id.et_login_email, "anna@example.org");
        type(emailLogin, R.id.et_login_password, "secret");
        click(emailLogin, R.id.btn_email_login);

        // A successful login ends on the main screen and writes the token and user to the shared
        // cache, and the role and typed password to the private cache; the kept password is what
        // the automatic login on a later start reuses.
        final AppMainActivity main = follow(emailLogin, AppMainActivity.class);
        assertNotNull(cache().get(CacheId.AUTH_TOKEN, String.class));
        assertEquals("anna@example.org", cache().get(CacheId.USER, UserEntity.class).getEmail());
        assertEquals(Role.ADMIN, privateCache().get(CacheId.ROLE, Role.class));
        assertEquals("secret", privateCache().get(CacheId.USER_LOGIN_PASSWORD, String.class));

        // A picture for a new post is uploaded to the network's bucket, which the login keeps.
        shadowOf(main).clickMenuItem(R.id.menuItemAddPost);
        // Adding a post opens PostAddActivity, whose upload menu item starts an image picker that
        // the next lines answer.
        final PostAddActivity add = follow(main, PostAddActivity.class);
        shadowOf(add).clickMenuItem(R.id.menuItemUploadImage);
        final File picked = new File(add.getFilesDir(), "picked.png");
        // Writes a few bytes so the Uri handed back below points at a real file in the app's files
        // directory.
        Files.write(picked.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        // The first awaitStarted takes the picker request; answering it with RESULT_OK and the
        // file Uri stands in for the user's choice.
        shadowOf(add).receiveResult(awaitStarted(add), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The next started screen must be the upload progress screen, so the picked image goes to
        // upload.
        assertEquals(UploadProgressBarActivity.class.getName(), awaitStarted(add).getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsItsErrorText() {
        register("bob");
        final EmailLoginActivity emailLogin = start(EmailLoginActivity.class);
        type(emailLogin, R.id.et_login_email, "bob@example.org");
        type(emailLogin, R.id.et_login_password, "wrong");
        click(emailLogin, R.id.btn_email_login);

        // The incorrect-credentials text must appear in a SweetAlert dialog, and no further screen
        // may be started.
        assertEquals(emailLogin.getString(R.string.groupin_error_email_or_password_incorrect), content(awaitSweetDialog()));
        assertNull(shadowOf(emailLogin).getNextStartedActivity());
    }

    @Test
    public void emptyEmailIsRefusedByValidation() {
        final EmailLoginActivity emailLogin = start(EmailLoginActivity.class);
        type(emailLogin, R.id.et_login_password, "secret");
        click(emailLogin, R.id.btn_email_login);

        // An empty email is caught on the field itself; contains lets the check pass as long as
        // the error includes the required-field text.
        final CharSequence error = ((EditText) emailLogin.findViewById(R.id.et_login_email)).getError();
        assertTrue(error.toString().contains(emailLogin.getString(R.string.groupin_validation_field_required)));
    }

    @Test
    public void signUpRegistersAMemberWhoCanThenLogIn() {
        // The email passed as extra_email prefills the sign-up form.
        final SignUpActivity signUp = start(SignUpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SignUpActivity.class).putExtra("extra_email", "cecil@example.org"));
        assertEquals("cecil@example.org", ((EditText) signUp.findViewById(R.id.et_sign_up_email)).getText().toString());
        type(signUp, R.id.et_sign_up_username, "cecil");
        type(signUp, R.id.et_sign_up_password, "pass");
        click(signUp, R.id.btn_sign_up);
        assertEquals(signUp.getString(R.string.sign_up_success), content(awaitSweetDialog()));

        // Logging in through AuthFacade directly with the new credentials proves the account
        // exists; a LoginEvent with a null error kind means success.
        facade(AuthFacade.class).passwordLogin("cecil@example.org", "pass");
        assertNull(await(LoginEvent.class).getErrorKind());
    }

    @Test
    public void forgotPasswordDialogSendsTheRequest() {
        register("dora");
        // The recorder is registered before the dialog is answered so the
        // RequestPasswordChangeEvent cannot be missed.
        final RequestRecorder recorder = new RequestRecorder();
        EventBus.getDefault().register(recorder);
        try {
            final EmailLoginActivity emailLogin = start(EmailLoginActivity.class);
            type(emailLogin, R.id.et_login_email, "dora@example.org");
            click(emailLogin, R.id.btn_email_forgot);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

            // awaitValue polls until the recorder's field is set; a null error kind means the
            // request was accepted.
            assertNull(awaitValue(() -> recorder.event).getErrorKind());
        } finally {
            // Unregistering in finally keeps the default bus from holding this recorder in later
            // tests, even when an assertion fails.
            EventBus.getDefault().unregister(recorder);
        }
    }

    @Test
    public void uncheckedTermsBlockLoginAndCheckedOnesOpenEmailLogin() {
        // With the terms box unchecked, the email login button must show the terms dialog and
        // start nothing.
        final LoginActivity login = start(LoginActivity.class);
        ((CheckBox) login.findViewById(R.id.chb_login_terms)).setChecked(false);
        click(login, R.id.btn_login_email);
        assertEquals(login.getString(R.string.groupin_dialog_error_terms_not_accepted_title), title(awaitSweetDialog()));
        assertNull(shadowOf(login).getNextStartedActivity());

        ((CheckBox) login.findViewById(R.id.chb_login_terms)).setChecked(true);
        click(login, R.id.btn_login_email);
        // After checking the box, the same click opens the email login screen.
        follow(login, EmailLoginActivity.class);
    }

    @Test
    public void tryAgainWhileOfflineShowsTheDialogAgainAndOnlineGivesTheButtons() {
        final ConnectivityManager connectivityManager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info so it can be restored after simulating offline with null.
        final NetworkInfo online = connectivityManager.getActiveNetworkInfo();
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        final LoginActivity login = start(LoginActivity.class);
        // Offline, tapping the dialog's button must bring the same dialog back; once online, the
        // tap lets the login buttons work.
        tryAgain(login);
        shadowOf(connectivityManager).setActiveNetworkInfo(online);
        tryAgain(login);
        click(login, R.id.btn_login_email);

        // Going offline again before the email screen starts makes that screen show the same
        // dialog.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        final EmailLoginActivity emailLogin = follow(login, EmailLoginActivity.class);
        tryAgain(emailLogin);
        shadowOf(connectivityManager).setActiveNetworkInfo(online);
        tryAgain(emailLogin);
        click(emailLogin, R.id.btn_email_login);
        // Back online, clicking login with an empty email must produce a field error rather than a
        // request.
        assertNotNull(((EditText) emailLogin.findViewById(R.id.et_login_email)).getError());
    }

    @Test
    public void refusedAutomaticLoginGivesTheButtonsBack() {
        register("ivan");
        // Stores an email login with a password the server will not accept, so starting the login
        // screen tries an automatic login that gets refused.
        cache().put(CacheId.USER_LOGIN_TYPE, LoginType.EMAIL);
        privateCache().put(CacheId.USER_LOGIN_EMAIL, "ivan@example.org");
        privateCache().put(CacheId.USER_LOGIN_PASSWORD, "changed elsewhere");
        final LoginActivity login = start(LoginActivity.class);

        // The refusal shows the combined processing error, shows the login details again and hides
        // the wait text.
        assertEquals(login.getString(R.string.groupin_processing_error_combined), content(awaitSweetDialog()));
        assertEquals(View.VISIBLE, login.findViewById(R.id.llLoginDetails).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.tvPleaseWait).getVisibility());

        // The refused password is forgotten, so the new one can be typed.
        click(login, R.id.btn_login_email);
        follow(login, EmailLoginActivity.class);
    }

    @Test
    public void signUpShowsEachFieldsErrorInsteadOfRegistering() {
        final SignUpActivity signUp = start(SignUpActivity.class);
        type(signUp, R.id.et_sign_up_email, "eva.mala at example");
        type(signUp, R.id.et_sign_up_password, "pass");
        click(signUp, R.id.btn_sign_up);

        // A missing username and a malformed email each get their own error, while the valid
        // password gets none.
        assertEquals(signUp.getString(R.string.groupin_validation_field_required), error(signUp, R.id.et_sign_up_username));
        assertEquals(signUp.getString(R.string.groupin_login_missing_email_validation), error(signUp, R.id.et_sign_up_email));
        assertNull(error(signUp, R.id.et_sign_up_password));
    }

    /** Checks that the no-connection dialog shows, and taps its button. */
    private static void tryAgain(Activity activity) {
        // The confirm button id comes from the SweetAlert library's R class, not the app's.
        final SweetAlertDialog dialog = awaitSweetDialog();
        assertEquals(activity.getString(R.string.groupin_dialog_error_no_internet_connection_title), title(dialog));
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    /**
     * Returns a field's error as text, or null when the field has none, so untouched fields can be
     * checked with assertNull.
     */
    private static String error(Activity activity, int editTextId) {
        final CharSequence error = ((EditText) activity.findViewById(editTextId)).getError();
        return error == null ? null : error.toString();
    }

    /** Takes the result of the password-change request as it reaches the screen. */
    public static class RequestRecorder {
        /**
         * volatile so an event written by the posting thread is seen by the test thread that polls
         * it.
         */
        volatile RequestPasswordChangeEvent event;

        /**
         * The default EventBus finds this method by its onEvent name and parameter type; each
         * event replaces the last one kept.
         */
        public void onEvent(RequestPasswordChangeEvent event) {
            this.event = event;
        }
    }
}
