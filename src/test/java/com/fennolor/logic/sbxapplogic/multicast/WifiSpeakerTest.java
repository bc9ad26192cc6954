package com.fennolor.logic.sbxapplogic.multicast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fennolor.logic.sbxapplogic.SbxConnectionManager;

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

/** Discovery and the LUCI link against the stand-in Wi-Fi speaker on loopback. */
@RunWith(RobolectricTestRunner.class)
public class WifiSpeakerTest {
    private WifiSpeaker speaker;
    private SbxConnectionManager connectionManager;

    @Before
    public void startSpeaker() throws Exception {
        speaker = new WifiSpeaker("Living Room", "SONIC_CARRIER_1");
        // The discovery port is read from lssdpPort after start, not taken from these arguments.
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
        // The node appears only once the speaker's reply has been delivered on the main looper, so
        // the test polls for it.
        awaitTrue(() -> LSSDPNodeDB.getInstance().findNodeByIp("127.0.0.1") != null);
        LSSDPNodes node = LSSDPNodeDB.getInstance().findNodeByIp("127.0.0.1");
        assertEquals("Living Room", node.getFriendlyName());
        assertEquals("SONIC_CARRIER_1", node.getConcurrentSsid());
        awaitTrue(() -> LUCIControl.luciSocketMap.get("127.0.0.1") != null
                && LUCIControl.luciSocketMap.get("127.0.0.1").getSocket() != null);
    }

    /** Runs the main looper, where the app's bus delivers the speaker's packets, until the condition holds. */
    private static void awaitTrue(Callable<Boolean> condition) throws Exception {
        // At most 100 rounds, each running the main looper for 100 ms and sleeping 50 ms of real
        // time so other threads can progress. That gives roughly five seconds of wall time.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // A condition that never held fails here as an assertion instead of passing silently.
        assertTrue(condition.call());
    }
}
