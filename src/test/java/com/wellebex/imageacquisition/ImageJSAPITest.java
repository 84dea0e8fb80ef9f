/*
 * Calls the image JS APIs through ImageJSAPITestSupport on a WXSDKInstance bound to a test
 * activity. setUp grants storage and camera permissions and registers TestMediaProvider under the
 * MediaStore authority, so saves are recorded in its ROWS. Native graphics mode lets Bitmap encode
 * and decode real JPEGs. Results expose the answer code and the last data; the tests expect 0 for
 * success, 10001 for a missing parameter and 10002 for a failed download.
 */
package com.wellebex.imageacquisition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSONObject;
import com.wellebex.gmubase.CoreTestSupport;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.imageacquisition.ImageJSAPITestSupport.Results;

import org.apache.weex.WXSDKInstance;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.LocalServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageJSAPITest {
    private ImageJSAPITestSupport.Page page;
    private WXSDKInstance instance;

    @Before
    public void setUp() throws Exception {
        shadowOf(CoreTestSupport.startCore()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        page = Robolectric.buildActivity(ImageJSAPITestSupport.Page.class).setup().get();
        // ROWS is static, so it is emptied before each test to stop counts carrying over.
        TestMediaProvider.ROWS.clear();
        Robolectric.setupContentProvider(TestMediaProvider.class, MediaStore.AUTHORITY);
        // The instance is bound to the test activity and is passed to every API call.
        instance = new WXSDKInstance(page);
    }

    /**
     * Writes a solid-colour JPEG of the given size, creating parent folders first. Quality 100
     * keeps it larger than the compressed copy made later.
     */
    private static File jpeg(File file, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    @Test
    public void saveInfoAndCompress() throws Exception {
        File photo = jpeg(new File(page.getFilesDir(), "photo.jpg"), 40, 30);
        // listFiles returns null when the directory is missing, which the count below treats as
        // zero.
        File[] before = Environment.getExternalStorageDirectory().listFiles();

        Results saved = ImageJSAPITestSupport.call(instance, "image.save", "{\"image\":\"file://" + photo + "\"}");
        assertEquals("0", saved.code());
        File[] after = Environment.getExternalStorageDirectory().listFiles();
        // save must add exactly one file to external storage and exactly one media row.
        assertEquals((before == null ? 0 : before.length) + 1, after.length);
        assertEquals(1, TestMediaProvider.ROWS.size());

        Results info = ImageJSAPITestSupport.call(instance, "image.getImageInfo", "{\"src\":\"file://" + photo + "\"}");
        JSONObject data = info.last().getJSONObject("data");
        assertEquals(40, data.getIntValue("width"));
        assertEquals(30, data.getIntValue("height"));
        assertEquals("jpeg", data.getString("type"));

        // saveToCommonFileData turns the path into a reference that compress accepts, and
        // getCommonFilePath below maps the returned tempFilePath back to a file.
        String res = GmuUtils.saveToCommonFileData(photo.getAbsolutePath(), "image");
        Results compressed = ImageJSAPITestSupport.call(instance, "image.compress",
                "{\"src\":\"" + res + "\",\"resolution\":0.5,\"quality\":50}");
        String out = compressed.last().getJSONObject("data").getString("tempFilePath");
        File outFile = new File(GmuUtils.getCommonFilePath(out));
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Reads only the image size, without decoding pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(outFile.getAbsolutePath(), o);
        // A resolution of 0.5 halves the 40-pixel width to 20.
        assertEquals(20, o.outWidth);
        // Re-encoding at quality 50, against the original's 100, must give a smaller file.
        assertTrue(outFile.length() < photo.length());
    }

    @Test
    public void callsWithoutTheirRequiredParameterGetTheMissingParameterError() throws Exception {
        for (String action : new String[]{"image.save", "image.getImageInfo", "image.imagePreview"}) {
            // Each action is called with an empty object, and the action name is the assert
            // message so a failure names the call.
            Results r = ImageJSAPITestSupport.call(instance, action, "{}");
            assertEquals(action, "10001", r.code());
        }
    }

    @Test
    public void saveOfAnUnreachableRemoteImageAnswersWithAFailure() throws Exception {
        // Starting and then stopping the server gives a URL with nothing listening, so the
        // download must fail.
        LocalServer closed = new LocalServer();
        closed.stop();
        Results r = ImageJSAPITestSupport.call(instance, "image.save", "{\"image\":\"" + closed.url() + "/a.jpg\"}");
        assertEquals("10002", r.code());
    }
}
