package com.android.dingtalk.share.ddsharemodule;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.dingtalk.share.ddsharemodule.message.BaseReq;
import com.android.dingtalk.share.ddsharemodule.message.BaseResp;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;

/**
 * Stand-in for the DingTalk share SDK (not served). sendReq hands the message to the DingTalk client
 * (package com.alibaba.android.rimet) when it is installed; the client answers by starting the app's
 * ddshare.DDShareActivity with the response in the intent extras, which handleIntent reads back
 * (BaseResp.toBundle / fromBundle).
 */
public class DDShareApiFactory {
    public static final String DD_PACKAGE = "com.alibaba.android.rimet";

    /**
     * checkSignature is ignored, so the DingTalk client's signature is never verified, unlike in
     * the real factory.
     */
    public static IDDShareApi createDDShareApi(final Context context, final String appId, boolean checkSignature) {
        return new IDDShareApi() {
            @Override
            public boolean isDDAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(DD_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (req == null || !req.checkArgs() || !isDDAppInstalled()) {
                    return false;
                }
                Bundle bundle = new Bundle();
                req.toBundle(bundle);
                bundle.putString(BaseReq.KEY_APP_ID, appId);
                bundle.putString(BaseReq.KEY_CALLER_PACKAGE, context.getPackageName());
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(DD_PACKAGE, DD_PACKAGE + ".share.ShareActivity"));
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            public boolean handleIntent(Intent intent, IDDAPIEventHandler handler) {
                if (intent == null || handler == null || intent.getExtras() == null) {
                    return false;
                }
                Bundle extras = intent.getExtras();
                if (extras.containsKey(BaseResp.KEY_ERR_CODE)) {
                    BaseResp resp = new SendMessageToDD.Resp();
                    resp.fromBundle(extras);
                    handler.onResp(resp);
                    return true;
                }
                if (extras.containsKey(BaseReq.KEY_TRANSACTION)) {
                    BaseReq req = new SendMessageToDD.Req();
                    req.fromBundle(extras);
                    handler.onReq(req);
                    return true;
                }
                return false;
            }
        };
    }
}
