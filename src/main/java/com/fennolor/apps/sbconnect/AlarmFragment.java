/*
 * Shows the current device's first alarm entry and lets the user switch it on or off or open an
 * editing screen. On resume it requests the time format, remembers the device's current mode and
 * asks the device to switch to the alarm mode. It also registers a broadcast receiver, whose
 * handlers reset the alarm manager, restore the remembered mode and load the alarm entries. Entry
 * data flows from the remote manager's list through updateAlarmCache into fields of the shared
 * device object and then into the views. receiverRegistered keeps registration paired with
 * onPause, and modeRefreshPending limits the mode-restoring step per resume.
 */
package com.fennolor.apps.sbconnect;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.AlarmEntryItem;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.List;

public class AlarmFragment extends Fragment {

    private Context mainActivity;
    private SbxDeviceManager deviceManager = null;
    private SbxDevice device = null;

    private boolean receiverRegistered = false;
    /**
     * Mode the fragment asks the device to enter; setAlarmMode compares activeDeviceMode against
     * the literal 8, which is the same value.
     */
    private int alarmDeviceMode = 8;
    /**
     * -1 means no mode has been saved. setAlarmMode stores the device's mode here before switching
     * it, and setPrevSourceMode sends it back.
     */
    private int prevDeviceMode = -1;

    private TextView alarmTimeText = null;
    private TextView repeatedDaysText = null;
    private LinearLayout chronoAlarmLayout = null;
    private SwitchCompat chronoAlarmSwitch = null;

    /**
     * Entry currently shown; null until initChronoAlarm or the state-off broadcast assigns it, and
     * setAlarmMode uses that null to decide whether to load entries directly.
     */
    private AlarmEntryItem alarmItem = null;
    /**
     * True at construction and after every onPause; cleared only once the saved mode has been
     * restored, so the restore path runs at most once per resume.
     */
    private boolean modeRefreshPending = true;

    /**
     * Handles the four actions added in registerRefreshReceiver and is active only between
     * registerRefreshReceiver and unregisterRefreshReceiver.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver(){
        public void onReceive(Context context, Intent intent ){
            String action = intent.getAction();
            if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE")) {
                Log.debug("SBConnect.AlarmFragment", "[ACTION_REFRESH_DEVICE_MODE]");
                // Acts only after the device reports the alarm mode. If no previous mode was saved
                // (prevDeviceMode is -1), the flag stays set, so every later mode broadcast in
                // alarm mode repeats the reset and init.
                if((device.activeDeviceMode == alarmDeviceMode) && modeRefreshPending) {
                    resetAndInitAlarmManager();
                    if(prevDeviceMode != -1){
                        setPrevSourceMode();
                        modeRefreshPending = false;
                    }
                }
            }
            else if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_ALARM_TIME_FORMAT_READY")){
                Log.debug("SBConnect.AlarmFragment", "[ACTION_REFRESH_ALARM_TIME_FORMAT_READY]");
                if(device != null)
                    Log.debug("SBConnect.AlarmFragment", "mDevice.ALARM_12_HR_TIME_FORMAT = "
                        + device.ALARM_TIME_12_HOUR);
            }
            else if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_ALARM_STATE_OFF")){
                Log.debug("SBConnect.AlarmFragment", "[ACTION_REFRESH_ALARM_STATE_OFF]");
                // The device reported the alarm as off, so the first entry is marked off, sent
                // back, cached and shown; with an empty list nothing changes.
                List<AlarmEntryItem> entryItemList =
                    deviceManager.getRemoteManager().getAlarmEntries();
                if(entryItemList.size() > 0){
                    alarmItem = entryItemList.get(0);
                    alarmItem.setAlarmState(false);
                    if(deviceManager != null){
                        deviceManager.getRemoteManager().setAlarmEntry(alarmItem);
                        updateAlarmCache(alarmItem);
                    }
                    // updateAlarmCache has already refreshed the switch through refreshUI; this
                    // sets it again to the same state.
                    refreshAlarmSwitch(alarmItem.getAlarmState());
                }
            }
            else if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_ALARM_MANAGER_READY")) {
                Log.debug("SBConnect.AlarmFragment", "[ACTION_REFRESH_ALARM_MANAGER_READY]");
                // Loads the entries once the alarm manager reports ready, creating a local default
                // entry when the list is empty.
                initChronoAlarm();
            }

            Log.debug("SBConnect.AlarmFragment", "[onReceive]");
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.debug("SBConnect.AlarmFragment", "[onActivityCreated]");
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so getView() is non-null here. initViews must come before
        // addListeners, because addListeners skips views that are still null.
        mainActivity = (MainActivity)getActivity();
        deviceManager = AppServices.getInstance().getDeviceManager();
        device = deviceManager.getCurrentDevice();

        initViews();
        addListeners();
        registerRefreshReceiver();
        checkDeviceConnection();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.debug("SBConnect.AlarmFragment", "[onCreate]");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        Log.debug("SBConnect.AlarmFragment", "[onCreateView]");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_alarm_main,
                container, false);
    }

    @Override
    public void onDestroy() {
        Log.debug("SBConnect.AlarmFragment", "[onDestroy]");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.debug("SBConnect.AlarmFragment", "[onPause]");
        super.onPause();
        // Re-arming the flag lets the next resume restore the previous mode again. Unregistering
        // stops broadcasts from reaching the fragment while it is paused.
        modeRefreshPending = true;
        unregisterRefreshReceiver();
    }

    @Override
    public void onResume() {
        Log.debug("SBConnect.AlarmFragment", "[onResume]");
        super.onResume();
        // Re-reads the manager and the current device so the rest of onResume works with the
        // device that is current at resume time.
        mainActivity = getActivity();
        deviceManager = AppServices.getInstance().getDeviceManager();
        device = deviceManager.getCurrentDevice();

        checkTimeFormat();
        setAlarmMode();
        initViews();
        registerRefreshReceiver();
        // Makes the activity rebuild its options menu for this fragment.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onStop() {
        Log.debug("SBConnect.AlarmFragment", "[onStop]");
        super.onStop();
    }

    /**
     * Looks up the four views again on each call; a missing id leaves a field null, and the
     * refresh methods check for that.
     */
    private void initViews() {
        Log.debug("SBConnect.AlarmFragment", "[onInitialize]");

        alarmTimeText = (TextView) getView().findViewById(
                R.id.tv_alarm_clock_time);
        repeatedDaysText = (TextView) getView().findViewById(
                R.id.tv_alarm_repeated_days_title);
        chronoAlarmLayout = (LinearLayout) getView().findViewById(
            R.id.layout_chrono_alarm);
        chronoAlarmSwitch = (SwitchCompat) getView().findViewById(
            R.id.switch_chrono_alarm);
    }

