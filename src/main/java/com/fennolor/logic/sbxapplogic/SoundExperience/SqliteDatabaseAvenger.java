package com.fennolor.logic.sbxapplogic.SoundExperience;

import android.app.Activity;

import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfileSettings.SbxSoundSettingType;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundProfileEqualizerSettings.EQPreset;

import java.util.ArrayList;

/**
 * The profile database of the modifiable-profile speakers (Katana): the default profiles and their
 * sound settings, and the voice morphs, written once into a new database; and the named EQ presets
 * of each database helper. Each profile's name, short name and short description are its string
 * resource name. The settings are stored for the speaker (output type 2) and the headphone output
 * (4).
 */
public class SqliteDatabaseAvenger extends SqliteDatabaseDevice {
    private static final String TAG = "SbxAppLogic.SqliteDatabaseAvenger";
    /**
     * Set once the default profiles are in the database; cleared when the database is deleted.
     */
    public static boolean initialized = false;
    /**
     * Created on the first getInstance call and shared from then on.
     */
    private static SqliteDatabaseAvenger instance = null;

    /**
     * Each default profile gets one full set of settings for each of these output types.
     */
    private static final int[] OUTPUT_TYPES = { 2, 4 };

    /**
     * Per profile: EQ preset, immersion mode (0-3), crystalizer level, crystalizer on, smart
     * volume mode (0-2), dialog plus on, Dolby on.
     */
    private static final String[] PROFILE_NAMES = {
            "neutral_profile", "gaming_profile", "concert_profile", "cinema_profile", "night_profile",
            "battlefield1_profile", "callofduty_profile", "counterstrike_profile", "dota2_profile",
            "overwatch_profile", "player_unknown_battlegrounds", "arena_of_valor_profile" };
    /**
     * EQ_PRESETS, LEVELS and PROFILE_NAMES are read at the same profile index, so all three must
     * keep the same length and order.
     */
    private static final EQPreset[] EQ_PRESETS = {
            EQPreset.FLAT, EQPreset.GAMING, EQPreset.ACOUSTIC, EQPreset.CINEMANIA, EQPreset.VOCAL,
            EQPreset.BATTLEFIELD1, EQPreset.CALL_OF_DUTY, EQPreset.COUNTERSTRIKE, EQPreset.DOTA2,
            EQPreset.OVERWATCH, EQPreset.PLAYER_UNKNOWN, EQPreset.ARENA_OF_VALOR };
    /**
     * The whole-number columns are cast to int and used as the selected mode's index, so they must
     * stay within the mode name arrays. The on/off columns count as on only when exactly 1.
     */
    private static final float[][] LEVELS = {
            // immersion, crystalizer, crystalizer on, smart volume, dialog plus, dolby
            { 0, 0.0f, 0, 0, 0, 0 },
            { 2, 0.5f, 1, 1, 0, 0 },
            { 2, 0.6f, 1, 0, 0, 0 },
            { 3, 0.4f, 1, 1, 1, 1 },
            { 1, 0.3f, 1, 2, 1, 0 },
            { 3, 0.5f, 1, 1, 0, 0 },
            { 3, 0.5f, 1, 1, 0, 0 },
            { 2, 0.4f, 1, 1, 0, 0 },
            { 2, 0.5f, 1, 1, 0, 0 },
            { 2, 0.5f, 1, 1, 0, 0 },
            { 3, 0.5f, 1, 1, 0, 0 },
            { 2, 0.5f, 1, 1, 0, 0 } };
    /** The ten band gains (31 Hz to 16 kHz) of each named EQ preset, by its id; Flat's are all 0. */
    private static final float[][] PRESET_GAINS = {
            { 4, 3, 1, 0, -1, 0, 2, 4, 3, 2 },      // Gaming
            { 5, 4, 2, 0, -1, 0, 1, 3, 2, 1 },      // Battlefield 1
            { 4, 3, 1, -1, -1, 1, 3, 4, 3, 1 },     // Call of Duty
            { 0, 0, -1, -2, -1, 1, 4, 5, 3, 1 },    // Counter-Strike
            { 2, 2, 1, 0, 0, 1, 2, 3, 2, 2 },       // Dota 2
            { 3, 2, 1, 0, 0, 1, 3, 3, 2, 1 },       // Overwatch
            { 1, 1, 0, -1, -1, 1, 4, 5, 4, 2 },     // PUBG
            { 3, 2, 1, 0, 1, 2, 2, 3, 2, 1 },       // Arena of Valor
            { 3, 3, 2, 1, 1, 1, 2, 3, 2, 1 },       // Acoustic
            { 5, 4, 2, 0, -1, 0, 1, 2, 3, 3 },      // Cinemania
            { 3, 2, 1, 0, 0, 0, -1, -1, 1, 2 },     // Classical
            { 1, 1, 0, 0, 1, 2, 3, 3, 2, 1 },       // Country
            { 6, 5, 3, 0, -1, -1, 1, 2, 3, 3 },     // Dance
            { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },       // Flat
            { 6, 5, 3, 1, -1, -1, 1, 0, 1, 2 },     // Hip Hop
            { 3, 2, 1, 2, -1, -1, 0, 1, 2, 3 },     // Jazz
            { -1, 0, 2, 3, 4, 3, 2, 0, -1, -1 },    // Pop
            { 4, 6, 4, 1, -1, -1, 1, 2, 3, 3 },     // R&B
            { 5, 4, 3, 1, -1, -1, 1, 3, 4, 4 },     // Rock
            { -2, -2, -1, 0, 2, 4, 4, 3, 1, 0 } };  // Vocal
    /**
     * A profile stores its selected mode as an index into these names, and the highest index
     * becomes the setting's width.
     */
    private static final String[] IMMERSION_MODES = { "surround_0", "surround_1", "surround_2", "surround_3" };
    private static final String[] SVM_MODES = { "smart_vol_0", "smart_vol_1", "smart_vol_2" };
    private static final String[] SWITCH_MODES = { "off", "on" };
    /** Dolby's modes as the Dolby screen reads them: strength 1 off, 2 downmix, 3 on. */
    private static final String[] DOLBY_MODES = { "off", "dolby_downmix", "on" };
    /** The voice morphs of the voice morph screen, by the names it applies them with. */
    private static final String[] VOICE_MORPHS = { "Neutral", "Male", "Female", "Kid", "Elderly", "Deep_Voice",
            "Elf", "Dwarf", "Demon", "Infiltrator", "Brute", "Orc", "Marine", "Chipmunk", "Robot", "Unstable", "Emo" };

