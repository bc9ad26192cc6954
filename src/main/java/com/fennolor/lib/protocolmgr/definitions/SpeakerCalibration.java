/*
 * Holds the protocol codes for speaker calibration commands: which operation to run, which support
 * item to query, which channels to address, which mode to enter and whether playing audio stays
 * on. Each enum keeps a SparseArray from code to constant, filled once when the enum loads.
 * OPERATIONS adds fromCode to turn a received code back into a constant.
 */
package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

/**
 * The speaker calibration class.
 */
public class SpeakerCalibration {
    /**
     * Codes run from 0x00, with set and get operations alternating from 0x03. Since
     * SET_CALIBRATION_TONE takes 0x00, UNKNOWN uses -1, and fromCode(0x09) returns UNKNOWN.
     */
    public static enum OPERATIONS {
        UNKNOWN(-0x01),
        SET_CALIBRATION_TONE(0x00),
        GET_TONE_SUPPORT(0x01),
        GET_CALIBRATION_SUPPORT(0x02),
        SET_LEVEL(0x03),
        GET_LEVEL(0x04),
        SET_DELAY(0x05),
        GET_DELAY(0x06),
        SET_MODE(0x07),
        GET_MODE(0x08);

        private final int code;
        final static SparseArray<OPERATIONS> codeMap = new SparseArray<>();

        static {
            for (OPERATIONS p : OPERATIONS.values()) {
                codeMap.put(p.code, p);
            }
        }

        OPERATIONS(int code) {
            this.code = code;
        }

        public static OPERATIONS fromCode(int code) {
            return codeMap.get(code) == null ? UNKNOWN : codeMap.get(code);
        }

        public int getCode() {
            return code;
        }
    }

    public static enum SUPPORTTYPE {
        UNKNOWN(-0x01),
        TONE(0x01),
        DELAY(0x02),
        LEVEL(0x03),
        CHANNELS(0x04),
        INTERVAL(0x05),
        DURATION(0x06);

        private final int code;
        final static SparseArray<SUPPORTTYPE> codeMap = new SparseArray<>();

        SUPPORTTYPE(int code) {
            this.code = code;
        }

        static {
            for (SUPPORTTYPE p : SUPPORTTYPE.values()) {
                codeMap.put(p.code, p);
            }
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Code is the channel's bit index and mask is 1 shifted left by it, e.g. SUBWOOFER is code 3
     * with mask 0x08. OR-ing masks therefore builds a channel set, and UNKNOWN's mask of 0 adds no
     * channel.
     */
    public static enum CHANNELMASK {
        UNKNOWN(-1, 0x00),
        FRONT_LEFT(0, 0x01),
        FRONT_RIGHT(1, 0x02),
        FRONT_CENTER(2, 0x04),
        SUBWOOFER(3, 0x08),
        REAR_LEFT(4, 0x10),
        REAR_RIGHT(5, 0x20),
        SIDE_LEFT(6, 0x40),
        SIDE_RIGHT(7, 0x80),
        TOP_LEFT(8, 0x100),
        TOP_RIGHT(9, 0x200);

        private final int code;
        private final long mask;

        final static SparseArray<CHANNELMASK> codeMap = new SparseArray<>();

        static {
            for (CHANNELMASK speaker : CHANNELMASK.values()) {
                codeMap.put(speaker.code, speaker);
            }
        }

        CHANNELMASK(int value, long mask) {
            this.code = value;
            this.mask = mask;
        }

        public int getCode() {
            return code;
        }

        public long getMask() {
            return mask;
        }
    }

    /**
     * Has no fromCode. A code is found through the package-visible codeMap, whose get returns null
     * for codes without a constant.
     */
    public static enum CALIBRATIONMODE {
        UNKNOWN(-0x01),
        NOT_CALIBRATION_MODE(0x00),
        CALIBRATION_LEVEL_MODE(0x01),
        CALIBRATION_DELAY_MODE(0x02);

        private final int code;
        final static SparseArray<CALIBRATIONMODE> codeMap = new SparseArray<>();

        CALIBRATIONMODE(int code) {
            this.code = code;
        }

        static {
            for (CALIBRATIONMODE p : CALIBRATIONMODE.values()) {
                codeMap.put(p.code, p);
            }
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Has no fromCode either, so looking up a code through codeMap yields null rather than UNKNOWN
     * for an unlisted value.
     */
    public static enum CALIBRATIONFLAG {
        UNKNOWN(-0x01),
        MUTE_ACTIVE_AUDIO(0x00),
        KEEP_ACTIVE_AUDIO(0x01);

        private final int code;
        final static SparseArray<CALIBRATIONFLAG> codeMap = new SparseArray<>();

        CALIBRATIONFLAG(int code) {
            this.code = code;
        }

        static {
            for (CALIBRATIONFLAG p : CALIBRATIONFLAG.values()) {
                codeMap.put(p.code, p);
            }
        }

    }

}
