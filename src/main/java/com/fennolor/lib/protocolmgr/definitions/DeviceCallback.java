/*
 * Defines callback operation codes and a set of callback event flags for device info. Each
 * CALLBACKMASK constant pairs an event number with a single-bit mask, so several events can share
 * one bit field, e.g. 0x12 has the FACTORY_RESET and GET_TIME bits set.
 */
package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

/**
 * [DEVICE_INFO] CALLBACK_BITMASK
 *
 */
public class DeviceCallback {
    public enum OPERATIONS
    {
    	UNKNOWN(-1),
    	CALLBACK(0),
        SUPPORT(0x01);
    	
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
            return (valueMap.get(value) == null) ? UNKNOWN : valueMap.get(value);
        }
		public int getValue() {
			return value;
		}
    }
	
	/**
     * [DEVICE_INFO] CALLBACK_BITMASK
     */
    public enum CALLBACKMASK
    {
    	/**
    	 * UNKNOWN carries mask 0, so it matches no set bit.
    	 */
    	UNKNOWN(-1, 0x0),
    	/**
    	 * Event numbers start at 1, so each mask is 1 shifted left by value minus 1; EXIT_OTT,
    	 * number 7, gets 0x40.
    	 */
    	GET_VERSION(1, 0x1),
    	FACTORY_RESET(2, 0x2),
    	SHOW_ABOUT_PAGE(3, 0x4),
        SHOW_WIFI_SETUP_PAGE(4, 0x8),
    	GET_TIME(5, 0x10),
    	ENTER_OTT(6, 0x20),
        EXIT_OTT(7, 0x40);
    	
    	/**
    	 * Keyed by event number, not mask: valueMap.get(4) is SHOW_WIFI_SETUP_PAGE, whose mask is
    	 * 0x8.
    	 */
    	static final SparseArray<CALLBACKMASK> valueMap = new SparseArray<>();
		static {
			for (CALLBACKMASK theEnum : CALLBACKMASK.values()) {
				valueMap.put(theEnum.getValue(), theEnum);
			}
		}
		
		private final int value;
        private final long mask;
		
		private CALLBACKMASK(final int value, final long mask) {
			this.value = value;
            this.mask = mask;
		}

        public int getValue() {
            return value;
        }

        public long getMask() {
            return mask;
        }
    }
}
