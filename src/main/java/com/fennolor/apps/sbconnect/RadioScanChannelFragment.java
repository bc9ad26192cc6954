/*
 * Shows the progress of a radio channel scan on the current device and, when the scan completes,
 * moves on to the screen that asked for it. A caller configures the fragment through startScan
 * before it is shown. onActivityCreated then binds the device manager, device and views, and
 * onResume loads the band limits and starts the scan on the remote manager while the scanning flag
 * is set. The broadcast receiver is registered from those callbacks until onPause and drives
 * everything after that: channel-changed broadcasts refresh the progress bar and frequency label,
 * and band-changed ones reload the limits. Completion and cancellation save the device's channel
 * list to preferences.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.text.DecimalFormat;

public class RadioScanChannelFragment extends Fragment {

    // Variables
    private Context context;
    /**
     * Band limits and step, taken from entries 0, 1 and 2 of the device's band profile. They stay
     * 0 until a profile with at least three entries is read, and while the span is zero
     * updateProgress leaves the progress bar untouched.
     */
    private int bandStart = 0;
    private int bandEnd = 0;
    private int bandScale = 0;
    /**
     * updateProgress multiplies the raw frequency by the entry at index 1, which is 0.001, so
     * 98100 becomes 98.1.
     */
    private final float scaleFactors[] = {
            100.f / 1000.f,
            10.f / 10000.f
    };

    /**
     * Index 0 is chosen for a band step of 100 and index 1 for a step of 50; any other step keeps
     * whichever format was already in effect.
     */
    private final DecimalFormat decimalFormats[] = {
            new DecimalFormat("###.0"),
            new DecimalFormat("###.00")
    };

    /**
     * Starts with one decimal place until updateBandProfile picks a format for the band step.
     */
    private DecimalFormat frequencyFormat = new DecimalFormat("###.0");
    private int currentFrequency = 0;
    private boolean scanning = false;
    /**
     * These two flags are set only by startScan and never cleared in this class; they decide which
     * screen follows completion and which one the cancel dialog returns to.
     */
    private boolean scanningFromRadio = false;
    private boolean scanningFromAlarm = false;

    /**
     * Both onActivityCreated and onResume register, so this flag prevents a double registration.
     * It also prevents unregistering a receiver that is not registered, which Android rejects with
     * an exception.
     */
    private boolean receiverRegistered = false;
    private TextView frequencyText = null;
    private ProgressBar progressBar = null;
    /**
     * Both are filled in onActivityCreated, and device is the manager's current device at that
     * moment; the receiver reads its channel list, frequency and band profile.
     */
    private SbxDeviceManager deviceManager = null;
    private SbxDevice device = null;
    private int defaultChannelCount = 4;

    // Receives radio scan updates for the UI
    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is compared with equals, so an equal string built elsewhere also matches
            // this branch.
            if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_RADIO_CONTROL")) {
                Log.d("SBConnect.RadioScanChannelFragment", "[ACTION_REFRESH_RADIO_SCAN_COMPLETED]");
                try {
                    Log.d("SBConnect.RadioScanChannelFragment", "[ACTION_REFRESH_RADIO_SCAN_COMPLETED] mDevice.RADIO_SCANNED_CHANNEL_LIST.size() = " + device.radioChannelList.size());
                    // The list is saved on every completion, whichever screen follows.
                    PreferencesUtils.saveScannedChannelList(RadioScanChannelFragment.this.context, device.radioChannelList);

                    // When startScan got a type other than 1 or 2, neither flag is set, so the
                    // list is saved but no screen is shown and scanning stays true.
                    if (scanningFromRadio) {
                        scanning = false;
                        // this is the callback from completed scanning that launches Radio Channel List
                        MainActivity.showFragment(getActivity(), R.id.main_container, new RadioChannelListFragment(),
                                RadioChannelListFragment.class.getName(), R.string.radio_channel_list);
                    } else if (scanningFromAlarm) {
                        scanning = false;
                        // this is the callback from completed scanning that launches Radio Alarm Set Channel
                        MainActivity.showFragment(getActivity(), R.id.main_container, new AlarmSelectRadioFragment(),
                                AlarmSelectRadioFragment.class.getName(), R.string.alarm_set_radio_channel);
                    }
                } catch (android.content.ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.ACTION_REFRESH_RADIO_SCAN_CANCELLED")) {
                Log.d("SBConnect.RadioScanChannelFragment", "[ACTION_REFRESH_RADIO_SCAN_CANCELLED]");
                // Without a device manager, the list already on the device is saved unchanged;
                // otherwise the remote manager's list replaces it first.
                if (deviceManager != null) {
                    Log.d("SBConnect.RadioScanChannelFragment", "[ACTION_REFRESH_RADIO_SCAN_CANCELLED] mDeviceManager.getRemoteManager().getRadioChannelList().size() = " + deviceManager.getRemoteManager().getRadioChannelList().size());
                    device.radioChannelList = deviceManager.getRemoteManager().getRadioChannelList();
                }

                PreferencesUtils.saveScannedChannelList(RadioScanChannelFragment.this.context, device.radioChannelList);

            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_RADIO_CHANNEL_CHANGED")) {
                try {
                    // Only the frequency is refreshed here; the bar's limits come from the last
                    // band-changed broadcast or from onResume.
                    updateProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_RADIO_BAND_CHANGED")) {
                Log.d("SBConnect.RadioScanChannelFragment", "[ACTION_REFRESH_RADIO_BAND_CHANGED]");
                updateBandProfile();
            }
            Log.d("SBConnect.RadioScanChannelFragment", "[onReceive]");
        }
    };

    // Registers the receiver
    private void registerScanReceiver() {
        if (!receiverRegistered) {
            // Each action listened for is one of the four branches in onReceive.
            IntentFilter iF = new IntentFilter();
            iF.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_RADIO_CONTROL");
            iF.addAction("com.fennolor.logic.sbxapplogic.action.ACTION_REFRESH_RADIO_SCAN_CANCELLED");
            iF.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_RADIO_CHANNEL_CHANGED");
            iF.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_RADIO_BAND_CHANGED");
            getActivity().registerReceiver(scanReceiver, iF);
        }
        receiverRegistered = true;
    }

    // Unregisters the receiver
    private void unregisterScanReceiver() {
        if (receiverRegistered) {
            getActivity().unregisterReceiver(scanReceiver);
        }
        receiverRegistered = false;
    }

    private void initViews() {
        Log.d("SBConnect.RadioScanChannelFragment", "[onInitialize]");
        // This is called from both onActivityCreated and onResume, so the references follow the
        // current view; getView must not be null at those points.
        progressBar = (ProgressBar) (getView().findViewById(R.id.progressbar_scan));
        frequencyText = (TextView) (getView().findViewById(R.id.scanningFreqNum));
    }

    private void updateBandProfile() {
        Log.d("SBConnect.RadioScanChannelFragment", "[setUpRadioBandProfile]");
        try {
            // A missing device, or a profile with fewer than three entries, leaves the previous
            // limits and format in place.
            if (device != null && ((device.radioBandProfile != null ? device.radioBandProfile.size() : 0) >= 3)) {
                bandStart = device.radioBandProfile.get(0);
                bandEnd = device.radioBandProfile.get(1);
                bandScale = device.radioBandProfile.get(2);

                if (bandScale == 100) {
                    frequencyFormat = decimalFormats[0];
                } else if (bandScale == 50) {
                    frequencyFormat = decimalFormats[1];
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateProgress() {
        Log.d("SBConnect.RadioScanChannelFragment", "[updateProgress]");
        try {
            if (device != null) {
                // Without a device, the last known frequency is reused.
                currentFrequency = device.radioFrequency;
            }

            if (progressBar != null) {
                int progress = 0;
                if (((bandEnd - bandStart) != 0)) {
                    // This is the integer percentage of the way through the band: start 87500, end
                    // 108000 and frequency 97750 give 10250*100/20500 = 50.
                    progress = (((currentFrequency - bandStart) * 100) / (bandEnd - bandStart));
                    progressBar.setProgress(progress);
                }
            }

            if (frequencyText != null) {
                // With the format for step 100, a frequency of 98100 is shown as 98.1; the
                // two-decimal format for step 50 would give 98.10.
                String frequencyStr = frequencyFormat.format(currentFrequency * scaleFactors[1]);
                // DecimalFormat uses the default locale's decimal separator, so a comma from such
                // locales is turned into a dot.
                frequencyStr = frequencyStr.replace(",", ".");
                frequencyText.setText(frequencyStr);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns this so the call can be chained when the fragment is created. Type 1 marks a scan
     * started from the radio screen and type 2 one started from the alarm screen. The scan itself
     * is started later, in onResume.
     */
    public Fragment startScan(boolean scanning, int type) {
        Log.d("SBConnect.RadioScanChannelFragment", "[startScan]");
        this.scanning = scanning;
        switch (type) {
            case 1:
                this.scanningFromRadio = true;
                break;
            case 2:
                this.scanningFromAlarm = true;
                break;
        }
        return this;
    }

    public boolean isScanningState() {
        Log.d("SBConnect.RadioScanChannelFragment", "[isScanningState]");
        return this.scanning;
    }

    /**
     * Builds the dialog with context, so it must be called only after onActivityCreated has set
     * it.
     */
    public void showCancelConfirmation() {
        Log.d("SBConnect.RadioScanChannelFragment", "[promptCancelConfirmation]");
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context);

        if (null != builder) {
            builder.setTitle(R.string.radio_scan_cancel_popup_title);
            builder.setMessage(R.string.radio_scan_cancel_popup_description)
                    .setCancelable(false)
                    .setPositiveButton(R.string.radio_overwrite_scan_dialog_affirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Scanning is cleared only when a device manager exists, but the
                            // navigation below happens either way.
                            if (deviceManager != null) {
                                deviceManager.getRemoteManager().cancelRadioScan();
                                scanning = false;
                            }

                            if (isScanningFromRadio()) {
                                MainActivity.showRadioFragment(getActivity());
                            } else if (isScanningFromAlarm()) {
                                MainActivity.showAlarmMusicFragment(getActivity());
                            }
                        }
                    })

                    .setNegativeButton(R.string.radio_overwrite_scan_dialog_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();
                        }
                    });
            AlertDialog cancelDialog = builder.create();
            cancelDialog.show();
            // The dialog's buttons exist only after show, so the accent colour is applied
            // afterwards; the null checks cover a dialog without that button.
            Button ok = cancelDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (ok != null) {
                ok.setTextColor(getResources().getColor(R.color.colorAccent));
            }
            Button cancel = cancelDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (cancel != null) {
                cancel.setTextColor(getResources().getColor(R.color.colorAccent));
            }

        }
    }

    public void goToRadioFragment() {
        Log.d("SBConnect.RadioScanChannelFragment", "[goToRadioFragment");
        // Without a device manager nothing happens at all: the scan is not cancelled and there is
        // no navigation.
        if (deviceManager != null) {
            deviceManager.getRemoteManager().cancelRadioScan();
            scanning = false;
            MainActivity.showRadioFragment(getActivity());
        }
    }

    public void goToAlarmMusicFragment() {
        Log.d("SBConnect.RadioScanChannelFragment", "[goToAlarmMusicFragment");
        // Like goToRadioFragment, this does nothing when there is no device manager.
        if (deviceManager != null) {
            deviceManager.getRemoteManager().cancelRadioScan();
            scanning = false;
            MainActivity.showAlarmMusicFragment(getActivity());
        }
    }

    public boolean isScanningFromRadio() {
        Log.d("SBConnect.RadioScanChannelFragment", "[scanningFromRadio]");
        return this.scanningFromRadio;
    }

    public boolean isScanningFromAlarm() {
        Log.d("SBConnect.RadioScanChannelFragment", "[scanningFromAlarm]");
        return this.scanningFromAlarm;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("SBConnect.RadioScanChannelFragment", "[onActivityCreated]");
        super.onActivityCreated(savedInstanceState);

        context = getActivity();
        deviceManager = AppServices.getInstance().getDeviceManager();
        device = deviceManager.getCurrentDevice();
        initViews();
        registerScanReceiver();
        // The scan is marked done in preferences as soon as the fragment is set up, before any
        // completion broadcast arrives.
        PreferencesUtils.setRadioScanDone(context, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("SBConnect.RadioScanChannelFragment", "[onCreate]");
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which is where the cancel-scan item is
        // shown.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d("SBConnect.RadioScanChannelFragment", "[onCreateOptionsMenu]");
        // findItem relies on the activity's menu containing action_cancel_scan.
        super.onCreateOptionsMenu(menu, inflater);
        // Enable cancel scan option
        menu.findItem(R.id.action_cancel_scan).setVisible(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("SBConnect.RadioScanChannelFragment", "[onCreateView]");
        View v = inflater.inflate(R.layout.radio_search_channel, container, false);
        return v;
    }

    @Override
    public void onDestroy() {
        Log.d("SBConnect.RadioScanChannelFragment", "[onDestroy]");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Log.d("SBConnect.RadioScanChannelFragment", "[onPause]");
        super.onPause();
        // While paused, broadcasts are not received, so a completion sent in that time is missed
        // by this fragment.
        unregisterScanReceiver();
    }

    @Override
    public void onResume() {
        Log.d("SBConnect.RadioScanChannelFragment", "[onResume]");
        super.onResume();
        initViews();
        registerScanReceiver();
        // The limits are loaded before the scan starts, so that progress updates have a span to
        // divide by.
        updateBandProfile();
        if (device != null) {
            // This runs on every resume while scanning is still true, so coming back to the
            // fragment mid-scan asks the remote manager to start the scan again.
            if (scanning) {
                Log.d("SBConnect.RadioScanChannelFragment", "[onResume] starting scan..");
                deviceManager.getRemoteManager().startRadioScan();
            }
        }
    }

    @Override
    public void onStop() {
        Log.d("SBConnect.RadioScanChannelFragment", "[onStop]");
        super.onStop();
    }

}
