/*
 * Loads images for Weex image components by posting each request to the UI thread and handing it
 * to the image loader held by ImageAdapterManager. A request passes a fixed series of checks: view
 * and layout params present, URL non-empty, positive width and height, and then whether rounded
 * corners, in-memory bytes, a placeholder and an http prefix apply. Each of the eight resulting
 * cases builds a fresh HsImageStrategy with a listener that forwards success or failure to the
 * Weex strategy's listener. The four-argument setImage takes the same path with no corner radii,
 * and zoomImg is a separate bitmap scaling helper.
 */
package com.alibaba.weex.commons.adapter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.widget.ImageView;

import com.wellebex.gmubase.bean.imageAdapter.DiskCacheStrategy;
import com.wellebex.gmubase.bean.imageAdapter.HsImageListener;
import com.wellebex.gmubase.bean.imageAdapter.HsImageStrategy;
import com.wellebex.gmubase.manager.ImageAdapterManager;

import java.util.Map;

import org.apache.weex.WXEnvironment;
import org.apache.weex.WXSDKManager;
import org.apache.weex.adapter.IWXImgLoaderAdapter;
import org.apache.weex.common.WXImageStrategy;
import org.apache.weex.dom.WXImageQuality;
import org.apache.weex.ui.component.helper.ImageUrlHandleHelper;
import org.apache.weex.utils.WXLogUtils;

/**
 * 图片库
 */
