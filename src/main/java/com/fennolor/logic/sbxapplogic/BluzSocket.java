/*
 * Connects the app to an audio device over a Bluetooth SPP link through the ibluz connector and
 * BluzManager. It copies the device's mode, playback, loop, volume and hotplug state into the
 * shared SbxDevice, and sends app-local broadcasts so views refresh. connect creates the
 * connector, onConnected creates the manager and OTA updater, and the manager's ready callback
 * registers the listeners. Each switch to card or USB host mode gets a music manager whose ready
 * callback asks for folder status, which decides whether the playlist and folder list come from
 * preference caches or are loaded from the device five entries at a time, each listener callback
 * requesting the next chunk. Protocol frames are queued to a HandlerThread that sends them as
 * custom commands one at a time and waits up to 500 ms for each reply, which goes back to the
 * protocol manager.
 */
package com.fennolor.logic.sbxapplogic;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.actions.ibluz.factory.BluzDeviceFactory;
import com.actions.ibluz.factory.IBluzDevice;
import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IAuxManager;
import com.actions.ibluz.manager.IMusicManager;
import com.actions.ibluz.manager.IRecordManager;
import com.actions.ibluz.manager.IUSoundManager;
import com.actions.ibluz.ota.updater.OTAUpdater;
import com.actions.ibluz.ota.updater.OnCheckFirmwareListener;
import com.actions.ibluz.ota.updater.OnSendOtaDataListener;
import com.fennolor.lib.protocolmgr.CtProtocolMgr;
import com.fennolor.lib.protocolmgr.Utility;
import com.fennolor.logic.sbxapplogic.MusicHistory.MusicHistoryManager;
import com.fennolor.logic.sbxapplogic.MusicHistory.MusicListHelperAvenger;
import com.fennolor.logic.sbxapplogic.MusicLibrary.MusicLibraryDatabase;
import com.fennolor.logic.sbxapplogic.vendor.ibluz.BluzPreferences;
import com.fennolor.logic.sbxapplogic.vendor.sbx.SbxSocket;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Extends SbxSocket so the protocol layer can send through write and sendBytes, while the state
 * read by isConnected and isConnecting comes from the connector callbacks.
 */
public class BluzSocket extends SbxSocket {

    private static final String TAG                           = "SbxAppLogic.BluzSocket";

    /**
     * The only message code the command handler handles; stopCommandHandler removes pending
     * messages by clearing codes below 1, which is just this one.
     */
    private static final int    MSG_SEND_CUSTOMCOMMAND        = 0;

    /**
     * Package-private because MusicManagerReadyListener sets it when the current music manager is
     * ready; cleared when a new music manager is requested and when the manager is released.
     * loadNextPListChunk, loadNextFolderChunk and getMusicListSize do nothing useful until it is
     * true.
     */
    boolean                     isMusicManagerReady           = false;
    /**
     * Static, so every instance shares it: playMusic sets it for a play that follows a mode
     * switch, and the next entry change clears it after skipping the history save.
     */
    private static boolean      isChangingMode                = false;
    /**
     * When set, the next entry change, which follows the mode switch, selects and plays
     * playedIndex itself; that handler clears it whatever the outcome.
     */
    private static boolean      isChangingModeAndTriggerPlay  = false;
    /**
     * Extra key for REFRESH_ERROR broadcasts; every error sent by this class puts the value 0
     * under it.
     */
    public static String        errorMessageKey               = "error_msg";
    /**
     * time in ms to wait for a custom command reply
     */
    private final int           replyWaitMs                    = 500;

    /**
     * Show-way value from the last complete folder status; static, so any instance reads the same
     * value.
     */
    public static int           remoteShowWay = 0;

    private static int          pendingReplyCount             = 0;

    private final int           connectTimeoutMs              = 5000;

    private final boolean       isAutoReconnect               = true;

    /**
     * Both are taken once in the constructor and are not reassigned in this class; every listener
     * writes into device, so a callback arriving with a null device throws.
     */
    private SbxDeviceManager    deviceManager                 = null;
    private SbxDevice           device                        = null;

    /**
     * Receives each reply frame that handleCustomCommand cuts out of a custom command reply.
     */
    private CtProtocolMgr       protocolMgr                   = null;
    // 13: disconnected
    private int                 connectionState               = 13;

    private Context             context                       = null;
    /**
     * SPP connector, created lazily by getBluzConnector; releaseBluzConnector and disconnect
     * detach its listeners before releasing it and setting it to null.
     */
    private IBluzDevice         bluzDevice                    = null;
    /**
     * Static, so one updater is shared across instances; created in initOtaUpdater on each
     * connection and released by releaseOta.
     */
    public static OTAUpdater    otaUpdater;
    /**
     * Created in onConnected and set to null on release; the send methods check it and drop the
     * call while it is null.
     */
    private BluzManager         bluzManager                   = null;
    /**
     * Replaced each time the device switches to card or USB host mode, or through setMusicManager;
     * the playback methods check it for null.
     */
    private IMusicManager       musicManager                  = null;
    private IUSoundManager      uSoundManager                 = null;
    private IAuxManager         auxManager                    = null;
    private IRecordManager      recordManager                 = null;

    /**
     * isManagerReady turns true in the manager's ready callback, after the listeners are
     * registered.
     */
    private boolean             isManagerReady                = false;
    private boolean             isCardReady                   = false;
    private boolean             isUsbReady                    = false;
    private boolean             isRecordReady                 = false;

    /**
     * Folder total from the last complete folder status; folder loading stops once musicFolders
     * holds this many.
     */
    private int                 remoteFolderTotal             = 0;
    /**
     * Content change id adopted from a folder status that differs from the stored one; written to
     * preferences when the folder cache is finished and on each list cache reset, so the next
     * status can be compared.
     */
    private int                 contentChangeId               = 0;

    private BluzManagerData.MusicEntry currentEntry           = null;

    /**
     * Playlist length read when a load starts; pListEntryListener compares loadPosition + 1 to it
     * to decide whether another chunk is needed.
     */
    private int                 pListSize                     = 0;
    /**
     * Mode a load was started in; the list and folder listeners stop requesting once
     * device.musicMode differs, so a mode change abandons the old load.
     */
    private int                 currentFuncMode                = -1;
    private MusicListHelperAvenger musicListHelper;

    MusicLibraryDatabase        musicLibraryDb                = null;
    /**
     * Set by playMusic and by the pending play after a mode switch; the next entry change saves
     * the history when it is set and then clears it.
     */
    private boolean             isTappedSong                  = false;
    /**
     * Music list size from the remote manager, refreshed by playMusic and each entry change; -1
     * skips the range checks.
     */
    private int                 listSize                      = 0;
    /**
     * Index and name of the song last asked for by playMusic; saveMusicHistory compares the name
     * with the entry the device reports.
     */
    private int                 playedIndex                   = 0;
    private String              statusText                    = "";
    private String              playedFileName                = "";
    /**
     * Latest ready state per source: 0 card, 1 USB host, 2 line-in, 3 USB sound; handed out as is
     * by getHotplugStates.
     */
    private boolean[]           hotplugStates                 = { false, false, false, false };

    /**
     * Shared between waitForReply on the command thread and customCommandListener, which clears
     * isAwaitingReply when a reply arrives.
     */
    private int                 replyTimeoutLeft              = 0;
    private boolean             isAwaitingReply               = false;