    /**
     * Synchronized so that two threads can't each create an instance.
     */
    public static synchronized SqliteDatabaseAvenger getInstance() {
        if (instance == null) {
            instance = new SqliteDatabaseAvenger();
        }
        return instance;
    }

    /**
     * Called by the helper when it has just created the tables.
     */
    @Override
    public boolean importProfiles(Activity activity, SbxSoundExpProfileDBHelper dbHelper) {
        // Cleared first, so the new tables get the full seeding even if an earlier database was
        // seeded in this process. Gives true once the seeding has run through.
        initialized = false;
        seedDefaultProfiles(activity, dbHelper);
        return initialized;
    }

    /**
     * Writes the default profiles and their settings into the open database, unless already done.
     * Profiles already present are left as they are.
     */
    public synchronized void seedDefaultProfiles(Activity activity, SbxSoundExpProfileDBHelper dbHelper) {
        // each named EQ preset (ids 0-19), for the speaker's and the headphone output's presets
        for (int id = 0; id < PRESET_GAINS.length; id++) {
            // The presets are written on every call, even when the rest is skipped. They come
            // before the profiles because buildSettings reads each profile's preset back from
            // dbHelper.
            SbxSoundProfileEqualizerSettings preset = new SbxSoundProfileEqualizerSettings();
            preset.setPresetName(EQPreset.fromId(id).getPresetName());
            preset.setBandCount(new BassTrebleAvenger().getBandCount());
            // A copy, so the stored preset never shares the table's row.
            preset.setGains(PRESET_GAINS[id].clone());
            dbHelper.putActivePreset(EQPreset.fromId(id), preset);
            dbHelper.putPreset(EQPreset.fromId(id), preset);
        }
        // The rest runs only once until initialized is cleared.
        if (initialized) {
            return;
        }
        // Each voice morph's values for the voice effect: on (off for Neutral), then its number
        // for each of the eight voice parameters, which tells the morphs apart.
        for (int i = 0; i < VOICE_MORPHS.length; i++) {
            SbxProfileVoiceSettings voice = new SbxProfileVoiceSettings();
            voice.setPresetType(SbxProfileVoiceSettings.PresetType.VOICEFX_RECORDING);
            // The level is the morph's position in VOICE_MORPHS.
            voice.setLevel(i);
            voice.setLabel(VOICE_MORPHS[i]);
            // Example: Kid (i = 3) gives "1, 3, 3, 3, 3, 3, 3, 3, 3", while Neutral gives "0"
            // followed by eight 0s.
            String values = i == 0 ? "0" : "1";
            for (int parameter = 0; parameter < 8; parameter++) {
                values += ", " + i;
            }
            voice.setDescription(values);
            voice.setEnabled(true);
            dbHelper.saveVoiceSettings(voice);
        }
        for (int i = 0; i < PROFILE_NAMES.length; i++) {
            SbxSoundExpProfile profile = new SbxSoundExpProfile();
            profile.setName(PROFILE_NAMES[i]);
            profile.setDescription(PROFILE_NAMES[i]);
            profile.setIconName(PROFILE_NAMES[i]);
            profile.setImage("img_personal");
            profile.setBackgroundImage("img_background_personal");
            profile.setType(SbxSoundExpProfile.Type.DEFAULT);
            profile.setState(SbxSoundExpProfile.State.NOT_INSTALLED);
            profile.setRevision(i);
            // Settings are written only when the insert reports NO_ERROR; any other result leaves
            // that profile's stored settings untouched.
            if (dbHelper.insertProfile(profile) == SbxSoundExpProfileDBHelper.OperationError.NO_ERROR) {
                for (int outputType : OUTPUT_TYPES) {
                    // A fresh list is built for each output type because writeSettings stamps the
                    // output type onto every setting in the list.
                    writeSettings(dbHelper, PROFILE_NAMES[i], buildSettings(dbHelper, i), outputType);
                }
            }
        }
        initialized = true;
        Log.debug(TAG, "[seedDefaultProfiles] done");
    }

