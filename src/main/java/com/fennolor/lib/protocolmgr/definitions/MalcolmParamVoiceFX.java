/*
 * Maps voice-effect command identifiers, received as 64-bit values, to enum constants that also
 * carry an int id. A static block fills two lookup tables from values(), and fromValue reads the
 * long-keyed table, falling back to UNKNOWN when a value has no entry.
 */
package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

import java.util.HashMap;

public class MalcolmParamVoiceFX 
{
	public	static	enum	MALCOLMVOICECOMMANDID
	{
		UNKNOWN( -1 , 0x0),
		VOICE_NOISE_REDUCTION_ENABLE( 4 , 0x0000000000000004),
		VOICE_FX_ENABLE( 10 , 0x000000000000000A),
		VOICE_FX_FORMAT_1_FREQUENCY( 11 , 0x000000000000000B),
		VOICE_FX_FORMAT_2_FREQUENCY( 12 , 0x000000000000000C),
		VOICE_FX_FORMAT_3_FREQUENCY( 13 , 0x000000000000000D),
		VOICE_FX_PITCH_MODULATION( 14 , 0x000000000000000E),
		VOICE_FX_ENVELOPE_MODULATION( 15 , 0x000000000000000F),
		VOICE_FX_PITCH_VARIABLITY( 16 , 0x0000000000000010),
		VOICE_FX_QUIVER_DEPTH( 17 , 0x0000000000000011),
		VOICE_FX_CONTOUR_DEPTH( 18 , 0x0000000000000012);
		
		private	final	int		commandId;
		private	final	long	commandValue;	// <long> type command id
		
		MALCOLMVOICECOMMANDID( int commandId , long commandValue )	{ this.commandId = commandId; this.commandValue = commandValue; }

		static final SparseArray<MALCOLMVOICECOMMANDID> commandsById = new SparseArray<MALCOLMVOICECOMMANDID>();				// lookup by <int> type command id
		static final HashMap<Long,MALCOLMVOICECOMMANDID> commandsByValue = new HashMap<Long,MALCOLMVOICECOMMANDID>();		// lookup by <long> type command id

		static {
			// Runs after the constants and both tables exist, because Java builds enum constants
			// first and then runs static members in textual order; moving this block above the
			// table declarations would hit null tables.
			for( MALCOLMVOICECOMMANDID commandId : MALCOLMVOICECOMMANDID.values() )	{
				commandsById.put( commandId.commandId , commandId );
				commandsByValue.put( commandId.commandValue , commandId );
			}
		}

		/**
		 * Example: fromValue(0xB) is boxed to a Long key and returns VOICE_FX_FORMAT_1_FREQUENCY,
		 * whose getCommandId is 11; fromValue(5) finds no entry and returns UNKNOWN.
		 */
		public static MALCOLMVOICECOMMANDID fromValue( long operationId ) {
			return ( commandsByValue.get( operationId ) == null ? UNKNOWN : commandsByValue.get( operationId ) );
		}

		public int getCommandId()	{ return commandId; }
	};
}
