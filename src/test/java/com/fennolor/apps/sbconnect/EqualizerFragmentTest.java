package com.fennolor.apps.sbconnect;

import static com.fennolor.apps.sbconnect.ActiveProfileDetail.screen;
import static com.fennolor.apps.sbconnect.ActiveProfileDetail.text;
import static org.junit.Assert.assertEquals;
import static standin.Host.await;

import android.widget.Spinner;

import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundProfileEqualizerSettings.EQPreset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.SbxSpeaker;
import standin.SbxSpeakerLink;
import standin.ShadowSpeakerSocket;

/** The Katana's active profile: the EQ screen shows its curve, and a preset picked there becomes the speaker's EQ. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSpeakerSocket.class, instrumentedPackages = "standin")
public class EqualizerFragmentTest {

    @Test
    public void flatPresetFlattensTheActiveProfilesEq() throws Exception {
        final SbxSpeaker speaker = SbxSpeakerLink.attach();
        // the active profile's lowest band is raised, so its EQ is a curve of its own
        speaker.profiles.get(speaker.activeProfile).params.put(0x960B, 3f);
        final MainActivity activity = ActiveProfileDetail.open(speaker);
        assertEquals(activity.getString(R.string.custom_eq), text(activity, R.id.profile_detail_eq_value));

        screen(activity).getView().findViewById(R.id.profile_detail_eq_option).performClick();
        await(() -> screen(activity) instanceof EqualizerFragment
                && screen(activity).getView().findViewById(R.id.prostudio_eq_spinner) != null);
        ((Spinner) screen(activity).getView().findViewById(R.id.prostudio_eq_spinner)).setSelection(EQPreset.FLAT.getId());
        await(() -> Float.valueOf(0f).equals(speaker.profiles.get(speaker.activeProfile).params.get(0x960B)));
    }
}
