/*
 * Turns system broadcasts into requests to MainService. It covers Bluetooth adapter, bond, name,
 * link and A2DP/headset profile events, network connectivity changes, boot, screen-on/unlock and
 * locale changes. Each recognised event either only logs, or starts MainService with boolean
 * extras that say what to do: "notify", "refresh_device" plus "bluetooth" or "wifi", or "refresh".
 * The action string is compared against each branch in order, and only the first match runs. An
 * unrecognised action starts the service with no extras at all.
 */
package com.fennolor.apps.sbconnect;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class MainReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent argIntent) {
		String action = argIntent.getAction();
		Log.log("SBConnect.MainReceiver",
				"[onReceive] received intent with action " + action);

		// The adapter branch starts the service for every adapter state change. It does this
		// whatever previousState and state hold, including the -1 they fall back to when the extra
		// is absent.
		if (action
				.equals(android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED)) {
			Log.log("SBConnect.MainReceiver",
					"[onReceive] BluetoothAdapter.ACTION_STATE_CHANGED");

			int previousState = argIntent.getIntExtra(
					android.bluetooth.BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1);
			int state = argIntent.getIntExtra(
					android.bluetooth.BluetoothAdapter.EXTRA_STATE, -1);

			// These are the same three flags that the bond, A2DP and headset branches send, so
			// MainService sees any Bluetooth-side change as the same kind of request.
			Intent intent = new Intent(context, MainService.class);
			intent.putExtra("notify", true);
			intent.putExtra("refresh_device", true);
			intent.putExtra("bluetooth", true);
			context.startService(intent);

		} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
			BluetoothDevice device = argIntent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// When the bond-state extra is missing, it defaults to BOND_NONE, so that intent is
			// treated as "not bonded" and only logs.
			int bondState = argIntent.getIntExtra(
					BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);

			Log.log("SBConnect.MainReceiver",
					"[onReceive] BluetoothDevice.ACTION_BOND_STATE_CHANGED "
							+ bondState);

			// Only a transition into BOND_BONDED with a device present starts the service.
			// BOND_BONDING and a drop back to BOND_NONE only log.
			if (device != null && bondState == BluetoothDevice.BOND_BONDED) { // bond
																				// not
																				// bond_none
				Log.log("SBConnect.MainReceiver",
						"[onReceive] BluetoothDevice.ACTION_BOND_STATE_CHANGED "
								+ device.getName() + "["
								+ device.getAddress() + "]");

				Intent intent = new Intent(context, MainService.class);
				intent.putExtra("notify", true);
				intent.putExtra("refresh_device", true);
				intent.putExtra("bluetooth", true);
				context.startService(intent);
			}
		} else if (BluetoothDevice.ACTION_NAME_CHANGED.equals(action)
				|| "android.bluetooth.device.action.ALIAS_CHANGED".equals(action)) {
			// The name/alias branch matches the alias action as a literal string. Both changes
			// only log and never start the service.
			BluetoothDevice device = argIntent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			Log.log("SBConnect.MainReceiver",
					"[onReceive] BluetoothDevice.ACTION_NAME/ALIAS_CHANGED "
							+ argIntent
									.getStringExtra(BluetoothDevice.EXTRA_NAME));

			if (device != null) {
				Log.log("SBConnect.MainReceiver",
						"[onReceive] BluetoothDevice.ACTION_NAME/ALIAS_CHANGED "
								+ device.getName() + "["
								+ device.getAddress() + "]");
			}

		} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
			// Low-level ACL link events (connected, disconnect requested, disconnected) are logged
			// only. Service refreshes wait for the profile-level broadcasts further down.
			BluetoothDevice device = argIntent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

			if (device != null) {
				Log.log("SBConnect.MainReceiver",
						"[onReceive] BluetoothDevice.ACTION_ACL_CONNECTED "
								+ device.getName() + "["
								+ device.getAddress() + "]");
			}

		} else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED
				.equals(action)) {
			BluetoothDevice device = argIntent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

			if (device != null) {
				Log.log("SBConnect.MainReceiver",
						"[onReceive] BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED "
								+ device.getName() + "["
								+ device.getAddress() + "]");
			}
		} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
			BluetoothDevice device = argIntent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

			if (device != null) {
				Log.log("SBConnect.MainReceiver",
						"[onReceive] BluetoothDevice.ACTION_ACL_DISCONNECTED "
								+ device.getName() + "["
								+ device.getAddress() + "]");
			}

		} else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED
				.equals(action)) {
			// previousState is read here but does not affect the outcome; only the current state
			// and the device decide what happens.
			int previousState = argIntent.getIntExtra(
					BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
			int state = argIntent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
			BluetoothDevice device = argIntent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

			// Intermediate states are filtered out. STATE_CONNECTING is skipped here, and
			// STATE_DISCONNECTING falls through both inner checks. For example, a missing state
			// extra gives -1, which is neither CONNECTED nor DISCONNECTED, so nothing runs.
			if (state != BluetoothA2dp.STATE_CONNECTING) {
				if (device != null && state == BluetoothA2dp.STATE_CONNECTED) {
					Log.log("SBConnect.MainReceiver",
							"[onReceive] BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED CONNECTED "
									+ device.getName() + "["
									+ device.getAddress() + "]");

					// A connect and a disconnect send the identical request, so MainService has to
					// work out the new state itself rather than learn it from the intent.
					Intent intent = new Intent(context, MainService.class);
					intent.putExtra("notify", true);
					intent.putExtra("refresh_device", true);
					intent.putExtra("bluetooth", true);
					context.startService(intent);

				} else if (device != null
						&& state == BluetoothA2dp.STATE_DISCONNECTED) {
					// disconnected.
					Log.log("SBConnect.MainReceiver",
							"[onReceive] BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED DISCONNECTED "
									+ device.getName() + "["
									+ device.getAddress() + "]");

					Intent intent = new Intent(context, MainService.class);
					intent.putExtra("notify", true);
					intent.putExtra("refresh_device", true);
					intent.putExtra("bluetooth", true);
					context.startService(intent);
				}
			}
		} else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED
				.equals(action)) {
			int previousState = argIntent.getIntExtra(
					BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
			int state = argIntent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
			BluetoothDevice device = argIntent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

			// The headset profile follows the same rules as A2DP. Only settled CONNECTED or
			// DISCONNECTED states with a non-null device start the service.
			if (state != BluetoothHeadset.STATE_CONNECTING) {
				if (device != null && state == BluetoothHeadset.STATE_CONNECTED) {
					Log.log("SBConnect.MainReceiver",
							"[onReceive] BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED CONNECTED "
									+ device.getName() + "["
									+ device.getAddress() + "]");

					Intent intent = new Intent(context, MainService.class);
					intent.putExtra("notify", true);
					intent.putExtra("refresh_device", true);
					intent.putExtra("bluetooth", true);
					context.startService(intent);

				} else if (device != null
						&& state == BluetoothHeadset.STATE_DISCONNECTED) {
					// disconnected.
					Log.log("SBConnect.MainReceiver",
							"[onReceive] BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED DISCONNECTED "
									+ device.getName() + "["
									+ device.getAddress() + "]");

					Intent intent = new Intent(context, MainService.class);
					intent.putExtra("notify", true);
					intent.putExtra("refresh_device", true);
					intent.putExtra("bluetooth", true);
					context.startService(intent);
				}
			}
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			Log.log("SBConnect.MainReceiver",
					"[onReceive] recv ConnectivityManager.CONNECTIVITY_ACTION.");

			// A connectivity change uses "wifi" instead of "bluetooth" as its third flag, which
			// separates network-driven refreshes from Bluetooth-driven ones.
			Intent intent = new Intent(context, MainService.class);
			intent.putExtra("notify", true);
			intent.putExtra("refresh_device", true);
			intent.putExtra("wifi", true);
			context.startService(intent);

		} else if (action.equals("android.intent.action.BOOT_COMPLETED")) {
			// At boot only "notify" is set, with no refresh flags, so the service is started
			// without a device refresh request.
			Intent intent = new Intent(context, MainService.class);
			intent.putExtra("notify", true);
			context.startService(intent);

		} else if (action.equals("android.intent.action.SCREEN_ON")
				|| action.equals("android.intent.action.USER_PRESENT")) {
			// Screen-on and user-present (unlock) events both send the same notify-only request as
			// boot.
			Intent intent = new Intent(context, MainService.class);
			intent.putExtra("notify", true);
			context.startService(intent);

		}

		else if (action.equals("android.intent.action.LOCALE_CHANGED")) {
			// locale changed
			Intent intent = new Intent(context, MainService.class);
			intent.putExtra("notify", true);
			// A locale change sends "refresh" rather than "refresh_device", so it asks for a
			// different kind of refresh than the Bluetooth and network branches.
			intent.putExtra("refresh", true);
			context.startService(intent);
		} else {
			// all other actions cause a regular update
			context.startService(new Intent(context, MainService.class));
		}
	}
}
