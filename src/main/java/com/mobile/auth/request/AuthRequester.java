/*
 * Runs an authentication request and gives its ResultListener at most one outcome: success or
 * error from the reply, or a failure for a bad reply, a transport problem or a timeout.
 * requestAuth installs a new ResultHandler, schedules a one-thread timeout timer and sends the
 * request through RequestManager. The timer task and the reply callback both take the lock on this
 * object; whichever finds the handler first reports, clears it and stops the timer, so the other
 * does nothing. Steps are reported to EventReporter with fixed codes, and any Throwable goes to
 * ExceptionHandler instead of the caller.
 */
package com.mobile.auth.request;

import android.content.Context;
import android.text.TextUtils;

import com.mobile.auth.crypto.CryptoUtils;
import com.mobile.auth.gatewayauth.ExceptionHandler;
import com.mobile.auth.listener.ResultListener;
import com.mobile.auth.log.EventReporter;
import com.mobile.auth.log.Logger;
import com.mobile.auth.network.RequestCallback;
import com.mobile.auth.network.RequestManager;

import java.net.URLDecoder;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AuthRequester {
    /**
     * Handler of the request in flight; set to null under the lock once that request is answered
     * or times out.
     */
    private ResultHandler resultHandler;
    /**
     * One-thread scheduler holding the pending timeout; replaced for each request and shut down by
     * cancelTimeout.
     */
    private ScheduledExecutorService timeoutExecutor;

    /**
     * Each call replaces resultHandler and cancels any earlier timer, so a reply to an earlier
     * request that arrives later is ignored.
     */
    public void requestAuth(final Context context, int timeout, int taskId, ResultListener securityCheckCallback) {
        try {
            resultHandler = new ResultHandler();
            resultHandler.setListener(securityCheckCallback);

            //设置请求超时时间
            try {
                // Stopping the previous timer first keeps an old timeout from failing the new
                // handler.
                cancelTimeout();
                timeoutExecutor = Executors.newScheduledThreadPool(1);
                // timeout is in milliseconds, e.g. 5000 fails the request five seconds after
                // scheduling unless a reply has cleared the handler.
                timeoutExecutor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            synchronized (AuthRequester.this) {
                                // A null handler means the reply already arrived, so the timeout
                                // reports nothing.
                                if (resultHandler != null) {
                                    EventReporter.report(context, "1005", "");
                                    resultHandler.onFailure("请求超时");
                                    resultHandler = null;
                                    cancelTimeout();
                                }
                            }
                        } catch (Throwable e) {
                            try {
                                ExceptionHandler.handle(e);
                            } catch (Throwable e1) {
                                ExceptionHandler.handle(e1);
                            }
                        }
                    }
                }, timeout, TimeUnit.MILLISECONDS);

                //发送请求
                sendRequest(context, taskId);
            } catch (Exception e) {
                Logger.logError(e.getMessage());
            }
        } catch (Throwable e) {
            try {
                ExceptionHandler.handle(e);
            } catch (Throwable e1) {
                ExceptionHandler.handle(e1);
            }
        }
    }

    private void sendRequest(final Context context, final int taskId) {
        try {
            EventReporter.report(context, "1002", "");

            // A fresh key per request; the callback decrypts with its own request's key and only
            // reports to the handler that was current when this request was sent.
            final String requestKey = CryptoUtils.generateKey();
            final ResultHandler requestHandler = resultHandler;
            RequestManager.getInstance().request(context, taskId, requestKey, new RequestCallback() {
                @Override
                public void onResult(int resultCode, final String resultData) {
                    try {
                        synchronized (AuthRequester.this) {
                            if (requestHandler != null && resultHandler == requestHandler) {
                                // Stopping the timer before reporting keeps the timeout from also
                                // firing for this handler.
                                cancelTimeout();

                                // resultCode 1 carries a JSON body to parse; any other code is
                                // reported as a failure with resultData, or a generic network
                                // message when that is empty.
                                if (resultCode == 1) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(resultData);
                                        final String code = jsonObject.optString("code");
                                        final String msg = jsonObject.optString("msg");
                                        final String data = jsonObject.optString("data");

                                        // Code "0" means data is encrypted: it is decrypted with
                                        // this request's key, URL-decoded as UTF-8, and its
                                        // accessCode is reported before the decoded JSON goes to
                                        // onSuccess; any other code passes msg and data to
                                        // onError.
                                        if ("0".equals(code)) {
                                            String dec = CryptoUtils.decrypt(data, requestKey);
                                            dec = URLDecoder.decode(dec, "UTF-8");
                                            String accessCode = new JSONObject(dec).optString("accessCode");
                                            EventReporter.report(context, "1003", accessCode);

                                            resultHandler.onSuccess(msg, dec);
                                        } else {
                                            EventReporter.report(context, "1004", "");
                                            resultHandler.onError(msg, data);
                                        }
                                    } catch (Exception e) {
                                        // A malformed body, an exception from decryption or a
                                        // decoded payload that is not JSON ends here as a failure
                                        // that carries the raw reply.
                                        resultHandler.onFailure("PC数据解析异常(" + resultData + ")");
                                    }

                                } else {
                                    if (TextUtils.isEmpty(resultData)) {
                                        resultHandler.onFailure("网络请求失败");
                                    } else {
                                        resultHandler.onFailure(resultData);
                                    }
                                }

                                // Clearing the handler ends this request, so a late timeout or
                                // duplicate reply finds nothing to report.
                                resultHandler = null;
                            }
                        }
                    } catch (Throwable e) {
                        try {
                            ExceptionHandler.handle(e);
                        } catch (Throwable e1) {
                            ExceptionHandler.handle(e1);
                        }
                    }
                }
            });
        } catch (Throwable e) {
            try {
                ExceptionHandler.handle(e);
            } catch (Throwable e1) {
                ExceptionHandler.handle(e1);
            }
        }
    }

    private void cancelTimeout() {
        try {
            // shutdownNow drops the scheduled task if it has not started; nulling the field makes
            // further calls do nothing until a new timer exists.
            if (timeoutExecutor != null) {
                timeoutExecutor.shutdownNow();
                timeoutExecutor = null;
            }
        } catch (Exception e) {
            // 不处理
        } catch (Throwable e) {
            try {
                ExceptionHandler.handle(e);
            } catch (Throwable e1) {
                ExceptionHandler.handle(e1);
            }
        }
    }
}
