/*
 * Defines the DTS control operation codes and the code sets for control support, headphone mode
 * and speaker mode. Each is an enum with a SparseArray that is built from its constants when its
 * companion is first used. Incoming integers are turned back into constants by looking them up in
 * these tables. Only OPERATIONS offers fromCode; the other three expose only getCodeMap.
 */
package com.fennolor.lib.protocolmgr.definitions

import android.util.SparseArray

class DtsControl {
    enum class OPERATIONS(val code :Int){
        UNKNOWN(-1),
        GET_DTS_CONTROL_SUPPORT (0),
        SET_DIALOG_CONTROL(1),
        GET_DIALOG_CONTROL(2),
        SET_DIALOG_CONTROL_LEVEL(3),
        GET_DIALOG_CONTROL_LEVEL(4),
        GET_DIALOG_CONTROL_LEVEL_SUPPORT(5),
        SET_DYNAMIC_RANGE_CONTROL(6),
        GET_DYNAMIC_RANGE_CONTROL(7),
        SET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR(8),
        GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR(9),
        GET_DYNAMIC_RANGE_CONTROL_SCALE_FACTOR_SUPPORT(10),
        /**
         * Codes run from 0 to 0xC and then from 0x1A to 0x1C, so 0xD through 0x19 have no constant
         * and fromCode maps them to UNKNOWN.
         */
        SET_NEURAL_X(0xB),
        GET_NEURAL_X(0xC),
        SET_VIRTUALIZATION_MODE(0x1A),
        GET_VIRTUALIZATION_MODE(0x1B),
        GET_VIRTUALIZATION_MODE_SUPPORT(0x1c);


        companion object{
            private val codeMap = SparseArray<OPERATIONS>()
            init{
                OPERATIONS.values().forEach{
                    codeMap.put(it.code, it)
                }
            }
            /**
             * Returns the table itself, not a copy, so changes made through it also affect
             * fromCode.
             */
            fun getCodeMap():SparseArray<OPERATIONS>{
                return codeMap
            }
            fun fromCode(code:Int):OPERATIONS{
                return codeMap[code] ?: UNKNOWN
            }
        }
    }
    enum class CONTROLSUPPORT(val code :Int){
        UNKNOWN(-1),
        DIALOG_NORMALIZATION (1),
        DIALOG_NORMALIZATION_LEVEL(0x2),
        DYNAMIC_RANGE_COMPRESSION(0x3),
        DYNAMIC_RANGE_COMPRESSION_SCALE_FACTOR(0x4),
        NEURAL_X(0x5);

        companion object{
            private val codeMap = SparseArray<CONTROLSUPPORT>()
            init{
                CONTROLSUPPORT.values().forEach{
                    codeMap.put(it.code, it)
                }
            }
            /**
             * With no fromCode here, callers index this map directly, and an unlisted code such as
             * 0 yields null instead of UNKNOWN.
             */
            fun getCodeMap():SparseArray<CONTROLSUPPORT>{
                return codeMap
            }
        }
    }
    enum class headphoneMode(val code: Int)
    {
        UNKNOWN(-1),
        /**
         * Codes 0 to 3 are contiguous; any other value besides -1 is absent from the map.
         */
        twoDTS(0),
        fiveDTS(1),
        twoDTSXfi(2),
        fiveDTSXfi(3);

        companion object{
            private val codeMap = SparseArray<headphoneMode>()
            init{
                headphoneMode.values().forEach{
                    codeMap.put(it.code, it)
                }
            }
            fun getCodeMap():SparseArray<headphoneMode>{
                return codeMap
            }
        }
    }
    enum class speakerMode(val code: Int)
    {
        UNKNOWN(-1),
        none(0),
        sigma(1),
        twoUpMix(2),
        fourUpMix(3);

        companion object{
            private val codeMap = SparseArray<speakerMode>()
            init{
                speakerMode.values().forEach{
                    codeMap.put(it.code, it)
                }
            }
            fun getCodeMap():SparseArray<speakerMode>{
                return codeMap
            }
        }
    }
}
