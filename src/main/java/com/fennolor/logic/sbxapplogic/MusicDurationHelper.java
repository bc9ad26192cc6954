/*
 * Tracks playback position by running an Android CountDownTimer over the part of a track still to
 * play and reporting the position to one ElapseListener. start stores the duration and start
 * position in static fields, fires onStart and stops any earlier timer. It then builds a
 * CountUpTimer whose ticks turn time remaining into a position. The enabled flag turns start and
 * stop into no-ops and makes getFinalElapse report 0. getInstance hands out one shared instance,
 * while the position values are static and shared by every instance.
 */
package com.fennolor.logic.sbxapplogic;

import android.os.CountDownTimer;

public class MusicDurationHelper 
{
	/**
	 * The last reported position, which is the start position plus the time elapsed on the current
	 * timer; stop leaves it unchanged.
	 */
	static int finalElapse = 0;
	static String logTag = "SbxAppLogic.MusicDurationHelper";
	static long currentElapse = 0;
	private static long duration = 0;
	
	public static boolean enabled = true;

	private static MusicDurationHelper instance = null;

    private SbxDeviceManager deviceManager = null;	
    private SbxDevice device = null;
    
	ElapseListener listener;
	CountUpTimer timer;
	
	public interface ElapseListener
	{
		void onStart(); 
		void onElapsed(int elapsed);
		void onCancel();
		void onStop();
		void onFinish2();
	}

	public abstract class CountUpTimer extends CountDownTimer 
	{
		private long totalDuration = 0; 
		
		/**
		 * CountDownTimer counts in milliseconds, so the duration and the 1000 tick interval are
		 * milliseconds.
		 */
		public CountUpTimer(long duration) 
		{
			super(duration, 1000);
			totalDuration = duration;
		}
		
		@Override
		public void onFinish() 
		{
			// Sends one last tick with nothing remaining, so the final elapsed value equals the
			// full timer length.
			onTick(0);
		}
		
		@Override
		public void onTick(long millisUntilFinished) 
		{
			// Converts time remaining into time elapsed: a 120000 timer ticking with 119000 left
			// reports 1000. An exception thrown by the listener is printed and swallowed so it
			// never leaves the tick callback.
			try
			{
				onSecondElapsed(  (int)(totalDuration-millisUntilFinished) );
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		public abstract void onSecondElapsed(int elapsedTimeSecond);			
	}

	public synchronized static MusicDurationHelper getInstance() 
	{
		if (instance == null) 
		{
			instance = new MusicDurationHelper();
			Log.error(logTag, "[SbxDeviceManager] Instantiated.");
		}
		return instance;
	}
	
	public static int getFinalElapse()
	{
		if(enabled){
			return finalElapse;
		}else{
			return 0;
		}
	}

	public void start(long duration, long currentElapse) 
	{
		if(enabled)
		{
			MusicDurationHelper.duration = duration; 
			MusicDurationHelper.currentElapse = currentElapse;
	
			// Example: a duration of 180000 with currentElapse 60000 leaves 120000 to run.
			final long remaining = MusicDurationHelper.duration - MusicDurationHelper.currentElapse;
			
			Log.debug(logTag, "duration : "+duration);
			Log.debug(logTag, "currentElapse : "+currentElapse);
			Log.debug(logTag, "remaining : "+remaining);
			
			if(listener!=null)
				listener.onStart();
			
			// Cancels any earlier timer so two timers never report at once; this also fires
			// onCancel and onStop after the onStart above.
			this.stop();
			
			timer = new CountUpTimer(remaining) 
			{
				@Override
				public void onSecondElapsed(int elapsedTimeSecond) 
				{
					if(listener!=null)
					{
						// Continuing the example, 1000 elapsed gives 61000, and the closing
						// onTick(0) gives 180000.
						finalElapse = (int)MusicDurationHelper.currentElapse + elapsedTimeSecond;
						
						listener.onElapsed(finalElapse);

						Log.debug(logTag, "second : "+elapsedTimeSecond+" mFinalElapse : "+finalElapse);
					}
				}
				
				@Override
				public void onFinish() {
					// The final onTick(0) runs first, so listeners get the last position before
					// onFinish2.
					super.onFinish();
					if(listener!=null)
					{
						listener.onFinish2();
					}
				}
				
			};
			timer.start();
		}
	}

	public void stop() 
	{
		if(enabled){
			if (timer != null) 
			{
				timer.cancel();
				timer = null;
			}
			if(listener!=null)
				listener.onCancel();
			if(listener!=null)
				listener.onStop();
		}
	}
	

}
