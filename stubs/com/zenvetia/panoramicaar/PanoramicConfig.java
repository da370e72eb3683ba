// A plain stand-in for the maker's panorama viewer renderer (com.zenvetia.panoramicaar): the
// viewer settings passed to PreviewActivity.
package com.zenvetia.panoramicaar;

import java.io.Serializable;

public class PanoramicConfig implements Serializable {
    private final String mFilePath;
    private int mSelectMode;
    private int mPreviewMode;
    private int mMotionMode;

    public PanoramicConfig(String filePath) {
        mFilePath = filePath;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public int getSelectMode() {
        return mSelectMode;
    }

    public void setSelectMode(int selectMode) {
        mSelectMode = selectMode;
    }

    public int getPreviewMode() {
        return mPreviewMode;
    }

    public void setPreviewMode(int previewMode) {
        mPreviewMode = previewMode;
    }

    public int getMotionMode() {
        return mMotionMode;
    }

    public void setMotionMode(int motionMode) {
        mMotionMode = motionMode;
    }
}
