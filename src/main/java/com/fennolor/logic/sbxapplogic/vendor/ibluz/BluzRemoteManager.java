/*
 * Implements the remote-manager interface for one speaker family. A BluzSocket created once in
 * init carries the connection, modes, track lists and raw 0x5A frames. Volume, radio, alarm and
 * recording go through the BluzManager held by MusicListHelperAvenger, which is used only while
 * the socket reports connected. Replies arrive through listeners that write into the shared
 * SbxDevice and announce changes with deviceManager.sendAction broadcasts. init must run before
 * other calls, since most of them read device or deviceManager. The radio and record managers are
 * fetched lazily and fetched again whenever the BluzManager instance changes.
 */
package com.fennolor.logic.sbxapplogic.vendor.ibluz;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IAlarmManager;
import com.actions.ibluz.manager.IRadioManager;
import com.actions.ibluz.manager.IRecordManager;
import com.fennolor.lib.protocolmgr.CtProtocolMgr;
import com.fennolor.lib.protocolmgr.definitions.AudioPrompt;
import com.fennolor.lib.protocolmgr.definitions.FeatureControl;
import com.fennolor.lib.protocolmgr.definitions.HardwareButton;
import com.fennolor.lib.protocolmgr.definitions.Indication;
import com.fennolor.logic.sbxapplogic.AlarmEntryItem;
import com.fennolor.logic.sbxapplogic.BluzSocket;
import com.fennolor.logic.sbxapplogic.CalibrationEngine.Calibration;
import com.fennolor.logic.sbxapplogic.IRemoteManager;
import com.fennolor.logic.sbxapplogic.LocalMusicManager;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.MusicHistory.MusicListHelperAvenger;
import com.fennolor.logic.sbxapplogic.MusicLibrary.MusicLibraryDatabase;
import com.fennolor.logic.sbxapplogic.MusicPlaylistItem;
import com.fennolor.logic.sbxapplogic.SbxData;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.effectdata.SoundProfileEffectData;
import com.fennolor.logic.sbxapplogic.vendor.sbx.SbxSppCommandManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Remote manager of the Bluz family (Actions ibluz SDK): modes, volume, the card and USB-host
 * music and its lists, radio, alarm and recording go through the SDK over BluzSocket; the 0x5A
 * frames (hardware buttons such as Roar and TeraBass, the settings, the identify prompt) go as
 * custom commands through the socket, and so does the profile cards' sound. The SBX-only
 * functions (modifiable profiles, LEDs, calibration, subwoofer) do nothing for this family.
 */
public class BluzRemoteManager implements IRemoteManager
{
    private static final String TAG = "SbxAppLogic.BluzRemoteManager";

    /**
     * The extra of REFRESH_ERROR that every receiver reads, as BluzSocket sends it: 0 is a track
     * that is not there, other values a refused play or source change.
     */
    public static final String EXTRA_ERROR = BluzSocket.errorMessageKey;
    /**
     * Both names hold the same key as EXTRA_ERROR, so a receiver reading any of the three reads
     * the same extra.
     */
    public static final String EXTRA_MSG_ERROR = BluzSocket.errorMessageKey;
    public static final String SOURCE_CHANGE_ERROR = BluzSocket.errorMessageKey;

    /**
     * Kept so that reset can build a replacement socket. release sets it to null.
     */
    private Context context = null;
    private SbxDeviceManager deviceManager = null;
    private SbxDevice device = null;
    private CtProtocolMgr protocolMgr = null;
    private BluzSocket bluzSocket = null;
    private boolean initialized = false;
    /**
     * The volume in force just before the last mute. A value of 0 means none was saved, and mute
     * then unmutes to 1.
     */
    private int savedVolume = 0;
    /**
     * Only slots 0 to 2 are filled, in getFeatureFlags; the remaining slots stay false.
     */
    private boolean[] featureStates = new boolean[20];
    private IRadioManager radioManager = null;
    /**
     * The BluzManager that radioManager was obtained from. When the manager instance differs, for
     * example after a reconnect, a new tuner and new listeners are requested.
     */
    private BluzManager radioOwner = null;
    private IAlarmManager alarmManager = null;
    private IRecordManager recordManager = null;
    private BluzManager recordOwner = null;
    /**
     * Set by setButtonGesture and read only by sendButtonGesture.
     */
    private int buttonGesture = 0;
    /**
     * Bound to the main looper, so recordTick and its device updates run on the UI thread.
     */
    private final Handler recordClock = new Handler(Looper.getMainLooper());

