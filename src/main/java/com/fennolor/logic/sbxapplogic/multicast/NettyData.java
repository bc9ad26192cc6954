package com.fennolor.logic.sbxapplogic.multicast;

/**
 * One LUCI packet received from a speaker, posted on the bus.
 */
public class NettyData {
    private final String remoteAddress;
    private final byte[] message;

    /**
     * The message is the whole packet with its 10-byte header, in the form LUCIPacket(byte[])
     * reads.
     */
    public NettyData(String remoteAddress, byte[] message) {
        this.remoteAddress = remoteAddress;
        this.message = message;
    }

    public byte[] getMessage() {
        return message;
    }

    public String getRemoteAddress() {
        return remoteAddress;
    }
}
