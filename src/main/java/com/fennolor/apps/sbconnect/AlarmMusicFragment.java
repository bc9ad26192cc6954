/*
 * Lets the user pick the music source for an alarm: a radio channel or, on firmware 1.06 and
 * later, a default alarm sound. When the activity is created it takes the current device from the
 * shared device manager, finds its views and wires the radio-channel click. Each resume finds the
 * views again, shows or hides the default option and marks whichever source the device already
 * holds. Choosing radio before any channels exist raises a scan prompt, and confirming it moves
 * the device to the radio band mode. A band-change broadcast that arrives while that mode is
 * active then opens the scan screen. The receiver is registered from onActivityCreated and each
 * onResume, and is dropped in onPause.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

public class AlarmMusicFragment extends Fragment {

    private static final String LOG_TAG = "SBConnect.AlarmMusicFragment";

    private Context mainActivity = null;

    private SbxDeviceManager deviceManager = null;
    private SbxDevice device = null;
    private boolean receiverRegistered = false;

    /**
     * Mode number that is compared with device.currentMode throughout; setRadioMode asks the
     * remote manager to switch to it, and both the click handling and the scan trigger treat a
     * match as already being there.
     */
    private int radioBandMode = 4;
    /**
     * Set only by the scan prompt's positive button and never cleared here, so once the user
     * confirms, every later band-change broadcast that finds the device in radioBandMode opens the
     * scan screen.
     */
    private boolean radioScanConfirmed = false;

    private FrameLayout radioChannelLayout = null;
    private FrameLayout defaultAlarmLayout = null;
    private ImageButton defaultAlarmTick = null;

    private BroadcastReceiver bandChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals ("com.fennolor.logic.sbxapplogic.action.REFRESH_RADIO_BAND_CHANGED")) {
                Log.debug(LOG_TAG, "[ACTION_REFRESH_RADIO_BAND_CHANGED]");
                // The broadcast alone never opens the scan: the device must report radioBandMode
                // and the user must have confirmed the prompt.
                if ( device.currentMode == radioBandMode ){
                    if ( radioScanConfirmed == true )
                        MainActivity.showFragment(getActivity(), R.id.main_container, new RadioScanChannelFragment().startScan(true, 2), RadioScanChannelFragment.class.getName(), R.string.radio_search_channel_title);
                }
            }

            Log.debug(LOG_TAG, "[onReceive]");
        }
    };

    /**
     * Builds a non-cancelable two-button dialog from string resource ids. The positive button
     * starts the scan path through setRadioMode, records the confirmation and stores that the
     * prompt was answered, while the negative one only closes the dialog. An exception while
     * building is printed and swallowed, so no dialog appears.
     */
    private void showAlertDialog(int dialogTitle, int dialogMsg, int positiveButtonMsg, int negativeButtonMsg) {
        Log.debug(LOG_TAG, "[showAlertDialog]");
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
            if (builder != null) {
                builder.setTitle(dialogTitle);
                builder.setMessage(dialogMsg)
                        .setCancelable(false)
                        .setPositiveButton(positiveButtonMsg, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                setRadioMode();
                                radioScanConfirmed = true;
                                PreferencesUtils.setRadioScanPromptDone(mainActivity, true);
                            }
                        })
                        .setNegativeButton(negativeButtonMsg, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                            }
                        });

                final AlertDialog alert = builder.create();
                alert.show();

                // AlertDialog creates its buttons during show(), so getButton returns null before
                // that; the accent colour can only be applied here.
                Button buttonOk = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                if(buttonOk != null) {
                    buttonOk.setTextColor(getResources().getColor(R.color.colorAccent));
                }

                Button buttonCancel = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (buttonCancel != null) {
                    buttonCancel.setTextColor(getResources().getColor(R.color.colorAccent));
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from both onActivityCreated and onResume; the flag stops the first resume from
     * registering the same receiver a second time.
     */
    private void registerBandReceiver() {
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_RADIO_BAND_CHANGED");
            getActivity().registerReceiver(bandChangeReceiver, intentFilter);
        }
        receiverRegistered = true;
    }

    /**
     * Clearing the flag lets the next onResume register the receiver again.
     */
    private void unregisterBandReceiver() {
        if (receiverRegistered)
            getActivity().unregisterReceiver(bandChangeReceiver);
        receiverRegistered = false;
    }

    /**
     * getView() is only non-null once onCreateView has returned, which is why this runs from
     * onActivityCreated and onResume.
     */
    private void initViews() {
        Log.debug(LOG_TAG, "[onInitialize]");

        radioChannelLayout = (FrameLayout)getView().findViewById(R.id.layout_alarm_enter_radio_channel_page);
        defaultAlarmLayout = (FrameLayout)getView().findViewById(R.id.layout_select_default_alarm);
        defaultAlarmTick = (ImageButton)getView().findViewById(R.id.btn_default_alarm_tick);
    }

    private void addListeners() {
        Log.debug(LOG_TAG, "[addListener]");
        if ( radioChannelLayout != null ) {
            radioChannelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (deviceManager != null) {
                            // In radio mode the remote manager's channel list decides: empty means
                            // scan first, otherwise the channel selection opens. Outside radio
                            // mode the stored scan-done preference decides instead, and the
                            // device's own channel list, if not empty, is saved to preferences
                            // before the selection screen opens.
                            if (device.currentMode == radioBandMode) {
                                if (deviceManager.getRemoteManager().getRadioChannelList().size() == 0) {
                                    promptScanForRadioChannels();
                                } else {
                                    MainActivity.showFragment(getActivity(), R.id.main_container, new AlarmSelectRadioFragment(), AlarmSelectRadioFragment.class.getName(), R.string.alarm_set_radio_channel);
                                }
                            } else {
                                if (!PreferencesUtils.getRadioScanDone(getActivity())) {
                                    promptScanForRadioChannels();
                                } else {
                                    if (device != null) {
                                        if (device.radioChannelList.size() > 0)
                                            PreferencesUtils.saveScannedChannelList(mainActivity, device.radioChannelList);
                                    }

                                    MainActivity.showFragment(getActivity(), R.id.main_container, new AlarmSelectRadioFragment(), AlarmSelectRadioFragment.class.getName(), R.string.alarm_set_radio_channel);
                                }
                            }
                        }
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    private void promptScanForRadioChannels() {
        Log.debug(LOG_TAG, "[promptScanForRadioChannels]");
        showAlertDialog(R.string.radio_first_scan_dialog_title, R.string.radio_first_scan_dialog_msg, R.string.radio_first_scan_dialog_affirm, R.string.radio_first_scan_dialog_cancel);
    }

    /**
     * If the device is in another mode, only a mode change is requested and the scan screen waits
     * for the band-change receiver. If it is already in radioBandMode, the scan screen opens
     * directly.
     */
    private void setRadioMode() {
        Log.debug(LOG_TAG, "[setRadioMode]");
        if ( device != null ) {
            if (device.currentMode != radioBandMode) {
                deviceManager.getRemoteManager().setMode(radioBandMode);
            } else {
                MainActivity.showFragment(getActivity(), R.id.main_container, new RadioScanChannelFragment().startScan(true, 2), RadioScanChannelFragment.class.getName(), R.string.radio_search_channel_title);
            }
        }
    }

    private void checkIfEnableDefaultAlarm() {
        Log.debug(LOG_TAG, "[checkIfEnableDefaultAlarm]");
        // The version string is parsed as a decimal. For example, "1.1" gives 1.1 and shows the
        // option, while "1.05" gives 1.05 and hides it.
        if ( device != null ) {
            // The default alarm source needs firmware 1.06 or later
            if ((Double.parseDouble(device.firmwareVersion)) >= 1.06){
                Log.debug(LOG_TAG, "FW version is 1.06");
                enableDefaultAlarm();
            } else{
                disableDefaultAlarm();
            }
        }
    }

    /**
     * Shows the default-source row and makes it a toggle. Selecting it shows the tick and
     * deselects the radio row, so after that tap only the default row reads as chosen; deselecting
     * it only hides the tick.
     */
    private void enableDefaultAlarm() {
        Log.debug(LOG_TAG, "[enableDefaultAlarm]");
        if ( defaultAlarmLayout != null ) {
            defaultAlarmLayout.setVisibility(View.VISIBLE);
            defaultAlarmLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (defaultAlarmLayout.isSelected()) {
                        defaultAlarmLayout.setSelected(false);
                        if (defaultAlarmTick != null)
                            defaultAlarmTick.setVisibility(View.INVISIBLE);
                    } else {
                        defaultAlarmLayout.setSelected(true);
                        if (defaultAlarmTick != null)
                            defaultAlarmTick.setVisibility(View.VISIBLE);
                        if (radioChannelLayout != null) {
                            radioChannelLayout.setSelected(false);
                        }
                    }
                }
            });
        }
    }

    private void disableDefaultAlarm() {
        Log.debug(LOG_TAG, "[disableDefaultAlarm]");
        // GONE rather than INVISIBLE also removes the row's space from the layout.
        if ( defaultAlarmLayout != null )
            defaultAlarmLayout.setVisibility(View.GONE);
    }


    private void refreshAlarmSourceUI(){
        Log.debug(LOG_TAG, "[refreshAlarmSourceUI]");
        try{
            if ( device != null ) {
                // A value of -1 leaves both rows as they are. A value of 2 marks the radio row,
                // and 3 marks the default row, which is the same value saveDefaultGoToAddAlarm
                // writes. Other values change nothing.
                if (device.ALARM_MUSIC_SOURCE != -1) {
                    switch (device.ALARM_MUSIC_SOURCE) {
                        case 2: {
                            if ( radioChannelLayout != null ) {
                                radioChannelLayout.setSelected(true);
                            }
                        }
                        break;
                        case 3: {
                            if ( defaultAlarmLayout != null ) {
                                defaultAlarmLayout.setSelected(true);
                            }
                        }
                        break;
                    }
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Writes source 3 only when the default row is selected, and otherwise leaves the device's
     * source as it is. Navigation to the add-alarm screen happens only when the default layout was
     * found.
     */
    public void saveDefaultGoToAddAlarm() {
        Log.debug(LOG_TAG, "[saveDefaultGoToAddAlarmFragment]");
        if ( defaultAlarmLayout != null ) {
            if (defaultAlarmLayout.isSelected()) {
                device.ALARM_MUSIC_SOURCE = 3;
            }
            MainActivity.goToAddAlarmFragment(getActivity());
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        Log.debug(LOG_TAG, "[onActivityCreated]");
        super.onActivityCreated(savedInstanceState);

        // initViews must run before addListeners, which skips wiring the click when
        // radioChannelLayout is null.
        mainActivity = (MainActivity) getActivity();
        deviceManager = AppServices.getInstance().getDeviceManager();
        device = deviceManager.getCurrentDevice();
        initViews();
        addListeners();

        registerBandReceiver();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Log.debug(LOG_TAG, "[onCreate]");
        super.onCreate(savedInstanceState);
        // Without this flag, onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.debug(LOG_TAG, "[onCreateOptionsMenu]");
        super.onCreateOptionsMenu(menu, inflater);

        // Only changes the visibility of an item the menu already contains; nothing is inflated
        // here.
        menu.findItem(R.id.action_alarm_select_default_alarm).setVisible(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        Log.debug(LOG_TAG, "[onCreateView]");
        return inflater.inflate(R.layout.fragment_alarm_select_source_music, container, false);
    }

    @Override
    public void onDestroy() {
        Log.debug(LOG_TAG, "[onDestroy]");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.debug(LOG_TAG, "[onPause]");
        super.onPause();
        // Paired with the registration in onResume, so band broadcasts are handled only between
        // resume and pause.
        unregisterBandReceiver();
    }

    @Override
    public void onResume() {
        Log.debug(LOG_TAG, "[onResume]");
        super.onResume();
        registerBandReceiver();
        // View references are fetched again before the firmware check and the source refresh use
        // them.
        initViews();
        checkIfEnableDefaultAlarm();
        refreshAlarmSourceUI();
    }

    @Override
    public void onStop() {
        Log.debug(LOG_TAG, "[onStop]");
        super.onStop();
    }
}
