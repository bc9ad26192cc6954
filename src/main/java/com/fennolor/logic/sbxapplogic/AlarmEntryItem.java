package com.fennolor.logic.sbxapplogic;

import java.io.Serializable;

/**
 * One alarm of the speaker's clock: time, repeat days, ring source and on/off state. Ring type 2
 * rings a radio channel (the ring id is then the channel), type 3 the built-in sound.
 */
public class AlarmEntryItem implements Serializable
{
	/**
	 * Stored as given, with no range check.
	 */
	private int hour;
	private int minute;
	private int mode;
	/**
	 * One flag per day. The array is stored and returned as passed, so changing it through
	 * getRepeatDays() changes this alarm.
	 */
	private boolean[] repeatDays;
	private int alarmRingId;
	private int alarmRingType;
	private boolean alarmState;
	private String title;

	public AlarmEntryItem(int hour, int minute, int mode, boolean[] repeatDays, int alarmRingId, int alarmRingType,
			boolean alarmState, String title)
	{
		this.hour = hour;
		this.minute = minute;
		this.mode = mode;
		this.repeatDays = repeatDays;
		this.alarmRingId = alarmRingId;
		this.alarmRingType = alarmRingType;
		this.alarmState = alarmState;
		this.title = title;
	}

	public int getHour()
	{
		return hour;
	}

	public int getMinute()
	{
		return minute;
	}

	public boolean[] getRepeatDays()
	{
		return repeatDays;
	}

	public int getAlarmRingId()
	{
		return alarmRingId;
	}

	public int getAlarmRingType()
	{
		return alarmRingType;
	}

	public boolean getAlarmState()
	{
		return alarmState;
	}

	/**
	 * Only the on/off state can change after construction.
	 */
	public void setAlarmState(boolean alarmState)
	{
		this.alarmState = alarmState;
	}
}
