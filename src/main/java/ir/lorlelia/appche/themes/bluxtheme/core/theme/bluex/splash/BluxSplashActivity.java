/*
 * Reads a splash setting string in either of its two shapes. A caller first gets the mode flag
 * from isSplashBgOldMode or isSplashImageOldMode. It then passes that flag with the same string to
 * the getters. In old mode the getters return fixed answers or the raw string. In new mode they
 * parse the JSON again on each call.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.splash;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The splash settings. In the old mode splash_color is a plain colour and splash_image the logo's
 * URI; in the new mode each is a JSON object.
 */
public class BluxSplashActivity {

    /**
     * These are the values a new-mode mode field can hold; old mode always counts as COLORSPLASH.
     */
    public static final int COLORSPLASH = 0;
    public static final int IMAGESPLASH = 1;
    public static final int PATTERNSPLASH = 2;

    public static boolean isSplashBgOldMode(String splashColor) {
        return isOldMode(splashColor);
    }

    public static boolean isSplashImageOldMode(String splashImage) {
        return isOldMode(splashImage);
    }

    private static boolean isOldMode(String value) {
        // Any text that does not parse as a JSON object counts as old mode, including a JSON
        // array; a plain colour such as #1565c0 is old mode.
        try {
            new JSONObject(value);
            return false;
        } catch (JSONException e) {
            return true;
        }
    }

    public static int splashBgmode(boolean oldMode, String splashColor) throws JSONException {
        return oldMode ? COLORSPLASH : new JSONObject(splashColor).getInt("mode");
    }

    public static String splashBgValue(boolean oldMode, String splashColor) throws JSONException {
        return oldMode ? splashColor : new JSONObject(splashColor).getString("value");
    }

    public static String splashPatternColor(boolean oldMode, String splashColor) throws JSONException {
        return oldMode ? splashColor : new JSONObject(splashColor).getString("pattern_color");
    }

    public static boolean hasLogo(boolean oldMode, String splashImage) throws JSONException {
        // Old mode always has a logo and never a logo background. In new mode, a missing key
        // throws JSONException.
        return oldMode || new JSONObject(splashImage).getBoolean("has_logo");
    }

    public static boolean isLogoNeedBg(boolean oldMode, String splashImage) throws JSONException {
        return !oldMode && new JSONObject(splashImage).getBoolean("need_bg");
    }

    public static String logoValue(boolean oldMode, String splashImage) throws JSONException {
        return oldMode ? splashImage : new JSONObject(splashImage).getString("value");
    }
}
