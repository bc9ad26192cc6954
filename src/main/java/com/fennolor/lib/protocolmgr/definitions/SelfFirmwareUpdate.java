/*
 * Defines the codes used in firmware self-update: update states, peripheral states, peripheral
 * types and request operations. Each enum stores an int per constant and fills a SparseArray from
 * values() in a static block that runs after its constants exist. Only OPERATIONS has fromCode;
 * PERIPHERAL_TYPE and OPERATIONS expose their int through getCode.
 */
package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

public class SelfFirmwareUpdate
{
	/**
	 * STATES
	 * */
	public static enum STATES
	{
		UNKNOWN( -1 ),
		/**
		 * State codes run from 0 to 5 in the listed order, so code 6 or above has no constant in
		 * statesByCode.
		 */
		IDLE( 0x00 ),
		CHECKING_UPDATE( 0x01 ),
		UPDATE_AVAILABLE_AWAITING_DOWNLOAD( 0x02 ),
		DOWNLOADING_IN_PROGRESS( 0x03 ),
		DOWNLOAD_READY_WAITING_INITIATE( 0x04 ),
		UPGRADING_IN_PROGRESS( 0x05 );
		
		private final int code;
		private STATES( int code ) { this.code = code; }
		static final SparseArray<STATES> statesByCode = new SparseArray<>();
		
		static {
			for( STATES states : STATES.values() ) {
				statesByCode.put( states.code, states );
			}
		}
	}
	
	/**
	 * PERIPHERAL_STATES
	 * */
	public static enum PERIPHERAL_STATES
	{
		/**
		 * Peripheral state codes run from 0 to 4 and are kept in a table separate from STATES, so
		 * equal codes resolve differently in each, e.g. 3 is UPGRADE_IN_PROGRESS here but
		 * DOWNLOADING_IN_PROGRESS in STATES.
		 */
		UNKNOWN( -1 ),
		IDLE( 0x00 ),
		CHECKING_UPGRADE_IN_PROGRESS( 0x01 ),
		UPGRADE_AVAILABLE( 0x02 ),
		UPGRADE_IN_PROGRESS( 0x03 ),
		UPGRADE_FAILED( 0x04 );
		
		private final int code;
		private PERIPHERAL_STATES( int code ) { this.code = code; }
		static final SparseArray<PERIPHERAL_STATES> statesByCode = new SparseArray<>();
		
		static {
			for( PERIPHERAL_STATES states : PERIPHERAL_STATES.values() ) {
				statesByCode.put( states.code, states );
			}
		}
	}
	
	/**
	 * PERIPHERAL_TYPE
	 * */
	public static enum PERIPHERAL_TYPE
	{
		/**
		 * RESERVED takes 0, so SUBWOOFER is 1 here, while RelayMsg puts SUBWOOFER at 0.
		 */
		UNKNOWN( -1 ),
		RESERVED( 0x00 ),
		SUBWOOFER( 0x01 );
		
		private final int code;
		private PERIPHERAL_TYPE( int code ) { this.code = code; }
		static final SparseArray<PERIPHERAL_TYPE> typesByCode = new SparseArray<>();
		
		static {
			for( PERIPHERAL_TYPE types : PERIPHERAL_TYPE.values() ) {
				typesByCode.put( types.code, types );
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
		GET_SUPPORT( 0x00 ),
		GET_LAST_CHECK( 0x01 ),
		GET_STATE( 0x02 ),
		SET_STATE( 0x03 ),
		/**
		 * Peripheral operations start at 0x11, apart from the device-level codes 0 to 3.
		 */
		DISCOVER_PERIPHERAL( 0x11 ),
		GET_PERIPHERAL_UPGRADE( 0x12 ),
		SET_PERIPHERAL_UPGRADE( 0x13 );
		
		private final int code;
		private OPERATIONS( int code ) { this.code = code; }
		static final SparseArray<OPERATIONS> operationsByCode = new SparseArray<>();
		
		static {
			for( OPERATIONS operations : OPERATIONS.values() ) {
				operationsByCode.put( operations.code, operations );
			}
		}
		
		/**
		 * Example: fromCode(0x12) gives GET_PERIPHERAL_UPGRADE, and fromCode(0x04) gives UNKNOWN
		 * because the codes jump from 3 to 0x11.
		 */
		public static OPERATIONS fromCode( int code ) {
			return ( operationsByCode.get( code ) == null ) ? UNKNOWN : operationsByCode.get( code );
		}
		
		public int getCode() { return code; }
	}
}
