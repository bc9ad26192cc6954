/*
 * Drives the recording screen for a remote device and mirrors its recording state, elapsed time
 * and volume. The fragment keeps a reference to the current device from the shared device manager
 * and refreshes the screen from that device's fields. Button taps become numbered messages on
 * uiHandler, which issue start, pause or stop recording commands. A broadcast receiver listens for
 * refresh and connection-change intents while the fragment is resumed and redraws the screen when
 * they arrive. While the device reports state 0, a countdown timer updates the elapsed-time text
 * and makes the recording dot blink.
 */
package com.fennolor.apps.sbconnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

public class USBRecordingFragment extends Fragment {

    private static long sCounter = 1;
    /**
     * Ticking timer, active only while recording; resetRecordButton cancels it and sets it to
     * null, and startTickTimer replaces it.
     */
    private CountDownTimer timer;

    LinearLayout layoutMusicInfo;
    ImageButton recordButton;
    ImageButton sbxEffectButton;
    ImageButton roarButton;
    ImageButton previousFileButton;
    ImageButton nextFileButton;
    ImageButton playPauseButton;
    ImageButton volumeDownButton;
    ImageButton volumeUpButton;
    ImageButton loopButton;
    ImageButton shuffleButton;
    ImageView albumArtView;
    ImageButton recordingDot;

    SeekBar volumeSeekBar;

    ProgressBar locationProgressBar;

    TextView infoLine3;
    TextView infoLine2;
    TextView infoLine1;
    TextView infoLineSource;

    /**
     * Both are fetched again in onActivityCreated and onResume, and every device read in this
     * class goes through these fields.
     */
    private SbxDeviceManager deviceManager = null;
    private SbxDevice device = null;
    /**
     * Keeps track of whether statusReceiver is registered, so registering twice (once in
     * onActivityCreated, again in onResume) or unregistering when not registered cannot happen.
     */
    private boolean receiverRegistered = false;

    // Mini player views
    ImageView miniAlbumArtView = null;
    ImageButton miniPlayPauseButton = null;
    TextView miniInfoLine1 = null;
    TextView miniInfoLine2 = null;
    ProgressBar miniSeekBar = null;

    /**
     * Holds the last device volume copied onto the seek bar by updateVolumeLevel.
     */
    int volumeLevel = 0;
    /**
     * Toggled by each blink message; true means the dot was just hidden.
     */
    private boolean blinkState = false;
    /**
     * True while the user drags the volume bar, and for a short time afterwards on some devices;
     * while it is true, volume-level broadcasts do not move the bar.
     */
    private boolean trackingVolume = false;

