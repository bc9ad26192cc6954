/*
 * Builds a header-only frame of three bytes: 90, the command byte 0x21 and a payload length of
 * zero.
 */
package com.fennolor.lib.protocolmgr;

public class EncodeAudioControlInfo {

	private static void writeHeader(byte buf[], int sync, int length) {
		buf[0] = (byte) (sync);
		buf[1] = (byte) (0x21);
		buf[2] = (byte) (length);
	}

	static byte[] encode() {

		int length = 0;
		byte buf[] = new byte[3 + length];

		writeHeader(buf, 90, length);

		return buf;
	}

}
