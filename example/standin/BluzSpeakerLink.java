package standin;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.fennolor.apps.sbconnect.ConnectionFragment;
import com.fennolor.apps.sbconnect.MainActivity;
import com.fennolor.apps.sbconnect.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.HashSet;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the Bluz stand-in (stubs/standin/BluzSpeaker): the phone's side, where the
 * attached speaker is paired and connected for A2DP, as SbxSpeakerLink does; the user picks it in
 * the app's speaker list, and the app connects it through the ibluz SDK.
 */
public final class BluzSpeakerLink {
    /** The phone's A2DP service: one for the process, as the app keeps the one it was given. */
    private static BluetoothA2dp a2dp;

    private BluzSpeakerLink() {
    }

    /** Brings up the phone's A2DP service as the app starts (HostApplication), unless a host already did. */
    static void startA2dp() {
        // Created once; later calls reuse it.
        if (a2dp == null) {
            a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        }
        ShadowBluetoothAdapter shadowAdapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        // A proxy already set, as by SbxSpeakerLink.attach, is left in place.
        if (!shadowAdapter.hasActiveProfileProxy(BluetoothProfile.A2DP)) {
            shadowAdapter.setProfileProxy(BluetoothProfile.A2DP, a2dp);
        }
    }

    /**
     * The user picks the Bluz speaker of this name at the address: the phone has Bluetooth on and
     * the speaker paired; the user opens the speaker list; the phone connects the speaker for A2DP,
     * as a paired speaker that is switched on is; the user taps its row, which hands the
     * A2DP-connected speaker to the app; once the app has connected it, the user goes back
     * from the list.
     */
    public static void select(String name, String address) throws InterruptedException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = shadowOf(adapter);
        shadowAdapter.setEnabled(true);
        final BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // Copied and added to, so speakers bonded earlier stay bonded. A set holds one entry per
        // device, so a repeated address is not added twice.
        Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>(adapter.getBondedDevices());
        bonded.add(device);
        shadowAdapter.setBondedDevices(bonded);

        // The activity last resumed. select must run while MainActivity is in front, or the cast
        // fails.
        final MainActivity activity = (MainActivity) HostApplication.front;
        // The screen change is posted, so the list appears only once the looper runs; runUntil
        // waits for the row.
        MainActivity.showDeviceScreen(activity);
        final int[] row = {-1};
        if (!Host.runUntil(() -> (row[0] = rowOf(activity, address)) >= 0)) {
            throw new IllegalStateException("the speaker list does not show " + address);
        }
        // Registered before the tap, so the connect broadcast cannot arrive unseen.
        final boolean[] connected = Host.connectFlag();

        // Afterwards only the picked speaker is connected for A2DP.
        for (BluetoothDevice other : a2dp.getConnectedDevices()) {
            shadowOf(a2dp).removeDevice(other);
        }
        shadowOf(a2dp).addDevice(device, BluetoothProfile.STATE_CONNECTED);
        // Goes from CONNECTING to CONNECTED, as the system reports a completed A2DP connect.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, BluetoothProfile.STATE_CONNECTING)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));

        ((ListView) activity.findViewById(R.id.connection_list)).performItemClick(null, row[0], 0);
        if (!Host.runUntil(() -> connected[0])) {
            throw new IllegalStateException("the speaker did not connect");
        }
        if (activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ConnectionFragment) {
            activity.onBackPressed(); // unless a screen the connect opened (a firmware update notice) is on top
        }
    }

    /** The position of the speaker's row in the speaker list on screen, or -1. */
    private static int rowOf(MainActivity activity, String address) {
        ListView list = (ListView) activity.findViewById(R.id.connection_list);
        // The list, or its adapter, is missing until the connection screen's view and cursor are
        // in place, so each is checked on every poll.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // The address is compared ignoring case.
            if (item instanceof Cursor
                    && address.equalsIgnoreCase(((Cursor) item).getString(((Cursor) item).getColumnIndex("DeviceAddress")))) {
                return i;
            }
        }
        return -1;
    }
}
