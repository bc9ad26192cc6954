/*
 * Indexes module identifier codes by value in a SparseArray. The codes are sparse, for example
 * 0x49 and 0x8F, and with no fromCode a miss returns null.
 */
package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

public class MalcolmModuleID
{
	public enum MODULEID
	{
		UNKNOWN(-1),
		SWEEP_TONE_MANAGER(0x49),
		ROOM_CALIBRATION_MANAGER(0x8F),
		VOICE_INPUT_MANAGER(0x95),
		PLAYBACK_MANAGER(0x96),
		DOLBY_DIGITAL_DECODER(0x97);

		private final int code;
		private MODULEID(int code_) {code = code_;}

		public int getCode()
		{ return code; }

		static final SparseArray<MODULEID> lookup = new SparseArray<MODULEID>();
		static
		{
			for (MODULEID e : values())
				lookup.put(e.code, e);
		}
	}
}
