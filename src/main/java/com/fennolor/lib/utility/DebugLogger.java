package com.fennolor.lib.utility;

import android.util.Log;

//!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
//!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
//!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
//
//                        AT DEBUG CONFIGURATION
//                S U P P O R T   F O R   L O G G I N G   S Y S T E M
//
//!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
//!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
//!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!

class DebugLogger extends ReleaseLogger
{
	// Info
	@Override
	void info(String TAG, String message)
	{
		// Overrides the no-op release version so info output reaches logcat in debug builds.
		Log.i(TAG, message);
	}

	// Debug
	@Override
	void debug(String TAG, String message)
	{
		// Debug output reaches logcat only through this subclass; ReleaseLogger drops it.
		Log.d(TAG, message);
	}

	// Verbose
	@Override
	void verbose(String TAG, String message)
	{
		// Verbose output reaches logcat only through this subclass; ReleaseLogger drops it.
		Log.v(TAG, message);
	}
}

//------------------------------------------------------------------------------
// END OF FILE
//------------------------------------------------------------------------------
