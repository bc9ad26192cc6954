package com.fennolor.logic.sbxapplogic.vendor.sbx;

import com.fennolor.lib.protocolmgr.CtProtocolMgrCallbackWrapper;
import com.fennolor.lib.protocolmgr.definitions.DelayControl;
import com.fennolor.lib.protocolmgr.definitions.DolbyControl;
import com.fennolor.lib.protocolmgr.definitions.KaraokeControl;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.SbxDevice;

// Callback handlers that read protocol replies for Dolby, karaoke, delay and
// advanced feature settings and store them on the connected device.
public class SbxSppCommandManager
{
    public static int stateIdle = 0;

    public static int MODE_ONE = 1;

    public static int DEFAULT_MESSAGE_ID = 65;

    public static int ENABLED_DISABLED_SCL = 1;


    /**
     * Every callback writes into this device. While it is null, each callback throws inside its
     * try block, and the reply is dropped without a dispatch.
     */
    private static SbxDevice device = null;

    public static int discreteMin ;
    public static int discreteMax ;

    public static int audioLevel ;


    public static float dbMin;


    /**
     * Handles a Dolby control reply. Argument 1 holds the operation and argument 2 holds its
     * value. SET replies are only logged, while GET replies store the value on the device. Any
     * exception is caught and printed, which also skips the dispatch at the end; this includes a
     * null device or an argument of the wrong type.
     */
    private static void dolbyControlCallback(CtProtocolMgrCallbackWrapper callbackPackage) {
        try
        {

            DolbyControl.OPERATIONS operation = (DolbyControl.OPERATIONS)callbackPackage.getArgument(1);

            switch (operation)
            {
                case SET_DOLBY_SURROUND_UPMIXING:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] SET_DOLBY_SURROUND_UPMIXING");
                    break;
                case GET_DOLBY_SURROUND_UPMIXING:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_DOLBY_SURROUND_UPMIXING");

                    device.dolbySurroundUpmixingState = (int) callbackPackage.getArgument(2);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "DOLBY_SURROUND_UPMIXING_STATE " + device.dolbySurroundUpmixingState);
                    break;
                case SET_SURROUND_VIRTUALIZER:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] SET_SURROUND_VIRTUALIZER");
                    break;
                case GET_SURROUND_VIRTUALIZER:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_SURROUND_VIRTUALIZER");

