/*
 * Drives the Wi-Fi now-playing screen and its activity-level mini player for the current device:
 * it turns button taps, long presses and seek-bar drags into remote-manager volume, mute, roar and
 * key-event commands, and redraws the views when the device logic broadcasts refresh actions.
 * onResume looks up the views, attaches the listeners, registers the broadcast receiver and runs
 * every refresh. onPause cancels the album-art download, unregisters the receiver and releases the
 * mini player. Track title, artist, play status, album URL and downloaded bitmap are read from
 * static MusicFolderHelper fields shared with other code. The device's active mode decides between
 * a music layout with transport controls and a source-name layout with them disabled.
 */
package com.fennolor.apps.sbconnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennolor.lib.protocolmgr.definitions.HardwareButton;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.MusicFolder.MusicFolderHelper;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.effectdata.SoundProfileEffectData;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class WifiPlaybackFragment extends Fragment implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Holds only the most recently started album-art download: refreshMusicInfo overwrites it on
     * each call, and onPause cancels and clears it.
     */
    private LoadImageTask albumArtTask;

    LinearLayout musicInfoLayout;
    ImageButton recordingButton;
    ImageButton sbxEffectButton;
    ImageButton roarButton;
    ImageButton previousButton;
    ImageButton nextButton;
    ImageButton playPauseButton;
    ImageButton volumeDownButton;
    ImageButton volumeUpButton;
    ImageButton shuffleButton;
    ImageButton loopButton;
    SeekBar volumeSeekBar;
    TextView infoLine2;
    TextView infoLine3;
    TextView infoLine1;
    TextView infoLinePlay;
    ProgressBar locationProgressBar;
    TextView sourceInfoLine;
    ImageView albumArtView;


    /**
     * deviceManager and device are set in onActivityCreated and fetched again in onResume; the
     * listeners, the receiver and most refresh methods dereference them, so they must be set
     * before any view is bound.
     */
    private SbxDeviceManager deviceManager = null;
    private SbxDevice device = null;

    /**
     * Guards registerStateReceiver and unregisterStateReceiver so that a second register adds
     * nothing and an unregister without a matching register never reaches unregisterReceiver.
     */
    private boolean receiverRegistered = false;

    /**
     * Mini-player views belong to the hosting activity rather than to this fragment's layout, so
     * each may be null; initMiniPlayer fills them on resume and releaseMiniPlayer clears and nulls
     * them on pause.
     */
    ImageView miniAlbumArt=null;
    ImageButton miniPlayPauseButton=null;
    TextView miniInfoLine1=null;
    TextView miniInfoLine2=null;
    ProgressBar miniProgressBar=null;
    TextView miniAlphabetText=null;

    /**
     * Last volume copied from device.volume by syncVolumeProgress; the seek bar is set from it
     * right away.
     */
    int volumeLevel = 0;

    protected Handler handler= new Handler();
    protected boolean refreshPending = false;
    /**
     * Set from the musicModeFlag argument of updateVisualForMode; refreshAlbumArt reads it to pick
     * between the album art and the fixed background image.
     */
    private boolean musicMode = false;
    /**
     * True while the user drags the volume seek bar and for a short time after; volume-refresh
     * broadcasts then skip syncVolumeProgress so the thumb is not moved under the user's finger.
     */
    private boolean seeking = false;

    /**
     * Sends each refresh action broadcast by the device logic to the matching redraw method; it is
     * registered only between onResume and onPause, so the views it touches exist while it runs.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // This action string contains a dot before VOLUME_LEVEL and must match, character for
            // character, the one added to the filter in registerStateReceiver, or the receiver
            // never gets it.
            if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL")) {
                Log.debug("SBConnect.WifiPlaybackFragment", "ACTION_REFRESH_VOLUME_LEVEL");
                // The mute state is still redrawn while dragging; only the seek bar position is
                // held back.
                if(!seeking)
                    syncVolumeProgress();
                updateMuteState();
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON")) {
                Log.debug("SBConnect.WifiPlaybackFragment", "ACTION_REFRESH_HW_BUTTON");
                // Roar state is drawn before refreshAll, which redraws volume, mute, the device
                // buttons and the play/pause selection.
                updateRoarState();
                refreshAll();
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_BATTERY_INFO")) {
                // The battery, hardware-button-enable and hardware-button-state actions are
                // registered in the filter but here lead only to a log line.
                Log.debug("SBConnect.WifiPlaybackFragment", "ACTION_REFRESH_BATTERY_INFO");
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_ENABLE")) {
                Log.debug("SBConnect.WifiPlaybackFragment", "ACTION_REFRESH_HW_BUTTON_ENABLE");
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_STATE")) {
                Log.debug("SBConnect.WifiPlaybackFragment", "ACTION_REFRESH_HW_BUTTON_STATE");
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW")) {
                Log.debug("SBConnect.WifiPlaybackFragment", "ACTION_REFRESH_VIEW");
                updateRoarState();
                refreshMusicInfo();
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_MUSIC_METADATA")) {
                Log.debug("SBConnect.WifiPlaybackFragment", "ACTION_REFRESH_MUSIC_METADATA");
                refreshMusicInfo();
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected")) {
                Log.debug("SBConnect.WifiPlaybackFragment", "ACTION_ON_DEVICE_CONNECTED");
                // Connect and disconnect both lead to refreshDeviceButtons, which shows or hides
                // the roar and effect buttons by the new connection state.
                refreshDeviceButtons();
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected")) {
                Log.debug("SBConnect.WifiPlaybackFragment", "ACTION_ON_DEVICE_DISCONNECTED");
                refreshDeviceButtons();
            } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE")) {
                Log.debug("SBConnect.WifiPlaybackFragment", "ACTION_REFRESH_DEVICE_MODE");
                refreshSourceInfo();
            }
        }
    };

    /**
     * Every click first checks the remote connection; when it is down the not-connected message is
     * shown and no command is sent, whichever view was tapped.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (!deviceManager.isRemoteConnected()) {

                MainActivity.showNotConnected(getActivity());
            }
            else {
                switch (v.getId()) {
                    case R.id.imageButton_MasterVolumeDown:
                        deviceManager.getRemoteManager().volumeDown();
                        try {
                            // report the volume as a percentage of the device's maximum
                            if(DeviceUtils.isSonicCarrier(device.name)) {
                                // Devices accepted by isSonicCarrier use a 0 to 100 range, so the
                                // raw volume is already a percentage: 37 stays 37.
                                int maximum = device.volume;
                                maximum = maximum * 100/100;
                                AnalyticsUtils.sendVolumeUsage((SbxApplication)getActivity().getApplicationContext(), maximum);
                            }
                            else if(DeviceUtils.isKatanaOrEdge(device.name)) {
                                // Devices accepted by isKatanaOrEdge use a 0 to 50 range, matching
                                // the seek bar maximum set in initViews: a volume of 25 gives 25 *
                                // 100 / 50 = 50 percent.
                                int maximum = device.volume;
                                maximum = maximum * 100/50;
                                AnalyticsUtils.sendVolumeUsage((SbxApplication)getActivity().getApplicationContext(), maximum);
                            }
                            else {
                                // Other devices use a 0 to 20 range: a volume of 10 gives 10 * 100
                                // / 20 = 50 percent; integer division drops any fraction, so 3
                                // gives 15.
                                int maximum = device.volume;
                                maximum = maximum * 100/20;
                                AnalyticsUtils.sendVolumeUsage((SbxApplication)getActivity().getApplicationContext(), maximum);
                            }
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case R.id.imageButton_MasterVolumeUp:
                        // device.volume is read right after volumeUp is sent, so the reported
                        // percentage is whatever value the device object holds at that moment.
                        deviceManager.getRemoteManager().volumeUp();
                        try {
                            if(DeviceUtils.isSonicCarrier(device.name)) {
                                int maximum = device.volume;
                                maximum = maximum * 100/100;
                                AnalyticsUtils.sendVolumeUsage((SbxApplication)getActivity().getApplicationContext(), maximum);
                            }
                            else if(DeviceUtils.isKatanaOrEdge(device.name)) {
                                int maximum = device.volume;
                                maximum = maximum * 100/50;
                                AnalyticsUtils.sendVolumeUsage((SbxApplication)getActivity().getApplicationContext(), maximum);
                            }
                            else {
                                int maximum = device.volume;
                                maximum = maximum * 100/20;
                                AnalyticsUtils.sendVolumeUsage((SbxApplication)getActivity().getApplicationContext(), maximum);
                            }
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case R.id.imageButton_SBXeffect:
                        Log.debug("SBConnect.WifiPlaybackFragment", "imageButton_SBXeffect");
                        MainActivity.showSbxEffects(getActivity(), R.id.nowplaying_container);
                        break;
                    case R.id.imageButton_Recording:
                        Log.debug("SBConnect.WifiPlaybackFragment", "imageButton_Recording");
                        // Sends the raw command code 13 through the remote manager; the recording
                        // button itself is hidden by initViews.
                        deviceManager.getRemoteManager().sendCommand(13);
                        break;
                    case R.id.imageButton_Roar:
                        if (deviceManager != null) {
                            deviceManager.getRemoteManager().toggleRoar();
                            // Copies the effect data of the saved profile, stores the device's
                            // current roar mode as its selected band, and saves the copy as the
                            // custom profile named PersonalSound in slot 0 for this device name;
                            // the effects are then applied, the profile cards reloaded and
                            // PersonalSound made the selected profile.
                            SoundProfileEffectData pSpeakerSoundProfileData = SbxCardsManager.SbxProfileMainCards.copyEffectData(SbxCardsManager.SbxProfileMainCards.getEffectDataByTag(SbxCardsManager.SbxProfileMainCards.getSavedProfileKey(getActivity())));
                            pSpeakerSoundProfileData.selectedBand = device.roarMode;
                            pSpeakerSoundProfileData.profileName = "PersonalSound";
                            PreferencesUtils.saveCustomSoundProfile(getActivity(), 0, device.name, pSpeakerSoundProfileData);
                            SbxEffectsManager.SpeakerSoundProfileEffects.apply(getActivity());
                            SbxCardsManager.SbxProfileMainCards.loadCards(getActivity());
                            SbxCardsManager.SbxProfileMainCards.saveSelectedProfile(getActivity(), "PersonalSound");

                            // Analytics reports roar mode 0 with false and mode 4 with true; any
                            // other mode sends nothing.
                            switch (device.roarMode) {
                                case 0:
                                    try {
                                        AnalyticsUtils.sendRoarPreset((SbxApplication) getActivity().getApplicationContext(), 0, false);
                                    } catch (Throwable ex) {
                                        ex.printStackTrace();
                                    }
                                    break;
                                case 4:
                                    try {
                                        AnalyticsUtils.sendRoarPreset((SbxApplication) getActivity().getApplicationContext(), 0, true);

                                    } catch (Throwable ex) {
                                        ex.printStackTrace();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case R.id.imageButton_PlayPause:
                    case R.id.miniplayer_playpause:
                        // Play/pause on the full screen and on the mini player send the same key
                        // event: event type 7, the hardware button code and key action 1.
                        sendCommand(7, HardwareButton.BUTTONS.MP3_PLAY_PAUSE.getCode(), 1);
                        break;
                    case R.id.imageButton_NextFile:
                        sendCommand(7, HardwareButton.BUTTONS.MP3_NEXT_TRACK.getCode(), 1);
                        break;
                    case R.id.imageButton_PreviousFile:
                        sendCommand(7, HardwareButton.BUTTONS.MP3_PREVIOUS_TRACK.getCode(), 1);
                        break;
                    default:
                        break;
                }

            }
        }
    };

    /**
     * Only the volume-down button has a long-press action, which mutes the device.
     */
    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (!deviceManager.isRemoteConnected()) {
                MainActivity.showNotConnected(getActivity());
            } else {
                switch (v.getId()) {
                    case R.id.imageButton_MasterVolumeDown:
                        Log.debug("SBConnect.WifiPlaybackFragment", "imageButton_MasterVolumeDown for Long click Listener");
                        deviceManager.getRemoteManager().mute();
                        // A programmatic setProgress reaches onProgressChanged with fromUser
                        // false, so moving the thumb to 0 here does not send a second setVolume.
                        volumeSeekBar.setProgress(0);
                        updateMuteState();
                        break;
                    default:
                        break;
                }

            }

            // Returning true consumes the long press, so the volume-down click does not also fire
            // after a mute.
            return true;
        }
    };

    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Programmatic changes from syncVolumeProgress also arrive here, but only changes with
            // fromUser true send commands.
            if (!deviceManager.isRemoteConnected()) {

                MainActivity.showNotConnected(getActivity());

                if (fromUser) {
                    // A drag while disconnected snaps the thumb back to the device's last known
                    // volume; this call comes back with fromUser false, so it does not loop.
                    volumeSeekBar.setProgress(device.volume);
                }
            } else {

                if (fromUser) {
                    // The new level is sent first; a level of 0 then also sends mute, so dragging
                    // to the left end both zeroes and mutes.
                    deviceManager.getRemoteManager().setVolume(progress);
                    if (progress == 0) { // Mute
                        deviceManager.getRemoteManager().mute();
                    }
                    Log.debug("SBConnect.WifiPlaybackFragment", "setVolume :" + String.valueOf(progress));
                }

            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Set before any progress change of the drag arrives, so volume broadcasts from then
            // on leave the seek bar alone.
            seeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Reports the final volume as a percentage of the device range, with the same divisors
            // as the volume buttons, and then ends the seeking state.
            try {
                if (device != null) {
                    if(DeviceUtils.isSonicCarrier(device.name)) {
                        int maximum = device.volume;
                        maximum = maximum * 100/100;
                        AnalyticsUtils.sendVolumeUsage((SbxApplication)getActivity().getApplicationContext(), maximum);

                        // For isSonicCarrier devices seeking is cleared only after 1000 ms, so
                        // volume broadcasts arriving during that second are still skipped; other
                        // devices clear it at once, and a null device leaves it set until the next
                        // drag ends.
                        new Handler().postDelayed (new Runnable (){
                            @Override
                            public void run() {
                                seeking = false;
                            }
                        }, 1000);
                    }
                    else if(DeviceUtils.isKatanaOrEdge(device.name)) {
                        int maximum = device.volume;
                        maximum = maximum * 100/50;
                        AnalyticsUtils.sendVolumeUsage((SbxApplication)getActivity().getApplicationContext(), maximum);
                        seeking = false;
                    }
                    else
                    {
                        int maximum = device.volume;
                        maximum = maximum * 100/20;
                        AnalyticsUtils.sendVolumeUsage((SbxApplication)getActivity().getApplicationContext(), maximum);
                        seeking = false;
                    }
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Only logs focus changes.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.debug("SBConnect.WifiPlaybackFragment", " onAudioFocusChange : " + focusChange);
        }
    };

    /**
     * Builds the mini-player source name from the user's saved card name for the active mode,
     * falling back to a string resource where the stored value is UNKNOWN. Returns an empty string
     * when either argument is -1, when device is null, when the mode or index has no case, or when
     * any step throws.
     */
    private String getSourceName(int sourceType, int sourceIndex)
    {
        String sourceName = "";
        if((sourceType != -1) && (sourceIndex != -1))
        {
            try {
                if(device != null) {
                    switch (device.activeDeviceMode) {
                        // Mode 24 reads the card_RCA preference; the comparison ignores case, so
                        // unknown in any casing also selects the resource.
                        case 24:
                            sourceName = PreferencesUtils.getPreference(getActivity(), "card_RCA");
                            if(sourceName.equalsIgnoreCase("UNKNOWN")) {
                                sourceName = getResources().getString(
                                        R.string.rca);
                            }
                            break;
                        case 25:
                            // The name is chosen from device.activeDeviceMode and
                            // device.activeDeviceModeIndex. The sourceType and sourceIndex parameters
                            // only serve for the -1 check above.
                            switch(device.activeDeviceModeIndex)
                            {
                                case 0:
                                    sourceName = PreferencesUtils.getPreference(getActivity(), "card_OPTICAL_1");
                                    // Optical inputs fall back to an empty name rather than a
                                    // resource string. An activeDeviceModeIndex other than 0 or 1 also
                                    // leaves the name empty.
                                    if(sourceName.equalsIgnoreCase("UNKNOWN"))
                                        sourceName = "";
                                    break;
                                case 1:
                                    sourceName = PreferencesUtils.getPreference(getActivity(), "card_OPTICAL_2");
                                    if(sourceName.equalsIgnoreCase("UNKNOWN"))
                                        sourceName = "";
                                    break;
                            }

                            break;
                        case 23:
                            // Mode 23 covers indexes 0 to 3, each with its own card_HDMI
                            // preference and resource; any other index leaves the name empty.
                            switch(device.activeDeviceModeIndex)
                            {
                                case 0:
                                    sourceName = PreferencesUtils.getPreference(getActivity(), "card_HDMI_1");
                                    if(sourceName.equalsIgnoreCase("UNKNOWN"))
                                        sourceName = getResources().getString(
                                                R.string.HDMI_1);
                                    break;
                                case 1:
                                    sourceName = PreferencesUtils.getPreference(getActivity(), "card_HDMI_2");
                                    if(sourceName.equalsIgnoreCase("UNKNOWN"))
                                        sourceName = getResources().getString(
                                                R.string.HDMI_2);
                                    break;
                                case 2:
                                    sourceName = PreferencesUtils.getPreference(getActivity(), "card_HDMI_3");
                                    if(sourceName.equalsIgnoreCase("UNKNOWN"))
                                        sourceName = getResources().getString(
                                                R.string.HDMI_3);
                                    break;
                                case 3:
                                    sourceName = PreferencesUtils.getPreference(getActivity(), "card_HDMI_4");
                                    if(sourceName.equalsIgnoreCase("UNKNOWN"))
                                        sourceName = getResources().getString(
                                                R.string.HDMI_4);
                                    break;
                            }
                            break;
                        // Modes 27, 28 and 26 each have one card and ignore activeDeviceModeIndex.
                        case 27:
                            sourceName = PreferencesUtils.getPreference(getActivity(), "card_HDMI_ARC");
                            if(sourceName.equalsIgnoreCase("UNKNOWN"))
                                sourceName = getResources().getString(
                                        R.string.hdmi_arc);
                            break;
                        case 28:
                            sourceName = PreferencesUtils.getPreference(getActivity(), "card_WIFI_AUDIO");
                            if(sourceName.equalsIgnoreCase("UNKNOWN"))
                                sourceName = getResources().getString(
                                        R.string.wifi_audio);
                            break;
                        case 26:
                            sourceName = PreferencesUtils.getPreference(getActivity(), "card_ANDROID_TV");
                            if(sourceName.equalsIgnoreCase("UNKNOWN"))
                                sourceName = getResources().getString(
                                        R.string.Android_Tv);
                            break;
                    }
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return sourceName;
    }


    /**
     * Does nothing while deviceManager is null; the three play-control clicks go through here.
     */
    private void sendCommand(int pEventType, int pKeyCode, int pKeyAction) {
        if (deviceManager != null) {
            deviceManager.getRemoteManager().sendKeyEvent(pEventType, pKeyCode, pKeyAction);
        }
    }

    /**
     * Applies one mode's layout: enables or disables the transport buttons, shows or hides the
     * info lines and progress bar, and fills the play label and mini player from either music
     * metadata or the source name. Every view is null-checked, so it also runs when the mini
     * player is absent.
     */
    private void updateVisualForMode(boolean previousEnable, boolean playpauseEnable, boolean nextEnable, boolean shuffleEnable, boolean loopEnable,
                                     boolean infoline1Visible, boolean infoline2Visible, boolean infoline3Visible, boolean progressbarVisible, boolean musicModeFlag,
                                     int noTextResource, boolean hideInfoLinePlay, int sourceType, int sourceIndex) {
        Log.debug("SBConnect.WifiPlaybackFragment", "updateVisualForDeviceMode");

        // Stored before any view is touched so refreshAlbumArt sees the mode of the last call.
        musicMode = musicModeFlag;
        if (hideInfoLinePlay) {
            if (infoLinePlay != null)
            {
                infoLinePlay.setVisibility(View.INVISIBLE);
            }

            if(sourceInfoLine !=  null) {
                sourceInfoLine.setVisibility(View.INVISIBLE);
            }
        } else {
            if (infoLinePlay != null)
                infoLinePlay.setVisibility(View.VISIBLE);
            if(sourceInfoLine !=  null) {
                sourceInfoLine.setVisibility(View.VISIBLE);
            }
        }

        if (previousButton != null)
            previousButton.setEnabled(previousEnable);


        if (nextButton != null)
            nextButton.setEnabled(nextEnable);

        if (playPauseButton != null)
            playPauseButton.setEnabled(playpauseEnable);

        // The mini player's play/pause is hidden rather than disabled, leaving the space it takes
        // in place.
        if (miniPlayPauseButton != null) {
            if (playpauseEnable) // button enable, show it
                miniPlayPauseButton.setVisibility(View.VISIBLE);
            else
                miniPlayPauseButton.setVisibility((View.INVISIBLE));
        }

        if (loopButton != null)
            loopButton.setEnabled(loopEnable);


        if (shuffleButton != null)
            shuffleButton.setEnabled(shuffleEnable);

        if (infoLine1 != null) {
            if (infoline1Visible) {
                infoLine1.setVisibility(View.VISIBLE);
                infoLine1.setSelected(true);
            } else {
                infoLine1.setVisibility(View.INVISIBLE);
                infoLine1.setSelected(false);
            }
        }

        if (infoLine2 != null) {
            if (infoline2Visible) {
                infoLine2.setVisibility(View.VISIBLE);
            } else
                infoLine2.setVisibility(View.INVISIBLE);
        }

        if (infoLine3 != null) {
            if (infoline3Visible)
                infoLine3.setVisibility(View.VISIBLE);
            else
                infoLine3.setVisibility(View.INVISIBLE);
        }

        if (locationProgressBar != null) {
            if (progressbarVisible)
                locationProgressBar.setVisibility(View.VISIBLE);
            else
                locationProgressBar.setVisibility(View.INVISIBLE);
        }

        if (musicModeFlag) {
            if (infoLinePlay != null) {
                // A shuffleMode of 0 labels the line with the play string; any other value uses
                // the shuffle string.
                if(MusicFolderHelper.shuffleMode == 0) {
                    infoLinePlay.setText(getResources().getString(R.string.play));
                }
                else {
                    infoLinePlay.setText(getResources().getString(R.string.shuffle));
                }
            }

            if (miniInfoLine2 != null) {
                // Mini player falls back to the unknown-artist string and a title of three dashes
                // here, while refreshMusicInfo writes empty strings for missing metadata.
                if (MusicFolderHelper.wifiArtist != null && !MusicFolderHelper.wifiArtist.equalsIgnoreCase("")) {
                    miniInfoLine2.setText(MusicFolderHelper.wifiArtist);
                } else{
                    miniInfoLine2.setText(getString(R.string.unknown_artist));
                }
            }

            if (miniInfoLine1 != null) {
                if (MusicFolderHelper.wifiTitle != null && !MusicFolderHelper.wifiTitle.equalsIgnoreCase( ""))
                    miniInfoLine1.setText(MusicFolderHelper.wifiTitle);
                else
                    miniInfoLine1.setText(("---"));
            }

            if (miniProgressBar != null) {
                miniProgressBar.setVisibility(View.VISIBLE);
            }

        } else {
            if (infoLinePlay != null) {
                infoLinePlay.setText(getResources().getString(R.string.Source));
            }


            if (miniInfoLine1 != null)
            {
                // Reads device without a null check; refreshSourceInfo, the only caller shown, has
                // already checked it.
                miniInfoLine1.setText(getSourceName(device.activeDeviceMode, device.activeDeviceModeIndex));
            }

            if (miniInfoLine2 != null)
            {
                miniInfoLine2.setText("");
            }

            // noTextResource is applied only in source mode, which is why the mode-28 call in
            // refreshSourceInfo can pass 0.
            if (miniAlbumArt != null)
                miniAlbumArt.setImageResource(noTextResource);

            if (albumArtView != null) {
                albumArtView.setImageResource(noTextResource);
            }

            if (miniProgressBar != null) {
                miniProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Picks the source label and layout from device.activeDeviceMode; only mode 28 enables the
     * transport controls and music mode, while every other mode passes all false and an icon.
     */
    private void refreshSourceInfo()
    {
        if(sourceInfoLine != null && device != null) {
            switch (device.activeDeviceMode) {
                case 24:
                    sourceInfoLine.setText(SbxCardsManager.Recent.getCardDisplayName("card_RCA"));
                    updateVisualForMode(false, false, false, false, false, false, false, false, false, false, R.drawable.svg_ic_linein_color, false, device.activeDeviceMode, device.activeDeviceModeIndex);
                    break;
                case 25:
                    // An optical index other than 0 or 1 leaves the source line's previous text
                    // unchanged but still applies the optical layout.
                    switch(device.activeDeviceModeIndex)
                    {
                        case 0:
                            sourceInfoLine.setText(SbxCardsManager.Recent.getCardDisplayName("card_OPTICAL_1"));
                            break;
                        case 1:
                            sourceInfoLine.setText(SbxCardsManager.Recent.getCardDisplayName("card_OPTICAL_2"));
                            break;
                    }
                    updateVisualForMode(false, false, false, false, false, false, false, false, false, false, R.drawable.svg_ic_optical_color_large, false, device.activeDeviceMode, device.activeDeviceModeIndex);
                    break;
                case 23:
                    switch(device.activeDeviceModeIndex)
                    {
                        case 0:
                            sourceInfoLine.setText(SbxCardsManager.Recent.getCardDisplayName("card_HDMI_1"));
                            break;
                        case 1:
                            sourceInfoLine.setText(SbxCardsManager.Recent.getCardDisplayName("card_HDMI_2"));
                            break;
                        case 2:
                            sourceInfoLine.setText(SbxCardsManager.Recent.getCardDisplayName("card_HDMI_3"));
                            break;
                        case 3:
                            sourceInfoLine.setText(SbxCardsManager.Recent.getCardDisplayName("card_HDMI_4"));
                            break;
                    }
                    updateVisualForMode(false, false, false, false, false, false, false, false, false, false, R.drawable.svg_ic_hdmi_color, false, device.activeDeviceMode, device.activeDeviceModeIndex);
                    break;
                case 27:
                    sourceInfoLine.setText(SbxCardsManager.Recent.getCardDisplayName("card_HDMI_ARC"));
                    updateVisualForMode(false, false, false, false, false, false, false, false, false, false, R.drawable.svg_ic_hdmi_color, false, device.activeDeviceMode,device.activeDeviceModeIndex);
                    break;
                case 28:
                    sourceInfoLine.setText(SbxCardsManager.Recent.getCardDisplayName("card_WIFI_AUDIO"));
                    // Mode 28 passes 0 as the source index, and its 0 image resource is not used
                    // because the music branch never sets an image.
                    updateVisualForMode(true, true, true , true, true, true, true, true, true, true, 0, false, device.activeDeviceMode, 0);
                    break;
                default:
                    // Any mode without its own case shows the card_WIFI_AUDIO name with the
                    // Android TV icon and all controls disabled.
                    sourceInfoLine.setText(SbxCardsManager.Recent.getCardDisplayName("card_WIFI_AUDIO"));
                    updateVisualForMode(false, false, false, false, false, false, false, false, false, false, R.drawable.svg_ic_androidtv_color, false, device.activeDeviceMode, device.activeDeviceModeIndex);
                    break;
            }
        }
    }

    /**
     * Registers against the activity, so getActivity must be non-null; onResume runs this after
     * the views are found and bound, before the first refresh.
     */
    private void registerStateReceiver() {
        if (!receiverRegistered) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_BATTERY_INFO");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_ENABLE");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_STATE");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_MUSIC_METADATA");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE");

            getActivity().registerReceiver(stateReceiver, filter);
        }
        receiverRegistered = true;
    }

    /**
     * Unregisters only what was registered and always ends with the flag cleared, so calling it
     * twice does no harm.
     */
    private void unregisterStateReceiver() {
        if (receiverRegistered)
            getActivity().unregisterReceiver(stateReceiver);
        receiverRegistered = false;
    }

    /**
     * Copies the shared title and artist into the full and mini info lines, an empty string where
     * either is null or empty, then redraws the play/pause selection and may start an album-art
     * download.
     */
    private void refreshMusicInfo() {

        if (infoLine2 != null) {
            if (MusicFolderHelper.wifiArtist != null && !MusicFolderHelper.wifiArtist.equalsIgnoreCase("")) {
                infoLine2.setText(MusicFolderHelper.wifiArtist);
            } else

                infoLine2.setText("");
        }


        if (infoLine1 != null) {
            if (MusicFolderHelper.wifiTitle != null && !MusicFolderHelper.wifiTitle.equalsIgnoreCase( "")) {
                infoLine1.setText(MusicFolderHelper.wifiTitle);
            } else
                infoLine1.setText("");
        }

        if (miniInfoLine2 != null) {
            if (MusicFolderHelper.wifiArtist != null && !MusicFolderHelper.wifiArtist.equalsIgnoreCase( "")) {
                miniInfoLine2.setText(MusicFolderHelper.wifiArtist);
            } else

                miniInfoLine2.setText("");
        }

        if (miniInfoLine1 != null) {
            if (MusicFolderHelper.wifiTitle != null && !MusicFolderHelper.wifiTitle.equalsIgnoreCase( "")) {
                miniInfoLine1.setText(MusicFolderHelper.wifiTitle);
            } else
                miniInfoLine1.setText("");
        }

        refreshRepeatState();

        Log.debug("SBConnect.WifiPlaybackFragment", "MusicFolderHelper.WIFI_ALBUM_URL " + MusicFolderHelper.wifiAlbumUrl);

        // isEmpty and the equalsIgnoreCase with an empty string test the same thing; together with
        // the null check, only a non-empty URL reaches the download.
        if (MusicFolderHelper.wifiAlbumUrl != null && MusicFolderHelper.wifiAlbumUrl.isEmpty() == false && !MusicFolderHelper.wifiAlbumUrl.equalsIgnoreCase("")) {

            // album art is only fetched for the Wi-Fi audio source
            if (device != null && device.activeDeviceMode == 28) {
                // Each call starts a fresh task because an AsyncTask can be executed only once.
                albumArtTask = new LoadImageTask();
                albumArtTask.execute(MusicFolderHelper.wifiAlbumUrl);
            }
        }

    }

    /**
     * Sets the play/pause selection from MusicFolderHelper.playStatus: 1 selects both buttons, 2
     * clears both, and any other value leaves them as they are.
     */
    private void refreshRepeatState() {

        switch (MusicFolderHelper.playStatus) {
            default:
                break;
            case 1: {
                if (playPauseButton != null)
                    playPauseButton.setSelected(true);
                if (miniPlayPauseButton != null)
                    miniPlayPauseButton.setSelected(true);
            }
            break;

            case 2: {
                if (playPauseButton != null)
                    playPauseButton.setSelected(false);
                if (miniPlayPauseButton != null)
                    miniPlayPauseButton.setSelected(false);
            }
            break;
        }

    }

    /**
     * Shows the effect button only while connected; the roar button shows only while connected and
     * only for devices that neither isSonicCarrier nor isKatanaOrEdge accepts, and stays hidden
     * for those in both states.
     */
    private void refreshDeviceButtons() {

        if(device != null) {


            if (DeviceUtils.isSonicCarrier(device.name) || DeviceUtils.isKatanaOrEdge(device.name)) {
                if (roarButton != null) {
                    if (!deviceManager.isRemoteConnected()) {
                        roarButton.setVisibility(View.INVISIBLE);
                    } else
                        roarButton.setVisibility(View.INVISIBLE);
                }

                if (sbxEffectButton != null) {
                    if (!deviceManager.isRemoteConnected()) {
                        sbxEffectButton.setVisibility(View.INVISIBLE);
                    } else
                        sbxEffectButton.setVisibility(View.VISIBLE);
                }
            }
            else {
                if (roarButton != null) {
                    if (!deviceManager.isRemoteConnected()) {
                        roarButton.setVisibility(View.INVISIBLE);
                    } else
                        roarButton.setVisibility(View.VISIBLE);
                }


                if (sbxEffectButton != null) {
                    if (!deviceManager.isRemoteConnected()) {
                        sbxEffectButton.setVisibility(View.INVISIBLE);
                    } else
                        sbxEffectButton.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * Runs in the shown code only after a downloaded bitmap is stored. In music mode it shows the
     * shared bitmap, or a background chosen from the title and artist lengths with the title's
     * first letter, and in source mode a fixed background.
     */
    private void refreshAlbumArt() {
        if (musicInfoLayout != null && device != null) {
            if (musicMode) {


                if (MusicFolderHelper.wifiAlbumArt != null ) {

                    BitmapDrawable d = new BitmapDrawable(getResources(),
                            MusicFolderHelper.wifiAlbumArt);

                    if (albumArtView != null) {
                        albumArtView.setImageDrawable(d);
                        albumArtView.setScaleType(ScaleType.CENTER_CROP);
                    }


                    if (miniAlbumArt != null) {

                        miniAlbumArt.setImageBitmap(MusicFolderHelper.wifiAlbumArt);
                        miniAlbumArt.setScaleType(ScaleType.CENTER_CROP);
                    }

                    if (miniAlphabetText != null) {
                        miniAlphabetText.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (miniAlphabetText != null) {
                        miniAlphabetText.setVisibility(View.VISIBLE);
                    }
                    if (MusicFolderHelper.wifiTitle != null && MusicFolderHelper.wifiArtist != null) {
                        if (miniAlbumArt != null) {
                            // The background is picked from the summed lengths of title and
                            // artist: a 5-letter title and a 7-letter artist pass 12.
                            miniAlbumArt.setImageResource(SbxCardsManager.getBackgroundResId(MusicFolderHelper.wifiTitle.length() + MusicFolderHelper.wifiArtist.length()));
                            miniAlbumArt.setScaleType(ScaleType.FIT_XY);
                        }
                        if (albumArtView != null) {
                            albumArtView.setImageResource(SbxCardsManager.getBackgroundResId(MusicFolderHelper.wifiTitle.length() + MusicFolderHelper.wifiArtist.length()));
                            albumArtView.setScaleType(ScaleType.FIT_XY);
                        }


                        Log.debug("SBConnect.WifiPlaybackFragment", "[WIFI TITLE] " + MusicFolderHelper.wifiTitle);

                        if (miniAlphabetText != null) {
                            miniAlphabetText.setText(SbxCardsManager.getInitialLetter(MusicFolderHelper.wifiTitle));

                        }
                    } else {
                        if (miniAlbumArt != null) {
                            // Math.random returns a value below 1, so the int cast yields 0 and
                            // both views get the background for 0.
                            miniAlbumArt.setImageResource(SbxCardsManager.getBackgroundResId((int)(Math.random())));
                            miniAlbumArt.setScaleType(ScaleType.FIT_XY);
                        }
                        if (albumArtView != null) {
                            albumArtView.setImageResource(SbxCardsManager.getBackgroundResId((int)(Math.random())));
                            albumArtView.setScaleType(ScaleType.FIT_XY);
                        }

                        if (miniAlphabetText != null) {
                            miniAlphabetText.setText("");

                        }
                    }
                }
            } else {
                if (albumArtView != null) {
                    albumArtView.setImageResource(R.drawable.img_bg_20);
                    albumArtView.setScaleType(ScaleType.FIT_XY);
                }

                if (miniAlbumArt != null) {
                    miniAlbumArt.setImageResource(R.drawable.img_bg_20);
                    miniAlbumArt.setScaleType(ScaleType.FIT_XY);
                }

                if (miniAlphabetText != null) {
                    miniAlphabetText.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Reads device and the full-screen views without null checks, so it may run only after
     * initViews and after device is set.
     */
    public void refreshAll() {
        syncVolumeProgress();
        updateMuteState();
        refreshDeviceButtons();
        refreshRepeatState();

    }

    /**
     * Finds the full-screen views inside this fragment's own view, so it must run after
     * onCreateView. It reads device.name, which in onResume comes from the device set in
     * onActivityCreated, since onResume fetches the device again only afterwards.
     */
    public void initViews() {
        Log.debug("SBConnect.WifiPlaybackFragment", "onInitialize");

        musicInfoLayout = ((LinearLayout) getView().findViewById(R.id.layout_MusicInfo));
        recordingButton = ((ImageButton) getView().findViewById(R.id.imageButton_Recording));
        sbxEffectButton = ((ImageButton) getView().findViewById(R.id.imageButton_SBXeffect));
        roarButton = ((ImageButton) getView().findViewById(R.id.imageButton_Roar));
        playPauseButton = ((ImageButton) getView().findViewById(R.id.imageButton_PlayPause));
        previousButton = ((ImageButton) getView().findViewById(R.id.imageButton_PreviousFile));
        nextButton = ((ImageButton) getView().findViewById(R.id.imageButton_NextFile));
        volumeDownButton = ((ImageButton) getView().findViewById(R.id.imageButton_MasterVolumeDown));
        volumeUpButton = ((ImageButton) getView().findViewById(R.id.imageButton_MasterVolumeUp));
        volumeSeekBar = ((SeekBar) getView().findViewById(R.id.seekBar_MasterVolume));
        infoLine1 = ((TextView) getView().findViewById(R.id.textView_InfoLine1));
        infoLine2 = ((TextView) getView().findViewById(R.id.textView_InfoLine2));
        infoLine3 = ((TextView) getView().findViewById(R.id.textView_InfoLine3));
        locationProgressBar = ((ProgressBar) getView().findViewById(R.id.progressBar_Music_Location));
        shuffleButton = ((ImageButton) getView().findViewById(R.id.imageButton_shuffle));
        sourceInfoLine = ((TextView) getView().findViewById(R.id.textView_InfoLineSource));
        albumArtView = ((ImageView) getView().findViewById(R.id.image_view_albumArt));
        loopButton = ((ImageButton) getView().findViewById(R.id.imageButton_loop));
        infoLinePlay = ((TextView) getView().findViewById(R.id.textView_InfoLinePlay));


        // The seek bar maximum matches the device range: 100 for isSonicCarrier, 50 for
        // isKatanaOrEdge, 20 otherwise; the analytics percentages divide by the same numbers.
        if(DeviceUtils.isSonicCarrier(device.name))
        {
            volumeSeekBar.setMax(100);
        }
        else if (DeviceUtils.isKatanaOrEdge(device.name))
        {
            volumeSeekBar.setMax(50);
        }
        else {
            volumeSeekBar.setMax(20);
        }

        // Both start hidden; refreshDeviceButtons later decides whether the roar button is shown.
        recordingButton.setVisibility(View.INVISIBLE);
        roarButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Looks the mini-player views up in the whole activity, so each may be missing and is
     * null-checked; it resets them to an empty title, a zeroed 0 to 100 progress bar and the
     * default background.
     */
    public void initMiniPlayer() {

        miniAlbumArt = (ImageView) getActivity().findViewById(R.id.miniplayer_albumart);
        if(miniAlbumArt != null) {
            miniAlbumArt.setImageResource(R.drawable.img_bg_20);
            miniAlbumArt.setScaleType(ScaleType.FIT_XY);
        }
        miniPlayPauseButton = (ImageButton) getActivity().findViewById(R.id.miniplayer_playpause);
        if(miniPlayPauseButton != null) {
            miniPlayPauseButton.setOnClickListener(clickListener);
            miniPlayPauseButton.setSelected(false);
            miniPlayPauseButton.setVisibility(View.VISIBLE);
        }
        miniInfoLine1 = (TextView) getActivity().findViewById(R.id.miniplayer_info1);
        if(miniInfoLine1 != null)
            miniInfoLine1.setText("");
        miniInfoLine2= (TextView) getActivity().findViewById(R.id.miniplayer_info2);
        if(miniInfoLine2 != null)
        miniInfoLine2.setText("");
        miniProgressBar = (ProgressBar) getActivity().findViewById(R.id.miniplayer_seekbar);
        if(miniProgressBar != null) {
            miniProgressBar.setProgress(0);
            miniProgressBar.setMax(100);
        }
        miniAlphabetText = (TextView) getActivity().findViewById(R.id.miniplayer_alphabet);
        if(miniAlphabetText != null)
            miniAlphabetText.setText("");

    }
    /**
     * Clears each mini-player view, detaches the click listener and nulls the field, so the null
     * checks in the refresh methods skip the mini player until the next initMiniPlayer.
     */
    public void releaseMiniPlayer() {


        if (miniAlbumArt != null) {
            miniAlbumArt.setImageDrawable(null);
            miniAlbumArt = null;
        }
        if (miniPlayPauseButton != null) {
            miniPlayPauseButton.setOnClickListener(null);
            miniPlayPauseButton = null;
        }
        if (miniInfoLine1 != null) {
            miniInfoLine1.setText("");
            miniInfoLine1 = null;
        }
        if (miniInfoLine2!= null) {
            miniInfoLine2.setText("");
            miniInfoLine2= null;
        }
        if (miniProgressBar != null) {
            miniProgressBar.setProgress(0);
            miniProgressBar = null;
        }
        if (miniAlphabetText!= null) {
            miniAlphabetText.setText("");
            miniAlphabetText = null;
        }

    }

    /**
     * Needs initViews first, since it dereferences the view fields without null checks; only
     * volume-down gets a long-click listener.
     */
    public void bindListeners() {


        recordingButton.setOnClickListener(clickListener);

        sbxEffectButton.setOnClickListener(clickListener);
        roarButton.setOnClickListener(clickListener);
        previousButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        playPauseButton.setOnClickListener(clickListener);
        volumeDownButton.setOnClickListener(clickListener);
        volumeUpButton.setOnClickListener(clickListener);
        volumeDownButton.setOnLongClickListener(longClickListener);
        volumeSeekBar.setOnSeekBarChangeListener(seekBarListener);

    }

    /**
     * The setProgress call is programmatic, so onProgressChanged sees fromUser false and sends no
     * volume command back.
     */
    public void syncVolumeProgress() {
        volumeLevel = device.volume;
        volumeSeekBar.setProgress(volumeLevel);
    }

    /**
     * The volume-down button's selected state mirrors device.speakerMute.
     */
    public void updateMuteState() {

        Log.debug("SBConnect.WifiPlaybackFragment", "[updateMuteState] mDevice.SPEAKER_MUTE " + device.speakerMute);
        if (device.speakerMute) {
            volumeDownButton.setSelected(true);
        }
        else {
            volumeDownButton.setSelected(false);

        }
    }

    /**
     * Only roar mode 4 selects the roar button; modes 0 to 3 and any other value clear it.
     */
    public void updateRoarState()
    {
        switch(device.roarMode)
        {
            case 0:
                roarButton.setSelected(false);
                break;
            case 4:
                roarButton.setSelected(true);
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
            default:
                roarButton.setSelected(false);
                break;

        }
    }

    /**
     * First point where deviceManager and device are set; initViews relies on this device during
     * the first onResume.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        deviceManager = AppServices.getInstance().getDeviceManager();
        device = deviceManager.getCurrentDevice();

    }

    /**
     * The fragment's own focus callback does nothing.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Inflates without attaching to the container; the view lookups wait until onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_now_playing, container, false);

        return layout;
    }

    /**
     * Cancelling the download keeps a late bitmap from redrawing released views, since AsyncTask
     * skips onPostExecute for a cancelled task; the receiver goes before the mini player so no
     * broadcast can reach views being released.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.debug("SBConnect.WifiPlaybackFragment", "onPause");
        if (albumArtTask != null) {
            albumArtTask.cancel(true);
            albumArtTask = null;
        }
        unregisterStateReceiver();
        releaseMiniPlayer();
    }

    /**
     * Order matters: views are found and bound before the receiver is registered, and every
     * refresh comes last so the first broadcast and the first redraw see complete views.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.debug("SBConnect.WifiPlaybackFragment", "onResume");

        initViews();
        bindListeners();

        // Fetched again on each resume so a device switch while paused is picked up by the later
        // refreshes, though initViews has already used the earlier device.
        deviceManager = AppServices.getInstance().getDeviceManager();
        device = deviceManager.getCurrentDevice();

        initMiniPlayer();
        registerStateReceiver();
        refreshAll();
        updateRoarState();
        refreshMusicInfo();
        refreshSourceInfo();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Downloads album art off the main thread and hands the bitmap to the main thread, where it is
     * stored in shared state and drawn.
     */
    public class LoadImageTask extends AsyncTask<String, String, Bitmap> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Bitmap doInBackground(String... args) {
            return loadBitmap(args);
        }

        /**
         * Uses only the first argument; a null URL or an IOException while fetching or decoding
         * returns null, which deliverBitmap then ignores.
         */
        protected Bitmap loadBitmap(String... args) {
            if (args[0] != null) {
                try {
                    return BitmapFactory.decodeStream((InputStream) new URL(
                            args[0]).getContent());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            deliverBitmap(bitmap);
        }

        /**
         * A null bitmap leaves the previously stored art in place; a new one replaces
         * MusicFolderHelper.wifiAlbumArt for every reader before refreshAlbumArt runs.
         */
        protected void deliverBitmap(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            if (bitmap != null) {

                MusicFolderHelper.wifiAlbumArt = bitmap;
                refreshAlbumArt();
            }
        }

    }

}
