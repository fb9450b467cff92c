package sk.ixrenex.android.groupin.core.ui.event;

import android.support.v4.app.Fragment;

import sk.ixrenex.android.groupin.core.ui.SingleFragmentActivity;

/**
 * Hosts {@link EventEditFragment}, which reads the event from this activity's
 * {@code intent_param_event_info} extra.
 */
public class EventEditActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return new EventEditFragment();
    }
}
