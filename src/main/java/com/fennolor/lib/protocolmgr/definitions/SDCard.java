/*
 * Defines the SD card playback modes, the memory query code and the playback and record query
 * codes. Each enum stores an int per constant, fills a SparseArray from values() in a static
 * block, and offers fromCode, which returns UNKNOWN for any code the table lacks.
 * MEMORY_OPERATIONS and PLAYBACK_RECORD_OPERATIONS also give their code back through getCode.
 */
package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

public class SDCard
{
	/**
	 * PLAYBACK_MODES
	 * */
	public static enum PLAYBACK_MODES
	{
		UNKNOWN( -1 ),
		SHUFFLE( 0x01 ),
		REPEAT( 0x02 );
		
		private final int code;
		private PLAYBACK_MODES( int code ) { this.code = code; }
		/**
		 * Keys are -1, 1 and 2, so a mode code of 0 has no constant.
		 */
		static final SparseArray<PLAYBACK_MODES> modesByCode = new SparseArray<>();
		
		static {
			for( PLAYBACK_MODES modes : PLAYBACK_MODES.values() ) {
				modesByCode.put( modes.code, modes );
			}
		}
		
		/**
		 * For example fromCode(2) gives REPEAT and fromCode(0) gives UNKNOWN; this enum has no
		 * getter for the code.
		 */
		public static PLAYBACK_MODES fromCode( int code ) {
			return ( modesByCode.get( code ) == null ) ? UNKNOWN : modesByCode.get( code );
		}
	}

	/**
	 * MEMORY_OPERATIONS
	 */
	public static enum MEMORY_OPERATIONS
	{
		UNKNOWN( -1 ),
		/**
		 * The only real code is 1; anything else, including 0, maps to UNKNOWN.
		 */
		GET_MEMORY_INFO( 0x0001 );								//Get Memory Information
		
		private final int code;
		private MEMORY_OPERATIONS( int code ) { this.code = code;}
		static final SparseArray<MEMORY_OPERATIONS> operationsByCode = new SparseArray<>();
		
		static {
			for( MEMORY_OPERATIONS operations : MEMORY_OPERATIONS.values() ) {
				operationsByCode.put( operations.code, operations );
			}
		}
		
		public static MEMORY_OPERATIONS fromCode( int code ) {
			return ( operationsByCode.get( code ) == null ) ? UNKNOWN : operationsByCode.get( code );
		}
		
		public int getCode() { return code; }
	}

	/**
	 * PLAYBACK_RECORD_OPERATIONS
	 * */
	public static enum PLAYBACK_RECORD_OPERATIONS
	{
		UNKNOWN( -1 ),
		
		/**
		 * The eight query codes run from 1 to 8 in the listed order with no gaps.
		 */
		GET_PLAYBACK_FOLDER_NAME( 0x0001 ),							// Get Playback Folder Name
		GET_PLAYBACK_FILE_INFO( 0x0002 ),							// Get Playback File Information
		GET_RECORD_ELAPSE_TIME( 0x0003 ),							// Get Elapsed Time of Record file
		GET_RECORD_PLAYBACK_FILE_INFO( 0x0004 ),						// Get Record/Playback File Information
		GET_PLAYBACK_ELAPSE_TIME( 0x0005 ),							// Get Playback Elapsed Time
		GET_RECORD_REMAINING_TIME( 0x0006 ),							// Get Record Remaining Time
		GET_RECORD_PLAYBACK_FOLDER_NAME( 0x0007 ),					// Get Record/Playback Folder Name
		GET_PLAYBACK_MODE( 0x0008 );									// Get Playback mode
		
		private final int code;
		private PLAYBACK_RECORD_OPERATIONS( int code ) { this.code = code;}
		static final SparseArray<PLAYBACK_RECORD_OPERATIONS> operationsByCode = new SparseArray<>();
		
		static {
			for( PLAYBACK_RECORD_OPERATIONS operations : PLAYBACK_RECORD_OPERATIONS.values() ) {
				operationsByCode.put( operations.code, operations );
			}
		}
		
		/**
		 * Example: fromCode(5) gives GET_PLAYBACK_ELAPSE_TIME, and fromCode(9) or fromCode(0)
		 * gives UNKNOWN.
		 */
		public static PLAYBACK_RECORD_OPERATIONS fromCode( int code ) {
			return ( operationsByCode.get( code ) == null ) ? UNKNOWN : operationsByCode.get( code );
		}
		
		public int getCode() { return code; }
	}
}
