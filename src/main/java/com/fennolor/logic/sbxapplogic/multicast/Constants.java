/*
 * Holds the default port number and two empty nested interfaces.
 */
package com.fennolor.logic.sbxapplogic.multicast;

/**
 * Constants
 */

public class Constants {
    /**
     * Default port
     */
    public static int DEFAULT_PORT = 12122;

    public interface ACTION {
    }

    public interface NOTIFICATION_ID {
    }
}
