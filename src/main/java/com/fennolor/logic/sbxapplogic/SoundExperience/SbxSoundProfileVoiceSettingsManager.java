/*
 * Keeps references to a device manager, a device, an activity and a profile database helper, plus
 * caches of voice settings keyed by profile name and lists of preset and setting names. The class
 * has only a private constructor. The broadcast receiver held in a field empties the caches when a
 * device-connected action arrives.
 */
package com.fennolor.logic.sbxapplogic.SoundExperience;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SbxSoundProfileVoiceSettingsManager {

    private final String TAG = SbxSoundProfileVoiceSettingsManager.class.getName();

    private SbxDeviceManager deviceManager = null;
    private SbxDevice device = null;
    private Activity activity = null;


    private boolean initialized = false;
    private SbxSoundExpProfileDBHelper dbHelper = null;

    /**
     * Insertion-ordered, so iterating profileSettings yields profiles in the order they were
     * added.
     */
    LinkedHashMap<String, SbxProfileVoiceSettings> profileSettings   = null;
    private ArrayList<String> presetNames    = null;
    private ArrayList<String> settingNames   = null;

    private SbxSoundProfileVoiceSettingsManager()
    {
    }

    /**
     * Each cache is emptied in place rather than set to null, and any that is still null is
     * skipped, so holders of the same collection see it empty.
     */
    private void clearCaches() {
        if (profileSettings != null) profileSettings.clear();
        if (presetNames != null) presetNames.clear();
        if (settingNames != null) settingNames.clear();
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // An intent with no action makes action.equals throw NullPointerException, which the
            // catch below prints instead of passing on; the refresh action is only logged.
            final String action = intent.getAction();
            try {
                if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected")) {
                    Log.debug(TAG, "[mBroadcastListener] recv ACTION_ON_DEVICE_CONNECTED.");
                    clearCaches();
                }
                else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_PRESET_SELECTION_CTRL")) {
                    Log.debug(TAG, "[mBroadcastListener] recv ACTION_REFRESH_SPEAKER_PRESET_SELECTION_CTRL.");
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
