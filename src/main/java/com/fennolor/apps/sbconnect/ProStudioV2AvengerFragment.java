/*
 * Shows four sound controls of one profile (surround, crystalizer, dialog plus and smart volume)
 * as pages of a ViewPager with a row of page dots, each page holding a DialSeekBarView.
 * onCreateView inflates the layout. onActivityCreated then looks up the views, reads the profile
 * and its settings from the fragment arguments, attaches a listener to each dial, wires the pager,
 * moves to the start tab and positions every dial from the argument settings. While a finger
 * moves, a listener maps dial progress to a strength on a manager-supplied settings object. When
 * the touch stops, it snaps the dial and writes the strength through the manager.
 */
package com.fennolor.apps.sbconnect;

import android.animation.AnimatorSet;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennolor.apps.sbconnect.widget.DialSeekBarView;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfile;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfileManager;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfileSettings;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfileSettingsManager;

/**
 * The fragment is its own page-change listener, so page moves update currentTab, the dots and the
 * action bar title from the callbacks below.
 */
public class ProStudioV2AvengerFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener  {

    private static final String TAG = ProStudioV2AvengerFragment.class.getName();

    /**
     * Page indices used by the adapter, the tab selection methods and the title lookups. Each
     * page's view and title are chosen by comparing the position with these values.
     */
    public static int TAB_SURROUND = 0;
    public static int TAB_CRYSTALIZER = 1;
    public static int TAB_DIALOG_PLUS = 2;
    public static int TAB_SMART_VOLUME = 3;


    /**
     * Page count reported by the adapter and used for the dots. With an offscreen limit of
     * TAB_COUNT - 1, every page stays within the limit from any position.
     */
    public static int TAB_COUNT = 4;
    private SbxSoundExpProfileManager profileManager;
    private SbxSoundExpProfileSettingsManager soundSettingsManager;
    private SbxSoundExpProfile profile;
    /**
     * Settings read from the fragment arguments. They position the dials once at the end of
     * onActivityCreated, while the dial listeners work on objects fetched from the settings
     * manager.
     */
    private SbxSoundExpProfileSettings surroundSettings;
    private SbxSoundExpProfileSettings crystalizerSettings;
    private SbxSoundExpProfileSettings crystalizerEnableSettings;
    private SbxSoundExpProfileSettings svmSettings;
    private SbxSoundExpProfileSettings dialogPlusSettings;
    /**
     * Screen size in pixels, filled by updateOrientation, preferring the configuration's dp size
     * when one is available.
     */
    public int screenWidth;
    public int screenHeight;
    /* This is the Adapter being used to display the page's contents. */
    private CustomPagerAdapter pagerAdapter;
    /**
     * Page indicator state. pageCount and dotViews are set in setPageViewIndicator and indexed by
     * onPageSelected.
     */
    private LinearLayout dotsContainer;
    private int pageCount;
    private ImageView[] dotViews;
    /**
     * Last seen configuration orientation. -1 matches no Configuration orientation constant, so
     * the first updateOrientation never logs it as unchanged.
     */
    private int orientation = -1;
    private ViewPager viewPager = null;
    /**
     * Page frames taken from the inflated fragment layout and handed out by the adapter as the
     * pager's page views.
     */
    private FrameLayout crystalizerTab = null;
    private FrameLayout surroundTab = null;
    private FrameLayout dialogPlusTab = null;
    private FrameLayout svmTab = null;
    /**
     * Carried from the restored "position" key to the saved one; onActivityCreated sets it and
     * onSaveInstanceState writes it.
     */
    private int savedPosition = 0;
    /**
     * False from onCreateView until onActivityCreated has selected its start tab. While false,
     * selectTab never skips a move and showTab moves the pager without animation.
     */
    private boolean tabsReady = false;
    private DialSeekBarView surroundDial = null;
    private TextView surroundValue = null;
    private TextView surroundValue2 = null;
    private DialSeekBarView crystalizerDial = null;
    private TextView crystalizerValue = null;
    private TextView crystalizerValue2 = null;
    private ImageView crystalizerOnIcon = null;
    private ImageView crystalizerOffIcon = null;
    private DialSeekBarView dialogPlusDial = null;
    private TextView dialogPlusValue = null;
    private TextView dialogPlusValue2 = null;
    private DialSeekBarView svmDial = null;
    private TextView svmValue = null;
    private TextView svmValue2 = null;
    /**
     * Keeps registerReceiver and unregisterReceiver calls paired across onResume and onPause.
     */
    private boolean receiverRegistered = false;
    /**
     * The tab shown or pending. It is set by setPendingTab before the view exists, by showTab when
     * there is no pager yet, and by onPageSelected. It is saved under the "tab" key.
     */
    private int currentTab = 0;
    private int offscreenPageLimit = TAB_COUNT-1;
    private AnimatorSet animatorSet = null;
    private SbxDeviceManager deviceManager = null;
    private SbxDevice device = null;

    /**
     * Puts the surround dial at one of three stops from the stored strength: 0 gives 0, 1 gives
     * 50, and any other value gives 100, so strength 2 lands at 100. The label shows 0, 1 or 2 by
     * the same split. The last setProgress flag is false here, unlike the true passed when a touch
     * ends.
     */
    private void updateSurround(SbxSoundExpProfileSettings setting) {

        if (surroundDial != null && setting != null) {
            int progress = 0;
            int maxProgress = 0;
            float curValue = setting.getStrength();
            float value = setting.getStrength();

            if (curValue == 0)
            {
                progress = 0;
                maxProgress = 0;
            }
            else if (curValue == 1)
            {
                progress = 50;
                maxProgress = 50;
            }
            else
            {
                progress = 100;
                maxProgress = 100;
            }

            surroundDial.setProgress(maxProgress, progress, false);
            if (surroundValue != null) {
                if (curValue == 0) {
                    if (surroundDial != null)
                        surroundDial.setColor(-14816842);
                    surroundValue.setText(String.valueOf("0"));
                } else if (curValue == 1) {
                    if (surroundDial != null)
                        surroundDial.setColor(-14816842);
                    surroundValue.setText(String.valueOf("1"));
                } else {
                    if (surroundDial != null)
                        surroundDial.setColor(-14816842);
                    surroundValue.setText(String.valueOf("2"));
                }
            }
        }
    }

