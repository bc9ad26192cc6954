/*
 * Stores and reads per-device capability and level values in one private SharedPreferences file
 * named SbxAppLogic_BtProtocolCache. Most keys are a fixed prefix joined to bdAddrStr and pid by
 * underscores, so each bdAddrStr/pid pair keeps its own values; for example, prefix
 * SpeakerLevelIndex with bdAddrStr "X" and pid "Y" gives the key SpeakerLevelIndex_X_Y. Each
 * getter and setter is a synchronized static method, so within one process they lock on the class
 * and run one at a time. Getters return -1 (or -1.0f) when any argument is null or the key was
 * never written, and setters do nothing when context, bdAddrStr or pid is null. A setter's value
 * is visible to the matching getter as soon as the setter returns, because apply() updates the
 * in-memory map before it schedules the disk write.
 */
package com.fennolor.logic.sbxapplogic.vendor.sbx;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Has no instance state: every value lives in the shared preferences file, so separate calls for
 * the same bdAddrStr and pid see each other's writes.
 */
public class BtProtocolCacheUtils {

    public static final String emptyKey = null;

    /**
     * Returns the int stored under DtsSupport_<bdAddrStr>_<pid>, or -1 when it was never set; a
     * stored -1 and a missing entry look the same to the caller.
     */
    public synchronized static int getDtsSupport(Context context, String bdAddrStr, String pid) {
        // String concatenation would turn a null bdAddrStr or pid into the text null inside the
        // key, so the guard returns the default instead of reading such a key.
        if (context == null || bdAddrStr == null || pid == null) return -1;

        // MODE_PRIVATE limits the file to this app, and the platform hands back the same
        // SharedPreferences object for this name on each call in a process, so repeated lookups
        // reuse one loaded map.
        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        // getInt throws ClassCastException if this key holds a non-int value; otherwise a first
        // read for a new bdAddrStr/pid pair yields the default -1.
        return sp.getInt("DtsSupport_"+bdAddrStr+"_"+pid, -1);
    }
    /**
     * Writes dtsSupportFlag under the same key getDtsSupport reads; any int, -1 included, is
     * stored as given with no range check.
     */
    public synchronized static void setDtsSupport(Context context, String bdAddrStr, String pid, int dtsSupportFlag) {
        // Returning early leaves any earlier value untouched rather than writing under a key
        // containing the text null.
        if (context == null || bdAddrStr == null || pid == null) return;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        // Each call opens its own editor, so this single put becomes one separate apply or commit.
        SharedPreferences.Editor dataEditor = sp.edit();
        dataEditor.putInt("DtsSupport_"+bdAddrStr+"_"+pid, dtsSupportFlag);
        // apply() exists only from API level 9; it updates the in-memory map at once and writes to
        // disk in the background, so the method returns without waiting on storage.
        if (android.os.Build.VERSION.SDK_INT >= 9) {
            dataEditor.apply();
        } else {
            // On older platforms commit() writes synchronously on the calling thread, and its
            // boolean result is dropped, so a failed write goes unreported.
            dataEditor.commit();
        }
    }

    /**
     * Reads DtsDialogControlStepLevelSupport_<bdAddrStr>_<pid>; -1 marks a null argument or an
     * unset entry, the same convention as the other int getters.
     */
    public synchronized static int getDtsDialogControlStepLevelSupport(Context context, String bdAddrStr, String pid) {
        if (context == null || bdAddrStr == null || pid == null) return -1;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        return sp.getInt("DtsDialogControlStepLevelSupport_"+bdAddrStr+"_"+pid, -1);
    }
    /**
     * Stores the value read by getDtsDialogControlStepLevelSupport; a later call for the same
     * bdAddrStr and pid overwrites it.
     */
    public synchronized static void setDtsDialogControlStepLevelSupport(Context context, String bdAddrStr, String pid, int dtsDialogControlStepLevelSupportFlag) {
        if (context == null || bdAddrStr == null || pid == null) return;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = sp.edit();
        dataEditor.putInt("DtsDialogControlStepLevelSupport_"+bdAddrStr+"_"+pid, dtsDialogControlStepLevelSupportFlag);
        if (android.os.Build.VERSION.SDK_INT >= 9) {
        	dataEditor.apply();
        } else {
        	dataEditor.commit();
        }
    }

