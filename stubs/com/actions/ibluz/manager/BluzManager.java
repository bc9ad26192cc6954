package com.actions.ibluz.manager;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.actions.ibluz.factory.BluzDeviceFactory;
import com.actions.ibluz.factory.IBluzDevice;

import standin.BluzSpeaker;

/**
 * Stand-in for the Actions ibluz SDK's manager: the app's control of a Bluz speaker (mode,
 * custom commands, hot-plugged storage, its music), carried out on the standin.BluzSpeaker that
 * the link reached. Callbacks come on the main thread, and a listener that is set is told the
 * current state at once, as the SDK does.
 */
public class BluzManager {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluzSpeaker speaker;
    private BluzManagerData.OnGlobalUIChangedListener globalListener;
    private BluzManagerData.OnHotplugChangedListener hotplugListener;
    private BluzManagerData.OnCustomCommandListener customCommandListener;
    private BluzManagerData.OnCustomDataListener customDataListener;
    private BluzManagerData.OnMusicUIChangedListener musicUiListener;
    private BluzManagerData.OnMusicEntryChangedListener musicEntryListener;

    public BluzManager(Context context, IBluzDevice device, BluzManagerData.OnManagerReadyListener listener) {
        speaker = ((BluzDeviceFactory.Link) device).speaker;
        ready(listener);
    }

    public static int buildKey(int type, int id) {
        return (type << 16) | id;
    }

    public boolean isContentChanged() {
        return speaker.contentChanged;
    }

    /** Asks the speaker to list its folders again; the music manager then reads them. */
    public void getMusicFolderList() {
        speaker.contentChanged = false;
    }

    public IMusicManager getMusicManager(BluzManagerData.OnManagerReadyListener listener) {
        ready(listener);
        return new MusicManager();
    }

    public void release() {
        globalListener = null;
        hotplugListener = null;
        customCommandListener = null;
        customDataListener = null;
    }

