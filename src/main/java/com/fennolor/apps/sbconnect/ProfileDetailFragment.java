/*
 * Shows one sound-experience profile as a three-tab pager (Sound, Voice, Lighting) under a
 * scrollable header, and keeps that view in step with broadcasts from the device logic.
 * onCreateView fetches the device manager, current device and application context.
 * onActivityCreated then reads the profile from the arguments, gets the profile and settings
 * managers, builds the tabs and wires the pager, tab strip and scroll layout. Each tab fills its
 * page from settingsManager lookups keyed by profile name and the device's active output source
 * mask; its clicks open sub-fragments or write values back. A receiver held between onResume and
 * onPause rebuilds the pages, and the options menu offers delete or reset depending on the profile
 * type.
 */
package com.fennolor.apps.sbconnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennolor.apps.sbconnect.widget.PagerSlidingTabStrip;
import com.fennolor.apps.sbconnect.widget.ScrollableViewPager.CanScrollVerticallyDelegate;
import com.fennolor.apps.sbconnect.widget.ScrollableViewPager.OnFlingOverListener;
import com.fennolor.apps.sbconnect.widget.ScrollableViewPager.OnScrollChangedListener;
import com.fennolor.apps.sbconnect.widget.ScrollableViewPager.SampleHeaderView;
import com.fennolor.apps.sbconnect.widget.ScrollableViewPager.ScrollableLayout;
import com.fennolor.apps.sbconnect.widget.ScrollableViewPager.ViewPagerUtils;
import com.fennolor.apps.sbconnect.widget.ViewPagerChild;
import com.fennolor.lib.protocolmgr.definitions.LEDControl;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.SoundExperience.BassTrebleAvenger;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxLightingProfile;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxProfileVoiceSettings;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfile;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfileManager;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfileSettings;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfileSettingsManager;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfileSettingsMultiMode;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundProfileEqualizerSettings;
import com.fennolor.logic.sbxapplogic.SoundExperience.StoredInstalledProfileVoiceValues;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Toolbar.OnMenuItemClickListener so that profile menu items inflated into the shared
 * toolbar, while the sliding panel is open, are routed back to handleMenuItem.
 */
public class ProfileDetailFragment extends Fragment implements Toolbar.OnMenuItemClickListener{
    private Context appContext;
    private SbxDeviceManager deviceManager = null;
    private SbxDevice device = null;
    private SbxSoundExpProfileManager profileManager;
    private SbxSoundExpProfileSettingsManager settingsManager;
    private RecyclerViewAdapter recyclerAdapter;
    /**
     * Screen size in pixels, written by updateOrientation. It is read by setupPager to size the
     * tabs.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Both flags start false and are only read in setupPager. There, either being true narrows the
     * space shared by the tabs to three fifths of the width.
     */
    private boolean isCompact = false;
    private boolean isExpanded = false;
    /**
     * Stays -1 until updateOrientation stores a Configuration orientation constant. setupPager
     * compares it with ORIENTATION_LANDSCAPE.
     */
    private int orientation = -1;
    /**
     * Keeps registerReceiver and unregisterReceiver paired. onResume registers only when this is
     * false, and onPause unregisters only when it is true.
     */
    private boolean receiverRegistered = false;
    /**
     * Lighting profile last matched by the LED refresh broadcast; its name is what gets stored as
     * the profile checksum.
     */
    private SbxLightingProfile selectedLighting = null;
    private TextView voiceMorphValue = null;
    private ImageView lightingSwitchOn;
    private ImageView lightingSwitchOff;
    private RecyclerView motionRecycler;
    private Toolbar toolbar;
    private SlidingUpPanelLayout slidingPanel = null;
    private Menu menu;
    private SbxSoundExpProfile profile;
    /**
     * Index of the tab last chosen in the tab strip, or -1 before any choice. Code that re-sets
     * the pager adapter uses it to return to the same tab.
     */
    private int selectedPage = -1;
    private SampleHeaderView headerView;
    private ArrayList<SbxProfileVoiceSettings> voiceSettings = new ArrayList<>();
    private Adapter pagerAdapter;
    private ViewPagerChild viewPager;
    /**
     * Tab descriptors from buildTabs; their order fixes the page indexes that selectedPage refers
     * to.
     */
    private List<Item> items;
    private BassTrebleAvenger bassTrebleInfo;
    /** Value of Context.RECEIVER_NOT_EXPORTED (API 33). */
    private static final int RECEIVER_NOT_EXPORTED_FLAG = 0x4;

