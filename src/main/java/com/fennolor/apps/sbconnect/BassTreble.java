/*
 * Computes per-band equalizer gains in dB for bass and treble settings whose magnitude runs to
 * 100, built from two shape curves per control and scaled by a shared gain limit. computeBandGains
 * evaluates each band through interpolateCurve, computeBandDifference subtracts the gains of a
 * starting setting from those of a target setting, and sumClamped adds two gain arrays within
 * ±gainLimit. All state is static and shared: setBands replaces the band list, the limit and the
 * curves together. The public entry points are synchronized on the class, so their calls cannot
 * interleave.
 */
package com.fennolor.apps.sbconnect;

public final class BassTreble {
    /**
     * Must equal the length of frequencies and of every curve array; computeBandDifference returns
     * -1 when the frequency count differs.
     */
    public static int bandCount = 8;
    /**
     * Multiplies the curve values in computeBandGains and bounds each sum in sumClamped.
     */
    public static float gainLimit = 3f;
    /**
     * Ascending Hz; the search in computeBandGains for the first band at or above a target relies
     * on this order.
     */
    private static float[] bandFrequencies =
    {
        125,
        250,
        500,
        1000,
        2500,
        5000,
        10000,
        16000
    };
    /**
     * Rescales the bass tables so that the peak of table B, 1.00 at the lowest band, becomes 10/9
     * ≈ 1.111, which is about 3.33 dB at the default limit of 3.
     */
    private static float bassScale = 10f / 9f;
    /**
     * Ten entries, lowest frequency first; setBands copies the first bandCount of them, so at most
     * ten bands can be configured.
     */
    private static final float[] bassTableA = new float[]
    {
        0.47f *bassScale,
        0.41f *bassScale,
        0.2f *bassScale,
        0.04f *bassScale,
        0.0f *bassScale,
        0.0f *bassScale,
        0.0f *bassScale,
        0.0f *bassScale,
        0.0f *bassScale,
        0.0f *bassScale
    };
    private static final float[] bassTableB = new float[]
    {
        1.00f *bassScale,
        0.90f *bassScale,
        0.60f *bassScale,
        0.28f *bassScale,
        0.11f *bassScale,
        0.03f *bassScale,
        0.0f *bassScale,
        0.0f *bassScale,
        0.0f *bassScale,
        0.0f *bassScale
    };
    /**
     * The default curves equal the first eight table entries, which matches what setBands builds
     * for eight bands; A is the full shape at a setting of 50, and B at 100.
     */
    private static float[] bassCurveA =
    {
        0.47f *bassScale,
        0.41f *bassScale,
        0.2f *bassScale,
        0.04f *bassScale,
        0.0f *bassScale,
        0.0f *bassScale,
        0.0f *bassScale,
        0.0f *bassScale
    };
    private static float[] bassCurveB =
    {
        1.00f *bassScale,
        0.90f *bassScale,
        0.60f *bassScale,
        0.28f *bassScale,
        0.11f *bassScale,
        0.03f *bassScale,
        0.0f *bassScale,
        0.0f *bassScale
    };
    /**
     * Rescales the treble tables so that the top entry of table B, 0.80, becomes 40/33 ≈ 1.212,
     * about 3.64 dB at the default limit.
     */
    private static float trebleScale = 50.f / 33.f;
    /**
     * The treble tables are aligned to the high end: setBands copies their last bandCount entries.
     */
    private static final float[] trebleTableA = new float[]
    {
        0.0f *trebleScale,
        0.0f *trebleScale,
        0.0f *trebleScale,
        0.0f *trebleScale,
        0.01f *trebleScale,
        0.04f *trebleScale,
        0.11f *trebleScale,
        0.25f *trebleScale,
        0.35f *trebleScale,
        0.41f *trebleScale
    };
    private static final float[] trebleTableB = new float[]
    {
        0.0f *trebleScale,
        0.0f *trebleScale,
        0.0f *trebleScale,
        0.01f *trebleScale,
        0.04f *trebleScale,
        0.08f *trebleScale,
        0.19f *trebleScale,
        0.42f *trebleScale,
        0.66f *trebleScale,
        0.80f *trebleScale
    };
    /**
     * Equal to table entries 2 to 9, the last eight.
     */
    private static float[] trebleCurveA =
    {
        0.0f *trebleScale,
        0.0f *trebleScale,
        0.01f *trebleScale,
        0.04f *trebleScale,
        0.11f *trebleScale,
        0.25f *trebleScale,
        0.35f *trebleScale,
        0.41f *trebleScale
    };
    private static float[] trebleCurveB =
    {
        0.0f *trebleScale,
        0.01f *trebleScale,
        0.04f *trebleScale,
        0.08f *trebleScale,
        0.19f *trebleScale,
        0.42f *trebleScale,
        0.66f *trebleScale,
        0.80f *trebleScale
    };

    /**
     * The same array object as bandFrequencies; setBands assigns one clone to both, so they stay
     * aligned.
     */
    public static float[] frequencies = bandFrequencies;

    /**
     * Scales curve A linearly up to |delta| 50, then blends from A toward B up to 100, and mixes
     * points i and k by t. Example: delta 75 gives l = 0.5, so at t = 0 the result is 0.5·a[i] +
     * 0.5·b[i]; delta -75 gives the same value negated.
     */
    private static float interpolateCurve(float[] a, float[] b,
                                          int delta, int i, int k, float t) {
        int absDelta;
        if (delta < 0) {
            absDelta = -delta;
        } else {
            absDelta = delta;
        }

        float result;
        if (absDelta <= 50) {
            float l = ((float)absDelta) / 50f;

            result = (l * a[i]) * (1.0f - t)
                     + (l * a[k]) * t;
        } else {
            absDelta -= 50;

            float l = ((float)absDelta) / 50f;

            result = ((1.0f - l) * a[i] + (l * b[i])) * (1.0f - t)
                     + ((1.0f - l) * a[k] + (l * b[k])) * t;
        }

        if (delta < 0) {
            result = -result;
        }

        return result;
    }

