/*
 * Data holder for one panorama: a name, the IDs of its full image and its preview image, and a
 * starting Y angle, all read and written through plain getters and setters.
 */
package com.zenvetia.asteroom.retrofit.model;

public class PanoModel {
    private String panoImageID;
    private String previewImageID;
    private String name;
    private float initialDegreeY;

    /**
     * Arguments run name, pano ID, preview ID; all three are Strings, so swapping the two IDs
     * still compiles.
     */
    public PanoModel(String name, String panoImageID, String previewImageID) {
        this.name = name;
        this.panoImageID = panoImageID;
        this.previewImageID = previewImageID;
        // Every new pano starts at a Y angle of 90 rather than 0; call setInitialDegreeY
        // afterwards for another start angle.
        initialDegreeY = 90;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
