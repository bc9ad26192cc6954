package com.fennolor.logic.sbxapplogic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class SbxDeviceTest {

    @Test
    public void clearKeepsTheSpeakerAndEmptiesListsInPlace() {
        SbxDevice device = new SbxDevice();
        device.name = "Sound Blaster Katana";
        device.address = "00:11:22:33:44:55";
        device.volume = 12;
        device.muted = true;
        device.ACTIVE_LIBRE_MODE = 3;
        device.eqGains[2] = 4f;
        device.remoteType = 1;
        ArrayList<Integer> speakers = device.calibrationSpeakerIds;
        speakers.add(3);

        device.clear();

        assertEquals("Sound Blaster Katana", device.name);
        assertEquals("00:11:22:33:44:55", device.address);
        assertEquals(0, device.volume);
        assertFalse(device.muted);
        assertNull(device.ACTIVE_LIBRE_MODE);
        assertArrayEquals(new float[10], device.eqGains, 0f);
        assertEquals(0, device.remoteType);
        assertSame(speakers, device.calibrationSpeakerIds);
        assertTrue(speakers.isEmpty());
    }

    @Test
    public void resetKeepsTheChosenRemoteManager() {
        SbxDevice device = new SbxDevice();
        device.remoteType = 1;
        device.speakerLevel = 20;

        device.reset();

        assertEquals(1, device.remoteType);
        assertEquals(0, device.speakerLevel);
    }

    @Test
    public void calibrationResultFollowsTheCalibratedSpeakers() {
        SbxDevice device = new SbxDevice();
        device.calibrationSpeakerIds.addAll(Arrays.asList(3, 0));
        device.frontLeftLevel = 1.5f;
        device.subwooferLevel = -2f;
        device.frontLeftDelay = 10;
        device.subwooferDelay = 20;

        device.updateCalibrationResult();

        assertEquals(Arrays.asList(-2f, 1.5f), device.calibrationResultLevel);
        assertEquals(Arrays.asList(20, 10), device.calibrationResultDelay);
    }
}
