/*
 * Static helpers shared by the app: duration and clock formatting, float rounding to signed
 * strings, dp/sp to pixel conversion and default-preference string storage. It also covers
 * resource lookup by name and network checks. The conversion helpers use the shared displayMetrics
 * field, which the caller must assign first; until then they return their input unchanged.
 */
package com.fennolor.apps.sbconnect;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.text.SimpleDateFormat;

import junit.framework.Assert;

public class Utils {
    public static Context appContext = null;
    /**
     * Must be set by the caller, because dpToPx and spToPx depend on it.
     */
    public static DisplayMetrics displayMetrics = null;
    public static float density = 0;

    private static boolean initialized = false;
    private static BitmapFactory.Options decodeOptions = null;
    private static Object lock = new Object();

    public static String cachePath = null;
    public static String filesPath = null;

    /**
     * Milliseconds are first truncated to whole seconds. An hour or more gives h:mm:ss and less
     * gives m:ss; for example 3725000 gives 1:02:05 and 125000 gives 2:05.
     */
    public static String formatDuration(int durationInMilliSeconds){

        String result;
        String minsText;
        String secsText;
        String hrsText;

        int seconds = (int)(durationInMilliSeconds / 1000);

        if (seconds >= 60*60){
            // h:mm:ss
            int hours = (int)(seconds / 3600);
            int mins = (int)(seconds % 3600) / 60;
            int secs = seconds % 3600 % 60;

            minsText = String.format("%02d", mins);

            secsText = String.format("%02d", secs);

            hrsText = String.format("%01d", hours);

            result = hrsText + ":" + minsText + ":" + secsText;
        } else {
            // m:ss
            int mins = seconds / 60;
            int secs = seconds % 60;

            minsText = String.format("%01d", mins);

            secsText = String.format("%02d", secs);

            result = minsText + ":" + secsText;
        }

        return result;
    }

    /**
     * Rounds half away from zero by shifting 0.5 toward the sign and truncating: 2.5 gives 3, -2.5
     * gives -3 and 2.4 gives 2.
     */
    public static int roundToInt(float value) {
        int result = 0;

        if (value < 0) {
            result  = (int)(value-0.5f);
        } else {
            result = (int)(value+0.5f);
        }

        return result;
    }

    /**
     * Only positive values get a plus sign; zero stays 0 and negatives keep their own minus.
     */
    public static String toSignedString(int value) {
        String result = String.valueOf(value);

        if (value > 0) {
            result = "+" + result;
        }

        return result;
    }

    /**
     * Without display metrics, the dp value is returned as is after an error is logged.
     */
    public static float dpToPx(float dp) {
        float result = dp;

        if (displayMetrics == null) {
            Log.e("SBConnect.BluzUtils", "[DIP] get mDisplayMetrics first before using BluzUtils.DIP().");
        } else {
            result = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        }

        return result;
    }

    public static float spToPx(float sp) {
        float result = sp;

        if (displayMetrics == null) {
            Log.e("SBConnect.BluzUtils", "[SP] get mDisplayMetrics first before using BluzUtils.SP().");
        } else {
            result = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, displayMetrics);
        }

        return result;
    }

    /**
     * Shifts by only 0.005 before truncating, so it truncates toward zero unless the value is
     * within 0.005 of the next whole number: 1.996 gives 2 but 1.99 gives 1.
     */
    public static int roundToIntFine(float value) {
        int result = 0;

        if (value < 0) {
            result  = (int)(value-0.005f);
        } else {
            result = (int)(value+0.005f);
        }

        return result;
    }

    /**
     * For example, 2.998 gives +3 and -0.3 gives 0.
     */
    public static String roundToString(float value) {
        String result = "";

        result = toSignedString(roundToIntFine(value));

        return result;
    }

    public static String getPreference(Context context, String key) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key yields the empty string. Reads trim the key while savePreference stores it
        // as given, so both sides match only for keys without surrounding whitespace.
        return preference.getString(key.trim(), "");
    }

    /**
     * getIdentifier returns 0 when no drawable has that name.
     */
    public static int getDrawableId(Context context, String name) {
        Assert.assertNotNull(context);
        Assert.assertNotNull(name);

        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static String formatClockTime(long timeMillis){
        // HH is the 24-hour field, formatted in the default time zone; a new formatter is built on
        // each call.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(timeMillis);
    }

    @NonNull
    public static String getStringByName(String aString, Context context) {
        // An unknown name resolves to id 0, which makes getString throw
        // Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(aString, "string", context.getPackageName()));
    }

    public static void savePreference(Context context, String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        // commit writes synchronously and returns only after the value is stored.
        editor.commit();
    }

    public static boolean isWifiConnected(Context context) {
        boolean result = false;
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi network counts, and only in the CONNECTED state; any other state gives
        // false.
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi != null && mWifi.getState() == NetworkInfo.State.CONNECTED) {
            Log.debug("SBConnect.BluzUtils", "WI-FI available.");
            result = true;
        }
        return result;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any active network type counts; no active network gives false.
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }
}
