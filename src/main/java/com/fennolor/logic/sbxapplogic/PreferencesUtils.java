/*
 * Saves device records and a few settings in the private SharedPreferences file "SbxAppLogic" and
 * reads them back. Every save stamps the "version" key with VERSION. Every read checks that key
 * first and, on a mismatch, wipes the whole file and returns defaults. Device records are stored
 * as five flat keys per slot (the last used slot, the last connected slot, or an indexed
 * remembered entry) and rebuilt into Device objects on read, with type 2 entries also resolved to
 * a Bluetooth device. Every public method is synchronized static, so calls run one at a time on
 * the class lock.
 */
package com.fennolor.logic.sbxapplogic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.fennolor.logic.sbxapplogic.SbxConnectionManager.Device;

import java.util.ArrayList;

public class PreferencesUtils
{
	/**
	 * Returned by getLastUsedOfflineDeviceName after a version mismatch has wiped the file; its
	 * value is null, so callers must handle a null name.
	 */
	public static final String emptyName = null;
	
	static final String logTag = "SbxAppLogic.PreferencesUtils";
	
	/**
	 * Default for both the name and the friendly name when their keys are absent. It is public and
	 * not final, so reassigning it changes what every later getter returns for missing names.
	 */
	public static String defaultDeviceName = "X-Fi_Sonic_Carrier";
	
	/**
	 * Written by every save and compared by every read; changing it makes the next getter call
	 * clear the whole file.
	 */
	private static final int VERSION = 100;

	/**
	 * Erases every key in the file, including the version key, and commits synchronously before
	 * the calling getter returns its defaults.
	 */
	private static void clearPreferences(SharedPreferences settings)
	{
		Log.error(logTag, "[clearPreferencesImpl]");
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}
		
