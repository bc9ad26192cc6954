package com.fennolor.apps.sbconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.Host.await;
import static standin.Host.screen;

import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.BluzSpeaker;
import standin.BluzSpeakerLink;

/** A part of a title searched in the action bar lists the track from the speaker's card; tapping it plays it at once, with no failure toast. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultFragmentTest {

    @Test
    public void searchHitPlaysWithoutAFailureToast() throws Exception {
        String address = "00:02:3C:B1:00:06";
        final BluzSpeaker speaker = BluzSpeaker.attach(address);
        speaker.mode = 1; // on its card
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final SbxDeviceManager deviceManager = AppServices.getInstance().getDeviceManager();
        BluzSpeakerLink.select("Creative iRoar Go", address); // the user picks it in the speaker list
        final SbxDevice device = deviceManager.getCurrentDevice();
        await(() -> deviceManager.isRemoteConnected() && device.folderCount == 2); // the card's lists are loaded

        MenuItem search = ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("so wh", true); // a part of "So What"
        await(() -> screen(activity) instanceof SearchResultFragment && screen(activity).isResumed());
        ListView results = (ListView) screen(activity).getView().findViewById(R.id.search_MainList);
        // Exactly one hit, at position 0, which the next line taps.
        assertEquals(1, results.getCount());
        results.performItemClick(null, 0, 0);
        // Runs only the tasks queued now: the track must already be selected and the card's lists
        // not reloaded, with no delayed mode switch.
        ShadowLooper.idleMainLooper(); // the card is the mode already: no switch, no wait
        assertTrue(speaker.current == 2 && device.folderCount == 2);
        await(() -> speaker.playState == 1);
        // Two seconds of looper time pass so a delayed failure toast would have been posted before
        // the check.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(ShadowToast.getLatestToast() == null);
    }
}
