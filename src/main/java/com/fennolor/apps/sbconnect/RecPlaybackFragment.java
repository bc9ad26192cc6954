/*
 * Mirrors the state of the current device into a now-playing screen, and turns taps on that screen
 * into remote commands. Broadcasts from the device logic reach deviceReceiver, which calls refresh
 * methods that read public fields of the shared SbxDevice (sdPlayState, volumeLevel, muted,
 * playMode, roarEffect) and set selection, progress and text on the views. Button, long-press and
 * seek-bar listeners send commands through the device manager's remote manager and report usage to
 * AnalyticsUtils. The lifecycle sets the order: onActivityCreated finds views before binding
 * listeners; onResume re-fetches the device, attaches the activity's mini-player and registers the
 * receiver; onPause undoes the last two. The fields playState, volumeDragging and
 * receiverRegistered carry state between these callbacks.
 */
package com.fennolor.apps.sbconnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.effectdata.SoundProfileEffectData;

import java.util.ArrayList;

/**
 * Hosts the fragment_now_playing layout and also drives the mini-player views that belong to the
 * hosting MainActivity.
 */
public class RecPlaybackFragment extends Fragment {

    /**
     * Re-read in onActivityCreated and onResume; every command below goes through its
     * getRemoteManager(), and its isRemoteConnected() gates every listener.
     */
    private SbxDeviceManager deviceManager = null;
    /**
     * Every update method reads this object's public fields, and most use it without a null check,
     * so getCurrentDevice must return a device before initViews or any refresh runs.
     */
    private SbxDevice device = null;

    private final static String log_tag = "SBConnect.RecPlaybackFragment";
    /**
     * Lets registerDeviceReceiver and unregisterDeviceReceiver be called more than once;
     * onActivityCreated and onResume both register, but the receiver is added only once.
     */
    private boolean receiverRegistered = false;

    private static long masterVolumeStepDelay = 500L;

    ImageButton recordingButton;
    ImageButton sbxEffectButton;
    ImageButton roarButton;
    ImageButton previousFileButton;
    ImageButton nextFileButton;
    ImageButton playPauseButton;
    ImageButton masterVolumeDownButton;
    ImageButton masterVolumeUpButton;
    ImageButton loopButton;
    ImageButton shuffleButton;
    TextView infoLinePlay;
    ImageView albumArtView;
    public static String LAST_ACTIVE_MODE_KEY = "LAST_ACTIVE_MODE_KEY";

    SeekBar masterVolumeSeekBar;

    ProgressBar locationProgressBar;

    TextView infoLineSource;
    TextView infoLine1;
    TextView infoLine2;
    TextView infoLine3;
    LinearLayout musicInfoLayout;

    /**
     * These views are looked up from the activity in initMiniPlayer and set back to null in
     * releaseMiniPlayer, so every use of them checks for null first.
     */
    ImageView miniPlayerAlbumArt = null;
    ImageButton miniPlayerPlayPause = null;
    TextView miniPlayerInfo1 = null;
    TextView miniPlayerInfo2 = null;
    ProgressBar miniPlayerSeekBar = null;
    TextView miniPlayerAlphabet = null;

    /**
     * Copy of device.sdPlayState taken by updatePlayState; the play/pause click decides from this
     * cached value, not from a fresh read of the device.
     */
    private int playState;

    /**
     * Set from device.sdPlayState whenever a REFRESH_HW_BUTTON broadcast arrives; -1 until the
     * first one.
     */
    private int hwButtonState = -1;

    /**
     * Last raw level written to the volume seek bar by updateVolume, in device units (0 to 20 or 0
     * to 100, see initViews).
     */
    int currentVolume = 0;

    final int containerId = R.id.container;

    private MainActivity mainActivity;

    private ArrayAdapter<String> arrayAdapter = null;
    private ArrayList<String> itemList = null;
    private boolean listLoaded = false;
    private boolean firstLoad = true;

    private Menu optionsMenu = null;
    private Toolbar nowPlayingToolbar = null;
    /**
     * Set true when the loop mode becomes the value-1 play mode and false for every other mode,
     * both in updateLoopState and in the click handlers.
     */
    private boolean repeatEnabled = false;
    protected boolean isRunning = false;

