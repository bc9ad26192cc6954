/*
 * Keeps the app's local sound profiles in step with the profile slots of the connected device,
 * using broadcasts for device replies and delayed handler messages to space out requests. Setup
 * loads local profiles from the database into profilesByName and registers the receivers. A
 * profile-info broadcast rebuilds deviceProfiles and schedules a name request and a data request
 * for each slot. Name replies link device slots to local profiles, data replies become stored
 * settings, and the active-profile reply sets every state and reports readiness. The public
 * operations (add, rename, remove, activate, install, uninstall, replace) write settings to device
 * slots and update the map and database, sharing profilesByName, deviceProfiles and
 * scratchSlotIndex.
 */
package com.fennolor.logic.sbxapplogic.SoundExperience;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.fennolor.lib.protocolmgr.definitions.DolbyControl;
import com.fennolor.lib.protocolmgr.definitions.MalcolmModuleID;
import com.fennolor.lib.protocolmgr.definitions.MalcolmParamVoiceFX;
import com.fennolor.lib.protocolmgr.definitions.MalcolmProfileData;
import com.fennolor.lib.protocolmgr.definitions.MalcolmProfileInformation;
import com.fennolor.lib.protocolmgr.definitions.SpeakerOutputTarget;
import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.MalcolmProfileInfoItem;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SbxSoundExpProfileManager {

    /**
     * The single shared manager. Only the three-argument getInstance creates it and only
     * recreateInstance replaces it, so the two-argument getInstance returns null until one of
     * those has run.
     */
    private static SbxSoundExpProfileManager instance = null;
    /**
     * Static flag set when the manager is created and on connect, disconnect, connection-state,
     * refresh and profile-info broadcasts; the active-profile reply clears it. While it is set,
     * resume clears the device caches and asks the device for its active profile.
     */
    public static boolean refreshPending = false;
    private SbxSoundExpProfileDBHelper dbHelper;
    private final String logTag = SbxSoundExpProfileManager.class.getName();

    private final boolean enableProfileSync = true;
    /**
     * Read by createProfile and renameProfile: when true, a new profile gets copies of the active
     * profile's settings and a renamed profile has its stored settings moved to the new name.
     */
    private final boolean enableSettingSync = true;
    private final boolean enableVoiceSync = true;

    private final long timeoutMs = 30000L;

    private final int slotLimit = 42;
    private SbxLightingProfile lightingProfile = null;

    private boolean managerReadyPending = false;

    // message identifications
    private int itemDelayMs = 600;
    /**
     * Delay for the profile-list refresh and the MSG_REFRESH_ACTIVE message; itemDelayMs above
     * spaces out the per-slot requests instead. Both go through scheduleMessage, which drops an
     * earlier pending message of the same kind, so a burst of triggers ends in one request.
     */
    private int delayMs = 500;
    /**
     * Handler message codes. For MSG_UPDATE_ITEM, MSG_GET_ITEM and MSG_SET_ITEM the handler reads
     * the slot position from arg1; the others carry no argument.
     */
    private final int MSG_UPDATE_ITEM = 1001;
    private final int MSG_GET_ITEM = 1002;
    private final int MSG_REFRESH_PROFILES = 1003;
    private final int MSG_REFRESH_ACTIVE = 1004;
    private final int MSG_NOTIFY_ALL = 1005;
    private final int MSG_WAIT_TIMEOUT = 1006;
    private final int MSG_SET_ITEM = 1007;
    private final int MSG_RESERVED = 1008;

    /**
     * Preset builder used only by loadPresetSettings to produce the settings of the built-in
     * profiles.
     */
    private SqliteDatabaseAvenger avenger = SqliteDatabaseAvenger.getInstance();

    /**
     * Local profiles keyed by name. Insertion order matters: createProfile puts a new profile
     * first, and removeProfile picks the entry after, or before, the removed one to activate.
     */
    private LinkedHashMap<String, SbxSoundExpProfile> profilesByName = null;
    /**
     * Device-side profiles, one per slot seen in profile-info or name replies. Lookups by slot go
     * through findDeviceProfileBySlot, but the modify and association handlers and
     * syncDeviceProfiles use list position as the slot index, so entries are expected to be
     * appended in slot order.
     */
    private ArrayList<SbxSoundExpProfile> deviceProfiles = null;
    /**
     * One empty settings object per slot that sent data; only its size is logged, and
     * clearDeviceCaches empties it.
     */
    private LinkedHashMap<Integer, SbxSoundExpProfileSettings> settingsBySlot = null;

    /**
     * Slot used for activating a profile that is not installed. initialize sets it to 5;
     * refreshProfileInfo moves it to the slot whose info item has flag bit 0 set.
     */
    private int scratchSlotIndex = SbxSoundExpProfile.UNSET_VALUE;
    /**
     * Counter handed out as the descriptor subtype of each profile made by createProfile, then
     * increased by one.
     */
    private int nextProfileIndex = SbxSoundExpProfile.UNSET_VALUE;

    private SbxDeviceManager deviceManager = null;
    private SbxDevice device = null;
    private SbxSoundExpProfileSettingsManager settingsManager = null;
    private Context context = null;

    /**
     * Guards resume and pause so the receiver is registered and unregistered at most once per
     * cycle.
     */
    private boolean receiverRegistered = false;
    /**
     * Listeners told about profile changes; setUpdateListener keeps a single entry here.
     */
    private ArrayList<OnSbxSoundExpProfileUpdateListener> updateListeners = new ArrayList<OnSbxSoundExpProfileUpdateListener>();
    private OnSbxSoundExpProfileUpdateListener managerReadyListener = null;

    ArrayList<SbxLightingProfile> lightingProfiles = new ArrayList<>();
    /**
     * Voice presets from the database. applyProfileData compares the device's voice values with
     * the comma-separated numbers in each preset's description to find the preset in use.
     */
    private ArrayList<SbxProfileVoiceSettings> voiceSettings = new ArrayList<>();

    /**
     * Equalizer values gathered by command id. The full data reply handler clears this map before
     * each slot, but the effect-refresh handler does not, so effect packets merge into the values
     * already held.
     */
    HashMap<Integer, Float> effectValues = new HashMap<>();
    /**
     * Voice values gathered by command id for commands 10 to 18 of the voice module; cleared with
     * effectValues before each full slot data reply.
     */
    HashMap<Integer, Float> voiceValues = new HashMap<>();
    /**
     * Effect parameters kept across effect-refresh broadcasts, at most one per (module, command)
     * pair, so each apply sees the latest value of every pair received so far.
     */
    private ArrayList<MalcolmParamData> pendingParams = new ArrayList<>();

    /**
     * Kind of helper manager that getManager returns; only SOUND_SETTINGS yields an object, every
     * other value gives null.
     */
    public enum ManagerType {
        UNKNOWN,
        SOUND_SETTINGS,
        VOICE_SETTINGS,
        DOLBY_SETTINGS
    };

    /**
     * Thrown by getProfile, getProfilesByType and getProfilesByState when nothing matches. As a
     * non-static inner class it can only be created through a manager instance.
     */
    public class ProfileNotFoundException extends Exception {
        public ProfileNotFoundException(String errorMessage) {
            super(errorMessage);
        }
    }

    /**
     * Callbacks for the UI. onProfileUpdated is sent per changed profile with DEVICE or LOCAL
     * storage, onProfilesLoaded once after setup with every local profile, and onManagerReady with
     * true after the active-profile reply and false after a profile-info refresh.
     */
    public interface OnSbxSoundExpProfileUpdateListener {
        void onProfileUpdated(SbxSoundExpProfile profile, SbxSoundExpProfile.State state, SbxSoundExpProfile.Storage storage);
        void onProfilesLoaded(ArrayList<SbxSoundExpProfile> profiles, SbxSoundExpProfile.Type type, SbxSoundExpProfile.Storage storage);
        void onManagerReady(boolean partialData);
    }

    /**
     * Returns the existing manager without creating one; the arguments are ignored, so this is
     * null until the three-argument overload has run.
     */
    public static SbxSoundExpProfileManager getInstance(SbxDeviceManager deviceManager, Context context) {
        return instance;
    }

    /**
     * Creates the manager on first use and marks a refresh pending; later calls return the same
     * object and ignore their arguments.
     */
    public static SbxSoundExpProfileManager getInstance(SbxDeviceManager deviceManager, Context context, SbxSoundExpProfileDBHelper dbHelper) {
        if (instance == null) {
            instance = new SbxSoundExpProfileManager(deviceManager, context, dbHelper);
            refreshPending = true;
        }
        return instance;
    }

    private SbxSoundExpProfileManager() { }

    private SbxSoundExpProfileManager(SbxDeviceManager deviceManager, Context context, SbxSoundExpProfileDBHelper dbhelper) {
        initialize(deviceManager, context, dbhelper);
    }

    /**
     * Replaces an existing manager: the old one is paused so its receivers are unregistered before
     * the new one registers its own. With no existing manager nothing is built and null is
     * returned.
     */
    public static SbxSoundExpProfileManager recreateInstance(SbxDeviceManager deviceManager, Context context, SbxSoundExpProfileDBHelper dbhelper) {
        if (instance != null) {
            instance.pause();
            instance = new SbxSoundExpProfileManager(deviceManager, context, dbhelper);
            refreshPending = true;
        }
        return instance;
    }

    /**
     * Maps a database error to the profile error reported by the public operations.
     * DATABASE_IS_ALREADY_CREATED and any value not listed give UNKNOWN; RECORD_* errors map to
     * the matching PROFILE_* errors.
     */
    private SbxSoundExpProfile.OperationError toProfileError(SbxSoundExpProfileDBHelper.OperationError error){

        SbxSoundExpProfile.OperationError result = SbxSoundExpProfile.OperationError.UNKNOWN;

        if (error == SbxSoundExpProfileDBHelper.OperationError.DATABASE_IS_ALREADY_CREATED){
            result = SbxSoundExpProfile.OperationError.UNKNOWN;
        }
        else if (error == SbxSoundExpProfileDBHelper.OperationError.OPERATION_NOT_SUPPORTED){
            result = SbxSoundExpProfile.OperationError.OPERATION_NOT_SUPPORTED;
        }
        else if (error == SbxSoundExpProfileDBHelper.OperationError.RECORD_IS_ALREADY_CREATED){
            result = SbxSoundExpProfile.OperationError.PROFILE_IS_ALREADY_CREATED;
        }
        else if (error == SbxSoundExpProfileDBHelper.OperationError.UPDATE_RECORD_ERROR_MISSING_INFO){
            result = SbxSoundExpProfile.OperationError.ARGUMENTS_INCORRECT;
        }
        else if (error == SbxSoundExpProfileDBHelper.OperationError.RECORD_NOT_FOUND){
            result = SbxSoundExpProfile.OperationError.PROFILE_NOT_FOUND;
        }
        else if (error == SbxSoundExpProfileDBHelper.OperationError.NO_ERROR){
            result = SbxSoundExpProfile.OperationError.NO_ERROR;
        }

        return result;
    }

    /**
     * Created with no looper argument, so it runs on the looper of the thread that builds the
     * manager, which must have one; every delayed request and the initial listener notice run
     * there.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                // Asks the device for the profile data of the slot at position arg1.
                case MSG_UPDATE_ITEM: {
                    requestProfileItem(msg.arg1);
                    break;
                }

                // Links the slot at position arg1 to its local profile and asks for the slot's
                // name.
                case MSG_GET_ITEM: {
                    refreshProfileItem(msg.arg1);
                    break;
                }

                // Asks the device again for its slot list; the data handler schedules this after
                // the last slot's data arrives.
                case MSG_REFRESH_PROFILES: {
                    requestProfileList();
                    break;
                }

                // Schedules the name and data requests for every slot.
                case MSG_REFRESH_ACTIVE: {
                    scheduleAllItems();
                    break;
                }

                // Listeners get a fresh list of the current local profiles, so later map changes
                // do not alter what they were handed.
                case MSG_NOTIFY_ALL: {
                    if (profilesByName != null) {
                        ArrayList<SbxSoundExpProfile> profiles = new ArrayList<SbxSoundExpProfile>();
                        profiles.addAll(profilesByName.values());

                        for (OnSbxSoundExpProfileUpdateListener listener : updateListeners) {
                            listener.onProfilesLoaded(profiles, SbxSoundExpProfile.Type.ALL, SbxSoundExpProfile.Storage.LOCAL);
                        }
                    }
                    break;
                }

                // Only clears the pending flag and logs; no listener is called here.
                case MSG_WAIT_TIMEOUT: {
                    managerReadyPending = false;
                    Log.debug(logTag, "WAIT FOR MANAGER READY TIMEOUT -> notify clients that not all replies received");
                    break;
                }

                case MSG_SET_ITEM: {
                    requestProfileItemInfo(msg.arg1);
                    break;
                }

                default: {
                    break;
                }

            }
        }
    };

    /**
     * Removes any pending message with this id before posting, so repeated calls within the delay
     * restart the timer and only the last one fires.
     */
    private void scheduleMessage(int msgId, int delayMs)
    {
        if (handler != null) {
            handler.removeMessages(msgId);
            handler.sendMessageDelayed(handler.obtainMessage(msgId), delayMs);
        }
    }

    /**
     * Unlike scheduleMessage this does not remove earlier messages, because every slot needs its
     * own message with its own position in arg1.
     */
    private void sendMessageWithArg(int arg1, int msgId, int delayMs)
    {
        if (handler != null) {
            Message msg = new Message();
            msg.what = msgId;
            msg.arg1 = arg1;
            handler.sendMessageDelayed(msg, delayMs);
        }
    }

    /**
     * Replaces the entry for the same module (channel) and command (band), then appends the new
     * one at the end. As every add goes through here, at most one entry matches. Example:
     * [(150,7,1),(150,8,3)] plus (150,7,0) gives [(150,8,3),(150,7,0)].
     */
    private void addPendingParam(MalcolmParamData paramData){
        if (pendingParams.size() > 0){
            for (int i = 0 ; i < pendingParams.size(); i++){
                if (pendingParams.get(i).getChannel() == paramData.getChannel()
                        && pendingParams.get(i).getBand() == paramData.getBand()){
                    pendingParams.remove(i);
                }
            }
        }

        pendingParams.add(paramData);
    }

    /**
     * For a named, non-scratch slot, finds the local profile with the device name and the item's
     * descriptor type and subtype. A match is copied into the device entry, which gets the slot
     * index and is saved to the database; with no match a CUSTOM entry is added to the map only. A
     * scratch slot or unnamed slot changes nothing.
     */
    private void updateProfileFromItem(int index, MalcolmProfileInfoItem item) {
        // A scratch slot holds a temporarily activated profile, which must not be linked to a
        // local profile by slot.
        boolean isScratchSlot = ((index == scratchSlotIndex) && scratchSlotIndex != SbxSoundExpProfile.UNSET_VALUE);

        if (!isScratchSlot) {
            SbxSoundExpProfile profileFromDevice = findDeviceProfileBySlot(index);

            if ((profileFromDevice != null) && (profileFromDevice.getName() != null)) {
                // Lookup by equal name ignoring case or by prefix, filtered by descriptor type and
                // subtype when both are set.
                SbxSoundExpProfile cloudProfile = findProfile(profileFromDevice.getName(), item.type, item.subType);

                // A device profile with no local counterpart gets a new CUSTOM entry with the
                // personal artwork, named after the device profile.
                if (cloudProfile == null) {
                    cloudProfile = new SbxSoundExpProfile();
                    cloudProfile.setName(profileFromDevice.getName());
                    cloudProfile.setIconName("ic_personal_svg");
                    cloudProfile.setImage("img_personal");
                    cloudProfile.setBackgroundImage("img_background_personal");
                    cloudProfile.setSoundLabel("personal_sound");
                    cloudProfile.setCategory("personal");
                    cloudProfile.setDescType(127);
                    cloudProfile.setType(SbxSoundExpProfile.Type.CUSTOM);
                    profilesByName.put(profileFromDevice.getName(), cloudProfile);
                }
                else {
                    // The slot index is set after the copy so the device entry keeps this slot
                    // whatever the copy brought over.
                    profileFromDevice.copyFrom(cloudProfile);
                    profileFromDevice.setSlotIndex(index);
                    dbHelper.updateProfile(profileFromDevice);
                }
            }
        }
    }

    /**
     * Turns one set of device parameters into stored settings of the profile the database holds at
     * this slot; with no such profile nothing happens. The three arrays are parallel: entry x is
     * module paramIds[x], command commandIds[x], value values[x]. Each recognised entry becomes a
     * setting saved at once and gathered in loadedSettings; voice entries update the stored voice
     * preset; equalizer values become one equalizer setting; last, the gathered settings are
     * merged into the profile's stored list and saved for the current output.
     */
    private void applyProfileData(int index, int[] paramIds, int[] commandIds, float[] values){
        if (dbHelper != null){
            SbxSoundExpProfile profile = dbHelper.getProfileBySlot(index);
            if (profile != null){
                List<SbxSoundExpProfileSettings> loadedSettings = new ArrayList<>();
                StoredInstalledProfileVoiceValues storedVoiceValues = new StoredInstalledProfileVoiceValues();

                for (int x = 0; x < paramIds.length; x++) {
                    // Module 150 holds effect settings. Commands 9 to 20 are gathered for the
                    // equalizer: 9 is the enable flag and 11 to 20 are band values. The map is a
                    // field, so values from earlier effect updates are kept and merged.
                    if (paramIds[x] == 150) {
                        if (commandIds[x] >= 9 && commandIds[x] <= 20) {
                            effectValues.put(commandIds[x], values[x]);
                        }

                        switch (commandIds[x]) {
                            case 7: {
                                SbxSoundExpProfileSettings crystalizerEnableSettings = new SbxSoundExpProfileSettings();
                                crystalizerEnableSettings.setValue(values[x]);

                                // Enabled only when the value is exactly 1.0; any other value,
                                // such as 0.5, is kept as the value with the setting disabled.
                                if (values[x] == 1.0f) {
                                    crystalizerEnableSettings.setEnabled(true);
                                } else {
                                    crystalizerEnableSettings.setEnabled(false);
                                }

                                crystalizerEnableSettings.setType(SbxSoundExpProfileSettings.SbxSoundSettingType.CRYSTALIZER_ENABLE);
                                crystalizerEnableSettings.setSwitchable(true);
                                // Every setting built here is tagged with the current output mask,
                                // which the merge below compares so settings of one output never
                                // replace those of another.
                                crystalizerEnableSettings.setDeviceMode((int) device.ACTIVE_OUTPUT_SOURCE_MASK);
                                dbHelper.saveProfileSettings(profile.getName(), crystalizerEnableSettings);
                                loadedSettings.add(crystalizerEnableSettings);
                                break;
                            }

                            case 8: {
                                SbxSoundExpProfileSettings crystalizerStatusSettings = new SbxSoundExpProfileSettings();
                                crystalizerStatusSettings.setValue(values[x]);
                                crystalizerStatusSettings.setEnabled(true);
                                crystalizerStatusSettings.setType(SbxSoundExpProfileSettings.SbxSoundSettingType.CRYSTALIZER);
                                crystalizerStatusSettings.setSwitchable(false);
                                crystalizerStatusSettings.setDeviceMode((int) device.ACTIVE_OUTPUT_SOURCE_MASK);
                                dbHelper.saveProfileSettings(profile.getName(), crystalizerStatusSettings);
                                loadedSettings.add(crystalizerStatusSettings);
                                break;
                            }

                            case 112: {
                                SbxSoundExpProfileSettings svmSettings = new SbxSoundExpProfileSettings();
                                svmSettings.setValue(values[x]);
                                svmSettings.setEnabled(true);
                                svmSettings.setType(SbxSoundExpProfileSettings.SbxSoundSettingType.SVMPLUS_MODE);
                                svmSettings.setSwitchable(true);
                                svmSettings.setDeviceMode((int) device.ACTIVE_OUTPUT_SOURCE_MASK);
                                dbHelper.saveProfileSettings(profile.getName(), svmSettings);
                                loadedSettings.add(svmSettings);
                                break;
                            }

                            case 113: {
                                SbxSoundExpProfileSettings immSettings = new SbxSoundExpProfileSettings();
                                immSettings.setValue(values[x]);
                                immSettings.setEnabled(true);
                                immSettings.setType(SbxSoundExpProfileSettings.SbxSoundSettingType.IMMERSION_MODE);
                                immSettings.setSwitchable(true);
                                immSettings.setDeviceMode((int) device.ACTIVE_OUTPUT_SOURCE_MASK);
                                dbHelper.saveProfileSettings(profile.getName(), immSettings);
                                loadedSettings.add(immSettings);
                                break;
                            }

                            case 114: {
                                SbxSoundExpProfileSettings diaSettings = new SbxSoundExpProfileSettings();
                                diaSettings.setValue(values[x]);
                                diaSettings.setEnabled(true);
                                diaSettings.setType(SbxSoundExpProfileSettings.SbxSoundSettingType.DIALOGPLUS_MODE);
                                diaSettings.setSwitchable(true);
                                diaSettings.setDeviceMode((int) device.ACTIVE_OUTPUT_SOURCE_MASK);
                                dbHelper.saveProfileSettings(profile.getName(), diaSettings);
                                loadedSettings.add(diaSettings);
                                break;
                            }

                            default:
                                break;
                        }
                    } else {
                        if (paramIds[x] == 149) {

                            // Module 149 entries update the voice preset. Commands 10 to 18 are
                            // collected; command 4 is the noise-reduction value, saved right away
                            // with a null preset name.
                            storedVoiceValues.setProfileName(profile.getName());

                            if (commandIds[x] >= 10 && commandIds[x] <= 18) {
                                voiceValues.put(commandIds[x], values[x]);
                            } else if (commandIds[x] == 4) {
                                storedVoiceValues.setNoiseReduction((int) values[x]);
                                settingsManager.saveVoiceValues(profile.getName(), (String) null, storedVoiceValues.getNoiseReduction());
                            }

                            // When all nine commands 10 to 18 are present, the entry for 10 is
                            // dropped, leaving eight values to compare, the same count as a preset
                            // description minus its leading number.
                            if (voiceValues.size() == 9){
                                voiceValues.remove(Integer.valueOf(10));
                            }

                            // HashMap order is not the command order, which does not matter
                            // because both sides are sorted before comparing.
                            float[] deviceVoiceValues = new float[voiceValues.size()];
                            int i = 0;

                            for (Map.Entry<Integer, Float> entry : voiceValues.entrySet()) {
                                deviceVoiceValues[i] = entry.getValue();
                                i++;
                            }

                            // find the first voice preset whose values (without the leading entry) match the device values
                            SbxProfileVoiceSettings matchedVoiceSettings = null;

                            for (SbxProfileVoiceSettings profileVoiceSettings : voiceSettings) {
                                // Each preset description is parsed as comma-separated floats; the
                                // first number is dropped and the rest sorted, so the match is by
                                // the set of values, not their positions. Example: description "1,
                                // 3, 2" gives [2,3], which matches device values [3,2]. This block
                                // runs for every module-149 entry, so the last run sees all
                                // collected values.
                                List<String> listItems = Arrays.asList(profileVoiceSettings.getDescription().split("\\s*,\\s*"));
                                float[] floatValues = new float[listItems.size()];

                                for (int y = 0; y < listItems.size(); y++) {
                                    floatValues[y] = Float.parseFloat(listItems.get(y));
                                }

                                float[] copyValue = Arrays.copyOfRange(floatValues, 1, floatValues.length);
                                Arrays.sort(copyValue);
                                Arrays.sort(deviceVoiceValues);

                                if (Arrays.equals(copyValue, deviceVoiceValues)) {
                                    matchedVoiceSettings = profileVoiceSettings;
                                    break;
                                }
                            }

                            // Only a match changes the stored preset name; -1 is passed as the
                            // noise-reduction value, which writeProfileToDevice reads as none
                            // stored.
                            if (matchedVoiceSettings != null) {
                                storedVoiceValues.setPresetName(matchedVoiceSettings.getLabel());
                                Log.debug(logTag + " getPresetName: ", matchedVoiceSettings.getLabel());
                                settingsManager.saveVoiceValues(profile.getName(), storedVoiceValues.getPresetName(), -1);
                            }

                        } else if (paramIds[x] == 151) {
                            // Module 151 has one recognised command, 2, which becomes a switchable
                            // setting of its own type; other commands are ignored.
                            switch (commandIds[x]) {
                                case 2: {
                                    SbxSoundExpProfileSettings dolbySettings = new SbxSoundExpProfileSettings();
                                    dolbySettings.setValue(values[x]);
                                    dolbySettings.setEnabled(true);
                                    dolbySettings.setType(SbxSoundExpProfileSettings.SbxSoundSettingType.DOLBY);
                                    dolbySettings.setSwitchable(true);
                                    dolbySettings.setDeviceMode((int) device.ACTIVE_OUTPUT_SOURCE_MASK);
                                    dbHelper.saveProfileSettings(profile.getName(), dolbySettings);
                                    loadedSettings.add(dolbySettings);
                                    break;
                                }

                                default:
                                    break;
                            }
                        }
                    }
                }

                // An equalizer setting is built whenever any equalizer command has been collected,
                // whether from this call or an earlier effect packet. buildEqualizerSettings reads
                // the enable entry for command 9, so that entry must be among them.
                if (effectValues.size() > 0){
                    SbxSoundExpProfileSettings equalizerSettings = buildEqualizerSettings(effectValues, profile);

                    if (equalizerSettings != null){
                        loadedSettings.add(equalizerSettings);
                    }
                }

                // The profile's stored settings are used as the base. A profile with none falls
                // back to the settings of the neutral profile.
                SbxSoundExpProfileSettings[] settings = settingsManager.getProfileSettings(profile.getName());

                if (settings == null){
                    settings = settingsManager.getProfileSettings("neutral_profile");
                }

                // Merge: each stored setting whose type and device mode equal a fresh one is
                // replaced in place, so stored order is kept; fresh settings with no stored
                // counterpart are not added in this branch. Example: stored [EQUALIZER/2,
                // CRYSTALIZER/2] and fresh [CRYSTALIZER/2] give [EQUALIZER/2, the fresh
                // CRYSTALIZER]. When the neutral profile's settings were the base, they are saved
                // under this profile.
                if (settings != null && settings.length > 0){
                    List<SbxSoundExpProfileSettings> existingSettings = new ArrayList<>(Arrays.asList(settings));

                    for (int existingIndex = 0; existingIndex < existingSettings.size(); existingIndex++) {
                        for (int loadedIndex = 0; loadedIndex < loadedSettings.size(); loadedIndex++) {
                            if (existingSettings.get(existingIndex).getType().equals(loadedSettings.get(loadedIndex).getType())
                                    && existingSettings.get(existingIndex).getDeviceMode() == loadedSettings.get(loadedIndex).getDeviceMode()){
                                // Removing and re-adding at the same position keeps the setting
                                // where it was in the list.
                                existingSettings.remove(existingIndex);
                                existingSettings.add(existingIndex, loadedSettings.get(loadedIndex));
                            }
                        }
                    }

                    SbxSoundExpProfileSettings[] array = existingSettings.toArray(new SbxSoundExpProfileSettings[existingSettings.size()]);
                    // Saved for the current output mask only; settings of the other output stay as
                    // they were.
                    settingsManager.saveProfileSettings(profile.getName(), dbHelper, array, (int) device.ACTIVE_OUTPUT_SOURCE_MASK);
                    Log.debug(logTag, "current device mode: " + String.valueOf(device.ACTIVE_OUTPUT_SOURCE_MASK));
                }
                else{
                    // With neither stored nor neutral settings, only the settings just built are
                    // saved.
                    SbxSoundExpProfileSettings[] array = loadedSettings.toArray(new SbxSoundExpProfileSettings[loadedSettings.size()]);
                    settingsManager.saveProfileSettings(profile.getName(), dbHelper, array, (int) device.ACTIVE_OUTPUT_SOURCE_MASK);
                }
            }
        }
    }

    /**
     * Returns the first device entry whose slot index equals the argument, or null when the list
     * is missing or nothing matches.
     */
    private SbxSoundExpProfile findDeviceProfileBySlot(int index){
        SbxSoundExpProfile found = null;
        if (deviceProfiles != null){
            for (SbxSoundExpProfile profile : deviceProfiles) {
                if (profile.getSlotIndex() == index){
                    found = profile;
                    break;
                }
            }
        }
        return found;
    }

    // matches by reference, the name is expected to come from the same profile object
    private SbxSoundExpProfile findDeviceProfileByName(String name){
        SbxSoundExpProfile found = null;
        if (deviceProfiles != null){
            for (SbxSoundExpProfile profile : deviceProfiles) {
                if (profile.getName() != null && profile.getName() == name){
                    found = profile;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Name-only lookup: with both descriptor filters unset, the first local profile in map order
     * whose name equals the argument ignoring case or starts with it is returned. Example: "night"
     * finds "night_profile" unless an earlier profile also starts with "night".
     */
    private SbxSoundExpProfile findProfileByName(String profileName)
    {
        return findProfile(profileName, SbxSoundExpProfile.UNSET_VALUE, SbxSoundExpProfile.UNSET_VALUE);
    }

    /**
     * Walks profilesByName in insertion order. A name matches when equal ignoring case or when the
     * stored name starts with compName (case kept); a null name on either side never matches. The
     * descriptor filter applies only when both type and subtype are set, and a filtered-out
     * profile lets the search continue.
     */
    private SbxSoundExpProfile findProfile(String compName, int compDescriptorType, int compDescriptorSubType)
    {
        SbxSoundExpProfile found = null;
        if (profilesByName != null){
            for (SbxSoundExpProfile profile : profilesByName.values()) {
                if ((profile.getName() != null) && (compName != null) && (profile.getName().equalsIgnoreCase(compName) ||
                        profile.getName().startsWith(compName))){
                    if ((compDescriptorType != SbxSoundExpProfile.UNSET_VALUE) && (compDescriptorSubType != SbxSoundExpProfile.UNSET_VALUE)) {
                        if ((profile.getDescType() != compDescriptorType) || (profile.getDescSubType() != compDescriptorSubType)) {
                            continue;
                        }
                    }

                    found = profile;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Only while connected and with slot info present. The loop finds the info item at this
     * position, refreshes the slot's local link, then asks for the slot's data; the reply comes
     * back as the profile data broadcast handled in the receiver.
     */
    private void requestProfileItem(final int index)
    {
        if (deviceManager.isRemoteConnected()) {
            if ((device != null) && (device.profileInfoItems != null)) {
                Log.debug(logTag, "************");
                for (MalcolmProfileInfoItem item : device.profileInfoItems) {
                    // indexOf gives the position of the first equal item, which is how a slot
                    // position is derived from an info item throughout this class.
                    if (device.profileInfoItems.indexOf(item) == index){
                        Log.debug(logTag, " item.index: " + device.profileInfoItems.indexOf(item) +
                                " item.type: " + item.type +
                                ", item.subType: " + item.subType +
                                ", item.NumParams: " + item.numberParam +
                                ", item.isAutoSave: " + item.isAutoSave +
                                ", item.isCustomizable: " + item.isCustomizable +
                                ", item.isDefault: " + item.isDefault +
                                ", item.isUpdateAble: " + item.isUpdateAble +
                                ", item.flags: " + item.flags);
                        updateProfileFromItem(device.profileInfoItems.indexOf(item), item);

                        // Output type 4 reads the CURRENT_ACTIVE output, and every other type
                        // reads CURRENT_SPEAKER. requestActiveProfile uses the same split.
                        if (device.ACTIVE_OUTPUT_SOURCE_MASK == 4L){
                            deviceManager.getRemoteManager().requestProfileData(
                                    MalcolmProfileData.OPERATION.GET.getCode(),
                                    MalcolmProfileInformation.PROFILE_TYPE.DEVICE.getValue(),
                                    index,
                                    MalcolmProfileInformation.GENRE_OUTPUT_TYPE.CURRENT_ACTIVE.getValue());
                        }
                        else{
                            deviceManager.getRemoteManager().requestProfileData(
                                    MalcolmProfileData.OPERATION.GET.getCode(),
                                    MalcolmProfileInformation.PROFILE_TYPE.DEVICE.getValue(),
                                    index,
                                    MalcolmProfileInformation.GENRE_OUTPUT_TYPE.CURRENT_SPEAKER.getValue());
                        }
                        break;
                    }
                }

                Log.debug(logTag, "************");
            }
        }
    }

    /**
     * Links the slot at this position to its local profile and asks for its name; the reply
     * arrives as the name broadcast handled in the receiver. Does nothing when disconnected or
     * with no slot info.
     */
    private void refreshProfileItem(final int index)
    {
        if (deviceManager.isRemoteConnected()) {
            if ((device != null) && (device.profileInfoItems != null)) {
                for (MalcolmProfileInfoItem item : device.profileInfoItems) {
                    if (device.profileInfoItems.indexOf(item) == index){
                        updateProfileFromItem(device.profileInfoItems.indexOf(item), item);
                        deviceManager.getRemoteManager().requestProfileName(
                                false,
                                MalcolmProfileInformation.PROFILE_TYPE.DEVICE.getValue(),
                                index);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Asks the device for its profile slot list when connected; does nothing otherwise.
     */
    private void requestProfileList()
    {
        if (deviceManager.isRemoteConnected()) {
            deviceManager.getRemoteManager().requestProfileInfo(
                    MalcolmProfileInformation.OPERATION.GET.getCode(),
                    MalcolmProfileInformation.PROFILE_TYPE.DEVICE.getValue());
        }
    }

    /**
     * Requests are spaced out by (position + 1) * itemDelayMs, so with 600 ms item 0 goes at 600
     * ms and item 2 at 1800 ms. This keeps the requests from reaching the device all at once. Each
     * slot's name is asked for ahead of its data.
     */
    private void scheduleAllItems()
    {
        // Both messages carry the slot position as arg1 and are not de-duplicated, so calling this
        // twice queues both sets of requests.
        if (deviceManager.isRemoteConnected() && (device != null) && (device.profileInfoItems != null)) {
            for (MalcolmProfileInfoItem item : device.profileInfoItems) {
                sendMessageWithArg(device.profileInfoItems.indexOf(item), MSG_GET_ITEM, device.profileInfoItems.indexOf(item) * itemDelayMs);
                sendMessageWithArg(
                        device.profileInfoItems.indexOf(item),
                        MSG_UPDATE_ITEM,
                        (device.profileInfoItems.indexOf(item) + 1) * itemDelayMs);
            }
        }
    }

    /**
     * Links the slot at this position to its local profile and asks for the slot's association,
     * whose reply is the association broadcast handled in the receiver.
     */
    private void requestProfileItemInfo(final int index) {
        if (deviceManager.isRemoteConnected()){
            if ((device != null) && (device.profileInfoItems != null)){
                for (MalcolmProfileInfoItem item : device.profileInfoItems) {
                    if (device.profileInfoItems.indexOf(item) == index){
                        updateProfileFromItem(device.profileInfoItems.indexOf(item), item);
                        deviceManager.getRemoteManager().requestProfileAssociation(
                                MalcolmProfileInformation.PROFILE_TYPE.DEVICE.getValue(),
                                index);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Asks which slot is active, choosing the output view by mask as requestProfileItem does; the
     * reply is the active-profile broadcast.
     */
    private void requestActiveProfile()
    {
        if (deviceManager.isRemoteConnected()) {
            if (device.ACTIVE_OUTPUT_SOURCE_MASK == 4L){
                deviceManager.getRemoteManager().requestActiveProfile(MalcolmProfileInformation.OPERATION.GET.getCode(),
                        MalcolmProfileInformation.PROFILE_TYPE.DEVICE.getValue(),
                        MalcolmProfileInformation.GENRE_OUTPUT_TYPE.CURRENT_ACTIVE.getValue());
            }
            else{
                deviceManager.getRemoteManager().requestActiveProfile(MalcolmProfileInformation.OPERATION.GET.getCode(),
                        MalcolmProfileInformation.PROFILE_TYPE.DEVICE.getValue(),
                        MalcolmProfileInformation.GENRE_OUTPUT_TYPE.CURRENT_SPEAKER.getValue());
            }
        }
    }

    /**
     * Encodes as little-endian UTF-16 with no byte-order mark, two bytes per character for common
     * text. Example: "ab" becomes 4 bytes, 61 00 62 00.
     */
    private byte[] encodeNameUtf16(String name)
    {
        byte[] returnedName = null;

        returnedName = name.getBytes(Charset.forName("UTF-16LE"));

        return returnedName;
    }

    /**
     * Runs once per manager, inside the constructor. Order: store collaborators, create the
     * settings manager and local map, set the scratch slot and "no active profile", register
     * receivers through resume, load local profiles, post the list notice, then create the device
     * caches and load lighting and voice presets. resume asks for the active profile only if
     * refreshPending was already set, because the factories set it after the constructor returns.
     */
    private void initialize(SbxDeviceManager deviceManager, Context context, SbxSoundExpProfileDBHelper dbHelper)
    {
        Log.debug(logTag, "[setup]");
        this.deviceManager = deviceManager;
        this.device = deviceManager.getCurrentDevice();
        this.context = context;
        this.dbHelper = dbHelper;
        this.settingsManager = new SbxSoundExpProfileSettingsManager(deviceManager, context, this.dbHelper);
        this.profilesByName = new LinkedHashMap<String, SbxSoundExpProfile>();
        this.scratchSlotIndex = 5;
        // -1 means no active slot; refreshProfileInfo treats -1 as inactive for every slot.
        this.device.activeProfileIndex = -1;

        resume();

        // Each database profile is copied into a new object before going into the map. CUSTOM
        // profiles go in first; a later DEFAULT or ALL profile with the same name replaces the
        // value and keeps the earlier position.
        if (dbHelper.getProfilesByType(SbxSoundExpProfile.Type.CUSTOM) != null) {
            ArrayList<SbxSoundExpProfile> customProfiles = dbHelper.getProfilesByType(SbxSoundExpProfile.Type.CUSTOM);

            if (customProfiles != null) {
                for (SbxSoundExpProfile profile : customProfiles) {
                    SbxSoundExpProfile newProfile = new SbxSoundExpProfile();
                    newProfile.copyFrom(profile);
                    profilesByName.put(newProfile.getName(), newProfile);
                }
            }
        }

        if (dbHelper.getProfilesByType(SbxSoundExpProfile.Type.DEFAULT) != null) {
            ArrayList<SbxSoundExpProfile> defaultProfiles = dbHelper.getProfilesByType(SbxSoundExpProfile.Type.DEFAULT);

            if (defaultProfiles != null) {
                for (SbxSoundExpProfile profile : defaultProfiles) {
                    SbxSoundExpProfile newProfile = new SbxSoundExpProfile();
                    newProfile.copyFrom(profile);
                    profilesByName.put(newProfile.getName(), newProfile);
                }
            }
        } else {
            // When the database has no DEFAULT list, every profile is loaded instead.
            ArrayList<SbxSoundExpProfile> defaultProfiles = dbHelper.getProfilesByType(SbxSoundExpProfile.Type.ALL);

            if (defaultProfiles != null) {
                for (SbxSoundExpProfile profile : defaultProfiles) {
                    SbxSoundExpProfile newProfile = new SbxSoundExpProfile();
                    newProfile.copyFrom(profile);
                    profilesByName.put(newProfile.getName(), newProfile);
                }
            }
        }

        // Posted, not called, so a listener set right after getInstance returns on the same thread
        // still receives the loaded list.
        handler.sendMessage(handler.obtainMessage(MSG_NOTIFY_ALL));

        logProfiles();
        // Created after resume, whose cache clearing skips null lists.
        deviceProfiles = new ArrayList<SbxSoundExpProfile>();
        settingsBySlot = new LinkedHashMap<Integer, SbxSoundExpProfileSettings>();
        lightingProfiles = dbHelper.getAllLightingProfiles();
        voiceSettings = dbHelper.getAllVoiceSettings();

        if ((instance != null) && refreshPending && managerReadyListener != null){
            Log.debug(logTag,"[setup] sending false to onManagerReady ");
            managerReadyListener.onManagerReady(false);
        }
    }

    /**
     * Dispatches device replies by action name. Any exception thrown while handling one, such as a
     * bad cast or a missing extra, is caught and printed, so that broadcast stops but later ones
     * are handled.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            try {
                if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected")) {
                    Log.debug(logTag, "[mBroadcastListener] recv ACTION_ON_DEVICE_CONNECTED.");
                    // A new connection invalidates the cached slots, so they are cleared before
                    // the active profile is requested again.
                    refreshPending = true;
                    clearDeviceCaches();
                    requestActiveProfile();
                } else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected")) {
                    Log.debug(logTag, "[mBroadcastListener] recv ACTION_ON_DEVICE_DISCONNECTED.");
                    refreshPending = true;
                } else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnConnectionStateChanged")) {
                    Log.debug(logTag, "[mBroadcastListener] recv ACTION_ON_CONNECTION_STATE_CHANGED.");
                    refreshPending = true;
                } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE")) {
                    Log.debug(logTag, "[mBroadcastListener] recv ACTION_REFRESH_DEVICE");
                    refreshPending = true;
                } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_MALCOLM_ACTIVE_PROFILE")) {
                    Log.debug(logTag, "[mBroadcastListener] recv ACTION_REFRESH_MALCOLM_ACTIVE_PROFILE");
                    // The active-profile reply ends the pending refresh: states are recomputed
                    // from the active index, then the ready listener is told that full data is in.
                    refreshPending = false;

                    if (device != null) {
                        device.activeProfileReceived = true;
                    }

                    refreshActiveProfile();

                    if (managerReadyListener != null) {
                        managerReadyListener.onManagerReady(true);
                    }
                    Log.debug(logTag, "malcolm active profile index:" + String.valueOf(device.activeProfileIndex));
                } else if (action.equals("com.fennolor.logic.sbxapplogic.action.ACTION_MALCOLM_PROFILE_DATA_V2_UPDATED")) {
                    Log.debug(logTag, "[mBroadcastListener] recv ACTION_MALCOLM_PROFILE_DATA_V2_UPDATED.");

                    // Payload list: [data type, slot, genre mask, block size, block index,
                    // parameter count, module ids, command ids, values]; the three arrays are read
                    // only when the count is above zero.
                    ArrayList<Object> arrParams = (ArrayList<Object>) intent.getBundleExtra("BUNDLE_EXTRA").getSerializable("DATA");
                    int profileDataType = (int) arrParams.get(0);
                    int profileSlotIndex = (int) arrParams.get(1);
                    int genreMask = (int) arrParams.get(2);
                    int blockSize = (int) arrParams.get(3);
                    int blockIndex = (int) arrParams.get(4);
                    int numOfParams = (int) arrParams.get(5);
                    int[] paramIds = (numOfParams > 0) ? (int[]) arrParams.get(6) : null;
                    int[] commandIds = (numOfParams > 0) ? (int[]) arrParams.get(7) : null;
                    float[] values = (numOfParams > 0) ? (float[]) arrParams.get(8) : null;

                    SbxSoundExpProfileSettings getProfileSettings = new SbxSoundExpProfileSettings();
                    // Placeholder per slot; only the map size is logged.
                    settingsBySlot.put(profileSlotIndex, getProfileSettings);

                    Log.debug(logTag, "**************");
                    Log.debug(logTag, "Profile type: " + profileDataType + ", Profile slot index: " + profileSlotIndex +
                                    ", genreMask: " + genreMask + ", size: " + blockSize + ", blockIndex: " + blockIndex + ", numOfParams: " + numOfParams);

                    for (int i = 0; i < numOfParams; i++) {
                        Log.debug(logTag, "module ID: " + paramIds[i] + ", command ID: " + commandIds[i] +
                                ", values: " + String.format("%.2f", values[i]));
                    }

                    Log.debug(logTag, "size of SbxSoundExpProfileSettings: " + settingsBySlot.size());
                    Log.debug(logTag, "**************");

                    // A slot's data arrives whole, so no values of the slot before it are kept.
                    effectValues.clear();
                    voiceValues.clear();
                    applyProfileData(profileSlotIndex, paramIds, commandIds, values);

                    if (settingsBySlot != null){
                    }

                    // After the last slot's data (slot + 1 equals the info item count), the slot
                    // list is requested again after delayMs. Example: with 6 items, slot 5's reply
                    // triggers it.
                    if ((device.profileInfoItems != null) && (profileSlotIndex + 1) == device.profileInfoItems.size()){
                        scheduleMessage(MSG_REFRESH_PROFILES, delayMs);
                    }
                }

                else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_EFFECT_DATA")) {
                    Log.debug(logTag, "[mBroadcastListener] recv ACTION_REFRESH_EFFECT_DATA.");

                    // Payload list: [parameter count, additional packet count, module ids, command
                    // ids, values]. These values apply to the active slot, and each one replaces
                    // its pair in pendingParams.
                    ArrayList<Object> arrEffectParams = (ArrayList<Object>) intent.getBundleExtra("BUNDLE_EXTRA").getSerializable("DATA");
                    int numOfParams = (int) arrEffectParams.get(0);
                    int additionalPackets = (int) arrEffectParams.get(1);
                    int[] paramIds = (numOfParams > 0) ? (int[]) arrEffectParams.get(2) : null;
                    int[] commandIds = (numOfParams > 0) ? (int[]) arrEffectParams.get(3) : null;
                    float[] values = (numOfParams > 0) ? (float[]) arrEffectParams.get(4) : null;

                    SbxSoundExpProfileSettings getProfileSettings = new SbxSoundExpProfileSettings();
                    settingsBySlot.put(device.activeProfileIndex, getProfileSettings);

                    Log.debug(logTag, "**************");
                    Log.debug(logTag, "Profile slot index: " + device.activeProfileIndex +
                                    " numOfParams: " + numOfParams + "Additional packets: " + String.valueOf(additionalPackets));

                    for (int i = 0; i < numOfParams; i++) {
                        Log.debug(logTag, "module ID: " + paramIds[i] + ", command ID: " + commandIds[i] +
                                ", values: " + String.format("%.2f", values[i]));
                        MalcolmParamData paramData = new MalcolmParamData(paramIds[i], commandIds[i], values[i]);
                        addPendingParam(paramData);
                    }

                    Log.debug(logTag, "size of SbxSoundExpProfileSettings: " + settingsBySlot.size());
                    Log.debug(logTag, "**************");

                    // All pending pairs, not just this packet's, are flattened into parallel
                    // arrays (channel as module, band as command, gain as value), so the active
                    // profile is rebuilt from everything received so far.
                    int[] paramIdsFinal = new int[pendingParams.size()];
                    int[] commandIdsFinal = new int[pendingParams.size()];
                    float[] valuesFinal = new float[pendingParams.size()];
                    for (int i = 0; i < pendingParams.size(); i++) {
                        paramIdsFinal[i] = pendingParams.get(i).getChannel();
                        commandIdsFinal[i] = pendingParams.get(i).getBand();
                        valuesFinal[i] = pendingParams.get(i).getGain();
                    }

                    applyProfileData(device.activeProfileIndex, paramIdsFinal, commandIdsFinal, valuesFinal);
                }

                else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_MALCOLM_PROFILE_INFO")) {
                    Log.debug(logTag, "[mBroadcastListener] recv ACTION_REFRESH_MALCOLM_PROFILE_INFO.");
                    // The slot list is rebuilt first, then a refresh is marked pending and the
                    // ready listener hears false, since slot names and data are still on their
                    // way.
                    refreshProfileInfo();
                    refreshPending = true;

                    if (managerReadyListener != null) {
                        managerReadyListener.onManagerReady(false);
                    }
                }

                else if (action.equals("com.fennolor.logic.sbxapplogic.action.ACTION_MALCOLM_PROFILE_NAME_DATA_UPDATED")) {
                    Log.debug(logTag, "[mBroadcastListener] recv ACTION_MALCOLM_PROFILE_NAME_DATA_UPDATED.");

                    // Payload list: [data type, slot, character count, name bytes, short-name
                    // flag].
                    ArrayList<Object> arrProfileNameData = (ArrayList<Object>) intent.getBundleExtra("BUNDLE_EXTRA").getSerializable("DATA");
                    int profileDataType = (int) arrProfileNameData.get(0);
                    int profileSlotIndex = (int) arrProfileNameData.get(1);
                    int totalName = (int) arrProfileNameData.get(2);
                    byte[] profileNameUnicodeChar = (byte[]) arrProfileNameData.get(3);
                    boolean isShortName = (boolean) arrProfileNameData.get(4);

                    // A slot seen for the first time gets a new device entry appended to
                    // deviceProfiles.
                    SbxSoundExpProfile deviceProfileFromSlotIndex = findDeviceProfileBySlot(profileSlotIndex);
                    if (deviceProfileFromSlotIndex == null) {
                        deviceProfileFromSlotIndex = new SbxSoundExpProfile();
                        deviceProfiles.add(deviceProfileFromSlotIndex);
                    }

                    deviceProfileFromSlotIndex.setSlotIndex(profileSlotIndex);
                    Charset charsetUnicode;
                    // The encoding is chosen from bytes per character: 10 bytes for 5 characters
                    // gives 2, so UTF-16LE; 5 bytes for 5 characters gives UTF-8. A zero character
                    // count throws ArithmeticException, which the outer catch handles.
                    boolean isUtf16 = ((profileNameUnicodeChar.length / totalName) == 2);

                    if (isUtf16) {
                        charsetUnicode = Charset.forName("UTF-16LE");
                    }
                    else {
                        charsetUnicode = Charset.forName("UTF-8");
                    }

                    // A short name sets only the short name and leaves the full name alone.
                    if (isShortName) {
                        deviceProfileFromSlotIndex.setShortName(new String(profileNameUnicodeChar, charsetUnicode));
                    } else {
                        try {
                            // When a local profile's longer name starts with the device name, the
                            // device entry takes the local full name. Example: device "night_pro"
                            // with local "night_profile" gives "night_profile"; otherwise the
                            // device string is used as is.
                            SbxSoundExpProfile existingProfile = getProfile(new String(profileNameUnicodeChar, charsetUnicode));

                            if (existingProfile != null && existingProfile.getName() != null
                                    && existingProfile.getName().length() > (new String(profileNameUnicodeChar, charsetUnicode)).length()
                                    && existingProfile.getName().startsWith(new String(profileNameUnicodeChar, charsetUnicode))) {
                                deviceProfileFromSlotIndex.setName(existingProfile.getName());
                            } else {
                                deviceProfileFromSlotIndex.setName(new String(profileNameUnicodeChar, charsetUnicode));
                            }
                        } catch (ProfileNotFoundException e) {
                            // With no local match, the device string becomes both name and short
                            // name.
                            deviceProfileFromSlotIndex.setName(new String(profileNameUnicodeChar, charsetUnicode));
                            deviceProfileFromSlotIndex.setShortName(new String(profileNameUnicodeChar, charsetUnicode));
                        }
                    }

                    Log.debug(logTag, "**************");
                    Log.debug(logTag, "Profile type: " + profileDataType + ", Profile index: " + deviceProfileFromSlotIndex.getIndex() +
                            ", slot index: " + deviceProfileFromSlotIndex.getSlotIndex() + ", totalCount: " + totalName +
                            ", profileNameUnicodeChar.len:" + (profileNameUnicodeChar.length) + ", name: " + new String(profileNameUnicodeChar, charsetUnicode) + ", isShortName: " + isShortName);
                    Log.debug(logTag, "**************");

                    // Local profiles are brought in line with the renamed device entry before
                    // listeners hear about the entry.
                    syncDeviceProfiles();

                    for (OnSbxSoundExpProfileUpdateListener listener : updateListeners) {
                        listener.onProfileUpdated(deviceProfileFromSlotIndex, deviceProfileFromSlotIndex.getState(), SbxSoundExpProfile.Storage.DEVICE);
                    }

                    logProfiles();
                }

                else if (action.equals("com.fennolor.logic.sbxapplogic.action.ACTION_MODIFY_MALCOLM_PROFILE_DATA")) {
                    Log.debug(logTag, "[mBroadcastListener] recv ACTION_MODIFY_MALCOLM_PROFILE_DATA.");

                    // Payload sits under the "MODIFY_PARAM" extra: [event, slot]. Event 1 re-asks
                    // the slot's name. Events for slot 5 go no further; for other slots the entry
                    // at that list position is used, and event 0 marks its local profile
                    // NOT_INSTALLED with no slot and install flag 0, then syncs and saves it.
                    ArrayList<Object> arrProfileData = (ArrayList<Object>) intent.getBundleExtra("MODIFY_PARAM").getSerializable("DATA");
                    int eventValue = (int) arrProfileData.get(0);
                    int eventSlot = (int) arrProfileData.get(1);

                    if (eventValue == 1){
                        refreshProfileItem(eventSlot);
                    }

                    if (eventSlot != 5){
                        SbxSoundExpProfile eventProfile = deviceProfiles.get(eventSlot);

                        if (eventProfile != null){
                            SbxSoundExpProfile cloudProfile = profilesByName.get(eventProfile.getName());

                            if (cloudProfile != null && eventValue == 0){
                                cloudProfile.setState(SbxSoundExpProfile.State.NOT_INSTALLED);
                                cloudProfile.setSlotIndex(SbxSoundExpProfile.UNSET_VALUE);
                                cloudProfile.setInstallFlag(0);
                                profilesByName.put(cloudProfile.getName(), cloudProfile);
                                syncDeviceProfiles();
                                dbHelper.updateProfile(cloudProfile);
                            }

                            for (OnSbxSoundExpProfileUpdateListener listener : updateListeners) {
                                listener.onProfileUpdated(eventProfile, eventProfile.getState(), SbxSoundExpProfile.Storage.DEVICE);
                            }
                        }
                    }
                }

                else if (action.equals("com.fennolor.logic.sbxapplogic.action.ACTION_MALCOLM_PROFILE_ASSOCIATION")) {
                    Log.debug(logTag, "[mBroadcastListener] recv ACTION_MALCOLM_PROFILE_ASSOCIATION.");

                    // Payload list: [genre mask, first slot, second slot, association]. When the
                    // first slot is not -1, the local profile of the device entry at that list
                    // position records the second slot as its associated slot and is saved.
                    ArrayList<Object> arrAssociateData = (ArrayList<Object>) intent.getBundleExtra("BUNDLE_EXTRA").getSerializable("DATA");
                    int genreMask = (int) arrAssociateData.get(0);
                    int profile1Slot = (int) arrAssociateData.get(1);
                    int profile2Slot = (int) arrAssociateData.get(2);
                    int association = (int) arrAssociateData.get(3);

                    if (profile1Slot != -1){
                        SbxSoundExpProfile eventProfile = deviceProfiles.get(profile1Slot);

                        if (eventProfile != null){
                            SbxSoundExpProfile cloudProfile = profilesByName.get(eventProfile.getName());

                            if (cloudProfile != null){
                                cloudProfile.setAssociatedSlot(profile2Slot);
                                profilesByName.put(cloudProfile.getName(), cloudProfile);
                                dbHelper.updateProfile(cloudProfile);
                            }
                        }
                    }
                }

                else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_OUTPUT_TARGET")) {
                    // Only logged; the output target is not stored here.
                    Log.debug(logTag, "[mBroadcastListener] recv ACTION_REFRESH_OUTPUT_TARGET.");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void logProfiles()
    {
        Log.debug(logTag, "##############");
        Log.debug(logTag, "scratch slot index: " + scratchSlotIndex);
        if (profilesByName != null) {
            for (SbxSoundExpProfile profile : profilesByName.values()) {
                Log.debug(logTag, "profile name: " + profile.getName() +
                                ", shortname: " + profile.getShortName() +
                                ", type: " + profile.getType() +
                                ", state: " + profile.getState() +
                                ", index: " + profile.getIndex() +
                                ", slot index: " + profile.getSlotIndex() +
                                ", descType: " + profile.getDescType() +
                                ", descSubType: " + profile.getDescSubType() +
                                ", isModifiable: " + profile.isModifiable());
            }
        }
        Log.debug(logTag, "##############");
    }

    /**
     * Skipped when the list is null, the active slot is unset, or the active slot is the scratch
     * slot. Local profiles keep their installed status and gain or lose the active part by slot
     * match, and each is saved. Device entries become ACTIVATED_AND_INSTALLED on the active slot
     * and INSTALLED elsewhere. Example: active slot 2, local profile INSTALLED at slot 2 becomes
     * ACTIVATED_AND_INSTALLED; one ACTIVATED_AND_INSTALLED at slot 3 becomes INSTALLED.
     */
    private void updateActiveStates(ArrayList<SbxSoundExpProfile> profiles, int activeSlotIndex, boolean isCloudProfiles)
    {
        if ((profiles != null) && (activeSlotIndex != SbxSoundExpProfile.UNSET_VALUE) &&
                (scratchSlotIndex != device.activeProfileIndex)) {

            for (SbxSoundExpProfile profile : profiles) {
                if (isCloudProfiles) {
                    boolean isActive = (activeSlotIndex == profile.getSlotIndex());
                    boolean hasInstalled = ((profile.getState() == SbxSoundExpProfile.State.INSTALLED) ||
                            (profile.getState() == SbxSoundExpProfile.State.ACTIVATED_AND_INSTALLED));
                    profile.setState(hasInstalled ? (isActive ? SbxSoundExpProfile.State.ACTIVATED_AND_INSTALLED : SbxSoundExpProfile.State.INSTALLED) :
                            (isActive ? SbxSoundExpProfile.State.ACTIVATED_NOT_INSTALLED : SbxSoundExpProfile.State.NOT_INSTALLED));
                    if (isCloudProfiles) {
                        dbHelper.updateProfile(profile);
                    }
                }
                else {
                    profile.setState(((activeSlotIndex == profile.getSlotIndex()) ?
                            SbxSoundExpProfile.State.ACTIVATED_AND_INSTALLED : SbxSoundExpProfile.State.INSTALLED));
                }
            }
        }
    }

    /**
     * toProfilesEx is compared by identity to decide where the target lives: profilesByName is
     * searched by name key, deviceProfiles by findDeviceProfileByName. A target whose state
     * differs takes the source state, and every listener is told with the given storage.
     */
    private void syncProfiles(ArrayList<SbxSoundExpProfile> fromProfiles, Object toProfilesEx, SbxSoundExpProfile.Storage storage)
    {
        for (SbxSoundExpProfile fromProfile : fromProfiles) {
            SbxSoundExpProfile toProfile = null;
            if (toProfilesEx == profilesByName) {
                toProfile = profilesByName.get(fromProfile.getName());
            }
            else if (toProfilesEx == deviceProfiles) {
                toProfile = findDeviceProfileByName(fromProfile.getName());
            }

            if ((toProfile != null) && (toProfile.getState() != fromProfile.getState())){
                toProfile.setState(fromProfile.getState());
                for (OnSbxSoundExpProfileUpdateListener listener : updateListeners) {
                    listener.onProfileUpdated(toProfile, toProfile.getState(), storage);
                }
            }
        }
    }

    /**
     * Device entries are updated first, then local profiles, both against the current active
     * index. deviceProfiles must already exist.
     */
    private void refreshActiveProfile()
    {
        Log.debug(logTag, "[refreshActivateProfile]");

        if (device != null) {
            ArrayList<SbxSoundExpProfile> list = new ArrayList<SbxSoundExpProfile>();

            list.addAll(deviceProfiles);
            updateActiveStates(list, device.activeProfileIndex, false);
            syncProfiles(list, deviceProfiles, SbxSoundExpProfile.Storage.DEVICE);

            list = new ArrayList<SbxSoundExpProfile>();
            list.addAll(profilesByName.values());
            updateActiveStates(list, device.activeProfileIndex, true);
            syncProfiles(list, profilesByName, SbxSoundExpProfile.Storage.LOCAL);

            logProfiles();
        }
    }

    /**
     * Walks the slot info in position order. For each slot it notes whether the slot is scratch,
     * makes sure a device entry exists, sets its state, slot, modifiable flag and descriptor,
     * tells listeners, and asks for the slot's association. Last, MSG_REFRESH_ACTIVE schedules
     * name and data requests for every slot.
     */
    private void refreshProfileInfo()
    {
        if ((device != null) && (device.profileInfoItems != null)) {
            Log.debug(logTag, "************");
            for (MalcolmProfileInfoItem item : device.profileInfoItems) {
                Log.debug(logTag, " item.index: " + device.profileInfoItems.indexOf(item) +
                                " item.type: " + item.type +
                                ", item.subType: " + item.subType +
                                ", item.NumParams: " + item.numberParam +
                                ", item.isAutoSave: " + item.isAutoSave +
                                ", item.isCustomizable: " + item.isCustomizable +
                                ", item.isDefault: " + item.isDefault +
                                ", item.isUpdateAble: " + item.isUpdateAble +
                                ", item.flags: " + item.flags);

                int index = device.profileInfoItems.indexOf(item);
                // Flag bit 0 marks the scratch slot. Example: flags 0x3 has bit 0 set, so this
                // position becomes scratchSlotIndex; flags 0x2 leaves it as it was.
                boolean isScratchSlot = ((item.flags & 0x1) > 0);
                scratchSlotIndex = isScratchSlot ? index : scratchSlotIndex;

                SbxSoundExpProfile newProfile = findDeviceProfileBySlot(index);

                if (newProfile == null){
                    newProfile = new SbxSoundExpProfile();
                    deviceProfiles.add(newProfile);
                }

                // When the active slot is not scratch, an entry is active only if the active index
                // equals its position and is not -1. An active entry that already had a slot keeps
                // that slot; every other entry takes its position as slot.
                if (device.activeProfileIndex != scratchSlotIndex) {
                    boolean isActive = (device.activeProfileIndex == index) && (device.activeProfileIndex != -1);
                    newProfile.setState(isActive ?
                            SbxSoundExpProfile.State.ACTIVATED_AND_INSTALLED : SbxSoundExpProfile.State.INSTALLED);

                    if (newProfile.getState() != SbxSoundExpProfile.State.INSTALLED && newProfile.getSlotIndex() != SbxSoundExpProfile.UNSET_VALUE){
                        index = newProfile.getSlotIndex();
                    }

                    newProfile.setSlotIndex(index);
                }
                else {
                    // While the scratch slot is active, each entry processed in this state is
                    // marked as a temporary activation on the scratch slot.
                    newProfile.setState(SbxSoundExpProfile.State.ACTIVATED_NOT_INSTALLED);
                    newProfile.setSlotIndex(scratchSlotIndex);
                }

                newProfile.setModifiable(item.isCustomizable);
                newProfile.setDescType(item.type);
                newProfile.setDescSubType(item.subType);

                for (OnSbxSoundExpProfileUpdateListener listener : updateListeners) {
                    listener.onProfileUpdated(newProfile, newProfile.getState(), SbxSoundExpProfile.Storage.DEVICE);
                }

                // The association request uses the entry's slot index, which can differ from its
                // position in the active case above.
                requestProfileItemInfo(newProfile.getSlotIndex());
            }

            scheduleMessage(MSG_REFRESH_ACTIVE, delayMs);
        }
    }

    /**
     * value[0] is always the profile name. RENAME needs value[1] as the new name,
     * INSTALL_AND_REPLACE value[1] as the profile to replace, and INSTALL value[1] as the slot
     * number. A null or empty array gives ARGUMENTS_INCORRECT, and an operation not listed returns
     * UNKNOWN.
     */
    public SbxSoundExpProfile.OperationError executeOperation(SbxSoundExpProfile.Operation operation, String... value)
    {
        SbxSoundExpProfile.OperationError error = SbxSoundExpProfile.OperationError.UNKNOWN;
        logProfiles();

        if (value == null) {
            error = SbxSoundExpProfile.OperationError.ARGUMENTS_INCORRECT;
        }
        else if (value.length <= 0) {
            error = SbxSoundExpProfile.OperationError.ARGUMENTS_INCORRECT;
        }
        else {
            if (operation == SbxSoundExpProfile.Operation.ADD) {
                error = createProfile(value[0]);
            }
            else if (operation == SbxSoundExpProfile.Operation.RENAME) {
                if (value.length <= 1) {
                    error = SbxSoundExpProfile.OperationError.ARGUMENTS_INCORRECT;
                }
                else {
                    error = renameProfile(value[0], value[1]);
                }
            }
            else if (operation == SbxSoundExpProfile.Operation.REMOVE) {
                error = removeProfile(value[0]);
            }
            else if (operation == SbxSoundExpProfile.Operation.ACTIVATE) {
                error = activateProfile(value[0]);
            }
            else if (operation == SbxSoundExpProfile.Operation.INSTALL) {
                error = installProfile(value[0], value[1]);
            }
            else if (operation == SbxSoundExpProfile.Operation.UNINSTALL) {
                error = uninstallProfile(value[0]);
            }
            else if (operation == SbxSoundExpProfile.Operation.INSTALL_AND_REPLACE) {
                if (value.length <= 1) {
                    error = SbxSoundExpProfile.OperationError.ARGUMENTS_INCORRECT;
                }
                else {
                    error = installAndReplaceProfile(value[0], value[1]);
                }
            }
        }

        return error;
    }

    /**
     * Builds and saves an equalizer setting from collected effect values. Command 9 gives the
     * enable flag (exactly 1.0 means on); commands 11 to 20 give band values in command order. The
     * bands are compared with the preset list for the current output; a match names the preset,
     * else CUSTOM. Example: {9:1.0, 11:0.5, 12:-1.0} gives enabled, bands [0.5, -1.0].
     */
    private SbxSoundExpProfileSettings buildEqualizerSettings(HashMap<Integer, Float> buildEffects, SbxSoundExpProfile nPr) {

        Map<Integer, Float> sortedEffect = new TreeMap<Integer, Float>(buildEffects);
        float enableEQ = buildEffects.get(9);
        List<Float> testValues = new ArrayList<>();

        boolean isEqualizerEnable = enableEQ == 1.0f;

        for (Map.Entry<Integer, Float> entry : sortedEffect.entrySet()) {
            // The TreeMap sorts by command id, so band values come out in ascending command order
            // whatever the HashMap order was.
            if (entry.getKey() >= 11 && entry.getKey() <= 20) {
                testValues.add(entry.getValue());
            }
        }

        float[] eqSettings = new float[testValues.size()];
        for (int i = 0; i < testValues.size(); i++) {
            eqSettings[i] = testValues.get(i);
        }

        String label = null;
        ArrayList<SbxSoundProfileEqualizerSettings> equalizerList = new ArrayList<>();
        // Output type 2 compares against the speaker presets, and any other type against the
        // headphone presets.
        if (device.ACTIVE_OUTPUT_SOURCE_MASK == 2L){
            equalizerList = dbHelper.getActivePresets();
        }else{
            equalizerList = dbHelper.getPresets();
        }

        if (equalizerList.size() > 0){

            for (SbxSoundProfileEqualizerSettings eqSetting : equalizerList) {
                // Arrays.equals on floats needs the same length and bit-equal values, so 0.0 and
                // -0.0 differ. The loop does not stop, so with several matching presets the last
                // one wins.
                if (Arrays.equals(eqSetting.getBandValues(), eqSettings)){
                    label = eqSetting.getPresetName();
                }
            }
        }

        SbxSoundProfileEqualizerSettings newEqSetting = new SbxSoundProfileEqualizerSettings();
        // The second call sets the final band count, the maximum from BassTrebleAvenger.
        newEqSetting.setBandCount(new BassTrebleAvenger().getBandCount());
        newEqSetting.setBandCount(new BassTrebleAvenger().getMaxBandCount());
        newEqSetting.setMinLevel(-2.0f);
        newEqSetting.setCenterLevel(0.0f);
        newEqSetting.setBandValues(eqSettings);
        newEqSetting.setDeviceMode((int) device.ACTIVE_OUTPUT_SOURCE_MASK);

        if (label != null){
            newEqSetting.setPresetName(label);
        }else{
            newEqSetting.setPresetName(SbxSoundProfileEqualizerSettings.EQPreset.CUSTOM.getPresetName());
        }

        dbHelper.saveEqualizerSettings(nPr.getName(), newEqSetting);

        SbxSoundExpProfileSettings bxeq2 = new SbxSoundExpProfileSettings();
        bxeq2.setType(SbxSoundExpProfileSettings.SbxSoundSettingType.EQUALIZER);
        bxeq2.setEnabled(isEqualizerEnable);
        bxeq2.setName("equalizer");
        bxeq2.setMinValue(newEqSetting.getMinLevel());
        // The range is symmetric around the centre: min -2.0 gives max 2.0.
        bxeq2.setMaxValue(-newEqSetting.getMinLevel());
        bxeq2.setCenterValue(newEqSetting.getCenterLevel());
        bxeq2.setSwitchable(false);
        bxeq2.setProfileId(nPr.getProfileId());

        if (label != null){
            // The stored value is the preset id, so the setting records which preset is selected
            // rather than a level.
            bxeq2.setValue((float) SbxSoundProfileEqualizerSettings.EQPreset.fromName(label).getId());
            bxeq2.setInitialValue((float) SbxSoundProfileEqualizerSettings.EQPreset.fromName(label).getId());
        }else{
            bxeq2.setValue((float) SbxSoundProfileEqualizerSettings.EQPreset.CUSTOM.getId());
            bxeq2.setInitialValue((float) SbxSoundProfileEqualizerSettings.EQPreset.CUSTOM.getId());
        }

        bxeq2.setEqualizerSettings(newEqSetting);
        bxeq2.setDeviceMode((int) device.ACTIVE_OUTPUT_SOURCE_MASK);
        dbHelper.saveProfileSettings(nPr.getName(), bxeq2);

        return bxeq2;
    }

    /**
     * Needs an active profile, installed or temporary, whose lighting and settings are copied;
     * with none, OPERATION_NOT_SUPPORTED. A name already in the database gives
     * PROFILE_IS_ALREADY_CREATED, and more than 64 CUSTOM profiles (65 or more) gives
     * DEVICE_ERROR. The new profile goes first in the map, into the database, gets the copied
     * settings and voice values, and is activated. The result reflects the database insert only.
     */
    private SbxSoundExpProfile.OperationError createProfile(String name)
    {
        SbxSoundExpProfile.OperationError error = SbxSoundExpProfile.OperationError.UNKNOWN;
        ArrayList<SbxSoundExpProfile> activatedProfile = null;

        try {
            activatedProfile = getProfilesByState(SbxSoundExpProfile.State.ACTIVATED_AND_INSTALLED);
        } catch (ProfileNotFoundException pne) {
            try {
                activatedProfile = getProfilesByState(SbxSoundExpProfile.State.ACTIVATED_NOT_INSTALLED);
            } catch (ProfileNotFoundException pne1) {
                return SbxSoundExpProfile.OperationError.OPERATION_NOT_SUPPORTED;
            }
        }

        if (dbHelper.getProfileByName(name) != null) {
            error = SbxSoundExpProfile.OperationError.PROFILE_IS_ALREADY_CREATED;
        }
        else {
            try {
                // With no CUSTOM profiles getProfilesByType throws; the exception is ignored and
                // creation goes on.
                if (getProfilesByType(SbxSoundExpProfile.Type.CUSTOM).size() > 64) {
                    return SbxSoundExpProfile.OperationError.DEVICE_ERROR;
                }
            } catch (ProfileNotFoundException pne) {

            }

            if (activatedProfile.size() > 0) {
                // A new CUSTOM profile with install flag 1 and UNKNOWN state, so the later
                // activation takes the not-installed path and writes it to the scratch slot.
                SbxSoundExpProfile newProfile = new SbxSoundExpProfile();
                newProfile.setName(name);
                newProfile.setShortName(name);
                newProfile.setIndex(0);
                newProfile.setType(SbxSoundExpProfile.Type.CUSTOM);
                newProfile.setState(SbxSoundExpProfile.State.UNKNOWN);
                newProfile.setSoundLabel("personal_sound");
                newProfile.setCategory("personal");
                newProfile.setDescType(127);
                newProfile.setDescSubType(nextProfileIndex++);
                newProfile.setIconName("ic_icn_personal_iii_small");
                newProfile.setImage("img_personal");
                newProfile.setBackgroundImage("img_background_personal");
                newProfile.setLightingProfileId(activatedProfile.get(0).getLightingProfileId());
                newProfile.setLightingMode(activatedProfile.get(0).getLightingMode());
                newProfile.setInstallFlag(1);
                insertProfileAt(profilesByName, 0, name, newProfile);
                SbxSoundExpProfileDBHelper.OperationError result = dbHelper.insertProfile(newProfile);

                if (enableSettingSync) {
                    try {
                        // Fetched twice: the first list is saved entry by entry to the database
                        // under the new name, equalizer band data included, and the second is
                        // handed to the settings manager's cache.
                        ArrayList<SbxSoundExpProfileSettings> existSettings = settingsManager.getAllSettings(activatedProfile.get(0).getName());
                        ArrayList<SbxSoundExpProfileSettings> newSettings = settingsManager.getAllSettings(activatedProfile.get(0).getName());

                        for (SbxSoundExpProfileSettings existingSetting : existSettings){
                            if (existingSetting.getType().equals(SbxSoundExpProfileSettings.SbxSoundSettingType.EQUALIZER) && existingSetting.getEqualizerSettings() != null){
                                dbHelper.saveEqualizerSettings(newProfile.getName(), existingSetting.getEqualizerSettings());
                            }

                            dbHelper.saveProfileSettings(newProfile.getName(), existingSetting);
                        }

                        SbxSoundExpProfileSettings[] settingToUpdate = newSettings.toArray(new SbxSoundExpProfileSettings[newSettings.size()]);
                        settingsManager.putProfile(newProfile.getName(), settingToUpdate);

                        // Voice values are kept per mode; modes 2 and 4 are the output masks used
                        // elsewhere in this class, and each copy is saved with its mode set.
                        StoredInstalledProfileVoiceValues storedInstalledProfileMicValues = settingsManager.getStoredVoiceValues(activatedProfile.get(0).getName(), 2);
                        if (storedInstalledProfileMicValues != null) {
                            StoredInstalledProfileVoiceValues newStoredInstalledProfileMicValues = new StoredInstalledProfileVoiceValues();
                            newStoredInstalledProfileMicValues.setNoiseReduction(storedInstalledProfileMicValues.getNoiseReduction());
                            newStoredInstalledProfileMicValues.setProfileName(newProfile.getName());
                            newStoredInstalledProfileMicValues.setPresetName(storedInstalledProfileMicValues.getPresetName());
                            newStoredInstalledProfileMicValues.setMode(0x2);
                            dbHelper.saveVoiceValues(newStoredInstalledProfileMicValues);
                        }

                        StoredInstalledProfileVoiceValues storedInstalledProfileHPValues = settingsManager.getStoredVoiceValues(activatedProfile.get(0).getName(), 4);
                        if (storedInstalledProfileHPValues != null) {
                            StoredInstalledProfileVoiceValues newStoredInstalledProfileHPValues = new StoredInstalledProfileVoiceValues();
                            newStoredInstalledProfileHPValues.setNoiseReduction(storedInstalledProfileHPValues.getNoiseReduction());
                            newStoredInstalledProfileHPValues.setProfileName(newProfile.getName());
                            newStoredInstalledProfileHPValues.setPresetName(storedInstalledProfileHPValues.getPresetName());
                            newStoredInstalledProfileHPValues.setMode(0x4);
                            dbHelper.saveVoiceValues(newStoredInstalledProfileHPValues);
                        }

                        activateProfile(newProfile.getName());

                    } catch (SbxSoundExpProfileSettingsManager.ProfileNotFoundException e) {
                        e.printStackTrace();
                    } catch (NullPointerException npe) {
                        npe.printStackTrace();
                    }
                }

                error = toProfileError(result);
            }
            else {
                error = SbxSoundExpProfile.OperationError.OPERATION_NOT_SUPPORTED;
            }
        }

        return error;
    }

    /**
     * Renames a CUSTOM profile to a name not yet in the database. The map entry is re-keyed,
     * stored settings move to the new name, the device slot gets the new name, and the database
     * row is removed and inserted again. The returned error is that of the removal.
     */
    private SbxSoundExpProfile.OperationError renameProfile(String oldName, String newName)
    {
        SbxSoundExpProfile description = findProfileByName(oldName);
        findProfileByName(oldName);

        SbxSoundExpProfile.OperationError error = SbxSoundExpProfile.OperationError.UNKNOWN;

        if (description == null) {
            error = SbxSoundExpProfile.OperationError.PROFILE_NOT_FOUND;
        }
        else if (description.getType() != SbxSoundExpProfile.Type.CUSTOM) {
            error = SbxSoundExpProfile.OperationError.PROFILE_NOT_RENAMABLE;
        }
        else if (dbHelper.getProfileByName(newName) != null) {
            error = SbxSoundExpProfile.OperationError.PROFILE_IS_ALREADY_CREATED;
        }
        else {
            SbxSoundExpProfile localProfile = profilesByName.get(description.getName());
            description.copyFrom(localProfile);
            description.setName(newName);
            description.setShortName(newName);
            // The entry is stored under the new name before the old key is removed, so it is never
            // absent; as a new key it moves to the end of the map order.
            profilesByName.put(localProfile.getName(), description);
            profilesByName.remove(oldName);

            if (enableSettingSync) {
                try {
                    ArrayList<SbxSoundExpProfileSettings> existSettings = settingsManager.getAllSettings(oldName);
                    SbxSoundExpProfileSettings[] settingsList = existSettings.toArray(new SbxSoundExpProfileSettings[existSettings.size()]);
                    settingsManager.renameProfile(oldName, newName, settingsList);
                } catch (SbxSoundExpProfileSettingsManager.ProfileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            byte[] newNameUtf16 = encodeNameUtf16(newName);

            // An installed profile's slot gets the new name; otherwise the name goes to slot 5,
            // the scratch slot's initial value.
            if ((description.getState().equals(SbxSoundExpProfile.State.INSTALLED)) || (description.getState().equals(SbxSoundExpProfile.State.ACTIVATED_AND_INSTALLED))) {
                deviceManager.getRemoteManager().setProfileName(false, MalcolmProfileInformation.PROFILE_TYPE.DEVICE.getValue(), description.getSlotIndex(), 0, newNameUtf16);
            } else {
                deviceManager.getRemoteManager().setProfileName(false, MalcolmProfileInformation.PROFILE_TYPE.DEVICE.getValue(), 5, 0, newNameUtf16);
            }
            SbxSoundExpProfileDBHelper.OperationError result = dbHelper.applyOperation(SbxSoundExpProfile.Operation.REMOVE, oldName);
            dbHelper.insertProfile(description);
            error = toProfileError(result);
        }

        return error;
    }

    /**
     * Only CUSTOM profiles can be removed. A temporary or slot-5 profile first hands the active
     * state to a neighbour in map order; an installed one is uninstalled, which for an active one
     * also activates another profile. Then the profile leaves the map, the settings manager and
     * the database.
     */
    private SbxSoundExpProfile.OperationError removeProfile(String name)
    {
        SbxSoundExpProfile profile = findProfileByName(name);

        SbxSoundExpProfile.OperationError error = SbxSoundExpProfile.OperationError.UNKNOWN;

        if (profile  == null) {
            error = SbxSoundExpProfile.OperationError.PROFILE_NOT_FOUND;
        }
        else if (profile.getType() != SbxSoundExpProfile.Type.CUSTOM) {
            error = SbxSoundExpProfile.OperationError.PROFILE_NOT_REMOVABLE;
        }
        else {
            // a temporary or scratch-slot profile hands the active state to a neighbouring profile first
            if (profile.getState() == SbxSoundExpProfile.State.ACTIVATED_NOT_INSTALLED || profile.getSlotIndex() == 5) {
                 List<String> activeProfiles = new ArrayList<String>(profilesByName.keySet());

                 int x = activeProfiles.indexOf(profile.getName());

                 // The neighbour is the next key, or the previous one when the profile is last.
                 // Example: keys [a, b, c]; removing c activates b, removing a activates b.
                 if (x+1 == activeProfiles.size()){
                     x = x -1;
                     activateProfile(activeProfiles.get(x));
                 }else{
                     x = x+1;
                     activateProfile(activeProfiles.get(x));
                 }
            }
            else if (profile.getState() == SbxSoundExpProfile.State.INSTALLED) {
                uninstallProfile(profile.getName());
            }

            // Checked again after the branch above: uninstalling sets the state to UNKNOWN, so an
            // INSTALLED profile is not uninstalled twice.
            if (profile.getState() == SbxSoundExpProfile.State.ACTIVATED_AND_INSTALLED) {
                uninstallProfile(profile.getName());
            }

            profile.getIndex();
            profilesByName.remove(profile.getName());
            settingsManager.removeProfile(profile.getName());
            SbxSoundExpProfileDBHelper.OperationError result = dbHelper.applyOperation(SbxSoundExpProfile.Operation.REMOVE, name);
            error = toProfileError(result);
        }

        return error;
    }

    /**
     * Needs a known profile and a connected device. An installed profile's slot is simply made
     * active; any other profile is written with its name into the scratch slot, copyProfile is
     * called with the scratch slot and the profile's slot index, and the scratch slot is made
     * active. In both cases other active profiles are demoted first, so one stays active.
     */
    private SbxSoundExpProfile.OperationError activateProfile(String name)
    {
        SbxSoundExpProfile description = findProfileByName(name);
        Log.debug(logTag,"profilename: " + name);

        SbxSoundExpProfile.OperationError error = SbxSoundExpProfile.OperationError.UNKNOWN;

        if (description == null) {
            error = SbxSoundExpProfile.OperationError.PROFILE_NOT_FOUND;
        }
        else if ((deviceManager == null) || !deviceManager.isRemoteConnected()) {
            error = SbxSoundExpProfile.OperationError.DEVICE_ERROR;
        }
        else {
            boolean isInstalled = ((description.getState() == SbxSoundExpProfile.State.INSTALLED) ||
                    (description.getState() == SbxSoundExpProfile.State.ACTIVATED_AND_INSTALLED));

            if (isInstalled) {
                deactivateInstalledProfiles();
                deactivateTemporaryProfiles();

                deviceManager.getRemoteManager().setActiveProfile(
                        0,
                        MalcolmProfileInformation.PROFILE_TYPE.DEVICE.getValue(),
                        description.getSlotIndex());
            }
            else {
                deactivateInstalledProfiles();
                deactivateTemporaryProfiles();

                // writeProfileAndName reports NO_ERROR whatever the write returned, so this path
                // goes on to copy and activate.
                error = writeProfileAndName(name, scratchSlotIndex);

                if (error == SbxSoundExpProfile.OperationError.NO_ERROR) {
                    deviceManager.getRemoteManager().copyProfile(MalcolmProfileInformation.PROFILE_TYPE.DEVICE.getValue(), scratchSlotIndex, description.getSlotIndex());
                    deviceManager.getRemoteManager().setActiveProfile(
                            0,
                            MalcolmProfileInformation.PROFILE_TYPE.DEVICE.getValue(),
                            scratchSlotIndex);
                }
                else {
                    return error;
                }
            }

            SbxSoundExpProfile localProfile = profilesByName.get(description.getName());
            // description is the map's own object, so deactivateInstalledProfiles has already set
            // an active installed profile back to INSTALLED; the state line below then makes it
            // ACTIVATED_AND_INSTALLED. Any other state ends as ACTIVATED_NOT_INSTALLED on the
            // scratch slot, with its lighting applied.
            description.copyFrom(localProfile);
            if ((description.getState() != SbxSoundExpProfile.State.INSTALLED) &&
                    (description.getState() != SbxSoundExpProfile.State.ACTIVATED_AND_INSTALLED)) {
                description.setSlotIndex(scratchSlotIndex);

                SbxLightingProfile lightingProfile = dbHelper.getLightingProfile(description.getLightingProfileId());
                settingsManager.applyLightingProfile(lightingProfile, description, description.getLightingMode());
            }

            description.setState(description.getState() == SbxSoundExpProfile.State.INSTALLED ? SbxSoundExpProfile.State.ACTIVATED_AND_INSTALLED : SbxSoundExpProfile.State.ACTIVATED_NOT_INSTALLED);

            logProfiles();
            profilesByName.put(localProfile.getName(), description);
            SbxSoundExpProfileDBHelper.OperationError result = dbHelper.updateProfile(description);
            error = toProfileError(result);
        }

        return error;
    }

    /**
     * Writes a not-yet-installed profile into the slot given as a decimal string. The string is
     * parsed before the connection check, so a non-number throws NumberFormatException even when
     * disconnected. On success the profile gets the slot and install flag 1; a temporary one
     * becomes active and installed, others INSTALLED, and its lighting is applied.
     */
    private SbxSoundExpProfile.OperationError installProfile(String name, String slotOrNull)
    {
        SbxSoundExpProfile profile = findProfileByName(name);

        SbxSoundExpProfile.OperationError error = SbxSoundExpProfile.OperationError.UNKNOWN;

        if (profile == null) {
            error = SbxSoundExpProfile.OperationError.PROFILE_NOT_FOUND;
        }
        else {
            int slotIndex = Integer.parseInt(slotOrNull);

            if ((deviceManager == null) || !deviceManager.isRemoteConnected()) {
                error = SbxSoundExpProfile.OperationError.DEVICE_ERROR;
            }
            else if ((profile.getState() == SbxSoundExpProfile.State.INSTALLED) || (profile.getState() == SbxSoundExpProfile.State.ACTIVATED_AND_INSTALLED)) {
                error = SbxSoundExpProfile.OperationError.PROFILE_IS_ALREADY_INSTALLED;
            }
            else {
                error = writeProfileToDevice(profile.getName(), slotIndex);

                if (error == SbxSoundExpProfile.OperationError.NO_ERROR) {

                    SbxSoundExpProfile localProfile = profilesByName.get(profile.getName());
                    profile.copyFrom(localProfile);

                    profile.setSlotIndex(slotIndex);
                    profile.setInstallFlag(1);

                    if (profile.getState().equals(SbxSoundExpProfile.State.ACTIVATED_NOT_INSTALLED)) {
                        profile.setState(SbxSoundExpProfile.State.ACTIVATED_AND_INSTALLED);
                        // activateProfile now sees an installed profile, so it just makes this
                        // slot active on the device.
                        activateProfile(name);
                    } else {
                        profile.setState(SbxSoundExpProfile.State.INSTALLED);
                    }
                    profilesByName.put(profile.getName(), profile);
                    SbxSoundExpProfileDBHelper.OperationError result = dbHelper.updateProfile(profile);
                    SbxLightingProfile lightingProfile = dbHelper.getLightingProfile(profile.getLightingProfileId());
                    settingsManager.applyLightingProfile(lightingProfile, profile, profile.getLightingMode());
                    error = toProfileError(result);
                }
            }
        }

        return error;
    }

    /**
     * Writes the data and name into the slot and reports NO_ERROR regardless of the write result;
     * writeProfileToDevice also sends the name.
     */
    private SbxSoundExpProfile.OperationError writeProfileAndName(String name, int slot) {
        writeProfileToDevice(name, slot);
        deviceManager.getRemoteManager().setProfileName(false, MalcolmProfileInformation.PROFILE_TYPE.DEVICE.getValue(), slot, 0, encodeNameUtf16(name));
        return SbxSoundExpProfile.OperationError.NO_ERROR;
    }

    /**
     * Clears an installed profile's slot on the device and marks it UNKNOWN with no slot and
     * install flag 0. When it was active another profile is activated: for slots 0 to 3 the search
     * below, for slot 4 the neutral profile, otherwise the first database profile from slot 1
     * upward. A profile not installed gives PROFILE_NOT_REMOVABLE.
     */
    private SbxSoundExpProfile.OperationError uninstallProfile(String name)
    {
        int firstSlot = 1;
        SbxSoundExpProfile profile = findProfileByName(name);

        SbxSoundExpProfile.OperationError error = SbxSoundExpProfile.OperationError.UNKNOWN;

        if (profile == null) {
            error = SbxSoundExpProfile.OperationError.PROFILE_NOT_FOUND;
        }
        else if ((deviceManager == null) || (!deviceManager.isRemoteConnected())) {
            error = SbxSoundExpProfile.OperationError.DEVICE_ERROR;
        }
        else if ((profile.getState() == SbxSoundExpProfile.State.INSTALLED) || (profile.getState() == SbxSoundExpProfile.State.ACTIVATED_AND_INSTALLED)) {
            deviceManager.getRemoteManager().setProfileSlotState(
                    MalcolmProfileInformation.PROFILE_TYPE.DEVICE.getValue(),
                    profile.getSlotIndex(),
                    0);

            // For an active profile in slots 0 to 3, the next slot holding a stored profile is
            // activated. The search looks up to five slots ahead, then starts over from slot 1; it
            // gives up when slots 1 to 5 hold no profile either.
            if ((profile.getState() == SbxSoundExpProfile.State.ACTIVATED_AND_INSTALLED) && (profile.getSlotIndex() < 4)) {
                // look for the next installed slot, starting over from slot 1 after five steps
                int baseSlot = profile.getSlotIndex();
                // Example: active slot 2 checks slots 3 to 7 by step; with none found it checks 1
                // to 5, then stops, and the final lookup of slot 5 may return null, leaving
                // nothing activated.
                int step = 1;

                while (dbHelper.getProfileBySlot(baseSlot + step) == null) {
                    if (step < 5) {
                        step++;
                        continue;
                    }
                    if (baseSlot == 0) {
                        break;
                    }
                    baseSlot = 0;
                    step = 1;
                }

                SbxSoundExpProfile nextInstalledProfile = dbHelper.getProfileBySlot(baseSlot + step);

                if (nextInstalledProfile != null) {
                    activateProfile(nextInstalledProfile.getName());
                }

            }else if ((profile.getState() == SbxSoundExpProfile.State.ACTIVATED_AND_INSTALLED) && (profile.getSlotIndex() == 4)) {
                activateProfile("neutral_profile");
            }else if (profile.getState() == SbxSoundExpProfile.State.ACTIVATED_AND_INSTALLED) {
                // get the first profile with slot id
                while (dbHelper.getProfileBySlot(firstSlot) == null){
                   firstSlot++;
                }

                SbxSoundExpProfile nextInstalledProfile = dbHelper.getProfileBySlot(firstSlot);

                if (nextInstalledProfile != null) {
                    activateProfile(nextInstalledProfile.getName());
                }
            }

            SbxSoundExpProfile localProfile = profilesByName.get(profile.getName());
            profile.copyFrom(localProfile);
            profile.setState(SbxSoundExpProfile.State.UNKNOWN);
            profile.setSlotIndex(SbxSoundExpProfile.UNSET_VALUE);
            profile.setInstallFlag(0);
            profilesByName.put(localProfile.getName(), profile);

            SbxSoundExpProfileDBHelper.OperationError result = dbHelper.updateProfile(profile);
            error = toProfileError(result);
        }
        else {
            error = SbxSoundExpProfile.OperationError.PROFILE_NOT_REMOVABLE;
        }

        return error;
    }

    /**
     * Installs targetName into the slot of replaceName. The target must not be installed already.
     * On success the target takes that slot with install flag 1 and becomes active if it was
     * temporary or the replaced profile was active; the replaced profile becomes NOT_INSTALLED
     * with no slot and install flag -1. Both are saved; the target's save result is returned.
     */
    private SbxSoundExpProfile.OperationError installAndReplaceProfile(String targetName, String replaceName)
    {
        SbxSoundExpProfile targetProfile = findProfileByName(targetName);
        SbxSoundExpProfile replaceProfile = findProfileByName(replaceName);

        SbxSoundExpProfile.OperationError error = SbxSoundExpProfile.OperationError.UNKNOWN;

        if ((targetProfile == null) || (replaceProfile == null)) {
            error = SbxSoundExpProfile.OperationError.PROFILE_NOT_FOUND;
        }
        else {
            int slotIndexOfReplaceProfile = replaceProfile.getSlotIndex();
            targetProfile.getSlotIndex();

            if ((deviceManager == null) || !deviceManager.isRemoteConnected()) {
                error = SbxSoundExpProfile.OperationError.DEVICE_ERROR;
            }
            else if ((targetProfile.getState() == SbxSoundExpProfile.State.INSTALLED) || (targetProfile.getState() == SbxSoundExpProfile.State.ACTIVATED_AND_INSTALLED)) {
                error = SbxSoundExpProfile.OperationError.PROFILE_IS_ALREADY_INSTALLED;
            }
            else {
                error = writeProfileToDevice(targetProfile.getName(), slotIndexOfReplaceProfile);

                if (error == SbxSoundExpProfile.OperationError.NO_ERROR) {
                    boolean isTemporary = targetProfile.getState().equals(SbxSoundExpProfile.State.ACTIVATED_NOT_INSTALLED);

                    targetProfile.copyFrom(profilesByName.get(targetProfile.getName()));
                    targetProfile.setSlotIndex(slotIndexOfReplaceProfile);
                    targetProfile.setInstallFlag(1);

                    if (isTemporary) {
                        targetProfile.setState(SbxSoundExpProfile.State.ACTIVATED_AND_INSTALLED);
                        activateProfile(targetName);
                    } else {
                        targetProfile.setState(SbxSoundExpProfile.State.INSTALLED);
                    }

                    if (replaceProfile.getState().equals(SbxSoundExpProfile.State.ACTIVATED_AND_INSTALLED)) {
                        targetProfile.setState(SbxSoundExpProfile.State.ACTIVATED_AND_INSTALLED);
                        activateProfile(targetName);
                    }

                    SbxLightingProfile lightingProfile = dbHelper.getLightingProfile(targetProfile.getLightingProfileId());
                    settingsManager.applyLightingProfile(lightingProfile, targetProfile, targetProfile.getLightingMode());

                    replaceProfile.copyFrom(profilesByName.get(replaceProfile.getName()));
                    replaceProfile.setState(SbxSoundExpProfile.State.NOT_INSTALLED);
                    replaceProfile.setSlotIndex(SbxSoundExpProfile.UNSET_VALUE);
                    replaceProfile.setInstallFlag(-1);

                    deviceProfiles.indexOf(findProfileByName(replaceName));
                    profilesByName.put(targetProfile.getName(), targetProfile);
                    profilesByName.put(replaceProfile.getName(), replaceProfile);

                    dbHelper.updateProfile(replaceProfile);
                    SbxSoundExpProfileDBHelper.OperationError result = dbHelper.updateProfile(targetProfile);
                    error = toProfileError(result);
                }
            }
        }

        return error;
    }

    /**
     * Parallel arrays of module ids, command ids and values in the order setProfileData sends
     * them. The constructor clones its inputs, so later changes to the caller's arrays do not
     * reach it; the getters return the held arrays.
     */
    private class MalcolmParam
    {
        private int[] paramIds;
        private int[] commandIds;
        private float[] values;

        public MalcolmParam(int[] channels, int[] bands, float[] gains) {
            paramIds = (channels != null) ? (int[]) channels.clone() : null;
            commandIds = (bands != null) ? (int[]) bands.clone() : null;
            values = (gains != null) ? (float[]) gains.clone() : null;
        }

        public int[] getParamIds() {
            return paramIds;
        }

        public int[] getCommandIds() {
            return commandIds;
        }

        public float[] getValues() {
            return values;
        }

    }

    /**
     * Returns null for a null list. Non-equalizer settings come first, one entry each; equalizer
     * settings follow, one entry per band plus an enable entry; two zero entries close the list.
     * Example: [CRYSTALIZER, two-band enabled EQUALIZER] gives 6 entries: crystalizer, band 0,
     * band 1, enable 1.0, then two zeros.
     */
    private MalcolmParam buildMalcolmParam(ArrayList<SbxSoundExpProfileSettings> settings)
    {
        MalcolmParam param = null;

        if (settings == null) {
        }
        else {
            ArrayList<Integer> paramIds = new ArrayList<Integer>();
            ArrayList<Integer> commandIds = new ArrayList<Integer>();
            ArrayList<Float> values = new ArrayList<Float>();

            // equalizer entries are collected separately and appended after the others
            ArrayList<Integer> channels = new ArrayList<Integer>();
            ArrayList<Integer> bands = new ArrayList<Integer>();
            ArrayList<Float> gains = new ArrayList<Float>();

            for (int i = 0; i < settings.size(); i++) {
                SbxSoundExpProfileSettings malcolmSetting = settings.get(i);

                if (malcolmSetting.getType() == SbxSoundExpProfileSettings.SbxSoundSettingType.EQUALIZER) {
                    SbxSoundProfileEqualizerSettings equalizerSettings = malcolmSetting.getEqualizerSettings();

                    // An equalizer whose band array length differs from its band count is skipped,
                    // enable entry included.
                    if ((equalizerSettings != null) && (equalizerSettings.getBandValues() != null) &&
                            (equalizerSettings.getBandValues().length == equalizerSettings.getBandCount())) {

                        for (int x = 0; x < equalizerSettings.getBandCount(); x++) {
                            channels.add(MalcolmModuleID.MODULEID.PLAYBACK_MANAGER.getCode()); // module id
                            bands.add((int) settingsManager.commandIdFor(malcolmSetting.getType(), x).getCode()); // command id
                            gains.add(equalizerSettings.getBandValues()[x]); // value
                        }

                        channels.add(MalcolmModuleID.MODULEID.PLAYBACK_MANAGER.getCode()); // module id
                        bands.add((int) com.fennolor.lib.protocolmgr.definitions.MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_ENABLE.getCode()); // command ID

                        if (malcolmSetting.isEnabled()) {
                            gains.add(1.0f); // value
                        }
                        else {
                            gains.add(0.0f); // value
                        }
                    }
                }
                else {
                    // One setting type goes to a separate decoder module with its own command;
                    // every other type goes to the playback module with the command the settings
                    // manager maps it to.
                    if (malcolmSetting.getType().equals(SbxSoundExpProfileSettings.SbxSoundSettingType.DOLBY)){
                        paramIds.add(MalcolmModuleID.MODULEID.DOLBY_DIGITAL_DECODER.getCode()); // module id
                        commandIds.add(DolbyControl.OPERATIONS.GET_DOLBY_SURROUND_UPMIXING.getValue()); // command ID
                        values.add(malcolmSetting.getValue());
                    }
                    else{
                        long subId = settingsManager.defaultCommandIdFor(malcolmSetting.getType()).getCode();
                        paramIds.add(MalcolmModuleID.MODULEID.PLAYBACK_MANAGER.getCode()); // module id
                        commandIds.add((int) subId); // command ID
                        values.add(malcolmSetting.getValue());
                    }
                }
            }

            paramIds.addAll(channels);
            commandIds.addAll(bands);
            values.addAll(gains);

            // two trailing zero entries
            paramIds.add(0);
            paramIds.add(0);
            commandIds.add(0);
            commandIds.add(0);
            values.add(0.0f);
            values.add(0.0f);

            int[] paramIdsArray = new int[paramIds.size()];
            int[] commandIdsArray = new int[commandIds.size()];
            float[] valuesArray = new float[values.size()];

            for (int x = 0; x < paramIds.size(); x++) {
                paramIdsArray[x] = paramIds.get(x);
                commandIdsArray[x] = commandIds.get(x);
                valuesArray[x] = values.get(x);
            }

            param = new MalcolmParam(paramIdsArray, commandIdsArray, valuesArray);
        }

        return param;
    }

    /**
     * Sends, in order: mode 2 settings for CURRENT_SPEAKER, mode 4 settings for CURRENT_ACTIVE,
     * voice preset and noise reduction for each mode, the name, then slot state 1. A missing mode
     * 2 list stops before anything is sent; a missing mode 4 list stops after the first block was
     * sent. Disconnected gives DEVICE_ERROR; an unknown name PROFILE_NOT_FOUND.
     */
    private SbxSoundExpProfile.OperationError writeProfileToDevice(String name, int slot)
    {
        SbxSoundExpProfile.OperationError error = SbxSoundExpProfile.OperationError.UNKNOWN;

        if (findProfileByName(name) == null) {
            error = SbxSoundExpProfile.OperationError.PROFILE_NOT_FOUND;
        }
        else if ((deviceManager != null) && deviceManager.isRemoteConnected()) {
            try {
                MalcolmParam param = buildMalcolmParam(settingsManager.getSettingsByIndex(name, 2));
                MalcolmParam paramSpeakerOutSetting = buildMalcolmParam(settingsManager.getSettingsByIndex(name, 4));

                if (param == null) {
                    return SbxSoundExpProfile.OperationError.ARGUMENTS_INCORRECT;
                }
                if ((param.getParamIds() == null) || (param.getCommandIds() == null) || (param.getValues() == null)) {
                    return SbxSoundExpProfile.OperationError.ARGUMENTS_INCORRECT;
                }

                // The size argument is six per entry plus four; for example 10 entries give 64.
                deviceManager.getRemoteManager().setProfileData(
                        MalcolmProfileData.OPERATION.SET.getCode(),
                        MalcolmProfileInformation.PROFILE_TYPE.DEVICE.getValue(),
                        slot,
                        MalcolmProfileInformation.GENRE_OUTPUT_TYPE.CURRENT_SPEAKER.getValue(),
                        param.getParamIds().length * 6 + 4,
                        0,
                        param.getParamIds().length,
                        param.getParamIds(),
                        param.getCommandIds(),
                        param.getValues());

                if (paramSpeakerOutSetting == null) {
                    return SbxSoundExpProfile.OperationError.ARGUMENTS_INCORRECT;
                }
                if ((paramSpeakerOutSetting.getParamIds() == null) || (paramSpeakerOutSetting.getCommandIds() == null) || (paramSpeakerOutSetting.getValues() == null)) {
                    return SbxSoundExpProfile.OperationError.ARGUMENTS_INCORRECT;
                }

                deviceManager.getRemoteManager().setProfileData(
                        MalcolmProfileData.OPERATION.SET.getCode(),
                        MalcolmProfileInformation.PROFILE_TYPE.DEVICE.getValue(),
                        slot,
                        MalcolmProfileInformation.GENRE_OUTPUT_TYPE.CURRENT_ACTIVE.getValue(),
                        paramSpeakerOutSetting.getParamIds().length * 6 + 4,
                        0,
                        paramSpeakerOutSetting.getParamIds().length,
                        paramSpeakerOutSetting.getParamIds(),
                        paramSpeakerOutSetting.getCommandIds(),
                        paramSpeakerOutSetting.getValues());

                // The stored mode 2 preset is resolved by name to its description; every number in
                // it, the first included, is sent in position order with a command id chosen by
                // position.
                StoredInstalledProfileVoiceValues callmicSettings = settingsManager.getStoredVoiceValues(name, 2);
                if (callmicSettings != null){

                    SbxProfileVoiceSettings profileVoiceSettings = dbHelper.getVoiceSettingsByName(callmicSettings.getPresetName());

                    if (profileVoiceSettings != null){
                        List<String> listItems = Arrays.asList(profileVoiceSettings.getDescription().split("\\s*,\\s*"));
                        float[] floatValues = new float[listItems.size()];

                        for(int y = 0; y < listItems.size(); y++) {
                            floatValues[y] = Float.parseFloat(listItems.get(y));
                        }

                        int[] moduleIds = new int[floatValues.length];
                        int[] commandIds = new int[floatValues.length];

                        for (int x = 0; x < floatValues.length; x++) {
                            moduleIds[x] = MalcolmModuleID.MODULEID.VOICE_INPUT_MANAGER.getCode();
                            commandIds[x] = settingsManager.voiceFxCommandFor(SbxSoundExpProfileSettings.SbxSoundSettingType.VOICEFX, x).getCommandId();
                        }

                        deviceManager.getRemoteManager().setProfileData(
                                MalcolmProfileData.OPERATION.SET.getCode(),
                                MalcolmProfileInformation.PROFILE_TYPE.DEVICE.getValue(),
                                slot,
                                MalcolmProfileInformation.GENRE_OUTPUT_TYPE.CURRENT_SPEAKER.getValue(),
                                moduleIds.length * 6 + 4,
                                0,
                                moduleIds.length,
                                moduleIds,
                                commandIds,
                                floatValues);
                    }

                    Log.debug(logTag,"noise redu :"+String.valueOf(callmicSettings.getNoiseReduction()));
                    // -1 means no noise-reduction value was stored; any other value is sent as a
                    // single entry.
                    if(callmicSettings.getNoiseReduction() != -1)
                    {
                        int[] subModuleIds = new int[1];
                        subModuleIds[0] = MalcolmModuleID.MODULEID.VOICE_INPUT_MANAGER.getCode();

                        int[] subCommandIds = new int[1];
                        subCommandIds[0] = MalcolmParamVoiceFX.MALCOLMVOICECOMMANDID.VOICE_NOISE_REDUCTION_ENABLE.getCommandId();

                        float[] subValues = new float[1];
                        subValues[0] = callmicSettings.getNoiseReduction();

                        deviceManager.getRemoteManager().setProfileData(
                                MalcolmProfileData.OPERATION.SET.getCode(),
                                MalcolmProfileInformation.PROFILE_TYPE.DEVICE.getValue(),
                                slot,
                                MalcolmProfileInformation.GENRE_OUTPUT_TYPE.CURRENT_SPEAKER.getValue(),
                                subModuleIds.length * 6 + 4,
                                0,
                                subModuleIds.length,
                                subModuleIds,
                                subCommandIds,
                                subValues);

                    }
                }

                // Same as above for mode 4, sent for CURRENT_ACTIVE.
                StoredInstalledProfileVoiceValues callhpSettings = settingsManager.getStoredVoiceValues(name, 4);

                if (callhpSettings != null){

                    SbxProfileVoiceSettings profileVoiceSettings = dbHelper.getVoiceSettingsByName(callhpSettings.getPresetName());

                    if (profileVoiceSettings != null){
                        List<String> listItems = Arrays.asList(profileVoiceSettings.getDescription().split("\\s*,\\s*"));
                        float[] floatValues = new float[listItems.size()];

                        for(int i = 0; i < listItems.size(); i++) {
                            floatValues[i] = Float.parseFloat(listItems.get(i));
                        }

                        int[] moduleIds = new int[floatValues.length];
                        int[] commandIds = new int[floatValues.length];

                        for (int x = 0; x < floatValues.length; x++) {
                            moduleIds[x] = MalcolmModuleID.MODULEID.VOICE_INPUT_MANAGER.getCode();
                            commandIds[x] = settingsManager.voiceFxCommandFor(SbxSoundExpProfileSettings.SbxSoundSettingType.VOICEFX, x).getCommandId();
                        }

                        deviceManager.getRemoteManager().setProfileData(
                                MalcolmProfileData.OPERATION.SET.getCode(),
                                MalcolmProfileInformation.PROFILE_TYPE.DEVICE.getValue(),
                                slot,
                                MalcolmProfileInformation.GENRE_OUTPUT_TYPE.CURRENT_ACTIVE.getValue(),
                                moduleIds.length * 6 + 4,
                                0,
                                moduleIds.length,
                                moduleIds,
                                commandIds,
                                floatValues);
                    }

                    Log.debug(logTag,"noise redu HP :"+String.valueOf(callhpSettings.getNoiseReduction()));
                    if(callhpSettings.getNoiseReduction() != -1)
                    {
                        int[] subModuleIds = new int[1];
                        subModuleIds[0] = MalcolmModuleID.MODULEID.VOICE_INPUT_MANAGER.getCode();

                        int[] subCommandIds = new int[1];
                        subCommandIds[0] = MalcolmParamVoiceFX.MALCOLMVOICECOMMANDID.VOICE_NOISE_REDUCTION_ENABLE.getCommandId();

                        float[] subValues = new float[1];
                        subValues[0] = callhpSettings.getNoiseReduction();

                        deviceManager.getRemoteManager().setProfileData(
                                MalcolmProfileData.OPERATION.SET.getCode(),
                                MalcolmProfileInformation.PROFILE_TYPE.DEVICE.getValue(),
                                slot,
                                MalcolmProfileInformation.GENRE_OUTPUT_TYPE.CURRENT_ACTIVE.getValue(),
                                subModuleIds.length * 6 + 4,
                                0,
                                subModuleIds.length,
                                subModuleIds,
                                subCommandIds,
                                subValues);

                    }
                }

                // The name and the slot state go last, after all parameter blocks for the slot.
                deviceManager.getRemoteManager().setProfileName(
                        false,
                        MalcolmProfileInformation.PROFILE_TYPE.DEVICE.getValue(),
                        slot,
                        0,
                        encodeNameUtf16(name)
                );

                deviceManager.getRemoteManager().setProfileSlotState(
                        MalcolmProfileInformation.PROFILE_TYPE.DEVICE.getValue(),
                        slot,
                        1);

            } catch (SbxSoundExpProfileSettingsManager.ProfileNotFoundException e) {
                // A settings lookup failure ends the write with PROFILE_NOT_FOUND; blocks already
                // sent stay on the device.
                Log.error(logTag, "installSoundExpProfile > SbxSoundExpProfileSettingsManager.ProfileNotFoundException");
                e.printStackTrace();
                return SbxSoundExpProfile.OperationError.PROFILE_NOT_FOUND;
            }

            error = SbxSoundExpProfile.OperationError.NO_ERROR;
        }
        else {
            error = SbxSoundExpProfile.OperationError.DEVICE_ERROR;
        }

        return error;
    }

    /**
     * For each named device entry not at the scratch position, finds the local profile by
     * upper-cased name, then by exact name, creating and inserting a CUSTOM one if needed. The
     * local profile takes the entry's descriptor; a nonzero install flag copies state and slot, a
     * zero flag makes it NOT_INSTALLED with no slot. It is saved and reported, and any other local
     * profile on the same slot loses it.
     */
    private void syncDeviceProfiles()
    {
        for (SbxSoundExpProfile deviceProfile : deviceProfiles) {
            if ((deviceProfile.getName() != null) && ((deviceProfiles.indexOf(deviceProfile) != scratchSlotIndex) || (scratchSlotIndex == SbxSoundExpProfile.UNSET_VALUE))) {
                SbxSoundExpProfile localProfile = profilesByName.get(deviceProfile.getName().toUpperCase());
                if (localProfile == null) {
                    localProfile = profilesByName.get(deviceProfile.getName());
                }

                if (localProfile == null) {
                    localProfile = new SbxSoundExpProfile();
                    profilesByName.put(deviceProfile.getName(), localProfile);
                    localProfile.setIconName("ic_personal_svg");
                    localProfile.setImage("img_personal");
                    localProfile.setBackgroundImage("img_background_personal");
                    localProfile.setSoundLabel("personal_sound");
                    localProfile.setCategory("personal");
                    localProfile.setDescType(127);
                    localProfile.setType(SbxSoundExpProfile.Type.CUSTOM);
                    localProfile.setName(deviceProfile.getName() != null ? deviceProfile.getName() : localProfile.getName());
                    localProfile.setShortName(deviceProfile.getShortName() != null ? deviceProfile.getShortName() : localProfile.getShortName());
                    dbHelper.insertProfile(localProfile);
                }

                localProfile.setModifiable(deviceProfile.isModifiable());
                localProfile.setDescType(deviceProfile.getDescType());
                localProfile.setDescSubType(deviceProfile.getDescSubType());

                if (deviceProfile.getInstallFlag() != 0) {
                    localProfile.setState(deviceProfile.getState());

                    // For an entry on the scratch slot, a local profile that already has a slot
                    // keeps it instead of taking the scratch slot.
                    if (deviceProfile.getSlotIndex() == scratchSlotIndex && localProfile.getSlotIndex() != SbxSoundExpProfile.UNSET_VALUE){
                        localProfile.setSlotIndex(localProfile.getSlotIndex());
                    }
                    else{
                        localProfile.setSlotIndex(deviceProfile.getSlotIndex());
                    }
                }
                else {
                    localProfile.setState(SbxSoundExpProfile.State.NOT_INSTALLED);
                    localProfile.setSlotIndex(SbxSoundExpProfile.UNSET_VALUE);
                }

                profilesByName.put(localProfile.getName(), localProfile);
                dbHelper.updateProfile(localProfile);

                for (OnSbxSoundExpProfileUpdateListener listener : updateListeners) {
                    listener.onProfileUpdated(localProfile, localProfile.getState(), SbxSoundExpProfile.Storage.LOCAL);
                }

                // no two profiles keep the same slot id
                for (SbxSoundExpProfile profile : profilesByName.values()) {
                    // Every other local profile holding the same slot is set NOT_INSTALLED with no
                    // slot and saved; listeners are told about localProfile. When localProfile has
                    // no slot, every other profile without one matches too.
                    if (profile.getSlotIndex() == localProfile.getSlotIndex() && (profile.getName() != localProfile.getName())){
                        profile.setSlotIndex(SbxSoundExpProfile.UNSET_VALUE);
                        profile.setState(SbxSoundExpProfile.State.NOT_INSTALLED);
                        dbHelper.updateProfile(profile);

                        for (OnSbxSoundExpProfileUpdateListener listener1 : updateListeners) {
                            listener1.onProfileUpdated(localProfile, localProfile.getState(), SbxSoundExpProfile.Storage.LOCAL);
                        }
                    }
                }
            }
        }
    }

    /**
     * Every temporarily activated local profile becomes NOT_INSTALLED with no slot and is saved;
     * with none, the not-found exception is only logged.
     */
    private void deactivateTemporaryProfiles()
    {
        try {
            ArrayList<SbxSoundExpProfile> activatedNotInstalledProfiles = getProfilesByState(SbxSoundExpProfile.State.ACTIVATED_NOT_INSTALLED);

            if ((activatedNotInstalledProfiles != null) && (activatedNotInstalledProfiles.size() > 0)) {
                for (SbxSoundExpProfile profile : activatedNotInstalledProfiles) {
                    SbxSoundExpProfile localProfile = profilesByName.get(profile.getName());
                    profile.copyFrom(localProfile);
                    profile.setState(SbxSoundExpProfile.State.NOT_INSTALLED);
                    profile.setSlotIndex(SbxSoundExpProfile.UNSET_VALUE);
                    if (localProfile != null){
                        profilesByName.put(localProfile.getName(), profile);
                    }
                    dbHelper.updateProfile(profile);
                }
            }
        } catch (ProfileNotFoundException pnfe) {
            Log.debug(logTag, "deactivate profile exception"+ pnfe.getMessage());
        }
    }

    /**
     * Every active installed local profile becomes INSTALLED, keeping its slot, and is saved; with
     * none, the exception is only logged.
     */
    private void deactivateInstalledProfiles()
    {
        try {
            ArrayList<SbxSoundExpProfile> activatedInstalledProfiles = getProfilesByState(SbxSoundExpProfile.State.ACTIVATED_AND_INSTALLED);

            if ((activatedInstalledProfiles != null) && (activatedInstalledProfiles.size() > 0)) {
                for (SbxSoundExpProfile profile : activatedInstalledProfiles) {
                    SbxSoundExpProfile localProfile = profilesByName.get(profile.getName());
                    profile.copyFrom(localProfile);
                    profile.setState(SbxSoundExpProfile.State.INSTALLED);
                    profilesByName.put(localProfile.getName(), profile);
                    dbHelper.updateProfile(profile);
                }
            }
        } catch (ProfileNotFoundException pnfe) {
            Log.debug(logTag, "deactivate profile exception"+ pnfe.getMessage());
        }
    }

    /**
     * This sets the single ready listener, which is also the single update listener.
     */
    public void setUpdateListener(OnSbxSoundExpProfileUpdateListener listener) {
        // The previous listener is removed before the new one is added, so passing the same
        // listener twice leaves it listed once and null clears both.
        updateListeners.remove(managerReadyListener);
        managerReadyListener = listener;
        if (managerReadyListener != null) {
            updateListeners.add(listener);
        }
    }

    /**
     * SOUND_SETTINGS gives the settings manager; every other type gives null.
     */
    public Object getManager(ManagerType type) {
        Object result = null;

        if (type == ManagerType.SOUND_SETTINGS) {
            result = settingsManager;
        }
        else if (type == ManagerType.VOICE_SETTINGS) {

        }
        return result;
    }

    /**
     * Only the device-side caches are emptied; local profiles, gathered effect and voice values
     * and pendingParams stay.
     */
    private void clearDeviceCaches() {
        if (deviceProfiles != null) {
            deviceProfiles.clear();
        }
        if (settingsBySlot != null) {
            settingsBySlot.clear();
        }
    }

    /**
     * Uses the same ignore-case or prefix lookup as the operations; a null name gives the message
     * "NULL profile not found".
     */
    public SbxSoundExpProfile getProfile(String name) throws ProfileNotFoundException
    {
        SbxSoundExpProfile profile = findProfileByName(name);
        if (profile == null) {
            throw new ProfileNotFoundException((name != null ? name : "NULL") + " profile not found");
        }
        return profile;
    }

    /**
     * ALL returns every local profile, including unnamed ones; other types skip unnamed profiles.
     * An empty result throws rather than returning an empty list.
     */
    public ArrayList<SbxSoundExpProfile> getProfilesByType(SbxSoundExpProfile.Type type) throws ProfileNotFoundException
    {
        ArrayList<SbxSoundExpProfile> profileList = new ArrayList<SbxSoundExpProfile>();

        if (type == SbxSoundExpProfile.Type.ALL) {
            profileList.addAll(profilesByName.values());
        }
        else {
            for (SbxSoundExpProfile profile : profilesByName.values()) {
                if ((profile.getName() != null) && (profile.getType() == type)) {
                    profileList.add(profile);
                }
            }
        }

        if (profileList.size() <= 0) {
            throw new ProfileNotFoundException("profiles not found for type: " + type);
        }

        return profileList;
    }

    /**
     * Unnamed profiles are skipped; an empty result throws rather than returning an empty list.
     */
    public ArrayList<SbxSoundExpProfile> getProfilesByState(SbxSoundExpProfile.State state) throws ProfileNotFoundException
    {
        ArrayList<SbxSoundExpProfile> profileList = new ArrayList<SbxSoundExpProfile>();

        for (SbxSoundExpProfile profile : profilesByName.values()) {
            if ((profile.getName() != null) && (profile.getState() == state)) {
                profileList.add(profile);
            }
        }

        if (profileList.size() <= 0) {
            throw new ProfileNotFoundException("profiles not found for state: " + state);
        }

        return profileList;
    }

    /**
     * Registers both filters and asks for the speaker output only the first time, or after pause.
     * The settings manager's receivers are registered on every call, and a pending refresh clears
     * the device caches and asks for the active profile again.
     */
    public void resume()
    {
        if (!receiverRegistered) {
            IntentFilter broadcastIntent = new IntentFilter();
            broadcastIntent.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected");
            broadcastIntent.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");
            broadcastIntent.addAction("com.fennolor.logic.sbxapplogic.action.OnConnectionStateChanged");
            registerBroadcastReceiver(broadcastIntent);

            broadcastIntent = new IntentFilter();
            broadcastIntent.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_MALCOLM_PROFILE_INFO");
            broadcastIntent.addAction("com.fennolor.logic.sbxapplogic.action.ACTION_MALCOLM_PROFILE_DATA_V2_UPDATED");
            broadcastIntent.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_EFFECT_DATA");
            broadcastIntent.addAction("com.fennolor.logic.sbxapplogic.action.ACTION_MODIFY_MALCOLM_PROFILE_DATA");
            broadcastIntent.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_REFRESH_LEDCONTROL");
            broadcastIntent.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_OUTPUT_TARGET");
            broadcastIntent.addAction("com.fennolor.logic.sbxapplogic.action.ACTION_MALCOLM_PROFILE_NAME_DATA_UPDATED");
            broadcastIntent.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_MALCOLM_ACTIVE_PROFILE");
            broadcastIntent.addAction("com.fennolor.logic.sbxapplogic.action.ACTION_MALCOLM_PROFILE_ASSOCIATION");
            registerBroadcastReceiver(broadcastIntent);

            receiverRegistered = true;

            requestSpeakerOutput();
        }

        settingsManager.registerReceivers();

        if (refreshPending) {
            clearDeviceCaches();
            requestActiveProfile();
        }
    }

    /**
     * From API level 33 the receiver must be registered with an export flag; RECEIVER_NOT_EXPORTED
     * keeps broadcasts from other apps from reaching it.
     */
    private void registerBroadcastReceiver(IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(broadcastReceiver, filter);
        }
    }

    /**
     * Asks the device which output it is using; the reply is handled outside this class.
     */
    private void requestSpeakerOutput(){
        deviceManager.getRemoteManager().requestSpeakerOutput(SpeakerOutputTarget.OPERATIONS.GET_OUTPUT.getCode());
    }

    /**
     * Unregisters this receiver only if registered, but always unregisters the settings manager's
     * receivers. Handler messages already queued still run.
     */
    public void pause()
    {
        Log.debug(logTag, "[pause]");
        if (receiverRegistered) {
            context.unregisterReceiver(broadcastReceiver);
            receiverRegistered = false;
        }
        settingsManager.unregisterReceivers();
    }

    /**
     * Picks the preset builder by short name; an unknown name leaves an empty list and a null
     * short name makes the switch throw NullPointerException. The database copy of the profile
     * replaces the map entry, its lighting is applied, the same settings are saved for modes 2 and
     * 4, and the profile is written to its slot.
     */
    public void loadPresetSettings(SbxSoundExpProfile profile){
        SbxSoundExpProfileSettings[] settings = null;
        ArrayList<SbxSoundExpProfileSettings> profileSettingList = new ArrayList<>();

        switch (profile.getShortName()) {
            case "gaming_profile":
                profileSettingList = avenger.buildGamingSettings(dbHelper, profile);
                break;

            case "concert_profile":
                profileSettingList = avenger.buildConcertSettings(dbHelper, profile);
                break;

            case "cinema_profile":
                profileSettingList = avenger.buildCinemaSettings(dbHelper, profile);
                break;

            case "night_profile":
                profileSettingList = avenger.buildNightSettings(dbHelper, profile);
                break;

            case "neutral_profile":
                profileSettingList = avenger.buildNeutralSettings(dbHelper, profile);
                break;
            case "battlefield1_profile":
                profileSettingList = avenger.buildBattlefield1Settings(dbHelper, profile);
                break;

            case "callofduty_profile":
                profileSettingList = avenger.buildCallOfDutySettings(dbHelper, profile);
                break;
            case "counterstrike_profile":
                profileSettingList = avenger.buildCounterStrikeSettings(dbHelper, profile);
                break;
            case "dota2_profile":
                profileSettingList = avenger.buildDota2Settings(dbHelper, profile);
                break;
            case "overwatch_profile":
                profileSettingList = avenger.buildOverwatchSettings(dbHelper, profile);
                break;
            case "player_unknown_battlegrounds":
                profileSettingList = avenger.buildBattlegroundsSettings(dbHelper, profile);
                break;
            case "arena_of_valor_profile":
                profileSettingList = avenger.buildArenaOfValorSettings(dbHelper, profile);
                break;
            default:
                break;
        }

        // After this the map holds the database copy, which may be a different object from the
        // argument.
        SbxSoundExpProfile newProfile = dbHelper.getProfileByName(profile.getName());
        profilesByName.put(newProfile.getName(), newProfile);

        SbxLightingProfile lightProfile = dbHelper.getLightingProfile(profile.getLightingProfileId());
        settingsManager.applyLightingProfile(lightProfile, profile, profile.getLightingMode());

        settings = profileSettingList.toArray(new SbxSoundExpProfileSettings[profileSettingList.size()]);
        settingsManager.saveProfileSettings(profile.getName(), dbHelper, settings, 2);
        settingsManager.saveProfileSettings(profile.getName(), dbHelper, settings, 4);

        writeProfileToDevice(profile.getName(), profile.getSlotIndex());
    }

    /**
     * Rebuilds the map with the key at the given position, 0 to size; other values throw
     * IndexOutOfBoundsException. Example: [a, b, c] with insert 1 gives [a, x, b, c]; insert 3
     * appends. A key already present stays where it is first put, taking the later value.
     */
    public void insertProfileAt(LinkedHashMap<String, SbxSoundExpProfile> mainMap, int insert, String key, SbxSoundExpProfile value){
        if(insert < 0 || insert > mainMap.size()) {
            throw new IndexOutOfBoundsException("index " + insert + " must be equal or greater than zero and less than size of the map");
        }
        LinkedHashMap<String, SbxSoundExpProfile> temp = new LinkedHashMap<String, SbxSoundExpProfile>();

        if(insert == 0) {
            temp.put(key, value);
            temp.putAll(mainMap);
        }else {
            int i = 0;
            for(Map.Entry<String, SbxSoundExpProfile> entry : mainMap.entrySet()) {
                if(i == insert) {
                    temp.put(key, value);
                }
                temp.put(entry.getKey(), entry.getValue());
                i++;
            }
        }
        if(insert == mainMap.size()) {
            temp.put(key, value);
        }
        mainMap.clear();
        mainMap.putAll(temp);
        temp.clear();
    }

    /**
     * A null profile is ignored; otherwise the database row is updated and the in-memory map is
     * left alone.
     */
    public void saveProfile(SbxSoundExpProfile profile){
        if (profile != null){
            dbHelper.updateProfile(profile);
        }
    }

}
