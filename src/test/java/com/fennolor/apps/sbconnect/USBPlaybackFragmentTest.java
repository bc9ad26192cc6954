package com.fennolor.apps.sbconnect;

import static standin.Host.await;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.BluzSpeaker;
import standin.BluzSpeakerLink;

/** J15: with the speaker on its USB drive the panel shows the USB player, whose next key plays the next track. */
@RunWith(RobolectricTestRunner.class)
public class USBPlaybackFragmentTest {

    @Test
    public void nextPlaysTheNextTrackOfTheDrive() throws Exception {
        String address = "00:02:3C:B1:00:03";
        final BluzSpeaker speaker = BluzSpeaker.attach(address);
        speaker.mode = 2; // on its USB drive
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final SbxDeviceManager deviceManager = AppServices.getInstance().getDeviceManager();
        BluzSpeakerLink.select("Creative iRoar Go", address); // the user picks it in the speaker list
        await(() -> deviceManager.isRemoteConnected() && panel(activity) instanceof USBPlaybackFragment
                && panel(activity).isResumed());

        panel(activity).getView().findViewById(R.id.imageButton_NextFile).performClick();
        await(() -> speaker.current == 1 && speaker.playState == 1);
        final TextView title = (TextView) panel(activity).getView().findViewById(R.id.textView_InfoLine1);
        await(() -> "Episode 1".equals(title.getText().toString()));
    }

    private static Fragment panel(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.nowplaying_container);
    }
}
