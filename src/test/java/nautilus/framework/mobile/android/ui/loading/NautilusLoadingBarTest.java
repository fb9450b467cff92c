/*
 * Checks that a show, hide and show, all issued before the main looper runs, leave the loading bar
 * visible once the queued work is drained.
 */
package nautilus.framework.mobile.android.ui.loading;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NautilusLoadingBarTest {

    @Test
    public void showAfterAHideThatCameBeforeTheBarShowedShowsIt() {
        final Activity activity = Robolectric.setupActivity(Activity.class);
        final NautilusLoadingBar bar = new NautilusLoadingBar(activity);
        activity.setContentView(bar);
        // Draining the main looper here runs the work queued during setup, so at the next idle
        // only the three calls below are pending.
        shadowOf(Looper.getMainLooper()).idle();

        bar.show();
        bar.hide();
        bar.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
    }
}
