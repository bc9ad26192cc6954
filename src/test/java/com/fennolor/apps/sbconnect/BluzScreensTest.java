package com.fennolor.apps.sbconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.actions.ibluz.manager.BluzManagerData;
import com.fennolor.apps.sbconnect.SbxDrawerManager.NavDrawer;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.BluzSpeaker;
import standin.BluzSpeakerLink;
import standin.Host;

/** The Bluz screens, opened from the drawer as the user does, with a stand-in Chrono connected. */
@RunWith(RobolectricTestRunner.class)
public class BluzScreensTest {
    private static int speakers = 0;

    private BluzSpeaker speaker;
    private SbxDevice device;
    private MainActivity activity;

    @Before
    public void connect() throws Exception {
        String address = String.format("00:02:3C:C0:00:%02X", ++speakers);
        speaker = BluzSpeaker.attach(address);
        speaker.mode = 1;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SbxCardsManager.init(activity); // as MainService does when it starts
        final SbxDeviceManager deviceManager = AppServices.getInstance().getDeviceManager();
        BluzSpeakerLink.select("Creative Chrono", address); // the user picks it in the speaker list
        device = deviceManager.getCurrentDevice();
        await(() -> deviceManager.isRemoteConnected() && device.activeDeviceMode == 1 && NavDrawer.itemKeys.contains("alarm"));
    }

    /** J14: next plays the card's first track and the player shows it; play/pause pauses the speaker. */
    @Test
    public void sdPlayerShowsAndDrivesTheCard() throws Exception {
        final Fragment player = open("sdcard");
        final View playPause = player.getView().findViewById(R.id.imageButton_PlayPause);
        player.getView().findViewById(R.id.imageButton_NextFile).performClick();
        await(() -> speaker.current == 1 && "Blue Train".equals(text(player, R.id.textView_InfoLine1)) && playPause.isSelected());
        playPause.performClick();
        await(() -> speaker.playState == 2 && !playPause.isSelected());
    }

    /** J16: the card's folders are listed; a tapped folder shows its tracks, a tapped track plays. */
    @Test
    public void musicListShowsTheCardsFoldersAndPlaysATrack() throws Exception {
        // No screen in the tree opens the list, so it is shown the way screens show theirs.
        MainActivity.showFragment(activity, R.id.main_container, new MusicFolderListFragment().setSourceMode(1),
                MusicFolderListFragment.class.getName(), R.string.sd_card);
        await(() -> screen() instanceof MusicFolderListFragment);
        final Fragment list = screen();
        final ListView folders = (ListView) list.getView().findViewById(R.id.musicfolder_MainList);
        await(() -> folders.getCount() == 4 && "Rock".equals(rowText(folders, 3, R.id.text_folder_name)));
        assertEquals("Jazz", rowText(folders, 2, R.id.text_folder_name));

        folders.performItemClick(null, 3, 0);
        final ListView tracks = (ListView) list.getView().findViewById(R.id.musiclist_MainList);
        await(() -> tracks.getCount() == 3 && "Paranoid".equals(rowText(tracks, 2, R.id.playlist_TrackName)));
        tracks.performItemClick(null, 2, 0);
        await(() -> speaker.current == 3 && speaker.playState == 1);
    }

    /** J18: the player's record button opens the recorder on the card; its record button stops the take. */
    @Test
    public void recordingScreenRecordsOntoTheCard() throws Exception {
        open("sdcard").getView().findViewById(R.id.imageButton_Recording).performClick();
        await(() -> speaker.mode == 13 && speaker.recordState == 1 && panel() instanceof SDRecordingFragment);
        final Fragment recorder = panel();
        await(() -> recorder.getView().findViewById(R.id.imageButton_Recording).isSelected());
        recorder.getView().findViewById(R.id.imageButton_Recording).performClick();
        await(() -> speaker.recordState == 0 && device.recordState == 0);
        assertEquals("REC001.mp3", speaker.card.get(BluzSpeaker.RECORD_FOLDER).get(0));
    }

    /** J20: the first visit prompts a scan; the channel list shows the speaker's stations and tunes one. */
    @Test
    public void radioScansListsAndTunesTheStations() throws Exception {
        open("radio");
        await(() -> speaker.mode == 4 && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> screen() instanceof RadioChannelListFragment);
        final RecyclerView channels = (RecyclerView) screen().getView().findViewById(R.id.recycler_view_radio_scanned_list);
        await(() -> channels.getAdapter().getItemCount() == 3 && channels.getChildCount() == 3);
        assertEquals(speaker.stations, device.radioChannelList);
        assertTrue(((TextView) channels.getChildAt(1).findViewById(R.id.tvRadioScannedChannelFreq)).getText().toString().contains("95.5"));

        channels.getChildAt(1).performClick();
        await(() -> speaker.radioChannel == 95500);
    }

    /** J20: the action bar's Cancel, once confirmed, stops the scan and goes back to the radio screen. */
    @Test
    public void radioScanIsCancelledFromTheActionBar() throws Exception {
        open("radio");
        await(() -> speaker.mode == 4 && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.await(() -> screen() instanceof RadioScanChannelFragment); // in steps shorter than the scan's
        final AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_cancel_scan));
        assertTrue(ShadowDialog.getLatestDialog() != prompt && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> screen() instanceof RadioFragment);
        assertTrue(speaker.radioChannels.size() < speaker.stations.size());
    }

    /** J21: the alarm screen shows the speaker's alarm; saving an edited one sets it on the speaker. */
    @Test
    public void alarmScreenShowsAndSetsTheSpeakersAlarm() throws Exception {
        BluzManagerData.AlarmEntry wake = new BluzManagerData.AlarmEntry();
        wake.index = 1;
        wake.hour = 6;
        wake.minute = 45;
        wake.state = true;
        speaker.alarms.add(wake);
        await(() -> device.firmwareVersion != null);
        final Fragment alarm = open("alarm");
        await(() -> "6:45".equals(text(alarm, R.id.tv_alarm_clock_time)) && speaker.mode == 1);

        alarm.getView().findViewById(R.id.layout_chrono_alarm).performClick();
        await(() -> screen() instanceof AlarmAddFragment && screen().getView() != null);
        TimePicker picker = (TimePicker) screen().getView().findViewById(R.id.alarm_timepicker);
        picker.setCurrentHour(7);
        picker.setCurrentMinute(30);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_alarm)); // the action bar's Save
        await(() -> speaker.alarms.get(0).hour == 7 && speaker.alarms.get(0).minute == 30);
        await(() -> screen() == alarm && "7:30".equals(text(alarm, R.id.tv_alarm_clock_time)));
    }

    private Fragment open(String key) throws Exception {
        ListView drawer = (ListView) activity.findViewById(R.id.navdrawer_list);
        int position = NavDrawer.itemKeys.indexOf(key);
        drawer.performItemClick(null, position, drawer.getItemIdAtPosition(position));
        await(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 1 && screen().getView() != null);
        return screen();
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private Fragment panel() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.nowplaying_container);
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertTrue(condition.getAsBoolean());
    }
}
