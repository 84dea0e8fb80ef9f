// Stand-in for the GCanvas Weex plugin (not served): the "gcanvas" module registered by JsNativeManager. Canvas
// drawing is not available here.
package com.taobao.gcanvas.bridges.weex;

import org.apache.weex.common.WXModule;

public class GCanvasWeexModule extends WXModule {
}
