/*
 * Finds devices over Bluetooth discovery, Wi-Fi scans and a multicast scan thread, merges them
 * into one sorted device list, and applies LUCI packets from the current device to its SbxDevice
 * state. Found devices land in four source lists: discovered Bluetooth, paired Bluetooth,
 * libreDeviceList and wifiDeviceList. After a change, refreshAllDeviceList rebuilds allDeviceList
 * from them and postRefreshDelayed schedules one refresh broadcast through the handler. Multicast
 * discovery is shared among caller objects: start and stop requests become handler messages, and
 * teardown waits ten seconds and happens only once no caller is registered. Otto bus events and
 * EchoServerHandler's node callback both feed autoConnect, which rebinds the device manager to a
 * rediscovered device whose name matches the last connected one.
 */
package com.fennolor.logic.sbxapplogic;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.fennolor.logic.sbxapplogic.MusicFolder.MusicFolderHelper;
import com.fennolor.logic.sbxapplogic.config.ApplicationConfig;
import com.fennolor.logic.sbxapplogic.multicast.BusProvider;
import com.fennolor.logic.sbxapplogic.multicast.EchoServerHandler;
import com.fennolor.logic.sbxapplogic.multicast.LSSDPNodes;
import com.fennolor.logic.sbxapplogic.multicast.LUCIControl;
import com.fennolor.logic.sbxapplogic.multicast.LUCIPacket;
import com.fennolor.logic.sbxapplogic.multicast.LibreError;
import com.fennolor.logic.sbxapplogic.multicast.LibreLogger;
import com.fennolor.logic.sbxapplogic.multicast.NettyAndroidClient;
import com.fennolor.logic.sbxapplogic.multicast.NettyData;
import com.fennolor.logic.sbxapplogic.multicast.RemovedLibreDevice;
import com.fennolor.logic.sbxapplogic.multicast.ScanThread;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Set;

/**
 * Single shared instance handed out by getInstance. currentDevice is read from SbxDeviceManager
 * once, in the constructor, and is never reassigned in this class; the handlers below only change
 * its fields.
 */
public class SbxConnectionManager {
	private static SbxConnectionManager instance = null;
	/**
	 * Static and never changed here. When false, the constructor skips installing nodesCallback,
	 * and nodesCallback itself ignores found nodes.
	 */
	private static boolean multicastEnabled = true;
	
	private SbxDeviceManager deviceManager = null;
	private SbxDevice currentDevice = null;
	private Context context = null;
	
	/**
	 * Set by startBluetoothDiscovery and cleared by stopBluetoothDiscovery, but the system's
	 * discovery started and finished broadcasts also flip it. It decides whether the next start
	 * clears discoveredBluetoothList.
	 */
	private boolean bluetoothDiscovering = false;
	/**
	 * Changed only by startWifiDiscovery and stopWifiDiscovery. While it is true, another start
	 * rescans without clearing wifiDeviceList.
	 */
	private boolean wifiDiscovering = false;
	/**
	 * True from the first multicast start until stopLibreDiscoveryImpl finds no callers left. It
	 * selects between the first-start path and the rescan path in startLibreDiscoveryImpl.
	 */
	private boolean libreDiscovering = false;
	/**
	 * SSID and uptime of the last full multicast rescan. startLibreDiscoveryImpl compares against
	 * them to decide whether to clear libreDeviceList and rescan.
	 */
	private String lastNetworkName = null;
	private long lastDiscoveryTime = 0;
	/**
	 * Shared playback timer. The command 49 handler restarts it when the device's elapsed time
	 * differs from the locally computed one.
	 */
	private MusicDurationHelper musicDurationHelper = null;
	
	/**
	 * Merged, name-sorted view rebuilt by refreshAllDeviceList. Each of these lists is guarded by
	 * synchronizing on the list itself, and getAllDeviceListCopy returns a snapshot taken under
	 * that lock.
	 */
	public ArrayList<Device> allDeviceList = new ArrayList<Device>();
	/**
	 * Rebuilt from the adapter's bonded devices by updateBluetoothDeviceList on every
	 * refreshAllDeviceList call.
	 */
	public ArrayList<Device> pairedBluetoothList = new ArrayList<Device>();
	/**
	 * Filled by the ACTION_FOUND branch of bluetoothDiscoveryReceiver without de-duplication.
	 * Repeats collapse when merged because they share address and type.
	 */
	public ArrayList<Device> discoveredBluetoothList = new ArrayList<Device>();
	/**
	 * Filled by the bus subscriber's onDeviceAdded. It is emptied or trimmed by onDeviceRemoved,
	 * by rescans and by the final multicast stop.
	 */
	public ArrayList<Device> libreDeviceList = new ArrayList<Device>();
	/**
	 * Holds one setup entry per matching SSID from the latest Wi-Fi scan results.
	 */
	public ArrayList<Device> wifiDeviceList = new ArrayList<Device>();	
	
	/**
	 * Plain record for one listed device. Its equals rules decide which remembered devices are
	 * updated in getScannedDeviceAddress and which are dropped by addRememberedDevice and
	 * removeRememberedDevice.
	 */
	public static class Device {
		// 0: wifi setup, 2: bluetooth, 3: libre
		public int type = 0;
		public String name = null;
		public String friendlyName = null;
		public String address = null;
		public String networkMode = null;
		public BluetoothDevice bluetoothDevice = null;
		public String deviceState = null;
		public String model = null;
		public String token = null;
		
		/**
		 * Set true by every builder in this class except the Wi-Fi setup entries, which keep
		 * false.
		 */
		public boolean valid = false;
		public boolean enabled = true;
		
