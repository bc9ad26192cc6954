package com.fennolor.logic.sbxapplogic.multicast;

/**
 * The playback scene of one speaker, kept by the ScanningHandler per IP address.
 */
public class SceneObject {
    /**
     * The speaker's IP address, the key under which its scene is kept.
     */
    public String ipAddress;

    public SceneObject(String ipAddress) {
        this.ipAddress = ipAddress;
    }
}