public class ImageAdapter implements IWXImgLoaderAdapter {
  /**
   * Returns at once, because the checks and the load run later on the UI thread. The eight leaf
   * cases differ only in four ways: whether bytes or the handled URL are loaded, whether a
   * placeholder is copied, whether caching is turned off for non-http sources, and whether
   * borderRadius is passed on. A change meant for every case has to be made in each leaf, and in
   * both listener methods of each.
   */
  @Override
  public void setImage(final String url, final ImageView view,
                       WXImageQuality quality, final WXImageStrategy strategy, final float[] borderRadius) {
    // The zero delay still queues the Runnable, so the view and its layout params are read when it
    // runs, not when setImage was called.
    WXSDKManager.getInstance().postOnUiThread(new Runnable() {
      @Override
      public void run() {
        // With no view or no layout params the request is dropped without any listener callback.
        if (view != null && view.getLayoutParams() != null) {
          // An empty or null URL clears whatever bitmap the view was showing and returns; the
          // strategy listener is not called in this case.
          if (TextUtils.isEmpty(url)) {
            view.setImageBitmap(null);
            return;
          } else {
            // temp is the URL after prefix handling and is what URL loads and the http test use,
            // while the byte lookup takes the raw url. When getImageBytes returns non-null, those
            // bytes are loaded and temp goes unused. If the layout width or height is zero or
            // negative, as with MATCH_PARENT (-1) or WRAP_CONTENT (-2), nothing is loaded and no
            // callback fires.
            String temp = ImageUrlHandleHelper.getInstance().handlePrefix(url);
            byte[] data = ImageUrlHandleHelper.getInstance().getImageBytes(url);
            // 只在有图片大小时加载
            if (view.getLayoutParams().width > 0 && view.getLayoutParams().height > 0) {
              //没有圆角图片处理
              if (borderRadius == null) {
                // Byte branch: loads from data with no http test and no cache changes, and
                // failures here reach the listener without being logged.
                if (data != null) {
                  // From here on strategy is read on every path, so callers must pass a non-null
                  // strategy whenever the URL is non-empty and the view has a positive size.
                  if (!TextUtils.isEmpty(strategy.placeHolder)) {
                    HsImageStrategy hsImageStrategy = new HsImageStrategy();
                    hsImageStrategy.setPlaceHolder(strategy.placeHolder);
                    // Each callback looks up strategy.getImageListener() when it fires, not when
                    // the load starts, and reports the captured Weex view rather than the
                    // imageView argument; with no listener set the callback does nothing.
                    hsImageStrategy.setImageListener(new HsImageListener() {
                      @Override
                      public void onLoadFailed(Object resource, Object e, ImageView imageView, Map params) {
                        if(strategy.getImageListener() != null) {
                          strategy.getImageListener().onImageFinish(view, false, resource);
                        }
                      }

                      @Override
                      public void onResourceReady(Object resource, Object imageDrawable, ImageView imageView, Map params) {
                        if(strategy.getImageListener() != null) {
                          strategy.getImageListener().onImageFinish(view, true, resource);
                        }
                      }
                    });
                    // Uses the byte-array overload without radii, since this half of the method
                    // only runs when borderRadius is null.
                    ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(WXEnvironment.getApplication(), data, view, hsImageStrategy);
                  } else {
                    // Same as the placeholder case above, except no placeholder is set on the
                    // HsImageStrategy.
                    HsImageStrategy hsImageStrategy = new HsImageStrategy();
                    hsImageStrategy.setImageListener(new HsImageListener() {
                      @Override
                      public void onLoadFailed(Object resource, Object e, ImageView imageView, Map params) {
                        if(strategy.getImageListener() != null) {
                          strategy.getImageListener().onImageFinish(view, false, resource);
                        }
                      }

                      @Override
                      public void onResourceReady(Object resource, Object imageDrawable, ImageView imageView, Map params) {
                        if(strategy.getImageListener() != null) {
                          strategy.getImageListener().onImageFinish(view, true, resource);
                        }
                      }
                    });
                    ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(WXEnvironment.getApplication(), data, view, hsImageStrategy);
                  }
                } else {
                  // No bytes were found, so the image comes from temp; the placeholder check and
                  // the http check together pick one of four leaves.
                  if (!TextUtils.isEmpty(strategy.placeHolder)) {
                    if (temp.startsWith("http")) {
                      HsImageStrategy hsImageStrategy = new HsImageStrategy();
                      hsImageStrategy.setPlaceHolder(strategy.placeHolder);
                      hsImageStrategy.setImageListener(new HsImageListener() {
                        @Override
                        public void onLoadFailed(Object resource, Object e, ImageView imageView, Map params) {
                          // URL failures are logged with the loader's error object before the
                          // listener is told; the byte branches do not log.
                          WXLogUtils.e("ImageAdapter", "Error downloading image:  "
                                  + e
                                  + "\n detail:在此服务器上找不到所请求的 URL。");
                          if(strategy.getImageListener() != null) {
                            strategy.getImageListener().onImageFinish(view, false, resource);
                          }
                        }

                        @Override
                        public void onResourceReady(Object resource, Object imageDrawable, ImageView imageView, Map params) {
                          if(strategy.getImageListener() != null) {
                            strategy.getImageListener().onImageFinish(view, true, resource);
                          }
                        }
                      });
                      // Loads by URL string, leaving the loader's cache settings untouched.
                      ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(WXEnvironment.getApplication(), temp, view, hsImageStrategy);
                    } else {
                      // 非网络地址，不使用缓存
                      HsImageStrategy hsImageStrategy = new HsImageStrategy();
                      // Memory cache is skipped and disk caching set to NONE, so each load of a
                      // non-http source is read again rather than served from a cached copy.
                      hsImageStrategy.setSkipMemoryCache(true);
                      hsImageStrategy.setDiskCacheStrategy(DiskCacheStrategy.NONE);
                      hsImageStrategy.setPlaceHolder(strategy.placeHolder);
                      hsImageStrategy.setImageListener(new HsImageListener() {
                        @Override
                        public void onLoadFailed(Object resource, Object e, ImageView imageView, Map params) {
                          WXLogUtils.e("ImageAdapter", "Error downloading image:  "
                                  + e
                                  + "\n detail:在此服务器上找不到所请求的 URL。");
                          if(strategy.getImageListener() != null) {
                            strategy.getImageListener().onImageFinish(view, false, resource);
                          }
                        }

                        @Override
                        public void onResourceReady(Object resource, Object imageDrawable, ImageView imageView, Map params) {
                          if(strategy.getImageListener() != null) {
                            strategy.getImageListener().onImageFinish(view, true, resource);
                          }
                        }
                      });
                      ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(WXEnvironment.getApplication(), temp, view, hsImageStrategy);
                    }
                  } else {
                    // Same http split as above, without a placeholder on either side.
                    if (temp.startsWith("http")) {
                      HsImageStrategy hsImageStrategy = new HsImageStrategy();
                      hsImageStrategy.setImageListener(new HsImageListener() {
                        @Override
                        public void onLoadFailed(Object resource, Object e, ImageView imageView, Map params) {
                          WXLogUtils.e("ImageAdapter", "Error downloading image:  "
                                  + e
                                  + "\n detail:在此服务器上找不到所请求的 URL。");
                          if(strategy.getImageListener() != null) {
                            strategy.getImageListener().onImageFinish(view, false, resource);
                          }
                        }

                        @Override
                        public void onResourceReady(Object resource, Object imageDrawable, ImageView imageView, Map params) {
                          if(strategy.getImageListener() != null) {
                            strategy.getImageListener().onImageFinish(view, true, resource);
                          }
                        }
                      });
                      ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(WXEnvironment.getApplication(), temp, view, hsImageStrategy);
                    } else {
                      // 非网络地址，不使用缓存
                      HsImageStrategy hsImageStrategy = new HsImageStrategy();
                      // Caching is turned off here as in the placeholder case, so both non-http
                      // leaves behave alike apart from the placeholder.
                      hsImageStrategy.setSkipMemoryCache(true);
                      hsImageStrategy.setDiskCacheStrategy(DiskCacheStrategy.NONE);
                      hsImageStrategy.setImageListener(new HsImageListener() {
                        @Override
                        public void onLoadFailed(Object resource, Object e, ImageView imageView, Map params) {
                          WXLogUtils.e("ImageAdapter", "Error downloading image:  "
                                  + e
                                  + "\n detail:在此服务器上找不到所请求的 URL。");
                          if(strategy.getImageListener() != null) {
                            strategy.getImageListener().onImageFinish(view, false, resource);
                          }
                        }

                        @Override
                        public void onResourceReady(Object resource, Object imageDrawable, ImageView imageView, Map params) {
                          if(strategy.getImageListener() != null) {
                            strategy.getImageListener().onImageFinish(view, true, resource);
                          }
                        }
                      });
                      ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(WXEnvironment.getApplication(), temp, view, hsImageStrategy);
                    }
                  }
                }
              } else {
                //进行了圆角图片处理
                if (data != null) {
                  // Rounded-corner half: the same tree as the borderRadius null half, except every
                  // leaf calls the loader overload that also takes borderRadius. The array is
                  // passed through unchanged, so its length and value order are whatever that
                  // overload expects.
                  if (!TextUtils.isEmpty(strategy.placeHolder)) {
                    HsImageStrategy hsImageStrategy = new HsImageStrategy();
                    hsImageStrategy.setPlaceHolder(strategy.placeHolder);
                    hsImageStrategy.setImageListener(new HsImageListener() {
                      @Override
                      public void onLoadFailed(Object resource, Object e, ImageView imageView, Map params) {
                        if(strategy.getImageListener() != null) {
                          strategy.getImageListener().onImageFinish(view, false, resource);
                        }
                      }

                      @Override
                      public void onResourceReady(Object resource, Object imageDrawable, ImageView imageView, Map params) {
                        if(strategy.getImageListener() != null) {
                          strategy.getImageListener().onImageFinish(view, true, resource);
                        }
                      }
                    });
                    // Byte load with the radii array handed to the loader alongside the strategy.
                    ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(WXEnvironment.getApplication(), data, view, hsImageStrategy, borderRadius);
                  } else {
                    HsImageStrategy hsImageStrategy = new HsImageStrategy();
                    hsImageStrategy.setImageListener(new HsImageListener() {
                      @Override
                      public void onLoadFailed(Object resource, Object e, ImageView imageView, Map params) {
                        if(strategy.getImageListener() != null) {
                          strategy.getImageListener().onImageFinish(view, false, resource);
                        }
                      }

                      @Override
                      public void onResourceReady(Object resource, Object imageDrawable, ImageView imageView, Map params) {
                        if(strategy.getImageListener() != null) {
                          strategy.getImageListener().onImageFinish(view, true, resource);
                        }
                      }
                    });
                    ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(WXEnvironment.getApplication(), data, view, hsImageStrategy, borderRadius);
                  }
                } else {
                  if (!TextUtils.isEmpty(strategy.placeHolder)) {
                    // Same http prefix split as in the square-corner half: https also counts as
                    // http.
                    if (temp.startsWith("http")) {
                      HsImageStrategy hsImageStrategy = new HsImageStrategy();
                      hsImageStrategy.setPlaceHolder(strategy.placeHolder);
                      hsImageStrategy.setImageListener(new HsImageListener() {
                        @Override
                        public void onLoadFailed(Object resource, Object e, ImageView imageView, Map params) {
                          WXLogUtils.e("ImageAdapter", "Error downloading image:  "
                                  + e
                                  + "\n detail:在此服务器上找不到所请求的 URL。");
                          if(strategy.getImageListener() != null) {
                            strategy.getImageListener().onImageFinish(view, false, resource);
                          }
                        }

                        @Override
                        public void onResourceReady(Object resource, Object imageDrawable, ImageView imageView, Map params) {
                          if(strategy.getImageListener() != null) {
                            strategy.getImageListener().onImageFinish(view, true, resource);
                          }
                        }
                      });
                      ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(WXEnvironment.getApplication(), temp, view, hsImageStrategy, borderRadius);
                    } else {
                      // 非网络地址，不使用缓存
                      HsImageStrategy hsImageStrategy = new HsImageStrategy();
                      // Non-http sources skip both memory and disk cache in the rounded case too.
                      hsImageStrategy.setSkipMemoryCache(true);
                      hsImageStrategy.setDiskCacheStrategy(DiskCacheStrategy.NONE);
                      hsImageStrategy.setPlaceHolder(strategy.placeHolder);
                      hsImageStrategy.setImageListener(new HsImageListener() {
                        @Override
                        public void onLoadFailed(Object resource, Object e, ImageView imageView, Map params) {
                          WXLogUtils.e("ImageAdapter", "Error downloading image:  "
                                  + e
                                  + "\n detail:在此服务器上找不到所请求的 URL。");
                          if(strategy.getImageListener() != null) {
                            strategy.getImageListener().onImageFinish(view, false, resource);
                          }
                        }

                        @Override
                        public void onResourceReady(Object resource, Object imageDrawable, ImageView imageView, Map params) {
                          if(strategy.getImageListener() != null) {
                            strategy.getImageListener().onImageFinish(view, true, resource);
                          }
                        }
                      });
                      ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(WXEnvironment.getApplication(), temp, view, hsImageStrategy, borderRadius);
                    }
                  } else {
                    // No placeholder here, but the http split and the logging on failure are the
                    // same as above.
                    if (temp.startsWith("http")) {
                      HsImageStrategy hsImageStrategy = new HsImageStrategy();
                      hsImageStrategy.setImageListener(new HsImageListener() {
                        @Override
                        public void onLoadFailed(Object resource, Object e, ImageView imageView, Map params) {
                          WXLogUtils.e("ImageAdapter", "Error downloading image:  "
                                  + e
                                  + "\n detail:在此服务器上找不到所请求的 URL。");
                          if(strategy.getImageListener() != null) {
                            strategy.getImageListener().onImageFinish(view, false, resource);
                          }
                        }

                        @Override
                        public void onResourceReady(Object resource, Object imageDrawable, ImageView imageView, Map params) {
                          if(strategy.getImageListener() != null) {
                            strategy.getImageListener().onImageFinish(view, true, resource);
                          }
                        }
                      });
                      ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(WXEnvironment.getApplication(), temp, view, hsImageStrategy, borderRadius);
                    } else {
                      // 非网络地址，不使用缓存
                      HsImageStrategy hsImageStrategy = new HsImageStrategy();
                      // Cache settings match the other non-http leaves.
                      hsImageStrategy.setSkipMemoryCache(true);
                      hsImageStrategy.setDiskCacheStrategy(DiskCacheStrategy.NONE);
                      hsImageStrategy.setImageListener(new HsImageListener() {
                        @Override
                        public void onLoadFailed(Object resource, Object e, ImageView imageView, Map params) {
                          WXLogUtils.e("ImageAdapter", "Error downloading image:  "
                                  + e
                                  + "\n detail:在此服务器上找不到所请求的 URL。");
                          if(strategy.getImageListener() != null) {
                            strategy.getImageListener().onImageFinish(view, false, resource);
                          }
                        }

                        @Override
                        public void onResourceReady(Object resource, Object imageDrawable, ImageView imageView, Map params) {
                          if(strategy.getImageListener() != null) {
                            strategy.getImageListener().onImageFinish(view, true, resource);
                          }
                        }
                      });
                      ImageAdapterManager.getInstance().getIHsImgLoaderAdapter().setImage(WXEnvironment.getApplication(), temp, view, hsImageStrategy, borderRadius);
                    }
                  }
                }
              }
            }
          }
        }
      }
    }, 0);
  }

