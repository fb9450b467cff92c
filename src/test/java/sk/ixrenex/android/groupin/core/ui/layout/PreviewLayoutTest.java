package sk.ixrenex.android.groupin.core.ui.layout;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The image preview of a post row takes the row's whole width, with two images side by side as with one large
 * image and two small ones.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewLayoutTest {

    @Test
    public void twoOrThreeImagesTakeTheWholeWidth() {
        for (int images = 2; images <= 3; images++) {
            final PreviewLayout layout = new PreviewLayout(RuntimeEnvironment.getApplication());
            for (int i = 0; i < images; i++) {
                layout.addView(new View(RuntimeEnvironment.getApplication()));
            }
            layout.measure(MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            assertEquals(600, layout.getMeasuredWidth());
        }
    }
}
