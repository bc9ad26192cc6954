/*
 * Codes for the voice preview feature: OPERATIONS names the set and get requests for its enable
 * state, STATE holds the state values and TYPE says which voice effect is meant. Every enum
 * decodes a received code with fromCode, and unknown codes give UNKNOWN rather than null.
 */
package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

/**
 * The voice preview util.
 */
public class VoicePreview {
    /**
     * The operation specifier byte describes an operation to be performed by the device.
     */
    public static enum OPERATIONS {
        /**
         * Only 0x04 and 0x05 are defined, so fromCode(0x00) returns UNKNOWN.
         */
        UNKNOWN(-0x01),
        SET_VOICE_PREVIEW_ENABLE_STATE(0x04),
        GET_VOICE_PREVIEW_ENABLE_STATE(0x05);

        private final int code;
        final static SparseArray<OPERATIONS> codeMap = new SparseArray<>();

        /**
         * Constructor.
         *
         * @param code The integer code.
         */
        OPERATIONS(int code) {
            this.code = code;
        }

        static {
            for (OPERATIONS p : OPERATIONS.values()) {
                codeMap.put(p.code, p);
            }
        }

        public static OPERATIONS fromCode(int code) {
            return codeMap.get(code) == null ? UNKNOWN : codeMap.get(code);
        }

        public int getCode() {
            return code;
        }
    }

    public static enum STATE {
        /**
         * For DISABLE and ENABLE, enabledValue equals code. Only UNKNOWN differs, with code -1 and
         * enabledValue 0x99, so only for it does it matter which field is read.
         */
        UNKNOWN(-0x01, 0x99),
        DISABLE(0x00, 0x00),
        ENABLE(0x01, 0x01);

        private final int code;
        private final int enabledValue;
        static final SparseArray<STATE> codeMap = new SparseArray<>();

        STATE(int code, int enabledValue) {
            this.code = code;
            this.enabledValue = enabledValue;
        }

        static {
            for (STATE p : STATE.values()) {
                codeMap.put(p.code, p);
            }
        }

        public static STATE fromCode(int code) {
            return codeMap.get(code) == null ? UNKNOWN : codeMap.get(code);
        }

        public int getCode() {
            return code;
        }
    }

    public static enum TYPE {
        /**
         * UNKNOWN pairs code -1 with value 0, while the two effect types carry the same number in
         * both fields.
         */
        UNKNOWN(-0x01, 0x00),
        VOICEFX_FOR_RECORDING(0x01, 0x01),
        VOICEFX_FOR_MEGAPHONE(0x02, 0x02);

        private final int code;
        private final int value;
        static final SparseArray<TYPE> codeMap = new SparseArray<>();

        TYPE(int code, int value) {
            this.code = code;
            this.value = value;
        }

        static {
            for (TYPE p : TYPE.values()) {
                codeMap.put(p.code, p);
            }
        }

        public static TYPE fromCode(int code) {
            return codeMap.get(code) == null ? UNKNOWN : codeMap.get(code);
        }
    }
}
