/*
 * Runs a Wi-Fi setup wizard for a networked device. It confirms the phone has joined a home
 * network and asks for that network's password. It then joins the device's setup network, sends it
 * the home credentials through SbxWifiSetupManager, returns to the home network and polls until
 * the configured device reports as connected. Progress lives in setupState: each step sets it and
 * calls updateSetupView to redraw the card, and any failure calls showFailedState, which picks
 * recovery buttons by the step that failed. Every delay, timeout and poll is a message on one
 * Handler, and each sender clears pending copies before queuing, so later steps replace earlier
 * timers. onResume registers the broadcast receiver and resumes or restarts the wizard; onPause
 * and onDestroy undo that.
 */
package com.fennolor.apps.sbconnect;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.SbxConnectionManager;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.SbxWifiSetupManager;
import com.fennolor.logic.sbxapplogic.WifiUtils;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class WifiSetupFragment extends Fragment
{
    private static String TAG = "SBConnect.WifiSetupFragment";

    // Constants / Definitions ...
    private static final int MSG_START = 0x0001;
    /**
     * Message codes for the handler below. The values 1 to 7 fall inside the 0 to 7 range that
     * onDestroy clears.
     */
    private static final int MSG_BACK = 0x0002;
    private static final int MSG_SHOW_SSID_DIALOG = 0x0003;
    private static final int MSG_CONNECT_SPP = 0x0004;
    private static final int MSG_TIMEOUT = 0x0005;
    private static final int MSG_SHOW_PROGRESS = 0x0006;
    private static final int MSG_HIDE_PROGRESS = 0x0007;

    /**
     * These two bound the MSG_CONNECT_SPP poll. Each poll adds 5000 while elapsedMs < timeoutMs,
     * so starting from 0 and 60000 there are 12 reschedules, and the 13th poll, at elapsedMs
     * 60000, shows failure.
     */
    private int elapsedMs = 0;
    private int timeoutMs = 60000;

    /**
     * Set in onActivityCreated. Only isSmallScreen is read, to choose 14 or 18 sp text in the
     * key-index spinner.
     */
    private boolean isLandscapeLargeScreen = false;
    private boolean isPortraitLargeScreen = false;
    private boolean isSmallScreen = true;

    /**
     * Re-fetched in onActivityCreated and onResume. device is also overwritten in MSG_CONNECT_SPP
     * with the manager's current device.
     */
    private SbxDeviceManager deviceManager = null;
    private SbxDevice device = null;
    /**
     * Guards the receiver so onResume registers it once and onPause unregisters it only when
     * registered.
     */
    private boolean receiverRegistered = false;

    private SbxConnectionManager connectionManager = null;
    private ArrayList<SbxConnectionManager.Device> connectedDevices = new ArrayList<>();
    private ArrayList<SbxConnectionManager.Device> discoveredDevices = new ArrayList<>();
    /**
     * Set when discovery is started by reconnectDevice and cleared when it is stopped.
     */
    private boolean connectionListening = false;
    /**
     * Home network details are captured when the home Wi-Fi step succeeds, sent to the device by
     * sendWifiSetup, and reused by the connectivity receiver to rejoin home. securityType holds a
     * WifiUtils KEY_ constant, keyIndex is 1 to 4, and networkId is passed to
     * connectWifiNetworkId.
     */
    private String homeSsid = "";
    private String homePassword = "";
    private int securityType = 0;
    private int keyIndex = 1;
    private int networkId = WifiConfiguration.INVALID_NETWORK_ID;

    private SbxWifiSetupManager wifiSetupManager = null;

    /**
     * Both dialogs are tracked so that a new one dismisses the old one and onDestroy can close any
     * still open. Each dialog callback nulls its own field.
     */
    private AlertDialog passwordDialog = null;
    private AlertDialog ssidDialog = null;
    private String deviceNamePrefix = null;
    /**
     * setupDeviceSsid is the setup network that was joined, and setupDeviceAddress is its last six
     * characters. Those six characters are later matched inside device names.
     */
    private String setupDeviceAddress = null;
    private String setupDeviceSsid = null;
    /**
     * waitingForDevice is true from setup success until the first poll or a home-network
     * connectivity event. devicePending stays true until the device is seen connected, and it
     * gates reconnectDevice and the OnDeviceConnected shortcut.
     */
    private boolean waitingForDevice = false;
    private boolean devicePending = false;

    // Device Info ...
    private int deviceType = 0;
    /**
     * Snapshot of the current device taken in onActivityCreated. sendDeviceState puts it back when
     * the user leaves mid-setup: deviceAddress is copied from and back to model, and deviceExtra
     * to and from token.
     */
    private String deviceName = null;
    private String deviceAddress = null;
    private String deviceExtra = null;
    private BluetoothDevice bluetoothDevice = null;
    private boolean deviceReady = false;

    // UI Components ...
    private ProgressBar progressBar = null;
    /**
     * Found in onActivityCreated. Every later use null-checks them, so a missing view only skips
     * that update.
     */
    private ImageView iconView = null;
    private ImageView imageView = null;
    private TextView titleView = null;
    private TextView descriptionView = null;
    private View manualButton = null;
    private Button primaryButton = null;
    private Button secondaryButton = null;

    // Setup States ...
    private int setupState = 0;
    private static final int STATE_FIRST = 0;
    private static final int STATE_DETECT_WIFI = 1;
    private static final int STATE_SELECT_AVATAR = 2;
    private static final int STATE_MANUAL_SETUP = 3;
    private static final int STATE_CONFIGURE_AVATAR = 4;
    private static final int STATE_CONNECTING = 5;
    private static final int STATE_CONNECTED = 6;
    /**
     * Set by showFailedState and cleared by updateSetupView. onResume reads it to decide whether
     * to redraw the failure view or the progress view.
     */
    private boolean setupFailed = false;

    // Return to previous page, optionally after a delay ...
    private void scheduleBack(int delayMs)
    {
        // Any pending MSG_BACK is removed first, so only one back navigation is queued. A delay of
        // 0 or less posts the message at once instead of delayed.
        if (handler != null) {
            handler.removeMessages(MSG_BACK);
            if (delayMs > 0)
                handler.sendEmptyMessageDelayed(MSG_BACK, delayMs);
            else
                handler.sendEmptyMessage(MSG_BACK);
        }
    }

    private void setStatusText(int textResId, int colorResId)
    {
        // The second argument goes straight to setTextColor, so it must be a resolved color value,
        // as the only caller passes, and not a resource id.
        if (descriptionView != null) {
            descriptionView.setText(textResId);
            descriptionView.setTextColor(colorResId);
        }
    }

    private boolean isAvatarSsid(String ssid)
    {
        // A null SSID returns false without calling isCarrierSsid.
        return ((ssid == null) ? false : SbxWifiSetupManager.isCarrierSsid(ssid));
    }

    /**
     * Redraws the card for setupState and clears setupFailed. The four in-progress states show the
     * spinner through MSG_SHOW_PROGRESS with the primary button hidden and given an empty
     * listener; they differ only in title. STATE_CONNECTED shows the success icon and image and a
     * visible Next button. STATE_MANUAL_SETUP matches no branch, so for it only setupFailed
     * changes.
     */
    private void updateSetupView()
    {
        setupFailed = false;

        // CONTINUE from last step ...
        if (setupState == STATE_FIRST) {

            // Set Icon
            if (handler != null) {
                // Visibility changes go through the handler. Removing the pending copy first keeps
                // at most one MSG_SHOW_PROGRESS queued.
                handler.removeMessages(MSG_SHOW_PROGRESS);
                handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
            }

            if (titleView != null) {
                // The first state shows no title until home Wi-Fi detection starts.
                titleView.setText("");
            }

            // Set Text & Color
            if (descriptionView != null) {
                descriptionView.setText(R.string.avatar_setup_text);
                descriptionView.setTextColor(getResources().getColor(R.color.sbx_card_text_textcolor));
            }

            // Set Buttons
            if (manualButton != null) {
                manualButton.setVisibility(View.GONE);
            }
            if (primaryButton != null) {
                primaryButton.setVisibility(View.GONE);
                primaryButton.setText(R.string.next);
                // The empty listener replaces any action left by a failure view, so the hidden
                // button cannot trigger an old retry or settings action.
                primaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }

        } else if (setupState == STATE_DETECT_WIFI) {

            // Set Icon
            if (handler != null) {
                handler.removeMessages(MSG_SHOW_PROGRESS);
                handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
            }

            if (titleView != null) {
                titleView.setText(R.string.detecting_wifi);
            }

            // Set Text & Color
            if (descriptionView != null) {
                descriptionView.setText(R.string.avatar_setup_text);
                descriptionView.setTextColor(getResources().getColor(R.color.sbx_card_text_textcolor));
            }

            // Set Buttons
            if (manualButton != null) {
                manualButton.setVisibility(View.GONE);
            }
            if (primaryButton != null) {
                primaryButton.setVisibility(View.GONE);
                primaryButton.setText(R.string.next);
                primaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }

        } else if ((setupState == STATE_SELECT_AVATAR) || (setupState == STATE_CONFIGURE_AVATAR)) {

            // Set Icon
            if (handler != null) {
                handler.removeMessages(MSG_SHOW_PROGRESS);
                handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
            }

            if (titleView != null) {
                titleView.setText(R.string.configuring);
            }

            // Set Text & Color
            if (descriptionView != null) {
                descriptionView.setText(R.string.avatar_setup_text);
                descriptionView.setTextColor(getResources().getColor(R.color.sbx_card_text_textcolor));
            }

            // Set Buttons
            if (manualButton != null) {
                manualButton.setVisibility(View.GONE);
            }
            if (primaryButton != null) {
                primaryButton.setVisibility(View.GONE);
                primaryButton.setText(R.string.next);
                primaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }

        } else if (setupState == STATE_CONNECTING) {

            // Set Icon
            if (handler != null) {
                handler.removeMessages(MSG_SHOW_PROGRESS);
                handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
            }

            if (titleView != null) {
                titleView.setText(R.string.connecting);
            }

            // Set Text & Color
            if (descriptionView != null) {
                descriptionView.setText(R.string.avatar_setup_text);
                descriptionView.setTextColor(getResources().getColor(R.color.sbx_card_text_textcolor));
            }

            // Set Buttons
            if (manualButton != null) {
                manualButton.setVisibility(View.GONE);
            }
            if (primaryButton != null) {
                primaryButton.setVisibility(View.GONE);
                primaryButton.setText(R.string.next);
                primaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }

        } else if (setupState == STATE_CONNECTED) {

            // Set Icon
            if (iconView != null) {
                // Success swaps the failure or blank icon for the connected icon before the
                // spinner is hidden.
                Drawable check = getResources().getDrawable(R.drawable.svg_ic_connection_successful);
                iconView.setImageDrawable(check);
            }

            // Set Image
            if (imageView != null) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.img_carrier_connected));
            }

            // Hide Progress
            if (handler != null) {
                handler.removeMessages(MSG_HIDE_PROGRESS);
                // MSG_HIDE_PROGRESS hides the spinner and makes iconView visible, which now shows
                // the success icon.
                handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
            }

            if (titleView != null) {
                titleView.setText(R.string.connected);
            }

            // Set Text & Color
            if (descriptionView != null) {
                descriptionView.setText(R.string.continue_subwoofer);
                descriptionView.setTextColor(getResources().getColor(R.color.sbx_card_text_textcolor));
            }

            // Set Buttons
            if (manualButton != null) {
                manualButton.setVisibility(View.GONE);
            }
            if (primaryButton != null) {
                // The Next button appears only here, after the device has been seen connected.
                primaryButton.setVisibility(View.VISIBLE);
                primaryButton.setText(R.string.next);
                primaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Log.info(TAG, "Continue to Subwoofer setup");

                        // Start fragment SetUpSubwooferFragment
                        try {
                            // Opens subwoofer setup in wizard mode. A missing activity is printed
                            // and the card stays as it is.
                            MainActivity.showFragment(getActivity(), R.id.main_container, new SetUpSubwooferFragment().setWizardMode(true),
                                           SetUpSubwooferFragment.class.getName(), R.string.nav_setup_subwoofer);
                        } catch (ActivityNotFoundException err) {
                            err.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows a generic failure card and, when delayMs is 0 or more, schedules MSG_BACK. A negative
     * delay leaves the user on this page. It changes neither setupState nor setupFailed. For
     * example, showFailure(1000) queues MSG_BACK, which after one second runs cancelSetup and
     * sendDeviceState and then navigates back.
     */
    final void showFailure(@SuppressWarnings("SameParameterValue") int delayMs)
    {
        // Set Icon
        if (iconView != null) {
            Drawable failure = getResources().getDrawable(R.drawable.svg_ic_connection_failed);
            iconView.setImageDrawable(failure);
        }

        // Set Image
        if (imageView != null) {
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.img_carrier_front));
        }

        // Hide Progress
        if (handler != null) {
            handler.removeMessages(MSG_HIDE_PROGRESS);
            handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
        }

        // Set Text
        if (titleView != null) {
            titleView.setText(R.string.connection_failed);
        }
        if (descriptionView != null) {
            // The failure card clears the description but does not change its color.
            descriptionView.setText("");
        }

        // Back to previous page ...
        if (delayMs >= 0)
            scheduleBack(delayMs);

        // Puts the device snapshot back right away if setup was mid-way. MSG_BACK calls it again
        // later.
        sendDeviceState();
    }

    /**
     * Shows the failure card for the step that failed, with buttons that fit that step. Setting
     * setupFailed first means a later onResume redraws this view instead of the progress card.
     * Most branches offer Retry; the detection branch offers Wi-Fi settings.
     */
    private void showFailedState()
    {
        // updateSetupView clears this flag, so any redraw into a progress state drops the failure
        // memory.
        setupFailed = true;

        // Ask user to check Wi-Fi settings ...
        if (setupState == STATE_DETECT_WIFI) {

            // Set Icon
            if (iconView != null) {
                Drawable failure = getResources().getDrawable(R.drawable.svg_ic_connection_failed);
                iconView.setImageDrawable(failure);
            }

            // Set Image
            if (imageView != null) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.img_carrier_front));
            }

            // Hide Progress
            if (handler != null) {
                handler.removeMessages(MSG_HIDE_PROGRESS);
                handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
            }

            // Set Title
            if (titleView != null) {
                // The detection step failed, so the title reports no Wi-Fi instead of a connection
                // failure.
                titleView.setText(R.string.no_wifi);
            }

            // Set Text & Color
            if (descriptionView != null) {
                descriptionView.setText("");
                descriptionView.setTextColor(getResources().getColor(R.color.sbx_card_text_textcolor));
            }

            // Set Buttons
            if (manualButton != null) {
                manualButton.setVisibility(View.GONE);
            }
            if (primaryButton != null) {
                primaryButton.setVisibility(View.VISIBLE);
                primaryButton.setText(R.string.wifi_settings);
                primaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(@SuppressWarnings("NullableProblems") View v) {
                        try {
                            // State returns to STATE_FIRST only after settings actually open, so
                            // on return onResume schedules MSG_START and restarts detection. If
                            // the launch throws, the failure card stays.
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            setupState = STATE_FIRST;
                        } catch (Exception err) {
                            err.printStackTrace();
                        }
                    }
                });
            }

        // Show failure view with manual setup option ...
        } else if (setupState == STATE_SELECT_AVATAR || setupState == STATE_MANUAL_SETUP) {

            // Set Icon
            if (iconView != null) {
                Drawable failure = getResources().getDrawable(R.drawable.svg_ic_connection_failed);
                iconView.setImageDrawable(failure);
            }

            // Set Image
            if (imageView != null) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.img_carrier_front));
            }

            // Hide Progress
            if (handler != null) {
                handler.removeMessages(MSG_HIDE_PROGRESS);
                handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
            }

            // Set Title
            if (titleView != null) {
                titleView.setText(R.string.connection_failed);
            }

            // Set Text & Color
            if (descriptionView != null) {
                descriptionView.setText("");
                descriptionView.setTextColor(getResources().getColor(R.color.sbx_card_text_textcolor));
            }

            // Set Buttons
            if (manualButton != null) {
                // The manual route is offered only when finding or joining the device's setup
                // network failed.
                manualButton.setVisibility(View.VISIBLE);
            }
            if (primaryButton != null) {
                primaryButton.setVisibility(View.VISIBLE);
                primaryButton.setText(R.string.retry);
                primaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Retry WiFi setup ...
                        setupState = STATE_FIRST;

                        // Retry redraws the first-state card, then starts performWifiSetup after 3
                        // seconds. Removing MSG_START first stops repeated taps from queuing
                        // several starts.
                        updateSetupView();
                        if (handler != null) {
                            handler.removeMessages(MSG_START);
                            handler.sendEmptyMessageDelayed(MSG_START, 3000);
                        }
                    }
                });
            }

        // Show failed view ...
        } else if (setupState == STATE_CONFIGURE_AVATAR || setupState == STATE_CONNECTING) {

            // Set Icon
            if (iconView != null) {
                Drawable failure = getResources().getDrawable(R.drawable.svg_ic_connection_failed);
                iconView.setImageDrawable(failure);
            }

            // Set Image
            if (imageView != null) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.img_carrier_front));
            }

            // Hide Progress
            if (handler != null) {
                handler.removeMessages(MSG_HIDE_PROGRESS);
                handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
            }

            // Set Title
            if (titleView != null) {
                titleView.setText(R.string.connection_failed);
            }

            // Set Text & Color
            if (descriptionView != null) {
                descriptionView.setText("");
                descriptionView.setTextColor(getResources().getColor(R.color.sbx_card_text_textcolor));
            }

            // Set Buttons
            if (manualButton != null) {
                // Once credentials are being sent or the device is awaited, only Retry is offered
                // and the manual button is hidden.
                manualButton.setVisibility(View.GONE);
            }
            if (primaryButton != null) {
                primaryButton.setVisibility(View.VISIBLE);
                primaryButton.setText(R.string.retry);
                primaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Retry WiFi setup ...
                        setupState = STATE_FIRST;

                        updateSetupView();
                        if (handler != null) {
                            handler.removeMessages(MSG_START);
                            handler.sendEmptyMessageDelayed(MSG_START, 3000);
                        }
                    }
                });
            }

        // Show failure view ...
        } else {

            // Set Icon
            if (iconView != null) {
                // Reached for STATE_FIRST, STATE_CONNECTED and any other value, with the same
                // Retry-only view.
                Drawable failure = getResources().getDrawable(R.drawable.svg_ic_connection_failed);
                iconView.setImageDrawable(failure);
            }

            // Set Image
            if (imageView != null) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.img_carrier_front));
            }

            // Hide Progress
            if (handler != null) {
                handler.removeMessages(MSG_HIDE_PROGRESS);
                handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
            }

            // Set Title
            if (titleView != null) {
                titleView.setText(R.string.connection_failed);
            }

            // Set Text & Color
            if (descriptionView != null) {
                descriptionView.setText("");
                descriptionView.setTextColor(getResources().getColor(R.color.sbx_card_text_textcolor));
            }

            // Set Buttons
            if (manualButton != null) {
                manualButton.setVisibility(View.GONE);
            }
            if (primaryButton != null) {
                primaryButton.setVisibility(View.VISIBLE);
                primaryButton.setText(R.string.retry);
                primaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Retry WiFi setup ...
                        setupState = STATE_FIRST;

                        updateSetupView();
                        if (handler != null) {
                            handler.removeMessages(MSG_START);
                            handler.sendEmptyMessageDelayed(MSG_START, 3000);
                        }
                    }
                });
            }
        }
    }

    /**
     * Stops the setup manager's current work and drops pending timeout and SSID-list messages so
     * neither fires after cancelling. Exceptions are printed, so callers continue with navigation
     * regardless.
     */
    private void cancelSetup()
    {
        try {
            if (wifiSetupManager != null) {
                wifiSetupManager.cancel();

                if (handler != null) {
                    handler.removeMessages(MSG_TIMEOUT);
                    handler.removeMessages(MSG_SHOW_SSID_DIALOG);
                }
                // Only while configuring does the phone sit on the device's network. An empty
                // homeSsid means the home network was never captured, so there is nothing to
                // rejoin.
                if ((setupState == STATE_CONFIGURE_AVATAR) && (homeSsid != null) && !homeSsid.isEmpty()) {
                    wifiSetupManager.connectWifiNetworkId(networkId);
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Puts back the device that was current when the fragment opened, but only for states 1 to 5.
     * At STATE_FIRST nothing was changed yet, and at STATE_CONNECTED the newly found device must
     * stay current. A snapshot of type 3 is rebuilt field by field; any other type clears the
     * current device to null, passing deviceReady either way.
     */
    private void sendDeviceState()
    {
        if ((setupState > STATE_FIRST) && (setupState < STATE_CONNECTED)) {
            if (deviceType == 3) {
                SbxDevice newDevice = new SbxDevice();
                newDevice.reset();

                newDevice.type = deviceType;
                newDevice.name = deviceName;
                newDevice.model = deviceAddress;
                newDevice.token = deviceExtra;
                newDevice.bluetoothDevice = bluetoothDevice;

                deviceManager.setDevice(newDevice, deviceReady);
            } else {
                deviceManager.setDevice((SbxDevice)null, deviceReady);
            }
        }
    }

    // Show SCAN RESULTS DIALOG ...
    private void showScanSsidDialog()
    {
        // Keeps only scan results whose SSID passes isAvatarSsid and acts on how many remain. With
        // none, it requests a new scan and prompts the user; with one, it joins that network at
        // once; with several, it offers them in a list. Any exception, for example a null
        // activity, is caught at the bottom.
        try {
            // Closes a list left from an earlier scan so only one is shown.
            if (ssidDialog != null) {
                ssidDialog.dismiss();
                ssidDialog = null;
            }

            WifiManager manager = (WifiManager)getActivity().getSystemService(Context.WIFI_SERVICE);
            ArrayList<ScanResult> ssids = (ArrayList<ScanResult>) manager.getScanResults();
            final ArrayList<ScanResult> items = new ArrayList<>();

            for (final ScanResult result : ssids) {
                Log.info(TAG, "[showScanSsidDialog] " + result.SSID);
                // Null results and null SSIDs are dropped before matching.
                if (result != null && result.SSID != null && isAvatarSsid(result.SSID)) {
                    items.add(result);
                }
            }

            String[] itemStrings;
            synchronized (items) {
                // itemStrings is filled in the same order as items, so a list index maps straight
                // back to its ScanResult.
                itemStrings = new String[items.size()];
                int counter = 0;
                for (ScanResult i : items) {
                    itemStrings[counter++] = i.SSID;
                }
            }

            if (itemStrings.length == 0) {
                try {
                    // A new scan is requested and the description asks the user to act meanwhile.
                    // The setup timeout set earlier keeps running.
                    manager.startScan();
                    setStatusText(R.string.press_wifi_button, getResources().getColor(R.color.sbx_card_text_textcolor));
                } catch (Exception err) {
                    err.printStackTrace();
                }

            // [Only one item] [Auto-connect] ...
            } else if (itemStrings.length == 1) {
                try {
                    final ScanResult selected = items.get(0);

                    // Save SSID before connection ...
                    setupDeviceSsid = selected.SSID;
                    Log.info(TAG, "[Only one item] mSetupDeviceSsid : " + setupDeviceSsid);
                    // The last six characters become the address. For example, "ABCDEF123456"
                    // gives "123456". An SSID shorter than six characters throws, the exception is
                    // printed, and the join is skipped.
                    setupDeviceAddress = setupDeviceSsid.substring(setupDeviceSsid.length() - 6);
                    Log.info(TAG, "[Only one item] mSetupDeviceAddress : " + setupDeviceAddress);
                    // After the join request, the 60-second timeout is re-armed, replacing the one
                    // set by searchForAvatar so the window restarts from this join.
                    wifiSetupManager.connectWifiScanResult(selected, true);
                    if (handler != null) {
                        handler.removeMessages(MSG_TIMEOUT);
                        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 60 * 1000);
                    }
                    // setupState is still STATE_SELECT_AVATAR, so the card keeps its progress
                    // view.
                    updateSetupView();
                } catch (Exception err) {
                    err.printStackTrace();
                }

            // [More than one item] [Manual pairing] ...
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.available_speakers)
                       .setCancelable(true)
                       .setItems(itemStrings, new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(@SuppressWarnings("NullableProblems") DialogInterface dialog, int which) {
                               try {
                                   // which is the tapped row in itemStrings, which shares its
                                   // order with items.
                                   final ScanResult selected = items.get(which);

                                   // Save SSID before connection ...
                                   setupDeviceSsid = selected.SSID;
                                   Log.info(TAG, "[More than one item] mSetupDeviceSsid : " + setupDeviceSsid);
                                   setupDeviceAddress = setupDeviceSsid.substring(setupDeviceSsid.length() - 6);
                                   Log.info(TAG, "[More than one item] mSetupDeviceAddress : " + setupDeviceAddress);
                                   // Same join, timeout reset and redraw as the single-result
                                   // case.
                                   wifiSetupManager.connectWifiScanResult(selected, true);
                                   if (handler != null) {
                                       handler.removeMessages(MSG_TIMEOUT);
                                       handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 60 * 1000);
                                   }
                                   updateSetupView();
                               } catch (Exception err) {
                                   err.printStackTrace();
                               }
                               // Runs after the try, so the field is cleared even when the join
                               // throws.
                               ssidDialog = null;
                           }
                       });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(@SuppressWarnings("NullableProblems") DialogInterface dialog) {
                        // Cancelling the list counts as a failed setup: the failure card shows and
                        // the page goes back after one second.
                        ssidDialog = null;
                        showFailure(1000);
                    }
                });
                ssidDialog = builder.show();
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Starts discovery while on Wi-Fi, then searches a copy of the connection manager's device
     * list for the first device that passes DeviceUtils' name check, contains setupDeviceAddress
     * and has type 3. That device becomes current and is marked ready. The two blocks are caught
     * separately, so a discovery failure does not skip the list search.
     */
    private void reconnectDevice()
    {
        try {
            if (WifiUtils.isWifiConnected(getContext())) {
                // connectionListening records that discovery runs, and MSG_CONNECT_SPP or onPause
                // stops it.
                connectionManager.startLibreDiscovery(this, false);
                connectionListening = true;
            }
        } catch (Exception err) {
            err.printStackTrace();
        }

        try {
            ArrayList<SbxConnectionManager.Device> deviceList = connectionManager.getAllDeviceListCopy();
            // Use the first matching Sonic Carrier ...
            for (SbxConnectionManager.Device device : deviceList) {
                if (DeviceUtils.isSonicCarrier(device.name) && device.name.contains(setupDeviceAddress)) {
                    if (device.type == 3) {
                        SbxDevice newDevice = new SbxDevice();
                        newDevice.reset();

                        newDevice.type = device.type;
                        newDevice.name = device.name;
                        newDevice.model = device.model;
                        newDevice.token = device.token;
                        // No Bluetooth handle is attached to the device found this way.
                        newDevice.bluetoothDevice = null;

                        deviceManager.setDevice(newDevice, true);
                        // Only the first match is used, and the rest of the list is ignored.
                        break;
                    }
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    // Handler used to operate on UI thread ...
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        // Runs the wizard's timed steps on the looper of the thread that created the fragment.
        // Every sender removes pending copies of a code before queuing it, so each code has at
        // most one message waiting.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START:
                    Log.debug(TAG, "[MSG_START]");
                    try {
                        performWifiSetup();
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    break;

                case MSG_BACK:
                    Log.debug(TAG, "[MSG_BACK]");

                    // Leaving cancels any running setup step and puts back the device snapshot
                    // before navigating, the same as the secondary button.
                    cancelSetup();
                    sendDeviceState();

                    MainActivity.goBack(getActivity());
                    break;

                // Polls for the configured device after setup. On success it shows the connected
                // card and stops. Otherwise it may actively look for the device, then reschedules
                // itself every 5 seconds until the elapsedMs budget runs out.
                case MSG_CONNECT_SPP:
                    Log.debug(TAG, "[MSG_CONNECT_SPP]");

                    // RE-CONNECT directly ...
                    boolean wifiConnected = WifiUtils.isWifiConnected(getContext());
                    String ssid = WifiUtils.stripQuotes(WifiUtils.getCurrentSsid(getContext()));

                    // The poll now owns the wait, so later connectivity events no longer restart
                    // it or rejoin home.
                    waitingForDevice = false;
                    if (wifiConnected) {
                        try {
                            device = deviceManager.getCurrentDevice();
                            // Success requires the manager to report a remote connection and the
                            // current device to pass the name check, contain setupDeviceAddress
                            // and have type 3. A null name or address throws, is printed, and the
                            // poll continues.
                            if (deviceManager.isRemoteConnected() && DeviceUtils.isSonicCarrier(device.name) && device.name.contains(setupDeviceAddress) && device.type == 3) {
                                try {
                                    // Stops the discovery that reconnectDevice started.
                                    connectionManager.stopLibreDiscovery(WifiSetupFragment.this);
                                    connectionListening = false;
                                } catch (Exception err) {
                                    err.printStackTrace();
                                }

                                devicePending = false;
                                setupState = STATE_CONNECTED;
                                updateSetupView();

                                // This break skips the rescheduling below, so polling ends here.
                                break;
                            }
                        } catch (Exception err) {
                            err.printStackTrace();
                        }
                    }

                    // The poll actively searches only once the phone is back on the home network
                    // and the device is still pending.
                    if (wifiConnected && ssid != null && ssid.equalsIgnoreCase(homeSsid) && devicePending) {
                        reconnectDevice();
                    }

                    // If the poll was started 20 seconds after setup success, it runs at 20, 25, …
                    // 80 seconds and fails at 80. If it was started by the connectivity path 3
                    // seconds after rejoining home, it fails at 63 seconds.
                    if (elapsedMs < timeoutMs) {
                        elapsedMs += 5 * 1000;
                        if (handler != null) {
                            handler.removeMessages(MSG_CONNECT_SPP);
                            handler.sendEmptyMessageDelayed(MSG_CONNECT_SPP, 5000);
                        }
                    } else {
                        // Here setupState is STATE_CONNECTING, so the failure view offers Retry
                        // only.
                        showFailedState();
                    }
                    break;

                case MSG_SHOW_SSID_DIALOG:
                    Log.debug(TAG, "[MSG_SHOW_SSID_DIALOG]");
                    try {
                        showScanSsidDialog();
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    break;

                case MSG_TIMEOUT:
                    Log.debug(TAG, "[MSG_TIMEOUT]");
                    try {
                        // Cancel setup and show failure ...
                        cancelSetup();
                        showFailedState();
                    }catch (Exception err) {
                        err.printStackTrace();
                    }
                    break;

                // Show progress bar ...
                case MSG_SHOW_PROGRESS:
                    // INVISIBLE rather than GONE keeps both views' space, so the layout does not
                    // jump when they swap.
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    if (iconView != null) {
                        iconView.setVisibility(View.INVISIBLE);
                    }
                    break;

                // Show connected icon and hide progress bar ...
                case MSG_HIDE_PROGRESS:
                    // The reverse of MSG_SHOW_PROGRESS: the spinner hides and the icon, already
                    // set by the caller, appears.
                    if (progressBar != null) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                    if (iconView != null) {
                        iconView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    /**
     * First step: detects the home Wi-Fi. It clears both device flags, sets STATE_DETECT_WIFI,
     * blanks the current device, installs the home listener, calls connectHomeWifi and arms a
     * 60-second timeout. MSG_START and RetrySetupOnClickListener call it.
     */
    final void performWifiSetup()
    {
        Log.debug(TAG, "[performWifiSetup]");

        waitingForDevice = false;
        devicePending = false;

        // Detect HOME Wi-Fi ...
        setupState = STATE_DETECT_WIFI;
        updateSetupView();

        Log.info(TAG, "[performWifiSetup] Detecting HOME Wi-Fi...");

        // Reset the current device in this state ...
        SbxDevice newDevice = new SbxDevice();
        newDevice.reset();

        newDevice.type = 0;
        newDevice.name = null;
        newDevice.model = null;
        newDevice.token = null;
        newDevice.bluetoothDevice = null;

        deviceManager.setDevice(newDevice, true);

        // The listener is installed before connectHomeWifi is called, so any callback from that
        // call finds it in place.
        wifiSetupManager.setHomeListener(new SbxWifiSetupManager.ActionListener() {
            @Override
            public void onSuccess() {
                Log.info(TAG, "[onSuccess]");
                try {
                    if (handler != null) {
                        // The timeout is cancelled first, so it cannot fire while the password
                        // dialog waits for the user.
                        handler.removeMessages(MSG_TIMEOUT);
                    }

                    Log.info(TAG, "[performWifiSetup] HOME Wi-Fi joined.");

                    // Remove Wi-Fi connection listener ...
                    wifiSetupManager.setHomeListener(null);

                    // Get HOME SSID ...
                    homeSsid = WifiUtils.stripQuotes(WifiUtils.getCurrentSsid(getContext()));

                    // Get HOME SECURITY ...
                    securityType = WifiUtils.NO_NETWORK_ID;
                    keyIndex = 1;

                    // Get HOME NETWORK ID ...
                    networkId = WifiUtils.getCurrentNetworkId(getContext());

                    // Get HOME INFO ...
                    WifiConfiguration config = WifiUtils.getSavedNetwork(getContext());
                    // Without an SSID or a saved config, the home network cannot be described to
                    // the device, so Wi-Fi is switched off and the detection failure view, with
                    // its Wi-Fi settings button, is shown.
                    if (homeSsid != null && config != null) {
                        securityType = WifiUtils.getSecurityType(config);

                        // The text is only logged. An unrecognised security type leaves just the
                        // SSID line.
                        String info = "SSID: " + homeSsid + "\n";
                        if (securityType == WifiUtils.KEY_NONE)
                            info += "Security: None";
                        else if (securityType == WifiUtils.KEY_WEP)
                            info += "Security: WEP";
                        else if (securityType == WifiUtils.KEY_PSK)
                            info += "Security: WPA/WPA2 Personal";
                        else if (securityType == WifiUtils.KEY_EAP)
                            info += "Security: WPA/WPA2 Enterprise";
                        Log.info(TAG, "[performWifiSetup] " + info);

                    // Show ERROR ...
                    } else {
                        try {
                            WifiManager manager = (WifiManager)getContext().getSystemService(Context.WIFI_SERVICE);
                            if (manager != null)
                                manager.setWifiEnabled(false);
                        } catch (Exception err) {
                            err.printStackTrace();
                        }
                        showFailedState();
                        return;
                    }

                    // Show PASSWORD DIALOG ...
                    final View passwordView = getActivity().getLayoutInflater().inflate(R.layout.dialog_wifi_password, null);

                    final TextView keyIndexView = (TextView)passwordView.findViewById(R.id.title_keyindex);
                    if (keyIndexView != null) {
                        keyIndexView.setVisibility(View.GONE);
                    }

                    // The key-index spinner and its label are set up but hidden, so keyIndex stays
                    // 1 unless a selection event fires. Positions 0 to 3 map to indexes 1 to 4.
                    final Spinner keyIndexSpinner = (Spinner)passwordView.findViewById(R.id.keyindex);
                    if (keyIndexSpinner != null) {

                        final String[] items = {"1", "2", "3", "4"};
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, items) {
                            @Override
                            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                View view = super.getDropDownView(position, convertView, parent);

                                // Set item gravity, background, typeface and text size
                                ((TextView) view).setGravity(Gravity.CENTER);
                                ((TextView) view).setBackgroundResource(R.drawable.list_item_highlight);
                                ((TextView) view).setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                                // The text size is in sp: 14 on small screens and 18 otherwise, as
                                // set in onActivityCreated.
                                if (isSmallScreen) {
                                    ((TextView) view).setTextSize(14.0f);
                                } else {
                                    ((TextView) view).setTextSize(18.0f);
                                }
                                return view;
                            }

                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View view = super.getView(position, convertView, parent);

                                // Set item gravity, typeface and text size
                                ((TextView) view).setGravity(Gravity.CENTER);
                                ((TextView) view).setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                                if (isSmallScreen) {
                                    ((TextView) view).setTextSize(14.0f);
                                } else {
                                    ((TextView) view).setTextSize(18.0f);
                                }
                                return view;
                            }
                        };

                        if (adapter != null)
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        keyIndexSpinner.setAdapter(adapter);
                        keyIndexSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(@SuppressWarnings("NullableProblems") AdapterView<?> parent, View view, int position, long id) {
                                keyIndex = position + 1;
                            }

                            @Override
                            public void onNothingSelected(@SuppressWarnings("NullableProblems") AdapterView<?> parent) {
                            }
                        });
                        keyIndexSpinner.setVisibility(View.GONE);
                    }

                    // This local shadows the card's descriptionView field. It is the password
                    // label inside the dialog, and like the field and checkbox it is hidden for
                    // open networks.
                    final TextView descriptionView = (TextView)passwordView.findViewById(R.id.title_password);
                    if (descriptionView != null) {
                        if (securityType == WifiUtils.KEY_NONE)
                            descriptionView.setVisibility(View.GONE);
                        else
                            descriptionView.setVisibility(View.VISIBLE);
                    }

                    final EditText passwordField = (EditText)passwordView.findViewById(R.id.password);
                    if (passwordField != null) {
                        // The field starts empty and masked, whatever was typed in an earlier
                        // dialog.
                        passwordField.setInputType(InputType.TYPE_CLASS_TEXT |
                                                   InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        passwordField.setText("");
                        if (securityType == WifiUtils.KEY_NONE)
                            passwordField.setVisibility(View.GONE);
                        else
                            passwordField.setVisibility(View.VISIBLE);
                    }

                    final CheckBox checkBox = (CheckBox)passwordView.findViewById(R.id.checkbox);
                    if (checkBox != null) {
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(@SuppressWarnings("NullableProblems") CompoundButton buttonView, boolean isChecked) {
                                try {
                                    if (passwordField != null) {
                                        // Switches between plain and masked password text, then
                                        // moves the caret to the end of the text.
                                        passwordField.setInputType(InputType.TYPE_CLASS_TEXT |
                                                                   (isChecked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
                                        passwordField.setSelection(passwordField.getText().length());
                                    }
                                } catch (Exception err) {
                                    err.printStackTrace();
                                }
                            }
                        });
                        if (securityType == WifiUtils.KEY_NONE)
                            checkBox.setVisibility(View.GONE);
                        else
                            checkBox.setVisibility(View.VISIBLE);
                    }
                    // A dialog left from an earlier success callback is closed first, so only one
                    // asks for the password.
                    if (passwordDialog != null) {
                        passwordDialog.dismiss();
                        passwordDialog = null;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setView(passwordView);
                    // The dialog is not cancelable, so back or an outside tap does not close it.
                    // The user must choose OK, Cancel or Wi-Fi settings.
                    builder.setTitle(homeSsid)
                           .setMessage(R.string.input_wifi_password)
                           .setCancelable(false)
                           .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(@SuppressWarnings("NullableProblems") DialogInterface dialog, int which) {
                                   passwordDialog = null;
                                   try {
                                       // The password may be empty, as it is for open networks
                                       // where the field is hidden. Either way the wizard moves to
                                       // searchForAvatar.
                                       String password = passwordField.getText().toString();
                                       if (password != null) {
                                           homePassword = password;
                                           searchForAvatar();
                                       }
                                   } catch (Exception err) {
                                       err.printStackTrace();
                                   }
                               }
                           })
                           .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(@SuppressWarnings("NullableProblems") DialogInterface dialog, int which) {
                                   passwordDialog = null;
                                   // Cancel counts as a failed setup and goes back after one
                                   // second.
                                   showFailure(1000);
                               }
                           })
                           .setNeutralButton(R.string.wifi_settings, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(@SuppressWarnings("NullableProblems") DialogInterface dialog, int which) {
                                    passwordDialog = null;
                                    try {
                                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                        // As on the failure card, STATE_FIRST makes onResume
                                        // restart detection when the user returns from settings.
                                        setupState = STATE_FIRST;
                                    } catch (Exception err) {
                                        err.printStackTrace();
                                    }
                                }
                            })
                           .setOnCancelListener(new DialogInterface.OnCancelListener() {
                               @Override
                               public void onCancel(@SuppressWarnings("NullableProblems") DialogInterface dialog) {
                                   passwordDialog = null;
                                   showFailure(1000);
                               }
                           });
                    passwordDialog = builder.show();

                } catch (Exception err) {
                    err.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode) {
                // The timeout and listener are cleared as on success. showFailedState, in
                // STATE_DETECT_WIFI, then offers Wi-Fi settings.
                Log.info(TAG, "[onFailure] " + errorCode);
                try {
                    if (handler != null) {
                        handler.removeMessages(MSG_TIMEOUT);
                    }

                    // Show ERROR ...
                    Log.info(TAG, "HOME Wi-Fi ERROR!");

                    // Remove Wi-Fi connection listener ...
                    wifiSetupManager.setHomeListener(null);

                    showFailedState();
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }

            @Override
            public void onScanResultsAvailable() {
                // Scan results are only logged during this step.
                Log.info(TAG, "[onScanResultAvailable]");
            }
        });
        wifiSetupManager.connectHomeWifi();

        // Wait for Wi-Fi connection within 60 secs ...
        if (handler != null) {
            // If the home network is not reported within 60 seconds, MSG_TIMEOUT cancels the setup
            // and shows the detection failure.
            handler.removeMessages(MSG_TIMEOUT);
            handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 60 * 1000);
        }
    }

    // [#3] Search for AVATAR Wi-Fi devices  ...
    private void searchForAvatar()
    {
        // Second step: looks for the device's setup network. It blanks the current device again,
        // sets STATE_SELECT_AVATAR, installs the speaker listener, calls connectSpeakerWifi and
        // arms a new 60-second timeout. A successful join leads to sendWifiSetup.
        Log.debug(TAG, "[performWifiSetup2_1]");

        // Reset the current device in this state ...
        SbxDevice newDevice = new SbxDevice();
        newDevice.reset();

        newDevice.type = 0;
        newDevice.name = null;
        newDevice.model = null;
        newDevice.token = null;
        newDevice.bluetoothDevice = null;

        deviceManager.setDevice(newDevice, true);

        // [#3] Search for AVATAR Wi-Fi devices  ...
        setupState = STATE_SELECT_AVATAR;
        updateSetupView();

        Log.info(TAG, "Searching for new AVATAR...");

        wifiSetupManager.setSpeakerListener(new SbxWifiSetupManager.ActionListener() {
            @Override
            public void onSuccess() {
                Log.info(TAG, "[onSuccess]");
                try {
                    if (handler != null) {
                        // Success cancels both the timeout and any pending SSID list, so the list
                        // cannot appear after the join.
                        handler.removeMessages(MSG_TIMEOUT);
                    }

                    Log.info(TAG, "New AVATAR found.");

                    // Remove Wi-Fi connection listener ...
                    wifiSetupManager.setSpeakerListener(null);

                    if (handler != null) {
                        handler.removeMessages(MSG_SHOW_SSID_DIALOG);
                    }

                    // Send Wi-Fi setup ...
                    try {
                        // Errors from the next step are caught here, so the speaker listener stays
                        // cleared even if sendWifiSetup throws.
                        sendWifiSetup();
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode) {
                Log.info(TAG, "[onFailure] " + errorCode);
                try {
                    if (handler != null) {
                        handler.removeMessages(MSG_TIMEOUT);
                    }

                    // Show ERROR ...
                    Log.info(TAG, "AVATAR Wi-Fi ERROR!");

                    // Remove Wi-Fi connection listener ...
                    wifiSetupManager.setSpeakerListener(null);

                    if (handler != null) {
                        handler.removeMessages(MSG_SHOW_SSID_DIALOG);
                    }
                    // In STATE_SELECT_AVATAR this shows Retry and the manual-setup button.
                    showFailedState();
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }

            @Override
            public void onScanResultsAvailable() {
                Log.info(TAG, "[onScanResultAvailable]");

                // Show SSID selection dialog ...
                if (handler != null) {
                    // Each new batch of scan results pushes the list back by 3 seconds, so the
                    // list appears only once results stop arriving. For example, results at 0 s
                    // and 2 s give one list at 5 s.
                    handler.removeMessages(MSG_SHOW_SSID_DIALOG);
                    handler.sendEmptyMessageDelayed(MSG_SHOW_SSID_DIALOG, 3000);
                }
            }
        });
        wifiSetupManager.connectSpeakerWifi();

        // Wait for Wi-Fi connection within 60 secs ...
        if (handler != null) {
            // The 60-second window covers both scanning and the user's choice. Picking a network
            // re-arms it.
            handler.removeMessages(MSG_TIMEOUT);
            handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 60 * 1000);
        }
    }

    // [4] Send Wi-Fi setup to AVATAR ...
    private void sendWifiSetup()
    {
        // Third step: sends the home credentials to the device. It is reached from the speaker
        // listener's success callback, and from onResume after manual setup when the phone is on a
        // setup network. On success the device is expected on the home network and polling begins;
        // on failure the phone rejoins home and Retry is offered.
        Log.debug(TAG, "[performWifiSetup2_2]");

        setupState = STATE_CONFIGURE_AVATAR;
        updateSetupView();

        Log.info(TAG, "Sending Wi-Fi Setup to AVATAR...");

        wifiSetupManager.setSetupListener(new SbxWifiSetupManager.ActionListener() {
            @Override
            public void onSuccess() {
                Log.info(TAG, "[onSuccess]");
                try {
                    if (handler != null) {
                        handler.removeMessages(MSG_TIMEOUT);
                    }

                    Log.info(TAG, "Wi-Fi Setup DONE.");

                    // Remove Wi-Fi connection listener ...
                    wifiSetupManager.setSetupListener(null);

                    // The card now shows the connecting progress while the phone returns home.
                    setupState = STATE_CONNECTING;
                    updateSetupView();

                    // Set the new device to connect to ...
                    deviceNamePrefix = "X-Fi_Sonic_Carrier";
                    String deviceName = deviceNamePrefix + setupDeviceAddress;
                    String deviceModel = deviceNamePrefix;
                    String deviceToken = null;
                    BluetoothDevice deviceHandle = null;

                    SbxDevice newDevice = new SbxDevice();
                    newDevice.reset();

                    newDevice.type = 3;
                    newDevice.name = deviceName;
                    newDevice.model = deviceModel;
                    newDevice.token = deviceToken;
                    newDevice.bluetoothDevice = deviceHandle;

                    // The expected device is made current and marked ready before it has actually
                    // been seen.
                    deviceManager.setDevice(newDevice, true);

                    Log.info(TAG, " [performWifiSetup2_2] newDevice.NAME :" + deviceName);

                    // Both flags are set and the counter is reset for the poll. The first poll
                    // runs 20 seconds later unless the connectivity receiver sees the home network
                    // first and reschedules it for 3 seconds.
                    waitingForDevice = true;
                    devicePending = true;
                    elapsedMs = 0;
                    timeoutMs = 60000;
                    if (handler != null) {
                        handler.removeMessages(MSG_CONNECT_SPP);
                        handler.sendEmptyMessageDelayed(MSG_CONNECT_SPP, 20 * 1000);
                    }

                    // Return to HOME network ...
                    wifiSetupManager.connectWifiNetworkId(networkId);
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode) {
                Log.info(TAG, "[onFailure] " + errorCode);
                try {
                    if (handler != null) {
                        handler.removeMessages(MSG_TIMEOUT);
                    }

                    // Show ERROR ...
                    Log.info(TAG, "AVATAR HTTP ERROR! Restart APP/AVATAR & try again!");

                    // Remove Wi-Fi connection listener ...
                    wifiSetupManager.setSetupListener(null);

                    // Return to HOME network if ERROR occurs ...
                    wifiSetupManager.connectWifiNetworkId(networkId);

                    // Force show failed ...
                    showFailedState();
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }

            @Override
            public void onScanResultsAvailable() {
                Log.info(TAG, "[onScanResultAvailable]");
            }
        });
        // homePassword is empty for open networks, and keyIndex is 1 unless the hidden spinner
        // changed it.
        wifiSetupManager.sendHttpCommand(homeSsid, homePassword, securityType, keyIndex, getActivity());

        // Wait for setup data to be sent within 60 secs ...
        if (handler != null) {
            // Re-arms the shared timeout for this step. MSG_TIMEOUT then cancels, which rejoins
            // home because the state is STATE_CONFIGURE_AVATAR, and shows failure.
            handler.removeMessages(MSG_TIMEOUT);
            handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 60 * 1000);
        }
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public WifiSetupFragment()
    {
    }

    /**
     * Runs after onCreateView, so getView() returns the inflated layout. It fetches the services
     * and current device, classifies the screen, finds the card views, wires the buttons and
     * snapshots the device for sendDeviceState.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        Log.debug(TAG, "[onActivityCreated]");

        super.onActivityCreated(savedInstanceState);

        // Save reference to member services ...
        deviceManager = AppServices.getInstance().getDeviceManager();
        device = deviceManager.getCurrentDevice();

        wifiSetupManager = SbxWifiSetupManager.getInstance(getContext());
        connectionManager = SbxConnectionManager.getInstance(getContext());

        // smallestScreenWidthDp exists from API 13 on. Below that, the field defaults are kept, so
        // isSmallScreen stays true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            isLandscapeLargeScreen = false;
            isPortraitLargeScreen = false;
            isSmallScreen = false;

            Configuration config = getContext().getResources().getConfiguration();
            // A smallest width of 600 dp or more counts as large. For example, 600 in portrait
            // sets only isPortraitLargeScreen, and 599 sets only isSmallScreen.
            if (config.smallestScreenWidthDp >= 600) {
                if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
                    isPortraitLargeScreen = true;
                else
                    isLandscapeLargeScreen = true;
            } else {
                isSmallScreen = true;
            }
        }

        // Find views ...
        progressBar = (ProgressBar)getView().findViewById(R.id.wifisetup_progressbar);
        iconView = (ImageView)getView().findViewById(R.id.wifisetup_icon);
        imageView = (ImageView)getView().findViewById(R.id.wifisetup_image);
        titleView = (TextView)getView().findViewById(R.id.wifisetup_text);
        descriptionView = (TextView)getView().findViewById(R.id.wifisetup_description);

        manualButton = getView().findViewById(R.id.wifisetup_manual_btn);
        if (manualButton != null) {
            manualButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // STATE_MANUAL_SETUP is set only after the manual fragment opens. When
                        // this fragment resumes, onResume then checks whether the phone is on a
                        // setup network and continues from there.
                        MainActivity.showFragment(getActivity(), R.id.main_container, new WifiSetupManualFragment().setSpeakerName("SonicCarrierConfigure"),
                                       WifiSetupManualFragment.class.getName(), R.string.manual_config);
                        setupState = STATE_MANUAL_SETUP;
                    } catch (ActivityNotFoundException err) {
                        err.printStackTrace();
                    }
                }
            });
        }

        primaryButton = (Button)getView().findViewById(R.id.button1);
        if (primaryButton != null) {
            // A placeholder listener; updateSetupView and showFailedState replace it for each
            // state.
            primaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        secondaryButton = (Button)getView().findViewById(R.id.button2);
        if (secondaryButton != null) {
            secondaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same order as MSG_BACK, but immediate: cancel the running step, put back the
                    // device snapshot, then navigate.
                    cancelSetup();
                    sendDeviceState();

                    MainActivity.goBack(getActivity());
                }
            });
        }

        // device is dereferenced here, so getCurrentDevice must return a device at this point.
        deviceType = device.type;
        deviceName = device.name;
        deviceAddress = device.model;
        deviceExtra = device.token;
        bluetoothDevice = device.bluetoothDevice;
        deviceReady = deviceManager.isRemoteConnected();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Log.debug(TAG, "[onConfigurationChanged]");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_wifi_setup, container, false);
    }

    @Override
    public void onDestroy()
    {
        // Codes 0 to 7 cover every message this fragment sends, so no delayed step runs after
        // destruction.
        if (handler != null) {
            for (int i = 0; i < 8; i++) {
                handler.removeMessages(i);
            }
        }

        if (passwordDialog != null) {
            passwordDialog.dismiss();
            passwordDialog = null;
        }

        if (ssidDialog != null) {
            ssidDialog.dismiss();
            ssidDialog = null;
        }

        // The setup manager is cleaned up and dropped, and onResume fetches a new instance if the
        // fragment is shown again.
        if (wifiSetupManager != null) {
            wifiSetupManager.cleanup();
            wifiSetupManager = null;
        }

        Log.debug(TAG, "[onDestroy]");
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        Log.debug(TAG, "[onDestroyView]");

        super.onDestroyView();
    }

    @Override
    public void onDetach()
    {
        Log.debug(TAG, "[onDetach]");
        super.onDetach();
    }

    @Override
    public void onPause()
    {
        Log.info(TAG, "[onPause]");
        super.onPause();

        // The flag stops a second unregister and lets onResume register again.
        if (receiverRegistered) {
            getActivity().unregisterReceiver(connectionReceiver);
            receiverRegistered = false;
        }

        try {
            // Discovery stops even when it was never started; any exception is printed.
            connectionManager.stopLibreDiscovery(this);
            connectionListening = false;
        } catch (Exception err) {
            err.printStackTrace();
        }

        // The screen is kept on only between onResume and onPause.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onResume()
    {
        Log.info(TAG, "[onResume]");
        super.onResume();

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Make sure we always have the latest device manager ...
        deviceManager = AppServices.getInstance().getDeviceManager();
        device = deviceManager.getCurrentDevice();

        wifiSetupManager = SbxWifiSetupManager.getInstance(getContext());
        connectionManager = SbxConnectionManager.getInstance(getContext());

        // One receiver handles device connect and disconnect, Bluetooth state and connectivity
        // changes. It is registered once per resume cycle.
        if (!receiverRegistered) {
            IntentFilter iFilter3 = new IntentFilter();
            iFilter3.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected");
            iFilter3.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");
            getActivity().registerReceiver(connectionReceiver, iFilter3);

            IntentFilter iFilter1 = new IntentFilter();
            iFilter1.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            getActivity().registerReceiver(connectionReceiver, iFilter1);

            IntentFilter iFilter2 = new IntentFilter();
            iFilter2.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getActivity().registerReceiver(connectionReceiver, iFilter2);

            receiverRegistered = true;
        }

        // Show FAILED state if previous setup failed ...
        if (setupFailed) {
            showFailedState();
        } else {
            updateSetupView();
        }

        // CONTINUE from last step ...
        if (setupState == STATE_FIRST) {
            // STATE_FIRST covers both the first display and a return from Wi-Fi settings, and
            // either way detection restarts 3 seconds later.
            setupState = STATE_FIRST;
            updateSetupView();

            // GUIDE user to connect Wi-Fi ...
            if (handler != null) {
                handler.removeMessages(MSG_START);
                handler.sendEmptyMessageDelayed(MSG_START, 3000);
            }
        } else if (setupState == STATE_MANUAL_SETUP) {
            // After manual setup, the wizard continues only if the phone is now on a setup
            // network. Otherwise the card stays as it is and the user can retry.
            boolean wifiConnected = WifiUtils.isWifiConnected(getContext());
            if (wifiConnected) {
                String ssid = WifiUtils.stripQuotes(WifiUtils.getCurrentSsid(getContext()));
                Log.info(TAG, "wifi connected ssid " + ssid);
                if (ssid != null && SbxWifiSetupManager.isCarrierSsid(ssid)) {
                    try {
                        setupDeviceSsid = ssid;
                        // Same six-character rule as in showScanSsidDialog. A short SSID throws,
                        // the exception is printed, and the wizard does not continue.
                        setupDeviceAddress = setupDeviceSsid.substring(setupDeviceSsid.length() - 6);
                        sendWifiSetup();
                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        Log.debug(TAG, "[onSaveInstanceState]");

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart()
    {
        Log.debug(TAG, "[onStart]");
        super.onStart();
    }

    @Override
    public void onStop()
    {
        Log.debug(TAG, "[onStop]");
        super.onStop();
    }

    private BroadcastReceiver connectionReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(@SuppressWarnings("NullableProblems") Context context, Intent intent)
        {
            final String action = intent.getAction();
            try {
                // A device connection during polling, after waitingForDevice has cleared, triggers
                // an immediate poll instead of waiting up to 5 seconds.
                if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected")) {
                    Log.info(TAG, "[mBroadcastListener] ACTION_ON_DEVICE_CONNECTED");
                    if (!waitingForDevice && devicePending && handler != null) {
                        handler.removeMessages(MSG_CONNECT_SPP);
                        handler.sendEmptyMessage(MSG_CONNECT_SPP);
                    }
                } else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected")) {
                    Log.info(TAG, "[mBroadcastListener] ACTION_ON_DEVICE_DISCONNECTED");
                } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    Log.info(TAG, "[BroadcastListener] BluetoothAdapter.ACTION_STATE_CHANGED");
                } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    Log.info(TAG, "[mBroadcastListener] recv ConnectivityManager.CONNECTIVITY_ACTION.");
                    boolean wifiConnected = Utils.isWifiConnected(getContext());
                    // Only during the wait right after setup success do connectivity changes
                    // matter here.
                    if (wifiConnected && waitingForDevice) {
                        wifiConnected = WifiUtils.isWifiConnected(getContext());
                        String ssid = WifiUtils.stripQuotes(WifiUtils.getCurrentSsid(getContext()));

                        // Back on the home network: the wait hands over to polling 3 seconds later
                        // with a fresh 60-second budget.
                        if (wifiConnected && ssid != null && ssid.equalsIgnoreCase(homeSsid)) {
                            waitingForDevice = false;
                            devicePending = true;
                            elapsedMs = 0;
                            timeoutMs = 60000;

                            if (handler != null) {
                                handler.removeMessages(MSG_CONNECT_SPP);
                                handler.sendEmptyMessageDelayed(MSG_CONNECT_SPP, 3000);
                            }
                        } else if (wifiConnected && ssid != null && !ssid.equalsIgnoreCase(homeSsid)) {
                            // On some other network, the phone rejoins home using the stored
                            // credentials. securityType picks the security string, and an
                            // unmatched type makes no call.
                            if (securityType == WifiUtils.KEY_NONE)
                                wifiSetupManager.connectWifiSsid(homeSsid, homePassword, "OPEN", false);
                            else if (securityType == WifiUtils.KEY_WEP)
                                wifiSetupManager.connectWifiSsid(homeSsid, homePassword, "WEP", false);
                            else if (securityType == WifiUtils.KEY_PSK)
                                wifiSetupManager.connectWifiSsid(homeSsid, homePassword, "WPA-PSK", false);
                            else if (securityType == WifiUtils.KEY_EAP)
                                wifiSetupManager.connectWifiSsid(homeSsid, homePassword, "WPA-EAP", false);
                        }
                    }
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    };
}
