/*
 * Handles the share action: it reads title, content, url, image and type from the GMU config in
 * the bundle, turns the image into a Bitmap, and passes all of it to ShareManager before showing
 * its share dialog. Base64 images and images from the GMU icon folder are decoded in the calling
 * thread, and the share then happens through reflection in the same call. An http or https image
 * is downloaded on a new thread. The result is posted to the handler, which calls ShareManager
 * directly, and execute returns without sharing.
 */
package com.wellebex.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.IGMUAction;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.share.manager.ShareManager;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

public class ShareGmuAction implements IGMUAction {


    @Override
    public void execute(final Context context, JSONObject data, Bundle param) {
        String title = null;
        String url = null, desc = null;
        String type = null;
        Bitmap thumb = null;

        // Without this key every value stays null, yet the share dialog below is still opened.
        if (param.containsKey("bundle_key_gmu_config")) {
            GmuConfig gmuConfig = param.getParcelable("bundle_key_gmu_config");
            try {
                // optString returns an empty string for a missing key, so absent fields arrive as
                // "" rather than null.
                title = gmuConfig.getInputParams().optString("title");
                // Final copies are needed so the anonymous Runnable can capture the values.
                final String finaltitle = title;
                desc = gmuConfig.getInputParams().optString("content");
                final String finaldesc = desc;
                url = gmuConfig.getInputParams().optString("url");
                final String finalurl = url;
                final String image = gmuConfig.getInputParams().optString("image");
                type = gmuConfig.getInputParams().optString("type");
                final String finaltype = type;
                if(!TextUtils.isEmpty(image)) {
                    // The prefix check is case-sensitive; any other form falls through to the
                    // base64 or icon-folder cases.
                    if(image.startsWith("http://") || image.startsWith("https://")) {
                        //网络图片, 起线程
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // If the download or anything after it throws, no message is
                                    // sent and nothing is shared.
                                    Bitmap thumb = ImageTool.getImageFromUrl(image);
                                    //通过Handler发送消息将Bitmap传递到主线程进行分享操作
                                    Message msg = handler.obtainMessage();
                                    // handleMessage does not check this code; it treats every
                                    // message as a share map.
                                    msg.what = 1000;
                                    HashMap<String, Object> hashMap = new HashMap<String, Object>();
                                    hashMap.put("context", context);
                                    hashMap.put("title", finaltitle);
                                    hashMap.put("desc", finaldesc);
                                    hashMap.put("url", finalurl);
                                    hashMap.put("bitmap", thumb);
                                    hashMap.put("type", finaltype);
                                    msg.obj = hashMap;
                                    handler.sendMessage(msg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        // Returning here skips the reflective share below, so the dialog opens
                        // only once, from the handler.
                        return;
                    } else if(image.startsWith("base64://")) {
                        //base64编码的图片
                        String base = image.substring("base64://".length());
                        thumb = ImageTool.base64ToBitmap(base);
                    } else {
                        // Any other non-empty value is treated as a file name inside the GMU icon
                        // folder.
                        thumb = ImageTool.getImageFromGmuIconFolder(context, image);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            Class clazz;
            // Both branches load the same ShareManager class by name, so it must keep getInstance,
            // setShareParams with this exact parameter list, and showShareDialog.
            JSONObject config = GmuManager.getInstance().loadGmuConfig("share");
            if (config != null) {
                clazz = Class.forName("com.wellebex.share.manager.ShareManager");
            } else {
                clazz = Class.forName("com.wellebex.share.manager.ShareManager");
            }
            // getInstance is static, so it is invoked with a null target.
            Method getInstance = clazz.getMethod("getInstance");
            Object shareManager = getInstance.invoke(null);

            Method setShareParams = clazz.getMethod("setShareParams", Context.class,
                    String.class, String.class, String.class, Bitmap.class, String.class);
            setShareParams.invoke(shareManager, context, title, url, desc, thumb, type);

            Method showShareDialog = clazz.getMethod("showShareDialog");
            showShareDialog.invoke(shareManager);
        } catch (Exception e) {
            // Any lookup or invocation failure is logged by message only; no dialog is shown.
            LogUtils.e("ShareGmuAction",e.getMessage());
        }
    }

    /**
     * Returns the same name used when loading this action's config.
     */
    public static String getGMUName() {
        return "share";
    }

    /**
     * A Handler built with no Looper binds to the thread that creates this object, so
     * handleMessage runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //接收Handler发送的消息,并将其中的Bitmap与其他分享信息取出,以进行分享操作
            HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
            Context context = (Context) hashMap.get("context");
            String title = (String) hashMap.get("title");
            String url = (String) hashMap.get("url");
            String desc = (String) hashMap.get("desc");
            Bitmap bitmap = (Bitmap) hashMap.get("bitmap");
            String type = (String) hashMap.get("type");
            ShareManager.getInstance().setShareParams(context, title,
                    url, desc, bitmap, type);
            ShareManager.getInstance().showShareDialog();
        }
    };
}
