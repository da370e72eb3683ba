package com.zenvetia.asteroom.interfaces;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Keyboard resize for full-screen activities, where adjustResize does nothing: on each layout the
 * content view's child is resized to the visible frame height. Calling it again for the same
 * content view adds nothing, since the child keeps the instance as its tag.
 */
public class AndroidBug5497Workaround {
    private View mChildOfContent;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        View child = content.getChildAt(0);
        if (child != null && !(child.getTag() instanceof AndroidBug5497Workaround)) {
            child.setTag(new AndroidBug5497Workaround(child));
        }
    }

    private AndroidBug5497Workaround(View child) {
        mChildOfContent = child;
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom - r.top;
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            // More than a quarter of the screen hidden: the keyboard is up.
            if (usableHeightSansKeyboard - usableHeightNow > usableHeightSansKeyboard / 4) {
                mChildOfContent.getLayoutParams().height = usableHeightNow;
            } else {
                mChildOfContent.getLayoutParams().height = usableHeightSansKeyboard;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
