/*
 * Holds the tab views as children and paints over them. Callers pass the pager's position and
 * offset through onViewPagerPageChanged, and onDraw uses them to place the indicator. Colours come
 * from a TabColorizer or from the two colour arrays, and setting either array drops the colorizer.
 * Every setter calls invalidate so the next frame shows the change.
 */
package com.zenvetia.asteroom.fileManage.interfaces.main.slidingtab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tab views inside SlidingTabLayout. It draws the selected-tab indicator along its
 * bottom edge, following the pager's scroll, and a divider between neighbouring tabs.
 */
class SlidingTabStrip extends LinearLayout
{
    private static final int INDICATOR_THICKNESS_DIPS = 3;
    private static final int DIVIDER_THICKNESS_DIPS = 1;
    private static final float DIVIDER_HEIGHT = 0.5f;

    private final Paint mPaint = new Paint();
    private final int mIndicatorThickness;
    private final int mDividerThickness;

    private int[] mIndicatorColors = {0xFF1E88E5};
    private int[] mDividerColors = {0x20000000};
    private SlidingTabLayout.TabColorizer mCustomTabColorizer;

    private int mSelectedPosition;
    private float mSelectionOffset;

    SlidingTabStrip(Context context)
    {
        super(context);
        // A LinearLayout skips onDraw by default; without this call neither the indicator nor the
        // dividers would be painted.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        // Dip sizes become pixels through the screen density; for example, 3 dp at density 2.0 is
        // 6 px.
        mIndicatorThickness = (int) (INDICATOR_THICKNESS_DIPS * density);
        // The divider is kept at 1 px or more, so it survives densities below 1, where (int) (1 *
        // 0.75) would give 0.
        mDividerThickness = Math.max(1, (int) (DIVIDER_THICKNESS_DIPS * density));
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer)
    {
        mCustomTabColorizer = customTabColorizer;
        invalidate();
    }

    void setSelectedIndicatorColors(int... colors)
    {
        mCustomTabColorizer = null;
        mIndicatorColors = colors;
        invalidate();
    }

    void setDividerColors(int... colors)
    {
        mCustomTabColorizer = null;
        mDividerColors = colors;
        invalidate();
    }

    void onViewPagerPageChanged(int position, float positionOffset)
    {
        mSelectedPosition = position;
        mSelectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        final int childCount = getChildCount();
        // Nothing is drawn before any tabs exist or while the position points past the last tab.
        if (childCount == 0 || mSelectedPosition >= childCount) {
            return;
        }
        final int height = getHeight();

        // The indicator slides from the selected tab toward the next one by the scroll offset.
        View selected = getChildAt(mSelectedPosition);
        float left = selected.getLeft();
        float right = selected.getRight();
        if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
            View next = getChildAt(mSelectedPosition + 1);
            // For example, at offset 0.5 with the selected tab spanning 0 to 100 and the next 100
            // to 250, the indicator runs from 50 to 175.
            left += mSelectionOffset * (next.getLeft() - left);
            right += mSelectionOffset * (next.getRight() - right);
        }
        mPaint.setColor(mCustomTabColorizer != null
                ? mCustomTabColorizer.getIndicatorColor(mSelectedPosition)
                : mIndicatorColors[mSelectedPosition % mIndicatorColors.length]);
        canvas.drawRect(left, height - mIndicatorThickness, right, height, mPaint);

        // Dividers take half the strip's height, centred; on a 96 px strip they are 48 px tall
        // starting at 24.
        final int dividerHeight = (int) (DIVIDER_HEIGHT * height);
        final int top = (height - dividerHeight) / 2;
        // There is one divider at the right edge of each tab except the last.
        for (int i = 0; i < childCount - 1; i++) {
            int x = getChildAt(i).getRight();
            mPaint.setColor(mCustomTabColorizer != null
                    ? mCustomTabColorizer.getDividerColor(i)
                    : mDividerColors[i % mDividerColors.length]);
            canvas.drawRect(x, top, x + mDividerThickness, top + dividerHeight, mPaint);
        }
    }
}
