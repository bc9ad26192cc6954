package com.fennolor.logic.sbxapplogic.effectdata;

/**
 * Class with define the parameters describe the sound effect profile or Audio/Acoustic profile used
 * in application.
 */
public class SoundProfileEffectData {

    /**
     * declare int for count the band width
     */
    public static int BAND_COUNT = 8;
    /**
     * declare int value for set the number of present band with given limit
     */
    public static int PRESET_LIMIT = 128;
    /**
     * String to decide id of sound profile (Audio profile)
     */
    public String profileName = "";
    /**
     * flag help to handle bypass state of sound profile
     */
    public boolean bypassed = false;
    /**
     * current bass fain of sound profile
     */
    public float bassGain = 0;
    /**
     * current treble fain of sound profile
     */
    public float trebleGain = 0;
    /**
     * flag help to handle bass is enabled or disabled in sound profile
     * By default it is enable.
     */
    public boolean bassEnabled = true;
    /**
     * current reverb mix level of sound profile
     */
    public float reverbMix = 0.65f;
    /**
     * flag help to handle reverb state of sound profile or Audio profile
     */
    public boolean reverbEnabled = false;
    /**
     * current echo label of sound profile of Audio profile
     */
    public float echoLevel = 0;
    /**
     * Current echo delay of sound profile of Audio profile
     */
    public float echoDelay = 0;
    /**
     * Current echo feedback level label of sound profile of Audio profile
     */
    public float echoFeedback = 0;
    /**
     * Flag current state of echo enable / disabled in sound profile of Audio profile
     */
    public boolean echoEnabled = false;
    /**
     * Current chorus depth value of sound profile of Audio profile
     */
    public float chorusDepth = 0;
    /**
     * Current chorus sound return or recall the sound
     */
    public float chorusRate = 0;
    /**
     * Flag help to manage chorus state as enable / disable in sound profile of Audio profile
     */
    public boolean chorusEnabled = true;
    /**
     * Sound profile mode for profile of Audio profile
     */
    public int mode = 1;
    /**
     * current fade in time for sound profile of Audio profile
     */
    public int fadeInTime = 50;
    /**
     * Current fade out time for sound is local of Audio profile
     */
    public int fadeOutTime = 150;
    /**
     * Current pitch label of sound profile of Audio profile
     */
    public float pitch = 0;
    /**
     * Current voice type of sound profile for Audio profile
     */
    public int voiceType = 1;
    /**
     * Current stereo width of sound profile of Audio profile
     */
    public float stereoWidth = 0;
    /**
     * Current band  index of the profiler to detect the parameters int
     */
    public int[] bandIndexes = new int[SoundProfileEffectData.BAND_COUNT];
    /**
     * current band open/ close value of the profiler band area
     */
    public float[] bandGains = new float[SoundProfileEffectData.BAND_COUNT];
    /**
     * current preset band name of the profiler band area
     */
    public String presetName = "CustomEQ";

    /**
     * current low voice frequency  of  sound profile of Audio profile
     */
    public float lowShelf = 0;

    /**
     * current medium voice frequency  of sound profile of Audio profile
     */
    public float midPeak = 0;

    /**
     * current high voice frequency  of sound profile of Audio profile
     */
    public float highShelf = 0;

    /**
     * current presence of sound profile of Audio profile
     */
    public float presence = 0;

    /**
     * current filter type of sound profile of Audio profile
     */
    public int eqType = 0;

    /**
     * current value tunning state of sound profile of Audio profile
     */
    public boolean tuned = false;

    /**
     * current selected band value of sound profile of Audio profile
     */
    public int selectedBand = 0;

    /**
     * Flag help to manager state of sound profile of Audio profile
     */
    public boolean dynamicsEnabled = false;

    /**
     * current compthreshold value of sound profile of Audio profile
     */
    public float compThreshold = 0;

    /**
     * current comparator ration value of sound profile of Audio profile
     */
    public float compRatio = 0;

    /**
     * current compartor attach level value of sound profile of Audio profile
     */
    public float compAttack = 0;

    /**
     * current compartor release value of sound profile of Audio profile
     */
    public float compRelease = 0;

    /**
     * help flag for enable surrounding for sound profile of Audio profile
     */
    public boolean surroundEnabled = false;

    /**
     * flag for enable or disable the loudness
     */
    public boolean loudnessEnabled = false;

    /**
     * flag for enable or disable the noise gate
     */
    public boolean noiseGateEnabled = false;

    /**
     * flag for enable or disable the auto gain
     */
    public boolean autoGain = false;

    /**
     * flag for enable or disable the clip protect
     */
    public boolean clipProtect = false;

    /**
     * Flag help to define the display and handle crossfader profile
     */
    public boolean crossfade = false;

    /**
     * help value for gain of crossfader profile
     */
    public float outputGain = 0;

    /**
     * flag value for handle the stereo state state
     */
    public boolean stereoEnabled = false;
    /**
     * current bass boost level
     */
    public int bassBoostLevel = 0;
    /**
     * current treble boost level
     */
    public int trebleBoostLevel = 0;
    /**
     * current sample rate
     */
    public int sampleRate = 0;
    /**
     * Current input gain value
     */
    public float inputGain = 0;
    /**
     * Parameter help selection for  sound settings profile
     */
    public float dryWet = 0;
    /**
     * Flag help for selection spatial property of sound setting profile
     */
    public boolean spatialEnabled = false;
    /**
     * flag help for handle Virtualizer state of the sound setting profile
     */
    public boolean virtualized = false;
    /**
     * Speaker state and card details a profile carries besides its effects
     */
    public boolean scoutMode = false;
    public int volume = 0;
    public boolean mute = false;
    public int speakerConfig = 0;
    public int outputMode = 0;
    public float leftGain = 0;
    public float rightGain = 0;
    public boolean lightingEnabled = false;
    public int lightingColor = 0;
    public String category = "";
    public String author = "";
    public String title = "";
    public String description = "";
}
