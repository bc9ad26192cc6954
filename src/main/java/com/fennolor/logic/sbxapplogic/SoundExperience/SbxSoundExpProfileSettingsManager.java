package com.fennolor.logic.sbxapplogic.SoundExperience;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.fennolor.lib.protocolmgr.definitions.DolbyControl;
import com.fennolor.lib.protocolmgr.definitions.LEDControl.CUSTOMIZATION;
import com.fennolor.lib.protocolmgr.definitions.LEDControl.OPERATIONS;
import com.fennolor.lib.protocolmgr.definitions.LEDControl.TARGET_TYPE;
import com.fennolor.lib.protocolmgr.definitions.MalcolmModuleID.MODULEID;
import com.fennolor.lib.protocolmgr.definitions.MalcolmParam;
import com.fennolor.lib.protocolmgr.definitions.MalcolmParam.MALCOLMCOMMANDID;
import com.fennolor.lib.protocolmgr.definitions.MalcolmParamVoiceFX;
import com.fennolor.lib.protocolmgr.definitions.MalcolmParamVoiceFX.MALCOLMVOICECOMMANDID;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfileSettings.SbxSoundSettingType;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundProfileEqualizerSettings.EQPreset;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The {@code SbxSoundExpProfileSettingsManager} listens to the SBX device's responses and updates the sound experience settings accordingly.<br>
 * If an update of the settings value is received, the {@code OnSoundSettingsUpdateListener} will be notified.
 * 
 * @see OnSoundSettingsUpdateListener
 */
public class SbxSoundExpProfileSettingsManager {

	/**
	 * Log tag for every message from this class.
	 */
	private final String		   tag			  = SbxSoundExpProfileSettingsManager.class.getName();

	private SbxSoundExpProfileDBHelper	dbHelper;
	private SbxDeviceManager			 deviceManager  = null;
	private SbxDevice					device		 = null;
	private Context			     context		= null;
	private boolean						registered	= false;
	private ArrayList<SbxSoundSettingType> supportedTypes = null;

	/**
	 * Cached settings per profile name. It is filled from the database in init and then kept
	 * current by the save, put, rename and set methods.
	 */
	private HashMap<String, SbxSoundExpProfileSettings[]>  profileSettings = null;
	/**
	 * Settings reported by the device, keyed by slot index. A name update for a slot can only use
	 * entries that are already here.
	 */
	private HashMap<Integer, SbxSoundExpProfileSettings[]> slotSettings	= null;

	/**
	 * A listener for listening to changes to the sound profile settings.
	 */
	public interface OnSoundSettingsUpdateListener {

		/**
		 * When called, read through the list of sound settings in {@code settingsList} for the values of the sound settings.
		 * 
		 * @param profileName
		 *				   the name of the profile to which the settings belong
		 * @param settingsList
		 *				   the list of sound profile settings and their values for the profile {@code profileName}
		 */
		public void onSettingsUpdated(String profileName, ArrayList<SbxSoundExpProfileSettings> settingsList);
	};

