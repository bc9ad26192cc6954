/*
 * Holds the set (0) and get (1) operation codes for audio mute requests, plus a code-to-constant
 * table.
 */
package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

/**
 * [AUDIO_MUTE] OPERATIONS
 */
public class AudioMute {
	public enum OPERATIONS
	{
		UNKNOWN(-1),
		SET_AUDIO_MUTE(0x0),
		GET_AUDIO_MUTE(0x01);

		/**
		 * The static block runs after every constant is built, so all of them get registered.
		 */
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
		
		public int getValue() {
			return value;
		}
	}
}
