/*
 * Keeps the signed-in user's profile fields in HybridCore's config stores and drives the app's
 * reaction to login and logout. When GmuManager reports preview status, each field lives only in
 * memory config under an "lpruser." key. Otherwise it lives under a "user." key, in either the
 * regular config or the memory config, chosen by the logoutWhenExit flag. Getters read the regular
 * config first and fall back to memory, and each delete removes both copies. userLogin writes the
 * non-empty fields, broadcasts "ONLOGINOUT", then either messages the current web page or
 * navigates the page stack. userLogout and clearAll wipe every field.
 */
package com.wellebex.gmubase.manager;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wellebex.gmubase.widget.IHybridPage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and hold no state of their own; every value is read from and written to
 * HybridCore on each call, so results depend on the preview status at the moment of the call.
 */
public class UserManager {
    /**
     * Message name passed to IHybridPage.onMessage by userLogin when the current page's superclass
     * is one of the two web fragment types.
     */
    public static String USER_LOGIN_MESSAGE = "onUserLogin";
    public static String USER_LOGINOUT_MESSAGE = "onUserLoginOut";


    /**
     * 获取登录用户ID
     */
    public static String getUid() {
        String ret = "";
        // In preview mode only the memory entry under the "lpruser." key is consulted, with no
        // fallback to the "user." keys, so preview and normal logins never see each other's uid.
        if (GmuManager.getInstance().getPreviewStatus() == true) {
            ret = HybridCore.getInstance().readMemoryConfig("lpruser.uid");
        } else {
            ret = HybridCore.getInstance().readConfig("user.uid");
            // An empty regular entry means either no login or a login stored with logoutWhenExit
            // set to true, which puts the uid in memory config only.
            if (TextUtils.isEmpty(ret)) {
                ret = HybridCore.getInstance().readMemoryConfig("user.uid");
            }
        }
        return ret;
    }

    /**
     * 存储登录用户ID
     */
    public static void setUid(String data, boolean logoutWhenExit) {
        // A null uid is ignored and leaves the stored value untouched, but an empty string is not
        // filtered here; userLogin and setUserInfo do that filtering before calling.
        if (data != null) {
            // Comparison is against the value for the current mode, so a first login (getUid
            // empty) or a switch from "u1" to "u2" kills the miniapp process, while storing "u1"
            // again over "u1" does not.
            if (!data.equals(getUid())) {
                HybridCore.getInstance().getPageManager().killMiniappProcess();
            }
            if (GmuManager.getInstance().getPreviewStatus() == true) {
                HybridCore.getInstance().writeMemoryConfig("lpruser.uid", data);
            } else {
                // A false flag stores the uid in the regular config under "user.uid"; any memory
                // copy from an earlier true-flag call is left in place but is shadowed, because
                // getUid reads the regular entry first.
                if (logoutWhenExit == false) {
                    HybridCore.getInstance().writeConfig("user.uid", data);
                } else {
                    // The regular entry is removed before the memory write; otherwise getUid,
                    // which reads the regular config first, would keep returning an older uid and
                    // ignore the new in-memory one.
                    HybridCore.getInstance().deleteConfig("user.uid");
                    HybridCore.getInstance().writeMemoryConfig("user.uid", data);
                }
            }
        }
    }

    /**
     * 删除登录用户ID
     */
    public static void deleteUid() {
        // The check runs before any deletion so it still sees the current uid; finishAllLMATask is
        // only called when someone is actually logged in.
        if (!TextUtils.isEmpty(getUid())) {
            GmuManager.getInstance().finishAllLMATask();
        }
        if (GmuManager.getInstance().getPreviewStatus() == true) {
            HybridCore.getInstance().deleteMemoryConfig("lpruser.uid");
        } else {
            // Both stores are cleared because setUid may have put the value in either one,
            // depending on logoutWhenExit.
            HybridCore.getInstance().deleteConfig("user.uid");
            HybridCore.getInstance().deleteMemoryConfig("user.uid");
        }
    }

