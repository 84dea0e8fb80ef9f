/*
 * Turns an encoded byte buffer into a FrameSeqDecoder for animated WebP or APNG, so Glide can
 * return a frame sequence instead of a still image. handles() sniffs the header and honours the
 * two disable options. decode() sniffs again and wraps the same buffer in a loader that rewinds it
 * on every read. It returns a resource whose size is the buffer limit and whose recycle stops the
 * decoder.
 */
package com.wellebex.animationimage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.wellebex.animationimage.apng.decode.APNGDecoder;
import com.wellebex.animationimage.apng.decode.APNGParser;
import com.wellebex.animationimage.frameanimation.decode.FrameSeqDecoder;
import com.wellebex.animationimage.frameanimation.io.ByteBufferReader;
import com.wellebex.animationimage.frameanimation.loader.ByteBufferLoader;
import com.wellebex.animationimage.frameanimation.loader.Loader;
import com.wellebex.animationimage.webp.decode.WebPDecoder;
import com.wellebex.animationimage.webp.decode.WebPParser;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 动图的解码
 */
public class ByteBufferAnimationDecoder implements ResourceDecoder<ByteBuffer, FrameSeqDecoder> {
  @Override
  public boolean handles(@NonNull ByteBuffer source, @NonNull Options options) {
    // WebP is tested before APNG, and each probe gets its own ByteBufferReader. An option set to
    // true rules its format out even when the header matches.
    return (!options.get(AnimationDecoderOption.DISABLE_ANIMATION_WEBP_DECODER)
        && WebPParser.isAWebP(new ByteBufferReader(source)))
        || (!options.get(AnimationDecoderOption.DISABLE_ANIMATION_APNG_DECODER) && APNGParser.isAPNG(new ByteBufferReader(source)));
  }

  @Nullable
  @Override
  public Resource<FrameSeqDecoder> decode(@NonNull final ByteBuffer source, int width, int height, @NonNull Options options) throws IOException {
    // The loader shares the caller's buffer rather than copying it. Resetting the position to 0 on
    // each call lets the decoder read from the start however far an earlier read advanced it.
    Loader loader = new ByteBufferLoader() {
      @Override
      public ByteBuffer getByteBuffer() {
        ((Buffer) source).position(0);
        return source;
      }
    };
    FrameSeqDecoder frameSeqDecoder;
    // The format is picked again here without reading the disable options, and width and height
    // are not used. As in handles(), a buffer that looks like WebP never reaches the APNG branch.
    if (WebPParser.isAWebP(new ByteBufferReader(source))) {//动态webp
      frameSeqDecoder = new WebPDecoder(loader, null);
    } else if (APNGParser.isAPNG(new ByteBufferReader(source))) { //动态apng
      frameSeqDecoder = new APNGDecoder(loader, null);
    } else {
      //不支持
      return null;
    }
    // The size reported to Glide is the encoded byte count (the buffer limit), not the memory of
    // the decoded frames.
    return new FrameSeqDecoderResource(frameSeqDecoder, source.limit());
  }


  private static class FrameSeqDecoderResource implements Resource<FrameSeqDecoder> {

    private final FrameSeqDecoder decoder;
    private final int size;


    FrameSeqDecoderResource(FrameSeqDecoder decoder, int size) {
      this.decoder = decoder;
      this.size = size;
    }


    @NonNull
    @Override
    public Class<FrameSeqDecoder> getResourceClass() {
      return FrameSeqDecoder.class;
    }

    @NonNull
    @Override
    public FrameSeqDecoder get() {
      return decoder;
    }

    @Override
    public int getSize() {
      return size;
    }

    @Override
    public void recycle() {
      // Recycling only stops the shared decoder; no bitmap is handed back here.
      decoder.stop();
    }
  }
}
