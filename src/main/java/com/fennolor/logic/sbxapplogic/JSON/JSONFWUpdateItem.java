/*
 * Holds one firmware update notice. The constructor stores all twelve values, and only the
 * firmware version string and the download URL can be read back. There are no setters, so an item
 * keeps the values it was built with.
 */
package com.fennolor.logic.sbxapplogic.JSON;

/**
 * The firmware update notice for one product, as read from product_update.json by JSONHelper.
 */
public class JSONFWUpdateItem {

    private String appName;
    private String productName;
    private int productCode;
    private int firmwareVersionCode;
    private String firmwareVersion;
    private String type;
    private String message;
    private int unixTime;
    private String supportUrl;
    private boolean otaSupported;
    private String downloadUrl;
    private String countryCode;

    /**
     * Stores each argument as given, with no checks. A null or empty value reaches the getters
     * unchanged.
     */
    public JSONFWUpdateItem(String appName, String productName, int productCode, int firmwareVersionCode,
                            String firmwareVersion, String type, String message, int unixTime, String supportUrl,
                            boolean otaSupported, String downloadUrl, String countryCode) {
        this.appName = appName;
        this.productName = productName;
        this.productCode = productCode;
        this.firmwareVersionCode = firmwareVersionCode;
        this.firmwareVersion = firmwareVersion;
        this.type = type;
        this.message = message;
        this.unixTime = unixTime;
        this.supportUrl = supportUrl;
        this.otaSupported = otaSupported;
        this.downloadUrl = downloadUrl;
        this.countryCode = countryCode;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
