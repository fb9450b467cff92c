/*
 * Supplies a new PostAddFragment to SingleFragmentActivity, which adds it only on a first
 * creation, not after a restore.
 */
package sk.ixrenex.android.groupin.core.ui.post;

import android.support.v4.app.Fragment;

import sk.ixrenex.android.groupin.core.ui.SingleFragmentActivity;

/**
 * Hosts {@link PostAddFragment}.
 */
public class PostAddActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new PostAddFragment();
    }
}
