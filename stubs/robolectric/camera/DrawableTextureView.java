// A plain stand-in for the camera's preview surface (a TextureView, whose screen cannot be had
// here), for runs and tests under Robolectric, whose TextureView gives no canvas: lockCanvas gives
// one on a small bitmap, so the lens-circle overlay can be drawn. Registered in
// robolectric.properties.
package camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextureView;

@Implements(TextureView.class)
public class DrawableTextureView extends ShadowTextureView {
    @Implementation
    protected Canvas lockCanvas(Rect dirty) {
        return new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
    }

    @Implementation
    protected void unlockCanvasAndPost(Canvas canvas) {
    }
}