	private ArrayList<OnSoundSettingsUpdateListener> listeners 			  = new ArrayList<SbxSoundExpProfileSettingsManager.OnSoundSettingsUpdateListener>();
	private	ArrayList<SbxProfileVoiceSettings>       voiceSettingsList 		  = new ArrayList<SbxProfileVoiceSettings>();
	private SqliteDatabaseAvenger                    database  				  = SqliteDatabaseAvenger.getInstance();
	/**
	 * One receiver is registered under two filters. A single unregisterReceiver call removes both.
	 */
	private BroadcastReceiver 						 broadcastReceiver		  = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context arg0, Intent intent)
		{
			String action = intent.getAction();
	
			// Any malformed extra is caught below and only printed, so a missing key, a wrong
			// element type or a zero dataSize drops that broadcast without a crash.
			try
			{
				if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected"))
				{
					Log.debug(tag, "[mBroadcastListener] recv ACTION_ON_DEVICE_CONNECTED.");
					// A new connection can report a different set of slots and supported types, so
					// both are reset here. The profileSettings cache stays as it is.
					clearCaches();
				}
				else if (action.equals("com.fennolor.logic.sbxapplogic.action.ACTION_MALCOLM_PROFILE_DATA_V2_UPDATED"))
				{
					Log.debug(tag, "[mBroadcastListener] recv ACTION_MALCOLM_PROFILE_DATA_V2_UPDATED.");
	
					SbxSoundExpProfileSettings[] soundExpSettings = null;	
					Bundle bundle = intent.getBundleExtra("BUNDLE_EXTRA");
					@SuppressWarnings("unchecked")
					ArrayList<Object> returnData = (ArrayList<Object>) bundle.getSerializable("DATA");
	
					int copyStatus = (Integer)  returnData.get(0);
					int slotIndex  = (Integer)  returnData.get(1);
					int spaceLeft  = (Integer)  returnData.get(2);
					int dataSize   = (Integer)  returnData.get(3);
					int offset	 = (Integer)  returnData.get(4);
					int numOfSet   = (Integer)  returnData.get(5);
	
					int[] moduleIds   = null;
					int[] commandIds  = null;
					float[] floatVals = null;
	
					// When numOfSet is 0 the arrays stay null. buildSettings then returns null,
					// and the slot keeps its previous entry.
					if (numOfSet > 0)
						moduleIds = (int[]) returnData.get(6);
	
					if (numOfSet > 0)
						commandIds = (int[]) returnData.get(7);
	
					if (numOfSet > 0)
						floatVals = (float[]) returnData.get(8);
	
					for (int i = 0; i < numOfSet; i++)
						Log.debug(tag, "module ID: " + moduleIds[i] + ", command ID: " + commandIds[i] + ", values: " + String.format("%.2f", floatVals[i]));
	
					// The result is null only when an array is missing or the three lengths
					// differ.
					soundExpSettings = buildSettings(moduleIds, commandIds, floatVals);
	
					// Supported types only grow from device reports. Until the first report,
					// isSupported is false for every type, so every get and set method throws.
					collectSupportedTypes(soundExpSettings);
	
					// A slot that is reported again replaces its earlier settings.
					if (soundExpSettings != null)
						slotSettings.put(slotIndex, soundExpSettings);
	
					Log.debug(tag, "####################");
	
					for (int i = 0; i < numOfSet; i++)
						Log.debug(tag, "module ID: " + moduleIds[i] + ", command ID: " + commandIds[i] + ", values: "	+ String.format("%.2f", floatVals[i]));	
	
					Log.debug(tag, "num of set for settings & values of sound experience profile: " + slotSettings.size());
					
					for (Integer aSlotIndex : slotSettings.keySet())
					{
						Log.debug(tag, "Settings & values for installed profile at slot index: " + aSlotIndex);
	
						for (SbxSoundExpProfileSettings settings : slotSettings.get(aSlotIndex))
						{
							Log.debug(tag, "Sound Effect: " + settings.getType() + ", isMultiMode: " + settings.isMultiMode() + ", maxValue: " + settings.getMaxValue() + ", minValue: " + settings.getMinValue() + ", stepSize: " + settings.getStepSize() + ", value: " + settings.getValue());
	
							if (settings.isMultiMode() && settings.getModes() != null)
							{
								for (SbxSoundExpProfileSettingsMultiMode mode : settings.getModes())
									Log.debug(tag, "mode desc: " + mode.getName() + ", mode value: " + mode.getWeight());
							}
						}
					}
	
					Log.debug(tag, "####################");
				}
				else if (action.equals("com.fennolor.logic.sbxapplogic.action.ACTION_MALCOLM_PROFILE_NAME_DATA_UPDATED"))
				{
					Log.debug(tag, "[mBroadcastListener] recv ACTION_MALCOLM_PROFILE_NAME_DATA_UPDATED");
	
					Bundle bundle = intent.getBundleExtra("BUNDLE_EXTRA");
					@SuppressWarnings("unchecked")
					ArrayList<Object> returnData = (ArrayList<Object>) bundle.getSerializable("DATA");
	
					int copyStatus = (Integer) returnData.get(0);
					int slotIndex  = (Integer) returnData.get(1);
					int dataSize   = (Integer) returnData.get(2);
					byte[] id	  = (byte[])  returnData.get(3);
					boolean isDescriptor = (Boolean) returnData.get(4);
	
					// A name update for a slot that has no profile data yet is ignored, so the
					// data broadcast must come first.
					SbxSoundExpProfileSettings[] soundExpSettings = slotSettings.get(slotIndex);
	
					if (soundExpSettings != null) 
					{
						int byteCount = id.length;
						// Integer division gives the character width. For example, 20 bytes for 10
						// characters gives 2, which selects UTF-16LE. Any other ratio falls back
						// to UTF-8.
						int bytesPerChar = byteCount / dataSize; // bytesPerChar = 1 if ASCII, 2 if Unicode
	
						Charset charSet = null;
	
						if (bytesPerChar == 2)
							charSet = Charset.forName("UTF-16LE");
						else
							charSet = Charset.forName("UTF-8");
	
						// only the profile name (non-descriptor) entries update the settings table
						if (isDescriptor) 
							return;
	
						// The whole byte array is decoded, so any padding bytes become part of the
						// profile name.
						String profileName = new String(id, charSet);
	
						SbxSoundExpProfileSettings[] storedSettings = profileSettings.get(profileName);
	
						if (storedSettings == null) 
							storedSettings = Arrays.copyOf(soundExpSettings, soundExpSettings.length);
	
						for (SbxSoundExpProfileSettings settings : soundExpSettings) 
						{
							SbxSoundExpProfileSettings storedSettings_i = findSettings(storedSettings, settings.getType());
	
							if (storedSettings_i != null) 
							{
								// Only type, enabled, multi-mode, value and voice settings are
								// copied. The stored ranges, modes and names are kept.
								storedSettings_i.setType(settings.getType());
								storedSettings_i.setEnabled(true);
								storedSettings_i.setMultiMode(settings.isMultiMode());
								storedSettings_i.setValue(settings.getValue());
	
								if (settings.getVoiceSettings() != null)
									storedSettings_i.setVoiceSettings(settings.getVoiceSettings());
	
								Log.debug(tag, "updateSettingsTable for installed profile: " + profileName + ", profile setting type:" + storedSettings_i.getType() + ", value: " + storedSettings_i.getValue());
							}
						}
	
						logAllSettings();
	
						ArrayList<SbxSoundExpProfileSettings> list = new ArrayList<SbxSoundExpProfileSettings>();
	
						for (SbxSoundExpProfileSettings profileSettings : storedSettings) 										
							list.add(profileSettings);
	
						// Listeners are called on the broadcast thread, in registration order.
						// They all receive the same list instance.
						Iterator<OnSoundSettingsUpdateListener> it = listeners.iterator();
	
						while (it.hasNext())
						{
							OnSoundSettingsUpdateListener listener = it.next();
							listener.onSettingsUpdated(profileName, list);
						}
					}
				}
				else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_EFFECT_DATA")) 
					Log.debug(tag, "[mBroadcastListener] recv ACTION_MALCOLM_PROFILE_NAME_DATA_UPDATED");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	
	private SbxSoundExpProfileSettingsManager()
	{ }

	/**
	 * @exclude
	 */
	public SbxSoundExpProfileSettingsManager(final SbxDeviceManager device, Context context, final SbxSoundExpProfileDBHelper dbhelper) {
		init(device, context, dbhelper);
	}

	/**
	 * Returns the first entry of the given type, or null when arr is null or has no such entry.
	 */
	private SbxSoundExpProfileSettings findSettings(SbxSoundExpProfileSettings[] arr, SbxSoundSettingType type)
	{
		if (arr != null)
		{
			for (SbxSoundExpProfileSettings settings : arr)
			{
				if (settings.getType() == type)
					return settings;
			}
		}

		return null;
	}

	/**
	 * Looks for a stored preset whose gains equal the given ones exactly, using float ==. Only
	 * presets from ACOUSTIC up to, but not including, CUSTOM are tried. The result is CUSTOM when
	 * at least one preset with the same band count was compared and none matched. It is UNKNOWN
	 * when none had that band count, or when gains or dbHelper is null.
	 */
	private SbxSoundProfileEqualizerSettings.EQPreset matchEqPreset(float[] gains) {
		if (gains != null) {
			if (this.dbHelper != null) {
				SbxSoundProfileEqualizerSettings eqSettings = null;
				boolean gainsAreCurrentEqs = false;
				// true once a preset with the same number of bands was compared
				boolean comparedAnyPreset = false;
	
				for (int preset = EQPreset.ACOUSTIC.getId(); preset < EQPreset.CUSTOM.getId(); preset++) {
					eqSettings = new SbxSoundProfileEqualizerSettings();
	
					// Profile mode 0x2 reads presets from the secondary preset table. Every other
					// mode reads the primary table.
					if (this.device.ACTIVE_OUTPUT_SOURCE_MASK == 0x2) {
						eqSettings = dbHelper.getActivePreset(EQPreset.fromId(preset));
	
					} else {
						eqSettings = dbHelper.getPreset(EQPreset.fromId(preset));
					}
	
					if (eqSettings != null && eqSettings.getGains() != null
							&& eqSettings.getGains().length == gains.length) {
						gainsAreCurrentEqs = false;
						// The loop stops at the first band that differs, so any single mismatch
						// rejects the preset.
						for (int j = 0; j < gains.length; j++) {
	
							if (gains[j] == eqSettings.getGains()[j]) {
								gainsAreCurrentEqs = true;
							} else {
								gainsAreCurrentEqs = false;
							}
	
							if (!gainsAreCurrentEqs) {
								break;
							}
						}
	
						if (gainsAreCurrentEqs) {
							return EQPreset.fromId(preset);
	
						}
						comparedAnyPreset = true;
					}
				}
	
				if (comparedAnyPreset == true) {
					return EQPreset.CUSTOM;
				}
			}
		}
		return EQPreset.UNKNOWN;
	}

	/**
	 * dbHelper must not be null here, because it is read without a check. The later null checks on
	 * dbHelper do not protect this method.
	 */
	private void init(SbxDeviceManager deviceManager, Context context, SbxSoundExpProfileDBHelper dbhelper)
	{
		this.deviceManager   = deviceManager;
		// The device is captured once. Later profileMode reads use this object even after a
		// reconnect.
		this.device   = deviceManager.getCurrentDevice();
		this.context = context;
		this.supportedTypes   = new ArrayList<SbxSoundSettingType>();
		this.slotSettings	 = new HashMap<Integer, SbxSoundExpProfileSettings[]>();
		this.profileSettings = new HashMap<String, SbxSoundExpProfileSettings[]>();
		this.dbHelper = dbhelper;

    	// read saved profiles and their settings from database
		ArrayList<SbxSoundExpProfile> soundExpProfiles = this.dbHelper.getAllProfiles();
		SbxSoundExpProfileSettings[] settingsCopy = null;

		Log.debug(tag, "soundProfileEQualizerSettings > getProfileList : " + soundExpProfiles);
		for (SbxSoundExpProfile soundExpProfile : soundExpProfiles)
		{
			// Profile settings are always loaded with profile mode 0x2.
			ArrayList<SbxSoundExpProfileSettings> arrayList = this.dbHelper.getProfileSettingsList(soundExpProfile.getName(), SbxSoundSettingType.ALL, 0x2);
			Log.debug(tag, "soundProfileEQualizerSettings > getProfileSettings : " + arrayList);
			if (arrayList != null)
			{
				SbxSoundExpProfileSettings[] soundExpSettings = arrayList.toArray(new SbxSoundExpProfileSettings[arrayList.size()]);

				for (SbxSoundExpProfileSettings settings : soundExpSettings)
				{
					ArrayList<SbxSoundExpProfileSettingsMultiMode> modeList = this.dbHelper.getMultiModes(soundExpProfile.getName(), settings.getType(), settings.getProfileMode());

					if (modeList != null)
					{
						// Copies the mode list into an array, because setModes takes an array.
						SbxSoundExpProfileSettingsMultiMode[] modes = new SbxSoundExpProfileSettingsMultiMode[modeList.size()];

						for (int m = 0; m < modeList.size(); m++)
							modes[m] = modeList.get(m);

						settings.setModes(modes);
					}

					SbxSoundExpProfileSettings newSettings = new SbxSoundExpProfileSettings();
					newSettings.copyFrom(settings);
				}

				// clone is shallow. The cached array holds the same objects that are changed
				// below.
				settingsCopy = soundExpSettings.clone();
				int midIndex = SbxSoundProfileEqualizerSettings.MID_INDEX;			

				for (int i = 0; i < soundExpSettings.length; i++)
				{
					settingsCopy[i] = soundExpSettings[i];
					SbxSoundExpProfileSettings settingsTemp = soundExpSettings[i];

					if (soundExpSettings[i].getType() == SbxSoundSettingType.EQUALIZER)
					{
						// Get EQ gains from database
						SbxSoundProfileEqualizerSettings eqSettings = this.dbHelper.loadEqualizerSettings(soundExpProfile.getName(), soundExpSettings[i].getProfileMode());

						if (settingsTemp != null) 
						{
							// The array position, not the band, is compared with MID_INDEX. An
							// equalizer entry at that position keeps the values it was loaded
							// with.
							if (i != SbxSoundProfileEqualizerSettings.MID_INDEX) 
							{
								settingsTemp.setType(SbxSoundSettingType.EQUALIZER);

								if (eqSettings != null) 
								{
									settingsTemp.setEqualizerSettings(eqSettings);
									settingsTemp.setMaxValue(eqSettings.getMaxGain());

									// The range is symmetric around zero. For example, a max gain
									// of 12 gives a range of -12 to 12.
									settingsTemp.setMinValue(-eqSettings.getMaxGain());
									settingsTemp.setStepSize(eqSettings.getStepSize());
								}

								settingsTemp.setMultiMode(false);
								settingsCopy[i] = settingsTemp;
							}
						}
					}
				}

				profileSettings.put(soundExpProfile.getName(), settingsCopy);
			}

			//read injected voice profile into list
			this.voiceSettingsList = this.dbHelper.getAllVoiceSettings();
			
			logAllSettings();
		}
	}

	/**
	 * Adds each reported type once. isSupported prevents duplicates.
	 */
	private void collectSupportedTypes(SbxSoundExpProfileSettings[] settings)
	{
		if (settings != null)
		{
			for (SbxSoundExpProfileSettings settings_i : settings)
			{
				if (!isSupported(settings_i.getType()))
					supportedTypes.add(settings_i.getType());   
			}
		}
	}

	/**
	 * Turns the parallel arrays from the device into settings objects. It returns null when the
	 * arrays are missing or their lengths differ, and an empty array when nothing matched.
	 */
	private SbxSoundExpProfileSettings[] buildSettings(int[] moduleIds, int[] commandIds, float[] values)
	{
		SbxSoundExpProfileSettings[] result = null;
		ArrayList<SbxSoundExpProfileSettings> list = new ArrayList<SbxSoundExpProfileSettings>();

		if (moduleIds != null && commandIds != null && values != null)
		{
			if (moduleIds.length == commandIds.length && moduleIds.length == values.length)
			{
				SbxSoundExpProfileSettings settings_i = null;
				SbxSoundExpProfileSettings eqSettings = null;

				for (int i = 0; i < moduleIds.length; i++)
				{
					settings_i = new SbxSoundExpProfileSettings();

					// Playback entries take their range, modes and names from a template profile.
					// Entries whose type has no template entry are dropped.
					if (moduleIds[i] == MODULEID.PLAYBACK_MANAGER.getCode())
					{
						SbxSoundSettingType type = typeFromCommand(commandIds[i]);

						// only the first stored profile is used as the template
						Iterator<SbxSoundExpProfileSettings[]> it = profileSettings.values().iterator();

						if (it.hasNext())
						{
							for (SbxSoundExpProfileSettings settings : it.next())
							{
								if (settings.getType() == type)
								{
									if (type == SbxSoundSettingType.EQUALIZER)
									{
										// All equalizer commands, whether enable, preamp or band
										// gains, fold into a single entry. The entry is created by
										// the first such command.
										if (eqSettings == null)
										{
											settings_i = new SbxSoundExpProfileSettings();
											settings_i.setEqualizerSettings(settings.getEqualizerSettings());
											list.add(settings_i);
											eqSettings = settings_i;
										}

										eqSettings.setValue(settings.getValue());

										if (eqSettings.getEqualizerSettings() != null)
										{
											int currentBandIndex = eqBandIndex(commandIds[i]);
											// This is the template's own gains array. Band values
											// are written into it in place, so the template
											// profile's cached gains change as well.
											float[] gains = eqSettings.getEqualizerSettings().getGains();
											
											// The band at MID_INDEX is never overwritten. Commands
											// that are not band gains give UNSET_VALUE, which the
											// range check then rejects.
											if(currentBandIndex != SbxSoundProfileEqualizerSettings.MID_INDEX && gains.length > 0)
											{
												if (currentBandIndex >= 0 && currentBandIndex < gains.length)
													gains[currentBandIndex] = values[i];
											}
										}

										if (commandIds[i] == MALCOLMCOMMANDID.GRAPHIC_EQ_ENABLE.getMask())
										{
											// Only an exact 1.0 counts as enabled.
											if (values[i] == 1.0f)
												settings_i.setEnabled(true);
											else
												settings_i.setEnabled(false);
										}
									}
									else
									{
										settings_i.setValue((float) values[i]);
										// CRYSTALIZER_ENABLE is enabled only when its value is
										// exactly 1.0. Every other type is always marked enabled.
										settings_i.setEnabled(type == SbxSoundSettingType.CRYSTALIZER_ENABLE ? values[i] == 1.0f ? true : false : true);
										list.add(settings_i);
									}

									settings_i.setType(type);
									settings_i.setMultiMode(isModeType(type));

									settings_i.setMaxValue(settings.getMaxValue());
									settings_i.setMinValue(settings.getMinValue());
									settings_i.setStepSize(settings.getStepSize());

									settings_i.setDescription(settings.getDescription());
									settings_i.setName(settings.getName());

									settings_i.setModes(settings.getModes());

									break;
								}
							}
						}
					}
					else if (moduleIds[i] == MODULEID.VOICE_INPUT_MANAGER.getCode())
					{
						// Voice entries get only a type, a value and an enabled flag. They take no
						// range or modes from a template.
						SbxSoundSettingType type = typeFromVoiceCommand(commandIds[i]);

						settings_i.setValue((float)values[i]);
						list.add(settings_i);
						settings_i.setType(type);
						settings_i.setEnabled(type == SbxSoundSettingType.CRYSTALIZER_ENABLE ? values[i] == 1.0f ? true : false : true);
					}
					else if (moduleIds[i] == MODULEID.DOLBY_DIGITAL_DECODER.getCode())
					{
						SbxSoundSettingType type = SbxSoundSettingType.DOLBY;

						for (Iterator<SbxSoundExpProfileSettings[]> it = profileSettings.values().iterator(); it.hasNext();)
						{
							for (SbxSoundExpProfileSettings settings : it.next())
							{
								if (settings.getType() == type)
								{
									settings_i.setValue((float)values[i]);
									list.add(settings_i);
									settings_i.setType(type);
									settings_i.setEnabled(true);
									settings_i.setMultiMode(isModeType(type));

									settings_i.setMaxValue(settings.getMaxValue());
									settings_i.setMinValue(settings.getMinValue());
									settings_i.setStepSize(settings.getStepSize());

									settings_i.setDescription(settings.getDescription());
									settings_i.setName(settings.getName());

									settings_i.setModes(settings.getModes());
								}
							}
						}
					}
				}

				// After all bands are applied, the equalizer's value becomes the code of the
				// matched preset, or of CUSTOM or UNKNOWN.
				if (eqSettings != null)
				{
					if (eqSettings.getEqualizerSettings() != null && eqSettings.getEqualizerSettings().getGains() != null)
					{
						EQPreset eqPreset = matchEqPreset(eqSettings.getEqualizerSettings().getGains());
						eqSettings.setValue((float) eqPreset.getId());
					}         
				}

				result = new SbxSoundExpProfileSettings[list.size()];

				for (int j = 0; j < list.size(); j++)
					result[j] = list.get(j);
			}
		}

		return result;
	}

	/**
	 * Attaches the new equalizer settings to the cached equalizer entries whose profile mode
	 * matches. profileName must already be cached, or clone throws.
	 */
	private void updateEqSettings(String profileName, SbxSoundProfileEqualizerSettings equalizerSettings)
	{
		SbxSoundExpProfileSettings[] soundExpSettings = profileSettings.get(profileName);
		SbxSoundExpProfileSettings[] settingsCopy = soundExpSettings.clone();

		if (equalizerSettings != null)
		{
			int midIndex = SbxSoundProfileEqualizerSettings.MID_INDEX;

			for (int i = 0; i < soundExpSettings.length; i++)
			{
				settingsCopy[i] = soundExpSettings[i];
				SbxSoundExpProfileSettings settings = soundExpSettings[i];

				if (soundExpSettings[i].getType() == SbxSoundSettingType.EQUALIZER && soundExpSettings[i].getProfileMode() == equalizerSettings.getProfileMode())
				{
					if (settings != null)
					{
						// As in init, an entry at array position MID_INDEX is left unchanged.
						if (i != SbxSoundProfileEqualizerSettings.MID_INDEX) 
						{
							settings.setType(SbxSoundSettingType.EQUALIZER);
							settings.setEqualizerSettings(equalizerSettings);
							settings.setMaxValue(equalizerSettings.getMaxGain());

							settings.setMinValue(-equalizerSettings.getMaxGain());
							settings.setStepSize(equalizerSettings.getStepSize());
							settings.setMultiMode(false);
							settingsCopy[i] = settings;
						} 						
					}
				}
			}
		}

		profileSettings.put(profileName, settingsCopy);
	}

	/**
	 * These types choose between named modes rather than a continuous level.
	 */
	private boolean isModeType(SbxSoundSettingType type)
	{
		switch (type) 
		{
		case IMMERSION_MODE:	  
		case SVMPLUS_MODE:	  
		case DIALOGPLUS_MODE:	 
		case CRYSTALIZER_ENABLE:
		case DOLBY:
			return true;
		default: 
			return false;
		}
	}

	/**
	 * Unmapped commands give UNKNOWN. All equalizer commands, including enable and preamp, map to
	 * EQUALIZER.
	 */
	private SbxSoundSettingType typeFromCommand(int commandId)
	{
		MALCOLMCOMMANDID command = MalcolmParam.MALCOLMCOMMANDID.fromMask(commandId);
		SbxSoundSettingType type = SbxSoundSettingType.UNKNOWN;

		switch (command) 
		{
		case CMSS_3D_IMMERSION:   type = SbxSoundSettingType.IMMERSION;				break;
		case DIALOG_PLUS_STRENGTH: type = SbxSoundSettingType.DIALOGPLUS;			   break;
		case SVM_STRENGTH: 	   type = SbxSoundSettingType.SVM;						  break;
		case CRYSTALIZER_ENABLE:  type = SbxSoundSettingType.CRYSTALIZER_ENABLE;		break;
		case CRYSTALIZER_LEVEL:   type = SbxSoundSettingType.CRYSTALIZER;				break;
		case GRAPHIC_EQ_ENABLE: 
		case GRAPHIC_EQ_PREAMP_GAIN:
		case GRAPHIC_EQ_GAIN_0: 
		case GRAPHIC_EQ_GAIN_1: 
		case GRAPHIC_EQ_GAIN_2: 
		case GRAPHIC_EQ_GAIN_3: 
		case GRAPHIC_EQ_GAIN_4: 
		case GRAPHIC_EQ_GAIN_5: 
		case GRAPHIC_EQ_GAIN_6: 
		case GRAPHIC_EQ_GAIN_7: 
		case GRAPHIC_EQ_GAIN_8: 
		case GRAPHIC_EQ_GAIN_9:  type = SbxSoundSettingType.EQUALIZER;				  break;
		case SVM_PLUS_MODE:	   type = SbxSoundSettingType.SVMPLUS_MODE;			   break;
		case CMSS_3D_MODE:		type = SbxSoundSettingType.IMMERSION_MODE;			 break;
		case DIALOG_PLUS_MODE:	type = SbxSoundSettingType.DIALOGPLUS_MODE;			break;
		default:				  break;
		}

		return type;
	}

	/**
	 * Clears only the device-reported caches. Profile settings read from the database are kept.
	 */
	private void clearCaches()
	{
		if (this.slotSettings != null)
			slotSettings.clear();

		if (this.supportedTypes != null)
			supportedTypes.clear();
	}

	/**
	 * Every recognised voice command maps to the single VOICEFX type.
	 */
	private SbxSoundSettingType typeFromVoiceCommand(int commandId)
	{
		MALCOLMVOICECOMMANDID command = MalcolmParamVoiceFX.MALCOLMVOICECOMMANDID.fromValue(commandId);
		SbxSoundSettingType type = SbxSoundSettingType.UNKNOWN;

		switch (command) 
		{
		case VOICE_FX_CONTOUR_DEPTH:		 type = SbxSoundSettingType.VOICEFX;		 break;
		case VOICE_FX_ENABLE:			   type = SbxSoundSettingType.VOICEFX;		 break;
		case VOICE_FX_ENVELOPE_MODULATION:  type = SbxSoundSettingType.VOICEFX;		 break;
		case VOICE_FX_FORMAT_1_FREQUENCY:   type = SbxSoundSettingType.VOICEFX;		 break;
		case VOICE_FX_FORMAT_2_FREQUENCY:   type = SbxSoundSettingType.VOICEFX;		 break;
		case VOICE_FX_FORMAT_3_FREQUENCY:   type = SbxSoundSettingType.VOICEFX;		 break;
		case VOICE_FX_PITCH_MODULATION:	 type = SbxSoundSettingType.VOICEFX;		 break;
		case VOICE_FX_PITCH_VARIABLITY:	 type = SbxSoundSettingType.VOICEFX;		 break;
		case VOICE_FX_QUIVER_DEPTH:		 type = SbxSoundSettingType.VOICEFX;		 break;
		default:							  break;
		}

		return type;
	}

	private void logAllSettings()
	{
		Log.debug(tag, "##############");

		for (String profileName : profileSettings.keySet())
		{
			Log.debug(tag, "Settings & Values for profilename: " + profileName);

			for (SbxSoundExpProfileSettings settings : profileSettings.get(profileName))
			{
				Log.debug(tag, "Sound Effect: " + settings.getType() + ", isMultiMode: " + settings.isMultiMode() + ", maxValue: " + settings.getMaxValue() + ", minValue: " + settings.getMinValue() + ", stepSize: " + settings.getStepSize() + ", value: " + settings.getValue());

				if (settings.isMultiMode() && settings.getModes() != null)
				{
					for (SbxSoundExpProfileSettingsMultiMode mode : settings.getModes())
						Log.debug(tag, "mode desc: " + mode.getName() + ", mode value: " + mode.getWeight());
				}
			} 
		}

		Log.debug(tag, "##############");
	}

	/**
	 * Returns 0 to 9 for band gain commands, and UNSET_VALUE for anything else.
	 */
	private int eqBandIndex(int commandId)
	{
		MALCOLMCOMMANDID command = MalcolmParam.MALCOLMCOMMANDID.fromMask(commandId);
		int eqBandIndex = SbxSoundExpProfileSettings.UNSET_VALUE;

		switch (command) 
		{
		case GRAPHIC_EQ_GAIN_0:   eqBandIndex = 0;  break;
		case GRAPHIC_EQ_GAIN_1:   eqBandIndex = 1;  break;
		case GRAPHIC_EQ_GAIN_2:   eqBandIndex = 2;  break;
		case GRAPHIC_EQ_GAIN_3:   eqBandIndex = 3;  break;
		case GRAPHIC_EQ_GAIN_4:   eqBandIndex = 4;  break;
		case GRAPHIC_EQ_GAIN_5:   eqBandIndex = 5;  break;
		case GRAPHIC_EQ_GAIN_6:   eqBandIndex = 6;  break;
		case GRAPHIC_EQ_GAIN_7:   eqBandIndex = 7;  break;
		case GRAPHIC_EQ_GAIN_8:   eqBandIndex = 8;  break;
		case GRAPHIC_EQ_GAIN_9:   eqBandIndex = 9;  break;
		default:					break;	
		}

		return eqBandIndex;
	}

	/**
	 * Returns the command ID for the sound setting type {@code type}.
	 * 
	 * @param type
	 *					 the sound setting type
	 * @param eqBandIndex
	 *					 the index of the equalizer band, if {@code type} is EQUALIZER
	 * @return the command ID for the sound setting type
	 */
	public MALCOLMCOMMANDID commandIdFor(SbxSoundSettingType type, int eqBandIndex)
	{
		MALCOLMCOMMANDID command;

		if (type == SbxSoundSettingType.IMMERSION)
			command = MALCOLMCOMMANDID.CMSS_3D_IMMERSION;
		else if (type == SbxSoundSettingType.DIALOGPLUS)
			command = MALCOLMCOMMANDID.DIALOG_PLUS_STRENGTH;
		else if (type == SbxSoundSettingType.SVM)
			command = MALCOLMCOMMANDID.SVM_STRENGTH;
		else if (type == SbxSoundSettingType.CRYSTALIZER_ENABLE)
			command = MALCOLMCOMMANDID.CRYSTALIZER_ENABLE;
		else if (type == SbxSoundSettingType.CRYSTALIZER)
			command = MALCOLMCOMMANDID.CRYSTALIZER_LEVEL;
		else if (type == SbxSoundSettingType.EQUALIZER)
		{
			// Any index outside 1 to 9, including the -1 from defaultCommandIdFor, selects band 0.
			switch (eqBandIndex) 
			{
			case 1:  command = MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_1;  break;
			case 2:
				command = MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_2;  break;
			case 3:
				command = MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_3;  break;
			case 4:
				command = MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_4;  break;
			case 5:
				command = MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_5;  break;
			case 6:
				command = MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_6;  break;
			case 7:
				command = MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_7;  break;
			case 8:
				command = MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_8;  break;
			case 9:
				command = MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_9;  break;
			default: command = MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_0;						   break;
			}
		}
		else if (type == SbxSoundSettingType.SVMPLUS_MODE)
			command = MALCOLMCOMMANDID.SVM_PLUS_MODE;
		else if (type == SbxSoundSettingType.IMMERSION_MODE)
			command = MALCOLMCOMMANDID.CMSS_3D_MODE;
		else if (type == SbxSoundSettingType.DIALOGPLUS_MODE)
			command = MALCOLMCOMMANDID.DIALOG_PLUS_MODE;
		else
			command = MALCOLMCOMMANDID.UNKNOWN;

		return command;
	}

	/**
	 * Returns the settings of the given type for a sound experience profile at the specified index {@code eqBandIndex}.
	 * 
	 * @param profileName
	 *					 the name of the sound experience profile
	 * @param type
	 *					 the sound profile experience setting type
	 * @param eqBandIndex
	 *					 the index the setting must belong to
	 * @return the {@code SbxSoundExpProfileSettings} of the specified sound setting type
	 * @throws ProfileNotFoundException
	 *					 if the specified profile {@code profileName} could not be found in the system
	 * @throws SoundSettingsNotSupportedException
	 *					 if the {@code type} is not supported or no setting of it exists at {@code eqBandIndex}
	 * @see SbxSoundSettingType
	 */
	public SbxSoundExpProfileSettings getSoundSetting(String profileName, SbxSoundSettingType type, int eqBandIndex) throws ProfileNotFoundException, SoundSettingsNotSupportedException {
		// The type must first have been reported by the device, even when the profile stores it.
		if (!isSupported(type))
			throw new SoundSettingsNotSupportedException("getSoundSettings FAILED. Sound settings type: " + type + " is NOT supported");

		SbxSoundExpProfileSettings[] soundExpSettings = profileSettings.get(profileName);

		if (soundExpSettings == null)
			throw new ProfileNotFoundException("getSoundSettings FAILED. Profile " + profileName + " NOT found");

		for (SbxSoundExpProfileSettings setting_i : soundExpSettings)
		{
			// Despite its name, eqBandIndex is compared with each entry's profile mode, not with a
			// band.
			if (setting_i.getType() == type && setting_i.getProfileMode() == eqBandIndex)
				return setting_i;
		}

		throw new SoundSettingsNotSupportedException("getSoundSettings FAILED. Sound settings type: " + type + " is NOT supported");
	}

	/**
	 * Returns the equalizer preset settings stored in the local database.
	 * 
	 * @param preset
	 *					 the equalizer preset setting
	 * @return the {@code SbxSoundProfileEqualizerSettings} of the equalizer preset setting, or null if there is no database
	 * @see EQPreset
	 */
	public SbxSoundProfileEqualizerSettings getEqPresetSettings(EQPreset preset) {

		SbxSoundProfileEqualizerSettings eqSettings = null;

		if (this.dbHelper != null) {
			// The same 0x2 mode rule as matchEqPreset selects the preset table.
			if (this.device.ACTIVE_OUTPUT_SOURCE_MASK == 0x2) {
				eqSettings = dbHelper.getActivePreset(preset);

			} else {
				eqSettings = dbHelper.getPreset(preset);
			}
		}
		return eqSettings;
	}

	/**
	 * Returns the voice profile settings stored in the local database.
	 * 
	 * @return  the {@code  ArrayList<SbxProfileVoiceSettings>} of list of voice profile settings
	 * @see SbxProfileVoiceSettings 
	 */
	public ArrayList<SbxProfileVoiceSettings> getVoiceProfiles()
	{
		return dbHelper.getAllVoiceSettings();
	}

	/**
	 * Returns the list of settings for a sound experience profile at the specified index {@code eqBandIndex}.
	 * 
	 * @param profileName
	 *					 the name of the sound experience profile
	 * @param eqBandIndex
	 *					 the index the settings must belong to
	 * @return the list of {@code SbxSoundExpProfileSettings} of the settings for a sound experience profile at the specified index
	 * @throws ProfileNotFoundException
	 *					 if the specified profile {@code profileName} could not be found in the system
	 */
	public ArrayList<SbxSoundExpProfileSettings> getSettingsByIndex(String profileName, int eqBandIndex) throws ProfileNotFoundException
	{
		SbxSoundExpProfileSettings[] soundExpSettings = profileSettings.get(profileName);

		if (soundExpSettings == null)
			throw new ProfileNotFoundException("getSoundSettingsList FAILED. Profile " + profileName + " NOT found");

		ArrayList<SbxSoundExpProfileSettings> list = new ArrayList<SbxSoundExpProfileSettings>();

		for (SbxSoundExpProfileSettings setting_i : soundExpSettings)
		{
			if (setting_i.getProfileMode() == eqBandIndex)
				list.add(setting_i);
		}		

		return list;
	}

	/**
	 * Sends the voice input enable command to the device.
	 * 
	 * @param isEnable
	 * 					<ul>
	 * 					<li>0 for disabled</li>
	 * 					<li>1 for enabled</li>
	 *					</ul>
	 */
	public void setVoiceInputEnabled(int isEnable)
	{
		// The payload is one entry with a fixed command code, and the value is sent as a float.
		int[] moduleIds  = new int[1];
		moduleIds[0] = MODULEID.VOICE_INPUT_MANAGER.getCode();

		int[] commandIds = new int[1];
		commandIds[0] = 4;

		float[] values   = new float[1];
		values[0] = isEnable;

		this.deviceManager.getRemoteManager().setParameters(moduleIds, commandIds, values);
	}

	/**
	 * Applies the lighting profile values to the SBX device.
	 * 
	 * @param profile
	 *				   the {@code SbxLightingProfile} to be applied to the SBX device
	 * @param sbxSoundExpProfile
	 *				   the {@code SbxSoundExpProfile} the {@code profile} is applied to
	 * @param ledEnabled
	 *				   <ul>
	 *				   <li>	 0 for disabled for the specified profile</li>
	 *				   <li>	 1 for enabled for the specified profile</li>
	 * 				   </ul>
	 */
	public void applyLightingProfile(SbxLightingProfile profile, SbxSoundExpProfile sbxSoundExpProfile, int ledEnabled) {
		// The fallback slot 5 for profile number -1 is used only for the LED mode. The grouping
		// and customization calls below send the raw number.
		int profileNo = (sbxSoundExpProfile.getProfileNumber() == -1) ? 5 : sbxSoundExpProfile.getProfileNumber();
		if (profile != null) {
			// The neutral profile always turns LEDs off, whatever ledEnabled says.
			if (profile.getName().equalsIgnoreCase("neutral_profile"))
			{
				this.deviceManager.getRemoteManager().setLedState(OPERATIONS.SET_ENABLED.getCode(), 0);
			} else {
				this.deviceManager.getRemoteManager().setLedState(OPERATIONS.SET_ENABLED.getCode(),
						ledEnabled);

			}
			this.deviceManager.getRemoteManager().sendLedMode(OPERATIONS.SET_LED_MODE.getCode(),
					profileNo, profile.getLedMode().ordinal());

			if (profile.getPrimaryColour() > 0) {
				// The stored form is a bracketed list. For example, "[1, 2, 3]" becomes {1, 2, 3}.
				// A non-numeric item throws NumberFormatException before the database update
				// below.
				String temp = profile
						.getSoundFile()
						.replaceAll("\\[", "")
						.replaceAll("\\]", "")
						.replaceAll(" ", "");
				String[] arr = temp.split(",");
				int[] groupMember = new int[arr.length];
				for (int i = 0; i < groupMember.length; i++) {
					groupMember[i] = Integer.parseInt(arr[i]);
				}
				this.deviceManager.getRemoteManager().setLedGrouping(
						OPERATIONS.SET_LED_GROUPING.getCode(),
						TARGET_TYPE.PROFILE.getCode(),
						sbxSoundExpProfile.getProfileNumber(), profile.getPrimaryColour(), profile.getSecondaryColour(), groupMember);
			}

			if (profile.getDisplayName() != null) {
				String temp = profile.getDisplayName()
						.replaceAll("\\[", "")
						.replaceAll("\\]", "")
						.replaceAll(" ", "");
				String[] arr = temp.split(",");
				int[] colour = new int[arr.length];
				for (int i = 0; i < colour.length; i++) {
					colour[i] = Integer.parseInt(arr[i]);
				}
				this.deviceManager.getRemoteManager().setLedCustomization(
						OPERATIONS.SET_LED_MODE_CUSTOMIZATION.getCode(),
						TARGET_TYPE.PROFILE.getCode(),
						sbxSoundExpProfile.getProfileNumber(), CUSTOMIZATION.COLOUR.getCode(),
						colour);
			}

			// Direction is sent as a pair: the enum ordinal followed by its value.
			if (profile.getLedDirection() != SbxLightingProfile.LEDDirection.UNKNOWN && profile.getSpeed() != -1) {
				int[] direction = new int[] { profile.getLedDirection().ordinal(),
						profile.getSpeed() };
				this.deviceManager.getRemoteManager().setLedCustomization(
						OPERATIONS.SET_LED_MODE_CUSTOMIZATION.getCode(),
						TARGET_TYPE.PROFILE.getCode(),
						sbxSoundExpProfile.getProfileNumber(), CUSTOMIZATION.DIRECTION.getCode(),
						direction);
			}

			if (profile.getBrightness() != -1) {
				int[] speed = new int[] { profile.getBrightness() };
				this.deviceManager.getRemoteManager().setLedCustomization(
						OPERATIONS.SET_LED_MODE_CUSTOMIZATION.getCode(),
						TARGET_TYPE.PROFILE.getCode(),
						sbxSoundExpProfile.getProfileNumber(), CUSTOMIZATION.SPEED.getCode(),
						speed);
			}
			sbxSoundExpProfile.setLightingProfileName(profile.getName());
			// The profile is saved with the lighting name only after all LED commands have been
			// sent.
			this.dbHelper.updateProfile(sbxSoundExpProfile);
		}
	}

	/**
	 * Saves the equalizer preset's settings to the local database.
	 * 
	 * @param preset
	 *					 the equalizer preset setting
	 * @param eq
	 *					 the {@code SbxSoundProfileEqualizerSettings} of the {@code preset} to be written to the database
	 * @see EQPreset
	 */
	public void saveEqPreset(EQPreset preset, SbxSoundProfileEqualizerSettings eq) {

		if (this.device.ACTIVE_OUTPUT_SOURCE_MASK == 0x2) {
			dbHelper.putActivePreset(preset, eq);

		} else {
			dbHelper.putPreset(preset, eq);
		}
	}

	/**
	 * Removes the specified profile from the profile settings list, {@code profileSettings}.
	 * 
	 * @param profileName
	 *					 the name of the sound experience profile to be removed
	 */
	public void removeProfile(String profileName) 
	{
		// Removes through the map and then stops at once, so the iterator is never advanced after
		// the change.
		for (Iterator<String> it = profileSettings.keySet().iterator(); it.hasNext(); ) 
		{
			String pName = it.next();

			if (pName.equals(profileName)) {
				profileSettings.remove(pName);
				break;

			}
		}
	}

	/**
	 * Saves the profile settings to the database and updates the cached settings of the profile.
	 * 
	 * @param profileName
	 *					 the name of the sound experience profile
	 * @param dbHelper
	 *					 the database helper passed on to the database
	 * @param settings
	 *					 the list of {@code SbxSoundExpProfileSettings} that the {@code profileName} has
	 * @param eqBandIndex
	 *					 the index of the settings to be updated
	 * @see SbxSoundExpProfileSettings
	 * @see SbxSoundProfileEqualizerSettings
	 */
	public void saveProfileSettings(String profileName, SbxSoundExpProfileDBHelper dbHelper, SbxSoundExpProfileSettings[] settings, int eqBandIndex) 
	{
		SbxSoundExpProfileSettings[] soundExpSettings = settings;

		// The database write comes before the cache update and uses the dbHelper argument.
		database.saveAvengerSettings(profileName, dbHelper, eqBandIndex);

		// The cache gets a shallow copy. Its elements are the caller's objects and are changed
		// below.
		SbxSoundExpProfileSettings[] settingsCopy = soundExpSettings.clone();

		for (SbxSoundExpProfileSettings settings_i : settings) 
		{
			if (settings_i.getProfileMode() == eqBandIndex) 
			{
				ArrayList<SbxSoundExpProfileSettingsMultiMode> modeList = this.dbHelper.getMultiModes(profileName, settings_i.getType(), settings_i.getProfileMode());

				if (modeList != null)
				{
					SbxSoundExpProfileSettingsMultiMode[] modes = new SbxSoundExpProfileSettingsMultiMode[modeList.size()];

					for (int m = 0; m < modeList.size(); m++)
						modes[m] = modeList.get(m);

					settings_i.setModes(modes);
				}

				SbxSoundExpProfileSettings settings_j = new SbxSoundExpProfileSettings();
				settings_j.copyFrom(settings_i);
			}

			int midIndex = SbxSoundProfileEqualizerSettings.MID_INDEX;

			// This pass runs once for every element of settings, so its work is repeated. The
			// result is the same each time.
			for (int i = 0; i < settings.length; i++) 
			{
				settingsCopy[i] = settings[i];
				SbxSoundExpProfileSettings settingsTemp = settings[i];

				if (settings[i].getType() == SbxSoundSettingType.EQUALIZER && settings[i].getProfileMode() == eqBandIndex) 
				{
					SbxSoundProfileEqualizerSettings eqSettings = settingsTemp.getEqualizerSettings();

					if (settingsTemp != null) 
					{
						// As in init, the entry at array position MID_INDEX is left unchanged.
						if (i != SbxSoundProfileEqualizerSettings.MID_INDEX) 
						{
							settingsTemp.setType(SbxSoundSettingType.EQUALIZER);

							if (eqSettings != null) 
							{
								settingsTemp.setEqualizerSettings(eqSettings);
								settingsTemp.setMaxValue(eqSettings.getMaxGain());
								settingsTemp.setMinValue(-eqSettings.getMaxGain());
								settingsTemp.setStepSize(eqSettings.getStepSize());
							}

							settingsTemp.setMultiMode(false);
							settingsCopy[i] = settingsTemp;
						}
					}
				}
			}
		}

		profileSettings.put(profileName, settingsCopy);
	}

	/**
	 * Saves the voice profile values to the database.
	 * 
	 * @param profileName
	 *				   the name of the sound experience profile
	 * @param values
	 *				   the values of the sound experience profile to be saved to the database
	 * @param selectedLightingIndex	
	 *				   the index of the selected lighting profile
	 * @see SbxSoundExpProfileSettings
	 */
	public void saveVoiceValues(String profileName, String values, int selectedLightingIndex)
	{
		StoredInstalledProfileVoiceValues data = new StoredInstalledProfileVoiceValues();

		if (profileName != null)
		{
			if (selectedLightingIndex != -1)
				data.setLightingIndex(selectedLightingIndex);

			data.setProfileName(profileName);

			if (values != null) 
				data.setValues(values);
			
			// Voice values are stored under the device's current profile mode.
			data.setProfileMode(((int)device.ACTIVE_OUTPUT_SOURCE_MASK));

			dbHelper.saveVoiceValues(data);
		} 
	}

	/**
	 * Renames the profile to a new name.
	 * @param oldProfileName
	 *				   the old name of the sound experience profile
	 * @param newProfileName
	 *				   the new name of the sound experience profile
	 * @param settings
	 *				   the list of {@code SbxSoundExpProfileSettings} that the sound profile has
	 * @see SbxSoundExpProfileSettings
	 */
	public void renameProfile(String oldProfileName, String newProfileName, SbxSoundExpProfileSettings[] settings) 
	{		
		//add new profile name
		profileSettings.put(newProfileName, settings);

		//remove old profile name
		profileSettings.remove(oldProfileName);
	}

	/**
	 * Saves sound experience profile settings into the list of profile settings.
	 * @param pName
	 *				   the name of the sound experience profile
	 * @param settings
	 *				   the list of {@code SbxSoundExpProfileSettings} that the sound profile has
	 * @see SbxSoundExpProfileSettings
	 */
	public void putProfile(String pName, SbxSoundExpProfileSettings[] settings) 
	{		
		// The array is cached as given, and later changes made through this class act on the
		// caller's objects.
		profileSettings.put(pName, settings);
	}

	/**
	 * Checks if a specified sound setting type is supported by the current connected SBX device.
	 * @param settingType
	 *				   the sound setting type to be checked
	 * @return true if {@code settingType} is supported by the SBX device;
	 *		   false otherwise
	 * @see SbxSoundSettingType
	 */
	public boolean isSupported(SbxSoundSettingType settingType) 
	{
		// A linear scan over the device-reported types.
		if (supportedTypes != null) 
		{
			for (Iterator<SbxSoundSettingType> it = supportedTypes.iterator(); it.hasNext(); )
			{
				if (it.next() == settingType)
					return true;
			}
		}
		return false;
	}

	/**
	 * Sets the sound profile settings to a new value.
	 * 
	 * @param profileName
	 *				   the name of the sound experience profile
	 * @param settingType
	 *				   the sound profile experience setting type
	 * @param value
	 *					 the value of the sound setting type to be set to
	 * @return true if the value was sent to the device; false if the device is not connected
	 * @throws ProfileNotFoundException
	 *					 if the specified profile {@code profileName} could not be found in the system
	 * @throws SoundSettingsNotSupportedException
	 *					 if the {@code settingType} is not supported 
	 * @see SbxSoundSettingType
	 */
	public boolean setSoundSetting(String profileName, SbxSoundSettingType settingType, float value) throws ProfileNotFoundException, SoundSettingsNotSupportedException, SoundSettingsValueInvalidException
	{
		boolean result = true;

		if (!isSupported(settingType))
			throw new SoundSettingsNotSupportedException("setSoundSettings FAILED. Sound settings type: " + settingType + " is NOT supported");

		SbxSoundExpProfileSettings[] settings = profileSettings.get(profileName);

		if (settings == null)
			throw new ProfileNotFoundException("setSoundSettings FAILED. Profile " + profileName + " NOT found");

		for (SbxSoundExpProfileSettings setting_i : settings)
		{
			if (setting_i.getType() == settingType)
			{
				// The value is cached and saved only after it is sent. When the device is
				// disconnected, false is returned and nothing changes.
				if (deviceManager != null && deviceManager.isRemoteConnected())
				{
					if (settingType.equals(SbxSoundSettingType.DOLBY))
						this.deviceManager.getRemoteManager().setParameters(new int[] {MODULEID.DOLBY_DIGITAL_DECODER.getCode()}, new int[] {DolbyControl.OPERATIONS.GET_DOLBY_SURROUND_UPMIXING.getValue()}, new float[] {value});
					else
					{
						this.deviceManager.getRemoteManager().setParameters(new int[] {MODULEID.PLAYBACK_MANAGER.getCode()}, new int[] {(int) defaultCommandIdFor(setting_i.getType()).getMask()}, new float[] {value});
					}

					setting_i.setValue(value);
					dbHelper.saveProfileSettings(profileName, setting_i);
				} 
				else
					result = false;

				return result;
			}
		}

		throw new SoundSettingsNotSupportedException("setSoundSettings FAILED. Sound settings type: " + settingType + " is NOT supported");
	}

	/**
	 * Sets the equalizer's settings.
	 * 
	 * @param profileName
	 *				   the name of the sound experience profile
	 * @param equalizerSettings
	 *				   the {@code SbxSoundProfileEqualizerSettings} 
	 * @return true if the gains were sent to the device; false if the device is not connected
	 * @throws SoundSettingsValueInvalidException
	 *					if equalizer's settings are not satisfactory
	 * @throws ProfileNotFoundException
	 *					if the specified profile {@code profileName} could not be found in the system
	 * @throws SoundSettingsNotSupportedException
	 *					if the equalizer is not supported 
	 */
 	public boolean setEqSettings(String profileName, SbxSoundProfileEqualizerSettings equalizerSettings) throws ProfileNotFoundException, SoundSettingsNotSupportedException, SoundSettingsValueInvalidException
	{
		boolean result = true;

		if (!isSupported(SbxSoundSettingType.EQUALIZER))
			throw new SoundSettingsNotSupportedException("setSoundSettings FAILED. Sound settings type: EQUALIZER is NOT supported");

		SbxSoundExpProfileSettings[] settings = profileSettings.get(profileName);

		if (equalizerSettings == null)
			throw new SoundSettingsValueInvalidException("setEQSettings FAILED. equalizerSettings is NULL");

		if (equalizerSettings.getGains() == null)
			throw new SoundSettingsValueInvalidException("setEQSettings FAILED. Array of gains is NULL");			
		
		if (equalizerSettings.getGains().length <= 0)
			throw new SoundSettingsValueInvalidException("setEQSettings FAILED. Array of gains is EMPTY");
		
		if (settings == null)
			throw new ProfileNotFoundException("setSoundSettings FAILED. Profile " + profileName + " NOT found");
		
		for (SbxSoundExpProfileSettings setting_i : settings)
		{
			// Only the equalizer entry for the device's current profile mode is used.
			if (setting_i.getType() == SbxSoundSettingType.EQUALIZER && setting_i.getProfileMode() == (int)device.ACTIVE_OUTPUT_SOURCE_MASK)
			{
				if (deviceManager != null && deviceManager.isRemoteConnected())
				{
					int[] moduleIds    = new int[equalizerSettings.getGains().length];
					int[] commandIds   = new int[equalizerSettings.getGains().length];

					// Gain i is sent as band i. For example, 10 gains go out as GAIN_0 to GAIN_9,
					// and any index from 10 up is sent as band 0.
					for (int i = 0; i < equalizerSettings.getGains().length; i++)
					{
						moduleIds[i]   = MODULEID.PLAYBACK_MANAGER.getCode();
						commandIds[i]  = commandIdFor(SbxSoundSettingType.EQUALIZER, i).getCode();
					}
				
					this.deviceManager.getRemoteManager().setParameters(moduleIds, commandIds, equalizerSettings.getGains());

					// Without a preset name, the gains are sent but the cache and database stay
					// unchanged.
					if(equalizerSettings.getPresetName() != null)
					{
						setting_i.setValue((float)(EQPreset.fromName(equalizerSettings.getPresetName()).getId()));
						dbHelper.saveProfileSettings(profileName, setting_i);
						
						// Only CUSTOM stores the gains themselves. Named presets store just the
						// preset code.
						if( equalizerSettings.getPresetName().equalsIgnoreCase(SbxSoundProfileEqualizerSettings.EQPreset.CUSTOM.getPresetName()))
						{
							SbxSoundProfileEqualizerSettings eq = setting_i.getEqualizerSettings();
							if (eq != null) 
							{
								eq.setGains(equalizerSettings.getGains());
								eq.setPreampGain(equalizerSettings.getPreampGain());
								eq.setOutputGain(equalizerSettings.getOutputGain());
								eq.setProfileMode((int)device.ACTIVE_OUTPUT_SOURCE_MASK);
							}
							
							// The enable state is sent again after the gains.
							setGraphicEqEnabled(setting_i.isEnabled() ? 1 : 0);
							dbHelper.saveEqualizerSettings(profileName, equalizerSettings);								
						}
	
						updateEqSettings(profileName, equalizerSettings);
					}
				} 
				else
					result = false;

				return result;
			}
		}

		throw new SoundSettingsNotSupportedException("setSoundSettings FAILED. Sound settings type: EQUALIZER is NOT supported");
	}
	/**
	 * Sets the voice FX settings.
	 * 
	 * @param profileName
	 *					 the name of the sound experience profile
	 * @param voiceId
	 *					 id for the voice profile
	 * @return true once the voice values were sent to the device
	 * @throws ProfileNotFoundException
	 *					 if the specified profile {@code profileName} could not be found in the system
	 * @throws SoundSettingsNotSupportedException
	 *					 if VOICEFX is not supported or the device is not connected
	 * @see SbxSoundSettingType
	 */
	public boolean setVoiceFxSettings(String profileName, String voiceId) throws ProfileNotFoundException, SoundSettingsNotSupportedException, SoundSettingsValueInvalidException
	{
		// VOICEFX must first have been reported by the device.
		if (!isSupported(SbxSoundSettingType.VOICEFX)) 
			throw new SoundSettingsNotSupportedException("setSoundSettings FAILED. Sound settings type: VOICEFX is NOT supported");

		SbxSoundExpProfileSettings[] settings = profileSettings.get(profileName);

		if (settings == null)
			throw new ProfileNotFoundException("setSoundSettings FAILED. Profile " + profileName + " NOT found");

		for (SbxSoundExpProfileSettings setting_i : settings)
		{
			if (setting_i.getType().equals(SbxSoundSettingType.VOICEFX))
			{
				// When disconnected, the loop goes on and the method ends with the not-supported
				// exception, not by returning false.
				if (deviceManager != null && deviceManager.isRemoteConnected())
				{
					SbxProfileVoiceSettings vs = dbHelper.getVoiceSettingsByName(voiceId);
					// Values are comma separated, with spaces allowed around commas. For example,
					// "1, 0.5,2" gives {1, 0.5, 2}. A non-numeric item throws
					// NumberFormatException before anything is sent.
					List<String> items = Arrays.asList(vs.getDescription().split("\\s*,\\s*"));

					float[] data = new float[items.size()];

					for (int i = 0; i < items.size(); i++) 
						data[i] = Float.parseFloat(items.get(i));

					int[] moduleIds    = new int[data.length];
					int[] commandIds   = new int[data.length];

					for (int i = 0; i < data.length; i++)
					{
						moduleIds[i]   = MODULEID.VOICE_INPUT_MANAGER.getCode();
						// Value i goes to voice parameter i, and indexes from 9 up map to
						// VOICE_FX_ENABLE.
						commandIds[i]  = voiceFxCommandFor(SbxSoundSettingType.VOICEFX, i).getCommandId();
					}

					this.deviceManager.getRemoteManager().setParameters(moduleIds, commandIds, data);

					setting_i.setVoiceSettings(vs);
					dbHelper.saveProfileSettings(profileName, setting_i);
					return true;
				}
			}
		}

		throw new SoundSettingsNotSupportedException("setSoundSettings FAILED. Sound settings type: VOICEFX is NOT supported");
	}
	
	/**
	 * Applies the voice morph {@code voiceId} to the profile, as setVoiceFxSettings does.
	 * @throws SoundSettingsValueInvalidException
	 *					 if no voice setting has that name
	 */
	public boolean applyVoiceMorph(String profileName, String voiceId) throws ProfileNotFoundException, SoundSettingsNotSupportedException, SoundSettingsValueInvalidException
	{
		if (dbHelper.getVoiceSettingsByName(voiceId) == null)
			throw new SoundSettingsValueInvalidException("applyVoiceMorph FAILED. Voice morph " + voiceId + " NOT found");

		return setVoiceFxSettings(profileName, voiceId);
	}

	/**
	 * Returns the default command ID for the specified {@code SbxSoundSettingType}.
	 * @param type
	 *				   the sound setting type
	 * @return the default command ID for the specified {@code SbxSoundSettingType} 
	 */
	public MALCOLMCOMMANDID defaultCommandIdFor(SbxSoundSettingType type)
	{
		// Passes -1 for the band, which selects band 0 for EQUALIZER.
		return commandIdFor(type, -1);
	}
	
	/**
	 * Returns the voice command ID for the specified {@code SbxSoundSettingType} and parameter index.
	 *
	 * @param type
	 *				   the sound setting type; only VOICEFX yields a voice command
	 * @param eqBandIndex
	 *				   the index of the voice parameter
	 * @return the command ID for the sound setting type and index
	 * @see MalcolmParamVoiceFX.MALCOLMVOICECOMMANDID
	 * @see SbxSoundSettingType
	 */
	public MalcolmParamVoiceFX.MALCOLMVOICECOMMANDID voiceFxCommandFor(SbxSoundSettingType type, int eqBandIndex)
	{
		MalcolmParamVoiceFX.MALCOLMVOICECOMMANDID command;

		if (type == SbxSoundSettingType.VOICEFX)
		{
			// Indexes outside 0 to 8 map to VOICE_FX_ENABLE.
			switch (eqBandIndex) 
			{
			case 0:  command = MalcolmParamVoiceFX.MALCOLMVOICECOMMANDID.VOICE_FX_ENABLE;			   break;
			case 1:
				command = MalcolmParamVoiceFX.MALCOLMVOICECOMMANDID.VOICE_FX_FORMAT_1_FREQUENCY;	 break;
			case 2:
				command = MalcolmParamVoiceFX.MALCOLMVOICECOMMANDID.VOICE_FX_FORMAT_2_FREQUENCY;	 break;
			case 3:
				command = MalcolmParamVoiceFX.MALCOLMVOICECOMMANDID.VOICE_FX_FORMAT_3_FREQUENCY; break;
			case 4:
				command = MalcolmParamVoiceFX.MALCOLMVOICECOMMANDID.VOICE_FX_PITCH_MODULATION;	break;
			case 5:
				command = MalcolmParamVoiceFX.MALCOLMVOICECOMMANDID.VOICE_FX_ENVELOPE_MODULATION; break;
			case 6:
				command = MalcolmParamVoiceFX.MALCOLMVOICECOMMANDID.VOICE_FX_PITCH_VARIABLITY;	 break;
			case 7:
				command = MalcolmParamVoiceFX.MALCOLMVOICECOMMANDID.VOICE_FX_QUIVER_DEPTH;		  break;
			case 8:
				command = MalcolmParamVoiceFX.MALCOLMVOICECOMMANDID.VOICE_FX_CONTOUR_DEPTH;		break;
			default: command = MalcolmParamVoiceFX.MALCOLMVOICECOMMANDID.VOICE_FX_ENABLE;			   break;
			}
		}
		else		 
			command = MalcolmParamVoiceFX.MALCOLMVOICECOMMANDID.UNKNOWN;

		return command;
	}

	/**
	 * Returns the profile's stored voice values from the database for a specified ID and profileId
	 * @param voiceId
	 *				   the id of the voice profile 
	 * @param profileId
	 *				   the ID of the specified profile
	 *
	 * @return the {@code StoredInstalledProfileVoiceValues} of the stored voice values
	 * @see StoredInstalledProfileVoiceValues
	 */
	public StoredInstalledProfileVoiceValues getStoredVoiceValues(String voiceId, int profileId)
	{
		return dbHelper.getVoiceValues(voiceId, profileId);
	}

	/**
	 * Returns the list of lighting profiles stored in the database. 
	 *
	 * @return the {@code ArrayList<SbxLightingProfile>} of the list of lighting profiles
	 * @see SbxLightingProfile
	 */
	public ArrayList<SbxLightingProfile> getLightingProfiles()
	{   	
		return dbHelper.getAllLightingProfiles();
	}

	/**
	 * Returns all the settings of a sound experience profile.
	 *
	 * @param profileName
	 *				   the name of the sound experience profile 
	 *			
	 * @return the {@code ArrayList<SbxSoundExpProfileSettings>} of all the settings of the profile
	 * @throws ProfileNotFoundException
	 *					 if the specified profile {@code profileName} could not be found in the system
	 * @see SbxSoundExpProfileSettings
	 */
	public ArrayList<SbxSoundExpProfileSettings> getAllSettings(String profileName) throws ProfileNotFoundException 
	{		
		SbxSoundExpProfileSettings[] soundExpSettings = profileSettings.get(profileName);

		if (soundExpSettings == null)
			throw new ProfileNotFoundException("getSoundSettingsList FAILED. Profile " + profileName + " NOT found");

		ArrayList<SbxSoundExpProfileSettings> list = new ArrayList<SbxSoundExpProfileSettings>();

		// The list is new, but its elements are the cached objects.
		for (SbxSoundExpProfileSettings setting_i : soundExpSettings)
			list.add(setting_i);

		return list;
	}

	/**
	 * Enables and disables the Graphic Equalizer
	 * <ul>
	 * <li> 0 for disabled</li>
	 * <li> 1 for enabled</li>
	 * </ul>
	 */
	public void setGraphicEqEnabled(int isEnable)
	{
		int[] moduleIds = new int[1];
		moduleIds[0] = MODULEID.PLAYBACK_MANAGER.getCode();

		int[] commandIds = new int[1];
		commandIds[0] = (int) MALCOLMCOMMANDID.GRAPHIC_EQ_ENABLE.getMask();

		float[] values   = new float[1];
		values[0] = isEnable;

		this.deviceManager.getRemoteManager().setParameters(moduleIds, commandIds, values);
	}

	/**
	 * Registers the sound experience profile broadcast receiver for receiving broadcast intents,
	 * if {@code registered} is false.
	 */
	public void registerReceivers()
	{
		// The flag keeps the receiver from being registered twice.
		if(!registered)
		{
			IntentFilter deviceFilter = new IntentFilter();
			deviceFilter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected");
			registerAppReceiver(deviceFilter);

			IntentFilter sndExpeFilter = new IntentFilter();
			sndExpeFilter.addAction("com.fennolor.logic.sbxapplogic.action.ACTION_MALCOLM_PROFILE_DATA_V2_UPDATED");
			sndExpeFilter.addAction("com.fennolor.logic.sbxapplogic.action.ACTION_MALCOLM_PROFILE_NAME_DATA_UPDATED");
			registerAppReceiver(sndExpeFilter);

			registered = true;
		}
	}

	private void registerAppReceiver(IntentFilter filter)
	{
		// From API 33, receivers registered at runtime must declare their export state. Not
		// exported means only broadcasts from this app are received.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			this.context.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			this.context.registerReceiver(broadcastReceiver, filter);
	}

	/**
	 * Enables and disables the LED profile.
	 * <ul>
	 * <li> 0 for disabled</li>
	 * <li> 1 for enabled</li>
	 * </ul>
	 */
	public void setLedEnabled(int isEnable)
	{        
		this.deviceManager.getRemoteManager().setLedState(OPERATIONS.SET_ENABLED.getCode(), isEnable);
	}

	/**
	 * Returns the sound experience profile settings for a specified profile. 
	 * @return the {@code SbxSoundExpProfileSettings[]} array of sound experience profile settings for a specified profile.
	 * @see SbxSoundExpProfileSettings
	 */
	public SbxSoundExpProfileSettings[] getProfileSettings(String profileName) 
	{		
		return profileSettings.get(profileName);
	}

	/**
	 * Unregisters all registered broadcast receivers.
	 */
	public void unregisterReceivers()
	{
		if(registered)
		{
			// A single call removes the receiver from both filters.
			this.context.unregisterReceiver(broadcastReceiver);
			registered = false;
		}
	}
	
	/**
	 * <p>
	 * Requests the SBX device for LED state.<br><br>
	 * Used only for LED profiles.
	 * <p>
	 */
	public void requestLedState(int id)
	{
		// The requests are sent in this order. Replies arrive asynchronously.
		this.deviceManager.getRemoteManager().requestLedEnabled(OPERATIONS.GET_ENABLED.getCode());

		this.deviceManager.getRemoteManager().requestLedMode(OPERATIONS.GET_LED_MODE.getCode(), id);

		this.deviceManager.getRemoteManager().requestLedCustomization(OPERATIONS.GET_LED_MODE_CUSTOMIZATION.getCode(), TARGET_TYPE.PROFILE.getCode(), id, CUSTOMIZATION.DIRECTION.getCode(), 1, 7);
		this.deviceManager.getRemoteManager().requestLedCustomization(OPERATIONS.GET_LED_MODE_CUSTOMIZATION.getCode(), TARGET_TYPE.PROFILE.getCode(), id, CUSTOMIZATION.SPEED.getCode(),     1, 7);

		this.deviceManager.getRemoteManager().requestLedProfileName(OPERATIONS.GET_LED_PROFILE_NAME.getCode(), id);
		this.deviceManager.getRemoteManager().requestLedCustomization(OPERATIONS.GET_LED_MODE_CUSTOMIZATION.getCode(), TARGET_TYPE.PROFILE.getCode(), id, CUSTOMIZATION.COLOUR.getCode(),    1, 7);
	}
	
	/**
	 * @exclude
	 */
	public class SoundSettingsValueInvalidException extends Exception
	{
		public SoundSettingsValueInvalidException(String string) {
			super(string);
		}
	}
	/**
	 * @exclude
	 */
	public class SoundSettingsNotSupportedException extends Exception
	{
		public SoundSettingsNotSupportedException(String string) {
			super(string);
		}
	}
	/**
	 * @exclude
	 */
	public class ProfileNotFoundException extends Exception
	{
		public ProfileNotFoundException(String string) {
			super(string);
		}
	}
}
