package nautilus.framework.mobile.android.ui.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * ProgressBar that, once shown, stays visible for at least a minimum time before hiding.
 */
public class NautilusLoadingBar extends ProgressBar {

    private static final int MIN_SHOW_TIME = 500; // ms
    private static final int MIN_DELAY = 0; // ms
    /**
     * -1 means the bar has not been shown since the last show() call. delayedShow sets the real
     * start time.
     */
    private long startTime = -1;
    private boolean postedHide = false;
    private boolean postedShow = false;
    private boolean dismissed = false;

    private final Runnable delayedHide = new Runnable() {
        @Override
        public void run() {
            postedHide = false;
            startTime = -1;
            setVisibility(View.GONE);
            onShownListener.onHidden();
        }
    };

    private final Runnable delayedShow = new Runnable() {
        @Override
        public void run() {
            postedShow = false;
            startTime = System.currentTimeMillis();
            if (!dismissed) {
                setVisibility(View.VISIBLE);
                onShownListener.onShown();
            }
        }
    };

    /**
     * This no-op default lets the runnables and hide() call the listener without a null check.
     */
    private OnShownListener onShownListener = new OnShownListener() {
        @Override
        public void onShown() {
            // Do nth
        }

        @Override
        public void onHidden() {
            // Do nth
        }
    };

    public NautilusLoadingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NautilusLoadingBar(Context context) {
        this(context, null, 0);
    }

    public NautilusLoadingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks();
    }

    private void removeCallbacks() {
        removeCallbacks(delayedHide);
        removeCallbacks(delayedShow);
        postedHide = false;
        postedShow = false;
    }

    public void hide() {
        dismissed = true;
        removeCallbacks(delayedShow);
        postedShow = false;
        long diff = System.currentTimeMillis() - startTime;
        if (diff >= MIN_SHOW_TIME || startTime == -1) {
            // The progress spinner has been shown long enough
            // OR was not shown yet. If it wasn't shown yet,
            // it will just never be shown.
            setVisibility(View.GONE);
            onShownListener.onHidden();
        } else {
            // The progress spinner is shown, but not long enough,
            // so put a delayed message in to hide it when its been
            // shown long enough.
            if (!postedHide) {
                // Example: if shown at 1000 ms and hidden at 1200 ms, diff is 200, so the hide is
                // posted 300 ms later.
                postDelayed(delayedHide, MIN_SHOW_TIME - diff);
                // This keeps repeated hide() calls within the window to a single delayed hide.
                postedHide = true;
            }
        }
    }

    public void show() {
        // Clearing startTime means a hide() that comes before delayedShow runs hides at once
        // instead of waiting out the minimum time.
        startTime = -1;
        dismissed = false;
        removeCallbacks(delayedHide);
        postedHide = false;
        // Repeated show() calls while one is pending post only once.
        if (!postedShow) {
            postDelayed(delayedShow, MIN_DELAY);
            postedShow = true;
        }
    }

    public void setOnShownListener(OnShownListener onShownListener) {
        this.onShownListener = onShownListener;
    }

    public interface OnShownListener {
        void onShown();
        void onHidden();
    }
}
