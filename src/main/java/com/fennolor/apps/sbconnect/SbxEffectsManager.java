package com.fennolor.apps.sbconnect;

import android.app.Activity;
import android.content.Context;

import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.effectdata.SoundProfileEffectData;

import java.util.ArrayList;

/**
 * The sound effects the app puts on the speaker: the graphic EQ presets (SbxEqualizer) and the
 * sound profiles built on them (SpeakerSoundProfileEffects). A profile reaches the speaker through
 * the remote manager's setSoundProfile.
 */
public class SbxEffectsManager {
    /**
     * While set (e.g. during a reset to defaults), profiles are not sent to the speaker. The next
     * device refresh clears it.
     */
    public static boolean bypassed = false;

    /**
     * Builds the profiles with the application context, which outlives any single activity.
     */
    public static void init(MainService service) {
        SpeakerSoundProfileEffects.initProfiles(service.getApplicationContext());
    }

    public static void loadAllEffects(MainService service) {
        // Cleared before rebuilding so the profiles reach the speaker again after a reset.
        bypassed = false;
        SpeakerSoundProfileEffects.initProfiles(service);
    }

    /**
     * The graphic EQ presets, in the order of the preset spinner. Ids 64 and up mark an EQ preset
     * (0-63 are voicings), so a preset's id is 64 plus its index. Gains are dB for the 8 bands of
     * EQView (125 Hz to 16 kHz).
     */
    public static class SbxEqualizer {
        /**
         * keys, labels and gains are parallel arrays by preset index and must keep the same length
         * and order. For example "Jazz" is index 8, so its id is 64 + 8 = 72.
         */
        private static final String[] keys = {
                "CustomEQ", "flat", "acoustic", "cinemania", "classical", "country", "dance",
                "HIP_HOP", "Jazz", "Pop", "rnb", "Rock", "Vocal" };
        public static String[] labels = {
                "Custom", "Flat", "Acoustic", "Cinemania", "Classical", "Country", "Dance",
                "Hip Hop", "Jazz", "Pop", "R&B", "Rock", "Vocal" };
        /**
         * Row 0 (custom) is the fallback for unknown keys and out-of-range indexes, so it stays
         * all zero.
         */
        private static final float[][] gains = {
                { 0, 0, 0, 0, 0, 0, 0, 0 },
                { 0, 0, 0, 0, 0, 0, 0, 0 },
                { 1.5f, 1, 0.5f, 0, 0.5f, 1, 1.5f, 1 },
                { 2, 1.5f, 0, 0.5f, 1, 1, 1.5f, 1 },
                { 1.5f, 1, 0, 0, 0, 0.5f, 1, 1.5f },
                { 1, 0.5f, 0, 0.5f, 1, 1.5f, 1, 0.5f },
                { 3, 2, 0.5f, 0, 0.5f, 1.5f, 2, 1.5f },
                { 3, 2.5f, 1, 0, -0.5f, 0.5f, 1, 1.5f },
                { 1.5f, 1, 0.5f, 1, -0.5f, 0.5f, 1, 1.5f },
                { -0.5f, 0, 1, 1.5f, 1.5f, 0.5f, 0, -0.5f },
                { 2.5f, 2, 1, -0.5f, -0.5f, 1, 1.5f, 1.5f },
                { 2, 1.5f, -0.5f, -1, 0, 1, 2, 2.5f },
                { -1, -0.5f, 0.5f, 1.5f, 2, 1.5f, 0.5f, 0 } };
        private static final int FIRST_PRESET_ID = 64;

        /**
         * Index of the preset with this key, ignoring case; the custom EQ (0) for an unknown key.
         */
        public static int findPresetIndex(Context context, String key) {
            for (int i = 0; i < keys.length; i++) {
                // A null key matches nothing and falls through to the custom EQ.
                if (keys[i].equalsIgnoreCase(key)) {
                    return i;
                }
            }
            return 0;
        }

        public static int findPresetId(Context context, String key) {
            return FIRST_PRESET_ID + findPresetIndex(context, key);
        }

        public static String getPresetKey(Context context, int index) {
            // Unlike the other lookups this gives null, not the custom key, for an index out of
            // range.
            return (index >= 0 && index < keys.length) ? keys[index] : null;
        }

        public static String getPresetLabel(Context context, String key) {
            // An unknown key shows the label "Custom".
            return labels[findPresetIndex(context, key)];
        }

        /**
         * The preset id itself when it names a preset, else (a voicing or an unset value) the id of
         * the custom EQ.
         */
        public static int getPresetId(Context context, int presetId) {
            int index = presetId - FIRST_PRESET_ID;
            // For example 72 gives index 8 and is kept, while 10 gives index -54 and becomes 64.
            return (index >= 0 && index < keys.length) ? presetId : FIRST_PRESET_ID;
        }

        public static String getPresetName(Context context, int presetId) {
            return labels[getPresetId(context, presetId) - FIRST_PRESET_ID];
        }

        public static float[] getPresetGains(Context context, int index) {
            // Returns a copy so callers can edit the gains without changing the table.
            return gains[(index >= 0 && index < gains.length) ? index : 0].clone();
        }

