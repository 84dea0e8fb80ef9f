/*
 * Builds and runs a share flow around one process-wide instance. setShareParams stores the content
 * to share. initShareDialog reads per-channel GmuConfig entries into an ordered widget list and a
 * name-to-config map, then initShareWidget hands each widget its channel's config JSON.
 * showShareDialog turns the list into an ActionSheetDialog whose item listeners call startShare
 * with a list index; startShare fills empty fields from that channel's input params, then either
 * launches a channel activity by reflection or lets the widget share itself. share() skips the
 * dialog: it maps a channel string to one map entry, fills defaults into local values and
 * dispatches the same way, with a separate path for system file shares.
 */
package com.wellebex.share.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.plugin.ClassManager;
import com.wellebex.share.ShareFileUtils;
import com.wellebex.share.SystemShare;
import com.wellebex.share.consts.WidgetNameConstants;
import com.wellebex.share.dialog.ActionSheetDialog;
import com.wellebex.share.utils.CheckClientUtil;
import com.wellebex.share.utils.MessageUtils;
import com.wellebex.share.widget.CopyShareWidget;
import com.wellebex.share.widget.IShareCallBack;
import com.wellebex.share.widget.IShareWidget;
import com.wellebex.share.widget.MoreShareWidget;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享类
 */
public class ShareManager {
    /**
     * Context captured by setShareParams, or by share() when it has to build the config map
     * lazily. It is used for install checks, asset loading, widget init and the dialog.
     */
    private Context mContext;

    /**
     * Share content as last set by setShareParams. startShare and the fallback branch of
     * initShareDialog may write configured defaults into empty fields here, and those writes
     * persist until the next setShareParams.
     */
    private String mTitle;
    private String mDesc;
    private String mUrl;
    /**
     * setShareParams never leaves this empty: null or "" becomes SHARE_TYPE_WEBPAGE. Default
     * title, content and url filling runs only while it equals SHARE_TYPE_WEBPAGE.
     */
    private String mType = SHARE_TYPE_WEBPAGE;
    /**
     * Picture to share. A null or recycled bitmap lets a configured "image" asset replace it.
     */
    private Bitmap mBitmap;

    /**
     * Latest dialog built by showShareDialog; shareDialogDismiss and item clicks act on this
     * reference only.
     */
    private ActionSheetDialog mShareSheetDialog;
    /**
     * Completion callback passed to widgets and channel activities. share() sets it to null after
     * calling shareFailed, so one registration hears at most one failure from that method.
     */
    private IShareCallBack iShareCallBack;

    /**
     * Widgets in dialog order, rebuilt from scratch on every initShareDialog call. A widget's list
     * position is the index that the dialog listeners pass to startShare.
     */
    private ArrayList<IShareWidget> mList;
    /**
     * Channel configs keyed by widget display name (QQ, 微信, 朋友圈, 微博, 钉钉, 复制, 更多). initShareWidget,
     * startShare and share() look configs up by these exact strings, so a widget's getName must
     * match its key.
     */
    private HashMap<String, GmuConfig> mAppIdConfigs;
    /**
     * Holds the SystemShare built for the last file share through share(); nothing else in this
     * class reads it.
     */
    private SystemShare mSystemShare;
    private static final String TAG = ShareManager.class.getSimpleName();
    /**
     * Created lazily by getInstance. All share state lives on this one object, so content and
     * callbacks set by one caller stay visible to the next.
     */
    private static ShareManager mInstance = null;

    /**
     * Values for sharetype and mType. Only SHARE_TYPE_WEBPAGE triggers default title, content and
     * url filling, and SHARE_TYPE_FILE takes the system file-share path in share().
     */
    public static final String SHARE_TYPE_FILE = "file";
    public static final String SHARE_TYPE_IMAGE = "image";
    public static final String SHARE_TYPE_WEBPAGE = "webpage";
    /**
     * Channel names accepted by share(name, ...). Each maps to one key of mAppIdConfigs, for
     * example SHARE_VIA_TYPE_FRIENDS to 朋友圈 and SHARE_VIA_TYPE_SYSTEM to 更多.
     */
    public static final String SHARE_VIA_TYPE_WEIXIN = "weixin";
    public static final String SHARE_VIA_TYPE_FRIENDS = "weixin_timeline";
    public static final String SHARE_VIA_TYPE_WEIBO = "weibo";
    public static final String SHARE_VIA_TYPE_QQ = "qq";
    public static final String SHARE_VIA_TYPE_SYSTEM = "system";
    public static final String SHARE_VIA_TYPE_DINGDING = "dingtalk";

    /**
     * Synchronized, so two threads calling first at the same moment still end up with a single
     * instance.
     */
    public static synchronized ShareManager getInstance() {
        if (mInstance == null) {
            mInstance = new ShareManager();
        }
        return mInstance;
    }

    /**
     * 设置分享参数
     * @param context 上下文
     */
    public void setShareParams(final Context context, final String title, final String url, final String desc,
            final Bitmap bitmap) {
        // Same as the six-argument overload with the share type fixed to SHARE_TYPE_WEBPAGE.
        setShareParams(context, title, url, desc, bitmap, SHARE_TYPE_WEBPAGE);

    }

    /**
     * Replaces all share content, then rebuilds the channel list and map and initializes every
     * widget. Because the list is rebuilt, widgets added earlier through addShareWidget are
     * dropped; add them after this call and before showShareDialog.
     */
    public void setShareParams(final Context context, final String title, final String url, final String desc,
            final Bitmap bitmap, final String sharetype) {
        mContext = context;
        mTitle = title;
        mUrl = url;
        mDesc = desc;
        mBitmap = bitmap;

        // Example: a sharetype of null or "" gives "webpage", while "image" is stored as is.
        if (!TextUtils.isEmpty(sharetype)){
            mType = sharetype;
        }else{
            mType = SHARE_TYPE_WEBPAGE;
        }
        // initShareDialog must run first, because initShareWidget reads the mList and
        // mAppIdConfigs it creates. Its fallback branch also reads mContext and may overwrite the
        // content fields just set above.
        initShareDialog();
        initShareWidget();
    }

