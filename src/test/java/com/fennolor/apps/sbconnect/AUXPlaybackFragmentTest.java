package com.fennolor.apps.sbconnect;

import static org.junit.Assert.assertEquals;
import static standin.Host.await;

import com.fennolor.logic.sbxapplogic.SbxDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.Host;
import standin.SbxSpeaker;
import standin.SbxSpeakerLink;
import standin.ShadowSpeakerSocket;

/**
 * The AUX player, which the now-playing panel shows while the speaker plays its AUX
 * input, sizes its volume bar for the connected model, its volume key reaches the speaker, and a
 * change made on the speaker reaches the bar through the app's reply handling; its play/pause
 * shows the speaker playing or paused as the speaker's own key sets it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSpeakerSocket.class, instrumentedPackages = "standin")
public class AUXPlaybackFragmentTest {

    @Test
    public void volumeFollowsBothWays() throws Exception {
        final SbxSpeaker speaker = SbxSpeakerLink.attach();
        speaker.mode = SbxSpeaker.MODE_AUX; // it plays its AUX input
        final MainActivity activity = SbxSpeakerLink.launch();
        final SbxDevice device = AppServices.getInstance().getDeviceManager().getCurrentDevice();
        // Waiting for the speaker's starting level also waits for the link and its first state to
        // arrive.
        await(() -> device.speakerLevel == 30);

        // the now-playing panel shows the player of the speaker's mode
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.nowplaying_container) instanceof AUXPlaybackFragment
                && activity.getSupportFragmentManager().findFragmentById(R.id.nowplaying_container).isResumed());
        final AUXPlaybackFragment aux = (AUXPlaybackFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nowplaying_container);
        // The bar's range comes from the connected model.
        assertEquals(100, aux.volumeSeekBar.getMax());

        aux.getView().findViewById(R.id.imageButton_MasterVolumeDown).performClick();
        // One step down from the starting 30.
        await(() -> speaker.levels[0] == 29);

        // This change comes from the speaker side and must reach the bar through the reply
        // handling.
        speaker.changeVolume(70);
        await(() -> aux.volumeSeekBar.getProgress() == 70);

        // Each press toggles the speaker between playing and paused.
        speaker.pressButton(SbxSpeaker.BUTTON_PLAY_PAUSE); // it plays
        await(() -> aux.playPauseButton.isSelected());
        speaker.pressButton(SbxSpeaker.BUTTON_PLAY_PAUSE); // it pauses
        await(() -> !aux.playPauseButton.isSelected());
    }

    /** The user leaves the app and comes back to the AUX player; a volume change made on the speaker still moves its bar. */
    @Test
    @Config(instrumentedPackages = {"standin", "resume"}) // a sandbox of its own, as the app's singletons are process-wide
    public void volumeFollowsTheSpeakerAfterTheAppComesBack() throws Exception {
        final SbxSpeaker speaker = SbxSpeakerLink.attach();
        speaker.mode = SbxSpeaker.MODE_AUX;
        // Set once the app's link to the speaker is up; the panel is checked only after that.
        final boolean[] connected = Host.connectFlag();
        final ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> connected[0] && app.get().getSupportFragmentManager().findFragmentById(R.id.nowplaying_container) instanceof AUXPlaybackFragment
                && app.get().getSupportFragmentManager().findFragmentById(R.id.nowplaying_container).isResumed());
        final AUXPlaybackFragment aux = (AUXPlaybackFragment) app.get().getSupportFragmentManager().findFragmentById(R.id.nowplaying_container);

        // The same activity is paused and resumed, and its bar must keep following the speaker.
        app.pause().resume(); // the user leaves the app and comes back
        speaker.changeVolume(70);
        await(() -> aux.volumeSeekBar.getProgress() == 70);
    }
}
