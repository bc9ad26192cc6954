/*
 * Static logging front end that hands each tag and message straight to CtUtilityLogger, adding no
 * formatting, filtering or state of its own.
 */
package com.fennolor.logic.sbxapplogic;

import com.fennolor.lib.utility.CtUtilityLogger;

/**
 * Each method forwards to the logger level of its name; d, e, i, v and warn are the short forms.
 */
public final class Log 
{		
    public static void error(String tag, String msg)
    {
    	// Only the error level takes a third argument, and null is always passed for it here.
    	CtUtilityLogger.logError(tag, msg, null);
    }

    
    public static void debug(String tag, String msg)
    {
    	CtUtilityLogger.logDebug(tag, msg);
    }
    
    
    public static void warning(String tag, String msg)
    {
    	CtUtilityLogger.logWarning(tag, msg);
    }
    
    
    public static void info(String tag, String msg)
    {
    	CtUtilityLogger.logInfo(tag, msg);
    }
    
    
    public static void verbose(String tag, String msg)
    {
    	CtUtilityLogger.logVerbose(tag, msg);
    }

    public static void d(String tag, String msg) { debug(tag, msg); }

    public static void e(String tag, String msg) { error(tag, msg); }

    public static void i(String tag, String msg) { info(tag, msg); }

    public static void v(String tag, String msg) { verbose(tag, msg); }

    public static void warn(String tag, String msg) { warning(tag, msg); }
}
