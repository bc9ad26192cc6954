package com.fennolor.apps.sbconnect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.Host.await;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolor.apps.sbconnect.SbxDrawerManager.NavDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;

import standin.Host;
import standin.SbxSpeakerLink;
import standin.ShadowSpeakerSocket;

/**
 * Only the Katana test adds the socket shadow and instruments the standin package.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDrawerTest {

    /**
     * Idles the main looper first so the fragment transaction posted by the click has run. It
     * returns only the simple class name, so two keys can share a screen, as sdcard and usbdrive
     * do.
     */
    private static String screenOf(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container).getClass().getSimpleName();
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the host runs the service that the activity starts
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        // Robolectric only records the start request, so the recorded intent is run by hand:
        // created, then given one start command.
        Robolectric.buildService(MainService.class, service).create().startCommand(0, 1);
        // Expected screen per drawer key; a key missing here gives null and fails its row's
        // assert.
        HashMap<String, String> screens = new HashMap<String, String>();
        screens.put("home", "RecentFragment");
        screens.put("source", "SourceFragment");
        screens.put("sdcard", "MusicFolderListFragment");
        screens.put("usbdrive", "MusicFolderListFragment");
        screens.put("sbxeffects", "SbxProfileFragment");
        screens.put("connection", "ConnectionFragment");
        screens.put("settings", "SpeakerSettingsFragment");
        screens.put("about", "AboutFragment");

        // The drawer of the speaker last used offline holds these keys.
        ListView drawer = (ListView) activity.findViewById(R.id.navdrawer_list);
        // Title rows are skipped by position; each other row is clicked with the list's own id.
        for (int i = 0; i < drawer.getCount(); i++) {
            if (!NavDrawer.isTitleItem(i)) {
                drawer.performItemClick(null, i, drawer.getItemIdAtPosition(i));
                // itemKeys and itemTitleIds are indexed by drawer position, the same index the
                // ListView uses.
                assertEquals(screens.get(NavDrawer.itemKeys.get(i)), screenOf(activity));
                assertEquals(activity.getString(NavDrawer.itemTitleIds.get(i)),
                        ((TextView) activity.findViewById(R.id.apptitle1)).getText().toString());
            }
        }
    }

    /** A connected Katana gets the BlasterX drawer, whose BlasterX Experience row opens its profile slots. */
    @Test
    @Config(shadows = ShadowSpeakerSocket.class, instrumentedPackages = "standin")
    public void katanaDrawerReachesTheModifiableProfiles() throws Exception {
        SbxSpeakerLink.attach();
        MainActivity activity = SbxSpeakerLink.launch();
        // The exact keys and order, title_ entries included, so any moved, added or dropped row
        // fails here.
        assertEquals(Arrays.asList("home", "source", "title_music", "usbdrive", "title_sounding", "sbxeffects",
                "title_setup", "connection", "title_NULL", "settings", "about"), NavDrawer.itemKeys);

        Host.tapDrawerRow(activity, "sbxeffects");
        assertEquals("SbxModifiableProfileFragment", screenOf(activity));
        assertEquals(activity.getString(R.string.blasterx_experience),
                ((TextView) activity.findViewById(R.id.apptitle1)).getText().toString());
        // Slots arrive later, so the recycler is looked up again on each poll; a null view just
        // means polling goes on.
        await(() -> {
            RecyclerView slots = (RecyclerView) activity.findViewById(R.id.installed_profile_recycler_view);
            return slots != null && slots.getChildCount() == 4;
        });
    }
}
