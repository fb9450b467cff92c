// Stand-in for the dynamic-calendar ImageGenerator (com.kd.dynamic.calendar.generator), which no
// registry serves: draws the day and the month on a copy of a calendar image.
package com.kd.dynamic.calendar.generator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import java.util.Calendar;
import java.util.Locale;

/**
 * Makes a calendar icon: the given drawable at the icon size, with the month name and the day
 * number centred on it. Sizes and positions (text baselines from the top) are in dp.
 */
public class ImageGenerator {

    private final Context context;

    private int iconWidth;

    private int iconHeight;

    private int dateSize;

    private int monthSize;

    private int datePosition;

    private int monthPosition;

    private int dateColor;

    private int monthColor;

    private boolean storageToSDCard;

    public ImageGenerator(Context context) {
        this.context = context;
    }

    public void setIconSize(int width, int height) {
        this.iconWidth = width;
        this.iconHeight = height;
    }

    public void setDateSize(int dateSize) {
        this.dateSize = dateSize;
    }

    public void setMonthSize(int monthSize) {
        this.monthSize = monthSize;
    }

    public void setDatePosition(int datePosition) {
        this.datePosition = datePosition;
    }

    public void setMonthPosition(int monthPosition) {
        this.monthPosition = monthPosition;
    }

    public void setDateColor(int dateColor) {
        this.dateColor = dateColor;
    }

    public void setMonthColor(int monthColor) {
        this.monthColor = monthColor;
    }

    /**
     * Kept only: this stand-in stores no image.
     */
    public void setStorageToSDCard(boolean storageToSDCard) {
        this.storageToSDCard = storageToSDCard;
    }

    public Bitmap generateDateImage(Calendar calendar, int emptyCalendarDrawableRes) {
        final float density = context.getResources().getDisplayMetrics().density;
        final Bitmap bitmap = Bitmap.createBitmap(Math.round(iconWidth * density), Math.round(iconHeight * density), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);

        final Drawable background = ContextCompat.getDrawable(context, emptyCalendarDrawableRes);
        background.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        background.draw(canvas);

        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        final float centre = bitmap.getWidth() / 2f;

        paint.setTextSize(monthSize * density);
        paint.setColor(monthColor);
        canvas.drawText(calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()).toUpperCase(Locale.getDefault()), centre,
            monthPosition * density, paint);

        paint.setTextSize(dateSize * density);
        paint.setColor(dateColor);
        canvas.drawText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)), centre, datePosition * density, paint);

        return bitmap;
    }
}
