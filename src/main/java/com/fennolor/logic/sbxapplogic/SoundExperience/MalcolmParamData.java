/*
 * Holds one channel, band and gain triple, set once by the constructor and afterwards only read
 * through getters.
 */
package com.fennolor.logic.sbxapplogic.SoundExperience;

public class MalcolmParamData {

    public static int UNSET_VALUE = -1;
    private int channel = UNSET_VALUE;
    private int band = UNSET_VALUE;
    /**
     * UNSET_VALUE here widens to -1.0f; the constructor overwrites all three defaults.
     */
    private float gain = UNSET_VALUE;

    public MalcolmParamData(int channel, int band, float gain) {
        super();
        this.channel = channel;
        this.band = band;
        this.gain = gain;
    }

    public int getChannel() {
        return channel;
    }

    public int getBand() {
        return band;
    }

    public float getGain() {
        return gain;
    }

}
