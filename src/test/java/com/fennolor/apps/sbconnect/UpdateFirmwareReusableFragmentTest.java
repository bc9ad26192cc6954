package com.fennolor.apps.sbconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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

/**
 * A Muvo 2 with old firmware (its address lacks the 00:02:3C prefix) playing through the phone
 * makes the speaker list show the update instructions; "done" turns the reminder off and closes them.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateFirmwareReusableFragmentTest {

    @Test
    public void oldMuvo2GetsTheInstructionsAndDoneStopsTheReminder() throws Exception {
        // The address lacks the prefix named in the class comment, which marks this MUVO 2 as
        // having old firmware.
        SbxSpeakerLink.attach(new SbxSpeaker("Creative MUVO 2", "11:22:33:44:55:66", 0));
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // With the reminder on, the connection row opens the instructions instead of the
        // connection screen.
        Host.tapDrawerRow(activity, "connection");
        await(() -> screenOf(activity) instanceof UpdateFirmwareReusableFragment);
        TextView step1 = (TextView) screenOf(activity).getView().findViewById(R.id.step1);
        assertEquals(activity.getString(R.string.update_muvo_firmware_step1), step1.getText().toString());

        screenOf(activity).getView().findViewById(R.id.btnDone).performClick();
        await(() -> screenOf(activity) instanceof ConnectionFragment);
        // Done clears the stored reminder, so the instructions are not offered again.
        assertFalse(PreferencesUtils.getFirmwareReusable(activity));
    }

    /**
     * A Chrono whose firmware (1.05) is older than the update server's file (1.06) gets, once, the
     * Chrono instructions with the file's download link.
     */
    @Test
    @Config(instrumentedPackages = {"standin", "chrono"}) // a sandbox of its own, as the app's singletons are process-wide
    public void oldChronoGetsTheServedDownloadLinkOnce() throws Exception {
        String address = "00:02:3C:C1:00:01";
        // "105" is firmware 1.05, older than the served 1.06.
        BluzSpeaker.attach(address).firmwareVersion = "105";
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BluzSpeakerLink.select("Creative Chrono", address); // the user picks it in the speaker list

        await(() -> screenOf(activity) instanceof UpdateFirmwareReusableFragment);
        TextView step2 = (TextView) screenOf(activity).getView().findViewById(R.id.step2);
        URLSpan[] links = ((Spanned) step2.getText()).getSpans(0, step2.length(), URLSpan.class);
        // links[0] is the first URLSpan in step 2. If step 2 has no link, this line throws instead
        // of failing the assert.
        assertEquals("http://localhost/firmwareupgrade/firmware_1.06.zip", links[0].getURL());
        for (int i = 0; i < 100; i++) { // the connect's later device info asks for no second notice
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // Counts back-stack entries named after the notice fragment; a count of 2 would mean the
        // later device info pushed a second notice.
        FragmentManager fm = activity.getSupportFragmentManager();
        int notices = 0;
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            notices += UpdateFirmwareReusableFragment.class.getName().equals(fm.getBackStackEntryAt(i).getName()) ? 1 : 0;
        }
        assertEquals(1, notices);
    }

    private static Fragment screenOf(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * Up to 500 rounds of 10 ms looper time plus a 10 ms sleep, about 5 s of real time. It then
     * asserts, so a timeout fails on the condition's last value.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
