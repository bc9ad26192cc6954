/*
 * Wraps the platform Bluetooth adapter and its A2DP and headset profile proxies in static helpers
 * that share one class lock, for looking up, naming, bonding, connecting and querying devices.
 * init must run first: on every call it stores the application context and device manager, and on
 * its first call it fetches the default adapter and asks for both proxies. Those proxies arrive
 * later through profileListener and are kept in the shared static fields. Until a proxy has
 * arrived, the helpers that use it return null or false or do nothing, and the two
 * connected-device getters call init again.
 */
package com.fennolor.logic.sbxapplogic;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BluetoothUtils {

	private static String TAG = "SbxAppLogic.BluetoothUtils";
	private static Context appContext = null;
	private static boolean initialized = false;
	private static BluetoothAdapter adapter = null;
	private static BluetoothA2dp a2dpProfile = null;
	private static BluetoothHeadset headsetProfile = null;
	
	private static String storedName = null;
	private static String storedAddress = null;
	
	private static SbxDeviceManager deviceManager = null;
	private static SbxDevice currentDevice = null;
	
	/**
	 * Receives the proxies that init asks for; only A2DP and HEADSET are requested, and any other
	 * profile value leaves both fields untouched, though the refresh below still runs. Each
	 * connect calls scheduleRefresh(0) on the device manager, which init sets before requesting
	 * proxies. A disconnect only clears the field, so later profile calls take their null-proxy
	 * paths.
	 */
	private static BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener()
	{
		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy)
		{
			if(profile == BluetoothProfile.A2DP)
			{
				a2dpProfile = (BluetoothA2dp) proxy;
				Log.debug(TAG, "[BluetoothProfile.ServiceListener] A2DP service connected.");
			}
			else if(profile == BluetoothProfile.HEADSET)
			{
				headsetProfile = (BluetoothHeadset) proxy;
				Log.debug(TAG, "[BluetoothProfile.ServiceListener] HEADSET service connected.");
			}
			
			if(deviceManager != null)
			{
				deviceManager.scheduleRefresh(0);
			}
		}
		
		@Override
		public void onServiceDisconnected(int profile)
		{
			if(profile == BluetoothProfile.A2DP)
			{
				a2dpProfile = null;
				Log.debug(TAG, "[BluetoothProfile.ServiceListener] A2DP service disconnected.");
			}
			else if(profile == BluetoothProfile.HEADSET)
			{
				headsetProfile = null;
				Log.debug(TAG, "[BluetoothProfile.ServiceListener] HEADSET service disconnected.");
			}
		}
		
	};
	
	/**
	 * Looks first for a bonded device whose address matches ignoring case, so "aa:bb:cc:dd:ee:ff"
	 * finds a bonded "AA:BB:CC:DD:EE:FF". A null or empty address returns null without touching
	 * the adapter, and any exception during the bonded scan is printed and treated as no match.
	 */
	public synchronized static BluetoothDevice getDeviceByAddress(String address)
	{
		BluetoothDevice rv = null;
		
		if((address != null) && (!address.isEmpty()))
		{
			try
			{
				if(adapter != null)
				{
					Set<BluetoothDevice> devices = adapter.getBondedDevices();
					if((devices != null) && (devices.size() > 0))
					{
						Iterator<BluetoothDevice> iterator = devices.iterator();
						while(iterator.hasNext())
						{
							BluetoothDevice device = iterator.next();
							Log.debug(TAG, device.getName() + " - " + device.getAddress());
							
							if((device != null) && (device.getAddress() != null))
							{
								if(device.getAddress().equalsIgnoreCase(address))
								{
									rv = device;
									break;
								}
							}
						}
					}
				}				
			}
			catch(Exception e)
			{
				e.printStackTrace();
				rv = null;
			}
			
			// Not among the bonded devices: ask the adapter for the remote device directly
			if(rv == null)
			{
				try
				{
					// checkBluetoothAddress accepts only upper-case hex digits, so a lower-case
					// address is upper-cased before the lookup; a string that is still malformed
					// makes getRemoteDevice throw, and the catch turns that into null.
					if(!BluetoothAdapter.checkBluetoothAddress(address))
					{
						address = address.toUpperCase();
					}
					
					rv = adapter.getRemoteDevice(address); 
				}
				catch(Exception e)
				{
					e.printStackTrace();
					rv = null;
				}
			}
		}
		
		return rv;
	}
	
	/**
	 * Tries three sources in order, getAliasName and then getAlias through reflection, then
	 * getName, and keeps the first non-null result. A missing method or any other Throwable is
	 * printed and the next source is tried. A null device makes every step throw, so the result is
	 * null.
	 */
	public synchronized static String getBluetoothFriendlyName(BluetoothDevice device)
	{
		String name = null;
		
		try
		{
			name = (String) Class.forName("android.bluetooth.BluetoothDevice").getMethod("getAliasName", (Class<?>[])null).invoke(device, (Object[])null);
			Log.debug(TAG, "[getBluetoothFriendlyName] getAliasName() " + name);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		
		if(name == null)
		{
			try
			{
				name = (String) Class.forName("android.bluetooth.BluetoothDevice").getMethod("getAlias", (Class<?>[])null).invoke(device, (Object[])null);
				Log.debug(TAG, "[getBluetoothFriendlyName] getAlias() " + name);
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
		}
		
		if(name == null)
		{
			try
			{
				name = device.getName();
				Log.debug(TAG, "[getBluetoothFriendlyName] getName() " + name);
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
		}
		
		return name;
	}
	
	/**
	 * The context, device manager and current device are refreshed on every call, but the adapter
	 * lookup and the proxy requests run only the first time. initialized is set even when no
	 * adapter exists or the requests throw, so later calls never retry them.
	 * getApplicationContext() is stored so that the proxy binding does not depend on the lifetime
	 * of the component that called init.
	 */
	public synchronized static void init(Context context)
	{
		appContext = context.getApplicationContext();
		deviceManager = SbxDeviceManager.getInstance();
		currentDevice = deviceManager.getCurrentDevice();
		
		if(!BluetoothUtils.initialized)
		{
			try
			{
				adapter = BluetoothAdapter.getDefaultAdapter();
				if(adapter == null)
				{
					Log.error(TAG, "[init] NO BLUETOOTH.");
				}
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
			
			try
			{
				if(adapter != null)
				{
					adapter.getProfileProxy(appContext, profileListener, BluetoothProfile.A2DP);
					adapter.getProfileProxy(appContext, profileListener, BluetoothProfile.HEADSET);
				}
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
			
			BluetoothUtils.initialized = true;
			
			Log.debug(TAG, "[init]");
		}
	}
	
	/**
	 * False when init found no adapter or has not run, as well as when the radio is off.
	 */
	public synchronized static boolean isBluetoothEnabled()
	{
		boolean rv = false;
		
		if(adapter != null)
		{
			if(adapter.isEnabled())
			{
				rv = true;
			}
		}
		
		return rv;
	}
	
	/**
	 * Returns null while the A2DP proxy has not arrived, and calls init in case it never ran.
	 * getProfileProxy delivers proxies asynchronously, so even the first such call returns null
	 * and callers have to ask again later. Otherwise it returns the first listed device that has a
	 * non-null address and ignores the rest; an empty list or an exception gives null.
	 */
	public synchronized static BluetoothDevice getConnectedA2dpDevice(Context context)
	{
		BluetoothDevice rv = null;
		
		if(a2dpProfile == null)
		{
			init(context);
			return rv;
		}
		
		try
		{
			if(a2dpProfile != null)
			{
				List<BluetoothDevice> devices = a2dpProfile.getConnectedDevices();
				if((devices != null) && (devices.size() > 0))
				{
					Iterator<BluetoothDevice> iterator = devices.iterator();
					while(iterator.hasNext())
					{
						BluetoothDevice device = iterator.next();
						Log.debug(TAG, device.getName() + " - " + device.getAddress());
						
						if((device != null) && (device.getAddress() != null))
						{
							rv = device;
							break;
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			rv = null;
		}
		
		return rv;
	}
	
	// createBond is invoked through reflection
	public synchronized static void bondDevice(BluetoothDevice device)
	{
		try
		{
			device.getClass().getMethod("createBond", (Class<?>[])null).invoke(device, (Object[])null);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}
	
	/**
	 * Does not take the class lock; it reports whether the listener has delivered an A2DP proxy
	 * that has not since disconnected.
	 */
	public static boolean isA2dpServiceConnected()
	{
		return a2dpProfile != null;
	}
	
	/**
	 * Same steps as getConnectedA2dpDevice, applied to the headset proxy.
	 */
	public synchronized static BluetoothDevice getConnectedHeadsetDevice(Context context)
	{
		BluetoothDevice rv = null;
		
		if(headsetProfile == null)
		{
			init(context);
			return rv;
		}
		
		try
		{
			if(headsetProfile != null)
			{
				List<BluetoothDevice> devices = headsetProfile.getConnectedDevices();
				if((devices != null) && (devices.size() > 0))
				{
					Iterator<BluetoothDevice> iterator = devices.iterator();
					while(iterator.hasNext())
					{
						BluetoothDevice device = iterator.next();
						Log.debug(TAG, device.getName() + " - " + device.getAddress());
						
						if((device != null) && (device.getAddress() != null))
						{
							rv = device;
							break;
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			rv = null;
		}
		
		return rv;
	}
	
	// The profile's connect/disconnect methods are invoked through reflection
	public synchronized static void connectA2dp(BluetoothDevice device)
	{
		try
		{
			if(a2dpProfile != null)
			{
				a2dpProfile.getClass().getMethod("connect", BluetoothDevice.class).invoke(a2dpProfile, device);
			}
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}
	
	public static boolean isHeadsetServiceConnected()
	{
		return headsetProfile != null;
	}
	
	/**
	 * Same reflective pattern as connectA2dp, calling disconnect instead.
	 */
	public synchronized static void disconnectA2dp(BluetoothDevice device)
	{
		try
		{
			if(a2dpProfile != null)
			{
				a2dpProfile.getClass().getMethod("disconnect", BluetoothDevice.class).invoke(a2dpProfile, device);
			}
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}
	
	/**
	 * Same reflective pattern as connectA2dp, applied to the headset proxy.
	 */
	public synchronized static void connectHeadset(BluetoothDevice device)
	{
		try
		{
			if(headsetProfile != null)
			{
				headsetProfile.getClass().getMethod("connect", BluetoothDevice.class).invoke(headsetProfile, device);
			}
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}
	
	public synchronized static void disconnectHeadset(BluetoothDevice device)
	{
		try
		{
			if(headsetProfile != null)
			{
				headsetProfile.getClass().getMethod("disconnect", BluetoothDevice.class).invoke(headsetProfile, device);
			}
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}
	
	// True while one of the profiles has the device connected
	public synchronized static boolean isDeviceConnected(BluetoothDevice device)
	{
		boolean rv = false;
		
		try
		{
			if((a2dpProfile != null) && (a2dpProfile.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED))
			{
				rv = true;
			}
			else if((headsetProfile != null) && (headsetProfile.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED))
			{
				rv = true;
			}
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		
		return rv;
	}
	
	// True while the device is bonding or one of the profiles is still connecting it
	public synchronized static boolean isDeviceConnecting(BluetoothDevice device)
	{
		boolean rv = false;
		
		try
		{
			if((device != null) && (device.getBondState() == BluetoothDevice.BOND_BONDING))
			{
				rv = true;
			}
			else if((a2dpProfile != null) && (a2dpProfile.getConnectionState(device) == BluetoothProfile.STATE_CONNECTING))
			{
				rv = true;
			}
			else if((headsetProfile != null) && (headsetProfile.getConnectionState(device) == BluetoothProfile.STATE_CONNECTING))
			{
				rv = true;
			}
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		
		return rv;
	}
}
