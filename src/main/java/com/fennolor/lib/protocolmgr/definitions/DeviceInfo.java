package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

/**
 * [DEVICE_INFO] OPERATIONS
 */
public class DeviceInfo {
    public enum OPERATIONS
    {
    	/**
    	 * There is no UNKNOWN here; fromValue returns GENERAL for any code with no match.
    	 */
    	GENERAL(0x10),									// Generic Information
    	FIRMWARE_VER(0x07),								// Firmware Version 
    	FIRMWARE_VER_STRING(0x11),						// Firmware version in string
    	/**
    	 * Codes are not in numeric order, so they have to be matched by value, not by position in
    	 * the list.
    	 */
    	FIRMWARE_VER_STRING_IROARGO(0x0f),				// Firmware version in string for Iroargo
    	SERIAL_NUMBER_STRING(0x13),						// Serial Number in string
    	SPECIAL_HANDLING_SUB_FW(0x08);					// Special Handling of Sub FwVersion
    	
    	static final SparseArray<OPERATIONS> valueMap = new SparseArray<>();
		static {
			for (OPERATIONS theEnum : OPERATIONS.values()) {
				valueMap.put(theEnum.value, theEnum);
			}
		}
		
		private final int value;
		
		private OPERATIONS(final int value) {
			this.value = value;
		}

        public static OPERATIONS fromValue(int value) {
            // An unmatched code silently becomes GENERAL (0x10), so an unexpected code is read as
            // a general information request.
            return (valueMap.get(value) == null) ? GENERAL : valueMap.get(value);
        }

    }
}
