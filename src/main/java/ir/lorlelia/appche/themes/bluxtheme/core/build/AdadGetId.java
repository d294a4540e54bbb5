/*
 * Asks the user for an ID for the app named in the launch intent and hands back the trimmed text.
 * The layout comes from ContactWarningComponent's static helpers, so dialog must run before text
 * and button, because it loads the fonts and sets the screen ratio that they read. Cancel reuses
 * the shared cancelling listener, and confirm refuses an empty field.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.build;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ir.lorlelia.appche.themes.bluxtheme.core.utils.LoadFonts;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.ScreenController;

/**
 * Asks for the Adad ID of the package in the extra "package". Confirm returns RESULT_OK with the
 * ID in the extra "data"; cancel returns RESULT_CANCELED.
 */
public class AdadGetId extends Activity {

    TextView message;
    EditText idField;
    TextView confirm;
    TextView cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // At 480 design units, this dialog is taller than the 420-unit contact warning, which
        // leaves room for the input field between the message and the buttons.
        AbsoluteLayout dialogComponent = ContactWarningComponent.dialog(this, 480);
        message = ContactWarningComponent.text(dialogComponent, "شناسه عدد برنامه " + getIntent().getStringExtra("package") + " را وارد کنید", "#3e4447", LoadFonts.sansRegMain, 40);
        idField = new EditText(this);
        idField.setTextColor(Color.parseColor("#152020"));
        idField.setGravity(Gravity.CENTER);
        idField.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenController.heightRatio * 36);
        dialogComponent.addView(idField);
        // Layout params exist only after addView, so the width is copied here, after adding the
        // field. The field then lines up with the message text, inset 39 units from each side.
        idField.getLayoutParams().width = message.getLayoutParams().width;
        idField.setX(message.getX());
        idField.setY(ScreenController.getFullHeightInRelation(200));
        confirm = ContactWarningComponent.button(dialogComponent, "تایید", 1);
        cancel = ContactWarningComponent.button(dialogComponent, "انصراف", 0);
        cancel.setOnClickListener(ContactWarningComponent.cancelling(this));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = idField.getText().toString().trim();
                // Blank or whitespace-only input shows a toast and keeps the screen open, with no
                // result set.
                if (id.isEmpty()) {
                    Toast.makeText(AdadGetId.this, "شناسه عدد را وارد کنید", Toast.LENGTH_SHORT).show();
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra("data", id));
                finish();
            }
        });
    }
}
