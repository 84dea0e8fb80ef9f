/*
 * Holds two per-request Glide options that let a caller switch off animated WebP or APNG decoding.
 * Both default to false, so both formats are decoded unless a request sets one to true.
 */
package com.wellebex.animationimage;

import com.bumptech.glide.load.Option;

/**
 * webp和apng动画解码的一些配置
 */
public final class AnimationDecoderOption {
  /**
   * A option to disable glide animation webp image decoder
   */
  public static final Option<Boolean> DISABLE_ANIMATION_WEBP_DECODER = Option.memory("com.wellebex.animationimage.AnimationDecoderOption.DISABLE_ANIMATION_WEBP_DECODER", false);
  /**
   * A option to disable glide animation apng image decoder
   */
  public static final Option<Boolean> DISABLE_ANIMATION_APNG_DECODER = Option.memory("com.wellebex.animationimage.AnimationDecoderOption.DISABLE_ANIMATION_APNG_DECODER", false);

  private AnimationDecoderOption() {
  }
}
