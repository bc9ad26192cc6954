/*
 * Writes a default BassTrebleAvenger to a Parcel and reads it back through BassTreble.CREATOR. It
 * checks that the band count, frequencies and text labels come back as the copy's mode, first band
 * values and second names.
 */
package com.fennolor.logic.sbxapplogic.SoundExperience;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Parcel;

import com.fennolor.logic.sbxapplogic.SoundExperience.Equalizer.BassTreble;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BassTrebleAvengerTest {
    @Test
    public void equalizerTablesSurviveAParcel() {
        BassTrebleAvenger avenger = new BassTrebleAvenger();
        Parcel parcel = Parcel.obtain();
        avenger.writeToParcel(parcel, 0);
        // Rewinding to 0 is needed before reading; without it createFromParcel would start at the
        // end of the written data.
        parcel.setDataPosition(0);

        BassTreble copy = BassTreble.CREATOR.createFromParcel(parcel);

        assertEquals(avenger.getBandCount(), copy.getMode());
        assertArrayEquals(avenger.getFrequencies(), copy.getBandValues1(), 0f);
        assertArrayEquals(avenger.getTextY(), copy.getNames2());
    }
}
