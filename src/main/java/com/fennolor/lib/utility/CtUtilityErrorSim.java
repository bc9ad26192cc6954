package com.fennolor.lib.utility;

/**
 * Holds only the enum of error events that can be simulated.
 */
public class CtUtilityErrorSim {

    /**
     * Error events that can be simulated.
     */
    public static enum SIMULATED_ERROR_EVENT {
        ERROR_SIMULATE_SOUNDCORE_NO_ACTIVE_DEVICE_DETECTED,

        ERROR_SIMULATE_SOUNDCORE_INCORRECT_ACTIVE_DEVICE_DETECTED,
    }
}
