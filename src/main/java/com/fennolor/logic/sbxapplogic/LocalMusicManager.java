/*
 * Keeps one shared snapshot of what another app is playing (title, artist, album, genre, duration,
 * album art, play state and the broadcasting player's id) in static fields, and after most updates
 * sends the in-package REFRESH_MUSIC_METADATA broadcast so listeners can read those fields again.
 * The snapshot has up to three sources, chosen in init. A dynamically registered receiver for
 * player broadcast actions runs on every version. When this app is an enabled notification
 * listener, the listener of a bound remote-controller service feeds it on KitKat, and the first
 * active media session from MediaSessionManager feeds it on Lollipop and later, where the class
 * also registers a media session of its own. init must run first because it stores the application
 * context that every broadcast, bind and registration uses; release undoes those steps, and play,
 * pause and the skip methods forward to the followed session's transport controls.
 */
package com.fennolor.logic.sbxapplogic;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaMetadataRetriever;
import android.media.RemoteController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import java.util.List;
import java.util.Locale;

// Tracks metadata and playback state of the music played by local player apps.
public class LocalMusicManager {
    /**
     * Written by all three sources, so the latest writer wins. The session and broadcast paths
     * store PlaybackState constants, while the remote-controller path stores the state integer it
     * receives without mapping it.
     */
    public static int playbackState = PlaybackState.STATE_NONE;
    /**
     * Track length taken from metadata. It becomes 0 when the session path finds no duration key,
     * 1 when the remote-controller path finds none, and is reset to 0 when a client or session
     * clears.
     */
    public static long duration = 0;
    public static String emptyText = "";
    public static String title = "";
    public static String artist = "";
    public static String album = "";
    public static String genre = "";
    /**
     * Only session metadata sets this, and it may be null when the session supplies no album art
     * bitmap.
     */
    public static Bitmap albumArt = null;
    /**
     * Holds the first three dot-separated parts of the action of the last broadcast treated as
     * playing. A later pause or stop broadcast updates the snapshot only when its own prefix
     * matches this value; it is null until the first such broadcast and again after
     * clearMediaInfo.
     */
    public static String playerId = null;
    /**
     * Set by init to the application context. Every broadcast, bind, unbind and receiver
     * registration reads it, so calling any of them before init throws NullPointerException.
     */
    private static Context appContext = null;

    /**
     * Becomes true only in onServiceConnected. It is cleared on disconnect, on a clearing client
     * change and at the end of unbindRemoteControlService, and it guards against binding twice or
     * unbinding when not bound.
     */
    protected boolean serviceBound = false;
    /**
     * Guards registerSessionListener and unregisterSessionListener so that each one acts only once
     * per cycle.
     */
    protected boolean sessionListening = false;
    protected LocalMusicRemoteControllerService remoteControllerService;
    MediaControllerCompat.Callback compatCallback;
    /**
     * Lazily created singleton. It is guarded by the synchronized getInstance, so concurrent first
     * calls still produce one object.
     */
    private static LocalMusicManager instance = null;
    /**
     * Static, so the session created by registerMediaSession is shared through getMediaSession and
     * dropped by release.
     */
    private static MediaSessionCompat mediaSession;
    private MediaSessionManager sessionManager;
    /**
     * The one active session being followed, replaced whenever the active set changes. It is the
     * target of play, pause, skipToNext and skipToPrevious, and those calls do nothing while it is
     * null.
     */
    private MediaController mediaController;
    private MediaControllerCompat controllerCompat;
    private boolean started = false;
    private String mediaSessionTag = "Media_session_tag";

    /**
     * Plain holder for one parsed track. Any of its fields may be null when the intent lacks the
     * matching extra.
     */
    public static class PlaybackInfo {
        public String album;
        public String track;
        public String artist;

        public PlaybackInfo(String album, String track, String artist) {
            this.album = album;
            this.track = track;
            this.artist = artist;
        }
    }

    /**
     * Creates the instance on the first call only. Later calls return the same object, so init
     * state and bindings are shared by all callers.
     */
    public static synchronized LocalMusicManager getInstance() {
        if (instance == null) {
            instance = new LocalMusicManager();
            Log.error("SbxAppLogic.LocalMusicManager", "[LocalMusicManager] Instantiated.");
        }
        return instance;
    }

    /**
     * Protected so that outside code goes through getInstance while subclasses can still construct
     * it.
     */
    protected LocalMusicManager() {
    }

    /**
     * Setting the package keeps the refresh broadcast inside this app's own package. The call
     * needs appContext from init, and every path that changes the snapshot ends by calling it.
     */
    public static void sendActionBroadcast(String action) {
        Intent i = new Intent();
        i.setPackage(appContext.getPackageName());
        i.setAction(action);
        appContext.sendBroadcast(i);
    }

