/*
 * Keeps all state of one speaker in public mutable fields, on top of the identifying fields it
 * inherits from Device. clear and reset walk only the fields declared here, by reflection, and
 * return each one to a default set by its kind. So a new field needs no extra reset code but
 * follows those rules. Narrower helpers forget the card or USB-host now-playing data or the
 * playlist positions. updateCalibrationResult gathers each calibrated speaker's level and delay,
 * picked by speaker id, into two parallel result lists.
 */
package com.fennolor.logic.sbxapplogic;

import com.actions.ibluz.manager.BluzManagerData;
import com.fennolor.lib.protocolmgr.definitions.SpeakerAddons;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * State of one speaker: what identifies it (type, name, address) and everything its remote
 * manager and the screens read and write while it is connected.
 */
public class SbxDevice extends SbxConnectionManager.Device {

    /** A firmware module of the speaker, matched by target id when its version arrives. */
    public static class Module {
        /**
         * clear and reset empty the lists that hold modules but leave a Module's own fields as
         * they are, since the reflection walks only SbxDevice's fields.
         */
        public int targetId;
        public String firmwareVersion;
    }

    /**
     * Leaves every field declared here at its initializer: lists empty, eqGains ten zeros, the
     * other arrays empty, and the rest zero, false or null.
     */
    public SbxDevice() {
    }

    /**
     * Copies the nine identifying fields of the given Device, so the new object names the same
     * speaker while all state declared here starts at its initializer. Later changes to the given
     * Device are not seen here.
     */
    public SbxDevice(SbxConnectionManager.Device device) {
        type = device.type;
        name = device.name;
        friendlyName = device.friendlyName;
        address = device.address;
        networkMode = device.networkMode;
        bluetoothDevice = device.bluetoothDevice;
        deviceState = device.deviceState;
        valid = device.valid;
        enabled = device.enabled;
    }

    /**
     * Returns the speaker's state to its initial value; what identifies the speaker (the fields
     * of Device) stays. Lists are emptied in place, because callers lock on them; arrays keep
     * their length.
     */
    public void clear() {
        // With null, no field is kept by name.
        clearFields(null);
    }

    /** Like clear, but the remote manager chosen for the speaker stays too. */
    public void reset() {
        // The field is kept by its name as a string. If remoteType is renamed without changing
        // this string, reset clears it too.
        clearFields(Arrays.asList("remoteType"));
    }

