// Stand-in for this app's Weex fork's TextureRenderView (not served): a TextureView that tells its callbacks about
// its surface and hands the surface to the media player.
package org.apache.weex.ui.view.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import org.apache.weex.ui.view.video.widget.IRenderView;

import java.util.ArrayList;
import java.util.List;

public class TextureRenderView extends TextureView implements IRenderView, TextureView.SurfaceTextureListener {
    private final List<IRenderCallback> mCallbacks = new ArrayList<>();
    private SurfaceTexture mSurfaceTexture;
    private int mWidth;
    private int mHeight;

    public TextureRenderView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean shouldWaitForResize() {
        return false;
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        requestLayout();
    }

    @Override
    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        requestLayout();
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        requestLayout();
    }

    @Override
    public void addRenderCallback(IRenderCallback callback) {
        mCallbacks.add(callback);
        if (mSurfaceTexture != null) {
            callback.onSurfaceCreated(this, mWidth, mHeight);
        }
    }

    @Override
    public void removeRenderCallback(IRenderCallback callback) {
        mCallbacks.remove(callback);
    }

    @Override
    public void bindToMediaPlayer(IMediaPlayer mp) {
        if (mp != null && mSurfaceTexture != null) {
            mp.setSurface(new Surface(mSurfaceTexture));
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurfaceTexture = surface;
        mWidth = width;
        mHeight = height;
        for (IRenderCallback callback : new ArrayList<>(mCallbacks)) {
            callback.onSurfaceCreated(this, width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        mWidth = width;
        mHeight = height;
        for (IRenderCallback callback : new ArrayList<>(mCallbacks)) {
            callback.onSurfaceChanged(this, 0, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        for (IRenderCallback callback : new ArrayList<>(mCallbacks)) {
            callback.onSurfaceDestroyed(this);
        }
        mSurfaceTexture = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
