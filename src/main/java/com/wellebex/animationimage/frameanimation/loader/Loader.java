package com.wellebex.animationimage.frameanimation.loader;

/**
 * 动画数据源，每次 obtain() 给出一个从头读的 Reader（基于 penfeizhou frameanimation 库）
 */
public interface Loader extends com.github.penfeizhou.animation.loader.Loader {
}
