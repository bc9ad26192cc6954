/*
 * Defines the code tables for LED control messages: operations, on/off state, target kind,
 * lighting modes, customization parameters and slot-support queries. Each enum registers its
 * constants in a SparseArray keyed by code during class initialization. OPERATIONS, CUSTOMIZATION
 * and SLOT_SUPPORT add fromCode, which substitutes UNKNOWN for unlisted codes. The other enums
 * expose only the package-private table.
 */
package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

public class LEDControl
{
	public enum OPERATIONS
	{
		UNKNOWN(-1),
		GET_LED_INFO(0x00),
		GET_SUPPORTED_MODES(0x01),
		GET_SUPPORTED_MODE_CUSTOMIZATION(0x02),
		GET_SUPPORTED_MODE_CUSTOMIZATION_PARAMETER_SUPPORT(0x03),
		SET_LED_GROUPING(0x04),
		GET_LED_GROUPING(0x05),
		SET_ENABLED(0x06),
		GET_ENABLED(0x07),
		SET_LED_MODE(0x08),
		GET_LED_MODE(0x09),
		SET_LED_MODE_CUSTOMIZATION(0x0a),
		GET_LED_MODE_CUSTOMIZATION(0x0b),
		SET_RESTART(0x0c),
		GET_LED_TRANSITION_COUNTER(0x0d),
		GET_LED_SLOT_SUPPORT(0x0e),
		SET_ACTIVE_LED_SLOT(0x0f),
		GET_ACTIVE_LED_SLOT(0x10),
		SAVE_LED_PROFILE(0x11),
		/**
		 * Codes jump from 0x11 to 0x14, so fromCode(0x12) and fromCode(0x13) return UNKNOWN.
		 */
		GET_LED_PROFILE_NAME_SUPPORT(0x14),
		SET_LED_PROFILE_NAME(0x15),
		GET_LED_PROFILE_NAME(0x16),
		SET_LED_PROFILE_STATE(0x17),
		GET_LED_PROFILE_STATE(0x18),
		RESTORE_LED_PROFILE(0x19),
		COPY_LED_PROFILE(0x1a),
		SWAP_LED_PROFILE(0x1b);

		private final int code;

		private OPERATIONS(int code_) {code = code_;}

		public static OPERATIONS fromCode(int code) {
			return lookup.get(code) == null ? UNKNOWN : lookup.get(code);
		}

		public int getCode()
		{ return code; }

		/**
		 * The table is filled only after all constants exist. A constructor could not add itself
		 * here, because lookup is still null while the constants are being built.
		 */
		static final SparseArray<OPERATIONS> lookup = new SparseArray<OPERATIONS>();
		static {
			for (OPERATIONS e : values())
				lookup.put(e.code, e);
		}
	}

	public enum LED_STATE
	{
		UNKNOWN(-1),
		DISABLE(0x00),
		ENABLE(0x01);

		private final int code;

		private LED_STATE(int code_) {code = code_;}

		/**
		 * DISABLE is 0 and ENABLE is 1, so any other value finds no entry in the table.
		 */
		static final SparseArray<LED_STATE> lookup = new SparseArray<LED_STATE>();
		static {
			for (LED_STATE e : values())
				lookup.put(e.code, e);
		}
	}

	public enum TARGET_TYPE
	{
		UNKNOWN(-1),
		MODE(0x00),
		PROFILE(0x01);

		private final int code;

		private TARGET_TYPE(int code_) {code = code_;}

		public int getCode()
		{ return code; }

		static final SparseArray<TARGET_TYPE> lookup = new SparseArray<TARGET_TYPE>();
		static {
			for (TARGET_TYPE e : values())
				lookup.put(e.code, e);
		}
	}

	public enum MODES
	{
		/**
		 * Mode codes start at 1, so code 0 has no entry and the table returns null for it.
		 */
		UNKNOWN(-1),
		COLOUR_CYCLE(0x1),
		SPECTRUM_ANALYZER(0x2),
		STATIC(0x3),
		WAVE(0x4),
		PULSATE(0x5),
		BLINK(0x6),
		MORPH(0x7),
		AURORA(0x8);

		private final int code;

		private MODES(int code_) {code = code_;}

		public int getCode()
		{ return code; }

		static final SparseArray<MODES> lookup = new SparseArray<MODES>();
		static {
			for (MODES e : values())
				lookup.put(e.code, e);
		}
	}

	public enum CUSTOMIZATION
	{
		UNKNOWN(-1),
		COLOUR(0x1),
		COLOUR2(0x2),
		SPEED(0x3),
		DIRECTION(0x4),
		GRADIENT(0x5),
		/**
		 * Code 0x6 is skipped, so CUSTOMIZATION.fromCode(6) returns UNKNOWN.
		 */
		LEFT_RIGHT(0x7);

		private final int code;

		private CUSTOMIZATION(int code_) {code = code_;}

		public static CUSTOMIZATION fromCode(int code) {
			return lookup.get(code) == null ? UNKNOWN : lookup.get(code);
		}

		public int getCode()
		{ return code; }

		static final SparseArray<CUSTOMIZATION> lookup = new SparseArray<CUSTOMIZATION>();
		static {
			for (CUSTOMIZATION e : values())
				lookup.put(e.code, e);
		}
	}

	public enum SLOT_SUPPORT
	{
		UNKNOWN(-1),
		GENERAL(0x0),
		SLOT_INFO(0x1);

		private final int code;

		private SLOT_SUPPORT(int code_) {code = code_;}

		static final SparseArray<SLOT_SUPPORT> lookup = new SparseArray<SLOT_SUPPORT>();
		static {
			for (SLOT_SUPPORT e : values())
				lookup.put(e.code, e);
		}

		/**
		 * This method is declared after the static block, but it reads lookup only when called. By
		 * then class initialization has already filled the table.
		 */
		public static SLOT_SUPPORT fromCode(int code) {
			return lookup.get(code) == null ? UNKNOWN : lookup.get(code);
		}
	}
}
