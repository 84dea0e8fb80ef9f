/*
 * Backs a ViewPager that previews a list of images. Each entry is either a Bitmap shown at once in
 * a zoomable SubsamplingScaleImageView, or a String that the shared image loader fetches behind a
 * progress ring. When the fetch finishes, animated files go to a plain ImageView and static ones
 * to the zoomable view. instantiateItem records each page's view and starting scale in two
 * position-keyed maps, and destroyItem clears them. A long press builds an ActionSheet from
 * btnList and stores a file path in url, which mOnClickListener later reads to save or share the
 * image, so the menu must be shown before a click can act.
 */
package com.wellebex.imageacquisition.mutilimagechoose.adapter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.wellebex.gmubase.Interface.IHsImgProgressListener;
import com.wellebex.gmubase.bean.imageAdapter.DiskCacheStrategy;
import com.wellebex.gmubase.bean.imageAdapter.HsImageListener;
import com.wellebex.gmubase.bean.imageAdapter.HsImageStrategy;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.ImageAdapterManager;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.PermissionCallBack;
import com.wellebex.gmubase.utils.PermissionsHelper;
import com.wellebex.gmubase.widget.ActionSheet;
import com.wellebex.imageacquisition.ImageSaveManager;
import com.wellebex.imageacquisition.R;
import com.wellebex.imageacquisition.mutilimagechoose.Utils.ImageUtils;
import com.wellebex.imageacquisition.mutilimagechoose.Utils.animageUtils.apng.APNGUtils;
import com.wellebex.imageacquisition.mutilimagechoose.Utils.animageUtils.webp.WebPUtils;
import com.wellebex.imageacquisition.mutilimagechoose.model.ImageTypeBean;
import com.wellebex.imageacquisition.mutilimagechoose.view.CircleProgressView;
import com.wellebex.imageacquisition.mutilimagechoose.view.subscaleview.ImageSource;
import com.wellebex.imageacquisition.mutilimagechoose.view.subscaleview.ImageViewState;
import com.wellebex.imageacquisition.mutilimagechoose.view.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MyPriviewPageAdapter extends PagerAdapter {

    /**
     * Shared reference to the caller's list; getUrl() of each entry is expected to be either a
     * Bitmap or a String, and instantiateItem branches on which.
     */
    private List<ImageTypeBean> list = new ArrayList<ImageTypeBean>();
    /**
     * Views keyed by pager position. Bitmap pages are stored right away, remote pages only once a
     * static image is ready, so animated pages never appear here.
     */
    private HashMap<Integer, View> mImageViews = new LinkedHashMap<Integer, View>();
    /**
     * Initial zoom per position, the same screen-to-image ratio handed to the zoomable view,
     * removed together with the view in destroyItem.
     */
    private HashMap<Integer, Float> mImageViewsScale = new LinkedHashMap<Integer, Float>();
    private int screenw, screenh;//屏幕宽高
    private Activity activity;

    /**
     * File path of the image last long-pressed; written by imageLongClick and read by
     * mOnClickListener when a menu item is tapped.
     */
    private String url;
    private ActionSheet mActionSheet;
    /**
     * True when btnList holds "share" or "save"; it gates both writing a local copy of each image
     * and showing the long-press menu.
     */
    private Boolean showBtns = false;
    private List<String> btnList = new ArrayList<String>();

    /**
     * Count fixed at construction, so items added to the list afterwards are not paged to unless a
     * new adapter is made.
     */
    private int size;

    /**
     * btnList must be non-null because its size is read in the loop below; for example ["share"]
     * turns showBtns on, while ["copy"] leaves it off.
     */
    public MyPriviewPageAdapter(Activity activity, List<ImageTypeBean> list, List<String> btnList) {
        this.size = list != null ? list.size() : 0;
        this.activity = activity;
        this.list = list;
        WindowManager wm = activity.getWindowManager();
        // Screen width and height, read once, are the numerators of every starting scale computed
        // below.
        screenw = wm.getDefaultDisplay().getWidth();
        screenh = wm.getDefaultDisplay().getHeight();
        this.btnList = btnList;

        for (int i = 0; i < btnList.size(); i++) {
            if ("share".equals(btnList.get(i)) || "save".equals(btnList.get(i))) {
                showBtns = true;
                break;
            }
        }
    }

    public static Handler handler;

    /**
     * 加入图片到Map集合
     */
    public void setImageForPosition(View view, int position) {
        mImageViews.put(position, view);
    }

    /**
     * 存储图片大小缩放比例
     */
    public void setImageScaleForPosition(Float scale, int position) {
        mImageViewsScale.put(position, scale);
    }

    /**
     * 移除位子的图片
     */
    public void removeImageForPosition(int position) {
        mImageViews.remove(position);
    }

    /**
     * 移除图片大小
     */
    public void removeImageScaleForPosition(int position) {
        mImageViewsScale.remove(position);
    }

    /**
     * 从某个位子获取图片
     */
    public View findViewFromPosition(int position) {
        return mImageViews.get(position);
    }

    /**
     * 从position中获取图片的缩放比例
     */
    public Float findViewScaleFromPosition(int position) {
        return mImageViewsScale.get(position);
    }

    @Override
    public int getCount() {
        // Returns the snapshot taken in the constructor, not list.size().
        return size;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, final int position, Object object) {
        container.removeView((View) object);
        //移除该位置的缩放比例
        if (mImageViewsScale != null && mImageViewsScale.containsKey(position)) {
            removeImageScaleForPosition(position);
        }
        //移除该位置的图片
        if (mImageViews != null && mImageViews.containsKey(position)) {
            removeImageForPosition(position);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View result = null;
        if (list != null && list.get(position).getUrl() != null) {
            if (list.get(position).getUrl() instanceof Bitmap) {
                SubsamplingScaleImageView image = new SubsamplingScaleImageView(activity);
                result = image;
                image.setBackgroundColor(Color.parseColor("#000000"));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    image.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

                image.setImage(ImageSource.bitmap((Bitmap) list.get(position).getUrl()));

                PointF sRequestedCenter = new PointF(0, 0);
                // Fits the bitmap to screen width: a 1080-pixel-wide screen and a 540-pixel-wide
                // bitmap give scale 2.0, centred on source point (0,0).
                image.setScaleAndCenter((float) screenw / ((Bitmap) list.get(position).getUrl()).getWidth(), sRequestedCenter);
                image.setMaxScale(20);
                image.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        imageLongClick(position, "jpg");
                        return false;
                    }
                });

                // Writes the bitmap through ImageUtils as pic<position>.jpg only when a share or
                // save button exists, so the long-press menu has a file to act on.
                if (showBtns) {
                    ImageUtils.saveBitMapToFile(activity, "pic" + position + ".jpg",
                            (Bitmap) list.get(position).getUrl(), true);
                }
                setImageForPosition(result, position); //当加载图片是加入到Map集合中
                // Recomputes the same width ratio used for the view above, so the stored scale
                // matches what is displayed.
                setImageScaleForPosition((float)screenw / ((Bitmap) list.get(position).getUrl()).getWidth(), position);
                container.addView(result);
            } else {
                FrameLayout rela = new FrameLayout(activity);
                FrameLayout.LayoutParams RV = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                rela.setLayoutParams(RV);
                rela.setBackgroundColor(Color.parseColor("#000000"));

                FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                param.gravity = Gravity.CENTER;
                final CircleProgressView bar = new CircleProgressView(activity);
                bar.setInnerPadding(2);
                bar.setOuterColor(Color.parseColor("#F8F2F0"));
                bar.setOuterSize(1);
                bar.setProgressStyle(2);
                bar.setLayoutParams(param);


                final SubsamplingScaleImageView image = new SubsamplingScaleImageView(activity);
                image.setBackgroundColor(Color.parseColor("#000000"));
                final ImageView animImage = new ImageView(activity);
                animImage.setBackgroundColor(Color.parseColor("#000000"));
                final FrameLayout relativeLayout = new FrameLayout(activity);
                relativeLayout.setBackgroundColor(Color.parseColor("#000000"));
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                relativeLayout.setLayoutParams(params);

                //加载进度条
                FrameLayout.LayoutParams paramsBar = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                paramsBar.gravity = Gravity.CENTER;
                // Progress ring over the page, fed by the loader's progress callback and hidden
                // once the resource is ready.
                final CircleProgressView bar1 = new CircleProgressView(activity);
                bar1.setInnerPadding(2);
                bar1.setOuterColor(Color.parseColor("#F8F2F0"));
                bar1.setOuterSize(1);
                bar1.setProgressStyle(2);
                bar1.setLayoutParams(paramsBar);

                HsImageStrategy hsImageStrategy = new HsImageStrategy();
                // The loader is told to cache the fetched resource on disk; the resource it
                // delivers is treated as a File in onResourceReady.
                hsImageStrategy.setDiskCacheStrategy(DiskCacheStrategy.RESOURCE);
                hsImageStrategy.setTargetType(4);
                hsImageStrategy.setProgressListener(new IHsImgProgressListener() {
                    @Override
                    public void onProgress(int current) {
                        bar1.setProgress(current);
                    }
                });

                hsImageStrategy.setImageListener(new HsImageListener() {
                    @Override
                    public void onLoadStarted(Object model, ImageView target, Map extras) {
                        super.onLoadStarted(model, target, extras);
                    }

                    @Override
                    public void onResourceReady(Object resource, Object model, ImageView target, Map extras) {
                        super.onResourceReady(resource, model, target, extras);
                        File file = null;
                        // The downloaded file's path drives every later step: the local copy, the
                        // format check and the decode.
                        if (resource instanceof File) {
                            file = (File) resource;
                        }
                        if (bar1 != null) {
                            bar1.setVisibility(View.INVISIBLE);
                        }
                        if (showBtns) {
                            // Copies the download to files/pic/pic<position>.jpg, the exact path
                            // imageLongClick rebuilds, so share and save act on this copy.
                            ImageUtils.copyFile(file.getAbsolutePath(),
                                    HybridCore.getInstance().getContext().getFilesDir().getAbsolutePath() + "/pic/pic" + position + ".jpg");
                        }

                        // APNG, animated WebP and GIF files are handed to the loader for the plain
                        // ImageView, which can play them, and the zoomable view is hidden; these
                        // pages are not added to the maps.
                        if (APNGUtils.isAPNG(file.getAbsolutePath()) || WebPUtils.isAWebP(file.getAbsolutePath())) {
                            ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(activity, file.getAbsolutePath(), animImage);
                            image.setVisibility(View.GONE);
                        } else if (ImageUtils.isGif(file.getAbsolutePath())) {
                            ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(activity, file.getAbsolutePath(), animImage);
                            image.setVisibility(View.GONE);
                        } else {
                            animImage.setVisibility(View.GONE);
                            image.setMaxScale(20);
                            image.setBackgroundColor(Color.parseColor("#000000"));
                            ImageSource imageSource = ImageSource.uri(file.getAbsolutePath());
                            // inJustDecodeBounds fills only outWidth and outHeight without
                            // allocating pixels, which is enough to compute the starting scale.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(file.getAbsolutePath(), options);

                            //平板按屏幕高度缩放，其他按屏幕宽度缩放
                            if (BaseTool.isPad(activity)) {
                                image.setImage(imageSource, new ImageViewState((float) screenh / options.outHeight, new PointF(0, 0), 0));
                                setImageScaleForPosition((float) screenh / options.outHeight, position);
                            } else {
                                image.setImage(imageSource, new ImageViewState((float) screenw / options.outWidth, new PointF(0, 0), 0));
                                setImageScaleForPosition((float) screenw / options.outWidth, position);
                            }
                            setImageForPosition(image, position); //当加载图片是加入到Map集合中
                        }
                    }
                });
                // Starts the fetch; in this branch the entry's url must be a String or the cast
                // fails.
                ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImageIntoTarget(activity, (String) list.get(position).getUrl(), null, hsImageStrategy);

                FrameLayout.LayoutParams imageView = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                imageView.gravity = Gravity.CENTER;
                image.setLayoutParams(imageView);

                FrameLayout.LayoutParams imageGif = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                imageGif.gravity = Gravity.CENTER;
                animImage.setLayoutParams(imageGif);

                // Children are added in this order so the progress ring draws above both image
                // views, and whichever image view stays visible fills the page.
                relativeLayout.addView(image);
                relativeLayout.addView(animImage);
                relativeLayout.addView(bar1);
                // All three children share the same long-press handler, so the menu can be opened
                // while the image is still loading; returning false leaves the event unconsumed.
                image.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        imageLongClick(position, "jpg");
                        return false;
                    }
                });

                animImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        imageLongClick(position, "jpg");
                        return false;
                    }
                });

                bar1.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        imageLongClick(position, "jpg");
                        return false;
                    }
                });

                container.addView(relativeLayout);
                result = relativeLayout;
            }
        }
        return result;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity comparison is enough to match
        // pages.
        return view == object;
    }

    /**
     * Handles taps on ActionSheet items: it dismisses the sheet first and then dispatches on the
     * item id, using the url stored by the last long press.
     */
    protected View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mActionSheet != null) {
                mActionSheet.dismiss();
            }
            if (view.getId() == R.id.hlig_save_image) {
                boolean isHasIOPermission = true;
                Activity mContext = HybridCore.getInstance().getPageManager().getCurrentActivity();
                // Runtime permission checks apply only above API 22; on older versions the write
                // permission is assumed from the manifest.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    int writeStorage = mContext.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
                    if (writeStorage != PackageManager.PERMISSION_GRANTED) {
                        isHasIOPermission = false;
                    }
                }
                if (!isHasIOPermission) {
                    // Requests both read and write storage permissions and saves only on success;
                    // on failure it shows a toast saying saving to the album failed.
                    PermissionsHelper.checkPermission(mContext, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionCallBack() {
                        @Override
                        public void onSucessed(Bundle rp) {
                            ImageSaveManager.saveImageToGallery(url);
                        }

                        @Override
                        public void onFailed(Bundle rp) {
                            Toast.makeText(HybridCore.getInstance().getPageManager().getCurrentActivity(), "保存至相册失败!", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    ImageSaveManager.saveImageToGallery(url);
                }
            } else if (view.getId() == R.id.hlig_share_image) {
                // Sharing skips any permission check and passes the stored url to ImageUtils.
                ImageUtils.shareImage(activity, url);
            }
        }
    };

    //长按弹出分享/保存菜单
    public void imageLongClick(int position, String fileType) {
        // Both callers pass "jpg", so position 3 resolves to <filesDir>/pic/pic3.jpg, matching the
        // copy made in onResourceReady.
        url = HybridCore.getInstance().getContext().getFilesDir().getAbsolutePath() + "/pic/" + "pic" + position + "." + fileType;
        // A fresh sheet is built on each long press, and items follow btnList order; a repeated
        // "share" or "save" entry yields a repeated menu item.
        if (btnList != null && btnList.size() > 0 && showBtns) {
            mActionSheet = new ActionSheet(activity);
            if (mActionSheet != null) {
                for (int i = 0; i < btnList.size(); i++) {
                    if ("share".equals(btnList.get(i))) {
                        mActionSheet.addActionItem(mActionSheet.new ActionItem("分享", R.id.hlig_share_image, mOnClickListener));
                    }
                    if ("save".equals(btnList.get(i))) {
                        mActionSheet.addActionItem(mActionSheet.new ActionItem("保存", R.id.hlig_save_image, mOnClickListener));
                    }
                }
                mActionSheet.show();
            }
        }
    }
}
