/*
 * Keeps the app's sound profiles in a local SQLite database, along with each profile's per-output
 * settings, multi-mode entries, equalizer values, voice presets, voice values and lighting
 * profiles. It also holds two in-memory maps of equalizer presets. The nested DBHelper builds
 * seven tables when the file is new or the schema version rises. open() must run before any query,
 * because it sets the database field; when the tables were just built, open() hands this helper to
 * the device object for import. Most save methods look a row up by a natural key (profile name,
 * profile id plus type and output, or name) and then insert or update it in a transaction. They
 * report the result as an OperationError code. The read helpers copy one cursor row into a fresh
 * model object, using the same column-to-field pairing as the matching save method.
 */
package com.fennolor.logic.sbxapplogic.SoundExperience;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fennolor.logic.sbxapplogic.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Wraps one SQLite database. A caller builds it with an Activity and a SqliteDatabaseDevice, calls
 * open() before any other method because every query goes through the database field set there,
 * and calls close() when done. The two preset maps live only in memory; no method here writes them
 * to a table, so each new helper starts with both empty.
 */
public class SbxSoundExpProfileDBHelper {

    /**
     * Result codes returned by the save, update, rename and delete methods and by applyOperation.
     * NO_ERROR is the only success value. UNKNOWN is also the starting value that most save and
     * update methods overwrite once they reach a decision.
     */
    public enum OperationError {
        UNKNOWN, OPERATION_NOT_SUPPORTED, DATABASE_IS_ALREADY_CREATED, RECORD_NOT_FOUND, UPDATE_RECORD_ERROR_MISSING_INFO, RECORD_IS_ALREADY_CREATED, NO_ERROR;
    }

    public enum Operation {
        UNKNOWN, ADD, UPDATE, REMOVE;
    }

    /**
     * SQLiteOpenHelper subclass that owns the schema. The getWritableDatabase() call in open()
     * runs onCreate or onUpgrade when needed and then onOpen. onCreate and onUpgrade both set the
     * outer needsSetup flag, which this inner class can reach because it is not static.
     */
    private class DBHelper extends SQLiteOpenHelper {

        public DBHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);

