/*
 * Adapts the Alibaba cloud push SDK to the app's AbstractPushManager as a lazily created
 * singleton. initPushService does the setup: it initializes the SDK, creates a notification
 * channel on Android O and later, and registers the cloud channel. It then registers the Xiaomi,
 * OPPO and vivo channels when their classes load, with the Xiaomi and OPPO ids and keys read from
 * manifest meta-data, and registers Huawei when the class loads and an Application was passed in.
 * Incoming messages are handled by AliPushReceiver, which setReceivePushCallBack feeds with
 * listeners. Each alias and tag method fetches the CloudPushService and maps the SDK's callback to
 * ITagAliasResultListener.result: code 0 with the response on success, and a numeric code with the
 * code and message on failure.
 */
package com.wellebex.alipush;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.alibaba.sdk.android.push.register.OppoRegister;
import com.alibaba.sdk.android.push.register.VivoRegister;
import com.wellebex.gmubase.Interface.AbstractPushManager;
import com.wellebex.gmubase.Interface.HLPushReceiveCallBack;
import com.wellebex.gmubase.Interface.HLPushRegisterCallBack;
import com.wellebex.gmubase.Interface.ITagAliasResultListener;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.LogUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 阿里推送消息管理器
 */

public class HLAliPUSHManager extends AbstractPushManager {

    private static final String TAG = "alipush";

    /**
     * Created by the first getInstance call.
     */
    private static HLAliPUSHManager mInstance = null;
    /**
     * Set by initPushService and used for the notification channel and for vendor registration.
     */
    private Context mContext = null;

    /**
     * Used only for Huawei registration. If it is still null when initPushService runs, the Huawei
     * channel is skipped.
     */
    private static Application applipush = null;

    /**
     * Only takes effect for Huawei if called before initPushService.
     */
    public static void setApplipush(Application app){
        applipush = app;
    }

    /**
     * 初始化设置
     */
    private HLAliPUSHManager() {
        // Publishes the extras bundle key under config "push_extra", so other code can read extras
        // with the same key the receiver writes.
        AppConfig.setConfig("push_extra", AliPUSHContent.EXTRA);
    }

    /**
     * The first call creates the instance and hands it to setPushManager. Later calls return the
     * same object without registering it again.
     */
    public static HLAliPUSHManager getInstance() {
        if (null == mInstance) {
            mInstance = new HLAliPUSHManager();
            setPushManager(mInstance);
        }
        return mInstance;
    }

