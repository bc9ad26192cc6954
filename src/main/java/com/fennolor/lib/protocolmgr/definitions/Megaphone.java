/*
 * Defines the operation codes for Megaphone requests and converts between these constants and
 * their int codes, with UNKNOWN as the result for any unlisted code.
 */
package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

public class Megaphone
{
	/**
	 * OPERATIONS
	 * */
	public static enum OPERATIONS
	{
		UNKNOWN( -1 ),
		
		SET_SHORTCUT_PRESET( 0x08 ),										// Set Shortcut Preset
		GET_SHORTCUT_PRESET( 0x09 ),										// Get Shortcut Preset
		/**
		 * Codes are not contiguous: 0x08, 0x09 and 0x0C are listed, so 0x0A, 0x0B and lower values
		 * have no constant.
		 */
		QUERY_FIRMWARE_VERSION( 0x0C );										// Query firmware version
		
		private final int code;
		private OPERATIONS( int code ) { this.code = code; }
		static final SparseArray<OPERATIONS> operationsByCode = new SparseArray<>();
		
		static {
			for( OPERATIONS operations : OPERATIONS.values() ) {
				operationsByCode.put( operations.code, operations );
			}
		}
		
		/**
		 * Example: fromCode(0x0C) returns QUERY_FIRMWARE_VERSION and fromCode(0x0A) returns
		 * UNKNOWN.
		 */
		public static OPERATIONS fromCode( int code ) {
			return ( operationsByCode.get( code ) == null ) ? UNKNOWN : operationsByCode.get( code );
		}
		
		public int getCode() { return code; }
	}
}
