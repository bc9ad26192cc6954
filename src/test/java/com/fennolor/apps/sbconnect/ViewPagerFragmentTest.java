/*
 * Checks that the pager screen opens on the page that matches the connected speaker's mode, and
 * that moving the pager to another page changes the speaker's mode. The speaker is attached and
 * set to mode 1 before the activity starts. The test waits until the device manager reports both
 * the link and that mode. Only then does it swap the pager fragment in, so the starting page is
 * compared against mode 1.
 */
package com.fennolor.apps.sbconnect;

import static org.junit.Assert.assertEquals;
import static standin.Host.await;

import android.support.v4.view.ViewPager;

import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.BluzSpeaker;
import standin.BluzSpeakerLink;

/** The pager opens on the player page of the speaker's mode, and swiping switches the speaker. */
@RunWith(RobolectricTestRunner.class)
public class ViewPagerFragmentTest {

    @Test
    public void opensOnTheModesPageAndSwipingSwitchesTheSpeaker() throws Exception {
        String address = "00:02:3C:B1:00:02";
        final BluzSpeaker speaker = BluzSpeaker.attach(address);
        speaker.mode = 1; // playing from its card
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final SbxDeviceManager deviceManager = AppServices.getInstance().getDeviceManager();
        BluzSpeakerLink.select("Creative iRoar Go", address); // the user picks it in the speaker list
        // Both conditions must hold before the pager is created, so the expected page 1 comes from
        // mode 1 and not from an earlier value.
        await(() -> deviceManager.isRemoteConnected() && deviceManager.getCurrentDevice().activeDeviceMode == 1);

        ViewPagerFragment pager = new ViewPagerFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.main_container, pager).commitNow();
        // commitNow adds the pager at once, but the playback fragment in main_fragment2 appears
        // later, so the test waits for it before reading the page.
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment2) instanceof SDPlaybackFragment);
        ViewPager pages = (ViewPager) pager.getView().findViewById(R.id.viewPager);
        // Page index 1 matches the speaker's mode 1.
        assertEquals(1, pages.getCurrentItem());

        // Selecting page 3 has to reach the speaker as mode 3, and await gives that change time to
        // arrive.
        pages.setCurrentItem(3);
        await(() -> speaker.mode == 3);
    }
}
