// Stand-in for the Weex SDK (org.apache.weex, not served): the base of the "webview" module.
package org.apache.weex.ui.module;

import org.apache.weex.common.WXModule;

public class WXWebViewModule extends WXModule {
}
