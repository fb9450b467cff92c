package sk.ixrenex.android.groupin.core.ui.premium;

import android.support.v4.app.Fragment;

import sk.ixrenex.android.groupin.core.ui.SingleFragmentActivity;

/**
 * Hosts {@link PremiumEditFragment}, which reads the package from this activity's
 * {@code INTENT_PARAM_GROUP_INFO} extra.
 */
public class PremiumEditActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new PremiumEditFragment();
    }
}
