/*
 * Opens the source list from the drawer, waits until it has an adapter and an AUX entry can be
 * found, taps that row and waits until the simulated speaker reports AUX mode.
 */
package com.fennolor.apps.sbconnect;

import static standin.Host.await;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Host;
import standin.SbxSpeaker;
import standin.SbxSpeakerLink;
import standin.ShadowSpeakerSocket;

/** The source list, which the drawer's Source row opens, offers the speaker's inputs, and tapping one switches the speaker to it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSpeakerSocket.class, instrumentedPackages = "standin")
public class SourceFragmentTest {

    @Test
    public void tappingAnInputSwitchesTheSpeaker() throws Exception {
        final SbxSpeaker speaker = SbxSpeakerLink.attach();
        MainActivity activity = SbxSpeakerLink.launch();

        Host.tapDrawerRow(activity, "source");
        await(() -> activity.findViewById(R.id.lvSource) != null);
        final ListView list = (ListView) activity.findViewById(R.id.lvSource);
        await(() -> list.getAdapter() != null && auxPosition() >= 0);

        // The index from auxPosition is used directly as the list row, so this relies on the rows
        // following the order of SourcePage.valueList.
        list.performItemClick(null, auxPosition(), 0);
        await(() -> speaker.mode == SbxSpeaker.MODE_AUX);
    }

    /**
     * Converts each SourcePage.valueList value to a device mode id and returns the first index
     * whose mode is AUX, or -1 when none is, which keeps the earlier wait polling.
     */
    private static int auxPosition() {
        for (int i = 0; i < SbxCardsManager.SourcePage.valueList.size(); i++) {
            if (SbxCardsManager.getDeviceModeId((int) SbxCardsManager.SourcePage.valueList.get(i)) == SbxSpeaker.MODE_AUX) {
                return i;
            }
        }
        return -1;
    }
}
