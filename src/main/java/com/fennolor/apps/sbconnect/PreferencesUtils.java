/*
 * Stores the app's settings in Android SharedPreferences. These include last-used sources and
 * modes, firmware reminder flags per device, radio channel lists, saved sound profiles, equalizer
 * gains and light colors. Most keys live in the private file "SBConnect"; speaker sync data lives
 * in "SBConnect_SYNC". Each setter opens the file, stages values on an Editor and writes them with
 * apply() from API 9 on, or commit() below that, and many setters also stamp the "version" key
 * with VERSION. Most getters first compare that stamp; on a mismatch they wipe the whole
 * "SBConnect" file through clearPreferences and return a fixed fallback instead of the stored
 * value. Lists and arrays are flattened into a length key plus one key per index, and every public
 * method is static synchronized, so all calls serialize on the class lock.
 */
package com.fennolor.apps.sbconnect;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.fennolor.logic.sbxapplogic.effectdata.SoundProfileEffectData;

import java.util.ArrayList;
import java.util.List;

public class PreferencesUtils
{

    /**
     * Format stamp written to the "version" key by most setters. A getter that finds a different
     * stored int treats the whole file as unreadable and clears it. Getters read "version" with
     * VERSION as the default, so a file that never had the key passes the check.
     */
    public static final int VERSION = 100; 

    /**
     * Null, used both as the getString default and as the "nothing stored" result of several
     * String getters, so callers must null-check those results.
     */
    public static final String NO_VALUE = null;

    /**
     * Stores a source name under "last_source_<id>"; for example, id 3 gives the key
     * "last_source_3". The id is not checked, so any int, including a negative one, makes its own
     * key.
     */
    public static synchronized void setLastSource(Context context, String name, int id)
    {
        SharedPreferences lastSource = context.getSharedPreferences("SBConnect",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = lastSource.edit();

        // Stamping the version on each write keeps the getters' version check passing for this
        // file.
        editor.putInt("version", VERSION);
        editor.putString("last_source_" + id, name);

        // apply() updates the in-memory map at once and writes to disk in the background, while
        // commit() writes synchronously and also exists before API 9. The branch picks whichever
        // the device supports; the same split recurs in the other setters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            editor.apply();
        } else
        {
            editor.commit();
        }
    }

    /**
     * Returns the name setLastSource saved for the same id, or NO_VALUE when that slot is empty or
     * the file was just wiped.
     */
    public static synchronized String getLastSource(Context context, int id) {
        SharedPreferences lastSource = context.getSharedPreferences("SBConnect",
                Activity.MODE_PRIVATE);
        // A missing "version" defaults to VERSION, so a fresh file is treated as current rather
        // than cleared.
        int version = lastSource.getInt("version", VERSION);

        if (version != VERSION) {
            com.fennolor.logic.sbxapplogic.Log.verbose("SBConnect.PreferencesUtils", "version mismatch " + version + " " + VERSION);
            // The clear removes every key in "SBConnect", not just this source. One mismatch
            // therefore also resets counts, profiles, lists, flags and colors stored there.
            clearPreferences(lastSource);
            return NO_VALUE;
        }

        return lastSource.getString("last_source_" + id, NO_VALUE);
    }

    /**
     * Stores the count as given, without range checks; it stands apart from the "last_source_<id>"
     * slots and is not derived from them.
     */
    public static synchronized void setSourceCount(Context context, int sourceCount)
    {
        SharedPreferences sourceCountSettings = context.getSharedPreferences("SBConnect",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sourceCountSettings.edit();

        editor.putInt("version", VERSION);
        editor.putInt("source_count", sourceCount);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            editor.apply();
        } else
        {
            editor.commit();
        }
    }

    /**
     * Returns 0 both when no count was ever stored and after a version mismatch, so a caller
     * cannot tell those two cases apart.
     */
    public static synchronized int getSourceCount(Context context) {
        SharedPreferences sourceCountSettings = context.getSharedPreferences("SBConnect",
                Activity.MODE_PRIVATE);

        int version = sourceCountSettings.getInt("version", VERSION);

        if (version != VERSION) {
            com.fennolor.logic.sbxapplogic.Log.verbose("SBConnect.PreferencesUtils", "version mismatch " + version + " " + VERSION);
            clearPreferences(sourceCountSettings);
            return 0;
        }

        int sourceCount = sourceCountSettings.getInt("source_count", 0);

        return sourceCount;
    }

    /** Save the last mode the application was in */
    public static synchronized void setLastMode(Context context, String name)
    {
        // Writes "last_mode" together with the version stamp so getLastMode's check passes.
        SharedPreferences lastMode = context.getSharedPreferences("SBConnect",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = lastMode.edit();

        editor.putInt("version", VERSION);
        editor.putString("last_mode", name);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            editor.apply();
        } else
        {
            editor.commit();
        }
    }

    public static synchronized String getLastMode(Context context)
    {
        SharedPreferences lastMode = context.getSharedPreferences("SBConnect",
                Activity.MODE_PRIVATE);

        // Reads the stamp first; the stored mode is only returned when it equals VERSION or is
        // absent.
        int version = lastMode.getInt("version", VERSION);

        if (version != VERSION) {
            Log.error("SBConnect.PreferencesUtils", "version mismatch " + version + " " + VERSION);
            clearPreferences(lastMode);
            return NO_VALUE;
        }
        // With no saved mode the fixed fragment-name default is returned, so only a version
        // mismatch yields NO_VALUE here.
        return lastMode.getString("last_mode", "SBConnect.SDPlaybackFragment");
    }

