/*
 * Shows speakers in two sections, remembered and currently discovered, and lets the user connect,
 * disconnect, forget or inspect them over Bluetooth A2DP or Wi-Fi. App and system broadcasts
 * arrive in stateReceiver, which updates the connecting and disconnecting markers and posts
 * MSG_REFRESH to handler. The handler rebuilds both device lists and their cursors, and the
 * adapter's bindView then styles each row from those lists plus the device manager's live state.
 * Row taps and the overflow menu lead to handleDeviceClick, which starts a connection step and
 * arms a timeout message. onResume registers the receiver and schedules discovery, and onPause and
 * onStop undo this.
 */
package com.fennolor.apps.sbconnect;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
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
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Typeface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennolor.apps.sbconnect.widget.pinnedheaderlistview.PinnedHeaderListAdapter;
import com.fennolor.apps.sbconnect.widget.pinnedheaderlistview.PinnedHeaderListView;
import com.fennolor.lib.protocolmgr.definitions.Indication;
import com.fennolor.logic.sbxapplogic.BluetoothUtils;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.SbxConnectionManager;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.WifiUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 
 * Fragment - device connection
 * 
 */
public class ConnectionFragment extends Fragment implements AdapterView.OnItemClickListener {
    // section titles
    private static final int SECTION_TITLES[] = {
            R.string.my_speakers, R.string.available_speakers
    };

    // handler messages
    static final int MSG_REFRESH = 1;
    /**
     * The start-discovery codes follow on from this one, so the six codes used here are 1 to 6.
     * These all fall inside the 0 to 8 range that onStop and onDestroy clear.
     */
    private static final int MSG_CONNECTING_TIMEOUT = 2;
    private static final int MSG_DISCONNECTING_TIMEOUT = 3;
    private static final int MSG_START_BT_DISCOVERY = MSG_DISCONNECTING_TIMEOUT + 1;
    private static final int MSG_START_WIFI_DISCOVERY = MSG_START_BT_DISCOVERY + 1;
    private static final int MSG_START_LIBRE_DISCOVERY = MSG_START_WIFI_DISCOVERY + 1;

    /**
     * Times in milliseconds: a connect attempt is abandoned after 30 s and a disconnect after 8 s.
     */
    private static final int CONNECTING_TIMEOUT = 30000;
    private static final int DISCONNECTING_TIMEOUT = 8000;
    private static final int WIFI_DISCOVERY_DELAY = 8000;
    private static final int UPDATE_JITTER = 200;

    // orientation
    public int screenWidth;
    /**
     * Screen size in pixels, written by updateOrientation. On API 13 and later it is taken from
     * the configuration's dp size converted to pixels, not from the raw display metrics.
     */
    public int screenHeight;
    /**
     * Device class flags set in onActivityCreated from smallestScreenWidthDp. Below API 13 they
     * keep these defaults, so the device counts as a phone.
     */
    private boolean isLandscapeTablet = false;
    private boolean isPortraitTablet = false;
    private boolean isPhone = true;

    /**
     * Both managers are fetched in onActivityCreated and again in each onResume. connectionManager
     * is package-visible because ForgetDeviceConfirmListener calls it directly.
     */
    private SbxDeviceManager deviceManager = null;
    SbxConnectionManager connectionManager = null;
    /**
     * Type of the device last opened in the overflow menu: 2 for Bluetooth and 3 for Wi-Fi, as in
     * the rest of the class.
     */
    private int selectedDeviceType;

    private AlertDialog detailsDialog;

    // device
    private SbxDevice connectedDevice = null;
    /**
     * Backing lists for partition 0 (remembered) and partition 1 (discovered, plus the add-speaker
     * entry). Row i of each partition's cursor is element i of its list. bindView, onItemClick and
     * showOverflowMenu index these lists by that row offset, so a list must only be replaced
     * together with a fresh cursor.
     */
    private ArrayList<SbxConnectionManager.Device> knownDevices = new ArrayList<SbxConnectionManager.Device>();
    private ArrayList<SbxConnectionManager.Device> availableDevices = new ArrayList<SbxConnectionManager.Device>();

    /**
     * True while stateReceiver is registered. It prevents a second registration in onResume and an
     * unregister of a receiver that is not registered in onPause.
     */
    private boolean receiverRegistered = false;

    private boolean wifiConnected = false;

    // others
    private boolean viewReady = false;
    private int pendingPosition = 0;
    private int scrollPos = 0;
    private int scrollPosY = 0;
    private boolean initialLoad = true;
    private boolean refreshing = false;
    private boolean connecting = false;
    /**
     * Orientation recorded by updateOrientation; it stays -1 until the first call.
     */
    private int lastOrientation = -1;
    private Menu optionsMenu = null;

    // variables for bottom bars
    private View wifiBar = null;
    /**
     * Bar views looked up in onActivityCreated. They are null when the layout lacks them, and each
     * use checks for null first.
     */
    private ImageView wifiBarBackground = null;
    private TextView wifiBarText = null;
    private View bluetoothBar = null;
    private ImageView bluetoothBarBackground = null;
    private TextView bluetoothBarText = null;
    /**
     * The blink currently running on each bar, or null when there is none. The animation's end
     * listener resets the field.
     */
    private AnimatorSet wifiBlinkAnimator = null;
    private AnimatorSet bluetoothBlinkAnimator = null;
    /**
     * Notification sound created on the first bar blink and shared by both blink methods.
     * onDestroy stops it and drops the reference.
     */
    private Ringtone alertRingtone = null;

    /**
     * These are null until onActivityCreated and again after onDestroy. The refresh methods skip
     * the cursor swap while listAdapter is null.
     */
    private PinnedHeaderListView deviceList = null;
    private ConnectionListAdapter listAdapter = null;

    /**
     * Devices with a connect or disconnect in progress. handleDeviceClick sets them. They are
     * cleared by the matching broadcast, their timeout message, a Bluetooth power change, onStop
     * or onDestroy. bindView draws the disconnecting device's row with a spinner.
     */
    private SbxConnectionManager.Device connectingDevice = null;
    private SbxConnectionManager.Device disconnectingDevice = null;

    // dialogs
    AlertDialog dialog = null;
    private boolean dialogShown = false;

    // device chosen from the overflow menu
    private SbxConnectionManager.Device selectedDevice = null;

