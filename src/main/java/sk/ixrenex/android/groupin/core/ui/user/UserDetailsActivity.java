package sk.ixrenex.android.groupin.core.ui.user;

import android.support.v4.app.Fragment;

import sk.ixrenex.android.groupin.core.ui.SingleFragmentActivity;

/**
 * Hosts {@link UserDetailsFragment}; the member to show comes in the launch intent.
 */
public class UserDetailsActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new UserDetailsFragment();
    }
}