    /**
     * 获取登录用户凭证
     */
    public static String getToken() {
        String ret = "";
        // Same lookup order as getUid: memory only in preview mode, else regular config then
        // memory.
        if (GmuManager.getInstance().getPreviewStatus() == true) {
            ret = HybridCore.getInstance().readMemoryConfig("lpruser.token");
        } else {
            ret = HybridCore.getInstance().readConfig("user.token");
            if (TextUtils.isEmpty(ret)) {
                ret = HybridCore.getInstance().readMemoryConfig("user.token");
            }
        }
        return ret;
    }

    /**
     * 存储登录用户凭证
     */
    public static void setToken(String data, boolean logoutWhenExit) {
        // Unlike setUid, a changed token triggers no process kill; only a null value is skipped.
        if (data != null) {
            if (GmuManager.getInstance().getPreviewStatus() == true) {
                HybridCore.getInstance().writeMemoryConfig("lpruser.token", data);
            } else {
                if (logoutWhenExit == false) {
                    HybridCore.getInstance().writeConfig("user.token", data);
                } else {
                    // Removing the regular copy first keeps getToken from returning a stale token
                    // over the new in-memory one.
                    HybridCore.getInstance().deleteConfig("user.token");
                    HybridCore.getInstance().writeMemoryConfig("user.token", data);
                }
            }
        }
    }

    /**
     * 删除登录用户凭证
     */
    public static void deleteToken() {
        // Called from clearAll after deleteUid; it clears only the store set for the current mode.
        if (GmuManager.getInstance().getPreviewStatus() == true) {
            HybridCore.getInstance().deleteMemoryConfig("lpruser.token");
        } else {
            HybridCore.getInstance().deleteConfig("user.token");
            HybridCore.getInstance().deleteMemoryConfig("user.token");
        }
    }

    /**
     * 获取登录用户手机号
     */
    public static String getMobile() {
        String ret = "";
        // The mobile number follows the same read rule as the uid: memory only in preview mode,
        // else regular config with a memory fallback.
        if (GmuManager.getInstance().getPreviewStatus() == true) {
            ret = HybridCore.getInstance().readMemoryConfig("lpruser.mobile");
        } else {
            ret = HybridCore.getInstance().readConfig("user.mobile");
            if (TextUtils.isEmpty(ret)) {
                ret = HybridCore.getInstance().readMemoryConfig("user.mobile");
            }
        }
        return ret;
    }

    /**
     * 存储登录用户手机号
     */
    public static void setMobile(String data, boolean logoutWhenExit) {
        // Null skips the write; any other string, including an empty one, is stored as given.
        if (data != null) {
            if (GmuManager.getInstance().getPreviewStatus() == true) {
                HybridCore.getInstance().writeMemoryConfig("lpruser.mobile", data);
            } else {
                if (logoutWhenExit == false) {
                    HybridCore.getInstance().writeConfig("user.mobile", data);
                } else {
                    // The regular entry is dropped so the memory value is the one getMobile finds.
                    HybridCore.getInstance().deleteConfig("user.mobile");
                    HybridCore.getInstance().writeMemoryConfig("user.mobile", data);
                }
            }
        }
    }

    /**
     * 删除登录用户手机号
     */
    public static void deleteMobile() {
        // Preview mode removes only the "lpruser." entry, so a normal-mode mobile number survives
        // a preview logout.
        if (GmuManager.getInstance().getPreviewStatus() == true) {
            HybridCore.getInstance().deleteMemoryConfig("lpruser.mobile");
        } else {
            HybridCore.getInstance().deleteConfig("user.mobile");
            HybridCore.getInstance().deleteMemoryConfig("user.mobile");
        }
    }

    /**
     * 获取登录用户昵称
     */
    public static String getNickname() {
        String ret = "";
        // An empty result in either mode means no nickname has been stored for that mode.
        if (GmuManager.getInstance().getPreviewStatus() == true) {
            ret = HybridCore.getInstance().readMemoryConfig("lpruser.nickname");
        } else {
            ret = HybridCore.getInstance().readConfig("user.nickname");
            if (TextUtils.isEmpty(ret)) {
                ret = HybridCore.getInstance().readMemoryConfig("user.nickname");
            }
        }
        return ret;
    }

