/*
 * Enumerates parameter command identifiers, each carrying a code and a mask value, and builds two
 * lookup tables in one static pass: a SparseArray by code and a HashMap by mask. fromMask resolves
 * a mask back to its constant and returns UNKNOWN when nothing matches. The mask is not a bit
 * field here. It equals the code for codes 0 through 62 and jumps to 0x70 for the last three
 * entries.
 */
package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

import java.util.HashMap;

public class MalcolmParam
{
	public enum MALCOLMCOMMANDID
	{
		UNKNOWN                            (-1, 0x00L),
		/**
		 * This constant shares mask 0 with UNKNOWN. Because values() runs in declaration order and
		 * HashMap.put replaces the earlier entry, fromMask(0) returns CMSS_3D_ENABLE, not UNKNOWN.
		 */
		CMSS_3D_ENABLE                     ( 0, 0x00L),
		CMSS_3D_IMMERSION                  ( 1, 0x01L),
		DIALOG_PLUS_ENABLE                 ( 2, 0x02L),
		DIALOG_PLUS_STRENGTH               ( 3, 0x03L),
		SVM_ENABLE                         ( 4, 0x04L),
		SVM_STRENGTH                       ( 5, 0x05L),
		SVM_MODE                           ( 6, 0x06L),
		CRYSTALIZER_ENABLE                 ( 7, 0x07L),
		CRYSTALIZER_LEVEL                  ( 8, 0x08L),
		GRAPHIC_EQ_ENABLE                  ( 9, 0x09L),
		GRAPHIC_EQ_PREAMP_GAIN             (10, 0x0AL),
		GRAPHIC_EQ_GAIN_0                  (11, 0x0BL),
		GRAPHIC_EQ_GAIN_1                  (12, 0x0CL),
		GRAPHIC_EQ_GAIN_2                  (13, 0x0DL),
		GRAPHIC_EQ_GAIN_3                  (14, 0x0EL),
		GRAPHIC_EQ_GAIN_4                  (15, 0x0FL),
		GRAPHIC_EQ_GAIN_5                  (16, 0x10L),
		GRAPHIC_EQ_GAIN_6                  (17, 0x11L),
		GRAPHIC_EQ_GAIN_7                  (18, 0x12L),
		GRAPHIC_EQ_GAIN_8                  (19, 0x13L),
		GRAPHIC_EQ_GAIN_9                  (20, 0x14L),
		BASS_MANAGMENT_ENABLE              (21, 0x15L),
		BASS_MANAGMENT_CROSSOVER_FREQ      (22, 0x16L),
		XBASS_CROSSOVER_FREQ               (23, 0x17L),
		XBASS_ENABLE                       (24, 0x18L),
		XBASS_STRENGTH                     (25, 0x19L),
		BASS_MANAGEMENT_SPK_SIZE_FL_FR     (26, 0x1AL),
		BASS_MANAGEMENT_SPK_SIZE_FC_LFE    (27, 0x1BL),
		BASS_MANAGEMENT_SPK_SIZE_RL_RR     (28, 0x1CL),
		BASS_MANAGEMENT_SPK_SIZE_SL_SR     (29, 0x1DL),
		SUBWOOFER_BOOST                    (30, 0x1EL),
		SPEAKER_EQ_ENABLE                  (31, 0x1FL),
		CALIBRATOR_CENTER_EQ_ENABLE        (32, 0x20L),
		CALIBRATION_CHANNEL_LEVEL_LEFT     (33, 0x21L),
		CALIBRATION_CHANNEL_LEVEL_RIGHT    (34, 0x22L),
		CALIBRATION_CHANNEL_LEVEL_CENTER   (35, 0x23L),
		CALIBRATION_CHANNEL_LEVEL_SUBWOOFER(36, 0x24L),
		CALIBRATION_CHANNEL_LEVEL_REAR_LEFT(37, 0x25L),
		CALIBRATION_CHANNEL_LEVEL_REAR_RIGHT(38, 0x26L),
		CALIBRATION_CHANNEL_LEVEL_SIDE_LEFT(39, 0x27L),
		CALIBRATION_CHANNEL_LEVEL_SIDE_RIGHT(40, 0x28L),
		CALIBRATION_CHANNEL_INVERSE_LEFT   (41, 0x29L),
		CALIBRATION_CHANNEL_INVERSE_RIGHT  (42, 0x2AL),
		CALIBRATION_CHANNEL_INVERSE_CENTER (43, 0x2BL),
		CALIBRATION_CHANNEL_INVERSE_SUBWOOFER(44, 0x2CL),
		CALIBRATION_CHANNEL_INVERSE_REAR_LEFT(45, 0x2DL),
		CALIBRATION_CHANNEL_INVERSE_REAR_RIGHT(46, 0x2EL),
		CALIBRATION_CHANNEL_INVERSE_SIDE_LEFT(47, 0x2FL),
		CALIBRATION_CHANNEL_INVERSE_SIDE_RIGHT(48, 0x30L),
		CALIBRATION_CHANNEL_DELAY_LEFT     (49, 0x31L),
		CALIBRATION_CHANNEL_DELAY_RIGHT    (50, 0x32L),
		CALIBRATION_CHANNEL_DELAY_CENTER   (51, 0x33L),
		CALIBRATION_CHANNEL_DELAY_SUBWOOFER(52, 0x34L),
		CALIBRATION_CHANNEL_DELAY_REAR_LEFT(53, 0x35L),
		CALIBRATION_CHANNEL_DELAY_REAR_RIGHT(54, 0x36L),
		CALIBRATION_CHANNEL_DELAY_SIDE_LEFT(55, 0x37L),
		CALIBRATION_CHANNEL_DELAY_SIDE_RIGHT(56, 0x38L),
		MASTER_VOLUME                      (57, 0x39L),
		MASTER_MUTE                        (58, 0x3AL),
		SPEAKER_EQ_BYPASS_GAIN             (59, 0x3BL),
		CALIBRATOR_HEADROOM                (60, 0x3CL),
		SPEAKER_CONFIGURATION              (61, 0x3DL),
		LINE_NOISE_REDUCTION_ENABLE        (62, 0x3EL),
		/**
		 * Masks resume at 0x70, so 0x3F through 0x6F and anything above 0x72 map to UNKNOWN, while
		 * fromMask(0x71) returns CMSS_3D_MODE.
		 */
		SVM_PLUS_MODE                      (63, 0x70L),
		CMSS_3D_MODE                       (64, 0x71L),
		DIALOG_PLUS_MODE                   (65, 0x72L);

