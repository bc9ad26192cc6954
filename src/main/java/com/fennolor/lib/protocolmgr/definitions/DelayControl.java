/*
 * Holds delay-control operation codes, where 0 queries the supported range, with fromValue for
 * decoding a received code.
 */
package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

/**
 * [DELAY_CONTROL] OPERATIONS
 */
public class DelayControl {
	public enum OPERATIONS
	{
		UNKNOWN(-1),
		GET_DELAY_RANGE_SUPPORT(0x0),
		SET_DELAY(0x01),		
		GET_DELAY(0x02);
		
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

        /**
         * Codes above 2 or below -1 map to UNKNOWN rather than null.
         */
        public static OPERATIONS fromValue(int value) {
            return (valueMap.get(value) == null) ? UNKNOWN : valueMap.get(value);
        }
	}
}
