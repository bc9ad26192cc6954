/*
 * Builds frames under command 0x65 that carry an audio selector, with an on/off byte after it in
 * encodeValue.
 */
package com.fennolor.lib.protocolmgr;

public class EncodeDelayControl {

	private static void writeHeader(byte buf[], int sync, int length) {
		buf[0] = (byte) (sync);
		buf[1] = (byte) (0x65);
		buf[2] = (byte) (length);
	}

	static byte[] encodeSelect(int audioSelector) {
		int length = 1;
		byte buf[] = new byte[3 + length];

		writeHeader(buf, 90, length);

		buf[3] = (byte) audioSelector;
		return buf;
	}

	static byte[] encodeValue(int audioSelector, int isON) {
		int length = 2;
		byte buf[] = new byte[3 + length];

		writeHeader(buf, 90, length);

		buf[3] = (byte) audioSelector;
		buf[4] = (byte) isON;
		return buf;
	}

	/**
	 * Produces the same four bytes as encodeSelect for the same selector.
	 */
	static byte[] encodeStatus(int audioSelector) {
		int length = 1;
		byte buf[] = new byte[3 + length];

		writeHeader(buf, 90, length);

		buf[3] = (byte) audioSelector;
		return buf;
	}
}