            // openOrCreateDatabase creates the file at once with mode 0, private to the app, if it
            // does not exist yet. A file made this way still has user_version 0, so the later
            // getWritableDatabase() treats it as new and runs onCreate to build the tables.
            context.openOrCreateDatabase(DATABASE_NAME, 0, null);
        }

        @Override
        public String getDatabaseName() {
            return super.getDatabaseName();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Profile table. name is UNIQUE, so at most one row matches each name lookup in this
            // class. Several columns hold fields whose names differ from the column names:
            // profile_slot holds the treble level, description_type the gain, description_sub_type
            // the bass level and profile_is_editable the active flag. readProfile and the three
            // write methods keep that pairing. A type name such as 'flag INTEGER' still gets
            // integer affinity in SQLite because it contains INT.
            db.execSQL("CREATE TABLE SoundExperienceProfile ( " +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "name TEXT NOT NULL UNIQUE, " +
                    "short_name TEXT, " +
                    "description_type TEXT, " +
                    "description_sub_type TEXT, " +
                    "description_short TEXT, " +
                    "description_long TEXT, " +
                    "image_small TEXT, " +
                    "image_large TEXT, " +
                    "image_background TEXT, " +
                    "product_name TEXT, " +
                    "creator_name TEXT, " +
                    "creator_profession TEXT, " +
                    "profile_type INTEGER, " +
                    "profile_index INTEGER, " +
                    "profile_state TEXT, " +
                    "profile_slot INTEGER, " +
                    "profile_is_editable flag INTEGER DEFAULT 0, " +
                    "_default_settings_changed flag INTEGER DEFAULT 0, " +
                    "_lighting TEXT, " +
                    "_led_index INTEGER, " +
                    "_enable INTEGER, " +
                    "_extra_column_1 INTEGER, " +
                    "_extra_column_2 INTEGER, " +
                    "_extra_column_3 INTEGER, " +
                    "_extra_column_4 INTEGER, " +
                    "_lighting_is_on INTEGER, " +
                    "_order INTEGER " +
                    ")");

            // Settings rows belong to a profile through profile_id, which holds the profile's _id.
            // saveProfileSettings keeps one row per profile id, setting type and output_type by
            // looking the triple up before inserting. No UNIQUE constraint on that triple is
            // declared here, so the table itself would accept a second matching row.
            db.execSQL("CREATE TABLE SoundExperienceProfileSettings ( " +
                    "_id_settings INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "profile_settings_type TEXT, " +
                    "profile_settings_is_enable flag INTEGER DEFAULT 0, " +
                    "profile_settings_description TEXT, " +
                    "profile_settings_value REAL, " +
                    "profile_settings_default_value REAL, " +
                    "profile_settings_is_multimode flag INTEGER DEFAULT 0, " +
                    "profile_settings_min_value REAL, " +
                    "profile_settings_max_value REAL, " +
                    "profile_settings_step_value REAL, " +
                    "output_type INTEGER, " +
                    "extra_column_1 INTEGER, " +
                    "extra_column_2 INTEGER, " +
                    "extra_column_3 INTEGER, " +
                    "extra_column_4 INTEGER, " +
                    "profile_id INTEGER, " +
                    "FOREIGN KEY (profile_id) REFERENCES SoundExperienceProfile(_id) " +
                    ")");

            // Equalizer rows are kept one per profile and output type by saveEqualizerSettings.
            // profile_settings_eq_settings_id holds the profile's _id, not a settings-row id,
            // which matches its foreign key. Gains and bands are stored as comma-joined float
            // text.
            db.execSQL("CREATE TABLE SoundExperienceProfileSettingsEqualizer ( " +
                    "profile_settings_eq_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "profile_settings_eq_band_num INTEGER, " +
                    "profile_settings_eq_max_gain INTEGER, " +
                    "profile_settings_eq_step_size INTEGER, " +
                    "profile_settings_eq_bass_value INTEGER, " +
                    "profile_settings_eq_treble_value INTEGER, " +
                    "profile_settings_eq_preset_name TEXT, " +
                    "profile_settings_eq_settings_id INTEGER, " +
                    "profile_settings_eq_output_type INTEGER, " +
                    "profile_settings_eq_gains TEXT, " +
                    "profile_settings_eq_bands TEXT, " +
                    "FOREIGN KEY (profile_settings_eq_settings_id) REFERENCES SoundExperienceProfile(_id) " +
                    ")");

            // Multi-mode entries hang off a settings row: profile_settings_multimode_settings_id
            // holds that row's _id_settings. saveMultiMode matches entries by their description
            // text, ignoring case.
            db.execSQL("CREATE TABLE SoundExperienceProfileSettingsMultiMode ( " +
                    "profile_settings_multimode_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "profile_settings_multimode_description TEXT, " +
                    "profile_settings_multimode_value INTEGER, " +
                    "profile_settings_multimode_settings_id INTEGER, " +
                    "FOREIGN KEY (profile_settings_multimode_settings_id) REFERENCES SoundExperienceProfileSettings(_id_settings) " +
                    ")");

            // Voice presets are keyed by the unique voice_preset_name, which saveVoiceSettings
            // uses to choose between insert and update. The enable column gets integer affinity
            // like the other flag columns.
            db.execSQL("CREATE TABLE VoiceSettings ( " +
                    "_id_voice INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "voice_preset_type TEXT, " +
                    "voice_preset_id INTEGER, " +
                    "voice_preset_name TEXT NOT NULL UNIQUE, " +
                    "voice_preset_values TEXT, " +
                    "voice_noise_reduction_enable INTEGER, " +
                    "voice_preset_enable flag INTEGER DEFAULT 0 " +
                    ")");

            // Voice values for one profile and output type per row. The profile is referenced by
            // its name as text, not by id, so renameProfile does not move these rows to a
            // profile's new name.
            db.execSQL("CREATE TABLE VoiceSettingsValues ( " +
                    "_id_voice_values INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "voice_preset_type TEXT, " +
                    "voice_noise_reduction_value INTEGER, " +
                    "voice_noise_reduction_output_type INTEGER, " +
                    "index_voice_profile_name TEXT " +
                    ")");

            // Lighting profiles are keyed by the unique lighting_name. Column names do not match
            // the model fields: lighting_bouncing holds speed, lighting_speed brightness,
            // lighting_group_size and lighting_group_start_index the primary and secondary
            // colours, lighting_group_index the sound file, and lighting_colour_string_value the
            // sound name.
            db.execSQL("CREATE TABLE LightingSettings ( " +
                    "_id_lighting INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "lighting_name TEXT NOT NULL UNIQUE, " +
                    "lighting_mode TEXT, " +
                    "lighting_direction TEXT, " +
                    "lighting_colour TEXT, " +
                    "lighting_bouncing INTEGER, " +
                    "lighting_speed INTEGER, " +
                    "lighting_group_size INTEGER, " +
                    "lighting_group_start_index INTEGER, " +
                    "lighting_colour_string_value TEXT, " +
                    "lighting_group_index TEXT " +
                    ")");

            // Set inside the helper callback, but acted on only by open(). The device import needs
            // this outer object with its database field assigned, and that happens only after
            // getWritableDatabase() has returned.
            needsSetup = true;
        }

        @Override
        public void onOpen(SQLiteDatabase db)
        {
            super.onOpen(db);
            if(!db.isReadOnly())
            {
                // Disable foreign key constraints
                db.execSQL("PRAGMA foreign_keys=OFF;");
                // With synchronous=OFF, SQLite hands data to the OS without waiting for it to
                // reach storage. Writes are faster, but the most recent committed transactions can
                // be lost if the OS crashes or power fails.
                db.execSQL("PRAGMA synchronous=OFF");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any rise in version drops all seven tables and rebuilds them, so every stored
            // profile, setting, voice and lighting row is lost. needsSetup then makes open() pass
            // this helper to the device import.
            if (newVersion > oldVersion) {
                db.execSQL("DROP TABLE IF EXISTS SoundExperienceProfile");
                db.execSQL("DROP TABLE IF EXISTS SoundExperienceProfileSettings");
                db.execSQL("DROP TABLE IF EXISTS SoundExperienceProfileSettingsMultiMode");
                db.execSQL("DROP TABLE IF EXISTS VoiceSettings");
                db.execSQL("DROP TABLE IF EXISTS VoiceSettingsValues");
                db.execSQL("DROP TABLE IF EXISTS LightingSettings");
                db.execSQL("DROP TABLE IF EXISTS SoundExperienceProfileSettingsEqualizer");

                // onCreate must run only after every drop. Its CREATE TABLE statements have no IF
                // NOT EXISTS, so a leftover table would make it throw.
                onCreate(db);
                Log.info("Upgrade", "upgraded successfully");
                needsSetup = true;
            } else {
                Log.info("Upgrade", "upgrade failed. New Database version must be higher than old Database version");
                Log.debug(TAG, "New Database version must be higher than old Database version");
            }
        }
    }

    private static final String TAG = "SBConnect.SbxSoundExpProfileDBHelper";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which discards
     * all stored data.
     */
    private static int DATABASE_VERSION = 25;
    /**
     * Passed both to the SQLiteOpenHelper and to openOrCreateDatabase, so both refer to the same
     * database file.
     */
    private static String DATABASE_NAME = "username.BlasterXKatana";

    // set when the tables were (re)created, so that open() lets the device fill them
    private boolean needsSetup = false;
    /**
     * Handed this helper through importProfiles right after the tables were created or recreated.
     */
    private SqliteDatabaseDevice device;
    /**
     * Writable handle assigned in open(). Every query and write method dereferences it, so they
     * all need open() to have run first.
     */
    private SQLiteDatabase database;
    private DBHelper dbHelper;
    /**
     * Serves as the Context for DBHelper and is passed along to the device import.
     */
    private Activity activity;

    /**
     * In-memory equalizer presets keyed by preset kind. putPreset fills it; getPreset and
     * getPresets read it. Nothing here stores them in the database.
     */
    private HashMap<SbxSoundProfileEqualizerSettings.EQPreset, SbxSoundProfileEqualizerSettings> presetCache = new HashMap<SbxSoundProfileEqualizerSettings.EQPreset, SbxSoundProfileEqualizerSettings>();
    /**
     * Same shape as presetCache but for active presets. putActivePreset fills it; getActivePreset
     * and getActivePresets read it.
     */
    private HashMap<SbxSoundProfileEqualizerSettings.EQPreset, SbxSoundProfileEqualizerSettings> activePresetCache = new HashMap<SbxSoundProfileEqualizerSettings.EQPreset, SbxSoundProfileEqualizerSettings>();

    private String userName = "username";

    /**
     * Copies the cursor's current row into the given object and returns it. Each setter reads the
     * column that saveLightingProfile wrote from the matching getter, so the pairs agree in both
     * directions. The mode and direction columns go through valueOf, which throws on NULL or on
     * text naming no constant. Each calling method catches that exception.
     */
    private SbxLightingProfile readLightingProfile(Cursor cursor, SbxLightingProfile lightingSettings) {
        lightingSettings.setProfileId(cursor.getInt(cursor.getColumnIndex("_id_lighting")));
        lightingSettings.setName(cursor.getString(cursor.getColumnIndex("lighting_name")));
        lightingSettings.setLedMode(SbxLightingProfile.LEDMode.valueOf(cursor.getString(cursor.getColumnIndex("lighting_mode"))));
        lightingSettings.setLedDirection(SbxLightingProfile.LEDDirection.valueOf(cursor.getString(cursor.getColumnIndex("lighting_direction"))));
        lightingSettings.setDisplayName(cursor.getString(cursor.getColumnIndex("lighting_colour")));
        lightingSettings.setSpeed(cursor.getInt(cursor.getColumnIndex("lighting_bouncing")));
        lightingSettings.setBrightness(cursor.getInt(cursor.getColumnIndex("lighting_speed")));
        lightingSettings.setPrimaryColour(cursor.getInt(cursor.getColumnIndex("lighting_group_size")));
        lightingSettings.setSecondaryColour(cursor.getInt(cursor.getColumnIndex("lighting_group_start_index")));
        lightingSettings.setSoundFile(cursor.getString(cursor.getColumnIndex("lighting_group_index")));
        lightingSettings.setSoundName(cursor.getString(cursor.getColumnIndex("lighting_colour_string_value")));
        return lightingSettings;
    }

    /**
     * Reads a VoiceSettings row with the same pairing as saveVoiceSettings: voice_preset_id feeds
     * the level, voice_preset_values the description and voice_noise_reduction_enable the
     * priority. The enabled flag is true for any non-zero value.
     */
    private SbxProfileVoiceSettings readVoiceSettings(Cursor cursor, SbxProfileVoiceSettings voiceSettings) {
        voiceSettings.setSettingsId(cursor.getInt(cursor.getColumnIndex("_id_voice")));
        voiceSettings.setPresetType(SbxProfileVoiceSettings.PresetType.valueOf(cursor.getString(cursor.getColumnIndex("voice_preset_type"))));
        voiceSettings.setLevel(cursor.getInt(cursor.getColumnIndex("voice_preset_id")));
        voiceSettings.setLabel(cursor.getString(cursor.getColumnIndex("voice_preset_name")));
        voiceSettings.setDescription(cursor.getString(cursor.getColumnIndex("voice_preset_values")));
        voiceSettings.setEnabled(cursor.getInt(cursor.getColumnIndex("voice_preset_enable")) != 0);
        voiceSettings.setPriority(cursor.getInt(cursor.getColumnIndex("voice_noise_reduction_enable")));
        return voiceSettings;
    }

    /**
     * Fills a profile from a SoundExperienceProfile row, using the same column pairing as
     * insertProfile, renameProfile and updateProfile. profile_type and profile_state hold enum
     * constant names. An unknown or NULL name makes valueOf throw, and every caller catches that
     * inside its own try block.
     */
    private SbxSoundExpProfile readProfile(Cursor cursor, SbxSoundExpProfile createdProfile) {
        createdProfile.setProfileId(cursor.getInt(cursor.getColumnIndex("_id")));
        createdProfile.setName(cursor.getString(cursor.getColumnIndex("name")));
        createdProfile.setDescription(cursor.getString(cursor.getColumnIndex("short_name")));
        // profile_type is declared INTEGER, but SQLite keeps non-numeric text as text under
        // integer affinity, so getString returns the stored enum name for valueOf.
        createdProfile.setType(SbxSoundExpProfile.Type.valueOf(cursor.getString(cursor.getColumnIndex("profile_type"))));
        createdProfile.setRevision(cursor.getInt(cursor.getColumnIndex("profile_index")));
        createdProfile.setState(SbxSoundExpProfile.State.valueOf(cursor.getString(cursor.getColumnIndex("profile_state"))));
        createdProfile.setTrebleLevel(cursor.getInt(cursor.getColumnIndex("profile_slot")));
        createdProfile.setActive(cursor.getInt(cursor.getColumnIndex("profile_is_editable")) != 0);
        createdProfile.setGain(cursor.getInt(cursor.getColumnIndex("description_type")));
        createdProfile.setBassLevel(cursor.getInt(cursor.getColumnIndex("description_sub_type")));
        createdProfile.setIconName(cursor.getString(cursor.getColumnIndex("description_short")));
        createdProfile.setColourTheme(cursor.getString(cursor.getColumnIndex("description_long")));
        createdProfile.setPreviewUrl(cursor.getString(cursor.getColumnIndex("image_small")));
        createdProfile.setCacheKey(cursor.getString(cursor.getColumnIndex("image_large")));
        createdProfile.setTitle(cursor.getString(cursor.getColumnIndex("image_background")));
        createdProfile.setSubtitle(cursor.getString(cursor.getColumnIndex("product_name")));
        createdProfile.setSummary(cursor.getString(cursor.getColumnIndex("creator_name")));
        createdProfile.setTags(cursor.getString(cursor.getColumnIndex("creator_profession")));
        createdProfile.setOrigin(cursor.getString(cursor.getColumnIndex("_order")));
        createdProfile.setChecksum(cursor.getString(cursor.getColumnIndex("_lighting")));
        createdProfile.setVersionCode(cursor.getInt(cursor.getColumnIndex("_enable")));
        createdProfile.setRank(cursor.getInt(cursor.getColumnIndex("_lighting_is_on")));
        createdProfile.setSortOrder(cursor.getInt(cursor.getColumnIndex("_led_index")));
        createdProfile.setLocked(cursor.getInt(cursor.getColumnIndex("_default_settings_changed")) != 0);
        createdProfile.setCreatedAt(cursor.getInt(cursor.getColumnIndex("_extra_column_1")));
        createdProfile.setUpdatedAt(cursor.getInt(cursor.getColumnIndex("_extra_column_2")));
        createdProfile.setLastUsedAt(cursor.getInt(cursor.getColumnIndex("_extra_column_3")));
        createdProfile.setExpiresAt(cursor.getInt(cursor.getColumnIndex("_extra_column_4")));
        return createdProfile;
    }

    /**
     * Finds the settings row for a profile id, setting type and output type. Returns it, or null
     * when nothing matches or reading fails; with several matches only the first is read.
     * saveProfileSettings, saveMultiMode and getMultiModes use it to decide whether a row exists
     * and to get that row's _id_settings.
     */
    private SbxSoundExpProfileSettings querySettings(int profileId, SbxSoundExpProfileSettings.SbxSoundSettingType type, int mode) {
        SbxSoundExpProfileSettings createdSettings = new SbxSoundExpProfileSettings();
        // The result starts as null, so an exception thrown while reading the row also ends in a
        // null return.
        createdSettings = null;
        String sqlStatement = "SELECT * FROM SoundExperienceProfileSettings WHERE (profile_id = " + profileId + ") AND (profile_settings_type = '" + type.name() + "') AND (output_type = " + mode + ")";

        Cursor cursor = this.database.rawQuery(sqlStatement, null);

        try {
            Log.debug(TAG, sqlStatement);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                createdSettings = readProfileSettings(cursor, new SbxSoundExpProfileSettings());
                cursor.close();
            } else {
                createdSettings = null;
            }
        } catch (Exception e) {
            Log.debug(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return createdSettings;
    }

    /**
     * Mirrors the column choice of saveProfileSettings. The value, default, min, max and step
     * columns carry strength, clarity, depth, width and intensity. The multimode flag carries the
     * bypassed flag, and output_type carries the mode index.
     */
    private SbxSoundExpProfileSettings readProfileSettings(Cursor cursor, SbxSoundExpProfileSettings settings) {
        settings.setProfileKey(cursor.getInt(cursor.getColumnIndex("_id_settings")));
        settings.setEnabled(cursor.getInt(cursor.getColumnIndex("profile_settings_is_enable")) != 0);
        settings.setSettingType(SbxSoundExpProfileSettings.SbxSoundSettingType.valueOf(cursor.getString(cursor.getColumnIndex("profile_settings_type"))));
        settings.setLabel(cursor.getString(cursor.getColumnIndex("profile_settings_description")));
        settings.setStrength(cursor.getFloat(cursor.getColumnIndex("profile_settings_value")));
        settings.setClarity(cursor.getFloat(cursor.getColumnIndex("profile_settings_default_value")));
        settings.setBypassed(cursor.getInt(cursor.getColumnIndex("profile_settings_is_multimode")) != 0);
        settings.setDepth(cursor.getFloat(cursor.getColumnIndex("profile_settings_min_value")));
        settings.setWidth(cursor.getFloat(cursor.getColumnIndex("profile_settings_max_value")));
        settings.setIntensity(cursor.getFloat(cursor.getColumnIndex("profile_settings_step_value")));
        settings.setModeIndex(cursor.getInt(cursor.getColumnIndex("output_type")));
        settings.setPresetIndex(cursor.getInt(cursor.getColumnIndex("extra_column_1")));
        settings.setBalanceIndex(cursor.getInt(cursor.getColumnIndex("extra_column_2")));
        settings.setTempoIndex(cursor.getInt(cursor.getColumnIndex("extra_column_3")));
        settings.setExtraIndex(cursor.getInt(cursor.getColumnIndex("extra_column_4")));
        // profile_id lands in the volume index, so on an object read here getVolumeIndex returns
        // the owning profile's _id.
        settings.setVolumeIndex(cursor.getInt(cursor.getColumnIndex("profile_id")));
        return settings;
    }

    /**
     * The index is the entry's own row id, which saveMultiMode uses to target its update. The
     * source index is the _id_settings of the owning settings row.
     */
    private SbxSoundExpProfileSettingsMultiMode readMultiMode(Cursor cursor, SbxSoundExpProfileSettingsMultiMode settingsMultiMode) {

        settingsMultiMode.setIndex(cursor.getInt(cursor.getColumnIndex("profile_settings_multimode_id")));
        settingsMultiMode.setName(cursor.getString(cursor.getColumnIndex("profile_settings_multimode_description")));
        settingsMultiMode.setWeight(cursor.getInt(cursor.getColumnIndex("profile_settings_multimode_value")));
        settingsMultiMode.setSourceIndex(cursor.getInt(cursor.getColumnIndex("profile_settings_multimode_settings_id")));

        return settingsMultiMode;
    }

    /**
     * The gains and bands columns hold comma-joined float lists in the form written by
     * saveEqualizerSettings. For example "1.5,-2.0" becomes {1.5f, -2.0f}. A NULL column
     * leaves that array unset, and an empty string gives an empty array.
     */
    private SbxSoundProfileEqualizerSettings readEqualizerSettings(Cursor cursor, SbxSoundProfileEqualizerSettings settings) {
        float gainsFloat[], bandsFloat[];
        String gainsString[], bandsString[];
        settings.setId(cursor.getInt(cursor.getColumnIndex("profile_settings_eq_id")));
        settings.setBandNum(cursor.getInt(cursor.getColumnIndex("profile_settings_eq_band_num")));
        settings.setMaxGain(cursor.getInt(cursor.getColumnIndex("profile_settings_eq_max_gain")));
        settings.setStepSize(cursor.getInt(cursor.getColumnIndex("profile_settings_eq_step_size")));
        settings.setBassValue(cursor.getInt(cursor.getColumnIndex("profile_settings_eq_bass_value")));
        settings.setTrebleValue(cursor.getInt(cursor.getColumnIndex("profile_settings_eq_treble_value")));
        settings.setPresetName(cursor.getString(cursor.getColumnIndex("profile_settings_eq_preset_name")));
        settings.setSettingsId(cursor.getInt(cursor.getColumnIndex("profile_settings_eq_settings_id")));
        settings.setOutputType(cursor.getInt(cursor.getColumnIndex("profile_settings_eq_output_type")));
        String gainsValue = cursor.getString(cursor.getColumnIndex("profile_settings_eq_gains"));
        if (gainsValue != null) {
            gainsString = gainsValue.length() > 0 ? gainsValue.split(",") : new String[0];
            gainsFloat = new float[gainsString.length];
            for(int i = 0; i < gainsString.length; i++){
                // A part that does not parse as a float throws NumberFormatException, which
                // loadEqualizerSettings turns into a null result. split drops trailing empty
                // parts, so "1.5," yields the single value 1.5.
                gainsFloat[i] = new Float(gainsString[i]);
            }
            settings.setGains(gainsFloat);
        }
        String bandsValue = cursor.getString(cursor.getColumnIndex("profile_settings_eq_bands"));
        if (bandsValue != null) {
            bandsString = bandsValue.length() > 0 ? bandsValue.split(",") : new String[0];
            bandsFloat = new float[bandsString.length];
            for(int i = 0; i < bandsString.length; i++){
                bandsFloat[i] = new Float(bandsString[i]);
            }
            settings.setBands(bandsFloat);
        }

        return settings;
    }

    /**
     * Reads one VoiceSettingsValues row into the given object, using the same column pairing as
     * saveVoiceValues.
     */
    private StoredInstalledProfileVoiceValues readVoiceValues(Cursor cursor, StoredInstalledProfileVoiceValues voiceValues) {
        voiceValues.setId(cursor.getInt(cursor.getColumnIndex("_id_voice_values")));
        voiceValues.setProfileName(cursor.getString(cursor.getColumnIndex("index_voice_profile_name")));
        voiceValues.setPresetType(cursor.getString(cursor.getColumnIndex("voice_preset_type")));
        voiceValues.setNoiseReductionValue(cursor.getInt(cursor.getColumnIndex("voice_noise_reduction_value")));
        voiceValues.setOutputType(cursor.getInt(cursor.getColumnIndex("voice_noise_reduction_output_type")));
        return voiceValues;
    }

    /**
     * Removes a profile row unless its type is DEFAULT. The existence check uses the profile's
     * name, but the delete uses the passed object's profile id. The object must therefore carry
     * the id read from the database, as it does when applyOperation supplies it. Only the profile
     * row is deleted. Returns NO_ERROR, OPERATION_NOT_SUPPORTED, RECORD_NOT_FOUND, or UNKNOWN when
     * anything throws.
     */
    private OperationError deleteProfile(SbxSoundExpProfile profile) {
        OperationError operationError;
        try {
            SbxSoundExpProfile createdProfile = getProfileByName(profile.getName());
            if (createdProfile != null) {
                if (!profile.getType().equals(SbxSoundExpProfile.Type.DEFAULT)) {
                    // No transaction is opened; this single delete commits on its own.
                    database.delete("SoundExperienceProfile", "_id = ? ", new String[] {String.valueOf(profile.getProfileId())});

                    operationError = OperationError.NO_ERROR;
                    Log.debug(TAG, "profile has been deleted successfully");
                }
                else {
                    operationError = OperationError.OPERATION_NOT_SUPPORTED;
                    Log.debug(TAG, "profile cannot be deleted");
                }
            }
            else {
                operationError = OperationError.RECORD_NOT_FOUND;
                Log.debug(TAG, "profile not found");
            }
        }
        catch (Exception e) {
            operationError = OperationError.UNKNOWN;
            Log.debug(TAG, e.getMessage());
        }
        return operationError;
    }

    /**
     * Only stores the two references. No database work happens until open().
     */
    public SbxSoundExpProfileDBHelper(Activity activity, SqliteDatabaseDevice sbxSoundExpProfileDB) {
        this.activity = activity;
        this.device = sbxSoundExpProfileDB;
    }

    /**
     * Returns the first profile whose profile_slot equals slot, or null when none matches or
     * reading fails. profile_slot is written from the treble level, which the INSTALL and
     * INSTALL_AND_REPLACE cases of applyOperation set, so a slot assigned there can be found here.
     */
    public SbxSoundExpProfile getProfileBySlot(int slot) {
        SbxSoundExpProfile createdProfile = new SbxSoundExpProfile();
        createdProfile = null;
        String sqlStatement = "SELECT * FROM SoundExperienceProfile WHERE profile_slot = " + slot;
        Cursor cursor = this.database.rawQuery(sqlStatement, null);

        try {
            Log.debug(TAG, sqlStatement);
            // getCount() makes the query run. A slot shared by several rows returns only the first
            // row.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                createdProfile = readProfile(cursor, new SbxSoundExpProfile());
                cursor.close();
            }
        } catch (Exception e) {
            Log.debug(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return createdProfile;
    }

    /**
     * Looks a profile up by exact name through a bound parameter. Returns null for a null name,
     * for no match, and when reading the row throws. name is UNIQUE, so at most one row can match.
     * Almost every write method calls this first, to choose between insert, update and
     * RECORD_NOT_FOUND.
     */
    public SbxSoundExpProfile getProfileByName(String name) {
        SbxSoundExpProfile profile = new SbxSoundExpProfile();
        profile = null;
        if (name != null) {
            name = name.replaceAll("'", "'");
            String sqlStatement = "SELECT * FROM SoundExperienceProfile WHERE name = ?";
            Cursor cursor =  database.rawQuery(sqlStatement, new String[]{name});

            try {
                Log.debug(TAG, "SELECT * FROM SoundExperienceProfile WHERE name = ?");
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    profile = readProfile(cursor, new SbxSoundExpProfile());
                    cursor.close();
                }
            }
            catch (Exception e) {
                Log.debug(TAG, e.getMessage());
            }
            finally {
                if (cursor != null){
                    cursor.close();
                }
            }
        }

        return profile;
    }


    /**
     * Inserts a lighting profile only when its name is new. An existing name gives
     * RECORD_IS_ALREADY_CREATED and leaves the stored row untouched, whereas saveVoiceSettings
     * updates in that case. The lookup and the insert share one transaction.
     */
    public OperationError saveLightingProfile(SbxLightingProfile lightingSettings) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("lighting_name", lightingSettings.getName());
        initialValues.put("lighting_mode", lightingSettings.getLedMode().name());
        initialValues.put("lighting_direction", lightingSettings.getLedDirection().name());
        initialValues.put("lighting_colour", lightingSettings.getDisplayName());
        initialValues.put("lighting_bouncing", lightingSettings.getSpeed());
        initialValues.put("lighting_speed", lightingSettings.getBrightness());
        initialValues.put("lighting_group_size", lightingSettings.getPrimaryColour());
        initialValues.put("lighting_group_start_index", lightingSettings.getSecondaryColour());
        initialValues.put("lighting_group_index", lightingSettings.getSoundFile());
        initialValues.put("lighting_colour_string_value", lightingSettings.getSoundName());
        OperationError errorCode = OperationError.UNKNOWN;
        try {
            // Only the insert path calls setTransactionSuccessful. endTransaction in finally
            // therefore commits that insert and rolls back in every other case.
            database.beginTransaction();
            // When its query throws, getLightingProfileByName returns a blank non-null object.
            // Such a failure is reported here as RECORD_IS_ALREADY_CREATED and nothing is
            // inserted.
            if (getLightingProfileByName(lightingSettings.getName()) == null) {
                database.insertOrThrow("LightingSettings", null, initialValues);
                Log.debug(TAG, "Lighting settings table created");
                database.setTransactionSuccessful();
                errorCode = OperationError.NO_ERROR;
            } else {
                Log.debug(TAG, "Lighting settings table already exist");
                errorCode = OperationError.RECORD_IS_ALREADY_CREATED;
            }
        } catch (NullPointerException err) {
            Log.debug(TAG, err.getMessage());
            errorCode = OperationError.RECORD_NOT_FOUND;
        } catch (SQLException err) {
            Log.debug(TAG, err.getMessage());
            errorCode = OperationError.RECORD_IS_ALREADY_CREATED;
        } catch (Exception e1) {
            Log.debug(TAG, e1.getMessage());
            errorCode = OperationError.UNKNOWN;
        } finally {
            database.endTransaction();
        }
        return errorCode;
    }

    /**
     * Upserts a voice preset keyed by its label, stored as voice_preset_name. A new label inserts
     * a row; a known label overwrites every listed column of the existing row. Both paths commit
     * inside one transaction.
     */
    public OperationError saveVoiceSettings(SbxProfileVoiceSettings voiceSettings) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("voice_preset_type", voiceSettings.getPresetType().name());
        initialValues.put("voice_preset_id", voiceSettings.getLevel());
        initialValues.put("voice_preset_name", voiceSettings.getLabel());
        initialValues.put("voice_preset_values", voiceSettings.getDescription());
        // ContentValues stores the Boolean as 1 or 0, which readVoiceSettings turns back into a
        // boolean with != 0.
        initialValues.put("voice_preset_enable", voiceSettings.isEnabled());
        initialValues.put("voice_noise_reduction_enable", voiceSettings.getPriority());
        OperationError errorCode = OperationError.UNKNOWN;
        try {
            database.beginTransaction();
            // If the query inside getVoiceSettingsByName throws, it returns a non-null object,
            // which sends this method down the update path.
            if (getVoiceSettingsByName(voiceSettings.getLabel()) == null) {
                database.insertOrThrow("VoiceSettings", null, initialValues);
                Log.debug(TAG, "Voice settings table created");
                database.setTransactionSuccessful();
                errorCode = OperationError.NO_ERROR;
            } else {
                database.update("VoiceSettings", initialValues, "voice_preset_name= ?", new String[] {String.valueOf(voiceSettings.getLabel())});
                Log.debug(TAG, "Voice settings table updated");
                database.setTransactionSuccessful();
                errorCode = OperationError.NO_ERROR;
            }
        } catch (NullPointerException err) {
            Log.debug(TAG, err.getMessage());
            errorCode = OperationError.RECORD_NOT_FOUND;
        } catch (SQLException err) {
            Log.debug(TAG, err.getMessage());
            errorCode = OperationError.RECORD_IS_ALREADY_CREATED;
        } catch (Exception e1) {
            Log.debug(TAG, e1.getMessage());
            errorCode = OperationError.UNKNOWN;
        } finally {
            database.endTransaction();
        }
        return errorCode;
    }

    /**
     * Applies an operation to the profile named in args[0]. args[1] is the new name for RENAME,
     * the slot number for INSTALL, and the name of the profile to displace for
     * INSTALL_AND_REPLACE. Returns RECORD_NOT_FOUND when the profile is missing or the operation
     * has no case here; otherwise returns the code of the method that did the work. args needs at
     * least one element, and two for those three cases, or an ArrayIndexOutOfBoundsException
     * escapes.
     */
    public OperationError applyOperation(SbxSoundExpProfile.Operation operation, String... args) {
        SbxSoundExpProfile profile = new SbxSoundExpProfile();
        OperationError errorCode = OperationError.RECORD_NOT_FOUND;
        // When args[0] is null, the lookup is skipped and the freshly built profile object goes
        // into the switch unchanged.
        if (args[0] != null) {
            profile = getProfileByName(args[0]);
        }

        if (profile != null) {
            switch(operation) {
                case RENAME:
                    errorCode = renameProfile(profile, args[1]);
                    break;
                case REMOVE:
                    errorCode = deleteProfile(profile);
                    break;
                case ACTIVATE:
                    // Only INSTALLED becomes ACTIVATED_AND_INSTALLED. Every other state,
                    // ACTIVATED_AND_INSTALLED included, becomes ACTIVATED_NOT_INSTALLED, and the
                    // change is saved through updateProfile.
                    if (profile.getState().equals(SbxSoundExpProfile.State.INSTALLED)) {
                        profile.setState(SbxSoundExpProfile.State.ACTIVATED_AND_INSTALLED);
                        errorCode = updateProfile(profile);
                        Log.debug(TAG, "profile activated and installed");
                    }
                    else {
                        profile.setState(SbxSoundExpProfile.State.ACTIVATED_NOT_INSTALLED);
                        errorCode = updateProfile(profile);
                        Log.debug(TAG, "profile activated but not installed");
                    }
                    break;
                case INSTALL:
                    // args[1] is parsed as the slot and stored in the treble level, which maps to
                    // profile_slot. A non-numeric value throws NumberFormatException out of this
                    // method, since nothing here catches it. For example, args {"A", "2"} puts A
                    // in slot 2 as ACTIVATED_AND_INSTALLED; another profile already in slot 2
                    // keeps its slot.
                    profile.setTrebleLevel(Integer.valueOf(args[1]).intValue());
                    profile.setState(SbxSoundExpProfile.State.ACTIVATED_AND_INSTALLED);
                    errorCode = updateProfile(profile);
                    break;
                case INSTALL_AND_REPLACE:
                    SbxSoundExpProfile replaceProfile = getProfileByName(args[1]);
                    // If no profile has the name in args[1], nothing changes and RECORD_NOT_FOUND
                    // is returned.
                    if (replaceProfile == null) {
                        break;
                    }
                    // Moves the displaced profile's slot to the named profile. For example, if A
                    // is ACTIVATED_NOT_INSTALLED and B sits in slot 2, B becomes NOT_INSTALLED
                    // with UNSET_VALUE as its slot, and A takes slot 2 as ACTIVATED_AND_INSTALLED.
                    // An A in any other non-installed state becomes INSTALLED instead.
                    int tempTrebleLevel = replaceProfile.getTrebleLevel();
                    // A profile already INSTALLED or ACTIVATED_AND_INSTALLED changes nothing, and
                    // RECORD_IS_ALREADY_CREATED is returned with neither row written.
                    if (!profile.getState().equals(SbxSoundExpProfile.State.INSTALLED) && !profile.getState().equals(SbxSoundExpProfile.State.ACTIVATED_AND_INSTALLED)) {
                        replaceProfile.setTrebleLevel(SbxSoundExpProfile.UNSET_VALUE);
                        replaceProfile.setState(SbxSoundExpProfile.State.NOT_INSTALLED);

                        profile.setTrebleLevel(tempTrebleLevel);
                        if (profile.getState().equals(SbxSoundExpProfile.State.ACTIVATED_NOT_INSTALLED)) {
                            profile.setState(SbxSoundExpProfile.State.ACTIVATED_AND_INSTALLED);
                        }
                        else {
                            profile.setState(SbxSoundExpProfile.State.INSTALLED);
                        }
                        // The displaced profile is written first, in its own transaction, and its
                        // result code is discarded. Only the second update's code is returned, so
                        // a failed first write does not show in the result.
                        updateProfile(replaceProfile);
                        errorCode = updateProfile(profile);
                    }
                    else {
                        errorCode = OperationError.RECORD_IS_ALREADY_CREATED;
                    }
                    break;
            }
        }
        return errorCode;
    }

    /**
     * Adds a profile row when no row has its name; otherwise returns RECORD_IS_ALREADY_CREATED
     * without writing. Every model field goes into the column readProfile reads it from, booleans
     * as 1 or 0 and the type and state as enum names. The name check runs before the transaction
     * opens.
     */
    public OperationError insertProfile(SbxSoundExpProfile createdProfile) {
        ContentValues initialValues = new ContentValues();
        OperationError errorCode = OperationError.UNKNOWN;

        // check whether its already created
        if (getProfileByName(createdProfile.getName()) == null) {
            initialValues.put("name", createdProfile.getName());
            initialValues.put("short_name", createdProfile.getDescription());
            initialValues.put("profile_type", createdProfile.getType().name());
            initialValues.put("profile_index", createdProfile.getRevision());
            initialValues.put("profile_state", createdProfile.getState().name());
            initialValues.put("profile_slot", createdProfile.getTrebleLevel());
            initialValues.put("description_type", createdProfile.getGain());
            initialValues.put("description_sub_type", createdProfile.getBassLevel());
            initialValues.put("description_short", createdProfile.getIconName());
            initialValues.put("description_long", createdProfile.getColourTheme());
            initialValues.put("image_small", createdProfile.getPreviewUrl());
            initialValues.put("image_large", createdProfile.getCacheKey());
            initialValues.put("image_background", createdProfile.getTitle());
            initialValues.put("product_name", createdProfile.getSubtitle());
            initialValues.put("creator_name", createdProfile.getSummary());
            initialValues.put("creator_profession", createdProfile.getTags());
            initialValues.put("_order", createdProfile.getOrigin());
            initialValues.put("_lighting", createdProfile.getChecksum());
            initialValues.put("_enable", createdProfile.getVersionCode());
            initialValues.put("_default_settings_changed", createdProfile.isLocked() ? 1 : 0);
            initialValues.put("_extra_column_1", createdProfile.getCreatedAt());
            initialValues.put("_extra_column_2", createdProfile.getUpdatedAt());
            initialValues.put("_extra_column_3", createdProfile.getLastUsedAt());
            initialValues.put("_extra_column_4", createdProfile.getExpiresAt());
            initialValues.put("_lighting_is_on", createdProfile.getRank());
            initialValues.put("_led_index", createdProfile.getSortOrder());
            // The active flag is kept in profile_is_editable, matching readProfile.
            initialValues.put("profile_is_editable", createdProfile.isActive() ? 1 : 0);
            try {
                database.beginTransaction();
                database.insert("SoundExperienceProfile", null, initialValues);

                errorCode = OperationError.NO_ERROR;
                Log.debug(TAG, "table profile info created");

                database.setTransactionSuccessful();
            }
            catch (NullPointerException err) {
                errorCode = OperationError.RECORD_NOT_FOUND;
                Log.debug(TAG, err.getMessage());
            }
            catch (Exception e) {
                // Any other exception returns UNKNOWN at once. The finally block still ends the
                // transaction, which rolls it back because setTransactionSuccessful was never
                // reached.
                Log.debug(TAG, e.getMessage());
                return OperationError.UNKNOWN;
            }
            finally {
                database.endTransaction();
            }
        }
        else {
            errorCode = OperationError.RECORD_IS_ALREADY_CREATED;
            Log.debug(TAG, "table profile info already exist");
        }

        return errorCode;
    }

    /**
     * Renames a stored profile. The row matched by the object's current name gets both name and
     * short_name set to the new name, and every other listed column is rewritten from the object.
     * Returns RECORD_NOT_FOUND when the current name is not stored. VoiceSettingsValues rows keyed
     * by the old name are left as they are.
     */
    public OperationError renameProfile(SbxSoundExpProfile profile, String name) {
        ContentValues initialValues = new ContentValues();
        OperationError errorCode = OperationError.UNKNOWN;

        if (getProfileByName(profile.getName()) != null) {
            initialValues.put("name", name);
            initialValues.put("short_name", name);
            initialValues.put("profile_type", profile.getType().name());
            initialValues.put("profile_index", profile.getRevision());
            initialValues.put("profile_state", profile.getState().name());
            initialValues.put("profile_slot", profile.getTrebleLevel());
            initialValues.put("description_type", profile.getGain());
            initialValues.put("description_sub_type", profile.getBassLevel());
            initialValues.put("description_short", profile.getIconName());
            initialValues.put("description_long", profile.getColourTheme());
            initialValues.put("image_small", profile.getPreviewUrl());
            initialValues.put("image_large", profile.getCacheKey());
            initialValues.put("image_background", profile.getTitle());
            initialValues.put("product_name", profile.getSubtitle());
            initialValues.put("creator_name", profile.getSummary());
            initialValues.put("creator_profession", profile.getTags());
            initialValues.put("_order", profile.getOrigin());
            initialValues.put("_lighting", profile.getChecksum());
            initialValues.put("_enable", profile.getVersionCode());
            initialValues.put("_lighting_is_on", profile.getRank());
            initialValues.put("_default_settings_changed", profile.isLocked() ? 1 : 0);
            initialValues.put("_extra_column_1", profile.getCreatedAt());
            initialValues.put("_extra_column_2", profile.getUpdatedAt());
            initialValues.put("_extra_column_3", profile.getLastUsedAt());
            initialValues.put("_extra_column_4", profile.getExpiresAt());
            initialValues.put("_led_index", profile.getSortOrder());
            initialValues.put("profile_is_editable", profile.isActive() ? 1 : 0);
            try {
                database.beginTransaction();
                // The where clause uses the old name taken from the object; the new name appears
                // only in the values.
                database.update("SoundExperienceProfile", initialValues, "name=?", new String[] {profile.getName()});

                errorCode = OperationError.NO_ERROR;
                Log.debug(TAG, "table profile is updated");

                database.setTransactionSuccessful();
            }
            catch (NullPointerException err) {
                errorCode = OperationError.RECORD_NOT_FOUND;
                Log.debug(TAG, err.getMessage());
            }
            catch (Exception e) {
                Log.debug(TAG, e.getMessage());
                return OperationError.UNKNOWN;
            }
            finally {
                database.endTransaction();
            }
        }
        else {
            errorCode = OperationError.RECORD_NOT_FOUND;
            Log.debug(TAG, "table profile is not updated rec not found");
        }
        return errorCode;
    }

    /**
     * Upserts voice values keyed by profile name and output type. A noise reduction value of -1 is
     * left out of the values. An insert then leaves that column NULL, and an update keeps the
     * row's existing value. For example, saving 5 for profile P, output 0, and later saving -1 for
     * the same pair keeps 5.
     */
    public OperationError saveVoiceValues(StoredInstalledProfileVoiceValues value) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("voice_preset_type", value.getPresetType());
        initialValues.put("index_voice_profile_name", value.getProfileName());
        if(value.getNoiseReductionValue() != -1)
            initialValues.put("voice_noise_reduction_value", value.getNoiseReductionValue());
        initialValues.put("voice_noise_reduction_output_type", value.getOutputType());
        OperationError errorCode = OperationError.UNKNOWN;
        try {
            database.beginTransaction();
            // If its query throws, getVoiceValues returns a blank non-null object, which sends
            // this method down the update path.
            if (getVoiceValues(value.getProfileName(), value.getOutputType()) == null) {
                database.insertOrThrow("VoiceSettingsValues", null, initialValues);
                Log.debug(TAG, "Voice settings table created");
                database.setTransactionSuccessful();
                errorCode = OperationError.NO_ERROR;
            } else {
                // The output type is bound as text. SQLite applies the INTEGER column's affinity
                // to it before comparing, so "1" matches a stored 1.
                database.update("VoiceSettingsValues", initialValues, "index_voice_profile_name =? AND voice_noise_reduction_output_type = ?", new String[] {value.getProfileName(), String.valueOf(value.getOutputType())});
                Log.debug(TAG, "Voice settings table updated");
                database.setTransactionSuccessful();
                errorCode = OperationError.NO_ERROR;
            }
        } catch (NullPointerException err) {
            Log.debug(TAG, err.getMessage());
            errorCode = OperationError.RECORD_NOT_FOUND;
        } catch (SQLException err) {
            Log.debug(TAG, err.getMessage());
            errorCode = OperationError.RECORD_IS_ALREADY_CREATED;
        } catch (Exception e1) {
            Log.debug(TAG, e1.getMessage());
            errorCode = OperationError.UNKNOWN;
        } finally {
            database.endTransaction();
        }
        return errorCode;
    }

    /**
     * Upserts one settings row for the named profile, keyed by profile id, setting type and mode
     * index, with the mode index stored as output_type. Returns RECORD_NOT_FOUND when the profile
     * name is unknown. Each path opens and ends its own transaction.
     */
    public OperationError saveProfileSettings(String profileName, SbxSoundExpProfileSettings settings) {
        ContentValues initialValues = new ContentValues();
        SbxSoundExpProfile profile = getProfileByName(profileName);
        OperationError errorCode = OperationError.UNKNOWN;
        if (profile != null) {
            initialValues.put("profile_settings_type", settings.getSettingType().name());
            initialValues.put("profile_settings_is_enable", settings.isEnabled() ? 1 : 0);
            initialValues.put("profile_settings_description", settings.getLabel());
            initialValues.put("profile_settings_value", settings.getStrength());
            initialValues.put("profile_settings_default_value", settings.getClarity());
            initialValues.put("profile_settings_is_multimode", settings.isBypassed() ? 1 : 0);
            initialValues.put("profile_settings_min_value", settings.getDepth());
            initialValues.put("profile_settings_max_value", settings.getWidth());
            initialValues.put("profile_settings_step_value", settings.getIntensity());
            initialValues.put("output_type", settings.getModeIndex());
            initialValues.put("extra_column_1", settings.getPresetIndex());
            initialValues.put("extra_column_2", settings.getBalanceIndex());
            initialValues.put("extra_column_3", settings.getTempoIndex());
            initialValues.put("extra_column_4", settings.getExtraIndex());
            // Writing the profile's _id here is what lets querySettings and getProfileSettingsList
            // find the row again.
            initialValues.put("profile_id", profile.getProfileId());

            // querySettings runs outside the transaction. It returns null both when nothing
            // matches and when reading fails, and in either case a new row is inserted.
            if (querySettings(profile.getProfileId(), settings.getSettingType(), settings.getModeIndex()) == null) {
                try {
                    database.beginTransaction();
                    database.insertOrThrow("SoundExperienceProfileSettings", null, initialValues);
                    Log.debug(TAG, "settings table created");
                    database.setTransactionSuccessful();
                    errorCode = OperationError.NO_ERROR;
                } catch (NullPointerException err) {
                    errorCode = OperationError.RECORD_NOT_FOUND;
                    Log.debug(TAG, err.getMessage());
                } catch (Exception e1) {
                    Log.debug(TAG, e1.getMessage());
                    errorCode =OperationError.UNKNOWN;
                } finally {
                    database.endTransaction();
                }
            } else {
                try {
                    database.beginTransaction();
                    // querySettings runs a second time to get the _id_settings of the row found
                    // above, and the update targets only that row. If it now returns null, the
                    // resulting NullPointerException is caught and reported as RECORD_NOT_FOUND.
                    database.update("SoundExperienceProfileSettings", initialValues, "_id_settings = " + querySettings(profile.getProfileId(), settings.getSettingType(), settings.getModeIndex()).getProfileKey(), null);
                    Log.debug(TAG, "settings table updated");
                    database.setTransactionSuccessful();
                    errorCode = OperationError.NO_ERROR;
                } catch (NullPointerException err) {
                    errorCode = OperationError.RECORD_NOT_FOUND;
                    Log.debug(TAG, err.getMessage());
                } catch (Exception e1) {
                    Log.debug(TAG, e1.getMessage());
                    errorCode = OperationError.UNKNOWN;
                } finally {
                    database.endTransaction();
                }
            }
        } else {
            Log.debug(TAG, "No such profile found");
            errorCode = OperationError.RECORD_NOT_FOUND;
        }
        return errorCode;
    }

    /**
     * Adds or updates one multi-mode entry under the settings row found by profile, setting type
     * and output type. That settings row must already exist, as saveProfileSettings creates it.
     * Without it, or without the profile, the result is RECORD_NOT_FOUND.
     */
    public OperationError saveMultiMode(String profileName, SbxSoundExpProfileSettingsMultiMode multiMode,SbxSoundExpProfileSettings.SbxSoundSettingType settingType, int outputType) {
        ContentValues initialValues = new ContentValues();
        SbxSoundExpProfile profile = getProfileByName(profileName);
        OperationError errorCode = OperationError.UNKNOWN;
        if (profile != null) {
            // Only the settings row's _id_settings is used from this result; it becomes the
            // entry's parent link.
            SbxSoundExpProfileSettings settings = querySettings(profile.getProfileId(), settingType,outputType);
            if (settings != null) {
                initialValues.put("profile_settings_multimode_description", multiMode.getName());
                initialValues.put("profile_settings_multimode_value", multiMode.getWeight());
                initialValues.put("profile_settings_multimode_value", multiMode.getWeight());
                initialValues.put("profile_settings_multimode_settings_id", settings.getProfileKey());
                try {
                    database.beginTransaction();
                    SbxSoundExpProfileSettingsMultiMode retrieve = null;
                    // getMultiModes repeats the profile and settings lookups inside the open
                    // transaction. If that settings lookup comes back empty it returns null, and
                    // the iterator call then throws a NullPointerException that is reported as
                    // RECORD_NOT_FOUND.
                    ArrayList<SbxSoundExpProfileSettingsMultiMode> list = getMultiModes(profileName, settingType, outputType);
                    Iterator<SbxSoundExpProfileSettingsMultiMode> iterator = list.iterator();
                    while(iterator.hasNext()){
                        SbxSoundExpProfileSettingsMultiMode temp= iterator.next();
                        // Names match ignoring case, so "Mode" updates an entry saved as "mode",
                        // and the stored description takes the new spelling. If several entries
                        // match, the last one in query order is chosen.
                        if (temp.getName().equalsIgnoreCase(multiMode.getName())) {
                            retrieve =temp;
                        }
                    }
                    if (retrieve == null) {
                        database.insertOrThrow("SoundExperienceProfileSettingsMultiMode", null, initialValues);
                        Log.debug(TAG, "Multimode settings table created");
                        database.setTransactionSuccessful();
                        errorCode = OperationError.NO_ERROR;
                    } else {
                        // The update targets the index of the matching entry found above.
                        database.update("SoundExperienceProfileSettingsMultiMode", initialValues, "profile_settings_multimode_id= '" + retrieve.getIndex() + "'", null);
                        Log.debug(TAG, "Multimode settings table updated");
                        database.setTransactionSuccessful();
                        errorCode = OperationError.NO_ERROR;
                    }
                } catch (NullPointerException err) {
                    errorCode = OperationError.RECORD_NOT_FOUND;
                    Log.debug(TAG, err.getMessage());
                } catch (Exception e1) {
                    Log.debug(TAG, e1.getMessage());
                    errorCode = OperationError.UNKNOWN;
                } finally {
                    database.endTransaction();
                }
            }
            else
            {
                Log.debug(TAG, "Cannot Create Multimode");
                errorCode = OperationError.RECORD_NOT_FOUND;
            }
        } else {
            Log.debug(TAG, "No such profile settings found");
            errorCode = OperationError.RECORD_NOT_FOUND;
        }
        return errorCode;
    }

    /**
     * Upserts the equalizer row for the named profile and output type. Returns RECORD_NOT_FOUND
     * when the profile is unknown. The array text is built before the transaction opens.
     */
    public OperationError saveEqualizerSettings(String profileName, SbxSoundProfileEqualizerSettings settings) {
        ContentValues initialValues = new ContentValues();
        SbxSoundExpProfile profile = getProfileByName(profileName);
        OperationError errorCode = OperationError.UNKNOWN;
        if (profile != null) {
            initialValues.put("profile_settings_eq_band_num", settings.getBandNum());
            initialValues.put("profile_settings_eq_max_gain", settings.getMaxGain());
            initialValues.put("profile_settings_eq_step_size", settings.getStepSize());
            initialValues.put("profile_settings_eq_bass_value", settings.getBassValue());
            initialValues.put("profile_settings_eq_treble_value", settings.getTrebleValue());
            initialValues.put("profile_settings_eq_preset_name", settings.getPresetName());
            // The profile's _id goes into the settings-id column, which is the column
            // loadEqualizerSettings filters on.
            initialValues.put("profile_settings_eq_settings_id", profile.getProfileId());
            initialValues.put("profile_settings_eq_output_type", settings.getOutputType());
            // Joins the array with commas and no spaces, for example {1.5f, -2.0f} gives
            // "1.5,-2.0". An empty array is stored as "", which readEqualizerSettings reads back as
            // an empty array. When the array is null the column is left out of the values.
            if(settings.getGains() != null){
                // Each float is appended in Float.toString form, which Java guarantees parses back
                // to the same float. So 0.1f is written as 0.1 and reads back as 0.1f.
                float gains[] = settings.getGains().clone();
                String gainsString = "";
                if(gains != null && gains.length > 0)
                    gainsString += gains [0];
                for(int i = 1; i < gains.length; i++){
                    gainsString += ("," + gains[i]);
                }
                initialValues.put("profile_settings_eq_gains", gainsString);
            }
            if(settings.getBands() != null){
                float bands[] = settings.getBands().clone();
                String bandsString = "";
                if(bands != null && bands.length > 0) {
                    bandsString += bands[0];
                }
                for(int i = 1; i < bands.length; i++)
                    bandsString += ("," + bands[i]);
                initialValues.put("profile_settings_eq_bands", bandsString);
            }
            // There is one equalizer row per profile id and output type. If a row exists it is
            // updated by the id of the row that was found.
            try {
                database.beginTransaction();
                // loadEqualizerSettings runs inside the transaction. It returns null both for no
                // row and for a read failure, so a row whose gains text fails to parse is not
                // updated; a further row is inserted next to it.
                SbxSoundProfileEqualizerSettings retrieve = loadEqualizerSettings(profileName, settings.getOutputType());
                if (retrieve == null) {
                    database.insertOrThrow("SoundExperienceProfileSettingsEqualizer", null, initialValues);
                    Log.debug(TAG, "Equalizer settings table created");
                    database.setTransactionSuccessful();
                    errorCode = OperationError.NO_ERROR;
                } else {
                    database.update("SoundExperienceProfileSettingsEqualizer", initialValues, "profile_settings_eq_id= '" + retrieve.getId() + "'", null);
                    Log.debug(TAG, "Equalizer settings table updated");
                    database.setTransactionSuccessful();
                    errorCode = OperationError.NO_ERROR;
                }
            } catch (NullPointerException err) {
                errorCode = OperationError.RECORD_NOT_FOUND;
                Log.debug(TAG, err.getMessage());
            } catch (Exception e1) {
                Log.debug(TAG, e1.getMessage());
                errorCode = OperationError.UNKNOWN;
            } finally {
                database.endTransaction();
            }
        } else {
            Log.debug(TAG, "No such profile settings found - equalizer");
            errorCode = OperationError.RECORD_NOT_FOUND;
        }
        return errorCode;
    }

    /**
     * Creates the DBHelper once and reuses it across open and close cycles. getWritableDatabase()
     * may run onCreate or onUpgrade, both of which set needsSetup, and then onOpen. Only after it
     * returns is the database field set, so the device import receives a helper it can query.
     */
    public SbxSoundExpProfileDBHelper open() {
        if (this.dbHelper == null) {
            this.dbHelper = new DBHelper(this.activity);
        }

        this.database = this.dbHelper.getWritableDatabase();

        // The flag is cleared after the import, so later calls to open() on this helper skip it
        // until another create or upgrade sets it again.
        if (needsSetup) {
            // the tables were just (re)created
            this.device.importProfiles(this.activity, this);

            needsSetup = false;
        }

        return this;
    }

    /**
     * Returns the active preset stored for this kind, or null when none was put. A null preset
     * stored earlier also comes back as null.
     */
    public SbxSoundProfileEqualizerSettings getActivePreset(SbxSoundProfileEqualizerSettings.EQPreset presetType) {
        return activePresetCache.get(presetType);
    }

    /**
     * Returns the equalizer row for the named profile and output type. Returns null when the
     * profile is unknown, when no row matches, or when reading throws, for example on malformed
     * gains text. With several matches only the first row is read.
     */
    public SbxSoundProfileEqualizerSettings loadEqualizerSettings(String profileName, int outputType){
        SbxSoundProfileEqualizerSettings settings = new SbxSoundProfileEqualizerSettings();
        Cursor cursor = null;
        SbxSoundExpProfile profile = null;
        try {
            profile = getProfileByName(profileName);
            if(profile != null) {
                String sqlStatement = "SELECT * FROM SoundExperienceProfileSettingsEqualizer WHERE (profile_settings_eq_settings_id = " + profile.getProfileId() + ") AND (profile_settings_eq_output_type = " + outputType + ")";
                cursor = database.rawQuery(sqlStatement, null);
                if(cursor.getCount() > 0) {
                    Log.debug(TAG, sqlStatement);
                    // On a fresh cursor, which sits before the first row, moveToNext lands on the
                    // first row, the same as moveToFirst.
                    cursor.moveToNext();
                    settings = readEqualizerSettings(cursor, settings);
                    cursor.close();
                } else {
                    settings = null;
                    cursor.close();
                }
            } else {
                Log.debug(TAG, "No such profile found");
                settings = null;
            }
        } catch (Exception e) {
            Log.debug(TAG, e.getMessage());
            settings = null;
        }
        return settings;
    }

    /**
     * Returns the profiles of one type, or every profile for Type.ALL. An empty result gives an
     * empty list. Any exception, such as an unknown enum name in a row, gives null instead, so
     * callers have to handle both outcomes.
     */
    public ArrayList<SbxSoundExpProfile> getProfilesByType(SbxSoundExpProfile.Type type) {
        ArrayList<SbxSoundExpProfile> createdProfiles = new ArrayList<SbxSoundExpProfile>();
        Cursor cursor = null;
        try {
            if (type != SbxSoundExpProfile.Type.ALL) {
                cursor = database.rawQuery("SELECT * FROM SoundExperienceProfile WHERE profile_type = '" + type.name() + "'", null);
            }
            else {
                cursor = database.rawQuery("SELECT * FROM SoundExperienceProfile", null);
            }

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    createdProfiles.add(readProfile(cursor, new SbxSoundExpProfile()));
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }
        catch (Exception e2) {
            e2.printStackTrace();
            createdProfiles = null;
        }
        finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return createdProfiles;
    }
    /**
     * Returns the settings rows of the named profile. With type ALL, outputType is ignored and
     * every row of the profile comes back; otherwise a row must match both the type and the output
     * type. An unknown profile gives an empty list, while a known profile with no matching rows,
     * or a read failure, gives null.
     */
    public ArrayList<SbxSoundExpProfileSettings> getProfileSettingsList(String profileName, SbxSoundExpProfileSettings.SbxSoundSettingType type, int outputType) {
        ArrayList<SbxSoundExpProfileSettings> createdSettings = new ArrayList<SbxSoundExpProfileSettings>();
        SbxSoundExpProfile profile = getProfileByName(profileName);
        if(profile != null) {
            String sqlStatement = "SELECT * FROM SoundExperienceProfileSettings WHERE profile_id = " + profile.getProfileId();
            if(type != SbxSoundExpProfileSettings.SbxSoundSettingType.ALL){
                sqlStatement = "SELECT * FROM SoundExperienceProfileSettings WHERE (profile_id = " + profile.getProfileId() + ") AND (profile_settings_type = '" + type.name() + "') AND (output_type = " + outputType + ")";
            }
            Cursor cursor = this.database.rawQuery(sqlStatement, null);
            try {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        createdSettings.add(readProfileSettings(cursor, new SbxSoundExpProfileSettings()));
                        cursor.moveToNext();
                    }
                } else {
                    createdSettings = null;
                }
            } catch (Exception e) {
                Log.debug(TAG, e.getMessage());
                createdSettings = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return createdSettings;
    }

    /**
     * Stores a preset under its kind in the in-memory active map, replacing any earlier entry for
     * that kind. UNKNOWN is refused with false and nothing is stored; a null preset is accepted.
     */
    public boolean putActivePreset(SbxSoundProfileEqualizerSettings.EQPreset presetType,SbxSoundProfileEqualizerSettings preset) {
        boolean good = true;
        if (presetType == SbxSoundProfileEqualizerSettings.EQPreset.UNKNOWN) {
            good = false;
        }
        else {
            activePresetCache.put(presetType, preset);
        }
        return good;
    }

    /**
     * Finds a voice preset by name. Returns null when no row matches. When reading fails it
     * returns the object that was being filled, possibly only partly set, instead of null.
     */
    public SbxProfileVoiceSettings getVoiceSettingsByName(String name) {
        SbxProfileVoiceSettings voiceSettings = null;
        SbxProfileVoiceSettings createdVoiceSettings = new SbxProfileVoiceSettings();
        String sqlStatement = "SELECT * FROM VoiceSettings WHERE voice_preset_name = ?";

        // String.valueOf turns a null name into the text "null", which is then searched for like
        // any other name.
        Cursor cursor = this.database.rawQuery(sqlStatement, new String[] {String.valueOf(name)});

        try {
            if (cursor.getCount() > 0) {
                Log.debug(TAG, sqlStatement);
                cursor.moveToFirst();
                voiceSettings = readVoiceSettings(cursor, createdVoiceSettings);
                cursor.close();
            } else {
                voiceSettings = null;
            }
        } catch (Exception e) {
            voiceSettings = createdVoiceSettings;
            Log.debug(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return voiceSettings;
    }

    /**
     * Rewrites every listed column of the row that has the object's name, taking each value from
     * the object's fields. The name column itself is never changed here; renameProfile does that.
     * Returns RECORD_NOT_FOUND when no row has the name, and UNKNOWN when the update throws.
     */
    public OperationError updateProfile(SbxSoundExpProfile profile) {
        ContentValues initialValues = new ContentValues();
        OperationError errorCode = OperationError.UNKNOWN;
        if (getProfileByName(profile.getName()) != null) {
            initialValues.put("short_name", profile.getDescription());
            initialValues.put("profile_type", profile.getType().name());
            initialValues.put("profile_index", profile.getRevision());
            initialValues.put("profile_state", profile.getState().name());
            initialValues.put("profile_slot", profile.getTrebleLevel());
            initialValues.put("description_type", profile.getGain());
            initialValues.put("description_sub_type", profile.getBassLevel());
            initialValues.put("description_short", profile.getIconName());
            initialValues.put("description_long", profile.getColourTheme());
            initialValues.put("image_small", profile.getPreviewUrl());
            initialValues.put("image_large", profile.getCacheKey());
            initialValues.put("image_background", profile.getTitle());
            initialValues.put("product_name", profile.getSubtitle());
            initialValues.put("creator_name", profile.getSummary());
            initialValues.put("creator_profession", profile.getTags());
            initialValues.put("_order", profile.getOrigin());
            initialValues.put("_lighting", profile.getChecksum());
            initialValues.put("_enable", profile.getVersionCode());
            initialValues.put("_default_settings_changed", profile.isLocked() ? 1 : 0);
            initialValues.put("_extra_column_1", profile.getCreatedAt());
            initialValues.put("_extra_column_2", profile.getUpdatedAt());
            initialValues.put("_extra_column_3", profile.getLastUsedAt());
            initialValues.put("_extra_column_4", profile.getExpiresAt());
            initialValues.put("_enable", profile.getVersionCode());
            initialValues.put("_enable", profile.getVersionCode());
            initialValues.put("_enable", profile.getVersionCode());
            initialValues.put("_lighting_is_on", profile.getRank());
            initialValues.put("_led_index", profile.getSortOrder());
            initialValues.put("profile_is_editable", profile.isActive() ? 1 : 0);
            try {
                database.beginTransaction();
                database.update("SoundExperienceProfile", initialValues, "name=? ", new String[] {profile.getName()});

                Log.debug(TAG, profile.getName());

                errorCode = OperationError.NO_ERROR;
                Log.debug(TAG, "table profile is updated");

                database.setTransactionSuccessful();

            } catch (NullPointerException err) {
                errorCode = OperationError.RECORD_NOT_FOUND;
                Log.debug(TAG, err.getMessage());
            } catch (Exception e) {
                Log.debug(TAG, e.getMessage());
                return OperationError.UNKNOWN;
            } finally {
                database.endTransaction();
            }
        } else {
            errorCode = OperationError.RECORD_NOT_FOUND;
            Log.debug(TAG, "table profile is not updated rec not found");
        }
        return errorCode;
    }

    /**
     * Reads the in-memory preset map; returns null when nothing was put for this kind.
     */
    public SbxSoundProfileEqualizerSettings getPreset(SbxSoundProfileEqualizerSettings.EQPreset presetType) {
        return presetCache.get(presetType);
    }

    /**
     * Returns the voice values for a profile name and output type, or null when no row matches. If
     * the query throws, the blank object created at the start is returned instead, and
     * saveVoiceValues treats that as an existing row.
     */
    public StoredInstalledProfileVoiceValues getVoiceValues(String profileName, int outputType) {
        StoredInstalledProfileVoiceValues voiceValues = new StoredInstalledProfileVoiceValues();
        try {
            String sqlStatement = "SELECT * FROM VoiceSettingsValues WHERE (index_voice_profile_name =? ) AND (voice_noise_reduction_output_type = " + outputType + ")";
            Cursor cursor = this.database.rawQuery(sqlStatement, new String[] {profileName});
            if (cursor.getCount() > 0) {
                Log.debug(TAG, sqlStatement);
                cursor.moveToFirst();
                voiceValues = readVoiceValues(cursor, voiceValues);
                cursor.close();
            } else {
                voiceValues = null;
                cursor.close();
            }
        } catch (Exception e) {
            Log.debug(TAG, e.getMessage());
        }
        return voiceValues;
    }

    /**
     * Lists the multi-mode entries under the settings row for this profile, type and output type.
     * An unknown profile, or a settings row with no entries, gives an empty list. A profile with
     * no such settings row gives null. A failure partway through gives the entries read so far.
     */
    public ArrayList<SbxSoundExpProfileSettingsMultiMode> getMultiModes(String profileName, SbxSoundExpProfileSettings.SbxSoundSettingType settingType, int outputType) {
        ArrayList<SbxSoundExpProfileSettingsMultiMode> multiModes = new ArrayList<SbxSoundExpProfileSettingsMultiMode>();
        try {
            SbxSoundExpProfile profile = getProfileByName(profileName);
            if (profile != null) {
                SbxSoundExpProfileSettings settings = querySettings(profile.getProfileId(), settingType, outputType);
                if (settings != null) {
                    String sqlStatement = "SELECT * FROM SoundExperienceProfileSettingsMultiMode WHERE profile_settings_multimode_settings_id = " + settings.getProfileKey();
                    Cursor cursor = database.rawQuery(sqlStatement, null);
                    Log.debug(TAG, sqlStatement);
                    if (cursor.moveToFirst()) {
                        SbxSoundExpProfileSettingsMultiMode temp;
                        while (!cursor.isAfterLast()) {
                            temp = readMultiMode(cursor, new SbxSoundExpProfileSettingsMultiMode());
                            multiModes.add(temp);
                            cursor.moveToNext();
                        }
                        cursor.close();
                    }
                } else {
                    multiModes = null;
                    Log.debug(TAG, "No such profile settings found");
                }
            }
        } catch (Exception e) {
            Log.debug(TAG, e.getMessage());
        }
        return multiModes;
    }

    /**
     * Closes the DBHelper's database. open() must have run first, because dbHelper is created only
     * there. open() can be called again afterwards and reuses the same DBHelper.
     */
    public void close() {
        this.dbHelper.close();
    }

    /**
     * Same rules as putActivePreset, applied to the map that getPreset and getPresets read.
     */
    public boolean putPreset(SbxSoundProfileEqualizerSettings.EQPreset presetType, SbxSoundProfileEqualizerSettings preset) {
        boolean good = true;
        if (presetType == SbxSoundProfileEqualizerSettings.EQPreset.UNKNOWN) {
            good = false;
        }
        else {
            presetCache.put(presetType, preset);
        }
        return good;
    }

    /**
     * Finds a lighting profile by exact name through a bound parameter; returns null when no row
     * matches.
     */
    public SbxLightingProfile getLightingProfileByName(String name) {
        SbxLightingProfile createdLightingSettings = new SbxLightingProfile();
        // The result starts as the blank object, so a read failure returns that blank or partly
        // filled object instead of null. saveLightingProfile takes such an object to mean the name
        // already exists.
        SbxLightingProfile lightingSettings = createdLightingSettings;
        try {
            String sqlStatement = "SELECT * FROM LightingSettings WHERE lighting_name = ?";
            Cursor cursor = this.database.rawQuery(sqlStatement, new String[] {String.valueOf(name)});
            if (cursor.getCount() > 0) {
                Log.debug(TAG, sqlStatement);
                cursor.moveToFirst();
                lightingSettings = readLightingProfile(cursor, createdLightingSettings);
                cursor.close();
            } else {
                lightingSettings = null;
                cursor.close();
            }
        } catch (Exception e) {
            Log.debug(TAG, e.getMessage());
        }
        return lightingSettings;
    }

    /**
     * Looks a lighting profile up by its _id_lighting; null when no row has this id.
     */
    public SbxLightingProfile getLightingProfile(int id) {
        // Starts as null, so both "no match" and a failure while reading return null.
        SbxLightingProfile lightingSettings = null;
        try {
            Cursor cursor = this.database.rawQuery("SELECT * FROM LightingSettings WHERE _id_lighting = ?", new String[] {String.valueOf(id)});
            if (cursor.moveToFirst()) {
                lightingSettings = readLightingProfile(cursor, new SbxLightingProfile());
            }
            cursor.close();
        } catch (Exception e) {
            Log.debug(TAG, e.getMessage());
        }
        return lightingSettings;
    }

    /**
     * Reads every profile row. A failure partway through keeps the rows read so far, and the
     * method still returns a list, never null.
     */
    public ArrayList<SbxSoundExpProfile> getAllProfiles() {
        Cursor cursor = this.database.rawQuery("SELECT * FROM SoundExperienceProfile", null);
        ArrayList<SbxSoundExpProfile> profiles = new ArrayList<>();
        try {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    SbxSoundExpProfile temp = readProfile(cursor, new SbxSoundExpProfile());
                    profiles.add(temp);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closed after the try block, so the cursor is closed on the normal path and on the
        // exception path alike.
        cursor.close();
        return profiles;
    }

    /**
     * Copies the active map's values into a new list. The order follows HashMap iteration, not the
     * order of the putActivePreset calls.
     */
    public ArrayList<SbxSoundProfileEqualizerSettings> getActivePresets() {
        ArrayList<SbxSoundProfileEqualizerSettings> settings = new ArrayList<SbxSoundProfileEqualizerSettings>();

        for (HashMap.Entry<SbxSoundProfileEqualizerSettings.EQPreset, SbxSoundProfileEqualizerSettings> entry : activePresetCache.entrySet()) {
            settings.add(entry.getValue());
        }
        return settings;
    }

    /**
     * Copies the values of the preset map into a new list, in HashMap iteration order.
     */
    public ArrayList<SbxSoundProfileEqualizerSettings> getPresets() {
        ArrayList<SbxSoundProfileEqualizerSettings> settings = new ArrayList<>();

        for (HashMap.Entry<SbxSoundProfileEqualizerSettings.EQPreset, SbxSoundProfileEqualizerSettings> entry : presetCache.entrySet()) {
            settings.add(entry.getValue());
        }
        return settings;
    }

    /**
     * Lists every voice preset. An empty table gives an empty list, and a read failure keeps the
     * presets read before it.
     */
    public ArrayList<SbxProfileVoiceSettings> getAllVoiceSettings() {
        ArrayList<SbxProfileVoiceSettings> listVoiceSettings = new ArrayList<SbxProfileVoiceSettings>();
        Cursor cursor = this.database.rawQuery("SELECT * FROM VoiceSettings", null);
        try {
            Log.debug(TAG, "SELECT * FROM VoiceSettings");
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    SbxProfileVoiceSettings temp = readVoiceSettings(cursor, new SbxProfileVoiceSettings());
                    listVoiceSettings.add(temp);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.debug(TAG, e.getMessage());
            cursor.close();
        }
        return listVoiceSettings;
    }

    /**
     * Lists every lighting profile. As with the voice list, a failure partway through keeps the
     * entries already read, and an empty table gives an empty list.
     */
    public ArrayList<SbxLightingProfile> getAllLightingProfiles() {
        ArrayList<SbxLightingProfile> listLightingSettings = new ArrayList<>();
        Cursor cursor = this.database.rawQuery("SELECT * FROM LightingSettings", null);
        try {
            Log.debug(TAG, "SELECT * FROM LightingSettings");
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    SbxLightingProfile temp = readLightingProfile(cursor, new SbxLightingProfile());
                    listLightingSettings.add(temp);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.debug(TAG, e.getMessage());
        }
        finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return listLightingSettings;
    }
}
