package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

/**
 * [FEATURE_CONTROL] OPERATIONS
 */
public class FeatureControl {
	public enum OPERATIONS
	{
		UNKNOWN(-1),
		/**
		 * Codes are listed out of numeric order; SET_FEATURE_CTL is 0x0 and GET_FEATURE_CTL is
		 * 0x1.
		 */
		GET_FEATURE_CONTROL_SUPPORT(0x2),
		GET_FEATURE_CTL_STATUS_ONLY(0x3),
		GET_FEATURE_CTL_SET_ONLY(0x4),
		GET_FEATURE_CTL(0x1),
		SET_FEATURE_CTL(0x0),
		QUERY_FEATURE_CTL_INFO(0x5),
		GET_FEATURE_ADDITIONAL_PARAMETER(0x6),
		SET_FEATURE_ADDITIONAL_PARAMETER(0x7);
		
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

        /**
         * Codes outside 0x0 to 0x7 give UNKNOWN.
         */
        public static OPERATIONS fromValue(int value) {
            return (valueMap.get(value) == null) ? UNKNOWN : valueMap.get(value);
        }
		public int getValue() {
			return value;
		}
	}
	
	/**
	 * [FEATURE_CONTROL] FEATURE_IDS
	 */
	public enum FEATURE_ID
	{
		UNKNOWN(-1),
		/**
		 * Feature IDs are plain codes from 0x00 to 0x0C, not bit masks.
		 */
		AAC(0x00),										// AAC support
		WIDE_BAND_BT_STREAM_SUPPORT(0x01),				// Support for wide band stream
		ANC_SUPPORT(0x02),								// Noise Canceling Support
		RESTORE_DEFAULT_SUPPORT(0x03),					// Restore Default Support
		SIREN_SUPPORT(0x04),							// Siren Support
		DIRECT_MODE_SUPPORT(0x05),						// Direct Mode Support
		HEADPHONE_HIGHGAIN_SUPPORT(0x06),				// HeadPhone High Gain Support
		SPDIF_SUPPORT(0x07),							// SPDIF Support
		POWER_ADAPTER_HIGH_WATTAGE_SUPP(0x08),			// Power Adapter High Wattage Support
		HIGH_RES_AUDIO_PLAY_SUPP(0x09),					// Support of HD/HR audio playback
		HRTF(0x0A),										// HRTF feature support
		AUTO_SLEEP(0x0B),
		CHILD_LOCK(0x0C);
		/**
		 * This enum has no fromValue, so an unmatched feature ID gets null from this map.
		 */
		static final SparseArray<FEATURE_ID> valueMap = new SparseArray<>();
		static {
			for (FEATURE_ID theEnum : FEATURE_ID.values()) {
				valueMap.put(theEnum.getValue(), theEnum);
			}
		}
		
		private final int value;
		
		private FEATURE_ID(final int value) {
			this.value = value;
		}
		
		public int getValue() {
			return value;
		}
	}
}
