/*
 * Handles JavaScript exceptions reported by Weex by writing their string form to the debug log,
 * and only when the app is debuggable; null reports are ignored.
 */
package com.alibaba.weex.commons.adapter;

import org.apache.weex.WXEnvironment;
import org.apache.weex.adapter.IWXJSExceptionAdapter;
import org.apache.weex.common.WXJSExceptionInfo;
import org.apache.weex.utils.WXLogUtils;

/**
 * Example to implement {@link IWXJSExceptionAdapter}
 *
 */

public class JSExceptionAdapter  implements IWXJSExceptionAdapter {
  @Override
  public void onJSException(WXJSExceptionInfo jsException) {
    if(jsException != null){
      if(WXEnvironment.isApkDebugable()){
        WXLogUtils.d(jsException.toString());
      }
    }
  }
}
