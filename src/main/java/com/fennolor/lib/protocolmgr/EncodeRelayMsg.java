/*
 * Builds command 161 packets that get or set a megaphone reverb profile. Each starts with a fixed
 * four-character tag and two zero bytes.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.RelayMsg;

public class EncodeRelayMsg {
	
	private static void writeHeader(byte[] pcData, int iCommand, int nDataLen) {
		pcData[0] = (byte)90; // packet signature
		pcData[1] = (byte)iCommand;
		pcData[2] = (byte)nDataLen;
	}

	static byte[] encode() {
		byte[] bytes = new byte[11];
		writeHeader(bytes, 161, 0x08);
    	bytes[3] = 'R';
    	bytes[4] = 'L';
    	bytes[5] = 'Y';
    	bytes[6] = '0';
    	bytes[7] = (byte)0x00;
    	bytes[8] = (byte)0x00;
    	// Byte 9 counts the bytes after it: one here for the operation code, and seven in the set
    	// form.
    	bytes[9] = 0x01;
    	bytes[10] = (byte)RelayMsg.OPERATIONS.GET_MEGAPHONE_REVERB_PROFILE.getCode();
    	
    	return bytes;
    }

	static byte[] encode(boolean megaphone, int reverbEffectIndex, int reverbEffectSubIndex, int delayMs, int reverbEffectStatus) {
		byte[] bytes = new byte[17]; 
		writeHeader(bytes, 161, 0x0E);
    	bytes[3] = 'R';
    	bytes[4] = 'L';
    	bytes[5] = 'Y';
    	bytes[6] = '0';
    	bytes[7] = 0x00;
    	bytes[8] = 0x00;
    	bytes[9] = 0x07;
    	bytes[10] = (byte)RelayMsg.OPERATIONS.SET_MEGAPHONE_REVERB_PROFILE.getCode();
    	bytes[11] = (byte)(megaphone ? 0x01 : 0x00);
    	bytes[12] = (byte)reverbEffectIndex;
    	bytes[13] = (byte)reverbEffectSubIndex;
    	// delayMs keeps only its low eight bits.
    	bytes[14] = (byte)delayMs;
    	// reverbEffectStatus goes out as 16 bits, low byte first.
    	bytes[15] = (byte)( reverbEffectStatus & 0xFF );
    	bytes[16] = (byte)( (reverbEffectStatus >> 8) & 0xFF );
    	
    	return bytes;
    }
}