    /**
     * Handles the five actions registered in onResume. Each branch either saves profile state or
     * re-sets the pager adapter so that pages are inflated again from current settings.
     */
    private BroadcastReceiver broadcastListener = new BroadcastReceiver () {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            try {
                // LED refresh: the payload is a positional list under "DATA" in the "LED_VALUES"
                // bundle, and it is read purely by index.
                if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_REFRESH_LEDCONTROL")) {
                    com.fennolor.logic.sbxapplogic.Log.debug("SBConnect.ProfileDetailFragment", "[mBroadcastListener] recv ACTION_REFRESH_LEDCONTROL.");
                    final Bundle bundleLEDValues = intent.getBundleExtra("LED_VALUES");
                    final ArrayList<Object> ledData;
                    // Index 0 is a band, 1 the rank, 2 the LED mode code, 3 brightness, 4 a
                    // customization code, 5 an int array, 6 a text and 7 another int array. A list
                    // in a different order ends in a ClassCastException, which the outer catch
                    // logs.
                    ledData = (ArrayList<Object>) bundleLEDValues
                            .getSerializable("DATA");
                    int iBand = (Integer) ledData.get(0);
                    int rank = (Integer) ledData.get(1);
                    int ledMode = (Integer) ledData.get(2);
                    int brightness = (Integer) ledData.get(3);
                    int customization = (Integer) ledData.get(4);
                    int[] check = (int[]) ledData.get(5);
                    String customizationText = (String) ledData.get(6);
                    int[] value = (int[]) ledData.get(7);
                    if(profile!=null){
                        // A rank of -1 leaves the stored rank unchanged. The profile is still
                        // saved in either case.
                        if(rank!=-1)
                            profile.setRank(rank);
                        profileManager.saveProfile(profile);
                    }
                    // Matching against the lighting presets runs only when the int array is
                    // present and the reported rank is 1.
                    if (check != null && rank== 1) {
                        String hexColours[]=new String[check.length];
                        for (int i = 0; i <  check.length; i++) {
                            Log.debug("SBConnect.ProfileDetailFragment", "customization in hex: " + String.format("#%06X", 0xFFFFFF & check[i]));
                            // Masking with 0xFFFFFF drops the top byte before formatting as six
                            // hex digits, so 0xFF10A0C0 becomes "#10A0C0".
                            hexColours[i]=String.format("#%06X", 0xFFFFFF & check[i]);
                        }
                       // Two colours give a comma-separated string such as "#10A0C0,#FF0000". A
                       // preset's sound name is compared against this string below.
                       String join = TextUtils.join(",", hexColours);
                       ArrayList<SbxLightingProfile> lightingProfiles = new ArrayList<>();
                        lightingProfiles = settingsManager.getLightingProfiles();
                        for(SbxLightingProfile lightingProfile : lightingProfiles){
                                // For the AURORA and COLOUR_CYCLE mode codes, the preset with the
                                // matching LEDMode is chosen by mode alone. Its name is saved as
                                // the profile checksum.
                                if ( ledMode == LEDControl.MODES.AURORA.getCode() ) {
                                    if(lightingProfile.getLedMode().ordinal() == SbxLightingProfile.LEDMode.AURORA.ordinal()) {
                                        selectedLighting = lightingProfile;
                                        profile.setChecksum(selectedLighting.getName());
                                        profileManager.saveProfile(profile);
                                    }
                                } else if ( ledMode == LEDControl.MODES.COLOUR_CYCLE.getCode() ) {
                                    if(lightingProfile.getLedMode().ordinal() == SbxLightingProfile.LEDMode.COLOUR_CYCLE.ordinal()) {
                                        selectedLighting = lightingProfile;
                                        profile.setChecksum(selectedLighting.getName());
                                        profileManager.saveProfile(profile);
                                    }
                                }
                            if(lightingProfile.getSoundName()!=null) {
                                // String.matches treats join as a regular expression and needs the
                                // whole sound name to match it. A name equal to the joined list,
                                // such as "#10A0C0,#FF0000", passes.
                                if (lightingProfile.getSoundName().matches(join)) {
                                    // Here the raw mode code is compared with the preset's LEDMode
                                    // ordinal, and only the two colour customization codes select
                                    // the preset.
                                    if (ledMode == lightingProfile.getLedMode().ordinal() && (customization == LEDControl.CUSTOMIZATION.COLOUR.getCode() || customization == LEDControl.CUSTOMIZATION.COLOUR2.getCode())) {
                                        selectedLighting = lightingProfile;
                                        profile.setChecksum(selectedLighting.getName());
                                        profileManager.saveProfile(profile);
                                    }
                                }
                            }else {
                                // Presets without a sound name are checked on the first array
                                // value: against brightness for the SPEED customization, or
                                // against both direction ordinal and speed for DIRECTION.
                                if (customization == LEDControl.CUSTOMIZATION.SPEED.getCode()) {
                                    if (check[0] == lightingProfile.getBrightness()) {
                                        profile.setChecksum(selectedLighting.getName());
                                        profileManager.saveProfile(profile);
                                    }
                                } else if (customization == LEDControl.CUSTOMIZATION.DIRECTION.getCode()) {
                                    if (check[0] == lightingProfile.getLedDirection().ordinal() && check[0] == lightingProfile.getSpeed()) {
                                        profile.setChecksum(selectedLighting.getName());
                                        profileManager.saveProfile(profile);
                                    }
                                }

                            }
                        }
                    }

                    // Re-setting the same adapter makes the pager destroy its pages and call
                    // instantiateItem again. Each page is then rebuilt by its ViewProvider from
                    // the newly saved values.
                    if (viewPager != null && pagerAdapter != null) {
                        viewPager.setAdapter(pagerAdapter);
                        if (selectedPage != -1)
                            viewPager.setCurrentItem(selectedPage);
                    }
                    // Rebinding the lighting list re-reads the profile, so the row whose name
                    // equals the new checksum is highlighted.
                    if(recyclerAdapter!=null)
                        recyclerAdapter.notifyDataSetChanged();

                } else if (action
                        .equals("com.fennolor.logic.sbxapplogic.action.ACTION_MALCOLM_PROFILE_DATA_V2_UPDATED")) {
                    // This action's payload is read by position from the "DATA" list in
                    // "BUNDLE_EXTRA"; indexes 6 to 8 are only read when the field count at index 5
                    // is above zero.
                    com.fennolor.logic.sbxapplogic.Log.debug("SBConnect.ProfileDetailFragment", "[mBroadcastListener] recv ACTION_MALCOLM_PROFILE_DATA_V2_UPDATED.");
                    int iBand = 0;
                    int preset = 0;
                    int alp = -1;
                    int delay = -1;
                    int customTunPg = -1;
                    int numFields = 0;

                    final Bundle bundleNameRegistered = intent
                            .getBundleExtra("BUNDLE_EXTRA");

                    final ArrayList<Object> profileData = (ArrayList<Object>) bundleNameRegistered
                            .getSerializable("DATA");

                    iBand = (Integer) profileData.get(0);
                    preset = (Integer) profileData.get(1);
                    alp = (Integer) profileData.get(2);
                    delay = (Integer) profileData.get(3);
                    customTunPg = (Integer) profileData.get(4);
                    numFields = (Integer) profileData.get(5);

                    if (numFields > 0) {
                        int[] source = (int[]) profileData.get(6);
                    }
                    if (numFields > 0) {
                        int[] stream = (int[]) profileData.get(7);
                    }
                    if (numFields > 0) {
                        float[] lEqLevels;
                        lEqLevels = (float[]) profileData.get(8);
                    }

                } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_EFFECT_DATA")) {
                    com.fennolor.logic.sbxapplogic.Log.debug("SBConnect.ProfileDetailFragment", "[mBroadcastListener] recv ACTION_REFRESH_EFFECT_DATA.");
                    // Effect data changes only need the pages rebuilt, then the last chosen tab
                    // restored.
                    viewPager.setAdapter(pagerAdapter);
                    if (selectedPage != -1)
                        viewPager.setCurrentItem(selectedPage);
                } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_OUTPUT_TARGET")) {
                    com.fennolor.logic.sbxapplogic.Log.debug("SBConnect.ProfileDetailFragment", "[mBroadcastListener] recv ACTION_REFRESH_OUTPUT_TARGET.");
                    viewPager.setAdapter(pagerAdapter);
                    if (selectedPage != -1)
                        viewPager.setCurrentItem(selectedPage);
                } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_MALCOLM_ACTIVE_PROFILE")) {
                    // If the device reports a known active profile id that differs from the value
                    // this profile returns from getTrebleLevel, the screen navigates back.
                    if(profile!=null){
                        if(device.activeProfileId!=-1){
                            if(device.activeProfileId!=profile.getTrebleLevel()){
                                MainActivity.goBack(getActivity());
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // Any failure in a branch, such as a missing extra or a bad cast, is logged, and
                // the rest of that broadcast is skipped.
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds the Sound, Voice and Lighting tabs for the view pager.
     * */
    private List<Item> buildTabs(final Context context) {
        // Sound page: each row shows the current value of one setting and opens an editor fragment
        // on click.
        ViewProvider soundProvider =new ViewProvider() {
            final LayoutInflater inflater = LayoutInflater.from(context);
            @Override
            public View createView(ViewGroup container) {
                // Inflated without attaching; Adapter.instantiateItem adds the view to the
                // container itself.
                View v =inflater.inflate(R.layout.view_sound_tab, container, false);

                LinearLayout eq = v.findViewById(R.id.profile_detail_eq_option);
                LinearLayout surround = v.findViewById(R.id.profile_detail_immersion_option);
                LinearLayout crystalizer = v.findViewById(R.id.profile_detail_crystalizer_option);
                LinearLayout svm = v.findViewById(R.id.profile_detail_smart_vol_option);
                LinearLayout dialog = v.findViewById(R.id.profile_detail_dialog_plus_option);
                LinearLayout dolby = v.findViewById(R.id.profile_detail_dolby_option);

                /*Equalizer*/
                try{
                    TextView eqVal = v.findViewById(R.id.profile_detail_eq_value);
                    try {
                        // Each lookup is keyed by profile name, setting type and the active output
                        // source mask narrowed to int.
                        SbxSoundExpProfileSettings settings = settingsManager
                                .getSoundSetting(profile.getName(), SbxSoundExpProfileSettings.SbxSoundSettingType.EQUALIZER,(int) device.ACTIVE_OUTPUT_SOURCE_MASK);
                        SbxSoundProfileEqualizerSettings eqInfo = settings.getEqualizerSettings();
                        if(eqInfo != null){
                            String resName = eqInfo.getResourceName();
                            // getIdentifier returns 0 when no string of that name exists.
                            // getString(0) then throws Resources.NotFoundException, and the inner
                            // catch below absorbs it.
                            int identifier = getResources().getIdentifier(resName, "string", getActivity().getPackageName());

                            if(!(settings.isEnabled())) {
                                eqVal.setText(getResources().getString(R.string.off));
                            } else {
                                eqVal.setText(getResources().getString(identifier));
                            }
                        } else {
                            // With no equalizer details, the stored strength is treated as an EQ
                            // preset id and shown by that preset's name.
                            eqVal.setText(Utils.getStringByName(SbxSoundProfileEqualizerSettings.EQPreset.fromId((int)settings.getStrength()).getPresetName(), appContext));
                        }
                    } catch(SbxSoundExpProfileSettingsManager.SoundSettingsNotSupportedException e){
                        e.printStackTrace();
                    } catch(SbxSoundExpProfileSettingsManager.ProfileNotFoundException e){
                        e.printStackTrace();
                    } catch (NullPointerException e){
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e){
                        e.printStackTrace();
                    }

                    /*Immersion*/
                    TextView immersion =  v.findViewById(R.id.profile_detail_immersion_value);
                    // From here the rows share the outer try, so an exception in one row leaves
                    // every later row with its layout default text.
                    SbxSoundExpProfileSettings settings = settingsManager
                            .getSoundSetting(profile.getName(), SbxSoundExpProfileSettings.SbxSoundSettingType.IMMERSION_MODE,(int) device.ACTIVE_OUTPUT_SOURCE_MASK);
                    // Shows the multi-mode whose weight equals the stored strength. If no weight
                    // matches, the label keeps its layout text.
                    for(SbxSoundExpProfileSettingsMultiMode modes : settings.getMultiModes()){
                        if (settings.getStrength() == modes.getWeight()){
                            String resName = modes.getName();
                            int identifier = getResources().getIdentifier(resName, "string", getActivity().getPackageName());
                            immersion.setText(getResources().getString(identifier));
                            break;
                        }
                    }

                    /*Crystalizer*/
                    TextView crystalizerVal = v.findViewById(R.id.profile_detail_crystalizer_value);
                    settings = settingsManager
                            .getSoundSetting(profile.getName(), SbxSoundExpProfileSettings.SbxSoundSettingType.CRYSTALIZER,(int) device.ACTIVE_OUTPUT_SOURCE_MASK);
                    if(settings != null){
                        // Strength is scaled to a percentage and truncated, so 0.45 shows "45" and
                        // 0.456 also shows "45".
                        int newVal = (int) (settings.getStrength() * 100);
                        settings = settingsManager
                                .getSoundSetting(profile.getName(), SbxSoundExpProfileSettings.SbxSoundSettingType.CRYSTALIZER_ENABLE,(int) device.ACTIVE_OUTPUT_SOURCE_MASK);
                        if(settings != null){
                            // The number is shown only when the separate enable setting has
                            // strength 1; any other value shows "off".
                            if(settings.getStrength() == 1){
                                crystalizerVal.setText(String.valueOf(newVal));
                            } else{
                                crystalizerVal.setText(getResources().getString(R.string.off));
                            }
                        }
                    }

                    /*SVM*/
                    TextView svmVal = v.findViewById(R.id.profile_detail_smart_vol_value);
                    settings = settingsManager
                            .getSoundSetting(profile.getName(), SbxSoundExpProfileSettings.SbxSoundSettingType.SVMPLUS_MODE,(int) device.ACTIVE_OUTPUT_SOURCE_MASK);
                    for(SbxSoundExpProfileSettingsMultiMode modes : settings.getMultiModes()){
                        if (settings.getStrength() == modes.getWeight()){
                            String resName = modes.getName();
                            int identifier = getResources().getIdentifier(resName, "string", getActivity().getPackageName());
                            svmVal.setText(getResources().getString(identifier));
                            break;
                        }
                    }

                    /*Dialog Plus*/
                    TextView dialogPlusVal = v.findViewById(R.id.profile_detail_dialog_plus_value);
                    settings = settingsManager
                            .getSoundSetting(profile.getName(), SbxSoundExpProfileSettings.SbxSoundSettingType.DIALOGPLUS_MODE,(int) device.ACTIVE_OUTPUT_SOURCE_MASK);
                    for(SbxSoundExpProfileSettingsMultiMode modes : settings.getMultiModes()){
                        if (settings.getStrength() == modes.getWeight()){
                            String resName = modes.getName();
                            int identifier = getResources().getIdentifier(resName, "string", getActivity().getPackageName());
                            dialogPlusVal.setText(getResources().getString(identifier));
                            break;
                        }
                    }

                    /*Dolby*/
                    TextView dolbyVal = v.findViewById(R.id.profile_detail_dolby_value);
                    settings = settingsManager
                            .getSoundSetting(profile.getName(), SbxSoundExpProfileSettings.SbxSoundSettingType.DOLBY,(int) device.ACTIVE_OUTPUT_SOURCE_MASK);
                    for(SbxSoundExpProfileSettingsMultiMode modes : settings.getMultiModes()){
                        if (settings.getStrength() == modes.getWeight()){
                            String resName = modes.getName();
                            int identifier = getResources().getIdentifier(resName, "string", getActivity().getPackageName());
                            dolbyVal.setText(getResources().getString(identifier));
                            break;
                        }
                    }
                } catch(SbxSoundExpProfileSettingsManager.SoundSettingsNotSupportedException e){
                    e.printStackTrace();
                } catch(SbxSoundExpProfileSettingsManager.ProfileNotFoundException e){
                    e.printStackTrace();
                } catch (NullPointerException e){
                    e.printStackTrace();
                } catch (Resources.NotFoundException e){
                    e.printStackTrace();
                }

                // The equalizer screen receives the profile and bass/treble info, and opens only
                // when bassTrebleInfo was supplied in this fragment's arguments.
                eq.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle b = new Bundle();
                        b.putParcelable("profile_name", profile);
                        b.putParcelable("profile_basstrebleinfo", bassTrebleInfo);
                        if(bassTrebleInfo!=null) {
                            EqualizerFragment equalizerFragment = new EqualizerFragment();
                            equalizerFragment.setArguments(b);
                            MainActivity.showFragment(getActivity(), -1, equalizerFragment, EqualizerFragment.class.getName(), R.string.eq);
                        }
                    }
                });


                // These arguments are built once per page creation. The sub-fragment therefore
                // sees the setting as it was when the page was inflated, until the page is
                // rebuilt.
                Bundle bundle = new Bundle();
                bundle.putParcelable("profile_name", profile);
                try {
                    bundle.putParcelable("profile_dolby_settings", settingsManager.getSoundSetting(profile.getName(),
                            SbxSoundExpProfileSettings.SbxSoundSettingType.DOLBY, (int) device.ACTIVE_OUTPUT_SOURCE_MASK));
                } catch (SbxSoundExpProfileSettingsManager.SoundSettingsNotSupportedException e) {
                    e.printStackTrace();
                } catch (SbxSoundExpProfileSettingsManager.ProfileNotFoundException e) {
                    e.printStackTrace();
                }
                // The same fragment instance is passed to showFragment on every click of that row.
                final DolbyDecoderFragment dolbyDecoderFragment = new DolbyDecoderFragment();
                dolbyDecoderFragment.setArguments(bundle);

                dolby.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MainActivity.showFragment(getActivity(), -1, dolbyDecoderFragment, DolbyDecoderFragment.class.getName(), R.string.avenger_dolby);
                    }
                });


                try {
                    // One fragment serves four rows. Each click calls setPendingTab with its own
                    // tab constant and passes the returned fragment to showFragment.
                    final ProStudioV2AvengerFragment avengerFragment = new ProStudioV2AvengerFragment();

                    Bundle bundle_avenger = new Bundle();
                    bundle_avenger.putParcelable("profile_name", profile);
                    bundle_avenger.putParcelable("profile_setting_surround", settingsManager.getSoundSetting(profile.getName(), SbxSoundExpProfileSettings.SbxSoundSettingType.IMMERSION_MODE, (int) device.ACTIVE_OUTPUT_SOURCE_MASK));
                    bundle_avenger.putParcelable("profile_setting_crystalizer", settingsManager.getSoundSetting(profile.getName(), SbxSoundExpProfileSettings.SbxSoundSettingType.CRYSTALIZER, (int) device.ACTIVE_OUTPUT_SOURCE_MASK));
                    bundle_avenger.putParcelable("profile_setting_crystalizer_enable", settingsManager.getSoundSetting(profile.getName(), SbxSoundExpProfileSettings.SbxSoundSettingType.CRYSTALIZER_ENABLE, (int) device.ACTIVE_OUTPUT_SOURCE_MASK));
                    bundle_avenger.putParcelable("profile_setting_svm", settingsManager.getSoundSetting(profile.getName(), SbxSoundExpProfileSettings.SbxSoundSettingType.SVMPLUS_MODE, (int) device.ACTIVE_OUTPUT_SOURCE_MASK));
                    bundle_avenger.putParcelable("profile_setting_dialog_plus", settingsManager.getSoundSetting(profile.getName(), SbxSoundExpProfileSettings.SbxSoundSettingType.DIALOGPLUS_MODE, (int) device.ACTIVE_OUTPUT_SOURCE_MASK));
                    avengerFragment.setArguments(bundle_avenger);

                    surround.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MainActivity.showFragment(getActivity(), -1, avengerFragment.setPendingTab(ProStudioV2AvengerFragment.TAB_SURROUND), ProStudioV2AvengerFragment.class.getName(), R.string.avenger_surround);
                        }
                    });

                    crystalizer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MainActivity.showFragment(getActivity(), -1, avengerFragment.setPendingTab(ProStudioV2AvengerFragment.TAB_CRYSTALIZER), ProStudioV2AvengerFragment.class.getName(), R.string.avenger_crystalizer);
                        }
                    });

                    svm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MainActivity.showFragment(getActivity(), -1, avengerFragment.setPendingTab(ProStudioV2AvengerFragment.TAB_SMART_VOLUME), ProStudioV2AvengerFragment.class.getName(), R.string.avenger_smart_volume);
                        }
                    });

                    dialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MainActivity.showFragment(getActivity(), -1, avengerFragment.setPendingTab(ProStudioV2AvengerFragment.TAB_DIALOG_PLUS), ProStudioV2AvengerFragment.class.getName(), R.string.avenger_dialog_plus);
                        }
                    });
                } catch (SbxSoundExpProfileSettingsManager.SoundSettingsNotSupportedException e) {
                    e.printStackTrace();
                } catch (SbxSoundExpProfileSettingsManager.ProfileNotFoundException e) {
                    e.printStackTrace();
                }
                return v;
            }
        };

        // Voice page: shows the stored voice morph and a noise-reduction on/off pair of icons that
        // write their state back through the settings manager.
        ViewProvider voiceProvider=new ViewProvider() {
            final LayoutInflater inflater = LayoutInflater.from(context);
            @Override
            public View createView(ViewGroup container) {
                View v =inflater.inflate(R.layout.view_voice_tab, container, false);
                final ImageView drSwitchOn= v.findViewById(R.id.noise_reduction_switch_on);
                final ImageView drSwitchOff= v.findViewById(R.id.noise_reduction_switch_off);
                final SwitchCompat ecSwitch= v.findViewById(R.id.echo_cancellation_switch);
                LinearLayout voiceMorphView= v.findViewById(R.id.voice_morph_view);
                // Kept in a field rather than a local; voiceMorphValue is the label for the morph
                // value shown on this page.
                voiceMorphValue = v.findViewById(R.id.voice_morph_value);
                // May be null, in which case the labels keep their layout text and both switch
                // clicks do nothing.
                final StoredInstalledProfileVoiceValues voiceValues = settingsManager.getStoredVoiceValues(profile.getName(), (int) device.ACTIVE_OUTPUT_SOURCE_MASK);


                if(voiceValues != null){
                    // A missing morph name is displayed as the string resource named "Neutral".
                    if(voiceValues.getVoiceMorph()!= null)
                        voiceMorphValue.setText(Utils.getStringByName(voiceValues.getVoiceMorph(), appContext));
                    else
                        voiceMorphValue.setText(Utils.getStringByName("Neutral", appContext));
                    // A stored noise-reduction value of 1 shows the "on" icon; any other value
                    // makes only the "off" icon visible.
                    if(voiceValues.getNoiseReduction()==1){
                        drSwitchOn.setVisibility(View.VISIBLE);
                        drSwitchOff.setVisibility(View.GONE);
                    }
                    else
                        drSwitchOff.setVisibility(View.VISIBLE);
                }

                drSwitchOn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(voiceValues != null){
                            // Tapping the "on" icon turns the feature off: input is disabled, then
                            // 0 is saved with the unchanged morph before the icons are swapped.
                            settingsManager.setVoiceInputEnabled(0);
                            settingsManager.saveVoiceValues(voiceValues.getProfileName(), voiceValues.getVoiceMorph(), 0);
                            drSwitchOff.setVisibility(View.VISIBLE);
                            drSwitchOn.setVisibility(View.GONE);
                        }
                    }
                });

                drSwitchOff.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(voiceValues != null){
                            // The reverse of the handler above: it enables input and saves 1.
                            settingsManager.setVoiceInputEnabled(1);
                            settingsManager.saveVoiceValues(voiceValues.getProfileName(), voiceValues.getVoiceMorph(), 1);
                            drSwitchOff.setVisibility(View.GONE);
                            drSwitchOn.setVisibility(View.VISIBLE);
                        }
                    }
                });

                voiceMorphView.setOnClickListener(voiceMorphClickListener);

                return v;
            }
        };

        // Lighting page: an on/off pair of icons backed by the profile rank, a list of lighting
        // presets, and a link to the full lighting screen.
        ViewProvider lightingProvider=new ViewProvider() {
            final LayoutInflater inflater = LayoutInflater.from(context);
            @Override
            public View createView(ViewGroup container) {
                View v =inflater.inflate(R.layout.view_ligting_tab, container, false);
                // Stored in fields so that ViewHolder.onClick can flip the switch icons when a
                // preset is applied.
                lightingSwitchOn = v.findViewById(R.id.ligting_switch_on);
                lightingSwitchOff = v.findViewById(R.id.ligting_switch_off);
                motionRecycler = v.findViewById(R.id.lighting_motion_recycler);
                v.findViewById(R.id.lighting_presets).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MainActivity.showFragment(getActivity(), -1, new LightingMainFragment(),
                                LightingMainFragment.class.getName(), R.string.lighting);
                    }
                });
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                motionRecycler.setLayoutManager(mLayoutManager);
                // Uses the single recyclerAdapter made in onActivityCreated; the pager creates
                // this page only after that adapter exists.
                motionRecycler.setAdapter(recyclerAdapter);
                // A rank of 0 means lighting is off; every other rank shows the "on" icon.
                if(profile.getRank()==0){
                    lightingSwitchOn.setVisibility(View.GONE);
                    lightingSwitchOff.setVisibility(View.VISIBLE);
                } else {
                    lightingSwitchOn.setVisibility(View.VISIBLE);
                    lightingSwitchOff.setVisibility(View.GONE);
                }
                lightingSwitchOn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Turning off disables the LEDs, then records rank 0 in the saved profile
                        // so the page and later broadcasts agree.
                        settingsManager.setLedEnabled(0);
                        profile.setRank(0);
                        profileManager.saveProfile(profile);
                        lightingSwitchOn.setVisibility(View.GONE);
                        lightingSwitchOff.setVisibility(View.VISIBLE);

                    }
                });

                lightingSwitchOff.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        settingsManager.setLedEnabled(1);
                        profile.setRank(1);
                        profileManager.saveProfile(profile);
                        lightingSwitchOn.setVisibility(View.VISIBLE);
                        lightingSwitchOff.setVisibility(View.GONE);
                    }
                });

                return v;
            }
        };

        // The pages appear in this order, so positions 0, 1 and 2 are Sound, Voice and Lighting.
        List<Item> list = new ArrayList<>();
        list.add(new Item("Sound", soundProvider));
        list.add(new Item("Voice", voiceProvider));
        list.add(new Item("Lighting", lightingProvider));
        return list;
    }

    /**
     * Pager adapter whose page objects are the inflated views themselves; it also supplies tab
     * titles and colours to the tab strip.
     */
    private class Adapter extends PagerAdapter implements PagerSlidingTabStrip.TextTabProvider {
        private final List<Item> tabItems;

        private Adapter(List<Item> items) {
            tabItems = items;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return tabItems != null ? tabItems.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabItems.get(position).title;
        }

        @Override
        public int getPageTitleColor(int position, boolean selected) {
            Log.error("SBConnect.ProfileDetailFragment", "[ViewPagerAdapter.getPageTitleColor]");
            // The selected tab uses the accent colour, and the others are white.
            return selected ? getResources().getColor(R.color.colorAccent) : Color.WHITE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view is made every time. This is why re-setting the adapter refreshes page
            // contents.
            View view = tabItems.get(position).viewProvider.createView(container);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only View keys are removed; this matches what instantiateItem returns.
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }
    }

        /**
         * Pairs a tab title with the provider that inflates that tab's page.
         */
        private static class Item {
            final String title;
            final ViewProvider viewProvider;

            private Item(String title, ViewProvider viewProvider) {
                this.title = title;
                this.viewProvider = viewProvider;
            }
        }

        /**
         * Builds a page view for the given container; the adapter attaches the result.
         */
        private interface ViewProvider {
            View createView(ViewGroup viewGroup);
        }

    public interface onSegmentClicked {}

    /**
     * Works out the screen size in pixels and records the orientation for setupPager.
     */
    private void updateOrientation() {
        Configuration config = getContext().getResources().getConfiguration();
        // An unchanged orientation is only logged; the sizes are still recomputed below.
        if(orientation == config.orientation){
            com.fennolor.logic.sbxapplogic.Log.debug("SBConnect.ProfileDetailFragment", "[updateOrientation] unchanged.");
        }

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;

        // Both branches store the same pixel metrics, so only the recorded orientation differs.
        if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
            com.fennolor.logic.sbxapplogic.Log.error("SBConnect.ProfileDetailFragment", "[updateOrientation] LANDSCAPE.");
            orientation = Configuration.ORIENTATION_LANDSCAPE;
            screenWidth = widthPixels;
            screenHeight = heightPixels;
        }else{
            com.fennolor.logic.sbxapplogic.Log.error("SBConnect.ProfileDetailFragment", "[updateOrientation] PORTRAIT.");
            orientation = Configuration.ORIENTATION_PORTRAIT;
            screenWidth = widthPixels;
            screenHeight = heightPixels;
        }
        // When the configuration reports dp sizes, they replace the raw metrics; adding 0.5 before
        // truncating rounds to the nearest pixel. For example, 360dp at density 3.0 gives 1080.0
        // plus 0.5, truncated to 1080.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            if (config.screenWidthDp > 0 && config.screenHeightDp > 0) {
                screenWidth = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, config.screenWidthDp, metrics) + 0.5f);
                screenHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, config.screenHeightDp, metrics) + 0.5f);
                com.fennolor.logic.sbxapplogic.Log.debug("SBConnect.ProfileDetailFragment", "[updateOrientation] sw" + config.smallestScreenWidthDp + " " + config.screenWidthDp + "x" + config.screenHeightDp);
            }
        }
    }

    /**
     * Sizes the tab strip, binds it to the pager and pushes the pager down under the strip. It
     * depends on updateOrientation having set orientation and screenWidth.
     */
    private void setupPager(ViewPager viewPager, PagerSlidingTabStrip tabLayout, List<Item> items) {
        if(viewPager != null){
            // With the limit equal to the page count, every page stays alive while swiping and is
            // not inflated again.
            viewPager.setOffscreenPageLimit(items.size());
            if(tabLayout != null){
                int width = viewPager.getWidth();
                if(orientation == Configuration.ORIENTATION_LANDSCAPE){
                    // In landscape the tabs share two thirds of the screen width.
                    width = screenWidth * 2 / 3;
                } else {
                    width = screenWidth;
                }
                if(width > 0){
                    // Each tab gets an equal share. For example, 1080 px portrait with three tabs
                    // gives 360, and with either flag set gives 1080*3/5/3 = 216.
                    int minwidth = 1 * (isCompact || isExpanded ? width * 3 / 5 : width) / items.size();
                    tabLayout.setTabMinWidth(minwidth);
                }
                tabLayout.setViewPager(viewPager);
            }
            if(tabLayout != null){
                tabLayout.setVisibility(View.VISIBLE);
            }
            if(tabLayout != null){
                tabLayout.setVisibility(View.VISIBLE);
            }

            // The new params make the pager wrap its width and fill its height, with a 48dp top
            // margin.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if(params != null){
                // The shared display metrics are filled before the dp conversion if nothing has
                // set them yet.
                if(com.fennolor.logic.sbxapplogic.Utils.displayMetrics == null){
                    com.fennolor.logic.sbxapplogic.Utils.displayMetrics = getResources().getDisplayMetrics();
                }
                int margin = (int) com.fennolor.logic.sbxapplogic.Utils.dip(48.0F);
                params.topMargin = margin;
                viewPager.setLayoutParams(params);
            }
        }
    }


    /**
     * Makes the icons of the given menu visible by calling
     * MenuBuilder.setOptionalIconsVisible through reflection.
     */
    private void enableOptionalIcons(Menu menu){
        // Runs only when the menu's class is named MenuBuilder; the reflective call then turns on
        // the icons of its overflow items.
        if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
            try {
                Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                m.setAccessible(true);
                m.invoke(menu, true);
            } catch (NoSuchMethodException e) {
                // A missing method is only logged; any other reflection failure is rethrown
                // unchecked and ends the calling menu setup.
                Log.e("TAG", "onMenuOpened", e);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
 /**
  * Runs the delete or reset action for the shown profile; other item ids are ignored.
  */
 private void handleMenuItem(MenuItem item) {
     final int itemId = item.getItemId();
     switch(itemId){
         case R.id.delete:
            // Deletion removes the profile through the manager, drops it from the stored
            // preferences list, and leaves the screen.
            profileManager.executeOperation(SbxSoundExpProfile.Operation.REMOVE, profile.getName());
            Log.debug("SBConnect.ProfileDetailFragment", "profile deleted: " + profile.getName());
            removeSelectedProfileFromPrefs(profile.getName());
            MainActivity.goBack(getActivity());
            break;
         case R.id.reset:
         AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
         // Custom profiles show their description as typed. Other types treat the description as a
         // string resource name.
         if (profile.getType().equals(SbxSoundExpProfile.Type.CUSTOM)) {
             alertDialog.setTitle(getResources().getString(R.string.reset_profile_title, profile.getDescription()));
         } else {
             alertDialog.setTitle(getResources().getString(R.string.reset_profile_title, Utils.getStringByName(profile.getDescription(), appContext)));
         }
         alertDialog.setMessage(getResources().getString(R.string.reset_profile_message));
         alertDialog.setCancelable(true);
         alertDialog.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
                 /* reset profile */
                 profileManager.loadPresetSettings(profile);
                 try {
                     settingsManager.setVoiceFxSettings(profile.getName(), Utils.getStringByName("Neutral", appContext));
                     settingsManager.setVoiceInputEnabled(1);
                 }catch (SbxSoundExpProfileSettingsManager.SoundSettingsNotSupportedException e){
                     e.printStackTrace();
                 } catch (SbxSoundExpProfileSettingsManager.SoundSettingsValueInvalidException e){
                     e.printStackTrace();
                 } catch (SbxSoundExpProfileSettingsManager.ProfileNotFoundException e){
                     e.printStackTrace();
                 } catch (NullPointerException e){
                     e.printStackTrace();
                 }
                 viewPager.setAdapter(pagerAdapter);
                 if (selectedPage != -1)
                     viewPager.setCurrentItem(selectedPage);
             }
         });
         alertDialog.setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int which) {
                 dialog.cancel();
             }
         });
         alertDialog.show();
         break;
     }
 }


    private void removeSelectedProfileFromPrefs(String profilename){
        // The current stored profile count is passed along so the preference helper can delete the
        // named entry from that list.
        int count = PreferencesUtils.getSbxProfileCount(getActivity());
        PreferencesUtils.deleteSbxProfile(getActivity(), profilename, count );
        Log.debug("SBConnect.ProfileDetailFragment", "removeSelectedProfilefromSP : " + profilename);
    }

    /**
     * Menu actions run only while the device manager reports a remote connection; otherwise a
     * not-connected notice is shown.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if ((deviceManager != null && deviceManager.isRemoteConnected())){
            handleMenuItem(item);
        } else {
            MainActivity.showNotConnected(getActivity());
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The toolbar and sliding panel belong to the activity layout and are looked up here; either
     * may be null, and the menu code checks both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
        toolbar = getActivity().findViewById(R.id.nowplaying_toolbar);
        slidingPanel = getActivity().findViewById(R.id.sliding_layout);
    }


    /**
     * Builds the tabs and adapter first. All further setup, including managers and scroll wiring,
     * happens only when arguments are present.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
       ScrollableLayout mScrollableLayout =  getView().findViewById(R.id.scrollable_layout);
       SampleHeaderView header = getView().findViewById(R.id.header);
        PagerSlidingTabStrip tabLayout = getView().findViewById(R.id.pager_tab_strip);
        viewPager = getView().findViewById(R.id.view_pager);
        // The providers read fields such as profile and settingsManager only when pages are
        // created. Those fields can therefore be set after this call.
        items = buildTabs(getActivity());
        pagerAdapter = new Adapter(items);

        // The default profile is replaced by the argument, which is null if the "profile_name" key
        // is absent.
        profile = new SbxSoundExpProfile();

        if(getArguments()!=null) {
            profile =  getArguments().getParcelable("profile_name");
            bassTrebleInfo =  getArguments().getParcelable("profile_basstrebleinfo");
            // Needs deviceManager, which onCreateView sets before this callback runs.
            profileManager = SbxSoundExpProfileManager.getInstance(deviceManager, getActivity());
            settingsManager = (SbxSoundExpProfileSettingsManager) profileManager
                    .getManager(SbxSoundExpProfileManager.ManagerType.SOUND_SETTINGS);
            headerView = new SampleHeaderView(getActivity());
            if(profile!=null) {
                headerView.setTextView(profile);
            }

            if(settingsManager!=null && profile!=null) {
                // Asks for the LED state of the profile, identified here by the value its
                // getTrebleLevel returns.
                settingsManager.requestLedState(profile.getTrebleLevel());
                voiceSettings = settingsManager.getVoiceProfiles();
            }
            // Must follow the settingsManager assignment, because the adapter constructor reads
            // its lighting profiles.
            recyclerAdapter = new RecyclerViewAdapter(appContext);

            Item currentItem = items.get(0);
            updateOrientation();
            viewPager.setAdapter(pagerAdapter);
            ViewPagerUtils.CurrentView current = ViewPagerUtils.currentView(viewPager);
            // The scroll layout asks the page currently shown whether it can still scroll, so the
            // header scrolls only once the page cannot.
            mScrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
                @Override
                public boolean canScrollVertically(int direction) {
                    View currentView = current.currentView();
                    return currentView != null && currentView.canScrollVertically(direction);
                }
            });

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            mScrollableLayout.addOnScrollChangedListener(new OnScrollChangedListener() {
                @Override
                public void onScrollChanged(int y, int oldY, int maxY) {
                    if(y >= maxY){
                        float alpha = y - maxY;
                    }
                }
            });
            // Leftover fling distance is handed to the current page as a smooth scroll, with that
            // page cast to RecyclerView.
            mScrollableLayout.setOnFlingOverListener(new OnFlingOverListener() {
                @Override
                public void onFlingOver(int y, long duration) {
                    View view = current.currentView();
                    if( view != null ){
                        ((RecyclerView) view).smoothScrollBy(0, y);
                    }
                }
            });
            // Runs after updateOrientation, because tab widths come from orientation and
            // screenWidth.
            setupPager(viewPager, tabLayout, items);
            tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    // Remembers the tab so later adapter resets can return to it.
                    selectedPage = i;
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
           // The toolbar menu is kept so the options menu code can fill or clear it while the
           // sliding panel is open.
           if(toolbar!=null)
            menu =  toolbar.getMenu();

            setHasOptionsMenu(true);
        }
    }

    /**
     * Device manager, current device and application context are fetched here, before
     * onActivityCreated and onResume use them.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,  @Nullable ViewGroup container,  @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_detail, container, false);
        deviceManager = AppServices.getInstance().getDeviceManager();
        device = deviceManager.getCurrentDevice();
        appContext = getActivity().getApplicationContext();
        return view;

    }

    /**
     * Clears both menus, then inflates the profile menu into the toolbar when the sliding panel is
     * expanded or anchored, or into the fragment menu otherwise.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if(this.menu!=null)
            this.menu.clear();
        if(menu!=null)
         menu.clear();
       try {
           if (slidingPanel != null && (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED|| slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
               if(toolbar!=null && this.menu!=null) {
                   toolbar.inflateMenu(R.menu.sbx_profile_detail_menu);
                   enableOptionalIcons(this.menu);
                   toolbar.setOnMenuItemClickListener(this);
               }
           } else if(menu!=null) {
               inflater.inflate(R.menu.sbx_profile_detail_menu, menu);
               enableOptionalIcons(menu);
           }
       }catch (Exception e){
           // Any failure while inflating is only logged, so the menu may stay empty.
           Log.debug("SBConnect.ProfileDetailFragment", e.getMessage());
       }
        super.onCreateOptionsMenu(menu,inflater);
    }

    /**
     * Looks up delete and reset in whichever menu onCreateOptionsMenu filled, using the same
     * panel-state test.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
         MenuItem delete =null;
         MenuItem reset=null;
        Log.debug("SBConnect.ProfileDetailFragment", "[onPrepareOptionsMenu]");
        super.onPrepareOptionsMenu(menu);
        try {
            if (slidingPanel != null && (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED|| slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
                    if(this.menu!=null) {
                        delete = this.menu.findItem(R.id.delete);
                        reset = this.menu.findItem(R.id.reset);
                    }
            } else{
                    if(menu!=null) {
                    super.onPrepareOptionsMenu(menu);
                    delete = menu.findItem(R.id.delete);
                    reset = menu.findItem(R.id.reset);
                }
            }
        } catch (Exception e){
                Log.debug("SBConnect.ProfileDetailFragment", e.getMessage());
        }
        // Custom profiles can be deleted but not reset, and default profiles the reverse. For
        // other types, visibility is left as inflated.
        if ((delete != null) && (reset != null) && profile.getType().equals(SbxSoundExpProfile.Type.CUSTOM)) {
                delete.setVisible(true);
                reset.setVisible(false);
            } else if ((delete != null) && (reset != null) && profile.getType().equals(SbxSoundExpProfile.Type.DEFAULT)) {
            delete.setVisible(false);
            reset.setVisible(true);
            }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered on the application context; from API 33 it is passed the
        // not-exported flag.
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_REFRESH_LEDCONTROL");
            intentFilter
                    .addAction("com.fennolor.logic.sbxapplogic.action.ACTION_MALCOLM_PROFILE_DATA_V2_UPDATED");
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_OUTPUT_TARGET");
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_EFFECT_DATA");
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_MALCOLM_ACTIVE_PROFILE");
            if (Build.VERSION.SDK_INT >= 33) {
                appContext.registerReceiver(broadcastListener, intentFilter, RECEIVER_NOT_EXPORTED_FLAG);
            } else {
                appContext.registerReceiver(broadcastListener, intentFilter);
            }
            receiverRegistered = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with onResume; the toolbar menu is also cleared so this
        // fragment's items do not remain.
        if (receiverRegistered) {
            appContext.unregisterReceiver(broadcastListener);
            receiverRegistered = false;
        }
        if(menu!=null)
          menu.clear();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        handleMenuItem(item);
        return true;
    }

    /**
     * Lists lighting presets, highlighting the one whose name is stored as the profile checksum or
     * the one chosen by tap or D-pad.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter {

        /**
         * Read once in the constructor, so later changes in the settings manager are not seen
         * until a new adapter is made.
         */
        private ArrayList<SbxLightingProfile> lightingProfiles;
        /**
         * Both stay -1 until a row is tapped or the D-pad moves; focusPosition > -1 switches
         * highlighting from the checksum to selectedPosition.
         */
        private int selectedPosition=-1;
        private int focusPosition = -1;
        private Context adapterContext;


        public RecyclerViewAdapter(Context appContext) {
          this.adapterContext=appContext;
          lightingProfiles = settingsManager.getLightingProfiles();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            return createHolder(parent, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
            bindHolder((ViewHolder) vh, position);

        }

        @Override
        public int getItemCount() {
            return lightingProfiles.size();
        }

        /**
         * Inflates one preset row; ViewHolder attaches the click handler.
         */
        public RecyclerViewAdapter.ViewHolder createHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(adapterContext)
                    .inflate(R.layout.view_motion_lighting_icon, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        /**
         * Fills one row and chooses its background and icon. Any exception is logged and leaves
         * the row as it was.
         */
        public void bindHolder(RecyclerViewAdapter.ViewHolder holder, int position) {
            try {
                // Re-reads the stored profile on every bind so the checksum reflects the latest
                // save.
                profile = profileManager.getProfile(profile.getName());
            if (lightingProfiles.size() > 0) {
                SbxLightingProfile lightingProfile = lightingProfiles.get(position);

                if(lightingProfile.getName()!=null)
                    holder.label.setText(Utils.getStringByName(lightingProfile.getName(), appContext));

                if(profile.getChecksum()!=null) {
                    // The row named by the checksum gets the selected background. Reaching it also
                    // resets focusPosition, so the checksum decides later binds too.
                    if (profile.getChecksum().equals(lightingProfile.getName())) {
                        holder.itemView.setBackgroundColor(Color.parseColor("#212124"));
                        focusPosition = -1;
                    } else {
                        holder.itemView.setBackgroundColor(Color.parseColor("#18171A"));
                    }
                }

                // Once a row has been tapped or moved to, only selectedPosition decides which row
                // looks selected.
                if (focusPosition > -1) {
                    if (selectedPosition == position)
                        holder.itemView.setBackgroundColor(Color.parseColor("#212124"));
                    else
                        holder.itemView.setBackgroundColor(Color.parseColor("#18171A"));
                }
                if (lightingProfile.getLedMode() != null && !lightingProfile.getLedMode().equals(SbxLightingProfile.LEDMode.UNKNOWN)) {
                    Drawable drawable = null;
                    Bitmap bitmap = null;
                    // STATIC presets with a primary colour above 1 use the mood icon. Every other
                    // mode picks from motionIcons by its LEDMode ordinal.
                    if(lightingProfile.getPrimaryColour()>1 && lightingProfile.getLedMode().equals(SbxLightingProfile.LEDMode.STATIC)) {
                        holder.icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_mood_svg));
                        drawable = getResources().getDrawable(R.drawable.ic_mood_svg);
                        if (drawable != null) {
                            bitmap = drawableToBitmap(drawable);
                        }
                    }else {
                        holder.icon.setImageDrawable(getResources().getDrawable(SbxLEDManager.LEDModes.motionIcons[lightingProfile.getLedMode().ordinal()]));
                        drawable = getResources().getDrawable(SbxLEDManager.LEDModes.motionIcons[lightingProfile.getLedMode().ordinal()]);
                        if (drawable != null) {
                            bitmap = drawableToBitmap(drawable);
                        }
                    }

                    // The icon is drawn into a mutable ARGB_8888 copy and then tinted by
                    // applyGradient. If memory runs out, the untinted icon set above stays.
                    if (bitmap != null) {
                        try {
                            Bitmap b = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                            Canvas canvas = new Canvas(b);
                            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                            drawable.draw(canvas);

                            Bitmap newImage = applyGradient(b);
                            Drawable newbitmap = new BitmapDrawable(getResources(), newImage);

                            holder.icon.setImageDrawable(newbitmap);
                        } catch (OutOfMemoryError e) {

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            } catch (Exception e){
                e.printStackTrace();
            }
        }


        /**
         * Bitmap drawables return their own bitmap; any other drawable is rendered into a new
         * bitmap at its intrinsic size.
         */
        public Bitmap drawableToBitmap(Drawable drawable) {
            Bitmap bitmap;
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                bitmap = bitmapDrawable.getBitmap();
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            }
            return bitmap;
        }

        /**
         * Paints a vertical two-colour gradient from top to bottom. SRC_IN keeps it only where the
         * source has pixels, so the icon shape is filled with the gradient.
         */
        private Bitmap applyGradient(Bitmap src) {
            int width = src.getWidth();
            int height = src.getHeight();

            Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);

            canvas.drawBitmap(src, 0, 0, null);

            Paint paint = new Paint();
            paint.setShader(new LinearGradient(0, 0, 0, height, Color.parseColor("#01D9B0"), Color.parseColor("#01266C"), Shader.TileMode.CLAMP));
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            canvas.drawRect(0, 0, width, height, paint);

            return newBitmap;
        }


        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public ImageView icon;
            public TextView label;


            /**
             * The whole row is the click target.
             */
            public ViewHolder(View view) {
                super(view);
                icon = view.findViewById(R.id.image_motion);
                label = view.findViewById(R.id.text_motion);
                view.setOnClickListener(this);

            }

            @Override
            public void onClick(View view) {
               // Applies the tapped preset to this profile. "neutral_profile" shows lighting as
               // off; any other preset shows it as on.
               settingsManager.applyLightingProfile(lightingProfiles.get(getAdapterPosition()), profile, 1);
               if(lightingProfiles.get(getAdapterPosition()).getName().equals("neutral_profile")) {
                   lightingSwitchOn.setVisibility(View.GONE);
                   lightingSwitchOff.setVisibility(View.VISIBLE);
               }
               else {
                   lightingSwitchOn.setVisibility(View.VISIBLE);
                   lightingSwitchOff.setVisibility(View.GONE);
               }
                // Records the tap as both focus and selection, rebinds every row, then marks this
                // row at once.
                focusPosition = getLayoutPosition();
                selectedPosition = focusPosition;
                notifyDataSetChanged();
                itemView.setBackgroundColor(Color.parseColor("#212124"));
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {

            super.onAttachedToRecyclerView(recyclerView);
            // D-pad up and down on key press move the selection; other keys fall through to
            // default handling.
            recyclerView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent event) {
                    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();

                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (i) {
                            case KeyEvent.KEYCODE_DPAD_DOWN:
                                return moveSelection(manager, 1);

                            case KeyEvent.KEYCODE_DPAD_UP:
                                return moveSelection(manager, -1);
                        }
                    }
                    return false;
                }
            });
        }

        /**
         * Moves the selection one step. For example, focus 2 with step 1 gives 3 if fewer than
         * getItemCount rows would be passed, and the old and new rows are rebound. Out of range
         * returns false so the key is not consumed.
         */
        private boolean moveSelection(RecyclerView.LayoutManager manager, int step) {
            int newPos = focusPosition + step;
            if (newPos >= 0 && newPos < getItemCount()) {
                notifyItemChanged(focusPosition);
                focusPosition = newPos;
                selectedPosition = focusPosition;
                notifyItemChanged(focusPosition);

                manager.scrollToPosition(focusPosition);
                return true;
            }
            return false;
        }

    }

    /**
     * Opens VoiceMorphFragment on VoiceMorph click.
     * */
    private final View.OnClickListener voiceMorphClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes the profile under the same "profile_name" key that the other sub-fragments
            // read.
            Bundle bundle = new Bundle();
            bundle.putParcelable("profile_name", profile);

            VoiceMorphFragment voiceMorphFragment = new VoiceMorphFragment();
            voiceMorphFragment.setArguments(bundle);

            MainActivity.showFragment(getActivity(), -1, voiceMorphFragment,
                    VoiceMorphFragment.class.getName(), R.string.voice_morph);
        }
    };
}
