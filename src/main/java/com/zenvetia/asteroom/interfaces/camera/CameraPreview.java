package com.zenvetia.asteroom.interfaces.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the preview of the controller's camera. The preview (re)starts when the surface comes up
 * and on reset(), which the screen calls after each shot and after taking the camera back.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "CameraPreview";
    private final Camera1Controller controller;
    private boolean surfaceReady = false;

    public CameraPreview(Context context, Camera1Controller controller) {
        super(context);
        this.controller = controller;
        getHolder().addCallback(this);
    }

    public void reset() {
        Camera camera = controller.getCamera();
        if (!surfaceReady || camera == null) {
            return;
        }
        try {
            camera.stopPreview();
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (IOException e) {
            Log.w(TAG, "preview failed", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        reset();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        reset();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
