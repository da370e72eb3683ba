/*
 * Update data for a panorama: new full-image and preview IDs plus a starting orientation given as
 * X, Y and Z rotations and a Y angle. The constructor sets the defaults, and the setters change
 * any of them before the object is used.
 */
package com.zenvetia.asteroom.retrofit.model;

public class UpdatePanoModel {
    private String panoImageID;
    private String previewImageID;
    private float initialRotationX;
    private float initialRotationY;
    private float initialRotationZ;
    private float initialDegreeY;

    /**
     * Unlike PanoModel, there is no name here, so only the two image IDs are needed to build one.
     */
    public UpdatePanoModel(String panoImageID, String previewImageID) {
        this.panoImageID = panoImageID;
        this.previewImageID = previewImageID;
        // Defaults are a Y angle of 90, matching PanoModel, and zero rotation on all three axes;
        // the explicit zeros only restate Java's float default.
        initialDegreeY = 90;
        initialRotationX = 0;
        initialRotationY = 0;
        initialRotationZ = 0;
    }

    public float getInitialRotationX() {
        return initialRotationX;
    }

    public void setInitialRotationX(float initialRotationX) {
        this.initialRotationX = initialRotationX;
    }

    public float getInitialRotationY() {
        return initialRotationY;
    }

    public void setInitialRotationY(float initialRotationY) {
        this.initialRotationY = initialRotationY;
    }

    public float getInitialRotationZ() {
        return initialRotationZ;
    }

    public void setInitialRotationZ(float initialRotationZ) {
        this.initialRotationZ = initialRotationZ;
    }

    public float getInitialDegreeY() {
        return initialDegreeY;
    }

    public void setInitialDegreeY(float initialDegreeY) {
        this.initialDegreeY = initialDegreeY;
    }

    public String getPanoImageID() {
        return panoImageID;
    }

    public void setPanoImageID(String panoImageID) {
        this.panoImageID = panoImageID;
    }

    public String getPreviewImageID() {
        return previewImageID;
    }

    public void setPreviewImageID(String previewImageID) {
        this.previewImageID = previewImageID;
    }
}
