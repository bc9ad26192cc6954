/*
 * Handles media button broadcasts by reading the key event from the intent and logging its code
 * and which media key it matches; it takes no other action. Intents with any other action are
 * ignored.
 */
package com.fennolor.apps.sbconnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class RemoteControlReceiver extends BroadcastReceiver {
    final String logTag = "SBConnect.RemoteControlReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(logTag, " RemoteControlReceiver intent" + intent);
        // The event's action is not checked, so both the press and the release of a key are
        // logged.
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            Log.d(logTag, " RemoteControlReceiver event" + String.valueOf(event.getKeyCode()));
            // The checks are separate ifs, but the key codes all differ, so at most one of them
            // logs for a given event.
            if (KeyEvent.KEYCODE_MEDIA_PLAY == event.getKeyCode()) {

                Log.d(logTag, "KEYCODE_MEDIA_PLAY PRESS");
            }

            if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == event.getKeyCode()) {
                Log.d(logTag, "KEYCODE_MEDIA_PLAY_PAUSE PRESS");
            }

            if (KeyEvent.KEYCODE_MEDIA_NEXT == event.getKeyCode()) {
                Log.d(logTag, "KEYCODE_MEDIA_NEXT PRESS");
            }

            if (KeyEvent.KEYCODE_MEDIA_PREVIOUS == event.getKeyCode()) {
                Log.d(logTag, "KEYCODE_MEDIA_PREVIOUS PRESS");
            }

            if (KeyEvent.KEYCODE_MEDIA_RECORD == event.getKeyCode()) {
                Log.d(logTag, "KEYCODE_MEDIA_RECORD PRESS");
            }

            if (KeyEvent.KEYCODE_MEDIA_STOP == event.getKeyCode()) {
                Log.d(logTag, "KEYCODE_MEDIA_STOP PRESS");
            }

            if (KeyEvent.KEYCODE_MEDIA_REWIND == event.getKeyCode()) {
                Log.d(logTag, "KEYCODE_MEDIA_REWIND PRESS");
            }

            if (KeyEvent.KEYCODE_MEDIA_FAST_FORWARD == event.getKeyCode()) {
                Log.d(logTag, "KEYCODE_MEDIA_FAST_FORWARD PRESS");
            }

        }
    }
}
