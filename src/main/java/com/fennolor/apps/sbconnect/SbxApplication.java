/*
 * Stores the application context statically, starts AppServices with this app's configuration on
 * create, and keeps Google Analytics trackers that are created on demand and used for screen and
 * event hits.
 */
package com.fennolor.apps.sbconnect;

import android.content.Context;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class SbxApplication extends MultiDexApplication
{
	public static int						activityCount			= 0;
	public static int						resumeCount				= 0;

	private static Context					appContext				= null;

	public enum TrackerName
	{
		APP_TRACKER
	}

	public enum TestTrackerName
	{
		APP_TRACKER
	}

	HashMap<TestTrackerName, Tracker>		testTrackers			= new HashMap<TestTrackerName, Tracker>();
	HashMap<TrackerName, Tracker>			trackers				= new HashMap<TrackerName, Tracker>();

	public final Handler					handler					= new Handler();

	public static Context getAppContext()
	{
		return appContext;
	}

	/**
	 * Synchronized and lazy, it creates one Tracker per key and caches it, so later calls return
	 * the same instance. APP_TRACKER is configured from R.xml.app_tracker, and the app name is set
	 * once, when the tracker is created.
	 */
	synchronized public Tracker getTracker(TrackerName trackerId)
	{
		if (!trackers.containsKey(trackerId))
		{
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t = null;
			if (trackerId == TrackerName.APP_TRACKER)
			{
				t = analytics.newTracker(R.xml.app_tracker);
			}
			else
			{
				t = analytics.newTracker("UA-XXXXXXXX-X");
			}
			trackers.put(trackerId, t);
			t.setAppName("Sound Blaster Connect");
		}
		return trackers.get(trackerId);
	}

	public void trackScreen(String screenName)
	{
		Tracker t = getTracker(TrackerName.APP_TRACKER);
		t.setScreenName(screenName);
		t.send(new HitBuilders.ScreenViewBuilder().build());
		// The screen name is cleared after sending, so later event hits on the shared tracker are
		// not tagged with it.
		t.setScreenName(null);
	}

	public void trackEvent(String category, String action, String label, long value)
	{
		Tracker t = getTracker(TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Sets the context before AppServices is initialised, so getAppContext returns it from
		// then on.
		appContext = getApplicationContext();
		AppServices.getInstance().init(appContext, SbxApplicationConfig.getInstance());
	}
}
