package com.fennolor.lib.utility;

//!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
//!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
//!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
//
//                S U P P O R T   F O R   E N C O D I N G
//                  D A T A   A S   H E X   S T R I N G S
//
//!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
//!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
//!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!

public class CtUtilityString
{
	/**
	* Gets a hex string of the given byte value.
	*
	* @param data Byte value
	* @return Hex string.
	*/
	public static String toHexString(byte data)
	{
		StringBuffer result = new StringBuffer(2);
		// %02X prints one byte as two uppercase hex digits, so -1 gives "FF", not a sign-extended
		// int.
		result.append(String.format("%02X", data));
	
		return result.toString();
	}
	
	/**
	* Gets a hex string of the given byte array.
	*
	* @param data Byte array
	* @return Hex string representation of the byte array.
	*/
	public static String toHexString(byte[] data)
	{
		// Each byte appends three characters including a trailing space, so {1, 2} gives "01 02 "
		// and the buffer grows past this initial capacity.
		StringBuffer result = new StringBuffer(data.length * 2);
	
		for (int i = 0; i < data.length; i++)
			result.append(String.format("%02X ", data[i]));

		return result.toString();
	}
}

//------------------------------------------------------------------------------
// END OF FILE
//------------------------------------------------------------------------------
