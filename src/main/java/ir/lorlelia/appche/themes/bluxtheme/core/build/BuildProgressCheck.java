/*
 * Shows a dialog of five progress rows and walks a step counter through preparing an app project
 * on disk. It wipes and unzips a template into the app's temp folder, copies the app's data file
 * and referenced images into its assets, and may collect an adad value and a contact confirmation
 * from child activities. Last it rewrites the template manifest and launcher icon. One Runnable
 * re-posted on a Handler dispatches on step; each step's UI method marks the previous row done and
 * the next row loading, and either advances step itself or leaves that to onActivityResult. The
 * shared canceled flag decides whether RESULT_OK is returned and whether onDestroy keeps the temp
 * folder.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.build;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import ir.lorlelia.appche.themes.bluxtheme.R;
import ir.lorlelia.appche.themes.bluxtheme.core.data.AppObject;
import ir.lorlelia.appche.themes.bluxtheme.core.data.DataRegister;
import ir.lorlelia.appche.themes.bluxtheme.core.data.DataStore;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.list.BluxListActivity;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.splash.BluxSplashActivity;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.LoadFonts;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.ScreenController;
import ir.lorlelia.appche.themes.bluxtheme.core.utils.Urichecker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Expects extras appId, mainRoot and ppath, and returns RESULT_OK with an empty Intent only when
 * every step completes and no path has set canceled.
 */
public class BuildProgressCheck extends Activity {


