/*
 * Handles Netty channel events from speakers. Each received message is decoded to text, parsed
 * into a node by the scanning handler, and passed to createOrUpdateDevice. That method keeps one
 * client socket per IP in LUCIControl.luciSocketMap, rebuilding, refreshing or creating it. It
 * then reports the node to the static callback and, for nodes not yet known, posts it on the bus
 * and adds it to the node database. The context last seen for each IP is kept in
 * LUCIControl.channelHandlerContextMap and dropped on close, disconnect or exception only when the
 * event's channel is the one stored.
 */
package com.fennolor.logic.sbxapplogic.multicast;

import android.util.Log;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ChildChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelHandler;

/**
 * This Class is Handling The Data received from the Netty Framework
 * and registers newly found devices through the Scanning Handler
 */
public class EchoServerHandler extends SimpleChannelHandler {

    public ScanningHandler scanningHandler;
    /**
     * Null until a channel connects; each successful connect replaces it with a handler for the
     * newly connected host.
     */
    public NettyClientHandler clientHandler;
    private static String TAG = "EchoServerHandler";

    /**
     * Shared by every handler instance, so setCallback replaces it for all of them; while it is
     * null createOrUpdateDevice skips the report.
     */
    private static nodesCallback callback;

    public static void setCallback(EchoServerHandler.nodesCallback _callback) {
        callback = _callback;
    }

    public interface nodesCallback {
        void onDeviceFound(String ipAddress, String friendlyName, String networkMode, String deviceState);
    }

    /**
     * Takes the scanning handler's shared instance, which parses messages and tracks known nodes.
     */
    public EchoServerHandler() {
        scanningHandler = ScanningHandler.getInstance();
    }

    /**
     * Compares the event's channel id with the id of the context stored for the address; callers
     * check containsKey first, since a missing entry would make get return null here. True means
     * the event belongs to the channel on record, so removing that entry cannot drop a newer
     * connection's context.
     */
    private boolean matchesChannel(ChannelHandlerContext context, String address) {
        boolean status = false;
        if (context.getChannel().getId() == LUCIControl.channelHandlerContextMap.get(address).getChannel().getId()) {
            LibreLogger.log(this, "EchoServerHandlerChannel is broken " + address + "id as " + context.getChannel().getId() + "but its  Matched with " + LUCIControl.channelHandlerContextMap.get(address).getChannel().getId());
            status = true;
        } else {
            LibreLogger.log(this, "EchoServerHandlerChannel is broken " + address + "id as " + context.getChannel().getId() + "but its Not Matched with " + LUCIControl.channelHandlerContextMap.get(address).getChannel().getId());
            status = false;
        }
        return status;
    }

