package com.fennolor.logic.sbxapplogic.config;

/**
 * Application configuration class that answers feature, setting, property and capability checks.
 */
public class ApplicationConfig implements ApplicationConfigImpl {

    /**
     * help variable define operation mode of application
     */
    private static boolean legacyMode = false;
    /**
     * define level of application for debug mode
     */
    private static boolean debugMode = false;
    /**
     * define level of application for demo mode
     */
    private static boolean demoMode = false;
    /**
     * define level of application for test mode
     */
    private static boolean testMode = false;
    /**
     * enable feature of applications
     */
    private static boolean enabled = false;
    /**
     * help variable define enable verbose log or not log
     */
    private static boolean verboseLogging = false;

    /**
     * Help variable for default instance of settings, features
     */
    private static ApplicationConfig defaultInstance = null;
    /**
     * help variable for define the Application configuration
     */
    public static ApplicationConfig instance = defaultInstance;

    /**
     * Default constructor
     */
    protected ApplicationConfig() {
    }

    /**
     * Every feature check returns false whatever the argument, so no feature id is reported as
     * supported.
     */
    public boolean isFeatureSupported(int f) {
        return false;
    }

    /**
     * Always false, so no setting name is reported as supported, including null or empty names.
     */
    public boolean isSettingSupported(String s) {
        return false;
    }

    /**
     * Always false for any setting and value pair.
     */
    public boolean isSettingValueSupported(String s, String s1) {
        return false;
    }

    /**
     * help method for check app is enabled or not
     *
     * @return true if application is enabled otherwise false
     */
    public boolean isEnabled() {
        // Reads a static flag that starts false and is never set in this class, so every instance
        // reports the same value.
        return enabled;
    }

    /**
     * Always false, so callers treat every property as unavailable.
     */
    public boolean isPropertyAvailable(String s) {
        return false;
    }

    /**
     * Always false for any capability name.
     */
    public boolean isCapabilityAvailable(String s) {
        return false;
    }
}