    /**
     * Dims or restores only the time and repeat texts; the switch keeps full opacity.
     */
    private void setViewsAlpha(float alpha) {
        if (alarmTimeText != null) {
            alarmTimeText.setAlpha(alpha);
        }
        if (repeatedDaysText != null) {
            repeatedDaysText.setAlpha(alpha);
        }
    }

    /**
     * The ring type is always stored, but the ring id only for type 2. For example, type 1 with id
     * 5 leaves device.alarmRingId at its earlier value.
     */
    private void setAlarmRingCache(int alarmRingId, int alarmRingType) {
        Log.debug("SBConnect.AlarmFragment", "[updateAlarmRingCache]");
        device.alarmRingType = alarmRingType;
        // only ring type 2 carries a ring id
        switch (alarmRingType) {
            case 2:
                device.alarmRingId = alarmRingId;
                break;
            default:
                break;
        }
    }

    /**
     * Leaves exactly one entry in device.alarmEntries, then copies repeat days and ring settings
     * into the device and redraws the views.
     */
    private void updateAlarmCache(AlarmEntryItem alarm) {
        Log.debug("SBConnect.AlarmFragment", "[updateCacheAndRefreshUI]");
        device.alarmEntries.clear();
        device.alarmEntries.add(alarm);

        updateAlarmRepeatCache(alarm.getRepeatDays());
        setAlarmRingCache(alarm.getAlarmRingId(), alarm.getAlarmRingType());
        refreshUI(alarm);
    }

    private void refreshAlarmSwitch(boolean alarmState) {
        Log.debug("SBConnect.AlarmFragment", "[refreshAlarmSwitch]");
        if (chronoAlarmSwitch != null) {
            Log.debug("SBConnect.AlarmFragment", "[refreshAlarmSwitch] alarmState = "
                + alarmState);
            chronoAlarmSwitch.setChecked(alarmState);
        }
        applyAlarmState(alarmState);
    }

    private void updateAlarmRepeatCache(boolean[] alarmDays) {
        Log.debug("SBConnect.AlarmFragment", "[updateAlarmRepeatCache]");
        // The array is allocated only while empty, with one extra slot; once allocated, its
        // existing length bounds the copy loop below.
        if(device.alarmRepeatDays.length == 0){
            device.alarmRepeatDays = new boolean[alarmDays.length + 1];
        }
        // Example: days {F,T,F,F,F,F,F} give slot 0 false and slot 2 true; seven false days give
        // slot 0 true and all other slots false.
        boolean alarmOnce = true;
        for (boolean alarm : alarmDays) {
            if (alarm) {
                alarmOnce = false;
            }
        }
        // slot 0 flags a one-time alarm, the rest mirror the days
        device.alarmRepeatDays[0] = alarmOnce;
        for(int i=1 ;i<device.alarmRepeatDays.length; i++){
            device.alarmRepeatDays[i] = alarmDays[i-1];
        }
    }

