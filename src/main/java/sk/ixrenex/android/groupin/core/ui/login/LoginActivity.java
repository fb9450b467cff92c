package sk.ixrenex.android.groupin.core.ui.login;

import android.support.v4.app.Fragment;

import sk.ixrenex.android.groupin.R;
import sk.ixrenex.android.groupin.core.ui.SingleFragmentActivity;

/**
 * Hosts {@link LoginFragment} over the intro video of its layout.
 */
public class LoginActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new LoginFragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }
}
