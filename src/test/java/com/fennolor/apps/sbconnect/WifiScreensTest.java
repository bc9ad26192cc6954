package com.fennolor.apps.sbconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fennolor.apps.sbconnect.widget.ParallaxRecyclerview.ParallaxRecyclerAdapter;
import com.fennolor.lib.protocolmgr.definitions.HardwareButton;
import com.fennolor.logic.sbxapplogic.IRemoteManager;
import com.fennolor.logic.sbxapplogic.MusicFolder.MusicFolderHelper;
import com.fennolor.logic.sbxapplogic.SbxConnectionManager;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxWifiSetupManager;
import com.fennolor.logic.sbxapplogic.multicast.LUCIControl;
import com.fennolor.logic.sbxapplogic.multicast.ScanThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.WifiSpeaker;

/** The Wi-Fi screens against the stand-in Wi-Fi speaker on loopback: set-up, music browser, now playing and its keys. */
@RunWith(RobolectricTestRunner.class)
public class WifiScreensTest {
    /**
     * The wizard looks for a network with this name in the scan, and joinSetupNetwork reports the
     * phone on it.
     */
    private static final String SETUP_SSID = "SONICCARRIERCONFIGURE_A1B2C3";
    private WifiSpeaker speaker;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        speaker = new WifiSpeaker("Living Room", "SONIC_CARRIER_1");
        // The ports are read from the speaker after start, not before.
        speaker.start(0, 0);
        // These statics point discovery and the set-up post at the speaker on loopback. They are
        // process-wide, so every test sets them again.
        ScanThread.searchAddress = "127.0.0.1";
        ScanThread.searchPort = speaker.lssdpPort;
        SbxWifiSetupManager.setupUrl = "http://127.0.0.1:" + speaker.httpPort + "/goform/ProfileSettingHandler";
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity only requests MainService and Robolectric does not run it, so the test
        // creates it and delivers its start command by hand.
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        Robolectric.buildService(MainService.class, service).create().startCommand(0, 1);
    }

    @After
    public void stop() {
        // Discovery is stopped with the same owner (this) that started it in useWifiSpeaker.
        SbxConnectionManager.getInstance(activity).stopLibreDiscovery(this);
        speaker.stop();
        LUCIControl.luciSocketMap.clear(); // the next test's app starts with no link to a speaker, as a new process does
    }

    @Test
    public void setUpWizardSendsTheHomeNetworkToTheSpeaker() throws Exception {
        ArrayList<ScanResult> scan = new ArrayList<ScanResult>();
        scan.add(ShadowScanResult.newInstance(SETUP_SSID, "02:00:00:00:00:01", "[ESS]", -40, 2412));
        startWizard(scan);
        idle(4000); // the scan finds the speaker's set-up network, which the phone then joins
        joinSetupNetwork();

        // The passphrase is the sign that the set-up post has arrived; the other keys are then
        // checked directly.
        await(() -> speaker.setupSettings.containsKey("Passphrase"));
        assertEquals("HomeNet", speaker.setupSettings.get("SSIDManual"));
        assertEquals("secret123", speaker.setupSettings.get("Passphrase"));
        assertEquals("WPA-PSK", speaker.setupSettings.get("Security"));
    }

    /** With no set-up network found, the failure card's manual page goes on with the wizard once the user has joined that network. */
    @Test
    public void manualPageResumesTheWizardOnTheSpeakersNetwork() throws Exception {
        startWizard(new ArrayList<ScanResult>());
        idle(61000); // the wizard's wait for a set-up network runs out
        screen().getView().findViewById(R.id.wifisetup_manual_btn).performClick();
        idle(0);
        assertTrue(screen() instanceof WifiSetupManualFragment);
        joinSetupNetwork(); // in the phone's Wi-Fi settings

        await(() -> screen() instanceof WifiSetupFragment && speaker.setupSettings.containsKey("Passphrase"));
        assertEquals("HomeNet", speaker.setupSettings.get("SSIDManual"));
    }

    /** The phone on its home network, with this scan, the user starts the set-up wizard and gives the network's password. */
    private void startWizard(ArrayList<ScanResult> scan) throws Exception {
        WifiConfiguration home = new WifiConfiguration();
        // WifiConfiguration holds the SSID in double quotes; joinWifi reports the bare name.
        home.SSID = "\"HomeNet\"";
        home.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        home.status = WifiConfiguration.Status.CURRENT;
        // Both managers get the scan and the connection, since the screens and the set-up manager
        // may each read a different one.
        for (WifiManager wifi : wifiManagers()) {
            shadowOf(wifi).setScanResults(scan);
            // The id returned by addNetwork becomes the reported network id for the home network;
            // the set-up network gets -1.
            joinWifi(wifi, "HomeNet", wifi.addNetwork(home));
        }

        MainActivity.showFragment(activity, R.id.main_container, new AddWifiSpeakerFragment(), "add", R.string.avatar_setup_title);
        idle(0);
        screen().getView().findViewById(R.id.button1).performClick();
        idle(4000); // the wizard finds the home network and asks for its password
        // The password prompt is the latest alert dialog; if the wizard has not asked within 4000
        // ms, this is null.
        AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) password.findViewById(R.id.password)).setText("secret123");
        password.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The phone joins the speaker's set-up network, as the system reports it. */
    private void joinSetupNetwork() {
        for (WifiManager wifi : wifiManagers()) {
            joinWifi(wifi, SETUP_SSID, -1);
        }
        // The shadows only change state, so this broadcast is what tells the app that connectivity
        // changed.
        activity.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void musicBrowserListsTheSpeakersMenu() throws Exception {
        SbxDevice device = useWifiSpeaker();
        MainActivity.showFragment(activity, R.id.main_container, new MusicFolderFragment(), "music", R.string.nav_music_folder);
        idle(0);
        // the mode the speaker's control link reports while it plays from its USB drive
        device.activeDeviceMode = 2;
        // The changed mode reaches the screen through this broadcast.
        activity.sendBroadcast(new Intent("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE"));

        final RecyclerView list = (RecyclerView) screen().getView().findViewById(R.id.recycler_view_musicFolder);
        // the speaker's home menu shows as the way back and the music root
        await(() -> {
            List<?> rows = ((ParallaxRecyclerAdapter<?>) list.getAdapter()).getData();
            return rows.size() == 2 && MusicFolderHelper.rootItemName.equals(rows.get(1));
        });
    }

    @Test
    public void nowPlayingShowsWhatTheSpeakerPlays() throws Exception {
        SbxDevice device = useWifiSpeaker();
        // the mode the speaker's control link reports while it plays from Wi-Fi
        device.activeDeviceMode = 28;
        activity.sendBroadcast(new Intent("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE"));
        idle(0);
        speaker.play("/USB/Music/So What.mp3");

        View nowPlaying = activity.findViewById(R.id.nowplaying_container);
        final TextView title = (TextView) nowPlaying.findViewById(R.id.textView_InfoLine1);
        await(() -> "So What".equals(title.getText().toString()));
        assertEquals("Stand-in Artist", ((TextView) nowPlaying.findViewById(R.id.textView_InfoLine2)).getText().toString());

        // the keys as play/pause and next hand them on; the screen sends them once the speaker's
        // control link is up, which the switched-off Wi-Fi family never brings up
        IRemoteManager remote = AppServices.getInstance().getDeviceManager().getRemoteManager();
        // Each key's effect is awaited on the speaker before the next key is sent, so pause and
        // next cannot overlap.
        remote.sendKeyEvent(7, HardwareButton.BUTTONS.MP3_PLAY_PAUSE.getCode(), 1);
        await(() -> speaker.isPaused());
        remote.sendKeyEvent(7, HardwareButton.BUTTONS.MP3_NEXT_TRACK.getCode(), 1);
        // Next both changes the title and resumes playback.
        await(() -> "Take Five".equals(title.getText().toString()) && !speaker.isPaused());
    }

    /** The found speaker made the current one, as the speaker list does, with its LUCI link open. */
    private SbxDevice useWifiSpeaker() throws Exception {
        // Started with this test as owner; stop() ends it with the same owner.
        SbxConnectionManager.getInstance(activity).startLibreDiscovery(this, false);
        SbxConnectionManager.Device node = new SbxConnectionManager.Device();
        node.type = 3;
        node.name = "X-Fi Sonic Carrier";
        node.address = "127.0.0.1";
        // The LUCI link to the loopback address opens asynchronously, hence the wait that follows.
        AppServices.getInstance().getDeviceManager().setDevice(new SbxDevice(node), true);
        await(() -> SbxConnectionManager.getInstance(activity).isLuciConnected());
        return AppServices.getInstance().getDeviceManager().getCurrentDevice();
    }

    private android.support.v4.app.Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** The Wi-Fi managers the screens (activity) and the set-up manager (application) use. */
    private WifiManager[] wifiManagers() {
        WifiManager screens = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        WifiManager app = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The activity and the application may return the same manager; listing it once keeps it
        // from being set up twice.
        return screens == app ? new WifiManager[] {app} : new WifiManager[] {screens, app};
    }

    /** The phone is on the network ssid, as the system reports it. */
    private void joinWifi(WifiManager wifi, String ssid, int networkId) {
        // The connectivity managers of both contexts report Wi-Fi as connected, since either may
        // be read.
        for (Context context : new Context[] {activity, activity.getApplicationContext()}) {
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                    ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        }
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // Network id -1 is a network with no saved configuration, as for the set-up network.
        shadowOf(info).setNetworkId(networkId);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper, where the app's receivers and bus deliver, until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 100 ms looper time plus a 50 ms sleep: 10 s of looper time and about
        // 5 s of real time.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle(100);
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
