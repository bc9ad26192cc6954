package com.fennolor.logic.sbxapplogic.multicast;

import android.util.Log;

/**
 * Logs the multicast and LUCI traffic under the caller's name.
 */
public class LibreLogger {
    /**
     * A String tag is used as it is; any other tag gives its simple class name. The tag must not
     * be null.
     */
    public static void log(Object tag, String message) {
        Log.d(tag instanceof String ? (String) tag : tag.getClass().getSimpleName(), message);
    }
}
