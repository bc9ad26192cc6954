package com.fennolor.lib.utility;

/**
 * Build-time switches
 */
public class CtUtilityBuildConstants {
    //Feature switches; strictNameMatch makes DeviceUtils match model names exactly
    public static boolean featureD = false;
    /**
     * Mutable public statics, so any caller can change them at runtime.
     */
    public static boolean strictNameMatch = true;
    //Logging switch: selects the debug logger when true
    public static boolean debugLogging = false;
    
    public static boolean DEBUG_BUILD = true;
}
