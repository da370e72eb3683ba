/*
 * Stand-in for the maker's tips library (com.zenvetia.tipsmanager), which is not served: one tip,
 * drawn as a dimmed full-screen view on the activity's decor view with its text beside the target.
 */
package com.zenvetia.tipsmanager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvetia.tipsmanager.enumlib.FocusRegionType;
import com.zenvetia.tipsmanager.targets.ViewTarget;

public class TipsWindow {
    private final Activity mActivity;
    private String mTitle = "";
    private String mDescription = "";
    private ViewTarget mTarget;
    private boolean mTargetVisible;
    private boolean mButtonDismiss;
    private FocusRegionType mDrawType;

    public TipsWindow(Activity activity) {
        mActivity = activity;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setMainTarget(ViewTarget target) {
        mTarget = target;
    }

    /** True leaves the target uncovered (a clear hole in the dimmed layer). */
    public void setMainTargetVisible(boolean visible) {
        mTargetVisible = visible;
    }

    /** True: a tap closes the tip (and the next one shows); false: the tip stays after a tap. */
    public void setButtonDismiss(boolean dismiss) {
        mButtonDismiss = dismiss;
    }

    public void setDrawType(FocusRegionType type) {
        mDrawType = type;
    }

    void show(final Handler handler, final Runnable next) {
        final ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        final Rect focus = new Rect();
        View target = mTarget == null ? null : mTarget.getView();
        if (target != null) {
            target.getGlobalVisibleRect(focus);
        }
        final FrameLayout overlay = new Overlay(mActivity, mTargetVisible && mDrawType == FocusRegionType.CIRCLE ? focus : null);

        TextView text = new TextView(mActivity);
        text.setTextColor(Color.WHITE);
        text.setPadding(32, 32, 32, 32);
        text.setText(mTitle == null || mTitle.isEmpty() ? mDescription : mTitle + "\n" + mDescription);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Below a target in the upper half of the screen, above one in the lower half.
        if (focus.centerY() < decor.getHeight() / 2) {
            lp.gravity = Gravity.TOP;
            lp.topMargin = focus.bottom;
        } else {
            lp.gravity = Gravity.BOTTOM;
            lp.bottomMargin = decor.getHeight() - focus.top;
        }
        overlay.addView(text, lp);

        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendMessage(handler.obtainMessage(R.id.click_tips));
                if (mButtonDismiss) {
                    decor.removeView(overlay);
                    next.run();
                }
            }
        });
        decor.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Dims the whole screen except a circle around the focus rectangle, when there is one. */
    private static class Overlay extends FrameLayout {
        private final Rect mFocus;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Overlay(Context context, Rect focus) {
            super(context);
            mFocus = focus;
            mPaint.setColor(0xAA000000);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (mFocus != null && !mFocus.isEmpty()) {
                path.addCircle(mFocus.exactCenterX(), mFocus.exactCenterY(), Math.max(mFocus.width(), mFocus.height()) / 2f, Path.Direction.CW);
            }
            canvas.drawPath(path, mPaint);
            super.dispatchDraw(canvas);
        }
    }
}
