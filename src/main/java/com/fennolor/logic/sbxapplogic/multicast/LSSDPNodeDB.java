/*
 * Keeps discovered nodes in one process-wide list behind a singleton. addNode admits a node only
 * when its USN is non-empty and not already stored, clearNode and removeNode take nodes out, and
 * findNodeByIp and getNodes read them. updateNode copies changed fields from a fresh node onto
 * each stored node with the same IP.
 */
package com.fennolor.logic.sbxapplogic.multicast;

import android.util.Log;

import java.util.ArrayList;

/**
 * This class Updates the List of nodes
 * Clearing the Nodes and Adding the Nodes to Collection
 */

public class LSSDPNodeDB {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static LSSDPNodeDB instance = new LSSDPNodeDB();
    /**
     * Static, so the list belongs to the class; nodeIps below is per instance, but only the
     * singleton exists because the constructor is private.
     */
    private static ArrayList<LSSDPNodes> nodes = new ArrayList<LSSDPNodes>();
    public ArrayList<String> nodeIps = new ArrayList<String>();

    private LSSDPNodeDB() {
    }

    /**
     * This is Singleton Instance
     *
     * @return lssdpNodes Instance
     */
    public static LSSDPNodeDB getInstance() {
        return instance;
    }

    /**
     * This Method added the Nodes to list of collecion
     *
     * @param lssdpNodes
     * @return
     */
    public boolean addNode(LSSDPNodes lssdpNodes) {
        boolean isNewNode = false;
        // Example: adding a node with USN "u1" while one with "u1" is stored returns false and
        // adds nothing; a node with an empty USN is never added.
        if (!lssdpNodes.getUsn().isEmpty() && !containsIp(lssdpNodes.getUsn())) {
            nodes.add(lssdpNodes);
            isNewNode = true;
        }
        return isNewNode;
    }

    /**
     * Checks whether a node with the given USN is in the collection
     *
     * @param ip_address
     * @return
     */
    public boolean containsIp(String ip_address) {
        boolean contain = false;
        for (LSSDPNodes lssdpNodesTemp : nodes) {
            if (lssdpNodesTemp.getUsn().equals(ip_address)) {
                contain = true;
                break;
            }
        }
        return contain;
    }

    /**
     * This  method gets the List of Nodes
     *
     * @return
     */
    public ArrayList<LSSDPNodes> getNodes() {
        // Returns a shallow copy: callers may add or remove entries without changing the stored
        // list, but the node objects are shared, so setters on them change stored nodes.
        return (ArrayList<LSSDPNodes>) nodes.clone();
    }

    /**
     * Removing Node from DataBase
     *
     * @param lssdpNodes
     */
    public void removeNode(LSSDPNodes lssdpNodes) {
        // Removes by equals, which LSSDPNodes does not override, so only the very same object is
        // matched.
        nodes.remove(lssdpNodes);
    }

    /**
     * Clearing Node from the Handler
     *
     * @param ip_address
     */
    public void clearNode(String ip_address) {
        LibreLogger.log(this, "Clearing the Node " + ip_address);
        // The index steps back after a removal, so adjacent nodes with the same IP are all
        // removed.
        for (int i = 0; i < nodes.size(); i++) {
            LSSDPNodes lssdpNodes = nodes.get(i);
            if (lssdpNodes.getIpAddress().equals(ip_address)) {
                removeNode(lssdpNodes);
                i--;
            }
        }
    }

    /**
     * Returns the first node whose IP matches, or null when none does or the scan throws, in which
     * case the exception is logged.
     */
    public LSSDPNodes findNodeByIp(String ipAddress) {
        try {
            for (int i = 0; i < nodes.size(); i++) {
                LSSDPNodes node = nodes.get(i);
                if (node.getIpAddress().equals(ipAddress)) {
                    return node;
                }
            }
        } catch (Exception e) {
            Log.d("EXCEPTION", "Error while returning the node from ip address");
        }
        return null;
    }

    /**
     * Empties both the node list and nodeIps.
     */
    public void clear() {
        nodes.clear();
        nodeIps.clear();
        ScanningHandler.getInstance();
    }

    /**
     * Reads through getNodes copies, which share node objects, so the setters update the stored
     * nodes. For each node with the same IP, friendly name, state, model and address are replaced
     * when they differ, while zone id and concurrent SSID are replaced only when the new value is
     * non-empty.
     */
    public void updateNode(LSSDPNodes lssdpNodes) {
        int size = LSSDPNodeDB.getInstance().getNodes().size();
        for (int i = 0; i < size; i++) {
            if (LSSDPNodeDB.getInstance().getNodes().get(i).getIpAddress()
                    .equals(lssdpNodes.getIpAddress())) {
                if (!LSSDPNodeDB.getInstance().getNodes().get(i).getFriendlyName()
                        .equals(lssdpNodes.getFriendlyName())) {
                    LSSDPNodeDB.getInstance().getNodes().get(i)
                            .setFriendlyName(lssdpNodes.getFriendlyName());
                }
                if (!LSSDPNodeDB.getInstance().getNodes().get(i).getDeviceState()
                        .equals(lssdpNodes.getDeviceState())) {
                    LSSDPNodeDB.getInstance().getNodes().get(i)
                            .setDeviceState(lssdpNodes.getDeviceState());
                }
                if (!LSSDPNodeDB.getInstance().getNodes().get(i).getModelName()
                        .equals(lssdpNodes.getModelName())) {
                    LSSDPNodeDB.getInstance().getNodes().get(i)
                            .setModelName(lssdpNodes.getModelName());
                }
                if (!LSSDPNodeDB.getInstance().getNodes().get(i).getZoneId()
                        .equals(lssdpNodes.getZoneId()) &&  (!lssdpNodes.getZoneId().equals(""))) {
                    LSSDPNodeDB.getInstance().getNodes().get(i)
                            .setZoneId(lssdpNodes.getZoneId());
                }
                if (!LSSDPNodeDB.getInstance().getNodes().get(i).getConcurrentSsid()
                        .equals(lssdpNodes.getConcurrentSsid()) && (!lssdpNodes.getConcurrentSsid().equals(""))) {
                    LSSDPNodeDB.getInstance().getNodes().get(i)
                            .setConcurrentSsid(lssdpNodes.getConcurrentSsid());
                }
                if (!LSSDPNodeDB.getInstance().getNodes().get(i).getAddress()
                        .equals(lssdpNodes.getAddress())) {
                    LSSDPNodeDB.getInstance().getNodes().get(i)
                            .setAddress(lssdpNodes.getAddress());
                }
                LibreLogger.log(this, LSSDPNodeDB.getInstance().getNodes().get(i).getFriendlyName() + ":" +
                        LSSDPNodeDB.getInstance().getNodes().get(i).getDeviceState() +
                        ":" + LSSDPNodeDB.getInstance().getNodes().get(i).getZoneId() + " : " +
                        LSSDPNodeDB.getInstance().getNodes().get(i).getConcurrentSsid());
            }
        }
    }
}