    /**
     * Writes into gainsDb the dB change for moving from one bass/treble setting to another;
     * gainsDb needs room for bandCount values. Returns 1, or -1 when the band count and the
     * frequency list disagree.
     */
    public synchronized static int computeEqualization(int fromBass, int fromTreble,
            int toBass, int toTreble,
            float[] gainsDb) {
        return computeBandDifference(fromBass, fromTreble, toBass, toTreble,
                                     frequencies, frequencies.length, gainsDb,
                                     gainLimit);
    }

    private static int computeBandDifference(int fromBass, int fromTreble,
            int toBass, int toTreble,
            float[] frequenciesHz,
            int frequencyCount,
            float[] gainsDb,
            float gainLimitDb) {
        float[] tempA = new float[bandCount];
        float[] tempB = new float[bandCount];

        // Checked before any work, so a mismatched frequency list leaves gainsDb untouched.
        if (frequencyCount != bandCount) {
            return -1;
        }

        if (computeBandGains(fromBass, fromTreble,
                             frequenciesHz, frequencyCount,
                             tempA, gainLimitDb) != 1) {
            return -1;
        }

        if (computeBandGains(toBass, toTreble,
                             frequenciesHz, frequencyCount,
                             tempB, gainLimitDb) != 1) {
            return -1;
        }

        // Each result is target minus start; e.g. bass 0 to 100 at 125 Hz gives 3.33 − 0 ≈ 3.33
        // dB.
        for (int i = 0; i < frequencyCount; i++) {
            gainsDb[i] = tempB[i] - tempA[i];
        }

        return 1;
    }

    /**
     * Each target frequency is placed between two neighbouring band frequencies, and the bass and
     * treble curves are read there.
     */
    private static int computeBandGains(int bass, int treble, float[] frequenciesHz,
                                        int frequencyCount, float[] gainDb, float gainLimitDb) {
        for (int i = 0; i < frequencyCount; i++) {
            int k;

            // k ends at the first band at or above the target, or at bandCount when the target
            // lies above every band.
            for (k = 0; k < bandCount; k++) {
                if (bandFrequencies[k] >= frequenciesHz[i]) {
                    break;
                }
            }

            // i2 is the band just below k; both indices are clamped, so a target outside the band
            // range reuses the nearest edge band with alpha 0.
            int i2 = k - 1;
            if (i2 < 0) {
                i2 = 0;
            }

            if (k >= bandCount) {
                k = bandCount - 1;
            }

            float alpha;

            if (i2 == k) {
                alpha = 0.0f;
            } else {
                // Example: 750 Hz lies between 500 (i2 = 2) and 1000 (k = 3), giving alpha 0.5; a
                // target equal to band k gives alpha 1, so the curve value at k is used.
                alpha = (frequenciesHz[i] - bandFrequencies[i2]) /
                        (bandFrequencies[k] - bandFrequencies[i2]);
            }

            float bassDb = interpolateCurve(bassCurveA, bassCurveB, bass, i2, k, alpha);
            float trebleDb = interpolateCurve(trebleCurveA, trebleCurveB, treble, i2, k, alpha);

            // Example: bass 50 and treble 0 at 125 Hz give 0.47·10/9 ≈ 0.522, times the limit 3 ≈
            // 1.57 dB.
            gainDb[i] = (bassDb + trebleDb)  * gainLimitDb;
        }

        return 1;
    }

    /**
     * Iterates over a.length, so b and result must be at least that long; returns 1. Example: 2.5
     * + 1.0 = 3.5 is clamped to 3.0 at the default limit.
     */
    public synchronized static int sumClamped(float[] a, float[] b, float[] result) {
        for (int i = 0; i < a.length; i++) {
            result[i] = a[i] + b[i];

            if (result[i] > gainLimit) {
                result[i] = gainLimit;
            } else if (result[i] < -gainLimit) {
                result[i] = -gainLimit;
            }
        }

        return 1;
    }

    /**
     * Replaces the limit, the band list and all four curves in one synchronized call, so the
     * synchronized calculations cannot interleave with a partial update.
     */
    public synchronized static void setBands(float limitDb, float[] frequencies) {
        gainLimit = limitDb;
        bandCount = frequencies.length;
        // Cloned so that later changes to the caller's array do not alter the bands.
        bandFrequencies = frequencies.clone();
        BassTreble.frequencies = bandFrequencies;

        bassCurveA = new float[bandCount];
        bassCurveB = new float[bandCount];

        for (int i = 0; i < bandCount; i++) {
            bassCurveA[i] = bassTableA[i];
            bassCurveB[i] = bassTableB[i];
        }

        trebleCurveA = new float[bandCount];
        trebleCurveB = new float[bandCount];

        // Filled from the end of both arrays, so the curves keep the high-frequency entries of the
        // treble tables; with eight bands they take table indices 2 to 9.
        for (int i = 0; i < bandCount; i++) {
            trebleCurveA[(trebleCurveA.length - 1) - i] = trebleTableA[(trebleTableA.length
                    - 1) - i];
            trebleCurveB[(trebleCurveB.length - 1) - i] = trebleTableB[(trebleTableB.length
                    - 1) - i];
        }
    }
}