    /**
     * Returns the int under DtsDialogControlMinLevelSupport_<bdAddrStr>_<pid>, defaulting to -1,
     * so an unset min and a stored -1 cannot be told apart.
     */
    public synchronized static int getDtsDialogControlMinLevelSupport(Context context, String bdAddrStr, String pid) {
        if (context == null || bdAddrStr == null || pid == null) return -1;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        return sp.getInt("DtsDialogControlMinLevelSupport_"+bdAddrStr+"_"+pid, -1);
    }
    /**
     * Nothing here checks this value against the stored max or step, so the three entries may be
     * written in any order.
     */
    public synchronized static void setDtsDialogControlMinLevelSupport(Context context, String bdAddrStr, String pid, int dtsDialogControlMinLevelSupportFlag) {
        if (context == null || bdAddrStr == null || pid == null) return;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = sp.edit();
        dataEditor.putInt("DtsDialogControlMinLevelSupport_"+bdAddrStr+"_"+pid, dtsDialogControlMinLevelSupportFlag);
        if (android.os.Build.VERSION.SDK_INT >= 9) {
        	dataEditor.apply();
        } else {
        	dataEditor.commit();
        }
    }

    /**
     * Returns the int under DtsDialogControlMaxLevelSupport_<bdAddrStr>_<pid>, or -1 if unset or
     * an argument is null.
     */
    public synchronized static int getDtsDialogControlMaxLevelSupport(Context context, String bdAddrStr, String pid) {
        if (context == null || bdAddrStr == null || pid == null) return -1;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        return sp.getInt("DtsDialogControlMaxLevelSupport_"+bdAddrStr+"_"+pid, -1);
    }
    /**
     * Kept per bdAddrStr and pid, so two pids on one bdAddrStr hold separate max values.
     */
    public synchronized static void setDtsDialogControlMaxLevelSupport(Context context, String bdAddrStr, String pid, int dtsDialogControlMaxLevelSupportFlag) {
        if (context == null || bdAddrStr == null || pid == null) return;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = sp.edit();
        dataEditor.putInt("DtsDialogControlMaxLevelSupport_"+bdAddrStr+"_"+pid, dtsDialogControlMaxLevelSupportFlag);
        if (android.os.Build.VERSION.SDK_INT >= 9) {
        	dataEditor.apply();
        } else {
        	dataEditor.commit();
        }
    }

    /**
     * Returns the int under this method's SupportFlag key for bdAddrStr and pid, or -1 when unset
     * or given a null argument.
     */
    public synchronized static int getSpotifySupport(Context context, String bdAddrStr, String pid) {
        if (context == null || bdAddrStr == null || pid == null) return -1;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        return sp.getInt("SpotifySupport_"+bdAddrStr+"_"+pid, -1);
    }
    /**
     * Stores the flag under the key its getter reads; because apply() updates memory first, the
     * getter sees the new value before the disk write finishes.
     */
    public synchronized static void setSpotifySupport(Context context, String bdAddrStr, String pid, int spotifySupportFlag) {
        if (context == null || bdAddrStr == null || pid == null) return;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = sp.edit();
        dataEditor.putInt("SpotifySupport_"+bdAddrStr+"_"+pid, spotifySupportFlag);
        if (android.os.Build.VERSION.SDK_INT >= 9) {
        	dataEditor.apply();
        } else {
        	dataEditor.commit();
        }
    }

    /**
     * Returns the int under the SpotifyNoOfPreset_ key; -1 means unset, so a stored 0 comes back
     * as 0 and stays distinct from no data.
     */
    public synchronized static int getSpotifyNoOfPreset(Context context, String bdAddrStr, String pid) {
        if (context == null || bdAddrStr == null || pid == null) return -1;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        return sp.getInt("SpotifyNoOfPreset_"+bdAddrStr+"_"+pid, -1);
    }
    /**
     * Stores the int under the NoOfPreset key for this bdAddrStr and pid, replacing any earlier
     * value.
     */
    public synchronized static void setSpotifyNoOfPreset(Context context, String bdAddrStr, String pid, int spotifyNoOfPresetSupportFlag) {
        if (context == null || bdAddrStr == null || pid == null) return;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = sp.edit();
        dataEditor.putInt("SpotifyNoOfPreset_"+bdAddrStr+"_"+pid, spotifyNoOfPresetSupportFlag);
        if (android.os.Build.VERSION.SDK_INT >= 9) {
        	dataEditor.apply();
        } else {
        	dataEditor.commit();
        }
    }

