/*
 * Lets the user set one alarm for the current speaker and send it through the device manager's
 * remote manager. On creation the views are looked up, the time picker is seeded from the device's
 * first stored alarm entry, and the 12/24-hour toggle is shown or hidden by firmware version. On
 * each resume the repeat and ring-source labels are rebuilt from device fields, and building the
 * ring-source label also sets ringSourceType and radioChannel. saveAlarmEntry later sends those
 * two with the picker's hour and minute and the device's repeat days, and edits first check that
 * the remote is connected.
 */
package com.fennolor.apps.sbconnect;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fennolor.logic.sbxapplogic.AlarmEntryItem;
import com.fennolor.logic.sbxapplogic.BluetoothUtils;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.text.DecimalFormat;

public class AlarmAddFragment extends Fragment
{
    // Service instance
    private Context activity;
    /**
     * Fetched again in both onActivityCreated and onResume, so the fragment works on the manager's
     * current device at each of those points; several methods use device without a null check.
     */
    private SbxDeviceManager deviceManager = null;
    private SbxDevice device = null;

    // Broadcast instance
    private boolean receiverRegistered = false;

    // TimePicker instance
    private TimePicker timePicker = null;

    // Alarm UI instance
    private FrameLayout repeatLayout = null;
    private FrameLayout ringTypeLayout = null;
    private TextView repeatDaysText = null;
    private TextView ringTypeSourceText = null;
    private TextView toggleTimeTitleText = null;
    private CheckBox timeFormatCheckBox = null;

    /**
     * Time the alarm is saved with: seeded from the first alarm entry on the first load, then kept
     * in step with the time picker's changes; 12:00 stays if the device has no entries.
     */
    private int hour = 12;
    private int minute = 0;
    /**
     * Sent unchanged in every saved entry; nothing in this fragment changes it.
     */
    private int alarmMode = 1;

    /**
     * Seven slots starting at index 0, overwritten from the device's repeat array by
     * getSelectedDays just before saving.
     */
    private boolean[] repeatDays = {false, false, false, false, false, false, false};

    /**
     * Defaults for the ring source; getMusicSourceText overwrites these from the device while
     * building its label, so they reflect the device only after refreshUI has run.
     */
    private int radioChannel = 1;
    private int ringSourceType = 3;
    /**
     * Forced to true when the entry is saved.
     */
    private boolean enabled = false;
    /**
     * True until the first onPause; while true, setupListeners copies the time from the device's
     * stored entry, and afterwards it keeps the time already picked.
     */
    private boolean initialLoad = true;

    /**
     * Sent unchanged with every entry.
     */
    private String ringtone = "default";

    /**
     * Formats a channel divided by 1000 with one decimal place; for example 100000 gives 100.0 and
     * prints as "100.0".
     */
    private DecimalFormat radioFrequencyFormat = new DecimalFormat("###.0");

    /**
     * The device's first stored entry, used only to seed the picker on the first load;
     * saveAlarmEntry builds a new entry rather than changing this one.
     */
    private AlarmEntryItem alarmEntry = null;

    /**
     * Click listener for alarm repeat and ring type
     */
    public View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Neither screen opens while the remote link is down; the not-connected notice is
            // shown instead.
            if (!deviceManager.isRemoteConnected()) {
                MainActivity.showNotConnected(getActivity());
                return;
            }

