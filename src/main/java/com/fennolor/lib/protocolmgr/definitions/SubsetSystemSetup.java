package com.fennolor.lib.protocolmgr.definitions;

import android.util.SparseArray;

public class SubsetSystemSetup {
    /**
     * The operation specifier byte describes an operation to be performed by the device.
     */
    public static enum COMMAND {
        UNKNOWN(-0x01),
        DEVICE_STATUS(0x41),  /**< Device status */
        SUPPORT_QUERY(0x42),  /**< Query if support a command. */
        FIRMWARE_INFO(0x43),  /**< Get Firmware information */
        ADDRESS_ID(0x44),  /**< Security / Address ID used to identify this application.*/
        START_APP_LINKING(0x45),  /**< Start App Linking */
        DEVICE_INFO_MU(0x46),  /**< Device Info, Manual Upgrade*/
        CONFIG_DEVICE(0x47),  /**< Config Device*/
        UI_ACK_CONTROL(0x48),  /**< UI Ack Control*/
        STOP_APP_LINKING(0x49),  /**< Stop App Linking*/
        LINK_OFF_MODE(0x4A),  /**< Link OFF Mode*/
        LINK_PARTY_MODE(0x4B), /**< Link Party Mode*/
        RESET_MODULAR(0x4C), /**< Reset Modular*/
        MUTEC_CONTROL(0x4D); /**< MuteC Control*/

        private final int code;
        static final SparseArray<COMMAND> codeMap = new SparseArray<>();

        private COMMAND(int code) {
            this.code = code;
        }

        static {
            for (COMMAND p : COMMAND.values()) {
                codeMap.put(p.code, p);
            }
        }
    }
}
