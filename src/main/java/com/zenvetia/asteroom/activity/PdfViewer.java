/*
 * Renders a PDF asset as a vertical list of bitmaps in onCreate. It copies the asset into the
 * cache directory, opens the copy with PdfRenderer, and adds one ImageView per page to the pages
 * layout. Every page is rendered up front, and an IOException anywhere shows an error toast and
 * closes the screen.
 */
package com.zenvetia.asteroom.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenvetia.asteroom.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows every page of the bundled terms/manual PDF (assets/terms.pdf), one image per page.
 */
public class PdfViewer extends AppCompatActivity {
    private static final String PDF = "terms.pdf";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        LinearLayout pages = (LinearLayout) findViewById(R.id.pages);
        // PdfRenderer needs a seekable file descriptor, which an asset does not give: copy it.
        File file = new File(getCacheDir(), PDF);
        try {
            InputStream in = getAssets().open(PDF);
            OutputStream out = new FileOutputStream(file);
            // The asset is copied in 8 KB chunks until read signals the end.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();

            PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            // Pages are drawn at screen width with their aspect ratio kept. For example, a 612 x
            // 792 page on a 1080-pixel-wide screen gives a 1080 x 1397 bitmap through integer
            // division.
            int width = getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                // The bitmap starts transparent, so it is filled white first and areas the page
                // does not paint show white.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // PdfRenderer allows one open page at a time, so each page is closed before the
                // next openPage.
                page.close();
                ImageView image = new ImageView(this);
                image.setAdjustViewBounds(true);
                image.setImageBitmap(bitmap);
                pages.addView(image);
            }
            renderer.close();
        } catch (IOException e) {
            Toast.makeText(this, R.string.Com_error, Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
