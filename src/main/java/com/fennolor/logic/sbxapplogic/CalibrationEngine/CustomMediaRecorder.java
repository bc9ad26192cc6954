/*
 * Samples the microphone as mono 16-bit PCM at 44100 Hz and reports the peak absolute sample value
 * of small reads. Callers construct the recorder, call startRecording, poll readPeakLevel, then
 * call stopRecording and finally release. Every method shares one AudioRecord and is synchronized
 * on the instance. After each start, the first successful read only drains the buffer and returns
 * 0.
 */
package com.fennolor.logic.sbxapplogic.CalibrationEngine;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.fennolor.logic.sbxapplogic.Log;

public class CustomMediaRecorder {

    private final static String logTag = "SbxAppLogic.CustomMediaRecorder";

    private short[] audioBuffer;
    private AudioRecord audioRecord;
    private int bufferSize;
    private boolean firstFlush;

    /**
     * Constructor.
     */
    public CustomMediaRecorder() {
        firstFlush = true;
        // This is the platform minimum buffer size in bytes, reused below as the length of the
        // short array and as the first read size.
        bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        Log.debug(logTag, "BufferSize " + bufferSize);

        audioBuffer = new short[bufferSize];

        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                44100,
                AudioFormat.CHANNEL_IN_MONO, 
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSize);
    }

    public synchronized void startRecording() {
        Log.verbose(logTag, "startRecording");

        // Re-arming the flush makes the next read discard samples left over from before this
        // start.
        firstFlush = true;

        audioRecord.startRecording();
    }

    public synchronized void stopRecording() {
        Log.verbose(logTag, "stopRecording");

        audioRecord.stop();
    }

    public synchronized void release() {
        audioRecord.release();
        // After this, any other call on the instance throws NullPointerException, so release must
        // be the last call.
        audioRecord = null;
    }

    public synchronized int readPeakLevel() {
        int audioPeak = 0;
        int count;

        if (firstFlush) {
            // Drains a whole buffer and returns 0; flushing repeats on later calls until a read
            // returns at least one sample.
            count = audioRecord.read(audioBuffer, 0, bufferSize);
            Log.debug(logTag, "First flush size " + count);

            if (count > 0) {
                firstFlush = false;
            }
        } else {
            // Reads at most 44 samples, about 1 ms at 44100 Hz. A negative error count skips the
            // loop and yields 0; samples -300 and 120 give 300.
            count = audioRecord.read(audioBuffer, 0, 44);

            for (int i = 0; i < count; ++i) {
                audioPeak = Math.max(audioPeak, Math.abs(audioBuffer[i]));
            }
        }

        return audioPeak;
    }

}
