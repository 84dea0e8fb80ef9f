/*
 * An image view used as a mask, whose alpha is clamped to 0..0.5 before reaching the base class.
 * So 0.8 becomes 0.5 and -0.2 becomes 0.
 */
package com.wellebex.frameworkgmu;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 蒙层封装 可设置透明度的
 **/

public class MaskLayerView extends AppCompatImageView {

    public MaskLayerView(Context context) {
        super(context);
    }

    public MaskLayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAlpha(float alpha) {
        //最大不透明度 0.5
        if(alpha>0.5f){
            alpha=0.5f;
        }
        //最小不透明度 0.0
        if(alpha<0f){
            alpha = 0f;
        }
        super.setAlpha(alpha);
    }
}
