/*
 * Lists the connection states reported for a headphone, keyed by integer code. fromCode maps a
 * reported code to its state using a table filled once from every constant.
 */
package com.fennolor.lib.protocolmgr.definitions.Models

import android.util.SparseArray

enum class BluetoothHeadphoneState(val code : Int) {
    UNKNOWN(-1),
    initialising(0),
    poweredOff(1),
    testMode(2),
    idle(3),
    connectable(4),
    discoverable(5),
    connecting(6),
    inquiring(7),
    connected(8),
    paging(9);
    companion object{
        private val codeMap = SparseArray<BluetoothHeadphoneState>()
        init{
            values().forEach{
                codeMap.put(it.code, it)
            }
        }
        fun getCodeMap():SparseArray<BluetoothHeadphoneState>{
            return codeMap
        }
        fun fromCode(code:Int):BluetoothHeadphoneState{
            // Codes outside -1 to 9, for example 10, give UNKNOWN.
            return codeMap[code] ?: UNKNOWN
        }
    }
}
