/*
 * Starts MainActivity under Robolectric with no speaker reachable and checks the home screen. The
 * checks cover which fragment fills the main container, the title text, the newest analytics hit
 * and the text on two of the home cards. The screenOf helper drains the main looper before it
 * reads the container, so fragment transactions queued during start-up are committed first.
 */
package com.fennolor.apps.sbconnect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Idles the main looper before the lookup because fragment commits and posted work are queued
     * on it. Without this, findFragmentById can still return null and getClass() would throw. It
     * returns only the simple class name, so the assertion compares plain strings.
     */
    private static String screenOf(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container).getClass().getSimpleName();
    }

    @Test
    public void startShowsHomeScreenAndReportsIt() {
        // setup() takes the activity through create, start and resume, so its fragments and views
        // exist before the checks.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("RecentFragment", screenOf(activity));
        assertEquals(activity.getString(R.string.nav_favorites),
                ((TextView) activity.findViewById(R.id.apptitle1)).getText().toString());
        // The visit goes to the usage analytics as a screen hit
        List<Map<String, String>> hits = ((SbxApplication) activity.getApplication())
                .getTracker(SbxApplication.TrackerName.APP_TRACKER).getHits();
        // Only the newest hit is read, so hits sent earlier in start-up do not affect the check.
        // Its "&cd" entry must read Dashboard.
        assertEquals("Dashboard", hits.get(hits.size() - 1).get("&cd"));
        // offline, the home shows the cards of the speaker last used: its shuffle and its profiles
        RecyclerView cards = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // getChildAt counts the views the RecyclerView has laid out, so indices 1 and 3 pick
        // laid-out rows. Children 0 and 2 are not checked.
        assertEquals("Shuffle All", ((TextView) cards.getChildAt(1).findViewById(R.id.music_name)).getText().toString());
        assertEquals("Neutral", ((TextView) cards.getChildAt(3).findViewById(R.id.music_name)).getText().toString());
    }
}
