/*
 * Turns image source strings from Weex pages into loadable locations and decodes inline base64
 * images. getRealUriStr resolves relative sources through the page instance, the sandbox www
 * folder or packaged assets. handlePrefix maps shorthand prefixes to concrete URL forms, and
 * getImageBytes pulls bytes out of data URIs; no state is kept between calls.
 */
package org.apache.weex.ui.component.helper;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.utils.GmuUtils;

import java.io.File;

import org.apache.weex.WXSDKInstance;

public class ImageUrlHandleHelper {

  private static ImageUrlHandleHelper imageUrlHandleHelper;

  public ImageUrlHandleHelper() {
  }

  /**
   * Creates one shared helper on the first call and returns that same object on later calls.
   */
  public static ImageUrlHandleHelper getInstance() {
    if (imageUrlHandleHelper == null) {
      imageUrlHandleHelper = new ImageUrlHandleHelper();
    }
    return imageUrlHandleHelper;
  }

  public Uri getRealUri(WXSDKInstance instance, Context mContext, String src) {
    return TextUtils.isEmpty(src) ? null : Uri.parse(getRealUriStr(instance, mContext, src));
  }

  public String getRealUriStr(WXSDKInstance instance, Context mContext, String src) {
    if (TextUtils.isEmpty(src)) {
      return null;
    }

    Uri uri;

    // Only non-http(s) sources are resolved, and the instance and its bundle URL must then be
    // non-null, since they are read outside the try.
    if (!src.startsWith("http://")
        && !src.startsWith("https://")) {
      if (instance.getBundleUrl().startsWith("http://")
          || instance.getBundleUrl().startsWith("https://")
          || src.startsWith("data:image/")) {
        uri = instance.rewriteUri(Uri.parse(src), "image");
        return uri.toString();
      } else if (!src.startsWith("file://")) {
        try {
          uri = instance.rewriteUri(Uri.parse(src), "image");
          File file = new File(uri.toString());
          if (file.exists()) {
            src = uri.toString();
          } else {
            file = new File(GmuUtils.getSandBoxPathNoSlash() + "/www/" + src);
            if (file.exists()) {
              src = GmuUtils.getSandBoxPathNoSlash() + "/www/" + src;
            } else {
              // fall back to the bundled assets
              src = "file://assets/www/" + src;
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      return src;
    }
    return src;
  }

  public String handlePrefix(String url) {
    String temp = url;
    if (url.startsWith("//")) {
      temp = "http:" + url;
    } else if (url.startsWith("file://assets")) {
      temp = url.replaceFirst("file://assets", "file:///android_asset");
    } else if (url.startsWith("LightResource")) {
      temp = AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "commonFile/" + url.substring(url.indexOf("//") + 1);
    }

    return temp;
  }

  public byte[] getImageBytes(String url) {
    byte[] data = null;
    try {
      // Only these four data URI prefixes are recognised; any other input, or base64 that fails to
      // decode, returns null.
      if (url.startsWith("data:image/png;base64,")) {
        data = Base64.decode(url.substring("data:image/png;base64,".length()), Base64.NO_WRAP);
      } else if (url.startsWith("data:image/jpg;base64,")) {
        data = Base64.decode(url.substring("data:image/png;base64,".length()), Base64.NO_WRAP);
      } else if (url.startsWith("data:image/gif;base64,")) {
        data = Base64.decode(url.substring("data:image/png;base64,".length()), Base64.NO_WRAP);
      } else if (url.startsWith("data:image/jpeg;base64,")) {
        data = Base64.decode(url.substring("data:image/jpeg;base64,".length()), Base64.NO_WRAP);
      }
    } catch (Exception e) {
      // invalid data yields null
    }

    return data;
  }
}