    /**
     * The device is the manager's current device at construction time; the command thread exists
     * from here on until a disconnect stops it.
     */
    public BluzSocket(Context context, CtProtocolMgr protocolMgr) {
        Log.d(TAG, "[BluzSocket] Created Constructed");

        this.context = context;

        this.deviceManager = SbxDeviceManager.getInstance();
        this.device = this.deviceManager.getCurrentDevice();

        this.protocolMgr = protocolMgr;

        // The command thread is started here and again on connect; onDisconnected and disconnect
        // stop it, and sends are dropped while commandHandler is null.
        try {
            startCommandHandler();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Records a playback only when the entry the device reports has the same name as the one
     * passed to playMusic, ignoring case and byte order marks; a mismatch sends REFRESH_ERROR
     * instead, and a null playedFileName records nothing. The history gets the truncated title,
     * the index, the mode and the device name.
     */
    private synchronized void saveMusicHistory(BluzManagerData.MusicEntry musicEntry) {
        try {
            String musicEntry_truncateName = Utils.truncateName(musicEntry.name);
            if (playedFileName != null) {

                if (MusicHistoryManager.stripByteOrderMark(playedFileName).equalsIgnoreCase(MusicHistoryManager.stripByteOrderMark(musicEntry.name))) {
                    Log.d(TAG, "[mPlayedFileName is Same to MusicEntryName] : " + playedFileName + " " + musicEntry.name);

                    MusicHistoryManager.recordPlayback(this.context, musicEntry_truncateName, musicEntry.artist, musicEntry.index,
                            device.musicMode, musicEntry.name, device.name, musicEntry.mimeType, musicEntry.album, 0, "");
                } else {
                    Log.d(TAG, "[mPlayedFileName not Same to MusicEntryName] : " + playedFileName + " " + musicEntry.name);
                    sendActionWithExtra("com.fennolor.logic.sbxapplogic.action.REFRESH_ERROR", errorMessageKey, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * USB sound play state: 1 playing, 0 paused, anything else -1. It writes uhostPlayState, which
     * the music listener also writes, so the last callback wins.
     */
    private BluzManagerData.OnUSoundUIChangedListener uSoundUiListener = new BluzManagerData.OnUSoundUIChangedListener() {

        @Override
        public void onStateChanged(int state) {
            Log.d(TAG, "mOnUSoundUIChangedListener onStateChanged " + state);

            switch (state) {
            case 1: {
                Log.d(TAG, "SbxData.UsbSpkPlayState.PLAYING");
                device.uhostPlayState = 1;
                break;
            }
            case 0: {
                Log.d(TAG, "SbxData.UsbSpkPlayState.PAUSED");
                device.uhostPlayState = 0;
                break;
            }
            default: {
                device.uhostPlayState = -1;
                break;
            }
            }

            sendAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON");
        }

    };

    /**
     * One music manager serves whichever source is active, so its state, 1 playing, 2 paused, 3
     * waiting, others -1, is copied into both the card and USB host play states before the
     * position and duration are read again.
     */
    private BluzManagerData.OnMusicUIChangedListener musicUiListener = new BluzManagerData.OnMusicUIChangedListener() {
        @Override
        public void onStateChanged(int state) {

            Log.d(TAG, "mMusicUIChangedListener onStateChanged " + state);

            switch (state) {
            case 1: {
                Log.d(TAG, "PlayState.PLAYING");
                device.sdPlayState = 1;
                device.uhostPlayState = 1;
                break;
            }
            case 2: {
                Log.d(TAG, "PlayState.PAUSED");
                device.sdPlayState = 2;
                device.uhostPlayState = 2;
                break;
            }
            case 3: {
                Log.d(TAG, "PlayState.WAITING");
                device.sdPlayState = 3;
                device.uhostPlayState = 3;
                break;
            }

            default: {
                device.sdPlayState = -1;
                device.uhostPlayState = -1;
                break;
            }
            }
            updatePlaybackPosition();
            sendAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON");
        }

        // Loop codes 0 all, 1 single and 3 shuffle are copied into both playMode and loopMode; 2
        // and any other code become -1. setLoopMode accepts the same three codes.
        @Override
        public void onLoopChanged(int loopMode) {

            Log.d(TAG, "mMusicUIChangedListener  onLoopChanged " + loopMode);
            switch (loopMode) {
            case 0: {
                Log.d(TAG, "LoopMode.ALL");
                device.playMode = 0;
                device.loopMode = 0;
                break;
            }
            case 1: {
                Log.d(TAG, "LoopMode.SINGLE");
                device.playMode = 1;
                device.loopMode = 1;
                break;
            }
            case 3: {
                Log.d(TAG, "LoopMode.SHUFFLE");
                device.playMode = 3;
                device.loopMode = 3;
                break;
            }

            default: {
                device.playMode = -1;
                device.loopMode = -1;
                break;
            }
            }
            sendAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
        }
    };

    /**
     * Runs when the playing entry changes: it updates the per-source fields, saves history for a
     * tapped song, carries out a play that was queued across a mode switch, and fills the entry's
     * playlist slot.
     */
    private BluzManagerData.OnMusicEntryChangedListener musicEntryListener = new BluzManagerData.OnMusicEntryChangedListener() {
        @Override
        public void onChanged(BluzManagerData.MusicEntry musicEntry) {

            Log.d(TAG, "mMusicEntryChangedListener onChanged");
            currentEntry = musicEntry;

            // Only card (1) and USB host (2) have per-source fields; in other modes only the
            // playlist slot and position below are updated.
            if (device.musicMode == 1) {
                device.SDCARD_ALBUM = musicEntry.album;
                device.sdArtist = musicEntry.artist;
                device.cardGenre = musicEntry.genre;
                device.cardMimeType = musicEntry.mimeType;
                device.sdIndex = musicEntry.index;
                device.sdFileName = musicEntry.name;
                device.sdTitle = Utils.truncateName(musicEntry.name);
            } else if (device.musicMode == 2) {
                device.USBHOST_ALBUM = musicEntry.album;
                device.usbArtist = musicEntry.artist;
                device.uhostGenre = musicEntry.genre;
                device.uhostMimeType = musicEntry.mimeType;
                device.uhostIndex = musicEntry.index;
                device.usbFileName = musicEntry.name;
                device.usbTitle = Utils.truncateName(musicEntry.name);
            }

            Log.d(TAG, "mIsTappedSong " + isTappedSong);
            Log.d(TAG, "mIsChangingMode " + isChangingMode);

            // A song counts as tapped only if playMusic set the flag; a change caused by the mode
            // switch itself is not saved.
            if (isTappedSong && !isChangingMode) {
                saveMusicHistory(musicEntry);
                Log.d(TAG, "mMusicEntryChangedListener mIsTappedSong && (!mIsChangingMode)");
            }

            // Both flags are one-shot, so a later change from the device's own keys is not saved
            // as a tapped song.
            isTappedSong = false;
            isChangingMode = false;
            listSize = deviceManager.getRemoteManager().getMusicListSize();

            // The check uses the size read just above. With listSize 8 and playedIndex 10 the
            // position is 9, more than 8, so an error is sent and nothing plays; a listSize of -1
            // skips the check.
            if (isChangingModeAndTriggerPlay) {
                switch (device.musicMode) {
                case 1: {
                    if (device.sdPlayState != 1) {
                        if ((getSongPosition(playedIndex) > listSize) && (listSize != -1)) {
                            sendActionWithExtra("com.fennolor.logic.sbxapplogic.action.REFRESH_ERROR", errorMessageKey, 0);
                            Log.d(TAG, " is changing mode and index out of bound error SDCARD");
                            // The pending-play flag is cleared, and this return skips updating the
                            // position.
                            isChangingModeAndTriggerPlay = false;
                            return;
                        } else {
                            // Marking the song tapped makes the entry change caused by this select
                            // save the history, as isChangingMode is already false by then.
                            isTappedSong = true;
                            musicManager.select(playedIndex);
                            musicManager.play();
                        }
                    }
                    break;
                }
                case 2: {
                    if (device.uhostPlayState != 1) {
                        if ((getSongPosition(playedIndex) > listSize) && (listSize != -1)) {
                            sendActionWithExtra("com.fennolor.logic.sbxapplogic.action.REFRESH_ERROR", errorMessageKey, 0);
                            Log.d(TAG, " is changing mode and index out of bound error USBHOST");
                            isChangingModeAndTriggerPlay = false;
                            return;
                        } else {
                            isTappedSong = true;
                            musicManager.select(playedIndex);
                            musicManager.play();
                        }
                    }
                    break;
                }
                default: {
                    break;
                }
                }
                Log.d(TAG, "mIsChangingModeAndTriggerPlay " + playedIndex);
            }
            isChangingModeAndTriggerPlay = false;

            // Entries with an index below 1 leave the list untouched but still move
            // playlistPosition to 0, because getSongPosition clamps.
            int position = getSongPosition(musicEntry.index);
            int index = musicEntry.index;

            if (index >= 1) {
                try {
                    synchronized (device.musicPlaylist) {
                        // The slot is filled only once prepareMusicList has sized the list; a slot
                        // already holding the same id is kept, so names from the playlist load are
                        // not replaced.
                        if ((position >= 0) && (position < device.musicPlaylist.size())) {
                            MusicPlaylistItem playlistItem = device.musicPlaylist.get(position);
                            if (playlistItem != null && playlistItem.id == musicEntry.index) {
                                Log.d(TAG,
                                        "[OnMusicEntryChangedListener] existing item ====================");

                                Log.d(TAG, "id " + playlistItem.id);
                                Log.d(TAG, "filename " + playlistItem.fileName);
                                Log.d(TAG, "title " + playlistItem.title);

                            } else {
                                playlistItem = new MusicPlaylistItem();

                                playlistItem.id = musicEntry.index;
                                playlistItem.fileName = musicEntry.name;
                                playlistItem.title = Utils.truncateName(musicEntry.name);

                                device.musicPlaylist.set(position, playlistItem);
                                Log.d(TAG,
                                        "[OnMusicEntryChangedListener] new item ====================");

                                Log.d(TAG, "id " + playlistItem.id);
                                Log.d(TAG, "filename " + playlistItem.fileName);
                                Log.d(TAG, "title " + playlistItem.title);

                                if (playlistItem.id < 1) {
                                    playlistItem.id = 1;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Set even when the slot was out of range, so views can point at a slot that is not
            // loaded yet.
            device.playlistPosition = position;

            updatePlaybackPosition();
            sendAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON");
            sendAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");

            Log.d(TAG, "mMusicEntryChangedListener mCurrentMusicEntry " + currentEntry.index);
        }
    };

    /**
     * Fills playlist slots from one chunk returned by getPList and then requests the next chunk,
     * forming the load loop that loadNextPListChunk starts.
     */
    private BluzManagerData.OnPListEntryReadyListener pListEntryListener = new BluzManagerData.OnPListEntryReadyListener() {

        @Override
        public void onReady(List<BluzManagerData.PListEntry> entries) {
            Log.d(TAG, "OnPListEntryReadyListener onReady");

            if (entries != null) {
                int position = -1;
                try {
                    Iterator<BluzManagerData.PListEntry> iterator = entries.iterator();
                    while (iterator.hasNext()) {
                        BluzManagerData.PListEntry listItem = iterator.next();
                        position = getSongPosition(listItem.index);
                        int index = listItem.index;

                        if (index >= 1) {
                            synchronized (device.musicPlaylist) {
                                // Slots exist only after prepareMusicList padded the list; an
                                // entry beyond its end is skipped and does not advance the load
                                // position.
                                if (position >= 0 && position < device.musicPlaylist.size()) {
                                    MusicPlaylistItem playlistItem = device.musicPlaylist.get(position);
                                    if (playlistItem != null && playlistItem.id == listItem.index) {
                                        // A null name keeps the earlier fileName.
                                        if (listItem.name != null) {
                                            playlistItem.fileName = listItem.name;
                                        }
                                        playlistItem.title = Utils.truncateName(listItem.name);

                                        Log.d(TAG, "[OnPListEntryReadyListener] existing item ====================");
                                        Log.d(TAG, "id " + playlistItem.id);
                                        Log.d(TAG, "filename " + playlistItem.fileName);
                                        Log.d(TAG, "title " + playlistItem.title);

                                    } else {
                                        playlistItem = new MusicPlaylistItem();

                                        playlistItem.id = listItem.index;
                                        playlistItem.fileName = listItem.name;
                                        playlistItem.title = Utils.truncateName(listItem.name);

                                        device.musicPlaylist.set(position, playlistItem);

                                        Log.d(TAG, "[OnPListEntryReadyListener] new item ====================");
                                        Log.d(TAG, "id " + playlistItem.id);
                                        Log.d(TAG, "filename " + playlistItem.fileName);
                                        Log.d(TAG, "title " + playlistItem.title);
                                        if (playlistItem.id < 1) {
                                            playlistItem.id = 1;
                                        }
                                    }

                                    // Only moves forward, to the highest slot filled so far; it is
                                    // the resume point for the next request.
                                    device.playlistLoadPosition = Math.max(device.playlistLoadPosition, position);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            sendAction("com.fennolor.logic.sbxapplogic.action.REFRESH_SONGLIST");

            // Continue loading only while the device is still in the mode being loaded
            if (musicManager != null && currentFuncMode == device.musicMode && (currentFuncMode == 1 || currentFuncMode == 2)) {
                // With pListSize 12: after slots 0 to 4 the next request starts at 5, then at 10;
                // once slot 11 is filled, 12 equals pListSize and the list is cached. If the
                // position passes the end, neither branch runs.
                int loadPosition = device.playlistLoadPosition;
                int index = loadPosition + 1;
                if (index < pListSize) {
                    requestPListRange(index, 5);
                } else if (index == pListSize) {
                    // The finished list is cached first; folder loading follows only on firmware
                    // that answered a folder status request.
                    saveMusicListToCache(currentFuncMode);
                    if (SbxDevice.IS_NEW_FIRMWARE) {
                        loadNextFolderChunk();
                    }

                }
            }
        }
    };

    /**
     * Appends each folder chunk in arrival order; the folder count so far is the 0-based offset of
     * the next request.
     */
    private BluzManagerData.OnRemoteMusicFoldersReadyListener remoteFoldersListener = new BluzManagerData.OnRemoteMusicFoldersReadyListener() {

        @Override
        public void onReady(List<BluzManagerData.RemoteMusicFolder> folders) {
            Log.d(TAG, "OnRemoteMusicFolderReadyListener onReady");

            try {
                device.musicFolders.addAll(folders);
            } catch (Exception e) {
                e.printStackTrace();
            }

            sendAction("com.fennolor.logic.sbxapplogic.action.REFRESH_SONGLIST");

            if (musicManager != null && currentFuncMode == device.musicMode && (currentFuncMode == 1 || currentFuncMode == 2)) {
                // With 12 folders: counts 0, 5 and 10 each request five more, and at 12 the list
                // is done. A chunk that overshoots the total leaves neither branch to run, so
                // loading stops there.
                int count  = device.musicFolders.size();
                if (count < remoteFolderTotal) {
                    requestRemoteFolders(count, 5);
                } else if (count == remoteFolderTotal) {

                    device.folderCount = remoteFolderTotal;
                    saveMusicFolderToCache(currentFuncMode);

                    // Storing the content id and address with the finished cache lets the next
                    // folder status restore it instead of reloading.
                    BluzPreferences.put(context, "content_change_id", Integer.valueOf(contentChangeId));
                    BluzPreferences.put(context, "key_device_address", device.address);

                }
            }
        }
    };

    /**
     * Receives replies to custom commands; clearing isAwaitingReply ends waitForReply early on the
     * command thread, so the next queued command can go out.
     */
    private BluzManagerData.OnCustomCommandListener customCommandListener = new BluzManagerData.OnCustomCommandListener() {

        @Override
        public void onReady(int flag, int receiveCommand, int receiveState, byte[] data) {

            Log.v(TAG, "[OnCustomCommandListener] reply received.");

            isAwaitingReply = false;

            StringBuilder commandLogString = new StringBuilder();

            for (byte value : data) {
                commandLogString.append(String.format("%02X ", value));
            }
            Log.d(TAG, "######## recv - " + commandLogString);

            handleCustomCommand(data);
        }
    };

    /**
     * Trims a reply to one frame: byte 2 is the unsigned payload length, and the frame is that
     * length plus the three bytes up to and including it. For data[2] = 0x05, 8 bytes are copied;
     * a shorter buffer throws inside the try, is printed, and nothing reaches the protocol
     * manager.
     */
    private void handleCustomCommand(byte[] data) {

        Log.d(TAG, "[customCommandHandling]");
        try {
            int commandLength = Utility.toUnsigned(data[2]);
            byte[] customCommandData = new byte[commandLength + 3];
            System.arraycopy(data, 0, customCommandData, 0, commandLength + 3);
            protocolMgr.handlePacket(customCommandData, customCommandData.length);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Tracks connection events for the current device only; isDiscover follows the discovery start
     * and finish callbacks, and isToConnect marks a connect that began while discovery was
     * running.
     */
    private IBluzDevice.OnDiscoveryListener discoveryListener = new IBluzDevice.OnDiscoveryListener() {
        private boolean     isDiscover               = false;
        private boolean     isToConnect = false;

        @Override
        public void onFound(BluetoothDevice device) {
            Log.d(TAG, "[onFound] " + device.getName());
        }

        @Override
        public void onConnectionStateChanged(BluetoothDevice device, int state) {

            try {

                Log.d(TAG, "device " + device);
                Log.d(TAG, "state " + state);

                // Events for another address, or while SbxDevice.state is not 0, leave
                // connectionState unchanged and send no broadcast.
                if (device == null) {
                    return;
                } else if (device.getAddress() == null || !device.getAddress().equalsIgnoreCase(BluzSocket.this.device.address)) {
                    return;
                } else if (BluzSocket.this.device.state != 0) {
                    return;
                }

                Log.d(TAG, "[onConnectionStateChanged] " + state);

                switch (state) {
                case 11: {
                    Log.d(TAG, "[onConnectionStateChanged] CONNECTED.");
                    connectionState = 11;
                    isToConnect = false;
                    SbxDeviceManager.activeDeviceName = device.getName();
                    break;
                }
                case 12: {
                    Log.d(TAG, "[onConnectionStateChanged] CONNECTING.");
                    connectionState = 12;
                    isToConnect = false;

                    // A device that reports connecting while discovery is still running is not yet
                    // connected, so the manager is asked to refresh in 3000 ms.
                    if (this.isDiscover) {
                        // while CONNECTING if we still in discover state, that
                        // means we are not connected yet
                        isToConnect = true;
                        BluzSocket.this.deviceManager.scheduleRefresh(3000);
                    }
                    break;
                }

                case 13: {
                    Log.d(TAG, "[onConnectionStateChanged] DISCONNECTED.");
                    connectionState = 13;

                    isToConnect = false;

                    break;
                }

                // An SPP error releases the manager and connector; the refresh is scheduled again
                // only if the connect began during discovery.
                case 14: {
                    Log.e(TAG, "[onConnectionStateChanged] SPP_ERROR!!!!!!!!!!!!!!!!");
                    connectionState = 14;
                    releaseBluzManager();
                    releaseBluzConnector();
                    if (isToConnect) {
                        isToConnect = false;

                        BluzSocket.this.deviceManager.scheduleRefresh(3000);
                    }
                    isToConnect = false;
                    break;
                }
                // Any other state is treated as a disconnect and releases the manager and
                // connector.
                default: {
                    connectionState = 13;
                    isToConnect = false;
                    // release resources
                    releaseBluzManager();
                    releaseBluzConnector();
                    break;
                }
                }
                // Each accepted event broadcasts the resulting state: 11 connected, 12 connecting,
                // 13 disconnected, 14 SPP error.
                sendActionWithExtra("com.fennolor.logic.sbxapplogic.action.OnConnectionStateChanged", "connectionState", connectionState);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onDiscoveryStarted() {
            Log.d(TAG, "[onDiscoveryStarted]");
            this.isDiscover = true;
        }

        @Override
        public void onDiscoveryFinished() {
            Log.d(TAG, "[onDiscoveryFinished]");
            this.isDiscover = false;
        }

    };

    /**
     * Connector callbacks: connecting builds the manager and OTA updater, disconnecting tears down
     * the manager, connector, updater and command thread.
     */
    private IBluzDevice.OnConnectionListener connectionListener = new IBluzDevice.OnConnectionListener() {

        @Override
        public void onConnected(BluetoothDevice btDevice) {
            Log.d(TAG, "*******************************************");
            Log.d(TAG, "Connected");
            Log.d(TAG, "*******************************************");
            if (btDevice != null) {

                if (btDevice.getAddress() != null
                        && !btDevice.getAddress().equalsIgnoreCase(
                                BluzSocket.this.device.address)) {

                    SbxDevice mNewSBXDevice = new SbxDevice();
                    mNewSBXDevice.clear();

                    mNewSBXDevice.type = 2;
                    mNewSBXDevice.name = btDevice.getName();
                    mNewSBXDevice.friendlyName = BluetoothUtils
                            .getBluetoothFriendlyName(btDevice);
                    mNewSBXDevice.address = btDevice.getAddress();
                    mNewSBXDevice.bluetoothDevice = btDevice;
                }
            }

            SbxDeviceManager.activeDeviceName = btDevice.getName();

            // The manager is created before the OTA updater because initOtaUpdater registers its
            // data listener on bluzManager and skips that when it is null; the state turns
            // connected only after both.
            createBluzManager();
            initOtaUpdater();
            connectionState = 11;
            sendAction("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected");

        }

        @Override
        public void onDisconnected(BluetoothDevice device) {
            Log.d(TAG, "*******************************************");
            Log.d(TAG, "Disconnected");
            Log.d(TAG, "*******************************************");

            // State and broadcast come first, so receivers see the disconnect before the manager
            // is released.
            connectionState = 13;
            sendAction("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");

            releaseBluzManager();
            releaseBluzConnector();
            releaseOta();

            try {
                stopCommandHandler();
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }

    };

    /**
     * The thread and handler are created together in startCommandHandler and set to null together
     * in stopCommandHandler, under this object's lock; the handler also runs the delayed folder
     * status retries.
     */
    private HandlerThread       commandThread                = null;
    private Handler commandHandler               = null;

    /**
     * Key for outgoing custom commands, used by both the queued sends and sendControl.
     */
    private final int           sendCommandKey               = BluzManager.buildKey(4, 0x88);
    private final int           queryCommandKey              = BluzManager.buildKey(5, 0x88);

    /**
     * Creates the thread only when none exists, so the call on connect keeps a running thread and
     * its queue. handleMessage runs on that thread, so waitForReply blocks only it and commands go
     * out in order, one per reply or timeout.
     */
    @SuppressLint("HandlerLeak")
    private synchronized void startCommandHandler() {

        if (commandThread == null) {
            commandThread = new HandlerThread(TAG);
            commandThread.start();

            Looper commandLooper = commandThread.getLooper();
            commandHandler = new Handler(commandLooper) {

                @Override
                public void handleMessage(Message msg) {
                    try {
                        // For the two device models DeviceUtils checks here, every queued message
                        // is dropped without being sent.
                        if (DeviceUtils.isMuvo2(device.name) || DeviceUtils.isChrono(device.name)) {
                            return;
                        }

                        switch (msg.what) {

                        case MSG_SEND_CUSTOMCOMMAND: {
                            Log.d(TAG, "[MSG_SEND_CUSTOMCOMMAND]");
                            try {
                                byte updatedcommandKeycommandData[] = (byte[])msg.obj;
                                if (updatedcommandKeycommandData != null) {
                                    StringBuilder commandLogString = new StringBuilder();
                                    for (byte b : updatedcommandKeycommandData) {
                                        commandLogString.append(String.format("%02X ", b));
                                    }
                                    Log.d(TAG, "[MSG_SEND_CUSTOMCOMMAND] ######## send - " + commandLogString);
                                }
                                if (updatedcommandKeycommandData != null && updatedcommandKeycommandData.length > 0) {
                                    // A command queued before the manager exists, or after it is
                                    // released, is dropped.
                                    if (bluzManager != null) {
                                        bluzManager.sendCustomCommand(sendCommandKey, 0x00, 0x00, updatedcommandKeycommandData);
                                        // Blocks this thread for up to replyWaitMs, 500 ms, before
                                        // the next queued command is handled.
                                        waitForReply(replyWaitMs);

                                    }
                                }
                            } catch (Throwable tr) {
                                tr.printStackTrace();
                            }
                            break;
                        }
                        }
                    } catch (Throwable tr) {
                        tr.printStackTrace();
                        Log.e(TAG, "[mCustomCommandHandler] error.");
                    }
                }
            };
        }
    }

    /**
     * Pending sends are removed before quit; quit also discards any remaining queued work,
     * including delayed folder status retries.
     */
    private synchronized void stopCommandHandler() {
        if (commandThread != null) {

            if (commandHandler != null) {
                for (int i = 0; i < 1; ++i) {
                    commandHandler.removeMessages(i);
                }
            }

            commandThread.quit();
            commandThread = null;
            commandHandler = null;
        }
    }

    /**
     * Polls the flag every 10 ms: with 500 ms, the budget reaches 0 after 50 sleeps and the loop
     * ends. An interrupt also ends the wait. Returns true only if customCommandListener cleared
     * the flag in time; the flag is false on return.
     */
    private boolean waitForReply(int timeoutMs) {

        // true when reply was successfully received
        // false when the timeout is reached

        isAwaitingReply = true;
        replyTimeoutLeft = timeoutMs;
        while (true) {
            if (!isAwaitingReply) {
                break;
            } else if (replyTimeoutLeft <= 0) {
                break;
            }
            replyTimeoutLeft -= 10;
            try {
                Thread.sleep(10);
                continue;
            } catch (InterruptedException e) {
            }
            break;
        }
        if (isAwaitingReply) {
            Log.e(TAG, "[waitForReply] - Timed Out!!");
        }
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
        }
        boolean hasReplied = true;
        if (isAwaitingReply) {
            hasReplied = false;
        }
        isAwaitingReply = false;
        return hasReplied;
    }

    /**
     * Listeners are attached only when a connector is first obtained; an existing connector is
     * left as it is.
     */
    private void initBluzConnector() {

        Log.v(TAG, "[initBluzConnector]");

        if (bluzDevice == null) {

            bluzDevice = getBluzConnector();

            if (bluzDevice != null) {
                Log.d(TAG, "mBluzConnector not null");
                bluzDevice.setOnConnectionListener(connectionListener);
                bluzDevice.setOnDiscoveryListener(discoveryListener);
            }
        }
    }

    /**
     * Used on firmware that does not answer folder status requests: it compares the stored address
     * and the cached load position of the current mode to decide whether the playlist is restored
     * from preferences or reloaded from the device.
     */
    private void syncPListCache() {

        boolean            isChanged            = bluzManager.isContentChanged();
        String             lastDeviceAddress    = device.address;
        // isSKBChanged is true when the stored address equals the current one, meaning the same
        // device was used last; the address is stored right after for the next call.
        boolean            isSKBChanged         = lastDeviceAddress.equalsIgnoreCase((String) BluzPreferences.get(context, "key_device_address", ""));
        BluzPreferences.put(context, "key_device_address", lastDeviceAddress);

        int    func            = device.musicMode;
        bluzManager.getMusicFolderList();

        // A fully loaded list has a cached load position of its size minus one, so subtracting one
        // makes the two comparable: 20 tracks give 19 against a stored 19.
        int     listSize                = musicManager.getPListSize() - 1;
        boolean isMusicListChanged        = false;
        boolean isEqualCacheSize          = true;
        switch (func) {
            case 1: {

                int musicListCacheSize = ((Integer) BluzPreferences.get(context, "music_plist_loadpos", Integer.valueOf(-1)))
                        .intValue();

                // A stored -1, or no entry, means no cache for this mode, so the list must be
                // reloaded.
                if (musicListCacheSize != -1) {
                    if (!(listSize == musicListCacheSize)) {
                        isMusicListChanged = true;
                        isEqualCacheSize   = false;
                    }
                } else {
                    isMusicListChanged = true;
                    isEqualCacheSize   = false;
                }
                break;
            }
            case 2: {

                int musicListCacheSize = ((Integer) BluzPreferences.get(context, "uhost_plist_loadpos", Integer.valueOf(-1)))
                        .intValue();
                if (musicListCacheSize != -1) {
                    if (!(listSize == musicListCacheSize)) {
                        isMusicListChanged = true;
                        isEqualCacheSize   = false;
                    }
                } else {
                    isMusicListChanged = true;
                    isEqualCacheSize   = false;
                }
                break;
            }
            case 10: {

                int musicListCacheSize = ((Integer) BluzPreferences.get(context, "crecord_plist_loadpos", Integer.valueOf(-1)))
                        .intValue();
                if (musicListCacheSize != -1) {
                    if (!(listSize == musicListCacheSize)) {
                        isMusicListChanged = true;
                        isEqualCacheSize   = false;
                    }
                } else {
                    isMusicListChanged = true;
                    isEqualCacheSize   = false;
                }

                break;
            }
            case 9: {

                int musicListCacheSize  = ((Integer) BluzPreferences.get(context, "urecord_plist_loadpos", Integer.valueOf(-1))).intValue();
                if (musicListCacheSize != -1) {
                    if (!(listSize == musicListCacheSize)) {
                        isMusicListChanged = true;
                        isEqualCacheSize   = false;
                    }
                } else {
                    isMusicListChanged = true;
                    isEqualCacheSize   = false;
                }

                break;
            }
            default: {
                break;
            }
        }

        // reload from the device when the device, its content or the playlist size changed,
        // otherwise restore the cached list
        if (!isSKBChanged || isChanged || !isEqualCacheSize) {
            Log.d(TAG, "getPList() content change  isChanged " + isChanged + " isPListUpdate " + isMusicListChanged);
            device.musicPlaylist.clear();

            // The stored cache is wiped only for a new device or changed content; a size change
            // alone reloads over it, and the cache is overwritten when the load finishes.
            if (isChanged || !isSKBChanged) {
                resetMusicListCache(func);
            }
            loadNextPListChunk();
        } else {
            // sync cache to view
            Log.d(TAG, "getPList() nothing change ");

            restoreMusicListFromCache(func);

            sendAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
        }
    }

    /**
     * Starts or resumes the playlist load in card or USB host mode. Returns false only when the
     * music manager is missing or not ready; in other modes it does nothing and still returns
     * true.
     */
    private boolean loadNextPListChunk(){

        if (musicManager == null || !isMusicManagerReady) {
            return  false;
        }
        currentFuncMode = device.musicMode;
        if ((currentFuncMode == 1) || (currentFuncMode == 2)) {
           pListSize = musicManager.getPListSize();

           // Resizing keeps the existing slots and load position when the size is unchanged, so a
           // partly loaded list resumes where it stopped.
           prepareMusicList(pListSize);
           int loadPosition = device.playlistLoadPosition;
           int index = loadPosition + 1;
           // With pListSize 12, a fresh list (load position -1) asks for slots 0 to 4; a restored
           // complete list (load position 11) skips straight to caching.
           if (index < pListSize) {
                int loadingSize = 5;
                requestPListRange(index, loadingSize);
            } else if (index == pListSize) {
                if (SbxDevice.IS_NEW_FIRMWARE) {
                    loadNextFolderChunk();
                }
               saveMusicListToCache(currentFuncMode);
            }
        }
        return true;
    }

    /**
     * Starts or resumes folder loading in card or USB host mode from the current folder count;
     * when the count already matches the total, it records the count and stores the cache, content
     * id and address.
     */
    private boolean loadNextFolderChunk(){
        if (musicManager == null || !isMusicManagerReady) {
            return  false;
        }
        currentFuncMode = device.musicMode;
        if (currentFuncMode == 1 || currentFuncMode == 2) {
            int count  = device.musicFolders.size();
            if (count < remoteFolderTotal) {
                int index = count;
                int loadingSize = 5;
                requestRemoteFolders(index, loadingSize);
            } else if (count == remoteFolderTotal) {
                device.folderCount = remoteFolderTotal;
                saveMusicFolderToCache(currentFuncMode);
                BluzPreferences.put(context, "content_change_id", Integer.valueOf(contentChangeId));
                BluzPreferences.put(context, "key_device_address", device.address);
            }
        }
        return true;
    }

    /**
     * The service UUID is set on the factory before asking it for an SPP-only connector; an
     * existing connector is returned unchanged.
     */
    private IBluzDevice getBluzConnector() {

        Log.v(TAG, "[getBluzConnector]");

        if (bluzDevice == null) {

            BluzDeviceFactory.setUUID(getServiceUuid());
            bluzDevice = BluzDeviceFactory.getDevice(context, "SPP_ONLY");
        }
        return bluzDevice;
    }

    /**
     * Without a connector no manager is made and every readiness flag is cleared; with one, a
     * manager is built whose ready callback finishes the setup.
     */
    private synchronized void createBluzManager() {

        Log.v(TAG, "[createBluzManager]");

        if (bluzDevice == null) {

            Log.d(TAG, "mBluzConnector is null");
            bluzManager = null;

            isManagerReady = false;
            isMusicManagerReady = false;
            isCardReady = false;
            isUsbReady = false;
            isRecordReady = false;

        } else {
            Log.d(TAG, "create Bluz Manager ********");
            isManagerReady = false;

            bluzManager = new BluzManager(context, bluzDevice, new BluzManagerData.OnManagerReadyListener() {
                @Override
                public void onReady() {
                    // The helper holds the manager that setupBluzManager starts the music manager on.
                    musicListHelper = new MusicListHelperAvenger(bluzManager);
                    // Listeners are registered before isManagerReady turns true.
                    setupBluzManager();

                    Log.d(TAG, "[createBluzManager] " + "onReady !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

                    isManagerReady = true;
                }
            });
        }
    }

    /**
     * Runs once the manager is ready: sets the device clock, marks the app in the foreground, and
     * registers the message, mode, hotplug, effect and custom command listeners.
     */
    private synchronized void setupBluzManager() {

        Log.v(TAG, "[setupBluzManager]");

        if (bluzManager == null) {

            Log.d(TAG, "mBluzManager is null");

        } else {

            bluzManager.setSystemTime();
            bluzManager.setForeground(true);

            MusicListHelperAvenger.initMusicManager();
            Log.d(TAG, "TAG RECENT ERROR: Bluz outside else MusicListHelperAvenger.initMusicManager();");

            bluzManager.setOnMessageListener(new BluzManagerData.OnMessageListener() {

                @Override
                public void onCancel() {
                    Log.v(TAG, "onCancel");
                }

                @Override
                public void onDialog(int id, int cmd, BluzManagerData.CallbackListener listener) {
                    Log.v(TAG, "onDialog show");
                }

                @Override
                public void onToast(int id) {
                    Toast.makeText(context, "", Toast.LENGTH_LONG).show();
                }
            });

            bluzManager.setOnGlobalUIChangedListener(new BluzManagerData.OnGlobalUIChangedListener() {

                // Maps the device's mode to device.musicMode and starts a fresh list for the new
                // mode.
                @Override
                public void onModeChanged(int mode) {

                    Log.v(TAG, "onModeChanged = " + mode);

                    Log.v(TAG, "onModeChanged = " + mode);

                    switch (mode) {
                    case 0: {

                        Log.d(TAG, "FuncMode.A2DP");
                        device.musicMode = 0;

                        break;
                    }
                    case 1: {

                        Log.d(TAG, "FuncMode.CARD");
                        device.musicMode = 1;

                        break;
                    }
                    case 2: {

                        Log.d(TAG, "FuncMode.USB");
                        device.musicMode = 2;

                        break;
                    }
                    case 3: {

                        Log.d(TAG, "FuncMode.LINEIN");
                        device.musicMode = 3;

                        break;
                    }
                    case 5: {
                        Log.d(TAG, "FuncMode.USOUND");
                        device.musicMode = 5;

                        break;
                    }
                    case 9: {
                        Log.d(TAG, "FuncMode.URECORD");
                        device.musicMode = 9;

                        break;
                    }
                    case 10: {
                        Log.d(TAG, "FuncMode.CRECORD");
                        device.musicMode = 10;

                        break;
                    }
                    case 16: {
                        // The charging mode has no music source, so musicMode becomes -1 like any
                        // unknown mode.
                        Log.d(TAG, "FuncMode.CHARGE");
                        device.musicMode = -1;
                        break;
                    }
                    case 13: {
                        Log.d(TAG, "FuncMode.CARDREC");
                        device.musicMode = 13;
                        break;
                    }
                    case 21: {
                        Log.d(TAG, "FuncMode.UHOSTREC");
                        device.musicMode = 21;
                        break;
                    }

                    default: {
                        device.musicMode = -1;
                        break;
                    }

                    }

                    // The raw mode is stored unmapped, so while charging these hold 16 while
                    // musicMode is -1.
                    device.activeDeviceMode = mode;
                    device.currentMode = mode;
                    device.currentSource = mode;

                    // Clearing the lists and setting the load position to -1 makes the new mode's
                    // load start at slot 0.
                    synchronized (device.musicPlaylist) {
                        device.musicPlaylist.clear();
                    }
                    synchronized (device.musicFolders) {
                        device.musicFolders.clear();
                    }
                    device.playlistPosition = 0;
                    device.playlistLoadPosition = -1;
                    device.folderCount = -1;

                    // The card and the drive each get their music manager; its ready listener loads their lists.
                    if ((mode == 1 || mode == 2) && bluzManager != null) {
                        // Readiness is cleared first so no load runs on the new manager until
                        // MusicManagerReadyListener reports it ready.
                        isMusicManagerReady = false;
                        musicManager = bluzManager.getMusicManager(new MusicManagerReadyListener(BluzSocket.this));
                        musicManager.setOnMusicUIChangedListener(musicUiListener);
                        musicManager.setOnMusicEntryChangedListener(musicEntryListener);
                    }

                    sendAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE");
                    sendAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
                }
                @Override
                public void onVolumeChanged(int volume, boolean isMute)
                {
                    device.volume = volume;
                    device.volumeLevel = volume;

                    Log.d(TAG, "[onVolumeChanged] volume " + volume);
                    // Muting follows the level alone: 0 or below counts as muted.
                    if ((volume <= 0)){

                        device.muted = true;
                        Log.d(TAG, "onVolumeChanged is mute ");
                    } else{
                        device.muted = false;
                        Log.d(TAG, "onVolumeChanged is not mute ");
                    }
                    sendAction("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL");
                }
                @Override
                public void onEQChanged(int mode) {
                }

                @Override
                public void onBatteryChanged(int level, boolean isCharging) {

                    Log.d(TAG, "onBatteryChanged " + String.valueOf(isCharging) + " " + level);
                }
            });

            bluzManager.setOnHotplugChangedListener(new BluzManagerData.OnHotplugChangedListener() {

                @Override
                public void onCardChanged(boolean isReady) {

                    Log.d(TAG, "onCardChanged " + isReady);
                    if (hotplugStates[0] != isReady) {
                        hotplugStates[0] = isReady;
                    }

                    // On card removal the card's folder cache and its list caches for modes 1 and
                    // 10 are dropped, and the playing info is reset if a card mode is active.
                    if (!isReady) {
                        device.clearCardMusic();
                        resetMusicFolderCache(1);
                        resetMusicListCache(1);
                        resetMusicListCache(10);

                        if ((device.musicMode == 1) || (device.musicMode == 10)) {
                            device.resetMusicInfo();
                        }
                    }

                    sendAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_ENABLE");
                    sendAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
                }

                @Override
                public void onLineinChanged(boolean isReady) {

                    Log.d(TAG, "onLineinChanged " + isReady);
                    if (hotplugStates[2] != isReady) {
                        hotplugStates[2] = isReady;
                    }
                }

                @Override
                public void onUhostChanged(boolean isReady) {
                    Log.d(TAG, "onUhostChanged " + isReady);

                    Log.d(TAG, "onUhostChanged " + isReady);

                    if (hotplugStates[1] != isReady) {
                        hotplugStates[1] = isReady;
                    }

                    // On USB host removal the list caches for modes 2 and 9 are dropped, and the
                    // playing info is reset if a USB host mode is active.
                    if (!isReady) {
                        device.clearUhostMusic();
                        resetMusicListCache(2);
                        resetMusicListCache(9);

                        if ((device.musicMode == 2) || (device.musicMode == 9)) {
                            device.resetMusicInfo();
                        }
                    }

                    sendAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_ENABLE");
                }

                @Override
                public void onUSBSoundChanged(boolean isReady) {
                    Log.d(TAG, "onUSBSoundChanged " + isReady);
                    Log.d(TAG, "onUSBSoundChanged " + isReady);
                    if (hotplugStates[3] != isReady) {
                        hotplugStates[3] = isReady;
                    }

                    // For the device models DeviceUtils checks here, plugging in USB sound
                    // switches the device to mode 5.
                    if (DeviceUtils.isIroarGo(device.name) || DeviceUtils.isKatanaOrEdge(device.name)) {
                        if (isReady) {
                            Log.d(TAG, "onUSBSoundChanged insert");
                            setMode(5);
                        } else {
                            Log.d(TAG, "onUSBSoundChanged eject");
                        }
                    }

                    sendAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_ENABLE");
                }

            });

            // The effect callbacks only log the EQ mode and the PEQ option.
            bluzManager.setOnDAEChangedListener(new BluzManagerData.OnDAEChangedListener() {

                @Override
                public void onDAEModeChanged(int daeMode) {
                    switch (daeMode) {
                    case 1: {
                        Log.d(TAG, "DAEMode.EQ");
                        break;
                    }

                    default:
                        break;
                    }

                }

                @Override
                public void onDAEOptionChanged(byte daeOption) {
                    switch (daeOption) {
                    case 8: {
                        Log.d(TAG, "DAEOption.PEQ");
                        break;
                    }

                    default:
                        break;
                    }
                }
            });
            if (bluzManager != null) {
                // Registered last, so replies are handled only from this point on.
                bluzManager.setOnCustomCommandListener(customCommandListener);
            }

        }
    }

    /**
     * The mode listener is detached before release so no mode change is handled against a released
     * manager; the readiness flags and the library database handle are then cleared. Does nothing
     * when no manager exists.
     */
    private void releaseBluzManager() {

        Log.v(TAG, "[releaseBluzManager]");

        if (bluzManager != null) {
            bluzManager.setOnGlobalUIChangedListener(null);
            bluzManager.release();
            bluzManager = null;

            isManagerReady = false;
            isMusicManagerReady = false;
            isCardReady = false;
            isUsbReady = false;
            isRecordReady = false;

            musicLibraryDb = null;
        }
    }

    /**
     * Listeners are detached before release so no connection callback reaches this object
     * afterwards.
     */
    private void releaseBluzConnector() {

        Log.v(TAG, "[releaseBluzConnector]");

        if (bluzDevice != null) {
            bluzDevice.setOnConnectionListener(null);
            bluzDevice.setOnDiscoveryListener(null);
            bluzDevice.release();
            bluzDevice = null;
        }
    }

    /**
     * The updater is static, so this releases it for every instance.
     */
    private void releaseOta(){
        Log.i(TAG, "releaseOta");

        if (otaUpdater != null) {
            otaUpdater.release();
            otaUpdater = null;
        }

    }

    /**
     * Only the mode codes listed below are sent to the device; any other value, or a call with no
     * manager, is dropped. device.musicMode changes only in onModeChanged.
     */
    public synchronized void setMode(int mode){

        int setI;
        switch (mode) {
        case 0: {
            setI = 0;
            break;
        }
        case 1: {
            setI = 1;
            break;
        }
        case 2: {
            setI = 2;
            break;
        }
        case 3: {
            setI = 3;
            break;
        }
        case 4: {
            setI = 4;
            break;
        }
        case 5: {
            setI = 5;
            break;
        }
        case 8: {
            setI = 8;
            break;
        }
        case 9: {
            setI = 9;
            break;
        }
        case 10: {
            setI = 10;
            break;
        }
        case 13: {
            setI = 13;
            break;
        }
        case 21: {
            setI = 21;
            break;
        }
        default: {
            setI = -1;
            break;
        }
        }

        if (bluzManager != null && setI >= 0) {

            Log.d(TAG, "mBluzManager setMode " + setI);

            bluzManager.setMode(setI);
        }
    }

    /**
     * Sends a control pair as the two arguments of a custom command that carries no frame.
     */
    public synchronized void sendControl(int arg1, int arg2) {
        if (bluzManager != null) {
            bluzManager.sendCustomCommand(sendCommandKey, arg1, arg2, new byte[0]);
        }
    }

    /**
     * Turns a 0-based list position into the device's 1-based index: position 5 with limit 5 asks
     * for entries 6 to 10, which arrive in pListEntryListener.
     */
    public synchronized void requestPListRange (int position, int limit) {
        if (musicManager != null) {
            musicManager.getPList(position + 1, limit, pListEntryListener);
        }
    }

    @Override
    public void setHandler(Handler handler) {
        super.setHandler(handler);
    }

    /**
     * Lets a caller install the manager pair; it starts the folder status request before
     * registering the UI and entry listeners, and uses musicManager directly, so it must not be
     * null.
     */
    public void setMusicManager(IMusicManager musicManager, boolean isMusicManagerReady,BluzManager bluzManager) {
        this.bluzManager = bluzManager;
        this.musicManager = musicManager;
        this.isMusicManagerReady = isMusicManagerReady;
        requestRemoteFoldersStatus();
        this.musicManager.setOnMusicUIChangedListener(musicUiListener);


        this.musicManager.setOnMusicEntryChangedListener(musicEntryListener);
        Log.d(TAG, "mMusicManager =" + musicManager.toString());
        Log.d(TAG, "mIsMusicManagerReady =" + String.valueOf(isMusicManagerReady));
    }

    public void sendAction(String action) {
        Intent intent = new Intent();
        // Setting the package keeps the broadcast inside this app.
        intent.setPackage(context.getPackageName());
        intent.setAction(action);
        context.sendBroadcast(intent);
    }
    /**
     * The command thread is started first so frames written right after connecting have a queue;
     * without a Bluetooth device on the record nothing is connected.
     */
    @Override
    public synchronized void connect(String address, int mode, String deviceName) {
        Log.d(TAG, "connect");
        try {
            startCommandHandler();
            if (device != null) {
                device.deviceName = deviceName;
                if (device.bluetoothDevice != null) {
                    Log.d(TAG, "BLUETOOTHDEVICE is not null");
                    BluetoothDevice btdevice = device.bluetoothDevice;
                    initBluzConnector();
                    if (bluzDevice != null) {
                        bluzDevice.connect(btdevice);
                    }
                } else {
                    Log.d(TAG, "BLUETOOTHDEVICE is null");
                }
            } else {
                Log.d(TAG, "mDevice is null");
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    public void sendActionWithExtra(String action,String key,int mode){
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction(action);
        // A null key sends the broadcast with no extra.
        if (key != null){
            intent.putExtra(key, mode);
        }
        context.sendBroadcast(intent);
    }
    @Override
    public synchronized void write(byte[] data, int arp, int count) {
        // The whole array is queued; arp and count are not read.
        postCustomCommand(data);
    }

    /**
     * Queues only while the remote manager reports a connection and the command thread exists,
     * otherwise the data is dropped. The message holds the caller's array itself, so it must not
     * be changed before the command thread sends it.
     */
    private synchronized void postCustomCommand(byte[] data) {
        if (deviceManager.isRemoteConnected()) {
            if (commandHandler != null) {
                commandHandler.sendMessage(commandHandler.obtainMessage(MSG_SEND_CUSTOMCOMMAND, 0, 0, data));
            }
        }
    }

    /**
     * Both states come from connectionState: 12 connecting, 11 connected.
     */
    @Override
    public synchronized boolean isConnecting() {
        return (connectionState == 12);
    }

    @Override
    public synchronized boolean isConnected() {
        return (connectionState == 11);
    }

    /**
     * Selects a song and plays it when needed; returns false when there is no music manager or the
     * selected song is already playing. During a mode switch the range check and the play are left
     * to the next entry change.
     */
    public synchronized boolean playMusic(int index, String name, boolean changingMode) {
        boolean success = true;
        Log.d(TAG, "playMusic ID " + index);
        playedIndex = index;
        playedFileName = name;
        isChangingModeAndTriggerPlay = changingMode;
        isChangingMode = changingMode;

        listSize = deviceManager.getRemoteManager().getMusicListSize();

        if (musicManager != null) {
            isTappedSong = true;

            Log.d(TAG, "mIsChangingModeAndTriggerPlay " + isChangingModeAndTriggerPlay);
            Log.d(TAG, "listSize " + listSize);
            Log.d(TAG, "mPlayedIndex " + playedIndex);
            Log.d(TAG, "getSongPosition(mPlayedIndex)  " + getSongPosition(playedIndex));

            // With listSize 10 and index 12 the position is 11, more than 10, so an error is sent
            // and nothing is selected; a position equal to listSize still passes.
            if (!isChangingModeAndTriggerPlay && (listSize != -1)) {
                Log.d(TAG, "song position " + getSongPosition(playedIndex) + " mPlayIndex " + playedIndex
                        + " listSize " + listSize);
                if (getSongPosition(playedIndex) > listSize) {
                    sendActionWithExtra("com.fennolor.logic.sbxapplogic.action.REFRESH_ERROR", errorMessageKey, 0);
                    Log.d(TAG, " is not changing mode and index out of bound error");
                    isTappedSong = false;
                    // Returns true here even though nothing was played.
                    return success;
                }
            }

            musicManager.select(index);

            Log.d(TAG, "id " + index);
            Log.d(TAG, "title " + name);

            // play is called only when the selected index is already the current entry of the
            // active source and it is not playing; for any other index success stays true after
            // select alone.
            int func = device.musicMode;
            if (func == 1 && device.sdIndex == index) {
                if (device.sdPlayState != 1) {
                    musicManager.play();
                    success = true;
                } else {
                    success = false;
                }
            } else if (func == 2 && device.uhostIndex == index) {
                if (device.uhostPlayState != 1) {
                    musicManager.play();
                    success = true;
                } else {
                    success = false;
                }
            } else if (func == 10 && device.sdIndex == index) {
                if (device.sdPlayState != 1) {
                    musicManager.play();
                    success = true;
                } else {
                    success = false;
                }
            } else if (func == 9 && device.uhostIndex == index) {
                if (device.uhostPlayState != 1) {
                    musicManager.play();
                    success = true;
                } else {
                    success = false;
                }
            }
        } else {
            success = false;
        }
        return success;
    }

    @Override
    public synchronized void sendBytes(byte[] data) {
        postCustomCommand(data);
    }

    /**
     * Only loop codes 0, 1 and 3 reach the device; others are dropped.
     */
    public synchronized void setLoopMode(int mode) {

        int setI;
        switch (mode) {
        case 3: {
            setI = 3;
            break;
        }
        case 0: {
            setI = 0;
            break;
        }
        case 1: {
            setI = 1;
            break;
        }

        default: {
            setI = -1;
            break;
        }
        }

        if (musicManager != null && setI >= 0) {
             musicManager.setLoopMode(setI);
        }
    }

    /** The drive player's keys, to the music manager that plays its tracks. */
    public synchronized void play() {
        if (musicManager != null) {
            musicManager.play();
        }
    }

    public synchronized void pause() {
        if (musicManager != null) {
            musicManager.pause();
        }
    }

    public synchronized void next() {
        if (musicManager != null) {
            musicManager.next();
        }
    }

    public synchronized void previous() {
        if (musicManager != null) {
            musicManager.previous();
        }
    }

    /**
     * Converts the 0-based folder offset to the device's 1-based index; the folders arrive in
     * remoteFoldersListener.
     */
    public synchronized void requestRemoteFolders(int position, int limit) {
        if (musicManager != null) {
            musicManager.getRemoteMusicFolders(position + 1, limit, remoteFoldersListener);
        }
    }

    /**
     * Index 1 gives 0 and index 12 gives 11; 0 and negative indexes clamp to 0.
     */
    public synchronized int getSongPosition(int index) {
        // device indices are 1-based, list positions 0-based
        return Math.max((index - 1), 0);
    }

    public synchronized String getDeviceName() {
        return device.name;
    }

    /**
     * Same teardown as onDisconnected, but sends no broadcast; the connector is released inline.
     */
    @Override
    public synchronized void disconnect(){
        Log.v(TAG, "[cancel]");

        connectionState = 13;
        releaseBluzManager();
        releaseOta();
        try {
            stopCommandHandler();
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

        if (bluzDevice != null) {
            bluzDevice.setOnConnectionListener(null);
            bluzDevice.setOnDiscoveryListener(null);
            bluzDevice.release();
            bluzDevice = null;
        }

    }

    /**
     * Removes the cached list and load position for modes 1, 2, 10 or 9, then stores the current
     * content change id whatever the mode.
     */
    public synchronized void resetMusicListCache(int savedFuncMode) {
        try {
            synchronized (device.musicPlaylist) {
                if (savedFuncMode == 1) {
                    BluzPreferences.remove(context, "music_plist");
                    BluzPreferences.remove(context, "music_plist_loadpos");
                } else if (savedFuncMode == 2) {
                    BluzPreferences.remove(context, "uhost_plist");
                    BluzPreferences.remove(context, "uhost_plist_loadpos");
                } else if (savedFuncMode == 10) {
                    BluzPreferences.remove(context, "crecord_plist");
                    BluzPreferences.remove(context, "crecord_plist_loadpos");
                } else if (savedFuncMode == 9) {
                    BluzPreferences.remove(context, "urecord_plist");
                    BluzPreferences.remove(context, "urecord_plist_loadpos");
                }
            }
            BluzPreferences.put(context, "content_change_id", Integer.valueOf(contentChangeId));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "[resetMusicListCache]");
        Log.d(TAG, "[resetMusicListCache] MUSIC_PLAYLIST.size " + device.musicPlaylist.size());
        Log.d(TAG, "[resetMusicListCache] MUSIC_PLAYLIST_LOADPOSITION " + device.playlistLoadPosition);
    }


    /**
     * Removes the cached folder list and size; only modes 1 and 2 have a folder cache.
     */
    public synchronized void resetMusicFolderCache(int savedFuncMode) {
        try {
            synchronized (device.musicFolders) {
                if (savedFuncMode == 1) {
                    BluzPreferences.remove(context, "sdcard_music_folder_list");
                    BluzPreferences.remove(context, "sdcard_music_folder_size");
                } else if (savedFuncMode == 2) {
                    BluzPreferences.remove(context, "uhost_music_folder_list");
                    BluzPreferences.remove(context, "uhost_music_folder_size");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "[resetMusicFolderCache]");
        Log.d(TAG, "[resetMusicFolderCache] MUSIC_FOLDER.size " + device.musicFolders.size());
    }


    /**
     * Returns the field itself, so later hotplug changes show up in the returned array.
     */
    public boolean[] getHotplugStates() {
        return this.hotplugStates;
    }

    /**
     * Asks the device for its folder scan status and, from the stored content id, address and
     * folder cache size, either reloads the lists for the current mode or restores them from
     * preferences.
     */
    public void requestRemoteFoldersStatus() {
        Log.d(TAG, "getRemoteMusicFoldersStatus() called");
        // The mode is captured at request time, so the caches of that mode are used even if the
        // mode changes before the answer.
        final int funcMode = device.musicMode;
        musicManager.getRemoteMusicFoldersStatus(new BluzManagerData.OnRemoteMusicFoldersStatusListener() {
            @Override
            public void onSuccess(BluzManagerData.RemoteMusicFoldersStatus status) {

                // Any answer marks the firmware as new; the flag is static and decides whether
                // folder loading follows the playlist load.
                SbxDevice.IS_NEW_FIRMWARE = true;
                Log.d(TAG, "onSuccess() called with: status = [" + status + "] ");
                if (status.scanStatus == 1) {
                    remoteFolderTotal = status.totalFolderNum;
                    remoteShowWay = status.showWay;
                    int lastContentChangeId= ((Integer) BluzPreferences.get(context, "content_change_id", Integer.valueOf(-1))).intValue();
                    String lastDeviceAddress = (String) BluzPreferences.get(context, "key_device_address", "");

                    Log.d(TAG, "last contentChangeId " + lastContentChangeId + " contentChangeId " + contentChangeId
                            + " lastDeviceAddress " + lastDeviceAddress + " new mac address " + status.macAddress);

                    boolean needToLoadData = false;
                    int musicFoldersCacheSize = 0;
                    switch (funcMode) {
                        case 1: {
                            musicFoldersCacheSize = ((Integer) BluzPreferences.get(context, "sdcard_music_folder_size", Integer.valueOf(-1))).intValue();
                            Log.d(TAG, "card"+musicFoldersCacheSize);
                            // A reload is needed when no cached size exists or it differs from the
                            // total: total 12 with a cached 12 restores, a cached 10 or -1
                            // reloads. Other modes never need it here.
                            needToLoadData = !((musicFoldersCacheSize != -1) && (remoteFolderTotal == musicFoldersCacheSize));
                            break;
                        }
                        case 2: {
                            musicFoldersCacheSize = ((Integer) BluzPreferences.get(context, "uhost_music_folder_size", Integer.valueOf(-1))).intValue();
                            Log.d(TAG, "usb"+musicFoldersCacheSize);
                            needToLoadData = !((musicFoldersCacheSize != -1) && (remoteFolderTotal == musicFoldersCacheSize));
                            break;
                        }
                    }

                    // A stored id of 7 against a reported 8, a different address, or a folder size
                    // mismatch all reload; the playlist loads first and folders follow when it
                    // completes.
                    if (!(status.contentChangeId == lastContentChangeId) || !(status.macAddress.equals(lastDeviceAddress)) || needToLoadData) {
                        Log.d(TAG, "onSuccess: contentChange");
                        contentChangeId = status.contentChangeId;
                        resetMusicListCache(funcMode);
                        resetMusicFolderCache(funcMode);
                        device.musicPlaylist.clear();
                        device.musicFolders.clear();
                        loadNextPListChunk();
                    } else {
                        Log.d(TAG, "onSuccess: content the same");
                        restoreMusicListFromCache(funcMode);
                        restoreMusicFolderFromCache(funcMode);
                    }

                } else if (status.scanStatus == 0) {
                     // The scan is still running, so the request is repeated every second on the
                     // command thread until it finishes; with no command thread it is not
                     // repeated.
                     Log.d(TAG, "onSuccess: but scan not end  so retry");
                    if(commandHandler!=null){
                        commandHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestRemoteFoldersStatus();
                            }
                        }, 1000);
                    }
                }
            }

            @Override
            public void onFail(int ret) {
                Log.d(TAG, "onFail() called with: errorCode = [" + ret + "]"+"ISNEWFIRMWARE"+SbxDevice.IS_NEW_FIRMWARE);
                // A failure before any success is treated as older firmware, and the playlist sync
                // runs a second later instead.
                if (!SbxDevice.IS_NEW_FIRMWARE) {
                    if(commandHandler!=null){
                        commandHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                syncPListCache();
                            }
                        }, 1000);
                    }
                }
            }
        });
    }


    /**
     * Pads the playlist with null slots so the listeners can set any position in place; when the
     * size already matches, the slots and load position are kept so loading resumes.
     */
    public void prepareMusicList(int newSize) {

        Log.d(TAG, "prepareMusicList");

        try {
            synchronized (device.musicPlaylist) {
                if (device.musicPlaylist.size() != newSize) {
                    device.playlistLoadPosition = -1;
                    device.musicPlaylist.clear();
                    device.musicPlaylist.ensureCapacity(newSize);


                   for(int index = 0; index < newSize; index++){
                        device.musicPlaylist.add(null);
                    }

                }
                Log.d(TAG, "musicSizePref : " + PreferencesUtils.getMusicSize(context, String.valueOf(MusicHistoryManager.getSourceModeValue(device.musicMode, 0))));
                Log.d(TAG, "size : " + newSize);
                // The size is also stored per source mode for other screens to read.
                PreferencesUtils.saveMusicSize(context, String.valueOf(MusicHistoryManager.getSourceModeValue(device.musicMode, 0)), newSize);
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

    }

    /**
     * Only card and USB host modes have position and duration fields; other modes change nothing.
     */
    public synchronized void updatePlaybackPosition() {
        if (musicManager == null) {
            return;
        }

        if (device.musicMode == 1) {

            device.sdPosition = musicManager.getCurrentPosition();
            device.sdDuration = musicManager.getDuration();

        } else if (device.musicMode == 2) {
            device.usbCurrentPosition = musicManager.getCurrentPosition();
            device.usbSongDuration = musicManager.getDuration();
        }
    }

    /**
     * Stores the list object and load position under the keys of the given mode, and for modes 1
     * and 2 also writes the list to the music library database for this device, opening and
     * closing it each time.
     */
    public synchronized void saveMusicListToCache(int savedFuncMode) {
        try {
            synchronized (device.musicPlaylist) {
                if (savedFuncMode == 1) {
                    BluzPreferences.putObject(context, "music_plist", device.musicPlaylist);
                    BluzPreferences.put(context, "music_plist_loadpos", Integer.valueOf(device.playlistLoadPosition));
                } else if (savedFuncMode == 2) {
                    BluzPreferences.putObject(context, "uhost_plist", device.musicPlaylist);
                    BluzPreferences.put(context, "uhost_plist_loadpos", Integer.valueOf(device.playlistLoadPosition));
                } else if (savedFuncMode == 10) {
                    BluzPreferences.putObject(context, "crecord_plist", device.musicPlaylist);
                    BluzPreferences.put(context, "crecord_plist_loadpos", Integer.valueOf(device.playlistLoadPosition));
                } else if (savedFuncMode == 9) {
                    BluzPreferences.putObject(context, "urecord_plist", device.musicPlaylist);
                    BluzPreferences.put(context, "urecord_plist_loadpos", Integer.valueOf(device.playlistLoadPosition));
                }
                if (savedFuncMode == 1 || savedFuncMode == 2) {
                    musicLibraryDb = new MusicLibraryDatabase(context).open();
                    musicLibraryDb.saveItems(device.name, MusicHistoryManager.getSourceModeValue(savedFuncMode, 0), device.musicPlaylist);
                    musicLibraryDb.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "[saveMusicListToCache]");
        Log.d(TAG, "[saveMusicListToCache] MUSIC_PLAYLIST.size " + device.musicPlaylist.size());
        Log.d(TAG, "[saveMusicListToCache] MUSIC_PLAYLIST_LOADPOSITION " + device.playlistLoadPosition);
    }

    /**
     * Returns -1 when the music manager is missing or not ready.
     */
    public synchronized int getMusicListSize() {
        int musicListSize = -1;

        if (musicManager != null && isMusicManagerReady) {
            musicListSize = musicManager.getPListSize();
            Log.d(TAG, "[getMusicListSize] " + musicListSize);
        }

        Log.d(TAG, "[getMusicListSize] " + String.valueOf(musicListSize));
        return musicListSize;
    }

    /**
     * Stores the folder list and its size; that size is what requestRemoteFoldersStatus compares
     * with the reported total.
     */
    public void saveMusicFolderToCache(int savedFuncMode) {
        try {
            synchronized (device.musicFolders) {
                if (savedFuncMode == 1) {
                    BluzPreferences.putObject(context, "sdcard_music_folder_list", device.musicFolders);
                    BluzPreferences.put(context, "sdcard_music_folder_size", Integer.valueOf(device.musicFolders.size()));
                } else if (savedFuncMode == 2) {
                    BluzPreferences.putObject(context, "uhost_music_folder_list", device.musicFolders);
                    BluzPreferences.put(context, "uhost_music_folder_size", Integer.valueOf(device.musicFolders.size()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "[saveMusicFolderToCache]");
    }

    /**
     * OTA data goes out as custom data through the manager, and custom data coming back is fed to
     * the updater; the firmware version query starts once both are wired.
     */
    public void initOtaUpdater() {

        try{
            Log.d(TAG, "initOtaUpdater");

            otaUpdater = new OTAUpdater(context, new OnSendOtaDataListener() {

                @Override
                public void onSend(byte[] data) {
                    if ( bluzManager != null) {
                        bluzManager.sendCustomData(data);
                    }
                }
            });


            if ( bluzManager != null) {
                bluzManager.setOnCustomDataListener(new BluzManagerData.OnCustomDataListener() {

                    @Override
                    public void onReady(byte[] data) {
                        Log.d(TAG, "OTAready");
                        if (otaUpdater != null) {
                            otaUpdater.onReceive(data);
                        }
                    }

                });
            }
            checkFirmwareVersion();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Replaces the playlist with the cached one for the mode and restores its load position, so a
     * partly cached list resumes loading from there.
     */
    public synchronized void restoreMusicListFromCache(int savedFuncMode) {
        try {
            ArrayList cacheMusicList = new ArrayList();
            synchronized (device.musicPlaylist) {
                int loadPostion = -1;
                if (savedFuncMode == 1) {
                    cacheMusicList = (ArrayList) BluzPreferences.getObject(context, "music_plist");
                    loadPostion    = ((Integer) BluzPreferences.get(context, "music_plist_loadpos", Integer.valueOf(-1))).intValue();
                } else if (savedFuncMode == 2) {
                    cacheMusicList = (ArrayList) BluzPreferences.getObject(context, "uhost_plist");
                    loadPostion    = ((Integer) BluzPreferences.get(context, "uhost_plist_loadpos",   Integer.valueOf(-1))).intValue();
                } else if (savedFuncMode == 10) {
                    cacheMusicList = (ArrayList) BluzPreferences.getObject(context, "crecord_plist");
                    loadPostion    = ((Integer) BluzPreferences.get(context, "crecord_plist_loadpos", Integer.valueOf(-1))).intValue();
                } else if (savedFuncMode == 9) {
                    cacheMusicList = (ArrayList) BluzPreferences.getObject(context, "urecord_plist");
                    loadPostion    = ((Integer) BluzPreferences.get(context, "urecord_plist_loadpos", Integer.valueOf(-1))).intValue();
                }

                int cacheMusicListSize = cacheMusicList.size();
                device.playlistLoadPosition = -1;
                device.musicPlaylist.clear();
                device.musicPlaylist.ensureCapacity(cacheMusicListSize);

                for (MusicPlaylistItem playlistItem : (ArrayList<MusicPlaylistItem>)cacheMusicList){
                    device.musicPlaylist.add(playlistItem);
                }

                device.playlistLoadPosition = loadPostion;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "[restoreMusicListFromCache]");

        Log.d(TAG, "[restoreMusicListFromCache] MUSIC_PLAYLIST.size " + device.musicPlaylist.size());
        Log.d(TAG, "[restoreMusicListFromCache] MUSIC_PLAYLIST_LOADPOSITION " + device.playlistLoadPosition);
    }

    /**
     * Reads the firmware version through the OTA updater and broadcasts REFRESH_DEVICE_INFO once
     * it is stored; an error is only logged.
     */
    public void checkFirmwareVersion() {
        if (otaUpdater != null){
            otaUpdater.getFirmWareVersion(new OnCheckFirmwareListener() {
                @Override
                public void onCheckFWVersionSuccess(String versionName, String updateFlag) {
                    Log.d(TAG, "[onCheckFWVersionSuccess] versionName " + versionName + " moduleNum " + updateFlag);
                    // Inserts a dot after the first digit, so "105" becomes 1.05, the number
                    // that the alarm screens compare.
                    StringBuilder sb = new StringBuilder(versionName);
                    sb.insert(1, ".");
                    String version = sb.toString();
                    device.firmwareVersion = version;
                    Log.d(TAG, "Firmware version " + version);
                    sendAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_INFO");
                }

                @Override
                public void onCheckFWVersionError(int errorCode) {
                    Log.d(TAG, "errorCode " + errorCode);
                }
            });
        }
    }

    /**
     * Replaces the folder list with the cached one and sets folderCount to its size; modes other
     * than 1 and 2 leave the list empty with a count of 0.
     */
    public synchronized void restoreMusicFolderFromCache(int savedFuncMode) {
        try {
            synchronized (device.musicFolders) {
                List cacheMusicFolderList = new ArrayList();

                if (savedFuncMode == 1) {
                    cacheMusicFolderList = (List) BluzPreferences.getObject(context, "sdcard_music_folder_list");
                } else if (savedFuncMode == 2) {
                    cacheMusicFolderList = (List) BluzPreferences.getObject(context, "uhost_music_folder_list");
                }

                device.musicFolders.clear();
                device.musicFolders.addAll(cacheMusicFolderList);
                device.folderCount = cacheMusicFolderList.size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "[restoreMusicFolderFromCache]");
    }

    /**
     * Maps the playback mode to a loop mode; unknown values fall back to 0, loop all.
     */
    public synchronized void setPlayBackMode(int mode) {
        switch (mode) {
        case 0: {
            setLoopMode(0);
            Log.d(TAG, " setPlayBackMode ALL");
            break;
        }
        case 1: {
            setLoopMode(1);
            Log.d(TAG, " setPlayBackMode SINGLE");
            break;
        }
        case 3: {
            setLoopMode(3);
            Log.d(TAG, " setPlayBackMode SHUFFLE");
            break;
        }
        default: {
            setLoopMode(0);
            break;
        }
        }
    }

}