    /**
     * Generic string store under a caller-chosen key in the same file as all the fixed keys. A key
     * such as "version" or "last_mode" passed here therefore overwrites that setting; the selected
     * preview card is one value kept this way.
     */
    public static synchronized void setPreference(Context context, String key, String value)
    {
        SharedPreferences preferences = context.getSharedPreferences("SBConnect",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("version", VERSION);
        editor.putString(key, value);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            editor.apply();
        } else
        {
            editor.commit();
        }
    }

    /**
     * Has three outcomes: the stored string, "UNKNOWN" when the key is absent, or "" after a
     * version mismatch has cleared the file.
     */
    public static synchronized String getPreference(Context context, String key)
    {
        SharedPreferences preferences = context.getSharedPreferences("SBConnect",
                Activity.MODE_PRIVATE);

        int version = preferences.getInt("version", VERSION);

        if (version != VERSION) {
            com.fennolor.logic.sbxapplogic.Log.verbose("SBConnect.PreferencesUtils", "version mismatch " + version + " " + VERSION);
            clearPreferences(preferences);
            return "";
        }
        return preferences.getString(key, "UNKNOWN");
    }

    /**
     * The key of the profile preview card last selected, kept under "selected_preview_card"
     * through setPreference; "UNKNOWN" while none is stored.
     */
    public static synchronized String getSelectedPreviewCard(Context context)
    {
        // After a version mismatch this returns "" rather than "UNKNOWN", because it passes
        // straight through getPreference.
        return getPreference(context, "selected_preview_card");
    }

    /** Set whether the firmware reminder is to be set or not */
    public static synchronized void setFirmwareReminder(Context context, boolean reminder)
    {
        // Writes only "firmware_reminder", without stamping "version" as most setters do. On a
        // file that never had the stamp, the getter's default still matches.
        SharedPreferences firmwareReminder = context.getSharedPreferences("SBConnect",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = firmwareReminder.edit();

        editor.putBoolean("firmware_reminder", reminder);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            editor.apply();
        } else
        {
            editor.commit();
        }
    }

    /**
     * Returns true both when the flag was never stored and after a mismatch wipe, so the reminder
     * counts as on unless it was explicitly turned off.
     */
    public static synchronized boolean getFirmwareReminder(Context context)
    {
        SharedPreferences firmwareReminder = context.getSharedPreferences("SBConnect",
                Activity.MODE_PRIVATE);

        int version = firmwareReminder.getInt("version", VERSION);
        if (version != VERSION) {
            Log.error("SBConnect.PreferencesUtils", "version mismatch " + version + " " + VERSION);
            clearPreferences(firmwareReminder);
            return true;
        }

        return firmwareReminder.getBoolean("firmware_reminder", true);
    }

    /**
     * Stores the single global flag "firmware_reminder_reusable"; the per-device variants below
     * append more parts to the same prefix.
     */
    public static synchronized void setFirmwareReusable(Context context, boolean reminder)
    {
        SharedPreferences firmwareReminder = context.getSharedPreferences("SBConnect",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = firmwareReminder.edit();

        editor.putBoolean("firmware_reminder_reusable", reminder);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            editor.apply();
        } else
        {
            editor.commit();
        }
    }

    /**
     * Defaults to true both when unset and on a version mismatch, matching getFirmwareReminder.
     */
    public static synchronized boolean getFirmwareReusable(Context context)
    {
        SharedPreferences firmwareReminder = context.getSharedPreferences("SBConnect",
                Activity.MODE_PRIVATE);

        int version = firmwareReminder.getInt("version", VERSION);
        if (version != VERSION) {
            Log.error("SBConnect.PreferencesUtils", "version mismatch " + version + " " + VERSION);
            clearPreferences(firmwareReminder);
            return true;
        }

        return firmwareReminder.getBoolean("firmware_reminder_reusable", true);
    }

    /**
     * The key joins serial number and firmware version; for example, serial "S1" and version "2.0"
     * give "firmware_reminder_reusable_S1_2.0". A null part appears as the text "null" through
     * string concatenation.
     */
    public static synchronized void setFirmwareReminderReusable(Context context, String serialNumber, String firmwareVersion,
                                                                boolean reminder)
    {
        SharedPreferences firmwareReminder = context.getSharedPreferences("SBConnect",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = firmwareReminder.edit();

        editor.putBoolean("firmware_reminder_reusable_" + serialNumber + "_" + firmwareVersion, reminder);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            editor.apply();
        } else
        {
            editor.commit();
        }
    }

    /**
     * Returns true for any serial and firmware pair never stored, so each new firmware version
     * starts with the reminder on.
     */
    public static synchronized boolean getFirmwareReminderReusable(Context context, String serialNumber, String firmwareVersion)
    {
        SharedPreferences firmwareReminder = context.getSharedPreferences("SBConnect",
                Activity.MODE_PRIVATE);

        int version = firmwareReminder.getInt("version", VERSION);
        if (version != VERSION) {
            Log.error("SBConnect.PreferencesUtils", "version mismatch " + version + " " + VERSION);
            clearPreferences(firmwareReminder);
            return true;
        }

        return firmwareReminder.getBoolean("firmware_reminder_reusable_" + serialNumber + "_" + firmwareVersion, true);
    }

