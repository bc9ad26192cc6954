/*
 * Adapts BLEManager listener callbacks to the SbxSocket contract. onConnectionStateChanged maps
 * BLE connection states onto the shared state codes, and isConnecting and isConnected read those
 * codes back. Scan errors become text that getErrorMessage returns. Each received array goes
 * straight to SbxSppCommandManager.parseIncomingPackets. Outgoing writes and disconnect are passed
 * to bleManager when it is set.
 */
package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.os.Handler;

import com.fennolor.logic.sbxapplogic.BluetoothLE.BLEItem;
import com.fennolor.logic.sbxapplogic.BluetoothLE.BLEManager;

import java.util.ArrayList;

public class SbxSocketBLE extends SbxSocket implements BLEManager.BluetoothLEListener {

    /**
     * Every use in this class checks this field for null first, so while it is null, write,
     * sendBytes and disconnect do nothing.
     */
    private BLEManager bleManager;


    @Override
    public void onConnectionStateChanged (BluetoothDevice device, int newState){
        // newState 2 becomes connected (4), 0 becomes idle (2) and 1 becomes connecting (3). Any
        // other value, such as 3, leaves state unchanged.
        if (newState == 2) {
            state = 4;
        }
        else if (newState == 0) {
            state = 2;
        }
        else if (newState == 1) {
            state = 3;
        }
    }

    @Override
    public void onScanResult (ArrayList < BLEItem > items, ArrayList < BluetoothDevice > deviceList) {

    }

    @Override
    public void onScanStateChanged ( boolean isScanning) {

    }

    @Override
    public void onScanError ( int errorCode) {
        // Each ScanCallback failure constant is stored as its own name, for example
        // SCAN_FAILED_INTERNAL_ERROR. Any other code is stored as "UNKNOWN".
        if (errorCode == ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) {
            errorMessage = "SCAN_FAILED_APPLICATION_REGISTRATION_FAILED";
        }
        else if (errorCode == ScanCallback.SCAN_FAILED_INTERNAL_ERROR) {
            errorMessage = "SCAN_FAILED_INTERNAL_ERROR";
        }
        else if (errorCode == ScanCallback.SCAN_FAILED_ALREADY_STARTED) {
            errorMessage = "SCAN_FAILED_ALREADY_STARTED";
        }
        else if (errorCode == ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED) {
            errorMessage = "SCAN_FAILED_FEATURE_UNSUPPORTED";
        }
        else {
            errorMessage = "UNKNOWN";
        }
    }



    @Override
    public void onReady () {
    }


    /*
                                    Parse incoming bytes callback
     */

    @Override
    public void onDataReceived (byte[] data) {
            // The whole array is parsed, with data.length as the byte count, so data must be
            // non-null and hold exactly the received bytes.
            SbxSppCommandManager.parseIncomingPackets(data, data.length);
    }



        /*
                                        State change callback
                                         */
    @Override
    public void onBleStateChanged (int state){
    }

    @Override
    public void onDisconnected () {

    }

    @Override
    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    @Override
    public synchronized void connect(String address, int port, String pmc)
    {
        try {
            if (bleManager != null) {

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void write(byte[] buffer, int start, int length)
    {
        if (bleManager != null) {
            // start and length are not passed on; bleManager.write receives the whole array, just
            // as it does from sendBytes.
            bleManager.write(buffer);
        }
    }

    @Override
    public synchronized boolean isConnecting()
    {
        return (state == 3);
    }

    @Override
    public synchronized void sendBytes(byte[] buffer)
    {
        if (bleManager != null) {
            bleManager.write(buffer);
        }
    }

    @Override
    public synchronized boolean isConnected()
    {
        return (state == 4);
    }

    @Override
    public synchronized String getErrorMessage()
    {
        return errorMessage;
    }

    @Override
    public synchronized void disconnect()
    {
        // state is not reset here. This class changes state only in onConnectionStateChanged, so
        // it becomes idle when that callback reports newState 0.
        if (bleManager != null) {
            bleManager.disconnect();
        }
    }

}
