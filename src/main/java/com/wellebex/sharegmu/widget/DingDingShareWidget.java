/*
 * Sends the prepared share content through IDDShareApi and picks an image, text or webpage message
 * from the type and URL. A failure found here, whether a missing app, a missing screenshot or a
 * refused sendReq, reports failure at once through callBackFromDD(-1). A request the SDK accepts
 * reports nothing here; its outcome arrives later through callBackFromDD. The callback is static,
 * so it is shared by every instance and the one set last wins.
 */
package com.wellebex.sharegmu.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.DDImageMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDTextMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDWebpageMessage;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;
import com.wellebex.share.utils.BitmapUtils;
import com.wellebex.share.utils.MessageUtils;
import com.wellebex.share.widget.AbstractShareWidget;
import com.wellebex.share.widget.IShareCallBack;
import com.wellebex.share.widget.IShareWidget;

import org.json.JSONObject;

/**
 * 分享到钉钉。结果由 DDShareActivity 通过 callBackFromDD 回传，回调只通知一次。
 */
public class DingDingShareWidget extends AbstractShareWidget implements IShareWidget {

    private static final String APP_ID_KEY = "dingtalk_appKey";
    /**
     * Thumbnail limit passed to getZoomImage in kilobytes: 31 × 1024 = 31744 bytes of PNG.
     */
    private final static int DD_THUMB_MAX_SIZE = 31;

    private static IShareCallBack iShareCallBack;

    public DingDingShareWidget(String widget_name) {
        mWidgetName = widget_name;
    }

    public DingDingShareWidget(String widget_name, int widget_icon) {
        mWidgetName = widget_name;
        mWidgetIcon = widget_icon;
    }

    @Override
    public void init(Context context, JSONObject appKeyJsonObject) {
        if (appKeyJsonObject != null) {
            // optString gives "" when the key is absent; a null config leaves mAppKey as it was.
            mAppKey = appKeyJsonObject.optString(APP_ID_KEY);
        }
    }

    @Override
    public void setShareCallBack(IShareCallBack callBack) {
        iShareCallBack = callBack;
    }

    @Override
    public void share() {
        // A new API object is created on every share call from the inherited mContext and mAppKey.
        IDDShareApi api = DDShareApiFactory.createDDShareApi(mContext, mAppKey, false);
        if (!api.isDDAppInstalled()) {
            MessageUtils.showToast(mContext, "请确认您手机上已安装钉钉");
            callBackFromDD(-1);
            return;
        }
        // Only the image type requires a live bitmap; the webpage branch accepts a null one, which
        // leaves mThumbData null.
        if ("image".equals(mType) && (mBitmap == null || mBitmap.isRecycled())) {
            MessageUtils.showToast(mContext, "获取分享截图失败");
            callBackFromDD(-1);
            return;
        }

        DDMediaMessage message = new DDMediaMessage();
        if ("image".equals(mType)) {
            DDImageMessage image = new DDImageMessage();
            image.mImageData = BitmapUtils.bitmapToByteArray(mBitmap, false);
            message.mMediaObject = image;
        } else if ("file".equals(mType) || TextUtils.isEmpty(mUrl)) {
            // 钉钉不支持文件，按文本分享
            DDTextMessage text = new DDTextMessage();
            // Title "T", no description and URL "u" give "T\nu"; empty parts are dropped along
            // with their separators.
            text.mText = join(mTitle, mDesc, mUrl);
            message.mMediaObject = text;
        } else {
            DDWebpageMessage webpage = new DDWebpageMessage();
            webpage.mUrl = mUrl;
            message.mMediaObject = webpage;
            // Title and content are set only for webpage messages, and a null value becomes "".
            message.mTitle = mTitle == null ? "" : mTitle;
            message.mContent = mDesc == null ? "" : mDesc;
            Bitmap thumb = BitmapUtils.getZoomImage(mBitmap, DD_THUMB_MAX_SIZE);
            message.mThumbData = BitmapUtils.bitmapToByteArray(thumb, false);
        }

        SendMessageToDD.Req req = new SendMessageToDD.Req();
        // The current time in milliseconds serves as the transaction id.
        req.mTransaction = String.valueOf(System.currentTimeMillis());
        req.mMediaMessage = message;
        // true only means the request was handed over, so no callback fires on that path.
        if (!api.sendReq(req)) {
            MessageUtils.showToast(mContext, "分享失败");
            callBackFromDD(-1);
        }
    }

    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (!TextUtils.isEmpty(p)) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(p);
            }
        }
        return sb.toString();
    }

    /**
     * 0 为成功，其余为失败；通知后清空回调
     */
    public static void callBackFromDD(int errCode) {
        if (iShareCallBack != null) {
            if (errCode == 0) {
                iShareCallBack.shareSuccess();
            } else {
                iShareCallBack.shareFailed();
            }
            // Clearing after notifying means a second report, such as a failure after a success,
            // is ignored until a new callback is set.
            iShareCallBack = null;
        }
    }
}
