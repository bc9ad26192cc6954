/*
 * Builds command 29 packets that address a device, a profile index and an effect. encode sends
 * only those three bytes, and encodeSet adds a parameter count, the lsm mode and the stop band.
 */
package com.fennolor.lib.protocolmgr;

public class EncodeMalcolmProfileInfo {

	private static void writeHeader(byte[] pcData, int iCommand, int nDataLen) {
		pcData[0] = (byte)90; // packet signature
		pcData[1] = (byte)iCommand;
		pcData[2] = (byte)nDataLen;
	}
	
    static byte[] encode(int deviceId, int eqChannelProfileIdx, int eqChannelEffect) {
    	byte[] bytes = new byte[6];
    	writeHeader(bytes, 29, 0x03);
    	bytes[3] = (byte)deviceId;
    	bytes[4] = (byte)eqChannelProfileIdx;
    	bytes[5] = (byte)eqChannelEffect;
    	
    	return bytes;
    }
    
    static byte[] encodeSet(int deviceId, int eqChannelProfileIdx, int eqChannelEffect, 
    		int numOfParaIdxs, int lsmMode, int ulStopBand) {
    	byte[] bytes = new byte[9];
    	writeHeader(bytes, 29, 0x06);
    	bytes[3] = (byte)deviceId;
    	bytes[4] = (byte)eqChannelProfileIdx;
    	bytes[5] = (byte)eqChannelEffect;
    	bytes[6] = (byte)numOfParaIdxs;
    	bytes[7] = (byte)lsmMode;
    	// Only the low eight bits of ulStopBand fit in this single byte, so 300 is sent as 44.
    	bytes[8] = (byte)ulStopBand;
    	
    	return bytes;
    }    
    
}
