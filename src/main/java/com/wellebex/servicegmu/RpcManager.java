/*
 * Wraps one shared OkHttpClient and builds the signed requests this module sends to its "mgw"
 * gateway, as well as plain HTTP calls. initConfig loads the gateway server and signing secret
 * into static fields, and initClient then builds the client. The builder factories and http*
 * helpers create RequestCall objects, and execute, execute4LightPost or execute4LightDownLoad
 * enqueue them: timed-out calls are retried and results are posted through the Platform executor.
 * The static get/post and the rpc* methods put the target URL together, add a signature query
 * built from nonce, timestamp, app key and body, and turn the outcome into JSON for the caller.
 * The static config fields are shared by every request, so config must be loaded before any
 * signing; otherwise getPostTagetUrl and getGetTargetUrl throw "初始化失败".
 */
package com.wellebex.servicegmu;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellebex.gmubase.Interface.IRpcMananger;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.ModuleVersion;
import com.wellebex.gmubase.network.GwBean;
import com.wellebex.gmubase.network.LightRequestCallback;
import com.wellebex.gmubase.network.LightRequestHelper;
import com.wellebex.gmubase.utils.BaseTool;
import com.wellebex.gmubase.utils.EncodingUtil;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.servicegmu.rpc.builder.GetBuilder;
import com.wellebex.servicegmu.rpc.builder.HeadBuilder;
import com.wellebex.servicegmu.rpc.builder.OtherRequestBuilder;
import com.wellebex.servicegmu.rpc.builder.PostFileBuilder;
import com.wellebex.servicegmu.rpc.builder.PostFormBuilder;
import com.wellebex.servicegmu.rpc.builder.PostStreamBuilder;
import com.wellebex.servicegmu.rpc.builder.PostStringBuilder;
import com.wellebex.servicegmu.rpc.callback.Callback;
import com.wellebex.servicegmu.rpc.callback.DownLoadCallback;
import com.wellebex.servicegmu.rpc.callback.HttpDownLoadCallback;
import com.wellebex.servicegmu.rpc.callback.StringCallback;
import com.wellebex.servicegmu.rpc.dns.DnsManager;
import com.wellebex.servicegmu.rpc.dns.HttpDns;
import com.wellebex.servicegmu.rpc.dns.IpModel;
import com.wellebex.servicegmu.rpc.intercepter.RetryAndChangeIpInterceptor;
import com.wellebex.servicegmu.rpc.net.networktype.NetworkManager;
import com.wellebex.servicegmu.rpc.net.networktype.NetworkStateReceiver;
import com.wellebex.servicegmu.rpc.request.RequestCall;
import com.wellebex.servicegmu.rpc.utils.Platform;
import com.wellebex.servicegmu.rpc.utils.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IRpcMananger, which gives the gateway layer config reset, DNS preloading, a blocking
 * token/config request, and async rpc calls for POST, GET, download and upload.
 */
public class RpcManager implements IRpcMananger {
    /**
     * Volatile because getInstance reads it outside the lock in a double-checked pattern.
     * initClient also overwrites it outright, so a later initClient replaces the instance that
     * earlier getInstance callers got.
     */
    private volatile static RpcManager mInstance;
    /**
     * The client that every RequestCall enqueues on; cancelTag walks this client's dispatcher
     * queues.
     */
    private OkHttpClient mOkHttpClient;
    /**
     * Used by sendFailResultCallback and sendSuccessResultCallback so callbacks run on the
     * platform's callback executor, not on OkHttp's worker threads.
     */
    private Platform mPlatform;

    /**
     * The 5000 ms used for the client's connect and read timeouts. The static get/post helpers
     * override it per request with 3000 ms, and the upload uses 30 s.
     */
    public static final long DEFAULT_MILLISECONDS = 5000;
    public static String LightBaseUrl = "";
    /**
     * Host name derived from LightBaseUrl with any ":port" suffix cut off; set only when
     * LightBaseUrl is non-empty.
     */
    public static String LightBaseHost = "";
    /**
     * LightBaseUrl followed by the fixed API_HTTP_DNS path.
     */
    public static String LightIpBaseUrl = "";
    /**
     * Used as the first path segment of gateway URLs. It falls back to the package name only while
     * it is still empty, so a value set before initConfig is kept.
     */
    public static String AppId = "";
    /**
     * Key passed to Tools.getSignatureForm/getSignatureJson. An empty value makes getPostTagetUrl
     * and getGetTargetUrl throw before any request is built.
     */
    public static String AppSecret = "";
    public static String AppKey = "";
    /**
     * Set once initConfig has run, even if no server was found; only resetConfig clears it so the
     * config is read again.
     */
    private static boolean mInit = false;
    private static final String API_HTTP_DNS = "/gs/mgw.htm";

    /**
     * A null client is replaced by a plain OkHttpClient, which has none of the HttpDns or retry
     * interceptor setup that initClient adds.
     */
    public RpcManager(OkHttpClient okHttpClient) {
        if (okHttpClient == null) {
            mOkHttpClient = new OkHttpClient();
        } else {
            mOkHttpClient = okHttpClient;
        }
        mPlatform = Platform.get();
    }

    /**
     * This rebuilds the client on every call and replaces the singleton. The client resolves hosts
     * through HttpDns, uses 5000 ms connect and read timeouts, and adds
     * RetryAndChangeIpInterceptor. Config is loaded first, because requests built later read the
     * static URL and secret.
     */
    public static RpcManager initClient(Context context) {
        // Static fields are filled first so that anything signed right after initClient sees the
        // gateway URL and secret; on later calls initConfig does nothing while mInit is set.
        initConfig(context);

        OkHttpClient.Builder builder;
        builder = new OkHttpClient.Builder();
        // Host names resolve through HttpDns instead of the system resolver; presetIPs and
        // preLoadDns feed the DnsManager map used for this.
        builder.dns(new HttpDns());
        OkHttpClient okHttpClient = builder
                .retryOnConnectionFailure(true)
                .connectTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
                .readTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
                .addInterceptor(new RetryAndChangeIpInterceptor())
                .build();

        // The client is built again on every call, so any calls still queued on an older instance
        // stay on that instance's client.
        mInstance = new RpcManager(okHttpClient);

        // Network tracking is set up after the client exists; both calls run again on each
        // initClient.
        NetworkManager.CreateInstance(context);
        NetworkStateReceiver.register(context);

        return mInstance;
    }

    /**
     * Reads the gateway config once per mInit cycle. The first source is
     * LightRequestHelper.gwBeanMap's "mgw" entry; the cached "light_gwserver_map" preference JSON
     * is used only if that leaves LightBaseUrl empty. The derived LightIpBaseUrl and LightBaseHost
     * are then computed from whichever server was found.
     */
    public static void initConfig(Context context) {
        if (!mInit) {
            AppId = TextUtils.isEmpty(AppId) ? context.getPackageName() : AppId;

            GwBean gwBean = LightRequestHelper.gwBeanMap.get("mgw");
            // With no "mgw" entry, AppSecret and LightBaseUrl keep whatever values they already
            // had.
            if (gwBean != null) {
                AppSecret = gwBean.getAppsecret();
                LightBaseUrl = gwBean.getServer();
            }

            // The cache is a fallback. It is read only when the live map gave no server or gave an
            // empty one.
            if (TextUtils.isEmpty(LightBaseUrl)) {
                String gwservers = SharedPreferencesManager.getStringPreferenceSaveValue("light_gwserver_map");
                if (!TextUtils.isEmpty(gwservers)) {
                    Gson gson = new Gson();
                    // The cached JSON is parsed into gwservers_cache, and the values are read
                    // from its "mgw" entry when that entry is present.
                    Map<String, GwBean> gwservers_cache = gson.fromJson(gwservers, new TypeToken<Map<String, GwBean>>() {}.getType());
                    if (gwservers_cache != null) {
                        GwBean gwBeancache = gwservers_cache.get("mgw");
                        if (gwBeancache != null) {
                            AppSecret = gwBeancache.getAppsecret();
                            LightBaseUrl = gwBeancache.getServer();
                        }
                    }
                }
            }

            // With no server found, LightIpBaseUrl and LightBaseHost keep their previous values,
            // which are empty on the first run.
            if (!TextUtils.isEmpty(LightBaseUrl)) {
                LightIpBaseUrl = LightBaseUrl + API_HTTP_DNS;
                String tempHost = Tools.getHostName(LightBaseUrl);
                if (tempHost != null && tempHost.contains(":")) {
                    tempHost = tempHost.substring(0, tempHost.indexOf(":"));
                }
                LightBaseHost = tempHost;
            }

            // Set even when no source gave a server, so later initConfig calls are no-ops until
            // resetConfig clears the flag.
            mInit = true;
        }
    }