    /**
     * Picks one of three paths from the socket map's entry for the node's IP, then reports the
     * node and registers it if it is new.
     */
    private void createOrUpdateDevice(LSSDPNodes lssdpNodes) {
        NettyAndroidClient hsSocketCreation = null;
        if (LUCIControl.luciSocketMap.containsKey(lssdpNodes.getIpAddress())) {
            NettyAndroidClient ipSocket = LUCIControl.luciSocketMap.get(lssdpNodes.getIpAddress());
            // Age counts from the last creation-time stamp, and the refresh branch below restamps
            // it on each notification. Example: stamped at 10000 ms, a session "1" notification at
            // 16000 ms gives 6000 > 5000 and rebuilds the socket, while one at 13000 ms gives 3000
            // and only restamps.
            long socketAgeMillis = System.currentTimeMillis() - ipSocket.getCreationTime();
            if (lssdpNodes.getSessionId() != null && lssdpNodes.getSessionId().equals("1") && socketAgeMillis > 5000) {
                LibreLogger.log(this,
                        "In Create Or Update My New Device for the FirstNotification is 1 and " +
                                "CreationTimeMills's Difference is 5s for Ipaddress -->" +
                                " " + lssdpNodes.getIpAddress() + "And Name of the Device is " + lssdpNodes.getFriendlyName());
                // The old socket is closed and dropped, and the node's scene map and database
                // entries cleared, before a fresh socket to port 7777 takes its place.
                LUCIControl.luciSocketMap.get(lssdpNodes.getIpAddress()).close();
                LUCIControl.luciSocketMap.remove(lssdpNodes.getIpAddress());
                removeNode(lssdpNodes);
                try {
                    hsSocketCreation = new NettyAndroidClient(lssdpNodes.getAddress(), 7777);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If construction threw, nothing is stored for this IP, so the next notification
                // takes the new-device branch and tries again.
                if (hsSocketCreation != null) {
                    LUCIControl.luciSocketMap.put(lssdpNodes.getIpAddress(), hsSocketCreation);
                }
                // Registers a new control object for the IP once the socket map has been updated.
                LUCIControl hsLuciControl = new LUCIControl(lssdpNodes.getIpAddress());
                hsLuciControl.register();
                LSSDPNodes node = LSSDPNodeDB.getInstance().findNodeByIp(lssdpNodes.getIpAddress());
                // Waits 250 ms only when the database holds a node for this IP with a device type
                // set.
                if (node != null && node.getDeviceType() != null) {
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                LibreLogger.log(this,
                        "In Create Or Update My New Device for the FirstNotification is 0 or " +
                                "CreationTimeMills's Difference is less than 5s for Ipaddress -->" +
                                " " + lssdpNodes.getIpAddress() + "And Name of the Device is " + lssdpNodes.getFriendlyName());
                // Socket is recent or the session id is not "1": the existing socket is kept and
                // its creation time restamped, which restarts the 5 s age check.
                hsSocketCreation = LUCIControl.luciSocketMap.get(lssdpNodes.getIpAddress());
                hsSocketCreation.setCreationTime(System.currentTimeMillis());
                LUCIControl.luciSocketMap.put(lssdpNodes.getIpAddress(), hsSocketCreation);
            }
        } else {
            LibreLogger.log(this,
                    "In Create Or Update My New Device for the LuciSocket is Not availabe for the " +
                            "ipddress --> " + lssdpNodes.getIpAddress() + "And Name of the Device is " + lssdpNodes.getFriendlyName());
            // The placeholder goes in before construction, so any lookup for this IP while the
            // socket is built finds an entry and takes the existing-socket path rather than
            // starting a second build.
            LUCIControl.luciSocketMap.put(lssdpNodes.getIpAddress(), NettyAndroidClient.getDummyInstance());
            LibreLogger.log(this, "Socket Creating for Ip " + lssdpNodes.getIpAddress() + " as a DummyInstance ");

            try {
                hsSocketCreation = new NettyAndroidClient(lssdpNodes.getAddress(), 7777);
                LibreLogger.log(this, "Socket Created for Ip " + lssdpNodes.getIpAddress() + " Printing From NettyAndroidClient Socket  " + hsSocketCreation.getSocket());
                hsSocketCreation.setCreationTime(System.currentTimeMillis());
                LUCIControl.luciSocketMap.put(lssdpNodes.getIpAddress(), hsSocketCreation);
                LUCIControl hsLuciControl = new LUCIControl(lssdpNodes.getIpAddress());
                hsLuciControl.register();
                LSSDPNodes node = LSSDPNodeDB.getInstance().findNodeByIp(lssdpNodes.getIpAddress());
                if (node != null && node.getDeviceType() != null) {
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                LibreLogger.log(this, "Socket Created for Ip 2 " + lssdpNodes.getIpAddress() + " Printing From " +
                        "NettyAndroidClient Socket  " + hsSocketCreation.getSocket());
            } catch (Exception e) {
                e.printStackTrace();
                LibreLogger.log(this, "Socket creation Failed in EchoServerHandler " + lssdpNodes.getIpAddress());
                LUCIControl.luciSocketMap.remove(lssdpNodes.getIpAddress());
                Log.e("Scan_Netty", "Socket creation not required in  EchoServerHandler" + lssdpNodes.getIpAddress());
            }
        }

        Log.d(TAG, " getIP " + lssdpNodes.getIpAddress() + " friendly name " + lssdpNodes.getFriendlyName() + " network mode " + lssdpNodes.getNetworkMode());

        // Each field is converted and trimmed; a null field throws, the exception is printed and
        // the callback skipped, but registration below still runs.
        try {
            if (callback != null) {
                String IP = lssdpNodes.getIpAddress().toString().trim();
                String friendlyName = lssdpNodes.getFriendlyName().toString().trim();
                String networkMode = lssdpNodes.getNetworkMode().toString().trim();
                String deviceState = lssdpNodes.getDeviceState().toString().trim();
                callback.onDeviceFound(IP, friendlyName, networkMode, deviceState);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registration needs an IP and a device state; nodes the scanning handler already holds
        // are not registered again.
        if (lssdpNodes != null && lssdpNodes.getIpAddress() != null && lssdpNodes.getDeviceState() != null) {
            // Node is discovered for the first time, so register the device
            if (!scanningHandler.containsNode(lssdpNodes)) {
                LibreLogger.log(this, "New Node is Found For the ipAddress " + lssdpNodes.getIpAddress());
                // Nodes without a USN are only logged; the node database also rejects an empty USN
                // and deduplicates by USN.
                if (!lssdpNodes.getUsn().isEmpty()) {
                    // Posted from a Netty worker thread, delivery is queued to the main looper, so
                    // subscribers may run after addNode below.
                    BusProvider.getBus().post(lssdpNodes);
                    scanningHandler.nodeDB.addNode(lssdpNodes);
                } else LibreLogger.log(this, "USN is Empty " + lssdpNodes.getIpAddress());
            }
        }

    }

    /**
     * Clears the IP's scene map if one exists, then removes every node with that IP from the
     * database; a failure in the scene-map step is logged and does not stop the clearing.
     */
    public void removeNode(LSSDPNodes lssdpNodes) {
        String ipAddress = lssdpNodes.getIpAddress();
        LSSDPNodeDB instance = LSSDPNodeDB.getInstance();
        try {
            if (ScanningHandler.getInstance().hasSceneMap(ipAddress))
                LibreLogger.log(this, "Removing the Corresponding SceneMap Fro CentralDB status is " + ScanningHandler.getInstance()
                        .removeSceneMap(ipAddress) + " " +
                        "For the ip is " + ipAddress);
        } catch (Exception e) {
            LibreLogger.log(this, "Removing the Corresponding SceneMap Fro CentralDB statusRemoval Exception ");
        }
        instance.clearNode(ipAddress);
    }

    /**
     * After the base class handles the event, the stored context for this IP is closed and removed
     * only if it belongs to this same channel.
     */
    @Override
    public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        super.channelClosed(ctx, e);
        InetSocketAddress remoteINET = ((InetSocketAddress) e.getChannel().getRemoteAddress());
        InetAddress inetaddres = remoteINET.getAddress();
        LibreLogger.log(this, "Channel Closed For the Ip " + inetaddres.getHostAddress() + "for the Channel id is " + e.getChannel().getId());
        if (LUCIControl.channelHandlerContextMap.containsKey(inetaddres.getHostAddress()) && matchesChannel(ctx, inetaddres.getHostAddress())) {
            LUCIControl.channelHandlerContextMap.get(inetaddres.getHostAddress()).getChannel().close();
            LUCIControl.channelHandlerContextMap.remove(inetaddres.getHostAddress());
        }
    }

    @Override
    public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        super.channelConnected(ctx, e);
        // Options and the client handler are set only when the remote address is an IP socket
        // address; otherwise a debug line is all that happens.
        if (e.getChannel().getRemoteAddress() instanceof InetSocketAddress) {
            Log.d("LSSDP", "socket connected successfully");
            InetSocketAddress remoteINET = ((InetSocketAddress) e.getChannel().getRemoteAddress());
            InetAddress inetaddres = remoteINET.getAddress();
            LibreLogger.log(this, "Channel Connected For the Ip " + inetaddres.getHostAddress() + "for the Channel id is " + ctx.getChannel().getId());
            // Keep-alive, address reuse and no-delay are set on the connected channel before
            // clientHandler is replaced with one for the remote host.
            ctx.getChannel().getConfig().setOption("child.keepAlive", true);
            ctx.getChannel().getConfig().setOption("child.reuseaddress", true);
            ctx.getChannel().getConfig().setOption("child.tcpNoDelay", true);
            ctx.getChannel().getConfig().setOption("child.tcpNoDelay", true);
            clientHandler = new NettyClientHandler(inetaddres.getHostAddress());
        } else Log.d("LSSDP", "socket NOT connected successfully");
    }

    /**
     * Same rule as channelClosed: only the context stored for this very channel is closed and
     * removed.
     */
    @Override
    public void channelDisconnected(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        super.channelDisconnected(ctx, e);
        InetSocketAddress remoteINET = ((InetSocketAddress) e.getChannel().getRemoteAddress());
        InetAddress inetaddres = remoteINET.getAddress();
        LibreLogger.log(this, "Channel Disconnected For the Ip " + inetaddres.getHostAddress() + "for the Channel id is " + e.getChannel().getId());
        if (LUCIControl.channelHandlerContextMap.containsKey(inetaddres.getHostAddress()) && matchesChannel(ctx, inetaddres.getHostAddress())) {
            LUCIControl.channelHandlerContextMap.get(inetaddres.getHostAddress()).getChannel().close();
            LUCIControl.channelHandlerContextMap.remove(inetaddres.getHostAddress());
        }

    }

    /**
     * This and closeRequested only defer to the base class.
     */
    @Override
    public void childChannelClosed(ChannelHandlerContext ctx, ChildChannelStateEvent e) throws Exception {
        super.childChannelClosed(ctx, e);
    }

    @Override
    public void closeRequested(ChannelHandlerContext ctx, ChannelStateEvent e) throws Exception {
        super.closeRequested(ctx, e);

    }

    /**
     * The base method is not called, so the exception is not passed further up the pipeline; the
     * stored context for the IP is closed and removed when it belongs to this channel.
     */
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
        System.out.println(" EXCEPTION CaUGHT ++ " + e.getCause().toString());
        InetSocketAddress remoteINET = ((InetSocketAddress) e.getChannel().getRemoteAddress());
        InetAddress inetaddres = remoteINET.getAddress();
        LibreLogger.log(this, "Exception  Caught For the Ip " + inetaddres.getHostAddress() + "as" + e.getCause().getMessage());
        if (LUCIControl.channelHandlerContextMap.containsKey(inetaddres.getHostAddress()) && matchesChannel(ctx, inetaddres.getHostAddress())) {
            LUCIControl.channelHandlerContextMap.get(inetaddres.getHostAddress()).getChannel().close();
            LUCIControl.channelHandlerContextMap.remove(inetaddres.getHostAddress());
        }
    }

    @Override
    public void messageReceived(final ChannelHandlerContext ctx, MessageEvent e) {
        InetSocketAddress remoteINET = ((InetSocketAddress) e.getChannel().getRemoteAddress());
        InetAddress inetaddres = remoteINET.getAddress();
        // Every message, not only NOTIFY, records this context as the IP's current one, keyed by
        // host address.
        LUCIControl.channelHandlerContextMap.put("" + inetaddres.getHostAddress(), ctx);
        LibreLogger.log(this, "Response Message Received ");
        final ChannelBuffer cb = (ChannelBuffer) e.getMessage();
        LibreLogger.log(this, "Response Message Received " + " +Successfull");
        // Decodes the buffer's whole backing array with the platform default charset.
        final String message = new String((cb.array()));
        LibreLogger.log(this, "Response Received From Speaker " + e.getRemoteAddress() + "From Port Number" + ctx.getChannel().getRemoteAddress() + " and Message is " + message);
        if (message.contains("NOTIFY")) {
            LibreLogger.log(this, "Notify is updating For the IpAddress " + inetaddres.getHostAddress() + "for the Channel id is " + ctx.getChannel().getId());
            ctx.getChannel().getConfig().setOption("child.keepAlive", true);
            ctx.getChannel().getConfig().setOption("child.reuseaddress", true);
            ctx.getChannel().getConfig().setOption("child.tcpNoDelay", true);
            LUCIControl.channelHandlerContextMap.put(inetaddres.getHostAddress(), ctx);
        }
        // Parsing is left to the scanning handler; a null result means the message gave no node
        // and nothing further happens.
        LSSDPNodes lssdpNodeTemp = scanningHandler.getLSSDPNodeFromMessage(e.getRemoteAddress(), message);
        if (lssdpNodeTemp != null) createOrUpdateDevice(lssdpNodeTemp);
    }
}
