/*
 * Hosts an audio-effect editing screen: a graphic EQ with linked bass and treble sliders, a preset
 * spinner, a voicing grid and three dials that each snap to one of three levels, all editing one
 * SoundProfileEffectData working copy. onActivityCreated loads the saved profile into
 * storedEffectData and copies it into currentEffectData. It mirrors both into static fields of
 * SbxCardsManager.SbxProfileMainCards so a recreated fragment can restore them, then looks up the
 * views, installs every listener, binds the data and builds a one-page pager. Each control writes
 * into currentEffectData and sets pendingSave, and release handlers call saveEffects, which stores
 * the data as the custom PersonalSound profile and applies it. revertToProfile returns to
 * storedEffectData, a REFRESH_VIEW broadcast registered in onResume and removed in onPause reloads
 * the data when no save is pending, and a Handler fades the EQ overlay.
 */
package com.fennolor.apps.sbconnect;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennolor.apps.sbconnect.widget.DialSeekBarView;
import com.fennolor.apps.sbconnect.widget.EQView;
import com.fennolor.apps.sbconnect.widget.PagerSlidingTabStrip;
import com.fennolor.apps.sbconnect.widget.SlideSeekBarView;
import com.fennolor.apps.sbconnect.widget.ViewPagerChild;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.effectdata.SoundProfileEffectData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

// *************************************************
// Class: ProStudioFragment
// *************************************************
public class ProStudioFragment extends Fragment {
    private static final String TAG = "SBConnect.ProStudioFragment";

    /**
     * Two-column grid manager for the voicing list; showVoicingList and refreshVoicingList replace
     * it with a fresh instance each time they rebuild the list, so it never carries state between
     * rebuilds.
     */
    private GridLayoutManager voicingLayoutManager;
    /**
     * Layout flags set in onActivityCreated. When embedded on API 13 or later, a smallest screen
     * width of 600dp or more sets tabletPortrait or tabletLandscape by orientation, otherwise
     * compactLayout. Only the two tablet flags are read in this class, where they narrow the
     * minimum tab width to three fifths in initDataSource.
     */
    private boolean tabletLandscape = false;
    private boolean tabletPortrait = false;
    private boolean compactLayout = true;
    /**
     * Device manager and current device are fetched again in onActivityCreated and onResume;
     * refreshVoicingList, revertToProfile and the fresh-load path read device fields directly, so
     * they depend on device being non-null by then.
     */
    private SbxDeviceManager deviceManager = null;
    private SbxDevice device = null;
    /**
     * Guards registerRefreshReceiver and unregisterRefreshReceiver, so the receiver is registered
     * at most once and is only unregistered while it is registered.
     */
    private boolean receiverRegistered = false;
    /**
     * Context returned by getContext when not embedded and used to build the voicing grid and
     * adapter; onDestroy sets it back to null.
     */
    public Context context = null;
    /**
     * False until the end of onActivityCreated. While false, selectTab jumps to a page without
     * smooth scrolling and the select*Tab methods run even when the page is already current.
     */
    private boolean activityReady = false;
    /**
     * Chooses between two ways of running: true means a normal child Fragment (super lifecycle
     * calls, getView lookups, toolbar edit mode); false means driven inside a host container
     * (hostView lookups, an animated revert frame, alternate drawables and spinner popup height).
     */
    private boolean embedded = true;
    /**
     * Container passed to onCreateView when not embedded; onActivityCreated looks up every child
     * view through it instead of getView.
     */
    private View hostView = null;
    /**
     * Index into SbxProfileMainCards.titleList used for the screen title; saved as "position" and
     * read back in onActivityCreated.
     */
    private int position = 0;
    private Fragment fragment = null;
    private boolean multiWindow = false;
    /**
     * Both flags describe the onActivityCreated pass: restoreInProgress is true only while
     * rebuilding from a saved Bundle, initialLoad only on a fresh load, and both are false once
     * that method returns.
     */
    private boolean initialLoad = true;
    private boolean restoreInProgress = false;
    /**
     * Window size in pixels as filled in by updateOrientation; initDataSource uses two thirds of
     * screenWidth as the container width in landscape and all of it in portrait.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Last orientation stored by updateOrientation; -1 equals neither landscape nor portrait, so
     * the first call never reports it as unchanged.
     */
    private int orientation = -1;
    private Menu optionsMenu = null;
    /**
     * ActionMode reference: read here only for the saved "actionmode" flag, and cleared by
     * ProStudioActionModeHandler.onDestroyActionMode, which then notifies the listener.
     */
    private ActionMode actionMode = null;
    private ProStudioActionModeHandler actionModeHandler = null;
    /**
     * True after showRevert and until hideRevert; it controls whether the revert item is visible
     * on the toolbar or in the options menu, chooses the title shown after load, and is saved as
     * "editmode".
     */
    private boolean editMode = false;
    /**
     * Toolbar found two parents above this fragment's view when embedded; while it is null the
     * revert item is shown and hidden through the regular options menu instead.
     */
    private Toolbar toolbar = null;
    private ImageView tabStripBackground = null;
    private PagerSlidingTabStrip tabStrip = null;
    private ViewPagerChild viewPager = null;
    /**
     * Adapter and page-change listener are both recreated by initDataSource each time it rebuilds
     * the pager.
     */
    private ViewPagerAdapter pagerAdapter = null;
    private ViewPagerOnPageChangeListener pageChangeListener = null;
    /**
     * The two sub-page views; showEqSubPage dims one of them to 0.2 alpha and shows the other
     * fully, and eqSubMode records which one is dimmed.
     */
    private View eqSub1View = null;
    private View eqSub2View = null;
    /**
     * Page views that already live in the fragment's layout; ViewPagerAdapter hands these out by
     * position instead of inflating new pages.
     */
    private LinearLayout eqTabPage = null;
    private FrameLayout crystalizerTabPage = null;
    private FrameLayout surroundTabPage = null;
    private FrameLayout dialogPlusTabPage = null;
    /**
     * Bass and treble sliders: progress is the gain doubled when EQView.USE_HALF_STEP is set, else
     * the gain itself, and values read back from them are clamped to plus or minus EQView.MAXGAIN.
     */
    private SlideSeekBarView bassSlider = null;
    private SlideSeekBarView trebleSlider = null;
    /**
     * Min and max labels of both sliders; their alpha follows overlayAlpha, so they fade together
     * with the EQ overlay driven by handler messages 2 and 3.
     */
    private TextView bassMinText = null;
    private TextView bassMaxText = null;
    private TextView trebleMinText = null;
    private TextView trebleMaxText = null;
    /**
     * Three dials whose drags are quantized into level 0, 1 or 2 and written to reverbMix,
     * bassGain and chorusDepth of currentEffectData respectively.
     */
    private DialSeekBarView crystalizerDial = null;
    private DialSeekBarView surroundDial = null;
    private DialSeekBarView dialogPlusDial = null;
    private ImageView crystalizerIcon = null;
    private ImageView surroundIcon = null;
    private ImageView dialogPlusIcon = null;
    /**
     * Value texts show the slider gain or the dial level digit; the label views show the string
     * resource that matches the dial level 0, 1 or 2.
     */
    private TextView bassValueText = null;
    private TextView trebleValueText = null;
    private TextView crystalizerValueText = null;
    private TextView crystalizerLabel = null;
    private TextView surroundValueText = null;
    private TextView surroundLabel = null;
    private TextView dialogPlusValueText = null;
    private TextView dialogPlusLabel = null;
    private EQView eqView = null;
    /**
     * Preset spinner and its adapter over SbxEqualizer.labels; bindEffectData reattaches the
     * adapter and selects the index found for presetName.
     */
    private Spinner presetSpinner = null;
    private ArrayAdapter<String> presetAdapter = null;
    /**
     * Revert frame and button used in the hosted form; showRevert animates the frame in and
     * hideRevert ends any running animation and hides it.
     */
    private View revertFrame = null;
    private Button revertButton = null;
    /**
     * Set by every control change and by voicing or preset selection; saveEffects writes only
     * while it is true and clears it at the end, and the refresh receiver skips reloading while it
     * is set so an edit still waiting to be saved is not replaced by stored data.
     */
    private boolean pendingSave = false;
    private RecyclerView voicingList = null;
    private VoicingAdapter voicingAdapter = null;
    /**
     * Voicing index last chosen in the grid; onBindViewHolder also copies eqType into it whenever
     * the data is tuned and eqType lies in 0–63, and applyVoicingPreset writes it into eqType.
     */
    private int selectedVoicing = 0;
    /**
     * 0 until the first showEqSubPage call, then 1 or 2; showVoicingList returns without doing
     * anything while it is 1.
     */
    private int eqSubMode = 0;
    /**
     * Change flags set by the EQ graph, the preset spinner and the sliders respectively; revert,
     * reload and onPause clear all three.
     */
    private boolean eqChanged = false;
    private boolean bassChanged = false;
    private boolean trebleChanged = false;
    /**
     * Running animations; each is ended before a tab selection or a new revert animation, using
     * isStarted on API 14 and later and isRunning below that.
     */
    private AnimatorSet tabAnimator = null;
    private AnimatorSet revertAnimator = null;
    private ArrayList<Button> buttonList = new ArrayList<Button>();
    /**
     * currentTab is the page index 0–3 last made primary, previousTab receives the old index on
     * each non-forced switch, and tabCount is the page count reported by ViewPagerAdapter, which
     * initDataSource sets to 1.
     */
    private int currentTab = 0;
    private int previousTab = 3;
    private int tabCount = 4;

    // For data binding
    private SoundProfileEffectData storedEffectData = null;
    /**
     * currentEffectData is the working copy every control edits, while storedEffectData above is
     * the profile loaded at start and the baseline revertToProfile returns to. The working copy's
     * profileName is blanked after each copy so saveEffects can tell fresh data from data it
     * already saved as PersonalSound.
     */
    private SoundProfileEffectData currentEffectData = null;
    /**
     * Copy of the PersonalSound profile as it was at load; revertToProfile writes it back to
     * custom slot 0 when the stored profile is a different one.
     */
    private SoundProfileEffectData personalSoundEffectData = null;
    /**
     * Key under which the custom profile and custom EQ gains are stored in preferences; set from
     * device.name on a fresh load and restored from selectedProfileKey after recreation.
     */
    private String deviceName = "";
    /**
     * Alpha shared by the EQ overlay and the four min/max labels; message 2 sets it to 1 and
     * message 3 lowers it by one step at a time.
     */
    private float overlayAlpha = 0.0f;
    /**
     * Latest custom graph EQ gains, sized by BassTreble.bandCount; graph and slider changes
     * replace and persist it, and choosing the CustomEQ preset reloads it from preferences.
     */
    private float[] customGains = new float[BassTreble.bandCount];

    /**
     * Receives title changes and the end of action mode; it may be null, and every call through it
     * is guarded.
     */
    private ProStudioFragmentListener listener = null;

    /**
     * Handler bound to the thread that creates the fragment; onStop and onDestroy remove message
     * codes 0 through 5, which covers every code handled here.
     */
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 rebuilds the pager and tab strip, message 2 shows the EQ overlay at full
            // strength, and message 3 fades it by one step and reschedules itself.
            switch (msg.what) {
            case 1:
                Log.info(TAG, "[MSG_INIT_DATASOURCE]");
                initDataSource(false);
                break;

            case 2:
                try {
                    // Full opacity; touch-down handlers post this message after removing 2 and 3,
                    // so a fade in progress stops at once and the overlay reappears fully.
                    overlayAlpha = 1.0f;
                    if (eqView != null) {
                        eqView.setOverlayAlpha(overlayAlpha);
                    }
                    if (bassMinText != null)
                        bassMinText.setAlpha(overlayAlpha);
                    if (bassMaxText != null)
                        bassMaxText.setAlpha(overlayAlpha);
                    if (trebleMinText != null)
                        trebleMinText.setAlpha(overlayAlpha);
                    if (trebleMaxText != null)
                        trebleMaxText.setAlpha(overlayAlpha);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 3:
                try {
                    // Each step subtracts 0.05 and clamps to the range 0 to 1; from 1.0 about
                    // twenty steps reach 0, so with the 200 ms spacing below a fade lasts roughly
                    // four seconds after its first step, which onTouchUp posts one second after
                    // release.
                    overlayAlpha = overlayAlpha - .05f;
                    if (overlayAlpha > 1.0f) {
                        overlayAlpha = 1.0f;
                    } else if (overlayAlpha < 0.0f) {
                        overlayAlpha = 0.0f;
                    }
                    if (eqView != null) {
                        eqView.setOverlayAlpha(overlayAlpha);
                    }
                    if (bassMinText != null)
                        bassMinText.setAlpha(overlayAlpha);
                    if (bassMaxText != null)
                        bassMaxText.setAlpha(overlayAlpha);
                    if (trebleMinText != null)
                        trebleMinText.setAlpha(overlayAlpha);
                    if (trebleMaxText != null)
                        trebleMaxText.setAlpha(overlayAlpha);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reschedules only while the overlay is still visible; removing any queued step
                // first keeps at most one pending fade step.
                if (overlayAlpha > 0.0f) {
                    removeMessages(3);
                    sendEmptyMessageDelayed(3, 200);
                }
                break;

            default:
                break;
            }
        }
    };

