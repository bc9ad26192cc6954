/*
 * Tests SbxSppCommandManager's static packet handling by swapping its private static protocol
 * manager and socket for recorders. Frames passed on go to passedOn, and bytes sent go to written.
 * setUp also clears the partial-packet fields and restarts the handler thread, so no leftover
 * bytes or queued messages carry between tests. awaitWritten polls written while advancing the
 * clock so that delayed messages run.
 */
package com.fennolor.logic.sbxapplogic.vendor.sbx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennolor.lib.protocolmgr.CtProtocolMgr;
import com.fennolor.logic.sbxapplogic.SbxDevice;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class SbxSppCommandManagerTest {
    private final List<byte[]> passedOn = new CopyOnWriteArrayList<>();
    private final List<byte[]> written = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        setStatic("theProtocolMgr", new CtProtocolMgr() {
            @Override
            public void handlePacket(byte[] packet, int length) {
                passedOn.add(packet);
            }
        });
        setStatic("socket", new SbxSocket() {
            {
                state = 4;
            }

            @Override
            public synchronized void sendBytes(byte[] buffer) {
                written.add(buffer);
            }
        });
        // The first test shows a frame split across calls is held between them. These fields are
        // therefore reset, so leftover bytes cannot join the next test's input.
        setStatic("tmpPacket", null);
        setStatic("tmpPacketSize", 0);
        // Stopping then starting gives each test a new handler thread with an empty queue.
        SbxSppCommandManager.stopHandlerThread();
        SbxSppCommandManager.startHandlerThread();
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field field = SbxSppCommandManager.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private byte[] awaitWritten(byte command) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (byte[] frame : written) {
                // Index 1 is a signed byte, so callers pass the command cast to byte, for example
                // (byte) 0x07.
                if (frame[1] == command) {
                    return frame;
                }
            }
            // delayed messages (the connection check) run as the clock moves on
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // Masking with 0xFF prints (byte) 0x98 as 98, not ffffff98.
        throw new AssertionError("no frame 0x" + Integer.toHexString(command & 0xFF) + " written");
    }

    @Test
    public void frameSplitAcrossReadsIsKeptUntilComplete() {
        // The third byte, 6, announces six bytes after the three-byte head, but only two arrive,
        // so nothing is passed on yet.
        SbxSppCommandManager.parseIncomingPackets(new byte[] {0x5A, 0x21, 0x06, 0x00, 0x01}, 5);
        assertEquals(0, passedOn.size());

        // These four bytes complete the 3 + 6 = 9 byte frame, which is passed on once, as one
        // array.
        SbxSppCommandManager.parseIncomingPackets(new byte[] {0x00, 0x00, 0x01, 0x00}, 4);
        assertEquals(1, passedOn.size());
        assertArrayEquals(new byte[] {0x5A, 0x21, 0x06, 0x00, 0x01, 0x00, 0x00, 0x01, 0x00}, passedOn.get(0));
    }

    @Test
    public void fileTransferReplyIsDecodedHereAndOtherFramesGoToTheProtocolManager() {
        // Two frames arrive in one read: a 0x98 frame, then a 0x9C frame, each with two bytes
        // after the head. Only the 0x9C frame may reach the protocol manager.
        byte[] read = {0x5A, (byte) 0x98, 0x02, 0x04, 0x00, 0x5A, (byte) 0x9C, 0x02, 0x01, 0x04};
        SbxSppCommandManager.parseIncomingPackets(read, read.length);

        assertEquals(1, passedOn.size());
        assertArrayEquals(new byte[] {0x5A, (byte) 0x9C, 0x02, 0x01, 0x04}, passedOn.get(0));
    }

    @Test
    public void connectKeepsTheGivenTransportAndStartsTheHandshakeWithDeviceInfo() throws Exception {
        // Gives connect a fresh static device instead of one left by an earlier test.
        setStatic("device", new SbxDevice());

        SbxSppCommandManager.connect("00:02:3C:00:00:01");

        // The first written 0x07 frame must be exactly these four bytes. awaitWritten advances the
        // clock in case the frame is sent from a delayed message.
        assertArrayEquals(new byte[] {0x5A, 0x07, 0x01, 0x10}, awaitWritten((byte) 0x07));
        assertTrue(SbxSppCommandManager.connected);
    }

    @Test
    public void volumeIsScaledToTheSpeakerRangeAndWrittenAsAudioLevelFrame() throws Exception {
        setStatic("device", new SbxDevice());
        // With the range 0 to 200, a volume of 50 is expected to become 100, the sixth byte of the
        // written 0x23 frame.
        SbxSppCommandManager.linkingMode = 1;
        SbxSppCommandManager.minRange = 0;
        SbxSppCommandManager.maxRange = 200;

        SbxSppCommandManager.setVolume(1, 50);

        assertArrayEquals(new byte[] {0x5A, 0x23, 0x04, 0x01, 0x00, 100, 0x00}, awaitWritten((byte) 0x23));
    }
}
