package com.fennolor.lib.utility;

/**
 * Build-time switches
 */
public class CtUtilityBuildConstants {
    //Feature switches
    public static boolean featureEnabled = false;
    /**
     * Mutable public statics, so any caller can change them at runtime.
     */
    public static boolean optionalFeatureEnabled = true;
    //Logging switch: selects the debug logger when true
    public static boolean debugLogging = false;
    
    public static boolean debugFeaturesEnabled = true;
}
