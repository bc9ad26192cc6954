/*
 * Model of one headphone; equality and hashing use only address and name, not state or levels.
 */
package com.fennolor.lib.protocolmgr.definitions.Models

data class BluetoothHeadphone(val bluetoothAddress: String, var deviceName: String) {
    var state: BluetoothHeadphoneState = BluetoothHeadphoneState.initialising
    var signalLevel = 0
    var batteryLevel = 0
}
