/*
 * Builds the header-only query for command 3, a three-byte packet whose length byte is zero.
 */
package com.fennolor.lib.protocolmgr;

public class EncodeMaxPayloadSize {
	
	private static void writeHeader(byte[] pcData, int iCommand, int nDataLen) {
		pcData[0] = (byte)90; // packet signature
		pcData[1] = (byte)iCommand;
		pcData[2] = (byte)nDataLen;
	}
	
    static byte[] encodeQuery() {
    			
    	byte[] bytes = new byte[3];
    	writeHeader(bytes, 3, 0x00);
    	
    	return bytes;
    }
}
