package sk.ixrenex.android.groupin.core.ui.post;

import android.support.v4.app.Fragment;

import sk.ixrenex.android.groupin.core.ui.SingleFragmentActivity;

/**
 * Hosts {@link PostDetailsFragment}, which reads the post from this activity's intent.
 */
public class PostDetailsActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new PostDetailsFragment();
    }
}
