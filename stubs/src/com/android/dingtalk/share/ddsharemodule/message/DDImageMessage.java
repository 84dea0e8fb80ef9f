package com.android.dingtalk.share.ddsharemodule.message;

import android.os.Bundle;

/**
 * Stand-in for the DingTalk share SDK (not served): an image, as bytes.
 */
public class DDImageMessage implements DDMediaMessage.IMediaObject {
    public byte[] mImageData;

    @Override
    public void serialize(Bundle bundle) {
        bundle.putByteArray("_dd_image_data", mImageData);
    }
}
