/*
 * Defines the operation codes for a data store command and the index numbers of the stored items,
 * such as a profile GUID and speaker distances. OPERATIONS offers fromValue for decoding, while
 * DATA_INDEX_TABLE exposes only getValue and its table.
 */
package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

/**
 * [DATA_STORE] DATA_INDEX
 */
public class DataStore {
    public enum OPERATIONS
    {
        UNKNOWN(-1),
        SET(0x0),
        GET(0x01),
        SUPPORT(0x02);

        static final SparseArray<DataStore.OPERATIONS> valueMap = new SparseArray<>();
        static {
            for (DataStore.OPERATIONS theEnum : DataStore.OPERATIONS.values()) {
                valueMap.put(theEnum.getValue(), theEnum);
            }
        }

        private final int value;

        private OPERATIONS(final int value) {
            this.value = value;
        }

        /**
         * Returns UNKNOWN for an unmatched code, e.g. 3, since operation codes stop at 0x02.
         */
        public static OPERATIONS fromValue(int value) {
            return (valueMap.get(value) == null) ? UNKNOWN : valueMap.get(value);
        }

        public int getValue() {
            return value;
        }
    }

    public enum DATA_INDEX_TABLE
    {
        /**
         * Indexes begin at 0x01, so index 0 has no constant and a table lookup for it gives null.
         */
        UNKNOWN(-1),
        LOCAL_PROFILE_GUID(0x01),
        LONGEST_SPK_DIST(0x02),
        DIST_FROM_MAIN(0x03),
        DIST_FROM_SUB(0x04),
        DIST_UNIT(0x05);

        static final SparseArray<DataStore.DATA_INDEX_TABLE> valueMap = new SparseArray<>();
        static {
            for (DataStore.DATA_INDEX_TABLE theEnum : DataStore.DATA_INDEX_TABLE.values()) {
                valueMap.put(theEnum.getValue(), theEnum);
            }
        }

        private final int value;

        private DATA_INDEX_TABLE(final int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
