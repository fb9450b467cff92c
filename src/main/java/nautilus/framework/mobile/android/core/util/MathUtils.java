/*
 * Static float helpers for rounding to decimal places and for rectangle aspect ratios.
 */
package nautilus.framework.mobile.android.core.util;

import android.graphics.RectF;

public class MathUtils {

	private MathUtils() {

	}

	public static float truncate(float value, int digits) {

		float scaleFactor = (float) Math.pow(10.0, digits);

		// Rounds half up: 1.236 with 2 digits gives 1.24.
		return Math.round(value * scaleFactor) / scaleFactor;

	}

	public static float getRectRatio(RectF imageRect) {
		return imageRect.width() / imageRect.height();
	}
}