    /** While a take runs, its time is read from the recorder every half second. */
    private final Runnable recordTick = new Runnable() {
        @Override
        public void run() {
            // The tick reschedules itself only while the state is PLAY and a recorder exists, so
            // it stops on the first tick after a pause or stop. The duration simply follows the
            // elapsed time.
            if (recordManager != null && device.recordState == SbxData.RecordState.PLAY) {
                device.recordElapsedTime = recordManager.getCurrentPosition();
                device.recordDuration = device.recordElapsedTime;
                recordClock.postDelayed(this, 500);
            }
        }
    };

    public synchronized void init(Context context, SbxDeviceManager deviceManager, SbxDevice device)
    {
        Log.error(TAG, "[init]");
        // These three are replaced on every call, even when already initialized, so a later init
        // retargets the same socket at another device object.
        this.context = context;
        this.deviceManager = deviceManager;
        this.device = device;

        if (!initialized)
        {
            // The 0x5A replies go to the SBX handling (hardware buttons such as TeraBass).
            protocolMgr = SbxSppCommandManager.getProtocolMgr();
            // The socket is given the shared protocol manager, so replies to the 0x5A frames are
            // decoded there.
            bluzSocket = new BluzSocket(context, protocolMgr);
            initialized = true;
        }
    }

    public synchronized void release()
    {
        Log.error(TAG, "[release]");
        // Clearing the flag lets the next init create a fresh socket and fetch the protocol
        // manager again.
        initialized = false;
        if (bluzSocket != null)
        {
            bluzSocket.disconnect();
        }
        bluzSocket = null;
        context = null;
    }

    private BluzManager getBluzManager()
    {
        // Returns null while disconnected, so every SDK call below is skipped rather than made on
        // a stale manager.
        return isReady() ? MusicListHelperAvenger.bluzManager : null;
    }

