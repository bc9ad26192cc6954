package com.fennolor.lib.utility;

public class CtUtilityLogger {
    
    /**
     * DebugLogger is used as a ReleaseLogger, so it must be assignable to that type.
     */
    private static ReleaseLogger logger = (CtUtilityBuildConstants.debugLogging == false) ? new ReleaseLogger () : new DebugLogger ();

    /**
     * 
     * Log debug messages
     * 
     * @param tag
     * @param debug
     */
    public static void logDebug (String tag, String debug) {
        // Null messages are dropped without logging; a null tag is passed through unchanged.
        if (debug != null) {
            logger.debug (tag, debug);
        }
    }

    /**
     * 
     * Log errors together with the throwable
     * 
     * @param tag
     * @param debug
     * @param ex
     */
    public static void logError (String tag, String debug, Throwable ex) {
        if (debug != null) {
            logger.error (tag, debug, ex);
        }
    }

    /**
     * 
     * Log warnings
     * 
     * @param tag
     * @param debug
     */
    public static void logWarning (String tag, String debug) {
        if (debug != null) {
            logger.warning (tag, debug);
        }
    }

    /**
     * 
     * Log progress markers
     * 
     * @param tag
     * @param debug
     */
    public static void logVerbose (String tag, String debug) {
        if (debug != null) {
            logger.verbose (tag, debug);
        }
    }

    /**
     * 
     * Log informative messages
     * 
     * @param tag
     * @param debug
     */
    public static void logInfo (String tag, String debug) {
        if (debug != null) {
            logger.info (tag, debug);
        }
    }

    /**
     * 
     * Log messages for conditions that should never happen
     * 
     * @param tag
     * @param debug
     */
    public static void logWtf (String tag, String debug) {
        if (debug != null) {
            logger.error (tag, debug);
        }
    }

    public static void d (String tag, String debug) {
        logDebug (tag, debug);
    }

    public static void debug (String tag, String debug) {
        logDebug (tag, debug);
    }

    public static void verbose (String tag, String debug) {
        logVerbose (tag, debug);
    }

    public static void e (String tag, String debug) {
        logError (tag, debug, null);
    }

    public static void error (String tag, String debug) {
        logError (tag, debug, null);
    }

}
