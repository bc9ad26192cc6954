/*
 * Tracks which speaker the app is controlling and keeps one remote-control manager pointed at it.
 * A lazily created singleton registers a broadcast receiver for Bluetooth adapter, bond, name,
 * profile-connection and network events. Each event sets a change flag and reschedules a single
 * refresh message, whose handler runs queryConnectedDevice to pick the current device by priority
 * and switch between two remote managers. Callers run init once, then registerClient and
 * unregisterClient; when the last client leaves, a delayed task resets the remote and releases the
 * receivers and managers. The chosen device is saved through preferences and the connection
 * manager, and package-scoped broadcasts announce each refresh.
 */
package com.fennolor.logic.sbxapplogic;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;

import com.fennolor.logic.sbxapplogic.config.ApplicationConfig;
import com.fennolor.logic.sbxapplogic.vendor.ibluz.BluzRemoteManager;
import com.fennolor.logic.sbxapplogic.vendor.sbx.SbxRemoteManager;

import java.util.ArrayList;

public class SbxDeviceManager {
    /**
     * Used as the device name in avatar TV mode, and copied into
     * PreferencesUtils.defaultDeviceName by init for the TV package.
     */
    public static String defaultDeviceName = "X-Fi Sonic Carrier";
    /**
     * Copied once when the class is initialised, so later assignments to
     * PreferencesUtils.defaultDeviceName in init do not change it; saveLastUsedDevice overwrites
     * it with each device it saves.
     */
    public static String lastDeviceName = PreferencesUtils.defaultDeviceName;
    /**
     * Set when the avatar, user-selected and Wi-Fi branches of queryConnectedDevice switch device,
     * and by setDevice; the Bluetooth and on-board branches leave it unchanged.
     */
    public static String activeDeviceName = null;
    
    /**
     * Raised by the broadcast receiver, init, setDevice and registerClient, then read and cleared
     * by queryConnectedDevice to decide whether Bluetooth and Wi-Fi connections may be started.
     * Both flags are static, so every instance shares them.
     */
    public static boolean bluetoothChanged = false;
    public static boolean connectivityChanged = false;
    /**
     * True only after the offline branch of queryConnectedDevice runs with the app config enabled;
     * every query resets it before choosing a branch.
     */
    public static boolean offlineBrowsing = false;
    private static SbxDeviceManager instance = null;

    /**
     * Built when the class is initialised, on that thread's Looper. It is used only to delay
     * release after the last client leaves, and registerClient clears all its callbacks, which
     * cancels such a pending release.
     */
    final static Handler mainHandler = new Handler();
    public boolean refreshPending = false;
    public boolean scanEnabled = false;
    public boolean avatarTvMode = false;

    private Context context = null;
    private boolean initialized = false;
    private boolean receiverRegistered = false;
    private boolean onboardDevice = false;
    /**
     * Holds client identifiers and also serves as the lock that init, registerClient,
     * unregisterClient and release take inside the instance monitor.
     */
    private ArrayList<String> registeredClients = new ArrayList<String>();
    /**
     * Created in init and handed to both remote managers, so the rest of the class edits its
     * fields in place instead of replacing the object.
     */
    private SbxDevice currentDevice = null;
    /**
     * When non-null, it outranks any connected Bluetooth device in queryConnectedDevice. When it
     * is null, queryConnectedDevice restores it from preferences if the saved entry has type 3 and
     * both a name and an address.
     */
    private SbxDevice userSelectedDevice = null;
    /**
     * Points at one of the two managers below, chosen by currentDevice.remoteType; release sets it
     * to null, and getRemoteManager chooses again on the next call.
     */
    private IRemoteManager remoteManager = null;
    private BluzRemoteManager bluzRemoteManager = null;
	private SbxRemoteManager sbxRemoteManager = null;
    private SbxConnectionManager connectionManager = null;
    /**
     * Allows at most one Wi-Fi address scan at a time; startScanIpThread interrupts the old thread
     * before replacing it.
     */
    private Thread mScanIpThread = null;
    /**
     * Set by a query that finds a pending earlier query while the remote is still connected; the
     * next query reads it and clears it.
     */
    public boolean queryPending = false;

    public static class Extra {

    }

    public static class Action {

    }

    protected SbxDeviceManager() {
        // Exists only to defeat instantiation.
    }

    /**
     * Get singleton instance of the class
     * @return singleton instance of the class
     */
    public synchronized static SbxDeviceManager getInstance() {
        // Synchronized so concurrent first calls create only one instance. The constructor runs
        // the field initialisers, so the no-argument message Handler binds to the Looper of the
        // thread making that first call.
        if (instance == null) {
            instance = new SbxDeviceManager();
            Log.error("SbxAppLogic.SbxDeviceManager", "[SbxDeviceManager] Instantiated.");
        }
        return instance;
    }
    
