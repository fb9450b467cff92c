package sk.ixrenex.android.groupin.core.ui.premium;

import android.support.v4.app.Fragment;

import sk.ixrenex.android.groupin.core.ui.SingleFragmentActivity;

/**
 * Hosts {@link PremiumPostAddFragment}, which reads the package from this activity's
 * {@code INTENT_PARAM_GROUP_INFO} extra.
 */
public class PremiumPostAddActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new PremiumPostAddFragment();
    }
}
