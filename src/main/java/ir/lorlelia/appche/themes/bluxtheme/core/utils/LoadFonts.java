/*
 * Loads the two app fonts from assets into static fields; the fields stay null until loadFont
 * runs, and each call replaces them.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.utils;

import android.content.Context;
import android.graphics.Typeface;

public class LoadFonts {

    public static Typeface sansRegMain;
    public static Typeface sansMed;

    public static void loadFont(Context context) {
        sansRegMain = Typeface.createFromAsset(context.getAssets(), "fonts/sansRegMain.ttf");
        sansMed = Typeface.createFromAsset(context.getAssets(), "fonts/sansMed.ttf");
    }
}
