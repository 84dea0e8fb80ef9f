package com.android.dingtalk.share.ddsharemodule.message;

import android.os.Bundle;

/**
 * Stand-in for the DingTalk share SDK (not served): a shared message with its media object.
 */
public class DDMediaMessage {
    public String mTitle;
    public String mContent;
    public byte[] mThumbData;
    public IMediaObject mMediaObject;

    public interface IMediaObject {
        void serialize(Bundle bundle);
    }

    public void toBundle(Bundle bundle) {
        bundle.putString("_dd_message_title", mTitle);
        bundle.putString("_dd_message_content", mContent);
        bundle.putByteArray("_dd_message_thumb_data", mThumbData);
        if (mMediaObject != null) {
            bundle.putString("_dd_message_object", mMediaObject.getClass().getSimpleName());
            mMediaObject.serialize(bundle);
        }
    }
}
