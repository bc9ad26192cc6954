/*
 * Protocol codes for choosing a speaker output. OPERATIONS names the request and decodes received
 * codes through fromCode, while OUTPUTMASK pairs each output's code with a bit used in output
 * masks.
 */
package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

public class SpeakerOutputTarget {
    public static enum OPERATIONS {
        UNKNOWN(-0x01),
        SET_OUTPUT(0x00),
        GET_OUTPUT(0x01),
        SUPPORT(0x02),
        STATUS_ONLY_SUPPORT(0x03);

        private final int code;
        final static SparseArray<OPERATIONS> codeMap = new SparseArray<OPERATIONS>();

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

    /**
     * Mask is 1 shifted left by code minus one, e.g. HEADPHONE has code 3 and mask 0x04. Only the
     * mask has a getter.
     */
    public static enum OUTPUTMASK {
        UNKNOWN(-1, 0x00),
        LINE_OUT(0x01, 0x01),
        POWER_AMP_OUT(0x02, 0x02),
        HEADPHONE(0x03, 0x04),
        RCA_OUT(0x04, 0x08),
        BT_OUT(0x05, 0x10);

        private final int code;
        private final long mask;

        final static SparseArray<OUTPUTMASK> codeMap = new SparseArray<>();

        static {
            for (OUTPUTMASK out : OUTPUTMASK.values()) {
                codeMap.put(out.code, out);
            }
        }

        OUTPUTMASK(int value, long mask) {
            this.code = value;
            this.mask = mask;
        }

        public long getMask() {
            return mask;
        }
    }
}
