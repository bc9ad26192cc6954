/*
 * Walks a phone through setting up a speaker's Wi‑Fi: it joins the speaker's setup network, posts
 * the home network's credentials to the speaker's setup page, and waits until any Wi‑Fi connection
 * is up again. A single shared instance holds the application context, three listeners and the
 * registration flags of two broadcast receivers. connectHomeWifi and connectSpeakerWifi register a
 * receiver, and that receiver unregisters itself and calls its listener once the connection it
 * waits for appears. connectWifiSsid builds, saves and enables a WifiConfiguration, and
 * sendHttpCommand runs the form POST on a new thread and reports to the setup listener on the
 * activity's UI thread. cancel drops receivers and listeners, and cleanup also removes the network
 * saved for the speaker.
 */
package com.fennolor.logic.sbxapplogic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SbxWifiSetupManager {

    /***********************************************************************
     * VARIABLER
     **********************************************************************/
    private static SbxWifiSetupManager instance = null;
    /**
     * Where the speaker's set-up page takes the network settings while the phone is on the
     * speaker's own network. A setting, so that a run can point it at this machine.
     */
    public static String setupUrl = "http://192.168.43.1:80/goform/ProfileSettingHandler";
    /**
     * Application context, so the long-lived instance does not keep a passed-in Activity alive.
     */
    private Context context = null;

    /**
     * Fetched again from the system service at the start of each method that uses it.
     */
    private WifiManager wifiManager = null;

    /**
     * Told when connectHomeWifi or the home receiver sees a Wi‑Fi connection.
     */
    private ActionListener homeListener = null;
    /**
     * Told when the phone joins speakerSsid, when scan results arrive during speaker discovery,
     * and of connectWifiSsid failures.
     */
    private ActionListener speakerListener = null;
    /**
     * Told the outcome of the setup POST, always through the activity's UI thread.
     */
    private ActionListener setupListener = null;
    /**
     * SSID the speaker receiver waits for. connectSpeakerWifi sets it to null, which lets scan
     * results through, and connectWifiSsid with priority true sets it to the chosen network, so
     * that joining that network fires onSuccess.
     */
    private String speakerSsid = "SONICCARRIERCONFIGURE";
    /**
     * Network id saved by a priority connectWifiSsid call, so that cleanup can remove it; -1 means
     * none.
     */
    private int savedNetworkId = -1;
    /**
     * Unquoted SSID read when the home connection was confirmed.
     */
    private String connectedSsid = "";
    private String pendingSsid = "";

    /**
     * These flags keep each receiver registered at most once and keep unregisterReceiver from
     * being called for a receiver that is not registered.
     */
    private boolean homeReceiverRegistered = false;
    private boolean speakerReceiverRegistered = false;

    /***********************************************************************
     * CONSTRUCTOR
     **********************************************************************/
    public static SbxWifiSetupManager getInstance(Context context) {
        // Only the first call's context is used; later calls ignore their argument.
        if(instance == null) {
            instance = new SbxWifiSetupManager(context);
        }

        return instance;
    }

    private SbxWifiSetupManager(Context context) {
        // Keeping the application context rather than the caller's means the singleton outlives no
        // Activity.
        this.context =  context.getApplicationContext();
    }

    /***********************************************************************
     * EVENTS
     **********************************************************************/
    public interface ActionListener {
        void onSuccess();
        /**
         * Reason codes used here: 0 when no WifiManager is available, 1 when a network could be
         * neither added nor updated, 2 when the setup POST fails.
         */
        void onFailure(int reason);
        /**
         * Called only while speakerSsid is null, that is, after connectSpeakerWifi and before a
         * priority connectWifiSsid.
         */
        void onScanResultsAvailable();
    }

    /**
     * Waits for any Wi‑Fi connection, whatever its SSID, after connectHomeWifi found Wi‑Fi off or
     * not yet connected.
     */
    private BroadcastReceiver homeWifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();

                if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    Log.error("SbxAppLogic.SbxWifiSetupManager", "[mHomeWifiListener] recv CONNECTIVITY_ACTION.");
                    if(WifiUtils.isWifiConnected(SbxWifiSetupManager.this.context)) {
                        // Unregistering before the callback keeps later connectivity changes from
                        // calling onSuccess a second time.
                        unregisterHomeReceiver();

                        connectedSsid= WifiUtils.stripQuotes(WifiUtils.getCurrentSsid(SbxWifiSetupManager.this.context));
                        Log.debug("SbxAppLogic.SbxWifiSetupManager", "wifi connected ssid " + connectedSsid);

                        if(homeListener != null) {
                            homeListener.onSuccess();
                        }
                    }
                }
                else if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                    Log.error("SbxAppLogic.SbxWifiSetupManager", "[mHomeWifiListener] recv WIFI_STATE_CHANGED_ACTION.");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Waits either for scan results during discovery or for a connection to the network named by
     * speakerSsid.
     */
    private BroadcastReceiver speakerWifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                String action = intent.getAction();

                if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    Log.error("SbxAppLogic.SbxWifiSetupManager", "[mSpeakerWifiListener] recv CONNECTIVITY_ACTION.");
                    if(WifiUtils.isWifiConnected(SbxWifiSetupManager.this.context)) {
                        String ssid = WifiUtils.stripQuotes(WifiUtils.getCurrentSsid(SbxWifiSetupManager.this.context));
                        Log.debug("SbxAppLogic.SbxWifiSetupManager", "wifi connected ssid " + ssid);
                        // The match ignores case, and while speakerSsid is null equalsIgnoreCase
                        // returns false, so no connection counts as success during discovery.
                        if(ssid != null && ssid.equalsIgnoreCase(speakerSsid)) {

                            unregisterSpeakerReceiver();

                            if(speakerListener != null) {
                                speakerListener.onSuccess();
                            }
                        }
                    }
                }
                //Wait for speaker Wi-Fi scan result action
                else if(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                    Log.error("SbxAppLogic.SbxWifiSetupManager", "[mSpeakerWifiListener] recv SCAN_RESULTS_AVAILABLE_ACTION.");
                    // Scan results are passed on only during discovery; once a target SSID is set
                    // they are ignored.
                    if(speakerSsid == null) {
                        if(speakerListener != null) {
                            speakerListener.onScanResultsAvailable();
                        }
                    }
                }
                else if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                    Log.error("SbxAppLogic.SbxWifiSetupManager", "[mSpeakerWifiListener] recv WIFI_STATE_CHANGED_ACTION.");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /***********************************************************************
     * METHODER
     **********************************************************************/
    private void sendHttpPostData(String data, String SSID, String passphrase, int securityType, int keyIndex, final Activity activity) {
        // Sends a URL-encoded form to setupUrl and blocks on the network, so it is run from the
        // thread that sendHttpCommand starts. Success is judged by the text of the response body,
        // not by the status code. The outcome goes to setupListener on the activity's UI thread,
        // and with a null activity no callback is made.
        Log.error("SbxAppLogic.SbxWifiSetupManager", "[sendHttpPostData]");
        try {
            String url = setupUrl;
            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();

            // Allows 8 s to connect and 12 s for each read before a timeout exception.
            con.setConnectTimeout(8000);
            con.setReadTimeout(12000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setDoInput(true);

            // Null SSID or passphrase become empty, so the encoding and trim() calls below do not
            // throw.
            if(SSID == null) {
                SSID = "";
            }

            if(passphrase == null) {
                passphrase = "";
            }

            // A LinkedHashMap keeps the fields in the order they are put, so the body always lists
            // them in this order.
            Map<String,Object> params = new LinkedHashMap<>();
            params.put("data", data);
            // SSID is sent with a trailing newline and SSIDManual without one; for "Home" the body
            // starts "data=&SSID=Home%0A&SSIDManual=Home".
            params.put("SSID", SSID + "\n");
            params.put("SSIDManual", SSID);

            // KEY_NONE maps to NONE, KEY_WEP maps to WEP plus Key_Index, and every other value
            // maps to WPA-PSK.
            if(securityType == WifiUtils.KEY_NONE) {
                params.put("Security", "NONE");
            } else if(securityType == WifiUtils.KEY_WEP) {
                params.put("Security", "WEP");
                params.put("Key_Index", keyIndex);
                try {
                    // A trimmed WEP key of exactly 5, 13, 16 or 29 characters is converted with
                    // Utils.stringToHex; any other length, such as 10, is sent as typed.
                    if (passphrase.trim().length() == 5 || passphrase.trim().length() == 13 || passphrase.trim().length() == 16 || passphrase.trim().length() == 29) {
                        passphrase = Utils.stringToHex(passphrase.trim());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                params.put("Security", "WPA-PSK");
            }

            // Trimmed here as well, so surrounding spaces never reach the speaker; Devicename is
            // always sent empty.
            params.put("Passphrase", passphrase.trim());
            params.put("Devicename", "");

            // Each key and value is URL-encoded as UTF-8 and pairs are joined with '&';
            // String.valueOf turns the Integer key index into text.
            StringBuilder postData = new StringBuilder();
            for (Map.Entry<String, Object> param : params.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            String urlParameters = postData.toString();
            // the passphrase is masked before the parameters are logged
            String loggedParameters = urlParameters.replaceAll("Passphrase=[^&]*", "Passphrase=***");

            // Send post request
            Log.debug("SbxAppLogic.SbxWifiSetupManager", "[sendHttpPostData] " + loggedParameters);
            // The writer uses the platform charset, which does not matter here because URL-encoded
            // text is plain ASCII.
            OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
            wr.write(urlParameters);
            wr.flush();
            wr.close();

            // Reading the status ends the request and waits for the reply within the read timeout.
            final int responseCode = con.getResponseCode();

            //display what returns the POST request
            final StringBuilder response = new StringBuilder();

            // A 2xx reply is read from the input stream and any other code from the error stream,
            // so an error reply's body is still checked for the success phrases below.
            BufferedReader in = null;

            //Read Server Response
            if (200 <= con.getResponseCode()
                    && con.getResponseCode() <= 299) {
                in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            } else {
                in = new BufferedReader(new InputStreamReader(con.getErrorStream()));
            }

            if(in != null) {
                try {
                    String inputLine = "";

                    // Lines are rejoined with "\n"; if a read fails, the part already read is
                    // still checked.
                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine + "\n");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.debug("SbxAppLogic.SbxWifiSetupManager", "[sendHttpPostData] Sending POST to URL : " + url);
                Log.debug("SbxAppLogic.SbxWifiSetupManager", "[sendHttpPostData] Post parameters : " + loggedParameters);
                Log.debug("SbxAppLogic.SbxWifiSetupManager", "[sendHttpPostData] Response code : " + responseCode);
                Log.debug("SbxAppLogic.SbxWifiSetupManager", "[sendHttpPostData] Response msg : " + response.toString());
                // new settings were successfully applied!, SAC credentials received
                if (response.toString().contains("New settings were successfully applied") || response.toString().contains("SAC credentials received")) {
                    // Either phrase means success; any other body, even with a 2xx code, leads to
                    // onFailure(2).
                    Log.debug("SbxAppLogic.SbxWifiSetupManager", "############################### SUCCESS");
                    if(activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The listener is read when the runnable runs, so a listener
                                // cleared by cancel or cleanup in the meantime is not called.
                                SbxWifiSetupManager.ActionListener _listener = setupListener;
                               if (_listener != null) {
                                   _listener.onSuccess();
                               }
                            }}
                        );
                    }
                } else {
                    Log.debug("SbxAppLogic.SbxWifiSetupManager", "############################### FAIL");
                    if(activity != null) {
                        activity.runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   SbxWifiSetupManager.ActionListener _listener = setupListener;
                                   if (_listener != null) {
                                       _listener.onFailure(2);
                                   }
                               }
                           }
                        );
                    }
                }
            }
        } catch (Exception e) {
            // Reached by any failure to connect, write, read or time out.
            e.printStackTrace();

            try {
                // A timeout while receiving the reply is matched by its message text; a null
                // message throws here, is swallowed below, and falls through to the failure
                // callback.
                if (e.getMessage().contains("recvfrom failed: ETIMEDOUT")) {
                    // a read timeout after sending is treated as success
                    if(activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SbxWifiSetupManager.ActionListener _listener = setupListener;
                                if (_listener != null) {
                                    _listener.onSuccess();
                                }
                            }
                     }
                        );
                    }
                    // Returning skips the failure callback below.
                    return;
                }
            } catch(Throwable t2) {

            }

            // Every other exception is reported as onFailure(2).
            if(activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActionListener _listener = setupListener;
                        if (_listener != null) {
                            _listener.onFailure(2);
                        }
                    }
                });
            }
        }
    }

    // Checks whether the SSID is one of the speaker's setup access points
    public static boolean isCarrierSsid(String ssid) {
        // Upper-casing with Locale.ENGLISH keeps the prefix test the same on every device locale;
        // "libresync_12" becomes "LIBRESYNC_12" and matches, and null gives false.
        return ssid != null && (
                    ssid.toUpperCase(Locale.ENGLISH).startsWith("SONICCARRIERCONFIGURE") ||
                    ssid.toUpperCase(Locale.ENGLISH).startsWith("SONICCARRIERCONFIGURE") ||
                    ssid.toUpperCase(Locale.ENGLISH).startsWith("X-FI_SONIC_CARRIER") ||
                        ssid.toUpperCase(Locale.ENGLISH).startsWith("LSCONFIGURE") ||
                        ssid.toUpperCase(Locale.ENGLISH).startsWith("LIBRESYNC")
        );
    }

    /**
     * Treats an SSID as hidden unless an unquoted scan result equals it exactly (case matters), so
     * with no results, a null list or any error it returns true and the saved network is marked
     * hidden.
     */
    private boolean isHiddenSsid(String ssid) {
        try {
            WifiManager wifi = (WifiManager)this.context.getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> list = wifi.getScanResults();
            if(list != null) {
                for (ScanResult scanResult : list) {
                    if (scanResult != null && scanResult.SSID != null && WifiUtils.stripQuotes(scanResult.SSID).equals(ssid)) {
                        Log.debug("SbxAppLogic.SbxWifiSetupManager", "[isHiddenSsid] false - ssid " + scanResult.SSID);
                        return false;
                    }
                }
                return true;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Listens only for CONNECTIVITY_ACTION.
     */
    private void registerHomeReceiver() {
        if(! homeReceiverRegistered) {
            try {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(homeWifiReceiver, intentFilter);

                // The flag is set only after registration succeeds, so a failed attempt leaves it
                // false and a later call tries again.
                homeReceiverRegistered = true;
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void unregisterHomeReceiver() {
        if(homeReceiverRegistered) {
            try {
                context.unregisterReceiver(homeWifiReceiver);
                homeReceiverRegistered = false;
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds scan results to the connectivity changes, because speaker discovery starts with a scan.
     */
    private void registerSpeakerReceiver() {
        if(! speakerReceiverRegistered) {
            try {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                context.registerReceiver(speakerWifiReceiver, intentFilter);

                speakerReceiverRegistered = true;
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void unregisterSpeakerReceiver() {
        if(speakerReceiverRegistered) {
            try {
                context.unregisterReceiver(speakerWifiReceiver);
                speakerReceiverRegistered = false;
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the highest priority among saved networks, but never less than 80; saved priorities
     * 10 and 95 give 95, and no saved networks gives 80.
     */
    private int getMaxWifiPriority() {
        int priority = 80;
        try {
            final WifiManager wifiManager = (WifiManager)this.context.getSystemService(Context.WIFI_SERVICE);
            final List<WifiConfiguration> wifiList = wifiManager.getConfiguredNetworks();
            if(wifiList != null) {
                for (final WifiConfiguration config : wifiList) {
                    // The result equals the current maximum rather than exceeding it, so a new
                    // network ties with the highest saved one.
                    priority = Math.max(config.priority, priority);
                    Log.debug("SbxAppLogic.SbxWifiSetupManager", "[getMaxWifiPriority] ssid " + config.SSID + " priority " + config.priority);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return priority;
    }

    /**
     * Succeeds at once when Wi‑Fi is already connected; otherwise it registers the home receiver
     * and lets that receiver report success.
     */
    public void connectHomeWifi() {

        Log.error("SbxAppLogic.SbxWifiSetupManager", "[connectHomeWifi]");

        this.wifiManager = (WifiManager)this.context.getSystemService(Context.WIFI_SERVICE);
        if (this.wifiManager == null) {
            Log.verbose("SbxAppLogic.SbxWifiSetupManager", "mWifiManager NULL");

            if(homeListener != null) {
                homeListener.onFailure(0);
            }
        } else {

            // The receiver is registered before Wi‑Fi is switched on, so the connectivity
            // broadcast that follows is not missed.
            if(!wifiManager.isWifiEnabled()) {
                registerHomeReceiver();

                wifiManager.setWifiEnabled(true);
                Log.debug("SbxAppLogic.SbxWifiSetupManager", "connecting wifi...");
            }
            else if(!WifiUtils.isWifiConnected(SbxWifiSetupManager.this.context)) {
                // Wi‑Fi is on but not connected yet, so the receiver waits for the connection.
                registerHomeReceiver();
                Log.debug("SbxAppLogic.SbxWifiSetupManager", "waiting for wifi...");
            } else {
                //Check if the device is already in Home Wi-Fi

                connectedSsid= WifiUtils.stripQuotes(WifiUtils.getCurrentSsid(SbxWifiSetupManager.this.context));
                // Already connected, so no receiver is registered and the listener is called right
                // away.
                Log.debug("SbxAppLogic.SbxWifiSetupManager", "wifi connected ssid " + connectedSsid);
                if(homeListener != null) {
                    homeListener.onSuccess();
                }
            }
        }
    }

    /**
     * Enables a saved network and disables the others, so the phone switches to it; -1 is ignored
     * and no listener is told of the outcome.
     */
    public void connectWifiNetworkId(int networkId) {
        Log.error("SbxAppLogic.SbxWifiSetupManager", "[connectWifiNetworkId]");

        try {
            this.wifiManager = (WifiManager)this.context.getSystemService(Context.WIFI_SERVICE);
            if (this.wifiManager != null) {
                if (networkId != -1) {
                    wifiManager.enableNetwork(networkId, true);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void connectWifiScanResult(ScanResult scanResult, boolean priority) {
        // Passes an empty key, so only networks that need no key can be joined this way.
        connectWifiSsid(scanResult.SSID,"",scanResult.capabilities,priority);
    }

    public void setHomeListener(ActionListener listener) {
        this.homeListener = listener;
    }

    public void sendHttpCommand(final String SSID, final String passphrase, final int securityType, final int keyIndex, final Activity activity) {
        Log.error("SbxAppLogic.SbxWifiSetupManager", "[sendHttpCommand]");

        try
        {
            // The POST runs off the calling thread; this method returns at once and the result
            // arrives through setupListener.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                        try {
                            // data is always sent empty; failures inside sendHttpPostData are
                            // reported there, and this catch reports onFailure(2) for anything
                            // that still escapes.
                            sendHttpPostData("", SSID, passphrase, securityType, keyIndex, activity);
                        } catch (Exception e) {
                            e.printStackTrace();

                            //handle exception here
                            if (activity != null) {
                                activity.runOnUiThread(new Runnable() {
                                           @Override
                                           public void run() {
                                               SbxWifiSetupManager.ActionListener _listener = setupListener;
                                               if (_listener != null) {
                                                   _listener.onFailure(2);
                                               }
                                           }
                                       }
                                );
                            }
                        }
                    }
            });
            thread.start();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * With priority true the network is treated as the speaker's: it becomes the speaker
     * receiver's target and its id is kept for cleanup.
     */
    public void connectWifiSsid(String ssid, String wepkey, String capabilities, boolean priority) {
        Log.error("SbxAppLogic.SbxWifiSetupManager", "[connectWifiSsid]");

        try {
            if (priority) {
                speakerSsid = ssid;
            }

            // The security type is used only to match an already saved entry when adding fails.
            int securityType = WifiUtils.securityFromCapabilities(capabilities);

            WifiConfiguration conf = new WifiConfiguration();
            conf.SSID = "\"" + ssid + "\"";   // Please note the quotes. String should contain ssid in quotes
            conf.priority = getMaxWifiPriority();   // highest priority connect first
            conf.status = WifiConfiguration.Status.ENABLED;
            // A network missing from the latest scan is saved as hidden, so the phone probes for
            // it by name.
            conf.hiddenSSID = isHiddenSsid(ssid);

            // WEP is tested before WPA; for example "[WPA2-PSK-CCMP][ESS]" takes the WPA branch
            // and "[ESS]" alone takes the open branch.
            if (capabilities.toUpperCase().contains("WEP")) {

                Log.debug("SbxAppLogic.SbxWifiSetupManager", "[connectWifiSsid] WEP");

                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);

                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);

                //for WEP
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

                try {
                    // Same length rule as the WEP key in the POST: keys of 5, 13, 16 or 29 trimmed
                    // characters are converted with Utils.stringToHex.
                    if (wepkey.trim().length() == 5 || wepkey.trim().length() == 13 || wepkey.trim().length() == 16 || wepkey.trim().length() == 29) {
                        wepkey = Utils.stringToHex(wepkey.trim());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A key of hex digits only is stored unquoted, anything else in quotes; "abc"
                // becomes "\"abc\"", and an empty key fails the pattern and becomes "\"\"".
                if (wepkey.matches("^[0-9a-fA-F]+$")) {
                    conf.wepKeys[0] = wepkey;
                } else {
                    conf.wepKeys[0] = "\"".concat(wepkey).concat("\"");
                }

                conf.wepTxKeyIndex = 0;
            } else if (capabilities.toUpperCase().contains("WPA")) {

                Log.debug("SbxAppLogic.SbxWifiSetupManager", "[connectWifiSsid] WPA");

                //for WPA
                conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);

                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                // Quotes mark the key as a passphrase rather than a raw hex key.
                conf.preSharedKey = "\"" + wepkey + "\"";
            } else {

                Log.debug("SbxAppLogic.SbxWifiSetupManager", "[connectWifiSsid] OPEN");

                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            }

            this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                // addNetwork returns -1 when the network cannot be added.
                int networkId = wifiManager.addNetwork(conf);
                Log.debug("SbxAppLogic.SbxWifiSetupManager", "[connectWifiSsid] new networkId " + networkId);

                // the network may already be saved; update the saved entry instead
                if (networkId == -1) {
                    List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
                    if (list != null) {
                        for (WifiConfiguration config : list) {

                            Log.debug("SbxAppLogic.SbxWifiSetupManager", "[connectWifiSsid] ### remembered ssid " + config.SSID);

                            // A saved entry matches only with the same unquoted SSID and the same
                            // security type.
                            if (config.SSID != null && WifiUtils.stripQuotes(config.SSID).equals(ssid) && WifiUtils.getSecurityType(config) == securityType) {
                                conf.networkId = config.networkId;

                                networkId = wifiManager.updateNetwork(conf);

                                Log.debug("SbxAppLogic.SbxWifiSetupManager", "[connectWifiSsid] updated networkId " + networkId);

                                // When the update fails, the saved entry's id is still used, so
                                // the network can be enabled as it is saved.
                                if (networkId == -1) {
                                    networkId = config.networkId;
                                    Log.debug("SbxAppLogic.SbxWifiSetupManager", "[connectWifiSsid] updated networkId " + networkId);
                                }

                                break;
                            }
                        }
                    }
                }

                // Stored even when it is -1, in which case cleanup removes nothing.
                if(priority) {
                    savedNetworkId = networkId;
                }

                if (networkId != -1) {
                    // Disabling the other networks makes the phone move to this one, and the
                    // speaker receiver then sees the connection.
                    wifiManager.enableNetwork(networkId, true);
                } else {
                    if(speakerListener != null) {
                        // The failure goes to the speaker listener whether or not the call was a
                        // priority one.
                        speakerListener.onFailure(1);
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts speaker discovery: registers the speaker receiver, turns Wi‑Fi on if needed, clears
     * the target SSID and starts a scan whose results reach onScanResultsAvailable.
     */
    public void connectSpeakerWifi() {

        Log.error("SbxAppLogic.SbxWifiSetupManager", "[connectSpeakerWifi]");

        this.wifiManager = (WifiManager)this.context.getSystemService(Context.WIFI_SERVICE);
        if (this.wifiManager == null) {
            Log.verbose("SbxAppLogic.SbxWifiSetupManager", "mWifiManager NULL");

            if(speakerListener != null) {
                speakerListener.onFailure(0);
            }
        } else {

            registerSpeakerReceiver();

            if(!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }

            // Clearing the target lets scan broadcasts through and stops an earlier target SSID
            // from counting as success.
            speakerSsid = null;

            wifiManager.startScan();
        }

    }

    public void setSpeakerListener(ActionListener listener) {
        this.speakerListener = listener;
    }

    /**
     * Stops both receivers and drops all three listeners, so a POST still running finds no
     * listener to call; the saved speaker network is kept.
     */
    public void cancel() {
        Log.error("SbxAppLogic.SbxWifiSetupManager", "[cancel]");
        try {
            unregisterHomeReceiver();
            unregisterSpeakerReceiver();
            setHomeListener(null);
            setSpeakerListener(null);
            setSetupListener(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSetupListener(ActionListener listener) {
        this.setupListener = listener;
    }

    /**
     * Does what cancel does and also removes the network saved by a priority connectWifiSsid call,
     * then resets the id so it is not removed twice.
     */
    public void cleanup() {
        Log.error("SbxAppLogic.SbxWifiSetupManager", "[cleanup]");
        try {
            unregisterHomeReceiver();
            unregisterSpeakerReceiver();
            setHomeListener(null);
            setSpeakerListener(null);
            setSetupListener(null);

            this.wifiManager = (WifiManager)this.context.getSystemService(Context.WIFI_SERVICE);
            if(wifiManager != null) {
                if (savedNetworkId != -1) {
                    wifiManager.removeNetwork(savedNetworkId);
                    savedNetworkId = -1;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
