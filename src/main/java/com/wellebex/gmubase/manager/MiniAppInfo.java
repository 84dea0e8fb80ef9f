/*
 * Chooses which of up to five splash activity classes hosts a mini app. It keeps two cross-process
 * JSON tables through MultiProcessDataHelper. "miniapplist" maps each mini app key to its config
 * object, and "splashpage" maps a splash class name back to the key last placed in it.
 * generateSplashClassName reads the running tasks, then either reuses the slot already bound to
 * the same key or picks the first free slot. It writes the chosen class and launch scene into the
 * key's config, and finally records the class-to-key pairing.
 */
package com.wellebex.gmubase.manager;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.wellebex.gmubase.utils.MultiProcessDataHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MiniAppInfo {
    public String id;
    public String url;
    public String splashActivity;
    public String dataDomain;
    public String offlineWidgetId;
    public int packageType;

    public MiniAppInfo() {
    }

    /**
     * Picks the splash activity class used to start the given mini app and records it in the mini app config.
     */
    public static String generateSplashClassName(Context context, String miniappkey,JSONObject inputParams) {
        // collect the splash activities currently at the base of running tasks
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the base activities of up to 30 running tasks are inspected. A slot counts as busy
        // when its task's base is one of this app's LMASplashActivity classes.
        List<ActivityManager.RunningTaskInfo> task_info = manager.getRunningTasks(30);
        String packgeName=context.getPackageName();
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < task_info.size(); i++) {
            ComponentName basepage = task_info.get(i).baseActivity;
            if (packgeName.equals(basepage.getPackageName())&& basepage.getShortClassName().contains("LMASplashActivity")) {
                list.add(basepage.getShortClassName());
            }
        }
        // With no splash task running, both stored tables are wiped. Any earlier slot bindings are
        // forgotten, and slot 1 is chosen below.
        if ( list.size()==0)clearSplashMiniappKeyTable();
        int maxindex =1;
        // getConfig never returns null, so info is always an object, and a missing entry yields an
        // empty splashPage.
        JSONObject info = getConfig(miniappkey);
        String splashpage = "";
        if (info!=null) {
            splashpage = info.optString("splashPage");
        }
        
        // Scene defaults to 1000. A numeric scene in inputParams wins, while a non-numeric one
        // leaves 1000. Without any scene, 1037 is used when the caller is a splash or LMAActivity
        // context, or when inputParams carries openbyminiapp.
        int scene = 1000;
        if (inputParams!=null&&inputParams.has("scene")){
            if(inputParams.opt("scene") instanceof Number){
                scene = inputParams.optInt("scene");
            }
        }else{
            boolean openByMiniFlag = false;
            if(context.getClass().getSimpleName().contains("LMASplashActivity") || context.getClass().getSimpleName().equals("LMAActivity")||(inputParams != null && inputParams.has("openbyminiapp")))
                openByMiniFlag = true;

            if (openByMiniFlag){
                // opened from another mini app
                scene = 1037;
            }else{
                scene = 1000;
            }
        }
        // splashstatus marks slots 1 to 5 as busy. A busy slot can be reused outright if it is
        // this key's stored splashPage and is still bound to this key in the splashpage table. In
        // that case all slots are marked, so the free-slot search keeps that index.
        if(list.size()>0){
            int[] splashstatus = {0, 0, 0, 0, 0};
            for (int i = 0; i < list.size(); i++) {
                int index;
                if (!"com.wellebex.miniapp.LMASplashActivity".equals(list.get(i))){
                     // numeric suffix after "com.wellebex.miniapp.LMASplashActivity"
                     String tmp = list.get(i).substring(37);
                     index = Integer.valueOf(tmp);
                }else{
                     // The unsuffixed class stands for slot 1.
                     index=1;
                }
                if (list.get(i).equals(splashpage)) {
                    String lastminiappkey =  getMiniAppKeyBySplashPage(splashpage);
                    if(miniappkey.equals(lastminiappkey)) {
                        maxindex=index;
                        splashstatus=new int[]{1, 1, 1, 1, 1};
                        break;
                    }else{
                        // Reaching the last running splash with five or more of them means no slot
                        // is free. HybridCore is told to delete the key's config, and the last
                        // task's class is reused. That class is stored in info with the key
                        // "scene" and returned before the splash table is updated.
                        if (i==list.size()-1){
                            HybridCore.getInstance().deleteConfig(miniappkey);
                            if(list.size()>4){
                                String className = list.get(i);
                                if(info != null) {
                                    try {
                                        info.put("splashPage",className);
                                        info.put("scene",scene);
                                        setConfig(miniappkey,info);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                return className;
                            }
                        }
                        splashstatus[index-1]=1;
                    }
                }else{
                    // Same last-task fallback as above, for a busy slot that is not this key's
                    // stored splash page.
                    if(i==list.size()-1) {
                        HybridCore.getInstance().deleteConfig(miniappkey);
                        if (list.size() > 4) {
                            String className = list.get(i);
                            if (info != null) {
                                try {
                                    info.put("splashPage", className);
                                    info.put("scene", scene);
                                    setConfig(miniappkey ,info);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            return className;
                        }
                    }
                   splashstatus[index-1]=1;
                }
            }
            String splashstatu="";
            for (int i = 0; i < 5; i++) {
                splashstatu+="splash["+i+"]="+splashstatus[i];
            }
            // first free splash slot
            for (int i = 0; i < 5; i++) {
                // Example: busy slots 1 and 2 give {1,1,0,0,0}, so maxindex becomes 3. When no
                // slot is free, maxindex keeps its prior value.
                if (splashstatus[i] == 0) {
                    maxindex=i+1;
                    break;
                }
            }
            // Keeps maxindex below 6; a result of 0 maps to the unsuffixed class, the same as 1.
            maxindex=maxindex%6;
        }
        // Slots 0 and 1 both map to com.wellebex.miniapp.LMASplashActivity; slot 3 gives
        // LMASplashActivity3.
        String className = "com.wellebex.miniapp."+(maxindex==0||maxindex==1?"LMASplashActivity":("LMASplashActivity"+(maxindex)));
        if(info != null) {
            try {
                info.put("splashPage",className);
                // Unlike the early returns above, the scene is stored here under lmajumpscene.
                info.put("lmajumpscene",scene);
                setConfig(miniappkey,info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Records the reverse pairing, so a later call can tell whether this class still belongs
        // to this key.
        updateSplashPageList(className,miniappkey);
        return className;
    }

    /**
     * Reads the whole miniapplist JSON and returns the key's object. An absent table, unparsable
     * JSON or missing key all give a fresh empty object. That object is not stored until setConfig
     * is called.
     */
    public static JSONObject getConfig(String miniappkey){
        JSONObject config = null;
        String tmp = MultiProcessDataHelper.getInstance().get("miniapplist");
        if(!TextUtils.isEmpty(tmp)){
            try {
                JSONObject all = new JSONObject(tmp);
                config = all.optJSONObject(miniappkey);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(config == null){
            config = new JSONObject();
        }
        return config;
    }

    /**
     * Rewrites the whole miniapplist JSON on each call. A null or JSONObject.NULL data removes the
     * key and deletes the table once it is empty. Otherwise the key is added or replaced. An empty
     * key is ignored.
     */
    public static void setConfig(String miniappkey,JSONObject data){
        if(TextUtils.isEmpty(miniappkey)){
            return;
        }

        if(data == null || data == JSONObject.NULL){
            String storedJson = MultiProcessDataHelper.getInstance().get("miniapplist");
            try {
                // With nothing stored, parsing fails and the JSONException is only printed,
                // leaving the store unchanged.
                JSONObject store = new JSONObject(storedJson);
                store.remove(miniappkey);
                if(store.length()==0){
                    MultiProcessDataHelper.getInstance().delete("miniapplist");
                }else{
                    MultiProcessDataHelper.getInstance().set("miniapplist", store.toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }else{
            String storedJson = MultiProcessDataHelper.getInstance().get("miniapplist");
            try {
                JSONObject store;
                if(TextUtils.isEmpty(storedJson)){
                    store = new JSONObject();
                }else{
                    store = new JSONObject(storedJson);
                }
                store.put(miniappkey, data);
                MultiProcessDataHelper.getInstance().set("miniapplist", store.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public static void deleteConfig(String miniappkey){
        setConfig(miniappkey,null);
    }

    /**
     * Adds or overwrites classname to miniappkey in the splashpage table, so each class holds at
     * most one key.
     */
    public static void updateSplashPageList(String classname, String miniappkey){
        String storedJson = MultiProcessDataHelper.getInstance().get("splashpage");

        try {
            JSONObject store;
            if(TextUtils.isEmpty(storedJson)){
                store = new JSONObject();
            }else{
                store = new JSONObject(storedJson);
            }
            store.put(classname, miniappkey);
            MultiProcessDataHelper.getInstance().set("splashpage", store.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the key last recorded for the class, or an empty string when none is stored.
     */
    public static String getMiniAppKeyBySplashPage(String classname){
        String storedJson = MultiProcessDataHelper.getInstance().get("splashpage");
        String result = "";

        try {
            JSONObject store;
            if(TextUtils.isEmpty(storedJson)){
                store = new JSONObject();
            }else{
                store = new JSONObject(storedJson);
            }
            result = store.optString(classname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Wipes both the config table and the splash pairing table.
     */
    public static void clearSplashMiniappKeyTable(){
        MultiProcessDataHelper.getInstance().delete("miniapplist");
        MultiProcessDataHelper.getInstance().delete("splashpage");
    }
}
