/*
 * Builds single-operation request packets for SD card playback and recording queries. Each is a
 * three-byte header plus one operation code byte. Every method except bufferH uses command 157
 * with a playback/record code; bufferH uses command 158 with the memory-info code.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.SDCard;

public class EncodeSDCard {
	
	/**
	 * Writes signature 90, the command and the payload length. Here the length is always 1, so
	 * every packet is four bytes.
	 */
	private static void writeHeader(byte[] pcData, int iCommand, int nDataLen) {
		pcData[0] = (byte)90; // packet signature
		pcData[1] = (byte)iCommand;
		pcData[2] = (byte)nDataLen;
	}

    static byte[] bufferA() {
    	byte[] bytes = new byte[4];
    	writeHeader(bytes, 157, 0x01);
    	bytes[3] = (byte)SDCard.PLAYBACK_RECORD_OPERATIONS.GET_PLAYBACK_FOLDER_NAME.getCode();
    	
    	return bytes;
    }

    static byte[] bufferB() {
    	byte[] bytes = new byte[4];
    	writeHeader(bytes, 157, 0x01);
    	bytes[3] = (byte)SDCard.PLAYBACK_RECORD_OPERATIONS.GET_PLAYBACK_FILE_INFO.getCode();
    	
    	return bytes;
    }
   
    static byte[] bufferC() {
    	byte[] bytes = new byte[4];
    	writeHeader(bytes, 157, 0x01);
    	bytes[3] = (byte)SDCard.PLAYBACK_RECORD_OPERATIONS.GET_RECORD_PLAYBACK_FOLDER_NAME.getCode();
    	
    	return bytes;
    }

    static byte[] bufferD() {
    	byte[] bytes = new byte[4];
    	writeHeader(bytes, 157, 0x01);
    	bytes[3] = (byte)SDCard.PLAYBACK_RECORD_OPERATIONS.GET_RECORD_PLAYBACK_FILE_INFO.getCode();
    	
    	return bytes;
    }

    static byte[] bufferE() {
    	byte[] bytes = new byte[4];
    	writeHeader(bytes, 157, 0x01);
    	bytes[3] = (byte)SDCard.PLAYBACK_RECORD_OPERATIONS.GET_PLAYBACK_ELAPSE_TIME.getCode();
    	
    	return bytes;
    }

    static byte[] bufferF() {
    	byte[] bytes = new byte[4];
    	writeHeader(bytes, 157, 0x01);
    	bytes[3] = (byte)SDCard.PLAYBACK_RECORD_OPERATIONS.GET_RECORD_ELAPSE_TIME.getCode();
    	
    	return bytes;
    }

    static byte[] bufferG() {
    	byte[] bytes = new byte[4];
    	writeHeader(bytes, 157, 0x01);
    	bytes[3] = (byte)SDCard.PLAYBACK_RECORD_OPERATIONS.GET_RECORD_REMAINING_TIME.getCode();
    	
    	return bytes;
    }

    /**
     * Requests the playback mode under the same command 157 as the methods above.
     */
    static byte[] bufferI() {
    	byte[] bytes = new byte[4];
    	writeHeader(bytes, 157, 0x01);
    	bytes[3] = (byte)SDCard.PLAYBACK_RECORD_OPERATIONS.GET_PLAYBACK_MODE.getCode();
    	
    	return bytes;
    }
    
    /**
     * Unlike the other builders, this one sends command 158 and takes its code from the memory
     * operations set.
     */
    static byte[] bufferH() {
    	byte[] bytes = new byte[4];
    	writeHeader(bytes, 158, 0x01);
    	bytes[3] = (byte)SDCard.MEMORY_OPERATIONS.GET_MEMORY_INFO.getCode();
    	
    	return bytes;
    }

}
