/*
 * Paints a Background's bitmap into a view's canvas, tiling it according to the repeat mode.
 * drawBackground2 tiles without clipping and builds a single tiled column for the repeat-both
 * case. drawBackground works out the same tile counts, clips to a rounded rectangle when any
 * corner radius is positive, and treats an empty mode as repeat. Both place tiles from the view's
 * scroll offset across its measured size and swallow exceptions raised while drawing.
 */
package org.apache.weex.ui.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;

public class DrawUtil {

  private static final String TAG = "DrawUtil";

  /**
   * Draws the background image according to its repeat mode, without rounded corners.
   */
  public static void drawBackground2(View targetView, Background background, Canvas canvas) {
    if (background != null) {
      Paint paint = new Paint();
      paint.setDither(true);
      // In a scrolled view's draw pass the canvas is shifted by the scroll amount, so starting at
      // the scroll offset keeps the tiles over the visible region.
      int left = targetView.getScrollX();
      int top = targetView.getScrollY();
      int viewwidth = targetView.getMeasuredWidth();
      int viewheight = targetView.getMeasuredHeight();

      if (background.getImage() != null) {
        try {
          Bitmap bitmap = background.getImage();
          int bitmapImgWidth = bitmap.getWidth();
          int bitmapImgHeight = bitmap.getHeight();
          int xRepeatCount = 0;
          int yRepeatCount = 0;

          // Rounding is up to the next whole count. For example, a 250px view with a 100px image gives 3
          // tiles, and a 240px view also gives 3, so the edge is covered.
          xRepeatCount = (int) Math.ceil((float) viewwidth / bitmapImgWidth);
          yRepeatCount = (int) Math.ceil((float) viewheight / bitmapImgHeight);

          // A zero view size gives a count of 0; clamping it to 1 still draws one tile.
          if (xRepeatCount < 1) {
            xRepeatCount = 1;
          }
          if (yRepeatCount < 1) {
            yRepeatCount = 1;
          }

          // Modes other than the four constants draw nothing.
          if (background.getRepeatString().equals(
              Background.NO_REPEAT)) {
            canvas.drawBitmap(bitmap, left, top, paint);
          } else if (background.getRepeatString().equals(
              Background.REPEAT_X)) {

            for (int i = 0; i < xRepeatCount; i++) {
              canvas.drawBitmap(bitmap, i * bitmapImgWidth + left,
                  top, paint);
            }
          } else if (background.getRepeatString().equals(
              Background.REPEAT_Y)) {
            for (int i = 0; i < yRepeatCount; i++) {
              canvas.drawBitmap(bitmap, left, i * bitmapImgHeight
                  + top, paint);
            }
          } else if (background.getRepeatString()
              .equals(Background.REPEAT)) {

            // build one tiled column first, then repeat it horizontally
            Bitmap bg_temp = Bitmap.createBitmap(bitmap.getWidth(),
                viewheight, Bitmap.Config.ARGB_8888);
            // The column is the image's width by the view's height, so the last vertical tile is
            // cut off at the bottom edge; it is recycled once it has been copied across.
            Canvas bg_canvas = new Canvas(bg_temp);
            int backImgHeight = bitmap.getHeight();
            for (int i = 0; i < yRepeatCount; i++) {
              bg_canvas.drawBitmap(bitmap, 0, i * backImgHeight, paint);
            }
            for (int i = 0; i < xRepeatCount; i++) {
              canvas.drawBitmap(bg_temp,
                  left + i * bitmapImgWidth, top, paint);
            }
            bg_temp.recycle();
          }
        } catch (Exception e) {
        }
      }
    }
  }

