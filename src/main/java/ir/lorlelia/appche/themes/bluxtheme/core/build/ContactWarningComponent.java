/*
 * Shows a centred two-button dialog and reports the user's choice as an activity result. Its
 * static helpers are shared with AdadGetId. dialog sets the content view, loads the fonts,
 * initialises ScreenController and adds the sized panel. text and button then place views inside
 * that panel in design units, reading the panel's size from its layout params. Calling text or
 * button before dialog would read fonts that are still null and a height ratio of 0.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.build;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import ir.lorlelia.appche.themes.bluxtheme.R;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.LoadFonts;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.ScreenController;

/**
 * Warns that the app's contact address is still the default one. Continue returns RESULT_OK,
 * cancel RESULT_CANCELED.
 */
public class ContactWarningComponent extends Activity {

    TextView message;
    TextView confirm;
    TextView cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AbsoluteLayout dialogComponent = dialog(this, 420);
        message = text(dialogComponent, "آدرس ایمیل ارتباطی برنامه هنوز آدرس پیش فرض است", "#3e4447", LoadFonts.sansRegMain, 40);
        confirm = button(dialogComponent, "ادامه", 1);
        cancel = button(dialogComponent, "انصراف", 0);
        cancel.setOnClickListener(cancelling(this));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Shows R.layout.bluex with a centred round dialog of the given height, in design units.
     */
    static AbsoluteLayout dialog(Activity activity, int height) {
        activity.setContentView(R.layout.bluex);
        LoadFonts.loadFont(activity);
        ScreenController.init(activity);
        AbsoluteLayout dialogComponent = new AbsoluteLayout(activity);
        ((AbsoluteLayout) activity.findViewById(R.id.view_root)).addView(dialogComponent);
        // Both sides scale by the height ratio, so the panel keeps its shape on any screen; at a
        // 1920-pixel height it is 663 by the given height in pixels.
        dialogComponent.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(height);
        dialogComponent.getLayoutParams().width = (int) ScreenController.getFullHeightInRelation(663);
        // The panel is centred with integer division: on a 1080 by 1920 screen with a 663 by 420
        // panel, x = 540 - 331 = 209 and y = 960 - 210 = 750.
        dialogComponent.setX(ScreenController.screenWidth / 2 - dialogComponent.getLayoutParams().width / 2);
        dialogComponent.setY(ScreenController.screenHeight / 2 - dialogComponent.getLayoutParams().height / 2);
        dialogComponent.setBackgroundResource(R.drawable.dialog_view_round);
        return dialogComponent;
    }

    /**
     * Adds a right-aligned text that spans the dialog, y design units from its top.
     */
    static TextView text(AbsoluteLayout dialogComponent, String value, String color, Typeface typeface, int y) {
        TextView textView = new TextView(dialogComponent.getContext());
        textView.setTextColor(Color.parseColor(color));
        textView.setGravity(Gravity.RIGHT);
        textView.setText(value);
        textView.setTypeface(typeface);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenController.heightRatio * 36);
        dialogComponent.addView(textView);
        // The text is inset 39 units from both edges, so at ratio 1 on a 663-wide panel it is 663
        // - 78 = 585 pixels wide.
        textView.getLayoutParams().width = dialogComponent.getLayoutParams().width - (int) (ScreenController.getFullHeightInRelation(39) * 2);
        textView.setX(ScreenController.getFullHeightInRelation(39));
        textView.setY(ScreenController.getFullHeightInRelation(y));
        return textView;
    }

    /**
     * Adds a button on the dialog's bottom line: column 0 is its left half (cancel), column 1 its right.
     */
    static TextView button(AbsoluteLayout dialogComponent, String value, int column) {
        // Starts from text to get the colour, font and size, then replaces the gravity, width and
        // position; the y of 0 passed to text is overwritten.
        TextView button = text(dialogComponent, value, "#2772b3", LoadFonts.sansMed, 0);
        button.setGravity(Gravity.CENTER);
        button.getLayoutParams().width = dialogComponent.getLayoutParams().width / 2;
        // Each button takes half the panel width: on a 663-wide panel both are 331 wide, column 0
        // sits at x 0 and column 1 at x 331.
        button.setX(column * button.getLayoutParams().width);
        // The button tops sit 100 units above the panel's bottom, so a 420-high panel at ratio 1
        // puts them at y 320.
        button.setY(dialogComponent.getLayoutParams().height - ScreenController.getFullHeightInRelation(100));
        return button;
    }

    /**
     * Ends screen with RESULT_CANCELED.
     */
    static View.OnClickListener cancelling(final Activity screen) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screen.setResult(RESULT_CANCELED);
                screen.finish();
            }
        };
    }
}
