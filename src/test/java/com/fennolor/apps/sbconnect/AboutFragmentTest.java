package com.fennolor.apps.sbconnect;

import static org.junit.Assert.assertEquals;
import static standin.Host.await;

import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.BluzSpeaker;
import standin.BluzSpeakerLink;
import standin.Host;
import standin.SbxSpeaker;
import standin.SbxSpeakerLink;
import standin.ShadowSpeakerSocket;

/** The About screen shows the app's version and, once a speaker is connected, the speaker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSpeakerSocket.class, instrumentedPackages = "standin")
public class AboutFragmentTest {

    @Test
    public void showsVersionAndConnectedSpeaker() throws Exception {
        SbxSpeaker speaker = SbxSpeakerLink.attach();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // await polls until the device manager reports a remote connection, so the speaker section
        // is checked only once it can be filled.
        await(() -> AppServices.getInstance().getDeviceManager().isRemoteConnected());

        open(activity, "about");

        // The expected line is built from the installed versionName through the same format
        // string, so the check holds for any version.
        String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        assertEquals(activity.getString(R.string.version_number, versionName),
                ((TextView) activity.findViewById(R.id.app_version)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.about_speaker).getVisibility());
        assertEquals(speaker.name, ((TextView) activity.findViewById(R.id.about_speaker_title)).getText().toString());
    }

    /**
     * A Chrono as new as the production server's file (1.06) gets no update notice; after eight
     * taps on About's icon the next connect reads the staging server, whose newer file it is told of.
     */
    @Test
    @Config(instrumentedPackages = {"standin", "staging"}) // a sandbox of its own, as the app's singletons are process-wide
    public void eightTapsSwitchTheUpdateServerOfTheNextCheck() throws Exception {
        BluzSpeaker.attach("00:02:3C:C2:00:01").firmwareVersion = "106";
        BluzSpeaker.attach("00:02:3C:C2:00:02").firmwareVersion = "106";
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final SbxDeviceManager deviceManager = AppServices.getInstance().getDeviceManager();
        final SbxDevice device = deviceManager.getCurrentDevice();
        BluzSpeakerLink.select("Creative Chrono", "00:02:3C:C2:00:01"); // the user picks it in the speaker list
        // Waiting for the parsed version as well as the connection means the first check has run
        // before About opens.
        await(() -> deviceManager.isRemoteConnected() && "1.06".equals(device.firmwareVersion));

        open(activity, "about");
        for (int i = 0; i < 8; i++) {
            activity.findViewById(R.id.app_icon).performClick();
        }
        // Selecting a second address makes a fresh connect, the first check after the taps.
        BluzSpeakerLink.select("Creative Chrono", "00:02:3C:C2:00:02");

        // The update screen appears asynchronously after the connect, hence the poll rather than a
        // single assert.
        await(() -> screenOf(activity) instanceof UpdateFirmwareReusableFragment);
        TextView step2 = (TextView) screenOf(activity).getView().findViewById(R.id.step2);
        // The link is read from the URLSpan spans of the step-two text, and links[0] expects at
        // least one.
        URLSpan[] links = ((Spanned) step2.getText()).getSpans(0, step2.length(), URLSpan.class);
        assertEquals("http://localhost/stage/firmwareupgrade/firmware_1.07.zip", links[0].getURL());
    }

    /**
     * Idling the main looper after the tap lets the drawer's fragment transaction run before
     * callers look up its views.
     */
    private static void open(MainActivity activity, String key) {
        Host.tapDrawerRow(activity, key);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns whatever fragment the main container holds, or null if it holds none.
     */
    private static Fragment screenOf(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }
}
