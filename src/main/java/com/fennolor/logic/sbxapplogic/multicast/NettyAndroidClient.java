/*
 * Opens a Netty 3 client connection to one speaker on thread pools of its own, and blocks the
 * constructing thread until the connect completes or ten seconds pass. On success it keeps the
 * channel and notes the creation time. On failure it releases the pools, posts a LibreError on the
 * bus and throws. Each connection's pipeline first cuts the byte stream into whole LUCI packets at
 * their length field, then hands each packet to a NettyClientHandler bound to the IP. The private
 * constructor makes a placeholder with no channel, which write ignores and close tolerates.
 */
package com.fennolor.logic.sbxapplogic.multicast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.jboss.netty.handler.codec.frame.LengthFieldBasedFrameDecoder;

/**
 * The LUCI TCP connection to one speaker. Incoming packets are cut at their length field and
 * handed to a NettyClientHandler.
 */
public class NettyAndroidClient {
    private static final long CONNECT_TIMEOUT_MS = 10000;

    /**
     * Owns the two cached thread pools; releaseExternalResources on it shuts them down, so a
     * closed client cannot be reused.
     */
    private ClientBootstrap bootstrap;
    private Channel channel;
    /**
     * Zero for a placeholder. It is set only after a successful connect, and setCreationTime lets
     * callers overwrite it.
     */
    private long creationTime;

    private NettyAndroidClient() {
    }

    public NettyAndroidClient(InetAddress address, int port) throws Exception {
        final String ipAddress = address.getHostAddress();
        bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(
                Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
        bootstrap.setOption("tcpNoDelay", true);
        bootstrap.setOption("keepAlive", true);
        bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
            @Override
            public ChannelPipeline getPipeline() {
                return Channels.pipeline(
                        new LengthFieldBasedFrameDecoder(LUCIPacket.HEADER_SIZE + 0xFFFF, 8, 2, 0, 0),
                        new NettyClientHandler(ipAddress));
            }
        });
        // Callers may be on another Netty I/O thread (the discovery server's), where Netty's own
        // await is refused, so the connect is awaited through a listener.
        ChannelFuture future = bootstrap.connect(new InetSocketAddress(address, port));
        final CountDownLatch connected = new CountDownLatch(1);
        future.addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture done) {
                // This fires on success, failure or cancellation alike; the outcome is checked
                // after the wait.
                connected.countDown();
            }
        });
        // The return value is ignored. On a timeout the future is not yet successful, so the code
        // falls through to the failure path.
        connected.await(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        if (!future.isSuccess()) {
            // The pools are released before throwing, because the caller gets no object on which
            // to call close.
            bootstrap.releaseExternalResources();
            BusProvider.getBus().post(new LibreError(ipAddress, String.valueOf(future.getCause())));
            // The cause is kept as the exception's cause; LibreError carries it only as text.
            throw new Exception("LUCI connection to " + ipAddress + " failed", future.getCause());
        }
        channel = future.getChannel();
        creationTime = System.currentTimeMillis();
    }

    /**
     * A placeholder for an address whose connection is still being made.
     */
    public static NettyAndroidClient getDummyInstance() {
        return new NettyAndroidClient();
    }

    public Channel getSocket() {
        return channel;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public void write(byte[] data) {
        // Writes are dropped without notice when there is no channel or it is not connected, which
        // is the case for a placeholder or a closed link.
        if (channel != null && channel.isConnected()) {
            channel.write(ChannelBuffers.wrappedBuffer(data));
        }
    }

    public void close() {
        if (channel != null) {
            channel.close();
        }
        // This also stops the client's thread pools, so this object should be discarded after
        // close.
        if (bootstrap != null) {
            bootstrap.releaseExternalResources();
        }
    }
}
