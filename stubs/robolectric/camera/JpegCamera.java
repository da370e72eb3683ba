// A plain stand-in for the phone camera (a device that cannot be had here), for runs and tests
// under Robolectric, whose Camera gives 0-byte pictures: each takePicture answers with a real JPEG
// of the picture size that the camera's parameters ask for, and, as a phone camera does, it offers
// zoom (ratios x1, x1.5, x2 and x3), which Robolectric's camera leaves out. Registered in
// robolectric.properties.
package camera;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

@Implements(Camera.class)
public class JpegCamera extends ShadowCamera {
    @RealObject private Camera real;

    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        if (parameters.get("zoom-ratios") == null) {
            parameters.set("zoom-supported", "true");
            parameters.set("zoom-ratios", "100,150,200,300");
            parameters.set("max-zoom", 3);
            parameters.set("zoom", 0);
        }
        return parameters;
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback jpeg) {
        try {
            Camera.Size size = real.getParameters().getPictureSize();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB), "jpg", out);
            jpeg.onPictureTaken(out.toByteArray(), real);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
