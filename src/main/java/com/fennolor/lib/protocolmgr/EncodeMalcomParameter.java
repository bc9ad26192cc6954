/*
 * Builds three command packets: a bare request with command 16 and no payload, command 17 with
 * index and gain byte pairs, and command 18 with index, gain and a four-byte float per entry. In
 * 17 and 18 the entry count sits at byte 3.
 */
package com.fennolor.lib.protocolmgr;

public class EncodeMalcomParameter {
	
	private static void writeHeader(byte[] pcData, int iCommand, int nDataLen) {
		pcData[0] = (byte)90; // packet signature
		pcData[1] = (byte)iCommand;
		pcData[2] = (byte)nDataLen;
	}
	
    static byte[] encodeRequest() {
    	byte[] bytes = new byte[3];
    	writeHeader(bytes, 16, 0);
    	
    	return bytes;
    }
    
    static byte[] encodeSetPairs(int numOfParaIdxs, int[] idx, int[] gain) {
    	// numOfParaIdxs sets both the size and the loop count, so idx and gain must hold at least
    	// that many elements. Two pairs give length 5 in an 8-byte array.
    	int dataLen = 1 + (numOfParaIdxs * 2);
    	byte[] bytes = new byte[dataLen + 3];
    	writeHeader(bytes, 17, dataLen);
    	bytes[3] = (byte)numOfParaIdxs;
    	
    	int idx2 = 1;
    	for(int i = 0 ; i < numOfParaIdxs ; i ++ ) {
    		bytes[idx2  + 3] = (byte)idx[i];
    		idx2 ++;
    		bytes[idx2 + 3] = (byte)gain[i];
    		idx2 ++;
    	}
    	
    	return bytes;
    }
    
    
    static byte[] encodeSetFloats(int[] idx, int[] gain, float[] peak) {
    	
    	int numOfParaIdxs = idx.length;
    	
    	int dataLen = 1 + (numOfParaIdxs * 6);
    	byte[] bytes = new byte[dataLen + 3];
    	writeHeader(bytes, 18, dataLen);
    	bytes[3] = (byte)numOfParaIdxs;
    	
    	int idx2 = 4;
    	for(int i = 0 ; i < numOfParaIdxs ; i ++ ) {
    		bytes[idx2] = (byte) idx[i];
    		idx2 ++;
    		bytes[idx2] = (byte) gain[i];
    		idx2 ++;
    		// The float's four bytes go out in reverse of the order floatToBytes returns them.
    		byte[] fTempBuffer = Utility.floatToBytes(peak[i]);
    		bytes[idx2] = fTempBuffer[3]; 
    		idx2 ++;
    		bytes[idx2] = fTempBuffer[2]; 
    		idx2 ++;
    		bytes[idx2] = fTempBuffer[1];
    		idx2 ++;
    		bytes[idx2] = fTempBuffer[0];
    		idx2 ++;
    	}
    	
    	return bytes;
    }    
    
}
