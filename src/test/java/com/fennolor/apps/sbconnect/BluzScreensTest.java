package com.fennolor.apps.sbconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.actions.ibluz.manager.BluzManagerData;
import com.fennolor.apps.sbconnect.SbxDrawerManager.NavDrawer;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNumberPicker;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.BluzSpeaker;
import standin.BluzSpeakerLink;
import standin.Host;
import standin.SbxSpeaker;

/** The Bluz screens, opened from the drawer as the user does, with a stand-in Chrono connected. */
@RunWith(RobolectricTestRunner.class)
public class BluzScreensTest {
    /**
     * This counter is static, so each test in the class attaches its own address:
     * 00:02:3C:C0:00:01 first, then :02, and so on.
     */
    private static int speakers = 0;

    private BluzSpeaker speaker;
    private SbxDevice device;
    private MainActivity activity;

    @Before
    public void connect() throws Exception {
        String address = String.format("00:02:3C:C0:00:%02X", ++speakers);
        speaker = BluzSpeaker.attach(address);
        // The speaker starts in mode 1, and the connect below waits until the device reports mode
        // 1 as active.
        speaker.mode = 1;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final SbxDeviceManager deviceManager = AppServices.getInstance().getDeviceManager();
        BluzSpeakerLink.select("Creative Chrono", address); // the user picks it in the speaker list
        // This is taken after the pick, and the wait below checks this same object.
        device = deviceManager.getCurrentDevice();
        // The tests open the "alarm" row among others, and the wait also covers that row being in
        // the drawer.
        await(() -> deviceManager.isRemoteConnected() && device.activeDeviceMode == 1 && NavDrawer.itemKeys.contains("alarm"));
    }

    /** Next plays the card's first track and the player shows it; play/pause pauses the speaker. */
    @Test
    public void sdPlayerShowsAndDrivesTheCard() throws Exception {
        final Fragment player = player();
        final View playPause = player.getView().findViewById(R.id.imageButton_PlayPause);
        player.getView().findViewById(R.id.imageButton_NextFile).performClick();
        // Next from a fresh start plays track 1. The speaker, the title and the play button all
        // have to agree.
        await(() -> speaker.current == 1 && "Blue Train".equals(text(player, R.id.textView_InfoLine1)) && playPause.isSelected());
        playPause.performClick();
        // A playState of 2 is what the speaker holds after the pause.
        await(() -> speaker.playState == 2 && !playPause.isSelected());
    }

    /** The SD Card row lists the card's folders; a tapped folder shows its tracks, a tapped track plays. */
    @Test
    public void musicListShowsTheCardsFoldersAndPlaysATrack() throws Exception {
        final Fragment list = open("sdcard");
        assertTrue(list instanceof MusicFolderListFragment);
        final ListView folders = (ListView) list.getView().findViewById(R.id.musicfolder_MainList);
        // There are 4 rows: position 1 is Shuffle All, 2 is Jazz and 3 is Rock.
        await(() -> folders.getCount() == 4 && "Rock".equals(rowText(folders, 3, R.id.text_folder_name)));
        assertEquals("Jazz", rowText(folders, 2, R.id.text_folder_name));

        folders.performItemClick(null, 3, 0);
        final ListView tracks = (ListView) list.getView().findViewById(R.id.musiclist_MainList);
        await(() -> tracks.getCount() == 3 && "Paranoid".equals(rowText(tracks, 2, R.id.playlist_TrackName)));
        // Position 2 of Rock's tracks is the speaker's track 3.
        tracks.performItemClick(null, 2, 0);
        await(() -> speaker.current == 3 && speaker.playState == 1);
    }

    /** The folder list's Shuffle All row plays the card shuffled. */
    @Test
    public void shuffleAllRowPlaysTheCardShuffled() throws Exception {
        final ListView folders = (ListView) open("sdcard").getView().findViewById(R.id.musicfolder_MainList);
        await(() -> folders.getCount() == 4);
        folders.performItemClick(null, 1, 0);
        // Shuffle All starts at track 1 and sets loop mode 3 on the speaker.
        await(() -> speaker.loopMode == 3 && speaker.current == 1 && speaker.playState == 1);
    }

    /** The all-tracks list of the card stays open and lists its tracks. */
    @Test
    public void allTracksListStaysAndListsTheCard() throws Exception {
        final Fragment list = show(new MusicAllTracksFragment());
        final ListView tracks = (ListView) list.getView().findViewById(R.id.musiclist_MainList);
        await(() -> tracks.getCount() == 4 && "So What".equals(rowText(tracks, 2, R.id.playlist_TrackName)));
        // Two seconds of looper time pass, and the list must still be the screen afterwards, with
        // nothing posted later replacing it.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(screen() == list);
    }