    /**
     * Maps the stored crystalizer strength, a 0 to 1 fraction, onto the dial and label, and sets
     * the icons and dial color from the separate enable setting. Example: strength 0.5 gives
     * progress 50, dial position 0.5 × 84 + 8 = 50 and label "50". Strength 0.25 gives dial 29 and
     * label "25". Nothing happens unless both settings are present.
     */
    private void updateCrystalizer(SbxSoundExpProfileSettings setting, SbxSoundExpProfileSettings settingEnable) {

        if (setting != null && settingEnable != null) {
            float progress = setting.getStrength()*100;
            float orgProgress = setting.getStrength()*100;
            // the crystalizer dial runs from 8 to 92 instead of 0 to 100
            int dp_progress = (int)((progress / 100) * (92 - 8) + 8);

            // The clamp only matters for strengths outside 0 to 1, since that range maps to 8 to
            // 92. A strength of -0.2, for example, gives -8, which is raised to 0.
            if(dp_progress>100)
                dp_progress = 100;
            if(dp_progress<=0)
                dp_progress = 0;

            crystalizerDial.setProgress(dp_progress, dp_progress, false);

            // The label is shown only when the second label view exists. It displays the unscaled
            // percentage, not the shifted dial position.
            if(crystalizerValue2 != null) {
                if(crystalizerDial != null) {
                    crystalizerDial.setColor(-14816842);
                }
                crystalizerValue2.setVisibility(View.VISIBLE);
                crystalizerValue.setVisibility(View.VISIBLE);
                crystalizerValue.setText(String.valueOf((int) orgProgress));
            }

            // An enable strength of exactly 1 means on: the on icon shows and the dial gets the
            // color every other dial uses. Any other value shows the off icon and uses the second
            // color.
            if(settingEnable!=null){
                if(settingEnable.getStrength()==1){

                    crystalizerOnIcon.setVisibility(View.VISIBLE);
                    crystalizerOffIcon.setVisibility(View.GONE);
                    crystalizerDial.setColor(-14816842);

                }else{

                    crystalizerOnIcon.setVisibility(View.GONE);
                    crystalizerOffIcon.setVisibility(View.VISIBLE);
                    crystalizerDial.setColor(-2894893);
                }
            }
        }
    }

