package com.fennolor.apps.sbconnect;

import static standin.Host.await;

import android.support.v7.widget.RecyclerView;

import com.fennolor.lib.protocolmgr.definitions.LEDControl;
import com.fennolor.logic.sbxapplogic.SbxDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.SbxSpeaker;
import standin.SbxSpeakerLink;
import standin.ShadowSpeakerSocket;

/** J30: the lighting motion the user picks becomes the speaker's LED mode, and the screen reads it back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSpeakerSocket.class, instrumentedPackages = "standin")
public class LightingSettingsFragmentTest {

    @Test
    public void pickedMotionBecomesTheSpeakersLedMode() throws Exception {
        final SbxSpeaker speaker = SbxSpeakerLink.attach();
        MainActivity activity = SbxSpeakerLink.launch();

        LightingSettingsFragment lighting = new LightingSettingsFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.main_container, lighting).commitNow();
        final RecyclerView motions = (RecyclerView) lighting.getView().findViewById(R.id.lighting_motion_recycler);
        await(() -> motions.findViewHolderForAdapterPosition(1) != null);

        // the second motion is Aurora
        motions.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_motion).performClick();
        final int aurora = LEDControl.MODES.AURORA.getCode();
        final SbxDevice device = AppServices.getInstance().getDeviceManager().getCurrentDevice();
        await(() -> speaker.ledMode[1] == aurora && device.currentLedMode == aurora);
    }
}
