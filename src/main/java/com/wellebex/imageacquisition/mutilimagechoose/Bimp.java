/*
 * Holds a shared static list of selected ImageBean entries and decodes image files into bitmaps
 * whose shorter side is limited to 1080 pixels. The list is global mutable state: every caller
 * reads and writes the same instance until setTempSelectBitmap swaps in another one.
 * revitionImageSize reads the file's bounds, decodes the file at full sample size, then rescales
 * it. When memory runs out it decodes again as RGB_565.
 */
package com.wellebex.imageacquisition.mutilimagechoose;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.wellebex.imageacquisition.mutilimagechoose.model.ImageBean;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Bimp
{
    public static int max = 0;

    /**
     * Static, so its contents outlive any single screen until cleared or replaced.
     */
    public static ArrayList<ImageBean> tempSelectBitmap = new ArrayList<>();

    /**
     * 获取临时存放的Bitmap
     *
     * @return tempSelectBitmap
     */
    public static ArrayList<ImageBean> getTempSelectBitmap() {
        return tempSelectBitmap;
    }

    /**
     * 赋值临时存放Bitmap
     *
     * @param tempSelectBitmap
     */
    public static void setTempSelectBitmap(ArrayList<ImageBean> tempSelectBitmap) {
        // Replaces the reference, so code still holding the previous list keeps seeing the old
        // one.
        Bimp.tempSelectBitmap = tempSelectBitmap;
    }

    /**
     * 解码图片，并把较短的一边缩放到不超过1080像素；内存不足时改用RGB_565重新解码
     *
     * @param str 图片文件路径
     * @return 解码后的图片，失败时为null
     * @throws IOException
     */
    public static Bitmap revitionImageSize(String str) throws IOException
    {
        Bitmap bmp = null;
        // A null path returns null. A missing file makes FileInputStream throw an IOException
        // before any decoding.
        if (str != null)
        {
            // 计算图片缩放比例
            BufferedInputStream input = new BufferedInputStream(new FileInputStream(new File(str)));
            final BitmapFactory.Options options = new BitmapFactory.Options();
            //仅仅解码边缘区域
            options.inJustDecodeBounds = true;
            //读取图片宽度和高度
            BitmapFactory.decodeStream(input, null, options);
            input.close();
            int j = 0;
            while (true)
            {
                if ((options.outWidth >> j <= 1000)
                        && (options.outHeight >> j <= 1000))
                {
                    break;
                }
                j += 1;
            }

            // The bounds pass consumed the first stream, so a fresh stream is opened for the real
            // decode.
            input = new BufferedInputStream(new FileInputStream(new File(str)));

            //表示缩放多大,如果值为10,代表要压缩到原来的1/10
            try
            {
                // Sample size 1 decodes at full resolution, so outWidth and outHeight keep the
                // original dimensions that the scaling below uses.
                options.inSampleSize = 1;
                //设置为false,BitmapFactory才会真正加载图片
                options.inJustDecodeBounds = false;
                bmp = BitmapFactory.decodeStream(input, null, options);
            } catch (OutOfMemoryError e)
            {
                e.printStackTrace();
                //内存溢出  重新压缩
                // method1  把图片色彩空间改为Bitmap.Config.RGB_565
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                try
                {
                    input.close();
                    input = new BufferedInputStream(new FileInputStream(new File(str)));
                    bmp = BitmapFactory.decodeStream(input, null, options);
                } catch (OutOfMemoryError e1)
                {
                    e1.printStackTrace();
                }
            }
            // Scales so the shorter side becomes 1080 and keeps the aspect ratio: 4000x3000 gives
            // 4000*1080/3000 = 1440 by 1080, and 3000x4000 gives 1080 by 1440. A square 2000x2000
            // takes the first branch and gives 1080x1080. Images whose shorter side is 1080 or
            // less are returned as decoded.
            if (bmp != null)
            {
                try
                {
                    if (options.outWidth >= options.outHeight && options.outHeight > 1080)
                    {
                        bmp = Bitmap.createScaledBitmap(bmp, options.outWidth * 1080 / options.outHeight, 1080, false);
                    } else if (options.outWidth <= options.outHeight && options.outWidth > 1080)
                    {
                        bmp = Bitmap.createScaledBitmap(bmp, 1080, options.outHeight * 1080 / options.outWidth, false);
                    }
                } catch (OutOfMemoryError e)
                {
                    // method1  把图片色彩空间改为Bitmap.Config.RGB_565
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    // When scaling runs out of memory, the file is decoded again from scratch as
                    // RGB_565 and scaled by the same rule. If that also fails, bmp keeps the last
                    // bitmap successfully assigned to it.
                    try
                    {
                        //Bitmap.Config.ARGB_8888表示32位 ,RGB_565表示16位
                        input.close();
                        input = new BufferedInputStream(new FileInputStream(new File(str)));
                        bmp = BitmapFactory.decodeStream(input, null, options);
                        if (options.outWidth >= options.outHeight && options.outHeight > 1080)
                        {
                            bmp = Bitmap.createScaledBitmap(bmp, options.outWidth * 1080 / options.outHeight, 1080, false);
                        } else if (options.outWidth <= options.outHeight && options.outWidth > 1080)
                        {
                            bmp = Bitmap.createScaledBitmap(bmp, 1080, options.outHeight * 1080 / options.outWidth, false);
                        }
                    } catch (OutOfMemoryError e1)
                    {
                        e1.printStackTrace();
                    }
                }
            }
            // Closes whichever stream was opened last; each earlier stream was closed before it
            // was replaced.
            input.close();
        }
        return bmp;
    }

}
