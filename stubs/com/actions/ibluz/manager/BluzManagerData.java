package com.actions.ibluz.manager;

import java.io.Serializable;
import java.util.List;

/**
 * Stand-in for the Actions ibluz SDK's data classes and listener interfaces, with the members
 * the app uses.
 */
public class BluzManagerData {
    public static class MusicEntry {
        public int index;
        public String name;
        public String artist;
        public String album;
        public String genre;
        public String mimeType;
    }

    public static class PListEntry {
        public int index;
        public String name;
    }

    /** Serializable, as the app caches the folder list. */
    public static class RemoteMusicFolder implements Serializable {
        public String name;
        public int musicBeginIndex;
        public int musicEndIndex;
    }

    public static class RemoteMusicFoldersStatus {
        public int scanStatus;
        public int totalFolderNum;
        public int showWay;
        public int contentChangeId;
        public String macAddress;
    }

    /** An alarm of the speaker's clock; ring type 2 rings radio channel ringId, 3 the built-in sound. */
    public static class AlarmEntry {
        public int index;
        public int hour;
        public int minute;
        public boolean[] repeat = new boolean[7];
        public int ringType;
        public int ringId;
        public boolean state;
        public String title;
    }

    public interface CallbackListener {
    }

    public interface OnManagerReadyListener {
        void onReady();
    }

    public interface OnGlobalUIChangedListener {
        void onModeChanged(int mode);

        void onVolumeChanged(int volume, boolean isMute);

        void onEQChanged(int eq);

        void onBatteryChanged(int level, boolean isCharging);
    }

    public interface OnHotplugChangedListener {
        void onCardChanged(boolean isReady);

        void onUhostChanged(boolean isReady);

        void onLineinChanged(boolean isReady);

        void onUSBSoundChanged(boolean isReady);
    }

    public interface OnMessageListener {
        void onCancel();

        void onDialog(int id, int cmd, CallbackListener listener);

        void onToast(int id);
    }

    public interface OnCustomCommandListener {
        void onReady(int flag, int command, int state, byte[] data);
    }

    public interface OnCustomDataListener {
        void onReady(byte[] data);
    }

    public interface OnDAEChangedListener {
        void onDAEModeChanged(int mode);

        void onDAEOptionChanged(byte option);
    }

    public interface OnMusicUIChangedListener {
        void onStateChanged(int state);

        void onLoopChanged(int loopMode);
    }

    public interface OnUSoundUIChangedListener {
        void onStateChanged(int state);
    }

    public interface OnMusicEntryChangedListener {
        void onChanged(MusicEntry entry);
    }

    public interface OnPListEntryReadyListener {
        void onReady(List<PListEntry> entries);
    }

    public interface OnRemoteMusicFoldersReadyListener {
        void onReady(List<RemoteMusicFolder> folders);
    }

    public interface OnRadioUIChangedListener {
        void onStateChanged(int state, boolean mute);

        void onChannelChanged(int channel);
    }

    public interface OnScanCompletionListener {
        void onCompletion(List<Integer> channels);
    }

    public interface OnAlarmUIChangedListener {
        void onStateChanged(int state);
    }

    public interface OnRecordUIChangedListener {
        void onStateChanged(int state);
    }

    public interface OnRemoteMusicFoldersStatusListener {
        void onSuccess(RemoteMusicFoldersStatus status);

        void onFail(int error);
    }
}