  /**
   * Weex calls without radii go through the full overload with borderRadius null, so they always
   * land in the square-corner half.
   */
  @Override
  public void setImage(final String url, final ImageView view,
                       WXImageQuality quality, final WXImageStrategy strategy) {
    setImage(url, view, quality, strategy, null);
  }
  /**
   * @param bm
   * @param newWidth  期望的宽
   * @param newHeight 期望的高
   * @return 返回的位图
   * @description 缩放图片
   */
  public Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
    // 获得图片的宽高
    int width = bm.getWidth();
    int height = bm.getHeight();
    // 计算缩放比例
    float scaleWidth = ((float) newWidth) / width;
    // Each axis is scaled on its own, so the aspect ratio is not kept: a 200x100 bitmap zoomed to
    // 100x100 gives scaleWidth 0.5 and scaleHeight 1.0 and comes out squeezed horizontally. The
    // float casts keep the ratio from being truncated to 0 by integer division.
    float scaleHeight = ((float) newHeight) / height;
    // 取得想要缩放的matrix参数
    Matrix matrix = new Matrix();
    // postScale on a fresh identity matrix just sets the scale; createBitmap then applies it to
    // the whole source rectangle with filtering on, giving about newWidth by newHeight pixels. bm
    // must be non-null, and this method does not recycle it.
    matrix.postScale(scaleWidth, scaleHeight);
    // 得到新的图片
    return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
  }
}
