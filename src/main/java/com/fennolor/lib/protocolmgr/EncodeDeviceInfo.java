/*
 * Builds four-byte frames under command 0x07 whose single payload byte holds deviceInformation.
 * attribute, byId and field all give the same bytes for the same argument.
 */
package com.fennolor.lib.protocolmgr;

public class EncodeDeviceInfo {

	private static void writeHeader(byte buf[], int sync, int length) {
		buf[0] = (byte) (sync);
		buf[1] = (byte) (0x07);
		buf[2] = (byte) (length);
	}

	static byte[] attribute(int deviceInformation) {
		
		int length = 1;
		byte buf[] = new byte[3 + length];

		writeHeader(buf, 90, length);

		// Only the low 8 bits of deviceInformation are kept.
		buf[3] = (byte) deviceInformation;
		return buf;
	}

	static byte[] byId(int deviceInformation) {
		
		int length = 1;
		byte buf[] = new byte[3 + length];

		writeHeader(buf, 90, length);

		buf[3] = (byte) deviceInformation;
		return buf;
	}

	static byte[] field(int deviceInformation) {
		
		 int length = 1;
		 byte buf[] = new byte[3 + length];

		writeHeader(buf, 90, length);

		buf[3] = (byte) deviceInformation;
		return buf;
	}
}
