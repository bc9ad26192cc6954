package com.fennolor.logic.sbxapplogic.multicast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.fennolor.apps.sbconnect.AppServices;
import com.fennolor.logic.sbxapplogic.MusicFolder.MusicFolderHelper;
import com.fennolor.logic.sbxapplogic.SbxConnectionManager;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.SbxWifiSetupManager;
import com.fennolor.logic.sbxapplogic.WifiUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.WifiSpeaker;

/** J05 discovery, J07 set-up, J22 browse and J23 now playing, against the stand-in Wi-Fi speaker on loopback. */
@RunWith(RobolectricTestRunner.class)
public class WifiSpeakerTest {
    private WifiSpeaker speaker;
    private SbxConnectionManager connectionManager;
    private int httpPort;

    @Before
    public void startSpeaker() throws Exception {
        int lssdpPort;
        try (DatagramSocket free = new DatagramSocket()) {
            lssdpPort = free.getLocalPort();
        }
        try (ServerSocket free = new ServerSocket(0)) {
            httpPort = free.getLocalPort();
        }
        speaker = new WifiSpeaker("Living Room", "SONIC_CARRIER_1");
        speaker.start(lssdpPort, httpPort);
        ScanThread.searchAddress = "127.0.0.1";
        ScanThread.searchPort = lssdpPort;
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
        device.PLAYBACK_MODE = 28;
        new MusicFolderHelper(RuntimeEnvironment.getApplication(), deviceManager, device);

        MusicFolderHelper.openMusicFolderRoot(0);
        // the speaker's home menu is shown as the back item and the music root
        awaitTrue(() -> device.FILE_LIST.size() == 2 && device.FILE_LIST.get(1).id == 999);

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

    @Test
    public void setUpSendsTheHomeNetworkToTheSpeaker() throws Exception {
        SbxWifiSetupManager.setupUrl = "http://127.0.0.1:" + httpPort + "/goform/ProfileSettingHandler";
        final boolean[] applied = new boolean[1];
        SbxWifiSetupManager setup = SbxWifiSetupManager.getInstance(RuntimeEnvironment.getApplication());
        setup.setSetupListener(new SbxWifiSetupManager.ActionListener() {
            public void onSuccess() { applied[0] = true; }
            public void onFailure(int reason) { }
            public void onScanResultsAvailable() { }
        });
        setup.sendHttpCommand("HomeNet", "secret123", WifiUtils.KEY_PSK, 0, Robolectric.buildActivity(Activity.class).setup().get());
        awaitTrue(() -> applied[0]);
        assertEquals("HomeNet", speaker.setupSettings.get("SSIDManual"));
        assertEquals("secret123", speaker.setupSettings.get("Passphrase"));
        assertEquals("WPA-PSK", speaker.setupSettings.get("Security"));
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
