/*
 * Buffers formatted log lines in memory and hands them to DiskLogAdapter, either when the buffer
 * reaches bufferSize bytes or on each system minute tick. LoggerPrinter feeds it through
 * add2Memory on the shared singleton, and the instance v/d/i/w/e methods route back through that
 * printer, so they land in the same buffer. add2Memory, setLogToMemory and save2Disk all share the
 * buffer and are synchronized on the instance, so a flush cannot interleave with an append.
 */
package com.wellebex.gmubase.logsave;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogManager {

    //换行符
    private static final String NEW_LINE = System.getProperty("line.separator");
    /**
     * Replaces line separators inside a message so each buffered entry stays on one text line.
     */
    private static final String NEW_LINE_REPLACEMENT = " <br> ";
    //日志缓存
    private StringBuilder builder = new StringBuilder();
    //频繁写本地的阈值
    private int bufferSize = 10 * 1024;
    private static LogManager instance;

    private static LoggerPrinter printer = new LoggerPrinter();
    private static final String SEPARATOR = ",";
    private AlarmManager mAlarmManager;
    private PendingIntent mPendingPollIntent;

    /**
     * Construction needs HybridCore's context to be available already, because the tick receiver
     * is registered right here.
     */
    private LogManager() {
        registerLocalReceivers();
    }


    public static synchronized LogManager getInstance() {
        if (instance == null) {
            instance = new LogManager();
        }
        return instance;
    }

    private void registerLocalReceivers() {
        // ACTION_TIME_TICK is broadcast once a minute, so buffered logs reach disk within about a
        // minute even when traffic stays under the size threshold.
        IntentFilter mFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                    save2Disk();
                }
            }
        };
        HybridCore.getInstance().getContext().registerReceiver(mReceiver, mFilter);
    }


    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public synchronized void add2Memory(int priority, String tag, @NonNull String msg, @Nullable Throwable throwable) {
        setLogToMemory(priority, tag, msg);
        // Size is measured in encoded bytes, not chars: with the default 10 * 1024 limit, a flush
        // happens on the first append that brings the buffer to 10240 bytes or more.
        if (builder.toString().getBytes().length >= bufferSize) {
            save2Disk();
        }
    }

    /**
     * Each entry is one comma-separated line: timestamp, the fixed <Light> marker, the bracketed
     * level, LogUtils.resultMsg, then the message with its line breaks replaced.
     */
    public synchronized void setLogToMemory(int priority, String tag, @NonNull String message) {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss.SSS", Locale.UK);
        builder.append(dateFormat.format(date));
        builder.append(SEPARATOR);
        builder.append("<Light>");
        builder.append(SEPARATOR);
        builder.append("[" + Utils.logLevel(priority) + "]");

        if (message.contains(NEW_LINE)) {
            message = message.replaceAll(NEW_LINE, NEW_LINE_REPLACEMENT);
        }

        builder.append(SEPARATOR);
        builder.append(LogUtils.resultMsg);
        builder.append(SEPARATOR);
        builder.append(message);
        builder.append(NEW_LINE);
    }

    /**
     * Called from the tick receiver and from add2Memory. It hands the whole buffer to
     * DiskLogAdapter and then clears it, so each entry is passed on only once, and an empty buffer
     * is skipped.
     */
    public synchronized void save2Disk() {
        //当日志内容超过阈值时或每分钟的时间广播到来时进入
        if (builder.toString().getBytes().length > 0) {
            Log.d("dfy", "开始写入本地");
            DiskLogAdapter.getInstance().logContent(builder.toString());
            //清空日志
            builder.delete(0, builder.length());
        }
    }

    public void v(String tag, String s) {
        printer.v(tag, s);
    }

    public void d(String tag, String s) {
        printer.d(tag, s);
    }

    public void i(String tag, String s) {
        printer.i(tag, s);
    }

    public void e(String tag, String s) {
        printer.e(tag,s);
    }

    public void w(String tag, String s, Throwable throwable) {
        // The empty argument array stops the printer from running String.format on the message.
        printer.w(tag,s,throwable,new Object[0]);
    }

    public void v(String tag, String s, Throwable e) {
        printer.log(Log.VERBOSE, tag, s, e);
    }

    public void d(String tag, String s, Throwable e) {
        printer.log(Log.DEBUG, tag, s, e);
    }

    public void i(String tag, String s, Throwable e) {
        printer.log(Log.INFO, tag, s, e);
    }

    public void w(String tag, String s) {
        printer.w(tag,s);
    }

    public void e(String tag, String s, Throwable e) {
        printer.e(tag,s,e,new Object[0]);
    }

    public void v(String tag, String s, Object... args) {
        printer.v(tag, s, args);
    }

    public void d(String tag, String s, Object... args) {
        printer.d(tag, s, args);
    }

    public void i(String tag, String s, Object... args) {
        printer.i(tag, s, args);
    }

    public void w(String tag, String s, Object... args) {
        printer.w(tag, s, args);
    }

    public void e(String tag, String s, Object... args) {
        printer.e(tag, s, args);
    }


}
