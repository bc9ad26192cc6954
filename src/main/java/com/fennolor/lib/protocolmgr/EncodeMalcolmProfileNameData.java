/*
 * Builds command 24 packets that read or write a profile name, and bShort picks the short-name or
 * full-name operation code. encodeGet is a fixed six-byte request. encodeSet appends the raw name
 * bytes after six fixed payload bytes.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.MalcolmProfileNameData;

public class EncodeMalcolmProfileNameData {
	
	private static void writeHeader(byte[] pcData, int iCommand, int nDataLen) {
		pcData[0] = (byte)90; // packet signature
		pcData[1] = (byte)iCommand;
		pcData[2] = (byte)nDataLen;
	}
	
    static byte[] encodeGet(boolean bShort, int deviceId, int effectList) {
    			
    	byte[] bytes = new byte[6];
    	writeHeader(bytes, 24, 0x03);
    	bytes[3] = bShort ? (byte)MalcolmProfileNameData.OPERATION.SHORTNAME_GET.getCode() : (byte)MalcolmProfileNameData.OPERATION.GET.getCode();
    	bytes[4] = (byte)deviceId;
    	bytes[5] = (byte)effectList;
    	
    	return bytes;
    }
    
    static byte[] encodeSet(boolean bShort, int deviceId, int effectList, int unicodeLen, byte[] unicodeStr) {
    			
    	// A null unicodeStr counts as empty, which gives a nine-byte packet with length 6.
    	int unicodeStrLen = 0;
    	
    	if(unicodeStr != null) {
    		unicodeStrLen = unicodeStr.length;
    	}
    	
    	int dataLen = unicodeStrLen + 6;
    	byte[] bytes = new byte[dataLen + 3];
    	writeHeader(bytes, 24, dataLen);
    	bytes[3] = bShort ? (byte)MalcolmProfileNameData.OPERATION.SHORTNAME_SET.getCode() : (byte)MalcolmProfileNameData.OPERATION.SET.getCode();
    	bytes[4] = (byte)deviceId;
    	bytes[5] = (byte)effectList;
    	// For full names the count is halved to count two-byte units, so a 10-byte string stores 5
    	// here while a short name stores 10.
    	bytes[6] = (byte)(bShort ? unicodeStrLen : unicodeStrLen / 2);
    	bytes[7] = (byte)(bShort ? unicodeStrLen : unicodeStrLen / 2);
    	bytes[8] = (byte)unicodeLen;
    	
    	if(unicodeStr != null) {
    		int idx = 9;
    		for(int i = 0 ; i < unicodeStr.length ; i ++) {
    			bytes[idx] = unicodeStr[i];
    			idx++;
    		}
    	}
    	
    	return bytes;
    }
    
}
