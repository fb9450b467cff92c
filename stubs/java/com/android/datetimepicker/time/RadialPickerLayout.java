// Stand-in for the clock view of com.android.datetimepicker, which no registry serves: only the
// type that OnTimeSetListener names.
package com.android.datetimepicker.time;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The library's clock-face view; the stand-in picker passes none.
 */
public class RadialPickerLayout extends FrameLayout {

    public RadialPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
