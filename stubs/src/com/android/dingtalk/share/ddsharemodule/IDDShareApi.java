package com.android.dingtalk.share.ddsharemodule;

import android.content.Intent;

import com.android.dingtalk.share.ddsharemodule.message.BaseReq;

/**
 * Stand-in for the DingTalk share SDK (not served): the share API of one app id.
 */
public interface IDDShareApi {
    boolean isDDAppInstalled();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IDDAPIEventHandler handler);
}
