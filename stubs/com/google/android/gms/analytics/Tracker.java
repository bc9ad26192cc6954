package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker. send() adds the tracker's app and screen name to the hit
 * and keeps it in getHits() instead of sending it.
 */
public class Tracker
{
	private final String					trackingId;
	private final Map<String, String>		params	= new HashMap<String, String>();
	private final List<Map<String, String>>	hits	= new ArrayList<Map<String, String>>();

	Tracker(String trackingId)
	{
		this.trackingId = trackingId;
	}

	public void setAppName(String appName)
	{
		params.put("&an", appName);
	}

	public void setScreenName(String screenName)
	{
		params.put("&cd", screenName);
	}

	public synchronized void send(Map<String, String> hit)
	{
		Map<String, String> sent = new HashMap<String, String>();
		if (trackingId != null)
		{
			sent.put("&tid", trackingId);
		}
		for (Map.Entry<String, String> e : params.entrySet())
		{
			if (e.getValue() != null)
			{
				sent.put(e.getKey(), e.getValue());
			}
		}
		sent.putAll(hit);
		hits.add(sent);
	}

	public synchronized List<Map<String, String>> getHits()
	{
		return new ArrayList<Map<String, String>>(hits);
	}
}
