/*
 * Runs a WifiSpeaker locally and points ScanThread's static search address and port at it. It then
 * starts discovery, sets the picked node as the current device and waits for the LUCI connection.
 * Next it records a play in the music history, shows QuickPlayFragment and polls the list until
 * the track's path and artist appear as text. The finally block stops discovery and the speaker
 * even when a wait fails.
 */
package com.fennolor.apps.sbconnect;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.MusicHistory.MusicHistoryManager;
import com.fennolor.logic.sbxapplogic.SbxConnectionManager;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.multicast.ScanThread;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.WifiSpeaker;

/** Quick play lists the tracks played over Wi-Fi on the current speaker. */
@RunWith(RobolectricTestRunner.class)
public class QuickPlayFragmentTest {

    @Test
    public void listsTheWifiTrackThatWasPlayed() throws Exception {
        WifiSpeaker speaker = new WifiSpeaker("Living Room", "SONIC_CARRIER_1");
        speaker.start(0, 0);
        ScanThread.searchAddress = "127.0.0.1";
        // Read after start, so the search uses the port the speaker object reports once it is
        // running.
        ScanThread.searchPort = speaker.lssdpPort;
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        try {
            // The test instance is the discovery owner; the same object is passed to
            // stopLibreDiscovery below.
            SbxConnectionManager.getInstance(activity).startLibreDiscovery(this, false);
            SbxConnectionManager.Device node = new SbxConnectionManager.Device(); // picked in the speaker list
            node.type = 3;
            node.name = "X-Fi Sonic Carrier";
            node.address = "127.0.0.1";
            AppServices.getInstance().getDeviceManager().setDevice(new SbxDevice(node), true);
            await(() -> SbxConnectionManager.getInstance(activity).isLuciConnected());
            // The entry names node.name as its device, the same name set on the picked node above.
            MusicHistoryManager.addMusicHistory(activity, "Song", "Artist", 7, 0x1c, "/music/song.mp3",
                    node.name, "audio/mpeg", "Album", "Spotify", "http://host/song.mp3");

            MainActivity.showFragment(activity, R.id.main_container, new QuickPlayFragment(), "quickplay", 0);
            await(() -> {
                RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view_quickplay);
                // The list is null until the fragment's view is inflated. The check requires both
                // the path and the artist to appear somewhere in it.
                return list != null && shows(list, "/music/song.mp3") && shows(list, "Artist");
            });
        } finally {
            SbxConnectionManager.getInstance(activity).stopLibreDiscovery(this);
            speaker.stop();
        }
    }

    /**
     * Depth-first search over the view tree. contentEquals compares the CharSequence as text, so a
     * styled text still matches.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * At most 100 rounds, each advancing the looper clock by 100 ms and sleeping 50 ms. That gives
     * about 5 s of real time and 10 s of looper time before giving up.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // Evaluates the condition once more, so a wait that ran out fails the test here instead of
        // returning quietly.
        assertTrue(condition.getAsBoolean());
    }
}