    /**
     * Handles the app's own device broadcasts as well as system Bluetooth, Wi-Fi and connectivity
     * changes. onResume registers it with three filters and no scheduler, so onReceive runs on the
     * main thread.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // A single try covers every branch, so an unexpected failure, including a null action,
            // is printed instead of crashing the app.
            try {
                if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICELIST")) {
                    Log.d("SBConnect.ConnectionFragment",
                            "[mBroadcastListener] recv ACTION_REFRESH_DEVICELIST.");

                    // Removing the message before sending it merges refreshes: a burst of
                    // broadcasts leaves at most one MSG_REFRESH in the queue.
                    if (handler != null) {
                        handler.removeMessages(MSG_REFRESH);
                        handler.sendEmptyMessage(MSG_REFRESH);
                    }
                } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE")) {
                    Log.d("SBConnect.ConnectionFragment",
                            "[mBroadcastListener] recv ACTION_REFRESH_DEVICE.");

                    if (handler != null) {
                        handler.removeMessages(MSG_REFRESH);
                        handler.sendEmptyMessage(MSG_REFRESH);
                    }
                } else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected")) {
                    Log.d("SBConnect.ConnectionFragment",
                            "[mBroadcastListener] recv ACTION_ON_DEVICE_CONNECTED.");

                    // The connect has completed, so the pending 30 s timeout is cancelled; left in
                    // place, it would later fire and force another refresh.
                    connectingDevice = null;

                    if (handler != null) {
                        handler.removeMessages(MSG_CONNECTING_TIMEOUT);
                    }

                    if (handler != null) {
                        handler.removeMessages(MSG_REFRESH);
                        handler.sendEmptyMessage(MSG_REFRESH);
                    }
                } else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected")) {
                    Log.d("SBConnect.ConnectionFragment",
                            "[mBroadcastListener] recv ACTION_ON_DEVICE_DISCONNECTED.");

                    // The disconnect has completed; cancelling the 8 s timeout keeps it from
                    // clearing a later disconnect's marker.
                    disconnectingDevice = null;

                    if (handler != null) {
                        handler.removeMessages(MSG_DISCONNECTING_TIMEOUT);
                    }

                    if (handler != null) {
                        handler.removeMessages(MSG_REFRESH);
                        handler.sendEmptyMessage(MSG_REFRESH);
                    }
                } else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnConnectionStateChanged")) {
                    Log.d("SBConnect.ConnectionFragment",
                            "[mBroadcastListener] recv ACTION_ON_CONNECTION_STATE_CHANGED.");

                    // remote status 14
                    if (deviceManager.getRemoteStatus() == 14) {
                        // On remote status 14, both markers and both timeouts are dropped before
                        // the refresh below.
                        connectingDevice = null;
                        disconnectingDevice = null;

                        if (handler != null) {
                            handler.removeMessages(MSG_CONNECTING_TIMEOUT);
                            handler.removeMessages(MSG_DISCONNECTING_TIMEOUT);
                        }
                    }

                    if (handler != null) {
                        handler.removeMessages(MSG_REFRESH);
                        handler.sendEmptyMessage(MSG_REFRESH);
                    }
                } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    Log.d("SBConnect.ConnectionFragment",
                            "[BroadcastListener] BluetoothAdapter.ACTION_STATE_CHANGED");

                    int newState = intent
                            .getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1);
                    newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

                    // Any Bluetooth power change abandons connect or disconnect steps still in
                    // flight. Their markers and timeouts are therefore cleared before the bar and
                    // discovery are updated.
                    connectingDevice = null;
                    disconnectingDevice = null;

                    if (handler != null) {
                        handler.removeMessages(MSG_CONNECTING_TIMEOUT);
                        handler.removeMessages(MSG_DISCONNECTING_TIMEOUT);
                    }

                    updateBottomBar();

                    // Only STATE_ON starts discovery. Every other value, including the turning-on
                    // and turning-off transitions and -1 for a missing extra, stops it.
                    if (newState == BluetoothAdapter.STATE_ON) {
                        try {
                            connectionManager.startBluetoothDiscovery();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            connectionManager.stopBluetoothDiscovery();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                    Log.d("SBConnect.ConnectionFragment",
                            "[BroadcastListener] WifiManager.WIFI_STATE_CHANGED_ACTION");

                    updateBottomBar();
                } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    Log.d("SBConnect.ConnectionFragment",
                            "[BroadcastListener] ConnectivityManager.CONNECTIVITY_ACTION");

                    updateBottomBar();

                    // Libre discovery follows the Wi-Fi connection: it starts when connected and
                    // stops otherwise. wifiConnected only changes when the start or stop call does
                    // not throw.
                    if (WifiUtils.isWifiConnected(getContext())) {
                        try {
                            connectionManager.startLibreDiscovery(ConnectionFragment.this, true);
                            wifiConnected = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            connectionManager.stopLibreDiscovery(ConnectionFragment.this);
                            wifiConnected = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } // @Override public void onReceive(Context context, Intent intent)
    };

    /**
     * Wraps a device list in a cursor with one row per device, with _id counting up from 0, so
     * each row's _id equals its list index. Example: [A, B] gives rows (0, A's friendly name, A's
     * address) and (1, B's friendly name, B's address). If adding a row throws, the rows added so
     * far are returned.
     */
    private Cursor buildCursor(ArrayList<SbxConnectionManager.Device> data) {
        MatrixCursor cursor = new MatrixCursor(new String[] {
                "_id", "DeviceName", "DeviceAddress"
        });

        try {
            int w = 0;
            for (SbxConnectionManager.Device device : data) {
                cursor.addRow(new Object[] {
                        w, device.friendlyName, device.address
                });
                w++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * ConnectionListAdapter
     */
    private class ConnectionListAdapter extends PinnedHeaderListAdapter {
        /**
         * Adapter over the two partitions. Each row's content is read from knownDevices or
         * availableDevices by offset, not from cursor columns, so a row shows the device object's
         * fields as they are at bind time.
         */
        private LayoutInflater inflater;
        private int[] sectionTitles;

        public ConnectionListAdapter(Context context) {
            super(context);

            setPinnedPartitionHeadersEnabled(true);
            inflater = LayoutInflater.from(context);
        }

        public void setSectionTitles(int[] sectionTitles) {
            this.sectionTitles = sectionTitles;
        }

        @Override
        protected void bindHeaderView(View view, int partition, Cursor cursor) {
            try {
                TextView text;

                // title
                text = (TextView) view.findViewById(R.id.connection_title);
                if (text != null) {
                    // The partition index selects the title, so SECTION_TITLES must hold one title
                    // per partition, in partition order.
                    text.setText(this.sectionTitles[partition]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } // @Override protected void bindHeaderView(View view, int partition, Cursor cursor)

        /**
         * Styles one row from its device. A device counts as connected when its address (ignoring
         * case) and type match connectedDevice and the remote is connected. It counts as
         * connecting when they match and the remote status is 12. The row then takes one of three
         * looks: the current device in medium white text, a busy row with a spinner in place of
         * the icon, or an idle row, dimmed to 30% opacity when the device is not valid.
         */
        @Override
        protected void bindView(View view, int partition, Cursor cursor, final int position) {
            try {
                TextView name;
                TextView description;

                ProgressBar progress;
                ImageView icon;
                ImageView overflow;

                // progress
                progress = (ProgressBar) view.findViewById(R.id.connection_progressbar);

                // icon
                icon = (ImageView) view.findViewById(R.id.connection_icon);

                // overflow
                overflow = (ImageView) view.findViewById(R.id.imageButton_connection_overflow_menu);

                // name
                name = (TextView) view.findViewById(R.id.connection_speakername);

                // description
                description = (TextView) view.findViewById(R.id.connection_speakerdescription);

                SbxConnectionManager.Device device = null;

                Log.d("SBConnect.ConnectionFragment", "[bindView] partition " + partition);
                Log.d("SBConnect.ConnectionFragment", "[bindView] pos " + position);
                // Offsets index the list of their own partition. The overflow menu only looks
                // devices up in knownDevices, which is why only partition 0 rows show the button.
                if (partition == 0) {
                    device = knownDevices.get(position);
                    if (overflow != null) {
                        overflow.setVisibility(View.VISIBLE);
                    }
                } else if (partition == 1) {
                    device = availableDevices.get(position);
                    if (overflow != null) {
                        overflow.setVisibility(View.INVISIBLE);
                    }
                }

                // Captured for the overflow click listener, which runs later, after this bind has
                // returned.
                final int pos = position;

                if (device != null) {
                    boolean connected = false;
                    boolean connecting = false;
                    boolean disconnecting = false;

                    // Matching needs both address and type, so the same address seen as a
                    // Bluetooth row and as a Wi-Fi row is only marked on the row whose type
                    // matches.
                    if ((device.address != null)
                            && device.address.equalsIgnoreCase(connectedDevice.address)
                            && (device.type == connectedDevice.type)
                            && deviceManager.isRemoteConnected()) {
                        connected = true;
                    }

                    // remote status 12: connecting
                    if ((device.address != null)
                            && device.address.equalsIgnoreCase(connectedDevice.address)
                            && (device.type == connectedDevice.type)
                            && (deviceManager.getRemoteStatus() == 12)) {
                        connecting = true;
                    }

                    // True when the system reports this Bluetooth device as connected, even when
                    // it is not the app's current device. Such rows are drawn as busy below.
                    boolean bluetooth = BluetoothUtils.isDeviceConnected(device.bluetoothDevice);

                    // Matches the device that handleDeviceClick is disconnecting. The row keeps
                    // its spinner until the disconnect broadcast or the 8 s timeout clears the
                    // marker.
                    if ((disconnectingDevice != null)
                            && (device.address != null)
                            && device.address.equalsIgnoreCase(disconnectingDevice.address)
                            && (device.type == disconnectingDevice.type)) {
                        disconnecting = true;
                    }

                    // type 2: bluetooth device
                    if (device.type == 2) {
                        if (icon != null) {
                            if (connected) {
                                Log.d("SBConnect.ConnectionFragment", "mDevice.NAME = "
                                        + connectedDevice.name);

                                // The icon choice depends on connectedDevice's name, not this
                                // row's name. Names matched by these DeviceUtils checks get the
                                // white Bluetooth speaker icon, and all others get the generic
                                // connected icon.
                                if (DeviceUtils.isMuvo2(connectedDevice.name)
                                        || DeviceUtils.usesBluetoothSpeakerIcon(connectedDevice.name)
                                        || DeviceUtils.isEbtM1OrOutlier(connectedDevice.name)) {
                                    icon.setImageResource(R.drawable.svg_ic_bluetoothspk_white);
                                } else {
                                    icon.setImageResource(R.drawable.svg_ic_speaker_connected);
                                }

                                if (progress != null) {
                                    progress.setVisibility(View.INVISIBLE);
                                    icon.setVisibility(View.VISIBLE);
                                }

                                if (name != null) {
                                    Log.d("SBConnect.ConnectionFragment", "friendly name = "
                                            + device.friendlyName);
                                    name.setText(device.friendlyName);
                                    name.setTypeface(Typeface.create("sans-serif-medium",
                                            Typeface.NORMAL));
                                    name.setTextColor(getResources().getColor(R.color.white));
                                }

                                if (view != null) {
                                    view.setAlpha(1.0f);
                                }
                            } else if (connecting || bluetooth || disconnecting) {
                                // Busy row: the spinner replaces the icon. A device connected at
                                // system level counts as busy here too, as does the device being
                                // disconnected.
                                icon.setImageResource(R.drawable.svg_ic_bluetoothspk_grey);

                                if (progress != null) {
                                    progress.setVisibility(View.VISIBLE);
                                    icon.setVisibility(View.INVISIBLE);
                                }

                                if (name != null) {
                                    name.setText(device.friendlyName);
                                    name.setTypeface(Typeface.create("sans-serif-light",
                                            Typeface.NORMAL));
                                    name.setTextColor(getResources().getColor(R.color.white));
                                }

                                if (view != null) {
                                    view.setAlpha(1.0f);
                                }
                            } else {
                                // Idle row: only the valid flag matters. An invalid device gets
                                // the off icon, and the whole row drops to 30% opacity.
                                if (device.valid) {
                                    icon.setImageResource(R.drawable.svg_ic_bluetoothspk_grey);
                                } else {
                                    icon.setImageResource(R.drawable.svg_ic_bluetoothspk_off);
                                }

                                if (progress != null) {
                                    progress.setVisibility(View.INVISIBLE);
                                    icon.setVisibility(View.VISIBLE);
                                }

                                if (device.valid) {
                                    if (name != null) {
                                        name.setText(device.friendlyName);
                                        name.setTypeface(Typeface.create("sans-serif-light",
                                                Typeface.NORMAL));
                                        name.setTextColor(getResources().getColor(R.color.grey));
                                    }

                                    if (view != null) {
                                        view.setAlpha(1.0f);
                                    }
                                } else {
                                    if (name != null) {
                                        name.setText(device.friendlyName);
                                        name.setTypeface(Typeface.create("sans-serif-light",
                                                Typeface.NORMAL));
                                        name.setTextColor(getResources().getColor(R.color.grey));
                                    }

                                    if (view != null) {
                                        view.setAlpha(0.3f);
                                    }
                                }
                            }
                        }

                        // The description only ever says connected or disconnected; busy states
                        // are shown by the spinner alone.
                        if (description != null) {
                            String address = device.address;
                            String text = null;

                            if (connected) {
                                text = getString(R.string.connected);
                            } else {
                                text = getString(R.string.disconnected);
                            }

                            if (text != null) {
                                description.setText(text);
                                description.setVisibility(View.VISIBLE);
                            } else {
                                description.setText(text);
                                description.setVisibility(View.GONE);
                            }
                        }
                    } else if (device.type == 3) {
                        // type 3: wifi device
                        if (icon != null) {
                            // Wi-Fi rows use the same three looks, but only remote status 12 makes
                            // them busy. System Bluetooth state and the disconnecting marker do
                            // not affect them.
                            if (connected) {
                                icon.setImageResource(R.drawable.svg_ic_speaker_connected);

                                if (progress != null) {
                                    progress.setVisibility(View.INVISIBLE);
                                    icon.setVisibility(View.VISIBLE);
                                }

                                if (name != null) {
                                    name.setText(device.friendlyName);
                                    name.setTypeface(Typeface.create("sans-serif-medium",
                                            Typeface.NORMAL));
                                    name.setTextColor(getResources().getColor(R.color.white));
                                }

                                if (view != null) {
                                    view.setAlpha(1.0f);
                                }
                            } else if (connecting) {
                                icon.setImageResource(R.drawable.ic_wifi_device);

                                if (progress != null) {
                                    progress.setVisibility(View.VISIBLE);
                                    icon.setVisibility(View.INVISIBLE);
                                }

                                if (name != null) {
                                    name.setText(device.friendlyName);
                                    name.setTypeface(Typeface.create("sans-serif-light",
                                            Typeface.NORMAL));
                                    name.setTextColor(getResources().getColor(R.color.white));
                                }

                                if (view != null) {
                                    view.setAlpha(1.0f);
                                }
                            } else {
                                if (device.valid) {
                                    icon.setImageResource(R.drawable.ic_wifi_device);
                                } else {
                                    icon.setImageResource(R.drawable.ic_wifi_device_off);
                                }

                                if (progress != null) {
                                    progress.setVisibility(View.INVISIBLE);
                                    icon.setVisibility(View.VISIBLE);
                                }

                                if (device.valid) {
                                    if (name != null) {
                                        name.setText(device.friendlyName);
                                        name.setTypeface(Typeface.create("sans-serif-light",
                                                Typeface.NORMAL));
                                        name.setTextColor(getResources().getColor(R.color.grey));
                                    }

                                    if (view != null) {
                                        view.setAlpha(1.0f);
                                    }
                                } else {
                                    if (name != null) {
                                        name.setText(device.friendlyName);
                                        name.setTypeface(Typeface.create("sans-serif-light",
                                                Typeface.NORMAL));
                                        name.setTextColor(getResources().getColor(R.color.grey));
                                    }

                                    if (view != null) {
                                        view.setAlpha(0.3f);
                                    }
                                }
                            }
                        }

                        // The name is set again after styling, so a Wi-Fi row still shows its name
                        // when the icon view is missing and the branch above was skipped.
                        if (name != null) {
                            name.setText(device.friendlyName);
                        }

                        if (description != null) {
                            String address = device.address;
                            String text = null;

                            if (connected) {
                                text = getString(R.string.connected);
                            } else {
                                text = getString(R.string.disconnected);
                            }

                            if (text != null) {
                                description.setText(text);
                                description.setVisibility(View.VISIBLE);
                            } else {
                                description.setText(text);
                                description.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // Any other type is a pseudo entry that carries a marker name and no
                        // Bluetooth device. For the Wi-Fi setup entry, the address field is
                        // overwritten with its title string, which then shows as the description.
                        // The add-speaker entry has a null address, so its description is hidden.
                        if (".AvatarWifiSetup".equals(device.name) && (device.bluetoothDevice == null)) {
                            device.address = getString(R.string.avatar_setup_title);
                        }

                        // wizard

                        if (icon != null) {
                            // Every pseudo entry shows the add icon and never a spinner.
                            icon.setImageResource(R.drawable.ic_add);

                            if (progress != null) {
                                progress.setVisibility(View.INVISIBLE);
                                icon.setVisibility(View.VISIBLE);
                            }
                        }

                        if (name != null) {
                            name.setText(device.friendlyName);
                        }

                        if (description != null) {
                            String address = device.address;

                            if (address != null) {
                                description.setText(address);
                                description.setVisibility(View.VISIBLE);
                            } else {
                                description.setText(address);
                                description.setVisibility(View.GONE);
                            }
                        }
                    }
                } // if (device != null)

                // The listener is set on every bind because list rows are recycled; otherwise a
                // recycled row would open the menu for its previous offset.
                if (overflow != null) {
                    overflow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            Log.d("SBConnect.ConnectionFragment", " overflow item : " + pos);
                            showOverflowMenu(pos, v);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } // @Override protected void bindView(View view, int partition, Cursor cursor, int position)

        @Override
        protected int getItemViewType(int position, int partition) {
            // Every item row reports the same view type, so any recycled item view can be rebound
            // to any device.
            return 1;
        }

        @Override
        public int getPinnedHeaderCount() {
            // One pinned header per section title, so the count follows SECTION_TITLES.
            return sectionTitles.length;
        }

        @Override
        public View getPinnedHeaderView(int partition, View convertView, ViewGroup parent) {
            // A new header is inflated on every call, ignoring convertView. It is disabled and
            // made unfocusable, so it takes no focus or clicks.
            View view = null;
            view = inflater.inflate(R.layout.connection_title_item, parent, false);
            view.setFocusable(false);
            view.setEnabled(false);
            bindHeaderView(view, partition, null);

            return view;
        }

        @Override
        protected View newHeaderView(Context context, int partition, Cursor cursor, ViewGroup parent) {
            return inflater.inflate(R.layout.connection_title_item, null);
        }

        @Override
        protected View newView(Context context, int partition, Cursor cursor, int position,
                ViewGroup parent) {
            return inflater.inflate(R.layout.connection_item, null);
        }
    } // private class ConnectionListAdapter extends PinnedHeaderListAdapter

    /**
     * Only the Bluetooth bar is toggled here: visible while Bluetooth is off and gone while it is
     * on. It runs on resume and on every Bluetooth, Wi-Fi or connectivity broadcast.
     */
    private void updateBottomBar() {
        boolean enabled = false;

        // bluetooth
        enabled = BluetoothUtils.isBluetoothEnabled();
        if (enabled == false) {
            if (bluetoothBar != null) {
                bluetoothBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (bluetoothBar != null) {
                bluetoothBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the popup for the remembered device at offset item and adapts the menu to that
     * device's state. Example: a Wi-Fi device that is current and connected gets the disconnect
     * item plus calibrate and add_subwoofer. A Bluetooth device that is connecting, or connected
     * only at system level, has disconnect, forget, calibrate and add_subwoofer hidden and details
     * shown. An idle device of either type has the disconnect item relabelled as connect.
     */
    private void showOverflowMenu(final int item, final View anchor) {
        try {
            selectedDevice = knownDevices.get(item);

            boolean selected = false;
            boolean connected = false;
            boolean connecting = false;
            boolean bluetooth = false;

            // selected relies on Device.equals, whereas bindView compares address and type
            // directly. Both connected and connecting require selected.
            selected = selectedDevice.equals(connectedDevice);
            connected = selected && deviceManager.isRemoteConnected();
            // remote status 12: connecting
            connecting = selected && (deviceManager.getRemoteStatus() == 12);
            bluetooth = BluetoothUtils.isDeviceConnected(selectedDevice.bluetoothDevice);

            selectedDeviceType = selectedDevice.type;

            PopupMenu popup = new PopupMenu(getActivity(), anchor);
            popup.getMenuInflater().inflate(R.menu.connection_overflow_menu, popup.getMenu());

            MenuItem disconnect = popup.getMenu().findItem(R.id.disconnect);
            MenuItem forget = popup.getMenu().findItem(R.id.forget);
            MenuItem calibrate = popup.getMenu().findItem(R.id.calibrate);
            MenuItem addSubwoofer = popup.getMenu().findItem(R.id.add_subwoofer);
            MenuItem details = popup.getMenu().findItem(R.id.details);

            if (selectedDeviceType == 2) {
                if (connected) {
                    disconnect.setTitle(getString(R.string.disconnect));
                    calibrate.setVisible(false);
                    addSubwoofer.setVisible(false);
                } else if (connecting || bluetooth) {
                    disconnect.setVisible(false);
                    forget.setVisible(false);
                    calibrate.setVisible(false);
                    addSubwoofer.setVisible(false);
                    details.setVisible(true);
                } else {
                    // Idle device: the same menu item is relabelled, so choosing it connects
                    // instead of disconnecting.
                    disconnect.setTitle(getString(R.string.connect));
                    calibrate.setVisible(false);
                    addSubwoofer.setVisible(false);
                }
            } else if (selectedDeviceType == 3) {
                if (connected) {
                    disconnect.setTitle(getString(R.string.disconnect));
                    calibrate.setVisible(true);
                    addSubwoofer.setVisible(true);
                } else if (connecting || bluetooth) {
                    disconnect.setVisible(false);
                    forget.setVisible(false);
                    calibrate.setVisible(false);
                    addSubwoofer.setVisible(false);
                    details.setVisible(true);
                } else {
                    disconnect.setTitle(getString(R.string.connect));
                    calibrate.setVisible(false);
                    addSubwoofer.setVisible(false);
                }
            }

            // The click listener is attached after show(). This still works, because menu clicks
            // are only delivered after this method has returned.
            popup.show();

            // These values are captured when the menu opens, and the click handler uses them even
            // if the connection changes while the menu is open. selectedDevice, by contrast, is
            // read from the field at click time.
            final boolean fconnected = connected;
            final boolean fselected = selected;

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.disconnect:
                            // This one item toggles: handleDeviceClick disconnects the current
                            // connected device and connects any other device.
                            handleDeviceClick(selectedDevice);
                            break;

                        case R.id.forget:
                            // Forget first disconnects the device if it was connected. It then
                            // clears the last-used record if the device was the current one,
                            // removes it from the remembered list, and merges a refresh so the row
                            // leaves partition 0.
                            if (fconnected) {
                                handleDeviceClick(selectedDevice);
                            }
                            if (fselected) {
                                connectionManager.removeLastUsedDevice();
                            }
                            connectionManager.removeRememberedDevice(selectedDevice);

                            if (handler != null) {
                                handler.removeMessages(MSG_REFRESH);
                                handler.sendEmptyMessage(MSG_REFRESH);
                            }
                            ConnectionFragment.this.dialog = null;
                            break;

                        case R.id.details:
                            if (selectedDevice != null) {
                                final String address = selectedDevice.address;
                                final String name = selectedDevice.friendlyName;
                                // The dialog shows the connected state captured when the menu
                                // opened, not the live state.
                                showDetailsDialog(name, fconnected, address);
                            }
                            break;
                        case R.id.calibrate:
                            // Calibration and subwoofer setup are only visible for a connected
                            // Wi-Fi device. They open with auto-start off and wizard mode off
                            // respectively.
                            MainActivity.showFragment(getActivity(), -1, new CalibrationFragment()
                                    .setAutoStart(false), CalibrationFragment.class.getName(), R.string.nav_calibration);
                            break;

                        case R.id.add_subwoofer:
                            MainActivity.showFragment(getActivity(), -1, new SetUpSubwooferFragment()
                                    .setWizardMode(false), SetUpSubwooferFragment.class.getName(),
                                    R.string.nav_setup_subwoofer);
                            break;
                    }
                    return true;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts on one device according to its type. For Bluetooth (2) and Wi-Fi (3): if the radio is
     * off, the matching bar blinks and nothing else happens. The current connected device is
     * disconnected under an 8 s timeout. The current but disconnected device is reconnected by
     * connectedDevice's address. Any other device becomes connectingDevice under a 30 s timeout
     * and is made current. Other types are pseudo entries that open a screen chosen by marker
     * name. Every failure is printed and swallowed.
     */
    private void handleDeviceClick(SbxConnectionManager.Device device) {
        try {
            boolean selected = false;
            boolean connected = false;

            if (device != null) {
                selected = device.equals(connectedDevice);
                connected = selected && deviceManager.isRemoteConnected();

                if (device.type == 2) {
                    if (!BluetoothUtils.isBluetoothEnabled()) {
                        blinkBluetoothBar();
                    } else if (selected) {
                        if (connected) {
                            // The marker is set before the call so the spinner appears at once.
                            // The timeout clears it if no disconnect broadcast arrives within 8 s.
                            disconnectingDevice = device;

                            if (handler != null) {
                                handler.removeMessages(MSG_DISCONNECTING_TIMEOUT);
                                handler.sendEmptyMessageDelayed(MSG_DISCONNECTING_TIMEOUT,
                                        DISCONNECTING_TIMEOUT);
                            }

                            // The A2DP link is dropped first, then the device manager's current
                            // device is cleared.
                            connectionManager.disconnectA2dp(device.bluetoothDevice);
                            deviceManager.setDevice(null, false);
                        } else {
                            deviceManager.connectAddress(connectedDevice.address);
                        }

                        if (handler != null) {
                            handler.removeMessages(MSG_REFRESH);
                            handler.sendEmptyMessage(MSG_REFRESH);
                        }
                    } else {
                        // The marker and the 30 s timeout are armed before the link is requested,
                        // so a request that never completes still ends in a refresh.
                        connectingDevice = device;

                        if (handler != null) {
                            handler.removeMessages(MSG_CONNECTING_TIMEOUT);
                            handler.sendEmptyMessageDelayed(MSG_CONNECTING_TIMEOUT, CONNECTING_TIMEOUT);
                        }

                        // If the system already has an A2DP link to this device, no new link is
                        // requested, and setDevice gets true instead of false.
                        if (connectionManager.isConnectedA2dpDevice(device.bluetoothDevice)) {
                            deviceManager.setDevice(null, true);
                        } else {
                            connectionManager.connectA2dp(device.bluetoothDevice);
                            deviceManager.setDevice(null, false);
                        }

                        if (handler != null) {
                            handler.removeMessages(MSG_REFRESH);
                            handler.sendEmptyMessage(MSG_REFRESH);
                        }
                    }
                } else if (device.type == 3) {
                    if (!WifiUtils.isWifiEnabled(this.getContext())) {
                        blinkWifiBar();
                    } else if (selected) {
                        if (connected) {
                            disconnectingDevice = device;

                            if (handler != null) {
                                handler.removeMessages(MSG_DISCONNECTING_TIMEOUT);
                                handler.sendEmptyMessageDelayed(MSG_DISCONNECTING_TIMEOUT,
                                        DISCONNECTING_TIMEOUT);
                            }

                            // A Wi-Fi disconnect goes through the remote with resetRemote(0),
                            // after which the current device is cleared.
                            deviceManager.resetRemote(0);
                            deviceManager.setDevice(null, true);
                        } else {
                            deviceManager.connectAddress(connectedDevice.address);
                        }

                        if (handler != null) {
                            handler.removeMessages(MSG_REFRESH);
                            handler.sendEmptyMessage(MSG_REFRESH);
                        }
                    } else {
                        connectingDevice = device;

                        if (handler != null) {
                            handler.removeMessages(MSG_CONNECTING_TIMEOUT);
                            handler.sendEmptyMessageDelayed(MSG_CONNECTING_TIMEOUT, CONNECTING_TIMEOUT);
                        }

                        // A Wi-Fi device becomes current by wrapping the list entry in a new
                        // SbxDevice, whereas the Bluetooth path passes null.
                        SbxDevice d = new SbxDevice(device);
                        deviceManager.setDevice(d, true);

                        if (handler != null) {
                            handler.removeMessages(MSG_REFRESH);
                            handler.sendEmptyMessage(MSG_REFRESH);
                        }
                    }
                } else {
                    // Pseudo entries are recognised by marker name together with a null Bluetooth
                    // device. A name that matches none of the four does nothing.
                    if (".AddSpeaker".equals(device.name) && (device.bluetoothDevice == null)) {
                        try {
                            MainActivity.showFragment(getActivity(), R.id.main_container,
                                    new AddNewSpeakerFragment(), AddNewSpeakerFragment.class
                                            .getName(), R.string.add_new_audio_device_title);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else if (".BluetoothSettings".equals(device.name) && (device.bluetoothDevice == null)) {
                        try {
                            // Opens the system Bluetooth settings. If no settings activity exists,
                            // the exception is only printed.
                            Intent i = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else if (".WifiSettings".equals(device.name) && (device.bluetoothDevice == null)) {
                        try {
                            Intent i = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else if (".AvatarWifiSetup".equals(device.name) && (device.bluetoothDevice == null)) {
                        try {
                            MainActivity.showFragment(getActivity(), R.id.main_container,
                                    new WifiSetupFragment(), WifiSetupFragment.class.getName(),
                                    R.string.avatar_setup_title);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } // if (device != null)
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a dialog titled with the device name that shows connected or disconnected and the
     * address. The connected flag comes from the caller, so it reflects the state at the moment
     * the overflow menu opened.
     */
    private void showDetailsDialog(final String name, final boolean connected,
            final String address) {
        try {
            LayoutInflater inflater = LayoutInflater.from(this.getActivity());
            View v = inflater.inflate(R.layout.details_dialog, null);
            TextView connectionStatus = (TextView) v.findViewById(R.id.details_status_value);
            TextView connectionAddress = (TextView) v.findViewById(R.id.details_address_value);

            if (connected) {
                connectionStatus.setText(this.getString(R.string.connected));
            } else {
                connectionStatus.setText(this.getString(R.string.disconnected));
            }

            connectionAddress.setText(address);

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    this.getActivity());

            builder.setTitle(name);
            builder.setCancelable(true);

            builder.setView(v);

            builder.setPositiveButton(getResources()
                    .getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });

            detailsDialog = builder.create();
            detailsDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // bottom bars
    private void blinkWifiBar() {
        // Called from handleDeviceClick when Wi-Fi is disabled. It blinks the Wi-Fi bar background
        // and plays the notification sound. A running blink is ended first, so repeated taps
        // restart the animation instead of stacking. The end listener then resets the field to
        // null.
        if ((wifiBarBackground != null)) {
            // isStarted is only available from API 14, so older releases check isRunning instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if ((wifiBlinkAnimator != null) && (wifiBlinkAnimator.isStarted())) {
                    wifiBlinkAnimator.end();
                }
            } else {
                if ((wifiBlinkAnimator != null) && (wifiBlinkAnimator.isRunning())) {
                    wifiBlinkAnimator.end();
                }
            }

            // A new animator is inflated for every blink, because the previous one may already
            // have been set to null by its end listener.
            wifiBlinkAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this.getContext(), R.animator.bottombar_blink);
            wifiBlinkAnimator.setStartDelay(0);
            wifiBlinkAnimator.setTarget(wifiBarBackground);
            wifiBlinkAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    wifiBlinkAnimator = null;
                }

                @Override
                public void onAnimationStart(Animator animation) {

                }
            });
            wifiBlinkAnimator.start();

            // ringtone
            try {
                // The ringtone is created once and reused. Stopping it before play makes each call
                // sound from the beginning.
                if (alertRingtone == null) {
                    Uri notification = RingtoneManager
                            .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    alertRingtone = RingtoneManager.getRingtone(this.getContext(),
                            notification);
                }

                if (alertRingtone != null) {
                    if (alertRingtone.isPlaying()) {
                        alertRingtone.stop();
                    }

                    alertRingtone.play();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like blinkWifiBar, but for the Bluetooth bar. Both methods share alertRingtone, so a
     * blink on one bar restarts the sound started by the other.
     */
    private void blinkBluetoothBar() {
        if (bluetoothBarBackground != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if ((bluetoothBlinkAnimator != null) && (bluetoothBlinkAnimator.isStarted())) {
                    bluetoothBlinkAnimator.end();
                }
            } else {
                if ((bluetoothBlinkAnimator != null) && (bluetoothBlinkAnimator.isRunning())) {
                    bluetoothBlinkAnimator.end();
                }
            }

            bluetoothBlinkAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(),
                    R.animator.bottombar_blink);
            bluetoothBlinkAnimator.setStartDelay(0);
            bluetoothBlinkAnimator.setTarget(bluetoothBarBackground);
            bluetoothBlinkAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    bluetoothBlinkAnimator = null;
                }

                @Override
                public void onAnimationStart(Animator animation) {

                }
            });
            bluetoothBlinkAnimator.start();

            // ringtone
            try {
                if (alertRingtone == null) {
                    Uri notification = RingtoneManager
                            .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    alertRingtone = RingtoneManager.getRingtone(getContext(),
                            notification);
                }

                if (alertRingtone != null) {
                    if (alertRingtone.isPlaying()) {
                        alertRingtone.stop();
                    }

                    alertRingtone.play();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    } // private void blinkBluetoothBar()

    // lets the dialog listener classes trigger a device click
    static void performDeviceClick(ConnectionFragment fragment, SbxConnectionManager.Device device) {
        fragment.handleDeviceClick(device);
    }

    /**
     * Replaces knownDevices with the remembered list, or an empty list when there is none, and
     * gives the new cursor to partition 0.
     */
    private void refreshDevices() {
        try {
            knownDevices = connectionManager.getRememberedDevices();
            if (knownDevices == null) {
                knownDevices = new ArrayList<SbxConnectionManager.Device>();
            }

            Cursor cursor = buildCursor(knownDevices);
            if (listAdapter != null) {
                listAdapter.changeCursor(0, cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    } // private void refreshDevices()

    /**
     * Rebuilds partition 1 from a copy of all discovered devices. Any discovered device that is
     * also remembered updates the remembered entry and is removed from this list, so it appears
     * only once, in partition 0. The remembered list is saved only when a visible field changed.
     * The add-speaker pseudo entry is then placed first.
     */
    private void refreshAvailableDevices() {
        try {
            SbxConnectionManager.Device device = null;

            boolean dirty = false;

            availableDevices = connectionManager.getAllDeviceListCopy();
            if (availableDevices == null) {
                availableDevices = new ArrayList<SbxConnectionManager.Device>();
            }

            try {
                // merge
                for (int i1 = availableDevices.size() - 1; i1 >= 0; i1--) {
                    // The scan runs from the end, so remove(i1) never shifts an element that has
                    // not been visited yet. Example: for [A, B, C] with B remembered, C is kept,
                    // B's fields are copied onto the remembered entry and B is removed, then A is
                    // kept, leaving [A, C].
                    SbxConnectionManager.Device d1 = availableDevices.get(i1);
                    for (SbxConnectionManager.Device d2 : knownDevices) {
                        if (d1.equals(d2)) {
                            try {
                                // Only a change in name, friendly name or address (ignoring case)
                                // marks the list dirty. A null field throws here and the exception
                                // is printed, but the fields below are still copied.
                                if (!d2.name.equalsIgnoreCase(d1.name)
                                        || !d2.friendlyName.equalsIgnoreCase(d1.friendlyName)
                                        || !d2.address.equalsIgnoreCase(d1.address)) {
                                    dirty = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The remembered object is updated in place. Partition 0's cursor has
                            // already been rebuilt, but bindView reads these objects, so the new
                            // values appear on the next bind.
                            d2.type = d1.type;
                            d2.name = d1.name;
                            d2.friendlyName = d1.friendlyName;
                            d2.address = d1.address;
                            d2.bluetoothDevice = d1.bluetoothDevice;
                            d2.deviceState = d1.deviceState;
                            d2.valid = d1.valid;

                            availableDevices.remove(i1);
                            break;
                        }
                    }
                }

                // Saving only when a shown field changed avoids writing the list on every refresh.
                if (dirty) {
                    connectionManager.saveRememberedDevices(knownDevices);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // add wizard
            device = new SbxConnectionManager.Device();
            // Type 0 sends this entry to the pseudo-entry branches, and its null address hides its
            // description. Inserted at index 0, it becomes the first row of partition 1.
            device.type = 0;
            device.name = ".AddSpeaker";
            device.friendlyName = getString(R.string.add_speaker);
            device.address = null;

            synchronized (availableDevices) {
                availableDevices.add(0, device);
            }

            Cursor cursor = buildCursor(availableDevices);
            if (listAdapter != null) {
                listAdapter.changeCursor(1, cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    } // private void refreshAvailableDevices()

    /**
     * Records the orientation and screen size. Both orientation branches store the raw pixel size.
     * On API 13 and later, when the dp size is known, it is replaced by that size converted to
     * pixels and rounded. Example: 361 dp at density 1.5 gives 541.5 + 0.5, which truncates to 542
     * px. An unchanged orientation is logged but still recomputed.
     */
    private void updateOrientation() {
        Configuration config = getResources().getConfiguration();

        if (lastOrientation == config.orientation) {
            Log.d("SBConnect.ConnectionFragment", "[updateOrientation] unchanged.");
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int sw = dm.widthPixels;
        int sh = dm.heightPixels;

        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i("SBConnect.ConnectionFragment", "[updateOrientation] LANDSCAPE.");
            lastOrientation = Configuration.ORIENTATION_LANDSCAPE;

            screenWidth = sw;
            screenHeight = sh;
        } else {
            Log.i("SBConnect.ConnectionFragment", "[updateOrientation] PORTRAIT.");
            lastOrientation = Configuration.ORIENTATION_PORTRAIT;

            screenWidth = sw;
            screenHeight = sh;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            if ((config.screenWidthDp > 0) && (config.screenHeightDp > 0)) {
                screenWidth = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        config.screenWidthDp, dm) + 0.5f);
                screenHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        config.screenHeightDp, dm) + 0.5f);
                Log.d("SBConnect.ConnectionFragment", "[updateOrientation] sw"
                        + config.smallestScreenWidthDp + " "
                        + config.screenWidthDp + "x" + config.screenHeightDp);
            }
        }
    }

    /**
     * Runs at most once while the static MainActivity.firmwareChecked stays false. The check only
     * applies when the reusable-firmware preference is on and the connected A2DP device has a name
     * matched by isMuvo2. In that case an address without the prefix opens the firmware update
     * screen, and an address with it is only logged.
     */
    private void checkFirmware() {
        try {
            BluetoothDevice bluetoothDevice;
            Log.d("SBConnect.ConnectionFragment", "firmwareChecking " + MainActivity.firmwareChecked);
            if (!MainActivity.firmwareChecked && PreferencesUtils.getFirmwareReusable(getActivity())) {
                if ((bluetoothDevice = BluetoothUtils.getConnectedA2dpDevice(getActivity())) != null) {
                    String name = bluetoothDevice.getName();
                    String address = bluetoothDevice.getAddress();
                    Log.d("SBConnect.ConnectionFragment", "deviceName " + name);
                    Log.d("SBConnect.ConnectionFragment", "address " + address);
                    if (name != null && address != null && DeviceUtils.isMuvo2(name)) {
                        // Upper-casing with an English locale makes the prefix test ignore case,
                        // whatever the device's language.
                        if (address.toUpperCase(Locale.ENGLISH).startsWith("00:02:3C")) {
                            Log.d("SBConnect.ConnectionFragment", "[firmwareChecking] Is Creative Muvo 2/2c with updated Firmware ");
                        } else {
                            MainActivity.firmwareChecked = true;
                            Log.d("SBConnect.ConnectionFragment", "[firmwareChecking] Is Creative Muvo 2/2c with old firmware - address : " + address);
                            MainActivity.showFragment(getActivity(), R.id.main_container, new UpdateFirmwareReusableFragment().setFirmwareKey(name), UpdateFirmwareReusableFragment.class.getName(), R.string.update_firmware_new);
                        }
                    }
                }
            }
            // Set on every path, including when no A2DP device or no matching name was found, so
            // later calls skip the check.
            MainActivity.firmwareChecked = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // override functions
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.i("SBConnect.ConnectionFragment", "[onActivityCreated]");
        super.onActivityCreated(savedInstanceState);

        // connectedDevice is a snapshot. It is only refreshed here and in onResume.
        deviceManager = AppServices.getInstance().getDeviceManager();
        connectedDevice = deviceManager.getCurrentDevice();
        Log.d("SBConnect.ConnectionFragment", "mDevice = "
                + deviceManager.getCurrentDevice());
        connectionManager = SbxConnectionManager.getInstance(getContext());

        // The shared display metrics are only filled when nothing has set them yet.
        if (Utils.displayMetrics == null) {
            Utils.displayMetrics = getResources().getDisplayMetrics();
        }

        // A tablet is a device whose smallest width is at least 600 dp, and orientation then picks
        // portrait or landscape. Example: a smallest width of 720 dp in landscape sets
        // isLandscapeTablet, while 411 dp sets isPhone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            isLandscapeTablet = false;
            isPortraitTablet = false;
            isPhone = false;

            Configuration config = getResources().getConfiguration();
            if (config.smallestScreenWidthDp >= 600) {
                if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    isPortraitTablet = true;
                } else {
                    isLandscapeTablet = true;
                }
            } else {
                isPhone = true;
            }
        }

        // Restores the scroll values that onSaveInstanceState wrote under the same keys; a missing
        // key defaults to 0.
        if (savedInstanceState != null) {
            scrollPos = savedInstanceState.getInt("mScrollPos", 0);
            scrollPosY = savedInstanceState.getInt("mScrollPosY", 0);
        }

        deviceList = (PinnedHeaderListView) getView().findViewById(R.id.connection_list);
        if (deviceList != null) {
            // Partitions are added in the order 0 (remembered) then 1 (available). This matches
            // SECTION_TITLES and the partition indices used by bindView and onItemClick.
            deviceList.enablePinnedHeader(false);

            listAdapter = new ConnectionListAdapter(getContext());
            listAdapter.setSectionTitles(SECTION_TITLES);
            listAdapter.addPartition(false, true);
            listAdapter.addPartition(true, true);
            deviceList.setAdapter(listAdapter);
            deviceList.setOnItemClickListener(this);
        }

        // Tapping either bar opens the matching system settings screen. A missing settings
        // activity is only printed.
        wifiBar = getView().findViewById(R.id.bottombar1);
        if (wifiBar != null) {
            wifiBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent i = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        wifiBarBackground = (ImageView) getView().findViewById(R.id.bottombar1_bg);
        wifiBarText = (TextView) getView().findViewById(R.id.bottombar1_text);

        bluetoothBar = getView().findViewById(R.id.bottombar2);
        if (bluetoothBar != null) {
            bluetoothBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent i = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        bluetoothBarBackground = (ImageView) getView().findViewById(R.id.bottombar2_bg);
        bluetoothBarText = (TextView) getView().findViewById(R.id.bottombar2_text);

        viewReady = true;
        initialLoad = false;
        refreshing = false;

        // The firmware check runs last, after the list and bars are set up, because it may show
        // another fragment in the main container.
        checkFirmware();
    }

    @Override
    public void onAttach(Activity activity) {
        Log.i("SBConnect.ConnectionFragment", "[onAttach]");
        super.onAttach(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i("SBConnect.ConnectionFragment", "[onConfigurationChanged]");
        super.onConfigurationChanged(newConfig);

        // Recomputes the screen size for the new configuration.
        updateOrientation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("SBConnect.ConnectionFragment", "[onCreate]");
        super.onCreate(savedInstanceState);

        viewReady = false;

        // The screen size is known from onCreate onward, before any view exists.
        updateOrientation();
        Log.d("SBConnect.ConnectionFragment", "[onCreate] Window screensize "
                + screenWidth + "x" + screenHeight);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, null);

        optionsMenu = menu;
        if (optionsMenu != null) {
            onPrepareOptionsMenu(optionsMenu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.i("SBConnect.ConnectionFragment", "[onCreateView]");
        View rootView = inflater.inflate(R.layout.fragment_connection, container, false);

        return rootView;
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Clears every code from 0 to 8, which covers all six message codes used here, so no
            // delayed timeout or discovery start is handled after destruction.
            for (int i = 0; i < 9; i++) {
                handler.removeMessages(i);
            }
        }

        connectingDevice = null;
        disconnectingDevice = null;

        // The tracked dialog is dismissed so its window does not outlive the fragment.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        // The adapter is detached from the list before the field is cleared, so the list stops
        // asking it for rows.
        if (deviceList != null) {
            deviceList.setAdapter(null);
        }
        listAdapter = null;

        try {
            if (alertRingtone != null) {
                alertRingtone.stop();
                alertRingtone = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.i("SBConnect.ConnectionFragment", "[onDestroy]");

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Log.i("SBConnect.ConnectionFragment", "[onDestroyView]");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Log.i("SBConnect.ConnectionFragment", "[onDetach]");
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Converts the flat list position, which counts header rows, into a partition and an
        // offset, then into the device in that partition's list. Tapping the first remembered row
        // while it is the connected device does not disconnect it; it sends an indication command
        // instead. Every other tap goes to handleDeviceClick.
        if (listAdapter != null) {
            final int partition = listAdapter.getPartitionForPosition(position);
            final int pos = listAdapter.getOffsetInPartition(position);

            Log.d("SBConnect.ConnectionFragment", "[onItemClick] partition " + partition);
            Log.d("SBConnect.ConnectionFragment", "[onItemClick] pos " + pos);
            try {
                SbxConnectionManager.Device device = null;
                if (partition == 0) {
                    device = knownDevices.get(pos);
                    boolean selected = false;

                    // selected here already requires a live remote connection, unlike in
                    // handleDeviceClick.
                    selected = device.equals(connectedDevice) && deviceManager.isRemoteConnected();
                    if (pos == 0 && selected) {
                        if (deviceManager != null && deviceManager.isRemoteConnected()) {
                            // Devices that pass isSupported get the voice prompt indication.
                            // Otherwise, devices with indication modes get the mode at the end of
                            // their list. Example: a list ending with the RGB LED code sends RGB
                            // LED, while an empty list or any other final code sends nothing.
                            if (DeviceUtils.isSupported(connectedDevice.name) == true) {
                                deviceManager.getRemoteManager().setIndication(Indication.INDICATIONTYPE.VOICE_PROMPT.getCode());
                            }

                            else if (DeviceUtils.supportsIndicationModes(connectedDevice.name) == true) {
                                try {
                                    if (connectedDevice.indicationModes.size() != 0) {
                                        int topMode = (Integer) connectedDevice.indicationModes.get(connectedDevice.indicationModes.size() - 1);

                                        if (topMode == Indication.INDICATIONTYPE.RGB_LED.getCode()) {
                                            deviceManager.getRemoteManager().setIndication(Indication.INDICATIONTYPE.RGB_LED.getCode());
                                        }

                                        else if (topMode == Indication.INDICATIONTYPE.VOICE_PROMPT.getCode()) {
                                            deviceManager.getRemoteManager().setIndication(Indication.INDICATIONTYPE.VOICE_PROMPT.getCode());
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        Log.d("SBConnect.ConnectionFragment", "Set tone");
                    } else if (device != null) {
                        handleDeviceClick(device);
                    }
                } else if (partition == 1) {
                    // Offset 0 of this partition is the add-speaker pseudo entry, which
                    // handleDeviceClick routes to the add-speaker screen.
                    device = availableDevices.get(pos);
                    Log.d("SBConnect.ConnectionFragment", "[onItemClick] NAME " + device.name);
                    Log.d("SBConnect.ConnectionFragment", "[onItemClick] FRIENDLY_NAME " + device.friendlyName);
                    Log.d("SBConnect.ConnectionFragment", "[onItemClick] mDeviceState " + device.deviceState);
                    Log.d("SBConnect.ConnectionFragment", "[onItemClick] ADDRESS " + device.address);

                    if (device != null) {
                        handleDeviceClick(device);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        Log.i("SBConnect.ConnectionFragment", "[onPause]");
        super.onPause();

        // One unregisterReceiver call removes all three filters registered in onResume, because
        // they share stateReceiver.
        if (receiverRegistered) {
            getActivity().unregisterReceiver(stateReceiver);
            receiverRegistered = false;
        }

        // get last scroll position and store it
        if (deviceList != null) {
            // The scroll position is kept as the first visible row and that row's top offset.
            scrollPos = deviceList.getFirstVisiblePosition();
            View v = deviceList.getChildAt(0);
            if (v != null) {
                scrollPosY = v.getTop();
            }
        }

        // Pending delayed starts are cancelled first, so a discovery posted by onResume cannot
        // begin after the stops below.
        if (handler != null) {
            handler.removeMessages(MSG_START_BT_DISCOVERY);
            handler.removeMessages(MSG_START_WIFI_DISCOVERY);
            handler.removeMessages(MSG_START_LIBRE_DISCOVERY);
        }

        // stop discovery
        try {
            // Each stop has its own try, so a failure in one does not skip the others.
            connectionManager.stopBluetoothDiscovery();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            connectionManager.stopWifiDiscovery();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            connectionManager.stopLibreDiscovery(this);
            wifiConnected = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        Log.i("SBConnect.ConnectionFragment", "[onResume]");
        super.onResume();

        // The managers and current device are fetched again on each resume, so a device chosen
        // elsewhere while this screen was paused is picked up.
        deviceManager = AppServices.getInstance().getDeviceManager();
        connectedDevice = deviceManager.getCurrentDevice();
        connectionManager = SbxConnectionManager.getInstance(this.getContext());

        // The same receiver is registered with three filters. The flag keeps it from being
        // registered twice when onResume runs without a matching onPause.
        if (!receiverRegistered) {
            IntentFilter iFilter;

            iFilter = new IntentFilter();
            iFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICELIST");
            iFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE");
            iFilter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected");
            iFilter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");
            iFilter.addAction("com.fennolor.logic.sbxapplogic.action.OnConnectionStateChanged");
            getActivity().registerReceiver(stateReceiver, iFilter);

            iFilter = new IntentFilter();
            iFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            getActivity().registerReceiver(stateReceiver, iFilter);

            iFilter = new IntentFilter();
            iFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            iFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getActivity().registerReceiver(stateReceiver, iFilter);

            receiverRegistered = true;
        }

        // start discovery
        if (handler != null) {
            // Discovery is staggered: Bluetooth and Libre start after 200 ms and Wi-Fi after 8 s.
            // Each message is removed before being sent, so a resume re-posts it instead of
            // duplicating it.
            handler.removeMessages(MSG_START_BT_DISCOVERY);
            handler.sendEmptyMessageDelayed(MSG_START_BT_DISCOVERY, UPDATE_JITTER);
        }

        if (handler != null) {
            handler.removeMessages(MSG_START_WIFI_DISCOVERY);
            handler.sendEmptyMessageDelayed(MSG_START_WIFI_DISCOVERY, WIFI_DISCOVERY_DELAY);
        }

        if (handler != null) {
            handler.removeMessages(MSG_START_LIBRE_DISCOVERY);
            handler.sendEmptyMessageDelayed(MSG_START_LIBRE_DISCOVERY, UPDATE_JITTER);
        }

        if (handler != null) {
            // An immediate refresh fills both partitions without waiting for a broadcast.
            handler.removeMessages(MSG_REFRESH);
            handler.sendEmptyMessage(MSG_REFRESH);
        }

        updateBottomBar();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the keys onActivityCreated reads. The Y offset is only written when a row
        // is visible; otherwise the reader falls back to 0.
        if (deviceList != null) {
            outState.putInt("mScrollPos", deviceList.getFirstVisiblePosition());
            View v = deviceList.getChildAt(0);
            if (v != null) {
                outState.putInt("mScrollPosY", v.getTop());
            }
        }

        Log.i("SBConnect.ConnectionFragment", "[onSaveInstanceState]");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        Log.i("SBConnect.ConnectionFragment", "[onStart]");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.i("SBConnect.ConnectionFragment", "[onStop]");
        super.onStop();

        // Stopping clears every message code and resets both markers, so a restarted screen shows
        // no stale spinner. onResume posts the discovery and refresh messages again.
        if (handler != null) {
            for (int i = 0; i < 9; i++) {
                handler.removeMessages(i);
            }
        }

        connectingDevice = null;
        disconnectingDevice = null;
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment. It is final and therefore never null, and it is public so
     * ForgetDeviceConfirmListener can post refreshes.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    Log.d("SBConnect.ConnectionFragment", "[MSG_REFRESH]");

                    // A connect marked as pending for the current device ends once the remote
                    // status leaves 12, and the marker and its timeout are then dropped. Example:
                    // while the status is 12 the marker stays; any other status clears it.
                    try {
                        // remote status 12: connecting
                        if (connectingDevice != null && (connectingDevice.address != null)
                                && connectingDevice.address.equalsIgnoreCase(connectedDevice.address)
                                && (connectingDevice.type == connectedDevice.type)
                                && (deviceManager.getRemoteStatus() != 12)) {
                            connectingDevice = null;

                            if (handler != null) {
                                handler.removeMessages(MSG_CONNECTING_TIMEOUT);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The remembered list is rebuilt first because the merge in
                    // refreshAvailableDevices reads and updates those same objects.
                    refreshDevices();
                    refreshAvailableDevices();
                    break;

                case MSG_CONNECTING_TIMEOUT:
                    // Connect timeout: the attempt is abandoned, the marker is cleared and both
                    // lists are refreshed.
                    connectingDevice = null;

                    if (handler != null) {
                        handler.removeMessages(MSG_REFRESH);
                        handler.sendEmptyMessage(MSG_REFRESH);
                    }
                    break;

                case MSG_DISCONNECTING_TIMEOUT:
                    // Disconnect timeout: with the marker cleared, the refresh removes the
                    // disconnecting spinner from the Bluetooth row.
                    disconnectingDevice = null;

                    if (handler != null) {
                        handler.removeMessages(MSG_REFRESH);
                        handler.sendEmptyMessage(MSG_REFRESH);
                    }
                    break;

                case MSG_START_BT_DISCOVERY:
                    // Each start re-checks the radio when it runs, because the state may have
                    // changed during the delay.
                    try {
                        if (BluetoothUtils.isBluetoothEnabled()) {
                            connectionManager.startBluetoothDiscovery();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case MSG_START_WIFI_DISCOVERY:
                    try {
                        if (WifiUtils.isWifiEnabled(getContext())) {
                            connectionManager.startWifiDiscovery();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case MSG_START_LIBRE_DISCOVERY:
                    try {
                        // Libre discovery needs an actual Wi-Fi connection, whereas Wi-Fi
                        // discovery above only needs Wi-Fi to be enabled.
                        if (WifiUtils.isWifiConnected(getContext())) {
                            connectionManager.startLibreDiscovery(ConnectionFragment.this, true);
                            wifiConnected = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } // public void handleMessage(Message msg)
    }; // public final Handler handler = new Handler()

} // public class ConnectionFragment extends Fragment implements AdapterView.OnItemClickListener
