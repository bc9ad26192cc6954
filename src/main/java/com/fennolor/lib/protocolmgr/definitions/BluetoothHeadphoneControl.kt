/*
 * Maps the numeric operation codes of the Bluetooth headphone control commands to enum constants
 * and back. fromCode turns a received code into a constant through a lookup table filled once from
 * every constant.
 */
package com.fennolor.lib.protocolmgr.definitions

import android.util.SparseArray

class BluetoothHeadphoneControl {
    enum class OPERATIONS(val code :Int){
        UNKNOWN(-1),
        RESERVED (0),
        GET_NUMBER_OF_PAIRED_DEVICE(1), // retrieves the number of paired bluetooth headphones
        GET_PAIRED_DEVICE_LIST(2), //retrieves the list of bluetooth headphones that are paired
        SET_CONNECTION_ACTION(3),
        SET_INQUIRY_MODE(4),
        GET_INQUIRY_MODE(5),
        GET_DEVICE_STATE_INFO(6),
        CLEAR_PAIRED_DEVICE_LIST(7), 
        SET_FRIENDLY_NAME(8),
        GET_FEATURE(9),
        SET_FEATURE(10);

        companion object{
            private val codeMap = SparseArray<OPERATIONS>()
            init{
                OPERATIONS.values().forEach{
                    codeMap.put(it.code, it)
                }
            }
            fun getCodeMap():SparseArray<OPERATIONS>{
                return codeMap
            }
            fun fromCode(code:Int):OPERATIONS{
                // Any code without a constant, such as 11, falls back to UNKNOWN. -1 is in the
                // table too, so it also gives UNKNOWN.
                return codeMap[code] ?: UNKNOWN
            }
        }
    }
}
