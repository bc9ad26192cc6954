/*
 * Runs a developer screen for the device's speaker calibration and shows its live logs and
 * results. onActivityCreated gets the device manager and current device, sets which calibration
 * channels are on, and registers a broadcast receiver that refreshes stored results. onResume
 * binds the views and attaches a listener to the remote manager's Calibration object. The auto
 * start button posts message 0 at once and message 1 five seconds later to calibrationHandler,
 * which prepare and then start calibration. Listener callbacks hand their view updates to the UI
 * thread, and onPause cancels a waiting start, which onResume posts again.
 */
package com.fennolor.apps.sbconnect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.CalibrationEngine.Calibration;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CalibrationDevFragment extends Fragment {
    private static float SPEED_OF_SOUND = 343.2f; // in m/s
    /**
     * Filled from the static Calibration getters in updateCalibrationLabels and from the
     * completion callback; the existing-result views show the device's stored level and delay
     * lists.
     */
    private TextView tvStatus,
            tvLatency,
            tvDistance,
            tvTesting,
            resultLogText,
            dbLogText,
            timeLogText,
            delayLogText,
            tvExistingCalibrationResultLevel,
            tvExistingCalibrationResultDelay,
            tvTestingDisplay1,
            tvResultAverage,
            tvResultMaxDelay;
    /**
     * In the shown code these are only cleared, when calibration is stopped; the values sent to
     * the device come from stored preferences instead.
     */
    private EditText etBuffer,
            etSchedule,
            etInterval,
            etNoOfTone;
    private Button btnCalibrate;
    private Button btnCalibrateManual;
    private Button btnCalibrate2;
    private Button btnCalibrate3;
    private Button btnPlay;
    private Button btnGenTone;
    private Button btnStartRecorder;
    DecimalFormat decimalFormat;
    private SbxDeviceManager deviceManager = null;
    private SbxDevice device = null;
    private boolean receiverRegistered = false;
    /**
     * 30 seconds times 44100 samples gives a bufferSize of 1,323,000, which onCreate passes to
     * AudioTrack as its buffer size in bytes.
     */
    private final int calibrationDuration = 30;
    private final int sampleRate = 44100;
    private final int bufferSize = calibrationDuration * sampleRate;
    private AudioTrack audioTrack;
    /**
     * Decides whether the auto start button starts or stops; it is reset to false by stop, by
     * completion and by the error dialog.
     */
    private boolean calibrating = false;
    /**
     * Set in onPause when a start message was still queued, so that onResume can queue it again.
     */
    private boolean calibrationPending = false;
    /**
     * Taken from the remote manager in onResume and dropped in onPause, so the listener is
     * attached afresh on each resume.
     */
    private Calibration calibration;
    Handler uiHandler = new Handler();
    private double lastLevel = 0.0;
    /**
     * Only read, for display in updateCalibrationLabels; the shown code never assigns it after its
     * initial 0.0.
     */
    private double bufferValue = 0.0;
    private AlertDialog dialog;
    private int testStep = 0;
    private long startTime = 0;
    private int pendingCount = 0;
    /**
     * One listener is shared by every button that initViews binds; only the auto start and manual
     * ids have a case in the switch.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_calibrate: {
                    try {
                        Log.d("SBConnect.CalibrationDevFragment", "btn_calibrate");
                        // Starting removes any queued message 0 or 1 before posting again, so
                        // repeated presses cannot queue two prepares or two starts.
                        if (!CalibrationDevFragment.this.calibrating) {
                            Log.d("SBConnect.CalibrationDevFragment", "button Start pressed");
                            if (calibrationHandler != null) {
                                calibrationHandler.removeMessages(0);
                                // Prepare runs at once, and the start follows 5000 ms later,
                                // giving the device that long to get ready.
                                calibrationHandler.sendEmptyMessageDelayed(0, 0);
                            }
                            if (calibrationHandler != null) {
                                calibrationHandler.removeMessages(1);
                                calibrationHandler.sendEmptyMessageDelayed(1, 5000L);
                            }
                            btnCalibrate.setText("STOP");
                            calibrating = true;
                        } else {
                            // Both queued messages are removed first, so a prepare or start still
                            // waiting cannot fire after the user has stopped.
                            calibrationHandler.removeMessages(0);
                            calibrationHandler.removeMessages(1);
                            if (deviceManager != null) {
                                Log.d("SBConnect.CalibrationDevFragment", "button Stop pressed");
                                deviceManager.getRemoteManager().stopCalibration();
                            }
                            btnCalibrate.setText("AUTO START");
                            calibrating = false;
                            etBuffer.setText("");
                            etInterval.setText("");
                            etSchedule.setText("");
                            etNoOfTone.setText("");
                            resultLogText.setText("");
                            dbLogText.setText("");
                            timeLogText.setText("");
                            delayLogText.setText("");
                            tvTestingDisplay1.setText("");
                            tvResultAverage.setText("");
                            tvResultMaxDelay.setText("");
                        }
                    } catch (Exception e) {
                        // If anything in either branch throws, the label and the calibrating flag
                        // may be left as they were before the press.
                        e.printStackTrace();
                    }
                }
                break;

                case R.id.btn_calibrate_manual: {
                    openManualCalibration();
                }
                break;
            }
        }


    };

    /**
     * Called from each onResume, because getView() only returns the inflated layout once
     * onCreateView has run; listeners are bound again every time.
     */
    private void initViews() {
        tvStatus = (TextView) getView().findViewById(R.id.tv_status);

        tvLatency = (TextView) getView().findViewById(R.id.tv_latency);
        tvDistance = (TextView) getView().findViewById(R.id.tv_distance);

        tvTesting = (TextView) getView().findViewById(R.id.tv_testing);

        resultLogText = (TextView) getView().findViewById(R.id.tv_testing_1);
        dbLogText = (TextView) getView().findViewById(R.id.tv_testing_2);
        timeLogText = (TextView) getView().findViewById(R.id.tv_testing_3);

        delayLogText = (TextView) getView().findViewById(R.id.tv_testing_4);
        tvExistingCalibrationResultLevel = (TextView) getView().findViewById(R.id.tvExistingCalibrationResultLevel);
        tvExistingCalibrationResultDelay = (TextView) getView().findViewById(R.id.tvExistingCalibrationResultDelay);

        tvTestingDisplay1 = (TextView) getView().findViewById(R.id.tv_testing_display1);

        tvResultAverage = (TextView) getView().findViewById(R.id.tv_result_average);
        tvResultMaxDelay = (TextView) getView().findViewById(R.id.tv_result_max_delay);

        etBuffer = (EditText) getView().findViewById(R.id.etBuffer);

        etInterval = (EditText) getView().findViewById(R.id.etInterval);
        etSchedule = (EditText) getView().findViewById(R.id.etSchedule);
        etNoOfTone = (EditText) getView().findViewById(R.id.etNoOfTone);

        btnCalibrate = (Button) getView().findViewById(R.id.btn_calibrate);
        btnCalibrateManual = (Button) getView().findViewById(R.id.btn_calibrate_manual);

        btnCalibrate2 = (Button) getView().findViewById(R.id.btn_calibrate2);
        btnCalibrate3 = (Button) getView().findViewById(R.id.btn_calibrate3);

        btnPlay = (Button) getView().findViewById(R.id.btn_play);

        btnGenTone = (Button) getView().findViewById(R.id.btn_gen_tone);
        btnStartRecorder = (Button) getView().findViewById(R.id.btn_start_recorder);

        btnCalibrate.setOnClickListener(clickListener);
        btnCalibrateManual.setOnClickListener(clickListener);

        btnCalibrate2.setOnClickListener(clickListener);
        btnCalibrate3.setOnClickListener(clickListener);

        btnPlay.setOnClickListener(clickListener);

        btnGenTone.setOnClickListener(clickListener);
        btnStartRecorder.setOnClickListener(clickListener);

        btnCalibrateManual.setEnabled(true);
        btnCalibrate.setEnabled(true);

        // Shows the lists stored on the device from an earlier run; with no device the views keep
        // their layout text.
        if (tvExistingCalibrationResultLevel != null) {
            if (device != null) {
                tvExistingCalibrationResultLevel.setText(device.calibrationResultLevel.toString());
            }
        }
        if (tvExistingCalibrationResultDelay != null) {
            if (device != null) {
                tvExistingCalibrationResultDelay.setText(device.calibrationResultDelay.toString());
            }
        }
    }

    /**
     * Error codes 1 and 2 select a message string; any other code leaves the message empty but
     * still shows the dialog.
     */
    private void showErrorDialog(int errorCode) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

            String mString = getResources().getString(R.string.calibration_error_tittle);
            String mContent = "";
            switch (errorCode) {
                case 1: {
                    mContent = getResources().getString(R.string.calibration_error_msg_1);
                }
                break;

                case 2: {
                    mContent = getResources().getString(R.string.calibration_error_msg_2);
                }
                break;
            }

            alertDialog.setTitle(mString);
            alertDialog.setMessage(mContent);

            alertDialog.setCancelable(true);
            alertDialog.setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int id) {
                    d.dismiss();
                }
            });
            // The calibrating flag and the button labels are reset before the dialog shows, so the
            // next press on auto start begins a new run.
            calibrating = false;
            btnCalibrate.setText("AUTO START");
            btnCalibrate2.setText("PLAY WHITE NOISE");
            btnStartRecorder.setText("START RECORDER");
            dialog = alertDialog.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void openManualCalibration() {
        CalibrationManualDevFragment frag = new CalibrationManualDevFragment();
        // The manual screen replaces this one through MainActivity.showFragment, which triggers
        // onPause and so stops any calibration in progress.
        MainActivity.showFragment(getActivity(), -1, frag, CalibrationManualDevFragment.class.getName(), R.string.nav_calibration);
    }

    /**
     * Runs on the UI thread from the progress callback, and every value it shows comes from static
     * Calibration getters.
     */
    private void updateCalibrationLabels() {
        if (resultLogText != null) {
            resultLogText.setText(Calibration.getResultLog());
        }
        if (dbLogText != null) {
            dbLogText.setText(Calibration.getDbLog());
        }
        if (timeLogText != null) {
            timeLogText.setText(Calibration.getTimeLog());
        }
        if (tvTestingDisplay1 != null) {
            // With the "00.00" pattern a level of 5.5 shows as "05.50" and 123.456 as "123.46".
            tvTestingDisplay1.setText("Current : " + decimalFormat.format(Calibration.getAverageDb()) + " dB" +
                    "   Buffer : " + decimalFormat.format(bufferValue) +
                    "   Threshold : " + decimalFormat.format(Calibration.getThresholdDb()));
        }
        if (delayLogText != null) {
            delayLogText.setText(Calibration.getDelayLog());
        }
    }

    /**
     * Called from both onActivityCreated and onResume, which run one after the other on first
     * display; the flag stops the second call from registering twice.
     */
    private void registerRefreshReceiver() {
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_CALIBRATION_RESULT");
            getActivity().registerReceiver(refreshReceiver, filter);
        }
        receiverRegistered = true;
    }

    /**
     * The flag guard means a second call, or a call before any registration, does not reach
     * unregisterReceiver.
     */
    private void unregisterRefreshReceiver() {
        if (receiverRegistered) {
            getActivity().unregisterReceiver(refreshReceiver);
        }
        receiverRegistered = false;
    }

    // message 0 prepares the device for calibration, message 1 starts it with the stored settings
    @SuppressLint("HandlerLeak")
    public final Handler calibrationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // Prepare uses the shared id held in CalibrationFragment, and
                    // finishCalibration in the completion callback uses the same id.
                    if (deviceManager != null)
                        if (deviceManager != null) {
                            deviceManager.getRemoteManager().prepareCalibration(CalibrationFragment.remoteCalibrationId);
                        }
                }
                break;

                case 1: {
                    if (deviceManager != null)
                        if (deviceManager != null) {
                            // An empty preference falls back to 35 for the buffer, 1000 for the
                            // interval and 50 for the threshold; a stored non-numeric value makes
                            // parseInt throw inside the handler, where nothing catches it.
                            String bufferSize = Utils.getPreference(getActivity(), "mThresholdBuffer");
                            int iBufferSize = Integer.parseInt(bufferSize.equalsIgnoreCase("") ? "35" : bufferSize);

                            String interval = Utils.getPreference(getActivity(), "mInterval");
                            int iInterval = Integer.parseInt(interval.equalsIgnoreCase("") ? "1000" : interval);

                            String threshold = Utils.getPreference(getActivity(), "mAmbientThreshold");
                            int iThreshold = Integer.parseInt(threshold.equalsIgnoreCase("") ? "50" : threshold);

                            // iInterval is passed in both the first and the fourth position, and
                            // the channel count comes from the device's supported channel
                            // constant.
                            deviceManager.getRemoteManager().startCalibration(
                                    iInterval,
                                    device.CALIBRATION_NO_OF_SUPPORTED_CHANNEL,
                                    true,
                                    iInterval,
                                    iThreshold,
                                    iBufferSize
                            );
                        }
                }
                break;
            }
        }
    };

    /**
     * Registered only between onActivityCreated or onResume and onPause, so results broadcast
     * while paused are picked up by the next initViews instead.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.fennolor.logic.sbxapplogic.action.REFRESH_CALIBRATION_RESULT")) {
                Log.d("SBConnect.CalibrationDevFragment", "ACTION_REFRESH_CALIBRATION_RESULT");
                refreshResults();
            }
        }
    };

    /**
     * The buttons are enabled again only once the device holds one delay per supported channel;
     * for example, with six channels and six stored delays both are enabled.
     */
    private void refreshResults() {
        if (tvExistingCalibrationResultLevel != null) {
            if (deviceManager != null) {
                tvExistingCalibrationResultLevel.setText(device.calibrationResultLevel.toString());
            }
        }
        if (tvExistingCalibrationResultDelay != null) {
            if (deviceManager != null) {
                tvExistingCalibrationResultDelay.setText(device.calibrationResultDelay.toString());
            }
        }
        if (device.CALIBRATION_NO_OF_SUPPORTED_CHANNEL == device.calibrationResultDelay.size()) {
            btnCalibrateManual.setEnabled(true);
            btnCalibrate.setEnabled(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The current device is taken once here and kept for the fragment's life; refreshResults
        // and the callbacks read results from that same object.
        deviceManager = AppServices.getInstance().getDeviceManager();
        device = deviceManager.getCurrentDevice();
        decimalFormat = new DecimalFormat("00.00");
        if (deviceManager != null) {
            // Channels 0, 1, 2 and 6 to 9 are switched on and channels 3 to 5 off before any
            // calibration can be started.
            deviceManager.getRemoteManager().setCalibrationChannel(0, true);
            deviceManager.getRemoteManager().setCalibrationChannel(1, true);
            deviceManager.getRemoteManager().setCalibrationChannel(2, true);
            deviceManager.getRemoteManager().setCalibrationChannel(3, false);
            deviceManager.getRemoteManager().setCalibrationChannel(4, false);
            deviceManager.getRemoteManager().setCalibrationChannel(5, false);
            deviceManager.getRemoteManager().setCalibrationChannel(6, true);
            deviceManager.getRemoteManager().setCalibrationChannel(7, true);
            deviceManager.getRemoteManager().setCalibrationChannel(8, true);
            deviceManager.getRemoteManager().setCalibrationChannel(9, true);
        }
        // A missing device or any other exception while reading the mask is caught and printed, so
        // the receiver below is still registered.
        try {
            // Each bit of the mask, from 0x1 through 0x200, maps to one of ten channels, with bit
            // 0 as channel0Supported and bit 9 as channel9Supported. The values are only logged.
            boolean channel0Supported = (device.CALIBRATION_CHANNEL_MASK & 0x1) != 0;
            boolean channel1Supported = (device.CALIBRATION_CHANNEL_MASK & 0x2) != 0;
            boolean channel2Supported = (device.CALIBRATION_CHANNEL_MASK & 0x4) != 0;
            boolean channel3Supported = (device.CALIBRATION_CHANNEL_MASK & 0x8) != 0;
            boolean channel4Supported = (device.CALIBRATION_CHANNEL_MASK & 0x10) != 0;
            boolean channel5Supported = (device.CALIBRATION_CHANNEL_MASK & 0x20) != 0;
            boolean channel6Supported = (device.CALIBRATION_CHANNEL_MASK & 0x40) != 0;
            boolean channel7Supported = (device.CALIBRATION_CHANNEL_MASK & 0x80) != 0;
            boolean channel8Supported = (device.CALIBRATION_CHANNEL_MASK & 0x100) != 0;
            boolean channel9Supported = (device.CALIBRATION_CHANNEL_MASK & 0x200) != 0;

            Log.d("SBConnect.CalibrationDevFragment", "testing1  : " + channel0Supported);
            Log.d("SBConnect.CalibrationDevFragment", "testing2  : " + channel1Supported);
            Log.d("SBConnect.CalibrationDevFragment", "testing3  : " + channel2Supported);
            Log.d("SBConnect.CalibrationDevFragment", "testing4  : " + channel3Supported);
            Log.d("SBConnect.CalibrationDevFragment", "testing5  : " + channel4Supported);
            Log.d("SBConnect.CalibrationDevFragment", "testing6  : " + channel5Supported);
            Log.d("SBConnect.CalibrationDevFragment", "testing7  : " + channel6Supported);
            Log.d("SBConnect.CalibrationDevFragment", "testing8  : " + channel7Supported);
            Log.d("SBConnect.CalibrationDevFragment", "testing9  : " + channel8Supported);
            Log.d("SBConnect.CalibrationDevFragment", "testing10 : " + channel9Supported);

            Log.d("SBConnect.CalibrationDevFragment", "mDevice.CALIBRATION_CHANNEL_MASK : " + device.CALIBRATION_CHANNEL_MASK);

        } catch (Exception e) {
            e.printStackTrace();
        }
        registerRefreshReceiver();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A streaming mono 16-bit track at 8000 Hz is built once when the fragment is created,
        // sized by bufferSize.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container, since the fragment manager
        // adds the returned view itself.
        View v = inflater.inflate(R.layout.fragment_dev_calibration, container, false);
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("SBConnect.CalibrationDevFragment", "onPause");
        // Whether a start was queued must be read before removeMessages clears it, or the resume
        // logic would never see it.
        calibrationPending = calibrationHandler.hasMessages(1);
        calibrationHandler.removeMessages(1);
        if (deviceManager != null) {
            // Any calibration in progress is stopped while the screen is hidden, and the
            // Calibration object is released so that onResume fetches it again.
            deviceManager.getRemoteManager().stopCalibration();
        }
        calibration = null;
        unregisterRefreshReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("SBConnect.CalibrationDevFragment", "onResume");
        initViews();
        registerRefreshReceiver();

        // Only the start is queued again, with the same five second delay; message 0 is not
        // resent, so the earlier prepare must still hold on the device.
        if (calibrationPending) {
            calibrationPending = false;
            calibrationHandler.sendEmptyMessageDelayed(1, 5000L);
        }

        if (deviceManager != null) {
            calibration = deviceManager.getRemoteManager().getCalibration();
        }
        if (calibration != null) {
            // The listener is attached on every resume to the current Calibration object, whose
            // callbacks may come from a thread other than the UI thread.
            calibration.setCalibrateListener(new Calibration.CalibrateListener() {
                @Override
                public void onBeforeCalibration() {
                    Log.d("SBConnect.CalibrationDevFragment", "onBeforeCalibration");
                }

                @Override
                public void onCalibrationStarted() {
                    Log.d("SBConnect.CalibrationDevFragment", "onCalibrationStarted");
                }

                @Override
                public void onCalibrationStopped() {
                    Log.d("SBConnect.CalibrationDevFragment", "onCalibrationStopped");
                }

                @Override
                public void onCalibrationCompleted(final boolean success, ArrayList levels, ArrayList delays) {
                    Log.d("SBConnect.CalibrationDevFragment", "onCalibrationCompleted");
                    final Activity activity = getActivity();
                    // getActivity returns null once the fragment is detached, and in that case the
                    // view updates are skipped rather than run.
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            calibrating = false;
                            btnCalibrate.setText("AUTO START");
                            if (tvResultAverage != null) {
                                tvResultAverage.setText("Mean in Db : " + String.valueOf(Calibration.getMeanValue()));
                            }
                            if (tvResultMaxDelay != null) {
                                tvResultMaxDelay.setText("Max Delay in ms : " + String.valueOf(Calibration.getMaxLatency()));
                            }
                        }
                    });

                    if (deviceManager != null) {
                        device.updateCalibrationResult();
                        deviceManager.getRemoteManager().finishCalibration(CalibrationFragment.remoteCalibrationId);
                    }
                }

                @Override
                public void onCalibrationProgress(final int level) {
                    final Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateCalibrationLabels();
                        }
                    });
                }

                @Override
                public void onCalibrationError(final int errorCode, int guid) {
                    Log.d("SBConnect.CalibrationDevFragment", "onCalibrationError");
                    final Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorDialog(errorCode);
                        }
                    });
                }
            });
        }
    }
}