    /**
     * Returns the int under EncodeMaxPayloadSize_<bdAddrStr>_<pid>; a caller sizing buffers from
     * it gets -1 until some value has been cached.
     */
    public synchronized static int getEncodeMaxPayloadSize(Context context, String bdAddrStr, String pid) {
        if (context == null || bdAddrStr == null || pid == null) return -1;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        return sp.getInt("EncodeMaxPayloadSize_"+bdAddrStr+"_"+pid, -1);
    }
    /**
     * No bound is applied, so zero or negative values are stored unchanged and returned as such by
     * getEncodeMaxPayloadSize.
     */
    public synchronized static void setEncodeMaxPayloadSize(Context context, String bdAddrStr, String pid, int encodeMaxPayloadSizeFlag) {
        if (context == null || bdAddrStr == null || pid == null) return;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = sp.edit();
        dataEditor.putInt("EncodeMaxPayloadSize_"+bdAddrStr+"_"+pid, encodeMaxPayloadSizeFlag);
        if (android.os.Build.VERSION.SDK_INT >= 9) {
        	dataEditor.apply();
        } else {
        	dataEditor.commit();
        }
    }
    
    /**
     * Returns the int under SubwooferLevelDiscreteMax_<bdAddrStr>_<pid>, or -1 if unset.
     */
    public synchronized static int getSubwooferLevelDiscreteMax(Context context, String bdAddrStr, String pid) {
        if (context == null || bdAddrStr == null || pid == null) return -1;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        return sp.getInt("SubwooferLevelDiscreteMax_"+bdAddrStr+"_"+pid, -1);
    }
    /**
     * Stored independently of the discrete min and step keys, so no min <= max ordering is
     * enforced when writing.
     */
    public synchronized static void setSubwooferLevelDiscreteMax(Context context, String bdAddrStr, String pid, int subwooferLevelDiscreteMax) {
        if (context == null || bdAddrStr == null || pid == null) return;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = sp.edit();
        dataEditor.putInt("SubwooferLevelDiscreteMax_"+bdAddrStr+"_"+pid, subwooferLevelDiscreteMax);
        if (android.os.Build.VERSION.SDK_INT >= 9) {
        	dataEditor.apply();
        } else {
        	dataEditor.commit();
        }
    }

    /**
     * Returns the int under SubwooferLevelDiscreteMin_<bdAddrStr>_<pid>; because -1 is also the
     * unset marker, a real min of -1 reads the same as no data.
     */
    public synchronized static int getSubwooferLevelDiscreteMin(Context context, String bdAddrStr, String pid) {
        if (context == null || bdAddrStr == null || pid == null) return -1;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        return sp.getInt("SubwooferLevelDiscreteMin_"+bdAddrStr+"_"+pid, -1);
    }
    /**
     * Replaces any earlier discrete min for this bdAddrStr and pid.
     */
    public synchronized static void setSubwooferLevelDiscreteMin(Context context, String bdAddrStr, String pid, int subwooferLevelDiscreteMin) {
        if (context == null || bdAddrStr == null || pid == null) return;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = sp.edit();
        dataEditor.putInt("SubwooferLevelDiscreteMin_"+bdAddrStr+"_"+pid, subwooferLevelDiscreteMin);
        if (android.os.Build.VERSION.SDK_INT >= 9) {
        	dataEditor.apply();
        } else {
        	dataEditor.commit();
        }
    }

    /**
     * Returns the int under SubwooferLevelDiscreteStep_<bdAddrStr>_<pid>, or -1 when unset; a
     * stored 0 is returned as 0.
     */
    public synchronized static int getSubwooferLevelDiscreteStep(Context context, String bdAddrStr, String pid) {
        if (context == null || bdAddrStr == null || pid == null) return -1;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        return sp.getInt("SubwooferLevelDiscreteStep_"+bdAddrStr+"_"+pid, -1);
    }
    /**
     * Stores the discrete step as given, without checking it against the stored min and max.
     */
    public synchronized static void setSubwooferLevelDiscreteStep(Context context, String bdAddrStr, String pid, int subwooferLevelDiscreteStep) {
        if (context == null || bdAddrStr == null || pid == null) return;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = sp.edit();
        dataEditor.putInt("SubwooferLevelDiscreteStep_"+bdAddrStr+"_"+pid, subwooferLevelDiscreteStep);
        if (android.os.Build.VERSION.SDK_INT >= 9) {
        	dataEditor.apply();
        } else {
        	dataEditor.commit();
        }
    }

