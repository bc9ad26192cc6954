/*
 * Checks that JSONHelper.parseJson returns null for an otherwise complete product-update document
 * when one entry of its target array has no Android key.
 */
package com.fennolor.logic.sbxapplogic.JSON;

import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JSONHelperTest {

    private static final String PRODUCT_UPDATE = "{\"JSONversion\":\"1.0\",\"App\":\"SB Connect\","
            + "\"prodName\":\"Chrono\",\"prodCode\":12,\"fWVerCode\":105,\"fWVersion\":\"1.05\","
            + "\"type\":\"firmware\",\"message\":\"New firmware\",\"unixTime\":1500000000,"
            + "\"urlSupport\":\"http://localhost/support\",\"isOTASupported\":false,"
            + "\"urlDownload\":\"http://localhost/chrono.bin\",\"countryCode\":\"ALL\","
            + "\"target\":[{\"Android\":true},{\"Android\":false}]}";

    @Test
    public void targetWithoutAndroidFlagRejectsTheFile() {
        // Only the second target entry changes, to one keyed iOS, while the first keeps Android
        // true, so the rejection comes from that single entry.
        String json = PRODUCT_UPDATE.replace("{\"Android\":false}", "{\"iOS\":true}");

        assertNull(JSONHelper.getInstance().parseJson(json));
    }
}
