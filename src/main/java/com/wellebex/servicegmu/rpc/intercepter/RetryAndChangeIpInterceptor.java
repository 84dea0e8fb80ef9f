/*
 * Routes each HTTP call to a server IP supplied by DnsManager, while the domain taken from the
 * request's host header stays in that header. If DnsManager already has a current host for the
 * domain, the request is sent there once, and any response or exception passes straight up.
 * Otherwise the IP from getFastIp is tried first. Then every other IP in getIpsByHost is tried
 * until one answers 200, and last the original URL is tried; a failure of that final request is
 * rethrown with its timeout type kept. When no usable IP exists, the untouched request is sent.
 */
package com.wellebex.servicegmu.rpc.intercepter;

import android.text.TextUtils;
import android.util.Log;

import com.wellebex.servicegmu.rpc.dns.DnsManager;
import com.wellebex.servicegmu.rpc.dns.IpModel;
import com.wellebex.servicegmu.rpc.utils.Tools;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * OkHttp interceptor that sends a request to a resolved IP instead of the domain, keeping the
 * domain in the "host" header. The IP picked by getFastIp is held in a local variable for each
 * call.
 */
public class RetryAndChangeIpInterceptor implements Interceptor {

    /**
     * Strips any ":port" suffix from a host header value, e.g. "example.com:8080" gives
     * "example.com". Null or empty input gives "".
     */
    private String getRealHost(String domain){
        String result = "";
        if (!TextUtils.isEmpty(domain)){
            if (domain.contains(":")){
                result = domain.substring(0, domain.indexOf(":"));
            }
            else
            {
                result = domain;
            }
        }
        return result;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Log.i("RpcSDK","RetryAndChangeIpIntercepter: start *******");
        Request request = chain.request();
        HttpUrl httpUrlOld = request.url();
        //原始请求地址
        String url = httpUrlOld.toString();
        // url is rewritten on every attempt, so this untouched copy is what the final fallback
        // sends.
        String originurl = httpUrlOld.toString();
        //原始访问域名
        String oldHost = getRealHost(request.header("host"));
        Request requestNew = null;
        Response response = null;
        // error and errorType hold the last caught failure; errorType stays empty for a plain
        // IOException, which maps to the generic IOException throw at the end.
        String error = "";
        String errorType = "";

        //请求第一次访问
        //优先使用支持的IP访问
        //TODO 这里的host获取可能需要处理，可能会自己设置host，导致bug
        String currentHost = DnsManager.getInstance().getCurrentHost(oldHost);
        if (!TextUtils.isEmpty(currentHost)){
            Log.i("RpcSDK","RetryAndChangeIpIntercepter: currentHost is not null,just Request - " + currentHost);
            Request.Builder builder = request.newBuilder();
            // Only the port part of currentHost is appended to the domain: domain "d" with
            // currentHost "ip:8443" gives header "d:8443" and URL host "ip:8443", while a
            // currentHost without a colon leaves the header as the bare domain.
            String newHost = oldHost;
            if (currentHost.contains(":")){
                newHost = newHost+ currentHost.substring(currentHost.indexOf(":"), currentHost.length());
                builder.header("host", newHost);
            } else {
                builder.header("host", newHost);
            }
            // replaceFirst treats the host name as a regex, so dots match any character. Only the
            // first match in the full URL string is replaced.
            url = url.replaceFirst(Tools.getHostName(url), currentHost);
            builder.url(url);
            Log.i("RpcSDK","RetryAndChangeIpIntercepter: the host has replaced with ip " + currentHost);
            requestNew = builder.build();
            // On this path a failure is not caught and no other IP is tried.
            response = chain.proceed(requestNew);


        } else {
            Log.i("RpcSDK","RetryAndChangeIpIntercepter: currentHost is null, do getFastIp");
            IpModel currentIpModel = DnsManager.getInstance().getFastIp(oldHost);
            // A null model or an empty ip skips every retry and sends the original request as it
            // is.
            if (currentIpModel != null && !TextUtils.isEmpty(currentIpModel.ip)){
                String newHost = currentIpModel.ip;
                // oldHost2 is the header value, the domain plus the IP's port when one is set:
                // domain "d" and port 8080 give header "d:8080" while the URL host becomes
                // "ip:8080".
                String oldHost2 = oldHost;
                // A port of -1 means none is set, and the URL keeps its own port.
                if (currentIpModel.port != -1){
                    newHost = newHost+":" + currentIpModel.port;
                    oldHost2 = oldHost+":"+currentIpModel.port;
                }
                Request.Builder builder = request.newBuilder();
                builder.header("host", oldHost2);
                url = url.replaceFirst(Tools.getHostName(url), newHost);
                builder.url(url);
                Log.i("RpcSDK","RetryAndChangeIpIntercepter: the host has replaced with ip " + newHost);
                requestNew = builder.build();

                // Exceptions are recorded rather than thrown, so the loop below can try other IPs.
                // Only the last error is kept; the original-URL request below starts afresh.
                try {
                    response = chain.proceed(requestNew);
                } catch (SocketTimeoutException e) {
                    // errorType names the timeout kind so the final throw can recreate the same
                    // exception class; both timeout catches must precede the IOException catch
                    // because they are IOException subtypes.
                    errorType = "SocketTimeoutException";
                    error = e.getMessage() != null ? e.getMessage() : e.toString();
                    Log.e("RpcSDK",error);
                } catch (ConnectTimeoutException e) {
                    errorType = "ConnectTimeoutException";
                    error = e.getMessage() != null ? e.getMessage() : e.toString();
                    Log.e("RpcSDK",error);
                } catch (IOException e) {
                    error = e.getMessage() != null ? e.getMessage() : e.toString();
                    Log.e("RpcSDK",error);
                }

                //依次尝试该域名下的其他IP，直到请求成功为止
                int count = 0;
                // Only HTTP 200 counts as success. The IP list is fetched again on every check and
                // access, so its size can change between iterations.
                while ((response == null || response.code() != 200) && count < DnsManager.getInstance().getIpsByHost(oldHost).size()){
                    Log.i("RpcSDK","RetryAndChangeIpIntercepter: Request is not successful - " + requestNew.url().toString());
                    // count indexes the list as it is fetched now, not as it was when the loop
                    // began.
                    IpModel ipModel = DnsManager.getInstance().getIpsByHost(oldHost).get(count);
                    // Skips the IP that was already tried first. Null entries and entries with an
                    // empty IP still advance count.
                    if (ipModel != null && !TextUtils.isEmpty(ipModel.ip) && !ipModel.ip.equals(currentIpModel.ip)){
                        newHost = ipModel.ip;
                        // oldHost2 restarts from the bare domain, so a port belonging to the
                        // previous IP never stays in the header.
                        oldHost2 = oldHost;
                        if (ipModel.port != -1){
                            newHost = newHost+":" + ipModel.port;
                            oldHost2 = oldHost2+":" + ipModel.port;
                        }
                        // The URL now holds the previous IP, so that IP is what gets replaced
                        // here.
                        url = url.replaceFirst(Tools.getHostName(url), newHost);
                        // header() replaces the previous host value instead of adding a second
                        // one.
                        requestNew = requestNew.newBuilder().url(url).header("host", oldHost2).build();
                        // The previous response is closed before it is overwritten, which releases
                        // its body and connection.
                        if (response != null) {
                            response.close();
                        }

                        // The last two list positions are not guarded by try/catch, so their
                        // exceptions leave this method directly and skip the original-URL
                        // fallback.
                        if (count >= DnsManager.getInstance().getIpsByHost(oldHost).size() -2){
                            //最后两条，不再catch 异常*****
                            response = chain.proceed(requestNew);
                        } else {
                            // Reached only for positions below size - 2: with four IPs, positions
                            // 0 and 1 are caught here and 2 and 3 are not; with one IP, position 0
                            // already counts as one of the last two.
                            try {
                                response = chain.proceed(requestNew);
                            } catch (SocketTimeoutException e) {
                                errorType = "SocketTimeoutException";
                                error = e.getMessage() != null ? e.getMessage() : e.toString();
                                Log.e("RpcSDK",error);
                            } catch (ConnectTimeoutException e) {
                                errorType = "ConnectTimeoutException";
                                error = e.getMessage() != null ? e.getMessage() : e.toString();
                                Log.e("RpcSDK",error);
                            } catch (IOException e) {
                                error = e.getMessage() != null ? e.getMessage() : e.toString();
                                Log.e("RpcSDK",error);
                            }
                        }
                    }
                    // count advances for skipped and failed entries alike, so each list position
                    // is visited at most once.
                    count++;

                }

                // Responses other than 200 are closed before the next attempt.
                if (response != null && response.code() == 200) {
                    return response;
                }


                //如果所有Ip访问失败，请求一次原始url
                Log.i("RpcSDK","RetryAndChangeIpIntercepter: Request is not successful - " + requestNew.url().toString() + "," +
                        "Request original url:" + request.url().toString());
                //如果所有的ip访问失败，则发起一次正常请求
                requestNew = requestNew.newBuilder().url(originurl).build();
                if (response != null) {
                    response.close();
                }
                // Clearing both means only this request's own failure decides the outcome; any
                // response it returns, even one that is not 200, is handed back.
                error = "";
                errorType = "";
                try {
                    response = chain.proceed(requestNew);
                } catch (SocketTimeoutException e) {
                    errorType = "SocketTimeoutException";
                    error = e.getMessage() != null ? e.getMessage() : e.toString();
                    Log.e("RpcSDK",error);
                } catch (ConnectTimeoutException e) {
                    errorType = "ConnectTimeoutException";
                    error = e.getMessage() != null ? e.getMessage() : e.toString();
                    Log.e("RpcSDK",error);
                } catch (IOException e) {
                    error = e.getMessage() != null ? e.getMessage() : e.toString();
                    Log.e("RpcSDK",error);
                }

                // An error recorded by this final request is thrown; otherwise its response is
                // returned.
                if (!TextUtils.isEmpty(error)) {
                    // A new exception of the recorded class is built from the saved message alone,
                    // so callers can still tell the two timeout kinds apart.
                    if ("SocketTimeoutException".equals(errorType)) {
                        throw new SocketTimeoutException(error);
                    } else if ("ConnectTimeoutException".equals(errorType)) {
                        throw new ConnectTimeoutException(error);
                    } else {
                        throw new IOException(error);
                    }
                } else {
                    return response;
                }
            } else {
                Log.e("RpcSDK","RetryAndChangeIpIntercepter: getFastIp failed !!!");
                //尝试使用原始接口访问
                return chain.proceed(request);
            }
        }

        // Only the current-host branch reaches this return; the other branch always returns or
        // throws above.
        return response;
    }
}
