/*
 * Singleton that turns LSSDP search responses and NOTIFY messages into LSSDPNodes and keeps one
 * SceneObject per speaker IP. Each message is split into lines, its header names are collected
 * case-insensitively, and the sender's IP is taken from the socket address. A goodbye removes the
 * scene, clears the node from the node DB and posts RemovedLibreDevice. Any other accepted message
 * builds a node and makes sure a scene exists. All access to the scene map is synchronized on this
 * object.
 */
package com.fennolor.logic.sbxapplogic.multicast;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.HashMap;

/**
 * Turns the LSSDP messages that speakers send into nodes, and keeps the scene of each speaker.
 */
public class ScanningHandler {
    private static final ScanningHandler instance = new ScanningHandler();

    /**
     * Public and shared: it is the same LSSDPNodeDB singleton that the goodbye path clears.
     */
    public LSSDPNodeDB nodeDB = LSSDPNodeDB.getInstance();
    private final HashMap<String, SceneObject> sceneMap = new HashMap<String, SceneObject>();

    private ScanningHandler() {
    }

    public static ScanningHandler getInstance() {
        return instance;
    }

    public boolean containsNode(LSSDPNodes node) {
        // The node DB keys nodes by USN.
        return nodeDB.containsIp(node.getUsn());
    }

    public synchronized boolean hasSceneMap(String ipAddress) {
        return sceneMap.containsKey(ipAddress);
    }

    public synchronized boolean removeSceneMap(String ipAddress) {
        return sceneMap.remove(ipAddress) != null;
    }

    /**
     * Reads a search response or NOTIFY ("HTTP/1.1 200 OK" or "NOTIFY * HTTP/1.1", then
     * "Name: value" lines). A goodbye (NTS: ssdp:byebye) removes the speaker and gives null, as
     * does any other message.
     */
    public LSSDPNodes getLSSDPNodeFromMessage(SocketAddress from, String message) {
        // This accepts CRLF or bare LF line ends, and trim drops the blank line that ends the
        // message. An empty message still gives one empty line, which fails the start-line check.
        String[] lines = message.trim().split("\r?\n");
        // Besides the start line, the sender must be an InetSocketAddress, because the speaker's
        // IP is read from it below.
        if (!(lines[0].startsWith("HTTP/1.1 200") || lines[0].startsWith("NOTIFY")) || !(from instanceof InetSocketAddress)) {
            return null;
        }
        HashMap<String, String> headers = new HashMap<String, String>();
        for (String line : lines) {
            // A line is split at its first colon only, so a value that itself contains colons,
            // such as a time like 12:30, stays whole. Lines without a name before the colon,
            // including the start line, are skipped.
            int colon = line.indexOf(':');
            if (colon > 0) {
                // Names are uppercased so "Location" and "LOCATION" both match. If a name appears
                // twice, the later line wins.
                headers.put(line.substring(0, colon).trim().toUpperCase(), line.substring(colon + 1).trim());
            }
        }
        InetSocketAddress address = (InetSocketAddress) from;
        String ipAddress = address.getAddress().getHostAddress();
        if ("ssdp:byebye".equalsIgnoreCase(headers.get("NTS"))) {
            removeSceneMap(ipAddress);
            nodeDB.clearNode(ipAddress);
            BusProvider.getBus().post(new RemovedLibreDevice(ipAddress));
            return null;
        }
        // Missing headers become empty strings through value(), whereas DEVICETYPE and SESSIONID
        // below are passed as null when absent.
        LSSDPNodes node = new LSSDPNodes(address.getAddress(), value(headers, "DEVICENAME"), value(headers, "LOCATION"),
                value(headers, "SERVER"), value(headers, "STATE"), value(headers, "MODELNAME"),
                value(headers, "CACHE-CONTROL"), value(headers, "USN"), value(headers, "ZONEID"),
                value(headers, "CONCURRENT_SSID"));
        node.setNetworkMode(value(headers, "NETMODE"));
        node.setDeviceType(headers.get("DEVICETYPE"));
        node.setSessionId(headers.get("SESSIONID"));
        // Synchronized so that two messages from the same speaker arriving together create one
        // scene. An existing scene is kept, not replaced.
        synchronized (this) {
            if (!sceneMap.containsKey(ipAddress)) {
                sceneMap.put(ipAddress, new SceneObject(ipAddress));
            }
        }
        return node;
    }

    private static String value(HashMap<String, String> headers, String name) {
        String value = headers.get(name);
        return value == null ? "" : value;
    }
}
