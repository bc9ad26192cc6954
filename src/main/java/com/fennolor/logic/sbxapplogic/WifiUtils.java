/*
 * Static helpers that read the device's Wi-Fi state through the platform's WifiManager and
 * ConnectivityManager and map security settings to the KEY_* codes. Each query method takes a
 * Context and looks up the system service on every call, so no connection state is cached between
 * calls. getSsid chains getCurrentSsid into stripQuotes. getSavedNetwork falls back on
 * getCurrentNetworkId when no saved configuration is marked current.
 */
package com.fennolor.logic.sbxapplogic;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.fennolor.logic.sbxapplogic.multicast.ScanThread;

import java.util.List;

public class WifiUtils {
	//===================================
	// Public Variables
	//===================================
	public static String displayName						= "X-Fi® Sonic Carrier™";
	public static String deviceIp							= "192.168.100.3";
	public static String clplTag							= "CLPL";
	public static String libreName							= "LIBRE";
	public static String avatarName							= "AVATAR";

	//===================================
	// Private Variables
	//===================================	
	private static Context appContext						= null;
	
	//===================================
	// Private Variables
	//===================================
	private static boolean initialized						= false;

	//===================================
	// Wifi Security
	//===================================
	public static int NO_NETWORK_ID							= -1;
	/**
	 * Security codes returned by getSecurityType and securityFromCapabilities: 0 for open, 1 for
	 * WEP, 2 for PSK, 3 for EAP.
	 */
	public static int KEY_NONE								= 0;
	public static int KEY_WEP  								= 1;
	public static int KEY_PSK  								= 2;
	public static int KEY_EAP  								= 3;
	
	//===================================
	// Multicast Scan
	//===================================
	private static ScanThread scanThread					= null;
	private static Thread scanner							= null;
	private static Object lock 								= null;
	
	//===================================
	// Class Helper Functions
	//===================================
	public static int getSecurityType(WifiConfiguration config)
	{
		// Order decides ties: a configuration allowing both WPA_PSK and WPA_EAP reports KEY_PSK.
		// WEP is reported only when no PSK or EAP bit is set and the first WEP key slot is
		// non-null; anything else is KEY_NONE. A null config throws NullPointerException.
		if (config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) {
			return KEY_PSK;
		}
		
		if (config.allowedKeyManagement.get(KeyMgmt.WPA_EAP) ||
				config.allowedKeyManagement.get(KeyMgmt.IEEE8021X)) {
			return KEY_EAP;
		}
		
		return (config.wepKeys[0] != null) ? KEY_WEP : KEY_NONE;
	}
	
	public static String stripQuotes(String name)
	{
		/*
		  Wifi SSID contains leading and ending " if the
		  SSID contains non-conventional characters.
		 */
		if(name != null) {
			// Only the leading quote is tested, then the first and last characters are both
			// removed, so a quoted SSID such as "Home" in quotes becomes Home.
			if(name.startsWith("\""))
				name = name.substring(1,name.length() - 1);
		}
		
		return name;
	}

	public static boolean isWifiEnabled(Context context)
	{
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// A missing WifiManager yields false instead of throwing.
		return wifiManager != null && wifiManager.isWifiEnabled();
	}
	
	public static int securityFromCapabilities(String cap)
	{
		int security = KEY_NONE;
		// The capabilities text is upper-cased, so matching ignores case, and WEP is tested before
		// PSK and EAP. For example "[WPA2-PSK-CCMP][ESS]" gives KEY_PSK, while "[WPA2-EAP-CCMP]"
		// gives KEY_EAP.
		if(cap.toUpperCase().contains("WEP")) {
			security = KEY_WEP;
		} else if(cap.toUpperCase().contains("PSK")) {
			security = KEY_PSK;
		} else if(cap.toUpperCase().contains("EAP")) {
			security = KEY_EAP;
		}
		return security;
	}
	
