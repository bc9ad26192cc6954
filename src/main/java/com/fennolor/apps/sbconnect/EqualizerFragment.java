/*
 * Shows and edits one sound profile's equalizer through a band graph, bass and treble sliders and
 * a preset spinner, all kept in step through the shared currentSettings object. Each control's
 * listener updates currentSettings, copies the graph's band gains into the device's custom gains
 * and stores them as the CUSTOM preset. When a touch ends, the settings are written through the
 * settings manager, and if something changed while the remote is connected, edit mode is entered
 * so a revert control appears. onActivityCreated loads the settings, finds the views and wires
 * every listener, so no control reacts before it runs. A main-thread Handler fades the graph
 * overlay and range labels after touches, and a receiver registered between onResume and onPause
 * resets change flags on refresh broadcasts.
 */
package com.fennolor.apps.sbconnect;

import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennolor.apps.sbconnect.widget.EQGraphView;
import com.fennolor.apps.sbconnect.widget.SlideSeekBarView;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.SoundExperience.BassTrebleAvenger;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfile;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfileManager;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfileSettings;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfileSettingsManager;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundProfileEqualizerSettings;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Implements the toolbar click listener so the revert item works in two places: in the now-playing
 * toolbar when the sliding panel is open, and in the fragment's own options menu otherwise.
 */