    /**
     * True while the user drags the volume bar, and for devices where isSonicCarrier is true also
     * for one second after the drag ends; while set, REFRESH.VOLUME_LEVEL broadcasts do not move
     * the bar, so device echoes don't pull the thumb away from the finger.
     */
    private boolean volumeDragging = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // obtain the activity
        mainActivity = (MainActivity) getActivity();

        // The device must be fetched before initViews, which reads device.name to pick the
        // seek-bar maximum.
        deviceManager = AppServices.getInstance().getDeviceManager();
        device = deviceManager.getCurrentDevice();
        //init Views
        initViews();
        //bind the listeners
        bindListeners();

        // onResume calls this too; thanks to receiverRegistered the second call adds nothing.
        registerDeviceReceiver();

        try {
            // The now-playing toolbar sits outside this fragment's layout, two parents up from its
            // root view; a missing parent or a failed cast ends in the catch and leaves
            // nowPlayingToolbar null.
            View mainView = (View) getView().getParent().getParent();
            if (mainView != null) {
                nowPlayingToolbar = (Toolbar) mainView.findViewById(R.id.nowplaying_toolbar);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(
                R.layout.fragment_now_playing, container, false);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(log_tag, "SD onPause");

        unregisterDeviceReceiver();

        releaseMiniPlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(log_tag, "SD onResume");

        deviceManager = AppServices.getInstance().getDeviceManager();
        device = deviceManager.getCurrentDevice();
        initMiniPlayer();
        registerDeviceReceiver();
        refreshAll();
        updateTeraBassState();
    }

    /**
     * The filter lists eight actions, and onReceive handles each of them.
     */
    private void registerDeviceReceiver() {
        if (!receiverRegistered) {
            // The filter is built inside the guard, so a repeated call skips both the filter and
            // the registerReceiver call.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON");
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL");
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_BATTERY_INFO");
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_ENABLE");
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_STATE");
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected");
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");

            getActivity().registerReceiver(deviceReceiver, intentFilter);
        }

        receiverRegistered = true;
    }

    /**
     * Unregistering a receiver that was never registered would throw, so the flag guards the call.
     */
    private void unregisterDeviceReceiver() {
        if (receiverRegistered) {
            getActivity().unregisterReceiver(deviceReceiver);
        }

        receiverRegistered = false;
    }

    /**
     * onReceive dispatches on the action string; every branch that refreshes views reads the
     * device field, so a device must be set before the first broadcast.
     */
    private BroadcastReceiver deviceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON")) {
                Log.d(log_tag, "ACTION_REFRESH_HW_BUTTON");

                // Only states 1 and 2 trigger a full refresh; any other value skips straight to
                // updateTeraBassState.
                hwButtonState = device.sdPlayState;

                switch (hwButtonState) {
                    case 1:
                        refreshAll();
                        break;
                    case 2:
                        refreshAll();
                        break;
                }
                updateTeraBassState();
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW")) {
                Log.d(log_tag, "ACTION_REFRESH_VIEW");
                refreshAll();
                updateTeraBassState();
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL")) {
                Log.d(log_tag, "ACTION_REFRESH_VOLUME_LEVEL");

                // The bar keeps its dragged position while volumeDragging is true, but the mute
                // state is still shown.
                if (!volumeDragging) {
                    updateVolume();
                }
                updateMuteState();
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_BATTERY_INFO")) {
                // The battery-info and button-state actions only log.
                Log.d(log_tag, "ACTION_REFRESH_BATTERY_INFO");
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_ENABLE")) {
                Log.d(log_tag, "ACTION_REFRESH_HW_BUTTON_ENABLE");
                refreshAll();
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_STATE")) {
                Log.d(log_tag, "ACTION_REFRESH_HW_BUTTON_STATE");
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected")) {
                Log.d(log_tag, "ACTION_ON_DEVICE_CONNECTED");
                // Connection changes only change button visibility; play state and volume wait for
                // a later refresh.
                updateButtonVisibility();
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected")) {
                Log.d(log_tag, "ACTION_ON_DEVICE_DISCONNECTED");
                updateButtonVisibility();
            }
        }
    };

    /**
     * Sets the roar and SBX-effect buttons from the device type and the connection. With no device
     * it does nothing. When the remote is not connected both buttons are hidden. When
     * isSonicCarrier(device.name) is true, the roar button is set invisible in both branches and
     * only the effect button follows the connection; for other devices both buttons follow it.
     */
    private void updateButtonVisibility() {
        if (device != null) {
            if (DeviceUtils.isSonicCarrier(device.name)) {
                if (roarButton != null) {
                    if (!deviceManager.isRemoteConnected()) {
                        roarButton.setVisibility(View.INVISIBLE);
                    } else {
                        roarButton.setVisibility(View.INVISIBLE);
                    }
                }

                if (sbxEffectButton != null) {
                    if (!deviceManager.isRemoteConnected()) {
                        sbxEffectButton.setVisibility(View.INVISIBLE);
                    } else {
                        sbxEffectButton.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (roarButton != null) {
                    if (!deviceManager.isRemoteConnected()) {
                        roarButton.setVisibility(View.INVISIBLE);
                    } else {
                        roarButton.setVisibility(View.VISIBLE);
                    }
                }

                if (sbxEffectButton != null) {
                    if (!deviceManager.isRemoteConnected()) {
                        sbxEffectButton.setVisibility(View.INVISIBLE);
                    } else {
                        sbxEffectButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Refreshes from the current device fields in a fixed order; updateTeraBassState is not part
     * of it, so callers that also want the roar button updated call it separately.
     */
    public void refreshAll() {
        updatePlayState();
        updateVolume();
        updateMuteState();
        updateLoopState();
        updateButtonVisibility();

    }

    /**
     * Must run after onCreateView because it searches getView(), and with a non-null device
     * because it reads device.name.
     */
    public void initViews() {
        Log.d(log_tag, "SD onInitialize");

        musicInfoLayout = (LinearLayout) getView().findViewById(R.id.layout_MusicInfo);

        recordingButton = (ImageButton) getView().findViewById(R.id.imageButton_Recording);
        sbxEffectButton = (ImageButton) getView().findViewById(R.id.imageButton_SBXeffect);
        roarButton = (ImageButton) getView().findViewById(R.id.imageButton_Roar);
        playPauseButton = (ImageButton) getView().findViewById(R.id.imageButton_PlayPause);
        previousFileButton = (ImageButton) getView().findViewById(R.id.imageButton_PreviousFile);
        nextFileButton = (ImageButton) getView().findViewById(R.id.imageButton_NextFile);
        masterVolumeDownButton = (ImageButton) getView().findViewById(R.id.imageButton_MasterVolumeDown);
        masterVolumeUpButton = (ImageButton) getView().findViewById(R.id.imageButton_MasterVolumeUp);
        masterVolumeSeekBar = (SeekBar) getView().findViewById(R.id.seekBar_MasterVolume);
        shuffleButton = (ImageButton) getView().findViewById(R.id.imageButton_shuffle);
        infoLineSource = (TextView) getView().findViewById(R.id.textView_InfoLineSource);
        infoLine1 = (TextView) getView().findViewById(R.id.textView_InfoLine1);
        infoLine2 = (TextView) getView().findViewById(R.id.textView_InfoLine2);
        infoLine3 = (TextView) getView().findViewById(R.id.textView_InfoLine3);
        locationProgressBar = (ProgressBar) getView().findViewById(R.id.progressBar_Music_Location);
        albumArtView = (ImageView) getView().findViewById(R.id.image_view_albumArt);
        loopButton = (ImageButton) getView().findViewById(R.id.imageButton_loop);
        infoLinePlay = (TextView) getView().findViewById(R.id.textView_InfoLinePlay);

        // The bar holds raw device levels, so its maximum must match the device's range: 100 steps
        // when isSonicCarrier is true, otherwise 20, where level 10 shows the thumb halfway.
        if (DeviceUtils.isSonicCarrier(device.name)) {
            masterVolumeSeekBar.setMax(100);
        } else {
            masterVolumeSeekBar.setMax(20);
        }

        locationProgressBar.setProgress(0);
        locationProgressBar.setMax(100);
        locationProgressBar.setVisibility(View.VISIBLE);

        previousFileButton.setVisibility(View.VISIBLE);
        nextFileButton.setVisibility(View.VISIBLE);
        // The info lines and the recording button start hidden; nothing in this class shows them
        // again.
        infoLine1.setVisibility(View.INVISIBLE);
        infoLine2.setVisibility(View.INVISIBLE);
        infoLine3.setVisibility(View.INVISIBLE);
        recordingButton.setVisibility(View.INVISIBLE);
        // Disabled buttons deliver no clicks, and nothing in this class enables these two, so
        // their click branches do not run from these buttons.
        shuffleButton.setEnabled(false);
        loopButton.setEnabled(false);

        previousFileButton.setEnabled(true);
        nextFileButton.setEnabled(true);
        playPauseButton.setEnabled(true);

        if (infoLineSource != null) {
            infoLineSource.setText(getResources().getText(R.string.recording));
        }

        if (albumArtView != null) {
            // Uses the same background resource that initMiniPlayer sets on the mini-player's
            // album art.
            albumArtView.setImageResource(SbxCardsManager.getBackgroundResId(22));
        }
    }

    /**
     * The mini-player views live in the activity layout, so they are found through getActivity()
     * and any of them may be missing, hence the null checks. Its play/pause button shares
     * buttonClickListener, where miniplayer_playpause falls into the same branch as the main
     * play/pause button.
     */
    public void initMiniPlayer() {

        miniPlayerAlbumArt = (ImageView) getActivity().findViewById(R.id.miniplayer_albumart);
        if (miniPlayerAlbumArt != null) {
            miniPlayerAlbumArt.setImageResource(SbxCardsManager.getBackgroundResId(22));
        }

        miniPlayerPlayPause = (ImageButton) getActivity().findViewById(R.id.miniplayer_playpause);
        if (miniPlayerPlayPause != null) {
            miniPlayerPlayPause.setOnClickListener(buttonClickListener);
            miniPlayerPlayPause.setVisibility(View.VISIBLE);
        }

        miniPlayerInfo1 = (TextView) getActivity().findViewById(R.id.miniplayer_info1);
        if (miniPlayerInfo1 != null) {
            miniPlayerInfo1.setText("");
        }

        miniPlayerInfo2 = (TextView) getActivity().findViewById(R.id.miniplayer_info2);
        if (miniPlayerInfo2 != null) {
            miniPlayerInfo2.setText("");
        }

        miniPlayerSeekBar = (ProgressBar) getActivity().findViewById(R.id.miniplayer_seekbar);
        if (miniPlayerSeekBar != null) {
            miniPlayerSeekBar.setProgress(0);
            miniPlayerSeekBar.setMax(100);
        }

        miniPlayerAlphabet = (TextView) getActivity().findViewById(R.id.miniplayer_alphabet);
        if (miniPlayerAlphabet != null) {
            miniPlayerAlphabet.setText("");
        }
    }

    /**
     * Clears what initMiniPlayer set, removes this fragment's click listener and drops each
     * reference, so later refreshes skip the mini-player until onResume attaches it again.
     */
    public void releaseMiniPlayer() {

        if (miniPlayerAlbumArt != null) {
            miniPlayerAlbumArt.setImageDrawable(null);
            miniPlayerAlbumArt = null;
        }
        if (miniPlayerPlayPause != null) {
            miniPlayerPlayPause.setOnClickListener(null);
            miniPlayerPlayPause = null;
        }
        if (miniPlayerInfo1 != null) {
            miniPlayerInfo1.setText("");
            miniPlayerInfo1 = null;
        }
        if (miniPlayerInfo2 != null) {
            miniPlayerInfo2.setText("");
            miniPlayerInfo2 = null;
        }
        if (miniPlayerSeekBar != null) {
            miniPlayerSeekBar.setProgress(0);
            miniPlayerSeekBar = null;
        }
        if (miniPlayerAlphabet != null) {
            miniPlayerAlphabet.setText("");
            miniPlayerAlphabet = null;
        }
    }

    /**
     * All ten buttons share one click listener that switches on the view id; only the volume-down
     * button also gets the long-press listener, which mutes.
     */
    public void bindListeners() {
        recordingButton.setOnClickListener(buttonClickListener);
        sbxEffectButton.setOnClickListener(buttonClickListener);
        roarButton.setOnClickListener(buttonClickListener);
        previousFileButton.setOnClickListener(buttonClickListener);
        nextFileButton.setOnClickListener(buttonClickListener);
        playPauseButton.setOnClickListener(buttonClickListener);
        masterVolumeDownButton.setOnClickListener(buttonClickListener);
        masterVolumeUpButton.setOnClickListener(buttonClickListener);
        loopButton.setOnClickListener(buttonClickListener);
        shuffleButton.setOnClickListener(buttonClickListener);

        masterVolumeSeekBar.setOnSeekBarChangeListener(volumeChangeListener);

        masterVolumeDownButton.setOnLongClickListener(buttonLongClickListener);
    }

    /**
     * Only sdPlayState 1 marks the buttons selected; 2 and every other value clear the selection.
     * The value is also cached in playState for the play/pause click.
     */
    public void updatePlayState() {
        playState = device.sdPlayState;

        if (playState == 1) {
            playPauseButton.setSelected(true);

            if (miniPlayerPlayPause != null) {
                miniPlayerPlayPause.setSelected(true);
            }
        } else {
            playPauseButton.setSelected(false);

            if (miniPlayerPlayPause != null) {
                miniPlayerPlayPause.setSelected(false);
            }
        }
    }

    /**
     * setProgress also fires volumeChangeListener.onProgressChanged with fromUser false whenever
     * the value changes, so when connected the level is sent back with setVolume; a broadcast with
     * level 12 ends in setVolume(12).
     */
    public void updateVolume() {
        currentVolume = device.volumeLevel;
        Log.d(log_tag, "updateCurrentVolumeLevel " + currentVolume);
        masterVolumeSeekBar.setProgress(currentVolume);
    }

    /**
     * The volume-down button doubles as the mute control (long press), so its selected state shows
     * mute.
     */
    public void updateMuteState() {
        if (device.muted) {
            masterVolumeDownButton.setSelected(true);
        } else {
            masterVolumeDownButton.setSelected(false);
        }
    }

    /**
     * Maps playMode to the loop icon, shuffle selection and play text: 0 shows the loop icon with
     * play text, 1 the repeat-one icon with play text, 3 selects shuffle with shuffle text. Any
     * other value only clears repeatEnabled and leaves the views as they were.
     */
    public void updateLoopState() {
        if (device != null) {
            switch (device.playMode) {
                case 0:
                    shuffleButton.setSelected(false);
                    loopButton.setImageResource(R.drawable.svg_btn_loop_selected);
                    if (infoLinePlay != null) {
                        infoLinePlay.setText(getString(R.string.play));
                    }
                    repeatEnabled = false;
                    break;
                case 1:
                    shuffleButton.setSelected(false);
                    loopButton.setImageResource(R.drawable.svg_btn_repeat_one_normal);
                    if (infoLinePlay != null) {
                        infoLinePlay.setText(getString(R.string.play));
                    }
                    repeatEnabled = true;
                    break;
                case 3:
                    shuffleButton.setSelected(true);
                    loopButton.setImageResource(R.drawable.svg_btn_loop_selected);
                    if (infoLinePlay != null) {
                        infoLinePlay.setText(getString(R.string.shuffle));
                    }
                    repeatEnabled = false;
                    break;
                default:
                    repeatEnabled = false;
                    break;
            }
        }
    }

    /**
     * Only roarEffect 4 selects the roar button; 0 to 3 and any other value clear it.
     */
    public void updateTeraBassState() {
        Log.d(log_tag, "updateTeraBassImage " + device.roarEffect);

        switch (device.roarEffect) {
            case 0:
                roarButton.setSelected(false);
                break;

            case 1:
                roarButton.setSelected(false);
                break;

            case 2:
                roarButton.setSelected(false);
                break;

            case 3:
                roarButton.setSelected(false);
                break;

            case 4:
                roarButton.setSelected(true);
                break;
            default:
                roarButton.setSelected(false);
                break;
        }
    }

    /**
     * Each click first checks the connection; if the remote is not connected it shows the
     * not-connected notice and sends nothing.
     */
    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (!deviceManager.isRemoteConnected()) {
                MainActivity.showNotConnected(getActivity());
            } else {
                switch (v.getId()) {
                    case R.id.imageButton_Recording:
                        Log.d(log_tag, "imageButton_Recording");
                        deviceManager.getRemoteManager().sendCommand(13);
                        break;
                    case R.id.imageButton_SBXeffect:
                        Log.d(log_tag, "imageButton_SBXeffect");
                        // Opens the effects screen into the nowplaying_container, not this
                        // fragment's own container.
                        MainActivity.showSbxEffects(getActivity(), R.id.nowplaying_container);
                        break;
                    case R.id.imageButton_Roar:
                        Log.d(log_tag, "imageButton_Roar");

                        if (deviceManager != null) {
                            // After toggling, builds a personal profile: it copies the effect data
                            // of the saved profile, sets selectedBand from device.roarEffect, and
                            // stores it as custom profile 0 under the device name. It then reloads
                            // the profiles and cards and selects "PersonalSound". The save has to
                            // come before initProfiles and loadCards so the reload sees the new
                            // profile.
                            deviceManager.getRemoteManager().toggleRoar();

                            String tempProfile = SbxCardsManager.SbxProfileMainCards.getSavedProfileKey(getActivity());
                            SoundProfileEffectData sbxProfileData = SbxCardsManager.SbxProfileMainCards.copyEffectData(SbxCardsManager.SbxProfileMainCards.getEffectDataByTag(tempProfile));
                            sbxProfileData.selectedBand = device.roarEffect;
                            sbxProfileData.profileName = "PersonalSound";

                            PreferencesUtils.saveCustomSoundProfile(getActivity(), 0,
                                    device.name, sbxProfileData);

                            SbxEffectsManager.SpeakerSoundProfileEffects.initProfiles(getActivity());
                            SbxCardsManager.SbxProfileMainCards.loadCards(getActivity());
                            SbxCardsManager.SbxProfileMainCards.saveSelectedProfile(getActivity(),
                                    "PersonalSound");

                            // Analytics report false for roarEffect 0 and true for 4; other values
                            // send no report. Failures are caught and printed, so reporting never
                            // breaks the click.
                            switch (device.roarEffect) {
                                case 0:
                                    try {
                                        AnalyticsUtils.sendRoarPreset((SbxApplication)getActivity().getApplicationContext(),
                                                0, false);
                                    } catch (Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                    break;
                                case 4:
                                    try {
                                        AnalyticsUtils.sendRoarPreset((SbxApplication)getActivity().getApplicationContext(),
                                                0, true);
                                    } catch (Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case R.id.imageButton_PlayPause:
                    case R.id.miniplayer_playpause:
                        Log.d(log_tag, "imageButton_PlayPause");

                        // The toggle goes by playState, the last sdPlayState read in
                        // updatePlayState. Only state 2 sends play; any other state sends pause.
                        if (playState == 2) {
                            Log.d(log_tag, "Current state is pause , play now");
                            deviceManager.getRemoteManager().play();
                        } else {
                            Log.d(log_tag, "Current state is play , pause now");
                            deviceManager.getRemoteManager().pause();
                        }
                        break;
                    case R.id.imageButton_PreviousFile:
                        Log.d(log_tag, "imageButton_PreviousFile");
                        deviceManager.getRemoteManager().previous();
                        break;
                    case R.id.imageButton_NextFile:
                        Log.d(log_tag, "imageButton_NextFile");
                        deviceManager.getRemoteManager().next();
                        break;
                    case R.id.imageButton_MasterVolumeUp:
                        Log.d(log_tag, "imageButton_MasterVolumeUp");

                        // Reports volume as a percentage of the device range using integer math:
                        // with the 20-step range, level 7 gives 7*100/20 = 35; with the 100-step
                        // range the level is reported as is. The value is read from
                        // device.volumeLevel right after volumeUp is sent.
                        if (deviceManager != null) {
                            deviceManager.getRemoteManager().volumeUp();
                            try {
                                int volume = 0;

                                if (DeviceUtils.isSonicCarrier(device.name)) {
                                    volume = (device.volumeLevel * 100) / 100;
                                    AnalyticsUtils.sendVolumeUsage((SbxApplication)getActivity()
                                            .getApplicationContext(), volume);
                                } else {
                                    volume = (device.volumeLevel * 100) / 20;
                                    AnalyticsUtils.sendVolumeUsage((SbxApplication)getActivity()
                                            .getApplicationContext(), volume);
                                }
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                        break;
                    case R.id.imageButton_MasterVolumeDown:
                        Log.d(log_tag, "imageButton_MasterVolumeDown");

                        if (deviceManager != null) {
                            // Same percentage reporting as volume up, here after volumeDown is
                            // sent.
                            deviceManager.getRemoteManager().volumeDown();

                            try {
                                int volume = 0;

                                if (DeviceUtils.isSonicCarrier(device.name)) {
                                    volume = (device.volumeLevel * 100) / 100;
                                    AnalyticsUtils.sendVolumeUsage((SbxApplication)getActivity()
                                            .getApplicationContext(), volume);
                                } else {
                                    volume = (device.volumeLevel * 100) / 20;
                                    AnalyticsUtils.sendVolumeUsage((SbxApplication)getActivity()
                                            .getApplicationContext(), volume);
                                }
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                        break;
                    case R.id.imageButton_shuffle:
                        Log.d(log_tag, "imageButton_shuffle");

                        if (deviceManager != null) {
                            // Toggles shuffle: modes 0 and 1 send mode 3, mode 3 sends mode 0, and
                            // any other mode sends 0 and also writes 0 into device.playMode
                            // locally. Only the text line changes here; the icons follow when
                            // updateLoopState runs on a later refresh.
                            switch (device.playMode) {
                                case 0:
                                    deviceManager.getRemoteManager().setPlayMode(3);
                                    if (infoLinePlay != null) {
                                        infoLinePlay.setText(getString(R.string.shuffle));
                                    }

                                    try {
                                        if (device != null) {
                                            AnalyticsUtils.sendShuffleMode((SbxApplication)getActivity()
                                                    .getApplicationContext(), 3);
                                        }
                                    } catch (Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                    repeatEnabled = false;
                                    break;
                                case 1:
                                    deviceManager.getRemoteManager().setPlayMode(3);
                                    if (infoLinePlay != null) {
                                        infoLinePlay.setText(getString(R.string.shuffle));
                                    }

                                    try {
                                        if (device != null) {
                                            AnalyticsUtils.sendShuffleMode((SbxApplication)getActivity()
                                                    .getApplicationContext(), 3);
                                        }
                                    } catch (Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                    repeatEnabled = false;
                                    break;
                                case 3:
                                    deviceManager.getRemoteManager().setPlayMode(0);
                                    if (infoLinePlay != null) {
                                        infoLinePlay.setText(getString(R.string.play));
                                    }
                                    try {
                                        if (device != null) {
                                            AnalyticsUtils.sendShuffleMode((SbxApplication)getActivity()
                                                    .getApplicationContext(), 0);
                                        }
                                    } catch (Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                    repeatEnabled = false;
                                    break;
                                default:
                                    deviceManager.getRemoteManager().setPlayMode(0);
                                    device.playMode = 0;
                                    break;
                            }
                        }
                        break;
                    case R.id.imageButton_loop:
                        Log.d(log_tag, "imageButton_loop");

                        if (deviceManager != null) {
                            // Cycles repeat: mode 0 sends 1, mode 1 sends 0, and mode 3 (shuffle)
                            // sends 1; any other mode sends nothing.
                            switch (device.playMode) {
                                case 0:
                                    deviceManager.getRemoteManager().setPlayMode(1);
                                    try {
                                        if (device != null) {
                                            AnalyticsUtils.sendShuffleMode((SbxApplication)getActivity()
                                                    .getApplicationContext(), 1);
                                        }
                                    } catch (Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                    repeatEnabled = true;
                                    break;
                                case 1:
                                    deviceManager.getRemoteManager().setPlayMode(0);
                                    try {
                                        if (device != null) {
                                            AnalyticsUtils.sendShuffleMode((SbxApplication)getActivity()
                                                    .getApplicationContext(), 0);
                                        }
                                    } catch (Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                    repeatEnabled = false;
                                    break;
                                case 3:
                                    deviceManager.getRemoteManager().setPlayMode(1);
                                    try {
                                        if (device != null) {
                                            AnalyticsUtils.sendShuffleMode((SbxApplication)getActivity()
                                                    .getApplicationContext(), 1);
                                        }
                                    } catch (Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                    repeatEnabled = true;
                                    break;
                            }
                        }
                        break;
                }
            }
        }
    };

    /**
     * Returning true in every case marks the long press as consumed, so the regular click for the
     * same press is not delivered.
     */
    public View.OnLongClickListener buttonLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View view) {
            if (!deviceManager.isRemoteConnected()) {
                MainActivity.showNotConnected(getActivity());
            } else {
                switch (view.getId()) {
                    case R.id.imageButton_MasterVolumeDown:
                        Log.d(log_tag, "imageButton_MasterVolumeDown for Long click Listener");
                        // setProgress(0) re-enters onProgressChanged with fromUser false, which
                        // when connected sends setVolume(0) and, because progress is 0, mute once
                        // more.
                        deviceManager.getRemoteManager().mute();
                        masterVolumeSeekBar.setProgress(0);
                        updateMuteState();
                        break;
                }
            }
            return true;
        }
    };

    /**
     * onProgressChanged fires for user drags and for programmatic setProgress calls alike.
     */
    public SeekBar.OnSeekBarChangeListener volumeChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!deviceManager.isRemoteConnected()) {
                MainActivity.showNotConnected(getActivity());
                // Only a user drag is pushed back to device.volumeLevel; that setProgress
                // re-enters with fromUser false, so the reset happens once and does not repeat.
                if (fromUser) {
                  masterVolumeSeekBar.setProgress(device.volumeLevel);
                }
            } else {
                deviceManager.getRemoteManager().setVolume(progress);

                // A level of 0 is sent both as setVolume(0) and as mute, so dragging to the bottom
                // also sets the mute state.
                if (progress == 0) {
                    deviceManager.getRemoteManager().mute();
                }
                Log.d(log_tag, "setVolume :" + String.valueOf(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // From here on, REFRESH.VOLUME_LEVEL broadcasts stop moving the bar until
            // onStopTrackingTouch clears the flag.
            volumeDragging = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Reports the final level as a percentage with the same integer math as the volume
            // buttons, then clears volumeDragging. Any failure is printed and the rest of the
            // method is skipped, which can leave volumeDragging set.
            try {
                if (device != null) {
                    if (DeviceUtils.isSonicCarrier(device.name)) {
                        int volume = (device.volumeLevel * 100) / 100;
                        AnalyticsUtils.sendVolumeUsage((SbxApplication)getActivity()
                                .getApplicationContext(), volume);

                        // keep ignoring volume refreshes for a moment after the drag ends
                        Handler handler = new Handler();
                        // Created on the main thread, the Handler runs the reset on the main
                        // looper about 1000 ms later, the same thread that delivers the receiver's
                        // broadcasts.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                volumeDragging = false;
                            }
                        }, 1000L);
                    } else {
                        // With the 20-step range a final level of 20 reports 20*100/20 = 100, and
                        // level 1 reports 5.
                        int volume = (device.volumeLevel * 100) / 20;
                        AnalyticsUtils.sendVolumeUsage((SbxApplication)getActivity()
                                .getApplicationContext(), volume);

                        // For these devices the flag clears at once, so the next volume broadcast
                        // moves the bar again.
                        volumeDragging = false;
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    };
}
