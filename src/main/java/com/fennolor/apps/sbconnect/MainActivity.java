/*
 * Hosts every screen as a fragment and keeps the action bar, drawer and panel in step with the
 * connected speaker. onCreate builds the chrome, adds RecentFragment as the home screen and starts
 * MainService. Between onResume and onPause, deviceReceiver answers the speaker logic's broadcasts
 * by swapping the now-playing screen, running the once-per-connect firmware check, or reloading
 * the drawer. Navigation goes through the static helpers, which post a task to the handler so the
 * transaction runs after the current event. Each replaced screen goes on the back stack with its
 * title, which onBackStackChanged reads back.
 */
package com.fennolor.apps.sbconnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.apps.sbconnect.SbxDrawerManager.NavDrawer;
import com.fennolor.apps.sbconnect.widget.ScrollableViewPager.SampleHeaderView;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.JSON.ApplicationUpdateConstant;
import com.fennolor.logic.sbxapplogic.JSON.JSONFWUpdateItem;
import com.fennolor.logic.sbxapplogic.JSON.JSONHelper;
import com.fennolor.logic.sbxapplogic.JSON.JSONParser;
import com.fennolor.logic.sbxapplogic.MusicPlaylistItem;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfile;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.util.ArrayList;

/**
 * The app's only activity: the action bar with the screen title and the music search, the
 * navigation drawer for the connected speaker, main_container for the screens and the sliding
 * now-playing panel (nowplaying_container) with the mini player. Fragments navigate through the
 * static helpers, which take the hosting activity and do nothing once it is gone. Screens are
 * created by class name, so this activity does not depend on the code of each screen.
 */
