// A plain stand-in for the maker's panorama viewer renderer (com.zenvetia.panoramicaar): the
// viewer's touch handling (this stand-in takes the touches and does not turn the view).
package com.zenvetia.panoramicaar;

import android.view.MotionEvent;

public class TouchEvent {
    private final Status mStatus;

    public TouchEvent(Status status) {
        mStatus = status;
    }

    public boolean handleTouchEvent(MotionEvent event) {
        return true;
    }
}
