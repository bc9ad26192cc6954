/*
 * Lists the custom equalizer operation codes, from plain set and get through presets, reset,
 * feature queries and multi-band reads, with fromValue mapping a received code back to its
 * constant.
 */
package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

public class CustomEQControl
{

    /**
     * [CUSTOM_EQ_CONTROL] OPERATIONS:
     */
    public enum OPERATIONS
    {
        UNKNOWN(-1),
        SET_CUSTOM_EQ(0x0),
        GET_CUSTOM_EQ(0x01),
        SUPPORT_CUSTOM_EQ(0x02),
        GET_PRESET_EQ(0x03),
        SET_PRESET_EQ(0x04),
        SET_EQ_STATE(0x05),
        GET_EQ_STATE(0x06),
        RESET_EQ(0x07),
        QUERY_ADDITIONAL_EQ_FEATURE(0x08),
        SET_BUILT_IN_EQ_PRESET(0x09),
        QUERY_BUILT_IN_PRESET(0x0a),
        SET_EQ_BY_VALUE(0x0b),
        /**
         * Codes run without gaps from 0x0 to 0x0c, so any value 0 to 12 resolves to a real
         * operation.
         */
        GET_MULTIPLE_EQ_BANDS(0x0c);

        static final SparseArray<OPERATIONS> valueMap = new SparseArray<>();

        static {
            for (OPERATIONS theEnum : OPERATIONS.values()) {
                valueMap.put(theEnum.getValue(), theEnum);
            }
        }

        private final int value;

        private OPERATIONS(final int value) {
            this.value = value;
        }

        /**
         * Any code outside -1 to 12 comes back as UNKNOWN instead of null.
         */
        public static OPERATIONS fromValue(int value) {
            return (valueMap.get(value) == null) ? UNKNOWN : valueMap.get(value);
        }

        public int getValue() {
            return value;
        }
    }
}
