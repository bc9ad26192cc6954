package standin;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import com.fennolor.apps.sbconnect.MainActivity;

import org.robolectric.Robolectric;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's wiring, not the app's: makes the Bluetooth adapter report a stand-in speaker as a
 * bonded device that is connected for A2DP, so that the app picks it as the current speaker and
 * opens its control link to it (with ShadowSpeakerSocket in the test's shadows).
 */
public final class SbxSpeakerLink {
    /** A name and an address the app accepts for the SBX family, and a device id it supports. */
    public static final String NAME = "Sound BlasterX Katana";
    public static final String ADDRESS = "00:02:3C:5B:00:01";
    public static final int DEVICE_ID = 12515;

    /**
     * Keyed by the upper-case address, so find matches an address written in either case.
     */
    private static final Map<String, SbxSpeaker> speakers = new ConcurrentHashMap<String, SbxSpeaker>();

    private SbxSpeakerLink() {
    }

    /** A speaker with the defaults above, attached. */
    public static SbxSpeaker attach() {
        return attach(new SbxSpeaker(NAME, ADDRESS, DEVICE_ID));
    }

    public static SbxSpeaker attach(SbxSpeaker speaker) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = shadowOf(adapter);
        shadowAdapter.setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(speaker.address);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(speaker.name);
        shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);
        // Replaces the whole bonded set with this one device, unlike BluzSpeakerLink.select, which
        // adds to it.
        shadowAdapter.setBondedDevices(new HashSet<BluetoothDevice>(Collections.singleton(device)));
        // A fresh proxy on each attach, set in place of any earlier one. It reports only this
        // speaker as connected.
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(a2dp).addDevice(device, BluetoothProfile.STATE_CONNECTED);
        shadowAdapter.setProfileProxy(BluetoothProfile.A2DP, a2dp);
        // Locale.ENGLISH keeps upper-casing independent of the default locale, where in Turkish
        // "i" becomes a dotted capital.
        speakers.put(speaker.address.toUpperCase(Locale.ENGLISH), speaker);
        BluzSpeaker.attach(speaker.address); // its Bluz part, with the drive in its USB port
        return speaker;
    }

    /**
     * Launches the main screen with the attached speaker and returns once the app has handled the
     * connect broadcast; the home screen handles it too, so a test may then replace that screen.
     */
    public static MainActivity launch() throws InterruptedException {
        // Registered before setup, since the connect may be broadcast while the activity starts.
        final boolean[] connected = Host.connectFlag();
        // setup takes the activity through create, start, post-create and resume, and makes it
        // visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (!Host.runUntil(() -> connected[0])) {
            throw new IllegalStateException("the speaker did not connect");
        }
        return activity;
    }

    static SbxSpeaker find(String address) {
        // A null address finds no speaker rather than throwing.
        return address == null ? null : speakers.get(address.toUpperCase(Locale.ENGLISH));
    }
}
