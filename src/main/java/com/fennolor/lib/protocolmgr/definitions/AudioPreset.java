/*
 * Defines three code sets for voice-effect presets: the preset identities, the two uses a preset
 * applies to, and the operations that set, read or list presets. Each enum keeps a static
 * SparseArray from code to constant, and fromValue turns a received code into a constant, falling
 * back to UNKNOWN when the code is not listed.
 */
package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

/**
 * [BMC_PATCHER] AUDIO_PRESET
 */
public class AudioPreset {
	public enum PRESETS
	{
		UNKNOWN(-1),
		NEUTRAL(0x00),
		MALE(0x01),
		FEMALE(0x02),
		KID(0x03),
		ELDERLY(0x04),
		DEEP_VOICE(0x05),
		FROM_UP_NORTH(0x06),
		UNSTABLE(0x07),
		EMO(0x08),
		ELF(0x09),
		DWARF(0x0A),
		DEMON(0x0B),
		INFILTRATOR(0x0C),
		BRUTE(0x0D),
		ORC(0x0E),
		MARINE(0x0F),
		CHIPMUNK(0x10),
		ROBOT(0x11),
		YELL(0x12);

		static final SparseArray<PRESETS> valueMap = new SparseArray<>();
		static {
			for (PRESETS theEnum : PRESETS.values()) {
				valueMap.put(theEnum.getValue(), theEnum);
			}
		}
		
		private final int value;
		
		private PRESETS(final int value) {
			this.value = value;
		}

        /**
         * Looks the code up in valueMap; a miss gives null, which becomes UNKNOWN, so 0x12 yields
         * YELL and 0x13 yields UNKNOWN.
         */
        public static PRESETS fromValue(int value) {
            return (valueMap.get(value) == null) ? UNKNOWN : valueMap.get(value);
        }
		public int getValue() {
			return value;
		}
	}
	
	/**
	 * [BMC_PATCHER] VOICEFX_PRESET_OPERATIONS
	 */
	public enum TYPES
	{
		/**
		 * Codes start at 0x01, so fromValue(0) returns UNKNOWN.
		 */
		UNKNOWN(-1),
		VOICEFX_FOR_RECORDING(0x01),
		VOICEFX_FOR_MEGAPHONE(0x02);
		
		static final SparseArray<TYPES> valueMap = new SparseArray<>();
		static {
			for (TYPES theEnum : TYPES.values()) {
				valueMap.put(theEnum.value, theEnum);
			}
		}
		
		/**
		 * No getValue is declared, so only code inside AudioPreset can read this.
		 */
		private final int value;
		
		private TYPES(final int value) {
			this.value = value;
		}

        public static TYPES fromValue(int value) {
            return (valueMap.get(value) == null) ? UNKNOWN : valueMap.get(value);
        }
	}
	
	public enum OPERATIONS
	{
		UNKNOWN(-1),
		SET_ACTIVE_PRESET(0x0),
		GET_ACTIVE_PRESET(0x01),
		SET_ACTIVE_PRESET_WITH_VOICE_PREVIEW(0x02),
		/**
		 * Highest operation code is 3; fromValue(4) returns UNKNOWN.
		 */
		GET_SUPPORTED_PRESETS(0x03);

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

        public static OPERATIONS fromValue(int value) {
            return (valueMap.get(value) == null) ? UNKNOWN : valueMap.get(value);
        }
		public int getValue() {
			return value;
		}
		
		
	}
}