public class MainActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener,
        DialColorChooserFragment.onSegmentClicked, LightingSettingsFragment.onSegmentClicked,
        SampleHeaderView.ProfileDetailInfo {

    public static boolean firmwareChecked = false;
    public static boolean muvoFirmwareUpdateShown = false;
    public static boolean katanaFirmwareUpdateShown = false;
    /**
     * Read before the Chrono update notice is shown; while it is true, no notice opens.
     */
    public static boolean chronoFirmwareUpdateShown = false;
    /** The speaker whose connect has had its firmware update check; its disconnect clears it. */
    private static String firmwareCheckedAddress = null;
    /** Width class of the screen: 720 (tablet landscape), 600 (tablet portrait) or 320 (phone). */
    public static int screenSizeDp = 320;
    /** The last device mode that has a now-playing screen; the recording modes 13 and 21 keep the one before. */
    public static int lastDeviceMode = -1;
    /**
     * Replaced, not appended to, on each search submit, together with searchString, just before
     * SearchResultFragment is shown.
     */
    public static ArrayList<MusicPlaylistItem> searchResults = new ArrayList<MusicPlaylistItem>();
    public static String searchString = "";

    /**
     * Screen names are given without their package. This prefix turns them into full class names
     * for Fragment.instantiate, and the full name also serves as the fragment tag and the
     * back-stack name that showPage and closeUpdateFirmware look up.
     */
    private static final String PACKAGE = "com.fennolor.apps.sbconnect.";
    /**
     * Tags of the screens refreshNowPlaying puts in the panel start with this prefix, which lets
     * it tell its own screens from those opened on top with a PACKAGE tag.
     */
    private static final String NOW_PLAYING_TAG = "nowplaying.";

    /** Drawer rows and the screens they open; the home row returns to the start screen. */
    private static final int DRAWER_MENU_IDS[] = {
        R.id.navdrawer_source,
        R.id.navdrawer_music_folder,
        R.id.navdrawer_sdcard,
        R.id.navdrawer_usbdrive,
        R.id.navdrawer_radio,
        R.id.navdrawer_alarm,
        R.id.navdrawer_sbxeffects,
        R.id.navdrawer_sbxeffects_modifiable,
        R.id.navdrawer_connection,
        R.id.navdrawer_settings,
        R.id.navdrawer_about,
    };
    /**
     * Parallel to DRAWER_MENU_IDS: entry i is the screen for menu id i, so both arrays must keep
     * the same length and order. The card and drive rows share MusicFolderListFragment and differ
     * only by the source mode set in openDrawerItem.
     */
    private static final String DRAWER_SCREENS[] = {
        "SourceFragment",
        "MusicFolderFragment",
        "MusicFolderListFragment",
        "MusicFolderListFragment",
        "RadioFragment",
        "AlarmFragment",
        "SbxProfileFragment",
        "SbxModifiableProfileFragment",
        "ConnectionFragment",
        "SpeakerSettingsFragment",
        "AboutFragment",
    };
    /** Now-playing screen of each device mode, indexed by mode. */
    private static final String NOW_PLAYING_SCREENS[] = {
        "BluetoothFragment",
        "SDPlaybackFragment",
        "USBPlaybackFragment",
        "AUXPlaybackFragment",
        "RadioPlaybackFragment",
        "USBPlaybackFragment",
    };

    /**
     * Created with the looper of the thread that constructs the activity (the main thread). It
     * runs the navigation tasks and the firmware check's result.
     */
    final Handler handler = new Handler();
    private SbxDeviceManager deviceManager = null;
    private DrawerLayout drawerLayout = null;
    private ListView drawerList = null;
    private ActionBarDrawerToggle drawerToggle = null;
    private SlidingUpPanelLayout slidingPanel = null;
    private TextView titleView = null;
    /**
     * Set by onUpdateFirmwareResumed and cleared by onUpdateFirmwarePaused. handleIntent checks it
     * so a has_firmware_update intent does not open a second instructions screen.
     */
    private boolean updateFirmwareShowing = false;
    /**
     * Keeps registerReceiver and unregisterReceiver paired; unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    private boolean receiverRegistered = false;

    /**
     * Reads NavDrawer's parallel lists by position. loadDrawer refills them and then calls
     * notifyDataSetChanged, so changes to the lists show in the drawer only after that call.
     */
    private final BaseAdapter drawerAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return NavDrawer.getItemCount();
        }

        @Override
        public Object getItem(int position) {
            return NavDrawer.itemKeys.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is the row's menu id, the same value openDrawerItem reads by position.
            return NavDrawer.itemMenuIds.get(position);
        }

        @Override
        public boolean isEnabled(int position) {
            // Title rows are headings, so tapping them does nothing.
            return !NavDrawer.isTitleItem(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when given. Otherwise it inflates the platform's activated-style
            // item, so the row checked by setItemChecked is drawn as selected.
            TextView row = (TextView) (convertView != null ? convertView
                    : getLayoutInflater().inflate(android.R.layout.simple_list_item_activated_1, parent, false));
            int titleId = NavDrawer.itemTitleIds.get(position);
            // A title id of 0 gives an empty row; getString(0) would throw
            // Resources.NotFoundException.
            row.setText(titleId != 0 ? getString(titleId) : "");
            // An icon id of 0 leaves the row without an icon.
            row.setCompoundDrawablesWithIntrinsicBounds(NavDrawer.itemIconIds.get(position), 0, 0, 0);
            return row;
        }
    };

    private final BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A mode change swaps the panel's screen. A device info update may bring the firmware
            // version that checkFirmwareUpdate was waiting for.
            if (intent.getAction().equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE")) {
                refreshNowPlaying();
            } else if (intent.getAction().equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_INFO")) {
                checkFirmwareUpdate();
            } else {
                // The filter from onResume has four actions, so this branch is either a connect or
                // a disconnect, and both change what the drawer offers. Clearing the address on a
                // disconnect makes the next connect of the same speaker run the check again.
                if (intent.getAction().equals("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected")) {
                    checkFirmwareUpdate();
                } else { // OnDeviceDisconnected
                    firmwareCheckedAddress = null;
                }
                loadDrawer();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Utils.displayMetrics = getResources().getDisplayMetrics();
        int widthDp = getResources().getConfiguration().screenWidthDp;
        // Buckets the width in dp: 800 gives 720, 650 gives 600, 400 gives 320.
        screenSizeDp = widthDp >= 720 ? 720 : widthDp >= 600 ? 600 : 320;
        deviceManager = AppServices.getInstance().getDeviceManager();
        // The home reads its cards as it resumes, before the service has started.
        SbxCardsManager.init(this);
        // The service sets up the managers the screens read (cards, effects) and keeps the status
        // notification.
        startService(new Intent(this, MainService.class));

        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.actionbar_title);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The title lives in the custom view; onBackStackChanged and setActionBarTitle write to
        // this TextView, not to the action bar's own title.
        titleView = (TextView) actionBar.getCustomView().findViewById(R.id.apptitle1);

        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        slidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
                // Only COLLAPSED counts as collapsed; EXPANDED, DRAGGING and every other state
                // report false.
                RecentFragmentManager.getInstance(MainActivity.this).notifyPlayerCollapsed(newState == PanelState.COLLAPSED);
            }
        });
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerList = (ListView) findViewById(R.id.navdrawer_list);
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDrawerItem(position);
            }
        });
        // Must follow setAdapter, because loadDrawer checks a row of drawerList.
        loadDrawer();

        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // Only on a fresh start: after recreation the fragment manager restores the screens
        // itself, and adding the home screen again would put a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, Fragment.instantiate(this, PACKAGE + "RecentFragment"), PACKAGE + "RecentFragment")
                    .commit();
        }
        // Called once by hand to set the first title, because the listener fires only on later
        // back-stack changes.
        onBackStackChanged();
        // A speaker already connected when the activity is created gets its now-playing screen
        // now, without waiting for a mode broadcast.
        if (deviceManager.isRemoteConnected()) {
            refreshNowPlaying();
        }
        // A recreated activity does not replay the intent that started it.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs after the state restore, so the toggle's icon matches whether the drawer is open.
        drawerToggle.syncState();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls then see this intent instead of the one that created the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on each return to the foreground; the flag stops a second registration of
        // the same receiver.
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_INFO");
            registerReceiver(deviceReceiver, filter);
            receiverRegistered = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (receiverRegistered) {
            unregisterReceiver(deviceReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, and pops a screen only when the drawer is closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The title is that of the topmost screen on the back stack that has one, else the home title.
     */
    @Override
    public void onBackStackChanged() {
        FragmentManager fm = getSupportFragmentManager();
        int titleRes = 0;
        // Walks from the top entry down and stops at the first nonzero title. Screens added with
        // titleRes 0 (the color picker, the profile details) therefore keep the title of the
        // screen beneath them. With an empty stack, titleRes stays 0 and the home title shows.
        for (int i = fm.getBackStackEntryCount() - 1; i >= 0 && titleRes == 0; i--) {
            titleRes = fm.getBackStackEntryAt(i).getBreadCrumbTitleRes();
        }
        titleView.setText(titleRes != 0 ? titleRes : R.string.nav_favorites);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // For the query abc the pattern is '%abc%', with sqlEscapeString adding the quotes
                // and doubling any quote inside, so it's becomes '%it''s%'.
                searchString = query;
                // the library's query takes the quoted form of a LIKE pattern, so a part of a name finds it
                searchResults = deviceManager.getRemoteManager().loadList(MainActivity.this,
                        DatabaseUtils.sqlEscapeString("%" + query + "%"));
                // Shown on a later main-loop turn, after searchResults has been set.
                showScreen(MainActivity.this, R.id.main_container, "SearchResultFragment", R.string.search);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The alarm and radio scan screens' action-bar buttons of main_menu run the screen's own step.
        Fragment screen = getSupportFragmentManager().findFragmentById(R.id.main_container);
        // Each branch assumes the main container shows the screen that offers that button; the
        // cast depends on it.
        if (item.getItemId() == R.id.action_save_alarm) {
            ((AlarmAddFragment) screen).saveAlarm();
        } else if (item.getItemId() == R.id.action_alarm_select_default_alarm) {
            ((AlarmMusicFragment) screen).saveDefaultGoToAddAlarm();
        } else if (item.getItemId() == R.id.action_alarm_select_radio_channel) {
            ((AlarmSelectRadioFragment) screen).saveAndGoToSelectMusic();
        } else if (item.getItemId() == R.id.action_cancel_scan) {
            ((RadioScanChannelFragment) screen).showCancelConfirmation();
        } else {
            // Other items go to the drawer toggle first, which handles the home icon by opening or
            // closing the drawer.
            return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * first_start opens on the home screen, from_notification on the now-playing panel, and
     * has_firmware_update shows the firmware update instructions unless they are already up.
     */
    private void handleIntent(Intent intent) {
        // The extras are checked one after another, so one intent can both return home and open
        // the panel: returnToHome collapses the panel, then showNowPlaying expands it.
        if (intent.getBooleanExtra("first_start", false)) {
            returnToHome(this);
        }
        if (intent.getBooleanExtra("from_notification", false)) {
            showNowPlaying(this);
        }
        if (intent.getBooleanExtra("has_firmware_update", false) && !updateFirmwareShowing) {
            showScreen(this, R.id.main_container, "UpdateFirmwareFragment", R.string.update_firmware_new);
        }
    }

    private void loadDrawer() {
        // The adapter reads NavDrawer's lists, so they are reloaded for the current device before
        // notifyDataSetChanged and before a row is checked by position.
        NavDrawer.loadItems(this, deviceManager, deviceManager.getCurrentDevice());
        drawerAdapter.notifyDataSetChanged();
        drawerList.setItemChecked(NavDrawer.indexOfCurrentKey(this, 0), true);
    }

    private void openDrawerItem(int position) {
        // The menu id and key are read by position from the lists loadDrawer last filled.
        int menuId = NavDrawer.itemMenuIds.get(position);
        closeDrawer(this);
        // Each drawer screen opens on a cleared back stack, so back from it returns home.
        // returnToHome sets the current key to home, so the row's own key must be set after it.
        returnToHome(this);
        NavDrawer.setCurrentKey(this, NavDrawer.itemKeys.get(position));
        // A row whose menu id is not in DRAWER_MENU_IDS only returns home.
        for (int i = 0; i < DRAWER_MENU_IDS.length; i++) {
            if (DRAWER_MENU_IDS[i] == menuId) {
                Fragment screen = Fragment.instantiate(this, PACKAGE + DRAWER_SCREENS[i]);
                // Mode 1 is set for the card row, 2 for the drive row.
                if (screen instanceof MusicFolderListFragment) {
                    // the card's and the drive's lists, which switch the speaker to that storage
                    ((MusicFolderListFragment) screen).setSourceMode(menuId == R.id.navdrawer_sdcard ? 1 : 2);
                }
                showFragment(this, R.id.main_container, screen, PACKAGE + DRAWER_SCREENS[i], NavDrawer.itemTitleIds.get(position));
            }
        }
    }

    /**
     * Once per connect, when the speaker is connected (status 11) and its firmware version is known:
     * reads the update server's product_update.json off the UI thread and, if its firmware is newer,
     * tells of it, a Chrono with its update notice, other speakers through the service's update
     * notification.
     */
    private void checkFirmwareUpdate() {
        final SbxDevice device = deviceManager.getCurrentDevice();
        // firmwareCheckedAddress limits the check to once per connect: REFRESH_DEVICE_INFO
        // triggers it again, but the same address returns here until a disconnect clears it. A
        // device whose address or version is still null is skipped without being marked, so a
        // later info broadcast retries it.
        if (device.address == null || device.address.equals(firmwareCheckedAddress)
                || deviceManager.getRemoteStatus() != 11 || device.firmwareVersion == null) {
            return;
        }
        // Marked before the network read, so a read that fails is not retried during this connect.
        firmwareCheckedAddress = device.address;
        // Read on the UI thread, so the worker uses the address in force when the check began.
        final String url = ApplicationUpdateConstant.defaultUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any failure, whether network, parsing, or a non-numeric version part in
                    // isNewer, is printed and ends the check without telling the user.
                    final JSONFWUpdateItem item = JSONHelper.getInstance().parseJson(JSONParser.loadText(url));
                    if (isNewer(item.getFirmwareVersion(), device.firmwareVersion)) {
                        // showFirmwareUpdate opens fragments and starts the service, so it runs on
                        // the main thread. It is given the device object captured when the check
                        // began.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showFirmwareUpdate(device, item);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "firmware check").start();
    }

    /** Whether version a is newer than b, comparing their dotted numbers in turn ("1.2.03" is older than "1.06"). */
    private static boolean isNewer(String a, String b) {
        // split takes a regex, so the dot is escaped. Missing parts count as 0: "1.2" against
        // "1.2.0" differs by 0 at every step, so the result is false. For the example above, 1
        // against 1 gives 0, then 2 against 6 gives -4, so "1.2.03" is not newer. Every part must
        // be a decimal integer, or parseInt throws NumberFormatException.
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int difference = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (difference != 0) {
                return difference > 0;
            }
        }
        return false;
    }

    private void showFirmwareUpdate(SbxDevice device, JSONFWUpdateItem item) {
        if (DeviceUtils.isChrono(device.name)) {
            // A Chrono gets the notice screen only while the flag is clear and
            // PreferencesUtils.getChronoFirmwareUpdateReminder returns true for this speaker name,
            // download URL and current version.
            if (!chronoFirmwareUpdateShown && PreferencesUtils.getChronoFirmwareUpdateReminder(this, device.name, item.getDownloadUrl(), device.firmwareVersion)) {
                showFragment(this, R.id.main_container, new UpdateFirmwareReusableFragment().setFirmwareWithItem(device.name, item.getDownloadUrl(), item),
                        PACKAGE + "UpdateFirmwareReusableFragment", R.string.update_firmware_new);
            }
        } else if (PreferencesUtils.getFirmwareReminder(this)) {
            // For other speakers, the count is set on the device object and MainService is started
            // again with notify set, which raises the update notification.
            device.firmwareUpdateCount = 1;
            startService(new Intent(this, MainService.class).putExtra("notify", true));
        }
    }

    /**
     * Puts the now-playing screen of the device's mode into the panel, unless the panel shows
     * another screen opened on top of it.
     */
    private void refreshNowPlaying() {
        // Trace: mode 4 gives RadioPlaybackFragment; mode 13 gives SDRecordingFragment but leaves
        // lastDeviceMode unchanged. Mode 6 is past the table and not special, so screen is null
        // and nothing changes, not even lastDeviceMode; -1 returns the same way.
        int mode = deviceManager.getCurrentDevice().activeDeviceMode;
        // mode 28 is the Wi-Fi speaker's own playback
        String screen = mode == 28 ? "WifiPlaybackFragment"
                : mode == 13 ? "SDRecordingFragment" : mode == 21 ? "USBRecordingFragment"
                : mode == 9 || mode == 10 ? "RecPlaybackFragment" // the recordings on the USB drive or the card
                : mode >= 0 && mode < NOW_PLAYING_SCREENS.length ? NOW_PLAYING_SCREENS[mode] : null;
        if (screen == null) {
            return;
        }
        if (mode != 13 && mode != 21) {
            lastDeviceMode = mode;
        }
        String tag = NOW_PLAYING_TAG + screen;
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.nowplaying_container);
        // Replaces only when the panel is empty or holds a different now-playing screen. A screen
        // opened on top has a PACKAGE tag, fails the prefix test and is kept, and the same screen
        // is not rebuilt. This replace is not put on the back stack, and commitAllowingStateLoss
        // lets a broadcast swap the screen even after the state was saved.
        if (current == null || (current.getTag().startsWith(NOW_PLAYING_TAG) && !current.getTag().equals(tag))) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.nowplaying_container, Fragment.instantiate(this, PACKAGE + screen), tag)
                    .commitAllowingStateLoss();
        }
    }

    /** Runs from ShowFragmentTask: a screen in the main container. */
    void showFragment(int containerId, Fragment fragment, String tag, int titleRes) {
        replaceScreen(containerId, fragment, tag, titleRes);
        // A screen in the main container collapses the panel, so the screen is not hidden behind
        // it.
        slidingPanel.setPanelState(PanelState.COLLAPSED);
    }

    /** Runs from ShowSubFragmentTask: a screen in the now-playing panel, which opens. */
    void showSubFragment(int containerId, Fragment fragment, String tag, int titleRes) {
        replaceScreen(containerId, fragment, tag, titleRes);
        slidingPanel.setPanelState(PanelState.EXPANDED);
    }

    private void replaceScreen(int containerId, Fragment fragment, String tag, int titleRes) {
        // Every replace goes on the back stack under its tag, which showPage and
        // closeUpdateFirmware look up, and carries titleRes for onBackStackChanged. The commit
        // does not throw after the state was saved, but such a transaction is missing from the
        // saved state.
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, tag)
                .setBreadCrumbTitle(titleRes)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /**
     * Shows fragment in containerId after the current event; -1 keeps the place the user looks at,
     * the now-playing panel while it is open, else the main container. titleRes 0 keeps the title.
     */
    public static void showFragment(Activity activity, int containerId, Fragment fragment, String tag, int titleRes) {
        // Any other activity, or null, is ignored, since instanceof is false for null.
        if (!(activity instanceof MainActivity)) {
            return;
        }
        MainActivity main = (MainActivity) activity;
        // While the panel is EXPANDED, -1 picks nowplaying_container and the screen goes to
        // showSubFragment. In any other state, dragging included, it goes to the main container.
        if (containerId == -1) {
            containerId = main.slidingPanel.getPanelState() == PanelState.EXPANDED
                    ? R.id.nowplaying_container : R.id.main_container;
        }
        if (containerId == R.id.nowplaying_container) {
            ShowSubFragmentTask task = new ShowSubFragmentTask();
            task.activity = main;
            task.containerId = containerId;
            task.fragment = fragment;
            task.tag = tag;
            task.titleRes = titleRes;
            // Posting runs the transaction on a later main-loop turn rather than inside the event
            // that asked for it, such as a click in another fragment.
            main.handler.post(task);
        } else {
            ShowFragmentTask task = new ShowFragmentTask();
            task.activity = main;
            task.containerId = containerId;
            task.fragment = fragment;
            task.tag = tag;
            task.titleRes = titleRes;
            main.handler.post(task);
        }
    }

    private static void showScreen(Activity activity, int containerId, String name, int titleRes) {
        if (activity != null) {
            // Builds a new instance on each call, with the full class name as both tag and
            // back-stack name.
            showFragment(activity, containerId, Fragment.instantiate(activity, PACKAGE + name), PACKAGE + name, titleRes);
        }
    }

    /** Returns to the screen name if it is on the back stack, else shows it anew. */
    private static void showPage(Activity activity, String name, int titleRes) {
        if (!(activity instanceof MainActivity)) {
            return;
        }
        FragmentManager fm = ((MainActivity) activity).getSupportFragmentManager();
        // The loop only checks that the name is on the stack. popBackStack(name, 0) then pops the
        // entries above the topmost one with that name and keeps it, so its screen shows again
        // instead of a second copy.
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            if ((PACKAGE + name).equals(fm.getBackStackEntryAt(i).getName())) {
                fm.popBackStack(PACKAGE + name, 0);
                return;
            }
        }
        showScreen(activity, R.id.main_container, name, titleRes);
    }

    public static void goBack(Activity activity) {
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).getSupportFragmentManager().popBackStack();
        }
    }

    public static void returnToHome(Activity activity) {
        // Popping the whole stack leaves the RecentFragment added in onCreate. The panel is
        // collapsed and the home row is marked as current.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            ((MainActivity) activity).slidingPanel.setPanelState(PanelState.COLLAPSED);
            NavDrawer.setCurrentKey(activity, "home");
        }
    }

    public static void closeDrawer(Activity activity) {
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).drawerLayout.closeDrawers();
        }
    }

    public static void setActionBarTitle(Activity activity, int titleRes) {
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).titleView.setText(titleRes);
        }
    }

    /** The effects screen the drawer offers for this speaker. */
    public static void showSbxEffects(Activity activity, int containerId) {
        // Decided by what loadDrawer last put in the drawer, so it follows the current speaker
        // only after that load.
        if (NavDrawer.itemMenuIds.contains(R.id.navdrawer_sbxeffects_modifiable)) {
            openBlasterXFragment(activity, containerId);
        } else {
            showScreen(activity, containerId, "SbxProfileFragment", R.string.nav_sound_experience);
        }
    }

    public static void openBlasterXFragment(Activity activity, int containerId) {
        showScreen(activity, containerId, "SbxModifiableProfileFragment", R.string.blasterx_experience);
    }

    public static void showRadioFragment(Activity activity) {
        showPage(activity, "RadioFragment", R.string.fm_radio);
    }

    public static void showAlarmMusicFragment(Activity activity) {
        showPage(activity, "AlarmMusicFragment", R.string.alarm_music);
    }

    public static void goToAlarmFragment(Activity activity) {
        showPage(activity, "AlarmFragment", R.string.alarm);
    }

    public static void goToAddAlarmFragment(Activity activity) {
        showPage(activity, "AlarmAddFragment", R.string.alarm);
    }

    public static void continueWifiSetup(Activity activity) {
        showPage(activity, "WifiSetupFragment", R.string.avatar_setup_title);
    }

    public static void showSettings(Activity activity) {
        showPage(activity, "SpeakerSettingsFragment", R.string.nav_settings);
    }

    /** The connection screen, where the user picks a (supported) speaker. */
    public static void showDeviceScreen(Activity activity) {
        showPage(activity, "ConnectionFragment", R.string.nav_connection);
    }

    public static void closeUpdateFirmware(Activity activity) {
        // Pops the update notice and everything above it; if it is not on the stack, nothing is
        // popped.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).getSupportFragmentManager()
                    .popBackStack(PACKAGE + "UpdateFirmwareReusableFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public static void onUpdateFirmwareResumed(Activity activity) {
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).updateFirmwareShowing = true;
        }
    }

    public static void onUpdateFirmwarePaused(Activity activity) {
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).updateFirmwareShowing = false;
        }
    }

    /** Tells the speaker is not connected and offers the connection screen. */
    public static void showNotConnected(final Activity activity) {
        // A dialog is not shown on an activity that is finishing, since its window could not be
        // attached.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The positive button goes through showDeviceScreen, so a ConnectionFragment already on
        // the stack is returned to rather than opened again.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.connect_to_speaker)
                .setPositiveButton(R.string.nav_connection, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showDeviceScreen(activity);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void showPlaybackFailedMessage(Activity activity) {
        if (activity != null) {
            Toast.makeText(activity, R.string.play_fail, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showNowPlaying(Activity activity) {
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).slidingPanel.setPanelState(PanelState.EXPANDED);
        }
    }

    /** Lets the profile screens reload after a profile was installed or removed. */
    public static void notifyProfileChanged(FragmentActivity activity) {
        // An app-wide broadcast; this activity's deviceReceiver does not listen for this action.
        activity.sendBroadcast(new Intent("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW"));
    }

    private void showColorPicker(int segment, int color) {
        Bundle args = new Bundle();
        args.putInt("DialSegmentIndex", segment);
        args.putInt("DialSegmentColor", color);
        // Opens where the user is looking (-1) and keeps the current title (0); the dial segment
        // and its color go in as arguments.
        showFragment(this, -1, Fragment.instantiate(this, PACKAGE + "ColorPickerFragment", args), PACKAGE + "ColorPickerFragment", 0);
    }

    /**
     * Both dial callbacks open the same color picker.
     */
    @Override
    public void onSegmentSelected(int segmentPosition, int selectedColour) {
        showColorPicker(segmentPosition, selectedColour);
    }

    @Override
    public void onSegmentChanged(int segment, int color) {
        showColorPicker(segment, color);
    }

    @Override
    public void openProfileDetailInfo(SbxSoundExpProfile profile) {
        Bundle args = new Bundle();
        args.putParcelable("profile_name", profile);
        // The profile goes in as a Parcelable argument under the key profile_name, opening where
        // the user is looking and keeping the title.
        showFragment(this, -1, Fragment.instantiate(this, PACKAGE + "ProfileDetailInfoFragment", args), PACKAGE + "ProfileDetailInfoFragment", 0);
    }
}
