// Stand-in for the BindingX Weex plugin (not served): the "binding"/"bindingx" module registered by
// JsNativeManager; no expression animation runs here.
package com.alibaba.android.bindingx.plugin.weex;

import org.apache.weex.common.WXModule;

/**
 * Empty body: unlike the real plugin module, no methods are exported to JavaScript.
 */
public class WXBindingXModule extends WXModule {
}