    /**
     * Float getter: returns the value under SubwooferLevelDbMax_<bdAddrStr>_<pid>, or -1.0f when
     * unset or an argument is null.
     */
    public synchronized static float getSubwooferLevelDbMax(Context context, String bdAddrStr, String pid) {
        if (context == null || bdAddrStr == null || pid == null) return -1.0f;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        return sp.getFloat("SubwooferLevelDbMax_"+bdAddrStr+"_"+pid, -1.0f);
    }
    /**
     * Written with putFloat, so this key has to be read with getFloat as getSubwooferLevelDbMax
     * does; getInt on it would throw ClassCastException.
     */
    public synchronized static void setSubwooferLevelDbMax(Context context, String bdAddrStr, String pid, float subwooferLevelDbMax) {
        if (context == null || bdAddrStr == null || pid == null) return;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = sp.edit();
        dataEditor.putFloat("SubwooferLevelDbMax_"+bdAddrStr+"_"+pid, subwooferLevelDbMax);
        if (android.os.Build.VERSION.SDK_INT >= 9) {
        	dataEditor.apply();
        } else {
        	dataEditor.commit();
        }
    }

    /**
     * Returns the float under SubwooferLevelDbMin_<bdAddrStr>_<pid>; -1.0f doubles as the unset
     * marker, so a real -1.0 dB min cannot be told from no data.
     */
    public synchronized static float getSubwooferLevelDbMin(Context context, String bdAddrStr, String pid) {
        if (context == null || bdAddrStr == null || pid == null) return -1.0f;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        return sp.getFloat("SubwooferLevelDbMin_"+bdAddrStr+"_"+pid, -1.0f);
    }
    /**
     * Stores the dB min as a float, keeping fractional values such as -12.5 exactly as passed.
     */
    public synchronized static void setSubwooferLevelDbMin(Context context, String bdAddrStr, String pid, float subwooferLevelDbMin) {
        if (context == null || bdAddrStr == null || pid == null) return;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = sp.edit();
        dataEditor.putFloat("SubwooferLevelDbMin_"+bdAddrStr+"_"+pid, subwooferLevelDbMin);
        if (android.os.Build.VERSION.SDK_INT >= 9) {
        	dataEditor.apply();
        } else {
        	dataEditor.commit();
        }
    }

    /**
     * Returns the float under SubwooferLevelDbStep_<bdAddrStr>_<pid>, or -1.0f when unset.
     */
    public synchronized static float getSubwooferLevelDbStep(Context context, String bdAddrStr, String pid) {
        if (context == null || bdAddrStr == null || pid == null) return -1.0f;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        return sp.getFloat("SubwooferLevelDbStep_"+bdAddrStr+"_"+pid, -1.0f);
    }
    /**
     * Stores the dB step as a float; it is not tied to the discrete step entry, so the two can
     * disagree.
     */
    public synchronized static void setSubwooferLevelDbStep(Context context, String bdAddrStr, String pid, float subwooferLevelDbStep) {
        if (context == null || bdAddrStr == null || pid == null) return;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = sp.edit();
        dataEditor.putFloat("SubwooferLevelDbStep_"+bdAddrStr+"_"+pid, subwooferLevelDbStep);
        if (android.os.Build.VERSION.SDK_INT >= 9) {
        	dataEditor.apply();
        } else {
        	dataEditor.commit();
        }
    }

    /**
     * Returns the int under SubwooferLevelIndex_<bdAddrStr>_<pid>, or -1 when unset or an argument
     * is null.
     */
    public synchronized static int getSubwooferLevelIndex(Context context, String bdAddrStr, String pid) {
        if (context == null || bdAddrStr == null || pid == null) return -1;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        return sp.getInt("SubwooferLevelIndex_"+bdAddrStr+"_"+pid, -1);
    }
    /**
     * Stores the index as given; it is not clamped to the cached discrete min and max.
     */
    public synchronized static void setSubwooferLevelIndex(Context context, String bdAddrStr, String pid, int subwooferLevelIndex) {
        if (context == null || bdAddrStr == null || pid == null) return;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = sp.edit();
        dataEditor.putInt("SubwooferLevelIndex_"+bdAddrStr+"_"+pid, subwooferLevelIndex);
        if (android.os.Build.VERSION.SDK_INT >= 9) {
        	dataEditor.apply();
        } else {
        	dataEditor.commit();
        }
    }

