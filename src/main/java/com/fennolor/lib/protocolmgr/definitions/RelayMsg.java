/*
 * Defines the relay device types and the relay message operation codes. Each enum fills a
 * SparseArray from values() in a static block, but only OPERATIONS turns a raw code back into a
 * constant; both expose their int through getCode.
 */
package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

public class RelayMsg
{
	/**
	* RELAY_DEVICES_TYPE
	* */
	public static enum RELAY_DEVICES_TYPE
	{
		UNKNOWN( -1 ),
		SUBWOOFER( 0x00 );
		
		private final int code;
		private RELAY_DEVICES_TYPE( int code ) { this.code = code; }
		/**
		 * Holds only SUBWOOFER at 0 and UNKNOWN at -1.
		 */
		static final SparseArray<RELAY_DEVICES_TYPE> devicesTypesByCode = new SparseArray<>();
		
		static {
			for( RELAY_DEVICES_TYPE value : RELAY_DEVICES_TYPE.values() ) {
				devicesTypesByCode.put( value.code, value );
			}
		}
		
		public int getCode() { return code; }
	}
	
	/**
	 * OPERATIONS
	 * */
	public static enum OPERATIONS
	{
		UNKNOWN( -1 ),
		ACKNOWLEDGE( 0x0 ),
		/**
		 * The reverb-profile get and set codes are 0x22 and 0x23, well apart from ACKNOWLEDGE at
		 * 0.
		 */
		GET_MEGAPHONE_REVERB_PROFILE( 0x22 ),
		SET_MEGAPHONE_REVERB_PROFILE( 0x23 );
		
		private final int code;
		private OPERATIONS( int code ) { this.code = code; }
		static final SparseArray<OPERATIONS> operationsByCode = new SparseArray<>();
		
		static {
			for( OPERATIONS op : OPERATIONS.values() ) {
				operationsByCode.put( op.code, op );
			}
		}
		
		/**
		 * Example: fromCode(0x23) gives SET_MEGAPHONE_REVERB_PROFILE, and fromCode(0x24) gives
		 * UNKNOWN because nothing is stored there.
		 */
		public static OPERATIONS fromCode( int code ) {
			return ( operationsByCode.get( code ) == null ) ? UNKNOWN : operationsByCode.get( code );
		}
		
		public int getCode() { return code; }
	}
}