    /** Sends a 0x5A frame (group, then its payload) as a custom command. */
    private void sendFrame(int group, int... payload)
    {
        // The frame is 0x5A, the group, the payload count, then the payload, with each value cut
        // to its low byte. For example, sendFrame(0x26, 1, 5, 1) gives 5A 26 03 01 05 01.
        byte[] frame = new byte[payload.length + 3];
        frame[0] = 0x5A;
        frame[1] = (byte) group;
        frame[2] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++)
        {
            frame[i + 3] = (byte) payload[i];
        }
        // Without a socket the frame is built and dropped.
        if (bluzSocket != null)
        {
            bluzSocket.write(frame, 0, frame.length);
        }
    }

    /** Presses or releases a hardware button of the speaker (group 0x26, HW_BTN_SET). */
    private void setButtonState(int button, boolean enable)
    {
        if (enable)
        {
            // Button codes are 1-based: button 1 is bit 0, and button 3 is bit 2 (value 4). The 1L
            // shift keeps codes up to 64 in range of the long mask.
            device.hardwareButtonState |= (1L << (button - 1));
        }
        else
        {
            device.hardwareButtonState &= ~(1L << (button - 1));
        }
        // The local mask is updated before the frame goes out, so screens see the new state even
        // when no socket is open.
        sendFrame(0x26, HardwareButton.OPERATIONS.HW_BTN_SET.getCode(), button, enable ? 1 : 0);
    }

    /**
     * Roar and TeraBass are one bass boost on this family, level 4 on and 0 off, kept in the
     * fields that the SD, USB and recordings screens read right after the toggle.
     */
    private void toggleBassBoost(int button)
    {
        // Any level other than 4 counts as off, so toggling goes 0 to 4, 4 to 0, and also 2 to 4.
        boolean on = device.teraBassLevel != 4;
        int level = on ? 4 : 0;
        device.teraBassLevel = level;
        device.currentBand = level;
        device.roarEffect = level;
        // Both toggles share one level, so calling toggleRoar right after toggleTeraBass turns the
        // boost off again. Only the pressed button's mask bit changes.
        setButtonState(button, on);
    }

    // connection

    @Override
    public void setName(String address)
    {
        // With no socket, which is the case before init and after release, the connect request is
        // ignored and no callback is installed.
        if (bluzSocket == null)
        {
            return;
        }
        // The SDK's music manager reaches this socket once it is ready.
        MusicListHelperAvenger.setReadyCallback(new MusicListHelperAvenger.OnMusicManagerReady() {
            @Override
            public void onMusicManagerReady(boolean isReady) {
                if (isReady && bluzSocket != null) {
                    bluzSocket.setMusicManager(MusicListHelperAvenger.musicManager,
                            MusicListHelperAvenger.ready, MusicListHelperAvenger.bluzManager);
                }
            }
        });
        bluzSocket.connect(address, 0, device.name);
    }

    @Override
    public boolean isReady()
    {
        return bluzSocket != null && bluzSocket.isConnected();
    }

    @Override
    public int getStatus()
    {
        if (isReady())
        {
            // Three codes in order: 11 when connected, 12 while the socket reports connecting, 13
            // otherwise, including when there is no socket.
            return 11;
        }
        return (bluzSocket != null && bluzSocket.isConnecting()) ? 12 : 13;
    }

    @Override
    public void reset(int workerFlag)
    {
        // The link is dropped and the next speaker gets a socket of its own.
        if (bluzSocket != null)
        {
            // The replacement reuses the context and protocol manager from init. After release the
            // socket is null, so reset does nothing.
            bluzSocket.disconnect();
            bluzSocket = new BluzSocket(context, protocolMgr);
        }
    }

    // modes

    @Override
    public void setDeviceMode(int mode)
    {
        if (bluzSocket != null)
        {
            bluzSocket.setMode(mode);
        }
    }

    @Override
    public void setDeviceMode(int mode, int index)
    {
        // setDeviceMode(int), setSourceMode and setMode all end in bluzSocket.setMode.
        setDeviceMode(mode);
    }

    @Override
    public void setSourceMode(int mode)
    {
        setDeviceMode(mode);
    }

    @Override
    public void setMode(int mode)
    {
        setDeviceMode(mode);
    }

    @Override
    public boolean[] getModeAvailability()
    {
        // Card, USB host, line-in and USB sound, as the socket last reported them.
        return bluzSocket != null ? bluzSocket.getHotplugStates() : new boolean[4];
    }

    @Override
    public void getDeviceModeAvailability()
    {
        deviceManager.sendAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE_AVAILABILITY");
    }

    @Override
    public boolean[] getFeatureFlags()
    {
        // Slot 0 is the card (which recording needs), slot 1 the USB drive, slot 2 the line-in
        // (the home's AUX In card).
        if (bluzSocket != null)
        {
            // The socket's states are copied on each call. Without a socket the previously copied
            // values are returned unchanged.
            featureStates[0] = bluzSocket.getHotplugStates()[0];
            featureStates[1] = bluzSocket.getHotplugStates()[1];
            featureStates[2] = bluzSocket.getHotplugStates()[2];
        }
        return featureStates;
    }

    // volume

    @Override
    public void setVolume(int value)
    {
        BluzManager manager = getBluzManager();
        if (manager != null)
        {
            // device.volume is not changed here; the up, down and mute methods all read it as the
            // current level.
            manager.setVolume(value);
        }
    }

    @Override
    public void volumeUp()
    {
        // Each step starts from device.volume, not from a value kept in this class.
        setVolume(device.volume + 1);
    }

    @Override
    public void volumeDown()
    {
        // This floors at 0, so at volume 0 it sends 0 again.
        setVolume(Math.max(device.volume - 1, 0));
    }

    @Override
    public void mute()
    {
        // The speaker reports mute as volume 0, so unmuting restores the volume before the mute.
        if (device.muted)
        {
            // For example, at volume 12, mute saves 12 and sends 0; calling mute again while
            // device.muted is set sends 12.
            setVolume(savedVolume > 0 ? savedVolume : 1);
        }
        else
        {
            savedVolume = device.volume;
            setVolume(0);
        }
    }

    // hardware buttons

    @Override
    public void sendCommand(int command)
    {
        // The players' recording button sends 13, the speaker's card-recording mode, and the take
        // starts there; the recording screen pauses and stops it.
        setDeviceMode(command);
        // While disconnected getRecordManager gives null, so only the mode change is requested.
        startRecording();
    }

    @Override
    public void sendHardwareButton(int first, int button, int action)
    {
        // Action 2 releases the button and any other action presses it; the other arguments only
        // pick the button.
        setButtonState(button, action != 2);
    }

    @Override
    public void toggleRoar()
    {
        toggleBassBoost(HardwareButton.BUTTONS.ROAR.getCode());
    }

    @Override
    public void toggleTeraBass()
    {
        toggleBassBoost(HardwareButton.BUTTONS.TERRABASS.getCode());
    }

    // card and USB-host music

    @Override
    public void play()
    {
        // The music manager is the static one from MusicListHelperAvenger and stays null until the
        // SDK reports ready. Until then, play, pause, next and previous do nothing.
        if (MusicListHelperAvenger.musicManager != null)
        {
            MusicListHelperAvenger.musicManager.play();
        }
    }

    @Override
    public void pause()
    {
        if (MusicListHelperAvenger.musicManager != null)
        {
            MusicListHelperAvenger.musicManager.pause();
        }
    }

    @Override
    public void next()
    {
        if (MusicListHelperAvenger.musicManager != null)
        {
            MusicListHelperAvenger.musicManager.next();
        }
    }

    @Override
    public void previous()
    {
        if (MusicListHelperAvenger.musicManager != null)
        {
            MusicListHelperAvenger.musicManager.previous();
        }
    }

    @Override
    public void togglePlayPause()
    {
        // A state of 1 counts as playing; every other value, including unknown, leads to play.
        if (device.sdPlayState == 1)
        {
            pause();
        }
        else
        {
            play();
        }
    }

    @Override
    public void startPlayback()
    {
        // startPlayback and pausePlayback drive the phone's local player, not the speaker.
        LocalMusicManager.getInstance().play();
    }

    @Override
    public void pausePlayback()
    {
        LocalMusicManager.getInstance().pause();
    }

    @Override
    public void setPlayMode(int mode)
    {
        if (bluzSocket != null)
        {
            bluzSocket.setPlayBackMode(mode);
        }
    }

    @Override
    public void setLoopMode(int mode)
    {
        if (bluzSocket != null)
        {
            bluzSocket.setLoopMode(mode);
        }
    }

    @Override
    public void setShuffleMode(int shuffle)
    {
        // The speaker's shuffle is its loop mode 3; switching it off returns to loop-all.
        setLoopMode(shuffle == 1 ? 3 : 0);
    }

    @Override
    public void requestPlayStatus()
    {
        requestNowPlayingInfo();
    }

    @Override
    public void requestNowPlayingInfo()
    {
        // The players read the position right after asking; a broadcast here would make them ask again.
        if (bluzSocket != null)
        {
            bluzSocket.updatePlaybackPosition();
        }
    }

    @Override
    public int getMusicListSize()
    {
        // -1 without a socket, so callers can tell no list apart from an empty one.
        return bluzSocket != null ? bluzSocket.getMusicListSize() : -1;
    }

    @Override
    public void resetMusicList(int size)
    {
        if (bluzSocket != null)
        {
            bluzSocket.prepareMusicList(size);
        }
    }

    @Override
    public void requestMusicList(int position, int limit)
    {
        if (bluzSocket != null)
        {
            bluzSocket.requestPListRange(position, limit);
        }
    }

    @Override
    public ArrayList getMusicList()
    {
        // Returns the device's own list object, not a copy.
        return device.musicPlaylist;
    }

    @Override
    public boolean isMusicListChanged()
    {
        BluzManager manager = getBluzManager();
        // False while disconnected.
        return manager != null && manager.isContentChanged();
    }

    @Override
    public int getMusicIndex(int position)
    {
        // List positions are 0-based, the speaker's track indices 1-based.
        return position + 1;
    }

    @Override
    public boolean playTrack(int index, String fileName, boolean changingMode)
    {
        // False when there is no socket; otherwise the socket's own result.
        return bluzSocket != null && bluzSocket.playMusic(index, fileName, changingMode);
    }

    @Override
    public void playAll()
    {
        // Loop mode 3 is the shuffle mode used by setShuffleMode; playback then starts at track 1
        // without a mode change.
        setLoopMode(3);
        playTrack(1, null, false);
    }

    @Override
    public void setButtonGesture(int value)
    {
        buttonGesture = value;
    }

    @Override
    public void sendButtonGesture()
    {
        // Gesture 3 is the music list's Shuffle All row: the whole storage plays shuffled.
        if (buttonGesture == 3)
        {
            playAll();
        }
    }

    @Override
    public ArrayList loadList(Context context, String keyword)
    {
        ArrayList<MusicPlaylistItem> list = new ArrayList<MusicPlaylistItem>();
        try
        {
            // The database is opened and closed on each call. If opening or the query throws, an
            // empty list is returned. If only close throws, the queried list is still returned.
            MusicLibraryDatabase database = new MusicLibraryDatabase(context).open();
            list = database.queryItems(keyword);
            database.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public boolean playTrack(String titleId, String fileName, boolean shouldPlay)
    {
        // The string-id overload always reports that nothing was played.
        return false;
    }

    // radio

    /** The speaker's tuner; asked for once per manager, it reports its band when ready. */
    private IRadioManager getRadioManager()
    {
        final BluzManager manager = getBluzManager();
        // Requested once per BluzManager instance; a new instance gets a new tuner and new
        // listeners.
        if (manager != null && radioOwner != manager)
        {
            radioOwner = manager;
            radioManager = manager.getRadioManager(new BluzManagerData.OnManagerReadyListener() {
                @Override
                public void onReady() {
                    // Assumes the band array has at least three entries. The profile is a separate
                    // copy, so changing one list leaves the other alone.
                    int[] band = radioManager.getBand();
                    device.radioBandFrequency = new ArrayList<Integer>(Arrays.asList(band[0], band[1], band[2]));
                    device.radioBandProfile = new ArrayList<Integer>(device.radioBandFrequency);
                    device.radioCurrentChannel = radioManager.getCurrentChannel();
                    device.radioChannelList = radioManager.getChannelList();
                    deviceManager.sendAction("com.fennolor.logic.sbxapplogic.action.REFRESH_RADIO_BAND_CHANGED");
                }
            });
            radioManager.setOnRadioUIChangedListener(new BluzManagerData.OnRadioUIChangedListener() {
                @Override
                public void onStateChanged(int state, boolean mute) {
                    device.ALARM_RADIO_MUTE = mute;
                    deviceManager.sendAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
                }

                @Override
                public void onChannelChanged(int channel) {
                    device.radioCurrentChannel = channel;
                    // The tuner's channel value is stored both as the current channel and as the
                    // frequency.
                    device.radioFrequency = channel;
                    deviceManager.sendAction("com.fennolor.logic.sbxapplogic.action.REFRESH_RADIO_CHANNEL_CHANGED");
                }
            });
        }
        // Gives null while disconnected, even when a tuner from an earlier connection is still
        // held.
        return manager == null ? null : radioManager;
    }

    @Override
    public List<Integer> getRadioChannelList()
    {
        IRadioManager radio = getRadioManager();
        if (radio != null)
        {
            // Refreshed from the tuner on each call; while disconnected the last cached list is
            // returned.
            device.radioChannelList = radio.getChannelList();
        }
        return device.radioChannelList;
    }

    @Override
    public void setRadioChannel(int channel)
    {
        IRadioManager radio = getRadioManager();
        if (radio != null)
        {
            radio.select(channel);
        }
    }

    @Override
    public void startRadioScan()
    {
        IRadioManager radio = getRadioManager();
        if (radio != null)
        {
            radio.scan(new BluzManagerData.OnScanCompletionListener() {
                @Override
                public void onCompletion(List<Integer> channels) {
                    device.radioChannelList = channels;
                    deviceManager.sendAction("com.fennolor.logic.sbxapplogic.action.REFRESH_RADIO_CONTROL");
                }
            });
        }
    }

    @Override
    public void cancelRadioScan()
    {
        IRadioManager radio = getRadioManager();
        if (radio != null)
        {
            radio.cancelScan();
            // The cancel broadcast goes out only when a tuner was available.
            deviceManager.sendAction("com.fennolor.logic.sbxapplogic.action.ACTION_REFRESH_RADIO_SCAN_CANCELLED");
        }
    }

    @Override
    public void toggleRadioMute()
    {
        IRadioManager radio = getRadioManager();
        if (radio != null)
        {
            radio.switchMute();
        }
    }

    // alarm

    @Override
    public void initAlarmManager()
    {
        BluzManager manager = getBluzManager();
        // Fetched at most once until resetAlarmManager clears it. Unlike radio and recording, it
        // is not tied to the BluzManager instance.
        if (manager == null || alarmManager != null)
        {
            return;
        }
        alarmManager = manager.getAlarmManager(new BluzManagerData.OnManagerReadyListener() {
            @Override
            public void onReady() {
                // resetAlarmManager may run before the ready callback; the late callback then
                // changes nothing.
                if (alarmManager == null) {
                    return;
                }
                device.alarmEntries.clear();
                for (BluzManagerData.AlarmEntry entry : alarmManager.getList()) {
                    device.alarmEntries.add(new AlarmEntryItem(entry.hour, entry.minute, 0, entry.repeat,
                            entry.ringId, entry.ringType, entry.state, entry.title));
                }
                deviceManager.sendAction("com.fennolor.logic.sbxapplogic.action.REFRESH_ALARM_MANAGER_READY");
            }
        });
        alarmManager.setOnAlarmUIChangedListener(new BluzManagerData.OnAlarmUIChangedListener() {
            @Override
            public void onStateChanged(int state) {
                // Any nonzero state marks the alarm active, and only state 0 sends a broadcast.
                device.alarmActive = state != 0;
                if (state == 0) {
                    deviceManager.sendAction("com.fennolor.logic.sbxapplogic.action.REFRESH_ALARM_STATE_OFF");
                }
            }
        });
    }

    @Override
    public void resetAlarmManager()
    {
        alarmManager = null;
        device.alarmEntries.clear();
    }

    @Override
    public List<AlarmEntryItem> getAlarmEntries()
    {
        return device.alarmEntries;
    }

    @Override
    public void setAlarmEntry(AlarmEntryItem alarm)
    {
        // Ignored before initAlarmManager has succeeded, and the local list is left unchanged too.
        if (alarmManager == null)
        {
            return;
        }
        // The screens keep one alarm, the first: a new entry replaces it.
        if (device.alarmEntries.isEmpty())
        {
            device.alarmEntries.add(alarm);
        }
        else
        {
            device.alarmEntries.set(0, alarm);
        }
        BluzManagerData.AlarmEntry entry = new BluzManagerData.AlarmEntry();
        // The speaker entry is always index 1, matching slot 0 of the local list.
        entry.index = 1;
        entry.hour = alarm.getHour();
        entry.minute = alarm.getMinute();
        entry.repeat = alarm.getRepeatDays();
        entry.ringType = alarm.getAlarmRingType();
        entry.ringId = alarm.getAlarmRingId();
        entry.state = alarm.getAlarmState();
        alarmManager.set(entry);
    }

    @Override
    public void dismissAlarm()
    {
        if (alarmManager != null)
        {
            alarmManager.off();
        }
    }

    @Override
    public void requestTimeFormat()
    {
        if (alarmManager != null)
        {
            // Read synchronously from the manager, then announced.
            device.ALARM_TIME_12_HOUR = alarmManager.is12HourFormat();
            deviceManager.sendAction("com.fennolor.logic.sbxapplogic.action.REFRESH_ALARM_TIME_FORMAT_READY");
        }
    }

    @Override
    public void setAlarmTime12HourFormat()
    {
        setTimeFormat(true);
    }

    @Override
    public void setAlarmTime24HourFormat()
    {
        setTimeFormat(false);
    }

    private void setTimeFormat(boolean twelveHour)
    {
        if (alarmManager != null)
        {
            alarmManager.set12HourFormat(twelveHour);
            // The local flag changes only when the alarm manager exists, so it never disagrees
            // with a setting that was not sent.
            device.ALARM_TIME_12_HOUR = twelveHour;
        }
    }

    // recording

    /** The speaker's recorder, asked for once per manager; it reports the record state and time. */
    private IRecordManager getRecordManager()
    {
        BluzManager manager = getBluzManager();
        if (manager != null && recordOwner != manager)
        {
            recordOwner = manager;
            // The state is reset to UNKNOWN so a PLAY left over from the previous recorder does
            // not drive the tick.
            device.recordState = SbxData.RecordState.UNKNOWN;
            recordManager = manager.getRecordManager(new BluzManagerData.OnManagerReadyListener() {
                @Override
                public void onReady() {
                }
            });
            recordManager.setOnRecordUIChangedListener(new BluzManagerData.OnRecordUIChangedListener() {
                @Override
                public void onStateChanged(int state) {
                    device.recordState = state;
                    // The position is read on every state change. For example, stopping after a
                    // 42-second take sets elapsed to 0 but keeps the last stored duration for
                    // display.
                    device.recordElapsedTime = recordManager.getCurrentPosition();
                    if (state == SbxData.RecordState.STOP) {
                        device.recordElapsedTime = 0;
                    } else {
                        device.recordDuration = device.recordElapsedTime;
                    }
                    // Removing before posting keeps a single tick chain. In states other than PLAY
                    // the tick runs once and stops.
                    recordClock.removeCallbacks(recordTick);
                    recordClock.postDelayed(recordTick, 500);
                    deviceManager.sendAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
                }
            });
        }
        // Null while disconnected, even if a recorder from an earlier manager is held.
        return manager == null ? null : recordManager;
    }

    @Override
    public void startRecording()
    {
        IRecordManager record = getRecordManager();
        if (record != null)
        {
            record.start();
        }
    }

    @Override
    public void stopRecording()
    {
        IRecordManager record = getRecordManager();
        if (record != null)
        {
            record.stop();
        }
    }

    @Override
    public void pauseRecording()
    {
        IRecordManager record = getRecordManager();
        if (record != null)
        {
            record.pause();
        }
    }

    // settings, as 0x5A frames: audio prompt (0x99), feature control (0x39), factory reset (0x9B)

    @Override
    public void requestVoicePromptSettings()
    {
        sendFrame(0x99, AudioPrompt.OPERATIONS.GET_AUDIO_PROMPT.getValue());
        // Two frames: the current prompt setting, then whether prompts are supported.
        sendFrame(0x99, AudioPrompt.OPERATIONS.SUPPORT_AUDIO_PROMPT.getValue());
    }

    @Override
    public void requestDeviceSettings()
    {
        sendFrame(0x39, FeatureControl.OPERATIONS.GET_FEATURE_CONTROL_SUPPORT.getValue());
        sendFrame(0x39, FeatureControl.OPERATIONS.GET_FEATURE_CTL.getValue());
        // The third query carries the auto-sleep feature id as an extra payload byte.
        sendFrame(0x39, FeatureControl.OPERATIONS.GET_FEATURE_ADDITIONAL_PARAMETER.getValue(),
                FeatureControl.FEATURE_ID.AUTO_SLEEP.getValue());
    }

    @Override
    public void setVoicePromptMode(int operation, int mode)
    {
        // The operation and mode go out unchanged, so callers supply the protocol values.
        sendFrame(0x99, operation, mode);
    }

    /** The feature is 1-based, as in isFeatureEnabled; the command takes its bit position. */
    @Override
    public void setFeatureValue(int feature, int value)
    {
        // For example, feature 3 is sent as bit position 2.
        sendFrame(0x39, FeatureControl.OPERATIONS.SET_FEATURE_CTL.getValue(), feature - 1, value);
    }

    @Override
    public boolean isFeatureSupported(int feature)
    {
        // For example, feature 1 tests bit 0. The mask is read from device.featureSupportMask, and
        // no request is made here.
        return (device.featureSupportMask & (1 << (feature - 1))) != 0;
    }

    @Override
    public boolean isFeatureEnabled(int feature)
    {
        return (device.featureEnableMask & (1 << (feature - 1))) != 0;
    }

    @Override
    public void resetSettings(int value)
    {
        // Sends the bytes 5A 9B 01 00.
        sendFrame(0x9B, 0);
    }

    /** The identify prompt of the speaker list (0x52, SET). */
    @Override
    public void setIndication(int type)
    {
        // The type goes out low byte first: 0x0102 is sent as 02 01.
        sendFrame(0x52, Indication.OPERATIONS.SET.getCode(), type & 0xFF, (type >> 8) & 0xFF);
    }

    /** The profile cards' sound goes to the speaker as one parameter set (0x12), as the SBX family's does. */
    @Override
    public void setSoundProfile(SoundProfileEffectData effectData)
    {
        // The frame is written as built by SbxSppCommandManager, without the 0x5A wrapper that
        // sendFrame adds. It is dropped when there is no socket.
        byte[] frame = SbxSppCommandManager.soundProfileParameters(effectData);
        if (bluzSocket != null)
        {
            bluzSocket.write(frame, 0, frame.length);
        }
    }

    // The functions below belong to the SBX family; a Bluz speaker has none of them.

    @Override public void resetA() { }
    @Override public void restartPolling(int value) { }
    @Override public void setValueAB(int first, int second) { }
    @Override public void sendCalibrationCommand(int first, int second, float value) { }
    @Override public void requestProfileData(int first, int second, int third, int fourth) { }
    @Override public void sendCalibrationCommand(int first, int second, int third, int fourth, int fifth) { }
    @Override public void requestLedCustomization(int first, int second, int third, int fourth, int fifth, int sixth) { }
    @Override public void setProfileData(int first, int second, int third, int fourth, int fifth, int sixth, int seventh, int[] firstValues, int[] secondValues, float[] floatValues) { }
    @Override public void setLedGrouping(int first, int second, int third, int fourth, int fifth, int[] values) { }
    @Override public void setLedCustomization(int first, int second, int third, int fourth, int[] values) { }
    @Override public void setModeCustomName(int first, int second, String value) { }
    @Override public void startCalibration(int first, int second, boolean flag, int third, int fourth, int fifth) { }
    @Override public void setLongValue(int first, long value) { }
    @Override public void setCalibrationChannel(int first, boolean value) { }
    @Override public void requestProfileName(boolean flag, int first, int second) { }
    @Override public void setProfileName(boolean flag, int first, int second, int third, byte[] data) { }
    @Override public void setParameters(int[] firstValues, int[] secondValues, float[] floatValues) { }
    @Override public void setValueB(int value) { }
    @Override public void requestModeCustomName(int first, int second) { }
    @Override public void setValueTripleB(int first, int second, int third) { }
    @Override public void clearC() { }
    @Override public void setValuePairC(int first, int second) { }
    @Override public void requestActiveProfile(int first, int second, int third) { }
    @Override public void refreshSubwooferSetup() { }
    /**
     * Returns 0 for any argument.
     */
    @Override public int getValueE(int value) { return 0; }
    @Override public void setValuePairE(int first, int second) { }
    @Override public void setProfileSlotState(int first, int second, int third) { }
    @Override public void requestProfileInfo(int first, int second) { }
    @Override public void sendLedMode(int first, int second, int third) { }
    @Override public void requestFolderList(int value) { }
    @Override public void requestProfileAssociation(int first, int second) { }
    @Override public void setCalibrationDelay(int first, int second, int third) { }
    @Override public void selectFolderItem(int value) { }
    @Override public void requestLedProfileName(int first, int second) { }
    @Override public void requestLedGrouping(int first, int second, int third) { }
    @Override public void setValueI(int value) { }
    @Override public void setLedState(int first, int second) { }
    @Override public void copyProfile(int first, int second, int third) { }
    @Override public void requestLedMode(int first, int second) { }
    /**
     * Like startPlayback, the local track skips drive the phone's player rather than the speaker.
     */
    @Override public void skipToNextLocalTrack() { LocalMusicManager.getInstance().skipToNext(); }
    @Override public void skipToPreviousLocalTrack() { LocalMusicManager.getInstance().skipToPrevious(); }
    @Override public void requestCalibrationResult(int value) { }
    @Override public void resetCalibration(int value) { }
    /**
     * The calibration and lock queries always answer false here.
     */
    @Override public boolean isCalibrationChannelSupported(int value) { return false; }
    @Override public boolean isLockBitSet(int value) { return false; }
    @Override public boolean isFlagT() { return false; }
    @Override public void requestLedEnabled(int value) { }
    @Override public void clearV() { }
    /**
     * Gives null rather than an empty list, so callers must check for null.
     */
    @Override public List getListW() { return null; }
    @Override public void clearX() { }
    @Override public void clearY() { }
    /**
     * Null as well, like getListW.
     */
    @Override public List getListZ() { return null; }
    @Override public void resetB() { }
    @Override public void resetC() { }
    @Override public void resetD() { }
    @Override public void resetE() { }
    @Override public void resetF() { }
    @Override public void resetG() { }
    @Override public void resetH() { }
    @Override public void resetI() { }
    @Override public void resetJ() { }
    @Override public void scheduleStatusPoll() { }
    @Override public void requestStatus() { }
    @Override public void resetP() { }
    @Override public void stopCalibration() { }
    @Override public void requestPreset() { }
    @Override public void requestReset() { }
    @Override public void requestCalibrationUpdate() { }
    @Override public void resetV() { }
    /**
     * There is no calibration object for this family, so callers get null.
     */
    @Override public Calibration getCalibration() { return null; }
    @Override public void setActiveProfile(int first, int second, int third) { }
    @Override public void getMaxPayloadSize() { }
    @Override public void prepareCalibration(int value) { }
    @Override public void finishCalibration(int value) { }
    @Override public void requestSupportedCustomization(int first, int second) { }
    /**
     * Always false, so screens never see a connected subwoofer for this family.
     */
    @Override public boolean isSubwooferConnected(int value) { return false; }
    @Override public void requestSubwooferStatus() { }
    @Override public void enableAccessory() { }
    @Override public void disableAccessory() { }
    @Override public void setOutputTarget(int first, long second) { }
    @Override public void requestSpeakerOutput(int value) { }
    @Override public void sendKeyEvent(int first, int second, int third) { }
    @Override public void resetSource(int value) { }
}