    /**
     * Unlike the float dB max, min and step, this level is kept as an int, so a value such as 2.5
     * dB cannot be held here.
     */
    public synchronized static int getSubwooferLevelInDb(Context context, String bdAddrStr, String pid) {
        if (context == null || bdAddrStr == null || pid == null) return -1;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        return sp.getInt("SubwooferLevelInDb_"+bdAddrStr+"_"+pid, -1);
    }
    /**
     * Writes with putInt, matching the getInt in getSubwooferLevelInDb; a fractional level must be
     * rounded by the caller before this call.
     */
    public synchronized static void setSubwooferLevelInDb(Context context, String bdAddrStr, String pid, int subwooferLevelInDb) {
        if (context == null || bdAddrStr == null || pid == null) return;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = sp.edit();
        dataEditor.putInt("SubwooferLevelInDb_"+bdAddrStr+"_"+pid, subwooferLevelInDb);
        if (android.os.Build.VERSION.SDK_INT >= 9) {
        	dataEditor.apply();
        } else {
        	dataEditor.commit();
        }
    }

    /**
     * Returns the int under SpeakerLevelDiscreteMax_<bdAddrStr>_<pid>, or -1 if unset; it is kept
     * apart from the subwoofer entries of the same shape.
     */
    public synchronized static int getSpeakerLevelDiscreteMax(Context context, String bdAddrStr, String pid) {
        if (context == null || bdAddrStr == null || pid == null) return -1;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        return sp.getInt("SpeakerLevelDiscreteMax_"+bdAddrStr+"_"+pid, -1);
    }
    /**
     * Overwrites any earlier speaker discrete max for this bdAddrStr and pid.
     */
    public synchronized static void setSpeakerLevelDiscreteMax(Context context, String bdAddrStr, String pid, int speakerLevelDiscreteMax) {
        if (context == null || bdAddrStr == null || pid == null) return;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = sp.edit();
        dataEditor.putInt("SpeakerLevelDiscreteMax_"+bdAddrStr+"_"+pid, speakerLevelDiscreteMax);
        if (android.os.Build.VERSION.SDK_INT >= 9) {
        	dataEditor.apply();
        } else {
        	dataEditor.commit();
        }
    }

    /**
     * Returns the int under SpeakerLevelDiscreteMin_<bdAddrStr>_<pid>; -1 is both the default and
     * a possible stored value.
     */
    public synchronized static int getSpeakerLevelDiscreteMin(Context context, String bdAddrStr, String pid) {
        if (context == null || bdAddrStr == null || pid == null) return -1;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        return sp.getInt("SpeakerLevelDiscreteMin_"+bdAddrStr+"_"+pid, -1);
    }
    /**
     * Stored independently of the speaker max and step, so the three may arrive in any order.
     */
    public synchronized static void setSpeakerLevelDiscreteMin(Context context, String bdAddrStr, String pid, int speakerLevelDiscreteMin) {
        if (context == null || bdAddrStr == null || pid == null) return;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = sp.edit();
        dataEditor.putInt("SpeakerLevelDiscreteMin_"+bdAddrStr+"_"+pid, speakerLevelDiscreteMin);
        if (android.os.Build.VERSION.SDK_INT >= 9) {
        	dataEditor.apply();
        } else {
        	dataEditor.commit();
        }
    }

    /**
     * Returns the int under SpeakerLevelDiscreteStep_<bdAddrStr>_<pid>, or -1 when unset.
     */
    public synchronized static int getSpeakerLevelDiscreteStep(Context context, String bdAddrStr, String pid) {
        if (context == null || bdAddrStr == null || pid == null) return -1;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        return sp.getInt("SpeakerLevelDiscreteStep_"+bdAddrStr+"_"+pid, -1);
    }
    /**
     * Stores the speaker discrete step unchecked; 0 or negative values are kept as passed.
     */
    public synchronized static void setSpeakerLevelDiscreteStep(Context context, String bdAddrStr, String pid, int speakerLevelDiscreteStep) {
        if (context == null || bdAddrStr == null || pid == null) return;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = sp.edit();
        dataEditor.putInt("SpeakerLevelDiscreteStep_"+bdAddrStr+"_"+pid, speakerLevelDiscreteStep);
        if (android.os.Build.VERSION.SDK_INT >= 9) {
        	dataEditor.apply();
        } else {
        	dataEditor.commit();
        }
    }

