/*
 * Defines the set and get operation codes for profile association, with fromCode turning a raw int
 * back into its constant.
 */
package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

public class MalcolmProfileAssociation 
{
	/**
	 * OPERATION_TYPE
	 */
	public enum OPERATION
	{
		UNKNOWN( -1 ),
		SET( 0x00 ),
		GET( 0x01 );
		
		private	final	int	code;
		
		OPERATION( int code )	{ this.code = code; }
		
		static final SparseArray<OPERATION> operationsByCode = new SparseArray<OPERATION>();

		static {
			for( OPERATION operation : OPERATION.values() )
				operationsByCode.put( operation.code , operation );
		}

		/**
		 * Any code missing from the table, such as 2, yields UNKNOWN; -1 also yields UNKNOWN
		 * through its own entry.
		 */
		public static OPERATION fromCode( int code ) {
			return ( operationsByCode.get( code ) == null ? UNKNOWN : operationsByCode.get( code ) );
		}
	}
}
