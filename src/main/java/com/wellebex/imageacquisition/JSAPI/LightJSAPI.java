/*
 * Bridges JavaScript requests for saving, picking, capturing, previewing, inspecting and
 * compressing images to Android, and sends every reply through one static plugin callback.
 * Instance methods validate JSON parameters, check storage permission on API levels above 22, and
 * then post work to the main looper, where a new ImageAcquisition is configured and shown. The
 * static send* methods build the replies: base64 JPEG text, or resource paths from GmuUtils, each
 * paired with byte sizes. Because the callback is one static field, all instances report to
 * whichever callback was set last, and replies are dropped while it is null. Failures use the
 * codes 10001 (missing parameter), 10002 (bad format), 10004 (internal error) and 10005
 * (permission denied).
 */
package com.wellebex.imageacquisition.JSAPI;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.Base64Utils;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.PermissionCallBack;
import com.wellebex.gmubase.utils.PermissionsHelper;
import com.wellebex.imageacquisition.ImageManager;
import com.wellebex.imageacquisition.ImageSaveManager;
import com.wellebex.imageacquisition.dao.ImageAcquisition;
import com.wellebex.imageacquisition.mutilimagechoose.Utils.ImageUtils;
import com.wellebex.imageacquisition.mutilimagechoose.model.ImageBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances hold no fields of their own. The only shared state is the static callback below, so
 * any instance can serve any call.
 */
public class LightJSAPI {
    /**
     * It is static so that the static send* methods can reply without an instance. Every method
     * reads this same field, so setting a new callback redirects replies for requests that were
     * started earlier. Most call sites test it for null and otherwise drop the reply silently.
     */
    private static IPluginCallback mPluginCallback = null;

    /**
     * Replaces the shared callback outright. Passing null silences every later reply, including
     * replies to requests that are already in progress.
     */
    public static void setPluginCallback(IPluginCallback callback) {
        mPluginCallback = callback;
    }