    private void clearFields(List<String> kept) {
        // getDeclaredFields returns only this class's fields, so the inherited Device fields are
        // never touched. The order the fields come in does not matter, because each field is reset
        // on its own.
        for (Field field : SbxDevice.class.getDeclaredFields()) {
            // Static fields are shared by all devices and stay as they are; the static fields here
            // are IS_NEW_FIRMWARE and MUSIC_FOLDER_LIST.
            if (Modifier.isStatic(field.getModifiers()) || (kept != null && kept.contains(field.getName()))) {
                continue;
            }
            try {
                Object value = field.get(this);
                Class<?> fieldType = field.getType();
                // The List test is on the value, not the declared type, so radioChannelList,
                // declared as List, is emptied too. A list field that is null falls to the last
                // branch and stays null.
                if (value instanceof List) {
                    ((List<?>) value).clear();
                } else if (fieldType.isArray()) {
                    // A new array of the same length holds all zeros, false or null. Code holding
                    // the old array keeps the old values. Example: eqGains of length 10 becomes
                    // ten 0.0f, and alarmRepeatDays of length 0 stays empty.
                    field.set(this, value == null ? null : Array.newInstance(fieldType.getComponentType(), Array.getLength(value)));
                } else if (fieldType.isPrimitive()) {
                    // A one-element array of the primitive type holds that type's default, which
                    // Array.get returns boxed. So int gets 0, float 0.0f, long 0L and boolean
                    // false.
                    field.set(this, Array.get(Array.newInstance(fieldType, 1), 0));
                } else {
                    // Strings, boxed values and other objects become null. So ACTIVE_LIBRE_MODE,
                    // dtsSuperWide and neural read as null after a clear, not as 0 or false.
                    field.set(this, null);
                }
            } catch (IllegalAccessException e) {
                // The failing field is printed and skipped, and the loop goes on with the
                // remaining fields.
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets only the SD card now-playing fields. sdPlayState, sdShuffleState, SDCARD_PLAY_URL,
     * SDCARD_PLAYBACK_ID and sdArtworkId keep their values.
     */
    public void clearCardMusic() {
        SDCARD_ALBUM = null;
        sdArtist = null;
        cardGenre = null;
        cardMimeType = null;
        sdIndex = 0;
        sdFileName = null;
        sdTitle = null;
        sdPosition = 0;
        sdDuration = 0;
    }

    /**
     * The USB-host counterpart of clearCardMusic. uhostPlayState, usbShuffleState,
     * USBHOST_PLAY_URL and usbPlaybackId keep their values.
     */
    public void clearUhostMusic() {
        USBHOST_ALBUM = null;
        usbArtist = null;
        uhostGenre = null;
        uhostMimeType = null;
        uhostIndex = 0;
        usbFileName = null;
        usbTitle = null;
        usbCurrentPosition = 0;
        usbSongDuration = 0;
    }

    /** Forgets where the now-playing list of the current music mode stood. */
    public void resetMusicInfo() {
        // Only the two position counters go back to 0; the items in musicPlaylist stay.
        playlistPosition = 0;
        playlistLoadPosition = 0;
    }

    /** Copies the calibration level and delay of each calibrated speaker into the result lists. */
    public void updateCalibrationResult() {
        // The array index is the speaker id: 0 front left, 1 front right, 2 front centre, 3
        // subwoofer, 4 rear left, 5 rear right, 6 side left, 7 side right, 8 top left and 9 top
        // right. The values are copied now, so later level changes don't reach the result lists.
        float[] levels = { frontLeftLevel, frontRightLevel, frontCenterLevel, subwooferLevel, rearLeftLevel,
                rearRightLevel, sideLeftLevel, sideRightLevel, topLeftLevel, topRightLevel };
        // Keeps the same order and length as levels. Ids 4 and 5 take their delays from
        // calibrationDelay4 and calibrationDelay5, as there are no rear delay fields.
        int[] delays = { frontLeftDelay, frontRightDelay, frontCenterDelay, subwooferDelay, calibrationDelay4,
                calibrationDelay5, sideLeftDelay, sideRightDelay, topLeftDelay, topRightDelay };
        // Emptying first makes the method repeatable: a second call rebuilds the lists instead of
        // adding a second copy.
        resetCalibrationResult();
        for (int speaker : calibrationSpeakerIds) {
            // Ids outside 0..9 are skipped. The result lists can then be shorter than
            // calibrationSpeakerIds and no longer line up with it by index, though they still line
            // up with each other. Example: ids [0, 3, 12] give levels [frontLeftLevel,
            // subwooferLevel] and delays [frontLeftDelay, subwooferDelay]. A repeated id adds its
            // values twice.
            if (speaker >= 0 && speaker < levels.length) {
                calibrationResultLevel.add(levels[speaker]);
                calibrationResultDelay.add(delays[speaker]);
            }
        }
    }

    /**
     * Leaves calibrationResults and calibrationSpeakerIds as they are.
     */
    public void resetCalibrationResult() {
        calibrationResultLevel.clear();
        calibrationResultDelay.clear();
    }

    /** Drops the results of an earlier calibration run before a new one starts. */
    public void refresh() {
        // calibrationSpeakerIds is kept, so the next updateCalibrationResult reads the same ids
        // unless they are replaced.
        calibrationResults.clear();
        resetCalibrationResult();
    }

    public long a2dpCurrentTime;
    public int a2dpPlaybackState;
    public long a2dpTotalTime;
    public String ACTIVE_BROWSER;
    /**
     * Boxed, so clear sets it to null rather than 0; code that unboxes it must handle null.
     */
    public Integer ACTIVE_LIBRE_MODE;
    public int ACTIVE_OUTPUT_SOURCE_MASK;
    public int activeAddonId;
    public int activeDeviceMode;
    public int activeDeviceModeIndex;
    public int activeMegaProfileIndex;
    public int activeProfileId;
    public int activeProfileIndex;
    public boolean activeProfileReceived;
    public int activeRecProfileIndex;
    public int addonsMaxMemorySize;
    public int addonsStatusMask;
    public int addonsUsedSize;
    public int advanceSubFeatureSupportMask;
    /**
     * Like every list field here, clear empties it in place rather than replacing it, so a
     * reference held elsewhere sees it empty.
     */
    public ArrayList<Integer> advanceSupportList = new ArrayList<>();
    public int ALARM_MUSIC_SOURCE;
    public boolean ALARM_RADIO_MUTE;
    public int ALARM_SELECTED_RADIO_CHANNEL;
    public boolean ALARM_TIME_12_HOUR;
    public boolean alarmActive;
    public ArrayList<AlarmEntryItem> alarmEntries = new ArrayList<>();
    /**
     * Starts as an empty array, and clear keeps the length, so it stays empty after a clear until
     * code assigns a longer array.
     */
    public boolean[] alarmRepeatDays = new boolean[0];
    public int alarmRingId;
    public int alarmRingType;
    public boolean androidTvAvailable;
    public String androidTvName;
    public ArrayList<Integer> audioControlInfoList = new ArrayList<>();
    public boolean AUTO_SHUTDOWN;
    public boolean autoConnect;
    public int autoSleepParameter;
    public boolean aux1Available;
    public String aux1Name;
    public long auxCurrentTime;
    public int auxPlaybackState;
    public long auxTotalTime;
    public int avengerLoopMode;
    public int batteryLevel;
    public boolean bluetoothAvailable;
    public String bluetoothName;
    public long BUTTON_ENABLE_STATE;
    public long BUTTON_MASK;
    public int BUTTON_NIGHT_OPTION;
    public ArrayList<Integer> BUTTON_NIGHT_SUPPORTED_OPTION_LIST = new ArrayList<>();
    public int BUTTON_SUPERWIDE_OPTION;
    public ArrayList<Integer> BUTTON_SUPERWIDE_SUPPORTED_OPTION_LIST = new ArrayList<>();
    public ArrayList<Integer> BUTTON_SUPPORTED_STATE_LIST = new ArrayList<>();
    public boolean buttonPlayPause;
    public ArrayList<Integer> buttonSupportList = new ArrayList<>();
    public String cacheDeviceKey;
    public String cacheProtocolKey;
    public int CALIBRATION_CHANNEL_MASK;
    public int CALIBRATION_NO_OF_SUPPORTED_CHANNEL;
    public boolean calibrationChannelsSupported;
    /**
     * The delay that updateCalibrationResult reports for speaker id 4, next to rearLeftLevel.
     */
    public int calibrationDelay4;
    /**
     * The delay reported for speaker id 5, next to rearRightLevel.
     */
    public int calibrationDelay5;
    public int calibrationDelayStep;
    public boolean calibrationDelaySupported;
    public boolean calibrationDurationSupported;
    public boolean calibrationIntervalSupported;
    public float calibrationLevelStep;
    public boolean calibrationLevelSupported;
    public int calibrationMaxToneDuration;
    public int calibrationMaxToneInterval;
    public int calibrationMinToneDuration;
    public int calibrationMinToneInterval;
    public int calibrationMode;
    public int calibrationModeValue;
    /**
     * Filled by updateCalibrationResult in calibrationSpeakerIds order and index-aligned with
     * calibrationResultLevel; the lengths of the two lists always match after that method.
     */
    public ArrayList<Integer> calibrationResultDelay = new ArrayList<>();
    public ArrayList<Float> calibrationResultLevel = new ArrayList<>();
    /**
     * Emptied by refresh; nothing in this class adds to it.
     */
    public ArrayList<Float> calibrationResults = new ArrayList<>();
    /**
     * Speaker ids, 0 to 9, that updateCalibrationResult turns into results; other ids are ignored
     * there.
     */
    public ArrayList<Integer> calibrationSpeakerIds = new ArrayList<>();
    public int calibrationSubMaxDelay;
    public float calibrationSubMaxLevel;
    public int calibrationSubMinDelay;
    public float calibrationSubMinLevel;
    public int calibrationToneSpeaker;
    public String cardGenre;
    public String cardMimeType;
    public int cardType;
    public boolean charging;
    public boolean cmssEnabled;
    public float cmssImmersion;
    public float cmssMode;
    public boolean computerModeEnabled;
    /**
     * clear removes the ConnectedItem objects from the list but does not reset the objects
     * themselves.
     */
    public ArrayList<ConnectedItem> connectedItems = new ArrayList<>();
    public int CURRENT_LINKING_MODE;
    public int currentBand;
    public int currentCard;
    public int currentLedMode;
    public int currentMode;
    public int currentSource;
    /**
     * Starts empty, and clear keeps the length, so it stays empty until code assigns an array.
     */
    public float[] customEQGains = new float[0];
    public ArrayList<Boolean> customNameFlagList = new ArrayList<>();
    public ArrayList<Integer> customNameLengthList = new ArrayList<>();
    public ArrayList<String> customNameList = new ArrayList<>();
    public ArrayList<Boolean> customNameSupportedList = new ArrayList<>();
    public int dataStoreDistanceMain;
    public int dataStoreDistanceSub;
    public int dataStoreDistanceUnit;
    public ArrayList<Integer> dataStoreSupport = new ArrayList<>();
    public boolean DEVICE_MODE_READY;
    public boolean deviceAttached;
    public int deviceInfo;
    public int deviceLockState;
    public int deviceModeCount;
    public ArrayList<String> deviceModeList = new ArrayList<>();
    public int deviceModeListMask;
    public String deviceName;
    public int deviceNameLength;
    public ArrayList<Boolean> deviceNameSupport = new ArrayList<>();
    public int dialogControl;
    public boolean dialogControlEnabled;
    public int dialogControlLevel;
    public int dialogControlLevelMax;
    public int dialogControlLevelMin;
    public int dialogControlLevelStep;
    public boolean dialogNormalizationAvailable;
    public boolean dialogNormalizationEnabled;
    public boolean dialogPlusEnabled;
    public float dialogPlusMode;
    public float dialogPlusStrength;
    public String dns;
    public int dolbyAudioProcessingModeState;
    public boolean dolbyAudioProcessingModeSupport;
    public int dolbyAudioProcessMode;
    public boolean dolbyBassManagementSupport;
    public int dolbyBassManagementValue;
    public int dolbyContentPostProcess;
    public int dolbyContentPostprocessingState;
    public boolean dolbyContentPostprocessingSupport;
    public int dolbyDynamicRangeControl;
    public int dolbyDynamicRangeControlScale;
    public int dolbyDynamicRangeControlScaleFactorState;
    public int dolbyDynamicRangeControlScaleFactorStep;
    public boolean dolbyDynamicRangeControlScaleFactorSupport;
    public int dolbyDynamicRangeControlState;
    public boolean dolbyDynamicRangeControlSupport;
    public int dolbyHeightCueFilterState;
    public boolean dolbyHeightCueFilterSupport;
    public int dolbyLegacyDecoding;
    public int dolbyLegacyDecodingState;
    public boolean dolbyLegacyDecodingSupport;
    public int dolbyLoudnessManagement;
    public int dolbyLoudnessManagementState;
    public boolean dolbyLoudnessManagementSupport;
    public boolean dolbyMediaSupported;
    public boolean dolbyMovieSupport;
    public boolean dolbyMusicSupport;
    public boolean dolbyNightSupport;
    public int dolbySurroundUpmixingState;
    public boolean dolbySurroundUpmixingSupport;
    public int dolbySurroundVirtualizer;
    public int dolbySurroundVirtualizerState;
    public boolean dolbySurroundVirtualizerSupport;
    public int dolbyUpMixing;
    public int dtsControlSupport;
    /**
     * Boxed Boolean: null after clear, not false.
     */
    public Boolean dtsSuperWide;
    public int dynamicRange;
    public boolean dynamicRangeControlEnabled;
    public int dynamicRangeScaleFactor;
    public int dynamicRangeScaleFactorSupport;
    public boolean effectButtonEnabled;
    public int effectMode;
    public boolean ENABLE_OUTPUT_BT_HEADPHONE;
    public boolean ENABLE_OUTPUT_RCA_OUT;
    public boolean ENABLE_OUTPUT_SPEAKER;
    public boolean enableButtonPlayPause;
    public boolean enableNightMode;
    public boolean enableSpeakerMute;
    public boolean enableSuperWide;
    public boolean enableVxx;
    public boolean enableXfi;
    public boolean enableXfiSuperWide;
    public boolean eqEnabled;
    /**
     * Ten gains. clear swaps in a new ten-element array of 0.0f, so a reference taken before still
     * shows the old gains.
     */
    public float[] eqGains = new float[10];
    public int eqPresetIndex;
    public ArrayList<MusicPlaylistItem> EXTRA_FILE_LIST = new ArrayList<>();
    public int featureAdditionalParameter;
    public int featureControlInfo;
    public int featureControlSetOnly;
    public int featureControlStatusOnly;
    public int featureEnableMask;
    public int featureExtraParameter;
    public boolean featureState0;
    public boolean featureState1;
    public boolean featureState10;
    public boolean featureState11;
    public boolean featureState12;
    public boolean featureState13;
    public boolean featureState14;
    public boolean featureState15;
    public boolean featureState16;
    public boolean featureState17;
    public boolean featureState18;
    public boolean featureState19;
    public boolean featureState2;
    public boolean featureState3;
    public boolean featureState4;
    public boolean featureState5;
    public boolean featureState6;
    public boolean featureState7;
    public boolean featureState8;
    public boolean featureState9;
    public int featureSupportMask;
    public ArrayList<MusicPlaylistItem> FILE_LIST = new ArrayList<>();
    public String FIRMWARE_STRING;
    public String FIRMWARE_VERSION_DESC;
    public boolean firmwareAutoUpdateSupport;
    public int firmwareFlag;
    public int firmwareFlagConstraints;
    public int firmwareLastCheckDate;
    public int firmwareState;
    public boolean firmwareSupportLastCheck;
    public int firmwareUpdateCount;
    public String firmwareVersion;
    public String firmwareVersionString;
    public int folderCount;
    /**
     * Together with the front left and front right pairs below, these are the level and delay for
     * ids 0 to 2 in updateCalibrationResult.
     */
    public int frontCenterDelay;
    public float frontCenterLevel;
    public int frontLeftDelay;
    public float frontLeftLevel;
    public int frontRightDelay;
    public float frontRightLevel;
    public String gateway;
    public long hardwareButtonState;
    public boolean hdmi1Available;
    public String hdmi1Name;
    public boolean hdmi2Available;
    public String hdmi2Name;
    public boolean hdmi3Available;
    public String hdmi3Name;
    public boolean hdmi4Available;
    public String hdmi4Name;
    public boolean hdmiArcAvailable;
    public String hdmiArcName;
    public int hwButtonEnableMask;
    public int hwButtonStateMask;
    public int hwButtonStatusSupportMask;
    public int hwButtonSupportMask;
    public boolean INDICATION_SUPPORTED;
    public ArrayList<Integer> INDICATION_SUPPORTED_LIST = new ArrayList<>();
    public ArrayList<Integer> indicationModes = new ArrayList<>();
    public String ipAddress;
    /**
     * Static, so one value is shared by every SbxDevice, and clear and reset leave it as it is.
     */
    public static boolean IS_NEW_FIRMWARE;
    public boolean IS_SPOTIFY_TRACK;
    public int karaokeBassLevel;
    public int karaokeBassLevelDefault;
    public int karaokeBassLevelMax;
    public int karaokeBassLevelMin;
    public int karaokeBassLevelStep;
    public boolean karaokeBassLevelSupport;
    public int karaokeEchoLevel;
    public int karaokeEchoLevelDefault;
    public int karaokeEchoLevelMax;
    public int karaokeEchoLevelMin;
    public int karaokeEchoLevelStep;
    public boolean karaokeEchoLevelSupport;
    public int karaokePitchShiftLevel;
    public int karaokePitchShiftLevelDefault;
    public int karaokePitchShiftLevelMax;
    public int karaokePitchShiftLevelMin;
    public int karaokePitchShiftLevelStep;
    public boolean karaokePitchShiftLevelSupport;
    public int karaokeReverbLevel;
    public int karaokeReverbLevelDefault;
    public int karaokeReverbLevelMax;
    public int karaokeReverbLevelMin;
    public int karaokeReverbLevelStep;
    public boolean karaokeReverbLevelSupport;
    public int karaokeReverbPreset;
    public ArrayList<Integer> karaokeReverbPresetList = new ArrayList<>();
    public boolean karaokeReverbPresetSupport;
    public int karaokeTrebleLevel;
    public int karaokeTrebleLevelDefault;
    public int karaokeTrebleLevelMax;
    public int karaokeTrebleLevelMin;
    public int karaokeTrebleLevelStep;
    public boolean karaokeTrebleLevelSupport;
    public int ledColour;
    public ArrayList<Integer> ledCustomizations = new ArrayList<>();
    public int ledEnabledState;
    public int ledGroupingFirst;
    public int ledGroupingFourth;
    public int ledGroupingSecond;
    public int ledGroupingThird;
    public ArrayList<Integer> ledGroupingValues = new ArrayList<>();
    public String ledProfileName;
    public ArrayList<Integer> ledSupportedCustomizations = new ArrayList<>();
    public ArrayList<Integer> ledSupportedEffects = new ArrayList<>();
    public ArrayList<Integer> ledSupportedModes = new ArrayList<>();
    public ArrayList<Integer> ledSupportedParameters = new ArrayList<>();
    public int ledTargetId;
    public int loadedSongIndex;
    public int loopMode;
    public boolean lowBattery;
    public long malcolmBitmask;
    public ArrayList<Integer> malcolmCommandIdList = new ArrayList<>();
    public ArrayList<Integer> malcolmProfileInfoValues = new ArrayList<>();
    public ArrayList<String> malcolmSubFeatureSupportList = new ArrayList<>();
    public boolean masterMute;
    public boolean masterMuteButtonEnabled;
    public int maxDelay;
    public float maxLevel;
    public int maxPayloadSize;
    public boolean megaphoneButtonEnabled;
    public String megaphoneContent;
    public boolean megaphoneOn;
    public int megaphoneReverbDryAmount;
    public boolean megaphoneReverbEnabled;
    public int megaphoneReverbPanning;
    public int megaphoneReverbRoomSize;
    public int megaphoneReverbWetAmount;
    public int megaphoneShortcutPreset;
    public int megaphoneVoiceFxPreset;
    public int megaphoneVoicePreviewState;
    public boolean micMute;
    public boolean micMuteButtonEnabled;
    public int minDelay;
    public float minLevel;
    public String model;
    public String modelName;
    /**
     * clear empties the list but leaves the Module objects' fields as they were.
     */
    public ArrayList<Module> MODULE_LIST = new ArrayList<>();
    public int MUSIC_FOLDER_LEVEL;
    /**
     * Static and shared by all devices; clear and reset skip it, so neither one empties it.
     */
    public static ArrayList<Integer> MUSIC_FOLDER_LIST = new ArrayList<>();
    public int musicFolderElapsedTime;
    public ArrayList<BluzManagerData.RemoteMusicFolder> musicFolders = new ArrayList<>();
    public long musicFolderTotalTime;
    public int musicListIndex;
    public int musicMode;
    public ArrayList<MusicPlaylistItem> musicPlaylist = new ArrayList<>();
    public boolean muted;
    /**
     * Boxed Boolean: null after clear, not false.
     */
    public Boolean neural;
    public boolean neuralXEnabled;
    public boolean nightMode;
    public int NO_OF_PAIRED_SATELLITE;
    public int NO_OF_PAIRED_SUBWOOFER;
    public int NUMBER_INDICATION;
    public boolean optical1Available;
    public String optical1Name;
    public boolean optical2Available;
    public String optical2Name;
    public int peripheralCount;
    public ArrayList<Integer> peripheralIdList = new ArrayList<>();
    public ArrayList<PeripheralItem> peripheralItems = new ArrayList<>();
    public ArrayList<Integer> peripheralTypeList = new ArrayList<>();
    public int PLAYBACK_MODE;
    public long playbackElapsedTime;
    public String playbackFileInfo;
    public String playbackFolderName;
    public int playbackMode;
    public int playbackState;
    public int playingFlag;
    /**
     * Set back to 0 by resetMusicInfo, together with playlistPosition.
     */
    public int playlistLoadPosition;
    public int playlistPosition;
    public int playMode;
    public boolean powerOnOff;
    public boolean powerOnOffEnable;
    public String productName;
    public ArrayList<MalcolmProfileInfoItem> profileInfoItems = new ArrayList<>();
    public ArrayList<Integer> radioBandFrequency = new ArrayList<>();
    public ArrayList<Integer> radioBandProfile = new ArrayList<>();
    /**
     * Declared as List rather than ArrayList; clear still empties it in place, since the test is
     * on the value.
     */
    public List<Integer> radioChannelList = new ArrayList<>();
    public int radioCurrentChannel;
    public int radioElapsedTime;
    public List<Integer> radioFavList = new ArrayList<>();
    public int radioFrequency;
    public long radioTotalTime;
    public boolean rcaAvailable;
    public String rcaName;
    /**
     * Levels for ids 4 and 5 in updateCalibrationResult; their delays come from calibrationDelay4
     * and calibrationDelay5.
     */
    public float rearLeftLevel;
    public float rearRightLevel;
    public long recordDuration;
    public long recordElapsedTime;
    public String recordFileArtist;
    public String recordFileTitle;
    public String recordFolderName;
    public int recordingVoiceFxPreset;
    public int recordingVoicePreviewState;
    public long recordRemainingTime;
    public int recordState;
    public boolean refreshPending;
    public boolean refreshRequired;
    public boolean reinitRequired;
    /**
     * The one field that reset keeps; clear sets it to 0 like the rest.
     */
    public int remoteType;
    public ArrayList<Integer> resetCommandIds = new ArrayList<>();
    public boolean resyncRequired;
    public int ROAR;
    public int roarEffect;
    public int roarMode;
    public int savedShuffleA;
    public int savedShuffleB;
    public int SCROLL_PAGE_COUNT;
    public int SCROLL_PAGE_INDEX;
    /**
     * Set to null by clearCardMusic, along with the other SD card title data.
     */
    public String sdArtist;
    public int sdArtworkId;
    public boolean sdcard1ModeEnabled;
    public String sdCard1Name;
    public boolean sdcard2ModeEnabled;
    public String sdCard2Name;
    public boolean sdcard3ModeEnabled;
    public String sdCard3Name;
    public boolean sdcard4ModeEnabled;
    public String sdCard4Name;
    public String SDCARD_ALBUM;
    /**
     * Not touched by clearCardMusic; only clear and reset set it back to null.
     */
    public String SDCARD_PLAY_URL;
    public int SDCARD_PLAYBACK_ID;
    public boolean sdcardRecordModeEnabled;
    public long sdCardRemainingCapacity;
    public long sdCardTotalCapacity;
    public int sdDuration;
    public String sdFileName;
    public int sdIndex;
    public int sdPlayState;
    public long sdPosition;
    public int sdShuffleState;
    public String sdTitle;
    /**
     * Emptied in place by clear, like MODULE_LIST; the Module objects are not reset.
     */
    public ArrayList<Module> SECONDARY_MODULE_LIST = new ArrayList<>();
    public String secondaryArtist;
    public String secondaryFileName;
    public String secondaryTitle;
    public int segmentCount;
    public String SERIAL_NUMBER;
    public int shuffleMode;
    /**
     * The side pair, ids 6 and 7 in updateCalibrationResult.
     */
    public int sideLeftDelay;
    public float sideLeftLevel;
    public int sideRightDelay;
    public float sideRightLevel;
    public int songOnQueue;
    public int speakerActivePresetCtrl;
    public ArrayList<SpeakerAddons> speakerAddons = new ArrayList<>();
    public int speakerLevel;
    public float speakerLevelMax;
    public float speakerLevelMin;
    public boolean speakerMute;
    public ArrayList<Integer> speakerPresetSupportedList = new ArrayList<>();
    public float speakerStep;
    public boolean spotifyPlayback;
    public int spotifyPresetCount;
    public int spotifyPresetEmptyMask;
    public boolean spotifyPresetStreamingState;
    public boolean spotifySupported;
    public int state;
    public int staticMode;
    public int STATUS_MASK;
    public int storageMode;
    public int STS_LINK_STATUS;
    public String SUB_FIRMWARE_VERSION;
    public String subnetMask;
    public int SUBWOOFER_LINK_OFF;
    public int subwooferCount;
    /**
     * Id 3 in updateCalibrationResult, next to subwooferLevel.
     */
    public int subwooferDelay;
    public boolean subwooferDelayReceived;
    /**
     * clear removes the ConnectedItem objects from this list; their connection states stay in the
     * objects.
     */
    public ArrayList<ConnectedItem> subwooferItems = new ArrayList<>();
    public float subwooferLevel;
    public float subwooferLevelMax;
    public float subwooferLevelMin;
    public int subwooferPeripheralId;
    public int subwooferPeripheralParam;
    public int subwooferPeripheralState;
    public float subwooferStep;
    public boolean superWide;
    public boolean superXfi;
    public boolean superXfiEnable;
    public boolean svmEnabled;
    public float svmPlusMode;
    public float svmStrength;
    public int swappableDeviceModeCount;
    public ArrayList<String> swappableDeviceModeList = new ArrayList<>();
    public int teraBassLevel;
    public String token;
    /**
     * The top pair, ids 8 and 9 in updateCalibrationResult.
     */
    public int topLeftDelay;
    public float topLeftLevel;
    public int topRightDelay;
    public float topRightLevel;
    public boolean topRightLevelReceived;
    public boolean ttsBtPause;
    public boolean ttsBtPlay;
    public boolean ttsNext;
    public boolean ttsPause;
    public boolean ttsPlay;
    public boolean ttsPrev;
    public int ttsType;
    public String uhostGenre;
    public int uhostIndex;
    public String uhostMimeType;
    public int uhostPlayState;
    public boolean usb1ModeEnabled;
    public boolean usb2ModeEnabled;
    public String usbArtist;
    /**
     * Set to 0 by clearUhostMusic, together with usbSongDuration.
     */
    public long usbCurrentPosition;
    public boolean usbDataReady;
    public String usbFileName;
    public String usbFlashDrive1Name;
    public String usbFlashDrive2Name;
    public String USBHOST_ALBUM;
    /**
     * Not reset by clearUhostMusic; only clear and reset set it back to null.
     */
    public String USBHOST_PLAY_URL;
    public int usbPlaybackId;
    public int usbShuffleState;
    public int usbSongDuration;
    public String usbTitle;
    public boolean virtualizationEnabled;
    public int VOICE_PROMPT_MODE;
    public int VOICE_PROMPT_MODE_COUNT;
    public ArrayList<Integer> VOICE_PROMPT_MODES = new ArrayList<>();
    public boolean voiceFocusButtonEnabled;
    public int volume;
    public int volumeLevel;
    public boolean vxx;
    public boolean wifiAudioAvailable;
    public String wifiAudioName;
    public int wifiConnectionState;
    public String wifiPassword;
    public int wifiSecurity;
    public String wifiSsid;
    public int wifiType;
    public boolean xfi;
    public boolean xfiNight;
    public boolean xfiNightEnable;
    /**
     * A field added to this class is reset by clear and reset with no further code, by the rules
     * of its type. A new static field, or one named remoteType, is treated like those above.
     */
    public boolean xfiSuperWide;
}
