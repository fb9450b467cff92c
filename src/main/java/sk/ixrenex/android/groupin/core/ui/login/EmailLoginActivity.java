/*
 * Supplies a new EmailLoginFragment to SingleFragmentActivity, which adds it only on a first
 * creation, not after a restore.
 */
package sk.ixrenex.android.groupin.core.ui.login;

import android.support.v4.app.Fragment;

import sk.ixrenex.android.groupin.core.ui.SingleFragmentActivity;

/**
 * Hosts {@link EmailLoginFragment}.
 */
public class EmailLoginActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new EmailLoginFragment();
    }
}
