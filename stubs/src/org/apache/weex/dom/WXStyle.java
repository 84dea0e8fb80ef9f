// Stand-in for the Weex SDK (org.apache.weex, not served): a font size in pixels from the page's style
// (design units against the viewport width, 32 when unset).
package org.apache.weex.dom;

import org.apache.weex.utils.WXViewUtils;

import java.util.Map;

public class WXStyle {
    public static int getFontSize(Map<String, Object> style, int viewPortW) {
        int size = 32;
        if (style != null && style.get("fontSize") != null) {
            try {
                size = (int) Float.parseFloat(style.get("fontSize").toString().replace("px", "").trim());
            } catch (NumberFormatException e) {
                size = 32;
            }
        }
        return (int) (size * (float) WXViewUtils.getScreenWidth() / viewPortW);
    }
}
