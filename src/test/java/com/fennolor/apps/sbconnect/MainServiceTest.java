package com.fennolor.apps.sbconnect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.Host.await;

import android.app.Notification;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.SbxSpeaker;
import standin.SbxSpeakerLink;
import standin.ShadowSpeakerSocket;

/** J02: with the speaker connected, the service keeps a notification naming it in the foreground. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSpeakerSocket.class, instrumentedPackages = "standin")
public class MainServiceTest {

    @Test
    public void notificationNamesTheConnectedSpeaker() throws Exception {
        SbxSpeaker speaker = SbxSpeakerLink.attach();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        final MainService service = Robolectric.buildService(MainService.class, started).create().startCommand(0, 1).get();

        await(() -> shadowOf(service).getLastForegroundNotification() != null);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(speaker.name, notification.extras.getString(Notification.EXTRA_TITLE));
    }
}
