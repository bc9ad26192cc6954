package com.actions.ibluz.factory;

import android.bluetooth.BluetoothDevice;

/**
 * Stand-in for the Actions ibluz SDK's device link (the SDK is not served by any registry): the
 * connection to a Bluz speaker, here a standin.BluzSpeaker registered for the device's address.
 */
public interface IBluzDevice {
    void connect(BluetoothDevice device);

    void release();

    void setOnConnectionListener(OnConnectionListener listener);

    void setOnDiscoveryListener(OnDiscoveryListener listener);

    interface OnConnectionListener {
        void onConnected(BluetoothDevice device);

        void onDisconnected(BluetoothDevice device);
    }

    interface OnDiscoveryListener {
        void onFound(BluetoothDevice device);

        void onConnectionStateChanged(BluetoothDevice device, int state);

        void onDiscoveryStarted();

        void onDiscoveryFinished();
    }
}