    /**
     * Index of the step the runnable runs next, from 0 to 6. run only increments it in steps 0 and
     * 1; later steps are advanced by the load methods or by onActivityResult.
     */
    int step = 0;
    /**
     * Set by the cancel button, by a failed copy or manifest edit, and by a non-OK child result.
     * When it is true, loadAdad and loadContact skip their child screens and the final step
     * finishes without RESULT_OK.
     */
    boolean canceled = false;
    AbsoluteLayout viewRoot;
    private ImageView iconTik;
    private ImageView iconProgress;
    private TextView iconText;
    /**
     * Root of the generated project, always appPath + "temp/". extractFiles recreates it and
     * onDestroy deletes it unless the run finished.
     */
    private String projectPath;
    private ImageView contactTik;
    private ImageView contactProgress;
    private TextView contactText;
    private ImageView adadTik;
    private ImageView adadProgress;
    private ImageView resourceTik;
    private ImageView resourceProgress;
    private TextView resourceText;
    private ImageView filesTik;
    private ImageView filesProgress;
    private TextView filesText;
    private TextView adadText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluex);
        LoadFonts.loadFont(this);
        viewRoot = findViewById(R.id.view_root);
        ScreenController.init(this);

        // The launching intent must carry extras, because getExtras() is dereferenced directly.
        // The paths are joined without adding a separator, so mainRoot must end with one. For
        // example, mainRoot "R/" and appId 12 give appPath "R/Apps/12/" and projectPath
        // "R/Apps/12/temp/".
        long appId = getIntent().getExtras().getLong("appId");
        String mainRoot = getIntent().getExtras().getString("mainRoot");
        ppath = getIntent().getExtras().getString("ppath");
        appPath = mainRoot + "Apps/" + appId + "/";
        dataRegister = new DataRegister(this, appPath);
        dataStore = new DataStore(this);
        appObject = dataStore.getAppFromId(appId);
        projectPath = appPath + "temp/";


        final AbsoluteLayout dialogComponent = new AbsoluteLayout(this);
        viewRoot.addView(dialogComponent);
        // The dialog height comes from ScreenController's relative unit, and the width is about
        // 0.7367 of that height. If the height comes out as 900 px, the width is (int)(900 *
        // 0.73667) = 663 px. The next two lines centre the dialog on the screen.
        dialogComponent.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(900);
        dialogComponent.getLayoutParams().width = (int) ((dialogComponent.getLayoutParams().height) * 0.7366666666666666666666666666667);
        dialogComponent.setX(ScreenController.screenWidth / 2 - dialogComponent.getLayoutParams().width / 2);
        dialogComponent.setY(ScreenController.screenHeight / 2 - dialogComponent.getLayoutParams().height / 2);
        dialogComponent.setBackgroundResource(R.drawable.dialog_view_round);

        final TextView titr = new TextView(this);
        titr.setTextColor(Color.parseColor("#3e4447"));
        titr.setGravity(Gravity.RIGHT);
        titr.setText("چک کردن مشخصات برنامه");
        titr.setTypeface(LoadFonts.sansRegMain);
        titr.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenController.heightRatio * 38);
        dialogComponent.addView(titr);
        // measure(0, 0) passes UNSPECIFIED specs, so the view reports its natural text size before
        // any layout pass. The positions below rely on getMeasuredHeight and getMeasuredWidth
        // being filled in this way.
        titr.measure(0, 0);
        // The title spans the dialog width minus 39 units on each side and is centred
        // horizontally, 40 units below the top.
        titr.getLayoutParams().width = dialogComponent.getLayoutParams().width - (int) (ScreenController.getFullHeightInRelation(39) * 2);
        titr.setX(dialogComponent.getLayoutParams().width / 2 - titr.getLayoutParams().width / 2);
        titr.setY(ScreenController.getFullHeightInRelation(40));

        final AbsoluteLayout headerLine = new AbsoluteLayout(this);
        headerLine.setBackgroundColor(Color.parseColor("#f0f0f0"));
        dialogComponent.addView(headerLine);
        headerLine.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(2);
        headerLine.getLayoutParams().width = dialogComponent.getLayoutParams().width;
        headerLine.setX(0);
        // The header line runs the full dialog width, 40 units below the title's measured bottom
        // edge.
        headerLine.setY(titr.getY() + titr.getMeasuredHeight() + ScreenController.getFullHeightInRelation(40));


        filesText = new TextView(this);
        filesText.setTextColor(Color.parseColor("#525b62"));
        filesText.setGravity(Gravity.RIGHT);
        filesText.setText("آماده سازی فایل ها");
        filesText.setTypeface(LoadFonts.sansRegMain);
        filesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenController.heightRatio * 34);
        dialogComponent.addView(filesText);
        filesText.measure(0, 0);
        // Each row label is right-aligned 45 units from the dialog's right edge, using its
        // measured width. It starts 50 units below the header line.
        filesText.setX(dialogComponent.getLayoutParams().width - filesText.getMeasuredWidth() - ScreenController.getFullHeightInRelation(45));
        filesText.setY(headerLine.getY() + ScreenController.getFullHeightInRelation(50));

        filesTik = new ImageView(this);
        filesTik.setImageResource(R.drawable.tik);
        dialogComponent.addView(filesTik);
        filesTik.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(50);
        filesTik.getLayoutParams().width = filesTik.getLayoutParams().height;
        // The tick is 50 units wide at x 40, and the loading gif is 32 units wide at x 49. Both
        // share a centre, since 40 + 25 = 49 + 16 = 65, so one can replace the other in place.
        // Both are centred vertically on the label's measured height.
        filesTik.setX(ScreenController.getFullHeightInRelation(40));
        filesTik.setY(filesText.getY() + filesText.getMeasuredHeight() / 2 - filesTik.getLayoutParams().height / 2);

        filesProgress = new ImageView(this);
        Glide.
                with(this)
                .load(Uri.parse("file:///android_asset/load.gif"))
                .into(filesProgress);
        dialogComponent.addView(filesProgress);
        filesProgress.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(32);
        filesProgress.getLayoutParams().width = filesProgress.getLayoutParams().height;
        filesProgress.setX(ScreenController.getFullHeightInRelation(49));
        filesProgress.setY(filesText.getY() + filesText.getMeasuredHeight() / 2 - filesProgress.getLayoutParams().height / 2);

        //////// line1
        final RelativeLayout line1 = new RelativeLayout(BuildProgressCheck.this);
        line1.setBackgroundColor(Color.parseColor("#ececec"));
        dialogComponent.addView(line1);
        // Each separator is inset 37 units on both sides and placed 37 units below the previous
        // row's gif. The next label then starts 37 units below the separator, and the other rows
        // repeat this pattern.
        line1.getLayoutParams().width = (int) (dialogComponent.getLayoutParams().width - ScreenController.getFullHeightInRelation(37) * 2);
        line1.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(1);

        line1.setX(ScreenController.getFullHeightInRelation(37));
        line1.setY(filesProgress.getY() + filesProgress.getLayoutParams().height + ScreenController.getFullHeightInRelation(37));

        resourceText = new TextView(this);
        resourceText.setTextColor(Color.parseColor("#525b62"));
        resourceText.setGravity(Gravity.RIGHT);
        resourceText.setText("انتقال منابع");
        resourceText.setTypeface(LoadFonts.sansRegMain);
        resourceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenController.heightRatio * 34);
        dialogComponent.addView(resourceText);
        resourceText.measure(0, 0);
        resourceText.setX(dialogComponent.getLayoutParams().width - resourceText.getMeasuredWidth() - ScreenController.getFullHeightInRelation(45));
        resourceText.setY(line1.getY() + ScreenController.getFullHeightInRelation(37));

        resourceTik = new ImageView(this);
        resourceTik.setImageResource(R.drawable.tik);
        dialogComponent.addView(resourceTik);
        resourceTik.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(50);
        resourceTik.getLayoutParams().width = resourceTik.getLayoutParams().height;
        resourceTik.setX(ScreenController.getFullHeightInRelation(40));
        resourceTik.setY(resourceText.getY() + resourceText.getMeasuredHeight() / 2 - resourceTik.getLayoutParams().height / 2);

        resourceProgress = new ImageView(this);
        Glide.
                with(this)
                .load(Uri.parse("file:///android_asset/load.gif"))
                .into(resourceProgress);
        dialogComponent.addView(resourceProgress);
        resourceProgress.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(32);
        resourceProgress.getLayoutParams().width = resourceProgress.getLayoutParams().height;
        resourceProgress.setX(ScreenController.getFullHeightInRelation(49));
        resourceProgress.setY(resourceText.getY() + resourceText.getMeasuredHeight() / 2 - resourceProgress.getLayoutParams().height / 2);

        //////// line2
        final RelativeLayout line2 = new RelativeLayout(BuildProgressCheck.this);
        line2.setBackgroundColor(Color.parseColor("#ececec"));
        dialogComponent.addView(line2);
        line2.getLayoutParams().width = (int) (dialogComponent.getLayoutParams().width - ScreenController.getFullHeightInRelation(37) * 2);
        line2.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(1);
        line2.setX(ScreenController.getFullHeightInRelation(37));
        line2.setY(resourceProgress.getY() + resourceProgress.getLayoutParams().height + ScreenController.getFullHeightInRelation(37));

        adadText = new TextView(this);
        adadText.setTextColor(Color.parseColor("#525b62"));
        adadText.setGravity(Gravity.RIGHT);
        adadText.setText("تبلیغات عدد");
        adadText.setTypeface(LoadFonts.sansRegMain);
        adadText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenController.heightRatio * 34);
        dialogComponent.addView(adadText);
        adadText.measure(0, 0);
        adadText.setX(dialogComponent.getLayoutParams().width - adadText.getMeasuredWidth() - ScreenController.getFullHeightInRelation(45));
        adadText.setY(line2.getY() + ScreenController.getFullHeightInRelation(37));

        adadTik = new ImageView(this);
        adadTik.setImageResource(R.drawable.tik);
        dialogComponent.addView(adadTik);
        adadTik.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(50);
        adadTik.getLayoutParams().width = adadTik.getLayoutParams().height;
        adadTik.setX(ScreenController.getFullHeightInRelation(40));
        adadTik.setY(adadText.getY() + adadText.getMeasuredHeight() / 2 - adadTik.getLayoutParams().height / 2);

        adadProgress = new ImageView(this);
        Glide.
                with(this)
                .load(Uri.parse("file:///android_asset/load.gif"))
                .into(adadProgress);
        dialogComponent.addView(adadProgress);
        adadProgress.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(32);
        adadProgress.getLayoutParams().width = adadProgress.getLayoutParams().height;
        adadProgress.setX(ScreenController.getFullHeightInRelation(49));
        adadProgress.setY(adadText.getY() + adadText.getMeasuredHeight() / 2 - adadProgress.getLayoutParams().height / 2);

        ////////   line3
        final RelativeLayout line3 = new RelativeLayout(BuildProgressCheck.this);
        line3.setBackgroundColor(Color.parseColor("#ececec"));
        dialogComponent.addView(line3);
        line3.getLayoutParams().width = (int) (dialogComponent.getLayoutParams().width - ScreenController.getFullHeightInRelation(37) * 2);
        line3.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(1);
        line3.setX(ScreenController.getFullHeightInRelation(37));
        line3.setY(adadProgress.getY() + adadProgress.getLayoutParams().height + ScreenController.getFullHeightInRelation(37));

        contactText = new TextView(this);
        contactText.setTextColor(Color.parseColor("#525b62"));
        contactText.setGravity(Gravity.RIGHT);
        contactText.setText("مشخصات ارتباطی");
        contactText.setTypeface(LoadFonts.sansRegMain);
        contactText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenController.heightRatio * 34);
        dialogComponent.addView(contactText);
        contactText.measure(0, 0);
        contactText.setX(dialogComponent.getLayoutParams().width - contactText.getMeasuredWidth() - ScreenController.getFullHeightInRelation(45));
        contactText.setY(line3.getY() + ScreenController.getFullHeightInRelation(37));

        contactTik = new ImageView(this);
        contactTik.setImageResource(R.drawable.tik);
        dialogComponent.addView(contactTik);
        contactTik.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(50);
        contactTik.getLayoutParams().width = contactTik.getLayoutParams().height;
        contactTik.setX(ScreenController.getFullHeightInRelation(40));
        contactTik.setY(contactText.getY() + contactText.getMeasuredHeight() / 2 - contactTik.getLayoutParams().height / 2);

        contactProgress = new ImageView(this);
        Glide.
                with(this)
                .load(Uri.parse("file:///android_asset/load.gif"))
                .into(contactProgress);
        dialogComponent.addView(contactProgress);
        contactProgress.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(32);
        contactProgress.getLayoutParams().width = contactProgress.getLayoutParams().height;
        contactProgress.setX(ScreenController.getFullHeightInRelation(49));
        contactProgress.setY(contactText.getY() + contactText.getMeasuredHeight() / 2 - contactProgress.getLayoutParams().height / 2);

        ////////   line4
        final RelativeLayout line4 = new RelativeLayout(BuildProgressCheck.this);
        line4.setBackgroundColor(Color.parseColor("#ececec"));
        dialogComponent.addView(line4);
        line4.getLayoutParams().width = (int) (dialogComponent.getLayoutParams().width - ScreenController.getFullHeightInRelation(37) * 2);
        line4.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(1);

        line4.setX(ScreenController.getFullHeightInRelation(37));
        line4.setY(contactProgress.getY() + contactProgress.getLayoutParams().height + ScreenController.getFullHeightInRelation(37));

        iconText = new TextView(this);
        iconText.setTextColor(Color.parseColor("#525b62"));
        iconText.setGravity(Gravity.RIGHT);
        iconText.setText("نام و آیکن");
        iconText.setTypeface(LoadFonts.sansRegMain);
        iconText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenController.heightRatio * 34);
        dialogComponent.addView(iconText);
        iconText.measure(0, 0);
        iconText.setX(dialogComponent.getLayoutParams().width - iconText.getMeasuredWidth() - ScreenController.getFullHeightInRelation(45));
        iconText.setY(line4.getY() + ScreenController.getFullHeightInRelation(37));

        iconTik = new ImageView(this);
        iconTik.setImageResource(R.drawable.tik);
        dialogComponent.addView(iconTik);
        iconTik.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(50);
        iconTik.getLayoutParams().width = iconTik.getLayoutParams().height;
        iconTik.setX(ScreenController.getFullHeightInRelation(40));
        iconTik.setY(iconText.getY() + iconText.getMeasuredHeight() / 2 - iconTik.getLayoutParams().height / 2);

        iconProgress = new ImageView(this);
        Glide.
                with(this)
                .load(Uri.parse("file:///android_asset/load.gif"))
                .into(iconProgress);
        dialogComponent.addView(iconProgress);
        iconProgress.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(32);
        iconProgress.getLayoutParams().width = iconProgress.getLayoutParams().height;
        iconProgress.setX(ScreenController.getFullHeightInRelation(49));
        iconProgress.setY(iconText.getY() + iconText.getMeasuredHeight() / 2 - iconProgress.getLayoutParams().height / 2);

        final RelativeLayout footerLine = new RelativeLayout(BuildProgressCheck.this);
        footerLine.setBackgroundColor(Color.parseColor("#ececec"));
        dialogComponent.addView(footerLine);
        footerLine.getLayoutParams().width = dialogComponent.getLayoutParams().width;
        footerLine.getLayoutParams().height = (int) ScreenController.getFullHeightInRelation(1);

        footerLine.setX(0);
        // The footer line runs the full dialog width, 50 units below the last row's tick. The
        // cancel label sits another 50 units below it.
        footerLine.setY(iconTik.getY() + iconTik.getLayoutParams().height + ScreenController.getFullHeightInRelation(50));

        TextView cancel = new TextView(BuildProgressCheck.this);
        cancel.setTextColor(Color.parseColor("#2772b3"));
        cancel.setGravity(Gravity.RIGHT);
        cancel.setText("انصراف");
        cancel.setTypeface(LoadFonts.sansMed);
        dialogComponent.addView(cancel);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenController.heightRatio * 36);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only sets the flag and finishes. onDestroy then drops the pending step
                // and removes the temp folder, because finished is still false.
                canceled = true;
                finish();
            }
        });
        cancel.setX(ScreenController.getFullHeightInRelation(51));
        cancel.setY(footerLine.getY() + ScreenController.getFullHeightInRelation(50));

