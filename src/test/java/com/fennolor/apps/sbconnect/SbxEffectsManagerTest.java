package com.fennolor.apps.sbconnect;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.effectdata.SoundProfileEffectData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SbxEffectsManagerTest {

    @Test
    public void personalSoundCardTakesTheProfileSavedByTheEditor() {
        Context context = RuntimeEnvironment.getApplication();
        String speaker = SbxDeviceManager.getInstance().getCurrentDevice().name;
        SoundProfileEffectData tuned = new SoundProfileEffectData();
        tuned.profileName = "PersonalSound";
        tuned.presetName = "Jazz";
        PreferencesUtils.saveCustomSoundProfile(context, 0, speaker, tuned);

        SbxEffectsManager.SpeakerSoundProfileEffects.initProfiles(context);

        assertEquals("Jazz", SbxCardsManager.SbxProfileMainCards.getEffectDataByTag("PersonalSound").presetName);
    }
}
