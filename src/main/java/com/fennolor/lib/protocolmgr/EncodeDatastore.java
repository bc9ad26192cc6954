/*
 * Builds data-store frames under command code 81. Each payload starts with an operation code from
 * DataStore.OPERATIONS, followed by whatever that operation needs, such as an index or an id,
 * flag, count and value.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.DataStore;

public class EncodeDatastore {

	private static void writeHeader(byte buf[], int locationSetting, int length) {
		buf[0] = (byte) (90);
		buf[1] = (byte) (locationSetting);
		buf[2] = (byte) (length);
	}

	static byte[] encodeSupport() 
	{
		int length = 1;
		byte buf[] = new byte[0x03 + length];//3 is header

		writeHeader(buf, 81, length);

		buf[3] = (byte)DataStore.OPERATIONS.SUPPORT.getValue();
		return buf;
	}

	static byte[] encodeGet(int index)
	{
		int length = 2;
		byte buf[] = new byte[0x03 + length];//3 is header

		writeHeader(buf, 81, length);

		buf[3] = (byte)DataStore.OPERATIONS.GET.getValue();
		buf[4] = (byte)index;
		return buf;
	}

	static byte[] encode(int id, int flag, int bytecount, int packet[])
	{
		// Four fixed payload bytes (operation, id, flag, count) come before the value, so
		// bytecount 2 gives length 6 and a nine-byte frame.
		int length = bytecount + 2 + 2;
		byte buf[] = new byte[0x03 + length];//3 is header
		int i =0;

		writeHeader(buf, 81, length);

		buf[3] = (byte)DataStore.OPERATIONS.SET.getValue();
		buf[4] = (byte)id;
		buf[5] = (byte)flag;
		buf[6] = (byte)bytecount;
		// Only counts 1 and 2 fill the value bytes; any other count leaves them zero. With a count
		// of 2, packet[0] 0x1234 is written 34 then 12.
		switch(bytecount)
		{
		case 1:
			buf[7] = (byte)packet[0];
			break;
		case 2:
			// 16-bit value, little-endian
			for(i=0;i<1;i++){
				buf[i+4+3] = (byte) (packet[i] & 0xff);
				buf[i+5+3] = (byte) ((packet[i]>>8) & 0xff);
			}
			break;
		}

		return buf;
	}
}