    /**
     * Handles three of the registered actions; each one redraws part of the screen from the device
     * fields.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW")) {
                Log.debug("SBConnect.USBRecordingFragment", "ACTION_REFRESH_VIEW");

                refreshView();

            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnConnectionStateChanged")) {
                // A change in connection state cancels the tick timer and shows the record button
                // as not recording.
                resetRecordButton();
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL")) {

                Log.debug("SBConnect.USBRecordingFragment", "ACTION_REFRESH_VOLUME_LEVEL");

                // Leaves the seek bar alone while the user is dragging it, so the thumb does not
                // jump back to an older device value. The mute highlight on volume-down is still
                // updated.
                if (!trackingVolume)
                    updateVolumeLevel();
                updateVolumeDownState();
            }
        }
    };

    /**
     * Every action first checks that the remote is connected. Recording actions are queued on
     * uiHandler; volume taps run at once and then report the new level to analytics.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {

            if (!deviceManager.isRemoteConnected()) {
                MainActivity.showNotConnected(getActivity());
                return;
            }

            switch (v.getId()) {

                case R.id.imageButton_PlayPause:
                case R.id.miniplayer_playpause:
                    Log.debug("SBConnect.USBRecordingFragment", "imageButton_PlayPause");

                    if (deviceManager != null) {

                        // With state 0 (recording) this tap sends a pause; in any other state it
                        // sends a start. Calling removeMessages before each send collapses quick
                        // repeated taps into one command.
                        if (device.recordState == 0) {

                            if (uiHandler != null) {
                                uiHandler.removeMessages(0);
                                uiHandler.sendEmptyMessage(0);
                            }
                        } else {
                            if (uiHandler != null) {
                                uiHandler.removeMessages(1);
                                uiHandler.sendEmptyMessage(1);
                            }
                        }
                    }
                    break;

                case R.id.imageButton_Recording:
                    Log.debug("SBConnect.USBRecordingFragment", "imageButton_Recording");

                    // Stopping is done in two steps: a pause goes out at once, the button is reset
                    // and the timer cancelled, and the stop command follows 500 ms later.
                    if (uiHandler != null) {
                        uiHandler.removeMessages(0);
                        uiHandler.sendEmptyMessage(0);
                    }
                    resetRecordButton();
                    if (uiHandler != null) {
                        uiHandler.removeMessages(2);
                        uiHandler.sendEmptyMessageDelayed(2, 500);
                    }
                    break;

                case R.id.imageButton_MasterVolumeDown:
                    Log.debug("SBConnect.USBRecordingFragment", "imageButton_MasterVolumeDown");
                    if (deviceManager != null) {
                        deviceManager.getRemoteManager().volumeDown();
                        try {
                            int mapped = 0;
                            // The analytics value is a percentage. Devices on the first branch
                            // already use a 0–100 scale; the others use 0–20, so for example
                            // volume 10 becomes 10*100/20 = 50. The device volume is read right
                            // after the volume command is sent.
                            if (DeviceUtils.isSonicCarrier(device.name)) {
                                mapped = device.volume * 100 / 100;
                                AnalyticsUtils.sendVolumeUsage((SbxApplication)getActivity().getApplicationContext(), mapped);
                            } else {
                                mapped = device.volume * 100 / 20;
                                AnalyticsUtils.sendVolumeUsage((SbxApplication)getActivity().getApplicationContext(), mapped);
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                    break;

                case R.id.imageButton_MasterVolumeUp:
                    Log.debug("SBConnect.USBRecordingFragment", "imageButton_MasterVolumeUp");
                    if (deviceManager != null) {
                        deviceManager.getRemoteManager().volumeUp();
                        try {
                            int mapped = 0;
                            if (DeviceUtils.isSonicCarrier(device.name)) {
                                mapped = device.volume * 100 / 100;
                                AnalyticsUtils.sendVolumeUsage((SbxApplication)getActivity().getApplicationContext(), mapped);
                            } else {
                                mapped = device.volume * 100 / 20;
                                AnalyticsUtils.sendVolumeUsage((SbxApplication)getActivity().getApplicationContext(), mapped);
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Runs recording commands and the blink step from a message code: 0 pause, 1 start, 2 stop, 3
     * blink. It is built with the no-argument constructor, so it runs on the looper of the thread
     * that creates the fragment.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: /* pause recording */
                    if (deviceManager != null) {
                        deviceManager.getRemoteManager().pauseRecording();
                    }
                    break;

                case 1: /* start recording */
                    if (deviceManager != null) {
                        deviceManager.getRemoteManager().startRecording();
                    }
                    break;

                case 2: /* stop recording */
                    if (deviceManager != null) {
                        deviceManager.getRemoteManager().stopRecording();
                        try {
                            // The stop is logged to analytics with the recording duration the
                            // device reports. Any error is caught so that a failing report does
                            // not break the stop.
                            AnalyticsUtils.sendRecordStop((SbxApplication)getActivity().getApplicationContext(), 21, device.recordDuration);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                    break;

                case 3:   /* blink the recording dot */
                    // Each tick schedules this step, so the dot is shown and hidden in turn, one
                    // change per 500 ms tick, for as long as the state stays 0.
                    if (device.recordState == 0) {
                        recordButton.setSelected(true);

                        if (blinkState) {
                            blinkState = false;
                            recordingDot.setVisibility(View.VISIBLE);
                        } else {
                            blinkState = true;
                            recordingDot.setVisibility(View.INVISIBLE);
                        }

                    } else {
                        recordButton.setSelected(false);
                    }

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * A long press on volume-down mutes the device and moves the bar to zero. Returning true uses
     * up the press, so the normal click does not also send a volume-down.
     */
    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (!deviceManager.isRemoteConnected()) {
                MainActivity.showNotConnected(getActivity());
                return true;
            }

            switch (v.getId()) {

                case R.id.imageButton_MasterVolumeDown:
                    Log.debug("SBConnect.USBRecordingFragment", "imageButton_MasterVolumeDown for Long click Listener");

                    deviceManager.getRemoteManager().mute();
                    // When this changes the value, onProgressChanged runs with fromUser false,
                    // which sends setVolume(0) and mute once more while connected.
                    volumeSeekBar.setProgress(0);
                    updateVolumeDownState();
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Sends every change of the bar's progress to the device, whether the user or the code caused
     * it, and controls trackingVolume around a drag.
     */
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!deviceManager.isRemoteConnected()) {
                MainActivity.showNotConnected(getActivity());

                // When not connected, a user drag snaps back to the device's own volume. A change
                // made by the code is left as it is.
                if (fromUser)
                    volumeSeekBar.setProgress(device.volume);

                return;
            }

            deviceManager.getRemoteManager().setVolume(progress);

            // Volume 0 also sends an explicit mute, so the device's muted flag follows the bar
            // down to zero.
            if (progress == 0) {
                deviceManager.getRemoteManager().mute();
            }

            Log.debug("SBConnect.USBRecordingFragment", "setVolume :" + String.valueOf(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            trackingVolume = true;
        }
        
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            try {
                if (device == null)
                {
                    return;
                }

                int mapped = 0;
                // Devices on the first branch keep refreshes blocked for one more second after the
                // drag ends, so an older level does not pull the thumb back. On the other devices
                // refreshes are accepted again at once. The percentage mapping is the same as for
                // the volume buttons.
                if (DeviceUtils.isSonicCarrier(device.name)) {
                    mapped = device.volume * 100 / 100;
                    AnalyticsUtils.sendVolumeUsage((SbxApplication)getActivity().getApplicationContext(), mapped);
                    // keep ignoring volume refreshes for a moment after the touch ends
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            trackingVolume = false;
                        }
                    }, 1000);
                } else {
                    mapped = device.volume * 100 / 20;
                    AnalyticsUtils.sendVolumeUsage((SbxApplication)getActivity().getApplicationContext(), mapped);
                    trackingVolume = false;
                }


            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

    };

