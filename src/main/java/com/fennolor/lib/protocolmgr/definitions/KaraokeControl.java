/*
 * Lists karaoke control codes: operations, value formats, control identifiers with bit masks, and
 * reverb presets. Every enum fills a code-keyed SparseArray in its static block. Only OPERATIONS
 * offers fromCode, which returns UNKNOWN for unlisted codes.
 */
package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

public class KaraokeControl
{
	public enum OPERATIONS
	{
		UNKNOWN(-1),
		/**
		 * After code 0, operations come in set, get and support triples, one triple for each
		 * KARAOKECTRL entry. The set code is 3 * ctrl + 1, so BASS_LEVEL (1) gives SET 4, GET 5
		 * and SUPPORT 6.
		 */
		GET_KARAOKE_SUPPORT(0),
		SET_ECHO_LEVEL(1),
		GET_ECHO_LEVEL(2),
		GET_ECHO_LEVEL_SUPPORT(3),
		SET_BASS_LEVEL(4),
		GET_BASS_LEVEL(5),
		GET_BASS_LEVEL_SUPPORT(6),
		SET_TREBLE_LEVEL(7),
		GET_TREBLE_LEVEL(8),
		GET_TREBLE_LEVEL_SUPPORT(9),
		SET_REVERB_PRESET(10),
		GET_REVERB_PRESET(11),
		GET_REVERB_PRESET_SUPPORT(12),
		SET_REVERB_LEVEL(13),
		GET_REVERB_LEVEL(14),
		GET_REVERB_LEVEL_SUPPORT(15),
		SET_PITCH_SHIFT_LEVEL(16),
		GET_PITCH_SHIFT_LEVEL(17),
		GET_PITCH_SHIFT_LEVEL_SUPPORT(18);

		private final int code;

		private OPERATIONS(int code_) {code = code_;}

		public static OPERATIONS fromCode(int code)
		{
			return lookup.get(code) == null ? UNKNOWN : lookup.get(code);
		}

		static final SparseArray<OPERATIONS> lookup = new SparseArray<OPERATIONS>();
		static
		{
			for (OPERATIONS t : values())
				lookup.put(t.code, t);
		}
	}

	public enum KARAOKEFORMAT
	{
		UNKNOWN(-1),
		UNSIGNED(0),
		SIGNED(1),
		FLOAT(2);

		private final int code;

		private KARAOKEFORMAT(int code_) {code = code_;}

		static final SparseArray<KARAOKEFORMAT> lookup = new SparseArray<KARAOKEFORMAT>();
		static
		{
			for (KARAOKEFORMAT t : values())
				lookup.put(t.code, t);
		}
	}

	public enum KARAOKECTRL
	{
		UNKNOWN(-1, 0x0),
		/**
		 * Each mask is 1 << code, so REVERB_PRESET with code 3 gives 0x8. UNKNOWN holds no bit.
		 */
		ECHO_LEVEL(0, 0x1),
		BASS_LEVEL(1, 0x2),
		TREBLE_LEVEL(2, 0x4),
		REVERB_PRESET(3, 0x8),
		REVERB_LEVEL(4, 0x10),
		PITCH_SHIFT_LEVEL(5, 0x20);

		private final int code;
		private final long mask;

		private KARAOKECTRL(int code_, long mask_)
		{
			code = code_;
			mask = mask_;
		}

		static final SparseArray<KARAOKECTRL> lookup = new SparseArray<KARAOKECTRL>();
		static
		{
			for (KARAOKECTRL t : values())
				lookup.put(t.code, t);
		}
	}

	public enum REVERBPRESET
	{
		UNKNOWN(-1),
		/**
		 * Preset codes run without gaps from 0 to 9, so a table lookup of 10 returns null.
		 */
		NEUTRAL(0),
		ECHO(1),
		HALL(2),
		STADIUM(3),
		CATHERAL(4),
		STAGE(5),
		PHONE(6),
		LIVING_ROOM(7),
		BATH_ROOOM(8),
		SMALL_ROOM(9);

		private final int code;

		private REVERBPRESET(int code_) {code = code_;}

		static final SparseArray<REVERBPRESET> lookup = new SparseArray<REVERBPRESET>();
		static
		{
			for (REVERBPRESET t : values())
				lookup.put(t.code, t);
		}
	}

}
