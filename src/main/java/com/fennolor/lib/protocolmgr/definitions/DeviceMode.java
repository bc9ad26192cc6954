/*
 * Defines the device mode operation codes and the playback modes. Each mode has a number and a
 * single-bit flag, and both enums decode a received code through fromValue, which falls back to
 * UNKNOWN.
 */
package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

/**
 * [DEVICE_MODE] OPERATIONS
 */
public class DeviceMode {
	public enum OPERATIONS
	{
		UNKNOWN(-1),
		SET_DEVICE_MODE(0x0),
		GET_DEVICE_MODE(0x01),
		GET_DEVICE_MODE_SUPPORT(0x02),
		GET_DEVICE_MODE_CUSTOM_NAME_SUPPORT(0x03),
		SET_DEVICE_MODE_CUSTOM_NAME(0x04),
		GET_DEVICE_MODE_CUSTOM_NAME(0x05),
		/**
		 * Codes run 0 to 6 without gaps; fromValue(7) returns UNKNOWN.
		 */
		GET_DEVICE_MODE_AVAILABILITY(0x06);
		
		static final SparseArray<OPERATIONS> valueMap = new SparseArray<>();
		static {
			for (OPERATIONS theEnum : OPERATIONS.values()) {
				valueMap.put(theEnum.getValue(), theEnum);
			}
		}
		
		private final int value;
		
		private OPERATIONS(final int value) {
			this.value = value;
		}

        public static OPERATIONS fromValue(int value) {
            return (OPERATIONS.valueMap.get(value) == null) ? UNKNOWN : OPERATIONS.valueMap.get(value);
        }
        public int getValue() {
			return value;
		}
	}
	
	/**
	 * [DEVICE_MODE] MODES:
	 */
	public enum MODES
	{
		UNKNOWN(-1, 0x00),
        /**
         * The flag is 1 shifted left by value minus 1, e.g. COMPUTER_PLAYBACK, number 12, gives
         * 0x800.
         */
        BLUETOOTH(1, 0x01),
        SD_PLAYBACK(2, 0x02),
        SD_PLAYBACK_RECORDING(3, 0x04),
        AUX_PLAYBACK(4, 0x08),
        HDMI_PLAYBACK(5, 0x10),
        RCA_PLAYBACK(6, 0x20),
        OPTICAL_PLAYBACK(7, 0x40),
        OTT_PLAYBACK(8, 0x80),
        USB_FLASH_DRIVE_PLAYBACK(9, 0x100),
        HDMI_ARC_PLAYBACK(10, 0x200),
        WIFI_PLAYBACK(11, 0x400),
        COMPUTER_PLAYBACK(12, 0x800);
		
		static final SparseArray<MODES> valueMap = new SparseArray<>();
		static {
			for (MODES theEnum : MODES.values()) {
				valueMap.put(theEnum.getValue(), theEnum);
			}
		}
		
		private final int value;
        /**
         * No getter exposes the flag; only the constructor sets it.
         */
        private final int flag;
		
		private MODES(final int value, final int flag) {
			this.value = value;
            this.flag = flag;
		}

        /**
         * Matches on the mode number, not the flag: fromValue(4) gives AUX_PLAYBACK, though
         * SD_PLAYBACK_RECORDING owns flag 0x04.
         */
        public static MODES fromValue(int value) {
            return (valueMap.get(value) == null) ? UNKNOWN : valueMap.get(value);
        }

        public int getValue() {
            return value;
        }
    }
}
