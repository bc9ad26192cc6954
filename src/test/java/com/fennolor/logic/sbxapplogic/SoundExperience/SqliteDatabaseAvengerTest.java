package com.fennolor.logic.sbxapplogic.SoundExperience;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfileSettings.SbxSoundSettingType;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundProfileEqualizerSettings.EQPreset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SqliteDatabaseAvengerTest {

    @Test
    public void newDatabaseHoldsTheDefaultProfilesWithTheirSettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        SbxSoundExpProfileDBHelper dbHelper =
                new SbxSoundExpProfileDBHelper(activity, SqliteDatabaseAvenger.getInstance()).open();

        SbxSoundExpProfile gaming = dbHelper.getProfileByName("gaming_profile");
        SbxSoundExpProfileSettings headphoneEq =
                dbHelper.getProfileSettingsList("gaming_profile", SbxSoundSettingType.EQUALIZER, 4).get(0);
        int profileCount = dbHelper.getAllProfiles().size();
        dbHelper.close();

        assertEquals(12, profileCount);
        assertEquals(SbxSoundExpProfile.Type.DEFAULT, gaming.getType());
        assertEquals(EQPreset.GAMING.getId(), (int) headphoneEq.getStrength());
    }
}
