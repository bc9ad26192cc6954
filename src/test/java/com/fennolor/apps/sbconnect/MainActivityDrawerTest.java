package com.fennolor.apps.sbconnect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolor.apps.sbconnect.SbxDrawerManager.NavDrawer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MainActivityDrawerTest {

    private static String screenOf(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container).getClass().getSimpleName();
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the host runs the service that the activity starts
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        Robolectric.buildService(MainService.class, service).create().startCommand(0, 1);
        HashMap<String, String> screens = new HashMap<String, String>();
        screens.put("home", "RecentFragment");
        screens.put("source", "SourceFragment");
        screens.put("usbdrive", "USBPlaybackFragment");
        screens.put("sbxeffects", "SbxModifiableProfileFragment");
        screens.put("connection", "ConnectionFragment");
        screens.put("settings", "SpeakerSettingsFragment");
        screens.put("about", "AboutFragment");

        // The drawer of the speaker last used offline holds these keys.
        ListView drawer = (ListView) activity.findViewById(R.id.navdrawer_list);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (!NavDrawer.isTitleItem(i)) {
                drawer.performItemClick(null, i, drawer.getItemIdAtPosition(i));
                assertEquals(screens.get(NavDrawer.itemKeys.get(i)), screenOf(activity));
                assertEquals(activity.getString(NavDrawer.itemTitleIds.get(i)),
                        ((TextView) activity.findViewById(R.id.apptitle1)).getText().toString());
            }
        }
    }
}
