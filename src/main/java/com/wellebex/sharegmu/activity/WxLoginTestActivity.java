/*
 * Test screen that starts WeChat authorization from a button. On click it reads the "share" module
 * config and takes wechat_appKey. It creates and registers the WeChat API once, then sends a
 * SendAuth request if the WeChat app is installed, or shows a toast if it is not.
 */
package com.wellebex.sharegmu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.socialwechatgmu.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WxLoginTestActivity extends Activity{
	
	private Button loginButton = null;
	
	private Button loginoutButton = null;
	
	private JSONObject mAppIdConfig = null;
	
	private IWXAPI api = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wxtestll);
		
		loginButton = (Button)findViewById(R.id.loginbutton);
		loginoutButton = (Button)findViewById(R.id.logoutbutton);
		
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//微信登录
				if (GmuManager.getInstance().parseGmuConfig("share", null, null) == null) {
					return;
				}
				// parseGmuConfig is called a second time here after the null check, so the config
				// is read again on every click.
				mAppIdConfig = GmuManager.getInstance().parseGmuConfig("share", null, null).getConfig();
				if (mAppIdConfig == null) {
					return;
				}
				try {
					if (mAppIdConfig.has("wechat_appKey")
							&& mAppIdConfig.getString("wechat_appKey").length() > 0) {
						final String WX_APPID = mAppIdConfig.getString("wechat_appKey");
						// The API object is kept across clicks, so a later change of wechat_appKey
						// is not picked up while this activity lives.
						if(api == null){
							api = WXAPIFactory.createWXAPI(WxLoginTestActivity.this, WX_APPID, true);
							// 将该app注册到微信
							api.registerApp(WX_APPID);
						}
						if (!(api.isWXAppInstalled())) {
							Toast.makeText(WxLoginTestActivity.this, "未安装微信", Toast.LENGTH_SHORT).show();
						} else {
							final SendAuth.Req req = new SendAuth.Req();
							req.scope = "snsapi_userinfo";
							req.state = "wx_login_duzun";
							api.sendReq(req);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
