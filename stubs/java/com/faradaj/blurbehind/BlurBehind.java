// Stand-in for BlurBehind (com.faradaj.blurbehind), which no registry serves: takes a scaled-down,
// so blurred, snapshot of one activity's window and puts it behind the next activity's window.
package com.faradaj.blurbehind;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * Keeps the last snapshot until an activity takes it as its window background.
 */
public class BlurBehind {

    /** The snapshot is this many times smaller than the window on each side. */
    private static final int SCALE = 8;

    private static final BlurBehind INSTANCE = new BlurBehind();

    private Bitmap snapshot;

    private int alpha = 255;

    private Integer filterColor;

    public static BlurBehind getInstance() {
        return INSTANCE;
    }

    /**
     * Draws the activity's decor view into a small bitmap, then calls the listener.
     */
    public void execute(Activity activity, OnBlurCompleteListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decorView.getWidth() / SCALE), Math.max(1, decorView.getHeight() / SCALE),
            Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / SCALE, 1f / SCALE);
        decorView.draw(canvas);
        snapshot = bitmap;
        listener.onBlurComplete();
    }

    public BlurBehind withAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public BlurBehind withFilterColor(int filterColor) {
        this.filterColor = filterColor;
        return this;
    }

    /**
     * Sets the snapshot, with the alpha and the filter colour, as the activity's window background.
     */
    public void setBackground(Activity activity) {
        final BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), snapshot);
        drawable.setAlpha(alpha);
        if (filterColor != null) {
            drawable.setColorFilter(filterColor, PorterDuff.Mode.DST_ATOP);
        }
        activity.getWindow().setBackgroundDrawable(drawable);
    }
}