    /**
     * 存储登录用户昵称
     */
    public static void setNickname(String data, boolean logoutWhenExit) {
        // Storage rules match setMobile: memory in preview mode, else regular or memory config
        // chosen by the flag.
        if (data != null) {
            if (GmuManager.getInstance().getPreviewStatus() == true) {
                HybridCore.getInstance().writeMemoryConfig("lpruser.nickname", data);
            } else {
                if (logoutWhenExit == false) {
                    HybridCore.getInstance().writeConfig("user.nickname", data);
                } else {
                    // Deleting the regular copy first prevents getNickname from preferring an old
                    // persisted nickname.
                    HybridCore.getInstance().deleteConfig("user.nickname");
                    HybridCore.getInstance().writeMemoryConfig("user.nickname", data);
                }
            }
        }
    }

    /**
     * 删除登录用户昵称
     */
    public static void deleteNickname() {
        // Both the regular and the memory entry are removed outside preview mode, since
        // setNickname may have used either.
        if (GmuManager.getInstance().getPreviewStatus() == true) {
            HybridCore.getInstance().deleteMemoryConfig("lpruser.nickname");
        } else {
            HybridCore.getInstance().deleteConfig("user.nickname");
            HybridCore.getInstance().deleteMemoryConfig("user.nickname");
        }
    }

    /**
     * 获取登录用户头像地址
     */
    public static String getPhotoURL() {
        String ret = "";
        // The photo URL is returned as stored text; nothing here checks its form.
        if (GmuManager.getInstance().getPreviewStatus() == true) {
            ret = HybridCore.getInstance().readMemoryConfig("lpruser.photoURL");
        } else {
            ret = HybridCore.getInstance().readConfig("user.photoURL");
            if (TextUtils.isEmpty(ret)) {
                ret = HybridCore.getInstance().readMemoryConfig("user.photoURL");
            }
        }
        return ret;
    }

    /**
     * 存储登录用户头像地址
     */
    public static void setPhotoURL(String data, boolean logoutWhenExit) {
        // Only null is rejected; the value is stored without validation.
        if (data != null) {
            if (GmuManager.getInstance().getPreviewStatus() == true) {
                HybridCore.getInstance().writeMemoryConfig("lpruser.photoURL", data);
            } else {
                if (logoutWhenExit == false) {
                    HybridCore.getInstance().writeConfig("user.photoURL", data);
                } else {
                    // Regular entry removed so the memory value is not shadowed on read.
                    HybridCore.getInstance().deleteConfig("user.photoURL");
                    HybridCore.getInstance().writeMemoryConfig("user.photoURL", data);
                }
            }
        }
    }

    /**
     * 获取登录用户有效期限
     */
    public static String getExpiryDate() {
        String ret = "";
        // The expiry value is kept and returned as plain text; nothing here parses it or compares
        // it with the clock.
        if (GmuManager.getInstance().getPreviewStatus() == true) {
            ret = HybridCore.getInstance().readMemoryConfig("lpruser.ExpiryDate");
        } else {
            ret = HybridCore.getInstance().readConfig("user.ExpiryDate");
            if (TextUtils.isEmpty(ret)) {
                ret = HybridCore.getInstance().readMemoryConfig("user.ExpiryDate");
            }
        }
        return ret;
    }

