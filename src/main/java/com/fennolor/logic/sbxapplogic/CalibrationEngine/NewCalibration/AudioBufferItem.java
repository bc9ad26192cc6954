package com.fennolor.logic.sbxapplogic.CalibrationEngine.NewCalibration;

/**
 * One level measurement of a calibration channel: the averaged RMS amplitude and its dBFS value,
 * the raw buffer values it came from, and the level difference to the front left channel.
 */
public class AudioBufferItem {
    public int mChannelID;
    public float amp;
    public int counter;
    public double rms;
    public double db;
    /**
     * The level difference to the front left channel, set apart from the measurement through
     * setDelta.
     */
    public double delta;

    public void setDelta(double delta) {
        this.delta = delta;
    }
}
