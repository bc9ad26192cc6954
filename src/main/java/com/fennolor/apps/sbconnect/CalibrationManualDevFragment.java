/*
 * Runs a manual calibration screen for the current device. It loads the buffer, interval and
 * ambient thresholds from stored preferences, starts and stops a remote calibration run, and lets
 * the user send a per-channel delay or level through a small dialog. Button taps go through one
 * click listener, which mostly queues work on messageHandler: message 1 starts a run after 5 s,
 * and message 2 clears the local result and requests it again. A Calibration listener set in
 * onResume reports progress, completion and errors, and a broadcast receiver redraws the stored
 * level and delay lists. onResume binds views, loads settings and registers the receiver; onPause
 * stops the run, keeps a queued start and unregisters.
 */
package com.fennolor.apps.sbconnect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.lib.protocolmgr.definitions.SpeakerCalibration;
import com.fennolor.logic.sbxapplogic.CalibrationEngine.Calibration;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CalibrationManualDevFragment extends Fragment {

    /**
     * bufferSize is 30 * 44100 = 1,323,000. onCreate passes it as the buffer size of audioTrack.
     */
    private final int durationSeconds = 30;
    private final int sampleRate = 44100;
    private final int bufferSize = durationSeconds * sampleRate;
    /**
     * Tracks whether refreshReceiver is registered, so register and unregister each happen only
     * once per resume and pause pair.
     */
    private boolean receiverRegistered = false;
    private AudioTrack audioTrack;
    private Button playButton;
    private Button startRecorderButton;

    private TextView statusView;
    private TextView latencyView;
    private TextView distanceView;
    private TextView testingView;
    private TextView testingView1;
    private TextView testingView2;
    private TextView testingView3;
    private TextView testingView4;
    private TextView averageView;
    private TextView maxDelayView;
    private TextView suggestedValueView;

    private EditText desiredValueInput;
    private Button calibrateButton;
    private Button generateToneButton;
    private Button setDelayButton;
    private Button setLevelButton;
    private Button setToneButton;
    private Button resetAllButton;
    private Button saveSettingButton;
    private RadioGroup toneGroup;
    private RadioButton sineToneRadio;
    private RadioButton whiteNoiseRadio;
    private EditText bufferInput;
    private EditText scheduleInput;
    private EditText intervalInput;
    private EditText toneCountInput;
    private EditText ambientThresholdInput;
    private TextView existingLevelView;
    private TextView existingDelayView;
    private TextView currentValueView;

    private Calibration calibration;
    private static float speedOfSound = 343.2f;
    private Spinner channelSpinner;
    private AlertDialog errorDialog;

    /**
     * levelAdjusts and delayAdjusts are filled only in onCalibrationCompleted when isOK is false.
     * MyOnItemSelectedListener2 then indexes them by the selected channel id to show a suggested
     * value.
     */
    private ArrayList levelAdjusts;
    private ArrayList delayAdjusts;
    /**
     * Decides whether a tap on the calibrate button starts or stops a run. It goes back to false
     * on stop, on completion and in showCalibrationError.
     */
    private boolean calibrating = false;
    private boolean ready = false;
    /**
     * onPause sets this when a start (message 1) was still queued, so onResume can queue it again
     * with a fresh 5 s delay.
     */
    private boolean startPending = false;
    private SbxDeviceManager deviceManager = null;
    private SbxDevice device = null;
    private int toneType;
    Handler handler = new Handler();

    private String selectedChannel;
    /**
     * Parsed from the spinner item text in MyOnItemSelectedListener2. It is the channel sent with
     * SET_DELAY and SET_LEVEL from the dialog.
     */
    private int selectedChannelId;
    private double lastLevel = 0;
    /**
     * Holds the SET_DELAY or SET_LEVEL code of the dialog opened last. Both the spinner listener
     * and the dialog's set button read it.
     */
    private int operation;
    /**
     * Built in onActivityCreated with pattern "00.00". For example, 5.5 is shown as "05.50" and 35
     * as "35.00".
     */
    DecimalFormat decimalFormat;

    /**
     * The three thresholds come from loadSettings defaults or preferences, and readInputs
     * overwrites them from the text fields before a start or a tone command.
     */
    private int bufferThreshold = 0;
    private int intervalValue = 0;
    private int ambientThreshold = 0;
    private int pendingValue = 0;
    private int pendingLevel = 0;

    private CheckBox channelCheckBox1;
    private CheckBox channelCheckBox2;
    private CheckBox channelCheckBox3;
    private CheckBox channelCheckBox4;
    private CheckBox channelCheckBox5;
    private CheckBox channelCheckBox6;
    private CheckBox channelCheckBox7;
    private CheckBox channelCheckBox8;

    /**
     * Maps a checkbox to a channel index and tells the remote manager to enable or disable that
     * channel. It then recounts the supported channels into
     * device.CALIBRATION_NO_OF_SUPPORTED_CHANNEL, which message 1 later passes to
     * startCalibration. bindViews attaches this listener before it calls setChecked from the
     * channel mask, so restoring a box that changes state also runs this code and sends that
     * channel again.
     */
    CompoundButton.OnCheckedChangeListener channelCheckListener  = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
        {
            // A view id that matches no case leaves channel at 0, the same channel as checkBox1.
            int channel = 0;

            // checkboxes 5 to 8 map to channels 6 to 9
            switch(compoundButton.getId())
            {
                case R.id.checkBox1:
                {
                    Log.info("SBConnect.CalibrationManualDevFragment", "checkBox1 : " + isChecked);
                    channel = 0;
                    break;
                }
                case R.id.checkBox2:
                {
                    Log.info("SBConnect.CalibrationManualDevFragment", "checkBox2 : " + isChecked);
                    channel = 1;
                    break;
                }
                case R.id.checkBox3:
                {
                    Log.info("SBConnect.CalibrationManualDevFragment", "checkBox3 : " + isChecked);
                    channel = 2;
                    break;
                }
                case R.id.checkBox4:
                {
                    Log.info("SBConnect.CalibrationManualDevFragment", "checkBox4 : " + isChecked);
                    channel = 3;
                    break;
                }
                case R.id.checkBox5:
                {
                    Log.info("SBConnect.CalibrationManualDevFragment", "checkBox5 : " + isChecked);
                    channel = 6;
                    break;
                }
                case R.id.checkBox6:
                {
                    Log.info("SBConnect.CalibrationManualDevFragment", "checkBox6 : " + isChecked);
                    channel = 7;
                    break;
                }
                case R.id.checkBox7:
                {
                    Log.info("SBConnect.CalibrationManualDevFragment", "checkBox7 : " + isChecked);
                    channel = 8;
                    break;
                }
                case R.id.checkBox8:
                {
                    Log.info("SBConnect.CalibrationManualDevFragment", "checkBox8 : " + isChecked);
                    channel = 9;
                    break;
                }
            }

            if (deviceManager != null)
                deviceManager.getRemoteManager().setCalibrationChannel(channel, isChecked);

            if (device != null)
            {
                // Counts from zero over indices 0 to 9. For example, if channels 0, 1, 2 and 6
                // report support, the count becomes 4.
                device.CALIBRATION_NO_OF_SUPPORTED_CHANNEL = 0;
                for(int index = 0; index < 10; index++)
                {
                    boolean isSupported = deviceManager.getRemoteManager().isCalibrationChannelSupported(index);
                    if(isSupported)
                    {
                        device.CALIBRATION_NO_OF_SUPPORTED_CHANNEL++;
                    }
                }
                Log.info("SBConnect.CalibrationManualDevFragment", "mDevice.CALIBRATION_NO_OF_SUPPORTED_CHANNEL : " + device.CALIBRATION_NO_OF_SUPPORTED_CHANNEL);
            }


            // Bit n of CALIBRATION_CHANNEL_MASK is channel n, so masks 0x001 to 0x200 cover
            // channels 0 to 9. Here the bits are only logged.
            boolean bitmask1  = ((device.CALIBRATION_CHANNEL_MASK & 0x00000001) != 0);
            boolean bitmask2  = ((device.CALIBRATION_CHANNEL_MASK & 0x00000002) != 0);
            boolean bitmask3  = ((device.CALIBRATION_CHANNEL_MASK & 0x00000004) != 0);
            boolean bitmask4  = ((device.CALIBRATION_CHANNEL_MASK & 0x00000008) != 0);
            boolean bitmask5  = ((device.CALIBRATION_CHANNEL_MASK & 0x00000010) != 0);
            boolean bitmask6  = ((device.CALIBRATION_CHANNEL_MASK & 0x00000020) != 0);
            boolean bitmask7  = ((device.CALIBRATION_CHANNEL_MASK & 0x00000040) != 0);
            boolean bitmask8  = ((device.CALIBRATION_CHANNEL_MASK & 0x00000080) != 0);
            boolean bitmask9  = ((device.CALIBRATION_CHANNEL_MASK & 0x00000100) != 0);
            boolean bitmask10 = ((device.CALIBRATION_CHANNEL_MASK & 0x00000200) != 0);

            Log.info("SBConnect.CalibrationManualDevFragment", "bitmask1  : " + bitmask1);
            Log.info("SBConnect.CalibrationManualDevFragment", "bitmask2  : " + bitmask2);
            Log.info("SBConnect.CalibrationManualDevFragment", "bitmask3  : " + bitmask3);
            Log.info("SBConnect.CalibrationManualDevFragment", "bitmask4  : " + bitmask4);
            Log.info("SBConnect.CalibrationManualDevFragment", "bitmask5  : " + bitmask5);
            Log.info("SBConnect.CalibrationManualDevFragment", "bitmask6  : " + bitmask6);
            Log.info("SBConnect.CalibrationManualDevFragment", "bitmask7  : " + bitmask7);
            Log.info("SBConnect.CalibrationManualDevFragment", "bitmask8  : " + bitmask8);
            Log.info("SBConnect.CalibrationManualDevFragment", "bitmask9  : " + bitmask9);
            Log.info("SBConnect.CalibrationManualDevFragment", "bitmask10 : " + bitmask10);
        }
    };

    /**
     * Must run after onCreateView, because every lookup goes through getView(). onResume calls it
     * on each resume, so views are looked up and listeners are attached again each time.
     */
    private void bindViews()
    {
        statusView = (TextView) getView().findViewById(R.id.tv_status);

        latencyView = (TextView) getView().findViewById(R.id.tv_latency);
        distanceView = (TextView) getView().findViewById(R.id.tv_distance);
        testingView = (TextView) getView().findViewById(R.id.tv_testing);
        testingView1 = (TextView) getView().findViewById(R.id.tv_testing_1);
        testingView2 = (TextView) getView().findViewById(R.id.tv_testing_2);
        testingView3 = (TextView) getView().findViewById(R.id.tv_testing_3);
        testingView4 = (TextView) getView().findViewById(R.id.tv_testing_4);
        existingLevelView = (TextView) getView().findViewById(R.id.tvExistingCalibrationResultLevel);
        existingDelayView = (TextView) getView().findViewById(R.id.tvExistingCalibrationResultDelay);
        currentValueView  = (TextView) getView().findViewById(R.id.tv_testing_display1);
        averageView       = (TextView) getView().findViewById(R.id.tv_result_average_manual);
        maxDelayView      = (TextView) getView().findViewById(R.id.tv_result_max_delay_manual);

        bufferInput   = (EditText) getView().findViewById(R.id.etBuffer);
        intervalInput = (EditText) getView().findViewById(R.id.etInterval);
        scheduleInput = (EditText) getView().findViewById(R.id.etSchedule);
        toneCountInput = (EditText) getView().findViewById(R.id.etNoOfTone);
        ambientThresholdInput = (EditText) getView().findViewById(R.id.etAmbientThreshold);

        calibrateButton     = (Button) getView().findViewById(R.id.btn_calibrate);
        playButton          = (Button) getView().findViewById(R.id.btn_play);
        generateToneButton  = (Button) getView().findViewById(R.id.btn_gen_tone);
        startRecorderButton = (Button) getView().findViewById(R.id.btn_start_recorder);
        setDelayButton      = (Button) getView().findViewById(R.id.btn_set_delay);
        setLevelButton      = (Button) getView().findViewById(R.id.btn_set_level);

        toneGroup = (RadioGroup) getView().findViewById(R.id.rg_tone);
        sineToneRadio = (RadioButton) getView().findViewById(R.id.rb_sine_tone);
        whiteNoiseRadio = (RadioButton) getView().findViewById(R.id.rb_white_noise);
        setToneButton = (Button) getView().findViewById(R.id.btn_set_tone);
        resetAllButton = (Button) getView().findViewById(R.id.btn_reset_all);
        saveSettingButton = (Button) getView().findViewById(R.id.btn_save_setting);

        channelCheckBox1 = (CheckBox) getView().findViewById(R.id.checkBox1);
        channelCheckBox2 = (CheckBox) getView().findViewById(R.id.checkBox2);
        channelCheckBox3 = (CheckBox) getView().findViewById(R.id.checkBox3);
        channelCheckBox4 = (CheckBox) getView().findViewById(R.id.checkBox4);
        channelCheckBox5 = (CheckBox) getView().findViewById(R.id.checkBox5);
        channelCheckBox6 = (CheckBox) getView().findViewById(R.id.checkBox6);
        channelCheckBox7 = (CheckBox) getView().findViewById(R.id.checkBox7);
        channelCheckBox8 = (CheckBox) getView().findViewById(R.id.checkBox8);

        channelCheckBox1.setOnCheckedChangeListener(channelCheckListener);
        channelCheckBox2.setOnCheckedChangeListener(channelCheckListener);
        channelCheckBox3.setOnCheckedChangeListener(channelCheckListener);
        channelCheckBox4.setOnCheckedChangeListener(channelCheckListener);
        channelCheckBox5.setOnCheckedChangeListener(channelCheckListener);
        channelCheckBox6.setOnCheckedChangeListener(channelCheckListener);
        channelCheckBox7.setOnCheckedChangeListener(channelCheckListener);
        channelCheckBox8.setOnCheckedChangeListener(channelCheckListener);

        calibrateButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        generateToneButton.setOnClickListener(clickListener);
        startRecorderButton.setOnClickListener(clickListener);
        setDelayButton.setOnClickListener(clickListener);
        setLevelButton.setOnClickListener(clickListener);
        setToneButton.setOnClickListener(clickListener);
        resetAllButton.setOnClickListener(clickListener);
        saveSettingButton.setOnClickListener(clickListener);

        // Set level and set delay start disabled on every bind. Only onCalibrationCompleted
        // enables them again.
        if (setLevelButton != null) {
            setLevelButton.setVisibility(View.VISIBLE);
            setLevelButton.setEnabled(false);
        }

        if (setDelayButton != null) {
            setDelayButton.setVisibility(View.VISIBLE);
            setDelayButton.setEnabled(false);
        }

        // Shows the level and delay results last stored on the device, as the list's toString
        // text.
        if (existingLevelView != null && device != null) {
            existingLevelView.setText(device.calibrationResultLevel.toString());
        }

        if (existingDelayView != null && device != null) {
            existingDelayView.setText(device.calibrationResultDelay.toString());
        }

        // Restores the checkboxes from the device's channel mask. Any exception here is only
        // printed, and the remaining boxes are left as they were.
        if(device != null){
            try
            {
                boolean bitmask1  = ((device.CALIBRATION_CHANNEL_MASK & 0x00000001) != 0);
                boolean bitmask2  = ((device.CALIBRATION_CHANNEL_MASK & 0x00000002) != 0);
                boolean bitmask3  = ((device.CALIBRATION_CHANNEL_MASK & 0x00000004) != 0);
                boolean bitmask4  = ((device.CALIBRATION_CHANNEL_MASK & 0x00000008) != 0);
                boolean bitmask5  = ((device.CALIBRATION_CHANNEL_MASK & 0x00000010) != 0);
                boolean bitmask6  = ((device.CALIBRATION_CHANNEL_MASK & 0x00000020) != 0);
                boolean bitmask7  = ((device.CALIBRATION_CHANNEL_MASK & 0x00000040) != 0);
                boolean bitmask8  = ((device.CALIBRATION_CHANNEL_MASK & 0x00000080) != 0);
                boolean bitmask9  = ((device.CALIBRATION_CHANNEL_MASK & 0x00000100) != 0);
                boolean bitmask10 = ((device.CALIBRATION_CHANNEL_MASK & 0x00000200) != 0);

                Log.info("SBConnect.CalibrationManualDevFragment", "bitmask1  : " + bitmask1);
                Log.info("SBConnect.CalibrationManualDevFragment", "bitmask2  : " + bitmask2);
                Log.info("SBConnect.CalibrationManualDevFragment", "bitmask3  : " + bitmask3);
                Log.info("SBConnect.CalibrationManualDevFragment", "bitmask4  : " + bitmask4);
                Log.info("SBConnect.CalibrationManualDevFragment", "bitmask5  : " + bitmask5);
                Log.info("SBConnect.CalibrationManualDevFragment", "bitmask6  : " + bitmask6);
                Log.info("SBConnect.CalibrationManualDevFragment", "bitmask7  : " + bitmask7);
                Log.info("SBConnect.CalibrationManualDevFragment", "bitmask8  : " + bitmask8);
                Log.info("SBConnect.CalibrationManualDevFragment", "bitmask9  : " + bitmask9);
                Log.info("SBConnect.CalibrationManualDevFragment", "bitmask10 : " + bitmask10);

                Log.info("SBConnect.CalibrationManualDevFragment", "mDevice.CALIBRATION_CHANNEL_MASK : " + device.CALIBRATION_CHANNEL_MASK);

                // Boxes 1 to 4 take bits 0x001 to 0x008 (channels 0 to 3). Boxes 5 to 8 take bits
                // 0x040 to 0x200 (channels 6 to 9). Bits 0x010 and 0x020 have no checkbox.
                channelCheckBox1.setChecked(bitmask1);
                channelCheckBox2.setChecked(bitmask2);
                channelCheckBox3.setChecked(bitmask3);
                channelCheckBox4.setChecked(bitmask4);
                channelCheckBox5.setChecked(bitmask7);
                channelCheckBox6.setChecked(bitmask8);
                channelCheckBox7.setChecked(bitmask9);
                channelCheckBox8.setChecked(bitmask10);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a dialog for a calibration error. Code 1 and code 2 each pick their own message
     * string, and any other code leaves the message empty. It also puts the screen back into the
     * not-calibrating state.
     */
    private void showCalibrationError(final int error) {
        try {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());

            String title = getResources().getString(R.string.calibration_error_tittle);
            String msg = "";

            switch (error) {
                case 1: {
                    msg = getResources().getString(R.string.calibration_error_msg_1);
                    break;
                }
                case 2: {
                    msg = getResources().getString(R.string.calibration_error_msg_2);
                    break;
                }
                default: {
                    break;
                }
            }

            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setCancelable(true);
            builder.setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // Reset before the dialog is shown, so the next tap on the calibrate button starts a
            // run instead of sending stop.
            calibrating = false;
            calibrateButton.setText("AUTO START");
            startRecorderButton.setText("START RECORDER");

            errorDialog = builder.create();
            errorDialog.show();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * An empty preference falls back to its default: 35 for the buffer, 1000 for the interval and
     * 50 for the ambient threshold. The fields are parsed in the order buffer, interval, ambient.
     * Stored non-numeric text makes parseInt throw into the catch, which skips that field and
     * every field after it. For example, a bad interval leaves intervalValue and ambientThreshold
     * at their old values and their inputs unchanged.
     */
    private void loadSettings() {
        try {

            String savedBufferThreshold = Utils.getPreference(getActivity(), "mThresholdBuffer");
            String savedInterval = Utils.getPreference(getActivity(), "mInterval");
            String savedAmbientThreshold = Utils.getPreference(getActivity(), "mAmbientThreshold");

            if (savedBufferThreshold.equalsIgnoreCase(""))
                savedBufferThreshold = "35";

            if (savedInterval.equalsIgnoreCase(""))
                savedInterval = "1000";

            if (savedAmbientThreshold.equalsIgnoreCase(""))
                savedAmbientThreshold = "50";

            bufferThreshold = Integer.parseInt(savedBufferThreshold);
            bufferInput.setText(savedBufferThreshold);

            intervalValue = Integer.parseInt(savedInterval);
            intervalInput.setText(savedInterval);

            ambientThreshold = Integer.parseInt(savedAmbientThreshold);
            ambientThresholdInput.setText(savedAmbientThreshold);

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Stores the raw text of each field without parsing it. Text that is not a number is therefore
     * saved as is, and loadSettings meets it later.
     */
    private void saveSettings() {
        try {
            if(ambientThresholdInput != null)
                Utils.savePreference(getActivity(), "mAmbientThreshold", ambientThresholdInput.getText().toString());

            if(intervalInput != null)
                Utils.savePreference(getActivity(), "mInterval", intervalInput.getText().toString());

            if(bufferInput != null)
                Utils.savePreference(getActivity(), "mThresholdBuffer", bufferInput.getText().toString());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Parses each field with Integer.parseInt, which throws NumberFormatException on empty or
     * non-numeric text. The exception is not caught here. Fields are read in the order ambient,
     * interval, buffer, so a failure on the interval keeps the new ambient value and leaves the
     * buffer value as it was.
     */
    private void readInputs()
    {
        if(ambientThresholdInput != null)
            ambientThreshold = Integer.parseInt(ambientThresholdInput.getText().toString());

        if(intervalInput != null)
            intervalValue = Integer.parseInt(intervalInput.getText().toString());

        if(bufferInput != null)
            bufferThreshold = Integer.parseInt(bufferInput.getText().toString());
    }

    /**
     * Copies static values from Calibration into the views. It is called on the UI thread from
     * onCalibrationProgress.
     */
    private void updateResults(){
        if (statusView != null) {
            statusView.setText(decimalFormat.format(Calibration.getAverageDb()) + " dB");
        }

        if (testingView1 != null) {
            testingView1.setText(Calibration.getResultLog());
        }

        if (testingView2 != null) {
            testingView2.setText(Calibration.getDbLog());
        }

        if (testingView3 != null) {
            testingView3.setText(Calibration.getTimeLog());
        }

        if (currentValueView != null) {
            // For example, an average of 12.3456 dB, a buffer of 35 and a threshold of 8 show as
            // "Current : 12.35 dB   Buffer : 35.00   Threshold : 08.00".
            currentValueView.setText("Current : " + decimalFormat.format(Calibration.getAverageDb())  + " dB   " + "Buffer : " +  decimalFormat.format(bufferThreshold) + "   " + "Threshold : " + decimalFormat.format(Calibration.getThresholdDb()));
        }

        if (testingView4 != null) {
            testingView4.setText(Calibration.getDelayLog());
        }
    }

    /**
     * One listener serves every button bound in bindViews and branches on the view id. Ids with no
     * case do nothing.
     */
    final private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(final View v) {
            switch (v.getId()) {
                // Resets calibration on the remote side, then queues message 2 for 3 s later. That
                // message clears the local result and asks for it again.
                case R.id.btn_reset_all: {
                    try {
                        if (deviceManager != null) {
                            deviceManager.getRemoteManager().resetCalibration(CalibrationFragment.remoteCalibrationId);
                        }

                        Toast.makeText(getActivity(), "All value have been reset", Toast.LENGTH_SHORT).show();

                        if (messageHandler != null)
                        {
                            // Removing earlier copies first means repeated taps leave only one
                            // refresh queued, timed from the last tap.
                            messageHandler.removeMessages(2);
                            messageHandler.sendEmptyMessageDelayed(2, 3000);
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                }

                case R.id.btn_save_setting: {
                    saveSettings();
                    break;
                }

                // Reads and saves the inputs before toggling. If a field is not a number,
                // readInputs throws into the catch, so neither the start nor the stop branch runs.
                case R.id.btn_calibrate: {
                    try {
                        Log.info("SBConnect.CalibrationManualDevFragment", "btn_calibrate");
                        readInputs();
                        saveSettings();

                        // Starting only queues message 1 for 5 s later. The actual
                        // startCalibration call happens in messageHandler with the values read
                        // just above.
                        if (!calibrating) {
                            if (messageHandler != null) {

                                messageHandler.removeMessages(1);
                                messageHandler.sendEmptyMessageDelayed(1, 5000);
                            }

                            calibrateButton.setText("STOP");
                            calibrating = true;
                        } else {
                            // Removing message 1 means a stop within the 5 s wait cancels the
                            // queued start as well as stopping any run already going.
                            if (messageHandler != null) messageHandler.removeMessages(1);
                            if (deviceManager != null) {
                                Log.info("SBConnect.CalibrationManualDevFragment", "button Stop pressed");
                                deviceManager.getRemoteManager().stopCalibration();
                            }

                            calibrateButton.setText("AUTO START");
                            calibrating = false;

                            toneCountInput.setText("");
                            testingView1.setText("");
                            testingView2.setText("");
                            testingView3.setText("");
                            testingView4.setText("");
                            currentValueView.setText("");
                        }
                    }catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                }

                // A bad number in any field ends the case through the catch, and no command is
                // sent.
                case R.id.btn_set_tone: {
                    try {
                        readInputs();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        break;
                    }

                    if(deviceManager != null) {
                        // Sends SET_CALIBRATION_TONE with the current channel mask and
                        // intervalValue as both numeric arguments.
                        deviceManager.getRemoteManager().sendCalibrationCommand(SpeakerCalibration.OPERATIONS.SET_CALIBRATION_TONE.getCode(),
                                device.CALIBRATION_CHANNEL_MASK,
                                intervalValue,
                                intervalValue,
                                0);
                    }
                    break;
                }

                // The refresh is queued 5 s after the dialog opens, not after the user presses
                // set.
                case R.id.btn_set_delay: {
                    showSetValueDialog(SpeakerCalibration.OPERATIONS.SET_DELAY.getCode());

                    if (messageHandler != null)
                    {
                        messageHandler.removeMessages(2);
                        messageHandler.sendEmptyMessageDelayed(2, 5000);
                    }
                    break;
                }

                case R.id.btn_set_level: {
                    showSetValueDialog(SpeakerCalibration.OPERATIONS.SET_LEVEL.getCode());

                    if (messageHandler != null)
                    {
                        messageHandler.removeMessages(2);
                        messageHandler.sendEmptyMessageDelayed(2, 5000);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the fragment. Message 0 resets calibration, message 1 starts a run, and message 2
     * clears and requests the result.
     */
    @SuppressLint("HandlerLeak")
    final public Handler messageHandler = new Handler() {
        public void handleMessage(Message message)
        {
            switch (message.what)
            {
                case 0:
                {
                    if (deviceManager != null && deviceManager != null) {
                        deviceManager.getRemoteManager().resetCalibration(CalibrationFragment.remoteCalibrationId);
                    }

                    break;
                }

                case 1: {
                    if (deviceManager != null && deviceManager != null) {
                        // The interval is passed twice, together with the count of supported
                        // channels and the ambient and buffer thresholds read at the time of the
                        // tap.
                        deviceManager.getRemoteManager().startCalibration(intervalValue, device.CALIBRATION_NO_OF_SUPPORTED_CHANNEL, false, intervalValue, ambientThreshold, bufferThreshold);
                    }

                    break;
                }

                case 2: {
                    if (deviceManager != null) {
                        // The local result is cleared before the request, so the lists shown later
                        // come only from the new response.
                        device.resetCalibrationResult();
                        deviceManager.getRemoteManager().requestCalibrationResult(CalibrationFragment.remoteCalibrationId);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Requires an attached activity. The flag stops a second registration while already
     * registered.
     */
    private void registerRefreshReceiver() {
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_CALIBRATION_RESULT");
            getActivity().registerReceiver(refreshReceiver, intentFilter);
        }

        receiverRegistered = true;
    }

    /**
     * Android throws IllegalArgumentException when unregistering a receiver that is not
     * registered, and the flag avoids that call.
     */
    private void unregisterRefreshReceiver() {
        if(receiverRegistered)
            getActivity().unregisterReceiver(refreshReceiver);

        receiverRegistered = false;
    }

    /**
     * Reacts only to the refresh action registered above and redraws the stored results.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.fennolor.logic.sbxapplogic.action.REFRESH_CALIBRATION_RESULT")) {
                Log.info("SBConnect.CalibrationManualDevFragment", "ACTION_REFRESH_CALIBRATION_RESULT");

                refreshExistingResults();
            }
        }
    };

    /**
     * Shows the device's stored level and delay lists. It enables the calibrate button once the
     * delay list holds one entry per supported channel. For example, with 3 supported channels,
     * the button is enabled when 3 delays are stored.
     */
    private void refreshExistingResults() {
        if (existingLevelView != null && device != null) {
            existingLevelView.setText(device.calibrationResultLevel.toString());
        }

        if (existingDelayView != null && device != null) {
            existingDelayView.setText(device.calibrationResultDelay.toString());
        }

        if (device.CALIBRATION_NO_OF_SUPPORTED_CHANNEL == device.calibrationResultDelay.size()) {
            calibrateButton.setEnabled(true);
        }
    }

    /**
     * Builds the spinner from channel indices 0 to 9 that the remote manager reports as supported,
     * stored as Integer values. Without a device manager the spinner gets no adapter, and any
     * exception is only printed.
     */
    public void populateChannelSpinner() {
        try{
            ArrayList<Integer> channelList = null;

            if (deviceManager != null) {
                channelList = new ArrayList<Integer>();
                for(int index = 0; index < 10; index++)
                {
                    boolean isSupported = deviceManager.getRemoteManager().isCalibrationChannelSupported(index);
                    if(isSupported == true)
                    {
                        channelList.add(index);
                    }
                }

                channelSpinner.setOnItemSelectedListener(new CalibrationManualDevFragment.MyOnItemSelectedListener2());
                ArrayAdapter<Integer> spinnerArrayAdapter = new ArrayAdapter<Integer>(getActivity(), android.R.layout.simple_spinner_dropdown_item, channelList);
                channelSpinner.setAdapter(spinnerArrayAdapter);
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Builds the set-delay or set-level dialog at 70% of the screen width and 30% of its height.
     * For example, a 1080 x 1920 display gives 756 x 576. Any failure while building it is
     * printed, and no dialog is shown.
     */
    public void showSetValueDialog(int operation){
       try{
           final Dialog dialog = new Dialog(getActivity());
           dialog.setContentView(R.layout.custom_dialogbox_calibration_manual);
           dialog.getWindow().setTitleColor(getResources().getColor(R.color.white));

           WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
           Display display = wm.getDefaultDisplay();
           DisplayMetrics metrics = new DisplayMetrics();
           display.getMetrics(metrics);

           Double width = metrics.widthPixels * 0.7;
           Double height = metrics.heightPixels * 0.3;
           dialog.getWindow().setLayout(width.intValue(), height.intValue());


           TextView dialogTitleTextView = (TextView) dialog.findViewById(R.id.tvDialogTitle);

           // Any operation code other than SET_DELAY gets the SET LEVEL title.
           if(operation == SpeakerCalibration.OPERATIONS.SET_DELAY.getCode()){
               dialogTitleTextView.setText("SET DELAY");

           }else{
               dialogTitleTextView.setText("SET LEVEL");
           }

           dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
           // These fields now point at this dialog's views, so the spinner listener and the set
           // button work on the dialog opened last.
           channelSpinner = (Spinner) dialog.findViewById(R.id.spinner_channel);
           suggestedValueView = (TextView) dialog.findViewById(R.id.tv_suggested_value);
           desiredValueInput = (EditText) dialog.findViewById(R.id.et_desire_value);

           // remember the operation so the spinner shows the matching suggested value
           this.operation = operation;

           populateChannelSpinner();

           dialog.findViewById(R.id.btn_set).setOnClickListener(new android.view.View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   if(deviceManager != null) {
                       String gettingValue = desiredValueInput.getText().toString().trim();

                       // The text is trimmed first, so input made only of spaces counts as empty.
                       if (gettingValue.isEmpty() || gettingValue.equalsIgnoreCase("")) {
                           Toast.makeText(getActivity(), "Canot set null value !", Toast.LENGTH_SHORT).show();

                       } else {
                           // Integer.valueOf throws on non-numeric text. The catch then
                           // returns before dialog.dismiss, so the dialog stays open.
                           int value;
                           try {
                               value = Integer.valueOf(gettingValue);
                           } catch (NumberFormatException e) {
                               e.printStackTrace();
                               return;
                           }

                           if (CalibrationManualDevFragment.this.operation == SpeakerCalibration.OPERATIONS.SET_DELAY.getCode()) {
                               // A delay is sent only for values 0 to 14. For example, 15 is
                               // rejected with the maximum message. After any of these toasts the
                               // dialog is still dismissed below.
                               if (value < 0) {
                                   Toast.makeText(getActivity(), "Delay cannot be negative !", Toast.LENGTH_SHORT).show();
                               } else if (value >= 15) {
                                   Toast.makeText(getActivity(), "Maximum delay is 15 !", Toast.LENGTH_SHORT).show();

                               } else {
                                   deviceManager.getRemoteManager().setCalibrationDelay(SpeakerCalibration.OPERATIONS.SET_DELAY.getCode(), selectedChannelId, value);

                                   Log.info("SBConnect.CalibrationManualDevFragment","Set Delay " + value);
                                   Toast.makeText(getActivity(), "[SET DELAY] Channel : " + selectedChannelId + " value : " + value , Toast.LENGTH_LONG).show();
                               }

                           } else if (CalibrationManualDevFragment.this.operation == SpeakerCalibration.OPERATIONS.SET_LEVEL.getCode()) {
                               // A level is sent only for values -6 to 6 inclusive, converted to
                               // float. For example, -7 and 7 each show a toast and send nothing.
                               if (value < -6) {
                                   Toast.makeText(getActivity(), "Minimum level is -6 !", Toast.LENGTH_SHORT).show();

                               } else {
                                   if (value > 6) {
                                       Toast.makeText(getActivity(), "Maximum level is 6 !", Toast.LENGTH_SHORT).show();

                                   } else {
                                       deviceManager.getRemoteManager().sendCalibrationCommand(SpeakerCalibration.OPERATIONS.SET_LEVEL.getCode(), selectedChannelId, (float) value);
                                       Toast.makeText(getActivity(), "[SET LEVEL] Channel : " + selectedChannelId + " value : " + value, Toast.LENGTH_LONG).show();

                                       Log.info("SBConnect.CalibrationManualDevFragment","Set Level " + value);
                                   }
                               }
                           }
                       }
                   }
                   dialog.dismiss();
               }
           });

           dialog.findViewById(R.id.btn_cancel).setOnClickListener(new android.view.View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   dialog.dismiss();
               }
           });

           dialog.show();
       }
       catch(Exception e)
       {
           e.printStackTrace();
       }
    }

    /**
     * Shows the suggested value for the chosen channel. It looks up the adjust lists by an index
     * equal to the channel id, so channel 7 reads element 7. An index out of range, or a list that
     * is still null, throws into the catch, and no suggestion is shown.
     */
    public class MyOnItemSelectedListener2 implements android.widget.AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int postion, long id) {
            // Recolors the selected item's text view in the spinner to white.
            try {
                (((TextView) channelSpinner.getChildAt(0)))
                        .setTextColor(getResources().getColor(R.color.white));

                selectedChannel = parent.getItemAtPosition(postion).toString();
                selectedChannelId = Integer.parseInt(selectedChannel);

                Log.d("SBConnect.CalibrationManualDevFragment", "mChannelID " + selectedChannelId + " mChannel : " + selectedChannel);

                if(deviceManager != null) {
                    if (operation == SpeakerCalibration.OPERATIONS.SET_DELAY.getCode()) {
                        suggestedValueView.setText(delayAdjusts.get(selectedChannelId).toString());

                    } else if (operation == SpeakerCalibration.OPERATIONS.SET_LEVEL.getCode()) {
                        suggestedValueView.setText(levelAdjusts.get(selectedChannelId).toString());
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                // In finally, so this toast appears on every selection, whether or not a
                // suggestion was found.
                Toast.makeText(getActivity(), "Please perform recording of test tone before set level or Delay", Toast.LENGTH_SHORT).show();

            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg) {
        }
    }

    /**
     * Gets the shared device manager and its current device. The device may be null if none is
     * current, and the later null checks on device handle that case.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        deviceManager = AppServices.getInstance().getDeviceManager();
        device = deviceManager.getCurrentDevice();

        decimalFormat = new DecimalFormat("00.00");
    }

    /**
     * Creates a mono 16-bit PCM stream track at 8000 Hz with the buffer size of 1,323,000 computed
     * above.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                8000,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSize, AudioTrack.MODE_STREAM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_dev_calibration_manual, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stops any remote run and unregisters the receiver. It also keeps a queued start so onResume
     * can queue it again, and drops the calibration reference.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (deviceManager != null) {
            deviceManager.getRemoteManager().stopCalibration();
        }

        // hasMessages must run before removeMessages, because after the removal it would always
        // report false.
        startPending = messageHandler.hasMessages(1);
        messageHandler.removeMessages(1);

        calibration = null;
        unregisterRefreshReceiver();
    }

    /**
     * The order matters: bindViews must fill the input fields before loadSettings writes the
     * stored values into them, and the receiver is registered only after the views it updates
     * exist.
     */
    @Override
    public void onResume() {
        super.onResume();

        bindViews();
        loadSettings();
        registerRefreshReceiver();

        if (startPending) {
            startPending = false;
            messageHandler.sendEmptyMessageDelayed(1, 5000);
        }

        // Records the chosen tone type in toneType as Calibration.TONE_SINE or
        // Calibration.TONE_WHITE_NOISE.
        toneGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if(checkedId == R.id.rb_sine_tone) {
                    toneType = Calibration.TONE_SINE;
                    Log.info("SBConnect.CalibrationManualDevFragment", "Sine tone selected");

                } else if(checkedId == R.id.rb_white_noise) {
                    toneType = Calibration.TONE_WHITE_NOISE;
                    Log.info("SBConnect.CalibrationManualDevFragment", "White noise selected");
                }
            }
        });

        // The listener below is attached only when the remote manager returns a calibration
        // object.
        if (deviceManager != null)
        {
            calibration =  deviceManager.getRemoteManager().getCalibration();
        }

        if(calibration != null )
        {
            // A new listener is set on each resume. Callbacks may arrive off the UI thread, so
            // view work is posted with runOnUiThread. Once the fragment is detached there is no
            // activity, and the view work is skipped.
            calibration.setCalibrateListener(new Calibration.CalibrateListener()
            {
                @Override
                public void onBeforeCalibration()
                {
                    Log.info("SBConnect.CalibrationManualDevFragment", "onBeforeCalibration");
                }

                // Re-enables set level and set delay, and resets the calibrate button. When isOK
                // is false it copies the adjust lists for the dialog's suggestions, then clears
                // and requests the stored result and shows the mean and the max latency.
                @Override
                public void onCalibrationCompleted(final boolean isOK, final ArrayList adjustDelayList, final ArrayList adjustLevelList)
                {
                    Log.info("SBConnect.CalibrationManualDevFragment", "onCalibrationCompleted");
                    final Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            if (setLevelButton != null) {
                                setLevelButton.setVisibility(View.VISIBLE);
                                setLevelButton.setEnabled(true);
                            }

                            if (setDelayButton != null) {
                                setDelayButton.setVisibility(View.VISIBLE);
                                setDelayButton.setEnabled(true);
                            }

                            calibrating = false;
                            calibrateButton.setText("AUTO START");

                            if (isOK == false) {
                                // The lists are copied into new ArrayLists, so later changes by
                                // the caller to its own lists do not alter the suggestions.
                                delayAdjusts = new ArrayList<Integer>(adjustDelayList);
                                levelAdjusts = new ArrayList<Float>(adjustLevelList);

                                for (int i = 0; i < levelAdjusts.size(); i++) {
                                    Log.info("SBConnect.CalibrationManualDevFragment", "mArrayLevelAdjust : " + levelAdjusts.get(i).toString());
                                }

                                for (int i = 0; i < delayAdjusts.size(); i++) {
                                    Log.info("SBConnect.CalibrationManualDevFragment", "mArrayDelayAdjust : " + delayAdjusts.get(i).toString());
                                }
                            }

                            if (deviceManager != null) {
                                device.resetCalibrationResult();
                                deviceManager.getRemoteManager().requestCalibrationResult(CalibrationFragment.remoteCalibrationId);
                            }

                            if(averageView != null)
                                averageView.setText("Mean in Db : " + String.valueOf(Calibration.getMeanValue()));

                            if(maxDelayView != null)
                                maxDelayView.setText("Max Delay in ms : " + String.valueOf(Calibration.getMaxLatency()));
                        }
                    });
                }

                // Each progress callback redraws all result views on the UI thread, and the
                // progress value itself is not used.
                @Override
                public void onCalibrationProgress(int progress)
                {
                    final Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            updateResults();
                        }
                    });
                }

                // Disables set level and set delay while a run is in progress.
                // onCalibrationCompleted enables them again.
                @Override
                public void onCalibrationStarted()
                {
                    Log.info("SBConnect.CalibrationManualDevFragment", "onCalibrationStarted");
                    if (setLevelButton != null)
                        setLevelButton.setEnabled(false);
                    if (setDelayButton != null)
                        setDelayButton.setEnabled(false);
                }

                @Override
                public void onCalibrationStopped()
                {
                    Log.info("SBConnect.CalibrationManualDevFragment", "onCalibrationStopped");
                }

                // Only the error code is passed to showCalibrationError, and the second argument
                // is ignored.
                @Override
                public void onCalibrationError(final int error, int what)
                {
                    Log.info("SBConnect.CalibrationManualDevFragment", "onCalibrationError");
                    final Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            showCalibrationError(error);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
