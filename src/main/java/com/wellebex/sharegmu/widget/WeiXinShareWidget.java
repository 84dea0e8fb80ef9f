/*
 * Shares the current content to the WeChat chat scene. share() checks that an API object can be
 * created, that WeChat is installed and that an image share has a usable bitmap, and reports
 * failure to the listener otherwise. It then reflows the description and calls shareToWeiXin,
 * which builds an image, file or webpage message. Image, webpage and local-file messages go
 * straight to sendToWeiXin, while a file given by an http URL is first downloaded and sent from a
 * Handler callback. The outcome arrives later through the static callBackFromWXEntry, which
 * reports to the static listener and clears it.
 */
package com.wellebex.sharegmu.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.wellebex.share.utils.BitmapUtils;
import com.wellebex.share.utils.DownFileUtil;
import com.wellebex.share.utils.MessageUtils;
import com.wellebex.share.widget.AbstractShareWidget;
import com.wellebex.share.widget.IShareCallBack;
import com.wellebex.share.widget.IShareWidget;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiXinShareWidget extends AbstractShareWidget implements IShareWidget {

    private static final String APP_ID_KEY = "wechat_appKey";
    private final static int WX_BYTE_ARR_MAX_SIZE = 31;
    private static final String TAG = WeiXinShareWidget.class.getSimpleName();

    /**
     * Static and shared by every instance; the last setShareCallBack wins, and each report clears
     * it, so it fires at most once per registration.
     */
    private static IShareCallBack iShareCallBack;

    public WeiXinShareWidget(String widget_name) {
        mWidgetName = widget_name;
    }

    public WeiXinShareWidget(String widget_name, int widget_icon) {
        mWidgetName = widget_name;
        mWidgetIcon = widget_icon;
    }

    @Override
    public void init(Context context, JSONObject appKeyJsonObject) {

        try {
            // A missing key is only printed, and mAppKey keeps its previous value.
            mAppKey = appKeyJsonObject.getString(APP_ID_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void share() {

        if (getWXShareApi((Activity) mContext) == null) {
            MessageUtils.showToast(mContext, "分享异常");
            if (iShareCallBack != null) {
                iShareCallBack.shareFailed();
                iShareCallBack = null;
            }
            return;
        }

        if (!isWXInstalled((Activity) mContext)) {
            MessageUtils.showToast(mContext, "请确认您手机上已安装微信");
            if (iShareCallBack != null) {
                iShareCallBack.shareFailed();
                iShareCallBack = null;
            }
            return;
        }


        // Only image shares need a bitmap; when it is missing or recycled, the share stops here.
        if ((mBitmap == null || mBitmap.isRecycled()) && mType.equals("image")) {
            MessageUtils.showToast(mContext, "获取分享截图失败");
            if (iShareCallBack != null) {
                iShareCallBack.shareFailed();
                iShareCallBack = null;
            }
            return;
        }

        String title;
        if (TextUtils.isEmpty(mTitle)) {
            title = "";
        } else {
            title = mTitle;
        }

        String description;
        if (TextUtils.isEmpty(mDesc)) {
            description = "";
        } else {
            description = mDesc;
        }
        // Each run of whitespace collapses to one space, then every space becomes a newline: "a
        // b\tc" turns into "a b c" and then "a\nb\nc".
        Pattern p = Pattern.compile("\\s+");
        description = p.matcher(description).replaceAll(" ");
        description = description.replace(" ", "\n");
        shareToWeiXin((Activity) mContext, title, description, mUrl, mBitmap, mType);
    }

    @Override
    public void setShareCallBack(IShareCallBack iShareCallBack) {
        this.iShareCallBack = iShareCallBack;
    }

    private void shareToWeiXin(final Activity activity, final String title, String description, String url, Bitmap bitmap, String shareType) {

        try {

            WXMediaMessage msg = null;

            // Branches on the field mType, not on the shareType parameter.
            if ("image".equals(mType)) {

                WXImageObject imgObj = new WXImageObject(bitmap);
                msg = new WXMediaMessage();
                msg.mediaObject = imgObj;
                msg.thumbData = BitmapUtils.bitmapToByteArray(BitmapUtils.getZoomImage(bitmap, WX_BYTE_ARR_MAX_SIZE), false);
                sendToWeiXin(activity, msg);
            } else if ("file".equals(mType)) {

                if (!TextUtils.isEmpty(url)) {
                    msg = new WXMediaMessage();

                    // A path that does not start with "http" is taken as local. The title is the
                    // part after the last "/", so "/sdcard/x/report.pdf" gives "report.pdf"; a
                    // path with no "/" keeps its whole text, because lastIndexOf returns -1.
                    if (!url.startsWith("http")) {
                        WXFileObject fileObject = new WXFileObject(url);
                        msg.mediaObject = fileObject;
                        msg.title = url.substring(url.lastIndexOf("/") + 1);
                        sendToWeiXin(activity, msg);
                    } else if (url.startsWith("http")) {

                        // msg is assigned more than once, so the anonymous Handler cannot capture
                        // it; these final copies can be captured.
                        final WXMediaMessage temp_wxMediaMessage = msg;
                        final Activity temp_activity = activity;

                        String fileName = DownFileUtil.getReallyFileName(url);

                        // Remote files are downloaded first and shared from the local copy
                        DownFileUtil.downloadFileFromServer(url, Environment.getExternalStorageDirectory().toString() + "/download/" + fileName, new Handler() {

                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);

                                // Here msg is the Handler's Message, not the media message; its
                                // obj is read as the local path of the downloaded file.
                                String fileurl = (String) msg.obj;

                                WXFileObject fileObject = new WXFileObject(fileurl);
                                temp_wxMediaMessage.mediaObject = fileObject;
                                temp_wxMediaMessage.title = fileurl.substring(fileurl.lastIndexOf("/") + 1);

                                sendToWeiXin(temp_activity, temp_wxMediaMessage);
                            }
                        });

                    }
                }

            } else {
                WXWebpageObject textObj = new WXWebpageObject();
                textObj.webpageUrl = url;
                msg = new WXMediaMessage(textObj);
                // The title is capped at 511 characters and the description at 1023, so a
                // 1500-character description keeps its first 1023.
                msg.title = title.length() >= 511 ? title.substring(0, 511) : title;
                msg.description = description.length() >= 1023 ? description.substring(0, 1023) : description;
                msg.thumbData = BitmapUtils.bitmapToByteArray(BitmapUtils.getZoomImage(bitmap, WX_BYTE_ARR_MAX_SIZE), false);
                sendToWeiXin(activity, msg);
            }

        } catch (Exception e) {
            // An error while building the message only shows a toast and prints the stack trace.
            MessageUtils.showToast(activity, "分享异常!");
            e.printStackTrace();
        }

    }


    private boolean isWXInstalled(Activity activity) {
        return getWXShareApi(activity).isWXAppInstalled();
    }

    /**
     * Wraps the message for the chat scene and tags it with the current time in milliseconds; the
     * boolean from sendReq is not read, so the outcome comes only through callBackFromWXEntry.
     */
    private void sendToWeiXin(final Activity activity, WXMediaMessage msg) {

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        getWXShareApi(activity).sendReq(req);
    }

    /**
     * Builds a new IWXAPI on every call from the activity and mAppKey.
     */
    private IWXAPI getWXShareApi(Activity activity) {
        return WXAPIFactory.createWXAPI(activity, mAppKey);
    }

    /**
     * Static entry for the result code: 0 reports success and any other value reports failure. The
     * listener is cleared either way, so a second call finds nothing to report.
     */
    public static void callBackFromWXEntry(int errCode) {

        if (errCode == 0) {
            if (iShareCallBack != null) {
                iShareCallBack.shareSuccess();
                iShareCallBack = null;
            }
        } else {
            if (iShareCallBack != null) {
                iShareCallBack.shareFailed();
                iShareCallBack = null;
            }
        }

    }
}
