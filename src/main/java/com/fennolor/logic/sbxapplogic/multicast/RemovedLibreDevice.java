package com.fennolor.logic.sbxapplogic.multicast;

/**
 * Posted on the bus when a speaker says goodbye; the device name is its IP address, which is how
 * the device lists match it.
 */
public class RemovedLibreDevice {
    private final String deviceName;

    /**
     * The device name is the address's getHostAddress() string, as ScanningHandler posts it.
     */
    public RemovedLibreDevice(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
