package com.actions.ibluz.factory;

import java.util.UUID;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import standin.BluzSpeaker;

/**
 * Stand-in for the Actions ibluz SDK's device factory: links to the standin.BluzSpeaker that is
 * registered for a device's address, answering on the main thread as the SDK does.
 */
public class BluzDeviceFactory {
    public static void setUUID(UUID serviceUuid) {
        // the stand-in link needs no service record
    }

    public static IBluzDevice getDevice(Context context, String type) {
        return new Link();
    }

    /** The link to one speaker; BluzManager reaches the speaker through it. */
    public static class Link implements IBluzDevice {
        private final Handler main = new Handler(Looper.getMainLooper());
        private OnConnectionListener connectionListener;
        public BluzSpeaker speaker;

        @Override
        public void connect(final BluetoothDevice device) {
            final OnConnectionListener listener = connectionListener;
            speaker = BluzSpeaker.find(device.getAddress());
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (listener == null) return;
                    if (speaker != null) listener.onConnected(device);
                    else listener.onDisconnected(device);
                }
            });
        }

        @Override
        public void release() {
            speaker = null;
        }

        @Override
        public void setOnConnectionListener(OnConnectionListener listener) {
            connectionListener = listener;
        }

        @Override
        public void setOnDiscoveryListener(OnDiscoveryListener listener) {
        }
    }
}
