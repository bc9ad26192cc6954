package com.fennolor.logic.sbxapplogic.vendor.ibluz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;

import com.fennolor.apps.sbconnect.AppServices;
import com.fennolor.apps.sbconnect.SbxApplicationConfig;
import com.fennolor.logic.sbxapplogic.AlarmEntryItem;
import com.fennolor.logic.sbxapplogic.IRemoteManager;
import com.fennolor.logic.sbxapplogic.MusicPlaylistItem;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.BluzSpeaker;
import standin.SbxSpeaker;

/** The Bluz family: a connected iRoar Go's card, radio, alarm and recorder through the app's remote manager. */
@RunWith(RobolectricTestRunner.class)
public class BluzRemoteManagerTest {
    private static int speakers = 0;

    private BluzSpeaker speaker;
    private SbxDevice device;
    private IRemoteManager remote;

    /** The user picks a newly attached iRoar Go, as the speaker list does. */
    @Before
    public void connect() throws Exception {
        String address = String.format("00:02:3C:B1:00:%02X", ++speakers);
        speaker = BluzSpeaker.attach(address);
        speaker.mode = 1;
        SbxDevice selected = new SbxDevice();
        selected.type = 2;
        selected.name = "Creative iRoar Go";
        selected.address = address;
        selected.bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        AppServices.getInstance().init(RuntimeEnvironment.getApplication(), SbxApplicationConfig.getInstance());
        final SbxDeviceManager deviceManager = AppServices.getInstance().getDeviceManager();
        deviceManager.setDevice(selected, true);
        device = deviceManager.getCurrentDevice();
        await(() -> deviceManager.isRemoteConnected() && device.activeDeviceMode == 1);
        remote = deviceManager.getRemoteManager();
        assertTrue(remote instanceof BluzRemoteManager);
    }

    /** J16 and J14: the card's tracks and folders are listed, a tapped track plays, next skips. */
    @Test
    public void listsTheCardAndPlaysWhatIsTapped() throws Exception {
        await(() -> device.musicFolders.size() == 2 && device.musicPlaylist.size() == 3 && device.musicPlaylist.get(2) != null);
        MusicPlaylistItem item = device.musicPlaylist.get(1);
        assertEquals("So What.mp3", item.fileName);

        remote.playTrack(remote.getMusicIndex(1), item.fileName, false);
        await(() -> device.sdIndex == 2 && device.sdPlayState == 1);
        assertEquals("So What", device.sdTitle);

        remote.next();
        await(() -> "Paranoid.mp3".equals(device.sdFileName));
        remote.pause();
        await(() -> device.sdPlayState == 2);
    }

    /** J33: volume and mute reach the speaker, and TeraBass goes to it as a 0x5A button frame. */
    @Test
    public void setsVolumeMuteAndTeraBass() throws Exception {
        final SbxSpeaker frames = new SbxSpeaker("Creative iRoar Go", speaker.address, 0);
        speaker.frames = frames::answer;
        remote.setVolume(20);
        await(() -> device.volumeLevel == 20);
        remote.mute();
        await(() -> device.muted && speaker.volume == 0);
        remote.mute();
        await(() -> !device.muted && speaker.volume == 20);

        remote.toggleTeraBass();
        assertEquals(4, device.teraBassLevel);
        await(() -> (frames.buttonsOn & (1L << (SbxSpeaker.BUTTON_TERRABASS - 1))) != 0);
    }

    /** J20: a scan finds the speaker's stations, and a tapped channel is tuned. */
    @Test
    public void scansTheBandAndTunesAChannel() throws Exception {
        remote.setDeviceMode(4);
        remote.startRadioScan();
        await(() -> device.radioChannelList.size() == speaker.stations.size());
        assertEquals(speaker.stations, remote.getRadioChannelList());
        assertEquals(3, device.radioBandFrequency.size());

        remote.setRadioChannel(95500);
        await(() -> device.radioCurrentChannel == 95500);
        assertEquals(4, device.activeDeviceMode);
    }

    /** J21: the alarm set on the screen reaches the speaker's clock, and dismissing it stops it. */
    @Test
    public void setsAndDismissesTheAlarm() throws Exception {
        remote.initAlarmManager();
        remote.setAlarmEntry(new AlarmEntryItem(7, 30, 0, new boolean[7], 0, 3, true, "Wake"));
        assertEquals(7, speaker.alarms.get(0).hour);
        assertEquals(30, speaker.alarms.get(0).minute);

        speaker.alarmRinging = true;
        device.alarmActive = true;
        remote.dismissAlarm();
        await(() -> !device.alarmActive);
        assertTrue(!speaker.alarmRinging);
    }

    /** J18: the player's record button switches to card recording; a take lands on the card. */
    @Test
    public void recordsOntoTheCard() throws Exception {
        remote.sendCommand(13);
        await(() -> device.activeDeviceMode == 13);
        remote.startRecording();
        await(() -> device.recordState == 1);
        remote.stopRecording();
        await(() -> device.recordState == 0);
        assertEquals("REC001.mp3", speaker.card.get(BluzSpeaker.RECORD_FOLDER).get(0));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