  public static void drawBackground(View targetView, Background background, Canvas canvas) {
    if (background == null) {
      return;
    }
    // Stays all zeros when the background has no radii, and then no clipping happens.
    float[] bordarRadius = new float[8];
    boolean isBordarRadius = false;

    if (background.getBordarRadius() != null) {
      bordarRadius = background.getBordarRadius();
      int len = bordarRadius.length;
      for (int i = 0; i < len; i++) {
        if (bordarRadius[i] > 0) {
          isBordarRadius = true;
        }
      }
    }

    float targetViewleft = targetView.getScrollX();
    float targetViewtop = targetView.getScrollY();
    float targetViewwidth = targetView.getMeasuredWidth();
    float targetViewheight = targetView.getMeasuredHeight();

    Paint paint = new Paint();

    //抗锯齿与抖动
    paint.setAntiAlias(true);
    paint.setDither(true);

    targetView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

    // Adds the anti-alias and bitmap-filter flags to every paint used on this canvas from here on,
    // without clearing any flags.
    canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

    float left = targetViewleft;
    float top = targetViewtop;
    float right = left + targetViewwidth;
    float bottom = top + targetViewheight;


    if (background.getImage() != null) {
      try {
        Bitmap bitmap = background.getImage();
        int bitmapImgWidth = bitmap.getWidth();
        int bitmapImgHeight = bitmap.getHeight();
        float imgrepeatX = left;
        float imgrepeatY = top;
        float xRepeatCount = 0;
        float yRepeatCount = 0;
        // Rounding and then bumping gives the ceiling. A 240px view over a 100px image rounds 2.4
        // to 2, which is below 2.4, so it becomes 3; a 250px view rounds 2.5 to 3 and stays there.
        xRepeatCount = Math.round(targetViewwidth / bitmapImgWidth);
        yRepeatCount = Math.round(targetViewheight / bitmapImgHeight);

        if (xRepeatCount < targetViewwidth / bitmapImgWidth) {
          xRepeatCount += 1;
        }
        if (yRepeatCount < targetViewheight / bitmapImgHeight) {
          yRepeatCount += 1;
        }
        if (xRepeatCount < 1) {
          xRepeatCount = 1;
        }
        if (yRepeatCount < 1) {
          yRepeatCount = 1;
        }

        // The tiles are drawn after this clip, so the corners outside the rounded rectangle stay
        // unpainted.
        if (isBordarRadius) {
          Path path = new Path();
          RectF rect = new RectF(left, top, right, bottom);
          path.addRoundRect(rect, bordarRadius, Path.Direction.CW);
          canvas.clipPath(path);
        }

        String repeatString = background.getRepeatString();
        // A missing mode falls back to tiling in both directions.
        if (TextUtils.isEmpty(repeatString)) {
          repeatString = Background.REPEAT;
        }
        // The four modes are checked independently, but the string equals at most one constant, so
        // one branch runs or none does.
        if (repeatString.equals(Background.REPEAT)) {
          for (int i = 0; i < xRepeatCount; i++) {
            for (int j = 0; j < yRepeatCount; j++) {
              canvas.drawBitmap(background.getImage(), imgrepeatX
                  + bitmapImgWidth * i, imgrepeatY + bitmapImgHeight * j, paint);
            }
          }
        }
        if (repeatString.equals(Background.REPEAT_X)) {
          for (int i = 0; i < xRepeatCount; i++) {
            canvas.drawBitmap(background.getImage(), imgrepeatX
                + bitmapImgWidth * i, 0 + imgrepeatY, paint);
          }
        }
        if (repeatString.equals(Background.REPEAT_Y)) {
          for (int j = 0; j < yRepeatCount; j++) {
            canvas.drawBitmap(background.getImage(), 0 + imgrepeatX,
                imgrepeatY + bitmapImgHeight * j, paint);
          }
        }
        if (repeatString.equals(Background.NO_REPEAT)) {
          canvas.drawBitmap(background.getImage(), imgrepeatX + 0,
              imgrepeatY + 0, paint);
        }

      } catch (Exception e) {
        // Drawing errors are only logged, and the canvas keeps whatever was drawn before the
        // failure.
        e.printStackTrace();
      }

    }
  }
}