    // *************************************************
    // Method: initDataSource
    // *************************************************
    private void initDataSource(boolean initial) {

        // Rebuilds the pager with a fresh ViewPagerAdapter, sizes and binds the tab strip, then
        // hides the strip when there is at most one page. Runs from onActivityCreated after
        // bindEffectData and from handler message 1, and needs the view references looked up
        // first.
        Log.debug(TAG, "[initDataSource]");

        // Update tabstrip
        if (viewPager != null) {

            // A single page is shown: ViewPagerAdapter.getCount returns this value, so only
            // position 0, the EQ page, is instantiated, and the tab-count check further down hides
            // the strip.
            tabCount = 1;

            viewPager.setChildMode(false);
            viewPager.setOffscreenPageLimit(tabCount);

            pagerAdapter = new ViewPagerAdapter();
            viewPager.setAdapter(pagerAdapter);

            // Both branches compute a container width and set the strip's minimum tab width to
            // that width divided by tabCount; the embedded branch derives the width from the
            // screen size, the other from the view hierarchy.
            if (embedded) {
                if (tabStrip != null) {
                    // Update minimum tab width
                    viewPager.getWidth();
                    int containerWidth;
                    if (embedded) {
                        // Landscape takes two thirds of the screen width and portrait all of it;
                        // for example, a 1920-pixel landscape width gives 1280.
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            containerWidth = (screenWidth * 2) / 3;
                        } else {
                            containerWidth = (screenWidth);
                        }
                    } else {
                        containerWidth = (int) Utils.dpToPx(410);
                        try {
                            View parent = viewPager;
                            while (parent != null) {
                                if (parent.getParent() instanceof View) {
                                    parent = (View) parent.getParent();
                                    if (parent != null) {
                                        int parentWidth = parent.getWidth();
                                        if (parentWidth > 0) {
                                            containerWidth = parentWidth;
                                            break;
                                        }
                                    }
                                } else {
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Tablets narrow the tabs to three fifths of the container: 1280 becomes 768,
                    // and dividing by a tabCount of 1 leaves a 768-pixel minimum tab width.
                    if (containerWidth > 0) {
                        int minTabWidth = containerWidth;
                        if ((tabletLandscape) || (tabletPortrait)) {
                            minTabWidth = (containerWidth * 3) / 5;
                        }
                        tabStrip.setTabMinWidth(((minTabWidth * 1) / tabCount));
                    }

                    // A fresh listener and setViewPager bind the strip to the adapter just
                    // installed on the pager.
                    pageChangeListener = new ViewPagerOnPageChangeListener();
                    tabStrip.setOnPageChangeListener(pageChangeListener);
                    tabStrip.setViewPager(viewPager);
                }
            } else {
                if (tabStrip != null) {

                    // Update minimum tab width
                    viewPager.getWidth();
                    int containerWidth;
                    if (embedded) {
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            containerWidth = (screenWidth * 2) / 3;
                        } else {
                            containerWidth = (screenWidth);
                        }
                    } else {
                        // Hosted form: starts from 410dp and walks up the parent chain, taking the
                        // first ancestor whose width is positive; an exception during the walk
                        // keeps the width found so far.
                        containerWidth = (int) Utils.dpToPx(410);
                        try {
                            View parent = viewPager;
                            while (parent != null) {
                                if (parent.getParent() instanceof View) {
                                    parent = (View) parent.getParent();
                                    if (parent != null) {
                                        int parentWidth = parent.getWidth();
                                        if (parentWidth > 0) {
                                            containerWidth = parentWidth;
                                            break;
                                        }
                                    }
                                } else {
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (containerWidth > 0) {
                        int minTabWidth = containerWidth;
                        if ((tabletLandscape) || (tabletPortrait)) {
                            minTabWidth = (containerWidth * 3) / 5;
                        }
                        tabStrip.setTabMinWidth(((minTabWidth * 1) / tabCount));
                    }

                    pageChangeListener = new ViewPagerOnPageChangeListener();
                    tabStrip.setOnPageChangeListener(pageChangeListener);
                    tabStrip.setViewPager(viewPager);
                }
            }

            // One page or fewer: the strip is hidden and its reference dropped, so the
            // notifyPageTabsChanged calls in the select*Tab methods are skipped from then on, and
            // the pager fills its parent with no top margin.
            if (tabCount <= 1) {
                if (tabStrip != null) {
                    tabStrip.setVisibility(View.GONE);
                    tabStrip = null;
                }
                if (tabStripBackground != null)
                    tabStripBackground.setVisibility(View.GONE);

                FrameLayout.LayoutParams params = null;
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                if (params != null) {
                    params.topMargin = 0;
                    viewPager.setLayoutParams(params);
                }
            } else {
                // Several pages: the strip and its background are shown and the pager is pushed
                // down 48dp so it sits below them; Utils.displayMetrics is filled first if still
                // null, ahead of the dpToPx conversion.
                if (tabStrip != null)
                    tabStrip.setVisibility(View.VISIBLE);
                if (tabStripBackground != null)
                    tabStripBackground.setVisibility(View.VISIBLE);

                FrameLayout.LayoutParams params = null;
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                if (params != null) {

                    if (Utils.displayMetrics == null)
                        Utils.displayMetrics = getResources().getDisplayMetrics();

                    params.topMargin = (int) Utils.dpToPx(48);
                    viewPager.setLayoutParams(params);
                }
            }
        }

    }

    // *************************************************
    // Method: bindEffectData
    // *************************************************
    private void bindEffectData(SoundProfileEffectData data) {
        // Bass slider
        if (bassSlider != null) {
            // Pushes effect data into every control. The sliders and their texts read
            // currentEffectData while the dials, the graph and the spinner read the argument, and
            // every caller in this class passes currentEffectData. Slider progress is the gain
            // doubled under USE_HALF_STEP, so a highShelf of 3.5 gives progress 7, and the value
            // text shows the rounded gain.
            Log.info(TAG, "SetValue mCurEffectData.mBassGain " + currentEffectData.highShelf);

            if (EQView.USE_HALF_STEP) {
                bassSlider.setProgress(Utils.roundToInt(currentEffectData.highShelf * 2.0f));
            } else {
                bassSlider.setProgress(Utils.roundToIntFine(currentEffectData.highShelf));
            }

            if (bassValueText != null) {
                // Set value
                bassValueText.setText(Utils.roundToString(currentEffectData.highShelf));
            }
        }

        // Treble slider
        if (trebleSlider != null) {
            Log.info(TAG, "SetValue mCurEffectData.mTrebleGain " + currentEffectData.presence);

            if (EQView.USE_HALF_STEP) {
                trebleSlider.setProgress(Utils.roundToInt(currentEffectData.presence * 2.0f));
            } else {
                trebleSlider.setProgress(Utils.roundToIntFine(currentEffectData.presence));
            }

            if (trebleValueText != null) {
                // Set value
                trebleValueText.setText(Utils.roundToString(currentEffectData.presence));
            }
        }

        if (crystalizerDial != null) {
            // Crystalizer: reverbMix is scaled to 0–100; the dial snaps to 0 below 65, 50 below
            // 80, else 100, while color, digit and label use 33 and 66 as cut points. A drag
            // stores 0, 0.65 or 0.8: 0.65 gives 65, so the dial sits at 50 with digit 1, and 0.8
            // gives 80, so it sits at 100 with digit 2.
            float dialProgress = data.reverbMix * 100f;
            float dialMax = data.reverbMix * 100f;
            float dialMin = data.reverbMix * 100f;
            if (dialProgress < 65.0f) {
                dialMin = 0.0f;
                dialMax = 0.0f;
            } else if (dialProgress < 80f) {
                dialMin = 50.0f;
                dialMax = 50.0f;
            } else {
                dialMin = 100.0f;
                dialMax = 100.0f;
            }
            crystalizerDial.setProgress((int) dialMax, (int) dialMin, false);

            if (crystalizerValueText != null) {
                if (dialProgress < 33.0f) {
                    if (crystalizerDial != null)
                        crystalizerDial.setColor(0xFF25A5A7);
                    crystalizerValueText.setText("0");
                    if (crystalizerLabel != null)
                        crystalizerLabel.setText(R.string.crystalizer_0);
                } else if (dialProgress < 66.0f) {
                    if (crystalizerDial != null)
                        crystalizerDial.setColor(0xFF2ABCBE);
                    crystalizerValueText.setText("1");
                    if (crystalizerLabel != null)
                        crystalizerLabel.setText(R.string.crystalizer_1);
                } else {
                    if (crystalizerDial != null)
                        crystalizerDial.setColor(0xFF30D4D7);
                    crystalizerValueText.setText("2");
                    if (crystalizerLabel != null)
                        crystalizerLabel.setText(R.string.crystalizer_2);
                }
            }
        }

        if (surroundDial != null) {
            // Surround: bassGain, stored by a drag as 0, 0.33 or 0.66, is scaled by 100 and both
            // the dial position and the digit use 33 and 66 as cut points; 0.33 gives 33, dial 50
            // and digit 1, while 0.66 gives 66, dial 100 and digit 2.
            float dialProgress = data.bassGain * 100f;
            float dialMax = data.bassGain * 100f;
            float dialMin = data.bassGain * 100f;
            if (dialProgress < 33.0f) {
                dialMin = 0.0f;
                dialMax = 0.0f;
            } else if (dialProgress < 66f) {
                dialMin = 50.0f;
                dialMax = 50.0f;
            } else {
                dialMin = 100.0f;
                dialMax = 100.0f;
            }
            surroundDial.setProgress((int) dialMax, (int) dialMin, false);

            if (surroundValueText != null) {
                if (dialProgress < 33.0f) {
                    if (surroundDial != null)
                        surroundDial.setColor(0xFF25A5A7);
                    surroundValueText.setText("0");
                    if (surroundLabel != null)
                        surroundLabel.setText(R.string.surround_0);
                } else if (dialProgress < 66.0f) {
                    if (surroundDial != null)
                        surroundDial.setColor(0xFF2ABCBE);
                    surroundValueText.setText("1");
                    if (surroundLabel != null)
                        surroundLabel.setText(R.string.surround_1);
                } else {
                    if (surroundDial != null)
                        surroundDial.setColor(0xFF30D4D7);
                    surroundValueText.setText("2");
                    if (surroundLabel != null)
                        surroundLabel.setText(R.string.surround_2);
                }
            }
        }

        if (dialogPlusDial != null) {
            // Dialog plus: chorusDepth, stored by a drag as 0, 0.5 or 1, uses 50 and 100 as cut
            // points for both dial and digit, so 0.5 places the dial at 50 with digit 1 and 1.0
            // places it at 100 with digit 2.
            float dialProgress = data.chorusDepth * 100f;
            float dialMax = data.chorusDepth * 100f;
            float dialMin = data.chorusDepth * 100f;
            if (dialProgress < 50.0f) {
                dialMin = 0.0f;
                dialMax = 0.0f;
            } else if (dialProgress < 100f) {
                dialMin = 50.0f;
                dialMax = 50.0f;
            } else {
                dialMin = 100.0f;
                dialMax = 100.0f;
            }
            dialogPlusDial.setProgress((int) dialMax, (int) dialMin, false);

            if (dialogPlusValueText != null) {
                if (dialProgress < 50.0f) {
                    dialogPlusDial.setColor(0xFF00628C);
                    dialogPlusValueText.setText("0");
                    if (dialogPlusLabel != null)
                        dialogPlusLabel.setText(R.string.dialogplus_0);
                } else if (dialProgress < 100.0f) {
                    dialogPlusDial.setColor(0xFF0086BF);
                    dialogPlusValueText.setText("1");
                    if (dialogPlusLabel != null)
                        dialogPlusLabel.setText(R.string.dialogplus_1);
                } else {
                    dialogPlusDial.setColor(0xFF0098D9);
                    dialogPlusValueText.setText("2");
                    if (dialogPlusLabel != null)
                        dialogPlusLabel.setText(R.string.dialogplus_2);
                }
            }
        }

        // Custom EQ view
        if (eqView != null) {
            // The graph receives the bass and treble shelf gains first and then the full bandGains
            // array; the loop after that only logs each band.
            eqView.setBassSyncGain(data.highShelf, false);
            eqView.setTrebleSyncGain(data.presence, false);

            eqView.setEQGains(data.bandGains, true);
            for (int index = 0; index < data.bandGains.length; index++) {
                Log.info(TAG, "max [mGraphEqGains] " + data.bandGains[index]);
            }
        }

        // Preset spinner
        if (presetSpinner != null) {
            // The spinner is given presetAdapter again, which onActivityCreated creates before its
            // first bind, and then the index for presetName is selected; onItemSelected compares
            // keys with presetName, so selecting the current preset marks no change.
            presetSpinner.setAdapter(presetAdapter);
            presetSpinner.setSelection(SbxEffectsManager.SbxEqualizer.findPresetIndex(getContext(), data.presetName));
        }
    }

    // *************************************************
    // Method: selectEqTab
    // *************************************************
    private void selectEqTab(boolean force) {

        // Skip if already current, unless forced
        if ((currentTab != 0) || (!activityReady) || (force)) {

            // Stop animation
            if (Build.VERSION.SDK_INT >= 14) {
                // Records page 0 as current when the pager makes it primary. It acts when the page
                // differs, before activityReady, or when forced; a forced call refreshes the strip
                // without touching currentTab or previousTab. Any running tab animation is ended
                // first so it cannot finish on the new tab.
                if ((tabAnimator != null) && (tabAnimator.isStarted()))
                    tabAnimator.end();
            } else {
                if ((tabAnimator != null) && (tabAnimator.isRunning()))
                    tabAnimator.end();
            }

            if (!force) {
                previousTab = currentTab;
                currentTab = 0;
            }

            if (tabStrip != null) {
                tabStrip.notifyPageTabsChanged();
            }

        }
    }

    // *************************************************
    // Method: showEqSubPage
    // *************************************************
    private void showEqSubPage(int page) {
        // Page 1 dims eqSub1View to 0.2 and shows eqSub2View fully, page 2 does the reverse, and
        // eqSubMode records the choice; other values change nothing. refreshVoicingList picks page
        // 1 for tuned eqType 64–191 and page 2 for tuned 0–63 or untuned data.
        switch (page) {
        case 1:
            if (eqSub1View != null)
                eqSub1View.setAlpha(.2f);
            if (eqSub2View != null)
                eqSub2View.setAlpha(1.0f);

            eqSubMode = 1;
            break;
        case 2:
            if (eqSub1View != null)
                eqSub1View.setAlpha(1.0f);
            if (eqSub2View != null)
                eqSub2View.setAlpha(.2f);

            eqSubMode = 2;
            break;
        default:
            break;
        }

    }

    // *************************************************
    // Method: selectCrystalizerTab
    // *************************************************
    private void selectCrystalizerTab(boolean force) {

        // Skip if already current, unless forced
        if ((currentTab != 1) || (!activityReady) || (force)) {

            // Stop animation
            if (Build.VERSION.SDK_INT >= 14) {
                // Same steps as selectEqTab with page index 1, reached through setPrimaryItem.
                if ((tabAnimator != null) && (tabAnimator.isStarted()))
                    tabAnimator.end();
            } else {
                if ((tabAnimator != null) && (tabAnimator.isRunning()))
                    tabAnimator.end();
            }

            if (!force) {
                previousTab = currentTab;
                currentTab = 1;
            }

            if (tabStrip != null) {
                tabStrip.notifyPageTabsChanged();
            }

        }
    }

    // *************************************************
    // Method: selectSurroundTab
    // *************************************************
    private void selectSurroundTab(boolean force) {

        // Skip if already current, unless forced
        if ((currentTab != 2) || (!activityReady) || (force)) {

            // Stop animation
            if (Build.VERSION.SDK_INT >= 14) {
                // Same steps as selectEqTab with page index 2, reached through setPrimaryItem.
                if ((tabAnimator != null) && (tabAnimator.isStarted()))
                    tabAnimator.end();
            } else {
                if ((tabAnimator != null) && (tabAnimator.isRunning()))
                    tabAnimator.end();
            }

            if (!force) {
                previousTab = currentTab;
                currentTab = 2;
            }

            if (tabStrip != null) {
                tabStrip.notifyPageTabsChanged();
            }

        }
    }

    // *************************************************
    // Method: selectDialogPlusTab
    // *************************************************
    private void selectDialogPlusTab(boolean force) {

        // Skip if already current, unless forced
        if ((currentTab != 3) || (!activityReady) || (force)) {

            // Stop animation
            if (Build.VERSION.SDK_INT >= 14) {
                // Same steps as selectEqTab with page index 3, reached through setPrimaryItem.
                if ((tabAnimator != null) && (tabAnimator.isStarted()))
                    tabAnimator.end();
            } else {
                if ((tabAnimator != null) && (tabAnimator.isRunning()))
                    tabAnimator.end();
            }

            if (!force) {
                previousTab = currentTab;
                currentTab = 3;
            }

            if (tabStrip != null) {
                tabStrip.notifyPageTabsChanged();
            }

        }
    }

    // *************************************************
    // Method: registerRefreshReceiver
    // *************************************************
    private void registerRefreshReceiver() {

        // Registers on the activity for the REFRESH_VIEW action; onResume calls this and onPause
        // undoes it, and the flag stops a second registration of the same receiver across repeated
        // resumes.
        if (!receiverRegistered) {
            // Register receiver
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
            getActivity().registerReceiver(refreshReceiver, filter);
        }
        receiverRegistered = true;
    }

    // *************************************************
    // Method: unregisterRefreshReceiver
    // *************************************************
    private void unregisterRefreshReceiver() {

        // Unregisters only while registered, because unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        if (receiverRegistered)
            getActivity().unregisterReceiver(refreshReceiver);
        receiverRegistered = false;
    }

    // *************************************************
    // Field: refreshReceiver
    // *************************************************
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // REFRESH_VIEW with an UPDATE extra of 1 reloads the saved profile into the controls
            // and rebuilds the voicing grid, unless a save is pending, in which case the current
            // edit is kept. Other UPDATE values and intents without extras are ignored.
            String action = intent.getAction();

            // Broadcast for refresh
            if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW")) {
                Log.info(TAG, "ACTION_REFRESH_VIEW");

                if (intent.getExtras() != null) {
                    // getInt returns 0 when UPDATE is absent, which falls through to the ignored
                    // default case.
                    int operationmainstudio = intent.getExtras().getInt("UPDATE");
                    Log.info(TAG, "operationmainstudio " + operationmainstudio);

                    switch (operationmainstudio) {

                    case 1:
                        if (pendingSave) {
                            break;
                        }
                        reloadEffectData();
                        refreshVoicingList();
                        break;

                    default:
                        break;
                    }
                }
            }

        }
    };

    // *************************************************
    // Field: eqSub1ClickListener
    // *************************************************
    public View.OnClickListener eqSub1ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Applies selectedVoicing as the eqType through applyVoicingPreset.
            Log.debug(TAG, "[mEQSub1ClickListener]");
            applyVoicingPreset();
        }
    };

    // *************************************************
    // Field: eqSub2ClickListener
    // *************************************************
    public View.OnClickListener eqSub2ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Calls showVoicingList, which saves the current preset as a tuned EQ unless eqSubMode
            // is already 1.
            Log.debug(TAG, "[mEQSub2ClickListener]");
            showVoicingList();
        }
    };

    // *************************************************
    // Method: revertToProfile
    // *************************************************
    private void revertToProfile() {

        // Returns to storedEffectData. If that profile is PersonalSound, the stored data itself is
        // written to custom slot 0 and PersonalSound is reselected and applied; otherwise slot 0
        // gets back the PersonalSound copy taken at load, and the stored profile's tag is
        // reselected and applied. Either way the working copy is reset from storedEffectData and
        // rebound, edit mode ends, and the grid and title refresh.
        if (storedEffectData != null) {
            if (storedEffectData.profileName != null) {
                Log.info(TAG, "first ");
                if (storedEffectData.profileName.equalsIgnoreCase("PersonalSound")) {
                    Log.info(TAG, "second ");

                    Log.info(TAG, "mDevice.EQ_ENABLED " + device.eqEnabled + " mPrevEffectData.mEqEnable "
                            + storedEffectData.tuned);
                    int profileIndex = 0;
                    // Restore the last saved profile

                    // Update device settings
                    PreferencesUtils.saveCustomSoundProfile(getContext(), profileIndex, deviceName, storedEffectData);

                    // Profiles and cards are reloaded after writing slot 0, then the selection is
                    // saved and applied, the same sequence saveEffects uses.
                    SbxEffectsManager.SpeakerSoundProfileEffects.initProfiles(getContext());
                    SbxCardsManager.SbxProfileMainCards.loadCards(getContext());
                    SbxCardsManager.SbxProfileMainCards.saveSelectedProfile(getContext(), "PersonalSound");
                    SbxCardsManager.SbxProfileMainCards.applyEffectByTag(getContext(), "PersonalSound");
                    SbxCardsManager.SbxProfileMainCards.applying = true;
                } else {
                    Log.info(TAG, "third");
                    // Update device settings
                    int profileIndex = 0;
                    // Puts back the PersonalSound data captured at load, replacing whatever
                    // saveEffects wrote to slot 0 during this session.
                    PreferencesUtils.saveCustomSoundProfile(getContext(), profileIndex, deviceName, personalSoundEffectData);

                    SbxEffectsManager.SpeakerSoundProfileEffects.initProfiles(getContext());
                    SbxCardsManager.SbxProfileMainCards.loadCards(getContext());
                    SbxCardsManager.SbxProfileMainCards.saveSelectedProfile(getContext(), storedEffectData.profileName);
                    SbxCardsManager.SbxProfileMainCards.applyEffectByTag(getContext(), storedEffectData.profileName);
                }
            }
        }

        Log.info(TAG, "fourth ");
        // The fresh working copy gets a blank profileName, so the next saveEffects needs a real
        // difference from storedEffectData instead of passing on the PersonalSound name;
        // savedEffect is updated so a recreated fragment restores the same object.
        currentEffectData = SbxCardsManager.SbxProfileMainCards.copyEffectData(storedEffectData);
        currentEffectData.profileName = "";
        SbxCardsManager.SbxProfileMainCards.savedEffect = currentEffectData;

        // Bind current data to UI
        bindEffectData(currentEffectData);
        // Flags are cleared after binding, so a revert never leaves a save pending or edit changes
        // marked.
        pendingSave = false;
        eqChanged = false;
        bassChanged = false;
        trebleChanged = false;

        hideRevert();
        refreshVoicingList();
        try {
            if (listener != null) {
                // titleList.get may throw for a position out of range; the catch keeps the revert
                // itself from failing on the title update.
                listener.onTitleChanged(SbxCardsManager.SbxProfileMainCards.titleList.get(position));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // *************************************************
    // Method: saveEffects
    // *************************************************
    private void saveEffects() {

        // Writes the working copy as the custom PersonalSound profile and applies it, but only
        // while pendingSave is set; callers set pendingSave first. Release handlers on every
        // control, the spinner, the voicing grid and showVoicingList all go through here.
        if (pendingSave) {

            // Without a remote connection the edit is dropped: the working copy is reset from
            // storedEffectData, rebound and a not-connected notice shown. The early return leaves
            // pendingSave unchanged.
            if (!deviceManager.isRemoteConnected()) {
                currentEffectData = SbxCardsManager.SbxProfileMainCards.copyEffectData(storedEffectData);
                currentEffectData.profileName = "";
                SbxCardsManager.SbxProfileMainCards.savedEffect = currentEffectData;

                bindEffectData(currentEffectData);

                MainActivity.showNotConnected(getActivity());
                return;
            }

            // Skip saving when the effect is unchanged from the stored profile
            if ((currentEffectData.profileName != null)
                    && (currentEffectData.profileName.equalsIgnoreCase("PersonalSound"))
                    || (!SbxCardsManager.SbxProfileMainCards.isSameEffect(currentEffectData, storedEffectData))) {

                // The condition above groups as (named PersonalSound) or (differs from
                // storedEffectData). A freshly copied working copy has a blank name and needs a
                // real difference, but once a save has renamed it PersonalSound, every later
                // pending save is written even if the data matches the stored profile again.
                Log.info(TAG, "save() mCurEffectData.mEqPresetIndex " + currentEffectData.eqType);
                for (int index = 0; index < currentEffectData.bandGains.length; index++) {
                    Log.info(TAG, "save() mCurEffectData.mGraphEqGains " + index + " " + currentEffectData.bandGains[index]);
                }
                Log.info(TAG, "save() mCurEffectData.mRoar " + currentEffectData.selectedBand);
                Log.info(TAG, "save() mCurEffectData.mEqEnable " + currentEffectData.tuned);
                Log.info(TAG, "save() mEffectDataDeviceName " + deviceName);

                // Renaming marks the working copy as already saved, which makes the first part of
                // the condition above true from now on.
                currentEffectData.profileName = "PersonalSound";

                // Save current effect data
                PreferencesUtils.saveCustomSoundProfile(getContext(), 0, deviceName, currentEffectData);

                // Profiles and cards are reloaded from the saved preferences, then PersonalSound
                // is selected and applied and applying is set.
                SbxEffectsManager.SpeakerSoundProfileEffects.initProfiles(getContext());
                SbxCardsManager.SbxProfileMainCards.loadCards(getContext());
                SbxCardsManager.SbxProfileMainCards.saveSelectedProfile(getContext(), "PersonalSound");
                SbxCardsManager.SbxProfileMainCards.applyEffectByTag(getContext(), "PersonalSound");
                SbxCardsManager.SbxProfileMainCards.applying = true;

                // Edit mode follows every written save: the toolbar revert item when embedded, the
                // animated revert frame otherwise.
                showRevert();

                try {
                    // eqType 0–63 is reported as voicing usage and 64–191 as EQ usage; any other
                    // value sends nothing. Throwable is caught, so a failing report, including a
                    // failed cast of the application context, does not interrupt the save.
                    if ((currentEffectData.eqType >= 0) && (currentEffectData.eqType <= 63))
                        AnalyticsUtils.sendVoicingUsage((SbxApplication) getActivity().getApplicationContext(), 0);
                    else if ((currentEffectData.eqType >= 64) && (currentEffectData.eqType <= 191))
                        AnalyticsUtils.sendEqUsage((SbxApplication) getActivity().getApplicationContext(), 0);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        // Reached also when nothing differed, so a save that writes nothing still clears the
        // pending state.
        pendingSave = false;

    }

    // *************************************************
    // Method: updateOrientation
    // *************************************************
    private void updateOrientation() {

        // Check the current orientation
        Configuration configuration = getContext().getResources().getConfiguration();

        // Check for no change
        if (orientation == configuration.orientation) {
            // Records orientation and window size; an unchanged orientation is only logged, and
            // the sizes are recomputed anyway.
            Log.info(TAG, "[updateOrientation] unchanged.");
        }

        // Obtain screen size
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        // Set orientation details
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Both branches store the raw display metrics and differ only in the orientation
            // value; anything that is not landscape counts as portrait.
            Log.debug(TAG, "[updateOrientation] LANDSCAPE.");
            orientation = Configuration.ORIENTATION_LANDSCAPE;
            screenWidth = width;
            screenHeight = height;
        } else {
            Log.debug(TAG, "[updateOrientation] PORTRAIT.");
            orientation = Configuration.ORIENTATION_PORTRAIT;
            screenWidth = width;
            screenHeight = height;
        }

        // On API 13 and later the configuration's dp size replaces the metrics, converted to
        // pixels and rounded half up: 360dp at density 3.0 gives 1080.5, stored as 1080.
        if (Build.VERSION.SDK_INT >= 13) {
            // Determine real screen dimensions
            if ((configuration.screenWidthDp > 0) && (configuration.screenHeightDp > 0)) {
                screenWidth = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, configuration.screenWidthDp, metrics) + 0.5f);
                screenHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, configuration.screenHeightDp, metrics) + 0.5f);
                Log.info(TAG, "[updateOrientation] sw" + configuration.smallestScreenWidthDp + " " + configuration.screenWidthDp
                        + "x" + configuration.screenHeightDp);
            }
        }
    }

    // *************************************************
    // Method: reloadEffectData
    // *************************************************
    private void reloadEffectData() {
        // Builds a fresh working copy from the currently saved profile with a blank profileName,
        // publishes it as savedEffect, rebinds and clears all pending and change flags;
        // storedEffectData stays the profile loaded at start.
        currentEffectData = SbxCardsManager.SbxProfileMainCards.copyEffectData(SbxCardsManager.SbxProfileMainCards.getEffectDataByTag(SbxCardsManager.SbxProfileMainCards.getSavedProfileKey(getContext())));
        currentEffectData.profileName = "";
        SbxCardsManager.SbxProfileMainCards.savedEffect = currentEffectData;

        // Bind current data to UI
        bindEffectData(currentEffectData);
        pendingSave = false;
        eqChanged = false;
        bassChanged = false;
        trebleChanged = false;
    }

    // *************************************************
    // Method: applyVoicingPreset
    // *************************************************
    private void applyVoicingPreset() {

        // Apply voicing preset to eq
        currentEffectData.eqType = selectedVoicing;
        // Writes selectedVoicing into eqType and marks a pending save. Only eqType 0–3 are marked
        // tuned and saved at once; any other index stays pending until a later save. Example:
        // selectedVoicing 2 sets eqType 2 and tuned, saveEffects reports voicing usage since 2
        // lies in 0–63, and refreshVoicingList then shows sub-page 2.
        pendingSave = true;

        // Set list selected item
        if (voicingAdapter != null)
            voicingAdapter.notifyDataSetChanged();

        switch (currentEffectData.eqType) {
        case 0:
            currentEffectData.tuned = true;
            saveEffects();

            break;
        case 1:
            currentEffectData.tuned = true;
            saveEffects();

            break;
        case 2:
            currentEffectData.tuned = true;
            saveEffects();

            break;
        case 3:
            currentEffectData.tuned = true;
            saveEffects();

            break;
        default:
            break;
        }

        refreshVoicingList();
    }

    // *************************************************
    // Method: showVoicingList
    // *************************************************
    private void showVoicingList() {
        // Returns at once in sub-page mode 1. Otherwise marks the working copy as a tuned EQ whose
        // eqType is the id of the current preset, saves it, rebuilds the grid and lets
        // refreshVoicingList pick the sub-page. If findPresetId yields 64–191, the page becomes 1
        // and later calls do nothing. Slider and graph touch-down, graph finger lift and spinner
        // touch all call this.
        if (eqSubMode == 1)
            return;

    	currentEffectData.tuned = true;
    	currentEffectData.eqType = SbxEffectsManager.SbxEqualizer.findPresetId(getContext(), currentEffectData.presetName);
        Log.verbose(TAG, "touching the screen:mCurEffectData.mEqPresetIndex " + currentEffectData.eqType);

        pendingSave = true;
        saveEffects();

        // Each item takes one span, so voicings fill two columns row by row.
        voicingLayoutManager = new GridLayoutManager(context, 2);
        voicingLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });

        if (voicingList != null) {
            voicingList.setHasFixedSize(true);
            voicingList.setLayoutManager(voicingLayoutManager);
            voicingAdapter = new VoicingAdapter(context);
            voicingList.setAdapter(voicingAdapter);
            voicingAdapter.notifyDataSetChanged();
        }
        refreshVoicingList();
    }

	/**
	 * View holder for one voicing cell; the whole item view is clickable and the holder handles
	 * its own clicks.
	 */
	public class VoicingHolderItem extends RecyclerView.ViewHolder implements View.OnClickListener {
		public TextView itemText;
		public ImageView buttonIcon;

		/**
		 * itemText and buttonIcon come from the voicing_btn_item layout inflated in
		 * onCreateViewHolder.
		 */
		public VoicingHolderItem(View itemView) {
			super(itemView);
			itemView.setClickable(true);
			itemView.setOnClickListener(this);

			itemText = (TextView) itemView.findViewById(R.id.item_text);
			buttonIcon = (ImageView) itemView.findViewById(R.id.voicing_button);
		}

		@Override
		public void onClick(View v) {

			// Applies the tapped voicing. With a remote connection, the holder's position becomes
			// selectedVoicing and eqType, and positions 0–3 are marked tuned and saved at once, as
			// in applyVoicingPreset; without one only the not-connected notice appears. With no
			// device manager the tap does nothing, and any exception is printed.
			Log.info(TAG, "getPosition : " + getPosition());
			try {
				if (deviceManager != null) {

					if (deviceManager.isRemoteConnected()) {

						// The lock on VoicingCards.valueList is held for the whole selection, save
						// and grid refresh.
						synchronized (SbxCardsManager.VoicingCards.valueList) {
							// getPosition is this holder's position at click time, so tapping the
							// third cell selects voicing 2.
							selectedVoicing = getPosition();

							// Apply voicing preset to eq
							currentEffectData.eqType = selectedVoicing;

							pendingSave = true;

							// Set list selected item
							if (voicingAdapter != null)
								voicingAdapter.notifyDataSetChanged();

							switch (currentEffectData.eqType) {
							case 0:
								currentEffectData.tuned = true;
								saveEffects();

								break;
							case 1:
								currentEffectData.tuned = true;
								saveEffects();

								break;
							case 2:
								currentEffectData.tuned = true;
								saveEffects();

								break;
							case 3:
								currentEffectData.tuned = true;
								saveEffects();

								break;
							default:
								break;
							}

							refreshVoicingList();

							Log.info(TAG, "position : " + getPosition());
						}
					} else {
						MainActivity.showNotConnected(getActivity());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

    /**
     * Grid adapter whose cells show VoicingCards titles and mark the cell that matches eqType as
     * selected.
     */
    public class VoicingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context adapterContext;

        public VoicingAdapter(Context context) {
            adapterContext = context;
        }

        @Override
        public int getItemCount() {
            // Item count comes from VoicingCards; any exception yields an empty grid instead of
            // propagating.
            int value = 0;
            try{
            	value = SbxCardsManager.VoicingCards.getCount();

            }catch (Exception e) {
                e.printStackTrace();
            }
            return value;
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            // One view type only, so every cell is a VoicingHolderItem and the cast in
            // onBindViewHolder holds.
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        	try {

        		// Selection is set only for tuned data with eqType 0–63: the cell at that position
        		// is selected, the others deselected, and selectedVoicing follows eqType. Untuned
        		// data or an eqType above 63 leave the selected state as it was and only set the
        		// title. Exceptions, such as a titles list shorter than the count, are caught.
        		if (currentEffectData.tuned){

        			if((currentEffectData.eqType >= 0) && (currentEffectData.eqType <= 63))
        			{
        				holder.itemView.setSelected(currentEffectData.eqType == position);
        				selectedVoicing = currentEffectData.eqType;
        				Log.info(TAG, "onBindViewHolder mCurEffectData.mEqPresetIndex : " + currentEffectData.eqType);
        			}
        		}
        		else if(currentEffectData.selectedBand == 4){

        			Log.info(TAG, "onBindViewHolder mCurEffectData.mRoar : " + currentEffectData.selectedBand);
        		}
        		else{
        			Log.info(TAG, "onBindViewHolder  otherwise");
        		}

        		((VoicingHolderItem) holder).itemText.setText(SbxCardsManager.VoicingCards.titles.get(position));
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the item view itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.voicing_btn_item, parent, false);
            RecyclerView.ViewHolder vh = new VoicingHolderItem(itemView);
            return vh;
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
        }
    }

    // *************************************************
    // Method: showRevert
    // *************************************************
    public void showRevert() {

        // For embedded mode, switch to edit mode
        if (embedded) {
            // Embedded form: edit mode shows through the toolbar revert item, and invalidating the
            // options menu lets onPrepareOptionsMenu show the menu item when there is no toolbar.
            editMode = true;
            updateRevertVisibility();
            getActivity().invalidateOptionsMenu();
        } else {
            // Show revert frame
            if (revertFrame != null) {
                // Hosted form: the revert frame is animated in only if it is not already visible,
                // ending any earlier revert animation first; edit mode is set only in that case.
                if (revertFrame.getVisibility() != View.VISIBLE) {

                    // Stop animation
                    if (Build.VERSION.SDK_INT >= 14) {
                        if ((revertAnimator != null) && (revertAnimator.isStarted()))
                            revertAnimator.end();
                    } else {
                        if ((revertAnimator != null) && (revertAnimator.isRunning()))
                            revertAnimator.end();
                    }

                    // Animate it
                    revertAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.menu_slideup_fadein);
                    // The frame becomes visible when the animation starts and stays visible at the
                    // end, and the animator reference is cleared once it finishes.
                    revertAnimator.setStartDelay(0);
                    revertAnimator.setTarget(revertFrame);
                    revertAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            revertFrame.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            revertFrame.setVisibility(View.VISIBLE);
                            revertAnimator = null;
                        }
                    });
                    revertAnimator.start();

                    editMode = true;
                }
            }
        }
    }

    // *************************************************
    // Method: selectTab
    // *************************************************
    public void selectTab(int position) {
        // Moves the pager to page 0–3 when it is not current or the screen is not ready yet,
        // smooth-scrolling only once activityReady is true; setPrimaryItem then updates
        // currentTab. Without a pager, currentTab is set directly and activityReady cleared. Other
        // positions do nothing. Example: position 2 during onActivityCreated calls
        // setCurrentItem(2, false).
        Log.debug(TAG, "[onTabSelected]");

        try {
            if (position == 0) {
                if ((currentTab != 0) || (!activityReady)) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(0, (!activityReady ? false : true));
                    } else {
                        activityReady = false;
                        currentTab = 0;
                    }
                }
            } else if (position == 1) {
                if ((currentTab != 1) || (!activityReady)) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(1, (!activityReady ? false : true));
                    } else {
                        activityReady = false;
                        currentTab = 1;
                    }
                }
            } else if (position == 2) {
                if ((currentTab != 2) || (!activityReady)) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(2, (!activityReady ? false : true));
                    } else {
                        activityReady = false;
                        currentTab = 2;
                    }
                }
            } else if (position == 3) {
                if ((currentTab != 3) || (!activityReady)) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(3, (!activityReady ? false : true));
                    } else {
                        activityReady = false;
                        currentTab = 3;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // *************************************************
    // Method: hideRevert
    // *************************************************
    public void hideRevert() {

        // For embedded mode, clear edit mode
        if (embedded) {
            // Ends edit mode in both forms: the embedded path hides the toolbar item and refreshes
            // the options menu, then any revert frame is hidden after its animation is ended. It
            // is called on revert, onStop and onDestroy, and the embedded path relies on
            // getActivity returning the activity.
            editMode = false;
            updateRevertVisibility();
            getActivity().invalidateOptionsMenu();
        }

        // Check for valid revertFrame instance
        if (revertFrame != null) {

            // Stop animation
            if (Build.VERSION.SDK_INT >= 14) {
                if ((revertAnimator != null) && (revertAnimator.isStarted()))
                    revertAnimator.end();
            } else {
                if ((revertAnimator != null) && (revertAnimator.isRunning()))
                    revertAnimator.end();
            }

            // Hide revert
            revertFrame.setVisibility(View.GONE);
            editMode = false;
        }
    }

    // *************************************************
    // Method: switchTab
    // *************************************************
    public void switchTab(final int position) {

        // Determine if tab switch required
        boolean switchRequired;
        // Same not-current-or-not-ready test as selectTab; positions outside 0–3 always pass it,
        // and selectTab then ignores them. onActivityCreated calls this with the saved or current
        // tab.
        if (position == 0) {
            switchRequired = (currentTab != 0) || (!activityReady);
        } else if (position == 1) {
            switchRequired = (currentTab != 1) || (!activityReady);
        } else if (position == 2) {
            switchRequired = (currentTab != 2) || (!activityReady);
        } else if (position == 3) {
            switchRequired = (currentTab != 3) || (!activityReady);
        } else
            switchRequired = true;

        // Switch to tab
        if (switchRequired) {
            try {
                selectTab(position);
            } catch (Exception e) {
                // Ignore spurious failures
                e.printStackTrace();
            }
        }
    }

    // =================
    // Action Bar Code
    // =================

    // *************************************************
    // Method: onPrepareOptionsMenu
    // *************************************************
    // Overrides
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The options-menu revert item is visible only in edit mode and only when there is no
        // toolbar; with a toolbar, updateRevertVisibility handles the toolbar's own copy of the
        // item.
        super.onPrepareOptionsMenu(menu);

        if (menu != null) {

            // Handle revert
            if ((editMode) && (toolbar == null)) {
                MenuItem item = menu.findItem(R.id.prostudio_revert);
                if (item != null) {
                    item.setVisible(true);
                }
            } else {
                MenuItem item = menu.findItem(R.id.prostudio_revert);
                if (item != null) {
                    item.setVisible(false);
                }
            }
        }

    }

    // *************************************************
    // Method: inflateActionModeMenu
    // *************************************************
    public void inflateActionModeMenu() {

        // Called from onResume; clearToolbarMenu in onPause empties the toolbar, so each resume
        // inflates the revert item once. Toolbar clicks go to onOptionsItemSelected, sharing the
        // revert handling with the options menu.
        if (toolbar != null) {

            // Add new actions
            toolbar.inflateMenu(R.menu.prostudio_actionmode);

            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return ProStudioFragment.this.onOptionsItemSelected(item);
                }
            });

            updateRevertVisibility();
        }
    }

    // *************************************************
    // Method: updateRevertVisibility
    // *************************************************
    public void updateRevertVisibility() {
        // Handle mode changes
        if (toolbar != null) {
            // Shows the toolbar revert item exactly while editMode is set; a missing toolbar, menu
            // or item is skipped.
            Menu menu = toolbar.getMenu();
            if (menu != null) {
                // Show/hide selected items
                if (editMode) {
                    // Show revert
                    MenuItem item = menu.findItem(R.id.prostudio_revert);
                    if (item != null) {
                        item.setVisible(true);
                    }
                } else {
                    // Hide revert
                    MenuItem item = menu.findItem(R.id.prostudio_revert);
                    if (item != null) {
                        item.setVisible(false);
                    }
                }
            }
        }
    }

    // *************************************************
    // Method: clearToolbarMenu
    // *************************************************
    public void clearToolbarMenu() {
        if (toolbar != null) {
            // Drops the click listener and every toolbar item so the next inflateActionModeMenu
            // starts from an empty menu.
            toolbar.setOnMenuItemClickListener(null);
            Menu menu = toolbar.getMenu();
            if (menu != null) {
                menu.clear();
            }
        }
    }

    // *************************************************
    // Method: onOptionsItemSelected
    // *************************************************
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The revert item is consumed here; any other item goes to the Fragment default handling.
        boolean result = false;

        // Handle selected item
        switch (item.getItemId()) {
        case R.id.prostudio_revert:
            revertToProfile();
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }

        // Return the result
        return result;
    }

    // =====================
    // Action Mode Handler
    // =====================

    public class ProStudioActionModeHandler implements ActionMode.Callback {
        // Properties
        ProStudioFragment fragment = null;

        /**
         * ActionMode callbacks that reuse the revert menu and revertToProfile; the fragment field
         * must be set before the mode starts, since every callback dereferences it.
         */
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            // Create contextual menu
            fragment.getActivity().getMenuInflater().inflate(R.menu.prostudio_actionmode, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            // Update title
            if ((mode != null) && (menu != null)) {
                // While the mode runs, its title is the personal_sound string and the revert item
                // is always visible.
                mode.setTitle(fragment.getContext().getResources().getString(R.string.personal_sound));

                // Handle revert
                MenuItem item = menu.findItem(R.id.prostudio_revert);
                if (item != null) {
                    item.setVisible(true);
                }

            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            Log.debug(TAG, "[onActionItemClicked]");

            // Handle action
            boolean result = false;
            if (item != null) {
                switch (item.getItemId()) {
                case R.id.prostudio_revert:
                    fragment.revertToProfile();
                    result = true;
                    break;
                default:
                    break;
                }
            }
            return result;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

            // Clear action mode reference
            if (fragment.actionMode != null) {
                // Clears the fragment's reference before telling the listener; when the reference
                // is already null nothing happens.
                fragment.actionMode = null;
                if (fragment.listener != null) {
                    fragment.listener.onActionModeEnded();
                }
            }
        }
    }

    // *************************************************
    // Method: getContext
    // *************************************************
    @Override
    public Context getContext() {
        // Embedded instances use their activity, hosted ones the context field, which is null
        // after onDestroy. Most resource lookups in this class go through here, so a hosted
        // instance needs context assigned before onCreate.
        return (embedded ? getActivity() : context);
    }

    // =====================
    // Fragment Lifecycle
    // =====================

    // *************************************************
    // Method: onActivityCreated
    // *************************************************
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Setup in order: device, layout flags, toolbar, effect data (fresh or restored), view
        // lookups, listeners for every control, then binding, pager, tab and title. presetAdapter
        // is built before the final bindEffectData so the bind can attach it, and activityReady is
        // set only at the very end.
        Log.debug(TAG, "[onActivityCreated]");

        // The Fragment super method is called only when embedded, as in the other lifecycle
        // overrides here.
        if (embedded) {
            super.onActivityCreated(savedInstanceState);
        }

        // Obtain device
        deviceManager = AppServices.getInstance().getDeviceManager();
        // device must be non-null here, because the fresh-load branch reads device.name.
        device = deviceManager.getCurrentDevice();

        // Check if embedded
        if (embedded) {
            // Determine layouts
            if (Build.VERSION.SDK_INT >= 13) {
                // A smallest width of 600dp or more counts as a tablet, split by orientation, and
                // anything smaller is compact; below API 13 the embedded flags keep their initial
                // values.
                tabletLandscape = false;
                tabletPortrait = false;
                compactLayout = false;
                Configuration configuration = getContext().getResources().getConfiguration();
                if (configuration.smallestScreenWidthDp >= 600) {
                    if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        tabletPortrait = true;
                    } else {
                        tabletLandscape = true;
                    }
                } else {
                    compactLayout = true;
                }
            }
        } else {
            tabletLandscape = false;
            tabletPortrait = false;
            compactLayout = true;
        }

        // Determine toolbar
        if (embedded) {
            // Get toolbar
            try {
                // The toolbar is searched two parents above this fragment's view; any failure,
                // such as a shallower hierarchy, leaves toolbar null and the options-menu path
                // handles the revert item.
                View nowPlayingView = (View) getView().getParent().getParent();
                if (nowPlayingView != null) {
                    toolbar = (Toolbar) nowPlayingView.findViewById(R.id.nowplaying_toolbar);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Store instance state
        int itemPosition = 0;
        int itemTab = 0;
        if (savedInstanceState != null) {
            // Restoring: tab, position and edit mode come from the Bundle, and the effect data
            // comes from the static SbxProfileMainCards fields that the fresh-load branch fills
            // and that revert, reload and the not-connected save path reassign.
            initialLoad = false;
            restoreInProgress = true;
            itemPosition = savedInstanceState.getInt("position", 0);
            itemTab = savedInstanceState.getInt("tab", 0);
            if (embedded) {
                // showRevert runs after the toolbar lookup above, so the toolbar's revert item can
                // follow the restored editMode.
                if (savedInstanceState.getBoolean("editmode", false)) {
                    showRevert();
                }
            }

            storedEffectData = SbxCardsManager.SbxProfileMainCards.currentEffect;
            currentEffectData = SbxCardsManager.SbxProfileMainCards.savedEffect;
            personalSoundEffectData = SbxCardsManager.SbxProfileMainCards.previewEffect;
            deviceName = SbxCardsManager.SbxProfileMainCards.selectedProfileKey;
        } else {
            // Fresh load: the saved profile's data becomes the stored baseline and a copy with
            // blank profileName the working data; a copy of PersonalSound is kept for revert and
            // device.name becomes the save key. All four are mirrored into static fields for the
            // restore branch above.
            initialLoad = true;
            restoreInProgress = false;

            itemPosition = SbxCardsManager.SbxProfileMainCards.findCurrentIndex(getContext(), 0);
            itemTab = currentTab;

            // Obtain stored effect data of the saved profile
            storedEffectData = SbxCardsManager.SbxProfileMainCards.copyEffectData(SbxCardsManager.SbxProfileMainCards.getEffectDataByTag(SbxCardsManager.SbxProfileMainCards.getSavedProfileKey(getContext())));

            // Obtain current effect data
            currentEffectData = SbxCardsManager.SbxProfileMainCards.copyEffectData(storedEffectData);
            currentEffectData.profileName = "";

            // Obtain personal sound effect data
            personalSoundEffectData = SbxCardsManager.SbxProfileMainCards.copyEffectData(SbxCardsManager.SbxProfileMainCards.getEffectDataByTag("PersonalSound"));

            // Obtain device name
            deviceName = device.name;

            // Save stored effect data
            SbxCardsManager.SbxProfileMainCards.currentEffect = storedEffectData;

            // Save current effect data
            SbxCardsManager.SbxProfileMainCards.savedEffect = currentEffectData;

            // Save personal sound effect data
            SbxCardsManager.SbxProfileMainCards.previewEffect = personalSoundEffectData;

            // Save device name
            SbxCardsManager.SbxProfileMainCards.selectedProfileKey = deviceName;
        }


        // Get view references
        if (embedded) {
            // Embedded lookups go through getView and the hosted branch repeats them on hostView;
            // any view missing from the layout stays null and its guarded setup section below is
            // skipped.
            eqSub1View = getView().findViewById(R.id.eqSub1);
            eqSub2View = getView().findViewById(R.id.eqSub2);
            tabStripBackground = (ImageView) getView().findViewById(R.id.pager_tab_strip_bg);
            tabStrip = (PagerSlidingTabStrip) getView().findViewById(R.id.pager_tab_strip);
            viewPager = (ViewPagerChild) getView().findViewById(R.id.pager);
            eqTabPage = (LinearLayout) getView().findViewById(R.id.prostudio_eq_tabpage);
            crystalizerTabPage = (FrameLayout) getView().findViewById(R.id.prostudio_crystalizer_tabpage);
            surroundTabPage = (FrameLayout) getView().findViewById(R.id.prostudio_surround_tabpage);
            dialogPlusTabPage = (FrameLayout) getView().findViewById(R.id.prostudio_dialogplus_tabpage);
            bassSlider = (SlideSeekBarView) getView().findViewById(R.id.prostudio_bass);
            trebleSlider = (SlideSeekBarView) getView().findViewById(R.id.prostudio_treble);

            bassMinText = (TextView) getView().findViewById(R.id.prostudio_bass_min);
            bassMaxText = (TextView) getView().findViewById(R.id.prostudio_bass_max);
            trebleMinText = (TextView) getView().findViewById(R.id.prostudio_treble_min);
            trebleMaxText = (TextView) getView().findViewById(R.id.prostudio_treble_max);

            crystalizerDial = (DialSeekBarView) getView().findViewById(R.id.prostudio_crystalizer);
            surroundDial = (DialSeekBarView) getView().findViewById(R.id.prostudio_surround);
            dialogPlusDial = (DialSeekBarView) getView().findViewById(R.id.prostudio_dialogplus);

            crystalizerValueText = (TextView) getView().findViewById(R.id.prostudio_crystalizer_value);
            crystalizerLabel = (TextView) getView().findViewById(R.id.prostudio_crystalizer_value2);
            surroundValueText = (TextView) getView().findViewById(R.id.prostudio_surround_value);
            surroundLabel = (TextView) getView().findViewById(R.id.prostudio_surround_value2);
            dialogPlusValueText = (TextView) getView().findViewById(R.id.prostudio_dialogplus_value);
            dialogPlusLabel = (TextView) getView().findViewById(R.id.prostudio_dialogplus_value2);

            eqView = (EQView) getView().findViewById(R.id.prostudio_eq_graph);
            presetSpinner = (Spinner) getView().findViewById(R.id.prostudio_eq_spinner);

            voicingList = (RecyclerView) getView().findViewById(R.id.voicing_list);

            revertFrame = getView().findViewById(R.id.revert_frame);
            revertButton = (Button) getView().findViewById(R.id.revert_button);

            // Selecting these labels lets TextView marquee scrolling run where the layout enables
            // it.
            TextView crystalizerText = (TextView) getView().findViewById(R.id.prostudio_crystalizer_text);
            if (crystalizerText != null)
                crystalizerText.setSelected(true);
            TextView surroundText = (TextView) getView().findViewById(R.id.prostudio_surround_text);
            if (surroundText != null)
                surroundText.setSelected(true);
            TextView dialogPlusText = (TextView) getView().findViewById(R.id.prostudio_dialogplus_text);
            if (dialogPlusText != null)
                dialogPlusText.setSelected(true);

        } else {
            // Same lookups through the container given to onCreateView.
            eqSub1View = hostView.findViewById(R.id.eqSub1);
            eqSub2View = hostView.findViewById(R.id.eqSub2);
            tabStripBackground = (ImageView) hostView.findViewById(R.id.pager_tab_strip_bg);
            tabStrip = (PagerSlidingTabStrip) hostView.findViewById(R.id.pager_tab_strip);
            viewPager = (ViewPagerChild) hostView.findViewById(R.id.pager);
            eqTabPage = (LinearLayout) hostView.findViewById(R.id.prostudio_eq_tabpage);
            crystalizerTabPage = (FrameLayout) hostView.findViewById(R.id.prostudio_crystalizer_tabpage);
            surroundTabPage = (FrameLayout) hostView.findViewById(R.id.prostudio_surround_tabpage);
            dialogPlusTabPage = (FrameLayout) hostView.findViewById(R.id.prostudio_dialogplus_tabpage);
            bassSlider = (SlideSeekBarView) hostView.findViewById(R.id.prostudio_bass);
            trebleSlider = (SlideSeekBarView) hostView.findViewById(R.id.prostudio_treble);

            bassMinText = (TextView) hostView.findViewById(R.id.prostudio_bass_min);
            bassMaxText = (TextView) hostView.findViewById(R.id.prostudio_bass_max);
            trebleMinText = (TextView) hostView.findViewById(R.id.prostudio_treble_min);
            trebleMaxText = (TextView) hostView.findViewById(R.id.prostudio_treble_max);

            crystalizerDial = (DialSeekBarView) hostView.findViewById(R.id.prostudio_crystalizer);
            surroundDial = (DialSeekBarView) hostView.findViewById(R.id.prostudio_surround);
            dialogPlusDial = (DialSeekBarView) hostView.findViewById(R.id.prostudio_dialogplus);

            crystalizerValueText = (TextView) hostView.findViewById(R.id.prostudio_crystalizer_value);
            crystalizerLabel = (TextView) hostView.findViewById(R.id.prostudio_crystalizer_value2);
            surroundValueText = (TextView) hostView.findViewById(R.id.prostudio_surround_value);
            surroundLabel = (TextView) hostView.findViewById(R.id.prostudio_surround_value2);
            dialogPlusValueText = (TextView) hostView.findViewById(R.id.prostudio_dialogplus_value);
            dialogPlusLabel = (TextView) hostView.findViewById(R.id.prostudio_dialogplus_value2);

            eqView = (EQView) hostView.findViewById(R.id.prostudio_eq_graph);
            presetSpinner = (Spinner) hostView.findViewById(R.id.prostudio_eq_spinner);

            voicingList = (RecyclerView) hostView.findViewById(R.id.voicing_list);

            revertFrame = hostView.findViewById(R.id.revert_frame);
            revertButton = (Button) hostView.findViewById(R.id.revert_button);

            TextView crystalizerText = (TextView) hostView.findViewById(R.id.prostudio_crystalizer_text);
            if (crystalizerText != null)
                crystalizerText.setSelected(true);
            TextView surroundText = (TextView) hostView.findViewById(R.id.prostudio_surround_text);
            if (surroundText != null)
                surroundText.setSelected(true);
            TextView dialogPlusText = (TextView) hostView.findViewById(R.id.prostudio_dialogplus_text);
            if (dialogPlusText != null)
                dialogPlusText.setSelected(true);
        }

        if (voicingList != null) {
            // Initial two-column grid; refreshVoicingList later rebuilds it with the same settings
            // and a new adapter.
            voicingLayoutManager = new GridLayoutManager(context, 2);

            voicingLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });

            voicingList.setHasFixedSize(true);
            voicingList.setLayoutManager(voicingLayoutManager);
            voicingAdapter = new VoicingAdapter(context);
            voicingList.setAdapter(voicingAdapter);
        }

        // Bass slider
        if (bassSlider != null) {
            // Bass slider: drags update highShelf and the graph live, touch-down shows the overlay
            // and calls showVoicingList, touch-up schedules the fade, and release turns a modified
            // named preset into CustomEQ and saves.
            bassSlider.setOnSeekBarChangeListener(new SlideSeekBarView.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(View view, int progress, boolean fromUser) {

                    // Only changes flagged fromUser are handled. With USE_HALF_STEP, progress 7
                    // becomes 3.5; progressFloat is the value as a percentage of MAXGAIN, so a
                    // value equal to MAXGAIN gives 100 and minus MAXGAIN gives minus 100.
                    if (fromUser) {
                        float value = progress;

                        if (EQView.USE_HALF_STEP) {
                            value = value / 2.0f;
                        }

                        if (value > EQView.MAXGAIN)
                            value = EQView.MAXGAIN;
                        if (value < -EQView.MAXGAIN)
                            value = -EQView.MAXGAIN;
                        float progressFloat = (value * 100.0f / (EQView.MAXGAIN));

                        // A value equal to the stored gain marks nothing and leaves the graph
                        // alone.
                        if (value != currentEffectData.highShelf) {
                            pendingSave = true;
                            bassChanged = true;

                            // Store updated values
                            currentEffectData.lowShelf = progressFloat;
                            currentEffectData.highShelf = value;

                            if (bassValueText != null) {
                                // Set value
                                bassValueText.setText(Utils.roundToString(currentEffectData.highShelf));
                            }

                            if (eqView != null) {
                                // Update eq view
                                eqView.setBassSyncGain(currentEffectData.highShelf, true);

                                // The graph recomputes its bands from the new bass gain; those
                                // bands replace bandGains and are persisted as the custom EQ at
                                // once, ahead of any profile save.
                                float[] gains = eqView.getEQGains();
                                currentEffectData.bandGains = (float[]) gains.clone();
                                customGains = (float[]) gains.clone();
                                PreferencesUtils.saveCustomEq(getContext(), deviceName, customGains);
                            }

                        }

                    }
                }

                @Override
                public void onStartTrackingTouch(View view) {
                    // While dragging, the graph's shadow is off and bass sync is on; release turns
                    // both back.
                    if (eqView != null) {
                        eqView.setBassTrebleRef();
                        eqView.setShadow(false, true);
                        eqView.setBassSync(true, true);
                    }
                }

                @Override
                public void onStopTrackingTouch(View view) {
                    if (eqView != null) {
                        eqView.setShadow(true, true);
                        eqView.setBassSync(false, true);
                    }

                    // On release, if presetName names a preset other than CustomEQ and that
                    // preset's stock gains no longer equal bandGains, the data becomes CustomEQ
                    // with a matching pitch and eqType and the spinner is reselected; a null
                    // presetName or missing preset gains skip this. saveEffects then runs either
                    // way and writes only if pendingSave is set.
                    if (currentEffectData.presetName != null && !currentEffectData.presetName.equalsIgnoreCase("CustomEQ")) {
                        float[] presetGains = SbxEffectsManager.SbxEqualizer.getPresetGains(getContext(), SbxEffectsManager.SbxEqualizer.findPresetIndex(getContext(), currentEffectData.presetName));
                        if(presetGains != null){
                            if (!Arrays.equals(presetGains, currentEffectData.bandGains)) {
                                currentEffectData.presetName = "CustomEQ";

                                currentEffectData.pitch = SbxEffectsManager.SbxEqualizer.getBlasterXFactor(getContext(), currentEffectData.presetName);
                                currentEffectData.eqType = SbxEffectsManager.SbxEqualizer.findPresetId(getContext(), currentEffectData.presetName);

                                if (presetSpinner != null) {
                                    presetSpinner.setAdapter(presetAdapter);
                                    presetSpinner.setSelection(SbxEffectsManager.SbxEqualizer.findPresetIndex(getContext(), currentEffectData.presetName));
                                }
                            }
                        }
                    }
                    saveEffects();
                }

                @Override
                public void onTouchDown(View view) {
                    // Cancels any pending fade, shows the overlay at once, then saves the current
                    // preset as a tuned EQ through showVoicingList.
                    if (handler != null) {
                        handler.removeMessages(2);
                        handler.removeMessages(3);
                        handler.sendEmptyMessage(2);
                    }

                    showVoicingList();
                }

                @Override
                public void onTouchUp(View view) {
                    // The fade begins one second after the finger lifts.
                    if (handler != null) {
                        handler.removeMessages(2);
                        handler.removeMessages(3);
                        handler.sendEmptyMessageDelayed(3, 1000);
                    }
                }
            });

            // Set max values
            if (EQView.USE_HALF_STEP) {
                // Under USE_HALF_STEP the maximum is doubled, matching the doubled progress used
                // by bindEffectData and halved in onProgressChanged.
                bassSlider.setMaxValue((int) EQView.MAXGAIN * 2, true);
            } else {
                bassSlider.setMaxValue((int) EQView.MAXGAIN, true);
            }

            // Color
            bassSlider.setColor(0xFFFF0D74);
            bassSlider.setSecondaryColor(0xFFE20F69);

            // The hosted form uses a separate control-point drawable.
            if (!embedded)
                bassSlider.setCtrlPointResource(R.drawable.svg_slider_adjust);

            // Min/Max labels
            String minString = String.valueOf((int) -EQView.MAXGAIN);
            // The labels show plus and minus MAXGAIN truncated to whole numbers.
            String maxString = String.valueOf((int) EQView.MAXGAIN);

            if (bassMinText != null)
                bassMinText.setText(minString);
            if (bassMaxText != null)
                bassMaxText.setText(maxString);
        }

        // Treble slider
        if (trebleSlider != null) {
            // Treble slider follows the bass slider step for step, writing presence and midPeak
            // instead of highShelf and lowShelf and using treble sync on the graph.
            trebleSlider.setOnSeekBarChangeListener(new SlideSeekBarView.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(View view, int progress, boolean fromUser) {

                    if (fromUser) {
                        float value = progress;

                        if (EQView.USE_HALF_STEP) {
                            value = value / 2.0f;
                        }

                        if (value > EQView.MAXGAIN)
                            value = EQView.MAXGAIN;
                        if (value < -EQView.MAXGAIN)
                            value = -EQView.MAXGAIN;
                        float progressFloat = (value * 100.0f / (EQView.MAXGAIN));

                        // As for bass, a value equal to the stored presence marks nothing.
                        if (value != currentEffectData.presence) {
                            pendingSave = true;
                            trebleChanged = true;

                            // Store updated values
                            currentEffectData.midPeak = progressFloat;
                            currentEffectData.presence = value;

                            if (trebleValueText != null) {
                                // Set value
                                trebleValueText.setText(Utils.roundToString(currentEffectData.presence));
                            }

                            if (eqView != null) {
                                // Update eq view
                                eqView.setTrebleSyncGain(currentEffectData.presence, true);

                                // Treble changes also reshape the graph bands, which replace
                                // bandGains and are persisted as the custom EQ right away.
                                float[] gains = eqView.getEQGains();
                                currentEffectData.bandGains = (float[]) gains.clone();
                                customGains = (float[]) gains.clone();
                                PreferencesUtils.saveCustomEq(getContext(), deviceName, customGains);
                            }

                        }

                    }
                }

                @Override
                public void onStartTrackingTouch(View view) {
                    if (eqView != null) {
                        eqView.setBassTrebleRef();
                        eqView.setShadow(false, true);
                        eqView.setTrebleSync(true, true);
                    }
                }

                @Override
                public void onStopTrackingTouch(View view) {
                    if (eqView != null) {
                        eqView.setShadow(true, true);
                        eqView.setTrebleSync(false, true);
                    }

                    // Same release rule as the bass slider: a modified named preset becomes
                    // CustomEQ before saving.
                    if (currentEffectData.presetName != null && !currentEffectData.presetName.equalsIgnoreCase("CustomEQ")) {
                        float[] presetGains = SbxEffectsManager.SbxEqualizer.getPresetGains(getContext(), SbxEffectsManager.SbxEqualizer.findPresetIndex(getContext(), currentEffectData.presetName));
                        if(presetGains != null){
                            if (!Arrays.equals(presetGains, currentEffectData.bandGains)) {
                                currentEffectData.presetName = "CustomEQ";

                                currentEffectData.pitch = SbxEffectsManager.SbxEqualizer.getBlasterXFactor(getContext(), currentEffectData.presetName);
                                currentEffectData.eqType = SbxEffectsManager.SbxEqualizer.findPresetId(getContext(), currentEffectData.presetName);

                                if (presetSpinner != null) {
                                    presetSpinner.setAdapter(presetAdapter);
                                    presetSpinner.setSelection(SbxEffectsManager.SbxEqualizer.findPresetIndex(getContext(), currentEffectData.presetName));
                                }
                            }
                        }
                    }
                    saveEffects();
                }

                @Override
                public void onTouchDown(View view) {
                    if (handler != null) {
                        handler.removeMessages(2);
                        handler.removeMessages(3);
                        handler.sendEmptyMessage(2);
                    }
                    showVoicingList();
                }

                @Override
                public void onTouchUp(View view) {
                    if (handler != null) {
                        handler.removeMessages(2);
                        handler.removeMessages(3);
                        handler.sendEmptyMessageDelayed(3, 1000);
                    }

                }
            });

            if (EQView.USE_HALF_STEP) {
                trebleSlider.setMaxValue((int) EQView.MAXGAIN * 2, true);
            } else {
                trebleSlider.setMaxValue((int) EQView.MAXGAIN, true);
            }

            // Color
            trebleSlider.setColor(0xFF00FFFF);
            trebleSlider.setSecondaryColor(0xFF03E7E8);

            if (!embedded)
                trebleSlider.setCtrlPointResource(R.drawable.svg_slider_adjust);

            // Min/Max labels
            String minString = String.valueOf((int) -EQView.MAXGAIN);
            String maxString = String.valueOf((int) EQView.MAXGAIN);

            if (trebleMinText != null)
                trebleMinText.setText(minString);
            if (trebleMaxText != null)
                trebleMaxText.setText(maxString);
        }

        // Crystalizer
        if (crystalizerDial != null) {
            // Crystalizer dial: a drag maps progress 0–100 to one of three reverbMix values, 0,
            // 0.65 or 0.8, using level bounds that depend on the level at touch start; release
            // saves and snaps the dial to 0, 50 or 100.
            crystalizerDial.setOnSeekBarChangeListener(new DialSeekBarView.OnSeekBarChangeListener() {
                // defaultBounds are the plain thirds; levelBounds is replaced by
                // onStartTrackingTouch and reset to defaultBounds whenever a change arrives with
                // useLast false.
                private int[] defaultBounds = new int[] { 0, 33, 66 };
                private int[] levelBounds = new int[] { 0, 33, 66 };

                @Override
                public void onProgressChanged(View view, int progress, boolean fromUser, boolean useLast) {

                    if (fromUser) {
                        float intensityValue = progress;
                        if (intensityValue > 100.0f)
                            intensityValue = 100.0f;
                        if (intensityValue < 0.0f)
                            intensityValue = 0.0f;

                        float intensityFloat = (intensityValue / 100.0f);
                        if (useLast == false) {
                            levelBounds = defaultBounds;
                        }

                        // With the default bounds, progress 20 gives 0, 40 gives 0.65 and 70 gives
                        // 0.8; reverbEnabled is true whenever the result is above 0.
                        float crystalizerEnabledFloat = (intensityValue < levelBounds[1] ? 0.0f : (intensityValue < levelBounds[2] ? 0.65f : 0.8f));

                        // Only a change of level is stored, so moving within one level neither
                        // marks a save nor redraws color, digit and label.
                        if (crystalizerEnabledFloat != currentEffectData.reverbMix) {
                            pendingSave = true;

                            // Store updated values
                            currentEffectData.reverbMix = crystalizerEnabledFloat;
                            currentEffectData.reverbEnabled = crystalizerEnabledFloat > 0.0f;

                            if (crystalizerValueText != null) {
                                if (intensityValue < levelBounds[1]) {
                                    if (crystalizerDial != null)
                                        crystalizerDial.setColor(0xFF25A5A7);
                                    crystalizerValueText.setText("0");
                                    if (crystalizerLabel != null)
                                        crystalizerLabel.setText(R.string.crystalizer_0);
                                } else if (intensityValue < levelBounds[2]) {
                                    if (crystalizerDial != null)
                                        crystalizerDial.setColor(0xFF2ABCBE);
                                    crystalizerValueText.setText("1");
                                    if (crystalizerLabel != null)
                                        crystalizerLabel.setText(R.string.crystalizer_1);
                                } else {
                                    if (crystalizerDial != null)
                                        crystalizerDial.setColor(0xFF30D4D7);
                                    crystalizerValueText.setText("2");
                                    if (crystalizerLabel != null)
                                        crystalizerLabel.setText(R.string.crystalizer_2);
                                }
                            }

                        }
                    }
                }

                @Override
                public void onTouchDown(View view) {

                }

                @Override
                public void onTouchUp(View view) {

                }

                @Override
                public void onStartTrackingTouch(View view) {
                    // Bounds for this drag depend on the starting level: from reverbMix 0 the cut
                    // points are 16 and 58, since (66/100)*88 truncates to 58, so a drag to 16
                    // already reaches level 1; from 0.65 they are 42 and 58; from 0.8 they are 42
                    // and 84.
                    float intesityStart = (currentEffectData.reverbMix * 100.0f);
                    if (intesityStart < 65f)
                        levelBounds = new int[] { 0, 16, (int) ((66.0f / 100.0f) * 88.0f) };
                    else if (intesityStart < 80f)
                        levelBounds = new int[] { 0, 42, (int) ((66.0f / 100.0f) * 88.0f) };
                    else
                        levelBounds = new int[] { 0, 42, 84 };
                }

                @Override
                public void onStopTrackingTouch(View view) {
                    // Saves first, then snaps the dial to the stored level using the same 65 and
                    // 80 cut points as bindEffectData, passing true as the last argument.
                    saveEffects();
                    if (crystalizerDial != null) {
                        int progress = (int) (currentEffectData.reverbMix * 100.0f);
                        int startLevel = (int) (currentEffectData.reverbMix * 100.0f);
                        int maxValue = (int) (currentEffectData.reverbMix * 100.0f);

                        if (progress < 65.0f) {
                            progress = 0;
                            startLevel = 0;
                        } else if (progress < 80f) {
                            progress = 50;
                            startLevel = 50;
                        } else {
                            progress = 100;
                            startLevel = 100;
                        }

                        crystalizerDial.setProgress(startLevel, progress, true);
                    }

                }
            });

            // Set max values
            crystalizerDial.setMaxValue(100);

            // Color
            crystalizerDial.setColor(0xFF00B4FF);

            if (!embedded) {
                crystalizerDial.setCtrlPointResource(R.drawable.zii_sbxc_dial_control_point_hud);
                crystalizerDial.setStartLineResource(R.drawable.zii_sbxc_dial_a_value_0_hud);
            }
        }

        // Surround
        if (surroundDial != null) {
            // Surround dial follows the crystalizer pattern, storing bassGain 0, 0.33 or 0.66
            // together with trebleGain 0, 1 or 2 and bassEnabled; its start-of-drag bounds test
            // bassGain against 33 and 66.
            surroundDial.setOnSeekBarChangeListener(new DialSeekBarView.OnSeekBarChangeListener() {
                private int[] defaultBounds = new int[] { 0, 33, 66 };
                private int[] levelBounds = new int[] { 0, 33, 66 };

                @Override
                public void onProgressChanged(View view, int progress, boolean fromUser, boolean useLast) {

                    if (fromUser) {
                        float intensityValue = progress;
                        if (intensityValue > 100.0f)
                            intensityValue = 100.0f;
                        if (intensityValue < 0.0f)
                            intensityValue = 0.0f;

                        float intensitySurround = (intensityValue / 100.0f);
                        if (useLast == false) {
                            levelBounds = defaultBounds;
                        }

                        // With the default bounds, progress 50 gives bassGain 0.33 and trebleGain
                        // 1, and progress 80 gives 0.66 and 2.
                        float surroundEnabledFloat = (intensityValue < levelBounds[1] ? 0.0f : (intensityValue < levelBounds[2] ? 0.33f
                                : 0.66f));
                        float surroundEnabledFloat2 = (intensityValue < levelBounds[1] ? 0.0f : (intensityValue < levelBounds[2] ? 1f
                                : 2f));

                        // A change is detected on bassGain alone; trebleGain always moves with it,
                        // so the two stay paired.
                        if (surroundEnabledFloat != currentEffectData.bassGain) {
                            pendingSave = true;

                            // Store updated values
                            currentEffectData.bassGain = surroundEnabledFloat;
                            currentEffectData.trebleGain = surroundEnabledFloat2;
                            currentEffectData.bassEnabled = surroundEnabledFloat > 0.0f;

                            if (surroundValueText != null) {
                                if (intensityValue < levelBounds[1]) {
                                    if (surroundDial != null)
                                        surroundDial.setColor(0xFF25A5A7);
                                    surroundValueText.setText("0");
                                    if (surroundLabel != null)
                                        surroundLabel.setText(R.string.surround_0);
                                } else if (intensityValue < levelBounds[2]) {
                                    if (surroundDial != null)
                                        surroundDial.setColor(0xFF2ABCBE);
                                    surroundValueText.setText("1");
                                    if (surroundLabel != null)
                                        surroundLabel.setText(R.string.surround_1);
                                } else {
                                    if (surroundDial != null)
                                        surroundDial.setColor(0xFF30D4D7);
                                    surroundValueText.setText("2");
                                    if (surroundLabel != null)
                                        surroundLabel.setText(R.string.surround_2);
                                }
                            }

                        }
                    }
                }

                @Override
                public void onTouchDown(View view) {

                }

                @Override
                public void onTouchUp(View view) {

                }

                @Override
                public void onStartTrackingTouch(View view) {
                    // Starting at bassGain 0 gives cut points 16 and 58, at 0.33 gives 42 and 58,
                    // and at 0.66 gives 42 and 84.
                    float intesityStart = (currentEffectData.bassGain * 100.0f);
                    if (intesityStart < 33f)
                        levelBounds = new int[] { 0, 16, (int) ((66.0f / 100.0f) * 88.0f) };
                    else if (intesityStart < 66f)
                        levelBounds = new int[] { 0, 42, (int) ((66.0f / 100.0f) * 88.0f) };
                    else
                        levelBounds = new int[] { 0, 42, 84 };
                }

                @Override
                public void onStopTrackingTouch(View view) {
                    // Saves, then snaps the dial using 33 and 66 on bassGain times 100, so 0.33
                    // lands at 50 and 0.66 at 100.
                    saveEffects();
                    if (surroundDial != null) {
                        int progress = (int) (currentEffectData.bassGain * 100.0f);
                        int startLevel = (int) (currentEffectData.bassGain * 100.0f);
                        int maxValue = (int) (currentEffectData.bassGain * 100.0f);

                        if (progress < 33.0f) {
                            progress = 0;
                            startLevel = 0;
                        } else if (progress < 66f) {
                            progress = 50;
                            startLevel = 50;
                        } else {
                            progress = 100;
                            startLevel = 100;
                        }

                        surroundDial.setProgress(startLevel, progress, true);
                    }

                }
            });

            // Set max values
            surroundDial.setMaxValue(100);

            // Color
            surroundDial.setColor(0xFF35EBEE);

            if (!embedded) {
                surroundDial.setCtrlPointResource(R.drawable.zii_sbxc_dial_control_point_hud);
                surroundDial.setStartLineResource(R.drawable.zii_sbxc_dial_a_value_0_hud);
            }
        }

        // Dialog plus
        if (dialogPlusDial != null) {
            // Dialog-plus dial follows the same pattern, storing chorusDepth 0, 0.5 or 1 together
            // with chorusEnabled.
            dialogPlusDial.setOnSeekBarChangeListener(new DialSeekBarView.OnSeekBarChangeListener() {
                private int[] defaultBounds = new int[] { 0, 33, 66 };
                private int[] levelBounds = new int[] { 0, 33, 66 };

                @Override
                public void onProgressChanged(View view, int progress, boolean fromUser, boolean useLast) {

                    if (fromUser) {
                        float intensityValue = progress;
                        if (intensityValue > 100.0f)
                            intensityValue = 100.0f;
                        if (intensityValue < 0.0f)
                            intensityValue = 0.0f;

                        float intensityFloat = (intensityValue / 100.0f);
                        if (useLast == false) {
                            levelBounds = defaultBounds;
                        }

                        // With the default bounds, progress 10 gives 0, 50 gives 0.5 and 90 gives
                        // 1.
                        float dialogPlusEnabledFloat = (intensityValue < levelBounds[1] ? 0.0f : (intensityValue < levelBounds[2] ? 0.5f
                                : 1f));

                        if (dialogPlusEnabledFloat != currentEffectData.chorusDepth) {
                            pendingSave = true;

                            // Store updated values
                            currentEffectData.chorusDepth = dialogPlusEnabledFloat;
                            currentEffectData.chorusEnabled = dialogPlusEnabledFloat > 0.0f;

                            if (dialogPlusValueText != null) {
                                if (intensityValue < levelBounds[1]) {
                                    dialogPlusDial.setColor(0xFF00628C);
                                    dialogPlusValueText.setText("0");
                                    if (dialogPlusLabel != null)
                                        dialogPlusLabel.setText(R.string.dialogplus_0);
                                } else if (intensityValue < levelBounds[2]) {
                                    dialogPlusDial.setColor(0xFF0086BF);
                                    dialogPlusValueText.setText("1");
                                    if (dialogPlusLabel != null)
                                        dialogPlusLabel.setText(R.string.dialogplus_1);
                                } else {
                                    dialogPlusDial.setColor(0xFF0098D9);
                                    dialogPlusValueText.setText("2");
                                    if (dialogPlusLabel != null)
                                        dialogPlusLabel.setText(R.string.dialogplus_2);
                                }
                            }

                        }
                    }
                }

                @Override
                public void onTouchDown(View view) {

                }

                @Override
                public void onTouchUp(View view) {

                }

                @Override
                public void onStartTrackingTouch(View view) {
                    // Starting at chorusDepth 0 gives cut points 16 and 58, at 0.5 gives 42 and
                    // 58, and at 1.0 gives 42 and 84.
                    float intesityStart = (currentEffectData.chorusDepth * 100.0f);
                    if (intesityStart < 50f)
                        levelBounds = new int[] { 0, 16, (int) ((66.0f / 100.0f) * 88.0f) };
                    else if (intesityStart < 100f)
                        levelBounds = new int[] { 0, 42, (int) ((66.0f / 100.0f) * 88.0f) };
                    else
                        levelBounds = new int[] { 0, 42, 84 };
                }

                @Override
                public void onStopTrackingTouch(View view) {
                    saveEffects();
                    if (dialogPlusDial != null) {

                        // Snaps at 50 and 100: chorusDepth 0.5 lands at 50, 1.0 at 100, and 0 at
                        // 0.
                        int progress = (int) (currentEffectData.chorusDepth * 100.0f);
                        int startLevel = (int) (currentEffectData.chorusDepth * 100.0f);
                        int maxValue = (int) (currentEffectData.chorusDepth * 100.0f);

                        if (progress < 50.0f) {
                            progress = 0;
                            startLevel = 0;
                        } else if (progress < 100f) {
                            progress = 50;
                            startLevel = 50;
                        } else {
                            progress = 100;
                            startLevel = 100;
                        }

                        dialogPlusDial.setProgress(startLevel, progress, true);
                    }

                }
            });

            // Set max values
            dialogPlusDial.setMaxValue(100);

            // Color
            dialogPlusDial.setColor(0xFF00B4FF);

            if (!embedded) {
                dialogPlusDial.setCtrlPointResource(R.drawable.zii_sbxc_dial_control_point_hud);
                dialogPlusDial.setStartLineResource(R.drawable.zii_sbxc_dial_a_value_0_hud);
            }
        }

        // EQ view
        if (eqView != null) {
            // Returning false leaves the event to the graph's own handling; a finger lift also
            // calls showVoicingList.
            eqView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Handle finger lift
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        showVoicingList();
                    }

                    return false;
                }
            });

            eqView.setValueChangedListener(new EQView.ValueChangedListener() {
                @Override
                public void onEQValueChanged(View view, float[] previousValues, float[] currentValues, boolean fromUser,
                        boolean fromSuggestion) {
                    // Graph changes from any source are stored when they differ from bandGains:
                    // the gains go into the working data and the custom EQ preferences, and the
                    // graph's bass and treble sync gains are clamped to plus or minus MAXGAIN and
                    // pushed into the sliders, texts and shelf fields.
                    if ((currentValues != null) && (!Arrays.equals(currentValues, currentEffectData.bandGains))) {

                        // Indicate change
                        pendingSave = true;
                        eqChanged = true;

                        // Store updated values
                        currentEffectData.bandGains = (float[]) currentValues.clone();
                        customGains = (float[]) currentValues.clone();
                        PreferencesUtils.saveCustomEq(getContext(), deviceName, customGains);

                        // Update bass/treble sliders
                        if (bassSlider != null) {
                            float value = eqView.getBassSyncGain();
                            if (value > EQView.MAXGAIN)
                                value = EQView.MAXGAIN;
                            if (value < -EQView.MAXGAIN)
                                value = -EQView.MAXGAIN;

                            float progressFloat = (value * 100.0f / (EQView.MAXGAIN));

                            // Store updated values
                            currentEffectData.lowShelf = progressFloat;
                            currentEffectData.highShelf = value;
                            Log.info(TAG, "mCurEffectData.mBassGain " + currentEffectData.highShelf);
                            if (EQView.USE_HALF_STEP) {
                                bassSlider.setProgress(Utils.roundToInt(currentEffectData.highShelf * 2.0f));
                            } else {
                                bassSlider.setProgress(Utils.roundToIntFine(currentEffectData.highShelf));
                            }

                            if (bassValueText != null) {
                                // Set value
                                bassValueText.setText(Utils.roundToString(currentEffectData.highShelf));
                            }
                        }

                        if (trebleSlider != null) {
                            float value = eqView.getTrebleSyncGain();
                            if (value > EQView.MAXGAIN)
                                value = EQView.MAXGAIN;
                            if (value < -EQView.MAXGAIN)
                                value = -EQView.MAXGAIN;

                            float progressFloat = (value * 100.0f / (EQView.MAXGAIN));

                            // Store updated values
                            currentEffectData.midPeak = progressFloat;
                            currentEffectData.presence = value;
                            Log.info(TAG, "mCurEffectData.mTrebleGain " + currentEffectData.presence);

                            if (EQView.USE_HALF_STEP) {
                                trebleSlider.setProgress(Utils.roundToInt(currentEffectData.presence * 2.0f));
                            } else {
                                trebleSlider.setProgress(Utils.roundToIntFine(currentEffectData.presence));
                            }

                            if (trebleValueText != null) {
                                // Set value
                                trebleValueText.setText(Utils.roundToString(currentEffectData.presence));
                            }

                        }

                    }
                }

                @Override
                public void onStartTrackingTouch(View view) {

                }

                @Override
                public void onStopTrackingTouch(View view) {

                    // Same release rule as the sliders: a named preset whose stock gains differ
                    // from bandGains becomes CustomEQ, then saveEffects runs.
                    if (currentEffectData.presetName != null && !currentEffectData.presetName.equalsIgnoreCase("CustomEQ")) {
                        float[] presetGains = SbxEffectsManager.SbxEqualizer.getPresetGains(getContext(), SbxEffectsManager.SbxEqualizer.findPresetIndex(getContext(), currentEffectData.presetName));
                        if(presetGains != null){
                            if (!Arrays.equals(presetGains, currentEffectData.bandGains)) {
                                currentEffectData.presetName = "CustomEQ";

                                currentEffectData.pitch = SbxEffectsManager.SbxEqualizer.getBlasterXFactor(getContext(), currentEffectData.presetName);
                                currentEffectData.eqType = SbxEffectsManager.SbxEqualizer.findPresetId(getContext(), currentEffectData.presetName);

                                if (presetSpinner != null) {
                                    presetSpinner.setAdapter(presetAdapter);
                                    presetSpinner.setSelection(SbxEffectsManager.SbxEqualizer.findPresetIndex(getContext(), currentEffectData.presetName));
                                }
                            }
                        }
                    }

                    saveEffects();

                }

                @Override
                public void onTouchDown(View view) {
                    // Touch-down and touch-up drive the overlay exactly as the slider handlers do.
                    if (handler != null) {
                        handler.removeMessages(2);
                        handler.removeMessages(3);
                        handler.sendEmptyMessage(2);
                    }

                    showVoicingList();

                }

                @Override
                public void onTouchUp(View view) {
                    if (handler != null) {
                        handler.removeMessages(2);
                        handler.removeMessages(3);
                        handler.sendEmptyMessageDelayed(3, 1000);
                    }

                }
            });
        }

        // Preset spinner
        if (presetSpinner != null) {

            // Hosted form only: the spinner's private popup field is read through reflection to
            // cap its height at 240dp; any failure, including a popup of another type, is caught
            // and leaves the default height.
            if (!embedded) {
                try {
                    Field popup = Spinner.class.getDeclaredField("mPopup");
                    popup.setAccessible(true);

                    // Get private mPopup member variable and limit its height
                    ListPopupWindow popupWindow = (ListPopupWindow) popup.get(presetSpinner);
                    popupWindow.setHeight((int) Utils.dpToPx(240));

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // Adapter over SbxEqualizer.labels; the closed view and drop-down rows use the font_15
            // dimension in pixels when embedded, or size 15 in scaled pixels otherwise.
            presetAdapter = new ArrayAdapter<String>(getContext(), R.layout.eq_spinner_view, android.R.id.text1,
                    SbxEffectsManager.SbxEqualizer.labels) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    // Drop-down rows are centred, highlighted, set in light sans-serif and given a
                    // text shadow.
                    View result = super.getDropDownView(position, convertView, parent);
                    if ((result != null) && (result instanceof TextView)) {
                        ((TextView) result).setGravity(Gravity.CENTER);
                        ((TextView) result).setBackgroundResource(R.drawable.list_item_highlight);
                        ((TextView) result).setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                        if (embedded) {
                            ((TextView) result).setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources()
                                    .getDimensionPixelSize(R.dimen.font_15));
                        } else {
                            ((TextView) result).setTextSize(15);
                        }
                        ((TextView) result).setShadowLayer(2f, 0f, 2f, 0x80000000);
                    }
                    return result;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View result = super.getView(position, convertView, parent);
                    if (result != null) {
                        // Adjust text size
                        TextView text = (TextView) result.findViewById(android.R.id.text1);
                        if (text != null) {
                            if (embedded) {
                                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(
                                        R.dimen.font_15));
                            } else {
                                text.setTextSize(15);
                            }
                        }
                        // Adjust icon
                        ImageView image = (ImageView) result.findViewById(R.id.spinner_icon);
                        // The icon for each position is looked up from that position's preset key.
                        if (image != null) {

                            image.setImageResource(SbxEffectsManager.SbxEqualizer.getPresetSmallIconId(
                                    getContext(), SbxEffectsManager.SbxEqualizer.getPresetKey(getContext(), position)));

                        }
                    }
                    return result;
                }
            };

            // The plain drop-down layout is set before attaching; getDropDownView then restyles
            // the text view it yields.
            presetAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            presetSpinner.setAdapter(presetAdapter);

            presetSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Touching the spinner first saves the current preset as a tuned EQ through
                    // showVoicingList; returning false lets the spinner open as usual.
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                        showVoicingList();

                    return false;
                }
            });

            presetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Applies a newly chosen preset. A key equal to presetName, ignoring case,
                    // changes nothing. CustomEQ reloads the stored custom gains and derives the
                    // shelf gains from the bass and treble bands; any other preset takes its stock
                    // gains. The graph is set first, the sliders then read the graph's resulting
                    // sync gains, and saveEffects runs last.
                    Log.info(TAG, "[onItemSelected] " + adapterView.getItemAtPosition(i).toString() + " pos :" + String.valueOf(i));

                    // Get preset key
                    String presetKey = SbxEffectsManager.SbxEqualizer.getPresetKey(getContext(), i);

                    // Apply preset, if key differs
                    if ((presetKey != null) && (!presetKey.equalsIgnoreCase(currentEffectData.presetName))) {

                        // Indicate changed
                        pendingSave = true;
                        eqChanged = true;

                        // Update preset
                        float[] gains = null;
                        if ((presetKey != null) && (presetKey.equalsIgnoreCase("CustomEQ"))) {
                            // Custom gains are reread from the preferences every graph and slider
                            // change writes to; lowShelf and midPeak are the bass and treble band
                            // gains as percentages of MAXGAIN.
                            customGains = PreferencesUtils.getCustomEq(getContext(), deviceName);
                            gains = (float[]) customGains.clone();

                            // Set bass/treble gain
                            currentEffectData.highShelf = gains[EQView.BASS_INDEX];
                            currentEffectData.presence = gains[EQView.TREBLE_INDEX];
                            currentEffectData.lowShelf = (gains[EQView.BASS_INDEX] * 100f / (EQView.MAXGAIN));
                            currentEffectData.midPeak = (gains[EQView.TREBLE_INDEX] * 100f / (EQView.MAXGAIN));
                        } else {
                            // Retrieve preset gains
                            gains = SbxEffectsManager.SbxEqualizer.getPresetGains(getContext(), i);
                        }

                        // Update bandgains
                        currentEffectData.bandGains = (float[]) gains.clone();
                        currentEffectData.presetName = presetKey;

                        // pitch and eqType are derived from the new preset name;
                        // refreshVoicingList then picks the sub-page for that eqType.
                        currentEffectData.pitch = SbxEffectsManager.SbxEqualizer.getBlasterXFactor(getContext(), currentEffectData.presetName);
                        currentEffectData.eqType = SbxEffectsManager.SbxEqualizer.findPresetId(getContext(), currentEffectData.presetName);

                        refreshVoicingList();

                        // Set graphic equaliser values
                        if (eqView != null) {
                            eqView.setEQGains(gains, true);
                        }

                        // Update bass/treble sliders
                        if (bassSlider != null) {
                            // The shelf values are overwritten again from the graph, so the
                            // graph's own bass and treble readings replace the preset-derived
                            // ones.
                            float value = eqView.getBassSyncGain();
                            if (value > EQView.MAXGAIN)
                                value = EQView.MAXGAIN;
                            if (value < -EQView.MAXGAIN)
                                value = -EQView.MAXGAIN;

                            float progressFloat = (value * 100.0f / (EQView.MAXGAIN));

                            // Store updated values
                            currentEffectData.lowShelf = progressFloat;
                            currentEffectData.highShelf = value;
                            Log.info(TAG, "Spinner mCurEffectData.mBassGain " + currentEffectData.highShelf);

                            if (EQView.USE_HALF_STEP) {
                                bassSlider.setProgress(Utils.roundToInt(currentEffectData.highShelf * 2.0f));
                            } else {
                                bassSlider.setProgress(Utils.roundToIntFine(currentEffectData.highShelf));
                            }

                            if (bassValueText != null) {
                                // Set value
                                bassValueText.setText(Utils.roundToString(currentEffectData.highShelf));
                            }

                        }

                        if (trebleSlider != null) {
                            float value = eqView.getTrebleSyncGain();
                            if (value > EQView.MAXGAIN)
                                value = EQView.MAXGAIN;
                            if (value < -EQView.MAXGAIN)
                                value = -EQView.MAXGAIN;

                            float progressFloat = (value * 100.0f / (EQView.MAXGAIN));

                            // Store updated values
                            currentEffectData.midPeak = progressFloat;
                            currentEffectData.presence = value;
                            Log.info(TAG, "Spinner mCurEffectData.mTrebleGain " + currentEffectData.presence);

                            if (EQView.USE_HALF_STEP) {
                                trebleSlider.setProgress(Utils.roundToInt(currentEffectData.presence * 2.0f));
                            } else {
                                trebleSlider.setProgress(Utils.roundToIntFine(currentEffectData.presence));
                            }

                            if (trebleValueText != null) {
                                // Set value
                                trebleValueText.setText(Utils.roundToString(currentEffectData.presence));
                            }
                        }

                        // Save settings
                        saveEffects();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }

        // Revert button
        if (revertButton != null) {
            // The revert frame's button shares revertToProfile with the menu items.
            revertButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    revertToProfile();
                }
            });
        }

        // Bind effect data
        bindEffectData(currentEffectData);

        // Update data source
        initDataSource(true);

        // Select tab
        if ((itemTab >= 0) && (itemTab < (4))) {
        } else {
            // A saved tab outside 0–3 falls back to 0.
            itemTab = 0;
        }
        // position has to be set before the title lookup below reads titleList.
        position = itemPosition;
        switchTab(itemTab);

        // Create actions, if embedded
        if (embedded) {
            // Options-menu callbacks are enabled only for embedded instances.
            setHasOptionsMenu(true);
        }

        // Refresh title
        try {
            if (listener != null) {
                // Edit mode shows the personal_sound title, otherwise the current card's title; an
                // index error is caught.
                if (editMode) {
                    listener.onTitleChanged(getContext().getResources().getString(R.string.personal_sound));
                } else {
                    listener.onTitleChanged(SbxCardsManager.SbxProfileMainCards.titleList.get(position));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set activity ready
        activityReady = true;

        // Ends the setup pass; from here on tab selection animates and only real page changes are
        // recorded.
        this.initialLoad = false;
        this.restoreInProgress = false;
    }

    // *************************************************
    // Method: onAttach
    // *************************************************
    @Override
    public void onAttach(Activity activity) {
        Log.debug(TAG, "[onAttach]");

        super.onAttach(activity);
    }

    // *************************************************
    // Method: onConfigurationChanged
    // *************************************************
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Recomputes orientation and window size; the pager and tab widths are not rebuilt here.
        Log.debug(TAG, "[onConfigurationChanged]");
        super.onConfigurationChanged(newConfig);

        // Update orientation
        updateOrientation();
    }

    // *************************************************
    // Method: onContextItemSelected
    // *************************************************
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // No context items are handled here, so the method always returns false.
        Log.debug(TAG, "[onContextItemSelected]");

        boolean result = false;
        if (item != null) {

            // Handle action
            switch (item.getItemId()) {

            default:
                break;
            }
        }

        return result;
    }

    // *************************************************
    // Method: onCreate
    // *************************************************
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Resets readiness, then logs sizes, checks for multi-window mode and records orientation
        // and window size. getContext must already work, so a hosted instance needs context set
        // before this runs.
        Log.debug(TAG, "[onCreate]");

        if (embedded) {
            super.onCreate(savedInstanceState);
        }

        activityReady = false;
        multiWindow = false;

        // Log screen size
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        Log.info(TAG, "[onCreate] metrics " + metrics.widthPixels + "x" + metrics.heightPixels);

        // Log configuration screen size
        Configuration config = getContext().getResources().getConfiguration();
        // complexToDimensionPixelSize is given the configuration dp values; the results feed only
        // the multi-window test below.
        int widthExt = TypedValue
                .complexToDimensionPixelSize(config.screenWidthDp, getContext().getResources().getDisplayMetrics());
        int heightExt = TypedValue.complexToDimensionPixelSize(config.screenHeightDp, getContext().getResources()
                .getDisplayMetrics());
        Log.info(TAG, "[onCreate] sw" + config.smallestScreenWidthDp + " " + config.screenWidthDp + "x"
                + config.screenHeightDp);

        // Check for multiwindow application
        if ((Build.VERSION.SDK_INT >= 13) && (config.screenWidthDp == 480) && (config.screenHeightDp == 640)
                && (widthExt < width) && (heightExt < height)) {
            // Multi-window is flagged when the configuration reports exactly 480 by 640 dp and
            // both converted sizes are below the metrics sizes.
            Log.info(TAG, "[onCreate] ### MULTIWINDOW_APP ###");
            multiWindow = true;
        }

        // Update orientation
        updateOrientation();

        // Log window size
        Log.info(TAG, "[onCreate] Window screensize " + screenWidth + "x" + screenHeight);
    }

    // *************************************************
    // Method: onCreateContextMenu
    // *************************************************
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only checks that menuInfo has the adapter type and logs; nothing is added to the menu,
        // and a ClassCastException is logged and ignored.
        Log.debug(TAG, "[onCreateContextMenu]");

        // Bind to list item
        try {
            AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
            if (v != null) {
            } else {
                Log.error(TAG, "[onCreateContextMenu] invalid item.");
            }
        } catch (ClassCastException e) {
            Log.debug(TAG, "bad menuInfo", e);
        }
    }

    // *************************************************
    // Method: onCreateOptionsMenu
    // *************************************************
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // super receives a null inflater; the revert menu is inflated with the supplied one and
        // its visibility set at once through onPrepareOptionsMenu.
        super.onCreateOptionsMenu(menu, null);

        // Create options menu
        inflater.inflate(R.menu.prostudio_actionmode, menu);
        optionsMenu = menu;

        // Prepare options
        if (optionsMenu != null)
            onPrepareOptionsMenu(optionsMenu);

    }

    // *************************************************
    // Method: onCreateView
    // *************************************************
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Both forms inflate the same layout without attaching it; the hosted form also keeps the
        // container as hostView for the lookups in onActivityCreated.
        Log.debug(TAG, "[onCreateView]");

        // Inflate layout (embedded instance)
        View result;
        if (embedded) {
            hostView = null;
            result = inflater.inflate(R.layout.fragment_prostudio, container, false);

            // Inflate layout (new instance)
        } else {
            hostView = container;
            result = inflater.inflate(R.layout.fragment_prostudio, container, false);
        }
        return result;
    }

    // *************************************************
    // Method: onDestroy
    // *************************************************
    @Override
    public void onDestroy() {

        // Remove handler messages
        if (handler != null) {
            // Removes message codes 0 through 5, covering codes 1, 2 and 3, so no queued fade or
            // pager rebuild runs after destruction.
            for (int index = 0; index < 6; index++)
                handler.removeMessages(index);
        }

        // Hide revert
        hideRevert();

        // Clear host view
        hostView = null;
        // After this a hosted instance's getContext returns null.
        context = null;
        Log.debug(TAG, "[onDestroy]");

        if (embedded) {
            super.onDestroy();
        }
    }

    // *************************************************
    // Method: onDestroyView
    // *************************************************
    @Override
    public void onDestroyView() {
        Log.debug(TAG, "[onDestroyView]");

        super.onDestroyView();
    }

    // *************************************************
    // Method: onDetach
    // *************************************************
    @Override
    public void onDetach() {
        Log.debug(TAG, "[onDetach]");

        super.onDetach();
    }

    // *************************************************
    // Method: onPause
    // *************************************************
    @Override
    public void onPause() {
        // Undoes onResume: the toolbar menu is cleared, the refresh receiver unregistered and the
        // change flags reset.
        Log.debug(TAG, "[onPause]");

        if (embedded) {
            super.onPause();
        }

        // Clear actionbar menu
        clearToolbarMenu();

        // Unregister for updates
        unregisterRefreshReceiver();

        eqChanged = false;
        bassChanged = false;
        trebleChanged = false;
    }

    // *************************************************
    // Method: onResume
    // *************************************************
    @Override
    public void onResume() {
        // Refetches the device, shows the EQ overlay at full strength with no fade scheduled until
        // the next touch-up, registers for refresh broadcasts, inflates the toolbar revert item
        // and rebuilds the voicing grid; a failing screen-usage report is caught.
        Log.debug(TAG, "[onResume]");

        if (embedded) {
            super.onResume();
        }

        // Obtain device
        deviceManager = AppServices.getInstance().getDeviceManager();
        device = deviceManager.getCurrentDevice();

        // Show EQ overlay
        if (handler != null) {
            handler.removeMessages(2);
            handler.removeMessages(3);
            handler.sendEmptyMessage(2);
        }

        // Register for updates
        registerRefreshReceiver();

        // Initialize actionbar menu
        inflateActionModeMenu();

        // Refresh page
        refreshVoicingList();

        try {
            AnalyticsUtils.sendScreenUsage((SbxApplication) getActivity().getApplicationContext(), "EQ and Voicing");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // *************************************************
    // Method: onSaveInstanceState
    // *************************************************
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only position, tab and mode flags go into the Bundle; the effect data survives through
        // the static fields that onActivityCreated reads when restoring.
        outState.putInt("position", position);
        outState.putInt("tab", currentTab);
        outState.putBoolean("actionmode", (actionMode != null));
        outState.putBoolean("editmode", editMode);

        Log.debug(TAG, "[onSaveInstanceState]");
        super.onSaveInstanceState(outState);
    }

    // *************************************************
    // Method: onStart
    // *************************************************
    @Override
    public void onStart() {
        Log.debug(TAG, "[onStart]");

        if (embedded) {
            super.onStart();
        }
    }

    // *************************************************
    // Method: onStop
    // *************************************************
    @Override
    public void onStop() {
        // Cancels every handler message and leaves edit mode whenever the fragment stops.
        Log.debug(TAG, "[onStop]");

        if (embedded) {
            super.onStop();
        }

        // Remove handler messages
        if (handler != null) {
            for (int index = 0; index < 6; index++)
                handler.removeMessages(index);
        }

        // Hide revert
        hideRevert();
    }

    // =====================
    // Classes
    // =====================

    // *************************************************
    // Class: Listener
    // *************************************************
    public interface ProStudioFragmentListener {
        /**
         * Called with a new screen title after setup or revert.
         */
        public void onTitleChanged(String title);

        /**
         * Called when the action mode closes.
         */
        public void onActionModeEnded();
    }

    // *************************************************
    // Class: ViewPagerAdapter
    // *************************************************
    private class ViewPagerAdapter extends PagerAdapter implements PagerSlidingTabStrip.TextTabProvider {
        // Overrides
        @Override
        public float getPageWidth(int position) {
            // Each page takes the full pager width.
            Log.debug(TAG, "[ViewPagerAdapter.getPageWidth]");
            return 1.0f;
        }

        @Override
        public int getCount() {
            // Follows tabCount, which initDataSource sets before creating the adapter.
            return tabCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Returns existing page views from the layout by position, with any position other
            // than 1–3 mapping to the EQ page. Views are reset to untransformed and visible but
            // not added to the container, since they already live in the layout.
            Log.debug(TAG, "[ViewPagerAdapter.instantiateItem] " + position);

            // Determine view, if view pager
            View view = null;
            {

                if (position == 3) {
                    view = dialogPlusTabPage;
                } else if (position == 2) {
                    view = surroundTabPage;
                } else if (position == 1) {
                    view = crystalizerTabPage;
                } else {
                    view = eqTabPage;
                }

                // Reset view
                if (view != null) {
                    view.setTranslationX(0.0f);
                    view.setScaleX(1.0f);
                    view.setScaleY(1.0f);
                    view.setAlpha(1.0f);
                    view.setVisibility(View.VISIBLE);
                }
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Hides the page instead of removing it, so instantiateItem can show the same view
            // again.
            Log.debug(TAG, "[ViewPagerAdapter.destroyItem] " + position);

            // Reset view for tab view
            {
                View view = (View) object;
                if (view != null) {
                    view.setTranslationX(0.0f);
                    view.setScaleX(1.0f);
                    view.setScaleY(1.0f);
                    view.setAlpha(1.0f);
                    view.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the view objects themselves, so identity decides the match.
            return (view == object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager calls this for the current page; the matching select method with force
            // false updates currentTab and previousTab and refreshes the strip.
            Log.debug(TAG, "[ViewPagerAdapter.setPrimaryItem] " + position);

            // Select tab
            if (position == 0) {
                selectEqTab(false);
            } else if (position == 1) {
                selectCrystalizerTab(false);
            } else if (position == 2) {
                selectSurroundTab(false);
            } else if (position == 3) {
                selectDialogPlusTab(false);
            }
        }

        // Tab provider methods
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles exist for pages 0–3; any other position gets an empty string.
            Log.debug(TAG, "[ViewPagerAdapter.getPageTitle]");

            String title = "";

            if (position == 0) {
                title = getContext().getResources().getString(R.string.eq);
            } else if (position == 1) {
                title = getContext().getResources().getString(R.string.crystalizer);
            } else if (position == 2) {
                title = getContext().getResources().getString(R.string.surround);
            } else if (position == 3) {
                title = getContext().getResources().getString(R.string.dialog_plus);
            }

            return title;
        }

        @Override
        public int getPageTitleColor(int position, boolean selected) {
            // The selected tab uses the accent color, the others a fixed color.
            Log.debug(TAG, "[ViewPagerAdapter.getPageTitleColor]");

            // Determine text color
            int color = 0xFFFFFFFF;
            {
                if (selected) {
                    color = getResources().getColor(R.color.colorAccent);
                } else {
                    color = 0xFFFFFFFF;
                }
            }
            return color;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            // Nothing is restored and saveState returns null, so the pager keeps no adapter state
            // across recreation.
            Log.debug(TAG, "[ViewPagerAdapter.restoreState]");

        }

        @Override
        public Parcelable saveState() {
            Log.debug(TAG, "[ViewPagerAdapter.saveState]");
            return null;
        }
    }

    // *************************************************
    // Class: ViewPagerOnPageChangeListener
    // *************************************************
    private class ViewPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {
        // Overrides
        @Override
        public void onPageScrollStateChanged(final int state) {

        }

        /**
         * All callbacks are empty; tab tracking relies on ViewPagerAdapter.setPrimaryItem instead.
         */
        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(final int position) {

        }
    }

    public void refreshVoicingList() {

    	// Picks the sub-page from the working data and rebuilds the two-column grid with a new
    	// adapter so every cell rebinds: tuned eqType 64–191 shows sub-page 1, tuned 0–63 and
    	// untuned data sub-page 2, and tuned data with any other eqType changes nothing. device
    	// and currentEffectData must be set, since their fields are read first. Example: tuned
    	// eqType 70 selects sub-page 1.
    	int mterabass = device.teraBassLevel;
    	Log.info(TAG, "mDevice.EQPRESETINDEX : " + device.eqPresetIndex);
        Log.info(TAG, "mCurEffectData.mEqPresetIndex : " + currentEffectData.eqType);
        Log.info(TAG, "mDevice.EQ_ENABLED : " + device.eqEnabled);
        Log.info(TAG, "mCurEffectData.mEqEnable : " + currentEffectData.tuned);
        Log.info(TAG, "terabass : " + mterabass);

        if (currentEffectData.tuned)
        {

        		if((currentEffectData.eqType >= 64) && (currentEffectData.eqType <= 191))
        		{
        			final int count = 2;
                	Log.info(TAG, "reload view with mEqEnable true" );
                    if (voicingList != null) {
                        voicingLayoutManager = new GridLayoutManager(context, count);
                        voicingLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                return 1;
                            }
                        });
                        voicingList.setHasFixedSize(true);
                        voicingList.setLayoutManager(voicingLayoutManager);
                        voicingAdapter = new VoicingAdapter(context);
                        voicingList.setAdapter(voicingAdapter);
                        voicingAdapter.notifyDataSetChanged();
                        showEqSubPage(1);
                    }
        		}
        		else if((currentEffectData.eqType >= 0) && (currentEffectData.eqType <= 63))
        		{
        			final int count = 2;
        	    	Log.info(TAG, "reload view with mEqEnable false" );
        	        if (voicingList != null) {
        	            voicingLayoutManager = new GridLayoutManager(context, count);
        	            voicingLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        	                @Override
        	                public int getSpanSize(int position) {
        	                    return 1;
        	                }
        	            });
        	            voicingList.setHasFixedSize(true);
        	            voicingList.setLayoutManager(voicingLayoutManager);
        	            voicingAdapter = new VoicingAdapter(context);
        	            voicingList.setAdapter(voicingAdapter);
        	            voicingAdapter.notifyDataSetChanged();
        	            showEqSubPage(2);
        	        }
        		}

        }
        else {

            final int count = 2;
            if (voicingList != null) {
                voicingLayoutManager = new GridLayoutManager(context, count);
                voicingLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return 1;
                    }
                });
                voicingList.setHasFixedSize(true);
                voicingList.setLayoutManager(voicingLayoutManager);
                voicingAdapter = new VoicingAdapter(context);
                voicingList.setAdapter(voicingAdapter);
                voicingAdapter.notifyDataSetChanged();
                showEqSubPage(2);
            }

        }

    }

}