    /**
     * Returns the float under SpeakerLevelDbMax_<bdAddrStr>_<pid>, or -1.0f when unset or an
     * argument is null.
     */
    public synchronized static float getSpeakerLevelDbMax(Context context, String bdAddrStr, String pid) {
        if (context == null || bdAddrStr == null || pid == null) return -1.0f;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        return sp.getFloat("SpeakerLevelDbMax_"+bdAddrStr+"_"+pid, -1.0f);
    }
    /**
     * Written with putFloat; reading this key with any getter other than getFloat would throw
     * ClassCastException.
     */
    public synchronized static void setSpeakerLevelDbMax(Context context, String bdAddrStr, String pid, float speakerLevelDbMax) {
        if (context == null || bdAddrStr == null || pid == null) return;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = sp.edit();
        dataEditor.putFloat("SpeakerLevelDbMax_"+bdAddrStr+"_"+pid, speakerLevelDbMax);
        if (android.os.Build.VERSION.SDK_INT >= 9) {
        	dataEditor.apply();
        } else {
        	dataEditor.commit();
        }
    }

    /**
     * Returns the float under SpeakerLevelDbMin_<bdAddrStr>_<pid>, defaulting to -1.0f.
     */
    public synchronized static float getSpeakerLevelDbMin(Context context, String bdAddrStr, String pid) {
        if (context == null || bdAddrStr == null || pid == null) return -1.0f;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        return sp.getFloat("SpeakerLevelDbMin_"+bdAddrStr+"_"+pid, -1.0f);
    }
    /**
     * Stores the speaker dB min as a float, so fractional dB values survive the round trip.
     */
    public synchronized static void setSpeakerLevelDbMin(Context context, String bdAddrStr, String pid, float speakerLevelDbMin) {
        if (context == null || bdAddrStr == null || pid == null) return;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = sp.edit();
        dataEditor.putFloat("SpeakerLevelDbMin_"+bdAddrStr+"_"+pid, speakerLevelDbMin);
        if (android.os.Build.VERSION.SDK_INT >= 9) {
        	dataEditor.apply();
        } else {
        	dataEditor.commit();
        }
    }

    /**
     * Returns the float under SpeakerLevelDbStep_<bdAddrStr>_<pid>, or -1.0f when unset.
     */
    public synchronized static float getSpeakerLevelDbStep(Context context, String bdAddrStr, String pid) {
        if (context == null || bdAddrStr == null || pid == null) return -1.0f;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        return sp.getFloat("SpeakerLevelDbStep_"+bdAddrStr+"_"+pid, -1.0f);
    }
    /**
     * Stores the speaker dB step; it is unrelated in storage to the discrete step entry.
     */
    public synchronized static void setSpeakerLevelDbStep(Context context, String bdAddrStr, String pid, float speakerLevelDbStep) {
        if (context == null || bdAddrStr == null || pid == null) return;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = sp.edit();
        dataEditor.putFloat("SpeakerLevelDbStep_"+bdAddrStr+"_"+pid, speakerLevelDbStep);
        if (android.os.Build.VERSION.SDK_INT >= 9) {
        	dataEditor.apply();
        } else {
        	dataEditor.commit();
        }
    }

    /**
     * Returns the int under SpeakerLevelIndex_<bdAddrStr>_<pid>, the key used in the example at
     * the top, or -1 when unset.
     */
    public synchronized static int getSpeakerLevelIndex(Context context, String bdAddrStr, String pid) {
        if (context == null || bdAddrStr == null || pid == null) return -1;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        return sp.getInt("SpeakerLevelIndex_"+bdAddrStr+"_"+pid, -1);
    }
    /**
     * Writes the index without clamping it to the cached speaker discrete range.
     */
    public synchronized static void setSpeakerLevelIndex(Context context, String bdAddrStr, String pid, int speakerLevelIndex) {
        if (context == null || bdAddrStr == null || pid == null) return;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = sp.edit();
        dataEditor.putInt("SpeakerLevelIndex_"+bdAddrStr+"_"+pid, speakerLevelIndex);
       if (android.os.Build.VERSION.SDK_INT >= 9) {
    	dataEditor.apply();
       } else {
    	dataEditor.commit();
       }
    }

    /**
     * Returns the speaker level kept as an int under SpeakerLevelInDb_<bdAddrStr>_<pid>, or -1
     * when unset.
     */
    public synchronized static int getSpeakerLevelInDb(Context context, String bdAddrStr, String pid) {
        if (context == null || bdAddrStr == null || pid == null) return -1;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        return sp.getInt("SpeakerLevelInDb_"+bdAddrStr+"_"+pid, -1);
    }
    /**
     * Stored with putInt, so only whole-number dB levels fit; it sits beside the float dB entries
     * without being derived from them.
     */
    public synchronized static void setSpeakerLevelInDb(Context context, String bdAddrStr, String pid, int speakerLevelInDb) {
        if (context == null || bdAddrStr == null || pid == null) return;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = sp.edit();
        dataEditor.putInt("SpeakerLevelInDb_"+bdAddrStr+"_"+pid, speakerLevelInDb);
        if (android.os.Build.VERSION.SDK_INT >= 9) {
        	dataEditor.apply();
        } else {
        	dataEditor.commit();
        }
    }