    /**
     * 初始化分享弹出框内容
     */
    private void initShareDialog() {
        // Fresh containers on every call, so nothing from an earlier setShareParams or from a lazy
        // init in share() survives.
        mList = new ArrayList<IShareWidget>();
        mAppIdConfigs = new HashMap<>();
        Class<?> clazz;
        IShareWidget widget;
        // One config is requested per channel, and a null result means that channel is not
        // configured. When all four social configs are null, the fallback branch further down
        // reads a single "share" config instead.
        GmuConfig qqconfig = GmuManager.getInstance().parseGmuConfig("gmu://socialqq");
        GmuConfig wechatconfig = GmuManager.getInstance().parseGmuConfig("gmu://socialwechat");
        GmuConfig weiboconfig = GmuManager.getInstance().parseGmuConfig("gmu://socialweibo");
        GmuConfig dingtalkconfig = GmuManager.getInstance().parseGmuConfig("gmu://socialdingtalk");
        GmuConfig systemconfig = GmuManager.getInstance().parseGmuConfig("gmu://socialsystem");
        JSONObject mAppIdConfig;
        // Entries are appended in the order QQ, 微信, 朋友圈, 微博, 钉钉, 复制, 更多, which becomes the dialog
        // order.
        if (qqconfig != null) {
            mAppIdConfig = qqconfig.getConfig();
            qqconfig.getInputParams();
            // The map entry is stored even when no widget is added, so share("qq", ...) can still
            // select the QQ branch.
            mAppIdConfigs.put("QQ", qqconfig);
            // The widget needs a non-empty qq_appId; a missing or empty id leaves the map entry
            // but no dialog item.
            if (mAppIdConfig != null && mAppIdConfig.has("qq_appId") && mAppIdConfig.optString("qq_appId").length() > 0) {
                // If judgeAppIsInstalled is absent or false, the widget is added unconditionally;
                // if true, only when CheckClientUtil reports the client. optBoolean yields false
                // for values that are neither booleans nor "true"/"false" strings, so such a value
                // also skips the check.
                if (!mAppIdConfig.has("judgeAppIsInstalled") || !mAppIdConfig.optBoolean("judgeAppIsInstalled")) {
                    // The widget class is looked up by name through ClassManager and built with
                    // its (String, int) constructor. Any exception during construction is printed
                    // and the channel is left out of the list.
                    clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.QQShareWidget");
                    try {
                        widget = (IShareWidget) clazz.getConstructor(String.class, int.class).newInstance("QQ",
                                WidgetNameConstants.QQ_ICON);
                        mList.add(widget);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (CheckClientUtil.isQQInstall(mContext)) {
                        clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.QQShareWidget");
                        try {
                            widget = (IShareWidget) clazz.getConstructor(String.class, int.class).newInstance("QQ",
                                    WidgetNameConstants.QQ_ICON);
                            mList.add(widget);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    }
                }
            }
        }

        // One 微信 config backs two items, 微信 and 朋友圈. Each has its own flag, but both need a
        // non-empty wechat_appKey.
        if (wechatconfig != null) {
            mAppIdConfig = wechatconfig.getConfig();
            // Stored before any check, like the QQ entry; the 朋友圈 entry below is stored only when
            // that item is not disabled.
            mAppIdConfigs.put("微信", wechatconfig);
            if (mAppIdConfig.has("wechat_appKey")
                    && mAppIdConfig.optString("wechat_appKey").length() > 0) {
                // optString turns boolean false into "false" as well, so either false or "false"
                // hides the 微信 item. Any other value, or no key at all, keeps it.
                if (!mAppIdConfig.has("shareWeixinSession")
                        || !mAppIdConfig.optString("shareWeixinSession").equals("false")) {
                    if (!mAppIdConfig.has("judgeAppIsInstalled") || !mAppIdConfig.optBoolean("judgeAppIsInstalled")) {
                        clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.WeiXinShareWidget");
                        try {
                            widget = (IShareWidget) clazz.getConstructor(String.class, int.class).newInstance("微信",
                                    WidgetNameConstants.WEIXIN_ICON);
                            mList.add(widget);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (CheckClientUtil.isWxInstall(mContext)) {
                            clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.WeiXinShareWidget");
                            try {
                                widget = (IShareWidget) clazz.getConstructor(String.class, int.class).newInstance("微信",
                                        WidgetNameConstants.WEIXIN_ICON);
                                mList.add(widget);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // The same rule applies to the 朋友圈 item under shareWeixinFriend. It is independent
                // of shareWeixinSession, so a config can show 朋友圈 without 微信.
                if (!mAppIdConfig.has("shareWeixinFriend")
                        || !mAppIdConfig.optString("shareWeixinFriend").equals("false")) {
                    // This is the only place this branch adds 朋友圈 to the map. If shareWeixinFriend
                    // disables the item, share("weixin_timeline", ...) finds no entry and reports
                    // a wrong channel name.
                    mAppIdConfigs.put("朋友圈", wechatconfig);
                    if (!mAppIdConfig.has("judgeAppIsInstalled") || !mAppIdConfig.optBoolean("judgeAppIsInstalled")) {
                        clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.FriendsCircleShareWidget");
                        try {
                            widget = (IShareWidget) clazz.getConstructor(String.class, int.class).newInstance("朋友圈",
                                    WidgetNameConstants.FRIENDS_ICON);
                            mList.add(widget);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (CheckClientUtil.isWxInstall(mContext)) {
                            clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.FriendsCircleShareWidget");
                            try {
                                widget = (IShareWidget) clazz.getConstructor(String.class, int.class).newInstance(
                                        "朋友圈", WidgetNameConstants.FRIENDS_ICON);
                                mList.add(widget);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        // Needs a non-empty weibo_appKey; when the install check is enabled it uses
        // CheckClientUtil.isWeiboInstall.
        if (weiboconfig != null) {
            mAppIdConfig = weiboconfig.getConfig();

            mAppIdConfigs.put("微博", weiboconfig);

            if (mAppIdConfig.has("weibo_appKey")
                    && mAppIdConfig.optString("weibo_appKey").length() > 0) {
                if (!mAppIdConfig.has("judgeAppIsInstalled") || !mAppIdConfig.optBoolean("judgeAppIsInstalled")) {
                    clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.SinaWeiboShareWidget");
                    try {
                        widget = (IShareWidget) clazz.getConstructor(String.class, int.class).newInstance("微博",
                                WidgetNameConstants.SINA_WEIBO_ICON);
                        mList.add(widget);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (CheckClientUtil.isWeiboInstall(mContext)) {
                        clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.SinaWeiboShareWidget");
                        try {
                            widget = (IShareWidget) clazz.getConstructor(String.class, int.class).newInstance("微博",
                                    WidgetNameConstants.SINA_WEIBO_ICON);
                            mList.add(widget);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // Same pattern keyed on dingtalk_appKey, with CheckClientUtil.isDingdingInstall as the
        // install check.
        if (dingtalkconfig != null) {
            mAppIdConfig = dingtalkconfig.getConfig();

            mAppIdConfigs.put("钉钉", dingtalkconfig);

            if (mAppIdConfig.has("dingtalk_appKey")
                    && mAppIdConfig.optString("dingtalk_appKey").length() > 0) {
                if (!mAppIdConfig.has("judgeAppIsInstalled") || !mAppIdConfig.optBoolean("judgeAppIsInstalled")) {
                    clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.DingDingShareWidget");
                    try {
                        widget = (IShareWidget) clazz.getConstructor(String.class, int.class).newInstance("钉钉",
                                WidgetNameConstants.DINGDING_ICON);
                        mList.add(widget);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (CheckClientUtil.isDingdingInstall(mContext)) {
                        clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.DingDingShareWidget");
                        try {
                            widget = (IShareWidget) clazz.getConstructor(String.class, int.class).newInstance("钉钉",
                                    WidgetNameConstants.DINGDING_ICON);
                            mList.add(widget);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // The system config backs the two local widgets, 复制 and 更多, which are built directly
        // rather than by reflection.
        if (systemconfig != null) {
            mAppIdConfig = systemconfig.getConfig();

            // Both keys point at one config object, so both items share its input params when
            // startShare fills defaults.
            mAppIdConfigs.put("复制", systemconfig);
            mAppIdConfigs.put("更多", systemconfig);
            // The copy item is opt-in: it appears only when showCopyUrl is present and reads as
            // true.
            if (mAppIdConfig.has("showCopyUrl")
                    && mAppIdConfig.optBoolean("showCopyUrl", false)) {
                widget = new CopyShareWidget("复制", WidgetNameConstants.COPY_ICON);
                mList.add(widget);
            }

            // The more item is opt-out. With the key present, a false or "false" value shows it
            // and true hides it. An unreadable value such as 1 also hides it, because optBoolean
            // then returns its fallback of true.
            if (!mAppIdConfig.has("disableSystemShare")
                    || !mAppIdConfig.optBoolean("disableSystemShare", true)) {
                widget = new MoreShareWidget("更多", WidgetNameConstants.MORE_ICON);
                mList.add(widget);
            }
        }

        // The fallback runs only when none of the four social channels has its own config. The
        // system config does not count, so a setup with only the system config also reads the
        // "share" config here.
        if (qqconfig == null && wechatconfig == null && weiboconfig == null && dingtalkconfig == null) {
            GmuConfig sharegmuconfig = GmuManager.getInstance().parseGmuConfig("share", null, null);
            if (sharegmuconfig != null) {
                // Config and input params come from fresh parses of the same "share" config rather
                // than from sharegmuconfig.
                mAppIdConfig = GmuManager.getInstance().parseGmuConfig("share", null, null).getConfig();
                JSONObject mAppIdDefaultValue = GmuManager.getInstance().parseGmuConfig("share", null, null)
                        .getInputParams();
                // An absent input-params object becomes empty, so every default check below finds
                // no key and leaves the fields as they are.
                if (mAppIdDefaultValue == null) {
                    mAppIdDefaultValue = new JSONObject();
                }
                // An absent config likewise becomes empty; no channel qualifies, and the 更多 item
                // is still added because disableSystemShare is missing.
                if (mAppIdConfig == null) {
                    mAppIdConfig = new JSONObject();
                }
                // getBoolean throws JSONException for values that are neither booleans nor
                // "true"/"false" strings. One such throw jumps to the catch at the end and skips
                // every channel, the 复制 and 更多 items, and the defaults after it. Example:
                // judgeAppIsInstalled set to "yes".
                try {

                    // Two separate GmuConfig objects are built whose config holds only the app key. Because
                    // the 微信 and 朋友圈 entries carry no input params, startShare finds no
                    // per-channel defaults for them later.
                    if (mAppIdConfig.has("wechat_appKey") && mAppIdConfig.getString("wechat_appKey").length() > 0) {
                        JSONObject appIdConfig = new JSONObject();
                        appIdConfig.put("wechat_appKey", mAppIdConfig.optString("wechat_appKey"));
                        wechatconfig = new GmuConfig(new JSONObject().put("config", appIdConfig));
                        mAppIdConfigs.put("微信", wechatconfig);

                        appIdConfig = new JSONObject();
                        appIdConfig.put("wechat_appKey", mAppIdConfig.optString("wechat_appKey"));
                        wechatconfig = new GmuConfig(new JSONObject().put("config", appIdConfig));
                        mAppIdConfigs.put("朋友圈", wechatconfig);

                        // Session and friend gating work as in the per-channel branch, but here
                        // both the 微信 and 朋友圈 map entries exist whatever the flags say.
                        if (!mAppIdConfig.has("shareWeixinSession")
                                || !mAppIdConfig.getString("shareWeixinSession").equals("false")) {

                            // A non-boolean judgeAppIsInstalled here ends the whole fallback at
                            // the catch, whereas the per-channel branch treats the same value as
                            // false.
                            if (!mAppIdConfig.has("judgeAppIsInstalled")
                                    || !mAppIdConfig.getBoolean("judgeAppIsInstalled")) {
                                clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.WeiXinShareWidget");
                                try {
                                    widget = (IShareWidget) clazz.getConstructor(String.class, int.class).newInstance(
                                            "微信", WidgetNameConstants.WEIXIN_ICON);
                                    mList.add(widget);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (CheckClientUtil.isWxInstall(mContext)) {
                                    clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.WeiXinShareWidget");
                                    try {
                                        widget = (IShareWidget) clazz.getConstructor(String.class, int.class)
                                                .newInstance("微信", WidgetNameConstants.WEIXIN_ICON);
                                        mList.add(widget);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // The 朋友圈 item is gated only by shareWeixinFriend, independently of the 微信
                        // decision just made.
                        if (!mAppIdConfig.has("shareWeixinFriend")
                                || !mAppIdConfig.getString("shareWeixinFriend").equals("false")) {
                            if (!mAppIdConfig.has("judgeAppIsInstalled")
                                    || !mAppIdConfig.getBoolean("judgeAppIsInstalled")) {
                                clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.FriendsCircleShareWidget");
                                try {
                                    widget = (IShareWidget) clazz.getConstructor(String.class, int.class).newInstance(
                                            "朋友圈", WidgetNameConstants.FRIENDS_ICON);
                                    mList.add(widget);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (CheckClientUtil.isWxInstall(mContext)) {
                                    clazz = ClassManager
                                            .getClass("com.wellebex.sharegmu.widget.FriendsCircleShareWidget");
                                    try {
                                        widget = (IShareWidget) clazz.getConstructor(String.class, int.class)
                                                .newInstance("朋友圈", WidgetNameConstants.FRIENDS_ICON);
                                        mList.add(widget);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                    // QQ comes after 微信 and 朋友圈 in this branch, so the fallback dialog order is
                    // 微信, 朋友圈, QQ, 微博, 钉钉, 复制, 更多.
                    if (mAppIdConfig.has("qq_appId") && mAppIdConfig.getString("qq_appId").length() > 0) {
                        // The QQ map entry is built the same way as the 微信 entries above, holding
                        // only qq_appId.
                        JSONObject appIdConfig = new JSONObject();
                        appIdConfig.put("qq_appId", mAppIdConfig.optString("qq_appId"));
                        qqconfig = new GmuConfig(new JSONObject().put("config", appIdConfig));
                        mAppIdConfigs.put("QQ", qqconfig);
                        if (!mAppIdConfig.has("judgeAppIsInstalled") || !mAppIdConfig.getBoolean("judgeAppIsInstalled")) {
                            clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.QQShareWidget");
                            try {
                                widget = (IShareWidget) clazz.getConstructor(String.class, int.class).newInstance("QQ",
                                        WidgetNameConstants.QQ_ICON);
                                mList.add(widget);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (CheckClientUtil.isQQInstall(mContext)) {
                                clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.QQShareWidget");
                                try {
                                    widget = (IShareWidget) clazz.getConstructor(String.class, int.class).newInstance(
                                            "QQ", WidgetNameConstants.QQ_ICON);
                                    mList.add(widget);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // Same pattern for 微博, using weibo_appKey and the isWeiboInstall check.
                    if (mAppIdConfig.has("weibo_appKey") && mAppIdConfig.getString("weibo_appKey").length() > 0) {
                        JSONObject appIdConfig = new JSONObject();
                        appIdConfig.put("weibo_appKey", mAppIdConfig.optString("weibo_appKey"));
                        weiboconfig = new GmuConfig(new JSONObject().put("config", appIdConfig));
                        mAppIdConfigs.put("微博", weiboconfig);

                        if (!mAppIdConfig.has("judgeAppIsInstalled") || !mAppIdConfig.getBoolean("judgeAppIsInstalled")) {
                            clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.SinaWeiboShareWidget");
                            try {
                                widget = (IShareWidget) clazz.getConstructor(String.class, int.class).newInstance("微博",
                                        WidgetNameConstants.SINA_WEIBO_ICON);
                                mList.add(widget);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (CheckClientUtil.isWeiboInstall(mContext)) {
                                clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.SinaWeiboShareWidget");
                                try {
                                    widget = (IShareWidget) clazz.getConstructor(String.class, int.class).newInstance(
                                            "微博", WidgetNameConstants.SINA_WEIBO_ICON);
                                    mList.add(widget);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // Same pattern for 钉钉, using dingtalk_appKey and the isDingdingInstall check.
                    if (mAppIdConfig.has("dingtalk_appKey")
                            && mAppIdConfig.getString("dingtalk_appKey").length() > 0) {
                        JSONObject appIdConfig = new JSONObject();
                        appIdConfig.put("dingtalk_appKey", mAppIdConfig.optString("dingtalk_appKey"));
                        dingtalkconfig = new GmuConfig(new JSONObject().put("config", appIdConfig));
                        mAppIdConfigs.put("钉钉", dingtalkconfig);

                        if (!mAppIdConfig.has("judgeAppIsInstalled") || !mAppIdConfig.getBoolean("judgeAppIsInstalled")) {
                            clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.DingDingShareWidget");
                            try {
                                widget = (IShareWidget) clazz.getConstructor(String.class, int.class).newInstance("钉钉",
                                        WidgetNameConstants.DINGDING_ICON);
                                mList.add(widget);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (CheckClientUtil.isDingdingInstall(mContext)) {
                                clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.DingDingShareWidget");
                                try {
                                    widget = (IShareWidget) clazz.getConstructor(String.class, int.class).newInstance(
                                            "钉钉", WidgetNameConstants.DINGDING_ICON);
                                    mList.add(widget);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // initShareWidget looks every widget up by name, so Copy and More need entries
                    mAppIdConfigs.put("复制", sharegmuconfig);
                    mAppIdConfigs.put("更多", sharegmuconfig);
                    // Unlike the system branch's optBoolean, getBoolean throws on a non-boolean
                    // showCopyUrl, which also skips 更多 and the defaults below.
                    if (mAppIdConfig.has("showCopyUrl") && mAppIdConfig.getBoolean("showCopyUrl")) {
                        widget = new CopyShareWidget("复制", WidgetNameConstants.COPY_ICON);
                        mList.add(widget);
                    }

                    // A present but non-boolean disableSystemShare throws here instead of hiding
                    // the item; a missing or false value shows 更多.
                    if (!mAppIdConfig.has("disableSystemShare") || !mAppIdConfig.getBoolean("disableSystemShare")) {
                        widget = new MoreShareWidget("更多", WidgetNameConstants.MORE_ICON);
                        mList.add(widget);
                    }

                    // In this branch the "share" input params are written into the fields at init
                    // time, for webpage shares and only into empty fields. Example: mTitle "" with
                    // params title "Hello" gives mTitle "Hello", while a caller title "Hi" is
                    // kept.
                    if ((mType.equals(ShareManager.SHARE_TYPE_WEBPAGE)) && TextUtils.isEmpty(mTitle)
                            && mAppIdDefaultValue.has("title") && mAppIdDefaultValue.getString("title").length() > 0) {
                        mTitle = mAppIdDefaultValue.getString("title");
                    }
                    if ((mType.equals(ShareManager.SHARE_TYPE_WEBPAGE)) && TextUtils.isEmpty(mDesc)
                            && mAppIdDefaultValue.has("content") && mAppIdDefaultValue.getString("content").length() > 0) {
                        mDesc = mAppIdDefaultValue.getString("content");
                    }
                    if ((mType.equals(ShareManager.SHARE_TYPE_WEBPAGE)) && TextUtils.isEmpty(mUrl)
                            && mAppIdDefaultValue.has("url") && mAppIdDefaultValue.getString("url").length() > 0) {
                        mUrl = mAppIdDefaultValue.getString("url");
                    }

                    if (TextUtils.isEmpty(mType) && mAppIdDefaultValue.has("type")
                            && mAppIdDefaultValue.getString("type").length() > 0) {
                        mType = mAppIdDefaultValue.getString("type");
                    }

                    // A non-empty "image" names a PNG asset. It replaces mBitmap only when mBitmap
                    // is null or recycled, whatever the share type.
                    if ((mBitmap == null || mBitmap.isRecycled()) && mAppIdDefaultValue.has("image")
                            && mAppIdDefaultValue.getString("image").length() > 0) {
                        try {
                            InputStream input = null;
                            // The asset path is GmuUtils.constructAssetName("gmu/gmu_icon")
                            // followed by "/<image>.png"; for example, image "logo" requests that
                            // prefix plus "/logo.png". An IOException such as a missing asset is
                            // printed, and mBitmap keeps its value.
                            input = mContext.getAssets().open(
                                    String.format(GmuUtils.constructAssetName("gmu/gmu_icon") + "/%s.png",
                                            mAppIdDefaultValue.getString("image")));
                            mBitmap = BitmapFactory.decodeStream(input);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    // Any JSONException in the fallback ends up here and is only printed. Entries
                    // added before the throw stay in mList and mAppIdConfigs.
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 初始化各分享类型
     */
    private void initShareWidget() {
        // Runs right after initShareDialog in setShareParams. Every widget in the list has a map
        // entry under its exact name, and init receives that entry's config JSON.
        if (mList != null) {
            for (IShareWidget widget : mList) {
                // get returns null for a name with no key, and this line would then throw. The
                // names used when building widgets in initShareDialog must therefore stay in step
                // with the map keys put there.
                widget.init(mContext, mAppIdConfigs.get(widget.getName()).getConfig());
            }
        }
    }

    /**
     * 添加分享类型，若最后一项为“更多”则插入其前，否则添加至最后
     */
    public void addShareWidget(IShareWidget widget) {
        // Does nothing when no list exists yet or it is empty, so setShareParams must already have
        // produced at least one widget.
        if (mList != null && mList.size() > 0) {
            // contains uses equals, so adding the same widget twice keeps one copy.
            if (!mList.contains(widget)) {
                // Both tests must pass: the last entry is a MoreShareWidget and it is named 更多.
                // Example: [QQ, 微信, 更多] plus X gives [QQ, 微信, X, 更多]; [QQ, 微信] plus X gives [QQ,
                // 微信, X].
                boolean isMoreWidgetVisible = (mList.get(mList.size() - 1) instanceof MoreShareWidget);
                boolean isMoreWidgetName = ("更多".equals(mList.get(mList.size() - 1).getName()));
                if (isMoreWidgetVisible && isMoreWidgetName) {
                    // The 更多 entry is removed and re-appended so it stays last. A widget added
                    // here gets no init call from this class, and startShare skips default filling
                    // when its name has no map entry.
                    IShareWidget moreWidget = mList.remove(mList.size() - 1);
                    mList.add(widget);
                    mList.add(moreWidget);
                } else {
                    mList.add(widget);
                }
            }
        }
    }

    /**
     * 展示分享弹出框
     */
    public void showShareDialog() {

        // With no list or an empty list, nothing is shown and no new dialog is created, so
        // shareDialogDismiss still refers to any earlier one.
        if (mList != null && mList.size() > 0) {
            // Each call builds a new dialog, and the field keeps only the latest one, which is the
            // one item clicks close.
            mShareSheetDialog = new ActionSheetDialog(mContext);
            mShareSheetDialog.setTitle("分享到");
            for (IShareWidget widget : mList) {
                // indexOf returns the first equal entry, so both the item position and the
                // listener index equal the widget's list slot. startShare reads mList at click
                // time, so that slot must still hold the same widget when the item is tapped.
                mShareSheetDialog.addActionItem(mShareSheetDialog.new ActionItem(widget.getName(), widget.getIcon(),
                        mList.indexOf(widget), new OnSelectShareClickListener(mList.indexOf(widget))));
            }
            mShareSheetDialog.show();
        }
    }

    /**
     * 设置分享完成后回调函数
     * 
     * @param iShareCallBack
     *            回调函数
     */
    public void setiShareCallBack(IShareCallBack iShareCallBack) {
        // Can be replaced at any time. share() clears it after reporting a failure, so callers set
        // it again before each direct share that should report back.
        this.iShareCallBack = iShareCallBack;
    }

    /**
     * 确认选择后分享
     * 
     * @param which
     *            用户选择
     */
    private void startShare(int which) {
        // Called from a dialog item click with the index captured when the dialog was built.
        if (mList != null) {
            // An index past the end shows the 分享失败 toast and shares nothing. This can happen when
            // setShareParams rebuilt a shorter list while the dialog was open.
            if (mList.size() <= which) {
                MessageUtils.showToast(mContext, "分享失败");
            } else {
                if (mAppIdConfigs != null) {
                    // The selected widget's name picks its config. A widget with no entry, or an
                    // entry without input params, shares the content unchanged.
                    GmuConfig config = mAppIdConfigs.get(mList.get(which).getName());
                    if (config != null) {
                        JSONObject mAppIdDefaultValue = config.getInputParams();
                        if (mAppIdDefaultValue != null) {
                            // Defaults go into the fields themselves, so they persist into later
                            // shares until setShareParams resets them. Example: mType "webpage",
                            // mTitle "" and params title "Hello" make mTitle "Hello"; with mType
                            // "image" the title stays empty.
                            if ((mType.equals(ShareManager.SHARE_TYPE_WEBPAGE))
                                    && TextUtils.isEmpty(mTitle)&&mAppIdDefaultValue.has("title")
                                    && mAppIdDefaultValue.optString("title").length() > 0) {
                                mTitle = mAppIdDefaultValue.optString("title");
                            }
                            if ((mType.equals(ShareManager.SHARE_TYPE_WEBPAGE))
                                    && TextUtils.isEmpty(mDesc)&& mAppIdDefaultValue.has("content")
                                    && mAppIdDefaultValue.optString("content").length() > 0) {
                                mDesc = mAppIdDefaultValue.optString("content");
                            }
                            if ((mType.equals(ShareManager.SHARE_TYPE_WEBPAGE))
                                    && TextUtils.isEmpty(mUrl)&& mAppIdDefaultValue.has("url")
                                    && mAppIdDefaultValue.optString("url").length() > 0) {
                                mUrl = mAppIdDefaultValue.optString("url");
                            }
                            if (TextUtils.isEmpty(mType)&& mAppIdDefaultValue.has("type")
                                    && mAppIdDefaultValue.optString("type").length() > 0) {
                                mType = mAppIdDefaultValue.optString("type");
                            }
                            // The "image" default applies to any share type when no usable bitmap
                            // is held. It loads the same asset path as initShareDialog, and a
                            // failed load leaves mBitmap unchanged.
                            if ((mBitmap == null || mBitmap.isRecycled())&& mAppIdDefaultValue.has("image")
                                    && mAppIdDefaultValue.optString("image").length() > 0) {
                                try {
                                    InputStream input = null;
                                    input = mContext.getAssets().open(
                                            String.format(GmuUtils.constructAssetName("gmu/gmu_icon") + "/%s.png",
                                                    mAppIdDefaultValue.optString("image")));
                                    mBitmap = BitmapFactory.decodeStream(input);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                Class<?> clazz;
                IShareWidget item = mList.get(which);
                // 微博 and QQ items do not share through the widget itself. Their activity class's
                // static actionStart is found by reflection with this exact eight-parameter
                // signature, then called with the content, the callback and the widget.
                if (item.getName() == "微博") {
                    clazz = ClassManager.getClass("com.wellebex.sharegmu.activity.WBShareActivity");
                    try {
                        Method actionStart = clazz.getDeclaredMethod("actionStart", Context.class, String.class,
                                String.class, String.class, Bitmap.class, String.class, IShareCallBack.class, IShareWidget.class);
                        // The receiver is null because actionStart is static. Reflection errors
                        // are printed, and the method returns without touching the callback.
                        actionStart.invoke(null, mContext, mTitle, mUrl, mDesc, mBitmap, mType, iShareCallBack, item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (item.getName() == "QQ") {
                    clazz = ClassManager.getClass("com.wellebex.sharegmu.activity.QQShareActivity");
                    try {
                        Method actionStart = clazz.getDeclaredMethod("actionStart", Context.class, String.class,
                                String.class, String.class, Bitmap.class, String.class, IShareCallBack.class, IShareWidget.class);
                        actionStart.invoke(null, mContext, mTitle, mUrl, mDesc, mBitmap, mType, iShareCallBack, item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Every other channel, including 复制 and 更多, receives the current fields and
                    // callback and then shares itself.
                    mList.get(which).setParams(mContext, mTitle, mUrl, mDesc, mBitmap, mType);
                    mList.get(which).setShareCallBack(iShareCallBack);
                    mList.get(which).share();
                }
            }
        }

    }

    /**
     * dismiss分享弹出框
     */
    public void shareDialogDismiss() {
        // Does nothing when no dialog was ever built or the latest one is already hidden.
        if (mShareSheetDialog != null) {
            if (mShareSheetDialog.isShowing()) {
                mShareSheetDialog.dismiss();
            }
        }
    }

    /**
     * Holds a fixed list index rather than the widget, so a click acts on whatever mList holds at
     * that position when tapped.
     */
    private class OnSelectShareClickListener implements View.OnClickListener {
        private int index;

        public OnSelectShareClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // The dialog is closed before sharing, so it is already gone when any channel activity
            // or widget share begins.
            shareDialogDismiss();
            startShare(index);
        }
    }

    /**
     * 不弹出选择框，直接通过指定渠道分享
     */
    public void share(String name, Context context, String title, String url, String desc, Bitmap bitmap,
            String sharetype) {

        // A null context or an empty channel name ends here: a toast, one shareFailed call, and
        // then the callback is cleared.
        if (context == null || TextUtils.isEmpty(name)) {
            MessageUtils.showToast(context, "内部错误，分享失败");
            if (iShareCallBack != null) {
                iShareCallBack.shareFailed();
                // Once cleared, later failures stay silent until setiShareCallBack is called
                // again.
                iShareCallBack = null;
            }
            return;
        }else{
            // The config map is built on the first direct share that finds none. initShareDialog
            // then also fills mList, but no initShareWidget call follows, and the content fields
            // keep their current values.
            if(mAppIdConfigs == null ){
                mContext = context;
                initShareDialog();
            }
            // An empty or null sharetype becomes "webpage", so the equals calls below always run
            // on a non-null value.
            if (TextUtils.isEmpty(sharetype)){
                sharetype = SHARE_TYPE_WEBPAGE;
            }
        }
        
        Class<?> clazz;
        IShareWidget widget = null;
        if (mAppIdConfigs != null) {
            try {
                JSONObject mAppIdConfig;
                // The channel name picks a map key: dingtalk→钉钉, weixin_timeline→朋友圈, qq→QQ,
                // weibo→微博, weixin→微信, system→更多. A matching name whose key has no entry falls
                // through to the final else and is reported as a wrong channel name.
                if (name.equals(ShareManager.SHARE_VIA_TYPE_DINGDING) && mAppIdConfigs.get("钉钉") != null) {
                    // Unlike startShare, defaults here change only the local parameters, so
                    // nothing persists on the instance.
                    mAppIdConfig = mAppIdConfigs.get("钉钉").getConfig();
                    JSONObject mAppIdDefaultValue = mAppIdConfigs.get("钉钉").getInputParams();
                    if (mAppIdDefaultValue != null) {
                        // A non-empty configured type overrides the caller's type, while title,
                        // content and url only fill empty values. Example: caller type "image",
                        // params type "webpage", title "" and params title "Hello" end with type
                        // "webpage" and title "Hello".
                        if (mAppIdDefaultValue.has("type")) {
                            String tmp = mAppIdDefaultValue.optString("type");
                            if (!TextUtils.isEmpty(tmp)) {
                                sharetype = tmp;
                            }
                        }

                        if (sharetype.equals(ShareManager.SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(title)) {
                            String tmp = mAppIdDefaultValue.optString("title");
                            if (!TextUtils.isEmpty(tmp)) {
                                title = tmp;
                            }
                        }
                        if (sharetype.equals(ShareManager.SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(desc)) {
                            String tmp = mAppIdDefaultValue.optString("content");
                            if (!TextUtils.isEmpty(tmp)) {
                                desc = tmp;
                            }
                        }
                        if (sharetype.equals(ShareManager.SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(url)) {
                            String tmp = mAppIdDefaultValue.optString("url");
                            if (!TextUtils.isEmpty(tmp)) {
                                url = tmp;
                            }
                        }
                        // A null or recycled bitmap is replaced by the named "image" asset. A
                        // failed load keeps the caller's bitmap and is only printed.
                        if (bitmap == null || bitmap.isRecycled()){
                            try {
                                String tmp = mAppIdDefaultValue.optString("image");
                                if (!TextUtils.isEmpty(tmp)) {
                                    InputStream input = null;
                                    input = context.getAssets().open(
                                            String.format(GmuUtils.constructAssetName("gmu/gmu_icon") + "/%s.png", tmp));
                                    bitmap = BitmapFactory.decodeStream(input);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // The empty branch means no install check when judgeAppIsInstalled is absent
                    // or false. A non-boolean value makes getBoolean throw, which the outer catch
                    // reports as an internal error.
                    if (!mAppIdConfig.has("judgeAppIsInstalled") || !mAppIdConfig.getBoolean("judgeAppIsInstalled")) {

                    } else {
                        // When the check is on and the client is not detected, the method shows a
                        // toast, calls shareFailed once, clears the callback and shares nothing.
                        if (CheckClientUtil.isDingdingInstall(context) == false) {
                            MessageUtils.showToast(context, "应用未安装!");
                            if (iShareCallBack != null) {
                                iShareCallBack.shareFailed();
                                iShareCallBack = null;
                            }
                            return;
                        }
                    }

                    // If construction fails, the exception is printed and widget stays null. The
                    // widget.init call further down then throws into the outer catch, which
                    // reports an internal error.
                    clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.DingDingShareWidget");
                    try {
                        widget = (IShareWidget) clazz.getConstructor(String.class, int.class).newInstance("钉钉",
                                WidgetNameConstants.DINGDING_ICON);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (name.equals(ShareManager.SHARE_VIA_TYPE_FRIENDS) && mAppIdConfigs.get("朋友圈") != null) {
                    // Same default-filling and install-check rules as the 钉钉 branch, using the 朋友圈
                    // entry and CheckClientUtil.isWxInstall.
                    mAppIdConfig = mAppIdConfigs.get("朋友圈").getConfig();
                    JSONObject mAppIdDefaultValue = mAppIdConfigs.get("朋友圈").getInputParams();
                    if (mAppIdDefaultValue != null) {
                        if (mAppIdDefaultValue.has("type")) {
                            String tmp = mAppIdDefaultValue.optString("type");
                            if (!TextUtils.isEmpty(tmp)) {
                                sharetype = tmp;
                            }
                        }

                        if (sharetype.equals(ShareManager.SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(title)) {
                            String tmp = mAppIdDefaultValue.optString("title");
                            if (!TextUtils.isEmpty(tmp)) {
                                title = tmp;
                            }
                        }
                        if (sharetype.equals(ShareManager.SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(desc)) {
                            String tmp = mAppIdDefaultValue.optString("content");
                            if (!TextUtils.isEmpty(tmp)) {
                                desc = tmp;
                            }
                        }
                        if (sharetype.equals(ShareManager.SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(url)) {
                            String tmp = mAppIdDefaultValue.optString("url");
                            if (!TextUtils.isEmpty(tmp)) {
                                url = tmp;
                            }
                        }
                        if (bitmap == null || bitmap.isRecycled()){
                            try {
                                String tmp = mAppIdDefaultValue.optString("image");
                                if (!TextUtils.isEmpty(tmp)) {
                                    InputStream input = null;
                                    input = context.getAssets().open(
                                            String.format(GmuUtils.constructAssetName("gmu/gmu_icon") + "/%s.png", tmp));
                                    bitmap = BitmapFactory.decodeStream(input);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (!mAppIdConfig.has("judgeAppIsInstalled") || !mAppIdConfig.getBoolean("judgeAppIsInstalled")) {

                    } else {
                        if (CheckClientUtil.isWxInstall(context) == false) {
                            MessageUtils.showToast(context, "应用未安装!");
                            if (iShareCallBack != null) {
                                iShareCallBack.shareFailed();
                                iShareCallBack = null;
                            }
                            return;
                        }
                    }

                    clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.FriendsCircleShareWidget");
                    try {
                        widget = (IShareWidget) clazz.getConstructor(String.class, int.class).newInstance("朋友圈",
                                WidgetNameConstants.FRIENDS_ICON);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (name.equals(ShareManager.SHARE_VIA_TYPE_QQ) && mAppIdConfigs.get("QQ") != null) {
                    // Same rules for the QQ entry, checked with isQQInstall. This widget is later
                    // handed to QQShareActivity rather than sharing itself.
                    mAppIdConfig = mAppIdConfigs.get("QQ").getConfig();
                    JSONObject mAppIdDefaultValue = mAppIdConfigs.get("QQ").getInputParams();
                    if (mAppIdDefaultValue != null) {
                        if (mAppIdDefaultValue.has("type")) {
                            String tmp = mAppIdDefaultValue.optString("type");
                            if (!TextUtils.isEmpty(tmp)) {
                                sharetype = tmp;
                            }
                        }

                        if (sharetype.equals(ShareManager.SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(title)) {
                            String tmp = mAppIdDefaultValue.optString("title");
                            if (!TextUtils.isEmpty(tmp)) {
                                title = tmp;
                            }
                        }
                        if (sharetype.equals(ShareManager.SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(desc)) {
                            String tmp = mAppIdDefaultValue.optString("content");
                            if (!TextUtils.isEmpty(tmp)) {
                                desc = tmp;
                            }
                        }
                        if (sharetype.equals(ShareManager.SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(url)) {
                            String tmp = mAppIdDefaultValue.optString("url");
                            if (!TextUtils.isEmpty(tmp)) {
                                url = tmp;
                            }
                        }
                        if (bitmap == null || bitmap.isRecycled()){
                            try {
                                String tmp = mAppIdDefaultValue.optString("image");
                                if (!TextUtils.isEmpty(tmp)) {
                                    InputStream input = null;
                                    input = context.getAssets().open(
                                            String.format(GmuUtils.constructAssetName("gmu/gmu_icon") + "/%s.png", tmp));
                                    bitmap = BitmapFactory.decodeStream(input);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (!mAppIdConfig.has("judgeAppIsInstalled") || !mAppIdConfig.getBoolean("judgeAppIsInstalled")) {

                    } else {
                        if (CheckClientUtil.isQQInstall(context) == false) {
                            MessageUtils.showToast(context, "应用未安装!");
                            if (iShareCallBack != null) {
                                iShareCallBack.shareFailed();
                                iShareCallBack = null;
                            }
                            return;
                        }
                    }

                    clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.QQShareWidget");
                    try {
                        widget = (IShareWidget) clazz.getConstructor(String.class, int.class).newInstance("QQ",
                                WidgetNameConstants.QQ_ICON);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (name.equals(ShareManager.SHARE_VIA_TYPE_WEIBO) && mAppIdConfigs.get("微博") != null) {
                    // Same rules for the 微博 entry, checked with isWeiboInstall. This widget is
                    // later handed to WBShareActivity.
                    mAppIdConfig = mAppIdConfigs.get("微博").getConfig();
                    JSONObject mAppIdDefaultValue = mAppIdConfigs.get("微博").getInputParams();
                    if (mAppIdDefaultValue != null) {
                        if (mAppIdDefaultValue.has("type")) {
                            String tmp = mAppIdDefaultValue.optString("type");
                            if (!TextUtils.isEmpty(tmp)) {
                                sharetype = tmp;
                            }
                        }

                        if (sharetype.equals(ShareManager.SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(title)) {
                            String tmp = mAppIdDefaultValue.optString("title");
                            if (!TextUtils.isEmpty(tmp)) {
                                title = tmp;
                            }
                        }
                        if (sharetype.equals(ShareManager.SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(desc)) {
                            String tmp = mAppIdDefaultValue.optString("content");
                            if (!TextUtils.isEmpty(tmp)) {
                                desc = tmp;
                            }
                        }
                        if (sharetype.equals(ShareManager.SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(url)) {
                            String tmp = mAppIdDefaultValue.optString("url");
                            if (!TextUtils.isEmpty(tmp)) {
                                url = tmp;
                            }
                        }
                        if (bitmap == null||bitmap.isRecycled()){
                            try {
                                String tmp = mAppIdDefaultValue.optString("image");
                                if (!TextUtils.isEmpty(tmp)) {
                                    InputStream input = null;
                                    input = context.getAssets().open(
                                            String.format(GmuUtils.constructAssetName("gmu/gmu_icon") + "/%s.png", tmp));
                                    bitmap = BitmapFactory.decodeStream(input);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } 

                    if (!mAppIdConfig.has("judgeAppIsInstalled") || !mAppIdConfig.getBoolean("judgeAppIsInstalled")) {

                    } else {
                        if (CheckClientUtil.isWeiboInstall(context) == false) {
                            MessageUtils.showToast(context, "应用未安装!");
                            if (iShareCallBack != null) {
                                iShareCallBack.shareFailed();
                                iShareCallBack = null;
                            }
                            return;
                        }
                    }

                    clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.SinaWeiboShareWidget");
                    try {
                        widget = (IShareWidget) clazz.getConstructor(String.class, int.class).newInstance("微博",
                                WidgetNameConstants.SINA_WEIBO_ICON);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (name.equals(ShareManager.SHARE_VIA_TYPE_WEIXIN) && mAppIdConfigs.get("微信") != null) {
                    // Same rules for the 微信 entry, checked with isWxInstall.
                    mAppIdConfig = mAppIdConfigs.get("微信").getConfig();
                    JSONObject mAppIdDefaultValue = mAppIdConfigs.get("微信").getInputParams();
                    if (mAppIdDefaultValue != null) {
                        if (mAppIdDefaultValue.has("type")) {
                            String tmp = mAppIdDefaultValue.optString("type");
                            if (!TextUtils.isEmpty(tmp)) {
                                sharetype = tmp;
                            }
                        }

                        if (sharetype.equals(ShareManager.SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(title)) {
                            String tmp = mAppIdDefaultValue.optString("title");
                            if (!TextUtils.isEmpty(tmp)) {
                                title = tmp;
                            }
                        }
                        if (sharetype.equals(ShareManager.SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(desc)) {
                            String tmp = mAppIdDefaultValue.optString("content");
                            if (!TextUtils.isEmpty(tmp)) {
                                desc = tmp;
                            }
                        }
                        if (sharetype.equals(ShareManager.SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(url)) {
                            String tmp = mAppIdDefaultValue.optString("url");
                            if (!TextUtils.isEmpty(tmp)) {
                                url = tmp;
                            }
                        }
                        if (bitmap == null||bitmap.isRecycled()){
                            try {
                                String tmp = mAppIdDefaultValue.optString("image");
                                if (!TextUtils.isEmpty(tmp)) {
                                    InputStream input = null;
                                    input = context.getAssets().open(
                                            String.format(GmuUtils.constructAssetName("gmu/gmu_icon") + "/%s.png", tmp));
                                    bitmap = BitmapFactory.decodeStream(input);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (!mAppIdConfig.has("judgeAppIsInstalled") || !mAppIdConfig.getBoolean("judgeAppIsInstalled")) {

                    } else {
                        if (CheckClientUtil.isWxInstall(context) == false) {
                            MessageUtils.showToast(context, "应用未安装!");
                            if (iShareCallBack != null) {
                                iShareCallBack.shareFailed();
                                iShareCallBack = null;
                            }
                            return;
                        }
                    }

                    clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.WeiXinShareWidget");
                    try {
                        widget = (IShareWidget) clazz.getConstructor(String.class, int.class).newInstance("微信",
                                WidgetNameConstants.WEIXIN_ICON);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (name.equals(ShareManager.SHARE_VIA_TYPE_SYSTEM) && mAppIdConfigs.get("更多") != null) {
                    // The system branch uses the 更多 entry and has no install check;
                    // disableSystemShare can block it instead.
                    mAppIdConfig = mAppIdConfigs.get("更多").getConfig();
                    JSONObject mAppIdDefaultValue = mAppIdConfigs.get("更多").getInputParams();
                    if (mAppIdDefaultValue != null) {
                        if (mAppIdDefaultValue.has("type")) {
                            String tmp = mAppIdDefaultValue.optString("type");
                            if (!TextUtils.isEmpty(tmp)) {
                                sharetype = tmp;
                            }
                        }

                        if (sharetype.equals(ShareManager.SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(title)) {
                            String tmp = mAppIdDefaultValue.optString("title");
                            if (!TextUtils.isEmpty(tmp)) {
                                title = tmp;
                            }
                        }
                        if (sharetype.equals(ShareManager.SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(desc)) {
                            String tmp = mAppIdDefaultValue.optString("content");
                            if (!TextUtils.isEmpty(tmp)) {
                                desc = tmp;
                            }
                        }
                        if (sharetype.equals(ShareManager.SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(url)) {
                            String tmp = mAppIdDefaultValue.optString("url");
                            if (!TextUtils.isEmpty(tmp)) {
                                url = tmp;
                            }
                        }
                        if (bitmap == null||bitmap.isRecycled()){
                            try {
                                String tmp = mAppIdDefaultValue.optString("image");
                                if (!TextUtils.isEmpty(tmp)) {
                                    InputStream input = null;
                                    input = context.getAssets().open(
                                            String.format(GmuUtils.constructAssetName("gmu/gmu_icon") + "/%s.png", tmp));
                                    bitmap = BitmapFactory.decodeStream(input);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // The empty branch lets the share continue when there is no config, or the
                    // flag is absent or false. A true value leads to the toast below.
                    if (mAppIdConfig == null || !mAppIdConfig.has("disableSystemShare")
                            || !mAppIdConfig.getBoolean("disableSystemShare")) {

                    } else {
                        // This return leaves the callback uncalled and still registered, unlike
                        // the other early exits.
                        MessageUtils.showToast(context, "打开系统分享有误，原因:配置了disableSystemShare或使用分享文件");
                        return;
                    }
                    
                    // File shares bypass MoreShareWidget and go straight to SystemShare. The type
                    // may come from the caller or from the 更多 input params applied above.
                    if(sharetype.equals(SHARE_TYPE_FILE)){
                        if (TextUtils.isEmpty(url)){
                            // An empty url falls back to the url in the 更多 input params.
                            url = mAppIdDefaultValue.optString("url");
                        }
                        // Only local paths are accepted: anything starting with "http", which also
                        // covers "https", is refused with a toast. For example, "/sdcard/a.pdf"
                        // passes.
                        if (!TextUtils.isEmpty(url) && url.startsWith("http")){
                            MessageUtils.showToast(context, "打开系统分享有误，原因:暂不支持远程地址的文件");
                            return;
                        }
                        // The url is treated as a filesystem path. The content uri and the
                        // activity come from ShareFileUtils and HybridCore's current activity, not
                        // from the context argument.
                        File file = new File(url);
                        mSystemShare = new SystemShare.Builder(HybridCore.getInstance().getCurrentActivity())
                                .setShareFileUri(ShareFileUtils.getFileUri(HybridCore.getInstance().getCurrentActivity(),
                                        file)).setTitle("分享到").build();
                        // Returns right after starting the system share, so file shares use
                        // neither widget.init nor the callback.
                        mSystemShare.shareBySystem();
                        return;
                    }

                    // Non-file system shares go through a local MoreShareWidget named 更多, which
                    // matches neither activity route below.
                    widget = new MoreShareWidget("更多", WidgetNameConstants.MORE_ICON);
                } else {
                    MessageUtils.showToast(context, "错误的分享渠道名");
                    if (iShareCallBack != null) {
                        iShareCallBack.shareFailed();
                        iShareCallBack = null;
                    }
                    return;
                }

                // The freshly built widget is initialized here with the channel's config JSON,
                // since it never passed through initShareWidget.
                widget.init(context, mAppIdConfig);
                // Same routing as startShare, applied to the filled local values: 微博 and QQ go
                // through their activity's static actionStart, and every other channel calls
                // setParams, setShareCallBack and share on the widget.
                if (widget.getName() == "微博") {
                    clazz = ClassManager.getClass("com.wellebex.sharegmu.activity.WBShareActivity");
                    try {
                        Method actionStart = clazz.getDeclaredMethod("actionStart", Context.class, String.class,
                                String.class, String.class, Bitmap.class, String.class, IShareCallBack.class, IShareWidget.class);
                        actionStart.invoke(null, context, title, url, desc, bitmap, sharetype, iShareCallBack, widget);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (widget.getName() == "QQ") {
                    clazz = ClassManager.getClass("com.wellebex.sharegmu.activity.QQShareActivity");
                    try {
                        Method actionStart = clazz.getDeclaredMethod("actionStart", Context.class, String.class,
                                String.class, String.class, Bitmap.class, String.class, IShareCallBack.class, IShareWidget.class);
                        actionStart.invoke(null, context, title, url, desc, bitmap, sharetype, iShareCallBack, widget);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    widget.setParams(context, title, url, desc, bitmap, sharetype);
                    widget.setShareCallBack(iShareCallBack);
                    widget.share();
                }
            } catch (Exception e) {
                // Any other exception from the branches above ends here, including a JSONException
                // from getBoolean. It is printed, an internal-error toast is shown, shareFailed is
                // called once, and the callback is cleared.
                e.printStackTrace();
                MessageUtils.showToast(context, "内部错误，分享失败");
                if (iShareCallBack != null) {
                    iShareCallBack.shareFailed();
                    iShareCallBack = null;
                }
            }
        }
    }
}
