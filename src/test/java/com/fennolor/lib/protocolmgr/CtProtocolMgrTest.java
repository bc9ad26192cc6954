/*
 * Feeds raw frames to CtProtocolMgr.handlePacket and checks the event it gives its observers.
 * setUp registers an observer that queues each callback wrapper. receive() sends one frame and
 * then polls that queue for up to five seconds. Each test gets a freshly initialized manager,
 * which tearDown releases.
 */
package com.fennolor.lib.protocolmgr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CtProtocolMgrTest {
    private final BlockingQueue<CtProtocolMgrCallbackWrapper> events = new LinkedBlockingQueue<>();
    private CtProtocolMgr mgr;

    @Before
    public void setUp() {
        mgr = new CtProtocolMgr();
        mgr.init(RuntimeEnvironment.getApplication());
        mgr.addObserver((o, arg) -> events.add((CtProtocolMgrCallbackWrapper) arg));
    }

    @After
    public void tearDown() {
        mgr.release();
    }

    private CtProtocolMgrCallbackWrapper receive(byte[] frame) throws InterruptedException {
        mgr.handlePacket(frame, frame.length);
        // Gives null when no event arrives within five seconds.
        return events.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void ackFrameReachesObserverWithCommandStatusAndData() throws Exception {
        // The third byte, 3, matches the three bytes after it. The asserts read the second byte as
        // argument 0, the fourth and fifth bytes as arguments 1 and 2, and the last byte as the
        // data array.
        CtProtocolMgrCallbackWrapper ack = receive(new byte[] {0x5A, 0x02, 0x03, 0x07, 0x00, 0x01});
        assertEquals(CtProtocolMgrEvents.PROTOCOL_INPUTSTREAM, ack.getEvent());
        assertEquals(0x02, ack.getArgument(0));
        assertEquals(0x07, ack.getArgument(1));
        assertEquals(0x00, ack.getArgument(2));
        assertArrayEquals(new byte[] {0x01}, (byte[]) ack.getArgument(3));
    }

    @Test
    public void frameShorterThanItsPayloadLengthSendsNoEvent() throws Exception {
        // The third byte, 5, counts more bytes than the two that follow, so this frame must raise
        // no event. If it raised one, the next poll would return it with argument 1 equal to 0x08,
        // and the check would fail.
        mgr.handlePacket(new byte[] {0x5A, 0x02, 0x05, 0x08, 0x00}, 5);
        // Frames are handled in order, so the next event is the whole ack's.
        assertEquals(0x07, receive(new byte[] {0x5A, 0x02, 0x02, 0x07, 0x00}).getArgument(1));
    }

    @Test
    public void ledInfoReadsOnlyTheEntriesTheFrameHolds() throws Exception {
        // Four LEDs in all, this frame carries the first: id 0x0102 of type 1.
        CtProtocolMgrCallbackWrapper info = receive(new byte[] {0x5A, 0x3A, 0x06, 0x00, 0x04, 0x00, 0x02, 0x01, 0x01});
        // Argument 3 is the total count, 4, and the arrays in arguments 5 and 6 have that length.
        // Slots this frame does not carry stay 0.
        assertEquals(4, info.getArgument(3));
        assertArrayEquals(new int[] {0x0102, 0, 0, 0}, (int[]) info.getArgument(5));
        assertArrayEquals(new int[] {1, 0, 0, 0}, (int[]) info.getArgument(6));
    }
}
