/*
 * Defines the profile-name operation codes, covering set, get and support for both the full name
 * and the short name, and converts between these constants and their int codes.
 */
package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

public class MalcolmProfileNameData 
{
	/**
	 * OPERATION_TYPE
	 */
	public enum OPERATION
	{
		UNKNOWN( -1 ),
		SET( 0x00 ),
		GET( 0x01 ),
		SUPPORT( 0x02 ),
		SHORTNAME_SET( 0x03 ),
		SHORTNAME_GET( 0x04 ),
		/**
		 * Short-name codes 3 to 5 follow the full-name codes 0 to 2 in the same set, get, support
		 * order.
		 */
		SHORTNAME_SUPPORT( 0x05 );
		
		private	final	int	code;
		
		OPERATION( int code )	{ this.code = code; }
		
		static final SparseArray<OPERATION> operationsByCode = new SparseArray<OPERATION>();
		
		static {
			for( OPERATION operation : OPERATION.values() )
				operationsByCode.put( operation.code , operation );
		}
		
		/**
		 * For example fromCode(4) gives SHORTNAME_GET, while fromCode(6) falls through to UNKNOWN.
		 */
		public static OPERATION fromCode( int code ) {
			return ( operationsByCode.get( code ) == null ? UNKNOWN : operationsByCode.get( code ) );
		}
		
		public int getCode()	{ return code; }
	}
}