    /**
     * Stores the default settings of the named profile again for one output type; a profile that
     * is not a default profile gets the neutral profile's.
     */
    public void saveAvengerSettings(String profileName, SbxSoundExpProfileDBHelper dbHelper, int outputType) {
        // An unknown name gives index -1, which is raised to 0, so it gets the neutral settings.
        // Names match case-insensitively.
        writeSettings(dbHelper, profileName, buildSettings(dbHelper, Math.max(indexOf(profileName), 0)), outputType);
    }

    private static int indexOf(String profileName) {
        for (int i = 0; i < PROFILE_NAMES.length; i++) {
            if (PROFILE_NAMES[i].equalsIgnoreCase(profileName)) {
                return i;
            }
        }
        return -1;
    }

    private void writeSettings(SbxSoundExpProfileDBHelper dbHelper, String profileName,
                               ArrayList<SbxSoundExpProfileSettings> settingsList, int outputType) {
        for (SbxSoundExpProfileSettings settings : settingsList) {
            // The setting is saved with the output type as its mode index, and its multi modes are
            // saved under the same output type.
            settings.setModeIndex(outputType);
            dbHelper.saveProfileSettings(profileName, settings);
            if (settings.getMultiModes() != null) {
                for (SbxSoundExpProfileSettingsMultiMode mode : settings.getMultiModes()) {
                    dbHelper.saveMultiMode(profileName, mode, settings.getSettingType(), outputType);
                }
            }
        }
    }

    /**
     * A plain value setting: the value goes into both strength and clarity, and the label is the
     * enum constant's name.
     */
    private static SbxSoundExpProfileSettings setting(SbxSoundSettingType type, float value, boolean enabled) {
        SbxSoundExpProfileSettings settings = new SbxSoundExpProfileSettings();
        settings.setSettingType(type);
        settings.setEnabled(enabled);
        settings.setLabel(type.name());
        settings.setStrength(value);
        settings.setClarity(value);
        return settings;
    }

    /**
     * A choice among names. Mode i gets index i and weight i, the selected index becomes strength
     * and clarity, and width is the last index (2 for the smart volume modes).
     */
    private static SbxSoundExpProfileSettings modeSetting(SbxSoundSettingType type, String[] names, int selected) {
        SbxSoundExpProfileSettingsMultiMode[] modes = new SbxSoundExpProfileSettingsMultiMode[names.length];
        for (int i = 0; i < names.length; i++) {
            modes[i] = new SbxSoundExpProfileSettingsMultiMode();
            modes[i].setIndex(i);
            modes[i].setName(names[i]);
            modes[i].setWeight(i);
        }
        SbxSoundExpProfileSettings settings = setting(type, selected, true);
        settings.setDepth(0);
        settings.setWidth(names.length - 1);
        settings.setIntensity(1);
        settings.setMultiModes(modes);
        return settings;
    }

