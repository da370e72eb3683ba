// A plain stand-in for the maker's panorama viewer renderer (com.zenvetia.panoramicaar): the
// viewer state shared by the renderer and its touch handling.
package com.zenvetia.panoramicaar;

import android.content.Context;

public class Status {
    private int mPreviewMode;
    private int mScreenMode;
    private int mPreviewMotionMode;

    public Status(Context context) {
    }

    public void setPreviewMode(int previewMode) {
        mPreviewMode = previewMode;
    }

    public void setScreenMode(int screenMode) {
        mScreenMode = screenMode;
    }

    public void setPreviewMotionMode(int previewMotionMode) {
        mPreviewMotionMode = previewMotionMode;
    }
}
