/*
 * Shares the current content to the WeChat timeline scene. share() refuses the "file" type with a
 * dialog. It then checks that an API object can be created, that WeChat is installed and that an
 * image share has a usable bitmap. Next it folds the description into the title and calls
 * shareToWeiXin, which builds the media message and sends the request. The result listener lives
 * in a static field shared by every instance: each failure path and callBackFromCircle report to
 * it once and then clear it.
 */
package com.wellebex.sharegmu.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.wellebex.share.utils.BitmapUtils;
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

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsCircleShareWidget extends AbstractShareWidget implements IShareWidget {

    /**
     * JSON key that init reads to get the app id used for every API object.
     */
    private static final String APP_ID_KEY = "wechat_appKey";
    /**
     * Passed to BitmapUtils.getZoomImage when the thumbnail is made for both image and webpage
     * messages.
     */
    private final static int WX_CIRCLE_BYTE_ARR_MAX_SIZE = 31;
    private static final String TAG = FriendsCircleShareWidget.class.getSimpleName();

    /**
     * Static, so every instance reports to the same listener; a later setShareCallBack replaces an
     * earlier one, and the first success or failure clears it.
     */
    private static IShareCallBack iShareCallBack;

    public FriendsCircleShareWidget(String widget_name) {
        mWidgetName = widget_name;
    }

    public FriendsCircleShareWidget(String widget_name, int widget_icon) {
        mWidgetName = widget_name;
        mWidgetIcon = widget_icon;
    }

    @Override
    public void init(Context context, JSONObject appKeyJsonObject) {

        // If the key is absent the exception is only printed, and mAppKey keeps its previous
        // value.
        try {
            mAppKey = appKeyJsonObject.getString(APP_ID_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void share() {

        // Checked before the WeChat API is touched, so a file share fails even when WeChat is
        // missing.
        if ("file".equals(mType)) {
            MessageUtils.showDialog(mContext, "不支持分享文件", null, "分享失败", "确定");
            if (iShareCallBack != null) {
                iShareCallBack.shareFailed();
                iShareCallBack = null;
            }
        } else {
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

            // Only image shares need the bitmap; a webpage share goes on with none.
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

            // Timeline posts carry the text in the title: title "A" and description "B" become
            // "A\nB", and an empty string is then passed as the description.
            if (!TextUtils.isEmpty(description)) {
                title = title + "\n" + description;
            }

            shareToWeiXin((Activity) mContext, title, "", mUrl, mBitmap);
        }

    }

    @Override
    public void setShareCallBack(IShareCallBack iShareCallBack) {
        // Writes the static field through the instance, so all instances share this listener.
        this.iShareCallBack = iShareCallBack;
    }

    private void shareToWeiXin(final Activity activity, final String title, String description, String url, Bitmap bitmap) {

        try {

            WXMediaMessage msg = null;

            if ("image".equals(mType)) {

                WXImageObject imgObj = new WXImageObject(bitmap);
                msg = new WXMediaMessage();
                msg.mediaObject = imgObj;
                msg.thumbData = BitmapUtils.bitmapToByteArray(BitmapUtils.getZoomImage(bitmap, WX_CIRCLE_BYTE_ARR_MAX_SIZE), false);

            } else if ("file".equals(mType)) {

                if (!TextUtils.isEmpty(url)) {
                    msg = new WXMediaMessage();

                    if (!url.startsWith("http")) {
                        WXFileObject fileObject = new WXFileObject(url);
                        msg.mediaObject = fileObject;
                        msg.title = url.substring(url.lastIndexOf("/") + 1);
                    }
                }
            } else {

                WXWebpageObject textObj = new WXWebpageObject();
                textObj.webpageUrl = url;
                msg = new WXMediaMessage(textObj);
                // Caps the title at 511 characters, so a 600-character title keeps its first 511;
                // the description is capped at 1023 the same way.
                msg.title = title.length() >= 511 ? title.substring(0, 511) : title;
                msg.description = description.length() >= 1023 ? description.substring(0, 1023) : description;
                msg.thumbData = BitmapUtils.bitmapToByteArray(BitmapUtils.getZoomImage(bitmap, WX_CIRCLE_BYTE_ARR_MAX_SIZE), false);

            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds, as text, tags the request.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            // A fresh API object sends the request; a true result only means it was handed off, so
            // the listener stays set until callBackFromCircle reports the outcome.
            boolean result = getWXShareApi(activity).sendReq(req);
            if (!result) {

                MessageUtils.showToast(activity, "分享失败");
                if (iShareCallBack != null) {
                    iShareCallBack.shareFailed();
                    iShareCallBack = null;
                }

            }

        } catch (Exception e) {
            MessageUtils.showToast(activity, "分享异常!");

            if (iShareCallBack != null) {
                iShareCallBack.shareFailed();
                iShareCallBack = null;
            }

            e.printStackTrace();
        }

    }

    private boolean isWXInstalled(Activity activity) {
        return getWXShareApi(activity).isWXAppInstalled();
    }

    /**
     * Creates a new IWXAPI on each call from the activity and mAppKey; nothing is cached.
     */
    private IWXAPI getWXShareApi(Activity activity) {
        return WXAPIFactory.createWXAPI(activity, mAppKey);
    }

    /**
     * Static, so it can be called without an instance; an errCode of 0 reports success, any other
     * value reports failure, and the listener is cleared either way.
     */
    public static void callBackFromCircle(int errCode) {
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
