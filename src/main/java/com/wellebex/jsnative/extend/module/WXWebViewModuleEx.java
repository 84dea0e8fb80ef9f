/*
 * Lets JavaScript answer a load request of a WXWebEx web component: the component is found by its
 * "ref" in this instance, and a missing ref looks up "" instead.
 */
package com.wellebex.jsnative.extend.module;

import android.text.TextUtils;

import com.wellebex.jsnative.extend.component.WXWebEx;

import java.util.Map;

import org.apache.weex.WXSDKManager;
import org.apache.weex.annotation.JSMethod;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.module.WXWebViewModule;

public class WXWebViewModuleEx extends WXWebViewModule {

	@JSMethod
	public void shouldStartLoad(Map params, boolean should){
		String ref = "";
		if(params != null && params.containsKey("ref")){
			ref = (String) params.get("ref");
		}
		WXComponent webComponent = WXSDKManager.getInstance().getWXRenderManager().getWXComponent(mWXSDKInstance.getInstanceId(),ref);
		if(webComponent instanceof WXWebEx){
			if(params != null && params.containsKey("url")){
				String url = (String) params.get("url");
				// A non-empty url is passed only when loading is allowed, and the component is
				// then always told the decision with a null url.
				if(!TextUtils.isEmpty(url) && should){
					((WXWebEx) webComponent).shouldOverrideUrl(url, should);
				}
			}
			((WXWebEx) webComponent).shouldOverrideUrl(null, should);

		}

	}


}
