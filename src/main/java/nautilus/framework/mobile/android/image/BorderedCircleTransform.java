/*
 * Turns a Picasso image into a round avatar with a ring. transform crops the centre square, paints
 * it as a circle shrunk by the border width, then strokes the ring over the rim. key gives Picasso
 * a cache key built from the colour and width.
 */
package nautilus.framework.mobile.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Crops an image to a circle and draws a border of the given colour and width around it.
 */
public class BorderedCircleTransform implements Transformation {
	private final int borderColor;
	private final int borderWidth;

	public BorderedCircleTransform(int borderColor, int borderWidth) {
		this.borderColor = borderColor;
		this.borderWidth = borderWidth;
	}

	@Override
	public Bitmap transform(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());
		// Centre square of side min(width, height): a 300x200 source gives size 200 with offsets
		// (50, 0).
		Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);

		Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		float radius = size / 2f;

		Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		imagePaint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		// The image circle leaves borderWidth free at the edge: with size 200 and width 4 its
		// radius is 96.
		canvas.drawCircle(radius, radius, radius - borderWidth, imagePaint);

		Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(borderWidth);
		// The stroke is centred half a width inside the edge, so with size 200 and width 4 it
		// spans radii 96 to 100 and stays inside the bitmap.
		canvas.drawCircle(radius, radius, radius - borderWidth / 2f, borderPaint);

		// createBitmap can return the source itself when it is already square; the check stops the
		// same bitmap being recycled twice.
		if (squared != source)
			squared.recycle();
		// Picasso expects the source to be recycled when a transformation returns a new bitmap.
		source.recycle();
		return result;
	}

	@Override
	public String key() {
		// Colour and width are both in the key, so avatars with different borders get separate
		// cache entries.
		return "bordered-circle(" + borderColor + "," + borderWidth + ")";
	}
}
