/*
 * Resolves host names to server IP lists through an HTTP DNS gateway and keeps a round-trip time
 * for each address, so callers can pick the fastest one. A lookup for an unknown host starts a
 * background thread that fetches the list into hostMap and then queues a speed test that writes
 * rtt and counters onto the shared IpModel objects. A timer and network-change callbacks re-run
 * speed tests for every host already in hostMap. getFastIp and getDomainServerIp read these
 * results, and addresses that last failed a test are left out.
 */
package com.wellebex.servicegmu.rpc.dns;

import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.wellebex.gmubase.network.LightRequestHelper;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.servicegmu.rpc.speedtest.ISpeedtest;
import com.wellebex.servicegmu.rpc.speedtest.SpeedtestManager;
import com.wellebex.servicegmu.rpc.utils.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazy singleton whose constructor also starts the background timer, so the first getInstance call
 * starts periodic speed testing.
 */
public class DnsManager
{
    private static final String API_HTTP_DNS = "/gs/mgw.htm";
    /**
     * Host to addresses; each value is replaced whole by a fetch or a speed test rather than
     * edited in place.
     */
    private static Map<String, List<IpModel>> hostMap = new ConcurrentHashMap<>();
    private static ArrayList<IpModel> ipList = new ArrayList<>();
    /**
     * Host to the server the caller last chose; the network callback clears it, and as a
     * ConcurrentHashMap it throws on a null key or value.
     */
    private static Map<String, String> currentHostMap = new ConcurrentHashMap<>();

    private static String currentHost = null;
    /**
     * Read once into sleepTime when an instance is built, so later changes do not alter a running
     * timer.
     */
    public static int timer_interval = 1000 * 60;

    /**
     * 获取hostMap
     */
    public static Map<String, List<IpModel>> getHostMap()
    {
        // Returns the live shared map, not a copy, so callers see later updates.
        return hostMap;
    }

    /**
     * Returns a copy of the list, so callers may change it freely.
     */
    public ArrayList<IpModel> getIps(){
        ArrayList<IpModel> ipModels = new ArrayList<>();
        ipModels.addAll(ipList);
        return ipModels;
    }

    /**
     * Returns an empty list for an empty or unknown host; the list is a copy, but its IpModel
     * objects are the shared ones.
     */
    public ArrayList<IpModel> getIpsByHost(String host){
        ArrayList<IpModel> ipModels = new ArrayList<>();
        if(!TextUtils.isEmpty(host)){
            synchronized (hostMap){
                List<IpModel> ipModelList = hostMap.get(host);
                if(ipModelList != null){
                    ipModels.addAll(ipModelList);
                }
            }
        }
        return ipModels;
    }
    private static OkHttpClient mOkHttpClient;

    /**
     * Field initializers such as task and sleepTime run before this body, so startTimer finds them
     * set; it also sets the static client that getIPArrayByHost depends on.
     */
    public DnsManager() {

        mOkHttpClient = new OkHttpClient.Builder()
                .dns(new HttpDns())
                .build();

        speedtestManager = new SpeedtestManager();
        startTimer();
    }

    private static DnsManager Instance = null;
    private static Object lock = new Object();
    public static DnsManager getInstance(){
        if(Instance == null){
            synchronized (lock){
                if(Instance == null){
                    Instance = new DnsManager();
                }
            }
        }
        return Instance;
    }

    public ISpeedtest speedtestManager = null;

    /**
     * 预加载域名的Ip地址信息
     */
    public void preLoadDomains(String[] domains){
        // Each call only starts an asynchronous fetch and speed test; a host whose fetch is
        // already running is not fetched twice.
        for (String url:domains){
            checkUpdates(url, true);
        }
    }
    public void preLoadDomains(String url){
        checkUpdates(url, true);
    }

    /**
     * One entry per host while its fetch runs; the entry is removed once the fetch returns.
     */
    private ConcurrentHashMap<String,UpdateTask> mRunningTasks = new ConcurrentHashMap<>();

    /**
     * Picks the lowest rtt, and a tie keeps the earlier entry; for rtt "120", "80", "80" it
     * returns the second. It returns null when no address is known or when an rtt does not parse
     * as a float.
     */
    public IpModel getFastIp(String url){
        //默认选择第一个
        IpModel fastModel = null;
        try{
            ArrayList<IpModel> domainServerIp = getDomainServerIp(url);
            if(domainServerIp != null && domainServerIp.size() > 0){
                fastModel = domainServerIp.get(0);
                float fastRtt =  Float.parseFloat(fastModel.rtt);
                for(IpModel ipModel:domainServerIp){
                    Log.d("RpcSDK", "getFastIp: ipModel ip:" + ipModel.ip + " rtt:" + ipModel.rtt);
                    float tempRtt = Float.parseFloat(ipModel.rtt);
                    if(fastRtt > tempRtt){
                        fastModel = ipModel;
                        fastRtt = tempRtt;
                    }
                }

                Log.d("RpcSDK", "getFastIp: fastModel ip:" + fastModel.ip + " rtt:" + fastModel.rtt);
            }
        }catch (Exception e){
            Log.e("RpcSDK", "getFastIp Exception: " + e.getMessage());
            fastModel = null;
        }

        return fastModel;
    }

