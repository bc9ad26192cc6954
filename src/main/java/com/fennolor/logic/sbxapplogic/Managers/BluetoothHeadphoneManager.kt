/*
 * Keeps app-wide Bluetooth headphone bookkeeping in a companion object, because the private
 * constructor allows no instances. It holds an insertion-ordered map of paired headphones, a map
 * of discovered headphones, the last reported connection state and address, and one listener.
 * Connection reports enter through onConnectionStateChanged and applyHeadphoneState, which update
 * stored state and notify the listener. Paired-count updates go through an observable property
 * whose callback fires the listener.
 */
package com.fennolor.logic.sbxapplogic.Managers

import com.fennolor.lib.protocolmgr.definitions.Models.BluetoothHeadphone
import com.fennolor.lib.protocolmgr.definitions.Models.BluetoothHeadphoneState
import com.fennolor.logic.sbxapplogic.Log
import kotlin.properties.Delegates
import java.util.Collections

class BluetoothHeadphoneManager private constructor() {
    interface BluetoothHeadphoneListener {
        fun onPairedCountChanged()
        fun onConnectionStateChanged(state: BluetoothHeadphoneState)
        fun onConnected()
        fun onConnectingAborted()
    }
    companion object {
        var currentState = BluetoothHeadphoneState.initialising
        var currentAddress = ""
        val pairedHeadphones = linkedMapOf<String, BluetoothHeadphone>()
        val discoveredHeadphones = linkedMapOf<String, BluetoothHeadphone>()
        val tag = "BluetoothHeadphoneManager"
        /**
         * Runs after every assignment, even one that keeps the same value, so calling
         * setPairedCount(2) twice clears inquiryActive and notifies the listener twice.
         */
        val pairedCountDelegate = Delegates.observable(0) { _, _, _ ->
            inquiryActive = false
            this.listener?.onPairedCountChanged()
        }
        private var numberOfBluetoothHeadphonePaired by pairedCountDelegate
        var listener : BluetoothHeadphoneListener? = null
        var inquiryActive = false
        var pagingActive = false

        fun setPairedCount(count : Int)
        {
            this.numberOfBluetoothHeadphonePaired = count
        }
        private fun refreshHeadphoneState(address : String)
        {
            // Only resets when an address was recorded; the first call, while currentAddress is
            // still empty, does nothing.
            if(!currentAddress.equals("",ignoreCase = true))
            {
                val headphone = pairedHeadphones[address]
                if(headphone !== null) {
                    headphone.state = BluetoothHeadphoneState.initialising
                    Log.debug(tag, "connection state has been changed for ${headphone.bluetoothAddress} to state ${headphone.state}")
                }
            }
        }
        // moves the entry for the address to the front, keeping all other entries after it
        private fun keepOnlyHeadphone(address : String)
        {
            // Works because putAll leaves an existing key in place in a LinkedHashMap. After
            // retainAll only the given address is left, and the others are then appended in their
            // old order, so {a,b,c} with b becomes {b,a,c}. An absent address empties the map, and
            // putAll restores it unchanged.
            val copy = LinkedHashMap<String, BluetoothHeadphone>(pairedHeadphones)
            pairedHeadphones.keys.retainAll(Collections.singleton(address))
            pairedHeadphones.putAll(copy)
        }
        fun onConnectionStateChanged(status : BluetoothHeadphoneState, currentHeadphoneAddress: String)
        {
            this.listener?.onConnectionStateChanged(status)
            // Compares against the state from the previous call, before it is overwritten below.
            // Any status other than connected, even a repeated connecting, counts as aborted.
            if((this.currentState == BluetoothHeadphoneState.connecting) && (status != BluetoothHeadphoneState.connected))
            {
                this.listener?.onConnectingAborted()
            }
            if(status == BluetoothHeadphoneState.connected)
            {
                Log.debug(tag,"trigger listener onConnected")
                this.listener?.onConnected()
            }
            // Order matters: refreshHeadphoneState gets the previous address and resets that
            // headphone to initialising, and only then is the new address recorded.
            this.currentState = status
            this.refreshHeadphoneState(this.currentAddress)
            this.currentAddress = currentHeadphoneAddress
        }

        fun updateConnectedHeadphone(address: String,bluetoothHeadphone: BluetoothHeadphone)
        {
            val device = discoveredHeadphones[address]
            if (device != null) {
                device.deviceName = bluetoothHeadphone.deviceName
            }
            else
            {
                Log.debug(tag,"device not found for connection state change, new device is being created")
                // Stores the caller's object itself. When the address already exists, only its
                // name is copied, and the argument's state and levels are dropped.
                discoveredHeadphones[address] = bluetoothHeadphone
            }
        }
        fun applyHeadphoneState(address: String,name: String, state: BluetoothHeadphoneState)
        {
            val headphone = pairedHeadphones[address]
            if(headphone != null)
            {
                headphone.state = state
                // An empty name keeps the stored name.
                if(name != "")
                {
                    headphone.deviceName = name
                }
                keepOnlyHeadphone(address)
                Log.debug(tag,"connection state has been changed for ${headphone.bluetoothAddress} to state ${headphone.state}")

            }
            else if(state == BluetoothHeadphoneState.connected)
            {
                Log.debug(tag,"device not found for connection state change, new device is being created")
                val pairedHeadphone = BluetoothHeadphone(address,name)
                pairedHeadphone.state = state
                pairedHeadphones[address] = pairedHeadphone
                keepOnlyHeadphone(address)
            }
        }
        fun removeHeadphone(address: String)
        {
            pairedHeadphones.remove(address)
        }

        fun updateHeadphoneDevice(address: String,bluetoothHeadphone: BluetoothHeadphone)
        {
            val device = pairedHeadphones[address]
            if (device != null) {
                device.deviceName = bluetoothHeadphone.deviceName
            }
            else
            {
                Log.debug(tag,"device not found for connection state change, new device is being created")
                pairedHeadphones[address] = bluetoothHeadphone
            }
        }

        fun clearPairedHeadphones()
        {
            pairedHeadphones.clear()
        }
    }

}
