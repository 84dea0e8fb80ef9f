package com.wellebex.gesturepasswordgmu.JSAPI;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gesturepasswordgmu.biometriclib.BiometricPromptDialog;
import com.wellebex.gesturepasswordgmu.biometriclib.BiometricPromptManager;
import com.wellebex.gesturepasswordgmu.gesturePwGMUActivity;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手势密码和指纹识别的plugin
 */
public class LightJSAPI{
	/**
	 * Built lazily by initFingerprintCore. preVerifyOpeation sets it back to null after every "FP"
	 * check, so the next use rebuilds it against whatever activity is current then.
	 */
	private BiometricPromptManager mManager;
	private int errorCount = 1;
	AlertDialog dialog1=null;
	/**
	 * Starts true. onCancel and onUsePassword set it false so that the onError which may follow
	 * sends no "fail" reply and skips its fallback dismissal; onError sets it back to true when it
	 * finishes.
	 */
	private boolean flagoncancel;
	{
		flagoncancel = true;
	}
	
	/* 初始化指纹识别控件 */
	private void initFingerprintCore(Context context) {
		// The context argument is not used; the manager is always built from HybridCore's current
		// activity.
		mManager =BiometricPromptManager.from(HybridCore.getInstance().getPageManager().getCurrentActivity());
	}
	/**
	 * The only route back to JavaScript. Most reply paths check it for null and silently drop the
	 * reply when it is unset.
	 */
	private IPluginCallback mPluginCallback = null;

	public void setPluginCallback(IPluginCallback pluginCallback) {
		mPluginCallback = pluginCallback;
	}
	
