/*
 * Runs the subwoofer setup against a simulated speaker reached through the socket shadow: the
 * setup screen is opened directly, its Start Setup button is tapped once it shows that label, and
 * the test then waits for the progress text to read connected and for the speaker to count one
 * paired subwoofer.
 */
package com.fennolor.apps.sbconnect;

import static standin.Host.await;

import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.SbxSpeaker;
import standin.SbxSpeakerLink;
import standin.ShadowSpeakerSocket;

/** Start Setup links the speaker with a subwoofer that answers, and the wizard shows it connected. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSpeakerSocket.class, instrumentedPackages = "standin")
public class SetUpSubwooferFragmentTest {

    @Test
    public void startSetupPairsTheSubwoofer() throws Exception {
        final SbxSpeaker speaker = SbxSpeakerLink.attach();
        final MainActivity activity = SbxSpeakerLink.launch();

        // as the connection screen's menu opens it
        MainActivity.showFragment(activity, -1, new SetUpSubwooferFragment().setWizardMode(false),
                SetUpSubwooferFragment.class.getName(), R.string.nav_setup_subwoofer);
        // The button is polled until it exists and carries the start_setup text, so the click
        // lands on the setup action and not on a missing or differently labelled button.
        await(() -> activity.findViewById(R.id.btn_continue) != null
                && activity.getString(R.string.start_setup).equals(((Button) activity.findViewById(R.id.btn_continue)).getText().toString()));
        activity.findViewById(R.id.btn_continue).performClick();

        final TextView progress = (TextView) activity.findViewById(R.id.textView_progress);
        await(() -> activity.getString(R.string.connected).equals(progress.getText().toString()));
        // Both the screen's connected text and the speaker's own pairing count must hold, so a
        // wizard that only reports success without reaching the speaker fails here.
        await(() -> speaker.pairedSubwoofers == 1);
    }
}
