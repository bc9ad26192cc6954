/*
 * Operation codes for Spotify preset and naming requests, running 0x00 to 0x09 without gaps.
 * fromCode returns UNKNOWN for any code outside that range.
 */
package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

/**
 * The Spotify control class.
 */
public class SpotifyControl {
    public static enum OPERATIONS {
        UNKNOWN(-0x01),
        GET_SUPPORT(0x00),
        GET_NUM_PRESET(0x01),
        SAVE_PRESET(0x02),
        DELETE_PRESET(0x03),
        PLAY_PRESET(0x04),
        RESET_PRESET(0x05),
        GET_PRESET_EMPTY_MASK(0x06),
        GET_STREAMING_STATE(0x07),
        SET_SPOTIFY_NAME(0x08),
        GET_SPOTIFY_NAME(0x09);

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

        /**
         * Lookup goes through codeMap, filled once when the enum loads, so it is a SparseArray
         * search rather than a scan of values().
         */
        public static OPERATIONS fromCode(int code) {
            return codeMap.get(code) == null ? UNKNOWN : codeMap.get(code);
        }

        public int getCode() {
            return code;
        }
    }
}
