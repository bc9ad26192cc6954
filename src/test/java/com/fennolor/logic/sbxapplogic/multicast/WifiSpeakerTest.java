package com.fennolor.logic.sbxapplogic.multicast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fennolor.apps.sbconnect.AppServices;
import com.fennolor.logic.sbxapplogic.MusicFolder.MusicFolderHelper;
import com.fennolor.logic.sbxapplogic.SbxConnectionManager;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.WifiSpeaker;

/** J05 discovery and the LUCI link, and J22 browsing and playing, against the stand-in Wi-Fi speaker on loopback. */
@RunWith(RobolectricTestRunner.class)
public class WifiSpeakerTest {
    private WifiSpeaker speaker;
    private SbxConnectionManager connectionManager;

    @Before
    public void startSpeaker() throws Exception {
        speaker = new WifiSpeaker("Living Room", "SONIC_CARRIER_1");
        speaker.start(0, 0);
        ScanThread.searchAddress = "127.0.0.1";
        ScanThread.searchPort = speaker.lssdpPort;
        Context context = RuntimeEnvironment.getApplication();
        connectionManager = SbxConnectionManager.getInstance(context);
        connectionManager.startLibreDiscovery(this, false);
    }

    @After
    public void stopSpeaker() {
        connectionManager.stopLibreDiscovery(this);
        speaker.stop();
    }

    @Test
    public void searchFindsTheSpeakerAndOpensItsLuciLink() throws Exception {
        awaitTrue(() -> LSSDPNodeDB.getInstance().findNodeByIp("127.0.0.1") != null);
        LSSDPNodes node = LSSDPNodeDB.getInstance().findNodeByIp("127.0.0.1");
        assertEquals("Living Room", node.getFriendlyName());
        assertEquals("SONIC_CARRIER_1", node.getConcurrentSsid());
        awaitTrue(() -> LUCIControl.luciSocketMap.get("127.0.0.1") != null
                && LUCIControl.luciSocketMap.get("127.0.0.1").getSocket() != null);
    }

    @Test
    public void browsingTheSpeakerListsItsFoldersAndPlayingATrackShowsItsMetadata() throws Exception {
        SbxDeviceManager deviceManager = AppServices.getInstance().getDeviceManager();
        SbxDevice device = deviceManager.getCurrentDevice();
        device.address = "127.0.0.1";
        device.activeDeviceMode = 28;
        new MusicFolderHelper(RuntimeEnvironment.getApplication(), deviceManager, device);

        MusicFolderHelper.openMusicFolderRoot(3);
        awaitTrue(() -> device.FILE_LIST.size() == 2 && "Music".equals(device.FILE_LIST.get(1).filename));
        MusicFolderHelper.openMusicFolder(0);
        awaitTrue(() -> device.FILE_LIST.size() == 4 && "So What.mp3".equals(device.FILE_LIST.get(2).filename));
        assertTrue(device.FILE_LIST.get(1).filename.endsWith(".mp3"));

        MusicFolderHelper.openMusicFolder(1);
        awaitTrue(() -> "So What".equals(MusicFolderHelper.wifiTitle));
        assertEquals("/USB/Music/So What.mp3", MusicFolderHelper.playUrl);
        assertEquals(1, MusicFolderHelper.playStatus);
        assertNotNull(speaker.getPlaying());
    }

    /** Runs the main looper, where the app's bus delivers the speaker's packets, until the condition holds. */
    private static void awaitTrue(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }
}
