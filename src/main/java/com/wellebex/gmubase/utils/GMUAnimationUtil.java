/*
 * Turns a CSS-like transform string into paired view animations. parse scans the string with
 * transformPattern and, for each scale or rotate entry, builds an open animation and a reverse
 * close animation through generateScale and generateRotate. It returns them as a two-row array,
 * with open animations in row 0 and close animations in row 1.
 */
package com.wellebex.gmubase.utils;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GMUAnimationUtil {
    /**
     * Captures a name, a first argument up to a comma or ")", and an optional second argument, so
     * "rotate(0,90)" gives "rotate", "0" and "90".
     */
    private static Pattern transformPattern = Pattern.compile("(\\w+)\\(([^,)]+),?([^)]*)\\)");

    /**
     * Generate rotate transform(animation)
     */
    public static RotateAnimation generateRotate(float fromDegrees, float toDegrees) {

        // Only values above 360 are reduced, so 450 becomes 90 while negative angles pass through
        // unchanged.
        if (fromDegrees > 360) {
            fromDegrees %= 360;
        }
        if (toDegrees > 360) {
            toDegrees %= 360;
        }

        // Pivots at the view's centre, half of its own width and height.
        RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        AccelerateInterpolator interpolator = new AccelerateInterpolator();
        rotate.setInterpolator(interpolator);
        rotate.setDuration(200);
        rotate.setRepeatCount(0);
        // fillAfter keeps the final angle once the 200 ms run ends.
        rotate.setFillAfter(true);

        return rotate;
    }

    /**
     * Generate scale transform, each factor clamped to [0, 3]
     */
    public static ScaleAnimation generateScale(float fromx, float tox, float fromy, float toy) {
        // A value of 4.5 becomes 3 and -1 becomes 0. With no pivot given, ScaleAnimation scales
        // from the view's top-left corner.
        if (fromx > 3) {
            fromx = 3;
        }
        if (tox > 3) {
            tox = 3;
        }
        if (fromy > 3) {
            fromy = 3;
        }
        if (toy > 3) {
            toy = 3;
        }
        if (fromx < 0) {
            fromx = 0;
        }
        if (tox < 0) {
            tox = 0;
        }
        if (fromy < 0) {
            fromy = 0;
        }
        if (toy < 0) {
            toy = 0;
        }
        return new ScaleAnimation(fromx, tox, fromy, toy);
    }

    /**
     * Parse property string into open (index 0) and close (index 1) animations
     */
    public static Animation[][] parse(String value) {

        Animation[][] result = null;


        if (value != null) {

            Matcher matcher = transformPattern.matcher(value);
            ArrayList<Animation> open = new ArrayList<>();
            ArrayList<Animation> close = new ArrayList<>();

            // Each match is handled on its own. A parse failure, such as a missing second
            // argument, is printed and skipped so later entries still load.
            while (matcher.find()) {
                String attr = matcher.group(1);

                try {
                    switch (attr) {
                        case "translate": {
                            Integer translateX = Integer.parseInt(matcher.group(2));
                            Integer translateY = Integer.parseInt(matcher.group(3));
                            break;
                        }
                        // "scale(2,2)" opens from 1 to 2 on both axes and closes from 2 back to 1.
                        case "scale": {
                            float scalex = Float.parseFloat(matcher.group(2));
                            float scaley = Float.parseFloat(matcher.group(3));
                            open.add(generateScale(1, scalex, 1, scaley));
                            close.add(generateScale(scalex, 1, scaley, 1));
                            break;
                        }
                        // "rotate(0,90)" opens from 0 to 90 degrees and closes from 90 back to 0.
                        case "rotate": {
                            int fromdegrees = Integer.parseInt(matcher.group(2));
                            int todegrees = Integer.parseInt(matcher.group(3));
                            open.add(generateRotate(fromdegrees, todegrees));
                            close.add(generateRotate(todegrees, fromdegrees));
                            break;
                        }
                        case "opacity": {
                            Float opecity = Float.parseFloat(matcher.group(2));
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // When nothing matched, result stays null, so callers must check for it. Both rows
            // have equal length because open and close are always added in pairs.
            if (open.size() > 0) {
                result = new Animation[2][open.size()];
            }

            for (int i = 0; i < open.size(); i++) {
                result[0][i] = open.get(i);
                result[1][i] = close.get(i);
            }
        }


        return result;
    }

}
