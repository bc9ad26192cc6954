/*
 * Builds command 149 packets for a peripheral firmware update, each with a one- to three-byte
 * payload whose first byte is an operation or command code. The methods hold no state. The header
 * length matches the payload size, so 4-, 5- and 6-byte arrays carry 1, 2 and 3.
 */
package com.fennolor.lib.protocolmgr;

import com.fennolor.lib.protocolmgr.definitions.SelfFirmwareUpdate;

public class EncodeSelfFirmwareUpdate {
	
	private static void writeHeader(byte[] pcData, int iCommand, int nDataLen) {
		pcData[0] = (byte)90; // packet signature
		pcData[1] = (byte)iCommand;
		pcData[2] = (byte)nDataLen;
	}
	
    static byte[] encodeDiscoverPeripheral() {
    	byte[] bytes = new byte[4];
    	writeHeader(bytes, 149, 0x01);
    	bytes[3] = (byte)SelfFirmwareUpdate.OPERATIONS.DISCOVER_PERIPHERAL.getCode();
    	
    	return bytes;
    }
    
    /**
     * encodeCommandOp, encodeCommandCodeOnly and encodeCommandIdOnly build the same one-byte
     * payload from the caller's value; only the parameter name differs.
     */
    static byte[] encodeCommandOp(int header) {
    	byte[] bytes = new byte[4];
    	writeHeader(bytes, 149, 0x01);
    	bytes[3] = (byte)header;
    	
    	return bytes;
    }
    
    static byte[] encodeTwoByteCommand(int header, int first) {
    	byte[] bytes = new byte[5];
    	writeHeader(bytes, 149, 0x02);
    	bytes[3] = (byte)header;
    	bytes[4] = (byte)first;
    	
    	return bytes;
    }
    
    static byte[] encodeCommandCodeOnly(int command) {
    	byte[] bytes = new byte[4];
    	writeHeader(bytes, 149, 0x01);
    	bytes[3] = (byte)command;
    	
    	return bytes;
    }
    
    /**
     * Sends the set-upgrade code, then the id at byte 4 and the value at byte 5.
     */
    static byte[] encodeSetPeripheralUpgrade(int id, int value) {
    	byte[] bytes = new byte[6];
    	writeHeader(bytes, 149, 0x03);
    	bytes[3] = (byte)SelfFirmwareUpdate.OPERATIONS.SET_PERIPHERAL_UPGRADE.getCode();
    	bytes[4] = (byte)id;
    	bytes[5] = (byte)value;
    	
    	return bytes;
    }
    
    static byte[] encodeCommandIdOnly(int id) {
    	byte[] bytes = new byte[4];
    	writeHeader(bytes, 149, 0x01);
    	bytes[3] = (byte)id;
    	
    	return bytes;
    }
    
    static byte[] encodeGetPeripheralUpgrade(int id) {
    	byte[] bytes = new byte[5];
    	writeHeader(bytes, 149, 0x02);
    	bytes[3] = (byte)SelfFirmwareUpdate.OPERATIONS.GET_PERIPHERAL_UPGRADE.getCode();
    	bytes[4] = (byte)id;
    	
    	return bytes;
    }
    
}
