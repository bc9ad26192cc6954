package com.fennolor.apps.sbconnect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.fennolor.logic.sbxapplogic.effectdata.SoundProfileEffectData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferencesUtilsTest {
    @Test
    public void customSoundProfileReadsBackWhatWasSaved() {
        Context context = RuntimeEnvironment.getApplication();
        SoundProfileEffectData saved = new SoundProfileEffectData();
        saved.profileName = "PersonalSound";
        saved.bassEnabled = true;      // surround on
        saved.bassGain = 0.4f;         // surround strength
        saved.echoDelay = 0.7f;        // smart volume strength
        saved.selectedBand = 4;        // roar
        saved.presetName = "rock";
        saved.bandGains = new float[] {1f, 2f, 3f};

        PreferencesUtils.saveCustomSoundProfile(context, 0, "Katana", saved);
        SoundProfileEffectData read = PreferencesUtils.getCustomSoundProfile(context, 0, "Katana");

        assertEquals("PersonalSound", read.profileName);
        assertTrue(read.bassEnabled);
        assertEquals(0.4f, read.bassGain, 0f);
        assertEquals(0.7f, read.echoDelay, 0f);
        assertEquals(4, read.selectedBand);
        assertEquals("rock", read.presetName);
        assertArrayEquals(new float[] {1f, 2f, 3f}, read.bandGains, 0f);
    }
}