		private final int code;
		private final long mask;
		private MALCOLMCOMMANDID(int code_, long mask_)
		{
			code = code_;
			mask = mask_;
		}

		public int getCode()
		{ return code; }

		public long getMask()
		{ return mask; }

		public static MALCOLMCOMMANDID fromMask(long m)
		{
			// The long argument is boxed to Long to match the map's keys, and a miss gives null
			// and thus UNKNOWN.
			return lookupByMask.get(m) == null ? UNKNOWN : lookupByMask.get(m);
		}

		/**
		 * The table is keyed by code. Codes run from -1 to 65 with none repeated, so no entry is
		 * overwritten.
		 */
		static final SparseArray<MALCOLMCOMMANDID> lookupById = new SparseArray<MALCOLMCOMMANDID>();
		/**
		 * This map uses Long keys, which the int keys of SparseArray cannot hold for long mask
		 * values.
		 */
		static final HashMap<Long, MALCOLMCOMMANDID> lookupByMask = new HashMap<Long, MALCOLMCOMMANDID>();
		static
		{
			// Both tables are filled in the same pass, so every constant is stored by code and
			// every constant but UNKNOWN is stored by mask.
			for (MALCOLMCOMMANDID e : values()){
				lookupById.put(e.code, e);
				lookupByMask.put(e.mask, e);
			}
		}
	}
}