	/**
	 * 手势密码点击回调
	 */
	private gesturePwGMUActivity.JSAPICallback jsapiCallback = new gesturePwGMUActivity.JSAPICallback(){

		// Any non-empty result string counts as success and is not forwarded, e.g. "1234" gives
		// {"result":"success"}, while null or "" gives "fail"; verify and update follow the same
		// mapping.
		@Override
		public void onGesturePasswordSet(String result) {
			try {
				String str = "fail";
				if (!TextUtils.isEmpty(result)){
					str = "success";
				}
				JSONObject resultObj = new JSONObject();
				resultObj.put("result", str);
				if(mPluginCallback!=null){
					mPluginCallback.sendSuccessInfoJavascript(resultObj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if(mPluginCallback!=null){
					mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
				}
			}
			
		}

		@Override
		public void onGesturePasswordVerify(String result) {
			try {
				String str = "fail";
				if (!TextUtils.isEmpty(result)){
					str = "success";
				}
				JSONObject resultObj = new JSONObject();
				resultObj.put("result", str);
				if(mPluginCallback!=null){
					mPluginCallback.sendSuccessInfoJavascript(resultObj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if(mPluginCallback!=null){
					mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
				}
			}
		}

		@Override
		public void onGesturePasswordUpdate(String result) {
			try {
				String str = "fail";
				if (!TextUtils.isEmpty(result)){
					str = "success";
				}
				JSONObject resultObj = new JSONObject();
				resultObj.put("result", str);
				if(mPluginCallback!=null){
					mPluginCallback.sendSuccessInfoJavascript(resultObj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if(mPluginCallback!=null){
					mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
				}
			}
		}

		@Override
		public void onGesturePasswordClose(String result) {
			// Unlike the other events, close forwards the page's result string unchanged, so
			// JavaScript receives whatever value the gesture page supplied.
			JSONObject resultObj = new JSONObject();   
			try {
				resultObj.put("result", result);
				if(mPluginCallback!=null){
					mPluginCallback.sendSuccessInfoJavascript(resultObj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if(mPluginCallback!=null){
					mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
				}
			}
		}

		@Override
		public void onGesturePasswordAdditional() {
			try {
				JSONObject resultObj = new JSONObject();
				resultObj.put("result", "additional");
				if(mPluginCallback!=null){
					mPluginCallback.sendSuccessInfoJavascript(resultObj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if(mPluginCallback!=null){
					mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
				}
			}
		}
		
		@Override
		public void onGesturePasswordOther() {
			try {
				JSONObject resultObj = new JSONObject();
				resultObj.put("result", "other");
				if(mPluginCallback!=null){
					mPluginCallback.sendSuccessInfoJavascript(resultObj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if(mPluginCallback!=null){
					mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
				}
			}
		}

		@Override
		public void onGesturePasswordCancel() {
			try {
				JSONObject resultObj = new JSONObject();
				resultObj.put("result", "cancel");
				if(mPluginCallback!=null){
					mPluginCallback.sendSuccessInfoJavascript(resultObj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if(mPluginCallback!=null){
					mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
				}
			}
		}

		// An error is reported as "fail" through the success channel, so JavaScript tells outcomes
		// apart by the result field and not by which callback fires.
		@Override
		public void onGesturePasswordError() {
			try {
				JSONObject resultObj = new JSONObject();
				resultObj.put("result", "fail");
				if(mPluginCallback!=null){
					mPluginCallback.sendSuccessInfoJavascript(resultObj);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if(mPluginCallback!=null){
					mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
				}
			}
		}
	};
	
	/**
	 *  预判断平台是否支持指纹、手势密码的设置
	 */
	public void preVerifyOpeation(JSONObject params) {
		// Runs when params has verifyType or no callback is set; otherwise the reply is 10001.
		// With no callback and null params, nothing is sent at all.
		if((params!=null&&params.has("verifyType"))||mPluginCallback==null){
			if (null != params) {
				// Missing keys default to "" and the value is trimmed, so "  " is treated as empty
				// and gets 10002, while "fp" matches "FP" because the comparison ignores case.
				String verifyType = params.optString("verifyType", "").trim();
				if (TextUtils.isEmpty(verifyType)&&mPluginCallback!=null) {
					mPluginCallback.sendFailInfoJavascript(null, "10002",
							"参数格式不正确:[verifyType]不能为空!");
				} else if ("FP".equalsIgnoreCase(verifyType)) {
					//判断指纹验证码是否可用
					if(mManager==null){
						initFingerprintCore(HybridCore.getInstance().getPageManager().getCurrentActivity());
					}
					try{
						// The answer is the string "true" or "false", not a JSON boolean.
						if (!mManager.isBiometricPromptEnable()) {
							JSONObject resultObj = new JSONObject();
							resultObj.put("result","false");
							if(mPluginCallback!=null){
								mPluginCallback.sendSuccessInfoJavascript(resultObj);
							}
						}else{
							JSONObject resultObj = new JSONObject();
							resultObj.put("result","true");
							if(mPluginCallback!=null){
								mPluginCallback.sendSuccessInfoJavascript(resultObj);
							}
						}
					} catch (JSONException e) {
						if(mPluginCallback!=null){
							mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
						}
						e.printStackTrace();
					}
					// Discards the manager after every availability check, so a later fingerprint
					// prompt is built against the activity current at that time.
					mManager = null;
				}else if("GL".equalsIgnoreCase(verifyType)){
					 //判断手势密码是否可用
					boolean isOpen = true;
					// Gesture login counts as available only when a stored gesture password
					// exists, e.g. "" gives {"result":"false"}.
					String gesturePW = AppConfig.getGesturePW();
					if (TextUtils.isEmpty(gesturePW)) {
						isOpen = false;
					}
					try {
						JSONObject resultObj = new JSONObject();
						resultObj.put("result", isOpen+"");
						if(mPluginCallback!=null){
							mPluginCallback.sendSuccessInfoJavascript(resultObj);
						}
					} catch (JSONException e) {
						// A JSONException here is only printed, and JavaScript receives no reply.
						e.printStackTrace();
					}
				}else if(mPluginCallback!=null){
					// Any other type, e.g. "FACE", is rejected with 10002.
					mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:"+"[verifyType]参数不正确");
				}
			}
		}else {
			mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[verifyType]");
			}
	}
	/**
	 * 手势密码和指纹识别API
	 */
	public void verifyOpeation(JSONObject params) {
		if((params!=null&&params.has("verifyType"))||mPluginCallback==null){
		  if (null != params) {
			// Catches every exception, including those thrown while opening the gesture page or
			// the fingerprint prompt, and turns it into a 10004 failure.
			try {
				String verifyType = params.optString("verifyType", "").trim();
				if (TextUtils.isEmpty(verifyType)&&mPluginCallback!=null) {
					mPluginCallback.sendFailInfoJavascript(null, "10002",
							"参数格式不正确:[verifyType]不能为空!");
				} else if ("FP".equalsIgnoreCase(verifyType)) {  //指纹识别API
					startFingerVerify(params);
				}else if("GL".equalsIgnoreCase(verifyType)){
					//清除手势密码，否则打开手势密码界面
					if(params.has("GLOpeationType")&&"clear".equals(params.optString("GLOpeationType"))){
						String gesturePW = AppConfig.getGesturePW();
						// Clearing also turns the gesture switch off. When no password is stored,
						// nothing changes, but "success" is still reported.
						if (!TextUtils.isEmpty(gesturePW)) {
							AppConfig.setGesturePW("");
							AppConfig.setGestureSwitch(false);
							}
							JSONObject resultObj = new JSONObject();
							resultObj.put("result","success");
							if(mPluginCallback!=null){
								mPluginCallback.sendSuccessInfoJavascript(resultObj);
							}
					}else{
					startGesturePasswordVerify(params);
					}
				}else if(mPluginCallback!=null){
					mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:"+"[verifyType]参数不正确");
				}
		 } catch (Exception e) {
					e.printStackTrace();
					if(mPluginCallback!=null){
						mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
						}
			}
		  }		
		}else {
				mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[verifyType]");
			}
	}
	public void startGesturePasswordVerify(JSONObject params) {
		JSONObject jsonObject = new JSONObject();
		try {
			// The JavaScript params are nested under "paramsFromJSAPI" in the payload passed to
			// the gesture page.
			jsonObject.put("paramsFromJSAPI", params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Must be assigned before openGmu so that the page can report back. Because the field is
		// static, the most recent caller replaces any earlier callback.
		gesturePwGMUActivity.jsapiCallback = jsapiCallback;
		GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(),
				"gmu://localauth", jsonObject, null);
	}
	
	/**
	 * 指纹识别API
	 */
	public void startFingerVerify(JSONObject params) {
		try {
			// Any exception from building or starting the prompt becomes failure code 10004.
			startFingerprintRecognitionFromJSAPI(HybridCore.getInstance().getPageManager().getCurrentActivity(), params);
		} catch (Exception e) {
			e.printStackTrace();
			if(mPluginCallback!=null){
				mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
			}
		}
	}

	/**
	 * Returns true if the given activity is the top activity of the current task.
	 */
	public static boolean isForeground(Activity context) {
		// Tests whether this activity's own class is the top activity.
		return isForeground(context, context.getClass().getName());
	}


	/**
	 * Returns true if the top activity of the current task has the given class name.
	 */
	public static boolean isForeground(Activity context, String className) {
		if (context == null || TextUtils.isEmpty(className)) {
			return false;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first task returned is examined. A null or empty list, a null activity or an
		// empty class name all give false.
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		if (list != null && list.size() > 0) {
			ComponentName cpn = list.get(0).topActivity;
			if (className.equals(cpn.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * JSAPI中启动指纹识别
	 * @param context
	 * @param parmas 
	 */
	public void startFingerprintRecognitionFromJSAPI( Context context, JSONObject parmas) {
		if(parmas!=null){
		String otherTitle = parmas.optString("otherTitle","");
		// A non-empty otherTitle is set as the alternate label on BiometricPromptDialog before the
		// prompt is shown.
		if(!TextUtils.isEmpty(otherTitle)){
			BiometricPromptDialog.newInstance();
			BiometricPromptDialog.setUseOtherTitle(otherTitle);
		}
	}
		if (mManager == null)
		{
			initFingerprintCore(context);
		}
		// An unsupported device gets a success reply whose result is a fixed message text rather
		// than "false", so JavaScript has to compare against that text.
		if (!mManager.isBiometricPromptEnable()) {
			if(mPluginCallback!=null){
				try {
					JSONObject resultObj = new JSONObject();
					resultObj.put("result", "手机系统不支持指纹识别");
					mPluginCallback.sendSuccessInfoJavascript(resultObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		} else if (!mManager.hasEnrolledFingerprints()) {
			// With no enrolled fingerprints the user sees a toast, and the same text is sent as
			// the result.
			Toast.makeText(
					HybridCore.getInstance().getPageManager().getCurrentActivity(), "未检测到存在的指纹，请先到系统的设置中录入指纹!", Toast.LENGTH_SHORT).show();
			if(mPluginCallback!=null){
				try {
					JSONObject resultObj = new JSONObject();
					resultObj.put("result", "未检测到存在的指纹，请先到系统的设置中录入指纹!");
					mPluginCallback.sendSuccessInfoJavascript(resultObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			} else {
				 if (mManager.isBiometricPromptEnable()&&mManager.hasEnrolledFingerprints()){
						 if(mManager.isBiometricPromptEnable()&&mManager.hasEnrolledFingerprints()){
							 // Each outcome sends one result ("other", "success", "cancel" or
							 // "fail") and then closes the dialog. onFailed alone sends nothing,
							 // so JavaScript waits for a final outcome.
							 mManager.authenticate(new BiometricPromptManager.OnBiometricIdentifyCallback() {
									
									@Override
									public void onUsePassword() {
										
										// Cleared before replying, so that an onError arriving
										// after this press does not also send "fail".
										flagoncancel = false;
										if (mPluginCallback != null) {
											try {
												JSONObject resultObj = new JSONObject();
												resultObj.put("result", "other");
												mPluginCallback.sendSuccessInfoJavascript(resultObj);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
										// Dismisses the dialog only if it is visible; otherwise it
										// is left alone.
										if(BiometricPromptDialog.newInstance().isVisible()){
										BiometricPromptDialog.newInstance().dismissAllowingStateLoss();
										}
									}
									
									@Override
									public void onSucceeded() {
										
										if (mPluginCallback != null) {
											try {
												JSONObject resultObj = new JSONObject();
												resultObj.put("result", "success");
												mPluginCallback.sendSuccessInfoJavascript(resultObj);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
										
										// dismissAllowingStateLoss is used only when the dialog is
										// visible and the current activity is in the foreground;
										// in every other case the static dismissDialog closes it.
										if(BiometricPromptDialog.newInstance().isVisible()&&isForeground(HybridCore.getInstance().getPageManager().getCurrentActivity())){
											BiometricPromptDialog.newInstance().dismissAllowingStateLoss();
										}else{
											BiometricPromptDialog.newInstance();
											BiometricPromptDialog.dismissDialog();
											}
									}
									
									@Override
									public void onFailed() {
										//小米手机不提示
										if(!"Xiaomi".equals(Build.MANUFACTURER)){
											Toast.makeText(HybridCore.getInstance().getPageManager().getCurrentActivity(), "指纹验证失败，请重试！",800).show();
										}
									}
									
									@Override
									public void onError(int errorCode, String reason) {
										// Sends "fail" only when no cancel or use-password press
										// came first. For example, cancel sends "cancel", and the
										// onError that follows sends nothing.
										if (mPluginCallback != null && flagoncancel ) {
											try {
												JSONObject resultObj = new JSONObject();
												resultObj.put("result", "fail");
												mPluginCallback.sendSuccessInfoJavascript(resultObj);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
										if(BiometricPromptDialog.newInstance().isVisible()&&isForeground(HybridCore.getInstance().getPageManager().getCurrentActivity())){
											BiometricPromptDialog.newInstance().dismissAllowingStateLoss();
										}else{
											//需要取消掉
											if (flagoncancel) {
												BiometricPromptDialog.newInstance();
												BiometricPromptDialog.dismissDialog();
											}
										}
										// Resets the flag so that the next prompt reports its
										// errors again.
										flagoncancel = true;
									}
									
									@Override
									public void onCancel() {
										// Set before replying, so that the onError that may follow
										// stays silent.
										flagoncancel = false;
										if (mPluginCallback != null) {
											try {
												JSONObject resultObj = new JSONObject();
												resultObj.put("result", "cancel");
												mPluginCallback.sendSuccessInfoJavascript(resultObj);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
										if(BiometricPromptDialog.newInstance().isVisible()&&isForeground(HybridCore.getInstance().getPageManager().getCurrentActivity())){
											BiometricPromptDialog.newInstance().dismissAllowingStateLoss();
										}else{
											BiometricPromptDialog.newInstance();
											BiometricPromptDialog.dismissDialog();
										}
									}
								});
						 }
				 }
			}
	}
}
