/*
 * Shows the manual step of speaker Wi-Fi setup: text naming the speaker, one button that opens the
 * system Wi-Fi settings and another that continues setup. While the fragment is resumed, one
 * broadcast receiver handles the app's refresh action and connectivity changes. When Wi-Fi
 * connects to an SSID that SbxWifiSetupManager accepts as a carrier network, it continues setup
 * through MainActivity. Receivers are registered in onResume and unregistered in onPause, with a
 * flag so that repeated calls have no effect.
 */
package com.fennolor.apps.sbconnect;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.SbxWifiSetupManager;
import com.fennolor.logic.sbxapplogic.WifiUtils;

public class WifiSetupManualFragment extends Fragment {

	private SbxDeviceManager deviceManager = null;
	private SbxDevice device = null;
	private boolean receiverRegistered = false;

	private ImageView icon = null; 
	private View row1 = null;
	private TextView row1Text = null;

	private View row2 = null;
	private TextView row2Text = null;

	private View row3 = null;
	private TextView row3Text = null;
	/**
	 * Defaults to AddNewSpeakerFragment.sonicCarrierName; setSpeakerName must run before
	 * onActivityCreated for the row text to use another name.
	 */
	private String speakerName = AddNewSpeakerFragment.sonicCarrierName;
	
	private Button button1 = null;
    private Button button2 = null;

    /**
     * Returns this so the call can chain onto construction, e.g. new
     * WifiSetupManualFragment().setSpeakerName(name).
     */
    public Fragment setSpeakerName(String name) {
    	speakerName = name;
    	return this;
    }
    
	/**
	 * Called on each resume and on each refresh broadcast.
	 */
	public void refreshView() {

	}

	@SuppressLint("HandlerLeak")
	public final Handler handler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {

			// Every message falls through to the default case, so queued messages are ignored.
			switch (msg.what) {
			default:
				break;
			}
		}
	};

	private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Compares against the literal action string, which has to match the filter added in
			// registerReceivers.
			if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW")) {
				Log.debug("SBConnect.WifiSetupManualFragment", "[ACTION_REFRESH_VIEW]");
				refreshView();
			} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				Log.debug("SBConnect.WifiSetupManualFragment", "[mBroadcastListener] recv ConnectivityManager.CONNECTIVITY_ACTION.");

				// getContext is read when the broadcast arrives, which only happens between
				// onResume and onPause while the fragment is attached.
				if (WifiUtils.isWifiConnected(getContext())) {
					final String ssid = WifiUtils.getSsid(getContext());
					Log.debug("SBConnect.WifiSetupManualFragment", "wifi connected ssid " + ssid);
					if (ssid != null) {
						// Only a carrier SSID advances setup; joining any other network leaves
						// this screen showing.
						if (SbxWifiSetupManager.isCarrierSsid(ssid)) {
							MainActivity.continueWifiSetup(getActivity());
						}
					}
				}
			}
		}
	};

	private void registerReceivers() {
		if (!receiverRegistered) {
			IntentFilter filterConsoleChange = new IntentFilter();
			filterConsoleChange.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
			// The receiver is registered once per filter, and the single unregisterReceiver call
			// in unregisterReceivers removes all of its registrations.
			getActivity().registerReceiver(wifiReceiver, filterConsoleChange);

			filterConsoleChange = new IntentFilter();
			filterConsoleChange.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			getActivity().registerReceiver(wifiReceiver, filterConsoleChange);

			receiverRegistered = true;
		}
		receiverRegistered = true;
	}

	private void unregisterReceivers() {
		if (receiverRegistered) {
			// The flag check keeps an unregistered receiver from being unregistered, which would
			// throw IllegalArgumentException.
			getActivity().unregisterReceiver(wifiReceiver);
		}
		receiverRegistered = false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.verbose("SBConnect.WifiSetupManualFragment", "[onActivityCreated]");

		super.onActivityCreated(savedInstanceState);

		deviceManager = AppServices.getInstance().getDeviceManager();
		device = deviceManager.getCurrentDevice();

		icon = (ImageView) getView().findViewById(R.id.icon);
		row1 = getView().findViewById(R.id.row1);
		row1Text = (TextView) getView().findViewById(R.id.row1_text);
		row2 = getView().findViewById(R.id.row2);
		row2Text = (TextView) getView().findViewById(R.id.row2_text);
		row3 = getView().findViewById(R.id.row3);
		// Makes the third row visible and fills it with the addwifi_text3 string formatted with
		// the speaker name.
		if (row3 != null) {
			row3.setVisibility(View.VISIBLE);
		}
		row3Text = (TextView) getView().findViewById(R.id.row3_text);
		if (row3Text != null) {
			row3Text.setText(this.getString(R.string.addwifi_text3, speakerName));
		}

		button1 = (Button) getView().findViewById(R.id.button1);
		if (button1 != null) {
			button1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						// Devices without a Wi-Fi settings activity throw
						// ActivityNotFoundException, which is only printed.
						Intent mainScreenIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
						startActivity(mainScreenIntent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			});
		}

		button2 = (Button) getView().findViewById(R.id.button2);
		if (button2 != null) {
			button2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Continues setup without checking which network is connected, unlike the
					// receiver path.
					MainActivity.continueWifiSetup(getActivity());
				}
			});
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.verbose("SBConnect.WifiSetupManualFragment", "[onConfigurationChanged]");

		super.onConfigurationChanged(newConfig);
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.verbose("SBConnect.WifiSetupManualFragment", "[onCreate]");

		super.onCreate(savedInstanceState);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_add_wifi_speaker, container, false);
	}

	@Override
	public void onDestroy() {
		if (handler!=null)
		{
			// Removes queued messages whose what codes are 0, 1 and 2; onStop does the same.
			for (int i=0; i<3; i++)
			{
				handler.removeMessages(i);
			}
		}

		Log.verbose("SBConnect.WifiSetupManualFragment", "[onDestroy]");

		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		Log.verbose("SBConnect.WifiSetupManualFragment", "[onDestroyView]");

		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		Log.verbose("SBConnect.WifiSetupManualFragment", "[onDetach]");

		super.onDetach();
	}

	@Override
	public void onPause() {
		Log.debug("SBConnect.WifiSetupManualFragment", "[onPause]");

		super.onPause();

		// Pairs with registration in onResume, so broadcasts that arrive while paused are not
		// delivered here.
		unregisterReceivers();
	}

	@Override
	public void onResume() {
		Log.debug("SBConnect.WifiSetupManualFragment", "[onResume]");

		super.onResume();
		// Re-reads the device manager and current device on each resume, then registers receivers
		// before refreshing so that later broadcasts are seen.
		deviceManager = AppServices.getInstance().getDeviceManager();
		device = deviceManager.getCurrentDevice();
		registerReceivers();
		refreshView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.verbose("SBConnect.WifiSetupManualFragment", "[onSaveInstanceState]");

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		Log.verbose("SBConnect.WifiSetupManualFragment", "[onStart]");

		super.onStart();
	}

	@Override
	public void onStop() {
		Log.verbose("SBConnect.WifiSetupManualFragment", "[onStop]");

		super.onStop();

		if (handler!=null) {
			for (int i=0; i<3; i++)
			{
				handler.removeMessages(i);
			}
		}
	}
}
