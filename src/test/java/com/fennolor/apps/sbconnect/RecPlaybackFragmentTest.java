package com.fennolor.apps.sbconnect;

import static standin.Host.await;

import android.support.v4.app.Fragment;
import android.view.View;

import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.BluzSpeaker;
import standin.BluzSpeakerLink;

/** With the speaker on its card recordings the panel shows the recordings player, whose next key plays the next recording and whose play key pauses and resumes it. */
@RunWith(RobolectricTestRunner.class)
public class RecPlaybackFragmentTest {

    @Test
    public void nextPlaysTheNextRecordingThatPausesAndResumes() throws Exception {
        String address = "00:02:3C:B1:00:04";
        // Mode and card contents are set before the app connects, so the first state it reads is
        // the recordings player's.
        final BluzSpeaker speaker = BluzSpeaker.attach(address);
        speaker.mode = 10; // playing the recordings on its card
        speaker.card.put(BluzSpeaker.RECORD_FOLDER, new ArrayList<String>(Arrays.asList("REC001.mp3", "REC002.mp3")));
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final SbxDeviceManager deviceManager = AppServices.getInstance().getDeviceManager();
        BluzSpeakerLink.select("Creative iRoar Go", address); // the user picks it in the speaker list
        // Waits for isResumed and not only the instance, because getView() is null until the
        // fragment's view exists.
        await(() -> deviceManager.isRemoteConnected() && panel(activity) instanceof RecPlaybackFragment
                && panel(activity).isResumed());

        panel(activity).getView().findViewById(R.id.imageButton_NextFile).performClick();
        // From the first recording, next leaves the speaker on index 1 with playState 1, the state
        // the play key shows as selected.
        await(() -> speaker.current == 1 && speaker.playState == 1);

        final View playPause = panel(activity).getView().findViewById(R.id.imageButton_PlayPause);
        // Waits for the key to show playing before the first tap, so the tap toggles from a known
        // state.
        await(() -> playPause.isSelected());
        playPause.performClick();
        // playState 2 with the key unselected is the paused state; the second tap must bring back
        // 1 and selected.
        await(() -> speaker.playState == 2 && !playPause.isSelected());
        playPause.performClick();
        await(() -> speaker.playState == 1 && playPause.isSelected());
    }

    /** With a recording paused, the user turns the phone, which opens the recordings player anew, and taps play; the speaker plays it. */
    @Test
    public void playStartsAPausedRecordingAfterTurningThePhone() throws Exception {
        String address = "00:02:3C:B1:00:05";
        final BluzSpeaker speaker = BluzSpeaker.attach(address);
        speaker.mode = 10; // playing the recordings on its card
        speaker.card.put(BluzSpeaker.RECORD_FOLDER, new ArrayList<String>(Arrays.asList("REC001.mp3", "REC002.mp3")));
        // The speaker is set to a paused recording before the app connects.
        speaker.select(1);
        speaker.pause(); // the recording is paused
        final ActivityController<MainActivity> phone = Robolectric.buildActivity(MainActivity.class).setup();
        final SbxDeviceManager deviceManager = AppServices.getInstance().getDeviceManager();
        BluzSpeakerLink.select("Creative iRoar Go", address);
        // sdPlayState 2 shows the app has read the pause before the turn, so the recreated player
        // starts from it.
        await(() -> deviceManager.isRemoteConnected() && panel(phone.get()) instanceof RecPlaybackFragment
                && panel(phone.get()).isResumed() && deviceManager.getCurrentDevice().sdPlayState == 2);

        // recreate() builds a new MainActivity; phone.get() is called again each time so later
        // lookups use the new one.
        phone.recreate(); // the phone turns
        await(() -> panel(phone.get()) instanceof RecPlaybackFragment && panel(phone.get()).isResumed());
        panel(phone.get()).getView().findViewById(R.id.imageButton_PlayPause).performClick();
        await(() -> speaker.playState == 1);
    }

    /**
     * Looked up on every call because the fragment in the container is replaced when the activity
     * is recreated.
     */
    private static Fragment panel(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.nowplaying_container);
    }
}
