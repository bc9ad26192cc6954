/*
 * Runs a microphone-based speaker calibration in three timed stages: an ambient noise check, a
 * loudness stage and a latency stage. startCalibration resets state and posts the ambient stage to
 * a main-looper Handler. Each stage starts a recorder and a fixed-rate CalibrateTask that reads
 * the peak mic level every few milliseconds and compares it with the ambient baseline plus a dB
 * margin. Each detection is logged to static strings and stored per channel. The stored values
 * become level offsets from the mean and delays relative to the slowest channel; these are sent to
 * the device through the remote manager or handed back through CalibrateListener. Stage changes,
 * the first-tone watchdog and the error paths stop the recorder before anything else is scheduled,
 * and stopCalibration cancels the sampling, watchdog and ambient timers and drops pending stage
 * posts.
 */
package com.fennolor.logic.sbxapplogic.CalibrationEngine;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import com.fennolor.lib.protocolmgr.definitions.SpeakerCalibration;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.Utils;
import com.fennolor.logic.sbxapplogic.vendor.sbx.SbxRemoteManager;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class Calibration {
	/**
	 * Callbacks for progress, completion and failure. CalibrateTask and the watchdog call them on
	 * their java.util.Timer threads, while the stage-start and ambient-result callbacks run on the
	 * main looper. onCalibrationCompleted gets the autoMode flag first; auto mode passes null
	 * lists, and manual mode passes the per-channel delays and level differences.
	 * onCalibrationError gets type 1 for a too-noisy ambient check and type 2 for a lost or
	 * never-detected tone.
	 */
	public interface CalibrateListener {
		void onCalibrationProgress(int stageCount);
		void onBeforeCalibration();
		void onCalibrationStarted();
		void onCalibrationCompleted(boolean bGetResults, ArrayList arrDelay, ArrayList arrMaxValueDBDifference);
		void onCalibrationStopped();
		void onCalibrationError(int type, int stageComplete);
	}
	
	private static String TAG = "SbxAppLogic.Calibration";
	
	/**
	 * Selects CustomMediaRecorder peak reads instead of MediaRecorder.getMaxAmplitude, and makes
	 * startCalibration use a 1 ms sampling period instead of 2 ms; it is static, so it applies to
	 * every instance.
	 */
	private static boolean useCustomRecorder = false;
	
	/**
	 * Number of loudness passes in the repeated calibration modes; setAccumulateValues also
	 * divides each channel's summed offsets by it, so it must match the number of passes actually
	 * stored.
	 */
	public static int loopCount = 3;
	//data structure
	private static final Object sampleLock = new Object();
	private static final Object stateLock = new Object();
	/**
	 * Static baseline. During the ambient stage every tick with a positive level overwrites it
	 * with that sample's dB, so it holds the last sample rather than a running average. Later
	 * stages only read it as the detection baseline.
	 */
	private static double averageDb = 0;
	private static double roundedMean = 0;
	private static int defaultChannels = 10;
	/**
	 * dB margin above averageDb that a sample must reach to count as a detected tone; it is static
	 * and shared by all instances.
	 */
	private static double thresholdBuffer = 0;
	private static int defaultLimit = 100;
	private static String resultLog = "";
	private static String timeLog = "";
	private static String dbLog = "";
	private static String delayLog = "";
	private static float speedOfSound = 343.2f;
	/**
	 * Largest per-channel latency in ms from the last calculateLatency run, exposed through
	 * getMaxLatency.
	 */
	private static int maxLatency = 0;
	public static final int TONE_SINE = 0;
	public static final int TONE_WHITE_NOISE = 1;
	public static int stateIdle = 0;
	public static int stateActive = 1;
	/**
	 * Length of the ambient check; the CountDownTimer judges the noise level only when it
	 * finishes.
	 */
	private static long ambientDurationMs = 5000;
	/**
	 * Sampling period in ms for CalibrateTask, copied into schedulePeriod by startCalibration.
	 */
	private static long scheduleRate = 2;
	
	/**
	 * Non-null only between startRecorder and stopRecorder on the MediaRecorder path;
	 * startCalibration uses this to refuse a second start while recording.
	 */
	private MediaRecorder mediaRecorder;
	private CustomMediaRecorder customRecorder;
	private CalibrateListener listener;
	
	
	/**
	 * Drives CalibrateTask; each startRecorder replaces it and stopRecorder cancels it.
	 */
	Timer recordTimer;
	Timer toneTimer;
	CountDownTimer ambientTimer;
	
	/**
	 * Last non-zero level in dB; a zero reading leaves the previous value in place.
	 */
	double currentDb;
	DecimalFormat decimalFormat;
	private int currentDbRounded;
	private final int sampleRate = 44100;
	private final double toneHz = 440;
	
	Handler handler = null;
	
	/**
	 * Gap between the measured and expected interval between detections, in ns; it is rewritten on
	 * every stage 1 or 2 tick, and on a detection it is turned into the reported channel delay.
	 */
	private long nanoDelta = 0;
	/**
	 * Time of the previous detection in the current stage; 0 means none yet, which makes the first
	 * detection report a delay of 0.
	 */
	private long prevNano = 0;
	private long currNano = 0;
	
	private int pendingIndex = 0;
	private int latencyIndex = 0;
	private int valueIndex = 0;
	private int trialCount = 0;
	private int retryCount = 0;
	private int errorCount = 0;
	
	private boolean isRunning = false;
	private boolean isStopped = false;
	private boolean resultReady = false;
	private boolean resultTaken = false;
	
	/**
	 * Expected spacing between tones, in ms; it is also sent as the interval argument of the tone
	 * command and used by the watchdog timeout.
	 */
	private int interval = 0;
	/**
	 * Set from the desiredDb argument of startCalibration and passed as the duration argument of
	 * the tone command.
	 */
	private int duration = 0;
	
	/**
	 * Period in ms for the sampling timer; resetValues zeroes it, so startCalibration must assign
	 * it after the reset.
	 */
	private long schedulePeriod = 0;
	
	/**
	 * Count of detections across stages, reported on every tick through onCalibrationProgress and
	 * in error callbacks.
	 */
	private int stageCount = 0;
	private boolean loudnessDone = false;
	private boolean latencyDone = false;
	private boolean isCalibrating = false;
	private boolean tonePlaying = false;
	private int ambientThreshold = 0;
	/**
	 * Current stage code (0 ambient, 1 loudness, 2 latency); -1 until startCalibration runs.
	 */
	private int stage = -1;
	private boolean paused = false;
	private boolean ambientRunning = false;
	private int channelCount;
	private boolean isActive = false;
	private boolean autoMode;
	
	/**
	 * Per-channel latency in ms (Integer), filled in detection order; the auto latency stage
	 * writes at latencyIndex and manual mode writes at valueIndex.
	 */
	private ArrayList latencyValues;
	/**
	 * Rounded dB level per detected channel (Integer), in detection order; when its size reaches
	 * channelCount, the loudness pass is finished.
	 */
	private ArrayList desiredValues;
	/**
	 * Clamped level offsets (Float), appended one block of channelCount entries per repeated pass,
	 * so entry i of pass p sits at i + p*channelCount.
	 */
	private ArrayList accumulatedValues;
	private ArrayList sortedLatency;
	/**
	 * Copy of latencyValues taken when a stage completes; calculateLatency walks this copy in
	 * channel order while it sorts another copy to find the maximum.
	 */
	private ArrayList latencySnapshot;
	/**
	 * Per-channel delay in ms needed to line that channel up with the slowest one.
	 */
	private ArrayList latencyDelays;
	/**
	 * Per-channel value of the rounded mean level minus that channel's level, returned to the
	 * listener in manual mode.
	 */
	private ArrayList differences;
	private final int minChannels = 1;
	private final int bufferSize = 44100;
	private final double[] sampleBuffer = new double[bufferSize];
	private final byte[] byteBuffer = new byte[bufferSize * 2];
	private SbxDeviceManager deviceManager = null;
	private SbxDevice device = null;
	private int loopIndex = 0;
	
    /**
     * Wall-clock time when the watchdog was scheduled; myTimerTask measures the timeout from it.
     */
    private long startTime = 0;
    private Timer taskTimer = null;
    /**
     * Keeps startTask from scheduling a second watchdog until cancelTask clears it.
     */
    private boolean taskScheduled = false;
    private myTimerTask timerTask;
    
	/**
	 * The context is stored before setDevice so the device, manager and a fresh
	 * CustomMediaRecorder are in place before any calibration starts.
	 */
	public Calibration(Context context, SbxDeviceManager devMgr, SbxDevice device)
	{
		this.context = context;
		setDevice(devMgr,device);
	}
	
	/* Cancel Task */
	private synchronized void cancelTask() {
        // Stops the first-tone watchdog; clearing taskScheduled lets startTask schedule a new one
        // later.
        if (taskTimer != null) {
            taskTimer.cancel();
            taskTimer.purge();
            taskTimer = null;
        }
        if(timerTask!=null)
        {	
        	timerTask.cancel();
        }
        taskScheduled = false;
	}
	
	/* Samples the recorder level and processes the current stage */
	private class CalibrateTask extends TimerTask {
		/**
		 * One sampling tick on the recordTimer thread: it reads the peak level, converts it to dB
		 * and runs the handling for the current stage. Any exception is caught at the bottom, so a
		 * failing tick is simply skipped.
		 */
		@Override
		public void run()
		{
			int currentLevel = 0;
			
			// Held for the whole tick, so the stage bookkeeping below is updated by one tick at a
			// time.
			synchronized (sampleLock) {
				try {
					// setDevice always creates customRecorder, so this gate passes once a device
					// has been set, even on the MediaRecorder path.
					if (customRecorder != null) {
						//get the peak value
						if(useCustomRecorder)
							currentLevel = customRecorder.readPeakLevel();
						else
							currentLevel = mediaRecorder.getMaxAmplitude();
						
						// A zero level is skipped because log10(0) is negative infinity; currentDb
						// then keeps the previous reading.
						if (currentLevel != 0) {
							// Converts peak amplitude to dB; for example, 1000 gives 20 * 3 = 60
							// dB and 32767 gives about 90.3 dB.
							currentDb = 20 * Math.log10(currentLevel);				
							currentDbRounded = (int) (Math.round(currentDb));
						}
						
						// Auto mode runs loudness and latency as two separate stages and sends the
						// results to the device; manual mode collects both from one loudness pass
						// and returns them to the listener.
						if(autoMode)
						{
							switch(stage)
							{
								// Ambient stage: updates the baseline that the ambient
								// CountDownTimer will judge.
								case 0:
									if(currentLevel>0)
										averageDb = 20 * Math.log10(currentLevel);
		
									break;
								// Loudness stage: each detected tone burst yields one channel's
								// rounded dB level.
								case 1:
									resultTaken = false;
									currNano = System.nanoTime();
									
									double amplitudeDB = currentDb;
									long amplitude = currentLevel;
									long currentTime = currNano;
							 	
									long lastTime = prevNano;
									long diff = currentTime - lastTime;
									// Expected spacing between tones in ns; an interval of 1000 ms
									// gives 1,000,000,000.
									long idealIntervalNano = interval * 1000000;
									
									// Actual spacing minus expected spacing; before the first
									// detection prevNano is 0, so diff is the raw nanoTime and
									// this value is huge.
									nanoDelta = diff - idealIntervalNano;
									
									//only care tone lost in Loudness stage and latency stage
									if ((nanoDelta - idealIntervalNano > idealIntervalNano) && tonePlaying && !loudnessDone) {
										// The test above holds when diff is more than three
										// intervals, for example over 3 s with a 1000 ms interval.
										// It counts as tone loss only after a first detection,
										// because lastTime is 0 until then.
										if(lastTime!=0)
										{
											Log.debug(TAG, "ERROR_TONE_LOST getMiliSecondFromNano(mNanoDelta) " + nanosToMillis(nanoDelta));
											Log.debug(TAG, "ERROR_TONE_LOST nanoDelta " + nanoDelta);
											Log.debug(TAG, "ERROR_TONE_LOST idealIntervalNano " + idealIntervalNano);
											Log.debug(TAG, "ERROR_TONE_LOST mIsTonePlayed " + tonePlaying);
											Log.debug(TAG, "ERROR_TONE_LOST mIsLoudnessStageComplete " + loudnessDone);
											Log.debug(TAG, "ERROR_TONE_LOST prevNano " + lastTime);
											
											stopTone();
											stopRecorder();
											listener.onCalibrationError(2,stageCount);
											listener.onCalibrationStopped();
											cancelTask();
										}
										
									}
								
									// The tone starts only once the ambient baseline is a finite
									// non-zero value, and only once per stage, because tonePlaying
									// stays true afterwards.
									if (averageDb != 0 && !Double.isInfinite(averageDb)){
										if(!tonePlaying)
										{
											Log.debug(TAG, "start play white noise");
											playTone();
											tonePlaying = true;
											// Starts the watchdog that fails the run if no tone is
											// detected within two intervals of starting playback.
											startTask(0,500);
										}
									}
			
									// A detection needs a level at or above baseline plus margin,
									// and more than two intervals since the last detection, so one
									// tone burst is not counted twice.
									if (amplitudeDB >= averageDb + thresholdBuffer && averageDb != 0 && !Double.isInfinite(averageDb)  && diff > idealIntervalNano * 2) {
										if (!resultTaken && (tonePlaying)) {
											if(amplitude!=0)
											{
												// The first detection cancels the watchdog;
												// tonePlaying stays true, so the watchdog is not
												// restarted for the rest of this stage.
												cancelTask();
												resultTaken = true;
												stageCount++;
												Log.debug(TAG, "start to get result***STAGE LOUDNESS*************************************************");	
												Log.debug(TAG, "start to get result amp " + amplitude);
												Log.debug(TAG, "start to get result amplitudeDB " + amplitudeDB);
												Log.debug(TAG, "start to get result mAverageDb " + averageDb);
												Log.debug(TAG, "start to get result currNano " + currNano);
												Log.debug(TAG, "start to get result prevNano " + prevNano);
												Log.debug(TAG, "start to get result actualIntervalNano " + diff);
												Log.debug(TAG, "start to get result idealIntervalNano " + idealIntervalNano);
												resultReady = true;
												// The reported delay is diff minus two intervals.
												// For example, with a 1000 ms interval and a
												// detection 2050 ms after the previous one,
												// nanoDelta goes 1.05e9 then 0.05e9, logged as 50
												// ms. The first detection always reports 0.
												if (prevNano == 0) {
													nanoDelta = 0;
												} else {
													nanoDelta = nanoDelta - idealIntervalNano;
												}
												resultLog = resultLog + amplitude + "\n";
												dbLog = dbLog + currentDbRounded + " dB \n";
												timeLog = timeLog + Utils.formatTimeMillis(System.currentTimeMillis()) + "\n";
												delayLog = delayLog + nanosToMillis(nanoDelta) + " ms \n";
												// Stores this channel's rounded dB at valueIndex,
												// which keeps channel order.
												desiredValues.add(valueIndex,currentDbRounded); // gete the values and store in array
												prevNano = currNano;
												
												// All channels are heard: the recorder is stopped
												// before the levels are computed, so no further
												// ticks add values.
												if (desiredValues.size() == channelCount) {
													stopRecorder();
													double[] output = calculateStats(desiredValues);
													double mean = output[0];
													// Single pass sends level offsets at once and moves
													// to the latency stage after 3 s. prevNano and
													// tonePlaying are reset so that stage starts its own
													// tone and first-detection delay.
													if(SbxRemoteManager.calibrationMode==SbxRemoteManager.calibrationModeSinglePass)
													{
														Log.debug(TAG, "result less than 1, start next stage");
														loudnessDone = true;
														prevNano = 0;
														tonePlaying = false;
														resultLog = resultLog + "\n\n";
														timeLog = timeLog + "\n\n";
														dbLog = dbLog + "\n\n";
														delayLog = delayLog + "\n\n";
														setLevels(mean);
														stage = 2;
														// stage is set before the post because ticks from
														// the next recorder read this field.
														scheduleStage(stage,3000);
													}
													else if((SbxRemoteManager.calibrationMode==SbxRemoteManager.calibrationModeRepeated)||(SbxRemoteManager.calibrationMode==SbxRemoteManager.calibrationModeRepeatedVariant))
													{
														// Repeated modes store this pass's clamped offsets
														// and clear the levels, so the next pass refills
														// channels from index 0.
														accumulateLevels(desiredValues, mean,loopIndex);
														desiredValues.clear();
														loudnessDone = false;
														prevNano = 0;
														tonePlaying = false;
														resultLog = resultLog + "\n\n";
														timeLog = timeLog + "\n\n";
														dbLog = dbLog + "\n\n";
														delayLog = delayLog + "\n\n";
														loopIndex++;
														Log.debug(TAG, "mCountOfLoop "+ loopIndex);
														// After loopCount passes the averaged offsets are
														// sent and completion is reported; otherwise another
														// loudness pass starts in 3 s.
														if(loopIndex==loopCount)
														{
															setAccumulateValues();
															Log.debug(TAG, "mArrayAccumulateDesibel : "+ accumulatedValues);
															listener.onCalibrationCompleted(autoMode,null,null);
															loudnessDone = true;
															stopRecorder();
														}
														else
														{
															resultReady = false;
															stage = 1;
															scheduleStage(stage,3000);
															// Set to -1 because the valueIndex++ below brings it
															// back to 0 for the next pass.
															valueIndex = -1;
														} 
													}
												}
												valueIndex++;
											}
										}
									}
						
									break;
								// Latency stage: auto mode only. It replays the tone and records
								// each channel's arrival delay in ms.
								case 2:
									resultTaken = false;
									currNano = System.nanoTime();
									
									double mAmplitudeDBB = currentDb;
									long mCurrNanoB = currNano;
								 	
									long mPrevNanoB = prevNano;
									long mActualIntervalNanoB = mCurrNanoB - mPrevNanoB;
									long mIdealIntervalNanoB = interval * 1000000;
									
									nanoDelta = mActualIntervalNanoB - mIdealIntervalNanoB;
									
									//only care tone lost in Loudness stage and latency stage
									if ((nanoDelta - mIdealIntervalNanoB > mIdealIntervalNanoB) && tonePlaying && !latencyDone) {
										// Same three-interval tone-loss test as the loudness
										// stage; here latencyDone is also set, so the check cannot
										// fire again.
										if(mPrevNanoB != 0)
										{
											Log.debug(TAG, "ERROR_TONE_LOST getMiliSecondFromNano(mNanoDelta) " + nanosToMillis(nanoDelta));
											Log.debug(TAG, "ERROR_TONE_LOST nanoDeltaB " + nanoDelta);
											Log.debug(TAG, "ERROR_TONE_LOST idealIntervalNanoB " + mIdealIntervalNanoB);
											Log.debug(TAG, "ERROR_TONE_LOST mIsTonePlayed " + tonePlaying);
											Log.debug(TAG, "ERROR_TONE_LOST mIsLoudnessStageComplete " + loudnessDone);
											Log.debug(TAG, "ERROR_TONE_LOST prevNanoB " + mPrevNanoB);
											
											stopTone();
											stopRecorder();
											latencyDone = true;
											listener.onCalibrationError(2,stageCount);
											listener.onCalibrationStopped();
											cancelTask();
										}
										
									}
								
									if (averageDb != 0 && !Double.isInfinite(averageDb)){
										if(!tonePlaying)
										{
											Log.debug(TAG, "start play sine tone");
											playTone();
											tonePlaying = true;
											startTask(0,500);
										}
									}
			
									// Same detection rule as the loudness stage, but the stored
									// result is the delay rather than the level.
									if (mAmplitudeDBB >= averageDb + thresholdBuffer && averageDb != 0 && !Double.isInfinite(averageDb)  && mActualIntervalNanoB > mIdealIntervalNanoB * 2) {
										if (!resultTaken && (tonePlaying)) {
											if(currentLevel!=0)
											{
												cancelTask();
												Log.debug(TAG, "start to get result***STAGE LATENCY*************************************************");	
												Log.debug(TAG, "start to get result amp " + currentLevel);
												Log.debug(TAG, "start to get result amplitudeDbB " 	+ mAmplitudeDBB);
												Log.debug(TAG, "start to get result mAverageDb " 	+ averageDb);
												Log.debug(TAG, "start to get result currNanoB" 	+ mCurrNanoB);
												Log.debug(TAG, "start to get result prevNanoB " 	+ mPrevNanoB);
												Log.debug(TAG, "start to get result actualIntervalNanoB " 	+ mActualIntervalNanoB);
												Log.debug(TAG, "start to get result idealIntervalNanoB " + mIdealIntervalNanoB);
												resultTaken = true;
												stageCount++;
												resultReady = true;
												if (prevNano == 0) {
													nanoDelta = 0;
												} else {
													nanoDelta = nanoDelta - mIdealIntervalNanoB;
												}
												resultLog = resultLog + currentLevel + "\n";
												dbLog = dbLog + currentDbRounded + " dB \n";
												timeLog = timeLog + Utils.formatTimeMillis(System.currentTimeMillis()) + "\n";
												delayLog = delayLog + nanosToMillis(nanoDelta) + " ms \n";
												// Stores this channel's delay at latencyIndex; the
												// value comes from the same diff-minus-two-intervals
												// rule.
												latencyValues.add(latencyIndex,(int)nanosToMillis(nanoDelta)); // get the values and store in array
												prevNano = mCurrNanoB;
												
												// Only single-pass mode finishes the latency stage
												// here; the skip-delay branch records nothing
												// further.
												if(SbxRemoteManager.calibrationMode==SbxRemoteManager.calibrationModeSinglePass)
												{
													if (latencyValues.size() == channelCount) {
														stopRecorder();
														// Snapshot taken before calculateLatency, which
														// reads channel order from it.
														latencySnapshot = new ArrayList(latencyValues);
														calculateLatency(latencyValues);
														latencyDone = true;
														setDelays();
														// Auto mode reports completion with null lists
														// because the levels and delays were already sent to
														// the device.
														listener.onCalibrationCompleted(autoMode,null,null);
													}
												}
												else if(SbxRemoteManager.calibrationMode==SbxRemoteManager.calibrationModeSkipDelay)
												{
												}
												// Advances to the next channel slot for the next
												// detection.
												latencyIndex++;
											}
										}
									}
									break;
							}
						}
						else
						{
							//if auto mode is not triggered on device
							switch(stage)
							{
								// Manual mode ambient stage: the same baseline update as in auto
								// mode.
								case 0:
									if(currentLevel>0)
										averageDb = 20 * Math.log10(currentLevel);
									break;
								// Manual mode has no separate latency stage: one loudness pass
								// records each channel's level and delay together.
								case 1:
									resultTaken = false;
									currNano = System.nanoTime();
									
									double amplitudeDB = currentDb;
									long amplitude = currentLevel;
									long currentTime = currNano;
							 	
									long lastTime = prevNano;
									long diff = currentTime - lastTime;
									long idealIntervalNano = interval * 1000000;
									
									nanoDelta = diff - idealIntervalNano;
									
									//only care tone lost in Loudness stage and latency stage
									if ((nanoDelta - idealIntervalNano > idealIntervalNano) && tonePlaying && !loudnessDone) {
										if(lastTime!=0)
										{
											Log.debug(TAG, "ERROR_TONE_LOST getMiliSecondFromNano(mNanoDelta) " + nanosToMillis(nanoDelta));
											Log.debug(TAG, "ERROR_TONE_LOST nanoDeltaB " + nanoDelta);
											Log.debug(TAG, "ERROR_TONE_LOST idealIntervalNanoB " + idealIntervalNano);
											Log.debug(TAG, "ERROR_TONE_LOST actualIntervalNanoB " + diff);
											Log.debug(TAG, "ERROR_TONE_LOST mIsTonePlayed " + tonePlaying);
											Log.debug(TAG, "ERROR_TONE_LOST mIsLoudnessStageComplete " + loudnessDone);
											Log.debug(TAG, "ERROR_TONE_LOST prevNanoB " + lastTime);
											
											stopTone();
											stopRecorder();
											listener.onCalibrationError(2,stageCount);
											listener.onCalibrationStopped();
											cancelTask();
										}
										
									}
								
									if (averageDb != 0 && !Double.isInfinite(averageDb)){
										if(!tonePlaying)
										{
											Log.debug(TAG, "start play tone");
											playTone();
											tonePlaying = true;
											startTask(0,500);
										}
									}
			
									// This condition also requires a non-zero amplitude, unlike
									// the auto branch.
									if (amplitudeDB >= averageDb + thresholdBuffer && averageDb != 0 && amplitude !=0	&& !Double.isInfinite(averageDb)  && diff > idealIntervalNano * 2) {
										if (!resultTaken && (tonePlaying)) {
											if(amplitude!=0)
											{
												cancelTask();
												resultTaken = true;
												stageCount++;
												Log.debug(TAG, "start to get result****************************************************");	
												Log.debug(TAG, "start to get result amplitudeDbB " + amplitudeDB);
												Log.debug(TAG, "start to get result mAverageDb " + averageDb);
												Log.debug(TAG, "start to get result currNanoB " + currNano);
												Log.debug(TAG, "start to get result prevNanoB " + prevNano);
												Log.debug(TAG, "start to get result actualIntervalNanoB " + diff);
												Log.debug(TAG, "start to get result idealIntervalNanoB " + idealIntervalNano);
												resultReady = true;
												if (prevNano == 0) {
													nanoDelta = 0;
												} else {
													nanoDelta = nanoDelta - idealIntervalNano;
												}
												resultLog = resultLog + amplitude + "\n";
												dbLog = dbLog + currentDbRounded + " dB \n";
												timeLog = timeLog + Utils.formatTimeMillis(System.currentTimeMillis()) + "\n";
												delayLog = delayLog + nanosToMillis(nanoDelta) + " ms \n";
												// Both lists are written at the same valueIndex, so
												// level and latency line up per channel.
												desiredValues.add(valueIndex,currentDbRounded); 
												latencyValues.add(valueIndex,(int)nanosToMillis(nanoDelta)); 
												
												// Once every channel is heard, levels, delays and
												// differences are computed locally and handed to the
												// listener; nothing is sent to the device in this
												// mode.
												if (desiredValues.size() == channelCount) {
													latencySnapshot = new ArrayList(latencyValues);
													stopRecorder();
													double[] output = calculateStats(desiredValues);
													double mean = output[0];
													
													calculateLatency(latencyValues);
													
													calculateDifferences(mean);
													
													stopRecorder();
													
													loudnessDone = true;
													prevNano = 0;
													tonePlaying = false;
													
													// The lists passed here are the fields themselves,
													// not copies.
													listener.onCalibrationCompleted(autoMode,latencyDelays,differences);
												}
												valueIndex++;
												prevNano = currNano;
											}
										}
									}
						
									break;
							}
							
						}
						// Called on every tick, detection or not, so the listener gets
						// high-frequency progress calls from the timer thread.
						listener.onCalibrationProgress(stageCount);
					}

				} catch (Exception e) {
					// Swallows any failure in the tick, including a recorder released by another
					// thread, so the timer keeps running.
					e.printStackTrace();
				}
			}
		}
	}
	
	/* Time Output Task */
	private class myTimerTask extends TimerTask {

		/**
		 * Watchdog tick, every 500 ms: fails the run if no detection cancelled it within
		 * interval*2 ms of startTask, for example 2000 ms with a 1000 ms interval.
		 */
		@Override
		public void run() {
			if (System.currentTimeMillis() - startTime > interval * 2) {
				Log.debug(TAG, "[TIME OUT] no tone recorded for the first time after interval");
				stopTone();
				// stopCalibration resets interval to 0, so the timeout values are gone after this
				// point.
				stopCalibration();
				listener.onCalibrationError(2,0);
				listener.onCalibrationStopped();
				cancelTask();
			}
        }
    }
	
	/**
	 * Integer division truncates toward zero, so 1,999,999 ns gives 1 ms and -1,500,000 ns gives
	 * -1 ms.
	 */
	private long nanosToMillis(long nano) 
	{
		long milliSeconds = nano / 1000000;
		return milliSeconds;
	}
	
	/* Real code goes run in stages*/
	private void scheduleStage(int stage, final int delay)
	{
		int msTimeOut = delay;
		
		// With no handler, before startCalibration or after stopCalibration, nothing is posted, so
		// late stage transitions are dropped.
		if(handler!=null)
		{
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// Switches on the parameter rather than the field; callers set the field first
					// so sampling ticks see the same stage.
					switch(stage)
					{
						case STAGE_AMBIENT:
							Log.debug(TAG, "[stageProcessor] STAGE_AMBIENT");
							listener.onBeforeCalibration();
							startRecorder();
							startAmbientCheck();
							break;
						case STAGE_LOUDNESS:
							Log.debug(TAG, "[stageProcessor] STAGE_LOUDNESS");
							listener.onCalibrationStarted();
							startRecorder();
							break;
						case STAGE_LATENCY:
							Log.debug(TAG, "[stageProcessor] STAGE_LATENCY");
							startRecorder();
							break;
					}
				}
			},msTimeOut);
		}
	}
	
	/* Ambient Stage Timer*/
	private void startAmbientTimer(long millis, long  onTick) //CountDownTimer
	{
	   // CountDownTimer delivers its callbacks on the looper of the thread that creates it; here
	   // that is the main looper, because scheduleStage runs this there.
	   ambientTimer = new CountDownTimer(millis,onTick) {

			@Override
			public void onTick(long millisUntilFinished) {
			}
			
			@Override
			public void onFinish() {
				// Fails when the last sampled ambient level is above ambientThreshold, or when it
				// is not a finite positive dB value (for example a level of 1 gives 0 dB).
				if (averageDb > ambientThreshold || Double.isInfinite(averageDb) || averageDb <= 0) {
					Log.debug(TAG, "ERROR_TOO_NOISY " + averageDb);
					stopRecorder();
					listener.onCalibrationError(1,-1);
					listener.onCalibrationStopped();
				}
				else
				{
					Log.debug(TAG, "Environment ambient is OK ! " + averageDb);
					stopRecorder();
					// A quiet room moves to loudness after 1 s; the recorder is stopped first
					// because the loudness stage starts a new one.
					stage = STAGE_LOUDNESS;
					scheduleStage(stage,1000);
				}
				
				if (ambientTimer != null) {
					ambientTimer.cancel();
					ambientTimer = null;
				}
				
				ambientRunning = false;
			}
		};

		ambientTimer.start();
	}
	
	/* Setup Task */
    private synchronized void startTask(int delay, int interval) {
        // Only one watchdog at a time; startTime restarts only when a new one is actually
        // scheduled.
        if (!taskScheduled) {
            taskTimer = new Timer();
            timerTask = new myTimerTask();
            
            taskTimer.scheduleAtFixedRate(timerTask, delay, interval);

            startTime = System.currentTimeMillis();
            taskScheduled = true;
        }
    }
    
    /* Check if noise is within ambient thershold*/
	private void startAmbientCheck() 
	{
		// Onticks are requested every second but ignored; only onFinish after ambientDurationMs
		// matters.
		startAmbientTimer(ambientDurationMs,1000);
	}
	
	/* Calculate Latency*/
	private synchronized void calculateLatency(ArrayList latencyValues) {
		// Delay per channel is the largest measured latency minus that channel's latency, so the
		// slowest channel gets 0. For example, latencies [0, 30, 12] give delays [30, 0, 18]. An
		// empty list throws on get(-1), and the catch below leaves latencyDelays empty.
		try {
			latencyDelays = new ArrayList<Integer>();
			if (latencyValues != null) {
				//in ms
				sortedLatency = new ArrayList(latencyValues);
				Collections.sort(sortedLatency);
				int valueWithHighestLatency = 0;
				
				//calculate the max delay
				valueWithHighestLatency = (int) sortedLatency.get(sortedLatency.size() - 1);
				maxLatency = valueWithHighestLatency;
				
				//calculate each channel latency to the highest latency
				for (int i = 0; i < latencySnapshot.size(); i++) 
				{
					// Reads latencySnapshot, not the sorted copy, so delays stay in channel order;
					// the snapshot must be set before this call.
					int delay = valueWithHighestLatency - (int)latencySnapshot.get(i);
					latencyDelays.add(delay);
					Log.debug(TAG, "[calculateLatency] latency " + i + " : "+ latencySnapshot.get(i) + "   Delay : " + delay + "ms");
				}
				Log.debug(TAG,"[calculateLatency] maxValueLatency "+ valueWithHighestLatency + " ms");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/* Calculate the intensity for all required channels in auto mode */
	private synchronized void accumulateLevels(ArrayList desiredValues,double mean, int index) {
		// Turns one pass's levels into offsets from the mean; for example, mean 62 and levels [60,
		// 65] give [2, -3] before clamping.
		try {
			    //difference between the mean and each channel's level, clamped to the supported range
				for (int i = 0; i < desiredValues.size(); i++) 
				{
					int currentValue = (int)(mean)-(int)desiredValues.get(i);
					float temp = (float) (currentValue);
					
					// Clamps into the device's supported level range; an offset of 9 with a
					// maxLevel of 6 becomes 6.
					temp = (temp >= device.maxLevel) ? device.maxLevel : temp;
					temp = (temp <= device.minLevel) ? device.minLevel : temp;
					// Appends to the shared list, so successive passes stack in channel-major
					// blocks.
					accumulatedValues.add(temp);
				}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/* Calculate the difference between the mean level and each channel's level and store it into an arraylist*/
	private synchronized void calculateDifferences(double mean) 
	{
		// Unclamped mean-minus-level per speaker. desiredValues needs at least as many entries as
		// calibrationSpeakerIds; a shorter list ends the loop through the caught exception with a
		// partial result.
		try {
			differences = new ArrayList<Integer>();

			if (deviceManager != null) {
				for (int i = 0; i < device.calibrationSpeakerIds.size(); i++) 
				{
					int diff = (int) (mean)- (int)desiredValues.get(i);
					differences.add(diff);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns {rounded mean, population standard deviation} of the levels; for example, [60, 64,
	 * 65] gives mean 63 and sqrt(14/3), about 2.16. Also stores the rounded mean in the static
	 * roundedMean.
	 */
	private synchronized double[] calculateStats(ArrayList desiredValues) 
	{
		double sum = 0.0;
		double sqrSum = 0.0;
		double mean;
		double[] result = new double[2];
		double stdDev;
		
		for (int i = 0; i < desiredValues.size(); i++) {
			sum = sum + (int)desiredValues.get(i);
		}
		
		mean = sum / desiredValues.size();
		
		Log.debug(TAG, "[calculateMeanStandardDeviation] average " + mean);
		
		result[0] = Math.round(mean);
		
		roundedMean = result[0];
		
		for (int i = 0; i < desiredValues.size(); i++) {
			sqrSum = sqrSum + Math.pow(((int)desiredValues.get(i) - mean), 2);
		}
		
		// Divides by n rather than n - 1, so this is the population deviation.
		stdDev = Math.sqrt(sqrSum / desiredValues.size());
		
		result[1] = stdDev;

		Log.debug(TAG, "[calculateMeanStandardDeviation] StandardDeviation " + stdDev);

		return result;
	}
	
	/**
	 * Static log getters read strings that every instance shares and that startCalibration clears.
	 */
	public static String getResultLog() {
		return resultLog;
	}
	
	/* Set Levels */
	private synchronized void setLevels(double mean) {
		// Sends each speaker a level offset of (int)mean minus its measured dB, clamped to the
		// device range; for example, mean 63 and level 60 send +3. Speakers are matched to levels
		// by index.
		try {
			if (deviceManager != null) 
			{
				for (int i = 0; i < device.calibrationSpeakerIds.size(); i++) 
				{
					Log.debug(TAG, " mArrayDesible.get(i) " + desiredValues.get(i));
					Log.debug(TAG, " mDevice.CALIBRATION_MAX_LEVEL_SUPPORTED "+ device.maxLevel);
					Log.debug(TAG, " mDevice.CALIBRATION_MIN_LEVEL_SUPPORTED "+ device.minLevel);
					int desiredDb = (int) desiredValues.get(i);
					float temp = (float) ((int) (mean) - desiredDb);
					Log.debug(TAG, " before temp " + temp);
					
					temp = (temp >= device.maxLevel) ? device.maxLevel : temp;
					temp = (temp <= device.minLevel) ? device.minLevel : temp;
					deviceManager.getRemoteManager().sendCalibrationCommand(SpeakerCalibration.OPERATIONS.SET_LEVEL.getCode(), (int)device.calibrationSpeakerIds.get(i),temp);
					Log.debug(TAG, "currentDesible : "+ desiredDb + "   mean : " + mean	+ "    level need to set :" + temp);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static String getDbLog() {
		return dbLog;
	}

	public static String getTimeLog() {
		return timeLog;
	}

	public static String getDelayLog() {
		return delayLog;
	}
	
	public static double getAverageDb()
	{
		return averageDb;
	}
	
	/**
	 * Detection threshold currently in force: the ambient baseline plus the margin.
	 */
	public static double getThresholdDb() 
	{
		return averageDb + thresholdBuffer;
	}
	
	public static double getMaxLatency()
	{
		return maxLatency;
	}
	
	public static double getMeanValue()
	{
		return roundedMean;
	}
	
	/* Play Tone */
	private synchronized void playTone() 
	{
		// Asks the device to play the calibration tone on its configured speaker with the current
		// interval and duration; nothing is sent without a device manager.
		if (deviceManager != null) 
		{
			int speaker = device.calibrationToneSpeaker;
			deviceManager.getRemoteManager().sendCalibrationCommand(SpeakerCalibration.OPERATIONS.SET_CALIBRATION_TONE.getCode(),speaker, interval, duration,0);
		} 
	}
	
	/* Stop Tone*/
	public synchronized void stopTone() 
	{
		Log.debug(TAG, "[Calibration.stopTone]");

		if (toneTimer != null) {
			toneTimer.cancel();
			toneTimer.purge();
			toneTimer = null;
		}

		if (deviceManager != null) 
		{
			// Sends the tone command with every argument zero.
			deviceManager.getRemoteManager().sendCalibrationCommand(SpeakerCalibration.OPERATIONS.SET_CALIBRATION_TONE.getCode(), 0, 0, 0, 0);
		}
	}
	
	/* Start Recording*/
	private synchronized void startRecorder() {
		Log.debug(TAG, "startRecorder");
		// On the MediaRecorder path, setup must keep MediaRecorder's order (source, format,
		// encoder, output, prepare) or the calls throw; output goes to /dev/null because only
		// getMaxAmplitude is used.
		if(useCustomRecorder)
		{
			try {
				customRecorder.startRecording();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		else
		{
			try {
				mediaRecorder = new MediaRecorder();
				mediaRecorder.setAudioSamplingRate(44100);
				mediaRecorder.setAudioEncodingBitRate(96000);
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				mediaRecorder.setOutputFile("/dev/null");
				mediaRecorder.prepare();
			} catch (IOException ioex) {
				ioex.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
	
			try {
				mediaRecorder.start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		//start triggering tone player
		try {
			// The sampling timer is started even if the recorder failed to start; those ticks then
			// fail inside their own catch.
			recordTimer = new Timer();
			recordTimer.scheduleAtFixedRate(new CalibrateTask(), 0,schedulePeriod);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/* Stop Recording*/
	private synchronized void stopRecorder() {
		try {
			Log.debug(TAG,"[Calibration.stopRecorder]");
			// The sampling timer is cancelled before the recorder is released, so later ticks do
			// not read a released recorder.
			if (recordTimer != null) {
				recordTimer.cancel();
				recordTimer.purge();
				recordTimer = null;
			}
			
			if(useCustomRecorder)
			{
				try
				{
					customRecorder.stopRecording();
					customRecorder.release();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
			else
			{
				if (mediaRecorder != null) {
					try {
						// stop() can throw if nothing was recorded; it is caught so reset and
						// release still run.
						mediaRecorder.stop();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					mediaRecorder.reset();
					mediaRecorder.release();
					// Clearing the field lets startCalibration accept a new run.
					mediaRecorder = null;
				}
			}

			if (toneTimer != null) {
				toneTimer.cancel();
				toneTimer.purge();
				toneTimer = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/* Main externally accessible methods*/
	public synchronized void startCalibration(int interval, int noOfChannel, boolean isAutoMode, int desiredDb,int desiredAmbient, int desiredThresBuffer) 
	{
		try {
			// Refuses a new run while a MediaRecorder is still active.
			if (!useCustomRecorder && mediaRecorder != null)
			{
				return;
			}
			
			if(useCustomRecorder)
			{
				scheduleRate = 1;
			}
			else
			{
				scheduleRate = 2;
			}
			
			Log.debug(TAG, "[Calibration.startCalibration]");
			// Stage posts and the ambient CountDownTimer run on the main looper through this
			// handler.
			handler = new Handler(Looper.getMainLooper());
			// The reset comes before the settings below, because it zeroes interval,
			// schedulePeriod and autoMode.
			resetValues();
			decimalFormat = new DecimalFormat("00.00");
			this.interval = interval; //milisecond
			this.schedulePeriod = scheduleRate;//tap in every
			this.thresholdBuffer = desiredThresBuffer; //dB
			this.ambientThreshold = desiredAmbient;
			this.channelCount = noOfChannel;
			this.autoMode = isAutoMode;
			this.duration = desiredDb;
			
			// Both branches start with fresh result lists and post the ambient stage after 1 s.
			if(useCustomRecorder)
			{
				if (customRecorder != null)
				{
					latencyValues = new ArrayList();
					desiredValues = new ArrayList();
					accumulatedValues = new ArrayList();
					
					stage = STAGE_AMBIENT;
					scheduleStage(stage,1000);
				}
			}
			else
			{
				if (mediaRecorder == null)
				{
					latencyValues = new ArrayList();
					desiredValues = new ArrayList();
					accumulatedValues = new ArrayList();
					
					stage = STAGE_AMBIENT;
					scheduleStage(stage,1000);
				}
			}
			
			Log.debug(TAG, "***[startCalibration] start***********************************************************************");
			Log.debug(TAG, "SCHEDULE_RATE : " + scheduleRate);
			Log.debug(TAG, "mInterval : " + interval);
			Log.debug(TAG, "mInterval : " + interval);
			Log.debug(TAG, "mThresholdBuffer : " + thresholdBuffer);
			Log.debug(TAG, "mAmbientThreshold : " + ambientThreshold);
			Log.debug(TAG, "noOfChannel : " + noOfChannel);
			Log.debug(TAG, "mDuration : " + duration);
			Log.debug(TAG, "mIsAutoMode : " + autoMode);
			Log.debug(TAG, "IS_USING_CUSTOM_MEDIA_RECORD : " + useCustomRecorder);
			Log.debug(TAG, "***[startCalibration] end ***********************************************************************");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void setCalibrateListener(CalibrateListener listener) 
	{
		this.listener = listener;
	}
	
	public synchronized void setDevice(SbxDeviceManager devMgr, SbxDevice device) 
	{
		this.deviceManager = devMgr;
		this.device = device;
		// A new CustomMediaRecorder on every call; its presence is what lets CalibrateTask sample.
		customRecorder = new CustomMediaRecorder();
	}
	
	public synchronized void stopCalibration() 
	{
		// Order matters: sampling stops first, then the watchdog and the ambient timer, then the
		// state is reset; removing handler messages drops any stage still waiting to run.
		stopRecorder();
		cancelTask();
		if (ambientTimer != null) {
			ambientTimer.cancel();
			ambientTimer = null;
		}
		ambientRunning = false;
		resetValues();
		if(handler!=null)
		{
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}
	
	private void resetValues() 
	{
		// Clears per-run counters and flags. The static logs are cleared too, so the log getters
		// return empty strings after any reset.
		trialCount = 0;
		stageCount = 0;
		retryCount = 0;
		errorCount = 0;
		resultReady = false;
		prevNano = 0;
		currNano = 0;
		nanoDelta = 0;
		valueIndex = 0;
		interval = 0;
		schedulePeriod = 0;
		pendingIndex = 0;
		latencyIndex = 0;
		valueIndex = 0;
		latencyDone = false;
		loudnessDone = false;
		tonePlaying = false;
		autoMode = false;
		resultLog = "";
		timeLog = "";
		dbLog = "";
		delayLog = "";
		
		loopIndex = 0;
		roundedMean = 0;
		// Result lists other than the accumulated offsets are replaced in startCalibration
		// instead.
		accumulatedValues = new ArrayList();
	}
	
	private synchronized void setAccumulateValues()
	{		
		try
		{
				// Averages each channel's offsets across passes by reading indices i,
				// i+channelCount, i+2*channelCount and so on. For example, with 2 channels, 3
				// passes and [2, -3, 1, -2, 3, -3], channel 0 gives 6/3 = 2 and channel 1 gives
				// -8/3 = -2, because integer division truncates toward zero.
				int[] valueToSet = new int[channelCount];
				if (deviceManager != null) 
				{
						int totalSize = accumulatedValues.size();
						for(int i = 0; i < channelCount; i++)
						{
							int offsetIndex = 0;
							int eachChannelValue = 0;
							for(int j = 0; j < loopCount; j++)
							{
								// Entries are Float, so they are read through Number and truncated
								// to int before summing.
								eachChannelValue = eachChannelValue + ((Number)accumulatedValues.get(i+offsetIndex)).intValue();
								Log.debug(TAG, "[setAccumulateValueToChannel] eachChannelValue : "+ eachChannelValue);
								offsetIndex= offsetIndex + channelCount;
							}
							int result = eachChannelValue/loopCount;
							valueToSet[i] = result;
							Log.debug(TAG, "[setAccumulateValueToChannel] value : "+ valueToSet[i]);
							deviceManager.getRemoteManager().sendCalibrationCommand(SpeakerCalibration.OPERATIONS.SET_LEVEL.getCode(), (int)device.calibrationSpeakerIds.get(i),valueToSet[i]);
						}
				}
		}
		
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/* Set Delay*/
	private synchronized void setDelays() {
		if (deviceManager != null) {
			for (int i = 0; i < device.calibrationSpeakerIds.size(); i++) 
			{
				// Zero delays, such as the slowest channel's, are not sent; other delays are
				// clamped to the device's delay range before sending.
				if ((int) latencyDelays.get(i) != 0) 
				{
					int temp = (int) latencyDelays.get(i);
					temp = (temp >= device.maxDelay) ? device.maxDelay: temp;
					temp = (temp <= device.minDelay) ? device.minDelay: temp;
					deviceManager.getRemoteManager().setCalibrationDelay(SpeakerCalibration.OPERATIONS.SET_DELAY.getCode(),(int) device.calibrationSpeakerIds.get(i), temp);
					Log.debug(TAG, "temp delay " + i + " " + temp);
				}
			}
		}
	}
	
	/* Required setup states for Real Stages*/
	private static final int  STAGE_AMBIENT = 0;
	/**
	 * Stage codes for the stage field and scheduleStage; CalibrateTask switches on the same values
	 * written as literals 0, 1 and 2.
	 */
	private static final int  STAGE_LOUDNESS = 1;
	private static final int  STAGE_LATENCY = 2;
	
	/**
	 * Set by the constructor and not read anywhere else in this class.
	 */
	Context context;
}