    /**
     * Fetches the dialog plus mode setting for the profile and attaches a listener that quantises
     * the dial into modes 0 to 3 while dragging. On release it snaps the dial and writes both the
     * mode and a derived DIALOGPLUS level. Lookup exceptions propagate to onActivityCreated, which
     * catches them. If the dial or setting is missing, no listener is attached.
     */
    private void bindDialogPlus(final String profileId) throws SbxSoundExpProfileSettingsManager.ProfileNotFoundException, SbxSoundExpProfileSettingsManager.SoundSettingsNotSupportedException {

        // The setting is looked up by profile name and the device's ACTIVE_OUTPUT_SOURCE_MASK,
        // cast to int.
        final SbxSoundExpProfileSettings settings = soundSettingsManager.getSoundSetting(profileId, SbxSoundExpProfileSettings.SbxSoundSettingType.DIALOGPLUS_MODE, (int) device.ACTIVE_OUTPUT_SOURCE_MASK);
        if (dialogPlusDial != null && settings != null) {
            dialogPlusDial.setOnSeekBarChangeListener(new DialSeekBarView.OnSeekBarChangeListener() {

                int index = 0;
                // Band thresholds: progress below steps[1] is mode 0, below steps[2] mode 1, below
                // steps[3] mode 2, otherwise mode 3.
                private int[] savedSteps = {0, 25, 50, 75};
                private int[] steps = {0, 25, 50, 75};

                @Override
                public void onProgressChanged(View dialView, int progress, boolean fromUser, boolean isSetProgress) {

                    // Only changes flagged fromUser are handled; others leave the setting and
                    // label untouched.
                    if (fromUser) {
                        if (progress > 100) {
                            progress = 100;
                        }
                        if (progress < 0) {
                            progress = 0;
                        }
                        float value = progress / 100.0f;
                        
                        float savedValue = 0.0f;
                        float savedCurValue = 0.0f;

                        // When isSetProgress is false, the thresholds revert to the saved
                        // defaults. For dialog plus, both arrays hold 0, 25, 50, 75, so the bands
                        // are the same either way.
                        if(isSetProgress == false )
                            steps = savedSteps;

                       // Example: progress 30 is not below 25 but is below 50, so the mode becomes
                       // 1 and the setting is marked enabled. Progress 10 gives mode 0 and
                       // disabled. Progress 90 gives mode 3.
                       if (progress < steps[1])//0 to 25
                        {
                            savedValue = 0.0f;
                            savedCurValue = 0.0f;
                        }
                        else if (progress < steps[2])//25 to 50
                        {
                            savedValue = 0.33f;
                            savedCurValue = 1;
                        }
                        else if (progress < steps[3])//50 to 75
                        {
                            savedValue = 0.66f;
                            savedCurValue = 2;
                        }
                        else //75 to 100
                        {
                            savedValue = 1;
                            savedCurValue = 3;
                        }
                        
                       
                        //Save settings
                        settings.setStrength(savedCurValue);
                        // Enabled only for modes above 0. The change stays on the local settings
                        // object until onStopTrackingTouch writes it through the manager.
                        settings.setEnabled(savedValue > 0);
                                                
                        // The label repeats the band test and shows the mode number.
                        if (dialogPlusValue != null) {
                            if (progress < steps[1])//0 to 25
                            {
                                dialogPlusDial.setColor(-14816842);
                                dialogPlusValue.setText(String.valueOf("0"));
                            }
                            else if (progress < steps[2])//25 to 50
                            {
                                dialogPlusDial.setColor(-14816842);
                                dialogPlusValue.setText(String.valueOf("1"));
                            }
                            else if (progress < steps[3])//50 to 75
                            {
                                dialogPlusDial.setColor(-14816842);
                                dialogPlusValue.setText(String.valueOf("2"));
                            }
                            else //75 to 100
                            {
                                dialogPlusDial.setColor(-14816842);
                                dialogPlusValue.setText(String.valueOf("3"));
                            }
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(View seekBar) {
                    // Every branch installs 0, 25, 50, 75, so the dialog plus thresholds do not
                    // depend on the mode at touch start.
                    float curValue = settings.getStrength();
                    if (curValue == 1){
                        steps = new int[] {0, 25, 50, 75};
                    }
                    else if (curValue == 2){
                        steps = new int[] {0, 25, 50, 75};
                    }
                    else if (curValue == 3){
                        steps = new int[] {0, 25, 50, 75};
                    } else {
                        steps = new int[] {0, 25, 50, 75};
                    }
                }

                @Override
                public void onStopTrackingTouch(View seekBar) {
                    // Snaps the dial to the stop for the chosen mode and derives the DIALOGPLUS
                    // level. Mode 0 gives dial 0 and level 0, 1 gives 33 and 0.25, 2 gives 66 and
                    // 0.5, and 3 or any other value gives 100 and 1.0.
                    if(dialogPlusDial != null) {

                        float curValue = settings.getStrength();

                        Log.v(TAG, "[onStopTrackingTouch]");

                        int progress = 0;
                        int maxProgress = 0;
                        float value = 0;

                        // These first values are replaced in every branch below.
                        progress = (int)(settings.getStrength()*100);
                        value = (settings.getStrength()*100);

                        if (curValue == 0)
                        {
                            progress = 0;
                            maxProgress = 0;
                            value = 0;
                        }
                        else if (curValue == 1)
                        {
                            progress = 33;
                            maxProgress = 33;
                            value = 0.25f;
                        }
                        else if (curValue == 2)
                        {
                            progress = 66;
                            maxProgress = 66;
                            value = 0.5f;
                        }
                        else
                        {
                            progress = 100;
                            maxProgress = 100;
                            value = 1.0f;
                        }

                        // Passes true as the last flag, unlike the false used when a dial is
                        // positioned from stored settings.
                        dialogPlusDial.setProgress(maxProgress, progress, true);

                        // The mode is written before the level. Each manager exception, and a
                        // NullPointerException, is only printed, so the dial stays snapped even if
                        // a write fails.
                        try {
                            soundSettingsManager.setSoundSetting(profileId, SbxSoundExpProfileSettings.SbxSoundSettingType.DIALOGPLUS_MODE,settings.getStrength());
                            soundSettingsManager.setSoundSetting(profileId, SbxSoundExpProfileSettings.SbxSoundSettingType.DIALOGPLUS,value);
                        } catch (SbxSoundExpProfileSettingsManager.SoundSettingsNotSupportedException e) {
                            e.printStackTrace();
                        } catch (SbxSoundExpProfileSettingsManager.SoundSettingsValueInvalidException e) {
                            e.printStackTrace();
                        } catch (SbxSoundExpProfileSettingsManager.ProfileNotFoundException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onTouchDown(View seekBar) {

                }

                @Override
                public void onTouchUp(View seekBar) {

                }
            });

            // Dial setup: a 0 to 100 range matching the clamp and thresholds above, plus the dial
            // color and the control point and start line images.
            dialogPlusDial.setMaxValue(100);
            dialogPlusDial.setColor(-14816842);
            dialogPlusDial.setCtrlPointResource(R.drawable.zii_sbxc_dial_control_point_hud);
            dialogPlusDial.setStartLineResource(R.drawable.zii_sbxc_dial_a_value_0_hud);
        }
    }

    /**
     * Attaches a continuous listener to the crystalizer dial and click handlers to the on and off
     * icons. Dragging sets the strength as a 0 to 1 fraction of the dial's 8 to 92 span. Releasing
     * writes that strength plus an enable of 1, so any drag also switches the crystalizer on. The
     * icon handlers are attached whenever the icon views exist, even if the dial or setting is
     * missing.
     */
    private void bindCrystalizer(final String profileId, SbxSoundExpProfileSettings.SbxSoundSettingType settingsType, final DialSeekBarView seekbar, final TextView valueText) throws SbxSoundExpProfileSettingsManager.ProfileNotFoundException, SbxSoundExpProfileSettingsManager.SoundSettingsNotSupportedException {
        // The setting is fetched for the type passed in (CRYSTALIZER from onActivityCreated) and
        // the device's current output source.
        final SbxSoundExpProfileSettings settings = soundSettingsManager.getSoundSetting(profileId, settingsType, (int) device.ACTIVE_OUTPUT_SOURCE_MASK);

        if (seekbar != null && settings != null) {
            seekbar.setOnSeekBarChangeListener(new DialSeekBarView.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(View dialView, int progress, boolean fromUser, boolean isSetProgress) {

                    float diplayValue = 0.0f;
                    int displayProgress = 0;
                    
                    // A user move shows the on icon at once, but the enable value is written only
                    // when the touch stops.
                    if (fromUser) {
                        seekbar.setColor(-14816842);

                        crystalizerOffIcon.setVisibility(View.GONE);
                        crystalizerOnIcon.setVisibility(View.VISIBLE);

                        valueText.setVisibility(View.VISIBLE);
                        // Positions below 8 leave the value at 0. Example: progress 50 gives (50 -
                        // 8) / 84 × 100 = 50, progress 92 gives 100, and progress 100 gives about
                        // 109.5, capped at 100. Progress 5 gives 0.
                        if (progress >= 8) {
                            float range = 92 - 8;
                            float localProgress = Math.abs(progress - 8);
                            diplayValue = localProgress / range * 100;
                            displayProgress = (int) diplayValue;

                            if(displayProgress > 100)
                                displayProgress = 100;
                            if(diplayValue > 100)
                                diplayValue = 100;
                        }
                        
                        //Sync display with value
                        valueText.setText(String.valueOf(displayProgress));//display out of 100
                        // Strength is stored as the displayed percentage over 100, so progress 50
                        // stores 0.5, the scale updateCrystalizer reads back.
                        settings.setStrength(diplayValue / 100);
                    }
                }

                @Override
                public void onStartTrackingTouch(View dialView) {
                    valueText.setVisibility(View.VISIBLE);
                }

                @Override
                public void onStopTrackingTouch(View dialView) {
                    // Writes the strength under the setting's own type, then turns the crystalizer
                    // on. Failures are printed and skipped, so the strength can be saved even if
                    // the enable write fails.
                    try {
                        soundSettingsManager.setSoundSetting(profileId, settings.getSettingType(), settings.getStrength());
                        soundSettingsManager.setSoundSetting(profileId, SbxSoundExpProfileSettings.SbxSoundSettingType.CRYSTALIZER_ENABLE, 1);
                    } catch (SbxSoundExpProfileSettingsManager.SoundSettingsNotSupportedException e) {
                        e.printStackTrace();
                    } catch (SbxSoundExpProfileSettingsManager.SoundSettingsValueInvalidException e) {
                        e.printStackTrace();
                    } catch (SbxSoundExpProfileSettingsManager.ProfileNotFoundException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onTouchDown(View dialView) {
                    valueText.setVisibility(View.VISIBLE);
                }

                @Override
                public void onTouchUp(View dialView) {

                }
            });

            seekbar.setMaxValue(100);
            seekbar.setCtrlPointResource(R.drawable.zii_sbxc_dial_control_point_hud);
            seekbar.setStartLineResource(R.drawable.zii_sbxc_dial_a_value_0_hud);
        }

        //on/off icons switch the crystalizer on and off
        if (crystalizerOffIcon != null) {
            // Tapping the off icon swaps to the on icon, restores the dial color and writes enable
            // 1. The strength itself is left as it is.
            crystalizerOffIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    crystalizerOffIcon.setVisibility(View.GONE);
                    crystalizerOnIcon.setVisibility(View.VISIBLE);
                    if(seekbar != null)
                        seekbar.setColor(-14816842);
                    try {
                        soundSettingsManager.setSoundSetting(profileId, SbxSoundExpProfileSettings.SbxSoundSettingType.CRYSTALIZER_ENABLE, 1);
                    } catch (SbxSoundExpProfileSettingsManager.SoundSettingsNotSupportedException e) {
                        e.printStackTrace();
                    } catch (SbxSoundExpProfileSettingsManager.SoundSettingsValueInvalidException e) {
                        e.printStackTrace();
                    } catch (SbxSoundExpProfileSettingsManager.ProfileNotFoundException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        if (crystalizerOnIcon != null) {
            // Tapping the on icon colors the dial with the second color, shows the off icon and
            // writes enable 0. The strength is kept for the next time it is switched on.
            crystalizerOnIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(seekbar != null)
                        seekbar.setColor(-2894893);
                    crystalizerOffIcon.setVisibility(View.VISIBLE);
                    crystalizerOnIcon.setVisibility(View.GONE);
                    try {
                        soundSettingsManager.setSoundSetting(profileId, SbxSoundExpProfileSettings.SbxSoundSettingType.CRYSTALIZER_ENABLE, 0);
                    } catch (SbxSoundExpProfileSettingsManager.SoundSettingsNotSupportedException e) {
                        e.printStackTrace();
                    } catch (SbxSoundExpProfileSettingsManager.SoundSettingsValueInvalidException e) {
                        e.printStackTrace();
                    } catch (SbxSoundExpProfileSettingsManager.ProfileNotFoundException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Attaches a listener that splits the surround dial into three bands storing strengths 0, 1
     * and 2. On release it snaps the dial to 0, 50 or 100 and writes the strength under the given
     * setting type. Lookup exceptions propagate to onActivityCreated.
     */
    private void bindSurround(final String profileId, SbxSoundExpProfileSettings.SbxSoundSettingType settingsType, final DialSeekBarView seekbar, final TextView valueText, final TextView valueText2) throws SbxSoundExpProfileSettingsManager.ProfileNotFoundException, SbxSoundExpProfileSettingsManager.SoundSettingsNotSupportedException {
        final SbxSoundExpProfileSettings settings = soundSettingsManager.getSoundSetting(profileId, settingsType, (int) device.ACTIVE_OUTPUT_SOURCE_MASK);

        if (seekbar != null && settings != null) {
            seekbar.setOnSeekBarChangeListener(new DialSeekBarView.OnSeekBarChangeListener() {

                // Default band thresholds. onStartTrackingTouch swaps in thresholds chosen by the
                // strength at touch start.
                private int[] savedSteps = {0, 33, 66};
                private int[] steps = {0, 33, 66};

                @Override
                public void onProgressChanged(View dialView, int progress, boolean fromUser, boolean isSetProgress) {
                    if (fromUser) {
                        if (progress > 100) {
                            progress = 100;
                        }
                        if (progress < 0) {
                            progress = 0;
                        }

                        float value = progress / 100.0f;
                        float savedValue = 0.0f;
                        float savedCurValue = 0.0f;

                        // With isSetProgress false, the defaults 0, 33, 66 apply; otherwise the
                        // thresholds set at touch start stay in force.
                        if (isSetProgress == false)
                            steps = savedSteps;


                        // Example: with the defaults, progress 50 falls in the middle band, giving
                        // strength 1 and enabled, and progress 70 gives 2. If the touch started at
                        // strength 1, thresholds 0, 16, 58 apply instead, so progress 50 still
                        // gives 1 but progress 60 gives 2.
                        if (progress < steps[1])//0 to 33
                        {
                            savedValue  = 0.0f;
                            savedCurValue = 0.0f;
                        }
                        else if (progress < steps[2]) //33 to 66
                        {
                            savedValue  = 0.67f;
                            savedCurValue = 1.0f;
                        }
                        else//66 to 100
                        {
                            savedValue  = 1f;
                            savedCurValue = 2.0f;
                        }

                        //Save settings
                        settings.setStrength(savedCurValue);
                        // Only strength 0 is stored as disabled.
                        settings.setEnabled(savedValue > 0);

                        if (valueText != null) {
                            seekbar.setColor(-14816842);
                            if (progress < steps[1])//0 to 33
                            {
                                if (seekbar != null)
                                    valueText.setText(String.valueOf("0"));
                            }
                            else if (progress < steps[2]) //33 to 66
                            {
                                if (seekbar != null)
                                    valueText.setText(String.valueOf("1"));
                            }
                            else//66 to 100
                            {
                                if (seekbar != null)
                                    valueText.setText(String.valueOf("2"));
                            }
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(View dialView) {
                    // Picks thresholds by the strength when the finger lands: 1 gives 0, 16, 58; 2
                    // gives 0, 42, 58; anything else, including 0, gives 0, 42, 84. They take
                    // effect only while onProgressChanged sees isSetProgress true.
                    float curValue = settings.getStrength();
                    if(curValue==1){
                        steps = new int[] {0, 16, 58};
                    }else if(curValue==2){
                        steps = new int[] {0, 42, 58};
                    }else{
                        steps = new int[] {0, 42, 84};
                    }
                }

                @Override
                public void onStopTrackingTouch(View dialView) {
                    // Snaps the dial to the stop of the stored strength: 0 to 0, 1 to 50, 2 to
                    // 100. Any other value keeps the raw strength as the position, truncated by
                    // the int cast.
                    if (seekbar != null) {

                        //Sync display with value
                        float curValue = settings.getStrength();
                        float maxProgress = settings.getStrength();
                        float progress = settings.getStrength();

                        if (curValue == 0) {
                            progress = 0;
                            maxProgress = 0;
                        } else if (curValue == 1){
                            progress = 50;
                            maxProgress = 50;
                        } else if (curValue == 2) {
                            progress = 100;
                            maxProgress = 100;
                        }

                        Log.v(TAG, "curValue : " + curValue + " value : " + maxProgress);
                        seekbar.setProgress((int) maxProgress, (int) progress, true);

                        try {
                            // Writes the strength under the setting's own type, which is the type
                            // onActivityCreated passed in.
                            soundSettingsManager.setSoundSetting(profileId, settings.getSettingType(), settings.getStrength());
                        } catch (SbxSoundExpProfileSettingsManager.SoundSettingsNotSupportedException e) {
                            e.printStackTrace();
                        } catch (SbxSoundExpProfileSettingsManager.SoundSettingsValueInvalidException e) {
                            e.printStackTrace();
                        } catch (SbxSoundExpProfileSettingsManager.ProfileNotFoundException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onTouchDown(View dialView) {

                }

                @Override
                public void onTouchUp(View dialView) {

                }
            });

            seekbar.setMaxValue(100);
            seekbar.setColor(-14816842);
            seekbar.setCtrlPointResource(R.drawable.zii_sbxc_dial_control_point_hud);
            seekbar.setStartLineResource(R.drawable.zii_sbxc_dial_a_value_0_hud);
        }
    }

    /**
     * Registers the receiver with the activity for four refresh actions unless the flag shows it
     * is already registered; the flag is then set either way. Called from onResume and paired with
     * unregisterRefreshReceiver in onPause.
     */
    private void registerRefreshReceiver() {
        if(!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_PRESET_SELECTION_CTRL");
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_OPTION_STATE");
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON");
            getActivity().registerReceiver(refreshReceiver, intentFilter);
        }
        receiverRegistered = true;
    }

    /* show the current Smart Volume settings */
    private void updateSmartVolume(SbxSoundExpProfileSettings setting) {

        // Smart volume uses its own stop order: strength 2 puts the dial at 0, strength 0 at 50,
        // and any other value, such as 1, at 100. The label is chosen from the strength itself: 0
        // shows "0", 1 shows "1", and any other value shows "2".
        if (svmDial != null && setting != null) {
            int progress = 0;
            int maxProgress = 0;
            float curValue = setting.getStrength();
            float value = setting.getStrength();

            if (curValue == 2)
            {
                progress = 0;
                maxProgress = 0;
            }
            else if (curValue == 0)
            {
                progress = 50;
                maxProgress = 50;
            }
            else
            {
                progress = 100;
                maxProgress = 100;
            }
            svmDial.setProgress(maxProgress, progress, false);
            if (svmValue != null) {
                if (curValue == 0) {
                    svmDial.setColor(-14816842);
                    svmValue.setText(String.valueOf("0"));
                } else if (curValue == 1) {
                    svmDial.setColor(-14816842);
                    svmValue.setText(String.valueOf("1"));
                } else {
                    svmDial.setColor(-14816842);
                    svmValue.setText(String.valueOf("2"));
                }
            }
        }
    }

    /**
     * Attaches a three-band listener to the smart volume dial, backed by the SVMPLUS_MODE setting.
     * The lowest band stores strength 2, the middle band 0 and the top band 1, while the label
     * shows 0, 1 and 2 by band. The release handler and updateSmartVolume use the same 2, 0, 1
     * order for stops 0, 50 and 100.
     */
    private void bindSmartVolume(final String profileId) throws SbxSoundExpProfileSettingsManager.ProfileNotFoundException, SbxSoundExpProfileSettingsManager.SoundSettingsNotSupportedException {

        final SbxSoundExpProfileSettings settings = soundSettingsManager.getSoundSetting(profileId, SbxSoundExpProfileSettings.SbxSoundSettingType.SVMPLUS_MODE, (int) device.ACTIVE_OUTPUT_SOURCE_MASK);
        if (svmDial != null && settings != null) {
            svmDial.setOnSeekBarChangeListener(new DialSeekBarView.OnSeekBarChangeListener() {

                private int[] savedSteps = {0, 33, 66};
                private int[] steps = {0, 33, 66};

                @Override
                public void onProgressChanged(View dialView, int progress, boolean fromUser, boolean isSetProgress) {

                    if (fromUser) {
                        if (progress > 100) {
                            progress = 100;
                        }
                        if (progress < 0) {
                            progress = 0;
                        }
                        float value = progress / 100.0f;
                        float savedValue = 0.0f;
                        float savedCurValue = 0.0f;

                        if (isSetProgress == false)
                            steps = savedSteps;

                        // Example with the default thresholds: progress 20 stores strength 2 and
                        // disabled, progress 40 stores 0 and enabled, and progress 80 stores 1 and
                        // enabled.
                        if (progress < steps[1])//off
                        {
                            savedValue = 0.0f;
                            savedCurValue = 2.0f;
                        }
                        else if (progress < steps[2])//33 to 66
                        {
                            savedValue = 0.67f;
                            savedCurValue = 0.0f;
                        }
                        else//66 to 100
                        {
                            savedValue = 1;
                            savedCurValue = 1.0f;
                        }

                        //Save settings
                        settings.setStrength(savedCurValue);
                        settings.setEnabled(savedValue > 0);

                        if (svmValue != null) {
                            svmDial.setColor(-14816842);
                            if (progress < steps[1])//off
                            {
                                if (svmDial != null)
                                    svmValue.setText(String.valueOf("0"));
                            }
                            else if (progress < steps[2])//33 to 66
                            {
                                if (svmDial != null)
                                    svmValue.setText(String.valueOf("1"));
                            }
                            else//66 to 100
                            {
                                if (svmDial != null)
                                    svmValue.setText(String.valueOf("2"));
                            }
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(View dialView) {
                    // Same threshold choice as surround, keyed on the stored strength at touch
                    // start. Strength 2, the lowest stop here, picks 0, 42, 58.
                    float curValue = settings.getStrength();
                    if (curValue == 1) {
                        steps = new int[]{0, 16, 58};
                    } else if (curValue == 2) {
                        steps = new int[]{0, 42, 58};
                    } else {
                        steps = new int[]{0, 42, 84};
                    }
                }

                @Override
                public void onStopTrackingTouch(View dialView) {
                    // Snaps the dial to the stop for the stored strength (2 to 0, 0 to 50, 1 to
                    // 100), then writes the strength under the setting's type.
                    if (svmDial != null) {

                        //Sync display with value
                        float curValue = settings.getStrength();
                        float maxProgress = settings.getStrength();
                        float progress = settings.getStrength();

                        if (curValue == 2) {
                            progress = 0;
                            maxProgress = 0;
                        } else if (curValue == 0) {
                            progress = 50;
                            maxProgress = 50;
                        } else if (curValue == 1) {
                            progress = 100;
                            maxProgress = 100;
                        }

                        Log.v(TAG, "curValue : " + curValue + " value : " + maxProgress);
                        svmDial.setProgress((int) maxProgress, (int) progress, true);

                        try {
                            soundSettingsManager.setSoundSetting(profileId, settings.getSettingType(), settings.getStrength());
                        } catch (SbxSoundExpProfileSettingsManager.SoundSettingsNotSupportedException e) {
                            e.printStackTrace();
                        } catch (SbxSoundExpProfileSettingsManager.SoundSettingsValueInvalidException e) {
                            e.printStackTrace();
                        } catch (SbxSoundExpProfileSettingsManager.ProfileNotFoundException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onTouchDown(View dialView) {

                }

                @Override
                public void onTouchUp(View dialView) {

                }
            });

            svmDial.setMaxValue(100);
            svmDial.setColor(-14816842);
            svmDial.setCtrlPointResource(R.drawable.zii_sbxc_dial_control_point_hud);
            svmDial.setStartLineResource(R.drawable.zii_sbxc_dial_a_value_0_hud);
        }
    }

    /**
     * Unregisters only when the flag records a registration, since Context.unregisterReceiver
     * throws IllegalArgumentException for a receiver it does not know. Then it clears the flag.
     */
    private void unregisterRefreshReceiver() {
        if(receiverRegistered) {
            getActivity().unregisterReceiver(refreshReceiver);
        }
        receiverRegistered = false;
    }

    /**
     * Refresh receiver to catch any broadcast signal
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        // Each known action is matched and logged, and nothing else is done with it. A null action
        // makes equals throw, and the catch prints that.
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                String action = intent.getAction();

                if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW")) {
                    Log.v(TAG, "ACTION_REFRESH_VIEW");

                } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_PRESET_SELECTION_CTRL")) {
                    Log.v(TAG, "ACTION_REFRESH_SPEAKER_PRESET_SELECTION_CTRL");

                } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_OPTION_STATE")) {
                    Log.v(TAG, "ACTION_REFRESH_HW_BUTTON_OPTION_STATE");

                } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON")) {
                    Log.v(TAG, "ACTION_REFRESH_HW_BUTTON");
                    
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Positions the dialog plus dial at one of four stops from the stored mode: 0, 1, 2 and 3 give
     * 0, 33, 66 and 100, and any other value also gives 100. The label shows the mode number, with
     * "3" for any value other than 0, 1 or 2. These stops match the ones the release handler snaps
     * to.
     */
    private void updateDialogPlus(SbxSoundExpProfileSettings setting) {
        if (dialogPlusDial != null && setting != null) {
            int progress = 0;
            int maxProgress = 0;

            float curValue = setting.getStrength();
            float value = setting.getStrength();

            if (curValue == 0)
            {
                progress = 0;
                maxProgress = 0;
            }
            else if (curValue == 1)
            {
                progress = 33;
                maxProgress = 33;
            }
            else if (curValue == 2)
            {
                progress = 66;
                maxProgress = 66;
            }
            else if (curValue == 3)
            {
                progress = 100;
                maxProgress = 100;
            }
            else
            {
                progress = 100;
                maxProgress = 100;
            }

            dialogPlusDial.setProgress(maxProgress, progress, false);
            if (dialogPlusValue != null) {
                if (curValue == 0) {
                    dialogPlusDial.setColor(-14816842);
                    dialogPlusValue.setText(String.valueOf("0"));
                } else if (curValue == 1) {
                    dialogPlusDial.setColor(-14816842);
                    dialogPlusValue.setText(String.valueOf("1"));
                } else if (curValue == 2) {
                    dialogPlusDial.setColor(-14816842);
                    dialogPlusValue.setText(String.valueOf("2"));
                } else {
                    dialogPlusDial.setColor(-14816842);
                    dialogPlusValue.setText(String.valueOf("3"));
                }
            }
        }
    }

    /**
     * Looks up every page, dial and label in the inflated view, builds the pager adapter and gets
     * the settings manager from the profile manager. It needs getView(), so it must run after
     * onCreateView. The bind methods need soundSettingsManager, so it must run before them. A
     * missing id leaves its field null, and the bind methods check their dial for null.
     */
    private void findViews() {
        viewPager = (ViewPager) getView().findViewById(R.id.view_pager_avenger_prostudio);
        dotsContainer = (LinearLayout)getView().findViewById(R.id.viewPagerCountDots);
        surroundTab = (FrameLayout) getView().findViewById(R.id.prostudio_surround_tabpage);
        crystalizerTab = (FrameLayout) getView().findViewById(R.id.prostudio_crystalizer_tabpage);
        svmTab = (FrameLayout) getView().findViewById(R.id.prostudio_svm_tabpage);
        dialogPlusTab = (FrameLayout) getView().findViewById(R.id.prostudio_dialogplus_tabpage);

        surroundDial = (DialSeekBarView) getView().findViewById(R.id.prostudio_surround);
        surroundValue = (TextView) getView().findViewById(R.id.prostudio_surround_value);
        surroundValue2 = (TextView) getView().findViewById(R.id.prostudio_surround_value2);
        crystalizerDial = (DialSeekBarView) getView().findViewById(R.id.prostudio_crystalizer);
        crystalizerValue = (TextView) getView().findViewById(R.id.prostudio_crystalizer_value);
        crystalizerValue2 = (TextView) getView().findViewById(R.id.prostudio_crystalizer_value2);
        crystalizerOnIcon = (ImageView) getView().findViewById(R.id.crystalizer_on);
        crystalizerOffIcon = (ImageView) getView().findViewById(R.id.crystalizer_off);
        dialogPlusDial = (DialSeekBarView) getView().findViewById(R.id.prostudio_dialogplus);
        dialogPlusValue = (TextView) getView().findViewById(R.id.prostudio_dialogplus_value);
        dialogPlusValue2 = (TextView) getView().findViewById(R.id.prostudio_dialogplus_value2);
        svmDial = (DialSeekBarView) getView().findViewById(R.id.prostudio_svm);
        svmValue = (TextView) getView().findViewById(R.id.prostudio_svm_value);
        svmValue2 = (TextView) getView().findViewById(R.id.prostudio_svm_value2);

        pagerAdapter = new CustomPagerAdapter(getContext());

        profileManager = SbxSoundExpProfileManager.getInstance(AppServices.getInstance().getDeviceManager(),getActivity());

        // The cast relies on getManager returning the sound settings manager for the
        // SOUND_SETTINGS type.
        soundSettingsManager = (SbxSoundExpProfileSettingsManager) profileManager.getManager(SbxSoundExpProfileManager.ManagerType.SOUND_SETTINGS);

    }

    /**
     * Records the current orientation and the screen size in pixels. Both branches store the
     * display metrics' width and height unchanged. The orientation only selects the log line and
     * the stored constant, and any non-landscape value is stored as portrait.
     */
    private void updateOrientation() {
        Configuration config = getContext().getResources().getConfiguration();
        DisplayMetrics m = getContext().getResources().getDisplayMetrics();

        //update orientation
        if (orientation == config.orientation) {
            //orientation not change
            Log.v(TAG, "[updateOrientation] unchanged.");
        }

        {
            int w = m.widthPixels;
            int h = m.heightPixels;

            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Log.d(TAG,"[updateOrientation] LANDSCAPE.");
                orientation = Configuration.ORIENTATION_LANDSCAPE;

                screenWidth = w;
                screenHeight = h;
            } else {
                Log.d(TAG,"[updateOrientation] PORTRAIT.");
                orientation = Configuration.ORIENTATION_PORTRAIT;

                screenWidth = w;
                screenHeight = h;
            }

            // On API 13 and later, with a known dp size, the size is recomputed from the
            // configuration's dp values and rounded to the nearest pixel. Example: 360 dp at
            // density 3.0 gives 1080 + 0.5, which the cast truncates to 1080.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2
                    && config.screenWidthDp > 0 &&  config.screenHeightDp > 0) {
                //sw: config: smallestScreenWidthDp
                screenWidth = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, config.screenWidthDp, m) + 0.5f);
                screenHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, config.screenHeightDp, m) + 0.5f);
                Log.v(TAG,"[updateOrientation] sw" + config.smallestScreenWidthDp + " " + config.screenWidthDp + "x" + config.screenHeightDp);
            }
        }
    }

    /**
     * Builds one dot per page in dotsContainer with 30 px side margins and marks the first as
     * selected. Touching a dot moves the pager to that page and consumes the touch. Each call adds
     * a fresh set of dot views to the container.
     */
    private void setPageViewIndicator(){
        Log.v("###setPageViewIndicator"," : called");
        pageCount = pagerAdapter.getCount();
        dotViews = new ImageView[pageCount];

        for (int i = 0; i < TAB_COUNT; i++)
        {
            dotViews[i] = new ImageView(getContext());
            dotViews[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));

            LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(30, 0, 30, 0);
            // A per-iteration copy of i for the touch listener; the changing loop variable cannot
            // be captured by the anonymous class.
            int pos = i;
            dotViews[i].setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    viewPager.setCurrentItem(pos);
                    return true;
                }
            });
            dotsContainer.addView(dotViews[i], params);
        }
        dotViews[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
    }

    /**
     * Stores the tab to open before the fragment has a view. onActivityCreated uses it as the
     * start tab unless saved state supplies one. Returns this so the call can be chained after
     * construction.
     */
    public Fragment setPendingTab(int nTab) {
        this.currentTab = nTab;
        return this;
    }

    /**
     * Skips the move only when the requested tab is already current and the pager is ready;
     * otherwise it hands off to showTab. Example: during onActivityCreated tabsReady is still
     * false, so even the current tab is shown again.
     */
    public void selectTab(int nTab) {
        boolean bMove = true;

        if (nTab == TAB_CRYSTALIZER && currentTab == TAB_CRYSTALIZER && tabsReady) {
            bMove = false;
        } else if (nTab == TAB_SURROUND && currentTab == TAB_SURROUND && tabsReady) {
            bMove = false;
        } else if (nTab == TAB_DIALOG_PLUS && currentTab == TAB_DIALOG_PLUS && tabsReady) {
            bMove = false;
        } else if (nTab == TAB_SMART_VOLUME && currentTab == TAB_SMART_VOLUME && tabsReady) {
            bMove = false;
        }

        if (bMove) {
            try {
                this.showTab(nTab);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves the pager to the tab, animating only once tabsReady is true; currentTab then follows
     * through onPageSelected. Without a pager it just records the tab as pending and clears
     * tabsReady. Values other than the four tab indices are ignored.
     */
    public void showTab(int nTab) {
        Log.d(TAG,"[onTabSelected]");

        try {
            if (nTab == TAB_CRYSTALIZER) {
                if (currentTab != TAB_CRYSTALIZER || tabsReady == false) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(TAB_CRYSTALIZER, (tabsReady)?true:false);
                    } else {
                        tabsReady = false;
                        currentTab = TAB_CRYSTALIZER;
                    }
                }
            } else if (nTab == TAB_SURROUND) {
                if (currentTab != TAB_SURROUND || tabsReady == false) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem ( TAB_SURROUND, (tabsReady)?true:false);
                    } else {
                        tabsReady = false;
                        currentTab = TAB_SURROUND;
                    }
                }
            } else if (nTab == TAB_DIALOG_PLUS) {
                if (currentTab != TAB_DIALOG_PLUS || tabsReady == false) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(TAB_DIALOG_PLUS, (tabsReady)?true:false);
                    } else {
                        tabsReady = false;
                        currentTab = TAB_DIALOG_PLUS;
                    }
                }
            } else if (nTab == TAB_SMART_VOLUME) {
                if (currentTab != TAB_SMART_VOLUME || tabsReady == false) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(TAB_SMART_VOLUME, (tabsReady)?true:false);
                    } else {
                        tabsReady = false;
                        currentTab = TAB_SMART_VOLUME;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Brings the fragment up in a fixed order: views and managers first, then settings and
     * listeners, then the pager and dots, then the start tab, and only after that tabsReady and
     * the dial positions. Setting tabsReady after selectTab makes the first move jump without
     * animation.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        findViews();
        setHasOptionsMenu(true);
        // A lookup exception or a NullPointerException, for example from missing arguments,
        // abandons the remaining binds, but the pager setup and dial updates below still run.
        try {
            deviceManager = AppServices.getInstance().getDeviceManager();
            device = deviceManager.getCurrentDevice();

            // The profile and each setting arrive as Parcelables under fixed keys.
            // profile.getName() serves as the profile id for every manager call.
            profile = getArguments().getParcelable("profile_name");
            surroundSettings = getArguments().getParcelable("profile_setting_surround");
            crystalizerSettings = getArguments().getParcelable("profile_setting_crystalizer");

            crystalizerEnableSettings = getArguments().getParcelable("profile_setting_crystalizer_enable");

            svmSettings = getArguments().getParcelable("profile_setting_svm");
            dialogPlusSettings = getArguments().getParcelable("profile_setting_dialog_plus");


            //Bind controls to settings
            if (profile != null) {
                if (surroundDial != null && surroundSettings != null) {
                    bindSurround(profile.getName(), surroundSettings.getSettingType(), surroundDial, surroundValue, surroundValue2);
                }
                if (crystalizerDial != null && crystalizerSettings != null) {
                    bindCrystalizer(profile.getName(), SbxSoundExpProfileSettings.SbxSoundSettingType.CRYSTALIZER, crystalizerDial, crystalizerValue);
                }
                if (dialogPlusDial != null) {
                    bindDialogPlus(profile.getName());
                }
                if (svmDial != null)
                    bindSmartVolume(profile.getName());
            }
        }
            catch (SbxSoundExpProfileSettingsManager.ProfileNotFoundException e) {
            e.printStackTrace();
        } catch (SbxSoundExpProfileSettingsManager.SoundSettingsNotSupportedException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


        // Pager wiring happens only when the layout has a pager. Without one, no dots are built
        // and onPageSelected never fires.
        if(viewPager != null) {
            viewPager.setAdapter(pagerAdapter);
            // With four pages, a limit of three keeps every page within the offscreen range from
            // any position.
            viewPager.setOffscreenPageLimit(TAB_COUNT - 1);
            viewPager.setOnPageChangeListener(this);
            setPageViewIndicator();
        }

        // A saved state overrides both the pending tab and the position. An out-of-range tab falls
        // back to the surround page.
        int savedCurrentItem = 0;
        int argStartTab = currentTab;

        if (savedInstanceState != null) {
            savedCurrentItem = savedInstanceState.getInt("position", 0);
            argStartTab = savedInstanceState.getInt("tab", 0);
        }

        if (argStartTab < 0 || argStartTab >= TAB_COUNT) {
            argStartTab = 0;
        }

        this.savedPosition = savedCurrentItem;
        selectTab(argStartTab);

        // Runs after the start tab is selected and before tabsReady is set, refreshing the
        // orientation and screen size fields.
        updateOrientation();
        this.tabsReady = true;

        //Update settings
        updateSurround(surroundSettings);

        // Dials are positioned from the argument settings only after their listeners are attached,
        // using the non-user setProgress flag.
        updateCrystalizer(crystalizerSettings, crystalizerEnableSettings);

        updateSmartVolume(svmSettings);

        updateDialogPlus(dialogPlusSettings);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Inflates the layout without attaching it to the container. Clearing tabsReady here means a
     * recreated view again gets an unanimated first tab move.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG,"[onCreateView]");
        this.tabsReady = false;
        View view = inflater.inflate(R.layout.fragment_prostudio_avenger, container, false);
        return view;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Sets the action bar title on every scroll callback. During a swipe, position is the leftmost
     * visible page, so the title follows the page covering the left edge.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        if(position == TAB_SURROUND){
            MainActivity.setActionBarTitle(getActivity(), R.string.avenger_surround);
        }else if(position == TAB_CRYSTALIZER){
            MainActivity.setActionBarTitle(getActivity(), R.string.avenger_crystalizer);
        }else if(position == TAB_DIALOG_PLUS){
            MainActivity.setActionBarTitle(getActivity(), R.string.avenger_dialog_plus);
        }else if(position == TAB_SMART_VOLUME){
            MainActivity.setActionBarTitle(getActivity(), R.string.avenger_smart_volume);
        }

    }

    /**
     * Records the new page as currentTab and redraws the dots so only the selected one uses the
     * selected drawable. It indexes dotViews, which setPageViewIndicator fills right after this
     * listener is attached.
     */
    @Override
    public void onPageSelected(int position) {

        Log.v("###onPageSelected, pos ", String.valueOf(position));
        currentTab = position;

        for (int i = 0; i < pageCount; i++)
        {
            dotViews[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
        }

        dotViews[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));

        if (position + 1 == pageCount)
        {

        }
    }

    /**
     * The refresh receiver is registered only between onResume and onPause.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterRefreshReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerRefreshReceiver();
    }

    /**
     * Saves the carried position and the current tab under the keys onActivityCreated reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("position", savedPosition);
        savedInstanceState.putInt("tab", currentTab);
        Log.d(TAG,"[onSaveInstanceState]");
        super.onSaveInstanceState(savedInstanceState);
    }

    /*
     Adapter for ViewPager to manage TAB pages
     */
    private class CustomPagerAdapter extends PagerAdapter {

        /**
         * The adapter hands out the page frames that findViews found in the fragment layout,
         * rather than inflating new pages.
         */
        private Context context;
        LayoutInflater inflater;

        private CustomPagerAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) this.context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Fixed at TAB_COUNT, which also sizes the dot row.
         */
        @Override
        public int getCount() {
            return TAB_COUNT;// total page count
        }

        /**
         * Returns the existing frame for the position after resetting translation, scale and alpha
         * and making it visible, undoing the hiding done in destroyItem. The frame is not added to
         * the container here. Positions outside the four tabs return null.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.d(TAG, "[ViewPagerAdapter.instantiateItem] " + position);

            //Get view by position
            FrameLayout toReturn = null;
            if (position == TAB_SURROUND) {
                toReturn = surroundTab;
            } else if (position == TAB_CRYSTALIZER) {
                toReturn = crystalizerTab;
            } else if (position == TAB_SMART_VOLUME) {
                toReturn = svmTab;
            } else if (position == TAB_DIALOG_PLUS) {
                toReturn = dialogPlusTab;
            }

            if (toReturn != null) {
                toReturn.setTranslationX(0);
                toReturn.setScaleX(1);
                toReturn.setScaleY(1);
                toReturn.setAlpha(1);
                toReturn.setVisibility(View.VISIBLE);
            }

            return toReturn;
        }

        /**
         * Works by identity because instantiateItem returns the page view itself as the page key.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {

            return view == object;
        }

        /**
         * Does not remove the view. It resets the view's transforms and hides it, so
         * instantiateItem can show the same frame again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            Log.v(TAG, "[ViewPagerAdapter.destroyItem] " + position);

            View view = (View) object;
            if (view != null) {
                //reset state
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);
                view.setAlpha(1);
                view.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Uses the same title strings as onPageScrolled; unknown positions give an empty title.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            Log.d(TAG, "[ViewPagerAdapter.getPageTitle]");
            if (position == TAB_SURROUND)
                return getContext().getResources().getString(R.string.avenger_surround);
            else if (position == TAB_CRYSTALIZER)
                return getContext().getResources().getString(R.string.avenger_crystalizer);
            else if (position == TAB_DIALOG_PLUS)
                return getContext().getResources().getString(R.string.avenger_dialog_plus);
            else if (position == TAB_SMART_VOLUME)
                return getContext().getResources().getString(R.string.avenger_smart_volume);

            return "";
        }

        /**
         * Returning null means the adapter saves nothing; the fragment keeps the tab in its own
         * saved state instead.
         */
        @Override
        public Parcelable saveState() {
            Log.d(TAG, "[ViewPagerAdapter.saveState]");

            return null;
        }

        /**
         * Nothing is restored, matching the null from saveState.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            Log.d(TAG, "[ViewPagerAdapter.restoreState]");
        }
    }
}
