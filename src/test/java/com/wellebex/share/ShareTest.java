package com.wellebex.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.wellebex.JSAPI.SocialJSAPI;
import com.wellebex.filegmu.FileViewerActivity;
import com.wellebex.gmubase.CoreTestSupport;
import com.wellebex.gmubase.R;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.share.manager.ShareManager;
import com.wellebex.social.RecordingCallback;
import com.wellebex.webgmu.WebGMUFragment;
import com.wellebex.webgmu.WebTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The share panel and its channels, from gmu://share, social.share and the file viewer. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Pushed onto the page manager in setUp, so shares started without a web page have an activity
     * to show the sheet and start intents from.
     */
    private FragmentActivity host;
    /**
     * Collects the ok and fail replies that SocialJSAPI sends back, and last() gives the newest
     * one.
     */
    private RecordingCallback page;

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.startCore();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HybridCore.getInstance().getPageManager().pushPage(host, "host", false);
        page = new RecordingCallback();
        SocialJSAPI.setPluginCallback(page);
    }

    /**
     * Builds each grid cell through the adapter and reads its itemName label, giving the channel
     * names in display order.
     */
    private static List<String> items(Dialog sheet) {
        GridView grid = sheet.findViewById(R.id.share_gridView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.itemName)).getText().toString());
        }
        return names;
    }

    private static WebView webView(FragmentActivity web) {
        return WebTestSupport.page(web, WebGMUFragment.class).mWebView;
    }

    /**
     * Finds the item by its label and clicks it through the grid, so the sheet's item-click
     * handling runs as it would for a tap.
     */
    private static void pick(Dialog sheet, String name) {
        GridView grid = sheet.findViewById(R.id.share_gridView);
        int i = items(sheet).indexOf(name);
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
    }

    @Test
    public void gmuShareShowsTheConfiguredChannelsAndCopyPutsTheUrlOnTheClipboard() throws Exception {
        // the "share" config: the manager falls back to it for WeChat; copy and more come from the app's socialsystem.gmu
        // (share.gmu turns its own system share off)
        CoreTestSupport.sandboxFile("gmu/share.gmu", "{\"config\":{\"wechat_appKey\":\"wx123\",\"disableSystemShare\":true}}");
        // Opens the share gmu with a title and url. The sheet should list 复制 and 更多 first, then
        // the two 微信 channels enabled by the wechat_appKey.
        GmuManager.getInstance().openGmu(host, "gmu://share", new JSONObject("{\"title\":\"标题\",\"url\":\"https://example.org/p\"}"), null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals("[复制, 更多, 微信, 朋友圈]", items(sheet).toString());

        // 复制 closes the sheet, puts the url alone on the clipboard and shows the 已复制到剪贴板 toast.
        pick(sheet, "复制");
        assertTrue(!sheet.isShowing());
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.org/p", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void socialShareFromAWebPageShowsTheAppsChannelsAndSystemShareSendsTheText() throws Exception {
        FragmentActivity web = WebTestSupport.open("gmu://web?startPage=index.html");
        // The reply to the JavaScript call must hold status 0. With no key configured, only 复制 and
        // 更多 appear.
        String reply = WebTestSupport.call(webView(web), "social.share", "{\"title\":\"T\",\"content\":\"D\",\"url\":\"https://example.org/p\"}");
        assertTrue(reply, reply.contains("{\"status\":0}"));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("[复制, 更多]", items(sheet).toString());

        // 更多 starts a plain-text ACTION_SEND whose text is title, content and url joined by
        // newlines.
        pick(sheet, "更多");
        Intent send = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("T\nD\nhttps://example.org/p", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theFileViewersShareButtonShowsTheSheet() throws Exception {
        FragmentActivity web = WebTestSupport.open("gmu://web?startPage=index.html");
        File doc = new File(Environment.getExternalStorageDirectory(), "download/doc.txt");
        doc.getParentFile().mkdirs();
        Files.write(doc.toPath(), "text".getBytes(StandardCharsets.UTF_8));
        WebTestSupport.call(webView(web), "file.preview", "{\"url\":\"doc.txt\",\"showShareButton\":true}");
        // showShareButton makes the viewer's right header button visible, and clicking it shows
        // the same two-item sheet.
        View share = ((FileViewerActivity) WebTestSupport.startNext(web)).getHeader().getRightBtn1();
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals("[复制, 更多]", items(sheet).toString());
    }

    @Test
    public void weChatChannelsWithoutWeChatTellTheUserAndThePageGetsTheFailure() throws Exception {
        // Only socialwechat.gmu supplies the key here. The 微信 app is not installed under
        // Robolectric, so picking that channel shows the install toast and the page gets status 2.
        CoreTestSupport.sandboxFile("gmu/socialwechat.gmu", "{\"config\":{\"wechat_appKey\":\"wx123\"}}");
        new SocialJSAPI().share(new JSONObject("{\"title\":\"T\",\"url\":\"https://example.org/p\"}"));
        pick(ShadowDialog.getLatestDialog(), "微信");
        assertEquals("请确认您手机上已安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals("ok {\"status\":2}", page.last());

        // Clearing the replies isolates the second share, which names weixin_timeline directly and
        // so skips the sheet.
        page.replies.clear();
        new SocialJSAPI().share(new JSONObject("{\"title\":\"T\",\"url\":\"https://example.org/p\",\"channel\":\"weixin_timeline\"}"));
        // The named channel yields two replies in order: a status 2 failure, then status 0.
        assertEquals("[ok {\"status\":2}, ok {\"status\":0}]", page.replies.toString());
        assertEquals("请确认您手机上已安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void systemChannelSharesAnImageAndUnknownChannelsAreRefused() throws Exception {
        // a 1x1 PNG
        String png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
        new SocialJSAPI().share(new JSONObject("{\"type\":\"image\",\"channel\":\"system\",\"image\":\"base64://" + png + "\"}"));
        Intent send = shadowOf(host).getNextStartedActivity();
        assertEquals("image/*", send.getType());
        // The image is shared through a content URI ending in shot_more_share.png rather than a
        // file path.
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        assertTrue(image.getPath().endsWith("shot_more_share.png"));

        // An unknown channel name is refused with error 10002 naming channel.
        new SocialJSAPI().share(new JSONObject("{\"channel\":\"fax\"}"));
        assertEquals("fail 10002 参数格式不正确:[channel]", page.last());
        // A file url that climbs out with .. is refused with error 10002 naming url.
        new SocialJSAPI().share(new JSONObject("{\"type\":\"file\",\"url\":\"../../etc/passwd\"}"));
        assertEquals("fail 10002 参数格式不正确:[url]", page.last());
    }

    @Test
    public void aDirectShareBeforeAnySharePanelShares() throws Exception {
        CoreTestSupport.sandboxFile("gmu/share.gmu", "{\"config\":{\"wechat_appKey\":\"wx123\"},\"inputParams\":{\"image\":\"logo\"}}");
        // Clearing the ShareManager singleton makes this the first share of the run, before any
        // panel has set share parameters. The direct system share must still succeed with status
        // 0.
        CoreTestSupport.set(ShareManager.class, "mInstance", null); // a fresh app: no share params set yet
        new SocialJSAPI().share(new JSONObject("{\"title\":\"T\",\"url\":\"https://example.org/p\",\"channel\":\"system\"}"));
        assertEquals("ok {\"status\":0}", page.last());
        assertEquals(Intent.ACTION_SEND, shadowOf(host).getNextStartedActivity().getAction());
    }
}