    /**
     * Unlike initConfig, ignores mInit and always reads from the "light_mgw_appsecret" and
     * "light_mgw_server" preferences. Those values overwrite the current ones even when they are
     * empty, and the flag is left unchanged.
     */
    public static void updateConfig(Context context) {
        AppId = TextUtils.isEmpty(AppId) ? context.getPackageName() : AppId;

        AppSecret = SharedPreferencesManager.getStringPreferenceSaveValue("light_mgw_appsecret");
        LightBaseUrl = SharedPreferencesManager.getStringPreferenceSaveValue("light_mgw_server");

        // The derived URL and host are refreshed only for a non-empty server, using the same
        // port-stripping as initConfig.
        if (!TextUtils.isEmpty(LightBaseUrl)) {
            LightIpBaseUrl = LightBaseUrl + API_HTTP_DNS;
            String tempHost = Tools.getHostName(LightBaseUrl);
            if (tempHost != null && tempHost.contains(":")) {
                tempHost = tempHost.substring(0, tempHost.indexOf(":"));
            }
            LightBaseHost = tempHost;
        }
    }

    /**
     * Requests the remote config from LightRequestHelper when it reports it as not yet updated,
     * then loads the static fields if initConfig has not run yet. Any exception is printed and
     * swallowed, so callers get no signal that it failed.
     */
    public static void checkConfigValid() {
        try {
            if (!LightRequestHelper.getInstance().isConfigUpdated()) {
                LightRequestHelper.getInstance().getConfig();
            }
            if (!mInit) {
                initConfig(GmuManager.getInstance().getContext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Double-checked lazy access. With no instance yet, it builds one through initClient using
     * HybridCore's context; if HybridCore or its context is null it logs and returns null, so
     * callers must handle a null result.
     */
    public static RpcManager getInstance() {
        if (mInstance == null) {
            synchronized (RpcManager.class) {
                if (mInstance == null) {
                    Log.e("RpcSDK", "RpcManager not have instance, perhaps you have not initClient in application !");
                    if (HybridCore.getInstance() == null || HybridCore.getInstance().getContext() == null) {
                        Log.e("RpcSDK", "Error: HybridCore is null, perhaps it be released because GC!");
                        return null;
                    }
                    Log.e("RpcSDK", "RpcManager try to initClient ...");
                    mInstance = initClient(HybridCore.getInstance().getContext());
                }
            }
        }
        return mInstance;
    }

    /**
     * Executor that delivers results, taken from the same Platform that the send*ResultCallback
     * methods post to.
     */
    public Executor getDelivery() {
        return mPlatform.defaultCallbackExecutor();
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * Each factory returns a new builder. These builders are the entry point for RequestCall, and
     * RequestCall is what the execute variants below receive.
     */
    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public static PostStreamBuilder postStream() {
        return new PostStreamBuilder();
    }

    public static PostFileBuilder postFile() {
        return new PostFileBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /**
     * PUT, DELETE and PATCH share OtherRequestBuilder and differ only in the METHOD constant
     * passed in.
     */
    public static OtherRequestBuilder put() {
        return new OtherRequestBuilder(METHOD.PUT);
    }

    public static HeadBuilder head() {
        return new HeadBuilder();
    }

    public static OtherRequestBuilder delete() {
        return new OtherRequestBuilder(METHOD.DELETE);
    }

    public static OtherRequestBuilder patch() {
        return new OtherRequestBuilder(METHOD.PATCH);
    }

    /**
     * Enqueues the request asynchronously and reports through callback. Gateway-style errors are
     * wrapped as IOExceptions whose message is "err_json:" followed by a JSON object with
     * error_code, error_no, error_info and error_extinfo. A null callback becomes
     * Callback.CALLBACK_DEFAULT, so validation and parsing still run.
     */
    public void execute(final RequestCall requestCall, Callback callback) {
        if (callback == null)
            callback = Callback.CALLBACK_DEFAULT;
        final Callback finalCallback = callback;
        // The request id is captured once and passed to every callback method, letting the caller
        // match results to requests.
        final int id = requestCall.getOkHttpRequest().getId();

        requestCall.getCall().enqueue(new okhttp3.Callback() {
            // Retry state lives in this one anonymous callback. Each retry re-enqueues the same
            // object, so the counters carry over from attempt to attempt.
            int tryCount = 0;
            boolean startRetry = false;

            @Override
            public void onFailure(final Call call, final IOException e) {
                try {
                    // Only a timeout turns retrying on. Once it is on, any later failure type also
                    // retries while tryCount is below 4. Example: five timeouts in a row give
                    // attempts 1 to 5, and the fifth failure is reported.
                    if (e instanceof SocketTimeoutException) {
                        Log.i("RpcSDK", "requestCall SocketTimeout, url:" + call.request().url().toString());
                        startRetry = true;
                    }
                    if (startRetry && tryCount < 4) {
                        tryCount++;
                        Log.i("RpcSDK", "requestCall start reCall , times:" + tryCount + " , url:" + call.request().url().toString());
                        // An OkHttp Call can be executed only once, so each retry enqueues a fresh
                        // clone of the original call with this same callback.
                        requestCall.getCall().clone().enqueue(this);
                        return;
                    }
                    // Reset before reporting so the final error is delivered only once for this
                    // callback object.
                    startRetry = false;
                    tryCount = 0;

                    // A final timeout is reported as code 10004 with a JSON message that callers
                    // can pick out by the "err_json:" prefix.
                    if (e instanceof SocketTimeoutException) {
                        JSONObject info = new JSONObject();
                        info.put("error_code", "10004");
                        info.put("error_no", "10004");
                        info.put("error_info", "API内部处理失败");
                        info.put("error_extinfo", "API内部错误:[网络连接超时]");
                        sendFailResultCallback(call, new IOException("err_json:" + info.toString()), finalCallback, id);
                        return;
                    } else if (e instanceof ConnectException) {
                        JSONObject info = new JSONObject();
                        info.put("error_code", "10004");
                        info.put("error_no", "10004");
                        info.put("error_info", "API内部处理失败");
                        info.put("error_extinfo", "API内部错误:[当前无可用网络连接]");
                        sendFailResultCallback(call, new IOException("err_json:" + info.toString()), finalCallback, id);
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (call != null) {
                        call.cancel();
                    }
                }
                // Reached for failures that are neither a timeout nor a ConnectException, and for
                // a JSON build error; the original exception is forwarded as it is.
                sendFailResultCallback(call, e, finalCallback, id);
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                // Any response, even an HTTP error, ends the retry cycle for this callback.
                startRetry = false;
                tryCount = 0;

                try {
                    // The callback decides what counts as valid. An invalid response is reported
                    // with the HTTP status as error_code and the response body, or the status
                    // message when there is no body, inside error_extinfo.
                    if (!finalCallback.validateReponse(response, id))//将结果通知回调
                    {
                        if (response.body() != null) {
                            JSONObject info = new JSONObject();
                            info.put("error_code", response.code());
                            info.put("error_no", "10004");
                            info.put("error_info", "API内部处理失败");
                            // string() reads the whole body into memory. The finally block below
                            // still closes it.
                            info.put("error_extinfo", "API内部错误:[" + response.body().string() + "]");
                            sendFailResultCallback(call, new IOException("err_json:" + info.toString()), finalCallback, id);
                        } else {
                            JSONObject info = new JSONObject();
                            info.put("error_code", response.code());
                            info.put("error_no", "10004");
                            info.put("error_info", "API内部处理失败");
                            info.put("error_extinfo", "API内部错误:[" + response.message() + "]");
                            sendFailResultCallback(call, new IOException("err_json:" + info.toString()), finalCallback, id);
                        }
                    } else {
                        // Parsing runs on OkHttp's thread; only the delivery of the parsed object
                        // moves to the platform executor.
                        Object o = finalCallback.parseNetworkResponse(response, id);
                        sendSuccessResultCallback(o, finalCallback, id);
                    }
                } catch (Exception e) {
                    sendFailResultCallback(call, e, finalCallback, id);
                } finally {
                    // The body is closed in every case, so a callback must not keep the Response
                    // stream open after parseNetworkResponse returns.
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    /**
     * Same enqueue, retry and delivery flow as execute, but failures carry a bare JSON message
     * {"err_no":"-1","err_info":...} without the "err_json:" prefix. That lets the rpc* onError
     * handlers pass e.getMessage() straight to new JSONObject.
     */
    public void execute4LightPost(final RequestCall requestCall, Callback callback) {
        if (callback == null)
            callback = Callback.CALLBACK_DEFAULT;
        final Callback finalCallback = callback;
        final int id = requestCall.getOkHttpRequest().getId();

        requestCall.getCall().enqueue(new okhttp3.Callback() {

            int tryCount = 0;
            boolean startRetry = false;

            @Override
            public void onFailure(final Call call, final IOException e) {
                try {
                    if (e instanceof SocketTimeoutException) {
                        Log.i("RpcSDK", "requestCall SocketTimeout, url:" + call.request().url().toString());
                        startRetry = true;
                    }
                    if (startRetry && tryCount < 4) {
                        tryCount++;
                        Log.i("RpcSDK", "requestCall start reCall , times:" + tryCount + " , url:" + call.request().url().toString());
                        requestCall.getCall().clone().enqueue(this);
                        return;
                    }
                    startRetry = false;
                    tryCount = 0;

                    if (e instanceof SocketTimeoutException) {
                        JSONObject info = new JSONObject();
                        // When e.getMessage() is null, org.json's put with a null value leaves
                        // err_info out, so the message is just {"err_no":"-1"}.
                        info.put("err_no", "-1");
                        info.put("err_info", e.getMessage());
                        sendFailResultCallback(call, new IOException(info.toString()), finalCallback, id);
                        return;
                    } else if (e instanceof ConnectException) {
                        JSONObject info = new JSONObject();
                        info.put("err_no", "-1");
                        info.put("err_info", e.getMessage());
                        sendFailResultCallback(call, new IOException(info.toString()), finalCallback, id);
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (call != null) {
                        call.cancel();
                    }
                }
                sendFailResultCallback(call, e, finalCallback, id);
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                startRetry = false;
                tryCount = 0;

                try {
                    if (!finalCallback.validateReponse(response, id))//将结果通知回调
                    {
                        if (response.body() != null) {
                            JSONObject info = new JSONObject();
                            info.put("err_no", "-1");
                            // The raw response body becomes err_info, so a server error body
                            // reaches the rpc callback as a string inside err_info.
                            info.put("err_info", response.body().string());
                            sendFailResultCallback(call, new IOException(info.toString()), finalCallback, id);
                        } else {
                            JSONObject info = new JSONObject();
                            info.put("err_no", "-1");
                            info.put("err_info", response.message());
                            sendFailResultCallback(call, new IOException(info.toString()), finalCallback, id);
                        }
                    } else {
                        Object o = finalCallback.parseNetworkResponse(response, id);
                        sendSuccessResultCallback(o, finalCallback, id);
                    }
                } catch (Exception e) {
                    sendFailResultCallback(call, e, finalCallback, id);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    /**
     * Follows the same steps as execute4LightPost in every branch. rpcDownload uses it with a
     * DownLoadCallback, whose parseNetworkResponse handles the body.
     */
    public void execute4LightDownLoad(final RequestCall requestCall, Callback callback) {
        if (callback == null)
            callback = Callback.CALLBACK_DEFAULT;
        final Callback finalCallback = callback;
        final int id = requestCall.getOkHttpRequest().getId();

        requestCall.getCall().enqueue(new okhttp3.Callback() {

            int tryCount = 0;
            boolean startRetry = false;

            @Override
            public void onFailure(final Call call, final IOException e) {
                try {
                    if (e instanceof SocketTimeoutException) {
                        Log.i("RpcSDK", "requestCall SocketTimeout, url:" + call.request().url().toString());
                        startRetry = true;
                    }
                    if (startRetry && tryCount < 4) {
                        tryCount++;
                        Log.i("RpcSDK", "requestCall start reCall , times:" + tryCount + " , url:" + call.request().url().toString());
                        requestCall.getCall().clone().enqueue(this);
                        return;
                    }
                    startRetry = false;
                    tryCount = 0;

                    if (e instanceof SocketTimeoutException) {
                        JSONObject info = new JSONObject();
                        info.put("err_no", "-1");
                        info.put("err_info", e.getMessage());
                        sendFailResultCallback(call, new IOException(info.toString()), finalCallback, id);
                        return;
                    } else if (e instanceof ConnectException) {
                        JSONObject info = new JSONObject();
                        info.put("err_no", "-1");
                        info.put("err_info", e.getMessage());
                        sendFailResultCallback(call, new IOException(info.toString()), finalCallback, id);
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (call != null) {
                        call.cancel();
                    }
                }
                sendFailResultCallback(call, e, finalCallback, id);
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                startRetry = false;
                tryCount = 0;

                try {
                    if (!finalCallback.validateReponse(response, id))//将结果通知回调
                    {
                        if (response.body() != null) {
                            JSONObject info = new JSONObject();
                            info.put("err_no", "-1");
                            info.put("err_info", response.body().string());
                            sendFailResultCallback(call, new IOException(info.toString()), finalCallback, id);
                        } else {
                            JSONObject info = new JSONObject();
                            info.put("err_no", "-1");
                            info.put("err_info", response.message());
                            sendFailResultCallback(call, new IOException(info.toString()), finalCallback, id);
                        }
                    } else {
                        Object o = finalCallback.parseNetworkResponse(response, id);
                        sendSuccessResultCallback(o, finalCallback, id);
                    }
                } catch (Exception e) {
                    sendFailResultCallback(call, e, finalCallback, id);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    /**
     * Does nothing for a null callback. Otherwise it posts onError and then onAfter, in that
     * order, to the platform executor so both run on the delivery thread.
     */
    public void sendFailResultCallback(final Call call, final Exception e, final Callback callback, final int id) {
        if (callback == null) return;

        mPlatform.execute(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
                callback.onAfter(id);
            }
        });
    }

    /**
     * Posts onResponse and then onAfter to the platform executor; a null callback is ignored.
     */
    public void sendSuccessResultCallback(final Object object, final Callback callback, final int id) {
        if (callback == null) return;
        mPlatform.execute(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(object, id);
                callback.onAfter(id);
            }
        });
    }

    /**
     * Cancels every queued or running call on this client whose request tag equals tag, checking
     * the queued list first and then the running list. Calls with a null tag never match, and a
     * null tag argument throws NullPointerException.
     */
    public void cancelTag(Object tag) {
        for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * HTTP method names passed to OtherRequestBuilder and HeadBuilder-style requests.
     */
    public static class METHOD {
        public static final String HEAD = "HEAD";
        public static final String DELETE = "DELETE";
        public static final String PUT = "PUT";
        public static final String PATCH = "PATCH";
    }

    /**
     * Clearing mInit first is what makes the following initConfig read the sources again instead
     * of returning at once; the context comes from HybridCore.
     */
    @Override
    public void resetConfig() {
        mInit = false;
        initConfig(HybridCore.getInstance().getContext());
    }

    /**
     * Asks DnsManager to resolve host ahead of time, so that HttpDns can use the stored addresses
     * later.
     */
    @Override
    public void preLoadDns(String host) {
        DnsManager.getInstance().preLoadDomains(host);
    }

    /**
     * Sends one signed gateway POST. When the config is stale it requests a refresh with an empty
     * callback and does not wait, so this request still uses the current static URL and secret.
     * URL checks can throw IOException with an "err_json:" message before anything is sent.
     */
    public static void post(String url, String dataType, Map<String, String> headers, JSONObject data, final Callback callback) throws Exception {
        if (!LightRequestHelper.getInstance().isConfigUpdated()) {
            LightRequestHelper.getInstance().getConfig(new LightRequestCallback() {
                @Override
                public void onResult(JSONObject responseJson) {

                }
            });
        }

        String httpUrl = getPostTagetUrl(url, dataType, data);

        String content = getPostContent(dataType, data);

        // Uses a 3000 ms timeout for connect, read and write, below the client default of 5000 ms.
        httpPost(httpUrl, dataType, headers, content, 3000, callback);
    }

    /**
     * Sends one signed gateway GET. Unlike post, headers come before dataType in the parameters,
     * and the parameters from data go into the signed query string instead of a body.
     */
    public static void get(String url, Map<String, String> headers, String dataType, JSONObject data, final Callback callback) throws Exception {
        if (!LightRequestHelper.getInstance().isConfigUpdated()) {
            LightRequestHelper.getInstance().getConfig(new LightRequestCallback() {
                @Override
                public void onResult(JSONObject responseJson) {

                }
            });
        }

        String httpUrl = getGetTargetUrl(url, dataType, data);

        httpGet(httpUrl, headers, dataType, 3000, callback);
    }

    /**
     * True only when the whole string is letters, digits, '/', '.' or '_'. For example,
     * "user/info" passes and "user-info" fails because of the '-'. An empty string also passes, so
     * the callers check emptiness first.
     */
    public static boolean isMatch(String str) {
        Pattern pattern = Pattern.compile("[A-Za-z0-9/._]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    /**
     * JSON bodies (an empty dataType or application/json) are sent as data.toString(). Form
     * bodies are "key=value" pairs joined by "&" in JSONObject key order, with no encoding, so
     * {"a":1,"b":"x"} becomes "a=1&b=x". Any other dataType gives an empty body, and so does a
     * null data.
     */
    private static String getPostContent(String dataType, JSONObject data) {
        String content = "";

        try {
            if (TextUtils.isEmpty(dataType) || dataType.equals("application/json")) {
                if (data != null) {
                    content = data.toString();
                }
            } else if (dataType.equals("application/x-www-form-urlencoded")) {
                StringBuilder queryBuf = new StringBuilder();

                if (data != null) {
                    for (Iterator<?> it = data.keys(); it.hasNext(); ) {
                        String key = it.next().toString();
                        String value = data.getString(key);

                        if (queryBuf.length() > 0) queryBuf.append("&");

                        queryBuf.append(key);
                        queryBuf.append("=");
                        queryBuf.append(value);
                    }
                }

                content = queryBuf.toString();
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return content;
    }

    private static String getPostTagetUrl(String url, String dataType, JSONObject data) throws IOException, JSONException {
        if (!com.wellebex.gmubase.network.NetworkManager.getInstance().isNetworkConnected()) {
            throw new IOException("当前无可用网络连接");
        }

        if (TextUtils.isEmpty(LightBaseUrl) || TextUtils.isEmpty(AppSecret)) {
            throw new IOException("初始化失败");
        }

        if (TextUtils.isEmpty(url)) {
            JSONObject info = new JSONObject();
            info.put("error_code", "10001");
            info.put("error_no", "10001");
            info.put("error_info", "缺少必要的参数");
            info.put("error_extinfo", "缺少必要的参数:[path]");
            throw new IOException("err_json:" + info.toString());
        }

        if (!isMatch(url)) {
            JSONObject info = new JSONObject();
            info.put("error_code", "10002");
            info.put("error_no", "10002");
            info.put("error_info", "参数格式不正确");
            info.put("error_extinfo", "API内部错误:[path]");
            throw new IOException("err_json:" + info.toString());
        }

        String urlTarget = "";

        // String.split drops trailing empty parts, so "mod/fn/" also gives two segments, while
        // "/mod/fn" gives three ("", "mod", "fn") and is rejected.
        String[] pathArray = url.split("/");
        if (pathArray.length == 2)
        {
            urlTarget = (LightBaseUrl.toLowerCase().startsWith("https:") || LightBaseUrl.toLowerCase().startsWith("http:")) ? (LightBaseUrl + "/" + AppId + "/" +
                    pathArray[0] + "/v/" +
                    pathArray[1]) :
                    ("https://" + LightBaseUrl + "/" + AppId + "/" + pathArray[0] +
                            "/v/" + pathArray[1]);

            // Passing the URL through java.net.URL rejects malformed input with
            // MalformedURLException. getSignatureUrl returns null on any internal error, and that
            // null is returned as it is.
            return getSignatureUrl("POST", (TextUtils.isEmpty(dataType) ? "application/json" : dataType), (new URL(urlTarget)).toString(), data);
        } else {
            throw new IOException("url is invalid !");
        }
    }

    /**
     * Same checks as getPostTagetUrl, but each path segment is encoded with
     * EncodingUtil.EncodeURIComponentForRPC and the data fields are added as signed query
     * parameters. A bad segment count or a failed signature is reported as error 10002, not as a
     * plain message.
     */
    private static String getGetTargetUrl(String url, String dataType, JSONObject data) throws IOException, JSONException {
        if (!com.wellebex.gmubase.network.NetworkManager.getInstance().isNetworkConnected()) {
            throw new IOException("当前无可用网络连接");
        }

        if (TextUtils.isEmpty(LightBaseUrl) || TextUtils.isEmpty(AppSecret)) {
            throw new IOException("初始化失败");
        }

        if (TextUtils.isEmpty(url)) {
            JSONObject info = new JSONObject();
            info.put("error_code", "10001");
            info.put("error_no", "10001");
            info.put("error_info", "缺少必要的参数");
            info.put("error_extinfo", "缺少必要的参数:[path]");
            throw new IOException("err_json:" + info.toString());
        }

        if (!isMatch(url)) {
            JSONObject info = new JSONObject();
            info.put("error_code", "10002");
            info.put("error_no", "10002");
            info.put("error_info", "参数格式不正确");
            info.put("error_extinfo", "API内部错误:[path]");
            throw new IOException("err_json:" + info.toString());
        }

        String urlTarget = "";
        String urlSignature = "";//签名后url(包括get参数)

        String[] pathArray = url.split("/");
        if (pathArray.length == 2)
        {
            urlTarget = (LightBaseUrl.startsWith("https") || LightBaseUrl.startsWith("http")) ? (LightBaseUrl + "/" + AppId + "/" +
                    EncodingUtil.EncodeURIComponentForRPC(pathArray[0]) + "/v/" +
                    EncodingUtil.EncodeURIComponentForRPC(pathArray[1])) :
                    ("https://" + LightBaseUrl + "/" + AppId + "/" + EncodingUtil.EncodeURIComponentForRPC(pathArray[0]) +
                            "/v/" + EncodingUtil.EncodeURIComponentForRPC(pathArray[1]));

            urlSignature = getSignatureUrlGet("GET", dataType, (new URL(urlTarget)).toString(), data);

            // getSignatureUrlGet returns null when signing throws, and that surfaces here as a
            // 10002 parameter-format error.
            if (TextUtils.isEmpty(urlSignature)) {
                JSONObject info = new JSONObject();
                info.put("error_code", "10002");
                info.put("error_no", "10002");
                info.put("error_info", "参数格式不正确");
                info.put("error_extinfo", "API内部错误:[path]");
                throw new IOException("err_json:" + info.toString());
            }
            return urlSignature;
        } else {
            // Unlike the POST builder, a wrong segment count here gives the 10002 "err_json:"
            // message and not "url is invalid !".
            JSONObject info = new JSONObject();
            info.put("error_code", "10002");
            info.put("error_no", "10002");
            info.put("error_info", "参数格式不正确");
            info.put("error_extinfo", "API内部错误:[path]");
            throw new IOException("err_json:" + info.toString());
        }
    }

    /**
     * Posts content asynchronously. The body type is form-urlencoded only when dataType is exactly
     * "application/x-www-form-urlencoded"; every other value, including null, is sent as UTF-8
     * JSON. A "host" entry is written into the caller's headers map, changing it, or into a new
     * map when none is given.
     */
    public static void httpPost(String url, String dataType, Map<String, String> headers, String content, int timeOut, Callback callback) {
        String ct = "application/json; charset=utf-8";
        if (TextUtils.isEmpty(dataType)) {
            ct = "application/json; charset=utf-8";
        } else if (dataType.equals("application/x-www-form-urlencoded")) {
            ct = "application/x-www-form-urlencoded; charset=utf-8";
        } else if (dataType.equals("application/json")) {
            ct = "application/json; charset=utf-8";
        } else {
            ct = "application/json; charset=utf-8";
        }

        String host = "";

        try {
            URL postUrl = new URL(url);
            host = postUrl.getAuthority();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (headers != null) {
            headers.put("host", host);
        } else {
            headers = new HashMap<String, String>();
            headers.put("host", host);
        }
        postString().url(url)
                .headers(headers)
                .mediaType(MediaType.parse(ct))
                .content(content)
                .build().connTimeOut(timeOut)
                .readTimeOut(timeOut)
                .writeTimeOut(timeOut).execute(callback);
    }

    /**
     * Returns the built RequestCall without running it, so the caller picks which execute variant
     * to use. No host header is added here; rpcPost and rpcDownload put it in their own header
     * map.
     */
    public static RequestCall httpPostCall(String url, String dataType, Map<String, String> headers, String content, int timeOut) {
        String ct = "application/json; charset=utf-8";
        if (TextUtils.isEmpty(dataType)) {
            ct = "application/json; charset=utf-8";
        } else if (dataType.equals("application/x-www-form-urlencoded")) {
            ct = "application/x-www-form-urlencoded; charset=utf-8";
        } else if (dataType.equals("application/json")) {
            ct = "application/json; charset=utf-8";
        } else {
            ct = "application/json; charset=utf-8";
        }

        return postString().url(url)
                .headers(headers)
                .mediaType(MediaType.parse(ct))
                .content(content)
                .build().connTimeOut(timeOut)
                .readTimeOut(timeOut)
                .writeTimeOut(timeOut);
    }

    /**
     * dataType is parsed as the media type as it is given, so rpcUpload passes a full multipart
     * type with its boundary. The prefix and endfix strings are handed to PostStreamBuilder along
     * with the file.
     */
    public static RequestCall httpStreamCall(String url, String dataType, Map<String, String> headers, String prefix, String endfix, File file, int timeOut) {
        RequestCall requestCall = postStream().url(url)
                .headers(headers)
                .mediaType(MediaType.parse(dataType))
                .prefix(prefix)
                .endfix(endfix)
                .file(file)
                .build().connTimeOut(timeOut)
                .readTimeOut(timeOut)
                .writeTimeOut(timeOut);

        return requestCall;
    }

    /**
     * Blocks the calling thread until the response arrives, using the same Content-Type rule as
     * httpPost. The caller owns the returned Response and must close its body, as
     * syncRequest4TokenAndConfig does in its finally block.
     */
    public static Response syncHttpPost(String url, String dataType, Map<String, String> headers, String content, int timeOut) throws IOException
    {
        String ct = "application/json; charset=utf-8";
        if (TextUtils.isEmpty(dataType)) {
            ct = "application/json; charset=utf-8";
        } else if (dataType.equals("application/x-www-form-urlencoded")) {
            ct = "application/x-www-form-urlencoded; charset=utf-8";
        } else if (dataType.equals("application/json")) {
            ct = "application/json; charset=utf-8";
        } else {
            ct = "application/json; charset=utf-8";
        }

        return postString().url(url)
                .headers(headers)
                .mediaType(MediaType.parse(ct))
                .content(content)
                .build().connTimeOut(timeOut)
                .readTimeOut(timeOut)
                .writeTimeOut(timeOut).execute();
    }

    /**
     * Sends a GET with a Content-Type header picked by the same rule as httpPost, plus the host
     * header, both written into the caller's map when one is given. When url is empty nothing is
     * sent and callback is never called.
     */
    public static void httpGet(String url, Map<String, String> headers, String dataType, int timeOut, Callback callback) {
        String ct;
        if (TextUtils.isEmpty(dataType)) {
            ct = "application/json; charset=utf-8";
        } else if (dataType.equals("application/x-www-form-urlencoded")) {
            ct = "application/x-www-form-urlencoded; charset=utf-8";
        } else if (dataType.equals("application/json")) {
            ct = "application/json; charset=utf-8";
        } else {
            ct = "application/json; charset=utf-8";
        }
        String host = "";

        try {
            URL postUrl = new URL(url);
            host = postUrl.getAuthority();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (headers != null) {
            headers.put("Content-Type", ct);
            headers.put("host", host);
        } else {
            headers = new HashMap<String, String>();
            headers.put("Content-Type", ct);
            headers.put("host", host);
        }

        if (!TextUtils.isEmpty(url)) {
            get().url(url)
                    .headers(headers)
                    .build().connTimeOut(timeOut)
                    .readTimeOut(timeOut)
                    .writeTimeOut(timeOut)
                    .execute(callback);
        }
    }

    /**
     * GET used by the rpc* methods. It sets only Content-Type, because those callers supply host
     * themselves, and it runs through execute4LightPost so errors arrive as err_no/err_info JSON.
     * url is not checked for emptiness.
     */
    public static void httpGet4LightRequest(String url, String dataType, Map<String, String> headers, int timeOut, Callback callback) {
        String ct;
        if (TextUtils.isEmpty(dataType)) {
            ct = "application/json; charset=utf-8";
        } else if (dataType.equals("application/x-www-form-urlencoded")) {
            ct = "application/x-www-form-urlencoded; charset=utf-8";
        } else if (dataType.equals("application/json")) {
            ct = "application/json; charset=utf-8";
        } else {
            ct = "application/json; charset=utf-8";
        }

        if (headers != null) {
            headers.put("Content-Type", ct);
        } else {
            headers = new HashMap<String, String>();
            headers.put("Content-Type", ct);
        }

        get().url(url)
                .headers(headers)
                .build().connTimeOut(timeOut)
                .readTimeOut(timeOut)
                .writeTimeOut(timeOut)
                .execute4LightPost(callback);
    }

    /**
     * Posts params as a form through PostFormBuilder, with the same timeout on connect, read and
     * write, and the default execute error format.
     */
    public static void httpPostForm(String url, Map<String, String> headers, Map<String, String> params, int timeOut, Callback callback) {
        post().url(url)
                .headers(headers)
                .params(params)
                .build().connTimeOut(timeOut)
                .readTimeOut(timeOut)
                .writeTimeOut(timeOut)
                .execute(callback);
    }

    /**
     * Adds the gateway signature query to url and returns it, or null if anything throws. The
     * signed keys are SignatureNonce, SignatureVersion, TimeStamp and app_key, sorted and
     * percent-encoded into "k=v&..." form. That string, the URL path, the body and AppSecret go to
     * Tools to compute Signature, which is appended last. Body fields are signed but never added
     * to the query.
     */
    public static String getSignatureUrl(String method, String dataType, String url, JSONObject jsonBody) {
        try {
            List<String> sort = new ArrayList<String>();
            Map<String, String> query = new HashMap<String, String>();
            String SignatureNonce = "";
            String SignatureVersion = "";
            String TimeStamp = "";

            sort.add("SignatureNonce");
            sort.add("SignatureVersion");
            sort.add("TimeStamp");

            Random rand = new Random();
            // The nonce is a random integer from 0 to 9999999, sent in decimal.
            int random = rand.nextInt(10000000);
            SignatureNonce = random + "";
            SignatureVersion = "1.1";
            TimeStamp = BaseTool.getTimeStamp();

            query.put("SignatureNonce", SignatureNonce);//唯一随机数
            query.put("SignatureVersion", SignatureVersion);//版本号
            query.put("TimeStamp", TimeStamp);//时间戳

            // app_key comes from AppConfig.getAppId(), not from this class's AppId field.
            query.put("app_key", AppConfig.getAppId());
            sort.add("app_key");

            String[] sortArray = sort.toArray(new String[sort.size()]);
            // Natural String order puts upper case before lower case, so the order is
            // SignatureNonce, SignatureVersion, TimeStamp, app_key.
            sortArray = CollectionsSort(sortArray);

            String queryString = "";

            if (sort != null) {
                for (int i = 0; i < sortArray.length; i++) {
                    String v = sortArray[i];

                    if (queryString.equals("")) {
                        queryString = Tools.percentEncode(v) + "=" + Tools.percentEncode(query.get(v));
                    } else {
                        queryString = queryString + "&" + Tools.percentEncode(v) + "="
                                + Tools.percentEncode(query.get(v));
                    }
                }
            }

            // Escapes only the separators, so "A=1&B=2" becomes "A%3D1%26B%3D2". This escaped
            // string is what gets signed, while the unescaped queryString goes on the URL.
            String canonicalizedQueryString = queryString.replaceAll("&", "%26").replaceAll("=", "%3D");

            String body = null;
            if (TextUtils.isEmpty(dataType)) {
                dataType = "application/json";
            }

            // For a form body, the pairs are sorted as whole "key=value" strings, with no
            // encoding. For example {"b":"2","a":"1"} is signed as "a=1&b=2". JSON bodies skip
            // this step and are signed as jsonBody.toString().
            if (dataType.equals("application/x-www-form-urlencoded") && jsonBody != null) {
                StringBuilder queryBuf = new StringBuilder();
                for (Iterator<?> it = jsonBody.keys(); it.hasNext(); ) {
                    String key = it.next().toString();
                    String value = jsonBody.getString(key);

                    if (queryBuf.length() > 0) queryBuf.append("&");

                    queryBuf.append(key);
                    queryBuf.append("=");
                    queryBuf.append(value);
                }

                body = queryBuf.toString();

                String[] fromsArray = body.split("&");
                fromsArray = CollectionsSort(fromsArray);

                body = "";
                if (fromsArray != null) {
                    for (String v : fromsArray) {
                        if (body.equals("")) {
                            body = v;
                        } else {
                            body = body + "&" + v;
                        }
                    }
                }
            }
            String Signature = "";
            URL urlT = new URL(url);
            // A form request signs the sorted body string. Anything else, including the defaulted
            // "application/json", signs the JSON text, or null when there is no body.
            if (dataType.equals("application/x-www-form-urlencoded")) {
                Signature = Tools.getSignatureForm(method, urlT.getPath(), body, canonicalizedQueryString, AppSecret);
            } else {
                Signature = Tools.getSignatureJson(method, urlT.getPath(), jsonBody != null ? jsonBody.toString() : null, canonicalizedQueryString, AppSecret);
            }

            String fullQueryString = queryString + "&Signature=" + Signature;

            // When url already has a query, the signature parameters are joined with '&' so the
            // existing parameters are kept.
            if (!url.contains("?")) {
                url = url + "?" + fullQueryString;
            } else {
                url = url + "&" + fullQueryString;
            }
            return url;
        } catch (Exception ex) {
            if (ex != null) {
                LogUtils.e("LightRequestHelper", ex.getMessage());
            }

            return null;
        }
    }

    /**
     * GET version of getSignatureUrl. The jsonBody fields are also signed and put on the query
     * along with the four fixed keys, all sorted together. A form GET signs a null body, and a
     * JSON GET still signs jsonBody.toString().
     */
    public static String getSignatureUrlGet(String method, String dataType, String url, JSONObject jsonBody) {
        try {
            List<String> sort = new ArrayList<String>();
            Map<String, String> query = new HashMap<String, String>();
            String SignatureNonce = "";
            String SignatureVersion = "";
            String TimeStamp = "";

            if (jsonBody != null) {
                for (Iterator<?> it = jsonBody.keys(); it.hasNext(); ) {
                    String key = it.next().toString();
                    // optString turns a missing or null value into "", so such a key is still sent
                    // as "key=".
                    String value = jsonBody.optString(key);
                    sort.add(key);
                    query.put(key, value);
                }
            }

            sort.add("SignatureNonce");
            sort.add("SignatureVersion");
            sort.add("TimeStamp");

            Random rand = new Random();
            int random = rand.nextInt(10000000);
            SignatureNonce = random + "";
            SignatureVersion = "1.1";
            TimeStamp = BaseTool.getTimeStamp();

            query.put("SignatureNonce", SignatureNonce);//唯一随机数
            query.put("SignatureVersion", SignatureVersion);//版本号
            query.put("TimeStamp", TimeStamp);//时间戳

            query.put("app_key", AppConfig.getAppId());
            sort.add("app_key");

            String[] sortArray = sort.toArray(new String[sort.size()]);
            sortArray = CollectionsSort(sortArray);

            String queryString = "";

            if (sort != null) {
                for (int i = 0; i < sortArray.length; i++) {
                    String v = sortArray[i];
                    // An empty key name is skipped and never reaches the query or the signature.
                    if ("".equals(v)) {
                        continue;
                    }

                    if (queryString.equals("")) {
                        queryString = Tools.percentEncode(v) + "=" + Tools.percentEncode(query.get(v));
                    } else {
                        queryString = queryString + "&" + Tools.percentEncode(v) + "="
                                + Tools.percentEncode(query.get(v));
                    }
                }
            }

            String canonicalizedQueryString = queryString.replaceAll("&", "%26").replaceAll("=", "%3D");

            if (TextUtils.isEmpty(dataType)) {
                dataType = "application/json";
            }
            URL urlT = new URL(url);
            String Signature = "";
            if (dataType.equals("application/x-www-form-urlencoded")) {
                Signature = Tools.getSignatureForm(method, urlT.getPath(), null, canonicalizedQueryString, AppSecret);
            } else {
                Signature = Tools.getSignatureJson(method, urlT.getPath(), jsonBody != null ? jsonBody.toString() : null, canonicalizedQueryString, AppSecret);
            }

            // Signature goes at the end, after the sorted parameters, just as in the POST version.
            String fullQueryString = queryString + "&Signature=" + Signature;

            if (!url.contains("?")) {
                url = url + "?" + fullQueryString;
            } else {
                url = url + "&" + fullQueryString;
            }
            return url;
        } catch (Exception ex) {
            if (ex != null) {
                LogUtils.e("LightRequestHelper", ex.getMessage());
            }

            return null;
        }
    }

    /**
     * Sorts a copy in natural String order. toArray(s) writes the sorted result back into s, since
     * the sizes match, and returns s. A null or empty array gives null, which the callers' null
     * checks cover.
     */
    private static String[] CollectionsSort(String[] s) {
        String[] ss = null;

        if (s != null && s.length > 0) {
            ArrayList<String> list = new ArrayList<String>(s.length);

            for (int i = 0; i < s.length; i++) {
                list.add(s[i]);
            }

            Collections.sort(list);
            ss = list.toArray(s);
        }

        return ss;
    }

    /**
     * Blocking signed POST for token or config calls, holding LightRequestHelper's lock so these
     * requests run one at a time. It returns the server's JSON on success, an err_no/error_no
     * error object on failure, or null when a login is already in progress or the URL string is
     * empty.
     */
    @Override
    public JSONObject syncRequest4TokenAndConfig(URL url, Map<String, String> headers, JSONObject params) {
        synchronized (LightRequestHelper.getInstance().getmLock()) {
            LogUtils.d("HSLight", url + "," + "request param=" + (params != null ? params.toString() : "null"));

            JSONObject returnJson = null;

            // A null URL gives an error object, not an exception. The log line then prints "null"
            // for the url.
            if (url == null) {
                returnJson = new JSONObject();
                try {
                    returnJson.put("err_no", "-1");
                    returnJson.put("err_info", "url is null!");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                LogUtils.e("HSLight", url + "," + "response param=" + (returnJson != null ? returnJson.toString() : "null"));
            } else {
                // With an empty URL string nothing is sent, and returnJson stays null.
                if (!TextUtils.isEmpty(url.toString())) {
                    Response response = null;
                    String dataType = "application/json";
                    String content = "";
                    String httpUrl = url.toString();
                    //第一步：判断是否正在登陆(只有登录接口才要判断，其他的接口都不需要判断)
                    if (LightRequestHelper.getInstance().checkTokenValid() == 0 && httpUrl.contains(LightRequestHelper.getApiDefultGetToken())) {
                        return null;
                    }

                    // Signing goes through LightRequestHelper with an empty flag. The body is the
                    // JSON form of params, or "" when params is null.
                    String strUrl = LightRequestHelper.getInstance().getSignatureUrl("POST", httpUrl, "", params);
                    content = getPostContent(dataType, params);

                    if (headers == null) {
                        headers = new HashMap<String, String>();
                    }
                    // The caller's headers map, when given, is changed in place by these two
                    // entries.
                    headers.put("host", url.getAuthority());
                    headers.put("User-Agent", getDefaultUA());

                    try {
                        // Runs with a 5000 ms timeout on connect, read and write. A 2xx body that
                        // is not JSON throws here and ends up in the catch below as error_no -1.
                        response = RpcManager.syncHttpPost(strUrl, dataType, headers, content, 5000);
                        if (response.isSuccessful()) {
                            String returnStr = response.body().string();

                            returnJson = new JSONObject(returnStr);
                        } else {
                            if (response.body() != null) {
                                returnJson = new JSONObject();
                                returnJson.put("error_no", response.code());
                                try {
                                    String bodyString = response.body().string();
                                    // The parse only checks that the error body is JSON. A JSON
                                    // body is passed on as raw text in error_info, and anything
                                    // else is replaced by fixed text.
                                    JSONObject errorJson = new JSONObject(bodyString);
                                    returnJson.put("error_info", bodyString);
                                } catch (JSONException jex) {
                                    returnJson.put("error_info", "请求失败");
                                }
                            } else {
                                returnJson = new JSONObject();
                                returnJson.put("error_no", response.code());
                                returnJson.put("error_info", response.message());
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (ex != null) {
                            try {
                                // Any send or parse failure becomes error_no "-1" with the
                                // exception message.
                                returnJson = new JSONObject();
                                returnJson.put("error_no", "-1");
                                returnJson.put("error_info", ex.getMessage());
                            } catch (Exception ex2) {
                                ex.printStackTrace();
                            }
                        }
                    } finally {
                        // The body is closed on every path because syncHttpPost hands the open
                        // response to this method.
                        if (response != null) {
                            if (response.body() != null) {
                                response.body().close();
                            }
                        }
                    }
                }

                if (returnJson != null) {
                    // Reads "err_no" with a default of -1, so results that only use "error_no",
                    // like the error objects built above, are always logged at error level.
                    int err_no = returnJson.optInt("err_no", -1);
                    if (err_no != 0) {
                        LogUtils.e("HSLight", url + "," + "response param=" + returnJson.toString());
                    } else {
                        LogUtils.d("HSLight", url + "," + "response param=" + returnJson.toString());
                    }
                } else {
                    LogUtils.e("HSLight", url + "," + "response param=null");
                }
            }

            return returnJson;
        }
    }

    /**
     * Async signed POST for the gateway. A null URL or no network gives an immediate callback with
     * err_no -1 on the calling thread. Otherwise the body is params as JSON, errors arrive in
     * execute4LightPost's JSON format, and callback.onResult receives a JSONObject, or null only
     * if building the error object fails.
     */
    @Override
    public void rpcPost(URL url, final String flag, JSONObject params, final LightRequestCallback callback) {
        if (url == null) {
            JSONObject result = new JSONObject();
            try {
                result.put("err_no", "-1");
                result.put("err_info", "url is null!");
                callback.onResult(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
                callback.onResult(null);
            }
        } else if (!com.wellebex.gmubase.network.NetworkManager.getInstance().isNetworkConnected()) {
            JSONObject result = new JSONObject();
            try {
                result.put("err_no", "-1");
                result.put("err_info", "network not connect");
                callback.onResult(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
                callback.onResult(null);
            }
        } else {
            // A null params is logged as "null".
            LogUtils.d("LightRequestHelper", "url=" + url.toString() + "," + "params=" + (params != null ? params.toString() : "null"));
            String dataType = "application/json";
            String httpUrl = url.toString();
            // flag goes into LightRequestHelper's signing along with the body params.
            String strUrl = LightRequestHelper.getInstance().getSignatureUrl("POST", httpUrl, flag, params);

            String content = getPostContent(dataType, params);

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("host", url.getAuthority());
            headers.put("User-Agent", getDefaultUA());

            RequestCall postCall = RpcManager.httpPostCall(strUrl, dataType, headers, content, 5000);
            if (postCall != null) {
                // execute4LightPost is used so that a failure message is plain JSON and can be
                // parsed directly in onError.
                postCall.execute4LightPost(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        JSONObject jresult;
                        try {
                            if (e.getMessage() != null) {
                                // Messages that are not JSON, such as those from exceptions raised
                                // in parsing, fail here and fall back to err_no -1 with the
                                // parser's message.
                                jresult = new JSONObject(e.getMessage());
                            } else {
                                jresult = new JSONObject();
                                jresult.put("err_no", "-1");
                                jresult.put("err_info", "");
                            }
                        } catch (JSONException jex) {
                            jex.printStackTrace();
                            jresult = new JSONObject();
                            try {
                                jresult.put("err_no", "-1");
                                jresult.put("err_info", jex.getMessage());
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }

                        callback.onResult(jresult);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        JSONObject jresult;

                        try {
                            // A success body that is not JSON is wrapped as
                            // {"err_no":"-1","err_info":<body>}.
                            jresult = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            jresult = new JSONObject();
                            try {
                                jresult.put("err_no", "-1");
                                jresult.put("err_info", response);
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }

                        callback.onResult(jresult);
                    }
                });
            }
        }
    }

    /**
     * Async signed GET. reqParam values are added to the query without encoding, for example
     * {"a":"1","b":"x"} gives "<url>?a=1&b=x", and then signed with flag. Results are converted to
     * JSON the same way as in rpcPost.
     */
    @Override
    public void rpcGet(URL url, final String flag, JSONObject reqParam, final LightRequestCallback callback) {
        if (url == null) {
            JSONObject result = new JSONObject();
            try {
                result.put("err_no", "-1");
                result.put("err_info", "url is null!");
                callback.onResult(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
                callback.onResult(null);
            }
        } else if (!com.wellebex.gmubase.network.NetworkManager.getInstance().isNetworkConnected()) {
            JSONObject result = new JSONObject();
            try {
                result.put("err_no", "-1");
                result.put("err_info", "network not connect");
                callback.onResult(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
                callback.onResult(null);
            }
        } else {
            // When reqParam is null or empty, the URL ends with "?". The last character, "?" or
            // the trailing "&", is dropped below.
            LogUtils.d("LightRequestHelper", "url=" + url.toString() + "," + "params=" + (reqParam != null ? reqParam.toString() : "null"));
            String requesturl = url.toString() + "?";

            if (reqParam != null) {
                Iterator<String> iterator = reqParam.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = reqParam.optString(key);

                    requesturl = requesturl + key + "=" + value + "&";
                }
            }

            requesturl = requesturl.substring(0, requesturl.length() - 1);
            // The same reqParam also goes to the signer, so the query parameters are covered by
            // the signature.
            requesturl = LightRequestHelper.getInstance().getSignatureUrl("GET", requesturl, flag, reqParam);

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("host", url.getAuthority());
            headers.put("Charset", "UTF-8");
            headers.put("User-Agent", getDefaultUA());


            // Only picks the Content-Type header in httpGet4LightRequest; the GET has no body.
            String dataType = "application/x-www-form-urlencoded";

            httpGet4LightRequest(requesturl, dataType, headers, 5000, new StringCallback() {

                @Override
                public void onError(Call call, Exception e, int id) {
                    JSONObject jresult;
                    try {
                        if (e.getMessage() != null) {
                            jresult = new JSONObject(e.getMessage());
                        } else {
                            jresult = new JSONObject();
                            jresult.put("err_no", "-1");
                            jresult.put("err_info", "");
                        }
                    } catch (JSONException jex) {
                        jex.printStackTrace();
                        jresult = new JSONObject();
                        try {
                            jresult.put("err_no", "-1");
                            jresult.put("err_info", jex.getMessage());
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }

                    callback.onResult(jresult);
                }

                @Override
                public void onResponse(String response, int id) {
                    JSONObject jresult;

                    try {
                        jresult = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        jresult = new JSONObject();
                        try {
                            jresult.put("err_no", "-1");
                            jresult.put("err_info", response);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }

                    callback.onResult(jresult);
                }
            });
        }
    }

    /**
     * Signed GET download into targetPath using the appSecret given by the caller. When the file
     * already exists, a Range header asks only for the bytes past its current length.
     * HttpDownLoadCallback handles the response, and its JSON result is passed to callback
     * unchanged.
     */
    @Override
    public void rpcHttpDownload(URL url, String appSecret, final String flag, JSONObject params, String targetPath, final LightRequestCallback callback) {
        if (url == null) {
            JSONObject result = new JSONObject();
            try {
                result.put("err_no", "-1");
                result.put("err_info", "url is null!");
                callback.onResult(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
                callback.onResult(null);
            }
        } else if (!com.wellebex.gmubase.network.NetworkManager.getInstance().isNetworkConnected()) {
            JSONObject result = new JSONObject();
            try {
                result.put("err_no", "-1");
                result.put("err_info", "network not connect");
                callback.onResult(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
                callback.onResult(null);
            }
        } else {
            if (params == null) {
                // A null params becomes an empty object, so both the log and the signing get "{}"
                // and not null.
                params = new JSONObject();
            }
            LogUtils.d("LightRequestHelper", "url=" + url.toString() + "," + "params=" + params.toString());
            String dataType = "application/json";
            String httpUrl = url.toString();
            // This overload signs with the appSecret argument, not the static AppSecret.
            String strUrl = LightRequestHelper.getInstance().getSignatureUrl("GET", httpUrl, flag, params, appSecret);


            Map<String, String> headers = new HashMap<String, String>();
            headers.put("host", url.getAuthority());
            headers.put("accept", "application/json");
            headers.put("charset", "UTF-8");
            headers.put("connection", "keep-alive");
            headers.put("User-Agent", getDefaultUA());

            // resume a partial download from the size of the existing file
            File targetFile = new File(targetPath);
            Long size = 0l;
            try {
                if (targetFile.exists() && targetFile.isFile()) {
                    // Example: an existing file of 1024 bytes gives "Range: bytes=1024-". When
                    // there is no file, or the size cannot be read, no Range header is sent and
                    // the download starts at byte 0.
                    size = new FileInputStream(targetPath).getChannel().size();
                    LogUtils.d("HSLight", "Range" + " bytes=" + size + "-");
                    headers.put("Range", "bytes=" + size + "-");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The "application/json" dataType only sets the Content-Type header. Errors use the
            // err_no/err_info format that onError parses.
            httpGet4LightRequest(strUrl, dataType, headers, 5000, new HttpDownLoadCallback(targetPath) {

                @Override
                public void onError(Call call, Exception e, int id) {
                    JSONObject jresult;
                    try {
                        if (e.getMessage() != null) {
                            jresult = new JSONObject(e.getMessage());
                        } else {
                            jresult = new JSONObject();
                            jresult.put("err_no", "-1");
                            jresult.put("err_info", "");
                        }
                    } catch (JSONException jex) {
                        jex.printStackTrace();
                        jresult = new JSONObject();
                        try {
                            jresult.put("err_no", "-1");
                            jresult.put("err_info", jex.getMessage());
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }

                    callback.onResult(jresult);
                }

                @Override
                public void onResponse(JSONObject response, int id) {
                    callback.onResult(response);
                }
            });
        }
    }

    /**
     * Signed POST download: params go as the JSON body, the appSecret argument signs, and
     * DownLoadCallback writes to targetPath through execute4LightDownLoad. Unlike rpcHttpDownload,
     * no Range header is sent. The null-URL and offline checks answer at once with err_no -1.
     */
    @Override
    public void rpcDownload(URL url, String appSecret, final String flag, JSONObject params, final String targetPath, final LightRequestCallback callback) {
        if (url == null) {
            JSONObject result = new JSONObject();
            try {
                result.put("err_no", "-1");
                result.put("err_info", "url is null!");
                callback.onResult(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
                callback.onResult(null);
            }
        } else if (!com.wellebex.gmubase.network.NetworkManager.getInstance().isNetworkConnected()) {
            JSONObject result = new JSONObject();
            try {
                result.put("err_no", "-1");
                result.put("err_info", "network not connect");
                callback.onResult(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
                callback.onResult(null);
            }
        } else {
            if (params == null) {
                params = new JSONObject();
            }
            LogUtils.d("LightRequestHelper", "url=" + url.toString() + "," + "params=" + params.toString());
            String dataType = "application/json";
            String httpUrl = url.toString();
            // Signed as POST over the JSON body that getPostContent builds from the same params.
            String strUrl = LightRequestHelper.getInstance().getSignatureUrl("POST", httpUrl, flag, params, appSecret);

            String content = getPostContent(dataType, params);

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("host", url.getAuthority());
            headers.put("accept", "application/json");
            headers.put("charset", "UTF-8");
            headers.put("connection", "keep-alive");
            headers.put("User-Agent", getDefaultUA());


            RequestCall postCall = RpcManager.httpPostCall(strUrl, dataType, headers, content, 5000);
            if (postCall != null) {
                postCall.execute4LightDownLoad(new DownLoadCallback(targetPath) {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        JSONObject jresult;
                        try {
                            if (e.getMessage() != null) {
                                jresult = new JSONObject(e.getMessage());
                            } else {
                                jresult = new JSONObject();
                                jresult.put("err_no", "-1");
                                jresult.put("err_info", "");
                            }
                        } catch (JSONException jex) {
                            jex.printStackTrace();
                            jresult = new JSONObject();
                            try {
                                jresult.put("err_no", "-1");
                                jresult.put("err_info", jex.getMessage());
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }

                        callback.onResult(jresult);
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        callback.onResult(response);
                    }
                });
            }
        }
    }

    /**
     * Signed multipart upload of one file under the form field "file". The query comes from
     * reqParam as in rpcGet and is signed as POST. The request body is the part header, then the
     * file bytes, then the closing boundary, with a 30 s timeout. A null filepath sends nothing,
     * and callback is never called.
     */
    @Override
    public void rpcUpload(URL url, String filepath, final String flag, JSONObject reqParam, final LightRequestCallback callback) {
        if (url == null) {
            JSONObject result = new JSONObject();
            try {
                result.put("err_no", "-1");
                result.put("err_info", "url is null!");
                callback.onResult(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
                callback.onResult(null);
            }
        } else if (!com.wellebex.gmubase.network.NetworkManager.getInstance().isNetworkConnected()) {
            JSONObject result = new JSONObject();
            try {
                result.put("err_no", "-1");
                result.put("err_info", "network not connect");
                callback.onResult(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
                callback.onResult(null);
            }
        } else {
            // The same null and empty reqParam handling applies here as in rpcGet.
            LogUtils.d("LightRequestHelper", "url=" + url.toString() + "," + "params=" + (reqParam != null ? reqParam.toString() : "null"));
            String requesturl = url.toString() + "?";

            if (reqParam != null) {
                Iterator<String> iterator = reqParam.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = reqParam.optString(key);

                    requesturl = requesturl + key + "=" + value + "&";
                }
            }

            // Drops the trailing '&', or the bare '?' when reqParam is null or empty.
            requesturl = requesturl.substring(0, requesturl.length() - 1);
            requesturl = LightRequestHelper.getInstance().getSignatureUrl("POST", requesturl, flag, reqParam);

            // A random UUID serves as the multipart boundary. The same value goes into both the
            // Content-Type header and the dataType passed to the stream call, so the two stay in
            // step.
            final String BOUNDARY = UUID.randomUUID().toString();  //边界标识   随机生成
            final String PREFIX = "--", LINE_END = "\r\n";

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("host", url.getAuthority());
            headers.put("Charset", "UTF-8");
            headers.put("User-Agent", getDefaultUA());
            headers.put("accept", "application/json");
            headers.put("connection", "keep-alive");
            headers.put("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);


            String dataType = "multipart/form-data;boundary=" + BOUNDARY;

            if (filepath != null) {
                File file = new File(filepath);

                StringBuffer sb = new StringBuffer();
                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append(LINE_END);
                /**
                 * 这里重点注意：
                 * name里面的值将根据后台的需求来编写
                 * filename是文件的名字,文件名根据需求来设置,内容类型则和服务器端一致
                 * 表单编码格式请后台确定，涉及是否能正常上传
                 */

                sb.append("Content-Disposition: form-data; name=\"" + "file" + "\"; filename=\"" + file.getName() + "\"" + LINE_END);
                sb.append("Content-Type: application/octet-stream; charset=UTF-8" + LINE_END);
                sb.append(LINE_END);
                // The part header ends with a blank line, so the file bytes come right after it.
                String prefix = sb.toString();
                // Closing delimiter "--" + boundary + "--" and CRLF, which ends the multipart
                // body.
                String endfix = PREFIX + BOUNDARY + PREFIX + LINE_END;

                // The upload uses 30 000 ms for connect, read and write, longer than the 5000 ms
                // of the other rpc calls.
                RequestCall streamCall = RpcManager.httpStreamCall(requesturl, dataType, headers, prefix, endfix, file, 30 * 1000);

                if (streamCall != null) {
                    streamCall.execute4LightPost(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            JSONObject jresult;
                            try {
                                if (e.getMessage() != null) {
                                    jresult = new JSONObject(e.getMessage());
                                } else {
                                    jresult = new JSONObject();
                                    jresult.put("err_no", "-1");
                                    jresult.put("err_info", "");
                                }
                            } catch (JSONException jex) {
                                jex.printStackTrace();
                                jresult = new JSONObject();
                                try {
                                    jresult.put("err_no", "-1");
                                    jresult.put("err_info", jex.getMessage());
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            }

                            callback.onResult(jresult);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            JSONObject jresult;

                            try {
                                jresult = new JSONObject(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                jresult = new JSONObject();
                                try {
                                    jresult.put("err_no", "-1");
                                    jresult.put("err_info", response);
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            }

                            callback.onResult(jresult);
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds the User-Agent sent by the rpc* and token requests, for example "dev/<model>
     * sys/android sysv/<release> fwv/<version> did/<uuid> rt/1080*1920 (LightOS/Native)". The did
     * and rt parts are left out if getting them throws.
     */
    private String getDefaultUA() {
        StringBuffer userAgent = new StringBuffer();
        //dev：设备型号
        userAgent.append("dev/" + Build.MODEL);
        //sys：android
        userAgent.append(" sys/android");
        //sysv：Android系统版本号
        userAgent.append(" sysv/" + Build.VERSION.RELEASE);
        // Framework version taken from ModuleVersion.version.
        userAgent.append(" fwv/" + ModuleVersion.version);
        //did：UUID
        try {
            userAgent.append(" did/" + LightRequestHelper.getInstance().getDeviceUUID());
        } catch (Exception e) {
            e.printStackTrace();
        }
        //rt:屏幕宽像素*高像素
        try {
            // Needs HybridCore's context; a null context throws here and only the rt part is lost.
            WindowManager wm = (WindowManager) HybridCore.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            userAgent.append(" rt/" + dm.widthPixels + "*" + dm.heightPixels);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fixed suffix added after whatever device parts were collected.
        userAgent.append(" (LightOS/Native)");

        return userAgent.toString();
    }

    /**
     * Replaces the address list cached for host in DnsManager's map with iplist, so HttpDns
     * lookups for that host use these addresses. Nothing happens when the map is null.
     */
    public void presetIPs(String host, List<IpModel> iplist) {
        if (DnsManager.getHostMap() != null) {
            DnsManager.getHostMap().remove(host);
            DnsManager.getHostMap().put(host, iplist);
        }
    }
}
