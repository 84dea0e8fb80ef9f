/*
 * Picks one push provider at start-up by probing for provider manager classes through reflection
 * in a fixed order (JPush, Ali, GeTui) and records the one that loaded as a static type code. The
 * manager object is kept separately: setPushManager stores it and getInstance returns it. The
 * instance methods are empty defaults for subclasses to override.
 */
package com.wellebex.gmubase.Interface;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Method;
import java.util.Set;

public class AbstractPushManager {

	/**
	 * Holds one of the type constants below and stays UNINITED until a probe in init succeeds.
	 */
	private static int TYPE = -1;
	public static final int UNINITED = -1;
	public static final int JPUSH = 0;
	public static final int ALIPUSH = 1;
	public static final int GETUIPUSH = 2;
	private static AbstractPushManager instance;

	/**
	 * A probe counts as found once Class.forName and the static getInstance call succeed, and the
	 * early returns skip the later probes. Example: with no JPush class, Class.forName throws, the
	 * empty catch leaves TYPE as it was, and the Ali probe runs next.
	 */
	public static void init(Application context) {
		try {
			Class aClass = Class.forName("com.wellebex.pushgmu.HLJPUSHManager");
			if (aClass != null) {
				Method method = aClass.getMethod("getInstance");
				method.invoke(null);
				TYPE = JPUSH;
				return;
			}
		} catch (Exception e) {
		}
		try {
			Class aClass = Class.forName("com.wellebex.alipush.HLAliPUSHManager");
			if (aClass != null) {
				Method method = aClass.getMethod("getInstance");
				// The Ali provider also needs the Application, passed to setApplipush on the
				// object that getInstance returned.
				Object instance = method.invoke(null);
				method = aClass.getMethod("setApplipush", Application.class);
				method.invoke(instance, context);
				TYPE = ALIPUSH;
				return;
			}
		} catch (Exception e) {
			// A failed Ali or GeTui probe resets TYPE to UNINITED.
			TYPE = UNINITED;
		}
		try {
			Class aClass = Class.forName("com.wellebex.getuipush.HLGeTuiPUSHManager");
			if (aClass != null) {
				Method method = aClass.getMethod("getInstance");
				method.invoke(null);
				TYPE = GETUIPUSH;
			}
		} catch (Exception e) {
			TYPE = UNINITED;
		}
	}

	public static int getType() {
		return TYPE;
	}

	/**
	 * init never sets this field, so getInstance returns null until a manager is stored here.
	 */
	public static void setPushManager(AbstractPushManager manager) {
		instance = manager;
	}

	public static AbstractPushManager getInstance() {
		return instance;
	}

	public void initPushService(Context context) {

	}

	public void initPushService(Context context, int ResId) {

	}

	public void registerPush(HLPushRegisterCallBack callBack) {

	}

	public void setReceivePushCallBack(HLPushReceiveCallBack callBack) {

	}

	/**
	 * A bare instance reports no registration ID and, through isStop, a stopped service.
	 */
	public String getRegistrationID() {
		return null;
	}

	public void stopPushService() {

	}
	public void startPushService() {

	}

	public boolean isStop() {
		return true;
	}

	public void setAlias(String alias,ITagAliasResultListener listener) {

	}
	public void setTags(Set<String> tags,ITagAliasResultListener listener) {

	}
	public void addTags(Set<String> tags,ITagAliasResultListener listener) {

	}
	public void deleteAlias(String alias,ITagAliasResultListener listener) {

	}
	public void deleteTags(Set<String> tags,ITagAliasResultListener listener) {

	}
	public void cleanTags(ITagAliasResultListener listener) {

	}
	public void cleanAlias(ITagAliasResultListener listener) {

	}
	public void getAllTags(ITagAliasResultListener listener) {

	}

}
