/*
 * Classifies an image URI by its prefix; the URI must not be null.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.utils;

public class Urichecker {

    public static boolean isAssetsUri(String uri) {
        return uri.startsWith("file:///android_asset/");
    }

    public static boolean isResourceUri(String uri) {
        return uri.startsWith("android.resource://");
    }
}
