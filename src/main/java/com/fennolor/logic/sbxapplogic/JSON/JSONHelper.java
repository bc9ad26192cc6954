/*
 * Turns an update manifest JSON string into a JSONFWUpdateItem through a lazily created singleton,
 * and defines a background task that loads a bitmap from a URL. parseJson hands the string to
 * JSONParser and then reads and logs each required key in turn. It returns null instead of a
 * partial item when any step fails. setContext stores the application context in a static field
 * that every caller shares.
 */
package com.fennolor.logic.sbxapplogic.JSON;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.fennolor.logic.sbxapplogic.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles JSON parsing.
 */
public class JSONHelper {

    private static String logTag = "SbxAppLogic.JSONHelper";

    /**
     * Created by the first getInstance call and then kept; the synchronized accessor ensures only
     * one instance is created across threads.
     */
    private static JSONHelper instance = null;
    /**
     * The field is static, so the last setContext call wins for every user of the class.
     */
    private static Context context = null;

    private JSONFWUpdateItem firmwareUpdateItem = null;

    /**
     * An AsyncTask that loads the bitmap at url[0] into the bitmap field on a background thread.
     * doInBackground returns null, so onPostExecute receives null and only logs.
     */
    class getAppIcon extends AsyncTask<String, String, String> {
        Bitmap bitmap;

        protected String doInBackground(String... url) {
            try {
                new JSONParser();
                bitmap = JSONParser.loadBitmap(url[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            Log.debug(logTag, "onProgressUpdate ");
        }


        protected void onPreExecute() {
            super.onPreExecute();
            Log.debug(logTag, "onPreExecute ");
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.debug(logTag, "onPostExecute ");
        }
    }

    /**
     * Protected, so outside this package and subclasses, instances come only through getInstance.
     */
    protected JSONHelper() {
    }

    /**
     * Retrieves instance of JSONHelper.
     * @return an instance of JSONHelper
     */
    public static synchronized JSONHelper getInstance() {
        if (null == instance) {
            instance = new JSONHelper();
            Log.info(logTag, "[JSONHelper] Instantiated.");
        }

        return instance;
    }

    /**
     * Parses a string to JSON object.
     * @param strJSON json object in string format
     * @return a parsed JSON object
     */
    public JSONFWUpdateItem parseJson(String strJSON) {
        // These defaults are only seen in logs; any failure makes the method return null rather
        // than an item built from them.
        String strJSONversion = "";
        String strApp = "";
        String strprodName = "";
        int prodCode = 0;
        int fwVersionCode = 0;
        String strfwVersion = "";
        String strType = "";
        String strMessage = "";
        int unixTime = 0;
        String strURLSupport = "";
        boolean isOTASupported = false;
        String strURLDownload = "";
        String strCountryCode = "";

        boolean isAndroidSupported;

        JSONArray jTargetArray;
        JSONObject json;
        JSONParser jsonParser;
        // This local variable shadows the instance field of the same name, which this method never
        // assigns.
        JSONFWUpdateItem firmwareUpdateItem = null;

        try {
            Log.debug(logTag, "[parseJson]");

            jsonParser = new JSONParser();
            // If conversion yields null, the toString call below throws and the method returns
            // null.
            json = jsonParser.toJsonObject(strJSON);

            Log.debug(logTag, "json.toString() = " + json.toString());

            // getString, getInt and getBoolean throw JSONException when a key is missing or cannot
            // be coerced, which jumps to the catch. For example, getInt accepts the string "42"
            // but rejects "abc".
            strJSONversion  = json.getString("JSONversion");
            Log.debug(logTag, "jsonVersion = " + strJSONversion);

            strApp  = json.getString("App");
            Log.debug(logTag, "appName " + strApp);

            strprodName  = json.getString("prodName");
            Log.debug(logTag, "prodName " + strprodName);

            prodCode = json.getInt("prodCode");
            Log.debug(logTag, "prodCode " + String.valueOf(prodCode));

            fwVersionCode = json.getInt("fWVerCode");
            Log.debug(logTag, "fwVersionCode " + String.valueOf(fwVersionCode));

            strfwVersion  = json.getString("fWVersion");
            Log.debug(logTag, "fwVersion " + strfwVersion);

            strType  = json.getString("type");
            Log.debug(logTag, "type " + strType);

            strMessage = json.getString("message");
            Log.debug(logTag, "updateMessage " + strMessage);

            unixTime = json.getInt("unixTime");
            Log.debug(logTag, "unixTime " + String.valueOf(unixTime));

            strURLSupport = json.getString("urlSupport");
            Log.debug(logTag, "urlSupported " + strURLSupport);

            isOTASupported = json.getBoolean("isOTASupported");
            Log.debug(logTag, "isOTASupported " + isOTASupported);

            strURLDownload = json.getString("urlDownload");
            Log.debug(logTag, "urlDownload " + strURLDownload);

            strCountryCode = json.getString("countryCode");
            Log.debug(logTag, "countryCode = " + strCountryCode);

            // The target key must hold an array of objects, each with a boolean Android key, or
            // parsing fails. The flags are only logged and do not change the result, so an empty
            // array passes.
            jTargetArray = json.getJSONArray("target");
            Log.debug(logTag, "jTargetArray.length() = " + jTargetArray.length());

            for(int i = 0; i < jTargetArray.length(); i++) {
                JSONObject obj = jTargetArray.getJSONObject(i);

                isAndroidSupported = obj.getBoolean("Android");
                Log.debug(logTag, "isAndroidSupported = " + isAndroidSupported);
            }

            // The item is built only after every key above was read successfully.
            firmwareUpdateItem = new JSONFWUpdateItem(strApp,
                                                      strprodName,
                                                      prodCode,
                                                      fwVersionCode,
                                                      strfwVersion,
                                                      strType,
                                                      strMessage,
                                                      unixTime,
                                                      strURLSupport,
                                                      isOTASupported,
                                                      strURLDownload,
                                                      strCountryCode);
            Log.debug(logTag, "*** returning firmwareUpdateItem");

        } catch (Exception ex) {
            // This catches every Exception, including a null json, so callers must check the
            // returned value for null.
            ex.printStackTrace();

            firmwareUpdateItem = null;
        }
        return firmwareUpdateItem;
    }

    /**
     * Sets context.
     * @param context application context
     */
    public void setContext(Context context) {
        // A null argument throws NullPointerException. Storing the application context stops the
        // static field from holding a shorter-lived context such as an Activity.
        JSONHelper.context = context.getApplicationContext();
    }
}
