/*
 * Stand-in for the maker's tips library (com.zenvetia.tipsmanager), which is not served: the view
 * a tip points at, found by id in the activity when the tip shows.
 */
package com.zenvetia.tipsmanager.targets;

import android.app.Activity;
import android.view.View;

public class ViewTarget {
    private final int mId;
    private final Activity mActivity;

    public ViewTarget(int id, Activity activity) {
        mId = id;
        mActivity = activity;
    }

    public View getView() {
        return mActivity.findViewById(mId);
    }
}
