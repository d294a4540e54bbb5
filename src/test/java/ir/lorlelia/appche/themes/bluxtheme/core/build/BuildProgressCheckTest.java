/*
 * Drives the whole BuildProgressCheck screen against a temporary folder and checks what it leaves
 * behind. setUp lays out app 7 under mainRoot/Apps/7/ with a settings database, an images cache
 * and a launcher icon, and registers the app through Launch.putApp. Each test then adjusts
 * settings with put and starts the build through Launch. It then checks the result code and the
 * files under temp. cached and copied give the paths an image should have in the cache and in the
 * built project.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.build;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;

import ir.lorlelia.appche.themes.bluxtheme.core.data.DataRegister;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BuildProgressCheckTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    String mainRoot;
    String appPath;
    File temp;
    SQLiteDatabase data;

    @Before
    public void setUp() throws IOException {
        // The trailing slashes matter, because the paths are built by plain string joining.
        mainRoot = folder.getRoot() + "/";
        appPath = mainRoot + "Apps/7/";
        temp = new File(appPath + "temp");
        FileUtils.forceMkdir(new File(appPath + "images"));
        // The test opens the settings database itself so it can write keys before the build reads
        // them; DataRegister later finds the table already present.
        data = SQLiteDatabase.openOrCreateDatabase(appPath + DataRegister.dbName, null);
        data.execSQL("CREATE TABLE data(key TEXT PRIMARY KEY, value TEXT)");
        // These are the defaults the tests start from: adad off, a contact address, an old-mode
        // splash colour and logo URI, and an empty menu list.
        put("adad", "false");
        put("about_send_value", "me@site.ir");
        put("splash_color", "#1565c0");
        put("splash_image", "content://logo");
        put("about_image", "file:///android_asset/about.png");
        put("menu_list_data", "[]");
        image(new File(appPath + "ic.png"), 96, 96, Bitmap.CompressFormat.PNG);
        // The cached logo is 2048 by 1024, so the build must scale it; the first test expects 1024
        // by 512.
        image(cached("content://logo"), 2048, 1024, Bitmap.CompressFormat.PNG);
        Launch.putApp(7, "My App", "ir.my.app", 3, "1.2");
    }

    void put(String key, String value) {
        // INSERT OR REPLACE lets a test overwrite a setUp default that has the same key.
        data.execSQL("INSERT OR REPLACE INTO data VALUES (?, ?)", new Object[]{key, value});
    }

    File cached(String uri) {
        // The name comes from DataRegister's MD5 naming, so no test needs a hard-coded cache name.
        return new File(appPath + "images/" + new DataRegister(RuntimeEnvironment.getApplication(), appPath).giveCacheToMe(uri));
    }

    File copied(String uri) {
        // This is where a test expects a cached image to land in the project: temp/assets/images/
        // under the same name.
        return new File(temp, "assets/images/" + cached(uri).getName());
    }

    static void image(File file, int width, int height, Bitmap.CompressFormat format) throws IOException {
        OutputStream out = new FileOutputStream(file);
        // An empty ARGB bitmap of the given size is enough, because only the dimensions, format
        // and bytes are checked.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        out.close();
    }

    static BitmapFactory.Options bounds(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return options;
    }

    ActivityController<BuildProgressCheck> build(String token) {
        ActivityController<BuildProgressCheck> build = Launch.start(mainRoot, 7, "/p/");
        // A null result means no child screen stayed open: every screen started for a result was
        // confirmed and the build finished.
        assertEquals(null, Launch.run(build, token));
        return build;
    }

    String manifest() throws IOException {
        return FileUtils.readFileToString(new File(temp, "AndroidManifest.xml"), "UTF-8");
    }

    @Test
    public void buildPreparesTheProjectAndKeepsTemp() throws IOException {
        // The menu item's id, m1, is also the key of its list. That list mixes an old-shape item
        // with text and image and a new-shape item. The new-shape item holds a resource image and
        // a video with a big thumbnail.
        put("menu_list_data", "[{\"id\": \"m1\", \"image\": \"content://menu\"}]");
        put("m1", "[{\"id\": 1, \"title\": \"old\", \"text\": \"t\", \"image\": \"content://old\"},"
                + "{\"id\": 2, \"content\": [{\"type\": \"image\", \"path\": \"android.resource://x/1\"},"
                + "{\"type\": \"video\", \"path\": \"content://v\", \"thumb_big\": \"content://thumb\"}]}]");
        // The menu image is a small JPEG under the size limit, so it must arrive byte for byte.
        image(cached("content://menu"), 300, 200, Bitmap.CompressFormat.JPEG);
        image(cached("content://old"), 40, 40, Bitmap.CompressFormat.PNG);
        // The resource image gets no cache file; only the cached URIs are expected in the output.
        image(cached("content://thumb"), 40, 40, Bitmap.CompressFormat.PNG);

        // An empty token passes here only because no ID is asked for while adad is false; an
        // asked-for empty ID would keep AdadGetId open.
        ActivityController<BuildProgressCheck> build = build("");

        assertEquals(Activity.RESULT_OK, shadowOf(build.get()).getResultCode());
        String manifest = manifest();
        assertTrue(manifest, manifest.contains("package=\"ir.my.app\""));
        assertTrue(manifest.contains("android:versionCode=\"3\""));
        assertTrue(manifest.contains("android:versionName=\"1.2\""));
        assertTrue(manifest.contains("android:label=\"My App\""));
        assertTrue(manifest.contains("android:name=\"AdadApiKey\""));
        assertTrue(new File(temp, "assets/" + DataRegister.dbName).isFile());
        assertTrue(new File(temp, "res/drawable-hdpi/ic_launcher.png").isFile());
        // The logo must shrink from 2048 by 1024 to 1024 on its longer side and stay PNG.
        BitmapFactory.Options logo = bounds(copied("content://logo"));
        assertEquals(1024, logo.outWidth);
        assertEquals(512, logo.outHeight);
        assertEquals("image/png", logo.outMimeType);
        assertArrayEquals(FileUtils.readFileToByteArray(cached("content://menu")),
                FileUtils.readFileToByteArray(copied("content://menu")));
        assertTrue(copied("content://old").isFile());
        assertTrue(copied("content://thumb").isFile());
    }

    @Test
    public void newSplashModeCopiesBackgroundAndLogo() throws IOException {
        // These are the new-mode splash settings: mode 2, which is PATTERNSPLASH, with a
        // background image URI, and the logo given inside a JSON object.
        put("splash_color", "{\"mode\": 2, \"value\": \"content://bg\", \"pattern_color\": \"#ffffff\"}");
        put("splash_image", "{\"has_logo\": true, \"need_bg\": false, \"value\": \"content://logo2\"}");
        image(cached("content://bg"), 64, 64, Bitmap.CompressFormat.PNG);
        image(cached("content://logo2"), 64, 64, Bitmap.CompressFormat.PNG);

        build("");

        assertTrue(copied("content://bg").isFile());
        assertTrue(copied("content://logo2").isFile());
    }

    @Test
    public void adadIdReachesTheManifest() throws IOException {
        put("adad", "true");

        // With adad on, Launch.run types this token into AdadGetId and confirms it.
        build("ad-42");

        assertTrue(manifest().contains("android:name=\"AdadToken\" android:value=\"ad-42\""));
    }

    @Test
    public void defaultContactAddressOpensTheWarning() {
        put("about_send_value", "info@example.com");
        ActivityController<BuildProgressCheck> build = Launch.start(mainRoot, 7, "/p/");
        // Three seconds of simulated time are idled before the warning is expected to have been
        // started.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(ContactWarningComponent.class.getName(),
                shadowOf(build.get()).peekNextStartedActivity().getComponent().getClassName());

        // Launch.run confirms the warning, so the build then completes with RESULT_OK.
        assertEquals(null, Launch.run(build, ""));

        assertEquals(Activity.RESULT_OK, shadowOf(build.get()).getResultCode());
    }

    @Test
    public void cancelEndsTheBuildAndRemovesTemp() {
        ActivityController<BuildProgressCheck> build = Launch.start(mainRoot, 7, "/p/");
        // After 1.6 s of simulated time, temp is expected to exist while the build is still
        // running.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(temp.isDirectory());
        ViewGroup dialog = (ViewGroup) build.get().viewRoot.getChildAt(0);
        // Clicks the last child view added to the build screen's dialog, which this test treats as
        // cancel.
        dialog.getChildAt(dialog.getChildCount() - 1).performClick();
        Launch.run(build, "");
        assertFalse(temp.exists());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(build.get()).getResultCode());

        put("about_send_value", "info@example.com");
        build = Launch.start(mainRoot, 7, "/p/");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Here the warning is cancelled and its result is handed back by hand, because Launch.run
        // would confirm it.
        ShadowActivity.IntentForResult started = shadowOf(build.get()).getNextStartedActivityForResult();
        ContactWarningComponent warning = Robolectric.buildActivity(ContactWarningComponent.class, started.intent).setup().get();
        warning.cancel.performClick();
        shadowOf(build.get()).receiveResult(started.intent, shadowOf(warning).getResultCode(), null);
        Launch.run(build, "");
        assertFalse(temp.exists());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(build.get()).getResultCode());
    }

    @Test
    public void failedCopyOrManifestEditEndsTheBuildAndRemovesTemp() throws IOException {
        // Malformed JSON for the menu list makes the copy step fail; the test expects
        // RESULT_CANCELED and temp removed.
        put("menu_list_data", "[{");
        ActivityController<BuildProgressCheck> build = build("");
        assertFalse(temp.exists());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(build.get()).getResultCode());

        put("menu_list_data", "[]");
        build = Launch.start(mainRoot, 7, "/p/");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1600));
        // Overwriting the manifest with truncated XML while the build runs makes the manifest edit
        // fail.
        FileUtils.writeStringToFile(new File(temp, "AndroidManifest.xml"), "<manifest", "UTF-8");
        Launch.run(build, "");
        assertFalse(temp.exists());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(build.get()).getResultCode());
    }
}
