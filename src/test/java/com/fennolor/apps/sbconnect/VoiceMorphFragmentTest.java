package com.fennolor.apps.sbconnect;

import static com.fennolor.apps.sbconnect.ActiveProfileDetail.screen;
import static com.fennolor.apps.sbconnect.ActiveProfileDetail.text;
import static org.junit.Assert.assertEquals;
import static standin.Host.await;

import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import standin.SbxSpeaker;
import standin.SbxSpeakerLink;
import standin.ShadowSpeakerSocket;

/** The Katana's active profile: the detail shows its voice morph, and a morph tile sets the speaker's voice effect. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSpeakerSocket.class, instrumentedPackages = "standin")
public class VoiceMorphFragmentTest {

    @Test
    public void morphTileSetsTheActiveProfilesVoiceEffect() throws Exception {
        final SbxSpeaker speaker = SbxSpeakerLink.attach();
        final MainActivity activity = ActiveProfileDetail.open(speaker);
        // the speaker's voice effect is off
        assertEquals(activity.getString(R.string.Neutral), text(activity, R.id.voice_morph_value));

        screen(activity).getView().findViewById(R.id.voice_morph_view).performClick();
        await(() -> screen(activity) instanceof VoiceMorphFragment
                && ((GridView) screen(activity).getView().findViewById(R.id.gridview_voice_morph)).getChildCount() > 1);
        GridView morphs = (GridView) screen(activity).getView().findViewById(R.id.gridview_voice_morph);
        morphs.performItemClick(morphs.getChildAt(1), 1, 0);
        // Male: the effect on (VOICE_FX_ENABLE, 0x950A) with its values
        await(() -> {
            Map<Integer, Float> params = speaker.profiles.get(speaker.activeProfile).params;
            return Float.valueOf(1f).equals(params.get(0x950A)) && Float.valueOf(1f).equals(params.get(0x9512));
        });
    }
}
