package sk.ixrenex.android.groupin.core.ui.splash;

import android.support.v4.app.Fragment;

import sk.ixrenex.android.groupin.core.ui.SingleFragmentActivity;

/**
 * The launcher: hosts {@link SplashFragment}, which registers for push messages and goes on to login.
 */
public class SplashActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new SplashFragment();
    }
}
