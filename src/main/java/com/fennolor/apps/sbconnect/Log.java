/*
 * Static logging facade that forwards every call to CtUtilityLogger, so call sites depend only on
 * this class. The error overloads hand the throwable, or null, to the logger. The debug and
 * warning overloads that take a throwable append its stack trace text to the message instead. The
 * short aliases at the end only delegate to these methods.
 */
package com.fennolor.apps.sbconnect;

import com.fennolor.lib.utility.CtUtilityLogger;

public final class Log {
	public static void wtf(String tag, String msg) {
		CtUtilityLogger.logWtf(tag, msg);
	}
	public static void error(String tag, String msg, Throwable tr) {
		CtUtilityLogger.logError(tag, msg, tr);
	}
	public static void info(String tag, String msg) {
		CtUtilityLogger.logInfo(tag, msg);
	}
	public static void verbose(String tag, String msg) {
		CtUtilityLogger.logVerbose(tag, msg);
	}
	public static void warning(String tag, String msg) {
		CtUtilityLogger.logWarning(tag, msg);
	}
	public static void debug(String tag, String msg) {
		CtUtilityLogger.logDebug(tag, msg);
	}
	public static void error(String tag, String msg) {
		CtUtilityLogger.logError(tag, msg, null);
	}
	public static void debug(String tag, String msg, Throwable tr) {
		// The stack trace text is joined to the message on a new line and logged through the
		// two-argument debug.
		debug(tag, msg + '\n' + android.util.Log.getStackTraceString(tr));
	}
	public static void warning(String tag, String msg, Throwable tr) {
		CtUtilityLogger.logWarning(tag, msg + '\n' + android.util.Log.getStackTraceString(tr));
	}

	// Short forms used by the screens: d/a/log debug, v/b/trace verbose, i info, e error, w/warn warning.
	public static void d(String tag, String msg) { debug(tag, msg); }
	public static void a(String tag, String msg) { debug(tag, msg); }
	public static void log(String tag, String msg) { debug(tag, msg); }
	public static void v(String tag, String msg) { verbose(tag, msg); }
	public static void b(String tag, String msg) { verbose(tag, msg); }
	public static void trace(String tag, String msg) { verbose(tag, msg); }
	/**
	 * This throwable form of trace logs at warning level, unlike the two-argument trace, which
	 * logs at verbose level.
	 */
	public static void trace(String tag, String msg, Throwable tr) { warning(tag, msg, tr); }
	public static void i(String tag, String msg) { info(tag, msg); }
	public static void e(String tag, String msg) { error(tag, msg); }
	public static void e(String tag, String msg, Throwable tr) { error(tag, msg, tr); }
	public static void w(String tag, String msg, Throwable tr) { warning(tag, msg, tr); }
	public static void warn(String tag, String msg, Throwable tr) { warning(tag, msg, tr); }
}
