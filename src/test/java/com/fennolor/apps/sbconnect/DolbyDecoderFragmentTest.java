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

/** The Katana's active profile: the detail shows its Dolby mode, and the Dolby dial sets it on the speaker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSpeakerSocket.class, instrumentedPackages = "standin")
public class DolbyDecoderFragmentTest {

    @Test
    public void dolbyDialSetsTheActiveProfilesDolbyMode() throws Exception {
        final SbxSpeaker speaker = SbxSpeakerLink.attach();
        final MainActivity activity = ActiveProfileDetail.open(speaker);
        assertEquals(activity.getString(R.string.off), text(activity, R.id.profile_detail_dolby_value));

        screen(activity).getView().findViewById(R.id.profile_detail_dolby_option).performClick();
        await(() -> screen(activity) instanceof DolbyDecoderFragment
                && screen(activity).getView().findViewById(R.id.prostudio_dolby).getWidth() > 0);
        // half way round the dial is the middle of its three modes: downmix (2)
        ActiveProfileDetail.tapDialTop(screen(activity).getView().findViewById(R.id.prostudio_dolby));
        await(() -> Float.valueOf(2f).equals(speaker.profiles.get(speaker.activeProfile).params.get(0x9702)));
    }
}
