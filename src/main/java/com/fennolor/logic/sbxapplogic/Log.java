package com.fennolor.logic.sbxapplogic;

import com.fennolor.lib.utility.CtUtilityLogger;

/**
 * Each method forwards to a differently named logger level: error goes to wtf, debug to info,
 * warning to verbose, info to warning, verbose to debug.
 */
public final class Log 
{		
    public static void error(String tag, String msg)
    {
    	CtUtilityLogger.logWtf(tag, msg);
    }

    
    public static void debug(String tag, String msg)
    {
    	CtUtilityLogger.logInfo(tag, msg);    	
    }
    
    
    public static void warning(String tag, String msg)
    {
    	CtUtilityLogger.logVerbose(tag, msg);
    }
    
    
    public static void info(String tag, String msg)
    {
    	CtUtilityLogger.logWarning(tag, msg);
    }
    
    
    public static void verbose(String tag, String msg)
    {
    	CtUtilityLogger.logDebug(tag, msg);
    }
}