    @SuppressLint("HandlerLeak")
	private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// Only the refresh message is handled; passing true lets the refresh start
        	// connections.
        	switch (msg.what) {
        	    case MSG_REFRESH_DEVICE:
        		    Log.debug("SbxAppLogic.SbxDeviceManager", "[MSG_REFRESH_DEVICE]");
        		    try {
        		    	queryConnectedDevice(true);
        		    }
        		    catch (Exception e) {
        	   	       e.printStackTrace();
        		    }
        		    break;
        	}
        }      
    };


    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// Each branch either updates the current device's friendly name directly or raises a
        	// change flag and reschedules the refresh. Because scheduleRefresh replaces any
        	// pending message, a burst of events collapses into one queryConnectedDevice call.
        	String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
    	        Log.debug("SbxAppLogic.SbxDeviceManager", "[BroadcastListener] BluetoothAdapter.ACTION_STATE_CHANGED");

                // Any adapter state change, whatever the old and new states, marks Bluetooth as
                // changed.
                int previousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1);
                int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                bluetoothChanged = true;
                scheduleRefresh(REFRESH_DELAY_MS);
            }
            else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);

                Log.debug("SbxAppLogic.SbxDeviceManager", "[BroadcastListener] BluetoothDevice.ACTION_BOND_STATE_CHANGED " + bondState);

                if (device != null) {
                    // Only a transition into the bonded state triggers a refresh; other bond
                    // transitions are logged and ignored.
                    if (bondState == BluetoothDevice.BOND_BONDED) {
                        Log.debug("SbxAppLogic.SbxDeviceManager", "[BroadcastListener] BluetoothDevice.ACTION_BOND_STATE_CHANGED " + device.getName() + "[" + device.getAddress() + "]");
                        bluetoothChanged = true;
                        scheduleRefresh(REFRESH_DELAY_MS);
                    }
                }
                
            }
            else if (BluetoothDevice.ACTION_NAME_CHANGED.equals(action) ||
            		"android.bluetooth.device.action.ALIAS_CHANGED".equals(action)) {
                // The alias action is matched by its string value. Name and alias changes only
                // refresh the friendly name of the current device and never schedule a refresh.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            
                String extraDevice = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
            
                Log.debug("SbxAppLogic.SbxDeviceManager", "[onReceive] BluetoothDevice.ACTION_NAME/ALIAS_CHANGED " + extraDevice);
                
                if (device != null && device.getAddress() != null && !device.getAddress().isEmpty()) {
                    Log.debug("SbxAppLogic.SbxDeviceManager", "[BroadcastListener] BluetoothDevice.ACTION_NAME/ALIAS_CHANGED " + device.getName() + "[" + device.getAddress() + "]");
                    
                    // Addresses are compared case-insensitively; a rename of any other device is
                    // ignored.
                    if (device.getAddress().equalsIgnoreCase(currentDevice.address)) {
                    	currentDevice.friendlyName = BluetoothUtils.getBluetoothFriendlyName(device);
                        Log.debug("SbxAppLogic.SbxDeviceManager", "[BroadcastListener] bluetooth friendly name = " + currentDevice.friendlyName);
                    }
                }
            }
            else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                int previousState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
                int newState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // Connecting states are ignored. A connection waits the normal 3000 ms delay,
                // while a disconnection refreshes after 500 ms, so losing the speaker shows
                // sooner.
                if (newState == BluetoothProfile.STATE_CONNECTING) {
                }
                else if (device != null && newState == BluetoothProfile.STATE_CONNECTED) {
                    Log.debug("SbxAppLogic.SbxDeviceManager", "[BroadcastListener] BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED CONNECTED " + device.getName() + "[" + device.getAddress() + "]");
                    bluetoothChanged = true;
                    scheduleRefresh(REFRESH_DELAY_MS);
                }
                else if (device != null && newState == BluetoothProfile.STATE_DISCONNECTED) {
                    Log.debug("SbxAppLogic.SbxDeviceManager", "[BroadcastListener] BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED DISCONNECTED " + device.getName() + "[" + device.getAddress() + "]");
                    bluetoothChanged = true;
                    scheduleRefresh(500);
                }
            }
            else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                // The headset profile follows the same rules as A2DP: ignore connecting, refresh
                // after 3000 ms on connect and after 500 ms on disconnect.
                int previousState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
                int newState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                if (newState == BluetoothProfile.STATE_CONNECTING) {
                }
                else if (device != null && newState == BluetoothProfile.STATE_CONNECTED) {
                    Log.debug("SbxAppLogic.SbxDeviceManager", "[BroadcastListener] BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED CONNECTED " + device.getName() + "[" + device.getAddress() + "]");
                    bluetoothChanged = true;
                    scheduleRefresh(REFRESH_DELAY_MS);
                }
                else if (device != null && newState == BluetoothProfile.STATE_DISCONNECTED) {
                    Log.debug("SbxAppLogic.SbxDeviceManager", "[BroadcastListener] BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED DISCONNECTED " + device.getName() + "[" + device.getAddress() + "]");
                    bluetoothChanged = true;
                    scheduleRefresh(500);
                }
            }
            else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Only connectivityChanged is raised, so the next refresh may start Wi-Fi
                // connections but not Bluetooth ones, unless a Bluetooth event also arrived.
                connectivityChanged = true;
                Log.debug("SbxAppLogic.SbxDeviceManager", "[BroadcastListener] recv CONNECTIVITY_ACTION.");
                scheduleRefresh(REFRESH_DELAY_MS);
            }
        }
    };

    /**
     * Maps a device name to a remote type: 0 when the app config supports a setting for it,
     * otherwise 1 when a property is available, otherwise -1. Both manager selectors treat -1 the
     * same as 0.
     */
    public int getDeviceType(String device) {
    	int type = -1;
    	
    	if (getAppConfig().isSettingSupported(device)) {
    	    type = 0;
    	} else if (getAppConfig().isPropertyAvailable(device)) {
    		type = 1;
    	}
    	
    	return type;
    }
    
    /**
     * Remote type 1 selects BluzRemoteManager, and any other value, including -1, selects
     * SbxRemoteManager. A null device defers to getRemoteManager, which keeps an already selected
     * manager.
     */
    private IRemoteManager selectRemoteManager(SbxDevice mDevice) {
    	IRemoteManager remoteManager = null;
    	
    	if (mDevice != null) {
    	    if (mDevice.remoteType == 0) {
    	       remoteManager = sbxRemoteManager;
    	    }
    	    else if (mDevice.remoteType == 1) {
    	       remoteManager = bluzRemoteManager;
    	    }
    	    else {
    	       remoteManager = sbxRemoteManager;
    	    }
    	}
    	else {
    	    remoteManager = getRemoteManager();
    	}
    	
    	return remoteManager;
    }
    
    /**
     * Chooses the current device by priority: avatar TV serial port, user-selected device,
     * supported connected Bluetooth speaker, Wi-Fi speaker, on-board speaker, a pending query with
     * a live remote, and finally none. A branch that changes device resets the remote, clears
     * currentDevice, refills it, derives remoteType and picks the manager; a branch that keeps the
     * device only refreshes names. It runs under the instance monitor and always ends with a
     * REFRESH_DEVICE broadcast.
     */
    private synchronized void queryConnectedDevice(boolean workerFlag) {
    	Log.error("SbxAppLogic.SbxDeviceManager", "[queryConnectedDevice]");

        BluetoothDevice a2dpDevice = null;
        BluetoothDevice headsetDevice = null;
        BluetoothDevice bluetoothDevice = null;

        // A connected A2DP device takes precedence; the headset profile is consulted only when no
        // A2DP device is found.
        if (a2dpDevice == null) {
            a2dpDevice = BluetoothUtils.getConnectedA2dpDevice(context);
            if (a2dpDevice != null) {
                bluetoothDevice = a2dpDevice;
            }
        }

        if (bluetoothDevice == null) {
            if (headsetDevice == null) {
                headsetDevice = BluetoothUtils.getConnectedHeadsetDevice(context);
            }
            if (headsetDevice != null) {
                bluetoothDevice = headsetDevice;
            }
        }
        
        String wifiDeviceName = WifiUtils.displayName;
        // No saved Wi-Fi address is looked up, so the Wi-Fi branch below is never taken.
        String savedIPAddress = null;
        
        // Remembered so the offline branch can skip a second reset on repeated refreshes while
        // nothing is connected.
        boolean wasOfflineBrowsing = offlineBrowsing;
    	offlineBrowsing = false;
    	
        // Flag to indicate if a pending query call is present.
        // When another query call return before the previous query
        // call is finished, set this flag to true. If this flag is set,
        // this query call will not reset the current device info.
        boolean isPendingQueryCall = queryPending;
        queryPending = false;

        // Derived from the change flags. Bluetooth only gives updateBluetooth true and updateWifi
        // false; connectivity only gives false and true; both or neither give true and true. The
        // flags are then cleared, so each event is acted on by one refresh.
        boolean updateBluetooth = true;
        boolean updateWifi = false;
        
        if (!bluetoothChanged && (bluetoothChanged || connectivityChanged)) {
        	updateBluetooth = false;
        }

        if (connectivityChanged || (!bluetoothChanged && !connectivityChanged)) {
        	updateWifi = true;
        }
        
        bluetoothChanged = false;
        connectivityChanged = false;
        
        if (userSelectedDevice == null) {
        	Log.debug("SbxAppLogic.SbxDeviceManager", "[queryConnectedDevice] restore last used device");
        	SbxConnectionManager.Device lastUsedDevice = PreferencesUtils.getLastConnectedDevice(context);
        	
            if (lastUsedDevice != null && lastUsedDevice.type == 3 && lastUsedDevice.name != null && lastUsedDevice.address != null) {
                // Convert remembered device to SbxDevice.
                userSelectedDevice = new SbxDevice(lastUsedDevice);
            }
        }
        
        // In avatar TV mode the serial port is the device regardless of Bluetooth state. It is
        // refilled only when the stored address differs, and a connection starts when workerFlag
        // is set and the remote is not ready.
        if (avatarTvMode) {
        	if (!"/dev/ttyAMA1".equalsIgnoreCase(currentDevice.address)) {
        	    resetRemote(0);
        	
        	    currentDevice.clear();
        	
                currentDevice.type = DEVICE_UART_AVATAR;
                currentDevice.name = SbxDeviceManager.defaultDeviceName;
                currentDevice.friendlyName = currentDevice.name;
                currentDevice.address = "/dev/ttyAMA1";
                currentDevice.bluetoothDevice = null;

                Log.debug("SbxAppLogic.SbxDeviceManager", "[queryConnectedDevice] DEVICE_UART_AVATAR = " + currentDevice.name);

                currentDevice.remoteType = getDeviceType(currentDevice.name);
                remoteManager = selectRemoteManager(currentDevice);
            
                activeDeviceName = currentDevice.name;
        	}

            saveLastUsedDevice();
        	
            if (workerFlag && !isRemoteConnected()) {
            	connectAddress(currentDevice.address);
            }
        }
        else if (userSelectedDevice != null) {
            SbxDevice device = userSelectedDevice;
        	
            Log.debug("SbxAppLogic.SbxDeviceManager", "[queryConnectedDevice] userSelectedDevice.ADDRESS " + device.address);
            Log.debug("SbxAppLogic.SbxDeviceManager", "[queryConnectedDevice] mDevice.ADDRESS " + currentDevice.address);
            Log.debug("SbxAppLogic.SbxDeviceManager", "[queryConnectedDevice] userSelectedDevice.TYPE " + device.type);
            Log.debug("SbxAppLogic.SbxDeviceManager", "[queryConnectedDevice] mDevice.TYPE " + currentDevice.type);
            
            // A case-insensitive address difference or a type difference causes a full switch. A
            // null selected address with a matching type takes the refresh-only path, which copies
            // the null address into currentDevice.
            if ((device.address != null && !device.address.equalsIgnoreCase(currentDevice.address)) ||
            		device.type != currentDevice.type) {
            	
                resetRemote(0);
                
                currentDevice.clear();

                currentDevice.type = device.type;
                currentDevice.name = device.name;
                currentDevice.friendlyName = device.friendlyName;
                currentDevice.address = device.address;
                currentDevice.bluetoothDevice = device.bluetoothDevice;
                
                Log.debug("SbxAppLogic.SbxDeviceManager", "[queryConnectedDevice] mUserSelectedDevice wrong");
                Log.debug("SbxAppLogic.SbxDeviceManager", "[queryConnectedDevice] USER SELECTED DEVICE = " + currentDevice.name);
                Log.debug("SbxAppLogic.SbxDeviceManager", "[queryConnectedDevice] USER SELECTED BLUETOOTH DEVICE = " + currentDevice.bluetoothDevice);

                currentDevice.remoteType = getDeviceType(currentDevice.name);
                remoteManager = selectRemoteManager(currentDevice);
                
                activeDeviceName = currentDevice.name;
            }
            else {
            	currentDevice.name = device.name;
            	currentDevice.friendlyName = device.friendlyName;
            	currentDevice.address = device.address;
            	currentDevice.bluetoothDevice = device.bluetoothDevice;
            	
                Log.debug("SbxAppLogic.SbxDeviceManager", "[queryConnectedDevice] mUserSelectedDevice right");
                Log.debug("SbxAppLogic.SbxDeviceManager", "[queryConnectedDevice] USER SELECTED DEVICE = " + currentDevice.friendlyName);
                Log.debug("SbxAppLogic.SbxDeviceManager", "[queryConnectedDevice] USER SELECTED BLUETOOTH DEVICE = " + currentDevice.bluetoothDevice);
            }
            
            // This save and the next one come after any resetRemote above, which clears the last
            // connected device from preferences; saving before the reset would lose the selection.
            saveLastUsedDevice();
        
            // Always save the user selected device.
            PreferencesUtils.saveLastConnectedDevice(context, userSelectedDevice);
            
            // The scan starts only for a Wi-Fi SBX device while Wi-Fi is up; otherwise
            // startScanIpThread returns early after stopping any running scan.
            if (currentDevice.address != null) {
                startScanIpThread(workerFlag);
            }
            
            // Uses updateWifi, so this connects only when connectivity changed or no flag was
            // raised.
            if (workerFlag && updateWifi && !isRemoteConnected()) {
                Log.debug("SbxAppLogic.SbxDeviceManager", "[queryConnectedDevice] mDevice.ADDRESS " + currentDevice.address);
                connectAddress(currentDevice.address);
            }
        }
        else if (bluetoothDevice != null &&
        		bluetoothDevice.getAddress() != null &&
        		!bluetoothDevice.getAddress().isEmpty() &&
        		bluetoothDevice.getName() != null &&
        		isDeviceSupported(bluetoothDevice.getName(), bluetoothDevice.getAddress())) {
            // Reached only for a Bluetooth device that has a non-empty address and a name and
            // passes isDeviceSupported. A new address switches the device; the same address only
            // refreshes the friendly name.
            if (!bluetoothDevice.getAddress().equalsIgnoreCase(currentDevice.address)) {
                resetRemote(0);

                currentDevice.clear();

                currentDevice.type = DEVICE_BLUETOOTH_SBX;
                currentDevice.name = bluetoothDevice.getName();
                currentDevice.friendlyName = BluetoothUtils.getBluetoothFriendlyName(bluetoothDevice);
                currentDevice.address = bluetoothDevice.getAddress();
                currentDevice.bluetoothDevice = bluetoothDevice;

                Log.debug("SbxAppLogic.SbxDeviceManager", "[queryConnectedDevice] DEVICE_BLUETOOTH_SBX = " + currentDevice.name);
                Log.debug("SbxAppLogic.SbxDeviceManager", "[queryConnectedDevice] BLUETOOTHDEVICE = " + currentDevice.bluetoothDevice);

                currentDevice.remoteType = getDeviceType(currentDevice.name);
                remoteManager = selectRemoteManager(currentDevice);
            }
            else {
            	currentDevice.friendlyName = BluetoothUtils.getBluetoothFriendlyName(bluetoothDevice);
            	Log.debug("SbxAppLogic.SbxDeviceManager", "[queryConnectedDevice] bluetooth friendly name = " + currentDevice.friendlyName);
            }
            
            saveLastUsedDevice();
            
            // For Bluetooth SBX, connect if current remote manager is not ready.
            if (workerFlag && updateBluetooth && !isRemoteConnected()) {
                connectAddress(currentDevice.address);
            }
        }
        else if (savedIPAddress != null && !savedIPAddress.isEmpty() &&
        		isWifiSbx(wifiDeviceName)) {
        	if (!savedIPAddress.equalsIgnoreCase(currentDevice.address)) {
        	    resetRemote(0);

                currentDevice.clear();

                currentDevice.type = DEVICE_WIFI_SBX;
                currentDevice.name = wifiDeviceName;
                currentDevice.friendlyName = currentDevice.name;
                currentDevice.address = null;
                currentDevice.bluetoothDevice = null;

                Log.debug("SbxAppLogic.SbxDeviceManager", "[queryConnectedDevice] DEVICE_WIFI_SBX = " + currentDevice.name);

                currentDevice.remoteType = getDeviceType(currentDevice.name);
                remoteManager = selectRemoteManager(currentDevice);
                
                activeDeviceName = currentDevice.name;
            }
        	
        	saveLastUsedDevice();
        	
        	if (workerFlag && updateWifi && !isRemoteConnected()) {
            	connectAddress(currentDevice.address);
            }
        }
        else if (onboardDevice) {
        	// The on-board speaker uses remote type 0 and SbxRemoteManager and has no address, so
        	// this branch saves nothing and starts no connection.
        	if (currentDevice.type != DEVICE_ONBOARD) {
        	    resetRemote(0);

                currentDevice.clear();

                currentDevice.type = DEVICE_ONBOARD;
                currentDevice.name = "On-board Speaker";
                currentDevice.friendlyName = currentDevice.name;
                currentDevice.address = null;
                currentDevice.bluetoothDevice = null;

                Log.debug("SbxAppLogic.SbxDeviceManager", "[queryConnectedDevice] DEVICE_ONBOARD");
                
                currentDevice.remoteType = 0;
                remoteManager = sbxRemoteManager;
            }
        }
        else if (isPendingQueryCall && isRemoteConnected()) {
            // This is not a real disconnection, set pending flag.
            queryPending = true;
            
            if (workerFlag && !isRemoteConnected()) {
                connectAddress(currentDevice.address);
            }
        }
        else {
            // With the app config enabled, this branch enters offline browsing. It resets on the
            // first offline pass or while a device is still set; later passes with nothing
            // connected leave the state alone. With the config disabled, the device is cleared
            // only if one was set.
            if (getAppConfig().isEnabled()) {
        	    if (!wasOfflineBrowsing || currentDevice.type != DEVICE_NONE) {
        	        resetRemote(0);

                    currentDevice.clear();

                    currentDevice.type = DEVICE_NONE;
                    currentDevice.name = null;
                    currentDevice.friendlyName = null;
                    currentDevice.address = null;
                    currentDevice.bluetoothDevice = null;

                    Log.debug("SbxAppLogic.SbxDeviceManager", "[queryConnectedDevice] DEVICE_NONE (Offline Browsing)");

                    // Retrieve the last used device name out so that it is
                    // seen the current device set to the last used device.
                    if (!context.getPackageName().equalsIgnoreCase("com.fennolor.apps.sbconnect")) {
                        currentDevice.name = PreferencesUtils.getLastUsedOfflineDeviceName(context);
                    }

                }

                offlineBrowsing = true;
            }
        	else if (currentDevice.type != DEVICE_NONE){
        	    resetRemote(0);
        		
        	    currentDevice.clear();

                currentDevice.type = DEVICE_NONE;
                currentDevice.name = null;
                currentDevice.friendlyName = null;
                currentDevice.address = null;
                currentDevice.bluetoothDevice = null;

                Log.debug("SbxAppLogic.SbxDeviceManager", "[queryConnectedDevice] DEVICE_NONE");
        	}
        }

        // Sent on every path, including when nothing changed, so listeners should re-read
        // getCurrentDevice rather than assume a switch happened.
        sendAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE");
    }

    /**
     * Looks for the current Wi-Fi device's new address on a background thread and, if found, feeds
     * it back through setDevice. Any running scan is stopped first, even when the checks below end
     * up starting no new one.
     */
    private void startScanIpThread(boolean workerFlag) {
        if (mScanIpThread != null) {
            stopScanIpThread();
        }

        if (!Utils.isWifiConnected(context)) {
        	Log.verbose("SbxAppLogic.SbxDeviceManager", "[startScanIpThread] no wifi.");
            return;
        }

        // Snapshot of the device at start; the scan and its posted update compare later state
        // against these values.
        final int type = currentDevice.type;
        final String name = currentDevice.name;
        final String address = currentDevice.address;

        if (type != DEVICE_WIFI_SBX) {
            return;
        }

        // Discovery runs for 3 s before polling, then polling repeats once per second up to 20
        // times, so a scan lasts up to about 23 s. An interrupt during any sleep ends the thread,
        // and the finally block always stops discovery for it.
        mScanIpThread = new Thread() {
            @Override
            public void run() {
                Log.debug("SbxAppLogic.SbxDeviceManager", "[mScanIpThread] start.");

                String newAddress = null;
                int i = 0;

                try {
                    if (type != DEVICE_WIFI_SBX) {
                        return;
                    }

                    if (Thread.interrupted()) {
                        return;
                    }

                    connectionManager.startLibreDiscovery(Thread.currentThread(), false);

                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        return;
                    }

                    // Try to find new IP within 20 seconds.
                    while (newAddress == null && i < 20) {
                        newAddress = connectionManager.getScannedDeviceAddress(name);

                        if (newAddress != null) {
                            Log.debug("SbxAppLogic.SbxDeviceManager", "newAddress " + newAddress);
                        }

                        try {
                            Thread.sleep(1000);
                            i++;
                        } catch (InterruptedException e) {
                            return;
                        }
                    }

                    // The new address is applied only if no interrupt arrived and it differs,
                    // ignoring case, from the address captured at start.
                    if (!Thread.interrupted()) {
                        if (newAddress != null && !newAddress.equalsIgnoreCase(address)) {
                            Log.debug("SbxAppLogic.SbxDeviceManager", "update new IP");
                            final String newAddressCopy = newAddress;
                            // Posted to messageHandler so the update runs on the refresh thread.
                            // It checks again that the current and user-selected devices still
                            // match the scanned name and Wi-Fi type, then setDevice re-runs
                            // selection with the new address, which starts a fresh scan for that
                            // device.
                            messageHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    int deviceType = currentDevice.type;
                                    String deviceName = currentDevice.name;

                                    if (deviceName != null && deviceName.equalsIgnoreCase(name) && deviceType == DEVICE_WIFI_SBX) {
                                        SbxDevice tempDevice = userSelectedDevice;
                                        if (tempDevice != null && tempDevice.name != null && tempDevice.name.equalsIgnoreCase(name) && tempDevice.type == type) {
                                            tempDevice.address = newAddressCopy;
                                            Log.debug("SbxAppLogic.SbxDeviceManager", "update new IP newAddr " + newAddressCopy);
                                            setDevice(tempDevice, workerFlag);
                                        }
                                    }
                                }
                            });
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    connectionManager.stopLibreDiscovery(Thread.currentThread());
                    Log.debug("SbxAppLogic.SbxDeviceManager", "[mScanIpThread] end.");
                }
            }
        };

        try {
            if (mScanIpThread != null) {
                mScanIpThread.start();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * Interrupts the scan thread and drops the reference without waiting for it to end. The thread
     * notices at its next interrupt check or sleep and still stops discovery in its finally block.
     */
    private void stopScanIpThread() {
        try {
            if (mScanIpThread != null) {            	
                if (mScanIpThread != null) {
                    mScanIpThread.interrupt();
                }
            	
                if (mScanIpThread != null) {
                	mScanIpThread.interrupt();
                }
                
                if (mScanIpThread != null) {
                    mScanIpThread.interrupt();
                }
                
                mScanIpThread = null;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Initialize SBXDeviceManager object.
     * @param context application context
     */
    public synchronized void init(Context context) {
        // Repeat calls return at once until release clears the flag; a null context is rejected
        // only on a first call.
        if (initialized == true) {
            return;
        }

        Log.error("SbxAppLogic.SbxDeviceManager", "[init]");
        
        if (context == null) {
            throw new IllegalArgumentException("[init] init with null context");
        }

        synchronized (registeredClients) {

            this.context = context;

            // Avatar mode needs both a TV device and the TV package name; it then fixes the device
            // to the serial port in every refresh.
            if (DeviceUtils.isAvatarTv() && (this.context.getPackageName().equalsIgnoreCase("com.fennolor.apps.avatarconnect.tv"))) {
                avatarTvMode = true;
            }

            // Chooses the default device name stored in PreferencesUtils according to the running
            // package.
            if (this.context.getPackageName().equalsIgnoreCase("com.fennolor.apps.avatarconnect")) {
            	PreferencesUtils.defaultDeviceName = "X-Fi_Sonic_Carrier";
            } else if (this.context.getPackageName().equalsIgnoreCase("com.fennolor.apps.avatarconnect.tv")) {
            	PreferencesUtils.defaultDeviceName = defaultDeviceName;
            } else if (this.context.getPackageName().equalsIgnoreCase("com.fennolor.apps.sbconnect")) {
            	PreferencesUtils.defaultDeviceName = "Creative iRoar Go";
            } else {
            	PreferencesUtils.defaultDeviceName = "Creative iRoar Go";
            }
            // A fresh device starts cleared and shows the last offline name, or the fixed default
            // name in avatar mode.
            currentDevice = new SbxDevice();

            currentDevice.clear();

            currentDevice.name = PreferencesUtils.getLastUsedOfflineDeviceName(this.context);

            if (avatarTvMode) {
                currentDevice.name = defaultDeviceName;
            }

            BluetoothUtils.init(context);

            connectionManager = SbxConnectionManager.getInstance(this.context);

            // Both managers receive the same currentDevice object, so they see every in-place
            // update made by queryConnectedDevice.
            sbxRemoteManager = new SbxRemoteManager();
            if (sbxRemoteManager != null) {
                sbxRemoteManager.init(this.context, this, currentDevice);
            }

            bluzRemoteManager = new BluzRemoteManager();
            if (bluzRemoteManager != null) {
            	bluzRemoteManager.init(this.context, this, currentDevice);
            }

            // Selects among the managers just created using the remote type that clear left on the
            // device.
            remoteManager = getRemoteManager();

            // Both flags are raised, so the first refresh may start either a Bluetooth or a Wi-Fi
            // connection.
            bluetoothChanged = true;
            connectivityChanged = true;

            // The same receiver is registered once per action; the single unregisterReceiver call
            // in release removes all of these registrations.
            if (!receiverRegistered) {
                IntentFilter btIntentFilter = new IntentFilter();
                btIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                this.context.registerReceiver(broadcastReceiver, btIntentFilter);

                IntentFilter btIntentFilter2 = new IntentFilter();
                btIntentFilter2.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                this.context.registerReceiver(broadcastReceiver, btIntentFilter2);

                IntentFilter btNameChanged = new IntentFilter();
                btNameChanged.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
                this.context.registerReceiver(broadcastReceiver, btNameChanged);
                
                IntentFilter btAliasChanged = new IntentFilter();
                btAliasChanged.addAction("android.bluetooth.device.action.ALIAS_CHANGED");
                this.context.registerReceiver(broadcastReceiver, btAliasChanged);

                IntentFilter a2dpIntentFilter = new IntentFilter();
                a2dpIntentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
                this.context.registerReceiver(broadcastReceiver, a2dpIntentFilter);

                IntentFilter a2dpHeadsetFilter = new IntentFilter();
                a2dpHeadsetFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
                this.context.registerReceiver(broadcastReceiver, a2dpHeadsetFilter);

                IntentFilter connectivityFilter = new IntentFilter();
                connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                this.context.registerReceiver(broadcastReceiver, connectivityFilter);

                receiverRegistered = true;
            }

            // Refreshes at once in avatar mode or when a Bluetooth profile service is already
            // connected; otherwise it waits REFRESH_DELAY_MS_OF_OFFLINE to give the profiles time
            // to connect.
            if (avatarTvMode) {
                scheduleRefresh(0);
            } else if (BluetoothUtils.isA2dpServiceConnected() || BluetoothUtils.isHeadsetServiceConnected()) {
                scheduleRefresh(0);
            } else {
                scheduleRefresh(REFRESH_DELAY_MS_OF_OFFLINE);
            }

            initialized = true;
            Log.debug("SbxAppLogic.SbxDeviceManager", "[init] init done.");
        }

    }

    /**
     * Set the device.
     * @param device new device
     * @param workerFlag indicate if it need to connect
     */
    public synchronized void setDevice(SbxDevice device, boolean workerFlag) {
    	// Sets or clears the user's device choice and re-runs device selection. Clearing
    	// re-queries only when workerFlag is set; a non-null device always re-queries, and
    	// workerFlag then only decides whether connections are started.
    	Log.error("SbxAppLogic.SbxDeviceManager", "[setDevice]");
    	
        if (device == null) {
            try {
                // When the selection being cleared equals the current device, the connection
                // manager forgets its last used device; any error is logged and ignored.
                if (userSelectedDevice != null && userSelectedDevice.equals(currentDevice)) {
                    connectionManager.removeLastUsedDevice();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            userSelectedDevice = device;

            // With no selection, the current device shows the last offline name until the next
            // query changes it.
            currentDevice.name = PreferencesUtils.getLastUsedOfflineDeviceName(context);

            if (workerFlag) {
                try {
                    bluetoothChanged = true;
                    connectivityChanged = true;
                    queryConnectedDevice(workerFlag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            userSelectedDevice = device;
            Log.debug("SbxAppLogic.SbxDeviceManager", "mUserSelectedDevice IP " + userSelectedDevice.address);
            activeDeviceName = device.name;

            // The address is stored as the Wi-Fi device address whatever the device type.
            PreferencesUtils.saveWifiDeviceAddress(context, device.address);

            try {
                // Both flags are forced so the query treats this as a full change and may connect
                // over either transport.
                bluetoothChanged = true;
                connectivityChanged = true;
                queryConnectedDevice(workerFlag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Broadcast limited to this app's package; the int extra is added only when extraName is
     * non-null.
     */
    public void sendActionWithExtra(String action, String extraName, int value) {
        Intent i = new Intent();
        i.setPackage(context.getPackageName());
        i.setAction(action);
        if (extraName != null) {
            i.putExtra(extraName, value);
        }
        context.sendBroadcast(i);
    }

    /**
     * Adds a client once and, when asked to work while the remote is disconnected, schedules a
     * refresh with the same timing rules as init. A null client is ignored.
     */
    public synchronized void registerClient(String client, boolean workerFlag) {
        if (client == null) {
            return;
        }

        Log.error("SbxAppLogic.SbxDeviceManager", "[registerClient]");

        synchronized (registeredClients) {
        	// Clearing every mainHandler callback cancels any delayed release queued by
        	// unregisterClient.
        	mainHandler.removeCallbacksAndMessages(null);

            // Duplicate registrations are ignored, so one unregisterClient call removes a client.
            if (registeredClients.contains(client) == false) {
                if (registeredClients.isEmpty()) {
                }

                registeredClients.add(client);
            }

            // Both flags are raised so the refresh may connect over either transport.
            if (workerFlag && !isRemoteConnected()) {
                bluetoothChanged = true;
                connectivityChanged = true;

                if (avatarTvMode) {
                    scheduleRefresh(0);
                } else if (BluetoothUtils.isA2dpServiceConnected() || BluetoothUtils.isHeadsetServiceConnected()) {
                    scheduleRefresh(0);
                } else {
                    scheduleRefresh(REFRESH_DELAY_MS_OF_OFFLINE);
                }
            }
        }

    }

    /**
     * Return if specify type is supported.
     * @param type SBX device type
     * @return return true if type is supported otherwise false.
     */
    public boolean isSupportedType(int type) {
        // Types 2, 3, 5 and the literal 4 return true; 0 (none), 1 (on-board) and any other value
        // return false.
        if (type == DEVICE_BLUETOOTH_SBX || type == DEVICE_WIFI_SBX || type == 4 || type == DEVICE_UART_AVATAR) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Return if a Bluetooth device {@link android.bluetooth.BluetoothDevice} name and its MAC address is supported or not.
     * @param name device name
     * @param address device MAC address
     * @return return true if supported otherwise false
     */
    public boolean isDeviceSupported(String name, String address) {
        // Delegates entirely to the app config, which judges the name and address together.
        return getAppConfig().isSettingValueSupported(name, address);
    }

    /**
     * Return current SBX device.
     * @return return current SBX device.
     */
    public SbxDevice getCurrentDevice() {
        // Returns a cleared placeholder when called before init, and that object then becomes the
        // current device.
        if (currentDevice == null) {
            currentDevice = new SbxDevice();
            currentDevice.clear();
        }
        return currentDevice;
    }

    /**
     * Refresh message code and delays in milliseconds; the online and offline delays are both
     * 3000.
     */
    private final static int MSG_REFRESH_DEVICE = 1;
    private final static int REFRESH_DELAY_MS = 3000;
    private final static int REFRESH_DELAY_MS_OF_OFFLINE = 3000;

    /**
     * Device type codes stored in SbxDevice.type; type 4 appears only as a literal in
     * isSupportedType.
     */
    private final static int DEVICE_NONE = 0;
    private final static int DEVICE_ONBOARD = 1;
    private final static int DEVICE_BLUETOOTH_SBX = 2;
    private final static int DEVICE_WIFI_SBX = 3;
    private final static int DEVICE_UART_AVATAR = 5;

    /**
     * Removes any queued refresh before posting a new one, so only the last request counts. For
     * example, an A2DP connect at t=0 and a connectivity change at t=1 s give a single refresh at
     * t=4 s. A delay of zero or less still runs asynchronously on the handler thread.
     */
    public synchronized void scheduleRefresh(int delay) {
        if (messageHandler == null) {
            return;
        }

        messageHandler.removeMessages(MSG_REFRESH_DEVICE);
        
        if (delay > 0) {
        	messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_DEVICE, delay);
        }
        else {
        	messageHandler.sendEmptyMessage(MSG_REFRESH_DEVICE);
        }
    }

    /**
     * Removes a client; an unknown client changes nothing. When the list becomes empty, a release
     * is queued for 3 s later.
     */
    public synchronized void unregisterClient(String client) {
        Log.error("SbxAppLogic.SbxDeviceManager", "[unregisterClient]");

        synchronized (registeredClients) {
            if (registeredClients.contains(client)) {
                registeredClients.remove(client);
            }

            if (registeredClients.isEmpty()) {
            	// The list is checked again when the delayed task runs, so a client that
            	// registered in the meantime keeps the manager alive; registerClient also cancels
            	// this task outright.
            	mainHandler.postDelayed(new Runnable() {
            		@Override
            		public void run() {
                        synchronized (registeredClients) {
                    		if (registeredClients.isEmpty()) {
                                resetRemote(0);

                    		    release();
                    		}
                        }
            		}
            	}, 3000);
            } else {
                for (int i = 0; i < registeredClients.size(); i++) {
                    Log.debug("SbxAppLogic.SbxDeviceManager", "[unregisterClient] - registered client " + i + ": " + registeredClients.get(i));
                }
            }
        }

    }

    /**
     * Lazily picks a manager from the current device's remote type: 1 gives BluzRemoteManager, any
     * other value gives SbxRemoteManager. It can return null after release, when both managers are
     * null.
     */
    public IRemoteManager getRemoteManager() {
    	if (remoteManager == null) {
    		SbxDevice mDevice = getCurrentDevice();
    		
    	    if (mDevice.remoteType == 0) {
    	        remoteManager = sbxRemoteManager;
    	    }
    	    else if (mDevice.remoteType == 1) {
    	        remoteManager = bluzRemoteManager;
    	    }
    	    else {
    	        remoteManager = sbxRemoteManager;
    	    }
    	}
    	
    	return remoteManager;
    }

    /**
     * Resets the active manager and clears the last connected device from preferences; callers
     * that want it kept must save it again afterwards.
     */
    public synchronized void resetRemote(int workerFlag) {
        getRemoteManager().reset(workerFlag);
        PreferencesUtils.clearLastConnectedDevice(context);
    }
    
    /**
     * Treats a name as a Wi-Fi speaker when the app config reports the capability for it.
     */
    public boolean isWifiSbx(String name) {
        return getAppConfig().isCapabilityAvailable(name);
    }

    public ApplicationConfig getAppConfig() {
        return ApplicationConfig.instance;
    }

    /**
     * A null address is ignored; otherwise the address goes to the manager's setName, and the
     * current device is saved as last used.
     */
    public synchronized void connectAddress(String address) {
        if (address == null) {
            return;
        }
        
        getRemoteManager().setName(address);

        // Always save last device.
        saveLastUsedDevice();
    }

    /**
     * Does nothing while any client is registered. Otherwise it stops the scan, unregisters the
     * receiver, and releases and drops both managers. It then clears the device and context, so
     * init can run again from scratch.
     */
    public synchronized void release() {
        Log.error("SbxAppLogic.SbxDeviceManager", "[release]");

        // This check also covers a direct call that bypasses the delayed task in unregisterClient.
        synchronized (registeredClients) {
            if (!registeredClients.isEmpty()) {
                return;
            }

            initialized = false;
            stopScanIpThread();

            try {
                if (receiverRegistered) {
                    context.unregisterReceiver(broadcastReceiver);
                    receiverRegistered = false;
                }
            }
            catch (Exception e) {
               e.printStackTrace();
            }

            if (sbxRemoteManager != null) {
                sbxRemoteManager.release();
                sbxRemoteManager = null;
            }

            if (bluzRemoteManager != null) {
            	bluzRemoteManager.release();
            	bluzRemoteManager = null;
            }
            
            remoteManager = null;

            // The device is cleared in place rather than dropped, because the released managers
            // were given this same object.
            currentDevice.clear();
            context = null;
        }
    }

    /**
     * Broadcast limited to this app's package.
     */
    public void sendAction(String action) {
        Intent i = new Intent();
        i.setPackage(context.getPackageName());
        i.setAction(action);
        context.sendBroadcast(i);
    }

    /**
     * Return if the remote manager is connected or not.
     * @return return true if the remote manager is connected otherwise false.
     */
    public boolean isRemoteConnected() {
        // Reports not connected when no manager is selected.
        return getRemoteManager() == null ? false : getRemoteManager().isReady();
    }

    /**
     * Get remote manager current connection status
     * @return int value of remote manager connection status
     */
    public int getRemoteStatus() {
        return getRemoteManager().getStatus();
    }

    /**
     * Persists the current device only when it has a name and an address and a type other than
     * DEVICE_NONE, so on-board and empty states are never saved.
     */
    public void saveLastUsedDevice() {
        Log.error("SbxAppLogic.SbxDeviceManager", "[saveLastUsedDevice]");

        try {
            if (currentDevice.name != null && currentDevice.address != null &&
                    currentDevice.type != DEVICE_NONE) {
                PreferencesUtils.saveLastUsedDevice(context, currentDevice);
                PreferencesUtils.saveLastUsedOfflineDeviceName(context, currentDevice.name);
                lastDeviceName = currentDevice.name;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A separate try block, so a preferences failure above still lets the device be remembered
        // by the connection manager.
        try {
            if (currentDevice.name != null && currentDevice.address != null &&
                    currentDevice.type != DEVICE_NONE) {
                SbxConnectionManager.Device connectionDevice = new SbxConnectionManager.Device();
                connectionDevice.type = currentDevice.type;
                connectionDevice.name = currentDevice.name;
                connectionDevice.friendlyName = currentDevice.friendlyName;
                connectionDevice.address = currentDevice.address;
                connectionManager.addRememberedDevice(connectionDevice);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sent even when nothing was saved, so the device list refreshes on every call.
        sendAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICELIST");
    }
}
