/*
 * Maps integer file-transfer type codes to TYPES constants through a code-keyed table, returning
 * UNKNOWN for unlisted codes.
 */
package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

public class FileTransferToDevice
{
	public enum TYPES
	{
		UNKNOWN(-1),
		WITHOUT_ACK(1),
		WITH_RESUME_SUPPORT(2),
		SETUP(3),
		DATA(4),
		SHIFT_WINDOW(5),
		INFORMATION(6),
		TRIGGER(7);

		private final int code;

		private TYPES(int code_) {code = code_;}

		public static TYPES fromCode(int code)
		{
			// SparseArray.get returns null on a miss, so codes such as 0 or 8 yield UNKNOWN.
			return lookup.get(code) == null ? UNKNOWN : lookup.get(code);
		}

		static final SparseArray<TYPES> lookup = new SparseArray<TYPES>();
		static
		{
			for (TYPES t : values())
				lookup.put(t.code, t);
		}
	}
}
