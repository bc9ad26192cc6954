package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics' GoogleAnalytics (com.google.android.gms.analytics), which no
 * registry serves for the support library. It sends nothing anywhere: its trackers keep the hits.
 */
public class GoogleAnalytics
{
	private static GoogleAnalytics	instance	= null;

	public static synchronized GoogleAnalytics getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/**
	 * The resource id is ignored, unlike Google Analytics, which reads the tracking id from that
	 * resource; here the tracker gets none.
	 */
	public Tracker newTracker(int configResId)
	{
		return new Tracker(null);
	}

	public Tracker newTracker(String trackingId)
	{
		return new Tracker(trackingId);
	}
}