    /**
     * Validates the image argument and hands it to ImageSaveManager together with the callback.
     * This method sends no success reply of its own.
     */
    public void save(final JSONObject image) {
        // A null object and an object without the key both give 10001. A value that is present but
        // blank is told apart below and gives 10002.
        if (image == null || !image.has("image")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[image]");
            }
        } else {
            // optString turns a non-string value into its text form, so a number passes this
            // point. trim means that a value of only spaces counts as empty.
            String images = image.optString("image").trim();
            if (TextUtils.isEmpty(images)) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[image]不能为空或空格!");
                }
                return;
            }
            // The trimmed text, not the raw value, is what gets passed on. The activity is looked
            // up at call time, so it is whichever page is current now.
            ImageSaveManager.saveImageToGallery(HybridCore.getInstance().getPageManager().getCurrentActivity(), images, mPluginCallback);
        }
    }

    /**
     * Reads the picker options from param and opens the photo menu on the main thread. Both
     * permission branches below repeat the same option parsing, so a change to one Runnable must
     * be copied to the other. A null param is allowed: no setter is called, and showPhotoMenu
     * receives a null pick type.
     */
    public void chooseImage(final JSONObject param) {
        Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
        int result = PackageManager.PERMISSION_GRANTED;
        // Runtime permission checks exist only from API 23, so on 22 and below the permission is
        // treated as granted. Only WRITE is checked, but READ and WRITE are both requested when it
        // is missing.
        if (Build.VERSION.SDK_INT > 22) {
            result = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (result != PackageManager.PERMISSION_GRANTED) {
            PermissionsHelper.checkPermission(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallBack() {
                @Override
                public void onSucessed(Bundle bundle) {
                    // Posting to the main looper keeps the ImageAcquisition setup and the menu on
                    // the UI thread, whichever thread delivered the permission result.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // A new ImageAcquisition is built for each request, so options set
                            // here start from a fresh object every call.
                            ImageAcquisition imageAcquisition = new ImageAcquisition(null);
                            if (param != null && param.has("aspectXY")) {
                                try {
                                    // aspectXY has the form "x:y", for example "4:3". With no
                                    // colon, a colon first, or a part that is not an integer, it
                                    // is ignored.
                                    String aspect = param.getString("aspectXY");
                                    int idx = aspect.indexOf(":");
                                    if (idx > 0) {
                                        int x, y;
                                        x = Integer.parseInt(aspect.substring(0, idx));
                                        y = Integer.parseInt(aspect.substring(idx + 1));
                                        imageAcquisition.setAspect(x, y);
                                    }
                                } catch (JSONException | NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            // getBoolean throws on a value it cannot read as a boolean. The save
                            // option is then left unset and the request continues.
                            if (param != null && param.has("save")) {
                                try {
                                    Boolean save = param.getBoolean("save");
                                    imageAcquisition.setSaveImage(save);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // isCrop starts true so that maxWidth is honoured when cropPhoto is
                            // absent. It turns false only when cropPhoto reads as false. If
                            // cropPhoto cannot be read, isCrop stays true and the crop setting is
                            // left untouched.
                            boolean isCrop = true;
                            if (param != null && param.has("cropPhoto")) {
                                try {
                                    isCrop = param.getBoolean("cropPhoto");
                                    imageAcquisition.setCropPhote(isCrop);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // maxWidth is applied only while cropping. Example: {cropPhoto:false,
                            // maxWidth:800} sets no side length at all.
                            if (isCrop && param != null && param.has("maxWidth")) {
                                try {
                                    int maxSideLength = param.getInt("maxWidth");
                                    imageAcquisition.setMaxSideLength(maxSideLength);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Negative counts are dropped, but 0 is passed through as it is.
                            if (param != null && param.has("maxCount")) {
                                try {
                                    int maxCount = param.getInt("maxCount");
                                    if (maxCount >= 0) {
                                        imageAcquisition.setMaxCount(maxCount);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // optString returns an empty string, not null, when the key is
                            // missing. showPhotoMenu therefore sees null only when param itself is
                            // null.
                            String imagePickType = null;
                            if (null != param) {
                                imagePickType = param.optString("imagePickType");
                            }
                            // The activity is fetched again here instead of reusing the one
                            // captured before the permission prompt. The menu therefore attaches
                            // to whatever page is current when the Runnable runs.
                            imageAcquisition.showPhotoMenu(HybridCore.getInstance().getPageManager().getCurrentActivity(), imagePickType);
                        }
                    });
                }

                @Override
                public void onFailed(Bundle bundle) {
                    // A denied permission is reported as 10005, and no menu is shown.
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10005", "无权限访问:未获取读写权限！");
                    }
                }
            });
        } else {
            // Permission is already granted, so the same parsing as above runs directly on the
            // main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ImageAcquisition imageAcquisition = new ImageAcquisition(null);
                    // An aspect of "16:9:1" finds its colon at index 2, and parseInt of "9:1" then
                    // throws, so no aspect is set.
                    if (param != null && param.has("aspectXY")) {
                        try {
                            String aspect = param.getString("aspectXY");
                            int idx = aspect.indexOf(":");
                            if (idx > 0) {
                                int x, y;
                                x = Integer.parseInt(aspect.substring(0, idx));
                                y = Integer.parseInt(aspect.substring(idx + 1));
                                imageAcquisition.setAspect(x, y);
                            }
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    if (param != null && param.has("save")) {
                        try {
                            Boolean save = param.getBoolean("save");
                            imageAcquisition.setSaveImage(save);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The cropPhoto and maxWidth coupling here must stay in step with the copy in
                    // the permission branch above.
                    boolean isCrop = true;
                    if (param != null && param.has("cropPhoto")) {
                        try {
                            isCrop = param.getBoolean("cropPhoto");
                            imageAcquisition.setCropPhote(isCrop);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (isCrop && param != null && param.has("maxWidth")) {
                        try {
                            int maxSideLength = param.getInt("maxWidth");
                            imageAcquisition.setMaxSideLength(maxSideLength);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // With maxCount -1 the setter is skipped, which leaves ImageAcquisition's own
                    // default in place.
                    if (param != null && param.has("maxCount")) {
                        try {
                            int maxCount = param.getInt("maxCount");
                            if (maxCount >= 0) {
                                imageAcquisition.setMaxCount(maxCount);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    String imagePickType = null;
                    if (null != param) {
                        imagePickType = param.optString("imagePickType");
                    }
                    imageAcquisition.showPhotoMenu(HybridCore.getInstance().getPageManager().getCurrentActivity(), imagePickType);
                }
            });
        }
    }

    /**
     * Checks the images array and the optional selectedIndex, then opens the preview page with the
     * whole params object wrapped under imageparams. All checks run inside the posted Runnable, so
     * errors are reported after this method has already returned.
     */
    public void imagePreview(final JSONObject params) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // optString on a JSONArray returns its JSON text, so a real array passes the
                // bracket test. A plain string that merely starts with [ and ends with ] also
                // passes, and it is then read by getJSONArray below.
                if (null == params || !params.has("images") || !params.optString("images").startsWith("[") || !params.optString("images").endsWith("]")) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[images]");
                    }
                } else {
                    // Everything after the format check sits behind this null test. With no
                    // callback set, the preview is not opened either.
                    if (mPluginCallback != null) {
                        try {
                            // Comparing the serialized text with "[]" is the empty-array test. An
                            // array that holds one empty string serializes as [""] and passes.
                            if ("[]".equals(params.getJSONArray("images").toString())) {
                                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确：[images不能为空]");
                                return;
                            }
                            // Without selectedIndex, the preview opens with no index check at all.
                            if (params.has("selectedIndex")) {
                                // optString lets the index arrive as a number or as a string,
                                // since 2 and "2" both give "2". isNumeric rejects "-1" and "1.5".
                                // The explicit empty check is needed because isNumeric accepts the
                                // empty string.
                                if (!"".equals(params.optString("selectedIndex")) && isNumeric(params.optString("selectedIndex"))) {
                                    // Range check against the array: with 3 images, indexes 0 to 2
                                    // pass and 3 fails with 10002.
                                    if (Integer.parseInt(params.optString("selectedIndex")) <= params.getJSONArray("images").length() - 1 && Integer.parseInt(params.optString("selectedIndex")) >= 0) {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("imageparams", params);
                                        // params is passed on untouched, so the preview side reads
                                        // images and selectedIndex itself.
                                        GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), "gmu://gallery_priview", jsonObject, null);
                                    } else {
                                        if (mPluginCallback != null) {
                                            mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[selectedIndex要在范围内]");
                                            return;
                                        }
                                    }
                                } else {
                                    if (mPluginCallback != null) {
                                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[selectedIndex须为字符串或整数类型的数字,且要从0开始]");
                                        return;
                                    }
                                }
                            } else {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("imageparams", params);
                                GmuManager.getInstance().openGmu(HybridCore.getInstance().getPageManager().getCurrentActivity(), "gmu://gallery_priview", jsonObject, null);
                            }
                        } catch (JSONException e) {
                            // A JSONException is only logged here, and the caller receives no
                            // reply.
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Encodes a bitmap as JPEG at quality 70, downscaling it when the rule below applies, and
     * replies with the base64 text and the byte size. anotherDataFormat picks the reply shape: a
     * one-element imageBase64 array, or the bare string under result.
     */
    public static void sendBitmapResult(Bitmap bitmap, int maxWidth, int maxHeight, boolean anotherDataFormat) {
        if (mPluginCallback != null) {
            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Scaling is considered only when maxWidth is positive and one side is over its
                // limit. Even then, the shorter side must also be over 1080. Example with limits
                // 1080x1920: a 2000x1000 image is landscape with height 1000, so it is encoded at
                // full size. A 4000x3000 image has height 3000 and goes through getResizeBmp.
                if (maxWidth > 0 && (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight)) {
                    if ((bitmap.getWidth() >= bitmap.getHeight()) && (bitmap.getHeight() > 1080)) {
                        bitmap = getResizeBmp(bitmap, maxWidth, maxHeight);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                    } else if ((bitmap.getWidth() <= bitmap.getHeight()) && (bitmap.getWidth() > 1080)) {
                        bitmap = getResizeBmp(bitmap, maxWidth, maxHeight);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                    }
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                }
                // Base64.DEFAULT inserts line breaks into its output, so the text sent to
                // JavaScript contains newlines.
                String base64Text = new String(Base64.encode(stream.toByteArray(), Base64.DEFAULT));
                // The base64 is decoded back into a file in external storage only to measure its
                // length. Every call uses the same file name, and this method does not delete the
                // file.
                Base64Utils.decodeToFile(Environment.getExternalStorageDirectory() + "/temp.fpg", base64Text);
                File testFile = new File(Environment.getExternalStorageDirectory() + "/temp.fpg");

                JSONObject result = new JSONObject();
                JSONArray jsonSizeArray = new JSONArray();
                // imageSize is the length of that file on disk, wrapped in a one-element array.
                jsonSizeArray.put(testFile.length());
                result.put("imageSize", jsonSizeArray);
                if (anotherDataFormat) {
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(base64Text);
                    result.put("imageBase64", jsonArray);
                } else {
                    result.put("result", base64Text);
                }
                mPluginCallback.sendSuccessInfoJavascript(result);

                stream.close();
            } catch (Exception e) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards values that are already encoded. byteCount goes into imageSize unchanged as a string,
     * and base64Text is the payload text.
     */
    public static void sendBitmapResult(String byteCount, String base64Text) {
        if (mPluginCallback != null) {
            try {
                JSONObject result = new JSONObject();
                JSONArray jsonSizeArray = new JSONArray();
                // Unlike the other overloads, the size goes in as a string, so JavaScript sees
                // "1234" rather than 1234.
                jsonSizeArray.put(byteCount);
                result.put("imageSize", jsonSizeArray);
                result.put("result", base64Text);
                mPluginCallback.sendSuccessInfoJavascript(result);
            } catch (Exception e) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Shorthand that uses the result key with a bare base64 string.
     */
    public static void sendBitmapResult(Bitmap bitmap, int maxWidth, int maxHeight) {
        sendBitmapResult(bitmap, maxWidth, maxHeight, false);
    }

    /**
     * Replies with a file's raw bytes as base64 plus its length, with no decoding or
     * recompression. A null path or a missing callback sends nothing. A missing file raises
     * FileNotFoundException, which is answered with 10004.
     */
    public static void sendFileResult(String path) {
        if (mPluginCallback != null && path != null) {
            try {
                File file = new File(path);
                FileInputStream inputFile = new FileInputStream(file);
                // The buffer is sized from file.length() cast to int and filled by a single read
                // call.
                byte[] buffer = new byte[(int) file.length()];
                inputFile.read(buffer);
                inputFile.close();

                String base64Text = new String(Base64.encode(buffer, Base64.DEFAULT));

                JSONObject result = new JSONObject();
                JSONArray jsonSizeArray = new JSONArray();
                // The length is read again after the read. It matches the buffer size as long as
                // the file did not change in between.
                jsonSizeArray.put(file.length());
                result.put("imageSize", jsonSizeArray);
                result.put("result", base64Text);
                mPluginCallback.sendSuccessInfoJavascript(result);
            } catch (Exception e) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Scales bmp to fit inside the limits while keeping its aspect ratio, treating the limits as
     * portrait: for a landscape bitmap they are swapped first. Example: 4000x3000 with maxWidth
     * 1080 and maxHeight 1920 swaps the limits to 1920 by 1080. That gives scales of 0.48 and
     * 0.36, and the smaller one, 0.36, yields 1440x1080. A null bmp is returned as null.
     */
    private static Bitmap getResizeBmp(Bitmap bmp, int maxWidth, int maxHeight) {
        if (null != bmp) {
            int width = bmp.getWidth();
            int height = bmp.getHeight();
            // Only strictly landscape bitmaps swap the limits. A square bitmap keeps maxWidth for
            // its width.
            if (width > height) {
                int midlength = maxWidth;
                maxWidth = maxHeight;
                maxHeight = midlength;
            }

            float scaleW = maxWidth / (1.0f * width);
            float scaleH = maxHeight / (1.0f * height);

            // Taking the smaller scale makes both sides fit. The scale can be above 1, and in that
            // case the bitmap is enlarged.
            float scale = Math.min(scaleW, scaleH);
            // An exact scale of 1.0 skips the copy and returns the same bitmap object.
            if (scale != 1.0f) {
                width = (int) (width * scale);
                height = (int) (height * scale);
                // Truncation can round a very thin side down to 0, which createScaledBitmap
                // rejects, so each side is held at 1 or more.
                if (width <= 0) {
                    width = 1;
                }
                if (height <= 0) {
                    height = 1;
                }
                bmp = Bitmap.createScaledBitmap(bmp, width, height, true);
            }
        }
        return bmp;
    }

    /**
     * Encodes every selected photo with the same rule as sendBitmapResult and replies once with
     * parallel imageBase64 and imageSize arrays. Index i in both arrays refers to list item i.
     * Unlike the other send methods, it does all the encoding even when no callback is set.
     */
    public static void sendMultiSelectedPhotosResult(ArrayList<ImageBean> list, int maxWidth, int maxHeight) {
        try {
            //构建回调参数对象
            JSONObject result = new JSONObject();
            JSONObject jsonObj = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            JSONArray jsonSizeArray = new JSONArray();

            for (int i = 0; i < list.size(); i++) {
                Bitmap bitmap = list.get(i).getBitmap();
                // A single entry without a bitmap ends the method with no reply and leaves list
                // uncleared. The photos already encoded are discarded.
                if (bitmap == null) {
                    return;
                }
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // This threshold rule appears in four methods, so a change to the limits or to the
                // 1080 cut-off has to be made in all four.
                if (maxWidth > 0 && (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight)) {
                    if ((bitmap.getWidth() >= bitmap.getHeight()) && (bitmap.getHeight() > 1080)) {
                        bitmap = getResizeBmp(bitmap, maxWidth, maxHeight);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
                    } else if ((bitmap.getWidth() <= bitmap.getHeight()) && (bitmap.getWidth() > 1080)) {
                        bitmap = getResizeBmp(bitmap, maxWidth, maxHeight);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
                    }
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
                }

                String base64Text = new String(Base64.encode(outputStream.toByteArray(), Base64.DEFAULT));
                // All photos share one temp file name, and its length is read right after each
                // write, before the next photo is processed.
                Base64Utils.decodeToFile(Environment.getExternalStorageDirectory() + "/temp.fpg", base64Text);
                File testFile = new File(Environment.getExternalStorageDirectory() + "/temp.fpg");

                jsonSizeArray.put(testFile.length());
                jsonArray.put(base64Text);
                // Requests a collection after each photo, because each iteration can hold a
                // bitmap, its JPEG bytes and their base64 text at the same time.
                System.gc();
            }
            result.put("imageSize", jsonSizeArray);
            result.put("imageBase64", jsonArray);
            // list is cleared only after a successful reply. With no callback set, it keeps its
            // items.
            if (mPluginCallback != null) {
                mPluginCallback.sendSuccessInfoJavascript(result);
                list.clear();
            }
        } catch (Exception e) {
            // On failure the list is cleared whether or not a reply could be sent.
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
            list.clear();
            e.printStackTrace();
        }
    }

    /**
     * Accepts only ASCII digits, and because of the * it also matches the empty string. Signs,
     * decimals and spaces fail. The pattern is compiled on every call.
     */
    public boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    /**
     * Opens the camera with an overlay image once storage permission is held. A null current
     * activity makes the call do nothing. A denied permission also ends silently, because onFailed
     * is empty.
     */
    public void customcamera(final JSONObject param) {
        Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
        if (activity != null) {
            int permission = PackageManager.PERMISSION_GRANTED;
            // Same API 23 cut-off as chooseImage: only WRITE is checked, and READ and WRITE are
            // requested together.
            if (Build.VERSION.SDK_INT > 22) {
                permission = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (permission != PackageManager.PERMISSION_GRANTED) {
                PermissionsHelper.checkPermission(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallBack() {
                    @Override
                    public void onSucessed(Bundle bundle) {
                        requestCustomCamera(param);
                    }

                    @Override
                    public void onFailed(Bundle bundle) {

                    }
                });
            } else {
                requestCustomCamera(param);
            }
        }
    }

    /**
     * Validates the overlay options and starts a camera-only capture on the main thread. The
     * capture is set up without cropping, with compressed output only, and with the two ratios
     * stored in cameraParam.
     */
    private void requestCustomCamera(final JSONObject param) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (param != null) {
                        HashMap<String, Double> cameraParam = new HashMap<>();

                        // cameraBgImage must be present and must be a JSON string. A number or an
                        // array gives 10002, and the capture is not started.
                        if (param.has("cameraBgImage")) {
                            if (!(param.get("cameraBgImage") instanceof String)) {
                                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:", "cameraBgImage必须为String");
                            } else {
                                String cameraBgImage = param.getString("cameraBgImage");
                                // These defaults are used when the ratio keys are missing or are
                                // not numbers.
                                double cameraSWRatio = 0.8;
                                double cameraAspectRatio = 1;

                                // Both ratio keys must be present for either one to be read, so
                                // {cameraSWRatio:0.9} on its own keeps 0.8. A non-number value,
                                // such as the string "0.9", also keeps its default.
                                if (param.has("cameraSWRatio") && param.has("cameraAspectRatio")) {
                                    if (param.get("cameraSWRatio") instanceof Number) {
                                        cameraSWRatio = param.getDouble("cameraSWRatio");
                                    }
                                    if (param.get("cameraAspectRatio") instanceof Number) {
                                        cameraAspectRatio = param.getDouble("cameraAspectRatio");
                                    }
                                }
                                // The open interval excludes both ends: 0 and 1 are rejected,
                                // while 0.5 passes. The default of 0.8 passes this check.
                                if (cameraSWRatio <= 0 || cameraSWRatio >= 1) {
                                    if (mPluginCallback != null) {
                                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:", "cameraSWRatio要在(0,1)之内");
                                    }
                                } else {
                                    // The key is spelled swRation, and whatever reads cameraParam
                                    // has to use that exact spelling.
                                    cameraParam.put("swRation", cameraSWRatio);
                                    // Only a positive aspect ratio is accepted. 0 or a negative
                                    // value gives 10002, and no upper bound is applied.
                                    if (cameraAspectRatio > 0) {
                                        cameraParam.put("aspectRatio", cameraAspectRatio);
                                        ImageAcquisition imageAcquisition = new ImageAcquisition(null);
                                        imageAcquisition.setCropPhote(false);
                                        // The true flag, the ratio map and the overlay image are
                                        // handed over together before the menu is shown. The
                                        // ImageAcquisition has to be fully configured before
                                        // showPickPhotoMenu runs.
                                        imageAcquisition.setCameraParam(true, cameraParam, cameraBgImage);
                                        // The size list and the source list each hold a single
                                        // entry: compressed and camera.
                                        ArrayList<String> sizeTypeList = new ArrayList<String>();
                                        sizeTypeList.add("compressed");
                                        imageAcquisition.setSizeTypeList(sizeTypeList);
                                        ArrayList<String> sourceTypeList = new ArrayList<String>();
                                        sourceTypeList.add("camera");
                                        imageAcquisition.showPickPhotoMenu(HybridCore.getInstance().getPageManager().getCurrentActivity(), sourceTypeList);
                                    } else {
                                        if (mPluginCallback != null) {
                                            mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:", "cameraAspectRatio必须大于0");
                                        }
                                    }
                                }
                            }
                        } else {
                            if (mPluginCallback != null) {
                                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:", "cameraBgImage必须非空");
                            }
                        }

                    } else {
                        // A null param gets the same 10001 reply text that picker uses.
                        if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[count]");
                        }
                    }
                } catch (Exception e) {
                    // Any JSON or setup error becomes 10004 when a callback is set.
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Opens a photo picker for up to nine images from the allowed sources. As in chooseImage, the
     * permission branch and the granted branch repeat one Runnable body, so edits must go into
     * both. Exceptions inside the Runnable are swallowed and no reply is sent.
     */
    public void picker(final JSONObject param) {
        Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
        int result = PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT > 22) {
            result = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (result != PackageManager.PERMISSION_GRANTED) {
            PermissionsHelper.checkPermission(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallBack() {
                @Override
                public void onSucessed(Bundle bundle) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (param != null) {
                                    // count is clamped to 1..9, with 9 as the fallback: 12 becomes
                                    // 9, 0 and -3 become 9, and 4 stays 4. A count that is not a
                                    // number, such as "4", is ignored and 9 is used. A fractional
                                    // 3.7 is truncated by optInt to 3.
                                    int maxCount = 9;
                                    if (param.has("count")) {
                                        Object obj = param.get("count");
                                        if (obj instanceof Number) {
                                            maxCount = param.optInt("count", 9);
                                            if (maxCount > 9) {
                                                maxCount = 9;
                                            } else if (maxCount <= 0) {
                                                maxCount = 9;
                                            }
                                        }
                                    }
                                    String[] sizeArray;
                                    // sizeType must be a JSON array, and any other value falls
                                    // back to both sizes. If reading any element throws, the whole
                                    // list falls back rather than keeping the elements read so
                                    // far.
                                    if (param.has("sizeType")) {
                                        JSONArray sizeTypelist = param.optJSONArray("sizeType");
                                        if (sizeTypelist != null) {
                                            sizeArray = new String[sizeTypelist.length()];
                                            try {
                                                for (int j = 0; j < sizeTypelist.length(); j++) {
                                                    sizeArray[j] = sizeTypelist.getString(j);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                sizeArray = new String[]{"original", "compressed"};
                                            }

                                        } else {
                                            sizeArray = new String[]{"original", "compressed"};
                                        }
                                    } else {
                                        sizeArray = new String[]{"original", "compressed"};
                                    }

                                    String[] sourceTypeArray;
                                    // sourceType follows the same rules as sizeType, with camera
                                    // and album as the fallback.
                                    if (param.has("sourceType")) {
                                        JSONArray sourceTypeJSONArray = param.optJSONArray("sourceType");
                                        if (sourceTypeJSONArray != null) {
                                            sourceTypeArray = new String[sourceTypeJSONArray.length()];
                                            try {
                                                for (int j = 0; j < sourceTypeJSONArray.length(); j++) {
                                                    sourceTypeArray[j] = sourceTypeJSONArray.getString(j);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                sourceTypeArray = new String[]{"camera", "album"};
                                            }

                                        } else {
                                            sourceTypeArray = new String[]{"camera", "album"};
                                        }
                                    } else {
                                        sourceTypeArray = new String[]{"camera", "album"};
                                    }

                                    // Arrays.asList is fixed-size, so it is copied into an
                                    // ArrayList before the clear and add calls below.
                                    ArrayList<String> sourceTypeList = new ArrayList<String>(Arrays.asList(sourceTypeArray));
                                    ArrayList<String> sizeTypeList = new ArrayList<String>(Arrays.asList(sizeArray));
                                    //如果数组中不包含有效值则重新赋值为有效值
                                    if (!sizeTypeList.contains("original") && !sizeTypeList.contains("compressed")) {
                                        // The reset happens only when neither valid value is
                                        // present. A mix is kept as sent, so ["original","huge"]
                                        // passes through with the unknown entry, while ["huge"]
                                        // and [] become both sizes.
                                        sizeTypeList.clear();
                                        sizeTypeList.add("original");
                                        sizeTypeList.add("compressed");
                                    }
                                    //如果数组中不包含有效值则重新赋值为有效值
                                    if (!sourceTypeList.contains("camera") && !sourceTypeList.contains("album")) {
                                        // Sources follow the same rule: [] or ["gallery"] becomes
                                        // camera and album, while ["album","gallery"] is kept
                                        // unchanged.
                                        sourceTypeList.clear();
                                        sourceTypeList.add("camera");
                                        sourceTypeList.add("album");
                                    }

                                    // Cropping is turned off here regardless of param. The picker
                                    // receives only maxCount and the filtered lists.
                                    ImageAcquisition imageAcquisition = new ImageAcquisition(null);
                                    imageAcquisition.setCropPhote(false);
                                    imageAcquisition.setMaxCount(maxCount);
                                    imageAcquisition.setSizeTypeList(sizeTypeList);
                                    imageAcquisition.showPickPhotoMenu(HybridCore.getInstance().getPageManager().getCurrentActivity(), sourceTypeList);
                                } else {
                                    if (mPluginCallback != null) {
                                        mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[count]");
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                }

                @Override
                public void onFailed(Bundle bundle) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10005", "无权限访问:未获取读写权限！");
                    }
                }
            });
        } else {
            // This is the granted branch, and its body is identical to the Runnable above.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (param != null) {
                            int maxCount = 9;
                            if (param.has("count")) {
                                Object obj = param.get("count");
                                if (obj instanceof Number) {
                                    maxCount = param.optInt("count", 9);
                                    if (maxCount > 9) {
                                        maxCount = 9;
                                    } else if (maxCount <= 0) {
                                        maxCount = 9;
                                    }
                                }
                            }
                            String[] sizeArray;
                            if (param.has("sizeType")) {
                                JSONArray sizeTypelist = param.optJSONArray("sizeType");
                                if (sizeTypelist != null) {
                                    sizeArray = new String[sizeTypelist.length()];
                                    try {
                                        for (int j = 0; j < sizeTypelist.length(); j++) {
                                            sizeArray[j] = sizeTypelist.getString(j);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        sizeArray = new String[]{"original", "compressed"};
                                    }

                                } else {
                                    sizeArray = new String[]{"original", "compressed"};
                                }
                            } else {
                                sizeArray = new String[]{"original", "compressed"};
                            }

                            String[] sourceTypeArray;
                            if (param.has("sourceType")) {
                                JSONArray sourceTypeJSONArray = param.optJSONArray("sourceType");
                                if (sourceTypeJSONArray != null) {
                                    sourceTypeArray = new String[sourceTypeJSONArray.length()];
                                    try {
                                        for (int j = 0; j < sourceTypeJSONArray.length(); j++) {
                                            sourceTypeArray[j] = sourceTypeJSONArray.getString(j);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        sourceTypeArray = new String[]{"camera", "album"};
                                    }

                                } else {
                                    sourceTypeArray = new String[]{"camera", "album"};
                                }
                            } else {
                                sourceTypeArray = new String[]{"camera", "album"};
                            }

                            ArrayList<String> sourceTypeList = new ArrayList<String>(Arrays.asList(sourceTypeArray));
                            ArrayList<String> sizeTypeList = new ArrayList<String>(Arrays.asList(sizeArray));
                            //如果数组中不包含有效值则重新赋值为有效值
                            if (!sizeTypeList.contains("original") && !sizeTypeList.contains("compressed")) {
                                sizeTypeList.clear();
                                sizeTypeList.add("original");
                                sizeTypeList.add("compressed");
                            }
                            //如果数组中不包含有效值则重新赋值为有效值
                            if (!sourceTypeList.contains("camera") && !sourceTypeList.contains("album")) {
                                sourceTypeList.clear();
                                sourceTypeList.add("camera");
                                sourceTypeList.add("album");
                            }

                            ImageAcquisition imageAcquisition = new ImageAcquisition(null);
                            imageAcquisition.setCropPhote(false);
                            imageAcquisition.setMaxCount(maxCount);
                            imageAcquisition.setSizeTypeList(sizeTypeList);
                            imageAcquisition.showPickPhotoMenu(HybridCore.getInstance().getPageManager().getCurrentActivity(), sourceTypeList);
                        } else {
                            if (mPluginCallback != null) {
                                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[count]");
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    /**
     * Looks up image details through ImageUtils and relays its success object, or its error code
     * and message, unchanged.
     */
    public void getImageInfo(JSONObject params) {
        // JSONObject.NULL is checked separately because has() is true for an explicit null.
        // {src:null} therefore gives 10001, not 10002.
        if (params != null && params.has("src") && params.opt("src") != JSONObject.NULL) {
            // Only strings qualify: a numeric src gives 10002 instead of being turned into text,
            // and a blank string is rejected as well.
            if (params.opt("src") instanceof String && params.optString("src").trim().length() > 0) {
                // The untrimmed value is passed on, since trimming was only used for the blank
                // test.
                String src = params.optString("src");
                ImageUtils.getImageInfo(src, new ImageUtils.ImageInfoCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendSuccessInfoJavascript(result);
                        }
                    }

                    @Override
                    public void onFailed(String errorCode, String error) {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, errorCode, error);
                        }
                    }
                });


            } else {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[src]");
                }
            }
        } else {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[src]");
            }
        }
    }

    /**
     * Copies the file at path into the common file area and replies with its resource path and
     * size, each in a one-element array. A null path or a missing callback sends nothing.
     */
    public static void sendPickerFileResult(String path) {
        if (mPluginCallback != null && path != null) {
            try {
                //构建回调参数对象
                JSONObject result = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                JSONArray jsonSizeArray = new JSONArray();
                String lightResoucePath = "";
                // The returned resource path is what JavaScript receives. getCommonFilePath turns
                // it back into a file so that the stored copy can be measured.
                lightResoucePath = GmuUtils.saveToCommonFileData(path, "image");
                jsonArray.put(lightResoucePath);
                final File file = new File(GmuUtils.getCommonFilePath(lightResoucePath));
                jsonSizeArray.put(file.length());
                result.put("resourcePaths", jsonArray);
                result.put("sizes", jsonSizeArray);
                mPluginCallback.sendSuccessInfoJavascript(result);
            } catch (Exception e) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Resizes and JPEG-encodes a camera bitmap with the same rule as sendBitmapResult, stores
     * those bytes through GmuUtils, and replies with a resource path and size in the same shape as
     * sendPickerFileResult.
     */
    public static void sendCameraPhotoResult(Bitmap bitmap, int maxWidth, int maxHeight, String filePath) {
        if (mPluginCallback != null) {
            try {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                if (maxWidth > 0 && (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight)) {
                    if ((bitmap.getWidth() >= bitmap.getHeight()) && (bitmap.getHeight() > 1080)) {
                        bitmap = getResizeBmp(bitmap, maxWidth, maxHeight);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                    } else if ((bitmap.getWidth() <= bitmap.getHeight()) && (bitmap.getWidth() > 1080)) {
                        bitmap = getResizeBmp(bitmap, maxWidth, maxHeight);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                    }
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                }
                // The data handed to saveToCommonFileData is the in-memory JPEG, not the file at
                // filePath. filePath is passed along beside it.
                InputStream isBm = new ByteArrayInputStream(stream.toByteArray());
                //构建回调参数对象
                JSONObject result = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                JSONArray jsonSizeArray = new JSONArray();
                String lightResoucePath = "";
                lightResoucePath = GmuUtils.saveToCommonFileData(filePath, "image", isBm);
                jsonArray.put(lightResoucePath);
                final File file = new File(GmuUtils.getCommonFilePath(lightResoucePath));
                jsonSizeArray.put(file.length());
                result.put("resourcePaths", jsonArray);
                result.put("sizes", jsonSizeArray);
                mPluginCallback.sendSuccessInfoJavascript(result);

                stream.close();
            } catch (Exception e) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores every picked photo and replies with parallel resourcePaths and sizes arrays. With
     * isOriginal, the file bytes are kept after any rotation is applied. Otherwise each photo is
     * re-encoded at quality 70 with the usual resize rule, except GIFs, which are copied as they
     * are.
     */
    public static void sendPickPhotoResult(ArrayList<ImageBean> list, int maxWidth, int maxHeight, boolean isOriginal) {
        try {
            //构建回调参数对象
            JSONObject result = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            JSONArray jsonSizeArray = new JSONArray();
            String lightResoucePath = "";
            // Original mode corrects each photo's rotation in place, then copies the file.
            if (isOriginal) {
                for (int i = 0; i < list.size(); i++) {
                    ImageBean imageBean = list.get(i);
                    // getPath holds a URI string, which is parsed and resolved to a file system
                    // path before any file is touched.
                    String filePath = ImageBean.getRealPathFromUri(HybridCore.getInstance().getContext(), Uri.parse(list.get(i).getPath()));
                    int degree = ImageAcquisition.getBitmapDegree(filePath);
                    // A rotated photo is decoded, rotated by its degree and written back over the
                    // source file at JPEG quality 100. The file on disk therefore changes before
                    // the copy is made.
                    if (degree != 0) {
                        Bitmap bitmap = ImageAcquisition.rotateBitmapByDegree(BitmapFactory.decodeFile(filePath), degree);
                        FileOutputStream fos = new FileOutputStream(filePath);
                        // The bitmap is never null here: rotateBitmapByDegree falls back to its
                        // input, and a photo that fails to decode makes it throw before the file
                        // is opened, which the catch below answers with 10004.
                        if (bitmap != null) {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        }
                        fos.close();
                    }
                    lightResoucePath = GmuUtils.saveToCommonFileData(filePath, "image");
                    jsonArray.put(lightResoucePath);
                    final File file = new File(GmuUtils.getCommonFilePath(lightResoucePath));
                    jsonSizeArray.put(file.length());
                }
                // Every photo must succeed: an exception on any item skips this reply and ends in
                // 10004.
                result.put("resourcePaths", jsonArray);
                result.put("sizes", jsonSizeArray);
                if (mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript(result);
                    list.clear();
                }
            } else {
                // inJustDecodeBounds reads only the image header, so outMimeType is known without
                // decoding pixels. One options object is reused for every file.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                for (int i = 0; i < list.size(); i++) {
                    ImageBean imageBean = list.get(i);
                    String filePath = ImageBean.getRealPathFromUri(HybridCore.getInstance().getContext(), Uri.parse(list.get(i).getPath()));
                    BitmapFactory.decodeFile(filePath, options);
                    String mimeType = options.outMimeType;
                    // substring(6) drops the "image/" prefix, so "image/png" gives "png" and
                    // "image/gif" gives "gif". If outMimeType is null, substring throws and the
                    // call ends with 10004.
                    String imageType = mimeType.substring(6);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // An empty type skips the photo entirely, so the arrays can end up shorter
                    // than list.
                    if (!TextUtils.isEmpty(imageType)) {
                        // GIFs are stored from the source file as they are instead of being
                        // re-encoded to JPEG.
                        if (imageType.equals("gif")) {
                            lightResoucePath = GmuUtils.saveToCommonFileData(filePath, "image");
                        } else {
                            Bitmap bitmap = list.get(i).getBitmap();
                            // A missing bitmap ends the method with no reply and leaves list
                            // uncleared, dropping the photos already stored.
                            if (bitmap == null) {
                                return;
                            }
                            if (maxWidth > 0 && (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight)) {
                                if ((bitmap.getWidth() >= bitmap.getHeight()) && (bitmap.getHeight() > 1080)) {
                                    bitmap = getResizeBmp(bitmap, maxWidth, maxHeight);
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                                } else if ((bitmap.getWidth() <= bitmap.getHeight()) && (bitmap.getWidth() > 1080)) {
                                    bitmap = getResizeBmp(bitmap, maxWidth, maxHeight);
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                                } else {
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                                }
                            } else {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                            }
                            // As with camera photos, the compressed bytes are stored, with the
                            // source path passed alongside.
                            InputStream isBm = new ByteArrayInputStream(baos.toByteArray());
                            lightResoucePath = GmuUtils.saveToCommonFileData(filePath, "image", isBm);
                        }
                        jsonArray.put(lightResoucePath);
                        final File file = new File(GmuUtils.getCommonFilePath(lightResoucePath));
                        jsonSizeArray.put(file.length());
                        // Putting the arrays into result inside the loop only repeats the same
                        // put. If every photo is skipped, result stays empty and is still sent as
                        // a success.
                        result.put("resourcePaths", jsonArray);
                        result.put("sizes", jsonSizeArray);
                    }
                }
                if (mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript(result);
                    list.clear();
                }
            }

        } catch (Exception e) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
            // On failure the list is cleared whether or not a reply could be sent.
            list.clear();
            e.printStackTrace();
        }
    }

    /**
     * Compresses a local image with a resolution factor and a JPEG quality once storage permission
     * is held, and refuses remote URLs. Parameter errors are answered at once on the calling
     * thread.
     */
    public void compress(JSONObject params) {
        // The explicit JSONObject.NULL test makes {src:null} a missing parameter (10001), not a
        // format error.
        if (null == params || !params.has("src") || params.opt("src") == JSONObject.NULL) {
            if (null != mPluginCallback) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[src]");
            }
        } else {
            Object srcObj = params.opt("src");

            if (srcObj instanceof String) {
                final String path = srcObj.toString().trim();
                // A blank src is answered with 10004 here, not 10002.
                if (path.length() == 0) {
                    if (null != mPluginCallback) {
                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:[src]为空");
                    }
                } else if (path.startsWith("http")) {
                    // Any src starting with http is refused, and that includes https.
                    if (null != mPluginCallback) {
                        mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:[src]不支持网络图片");
                    }
                } else {
                    final String filePath = path;
                    // resolution must be a number in (0,1], and anything else becomes 1.0.
                    // Example: 0.5 stays, while 1.5, 0 and the string "0.5" all become 1.0.
                    Object resolutionObj = params.opt("resolution");
                    double resolution;
                    if (resolutionObj instanceof Number) {
                        resolution = ((Number) resolutionObj).doubleValue();
                    } else {
                        resolution = 1.0;
                    }
                    if (resolution > 1.0 || resolution <= 0.0) {
                        resolution = 1.0;
                    }

                    Object qualityObj = params.opt("quality");
                    int quality;
                    // quality must be a JSON integer: 90 is used, but 90.0 or "90" falls back to
                    // 80. Values outside 0..100 also become 80.
                    if (qualityObj instanceof Integer) {
                        quality = (Integer) qualityObj;
                    } else {
                        quality = 80;
                    }
                    if (quality < 0 || quality > 100) {
                        quality = 80;
                    }

                    // The anonymous callback can capture only final copies. The granted branch
                    // uses the originals, which hold the same values.
                    final double finalResolution = resolution;
                    final int finalQuality = quality;
                    Activity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                    int permission = PackageManager.PERMISSION_GRANTED;
                    // Only WRITE_EXTERNAL_STORAGE is checked and requested here, while the pickers
                    // also ask for READ.
                    if (Build.VERSION.SDK_INT > 22) {
                        permission = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        PermissionsHelper.checkPermission(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallBack() {
                            @Override
                            public void onSucessed(Bundle bundle) {
                                // There is no main-looper post on this path, unlike chooseImage
                                // and picker.
                                compressLocal(filePath, finalResolution, finalQuality);
                            }

                            @Override
                            public void onFailed(Bundle bundle) {
                                if (null != mPluginCallback) {
                                    mPluginCallback.sendFailInfoJavascript(null, "10005", "无权限访问:未获取读写权限！");
                                }
                            }
                        });
                    } else {
                        compressLocal(filePath, resolution, quality);
                    }
                }
            } else {
                if (null != mPluginCallback) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[src]");
                }
            }
        }
    }

    /**
     * Runs ImageManager.compressAndSave and turns its result code into a reply. Only a success
     * code that comes with a File result produces tempFilePath.
     */
    private void compressLocal(String lightRes, double resolution, int quality) {
        // The list of accepted type codes, handed to compressAndSave unchanged.
        List<Integer> supportImageType = Arrays.asList(2, 1, 3);
        File compressFile = null;
        ImageManager.ImageResult imageResult = ImageManager.compressAndSave(lightRes, resolution, quality, supportImageType);
        // The codes handled are 0000 for success, C0001 for an unsupported type and 0100 for an
        // image not found. Any other code gives 10004 with an empty detail.
        if ("0000".equals(imageResult.getResultCode())) {
            compressFile = (File) imageResult.getResultData();
        } else if ("C0001".equals(imageResult.getResultCode())) {
            if (null != mPluginCallback) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:不支持的图片类型");
            }
        } else if ("0100".equals(imageResult.getResultCode())) {
            if (null != mPluginCallback) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:未找到图片");
            }
        } else {
            if (null != mPluginCallback) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:");
            }
        }

        // If the code is 0000 but the result data is null, neither branch replies and the caller
        // hears nothing.
        if (null != compressFile) {
            if (null != mPluginCallback) {
                JSONObject object = new JSONObject();
                try {
                    object.put("tempFilePath", "LightResource://" + compressFile.getName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mPluginCallback.sendSuccessInfoJavascript(object);
            }
        }
    }
}
