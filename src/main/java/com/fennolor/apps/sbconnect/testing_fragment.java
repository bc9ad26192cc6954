/*
 * A debug screen that sends commands to the current device's remote manager and shows a payload
 * size that the device reports back. The device manager and current device are fetched from
 * AppServices in onActivityCreated and again in each onResume, and the buttons are wired in
 * initialize. A click sends a request, but the label changes only later, when a
 * REFRESH_MAX_PAYLOAD_SIZE broadcast arrives. The receiver for that broadcast is registered from
 * onResume to onPause, so replies that arrive while the fragment is paused are not shown.
 */
package com.fennolor.apps.sbconnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

/**
 *  Debug fragment for querying the max payload size and switching the device mode.
 */
public class testing_fragment extends Fragment {
    private static final String TAG = "SBConnect.testing_fragment";

    // Variable
    private SbxDeviceManager    deviceManager       = null;
    private SbxDevice           device              = null;
    /**
     * Guards the register and unregister calls, so that repeated onResume or onPause calls do not
     * register the receiver twice or unregister one that is not registered.
     */
    private boolean             receiverRegistered = false;

    // UI
    private Button maxPayloadButton;
    private Button modeCompButton;
    private Button modeAuxButton;
    private Button modeBtButton;
    private Button modeUsbButton;
    private TextView payloadSizeText;

    /**
     * Registers against the host activity, so it needs getActivity() to be non-null. That holds
     * between onResume and onPause, where it is called.
     */
    private void registerRefreshReceiver() {
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_MAX_PAYLOAD_SIZE");
            getActivity().registerReceiver(refreshReceiver, intentFilter);
        }
        receiverRegistered = true;
    }

    private void unregisterRefreshReceiver() {
        if (receiverRegistered)
            getActivity().unregisterReceiver(refreshReceiver);
        receiverRegistered = false;
    }

    /**
     * Needs the inflated view from onCreateView, because getView() is dereferenced. It runs from
     * both onActivityCreated and onResume, which only replaces the same shared listener on each
     * button.
     */
    public void initialize() {
        Log.d(TAG, "onInitialize");
        maxPayloadButton = (Button) getView().findViewById(R.id.btn_get_max_payload);
        modeCompButton = (Button) getView().findViewById(R.id.btn_set_mode_comp);
        modeAuxButton = (Button) getView().findViewById(R.id.btn_set_mode_aux);
        modeBtButton = (Button) getView().findViewById(R.id.btn_set_mode_bt);
        modeUsbButton = (Button) getView().findViewById(R.id.btn_set_mode_usb);
        payloadSizeText = (TextView)getView().findViewById(R.id.payload_size);

        maxPayloadButton.setOnClickListener(clickListener);
        modeCompButton.setOnClickListener(clickListener);
        modeAuxButton.setOnClickListener(clickListener);
        modeBtButton.setOnClickListener(clickListener);
        modeUsbButton.setOnClickListener(clickListener);
    }

    /**
     * One listener serves all five buttons and branches on the view id. Each branch does nothing
     * when deviceManager is null.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch(view.getId()) {
                case R.id.btn_get_max_payload:
                    if (deviceManager != null) {
                        // The returned value is not used here. The label is refreshed only through
                        // refreshReceiver.
                        deviceManager.getRemoteManager().getMaxPayloadSize();
                        Log.d(TAG, "getMaxPayloadSize");
                    }
                    break;
                case R.id.btn_set_mode_comp:
                    if (deviceManager != null) {
                        // Each mode button passes a fixed integer to setDeviceMode. The log text
                        // after each call names the mode that the integer selects.
                        deviceManager.getRemoteManager().setDeviceMode(5);
                        Log.d(TAG, "setDeviceMode USBSPK");
                    }
                    break;
                case R.id.btn_set_mode_aux:
                    if (deviceManager != null) {
                        deviceManager.getRemoteManager().setDeviceMode(3);
                        Log.d(TAG, "setDeviceMode AUX");
                    }
                    break;
                case R.id.btn_set_mode_bt:
                    if (deviceManager != null) {
                        deviceManager.getRemoteManager().setDeviceMode(0);
                        Log.d(TAG, "setDeviceMode BLUETOOTH");
                    }
                    break;
                case R.id.btn_set_mode_usb:
                    if (deviceManager != null) {
                        deviceManager.getRemoteManager().setDeviceMode(2);
                        Log.d(TAG, "setDeviceMode USBHOST");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Ignores any action other than the refresh action.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_MAX_PAYLOAD_SIZE")) {
                Log.d(TAG, "ACTION_REFRESH_MAX_PAYLOAD_SIZE");
                if (device != null) {
                    if (payloadSizeText!= null) {
                        // Reads maxPayloadSize from the device captured in the latest onResume,
                        // not from the intent. If the current device changed after that, the old
                        // device's value is shown.
                        payloadSizeText.setText("Max Payload size : " + String.valueOf(device.maxPayloadSize));
                    }
                }
            }
        }
    };

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
        deviceManager = AppServices.getInstance().getDeviceManager();
        device = deviceManager.getCurrentDevice();

        initialize();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_testing, container, false);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

    @Override
    public void onPause() {
        super.onPause();
        unregisterRefreshReceiver();
    }

	@Override
	public void onResume() {
		super.onResume();

        // Re-reads the device here so that a device switched while the fragment was paused is
        // picked up before the receiver starts showing its payload size.
        deviceManager = AppServices.getInstance().getDeviceManager();
        device = deviceManager.getCurrentDevice();

        registerRefreshReceiver();
        initialize();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

}
