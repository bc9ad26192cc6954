/*
 * Builds fixed-size request packets for command 28. Each packet is the three-byte header from
 * writeHeader, then an operation code, a device byte, a profile index byte and, in the
 * three-argument forms, one more byte. The methods share no state and each returns a new array.
 * The header length byte counts only the bytes after the header, so six-byte packets carry 0x03
 * and seven-byte packets carry 0x04.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.MalcolmModifyProfile;

public class EncodeMalcolmModifyProfile {
	
	/**
	 * Fills bytes 0 to 2 with the signature, the command and the payload length, so callers must
	 * size the array as three plus that length. The casts keep only the low eight bits of each
	 * int.
	 */
	private static void writeHeader(byte[] pcData, int iCommand, int nDataLen) {
		pcData[0] = (byte)90; // packet signature
		pcData[1] = (byte)iCommand;
		pcData[2] = (byte)nDataLen;
	}
	
    /**
     * Sends the SAVE code with a device and a profile index. begin, range and select share this
     * six-byte layout and differ only in the code at byte 3.
     */
    static byte[] begin(int iDevice, int lEqChannelProfileIdx) {
    			
    	byte[] bytes = new byte[6];
    	writeHeader(bytes, 28, 0x03);
    	bytes[3] = (byte)MalcolmModifyProfile.OPERATION.SAVE.getCode();
    	bytes[4] = (byte)iDevice;
    	bytes[5] = (byte)lEqChannelProfileIdx;
    	
    	return bytes;
    }

    static byte[] modify(int iDevice, int lEqChannelProfileIdx, int iTargetCollection) {
    			
    	byte[] bytes = new byte[7];
    	writeHeader(bytes, 28, 0x04);
    	bytes[3] = (byte)MalcolmModifyProfile.OPERATION.RESTORE_WITH_TARGET.getCode();
    	bytes[4] = (byte)iDevice;
    	bytes[5] = (byte)lEqChannelProfileIdx;
    	bytes[6] = (byte)iTargetCollection;
    	
    	return bytes;
    }

    static byte[] range(int iDevice, int lEqChannelProfileIdx) {
    			
    	byte[] bytes = new byte[6];
    	writeHeader(bytes, 28, 0x03);
    	bytes[3] = (byte)MalcolmModifyProfile.OPERATION.RESTORE.getCode();
    	bytes[4] = (byte)iDevice;
    	bytes[5] = (byte)lEqChannelProfileIdx;
    	
    	return bytes;
    }

    /**
     * Byte 5 holds the source profile index and byte 6 the destination, the same order that change
     * uses for SWAP.
     */
    static byte[] update(int iDevice, int lEqChannelSrcProfileIdx, int lEqChannelDestProfileIdx) {
    			
    	byte[] bytes = new byte[7];
    	writeHeader(bytes, 28, 0x04);
    	bytes[3] = (byte)MalcolmModifyProfile.OPERATION.COPY.getCode();
    	bytes[4] = (byte)iDevice;
    	bytes[5] = (byte)lEqChannelSrcProfileIdx;
    	bytes[6] = (byte)lEqChannelDestProfileIdx;
    	
    	return bytes;
    }

    static byte[] select(int iDevice, int lEqChannelProfileIdx) {
    			
    	byte[] bytes = new byte[6];
    	writeHeader(bytes, 28, 0x03);
    	bytes[3] = (byte)MalcolmModifyProfile.OPERATION.GET_ENABLE.getCode();
    	bytes[4] = (byte)iDevice;
    	bytes[5] = (byte)lEqChannelProfileIdx;
    	
    	return bytes;
    }

    static byte[] change(int iDevice, int lEqChannelProfileSrcIdx, int lEqChannelProfileDestIdx) {
    			
    	byte[] bytes = new byte[7];
    	writeHeader(bytes, 28, 0x04);
    	bytes[3] = (byte)MalcolmModifyProfile.OPERATION.SWAP.getCode();
    	bytes[4] = (byte)iDevice;
    	bytes[5] = (byte)lEqChannelProfileSrcIdx;
    	bytes[6] = (byte)lEqChannelProfileDestIdx;
    	
    	return bytes;
    }

    static byte[] edit(int iDevice, int lEqChannelProfileIdx, int iEnable) {
    			
    	byte[] bytes = new byte[7];
    	writeHeader(bytes, 28, 0x04);
    	bytes[3] = (byte)MalcolmModifyProfile.OPERATION.SET_ENABLE.getCode();
    	bytes[4] = (byte)iDevice;
    	bytes[5] = (byte)lEqChannelProfileIdx;
    	bytes[6] = (byte)iEnable;
    	
    	return bytes;
    }

}
