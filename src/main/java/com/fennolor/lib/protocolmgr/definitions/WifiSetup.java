/*
 * Integer-coded enums for Wi-Fi setup messages: operations, security types, network ids, switch
 * state, addressing mode and connection flags. Each constant stores its int code. Five of the six
 * enums build a SparseArray from code to constant when the enum class loads. Only OPERATIONS has
 * fromValue, which turns a received code back into a constant.
 */
package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

public class WifiSetup {
    public enum OPERATIONS {
        UNKNOWN(-1),
        SET_WIFI(0),
        GET_WIFI(1),
        GET_ADVANCE_SUPPORT(2),
        GET_STATIC_IP(3),
        SET_STATIC_IP(4),
        SET_WIFI_STATIC_IP(5),
        /**
         * No constant uses codes 6 or 7, so fromValue maps them to UNKNOWN.
         */
        GET_WIFI_CONNECTION_STATE(8);


        /**
         * Filled by the static block below. Java creates enum constants before later static
         * initializers run, so values() already holds all eight entries.
         */
        static final SparseArray<OPERATIONS> byValue = new SparseArray<>();
        static {
            for (OPERATIONS entry : values()) {
                byValue.put(entry.value, entry);
            }
        }

        private final int value;

        private OPERATIONS(int value) {
            this.value = value;
        }

        /**
         * A code missing from byValue yields UNKNOWN instead of null: fromValue(8) gives
         * GET_WIFI_CONNECTION_STATE and fromValue(7) gives UNKNOWN, while -1 reaches UNKNOWN
         * through its own entry.
         */
        public static OPERATIONS fromValue(int value) {
            return (byValue.get(value) == null) ? UNKNOWN : byValue.get(value);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Security codes run from 0 to 3, with UNKNOWN as -1; getValue returns the code.
     */
    public enum SECURITY_TYPE {
        UNKNOWN(-1),
        AUTO(0),
        OPEN(1),
        WEP(2),
        WPA_WPA2(3);

        static final SparseArray<SECURITY_TYPE> byValue = new SparseArray<>();
        static {
            for (SECURITY_TYPE entry : values()) {
                byValue.put(entry.value, entry);
            }
        }

        private final int value;

        private SECURITY_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum NETWORK_ID {
        UNKNOWN(-1),
        WIFI(0),
        ETHERNET(1);

        static final SparseArray<NETWORK_ID> byValue = new SparseArray<>();
        static {
            for (NETWORK_ID entry : values()) {
                byValue.put(entry.value, entry);
            }
        }

        private final int value;

        private NETWORK_ID(int value) {
            this.value = value;
        }
    }

    public enum WIFISWITCH {
        UNKNOWN(-1),
        OFF(0),
        ON(1);

        static final SparseArray<WIFISWITCH> byValue = new SparseArray<>();
        static {
            for (WIFISWITCH entry : values()) {
                byValue.put(entry.value, entry);
            }
        }

        private final int value;

        private WIFISWITCH(int value) {
            this.value = value;
        }
    }

    /**
     * DHCP is code 0 and STATIC is 1.
     */
    public enum WIFITYPE {
        UNKNOWN(-1),
        DHCP(0),
        STATIC(1);

        static final SparseArray<WIFITYPE> byValue = new SparseArray<>();
        static {
            for (WIFITYPE entry : values()) {
                byValue.put(entry.value, entry);
            }
        }

        private final int value;

        private WIFITYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum WIFI_CONNECTION_FLAG {
        UNKNOWN(-1),
        SSID(0),
        WIFI_ACTIVE(1),
        LAN_ACTIVE(2);

        static final SparseArray<WIFI_CONNECTION_FLAG> byValue = new SparseArray<>();

        private final int value;

        private WIFI_CONNECTION_FLAG(int value) {
            this.value = value;
        }
    }
}
