package com.android.dingtalk.share.ddsharemodule.message;

import android.os.Bundle;

/**
 * Stand-in for the DingTalk share SDK (not served): a link.
 */
public class DDWebpageMessage implements DDMediaMessage.IMediaObject {
    public String mUrl;

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString("_dd_webpage_url", mUrl);
    }
}
