/*
 * Lazily creates one shared instance that stores a Handler, so code calling the setter can pass it
 * to code calling the getter.
 */
package org.apache.weex.ui.view.video.utils;

import android.os.Handler;

public class HandlerUtils {

    private static HandlerUtils mInstance = null;
    private Handler VideoFullLandHandler = null;

    public static HandlerUtils getInstance() {

        if (mInstance == null)
            mInstance = new HandlerUtils();
        return mInstance;
    }

    public Handler getVideoFullLandHandler() {
        // Returns null until setVideoFullLandHandler is called.
        return VideoFullLandHandler;
    }

    public void setVideoFullLandHandler(Handler videoFullLandHandler) {
        VideoFullLandHandler = videoFullLandHandler;
    }
}
