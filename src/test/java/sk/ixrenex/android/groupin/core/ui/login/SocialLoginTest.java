/*
 * Runs the Facebook and Google sign-in paths and the automatic login on a later start, using the
 * same ScreenScenario helpers as the email tests. Facebook is made to look signed in by setting
 * the SDK's current AccessToken, and Google by adding an account with an auth token to the
 * shadowed AccountManager. The login screen then starts the library's do-login activity;
 * followForResult hands its result back before the test follows on to the main screen. Where a
 * member must already exist, it is created through AuthFacade and the LoginEvent is awaited before
 * any screen starts.
 */
package sk.ixrenex.android.groupin.core.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import nautilus.framework.mobile.android.social.facebook.FacebookDoLoginActivity;
import nautilus.framework.mobile.android.social.googleplus.GooglePlusDoLoginActivity;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.cache.CacheId;
import sk.ixrenex.android.groupin.core.ui.ScreenScenario;
import sk.ixrenex.android.groupin.core.ui.main.AppMainActivity;
import sk.ixrenex.android.groupin.core.ui.splash.SplashActivity;
import sk.ixrenex.android.groupin.integration.model.LoginType;
import sk.ixrenex.android.groupin.integration.model.UserEntity;
import sk.ixrenex.android.groupin.integration.service.AuthFacade;
import sk.ixrenex.android.groupin.integration.service.event.LoginEvent;

@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest extends ScreenScenario {

    /** Signs the SDK in, as Facebook's own sign-in would. */
    private static void facebookSignedIn(String facebookId) {
        // The SDK must be initialized before a current token can be set; the token carries the app
        // id from resources, the given user id and the email permission.
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-" + facebookId, RuntimeEnvironment.getApplication().getString(R.string.facebook_app_id),
                facebookId, Collections.singleton("email"), null, null, null, null));
    }

    @Test
    public void facebookSignInReachesMainScreen() {
        // Registers this Facebook user with an email first, so the sign-in below finds a member
        // and goes straight to the main screen.
        facade(AuthFacade.class).login(LoginType.FACEBOOK, "fb-token-1001", "1001", "erik@example.org");
        assertNull(await(LoginEvent.class).getErrorKind());
        facebookSignedIn("1001");

        final LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btn_signin_facebook);
        followForResult(login, FacebookDoLoginActivity.class);

        follow(login, AppMainActivity.class);
        assertEquals("erik@example.org", cache().get(CacheId.USER, UserEntity.class).getEmail());
    }

    @Test
    public void facebookSignInWithoutEmailAsksForOne() {
        // No member exists for this id, so the sign-in has no email and the screen has to ask for
        // one.
        facebookSignedIn("1002");
        final LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btn_signin_facebook);
        followForResult(login, FacebookDoLoginActivity.class);

        // Waits until the latest dialog is an AlertDialog, since the email prompt only appears
        // after the do-login result is handled.
        final AlertDialog dialog = awaitValue(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        final EditText email = findEditText(dialog.getWindow().getDecorView());
        email.setText("not an address");
        // An invalid address sets an error on the field instead of going on.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNotNull(email.getError());

        email.setText("fiona@example.org");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A valid address runs the Facebook do-login activity again, and this time the login
        // reaches the main screen.
        followForResult(login, FacebookDoLoginActivity.class);
        follow(login, AppMainActivity.class);
        assertEquals("fiona@example.org", cache().get(CacheId.USER, UserEntity.class).getEmail());
    }

    @Test
    public void googleSignInReachesMainScreen() {
        final AccountManager accountManager = AccountManager.get(RuntimeEnvironment.getApplication());
        final Account account = new Account("gina@example.org", "com.google");
        // Adds the account and an auth token for the profile and email scope, so the Google path
        // finds both without any prompt.
        shadowOf(accountManager).addAccount(account);
        accountManager.setAuthToken(account, "oauth2:profile email", "google-token");

        final LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btn_signin_google);
        followForResult(login, GooglePlusDoLoginActivity.class);

        follow(login, AppMainActivity.class);
        assertEquals(LoginType.GOOGLE, cache().get(CacheId.USER_LOGIN_TYPE, LoginType.class));
    }

    @Test
    public void storedGoogleLoginRefusedByTheProviderGivesTheButtonsBack() {
        // A stored Google login type makes the login screen start the Google do-login by itself;
        // with no account added, it is refused and the buttons must come back.
        cache().put(CacheId.USER_LOGIN_TYPE, LoginType.GOOGLE);
        final LoginActivity login = start(LoginActivity.class);
        followForResult(login, GooglePlusDoLoginActivity.class);

        assertEquals(View.VISIBLE, login.findViewById(R.id.llLoginDetails).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.tvPleaseWait).getVisibility());
    }

    @Test
    public void secondStartAfterEmailLoginLogsInByItself() {
        register("hana");
        final EmailLoginActivity emailLogin = start(EmailLoginActivity.class);
        type(emailLogin, R.id.et_login_email, "hana@example.org");
        type(emailLogin, R.id.et_login_password, "secret");
        click(emailLogin, R.id.btn_email_login);
        follow(emailLogin, AppMainActivity.class);
        // Removing the token forces a fresh login on the next start, built from what the email
        // login kept.
        cache().remove(CacheId.AUTH_TOKEN);

        final LoginActivity login = follow(start(SplashActivity.class), LoginActivity.class);
        // The login details stay hidden while the automatic login runs.
        assertEquals(View.GONE, login.findViewById(R.id.llLoginDetails).getVisibility());
        follow(login, AppMainActivity.class);
        assertNotNull(cache().get(CacheId.AUTH_TOKEN, String.class));
    }

    /**
     * Depth-first search of the view tree returning the first EditText, or null if there is none;
     * it reaches the prompt's field without knowing its id.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                final EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
