/*
 * Resets SbxSppCommandManager's static initialized flag and runs init with the application
 * context. It clears the paired headphones, then feeds one paired-list reply frame to
 * parseIncomingPackets. Finally it polls until BluetoothHeadphoneManager lists the headphone under
 * the expected address and name.
 */
package com.fennolor.logic.sbxapplogic.vendor.sbx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.fennolor.lib.protocolmgr.definitions.Models.BluetoothHeadphone;
import com.fennolor.logic.sbxapplogic.Managers.BluetoothHeadphoneManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BluetoothHeadphoneReplyTest {

    @Test
    public void pairedListReplyReachesTheHeadphoneManager() throws Exception {
        Field initialized = SbxSppCommandManager.class.getDeclaredField("isInitialized");
        initialized.setAccessible(true);
        // Clearing the flag makes init run again even if an earlier test already ran it.
        initialized.set(null, false);
        SbxSppCommandManager.init(RuntimeEnvironment.getApplication(), null, null);
        BluetoothHeadphoneManager.Companion.clearPairedHeadphones();

        // 0x6B reply to GET_PAIRED_DEVICE_LIST: index 0, current, address 01..06, name "Phones"
        byte[] reply = {0x5A, 0x6B, 0x10, 0x02, 0x00, (byte) 0x80, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06,
                0x06, 'P', 'h', 'o', 'n', 'e', 's'};
        SbxSppCommandManager.parseIncomingPackets(reply, reply.length);

        BluetoothHeadphone headphone = null;
        // Up to 100 tries with 50 ms sleeps, about five seconds, since the reply reaches the
        // manager asynchronously.
        for (int i = 0; i < 100 && headphone == null; i++) {
            Thread.sleep(50);
            // The key is not in frame order: address bytes 01 to 06 appear as 05:06:01:02:03:04.
            headphone = BluetoothHeadphoneManager.Companion.getPairedHeadphones().get("05:06:01:02:03:04");
        }
        assertNotNull(headphone);
        assertEquals("Phones", headphone.getDeviceName());
    }
}
