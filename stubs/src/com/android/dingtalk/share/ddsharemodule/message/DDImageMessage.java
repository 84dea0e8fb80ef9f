package com.android.dingtalk.share.ddsharemodule.message;

import android.os.Bundle;

/**
 * Stand-in for the DingTalk share SDK (not served): an image, as bytes or as a local path.
 */
public class DDImageMessage implements DDMediaMessage.IMediaObject {
    public byte[] mImageData;
    public String mImagePath;

    @Override
    public void serialize(Bundle bundle) {
        bundle.putByteArray("_dd_image_data", mImageData);
        bundle.putString("_dd_image_path", mImagePath);
    }
}
