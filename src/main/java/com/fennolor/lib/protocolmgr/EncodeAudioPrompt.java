/*
 * Builds frames under command 0x99 whose payload is a prompt byte, which may be followed by an
 * argument byte. byId and query give the same four bytes for the same prompt.
 */
package com.fennolor.lib.protocolmgr;

public class EncodeAudioPrompt {

	private static void writeHeader(byte buf[], int sync, int length) {
		buf[0] = (byte) (sync);
		buf[1] = (byte) (0x99);
		buf[2] = (byte) (length);
	}

	static byte[] byId(int prompt) {
		int length = 1;
		byte buf[] = new byte[0x03 + length];//3 is header

		writeHeader(buf, 90, length);

		buf[3] = (byte)prompt;
		return buf;
	}

	/**
	 * A payload length of 2 gives a five-byte frame: the prompt, then arg.
	 */
	static byte[] prompt(int prompt, int arg) {
		int length = 2;
		byte buf[] = new byte[0x03 + length];//3 is header

		writeHeader(buf, 90, length);

		buf[3] = (byte)prompt;
		buf[4] = (byte)arg;
		return buf;
	}

	static byte[] query(int prompt) {
		int length = 1;
		byte buf[] = new byte[0x03 + length];//3 is header

		writeHeader(buf, 90, length);

		buf[3] = (byte)prompt;
		return buf;
	}
}
