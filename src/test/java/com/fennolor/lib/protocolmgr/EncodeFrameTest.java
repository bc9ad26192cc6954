package com.fennolor.lib.protocolmgr;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class EncodeFrameTest {
    @Test
    public void deviceInfoQueryIsA5AFrameWithTheInformationAsPayload() {
        assertArrayEquals(new byte[] {0x5A, 0x07, 0x01, 0x10}, EncodeDeviceInfo.byId(0x10));
    }
}
