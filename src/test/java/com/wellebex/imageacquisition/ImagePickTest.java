/*
 * Drives image.chooseImage and image.picker through a test page activity with Robolectric. Each
 * test catches the activity the plugin starts, answers it itself with a file URI, a content URI or
 * a prepared camera file, then waits until the async result reaches Results and checks it. Media
 * rows come from TestMediaProvider, registered under the MediaStore authority and emptied before
 * each test. Native graphics mode makes real JPEG encoding and decoding happen, so pixel colours
 * and image sizes can be checked.
 */
package com.wellebex.imageacquisition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.wellebex.gmubase.CoreTestSupport;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.imageacquisition.ImageJSAPITestSupport.Results;
import com.wellebex.imageacquisition.mutilimagechoose.activity.FirstLoadActivity;

import org.apache.weex.WXSDKInstance;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** image.chooseImage (album, camera) and image.picker (album screen, stored paths). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePickTest {
    private ImageJSAPITestSupport.Page page;
    private WXSDKInstance instance;

    @Before
    public void setUp() throws Exception {
        // Granting storage and camera permissions up front lets the plugin go straight to the
        // picker or camera without a permission request.
        shadowOf(CoreTestSupport.startCore()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // ROWS is static, so rows added by an earlier test would otherwise show up in this test's
        // album grid.
        TestMediaProvider.ROWS.clear();
        Robolectric.setupContentProvider(TestMediaProvider.class, MediaStore.AUTHORITY);
        page = Robolectric.buildActivity(ImageJSAPITestSupport.Page.class).setup().get();
        instance = new WXSDKInstance(page);
    }

    /**
     * Writes a 30x20 single-colour JPEG at quality 100, creating parent folders as needed; the
     * fixed size lets tests recognise their own image in the results.
     */
    static File jpeg(File file, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    private static Bitmap decodeResult(Results results) {
        // The picked image comes back Base64-encoded in data.result and is decoded into a Bitmap
        // for size and pixel checks.
        byte[] jpeg = Base64.decode(results.last().getJSONObject("data").getString("result"), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Test
    public void chooseImageFromTheAlbumGivesBase64Jpeg() throws Exception {
        File photo = jpeg(new File(page.getFilesDir(), "pick.jpg"), Color.RED);
        Results results = new Results();
        ImageJSAPITestSupport.callAsync(instance, "image.chooseImage",
                "{\"imagePickType\":\"album\",\"cropPhoto\":false,\"aspectXY\":\"1.5:1\"}", results); // a decimal ratio is ignored

        // The album picker is not really launched; the test takes its intent and answers with a
        // file URI for the prepared photo.
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        CoreTestSupport.await(() -> !results.all.isEmpty());

        Bitmap back = decodeResult(results);
        assertEquals(30, back.getWidth());
        // JPEG is lossy, so the red channel at the centre pixel (15,10) is allowed to differ from
        // 0xff by up to 8.
        assertEquals(0xff, Color.red(back.getPixel(15, 10)), 8);

        // a picked photo that can't be opened gets a failure answer
        ImageJSAPITestSupport.callAsync(instance, "image.chooseImage", "{\"imagePickType\":\"album\",\"cropPhoto\":false}", results);
        pick = shadowOf(page).getNextStartedActivityForResult();
        // The URI points to a file that was never written.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(page.getFilesDir(), "gone.jpg"))));
        CoreTestSupport.await(() -> results.all.size() == 2);
        // The second answer carries failure code 10004, as a string.
        assertEquals("10004", results.code());
    }

    @Test
    public void chooseImageGivesAPickedGifWhole() throws Exception {
        // 3000 bytes that start with the GIF89a signature and are otherwise zero; any decoding or
        // re-encoding would change them, so equality below shows the bytes were passed on whole.
        byte[] gif = new byte[3000];
        System.arraycopy("GIF89a".getBytes("US-ASCII"), 0, gif, 0, 6);
        File file = new File(page.getFilesDir(), "anim.gif");
        java.nio.file.Files.write(file.toPath(), gif);
        Results results = new Results();
        ImageJSAPITestSupport.callAsync(instance, "image.chooseImage", "{\"imagePickType\":\"album\"}", results);

        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        // This time the answer is a content URI from the test provider instead of a file URI.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(TestMediaProvider.add(file.getAbsolutePath(), "1", "Camera")));
        CoreTestSupport.await(() -> !results.all.isEmpty());

        JSONObject data = results.last().getJSONObject("data");
        // imageSize gives the byte length as a string: 3000.
        assertEquals("3000", data.getJSONArray("imageSize").getString(0));
        // Base64.DEFAULT inserts line breaks, so the result must match that exact encoding and not
        // just the decoded bytes.
        assertEquals(Base64.encodeToString(gif, Base64.DEFAULT), data.getString("result"));
    }

    @Test
    public void chooseImageFromTheCameraHandsTheCapturedPhotoBack() throws Exception {
        // Mounted external storage is needed so the plugin can create the file the camera writes
        // to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Results results = new Results();
        ImageJSAPITestSupport.callAsync(instance, "image.chooseImage", "{\"imagePickType\":\"camera\",\"cropPhoto\":false}", results);

        ShadowActivity.IntentForResult capture = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The plugin creates a file whose name starts with "photo" before starting the capture;
        // the test fills it with a green JPEG, which is what a camera app would do.
        File[] shots = Environment.getExternalStorageDirectory().listFiles((d, n) -> n.startsWith("photo"));
        jpeg(shots[0], Color.GREEN);
        // The capture result carries no data, so the plugin has to read the photo from the file it
        // created.
        shadowOf(page).receiveResult(capture.intent, Activity.RESULT_OK, null);
        CoreTestSupport.await(() -> !results.all.isEmpty());

        // Height 20 shows that the returned image is the test's 30x20 JPEG.
        assertEquals(20, decodeResult(results).getHeight());

        // no place for the photo file (the storage path is not a folder): the camera is not opened
        File storage = Environment.getExternalStorageDirectory();
        for (File f : storage.listFiles()) {
            f.delete();
        }
        // The storage folder is replaced by a plain file of the same name, so no photo file can be
        // created in it.
        storage.delete();
        storage.createNewFile();
        ImageJSAPITestSupport.callAsync(instance, "image.chooseImage", "{\"imagePickType\":\"camera\",\"cropPhoto\":false}", results);
        // No capture intent was started for the second call.
        assertNull(shadowOf(page).getNextStartedActivityForResult());
    }

    @Test
    public void pickerListsTheDeviceImagesAndGivesStoredPathsAndSizes() throws Exception {
        File a = jpeg(new File(page.getFilesDir(), "dcim/a.jpg"), Color.RED);
        File b = jpeg(new File(page.getFilesDir(), "dcim/b.jpg"), Color.BLUE);
        TestMediaProvider.add(a.getAbsolutePath(), "1", "Camera");
        TestMediaProvider.add(b.getAbsolutePath(), "1", "Camera");
        Results results = new Results();
        ImageJSAPITestSupport.callAsync(instance, "image.picker",
                "{\"count\":2,\"sizeType\":[\"original\"],\"sourceType\":[\"album\"]}", results);

        // The album screen is started with a plain startActivity; the test builds
        // FirstLoadActivity from that intent itself.
        Intent albumIntent = shadowOf(page).getNextStartedActivity();
        FirstLoadActivity album = Robolectric.buildActivity(FirstLoadActivity.class, albumIntent).setup().get();
        GridView grid = findGrid(album.getWindow().getDecorView());
        // One grid cell for each of the two provider rows.
        assertEquals(2, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).performClick();
        grid.getAdapter().getView(1, null, grid).performClick();
        // The OK button is found by position: the fourth child of the first child of the grid's
        // parent, so a layout change breaks this lookup.
        Button ok = (Button) ((LinearLayout) ((ViewGroup) grid.getParent()).getChildAt(0)).getChildAt(3);
        ok.performClick();
        CoreTestSupport.await(() -> !results.all.isEmpty());

        JSONObject data = results.last().getJSONObject("data");
        assertEquals(2, data.getJSONArray("resourcePaths").size());
        File stored = new File(GmuUtils.getCommonFilePath(data.getJSONArray("resourcePaths").getString(1)));
        assertEquals(b.length(), stored.length());
        // sizes report the original file's byte length, matching the stored copy.
        assertEquals(b.length(), data.getJSONArray("sizes").getLongValue(1));
    }

    /**
     * Depth-first search through the view tree that returns the first GridView found, or null.
     */
    private static GridView findGrid(View v) {
        if (v instanceof GridView) {
            return (GridView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                GridView g = findGrid(((ViewGroup) v).getChildAt(i));
                if (g != null) {
                    return g;
                }
            }
        }
        return null;
    }
}
