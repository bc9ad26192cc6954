package com.fennolor.logic.sbxapplogic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeviceUtilsTest {
    @Test
    public void modelPredicatesClassifyTheSpeakerNames() {
        assertTrue(DeviceUtils.isKatanaOrEdge("Sound BlasterX Katana"));
        assertTrue(DeviceUtils.isSonicCarrier("X-Fi Sonic Carrier"));
        assertTrue(DeviceUtils.isEbtM1OrOutlier("Outlier One Plus"));
        assertTrue(DeviceUtils.isMuvo2("Creative MUVO 2"));
        assertTrue(DeviceUtils.isChrono("Creative Chrono"));
        assertTrue(DeviceUtils.isIroarGo("Creative iRoar Go"));
        assertFalse(DeviceUtils.isKatanaOrEdge("Creative MUVO 2"));
        assertFalse(DeviceUtils.isSupported("Creative Chrono"));
        assertFalse(DeviceUtils.isEbtM1OrOutlier(null));
    }
}
