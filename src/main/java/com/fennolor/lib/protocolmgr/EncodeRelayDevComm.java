/*
 * Wraps a caller-built packet inside a command 163 relay packet sent to destDevice. The inner
 * packet follows the relay operation code, the target and the inner length.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.RelayDevComm;

public class EncodeRelayDevComm {
	
	private static void writeHeader(byte[] pcData, int iCommand, int nDataLen) {
		pcData[0] = (byte)90; // packet signature
		pcData[1] = (byte)iCommand;
		pcData[2] = (byte)nDataLen;
	}

	static byte[] encode(int destDevice, int packetLen, byte[] packet) {
		int dataLen = 3 + packetLen;
		byte[] bytes = new byte[3 + dataLen];
		writeHeader(bytes, 163, dataLen);
		bytes[3] = (byte)RelayDevComm.OPERATIONS.RELAY_COMMAND.getCode();
    	bytes[4] = (byte)destDevice;
    	bytes[5] = (byte)packetLen;
    	int idx = 6;
    	// Copies packetLen bytes, so packet must hold at least that many.
    	for( int i = 0 ; i < packetLen ; i++, idx++ ) {
    		bytes[idx] = (byte)packet[i];
    	}
    	
    	return bytes;
    }
}
