/*
 * Loads a generated 8x8 green PNG through the image adapter that ImageAdapterManager hands out,
 * once from a local file into an ImageView and once as a download from the local server with a
 * progress listener. Glide is torn down before and after each test so each test builds its own
 * instance. NATIVE graphics mode gives real bitmap encoding and decoding, so the bytes are a valid
 * PNG. Each load reports through an HsImageListener, and await runs the main looper until that
 * listener has fired.
 */
package com.wellebex.glide.hsadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.wellebex.gmubase.CoreTestSupport;
import com.wellebex.gmubase.bean.imageAdapter.HsImageListener;
import com.wellebex.gmubase.bean.imageAdapter.HsImageStrategy;
import com.wellebex.gmubase.manager.ImageAdapterManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.LocalServer;

/** The app-wide image adapter (found by ImageAdapterManager) loads with Glide from a file and from the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GlideImageAdapterTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // Clears any Glide instance an earlier test built on its own application.
        Glide.tearDown();
        server = new LocalServer();
    }

    @After
    public void tearDown() {
        server.stop();
        Glide.tearDown();
    }

    private static byte[] png() {
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.GREEN);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect; the result is a small valid PNG.
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void loadsIntoAViewFromAFileAndDownloadsFromTheServerWithProgress() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        byte[] png = png();
        // The handler returns these same bytes every time, so the downloaded file's length can be
        // compared with png.length.
        server.handle("/img.png", ex -> LocalServer.reply(ex, 200, "image/png", png));
        File file = new File(activity.getFilesDir(), "local.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png);
        }

        ImageView view = new ImageView(activity);
        // One-element arrays let the anonymous listeners store a result the test reads, since
        // locals captured by inner classes must be effectively final.
        Object[] shown = new Object[1];
        HsImageStrategy strategy = new HsImageStrategy();
        // The override matches the 8x8 source size.
        strategy.setOverride(8, 8);
        strategy.setImageListener(new HsImageListener() {
            @Override
            public void onResourceReady(Object resource, Object m, ImageView target, Map extra) {
                shown[0] = resource;
            }
        });
        ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(activity, file, view, strategy);
        CoreTestSupport.await(() -> shown[0] != null);
        // Beyond the listener firing, the drawable must also have been set on the view.
        assertNotNull(view.getDrawable());

        List<Integer> progress = new ArrayList<>();
        Object[] downloaded = new Object[1];
        HsImageStrategy download = new HsImageStrategy();
        // With target type 4, the resource the listener receives is read below as a File.
        download.setTargetType(4);
        download.setProgressListener(progress::add);
        download.setImageListener(new HsImageListener() {
            @Override
            public void onResourceReady(Object resource, Object m, ImageView target, Map extra) {
                downloaded[0] = resource;
            }
        });
        // No ImageView is passed, so the result reaches the test only through the listeners.
        ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImageIntoTarget(activity, server.url() + "/img.png", null, download);
        CoreTestSupport.await(() -> downloaded[0] != null);

        assertEquals(png.length, ((File) downloaded[0]).length());
        // The last progress value reported must be 100.
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
    }
}
