package com.wellebex.gmubase.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import com.wellebex.gmubase.CoreTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class GmuManagerTest {
    /**
     * The Application returned by startCore; openGmu takes it as its context.
     */
    Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test begins with a core freshly started by
        // CoreTestSupport.
        app = CoreTestSupport.startCore();
    }

    @Test
    public void initCallsBackWithTrueAndMainGmuFromAssetsParses() throws Exception {
        // init answers through a callback that may arrive later. The result goes into an
        // AtomicReference, which stays null until the callback fires.
        final AtomicReference<Boolean> result = new AtomicReference<>();
        GmuManager.getInstance().init(new GmuManager.InitFinishback() {
            @Override
            public void initResult(boolean success) {
                result.set(success);
            }
        });
        // Polls until the callback has stored a value; null here means init has not answered yet.
        CoreTestSupport.await(() -> result.get() != null);
        assertTrue(result.get());

        GmuConfig main = GmuManager.getInstance().parseGmuConfig("gmu://main");
        assertEquals("gmu://web?startPage=index.html", main.getMainMenus().getJSONObject(0).getString("action"));
        // "@mainColor" is resolved from style.standard
        assertEquals("#3A7BD5", GmuManager.getInstance().getMainGmuConfig().getStyleValue("navigationbar", "backgroundColor"));
    }

    @Test
    public void initReadsTheGmuFilesPutInTheSandboxAfterStart() throws Exception {
        GmuManager manager = GmuManager.getInstance();
        // Before any sandbox file exists, the main config already has a navigationbar style, which
        // comes from the assets copy.
        assertTrue(manager.getMainGmuConfig().getStyle().has("navigationbar"));
        // as a preset or offline package leaves it
        CoreTestSupport.sandboxFile("gmu/main.gmu", "{\"config\":{\"firstPage\":\"gmu://list\"}}");
        final AtomicReference<Boolean> result = new AtomicReference<>();
        // Running init again after the file is written makes the manager read the sandbox
        // main.gmu, whose firstPage then replaces the assets value.
        manager.init(success -> result.set(success));
        CoreTestSupport.await(() -> result.get() != null);

        assertEquals("gmu://list", manager.getMainGmuConfig().getConfig().getString("firstPage"));
        // init also rebuilds the list of gmu file names, which must now include the sandbox
        // main.gmu.
        assertTrue(com.wellebex.gmubase.utils.GmuUtils.getGmuFileNamesList().toString().contains("main.gmu"));
    }

    @Test
    public void pageConfigMergesPageArgsAndMainStyle() throws Exception {
        // The pages array holds two entries. The fragment #p2 in the URL below selects the first
        // one, whose title "Two" overrides the top-level "List".
        CoreTestSupport.sandboxFile("gmu/list.gmu", "{\"config\":{\"title\":\"List\"},\"inputParams\":{\"a\":\"1\"},"
                + "\"style\":{\"content\":{\"color\":\"@mainColor\"}},"
                + "\"pages\":[{\"pageid\":\"p2\",\"config\":{\"title\":\"Two\"}},{\"pageid\":\"p3\",\"config\":{\"title\":\"Three\"}}]}");
        // Registers a template class under the name "list" so the template parser can find it when
        // list.gmu is parsed.
        TemplateList.getInstance().addModules("list", "com.wellebex.gmubase.widget.TabbarActivity");

        // The query b=2 is merged into the file's inputParams alongside a=1, and the fragment p2
        // picks the page.
        GmuConfig config = GmuManager.getInstance().parseGmuConfig("gmu://list?b=2#p2");

        assertEquals("Two", config.getConfig().getString("title"));
        // The selected page's config replaces the top-level one, and the pages array is not
        // carried into the result.
        assertFalse(config.getConfig().has("pages"));
        assertEquals("1", config.getInputParams().getString("a"));
        assertEquals("2", config.getInputParams().getString("b"));
        // list.gmu has no navigationbar style, so this value comes from the main config. The
        // content color shows that @mainColor is also resolved inside the page's own style.
        assertEquals("#3A7BD5", config.getStyleValue("navigationbar", "backgroundColor"));
        assertEquals("#3A7BD5", config.getStyleValue("content", "color"));
        assertEquals("com.wellebex.gmubase.widget.TabbarActivity",
                HybridCore.getInstance().getTemplateParser().getTemplate("list").getClassname());
    }

    @Test
    public void sandboxGmuWinsOverAssetsAndBadOrMissingFilesGiveNull() throws Exception {
        // This sandbox copy is what loadGmuConfig returns. loadOriGmuConfig still reads the assets
        // copy, which is the one that has menus.
        CoreTestSupport.sandboxFile("gmu/main.gmu", "{\"config\":{\"firstPage\":\"gmu://list\"}}");
        assertEquals("gmu://list", GmuManager.getInstance().loadGmuConfig("main").getJSONObject("config").getString("firstPage"));
        assertTrue(GmuManager.getInstance().loadOriGmuConfig("main").has("menus"));

        // Truncated JSON makes loadGmuConfig return null instead of throwing.
        CoreTestSupport.sandboxFile("gmu/broken.gmu", "{\"config\": ");
        assertNull(GmuManager.getInstance().loadGmuConfig("broken"));
        // A name with no file gives null from parseGmuConfig, and openGmu reports -2 for the same
        // unknown gmu.
        assertNull(GmuManager.getInstance().parseGmuConfig("nothing", null, null));
        assertEquals(-2, GmuManager.getInstance().openGmu(app, "gmu://nothing"));
        CoreTestSupport.sandboxFile("gmu/main.gmu", "not json");
        // Even when the sandbox main.gmu is not JSON, this three-argument parse with an empty
        // JSONObject still returns a config instead of null.
        assertNotNull(GmuManager.getInstance().parseGmuConfig("main", null, new JSONObject()));
    }

    @Test
    public void preloadingIntoContainerZeroDoesNotThrow() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Pushes a real activity as page "host" so the preload has a page on the stack.
        HybridCore.getInstance().getPageManager().pushPage(host, "host", false);
        // containerId 0 is the edge case under test. Nothing is asserted, so the test passes as
        // long as preLoadGmuPage returns without an exception.
        GmuManager.getInstance().preLoadGmuPage(host, "gmu://web?startPage=index.html", new JSONObject().put("containerId", 0), null);
    }
}
