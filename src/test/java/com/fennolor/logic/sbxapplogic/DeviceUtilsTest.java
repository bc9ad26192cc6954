package com.fennolor.logic.sbxapplogic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeviceUtilsTest {
    @Test
    public void modelPredicatesClassifyTheSpeakerNames() {
        assertTrue(DeviceUtils.isAvenger("Sound BlasterX Katana"));
        assertTrue(DeviceUtils.isAvatar("X-Fi Sonic Carrier"));
        assertTrue(DeviceUtils.isTexas("Outlier One Plus"));
        assertTrue(DeviceUtils.isSkyhawk("Creative MUVO 2"));
        assertTrue(DeviceUtils.isRadioSpeaker("Creative Chrono"));
        assertTrue(DeviceUtils.isVolume31Device("Creative iRoar Go"));
        assertFalse(DeviceUtils.isAvenger("Creative MUVO 2"));
        assertFalse(DeviceUtils.isVolume100Device("Creative Chrono"));
        assertFalse(DeviceUtils.isTexas(null));
    }
}