    /**
     * Same key shape as the reusable flag but under the "firmware_reminder_device_info_" prefix,
     * so the two flags for one pair are independent.
     */
    public static synchronized void setFirmwareReminderDeviceInfo(Context context, String serialNumber, String firmwareVersion,
                                                                  boolean hasDeviceInfo)
    {
        SharedPreferences firmwareReminder = context.getSharedPreferences("SBConnect",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = firmwareReminder.edit();

        editor.putBoolean("firmware_reminder_device_info_" + serialNumber + "_" + firmwareVersion, hasDeviceInfo);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            editor.apply();
        } else
        {
            editor.commit();
        }
    }

    /**
     * An unset pair returns false, but a version mismatch returns true even though the wipe has
     * just removed every stored pair.
     */
    public static synchronized boolean getFirmwareReminderDeviceInfo(Context context, String serialNumber, String firmwareVersion)
    {
        SharedPreferences firmwareReminder = context.getSharedPreferences("SBConnect",
                Activity.MODE_PRIVATE);

        int version = firmwareReminder.getInt("version", VERSION);
        if (version != VERSION) {
            Log.error("SBConnect.PreferencesUtils", "version mismatch " + version + " " + VERSION);
            clearPreferences(firmwareReminder);
            return true;
        }

        return firmwareReminder.getBoolean("firmware_reminder_device_info_" + serialNumber + "_" + firmwareVersion, false);
    }

    /**
     * Stores "radioscanprompt_done" and stamps the version.
     */
    public static synchronized void setRadioScanPromptDone(Context context, boolean reminder)
    {
        SharedPreferences sp = context.getSharedPreferences("SBConnect", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putInt("version", VERSION);
        editor.putBoolean("radioscanprompt_done", reminder);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            editor.apply();
        } else
        {
            editor.commit();
        }
    }

    /**
     * Returns false both when unset and after a mismatch wipe, so the prompt counts as not yet
     * done until a true is saved.
     */
    public static synchronized boolean getRadioScanPromptDone(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences("SBConnect", Activity.MODE_PRIVATE);
        int version = sp.getInt("version", VERSION);

        if (version != VERSION) {
            Log.error("SBConnect.PreferencesUtils", "version mismatch " + version + " " + VERSION);
            clearPreferences(sp);
            return false;
        }

        return sp.getBoolean("radioscanprompt_done", false);

    }

    /**
     * Stores "radioscan_done" and stamps the version.
     */
    public static synchronized void setRadioScanDone(Context context, boolean reminder)
    {
        SharedPreferences sp = context.getSharedPreferences("SBConnect", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putInt("version", VERSION);
        editor.putBoolean("radioscan_done", reminder);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            editor.apply();
        } else
        {
            editor.commit();
        }
    }

    /**
     * False when unset or after a mismatch, in the same way as getRadioScanPromptDone.
     */
    public static synchronized boolean getRadioScanDone(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences("SBConnect", Activity.MODE_PRIVATE);
        int version = sp.getInt("version", VERSION);
        if (version != VERSION) {
            Log.error("SBConnect.PreferencesUtils", "version mismatch " + version + " " + VERSION);
            clearPreferences(sp);
            return false;
        }

        return sp.getBoolean("radioscan_done", false);

    }

    /**
     * Stores "request_notification_permission_done" and stamps the version.
     */
    public static synchronized void setRequestNotificationPermissionDone(Context context, boolean reminder)
    {
        SharedPreferences sp = context.getSharedPreferences("SBConnect", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putInt("version", VERSION);
        editor.putBoolean("request_notification_permission_done", reminder);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            editor.apply();
        } else
        {
            editor.commit();
        }
    }

    /**
     * False when unset or after a mismatch, so the request counts as pending on a fresh or wiped
     * file.
     */
    public static synchronized boolean getRequestNotificationPermissionDone(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences("SBConnect", Activity.MODE_PRIVATE);
        int version = sp.getInt("version", VERSION);

        if (version != VERSION) {
            Log.error("SBConnect.PreferencesUtils", "version mismatch " + version + " " + VERSION);
            clearPreferences(sp);
            return false;
        }

        return sp.getBoolean("request_notification_permission_done", false);

    }

