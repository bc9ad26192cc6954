package com.fennolor.logic.sbxapplogic.BluetoothLE;

/**
 * A speaker found by a BLE scan, handed to BluetoothLEListener.onScanResult next to its
 * BluetoothDevice.
 */
public class BLEItem {
}
