package com.fennolor.apps.sbconnect;

import static org.junit.Assert.assertEquals;
import static standin.Host.await;

import android.database.Cursor;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Host;
import standin.SbxSpeaker;
import standin.SbxSpeakerLink;
import standin.ShadowSpeakerSocket;

/** The speaker list, which the drawer's Connection row opens, shows the connected speaker first, and tapping it makes the speaker identify itself. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSpeakerSocket.class, instrumentedPackages = "standin")
public class ConnectionFragmentTest {

    @Test
    public void tappingTheConnectedSpeakerIdentifiesIt() throws Exception {
        final SbxSpeaker speaker = SbxSpeakerLink.attach();
        MainActivity activity = SbxSpeakerLink.launch();

        Host.tapDrawerRow(activity, "connection");
        await(() -> activity.findViewById(R.id.connection_list) != null);
        final ListView view = (ListView) activity.findViewById(R.id.connection_list);
        // Needs more than one entry, since the adapter holds a section header besides the
        // speaker's row.
        await(() -> view.getAdapter() != null && view.getAdapter().getCount() > 1);

        int first = 0;
        // Header positions yield a null item, so the first non-null position is the first speaker
        // row.
        while (view.getAdapter().getItem(first) == null) {
            first++; // past the section header
        }
        Cursor row = (Cursor) view.getAdapter().getItem(first);
        // Items are Cursor rows, read by column name; the connected speaker must be the first real
        // row.
        assertEquals(speaker.address, row.getString(row.getColumnIndex("DeviceAddress")));

        // Clicks by the same adapter index found above, so the speaker row is tapped and not the
        // header.
        view.performItemClick(null, first, 0);
        await(() -> speaker.lastIndication == 0x1); // Indication.INDICATIONTYPE.VOICE_PROMPT
    }
}
