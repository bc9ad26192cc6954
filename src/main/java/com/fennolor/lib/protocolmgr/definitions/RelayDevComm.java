/*
 * Defines the single relay-command operation code and converts between it and its int, mapping any
 * other code to UNKNOWN.
 */
package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

public class RelayDevComm
{
	/**
	 * OPERATIONS
	 * */
	public static enum OPERATIONS
	{
		UNKNOWN( -1 ),
		RELAY_COMMAND( 0x01 );				// Send relay command
		
		private final int code;
		private OPERATIONS( int code ) { this.code = code; }
		static final SparseArray<OPERATIONS> operationsByCode = new SparseArray<>();
		
		static {
			for( OPERATIONS operations : OPERATIONS.values() ) {
				operationsByCode.put( operations.code, operations );
			}
		}
		
		/**
		 * Only 0x01 resolves to RELAY_COMMAND; 0 or 2, for example, give UNKNOWN.
		 */
		public static OPERATIONS fromCode( int code ) {
			return ( operationsByCode.get( code ) == null ) ? UNKNOWN : operationsByCode.get( code );
		}
		
		public int getCode() { return code; }
	}
}
