/*
 * Hosts an Android support-library fragment inside a Weex component. The host view is a
 * LinearLayout with a generated id, and every fragment transaction targets that id. Setting
 * "fragmentname" to "globalquote" creates the quotation fragment by reflection and passes it
 * arguments built from a GmuConfig that carries the container id. It then swaps the fragment into
 * the container. Setting "show" to true repeats that swap with a plain commit.
 */
package com.wellebex.jsnative.extend.component;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.gmubase.widget.PageBaseFragment;

import org.apache.weex.WXSDKInstance;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXComponentProp;
import org.apache.weex.ui.component.WXVContainer;
import org.apache.weex.utils.WXUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WxFragmentComponent extends WXComponent {

	/**
	 * Created in initComponentHostView. Its id must exist before either prop's transaction runs.
	 */
	protected LinearLayout mContent;
	/**
	 * Assigned only when setFragment creates the fragment by reflection, and reused as is by
	 * showFragment.
	 */
	protected PageBaseFragment  mfragment;

	public WxFragmentComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
		super(instance, parent, basicComponentData);
	}

	@Override
	protected View initComponentHostView(@NonNull Context context) {
		Log.e("WxFragmentComponent", "initComponentHostView begin");
		mContent = new LinearLayout(context);
		// Fills the parent on both axes with weight 1, so the container takes the available space.
		mContent.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT,1));
		// The generated id lets FragmentManager find this view and is also sent to the fragment as
		// containerId.
		mContent.setId(ResUtil.generateId());
		Log.d("WxFragmentComponent", "setFragment end");
		return mContent;
	}

	@Override
	protected boolean setProperty(String key, Object param) {
		Log.d("WxFragmentComponent", "setProperty, key=" + key);
		// Returns true for "fragmentname" even when the value is not a string, so the key counts
		// as handled either way.
		switch (key) {
			case "fragmentname":
				String name;
				if ((name = WXUtils.getString(param, null)) != null) {
					setFragment(name);
				}
				return true;
			default:
				return super.setProperty(key, param);
		}
	}

	@WXComponentProp(name = "fragmentname")
	public void setFragment(String fragmentname) {
		Log.d("WxFragmentComponent", "setFragment=" + fragmentname);
		// Any other name is only logged, and any earlier fragment stays in place.
		if ("globalquote".equals(fragmentname)) {
			try {
				// Loading by class name keeps the quotation module optional. If the class is
				// absent, a toast is shown and no transaction runs.
				Class<?> cls = Class.forName("com.wellebex.quotationgmu.QuotationGmuFragment");
				mfragment = (PageBaseFragment)cls.newInstance();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(getContext(), "请编译配置中加载行情组件！", Toast.LENGTH_SHORT).show();
				return;
			} catch (InstantiationException e) {
				e.printStackTrace();
				return;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return;
			}
			JSONObject extraConfig = new JSONObject();
			JSONObject params = new JSONObject();
			Bundle args = new Bundle();
			try {
				extraConfig.put("containerId", mContent.getId());
				extraConfig.put("pageid", "weex.globalquote");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			GmuConfig gmuConfig = GmuManager.getInstance().parseGmuConfig("globalquote", "weex.globalquote", extraConfig);
			//如果参数中没有配置
			if (!args.containsKey("bundle_key_gmu_config")) {
				args.putParcelable("bundle_key_gmu_config", gmuConfig);
			}
			//添加入参数输入参数
			args.putSerializable("bundle_key_gmu_input_params", gmuConfig.getInputParams().toString());
			//标记是否是页面
			args.putBoolean("bundle_key_is_page", false);

			mfragment.setArguments(args);
			// The cast requires the Weex instance context to be a FragmentActivity.
			FragmentManager fragmentManager = ((FragmentActivity)getContext()).getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(mContent.getId(), mfragment);
			transaction.attach(mfragment);
			// Allows the commit after the activity has saved its state, at the cost of this change
			// possibly not being restored.
			transaction.commitAllowingStateLoss();

		} else {
			Log.e("WxFragmentComponent", "setFragment is error name");
		}
	}

	@WXComponentProp(name = "show")
	public void showFragment(Boolean show) {
		Log.d("WxFragmentComponent", "showFragment=" + show.toString());
		// False does nothing, so the fragment is neither hidden nor removed.
		if (show) {
			FragmentManager fragmentManager = ((FragmentActivity)getContext()).getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(mContent.getId(), mfragment);
			transaction.attach(mfragment);
			// A plain commit throws IllegalStateException if it runs after the activity has saved
			// its state.
			transaction.commit();
		}
	}

}
