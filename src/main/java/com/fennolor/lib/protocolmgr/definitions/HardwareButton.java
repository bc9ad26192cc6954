/*
 * Defines the code tables for hardware button messages: operation codes, button identifiers each
 * paired with a single-bit mask, and button option values. Each enum registers its constants in a
 * SparseArray keyed by code in a static block. OPERATIONS and BUTTONS expose fromCode, which maps
 * unlisted codes to UNKNOWN. BUTTON_OPTION exposes only its package-private table.
 */
package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

public class HardwareButton
{
	public enum OPERATIONS
	{
		UNKNOWN(-1),
		HW_SUPPORT(5),
		HW_BTN_SUPPORTED_STATE(6),
		HW_BTN_SET(7),
		HW_BTN_GET(8),
		HW_BTN_GET_ENABLE_STATE(9),
		HW_BTN_SUPPORTED_OPTION(10),
		HW_BTN_SET_ENABLE_STATE_OPTION(11),
		HW_BTN_GET_ENABLE_STATE_OPTION(12);

		private final int code;

		private OPERATIONS(int code_) {code = code_;}

		public static OPERATIONS fromCode(int code) {
			// Operation codes start at 5, so codes 0 through 4 resolve to UNKNOWN.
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

	public enum BUTTONS
	{
		/**
		 * For codes 1 through 30 the mask is 1 << (code - 1), so MIC_MUTE with code 5 gives 0x10.
		 * MULTI_FUNC_BTN and SOURCE set bits 30 and 41 instead.
		 */
		UNKNOWN(-1, 0x0),
		SBX(1, 0x01),
		SCOUT(2, 0x02),
		DIALOG_PLUS(3, 0x04),
		VOICE_FOCUS(4, 0x08),
		MIC_MUTE(5, 0x10),
		BT_CONNECT(6, 0x20),
		BT_CALL_PICKUP(7, 0x40),
		MASTER_MUTE(8, 0x80),
		NOISE_REDUCTION(9, 0x100),
		MP3_PLAY_PAUSE(10, 0x200),
		MP3_PREVIOUS_TRACK(11, 0x400),
		MP3_NEXT_TRACK(12, 0x800),
		MP3_PREVIOUS_FOLDER(13, 0x1000),
		MP3_NEXT_FOLDER(14, 0x2000),
		MP3_VOICE_PLAYBACK_START_STOP(15, 0x4000),
		MP3_VOICE_RECORD_START_STOP(16, 0x8000),
		VIP(17, 0x10000),
		MEGAPHONE(18, 0x20000),
		ROAR(19, 0x40000),
		VXX(20, 0x80000),
		MEGAPHONE_VOICEFX_SHORTCUT(21, 0x100000),
		SCREAM(22, 0x200000),
		TERRABASS(23, 0x400000),
		SUPERWIDE(24, 0x800000),
		XFI(25, 0x1000000),
		XFI_SUPERWIDE(26, 0x2000000),
		NIGHT(27, 0x4000000),
		XFI_NIGHT(28, 0x8000000),
		POWER(29, 0x10000000),
		SUPER_XFI(30, 0x20000000),
		MULTI_FUNC_BTN(34, 0x40000000),
		/**
		 * The L suffix is required because bit 41 does not fit in an int literal.
		 */
		SOURCE(41, 0x20000000000L);

		private final int code;
		private final long mask;

		private BUTTONS(int code_, long mask_)
		{
			code = code_;
			mask = mask_;
		}

		public static BUTTONS fromCode(int code) {
			return lookup.get(code) == null ? UNKNOWN : lookup.get(code);
		}

		public int getCode()
		{ return code; }

		static final SparseArray<BUTTONS> lookup = new SparseArray<BUTTONS>();
		static {
			for (BUTTONS e : values())
				lookup.put(e.code, e);
		}
	}

	public enum BUTTON_OPTION
	{
		UNKNOWN(-1),
		X_FI_SUPERWIDE_MODE_1(0x00),
		X_FI_SUPERWIDE_MODE_2(0x01),
		X_FI_NIGHT(0x02),
		DOLBY_NIGHT(0x03);

		private final int code;
		private BUTTON_OPTION(int code_) {code = code_;}

		static final SparseArray<BUTTON_OPTION> lookup = new SparseArray<BUTTON_OPTION>();
		static {
			for (BUTTON_OPTION o : values())
				lookup.put(o.code, o);
		}
	}
}
