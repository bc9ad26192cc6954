package com.fennolor.lib.utility;

import android.os.Handler;

//!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
//!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
//!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
//
//                 S U P P O R T   F O R   T I M E D
//                           T A S K S
//
//!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
//!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
//!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!

public class CtUtilityTimer
{
	// Handler responsible of timing.
	Handler handler;
	// Interval within the timer ticks.
	int interval;
	// State of the timer.
	boolean repeating, running;
	
	// Task to be performed.
	Runnable task;
	
	// Delayed entry point of the running timer task.
	Runnable delayedTask;
}

//------------------------------------------------------------------------------
// END OF FILE
//------------------------------------------------------------------------------
