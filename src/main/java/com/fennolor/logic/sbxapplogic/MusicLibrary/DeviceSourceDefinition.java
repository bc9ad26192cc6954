/*
 * Defines the source modes a device can play from, each with an integer code. The codes run from
 * 0x00 to 0x1C in declaration order, with no gaps or repeats.
 */
package com.fennolor.logic.sbxapplogic.MusicLibrary;

import android.util.SparseArray;

public class DeviceSourceDefinition {
    public static enum MODES {
        UNKNOWN(0x0),
        BLUETOOTH (0x01),
        SD_1 (0x02),
        SD_2 (0x03),
        SD_3 (0x04),
        SD_4 (0x05),
        SD_5 (0x06),
        USB_1 (0x07),
        USB_2 (0x08),
        USB_3 (0x09),
        USB_4 (0x0a),
        USB_5 (0x0b),
        HDMI_1 (0x0c),
        HDMI_2 (0x0d),
        HDMI_3 (0x0e),
        HDMI_4 (0x0f),
        HDMI_5 (0x10),
        OPTICAL_IN_1 (0x11),
        OPTICAL_IN_2 (0x12),
        OPTICAL_IN_3 (0x13),
        OPTICAL_IN_4 (0x14),
        OPTICAL_IN_5 (0x15),
        WIFI_AUDIO_1 (0x16),
        ANDROID_TV (0x17),
        USB_PC (0x18),
        AUX_IN (0x19),
        HDMI_RCA (0x1A),
        RCA_IN (0x1B),
        RADIO(0x1C);

        private final int value;

        private MODES(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Reverse index from code to constant, filled once in the static block after every
         * constant exists. Since the codes are unique, no put overwrites another, so
         * valuesByKey.get(7) holds USB_1.
         */
        static final SparseArray<MODES> valuesByKey;

        static {
            valuesByKey = new SparseArray<MODES>();
            for (MODES modes : MODES.values()) {
                valuesByKey.put(modes.value, modes);
            }
        }
    }
}
