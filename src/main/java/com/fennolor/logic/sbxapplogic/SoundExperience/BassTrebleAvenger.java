/*
 * Fills the inherited BassTreble fields with a fixed ten-band equalizer setup and exposes them
 * through synchronized getters. It also offers a static helper that sums two gain curves with
 * clamping. The constructor sets the band count to 10 and the value getMaxGain reports to 12. It
 * then clones the private frequency, curve and label tables into the inherited arrays, so each
 * object works on its own arrays. Each curve table has one entry per frequency in bandFrequencies,
 * matched by index.
 */
package com.fennolor.logic.sbxapplogic.SoundExperience;

import com.fennolor.logic.sbxapplogic.SoundExperience.Equalizer.BassTreble;

public class BassTrebleAvenger extends BassTreble {

    public BassTrebleAvenger(){
        // mode starts at bandCount (10); getBandCount reports mode, while getMaxBandCount always
        // reports the constant.
        mode = bandCount;
        bassLevel = 12.0f;
        // defaultGain * 1.0f leaves 1.0, so trebleLevel starts at 1.0.
        trebleLevel = defaultGain * 1.0f;
        // Instance field initializers run after the superclass constructor and before this body,
        // so the tables below are already filled when they are cloned here.
        bandValues1 = bandFrequencies.clone();
        // The backup tables go to bandValues2, 3, 6 and 7, and the weight tables to 4, 5, 8 and 9;
        // the two sets hold the same numbers.
        bandValues2 = bassCurveBackup.clone();
        bandValues3 = bassShelfBackup.clone();
        bandValues4 = bassCurveGains.clone();
        bandValues5 = bassShelfGains.clone();
        bandValues6 = trebleCurveBackup.clone();
        bandValues7 = trebleShelfBackup.clone();
        bandValues8 = trebleCurveGains.clone();
        bandValues9 = trebleShelfGains.clone();
        names1 = bandLabels.clone();
        names2 = gainLabels.clone();
    }

    public synchronized int getBandCount() {
        return mode;
    }

    public int getMaxBandCount() {
        return bandCount;
    }

    /**
     * Reports bassLevel, which the constructor sets to 12.0, the same top value addClamped clamps
     * to.
     */
    public synchronized float getMaxGain() {
        return bassLevel;
    }

    /**
     * Returns the stored array itself rather than a copy, so a caller's writes show in later
     * calls.
     */
    public synchronized float[] getFrequencies() {
        return bandValues1;
    }

    public synchronized String[] getTextX() {
        return names1;
    }

    public synchronized String[] getTextY() {
        return names2;
    }

    // Adds two gain curves element by element, clamping each sum to the range -12..12.
    public static synchronized int addClamped(float dst[],float src[], float result[]){
        // The loop runs over dst.length, so src and result must each hold at least that many
        // entries or an ArrayIndexOutOfBoundsException is thrown. result may be dst or src itself,
        // since each pair is read before its slot is written. Being static synchronized, the
        // method locks the class object, not the instance lock the getters use.
        for (int i=0; i < dst.length;i++){
            result[i]= dst[i]+src[i];

            // Example: 10 + 5 gives 15, stored as 12; -7 + -8 gives -15, stored as -12; 3 + 4
            // stays 7.
            if(result[i] > 12.0f)
                result[i] = 12.0f;
            else if(result[i] < -12.0f)
                result[i] = -12.0f;
        }
        // The result is 1 in every case; the sums are delivered through result.
        return 1;
    }

    /**
     * A compile-time constant, so it holds 10 wherever it is read, even from the constructor.
     */
    private final int bandCount = 10;
    private final float defaultGain = 1.0f;
    /**
     * Band frequencies, lowest first, paired by index with bandLabels ("1k" for 1000 and so on).
     */
    private final float bandFrequencies[] = new float[]
    {
        31.0f, 62.0f, 125.0f, 250.0f, 500.0f, 1000.0f, 2000.0f, 4000.0f, 8000.0f, 16000.0f
    };
    /**
     * Dividing by 1.0f leaves each value unchanged, so each of these four weight tables equals its
     * backup table below entry for entry.
     */
    private final float bassCurveGains[] = new float[]
    {
        0.5222222f / 1.0f, 0.4555556f / 1.0f, 0.22222224f / 1.0f, 0.044444446f / 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f
    };
    private final float bassShelfGains[] = new float[]
    {
        1.1111112f / 1.0f, 1.0f / 1.0f, 0.66666675f / 1.0f, 0.31111112f / 1.0f, 0.12222223f / 1.0f, 0.033333335f / 1.0f, 0.0f, 0.0f, 0.0f, 0.0f
    };
    private final float trebleCurveGains[] = new float[]
    {
        0.0f, 0.0f, 0.0f, 0.0f, 0.015151515f / 1.0f, 0.06060606f / 1.0f, 0.16666666f / 1.0f, 0.37878788f / 1.0f, 0.530303f / 1.0f, 0.6212121f / 1.0f
    };
    private final float trebleShelfGains[] = new float[]
    {
        0.0f, 0.0f, 0.0f, 0.015151515f / 1.0f, 0.06060606f / 1.0f, 0.12121212f / 1.0f, 0.28787878f / 1.0f, 0.6363636f / 1.0f, 1.0f / 1.0f, 1.2121212f / 1.0f,
    };
    private final float bassCurveBackup[] = new float[]
    {
        0.5222222f, 0.4555556f, 0.22222224f, 0.044444446f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f
    };
    private final float bassShelfBackup[] = new float[]
    {
        1.1111112f, 1.0f, 0.66666675f, 0.31111112f, 0.12222223f, 0.033333335f, 0.0f, 0.0f, 0.0f, 0.0f
    };
    private final float trebleCurveBackup[] = new float[]
    {
        0.0f, 0.0f, 0.0f, 0.0f, 0.015151515f, 0.06060606f, 0.16666666f, 0.37878788f, 0.530303f, 0.6212121f
    };
    private final float trebleShelfBackup[] = new float[]
    {
        0.0f, 0.0f, 0.0f, 0.015151515f, 0.06060606f, 0.12121212f, 0.28787878f, 0.6363636f, 1.0f, 1.2121212f,
    };

    private final String bandLabels[] = new String[]
    {
        "31", "62", "125", "250", "500", "1k", "2k", "4k", "8k", "16k"
    };

    /**
     * Nine labels from -12 to 12 in steps of 3, the same span addClamped clamps to.
     */
    private final String gainLabels[] = new String[]
    {
        "-12", "-9", "-6", "-3", "0", "3", "6", "9", "12"
    };

}
