package com.fennolor.lib.protocolmgr;

/**
 *
 * <p>This is class for encoding subwoofer setup packets
 */
public class EncodeSubwooferSetup {

    /**
     * Subwoofer setup packets carry no payload; each wizard step is chosen by the module byte
     * alone.
     */
    private static void writeHeader(byte[] packet, int module, int payloadSize) {
        packet[0] = 90;
        packet[1] = (byte) module;
        packet[2] = (byte) payloadSize;
    }

    /**
     * This function is called to signal the speaker to start the <I>Setup Wizard</I>.
     */
    static byte[] encode() {
        byte[] packet = new byte[3 + 0];
        // Begin, step 2, step 3 and finish use modules 65, 69, 73 and 76, sent in that order by
        // the wizard.
        writeHeader(packet, 65, 0);

        return packet;
    }

    /**
     * This function is called to signal completion of <I>Setup Wizard</I> step 2.
     */
    static byte[] encodeStep2() {
        byte[] packet = new byte[3 + 0];
        writeHeader(packet, 69, 0);

        return packet;
    }

    /**
     * This function is called to signal completion of <I>Setup Wizard</I> step 3.
     */
    static byte[] encodeStep3() {
        byte[] packet = new byte[3 + 0];
        writeHeader(packet, 73, 0);

        return packet;
    }

    /**
     * This function is called to signal completion of <I>Setup Wizard</I> step 4.
     */
    static byte[] encodeFinish() {
        byte[] packet = new byte[3 + 0];
        writeHeader(packet, 76, 0);

        return packet;
    }
}
