/*
 * Defines the set and get operation codes for profile data, with fromCode turning a raw int into a
 * constant and getCode giving the int back.
 */
package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

public class MalcolmProfileData 
{
	/**
	 * OPERATION_TYPE
	 */
	public enum OPERATION
	{
		UNKNOWN( -1 ),
		SET( 0 ),
		GET( 1 );
		
		private	final	int code;
		
		OPERATION( int code )	{ this.code = code; }
		
		static final SparseArray<OPERATION> operationsByCode = new SparseArray<OPERATION>();
		
		static {
			for( OPERATION operation : OPERATION.values() )
				operationsByCode.put( operation.code , operation );
		}
		
		/**
		 * SparseArray.get returns null for a missing key, so for example fromCode(7) gives UNKNOWN
		 * while fromCode(0) gives SET.
		 */
		public static OPERATION fromCode( int code ) {
			return ( operationsByCode.get( code ) == null ? UNKNOWN : operationsByCode.get( code ) );
		}
		
		public int getCode()	{ return code; }
	}
}