    private void checkTimeFormat() {
        Log.debug("SBConnect.AlarmFragment", "[checkTimeFormat]");
        if(deviceManager != null){
            deviceManager.getRemoteManager().requestTimeFormat();
        }
        // The version string is parsed as a decimal, so "1.04" forces 12-hour display whatever
        // format the device reports.
        if (Double.parseDouble(device.firmwareVersion) < 1.05) {
            device.ALARM_TIME_12_HOUR = true;
        }
    }

    /**
     * In 12-hour mode, hour 0 shows as 12 AM, 11 as 11 AM, 12 as 12 PM, 13 as 1 PM and 23 as 11
     * PM. Minutes are zero-padded (7 becomes "07"), but hours are not, so the 24-hour text for
     * 9:05 is "9:05".
     */
    private void refreshAlarmClockTime(int alarmHour, int alarmMinute) {
        Log.debug("SBConnect.AlarmFragment", "[refreshAlarmClockTime]");
        try {
            if (alarmTimeText != null) {
                String minute = String.format("%02d", alarmMinute);
                if (device != null) {
                    if (device.ALARM_TIME_12_HOUR) {
                        String timeSuffix = "";
                        if (alarmHour < 12) {
                            if (alarmHour == 0) {
                                alarmHour = 12;
                            }
                            timeSuffix = getResources().getString(
                                R.string.alarm_am);
                        } else {
                            if (alarmHour != 12) {
                                alarmHour -= 12;
                            }
                            timeSuffix = getResources()
                                .getString(R.string.alarm_pm);
                        }
                        alarmTimeText.setText(alarmHour + ":" + minute
                                + " " + timeSuffix);
                    } else {
                            alarmTimeText.setText(alarmHour + ":"
                                    + minute);
                    }
                }
            }
        } catch (Exception e) {
            // getResources throws when the fragment is not attached to an activity, so in that
            // case the caught exception leaves the previous text in place.
            e.printStackTrace();
        }
    }

    /**
     * Time, switch and repeat text are refreshed from the same entry; refreshAlarmSwitch also sets
     * the dimming through applyAlarmState.
     */
    private void refreshUI(AlarmEntryItem alarm) {
        Log.debug("SBConnect.AlarmFragment", "[refreshUI]");
        refreshAlarmClockTime(alarm.getHour(), alarm.getMinute());
        refreshAlarmSwitch(alarm.getAlarmState());
        refreshRepeatedDays(alarm.getRepeatDays());
    }

    private void applyAlarmState(boolean isAlarmOn) {
        if (!isAlarmOn) {
            // An off alarm shows its time and days at 60% opacity.
            setViewsAlpha(0.6f);
        } else {
            setViewsAlpha(1.0f);
        }
    }

    private void refreshRepeatedDays(boolean[] alarmDays) {
        Log.debug("SBConnect.AlarmFragment", "[refreshAlarmDaysRepeated]");
        if (repeatedDaysText != null) {
            repeatedDaysText.setText(formatRepeatedDays(alarmDays));
        }
    }

    private String formatRepeatedDays(boolean[] alarmDays) {
        Log.debug("SBConnect.AlarmFragment", "[getDaysRepeated]");
        String getDaysRepeated = null;
        StringBuilder repeatedDays = new StringBuilder();
        // An empty day array or a null device falls back to the "once" text; otherwise the built
        // list is trimmed to drop the trailing space left after the last day name.
        if (device != null && alarmDays.length > 0) {
            repeatedDays = appendSelectedDays(repeatedDays, alarmDays);
            getDaysRepeated = repeatedDays.toString().trim();
        } else {
            getDaysRepeated = getResources().getString(R.string.alarm_repeat_once);
        }
        return getDaysRepeated;
    }

