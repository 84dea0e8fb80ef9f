// Stand-in for the Weex SDK (org.apache.weex, not served); ImageListener has this app's fork's 3-argument form.
package org.apache.weex.common;

import android.widget.ImageView;

public class WXImageStrategy {
    public String placeHolder;
    private ImageListener imageListener;

    public ImageListener getImageListener() {
        return imageListener;
    }

    public void setImageListener(ImageListener imageListener) {
        this.imageListener = imageListener;
    }

    public interface ImageListener {
        void onImageFinish(ImageView view, boolean result, Object resource);
    }
}