	public static boolean isWifiConnected(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		if(network != null)
		{
			// Only the CONNECTED state counts; a network that is still connecting reports false.
			if(network.getState()== NetworkInfo.State.CONNECTED)
			{
				Log.debug("SbxAppLogic.WifiUtils", "WI-FI available.");
				return true;				
			}
		}
		
		return false;
	}

	public static WifiConfiguration getSavedNetwork(Context context) {
		WifiConfiguration config = null;
		WifiManager bm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> cfgs = bm.getConfiguredNetworks();
		
		if(cfgs != null) {
			for(WifiConfiguration cfg : cfgs) {
				// The first configuration whose status is CURRENT wins, even if a later one
				// matches the active network id.
				if(cfg.status == WifiConfiguration.Status.CURRENT) { // possible current network
					config = cfg;
					return config;
				}
			}
			
			//
			// no "current" WifiConfiguration, so try to find the
			// WifiConfiguration corresponding to the saved network
			//
			Integer destid = getCurrentNetworkId(context);
			// destid is unboxed for the comparison. Because getCurrentNetworkId returns -1 when
			// Wi-Fi is off or not connected, the second scan is skipped and null is returned.
			if(destid != -1) {
				for(WifiConfiguration cfg : cfgs) {
					if(cfg.networkId == destid) {
						config = cfg;
						return config;
					}
				}
			}
		}
		
		return config;
	}
	
	public static String getSsid(Context context) {
		return stripQuotes(getCurrentSsid(context));
	}

	public static String getCurrentSsid(Context context) {
		/**
		 * Get the SSID of the current Wi-Fi connection.
		 * @param context
		 * @return						The SSID of the Wi-Fi connection if available, otherwise, null.
		 */
		String			ssid			= null;
		WifiManager		wifiManager		= null;
		WifiInfo		wifiInfo		= null;

		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		
		// Null results when Wi-Fi is disabled, there is no connection info, or the supplicant
		// state maps to anything other than CONNECTED or OBTAINING_IPADDR. The SSID is returned as
		// the platform reports it, possibly wrapped in quotes, which is why getSsid strips them.
		if(wifiManager != null && wifiManager.isWifiEnabled()) {
			wifiInfo 			= wifiManager.getConnectionInfo();
			if(wifiInfo != null) {
				SupplicantState ss = wifiInfo.getSupplicantState();
				DetailedState ds = WifiInfo.getDetailedStateOf(ss);
				
				if(ds == DetailedState.CONNECTED || ds == DetailedState.OBTAINING_IPADDR) {
					Log.debug("SbxAppLogic.WifiUtils", "wifiInfo - " + wifiInfo.toString());
					Log.debug("SbxAppLogic.WifiUtils", "SSID - " + wifiInfo.getSSID());
					
					ssid = wifiInfo.getSSID();
				}
			}
		}
		
		return ssid;
	}

	public static int getCurrentNetworkId(Context context) {
		/**
		 * Get the network id of the current Wi-Fi connection.
		 * @param context
		 * @return						The network id of the Wi-Fi connection if available, otherwise, -1.
		 */
		WifiManager		wifiManager		= null;
		WifiInfo		wifiInfo		= null;

		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Uses the same gate as getCurrentSsid, so both methods agree on when a connection exists.
		// The -1 fallback is the value getSavedNetwork tests for.
		if(wifiManager != null && wifiManager.isWifiEnabled()) {
			wifiInfo 			= wifiManager.getConnectionInfo();
			 
			if(wifiInfo != null) {
				SupplicantState ss = wifiInfo.getSupplicantState();
				DetailedState ds = WifiInfo.getDetailedStateOf(ss);
				
				if(ds == DetailedState.CONNECTED || ds == DetailedState.OBTAINING_IPADDR) {
					Log.debug("SbxAppLogic.WifiUtils", "wifiInfo - " + wifiInfo.toString());
					Log.debug("SbxAppLogic.WifiUtils", "SSID - " + wifiInfo.getSSID());
					Log.debug("SbxAppLogic.WifiUtils", "NetworkId - " + wifiInfo.getNetworkId());
					
					return wifiInfo.getNetworkId();
				}
			}
		}
		
		return -1;
	}
}