///////////////////////////  run
        setDefault();
        // new Handler() binds to the main thread's looper, so every step runs on the UI thread,
        // including unzipping, file copying and XML rewriting. The first step starts after 1 s.
        handler = new Handler();
        handler.postDelayed(runnable, 1000);

    }

    Handler handler;
    // Drives the build steps one after another; steps waiting on another activity resume from onActivityResult
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (step == 0) {
                // Step 0 only shows the files row as loading. The delay lets that state be drawn
                // before step 1 does its blocking work.
                loadFiles();
                step++;
                handler.postDelayed(runnable, 500);
            } else if (step == 1) {

                // Extraction runs synchronously before the resources row is shown as loading. The
                // copy in step 2 depends on the unzipped tree being in place.
                extractFiles();
                loadResource();
                step++;
                handler.postDelayed(runnable, 500);
            } else if (step == 2) {
                // copyResources must run before loadAdad. loadAdad may hand control to a child
                // activity, and the runnable is not re-posted until that child's result arrives.
                copyResources();
                loadAdad();
            } else if (step == 3) {
                loadContact();
            } else if (step == 4) {
                loadIcon();
            } else if (step == 5) {
                // editManifest reads hasAdad and adadShenase from step 2, so it must stay after
                // that step. It only sets canceled on failure, which the step-6 check below then
                // honours.
                editManifest(projectPath);
                loadFinish();

            }
            // This check sits outside the else-if chain. So when loadFinish raises step from 5 to
            // 6, the activity finishes in that same pass instead of on the next post.
            if (step == 6) {
                if (!canceled) {
                    // finished tells onDestroy to keep the generated project folder. It is set
                    // only when the last step completes without cancel. Every other way out
                    // (cancel button, a non-OK child result, a failed copy or manifest edit, or
                    // the system destroying the activity) leaves it false, and the temp folder is
                    // deleted.
                    finished = true;
                    setResult(RESULT_OK, new Intent());
                }
                finish();
            }
        }
    };
    boolean finished;

    @Override
    protected void onDestroy() {
        // Any exit before the final step removes projectPath, so the next build never starts from
        // a half-extracted or half-copied tree. A failure to delete is only printed. The pending
        // step is dropped first, so that it cannot write into projectPath again.
        super.onDestroy();
        handler.removeCallbacks(runnable);
        if (!finished) {
            try {
                FileUtils.deleteDirectory(new File(projectPath));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Label colours for a row: defaultTextColor before its step, loadColor while it runs, and
     * doneColor once its tick shows.
     */
    String defaultTextColor = "#959595";
    String loadColor = "#152020";
    String doneColor = "#67a34d";

    public void setDefault() {
        filesText.setTextColor(Color.parseColor(defaultTextColor));
        resourceText.setTextColor(Color.parseColor(defaultTextColor));
        adadText.setTextColor(Color.parseColor(defaultTextColor));
        contactText.setTextColor(Color.parseColor(defaultTextColor));
        iconText.setTextColor(Color.parseColor(defaultTextColor));
        filesTik.setVisibility(View.GONE);
        resourceTik.setVisibility(View.GONE);
        adadTik.setVisibility(View.GONE);
        contactTik.setVisibility(View.GONE);
        iconTik.setVisibility(View.GONE);
        filesProgress.setVisibility(View.GONE);
        resourceProgress.setVisibility(View.GONE);
        adadProgress.setVisibility(View.GONE);
        contactProgress.setVisibility(View.GONE);
        iconProgress.setVisibility(View.GONE);
    }

    /**
     * Each loadX method marks the previous row done (done colour, gif hidden, tick shown) and
     * marks its own row loading. loadFiles has no previous row.
     */
    public void loadFiles() {
        filesText.setTextColor(Color.parseColor(loadColor));
        filesProgress.setVisibility(View.VISIBLE);
    }

    public void loadResource() {
        filesText.setTextColor(Color.parseColor(doneColor));
        filesProgress.setVisibility(View.GONE);
        filesTik.setVisibility(View.VISIBLE);
        resourceText.setTextColor(Color.parseColor(loadColor));
        resourceProgress.setVisibility(View.VISIBLE);
    }

    /**
     * True only when the stored "adad" value is exactly the string "true". loadAdad sets it, and
     * editManifest later reads it to decide whether to rewrite the meta-data.
     */
    boolean hasAdad;

    public void loadAdad() {
        resourceText.setTextColor(Color.parseColor(doneColor));
        resourceProgress.setVisibility(View.GONE);
        resourceTik.setVisibility(View.VISIBLE);
        adadText.setTextColor(Color.parseColor(loadColor));
        adadProgress.setVisibility(View.VISIBLE);
        // equals is called on the stored value, so a value must exist under "adad".
        hasAdad = dataRegister.giveItToMe("adad").equals("true");
        if (hasAdad && !canceled) {
            // Request code 7452 pairs with onActivityResult, which stores the returned value and
            // advances step. This branch leaves step unchanged, so the step is never advanced
            // twice.
            Intent adadIntent = new Intent(BuildProgressCheck.this, AdadGetId.class);
            adadIntent.putExtra("package", appObject.getPackageName());
            startActivityForResult(adadIntent, 7452);
        } else {
            step++;
            handler.postDelayed(runnable, 500);
        }
    }

    public void loadContact() {
        adadText.setTextColor(Color.parseColor(doneColor));
        adadProgress.setVisibility(View.GONE);
        adadTik.setVisibility(View.VISIBLE);
        contactText.setTextColor(Color.parseColor(loadColor));
        contactProgress.setVisibility(View.VISIBLE);
        String contactEmail = dataRegister.giveItToMe("about_send_value");
        // The contact warning screen opens only when the stored value equals this fixed address
        // exactly and the build is not cancelled. Any other value, including a different case,
        // passes straight through.
        // This follows the same rule as loadAdad: step advances either here or in
        // onActivityResult, never in both.
        if (contactEmail.equals("info@example.com") && !canceled) {
            Intent contactIntent = new Intent(BuildProgressCheck.this, ContactWarningComponent.class);
            startActivityForResult(contactIntent, 2452);
        } else {
            step++;
            handler.postDelayed(runnable, 500);
        }


    }

    /**
     * The icon row has no child screen, so this step always advances.
     */
    public void loadIcon() {
        contactText.setTextColor(Color.parseColor(doneColor));
        contactProgress.setVisibility(View.GONE);
        contactTik.setVisibility(View.VISIBLE);
        iconText.setTextColor(Color.parseColor(loadColor));
        iconProgress.setVisibility(View.VISIBLE);
        step++;
        handler.postDelayed(runnable, 500);
    }

    /**
     * The 1500 ms post is queued, but the step-6 check in the same run finishes the activity right
     * away.
     */
    public void loadFinish() {
        iconText.setTextColor(Color.parseColor(doneColor));
        iconProgress.setVisibility(View.GONE);
        iconTik.setVisibility(View.VISIBLE);
        step++;
        handler.postDelayed(runnable, 1500);
    }

    /**
     * Any earlier temp tree is removed first, so stale files cannot survive into the new project.
     * A failed delete is only printed and unzipping still goes ahead.
     */
    public void extractFiles() {
        try {
            FileUtils.deleteDirectory(new File(projectPath));
        } catch (IOException e) {
            e.printStackTrace();
        }
        Decompress.unzip(BuildProgressCheck.this, "BluxTheme.zip", projectPath, ppath);
    }

    /**
     * Copies the data file and every image referenced by the app's data into the temp project's
     * assets/images. Images given as asset or resource URIs are skipped because they are not files
     * under appPath/images. Any IOException or JSONException stops the rest of the copying, is
     * printed and cancels the build, as a non-OK child result does.
     */
    public void copyResources() {
        // Sources are read from appPath/images under their cache name, and copies are written
        // under the same name to the project's assets/images.
        String assetsPath = projectPath + "assets/";
        String imagesDirectory = appPath + "images/";
        try {
            // The data file is copied first, so a failure in the image copies below still leaves
            // it in the project's assets.
            FileUtils.copyFile(new File(appPath + DataRegister.dbName), new File(assetsPath + DataRegister.dbName));
            String splashImage = dataRegister.giveItToMe("splash_image");
            String splashColor = dataRegister.giveItToMe("splash_color");
            // The splash helpers read the stored colour and image strings in either their old or
            // new format. Only the background mode, background value and logo value feed the
            // copies below.
            boolean isSplashBgOldMode = BluxSplashActivity.isSplashBgOldMode(splashColor);
            boolean isSplashImageOldMode = BluxSplashActivity.isSplashImageOldMode(splashImage);
            int splashBgmode = BluxSplashActivity.splashBgmode(isSplashBgOldMode, splashColor);
            String splashBgValue = BluxSplashActivity.splashBgValue(isSplashBgOldMode, splashColor);
            BluxSplashActivity.splashPatternColor(isSplashBgOldMode, splashColor);
            BluxSplashActivity.isLogoNeedBg(isSplashImageOldMode, splashImage);
            BluxSplashActivity.hasLogo(isSplashImageOldMode, splashImage);
            String logoValue = BluxSplashActivity.logoValue(isSplashImageOldMode, splashImage);
            // A background file exists only in image or pattern mode. A plain colour background
            // has nothing to copy.
            if (splashBgmode == BluxSplashActivity.IMAGESPLASH || splashBgmode == BluxSplashActivity.PATTERNSPLASH) {
                String imageCache = dataRegister.giveCacheToMe(splashBgValue);
                if (!Urichecker.isAssetsUri(splashBgValue) && !Urichecker.isResourceUri(splashBgValue)) {
                    MakeItReady.copyImagesWithResizing(new File(imagesDirectory + imageCache), new File(assetsPath + "images/" + imageCache));
                }
            }
            // The logo is copied in every background mode. Asset and resource URIs are skipped
            // because they are not files under appPath/images.
            String imageCache = dataRegister.giveCacheToMe(logoValue);
            if (!Urichecker.isAssetsUri(logoValue) && !Urichecker.isResourceUri(logoValue)) {
                MakeItReady.copyImagesWithResizing(new File(imagesDirectory + imageCache), new File(assetsPath + "images/" + imageCache));
            }

            // The about image's cache name is resolved now, but its copy happens after the menu
            // and list data are parsed.
            String imgUri = dataRegister.giveItToMe("about_image");
            String cache = dataRegister.giveCacheToMe(imgUri);

            // menu_list_data holds one object per menu, each with an id and an image. The three
            // menu lists receive one entry per object, so index i refers to the same menu in all
            // of them.
            JSONArray order = new JSONArray(dataRegister.giveItToMe("menu_list_data"));
            for (int i = 0; i < order.length(); i++) {
                JSONObject jo = order.getJSONObject(i);
                menuImagesIds.add(jo.getString("id"));
                String menuImgUri = jo.getString("image");
                menuImagesUris.add(menuImgUri);
                String menuCache = dataRegister.giveCacheToMe(menuImgUri);
                menuImagesCacheFiles.add(menuCache);

            }

            for (int i = 0; i < menuImagesIds.size(); i++) {
                // Each menu id is also a key holding that menu's list items as a JSON array. Ids
                // with no stored value are skipped.
                String dm = dataRegister.giveItToMe(menuImagesIds.get(i));
                if (dm != null) {
                    JSONArray lists = new JSONArray(dm);
                    for (int j = 0; j < lists.length(); j++) {
                        JSONObject listItem = lists.getJSONObject(j);
                        // Items without an id are ignored. Old-format items that lack a content
                        // array are converted first, so the loop below only reads the new format.
                        if (listItem.has("id")) {
                            if (!listItem.has("content")) {
                                listItem = BluxListActivity.convertOldJsonObjectToNew(listItem);
                            }
                            // Image entries contribute their path and video entries their
                            // thumb_big, while other types add nothing. For example, content of
                            // [image, video, text] adds two entries. A JSONException here only
                            // stops the rest of that item, not the whole copy.
                            try {
                                JSONArray content = listItem.getJSONArray("content");
                                for (int k = 0; k < content.length(); k++) {
                                    JSONObject contentItem = content.getJSONObject(k);
                                    String type = contentItem.getString("type");
                                    if (type.equals("image")) {
                                        String path = contentItem.getString("path");
                                        listImagesUris.add(path);
                                        String listCache = dataRegister.giveCacheToMe(path);
                                        listImagesCacheFiles.add(listCache);
                                    }
                                    if (type.equals("video")) {
                                        String path = contentItem.getString("thumb_big");
                                        listImagesUris.add(path);
                                        String listCache = dataRegister.giveCacheToMe(path);
                                        listImagesCacheFiles.add(listCache);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            }

            if (!Urichecker.isAssetsUri(imgUri) && !Urichecker.isResourceUri(imgUri)) {
                MakeItReady.copyImagesWithResizing(new File(imagesDirectory + cache), new File(assetsPath + "images/" + cache));
            }
            for (int i = 0; i < menuImagesCacheFiles.size(); i++) {
                // menuImagesUris and menuImagesCacheFiles are filled in the same loop, so index i
                // pairs a URI with its cache name. The list image lists below are paired the same
                // way.
                if (!Urichecker.isAssetsUri(menuImagesUris.get(i)) && !Urichecker.isResourceUri(menuImagesUris.get(i))) {
                    MakeItReady.copyImagesWithResizing(new File(imagesDirectory + menuImagesCacheFiles.get(i)), new File(assetsPath + "images/" + menuImagesCacheFiles.get(i)));
                }
            }
            for (int i = 0; i < listImagesCacheFiles.size(); i++) {
                if (!Urichecker.isAssetsUri(listImagesUris.get(i)) && !Urichecker.isResourceUri(listImagesUris.get(i))) {
                    MakeItReady.copyImagesWithResizing(new File(imagesDirectory + listImagesCacheFiles.get(i)), new File(assetsPath + "images/" + listImagesCacheFiles.get(i)));
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            // The error path also calls finish, so onDestroy deletes the partly copied project.
            canceled = true;
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
            canceled = true;
            finish();
        }

    }

    /**
     * Filled by copyResources and read only there. Each list of the menu trio, and of the
     * list-image pair, grows in step with its partners.
     */
    ArrayList<String> menuImagesIds = new ArrayList<>();
    ArrayList<String> menuImagesUris = new ArrayList<>();
    ArrayList<String> menuImagesCacheFiles = new ArrayList<>();
    ArrayList<String> listImagesUris = new ArrayList<>();
    ArrayList<String> listImagesCacheFiles = new ArrayList<>();

    /**
     * Value returned by AdadGetId under the extra "data". editManifest writes it into the adad
     * meta-data.
     */
    String adadShenase;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, from either child, cancels the build and finishes. An
        // OK result with any other request code changes nothing and leaves the runnable unposted.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 7452) {
                // An OK result from AdadGetId must carry extras, because they are dereferenced
                // directly.
                adadShenase = data.getExtras().getString("data");
                step++;
                handler.postDelayed(runnable, 500);
            }
            if (requestCode == 2452) {
                step++;
                handler.postDelayed(runnable, 500);
            }
        } else {
            canceled = true;
            finish();
        }
    }

    DataRegister dataRegister;
    DataStore dataStore;
    String ppath;
    private String appPath;
    AppObject appObject;

    /**
     * Parses the template manifest and sets the package and version attributes on the root element
     * and the label on the application element. When adad is on, it also rewrites the adad
     * meta-data. It writes the file back in place, then copies the launcher icon. Each caught
     * failure sets canceled, so step 6 finishes without RESULT_OK and onDestroy deletes the temp
     * folder.
     */
    private void editManifest(String projectPath) {
        try {
            String manifestPath = projectPath + "AndroidManifest.xml";
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(manifestPath));

            // The document's first child must be the manifest root element. The default
            // DocumentBuilderFactory is not namespace-aware, so prefixed names such as
            // "android:versionCode" are matched as plain attribute names. Each looked-up attribute
            // must exist in the template, because it is used directly.
            NamedNodeMap attr = doc.getFirstChild().getAttributes();
            Node nodeAttr = attr.getNamedItem("package");
            nodeAttr.setTextContent(appObject.getPackageName());
            Node versionAttr = attr.getNamedItem("android:versionCode");
            versionAttr.setTextContent(appObject.getVersionCode() + "");
            Node versionNameAttr = attr.getNamedItem("android:versionName");
            versionNameAttr.setTextContent(appObject.getVersionName());

            // <application> ===========================
            Node application = doc.getElementsByTagName("application").item(0);
            NamedNodeMap appAttr = application.getAttributes();

            Node labelNameAttr = appAttr.getNamedItem("android:label");
            labelNameAttr.setTextContent(appObject.getName());

            if (hasAdad) {
                NodeList listMetaData = doc.getElementsByTagName("meta-data");
                // Every meta-data element named AdadApiKey is renamed to AdadToken and gets
                // adadShenase as its value, and the others stay untouched. Every meta-data element
                // must have an android:name attribute, because its value is read directly.
                for (int i = 0; i < listMetaData.getLength(); i++) {
                    Node metaData = listMetaData.item(i);
                    NamedNodeMap metaAttrs = metaData.getAttributes();
                    Node metaNameMeta = metaAttrs.getNamedItem("android:name");
                    String metaName = metaNameMeta.getNodeValue();
                    if (metaName.equals("AdadApiKey")) {
                        metaNameMeta.setNodeValue("AdadToken");
                        Node adadValueMeta = metaAttrs.getNamedItem("android:value");
                        adadValueMeta.setNodeValue(adadShenase);
                    }
                }
            }
            // The edited DOM overwrites the same manifest file, with indentation turned on.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            StreamResult result = new StreamResult(new File(manifestPath));
            DOMSource source = new DOMSource(doc);
            transformer.transform(source, result);

            // icons
            MakeItReady.copyImagesWithResizing(new File(appPath + "ic.png"), new File(projectPath + "res/drawable-hdpi/ic_launcher.png"));


        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            canceled = true;
        } catch (SAXException e) {
            e.printStackTrace();
            canceled = true;
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
            canceled = true;
        } catch (TransformerException e) {
            e.printStackTrace();
            canceled = true;
        } catch (IOException e) {
            e.printStackTrace();
            canceled = true;
        }
    }
}