            switch (view.getId()) {
                case R.id.layout_alarm_select_ring_type: {
                    openMusicScreen();
                    break;
                }

                case R.id.layout_repeat_alarm: {
                    openRepeatScreen();
                    break;
                }
            }
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            Log.debug("SBConnect.AlarmAddFragment", "[onReceive]");

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        Log.debug("SBConnect.AlarmAddFragment", "[onCreateView]");
        return inflater.inflate(R.layout.fragment_alarm_add, parent, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        Log.debug("SBConnect.AlarmAddFragment", "[onActivityCreated]");
        super.onActivityCreated(savedInstanceState);

        // Device references are set before initViews, which reads the device's alarm entries, and
        // initViews runs before setupListeners, which configures the views it looks up.
        activity = ((MainActivity) getActivity());
        deviceManager = AppServices.getInstance().getDeviceManager();
        device = deviceManager.getCurrentDevice();
        initViews();
        setupListeners();
        // onResume calls this too; the receiverRegistered flag keeps that second call from
        // registering again.
        registerTimeReceiver();
        checkDeviceConnection();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.debug("SBConnect.AlarmAddFragment", "[onCreate]");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        Log.debug("SBConnect.AlarmAddFragment", "[onCreateOptionsMenu]");
        super.onCreateOptionsMenu(menu, inflater);
        // setHasOptionsMenu in onCreate is what makes this method run; it makes the save action
        // visible while this fragment contributes to the menu.
        MenuItem item = menu.findItem(R.id.action_save_alarm);
        item.setVisible(true);
    }

    @Override
    public void onDestroy()
    {
        Log.debug("SBConnect.AlarmAddFragment", "[onDestroy]");
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        Log.debug("SBConnect.AlarmAddFragment", "[onPause]");
        super.onPause();
        // Pairs with the registration in onResume, so a fragment that pauses and resumes holds at
        // most one registration at a time.
        unregisterTimeReceiver();
        // From here on setupListeners keeps the hour and minute already chosen instead of
        // reloading them from the device's entry.
        initialLoad = false;
    }

    @Override
    public void onResume()
    {
        Log.debug("SBConnect.AlarmAddFragment", "[onResume]");
        super.onResume();
        activity = getActivity();
        deviceManager = AppServices.getInstance().getDeviceManager();
        device = deviceManager.getCurrentDevice();
        // Views and device are looked up again so refreshUI writes to the current views;
        // setupListeners is not rerun here, so the picker's time and listeners stay as set in
        // onActivityCreated.
        initViews();
        registerTimeReceiver();

        // Rebuilding the labels also refreshes ringSourceType and radioChannel, which the save
        // uses.
        refreshUI();
    }

    @Override
    public void onStop()
    {
        Log.debug("SBConnect.AlarmAddFragment", "[onStop]");
        super.onStop();
    }

