package com.fennolor.apps.sbconnect;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.Host.await;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.fennolor.lib.protocolmgr.definitions.HardwareButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.SbxSpeaker;
import standin.SbxSpeakerLink;
import standin.ShadowSpeakerSocket;

/**
 * J11: with the speaker in Bluetooth mode the now-playing panel shows what a player app on the
 * phone plays, and its next key reaches the speaker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSpeakerSocket.class, instrumentedPackages = "standin")
public class BluetoothFragmentTest {

    @Test
    public void showsThePhonesTrackAndSendsNextToTheSpeaker() throws Exception {
        final SbxSpeaker speaker = SbxSpeakerLink.attach();
        final MainActivity activity = SbxSpeakerLink.launch();
        await(() -> {
            Fragment panel = activity.getSupportFragmentManager().findFragmentById(R.id.nowplaying_container);
            return panel instanceof BluetoothFragment && panel.isResumed();
        });
        BluetoothFragment page = (BluetoothFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nowplaying_container);

        // a music app on the phone announces its track
        activity.sendBroadcast(new Intent("com.android.music.metachanged").putExtra("track", "Hello")
                .putExtra("artist", "Adele").putExtra("album", "25").putExtra("playing", true));
        final TextView title = (TextView) page.getView().findViewById(R.id.textView_InfoLine1);
        await(() -> "Hello".equals(title.getText().toString()));
        assertTrue("Adele".contentEquals(((TextView) page.getView().findViewById(R.id.textView_InfoLine2)).getText()));

        page.getView().findViewById(R.id.imageButton_NextFile).performClick();
        final long next = 1L << (HardwareButton.BUTTONS.MP3_NEXT_TRACK.getCode() - 1);
        await(() -> (speaker.buttonsOn & next) != 0);
    }

    /**
     * J33: Roar turns on and off on the speaker and the button shows it; mute shows both ways, also
     * when the speaker is muted on its own side. (The Katana's players keep the Roar button hidden.)
     */
    @Test
    @Config(instrumentedPackages = {"standin", "player.roar"})
    public void roarAndMuteActOnTheSpeakerAndShowItsState() throws Exception {
        final SbxSpeaker speaker = SbxSpeakerLink.attach();
        final MainActivity activity = SbxSpeakerLink.launch();
        SbxEffectsManager.SpeakerSoundProfileEffects.initProfiles(activity); // as MainService does when it starts
        await(() -> {
            Fragment panel = activity.getSupportFragmentManager().findFragmentById(R.id.nowplaying_container);
            return panel instanceof BluetoothFragment && panel.isResumed();
        });
        View page = activity.getSupportFragmentManager().findFragmentById(R.id.nowplaying_container).getView();
        final View roar = page.findViewById(R.id.imageButton_Roar);
        final View volumeDown = page.findViewById(R.id.imageButton_MasterVolumeDown);
        final long roarBit = 1L << (SbxSpeaker.BUTTON_ROAR - 1);

        roar.performClick();
        await(() -> (speaker.buttonsOn & roarBit) != 0 && roar.isSelected());
        roar.performClick();
        await(() -> (speaker.buttonsOn & roarBit) == 0 && !roar.isSelected());

        volumeDown.performLongClick();
        await(() -> speaker.muted && volumeDown.isSelected());
        speaker.changeMute(false);
        await(() -> !volumeDown.isSelected());
        assertFalse(speaker.muted);
    }
}
