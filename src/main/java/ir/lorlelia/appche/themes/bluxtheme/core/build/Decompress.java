/*
 * Extracts a zip archive from the app's assets into a folder on disk, entry by entry, with each
 * entry's name used as a path below location.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.build;

import android.content.Context;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress {

    /**
     * Expands the asset archive zipName into location. ppath is taken as the launching app gives
     * it and is not used here.
     */
    public static void unzip(Context context, String zipName, String location, String ppath) {
        try {
            ZipInputStream zip = new ZipInputStream(context.getAssets().open(zipName));
            try {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    File file = new File(location, entry.getName());
                    if (entry.isDirectory()) {
                        FileUtils.forceMkdir(file);
                    } else {
                        // copyToFile reads only up to the end of the current entry and leaves the
                        // zip stream open, which lets the loop go on to the next entry.
                        FileUtils.copyToFile(zip, file);
                    }
                }
            } finally {
                zip.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