		/**
		 * Equality is chosen by this object's type and also requires the same type on the other
		 * side. Type 2 compares only address, type 3 only name, and every other type compares
		 * name, friendlyName and address. All comparisons ignore case and read null as empty. So
		 * two type-3 devices named "KitchenHN" and "kitchenhn" at different addresses are equal,
		 * which lets getScannedDeviceAddress find a remembered device whose address changed. A
		 * non-Device argument falls back to identity through super.equals.
		 */
		@Override
		public boolean equals(Object o) {
			try {
				if (o instanceof Device) {
					Device target = (Device)o;
					if (this.type == 2) {
						if ((this.type == target.type) && nullToEmpty(this.address).equalsIgnoreCase(nullToEmpty(target.address))) {
							return true;
						}
						
						return false;
					} else if (this.type == 3) {
						if ((this.type == target.type) && nullToEmpty(this.name).equalsIgnoreCase(nullToEmpty(target.name))) {
							return true;
						}
						
						return false;
					} else if ((this.type == target.type)
							&& nullToEmpty(this.name).equalsIgnoreCase(nullToEmpty(target.name))
							&& nullToEmpty(this.friendlyName).equalsIgnoreCase(nullToEmpty(target.friendlyName))
							&& nullToEmpty(this.address).equalsIgnoreCase(nullToEmpty(target.address))) {
						return true;
					}
					
					return false;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			return super.equals(o);
		}
		
		/**
		 * Picks the same fields per type as equals and combines them with bitwise AND, starting
		 * from the type. Type 0 yields 0, type 2 yields 0 or 2, and type 3 yields a value from 0
		 * to 3.
		 */
		@Override
		public int hashCode() {
			try {
				if (this.type == 2) {
					return this.type & nullToEmpty(this.address).hashCode();
				} else if (this.type == 3) {
					return this.type & nullToEmpty(this.name).hashCode();
				} else {
					return this.type & nullToEmpty(this.name).hashCode() & nullToEmpty(this.friendlyName).hashCode() & nullToEmpty(this.address).hashCode();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			return super.hashCode();
		}
	}
	
	/**
	 * Lets equals and hashCode treat a missing field as "", so comparisons never call a method on
	 * null.
	 */
	public static String nullToEmpty(String str) {
		String result = str;
		if (result == null) {
			result = "";
		}
		return result;
	}
	
	//===========LUCI CALLBACK BROADCAST================
	private void sendBroadcastWithExtra(String action, String extrakey, String extravalue){
		// Restricting the intent to this package limits receivers to the app. The extra is added
		// only when a key is given. It is used for command 54 results, where the extra value
		// repeats the received status.
		Intent intent = new Intent();
		intent.setPackage(context.getPackageName());
		intent.setAction(action);
        if (extrakey != null) {
        	intent.putExtra(extrakey, extravalue);
        }
        context.sendBroadcast(intent);
	}
	//==================================================
	
	private long lastAutoConnectTime = 0;
	
	/**
	 * Rebinds the device manager to a rediscovered device when nothing is connected remotely and
	 * the device's name matches, case-insensitively, the last connected device stored in
	 * preferences. The device is wrapped in a new SbxDevice, replaces the first same-name entry of
	 * allDeviceList, and is passed to setDevice with true. Every call first stamps
	 * lastAutoConnectTime, which nodesCallback reads to space out its calls; the onDeviceAdded
	 * path calls this without that check. Any exception is caught and printed, ending the attempt.
	 */
	private void autoConnect(Device device){
		try{
			lastAutoConnectTime = System.currentTimeMillis();
			
			if (deviceManager != null && deviceManager.isRemoteConnected()) {
				Log.debug("SbxAppLogic.SbxConnectionManager","[autoConnect] device is connected.");
			}else if (currentDevice != null && !deviceManager.isRemoteConnected()) {
				Device lastConnectedDevice = PreferencesUtils.getLastConnectedDevice(context);
				String lastConnectedName = lastConnectedDevice.name;
				
				if (lastConnectedName.equalsIgnoreCase(device.name)) {
					Log.debug("SbxAppLogic.SbxConnectionManager","[autoConnect] same NAME , lastConnectedName " + lastConnectedName + " newDeviceName " + device.name);
					Log.debug("SbxAppLogic.SbxConnectionManager","[autoConnect] lastConnectedDevice address " + lastConnectedDevice.address + " newdevice Address " + device.address);
					
					// The SbxDevice is stored in the Device list, so that entry now carries it. It
					// lasts only until the next refreshAllDeviceList rebuilds the list from the
					// source lists.
					SbxDevice newcurrentDevice = new SbxDevice(device);

					//store the latest entry of the device
					try {						
						if (allDeviceList != null){
							synchronized (allDeviceList) {

								// The break stops after the first name match, so at most one old
								// entry is dropped. The new one is then appended at the end,
								// outside the name ordering that addToAllDeviceList keeps.
								for (int i = 0; i < allDeviceList.size();i++){
									if (allDeviceList.get(i).name.equalsIgnoreCase(device.name)){
										//remove the old device from the device list
										Log.debug("SbxAppLogic.SbxConnectionManager","DEVICELIST NAME THAT GOING TO REMOVE " + allDeviceList.get(i).name + " ip address " + allDeviceList.get(i).address);										
										allDeviceList.remove(i);
										break;
									}
								}
								allDeviceList.add(newcurrentDevice);
								Log.debug("SbxAppLogic.SbxConnectionManager","DEVICELIST NAME THAT GOING TO ADD " + newcurrentDevice.name + " ip address " + newcurrentDevice.address);									
							}
						}					
					} catch (Exception e) {
						e.printStackTrace();
					}

					Log.debug("SbxAppLogic.SbxConnectionManager","setDevice");
					deviceManager.setDevice(newcurrentDevice, true);
				}
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Built with the no-argument constructor during the singleton's construction, so it runs on
	 * the looper of the thread that first called getInstance. Messages 1 and 2 are posted by
	 * startLibreDiscovery and stopLibreDiscovery, and 3 by postRefreshDelayed. Each poster removes
	 * pending copies first, so at most one of each is queued.
	 */
	@SuppressLint("HandlerLeak") 
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what)
            {
                case 1: // MSG_LIBRE_DISCOVERY_START
                	{
                		Log.debug("SbxAppLogic.SbxConnectionManager","[MSG_LIBRE_DISCOVERY_START]");
                		try{
                			// Messages always pass cleanUp false, so a queued start never triggers
                			// the ten-second rescan rule. On a running discovery it rescans only
                			// after an SSID change.
                			startLibreDiscoveryImpl(false);
                		}catch(Exception e){
                			e.printStackTrace();
                		}
                	}
                    break;
                case 2: // MSG_LIBRE_DISCOVERY_STOP
                	{
                		Log.debug("SbxAppLogic.SbxConnectionManager","[MSG_LIBRE_DISCOVERY_STOP]");
          					try{
          						// Does nothing while any caller is still registered.
          						stopLibreDiscoveryImpl();
          					}catch(Exception e){
          						e.printStackTrace();
          					}
                	}
                	break; 
                case 3: // MSG_REFRESH
                	{
                		Log.debug("SbxAppLogic.SbxConnectionManager","[MSG_REFRESH]");
                		// Sent after the 200 ms debounce in postRefreshDelayed.
                		sendRefreshBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICELIST");
                	}
                	break;
            }
        }
    };
    
    //===================================Bluetooth Connection===========================

	public synchronized void startBluetoothDiscovery() {
		// Shares the instance lock with the other synchronized start and stop calls. Both branches
		// register the receiver and start a new adapter discovery. Only a start while not
		// discovering clears discoveredBluetoothList first, so repeated starts during a scan keep
		// what was already found. A missing adapter makes the call do nothing.
		Log.error("SbxAppLogic.SbxConnectionManager","[startBluetoothDiscovery]");
		try {
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter != null) {
				if (this.bluetoothDiscovering) {
					registerBluetoothDiscoveryReceiver();
					mBluetoothAdapter.startDiscovery();
					postRefreshDelayed();
				} else {
					this.bluetoothDiscovering = true;
					synchronized (discoveredBluetoothList) {
						discoveredBluetoothList.clear();
					}
					refreshAllDeviceList();
					
					registerBluetoothDiscoveryReceiver();
					mBluetoothAdapter.startDiscovery();
					postRefreshDelayed();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Clears only the discovered list. After the rebuild, bonded devices are still listed because
	 * refreshAllDeviceList re-reads them from the adapter.
	 */
	public synchronized void stopBluetoothDiscovery() {
		Log.error("SbxAppLogic.SbxConnectionManager","[stopBluetoothDiscovery]");
		try {
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter != null) {
				this.bluetoothDiscovering = false;
				mBluetoothAdapter.cancelDiscovery();
				unregisterBluetoothDiscoveryReceiver();
				
				synchronized (discoveredBluetoothList) {
					discoveredBluetoothList.clear();
				}
				refreshAllDeviceList();
				postRefreshDelayed();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
		
	private boolean bluetoothReceiverRegistered = false;
	/**
	 * Stays registered from startBluetoothDiscovery until stopBluetoothDiscovery, so it remains
	 * active after the system reports the scan finished.
	 */
	private BroadcastReceiver bluetoothDiscoveryReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				
				if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
					Log.error("SbxAppLogic.SbxConnectionManager","[mBluetoothDiscoveryListener] recv ACTION_DISCOVERY_STARTED.");
					// This flag and the one below track the system scan, so a finished scan makes
					// the next startBluetoothDiscovery clear the discovered list again.
					bluetoothDiscovering = true;
				} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
					Log.error("SbxAppLogic.SbxConnectionManager","[mBluetoothDiscoveryListener] recv ACTION_DISCOVERY_FINISHED.");
					bluetoothDiscovering = false;
				} else if (BluetoothDevice.ACTION_NAME_CHANGED.equals(action) || "android.bluetooth.device.action.ALIAS_CHANGED".equals(action)) {
					Log.error("SbxAppLogic.SbxConnectionManager","[mBluetoothDiscoveryListener] recv ACTION_NAME_CHANGED/ALIAS_CHANGED.");
				} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
					Log.error("SbxAppLogic.SbxConnectionManager","[mBluetoothDiscoveryListener] recv ACTION_FOUND.");
					BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					if (device != null) {
						String deviceName = device.getName();
						String deviceAddress = device.getAddress();
						
						if (deviceName != null && deviceAddress != null) {
							// Only names and addresses accepted by ApplicationConfig are listed;
							// devices without a name or address are skipped before this check.
							if (ApplicationConfig.instance.isSettingValueSupported(deviceName, deviceAddress)) {
								Log.debug("SbxAppLogic.SbxConnectionManager","[mBluetoothDiscoveryListener] SbxDevice "+device.getAddress()+" "+device.getName());
								try {
									Device newdevice = new Device();
	
									// Type 2 makes equals and addToAllDeviceList key this entry by
									// its address.
									newdevice.type = 2;
									newdevice.name = device.getName();
									newdevice.friendlyName = BluetoothUtils.getBluetoothFriendlyName(device);
									newdevice.address = device.getAddress();
									newdevice.bluetoothDevice = device;
									newdevice.deviceState =null;
									newdevice.valid = true;
									
									synchronized (discoveredBluetoothList) {
										// Each found event appends, even for a device already in
										// the list; addToAllDeviceList later keeps one entry per
										// address and type.
										discoveredBluetoothList.add(newdevice);
									}	
									
									Log.debug("SbxAppLogic.SbxConnectionManager","************************************************************************");
									Log.debug("SbxAppLogic.SbxConnectionManager"," newdevice.TYPE " + newdevice.type);
									Log.debug("SbxAppLogic.SbxConnectionManager"," newdevice.NAME " + newdevice.name);
									Log.debug("SbxAppLogic.SbxConnectionManager"," newdevice.FRIENDLY_NAME " + newdevice.friendlyName);
									Log.debug("SbxAppLogic.SbxConnectionManager"," newdevice.ADDRESS " + newdevice.address);
									Log.debug("SbxAppLogic.SbxConnectionManager","************************************************************************");
									
									refreshAllDeviceList();
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Posted for every accepted device, even when building its entry
								// threw.
								postRefreshDelayed();
							}
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	
	private void registerBluetoothDiscoveryReceiver() {
		// The flag is set only after registerReceiver succeeds. A failed registration is tried
		// again on the next start, and a second start never registers the receiver twice.
		if (this.bluetoothReceiverRegistered == false) {
			try {
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
				intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
				intentFilter.addAction("android.bluetooth.device.action.NAME_CHANGED");
				intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
				this.context.registerReceiver(this.bluetoothDiscoveryReceiver, intentFilter);
				this.bluetoothReceiverRegistered = true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	private void unregisterBluetoothDiscoveryReceiver() {
		// The flag is cleared only when unregistering succeeds.
		if (this.bluetoothReceiverRegistered) {
			try {
				this.context.unregisterReceiver(this.bluetoothDiscoveryReceiver);
				this.bluetoothReceiverRegistered = false;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Device whose pairing is awaited before A2DP connects. connectA2dp sets it when the device is
	 * not yet bonded, and it is cleared when bonding ends either way.
	 */
	private BluetoothDevice pendingA2dpDevice = null;
	private boolean bondReceiverRegistered = false;
	/**
	 * Reacts only to bond changes of the device whose address matches pendingA2dpDevice. Bonded
	 * means unregister and connect A2DP; no bond means unregister and give up; intermediate states
	 * keep it waiting. After bonding, only A2DP is connected here, while connectA2dp on an already
	 * bonded device also connects the headset profile.
	 */
	private BroadcastReceiver bondStateReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			try {
				if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
					Log.error("SbxAppLogic.SbxConnectionManager","[mBluetoothA2dpListener] recv ACTION_BOND_STATE_CHANGED.");
					
					BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					if (device != null && device.getAddress() != null && device.getAddress().equalsIgnoreCase(pendingA2dpDevice.getAddress())) {
						if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
							// Unregistered before connecting, so later bond broadcasts for the
							// same device cannot start a second connection.
							unregisterBondReceiver();

							pendingA2dpDevice = null;
							BluetoothUtils.connectA2dp(device);
						} else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
							unregisterBondReceiver();
							pendingA2dpDevice = null;
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	
	private void registerBondReceiver() {
		// Same register-once guard as the discovery receiver: registration happens once until
		// unregisterBondReceiver succeeds.
		if (this.bondReceiverRegistered == false) {
			try {
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
				this.context.registerReceiver(this.bondStateReceiver, intentFilter);
				this.bondReceiverRegistered = true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	private void unregisterBondReceiver() {
		if (this.bondReceiverRegistered) {
			try {
				this.context.unregisterReceiver(this.bondStateReceiver);
				this.bondReceiverRegistered = false;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}		
	}
	
	/**
	 * Handles the three bond states. Bonded connects A2DP and headset at once, bonding waits for
	 * the bond receiver, and anything else starts pairing and waits. A previous pending device is
	 * forgotten first, so only the latest request is followed.
	 */
	public synchronized void connectA2dp(BluetoothDevice btDevice) {
		Log.error("SbxAppLogic.SbxConnectionManager","[connectA2dp]");
		this.pendingA2dpDevice = null;
		
		try {
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter != null) {
				// Discovery is cancelled before connecting, since an ongoing inquiry on the
				// adapter competes with connection setup.
				mBluetoothAdapter.cancelDiscovery();	
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try{
			if (btDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
				BluetoothUtils.connectA2dp(btDevice);		
				BluetoothUtils.connectHeadset(btDevice);
				
			} else if (btDevice.getBondState() == BluetoothDevice.BOND_BONDING) {
				this.pendingA2dpDevice = btDevice;
				registerBondReceiver();
				
			} else {
				this.pendingA2dpDevice = btDevice;
				registerBondReceiver();
				BluetoothUtils.bondDevice(btDevice);		
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Drops both profiles that connectA2dp may have set up; failures are printed and ignored.
	 */
	public synchronized void disconnectA2dp(BluetoothDevice btDevice) {
		Log.error("SbxAppLogic.SbxConnectionManager","[disconnectA2dp]");
		try{
			BluetoothUtils.disconnectA2dp(btDevice);
			BluetoothUtils.disconnectHeadset(btDevice);
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * True when the connected A2DP device, or failing that the headset device, has the same
	 * address as btDevice, compared case-insensitively; errors give false.
	 */
	public boolean isConnectedA2dpDevice(BluetoothDevice btDevice) {
		Log.error("SbxAppLogic.SbxConnectionManager","[isConnectedA2dpDevice]");
		try {
			BluetoothDevice connectedA2dpDevice = null;
			
			if (connectedA2dpDevice == null) {
				connectedA2dpDevice = BluetoothUtils.getConnectedA2dpDevice(this.context);
			}
			
			if (connectedA2dpDevice == null) {
				connectedA2dpDevice = BluetoothUtils.getConnectedHeadsetDevice(this.context);
			}
	
			if (connectedA2dpDevice != null && connectedA2dpDevice.getAddress() != null && connectedA2dpDevice.getAddress().equalsIgnoreCase(btDevice.getAddress())) {
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return false;
	}
	
	//===================================Multicast Connection===========================

	private ScanThread scanThread = null;
	/**
	 * Thread running the shared ScanThread. A new one is made on each first start and dropped on
	 * stop.
	 */
	private Thread multicastThread = null;
	/**
	 * The anonymous subscriber from startLibreDiscoveryImpl, kept so the same object can be
	 * unregistered from the bus.
	 */
	private Object busListener = null;
	/**
	 * Objects currently wanting multicast discovery. contains() prevents duplicates, and a
	 * non-empty list blocks the delayed stop.
	 */
	private ArrayList<Object> callers = new ArrayList<Object>();
	
	/**
	 * Cached command channel, reused by sendCommand while the target address stays the same; it is
	 * cleared when multicast discovery stops.
	 */
	private LUCIControl luciControl = null;
	private String luciIpAddress = null;
	
	/**
	 * Two paths. On the first start it records SSID and uptime, empties libreDeviceList, registers
	 * the bus subscriber and starts the scan thread. When already running, it empties the list and
	 * asks the scan thread to rescan only if the SSID changed to a new non-null value, or if
	 * cleanUp is set and the time since the last rescan is above 10000 ms or negative. Example:
	 * last rescan at uptime 5000, cleanUp true, now 12000 gives 7000 and nothing happens; at 16000
	 * it gives 11000 and a rescan runs.
	 */
	private void startLibreDiscoveryImpl(boolean cleanUp) {
		Log.error("SbxAppLogic.SbxConnectionManager","[startLibreDiscoveryImpl]");
		if (libreDiscovering) {
			try {
				// A null SSID never counts as a network change, and lastNetworkName then keeps its
				// previous value.
				String currentNetworkName = WifiUtils.getCurrentSsid(context);
				long curTime = SystemClock.uptimeMillis();
				
				if ((currentNetworkName != null && !currentNetworkName.equals(lastNetworkName)) || (cleanUp && ((curTime - lastDiscoveryTime) > 10000)) || ((cleanUp) && ((curTime - lastDiscoveryTime) < 0))) {
					lastNetworkName = currentNetworkName;
					lastDiscoveryTime = SystemClock.uptimeMillis();
					
					synchronized (libreDeviceList) {
						libreDeviceList.clear();
					}
					refreshAllDeviceList();
					
					if (scanThread != null) {
						scanThread.rescan();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Posted on both outcomes, so listeners refresh even when no rescan ran.
			postRefreshDelayed();
			Log.debug("SbxAppLogic.SbxConnectionManager","[startLibreDiscoveryImpl] callers "+callers.size());
		} else {
			libreDiscovering = true;
			lastNetworkName = WifiUtils.getCurrentSsid(context);
			lastDiscoveryTime = SystemClock.uptimeMillis();
			
			synchronized (libreDeviceList) {
				libreDeviceList.clear();
			}
			refreshAllDeviceList();
			
    		// Registered on the Otto bus, which calls each @Subscribe method whose parameter type
    		// matches a posted event.
    		startLibreMulticastDiscovery(new Object() {
    			// Derives the list name from the node's concurrent SSID, or from the friendly name
    			// plus "HN" when that SSID is null or empty; this is the same form nodesCallback
    			// builds. For example, friendly name "Kitchen" with an empty SSID gives
    			// "KitchenHN". Only names that ApplicationConfig reports as capable are kept, and
    			// autoConnect sees the device before it joins libreDeviceList.
    			@Subscribe
    			public void onDeviceAdded(LSSDPNodes nodes) 
    			{
    				Log.error("SbxAppLogic.SbxConnectionManager","[onDeviceAdded]");
    				Log.debug("SbxAppLogic.SbxConnectionManager","[onDeviceAdded] " + nodes.getIpAddress() + " " + nodes.getFriendlyName() + " " + nodes.getConcurrentSsid());
    				try {

    				    String name = "";

    				    String friendName = nodes.getFriendlyName();
    				    name = nodes.getConcurrentSsid();
    				    
    				    if(name == null || name.equalsIgnoreCase("")){
    				    	name = friendName +"HN";
    				    }
    				    Log.debug("SbxAppLogic.SbxConnectionManager","friendName "+friendName);
    					Log.debug("SbxAppLogic.SbxConnectionManager","name "+name);
    					
    					if (name != null && ApplicationConfig.instance.isCapabilityAvailable(name)) {
    					try {		
    						 Device newdevice = new Device();
    						 // Type 3 makes equals match this entry by name, while
    						 // addToAllDeviceList still keys it by address.
    						 newdevice.type = 3;
    						 newdevice.name = name;
    						 newdevice.friendlyName = nodes.getFriendlyName();
    						 newdevice.networkMode = nodes.getNetworkMode();
    						 newdevice.address = nodes.getIpAddress();
    						 newdevice.bluetoothDevice = null;
    						 newdevice.deviceState = nodes.getDeviceState();
    						 newdevice.model = nodes.getModelName();
    						 newdevice.valid = true;
    						 
    						 Log.debug("SbxAppLogic.SbxConnectionManager","newdevice.TYPE " + newdevice.type );
    						 Log.debug("SbxAppLogic.SbxConnectionManager","newdevice.NAME " + newdevice.name );
    						 Log.debug("SbxAppLogic.SbxConnectionManager","newdevice.FRIENDLY_NAME " + newdevice.friendlyName );
    						 Log.debug("SbxAppLogic.SbxConnectionManager","newdevice.NETWORK_MODE " + newdevice.networkMode );
    						 Log.debug("SbxAppLogic.SbxConnectionManager","newdevice.ADDRESS " + newdevice.address );
    						 Log.debug("SbxAppLogic.SbxConnectionManager","newdevice.BLUETOOTHDEVICE " + newdevice.bluetoothDevice );
    						 Log.debug("SbxAppLogic.SbxConnectionManager","newdevice.mDeviceState " + newdevice.deviceState );
    						 
    						 autoConnect(newdevice);
    						 
    						 // No check for an existing entry. The newest report wins in
    						 // allDeviceList because addToAllDeviceList removes older entries with
    						 // the same address and type.
    						 synchronized (libreDeviceList) {
    							 libreDeviceList.add(newdevice);
    						}
    						 
    						 refreshAllDeviceList();
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
    				   }
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    				postRefreshDelayed();
    			}

    			// Removes every entry whose address equals the event's device name string,
    			// ignoring case. The loop runs backwards so removing an element does not skip the
    			// next one.
    			@Subscribe
    			public void onDeviceRemoved(RemovedLibreDevice removeddevice)
    			{
    				Log.error("SbxAppLogic.SbxConnectionManager","[onDeviceRemoved]");
    				Log.debug("SbxAppLogic.SbxConnectionManager"," - " + removeddevice.getDeviceName());
    				try {
    					synchronized (libreDeviceList) {
    						for (int j = libreDeviceList.size() - 1; j >= 0; j--) {
    						    Device device = libreDeviceList.get(j);
    						    if (device != null && device.address != null && device.address.equalsIgnoreCase(removeddevice.getDeviceName())) {
    						        libreDeviceList.remove(j);
    						    }
    						}
    					}
    					
    					refreshAllDeviceList();
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    				postRefreshDelayed();
    			}

    			// Errors from the multicast side are only logged.
    			@Subscribe
    			public void onError(LibreError error)
    			{
    				Log.error("SbxAppLogic.SbxConnectionManager","[onError]");
    				
    			}

    			@Subscribe
    			public void onGcastNewInternetFirmwareFound(boolean found)
    			{
    				Log.error("SbxAppLogic.SbxConnectionManager","[onGcastNewInternetFirmwareFound]");
    			}
    			
    			// Handles packets only when they come from currentDevice's address and the device
    			// manager exists, then switches on the command number. Payloads become text with
    			// the platform default charset. Exceptions are caught and printed, including a
    			// payload that is not a number where one is parsed; the earlier value is then left
    			// unchanged.
    			@Subscribe
    			public void onMessageReceived(NettyData nettydata)
    			{
    				Log.error("SbxAppLogic.SbxConnectionManager","[onMessageReceived]");
    				try {
    					byte[] data = nettydata.getMessage();
    					String ipReceived = nettydata.getRemoteAddress();

    					if ((data != null) && (deviceManager != null && currentDevice.address != null)&& (currentDevice.address.equalsIgnoreCase(ipReceived)))				
    					{	    			    			    			
    						Log.debug("SbxAppLogic.SbxConnectionManager","ipReceived " + ipReceived + " mDevice.ADDRESS " + currentDevice.address + " is equal ");

    						LUCIPacket packet = new LUCIPacket(nettydata.getMessage());
    						String msgbox31=new String(packet.getPayload());
    						Log.debug("SbxAppLogic.SbxConnectionManager",  "[packet.getCommand()] " + packet.getCommand() + " message : "+msgbox31);
    						switch(packet.getCommand())
    						{
    							// Payload is JSON handed to MusicFolderHelper.parseJsonMessage.
    							case 42:
    							{								
    								String msgbox42 =new String(packet.getPayload());
    								LibreLogger.log("SbxAppLogic.SbxConnectionManager", " message 42 received  " + msgbox42);

    								MusicFolderHelper.parseJsonMessage(msgbox42);
    								
    							}
    							break;
    							
    							// The payload is an elapsed time treated as milliseconds, and it
    							// is handled only while the remote side is connected. Which stored
    							// value it updates depends on currentSource being 2, 1 or 28.
    							case 49: 
    							{
    								String elapse =new String(packet.getPayload());   								
        							Log.debug("SbxAppLogic.SbxConnectionManager",  "elapse : " + elapse);
        							
        							try{
        								
        								if ((currentDevice!=null && (deviceManager.isRemoteConnected()))) {
            								if (currentDevice.currentSource == 2) {

            									// The stored value always updates, but the timer is
            									// checked only for readings under 2000 or at whole
            									// seconds divisible by ten. For example, 23500 gives
            									// 23 seconds and is skipped, 30400 gives 30 and is
            									// checked, and 1500 is checked.
            									currentDevice.musicFolderElapsedTime = Integer.parseInt(elapse);													
        										
        										//implemented to ignore the "same" refresh ranging elapse data from Luci
        										if (((currentDevice.musicFolderElapsedTime/1000)%10 != 0) && (currentDevice.musicFolderElapsedTime >= 2000) ) {
        											
        										} else {
        											// Compares both times as formatted text, so the
        											// timer restarts from the device's total and elapsed
        											// times only when they differ at display resolution.
        											if (!Utils.formatTime(MusicDurationHelper.getFinalElapse()).equalsIgnoreCase(Utils.formatDuration((int)currentDevice.musicFolderElapsedTime))){
														musicDurationHelper.start(currentDevice.musicFolderTotalTime, currentDevice.musicFolderElapsedTime);
	        											Log.debug("SbxAppLogic.SbxConnectionManager","[NOT SAME] CalculatedTime : "+ Utils.formatTime(MusicDurationHelper.getFinalElapse()) + " LuciTime : " + Utils.formatDuration((int)currentDevice.musicFolderElapsedTime));	        																											
	        										}else{	        											
	        											Log.debug("SbxAppLogic.SbxConnectionManager","[SAME] CalculatedTime : "+ Utils.formatTime(MusicDurationHelper.getFinalElapse()) + " LuciTime : " + Utils.formatDuration((int)currentDevice.musicFolderElapsedTime));
	        										}
        										}	        												       								
            								
	        								} else if (currentDevice.currentSource == 1)
            								{
	        									// Same rule as above, applied to the radio elapsed
	        									// and total times.
	        									currentDevice.radioElapsedTime = Integer.parseInt(elapse);
												
												//implemented to ignore the "same" refresh ranging elapse data from Luci
												if(((currentDevice.radioElapsedTime/1000)%10 != 0) && (currentDevice.radioElapsedTime >= 2000) ){
												}else{
	        										if (!Utils.formatTime(MusicDurationHelper.getFinalElapse()).equalsIgnoreCase(Utils.formatDuration((int)currentDevice.radioElapsedTime))){
														musicDurationHelper.start(currentDevice.radioTotalTime, currentDevice.radioElapsedTime);
	        										Log.debug("SbxAppLogic.SbxConnectionManager","[NOT SAME] CalculatedTime : "+ Utils.formatTime(MusicDurationHelper.getFinalElapse()) + " LuciTime : " + Utils.formatDuration((int)currentDevice.radioElapsedTime));
	        										}else{	        											
	        											Log.debug("SbxAppLogic.SbxConnectionManager","[SAME] CalculatedTime : "+ Utils.formatTime(MusicDurationHelper.getFinalElapse()) + " LuciTime : " + Utils.formatDuration((int)currentDevice.radioElapsedTime));
	        										}
												}
        									}
            								else if(currentDevice.currentSource == 28)
            								{
        										//update the elapse variable on device
        										MusicFolderHelper.savedPosition = Integer.parseInt(elapse);
													
													//check for time difference between the two successive update time
													boolean LatencyFlag = false;
													long diffrenceValue = MusicFolderHelper.savedPosition - MusicFolderHelper.lastUpdateTime;
													
										        	if(diffrenceValue >= 2000 || diffrenceValue <= 2000){	
										        		Log.debug("SbxAppLogic.SbxConnectionManager","diff "+diffrenceValue);
										        	    LatencyFlag = true;	
										        	}
													
													//implemented to ignore the "same" refresh ranging elapse data from Luci
													
													if(((MusicFolderHelper.savedPosition/1000)%10 != 0) && (MusicFolderHelper.savedPosition >= 2000) && (!LatencyFlag)){												
													}else{
														// Uses the total and position kept in
														// MusicFolderHelper rather than fields of
														// currentDevice.
														if (!Utils.formatTime(MusicDurationHelper.getFinalElapse()).equalsIgnoreCase(Utils.formatDuration((int)MusicFolderHelper.savedPosition))){

															musicDurationHelper.start(MusicFolderHelper.totalTime, MusicFolderHelper.savedPosition);
	        											    Log.debug("SbxAppLogic.SbxConnectionManager","[NOT SAME] CalculatedTime : "+ Utils.formatTime(MusicDurationHelper.getFinalElapse()) + " LuciTime : " + Utils.formatDuration((int)MusicFolderHelper.savedPosition));	        																											
	        										}else{	
	        											Log.debug("SbxAppLogic.SbxConnectionManager","[SAME] CalculatedTime : "+ Utils.formatTime(MusicDurationHelper.getFinalElapse()) + " LuciTime : " + Utils.formatDuration((int)MusicFolderHelper.savedPosition));
	        										}
        										}	
        										
        										// Saved after the check, so the next reading is
        										// measured against this one.
        										MusicFolderHelper.lastUpdateTime = MusicFolderHelper.savedPosition;
            								} 
        								}
        							} catch(Exception ex){
        								ex.printStackTrace();
        							}
    							}
    							break;
    						    
    						    case 53:
    						    {
    						    	Log.debug("SbxAppLogic.SbxConnectionManager","message 53 received Current source************ ");
    						    }
    						    break;
    					
    						    case 50:
    							{
    								Log.debug("SbxAppLogic.SbxConnectionManager","message 50 received Current source************");
    								if (currentDevice != null) {
    									String responseMode = new String(packet.getPayload());
    									// The payload must be a decimal integer; otherwise
    									// Integer.valueOf throws and ACTIVE_LIBRE_MODE keeps its
    									// value.
    									currentDevice.ACTIVE_LIBRE_MODE = Integer.valueOf(responseMode);				
    									Log.debug("SbxAppLogic.SbxConnectionManager","mDevice.ACTIVE_LIBRE_MODE "+currentDevice.ACTIVE_LIBRE_MODE);
    								}
    								Log.debug("SbxAppLogic.SbxConnectionManager","message 53 received Current source************ ");
    							}
    							break;
    							
    							case 91: 
    							{
    								Log.debug("SbxAppLogic.SbxConnectionManager","message 91 received ************ ");
    								String msgbox91=new String(packet.getPayload());
    								LibreLogger.log("SbxAppLogic.SbxConnectionManager", " message 91 received  " + msgbox91);
    								
    								if (currentDevice != null) {
    									// Stored as text and followed by a REFRESH_DEVICE_INFO
    									// broadcast, so listeners can re-read the device.
    									currentDevice.wifiAudioName = msgbox91;
    								
    									sendRefreshBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_INFO");
    								}
    							}
								break;
								
    							case 40:
    							{
    								String msgbox40=new String(packet.getPayload());
    								LibreLogger.log("SbxAppLogic.SbxConnectionManager", " message 40 received  " + msgbox40);
    								Log.debug("SbxAppLogic.SbxConnectionManager","msgbox40 : "+msgbox40);
    								
    							}
    							break;
    							case 52:
    							{
    								String msgbox52=new String(packet.getPayload());
    								LibreLogger.log("SbxAppLogic.SbxConnectionManager", " message 52 received  " + msgbox52);
    								Log.debug("SbxAppLogic.SbxConnectionManager","msgbox52 : "+msgbox52);
    							}
    							break;
    							
    							case 70:
    							{
    								String msgbox70=new String(packet.getPayload());
    								LibreLogger.log("SbxAppLogic.SbxConnectionManager", " message 70 received  " + msgbox70);      						
    								Log.debug("SbxAppLogic.SbxConnectionManager","[FAVOURITE]"+msgbox70);
    								
    								if(msgbox70.contains("GENERIC_FAV_DELETE_SUCCESS")){
    								}else if(msgbox70.contains("GENERIC_FAV_SAVE_SUCCESS")){
    								}
    							}
    							break;
    							
    							case 54:
 						        {
 								    String msgbox54=new String(packet.getPayload());
 								    LibreLogger.log("SbxAppLogic.SbxConnectionManager", " message 54 received  " + msgbox54);
 								
 								    try{
 									    // Status strings are matched ignoring case. Three error
 									    // codes go out as REFRESH_ERROR and "success" as
 									    // REFRESH_SUCCESS, each with the same text under
 									    // LUCI_MSG_CALLBACK. The previous-song and next-song
 									    // errors are only logged.
 									    if (msgbox54.equalsIgnoreCase("error_playfail")) {
 										    sendBroadcastWithExtra("com.fennolor.logic.sbxapplogic.action.REFRESH_ERROR","LUCI_MSG_CALLBACK", "error_playfail");
 										    Log.debug("SbxAppLogic.SbxConnectionManager","Constants.FAIL");  										
 									    } else if (msgbox54.equalsIgnoreCase("success")) {
 										    sendBroadcastWithExtra("com.fennolor.logic.sbxapplogic.action.REFRESH_SUCCESS","LUCI_MSG_CALLBACK", "success");
 										    Log.debug("SbxAppLogic.SbxConnectionManager","Constants.SUCCESS");
 									    } else if (msgbox54.equalsIgnoreCase("error_nourl")) {
 										    sendBroadcastWithExtra("com.fennolor.logic.sbxapplogic.action.REFRESH_ERROR","LUCI_MSG_CALLBACK", "error_nourl");
 										    Log.debug("SbxAppLogic.SbxConnectionManager","Constants.NO_URL");
 									    } else if (msgbox54.equalsIgnoreCase("error_noprevsong")) {
 										    Log.debug("SbxAppLogic.SbxConnectionManager","Constants.NO_PREV_SONG");
 									    } else if (msgbox54.equalsIgnoreCase("error_nonextsong")) {
 										    Log.debug("SbxAppLogic.SbxConnectionManager","Constants.NO_NEXT_SONG");
 									    } else if (msgbox54.trim().equalsIgnoreCase("error_deviceBusy") ) {
 										    sendBroadcastWithExtra("com.fennolor.logic.sbxapplogic.action.REFRESH_ERROR","LUCI_MSG_CALLBACK", "error_deviceBusy");
 										    Log.debug("SbxAppLogic.SbxConnectionManager","Constants.DEVICE_BUSY");
 									    } else if (msgbox54.trim().equalsIgnoreCase("NO_SDCARD")){
 										    sendBroadcastWithExtra("com.fennolor.logic.sbxapplogic.action.REFRESH_ERROR","LUCI_MSG_CALLBACK", "NO_SDCARD");
 										    Log.debug("SbxAppLogic.SbxConnectionManager","Constants.NO_SDCARD");
									    }
 								    }catch(Exception ex){
 									    ex.printStackTrace();
 								    }
 							}
 							break;    						
    							case 36:
 						        {
 								    Log.debug("SbxAppLogic.SbxConnectionManager","message 36 received device detachment ************");
 								    // Detachment also recomputes the TTS flags from the current
 								    // source and TTS type; attachment below only sets the flag.
 								    if (currentDevice != null) {
 									    currentDevice.deviceAttached = false;
 									    updateTtsFlags();
 								    }
 							    }
 							    break;
    							case 38:
 						        {
 								    Log.debug("SbxAppLogic.SbxConnectionManager","message 38 received  device attachment ************");
 								    if (currentDevice != null) {
 									    currentDevice.deviceAttached = true;
 								    }
 								
 							    }
 							    break;
    						}
    					}
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			}
    		});
    		postRefreshDelayed();
		}
	}
	
	/**
	 * Registers the caller and cancels any pending stop or start message. With discovery already
	 * running, the work is done at once on the calling thread with the given cleanUp. Otherwise
	 * the first start is posted 500 ms ahead, so starts within that window collapse: calls at 0
	 * and 300 ms give one start at 800 ms.
	 */
	public synchronized void startLibreDiscovery(Object caller, boolean cleanUp) {
		Log.error("SbxAppLogic.SbxConnectionManager","[startLibreDiscovery]");
		
		if (!callers.contains(caller)) {
			callers.add(caller);
		}
		
		if (handler != null) {
			handler.removeMessages(2);
			handler.removeMessages(1);
			
			if (libreDiscovering) {
				startLibreDiscoveryImpl(cleanUp);
			} else {
				handler.sendEmptyMessageDelayed(1, 500L);
			}
		}
	}
	
	/**
	 * Cancels an earlier pending stop and schedules a new one 10000 ms later. A start within that
	 * time removes it, so discovery keeps running across short gaps. The stop takes effect only if
	 * no caller is left when the message runs.
	 */
	public synchronized void stopLibreDiscovery(Object caller) {
		Log.error("SbxAppLogic.SbxConnectionManager","[stopLibreDiscovery]");
		
		// Removes one entry equal to caller; since startLibreDiscovery never adds duplicates, that
		// removes the caller fully.
		callers.remove(caller);
		
		if (handler != null) {
			// scanning is stopped with a delay
			handler.removeMessages(2);
			handler.sendEmptyMessageDelayed(2, 10000L);
		}
	}
	
	/**
	 * Runs from the handler and is not synchronized with the public start and stop calls.
	 */
	private void stopLibreDiscoveryImpl(){
		Log.error("SbxAppLogic.SbxConnectionManager","[stopLibreDiscoveryImpl]");
		if (callers.size() > 0) {
			Log.debug("SbxAppLogic.SbxConnectionManager","[stopLibreDiscoveryImpl] callers "+callers.size());
		} else {
			libreDiscovering = false;

			// Ends the scan and the bus subscription, then empties libreDeviceList so the merged
			// list no longer shows multicast devices.
			stopLibreMulticastDiscovery();
			
			synchronized (libreDeviceList) {
				libreDeviceList.clear();
			}
			refreshAllDeviceList();
			postRefreshDelayed();
		}
	}
	
	// resets the TTS flags and sets the one matching the current source and TTS type
	private void updateTtsFlags() {
		try {
			currentDevice.ttsPlay = false;
			currentDevice.ttsPause = false;
			currentDevice.ttsPrev = false;
			currentDevice.ttsNext = false;
			currentDevice.ttsBtPlay = false;
			currentDevice.ttsBtPause = false;
			// Source 1 maps ttsType 0 to 3 onto play, pause, prev and next. Source 2 maps only 0
			// and 1 onto the Bt play and pause flags. Any other source or type leaves every flag
			// false after the reset.
			if(currentDevice.currentSource == 1){
				switch(currentDevice.ttsType){
					case 0:
						currentDevice.ttsPlay = true;
						break;
					case 1:
						currentDevice.ttsPause = true;
						break;
					case 2:
						currentDevice.ttsPrev = true;
						break;
					case 3:
						currentDevice.ttsNext = true;
						break;
				}
			}else if(currentDevice.currentSource == 2){
				switch(currentDevice.ttsType){
					case 0:
						currentDevice.ttsBtPlay = true;
						break;
					case 1:
						currentDevice.ttsBtPause = true;
						break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * The subscriber is registered before the thread starts, so it is on the bus when the scan
	 * produces its first events. ScanThread is a shared instance, reset and run on a new Thread
	 * each time.
	 */
	private void startLibreMulticastDiscovery(Object obj) {
		Log.error("SbxAppLogic.SbxConnectionManager","[startLibreMulticastDiscovery]");
		try {
			busListener = obj;
			if (busListener != null) {
				BusProvider.getBus().register(busListener);
			}
			
			scanThread = ScanThread.getInstance();
			scanThread.reset();
			
			multicastThread = new Thread(scanThread);
			multicastThread.start();		
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Unregisters the subscriber and interrupts the scan thread. It then stops the scanner, closes
	 * its sockets, releases resources and resets it before dropping both references.
	 */
	private void stopLibreMulticastDiscovery() {
		Log.error("SbxAppLogic.SbxConnectionManager","[stopLibreMulticastDiscovery]");
		try {
			if (busListener != null) {
				BusProvider.getBus().unregister(busListener);
				busListener = null;
			}
			
			if (multicastThread != null) {
				multicastThread.interrupt();
				multicastThread.interrupt();
				multicastThread.interrupt();
				
				if (scanThread != null) {
					scanThread.stopScanning();
					scanThread.closeSockets();
					scanThread.releaseResources();
					scanThread.reset();
					scanThread = null;		
				}
				
				multicastThread.interrupt();
				multicastThread.interrupt();
				multicastThread.interrupt();
				multicastThread = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Cleared outside the try, so this happens even when teardown throws, and the next
		// sendCommand builds a new LUCIControl.
		luciControl = null;
		luciIpAddress = null;
	}	
	 
	/**
	 * Keeps one LUCIControl for the last target address. It rebuilds it when the address differs,
	 * compared ignoring case, or after a stop cleared it. Errors are printed and not reported to
	 * the caller.
	 */
	public synchronized void sendCommand(String ipAddress, int command, String message, int mdata){			
		Log.error("SbxAppLogic.SbxConnectionManager","[sendLUCICommand]");
		try {
			if (luciControl == null || luciIpAddress == null || !luciIpAddress.equalsIgnoreCase(ipAddress)) {
				luciControl = new LUCIControl(ipAddress);
				luciIpAddress = ipAddress;
			}
			
			if (luciControl != null) {
				luciControl.sendCommand(command, message, mdata);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called by EchoServerHandler for found nodes, and it acts only while nothing is remotely
	 * connected and multicast is enabled. The device it builds is named friendlyName plus "HN" and
	 * is never added to a list; it only feeds autoConnect.
	 */
	private EchoServerHandler.nodesCallback nodesCallback = new EchoServerHandler.nodesCallback() {
		@Override
		public void onDeviceFound(String ipAddress, String friendlyName, String networkMode, String deviceState) {
			try {			
				Log.debug("SbxAppLogic.SbxConnectionManager","[onNodeDiscover] " + ipAddress + " friendlyName "+ friendlyName + " networkMode " + networkMode + " state "+ deviceState );
				if (!deviceManager.isRemoteConnected()) {
					Log.debug("SbxAppLogic.SbxConnectionManager","[onNodeDiscover] device is not connected.");
					if (multicastEnabled) {	    		

						String name = "";
					    if(friendlyName!=null ||! friendlyName.equalsIgnoreCase("")){
					    	name = friendlyName+"HN";
					    }
					  
						Device newdevice = new Device();
						newdevice.type = 3;
						newdevice.name = name;
						newdevice.friendlyName = friendlyName;
						newdevice.networkMode = networkMode;
						newdevice.address = ipAddress;
						newdevice.bluetoothDevice = null;
						newdevice.deviceState = deviceState;
						newdevice.valid = true;

						// auto connect at most once every 10 seconds
						if (System.currentTimeMillis() - lastAutoConnectTime > 10000L && currentDevice != null) {
							// When the found name matches the last connected device, its IP is copied
							// into the current device before autoConnect, so later message filtering
							// by address uses the new IP.
							Device lastConnectedDevice = PreferencesUtils.getLastConnectedDevice(context);
							if (lastConnectedDevice != null && newdevice.name.equalsIgnoreCase(lastConnectedDevice.name)) {
								currentDevice.address = newdevice.address;
							}
							autoConnect(newdevice);
						}
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
	};

	/**
	 * Refreshes remembered devices from the current scan and returns the scanned address for
	 * deviceName, or null when none matches. Each type-3 entry of a snapshot of allDeviceList is
	 * compared with every remembered device through Device.equals, which here means same type and
	 * name. Each match has its type, names, address, Bluetooth device, state and valid flag copied
	 * in. Example: remembered "KitchenHN" at address A and scanned "KitchenHN" at address B sets
	 * changed, saves the list with B, and returns B when deviceName is "KitchenHN".
	 */
	public String getScannedDeviceAddress(String deviceName){
	    Log.error("SbxAppLogic.SbxConnectionManager","[getScannedDeviceAddress]");
		String ipAddress=null;
		try{
			ArrayList<Device> tmpRememberedDeviceList=getRememberedDevices();
			ArrayList<Device> tmpDeviceList=getAllDeviceListCopy();
			
			boolean changed = false;
			
			// Walking backwards means that, when two scanned entries share a name, the one nearer
			// the start of the list is copied last and its address wins.
			for (int i = tmpDeviceList.size() - 1; i >= 0; i--) {
			    Device device = tmpDeviceList.get(i);
			    if(device.type==3){
			    	for (Device rememberedDevice : tmpRememberedDeviceList) {
			    		Log.debug("SbxAppLogic.SbxConnectionManager","rememberedDevice "+rememberedDevice.name+" address "+rememberedDevice.address);
			        	if (device.equals(rememberedDevice)) {
			        		try{
			        			// A null name, friendly name or address on the remembered side
			        			// throws here. The catch lets the copy below still run, but
			        			// changed stays unset for that pair.
			        			if (!rememberedDevice.name.equalsIgnoreCase(device.name) ||
			           		         !rememberedDevice.friendlyName.equalsIgnoreCase(device.friendlyName) ||
			        		         !rememberedDevice.address.equalsIgnoreCase(device.address)) {
			        		        changed = true;
			        		    }
			        		}catch(Exception ex){
			        			ex.printStackTrace();
			        		}
		
			        	    rememberedDevice.type = device.type;
			        	    rememberedDevice.name = device.name;
			        	    rememberedDevice.friendlyName = device.friendlyName;
			        	    rememberedDevice.address = device.address;
			        	    rememberedDevice.bluetoothDevice = device.bluetoothDevice;
			        	    rememberedDevice.deviceState = device.deviceState;
			        	    rememberedDevice.valid = device.valid;
	
			        	    // Compared after the copy, so this is the scanned name.
			        	    if(deviceName!=null && deviceName.equalsIgnoreCase(rememberedDevice.name)){
			        	    	ipAddress=rememberedDevice.address;
			        	    	Log.debug("SbxAppLogic.SbxConnectionManager","[getScannedDeviceAddress] new IP "+ipAddress+" "+deviceName);
			        	    }
			        	}
			        }
			    }
			}
			
			// When deviceName matched nothing, ipAddress is still null at this point. The
			// last-used device is only touched when its name equals deviceName, it is of type
			// 3 and an address was found.
			if (changed) {
			     // Preferences are written only when some remembered field differed.
			     saveRememberedDevices(tmpRememberedDeviceList);
			    
			     Device lastUsedDevice = PreferencesUtils.getLastDevice(context);
			     if (ipAddress != null && lastUsedDevice != null && lastUsedDevice.name != null && lastUsedDevice.name.equalsIgnoreCase(deviceName) && lastUsedDevice.type == 3) {
			    	 lastUsedDevice.address = ipAddress;
			    	 PreferencesUtils.saveLastUsedDevice(context, lastUsedDevice);
			     }
			}	
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return ipAddress;
	}
	
	public boolean isLibreDiscovering() {
		return libreDiscovering;
	}

	/**
	 * True only when LUCIControl.luciSocketMap holds a client under currentDevice's address and
	 * that client's socket exists and reports connected. A missing current device gives false.
	 */
	public boolean isLuciConnected() {
		NettyAndroidClient client = currentDevice == null ? null : LUCIControl.luciSocketMap.get(currentDevice.address);
		return client != null && client.getSocket() != null && client.getSocket().isConnected();
	}
	
	/**
	 * Clears and rebuilds the paired list from the adapter's bonded devices, using the same name
	 * and address filter as discovery, so unpaired devices drop out. The clear and the adds take
	 * the lock separately, so a concurrent reader can see the list empty in between.
	 */
	public void updateBluetoothDeviceList() {
		try {
			synchronized (pairedBluetoothList) {
				pairedBluetoothList.clear();
			}
			
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (mBluetoothAdapter != null) {
				Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
				if (pairedDevices != null && pairedDevices.size() > 0) {
					for (BluetoothDevice pairedDevice : pairedDevices) {
						String deviceName = pairedDevice.getName();
						String deviceAddress = pairedDevice.getAddress();
						
						if (deviceName != null && deviceAddress != null) {
							if (ApplicationConfig.instance.isSettingValueSupported(deviceName, deviceAddress)) {
								Log.debug("SbxAppLogic.SbxConnectionManager","[updateBluetoothDeviceList] pairedSbxDevice "+pairedDevice.getAddress() + " " + pairedDevice.getName());
								try {
									Device newdevice = new Device();
									
									newdevice.type = 2;
									newdevice.name = pairedDevice.getName();
									newdevice.friendlyName = BluetoothUtils.getBluetoothFriendlyName(pairedDevice);
									newdevice.address = pairedDevice.getAddress();
									newdevice.bluetoothDevice = pairedDevice;
									newdevice.deviceState =null;
									newdevice.valid = true;
									
									synchronized (pairedBluetoothList) {
										pairedBluetoothList.add(newdevice);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds from scratch in this order: discovered Bluetooth, paired Bluetooth, multicast,
	 * Wi-Fi setup. Because addToAllDeviceList replaces entries of the same address and type, a
	 * device that is both discovered and bonded ends up as its paired entry. The clear and the
	 * refill are separate locked steps, so a snapshot taken meanwhile can be partial.
	 */
	public void refreshAllDeviceList() {
		synchronized (allDeviceList) {
			allDeviceList.clear();
		}
		
		synchronized (discoveredBluetoothList) {
			for (Device item : discoveredBluetoothList) {
				addToAllDeviceList(item);
			}
		}
		
		// Re-reads bonded devices on every rebuild, so pairing changes show up without a dedicated
		// receiver.
		updateBluetoothDeviceList();
		synchronized (pairedBluetoothList) {
			for (Device item : pairedBluetoothList) {
				addToAllDeviceList(item);
			}
		}
		
		synchronized(libreDeviceList) {
			for (Device item : libreDeviceList) {
				addToAllDeviceList(item);
			}
		}
		
		synchronized(wifiDeviceList) {
			for (Device item : wifiDeviceList) {
				addToAllDeviceList(item);
			}
		}
	}
	
	/**
	 * Keeps allDeviceList sorted by friendlyName, ignoring case. It first removes every entry with
	 * the same non-null address and type, then inserts before the first entry whose name sorts
	 * after the new one; equal names go after existing ones. Example: [Alpha, Delta] plus "beta"
	 * gives [Alpha, beta, Delta]. Entries with a null address, such as Wi-Fi setup entries, never
	 * replace anything.
	 */
	private void addToAllDeviceList(Device newdevice) {
		try {
			synchronized (allDeviceList) {
				for (int i = allDeviceList.size() - 1; i >= 0; i--) {
					try {
					    Device device = allDeviceList.get(i);
					    if (newdevice.address != null && newdevice.address.equalsIgnoreCase(device.address) && newdevice.type == device.type) {
					        allDeviceList.remove(i);
					    }
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				
				// The new device and every listed one need a non-null friendlyName. Otherwise
				// compareToIgnoreCase throws, the outer catch ends the call, and the device is
				// left out.
				final String searchName = newdevice.friendlyName;
				boolean isAdded = false;
				
				int insertAt = 0;
				for (Device sbxDevice : allDeviceList) {
					int compareValue = searchName.compareToIgnoreCase(sbxDevice.friendlyName);
		
					if (compareValue == 0) {
						if (newdevice.address != null && newdevice.address.equalsIgnoreCase(sbxDevice.address) && newdevice.type == sbxDevice.type) {
							// duplicate
							isAdded = true;
							Log.debug("SbxAppLogic.SbxConnectionManager","[addToAllDeviceList] duplicate device " + newdevice.friendlyName + " " + newdevice.address);
							break;
						}
					} else if (compareValue < 0) {
						allDeviceList.add(insertAt, newdevice);
						isAdded = true;
						break;
					}
					
					insertAt++;
				}
				
				if (isAdded == false) {
					allDeviceList.add(newdevice);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Shallow copy taken under the list lock: the list is independent, but the Device objects are
	 * shared with allDeviceList.
	 */
	public ArrayList<Device> getAllDeviceListCopy() {
		synchronized (allDeviceList) {
			return (ArrayList<Device>)allDeviceList.clone();
		}
	}
	
	public ArrayList<Device> getRememberedDevices() {
		return PreferencesUtils.getRememberedDevices(context);
	}
	
	/**
	 * Removes every remembered entry equal under Device.equals, then puts the device first and
	 * saves. The list stays most-recent-first with one entry per identity: the name for type 3 and
	 * the address for type 2.
	 */
	public void addRememberedDevice(Device device) {
		Log.error("SbxAppLogic.SbxConnectionManager","[addRememberedDevice]");
		try {
			ArrayList<Device> devices = getRememberedDevices();
			
			while (devices.remove(device)) {
			}
			
			devices.add(0, device);
			saveRememberedDevices(devices);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Uses the same equality as addRememberedDevice; removing something absent still rewrites the
	 * saved list.
	 */
	public void removeRememberedDevice(Device device) {
		Log.error("SbxAppLogic.SbxConnectionManager","[removeRememberedDevice]");
		try {
			ArrayList<Device> devices = getRememberedDevices();
			while (devices.remove(device)) {
			}
			
			saveRememberedDevices(devices);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Clears only the stored last used device; the remembered list is untouched.
	 */
	public void removeLastUsedDevice() {
		Log.error("SbxAppLogic.SbxConnectionManager","[removeLastUsedDevice]");
		try {
			PreferencesUtils.clearLastUsedDevice(context);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void saveRememberedDevices(ArrayList<Device> deviceList) {
		PreferencesUtils.saveRememberedDevices(context, deviceList);
	}	
	
	/**
	 * Same package restriction as sendBroadcastWithExtra but with no extra; used for list and
	 * device-info refreshes.
	 */
	private void sendRefreshBroadcast(String action) {
		Intent intent = new Intent();
		intent.setPackage(this.context.getPackageName());
		intent.setAction(action);
		context.sendBroadcast(intent); 
	}
	
	/**
	 * Debounces refresh broadcasts: each call drops the pending message and reposts it 200 ms
	 * ahead. Calls at 0, 100 and 150 ms therefore yield one broadcast at 350 ms.
	 */
	private void postRefreshDelayed() {
		if (handler != null) {
			handler.removeMessages(3);
			handler.sendEmptyMessageDelayed(3, 200L);
		}
	}		
	//-------------------instance-----------------------//
	
	private SbxConnectionManager(Context context) {
		// The application context outlives any activity, so the singleton does not keep one alive.
		this.context = context.getApplicationContext();
		this.deviceManager = SbxDeviceManager.getInstance();
		// Captured once; later changes to the manager's current device are not picked up by this
		// field.
		this.currentDevice = deviceManager.getCurrentDevice();	
		this.musicDurationHelper = MusicDurationHelper.getInstance();
		if (multicastEnabled) {
			// nodesCallback is an instance field initialized before the constructor body runs, so
			// it is ready to install here.
			EchoServerHandler.setCallback(nodesCallback);
		}
	}
	
	/**
	 * Lazy and unsynchronized. The context matters only on the first call; later arguments are
	 * ignored.
	 */
	public static SbxConnectionManager getInstance(Context context) {
		if (instance == null) {
			instance = new SbxConnectionManager(context);
		}

		return instance;
	}
	
	//--------------------------------------------------//
	
	//WIFI IMPLEMENTATION//
	private boolean wifiReceiverRegistered = false;
	/**
	 * On scan results it empties wifiDeviceList, then adds one type-0 setup entry per SSID that
	 * SbxWifiSetupManager accepts, provided the capability check passes. Connectivity changes are
	 * only logged.
	 */
	private BroadcastReceiver wifiDiscoveryReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				
				if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
					Log.error("SbxAppLogic.SbxConnectionManager","[mWifiDiscoveryListener] recv CONNECTIVITY_ACTION.");
				} else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
					Log.error("SbxAppLogic.SbxConnectionManager","[mWifiDiscoveryListener] recv SCAN_RESULTS_AVAILABLE_ACTION.");
					
					WifiManager wifiManager = (WifiManager)SbxConnectionManager.this.context.getSystemService(Context.WIFI_SERVICE);
					if (wifiManager != null) {
						synchronized (wifiDeviceList) {
							wifiDeviceList.clear();
						}
						refreshAllDeviceList();
						
						ArrayList<ScanResult> scanResults = (ArrayList<ScanResult>) wifiManager.getScanResults();
						if (scanResults != null) {
							for (ScanResult scanResult : scanResults) {
								Log.debug("SbxAppLogic.SbxConnectionManager","[mWifiDiscoveryListener] "+scanResult.SSID);
								if (scanResult != null && scanResult.SSID != null && SbxWifiSetupManager.isCarrierSsid(scanResult.SSID)) {
									Log.debug("SbxAppLogic.SbxConnectionManager","[mWifiDiscoveryListener] SbxDevice " + scanResult.SSID);
										if (ApplicationConfig.instance.isCapabilityAvailable("X-FI_SONIC_CARRIER")) {
											try {
												
												Device newdevice = new Device();
												newdevice.type = 0;
												// Every setup entry shares this name and has a null
												// address, so only the SSID in friendlyName tells
												// them apart, and addToAllDeviceList never merges
												// them.
												newdevice.name = ".AvatarWifiSetup";
												newdevice.friendlyName = scanResult.SSID;
												newdevice.address = null;
												
												synchronized (wifiDeviceList) {
													wifiDeviceList.add(newdevice);
												}

												refreshAllDeviceList();
											} catch (Exception ex) {
												ex.printStackTrace();
											}						
										}
								}
							}
						}
						
						postRefreshDelayed();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	
	private void registerWifiReceiver() {
		// Same register-once guard as the Bluetooth receivers.
		if (this.wifiReceiverRegistered == false) {
			try {
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
				
				this.context.registerReceiver(this.wifiDiscoveryReceiver, intentFilter);
				this.wifiReceiverRegistered = true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	private void unregisterWifiReceiver() {
		if (this.wifiReceiverRegistered) {
			try {
				this.context.unregisterReceiver(this.wifiDiscoveryReceiver);
				this.wifiReceiverRegistered = false;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Mirrors startBluetoothDiscovery: the first start clears wifiDeviceList, and later starts
	 * only register the receiver if needed and request another scan. Unlike Bluetooth, no
	 * broadcast resets wifiDiscovering.
	 */
	public synchronized void startWifiDiscovery() {
		Log.error("SbxAppLogic.SbxConnectionManager","[startWifiDiscovery]");
		try {
			WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null) {
				if (this.wifiDiscovering) {
					registerWifiReceiver();
					wifiManager.startScan();
					postRefreshDelayed();
				} else {
					this.wifiDiscovering = true;
					synchronized (wifiDeviceList) {
						wifiDeviceList.clear();
					}
					refreshAllDeviceList();
					
					registerWifiReceiver();
					wifiManager.startScan();
					postRefreshDelayed();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * After unregistering, results of a scan still running are ignored, and clearing the list
	 * removes setup entries from the merged list.
	 */
	public synchronized void stopWifiDiscovery() {
		Log.error("SbxAppLogic.SbxConnectionManager","[stopWifiDiscovery]");
		try {
			WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null) {
				this.wifiDiscovering = false;
				unregisterWifiReceiver();
				
				synchronized (wifiDeviceList) {
					wifiDeviceList.clear();
				}
				refreshAllDeviceList();
				
				postRefreshDelayed();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
