/*
 * Each test attaches a speaker object from the standin package, builds MainActivity and drives
 * MainService by hand. Robolectric records a service start without running it, so each test takes
 * the recorded intent and feeds it to a ServiceController via create() and startCommand.
 * Background replies arrive asynchronously, so every outcome is polled with await rather than
 * asserted at once. The outcomes are the foreground notification's title, its return after a
 * screen-on broadcast, a mini player tap reaching the speaker, and a firmware notice whose intent
 * opens the update screen.
 */
package com.fennolor.apps.sbconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static standin.Host.await;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import standin.BluzSpeaker;
import standin.BluzSpeakerLink;
import standin.SbxSpeaker;
import standin.SbxSpeakerLink;
import standin.ShadowSpeakerSocket;

/** With the speaker connected, the service keeps a notification naming it in the foreground. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSpeakerSocket.class, instrumentedPackages = "standin")
public class MainServiceTest {

    @Test
    public void notificationNamesTheConnectedSpeaker() throws Exception {
        // The speaker is attached before the activity is built, so it is present when the activity
        // and service start.
        SbxSpeaker speaker = SbxSpeakerLink.attach();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This is the intent the activity passed to startService; Robolectric only records it.
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        // Flags 0 and start id 1; later starts fed to the same service use id 2.
        final MainService service = Robolectric.buildService(MainService.class, started).create().startCommand(0, 1).get();

        // The foreground notification is posted after work that completes off the test thread, so
        // the test polls for it.
        await(() -> shadowOf(service).getLastForegroundNotification() != null);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(speaker.name, notification.extras.getString(Notification.EXTRA_TITLE));
    }

    /** A service restarted while the speaker stays connected shows the notification again at screen-on. */
    @Test
    @Config(instrumentedPackages = {"standin", "restart"}) // a sandbox of its own, as the app's singletons are process-wide
    public void screenOnBringsTheNotificationBackAfterARestart() throws Exception {
        SbxSpeakerLink.attach();
        MainActivity activity = SbxSpeakerLink.launch();
        ShadowApplication application = shadowOf(activity.getApplication());
        // Drops the start the activity queued, so the getNextStartedService call after the
        // broadcast returns only the start that the screen-on handling queues.
        application.clearStartedServices();
        settle();
        // Created without startCommand, so onStartCommand has not run; the assertion below checks
        // that creation alone posts no foreground notification.
        ServiceController<MainService> restarted = Robolectric.buildService(MainService.class).create();
        settle();
        assertNull(shadowOf(restarted.get()).getLastForegroundNotification());

        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Runs the broadcast receiver on the main looper; the start it queues is then delivered to
        // the same controller with start id 2.
        ShadowLooper.idleMainLooper();
        restarted.withIntent(application.getNextStartedService()).startCommand(0, 2);
        await(() -> shadowOf(restarted.get()).getLastForegroundNotification() != null);
    }

    /** The notification's mini player pauses a Bluz speaker that plays its card. */
    @Test
    @Config(instrumentedPackages = {"standin", "miniplayer"})
    public void miniPlayerPausesTheCardOfABluzSpeaker() throws Exception {
        // The same address is used for attach and for select, so the selection reaches this
        // speaker.
        String address = "00:02:3C:C0:00:01";
        BluzSpeaker speaker = BluzSpeaker.attach(address);
        speaker.mode = 1;
        speaker.select(1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowApplication application = shadowOf(activity.getApplication());
        ServiceController<MainService> service = Robolectric.buildService(MainService.class, application.getNextStartedService()).create().startCommand(0, 1);
        BluzSpeakerLink.select("Creative Chrono", address); // the user picks it in the speaker list
        // The title alone is not enough: the mini player lives in contentView, so the wait also
        // requires contentView to be set.
        await(() -> shadowOf(service.get()).getLastForegroundNotification() != null
                && shadowOf(service.get()).getLastForegroundNotification().contentView != null);

        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // RemoteViews.apply inflates the notification layout into real views under a FrameLayout
        // parent, so performClick on the play/pause button sends the button's intent, which
        // Robolectric records as a service start.
        notification.contentView.apply(activity.getApplication(), new FrameLayout(activity.getApplication())).findViewById(R.id.miniplayer_playpause).performClick();
        // Drains every recorded start in order; the loop ends when getNextStartedService returns
        // null.
        for (Intent next; (next = application.getNextStartedService()) != null; ) { // the host runs the starts in turn, the tap's last
            service.withIntent(next).startCommand(0, 2);
        }
        // Pausing shows up on the speaker object as playState 2.
        await(() -> speaker.playState == 2);
    }

    /**
     * An SBX speaker with older firmware (1.2.03) than the update server's file (1.06) gets the
     * update notification, which opens the firmware update screen.
     */
    @Test
    @Config(instrumentedPackages = {"standin", "update"})
    public void sbxSpeakerWithAnUpdateGetsTheNoticeThatOpensTheUpdateScreen() throws Exception {
        SbxSpeakerLink.attach();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowApplication application = shadowOf(controller.get().getApplication());
        ServiceController<MainService> service = Robolectric.buildService(MainService.class, application.getNextStartedService()).create().startCommand(0, 1);
        // Polls the current device until its firmware update count is above zero, meaning the
        // check has found the newer file.
        await(() -> AppServices.getInstance().getDeviceManager().getCurrentDevice().firmwareUpdateCount > 0);
        service.withIntent(application.getNextStartedService()).startCommand(0, 2); // the check asks the service to notify
        final NotificationManager notifications = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // The same id is used below to read the notification back.
        await(() -> shadowOf(notifications).getNotification(836868869) != null);

        // getSavedIntent unwraps the Intent inside the PendingIntent. newIntent delivers it to the
        // running activity through onNewIntent, as a tap on the notice would.
        Intent open = shadowOf(shadowOf(notifications).getNotification(836868869).contentIntent).getSavedIntent();
        controller.newIntent(open);
        await(() -> controller.get().getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof UpdateFirmwareFragment);
    }

    /** Lets the speaker's replies to the connect's requests come in, for a second. */
    private static void settle() throws InterruptedException {
        // 100 rounds, each advancing the looper clock by 10 ms and sleeping 10 ms of real time.
        // The sleep lets work on other threads post its replies, and the idle then runs them on
        // the main thread.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
