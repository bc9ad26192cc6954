package com.fennolor.lib.utility;

import android.util.Log;

//!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
//!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
//!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
//
//                      AT RELEASE CONFIGURATION
//                S U P P O R T   F O R   L O G G I N G   S Y S T E M
//
//!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
//!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
//!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!

class ReleaseLogger
{
	/**
	 * Errors and warnings are logged in both configurations, since DebugLogger does not override
	 * them.
	 */
	void error(String TAG, String message)
	{
		Log.e(TAG, message);
	}

	void error(String TAG, String message, Throwable t)
	{
		// The throwable's stack trace is appended to the logcat entry.
		Log.e(TAG, message, t);
	}

	// Warning
	void warning(String TAG, String message)
	{
		Log.w(TAG, message);
	}

	/**
	 * Intentionally empty in release; DebugLogger overrides info, debug and verbose to send them
	 * to logcat.
	 */
	void info(String TAG, String message) {}

	void debug(String TAG, String message) {}

	void verbose(String TAG, String message) {}
}

//------------------------------------------------------------------------------
// END OF FILE
//------------------------------------------------------------------------------
