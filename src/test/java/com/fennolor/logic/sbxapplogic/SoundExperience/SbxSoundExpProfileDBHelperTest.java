package com.fennolor.logic.sbxapplogic.SoundExperience;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SbxSoundExpProfileDBHelperTest {
    @Test
    public void storedProfileKeepsItsSlotAndLighting() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        SbxSoundExpProfileDBHelper db = new SbxSoundExpProfileDBHelper(activity, new SqliteDatabaseDevice()).open();

        SbxSoundExpProfile profile = new SbxSoundExpProfile();
        profile.setName("concert_profile");
        profile.setShortName("Concert");
        profile.setType(SbxSoundExpProfile.Type.CUSTOM);
        profile.setState(SbxSoundExpProfile.State.INSTALLED);
        profile.setSlotIndex(2);
        profile.setLightingMode(1);
        profile.setLightingProfileId(5);
        db.insertProfile(profile);

        SbxSoundExpProfile read = db.getProfileByName("concert_profile");
        assertEquals("Concert", read.getShortName());
        assertEquals(2, read.getSlot());
        assertEquals(1, read.getLightingMode());
        assertEquals(5, read.getLightingProfileId());
    }
}
