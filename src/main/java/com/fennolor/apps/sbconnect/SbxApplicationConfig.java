/*
 * Singleton configuration that answers device-support questions for the app logic. Most answers
 * come from DeviceUtils name predicates, plus one fixed set of numeric device ids. getInstance
 * also publishes itself through the inherited instance field.
 */
package com.fennolor.apps.sbconnect;

import com.fennolor.lib.utility.CtUtilityBuildConstants;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.config.ApplicationConfig;

import java.util.Locale;

public class SbxApplicationConfig extends ApplicationConfig
{
	private final static String				cName				= "SBConnect.SbxApplicationConfig";

	private static SbxApplicationConfig		instance2			= null;

	private static boolean					debugFlagB			= false;
	private static boolean					debugFlagC			= false;
	private static boolean					debugFlagD			= false;
	private static boolean					debugFlagE			= false;
	private static boolean					debugFlagG			= false;
	private static boolean					notificationsEnabled= true;

	protected SbxApplicationConfig()
	{
		// Use getInstance() to obtain the singleton.
	}

	/**
	 * Creates the singleton lazily. Assigning instance on every call keeps the base class's static
	 * reference pointing at this subclass's object.
	 */
	public static SbxApplicationConfig getInstance()
	{
		if (instance2 == null)
		{
			instance2 = new SbxApplicationConfig();
			Log.info(cName, "[SbxApplicationConfig] Instantiated.");
		}

		instance = instance2;
		return instance2;
	}

	@Override
	public boolean isFeatureSupported(int deviceId)
	{
		boolean supported = false;
		Log.debug(cName, "[isSupportedDeviceId] deviceId " + deviceId);
		if (CtUtilityBuildConstants.DEBUG_BUILD)
		{
			// Both branches accept the same four ids, so the result does not depend on the build
			// type; any other id gives false.
			if ((deviceId == 12515) || (deviceId == 12870)
					|| (deviceId == 24581) || (deviceId == 12871))
				supported = true;
			else
				supported = false;
		}
		else
		{
			if ((deviceId == 12515) || (deviceId == 12870)
					|| (deviceId == 24581) || (deviceId == 12871))
				supported = true;
			else
				supported = false;
		}
		return supported;
	}

	@Override
	public boolean isSettingSupported(String deviceName)
	{
		boolean supported = false;
		// True for names matched by isSonicCarrier, isIroar or isKatanaOrEdge; a null name gives
		// false.
		if (deviceName != null)
			if (DeviceUtils.isSonicCarrier(deviceName) || DeviceUtils.isIroar(deviceName) || DeviceUtils.isKatanaOrEdge(deviceName))
				supported = true;
		return supported;
	}

	@Override
	public boolean isSettingValueSupported(String deviceName, String deviceAddress)
	{
		boolean supported = false;
		if (deviceName != null)
		{
			Log.debug(cName, "[isSupportedBluetoothName] deviceAddress " + deviceAddress + " deviceName : " + deviceName);
			// Both checks must pass. The first admits Chrono and isEbtM1OrOutlier names with any
			// address, and any name whose address is null or starts with the prefix, compared in
			// upper case so lower-case addresses also match. The second limits the name to the
			// listed families. For example, a Muvo2 name with a null address gives true, while the
			// same name with a non-matching address gives false.
			if ((DeviceUtils.isChrono(deviceName) || DeviceUtils.isEbtM1OrOutlier(deviceName) || (deviceAddress == null) || (deviceAddress.toUpperCase(Locale.ENGLISH).startsWith("00:02:3C"))))
				if (DeviceUtils.isIroarGo(deviceName) || DeviceUtils.isMuvo2(deviceName) || DeviceUtils.isChrono(deviceName) || DeviceUtils.isIroar(deviceName) || DeviceUtils.isKatanaOrEdge(deviceName) || DeviceUtils.isEbtM1OrOutlier(deviceName))
					supported = true;
		}
		return supported;
	}

	@Override
	public boolean isEnabled()
	{
		// Returns the static flag, which starts as true and is not changed in this class.
		return notificationsEnabled;
	}

	@Override
	public boolean isPropertyAvailable(String deviceName)
	{
		boolean supported = false;
		if (deviceName != null)
		{
			Log.debug(cName, "[isSupportedBluzDevice] deviceName : " + deviceName);
			// True only for names matched by isIroarGo, isMuvo2, isChrono or isEbtM1OrOutlier; a
			// null name gives false.
			if ((DeviceUtils.isIroarGo(deviceName) || DeviceUtils.isMuvo2(deviceName) || DeviceUtils.isChrono(deviceName) || DeviceUtils.isEbtM1OrOutlier(deviceName)))
				supported = true;
		}
		return supported;
	}
	
	@Override
	public boolean isCapabilityAvailable(String deviceName)
	{
		return false;
	}
}
