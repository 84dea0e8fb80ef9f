package com.android.dingtalk.share.ddsharemodule.message;

import android.os.Bundle;

/**
 * Stand-in for the DingTalk share SDK (not served): plain text.
 */
public class DDTextMessage implements DDMediaMessage.IMediaObject {
    public String mText;

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString("_dd_text", mText);
    }
}
