/*
 * Teaches Glide to decode animated images into a FrameSeqDecoder and then turn that decoder into a
 * Bitmap. The ByteBuffer decoder does the real work. The InputStream decoder copies the whole
 * stream into a direct ByteBuffer and hands it to that same instance, so both sources share one
 * format check and one decode path. The registered transcoder then converts a FrameSeqDecoder
 * result into a Bitmap and is given Glide's bitmap pool.
 */
package com.wellebex.animationimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.wellebex.animationimage.frameanimation.decode.FrameSeqDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * 注册APNG和动态WebP的解码：由 HsGlideModule 反射调用 registerComponents。
 * ByteBuffer/InputStream -> FrameSeqDecoder，再转为 Bitmap（第一帧）。
 * （库中的动画 Drawable 实现 AndroidX 的 Animatable2Compat，本工程用 support 库，故不注册。）
 */
public class GlideAnimationModule {

    public void registerComponents(Context context, Glide glide, Registry registry) {
        // One shared instance backs both source types, so the stream decoder never duplicates the
        // check or the decode logic.
        final ByteBufferAnimationDecoder byteBufferDecoder = new ByteBufferAnimationDecoder();
        // prepend places these decoders ahead of Glide's built-in ones for the same source type,
        // so animated data is tried here first.
        registry.prepend(ByteBuffer.class, FrameSeqDecoder.class, byteBufferDecoder);
        registry.prepend(InputStream.class, FrameSeqDecoder.class, new ResourceDecoder<InputStream, FrameSeqDecoder>() {
            @Override
            public boolean handles(@NonNull InputStream source, @NonNull Options options) throws IOException {
                // Building the buffer consumes the whole stream here, and decode below reads it
                // again from the start.
                return byteBufferDecoder.handles(toByteBuffer(source), options);
            }

            @Nullable
            @Override
            public Resource<FrameSeqDecoder> decode(@NonNull InputStream source, int width, int height, @NonNull Options options) throws IOException {
                return byteBufferDecoder.decode(toByteBuffer(source), width, height, options);
            }
        });
        registry.register(FrameSeqDecoder.class, Bitmap.class, new FrameBitmapTranscoder(glide.getBitmapPool()));
    }

    // Glide 在 handles 与 decode 之前都会把流倒回开头
    private static ByteBuffer toByteBuffer(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads to end of stream in 16 KB chunks before copying into a direct buffer sized exactly
        // to the data.
        byte[] buf = new byte[16 * 1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        byte[] bytes = out.toByteArray();
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
        buffer.put(bytes);
        // flip sets limit to the data length and position to 0; without it position would equal
        // limit and readers would see an empty buffer.
        buffer.flip();
        return buffer;
    }
}
