package nautilus.framework.mobile.android.social.googleplus;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import roboguice.util.Ln;

/**
 * Signs the user in with the device's Google account, without a screen of its own: asks Android's
 * {@link AccountManager} for an OAuth2 access token of that account. Started for a result; it
 * returns {@code RESULT_OK} with {@link #EXTRA_RESULT} (0 when signed in, else not 0) and, when
 * signed in, the access token and the account's user id.
 */
public class GooglePlusDoLoginActivity extends Activity {
    public static final String EXTRA_RESULT = "extra_result";
    public static final String EXTRA_RESULT_ACCESS_TOKEN = "extra_result_access_token";
    public static final String EXTRA_RESULT_USER_ID = "extra_result_user_id";

    public static final int RESULT_SIGNED_IN = 0;
    public static final int RESULT_NO_ACCOUNT = 1;
    public static final int RESULT_FAILED = 2;

    private static final String ACCOUNT_TYPE_GOOGLE = "com.google";
    private static final String AUTH_TOKEN_TYPE = "oauth2:profile email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Account[] accounts = AccountManager.get(this).getAccountsByType(ACCOUNT_TYPE_GOOGLE);
        if (accounts.length == 0) {
            finishWithResult(new Intent().putExtra(EXTRA_RESULT, RESULT_NO_ACCOUNT));
            return;
        }

        final Account account = accounts[0];
        AccountManager.get(this).getAuthToken(account, AUTH_TOKEN_TYPE, null, this, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                try {
                    String accessToken = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
                    finishWithResult(new Intent()
                            .putExtra(EXTRA_RESULT, RESULT_SIGNED_IN)
                            .putExtra(EXTRA_RESULT_ACCESS_TOKEN, accessToken)
                            .putExtra(EXTRA_RESULT_USER_ID, account.name));
                } catch (Exception e) {
                    Ln.e(e, "Google login failed");
                    finishWithResult(new Intent().putExtra(EXTRA_RESULT, RESULT_FAILED));
                }
            }
        }, null);
    }

    private void finishWithResult(Intent data) {
        setResult(RESULT_OK, data);
        finish();
    }
}
