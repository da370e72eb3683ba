package com.zenvetia.asteroom.interfaces.camera;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.ScaleGestureDetector;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

/**
 * Maps a pinch to the camera's zoom index and shows the zoom ratio in the label, after the
 * given prefix (e.g. "zoom x1.5").
 */
public class ZoomScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    private static final String KEY_ZOOM = "zoom_level";
    private final Camera1Controller controller;
    private final TextView label;
    private final String prefix;
    private List<Integer> zoomRatios;   // in hundredths, one per zoom index; null without zoom
    private float zoom = 0;

    public ZoomScaleGestureListener(Camera1Controller controller, TextView label, String prefix) {
        this.controller = controller;
        this.label = label;
        this.prefix = prefix;
    }

    public void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            zoom = savedInstanceState.getFloat(KEY_ZOOM);
        }
    }

    /**
     * Needs the camera acquired: reads its zoom ratios and keeps the current zoom within them.
     */
    public void initZoomParameters() {
        Camera.Parameters parameters = controller.getCamera().getParameters();
        zoomRatios = parameters.isZoomSupported() ? parameters.getZoomRatios() : null;
        zoom = zoomRatios == null ? 0 : Math.min(zoom, zoomRatios.size() - 1);
        showZoom();
    }

    public int getZoom() {
        return Math.round(zoom);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (zoomRatios == null) {
            return false;
        }
        int max = zoomRatios.size() - 1;
        zoom = Math.max(0, Math.min(max, zoom + (detector.getScaleFactor() - 1) * max));
        controller.setZoom(getZoom());
        showZoom();
        return true;
    }

    private void showZoom() {
        float ratio = zoomRatios == null ? 1 : zoomRatios.get(getZoom()) / 100f;
        label.setText(String.format(Locale.US, "%s x%.1f", prefix, ratio));
    }
}
