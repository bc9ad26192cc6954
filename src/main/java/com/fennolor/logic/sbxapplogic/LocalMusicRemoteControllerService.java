/*
 * Passes RemoteController callbacks on to a single listener set by the client. The service is its
 * own OnClientUpdateListener and forwards each of the five callbacks to clientUpdateListener,
 * dropping them while none is set. onBind returns the local RCBinder only for the bind action, so
 * the client gets the service object directly, and any other bind goes to
 * NotificationListenerService. start creates the controller once and registers it; stop
 * unregisters it but keeps the instance, so a later start registers the same one again.
 */
package com.fennolor.logic.sbxapplogic;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RemoteController;
import android.os.Binder;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;

/**
 * Notification listener that holds a RemoteController, so that the now-playing metadata of other
 * player apps reaches LocalMusicManager. LocalMusicManager binds it with the action
 * BIND_RC_CONTROL_SERVICE and gets it through RCBinder; the system binds it as a notification
 * listener, which is what lets the RemoteController receive updates.
 */
public class LocalMusicRemoteControllerService extends NotificationListenerService
        implements RemoteController.OnClientUpdateListener {

    /**
     * One binder serves every local bind and always returns this service instance.
     */
    private final IBinder binder = new RCBinder();
    private RemoteController remoteController = null;
    private RemoteController.OnClientUpdateListener clientUpdateListener = null;

    public class RCBinder extends Binder {
        public LocalMusicRemoteControllerService getService() {
            return LocalMusicRemoteControllerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Calling equals on the constant is safe for an intent without an action. The system's
        // bind falls through to the superclass, which the notification listener role relies on.
        if ("com.fennolor.logic.sbxapplogic.BIND_RC_CONTROL_SERVICE".equals(intent.getAction())) {
            return binder;
        }
        return super.onBind(intent);
    }

    /**
     * Registers the remote controller with the audio manager. Without notification access the
     * system refuses the registration, and no updates arrive.
     */
    public void start() {
        try {
            if (remoteController == null) {
                // The service is both the Context and the update listener of the controller.
                remoteController = new RemoteController(this, this);
            }
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // registerRemoteController returns false when the registration is refused; that case
            // is only logged and the controller stays created.
            if (!audioManager.registerRemoteController(remoteController)) {
                Log.debug("SbxAppLogic.LocalMusicRemoteControllerService", "[start] registration refused");
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, so start never throws to its caller.
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            if (remoteController != null) {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // The controller is kept after unregistering, so calling stop before start is a
                // no-op.
                audioManager.unregisterRemoteController(remoteController);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setClientUpdateListener(RemoteController.OnClientUpdateListener listener) {
        // Only one listener is held: a new one replaces the old, and null stops the forwarding.
        clientUpdateListener = listener;
    }

    @Override
    public void onClientChange(boolean clearing) {
        if (clientUpdateListener != null) {
            clientUpdateListener.onClientChange(clearing);
        }
    }

    @Override
    public void onClientPlaybackStateUpdate(int state) {
        if (clientUpdateListener != null) {
            clientUpdateListener.onClientPlaybackStateUpdate(state);
        }
    }

    @Override
    public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs, long currentPosMs, float speed) {
        if (clientUpdateListener != null) {
            clientUpdateListener.onClientPlaybackStateUpdate(state, stateChangeTimeMs, currentPosMs, speed);
        }
    }

    @Override
    public void onClientTransportControlUpdate(int transportControlFlags) {
        if (clientUpdateListener != null) {
            clientUpdateListener.onClientTransportControlUpdate(transportControlFlags);
        }
    }

    @Override
    public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
        if (clientUpdateListener != null) {
            clientUpdateListener.onClientMetadataUpdate(metadataEditor);
        }
    }
}
