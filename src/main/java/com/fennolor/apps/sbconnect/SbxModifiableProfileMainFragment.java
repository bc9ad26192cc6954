/*
 * Shows sound-experience profiles in two RecyclerViews: a horizontal strip of four numbered slots
 * and a vertical list of profiles, both reading the shared profiles list that refreshProfileData
 * rebuilds from the profile manager. onActivityCreated wires up the device manager, profile
 * manager and database helper, fills the list, looks up the views and then builds both adapters.
 * setupRecyclerView must run for the slot strip first, because the second call notifies the
 * strip's adapter. Taps activate a profile, install it into a slot or open its details; in edit
 * mode they mark custom profiles, which the done button removes. A broadcast receiver, registered
 * in onResume and unregistered in onPause, redraws the lists on profile and device events, and the
 * profile manager's ready callback shows or hides a progress overlay that blocks touches.
 */
package com.fennolor.apps.sbconnect;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.SoundExperience.BassTrebleAvenger;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfile;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfileDBHelper;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfileManager;
import com.fennolor.logic.sbxapplogic.SoundExperience.SqliteDatabaseAvenger;

import java.util.ArrayList;

public class SbxModifiableProfileMainFragment extends Fragment {
    private final String logTag = SbxModifiableProfileMainFragment.class.getName();
    /**
     * Window size in pixels, set by updateOrientation from onCreate and onConfigurationChanged.
     * When the configuration reports dp sizes, these are converted from those dp values rather
     * than taken from the display metrics.
     */
    public int screenWidth, screenHeight;
    private Context appContext = null;
    /**
     * Device class flags set in onActivityCreated from the smallest screen width. Below API 13
     * they keep these defaults, so the fragment counts as a phone there.
     */
    private boolean isLandscapeTablet = false;
    private boolean isPortraitTablet = false;
    private boolean isPhone = true;
    private SbxDeviceManager deviceManager = null;
    private SbxDevice currentDevice = null;
    /**
     * Pairs registerReceiver in onResume with unregisterReceiver in onPause, so the receiver is
     * registered at most once and is never unregistered twice.
     */
    private boolean isReceiverRegistered = false;
    private boolean isViewReady = false;
    private int lastPositionA = 0;
    private int lastPositionB = 0;
    /**
     * Row index in the full profile list of the activated profile. Rows set it while binding, and
     * row taps set it; it stays -1 until then. onSaveInstanceState writes it under "position".
     */
    private int selectedPosition = -1;
    private boolean isInitialState = true;
    /**
     * isFreshStart and isRestoringState are only meaningful during onActivityCreated, which sets
     * them from savedInstanceState and resets both to false once the view is wired.
     */
    private boolean isFreshStart = true;
    private boolean isRestoringState = false;
    private boolean isPendingUpdate = false;
    /**
     * Orientation recorded by the last updateOrientation call; -1 before the first call, so that
     * call never logs "unchanged".
     */
    private int orientation = -1;
    private RecyclerView installedRecycler;
    private RecyclerView notInstalledRecycler;
    private InstalledProfileAdapter installedProfileAdapter;
    private Menu optionsMenu = null;
    private ProgressBar progressBar;
    /**
     * True between the edit and done taps. While set, slot taps and row taps do nothing, rows show
     * delete toggles instead of install buttons, and the full list shows only custom profiles.
     */
    private boolean inEditMode = false;
    private ImageView addProfileButton;
    private ImageView editProfileButton;
    private TextView editDoneButton;
    private ProfileListAdapter profileListAdapter;
    /**
     * Shared list behind both adapters. InstalledProfileAdapter's constructor assigns its argument
     * back into this field, and refreshProfileData changes it in place, so every holder of the
     * reference sees the new order.
     */
    private ArrayList<SbxSoundExpProfile> profiles;
    /**
     * Custom profiles marked for removal in edit mode. The done button removes each one through
     * the profile manager and then clears the list.
     */
    private ArrayList<SbxSoundExpProfile> profilesToDelete = new ArrayList<SbxSoundExpProfile>();
    private SbxSoundExpProfileManager profileManager;
    private SbxSoundExpProfileDBHelper profileDbHelper;
    private Toolbar toolbar;
    private SqliteDatabaseAvenger sqliteDatabase;
    /**
     * Maps each broadcast action to a redraw. The action strings must match the filter built in
     * onResume; an action missing from that filter never reaches this code.
     */
    private BroadcastReceiver broadcastListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exception in the dispatch, such as a null action or a null deviceManager, is
            // caught and dropped, so a bad broadcast ends the handling quietly without reaching
            // the caller.
            try {
                String action = intent.getAction();

                // View and effect refreshes redraw both lists. The profile-info, name and data
                // actions below redraw only the slot strip.
                if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW")) {
                    Log.debug(logTag, "[mBroadcastListener] SbxProfileMainFragment recv ACTION_REFRESH_VIEW.");
                    if (installedProfileAdapter != null)
                        installedProfileAdapter.notifyDataSetChanged();
                    if (profileListAdapter != null)
                        profileListAdapter.notifyDataSetChanged();

                } else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected")) {
                    Log.debug(logTag, "[mBroadcastListener] SbxProfileMainFragment recv ACTION_ON_DEVICE_CONNECTED");

