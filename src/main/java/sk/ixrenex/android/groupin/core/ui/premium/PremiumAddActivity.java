/*
 * Supplies a new PremiumAddFragment to SingleFragmentActivity, which adds it only on a first
 * creation, not after a restore.
 */
package sk.ixrenex.android.groupin.core.ui.premium;

import android.support.v4.app.Fragment;

import sk.ixrenex.android.groupin.core.ui.SingleFragmentActivity;

/**
 * Hosts {@link PremiumAddFragment}.
 */
public class PremiumAddActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new PremiumAddFragment();
    }
}
