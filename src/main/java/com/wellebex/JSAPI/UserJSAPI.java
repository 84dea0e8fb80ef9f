/*
 * Bridges user-account calls from JavaScript to UserManager. login and setInfo copy fields from a
 * JSON parameter into UserManager, and getInfo reads the stored fields back into JSON. logout
 * clears the session and, if a user was logged in, brings the app's matching task forward and ends
 * the mini-app process. Every method replies through one static callback, so the callback set last
 * serves all instances, and with no callback set no reply is sent. In mini-app mode login, logout
 * and setInfo return at once without any reply, while getInfo still answers.
 */
package com.wellebex.JSAPI;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.UserManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户UserJSAPI
 *
 */
public class UserJSAPI {

    /**
     * Static, so one callback is shared by every UserJSAPI instance; while it is null, replies are
     * skipped but the UserManager work still happens.
     */
    private static IPluginCallback mPluginCallback = null;

    public static void setPluginCallback(IPluginCallback pluginCallback) {
        mPluginCallback = pluginCallback;
    }

    /**
     * 用户登录接口
     *
     * @param param
     */
    public void login(JSONObject param) {
        // Returns without calling the callback, so the JavaScript side gets neither success nor
        // failure in mini-app mode.
        if (HybridCore.getInstance().isMiniAppMode()) {
            return;
        }
        String uid = null;
        String mobile = null;
        String token = null;
        String nickname = null;
        String photoURL = null;
        String expirydate = null;
        JSONObject extraInfo = null;
        String country = null;
        String province = null;
        String city = null;
        String language = null;
        Integer gender = null;
        boolean logoutWhenExit = false;
        // An empty object prints as {} and so passes this check; its absent fields then come
        // through optString as empty strings.
        if (param != null && !TextUtils.isEmpty(param.toString())) {
            // optString returns an empty string for an absent key, not null, which is why the
            // country, province, city and language checks below can call equals directly.
            uid = param.optString("uid");
            mobile = param.optString("mobile");
            token = param.optString("token");
            nickname = param.optString("nickname");
            photoURL = param.optString("photoURL");
            expirydate = param.optString("expirydate");
            country = param.optString("country");
            province = param.optString("province");
            city = param.optString("city");
            language = param.optString("language");
            // Read with opt rather than optInt so a missing gender stays null; only a value held
            // as Integer, such as 1, is taken, while a string "1" or a Long is skipped.
            Object genderObj = param.opt("gender");
            if (genderObj instanceof Integer) {
                gender = (Integer) genderObj;
            }
            extraInfo = param.optJSONObject("extraInfo");
            logoutWhenExit = param.optBoolean("logoutWhenExit");
            // The core fields are passed together even when empty, while location, language and
            // gender below are written one at a time and only when present.
            UserManager.userLogin(uid, token, mobile, nickname, photoURL, expirydate, extraInfo, logoutWhenExit);
            //用户登录的时候国家信息的保存
            if (!country.equals(""))
                UserManager.setCountry(country, logoutWhenExit);
            //用户登录的时候省份信息的保存
            if (!province.equals(""))
                UserManager.setProvince(province, logoutWhenExit);
            //用户登录的时候城市信息的保存
            if (!city.equals(""))
                UserManager.setCity(city, logoutWhenExit);
            //用户登录的时候设置了语言，安卓统一保存为zh_CN
            if (!language.equals(""))
                UserManager.setLanguage("zh_CN", logoutWhenExit);
            // Gender outside 0, 1 and 2 is not passed to UserManager; for example a value of 5 is
            // dropped here.
            if (gender != null) {
                if (gender == 0 || gender == 1 || gender == 2) {
                    UserManager.setGender(gender, logoutWhenExit);
                }
            }
        } else {
            // A null param fails with a format message and nothing is stored.
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "参数格式不正确", "参数格式不正确:Params are empty!");
            }
            return;
        }
        // Success is reported only after every UserManager call above has returned.
        try {
            if (mPluginCallback != null) {
                JSONObject returnObj = new JSONObject();
                returnObj.put("result", "login success");
                mPluginCallback.sendSuccessInfoJavascript(returnObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
        }
    }

    /**
     * 用户登出接口
     */
    public void logout(JSONObject param) {
        if (HybridCore.getInstance().isMiniAppMode()) {
            return;
        }
        // The login state is read before the logout is requested. The task-switch
        // block runs only if UserManager reported a logged-in user before the logout.
        boolean hadLogin = UserManager.userHasLogin();
        UserManager.userLogout();
        if (hadLogin) {
            ActivityManager activityManager = (ActivityManager) HybridCore.getInstance().getContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // Lists at most 30 running tasks; the loop takes the first whose base activity is in
            // the package from AppConfig.getAppId() and whose short class name does not contain
            // LMA.
            List<ActivityManager.RunningTaskInfo> taskifs = activityManager.getRunningTasks(30);
            // Stays 0 when no listed task matches.
            int taskid = 0;
            String packgeName = AppConfig.getAppId();
            for (int i = 0; i < taskifs.size(); i++) {
                //优先知道taskid
                if (packgeName.equals(taskifs.get(i).baseActivity.getPackageName())
                        && !taskifs.get(i).baseActivity.getShortClassName().contains("LMA")) {
                    taskid = taskifs.get(i).id;
                    break;
                }
            }
            /**
             * MOVE_TASK_NO_USER_ACTION：不做任何操作。
             * MOVE_TASK_WITH_HOME：退回到主activity。
             */
            activityManager.moveTaskToFront(taskid, ActivityManager.MOVE_TASK_NO_USER_ACTION);
            // Reached only when hadLogin was true, after the task switch; the success reply below
            // is sent on both paths.
            HybridCore.getInstance().getPageManager().killMiniappProcess();//强制退出进程
        }
        // Logout replies success whether or not a user was logged in before the call.
        try {
            JSONObject returnObj = new JSONObject();
            returnObj.put("result", "logout success");

            if (mPluginCallback != null) {
                mPluginCallback.sendSuccessInfoJavascript(returnObj);
            }
        } catch (Exception e) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
        }
    }

    /**
     * 设置用户信息
     *
     * @param param
     */
    public void setInfo(JSONObject param) {
        // Mirrors login, but hands the core fields to UserManager.setUserInfo instead of
        // userLogin; the same mini-app return, parsing rules and gender range apply.
        if (HybridCore.getInstance().isMiniAppMode()) {
            return;
        }
        String uid = null;
        String mobile = null;
        String token = null;
        String nickname = null;
        String photoURL = null;
        String expirydate = null;
        JSONObject extraInfo = null;
        String country = null;
        String province = null;
        String city = null;
        String language = null;
        Integer gender = null;
        boolean logoutWhenExit = false;
        if (param != null && !TextUtils.isEmpty(param.toString())) {
            uid = param.optString("uid");
            mobile = param.optString("mobile");
            token = param.optString("token");
            nickname = param.optString("nickname");
            photoURL = param.optString("photoURL");
            expirydate = param.optString("expirydate");
            country = param.optString("country");
            province = param.optString("province");
            city = param.optString("city");
            language = param.optString("language");
            Object genderObj = param.opt("gender");
            if (genderObj instanceof Integer) {
                gender = (Integer) genderObj;
            }
            extraInfo = param.optJSONObject("extraInfo");
            logoutWhenExit = param.optBoolean("logoutWhenExit");
            // Absent keys arrive here as empty strings and are passed on as they are.
            UserManager.setUserInfo(uid, token, mobile, nickname, photoURL, expirydate, extraInfo, logoutWhenExit);
            //国家信息的保存
            if (!country.equals(""))
                UserManager.setCountry(country, logoutWhenExit);
            //省份信息的保存
            if (!province.equals(""))
                UserManager.setProvince(province, logoutWhenExit);
            //城市信息的保存
            if (!city.equals(""))
                UserManager.setCity(city, logoutWhenExit);
            //设置了语言时，安卓统一保存为zh_CN
            if (!language.equals(""))
                UserManager.setLanguage("zh_CN", logoutWhenExit);
            if (gender != null) {
                if (gender == 0 || gender == 1 || gender == 2) {
                    UserManager.setGender(gender, logoutWhenExit);
                }
            }
        } else {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "参数格式不正确", "参数格式不正确:Params are empty!");
            }
            return;
        }
        try {
            JSONObject returnObj = new JSONObject();
            returnObj.put("result", "setUserInfo success");

            if (mPluginCallback != null) {
                mPluginCallback.sendSuccessInfoJavascript(returnObj);
            }
        } catch (Exception e) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
        }
    }

    /**
     * 获得用户信息
     *
     * @param param
     */
    public void getInfo(JSONObject param) {
        // The param is not read; the reply is built only from what UserManager holds.
        JSONObject jsonObject = new JSONObject();
        try {
            String uid = UserManager.getUid();
            String mobile = UserManager.getMobile();
            String token = UserManager.getToken();
            String nickname = UserManager.getNickname();
            String photoURL = UserManager.getPhotoURL();
            String expirydate = UserManager.getExpiryDate();
            JSONObject extraInfo = UserManager.getExtraInfo();
            String country = UserManager.getCountry();
            String province = UserManager.getProvince();
            String city = UserManager.getCity();
            String language = UserManager.getLanguage();
            int gender = UserManager.getGender();
            // Each null field is sent as an empty string so the reply carries every key.
            if (uid == null)
                uid = "";
            jsonObject.put("uid", uid);
            if (mobile == null)
                mobile = "";
            jsonObject.put("mobile", mobile);
            if (token == null)
                token = "";
            jsonObject.put("token", token);
            if (nickname == null)
                nickname = "";
            jsonObject.put("nickname", nickname);
            if (photoURL == null)
                photoURL = "";
            jsonObject.put("photoURL", photoURL);
            if (expirydate == null)
                expirydate = "";
            jsonObject.put("expirydate", expirydate);
            // A missing extraInfo is sent as an empty object rather than an empty string.
            if (extraInfo == null) {
                jsonObject.put("extraInfo", new JSONObject());
            } else {
                jsonObject.put("extraInfo", extraInfo);
            }
            if (country == null)
                country = "";
            jsonObject.put("country", country);
            if (province == null)
                province = "";
            jsonObject.put("province", province);
            if (city == null)
                city = "";
            jsonObject.put("city", city);
            if (language == null)
                language = "";
            jsonObject.put("language", language);
            // Gender outside 0 to 2 is reported as 0; for example a stored 7 goes out as 0.
            if (gender == 0 || gender == 1 || gender == 2) {
                jsonObject.put("gender", gender);
            } else {
                jsonObject.put("gender", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
        }
        // The object is only {} when an exception struck before uid was put, which then sends a
        // second failure, 10002; otherwise the filled fields are wrapped under result.
        if (jsonObject != null && !jsonObject.toString().equals("{}")) {
            try {
                JSONObject returnObj = new JSONObject();
                returnObj.put("result", jsonObject);

                if (mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript(returnObj);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                }
            }
        } else {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:User info is empty!");
            }
        }
    }
}
