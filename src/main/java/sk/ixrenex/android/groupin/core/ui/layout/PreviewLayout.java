package sk.ixrenex.android.groupin.core.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class PreviewLayout extends ViewGroup {

    private static final double MAIN_VIEW_WEIGHT_PERCENTAGE = 0.67;

    public PreviewLayout(Context context) {
        super(context);
    }

    public PreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /*
    Spec Mode  |  Description
-------------+-------------------------------------------------------------
UNSPECIFIED | The parent has not imposed any constraint on the child. It can be whatever size it wants.
AT_MOST     | The child can be as large as it wants up to the specified size.
EXACTLY     | The parent has determined an exact size for the child. The child is going to be given those bounds regardless of how big it wants to be.
    */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        switch (getChildCount()) {
            case 0:
                setMeasuredDimension(0, 0);
                break;
            case 1:
                int measureSpecWidth = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
                int measureSpecHeight = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST);

                // Measure first child
                getChildAt(0).measure(measureSpecWidth, measureSpecHeight);

                setMeasuredDimension(getChildAt(0).getMeasuredWidth(), getChildAt(0).getMeasuredHeight());
                break;
            case 2:
                int measureSpecExactlyHalfWidth = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) / 2 - 1, MeasureSpec.EXACTLY);

                int measureSpecUnspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

                // Make views measure it if it can (with height measured spec unspecified
                getChildAt(0).measure(measureSpecExactlyHalfWidth, measureSpecUnspecified);
                getChildAt(1).measure(measureSpecExactlyHalfWidth, measureSpecUnspecified);

                // Set views with measured height
                getChildAt(0).measure(MeasureSpec.makeMeasureSpec(getChildAt(0).getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getChildAt(0).getMeasuredHeight(), MeasureSpec.EXACTLY));
                getChildAt(1).measure(MeasureSpec.makeMeasureSpec(getChildAt(1).getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getChildAt(1).getMeasuredHeight(), MeasureSpec.EXACTLY));

                // Set final dimensions of the whole view
                int measureSpecHeight2 = MeasureSpec.makeMeasureSpec(Math.max(getChildAt(0).getMeasuredHeight(), getChildAt(1).getMeasuredHeight()), MeasureSpec.EXACTLY);
                setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(measureSpecHeight2));
                break;
            default:
                if (getChildCount() >= 3) {
                    int measureSpecWidth3 = MeasureSpec.makeMeasureSpec(((int) (MeasureSpec.getSize(widthMeasureSpec) * MAIN_VIEW_WEIGHT_PERCENTAGE)) - 1, MeasureSpec.EXACTLY);

                    int measureSpecUnspecified3 = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

                    // Make child (main view) measure it width, so if there are two, they will be below
                    getChildAt(0).measure(measureSpecWidth3, measureSpecUnspecified3);

                    int measureSpecWidth4 = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) - 1 - (int) (MeasureSpec.getSize(widthMeasureSpec) * MAIN_VIEW_WEIGHT_PERCENTAGE), MeasureSpec.EXACTLY);
                    int measureSpecExactlyHalfHeight = MeasureSpec.makeMeasureSpec(getChildAt(0).getMeasuredHeight() / 2, MeasureSpec.EXACTLY);

                    // Measure secondary views with exactly half of the main view's height
                    getChildAt(1).measure(measureSpecWidth4, measureSpecExactlyHalfHeight);
                    getChildAt(2).measure(measureSpecWidth4, measureSpecExactlyHalfHeight);

                    // Set final dimensions of the whole view
                    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getChildAt(0).getMeasuredHeight());
                }
                break;
        }

    }

    /*
     Triggered to size and position all the child views. In this method we call the layout() method on each child to set its position:
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        switch (getChildCount()) {
            case 0:
                break;
            case 1:
                View child = getChildAt(0);
                int left = 0;
                int right = left + child.getMeasuredWidth();
                int top = 0;
                int bottom = top + child.getMeasuredHeight();
                child.layout(left, top, right, bottom);
                break;

            case 2:
                View child1 = getChildAt(0);
                View child2 = getChildAt(1);

                // Place child 1 on the left side
                int child1Left = 0;
                int child1Right = child1Left + child1.getMeasuredWidth() - 1;
                int child1Top = 0;
                int child1Bottom = child1Top + child1.getMeasuredHeight();
                child1.layout(child1Left, child1Top, child1Right, child1Bottom);

                // Place child 2 to the right side
                int width2 = r - l;
                int child2Left = (width2 / 2) + 1;
                int child2Right = child2Left - 1 + child2.getMeasuredWidth();
                int child2Top = 0;
                int child2Bottom = child2Top + child2.getMeasuredHeight();
                child2.layout(child2Left, child2Top, child2Right, child2Bottom);
                break;

            default:
                if (getChildCount() >= 3) {
                    View mainView = getChildAt(0);
                    View secondaryView1 = getChildAt(1);
                    View secondaryView2 = getChildAt(2);

                    // Place main view on the left side
                    int mainChildLeft = 0;
                    int mainChildRight = mainChildLeft + mainView.getMeasuredWidth() - 1;
                    int mainChildTop = 0;
                    int mainChildBottom = mainChildTop + mainView.getMeasuredHeight();
                    mainView.layout(mainChildLeft, mainChildTop, mainChildRight, mainChildBottom);

                    // Place secondary view 1 to the right side
                    int widthMain = (int) ((r - l) * MAIN_VIEW_WEIGHT_PERCENTAGE);
                    int secChild1Left = widthMain + 1;
                    int secChild1Right = secChild1Left - 1 + secondaryView1.getMeasuredWidth();
                    int secChild1Top = 0;
                    int secChild1Bottom = secChild1Top + secondaryView1.getMeasuredHeight() - 1;
                    secondaryView1.layout(secChild1Left, secChild1Top, secChild1Right, secChild1Bottom);

                    // Place secondary view 2 to the right side
                    int heightMain2 = (b - t) / 2;
                    int secChild2Left = widthMain + 1;
                    int secChild2Right = secChild2Left - 1 + secondaryView2.getMeasuredWidth();
                    int secChild2Top = heightMain2 + 1;
                    int secChild2Bottom = heightMain2 + secondaryView2.getMeasuredHeight();
                    secondaryView2.layout(secChild2Left, secChild2Top, secChild2Right, secChild2Bottom);
                }
                break;
        }
    }
}
