/*
 * Copies image files into place and shrinks any image whose longer side exceeds 1024 pixels,
 * keeping its aspect ratio.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.build;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MakeItReady {

    static final int MAX_SIDE = 1024;

    /**
     * Copies an image, scaling it down to MAX_SIDE on its longest side when it is larger. A scaled
     * image keeps its format: PNG stays PNG, anything else is written as JPEG.
     */
    public static void copyImagesWithResizing(File from, File to) throws IOException {
        // A bounds-only decode reads the size and MIME type without loading pixels. A missing or
        // undecodable file leaves the size non-positive, which raises IOException.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(from.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Cannot read image " + from);
        }
        int side = Math.max(bounds.outWidth, bounds.outHeight);
        // Images within the limit are copied byte for byte and keep their original encoding.
        if (side <= MAX_SIDE) {
            FileUtils.copyFile(from, to);
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(from.getPath());
        if (bitmap == null) {
            throw new IOException("Cannot read image " + from);
        }
        // Both sides shrink by MAX_SIDE / side: a 2048 by 1024 image becomes 1024 by 512, and a
        // 1500 by 3000 image becomes 512 by 1024.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                Math.round(bounds.outWidth * (float) MAX_SIDE / side),
                Math.round(bounds.outHeight * (float) MAX_SIDE / side), true);
        boolean png = "image/png".equals(bounds.outMimeType);
        FileUtils.forceMkdirParent(to);
        OutputStream out = new FileOutputStream(to);
        try {
            // Quality 90 applies only to JPEG; PNG is lossless and ignores the quality.
            scaled.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
    }
}
