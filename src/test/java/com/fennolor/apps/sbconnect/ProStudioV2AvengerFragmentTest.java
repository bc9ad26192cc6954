package com.fennolor.apps.sbconnect;

import static com.fennolor.apps.sbconnect.ActiveProfileDetail.screen;
import static com.fennolor.apps.sbconnect.ActiveProfileDetail.text;
import static org.junit.Assert.assertEquals;
import static standin.Host.await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.SbxSpeaker;
import standin.SbxSpeakerLink;
import standin.ShadowSpeakerSocket;

/** The Katana's active profile: the detail and the effects screen show its surround, whose dial sets it on the speaker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSpeakerSocket.class, instrumentedPackages = "standin")
public class ProStudioV2AvengerFragmentTest {

    @Test
    public void surroundDialSetsTheActiveProfilesSurround() throws Exception {
        final SbxSpeaker speaker = SbxSpeakerLink.attach();
        final MainActivity activity = ActiveProfileDetail.open(speaker);
        // the speaker's surround mode (CMSS 3D mode, 0x9671) is 2
        assertEquals(activity.getString(R.string.surround_2), text(activity, R.id.profile_detail_immersion_value));

        screen(activity).getView().findViewById(R.id.profile_detail_immersion_option).performClick();
        await(() -> screen(activity) instanceof ProStudioV2AvengerFragment
                && screen(activity).getView().findViewById(R.id.prostudio_surround).getWidth() > 0);
        assertEquals("2", text(activity, R.id.prostudio_surround_value));
        // half way round the dial is the middle of its three steps
        ActiveProfileDetail.tapDialTop(screen(activity).getView().findViewById(R.id.prostudio_surround));
        await(() -> Float.valueOf(1f).equals(speaker.profiles.get(speaker.activeProfile).params.get(0x9671)));
    }
}