    public void setCurrentHost(String host, String currenthost){
        currentHostMap.put(host, currenthost);
    }

    public String getCurrentHost(String host){
        return currentHostMap.get(host);
    }

    /**
     * Returns null for an empty url or a host with no addresses, and an empty list when every
     * address has failed its last speed test.
     */
    public ArrayList<IpModel> getDomainServerIp(String url){
        ArrayList<IpModel> ipModels = null;
        if (!TextUtils.isEmpty(url)) {
            String host = Tools.getHostName(url);
            // checkUpdates only starts a thread and returns at once, so the second check finds
            // addresses only if they arrived meanwhile.
            if(getIpsByHost(host).size() == 0){
                //没有IP时获取并测速
                checkUpdates(host, true);
                if(getIpsByHost(host).size() == 0){
                    return ipModels;
                }
            }
            ipModels = filterInvalidIp(getIpsByHost(host));
        }

        return ipModels;
    }

    private  ArrayList<IpModel> filterInvalidIp(ArrayList<IpModel> list){
        ArrayList<IpModel> ipModels = new ArrayList<>();
        for(IpModel ipModel:list){
            // "9999" is the rtt a failed speed test writes.
            if("9999".equals(ipModel.rtt)){
                continue;
            }
            ipModels.add(ipModel);
        }

        return ipModels;
    }

