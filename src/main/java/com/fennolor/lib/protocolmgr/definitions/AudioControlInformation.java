/*
 * Enumerates the audio-control channel types, from speaker and headphone levels through the
 * various inputs to the subwoofer, by numeric code, with a table for looking a constant up by its
 * code.
 */
package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

public class AudioControlInformation 
{
    /**
     * [AUDIOCTL] AUDIO_CTRL_TYPE
     */	
	public enum AUDIO_CTRL_TYPE 
	{
		UNKNOWN(-1),
		/**
		 * UNDEFINED takes code 0 while UNKNOWN holds -1; they are separate constants and separate
		 * table keys.
		 */
		UNDEFINED(0),
		SPEAKER_LEVEL(1),
		HEADPHONE_LEVEL(2),
		MIC_INPUT_LEVEL(3),
		LINE_INPUT_LEVEL(4),
		WUH_REC_LEVEL(5),
		USB_INPUT_LEVEL(6),
		BLUETOOTH_INPUT_LEVEL(7),
		ROOM_CALIBRATION_LEVEL(8),
		SPDIF_INPUT_LEVEL(9),
		AUX_INPUT_LEVEL(10),
		SMART_DEVICE_INPUT_LEVEL(11),
		EXTERNAL_MIC_INPUT_LEVEL(12),
		SUBWOOFER_LEVEL(13);
		
		static final SparseArray<AUDIO_CTRL_TYPE> valueMap = new SparseArray<>();
		static {
			for (AUDIO_CTRL_TYPE theEnum : AUDIO_CTRL_TYPE.values()) {
				valueMap.put(theEnum.getValue(), theEnum);
			}
		}
		
		private final int value;
		private AUDIO_CTRL_TYPE(final int value) {
			this.value = value;
		}
		
		public int getValue() {
			return value;
		}
	}
}
