/*
 * Holds the background settings a view draws with: a bitmap, a drawable, a repeat mode string and
 * corner radii. DrawUtil reads the bitmap, the repeat mode and the radii.
 */
package org.apache.weex.ui.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class Background {

    public static final String NO_REPEAT = "no-repeat";
    public static final String REPEAT = "repeat";
    public static final String REPEAT_X = "repeat-x";
    public static final String REPEAT_Y = "repeat-y";
    private Bitmap image;
    private Drawable drawable;
    /**
     * Compared against the repeat constants above; DrawUtil.drawBackground treats null or empty as
     * repeat.
     */
    private String repeatString;
    /**
     * Eight radii in the layout Path.addRoundRect takes; any positive entry turns on corner
     * clipping.
     */
    private float[] bordarRadius;

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public String getRepeatString() {
        return repeatString;
    }

    public void setRepeatString(String repeatString) {
        this.repeatString = repeatString;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public float[] getBordarRadius() {
        return bordarRadius;
    }

    public void setBordarRadius(float[] bordarRadius) {
        this.bordarRadius = bordarRadius;
    }

}
