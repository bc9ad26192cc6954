package com.fennolor.apps.sbconnect;

import static standin.Host.await;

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

/** J09: the home screen lists, as a card, a track that was played from the speaker's card. */
@RunWith(RobolectricTestRunner.class)
public class RecentFragmentTest {

    @Test
    public void homeCardsListThePlayedTrack() throws Exception {
        String address = "00:02:3C:B1:00:01";
        BluzSpeaker.attach(address);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MusicHistoryManager.recordPlayback(activity, "Song", "Artist", 7, 0x01, "Song.mp3", "Creative iRoar Go",
                "", "Album", 0, "");
        BluzSpeakerLink.select("Creative iRoar Go", address); // the user picks it in the speaker list
        View home = activity.findViewById(R.id.main_container);
        await(() -> shows(home, "Song"));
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
