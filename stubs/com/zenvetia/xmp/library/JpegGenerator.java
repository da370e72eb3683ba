// Stand-in for the maker's XMP library (com.zenvetia.xmp.library), which is not served: reads and
// writes the GPano (Photo Sphere) XMP metadata of a JPEG.
package com.zenvetia.xmp.library;

import android.graphics.BitmapFactory;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class JpegGenerator {
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final String XMP_NAMESPACE = "http://ns.adobe.com/xap/1.0/\0";

    /** True when the JPEG has an XMP APP1 segment that holds GPano:ProjectionType. */
    public static boolean hasXMPHeader(String path) {
        try {
            byte[] data = readAll(path);
            int pos = 2;
            // Walk the marker segments up to the image data (SOS) or the end of the file.
            while (pos + 4 <= data.length && (data[pos] & 0xFF) == 0xFF && (data[pos + 1] & 0xFF) != 0xDA) {
                int length = ((data[pos + 2] & 0xFF) << 8) | (data[pos + 3] & 0xFF);
                if ((data[pos + 1] & 0xFF) == 0xE1 && pos + 2 + length <= data.length) {
                    String segment = new String(data, pos + 4, length - 2, LATIN1);
                    if (segment.startsWith(XMP_NAMESPACE) && segment.contains("GPano:ProjectionType")) {
                        return true;
                    }
                }
                pos += 2 + length;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes src to dst with a GPano XMP APP1 segment right after SOI, sized from the JPEG.
     * src and dst may be the same file. Returns false when src is no JPEG or cannot be written.
     */
    public static boolean insertXMPHeader(String src, String dst) {
        try {
            byte[] data = readAll(src);
            if (data.length < 2 || (data[0] & 0xFF) != 0xFF || (data[1] & 0xFF) != 0xD8) {
                return false;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(src, options);
            int width = options.outWidth;
            int height = options.outHeight;

            String xmp = XMP_NAMESPACE
                    + "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\">"
                    + "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
                    + "<rdf:Description rdf:about=\"\" xmlns:GPano=\"http://ns.google.com/photos/1.0/panorama/\""
                    + " GPano:ProjectionType=\"equirectangular\""
                    + " GPano:UsePanoramaViewer=\"True\""
                    + " GPano:FullPanoWidthPixels=\"" + width + "\""
                    + " GPano:FullPanoHeightPixels=\"" + height + "\""
                    + " GPano:CroppedAreaImageWidthPixels=\"" + width + "\""
                    + " GPano:CroppedAreaImageHeightPixels=\"" + height + "\""
                    + " GPano:CroppedAreaLeftPixels=\"0\""
                    + " GPano:CroppedAreaTopPixels=\"0\"/>"
                    + "</rdf:RDF></x:xmpmeta>";
            byte[] segment = xmp.getBytes("UTF-8");
            int length = segment.length + 2;

            OutputStream out = new FileOutputStream(dst);
            try {
                out.write(data, 0, 2);
                out.write(new byte[]{(byte) 0xFF, (byte) 0xE1, (byte) (length >> 8), (byte) length});
                out.write(segment);
                out.write(data, 2, data.length - 2);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static byte[] readAll(String path) throws IOException {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(data);
        } finally {
            in.close();
        }
        return data;
    }
}
