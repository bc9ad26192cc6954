package com.fennolor.logic.sbxapplogic.MusicLibrary;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.fennolor.logic.sbxapplogic.MusicPlaylistItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MusicLibraryDatabaseTest {

    private static MusicPlaylistItem track(int id, String fileName) {
        MusicPlaylistItem item = new MusicPlaylistItem();
        item.id = id;
        item.fileName = fileName;
        item.title = fileName;
        return item;
    }

    @Test
    public void searchFindsTheLoadedTrackWithItsIndexAndSource() {
        MusicLibraryDatabase db = new MusicLibraryDatabase(RuntimeEnvironment.getApplication()).open();
        int sd = DeviceSourceDefinition.MODES.SD_1.getValue();
        // A list still loading has empty slots
        db.saveItems("Chrono", sd, Arrays.asList(track(1, "Intro.mp3"), null, track(3, "Love Song.mp3")));
        db.saveItems("Chrono", sd, Arrays.asList(track(2, "Other.mp3"), track(7, "Love Song.mp3")));

        ArrayList<MusicPlaylistItem> hits = db.queryItems("'%love%'");
        db.close();

        assertEquals(1, hits.size());
        assertEquals(7, hits.get(0).id);
        assertEquals(String.valueOf(sd), hits.get(0).source);
    }
}
