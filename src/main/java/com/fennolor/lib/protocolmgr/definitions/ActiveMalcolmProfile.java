/*
 * Defines the numeric operation codes 0 (set) and 1 (get) for one protocol command, with a lookup
 * table from code to constant.
 */
package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

public class ActiveMalcolmProfile {

    /**
     * [ACTIVE_MALCOLM_PROFILE] OPERATIONS
     */
    public enum OPERATION
    {
        UNKNOWN(-1),
        SET(0x0),
        GET(0x01);

        /**
         * Keyed by getValue(); UNKNOWN sits under key -1, and this enum has no fromValue helper,
         * so a lookup on an unmatched code returns null.
         */
        static final SparseArray<OPERATION> valueMap = new SparseArray<>();
        static {
            for (OPERATION theEnum : OPERATION.values()) {
                valueMap.put(theEnum.getValue(), theEnum);
            }
        }

        private final int value;

        private OPERATION(final int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
