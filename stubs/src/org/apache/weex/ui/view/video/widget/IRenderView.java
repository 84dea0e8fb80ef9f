// Stand-in for this app's Weex fork's video render view interface (not served); only what LivePlayerView uses.
package org.apache.weex.ui.view.video.widget;

import android.graphics.SurfaceTexture;
import android.view.View;

import org.apache.weex.ui.view.video.IMediaPlayer;

public interface IRenderView {
    View getView();

    boolean shouldWaitForResize();

    void setVideoSize(int videoWidth, int videoHeight);

    void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen);

    void setAspectRatio(int aspectRatio);

    void addRenderCallback(IRenderCallback callback);

    void removeRenderCallback(IRenderCallback callback);

    /** The surface the view draws on, once it exists. */
    SurfaceTexture getSurfaceTexture();

    void bindToMediaPlayer(IMediaPlayer mp);

    interface IRenderCallback {
        void onSurfaceCreated(IRenderView holder, int width, int height);

        void onSurfaceChanged(IRenderView holder, int format, int width, int height);

        void onSurfaceDestroyed(IRenderView holder);
    }
}
