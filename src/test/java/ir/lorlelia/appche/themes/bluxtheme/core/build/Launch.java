/*
 * Lets the build run outside the launching app, both as the launch test and as a helper for the
 * other tests. putApp must come before start, because the build looks the app up by id. run then
 * steps the main looper until the build finishes or a child screen refuses to close. launch takes
 * every value from system properties.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.build;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.lorlelia.appche.themes.bluxtheme.core.data.DataStore;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does the launching app's part: puts the app's row into DataStore's table, starts
 * BuildProgressCheck, answers its child screens and prints the result. Run with
 * mvn -q test -Dtest=Launch -Dmain.root=... -Dapp.id=... (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() {
        String mainRoot = System.getProperty("main.root");
        // app.id, app.versionCode and the other app values must be set; a missing number fails in
        // parseLong or parseInt. Only adad.token has a default, which is empty.
        long appId = Long.parseLong(System.getProperty("app.id"));
        putApp(appId, System.getProperty("app.name"), System.getProperty("app.package"),
                Integer.parseInt(System.getProperty("app.versionCode")), System.getProperty("app.versionName"));
        ActivityController<BuildProgressCheck> build = start(mainRoot, appId, System.getProperty("ppath"));
        Activity open = run(build, System.getProperty("adad.token", ""));
        // A child left open, such as AdadGetId given an empty token, is printed with its texts and
        // the latest toast instead of a result.
        if (open != null) {
            System.out.println(open.getClass().getSimpleName() + " stays open and shows:");
            print(open.getWindow().getDecorView());
            System.out.println("message: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        System.out.println("result code: " + shadowOf(build.get()).getResultCode());
        File temp = new File(mainRoot + "Apps/" + appId + "/temp/");
        // A removed temp folder is what the build tests expect after a cancelled or failed build.
        if (!temp.exists()) {
            System.out.println(temp + " was removed");
            return;
        }
        for (File file : FileUtils.listFiles(temp, null, true)) {
            System.out.println(file.length() + "\t" + file);
        }
    }

    static void putApp(long id, String name, String packageName, int versionCode, String versionName) {
        Context context = RuntimeEnvironment.getApplication();
        // Constructing DataStore creates the apps table first, so the insert below has a table to
        // write to.
        new DataStore(context);
        SQLiteDatabase db = context.openOrCreateDatabase("apps.db", Context.MODE_PRIVATE, null);
        // Values follow DataStore's column order, and INSERT OR REPLACE lets a rerun with the same
        // id overwrite the row.
        db.execSQL("INSERT OR REPLACE INTO apps VALUES (?, ?, ?, ?, ?)", new Object[]{id, name, packageName, versionCode, versionName});
        db.close();
    }

    static ActivityController<BuildProgressCheck> start(String mainRoot, long appId, String ppath) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuildProgressCheck.class)
                .putExtra("appId", appId).putExtra("mainRoot", mainRoot).putExtra("ppath", ppath);
        // setup() takes the screen through create, start and resume, so the build is already under
        // way before run is called.
        return Robolectric.buildActivity(BuildProgressCheck.class, intent).setup();
    }

    /**
     * Runs the build until it finishes, typing token into AdadGetId and confirming each child
     * screen, then destroys it and runs what is left on the main looper. Returns the child screen
     * that stayed open, or null.
     */
    static Activity run(ActivityController<BuildProgressCheck> build, String token) {
        ShadowActivity shadow = shadowOf(build.get());
        while (!build.get().isFinishing()) {
            // Each pass advances simulated time by 100 ms so the build's timed steps can run. The
            // loop ends only when the build screen finishes or a child stays open.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            if (started == null) {
                continue;
            }
            Activity screen;
            // Any started screen other than AdadGetId is treated as the contact warning.
            if (started.intent.getComponent().getClassName().equals(AdadGetId.class.getName())) {
                AdadGetId adad = Robolectric.buildActivity(AdadGetId.class, started.intent).setup().get();
                adad.idField.setText(token);
                adad.confirm.performClick();
                screen = adad;
            } else {
                ContactWarningComponent contact = Robolectric.buildActivity(ContactWarningComponent.class, started.intent).setup().get();
                contact.confirm.performClick();
                screen = contact;
            }
            // A child that did not finish, such as AdadGetId rejecting an empty token, ends the
            // loop and is returned with the build still open.
            if (!screen.isFinishing()) {
                return screen;
            }
            // Hands the child's result code and intent back to the build screen as if the system
            // had delivered them.
            shadow.receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
        // Destroying the screen and idling 10 more seconds lets work posted during teardown finish
        // before callers check the files.
        build.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        return null;
    }

    private static void print(View view) {
        // EditText is a TextView, so a typed field's contents print too; view groups are walked
        // depth first.
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
