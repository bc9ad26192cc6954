package com.fennolor.apps.sbconnect;

import com.fennolor.lib.utility.CtUtilityLogger;

/**
 * Thin static facade that forwards each level to CtUtilityLogger unchanged.
 */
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
}
