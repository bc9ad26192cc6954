/*
 * Converts relay-message operation codes to OPERATIONS constants and back, using a table filled
 * once when the enum initializes.
 */
package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

public class GetRelayMessageInfo
{
	public enum OPERATIONS
	{
		UNKNOWN(-1),
		GET_DEVICE_B_CONNECTION_STATE(1),
		DISCOVER_CONNECTED_DEVICE(2);

		private final int code;

		private OPERATIONS(int code_) {code = code_;}

		public static OPERATIONS fromCode(int code) {
			// Unlisted codes such as 3 fall back to UNKNOWN, and -1 finds UNKNOWN directly in the
			// table.
			return lookup.get(code) == null ? UNKNOWN : lookup.get(code);
		}

		public int getCode()
		{ return code; }

		static final SparseArray<OPERATIONS> lookup = new SparseArray<OPERATIONS>();
		static {
			for (OPERATIONS e : values())
				lookup.put(e.code, e);
		}
	}
}
