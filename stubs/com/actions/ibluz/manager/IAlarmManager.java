package com.actions.ibluz.manager;

import java.util.List;

/**
 * Stand-in for the Actions ibluz SDK's alarm manager: the alarms of the speaker's clock, its
 * ringing alarm and its 12/24-hour display.
 */
public interface IAlarmManager {
    List<BluzManagerData.AlarmEntry> getList();

    void set(BluzManagerData.AlarmEntry entry);

    /** Stops the ringing alarm. */
    void off();

    boolean is12HourFormat();

    void set12HourFormat(boolean twelveHour);

    void setOnAlarmUIChangedListener(BluzManagerData.OnAlarmUIChangedListener listener);
}
