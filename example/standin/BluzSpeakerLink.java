package standin;

import android.bluetooth.BluetoothAdapter;

import com.fennolor.apps.sbconnect.AppServices;
import com.fennolor.logic.sbxapplogic.SbxDevice;

/**
 * The host's part for the Bluz stand-in (stubs/standin/BluzSpeaker): the user picks the attached
 * speaker in the speaker list, and the app connects it through the ibluz SDK.
 */
public final class BluzSpeakerLink {
    private BluzSpeakerLink() {
    }

    /** Selects the Bluz speaker of this name at the address, as a tap in the speaker list does. */
    public static void select(String name, String address) {
        UpdateServerLink.point();
        SbxDevice selected = new SbxDevice();
        selected.type = 2;
        selected.name = name;
        selected.address = address;
        selected.bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        AppServices.getInstance().getDeviceManager().setDevice(selected, true);
    }
}
