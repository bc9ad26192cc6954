/*
 * Netty upstream handler for one speaker connection, created per pipeline with that speaker's IP.
 * Each frame handed to it by the length-field decoder is copied into a fresh byte array and posted
 * on the bus as NettyData. The copy means receivers do not share Netty's buffer. Errors are logged
 * and close the channel.
 */
package com.fennolor.logic.sbxapplogic.multicast;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;

/**
 * Receives the LUCI packets of one speaker and posts each on the bus as NettyData.
 */
public class NettyClientHandler extends SimpleChannelHandler {
    private final String ipAddress;

    public NettyClientHandler(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
        ChannelBuffer buffer = (ChannelBuffer) e.getMessage();
        // The frame decoder delivers exactly one complete packet per event, so the whole readable
        // part is one LUCI packet.
        byte[] message = new byte[buffer.readableBytes()];
        buffer.readBytes(message);
        LibreLogger.log(this, "LUCI packet from " + ipAddress + " of " + message.length + " bytes");
        BusProvider.getBus().post(new NettyData(ipAddress, message));
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
        LibreLogger.log(this, "LUCI connection to " + ipAddress + " failed: " + e.getCause());
        // Closing makes the channel report not connected, so LUCIControl's next send opens a new
        // connection.
        e.getChannel().close();
    }
}
