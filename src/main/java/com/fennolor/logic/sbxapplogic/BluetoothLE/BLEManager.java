/*
 * Holds the BluetoothGatt of the current connection and writes packets to one characteristic of
 * the SBX service. BluetoothLEListener is the callback contract for connection, scan, readiness
 * and data events. Both methods are synchronized on the manager, so a write cannot run while
 * disconnect is clearing the gatt.
 */
package com.fennolor.logic.sbxapplogic.BluetoothLE;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;

/**
 * The GATT link to a speaker's SBX service (BLEConstant.parcelServiceUuid). Packets go out on the
 * secondary characteristic. Its events are reported to a BluetoothLEListener such as SbxSocketBLE.
 */
public class BLEManager {

    public interface BluetoothLEListener {
        void onConnectionStateChanged(BluetoothDevice device, int newState);

        void onScanResult(ArrayList<BLEItem> items, ArrayList<BluetoothDevice> deviceList);

        void onScanStateChanged(boolean isScanning);

        void onScanError(int errorCode);

        void onReady();

        void onDataReceived(byte[] data);

        void onBleStateChanged(int state);

        void onDisconnected();
    }

    private BluetoothGatt gatt;

    @SuppressWarnings("MissingPermission")
    public synchronized void write(byte[] data) {
        // With no connection the data is dropped silently. It is also dropped when the service or
        // the characteristic is not found.
        if (gatt == null) {
            return;
        }
        BluetoothGattService service = gatt.getService(BLEConstant.parcelServiceUuid.getUuid());
        if (service != null) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(BLEConstant.secondaryUuid);
            if (characteristic != null) {
                characteristic.setValue(data);
                gatt.writeCharacteristic(characteristic);
            }
        }
    }

    @SuppressWarnings("MissingPermission")
    public synchronized void disconnect() {
        if (gatt != null) {
            // disconnect ends the link and close releases the client. Setting the field to null
            // makes later writes no-ops and a second disconnect harmless.
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }
}
