package nautilus.framework.mobile.android.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BorderedCircleTransformTest {

	@Test
	public void givesRoundBitmapWithBorder() {
		Bitmap source = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		source.eraseColor(Color.RED);

		Bitmap result = new BorderedCircleTransform(Color.BLUE, 4).transform(source);

		assertEquals(40, result.getWidth());
		assertEquals(40, result.getHeight());
		assertEquals(0, Color.alpha(result.getPixel(0, 0)));
		assertEquals(Color.RED, result.getPixel(20, 20));
		assertEquals(Color.BLUE, result.getPixel(20, 1));
		assertTrue(source.isRecycled());
	}
}
