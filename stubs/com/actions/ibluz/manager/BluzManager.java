package com.actions.ibluz.manager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.actions.ibluz.factory.BluzDeviceFactory;
import com.actions.ibluz.factory.IBluzDevice;

import standin.BluzSpeaker;

/**
 * Stand-in for the Actions ibluz SDK's manager: the app's control of a Bluz speaker (mode,
 * volume, custom commands, hot-plugged storage, its music, radio, alarms and recorder), carried
 * out on the standin.BluzSpeaker that the link reached. Callbacks come on the main thread, and a listener that is set is told the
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
    private BluzManagerData.OnRadioUIChangedListener radioListener;
    private BluzManagerData.OnAlarmUIChangedListener alarmListener;
    private BluzManagerData.OnRecordUIChangedListener recordListener;
    private Runnable scanStep;

    public BluzManager(Context context, IBluzDevice device, BluzManagerData.OnManagerReadyListener listener) {
        speaker = ((BluzDeviceFactory.Link) device).speaker;
        speaker.modeListener = this::setMode;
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

    public IRadioManager getRadioManager(BluzManagerData.OnManagerReadyListener listener) {
        ready(listener);
        return new RadioManager();
    }

    public IAlarmManager getAlarmManager(BluzManagerData.OnManagerReadyListener listener) {
        ready(listener);
        return new AlarmManager();
    }

    public IRecordManager getRecordManager(BluzManagerData.OnManagerReadyListener listener) {
        ready(listener);
        return new RecordManager();
    }

    public void release() {
        globalListener = null;
        hotplugListener = null;
        customCommandListener = null;
        customDataListener = null;
    }

    /** Each 0x5A frame of the speaker's answer comes as a reply of its own. */
    public void sendCustomCommand(final int key, int arg1, int arg2, byte[] data) {
        final byte[] reply = speaker.answerFrame(data);
        for (int at = 0; reply != null && at + 3 <= reply.length; at += 3 + (reply[at + 2] & 0xFF)) {
            final byte[] frame = Arrays.copyOfRange(reply, at, Math.min(reply.length, at + 3 + (reply[at + 2] & 0xFF)));
            post(new Runnable() {
                @Override
                public void run() {
                    if (customCommandListener != null) customCommandListener.onReady(0, key, 0, frame);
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

    public void setVolume(final int volume) {
        speaker.volume = Math.max(0, Math.min(volume, BluzSpeaker.MAX_VOLUME));
        post(new Runnable() {
            @Override
            public void run() {
                if (globalListener != null) globalListener.onVolumeChanged(speaker.volume, speaker.volume == 0);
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
                listener.onLineinChanged(speaker.lineinReady);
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

    /** The tuner: a scan stops at each station of the band in turn, storing it. */
    private class RadioManager implements IRadioManager {
        @Override
        public int[] getBand() {
            return speaker.band.clone();
        }

        @Override
        public int getCurrentChannel() {
            return speaker.radioChannel;
        }

        @Override
        public List<Integer> getChannelList() {
            return new ArrayList<Integer>(speaker.radioChannels);
        }

        @Override
        public void select(final int channel) {
            speaker.radioChannel = channel;
            post(new Runnable() {
                @Override
                public void run() {
                    if (radioListener != null) radioListener.onChannelChanged(channel);
                }
            });
        }

        @Override
        public void scan(final BluzManagerData.OnScanCompletionListener listener) {
            cancelScan();
            speaker.radioChannels.clear();
            scanStep = new Runnable() {
                @Override
                public void run() {
                    for (int station : speaker.stations) {
                        if (station >= speaker.radioChannel && !speaker.radioChannels.contains(station)) {
                            speaker.radioChannels.add(station);
                            speaker.radioChannel = station;
                            if (radioListener != null) radioListener.onChannelChanged(station);
                            main.postDelayed(this, 50);
                            return;
                        }
                    }
                    scanStep = null;
                    listener.onCompletion(getChannelList());
                }
            };
            speaker.radioChannel = speaker.band[0];
            main.postDelayed(scanStep, 50);
        }

        @Override
        public void cancelScan() {
            if (scanStep != null) main.removeCallbacks(scanStep);
            scanStep = null;
        }

        @Override
        public void switchMute() {
            speaker.radioMute = !speaker.radioMute;
            post(new Runnable() {
                @Override
                public void run() {
                    if (radioListener != null) radioListener.onStateChanged(1, speaker.radioMute);
                }
            });
        }

        @Override
        public void setOnRadioUIChangedListener(BluzManagerData.OnRadioUIChangedListener listener) {
            radioListener = listener;
        }
    }

    /** The clock: alarms are replaced by index, a new index is added. */
    private class AlarmManager implements IAlarmManager {
        @Override
        public List<BluzManagerData.AlarmEntry> getList() {
            return new ArrayList<BluzManagerData.AlarmEntry>(speaker.alarms);
        }

        @Override
        public void set(BluzManagerData.AlarmEntry entry) {
            for (int i = 0; i < speaker.alarms.size(); i++) {
                if (speaker.alarms.get(i).index == entry.index) {
                    speaker.alarms.set(i, entry);
                    return;
                }
            }
            speaker.alarms.add(entry);
        }

        @Override
        public void off() {
            speaker.alarmRinging = false;
            post(new Runnable() {
                @Override
                public void run() {
                    if (alarmListener != null) alarmListener.onStateChanged(0);
                }
            });
        }

        @Override
        public boolean is12HourFormat() {
            return speaker.clock12Hour;
        }

        @Override
        public void set12HourFormat(boolean twelveHour) {
            speaker.clock12Hour = twelveHour;
        }

        @Override
        public void setOnAlarmUIChangedListener(BluzManagerData.OnAlarmUIChangedListener listener) {
            alarmListener = listener;
        }
    }

    /** The recorder of the storage that the speaker's record mode writes to. */
    private class RecordManager implements IRecordManager {
        @Override
        public void start() {
            changeState(1);
        }

        @Override
        public void pause() {
            changeState(2);
        }

        @Override
        public void stop() {
            changeState(0);
        }

        @Override
        public int getCurrentPosition() {
            return speaker.recordPositionMs();
        }

        @Override
        public void setOnRecordUIChangedListener(BluzManagerData.OnRecordUIChangedListener listener) {
            recordListener = listener;
        }

        private void changeState(final int state) {
            speaker.record(state);
            post(new Runnable() {
                @Override
                public void run() {
                    if (recordListener != null) recordListener.onStateChanged(state);
                }
            });
        }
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
                    if (musicUiListener != null) musicUiListener.onStateChanged(speaker.playState);
                }
            });
        }

        @Override
        public void play() {
            if (speaker.current < 0 && !speaker.tracks().isEmpty()) {
                select(1); // told to play with no track current, the speaker plays the first of its storage
                return;
            }
            speaker.play();
            post(new Runnable() {
                @Override
                public void run() {
                    if (musicUiListener != null) musicUiListener.onStateChanged(speaker.playState);
                }
            });
        }

        @Override
        public void pause() {
            speaker.pause();
            post(new Runnable() {
                @Override
                public void run() {
                    if (musicUiListener != null) musicUiListener.onStateChanged(speaker.playState);
                }
            });
        }

        @Override
        public void next() {
            int size = speaker.tracks().size();
            if (size > 0) select(speaker.current < 1 ? 1 : speaker.current % size + 1);
        }

        @Override
        public void previous() {
            int size = speaker.tracks().size();
            if (size > 0) select(speaker.current <= 1 ? size : speaker.current - 1);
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
        public void setOnMusicUIChangedListener(final BluzManagerData.OnMusicUIChangedListener listener) {
            musicUiListener = listener;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onStateChanged(speaker.playState);
                }
            });
        }
    }
}
