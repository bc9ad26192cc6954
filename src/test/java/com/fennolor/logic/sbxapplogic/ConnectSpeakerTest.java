package com.fennolor.logic.sbxapplogic;

import static org.junit.Assert.assertEquals;
import static standin.Host.await;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fennolor.apps.sbconnect.AppServices;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.SbxSpeaker;
import standin.SbxSpeakerLink;
import standin.ShadowSpeakerSocket;

/**
 * The app finds the bonded A2DP speaker, opens its control link and runs the handshake. The
 * instrumented package gives the test a sandbox of its own, so the app's process-wide singletons
 * (device manager, Bluetooth profile proxies) start as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSpeakerSocket.class, instrumentedPackages = "standin")
public class ConnectSpeakerTest {
    /**
     * Must match the action the app broadcasts on connection; otherwise the wait below never
     * succeeds.
     */
    private static final String CONNECTED = "com.fennolor.logic.sbxapplogic.action.OnDeviceConnected";

    @Test
    public void handshakeReachesTheDevice() throws Exception {
        SbxSpeaker speaker = SbxSpeakerLink.attach();
        // The receiver appends while await reads the list. A copy-on-write list gives each read a
        // consistent snapshot.
        final List<String> broadcasts = new CopyOnWriteArrayList<String>();
        Context context = RuntimeEnvironment.getApplication();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter(CONNECTED));

        // Fetched before the handshake ends. The assertions rely on the app filling this same
        // object in place.
        final SbxDevice device = AppServices.getInstance().getDeviceManager().getCurrentDevice();

        await(() -> broadcasts.contains(CONNECTED));
        assertEquals(speaker.address, device.address);
        assertEquals(speaker.firmwareVersion(), device.firmwareVersion);
    }
}
