package com.fennolor.logic.sbxapplogic;

/**
 * Each nested class is empty; they serve only as names under SbxData and define no values or
 * behavior.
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

    public static class RecordState {
    }

    public static class PlayRepeatMode {
    }

    public static class PlayShuffleMode {
    }
}
