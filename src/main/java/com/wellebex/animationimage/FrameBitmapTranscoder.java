/*
 * Converts a decoded animation into a still Bitmap for Glide by rendering frame 0 and wrapping it
 * in a BitmapResource tied to the pool given at construction. A request that asks for a Bitmap
 * from an animated WebP or APNG therefore gets its first frame.
 */
package com.wellebex.animationimage;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.wellebex.animationimage.frameanimation.decode.FrameSeqDecoder;

import java.io.IOException;

class FrameBitmapTranscoder implements ResourceTranscoder<FrameSeqDecoder, Bitmap> {

    private final BitmapPool bitmapPool;

    FrameBitmapTranscoder(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    @Nullable
    @Override
    public Resource<Bitmap> transcode(@NonNull Resource<FrameSeqDecoder> toTranscode, @NonNull Options options) {
        FrameSeqDecoder decoder = toTranscode.get();
        BitmapResource resource = null;
        try {
            // Only index 0 is rendered. On IOException the stack trace is printed and null is
            // returned, so the caller gets no resource instead of an exception.
            Bitmap bitmap = decoder.getFrameBitmap(0);
            resource = BitmapResource.obtain(bitmap, bitmapPool);
        } catch (IOException e) {
           e.printStackTrace();
        }
        return resource;
    }

}