    /**
     * The key prefix here starts lowercase (firmwareAutoUpdateSupport_), and keys are
     * case-sensitive, so only this exact spelling finds the stored int.
     */
    public synchronized static int getFirmwareAutoUpdateSupport(Context context, String bdAddrStr, String pid) {
        if (context == null || bdAddrStr == null || pid == null) return -1;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        return sp.getInt("firmwareAutoUpdateSupport_"+bdAddrStr+"_"+pid, -1);
    }
    /**
     * Writes under the same lowercase-prefixed key that getFirmwareAutoUpdateSupport reads.
     */
    public synchronized static void setFirmwareAutoUpdateSupport(Context context, String bdAddrStr, String pid, int firmwareAutoUpdateSupport) {
        if (context == null || bdAddrStr == null || pid == null) return;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = sp.edit();
        dataEditor.putInt("firmwareAutoUpdateSupport_"+bdAddrStr+"_"+pid, firmwareAutoUpdateSupport);
        if (android.os.Build.VERSION.SDK_INT >= 9) {
        	dataEditor.apply();
        } else {
        	dataEditor.commit();
        }
    }

    /**
     * Returns the int under firmwareAutoUpdateFlag_<bdAddrStr>_<pid>, or -1 when unset or an
     * argument is null.
     */
    public synchronized static int getFirmwareAutoUpdateFlag(Context context, String bdAddrStr, String pid) {
        if (context == null || bdAddrStr == null || pid == null) return -1;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        return sp.getInt("firmwareAutoUpdateFlag_"+bdAddrStr+"_"+pid, -1);
    }
    /**
     * Overwrites the stored flag for this bdAddrStr and pid; its value is kept separate from the
     * support entry.
     */
    public synchronized static void setFirmwareAutoUpdateFlag(Context context, String bdAddrStr, String pid, int firmwareAutoUpdateFlag) {
        if (context == null || bdAddrStr == null || pid == null) return;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = sp.edit();
        dataEditor.putInt("firmwareAutoUpdateFlag_"+bdAddrStr+"_"+pid, firmwareAutoUpdateFlag);
        if (android.os.Build.VERSION.SDK_INT >= 9) {
        	dataEditor.apply();
        } else {
        	dataEditor.commit();
        }
    }

    /**
     * Returns the int under firmwareAutoUpdateFlagConstraint_<bdAddrStr>_<pid>, or -1 when unset.
     */
    public synchronized static int getFirmwareAutoUpdateFlagConstraint(Context context, String bdAddrStr, String pid) {
        if (context == null || bdAddrStr == null || pid == null) return -1;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        return sp.getInt("firmwareAutoUpdateFlagConstraint_"+bdAddrStr+"_"+pid, -1);
    }
    /**
     * Stores the constraint as given, with no check against the flag or support entries.
     */
    public synchronized static void setFirmwareAutoUpdateFlagConstraint(Context context, String bdAddrStr, String pid, int firmwareAutoUpdateFlagConstraint) {
        if (context == null || bdAddrStr == null || pid == null) return;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = sp.edit();
        dataEditor.putInt("firmwareAutoUpdateFlagConstraint_"+bdAddrStr+"_"+pid, firmwareAutoUpdateFlagConstraint);
        if (android.os.Build.VERSION.SDK_INT >= 9) {
        	dataEditor.apply();
        } else {
        	dataEditor.commit();
        }
    }

    /**
     * Stores the text under FirmwareVersionString_<bdAddrStr>_<pid>; a null firmwareVersionString
     * removes the entry, since putString with a null value acts as remove.
     */
    public synchronized static void setFirmwareVersionString(Context context, String bdAddrStr, String pid, String firmwareVersionString) {
        if (context == null || bdAddrStr == null || pid == null) return;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = sp.edit();
        dataEditor.putString("FirmwareVersionString_"+bdAddrStr+"_"+pid, firmwareVersionString);
        if (android.os.Build.VERSION.SDK_INT >= 9) {
        	dataEditor.apply();
        } else {
        	dataEditor.commit();
        }
    }

