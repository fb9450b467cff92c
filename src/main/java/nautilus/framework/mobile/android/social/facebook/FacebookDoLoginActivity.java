/*
 * Runs one Facebook sign-in and reports it to the activity that started it. onCreate first answers
 * with a still-valid token the SDK holds. Otherwise it registers a callback, then asks
 * LoginManager to log in, and the SDK's answer comes back through onActivityResult into
 * callbackManager, which calls one of the three callback methods. Every path ends in setResult
 * with RESULT_OK and finish, so callers read the outcome from EXTRA_RESULT, not from the result
 * code.
 */
package nautilus.framework.mobile.android.social.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

import roboguice.util.Ln;

/**
 * Signs the user in with Facebook, without a screen of its own. Started for a result; it returns
 * {@code RESULT_OK} with {@link #EXTRA_RESULT} (0 when signed in, else not 0) and, when signed in,
 * the access token and the Facebook user id. With {@link #EXTRA_PERMISSION_EMAIL} set it also asks
 * for the e-mail. A valid token that the SDK already holds is returned at once.
 */
public class FacebookDoLoginActivity extends Activity {
    public static final String EXTRA_PERMISSION_EMAIL = "extra_permission_email";
    public static final String EXTRA_RESULT = "extra_result";
    public static final String EXTRA_RESULT_ACCESS_TOKEN = "extra_result_access_token";
    public static final String EXTRA_RESULT_FACEBOOK_ID = "extra_result_facebook_id";

    /**
     * Values carried in EXTRA_RESULT, not Activity result codes.
     */
    public static final int RESULT_SIGNED_IN = 0;
    public static final int RESULT_CANCELLED = 1;
    public static final int RESULT_FAILED = 2;

    /**
     * Created only when a new login starts; it stays null when an existing token is returned at
     * once.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized before the current AccessToken is read.
        FacebookSdk.sdkInitialize(getApplicationContext());

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired()) {
            finishSignedIn(accessToken);
            return;
        }

        callbackManager = CallbackManager.Factory.create();
        // Registered before the login request, so the SDK's answer has a callback to reach.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                finishSignedIn(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                finishWithResult(RESULT_CANCELLED);
            }

            @Override
            public void onError(FacebookException error) {
                Ln.e(error, "Facebook login failed");
                finishWithResult(RESULT_FAILED);
            }
        });

        // public_profile is always requested; email only when the caller set
        // EXTRA_PERMISSION_EMAIL to true.
        List<String> permissions = new ArrayList<>();
        permissions.add("public_profile");
        if (getIntent().getBooleanExtra(EXTRA_PERMISSION_EMAIL, false)) {
            permissions.add("email");
        }
        LoginManager.getInstance().logInWithReadPermissions(this, permissions);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the login screen's result to the SDK, which then calls onSuccess, onCancel or
        // onError.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void finishSignedIn(AccessToken accessToken) {
        setResult(RESULT_OK, new Intent()
                .putExtra(EXTRA_RESULT, RESULT_SIGNED_IN)
                .putExtra(EXTRA_RESULT_ACCESS_TOKEN, accessToken.getToken())
                .putExtra(EXTRA_RESULT_FACEBOOK_ID, accessToken.getUserId()));
        finish();
    }

    /**
     * For cancel and failure: only the outcome code, with no token or user id.
     */
    private void finishWithResult(int result) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, result));
        finish();
    }
}