    /**
     * 存储登录用户有效日期
     */
    public static void setExpiryDate(String data, boolean logoutWhenExit) {
        // Same storage rule as the other string setters: memory in preview mode, else regular or
        // memory config chosen by the flag.
        if (data != null) {
            if (GmuManager.getInstance().getPreviewStatus() == true) {
                HybridCore.getInstance().writeMemoryConfig("lpruser.ExpiryDate", data);
            } else {
                if (logoutWhenExit == false) {
                    HybridCore.getInstance().writeConfig("user.ExpiryDate", data);
                } else {
                    // Removing the regular copy first keeps getExpiryDate from returning an older
                    // persisted value.
                    HybridCore.getInstance().deleteConfig("user.ExpiryDate");
                    HybridCore.getInstance().writeMemoryConfig("user.ExpiryDate", data);
                }
            }
        }
    }

    /**
     * 删除登录用户头像地址
     */
    public static void deletePhotoURL() {
        // Removes the photo URL from the store set for the current mode; outside preview mode both
        // copies go.
        if (GmuManager.getInstance().getPreviewStatus() == true) {
            HybridCore.getInstance().deleteMemoryConfig("lpruser.photoURL");
        } else {
            HybridCore.getInstance().deleteConfig("user.photoURL");
            HybridCore.getInstance().deleteMemoryConfig("user.photoURL");
        }
    }

    /**
     * 删除登录用户有效期限
     */
    public static void deleteExpiryDate() {
        // Clears the expiry value along with the other fields when called from clearAll.
        if (GmuManager.getInstance().getPreviewStatus() == true) {
            HybridCore.getInstance().deleteMemoryConfig("lpruser.ExpiryDate");
        } else {
            HybridCore.getInstance().deleteConfig("user.ExpiryDate");
            HybridCore.getInstance().deleteMemoryConfig("user.ExpiryDate");
        }
    }



