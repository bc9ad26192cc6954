/*
 * Serializable record of one Wi-Fi device entry, with string constants naming each field.
 */
package com.fennolor.logic.sbxapplogic.vendor.sbx;

import java.io.Serializable;

public class WifiItem implements Serializable {
    public String address;
    public int port;
    public String name;
    public String friendlyName;
    public boolean connected;
    public int type;
    public static String KEY_ADDRESS = "address";
    public static String KEY_PORT = "port";
    public static String KEY_NAME = "name";
    public static String KEY_FRIENDLY_NAME = "friendlyName";
    public static String KEY_CONNECTED = "connected";
    public static String KEY_TYPE = "type";

    @Override
    public String toString() {
        // Joins every field with colons and adds a trailing one, e.g. "a:80:n:f:true:0:".
        return address + ":" + port + ":" + name + ":" + friendlyName + ":" + connected + ":" + type + ":";
    }
}
