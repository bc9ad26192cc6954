/*
 * Runs a speaker level calibration: the device plays a test tone on one channel at a time while
 * the microphone measures it, and the measured levels are turned into level commands. A
 * MSG_AMBIENT_NOISE_CHECK handler message resets the enabled levels and starts a worker thread
 * that takes one microphone capture; if its peak is quiet enough, THRESHOLD is set 10 dB above it
 * and advanceCalibrationStep schedules the channel messages one by one. Each channel message plays
 * a tone and starts a recording thread that feeds buffers to processAudioBuffer, which stores one
 * averaged measurement and calls advanceCalibrationStep to stop the tone and queue the next
 * channel. After the last channel, calculateLevelForEachChannel converts every measurement into a
 * delta against front left and sends SET_LEVEL commands, with the subwoofer handled last. The
 * handler, the worker threads and the broadcast receiver all share the instance fields, and most
 * methods that change them are synchronized on this instance.
 */
package com.fennolor.logic.sbxapplogic.CalibrationEngine.NewCalibration;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

import com.fennolor.lib.protocolmgr.definitions.SpeakerCalibration;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.Utils;

import java.util.ArrayList;

/**
 * Controls the speaker level calibration flow.
 * Plays a test tone on each channel, records it with the microphone
 * and adjusts the level of every channel on the device.
 */
public class CalibrationManager {
    // TAG used for debug logs
    static String TAG = "SbxAppLogic.CalibrationManager";
    private static Context context = null;

    private static final Object LOCK = new Object();

    /**
     * Peak dB a recorded buffer must exceed before measuring starts for a channel. It is static,
     * so the value that startAmbientNoiseCheck writes (ambient + 10) stays in place for later runs
     * and for any other instance.
     */
    private static double THRESHOLD = -25; // adjust as needed (dB)
    /**
     * Ambient peak dB above this stops calibration before it starts and reports onLevelMeasured(1,
     * 2, 0).
     */
    private static double AMBIENT_NOISE_LIMIT = -20;
    /**
     * A buffer whose peak dB falls below this ends the current recording and reports
     * onLevelMeasured(0, channelID, db); subwoofer buffers never reach it because their dB is
     * forced to 0 first.
     */
    private static int END_THRESHOLD = -50;

    private static CalibrationManager instance = null;

    /**
     * Negative codes are control states: MSG_STARTING and MSG_ENDING are only stored in
     * mCurrentChannelID and passed to advanceCalibrationStep, while MSG_AMBIENT_NOISE_CHECK is
     * sent to the handler.
     */
    private static final int MSG_STARTING = -1;
    /**
     * Channel message codes 0 to 9 serve both as handler message ids and as step states in
     * mCurrentChannelID; playCalibrationTone matches the same literal values.
     */
    private static final int MSG_FL = 0;
    private static final int MSG_FR = 1;
    private static final int MSG_FC = 2;
    private static final int MSG_SUB = 3;
    private static final int MSG_RL = 4;
    private static final int MSG_RR = 5;
    private static final int MSG_SL = 6;
    private static final int MSG_SR = 7;
    private static final int MSG_TFL = 8;
    private static final int MSG_TFR = 9;
    private static final int MSG_ENDING = -999;
    private static final int MSG_AMBIENT_NOISE_CHECK = -2;

    /**
     * Milliseconds between finishing one channel and playing the next; the first channel of a
     * round waits five times as long (5000 ms).
     */
    private static final long DELAY_NEXT_SPEAKER = 1000;

    /**
     * Receives every progress callback; each call to it in this class is guarded by a null check,
     * so a null listener only silences the callbacks.
     */
    CalibrateListener listener;

    /**
     * Package-private so RecordAudioTask can share them; each recording thread replaces both with
     * a new recorder and buffer.
     */
    AudioRecord mAudioRecord;
    short[] mAudioBuffer;

    private SbxDeviceManager deviceManager = null;

    private SbxDevice device = null;

    private boolean mIsOn = false;

    private final int SAMPLE_RATE = 44100;
    private final int HIGH_SAMPLE_RATE = 96000;

    private boolean mInit = true;
    /**
     * Running mean of the per-buffer RMS values and how many buffers it covers; both are reset
     * when a recording starts and again when a buffer first crosses THRESHOLD.
     */
    private float mAverageRMSvalue = 0;
    private int mCountMeasureRMS = 0;
    /**
     * Peak dB of the last ambient capture, or negative infinity if every sample was 0.
     */
    private double mAmbientNoise = 0;

    /**
     * Set once a buffer's peak crosses THRESHOLD; while set, each further buffer adds a
     * measurement and advances the step.
     */
    private boolean mIsMea = false;
    /**
     * Loop flag of the recording thread; stopRecording clears it to end the loop.
     */
    private boolean mShouldContinue = false;
    /**
     * Loop flag read by RecordAudioTask; the task reads buffers for as long as it stays true.
     */
    boolean recordingActive = false;
    /**
     * Set when the ambient check starts and cleared when its thread ends; it gates both the
     * measurement and the start of the channel steps.
     */
    private boolean mIsAmbientRecording = false;
    private boolean mEnableCalibration = true;
    private long mLastCalculateDelayTime = 0;

    /**
     * One entry per measured channel in step order; calculateLevelForEachChannel reads entries by
     * position and clears the list when it is done.
     */
    private ArrayList<AudioBufferItem> mArrayListCalibrationItem = new ArrayList<AudioBufferItem>();
    /**
     * Number of measurements stored for the current channel; the recording loop stops once it
     * reaches 1.
     */
    private int mMaxMeasureRmsCount = 0;
    /**
     * Buffers processed for the current channel; countBufferCall ends the recording at 10.
     */
    private int mReadBufferCount = 0;
    /**
     * Step state for advanceCalibrationStep: the MSG code of the channel now playing, or
     * MSG_STARTING / MSG_ENDING.
     */
    private int mCurrentChannelID = -1;
    /**
     * Rounds per calibration and the current round; with one round, the steps run through once and
     * then finish.
     */
    private int NUM_OF_ROUND = 1;
    private int mCurrentRound = 0;

    /**
     * True while a calibration step is running; cleared on finish and on the error paths that
     * notify the listener.
     */
    private boolean IS_CALIBRATION_INPROGRESS = false;

    private Thread mdThreadRecord = null;
    private Thread mdThreadAmbientRecord = null;
    private Thread rThread = null;
    /**
     * Shorts read by the ambient capture; startContinuousRecording sizes its buffer from this
     * value.
     */
    private long mdTotalshort = 0;
    /**
     * Levels the device reported for each enabled channel, filled by the broadcast receiver.
     */
    private ArrayList<CalibrationItem> mArrayListPrevLevel = null;
    /**
     * Set when the top right level arrives; after that the receiver stops adding levels.
     */
    private boolean allChannelReady = false;
    /**
     * Holds the subwoofer's peak dB during recording and is replaced by its delta against front
     * left in calculateLevelForEachChannel.
     */
    private double rawSubwoofer = 0;
    /**
     * Rounded level deltas of the channels counted in min and max, rebuilt on each calculation.
     */
    private ArrayList fArrayList = null;
    /**
     * The subwoofer delta is used only when it lies within this many dB beyond the range of the
     * other deltas; otherwise the average level is used.
     */
    private double DIFF_SUB_OFFSET = 4;

    /**
     * Leaves every field at its declared value; deviceManager, device and listener start as null,
     * and the code below checks them for null at several points.
     */
    protected CalibrationManager() {

    }

