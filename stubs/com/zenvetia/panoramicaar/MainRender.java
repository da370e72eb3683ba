// A plain stand-in for the maker's panorama viewer renderer (com.zenvetia.panoramicaar): it draws
// nothing; when asked for a thumbnail it writes the panorama scaled to the given size as a JPEG
// on a background thread and then sends the done message to the handler.
package com.zenvetia.panoramicaar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import java.io.FileOutputStream;
import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MainRender implements GLSurfaceView.Renderer {
    private TouchEvent mTouchEvent;

    public MainRender(Context context, final int[] wh, boolean createThumbnail, final String filePath,
                      Status status, final String thumbnailPath, final Handler handler, final int doneWhat) {
        if (createThumbnail) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    writeThumbnail(filePath, thumbnailPath, wh[0], wh[1]);
                    handler.sendEmptyMessage(doneWhat);
                }
            }).start();
        }
    }

    private static void writeThumbnail(String filePath, String thumbnailPath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // Subsample large panoramas while decoding; the exact size comes from the scaling below.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
        options.inJustDecodeBounds = false;
        Bitmap panorama = BitmapFactory.decodeFile(filePath, options);
        if (panorama == null) {
            return;
        }
        Bitmap thumbnail = Bitmap.createScaledBitmap(panorama, width, height, true);
        try {
            FileOutputStream out = new FileOutputStream(thumbnailPath);
            try {
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setTouchEvent(TouchEvent touchEvent) {
        mTouchEvent = touchEvent;
    }

    public void releaseResource() {
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
