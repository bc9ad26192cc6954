package com.fennolor.lib.utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;

//!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
//!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
//!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
//
//     S U P P O R T   F O R   F O R M A T T I N G   A N D
//                 C O N V E R T I N G   T I M E
//
//!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
//!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
//!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!

public class CtUtilityTime
{
	/**
	* Gets the specific format of the given milliseconds time.
	* 
	* @param timeInMillis Milliseconds timestamp
	* @param format Date/time format
	* @return String representation of the evaluated time.
	*/
	public static String format(long timeInMillis, String format)
	{
		return format(toCalendar(timeInMillis), format);
	}
	
	/**
	* Gets the specific format of the given calendar time.
	* 
	* @param calendar Calendar
	* @param format Date/time format
	* @return String representation of the evaluated time.
	*/
	public static String format(Calendar calendar, String format)
	{
		// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe; the
		// default locale and time zone apply.
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		// Strict parsing has no effect on format(), which only reads the already valid calendar
		// time.
		formatter.setLenient(false);
		
		return formatter.format(calendar.getTime());
	}
	
	/**
	* Transforms milliseconds time to calendar time.
	* 
	* @param timeInMillis Milliseconds timestamp
	* @return Calendar time garanteed to not have the non-specific values that don't belong to the given milliseconds time.
	*/
	public static Calendar toCalendar(long timeInMillis)
	{
		Calendar result = Calendar.getInstance();
		// Clearing first drops all fields of the current instance, so only the given milliseconds
		// decide the result.
		result.clear();
		// Interpreted in the default time zone, so the same millis format to different wall-clock
		// times across zones.
		result.setTimeInMillis(timeInMillis);
		
		return result;
	}
}

//------------------------------------------------------------------------------
// END OF FILE
//------------------------------------------------------------------------------
