/*
 * Sends LUCI commands to one speaker over a single TCP connection per IP address, kept in a static
 * map that every LUCIControl instance shares. Before each send it looks up the cached
 * NettyAndroidClient. If there is none, or it has no connected channel, it closes the old one and
 * opens a new one. On a new connection it sends a register packet first, so the speaker starts
 * reporting before the real command arrives. Every failure is logged and swallowed, so callers
 * never see an exception.
 */
package com.fennolor.logic.sbxapplogic.multicast;

import java.net.InetAddress;
import java.util.HashMap;

import org.jboss.netty.channel.ChannelHandlerContext;

/**
 * Sends LUCI commands to one speaker over the connection kept for its address.
 */
public class LUCIControl {
    public static final int LUCI_PORT = 7777;
    public static final int REGISTER = 3;
    public static final int SET = 2;

    public static HashMap<String, ChannelHandlerContext> channelHandlerContextMap = new HashMap<String, ChannelHandlerContext>();
    /**
     * Keyed by the IP string. An entry may be a NettyAndroidClient.getDummyInstance placeholder
     * with no channel; sendCommand treats it as disconnected and replaces it.
     */
    public static HashMap<String, NettyAndroidClient> luciSocketMap = new HashMap<String, NettyAndroidClient>();

    private final String ipAddress;

    public LUCIControl(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * Asks the speaker to send its notifications (now playing, elapsed time, mode) to this app.
     */
    public void register() {
        // Command 3 with an empty payload and type 2 (SET). Because the command is already
        // REGISTER, sendCommand does not send a second register packet on a new connection.
        sendCommand(REGISTER, "", SET);
    }

    public void sendCommand(int command, String data, int commandType) {
        try {
            NettyAndroidClient client = luciSocketMap.get(ipAddress);
            // The connected check also catches a channel that NettyClientHandler closed after an
            // error, so the next command reconnects instead of writing into a dead channel.
            if (client == null || client.getSocket() == null || !client.getSocket().isConnected()) {
                if (client != null) {
                    try {
                        client.close();
                    } catch (Exception closeError) {
                        LibreLogger.log(this, "LUCI connection to " + ipAddress + " not closed: " + closeError);
                    }
                }
                // This call blocks for up to the client's connect timeout. If it throws, nothing
                // is put in the map and the outer catch logs the failure.
                client = new NettyAndroidClient(InetAddress.getByName(ipAddress), LUCI_PORT);
                luciSocketMap.put(ipAddress, client);
                // A new connection is registered first so the speaker sends its notifications on
                // it. Skipping this when the command is REGISTER avoids a duplicate.
                if (command != REGISTER) {
                    client.write(new LUCIPacket(new byte[0], REGISTER, SET).getBytes());
                }
            }
            LibreLogger.log(this, "LUCI command " + command + " to " + ipAddress + ": " + data);
            // A null data string becomes an empty payload, because LUCIPacket replaces a null
            // array with a zero-length one.
            client.write(new LUCIPacket(data == null ? null : data.getBytes(), command, commandType).getBytes());
        } catch (Exception e) {
            LibreLogger.log(this, "LUCI command " + command + " to " + ipAddress + " not sent: " + e);
        }
    }
}
