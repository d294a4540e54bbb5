/*
 * Keeps the display size in static fields set by init; until init runs, every size converts to 0.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Sizes views in relation to a design height of 1920 units.
 */
public class ScreenController {

    public static int screenWidth;
    public static int screenHeight;
    public static float heightRatio;

    public static void init(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // At a 1280-pixel height the ratio is 2/3, so 39 design units become 26 pixels. The screen
        // width plays no part in the scaling.
        heightRatio = screenHeight / 1920f;
    }

    public static float getFullHeightInRelation(float units) {
        return units * heightRatio;
    }
}
