/*
 * Drives the app's start under Robolectric and prints what it shows. start() attaches an
 * SbxSpeaker, launches MainActivity and waits for the connect, then runs the MainService the
 * activity asked for. It waits for the current device's firmware version, then walks the visible
 * views of the main container's fragment and of each drawer row, printing every non-empty text.
 * main() runs start() through JUnitCore so the class can be run as a program.
 */
package com.fennolor.apps.sbconnect;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import java.util.concurrent.TimeUnit;

import com.fennolor.logic.sbxapplogic.SbxDevice;

import standin.Host;
import standin.SbxSpeaker;
import standin.SbxSpeakerLink;
import standin.ShadowSpeakerSocket;


/**
 * The host's part of the start: the stand-in SBX speaker is made a bonded, A2DP-connected
 * Bluetooth device, Robolectric launches MainActivity, the app connects the speaker through its
 * own Bluetooth transport, and this prints what the screen shows.
 * Run with: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSpeakerSocket.class, instrumentedPackages = "standin")
public class StartExample {
    public static void main(String[] args) {
        // Running the class through JUnitCore uses its RobolectricTestRunner and the Config
        // shadows. Each failure's stack trace is printed, and the exit status is 0 only when every
        // test passed.
        Result result = new JUnitCore().run(StartExample.class);
        for (org.junit.runner.notification.Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws InterruptedException {
        SbxSpeaker speaker = SbxSpeakerLink.attach();
        // the app connects the speaker and handles the connect
        MainActivity activity = SbxSpeakerLink.launch();
        // the host runs the service that the activity starts
        Intent service = Shadows.shadowOf(activity.getApplication()).getNextStartedService();
        // Robolectric records startService without running it. Building the service from that
        // recorded intent runs its onCreate and onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(MainService.class, service).create().startCommand(0, 1);
        SbxDevice device = AppServices.getInstance().getDeviceManager().getCurrentDevice();
        // The firmware version arrives on the speaker's own thread. runUntil idles the main looper
        // in 10 ms steps for up to 30 s, and its result is not checked, so a version never
        // reported prints as null.
        Host.runUntil(() -> device.firmwareVersion != null);
        // One more second on the main looper lets work posted during the wait run, such as
        // fragment transactions committed after the connect.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        System.out.println("Speaker: " + speaker.name + " " + speaker.address + ", connected: "
                + AppServices.getInstance().getDeviceManager().isRemoteConnected()
                + ", firmware " + device.firmwareVersion);
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        System.out.println("Screen: " + (screen == null ? "none" : screen.getClass().getSimpleName()));
        System.out.println("Title: " + ((TextView) activity.findViewById(R.id.apptitle1)).getText());
        System.out.println("Texts:");
        if (screen != null && screen.getView() != null) {
            printTexts(screen.getView());
        }
        System.out.println("Drawer:");
        ListView drawer = (ListView) activity.findViewById(R.id.navdrawer_list);
        // A null convertView makes the adapter inflate each row fresh; the rows are only read, not
        // attached to the drawer.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            printTexts(drawer.getAdapter().getView(i, null, drawer));
        }
    }

    /**
     * Depth first; a view that is not VISIBLE stops the walk for its whole subtree, so the
     * children of a GONE or INVISIBLE group are skipped even when they are visible themselves.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