    /**
     * Builds the key with versionFieldId in the middle, e.g. versionFieldId "2", bdAddrStr "X",
     * pid "Y" gives FirmwareInfo.VerMajor.2_X_Y; versionFieldId is not null-checked, so null
     * becomes the text null in the key.
     */
    public synchronized static int getFirmwareInfoVerMajor(Context context, String bdAddrStr, String pid, String versionFieldId) {
        if (context == null || bdAddrStr == null || pid == null) return -1;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        return sp.getInt("FirmwareInfo.VerMajor."+versionFieldId+"_"+bdAddrStr+"_"+pid, -1);
    }
    /**
     * Builds its key from cacheId and stores versionFieldId as a string value, e.g. cacheId 3
     * gives FirmwareInfo.VerMajor.3_<bdAddrStr>_<pid>.
     */
    public synchronized static void setFirmwareInfoVerMajor(Context context, String bdAddrStr, String pid, int cacheId, String versionFieldId) {
        if (context == null || bdAddrStr == null || pid == null) return;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = sp.edit();
        // A null versionFieldId skips the put and keeps any earlier value; the empty edit is still
        // applied below.
        if (versionFieldId != null) dataEditor.putString("FirmwareInfo.VerMajor."+cacheId+"_"+bdAddrStr+"_"+pid, versionFieldId);
        if (android.os.Build.VERSION.SDK_INT >= 9) {
        	dataEditor.apply();
        } else {
        	dataEditor.commit();
        }
    }

    /**
     * Stores cacheId as an int under the versionFieldId-based key read by getFirmwareInfoVerMajor,
     * so cacheId 5 with versionFieldId "2" makes that getter return 5 for the same bdAddrStr and
     * pid.
     */
    public synchronized static void setFirmwareInfoVerMajorKeyed(Context context, String bdAddrStr, String pid, int cacheId, String versionFieldId) {
        if (context == null || bdAddrStr == null || pid == null) return;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = sp.edit();
        dataEditor.putInt("FirmwareInfo.VerMajor."+versionFieldId+"_"+bdAddrStr+"_"+pid, cacheId);
        if (android.os.Build.VERSION.SDK_INT >= 9) {
        	dataEditor.apply();
        } else {
        	dataEditor.commit();
        }
    }

    /**
     * Writes the four ints for one cacheId through one editor, so they reach the store together in
     * a single apply or commit.
     */
    public synchronized static void setFirmwareInfo(Context context, String bdAddrStr, String pid, int cacheId, int[] values) {
        if (context == null || bdAddrStr == null || pid == null) return;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = sp.edit();
        // A null array or one with fewer than four elements writes nothing, and entries past index
        // 3 are ignored; e.g. values {3, 1, 20, 7} with cacheId 0 store 3, 1, 20 and 7 under the
        // VerMajor.0, VerMinor.0, VerBuild.0 and McuType.0 keys.
        if (values != null && values.length >= 4) {
        	dataEditor.putInt("FirmwareInfo.VerMajor."+cacheId+"_"+bdAddrStr+"_"+pid, values[0]);
        	dataEditor.putInt("FirmwareInfo.VerMinor."+cacheId+"_"+bdAddrStr+"_"+pid, values[1]);
        	dataEditor.putInt("FirmwareInfo.VerBuild."+cacheId+"_"+bdAddrStr+"_"+pid, values[2]);
        	dataEditor.putInt("FirmwareInfo.McuType."+cacheId+"_"+bdAddrStr+"_"+pid, values[3]);
        }
        if (android.os.Build.VERSION.SDK_INT >= 9) {
        	dataEditor.apply();
        } else {
        	dataEditor.commit();
        }
    }

    /**
     * Stores hwButtonSupport as an int under HwButtonSupport_<bdAddrStr>_<pid>; the null guard
     * drops the write entirely.
     */
    public synchronized static void setHwButtonSupport(Context context, String bdAddrStr, String pid, int hwButtonSupport) {
        if (context == null || bdAddrStr == null || pid == null) return;

        SharedPreferences sp = context.getSharedPreferences("SbxAppLogic_BtProtocolCache", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = sp.edit();
        dataEditor.putInt("HwButtonSupport_"+bdAddrStr+"_"+pid, hwButtonSupport);
        if (android.os.Build.VERSION.SDK_INT >= 9) {
        	dataEditor.apply();
        } else {
        	dataEditor.commit();
        }
    }
    
}
