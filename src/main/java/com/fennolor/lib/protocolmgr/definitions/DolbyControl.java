/*
 * Defines Dolby control operation codes, the feature-support bits and the audio processing modes.
 * OPERATIONS decodes a received code with fromValue, DOLBYCTRL pairs each feature's bit position
 * with its single-bit mask, and DAPMODE pairs each mode code with a flags value. Each enum fills a
 * static SparseArray from its codes once its constants are built.
 */
package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

public class DolbyControl
{

	/**
    * [DOLBY_CONTROL] DOLBY_OPERATIONS: 
    */
    public enum OPERATIONS
    {
        UNKNOWN(-1),
    	GET_DOLBY_CONTROL_SUPPORT(0x0),
    	SET_DOLBY_SURROUND_UPMIXING(0x01),
    	GET_DOLBY_SURROUND_UPMIXING(0x02),
    	SET_SURROUND_VIRTUALIZER(0x03),
    	GET_SURROUND_VIRTUALIZER(0x04),
    	SET_CONTENT_POSTPROCESSING(0x05),
    	GET_CONTENT_POSTPROCESSING(0x06),
    	SET_AUDIO_PROCESS_MODE(0x07),
    	GET_AUDIO_PROCESS_MODE(0x08),
    	GET_AUDIO_PROCESS_MODE_SUPPORT(0x09),
    	SET_DYNAMIC_RANGE_CONTROL(0xa),
    	GET_DYNAMIC_RANGE_CONTROL(0xb),
    	SET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR(0xc),
    	GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR(0xd),
    	SET_LEGACY_DECODING(0xe),
    	GET_LEGACY_DECODING(0xf),
    	SET_LOUDNESS_MANAGEMENT(0x10),
    	GET_LOUDNESS_MANAGEMENT(0x11),
    	GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT(0x12),
        SET_HEIGHT_CUE_FILTER(0x13),
        GET_HEIGHT_CUE_FILTER(0x14),
        SET_BASS_MANAGEMENT(0x15),
        /**
         * Codes are gapless from 0x0 to 0x16, so fromValue resolves any value 0 to 22 and gives
         * UNKNOWN for others.
         */
        GET_BASS_MANAGEMENT(0x16);
    	
    	static final SparseArray<OPERATIONS> valueMap = new SparseArray <>();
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
        	return this.value;
        }
	}
    
	/**
     * [DOLBY_CONTROL] DOLBY_CONTROL_FEATURE_SUPPORT_BITMASK
     */
    public enum DOLBYCTRL
    {
        /**
         * UNKNOWN has position -1 and mask 0, so no feature bit maps to it.
         */
        UNKNOWN(-1, 0x0),
    	DOLBY_SURROUND_UPMIXING(0, 0x0001),
    	SURROUND_VIRTUALIZER(1, 0x0002),
    	CONTENT_POSTPROCESSING(2, 0x0004),
    	DOLBY_AUDIO_PROCESS_MODE(3, 0x0008),
    	DYNAMIC_RANGE_CONTROL(4, 0x0010),
    	DYNAMIC_RANGE_CONTROL_SCALE_FACTOR(5, 0x0020),
    	LEGACY_DECODING(6, 0x0040),
    	LOUDNESS_MANAGEMENT(7, 0x0080),
        HEIGHT_CUE_FILTER(8, 0x0100),
        /**
         * For every real feature the mask is 1 shifted left by its position, e.g. BASS_MANAGEMENT
         * at 9 gives 0x200.
         */
        BASS_MANAGEMENT(9, 0x0200);
    	
    	static final SparseArray<DOLBYCTRL> valueMap = new SparseArray<>();
		static {
			for (DOLBYCTRL theEnum : DOLBYCTRL.values()) {
				valueMap.put(theEnum.value, theEnum);
			}
		}
		
		private final int value;
		/**
		 * Neither value nor mask has a getter, so only code inside DolbyControl can read them.
		 */
		private final long mask;
		
		private DOLBYCTRL(final int value, final long bitMask) {
			this.value = value;
			this.mask = bitMask;
		}
    }
    
    /**
     * [DOLBY_CONTROL] DAP_MODE
     */
    public enum DAPMODE
    {
    	/**
    	 * UNKNOWN uses 0xFF for flags, unlike the real modes, whose flags equal their codes 0 to
    	 * 2.
    	 */
    	UNKNOWN(-1, 0xFF),
    	MOVIE(0, 0x0),
    	MUSIC(1, 0x01),
    	NIGHT(2, 0x02);
    	
    	static final SparseArray<DAPMODE> valueMap = new SparseArray<>();
		static {
			for (DAPMODE theEnum : DAPMODE.values()) {
				valueMap.put(theEnum.getValue(), theEnum);
			}
		}
		
		private final int value;
		/**
		 * No getter reads flags; getValue returns the mode code only.
		 */
		private final long flags;
		
		private DAPMODE(final int value, final long flags) {
			this.value = value;
			this.flags = flags;
		}
		
		public int getValue() {
			return this.value;
		}
    }
}
