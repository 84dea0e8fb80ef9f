/*
 * Connects the crash service interface to an SDK that is reached only by reflection, so the app
 * still runs when that SDK is absent: every reflective call is wrapped in a catch that logs and
 * returns. initServiceWithAppkey starts the SDK with a cleaned channel, resetServiceWithAppkey
 * points it at a new server and app key and uploads a start report, and setUserInfo passes the
 * user fields to it as a map. The channel field links these calls, so setUserInfo must run before
 * initServiceWithAppkey for the user's channel to reach init. The custom value and report methods
 * do nothing.
 */
package com.wellebex.gmubase.crash;

import android.content.Context;
import android.text.TextUtils;

import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Description: 实现crash功能统计
 */

public class HLCrashServiceImpl implements HLCrashServiceInterface {


    private Context context;
    /**
     * Written by setUserInfo and by initServiceWithAppkey, each time after passing through
     * getRealChannel.
     */
    private String channel;

    public HLCrashServiceImpl(){

    }

    @Override
    public void initServiceWithAppkey(Context context, String appkey, String serviceURL) {
        this.context = context;

        try{
            Class countlyClass = Class.forName("com.dorvalia.countly.NetworksCountly");

            Method getInstanceMethod = countlyClass.getMethod("getInstance");
            Object countly = getInstanceMethod.invoke(null);

            Class strategyClass = Class.forName("com.dorvalia.countly.NetworksCountly$SendingStrategyEnum");
            Enum strategy = Enum.valueOf(strategyClass, "WHOLE_NETWORK");
            Method init = countlyClass.getMethod("init", Context.class, String.class, strategyClass,int.class,String.class,boolean.class,String.class,String.class,String.class);

            // If setUserInfo has not run yet, channel is null here and becomes "default".
            channel = getRealChannel(channel);
            // Arguments follow the reflected init signature: context, app key, sending strategy,
            // 30, channel, true, a fixed name, server URL and a script URL.
            // 脚本地址可由配置 ubasjssdk 指定（与 ubasserver 一样），未配置时用默认地址
            String jsSdkUrl = SharedPreferencesManager.getStringPreferenceSaveValue("ubasjssdk");
            init.invoke(countly,context, appkey, strategy,30,channel,true,"Light",serviceURL,
                    TextUtils.isEmpty(jsSdkUrl) ? "https://203.0.113.21/countly.js" : jsSdkUrl);
        }catch (Exception e){
            LogUtils.i("HLCrashServiceImpl","initServiceWithAppkey get or update NetworksCountly instance fail, maybe not integrated");
        }
    }

    /**
     * 重置crash http host，appkey，并且上报崩溃信息
     * @param context
     * @param appkey
     * @param serviceURL
     */
    @Override
    public void resetServiceWithAppkey(Context context, String appkey, String serviceURL){
        this.context = context;

        try{
            // A start message with empty crash fields, sent through collectInfo after the new
            // server URL and app key are applied.
            JSONObject messageJson = new JSONObject();
            messageJson.put("type", "start");
            messageJson.put("crashType","");
            messageJson.put("crashSource","");
            messageJson.put("crashTime","");

            Class countlyClass = Class.forName("com.dorvalia.countly.NetworksCountly");

            Method getInstanceMethod = countlyClass.getMethod("getInstance");
            Object countly = getInstanceMethod.invoke(null);


            // Server URL, then app key, then collect, then upload: an exception at any step skips
            // the remaining ones, so a failed URL update means no report is sent.
            Method serverURLMethod = countlyClass.getMethod("applayServerUrl",String.class);
            serverURLMethod.invoke(countly,serviceURL);

            //采用更新appkey的方式进行重置
            Method resetMethod = countlyClass.getMethod("applayAppKey",String.class);
            resetMethod.invoke(countly,appkey);

            //收集信息
            Method collectInfoMethod = countlyClass.getMethod("collectInfo",JSONObject.class);
            collectInfoMethod.invoke(countly,messageJson);

            //上报一次crash报文
            Method sentCrashReportsMethod = countlyClass.getMethod("uploadInfo");
            sentCrashReportsMethod.invoke(countly);
        }catch (Exception e){
            LogUtils.i("HLCrashServiceImpl","resetServiceWithAppkey get or update NetworksCountly instance fail, maybe not integrated");
        }
    }

    @Override
    public void setUserInfo(CrashUserInfo crashUserInfo) {

        // A null argument changes nothing, including the stored channel.
        if (crashUserInfo != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("FWVersion", crashUserInfo.getFWVersion());
            map.put("UDID", crashUserInfo.getUDID());
            map.put("UserName", crashUserInfo.getUserName());
            map.put("UserID", crashUserInfo.getUserId());
            map.put("Tag", crashUserInfo.getTag());
            //设置channel
            channel = crashUserInfo.getChannel();
            channel = getRealChannel(channel);
            map.put("channel",channel);

            try{
                Class countlyClass = Class.forName("com.dorvalia.countly.NetworksCountly");

                Method setMapMethod = countlyClass.getMethod("setMap", HashMap.class);
                // Invoked with a null receiver, so setMap is called as a static method of the SDK
                // class.
                setMapMethod.invoke(null, map);
            }catch (Exception e){
                LogUtils.i("HLCrashServiceImpl","setUserInfo get or update NetworksCountly instance fail, maybe not integrated");
            }
        }
    }

    @Override
    public void setCustomValue(String key,String value) {
    }

    @Override
    public void reportException(Exception exception) {
    }

    @Override
    public void reportError(Error error) {
    }

    //工具类，统一对channel做处理，如果不符合要求则直接处理成default
    private  String getRealChannel(String channel){

        //英文 数字，汉字_.@允许，不允许空格，控制在50个字符以内，默认为default
        String pattenStr = "^[\\u4E00-\\u9FA5\\uF900-\\uFA2D_.@a-zA-Z0-9-]+$";
        // Returns "default" for a null or empty channel or for one that fails the pattern,
        // otherwise the channel cut to its first 50 characters. For example, "my shop" contains a
        // space and gives "default", while a run of 60 letters is cut to 50 and returned.
        String defaultString = "default";
        if(TextUtils.isEmpty(channel)){
            return defaultString;
        }else{
            //超过50的去掉部分
            if(channel.length()>50){
                // Cutting comes before the match, so a long channel is checked only on its first
                // 50 characters.
                channel = channel.substring(0,50);
            }

            //查找正则匹配不到内容则给出"default"
            Pattern pattern = Pattern.compile(pattenStr);
            if(!pattern.matcher(channel).matches()){
                return defaultString;
            }else{
                return channel;
            }
        }
    }
}
