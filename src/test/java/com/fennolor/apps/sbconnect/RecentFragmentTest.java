package com.fennolor.apps.sbconnect;

import static standin.Host.await;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.MusicHistory.MusicHistoryManager;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.BluzSpeaker;
import standin.BluzSpeakerLink;

/** The home screen's cards with a connected iRoar Go. */
@RunWith(RobolectricTestRunner.class)
public class RecentFragmentTest {

    /** J09: the home screen lists, as a card, a track that was played from the speaker's card. */
    @Test
    public void homeCardsListThePlayedTrack() throws Exception {
        String address = "00:02:3C:B1:00:01";
        BluzSpeaker.attach(address);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SbxCardsManager.init(activity); // as MainService does when it starts
        final SbxDeviceManager deviceManager = AppServices.getInstance().getDeviceManager();
        BluzSpeakerLink.select("Creative iRoar Go", address); // the user picks it in the speaker list
        await(() -> deviceManager.isRemoteConnected() && deviceManager.getRemoteManager().getFeatureFlags()[0]);
        MusicHistoryManager.recordPlayback(activity, "Song", "Artist", 7, 0x01, "Song.mp3", "Creative iRoar Go",
                "", "Album", 0, "");

        RecentFragment home = new RecentFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.main_container, home).commitNow();
        await(() -> shows(home.getView(), "Song"));
    }

    /** J10 from the home screen: with the speaker's line-in ready, the AUX In card switches it there. */
    @Test
    public void auxInCardSwitchesTheSpeakerToItsLineIn() throws Exception {
        String address = "00:02:3C:B1:00:05";
        final BluzSpeaker speaker = BluzSpeaker.attach(address);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SbxCardsManager.init(activity); // as MainService does when it starts
        BluzSpeakerLink.select("Creative iRoar Go", address); // the user picks it in the speaker list
        final RecyclerView cards = (RecyclerView) activity.findViewById(R.id.recycler_view);
        final View[] aux = {null};
        await(() -> {
            for (int i = 0; i < cards.getChildCount(); i++) {
                aux[0] = shows(cards.getChildAt(i), "AUX In") ? cards.getChildAt(i) : aux[0];
            }
            cards.scrollBy(0, 100); // down to the source cards
            return aux[0] != null;
        });
        aux[0].performClick();
        await(() -> speaker.mode == 3);
    }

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
}
