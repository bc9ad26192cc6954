/*
 * Lists the feature-support bits for one protocol command. Each constant pairs a bit position with
 * its single-bit mask, and a static table maps a position back to its constant.
 */
package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

public class AdvancedSubFeature {

    /**
     * [ADVANCED_SUB_FEATURE_OPERATIONS] ADVANCED_SUB_FEATURE_SUPPORT_BITMASK
     */
    public enum FEATUREMASK
    {
		/**
		 * UNKNOWN uses position -1 with an empty mask, so it stands for no bit at all.
		 */
		UNKNOWN(-1, 0x0),
		BLUETOOTH_AUTO_CONNECT(0, 0x0001),
		ROOM_CALIBRATION(1, 0x0002),
		BLUETOOTH_MODULAR_SYSTEM_SETUP(2, 0x0004),
		I2C_PASSTHROUGH(3, 0x0008),
		LED_CONTROL(4, 0x0010),
		JACK_SELECTOR_CONTROL(5, 0x0020),
		DEVICE_DISPLAY_TIME_CONTROL(6, 0x0040),
		WHITE_NOISE(7, 0x0080),
		CUSTOM_EQ_CONTROL(8, 0x0100),
		WIFI_SETUP(9, 0x0200),
		DOLBY_SPEAKER_CALIBRATION(10, 0x0400),
		DOLBY_CONTROL(11, 0x0800),
		KARAOKER_CONTROL(12, 0x1000),
		DELAY_CONTROL(13, 0x2000),
		RESERVED(14, 0x4000),
		SPOTIFY_CONTROL(15, 0x8000),
        HDMI_CONTROL(16, 0x10000),
        PLAYBACK_UI_CONTROL(17, 0x20000),
        DTS_CONTROL(18, 0x40000);

		static final SparseArray<FEATUREMASK> valueMap = new SparseArray<>();
		static {
            for (FEATUREMASK theEnum : FEATUREMASK.values()) {
                valueMap.put(theEnum.value, theEnum);
            }
		}
		
        private final int value;
        /**
         * For every constant but UNKNOWN this is 1 shifted left by value, e.g. DTS_CONTROL at
         * position 18 gives 0x40000; no getter exposes it outside AdvancedSubFeature.
         */
        private final long bitMask;
        
        private FEATUREMASK(final int value, final long bitMask) {
            this.value = value;
            this.bitMask = bitMask;
        }
    }
}
