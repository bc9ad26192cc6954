package com.fennolor.apps.sbconnect;

import static standin.Host.await;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.MusicHistory.MusicHistoryManager;
import com.fennolor.logic.sbxapplogic.SbxDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.BluzSpeaker;
import standin.BluzSpeakerLink;
import standin.SbxSpeaker;
import standin.SbxSpeakerLink;
import standin.ShadowSpeakerSocket;

@RunWith(RobolectricTestRunner.class)
public class RecentFragmentTest {

    /** The home screen lists, as a card, a track that was played from the speaker's card. */
    @Test
    public void homeCardsListThePlayedTrack() throws Exception {
        String address = "00:02:3C:B1:00:01";
        BluzSpeaker.attach(address);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The history entry is recorded before the speaker is picked; its device name matches the
        // name given to select.
        MusicHistoryManager.recordPlayback(activity, "Song", "Artist", 7, 0x01, "Song.mp3", "Creative iRoar Go",
                "", "Album", 0, "");
        BluzSpeakerLink.select("Creative iRoar Go", address); // the user picks it in the speaker list
        View home = activity.findViewById(R.id.main_container);
        // Searches the whole main container, since the card may sit anywhere under it.
        await(() -> shows(home, "Song"));
    }

    /**
     * The Katana's home shows its source cards as it opens, lit as the speaker reports them available, and
     * Shuffle All with its drive in; each tapped card switches the speaker.
     */
    @Test
    @Config(shadows = ShadowSpeakerSocket.class, instrumentedPackages = "standin")
    public void katanaCardsSwitchTheSpeaker() throws Exception {
        // The speaker is attached before launch. The class-level Config shadows the socket and
        // instruments the standin package so the shadow applies to it.
        final SbxSpeaker speaker = SbxSpeakerLink.attach();
        MainActivity activity = SbxSpeakerLink.launch();
        final RecyclerView cards = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // AUX In and USB Audio must be lit; Bluetooth and Shuffle All only need to be present.
        await(() -> card(cards, "Bluetooth") != null && lit(card(cards, "AUX In")) && lit(card(cards, "USB Audio"))
                && card(cards, "Shuffle All") != null);

        card(cards, "AUX In").performClick();
        // the user taps on once the app shows the switch (its AUX player), not as the speaker switches
        await(() -> speaker.mode == SbxSpeaker.MODE_AUX
                && activity.getSupportFragmentManager().findFragmentById(R.id.nowplaying_container) instanceof AUXPlaybackFragment);
        card(cards, "Bluetooth").performClick();
        await(() -> speaker.mode == SbxSpeaker.MODE_BLUETOOTH);
    }

    /**
     * Only rows the RecyclerView has laid out are searched, so a card scrolled off screen gives
     * null.
     */
    private static View card(RecyclerView cards, String title) {
        for (int i = 0; i < cards.getChildCount(); i++) {
            TextView name = (TextView) cards.getChildAt(i).findViewById(R.id.music_name);
            if (name != null && title.contentEquals(name.getText())) {
                return cards.getChildAt(i);
            }
        }
        return null;
    }

    /** From the home screen: with the speaker's line-in ready, the AUX In card switches it there. */
    @Test
    public void auxInCardSwitchesTheSpeakerToItsLineIn() throws Exception {
        String address = "00:02:3C:B1:00:05";
        final BluzSpeaker speaker = BluzSpeaker.attach(address);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BluzSpeakerLink.select("Creative iRoar Go", address); // the user picks it in the speaker list
        final RecyclerView cards = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // A one-element array because the lambda can only capture effectively final locals; it
        // keeps a found card across rounds.
        final View[] aux = {null};
        await(() -> {
            for (int i = 0; i < cards.getChildCount(); i++) {
                // Keeps the earlier value when no row shows AUX In this round, so a card found
                // before a scroll is not lost.
                aux[0] = shows(cards.getChildAt(i), "AUX In") ? cards.getChildAt(i) : aux[0];
            }
            // Each round scrolls 100 px, so cards below the fold get laid out over later rounds.
            cards.scrollBy(0, 100); // down to the source cards
            return aux[0] != null;
        });
        aux[0].performClick();
        await(() -> speaker.mode == 3);
    }

    /**
     * A null card, a hidden face or any alpha below exactly 1 counts as not lit.
     */
    private static boolean lit(View card) {
        View face = card == null ? null : card.findViewById(R.id.card_view_recent);
        return face != null && face.getVisibility() == View.VISIBLE && face.getAlpha() == 1;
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
