/*
 * Holds indication operation codes and indication type codes, each enum indexed by code in a
 * SparseArray built during class initialization.
 */
package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

public class Indication
{
	public enum OPERATIONS
	{
		UNKNOWN(-1),
		SUPPORT(2),
		/**
		 * SET is declared after SUPPORT, but the table is keyed by code, so fromCode(0) still
		 * returns SET while the unlisted code 1 returns UNKNOWN.
		 */
		SET(0);

		private final int code;

		private OPERATIONS(int code_) {code = code_;}

		public static OPERATIONS fromCode(int code)
		{
			return lookup.get(code) == null ? UNKNOWN : lookup.get(code);
		}

		public int getCode()
		{ return code; }

		static final SparseArray<OPERATIONS> lookup = new SparseArray<OPERATIONS>();
		static
		{
			for (OPERATIONS t : values())
				lookup.put(t.code, t);
		}
	}

	public enum INDICATIONTYPE
	{
		UNKNOWN(-1),
		VOICE_PROMPT(0x1),
		RGB_LED(0x2);

		private final int code;
		private INDICATIONTYPE(int code_) {code = code_;}

		public int getCode()
		{ return code; }

		static final SparseArray<INDICATIONTYPE> lookup = new SparseArray<INDICATIONTYPE>();
		static
		{
			for (INDICATIONTYPE t : values())
				lookup.put(t.code, t);
		}
	}
}