	/**
	 * Fills the lastUsedDevice slot; enabled is stored under the mIsAutoConnect key.
	 */
	public synchronized static void saveLastUsedDevice(Context context, Device device)
	{
    	SharedPreferences settings = context.getSharedPreferences("SbxAppLogic", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	// The version is put first so that it is still applied even if reading the device fails
    	// below.
    	editor.putInt("version", VERSION);
    	
    	// A null device throws on the first put and is caught here. The edits made before the
    	// failure, at least the version, are still applied below, and the older slot values stay
    	// as they were.
    	try 
    	{
        	editor.putInt("lastUsedDevice_TYPE", device.type);
        	editor.putString("lastUsedDevice_NAME", device.name);
        	editor.putString("lastUsedDevice_FRIENDLY_NAME", device.friendlyName);
        	editor.putString("lastUsedDevice_ADDRESS", device.address);
        	editor.putBoolean("lastUsedDevice_mIsAutoConnect", device.enabled);			
		} 
    	catch (Exception e) 
    	{
			e.printStackTrace();
		}	
    	
    	// apply writes to disk in the background on API 9 and up; commit writes synchronously on
    	// older releases.
    	if(Build.VERSION.SDK_INT >= 9)
    		editor.apply();
    	else
    		editor.commit();
	}
	
	
	/**
	 * Rebuilds the last used device. After a version mismatch it returns a fresh Device from the
	 * no-argument constructor; after a read failure it returns whatever fields were set before the
	 * failure.
	 */
	public synchronized static Device getLastDevice(Context context)
	{
    	Device device = new Device();
    	
    	SharedPreferences settings = context.getSharedPreferences("SbxAppLogic", Context.MODE_PRIVATE);
		// A missing version key defaults to VERSION, so a file that has never been saved counts as
		// current and is not cleared.
		int saveVersion = settings.getInt("version", 100);
		if(saveVersion != VERSION)
		{
	    	Log.verbose(logTag, "version mismatch " + saveVersion + " " + VERSION);
			// Clears every stored key, not just this slot, and leaves the returned device
			// unfilled.
			clearPreferences(settings);
		}
    	else
    	{
    		try
    		{
    			// Defaults for an absent slot are type 0, defaultDeviceName for both names, a null
    			// address and enabled true.
    			device.type = settings.getInt("lastUsedDevice_TYPE", 0);
    	    	device.name = settings.getString("lastUsedDevice_NAME", defaultDeviceName);
    	    	device.friendlyName = settings.getString("lastUsedDevice_FRIENDLY_NAME", defaultDeviceName);

    	    	device.address = settings.getString("lastUsedDevice_ADDRESS", null);
    	    	device.enabled = settings.getBoolean("lastUsedDevice_mIsAutoConnect", true);

    	    	// type 2 devices are resolved through Bluetooth by address
    	    	if(device.type==2)
    	    	{
    	    		device.bluetoothDevice = BluetoothUtils.getDeviceByAddress(device.address);
    	    	}
    		}
        	catch (Exception e) 
        	{
    			// A stored value of the wrong type throws ClassCastException; fields read before
    			// it are kept and the rest keep their earlier values.
    			e.printStackTrace();
    		}	    	
    	}

    	return device;		
	}

	/**
	 * Removes only the five lastUsedDevice keys and leaves the other slots intact. It rewrites the
	 * version so later reads accept the file.
	 */
	public synchronized static void clearLastUsedDevice(Context context)
	{
    	SharedPreferences settings = context.getSharedPreferences("SbxAppLogic", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putInt("version", VERSION);
    	
    	editor.remove("lastUsedDevice_TYPE");
    	editor.remove("lastUsedDevice_NAME");
    	editor.remove("lastUsedDevice_FRIENDLY_NAME");
    	editor.remove("lastUsedDevice_ADDRESS");
    	editor.remove("lastUsedDevice_mIsAutoConnect");
    	
    	if(Build.VERSION.SDK_INT >= 9)
    		editor.apply();
    	else
    		editor.commit();
	}

	/**
	 * Same layout as saveLastUsedDevice but under the lastConnectedDevice keys, so the two slots
	 * are independent.
	 */
	public synchronized static void saveLastConnectedDevice(Context context, Device device)
	{
    	SharedPreferences settings = context.getSharedPreferences("SbxAppLogic", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putInt("version", VERSION);
    	
    	try 
    	{
        	editor.putInt("lastConnectedDevice_TYPE", device.type);
        	editor.putString("lastConnectedDevice_NAME", device.name);
        	editor.putString("lastConnectedDevice_FRIENDLY_NAME", device.friendlyName);
        	editor.putString("lastConnectedDevice_ADDRESS", device.address);
        	editor.putBoolean("lastConnectedDevice_mIsAutoConnect", device.enabled);
		} 
    	catch (Exception e) 
    	{
			e.printStackTrace();
		}	
    	
    	if(Build.VERSION.SDK_INT >= 9)
    		editor.apply();
    	else
    		editor.commit();
	}	
	

	/**
	 * Mirrors getLastDevice for the last connected slot, with the same defaults and the same
	 * mismatch handling.
	 */
	public synchronized static Device getLastConnectedDevice(Context context)
	{
    	Device device = new Device();
    	
    	SharedPreferences settings = context.getSharedPreferences("SbxAppLogic", Context.MODE_PRIVATE);
		int saveVersion = settings.getInt("version", 100);
		if(saveVersion != VERSION)
		{
	    	Log.verbose(logTag, "version mismatch " + saveVersion + " " + VERSION);
			clearPreferences(settings);
		}
    	else
    	{
    		try
    		{
    			device.type = settings.getInt("lastConnectedDevice_TYPE", 0);
    	    	device.name = settings.getString("lastConnectedDevice_NAME", defaultDeviceName);
    	    	device.friendlyName = settings.getString("lastConnectedDevice_FRIENDLY_NAME", defaultDeviceName);

    	    	device.address = settings.getString("lastConnectedDevice_ADDRESS", null);
    	    	device.enabled = settings.getBoolean("lastConnectedDevice_mIsAutoConnect", true);

    	    	// type 2 devices are resolved through Bluetooth by address
    	    	if(device.type==2)
    	    	{
    	    		device.bluetoothDevice = BluetoothUtils.getDeviceByAddress(device.address);
    	    	}
    		}
        	catch (Exception e) 
        	{
    			e.printStackTrace();
    		}	    	
    	}

    	return device;		
	}


	
	/**
	 * Removes only the last connected slot keys and restamps the version.
	 */
	public synchronized static void clearLastConnectedDevice(Context context)
	{
    	SharedPreferences settings = context.getSharedPreferences("SbxAppLogic", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putInt("version", VERSION);
    	
    	editor.remove("lastConnectedDevice_TYPE");
    	editor.remove("lastConnectedDevice_NAME");
    	editor.remove("lastConnectedDevice_FRIENDLY_NAME");
    	editor.remove("lastConnectedDevice_ADDRESS");
    	editor.remove("lastConnectedDevice_mIsAutoConnect");
    	
    	if(Build.VERSION.SDK_INT >= 9)
    		editor.apply();
    	else
    		editor.commit();
	}
	
	/**
	 * Stores the list as a length key plus five keys per index; three devices, for example, give
	 * rememberedDeviceList_TYPE0 through TYPE2 and a length of 3.
	 */
	public synchronized static void saveRememberedDevices(Context context, ArrayList<Device> devices)
	{
    	SharedPreferences settings = context.getSharedPreferences("SbxAppLogic", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putInt("version", VERSION);
    	// A null list throws NullPointerException here, before anything is applied.
    	editor.putInt("rememberedDeviceList_length", devices.size());

    	// Keys above the new length from an earlier, longer save are not removed. They stay in the
    	// file but are never read, because reading stops at the stored length.
    	for(int i=0;i<devices.size();i++)
        {
        	// When one entry fails, for example because it is null, its remaining keys are skipped
        	// and the loop moves on. The length still counts that entry, so the reader fills its
        	// index from defaults or from older keys left at that index.
        	try 
        	{
        		Device device = devices.get(i);
            	editor.putInt("rememberedDeviceList_TYPE"+i, device.type);
            	editor.putString("rememberedDeviceList_NAME"+i, device.name);
            	editor.putString("rememberedDeviceList_FRIENDLY_NAME"+i, device.friendlyName);
            	editor.putString("rememberedDeviceList_ADDRESS"+i, device.address);
            	editor.putBoolean("rememberedDeviceList_mIsAutoConnect"+i, device.enabled);
			} 
        	catch (Exception e) 
        	{
				e.printStackTrace();
			}	
        }
    	
    	if(Build.VERSION.SDK_INT >= 9)
    		editor.apply();
    	else
    		editor.commit();			
	}
	
	/**
	 * Returns an empty list after a mismatch or when no length is stored; otherwise it returns one
	 * Device per index up to the stored length.
	 */
	public synchronized static ArrayList<Device> getRememberedDevices(Context context)
	{
		ArrayList<Device> retDevices = new ArrayList<Device>();

    	SharedPreferences settings = context.getSharedPreferences("SbxAppLogic", Context.MODE_PRIVATE);
		int saveVersion = settings.getInt("version", 100);
		if(saveVersion != VERSION)
		{
	    	Log.verbose(logTag, "version mismatch " + saveVersion + " " + VERSION);
			clearPreferences(settings);
		}
    	else
    	{
    		int rememberedDeviceList_length = settings.getInt("rememberedDeviceList_length", 0);
    		if(rememberedDeviceList_length>0)
    		{
		        for(int i=0;i<rememberedDeviceList_length;i++)
		        {
		        	try 
		        	{
		    			Device device = new Device();

		    			device.type = settings.getInt("rememberedDeviceList_TYPE"+i, 0);
		    	    	device.name = settings.getString("rememberedDeviceList_NAME"+i, defaultDeviceName);
		    	    	device.friendlyName = settings.getString("rememberedDeviceList_FRIENDLY_NAME"+i, defaultDeviceName);
		    	    	device.address = settings.getString("rememberedDeviceList_ADDRESS"+i, null);
		    	    	device.enabled = settings.getBoolean("rememberedDeviceList_mIsAutoConnect"+i, true);

		    	    	// type 2 devices are resolved through Bluetooth by address
		    	    	if(device.type==2)
		    	    	{
		    	    		device.bluetoothDevice = BluetoothUtils.getDeviceByAddress(device.address);
		    	    	}
		    	    	
		    	    	retDevices.add(device);
					} 
		        	catch (Exception e) 
		        	{
						// Stops at the first entry that fails to read and returns the devices
						// built before it, so a failure at index 1 of 3 yields a list of one.
						e.printStackTrace();
						break;						
					}
		        }    			
    		}
    	}
    	
    	return retDevices;
	}

	/**
	 * Keeps one int per id under "music_size_source" plus the id; a null id becomes the key
	 * music_size_sourcenull through string concatenation.
	 */
	public synchronized static void saveMusicSize(Context context, String id, int size)
	{
    	SharedPreferences settings = context.getSharedPreferences("SbxAppLogic", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putInt("version", VERSION);
    	editor.putInt("music_size_source" + id, size);
    	
    	if(Build.VERSION.SDK_INT >= 9)
    		editor.apply();
    	else
    		editor.commit();
	}
	
	/**
	 * Returns 0 when the key is absent or when a version mismatch has just cleared the file.
	 */
	public synchronized static int getMusicSize(Context context, String id)
	{
    	int val = 0;
    	
    	SharedPreferences settings = context.getSharedPreferences("SbxAppLogic", Context.MODE_PRIVATE);
		int saveVersion = settings.getInt("version", 100);
		if(saveVersion != VERSION)
		{
	    	Log.verbose(logTag, "version mismatch " + saveVersion + " " + VERSION);
			clearPreferences(settings);
		}
    	else
    	{
    		val = settings.getInt("music_size_source" + id, 0);
    	}
    	
    	return val;
	}


	
	
	public synchronized static void saveCreativeUuidFlag(Context context, boolean flag)
	{
    	SharedPreferences settings = context.getSharedPreferences("SbxAppLogic", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putInt("version", VERSION);
    	editor.putBoolean("creative_uuid", flag);	
    	
    	if(Build.VERSION.SDK_INT >= 9)
    		editor.apply();
    	else
    		editor.commit();		
	}

	
	/**
	 * Returns false when the flag was never saved or when a mismatch has cleared the file.
	 */
	public synchronized static boolean getCreativeUuidFlag(Context context)
	{
		boolean flag = false;

    	SharedPreferences settings = context.getSharedPreferences("SbxAppLogic", Context.MODE_PRIVATE);
		int saveVersion = settings.getInt("version", 100);
		if(saveVersion != VERSION)
		{
	    	Log.verbose(logTag, "version mismatch " + saveVersion + " " + VERSION);
			clearPreferences(settings);
		}
    	else
    	{
    		flag = settings.getBoolean("creative_uuid", false);
    	}
    	
    	return flag;
	}

	public synchronized static void saveWifiDeviceAddress(Context context, String address)
	{
		SharedPreferences settings = context.getSharedPreferences("SbxAppLogic", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("version", VERSION);

		editor.putString("wifi_deviceaddress", address);

		if (Build.VERSION.SDK_INT >= 9)
			editor.apply();
		else
			editor.commit();
	}

	/**
	 * Logs the name at debug level before the write is applied.
	 */
	public synchronized static void saveLastUsedOfflineDeviceName(Context context, String deviceName)
	{
		SharedPreferences settings = context.getSharedPreferences("SbxAppLogic", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("version", VERSION);

		editor.putString("lastused_offline_devicename", deviceName);

		Log.debug(logTag, "[setLastUsedOfflineDeviceName] " + deviceName);

		if (Build.VERSION.SDK_INT >= 9)
			editor.apply();
		else
			editor.commit();
	}

	/**
	 * Returns emptyName (null) after a version mismatch; otherwise it returns the stored name, or
	 * defaultDeviceName when none is stored.
	 */
	public synchronized static String getLastUsedOfflineDeviceName(Context context)
	{
		String deviceName;
		SharedPreferences settings = context.getSharedPreferences("SbxAppLogic", Context.MODE_PRIVATE);
		int saveVersion = settings.getInt("version", 100);
		if(saveVersion != VERSION)
		{
			deviceName =  emptyName;
			Log.verbose(logTag, "version mismatch " + saveVersion + " " + VERSION);
			clearPreferences(settings);
		}
		else
		{
			// The key is read once for the log and again for the result, and both reads use the
			// same default.
			Log.debug(logTag, "[getLastUsedOfflineDeviceName] " + settings.getString("lastused_offline_devicename", defaultDeviceName));
			deviceName = settings.getString("lastused_offline_devicename", defaultDeviceName);
		}
		return deviceName;
	}
}
