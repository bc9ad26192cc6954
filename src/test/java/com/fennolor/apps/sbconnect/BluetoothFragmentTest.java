package com.fennolor.apps.sbconnect;

import static org.junit.Assert.assertTrue;
import static standin.Host.await;

import android.content.Intent;
import android.support.v4.app.Fragment;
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
}