    /**
     * Collects the device's current level for each enabled channel. The extra "UPDATE_CALIBRATION"
     * holds [operation, channelMask], and for GET_LEVEL the matching cached level on device is
     * stored as a CalibrationItem. The top right channel ends the collection: it sets
     * allChannelReady and calls onChannelsReady(true), so later refreshes add nothing. If top
     * right is not enabled, allChannelReady stays false and onChannelsReady is not called.
     */
    private BroadcastReceiver mSetCalibrationResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Stores the current level of each enabled speaker / subwoofer
            try {
                // A null action or a missing or short int array throws inside the try and is
                // caught below, so a malformed intent is only logged.
                if (intent.getAction().equals("com.fennolor.logic.sbxapplogic.action.REFRESH_CALIBRATION_RESULT")) {
                    Log.debug(TAG, "ACTION_REFRESH_CALIBRATION_RESULT");

                    if (intent.getExtras() != null) {
                        int[] values = intent.getExtras().getIntArray("UPDATE_CALIBRATION");
                        int operation = values[0];
                        int channelMask = values[1];

                        Log.debug(TAG, "[ACTION_REFRESH_CALIBRATION_RESULT] Operation " + operation);
                        Log.debug(TAG, "[ACTION_REFRESH_CALIBRATION_RESULT] Channel " + channelMask);

                        if (operation == SpeakerCalibration.OPERATIONS.GET_LEVEL.getCode()) {
                            if (channelMask == SpeakerCalibration.CHANNELMASK.FRONT_LEFT.getCode()) {
                                // Each branch stores a level only for enabled channels and only
                                // until allChannelReady is set, which keeps a repeated refresh
                                // from adding duplicates.
                                if ((isChannelEnabled(SpeakerCalibration.CHANNELMASK.FRONT_LEFT.getCode())) && (allChannelReady == false)) {
                                    CalibrationItem item = new CalibrationItem();
                                    item.position = SpeakerCalibration.CHANNELMASK.FRONT_LEFT.getCode();
                                    item.level = device.frontLeftLevel;
                                    mArrayListPrevLevel.add(item);
                                }
                            } else if (channelMask == SpeakerCalibration.CHANNELMASK.FRONT_RIGHT.getCode()) {
                                if ((isChannelEnabled(SpeakerCalibration.CHANNELMASK.FRONT_RIGHT.getCode())) && (allChannelReady == false)) {
                                    CalibrationItem item = new CalibrationItem();
                                    item.position = SpeakerCalibration.CHANNELMASK.FRONT_RIGHT.getCode();
                                    item.level = device.frontRightLevel;
                                    mArrayListPrevLevel.add(item);
                                }
                            } else if (channelMask == SpeakerCalibration.CHANNELMASK.FRONT_CENTER.getCode()) {
                                if ((isChannelEnabled(SpeakerCalibration.CHANNELMASK.FRONT_CENTER.getCode())) && (allChannelReady == false)) {
                                    CalibrationItem item = new CalibrationItem();
                                    item.position = SpeakerCalibration.CHANNELMASK.FRONT_CENTER.getCode();
                                    item.level = device.frontCenterLevel;
                                    mArrayListPrevLevel.add(item);
                                }
                            } else if (channelMask == SpeakerCalibration.CHANNELMASK.SUBWOOFER.getCode()) {
                                if ((isChannelEnabled(SpeakerCalibration.CHANNELMASK.SUBWOOFER.getCode())) && (allChannelReady == false)) {
                                    CalibrationItem item = new CalibrationItem();
                                    item.position = SpeakerCalibration.CHANNELMASK.SUBWOOFER.getCode();
                                    item.level = device.subwooferLevel;
                                    mArrayListPrevLevel.add(item);
                                }
                            } else if (channelMask == SpeakerCalibration.CHANNELMASK.REAR_LEFT.getCode()) {
                                if ((isChannelEnabled(SpeakerCalibration.CHANNELMASK.REAR_LEFT.getCode())) && (allChannelReady == false)) {
                                    CalibrationItem item = new CalibrationItem();
                                    item.position = SpeakerCalibration.CHANNELMASK.REAR_LEFT.getCode();
                                    item.level = device.rearLeftLevel;
                                    mArrayListPrevLevel.add(item);
                                }
                            } else if (channelMask == SpeakerCalibration.CHANNELMASK.REAR_RIGHT.getCode()) {
                                if ((isChannelEnabled(SpeakerCalibration.CHANNELMASK.REAR_RIGHT.getCode())) && (allChannelReady == false)) {
                                    CalibrationItem item = new CalibrationItem();
                                    item.position = SpeakerCalibration.CHANNELMASK.REAR_RIGHT.getCode();
                                    item.level = device.rearRightLevel;
                                    mArrayListPrevLevel.add(item);
                                }
                            } else if (channelMask == SpeakerCalibration.CHANNELMASK.SIDE_LEFT.getCode()) {
                                if ((isChannelEnabled(SpeakerCalibration.CHANNELMASK.SIDE_LEFT.getCode())) && (allChannelReady == false)) {
                                    CalibrationItem item = new CalibrationItem();
                                    item.position = SpeakerCalibration.CHANNELMASK.SIDE_LEFT.getCode();
                                    item.level = device.sideLeftLevel;
                                    mArrayListPrevLevel.add(item);
                                }
                            } else if (channelMask == SpeakerCalibration.CHANNELMASK.SIDE_RIGHT.getCode()) {
                                if ((isChannelEnabled(SpeakerCalibration.CHANNELMASK.SIDE_RIGHT.getCode())) && (allChannelReady == false)) {
                                    CalibrationItem item = new CalibrationItem();
                                    item.position = SpeakerCalibration.CHANNELMASK.SIDE_RIGHT.getCode();
                                    item.level = device.sideRightLevel;
                                    mArrayListPrevLevel.add(item);
                                }
                            } else if (channelMask == SpeakerCalibration.CHANNELMASK.TOP_LEFT.getCode()) {
                                if ((isChannelEnabled(SpeakerCalibration.CHANNELMASK.TOP_LEFT.getCode())) && (allChannelReady == false)) {
                                    CalibrationItem item = new CalibrationItem();
                                    item.position = SpeakerCalibration.CHANNELMASK.TOP_LEFT.getCode();
                                    item.level = device.topLeftLevel;
                                    mArrayListPrevLevel.add(item);
                                }
                            } else if (channelMask == SpeakerCalibration.CHANNELMASK.TOP_RIGHT.getCode()) {
                                if ((isChannelEnabled(SpeakerCalibration.CHANNELMASK.TOP_RIGHT.getCode())) && (allChannelReady == false)) {
                                    CalibrationItem item = new CalibrationItem();
                                    item.position = SpeakerCalibration.CHANNELMASK.TOP_RIGHT.getCode();
                                    item.level = device.topRightLevel;
                                    mArrayListPrevLevel.add(item);
                                    // Only the top right branch marks the set complete, so the
                                    // collection depends on top right arriving last.
                                    allChannelReady = true;
                                    if (listener != null) {
                                        listener.onChannelsReady(true);
                                    }
                                }

                                // Logs the stored levels on every top right message, even when
                                // nothing new was added.
                                for (int i = 0; i < mArrayListPrevLevel.size(); i++) {
                                    Log.debug(TAG, "mArrayListPrevLevel db " + mArrayListPrevLevel.get(i).level + " channel " + mArrayListPrevLevel.get(i).position);
                                }
                            }

                        }

                    }
                }
            } catch (Exception e) {
                // Any failure in the receiver is printed and dropped; no listener call reports it.
                e.printStackTrace();
            }
        }
    };

    /**
     * Runs calibration steps on the Looper of the thread that creates this manager. Each channel
     * message plays that channel's tone first and then starts a recording thread, so the buffers
     * contain the tone and one of them can cross THRESHOLD. Message codes that are not handled
     * still reach onStepProgress, with channel 0.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Stays 0 for unhandled messages; the ambient check reports -1.
            int processChannelID = 0;
            switch (msg.what) {
                case MSG_AMBIENT_NOISE_CHECK:
                    IS_CALIBRATION_INPROGRESS = true;
                    // Sends SET_LEVEL 0 to every enabled channel before measuring; only commands
                    // are sent, and the cached levels on device are left unchanged.
                    resetCalibrationValue(SpeakerCalibration.CALIBRATIONMODE.CALIBRATION_LEVEL_MODE.getCode()); // reset level

                    processChannelID = -1;
                    startAmbientNoiseCheck();

                    break;

                case MSG_FL: {
                    IS_CALIBRATION_INPROGRESS = true;
                    // The same channel code goes to the tone and to the recording, which tags its
                    // measurement with it.
                    processChannelID = SpeakerCalibration.CHANNELMASK.FRONT_LEFT.getCode();
                    playCalibrationTone(processChannelID);  //play tone
                    startContinuousRecording(processChannelID);
                }
                break;

                case MSG_FR: {
                    IS_CALIBRATION_INPROGRESS = true;
                    processChannelID = SpeakerCalibration.CHANNELMASK.FRONT_RIGHT.getCode();
                    playCalibrationTone(processChannelID);  //play tone
                    startContinuousRecording(processChannelID);
                }
                break;

                case MSG_FC: {
                    IS_CALIBRATION_INPROGRESS = true;
                    processChannelID = SpeakerCalibration.CHANNELMASK.FRONT_CENTER.getCode();
                    playCalibrationTone(processChannelID);  //play tone
                    startContinuousRecording(processChannelID);
                }
                break;

                case MSG_SUB: {
                    IS_CALIBRATION_INPROGRESS = true;
                    processChannelID = SpeakerCalibration.CHANNELMASK.SUBWOOFER.getCode();
                    playCalibrationTone(processChannelID);  //play tone
                    startContinuousRecording(processChannelID);
                }
                break;

                case MSG_RL: {
                    IS_CALIBRATION_INPROGRESS = true;
                    processChannelID = SpeakerCalibration.CHANNELMASK.REAR_LEFT.getCode();
                    playCalibrationTone(processChannelID);  //play tone
                    startContinuousRecording(processChannelID);

                }
                break;

                case MSG_RR: {
                    IS_CALIBRATION_INPROGRESS = true;
                    processChannelID = SpeakerCalibration.CHANNELMASK.REAR_RIGHT.getCode();
                    playCalibrationTone(processChannelID);  //play tone
                    startContinuousRecording(processChannelID);
                }
                break;

                case MSG_SL: {
                    IS_CALIBRATION_INPROGRESS = true;
                    processChannelID = SpeakerCalibration.CHANNELMASK.SIDE_LEFT.getCode();
                    playCalibrationTone(processChannelID);  //play tone
                    startContinuousRecording(processChannelID);
                }
                break;

                case MSG_SR: {
                    IS_CALIBRATION_INPROGRESS = true;
                    processChannelID = SpeakerCalibration.CHANNELMASK.SIDE_RIGHT.getCode();
                    playCalibrationTone(processChannelID);  //play tone
                    startContinuousRecording(processChannelID);
                }
                break;

                case MSG_TFL: {
                    IS_CALIBRATION_INPROGRESS = true;
                    processChannelID = SpeakerCalibration.CHANNELMASK.TOP_LEFT.getCode();
                    playCalibrationTone(processChannelID);  //play tone
                    startContinuousRecording(processChannelID);
                }
                break;

                case MSG_TFR: {
                    IS_CALIBRATION_INPROGRESS = true;
                    processChannelID = SpeakerCalibration.CHANNELMASK.TOP_RIGHT.getCode();
                    playCalibrationTone(processChannelID);  //play tone
                    startContinuousRecording(processChannelID);
                }
                break;

                default:
                    break;
            }

            // Reports progress after each message, with the round already counted by the
            // MSG_STARTING step.
            if (listener != null) {
                listener.onStepProgress(processChannelID, mCurrentRound);
            }
        }
    };

    // Callbacks for the calibration progress
    public interface CalibrateListener {
        /**
         * Called when a round starts, right before the first channel is scheduled.
         */
        void onStarted();

        /**
         * Peak dB of each buffer read by RecordAudioTask.
         */
        void onNoiseLevel(double dbValue);

        void onToneStarted(int channelID);

        /**
         * Average RMS level in dB of the stored measurement for a channel.
         */
        void onLevelSample(int channelId, double db);

        /**
         * The same measurement as the raw averaged RMS, on a 0 to 1 scale.
         */
        void onRmsSample(int channelId, float db);

        /**
         * Rounded delta and the level sent for a channel; for the subwoofer both are 0 because its
         * level is set separately.
         */
        void onChannelLevelSet(int channelId, float delta, float finalLevel);

        /**
         * Called with true once the device levels of all channels up to top right have been
         * collected.
         */
        void onChannelsReady(boolean ready);

        /**
         * Reports the channel whose step ended; stopRecording reports channel 0.
         */
        void onToneStopped(int channelID);

        void onStepProgress(int channelID, int round);

        /**
         * Called with (0, channelID, db) when a buffer drops below END_THRESHOLD, (0, 0, 0) when
         * ten buffers pass, and (1, 2, 0) when ambient noise is too high.
         */
        void onLevelMeasured(int result, int channelID, double db);

        /**
         * Called once the last round ends, after the levels have been sent.
         */
        void onCalibrationFinished(ArrayList<AudioBufferItem> result);
    }

    // Delta that brings the given channel to the front left level
    private double computeDelta(double db, double prevDb) {
        // the channel is normalized against the front left channel
        double normalizeDb = prevDb + (0 - db);
        // Both lines together give delta = db - prevDb. calculateLevelForEachChannel passes the
        // front left dB as db and the channel's dB as prevDb, so a channel measured at -36 dB
        // against front left at -30 dB gives normalizeDb -6 and delta +6, which raises the quieter
        // channel.
        double delta = 0 - normalizeDb;
        // Only the logging can throw here, and if it does the delta falls back to 0.
        try {
            Log.debug(TAG, "**********************************************");
            Log.debug(TAG, "frontLeft " + db);
            Log.debug(TAG, "target " + prevDb);
            Log.debug(TAG, "normalizeTarget " + normalizeDb);
            Log.debug(TAG, "delta " + delta);

        } catch (Exception ex) {
            ex.printStackTrace();
            delta = 0;
        }

        return delta;
    }

    /**
     * Handles one recorded buffer for the given channel; db is the buffer's peak dB and amp its
     * peak sample. It keeps a running RMS mean, counts the buffer toward the ten-buffer limit,
     * stores a measurement once an earlier buffer has crossed THRESHOLD, and stops the recording
     * when the peak falls below END_THRESHOLD. It returns the number of measurements stored for
     * this channel.
     */
    private synchronized int processAudioBuffer(short[] buffer, int read, double db, int amp, int channelID) {

        // An empty or missing buffer returns 0 without touching the averages or the buffer count.
        if ((buffer == null) || (read == 0)) {
            return 0;
        }

        // The RMS uses the full buffer length, not the number of shorts actually read.
        float currentRMSvalue = computeRms(buffer, buffer.length);

        // Incremental mean: with 2 buffers averaged at 0.1 and a new RMS of 0.4, the mean becomes
        // (2 * 0.1 + 0.4) / 3 = 0.2.
        mAverageRMSvalue = (mCountMeasureRMS * mAverageRMSvalue + currentRMSvalue) / (mCountMeasureRMS + 1);
        mCountMeasureRMS++;

        // Every buffer counts toward the limit, including those before the tone is heard, and the
        // limit may stop the recording before any measurement is stored.
        countBufferCall();

        // mIsMea is checked before the threshold test below, so the buffer that first crosses
        // THRESHOLD only resets the mean. The next buffer then gives a mean of exactly its own
        // RMS, and that value is stored.
        if (mIsMea == true) {

            mMaxMeasureRmsCount++;
            float averageAmp = mAverageRMSvalue;
            Log.debug(TAG, "averageAmp " + averageAmp + " mAverageRMSvalue " + mAverageRMSvalue);

            // Full-scale RMS 1.0 gives 0 dB; a mean RMS of 0.1 gives 20 * log10(0.1) = -20 dB.
            double averageDecibel = 20 * Math.log10(averageAmp);

            if (mArrayListCalibrationItem != null) {
                AudioBufferItem item = new AudioBufferItem();
                item.mChannelID = channelID;
                item.amp = mAverageRMSvalue;
                item.counter = amp;
                // The rms field receives the peak dB passed in, counter the peak sample, and db
                // the averaged RMS dB used for the level deltas.
                item.rms = db;
                item.db = averageDecibel;
                mArrayListCalibrationItem.add(item);
                Log.debug(TAG, "item added channelID " + channelID);

                if (listener != null) {
                    listener.onLevelSample(channelID, averageDecibel);
                    listener.onRmsSample(channelID, mAverageRMSvalue);
                }

                // Advances from the stored step state, not from channelID. Because
                // mMaxMeasureRmsCount is now 1, the recording loop ends after this buffer.
                advanceCalibrationStep(mCurrentChannelID);
            }
        }

        // The subwoofer value is kept aside and handled after all other channels
        if (channelID == SpeakerCalibration.CHANNELMASK.SUBWOOFER.getCode()) {
            Log.debug(TAG, "is subwoofer , store value first !!");
            // The subwoofer's peak is kept aside, and db set to 0 lies above any THRESHOLD the
            // ambient check can set (at most -10) and above END_THRESHOLD. Its first buffer
            // therefore starts measuring, and the end check never fires for it.
            rawSubwoofer = db;
            db = 0;
        }

        Log.debug(TAG, "dbValue " + db + " THRESHOLD " + THRESHOLD);
        // The averages restart at the crossing, so quiet buffers recorded before the tone do not
        // pull the stored level down.
        if ((db > THRESHOLD) && (!mIsMea)) {
            Log.debug(TAG, "mTimerMeasureLevelPlaytime");
            mIsMea = true;
            mAverageRMSvalue = 0;
            mCountMeasureRMS = 0;
            mMaxMeasureRmsCount = 0;
        }

        // Logged only; the stored value was computed above.
        double averageDecibel = 20 * Math.log10(mAverageRMSvalue);
        Log.debug(TAG, "currentRMSValue " + currentRMSvalue + " mAverageRMSvalue " + mAverageRMSvalue + " averageDecibel " + averageDecibel + " dbValue " + db + " amp " + amp);

        // Lower than END_THRESHOLD
        if (db < END_THRESHOLD) {

            if (listener != null) {
                // The in-progress flag is cleared only when a listener is set, but the recording
                // stops either way.
                IS_CALIBRATION_INPROGRESS = false;
                listener.onLevelMeasured(0, channelID, db);
            }

            stopRecording();
        }

        Log.debug(TAG, " count " + mMaxMeasureRmsCount);

        return mMaxMeasureRmsCount;
    }

    /**
     * Rounds through Utils.roundToHalf and returns 0 if that throws.
     */
    private float toFloatValue(double value) {
        float val = 0;
        try {
            val = (float) Utils.roundToHalf(value);
        } catch (Exception ex) {
            ex.printStackTrace();
            val = 0;
        }

        return val;
    }

    /**
     * Linear search of device.calibrationSpeakerIds for the channel code. It returns false when
     * device is null, and on an exception such as a null list or a non-Integer element it returns
     * whatever it had found so far.
     */
    private boolean isChannelEnabled(int channelID) {
        boolean isSupport = false;
        try {
            if (device == null) {
                return isSupport;
            }

            for (int i = 0; i < device.calibrationSpeakerIds.size(); i++) {
                if (channelID == (Integer) device.calibrationSpeakerIds.get(i)) {
                    isSupport = true;
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return isSupport;
    }

    // Stops the current step and schedules the next channel
    private synchronized void advanceCalibrationStep(int channelID) {
        // Ends the step given by channelID and schedules the next one on the handler. The order is
        // FL, FR, FC, SUB, then SL, SR, TFL, TFR; RR also continues with SL. Each step sends the
        // tone-off command first, removes any pending copy of the next message so it cannot run
        // twice, and then posts it DELAY_NEXT_SPEAKER later. The channels in this sequence are not
        // checked against the enabled list here.
        try {
            if (mHandler != null) {
                switch (channelID) {
                    case MSG_STARTING: {
                        Log.debug(TAG, "MSG_STARTING ********************************");

                        mHandler.removeMessages(MSG_FL);
                        // The first channel of a round starts 5 * 1000 = 5000 ms later.
                        mHandler.sendEmptyMessageDelayed(MSG_FL, DELAY_NEXT_SPEAKER * 5);
                        mCurrentChannelID = MSG_FL;

                        if (listener != null) {
                            IS_CALIBRATION_INPROGRESS = true;
                            listener.onStarted();
                        }

                        // The round is counted here; with NUM_OF_ROUND 1 it becomes 1, so the
                        // check after TFR finishes instead of starting another round.
                        ++mCurrentRound;
                    }
                    break;

                    case MSG_FL: {
                        Log.debug(TAG, "MSG_FL done ,Going to MSG_FR ********************************");
                        stopTones(channelID);
                        mHandler.removeMessages(MSG_FR);
                        mHandler.sendEmptyMessageDelayed(MSG_FR, DELAY_NEXT_SPEAKER);
                        mCurrentChannelID = MSG_FR;
                    }
                    break;

                    case MSG_FR: {
                        Log.debug(TAG, "MSG_FR done ,Going to MSG_FC ********************************");
                        stopTones(channelID);
                        mHandler.removeMessages(MSG_FC);
                        mHandler.sendEmptyMessageDelayed(MSG_FC, DELAY_NEXT_SPEAKER);
                        mCurrentChannelID = MSG_FC;
                    }
                    break;

                    case MSG_FC: {
                        Log.debug(TAG, "MSG_FC done ,Going to MSG_SUB ********************************");
                        stopTones(channelID);
                        mHandler.removeMessages(MSG_SUB);
                        mHandler.sendEmptyMessageDelayed(MSG_SUB, DELAY_NEXT_SPEAKER);
                        mCurrentChannelID = MSG_SUB;
                    }
                    break;

                    case MSG_SUB: {
                        Log.debug(TAG, "MSG_SUB done ,Going to MSG_SL ********************************");
                        stopTones(channelID);
                        mHandler.removeMessages(MSG_SL);
                        mHandler.sendEmptyMessageDelayed(MSG_SL, DELAY_NEXT_SPEAKER);
                        mCurrentChannelID = MSG_SL;
                    }
                    break;

                    case MSG_RL: {
                        Log.debug(TAG, "MSG_RL done ,Going to MSG_RR ********************************");
                        stopTones(channelID);
                        mHandler.removeMessages(MSG_RR);
                        mHandler.sendEmptyMessageDelayed(MSG_RR, DELAY_NEXT_SPEAKER);
                        mCurrentChannelID = MSG_RR;
                    }
                    break;

                    case MSG_RR: {
                        Log.debug(TAG, "MSG_RR done ,Going to MSG_SL ********************************");
                        stopTones(channelID);
                        mHandler.removeMessages(MSG_SL);
                        mHandler.sendEmptyMessageDelayed(MSG_SL, DELAY_NEXT_SPEAKER);
                        mCurrentChannelID = MSG_SL;
                    }
                    break;

                    case MSG_SL: {
                        Log.debug(TAG, "MSG_SL done ,Going to MSG_SR ********************************");
                        stopTones(channelID);
                        mHandler.removeMessages(MSG_SR);
                        mHandler.sendEmptyMessageDelayed(MSG_SR, DELAY_NEXT_SPEAKER);
                        mCurrentChannelID = MSG_SR;
                    }
                    break;

                    case MSG_SR: {
                        Log.debug(TAG, "MSG_SR done ,Going to MSG_TFL ********************************");
                        stopTones(channelID);
                        mHandler.removeMessages(MSG_TFL);
                        mHandler.sendEmptyMessageDelayed(MSG_TFL, DELAY_NEXT_SPEAKER);
                        mCurrentChannelID = MSG_TFL;
                    }
                    break;

                    case MSG_TFL: {
                        Log.debug(TAG, "MSG_TFL done ,Going to MSG_TFR ********************************");
                        stopTones(channelID);
                        mHandler.removeMessages(MSG_TFR);
                        mHandler.sendEmptyMessageDelayed(MSG_TFR, DELAY_NEXT_SPEAKER);
                        mCurrentChannelID = MSG_TFR;
                    }
                    break;

                    case MSG_TFR:
                        Log.debug(TAG, "MSG_TFR done ,Going to MSG_ENDING ********************************");

                        stopTones(channelID);

                        // all channels are measured, apply the levels
                        calculateLevelForEachChannel();

                        // Example: after the first round mCurrentRound is 1, which is not below 1,
                        // so the finish branch runs and the round count goes back to 0.
                        if (mCurrentRound < NUM_OF_ROUND) {
                            mCurrentChannelID = MSG_STARTING;
                            advanceCalibrationStep(MSG_STARTING);
                        } else {
                            mCurrentChannelID = MSG_ENDING;
                            if (listener != null) {
                                IS_CALIBRATION_INPROGRESS = false;
                                listener.onCalibrationFinished(mArrayListCalibrationItem);
                            }

                            // Also cleared when no listener is set, unlike the branch above.
                            IS_CALIBRATION_INPROGRESS = false;
                            mCurrentRound = 0;
                        }

                        break;

                    default:
                        break;
                }
            }
        } catch (Exception ex) {
            // Any exception, including one from calculateLevelForEachChannel that escaped its own
            // handlers, is printed and the step sequence stops there.
            ex.printStackTrace();
        }
    }

    // Gives up the measurement after too many buffers
    private synchronized void countBufferCall() {
        // Called for every processed buffer; the tenth buffer of one recording reports
        // onLevelMeasured(0, 0, 0) and stops it. The count is reset only when
        // startContinuousRecording begins a new channel.
        try {
            mReadBufferCount++;
            if (mReadBufferCount >= 10) {
                if (listener != null) {
                    IS_CALIBRATION_INPROGRESS = false;
                    listener.onLevelMeasured(0, 0, 0);
                }

                stopRecording();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // method to calculate the RMS value
    public synchronized float computeRms(short[] buffer, int read) {
        // Reads every second sample up to read, scales it to -1..1 by 32768 and returns sqrt(sum
        // of squares / (read / 2)). For read = 4 with samples 16384, x, -16384, y this gives 0.5
        // and -0.5, a sum of 0.5, divided by 2 is 0.25, so the RMS is 0.5.
        float rmsValue = 0;
        if ((buffer == null) || (read == 0)) {
            return 0;
        }

        try {

            float sumValue = 0;
            for (int i = 0; i < read; i += 2) {
                float sample = Utils.toFloat(buffer[i] / 32768.0);
                sumValue += (sample * sample);
            }

            rmsValue = Utils.toFloat(Math.sqrt(sumValue / (read / 2)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return rmsValue;
    }

    // Resets the level or the delay of every enabled channel to 0
    public synchronized void resetCalibrationValue(int mode) {
        // Sends SET_DELAY 0 or SET_LEVEL 0 for every enabled channel, depending on the mode. Any
        // other mode, or a null deviceManager, sends nothing. The cached values on device are not
        // changed.
        try {
            Log.debug(TAG, "resetCalibrationValue");
            if (deviceManager != null) {
                if (mode == SpeakerCalibration.CALIBRATIONMODE.CALIBRATION_DELAY_MODE.getCode()) {
                    if (isChannelEnabled(SpeakerCalibration.CHANNELMASK.FRONT_LEFT.getCode())) {
                        deviceManager.getRemoteManager().sendCalibrationCommand(SpeakerCalibration.OPERATIONS.SET_DELAY.getCode(), SpeakerCalibration.CHANNELMASK.FRONT_LEFT.getCode(), 0f);
                    }
                    if (isChannelEnabled(SpeakerCalibration.CHANNELMASK.FRONT_RIGHT.getCode())) {
                        deviceManager.getRemoteManager().sendCalibrationCommand(SpeakerCalibration.OPERATIONS.SET_DELAY.getCode(), SpeakerCalibration.CHANNELMASK.FRONT_RIGHT.getCode(), 0f);
                    }
                    if (isChannelEnabled(SpeakerCalibration.CHANNELMASK.FRONT_CENTER.getCode())) {
                        deviceManager.getRemoteManager().sendCalibrationCommand(SpeakerCalibration.OPERATIONS.SET_DELAY.getCode(), SpeakerCalibration.CHANNELMASK.FRONT_CENTER.getCode(), 0f);
                    }
                    if (isChannelEnabled(SpeakerCalibration.CHANNELMASK.SUBWOOFER.getCode())) {
                        deviceManager.getRemoteManager().sendCalibrationCommand(SpeakerCalibration.OPERATIONS.SET_DELAY.getCode(), SpeakerCalibration.CHANNELMASK.SUBWOOFER.getCode(), 0f);
                    }
                    if (isChannelEnabled(SpeakerCalibration.CHANNELMASK.SIDE_LEFT.getCode())) {
                        deviceManager.getRemoteManager().sendCalibrationCommand(SpeakerCalibration.OPERATIONS.SET_DELAY.getCode(), SpeakerCalibration.CHANNELMASK.SIDE_LEFT.getCode(), 0f);
                    }
                    if (isChannelEnabled(SpeakerCalibration.CHANNELMASK.SIDE_RIGHT.getCode())) {
                        deviceManager.getRemoteManager().sendCalibrationCommand(SpeakerCalibration.OPERATIONS.SET_DELAY.getCode(), SpeakerCalibration.CHANNELMASK.SIDE_RIGHT.getCode(), 0f);
                    }
                    if (isChannelEnabled(SpeakerCalibration.CHANNELMASK.REAR_LEFT.getCode())) {
                        deviceManager.getRemoteManager().sendCalibrationCommand(SpeakerCalibration.OPERATIONS.SET_DELAY.getCode(), SpeakerCalibration.CHANNELMASK.REAR_LEFT.getCode(), 0f);
                    }
                    if (isChannelEnabled(SpeakerCalibration.CHANNELMASK.REAR_RIGHT.getCode())) {
                        deviceManager.getRemoteManager().sendCalibrationCommand(SpeakerCalibration.OPERATIONS.SET_DELAY.getCode(), SpeakerCalibration.CHANNELMASK.REAR_RIGHT.getCode(), 0f);
                    }
                    if (isChannelEnabled(SpeakerCalibration.CHANNELMASK.TOP_LEFT.getCode())) {
                        deviceManager.getRemoteManager().sendCalibrationCommand(SpeakerCalibration.OPERATIONS.SET_DELAY.getCode(), SpeakerCalibration.CHANNELMASK.TOP_LEFT.getCode(), 0f);
                    }
                    if (isChannelEnabled(SpeakerCalibration.CHANNELMASK.TOP_RIGHT.getCode())) {
                        deviceManager.getRemoteManager().sendCalibrationCommand(SpeakerCalibration.OPERATIONS.SET_DELAY.getCode(), SpeakerCalibration.CHANNELMASK.TOP_RIGHT.getCode(), 0f);
                    }
                } else if (mode == SpeakerCalibration.CALIBRATIONMODE.CALIBRATION_LEVEL_MODE.getCode()) {
                    if (isChannelEnabled(SpeakerCalibration.CHANNELMASK.FRONT_LEFT.getCode())) {
                        deviceManager.getRemoteManager().sendCalibrationCommand(SpeakerCalibration.OPERATIONS.SET_LEVEL.getCode(), SpeakerCalibration.CHANNELMASK.FRONT_LEFT.getCode(), 0f);
                    }
                    if (isChannelEnabled(SpeakerCalibration.CHANNELMASK.FRONT_RIGHT.getCode())) {
                        deviceManager.getRemoteManager().sendCalibrationCommand(SpeakerCalibration.OPERATIONS.SET_LEVEL.getCode(), SpeakerCalibration.CHANNELMASK.FRONT_RIGHT.getCode(), 0f);
                    }
                    if (isChannelEnabled(SpeakerCalibration.CHANNELMASK.FRONT_CENTER.getCode())) {
                        deviceManager.getRemoteManager().sendCalibrationCommand(SpeakerCalibration.OPERATIONS.SET_LEVEL.getCode(), SpeakerCalibration.CHANNELMASK.FRONT_CENTER.getCode(), 0f);
                    }
                    if (isChannelEnabled(SpeakerCalibration.CHANNELMASK.SUBWOOFER.getCode())) {
                        deviceManager.getRemoteManager().sendCalibrationCommand(SpeakerCalibration.OPERATIONS.SET_LEVEL.getCode(), SpeakerCalibration.CHANNELMASK.SUBWOOFER.getCode(), 0f);
                    }
                    if (isChannelEnabled(SpeakerCalibration.CHANNELMASK.SIDE_LEFT.getCode())) {
                        deviceManager.getRemoteManager().sendCalibrationCommand(SpeakerCalibration.OPERATIONS.SET_LEVEL.getCode(), SpeakerCalibration.CHANNELMASK.SIDE_LEFT.getCode(), 0f);
                    }
                    if (isChannelEnabled(SpeakerCalibration.CHANNELMASK.SIDE_RIGHT.getCode())) {
                        deviceManager.getRemoteManager().sendCalibrationCommand(SpeakerCalibration.OPERATIONS.SET_LEVEL.getCode(), SpeakerCalibration.CHANNELMASK.SIDE_RIGHT.getCode(), 0f);
                    }
                    if (isChannelEnabled(SpeakerCalibration.CHANNELMASK.REAR_LEFT.getCode())) {
                        deviceManager.getRemoteManager().sendCalibrationCommand(SpeakerCalibration.OPERATIONS.SET_LEVEL.getCode(), SpeakerCalibration.CHANNELMASK.REAR_LEFT.getCode(), 0f);
                    }
                    if (isChannelEnabled(SpeakerCalibration.CHANNELMASK.REAR_RIGHT.getCode())) {
                        deviceManager.getRemoteManager().sendCalibrationCommand(SpeakerCalibration.OPERATIONS.SET_LEVEL.getCode(), SpeakerCalibration.CHANNELMASK.REAR_RIGHT.getCode(), 0f);
                    }
                    if (isChannelEnabled(SpeakerCalibration.CHANNELMASK.TOP_LEFT.getCode())) {
                        deviceManager.getRemoteManager().sendCalibrationCommand(SpeakerCalibration.OPERATIONS.SET_LEVEL.getCode(), SpeakerCalibration.CHANNELMASK.TOP_LEFT.getCode(), 0f);
                    }
                    if (isChannelEnabled(SpeakerCalibration.CHANNELMASK.TOP_RIGHT.getCode())) {
                        deviceManager.getRemoteManager().sendCalibrationCommand(SpeakerCalibration.OPERATIONS.SET_LEVEL.getCode(), SpeakerCalibration.CHANNELMASK.TOP_RIGHT.getCode(), 0f);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // calculate level based on captured db
    private synchronized void calculateLevelForEachChannel() {
        // Turns the stored measurements into level changes. First, each entry gets the delta of
        // the front left dB minus its own dB, with front left itself at 0. Then every channel
        // except the subwoofer has its rounded delta added to its cached level, clamped to the
        // device range and sent. Finally the subwoofer gets either its own delta or the average of
        // the other levels.
        try {
            Log.debug(TAG, "calculateLevelForEachChannel");
            // Updated only when a front left entry is reached; entries before it are compared
            // against 0. Entries are stored in step order, so front left comes first.
            double front_left_db_value = 0;
            for (int i = 0; i < mArrayListCalibrationItem.size(); i++) {
                if (mArrayListCalibrationItem.get(i).mChannelID == SpeakerCalibration.CHANNELMASK.FRONT_LEFT.getCode()) {
                    front_left_db_value = mArrayListCalibrationItem.get(i).db;
                }
                double currentDB = mArrayListCalibrationItem.get(i).db;
                // Example: front left at -30 dB and front right at -34 dB give front right a delta
                // of +4 and front left a delta of 0.
                double deltaDB = computeDelta(front_left_db_value, currentDB);
                mArrayListCalibrationItem.get(i).setDelta(deltaDB);

            }

            // Both start at 0, so the accepted subwoofer range below includes 0 even when every
            // delta has the same sign.
            double max = 0;
            double min = 0;

            if (deviceManager != null) {

                Log.debug(TAG, "Result**********************************************************");
                fArrayList = new ArrayList();

                for (int i = 0; i < mArrayListCalibrationItem.size(); i++) {
                    int channelID = mArrayListCalibrationItem.get(i).mChannelID;
                    double deltaDB = mArrayListCalibrationItem.get(i).delta;
                    // The delta is rounded to two decimals and then through toFloatValue before it
                    // is used as the level change.
                    double roundingDelta = Utils.roundTwoDecimals(deltaDB);
                    float val = toFloatValue(roundingDelta);
                    float lastLevelVal = 0;
                    // Compares the list index, not channelID, with the subwoofer code; with one
                    // entry per channel in step order FL, FR, FC, SUB, index 3 is the subwoofer
                    // entry, and it is left out of min, max and fArrayList.
                    if (i != SpeakerCalibration.CHANNELMASK.SUBWOOFER.getCode()) {
                        max = Math.max(max, val);
                        min = Math.min(min, val);
                        fArrayList.add(val);
                    }

                    // front left is used as base reference
                    if (channelID == SpeakerCalibration.CHANNELMASK.FRONT_LEFT.getCode()) {
                        // The cached level takes the unclamped sum; the clamp below changes only
                        // the value that is sent and reported.
                        lastLevelVal = device.frontLeftLevel + val;
                        device.frontLeftLevel = (lastLevelVal);
                    } else if (channelID == SpeakerCalibration.CHANNELMASK.FRONT_RIGHT.getCode()) {
                        lastLevelVal = device.frontRightLevel + val;
                        device.frontRightLevel = (lastLevelVal);
                    } else if (channelID == SpeakerCalibration.CHANNELMASK.FRONT_CENTER.getCode()) {
                        lastLevelVal = device.frontCenterLevel + val;
                        device.frontCenterLevel = (lastLevelVal);
                    } else if (channelID == SpeakerCalibration.CHANNELMASK.SUBWOOFER.getCode()) {
                        // the subwoofer is set after all other channels
                    } else if (channelID == SpeakerCalibration.CHANNELMASK.SIDE_LEFT.getCode()) {
                        lastLevelVal = device.sideLeftLevel + val;
                        device.sideLeftLevel = (lastLevelVal);
                    } else if (channelID == SpeakerCalibration.CHANNELMASK.SIDE_RIGHT.getCode()) {
                        lastLevelVal = device.sideRightLevel + val;
                        device.sideRightLevel = lastLevelVal;
                    } else if (channelID == SpeakerCalibration.CHANNELMASK.REAR_LEFT.getCode()) {
                        lastLevelVal = device.rearLeftLevel + val;
                        device.rearLeftLevel = lastLevelVal;
                    } else if (channelID == SpeakerCalibration.CHANNELMASK.REAR_RIGHT.getCode()) {
                        lastLevelVal = device.rearRightLevel + val;
                        device.rearRightLevel = lastLevelVal;
                    } else if (channelID == SpeakerCalibration.CHANNELMASK.TOP_LEFT.getCode()) {
                        lastLevelVal = device.topLeftLevel + val;
                        device.topLeftLevel = lastLevelVal;
                    } else if (channelID == SpeakerCalibration.CHANNELMASK.TOP_RIGHT.getCode()) {
                        lastLevelVal = device.topRightLevel + val;
                        device.topRightLevel = (lastLevelVal);
                    }

                    // Makes sure the delta is within the maxlevel and minlevel allowed
                    if (lastLevelVal > device.maxLevel)
                        lastLevelVal = device.maxLevel;
                    if (lastLevelVal < device.minLevel)
                        lastLevelVal = device.minLevel;

                    // Perform the volume changes
                    if (channelID != SpeakerCalibration.CHANNELMASK.SUBWOOFER.getCode()) {
                        // The subwoofer is not sent here and is reported with delta 0 and level 0.
                        deviceManager.getRemoteManager().sendCalibrationCommand(SpeakerCalibration.OPERATIONS.SET_LEVEL.getCode(), channelID, lastLevelVal);
                    } else {
                        val = 0;
                        lastLevelVal = 0;
                    }

                    Log.debug(TAG, "[channel ID] " + mArrayListCalibrationItem.get(i).mChannelID + " [RMS Db] " + mArrayListCalibrationItem.get(i).db + " [deltaDB] " + mArrayListCalibrationItem.get(i).delta + " [roundingDelta] " + roundingDelta + " [LevelAdjustment] " + val + " [finalLevelValue] " + lastLevelVal);

                    if (listener != null) {
                        listener.onChannelLevelSet(channelID, val, lastLevelVal);
                    }


                }

                // Finally take care of the subwoofer value
                try {
                    // Seven levels are summed, without the rear channels and the subwoofer, and
                    // the result is divided by 7; a level that was never set still counts as
                    // whatever value the device field holds.
                    double sum = device.frontLeftLevel + device.frontRightLevel + device.frontCenterLevel + device.sideLeftLevel + device.sideRightLevel + device.topLeftLevel + device.topRightLevel;
                    double average = sum / 7;

                    Log.debug(TAG, "sum " + sum);
                    Log.debug(TAG, "average " + average);
                    Log.debug(TAG, "minAmp " + min);
                    Log.debug(TAG, "maxAmp " + max);

                    Log.debug(TAG, "before mSubwooferValue " + rawSubwoofer);
                    // Turns the subwoofer's averaged RMS dB into a delta against front left, the
                    // same way as the other channels. The raw peak dB is on another scale.
                    double difference = computeDelta(front_left_db_value, mArrayListCalibrationItem.get(SpeakerCalibration.CHANNELMASK.SUBWOOFER.getCode()).db);
                    rawSubwoofer = difference;

                    Log.debug(TAG, "after mSubwooferValue " + rawSubwoofer);

                    // use the measured subwoofer value only if it is near the other channels, else the average level
                    if ((rawSubwoofer > (min - DIFF_SUB_OFFSET)) && (rawSubwoofer < (max + DIFF_SUB_OFFSET))) {
                        Log.debug(TAG, "setLevel for subwoofer before mSubwooferValue " + rawSubwoofer);

                        if (rawSubwoofer > device.maxLevel) {
                            rawSubwoofer = device.maxLevel;
                        }

                        if (rawSubwoofer < device.minLevel) {
                            rawSubwoofer = device.minLevel;
                        }

                        rawSubwoofer = Utils.roundTwoDecimals(rawSubwoofer);
                        rawSubwoofer = toFloatValue(rawSubwoofer);
                        device.subwooferLevel = (float) rawSubwoofer;
                        // The channel id sent comes from the entry at the subwoofer index.
                        deviceManager.getRemoteManager().sendCalibrationCommand(SpeakerCalibration.OPERATIONS.SET_LEVEL.getCode(), mArrayListCalibrationItem.get(SpeakerCalibration.CHANNELMASK.SUBWOOFER.getCode()).mChannelID, (float) rawSubwoofer);
                        Log.debug(TAG, "setLevel for subwoofer mSubwooferValue " + rawSubwoofer);

                    } else {

                        Log.debug(TAG, "setLevel for subwoofer before average " + average);
                        if (average > device.maxLevel) {
                            average = device.maxLevel;
                        }

                        if (average < device.minLevel) {
                            average = device.minLevel;
                        }

                        average = Utils.roundTwoDecimals(average);
                        average = toFloatValue(average);
                        device.subwooferLevel = (float) average;
                        deviceManager.getRemoteManager().sendCalibrationCommand(SpeakerCalibration.OPERATIONS.SET_LEVEL.getCode(), mArrayListCalibrationItem.get(SpeakerCalibration.CHANNELMASK.SUBWOOFER.getCode()).mChannelID, (float) average);
                        Log.debug(TAG, "setLevel for subwoofer average " + average);
                    }
                } catch (Exception ex) {
                    // If this part throws, for example because the list has fewer than four
                    // entries, the other channels have already been sent and only the subwoofer is
                    // skipped.
                    ex.printStackTrace();
                }

                // Cleared after the levels are applied, so the next round starts with an empty
                // list.
                if (mArrayListCalibrationItem != null) {
                    mArrayListCalibrationItem.clear();
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Measures the ambient noise once and starts the calibration if it is quiet enough
    public synchronized short[] startAmbientNoiseCheck() {

        // The returned reference is read right after the thread starts, so it may be the buffer
        // from before the thread assigned its new one, or null.
        short[] buffer = null;

        try {

            mIsAmbientRecording = true;
            // Reset before the thread runs, so a failed capture leaves 0 rather than an old
            // reading.
            mAmbientNoise = 0;

            mdThreadAmbientRecord = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {

                        int max = 0;

                        if (!Thread.interrupted()) {

                            // Raises the thread to audio priority so reads keep up with the
                            // recorder.
                            android.os.Process
                                    .setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);

                            int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                            Log.debug(TAG, " min buffer size " + minBufferSize);

                            // When the size query fails, 44100 * 2 = 88200 bytes is used instead.
                            if ((minBufferSize == AudioRecord.ERROR)
                                    || (minBufferSize == AudioRecord.ERROR_BAD_VALUE)) {
                                minBufferSize = SAMPLE_RATE * 2;
                            }

                            // 176000 shorts of mono 16-bit audio at 44100 Hz is just under 4
                            // seconds.
                            mAudioBuffer = new short[176000];

                            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                                    SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                                    minBufferSize);

                            int state = mAudioRecord.getState();
                            // On a failed initialisation the thread returns without calling the
                            // listener, and mIsAmbientRecording stays set.
                            if (state != AudioRecord.STATE_INITIALIZED) {
                                Log.debug(TAG, "Audio Record can't initialize!");
                                return;
                            }

                            mAudioRecord.startRecording();

                            Log.debug(TAG, "[StartAmbientNoiseChecking] Start recording");

                            long shortsRead = 0;
                            short[] audioBuffer = mAudioBuffer;

                            Log.debug(TAG, "mAudioBuffer.length " + mAudioBuffer.length);

                            if (mIsAmbientRecording) {
                                // A blocking read into the whole buffer. If it returns fewer
                                // shorts, the loop keeps reading chunks of the last count at the
                                // next offset until the buffer is full or a read returns 0 or an
                                // error code.
                                int numberOfShort = mAudioRecord.read(audioBuffer, 0, audioBuffer.length);

                                shortsRead += numberOfShort;

                                if (shortsRead < audioBuffer.length) {
                                    Log.debug(TAG, "checkpoint A shortsRead " + shortsRead + " mAudioBuffer.length " + audioBuffer.length);

                                    while (numberOfShort > 0 && shortsRead > 0 && shortsRead < audioBuffer.length) {
                                        numberOfShort = mAudioRecord.read(audioBuffer, (int) shortsRead, numberOfShort);
                                        shortsRead += numberOfShort;
                                        Log.debug(TAG, "checkpoint B shortsRead " + shortsRead + " numberOfShort " + numberOfShort);
                                    }
                                }

                                Log.debug(TAG, "numberOfShort " + numberOfShort + " shortsRead " + shortsRead);
                                // Total shorts captured; startContinuousRecording uses it to size
                                // each channel's buffer.
                                mdTotalshort = shortsRead;

                                // Calculate the max
                                for (int i = 0; i < audioBuffer.length; i++) {
                                    max = Math.max(max, Math.abs(audioBuffer[i]));
                                }

                                Log.debug(TAG, "max = " + max);

                                double amplitude = max;
                                double ambientNoise = 0;
                                if (amplitude == 0) {
                                    ambientNoise = Double.NEGATIVE_INFINITY;
                                } else {
                                    // Peak sample divided by 65535: the largest 16-bit sample,
                                    // 32767, gives about -6 dB, and a peak of 3277 gives about -26
                                    // dB.
                                    ambientNoise = 20 * Math.log10(amplitude / 65535);
                                }

                                mAmbientNoise = ambientNoise;

                                Log.debug(TAG, "mAmbientNoise " + mAmbientNoise);

                                // Example: -26 dB is not above -20, so calibration starts with
                                // THRESHOLD at -16; a peak of -15 dB reports onLevelMeasured(1, 2,
                                // 0) instead.
                                if (mAmbientNoise > AMBIENT_NOISE_LIMIT) {

                                    if (listener != null) {
                                        IS_CALIBRATION_INPROGRESS = false;
                                        listener.onLevelMeasured(1, 2, 0);
                                    }
                                } else {

                                    // Only start when the ambient check was not stopped meanwhile
                                    if (mIsAmbientRecording) {
                                        THRESHOLD = mAmbientNoise + 10;
                                        Log.debug(TAG, "THRESHOLD updated " + THRESHOLD);

                                        mCurrentChannelID = MSG_STARTING;
                                        // Runs on this worker thread; the MSG_STARTING step posts
                                        // the first channel to the handler with a 5000 ms delay.
                                        advanceCalibrationStep(mCurrentChannelID);
                                    }
                                }

                            }

                            // The recorder is stopped and released only while the flag is still
                            // set.
                            if ((mAudioRecord != null) && (mIsAmbientRecording)) {
                                mAudioRecord.stop();
                                mAudioRecord.release();
                            }

                            mIsAmbientRecording = false; // recording is over
                            // Logged at error level even on normal completion.
                            Log.error(TAG, String.format("Recording stopped. Samples read: %d", shortsRead));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            mdThreadAmbientRecord.start();

            buffer = mAudioBuffer;
        } catch (Exception ex) {
            buffer = null;
            ex.printStackTrace();
        }

        return buffer;
    }

    public synchronized void stopRecording() {
        // Called from processAudioBuffer and countBufferCall on the recording thread. Clearing
        // mShouldContinue ends the recording loop after the current buffer, and stopTones(0)
        // reports channel 0 to onToneStopped.
        try {
            mShouldContinue = false;
            mIsMea = false;
            if (mAudioRecord != null) {
                mAudioRecord.stop();
                mAudioRecord.release();
            }

            stopTones(0);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Records the test tone of the given channel and measures its level
    public synchronized short[] startContinuousRecording(int channelID) {
        // As with the ambient check, the returned buffer is read before the thread assigns its new
        // one.
        short[] buffer = null;

        try {

            // The counters are reset before the thread starts, so the first buffer of this channel
            // begins a fresh average and a fresh ten-buffer count.
            mReadBufferCount = 0;

            mShouldContinue = true;
            mCountMeasureRMS = 0;
            mAverageRMSvalue = 0;

            mIsMea = false;
            mMaxMeasureRmsCount = 0;

            mdThreadRecord = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {

                        if (!Thread.interrupted()) {

                            android.os.Process
                                    .setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);

                            int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                            if ((minBufferSize == AudioRecord.ERROR)
                                    || (minBufferSize == AudioRecord.ERROR_BAD_VALUE)) {
                                minBufferSize = SAMPLE_RATE * 2;
                            }

                            long shortsRead = 0;

                            // Sizes the buffer from the ambient capture: 176000 shorts or more
                            // gives a quarter, e.g. 44000 shorts, about one second at 44100 Hz; a
                            // shorter capture is used at its full length.
                            int seconds = 1;
                            if (mdTotalshort >= 176000) {
                                seconds = (int) mdTotalshort / 4;
                            } else {
                                seconds = (int) mdTotalshort;
                            }
                            mAudioBuffer = new short[seconds];

                            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                                    SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                                    minBufferSize);

                            int state = mAudioRecord.getState();
                            if (state != AudioRecord.STATE_INITIALIZED) {
                                Log.debug(TAG, "Audio Record can't initialize!");
                                return;
                            }

                            mAudioRecord.startRecording();

                            Log.debug(TAG, "[recordContinousAudio] Start recording");

                            short[] audioBuffer = mAudioBuffer;
                            int max = 0;

                            Log.debug(TAG, "mAudioBuffer.length " + mAudioBuffer.length);

                            // Reads until one measurement is stored or stopRecording clears the
                            // flag.
                            while ((mMaxMeasureRmsCount < 1) && (mShouldContinue)) {
                                int numberOfShort = mAudioRecord.read(audioBuffer, 0, audioBuffer.length);
                                shortsRead += numberOfShort;

                                if (shortsRead < audioBuffer.length) {
                                    Log.debug(TAG, "checkpoint A shortsRead " + shortsRead + " mAudioBuffer.length " + audioBuffer.length);

                                    // Fills only to a quarter of the buffer, e.g. 11000 of 44000
                                    // shorts. shortsRead keeps growing across passes, so once it
                                    // reaches the buffer length, later passes take a single read.
                                    while (numberOfShort > 0 && shortsRead > 0 && shortsRead < audioBuffer.length / 4) {
                                        numberOfShort = mAudioRecord.read(audioBuffer, (int) shortsRead, numberOfShort);
                                        shortsRead += numberOfShort;
                                        Log.debug(TAG, "checkpoint B shortsRead " + shortsRead + " numberOfShort " + numberOfShort);
                                    }
                                }

                                Log.debug(TAG, "[recordContinousAudio] numberOfShort " + numberOfShort + " shortsRead " + shortsRead);

                                // Calculate the max
                                max = 0;
                                // The peak is measured over the full buffer, including shorts left
                                // over from earlier reads.
                                for (int i = 0; i < audioBuffer.length; i++) {
                                    max = Math.max(max, Math.abs(audioBuffer[i]));
                                }

                                double amplitude = max;
                                double decibel;
                                if (amplitude == 0) {
                                    decibel = Double.NEGATIVE_INFINITY;
                                } else {
                                    // Same scale as the ambient check, so THRESHOLD and these
                                    // peaks compare directly.
                                    decibel = 20 * Math.log10(amplitude / 65535);
                                }

                                Log.debug(TAG, "decibel " + decibel);
                                processAudioBuffer(audioBuffer, audioBuffer.length, decibel, max, channelID);

                            }

                            if (!mShouldContinue) {
                                Log.debug(TAG, "stop thread");
                                mdThreadRecord.isInterrupted();
                            }

                            // Released here only when the loop ended by measuring; when
                            // stopRecording ended it, that method has already released the
                            // recorder.
                            if ((mAudioRecord != null) && (mShouldContinue)) {
                                mAudioRecord.stop();
                                mAudioRecord.release();
                            }

                            // Cleared so the next channel starts with measuring off.
                            mIsMea = false; // recording is over
                            Log.error(TAG, String.format("Recording stopped. Samples read: %d", shortsRead));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            mdThreadRecord.start();

            buffer = mAudioBuffer;
        } catch (Exception ex) {
            buffer = null;
            ex.printStackTrace();
        }

        return buffer;
    }

    // Stops the calibration tone
    public synchronized void stopTones(int channelID) {
        // Sends the tone command with channel mask 0, which no channel matches, and the same other
        // arguments as playCalibrationTone. The listener is notified even when deviceManager is
        // null.
        try {

            if (deviceManager != null) {
                deviceManager.getRemoteManager().sendCalibrationCommand(SpeakerCalibration.OPERATIONS.SET_CALIBRATION_TONE.getCode(), 0, 1000, 10000, 0);
            }

            if (listener != null) {
                listener.onToneStopped(channelID);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Plays the calibration tone on the given channel
    private synchronized void playCalibrationTone(int channelID) {
        // Matches channelID against the literal values 0 to 9, the same values as MSG_FL to
        // MSG_TFR, and takes that channel's mask; any other value leaves the mask at 0, as in the
        // stop command. Nothing is sent and no listener call is made without deviceManager.
        try {
            if (deviceManager != null) {
                long channelMask = 0;
                switch (channelID) {

                    case 0:
                        channelMask = SpeakerCalibration.CHANNELMASK.FRONT_LEFT.getMask();
                        break;

                    case 1:
                        channelMask = SpeakerCalibration.CHANNELMASK.FRONT_RIGHT.getMask();
                        break;

                    case 2:
                        channelMask = SpeakerCalibration.CHANNELMASK.FRONT_CENTER.getMask();
                        break;

                    case 3:
                        channelMask = SpeakerCalibration.CHANNELMASK.SUBWOOFER.getMask();
                        break;

                    case 4:
                        channelMask = SpeakerCalibration.CHANNELMASK.REAR_LEFT.getMask();
                        break;

                    case 5:
                        channelMask = SpeakerCalibration.CHANNELMASK.REAR_RIGHT.getMask();
                        break;

                    case 6:
                        channelMask = SpeakerCalibration.CHANNELMASK.SIDE_LEFT.getMask();
                        break;

                    case 7:
                        channelMask = SpeakerCalibration.CHANNELMASK.SIDE_RIGHT.getMask();
                        break;

                    case 8:
                        channelMask = SpeakerCalibration.CHANNELMASK.TOP_LEFT.getMask();
                        break;

                    case 9:
                        channelMask = SpeakerCalibration.CHANNELMASK.TOP_RIGHT.getMask();
                        break;
                }

                Log.debug(TAG, "channelID " + channelID + " channelmask " + channelMask);

                // Make the device play the tone
                deviceManager.getRemoteManager().sendCalibrationCommand(SpeakerCalibration.OPERATIONS.SET_CALIBRATION_TONE.getCode(), (int) channelMask, 1000, 10000, 0);

                if (listener != null) {
                    listener.onToneStarted(channelID);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