    /**
     * Get the repeat title based from day number.
     */
    private String getDayName(int day)
    {
        // Maps 1 to Sunday through 7 to Saturday, matching the repeat array's layout; any other
        // value, including 0, returns an empty string.
        Log.debug("SBConnect.AlarmAddFragment", "[getDay]");
        String repeatDay = "";
        try {
            switch (day) {
                case 1:
                    repeatDay = getResources().getString(R.string.alarm_sun);
                    break;
                case 2:
                    repeatDay = getResources().getString(R.string.alarm_mon);
                    break;
                case 3:
                    repeatDay = getResources().getString(R.string.alarm_tue);
                    break;
                case 4:
                    repeatDay = getResources().getString(R.string.alarm_wed);
                    break;
                case 5:
                    repeatDay = getResources().getString(R.string.alarm_thu);
                    break;
                case 6:
                    repeatDay = getResources().getString(R.string.alarm_fri);
                    break;
                case 7:
                    repeatDay = getResources().getString(R.string.alarm_sat);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return repeatDay;
    }

    /**
     * Check if selected days are:
     * 1. All days, 2. Weekdays or 3. Weekends, else list the selected days.
     */
    private StringBuilder appendRepeatDays(StringBuilder builder, boolean[] selectedRepeatDays) {
        // Index 0 is skipped because it holds the once flag; indexes 1 and 7 count as weekend and
        // 2 to 6 as weekdays. For example, only indexes 2 to 6 set gives weekdays 5 and weekends
        // 0, so the weekdays label is used, while indexes 1 and 3 set fall through to list the
        // Sunday and Tuesday names.
        Log.debug("SBConnect.AlarmAddFragment", "[checkSelectedDays]");

        int weekdays = 0;
        int weekends = 0;
        boolean allDays = true;
        // Loop all the days and check
        for (int i = 1; i < selectedRepeatDays.length; i++) {
            try {
                if (!selectedRepeatDays[i])
                    allDays = false;

                // Index 1 is Sunday and index 7 is Saturday
                if ((i == 1) || (i == 7)) {
                    if (selectedRepeatDays[i])
                        weekends++;
                } else {
                    if (selectedRepeatDays[i])
                        weekdays++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The all-days test comes first, so a full week never shows as weekdays or weekends.
        if (allDays) {
            builder.append(getResources().getString(R.string.alarm_repeat_everyday));
        } else if (weekdays == 5 && weekends == 0) {
            builder.append(getResources().getString(R.string.alarm_repeat_weekdays));
        } else if (weekends == 2 && weekdays == 0) {
            builder.append(getResources().getString(R.string.alarm_repeat_weekends));
        } else {
            // Starts at 0, but getDayName returns an empty string for index 0, so only days 1 to 7
            // add names; the trailing space is trimmed by getRepeatText.
            for (int i = 0; i < selectedRepeatDays.length; i++) {
                if (selectedRepeatDays[i]) {
                    builder.append(getDayName(i));
                    builder.append(" ");
                }
            }

        }
        return builder;
    }

    /**
     * A user prompt asking to select a radio channel, then opens the alarm music screen.
     */
    private void showRadioChannelPrompt(int promptText, int buttonText)
    {
        Log.debug("SBConnect.AlarmAddFragment", "[promptSelectRadioChannel]");
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            if (builder != null) {
                builder.setTitle(promptText);
                // The dialog cannot be cancelled and its only button opens the music screen, so
                // this path never saves the alarm and always leads the user to choose a ring
                // source.
                builder.setCancelable(false).setPositiveButton(buttonText, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        openMusicScreen();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // Fetched after show() because AlertDialog creates its buttons when it is shown;
                // the null check covers a button that is still absent.
                Button btn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                if (btn != null) {
                    btn.setTextColor(getResources().getColor(R.color.colorAccent));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Init views
     */
    private void initViews()
    {
        Log.debug("SBConnect.AlarmAddFragment", "[onInitialize]");
        // getView() is only non-null after onCreateView, and both callers run after it.
        timePicker = (TimePicker) getView().findViewById(R.id.alarm_timepicker);
        repeatLayout = (FrameLayout) getView().findViewById(R.id.layout_repeat_alarm);
        ringTypeLayout = (FrameLayout) getView().findViewById(R.id.layout_alarm_select_ring_type);
        repeatDaysText = (TextView) getView().findViewById(R.id.tv_repeat_days);
        ringTypeSourceText = (TextView) getView().findViewById(R.id.tv_ring_type_source);
        toggleTimeTitleText = (TextView) getView().findViewById(R.id.tv_toggle_alarm_time_title);
        timeFormatCheckBox = (CheckBox) getView().findViewById(R.id.checkbox_toggle_alarm_time_format);

        // Only the first entry is used; with no entries alarmEntry is left as it was and the
        // picker falls back to the hour and minute fields.
        if (device != null) {
            if (device.alarmEntries.size() > 0) {
                alarmEntry = device.alarmEntries.get(0);
                Log.debug("SBConnect.AlarmAddFragment", "[onInitialize] chronoAlarmEntry.toString() = " + alarmEntry.toString());
            }
        }
    }

    /**
     * Set listeners
     */
    private void setupListeners()
    {
        Log.debug("SBConnect.AlarmAddFragment", "[addListener]");
        if (timePicker != null) {
            if (device != null) {
                // A device in 12-hour mode, or any firmware below 1.05, gets the 12-hour picker;
                // only 1.05 and above with 12-hour mode off gets the 24-hour view. The version
                // string is parsed as a decimal, so "1.06" compares as 1.06.
                if (device.ALARM_TIME_12_HOUR) {
                    timePicker.setIs24HourView(false);
                } else {
                    if (Double.parseDouble(device.firmwareVersion) < 1.05) {
                        timePicker.setIs24HourView(false);
                    } else {
                        timePicker.setIs24HourView(true);
                    }
                }
            }

            // Entry values are read only before the first pause.
            if (initialLoad && alarmEntry != null) {
                hour = alarmEntry.getHour();
                minute = alarmEntry.getMinute();
            }

            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(minute);

            timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener()
            {
                @Override
                public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                    // While disconnected the hour and minute fields keep their previous values and
                    // only the not-connected notice is shown.
                    if (!deviceManager.isRemoteConnected()) {
                        MainActivity.showNotConnected(getActivity());
                        return;
                    }

                    Log.debug("SBConnect.AlarmAddFragment", "hourOfDay = " + hourOfDay);
                    Log.debug("SBConnect.AlarmAddFragment", "minute = " + minute);
                    AlarmAddFragment.this.hour = hourOfDay;
                    AlarmAddFragment.this.minute = minute;
                }
            });
        }
        if (repeatLayout != null)
            repeatLayout.setOnClickListener(clickListener);
        if (ringTypeLayout != null)
            ringTypeLayout.setOnClickListener(clickListener);

        // Firmware below 1.05 gets no 12/24-hour toggle, so the checkbox and its title are hidden;
        // otherwise the title is the AM and PM strings joined by a slash.
        if (1.05 > Double.parseDouble(device.firmwareVersion)) {
            if (timeFormatCheckBox != null) {
                timeFormatCheckBox.setVisibility(View.GONE);
            }
            if (toggleTimeTitleText != null) toggleTimeTitleText.setVisibility(View.GONE);
        } else {
            if (timeFormatCheckBox != null)
                timeFormatCheckBox.setVisibility(View.VISIBLE);
            if (toggleTimeTitleText != null) {
                toggleTimeTitleText.setVisibility(View.VISIBLE);
                StringBuilder builder = new StringBuilder();
                builder.append(getResources().getString(R.string.alarm_am));
                builder.append("/");
                builder.append(getResources().getString(R.string.alarm_pm));
                toggleTimeTitleText.setText(builder.toString());
            }
        }

        if (timeFormatCheckBox != null) {
            if (device != null)
                timeFormatCheckBox.setChecked(device.ALARM_TIME_12_HOUR);
            // Each tap sends the matching format command to the device and records it in the
            // device's flag, which setupListeners reads the next time it runs.
            timeFormatCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The hour is read before the display mode changes and written back after it,
                    // so the chosen hour survives the switch.
                    int hour = timePicker.getCurrentHour();
                    if (deviceManager != null) {
                        if (timeFormatCheckBox.isChecked()) {
                            timePicker.setIs24HourView(false);
                            deviceManager.getRemoteManager().setAlarmTime12HourFormat();
                            device.ALARM_TIME_12_HOUR = true;
                        } else {
                            timePicker.setIs24HourView(true);
                            deviceManager.getRemoteManager().setAlarmTime24HourFormat();
                            device.ALARM_TIME_12_HOUR = false;
                        }
                    }
                    timePicker.setCurrentHour(hour);
                }
            });
        }
    }

    /**
     * Go to alarm repeat
     */
    private void openRepeatScreen()
    {
        // Opens in the main container with the alarm repeat title; only ActivityNotFoundException
        // is caught.
        try {
            // Go to alarm repeat.
            if (deviceManager != null)
                MainActivity.showFragment(getActivity(), R.id.main_container, new AlarmRepeatFragment(), AlarmRepeatFragment.class.getName(), R.string.alarm_repeat);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Go to alarm music
     */
    private void openMusicScreen()
    {
        // Opens in the main container with the alarm music title, reached either from the
        // ring-type row or from the channel prompt.
        try {
            // Go to alarm music.
            if (deviceManager != null)
                MainActivity.showFragment(getActivity(), R.id.main_container, new AlarmMusicFragment(), AlarmMusicFragment.class.getName(), R.string.alarm_music);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Register receiver
     */
    private void registerTimeReceiver()
    {
        // listenTimeChanges is always true, so the flag ends true after every call and further
        // calls do nothing until unregisterTimeReceiver clears it.
        boolean listenTimeChanges = true;
        if (listenTimeChanges && !receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            getActivity().registerReceiver(receiver, filter);
        }
        receiverRegistered = listenTimeChanges;
    }

    /**
     * Unregister receiver
     */
    private void unregisterTimeReceiver()
    {
        // Unregisters only while the flag is set, so a second call does nothing.
        if (receiverRegistered)
            getActivity().unregisterReceiver(receiver);
        receiverRegistered = false;
    }

    /**
     * Check the connection to the device and notify the activity if it fails
     */
    private void checkDeviceConnection()
    {
        Log.debug("SBConnect.AlarmAddFragment", "[checkConnectionToChronos]");
        // Only deviceManager is null-checked here; the speaker's Bluetooth link is checked directly.
        if (deviceManager != null && !BluetoothUtils.isDeviceConnected(device.bluetoothDevice)) {
            // Only logs and shows the notice; the fragment stays open, and the click and time
            // listeners make their own connection checks later.
            Log.debug("SBConnect.AlarmAddFragment", "mDeviceName : " + device.name);
            MainActivity.showNotConnected(getActivity());
        }
    }

    /**
     * Set alarm entry to send to device
     */
    private void saveAlarmEntry()
    {
        Log.debug("SBConnect.AlarmAddFragment", "[setAlarmEntry]");
        // Every saved entry is enabled, and the repeat days come from the device, not from any
        // earlier value of the field.
        enabled = true;
        repeatDays = getSelectedDays();

        // hour and minute come from the picker listener, while ringSourceType and radioChannel
        // hold whatever getMusicSourceText last set, so refreshUI must have run before this.
        AlarmEntryItem alarmEntry = new AlarmEntryItem(hour, minute, alarmMode, repeatDays, radioChannel, ringSourceType, enabled, ringtone);
        deviceManager.getRemoteManager().setAlarmEntry(alarmEntry);
    }

    /**
     * Load selected repeat days
     */
    private boolean[] getSelectedDays()
    {
        Log.debug("SBConnect.AlarmAddFragment", "[setAlarmEntry]");
        // The device array holds the once flag at index 0, so slot i is copied to i-1: device
        // index 1, Sunday, lands in result[0] and index 7, Saturday, in result[6]. With no device
        // all seven stay false; an exception stops the copy and keeps the slots already filled.
        boolean[] result = new boolean[7];
        if (device != null) {
            try {
                for (int i = 1; i < device.alarmRepeatDays.length; i++)
                    result[i - 1] = device.alarmRepeatDays[i];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Update UI
     */
    private void refreshUI()
    {
        Log.debug("SBConnect.AlarmAddFragment", "[refreshUI]");
        // Both text views are used directly, so initViews must have run first.
        repeatDaysText.setText(getRepeatText());
        ringTypeSourceText.setText(getMusicSourceText());
    }

    /**
     * Get repeat text based from days selected
     */
    private String getRepeatText()
    {
        Log.debug("SBConnect.AlarmAddFragment", "[getDaysRepeated]");

        StringBuilder builder = new StringBuilder();

        if (device != null) {
            boolean[] selectedDays = device.alarmRepeatDays;
            // With no device the text stays empty; an empty array gives the none label.
            if (selectedDays.length > 0) {
                // If alarm is set to once, ignore the days.
                if (selectedDays[0]) {
                    builder.append(getResources().getString(R.string.alarm_repeat_once));
                } else {
                    builder = appendRepeatDays(builder, selectedDays);
                }

                // Trimming drops the trailing space after the day list; if no day was selected the
                // result is empty and the once label is used, so no days reads the same as once.
                String trimmedString = builder.toString().trim();
                trimmedString = trimmedString.isEmpty() ? getResources().getString(R.string.alarm_repeat_once) : trimmedString;
                builder = new StringBuilder(trimmedString);
            } else {
                builder = new StringBuilder(getResources().getString(R.string.alarm_repeat_none));
            }
        }

        return builder.toString();
    }

    /**
     * Retrieve music source name
     */
    private String getMusicSourceText()
    {
        Log.debug("SBConnect.AlarmAddFragment", "[getMusicSource]");
        StringBuilder builder = new StringBuilder();

        if (device != null) {
            try {
                Log.debug("SBConnect.AlarmAddFragment", "[getMusicSource] mDevice.ALARM_MUSIC_SOURCE = " + device.ALARM_MUSIC_SOURCE);
                // A source of -1 leaves the label empty; only sources 2 and 3 are handled, and any
                // other value also gives an empty label and leaves ringSourceType and radioChannel
                // unchanged.
                if (device.ALARM_MUSIC_SOURCE != -1) {
                    switch (device.ALARM_MUSIC_SOURCE) {
                        case 2:
                            ringSourceType = 2;
                            radioChannel = device.ALARM_SELECTED_RADIO_CHANNEL;

                            // Channel 0 shows the set-channel text instead of a frequency;
                            // otherwise, for example, 87500 shows the FM tag followed by "87.5".
                            if (radioChannel != 0) {
                                builder.append(getResources().getString(R.string.fm_tag));
                                builder.append(" ");
                                String radioChannelText = radioFrequencyFormat.format(((double) radioChannel / 1000));
                                builder.append(radioChannelText);
                            } else {
                                builder.append(getResources().getString(R.string.alarm_set_radio_channel));
                            }
                            break;

                        case 3:
                            Log.debug("SBConnect.AlarmAddFragment", "Double.parseDouble(mDevice.FIRMWARE_VERSION_DESC) = " + Double.parseDouble(device.firmwareVersion));
                            Log.debug("SBConnect.AlarmAddFragment", "mDevice.ALARM_SELECTED_RADIO_CHANNEL = " + device.ALARM_SELECTED_RADIO_CHANNEL);

                            // On firmware 1.06 or later source 3 means the default sound and the
                            // channel resets to 1; on older firmware it falls back to the stored
                            // radio channel, and with none stored the label asks for one while the
                            // type stays unchanged. A version string that doesn't parse throws, is
                            // caught below, and leaves the label as built so far.
                            if (Double.parseDouble(device.firmwareVersion) >= 1.06) {
                                ringSourceType = 3;
                                radioChannel = 1;
                                builder.append(getResources().getString(R.string.alarm_set_default));
                            } else {
                                if (device.ALARM_SELECTED_RADIO_CHANNEL == 0) {
                                    builder.append(getResources().getString(R.string.alarm_set_radio_channel));
                                } else {
                                    ringSourceType = 2;
                                    radioChannel = device.ALARM_SELECTED_RADIO_CHANNEL;

                                    builder.append(getResources().getString(R.string.fm_tag));
                                    builder.append(" ");
                                    String radioChannelText = radioFrequencyFormat.format(((double) radioChannel / 1000));
                                    builder.append(radioChannelText);
                                }
                            }

                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

    public void saveAlarm()
    {
        Log.debug("SBConnect.AlarmAddFragment", "[saveAndGoToAlarmFragment");
        if (deviceManager != null) {
            // With no stored radio channel, firmware below 1.06 does not save and instead shows
            // the prompt leading to the music screen; firmware 1.06 or later, or any stored
            // channel, saves the entry and returns to the alarm fragment.
            if (device.ALARM_SELECTED_RADIO_CHANNEL == 0) {
                if (!(Double.parseDouble(device.firmwareVersion) >= 1.06))
                    showRadioChannelPrompt(R.string.alarm_select_channel, R.string.radio_overwrite_scan_dialog_affirm);
                else {
                    saveAlarmEntry();
                    MainActivity.goToAlarmFragment(getActivity());
                }
            } else {
                saveAlarmEntry();
                MainActivity.goToAlarmFragment(getActivity());
            }
        }
    }
}
