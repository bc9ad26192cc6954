/*
 * Defines device name operation codes (set, get, query support) and the two kinds of name a
 * request can target, the Bluetooth name and the product display name.
 */
package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

/**
 * [DEVICE_NAME] OPERATIONS
 */
public class DeviceName {	
	public enum OPERATIONS
	{
		UNKNOWN(-1),
		SET_DEVICE_NAME(0x0),
		GET_DEVICE_NAME(0x01),
		GET_DEVICE_NAME_SUPPORT(0x02);
		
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
		
		/**
		 * Returns UNKNOWN for codes outside -1 to 2 instead of null.
		 */
		public static OPERATIONS fromValue(int value) {
			return (valueMap.get(value) == null) ? UNKNOWN : valueMap.get(value);
		}
		
		public int getValue() {
			return value;
		}
	}
	
	/**
	 * [DEVICE_NAME] NAMES
	 */
	public enum TYPE
	{
		UNKNOWN(-1),
		BLUETOOTH_NAME(0x0),
		PRODUCT_DISPLAY_NAME(0x01);
		
		/**
		 * TYPE has no fromValue, so a lookup on this table returns null for any code other than
		 * -1, 0 or 1.
		 */
		static final SparseArray<TYPE> valueMap = new SparseArray<>();
		static {
			for (TYPE theEnum : TYPE.values()) {
				valueMap.put(theEnum.getValue(), theEnum);
			}
		}
		
		private final int value;
		
		private TYPE(final int value) {
			this.value = value;
		}
		
		public int getValue() {
			return value;
		}
	}
}
