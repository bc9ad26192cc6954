/*
 * Caches two card lists of the current SbxDeviceManager device through
 * BluzSocket.saveMusicListToCache, both under 1. It then checks that SbxRemoteManager.loadList
 * finds only the matching track of the second list. The test refills the device's playlist before
 * each save, and the search runs over what those saves cached.
 */
package com.fennolor.logic.sbxapplogic.MusicLibrary;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.fennolor.lib.protocolmgr.CtProtocolMgr;
import com.fennolor.logic.sbxapplogic.BluzSocket;
import com.fennolor.logic.sbxapplogic.MusicPlaylistItem;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.vendor.sbx.SbxRemoteManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/** The card's track list, once loaded, is what the search finds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MusicSearchTest {

    /**
     * Sets the title to the file name as well, so either field holds the same text.
     */
    private static MusicPlaylistItem track(int id, String fileName) {
        MusicPlaylistItem item = new MusicPlaylistItem();
        item.id = id;
        item.fileName = fileName;
        item.title = fileName;
        return item;
    }

    @Test
    public void searchFindsTheTrackOfTheLastLoadedCardList() {
        Context context = RuntimeEnvironment.getApplication();
        SbxDevice device = SbxDeviceManager.getInstance().getCurrentDevice();
        device.name = "Chrono";
        BluzSocket socket = new BluzSocket(context, new CtProtocolMgr());
        // A list still loading has empty slots
        device.musicPlaylist.addAll(Arrays.asList(track(1, "Intro.mp3"), null, track(3, "Love Song.mp3")));
        // Saving must cope with the null slot in the middle; an exception here fails the test.
        socket.saveMusicListToCache(1);
        device.musicPlaylist.clear();
        device.musicPlaylist.addAll(Arrays.asList(track(2, "Other.mp3"), track(7, "Love Song.mp3")));
        // Both lists hold a Love Song.mp3, with ids 3 and 7. A single hit with id 7 shows that the
        // second save under 1 replaced the first list rather than adding to it.
        socket.saveMusicListToCache(1);

        // The pattern carries its own quotes and % wildcards and a lowercase love, yet it must
        // match Love Song.mp3.
        ArrayList<MusicPlaylistItem> hits = new SbxRemoteManager().loadList(context, "'%love%'");

        assertEquals(1, hits.size());
        assertEquals(7, hits.get(0).id);
        // A hit records its source as the decimal string of the SD_1 mode value.
        assertEquals(String.valueOf(DeviceSourceDefinition.MODES.SD_1.getValue()), hits.get(0).source);
    }
}