    /**
     * Receives the bound remote-controller service. It starts the service, attaches the listener
     * that copies client metadata and play state into the static fields, and then marks the
     * binding live.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder b) {
            // The cast works only when the service returns its RCBinder, which holds when the
            // service runs in this process; any other binder throws ClassCastException here.
            LocalMusicRemoteControllerService.RCBinder rcb = (LocalMusicRemoteControllerService.RCBinder) b;
            remoteControllerService = rcb.getService();

            // The service is started before the listener is attached, so updates can reach the
            // listener from the first client change onward.
            remoteControllerService.start();

            // RemoteController and its OnClientUpdateListener exist only from KitKat, so older
            // versions bind without a listener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                remoteControllerService.setClientUpdateListener(new RemoteController.OnClientUpdateListener() {
                    private boolean flagSet = false;

                    // Tests a single bit of the transport-control mask; a result of true means
                    // that bit is set.
                    private boolean hasFlag(int flags) {
                        return (flags & 0x100) != 0;
                    }

                    @Override
                    public void onClientChange(boolean clearing) {
                        Log.debug("SbxAppLogic.LocalMusicManager", "onClientChange" + clearing);

                        // A clearing change wipes the track text and duration but leaves
                        // playbackState as it was. It also marks the binding as not live, so a
                        // later bindRemoteControlService call binds again.
                        if (clearing) {
                            artist = "";
                            title = "";
                            album = "";
                            duration = 0;
                            genre = "";
                            serviceBound = false;
                        }
                    }

                    @Override
                    public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
                        Log.debug("SbxAppLogic.LocalMusicManager", "onClientMetadataUpdate");

                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                // The artist falls back to the album artist, and then to an empty
                                // string, so for example a track tagged only with an album artist
                                // still shows a name.
                                artist = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ARTIST, metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, ""));
                                title = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_TITLE, "");
                                genre = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_GENRE, "");
                                album = metadataEditor.getString(MediaMetadataRetriever.METADATA_KEY_ALBUM, "");
                                // A missing duration yields 1 rather than 0, which tells this path
                                // apart from a cleared client, where duration is 0.
                                duration = metadataEditor.getLong(MediaMetadataRetriever.METADATA_KEY_DURATION, 1);
                                // The broadcast is sent after all five fields are assigned, so
                                // receivers never see a half-written update. If a getter throws
                                // first, the fields assigned before it keep their new values and
                                // no broadcast is sent.
                                sendActionBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_MUSIC_METADATA");

                                Log.debug("SbxAppLogic.LocalMusicManager", "[RemoteCtrl Client] mDevice.BLUETOOTH_ARTIST " + artist);
                                Log.debug("SbxAppLogic.LocalMusicManager", "[RemoteCtrl Client] mDevice.BLUETOOTH_TITLE " + title);
                                Log.debug("SbxAppLogic.LocalMusicManager", "[RemoteCtrl Client] mDevice.BLUETOOTH_ALBUM " + album);
                                Log.debug("SbxAppLogic.LocalMusicManager", "[RemoteCtrl Client] mDevice.BLUETOOTH_FILE_DURATION " + duration);
                                Log.debug("SbxAppLogic.LocalMusicManager", "[RemoteCtrl Client] mDevice.BLUETOOTH_GENRE " + genre);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onClientPlaybackStateUpdate(int state) {
                        Log.debug("SbxAppLogic.LocalMusicManager", "onClientPlaybackStateUpdate 2 state " + state);
                        // The state is stored exactly as the client reports it, and the refresh
                        // follows so that readers pick it up.
                        playbackState = state;
                        sendActionBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_MUSIC_METADATA");
                    }

                    @Override
                    public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs,
                                                            long currentPosMs, float speed) {
                        // This variant carries position and speed, but only the state is kept, so
                        // both variants update the snapshot the same way.
                        Log.debug("SbxAppLogic.LocalMusicManager", "onClientPlaybackStateUpdate 1 state " + state);
                        playbackState = state;
                        sendActionBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_MUSIC_METADATA");
                    }

                    @Override
                    public void onClientTransportControlUpdate(int transportControlFlags) {
                        Log.debug("SbxAppLogic.LocalMusicManager", "onClientTransportControlUpdate");
                        // Only the result of testing that one bit is kept, and each update
                        // overwrites it.
                        flagSet = hasFlag(transportControlFlags);
                    }
                });
            }

            // The binding is marked live even on versions without a listener, which stops
            // bindRemoteControlService from binding again.
            serviceBound = true;
            Log.debug("SbxAppLogic.LocalMusicManager", "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; the service reference and the snapshot fields keep their
            // last values.
            serviceBound = false;
            Log.debug("SbxAppLogic.LocalMusicManager", "onServiceDisconnected");
        }
    };

    /**
     * Binds only while no connection is marked live. The flag turns true later in
     * onServiceConnected, not here, and any exception is printed and swallowed.
     */
    private void bindRemoteControlService() {
        try {
            if (serviceBound == false) {
                // The service is found by this action, limited to this app's package by the next
                // line.
                Intent i = new Intent("com.fennolor.logic.sbxapplogic.BIND_RC_CONTROL_SERVICE");
                i.setPackage(appContext.getPackageName());

                // BIND_IMPORTANT asks the system to treat the bound service as important as this
                // client for process priority.
                appContext.bindService(i, serviceConnection, Context.BIND_IMPORTANT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the service and then unbinds it, but only while bound. The flag is cleared afterwards
     * whether or not an exception was thrown.
     */
    private void unbindRemoteControlService() {
        try {
            if (serviceBound == true) {
                Log.debug("SbxAppLogic.LocalMusicManager", "unBindRCService");
                // Stopping comes before unbinding, while the service reference is still reachable
                // through the live connection.
                remoteControllerService.stop();
                appContext.unbindService(serviceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Placed after the try block so that a failed unbind still leaves the manager ready to
        // bind again.
        serviceBound = false;
    }

    /**
     * Callback for the session this class registers. Each handler only logs and then runs the
     * MediaSessionCompat.Callback default, so commands sent to this session are not passed on to
     * any player.
     */
    private MediaSessionCompat.Callback sessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onCommand(String command, Bundle extras, ResultReceiver cb) {
            Log.debug("SbxAppLogic.LocalMusicManager", "[Callback onCommand]");
            super.onCommand(command, extras, cb);
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            Log.debug("SbxAppLogic.LocalMusicManager", "[Callback onCustomAction]");
            super.onCustomAction(action, extras);
        }

        @Override
        public void onFastForward() {
            Log.debug("SbxAppLogic.LocalMusicManager", "[Callback onFastForward]");
            super.onFastForward();
        }

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            Log.debug("SbxAppLogic.LocalMusicManager", "[Callback onMediaButtonEvent]");
            // The superclass default turns media key events from the intent into the matching
            // transport callbacks above, such as onPlay or onPause.
            return super.onMediaButtonEvent(mediaButtonEvent);
        }

        @Override
        public void onPause() {
            Log.debug("SbxAppLogic.LocalMusicManager", "[Callback onPause]");
            super.onPause();
        }

        @Override
        public void onPlay() {
            Log.debug("SbxAppLogic.LocalMusicManager", "[Callback onPlay]");
            super.onPlay();
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            Log.debug("SbxAppLogic.LocalMusicManager", "[Callback onPlayFromMediaId]");
            super.onPlayFromMediaId(mediaId, extras);
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            Log.debug("SbxAppLogic.LocalMusicManager", "[Callback onPlayFromSearch]");
            super.onPlayFromSearch(query, extras);
        }

        @Override
        public void onPlayFromUri(Uri uri, Bundle extras) {
            Log.debug("SbxAppLogic.LocalMusicManager", "[Callback onPlayFromUri]");
            super.onPlayFromUri(uri, extras);
        }

        @Override
        public void onRewind() {
            Log.debug("SbxAppLogic.LocalMusicManager", "[Callback onRewind]");
            super.onRewind();
        }

        @Override
        public void onSeekTo(long pos) {
            Log.debug("SbxAppLogic.LocalMusicManager", "[Callback onSeekTo]");
            super.onSeekTo(pos);
        }

        @Override
        public void onSetRating(RatingCompat rating) {
            Log.debug("SbxAppLogic.LocalMusicManager", "[Callback onSetRating]");
            super.onSetRating(rating);
        }

        @Override
        public void onSkipToNext() {
            Log.debug("SbxAppLogic.LocalMusicManager", "[Callback onCommand]");
            super.onSkipToNext();
        }

        @Override
        public void onSkipToPrevious() {
            Log.debug("SbxAppLogic.LocalMusicManager", "[Callback onSkipToPrevious]");
            super.onSkipToPrevious();
        }

        @Override
        public void onSkipToQueueItem(long id) {
            Log.debug("SbxAppLogic.LocalMusicManager", "[Callback onSkipToQueueItem]");
            super.onSkipToQueueItem(id);
        }

        @Override
        public void onStop() {
            Log.debug("SbxAppLogic.LocalMusicManager", "[Callback onStop]");
            super.onStop();
        }
    };

    /**
     * Creates this app's own MediaSessionCompat with the logging callback, a playback state that
     * lists the supported actions, local music-stream playback and a media-button PendingIntent.
     * It runs only after registerSessionListener on Lollipop and later, and each call replaces the
     * static session.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void registerMediaSession() {
        try {
            ComponentName eventReceiver = new ComponentName(appContext, MediaButtonReceiver.class);
            // The MediaButtonReceiver component is given so that the compat session can route
            // media-button intents on versions that need a receiver component.
            mediaSession = new MediaSessionCompat(appContext, "SbxAppLogic.LocalMusicManager", eventReceiver, null);

            mediaSession.setCallback(sessionCallback);
            // Without these flags the session would not be offered media-button and
            // transport-control events on older framework versions.
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

            // Controllers only send the actions listed in the playback state, so a command outside
            // this mask, such as seeking, is not advertised.
            PlaybackStateCompat.Builder state = new PlaybackStateCompat.Builder()
                    .setActions(
                            PlaybackStateCompat.ACTION_PLAY
                                    | PlaybackStateCompat.ACTION_PAUSE
                                    | PlaybackStateCompat.ACTION_PLAY_PAUSE
                                    | PlaybackStateCompat.ACTION_STOP
                                    | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                                    | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                                    | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID);
            mediaSession.setPlaybackState(state.build());
            // Local playback on STREAM_MUSIC means volume changes sent to this session adjust the
            // device's music stream.
            mediaSession.setPlaybackToLocal(AudioManager.STREAM_MUSIC);
            MediaControllerCompat mController = mediaSession.getController();
            MediaControllerCompat.TransportControls transportControls = mController.getTransportControls();

            // Media button intents go explicitly to MediaButtonReceiver through a broadcast
            // PendingIntent with request code 0, so repeated calls reuse the same PendingIntent.
            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setClass(appContext, MediaButtonReceiver.class);
            PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(appContext, 0, mediaButtonIntent, 0);
            mediaSession.setMediaButtonReceiver(mediaPendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Kept so that unregisterSessionListener can remove exactly the listener that was added.
     */
    private MediaSessionManager.OnActiveSessionsChangedListener sessionsListener = null;
    /**
     * Kept so that a previous controller's callback can be unregistered when the followed session
     * changes or when listening stops.
     */
    private MediaController.Callback frameworkCallback = null;

    /**
     * Listens for changes in the set of active media sessions and follows the first one, copying
     * its metadata and play state into the static fields. It registers only once per listening
     * cycle, and the flag is set only if registration did not throw.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void registerSessionListener() {
        try {
            if (sessionListening == false) {
                // The media session service is fetched from the system here, through the context
                // stored by init.
                sessionManager = (MediaSessionManager) appContext.getSystemService(Context.MEDIA_SESSION_SERVICE);
                // The platform accepts the listener only when this component is an enabled
                // notification listener, or the app holds the media-content-control permission.
                // Otherwise addOnActiveSessionsChangedListener throws SecurityException and the
                // outer catch leaves sessionListening false.
                ComponentName cn = new ComponentName(appContext, LocalMusicRemoteControllerService.class);

                sessionManager.addOnActiveSessionsChangedListener(sessionsListener = new MediaSessionManager.OnActiveSessionsChangedListener() {
                    @Override
                    public void onActiveSessionsChanged(List<MediaController> list) {
                        try {
                            Log.debug("SbxAppLogic.LocalMusicManager", "[onActiveSessionsChanged]");

                            // Only the first controller in the list is followed, and it becomes
                            // the target of play, pause, skipToNext and skipToPrevious. An
                            // empty or null list leaves the previous controller in place.
                            if (list != null && list.size() > 0) {
                                // The old callback is removed before the switch, so at most one
                                // controller at a time feeds the static fields.
                                if (mediaController != null && frameworkCallback != null) {
                                    mediaController.unregisterCallback(frameworkCallback);
                                }
                                mediaController = list.get(0);

                                // The callback is stored as it is registered so that it can be
                                // removed later.
                                mediaController.registerCallback(frameworkCallback = new MediaController.Callback() {
                                    @Override
                                    public void onAudioInfoChanged(MediaController.PlaybackInfo info) {
                                        super.onAudioInfoChanged(info);
                                        Log.debug("SbxAppLogic.LocalMusicManager", "[onAudioInfoChanged] ");
                                    }

                                    @Override
                                    public void onExtrasChanged(Bundle extras) {
                                        super.onExtrasChanged(extras);
                                        Log.debug("SbxAppLogic.LocalMusicManager", "[onExtrasChanged] ");
                                    }

                                    @Override
                                    public void onMetadataChanged(MediaMetadata metadata) {
                                        super.onMetadataChanged(metadata);
                                        Log.debug("SbxAppLogic.LocalMusicManager", "[onMetadataChanged]");

                                        // Null metadata is ignored and the previous values remain.
                                        if (metadata == null) {
                                        } else {
                                            try {
                                                // MediaMetadata.getString returns null for a missing
                                                // key, so on this path artist, title, genre and
                                                // album can become null rather than empty.
                                                artist = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
                                                if (artist == null || artist.isEmpty()) {
                                                    artist = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM_ARTIST);
                                                }

                                                title = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
                                                genre = metadata.getString(MediaMetadata.METADATA_KEY_GENRE);
                                                album = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM);
                                                // getLong returns 0 when the session gives no
                                                // duration.
                                                duration = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION);
                                                albumArt = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART);

                                                // One refresh follows the whole metadata update, not
                                                // each field.
                                                sendActionBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_MUSIC_METADATA");

                                                Log.debug("SbxAppLogic.LocalMusicManager", "[onMetadataChanged] BLUETOOTH_ARTIST " + artist);
                                                Log.debug("SbxAppLogic.LocalMusicManager", "[onMetadataChanged] BLUETOOTH_TITLE " + title);
                                                Log.debug("SbxAppLogic.LocalMusicManager", "[onMetadataChanged] BLUETOOTH_GENRE " + genre);
                                                Log.debug("SbxAppLogic.LocalMusicManager", "[onMetadataChanged] BLUETOOTH_ALBUM " + album);
                                                Log.debug("SbxAppLogic.LocalMusicManager", "[onMetadataChanged] BLUETOOTH_FILE_DURATION " + duration);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onPlaybackStateChanged(PlaybackState state) {
                                        super.onPlaybackStateChanged(state);

                                        try {
                                            // A null state is ignored and playbackState keeps its
                                            // last value.
                                            if (state == null) {
                                            } else {
                                                Log.debug("SbxAppLogic.LocalMusicManager", "[onPlaybackStateChanged] State " + state + " state.getState " + state.getState());
                                                // The state is stored before the switch because the
                                                // switch only logs; values not listed, such as
                                                // skipping or error states, are stored all the same.
                                                playbackState = state.getState();

                                                switch (state.getState()) {
                                                    case PlaybackState.STATE_PLAYING:
                                                        Log.debug("SbxAppLogic.LocalMusicManager", "[STATE_PLAYING]");

                                                        break;

                                                    case PlaybackState.STATE_PAUSED:
                                                        Log.debug("SbxAppLogic.LocalMusicManager", "[STATE_PAUSED]");
                                                        break;

                                                    case PlaybackState.STATE_BUFFERING:
                                                        Log.debug("SbxAppLogic.LocalMusicManager", "[STATE_BUFFERING]");
                                                        break;

                                                    case PlaybackState.STATE_STOPPED:
                                                        Log.debug("SbxAppLogic.LocalMusicManager", "[STATE_STOPPED]");
                                                        break;

                                                    case PlaybackState.STATE_NONE:
                                                        Log.debug("SbxAppLogic.LocalMusicManager", "[STATE_NONE]");
                                                        break;

                                                    default:
                                                        break;
                                                }

                                                // The refresh is sent for every non-null state,
                                                // including ones that match no case.
                                                sendActionBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_MUSIC_METADATA");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onQueueChanged(List<MediaSession.QueueItem> queue) {
                                        super.onQueueChanged(queue);
                                        Log.debug("SbxAppLogic.LocalMusicManager", "[onQueueChanged] ");

                                        // The queue is only logged. An item without a description
                                        // title throws inside the loop, and the catch stops the
                                        // logging there.
                                        if (queue != null) {
                                            try {
                                                if (queue.size() > 0) {
                                                    for (int i = 0; i < queue.size(); i++) {
                                                        Log.debug("SbxAppLogic.LocalMusicManager", "[onQueueChanged] " + queue.get(i).getDescription().getTitle().toString());
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onQueueTitleChanged(CharSequence title) {
                                        super.onQueueTitleChanged(title);

                                        Log.debug("SbxAppLogic.LocalMusicManager", "[onQueueTitleChanged] ");
                                    }

                                    @Override
                                    public void onSessionDestroyed() {
                                        super.onSessionDestroyed();

                                        try {
                                            Log.debug("SbxAppLogic.LocalMusicManager", "[onSessionDestroyed]");

                                            // Destroying the followed session clears the track
                                            // text and duration and reports the state as paused
                                            // rather than none; albumArt and playerId are left as
                                            // they are.
                                            artist = "";
                                            title = "";
                                            album = "";
                                            duration = 0;
                                            genre = "";
                                            playbackState = PlaybackState.STATE_PAUSED;

                                            sendActionBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_MUSIC_METADATA");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onSessionEvent(String event, Bundle extras) {
                                        super.onSessionEvent(event, extras);
                                        Log.debug("SbxAppLogic.LocalMusicManager", "[onSessionEvent]");
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, cn);
            }

            // Reached only if registration returned normally, so a rejected registration can be
            // retried on the next call.
            sessionListening = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the sessions listener and the current controller's callback, but only while
     * listening. The controller reference itself is kept until release clears it.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void unregisterSessionListener() {
        try {
            if (sessionListening == true) {
                if (sessionManager != null && sessionsListener != null) {
                    sessionManager.removeOnActiveSessionsChangedListener(sessionsListener);
                    sessionsListener = null;
                }

                // Without this step the last followed session would keep writing into the static
                // fields after listening stopped.
                if (mediaController != null && frameworkCallback != null) {
                    mediaController.unregisterCallback(frameworkCallback);
                    frameworkCallback = null;
                }
            }

            // Cleared after removal so that registerSessionListener can register again.
            sessionListening = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static helpers for the receiver of player broadcast actions. They parse track extras, decide
     * whether a pause broadcast concerns the current player and track, and write the results into
     * the outer static fields.
     */
    public static class MusicMetadataReceiver {
        /**
         * Guards against registering or unregistering metadataReceiver twice. It is static, so one
         * registration is shared by the whole process.
         */
        private static boolean registered = false;

        /**
         * Returns the parsed album, title and artist as a PlaybackInfo without touching the shared
         * static fields. Lookup order: generic keys first, then keys
         * prefixed with the action's package for that one family, then the upper-case keys if all
         * three are still null. Returns null only if parsing throws.
         */
        public static PlaybackInfo parsePlaybackInfo(String action, Intent intent) {
            // Starts as null and is replaced only when parsing completes.
            PlaybackInfo playbackInfo = null;

            try {
                String album = intent.getStringExtra("album");
                String title = intent.getStringExtra("track");
                String artist = intent.getStringExtra("artist");

                // The prefix check is made on the lower-cased action, and matching actions
                // overwrite all three generic values, even with null when a prefixed key is
                // missing.
                if (action.toLowerCase(Locale.ENGLISH).startsWith("com.amazon.mp3")) {
                    album = intent.getStringExtra("com.amazon.mp3.album");
                    title = intent.getStringExtra("com.amazon.mp3.track");
                    artist = intent.getStringExtra("com.amazon.mp3.artist");
                }

                // The upper-case keys are tried only when all three are still null. If any one of
                // them is set, for example only track, the other two stay null.
                if (album == null && title == null && artist == null) {
                    album = intent.getStringExtra("ALBUM_NAME");
                    artist = intent.getStringExtra("ARTIST_NAME");
                    title = intent.getStringExtra("TRACK_NAME");
                }

                playbackInfo = new PlaybackInfo(album, title, artist);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return playbackInfo;
        }

        public static void clearMediaInfo() {
            // Only album, title, artist and playerId are nulled; genre, duration, albumArt and
            // playbackState keep their values.
            album = null;
            title = null;
            artist = null;
            playerId = null;
        }

        /**
         * Registers metadataReceiver for player broadcast actions once per registration cycle,
         * using the context it is given. Receipt of each action depends on a player actually
         * sending it.
         */
        public static void registerReceiver(Context context) {
            if (registered == false) {
                IntentFilter intentFilter = new IntentFilter();
                // Broadcast intents from other applications
                intentFilter.addAction("com.android.music.metachanged");
                intentFilter.addAction("com.android.music.playstatechanged");
                intentFilter.addAction("com.android.music.playbackcomplete");
                intentFilter.addAction("com.htc.music.metachanged");
                intentFilter.addAction("com.htc.music.playstatechanged");
                intentFilter.addAction("com.htc.music.playbackcomplete");
                intentFilter.addAction("com.miui.player.metachanged");
                intentFilter.addAction("com.miui.player.playstatechanged");
                intentFilter.addAction("com.miui.player.playbackcomplete");
                intentFilter.addAction("com.real.IMP.metachanged");
                intentFilter.addAction("com.real.IMP.playstatechanged");
                intentFilter.addAction("com.real.IMP.playbackcomplete");
                intentFilter.addAction("com.sonyericsson.music.metachanged");
                intentFilter.addAction("com.sonyericsson.music.playbackcomplete");
                intentFilter.addAction("com.sonyericsson.music.playstatechanged");
                intentFilter.addAction("com.sonyericsson.music.playbackcontrol.ACTION_PLAYBACK_PLAY");
                intentFilter.addAction("com.sonyericsson.music.playbackcontrol.ACTION_PLAYBACK_PAUSE");
                intentFilter.addAction("com.sonyericsson.music.TRACK_COMPLETED");
                intentFilter.addAction("com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED");
                intentFilter.addAction("com.sonyericsson.music.playbackcontrol.ACTION_PAUSED");
                intentFilter.addAction("com.rdio.android.metachanged");
                intentFilter.addAction("com.rdio.android.playstatechanged");
                intentFilter.addAction("com.samsung.sec.android.MusicPlayer.metachanged");
                intentFilter.addAction("com.samsung.sec.android.MusicPlayer.playstatechanged");
                intentFilter.addAction("com.samsung.sec.android.MusicPlayer.playbackcomplete");
                intentFilter.addAction("com.sec.android.app.music.metachanged");
                intentFilter.addAction("com.sec.android.app.music.playstatechanged");
                intentFilter.addAction("com.sec.android.app.music.playbackcomplete");
                intentFilter.addAction("com.samsung.music.metachanged");
                intentFilter.addAction("com.samsung.music.playbackcomplete");
                intentFilter.addAction("com.samsung.music.playstatechanged");
                intentFilter.addAction("com.samsung.sec.metachanged");
                intentFilter.addAction("com.samsung.sec.playbackcomplete");
                intentFilter.addAction("com.samsung.sec.playstatechanged");
                intentFilter.addAction("com.samsung.sec.android.metachanged");
                intentFilter.addAction("com.samsung.sec.android.playbackcomplete");
                intentFilter.addAction("com.samsung.sec.android.playstatechanged");
                intentFilter.addAction("com.samsung.MusicPlayer.metachanged");
                intentFilter.addAction("com.samsung.MusicPlayer.playbackcomplete");
                intentFilter.addAction("com.samsung.MusicPlayer.playstatechanged");
                intentFilter.addAction("com.lge.music.metachanged");
                intentFilter.addAction("com.lge.music.playstatechanged");
                intentFilter.addAction("com.lge.music.endofplayback");
                intentFilter.addAction("com.nullsoft.winamp.metachanged");
                intentFilter.addAction("com.nullsoft.winamp.playstatechanged");
                intentFilter.addAction("com.nullsoft.winamp.playbackcomplete");
                intentFilter.addAction("com.amazon.mp3.metachanged");
                intentFilter.addAction("com.amazon.mp3.playstatechanged");
                intentFilter.addAction("com.amazon.mp3.playbackcomplete");
                intentFilter.addAction("com.rhapsody.metachanged");
                intentFilter.addAction("com.rhapsody.playstatechanged");
                intentFilter.addAction("com.rhapsody.playbackcomplete");
                intentFilter.addAction("com.maxmpz.audioplayer.metachanged");
                intentFilter.addAction("com.maxmpz.audioplayer.playstatechanged");
                intentFilter.addAction("com.maxmpz.audioplayer.playbackcomplete");
                intentFilter.addAction("fm.last.android.metachanged");
                intentFilter.addAction("fm.last.android.playbackpaused");
                intentFilter.addAction("fm.last.android.playbackcomplete");
                intentFilter.addAction("com.spotify.music.metachanged");
                intentFilter.addAction("com.spotify.music.playbackstatechanged");
                intentFilter.addAction("com.spotify.mobile.android.metadatachanged");
                intentFilter.addAction("com.tbig.playerpro.metachanged");
                intentFilter.addAction("com.tbig.playerpro.playstatechanged");
                intentFilter.addAction("com.tbig.playerpro.playbackcomplete");
                intentFilter.addAction("net.jjc1138.android.scrobbler.action.MUSIC_STATUS");
                intentFilter.addAction("com.andrew.apollo.metachanged");
                intentFilter.addAction("com.adam.aslfms.notify.playstatechanged");
                // The same static receiver object is registered, so unregisterReceiver can remove
                // it by reference.
                context.registerReceiver(metadataReceiver, intentFilter);
            }

            // Set outside the if, so repeated calls leave the flag true without registering again.
            registered = true;
        }

        /**
         * Applies one broadcast to the snapshot. Info and play state come either from the caller
         * or from the intent. A playing broadcast always takes over the player id, track and
         * state, while a non-playing one changes them only when it comes from the current player
         * and names the current track.
         */
        public static void dispatchMetadataChange(Context context, Intent intent, String action, PlaybackInfo playbackInfo, boolean isPlaying) {
            try {
                boolean playing = false;
                PlaybackInfo info = null;

                if (playbackInfo != null) {
                    info = playbackInfo;
                } else {
                    info = parsePlaybackInfo(action, intent);
                }

                Log.debug("SbxAppLogic.LocalMusicManager", "[MusicMetadataReceiver onReceive] - " + info.album + ":" + info.track + ":" + info.artist);

                // When the caller passes no info, the play state comes from the intent, defaulting
                // to false when none of the three keys is present.
                if (playbackInfo != null) {
                    // the caller already determined the play state
                    playing = isPlaying;
                } else {
                    // The keys are checked in the order playing, playstate, isplaying, and the
                    // first one present wins, even if it holds false.
                    if (intent.hasExtra("playing") == true) {
                        playing = intent.getBooleanExtra("playing", false);
                    } else if (intent.hasExtra("playstate") == true) {
                        playing = intent.getBooleanExtra("playstate", false);
                    } else if (intent.hasExtra("isplaying") == true) {
                        playing = intent.getBooleanExtra("isplaying", false);
                    }
                }

                // A playing broadcast from any player takes over: its action prefix becomes the
                // current player id before its track is stored.
                if (playing) {
                    updatePlayerId(action);
                    updateMediaInfo(info.album, info.track, info.artist);
                    updatePlaystate(playing);
                } else {
                    // Example: with playerId "com.android.music", the action
                    // "com.android.music.playstatechanged" carrying playing=false and the same
                    // album, artist and track marks the snapshot paused. The same extras from
                    // another player's action change nothing.
                    if (isSamePlayerStateChanged(context, intent, action) && isSameTrackPlaystateChanged(context, intent, action)) {
                        updateMediaInfo(info.album, info.track, info.artist);
                        updatePlaystate(false);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * A null action leaves the current player id unchanged.
         */
        public static void updatePlayerId(String action) {
            if (action == null) {
            } else {
                playerId = extractPlayerId(action);
            }
        }

        /**
         * Stores album, track and artist only when all three are non-null. A partial update is
         * dropped whole and sends no refresh.
         */
        public static void updateMediaInfo(String album, String track, String artist) {
            if (album == null || track == null || artist == null) {

            } else {
                try {
                    // A value that differs only by case is not written, so "ABBEY ROAD" does not
                    // replace a stored "Abbey Road". The refresh below is still sent.
                    if (album.equalsIgnoreCase(LocalMusicManager.album) == false) {
                        LocalMusicManager.album = album;
                    }

                    if (track.equalsIgnoreCase(title) == false) {
                        title = track;
                    }

                    if (artist.equalsIgnoreCase(LocalMusicManager.artist) == false) {
                        LocalMusicManager.artist = artist;
                    }

                    sendActionBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_MUSIC_METADATA");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Maps the boolean to PlaybackState.STATE_PLAYING or STATE_PAUSED, so a broadcast can
         * never report stopped or none, and always sends a refresh.
         */
        public static void updatePlaystate(boolean isPlaying) {
            try {
                Log.debug("SbxAppLogic.LocalMusicManager", "[onUpdatePlaystateChanged]");

                if (isPlaying) {
                    playbackState = PlaybackState.STATE_PLAYING;
                } else {
                    playbackState = PlaybackState.STATE_PAUSED;
                }

                sendActionBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_MUSIC_METADATA");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns true only when a player id is stored and the action's three-part prefix equals
         * it exactly, with both ids non-empty. The context and intent are not read.
         */
        public static boolean isSamePlayerStateChanged(Context c, Intent intent, String action) {
            if (LocalMusicManager.playerId == null) {
                Log.debug("SbxAppLogic.LocalMusicManager", "[MusicMetadataReceiver] isSamePlayerStateChanged, mPlayerId is NULL");
                return false;
            }

            String playerId = extractPlayerId(action);
            Log.debug("SbxAppLogic.LocalMusicManager", "[MusicMetadataReceiver] isSamePlayerStateChanged, mPlayerId: " + LocalMusicManager.playerId + ", playerId: " + playerId);
            // An empty extracted id, for example from an action that failed to split, never
            // matches, even against an empty stored id.
            if (playerId != null && playerId.length() > 0 && LocalMusicManager.playerId.length() > 0) {
                if (LocalMusicManager.playerId.compareTo(playerId) == 0) {
                    return true;
                }
            }

            return false;
        }

        // Player id is the first three dot-separated parts of the action
        private static String extractPlayerId(String action) {
            // Example: "com.android.music.metachanged" splits into four words, and the loop joins
            // the first three into "com.android.music". An action with two parts, such as "a.b",
            // gives "a.b"; a null action throws in split, which is caught and returns "".
            String ret = "";

            try {
                String[] words = action.split("\\.");

                for (int i = 0; i < words.length; i++) {
                    if (i == 0) {
                        ret += words[i];
                    } else if (i < 3) {
                        ret += "." + words[i];
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return ret;
        }

        /**
         * Unregisters only if registered, then clears the flag. The context passed must be the one
         * used to register, which is the application context from init.
         */
        public static void unregisterReceiver(Context context) {
            if (registered) {
                context.unregisterReceiver(metadataReceiver);
            }
            registered = false;
        }

        /**
         * Matches album and artist ignoring case, and requires a non-empty track title on both
         * sides. The values parsed from the intent are compared against the shared static fields.
         */
        public static boolean isSameTrackPlaystateChanged(Context c, Intent intent, String action) {
            // Parses the intent again, so the key lookup order of parsePlaybackInfo applies. The
            // context argument is unused, and any exception yields false.
            try {
                PlaybackInfo info = parsePlaybackInfo(action, intent);
                Log.debug("SbxAppLogic.LocalMusicManager", "[MusicMetadataReceiver] isSameTrackPlaystateChanged, mMediaAlbum: " + album + ", album: " + info.album + ", mMediaArtist: " + artist + ", artist: " + info.artist + ", mMediaTrack: " + title + ", track: " + info.track);

                // Example: stored title "Song", album "A" and artist "B" match extras track
                // "song", album "a" and artist "b". A stored empty title never matches, which
                // keeps a cleared snapshot from counting as the same track.
                if (album != null && info.album != null && album.equalsIgnoreCase(info.album) &&
                        artist != null && info.artist != null && artist.equalsIgnoreCase(info.artist) &&
                        title != null && title.length() > 0 && info.track != null && info.track.length() > 0 && title.equalsIgnoreCase(info.track)) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
    }

    /**
     * Sorts incoming player broadcasts by substring tests on the action, in order: started or
     * play, then pause, paused or complete, then playstatechanged, then metachanged, and finally
     * everything else. The first matching branch handles the action.
     */
    public static BroadcastReceiver metadataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                boolean isPlaying = false;

                Log.debug("SbxAppLogic.LocalMusicManager", "[mMusicMetaDataReceiver] " + action);

                // Matching is case-sensitive substring matching. For example
                // "com.sonyericsson.music.playbackcontrol.ACTION_PLAYBACK_PLAY" lands here and is
                // treated as playing unconditionally.
                if (action.contains("ACTION_PLAYBACK_PLAY") ||
                        action.contains("ACTION_TRACK_STARTED")) {
                    MusicMetadataReceiver.updatePlayerId(action);
                    PlaybackInfo playbackInfo = MusicMetadataReceiver.parsePlaybackInfo(action, intent);
                    MusicMetadataReceiver.updateMediaInfo(playbackInfo.album, playbackInfo.track, playbackInfo.artist);
                    MusicMetadataReceiver.updatePlaystate(true);

                } else if (action.contains("ACTION_PLAYBACK_PAUSE") || action.contains("ACTION_PAUSED") || action.contains("complete")) {
                    // A pause or completion counts only for the current player and current track.
                    // Example: "com.android.music.playbackcomplete" contains "complete", so it
                    // lands here, and it is ignored unless both checks pass.
                    if (MusicMetadataReceiver.isSamePlayerStateChanged(context, intent, action) && MusicMetadataReceiver.isSameTrackPlaystateChanged(context, intent, action)) {
                        PlaybackInfo playbackInfo = MusicMetadataReceiver.parsePlaybackInfo(action, intent);
                        MusicMetadataReceiver.updateMediaInfo(playbackInfo.album, playbackInfo.track, playbackInfo.artist);
                        MusicMetadataReceiver.updatePlaystate(false);
                    }

                } else if (action.contains("playstatechanged")) {
                    // The false isPlaying passed here is unused, because with null info
                    // dispatchMetadataChange reads the play state from the intent.
                    MusicMetadataReceiver.dispatchMetadataChange(context, intent, action, null, isPlaying);

                } else if (action.contains("metachanged")) {
                    // Handled like playstatechanged. Actions such as
                    // "com.spotify.mobile.android.metadatachanged" do not contain "metachanged"
                    // and fall to the last branch instead.
                    MusicMetadataReceiver.dispatchMetadataChange(context, intent, action, null, isPlaying);

                } else {
                    // Actions that match none of the tests above end up here, for example
                    // "com.spotify.music.playbackstatechanged",
                    // "com.sonyericsson.music.TRACK_COMPLETED" (upper case, so no match for
                    // "complete") and "com.lge.music.endofplayback".
                    String album = null;
                    String artist = null;
                    String title = null;

                    // For an action with this prefix, only the prefixed keys are read, and any
                    // missing key stays null.
                    if (action.toLowerCase(Locale.ENGLISH).startsWith("com.amazon.mp3")) {
                        album = intent.getStringExtra("com.amazon.mp3.album");
                        title = intent.getStringExtra("com.amazon.mp3.track");
                        artist = intent.getStringExtra("com.amazon.mp3.artist");

                    } else {
                        // Each family is used only when all three of its keys are present;
                        // otherwise all three stay null, and updateMediaInfo will drop the update.
                        if (intent.hasExtra("album") && intent.hasExtra("track") && intent.hasExtra("artist")) {
                            album = intent.getStringExtra("album");
                            title = intent.getStringExtra("track");
                            artist = intent.getStringExtra("artist");

                        } else if (intent.hasExtra("ALBUM_NAME") && intent.hasExtra("ARTIST_NAME") && intent.hasExtra("TRACK_NAME")) {
                            album = intent.getStringExtra("ALBUM_NAME");
                            artist = intent.getStringExtra("ARTIST_NAME");
                            title = intent.getStringExtra("TRACK_NAME");
                        }
                    }

                    // The play state is applied here first, and again inside
                    // dispatchMetadataChange when it is playing, so readers may get two refresh
                    // broadcasts for one intent.
                    if (intent.hasExtra("playing") == true) {
                        isPlaying = intent.getBooleanExtra("playing", false);
                        MusicMetadataReceiver.updatePlaystate(isPlaying);

                    } else if (intent.hasExtra("playstate") == true) {
                        isPlaying = intent.getBooleanExtra("playstate", false);
                        MusicMetadataReceiver.updatePlaystate(isPlaying);

                    } else if (intent.hasExtra("isplaying") == true) {
                        isPlaying = intent.getBooleanExtra("isplaying", false);
                        MusicMetadataReceiver.updatePlaystate(isPlaying);
                    }

                    PlaybackInfo playbackInfo = new PlaybackInfo(album, title, artist);
                    // With info supplied, dispatchMetadataChange uses these values and isPlaying
                    // as they are, defaulting to false when none of the three keys was present.
                    MusicMetadataReceiver.dispatchMetadataChange(context, intent, action, playbackInfo, isPlaying);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sets up the sources for the running version; it should be called once before any other
     * method. The broadcast receiver is registered unconditionally, while the remote-controller
     * and media-session sources need this app to be an enabled notification listener.
     */
    public void init(Context c) {
        // The application context is stored rather than the caller's context, so the stored
        // reference does not hold on to a short-lived component.
        appContext = c.getApplicationContext();
        MusicMetadataReceiver.registerReceiver(appContext);

        // The inner tests split KitKat alone, which binds the remote-controller service, from
        // Lollipop and later, which listen for media sessions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT &&
                    android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                // If the listener is not enabled at this point, the source is not set up, and
                // nothing here retries later.
                if (isNotificationListenerEnabled()) {
                    bindRemoteControlService();
                }
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                if (isNotificationListenerEnabled()) {
                    // Listening starts before this app's own session is created, and that session
                    // is created only when the listener registration path was reached.
                    registerSessionListener();
                    registerMediaSession();
                }
            }
        }

        // Only recorded here and cleared by release.
        started = true;
    }

    /**
     * Stops each source, unregisters the receiver and clears the track text, then drops the
     * references so a later init can start afresh. It relies on appContext still being set from
     * init.
     */
    public void release() {
        unbindRemoteControlService();
        unregisterSessionListener();
        started = false;

        // This must run before appContext is reused by a later init, because unregistering needs
        // the same context that registered the receiver.
        MusicMetadataReceiver.unregisterReceiver(appContext);
        MusicMetadataReceiver.clearMediaInfo();

        // Dropping the controller makes play, pause and the skip methods do nothing until a new
        // session is followed.
        if (mediaController != null) {
            mediaController = null;
        }

        if (sessionManager != null) {
            sessionManager = null;
        }

        if (controllerCompat != null) {
            controllerCompat = null;
        }

        if (mediaSession != null) {
            mediaSession = null;
        }

        if (compatCallback != null) {
            compatCallback = null;
        }
    }

    /**
     * Reads the secure setting that lists enabled notification listener components and checks
     * whether this package appears in it.
     */
    public boolean isNotificationListenerEnabled() {
        String pkgName = appContext.getPackageName();
        String enabledNotificationListeners = Settings.Secure.getString(appContext.getContentResolver(),
                "enabled_notification_listeners");
        Log.debug("SbxAppLogic.LocalMusicManager", " enabledNotificationListeners " + enabledNotificationListeners);
        Log.debug("SbxAppLogic.LocalMusicManager", " packageName " + pkgName);

        // This is a plain substring test on the whole setting, so any entry whose text contains
        // this package name counts; a missing setting gives false.
        return (enabledNotificationListeners != null && enabledNotificationListeners.contains(pkgName));
    }

    /**
     * Sends skip-to-next to the followed session only. Before a session is followed, or after
     * release, the call only logs.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void skipToNext() {
        Log.debug("SbxAppLogic.LocalMusicManager", "[skipToNext]");

        if (mediaController != null) {
            mediaController.getTransportControls().skipToNext();
            Log.debug("SbxAppLogic.LocalMusicManager", "[mMediaController skipToNext]");
        }
    }

    /**
     * Sends skip-to-previous to the followed session only; it does nothing while no controller is
     * held.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void skipToPrevious() {
        Log.debug("SbxAppLogic.LocalMusicManager", "[skipToPrevious]");

        if (mediaController != null) {
            mediaController.getTransportControls().skipToPrevious();
            Log.debug("SbxAppLogic.LocalMusicManager", "[mMediaController skipToPrevious]");
        }
    }

    /**
     * Asks the followed session to play; it does nothing while no controller is held.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void play() {
        Log.debug("SbxAppLogic.LocalMusicManager", "[mediaControllerPlay]");

        if (mediaController != null) {
            mediaController.getTransportControls().play();
            Log.debug("SbxAppLogic.LocalMusicManager", "[mMediaController mediaControllerPlay]");
        }
    }

    /**
     * Asks the followed session to pause; it does nothing while no controller is held.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void pause() {
        Log.debug("SbxAppLogic.LocalMusicManager", "[mediaControllerPause]");

        if (mediaController != null) {
            mediaController.getTransportControls().pause();
            Log.debug("SbxAppLogic.LocalMusicManager", "[mMediaController mediaControllerPause]");
        }
    }

    /**
     * Returns the session created by registerMediaSession, or null before that runs, on versions
     * where it is not created, or after release.
     */
    public MediaSessionCompat getMediaSession() {
        if (mediaSession != null) {
            return mediaSession;
        }

        return null;
    }
}
