package com.fennolor.logic.sbxapplogic.multicast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;

/**
 * LSSDP discovery: sends an M-SEARCH to the search address every few seconds, naming the port of
 * a TCP server (any free port) that the speakers connect back to with their response and later
 * NOTIFYs; the server's EchoServerHandler registers them.
 */
public class ScanThread implements Runnable {
    /**
     * Where the search goes: the LSSDP multicast group by default. A setting, so that a run can
     * point the search at a speaker on this machine.
     */
    public static String searchAddress = "239.255.255.250";
    /**
     * The port on the search address that the M-SEARCH is sent to.
     */
    public static int searchPort = 1800;
    private static final long SEARCH_INTERVAL = 5000;

    private static final ScanThread instance = new ScanThread();

    private ServerBootstrap serverBootstrap;
    private Channel serverChannel;
    private DatagramSocket searchSocket;
    /**
     * False until reset is called. Without reset, run only binds the server and returns.
     */
    private volatile boolean scanning;

    private ScanThread() {
    }

    public static ScanThread getInstance() {
        return instance;
    }

    public void reset() {
        scanning = true;
    }

    @Override
    public void run() {
        try {
            // The server is bound once and reused by later runs until closeSockets clears it.
            if (serverChannel == null) {
                serverBootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(
                        Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
                serverBootstrap.setPipelineFactory(new ChannelPipelineFactory() {
                    @Override
                    public ChannelPipeline getPipeline() {
                        return Channels.pipeline(new EchoServerHandler());
                    }
                });
                serverBootstrap.setOption("reuseAddress", true);
                // Port 0 lets the system pick a free port, and the search names that port in its
                // PORT header.
                serverChannel = serverBootstrap.bind(new InetSocketAddress(0));
            }
            searchSocket = new DatagramSocket();
            byte[] search = ("M-SEARCH * HTTP/1.1\r\n"
                    + "HOST: " + searchAddress + ":" + searchPort + "\r\n"
                    + "ST: urn:schemas-upnp-org:device:DDMSServer:1\r\n"
                    + "PORT: " + ((InetSocketAddress) serverChannel.getLocalAddress()).getPort() + "\r\n\r\n").getBytes();
            while (scanning) {
                searchSocket.send(new DatagramPacket(search, search.length, InetAddress.getByName(searchAddress), searchPort));
                // Waiting on this object lets rescan and stopScanning wake the loop before the
                // interval is up.
                synchronized (this) {
                    wait(SEARCH_INTERVAL);
                }
            }
        } catch (InterruptedException e) {
            LibreLogger.log(this, "Scan interrupted");
        } catch (Exception e) {
            LibreLogger.log(this, "Scan failed: " + e);
        }
    }

    /**
     * Searches again at once.
     */
    public synchronized void rescan() {
        notifyAll();
    }

    public synchronized void stopScanning() {
        scanning = false;
        notifyAll();
    }

    /**
     * Closing the search socket under a running scan makes its next send fail, which ends run.
     */
    public void closeSockets() {
        if (searchSocket != null) {
            searchSocket.close();
            searchSocket = null;
        }
        if (serverChannel != null) {
            serverChannel.close().awaitUninterruptibly();
            serverChannel = null;
        }
    }

    /**
     * Call after closeSockets. The next run then builds a new server bootstrap.
     */
    public void releaseResources() {
        if (serverBootstrap != null) {
            serverBootstrap.releaseExternalResources();
            serverBootstrap = null;
        }
    }
}
