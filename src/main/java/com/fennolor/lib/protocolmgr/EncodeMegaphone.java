/*
 * Builds command 160 packets whose first payload byte picks a shortcut-preset or firmware-version
 * operation. status and query have one-byte payloads.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.Megaphone;

public class EncodeMegaphone {
	
	private static void writeHeader(byte[] pcData, int iCommand, int nDataLen) {
		pcData[0] = (byte)90; // packet signature
		pcData[1] = (byte)iCommand;
		pcData[2] = (byte)nDataLen;
	}
	
    static byte[] status() {
    	byte[] bytes = new byte[4];
    	writeHeader(bytes, 160, 0x01);
    	bytes[3] = (byte)Megaphone.OPERATIONS.GET_SHORTCUT_PRESET.getCode();
    	
    	return bytes;
    }

    static byte[] setting(int preset) {
    	byte[] bytes = new byte[6];
    	writeHeader(bytes, 160, 0x03);
    	bytes[3] = (byte)Megaphone.OPERATIONS.SET_SHORTCUT_PRESET.getCode();
    	// The preset goes out as two bytes, low byte first, so 300 (0x012C) becomes 0x2C then
    	// 0x01, and any higher bits are dropped.
    	bytes[4] = (byte)( preset & 0xFF );
    	bytes[5] = (byte)( (preset >> 8) & 0xFF );
    	
    	return bytes;
    }
       
    static byte[] query() {
    	byte[] bytes = new byte[4];
    	writeHeader(bytes, 160, 0x01);
    	bytes[3] = (byte)Megaphone.OPERATIONS.QUERY_FIRMWARE_VERSION.getCode();
    	
    	return bytes;
    }    
}
