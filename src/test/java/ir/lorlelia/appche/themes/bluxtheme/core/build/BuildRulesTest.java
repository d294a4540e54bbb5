/*
 * Checks single build rules in isolation: the old-to-new list item conversion, the MD5 cache name,
 * image scaling, and AdadGetId's empty-field check. Robolectric lets the Android graphics, JSON
 * and activity classes run on the JVM.
 */
package ir.lorlelia.appche.themes.bluxtheme.core.build;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ir.lorlelia.appche.themes.bluxtheme.core.data.DataRegister;
import ir.lorlelia.appche.themes.bluxtheme.core.theme.bluex.list.BluxListActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class BuildRulesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void oldListItemsGetContentOnlyForWhatTheyHave() throws Exception {
        JSONObject both = BluxListActivity.convertOldJsonObjectToNew(
                new JSONObject("{\"id\": 1, \"title\": \"a\", \"text\": \"t\", \"image\": \"i\"}"));
        // Comparing whole strings relies on keys printing in insertion order: id, title, content,
        // then the text entry before the image entry.
        assertEquals("{\"id\":1,\"title\":\"a\",\"content\":[{\"type\":\"text\",\"text\":\"t\"},"
                + "{\"type\":\"image\",\"path\":\"i\"}]}", both.toString());
        // An item without a title or image gets only the text entry in content.
        JSONObject textOnly = BluxListActivity.convertOldJsonObjectToNew(new JSONObject("{\"id\": 2, \"text\": \"t\"}"));
        assertEquals("[{\"type\":\"text\",\"text\":\"t\"}]", textOnly.getJSONArray("content").toString());
    }

    @Test
    public void imagesAreCachedUnderTheMd5OfTheirUri() {
        DataRegister register = new DataRegister(RuntimeEnvironment.getApplication(), folder.getRoot() + "/");
        // This is a fixed known digest: 32 lowercase hex digits with its leading zero kept.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", register.giveCacheToMe("a"));
    }

    @Test
    public void largeJpegIsScaledAsJpegAndMissingImageThrows() throws IOException {
        File from = folder.newFile("big.jpg");
        // 1500 by 3000 exceeds 1024 on the long side, so it scales by 1024/3000 to 512 by 1024 and
        // stays JPEG.
        BuildProgressCheckTest.image(from, 1500, 3000, Bitmap.CompressFormat.JPEG);
        File to = new File(folder.getRoot(), "out/big.jpg");

        MakeItReady.copyImagesWithResizing(from, to);

        BitmapFactory.Options bounds = BuildProgressCheckTest.bounds(to);
        assertEquals(512, bounds.outWidth);
        assertEquals(1024, bounds.outHeight);
        assertEquals("image/jpeg", bounds.outMimeType);
        try {
            // A missing file fails the bounds check and must throw IOException.
            MakeItReady.copyImagesWithResizing(new File(folder.getRoot(), "none.png"), to);
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void adadGetIdStaysOpenOnAnEmptyField() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdadGetId.class).putExtra("package", "ir.my.app");
        AdadGetId adad = Robolectric.buildActivity(AdadGetId.class, intent).setup().get();
        assertTrue(adad.message.getText().toString().contains("ir.my.app"));

        // The field is still empty, so confirm must show a toast and leave the screen open.
        adad.confirm.performClick();

        assertFalse(adad.isFinishing());
        assertNotNull(ShadowToast.getLatestToast());
    }
}