public class EqualizerFragment extends Fragment
  implements Toolbar.OnMenuItemClickListener
{
  private final String tag = EqualizerFragment.class.getName();
  private final boolean initialized = false;

  private SbxDeviceManager deviceManager = null;
  private SbxDevice device = null;
  /**
   * Band gains last read from the graph. onActivityCreated sizes this array to the band count of
   * the profile_basstrebleinfo argument, and each edit replaces it with a clone.
   */
  private float[] currentGains;
  /**
   * Guards registerReceiver and unregisterReceiver so the receiver is registered at most once
   * between onResume and onPause.
   */
  private boolean receiverRegistered = false;
  public Context appContext = null;

  /**
   * Chooses between two setups throughout the class. True uses the activity as context, getView()
   * for lookups and the options menu for edit mode. False uses appContext, parentView and the
   * animated revert frame.
   */
  private boolean useSupportFragment = true;

  /**
   * Layout class flags set in onActivityCreated from smallestScreenWidthDp. Exactly one of the
   * three is true afterwards.
   */
  private boolean isTabletLandscape = false;
  private boolean isTabletPortrait = false;
  private boolean isPhoneLayout = true;

  /**
   * True once a control has changed currentSettings since the last save, revert or refresh reset.
   * saveChanges uses it to decide whether to enter edit mode.
   */
  private boolean settingsChanged = false;
  /**
   * Stays false until the spinner's first selection callback has run, so that initial callback
   * never calls saveChanges.
   */
  private boolean spinnerReady = false;
  /**
   * Set by revertToSaved so the selection callback caused by restoring the spinner does not put
   * the fragment straight back into edit mode. The next selection callback consumes it, whether or
   * not the preset changed.
   */
  private boolean skipNextSave = false;
  /**
   * Container passed to onCreateView. It is used for view lookups only when useSupportFragment is
   * false.
   */
  private View parentView = null;

  private EQGraphView graphView = null;
  private ImageView graphOverlay = null;
  private Spinner presetSpinner = null;
  private ArrayAdapter<String> presetAdapter = null;

  private SlideSeekBarView bassSlider = null;
  private SlideSeekBarView trebleSlider = null;
  private TextView bassMinLabel = null;
  private TextView bassMaxLabel = null;
  private TextView trebleMinLabel = null;
  private TextView trebleMaxLabel = null;
  private TextView bassGainLabel = null;
  private TextView trebleGainLabel = null;

  private View revertFrame = null;
  private Button revertButton = null;
  private MenuItem revertMenuItem = null;

  /**
   * Current alpha of the graph overlay and the four range labels, kept between 0 and 1 by the
   * handler.
   */
  private float overlayAlpha = 0;

  private SbxSoundExpProfile profile = null;
  private SbxSoundExpProfileSettingsManager settingsManager = null;
  /**
   * Working copy that every control edits and that persistSettings writes to the profile.
   */
  private SbxSoundProfileEqualizerSettings currentSettings = null;
  /**
   * Settings that revertToSaved restores. They are taken when the fragment loads and replaced only
   * when the stored preset is not CUSTOM.
   */
  private SbxSoundProfileEqualizerSettings savedSettings = null;

  private boolean firstRun = true;
  private boolean restoringState = false;

  /**
   * Last seen Configuration orientation; -1 until updateOrientation first runs.
   */
  private int orientation = -1;
  private int windowWidth = 0;
  private int windowHeight = 0;

  /**
   * Per-control change flags. The listeners set them; resetChangeFlags and revertToSaved clear
   * them together with settingsChanged, and onPause clears these three but keeps settingsChanged.
   */
  private boolean graphChanged = false;
  private boolean bassChanged = false;
  private boolean trebleChanged = false;

  private Toolbar nowPlayingToolbar = null;
  private Menu toolbarMenu = null;
  private Menu activeMenu = null;
  private ActionMode actionMode = null;
  /**
   * True while the revert control is offered. onPrepareOptionsMenu shows the revert item only when
   * this is set.
   */
  private boolean editMode = false;
  private AnimatorSet editAnimator = null;
  private SlidingUpPanelLayout slidingPanel = null;

  /**
   * Handles the REFRESH_VIEW broadcast. An UPDATE extra of 1 resets the change flags, but only
   * while settingsChanged is false, so a refresh never discards an edit that has not been saved.
   */
  private BroadcastReceiver settingsReceiver = new BroadcastReceiver()
    {
      public void onReceive(Context context, Intent intent)
      {
        String action = intent.getAction();
        if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW"))
        {
          Log.debug(tag, "ACTION_REFRESH_VIEW");
          if (intent.getExtras() != null)
          {
            // A missing UPDATE key reads as 0 and falls to the default case.
            int update = intent.getExtras().getInt("UPDATE");
            Log.debug(tag, "operationmainstudio " + update);

            switch (update)
            {
              case 1:
              {
                if (!settingsChanged)
                    resetChangeFlags();

                break;
              }

              default:
                break;
            }
          }
        }
      }
    };

  /**
   * Message codes for handler. onStop removes codes 0 to 3, which covers all three.
   */
  private static final int MSG_INIT_DATASOURCE = 0x1;
  private static final int MSG_FADE_OVERLAY_OPAQUE = 0x2;
  private static final int MSG_FADE_OVERLAY_TRANSPARENT = 0x3;
  /**
   * Bound to the looper of the thread that constructs the fragment. The fade steps touch views
   * directly, so that thread must be the main thread.
   */
  @SuppressLint("HandlerLeak")
  public final Handler handler = new Handler()
    {
      @Override
      public void handleMessage(Message msg)
      {
        switch (msg.what)
        {
          case MSG_INIT_DATASOURCE: // not used
          {
            Log.debug(tag, "[MSG_INIT_DATASOURCE]");
            break;
          }

          // Shows the overlay and labels at full alpha. This message is sent on touch down and on
          // resume.
          case MSG_FADE_OVERLAY_OPAQUE:
          {
            try
            {
              overlayAlpha = 1.0f;
              if (graphView != null)
                  graphView.setOverlayAlpha(overlayAlpha);

              if (bassMinLabel != null)
                  bassMinLabel.setAlpha(overlayAlpha);
              if (bassMaxLabel != null)
                  bassMaxLabel.setAlpha(overlayAlpha);
              if (trebleMinLabel != null)
                  trebleMinLabel.setAlpha(overlayAlpha);
              if (trebleMaxLabel != null)
                  trebleMaxLabel.setAlpha(overlayAlpha);
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }

            break;
          }

          // Each step lowers alpha by 0.05 and reposts itself 200 ms later while alpha stays above
          // 0. A fade from 1 therefore takes about 20 steps, roughly 4 seconds after the 1000 ms
          // delay set by onTouchUp.
          case MSG_FADE_OVERLAY_TRANSPARENT:
          {
            try
            {
              overlayAlpha -= 0.05f;
              // Clamping absorbs float error: twenty subtractions of 0.05 from 1 can leave a tiny
              // positive or negative value. A tiny positive value costs one extra step, then
              // clamps to 0.
              if (overlayAlpha > 1)
                  overlayAlpha = 1;
              else if (overlayAlpha < 0)
                  overlayAlpha = 0;
              if (graphView != null)
                  graphView.setOverlayAlpha(overlayAlpha);

              if (bassMinLabel != null)
                  bassMinLabel.setAlpha(overlayAlpha);
              if (bassMaxLabel != null)
                  bassMaxLabel.setAlpha(overlayAlpha);
              if (trebleMinLabel != null)
                  trebleMinLabel.setAlpha(overlayAlpha);
              if (trebleMaxLabel != null)
                  trebleMaxLabel.setAlpha(overlayAlpha);
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }

            if (overlayAlpha > 0)
            {
              // Removing first keeps at most one fade step pending, so overlapping fades cannot
              // speed up the decay.
              removeMessages(MSG_FADE_OVERLAY_TRANSPARENT);
              sendEmptyMessageDelayed(MSG_FADE_OVERLAY_TRANSPARENT, 200);
            }
            break;
          }

          default:
            break;
        }
      }
    };

  public EqualizerFragment()
  {
  }

  /**
   * Returns true for the revert item and null for any other item, so each caller chooses its own
   * default for items it does not handle.
   */
  @Nullable
  private Boolean handleMenuItem(MenuItem item)
  {
    Boolean result = null;
    switch (item.getItemId())
    {
      case R.id.prostudio_revert:
      {
        revertToSaved();
        result = true;
      }

      default:
        break;
    }

    return result;
  }

  /**
   * Pushes a settings object into every control without setting any change flag. Slider progress
   * holds twice the gain as an integer, so a gain of -3.5 becomes progress -7. The graph receives
   * the bass and treble sync gains before the full band array.
   */
  private void applySettingsToViews(SbxSoundProfileEqualizerSettings EQSettings)
  {
    if (EQSettings != null)
    {
      if (bassSlider != null)
      {
        Log.debug(tag, "SetValue mEQSettings.mBassGain " + EQSettings.getBassGain());
        bassSlider.setProgress(Utils.roundToInt((EQSettings.getBassGain()) * 2.0f));
        if (bassGainLabel != null)
            bassGainLabel.setText(Utils.roundToString(EQSettings.getBassGain()));
      }
      if (trebleSlider != null)
      {
        Log.debug(tag, "SetValue mEQSettings.mTrebleGain " + EQSettings.getTrebleGain());
        trebleSlider.setProgress(Utils.roundToInt((EQSettings.getTrebleGain()) * 2.0f));
        if (trebleGainLabel != null)
            trebleGainLabel.setText(Utils.roundToString(EQSettings.getTrebleGain()));
      }
      if (graphView != null)
      {
        graphView.setBassSyncGain(EQSettings.getBassGain(), false);
        graphView.setTrebleSyncGain(EQSettings.getTrebleGain(), false);
        graphView.setEQGains(EQSettings.getEQGains(), true);
      }

      if (presetSpinner != null)
      {
        // The spinner position is the preset id looked up from the stored preset name. This works
        // only because the adapter built in onActivityCreated lists presets in id order.
        presetSpinner.setAdapter(presetAdapter);
        SbxSoundProfileEqualizerSettings.EQPreset presetType = SbxSoundProfileEqualizerSettings.EQPreset.fromName(EQSettings.getPresetName());
        presetSpinner.setSelection(presetType.getId());
      }
    }
  }

  /**
   * Writes currentSettings as the equalizer settings of the profile named in the profile_name
   * argument. Every failure, including a missing argument or manager surfacing as
   * NullPointerException, is only printed, so the controls keep the change even if it was not
   * stored.
   */
  private void persistSettings(boolean async)
  {
    try
    {
      SbxSoundExpProfile profile = (SbxSoundExpProfile)getArguments().getParcelable("profile_name");
      settingsManager.setEqSettings(profile.getName(), this.currentSettings);
    }
    catch (SbxSoundExpProfileSettingsManager.ProfileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (SbxSoundExpProfileSettingsManager.SoundSettingsNotSupportedException e)
    {
      e.printStackTrace();
    }
    catch (SbxSoundExpProfileSettingsManager.SoundSettingsValueInvalidException e)
    {
      e.printStackTrace();
    }
    catch (NullPointerException e)
    {
      e.printStackTrace();
    }
  }

  private void registerSettingsReceiver()
  {
    // The flag is set even when registration is skipped, so repeated calls leave a single
    // registration.
    if (!receiverRegistered)
    {
      IntentFilter filter = new IntentFilter();
      filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
      getActivity().registerReceiver(settingsReceiver, filter);
    }

    receiverRegistered = true;
  }

  private void unregisterSettingsReceiver()
  {
    if (receiverRegistered)
      getActivity().unregisterReceiver(settingsReceiver);

    receiverRegistered = false;
  }

  /**
   * Called when a slider or graph touch ends, before saveChanges, so the settings are stored
   * before edit mode is entered.
   */
  private void commitChanges()
  {
    persistSettings(true);
  }

  /**
   * Restores savedSettings to the controls and the profile store, then leaves edit mode. Nothing
   * is restored when savedSettings or its preset name is null, but the change flags are cleared in
   * every case.
   */
  private void revertToSaved()
  {
    Log.info(tag, "[revert]");
    if (this.savedSettings != null && this.savedSettings.getPresetName() != null)
    {
      // applySettingsToViews resets the spinner, which can fire onItemSelected. skipNextSave, set
      // after the store write, tells that callback not to call saveChanges.
      applySettingsToViews(this.savedSettings);
      presetAdapter.notifyDataSetChanged();
      try
      {
        SbxSoundExpProfile profile = (SbxSoundExpProfile)getArguments().getParcelable("profile_name");
        settingsManager.setEqSettings(profile.getName(), savedSettings);
      }
      catch (SbxSoundExpProfileSettingsManager.ProfileNotFoundException e)
      {
        e.printStackTrace();
      }
      catch (SbxSoundExpProfileSettingsManager.SoundSettingsNotSupportedException e)
      {
        e.printStackTrace();
      }
      catch (SbxSoundExpProfileSettingsManager.SoundSettingsValueInvalidException e)
      {
        e.printStackTrace();
      }

      skipNextSave = true;
      exitEditMode();
    }

    this.settingsChanged = false;
    this.graphChanged = false;
    this.bassChanged = false;
    this.trebleChanged = false;
  }

  /**
   * Stores nothing itself. When settingsChanged is set and the remote is connected, it enters edit
   * mode so the revert control appears. When not connected, it shows the not-connected notice and
   * returns early, leaving settingsChanged true so the next touch end tries again.
   */
  private void saveChanges()
  {
    Log.info(tag, "[save]");
    if (this.settingsChanged)
    {
      if (!this.deviceManager.isRemoteConnected())
      {
        MainActivity.showNotConnected(getActivity());
        return;
      }
      else
      {
        enterEditMode();
      }
    }
    this.settingsChanged = false;
  }

  /**
   * Records the orientation and the window size in pixels. Both branches store the same display
   * metrics. On API 13 and later the size is replaced by the configuration's dp size converted to
   * pixels and rounded: 411 dp at density 2.625 gives 1078.875, plus 0.5, truncated to 1079.
   */
  private void updateOrientation()
  {
    android.content.res.Configuration config = getContext().getResources().getConfiguration();
    // An unchanged orientation is only logged; the values below are still recomputed.
    if (orientation == config.orientation)
    {
      Log.debug(tag, "[updateOrientation] unchanged.");
    }

    android.util.DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

    int width = dm.widthPixels;
    int height = dm.heightPixels;

    if (config.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE)
    {
      Log.info(tag, "[updateOrientation] LANDSCAPE.");
      orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
      windowWidth = width;
      windowHeight = height;
    }
    else
    {
      Log.info(tag, "[updateOrientation] PORTRAIT.");
      orientation = android.content.res.Configuration.ORIENTATION_PORTRAIT;
      windowWidth = width;
      windowHeight = height;
    }

    if (android.os.Build.VERSION.SDK_INT >= 13)
    {
      if (config.screenWidthDp > 0 && config.screenHeightDp > 0)
      {
        float smallestScreenWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, config.screenWidthDp, dm);
        float requiredHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, config.screenHeightDp, dm);
        this.windowWidth = (int)(smallestScreenWidth + 0.5f);
        this.windowHeight = (int)(requiredHeight + 0.5f);

        Log.debug(tag, "[updateOrientation] sw" + config.smallestScreenWidthDp + " " + config.screenWidthDp + "x" + config.screenHeightDp);
      }
    }
  }

  /**
   * Clears settingsChanged along with the three per-control flags. The refresh receiver calls this
   * only when settingsChanged is already false.
   */
  private void resetChangeFlags()
  {
    this.settingsChanged = false;
    this.graphChanged = false;
    this.bassChanged = false;
    this.trebleChanged = false;
  }

  /**
   * In the support setup, only sets editMode and invalidates the options menu so
   * onPrepareOptionsMenu shows the revert item. Otherwise, if the revert frame exists and is
   * hidden, any running animation is ended and the slide-up fade-in animator is loaded and started
   * on the frame, which is made visible at start and at end.
   */
  public void enterEditMode()
  {
    Log.info(tag, "[enterEditMode]");

    if (useSupportFragment)
    {
      editMode = true;
      Log.info(tag, "[enterEditMode] invalidating Options Menu");
      getActivity().invalidateOptionsMenu();
    }
    else
    if (this.revertFrame != null && this.revertFrame.getVisibility() != View.VISIBLE)
    {
      // isStarted exists from API 14. Older releases use isRunning, which does not report the
      // start-delay period, though the delay is set to 0 here anyway.
      if (android.os.Build.VERSION.SDK_INT >= 14)
      {
        if (this.editAnimator != null && this.editAnimator.isStarted())
            this.editAnimator.end();
      }
      else
      if (this.editAnimator != null && this.editAnimator.isRunning())
          this.editAnimator.end();

      this.editAnimator = (AnimatorSet)android.animation.AnimatorInflater.loadAnimator(this.appContext, R.animator.menu_slideup_fadein);

      this.editAnimator.setStartDelay(0);
      this.editAnimator.setTarget(this.revertFrame);
      this.editAnimator.addListener(new android.animation.AnimatorListenerAdapter()
        {
          @Override
          public void onAnimationEnd(android.animation.Animator animation)
          {
            revertFrame.setVisibility(View.VISIBLE);
            // Clearing the field on end lets a later enterEditMode or exitEditMode skip calling
            // end().
            editAnimator = null;
          }

          @Override
          public void onAnimationStart(android.animation.Animator animation)
          {
            revertFrame.setVisibility(View.VISIBLE);
          }
        });
      this.editAnimator.start();
      editMode = true;
    }
  }

  /**
   * Clears editMode, refreshing the menu in the support setup. In either setup it then ends any
   * pending animation and hides the revert frame. It is called from revert, pause, stop and
   * destroy, so it must accept a frame that is already hidden.
   */
  public void exitEditMode()
  {
    Log.info(tag, "[exitEditMode]");
    if (useSupportFragment)
    {
      editMode = false;
      Log.info(tag, "[exitEditMode] invalidating Options Menu");
      getActivity().invalidateOptionsMenu();
    }

    if (revertFrame != null)
    {
      if (android.os.Build.VERSION.SDK_INT >= 14)
      {
        if (editAnimator != null && editAnimator.isStarted()) 
          editAnimator.end();
      }
      else
      {
        if (editAnimator != null && editAnimator.isRunning())
          editAnimator.end();
      }
      
      revertFrame.setVisibility(View.GONE);
      editMode = false;
    }
  }

  /**
   * Supplies the context used for resources: the hosting activity in the support setup, otherwise
   * the application context captured in onCreate.
   */
  @Override
  public Context getContext()
  {
    return useSupportFragment ? getActivity() : appContext;
  }

  /**
   * Builds the whole screen once the activity exists. It loads the device and profile settings,
   * picks the layout class, finds the views, and wires the slider, graph, spinner and revert
   * listeners. It then reloads the stored settings and pushes them into the views. The first load
   * sets savedSettings and the overlay; the second, after every listener exists, drives
   * applySettingsToViews.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    Log.info(tag, "[onActivityCreated]");
    if (useSupportFragment)
      super.onActivityCreated(savedInstanceState);

    // The lines before the try block have no handler. A missing device manager, current device or
    // profile_basstrebleinfo argument ends this method with an exception.
    deviceManager = AppServices.getInstance().getDeviceManager();
    device = deviceManager.getCurrentDevice();

    currentGains = new float[((BassTrebleAvenger)getArguments().getParcelable("profile_basstrebleinfo")).getBandCount()];

    profile = (SbxSoundExpProfile)getArguments().getParcelable("profile_name");

    graphOverlay = (ImageView)getView().findViewById(R.id.prostudio_eq_graph_overlay);

    try
    {
      settingsManager = (SbxSoundExpProfileSettingsManager)SbxSoundExpProfileManager.getInstance(deviceManager,
        getActivity()).getManager(SbxSoundExpProfileManager.ManagerType.SOUND_SETTINGS);

      SbxSoundExpProfileSettings profileSettings = settingsManager.getSoundSetting(profile.getName(),
        SbxSoundExpProfileSettings.SbxSoundSettingType.EQUALIZER, (int)device.ACTIVE_OUTPUT_SOURCE_MASK);
      currentSettings = new SbxSoundProfileEqualizerSettings();
      currentSettings.copyFrom(profileSettings.getEqualizerSettings());
      // savedSettings refers to this object. The second load replaces currentSettings with a new
      // object, so later edits do not reach this one.
      savedSettings = currentSettings;
      // The overlay is hidden when the profile's equalizer is enabled and shown otherwise. A touch
      // end on any control, and any preset change, also hide it.
      if (profileSettings.isEnabled())
        graphOverlay.setVisibility(View.GONE);
      else
        graphOverlay.setVisibility(View.VISIBLE);
    }
    catch (NullPointerException e)
    {
      e.printStackTrace();
    }
    catch (SbxSoundExpProfileSettingsManager.ProfileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (SbxSoundExpProfileSettingsManager.SoundSettingsNotSupportedException e)
    {
      e.printStackTrace();
    }

    if (useSupportFragment)
    {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
      {
        isTabletLandscape = false;
        isTabletPortrait = false;
        isPhoneLayout = false;

        Configuration config = getContext().getResources().getConfiguration();
        // For example, smallestScreenWidthDp 720 in portrait sets isTabletPortrait, 720 in
        // landscape sets isTabletLandscape, and 360 sets isPhoneLayout.
        if (config.smallestScreenWidthDp >= 600)
        {
          if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
            isTabletPortrait = true;
          else
            isTabletLandscape = true;
        }
        else
        {
          isPhoneLayout = true;
        }
      }
    }
    else
    {
      isTabletLandscape = false;
      isTabletPortrait = false;
      isPhoneLayout = true;
    }

    // A saved state marks this as a restore rather than a first run. Both flags are reset at the
    // end of this method.
    if (savedInstanceState != null)
    {
      firstRun = false;
      restoringState = true;
      int screen = savedInstanceState.getInt("position", 0);
      int index = savedInstanceState.getInt("tab", 0);
    }
    else
    {
      firstRun = true;
      restoringState = false;
    }

    if (useSupportFragment)
    {
      bassSlider = (SlideSeekBarView)getView().findViewById(R.id.prostudio_bass);
      trebleSlider = (SlideSeekBarView)getView().findViewById(R.id.prostudio_treble);

      bassMinLabel = (TextView)getView().findViewById(R.id.prostudio_bass_min);
      bassMaxLabel = (TextView)getView().findViewById(R.id.prostudio_bass_max);
      trebleMinLabel = (TextView)getView().findViewById(R.id.prostudio_treble_min);
      trebleMaxLabel = (TextView)getView().findViewById(R.id.prostudio_treble_max);

      graphView = (EQGraphView)getView().findViewById(R.id.prostudio_eq_graph);
      // setup sizes the graph from the same band info that sized currentGains.
      graphView.setup((BassTrebleAvenger)getArguments().getParcelable("profile_basstrebleinfo"));
      presetSpinner = (Spinner)getView().findViewById(R.id.prostudio_eq_spinner);
      revertFrame = getView().findViewById(R.id.revert_frame);
      revertButton = (Button)getView().findViewById(R.id.revert_button);
    }
    else
    {
      bassSlider = (SlideSeekBarView)parentView.findViewById(R.id.prostudio_bass);
      trebleSlider = (SlideSeekBarView)parentView.findViewById(R.id.prostudio_treble);

      bassMinLabel = (TextView)parentView.findViewById(R.id.prostudio_bass_min);
      bassMaxLabel = (TextView)parentView.findViewById(R.id.prostudio_bass_max);
      trebleMinLabel = (TextView)parentView.findViewById(R.id.prostudio_treble_min);
      trebleMaxLabel = (TextView)parentView.findViewById(R.id.prostudio_treble_max);

      graphView = (EQGraphView)parentView.findViewById(R.id.prostudio_eq_graph);
      graphView.setup((BassTrebleAvenger)getArguments().getParcelable("profile_basstrebleinfo"));
      presetSpinner = (Spinner)parentView.findViewById(R.id.prostudio_eq_spinner);
      revertFrame = parentView.findViewById(R.id.revert_frame);
      revertButton = (Button)parentView.findViewById(R.id.revert_button);
    }

    if (bassSlider != null)
    {
      bassSlider.setOnSeekBarChangeListener(new SlideSeekBarView.OnSeekBarChangeListener()
        {
          @Override
          public void onProgressChanged(View seekBar, int progress, boolean fromUser)
          {
            // Changes not flagged fromUser are ignored by this listener.
            if (fromUser)
            {
              // Progress is twice the gain, clamped to the graph's range. With a max gain of 12,
              // progress 7 gives 3.5, and progress 30 gives 15, which is clamped to 12.
              float range = progress / 2.0f;

              if (range > graphView.getMaxGain())
                  range = graphView.getMaxGain();

              if (range < -graphView.getMaxGain())
                  range = -graphView.getMaxGain();

              float factor = range * 100.f / graphView.getMaxGain();

              float bassGain = range;

              // An equal gain skips everything, so repeated callbacks at the same position neither
              // mark a change nor rewrite the CUSTOM preset.
              if (bassGain != currentSettings.getBassGain())
              {
                settingsChanged = true;
                bassChanged = true;

                currentSettings.setBassGain(bassGain);
                if (bassGainLabel != null)
                    bassGainLabel.setText(Utils.roundToString(currentSettings.getBassGain()));
                if (graphView != null)
                {
                  // After the graph takes the new bass gain, its band gains are read back. They
                  // are cloned separately into currentSettings, currentGains and the device's
                  // custom gains, so none of them shares an array with the graph or with each
                  // other.
                  graphView.setBassSyncGain(currentSettings.getBassGain(), true);
                  float[] r = (float[])graphView.getEQGains();

                  currentSettings.setEQGains((float[])r.clone());
                  currentGains = (float[])r.clone();
                  device.customEQGains = (float[])r.clone();

                  // The CUSTOM preset is rewritten on every changed step, not only when the drag
                  // ends.
                  settingsManager.saveEqPreset(SbxSoundProfileEqualizerSettings.EQPreset.CUSTOM, currentSettings);
                }
              }
            }
          }

          @Override
          public void onStartTrackingTouch(View seekBar)
          {
            if (graphView != null)
            {
              // Shadow goes off and bass sync goes on for the duration of the drag;
              // onStopTrackingTouch reverses both.
              graphView.setBassTrebleRef();
              graphView.setShadow(false, true);
              graphView.setBassSync(true, true);
            }
          }

          @Override
          public void onStopTrackingTouch(View seekBar)
          {
            if (graphView != null)
            {
              graphView.setShadow(true, true);
              graphView.setBassSync(false, true);
            }
            // The settings are written first, and only then may saveChanges enter edit mode.
            commitChanges();
            saveChanges();
          }

          @Override
          public void onTouchDown(View v)
          {
            // Cancels any fade and shows the overlay and labels at full alpha while the finger is
            // down.
            if (handler != null)
            {
              handler.removeMessages(MSG_FADE_OVERLAY_OPAQUE);
              handler.removeMessages(MSG_FADE_OVERLAY_TRANSPARENT);
              handler.sendEmptyMessage(MSG_FADE_OVERLAY_OPAQUE);
            }
          }

          @Override
          public void onTouchUp(View v)
          {
            // Hides the disabled-state overlay for good once the user touches the control. The
            // range labels start fading 1000 ms later.
            graphOverlay.setVisibility(View.GONE);

            if (handler != null)
            {
              handler.removeMessages(MSG_FADE_OVERLAY_OPAQUE);
              handler.removeMessages(MSG_FADE_OVERLAY_TRANSPARENT);
              handler.sendEmptyMessageDelayed(MSG_FADE_OVERLAY_TRANSPARENT, 1000);
            }
          }
        });

      // The cast applies before doubling, so a max gain of 12.5 gives a slider maximum of 24, not
      // 25.
      bassSlider.setMaxValue((int)(graphView.getMaxGain()) * 2,true);
      int bassColor = 0xFFFF0D74;
      int bassSecondaryColor = 0xFFE20F69;
      bassSlider.setColor(bassColor);
      bassSlider.setSecondaryColor(bassSecondaryColor);
      if (!useSupportFragment)
          bassSlider.setCtrlPointResource(R.drawable.svg_slider_adjust);

      // Range labels show the integer part of the max gain, for example -12 and 12.
      String bassMin = String.valueOf((int)(-graphView.getMaxGain()));
      String bassMax = String.valueOf((int)(graphView.getMaxGain()));

      if (bassMinLabel != null)
          bassMinLabel.setText(bassMin);
      if (bassMaxLabel != null)
          bassMaxLabel.setText(bassMax);
    }
    // Mirrors the bass slider, using the treble gain, treble sync and its own colours. The same
    // doubling, clamping and copying of band gains apply.
    if (trebleSlider != null)
    {
      trebleSlider.setOnSeekBarChangeListener(new SlideSeekBarView.OnSeekBarChangeListener()
        {
          @Override
          public void onProgressChanged(View seekBar, int progress, boolean fromUser)
          {
            if (fromUser)
            {
              float range = progress / 2.0f;

              if (range > graphView.getMaxGain())
                  range = graphView.getMaxGain();
              if (range < -graphView.getMaxGain())
                  range = -graphView.getMaxGain();

              float factor = range * 100.f / graphView.getMaxGain();
              float trebleGain = range;

              if (trebleGain != currentSettings.getTrebleGain())
              {
                settingsChanged = true;
                trebleChanged = true;

                currentSettings.setTrebleGain(trebleGain);
                if (trebleGainLabel != null)
                    trebleGainLabel.setText(Utils.roundToString(currentSettings.getTrebleGain()));

                if (graphView != null)
                {
                  graphView.setTrebleSyncGain(currentSettings.getTrebleGain(), true);
                  float[] r = (float[])graphView.getEQGains();

                  currentSettings.setEQGains((float[])r.clone());
                  currentGains = (float[])r.clone();
                  device.customEQGains = (float[])r.clone();

                  settingsManager.saveEqPreset(SbxSoundProfileEqualizerSettings.EQPreset.CUSTOM, currentSettings);
                }
              }
            }
          }

          @Override
          public void onStartTrackingTouch(View seekBar)
          {
            if (graphView != null)
            {
              graphView.setBassTrebleRef();
              graphView.setShadow(false, true);
              graphView.setTrebleSync(true, true);
            }
          }

          @Override
          public void onStopTrackingTouch(View seekBar)
          {
            if (graphView != null)
            {
              graphView.setShadow(true, true);
              graphView.setTrebleSync(false, true);
            }
            commitChanges();
            saveChanges();
          }

          @Override
          public void onTouchDown(View v)
          {
            if (handler != null)
            {
              handler.removeMessages(MSG_FADE_OVERLAY_OPAQUE);
              handler.removeMessages(MSG_FADE_OVERLAY_TRANSPARENT);
              handler.sendEmptyMessage(MSG_FADE_OVERLAY_OPAQUE);
            }
          }

          @Override
          public void onTouchUp(View v)
          {
            graphOverlay.setVisibility(View.GONE);

            if (handler != null)
            {
              handler.removeMessages(MSG_FADE_OVERLAY_OPAQUE);
              handler.removeMessages(MSG_FADE_OVERLAY_TRANSPARENT);
              handler.sendEmptyMessageDelayed(MSG_FADE_OVERLAY_TRANSPARENT, 1000);
            }
          }
        });

      trebleSlider.setMaxValue((int)(graphView.getMaxGain()) * 2,true);
      int trebleColor = 0xFF00FFFF;
      int trebleSecondaryColor = 0xFF03E7E8;
      trebleSlider.setColor(trebleColor);
      trebleSlider.setSecondaryColor(trebleSecondaryColor);
      if (!useSupportFragment)
          trebleSlider.setCtrlPointResource(R.drawable.svg_slider_adjust);
      String trebleMin = String.valueOf((int)(-graphView.getMaxGain()));
      String trebleMax = String.valueOf((int)(graphView.getMaxGain()));

      if (trebleMinLabel != null)
          trebleMinLabel.setText(trebleMin);
      if (trebleMaxLabel != null)
          trebleMaxLabel.setText(trebleMax);
    }

    if (graphView != null)
    {
      graphView.setValueChangedListener(new EQGraphView.ValueChangedListener()
        {
          @Override
          public void onEQValueChanged(View view, float[] old_values, float[] new_values, boolean fromUser, boolean save)
          {
            try
            {
              // Only a non-null band array that differs element by element from currentSettings
              // counts as a change. A graph update that reproduces the current gains is ignored.
              if (new_values != null && !Arrays.equals(new_values, currentSettings.getEQGains()))
              {
                settingsChanged = true;
                graphChanged = true;
                currentSettings.setEQGains(new_values);
                // Any hand edit on the graph turns the preset into CUSTOM.
                currentSettings.setPresetName(SbxSoundProfileEqualizerSettings.EQPreset.CUSTOM.getPresetName());
                currentGains = new_values.clone();

                device.customEQGains = (float[])new_values.clone();
                settingsManager.saveEqPreset(SbxSoundProfileEqualizerSettings.EQPreset.CUSTOM, currentSettings);

                if (bassSlider != null)
                {
                  // Slider positions come from the graph's sync gains rather than from the band
                  // array. They are clamped to plus or minus the max gain and doubled into
                  // progress.
                  float range = graphView.getBassSyncGain();

                  if (range > graphView.getMaxGain())
                    range = graphView.getMaxGain();
                  if (range < -graphView.getMaxGain())
                      range = -graphView.getMaxGain();

                  float factor = range * 100.f / graphView.getMaxGain();

                  float bassGain = range;
                  currentSettings.setBassGain(bassGain);
                  Log.debug(tag, "mEQSettings.mBassGain " + currentSettings.getBassGain());
                  bassSlider.setProgress(Utils.roundToInt((currentSettings.getBassGain()) * 2.0f));
                  if (bassGainLabel != null)
                      bassGainLabel.setText(Utils.roundToString(currentSettings.getBassGain()));
                }
                if (trebleSlider != null)
                {
                  float range = graphView.getTrebleSyncGain();
                  if (range > graphView.getMaxGain())
                      range = graphView.getMaxGain();
                  if (range < -graphView.getMaxGain())
                      range = -graphView.getMaxGain();

                  float factor = range * 100.f / graphView.getMaxGain();
                  float trebleGain = range;

                  currentSettings.setTrebleGain(trebleGain);
                  Log.debug(tag, "mEQSettings.mTrebleGain " + currentSettings.getTrebleGain());
                  trebleSlider.setProgress(Utils.roundToInt((currentSettings.getTrebleGain()) * 2.0f));
                  if (trebleGainLabel != null)
                      trebleGainLabel.setText(Utils.roundToString(currentSettings.getTrebleGain()));
                }

                // The preset name already equals CUSTOM, so the selection callback this may
                // trigger finds no change and does not reload a preset.
                presetSpinner.setSelection(SbxSoundProfileEqualizerSettings.EQPreset.CUSTOM.getId());
                persistSettings(true);
              }
            }
            catch (NullPointerException e)
            {
              e.printStackTrace();
            }
          }

          @Override
          public void onStartTrackingTouch(View view)
          {
          }

          @Override
          public void onStopTrackingTouch(View view)
          {
            // A touch end on the graph stores the settings and may enter edit mode, as it does for
            // the sliders.
            commitChanges();
            saveChanges();
          }

          @Override
          public void onTouchDown(View v)
          {
            if (handler != null)
            {
              handler.removeMessages(MSG_FADE_OVERLAY_OPAQUE);
              handler.removeMessages(MSG_FADE_OVERLAY_TRANSPARENT);
              handler.sendEmptyMessage(MSG_FADE_OVERLAY_OPAQUE);
            }
          }

          @Override
          public void onTouchUp(View v)
          {
            graphOverlay.setVisibility(View.GONE);

            if (handler != null)
            {
              handler.removeMessages(MSG_FADE_OVERLAY_OPAQUE);
              handler.removeMessages(MSG_FADE_OVERLAY_TRANSPARENT);
              handler.sendEmptyMessageDelayed(MSG_FADE_OVERLAY_TRANSPARENT, 1000);
            }
          }
        });
    }

    if (presetSpinner != null)
    {
      if (!useSupportFragment)
      {
        try
        {
          Field popup = Spinner.class.getDeclaredField("mPopup");
          popup.setAccessible(true);

          // Get private mPopup member variable and try cast to
          // ListPopupWindow
          ListPopupWindow popupWindow = (ListPopupWindow)popup.get(presetSpinner);

          // Set popupWindow height to 240dp
          popupWindow.setHeight((int)Utils.dpToPx(240));
        }
        catch (Throwable e)
        {
          e.printStackTrace();
        }
      }

      // Each label is the string resource named after the normalised preset name, so label i sits
      // at position i. onItemSelected and applySettingsToViews both rely on position i matching
      // EQPreset id i.
      String[] values = new String[SbxSoundProfileEqualizerSettings.PRESET_NAMES.length];
      for (int i = 0; i < SbxSoundProfileEqualizerSettings.PRESET_NAMES.length; ++i)
      {
        values[i] = Utils.getStringByName(SbxSoundProfileEqualizerSettings.EQPreset.toName(SbxSoundProfileEqualizerSettings.EQPreset.fromName(
          SbxSoundProfileEqualizerSettings.PRESET_NAMES[i])), appContext);
        Log.debug(tag, values[i]);
      }
      // Drop-down rows are centred, highlighted and shadowed. Both drop-down rows and the closed
      // view use size 15: pixels from a dimension resource in the support setup, scaled units
      // otherwise.
      presetAdapter = new ArrayAdapter<String>(getContext(), R.layout.eq_spinner_view, android.R.id.text1, values)
        {
          @Override
          public View getDropDownView(int position, View convertView, ViewGroup parent)
          {
            View view = super.getDropDownView(position, convertView, parent);
            if (view != null)
            {
              if (view instanceof TextView)
              {
                ((TextView)view).setGravity(Gravity.CENTER);
                ((TextView)view).setBackgroundResource(R.drawable.list_item_highlight);
                ((TextView)view).setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                if (useSupportFragment)
                    ((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                      (int)(getContext().getResources().getDimensionPixelSize(R.dimen.font_15)));
                else
                    ((TextView)view).setTextSize(15.f);
                
                ((TextView)view).setShadowLayer(2.f, 0, 2.f, 0x80000000);
              }
            }
            return view;
          }

          @Override
          public View getView(int position, View convertView, ViewGroup parent)
          {
            View view = super.getView(position, convertView, parent);
            if (view != null)
            {
              TextView item = (TextView)view.findViewById(android.R.id.text1);
              if (item != null)
              {
                if (useSupportFragment)
                  item.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(getContext().getResources().getDimensionPixelSize(R.dimen.font_15)));
                else
                  item.setTextSize(15.f);
              }

              ImageView icon = (ImageView)view.findViewById(R.id.spinner_icon);
              if (icon != null)
              {
              }
            }
            return view;
          }
        };
      
      presetAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      presetSpinner.setAdapter(presetAdapter);

      presetSpinner.setOnTouchListener(new View.OnTouchListener()
        {
          @Override
          public boolean onTouch(View v, MotionEvent event)
          {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
            }

            // Returning false leaves the touch to the spinner's own handling.
            return false;
          }
        });

      presetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
          {
            Log.debug(tag, "[onItemSelected] " + parent.getItemAtPosition(position).toString() + " pos :" + String.valueOf(position));

            // The position is taken as the preset id. The comparison below ignores case.
            SbxSoundProfileEqualizerSettings.EQPreset preset = SbxSoundProfileEqualizerSettings.EQPreset.fromId(position);

            String newEQTag = preset.getPresetName();
            try
            {
              Log.debug(tag,
                "[onItemSelected] " + parent.getItemAtPosition(position).toString() + " newEQTag :" + newEQTag
                  + ", old EQ preset: " + currentSettings.getPresetName());
              // Selecting the preset already in use changes nothing except clearing skipNextSave.
              if (newEQTag != null && !newEQTag.equalsIgnoreCase(currentSettings.getPresetName()))
              {
                settingsChanged = true;
                graphChanged = true;

                float[] saveEQGains = null;
                // For CUSTOM, the in-memory custom gains are used when they hold more than one
                // value; otherwise the profile's stored equalizer gains are reloaded. A fixed
                // preset takes a clone of that preset's gains from the manager.
                if (newEQTag != null && newEQTag.equalsIgnoreCase(SbxSoundProfileEqualizerSettings.EQPreset.CUSTOM.getPresetName()))
                {
                  if (device.customEQGains.length > 1)
                  {
                    saveEQGains = (float[])device.customEQGains.clone();
                  }
                  else
                  {
                    SbxSoundExpProfileSettings profileSettings = settingsManager.getSoundSetting(profile.getName(),
                      SbxSoundExpProfileSettings.SbxSoundSettingType.EQUALIZER, (int)device.ACTIVE_OUTPUT_SOURCE_MASK);
                    SbxSoundProfileEqualizerSettings e = profileSettings.getEqualizerSettings();
                    saveEQGains = e.getEQGains();
                    Log.debug(tag, "custom EQ=== ");
                  }
                }
                else
                {
                  saveEQGains = (float[])settingsManager.getEqPresetSettings(SbxSoundProfileEqualizerSettings.EQPreset.fromId(position)).getEQGains().clone();
                }

                // Bass and treble are first read from the band array at the graph's bass and
                // treble indices. Once the graph holds the new array, they are overwritten below
                // with the graph's sync gains.
                currentSettings.setBassGain(saveEQGains[graphView.getBassIndex()]);
                currentSettings.setTrebleGain(saveEQGains[graphView.getTrebleIndex()]);
                currentSettings.setPresetName(newEQTag);
                currentSettings.setEQGains(saveEQGains);

                if (graphOverlay != null)
                    graphOverlay.setVisibility(View.GONE);

                if (graphView != null)
                    graphView.setEQGains(saveEQGains, true);

                if (bassSlider != null)
                {
                  float range = graphView.getBassSyncGain();
                  if (range > graphView.getMaxGain())
                      range = graphView.getMaxGain();
                  if (range < -graphView.getMaxGain())
                      range = -graphView.getMaxGain();

                  float factor = range * 100.f / graphView.getMaxGain();
                  float bassGain = range;

                  currentSettings.setBassGain(bassGain);
                  Log.debug(tag, "Spinner mEQSettings.mBassGain " + currentSettings.getBassGain());
                  bassSlider.setProgress(Utils.roundToInt((currentSettings.getBassGain()) * 2.0f));
                  if (bassGainLabel != null)
                      bassGainLabel.setText(Utils.roundToString(currentSettings.getBassGain()));
                }
                if (trebleSlider != null)
                {
                  float range = graphView.getTrebleSyncGain();
                  if (range > graphView.getMaxGain())
                      range = graphView.getMaxGain();
                  if (range < -graphView.getMaxGain())
                      range = -graphView.getMaxGain();

                  float factor = range * 100.f / graphView.getMaxGain();
                  float trebleGain = range;

                  currentSettings.setTrebleGain(trebleGain);
                  Log.debug(tag, "Spinner mEQSettings.mTrebleGain " + currentSettings.getTrebleGain());
                  trebleSlider.setProgress(Utils.roundToInt((currentSettings.getTrebleGain()) * 2.0f));
                  if (trebleGainLabel != null)
                      trebleGainLabel.setText(Utils.roundToString(currentSettings.getTrebleGain()));
                }

                persistSettings(
                  SbxSoundProfileEqualizerSettings.EQPreset.fromId(position) == SbxSoundProfileEqualizerSettings.EQPreset.CUSTOM);
                // The first callback after the adapter is attached reports the initial selection,
                // not a user choice, so saveChanges waits until spinnerReady is true. After a
                // revert, skipNextSave suppresses exactly one call.
                if (spinnerReady)
                {
                  if (!skipNextSave)
                      saveChanges();
                  else
                      skipNextSave = false;
                }
              }
              else
              {
                if (skipNextSave)
                    skipNextSave = false;
              }
              spinnerReady = true;
            }
            catch (NullPointerException e)
            {
              e.printStackTrace();
            }
            catch (SbxSoundExpProfileSettingsManager.ProfileNotFoundException e)
            {
              e.printStackTrace();
            }
            catch (SbxSoundExpProfileSettingsManager.SoundSettingsNotSupportedException e)
            {
              e.printStackTrace();
            }
          }

          @Override
          public void onNothingSelected(AdapterView<?> parent)
          {
          }
        });
    }

    if (this.revertButton != null)
    {
      revertButton.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            revertToSaved();
          }
        });
    }

    // Second load, run after every listener is wired, so the values pushed into the views here are
    // the ones the screen shows.
    try
    {
      settingsManager = (SbxSoundExpProfileSettingsManager)SbxSoundExpProfileManager.getInstance(deviceManager,
        getActivity()).getManager(SbxSoundExpProfileManager.ManagerType.SOUND_SETTINGS);
      SbxSoundExpProfileSettings profileSettings = settingsManager.getSoundSetting(profile.getName(),
        SbxSoundExpProfileSettings.SbxSoundSettingType.EQUALIZER, (int)device.ACTIVE_OUTPUT_SOURCE_MASK);

      currentSettings = new SbxSoundProfileEqualizerSettings();
      currentSettings.copyFrom(profileSettings.getEqualizerSettings());
      SbxSoundProfileEqualizerSettings existingSettings = profileSettings.getEqualizerSettings();
      if (existingSettings != null)
      {
        SbxSoundProfileEqualizerSettings.EQPreset preset = SbxSoundProfileEqualizerSettings.EQPreset.fromName(existingSettings.getPresetName());

        // A stored CUSTOM preset is shown as stored and written back as the CUSTOM preset and into
        // the device's custom gains. A fixed preset is shown using the manager's preset values,
        // which also become savedSettings, while currentSettings keeps the stored copy.
        if (preset == SbxSoundProfileEqualizerSettings.EQPreset.CUSTOM)
        {
          SbxSoundProfileEqualizerSettings.EQPreset presetType = SbxSoundProfileEqualizerSettings.EQPreset.fromName(currentSettings.getPresetName());
          Log.debug(tag, "setValues for CUSTOM EQ, preset name: " + currentSettings.getPresetName() + ", preset value: " + presetType.getId());
          applySettingsToViews(currentSettings);

          settingsManager.saveEqPreset(SbxSoundProfileEqualizerSettings.EQPreset.CUSTOM, currentSettings);
          device.customEQGains = currentSettings.getEQGains();
        }
        else
        {
          SbxSoundProfileEqualizerSettings newSettings = settingsManager.getEqPresetSettings(preset);
          SbxSoundProfileEqualizerSettings.EQPreset presetType = SbxSoundProfileEqualizerSettings.EQPreset.fromName(newSettings.getPresetName());
          Log.debug(tag, "setValues for PRESET EQ, preset name: " + newSettings.getPresetName() + ", preset value: " + presetType.getId());
          applySettingsToViews(newSettings);
          savedSettings = newSettings;
        }
      }
    }
    catch (NullPointerException e)
    {
      e.printStackTrace();
    }
    catch (SbxSoundExpProfileSettingsManager.ProfileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (SbxSoundExpProfileSettingsManager.SoundSettingsNotSupportedException e)
    {
      e.printStackTrace();
    }

    if (useSupportFragment)
    {
      // The now-playing toolbar's menu is captured here, before onCreateOptionsMenu clears and
      // refills it.
      if (nowPlayingToolbar != null)
      {
        toolbarMenu = nowPlayingToolbar.getMenu();
      }
      setHasOptionsMenu(true);
    }
    firstRun = false;
    restoringState = false;
  }

  @Override
  public void onConfigurationChanged(android.content.res.Configuration newConfig)
  {
    Log.info(tag, "[onConfigurationChanged]");
    super.onConfigurationChanged(newConfig);
    updateOrientation();
  }

  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    Log.info(tag, "[onContextItemSelected]");
    if (item == null)
        return false;

    int id = item.getItemId();

    return false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    Log.info(tag, "[onCreate]");
    super.onCreate(savedInstanceState);

    // The application context is kept for resource lookups in the non-support setup and released
    // in onDestroy.
    appContext = getActivity().getApplicationContext();

    // Both views belong to the activity's layout, not this fragment's, so either may be null;
    // later code checks them before use.
    nowPlayingToolbar = (Toolbar)getActivity().findViewById(R.id.nowplaying_toolbar);
    slidingPanel = (SlidingUpPanelLayout)getActivity().findViewById(R.id.sliding_layout);

    android.util.DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

    int width = dm.widthPixels;
    int height = dm.heightPixels;

    Log.debug(tag, "[onCreate] metrics " + dm.widthPixels + "x" + dm.heightPixels);

    android.content.res.Configuration config = getContext().getResources().getConfiguration();

    int smallestScreenWidth = TypedValue.complexToDimensionPixelSize(config.screenWidthDp, getContext().getResources().getDisplayMetrics());
    int requiredHeight = TypedValue.complexToDimensionPixelSize(config.screenHeightDp, getContext().getResources().getDisplayMetrics());
    Log.debug(tag, "[onCreate] sw" + config.smallestScreenWidthDp + " " + config.screenWidthDp + "x" + config.screenHeightDp);

    // Fills orientation, windowWidth and windowHeight before any view exists.
    updateOrientation();

    Log.debug(tag, "[onCreate] Window screensize " + windowWidth + "x" + windowHeight);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
  {
    Log.info(tag, "[onCreateContextMenu]");
    try
    {
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
      if (view == null)
      {
        Log.e(tag, "[onCreateContextMenu] invalid item.");
        return;
      }
    }
    catch (ClassCastException e)
    {
      Log.warn(tag, "bad menuInfo", e);
      return;
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
  {
    // super receives a null inflater; only this method inflates the revert menu.
    super.onCreateOptionsMenu(menu, null);

    // Clearing first stops the shared toolbar from collecting duplicate items each time the menu
    // is rebuilt, for example after enterEditMode invalidates it.
    if (toolbarMenu != null)
        toolbarMenu.clear();

    // With the sliding panel expanded or anchored, the revert item goes into the now-playing
    // toolbar and this fragment handles its clicks. Otherwise it goes into the normal options
    // menu.
    if (slidingPanel != null
      && (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED))
    {
      if (nowPlayingToolbar != null)
      {
        if (toolbarMenu != null)
        {
          nowPlayingToolbar.inflateMenu(R.menu.prostudio_actionmode);
          nowPlayingToolbar.setOnMenuItemClickListener(this);

          activeMenu = toolbarMenu;
        }
      }
    }
    else
    {
      if (menu != null)
      {
        inflater.inflate(R.menu.prostudio_actionmode, menu);
        activeMenu = menu;
      }
    }

    // Runs the visibility logic at once so the revert item matches editMode.
    if (activeMenu != null)
        onPrepareOptionsMenu(activeMenu);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    Log.info(tag, "[onCreateView]");
    View view = null;
    if (useSupportFragment)
    {
      parentView = null;
      view = inflater.inflate(R.layout.fragment_equalizer, container, false);
    }
    else
    {
      parentView = container;
      view = inflater.inflate(R.layout.fragment_equalizer, container, false);
    }
    return view;
  }

  @Override
  public void onDestroy()
  {
    exitEditMode();
    parentView = null;
    
    appContext = null;
    
    Log.info(tag, "[onDestroy]");
    if (useSupportFragment)
        super.onDestroy();
  }

  @Override
  public void onDestroyView()
  {
    Log.info(tag, "[onDestroyView]");
    super.onDestroyView();
  }

  @Override
  public void onDetach()
  {
    Log.info(tag, "[onDetach]");
    super.onDetach();
  }

  @Override
  public boolean onMenuItemClick(MenuItem item)
  {
    Boolean handled = handleMenuItem(item);
    return handled != null ? handled : true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    Boolean handled = handleMenuItem(item);
    return handled != null ? handled : super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause()
  {
    Log.info(tag, "[onPause]");
    if (useSupportFragment)
        super.onPause();

    exitEditMode();

    unregisterSettingsReceiver();

    this.graphChanged = false;
    this.bassChanged = false;
    this.trebleChanged = false;

    // Removes this fragment's items from the shared now-playing toolbar.
    if (toolbarMenu != null)
        toolbarMenu.clear();
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu)
  {
    super.onPrepareOptionsMenu(menu);

    if (slidingPanel != null
      && (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED))
    {
      if (this.nowPlayingToolbar != null)
      {
        if (this.toolbarMenu != null)
        {
          if (editMode)
          {
            revertMenuItem = toolbarMenu.findItem(R.id.prostudio_revert);
            if (revertMenuItem != null)
                revertMenuItem.setVisible(true);
          }
          else
          {
            revertMenuItem = toolbarMenu.findItem(R.id.prostudio_revert);
            if (revertMenuItem != null)
                revertMenuItem.setVisible(false);
          }
        }
      }
    }
    else
    {
      if (menu != null)
      {
        if (editMode)
        {
          revertMenuItem = menu.findItem(R.id.prostudio_revert);
          if (revertMenuItem != null)
              revertMenuItem.setVisible(true);
        }
        else
        {
          revertMenuItem = menu.findItem(R.id.prostudio_revert);
          if (revertMenuItem != null)
              revertMenuItem.setVisible(false);
        }
      }
    }
  }

  @Override
  public void onResume()
  {
    Log.info(tag, "[onResume]");
    if (useSupportFragment)
        super.onResume();

    registerSettingsReceiver();

    try
    {
      // Any failure, including an application context that is not SbxApplication, is printed and
      // ignored.
      com.fennolor.apps.sbconnect.AnalyticsUtils.sendScreenUsage(((SbxApplication)getActivity().getApplicationContext()), "EQ and Voicing");
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }

    if (handler != null)
    {
      handler.removeMessages(MSG_FADE_OVERLAY_OPAQUE);
      handler.removeMessages(MSG_FADE_OVERLAY_TRANSPARENT);
      handler.sendEmptyMessage(MSG_FADE_OVERLAY_OPAQUE);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    outState.putBoolean("actionmode", actionMode != null);
    outState.putBoolean("editmode", editMode);

    Log.info(tag, "[onSaveInstanceState]");
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onStart()
  {
    Log.info(tag, "[onStart]");
    if (useSupportFragment)
        super.onStart();
  }

  @Override
  public void onStop()
  {
    Log.info(tag, "[onStop]");
    if (useSupportFragment)
        super.onStop();

    if (handler != null)
    {
      // Codes 0 to 3 cover every message the handler handles, so no fade step runs after stop.
      for (int i = 0; i < 4; ++i)
          handler.removeMessages(i);
    }

    exitEditMode();
  }
}
