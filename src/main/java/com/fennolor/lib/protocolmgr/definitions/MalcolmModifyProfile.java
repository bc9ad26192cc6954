/*
 * Maps profile-modification operation codes 0 through 6 to OPERATION constants and back, returning
 * UNKNOWN for any other code.
 */
package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

public class MalcolmModifyProfile
{
	public enum OPERATION
	{
		UNKNOWN(-1),
		SAVE(0),
		RESTORE(1),
		RESTORE_WITH_TARGET(2),
		COPY(3),
		SWAP(4),
		SET_ENABLE(5),
		GET_ENABLE(6);

		private final int code;

		private OPERATION(int code_) {code = code_;}

		public static OPERATION fromCode(int code)
		{ return OPERATION.lookup.get(code) == null ? UNKNOWN : OPERATION.lookup.get(code);	}

		public int getCode()
		{ return code; }

		static final SparseArray<OPERATION> lookup = new SparseArray<OPERATION>();
		static
		{
			for (OPERATION e : values())
				lookup.put(e.code, e);
		}
	}
}
