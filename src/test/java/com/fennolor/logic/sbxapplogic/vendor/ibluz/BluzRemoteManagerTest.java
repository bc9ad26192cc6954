package com.fennolor.logic.sbxapplogic.vendor.ibluz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.fennolor.apps.sbconnect.AppServices;
import com.fennolor.apps.sbconnect.MainActivity;
import com.fennolor.logic.sbxapplogic.IRemoteManager;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.BluzSpeaker;
import standin.BluzSpeakerLink;
import standin.SbxSpeaker;

/** The Bluz family: a connected iRoar Go's volume, bass boost and alarm dismissal through the app's remote manager; its screens are in BluzScreensTest. */
@RunWith(RobolectricTestRunner.class)
public class BluzRemoteManagerTest {
    /**
     * Static, so every test in the process attaches a speaker at a new address rather than one
     * from an earlier test.
     */
    private static int speakers = 0;

    private BluzSpeaker speaker;
    private SbxDevice device;
    private IRemoteManager remote;

    /** The user picks a newly attached iRoar Go, as the speaker list does. */
    @Before
    public void connect() throws Exception {
        String address = String.format("00:02:3C:B1:00:%02X", ++speakers);
        speaker = BluzSpeaker.attach(address);
        // Mode 1 is the value the connect wait expects in device.activeDeviceMode.
        speaker.mode = 1;
        // Starting MainActivity brings up the app services before the device manager is read.
        Robolectric.buildActivity(MainActivity.class).setup();
        final SbxDeviceManager deviceManager = AppServices.getInstance().getDeviceManager();
        BluzSpeakerLink.select("Creative iRoar Go", address); // the user picks it in the speaker list
        device = deviceManager.getCurrentDevice();
        // Waits for both the remote link and the mode the speaker reports, so the remote manager
        // chosen below fits the device.
        await(() -> deviceManager.isRemoteConnected() && device.activeDeviceMode == 1);
        remote = deviceManager.getRemoteManager();
        assertTrue(remote instanceof BluzRemoteManager);
    }

    /** Volume and mute reach the speaker, and TeraBass goes to it as a 0x5A button frame. */
    @Test
    public void setsVolumeMuteAndTeraBass() throws Exception {
        final SbxSpeaker frames = new SbxSpeaker("Creative iRoar Go", speaker.address, 0);
        // Routes the speaker's frames to an SbxSpeaker, which records the buttons they turn on in
        // buttonsOn.
        speaker.frames = frames::answer;
        remote.setVolume(20);
        await(() -> device.volumeLevel == 20);
        remote.mute();
        // Mute is checked on both ends: the app's flag and volume 0 at the speaker. The second
        // mute() undoes it and restores 20.
        await(() -> device.muted && speaker.volume == 0);
        remote.mute();
        await(() -> !device.muted && speaker.volume == 20);

        remote.toggleTeraBass();
        // Checked with no wait, so the level must be set before the frame is sent.
        assertEquals(4, device.teraBassLevel);
        // buttonsOn is a bitmask with buttons counted from 1, so a button's bit is its number
        // minus one.
        await(() -> (frames.buttonsOn & (1L << (SbxSpeaker.BUTTON_TERRABASS - 1))) != 0);
    }

    /** Dismissing a ringing alarm stops the speaker's clock. */
    @Test
    public void dismissesTheRingingAlarm() throws Exception {
        remote.initAlarmManager();
        speaker.alarmRinging = true;
        // Both ends start out ringing, so the test can see each one cleared.
        device.alarmActive = true;
        remote.dismissAlarm();
        await(() -> !device.alarmActive);
        assertTrue(!speaker.alarmRinging);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 100 ms looper time plus a 10 ms sleep. The final assert reports a
        // condition that never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
