package com.fennolor.lib.utility;

//-----------------------------------------------------------------------------
class CtUtilityTimerRunnable implements Runnable
{
	/** Timer whose task is run on each tick. */
	CtUtilityTimer timer;

	@Override
	public void run()
	
	{
		// A timer stopped between ticks is checked here, so a tick already queued runs nothing.
		if (timer.running)
		{
			// The task is posted instead of run directly, so it runs after this runnable returns
			// on the handler's thread.
			timer.handler.post(timer.task);
	
			// The next tick is scheduled after the current task is posted, so the period counts
			// from this tick, not from when the task finishes.
			if (timer.repeating)
	
				timer.handler.postDelayed(timer.delayedTask, timer.interval);
	
			else
				// One-shot timer: stop after the first tick.
				timer.running = false;
		}
	}
}

//------------------------------------------------------------------------------
// END OF FILE
//------------------------------------------------------------------------------
