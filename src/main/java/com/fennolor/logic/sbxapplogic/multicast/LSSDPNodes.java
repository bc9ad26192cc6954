package com.fennolor.logic.sbxapplogic.multicast;

import java.net.InetAddress;

/**
 * LSSDPNodes Class included the Node details as followed by the UPNP
 */
public class LSSDPNodes {
    /**
     * Set after construction; it stays null until setNetworkMode is called.
     */
    private String networkMode;
    private InetAddress address;
    private String location;
    private String deviceState;
    private String modelName;
    private String cacheControl;
    private String usn;
    private String concurrentSsid;
    private String zoneId;
    private String server;
    private String friendlyName;
    private String deviceType;
    /**
     * Set after construction; it is compared with "1" to detect a device restart.
     */
    private String sessionId;
    /**
     * Variable for Network Type
     */
    private String networkModeRaw = "";

    /**
     * LSSDPNodes Constructor
     *
     * @param address
     * @param friendlyName
     * @param location
     * @param deviceState
     * @param modelName
     * @param cacheControl
     * @param usn
     * @param concurrentSsid
     * @param server
     * @param zoneId
     */
    public LSSDPNodes(InetAddress address,
                      String friendlyName,
                      String location,
                      String server,
                      String deviceState,
                      String modelName,
                      String cacheControl,
                      String usn,
                      String zoneId,
                      String concurrentSsid) {
        // Address and USN come from the constructor. getIpAddress and the node database rely on
        // them, and a null address makes getIpAddress throw.
        this.address = address;
        this.friendlyName = friendlyName;
        this.location = location;
        this.deviceState = deviceState;
        this.modelName = modelName;
        this.cacheControl = cacheControl;
        this.usn = usn;
        this.server = server;
        this.zoneId = zoneId;
        this.concurrentSsid = concurrentSsid;
    }

    /**
     * Get Session id in the String Format
     *
     * @return
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Setting Session Id
     *
     * @param session_id
     */
    public void setSessionId(String session_id) {
        this.sessionId = session_id;
    }

    /**
     * Set the Address to the Current NodeLSSDP
     *
     * @param address
     */
    public void setAddress(InetAddress address) {
        this.address = address;
    }

    /**
     * Get the Device Type
     *
     * @return
     */
    public String getDeviceType() {
        return deviceType;
    }

    /**
     * Set the Device Type
     *
     * @param device_type
     */
    public void setDeviceType(String device_type) {
        this.deviceType = device_type;
    }

    /**
     * Get the Device State
     *
     * @return
     */
    public String getDeviceState() {
        return deviceState;
    }

    /**
     * Setting the Friendly Name
     *
     * @param friendlyName
     */
    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    /**
     * Get the Model name
     *
     * @return
     */
    public String getModelName() {
        return modelName;
    }

    /**
     * Setting Network Type
     *
     * @param networkModeRaw
     */
    public void setNetworkModeRaw(String networkModeRaw) {
        this.networkModeRaw = networkModeRaw;
    }

    /**
     * Get the Friendly Name
     *
     * @return
     */
    public String getFriendlyName() {
        return friendlyName;
    }

    /**
     * Set the Device state
     *
     * @param deviceState
     */
    public void setDeviceState(String deviceState) {
        this.deviceState = deviceState;
    }

    /**
     * Get the Address of the Node
     *
     * @return
     */
    public InetAddress getAddress() {
        return address;
    }

    /**
     * Setting the Model Name
     *
     * @param modelName
     */
    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    /**
     * Getting the IP Address of the Node
     *
     * @return
     */
    public String getIpAddress() {
        // Derived from the InetAddress every time, so it changes after setAddress. It throws if
        // the address is null.
        return address.getHostAddress();
    }

    /**
     * Setting the Zone ID
     *
     * @param zoneId
     */
    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    /**
     * Returns the USN of the Device
     *
     * @return
     */
    public String getUsn() {
        return usn;
    }

    /**
     * Concurrent SSID
     *
     * @param concurrentSsid
     */
    public void setConcurrentSsid(String concurrentSsid) {
        this.concurrentSsid = concurrentSsid;
    }

    /**
     * Get the Zone Id of the Message received
     *
     * @return
     */
    public String getZoneId() {
        return zoneId;
    }

    /**
     * Setting the Network Mode
     *
     * @param networkMode
     */
    public void setNetworkMode(String networkMode) {
        this.networkMode = networkMode;
    }

    /**
     * Returns the Concurrent  SSID
     *
     * @return
     */
    public String getConcurrentSsid() {
        return concurrentSsid;
    }

    /**
     * Returns the Network Mode
     *
     * @return
     */
    public String getNetworkMode() {
        return networkMode;
    }

    @Override
    public String toString() {
        // Leaves out USN, model, location and session id. Two nodes can print the same yet be
        // different entries.
        String data = "{" + "FriendlyName:" + friendlyName + ", NodeAddress:" + address
                + ", DeviceState:" + deviceState + ", Concurrent_SSID:" + concurrentSsid
                + ", Zone_ID:" + zoneId + "}";
        return data;
    }

    /**
     * Not used in this class.
     */
    public enum STATE_CHANGE_STAGE {
        CHANGE_SUCCESS, CHANGE_FAIL, CHANGE_INITIATED, NO_TRACKING
    }
}
