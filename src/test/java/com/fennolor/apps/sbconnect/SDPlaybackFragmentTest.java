package com.fennolor.apps.sbconnect;

import static org.robolectric.Shadows.shadowOf;
import static standin.Host.await;

import android.support.v4.app.Fragment;
import android.view.View;

import com.fennolor.lib.protocolmgr.definitions.MalcolmModuleID;
import com.fennolor.lib.protocolmgr.definitions.MalcolmParam;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.BluzSpeaker;
import standin.BluzSpeakerLink;
import standin.SbxSpeaker;

/**
 * With the speaker on its card the panel shows the SD player, whose TeraBass key shows the state the speaker reports;
 * the key also sends the selected sound to the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class SDPlaybackFragmentTest {

    @Test
    public void teraBassKeyShowsTheSpeakersState() throws Exception {
        String address = "00:02:3C:B1:00:05";
        final BluzSpeaker speaker = BluzSpeaker.attach(address);
        speaker.mode = 1; // on its card
        final SbxSpeaker frames = new SbxSpeaker("Creative iRoar Go", address, 0);
        speaker.frames = frames::answer; // its 0x5A frames
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the host runs the service that the activity starts
        Robolectric.buildService(MainService.class, shadowOf(activity.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        final SbxDeviceManager deviceManager = AppServices.getInstance().getDeviceManager();
        BluzSpeakerLink.select("Creative iRoar Go", address); // the user picks it in the speaker list
        await(() -> deviceManager.isRemoteConnected() && panel(activity) instanceof SDPlaybackFragment
                && panel(activity).isResumed());

        final View teraBass = panel(activity).getView().findViewById(R.id.imageButton_Roar);
        teraBass.performClick();
        // Button numbers start at 1, so button n is bit n-1 of buttonsOn: button 3 checks mask
        // 0b100 = 4. 1L keeps the shift 64-bit.
        await(() -> teraBass.isSelected() && (frames.buttonsOn & (1L << (SbxSpeaker.BUTTON_TERRABASS - 1))) != 0);
        // and the sound of the selected card goes to it as one parameter set (0x12)
        final float[] bands = SbxEffectsManager.SpeakerSoundProfileEffects.blasterXProfile.bandGains;
        // Module code in the bits above 8, parameter mask ORed below; for example code 0x02 and
        // mask 0x10 give 0x0210. Band i is read at band0 + i, so the gain parameters must be
        // consecutive.
        final int band0 = MalcolmModuleID.MODULEID.PLAYBACK_MANAGER.getCode() << 8
                | (int) MalcolmParam.MALCOLMCOMMANDID.GRAPHIC_EQ_GAIN_0.getMask();
        await(() -> {
            for (int i = 0; i < bands.length; i++) {
                // Float.equals compares exactly and is false for a missing parameter, so the gains
                // must arrive unrounded.
                if (!Float.valueOf(bands[i]).equals(frames.profiles.get(frames.activeProfile).params.get(band0 + i))) return false;
            }
            return true;
        });
    }

    private static Fragment panel(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.nowplaying_container);
    }
}
