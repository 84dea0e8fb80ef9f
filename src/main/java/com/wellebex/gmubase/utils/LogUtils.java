/*
 * Static logging facade that prefixes each message with the calling file, line and method, then
 * sends it to up to three outputs. Every level method follows the same order. It builds the
 * prefixed text into resultMsg and hands it to the registered LogWatcher. When isSave is true it
 * passes the unprefixed message to LogManager. Finally it writes to logcat only when the level
 * reaches LOGLEVEL. The watcher and LogManager paths are not gated by LOGLEVEL here; only logcat
 * output is filtered by it.
 */
package com.wellebex.gmubase.utils;

import android.text.TextUtils;
import android.util.Log;

import com.wellebex.gmubase.logsave.LogManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtils {

	/**
	 * These values match the android.util.Log priority constants (VERBOSE 2 through ERROR 6), so
	 * comparing them against LOGLEVEL orders levels by severity.
	 */
	public static final int VERBOSE = 2;
	public static final int DEBUG = 3;
	public static final int INFO = 4;
	public static final int WARN = 5;
	public static final int ERROR = 6;
	public static final String LIGHT_TAG = "HSLight";

	/**
	 * Receives every message that passes loginfo, regardless of LOGLEVEL; while it is null, log()
	 * returns early.
	 */
	private static LogWatcher sLogWatcher;

	/**
	 * Minimum level written to logcat; it starts at ERROR, so by default only e() calls reach
	 * logcat. It is public and mutable, so callers can change it directly as well as through
	 * setLogLevel.
	 */
	public static int LOGLEVEL = ERROR;
	/**
	 * Default isSave for the short overloads; it is false and never assigned in this class, so
	 * those overloads do not forward to LogManager.
	 */
	private static boolean save_Default = false;

	public static void setLogLevel(int level) {

		LOGLEVEL = level;
		Log.i("CordovaLog", "Changing log level to " + level);
	}

	/**
	 * Unrecognised names leave LOGLEVEL unchanged, including null, because equals is called on the
	 * literals. The change is still logged with the numeric level in parentheses, e.g. "WARN(5)".
	 */
	public static void setLogLevel(String levelName) {

		if ("VERBOSE".equals(levelName)) {
			LOGLEVEL = VERBOSE;
		} else if ("DEBUG".equals(levelName)) {
			LOGLEVEL = DEBUG;
		} else if ("INFO".equals(levelName)) {
			LOGLEVEL = INFO;
		} else if ("WARN".equals(levelName)) {
			LOGLEVEL = WARN;
		} else if ("ERROR".equals(levelName)) {
			LOGLEVEL = ERROR;
		}
		Log.i("CordovaLog", "Changing log level to " + levelName + "("
				+ LOGLEVEL + ")");
	}

	/**
	 * True when level is at least LOGLEVEL; with LOGLEVEL WARN (5), INFO (4) gives false and ERROR
	 * (6) gives true.
	 */
	public static boolean isLoggable(int level) {
		return level >= LOGLEVEL;
	}

	public static int getCurrentLogLevel() {
		return LOGLEVEL;
	}
	
	/**
	 * Holds the last prefixed message built by any level method; each call overwrites it before
	 * loginfo reads it.
	 */
	public static String resultMsg="";

	// ////////////////////////////////////////////////////////////////////
	//
	// android.util.Log compatible API
	//
	// ////////////////////////////////////////////////////////////////////

	public static void v(String tag, String msg) {
		v(tag, msg, save_Default);
	}

	public static void v(String tag, String msg, boolean isSave) {
		// getTag's bracketed location is wrapped in another pair of brackets, giving e.g.
		// "[[MainActivity.java | 42 | onCreate]]started".
		resultMsg = "[" + getTag(getCallerStackTraceElement()) + "]" + msg;
		loginfo(tag, resultMsg, LogLevel.VERBOSE);
		if (isSave) {
			// LogManager receives the raw msg without the caller prefix.
			LogManager.getInstance().v(tag, msg);
		}
		if (VERBOSE >= LOGLEVEL) {
			Log.v(tag, resultMsg);
		}
	}

	public static void d(String tag, String msg) {
		d(tag, msg, save_Default);
	}

	public static void d(String tag, String msg, boolean isSave) {
		resultMsg = "[" + getTag(getCallerStackTraceElement()) + "]" + msg;
		loginfo(tag, resultMsg, LogLevel.DEBUG);
		if (isSave) {
			LogManager.getInstance().d(tag, msg);
		}
		if (DEBUG >= LOGLEVEL) {
			Log.d(tag, resultMsg);
		}
	}

	public static void i(String tag, String msg) {
		i(tag, msg, save_Default);
	}

	public static void i(String tag, String msg, boolean isSave) {
		resultMsg = "[" + getTag(getCallerStackTraceElement()) + "]" + msg;
		loginfo(tag, resultMsg, LogLevel.INFO);
		if (isSave){
			LogManager.getInstance().i(tag,msg);
		}
		if (INFO >= LOGLEVEL) {
			Log.i(tag, resultMsg);
		}
	}

	public static void w(String tag, String msg) {
		w(tag, msg, save_Default);
	}

	public static void w(String tag, String msg, boolean isSave) {
		resultMsg = "[" + getTag(getCallerStackTraceElement()) + "]" + msg;
		loginfo(tag, resultMsg, LogLevel.WARN);
		if (isSave){
			LogManager.getInstance().w(tag,msg);
		}
		if (WARN >= LOGLEVEL) {
			Log.w(tag, resultMsg);
		}
	}

	public static void e(String tag, String msg) {
		e(tag,msg,save_Default);
	}
	public static void e(String tag, String msg, boolean isSave) {
		resultMsg = "[" + getTag(getCallerStackTraceElement()) + "]" + msg;
		loginfo(tag, resultMsg, LogLevel.ERROR);
		if (isSave){
			LogManager.getInstance().e(tag,msg);
		}
		if (ERROR >= LOGLEVEL) {
			Log.e(tag, resultMsg);
		}
	}

	public static void v(String tag, String msg, Throwable e) {
		v(tag, msg,e, save_Default);
	}

	public static void v(String tag, String msg, Throwable e, boolean isSave) {
		// The throwable is appended through its toString() with no separator, e.g. msg "failed"
		// plus an IOException without a detail message gives "...]failedjava.io.IOException".
		resultMsg = "[" + getTag(getCallerStackTraceElement()) + "]" + msg + e;
		loginfo(tag, resultMsg, LogLevel.VERBOSE);
		if (isSave){
			LogManager.getInstance().v(tag,msg,e);
		}
		if (VERBOSE >= LOGLEVEL) {
			Log.v(tag, resultMsg);
		}
	}
	public static void d(String tag, String msg, Throwable e) {
		d(tag,msg,e,save_Default);
	}
	public static void d(String tag, String msg, Throwable e, boolean isSave) {
		resultMsg = "[" + getTag(getCallerStackTraceElement()) + "]" + msg + e;
		loginfo(tag, resultMsg, LogLevel.DEBUG);
		if (isSave){
			LogManager.getInstance().d(tag,msg,e);
		}
		if (DEBUG >= LOGLEVEL) {
			Log.d(tag, resultMsg);
		}
	}
	public static void i(String tag, String msg, Throwable e) {
		i(tag, msg,e,save_Default);
	}
	public static void i(String tag, String msg, Throwable e, boolean isSave) {
		resultMsg = "[" + getTag(getCallerStackTraceElement()) + "]" + msg + e;
		loginfo(tag, resultMsg, LogLevel.INFO);
		if (isSave){
			LogManager.getInstance().i(tag,msg,e);
		}
		if (INFO >= LOGLEVEL) {
			Log.i(tag, resultMsg);
		}
	}

	public static void w(String tag, String msg, Throwable e) {
		w(tag, msg,e,save_Default);
	}
	
	public static void w(String tag, String msg, Throwable e, boolean isSave) {
		resultMsg = "[" + getTag(getCallerStackTraceElement()) + "]" + msg + e;
		loginfo(tag, resultMsg, LogLevel.WARN);
		if (isSave){
			LogManager.getInstance().w(tag,msg,e);
		}
		if (WARN >= LOGLEVEL) {
			Log.w(tag, resultMsg);
		}
	}
	public static void e(String tag, String msg, Throwable e) {
		e(tag, msg,e,save_Default);
	}

	public static void e(String tag, String msg, Throwable e, boolean isSave) {
		resultMsg = "[" + getTag(getCallerStackTraceElement()) + "]" + msg + e;
		loginfo(tag, resultMsg, LogLevel.ERROR);
		if (isSave){
			LogManager.getInstance().e(tag,msg,e);
		}
		if (ERROR >= LOGLEVEL) {
			Log.e(tag, resultMsg);
		}
	}

	public static void v(String tag, String format, Object... args) {
		v(tag, format, save_Default, args);
	}

	public static void v(String tag, String format,boolean isSave, Object... args) {
		// String.format runs before any level check, so formatting always costs time and a
		// format/args mismatch throws even when nothing would be written. LogManager receives
		// format and args unformatted.
		resultMsg = "[" + getTag(getCallerStackTraceElement()) + "]" + String.format(format, args);
		loginfo(tag, resultMsg, LogLevel.VERBOSE);
		if (isSave){
			LogManager.getInstance().v(tag,format,args);
		}
		if (VERBOSE >= LOGLEVEL) {
			Log.v(tag, resultMsg);
		}
	}

	public static void d(String tag, String format, Object... args) {
		d(tag, format, save_Default,args);
	}

	public static void d(String tag, String format,boolean isSave, Object... args) {
		resultMsg = "[" + getTag(getCallerStackTraceElement()) + "]" + String.format(format, args);
		loginfo(tag, resultMsg, LogLevel.DEBUG);
		if (isSave){
			LogManager.getInstance().d(tag,format,args);
		}
		if (DEBUG >= LOGLEVEL) {
			Log.d(tag, resultMsg);
		}
	}

	public static void i(String tag, String format, Object... args) {
		i(tag, format, save_Default,args);
	}

	public static void i(String tag, String format,boolean isSave, Object... args) {
		resultMsg = "[" + getTag(getCallerStackTraceElement()) + "]" + String.format(format, args);
		loginfo(tag, resultMsg, LogLevel.INFO);
		if (isSave){
			LogManager.getInstance().i(tag,format,args);
		}
		if (INFO >= LOGLEVEL) {
			Log.i(tag, resultMsg);
		}
	}

	public static void w(String tag, String format, Object... args) {
		w(tag, format, save_Default,args);
	}

	public static void w(String tag, String format,boolean isSave, Object... args) {
		resultMsg = "[" + getTag(getCallerStackTraceElement()) + "]" + String.format(format, args);
		loginfo(tag, resultMsg, LogLevel.WARN);
		if (isSave){
			LogManager.getInstance().w(tag,format,args);
		}
		if (WARN >= LOGLEVEL) {
			Log.w(tag, resultMsg);
		}
	}

	public static void e(String tag, String format, Object... args) {
		e(tag, format,save_Default,args);
	}

	public static void e(String tag, String format,boolean isSave, Object... args) {
		resultMsg = "[" + getTag(getCallerStackTraceElement()) + "]"
				+ String.format(format, args);
		loginfo(tag, resultMsg, LogLevel.ERROR);
		if (isSave) {
			LogManager.getInstance().e(tag, format, args);
		}
		if (ERROR >= LOGLEVEL) {
			Log.e(tag, resultMsg);
		}
	}

	/**
	 * Builds a new SimpleDateFormat on each call and formats the current time to millisecond
	 * precision in the default time zone.
	 */
	public static String _TIME_() {
		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS");
		return sdf.format(now);
	}

	/**
	 * Formats the frame as "[file | line | method]", for example "[MainActivity.java | 42 |
	 * onCreate]".
	 */
	private static String getTag(StackTraceElement element) {
		String fileName =element.getFileName();
		String callerClazzName = element.getClassName();
		callerClazzName = callerClazzName.substring(callerClazzName
				.lastIndexOf(".") + 1);

		StringBuffer toStringBuffer = new StringBuffer().append("[")
				.append(fileName).append(" | ")
				.append(element.getLineNumber()).append(" | ")
				.append(element.getMethodName()).append("]");
		return toStringBuffer.toString();
	}

	private static StackTraceElement getCallerStackTraceElement() {
		return getTargetStackTraceElement();
	}

	/**
	 * Walks the current thread's stack from the innermost frame outward. shouldTrace records
	 * whether the previous frame belonged to LogUtils, so the first non-LogUtils frame right after
	 * a LogUtils frame is the code that called the logger. Innermost frames such as
	 * Thread.getStackTrace are skipped because no LogUtils frame precedes them. Returns null if no
	 * such frame exists.
	 */
	private static StackTraceElement getTargetStackTraceElement() {
		// find the target invoked method
		StackTraceElement targetStackTrace = null;
		boolean shouldTrace = false;
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		for (StackTraceElement stackTraceElement : stackTrace) {
			boolean isLogMethod = stackTraceElement.getClassName().equals(
					LogUtils.class.getName());
			if (shouldTrace && !isLogMethod) {
				targetStackTrace = stackTraceElement;
				break;
			}
			shouldTrace = isLogMethod;
		}
		return targetStackTrace;
	}
	
	/**
	 * Replaces any previous watcher; passing null stops forwarding.
	 */
	public static void setLogWatcher(LogWatcher logWatcher){
		sLogWatcher = logWatcher;
	}
	
	public interface LogWatcher{
		void onLog(String level, String tag, String msg);
	}
	
	/**
	 * Messages with an empty tag or msg never reach the watcher. It forwards resultMsg rather than
	 * its msg parameter; every caller in this class passes resultMsg, so the two are the same
	 * string.
	 */
	private static void loginfo(String tag, String msg, LogLevel level){
		if(!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(msg)){
			log(tag, resultMsg, level);
		}
	}
	
	private static void log(final String tag, final String msg, final LogLevel level){
		if(msg == null || tag == null || level == null || sLogWatcher == null){
			return;
		}
		
		sLogWatcher.onLog(level.getName(), tag, msg);
	}
}