    /**
     * Registers on the host activity, so it depends on getActivity() not being null.
     * REFRESH_HW_BUTTON is in the filter, but onReceive has no branch for it.
     */
    private void registerStatusReceiver() {

        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();

            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.OnConnectionStateChanged");

            getActivity().registerReceiver(statusReceiver, filter);
            receiverRegistered = true;
        }
    }

    /**
     * Called from onPause, so broadcasts stop arriving while the fragment is not in the
     * foreground.
     */
    private void unregisterStatusReceiver() {
        if (receiverRegistered) {
            getActivity().unregisterReceiver(statusReceiver);
            receiverRegistered = false;
        }
    }


    /**
     * The order matters: resetRecordButton cancels any running timer before updateMusicName may
     * start a new one, so only one timer ticks at a time.
     */
    public void refreshView() {
        updateRecordState();
        resetRecordButton();
        updateMusicName();
        updateVolumeLevel();
        updateVolumeDownState();
    }

    /**
     * The countdown value is not used; onTick only acts as a repeating trigger. With
     * Long.MAX_VALUE as the total time the timer ticks until it is cancelled.
     */
    public void startTickTimer(long totalTime, long interval) {
        timer = new CountDownTimer(totalTime, interval) {
            @Override
            public void onTick(long millisUntilFinished) {

                try {
                    if (device != null) {
                        // Each tick shows the device's elapsed recording time on both the main
                        // screen and the mini player.
                        infoLine3.setText(Utils.formatClockTime(device.recordElapsedTime));
                    }
                    if (miniInfoLine2 != null) {
                        miniInfoLine2.setText(Utils.formatClockTime(device.recordElapsedTime));
                    }

                    // Schedules a blink 250 ms after each tick, replacing any blink still pending.
                    if (uiHandler != null) {
                        uiHandler.removeMessages(3);
                        uiHandler.sendEmptyMessageDelayed(3, 250);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                // Clears the field so that resetRecordButton finds no timer left to cancel.
                timer.cancel();
                timer = null;
            }
        };
        if (timer != null)
            timer.start();
    }

    /**
     * Chooses the timer state from the record state and fills in the card artwork and the mini
     * player title. Any exception is caught and reported with a toast instead of crashing the
     * screen.
     */
    public void updateMusicName() {

        SbxDeviceManager deviceMgr = deviceManager;
        try {
            if (deviceMgr != null) {

                // record state: 0 recording, 1 paused, -1 unknown, 2 stopped
                if (device.recordState == 0) {
                    // Only state 0 (recording) starts the ticking timer; the other states reset
                    // the button, and that cancels the timer.
                    startTickTimer(Long.MAX_VALUE, 500);
                }
                else if (device.recordState == 1) {
                    resetRecordButton();
                }
                else if (device.recordState == -1)
                {
                	resetRecordButton();
                }
                else if (device.recordState == 2) {
                    resetRecordButton();
                }

                miniInfoLine1.setText(getString(R.string.sd_recordings));

                if (miniAlbumArtView != null) {
                    // The background artwork depends on the device's card type, for both the mini
                    // player and the main artwork view.
                    miniAlbumArtView.setImageResource(SbxCardsManager.getBackgroundResId(device.cardType));
                    miniAlbumArtView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                if (albumArtView != null) {
                    albumArtView.setImageResource(SbxCardsManager.getBackgroundResId(device.cardType));
                    albumArtView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "updateCurrentMusicName Failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The mini player views belong to the host activity's layout, not to this fragment. Any of
     * them may be missing, so each lookup is checked for null before use. Its play/pause button
     * shares clickListener but is hidden here.
     */
    public void bindMiniPlayerViews() {

        miniAlbumArtView = (ImageView)getActivity().findViewById(R.id.miniplayer_albumart);
        if (miniAlbumArtView != null) {
            miniAlbumArtView.setImageResource(0);
        }

        miniPlayPauseButton = (ImageButton)getActivity().findViewById(R.id.miniplayer_playpause);
        if (miniPlayPauseButton != null) {
            miniPlayPauseButton.setOnClickListener(clickListener);
            miniPlayPauseButton.setVisibility(View.INVISIBLE);
        }

        miniInfoLine1 = (TextView)getActivity().findViewById(R.id.miniplayer_info1);
        if (miniInfoLine1 != null) {
            miniInfoLine1.setText("");
        }

        miniInfoLine2 = (TextView)getActivity().findViewById(R.id.miniplayer_info2);
        if (miniInfoLine2 != null) {
            miniInfoLine2.setText("");
        }

        miniSeekBar = (ProgressBar)getActivity().findViewById(R.id.miniplayer_seekbar);
        if (miniSeekBar != null) {
            miniSeekBar.setProgress(0);
            miniSeekBar.setMax(100);
        }
    }

    /**
     * Undoes bindMiniPlayerViews in onPause: it clears content and the click listener and drops
     * the references, so ticks and refreshes no longer write to them.
     */
    public void unbindMiniPlayerViews() {

        if (miniAlbumArtView != null) {
            miniAlbumArtView.setImageDrawable(null);
            miniAlbumArtView = null;
        }

        if (miniPlayPauseButton != null) {
            miniPlayPauseButton.setOnClickListener(null);
            miniPlayPauseButton = null;
        }

        if (miniInfoLine1 != null) {
            miniInfoLine1.setText("");
            miniInfoLine1 = null;
        }

        if (miniInfoLine2 != null) {
            miniInfoLine2.setText("");
            miniInfoLine2 = null;
        }

        if (miniSeekBar != null) {
            miniSeekBar.setProgress(0);
            miniSeekBar = null;
        }
    }

    /**
     * Needs device to be set already, since the volume bar's maximum depends on the device type:
     * 100 on the first branch, 20 otherwise, the same two scales used for the analytics
     * percentage. Playback controls are disabled and the location bar hidden, because this screen
     * only records.
     */
    public void bindViews() {
        layoutMusicInfo = (LinearLayout) getView().findViewById(R.id.layout_MusicInfo);
        recordButton = (ImageButton) getView().findViewById(R.id.imageButton_Recording);
        sbxEffectButton = (ImageButton) getView().findViewById(R.id.imageButton_SBXeffect);
        roarButton = (ImageButton) getView().findViewById(R.id.imageButton_Roar);
        playPauseButton = (ImageButton) getView().findViewById(R.id.imageButton_PlayPause);
        previousFileButton = (ImageButton) getView().findViewById(R.id.imageButton_PreviousFile);
        nextFileButton = (ImageButton) getView().findViewById(R.id.imageButton_NextFile);
        volumeDownButton = (ImageButton) getView().findViewById(R.id.imageButton_MasterVolumeDown);
        volumeUpButton = (ImageButton) getView().findViewById(R.id.imageButton_MasterVolumeUp);
        volumeSeekBar = (SeekBar) getView().findViewById(R.id.seekBar_MasterVolume);
        shuffleButton = (ImageButton) getView().findViewById(R.id.imageButton_shuffle);

        infoLineSource = (TextView) getView().findViewById(R.id.textView_InfoLineSource);
        infoLine1 = (TextView) getView().findViewById(R.id.textView_InfoLine1);
        infoLine2 = (TextView) getView().findViewById(R.id.textView_InfoLine2);
        infoLine3 = (TextView) getView().findViewById(R.id.textView_InfoLine3);
        locationProgressBar = (ProgressBar) getView().findViewById(R.id.progressBar_Music_Location);
        albumArtView = (ImageView) getView().findViewById(R.id.image_view_albumArt);

        loopButton = (ImageButton) getView().findViewById(R.id.imageButton_loop);
        recordingDot = (ImageButton)getView().findViewById(R.id.record_blinking_dot);

        if (DeviceUtils.isSonicCarrier(device.name)) {
            volumeSeekBar.setMax(100);
        } else {
           volumeSeekBar.setMax(20);
        }

        locationProgressBar.setProgress(0);
        locationProgressBar.setMax(100);
        locationProgressBar.setVisibility(View.INVISIBLE);
        infoLine3.setVisibility(View.VISIBLE);
        recordButton.setVisibility(View.VISIBLE);
        sbxEffectButton.setVisibility(View.INVISIBLE);
        shuffleButton.setEnabled(false);
        loopButton.setEnabled(false);
        nextFileButton.setEnabled(false);
        previousFileButton.setEnabled(false);
        playPauseButton.setEnabled(false);
    }

    /**
     * Loop and shuffle get clickListener too, but it has no case for their ids, so enabled taps
     * would only run the connection check.
     */
    public void attachListeners() {

        playPauseButton.setOnClickListener(clickListener); //handle play/pause for 2 different blocks
        recordButton.setOnClickListener(clickListener);

        volumeDownButton.setOnLongClickListener(longClickListener);
        volumeDownButton.setOnClickListener(clickListener);
        volumeUpButton.setOnClickListener(clickListener);

        loopButton.setOnClickListener(clickListener);
        shuffleButton.setOnClickListener(clickListener);
        volumeSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    /**
     * Only state 0 selects the record button; states 1, -1 and 2 clear it, and any other value
     * leaves it unchanged.
     */
    public void updateRecordState() {
        if (device.recordState == 0) {
            recordButton.setSelected(true);
            Log.debug("SBConnect.USBRecordingFragment", "SbxData.RecordState.PLAY ");
        } else if (device.recordState == 1) {
            recordButton.setSelected(false);
            Log.debug("SBConnect.USBRecordingFragment", "SbxData.RecordState.PAUSE ");
        }
        else if (device.recordState == -1) {
            recordButton.setSelected(false);
            Log.debug("SBConnect.USBRecordingFragment", "SbxData.RecordState.UNKNOWN ");
        }
        else if (device.recordState == 2) {
            recordButton.setSelected(false);
            Log.debug("SBConnect.USBRecordingFragment", "SbxData.RecordState.STOP ");
        }
    }

    /**
     * Besides drawing the idle record button, this stops the tick timer. Every non-recording path
     * calls it for that reason.
     */
    public void resetRecordButton() {

        if (recordButton != null) {
            recordButton.setImageResource(R.drawable.btn_record);
            recordButton.setSelected(false);
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The volume-down button is shown selected while the device is muted.
     */
    public void updateVolumeDownState() {

        if (device.muted)
            volumeDownButton.setSelected(true);
        else
            volumeDownButton.setSelected(false);
    }

    /**
     * Copies the device volume onto the bar. Because setProgress triggers onProgressChanged, a
     * changed value is also sent back to the device.
     */
    public void updateVolumeLevel() {
        volumeLevel = device.volume;
        Log.debug("SBConnect.USBRecordingFragment", "updateCurrentVolumeLevel " + volumeLevel);

        volumeSeekBar.setProgress(volumeLevel);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        deviceManager = AppServices.getInstance().getDeviceManager();
        // The device is taken before bindViews because bindViews reads its name to pick the volume
        // scale.
        device = deviceManager.getCurrentDevice();

        bindViews();
        attachListeners();
        registerStatusReceiver();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_sdrecording, container, false);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        unregisterStatusReceiver();
        // Cancels the tick timer so it does not go on updating views while the fragment is paused.
        resetRecordButton();

        unbindMiniPlayerViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The current device is fetched again on resume because it may have changed while paused.
        // The refresh then draws the whole screen from it.
        deviceManager = AppServices.getInstance().getDeviceManager();
        device = deviceManager.getCurrentDevice();

        bindMiniPlayerViews();
        registerStatusReceiver();
        refreshView();
    }
}
