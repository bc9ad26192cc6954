/*
 * Builds frames under command 0x63 that carry an isActive byte, with an idx byte after it in the
 * two-argument encode.
 */
package com.fennolor.lib.protocolmgr;

public class EncodeDolbyControl {

	private static void writeHeader(byte buf[], int sync, int length) {
		buf[0] = (byte) (sync);
		buf[1] = (byte) (0x63);
		buf[2] = (byte) (length);
	}

	static byte[] encode(int isActive) {
		int length = 1;
		byte buf[] = new byte[3 + length];

		writeHeader(buf, 90, length);

		buf[3] = (byte) isActive;
		return buf;
	}

	static byte[] encode(int isActive, int idx) {
		int length = 2;
		byte buf[] = new byte[3 + length];

		writeHeader(buf, 90, length);

		buf[3] = (byte) isActive;
		buf[4] = (byte) idx;
		return buf;
	}

	/**
	 * encodeAlt and encodeOther write exactly the same four bytes as the one-argument encode.
	 */
	static byte[] encodeAlt(int isActive) {
		int length = 1;
		byte buf[] = new byte[3 + length];

		writeHeader(buf, 90, length);

		buf[3] = (byte) isActive;
		return buf;
	}

	static byte[] encodeOther(int isActive) {
		int length = 1;
		byte buf[] = new byte[3 + length];

		writeHeader(buf, 90, length);

		buf[3] = (byte) isActive;
		return buf;
	}
}
