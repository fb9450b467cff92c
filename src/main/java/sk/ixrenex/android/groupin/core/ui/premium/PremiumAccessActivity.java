package sk.ixrenex.android.groupin.core.ui.premium;

import android.support.v4.app.Fragment;

import sk.ixrenex.android.groupin.core.ui.SingleFragmentActivity;

/**
 * Hosts {@link PremiumAccessFragment}, which reads the package from this activity's
 * {@code INTENT_PARAM_GROUP_INFO} extra.
 */
public class PremiumAccessActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new PremiumAccessFragment();
    }
}
