/*
 * Checks imagePreview against a LocalServer that serves a red JPEG. The call starts a gallery
 * activity, which the test builds from the class name in the intent. The test waits for the
 * download to appear as pic/pic0.jpg in the page's files directory, then checks the zoomable view.
 * Finally it uses the long-press sheet to save the image to external storage. Glide is torn down
 * before and after each test so that its state from one test does not carry over to the next.
 */
package com.wellebex.imageacquisition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.wellebex.gmubase.CoreTestSupport;
import com.wellebex.imageacquisition.mutilimagechoose.view.CircleProgressView;
import com.wellebex.imageacquisition.mutilimagechoose.view.subscaleview.SubsamplingScaleImageView;

import org.apache.weex.WXSDKInstance;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stubs.LocalServer;

/** image.imagePreview: the gallery page downloads the image, shows it zoomable, and its long-press menu saves it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePreviewTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        Glide.tearDown();
        server = new LocalServer();
    }

    @After
    public void tearDown() {
        server.stop();
        Glide.tearDown();
    }

    @Test
    public void previewShowsTheImageZoomableAndSavesIt() throws Exception {
        shadowOf(CoreTestSupport.startCore()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestMediaProvider.ROWS.clear();
        Robolectric.setupContentProvider(TestMediaProvider.class, MediaStore.AUTHORITY);
        ImageJSAPITestSupport.Page page = Robolectric.buildActivity(ImageJSAPITestSupport.Page.class).setup().get();
        // The 30×20 red image is read back as bytes and served unchanged, so the length of the
        // downloaded file can be compared below.
        byte[] jpeg = Files.readAllBytes(ImagePickTest.jpeg(new File(page.getFilesDir(), "src.jpg"), Color.RED).toPath());
        server.handle("/big.jpg", ex -> LocalServer.reply(ex, 200, "image/jpeg", jpeg));

        ImageJSAPITestSupport.callAsync(new WXSDKInstance(page), "image.imagePreview",
                "{\"images\":[\"" + server.url() + "/big.jpg\"],\"buttons\":[\"save\",\"share\"]}",
                new ImageJSAPITestSupport.Results());
        Intent intent = shadowOf(page).getNextStartedActivity();
        // The gallery class comes from the intent at run time and must be a FragmentActivity, or
        // asSubclass throws.
        FragmentActivity gallery = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(FragmentActivity.class), intent).setup().get();
        File shown = new File(page.getFilesDir(), "pic/pic0.jpg");
        // pic0 is the name expected for the first entry of images.
        CoreTestSupport.await(shown::exists);

        ViewPager pager = find(gallery.getWindow().getDecorView(), ViewPager.class);
        SubsamplingScaleImageView image = find(pager, SubsamplingScaleImageView.class);
        assertEquals(View.VISIBLE, image.getVisibility());
        // A maximum scale of 20 is what the gallery is expected to set on the zoomable view.
        assertEquals(20f, image.getMaxScale(), 0f);
        // The stored file has the same length as the bytes served.
        assertEquals(jpeg.length, shown.length());

        // Taken before saving; listFiles can return null, which the wait below counts as zero
        // files.
        File[] before = Environment.getExternalStorageDirectory().listFiles();
        // The long press goes to the CircleProgressView inside the pager, and it must open an
        // AlertDialog sheet.
        find(pager, CircleProgressView.class).performLongClick();
        AlertDialog sheet = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only save is exercised; share is offered in buttons but is not clicked.
        sheet.findViewById(R.id.hlig_save_image).performClick();
        CoreTestSupport.await(() -> Environment.getExternalStorageDirectory().listFiles().length
                > (before == null ? 0 : before.length));
        // Saving must also insert at least one row into the media store.
        assertTrue(TestMediaProvider.ROWS.size() >= 1);
    }

    /**
     * Depth-first, in child order; returns the first view that is an instance of type, the root
     * included, or null.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
