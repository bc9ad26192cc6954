/*
 * Protocol codes for setting, reading and querying the speaker's sound preset. fromCode decodes a
 * received operation code, and PRESETTABLE lists the presets by code.
 */
package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

/**
 * The speaker preset selection control class.
 */
public class SpeakerPresetSelectionCtrl {
    public static enum OPERATIONS {
        UNKNOWN(-0x01),
        SET(0x00),
        GET(0x01),
        SUPPORT(0x02);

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

    /**
     * The byte casts leave 0x01 to 0x06 unchanged when widened back to int, so codes run 0 to 6
     * and codeMap lookups with plain ints match.
     */
    public static enum PRESETTABLE {
        UNKNOWN(-0x01),
        ENERGETIC(0x00),
        FLAT((byte) 0x01),
        WARM((byte) 0x02),
        DIRECT((byte) 0x03),
        FOCUS((byte) 0x04),
        WIDE((byte) 0x05),
        SUPERWIDE((byte) 0x06);

        private final int code;
        final static SparseArray<PRESETTABLE> codeMap = new SparseArray<>();

        PRESETTABLE(int code) {
            this.code = code;
        }

        static {
            for (PRESETTABLE p : PRESETTABLE.values()) {
                codeMap.put(p.code, p);
            }
        }
    }
}