    /**
     * The settings of default profile index: EQ preset, immersion, crystalizer, smart volume,
     * dialog plus and its strength, and Dolby.
     */
    private ArrayList<SbxSoundExpProfileSettings> buildSettings(SbxSoundExpProfileDBHelper dbHelper, int index) {
        float[] levels = LEVELS[index];
        ArrayList<SbxSoundExpProfileSettings> list = new ArrayList<SbxSoundExpProfileSettings>();

        SbxSoundExpProfileSettings eq = setting(SbxSoundSettingType.EQUALIZER, EQ_PRESETS[index].getId(), true);
        eq.setPresetIndex(EQ_PRESETS[index].getId());
        eq.setEqualizerSettings(dbHelper.getPreset(EQ_PRESETS[index]));
        list.add(eq);
        list.add(modeSetting(SbxSoundSettingType.IMMERSION_MODE, IMMERSION_MODES, (int) levels[0]));
        // The crystalizer level and its on switch are two separate settings, and both are enabled
        // only when the on column is exactly 1.
        list.add(setting(SbxSoundSettingType.CRYSTALIZER, levels[1], levels[2] == 1));
        list.add(setting(SbxSoundSettingType.CRYSTALIZER_ENABLE, levels[2], levels[2] == 1));
        list.add(modeSetting(SbxSoundSettingType.SVMPLUS_MODE, SVM_MODES, (int) levels[3]));
        list.add(modeSetting(SbxSoundSettingType.DIALOGPLUS_MODE, SWITCH_MODES, (int) levels[4]));
        // its strength as the Dialog+ dial sends it: 0.25 for its first level
        list.add(setting(SbxSoundSettingType.DIALOGPLUS, levels[4] * 0.25f, levels[4] == 1));
        // Dolby on (1) selects 3 and off (0) selects 1, matching strength 1 off and 3 on. No
        // default profile selects downmix (2).
        SbxSoundExpProfileSettings dolby = modeSetting(SbxSoundSettingType.DOLBY, DOLBY_MODES, 1 + 2 * (int) levels[5]);
        for (SbxSoundExpProfileSettingsMultiMode mode : dolby.getMultiModes()) {
            // The weights are renumbered 1 to 3, so each mode's weight equals the strength that
            // selects it.
            mode.setWeight(mode.getIndex() + 1);
        }
        list.add(dolby);
        // The voice effect is stored enabled, with value 0.
        list.add(setting(SbxSoundSettingType.VOICEFX, 0, true));
        return list;
    }

    /**
     * Index 0 is the neutral profile. Each builder below returns the settings at its fixed index,
     * in PROFILE_NAMES order.
     */
    public ArrayList<SbxSoundExpProfileSettings> buildNeutralSettings(SbxSoundExpProfileDBHelper dbHelper, SbxSoundExpProfile profile) {
        return buildSettings(dbHelper, 0);
    }

    public ArrayList<SbxSoundExpProfileSettings> buildGamingSettings(SbxSoundExpProfileDBHelper dbHelper, SbxSoundExpProfile profile) {
        return buildSettings(dbHelper, 1);
    }

    public ArrayList<SbxSoundExpProfileSettings> buildConcertSettings(SbxSoundExpProfileDBHelper dbHelper, SbxSoundExpProfile profile) {
        return buildSettings(dbHelper, 2);
    }

    public ArrayList<SbxSoundExpProfileSettings> buildCinemaSettings(SbxSoundExpProfileDBHelper dbHelper, SbxSoundExpProfile profile) {
        return buildSettings(dbHelper, 3);
    }

    public ArrayList<SbxSoundExpProfileSettings> buildNightSettings(SbxSoundExpProfileDBHelper dbHelper, SbxSoundExpProfile profile) {
        return buildSettings(dbHelper, 4);
    }

    public ArrayList<SbxSoundExpProfileSettings> buildBattlefield1Settings(SbxSoundExpProfileDBHelper dbHelper, SbxSoundExpProfile profile) {
        return buildSettings(dbHelper, 5);
    }

    public ArrayList<SbxSoundExpProfileSettings> buildCallOfDutySettings(SbxSoundExpProfileDBHelper dbHelper, SbxSoundExpProfile profile) {
        return buildSettings(dbHelper, 6);
    }

    public ArrayList<SbxSoundExpProfileSettings> buildCounterStrikeSettings(SbxSoundExpProfileDBHelper dbHelper, SbxSoundExpProfile profile) {
        return buildSettings(dbHelper, 7);
    }

    public ArrayList<SbxSoundExpProfileSettings> buildDota2Settings(SbxSoundExpProfileDBHelper dbHelper, SbxSoundExpProfile profile) {
        return buildSettings(dbHelper, 8);
    }

    public ArrayList<SbxSoundExpProfileSettings> buildOverwatchSettings(SbxSoundExpProfileDBHelper dbHelper, SbxSoundExpProfile profile) {
        return buildSettings(dbHelper, 9);
    }

    public ArrayList<SbxSoundExpProfileSettings> buildBattlegroundsSettings(SbxSoundExpProfileDBHelper dbHelper, SbxSoundExpProfile profile) {
        return buildSettings(dbHelper, 10);
    }

    public ArrayList<SbxSoundExpProfileSettings> buildArenaOfValorSettings(SbxSoundExpProfileDBHelper dbHelper, SbxSoundExpProfile profile) {
        return buildSettings(dbHelper, 11);
    }
}
