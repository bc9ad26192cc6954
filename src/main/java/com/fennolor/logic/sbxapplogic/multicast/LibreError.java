package com.fennolor.logic.sbxapplogic.multicast;

/**
 * Posted on the bus when the LUCI connection to a speaker can't be made.
 */
public class LibreError {
    private final String ipAddress;
    private final String message;

    /**
     * The message is the connection failure's cause as text, or "null" when there is no cause.
     */
    public LibreError(String ipAddress, String message) {
        this.ipAddress = ipAddress;
        this.message = message;
    }
}
