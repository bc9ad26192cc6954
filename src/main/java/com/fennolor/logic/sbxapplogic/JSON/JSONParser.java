package com.fennolor.logic.sbxapplogic.JSON;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Turns text into JSON objects and fetches texts and images for JSONHelper.
 */
public class JSONParser {

    public JSONObject toJsonObject(String json) throws JSONException {
        return new JSONObject(json);
    }

    /**
     * Downloads and decodes the image at url. Runs on the caller's thread, so it must be called off
     * the UI thread.
     */
    public static Bitmap loadBitmap(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /** Downloads the text at url; like loadBitmap, it must be called off the UI thread. */
    public static String loadText(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            Scanner in = new Scanner(connection.getInputStream(), "UTF-8");
            try {
                return in.useDelimiter("\\A").next();
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
