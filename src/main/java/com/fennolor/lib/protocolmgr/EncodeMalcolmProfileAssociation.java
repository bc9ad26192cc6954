/*
 * Builds command 27 packets that carry an input mode, an EQ channel collection byte and an enable
 * flag, and encode adds two sub-mode bytes after them. Neither method keeps state, and the header
 * length byte counts the payload: 3 for encodeShort and 5 for encode.
 */
package com.fennolor.lib.protocolmgr;

public class EncodeMalcolmProfileAssociation {

	private static void writeHeader(byte[] pcData, int iCommand, int nDataLen) {
		pcData[0] = (byte)90; // packet signature
		pcData[1] = (byte)iCommand;
		pcData[2] = (byte)nDataLen;
	}
    
    static byte[] encodeShort(int inputMode, int EqChannelCollection, int isEnable) {
    			
    	byte[] bytes = new byte[6];
    	writeHeader(bytes, 27, 0x03);
    	bytes[3] = (byte)inputMode;
    	bytes[4] = (byte)EqChannelCollection;
    	bytes[5] = (byte)isEnable;
    	
    	return bytes;
    }

    static byte[] encode(int inputMode, int EqChannelCollection, int isEnable, int iMusicSubMode, int iGamingSubMode) {
    			
    	byte[] bytes = new byte[8];
    	writeHeader(bytes, 27, 0x05);
    	
    	bytes[3] = (byte)inputMode;
    	bytes[4] = (byte)EqChannelCollection;
    	bytes[5] = (byte)isEnable;
    	bytes[6] = (byte)iMusicSubMode;
    	bytes[7] = (byte)iGamingSubMode;
    	
    	return bytes;
    }
    
}