        /**
         * How strongly the preset shapes the sound: its largest band gain as a share of the EQ's
         * gain limit, from 0 (flat) to 1.
         */
        public static float getBlasterXFactor(Context context, String key) {
            float peak = 0;
            for (float gain : gains[findPresetIndex(context, key)]) {
                peak = Math.max(peak, Math.abs(gain));
            }
            // For "dance" the peak is 3, so the factor is 3 / gainLimit. The flat presets give 0.
            return peak / BassTreble.gainLimit;
        }

        public static int getPresetIconId(Context context, String key) {
            // Only the custom EQ has an icon. 0 means the preset has no drawable.
            return findPresetIndex(context, key) == 0 ? R.drawable.zii_sbxc_thumb_custom : 0;
        }

        public static int getPresetSmallIconId(Context context, String key) {
            return findPresetIndex(context, key) == 0 ? R.drawable.zii_sbxc_thumb_custom_small : 0;
        }
    }

    /**
     * The sound profiles of the preset cards, each built on an EQ preset, and the user's own
     * profile (PersonalSound), which is kept in preferences slot 0 for the speaker.
     */
    public static class SpeakerSoundProfileEffects {
        public static SoundProfileEffectData blasterXProfile = null;
        public static SoundProfileEffectData liveConcertProfile = null;
        public static SoundProfileEffectData audiophileBlissProfile = null;
        public static SoundProfileEffectData gameOnProfile = null;
        public static SoundProfileEffectData sonicBassProfile = null;
        public static SoundProfileEffectData cinemaniaProfile = null;
        public static SoundProfileEffectData auroraNightsProfile = null;
        public static SoundProfileEffectData atmosProfile = null;
        public static SoundProfileEffectData superStereoProfile = null;
        public static SoundProfileEffectData easyListeningProfile = null;
        public static SoundProfileEffectData currentProfile = null;
        public static ArrayList<SoundProfileEffectData> customProfiles = new ArrayList<SoundProfileEffectData>();

        /**
         * Copies the preset's gains, id and strength into a new profile that is marked as tuned.
         */
        private static SoundProfileEffectData buildProfile(Context context, String tag, String presetKey) {
            SoundProfileEffectData data = new SoundProfileEffectData();
            data.profileName = tag;
            data.presetName = presetKey;
            data.bandGains = SbxEqualizer.getPresetGains(context, SbxEqualizer.findPresetIndex(context, presetKey));
            data.eqType = SbxEqualizer.findPresetId(context, presetKey);
            data.pitch = SbxEqualizer.getBlasterXFactor(context, presetKey);
            data.tuned = true;
            return data;
        }

        /**
         * Builds the preset profiles and reloads the personal profile that the editors saved for the
         * current speaker.
         */
        public static synchronized void initProfiles(Context context) {
            // The preset keys must match SbxEqualizer keys, ignoring case. A mismatch quietly
            // builds the profile on the custom EQ.
            blasterXProfile = buildProfile(context, "BlasterX", "dance");
            liveConcertProfile = buildProfile(context, "LiveConcert", "acoustic");
            audiophileBlissProfile = buildProfile(context, "AudiophileBliss", "classical");
            gameOnProfile = buildProfile(context, "GameOn", "Rock");
            sonicBassProfile = buildProfile(context, "SonicBass", "HIP_HOP");
            cinemaniaProfile = buildProfile(context, "Cinemania", "cinemania");
            auroraNightsProfile = buildProfile(context, "AuroraNights", "Jazz");
            atmosProfile = buildProfile(context, "Atmos", "Pop");
            superStereoProfile = buildProfile(context, "SuperStereo", "rnb");
            easyListeningProfile = buildProfile(context, "EasyListening", "Vocal");

            SbxDevice device = SbxDeviceManager.getInstance().getCurrentDevice();
            // With no current device the personal profile is looked up under an empty name.
            String speaker = (device != null) ? device.name : "";
            currentProfile = PreferencesUtils.getCustomSoundProfile(context, 0, speaker);
            // The stored name is overwritten so the personal profile always carries this tag.
            currentProfile.profileName = "PersonalSound";
            // Cleared first so that repeated inits leave exactly one entry, the personal profile.
            customProfiles.clear();
            customProfiles.add(currentProfile);
        }

        /**
         * Sends the profile to the connected speaker; does nothing while effects are bypassed or no
         * speaker is connected.
         */
        public static void applyProfile(Context context, SoundProfileEffectData data) {
            SbxDeviceManager deviceManager = SbxDeviceManager.getInstance();
            // A null profile is ignored rather than sent.
            if (!bypassed && data != null && deviceManager.isRemoteConnected()) {
                deviceManager.getRemoteManager().setSoundProfile(data);
            }
        }

        /**
         * Reloads the profiles and applies the personal profile just saved.
         */
        public static void apply(Activity activity) {
            // Reloads first so currentProfile holds what the editors just saved.
            initProfiles(activity);
            applyProfile(activity, currentProfile);
        }

        /**
         * Reloads the profiles and applies again the profile selected on the cards.
         */
        public static void update(Activity activity) {
            initProfiles(activity);
            // The selected card is looked up after the reload, so it picks up the freshly built
            // profile objects.
            applyProfile(activity, SbxCardsManager.SbxProfileMainCards.getEffectDataByTag(
                    SbxCardsManager.SbxProfileMainCards.getSavedProfileKey(activity)));
        }
    }
}
