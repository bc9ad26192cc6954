/*
 * Holds the operation codes to set (0), get (1) or query support for (2) audio prompts, with a
 * code-to-constant table.
 */
package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

/**
 * [AUDIO_PROMPT] OPERATIONS
 */
public class AudioPrompt {
	public enum OPERATIONS
	{
		UNKNOWN(-1),
		SET_AUDIO_PROMPT(0x0),
		GET_AUDIO_PROMPT(0x01),
		SUPPORT_AUDIO_PROMPT(0x02);

		/**
		 * Without a fromValue helper, get() here returns null for codes outside -1 to 2.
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
