/*
 * Walks from the drawer's Connection row to the speaker list's add row, then the first model in
 * the model list, and checks the main container's fragment class name after each step. It ends by
 * checking that the guide's button starts an activity with the Bluetooth settings action.
 */
package com.fennolor.apps.sbconnect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.Host;

/** From the "add" row of the speaker list, which the drawer's Connection row opens, the pairing guide for a chosen model opens Bluetooth settings. */
@RunWith(RobolectricTestRunner.class)
public class AddBluetoothSpeakerFragmentTest {

    @Test
    public void addRowLeadsToBluetoothSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.tapDrawerRow(activity, "connection");
        ShadowLooper.idleMainLooper();

        ListView list = (ListView) activity.findViewById(R.id.connection_list);
        int add = 0;
        // Skips any item that is not a Cursor and stops at the first row whose column 1 equals the
        // add_speaker string; with no such row getItem eventually fails past the end.
        while (!(list.getAdapter().getItem(add) instanceof Cursor) || !activity.getString(R.string.add_speaker)
                .equals(((Cursor) list.getAdapter().getItem(add)).getString(1))) { // the row's DeviceName
            add++;
        }
        // Clicks by position only, with no view.
        list.performItemClick(null, add, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("AddNewSpeakerFragment", screenOf(activity));

        ListView models = (ListView) activity.findViewById(R.id.speakerlist_MainList);
        models.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("AddBluetoothSpeakerFragment", screenOf(activity));

        activity.findViewById(R.id.button1).performClick();
        // Robolectric records the started intent instead of launching it, so its action can be
        // read back.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * Comparing simple names keeps the asserts as strings; an empty container makes getClass
     * throw.
     */
    private static String screenOf(MainActivity activity) {
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        return screen.getClass().getSimpleName();
    }
}
