/*
 * Builds device-mode frames under command 0x9C. Each payload starts with an operation code from
 * DeviceMode.OPERATIONS. Requests without arguments use a one-byte payload, and those that take
 * proIndex and a mode add those two bytes. encodeSetCustomName also appends the name as UTF-8
 * bytes, after a character count, a byte count and a zero byte.
 */
package com.fennolor.lib.protocolmgr;

import android.util.Log;

import com.fennolor.lib.protocolmgr.definitions.DeviceMode;

import java.io.UnsupportedEncodingException;

public class EncodeDeviceMode {

	private static void writeHeader(byte buf[], int sync, int length) {
		buf[0] = (byte) (sync);
		buf[1] = (byte) (0x9C);
		buf[2] = (byte) (length);
	}

	static byte[] info(){
		byte buf[] = new byte[3 + 1];

		writeHeader(buf, 90, 1);
		buf[3] = (byte)DeviceMode.OPERATIONS.GET_DEVICE_MODE.getValue();
		return buf;
	}

    static byte[] encodeSet(int proIndex, int deviceMode){
        // The header plus operation, proIndex and mode make six bytes, and the header length of 3
        // matches that payload.
        byte buf[] = new byte[3 + 2 + 1];

        writeHeader(buf, 90, 3);
        buf[3] = (byte)DeviceMode.OPERATIONS.SET_DEVICE_MODE.getValue();
        buf[4] = (byte)proIndex;
        buf[5] = (byte)deviceMode;
        return buf;
    }

	static byte[] encodeSetCustomName(int proIndex, int deviceMode, String customName){
		byte buf[] = null;
		try {
			byte[] r = customName.getBytes("UTF-8");
			// Logs the name after a UTF-8 round trip.
			Log.d("EncodeDeviceMode", "EncodeDeviceMode String result : " + new String(r,"UTF-8"));
			// This counts UTF-16 chars; the byte count r.length follows it.
			int nameCharCount = customName.length();
			// Six fixed payload bytes come before the name. For "Café" that is 4 chars but 5 UTF-8
			// bytes, giving length 11 and a 14-byte frame.
			int bufferLength = 3 + 6 + r.length;
			int i = 3;
			buf = new byte[bufferLength];

			writeHeader(buf, 90, bufferLength - 3);
			buf[i++] = (byte)DeviceMode.OPERATIONS.SET_DEVICE_MODE_CUSTOM_NAME.getValue();
			buf[i++] = (byte)proIndex;
			buf[i++] = (byte)deviceMode;
			// The character count, then the byte count, then a zero byte, before the name bytes.
			buf[i++] = (byte)nameCharCount;
			buf[i++] = (byte)r.length;
			buf[i++] = (byte) 0;

			for(int m=0; m < r.length; m++)
			{
				buf[3 + 6 + m] = r[m];
			}
		}
		catch(UnsupportedEncodingException e){
			// If the encoding is rejected, the trace is printed and null is returned instead of a
			// frame.
			e.printStackTrace();
		}
		return buf;
	}

    static byte[] status(){
        byte buf[] = new byte[3 + 1];

        writeHeader(buf, 90, 1);
	    buf[3] = (byte)DeviceMode.OPERATIONS.GET_DEVICE_MODE_SUPPORT.getValue();
        return buf;
    }

	/**
	 * Same six-byte layout as encodeSet with a different operation code; query below differs from
	 * this method only in that code.
	 */
	static byte[] mode(int proIndex, int deviceMode) {
		byte buf[] = new byte[3 + 2 + 1];

		writeHeader(buf, 90, 2 + 1);
		buf[3] = (byte)DeviceMode.OPERATIONS.GET_DEVICE_MODE_CUSTOM_NAME_SUPPORT.getValue();
		buf[4] = (byte)proIndex;
		buf[5] = (byte)deviceMode;
		return buf;
	}

	static byte[] current() {
		byte buf[] = new byte[3 + 1];

		writeHeader(buf, 90, 1);
		buf[3] = (byte)DeviceMode.OPERATIONS.GET_DEVICE_MODE_AVAILABILITY.getValue();
		return buf;
	}

	static byte[] query(int proIndex, int deviceMode) {
		byte buf[] = new byte[3 + 2 + 1];

		writeHeader(buf, 90, 2 + 1);
		buf[3] = (byte)DeviceMode.OPERATIONS.GET_DEVICE_MODE_CUSTOM_NAME.getValue();
		buf[4] = (byte)proIndex;
		buf[5] = (byte)deviceMode;
		return buf;
	}

}
