/*
 * Builds frames under command 0x24 that carry a feature-bits byte and a mute flag, each cut to its
 * low 8 bits.
 */
package com.fennolor.lib.protocolmgr;

public class EncodeAudioMute {

	private static void writeHeader(byte buf[], int sync, int length) {
		buf[0] = (byte) (sync);
		buf[1] = (byte) (0x24);
		buf[2] = (byte) (length);
	}

	static byte[] state(int s1FeatureBits, int bIsMute) {
		int length = 2;
		byte buf[] = new byte[3 + length];//3 is header

		writeHeader(buf, 90, length);

		buf[3] = (byte)s1FeatureBits;
		buf[4] = (byte)bIsMute;
		return buf;
	}

	/**
	 * Same layout as state, with channelID inserted between the feature bits and the flag, so the
	 * payload is three bytes.
	 */
	static byte[] mute(int s1FeatureBits, int channelID, int bIsMute) {
		int length = 3;
		byte buf[] = new byte[3 + length];//3 is header

		writeHeader(buf, 90, length);

		buf[3] = (byte)s1FeatureBits;
		buf[4] = (byte)channelID;
		buf[5] = (byte)bIsMute;

		return buf;
	}
}
