/*
 * Supplies a new EventAddFragment to SingleFragmentActivity, which adds it only on a first
 * creation, not after a restore.
 */
package sk.ixrenex.android.groupin.core.ui.event;

import android.support.v4.app.Fragment;

import sk.ixrenex.android.groupin.core.ui.SingleFragmentActivity;

/**
 * Hosts {@link EventAddFragment}.
 */
public class EventAddActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new EventAddFragment();
    }
}