    /**
     * Deduplicates fetches per host through mRunningTasks; the speed test is queued only after the
     * fetch returns, so it sees the new list.
     */
    private void checkUpdates(final String host, final boolean needSpeedTest) {
        UpdateTask task = mRunningTasks.get(host);
        if(task == null){
            task = new UpdateTask(new Runnable() {
                @Override
                public void run() {
                    Thread.currentThread().setName("RpcSDKGetIps");
                    getHttpDnsData(host); //获取 ip 列表
                    // Removed before the speed test is queued, so a later call can start a fresh
                    // fetch.
                    mRunningTasks.remove(host);

                    if(needSpeedTest) {
                        RealTimeThreadPool.getInstance().execute(new SpeedTestTask(host)); //测速
                    }
                }
            });

            mRunningTasks.put(host, task);
            task.start();
        } else{
            //判断是否超时了,如果超时了重新执行获取Ip并测速
            long beginTime = task.getBeginTime();
            long time = System.currentTimeMillis() - beginTime;
            // A task older than 30 seconds starts another thread running the same runnable;
            // beginTime keeps its first value.
            if(time > 30 * 1000){
                task.start();
            }
        }
    }
    /**
     * Fetches only when the host has no addresses yet; otherwise it returns an empty list without
     * a request.
     */
    private List<IpModel> getHttpDnsData(String host) {

        final List<IpModel> ips = new ArrayList<>();

        //查看该域名是否需要更新
        List<IpModel> known = hostMap.get(host);
        // The returned list is not what callers use here; results reach them through hostMap.
        if(known != null && !known.isEmpty()) {
            return ips;
        }

        try {
            JSONArray jsonArray = getIPArrayByHost(host);
            if (jsonArray != null && jsonArray.length() > 0) {
                IpModel ipModel;
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String ip = jsonObject.optString("ip", "");
                    // A missing port becomes -1, and an entry with no ip is skipped.
                    int port = jsonObject.optInt("port", -1);
                    if (TextUtils.isEmpty(ip)) {
                        continue;
                    }


                    ipModel = new IpModel(ip, port);

                    ips.add(ipModel);
                }
            }

            // put replaces the list in one step, so a lookup meanwhile never finds the host without IPs
            hostMap.put(host, ips);

            // Even a failed or empty fetch stores an empty list, which makes the host a key that
            // the timer and the network callback iterate.
            Log.i("RpcSDK", "getHttpDnsData: count" + ipList.size());


        } catch (Exception e) {
            Log.e("RpcSDK", "getHttpDnsData Exception:" + e.getMessage());
        }
        return ips;
    }

    /**
     * Returns null when the gateway is unset, the response is not successful, err_no is missing or
     * non-zero, data has no list, or any exception occurs.
     */
    private static JSONArray getIPArrayByHost(String host) {
        JSONArray jsonArray = null;
        if(TextUtils.isEmpty(LightRequestHelper.SERVER_DNS_GW)) {
            return jsonArray;
        }

        // Yields gateway + "/gs/mgw.htm?domain=" + host.
        String url = LightRequestHelper.SERVER_DNS_GW + API_HTTP_DNS + "?domain=" + host;

        try {
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
            Response response = mOkHttpClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                return jsonArray;
            }
            String responseData = response.body().string();

            JSONObject result = new JSONObject(responseData);
            if (result.has("err_no") && result.optInt("err_no") == 0) {
                JSONObject dataObj = result.optJSONObject("data");
                if (dataObj != null && dataObj.has("list")) {
                    jsonArray = dataObj.optJSONArray("list");
                }
            }
        } catch (IOException e) {
            LogUtils.e("RpcSDK", "getIPArrayByHost IOException:" + (e!=null?e.getMessage():""));
        }catch (JSONException e){
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /*
     * 定时测试域名对应servier ip的rtt
     * */
    private Timer timer = null;
    private void startTimer(){
        timer = new Timer();
        // Runs at once and then every sleepTime milliseconds, 60000 by default.
        timer.schedule(task, 0, sleepTime);
    }

    public final int sleepTime = timer_interval;
    private long lastLogTime;
    private long lastSpeedTime;
    public long TimerTaskOldRunTime = 0;

    /**
     * Seconds until the next timer run; with sleepTime 60000 and a run 15000 ms ago it returns 45.
     * Before the first run it is negative.
     */
    public long getTimerDelayedStartTime(){
        return (sleepTime - (System.currentTimeMillis() - TimerTaskOldRunTime))/1000;
    }
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            try {
                // Stored for getTimerDelayedStartTime.
                TimerTaskOldRunTime = System.currentTimeMillis();
                long curTime = System.currentTimeMillis();

                // Throttles speed tests to the interval in SpeedtestManager, even though the timer
                // may fire more often.
                if(curTime - lastSpeedTime > SpeedtestManager.time_interval - 3){
                    lastSpeedTime = curTime;

                    // ConcurrentHashMap key sets tolerate hosts being added during this loop.
                    Set<String> hosts = hostMap.keySet();
                    for (final String host : hosts) {
                        RealTimeThreadPool.getInstance().execute(new SpeedTestTask(host));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Tests one host's addresses and writes the results back into hostMap.
     */
    class SpeedTestTask implements Runnable{

        private String host;
        public SpeedTestTask(String host){
            this.host = host;
        }
        @Override
        public void run() {
            // The copied list holds the same IpModel objects as hostMap, so the fields set below
            // change the stored entries at once.
            ArrayList<IpModel> ipList = getIpsByHost(host);
            updateSpeedInfo(ipList);
        }

        private void updateSpeedInfo(ArrayList<IpModel> list){
            Log.i("RpcSDK", "updateSpeedInfo: start *******");
            for(IpModel ipModel:list){
                if(ipModel == null || TextUtils.isEmpty(ipModel.ip)){
                    continue;
                }
                int rtt = speedtestManager.speedTest(ipModel.ip, host);

                Log.i("RpcSDK", "speedTest ip:" + ipModel.ip + " rtt:" + rtt);
                // Any rtt of -1 or below counts as a failure.
                boolean result = rtt > -1 ? true : false;
                if(result){
                    // For example rtt 45 sets rtt "45" and raises success_num from "3" to "4".
                    ipModel.rtt = String.valueOf(rtt);
                    ipModel.success_num = String.valueOf(Integer.valueOf(ipModel.success_num) + 1);
                    ipModel.finally_success_time = String.valueOf(System.currentTimeMillis());
                }else{
                    // Marks the address so filterInvalidIp and getDomainServerIp skip it until a
                    // later test succeeds.
                    ipModel.rtt = String.valueOf(9999);
                    ipModel.err_num = String.valueOf(Integer.valueOf(ipModel.err_num) + 1);
                    ipModel.finally_fail_time = String.valueOf(System.currentTimeMillis());
                }
            }
            // Replaces the stored list with this copy, which holds the same objects.
            hostMap.put(host, list);

            Log.i("RpcSDK", "updateSpeedInfo: finish !");
        }
    }

    /**
     * Pairs a fetch runnable with its creation time, which checkUpdates uses to decide whether to
     * start it again.
     */
    static class UpdateTask{
        public Runnable runnable;
        public long beginTime;

        public UpdateTask(Runnable runnable){
            this.runnable = runnable;
            this.beginTime = System.currentTimeMillis();
        }

        /**
         * Each call starts a new thread, so several calls run the runnable several times.
         */
        public void start(){
            Thread thread = new Thread(runnable);
            thread.start();
        }

        public long getBeginTime(){
            return beginTime;
        }
    }

    private static int visualCount = 0;
    /**
     * Acts only when the network is both available and connected; the work runs on a new thread to
     * keep the caller unblocked.
     */
    public void onNetworkStatusChanged(NetworkInfo nwk){

        // When the network comes back, every known host is checked again. Hosts that already have
        // addresses in hostMap make no request, and only the speed test runs.
        if(nwk.isAvailable() && nwk.isConnected()){
            //网络变化
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Set<String> hosts = hostMap.keySet();
                        for (String host : hosts) {
                            // Each host gets the speed test again after the check.
                            checkUpdates(host, true);
                            //将当前域名server ip清空，让其自行选择
                            currentHostMap.remove(host);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
}
