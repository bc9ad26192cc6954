/*
 * Groups the enums that describe profile information: profile type and sub-type tables, profile
 * kinds, set and get operation codes, genre types and genre output types. Each enum stores an int
 * per constant and fills a SparseArray keyed by that int in a static block that runs after its
 * constants are built. Only OPERATION offers a fromCode lookup here, while PROFILE_TYPE, OPERATION
 * and GENRE_OUTPUT_TYPE expose their int through a getter.
 */
package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

public class MalcolmProfileInformation 
{
	/**
	 * MALCOLM_PROFILE_TYPE_TABLE
	 */
	public	enum	MALCOLM_PROFILE_TYPE_TABLE
	{
		/**
		 * Unlike the -1 that UNKNOWN uses in the other enums here, this table's UNKNOWN uses 0, so
		 * a zero value in typesByValue resolves to UNKNOWN.
		 */
		UNKNOWN( 0x0 ),				// no type
		DEFAULT( 0x1 ),
		MOVIE( 0x2 ),				// Movie
		MUSIC( 0x3 ),				// Music
		ACTION_ADVENTURE( 0x4 ),		// Action Adventure
		DRIVING_SIMULATION( 0x5 ),	// Driving Simulation
		REAL_TIME_STRATEGY( 0x6 ),	// Real-Time Strategy
		FIRST_PERSON_SHOOTER( 0x7 ),	// First Person Shooter
		NIGHT( 0x8 ),				// Night Playback
		GAMING( 0x9 ),				// Gaming
		VOICE( 0xA ),
		NEUTRAL( 0xB ),				// Neutral
		SPORTS( 0xC ),				// Sports
		FATAL1_TY( 0xD ),			// for fatal 1 ty
		AUDIOPHILE( 0xE ),			// Audiophile
		TV_SERIES( 0xF ),			// TV Series
		PERSONAL_SOUND( 0x10 ),		// for ty personal sound
		KARAOKE( 0x11 );			// for karaoke
		
		private	final	int	value;
		MALCOLM_PROFILE_TYPE_TABLE( int value )	{ this.value = value; }
		
		/**
		 * Keys run from 0 to 0x11 with no gaps, so each of these 18 values holds exactly one
		 * constant.
		 */
		static final SparseArray<MALCOLM_PROFILE_TYPE_TABLE> typesByValue = new SparseArray<MALCOLM_PROFILE_TYPE_TABLE>();
		
		static {
			for( MALCOLM_PROFILE_TYPE_TABLE type : MALCOLM_PROFILE_TYPE_TABLE.values() )	{
				typesByValue.put( type.value , type );
			}
		}
	};
	
	/**
	 * MALCOLM_PROFILE_SUB_TYPE_TABLE
	 */
	public	enum	MALCOLM_PROFILE_SUB_TYPE_TABLE
	{
		UNKNOWN( 0x0 ),				// no type
		PERSONAL_SOUND_1( 0x1 ),
		PERSONAL_SOUND_2( 0x2 ),
		PERSONAL_SOUND_3( 0x3 );
		
		private	final	int	value;
		MALCOLM_PROFILE_SUB_TYPE_TABLE( int value )	{ this.value = value; }
		
		/**
		 * Keys 0 to 3, one constant each, with UNKNOWN at 0 as in the type table.
		 */
		static final SparseArray<MALCOLM_PROFILE_SUB_TYPE_TABLE> subTypesByValue = new SparseArray<MALCOLM_PROFILE_SUB_TYPE_TABLE>();
		
		static {
			for( MALCOLM_PROFILE_SUB_TYPE_TABLE type : MALCOLM_PROFILE_SUB_TYPE_TABLE.values() )	{
				subTypesByValue.put( type.value , type );
			}
		}
	};
	
	/***
	 * Profile Types
	 * */
	public	static enum PROFILE_TYPE
	{
		/**
		 * -1 lies outside the 0 to 4 range that the other profile kinds use.
		 */
		UNKNOWN( -1 ),
		PLAYBACK( 0x00 ),
		RECORD( 0x01 ),
		DEVICE( 0x02 ),
		SIREN( 0x03 ),
		GRAPHIC_EQ( 0x04 );
		
		private	final	int	value;
		PROFILE_TYPE( int value )	{ this.value = value; }
		
		static final SparseArray<PROFILE_TYPE> typesByValue = new SparseArray<PROFILE_TYPE>();
		
		static {
			for( PROFILE_TYPE type : PROFILE_TYPE.values() )
				typesByValue.put( type.value , type );
		}
		
		public int getValue()	{ return value; }
	};
	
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
		 * Returns UNKNOWN when the table holds nothing for the code; for example fromCode(1) gives
		 * GET and fromCode(2) gives UNKNOWN.
		 */
		public static OPERATION fromCode( int code ) {
			return ( operationsByCode.get( code ) == null ? UNKNOWN : operationsByCode.get( code ) );
		}
		
		public int getCode()	{ return code; }
	};

	/**
	 * GENRETYPE
	 */
	public	static enum GENRETYPE
	{
		UNKNOWN( -1 ),
		SPEAKER( 0x00000000 ),		// Speaker
		HEADPHONE( 0x00000001 ),		// Headphone
		LINE_OUT( 0x00000002 ),		// Line out
		RESERVE( 0x00000003 ),
		/**
		 * ACTIVE jumps to 7, so genreTypesByValue has no constant for 4 to 6.
		 */
		ACTIVE( 0x00000007 );			// Active, get the current active genre
		
		private	final	int	value;
		GENRETYPE( int value )	{ this.value = value; }
		
		static final SparseArray<GENRETYPE> genreTypesByValue = new SparseArray<GENRETYPE>();
		
		static {
			for( GENRETYPE type : GENRETYPE.values() )	{
				genreTypesByValue.put( type.value , type );
			}
		}
	};
	
	/**
	 * GENRE_OUTPUT_TYPE
	 */
	public	enum GENRE_OUTPUT_TYPE
	{
		UNKNOWN( -1 ),
		CURRENT_SPEAKER( 0x0000 ),
		CURRENT_HEADPHONE( 0x0001 ),
		DEFAULT_SPEAKER( 0x0002 ),
		DEFAULT_HEADPHONE( 0x0003 ),
		CURRENT_ACTIVE( 0x000E ),
		/**
		 * DEFAULT shares the value 1 with CURRENT_HEADPHONE; values() lists DEFAULT last, so its
		 * put replaces the earlier entry and outputTypesByValue.get(1) returns DEFAULT, while both
		 * constants report getValue() of 1.
		 */
		DEFAULT( 0x0001 );
		
		private	final	int value;
		GENRE_OUTPUT_TYPE( int value )	{ this.value = value; }
		
		static final SparseArray<GENRE_OUTPUT_TYPE> outputTypesByValue = new SparseArray<GENRE_OUTPUT_TYPE>();
		
		static {
			for( GENRE_OUTPUT_TYPE type : GENRE_OUTPUT_TYPE.values() )
				outputTypesByValue.put( type.value , type );
		}
		
		public int getValue()	{ return value; }
	};
}
