package com.fennolor.apps.sbconnect;

import static org.junit.Assert.assertEquals;
import static standin.Host.await;
import static standin.Host.screen;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolor.apps.sbconnect.SbxDrawerManager.NavDrawer;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.BluzSpeaker;
import standin.BluzSpeakerLink;
import standin.Host;
import standin.SbxSpeaker;
import standin.SbxSpeakerLink;
import standin.ShadowSpeakerSocket;

/**
 * The drawer's USB Drive row switches the speaker from Bluetooth to its drive and lists the
 * drive's folders; the panel then shows the USB player, whose next key plays the next track.
 */
@RunWith(RobolectricTestRunner.class)
public class USBPlaybackFragmentTest {

    @Test
    public void nextPlaysTheNextTrackOfTheDrive() throws Exception {
        // This test has no ShadowSpeakerSocket, unlike the Katana test, so only the Bluz speaker
        // at this address is attached.
        String address = "00:02:3C:B1:00:03";
        final BluzSpeaker speaker = BluzSpeaker.attach(address);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final SbxDeviceManager deviceManager = AppServices.getInstance().getDeviceManager();
        BluzSpeakerLink.select("Creative iRoar Go", address); // the user picks it in the speaker list
        // Waits for the drawer to offer the usbdrive row; tapping before that would find no row to
        // tap.
        await(() -> deviceManager.isRemoteConnected() && NavDrawer.itemKeys.contains("usbdrive"));

        Host.tapDrawerRow(activity, "usbdrive");
        await(() -> screen(activity) instanceof MusicFolderListFragment && screen(activity).getView() != null);
        final ListView folders = (ListView) screen(activity).getView().findViewById(R.id.musicfolder_MainList);
        // Mode 2 is the drive, which has 3 folders; the third of them (index 2) is Podcasts.
        await(() -> speaker.mode == 2 && folders.getCount() == 3);
        assertEquals("Podcasts", ((TextView) folders.getAdapter().getView(2, null, folders)
                .findViewById(R.id.text_folder_name)).getText().toString());
        // The now-playing panel changes to the USB player without any tap; its view is used only
        // once it is resumed.
        await(() -> panel(activity) instanceof USBPlaybackFragment && panel(activity).isResumed());

        panel(activity).getView().findViewById(R.id.imageButton_NextFile).performClick();
        // From the start, next moves to track 1 and plays it (playState 1); the panel's first info
        // line then names it.
        await(() -> speaker.current == 1 && speaker.playState == 1);
        final TextView title = (TextView) panel(activity).getView().findViewById(R.id.textView_InfoLine1);
        await(() -> "Episode 1".equals(title.getText().toString()));
    }

    /**
     * On the Katana: its USB Drive row lists the drive through the speaker's Bluz part, which plays a tapped track;
     * the USB player's next, previous and play/pause keys move the drive.
     */
    @Test
    @Config(shadows = ShadowSpeakerSocket.class, instrumentedPackages = "standin")
    public void katanaDriveTrackPlaysOnTheSpeaker() throws Exception {
        final SbxSpeaker speaker = SbxSpeakerLink.attach();
        // The Katana's drive runs through a Bluz speaker at the same address, so track and play
        // state are read from that part, not from the Sbx speaker.
        final BluzSpeaker part = BluzSpeaker.find(speaker.address);
        final MainActivity activity = SbxSpeakerLink.launch();

        Host.tapDrawerRow(activity, "usbdrive");
        await(() -> screen(activity) instanceof MusicFolderListFragment && screen(activity).getView() != null);
        final ListView folders = (ListView) screen(activity).getView().findViewById(R.id.musicfolder_MainList);
        await(() -> speaker.mode == SbxSpeaker.MODE_USB_DRIVE && folders.getCount() == 3);
        assertEquals("Podcasts", ((TextView) folders.getAdapter().getView(2, null, folders)
                .findViewById(R.id.text_folder_name)).getText().toString());

        folders.performItemClick(null, 2, 0);
        final ListView tracks = (ListView) screen(activity).getView().findViewById(R.id.musiclist_MainList);
        // 5 rows: a shuffle row, a header row and the folder's 3 tracks.
        await(() -> tracks.getCount() == 5);
        tracks.performItemClick(null, 3, 0); // the second track, below the shuffle and header rows
        // Row 3 is the folder's second track, which the part numbers 2.
        await(() -> part.current == 2 && part.playState == 1);

        await(() -> panel(activity) instanceof USBPlaybackFragment && panel(activity).isResumed());
        final View player = panel(activity).getView();
        // Next and previous each move current by one (2 to 3, then back to 2); play/pause then
        // changes playState from 1 to 2.
        player.findViewById(R.id.imageButton_NextFile).performClick();
        await(() -> part.current == 3);
        player.findViewById(R.id.imageButton_PreviousFile).performClick();
        await(() -> part.current == 2);
        player.findViewById(R.id.imageButton_PlayPause).performClick();
        await(() -> part.playState == 2);
    }

    /** With the USB player open while the speaker is a USB speaker, the speaker switches to its drive; the player's keys come on and next plays the next track. */
    @Test
    public void keysComeOnWhenTheSpeakerSwitchesToItsDrive() throws Exception {
        String address = "00:02:3C:B1:00:06";
        final BluzSpeaker speaker = BluzSpeaker.attach(address);
        speaker.mode = 5; // a USB speaker for a computer
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final SbxDeviceManager deviceManager = AppServices.getInstance().getDeviceManager();
        BluzSpeakerLink.select("Creative iRoar Go", address);
        await(() -> deviceManager.isRemoteConnected() && panel(activity) instanceof USBPlaybackFragment && panel(activity).isResumed());
        final View player = panel(activity).getView();
        // In mode 5 the keys stay off. The test waits for that first, so that enabling them later
        // proves the mode change did it.
        await(() -> !player.findViewById(R.id.imageButton_NextFile).isEnabled());

        speaker.changeMode(2); // switched to its USB drive on the speaker
        // All three keys must come on from the mode change alone, with no action on the screen.
        await(() -> player.findViewById(R.id.imageButton_PreviousFile).isEnabled() && player.findViewById(R.id.imageButton_NextFile).isEnabled()
                && player.findViewById(R.id.imageButton_PlayPause).isEnabled());
        player.findViewById(R.id.imageButton_NextFile).performClick();
        await(() -> speaker.current == 1 && speaker.playState == 1);
    }

    /**
     * Null while the container is empty. Callers test instanceof first, so a null makes the wait
     * fail rather than throw.
     */
    private static Fragment panel(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.nowplaying_container);
    }
}
