/*
 * Builds command 23 packets. encodeRequest asks for one parameter of a profile effect, and
 * encodeSet writes the profile settings followed by a table of six-byte records. Both size the
 * array as the three header bytes plus the length passed to writeHeader.
 */
package com.fennolor.lib.protocolmgr;

public class EncodeMalcolmProfileData {
	
	private static void writeHeader(byte[] pcData, int iCommand, int nDataLen) {
		pcData[0] = (byte)90; // packet signature
		pcData[1] = (byte)iCommand;
		pcData[2] = (byte)nDataLen;
	}

    static byte[] encodeRequest(int deviceId, int eqChannelProfileIdx, int eqChannelEffect, int eqChannelParaIdx) {
    	byte[] bytes = new byte[7];
    	writeHeader(bytes, 23, 0x04);
    	bytes[3] = (byte)deviceId;
    	bytes[4] = (byte)eqChannelProfileIdx;
    	bytes[5] = (byte)eqChannelEffect;
    	bytes[6] = (byte)eqChannelParaIdx;
    	
    	return bytes;
    }
    
    static byte[] encodeSet(int deviceId, int eqChannelProfileIdx, int numOfParaIdxs, 
    		int lsmMode, int ulStopBand, int ucFilterType, int treamLen,
    		int[] Idx, int[] gain, float[] peak) {
    	// The fixed part takes eleven bytes and each record six, so three records give a payload
    	// of 29 in a 32-byte array. Records begin at offset 14, and bytes 11 to 13 stay zero.
    	int payloadLen = 11 + (Idx.length * 6);
    	int dataLen = payloadLen + 3;
    	byte[] bytes = new byte[dataLen];
    	writeHeader(bytes, 23, payloadLen);
    	bytes[3] = (byte)deviceId;
    	bytes[4] = (byte)eqChannelProfileIdx;
    	bytes[5] = (byte)numOfParaIdxs;
    	bytes[6] = (byte)lsmMode;
    	// ulStopBand goes out as 16 bits, low byte first.
    	bytes[7] = (byte)( ulStopBand & 0xFF );
    	bytes[8] = (byte)( ( ulStopBand >> 8 ) & 0xFF );
    	bytes[9] = (byte)ucFilterType;
    	bytes[10] = (byte)treamLen;
    	
    	int idx = 14;
    	// Records are written only when treamLen equals all three array lengths; otherwise the
    	// record area is left as zeros.
    	if((treamLen == Idx.length) && (treamLen == gain.length) && (treamLen == peak.length)) {
	    	for(int i=0 ; i < treamLen ; i++) {
	    		bytes[idx] = (byte) Idx[i];
	    		idx++;
	    		bytes[idx] = (byte) gain[i];
	    		idx++;
	    		// The four bytes from floatToBytes are stored in reverse of the order it returns
	    		// them.
	    		byte[] fTempBuffer = Utility.floatToBytes(peak[i]);
	    		bytes[idx] = fTempBuffer[3]; 
	    		idx++;
	    		bytes[idx] = fTempBuffer[2]; 
	    		idx++;
	    		bytes[idx] = fTempBuffer[1];
	    		idx++;
	    		bytes[idx] = fTempBuffer[0];
	    		idx++;
	    	}
    	}
    	
    	
    	return bytes;
    }    
    
}
