/*
 * Holds the set (0) and get (1) operation codes for audio level requests.
 */
package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

/**
 * [AUDIO_LEVEL] OPERATIONS
 */
public class AudioLevel {
	public enum OPERATIONS
	{
		UNKNOWN(-1),
		SET_AUDIO_LEVEL(0x0),
		GET_AUDIO_LEVEL(0x01);
		
		/**
		 * Filled from the private value field directly, since this enum declares no getValue().
		 */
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
	}
}
