/*
 * Reads the microphone in 44000-short buffers at 44100 Hz for as long as manager.recordingActive
 * stays true, and reports the peak dB of each buffer through manager.listener.onNoiseLevel. It
 * uses the manager's shared recorder and buffer fields, which the manager's own recording threads
 * also replace, so only one of them should be recording at a time.
 */
package com.fennolor.logic.sbxapplogic.CalibrationEngine.NewCalibration;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.fennolor.logic.sbxapplogic.Log;

/**
 * Must be set before run; a null manager throws inside the try, and the exception is only printed.
 */
class RecordAudioTask implements Runnable {
    CalibrationManager manager;

    @Override
    public void run() {
        try {

            if (!Thread.interrupted()) {

                android.os.Process
                        .setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);

                int minBufferSize = AudioRecord.getMinBufferSize(44100,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                if ((minBufferSize == AudioRecord.ERROR)
                        || (minBufferSize == AudioRecord.ERROR_BAD_VALUE)) {
                    minBufferSize = 44100 * 2;
                }

                long shortsRead = 0;
                manager.mAudioBuffer = new short[44000];

                manager.mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                        minBufferSize);

                int state = manager.mAudioRecord.getState();
                if (state != AudioRecord.STATE_INITIALIZED) {
                    Log.debug(CalibrationManager.TAG, "Audio Record can't initialize!");
                    return;
                }

                manager.mAudioRecord.startRecording();

                Log.debug(CalibrationManager.TAG, "[recordAudio] Start recording");

                Log.debug(CalibrationManager.TAG, "mAudioBuffer.length " + manager.mAudioBuffer.length);

                // The loop ends only when another thread clears recordingActive.
                while (manager.recordingActive) {
                    int numberOfShort = manager.mAudioRecord.read(manager.mAudioBuffer, 0, manager.mAudioBuffer.length);
                    shortsRead += numberOfShort;

                    Log.debug(CalibrationManager.TAG, "numberOfShort " + numberOfShort + " shortsRead " + shortsRead);

                    int max = 0;
                    // The peak covers only the shorts actually read; a read returning 0 or an
                    // error code leaves the peak at 0 and reports negative infinity.
                    for (int i = 0; i < numberOfShort; i++)
                        max = Math.max(max, Math.abs(manager.mAudioBuffer[i]));

                    double amplitude = max;
                    double decibel;
                    if (amplitude == 0) {
                        decibel = Double.NEGATIVE_INFINITY;
                    } else {
                        // Same 65535 scale as the manager, so a full-scale peak reads about -6 dB.
                        decibel = 20 * Math.log10(amplitude / 65535);
                    }

                    if (manager.listener != null) {
                        manager.listener.onNoiseLevel(decibel);
                    }
                }


                // The recorder is stopped and released once the loop ends, and the recorder
                // reference itself is kept.
                if (manager.mAudioRecord != null) {
                    manager.mAudioRecord.stop();
                    manager.mAudioRecord.release();
                }

                Log.error(CalibrationManager.TAG, String.format("Recording stopped. Samples read: %d", shortsRead));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