                    // A connected device whose id is unsupported sends the user back to the device
                    // screen; currentDevice is refreshed from the device manager first.
                    if (deviceManager.isRemoteConnected()) {
                        currentDevice = deviceManager.getCurrentDevice();
                        if (!DeviceUtils.isSupported(currentDevice.name)) {
                            MainActivity.showDeviceScreen(getActivity());
                        }
                    }

                } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_EFFECT_DATA")) {
                    Log.debug(logTag, "[mBroadcastListener] SbxProfileMainFragment recv ACTION_REFRESH_EFFECT_DATA.");
                    if (installedProfileAdapter != null)
                        installedProfileAdapter.notifyDataSetChanged();
                    if (profileListAdapter != null)
                        profileListAdapter.notifyDataSetChanged();
                } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_MALCOLM_PROFILE_INFO")) {
                    Log.debug(logTag, "[mBroadcastListener] SbxProfileMainFragment recv ACTION_REFRESH_MALCOLM_PROFILE_INFO.");
                    if (installedProfileAdapter != null)
                        installedProfileAdapter.notifyDataSetChanged();
                } else if (action.equals("com.fennolor.logic.sbxapplogic.action.ACTION_MALCOLM_PROFILE_DATA_V2_UPDATED")) {

                    Log.debug(logTag, "[mBroadcastListener] SbxProfileMainFragment recv ACTION_MALCOLM_PROFILE_DATA_V2_UPDATED.");
                    if (installedProfileAdapter != null)
                        installedProfileAdapter.notifyDataSetChanged();
                } else if (action.equals("com.fennolor.logic.sbxapplogic.action.ACTION_MALCOLM_PROFILE_NAME_DATA_UPDATED")) {

                    Log.debug(logTag, "[mBroadcastListener] SbxProfileMainFragment recv ACTION_MALCOLM_PROFILE_NAME_DATA_UPDATED.");
                    if (installedProfileAdapter != null)
                        installedProfileAdapter.notifyDataSetChanged();
                } else if (action.equals("com.fennolor.logic.sbxapplogic.action.ACTION_MODIFY_MALCOLM_PROFILE_DATA")) {

                    Log.debug(logTag, "[mBroadcastListener] SbxProfileMainFragment recv ACTION_MODIFY_MALCOLM_PROFILE_DATA.");
                    if (installedProfileAdapter != null)
                        installedProfileAdapter.notifyDataSetChanged();
                } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_MALCOLM_ACTIVE_PROFILE")) {

                    Log.debug(logTag, "[mBroadcastListener] SbxProfileMainFragment recv ACTION_REFRESH_MALCOLM_ACTIVE_PROFILE.");
                    // When the active profile changes, the slot strip is redrawn. If the full list
                    // and the shared list both exist, the shared list is rebuilt and handed back
                    // to the full list. This swaps out the custom-only list shown in edit mode.
                    if (installedProfileAdapter != null)
                        installedProfileAdapter.notifyDataSetChanged();
                
                    if (profileListAdapter != null && profiles!=null) {
                        refreshProfileData();
                        profileListAdapter.setProfiles(profiles);
                        profileListAdapter.notifyDataSetChanged();
                    }
                }

            } catch (Exception e) {
            }
        }
    };
    /**
     * Handler bound to the looper of the thread that builds the fragment. showAddProfileDialog and
     * onResume post to it. onStop and onDestroy remove messages with what values 0 to 3.
     */
    public final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 only logs; other values are ignored.
            switch (msg.what) {
                case 1:
                    Log.debug(logTag, "[MSG_REFRESH]");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Both fades last 200 ms and are rebuilt each time they run. fadeOutAnimation stays null until
     * onPause or a ready callback creates it.
     */
    AlphaAnimation fadeInAnimation, fadeOutAnimation;
    FrameLayout progressBarHolder;

    /**
     * Rebuilds the shared list in place: for each type it removes that type's profiles and appends
     * them again, so customs end up before defaults. Example: [D1, C1] with customs [C1] and
     * defaults [D1] becomes [D1, C1] after the custom pass and [C1, D1] after the default pass.
     * removeAll relies on the profile class's equals.
     */
    private void refreshProfileData() {
        Log.debug(logTag, "[refreshProfileData]");

        try {
            // The edit button shows only when at least one custom profile exists.
            // ProfileNotFoundException also hides it, and it leaves the custom entries already in
            // the list as they were.
            if (profileManager.getProfilesByType(SbxSoundExpProfile.Type.CUSTOM).size() > 0) {
                editProfileButton.setVisibility(View.VISIBLE);
            } else {
                editProfileButton.setVisibility(View.GONE);
            }

            profiles.removeAll(profileManager.getProfilesByType(SbxSoundExpProfile.Type.CUSTOM));
            profiles.addAll(profileManager.getProfilesByType(SbxSoundExpProfile.Type.CUSTOM));


        } catch (SbxSoundExpProfileManager.ProfileNotFoundException e) {
            e.printStackTrace();
            editProfileButton.setVisibility(View.GONE);
        }

        // The default pass runs even when the custom pass threw. Only this pass also absorbs a
        // NullPointerException.
        try {
            profiles.removeAll(profileManager.getProfilesByType(SbxSoundExpProfile.Type.DEFAULT));
            profiles.addAll(profileManager.getProfilesByType(SbxSoundExpProfile.Type.DEFAULT));

        } catch (SbxSoundExpProfileManager.ProfileNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the two lists apart by reference. The slot strip gets a horizontal layout and an
     * InstalledProfileAdapter; any other RecyclerView gets a vertical layout and a
     * ProfileListAdapter. Both adapters share the same profiles list.
     */
    private synchronized void setupRecyclerView(RecyclerView recyclerView) {
        if (recyclerView == installedRecycler) {
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(manager);
            installedProfileAdapter = new InstalledProfileAdapter(profiles);
            recyclerView.setAdapter(installedProfileAdapter);

            // The scroll listener only passes scroll events on to the base class.
            if (installedRecycler != null) {
                installedRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                    }
                });

            }
        } else {
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(manager);
            profileListAdapter = new ProfileListAdapter(profiles);
            recyclerView.setAdapter(profileListAdapter);
            // Requires the slot adapter to exist already, so the slot strip must be set up before
            // the full list.
            installedProfileAdapter.notifyDataSetChanged();
        }

    }

    // Stores the profile as the last selected one under the next preference count.
    private void saveLastSelectedProfile(String profileName) {
        int maxPrefCount = PreferencesUtils.getSbxProfileCount(getActivity());
        // The counter grows by one on each save. Example: a stored count of 3 writes the name
        // under 4 and then stores 4.
        int currentPrefCount = maxPrefCount + 1;
        PreferencesUtils.setLastSbxProfile(getActivity(), profileName, currentPrefCount);
        PreferencesUtils.setSbxProfileCount(getActivity(), currentPrefCount);

        Log.debug(logTag, "setLastSelectedSbxProfile : " + profileName + " prefCount : " + currentPrefCount);

    }


    /**
     * Registers a listener with the profile manager. Only onManagerReady acts; updates and load
     * events are ignored.
     */
    private void initProfileUpdateListener() {
        Log.debug(logTag, "[initializeSoundExpProfileUpdateListener");
        // assign listener:
        SbxSoundExpProfileManager.OnSbxSoundExpProfileUpdateListener profileUpdateListener =
                new SbxSoundExpProfileManager.OnSbxSoundExpProfileUpdateListener() {
                    @Override
                    public void onProfileUpdated(SbxSoundExpProfile profile, SbxSoundExpProfile.State valueType, SbxSoundExpProfile.Storage storeType) {
                    }

                    @Override
                    public void onProfilesLoaded(ArrayList<SbxSoundExpProfile> profiles, SbxSoundExpProfile.Type profileType, SbxSoundExpProfile.Storage storeType) {
                    }

                    @Override
                    public void onManagerReady(boolean allOrInstalledLoaded) {
                        Log.debug(logTag, "[onManagerReady]");

                        // A true ready flag ends a pending load: the overlay fades out and touches
                        // are accepted again.
                        if (allOrInstalledLoaded) {

                            Log.debug(logTag, "[onManagerReady] attempting to STOP progress bar and unfreeze windows");
                            fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
                            fadeOutAnimation.setDuration(200);
                            progressBarHolder.setAnimation(fadeOutAnimation);
                            progressBarHolder.setVisibility(View.GONE);
                            // refreshPending is cleared only while the fragment is attached, so a
                            // ready callback after detach leaves the flag set for the next
                            // onActivityCreated.
                            if (getActivity() != null) {
                                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                SbxSoundExpProfileManager.refreshPending = false;
                            }
                        } else {
                            Log.debug(logTag, "[onManagerReady] attempting to START progress bar and freeze windows");
                            // A false ready flag shows the overlay only if a refresh is pending.
                            // The window stops taking touches until a later true callback or
                            // onPause clears the flag.
                            if (SbxSoundExpProfileManager.refreshPending) {
                                fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
                                fadeInAnimation.setDuration(200);
                                progressBarHolder.setAnimation(fadeInAnimation);
                                progressBarHolder.setVisibility(View.VISIBLE);
                                if (getActivity() != null)
                                    getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                // The list is rebuilt while the overlay is up, so profiles already
                                // loaded become visible behind it.
                                refreshProfileData();
                            }
                        }
                    }
                };

        profileManager.setUpdateListener(profileUpdateListener);

    }

    /**
     * Writes the name under the current counter without raising it, replacing the newest entry.
     * Example: with count 4, entry 4 gets the new name and the count stays 4. The done handler
     * calls it with each removed profile's name.
     */
    private void renameSelectedProfileInPrefs(String name) {
        int maxPrefCount = PreferencesUtils.getSbxProfileCount(getActivity());
        int currentPrefCount = maxPrefCount;
        PreferencesUtils.setLastSbxProfile(getActivity(), name, currentPrefCount);

        Log.debug(logTag, "renameSelectedProfilefromSP : " + name);
    }

    private void updateOrientation() {

        Configuration cfg = getResources().getConfiguration();
        // An unchanged orientation is only logged; the sizes are still recomputed below.
        if (orientation == cfg.orientation) {
            Log.debug(logTag, "[updateOrientation] unchanged.");

        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        // Both branches take the raw display metrics; only the recorded orientation differs.
        if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.trace(logTag, "[updateOrientation] LANDSCAPE.");
            orientation = Configuration.ORIENTATION_LANDSCAPE;
            screenWidth = widthPixels;
            screenHeight = heightPixels;
        } else {
            Log.trace(logTag, "[updateOrientation] PORTRAIT.");
            orientation = Configuration.ORIENTATION_PORTRAIT;
            screenWidth = widthPixels;
            screenHeight = heightPixels;
        }
        // On API 13 and up, non-zero dp sizes replace the pixel sizes. applyDimension multiplies
        // by the density, and adding 0.5 rounds to the nearest pixel. Example: 360 dp at density
        // 3.0 gives 1080.5, which truncates to 1080.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            if (cfg.screenWidthDp > 0 && cfg.screenHeightDp > 0) {
                screenWidth = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cfg.screenWidthDp, metrics) + 0.5f);
                screenHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cfg.screenHeightDp, metrics) + 0.5f);
                Log.debug(logTag, "[updateOrientation] sw" + cfg.smallestScreenWidthDp + " " + cfg.screenWidthDp + "x" + cfg.screenHeightDp);
            }
        }
    }

    /**
     * Asks for a new custom profile name and creates it with the ADD operation. The dialog is
     * posted to uiHandler, so it is built on the handler's thread after the current message
     * finishes.
     */
    public void showAddProfileDialog(final int titleid, String message) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {


                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(titleid);
                builder.setMessage(message);
                // The entry field is built with the application context and padded by 50 on the
                // left and right inside the dialog.
                final EditText text = new EditText(appContext);
                builder.setView(text, 50, 0, 50, 0);
                builder.setCancelable(true);
                builder.setPositiveButton(getResources().getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {


                                // Names must be 1 to 31 characters. Example: "Rock" (4) goes to
                                // ADD. An empty name, or one of 32 or more characters, only shows
                                // the length error.
                                if (text.getText().toString().length() > 0 && text.getText().toString().length() < 32) {
                                    SbxSoundExpProfile.OperationError ret = profileManager.executeOperation(SbxSoundExpProfile.Operation.ADD, text.getText().toString());
                                    // On success the list is rebuilt and the full list is rebound;
                                    // the edit button is shown because a custom profile now
                                    // exists.
                                    if (ret == SbxSoundExpProfile.OperationError.NO_ERROR) {
                                        refreshProfileData();
                                        profileListAdapter.setProfiles(profiles);
                                        profileListAdapter.notifyDataSetChanged();
                                        editProfileButton.setVisibility(View.VISIBLE);
                                        // Each pair of case-insensitive matches, one from the list
                                        // and one from the database, saves the database's spelling
                                        // as the last selection. Each pair raises the preference
                                        // counter once more.
                                        for (SbxSoundExpProfile profile : profiles) {
                                            if (profile.getName().equalsIgnoreCase(text.getText().toString())) {
                                                Log.debug(logTag, "profile clicked = " + profile.getName());
                                                for (SbxSoundExpProfile profileData : profileDbHelper.getAllProfiles()) {
                                                    if (profile.getName().equalsIgnoreCase(profileData.getName())) {
                                                        String name = profileData.getName();
                                                        saveLastSelectedProfile(name);
                                                    }
                                                }
                                            }
                                        }
                                    } else if (ret == SbxSoundExpProfile.OperationError.PROFILE_IS_ALREADY_CREATED) {
                                        // An existing name shows its own error dialog.
                                        // DEVICE_ERROR shows the limit message, and any other
                                        // result shows nothing.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setTitle(getString(R.string.add_sound_profile_error));
                                        builder.setMessage(getString(R.string.add_sound_profile_already_exist));
                                        builder.setCancelable(true);
                                        builder.setPositiveButton(getResources().getString(android.R.string.ok),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.cancel();
                                                    }
                                                });

                                        builder.show();
                                    } else if (ret == SbxSoundExpProfile.OperationError.DEVICE_ERROR) {

                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setTitle(getString(R.string.add_sound_profile_error));
                                        builder.setMessage(getString(R.string.add_sound_profile_limit));
                                        builder.setCancelable(true);
                                        builder.setPositiveButton(getResources().getString(android.R.string.ok),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.cancel();
                                                    }
                                                });

                                        builder.show();
                                    }
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle(getString(R.string.add_sound_profile_error));
                                    builder.setMessage(getString(R.string.add_sound_profile_name_length_error));
                                    builder.setCancelable(true);
                                    builder.setPositiveButton(getResources().getString(android.R.string.ok),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                }
                                            });

                                    builder.show();
                                }


                            }
                        });

                // Cancel only closes the dialog. setCancelable also lets back or an outside tap
                // close it without adding anything.
                builder.setNegativeButton(getResources().getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel dialog
                                dialog.cancel();


                            }
                        });

                builder.show();
            }
        });
    }

    /**
     * Runs after onCreateView, so getView and progressBarHolder are already set. The order
     * matters: profiles must exist before any refresh, and the buttons must be found before
     * refreshProfileData touches editProfileButton.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.trace(logTag, "[onActivityCreated]");
        super.onActivityCreated(savedInstanceState);
        // The application context is used for resource lookups and the name field in the dialog,
        // instead of the activity.
        appContext = SbxApplication.getAppContext();

        toolbar = (Toolbar) getActivity().findViewById(R.id.nowplaying_toolbar);
        deviceManager = AppServices.getInstance().getDeviceManager();
        // With no device manager, currentDevice stays null and only the three-argument getInstance
        // below sets profileManager.
        if (deviceManager != null) {
            currentDevice = deviceManager.getCurrentDevice();
            SbxSoundExpProfileManager.getInstance(deviceManager, appContext);
            profileManager = SbxSoundExpProfileManager.getInstance(deviceManager, appContext);
        }

        // A new list is built on each call, so profiles left from an earlier view are dropped.
        profiles = new ArrayList<>();
        sqliteDatabase = SqliteDatabaseAvenger.getInstance();
        profileDbHelper = new SbxSoundExpProfileDBHelper(getActivity(), sqliteDatabase);
        profileDbHelper.open();
        // With no speaker connected yet, nothing has built the profile manager: build it here.
        profileManager = SbxSoundExpProfileManager.getInstance(deviceManager, appContext, profileDbHelper);
        // The returned profiles are not kept here; click handlers query the helper again when they
        // need names.
        profileDbHelper.getAllProfiles();
        initProfileUpdateListener();

        // Utils.displayMetrics is filled only once, by whichever caller first finds it null.
        if (Utils.displayMetrics == null)
            Utils.displayMetrics = getResources().getDisplayMetrics();

        // On API 13 and up, all three flags are reset and one is chosen. Example: smallest width
        // 600 dp in portrait sets isPortraitTablet; 411 dp sets isPhone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // API level 13
            isLandscapeTablet = false;
            isPortraitTablet = false;
            isPhone = false;
            Configuration cfg = getResources().getConfiguration();
            if (cfg.smallestScreenWidthDp >= 600) {
                if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // we are on portrait tablet.
                    isPortraitTablet = true;
                } else {
                    // we are on landscape tablet.
                    isLandscapeTablet = true;
                }
            } else {
                // we are on phone.
                isPhone = true;
            }
        }

        // The saved ints are read but not kept; only the two flags change on restore.
        // onSaveInstanceState writes only "position", so "top" and "itemtop" fall back to 0.
        if (savedInstanceState != null) {
            // Restore last state
            isFreshStart = false;
            isRestoringState = true;
            savedInstanceState.getInt("position", 0);
            savedInstanceState.getInt("top", 0);
            savedInstanceState.getInt("itemtop", 0);


        } else {
            isFreshStart = true;
            isRestoringState = false;

            // Only a fresh start passes index 0 to the card manager's current-index lookup.
            SbxCardsManager.SbxProfileMainCards.findCurrentIndex(getActivity(), 0);

        }

        // These lookups need the view returned by onCreateView and must come before
        // refreshProfileData, which sets the edit button's visibility.
        installedRecycler = (RecyclerView) getView().findViewById(R.id.installed_profile_recycler_view);
        notInstalledRecycler = (RecyclerView) getView().findViewById(R.id.not_installed_profile_recycler_view);
        addProfileButton = (ImageView) getView().findViewById(R.id.add_profile);
        editProfileButton = (ImageView) getView().findViewById(R.id.edit_profile);
        editDoneButton = (TextView) getView().findViewById(R.id.edit_profile_done);


        // A pending refresh shows the overlay and blocks touches until the manager reports ready.
        // The flag is cleared here right away. Either branch rebuilds the list.
        if (SbxSoundExpProfileManager.refreshPending) {
            fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnimation.setDuration(200);
            progressBarHolder.setAnimation(fadeInAnimation);
            progressBarHolder.setVisibility(View.VISIBLE);
            if (getActivity() != null)
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            SbxSoundExpProfileManager.refreshPending = false;
            refreshProfileData();
        } else {
            refreshProfileData();
        }
        // A known device that is not connected cannot report ready, so the overlay is removed and
        // touches are allowed again. setAnimation with a null fade clears the animation. The list
        // is rebuilt a further time.
        if (currentDevice != null) {
            if (!deviceManager.isRemoteConnected()) {
                progressBarHolder.setAnimation(fadeOutAnimation);
                progressBarHolder.setVisibility(View.GONE);
                if (getActivity() != null)
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }

            refreshProfileData();

        }

        // The slot strip must go first; see setupRecyclerView.
        setupRecyclerView(installedRecycler);
        setupRecyclerView(notInstalledRecycler);

        // Adding a profile needs a connected device; otherwise the not-connected screen is shown.
        addProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (deviceManager.isRemoteConnected()) {
                    showAddProfileDialog(R.string.add_new, getResources().getString(R.string.add_new_blasterx_profile));
                } else {
                    MainActivity.showNotConnected(getActivity());
                }

            }
        });

        // Enters edit mode: the full list shows only custom profiles, add and edit are hidden, and
        // done is shown. If there are no custom profiles, the manager throws before inEditMode is
        // set, so nothing changes.
        editProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (deviceManager.isRemoteConnected()) {

                    try {


                        ArrayList<SbxSoundExpProfile> customProfiles = profileManager.getProfilesByType(SbxSoundExpProfile.Type.CUSTOM);
                        inEditMode = true;
                        if (profileListAdapter != null) {
                            profileListAdapter.setProfiles(customProfiles);
                            profileListAdapter.notifyDataSetChanged();
                        }

                        addProfileButton.setVisibility(View.GONE);
                        editProfileButton.setVisibility(View.GONE);
                        editDoneButton.setVisibility(View.VISIBLE);

                    } catch (SbxSoundExpProfileManager.ProfileNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    MainActivity.showNotConnected(getActivity());
                }

            }
        });


        // Leaves edit mode only while connected. Disconnected, the fragment stays in edit mode and
        // the marked profiles are kept.
        editDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (deviceManager.isRemoteConnected()) {

                    inEditMode = false;


                    // Each marked profile is removed on the device, its name is written over the
                    // newest preference entry, and it is dropped from the shared list. REMOVE
                    // results are not checked.
                    if (profilesToDelete != null && profilesToDelete.size() > 0) {

                        for (SbxSoundExpProfile profile : profilesToDelete) {
                            Log.debug(logTag, "profiles deleted: " + profile.getName());
                            profileManager.executeOperation(SbxSoundExpProfile.Operation.REMOVE, profile.getName());
                            renameSelectedProfileInPrefs(profile.getName());
                            profiles.remove(profile);
                        }
                        profilesToDelete.clear();
                    }
                    // Rebuilding the list also resets the edit button: it shows again only if
                    // custom profiles remain.
                    refreshProfileData();

                    if (profileListAdapter != null) {
                        profileListAdapter.setProfiles(profiles);
                        profileListAdapter.notifyDataSetChanged();
                    }
                    if (installedProfileAdapter != null)
                        installedProfileAdapter.notifyDataSetChanged();
                    addProfileButton.setVisibility(View.VISIBLE);
                    editDoneButton.setVisibility(View.GONE);
                } else {
                    MainActivity.showNotConnected(getActivity());
                }

            }
        });

        isViewReady = true;
        isFreshStart = false;
        isRestoringState = false;
    }

    @Override
    public void onAttach(Activity activity) {
        Log.trace(logTag, "[onAttach]");
        super.onAttach(activity);
    }

    /**
     * Android calls this only when the activity handles configuration changes itself instead of
     * being recreated; the window sizes are then recomputed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.trace(logTag, "[onConfigurationChanged]");
        super.onConfigurationChanged(newConfig);

        updateOrientation();
    }

    /**
     * No item is handled, so false is always returned and the selection goes on to other handlers.
     * A null toolbar would throw here.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Log.trace(logTag, "[onContextItemSelected]");

        if (item != null && toolbar.getMenu() != null) {
            switch (item.getItemId()) {


                default:
                    break;
            }
        }

        return false;
    }

    /**
     * isViewReady stays false until onActivityCreated finishes wiring the view. updateOrientation
     * can use getResources here because onCreate follows onAttach.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.trace(logTag, "[onCreate]");
        super.onCreate(savedInstanceState);

        // reset 
        isViewReady = false;


        updateOrientation();
        Log.debug(logTag, "[onCreate] Window screensize " + screenWidth + "x" + screenHeight);
    }

    /**
     * Only checks that menuInfo is an AdapterContextMenuInfo; no items are added, and a wrong type
     * returns early.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Log.trace(logTag, "[onCreateContextMenu]");
        AdapterView.AdapterContextMenuInfo info;
        try {
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            if (v != null) {
                // nothing to update for a valid item
            } else {
                Log.e(logTag, "[onCreateContextMenu] invalid item.");
            }
        } catch (ClassCastException e) {
            Log.trace(logTag, "bad menuInfo", e);
            return;
        }

    }

    /**
     * Inflates the layout and keeps the progress views that the ready callback, onActivityCreated
     * and onPause show and hide. setHasOptionsMenu asks the activity to include this fragment in
     * menu callbacks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.trace(logTag, "[onCreateView]");


        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_sbxmodifiedprofile_main, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressBarHolder = (FrameLayout) view.findViewById(R.id.progressBarHolder);
        return view;
    }

    /**
     * Removes handler messages with what values 0 to 3, so no queued message runs after the
     * fragment is destroyed. Posted runnables are not removed by removeMessages.
     */
    @Override
    public void onDestroy() {
        if (uiHandler != null) {
            for (int i = 0; i < 4; i++) {
                uiHandler.removeMessages(i);
            }
        }

        Log.trace(logTag, "[onDestroy]");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Log.trace(logTag, "[onDestroyView]");

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Log.trace(logTag, "[onDetach]");
        super.onDetach();
    }

    /**
     * Unregisters only if onResume registered, which keeps the pair balanced.
     */
    @Override
    public void onPause() {
        Log.trace(logTag, "[onPause]");
        super.onPause();

        if (isReceiverRegistered) {
            getActivity().unregisterReceiver(broadcastListener);
            isReceiverRegistered = false;
        }

        // The overlay is hidden and touches are allowed again, so leaving while a load is pending
        // does not leave the window unable to take touches.
        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(200);
        progressBarHolder.setAnimation(fadeOutAnimation);
        progressBarHolder.setVisibility(View.GONE);
        if (getActivity() != null)
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Registers for all eight actions the receiver handles. The posted runnable is empty.
     */
    @Override
    public void onResume() {
        Log.trace(logTag, "[onResume]");
        super.onResume();


        if (!isReceiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_EFFECT_DATA");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_MALCOLM_PROFILE_INFO");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.ACTION_MALCOLM_PROFILE_DATA_V2_UPDATED");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.ACTION_MODIFY_MALCOLM_PROFILE_DATA");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.ACTION_MALCOLM_PROFILE_NAME_DATA_UPDATED");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_MALCOLM_ACTIVE_PROFILE");
            filter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected");
            getActivity().registerReceiver(broadcastListener, filter);
            isReceiverRegistered = true;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Only the activated row index is saved; onActivityCreated reads it back without applying it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("position", selectedPosition);

        Log.trace(logTag, "[onSaveInstanceState]");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        Log.trace(logTag, "[onStart]");
        super.onStart();
    }

    /**
     * Same message cleanup as onDestroy, run each time the fragment stops.
     */
    @Override
    public void onStop() {
        Log.trace(logTag, "[onStop]");
        super.onStop();

        if (uiHandler != null) {
            for (int i = 0; i < 4; i++) {
                uiHandler.removeMessages(i);
            }
        }
    }


    /**
     * Fills four fixed slots. The slot at position p shows the profile whose treble level is p +
     * 1; a slot with no match keeps its "slot n" title and add icon.
     */
    private class InstalledProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        int firstSlot = 0;
        int secondSlot = 0;
        int thirdSlot = 0;
        int fourthSlot = 0;
        private LayoutInflater layoutInflater;

        /**
         * Assigns its argument to the fragment's profiles field. setupRecyclerView passes that
         * field, so the reference is the same list.
         */
        InstalledProfileAdapter(ArrayList<SbxSoundExpProfile> profiles) {
            layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            SbxModifiableProfileMainFragment.this.profiles = profiles;
        }

        public ViewHolder newViewHolder(ViewGroup parent, int viewType) {
            Log.trace(logTag, "[onCreateViewHolder]");
            View view = layoutInflater.inflate(R.layout.sbx_installledprofile_item, parent, false);
            return new ViewHolder(view);

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return newViewHolder(viewGroup, viewType);
        }

        /**
         * Always four slots, whether or not a device is connected.
         */
        @Override
        public int getItemCount() {
            if (deviceManager.isRemoteConnected()) {
                return 4;
            }

            return 4;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Views looked up once per inflated slot: title, icon, the selected marker and the
         * container layout.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView slotTitle = null;
            public ImageView iconImage = null;
            public ImageView selectIcon = null;
            public RelativeLayout gridLayout;

            public ViewHolder(View itemView) {
                super(itemView);
                iconImage = (ImageView) itemView.findViewById(R.id.sbxProfile_icon);
                selectIcon = (ImageView) itemView.findViewById(R.id.sbxProfile_icon_select);
                slotTitle = (TextView) itemView.findViewById(R.id.sbxProfile_title);
                gridLayout = (RelativeLayout) itemView.findViewById(R.id.grid_layout_installed_profile);
            }
        }


        /**
         * Shows the selected marker and white title only for the activated-and-installed profile;
         * other slots get the subtitle colour. It then scrolls the full list to an activated
         * profile.
         */
        private void updateSlotState(ViewHolder viewHolder, SbxSoundExpProfile selectedProfile) {
            if (selectedProfile.getState().equals(SbxSoundExpProfile.State.ACTIVATED_AND_INSTALLED)) {
                viewHolder.selectIcon.setVisibility(View.VISIBLE);
                viewHolder.slotTitle.setTextColor(Color.WHITE);
            } else {
                viewHolder.selectIcon.setVisibility(View.GONE);
                viewHolder.slotTitle.setTextColor(getResources().getColor(R.color.radio_sub_title_color));
            }

            // index counts non-activated profiles seen so far. Example: [A installed, B activated,
            // C] reaches B with index 1, which is B's row.
            int index = 0;
            for (SbxSoundExpProfile profile : SbxModifiableProfileMainFragment.this.profiles) {
                if (profile.getState().equals(SbxSoundExpProfile.State.ACTIVATED_AND_INSTALLED)) {
                    notInstalledRecycler.smoothScrollToPosition(index);
                } else {
                    index = index + 1;
                }
            }
        }

        /**
         * Resets the slot to its default look, rebuilds the shared list, then looks for a profile
         * that belongs in this slot. Every slot bind reorders the list in place, so the full
         * list's rows can move too.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            Log.trace(logTag, "[onBindViewHolder]");

            final ViewHolder viewHolder = (ViewHolder) holder;

            // The default title is the slot_number string for position + 1. Click handlers below
            // test for that text to tell whether the slot is empty.
            viewHolder.slotTitle.setText(getResources().getString(R.string.slot_number,position+1));
            viewHolder.iconImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_btn_add_normal_svg));
            viewHolder.selectIcon.setVisibility(View.GONE);

            refreshProfileData();

            // A profile qualifies with a treble level of 1 to 4, or with an installed or activated
            // state, and only with a non-zero version code. Example: position 2 is filled only by
            // a profile whose treble level is 3.
            for (SbxSoundExpProfile profile : profiles) {
                if ((profile.getTrebleLevel() >= 1 && profile.getTrebleLevel() <= 4) || profile.getState().equals(SbxSoundExpProfile.State.INSTALLED) || profile.getState().equals(SbxSoundExpProfile.State.ACTIVATED_AND_INSTALLED)) {
                    if (profile.getVersionCode() != 0) {
                        switch (profile.getTrebleLevel()) {
                            case 1:
                                if (position == 0) {

                                    // Default profiles hold a string resource name in the
                                    // description, looked up by name; custom profiles show the
                                    // description text itself. A null description keeps the "slot
                                    // n" title.
                                    if (profile.getDescription() != null) {
                                        if (profile.getType().equals(SbxSoundExpProfile.Type.DEFAULT)) {
                                            viewHolder.slotTitle.setText(getResources().getIdentifier(profile.getDescription(), "string", appContext.getPackageName()));
                                        } else {
                                            viewHolder.slotTitle.setText(profile.getDescription());
                                        }
                                    }

                                    // The preview URL is used as a drawable resource name in the
                                    // app package.
                                    Resources resources = appContext.getResources();
                                    final int resourceId = resources.getIdentifier(profile.getPreviewUrl(), "drawable",
                                            appContext.getPackageName());
                                    viewHolder.iconImage.setImageDrawable(resources.getDrawable(resourceId));
                                    updateSlotState(viewHolder, profile);

                                }
                                break;
                            case 2:
                                if (position == 1) {

                                    if (profile.getDescription() != null) {
                                        if (profile.getType().equals(SbxSoundExpProfile.Type.DEFAULT)) {
                                            viewHolder.slotTitle.setText(getResources().getIdentifier(profile.getDescription(), "string", appContext.getPackageName()));
                                        } else {
                                            viewHolder.slotTitle.setText(profile.getDescription());
                                        }
                                    }

                                    Resources resources = appContext.getResources();
                                    final int resourceId = resources.getIdentifier(profile.getPreviewUrl(), "drawable",
                                            appContext.getPackageName());
                                    viewHolder.iconImage.setImageDrawable(resources.getDrawable(resourceId));
                                    updateSlotState(viewHolder, profile);

                                }
                                break;
                            case 3:
                                if (position == 2) {

                                    if (profile.getDescription() != null) {
                                        if (profile.getType().equals(SbxSoundExpProfile.Type.DEFAULT)) {
                                            viewHolder.slotTitle.setText(getResources().getIdentifier(profile.getDescription(), "string", appContext.getPackageName()));
                                        } else {
                                            viewHolder.slotTitle.setText(profile.getDescription());
                                        }
                                    }

                                    Resources resources = appContext.getResources();
                                    final int resourceId = resources.getIdentifier(profile.getPreviewUrl(), "drawable",
                                            appContext.getPackageName());
                                    viewHolder.iconImage.setImageDrawable(resources.getDrawable(resourceId));
                                    updateSlotState(viewHolder, profile);

                                }
                                break;
                            case 4:
                                if (position == 3) {

                                    if (profile.getDescription() != null) {
                                        if (profile.getType().equals(SbxSoundExpProfile.Type.DEFAULT)) {
                                            viewHolder.slotTitle.setText(getResources().getIdentifier(profile.getDescription(), "string", appContext.getPackageName()));
                                        } else {
                                            viewHolder.slotTitle.setText(profile.getDescription());
                                        }
                                    }

                                    Resources resources = appContext.getResources();
                                    final int resourceId = resources.getIdentifier(profile.getPreviewUrl(), "drawable",
                                            appContext.getPackageName());
                                    viewHolder.iconImage.setImageDrawable(resources.getDrawable(resourceId));
                                    updateSlotState(viewHolder, profile);

                                }
                                break;
                        }
                    }
                }
            }


            // Title, icon and selected marker share the same tap handling, which is skipped in
            // edit mode. A title that still reads "slot n" opens the install list with slot_index
            // n (position 1 sends 2).
            viewHolder.slotTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!inEditMode) {

                        if (deviceManager.isRemoteConnected()) {

                            if (viewHolder.slotTitle.getText().toString().contains(getResources().getString(R.string.slot_number, position + 1))) {

                                SbxInstallProfileListFragment installProfileListFragment = new SbxInstallProfileListFragment();
                                Bundle bundle = new Bundle();
                                bundle.putInt("slot_index", position + 1);
                                installProfileListFragment.setArguments(bundle);
                                MainActivity.showFragment(getActivity(), -1, installProfileListFragment, SbxInstallProfileListFragment.class.getName(), R.string.blasterx_experience);
                            } else {
                                // profilePosition counts profiles before the match. The match
                                // itself is not counted, so for the first match it equals that
                                // profile's row in the list.
                                int profilePosition = 0;
                                for (SbxSoundExpProfile profile : profiles) {

                                    // An activated profile in the tapped slot opens its details.
                                    // Any other match with an installed state or a treble level of
                                    // 1 to 4 is activated, saved as the last selection and
                                    // scrolled to in the full list.
                                    if (profile.getTrebleLevel() == (position + 1)) {
                                        if (profile.getState().equals(SbxSoundExpProfile.State.ACTIVATED_AND_INSTALLED)) {
                                            ProfileDetailFragment detailFragment = new ProfileDetailFragment();
                                            Bundle bundle = new Bundle();
                                            bundle.putParcelable("profile_name", profile);
                                            bundle.putParcelable("profile_basstrebleinfo", new BassTrebleAvenger());
                                            detailFragment.setArguments(bundle);
                                            MainActivity.showFragment(getActivity(), -1, detailFragment, ProfileDetailFragment.class.getName(), R.string.blasterx_experience);
                                        } else {
                                            if (profile.getState().equals(SbxSoundExpProfile.State.INSTALLED) || (profile.getTrebleLevel() >= 1 && profile.getTrebleLevel() <= 4)) {
                                                Log.debug(logTag, "profile clicked = " + profile.getName());
                                                profileManager.executeOperation(SbxSoundExpProfile.Operation.ACTIVATE, profile.getName());
                                                for (SbxSoundExpProfile profileData : profileDbHelper.getAllProfiles()) {
                                                    if (profile.getName().equalsIgnoreCase(profileData.getName())) {
                                                        String name = profileData.getName();
                                                        saveLastSelectedProfile(name);
                                                    }
                                                }
                                                notInstalledRecycler.smoothScrollToPosition(profilePosition);
                                            }
                                        }
                                    } else {
                                        profilePosition = profilePosition + 1;
                                    }
                                }
                            }
                        } else {
                            MainActivity.showNotConnected(getActivity());
                        }
                        // Both lists are redrawn after any non-edit tap, including the
                        // not-connected case.
                        installedProfileAdapter.notifyDataSetChanged();
                        profileListAdapter.notifyDataSetChanged();

                    }

                }
            });

            // The icon repeats the title's tap handling, so a tap anywhere on the slot acts the
            // same.
            viewHolder.iconImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!inEditMode) {
                        if (deviceManager.isRemoteConnected()) {

                            if (viewHolder.slotTitle.getText().toString().contains(getResources().getString(R.string.slot_number, position + 1))) {

                                SbxInstallProfileListFragment installProfileListFragment = new SbxInstallProfileListFragment();
                                Bundle bundle = new Bundle();
                                bundle.putInt("slot_index", position + 1);
                                installProfileListFragment.setArguments(bundle);
                                MainActivity.showFragment(getActivity(), -1, installProfileListFragment, SbxInstallProfileListFragment.class.getName(), R.string.blasterx_experience);
                            } else {
                                int profilePosition = 0;
                                for (SbxSoundExpProfile profile : profiles) {

                                    if (profile.getTrebleLevel() == (position + 1)) {
                                        if (profile.getState().equals(SbxSoundExpProfile.State.ACTIVATED_AND_INSTALLED)) {
                                            ProfileDetailFragment detailFragment = new ProfileDetailFragment();
                                            Bundle bundle = new Bundle();
                                            bundle.putParcelable("profile_name", profile);
                                            bundle.putParcelable("profile_basstrebleinfo", new BassTrebleAvenger());
                                            detailFragment.setArguments(bundle);
                                            MainActivity.showFragment(getActivity(), -1, detailFragment, ProfileDetailFragment.class.getName(), R.string.blasterx_experience);
                                        } else {
                                            if (profile.getState().equals(SbxSoundExpProfile.State.INSTALLED) || (profile.getTrebleLevel() >= 1 && profile.getTrebleLevel() <= 4)) {
                                                Log.debug(logTag, "profile clicked = " + profile.getName());
                                                profileManager.executeOperation(SbxSoundExpProfile.Operation.ACTIVATE, profile.getName());
                                                for (SbxSoundExpProfile profileData : profileDbHelper.getAllProfiles()) {
                                                    if (profile.getName().equalsIgnoreCase(profileData.getName())) {
                                                        String name = profileData.getName();
                                                        saveLastSelectedProfile(name);
                                                    }
                                                }
                                                notInstalledRecycler.smoothScrollToPosition(profilePosition);
                                            }
                                        }
                                    } else {
                                        profilePosition = profilePosition + 1;
                                    }
                                }
                            }
                        } else {
                            MainActivity.showNotConnected(getActivity());
                        }
                        installedProfileAdapter.notifyDataSetChanged();
                        profileListAdapter.notifyDataSetChanged();

                    }

                }
            });

            // The selected marker repeats the title's tap handling as well.
            viewHolder.selectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!inEditMode) {
                        if (deviceManager.isRemoteConnected()) {

                            if (viewHolder.slotTitle.getText().toString().contains(getResources().getString(R.string.slot_number, position + 1))) {

                                SbxInstallProfileListFragment installProfileListFragment = new SbxInstallProfileListFragment();
                                Bundle bundle = new Bundle();
                                bundle.putInt("slot_index", position + 1);
                                installProfileListFragment.setArguments(bundle);
                                MainActivity.showFragment(getActivity(), -1, installProfileListFragment, SbxInstallProfileListFragment.class.getName(), R.string.blasterx_experience);
                            } else {
                                int profilePosition = 0;
                                for (SbxSoundExpProfile profile : profiles) {

                                    if (profile.getTrebleLevel() == (position + 1)) {
                                        if (profile.getState().equals(SbxSoundExpProfile.State.ACTIVATED_AND_INSTALLED)) {
                                            ProfileDetailFragment detailFragment = new ProfileDetailFragment();
                                            Bundle bundle = new Bundle();
                                            bundle.putParcelable("profile_name", profile);
                                            bundle.putParcelable("profile_basstrebleinfo", new BassTrebleAvenger());
                                            detailFragment.setArguments(bundle);
                                            MainActivity.showFragment(getActivity(), -1, detailFragment, ProfileDetailFragment.class.getName(), R.string.blasterx_experience);
                                        } else {
                                            if (profile.getState().equals(SbxSoundExpProfile.State.INSTALLED) || (profile.getTrebleLevel() >= 1 && profile.getTrebleLevel() <= 4)) {
                                                Log.debug(logTag, "profile clicked = " + profile.getName());
                                                profileManager.executeOperation(SbxSoundExpProfile.Operation.ACTIVATE, profile.getName());
                                                for (SbxSoundExpProfile profileData : profileDbHelper.getAllProfiles()) {
                                                    if (profile.getName().equalsIgnoreCase(profileData.getName())) {
                                                        String name = profileData.getName();
                                                        saveLastSelectedProfile(name);
                                                    }
                                                }
                                                notInstalledRecycler.smoothScrollToPosition(profilePosition);
                                            }
                                        }
                                    } else {
                                        profilePosition = profilePosition + 1;
                                    }
                                }
                            }
                        } else {
                            MainActivity.showNotConnected(getActivity());
                        }
                        installedProfileAdapter.notifyDataSetChanged();
                        profileListAdapter.notifyDataSetChanged();

                    }

                }
            });


        }
    }

    /**
     * Lists every profile, or only custom profiles in edit mode. Its own selectedPosition tracks
     * the keyboard and tap selection. The fragment's field of the same name marks the activated
     * row, and bindProfile and onClick read both.
     */
    private class ProfileListAdapter extends RecyclerView.Adapter {

        /**
         * The keyboard selection starts at row 4, before any key or tap moves it.
         */
        private int selectedPosition = 4;
        private ArrayList<SbxSoundExpProfile> profiles;
        private LayoutInflater layoutInflater;

        public ProfileListAdapter(ArrayList<SbxSoundExpProfile> profiles) {
            this.profiles = profiles;
        }

        /**
         * Returns the display name of the last profile whose treble level equals the slot, or ""
         * if none has a description. Default profiles are resolved from a resource name; custom
         * ones use their description.
         */
        private String profileNameForSlot(int slot_index) {

            String profileName = "";

            for (SbxSoundExpProfile profile : profiles) {
                if (profile.getTrebleLevel() == slot_index && profile.getDescription() != null) {
                    if (profile.getType().equals(SbxSoundExpProfile.Type.DEFAULT)) {
                        profileName = Utils.getStringByName(profile.getDescription(), appContext);
                    } else {
                        profileName = profile.getDescription();
                    }
                }
            }

            return profileName;
        }

        /**
         * Looks up the current occupant of the slot (the last match, or null if empty) and asks to
         * install the chosen row in its place.
         */
        private void installProfileToSlot(int profile_index, int slot_index) {
            String profileName = profiles.get(profile_index).getName();
            String slotProfileName = null;
            for (SbxSoundExpProfile profile : profiles) {
                if (profile.getTrebleLevel() == slot_index) {
                    slotProfileName = profile.getName();
                }
            }

            // Example: installing row 2 into slot 3, which holds "Rock", sends INSTALL_AND_REPLACE
            // with the row's name and "Rock".
            SbxSoundExpProfile.OperationError result = profileManager.executeOperation(SbxSoundExpProfile.Operation.INSTALL_AND_REPLACE, profileName, slotProfileName);

            if (result.equals(SbxSoundExpProfile.OperationError.NO_ERROR)) {
                refreshProfileData();
                notifyDataSetChanged();
                installedProfileAdapter.notifyDataSetChanged();
            } else {
                // If replacing fails, a plain INSTALL is tried with the slot number as text, such
                // as "3". If that also fails, nothing changes and no message is shown.
                result = profileManager.executeOperation(SbxSoundExpProfile.Operation.INSTALL, profileName, String.valueOf(slot_index));
                if (result.equals(SbxSoundExpProfile.OperationError.NO_ERROR)) {
                    refreshProfileData();
                    notifyDataSetChanged();
                    installedProfileAdapter.notifyDataSetChanged();
                }
            }


        }

        /**
         * Moves the keyboard selection by offset within 0 to itemCount - 1 and redraws the old and
         * new rows. Example: with 5 rows and selection 4, +1 gives 5, which is out of range, so
         * false is returned and the key is not consumed.
         */
        private boolean moveSelection(RecyclerView.LayoutManager layoutManager, int offset) {
            int newPosition = selectedPosition + offset;
            if (newPosition < 0 || newPosition >= getItemCount()) {
                return false;
            }
            notifyItemChanged(selectedPosition);
            selectedPosition = newPosition;
            notifyItemChanged(selectedPosition);
            // Scroll to element if not fully visible
            layoutManager.scrollToPosition(selectedPosition);
            return true;
        }

        /**
         * The inflater is fetched again each time a holder is created, so it stays null until the
         * first holder is built.
         */
        public ViewHolder newViewHolder(ViewGroup parent, int type) {
            Log.trace(logTag, "[onCreateViewHolder]");
            layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.sbx_profile_list_view, parent, false);
            return new ViewHolder(view);
        }

        /**
         * Binds one row. The fragment's selectedPosition marks the activated row with an arrow and
         * a lighter background; other rows show a slot label, an arrow, or an install button
         * depending on state.
         */
        public void bindProfile(final ViewHolder holder, final int position) {

            // Outside edit mode both delete toggles are hidden. In edit mode only the unmarked
            // toggle is forced visible.
            if (inEditMode) {
                holder.deleteUnselectedButton.setVisibility(View.VISIBLE);
            } else {
                holder.deleteUnselectedButton.setVisibility(View.GONE);
                holder.deleteSelectedButton.setVisibility(View.GONE);
            }


            // Marks the row picked by keyboard or tap, which is separate from the activated
            // highlight.
            holder.itemView.setSelected(selectedPosition == position);

            final SbxSoundExpProfile profile = profiles.get(position);
            if (profile != null && profile.getName() != null) {

                if (profile.getType().equals(SbxSoundExpProfile.Type.DEFAULT)) {
                    holder.nameText.setText(Utils.getStringByName(profile.getDescription(), appContext));
                } else {
                    holder.nameText.setText(profile.getDescription());
                }

                if (profile.getIconName() != null && !profile.getIconName().equals("")) {
                    holder.descriptionText.setText(Utils.getStringByName(profile.getIconName(), appContext));
                }
                holder.profileImage.setImageDrawable(getResources().getDrawable(Utils.getDrawableId(appContext, profile.getPreviewUrl())));

                // Binding an activated row, installed or not, makes it the fragment's selected
                // row, so the check below highlights that row.
                if (profile.getState().equals(SbxSoundExpProfile.State.ACTIVATED_NOT_INSTALLED) || profile.getState().equals(SbxSoundExpProfile.State.ACTIVATED_AND_INSTALLED)) {
                    SbxModifiableProfileMainFragment.this.selectedPosition = position;
                }

                if (position == SbxModifiableProfileMainFragment.this.selectedPosition) {
                    holder.installButton.setVisibility(View.GONE);
                    holder.slotNumberText.setVisibility(View.GONE);
                    holder.arrowButton.setVisibility(View.VISIBLE);
                    String color = "#212124";
                    holder.itemView.setBackgroundColor(Color.parseColor(color));

                } else {

                    // Installed or activated profiles with a treble level other than -1 lose the
                    // install button. The neutral profile, matched by its upper-cased name, is
                    // excluded.
                    if ((profile.getState().equals(SbxSoundExpProfile.State.INSTALLED) || profile.getState().equals(SbxSoundExpProfile.State.ACTIVATED_AND_INSTALLED)) && !profile.getName().equals(getResources().getString(R.string.neutral_profile).toUpperCase()) && profile.getTrebleLevel() != -1) {
                        holder.installButton.setVisibility(View.GONE);
                        // Level 5 shows an arrow with the lighter background. Any other level
                        // shows a slot label; example: level 2 shows the slot_number text for 2.
                        if (profile.getTrebleLevel() != 5) {
                            holder.slotNumberText.setVisibility(View.VISIBLE);
                            holder.arrowButton.setVisibility(View.GONE);
                            String color = "#18171A";
                            holder.itemView.setBackgroundColor(Color.parseColor(color));
                            holder.slotNumberText.setText(getResources().getString(R.string.slot_number, profile.getTrebleLevel()));
                        } else {
                            holder.slotNumberText.setVisibility(View.GONE);
                            holder.arrowButton.setVisibility(View.VISIBLE);
                            String color = "#212124";
                            holder.itemView.setBackgroundColor(Color.parseColor(color));
                        }

                    } else {
                        // Profiles that are neither installed nor in a slot show an install
                        // button, except in edit mode.
                        holder.slotNumberText.setVisibility(View.GONE);
                        holder.arrowButton.setVisibility(View.GONE);
                        String color = "#18171A";
                        holder.itemView.setBackgroundColor(Color.parseColor(color));
                        if (inEditMode) {
                            holder.installButton.setVisibility(View.GONE);
                        } else {
                            holder.installButton.setVisibility(View.VISIBLE);
                        }
                    }

                }

                // The arrow opens the detail screen for this row's profile with a new bass/treble
                // object, if connected.
                if (holder.arrowButton != null) {
                    holder.arrowButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (deviceManager.isRemoteConnected()) {
                                ProfileDetailFragment detailFragment = new ProfileDetailFragment();
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("profile_name", profile);
                                bundle.putParcelable("profile_basstrebleinfo", new BassTrebleAvenger());
                                detailFragment.setArguments(bundle);
                                MainActivity.showFragment(getActivity(), -1, detailFragment, ProfileDetailFragment.class.getName(), R.string.blasterx_experience);
                            } else {
                                MainActivity.showNotConnected(getActivity());
                            }
                        }
                    });
                }

                // The install button opens a popup listing the four slots, each titled with its
                // current occupant's name.
                if (holder.installButton != null) {
                    holder.installButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (deviceManager.isRemoteConnected()) {

                                PopupMenu popupMenu = new PopupMenu(appContext, holder.installButton);
                                popupMenu.inflate(R.menu.profile_install_slots_menu);
                                // Titles go to menu items 1 to 4, so the menu needs at least five
                                // items; item 0 keeps its title. Example: i = 3 with "Rock" in
                                // slot 3 formats slot_index_with_name with 3 and "Rock".
                                for (int i = 1; i <= 4; i++) {
                                    popupMenu.getMenu().getItem(i).setTitle(getString(R.string.slot_index_with_name, i, profileNameForSlot(i)));
                                }

                                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {

                                        switch (item.getItemId()) {
                                            case R.id.slot1:
                                                //slot 1
                                                installProfileToSlot(position, 1);
                                                break;
                                            case R.id.slot2:
                                                //slot 2
                                                installProfileToSlot(position, 2);
                                                break;
                                            case R.id.slot3:
                                                //slot 3
                                                installProfileToSlot(position, 3);
                                                break;
                                            case R.id.slot4:
                                                //slot 4
                                                installProfileToSlot(position, 4);
                                                break;
                                            default:
                                                break;
                                        }

                                        // Returning false reports the click as unconsumed even
                                        // after an install.
                                        return false;
                                    }
                                });

                                popupMenu.show();
                            } else {
                                MainActivity.showNotConnected(getActivity());
                            }
                        }
                    });
                }

                // The two delete toggles swap visibility and keep profilesToDelete in step:
                // marking adds the row's profile and unmarking removes it.
                if (holder.deleteSelectedButton != null) {
                    holder.deleteSelectedButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            holder.deleteUnselectedButton.setVisibility(View.VISIBLE);
                            holder.deleteSelectedButton.setVisibility(View.GONE);
                            profilesToDelete.remove(profile);

                        }
                    });
                }

                if (holder.deleteUnselectedButton != null) {
                    holder.deleteUnselectedButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            holder.deleteUnselectedButton.setVisibility(View.GONE);
                            holder.deleteSelectedButton.setVisibility(View.VISIBLE);
                            profilesToDelete.add(profile);
                        }
                    });
                }
            }
        }

        @Override
        public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);

            // Move the selection with the D-pad up/down keys
            recyclerView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    // Only key-down events move the selection. The result of moveSelection is
                    // returned, so a key at either end goes on to other handlers.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            return moveSelection(layoutManager, 1);
                        }
                        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                            return moveSelection(layoutManager, -1);
                        }
                    }
                    return false;
                }
            });
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            bindProfile(viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return newViewHolder(parent, viewType);
        }

        /**
         * Only swaps the list reference; callers call notifyDataSetChanged afterwards.
         */
        public void setProfiles(ArrayList<SbxSoundExpProfile> profiles) {
            this.profiles = profiles;
        }

        /**
         * Counts the list currently set, which is the custom-only list in edit mode.
         */
        @Override
        public int getItemCount() {
            return profiles.size();
        }

        /**
         * The whole row is clickable through onClick below.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView nameText;
            public TextView descriptionText;
            public ImageView profileImage;
            public ImageView arrowButton;
            public ImageView installButton;
            public TextView slotNumberText;
            private ImageView deleteSelectedButton;
            private ImageView deleteUnselectedButton;

            public ViewHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.profile_name);
                descriptionText = (TextView) itemView.findViewById(R.id.profile_description_long);
                profileImage = (ImageView) itemView.findViewById(R.id.profile_image);
                arrowButton = (ImageView) itemView.findViewById(R.id.arrow_button);
                installButton = (ImageView) itemView.findViewById(R.id.install_button);
                slotNumberText = (TextView) itemView.findViewById(R.id.text_slot_number);
                deleteSelectedButton = (ImageView) itemView.findViewById(R.id.delete_profile_main_page_selected);
                deleteUnselectedButton = (ImageView) itemView.findViewById(R.id.delete_profile_main_page_unselected);
                itemView.setOnClickListener(this);
            }


            /**
             * Tapping a row only acts when connected and not in edit mode. Disconnected, the
             * not-connected screen is shown.
             */
            @Override
            public void onClick(View view) {

                if (deviceManager.isRemoteConnected()) {

                    // The old selected row is redrawn first. The adapter's selection then moves to
                    // the tapped row's layout position.
                    if (!inEditMode) {

                        notifyItemChanged(selectedPosition);
                        selectedPosition = getLayoutPosition();
                        // Tapping the already activated row opens its details. Example: activated
                        // row 2, tap row 2 opens details; tapping row 5 activates row 5 instead.
                        if (selectedPosition == SbxModifiableProfileMainFragment.this.selectedPosition) {

                            ProfileDetailFragment detailFragment = new ProfileDetailFragment();
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("profile_name", profiles.get(SbxModifiableProfileMainFragment.this.selectedPosition));
                            bundle.putParcelable("profile_basstrebleinfo", new BassTrebleAvenger());
                            detailFragment.setArguments(bundle);
                            MainActivity.showFragment(getActivity(), -1, detailFragment, ProfileDetailFragment.class.getName(), R.string.blasterx_experience);
                        } else {
                            // The tapped row becomes the fragment's selected row, its profile is
                            // activated, and the database spelling of its name is saved once per
                            // case-insensitive match.
                            SbxModifiableProfileMainFragment.this.selectedPosition = selectedPosition;
                            SbxSoundExpProfile profile = profiles.get(SbxModifiableProfileMainFragment.this.selectedPosition);
                            Log.debug(logTag, "profile clicked and activated= " + profile.getName());
                            profileManager.executeOperation(SbxSoundExpProfile.Operation.ACTIVATE, profile.getName());

                            for (SbxSoundExpProfile profileData : profileDbHelper.getAllProfiles()) {
                                if (profile.getName().equalsIgnoreCase(profileData.getName())) {
                                    Log.debug(logTag, "getName from database= " + profileData.getName());
                                    String name = profileData.getName();
                                    saveLastSelectedProfile(name);
                                }
                            }

                        }

                        // Redraws the tapped row so its highlight and selection state match the
                        // new selection.
                        notifyItemChanged(selectedPosition);

                    }

                } else {
                    MainActivity.showNotConnected(getActivity());
                }

            }
        }

    }


}
