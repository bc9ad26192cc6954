/*
 * Classifies speakers from their name strings and the host from its android.os.Build fields. Each
 * family check upper-cases the name with Locale.ENGLISH and then tests prefixes, exact matches or
 * suffixes. The flag CtUtilityBuildConstants.strictNameMatch chooses between a stricter and a
 * looser rule set. The later predicates combine these family checks, and two of them take an int
 * type code instead of a name. A null name makes each single-family check false.
 */
package com.fennolor.logic.sbxapplogic;

import android.os.Build;

import com.fennolor.lib.utility.CtUtilityBuildConstants;

import java.util.Locale;

public final class DeviceUtils {
	
	private static String TAG = "SbxAppLogic.DeviceUtils";
	
	/**
	 * Logs the build fields, then requires both manufacturer and model to match ignoring case; any
	 * exception, such as one from a null field, leaves false.
	 */
	public static boolean isAvatarTv() {
		boolean rv = false;
		
		try {
			Log.debug(TAG, "######## PRODUCT " + android.os.Build.PRODUCT);
			Log.debug(TAG, "######## DEVICE " + android.os.Build.DEVICE);
			Log.debug(TAG, "######## BOARD " + android.os.Build.BOARD);
			Log.debug(TAG, "######## MANUFACTURER " + android.os.Build.MANUFACTURER);
			Log.debug(TAG, "######## BRAND " + android.os.Build.BRAND);
			Log.debug(TAG, "######## MODEL " + android.os.Build.MODEL);
			
			if (Build.MANUFACTURER.equalsIgnoreCase("Hisilicon") && Build.MODEL.equalsIgnoreCase("Hi3798CV200")) {
				rv = true;
				Log.debug(TAG, "[isAvatarTV] " + rv);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return rv;
	}
	
	/**
	 * Strict mode needs exactly "CREATIVE SX1" or a "CREATIVE SX2" prefix. So "Creative SX1 Pro"
	 * fails there but passes in loose mode, which accepts either prefix.
	 */
	public static boolean isCreativeSx(String name) {
		boolean rv = false;
		String nameUpper;
		
		if (name != null) {
			if (CtUtilityBuildConstants.strictNameMatch) {
				// Locale.ENGLISH keeps the result independent of the device locale; under a
				// Turkish default locale, "i" would upper-case to a dotted capital and "iRoar"
				// would no longer match "IROAR".
				nameUpper = name.toUpperCase(Locale.ENGLISH);
				if (nameUpper.equalsIgnoreCase("CREATIVE SX1") || nameUpper.startsWith("CREATIVE SX2")) {
					rv = true;
				}
			} else {
				nameUpper = name.toUpperCase(Locale.ENGLISH);
				if (nameUpper.startsWith("CREATIVE SX1") || nameUpper.startsWith("CREATIVE SX2") || nameUpper.startsWith("CREATIVE SX2")) {
					rv = true;
				}
			}
		}
		
		return rv;
	}
	
	/**
	 * Strict mode accepts exactly "CREATIVE IROAR GO" or a "SB ROAR 3" prefix. Loose mode turns
	 * the first into a prefix and also accepts "ACE2C", so "Creative iRoar Go 2" passes only in
	 * loose mode.
	 */
	public static boolean isIroarGo(String name) {
		boolean rv = false;
		String nameUpper;
		
		if (name != null) {
			if (CtUtilityBuildConstants.strictNameMatch) {
				nameUpper = name.toUpperCase(Locale.ENGLISH);
				if (nameUpper.equalsIgnoreCase("CREATIVE IROAR GO") || nameUpper.startsWith("SB ROAR 3")) {
					rv = true;
				}
			} else {
				nameUpper = name.toUpperCase(Locale.ENGLISH);
				if (nameUpper.startsWith("CREATIVE IROAR GO") || nameUpper.startsWith("SB ROAR 3") || nameUpper.startsWith("ACE2C")) {
					rv = true;
				}
			}
		}
		
		return rv;
	}
	
	/**
	 * Loose mode also accepts the "SKY HAWK" and "US282A_BTBOX" prefixes; any name starting with
	 * "CREATIVE MUVO 2C" already passes the first prefix test.
	 */
	public static boolean isMuvo2(String name) {
		boolean rv = false;
		String nameUpper;
		
		if (name != null) {
			if (CtUtilityBuildConstants.strictNameMatch) {
				nameUpper = name.toUpperCase(Locale.ENGLISH);
				if (nameUpper.startsWith("CREATIVE MUVO 2") || nameUpper.startsWith("CREATIVE MUVO 2C")) {
					rv = true;
				}
			} else {
				nameUpper = name.toUpperCase(Locale.ENGLISH);
				if (nameUpper.startsWith("CREATIVE MUVO 2") || nameUpper.startsWith("CREATIVE MUVO 2C") || nameUpper.startsWith("SKY HAWK") || nameUpper.startsWith("US282A_BTBOX")) {
					rv = true;
				}
			}
		}
		
		return rv;
	}
	
	/**
	 * Both branches test the same prefix, so the flag does not change the result; the same holds
	 * for isKatanaOrEdge and isEbtM1OrOutlier.
	 */
	public static boolean isChrono(String name) {
		boolean rv = false;
		String nameUpper;
		
		if (name != null) {
			if (CtUtilityBuildConstants.strictNameMatch) {
				nameUpper = name.toUpperCase(Locale.ENGLISH);
				if (nameUpper.startsWith("CREATIVE CHRONO")) {
					rv = true;
				}
			} else {
				nameUpper = name.toUpperCase(Locale.ENGLISH);
				if (nameUpper.startsWith("CREATIVE CHRONO")) {
					rv = true;
				}
			}
		}
		
		return rv;
	}
	
	public static boolean isKatanaOrEdge(String name) {
		boolean rv = false;
		String nameUpper;
		
		if (name != null) {
			if (CtUtilityBuildConstants.strictNameMatch) {
				nameUpper = name.toUpperCase(Locale.ENGLISH);
				if (nameUpper.startsWith("SOUND BLASTERX KATANA") || nameUpper.startsWith("SOUND BLASTER EDGE")) {
					rv = true;
				}
			} else {
				nameUpper = name.toUpperCase(Locale.ENGLISH);
				if (nameUpper.startsWith("SOUND BLASTERX KATANA") || nameUpper.startsWith("SOUND BLASTER EDGE")) {
					rv = true;
				}
			}
		}
		
		return rv;
	}
	
	/**
	 * The flag only turns the first name from an exact match into a prefix; the other four
	 * prefixes, including "LIBRE" and "AVATAR", apply in both modes.
	 */
	public static boolean isSonicCarrier(String name) {
		boolean rv = false;
		String nameUpper;
		
		if (name != null) {
			if (CtUtilityBuildConstants.strictNameMatch) {
				nameUpper = name.toUpperCase(Locale.ENGLISH);
				if (nameUpper.equalsIgnoreCase("X-FI SONIC CARRIER") || nameUpper.startsWith("X-FI_SONIC_CARRIER") || nameUpper.startsWith("SONICCARRIER") || nameUpper.startsWith("LIBRE") || nameUpper.startsWith("AVATAR")) {
					rv = true;
				}
			} else {
				nameUpper = name.toUpperCase(Locale.ENGLISH);
				if (nameUpper.startsWith("X-FI SONIC CARRIER") || nameUpper.startsWith("X-FI_SONIC_CARRIER") || nameUpper.startsWith("SONICCARRIER") || nameUpper.startsWith("LIBRE") || nameUpper.startsWith("AVATAR")) {
					rv = true;
				}
			}
		}
		
		return rv;
	}
	
	public static boolean isEbtM1OrOutlier(String name) {
		boolean rv = false;
		String nameUpper;
		
		if (name != null) {
			if (CtUtilityBuildConstants.strictNameMatch) {
				nameUpper = name.toUpperCase(Locale.ENGLISH);
				if (nameUpper.startsWith("EBT_M1") || nameUpper.startsWith("OUTLIER ONE PLUS")) {
					rv = true;
				}
			} else {
				nameUpper = name.toUpperCase(Locale.ENGLISH);
				if (nameUpper.startsWith("EBT_M1") || nameUpper.startsWith("OUTLIER ONE PLUS")) {
					rv = true;
				}
			}
		}
		
		return rv;
	}
	
	/**
	 * Strict mode accepts names equal to or ending in "IROAR", so "Creative iRoar" passes; loose
	 * mode also accepts names starting with it, such as "iRoar 2". "Creative iRoar Go" fails both
	 * tests because it neither starts nor ends with "IROAR", and only isIroarGo matches it.
	 */
	public static boolean isIroar(String name) {
		boolean rv = false;
		String nameUpper;
		
		if (name != null) {
			if (CtUtilityBuildConstants.strictNameMatch) {
				nameUpper = name.toUpperCase(Locale.ENGLISH);
				if (nameUpper.equalsIgnoreCase("IROAR") || nameUpper.endsWith("IROAR")) {
					rv = true;
				}
			} else {
				nameUpper = name.toUpperCase(Locale.ENGLISH);
				if (nameUpper.startsWith("IROAR") || nameUpper.endsWith("IROAR")) {
					rv = true;
				}
			}
		}
		
		return rv;
	}

	/*
	 * Model predicates over the names tested above, with the code names MusicHistoryManager gives
	 * them: Avatar is the Sonic Carrier/Libre line, Avenger the BlasterX Katana/Edge, ace2c the
	 * iRoar Go, Skyhawk the Muvo 2, Texas the EBT-M1/Outlier, Chronos the Chrono clock radio,
	 * Megatron the iRoar. Volume ranges follow the families: 100 steps for SBX speakers, 16 for
	 * Muvo 2, 31 for iRoar Go, 50 for Chrono, 15 for EBT-M1/Outlier.
	 */
	private static boolean startsWith(String name, String prefix) {
		// Only the name is upper-cased, so every prefix passed in must already be upper case; a
		// null name returns false.
		return name != null && name.toUpperCase(Locale.ENGLISH).startsWith(prefix);
	}

	/** The Sonic Carrier (avatar) on the network (DEVICE_WIFI_SBX) or on its UART (DEVICE_UART_AVATAR). */
	public static boolean isAvatarDevice(int type) {
		return type == 3 || type == 5;
	}

	public static boolean isExcludedDevice(int type) {
		return type == 0 || type == 1; // no device, or the phone's own player
	}

	public static boolean isBlasterXDevice(String name) {
		// Every name that passes the Katana prefix in isKatanaOrEdge also passes here, but "SOUND
		// BLASTER EDGE" lacks the X and does not.
		return startsWith(name, "SOUND BLASTERX");
	}

	/**
	 * Unlike isEbtM1OrOutlier, isOutlier and isUfo ignore the flag, and each tests just one of its
	 * two prefixes.
	 */
	public static boolean isOutlier(String name) {
		return startsWith(name, "OUTLIER ONE PLUS");
	}

	public static boolean isUfo(String name) {
		return startsWith(name, "EBT_M1");
	}

	/** Speakers that play MP3 files from their own storage (SD card or USB drive). */
	public static boolean isMp3Device(String name) {
		return isIroar(name) || isIroarGo(name) || isMuvo2(name) || isKatanaOrEdge(name);
	}

	/** The speakers of the SBX protocol family, as SbxApplicationConfig.isSettingSupported lists them. */
	public static boolean isSupported(String name) {
		return isSonicCarrier(name) || isIroar(name) || isKatanaOrEdge(name);
	}

	/** Any model but those the AUX screen gives a volume range of their own. */
	public static boolean isStandardDevice(String name) {
		// A null name fails every family check and so counts as standard; EBT-M1 and Outlier names
		// also count as standard, since neither is tested here.
		return !isSupported(name) && !isMuvo2(name) && !isIroarGo(name) && !isChrono(name);
	}

	public static boolean supportsIndicationModes(String name) {
		return isIroarGo(name) || isChrono(name) || isEbtM1OrOutlier(name);
	}

	public static boolean usesBluetoothSpeakerIcon(String name) {
		return isIroarGo(name) || isChrono(name);
	}
}