    /**
     * Flattens the list into "rememberedRadioScannedChannelList_length" plus one "..._CHANNEL<i>"
     * int per index; for example, [5, 9] gives length 2, CHANNEL0 = 5 and CHANNEL1 = 9. The list
     * must be non-null, since size() is called outside any try.
     */
    public static synchronized void saveScannedChannelList(Context c, List<Integer> list)
    {

        SharedPreferences sp = c.getSharedPreferences("SBConnect", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // The length is the full list size even if some elements fail below. After a save of a
        // shorter list, keys at higher indices from an earlier save stay in the file, but the
        // length hides them.
        editor.putInt("rememberedRadioScannedChannelList_length", list.size());

        for (int i = 0; i < list.size(); i++)
        {
            try
            {
                // Unboxing a null element throws here and is caught, so that index is skipped.
                // With [5, null, 7], index 1 keeps whatever an earlier save wrote there, or reads
                // back as 0.
                int chan = list.get(i);
                editor.putInt("rememberedRadioScannedChannelList_CHANNEL" + i, chan);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        // No version stamp is written here, and the reader does not check it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            editor.apply();
        } else
        {
            editor.commit();
        }
    }

    /**
     * Rebuilds the list from the length key and indexed keys; no version check is done, and an
     * empty list is returned when nothing is stored.
     */
    public static synchronized List<Integer> getRadioScannedChannelList(Context c)
    {
        List<Integer> temp = new ArrayList<Integer>();

        SharedPreferences sp = c.getSharedPreferences("SBConnect", Activity.MODE_PRIVATE);
        int list_size = sp.getInt("rememberedRadioScannedChannelList_length", 0);

        if (list_size > 0)
        {
            for (int i = 0; i < list_size; i++)
            {
                try
                {
                    // A missing index reads as 0. If the key holds a non-int value, getInt throws,
                    // and the catch returns the elements gathered so far.
                    temp.add(sp.getInt("rememberedRadioScannedChannelList_CHANNEL" + i, 0));
                } catch (Exception e)
                {
                    e.printStackTrace();
                    return temp;
                }
            }
            return temp;
        } else
        {
            return temp;
        }
    }

    /**
     * Same layout as the scanned list under the "rememberedRadioFavList_" prefix, with the same
     * null-element and shorter-list behavior.
     */
    public static synchronized void saveRadioFavList(Context c, List<Integer> favList)
    {
        SharedPreferences sp = c.getSharedPreferences("SBConnect", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putInt("rememberedRadioFavList_length", favList.size());

        for (int i = 0; i < favList.size(); i++)
        {
            try
            {
                int chan = favList.get(i);
                editor.putInt("rememberedRadioFavList_CHANNEL" + i, chan);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            editor.apply();
        } else
        {
            editor.commit();
        }
    }

    /**
     * Mirrors getRadioScannedChannelList for the favourites keys: an empty list when unset, 0 for
     * a missing index, and a partial list on a read failure.
     */
    public static synchronized List<Integer> getRadioFavList(Context c)
    {
        List<Integer> temp = new ArrayList<Integer>();

        SharedPreferences sp = c.getSharedPreferences("SBConnect", Activity.MODE_PRIVATE);
        int list_size = sp.getInt("rememberedRadioFavList_length", 0);

        if (list_size > 0)
        {
            for (int i = 0; i < list_size; i++)
            {
                try
                {
                    temp.add(sp.getInt("rememberedRadioFavList_CHANNEL" + i, 0));
                } catch (Exception e)
                {
                    e.printStackTrace();
                    return temp;
                }
            }
            return temp;
        } else
        {
            return temp;
        }
    }

    /**
     * Three-part key; for example, serial "S1", device "D" and reference "7" give
     * "firmware_reminder_reusable_S1_D_7". Both inputs are logged before the write, and no version
     * stamp is written.
     */
    public static synchronized void setChronoFirmwareUpdateReminder(Context context, String serialNumber,
                                                       String deviceName, String firmwareVersionInfoRef, boolean reminder)
    {
        SharedPreferences chronoFirmwareReminder = context.getSharedPreferences("SBConnect",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = chronoFirmwareReminder.edit();
        Log.error("SBConnect.PreferencesUtils", "[setChronoFirmwareUpdateReminder] fwVerCode = "
                + firmwareVersionInfoRef);
        Log.error("SBConnect.PreferencesUtils", "[setChronoFirmwareUpdateReminder] value = "
                + reminder);

        editor.putBoolean("firmware_reminder_reusable_" + serialNumber + "_" + deviceName
                        + "_" + firmwareVersionInfoRef,
                reminder);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            editor.apply();
        } else
        {
            editor.commit();
        }
    }

    /**
     * Returns true for any combination never stored and after a mismatch wipe, so an unseen
     * firmware reference starts with the reminder on.
     */
    public synchronized static boolean getChronoFirmwareUpdateReminder(Context context,
                                                                       String serialNumber, String deviceName, String firmwareVersionInfoRef)
    {
        SharedPreferences chronoFirmwareReminder = context.getSharedPreferences("SBConnect",
                Activity.MODE_PRIVATE);

        Log.error("SBConnect.PreferencesUtils", "[getChronoFirmwareUpdateReminder]");

        int version = chronoFirmwareReminder.getInt("version", VERSION);

        if (version != VERSION) {
            Log.error("SBConnect.PreferencesUtils", "version mismatch " + version + " " + VERSION);
            clearPreferences(chronoFirmwareReminder);
            return true;
        }

        return chronoFirmwareReminder.getBoolean("firmware_reminder_reusable_" + serialNumber + "_" + deviceName + "_" + firmwareVersionInfoRef, true);
    }

    /**
     * Always uses commit(), so the caller blocks until the write finishes at any API level. No
     * version stamp is written, and the string is stored as given.
     */
    public static synchronized void setLastUsedTimestamp(Context context, String name)
    {
        SharedPreferences lastused = context.getSharedPreferences("SBConnect",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = lastused.edit();

        editor.putString("lastused_timestamp", name);
        editor.commit();
    }

    /**
     * No version check; returns the string "0" when nothing is stored, so callers parsing it as a
     * number get zero.
     */
    public static synchronized String getLastUsedTimestamp(Context context)
    {
        SharedPreferences lastused = context.getSharedPreferences("SBConnect",
                Activity.MODE_PRIVATE);
        return lastused.getString("lastused_timestamp", "0");
    }

    /**
     * Reads "speaker" from the main file; returns NO_VALUE when unset or after a mismatch wipe.
     */
    public static synchronized String getSpeaker(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences("SBConnect",
                Activity.MODE_PRIVATE);

        int version = sp.getInt("version", VERSION);

        if (version != VERSION) {
            Log.error("SBConnect.PreferencesUtils", "version mismatch " + version + " " + VERSION);
            clearPreferences(sp);
            return NO_VALUE;
        }
        return sp.getString("speaker", NO_VALUE);
    }

    /**
     * Uses the separate "SBConnect_SYNC" file, which clearPreferences never touches. The key is
     * the prefix plus the speaker with no separator, so speaker "A" gives "speaker_soundprofileA";
     * a fixed default profile name is returned when unset.
     */
    public synchronized static String getSpeakerSoundProfile(Context c, String speaker)
    {
        SharedPreferences sp = c.getSharedPreferences("SBConnect_SYNC",
                Activity.MODE_PRIVATE);

        return sp.getString("speaker_soundprofile" + speaker, "BlasterX");
    }

    /**
     * Writes the profile and refreshes "sync_timestamp" with the current epoch milliseconds as
     * text, then commits synchronously.
     */
    public synchronized static void saveSpeakerSoundProfile(Context c, String speaker,
                                                            String profile)
    {
        SharedPreferences sp = c.getSharedPreferences("SBConnect_SYNC",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString("speaker_soundprofile" + speaker, profile);
        editor.putString("sync_timestamp", String.valueOf(System.currentTimeMillis()));
        editor.commit();
    }

    /**
     * Reads "speaker_svm" from the sync file and returns "Auto" when it is unset; no version check
     * applies to this file.
     */
    public synchronized static String getSpeakerSvm(Context c)
    {
        SharedPreferences sp = c.getSharedPreferences("SBConnect_SYNC",
                Activity.MODE_PRIVATE);

        return sp.getString("speaker_svm", "Auto");
    }

    /**
     * Rebuilds a saved profile from keys prefixed with "custom" + which + speaker, with no
     * separators; for example, which 2 and speaker "X" give keys starting "custom2X_". No version
     * check is done.
     */
    public synchronized static SoundProfileEffectData getCustomSoundProfile(Context c,
                                                                          int which, String speaker)
    {
        SharedPreferences sp = c.getSharedPreferences("SBConnect",
                Activity.MODE_PRIVATE);

        // Every field falls back to the default given in its get call. A slot that was never saved
        // therefore returns a profile made of these defaults with a null name.
        SoundProfileEffectData custom = new SoundProfileEffectData();
        if (custom != null)
        {
            custom.profileName = sp.getString("custom"+which+speaker+"_Name", null);

            // Each field reads the exact key suffix saveCustomSoundProfile writes for it. The
            // pairing is by field, not by suffix wording, so changing a suffix on one side alone
            // loses that value.
            custom.bassEnabled = sp.getBoolean("custom"+which+speaker+"_IsSurroundEnabled", false);
            custom.bassGain = sp.getFloat("custom"+which+speaker+"_SurroundStrength", 0.0f);
            custom.trebleGain = sp.getFloat("custom"+which+speaker+"_SurroundMode", 0.0f);

            custom.echoEnabled = sp.getBoolean("custom"+which+speaker+"_mIsSvmEnabled", false);
            custom.echoDelay = sp.getFloat("custom"+which+speaker+"_mSvmStrength", 0.0f);
            custom.echoFeedback = sp.getFloat("custom"+which+speaker+"_mSvmPlusMode", 0.0f);

            custom.chorusEnabled = sp.getBoolean("custom"+which+speaker+"_IsDialogPlusEnabled", false);
            custom.chorusDepth = sp.getFloat("custom"+which+speaker+"_DialogPlusStrength", 0.0f);
            custom.chorusRate = sp.getFloat("custom"+which+speaker+"_mDialogPlusMode", 0.0f);

            custom.bypassed = sp.getBoolean("custom"+which+speaker+"_IsHdSpeakerEnabled", true);
            // Int fields are stored as floats and truncated by the cast. For example, a stored
            // 150.7f gives 150, and when nothing is stored the defaults 1, 50 and 150 are used.
            custom.mode = (int) sp.getFloat("custom"+which+speaker+"_HdsXbassEnabled", 1.0f);
            custom.fadeInTime = (int) sp.getFloat("custom"+which+speaker+"_HdsLevel", 50.0f);
            custom.fadeOutTime = (int) sp.getFloat("custom"+which+speaker+"_HdsXOverFreq", 150.0f);

            custom.reverbEnabled = sp.getBoolean("custom"+which+speaker+"_IsCrystalizerEnabled", true);
            custom.reverbMix = sp.getFloat("custom"+which+speaker+"_CrystalizerLevel", 0.65f);

            custom.pitch = sp.getFloat("custom"+which+speaker+"_GraphEqMode", 0.0f);
            custom.voiceType = (int) sp.getFloat("custom" + which + speaker + "_GraphEqEnabled", 1.0f);
            custom.stereoWidth = sp.getFloat("custom"+which+speaker+"_GraphEqPreampGain", 0.0f);
            // The band count is stored as a float and capped at 10, so a stored 12.0f reads only
            // gains 0 to 9. When unset it defaults to 10 zero gains, and a value of 0 or less
            // leaves bandGains as the constructor set it.
            int mgel = (int) sp.getFloat("custom"+which+speaker+"_GraphEqGains.length", 10.0f);
            if(mgel > 10) mgel = 10;
            if(mgel > 0)
            {
                try
                {
                    float[] gains = new float[mgel];
                    // Each missing gain key reads as 0.0f, so a shorter saved array padded by an
                    // unset length still yields zeros.
                    for (int i = 0; i < mgel; i++)
                        gains[i] = sp.getFloat("custom"+which+speaker+"_GraphEqGains" + i, 0.0f);
                    custom.bandGains = gains;
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            // Defaults to "CustomEQ" when no preset name was saved for this slot.
            custom.presetName = sp.getString("custom"+which+speaker+"_GraphEqName", "CustomEQ");


            custom.lowShelf = sp.getFloat("custom"+which+speaker+"_Bass", 0f);
            custom.midPeak = sp.getFloat("custom"+which+speaker+"_Treble", 0f);
            custom.highShelf = sp.getFloat("custom"+which+speaker+"_BassGain", 0f);
            custom.presence = sp.getFloat("custom"+which+speaker+"_TrebleGain", 0f);
            custom.eqType = (int) sp.getFloat("custom"+which+speaker+"_EqPresetIndex", 0f);
            custom.tuned = sp.getBoolean("custom"+which+speaker+"_EqEnable", false);
            // Another float key truncated to an int; it reads 0 when unset.
            custom.selectedBand = (int) sp.getFloat("custom"+which+speaker+"_Roar", 0f);

            custom.dynamicsEnabled = sp.getBoolean("custom"+which+speaker+"_mDolbyEnabled", false);
            // The last field read; it defaults to 0.0f, like the other strength values.
            custom.compThreshold = sp.getFloat("custom"+which+speaker+"_mDolbyProcessStrength", 0.0f);
        }

        return custom;
    }

    /**
     * Writes every field of e under the same key scheme getCustomSoundProfile reads; the suffixes
     * must stay identical on both sides. e.bandGains must be non-null or .length throws before
     * the commit. Also refreshes "sync_timestamp" in this file, separate from the one in
     * "SBConnect_SYNC".
     */
    public synchronized static void saveCustomSoundProfile(Context c, int which, String speaker, SoundProfileEffectData e)
    {
        SharedPreferences sp = c.getSharedPreferences("SBConnect",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // The slot prefix here must match the one getCustomSoundProfile builds from the same which
        // and speaker.
        editor.putString("custom"+which+speaker+"_Name", e.profileName);

        editor.putBoolean("custom"+which+speaker+"_IsSurroundEnabled", e.bassEnabled);
        editor.putFloat("custom"+which+speaker+"_SurroundStrength", (float) e.bassGain);
        editor.putFloat("custom"+which+speaker+"_SurroundMode", (float) e.trebleGain);

        editor.putBoolean("custom"+which+speaker+"_mIsSvmEnabled", e.echoEnabled);
        editor.putFloat("custom"+which+speaker+"_mSvmStrength", (float) e.echoDelay);
        editor.putFloat("custom"+which+speaker+"_mSvmPlusMode", (float) e.echoFeedback);

        editor.putBoolean("custom"+which+speaker+"_IsDialogPlusEnabled", e.chorusEnabled);
        editor.putFloat("custom"+which+speaker+"_DialogPlusStrength", (float) e.chorusDepth);
        editor.putFloat("custom"+which+speaker+"_mDialogPlusMode", (float) e.chorusRate);

        editor.putBoolean("custom"+which+speaker+"_IsHdSpeakerEnabled", e.bypassed);
        editor.putFloat("custom"+which+speaker+"_HdsXbassEnabled", (float) e.mode);
        editor.putFloat("custom"+which+speaker+"_HdsLevel", (float) e.fadeInTime);
        editor.putFloat("custom"+which+speaker+"_HdsXOverFreq", (float) e.fadeOutTime);

        editor.putBoolean("custom"+which+speaker+"_IsCrystalizerEnabled", e.reverbEnabled);
        editor.putFloat("custom"+which+speaker+"_CrystalizerLevel", (float) e.reverbMix);

        editor.putFloat("custom"+which+speaker+"_GraphEqMode", (float) e.pitch);
        editor.putFloat("custom" + which + speaker + "_GraphEqEnabled", (float) e.voiceType);
        editor.putFloat("custom"+which+speaker+"_GraphEqPreampGain", (float) e.stereoWidth);
        // Every entry of e.bandGains is written, even past 10. The reader caps at 10, so entries
        // from index 10 up are stored but never read back.
        editor.putFloat("custom"+which+speaker+"_GraphEqGains.length", (float) e.bandGains.length);
        for (int i = 0; i < e.bandGains.length; i++)
            editor.putFloat("custom"+which+speaker+"_GraphEqGains" + i, (float) e.bandGains[i]);
        editor.putString("custom"+which+speaker+"_GraphEqName", e.presetName);

        editor.putFloat("custom"+which+speaker+"_Bass", e.lowShelf);
        editor.putFloat("custom"+which+speaker+"_Treble", e.midPeak);
        editor.putFloat("custom"+which+speaker+"_BassGain", e.highShelf);
        editor.putFloat("custom"+which+speaker+"_TrebleGain", e.presence);
        editor.putFloat("custom"+which+speaker+"_EqPresetIndex", (float) e.eqType);
        editor.putBoolean("custom"+which+speaker+"_EqEnable", e.tuned);
        editor.putFloat("custom"+which+speaker+"_Roar", (float) e.selectedBand);

        editor.putBoolean("custom"+which+speaker+"_mDolbyEnabled", e.dynamicsEnabled);
        editor.putFloat("custom"+which+speaker+"_mDolbyProcessStrength", (float) e.compThreshold);

        editor.putString("sync_timestamp", String.valueOf(System.currentTimeMillis()));
        // commit() blocks until the write completes, unlike the apply() branch most setters use.
        editor.commit();
    }

    /**
     * Starts from an array of BassTreble.bandCount zeros, and also uses that as the default
     * length, so with nothing stored it returns all zeros. The stored length is capped at 10; 0 or
     * below keeps the default array.
     */
    public static synchronized float[] getCustomEq(Context c, String speaker)
    {
        // Reads from the main file with no version check, so this data is lost only when some
        // other getter triggers a wipe.
        SharedPreferences sp = c.getSharedPreferences("SBConnect", Activity.MODE_PRIVATE);

        float[] temp = new float[BassTreble.bandCount];

        // The length is stored as a float and cast back. For example, a stored 7.0f gives 7 gains,
        // read from "customEQ<speaker>_Gain0" to "_Gain6", each 0 when missing.
        int savedLength = (int) sp.getFloat("customEQ"+speaker+"_length", BassTreble.bandCount);
        if(savedLength >10) savedLength = 10;
        if (savedLength > 0)
        {
            try
            {
                // Replaces the default array, so the result length follows the stored length
                // rather than BassTreble.bandCount.
                temp = new float[savedLength];
                for (int i = 0; i < savedLength; i++)
                    temp[i] = sp.getFloat("customEQ" + speaker + "_Gain" + i, 0.0f);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return temp;
    }
    /**
     * Stores eq.length as a float to match getCustomEq's getFloat read, then each gain by index.
     * The array must be non-null, and an earlier longer array leaves extra gain keys that the new
     * length hides.
     */
    public static synchronized void saveCustomEq(Context c, String speaker, float[] eq)
    {
        SharedPreferences sp = c.getSharedPreferences("SBConnect", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putFloat("customEQ"+speaker+"_length", (float) eq.length);
        for (int i = 0; i < eq.length; i++)
            editor.putFloat("customEQ"+speaker+"_Gain" + i, (float) eq[i]);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            editor.apply();
        } else
        {
            editor.commit();
        }
    }

    /**
     * Stores "last_music_source_mode" and stamps the version.
     */
    public static synchronized void setLastMusicSourceMode(Context context, String str)
    {
        SharedPreferences sp = context.getSharedPreferences("SBConnect",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putInt("version", VERSION);
        editor.putString("last_music_source_mode", str);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            editor.apply();
        } else
        {
            editor.commit();
        }
    }

    /**
     * Returns "" when the key is unset but NO_VALUE after a mismatch wipe, so callers must handle
     * both empty and null.
     */
    public static synchronized String getLastMusicSourceMode(Context context)
    {
        SharedPreferences sp = context.getSharedPreferences("SBConnect",
                Activity.MODE_PRIVATE);

        int version = sp.getInt("version", VERSION);

        if (version != VERSION)
        {
            Log.error("SBConnect.PreferencesUtils", "version mismatch " + version + " " + VERSION);
            clearPreferences(sp);
            return NO_VALUE;
        }
        return sp.getString("last_music_source_mode", "");
    }

    /**
     * Profiles occupy slots "last_sbxprofile_<id>". deleteSbxProfile and renameSbxProfile scan ids
     * 1 to count, so only names stored at ids from 1 upward can be found by them.
     */
    public static synchronized void setLastSbxProfile(Context context, String name, int id)
    {
        SharedPreferences lastSbxProfile = context.getSharedPreferences("SBConnect",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = lastSbxProfile.edit();

        editor.putInt("version", VERSION);
        editor.putString("last_sbxprofile_" + id, name);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            editor.apply();
        } else
        {
            editor.commit();
        }
    }

    /**
     * Removes every slot in 1 to count whose name matches, ignoring case. For example, slots 1
     * "Rock", 2 "rock" and 3 "Jazz" with name "ROCK" clear 1 and 2. Other slots keep their ids,
     * and "sbxprofile_count" is left unchanged.
     */
    public static synchronized void deleteSbxProfile(Context context, String name, int count) {
        try {
            SharedPreferences lastSbxProfile = context.getSharedPreferences("SBConnect",
                    Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = lastSbxProfile.edit();

            Log.debug("SBConnect.PreferencesUtils", "want to delete: " + name + " total items: " + count);

            for (int i = 1; i <= count; i++) {
                // Reads go to the file, not the editor, so removals staged earlier in this loop
                // are not visible to later iterations.
                String profile = lastSbxProfile.getString("last_sbxprofile_" + i, NO_VALUE);
                Log.debug("SBConnect.PreferencesUtils", "current: " + i + " " + profile);
                // A null name never matches, because equalsIgnoreCase(null) is false; a count of 0
                // or less skips the loop.
                if (profile != null && profile.equalsIgnoreCase(name)) {
                    Log.debug("SBConnect.PreferencesUtils", "deleting: " + i + " " + profile);
                    editor.remove("last_sbxprofile_" + i);
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                editor.apply();
            } else {
                editor.commit();
            }
        }
        catch (Exception e)
        {
            // Any exception is printed and swallowed, so the caller gets no signal when the
            // removal did not happen.
            e.printStackTrace();
        }
    }

    /**
     * Renames every slot in 1 to count whose name matches, ignoring case. Each match keeps its id,
     * so slot order and the stored count are unaffected.
     */
    public static synchronized void renameSbxProfile(Context context, String name, int count, String newname) {
        try {
            SharedPreferences lastSbxProfile = context.getSharedPreferences("SBConnect",
                    Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = lastSbxProfile.edit();

            Log.debug("SBConnect.PreferencesUtils", "want to edit: " + name);

            for (int i = 1; i <= count; i++) {
                String profile = lastSbxProfile.getString("last_sbxprofile_" + i, NO_VALUE);
                Log.debug("SBConnect.PreferencesUtils", "current: " + i + " " + profile);
                if (profile != null && profile.equalsIgnoreCase(name)) {
                    Log.debug("SBConnect.PreferencesUtils", "renaming: " + i + " " + profile);
                    editor.putString("last_sbxprofile_" + i, newname);
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                editor.apply();
            } else {
                editor.commit();
            }
        }
        catch (Exception e)
        {
            // Failures are printed and swallowed, as in deleteSbxProfile.
            e.printStackTrace();
        }
    }

    /**
     * Returns NO_VALUE for an empty or deleted slot and after a mismatch wipe.
     */
    public static synchronized String getLastSbxProfile(Context context, int id) {
        SharedPreferences lastSbxProfile = context.getSharedPreferences("SBConnect",
                Activity.MODE_PRIVATE);
        int version = lastSbxProfile.getInt("version", VERSION);

        if (version != VERSION) {
            com.fennolor.logic.sbxapplogic.Log.verbose("SBConnect.PreferencesUtils", "version mismatch " + version + " " + VERSION);
            clearPreferences(lastSbxProfile);
            return NO_VALUE;
        }

        return lastSbxProfile.getString("last_sbxprofile_" + id, NO_VALUE);
    }

    /**
     * Stores the count as given; deleting or renaming profiles does not update it.
     */
    public static synchronized void setSbxProfileCount(Context context, int sbxProfileCount)
    {
        SharedPreferences sbxProfileCountSettings = context.getSharedPreferences("SBConnect",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sbxProfileCountSettings.edit();

        editor.putInt("version", VERSION);
        editor.putInt("sbxprofile_count", sbxProfileCount);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            editor.apply();
        } else
        {
            editor.commit();
        }
    }

    /**
     * Returns 0 both when unset and after a version mismatch.
     */
    public static synchronized int getSbxProfileCount(Context context) {
        SharedPreferences sbxProfileCountSettings = context.getSharedPreferences("SBConnect",
                Activity.MODE_PRIVATE);

        int version = sbxProfileCountSettings.getInt("version", VERSION);

        if (version != VERSION) {
            com.fennolor.logic.sbxapplogic.Log.verbose("SBConnect.PreferencesUtils", "version mismatch " + version + " " + VERSION);
            clearPreferences(sbxProfileCountSettings);
            return 0;
        }

        int sbxProfileCount = sbxProfileCountSettings.getInt("sbxprofile_count", 0);

        return sbxProfileCount;
    }

    /**
     * The key puts the segment before the id; for example, id 4 and segment 1 give
     * "color_picker_color_1_4".
     */
    public static synchronized void setColorPickerColor(Context context, int id, int segment, float color) {
        SharedPreferences colorPickerColor = context.getSharedPreferences("SBConnect", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = colorPickerColor.edit();
        editor.putInt("version", VERSION);
        editor.putFloat("color_picker_color_" + segment + "_" + id, color);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * Returns -1.0f when nothing is stored but 0 after a mismatch wipe. A stored 0.0f therefore
     * looks the same as a wipe.
     */
    public static synchronized float getColorPickerColor(Context context, int id, int segment) {
        SharedPreferences colorPickerColor = context.getSharedPreferences("SBConnect", Activity.MODE_PRIVATE);
        int version = colorPickerColor.getInt("version", VERSION);

        if (version != VERSION) {
            Log.error("SBConnect.PreferencesUtils", "version mismatch " + version + " " + VERSION);
            clearPreferences(colorPickerColor);
            return 0;
        }
        return colorPickerColor.getFloat("color_picker_color_" + segment + "_" + id, -1.0f);
    }

    /**
     * One int color per segment under "color_picker_segment_color_<segment>", stamped with the
     * version.
     */
    public static synchronized void setSegmentColor(Context context, int segment, int color) {
        SharedPreferences colorPickerSegmentColor = context.getSharedPreferences("SBConnect", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = colorPickerSegmentColor.edit();
        editor.putInt("version", VERSION);
        editor.putInt("color_picker_segment_color_" + segment, color);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * On a mismatch this clears the file and returns 0 without logging, unlike the other getters.
     */
    public static synchronized int getSegmentColor(Context context, int segment) {
        SharedPreferences colorPickerSegmentColor = context.getSharedPreferences("SBConnect", Activity.MODE_PRIVATE);
        int version = colorPickerSegmentColor.getInt("version", VERSION);

        if (version != VERSION) {
            clearPreferences(colorPickerSegmentColor);
            return 0;
        }
        // Returns the fixed default color literal when no color has been stored for this segment.
        return colorPickerSegmentColor.getInt("color_picker_segment_color_" + segment, 0xFF888888);
    }

    /**
     * Empties the whole given file and writes the change with the same apply/commit split. It is
     * called only from version-mismatch branches, and every caller passes the "SBConnect" file.
     */
    private static void clearPreferences(SharedPreferences sharedPreferences) {
        Log.verbose("SBConnect.PreferencesUtils", "[clearPreferencesImpl]");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // After clear() the file has no "version" key, so the next getter passes the check by
        // default until a setter stamps it again. Because apply() updates memory at once, that
        // next call already sees the empty file.
        editor.clear();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
}
