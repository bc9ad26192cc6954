/*
 * Builds preset frames under command code 159. Each payload starts with an operation code from
 * AudioPreset.OPERATIONS, followed by the channel. The first header byte is fixed at 90 here, and
 * the caller passes in the second one as featureMode. preset and setting add a 16-bit preset id,
 * low byte first, giving a seven-byte frame.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.AudioPreset;

public class EncodeAudioPreset {

	/**
	 * 159 is above the signed byte range, so the cast stores its bit pattern 0x9F.
	 */
	private static void writeHeader(byte buf[], int featureMode, int length) {
		buf[0] = (byte) (90);
		buf[1] = (byte) (featureMode);
		buf[2] = (byte) (length);
	}

	static byte[] byId(int channel) {
		int length = 2;
		byte buf[] = new byte[3 + length];//3 is header

		writeHeader(buf, 159, length);

		buf[3] = (byte)AudioPreset.OPERATIONS.GET_ACTIVE_PRESET.getValue();
		buf[4] = (byte)channel;
		return buf;
	}

	static byte[] preset(int channel, int presetId) {
		int length = 4;
		byte buf[] = new byte[3 + length];//3 is header

		writeHeader(buf, 159, length);

		buf[3] = (byte)AudioPreset.OPERATIONS.SET_ACTIVE_PRESET.getValue();
		buf[4] = (byte)channel;
		// For example, presetId 300 (0x12C) is written 0x2C then 0x01.
		buf[5] = (byte) (presetId & 0xFF);
		buf[6] = (byte)(presetId >> 8 & 0xFF);

		return buf;
	}

	static byte[] delete(int channel) {
		int length = 2;
		byte buf[] = new byte[3 + length];//3 is header

		writeHeader(buf, 159, length);

		buf[3] = (byte)AudioPreset.OPERATIONS.GET_SUPPORTED_PRESETS.getValue();
		buf[4] = (byte)channel;
		return buf;
	}

	static byte[] setting(int channel, int presetId) {
		int length = 4;
		byte buf[] = new byte[3 + length];//3 is header

		writeHeader(buf, 159, length);

		buf[3] = (byte)AudioPreset.OPERATIONS.SET_ACTIVE_PRESET_WITH_VOICE_PREVIEW.getValue();
		buf[4] = (byte)channel;
		buf[5] = (byte) (presetId & 0xFF);
		buf[6] = (byte)(presetId >> 8 & 0xFF);

		return buf;
	}
}