                    device.dolbySurroundVirtualizerState = (int) callbackPackage.getArgument(2);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "DOLBY_SURROUND_VIRTUALIZER_STATE " + device.dolbySurroundVirtualizerState);
                    break;
                case SET_CONTENT_POSTPROCESSING:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] SET_CONTENT_POSTPROCESSING");
                    break;
                case GET_CONTENT_POSTPROCESSING:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_CONTENT_POSTPROCESSING");

                    device.dolbyContentPostprocessingState = (int) callbackPackage.getArgument(2);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "DOLBY_CONTENT_POSTPROCESSING_STATE " + device.dolbyContentPostprocessingState);
                    break;
                case SET_AUDIO_PROCESS_MODE:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] SET_AUDIO_PROCESS_MODE");
                    break;
                case GET_AUDIO_PROCESS_MODE:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_AUDIO_PROCESS_MODE");

                    device.dolbyAudioProcessingModeState = (int) callbackPackage.getArgument(2);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "DOLBY_AUDIO_PROCESSING_MODE_STATE " + device.dolbyAudioProcessingModeState);
                    break;
                case SET_DYNAMIC_RANGE_CONTROL:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] SET_DYNAMIC_RANGE_CONTROL");
                    break;
                case GET_DYNAMIC_RANGE_CONTROL:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_DYNAMIC_RANGE_CONTROL");

                    device.dolbyDynamicRangeControlState = (int) callbackPackage.getArgument(2);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "DOLBY_DYNAMIC_RANGE_CONTROL_STATE " + device.dolbyDynamicRangeControlState);
                    break;
                case SET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] SET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR");
                    break;
                case GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR");

                    device.dolbyDynamicRangeControlScaleFactorState = (int) callbackPackage.getArgument(2);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "DOLBY_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_STATE " + device.dolbyDynamicRangeControlScaleFactorState);
                    break;
                case SET_LEGACY_DECODING:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] SET_LEGACY_DECODING");
                    break;
                case GET_LEGACY_DECODING:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_LEGACY_DECODING");
                    device.dolbyLegacyDecodingState = (int) callbackPackage.getArgument(2);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "DOLBY_LEGACY_DECODING_STATE " + device.dolbyLegacyDecodingState);
                    break;
                case SET_LOUDNESS_MANAGEMENT:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] SET_LOUDNESS_MANAGEMENT");
                    break;
                case GET_LOUDNESS_MANAGEMENT:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_LOUDNESS_MANAGEMENT");
                    device.dolbyLoudnessManagementState = (int) callbackPackage.getArgument(2);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "DOLBY_LOUDNESS_MANAGEMENT_STATE " + device.dolbyLoudnessManagementState);
                    break;
                case SET_HEIGHT_CUE_FILTER:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] SET_HEIGHT_CUE_FILTER");
                    break;
                case GET_HEIGHT_CUE_FILTER:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_HEIGHT_CUE_FILTER");
                    device.dolbyHeightCueFilterState = (int) callbackPackage.getArgument(2);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "DOLBY_HEIGHT_CUE_FILTER_STATE " + device.dolbyHeightCueFilterState);
                    break;
                case SET_BASS_MANAGEMENT:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] SET_BASS_MANAGEMENT");
                    break;
                case GET_BASS_MANAGEMENT:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_BASS_MANAGEMENT");
                    device.dolbyBassManagementValue = (int) callbackPackage.getArgument(2);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "mDevice.DOLBY_BASS_MANAGEMENT_VALUE " + device.dolbyBassManagementValue);
                    break;

                // Besides recording support flags, this case triggers the follow-up GET requests,
                // and their replies come back through this same method.
                case GET_DOLBY_CONTROL_SUPPORT: {
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_DOLBY_CONTROL_SUPPORT");
                    int dolbyMediaSupport = (int)callbackPackage.getArgument(2);
                    // Argument 2 is a bit mask, one bit per Dolby feature from bit 0 to bit 9.
                    // Shift binds tighter than &, so each test reads as mask & (1 << n). For
                    // example, a mask of 0x0F marks upmixing, virtualizer, post-processing and
                    // audio processing mode as supported and all the rest as unsupported.
                    device.dolbySurroundUpmixingSupport = ( dolbyMediaSupport & 0x1 << 0 ) != 0;
                    device.dolbySurroundVirtualizerSupport = ( dolbyMediaSupport & 0x1 << 1 ) != 0;
                    device.dolbyContentPostprocessingSupport = ( dolbyMediaSupport & 0x1 << 2 ) != 0;
                    device.dolbyAudioProcessingModeSupport = ( dolbyMediaSupport & 0x1 << 3 ) != 0;
                    device.dolbyDynamicRangeControlSupport = ( dolbyMediaSupport & 0x1 << 4 ) != 0;
                    device.dolbyDynamicRangeControlScaleFactorSupport = ( dolbyMediaSupport & 0x1 << 5 ) != 0;
                    device.dolbyLegacyDecodingSupport = ( dolbyMediaSupport & 0x1 << 6 ) != 0;
                    device.dolbyLoudnessManagementSupport = ( dolbyMediaSupport & 0x1 << 7 ) != 0;
                    device.dolbyHeightCueFilterSupport = ( dolbyMediaSupport & 0x1 << 8 ) != 0;

                    // Bass management (bit 9) is kept out of the overall dolbyMediaSupported
                    // decision below, as is the height cue filter (bit 8).
                    device.dolbyBassManagementSupport = ( dolbyMediaSupport & 0x1 << 9 ) != 0;

                    Log.debug("SbxAppLogic.SbxSppCommandManager", "DOLBY_SURROUND_UPMIXING_SUPPORT " + device.dolbySurroundUpmixingSupport);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "DOLBY_SURROUND_VIRTUALIZER_SUPPORT " + device.dolbySurroundVirtualizerSupport);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "DOLBY_CONTENT_POSTPROCESSING_SUPPORT " + device.dolbyContentPostprocessingSupport);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "DOLBY_AUDIO_PROCESSING_MODE_SUPPORT " + device.dolbyAudioProcessingModeSupport);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "DOLBY_DYNAMIC_RANGE_CONTROL_SUPPORT " + device.dolbyDynamicRangeControlSupport);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "DOLBY_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT " + device.dolbyDynamicRangeControlScaleFactorSupport);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "DOLBY_LEGACY_DECODING_SUPPORT " + device.dolbyLegacyDecodingSupport);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "DOLBY_LOUDNESS_MANAGEMENT_SUPPORT " + device.dolbyLoudnessManagementSupport);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "DOLBY_HEIGHT_CUE_FILTER_SUPPORT " + device.dolbyHeightCueFilterSupport);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "DOLBY_BASS_MANAGEMENT_SUPPORT " + device.dolbyBassManagementSupport);

                    // A follow-up query goes out only for features the device reports as
                    // supported, so the state fields of unsupported features keep whatever value
                    // they already had.
                    if (device.dolbySurroundUpmixingSupport) {
                        SbxSppCommandManager.requestCommand115(DolbyControl.OPERATIONS.GET_DOLBY_SURROUND_UPMIXING.getValue());
                    }
                    if (device.dolbySurroundVirtualizerSupport) {
                        SbxSppCommandManager.requestCommand115(DolbyControl.OPERATIONS.GET_SURROUND_VIRTUALIZER.getValue());
                    }

                    if (device.dolbyContentPostprocessingSupport) {
                        SbxSppCommandManager.requestCommand115(DolbyControl.OPERATIONS.GET_CONTENT_POSTPROCESSING.getValue());
                    }

                    if (device.dolbyAudioProcessingModeSupport) {
                        // The list of supported processing modes is requested before the current
                        // mode, so the movie, music and night flags can be filled in before the
                        // current mode is reported.
                        SbxSppCommandManager.requestCommand115(DolbyControl.OPERATIONS.GET_AUDIO_PROCESS_MODE_SUPPORT.getValue());
                        SbxSppCommandManager.requestCommand115(DolbyControl.OPERATIONS.GET_AUDIO_PROCESS_MODE.getValue());
                    }

                    if (device.dolbyDynamicRangeControlSupport) {
                        SbxSppCommandManager.requestCommand115(DolbyControl.OPERATIONS.GET_DYNAMIC_RANGE_CONTROL.getValue());
                        SbxSppCommandManager.requestCommand115(DolbyControl.OPERATIONS.GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR.getValue());
                    }

                    if (device.dolbyLegacyDecodingSupport) {
                        SbxSppCommandManager.requestCommand115(DolbyControl.OPERATIONS.GET_LEGACY_DECODING.getValue());
                    }

                    if (device.dolbyLoudnessManagementSupport) {
                        SbxSppCommandManager.requestCommand115(DolbyControl.OPERATIONS.GET_LOUDNESS_MANAGEMENT.getValue());
                    }

                    // The scale factor step query depends on the scale factor support bit (bit 5),
                    // not on the dynamic range control bit that gates the scale factor value query
                    // above.
                    if (device.dolbyDynamicRangeControlScaleFactorSupport) {
                        SbxSppCommandManager.requestCommand115(DolbyControl.OPERATIONS.GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT.getValue());
                    }

                    // Dolby media counts as supported only when all of its main features are
                    if (device.dolbySurroundUpmixingSupport && device.dolbySurroundVirtualizerSupport
                            && device.dolbyContentPostprocessingSupport && device.dolbyAudioProcessingModeSupport
                            && device.dolbyDynamicRangeControlSupport && device.dolbyLegacyDecodingSupport
                            && device.dolbyLoudnessManagementSupport) {
                        device.dolbyMediaSupported = true;

                    } else {
                        device.dolbyMediaSupported = false;
                    }

                }
                    break;
                case GET_AUDIO_PROCESS_MODE_SUPPORT: {
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_AUDIO_PROCESS_MODE_SUPPORT");
                    ((Integer) callbackPackage.getArgument(2)).intValue();

                    // Argument 3 is the array of supported processing mode values. This loop only
                    // ever sets flags to true, so a mode missing from the list does not clear a
                    // flag set earlier. Values that match none of the three modes are ignored.
                    int[] audioModeList = (int[])callbackPackage.getArgument(3);
                    for (int i = 0; i < audioModeList.length; i++) {
                        if (audioModeList[i] == DolbyControl.DAPMODE.MOVIE.getValue()) {
                            device.dolbyMovieSupport = true;
                        } else if (audioModeList[i] == DolbyControl.DAPMODE.MUSIC.getValue()) {
                            device.dolbyMusicSupport = true;
                        } else if (audioModeList[i] == DolbyControl.DAPMODE.NIGHT.getValue()) {
                            device.dolbyNightSupport = true;
                        }
                    }
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] " + "DOLBY_MOVIE_SUPPORT " + device.dolbyMovieSupport);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] " + "DOLBY_MUSIC_SUPPORT " + device.dolbyMusicSupport);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] " + "DOLBY_NIGHT_SUPPORT " + device.dolbyNightSupport);

                }
                    break;
                case GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[dolbyControlCallback] GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT");
                    device.dolbyDynamicRangeControlScaleFactorStep = (int) callbackPackage.getArgument(2);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "mDevice.DOLBY_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_STEP = " + device.dolbyDynamicRangeControlScaleFactorStep);
                    break;
                default:
                    break;
            }

            // Listeners are notified after every Dolby reply, including SET replies and operations
            // that fall to default, and the operation is passed along with the notification.
            SbxSppCommandManager.dispatchCallback(ConsoleCallbackMethod.onUpdateDolbyControl, new CallbackData().add(operation));

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * Handles a karaoke reply. Argument 1 holds the operation. A level reply carries the value in
     * argument 2. A support reply carries the minimum, maximum, step and default in arguments 2 to
     * 5, in that order.
     */
    private static void karaokeControlCallback(CtProtocolMgrCallbackWrapper callbackPackage) {
        try {
            KaraokeControl.OPERATIONS operation = (KaraokeControl.OPERATIONS)callbackPackage.getArgument(1);

            switch (operation)
            {
                case GET_KARAOKE_SUPPORT: {
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "[karaokeControlCallback] GET_KARAOKE_SUPPORT");
                    int karaokeSupport = (int)callbackPackage.getArgument(2);
                    // Same bit layout as the Dolby support mask: bits 0 to 5 map to echo, bass,
                    // treble, reverb preset, reverb level and pitch shift.
                    device.karaokeEchoLevelSupport = ( karaokeSupport & 0x1 << 0 ) != 0;
                    device.karaokeBassLevelSupport = ( karaokeSupport & 0x1 << 1 ) != 0;
                    device.karaokeTrebleLevelSupport = ( karaokeSupport & 0x1 << 2 ) != 0;
                    device.karaokeReverbPresetSupport = ( karaokeSupport & 0x1 << 3 ) != 0;
                    device.karaokeReverbLevelSupport = ( karaokeSupport & 0x1 << 4 ) != 0;
                    device.karaokePitchShiftLevelSupport = ( karaokeSupport & 0x1 << 5 ) != 0;

                    Log.debug("SbxAppLogic.SbxSppCommandManager", "KARAOKE_ECHO_LEVEL_SUPPORT " + device.karaokeEchoLevelSupport);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "KARAOKE_BASS_LEVEL_SUPPORT " + device.karaokeBassLevelSupport);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "KARAOKE_TREBLE_LEVEL_SUPPORT " + device.karaokeTrebleLevelSupport);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "KARAOKE_REVERB_PRESET_SUPPORT " + device.karaokeReverbPresetSupport);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "KARAOKE_REVERB_LEVEL_SUPPORT " + device.karaokeReverbLevelSupport);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "KARAOKE_PITCH_SHIFT_LEVEL_SUPPORT " + device.karaokePitchShiftLevelSupport);

                }
                    break;
                case GET_ECHO_LEVEL:
                    device.karaokeEchoLevel = (int) callbackPackage.getArgument(2);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "KARAOKE_ECHO_LEVEL " + device.karaokeEchoLevel);
                    break;
                case GET_ECHO_LEVEL_SUPPORT:
                    device.karaokeEchoLevelMin = (int) callbackPackage.getArgument(2);
                    device.karaokeEchoLevelMax = (int) callbackPackage.getArgument(3);
                    device.karaokeEchoLevelStep = (int) callbackPackage.getArgument(4);
                    device.karaokeEchoLevelDefault = (int) callbackPackage.getArgument(5);
                    break;

                case GET_BASS_LEVEL:
                    device.karaokeBassLevel = (int) callbackPackage.getArgument(2);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "KARAOKE_BASS_LEVEL " + device.karaokeBassLevel);
                    break;
                case GET_BASS_LEVEL_SUPPORT:
                    device.karaokeBassLevelMin = (int) callbackPackage.getArgument(2);
                    device.karaokeBassLevelMax = (int) callbackPackage.getArgument(3);
                    device.karaokeBassLevelStep = (int) callbackPackage.getArgument(4);
                    device.karaokeBassLevelDefault = (int) callbackPackage.getArgument(5);
                    break;


                case GET_TREBLE_LEVEL:
                    device.karaokeTrebleLevel = (int) callbackPackage.getArgument(2);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "KARAOKE_TREBLE_LEVEL " + device.karaokeTrebleLevel);
                    break;
                case GET_TREBLE_LEVEL_SUPPORT:
                    device.karaokeTrebleLevelMin = (int) callbackPackage.getArgument(2);
                    device.karaokeTrebleLevelMax = (int) callbackPackage.getArgument(3);
                    device.karaokeTrebleLevelStep = (int) callbackPackage.getArgument(4);
                    device.karaokeTrebleLevelDefault = (int) callbackPackage.getArgument(5);
                    break;

                case GET_REVERB_PRESET:
                    device.karaokeReverbPreset = (int) callbackPackage.getArgument(2);
                    break;
                case GET_REVERB_LEVEL:
                    device.karaokeReverbLevel = (int) callbackPackage.getArgument(2);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "KARAOKE_REVERB_LEVEL " + device.karaokeReverbLevel);
                    break;
                case GET_REVERB_LEVEL_SUPPORT:
                    device.karaokeReverbLevelMin = (int) callbackPackage.getArgument(2);
                    device.karaokeReverbLevelMax = (int) callbackPackage.getArgument(3);
                    device.karaokeReverbLevelStep = (int) callbackPackage.getArgument(4);
                    device.karaokeReverbLevelDefault = (int) callbackPackage.getArgument(5);
                    break;
                case GET_REVERB_PRESET_SUPPORT:
                    // The reverb preset list is rebuilt from scratch on each reply, so presets
                    // from an earlier reply do not remain.
                    synchronized (device.karaokeReverbPresetList) {
                        device.karaokeReverbPresetList.clear();
                    }
                    // The preset values are taken from argument 4, not from argument 2 as the
                    // other replies use. An empty array leaves the list empty.
                    int[] reverbList = (int[])callbackPackage.getArgument(4);
                    for (int i = 0; i < reverbList.length; i++) {
                        device.karaokeReverbPresetList.add(Integer.valueOf(reverbList[i]));
                    }

                    break;

                case GET_PITCH_SHIFT_LEVEL:
                    device.karaokePitchShiftLevel = (int) callbackPackage.getArgument(2);
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "KARAOKE_PITCH_SHIFT_LEVEL " + device.karaokePitchShiftLevel);
                    break;
                case GET_PITCH_SHIFT_LEVEL_SUPPORT:
                    device.karaokePitchShiftLevelMin = (int) callbackPackage.getArgument(2);
                    device.karaokePitchShiftLevelMax = (int) callbackPackage.getArgument(3);
                    device.karaokePitchShiftLevelStep = (int) callbackPackage.getArgument(4);
                    device.karaokePitchShiftLevelDefault = (int) callbackPackage.getArgument(5);
                    break;

                default:
                    break;
            }

            SbxSppCommandManager.dispatchCallback(ConsoleCallbackMethod.onUpdateDolbyControl, null);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Handles a delay reply. The values are only logged and are not stored on the device;
     * listeners are still notified.
     */
    private static void delayControlCallback(CtProtocolMgrCallbackWrapper callbackPackage) {
        try {
            DelayControl.OPERATIONS operation = (DelayControl.OPERATIONS)callbackPackage.getArgument(1);

            switch (operation)
            {
                case GET_DELAY:
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "delayValue=" + (int)callbackPackage.getArgument(2));

                    break;
                case GET_DELAY_RANGE_SUPPORT:
                    // Argument 2 is logged as the value and argument 3 as the index.
                    Log.debug("SbxAppLogic.SbxSppCommandManager", "value=" + (int)callbackPackage.getArgument(2)
                            + " index=" + (int)callbackPackage.getArgument(3));
                    break;
                default:
                    break;
            }

            SbxSppCommandManager.dispatchCallback(ConsoleCallbackMethod.onUpdateDelayControl, null);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Handles an advanced feature reply. Argument 1 is the support mask, which is stored on the
     * device as received, without splitting it into flags.
     */
    private static void advancedFeatureCallback(CtProtocolMgrCallbackWrapper callbackPackage) {
        try {


            int supportMask = (int)callbackPackage.getArgument(1);
            device.advanceSubFeatureSupportMask = supportMask;


            Log.debug("SbxAppLogic.SbxSppCommandManager", "supportMask " + supportMask);

            SbxSppCommandManager.dispatchCallback(ConsoleCallbackMethod.onAdvanceSubFeatureUpdate, null);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
