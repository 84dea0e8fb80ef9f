/*
 * Renders small Weex pages into a Robolectric activity and drives the native components they
 * produce. `render` and `component` are the shared path: `render` builds an instance whose
 * container is the activity's content view and idles the main looper so the page is laid out.
 * `component` then finds a component by its ref under that instance's id. The picker test feeds
 * nested `pickerData` to a three-wheel picker and checks that a choice in one wheel resets the
 * wheels after it. It also checks the reported indices and the `selectedChange` event. The
 * scroller test calls a module method by ref and checks the resulting horizontal offset.
 */
package com.wellebex.jsnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.wellebex.jsnative.extend.component.multiPicker.MultiPickerComponent;
import com.wellebex.jsnative.extend.component.multiPicker.widget.WheelView;
import com.wellebex.jsnative.extend.module.ScrollViewModule;

import org.apache.weex.RenderContainer;
import org.apache.weex.WXSDKEngine;
import org.apache.weex.WXSDKInstance;
import org.apache.weex.WXSDKManager;
import org.apache.weex.bridge.WXModuleManager;
import org.apache.weex.common.WXRenderStrategy;
import org.apache.weex.ui.component.WXComponent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WeexComponentsTest {

    /**
     * Idling the main looper runs the tasks queued while rendering, so components can be looked up
     * as soon as this returns.
     */
    private static WXSDKInstance render(Activity activity, String page) {
        WXSDKInstance instance = new WXSDKInstance(activity);
        RenderContainer container = new RenderContainer(activity);
        instance.setRenderContainer(container);
        // Making the container the content view gives the root view a parent, which the scroller
        // test asserts at its end.
        activity.setContentView(container);
        instance.render("test", page, null, null, WXRenderStrategy.APPEND_ASYNC);
        ShadowLooper.idleMainLooper();
        return instance;
    }

    /**
     * Components are keyed by instance id and ref together, so a ref is only meaningful within the
     * instance that rendered it.
     */
    private static WXComponent component(WXSDKInstance instance, String ref) {
        return WXSDKManager.getInstance().getWXRenderManager().getWXComponent(instance.getInstanceId(), ref);
    }

    @Test
    public void pickerLinksItsWheelsAndGivesTheChosenIndices() throws Exception {
        WXSDKEngine.registerComponent("picker", MultiPickerComponent.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The quotes are escaped twice because this JSON sits as a string value inside the page
        // JSON; after the page is parsed, `pickerData` holds plain JSON. A has one child A1 with
        // ["a"], B has B1 with ["b"] and B2 with ["x","y"], and C has no children.
        String data = "{\\\"columns\\\":\\\"3\\\",\\\"data\\\":["
                + "{\\\"key\\\":\\\"A\\\",\\\"values\\\":[{\\\"key\\\":\\\"A1\\\",\\\"values\\\":[\\\"a\\\"]}]},"
                + "{\\\"key\\\":\\\"B\\\",\\\"values\\\":[{\\\"key\\\":\\\"B1\\\",\\\"values\\\":[\\\"b\\\"]},"
                + "{\\\"key\\\":\\\"B2\\\",\\\"values\\\":[\\\"x\\\",\\\"y\\\"]}]},"
                + "{\\\"key\\\":\\\"C\\\",\\\"values\\\":[]}]}";
        WXSDKInstance instance = render(activity, "{\"type\":\"div\",\"children\":[{\"type\":\"picker\",\"ref\":\"p\","
                + "\"events\":[\"selectedChange\"],\"attr\":{\"pickerData\":\"" + data + "\"}}]}");
        // The picker's host view holds one `WheelView` per column, in column order.
        ViewGroup wheels = (ViewGroup) component(instance, "p").getHostView();
        WheelView one = (WheelView) wheels.getChildAt(0);
        WheelView two = (WheelView) wheels.getChildAt(1);
        WheelView three = (WheelView) wheels.getChildAt(2);

        // Index 1 in each wheel picks B, then B's second child B2, then B2's second value "y".
        one.setCurrentItem(1);
        two.setCurrentItem(1);
        three.setCurrentItem(1);

        WeexTestSupport.Recorder chosen = new WeexTestSupport.Recorder();
        WXModuleManager.callComponentMethod(instance.getInstanceId(), "p", "getSelectedItem",
                new JSONArray().fluentAdd(chosen));
        // The callback gets the three indices as strings, not numbers.
        assertEquals("[\"1\",\"1\",\"1\"]", ((JSONArray) chosen.last()).toJSONString());
        // The third wheel now lists B2's values, so the row at child index 1 reads "y".
        assertEquals("y", ((TextView) three.getChildAt(1)).getText().toString());
        // The last event comes from the third wheel's change, which was made last, so its column
        // is "three".
        WXSDKInstance.FiredEvent last = instance.getFiredEvents().get(instance.getFiredEvents().size() - 1);
        assertEquals("selectedChange", last.type);
        assertEquals("three", last.data.get("column"));

        // Moving the first wheel back to A sends the second and third wheels to row 0, and the
        // second wheel now lists A's only child, A1.
        one.setCurrentItem(0);
        assertEquals(0, two.getCurrentItem());
        assertEquals(0, three.getCurrentItem());
        assertEquals("A1", ((TextView) two.getChildAt(1)).getText().toString());

        // a fast upward fling of less than a row goes on to a later row, as the drag does
        one.layout(0, 0, 100, 500);
        // Four events 10 ms apart: down at y=300, moves to 290 and 280, then up at 270. That is a
        // 30 px upward swipe in 30 ms, and the first wheel is expected to move from row 0 to row
        // 1.
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            one.onTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 50, 300 - i * 10, 0));
        }
        assertEquals(1, one.getCurrentItem());

        // on to an entry with no second-column values, from a second column not at its first row
        two.setCurrentItem(1);
        // Choosing C, which has no children, from B with the second wheel on B2 still sends both
        // later wheels to row 0.
        one.setCurrentItem(2);
        assertEquals(0, two.getCurrentItem());
        assertEquals(0, three.getCurrentItem());
    }

    @Test
    public void scrollViewModuleScrollsTheScrollerWithThatRef() throws Exception {
        // The module is reachable under the name "scrollerview", which the call below uses.
        WXSDKEngine.registerModule("scrollerview", ScrollViewModule.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WXSDKInstance instance = render(activity, "{\"type\":\"scroller\",\"ref\":\"s1\"}");
        HorizontalScrollView scroller = (HorizontalScrollView) component(instance, "s1").getHostView();
        // Content 2000 px wide in a 300 px viewport gives a scroll range of 0 to 1700, so 120 is
        // not clamped. `HorizontalScrollView` clamps `scrollTo` against the laid-out child, so
        // without the measure and layout the offset would stay at 0.
        View content = new View(activity);
        content.setMinimumWidth(2000);
        scroller.addView(content);
        scroller.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        scroller.layout(0, 0, 300, 10);

        // Arguments are the scroller's ref and the offset, in the order a page's script would pass
        // them.
        WeexTestSupport.call(instance.getInstanceId(), "scrollerview", "followedHorizontalScroll", "s1", 120);

        assertEquals(120, scroller.getScrollX());
        assertTrue(instance.getRootView().getParent() != null);
    }
}