    /**
     * 存储登录用户基本信息对象（包含userId,nickname,photoURL,mobile,token）
     */
    public static void userLogin(String uid, String token, String mobile, String nickName, String photoURL,String expirydate, JSONObject info, boolean logoutWhenExit) {
        // The equals calls dereference every string argument, so a null uid, token, mobile,
        // nickname, photo URL or expiry date throws NullPointerException; an empty string skips
        // that field and keeps its earlier value.
        if (uid.equals("") == false) {
            setUid(uid, logoutWhenExit);
        }
        if (mobile.equals("") == false) {
            setMobile(mobile, logoutWhenExit);
        }
        if (token.equals("") == false) {
            setToken(token, logoutWhenExit);
        }
        if (nickName.equals("") == false) {
            setNickname(nickName, logoutWhenExit);
        }
        if (photoURL.equals("") == false) {
            setPhotoURL(photoURL, logoutWhenExit);
        }
        if (expirydate.equals("") == false) {
            setExpiryDate(expirydate, logoutWhenExit);
        }
        // An info object that is null or serializes to "{}" is skipped, so an empty object never
        // overwrites stored extra info.
        if (info != null && info.toString().equals("{}") == false) {
            setExtraInfo(info, logoutWhenExit);
        }

        // The broadcast uses the same "ONLOGINOUT" action that userLogout sends, so receivers get
        // one signal for both login and logout.
        Intent sIntent = new Intent();
        sIntent.setAction("ONLOGINOUT");
        HybridCore.getInstance().getPageManager().getCurrentActivity().sendBroadcast(sIntent);

        Object page = HybridCore.getInstance().getPageManager().getCurrentPage();
        // Only the direct superclass's simple name is matched, so a page two levels below
        // WebGMUFragment or CommonWebFragment falls through to the navigation branch.
        if(page!=null && (page.getClass().getSuperclass().getSimpleName().equals("WebGMUFragment") || page.getClass().getSuperclass().getSimpleName().equals("CommonWebFragment"))){
            Handler mainHandler = new Handler(Looper.getMainLooper());
            // The message is posted to the main looper so onMessage runs on the UI thread; the
            // current page is looked up again when the Runnable runs and may differ from the page
            // checked above.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(HybridCore.getInstance().getPageManager().getCurrentPage() instanceof IHybridPage){
                        ((IHybridPage)HybridCore.getInstance().getPageManager().getCurrentPage()).onMessage(UserManager.USER_LOGIN_MESSAGE, null);
                    }
                }
            });
        }else {
            // With more than two pages on the stack the login screen is treated as pushed over
            // other pages, so navigation follows; with two or fewer pages only a success broadcast
            // is sent.
            if (HybridCore.getInstance().getPageManager().getPageCount() > 2) {
                if (GmuManager.getInstance().getPreviewStatus() == true) {
                    // In preview mode no navigation is done; the "ONLOGINSUCCESS" broadcast is
                    // sent instead.
                    Intent sIntentlogin = new Intent();
                    sIntentlogin.setAction("ONLOGINSUCCESS");
                    HybridCore.getInstance().getPageManager().getCurrentActivity().sendBroadcast(sIntentlogin);
                } else {
                    try {
                        // The "login" config is loaded up to four times in this condition;
                        // presentModally must be present and true, because getBoolean throws
                        // JSONException when the key is missing.
                        if (GmuManager.getInstance().loadGmuConfig("login") != null && GmuManager.getInstance().loadGmuConfig("login").has("inputParams") && GmuManager.getInstance().loadGmuConfig("login").getJSONObject("inputParams") != null && GmuManager.getInstance().loadGmuConfig("login").getJSONObject("inputParams").getBoolean("presentModally")) {
                            // Resetting "switchTabIndex" to "0" is done before navigating back to
                            // the main page.
                            AppConfig.setConfig("switchTabIndex", "0");
                            // The bottom page of the stack (index 0) is compared by fully
                            // qualified class name with the class of the "main" template to learn
                            // whether the main page is already open.
                            Object curpage = HybridCore.getInstance().getPageManager().getPageAt(0);
                            TemplateItem mainpage = HybridCore.getInstance().getTemplateParser().getTemplate("main");
                            if (curpage != null && mainpage != null && curpage.getClass().getName().equals(mainpage.getClassname())) {
                                if (GmuManager.getInstance().getPreviewStatus() == true) {
                                    HybridCore.getInstance().getPageManager().back(4);
                                } else {
                                    // Main is already at the bottom of the stack, so the code goes
                                    // back two pages instead of opening main again.
                                    HybridCore.getInstance().getPageManager().back(2);
                                }
                            } else {
                                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), "gmu://main", null, null);
                                HybridCore.getInstance().getPageManager().clearAllPages();
                            }
                        } else {
                            // Without modal presentation a single back() closes the login page.
                            HybridCore.getInstance().getPageManager().back();
                        }
                    } catch (JSONException e) {
                        // Any JSONException from the nested lookups falls back to the same single
                        // back() as the non-modal case.
                        e.printStackTrace();
                        HybridCore.getInstance().getPageManager().back();
                    }
                }
            } else {
                // This broadcast is sent instead of navigating when the stack holds two or fewer
                // pages.
                Intent sIntentlogin = new Intent();
                sIntentlogin.setAction("ONLOGINSUCCESS");
                HybridCore.getInstance().getPageManager().getCurrentActivity().sendBroadcast(sIntentlogin);
            }
        }
    }

    /**
     * 登出
     */
    public static void userLogout() {
        // Fields are cleared before the broadcast, so receivers that read user data see it already
        // gone.
        clearAll();
        Intent sIntent = new Intent();
        sIntent.setAction("ONLOGINOUT");
        HybridCore.getInstance().getPageManager().getCurrentActivity().sendBroadcast(sIntent);

    }

    /**
     * deleteUid runs first, while the uid still exists, so its finishAllLMATask check still fires;
     * reordering would skip that step.
     */
    public static void clearAll(){
        deleteUid();
        deleteToken();
        deleteMobile();
        deleteNickname();
        deletePhotoURL();
        deleteExtraInfo();
        deleteExpiryDate();
        deleteCountry();
        deleteProvince();
        deleteCity();
        deleteLanguage();
        deleteGender();
    }

    /**
     * 存储登录用户基本信息
     */
    public static void setUserInfo(String uid, String token, String mobile, String nickName, String photoURL,String expirydate, JSONObject info, boolean logoutwhenexit) {
        // Writes the same fields with the same empty-string and null rules as userLogin, but sends
        // no broadcast and changes no page; a changed uid still kills the miniapp process through
        // setUid.
        if (uid.equals("") == false) {
            UserManager.setUid(uid, logoutwhenexit);
        }
        if (mobile.equals("") == false) {
            UserManager.setMobile(mobile, logoutwhenexit);
        }
        if (token.equals("") == false) {
            UserManager.setToken(token, logoutwhenexit);
        }
        if (nickName.equals("") == false) {
            UserManager.setNickname(nickName, logoutwhenexit);
        }
        if (photoURL.equals("") == false) {
            UserManager.setPhotoURL(photoURL, logoutwhenexit);
        }
        if (expirydate.equals("") == false) {
            UserManager.setExpiryDate(expirydate, logoutwhenexit);
        }
        if (info != null && info.toString().equals("{}") == false) {
            UserManager.setExtraInfo(info, logoutwhenexit);
        }
    }

    /**
     * 判断登录用户是否已登录，通过uid判断
     */
    public static boolean userHasLogin() {
        // Only the uid decides login state; a stored token or other fields without a uid count as
        // logged out.
        return !TextUtils.isEmpty(UserManager.getUid());
    }

    /**
     * 存储登录用户拓展对象
     */
    public static void setExtraInfo(JSONObject data, boolean logoutWhenExit) {
        // The object is stored as its JSON text from toString(), and getExtraInfo parses it back.
        if (data != null) {
            if (GmuManager.getInstance().getPreviewStatus() == true) {
                HybridCore.getInstance().writeMemoryConfig("lpruser.extraInfo", data.toString());
            } else {
                if (logoutWhenExit == false) {
                    HybridCore.getInstance().writeConfig("user.extraInfo", data.toString());
                } else {
                    HybridCore.getInstance().deleteConfig("user.extraInfo");
                    HybridCore.getInstance().writeMemoryConfig("user.extraInfo", data.toString());
                }
            }
        }
    }

    /**
     * 获取登录用户拓展信息
     */
    public static JSONObject getExtraInfo() {
        // Stays null when no extra info is stored or when the stored text fails to parse.
        JSONObject ret = null;
        try {
            String param = "";
            if (GmuManager.getInstance().getPreviewStatus() == true) {
                param = HybridCore.getInstance().readMemoryConfig("lpruser.extraInfo");
            } else {
                param = HybridCore.getInstance().readConfig("user.extraInfo");
                if (TextUtils.isEmpty(param)) {
                    param = HybridCore.getInstance().readMemoryConfig("user.extraInfo");
                }
            }
            // Empty text skips parsing; calling the JSONObject constructor on empty text would
            // throw.
            if (TextUtils.isEmpty(param) == false) {
                ret = new JSONObject(param);
            }
        } catch (Exception e) {
            // Malformed stored JSON is only printed, and the method returns null rather than
            // failing.
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 删除登录用户拓展信息
     */
    public static void deleteExtraInfo() {
        // Deletion follows the same mode split as the other fields, so clearAll can wipe the extra
        // info as well.
        if (GmuManager.getInstance().getPreviewStatus() == true) {
            HybridCore.getInstance().deleteMemoryConfig("lpruser.extraInfo");
        } else {
            HybridCore.getInstance().deleteConfig("user.extraInfo");
            HybridCore.getInstance().deleteMemoryConfig("user.extraInfo");
        }
    }

    /**
     * 存储登录用户国家
     */
    public static void setCountry(String data, boolean logoutWhenExit) {
        // Country is stored like the other string fields; only null is rejected.
        if (data != null) {
            if (GmuManager.getInstance().getPreviewStatus() == true) {
                HybridCore.getInstance().writeMemoryConfig("lpruser.country", data);
            } else {
                if (logoutWhenExit == false) {
                    HybridCore.getInstance().writeConfig("user.country", data);
                } else {
                    // The regular entry is dropped so getCountry reads the new memory value.
                    HybridCore.getInstance().deleteConfig("user.country");
                    HybridCore.getInstance().writeMemoryConfig("user.country", data);
                }
            }
        }
    }

    /**
     * 获取登录用户国家
     */
    public static String getCountry() {
        String ret = "";
        // An empty result means no country is stored for the current mode.
        if (GmuManager.getInstance().getPreviewStatus() == true) {
            ret = HybridCore.getInstance().readMemoryConfig("lpruser.country");
        } else {
            ret = HybridCore.getInstance().readConfig("user.country");
            if (TextUtils.isEmpty(ret)) {
                ret = HybridCore.getInstance().readMemoryConfig("user.country");
            }
        }
        return ret;
    }

    /**
     * 删除登录用户国家
     */
    public static void deleteCountry() {
        // Preview mode touches only the "lpruser." entry, leaving normal-mode data in place.
        if (GmuManager.getInstance().getPreviewStatus() == true) {
            HybridCore.getInstance().deleteMemoryConfig("lpruser.country");
        } else {
            HybridCore.getInstance().deleteConfig("user.country");
            HybridCore.getInstance().deleteMemoryConfig("user.country");
        }
    }

    /**
     * 存储登录用户省份
     */
    public static void setProvince(String data, boolean logoutWhenExit) {
        // Province follows the same storage rule as country.
        if (data != null) {
            if (GmuManager.getInstance().getPreviewStatus() == true) {
                HybridCore.getInstance().writeMemoryConfig("lpruser.province", data);
            } else {
                if (logoutWhenExit == false) {
                    HybridCore.getInstance().writeConfig("user.province", data);
                } else {
                    // Regular copy removed before the memory write so it does not shadow the new
                    // value.
                    HybridCore.getInstance().deleteConfig("user.province");
                    HybridCore.getInstance().writeMemoryConfig("user.province", data);
                }
            }
        }
    }

    /**
     * 获取登录用户省份
     */
    public static String getProvince() {
        String ret = "";
        if (GmuManager.getInstance().getPreviewStatus() == true) {
            ret = HybridCore.getInstance().readMemoryConfig("lpruser.province");
        } else {
            ret = HybridCore.getInstance().readConfig("user.province");
            if (TextUtils.isEmpty(ret)) {
                ret = HybridCore.getInstance().readMemoryConfig("user.province");
            }
        }
        return ret;
    }

    /**
     * 删除登录用户省份
     */
    public static void deleteProvince() {
        // Both the regular and the memory entry are cleared outside preview mode.
        if (GmuManager.getInstance().getPreviewStatus() == true) {
            HybridCore.getInstance().deleteMemoryConfig("lpruser.province");
        } else {
            HybridCore.getInstance().deleteConfig("user.province");
            HybridCore.getInstance().deleteMemoryConfig("user.province");
        }
    }

    /**
     * 存储登录用户城市
     */
    public static void setCity(String data, boolean logoutWhenExit) {
        // City follows the same storage rule as country and province.
        if (data != null) {
            if (GmuManager.getInstance().getPreviewStatus() == true) {
                HybridCore.getInstance().writeMemoryConfig("lpruser.city", data);
            } else {
                if (logoutWhenExit == false) {
                    HybridCore.getInstance().writeConfig("user.city", data);
                } else {
                    // Regular copy removed so getCity does not return an earlier city.
                    HybridCore.getInstance().deleteConfig("user.city");
                    HybridCore.getInstance().writeMemoryConfig("user.city", data);
                }
            }
        }
    }

    /**
     * 获取登录用户城市
     */
    public static String getCity() {
        String ret = "";
        // Same lookup order as the other getters: memory only in preview mode, else regular config
        // then memory.
        if (GmuManager.getInstance().getPreviewStatus() == true) {
            ret = HybridCore.getInstance().readMemoryConfig("lpruser.city");
        } else {
            ret = HybridCore.getInstance().readConfig("user.city");
            if (TextUtils.isEmpty(ret)) {
                ret = HybridCore.getInstance().readMemoryConfig("user.city");
            }
        }
        return ret;
    }

    /**
     * 删除登录用户城市
     */
    public static void deleteCity() {
        // Removes the city from the store set for the current mode.
        if (GmuManager.getInstance().getPreviewStatus() == true) {
            HybridCore.getInstance().deleteMemoryConfig("lpruser.city");
        } else {
            HybridCore.getInstance().deleteConfig("user.city");
            HybridCore.getInstance().deleteMemoryConfig("user.city");
        }
    }

    /**
     * 存储登录用户语言
     */
    public static void setLanguage(String data, boolean logoutWhenExit) {
        // The language is written to config like the other fields, but getLanguage below never
        // reads it back.
        if (data != null) {
            if (GmuManager.getInstance().getPreviewStatus() == true) {
                HybridCore.getInstance().writeMemoryConfig("lpruser.language", data);
            } else {
                if (logoutWhenExit == false) {
                    HybridCore.getInstance().writeConfig("user.language", data);
                } else {
                    HybridCore.getInstance().deleteConfig("user.language");
                    HybridCore.getInstance().writeMemoryConfig("user.language", data);
                }
            }
        }
    }

    /**
     * 获取登录用户语言
     */
    public static String getLanguage() {
        // Returns the constant "zh_CN" without consulting any store, so a value saved by
        // setLanguage has no effect on this result.
        String ret = "zh_CN";//默认是中文环境
        return ret;
    }

    /**
     * 删除登录用户语言
     */
    public static void deleteLanguage() {
        // Removes whatever setLanguage stored, for the current mode.
        if (GmuManager.getInstance().getPreviewStatus() == true) {
            HybridCore.getInstance().deleteMemoryConfig("lpruser.language");
        } else {
            HybridCore.getInstance().deleteConfig("user.language");
            HybridCore.getInstance().deleteMemoryConfig("user.language");
        }
    }

    /**
     * 存储登录用户性别
     */
    public static void setGender(int data, boolean logoutWhenExit) {
        // Only 0, 1 and 2 are accepted; any other number, such as 5 or -1, is ignored silently and
        // the previous gender stays stored.
        if (data == 0 || data == 1 || data == 2) {
            if (GmuManager.getInstance().getPreviewStatus() == true) {
                // The int is turned into text by string concatenation, so a gender of 2 is stored
                // as "2".
                HybridCore.getInstance().writeMemoryConfig("lpruser.gender", "" + data);
            } else {
                if (logoutWhenExit == false) {
                    HybridCore.getInstance().writeConfig("user.gender", "" + data);
                } else {
                    HybridCore.getInstance().deleteConfig("user.gender");
                    HybridCore.getInstance().writeMemoryConfig("user.gender", "" + data);
                }
            }
        }
    }

    /**
     * 获取登录用户性别
     */
    public static int getGender() {
        String ret = "";
        if (GmuManager.getInstance().getPreviewStatus() == true) {
            ret = HybridCore.getInstance().readMemoryConfig("lpruser.gender");
        } else {
            ret = HybridCore.getInstance().readConfig("user.gender");
            if (TextUtils.isEmpty(ret)) {
                ret = HybridCore.getInstance().readMemoryConfig("user.gender");
            }
        }
        // A missing value reads as 0, the same as a stored 0; stored text that is not a number
        // would throw NumberFormatException, since nothing here catches it.
        return TextUtils.isEmpty(ret) ? 0 : Integer.valueOf(ret);
    }

    /**
     * 删除登录用户性别
     */
    public static void deleteGender() {
        // Clears the gender for the current mode, after which getGender returns 0.
        if (GmuManager.getInstance().getPreviewStatus() == true) {
            HybridCore.getInstance().deleteMemoryConfig("lpruser.gender");
        } else {
            HybridCore.getInstance().deleteConfig("user.gender");
            HybridCore.getInstance().deleteMemoryConfig("user.gender");
        }
    }
}
