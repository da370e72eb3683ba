// A plain stand-in for the maker's native panorama stitcher (libpanoramastitching through JNI):
// the fisheye circle is taken from the shot's size, the temp images are plain copies of the
// shots, and stitching puts the temp images side by side into one 2:1 JPEG. Paths come as bytes.
package com.zenvetia.panoramastitching;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class JNISDK_PANORAMA {

    private static final int PANO_HEIGHT = 1024;

    /** Returns 0; the stand-in holds no state and needs no table from rootPath. */
    public static int CreatePanoram(byte[] rootPath) {
        return 0;
    }

    /** Nothing is held, so this is safe to call any number of times. */
    public static void DestoryPanoram() {
    }

    /**
     * Writes centre x, centre y and radius of the circle inscribed in the shot to cxcyr; returns
     * 1, or 0 when the shot cannot be read.
     */
    public static int GetCircle(byte[] imagePath, int[] cxcyr) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new String(imagePath), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return 0;
        }
        cxcyr[0] = options.outWidth / 2;
        cxcyr[1] = options.outHeight / 2;
        cxcyr[2] = Math.min(options.outWidth, options.outHeight) / 2;
        return 1;
    }

    /** Copies the shot into tempDir under its own name; returns 0, or -1 on a failure. */
    public static int GenerateTempImg(byte[] imagePath, int cx, int cy, int radius, byte[] tempDir) {
        File src = new File(new String(imagePath));
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(new File(new String(tempDir), src.getName()))) {
            byte[] buffer = new byte[65536];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Draws the JPEGs of tempDir, in name order and scaled down, side by side into a 2:1 JPEG at
     * outputPath; returns 0, or -1 when there is no shot or the file cannot be written.
     */
    public static int Stitching(byte[] tempDir, byte[] outputPath) {
        File[] shots = new File(new String(tempDir)).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".jpg");
            }
        });
        if (shots == null || shots.length == 0) {
            return -1;
        }
        Arrays.sort(shots);
        Bitmap pano = Bitmap.createBitmap(2 * PANO_HEIGHT, PANO_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pano);
        int width = pano.getWidth();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        for (int i = 0; i < shots.length; i++) {
            Bitmap shot = BitmapFactory.decodeFile(shots[i].getPath(), options);
            if (shot != null) {
                Rect slot = new Rect(i * width / shots.length, 0, (i + 1) * width / shots.length, PANO_HEIGHT);
                canvas.drawBitmap(shot, null, slot, null);
                shot.recycle();
            }
        }
        try (OutputStream out = new FileOutputStream(new String(outputPath))) {
            pano.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return 0;
        } catch (IOException e) {
            return -1;
        } finally {
            pano.recycle();
        }
    }
}
