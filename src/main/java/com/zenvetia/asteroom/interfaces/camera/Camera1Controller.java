package com.zenvetia.asteroom.interfaces.camera;

import android.hardware.Camera;
import android.util.Size;
import android.widget.ImageView;

import java.io.IOException;
import java.util.List;

/**
 * Holds the one android.hardware.Camera of the capture screen: opens and releases it, sets the
 * picture size, orientation, focus and zoom, and takes pictures. Pictures reach the
 * CaptureCallback on the main thread, posted through the shutter view.
 */
public class Camera1Controller {

    public interface CaptureCallback {
        void onPictureTaken(byte[] bytes, Camera camera);
    }

    private final ImageView shutter;
    private Camera camera;
    private int cameraId;

    public Camera1Controller(ImageView shutter) {
        this.shutter = shutter;
    }

    public void acquireCamera(int cameraId) throws IOException {
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            throw new IOException("camera " + cameraId + " cannot be opened", e);
        }
        this.cameraId = cameraId;
    }

    public boolean isAcquired() {
        return camera != null;
    }

    public void releaseCamera() {
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    public Camera getCamera() {
        return camera;
    }

    public Size[] getSupportedPictureSizes() {
        List<Camera.Size> sizes = camera.getParameters().getSupportedPictureSizes();
        Size[] result = new Size[sizes.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new Size(sizes.get(i).width, sizes.get(i).height);
        }
        return result;
    }

    public void setPictureSize(Size size) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPictureSize(size.getWidth(), size.getHeight());
        camera.setParameters(parameters);
    }

    /**
     * Turns the preview to match the display rotation (a Surface.ROTATION_* value) and picks
     * continuous focus where the camera has it.
     */
    public void setDefaultParameters(int displayRotation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = displayRotation * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            camera.setDisplayOrientation((360 - (info.orientation + degrees) % 360) % 360);
        } else {
            camera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
    }

    /**
     * zoom is an index into the camera's zoom ratios; a camera without zoom ignores it.
     */
    public void setZoom(int zoom) {
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isZoomSupported()) {
            parameters.setZoom(zoom);
            camera.setParameters(parameters);
        }
    }

    public void takePicture(final CaptureCallback callback) {
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] bytes, final Camera camera) {
                shutter.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPictureTaken(bytes, camera);
                    }
                });
            }
        });
    }
}
