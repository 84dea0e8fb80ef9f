/*
 * Opens a URL in the "web" gmu as its form-encoded startPage; a null url is sent as the text
 * "null" through String.valueOf.
 */
package com.wellebex.jsnative.extend.module;

import com.wellebex.gmubase.manager.GmuManager;

import java.net.URLEncoder;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.common.WXModule;

public class WebgmuModule  extends WXModule {

	@JSMethod(uiThread = true)
	public void openWebView(String url) {

		GmuManager.getInstance().openGmu(mWXSDKInstance.getContext(),"gmu://web?startPage="+URLEncoder.encode(String.valueOf(url)),null,null);
	}
}
