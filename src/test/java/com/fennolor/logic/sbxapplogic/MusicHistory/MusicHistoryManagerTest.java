package com.fennolor.logic.sbxapplogic.MusicHistory;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MusicHistoryManagerTest {
    @Test
    public void quickPlayListsTheWifiTrackThatWasPlayed() {
        Context context = RuntimeEnvironment.getApplication();
        String speaker = "X-Fi Sonic Carrier";

        // The same track played twice is one history entry.
        for (int i = 0; i < 2; i++) {
            MusicHistoryManager.addMusicHistory(context, "Song", "Artist", 7, 0x1c, "/music/song.mp3",
                    speaker, "audio/mpeg", "Album", "Spotify", "http://host/song.mp3");
        }

        String[][] rows = MusicHistoryManager.getHistoryDetails("'" + speaker + "'", context, 30, 4);
        assertEquals(1, MusicHistoryManager.getHistoryCount("'" + speaker + "'", 4, context));
        assertEquals("/music/song.mp3", rows[0][0]);
        assertEquals("Artist", rows[0][1]);
        assertEquals("7", rows[0][2]);
        assertEquals("http://host/song.mp3", rows[0][6]);
    }
}
