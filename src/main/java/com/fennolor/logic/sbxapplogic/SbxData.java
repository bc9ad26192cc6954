package com.fennolor.logic.sbxapplogic;

/**
 * Names for the speaker's values; the nested classes without members serve only as names.
 */
public class SbxData {
    public static class DeviceId {
    }

    public static class DeviceVendor {
    }

    public static class DeviceType {
    }

    public static class DeviceState {
    }

    public static class Button {
    }

    public static class DeviceMode {
    }

    public static class AlarmRingSourceMode {
    }

    public static class PlayLoopMode {
    }

    public static class PlayState {
    }

    public static class UsbSpkPlayState {
    }

    public static class AUXPlayState {
    }

    /** The recorder's state as the Bluz speaker reports it. */
    public static class RecordState {
        public static final int UNKNOWN = -1;
        public static final int STOP = 0;
        public static final int PLAY = 1;
        public static final int PAUSE = 2;
    }

    public static class PlayRepeatMode {
    }

    public static class PlayShuffleMode {
    }
}
