package com.wellebex.animationimage.frameanimation.loader;

/**
 * 以ByteBuffer为数据源的Loader，子类给出 getByteBuffer()
 */
public abstract class ByteBufferLoader extends com.github.penfeizhou.animation.loader.ByteBufferLoader implements Loader {
}