    @Override
    public void initPushService(Context context) {

        mContext = context;

        //SDK初始化
        try {
            // An init failure is only logged and setup continues. If the service is unavailable
            // afterwards, the null check below skips cloud registration.
            PushServiceFactory.init(context.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // android O 通知渠道配置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, notifications need a channel. This one uses id "1", high
            // importance, a blue light and vibration.
            NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            String id = "1";
            CharSequence name = "notification channel";
            String description = "notification description";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.setDescription(description);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);
            mChannel.enableVibration(true);
            // Android reads this as a delay followed by alternating on and off durations in
            // milliseconds. Example: it waits 100 ms, vibrates 200 ms, pauses 300 ms, and so on.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mNotificationManager.createNotificationChannel(mChannel);
        }


        //初始化消息接收器
        CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();

        if (cloudPushService != null) {
            //注册channel回调
            cloudPushService.setLogLevel(2);
            // The registration result is only logged. A failure does not stop the vendor
            // registrations that follow.
            cloudPushService.register(mContext, new CommonCallback() {
                @Override
                public void onSuccess(String response) {
                    LogUtils.d("alipush", "init cloudchannel success");
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    Log.d(TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
                }
            });
        }

        //厂商通道初始化
        String miid = BaseTool.getApplicationMetaData(mContext, "MIPUSH_APPID", "string");
        // The Xiaomi and OPPO ids and keys come from application meta-data and are passed to the
        // registrars as returned.
        String mikey = BaseTool.getApplicationMetaData(mContext, "MIPUSH_APPKEY", "string");
        String oppoappSecret = BaseTool.getApplicationMetaData(mContext, "OPPOPUSH_APPSECRET", "string");
        String oppokey = BaseTool.getApplicationMetaData(mContext, "OPPOPUSH_APPKEY", "string");

        //注册小米通道，需要传入App中相应的Id和Key
        if (checkDependence("com.alibaba.sdk.android.push.register.MiPushRegister")) {
            // Each vendor channel is registered only when checkDependence can load its registrar
            // class.
            MiPushRegister.register(mContext.getApplicationContext(), miid, mikey);
        }

        //注册OPPO通道，需要传入App中相应的AppKey和AppSecret
        if (checkDependence("com.alibaba.sdk.android.push.register.OppoRegister")) {
            // OppoRegister takes the app key first and then the app secret.
            OppoRegister.register(mContext.getApplicationContext(), oppokey, oppoappSecret);
        }

        //注册vivo通道
        if (checkDependence("com.alibaba.sdk.android.push.register.VivoRegister")) {
            VivoRegister.register(mContext.getApplicationContext());
        }

        //初始化华为Push
        if(applipush != null){
            if (checkDependence("com.alibaba.sdk.android.push.huawei.HuaWeiRegister")) {
                // Huawei registration needs the Application given through setApplipush, not a
                // plain Context.
                HuaWeiRegister.register(applipush);
            }
        }



    }

    /**
     * Calling this overload does nothing, not even SDK initialization.
     */
    @Override
    public void initPushService(Context context, int debugMode) {

    }

    /**
     * Does nothing, so callBack is never invoked. Registration runs inside initPushService.
     */
    @Override
    public void registerPush(HLPushRegisterCallBack callBack) {

    }

    @Override
    public void setReceivePushCallBack(HLPushReceiveCallBack callBack) {
        // Listeners are stored in AliPushReceiver's static list, and duplicates are ignored there.
        AliPushReceiver.addCallBack(callBack);
    }

    @Override
    public String getRegistrationID() {
        // Returns null when the push service is unavailable.
        CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
        String deviceId = null;
        if (cloudPushService != null) {
            deviceId = cloudPushService.getDeviceId();
        }
        return deviceId;
    }

    @Override
    public void stopPushService() {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // The outcome of turning the channel off is not reported to the caller, because both
        // callbacks are empty.
        pushService.turnOffPushChannel(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
            }
        });
    }

    @Override
    public void startPushService() {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // As with stopPushService, the outcome of turning the channel on is not reported.
        pushService.turnOnPushChannel(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
            }
        });
    }

    @Override
    public boolean isStop() {
        // Returns true regardless of any startPushService or stopPushService calls.
        return true;
    }

    @Override
    public void setAlias(String alias, final ITagAliasResultListener callBack) {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // A missing service or an empty alias returns early without calling callBack, so the
        // caller gets no result at all.
        if (pushService == null || TextUtils.isEmpty(alias)) {
            return;
        }
        pushService.addAlias(alias, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Set<String> sets = new HashSet<>();
                sets.add(response);
                if (callBack != null) {
                    // On success the code is 0, the message is the literal "sucess", and the set
                    // holds the SDK response.
                    callBack.result(0, "sucess", sets);
                }
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Set<String> sets = new HashSet<>();
                sets.add(errorCode);
                sets.add(errorMessage);

                // A numeric error code string is parsed into the result code. Any parse failure,
                // such as "abc", leaves the code at -1.
                int Code = -1;
                try {
                    Code = Integer.valueOf(errorCode);
                } catch (Exception e) {
                    Code = -1;
                }

                if (callBack != null) {
                    callBack.result(Code, errorMessage, sets);
                }

            }
        });
    }

    @Override
    public void setTags(Set<String> tags,final ITagAliasResultListener callBack) {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        if (pushService == null || tags == null || tags.size() == 0) {
            return;
        }
        // The tag set is copied into an array because bindTag takes String[].
        String[] taglist = tags.toArray(new String[tags.size()]);
        // Tags are bound to this device target, and null is passed for the alias argument.
        pushService.bindTag(CloudPushService.DEVICE_TARGET,taglist, null, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Set<String> sets = new HashSet<>();
                sets.add(response);
                if (callBack != null) {
                    callBack.result(0, "sucess", sets);
                }
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Set<String> sets = new HashSet<>();
                sets.add(errorCode);
                sets.add(errorMessage);

                int Code = -1;
                try {
                    Code = Integer.valueOf(errorCode);
                } catch (Exception e) {
                    Code = -1;
                }

                if (callBack != null) {
                    callBack.result(Code, errorMessage, sets);
                }
            }
        });
    }

    @Override
    public void addTags(Set<String> tags, final ITagAliasResultListener callBack) {
        // Simply delegates to setTags, so both methods send the same bindTag request and report
        // results the same way.
        setTags(tags, callBack);
    }

    @Override
    public void deleteAlias(String alias, final ITagAliasResultListener callBack) {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        if (pushService == null) {
            return;
        }
        // Unlike setAlias, the alias is not checked for emptiness before it reaches removeAlias.
        pushService.removeAlias(alias, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Set<String> sets = new HashSet<>();
                sets.add(response);
                if (callBack != null) {
                    callBack.result(0, "sucess", sets);
                }
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Set<String> sets = new HashSet<>();
                sets.add(errorCode);
                sets.add(errorMessage);

                int Code = -1;
                try {
                    Code = Integer.valueOf(errorCode);
                } catch (Exception e) {
                    Code = -1;
                }

                if (callBack != null) {
                    callBack.result(Code, errorMessage, sets);
                }
            }
        });
    }

    @Override
    public void deleteTags(Set<String> tags, final ITagAliasResultListener callBack) {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // An empty or null tag set returns early without calling callBack.
        if (pushService == null || tags == null || tags.size() == 0) {
            return;
        }
        String[] taglist = tags.toArray(new String[tags.size()]);
        pushService.unbindTag(CloudPushService.DEVICE_TARGET, taglist, null, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Set<String> sets = new HashSet<>();
                sets.add(response);
                if (callBack != null) {
                    callBack.result(0, "sucess", sets);
                }
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Set<String> sets = new HashSet<>();
                sets.add(errorCode);
                sets.add(errorMessage);

                int Code = -1;
                try {
                    Code = Integer.valueOf(errorCode);
                } catch (Exception e) {
                    Code = -1;
                }

                if (callBack != null) {
                    callBack.result(Code, errorMessage, sets);
                }
            }
        });
    }

    @Override
    public void cleanTags(final ITagAliasResultListener callBack) {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        if (pushService == null) {
            return;
        }
        // Passes null as the tag array to unbindTag for this device target.
        pushService.unbindTag(CloudPushService.DEVICE_TARGET, null, null, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Set<String> sets = new HashSet<>();
                sets.add(response);
                if (callBack != null) {
                    callBack.result(0, "sucess", sets);
                }
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Set<String> sets = new HashSet<>();
                sets.add(errorCode);
                sets.add(errorMessage);

                int Code = -1;
                try {
                    Code = Integer.valueOf(errorCode);
                } catch (Exception e) {
                    Code = -1;
                }

                if (callBack != null) {
                    callBack.result(Code, errorMessage, sets);
                }
            }
        });
    }

    /**
     * Does nothing, so callBack is never invoked.
     */
    @Override
    public void cleanAlias(final ITagAliasResultListener callBack) {
    }

    @Override
    public void getAllTags(final ITagAliasResultListener callBack) {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        if (pushService == null) {
            return;
        }
        // On success the set holds the single response string returned by listTags.
        pushService.listTags(CloudPushService.DEVICE_TARGET, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Set<String> sets = new HashSet<>();
                sets.add(response);
                if (callBack != null) {
                    callBack.result(0, "sucess", sets);
                }
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Set<String> sets = new HashSet<>();
                sets.add(errorCode);
                sets.add(errorMessage);
                if (callBack != null) {
                    // Failure here always reports -1 instead of parsing errorCode the way the
                    // other methods do.
                    callBack.result(-1, errorMessage, sets);
                }
            }
        });
    }

    /**
     * Returns true only when Class.forName can load the named class. An empty name or a
     * ClassNotFoundException gives false, and the not-found case is logged.
     */
    private boolean checkDependence(String className) {
        if (!TextUtils.isEmpty(className)) {
            Class clazz = null;
            try {
                clazz = Class.forName(className);
                if (clazz != null) {
                    return true;
                }
            } catch (ClassNotFoundException e) {
                LogUtils.d(TAG, className + " is not found!");
            }
        }
        return false;
    }
}