    /**
     * Maps index 0..6 to the same Sunday-first order as appendSelectedDays; any other index yields
     * an empty string.
     */
    private String getDayName(int weekday){
        Log.debug("SBConnect.AlarmFragment", "[getDay]");
        String weekdayName = "";
        try{
            switch(weekday){
                case 0:
                    weekdayName = getResources().getString(R.string.alarm_sun);
                    break;
                case 1:
                    weekdayName = getResources().getString(R.string.alarm_mon);
                    break;
                case 2:
                    weekdayName = getResources().getString(R.string.alarm_tue);
                    break;
                case 3:
                    weekdayName = getResources().getString(R.string.alarm_wed);
                    break;
                case 4:
                    weekdayName = getResources().getString(R.string.alarm_thu);
                    break;
                case 5:
                    weekdayName = getResources().getString(R.string.alarm_fri);
                    break;
                case 6:
                    weekdayName = getResources().getString(R.string.alarm_sat);
                    break;
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        return weekdayName;
    }

    /**
     * Counts Monday to Friday as weekdays and slots 0 and 6 as weekends, then picks the first
     * label that fits in the order everyday, once, weekdays, weekends, explicit list.
     */
    private StringBuilder appendSelectedDays(StringBuilder repeatedDays,
        boolean[] alarmDays){
        Log.debug("SBConnect.AlarmFragment", "[checkSelectedDays]");
        int weekdaysCount = 0;
        int weekendsCount = 0;
        boolean repeatAll = true;
        boolean repeatOnce = true;
        for(int i=0; i < alarmDays.length; i++){
            try{
                if(alarmDays[i] == false){
                    repeatAll = false;
                } else {
                    repeatOnce = false;
                }
                // index 0 is Sunday and 6 is Saturday
                if(i != 0 && i != 6){
                    if(alarmDays[i]){
                        weekdaysCount++;
                    }
                } else {
                    if(alarmDays[i]){
                        weekendsCount++;
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        // Everyday must be tested first, because seven true days also give weekdaysCount 5 and
        // weekendsCount 2. Example: {T,F,F,F,F,F,T} gives weekends, and {F,T,F,T,F,F,F} gives the
        // Monday and Wednesday names separated by a space.
        if(repeatAll){
            repeatedDays.append(
                getResources().getString(R.string.alarm_repeat_everyday));
        } else if (repeatOnce){
            repeatedDays.append(
                getResources().getString(R.string.alarm_repeat_once));
        } else if (weekdaysCount == 5
                && weekendsCount == 0){
            repeatedDays.append(
                getResources().getString(R.string.alarm_repeat_weekdays));
        } else if (weekendsCount == 2
                && weekdaysCount == 0){
            repeatedDays.append(
                getResources().getString(R.string.alarm_repeat_weekends));
        } else {
            try{
                for(int j=0; j < alarmDays.length; j++){
                    if(alarmDays[j] == true){
                        repeatedDays.append(getDayName(j)).append(" ");
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return repeatedDays;
    }

    private void addListeners() {
        Log.debug("SBConnect.AlarmFragment", "[addListener]");
        if (chronoAlarmLayout != null) {
            // A tap on the alarm row opens AlarmAddFragment when the remote is connected and shows
            // the not-connected notice otherwise.
            chronoAlarmLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.debug("SBConnect.AlarmFragment", "[onClick] layout pressed");
                    if(deviceManager != null){
                        if(!deviceManager.isRemoteConnected()){
                            MainActivity.showNotConnected(getActivity());
                        } else {
                            try {
                                MainActivity.showFragment(getActivity(),
                                    R.id.main_container, new AlarmAddFragment(),
                                    AlarmAddFragment.class.getName(),
                                    R.string.alarm);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
        if(chronoAlarmSwitch != null){
            // The switch is made clickable only if the remote is connected at setup; otherwise its
            // clickable state is left as it was.
            if(deviceManager.isRemoteConnected()){
                Log.debug("SBConnect.AlarmFragment", "set switch clickable");
                chronoAlarmSwitch.setClickable(true);
            }

            // The touch listener runs before the switch handles the touch and returns false so the
            // switch still receives the event. It sets clickable from the connection state at the
            // moment of the touch.
            chronoAlarmSwitch.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.debug("SBConnect.AlarmFragment", "touched chronoSwitch");
                        if(!deviceManager.isRemoteConnected()){
                            MainActivity.showNotConnected(getActivity());
                            chronoAlarmSwitch.setClickable(false);
                        } else {
                            chronoAlarmSwitch.setClickable(true);
                        }
                    return false;
                }
            });

            chronoAlarmSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener(){

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                    // setChecked from refreshAlarmSwitch also fires this listener, but the button
                    // is not pressed then, so only user toggles send the entry to the device.
                    if(buttonView.isPressed()){
                        if(deviceManager != null){
                            List<AlarmEntryItem> alarmList =
                                deviceManager.getRemoteManager().getAlarmEntries();
                            if(alarmList.size() > 0){
                                AlarmEntryItem alarm = alarmList.get(0);
                                alarm.setAlarmState(isChecked);
                                // Turning the switch off while device.alarmActive is set dismisses
                                // the alarm before the updated entry is sent.
                                if(!isChecked && device.alarmActive) {
                                    deviceManager.getRemoteManager().dismissAlarm();
                                }
                                deviceManager.getRemoteManager().setAlarmEntry(alarm);
                                applyAlarmState(isChecked);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Both onActivityCreated and onResume call this, and the flag prevents the same receiver from
     * being registered twice.
     */
    private void registerRefreshReceiver(){
        if(!receiverRegistered){
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_ALARM_STATE_OFF");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_ALARM_TIME_FORMAT_READY");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_ALARM_MANAGER_READY");
            getActivity().registerReceiver(refreshReceiver, filter);
        }
        receiverRegistered = true;
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, so the flag
     * guards the call.
     */
    private void unregisterRefreshReceiver(){
        if(receiverRegistered){
            getActivity().unregisterReceiver( refreshReceiver );
        }
        receiverRegistered = false;
    }

    private void checkDeviceConnection() {
        Log.debug("SBConnect.AlarmFragment", "[checkConnectionToChronos]");
        if(deviceManager != null){
            // Shows the not-connected notice when DeviceUtils.isChrono rejects the current
            // device's name.
            if(!DeviceUtils.isChrono(device.deviceName)){
                Log.debug("SBConnect.AlarmFragment", "mDeviceName : "
                    + device.deviceName);
                MainActivity.showNotConnected(getActivity());
            }
        }
    }

    /**
     * If the device is already in the alarm mode and no entry is loaded yet, the entries are
     * loaded now. Otherwise the current mode is saved and a switch is requested, and the
     * receiver's REFRESH_DEVICE_MODE branch continues once the device reports the alarm mode.
     */
    private void setAlarmMode(){
        Log.debug("SBConnect.AlarmFragment", "[setAlarmMode]");
        if(device != null){
            Log.debug("SBConnect.AlarmFragment", "[setAlarmMode] mDevice.ACTIVE_DEVICE_MODE = "
                + device.activeDeviceMode);
            if(device.activeDeviceMode == 8
                    && alarmItem == null){
                initChronoAlarm();
            }
            if(device.activeDeviceMode != 8){
                prevDeviceMode = device.activeDeviceMode;
                deviceManager.getRemoteManager().setDeviceMode(alarmDeviceMode);
            }
        }
    }

    /**
     * Called from the receiver only when prevDeviceMode is not -1.
     */
    private void setPrevSourceMode(){
        Log.debug("SBConnect.AlarmFragment", "[setPrevSourceMode]");
        if(deviceManager != null){
            deviceManager.getRemoteManager().setDeviceMode(prevDeviceMode);
        }
    }

    /**
     * The reset is sent before the init, so the manager starts again from a cleared state.
     */
    private void resetAndInitAlarmManager(){
        Log.debug("SBConnect.AlarmFragment", "[resetAndInitAlarmManager]");
        if(deviceManager != null){
            deviceManager.getRemoteManager().resetAlarmManager();
            deviceManager.getRemoteManager().initAlarmManager();
        }
    }

    private void initChronoAlarm(){
        Log.debug("SBConnect.AlarmFragment", "[initChronoAlarm]");
        try {
            if(deviceManager != null){
                List<AlarmEntryItem> entryItemList =
                    deviceManager.getRemoteManager().getAlarmEntries();
                // A null list leaves alarmItem and the views unchanged. An empty list gets a
                // default entry that is only cached and shown locally, because nothing here sends
                // it to the device.
                if(entryItemList != null){
                    if(entryItemList.size() == 0){
                        alarmItem = createChronoAlarm();
                    } else {
                        alarmItem = entryItemList.get(0);
                    }
                    updateAlarmCache(alarmItem);
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds an entry set to 12:00 with ampm 1, no repeat days, id 1, ring 3, state off and
     * description "default"; it returns null when device.alarmEntries is null.
     */
    private AlarmEntryItem createChronoAlarm(){
        Log.debug("SBConnect.AlarmFragment", "[createChronoAlarm]");
        AlarmEntryItem alarmItem = null;
        if(device.alarmEntries != null){
            int hour = 12;
            int min = 0;
            int ampm = 1;
            boolean[] days = {false, false, false, false, false, false, false};
            int id = 1;
            int alarmRingId = 3;
            boolean alarmState = false;
            String desc = "default";

            alarmItem = new AlarmEntryItem(hour, min, ampm, days, id,
                alarmRingId, alarmState, desc);
        }
        return alarmItem;
    }
}
