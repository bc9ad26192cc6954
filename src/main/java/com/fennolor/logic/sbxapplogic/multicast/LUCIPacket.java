/*
 * Builds and parses LUCI packets. The one-array constructor reads the type, the command and the
 * data length from a received header. The other constructor, together with getBytes, writes those
 * same fields, leaving the remote id, status and CRC bytes as zero.
 */
package com.fennolor.logic.sbxapplogic.multicast;

/**
 * A LUCI packet: a 10-byte header (remote id 2, command type 1, command 2, status 1, CRC 2,
 * data length 2; big-endian) followed by the data.
 */
public class LUCIPacket {
    public static final int HEADER_SIZE = 10;

    private final int command;
    private final int commandType;
    private final byte[] payload;

    public LUCIPacket(byte[] data) {
        commandType = data[2] & 0xFF;
        command = ((data[3] & 0xFF) << 8) | (data[4] & 0xFF);
        // The length field is capped by the bytes actually present. For example, a header claiming
        // 20 bytes on a 25-byte array yields 15 bytes of payload. The array must hold at least the
        // 10 header bytes.
        int length = Math.min(((data[8] & 0xFF) << 8) | (data[9] & 0xFF), data.length - HEADER_SIZE);
        payload = new byte[Math.max(length, 0)];
        System.arraycopy(data, HEADER_SIZE, payload, 0, payload.length);
    }

    public LUCIPacket(byte[] payload, int command, int commandType) {
        this.payload = payload == null ? new byte[0] : payload;
        this.command = command;
        this.commandType = commandType;
    }

    public int getCommand() {
        return command;
    }

    public byte[] getPayload() {
        return payload;
    }

    public byte[] getBytes() {
        byte[] out = new byte[HEADER_SIZE + payload.length];
        // Only the low byte of commandType is written, and the command goes in big-endian order:
        // 0x0203 becomes bytes 02 03.
        out[2] = (byte) commandType;
        out[3] = (byte) (command >> 8);
        out[4] = (byte) command;
        // The payload length goes into bytes 8 and 9, high byte first, which is the field
        // NettyAndroidClient's frame decoder reads.
        out[8] = (byte) (payload.length >> 8);
        out[9] = (byte) payload.length;
        System.arraycopy(payload, 0, out, HEADER_SIZE, payload.length);
        return out;
    }
}