    public void sendCustomCommand(final int key, int arg1, int arg2, byte[] data) {
        final byte[] reply = speaker.answerFrame(data);
        if (reply != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (customCommandListener != null) customCommandListener.onReady(0, key, 0, reply);
                }
            });
        }
    }

    public void sendCustomData(byte[] data) {
        final byte[] reply = speaker.answerOta(data);
        post(new Runnable() {
            @Override
            public void run() {
                if (customDataListener != null) customDataListener.onReady(reply);
            }
        });
    }

    public void setForeground(boolean foreground) {
    }

    public void setSystemTime() {
        speaker.clockSetAt = System.currentTimeMillis();
    }

    public void setMode(final int mode) {
        speaker.mode = mode;
        post(new Runnable() {
            @Override
            public void run() {
                if (globalListener != null) globalListener.onModeChanged(mode);
            }
        });
    }

    public void setOnGlobalUIChangedListener(final BluzManagerData.OnGlobalUIChangedListener listener) {
        globalListener = listener;
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onModeChanged(speaker.mode);
                    listener.onVolumeChanged(speaker.volume, speaker.volume == 0);
                    listener.onBatteryChanged(speaker.battery, speaker.charging);
                }
            });
        }
    }

    public void setOnHotplugChangedListener(final BluzManagerData.OnHotplugChangedListener listener) {
        hotplugListener = listener;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onCardChanged(speaker.cardReady);
                listener.onUhostChanged(speaker.uhostReady);
            }
        });
    }

    public void setOnMessageListener(BluzManagerData.OnMessageListener listener) {
    }

    public void setOnDAEChangedListener(BluzManagerData.OnDAEChangedListener listener) {
    }

    public void setOnCustomCommandListener(BluzManagerData.OnCustomCommandListener listener) {
        customCommandListener = listener;
    }

    public void setOnCustomDataListener(BluzManagerData.OnCustomDataListener listener) {
        customDataListener = listener;
    }

    private void ready(final BluzManagerData.OnManagerReadyListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onReady();
            }
        });
    }

    private void post(Runnable runnable) {
        main.post(runnable);
    }

    /** The tracks of the storage that the speaker's mode plays (1 card, 2 USB drive). */
    private class MusicManager implements IMusicManager {
        @Override
        public int getCurrentPosition() {
            return speaker.positionMs();
        }

        @Override
        public int getDuration() {
            return speaker.current < 0 ? 0 : BluzSpeaker.TRACK_MS;
        }

        @Override
        public int getPListSize() {
            return speaker.tracks().size();
        }

        @Override
        public void getPList(int start, int count, final BluzManagerData.OnPListEntryReadyListener listener) {
            final List<BluzManagerData.PListEntry> entries = new ArrayList<BluzManagerData.PListEntry>();
            List<String> tracks = speaker.tracks();
            for (int i = start; i < start + count && i <= tracks.size(); i++) {
                BluzManagerData.PListEntry entry = new BluzManagerData.PListEntry();
                entry.index = i;
                entry.name = BluzSpeaker.fileName(tracks.get(i - 1));
                entries.add(entry);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onReady(entries);
                }
            });
        }

        @Override
        public void getRemoteMusicFolders(int start, int count, final BluzManagerData.OnRemoteMusicFoldersReadyListener listener) {
            final List<BluzManagerData.RemoteMusicFolder> folders = new ArrayList<BluzManagerData.RemoteMusicFolder>();
            List<String> names = speaker.folders();
            for (int i = start; i < start + count && i <= names.size(); i++) {
                BluzManagerData.RemoteMusicFolder folder = new BluzManagerData.RemoteMusicFolder();
                folder.name = names.get(i - 1);
                folder.musicBeginIndex = speaker.firstTrackOf(folder.name);
                folder.musicEndIndex = speaker.lastTrackOf(folder.name);
                folders.add(folder);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onReady(folders);
                }
            });
        }

        @Override
        public void getRemoteMusicFoldersStatus(final BluzManagerData.OnRemoteMusicFoldersStatusListener listener) {
            final BluzManagerData.RemoteMusicFoldersStatus status = new BluzManagerData.RemoteMusicFoldersStatus();
            status.scanStatus = 1;
            status.totalFolderNum = speaker.folders().size();
            status.showWay = 0;
            status.contentChangeId = speaker.contentChangeId;
            status.macAddress = speaker.address;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(status);
                }
            });
        }

        @Override
        public void select(int index) {
            speaker.select(index);
            final BluzManagerData.MusicEntry entry = new BluzManagerData.MusicEntry();
            entry.index = index;
            entry.name = BluzSpeaker.fileName(speaker.tracks().get(index - 1));
            entry.artist = "Stand-in Artist";
            entry.album = BluzSpeaker.folderName(speaker.tracks().get(index - 1));
            entry.genre = "";
            entry.mimeType = "audio/mpeg";
            post(new Runnable() {
                @Override
                public void run() {
                    if (musicEntryListener != null) musicEntryListener.onChanged(entry);
                }
            });
        }

        @Override
        public void play() {
            speaker.play();
            post(new Runnable() {
                @Override
                public void run() {
                    if (musicUiListener != null) musicUiListener.onStateChanged(speaker.playState);
                }
            });
        }

        @Override
        public void setLoopMode(final int loopMode) {
            speaker.loopMode = loopMode;
            post(new Runnable() {
                @Override
                public void run() {
                    if (musicUiListener != null) musicUiListener.onLoopChanged(loopMode);
                }
            });
        }

        @Override
        public void setOnMusicEntryChangedListener(BluzManagerData.OnMusicEntryChangedListener listener) {
            musicEntryListener = listener;
        }

        @Override
        public void setOnMusicUIChangedListener(BluzManagerData.OnMusicUIChangedListener listener) {
            musicUiListener = listener;
        }
    }
}