    /** The player's record button opens the recorder on the card; its record button stops the take. */
    @Test
    public void recordingScreenRecordsOntoTheCard() throws Exception {
        player().getView().findViewById(R.id.imageButton_Recording).performClick();
        // The speaker's mode and record state change before the panel swaps to the recorder.
        await(() -> speaker.mode == 13 && speaker.recordState == 1 && panel() instanceof SDRecordingFragment);
        final Fragment recorder = panel();
        await(() -> recorder.getView().findViewById(R.id.imageButton_Recording).isSelected());
        // This is the time the recorder shows at zero, so any other text means the clock has
        // advanced.
        final String start = Utils.formatClockTime(0);
        await(() -> !start.equals(text(recorder, R.id.textView_InfoLine3))); // the time runs
        recorder.getView().findViewById(R.id.imageButton_Recording).performClick();
        await(() -> speaker.recordState == 0 && device.recordState == 0);
        // The first take lands in the record folder as REC001.mp3.
        assertEquals("REC001.mp3", speaker.card.get(BluzSpeaker.RECORD_FOLDER).get(0));
    }

    /**
     * The first visit prompts a scan; the channel list shows the speaker's stations and tunes one;
     * then the radio screen's menu opens the channel list and a new scan.
     */
    @Test
    public void radioScansListsAndTunesTheStations() throws Exception {
        open("radio");
        // Only the first radio visit raises the scan prompt.
        await(() -> speaker.mode == 4 && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> screen() instanceof RadioChannelListFragment);
        final RecyclerView channels = (RecyclerView) screen().getView().findViewById(R.id.recycler_view_radio_scanned_list);
        // The test waits for laid-out children as well as the count, because a child view is
        // tapped below.
        await(() -> channels.getAdapter().getItemCount() == 3 && channels.getChildCount() == 3);
        assertEquals(speaker.stations, device.radioChannelList);
        assertTrue(((TextView) channels.getChildAt(1).findViewById(R.id.tvRadioScannedChannelFreq)).getText().toString().contains("95.5"));

        channels.getChildAt(1).performClick();
        // The speaker counts frequency in kHz, so 95.5 MHz becomes 95500.
        await(() -> speaker.radioChannel == 95500);

        // Each drawer tap leaves exactly one back-stack entry, so the radio screen can be opened
        // again.
        open("radio");
        pickFromRadioMenu(R.string.radio_channel_list);
        await(() -> screen() instanceof RadioChannelListFragment);
        open("radio");
        // The search row raises the same confirmation prompt as the first visit.
        pickFromRadioMenu(R.string.radio_search_channel_title);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> screen() instanceof RadioChannelListFragment); // the new scan ran and lists the stations
    }

    /** With the scan prompt declined, the user turns the frequency picker to 98.3 and the speaker tunes to 98.3 MHz. */
    @Test
    public void radioPickerTunesThePickedFrequency() throws Exception {
        open("radio");
        await(() -> speaker.mode == 4 && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        final NumberPicker picker = (NumberPicker) screen().getView().findViewById(R.id.numberpicker);
        // (108.0 - 87.5) / 0.1 = 205, so index 0 is 87.5 and 98.3 sits at index 108.
        await(() -> picker.getMaxValue() == 205); // the speaker's band, 87.5 to 108.0 in 0.1 steps
        int from = picker.getValue();
        int to = Arrays.asList(picker.getDisplayedValues()).indexOf("98.3");
        picker.setValue(to); // the user's scroll stops there, and the picker reports it
        ((ShadowNumberPicker) Shadow.extract(picker)).getOnValueChangeListener().onValueChange(picker, from, to);
        await(() -> speaker.radioChannel == 98300);
    }

    /** The action bar's Cancel, once confirmed, stops the scan and goes back to the radio screen. */
    @Test
    public void radioScanIsCancelledFromTheActionBar() throws Exception {
        open("radio");
        await(() -> speaker.mode == 4 && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.await(() -> screen() instanceof RadioScanChannelFragment); // in steps shorter than the scan's
        // The prompt is kept so the cancel confirmation can be told apart from it.
        final AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_cancel_scan));
        assertTrue(ShadowDialog.getLatestDialog() != prompt && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> screen() instanceof RadioFragment);
        // Fewer stations are stored than the speaker has, which shows the scan stopped partway.
        assertTrue(speaker.radioChannels.size() < speaker.stations.size());
    }

    /** The alarm screen shows the speaker's alarm; saving an edited one sets it on the speaker. */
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
        // The hour shows without a leading zero: 6 and 45 become "6:45".
        await(() -> "6:45".equals(text(alarm, R.id.tv_alarm_clock_time)) && speaker.mode == 1);

        alarm.getView().findViewById(R.id.layout_chrono_alarm).performClick();
        await(() -> screen() instanceof AlarmAddFragment && screen().getView() != null);
        TimePicker picker = (TimePicker) screen().getView().findViewById(R.id.alarm_timepicker);
        picker.setCurrentHour(7);
        picker.setCurrentMinute(30);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_alarm)); // the action bar's Save
        // The existing entry at index 0 is edited, not joined by a second one.
        await(() -> speaker.alarms.get(0).hour == 7 && speaker.alarms.get(0).minute == 30);
        // Saving goes back to the same alarm fragment instance, which now shows the new time.
        await(() -> screen() == alarm && "7:30".equals(text(alarm, R.id.tv_alarm_clock_time)));
    }

    /** After a radio scan, a station picked as the alarm sound is saved with the alarm on the speaker. */
    @Test
    public void alarmSavesARadioStationAsItsSound() throws Exception {
        open("radio");
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Three stored stations mean the scan is done before the alarm picks from them.
        await(() -> screen() instanceof RadioChannelListFragment && speaker.radioChannels.size() == 3);
        open("alarm").getView().findViewById(R.id.layout_chrono_alarm).performClick();
        await(() -> screen() instanceof AlarmAddFragment && screen().getView() != null && speaker.mode == 4);
        screen().getView().findViewById(R.id.layout_alarm_select_ring_type).performClick();
        await(() -> screen() instanceof AlarmMusicFragment && screen().getView() != null);
        screen().getView().findViewById(R.id.layout_alarm_enter_radio_channel_page).performClick();
        await(() -> screen() instanceof AlarmSelectRadioFragment && screen().getView() != null);
        final RecyclerView channels = (RecyclerView) screen().getView().findViewById(R.id.recycler_view_select_radio_for_alarm);
        await(() -> channels.getChildCount() == 3);
        // Child 1 is the 95.5 MHz station, which the speaker stores as 95500.
        channels.getChildAt(1).performClick();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_alarm_select_radio_channel)); // the action bar's buttons
        await(() -> screen() instanceof AlarmMusicFragment && screen().getView() != null);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_alarm_select_default_alarm));
        await(() -> screen() instanceof AlarmAddFragment && screen().getView() != null);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_alarm));
        // The station is saved as the alarm's ring id in kHz.
        await(() -> speaker.alarms.size() == 1 && speaker.alarms.get(0).ringType == 2 && speaker.alarms.get(0).ringId == 95500);
    }

    /** Switched to an iRoar Go, the drawer's Settings row; its prompt mode, auto-standby and reset go to it as 0x5A frames. */
    @Test
    public void iroarGoSettingsReachTheSpeaker() throws Exception {
        // This reuses the current counter without incrementing it. The C2 part keeps it apart from
        // the Chrono this test's setup attached.
        String address = String.format("00:02:3C:B1:01:%02X", speakers);
        final SbxSpeaker frames = new SbxSpeaker("Creative iRoar Go", address, 0);
        BluzSpeaker.attach(address).frames = frames::answer; // its 0x5A frames
        BluzSpeakerLink.select("Creative iRoar Go", address);
        await(() -> NavDrawer.itemKeys.contains("settings") && AppServices.getInstance().getDeviceManager().isRemoteConnected());
        open("settings");
        final CheckBox autoStandby = (CheckBox) activity.findViewById(R.id.cb_enable_autoshut);
        final Spinner prompts = (Spinner) activity.findViewById(R.id.audio_prompts_spinner);
        // Both conditions mean the screen has read the speaker's auto-standby state and its list
        // of prompts.
        await(() -> autoStandby.isChecked() && prompts.getCount() == frames.audioPrompts.length);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the screen's echo of the states it shows ends
        activity.findViewById(R.id.speaker_idle_listitem).performClick();
        // The auto-standby row clears bit 0x0B of the speaker's features. Reset sets it again
        // below.
        await(() -> (frames.features & 1 << 0x0B) == 0);
        prompts.setSelection(2); // tone prompts only
        await(() -> frames.audioPrompt == 2);
        activity.findViewById(R.id.speaker_reset_default_listitem).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Reset brings back prompt mode 1 and the auto-standby bit.
        await(() -> frames.audioPrompt == 1 && (frames.features & 1 << 0x0B) != 0);
    }

    /** The user taps the radio screen's button in the action bar and the row of this title in the menu it opens. */
    private void pickFromRadioMenu(int title) throws Exception {
        // The button exists only once the radio screen's menu is inflated.
        await(() -> activity.findViewById(R.id.action_scan) != null);
        activity.findViewById(R.id.action_scan).performClick();
        ShadowLooper.idleMainLooper(); // the menu's window lays out its rows
        // The popup menu is a window of its own, and it is the last one added.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        ArrayList<View> found = new ArrayList<View>();
        windows.get(windows.size() - 1).findViewsWithText(found, activity.getString(title), View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        // The test climbs from the matched text to the row that is the ListView's direct child,
        // because performItemClick needs that row and its position.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView menu = (ListView) row.getParent();
        menu.performItemClick(row, menu.getPositionForView(row), 0);
    }

    private Fragment show(Fragment list) throws Exception {
        // No screen in the tree opens the all-tracks list, so it is shown the way screens show theirs.
        MainActivity.showFragment(activity, R.id.main_container, list, list.getClass().getName(), R.string.sd_card);
        await(() -> screen() == list && list.getView() != null);
        return list;
    }

    private Fragment open(String key) throws Exception {
        Host.tapDrawerRow(activity, key);
        // The test waits for the new screen's view, not just the fragment.
        await(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 1 && screen().getView() != null);
        return screen();
    }

    /** The now-playing panel's player of the speaker's card. */
    private Fragment player() throws Exception {
        await(() -> panel() instanceof SDPlaybackFragment && panel().isResumed());
        return panel();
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
        // Passing null as the convertView builds a fresh row, so rows not laid out on screen can
        // be read too.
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
