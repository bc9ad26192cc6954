/*
 * Edits one set of sound effect values through a six-page pager: an EQ graph with bass and treble
 * sliders, a voicing grid and a preset spinner on the first page, and one stepped dial on each
 * other page. onActivityCreated loads a baseline copy, a working copy and the personal sound from
 * SbxProfileMainCards, binds views, wires listeners, then draws the working copy and builds the
 * pager. Each edit changes curEffectData and sets isDirty before saveEffects, which returns early
 * otherwise, stores the copy as PersonalSound and shows revert. revertEffects restores the
 * baseline, and a broadcast reloads saved values when no edit is pending.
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
import android.graphics.Color;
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

import com.fennolor.apps.sbconnect.SbxCardsManager.SbxProfileMainCards;
import com.fennolor.apps.sbconnect.SbxCardsManager.VoicingCards;
import com.fennolor.apps.sbconnect.SbxEffectsManager.SbxEqualizer;
import com.fennolor.apps.sbconnect.SbxEffectsManager.SpeakerSoundProfileEffects;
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

/**
 * Lifecycle overrides below call the Fragment super method only when isStandalone is true;
 * otherwise the class runs its own setup against embeddedRootView and the context field. Views are
 * looked up in onActivityCreated, so every view field stays null until then and each use guards
 * against that.
 */
public class ProStudioFragmentV2 
extends Fragment
{

	/**
	 * Rebuilt with a fresh two-column grid and span lookup each time the voicing list is
	 * refreshed, so it never carries state across refreshes.
	 */
	private GridLayoutManager layoutManager;

	// Static
	
	/**
     * Callback interface that owning activities must implement
     */
    public interface ProStudioFragmentV2Listener
    {
    	/**
    	 * Called from ProStudioActionModeHandler.onDestroyActionMode, and only when actionMode was
    	 * still set, so it fires at most once per action mode.
    	 */
    	public void onActionModeFinished();
    	/**
    	 * Receives either the title at currentPosition in SbxProfileMainCards.titleList or the
    	 * personal_sound string while edit mode is active.
    	 */
    	public void setTitle(String title);
    }

	// Members
    
    public int screenWidth;
    /**
     * Written by updateOrientation together with screenWidth; initDataSource reads screenWidth to
     * size the tab strip.
     */
    public int screenHeight;
    
    /**
     * The three layout flags are set in onActivityCreated from smallestScreenWidthDp; either
     * tablet flag makes initDataSource use 60% of the width for tabs.
     */
    private boolean isLandscapeTablet = false;
    private boolean isPortraitTablet = false;
    /**
     * Defaults to true so that on SDK levels below 13, where the size check is skipped, the phone
     * layout applies.
     */
    private boolean isPhoneLayout = true;
    
    /**
     * Fetched again in onResume, so a device change while paused is picked up before the voicing
     * list is refreshed.
     */
    private SbxDeviceManager deviceManager = null;
    /**
     * Must be non-null before refreshVoicingList and loadEffectData run; both dereference it, and
     * loadEffectData takes device.name as profileKey.
     */
    private SbxDevice device = null;
    /**
     * Keeps registerRefreshReceiver and unregisterRefreshReceiver paired, so onPause never
     * unregisters a receiver that was not registered.
     */
    private boolean isReceiverRegistered = false;
    /**
     * Returned by getContext only when isStandalone is false, and handed as is to the voicing
     * adapter and grid layout manager; onDestroy sets it back to null.
     */
    public Context context = null;
    /**
     * Stays false until onActivityCreated finishes; while false, every tab request is acted on and
     * setCurrentItem jumps without animating.
     */
    private boolean isViewReady = false;
    /**
     * Chooses between the fragment's own view and embeddedRootView for view lookups, and whether
     * revert is shown in the toolbar menu or as the animated revertFrame.
     */
    private boolean isStandalone = true;
    /**
     * Holds the container passed to onCreateView when embedded; the embedded branch of
     * onActivityCreated searches it for every view.
     */
    private View embeddedRootView = null;
    
    /**
     * Index into SbxProfileMainCards.titleList used for the title; saved under "position" and
     * restored from the bundle.
     */
    private int currentPosition = 0;
    private Fragment pendingFragment = null;
    
    /**
     * Set in onCreate only when the configuration reports a 480x640 dp window smaller than the
     * display metrics.
     */
    private boolean isMultiWindow = false;
    /**
     * isFreshStart and isRestoringState mark whether onActivityCreated is loading from storage or
     * from a saved bundle; both are cleared once setup ends.
     */
    private boolean isFreshStart = true;
    private boolean isRestoringState = false;
    
    /**
     * -1 means no orientation has been read yet; updateOrientation replaces it with the
     * Configuration orientation constant.
     */
    private int orientation = -1;
    /**
     * Remembers the menu passed to onCreateOptionsMenu so its revert item can be prepared right
     * away.
     */
    private Menu optionsMenu = null;
    /**
     * Non-null while an action mode is open; its presence is saved under "actionmode" and the
     * action mode handler clears it when the mode ends.
     */
    private ActionMode actionMode = null;
    /**
     * Callback object for an action mode whose menu offers the revert item.
     */
    private ProStudioActionModeHandler actionModeHandler = null;
    /**
     * True while the revert control is on screen; saved under "editmode" so a restored fragment
     * shows revert again.
     */
    private boolean isEditMode = false;

    /**
     * Found two levels above the fragment view in standalone mode; when null, onPrepareOptionsMenu
     * shows the revert item instead of updateRevertMenuItem.
     */
    private Toolbar toolbar = null;
	/**
	 * Hidden together with the tab strip when there is at most one tab.
	 */
	private ImageView tabStripBackground = null;
	/**
	 * Set to null by initDataSource when tabCount is 1 or less, after which all tab strip calls
	 * are skipped.
	 */
	private PagerSlidingTabStrip tabStrip = null;
	/**
	 * Its adapter is replaced on every initDataSource call.
	 */
	private ViewPagerChild viewPager = null;
	/**
	 * Returns the fixed page views below instead of creating pages.
	 */
	private ViewPagerAdapter pagerAdapter = null;
	/**
	 * Attached to the tab strip; its callbacks are empty, so page changes reach this class through
	 * ViewPagerAdapter.setPrimaryItem.
	 */
	private ViewPagerOnPageChangeListener pageChangeListener = null;
	
	/**
	 * The two sub views trade alpha in highlightSubButton, one at full opacity and the other at
	 * 0.2.
	 */
	private View eqSub1View = null;
	private View eqSub2View = null;
	private View eqTitleText = null;
	/**
	 * The six page fields are returned by ViewPagerAdapter.instantiateItem by position: EQ at 0,
	 * then crystalizer, surround, dialog plus, dolby and SVM at 5.
	 */
	private LinearLayout eqTabPage = null;
	private FrameLayout crystalizerTabPage = null;
	private FrameLayout surroundTabPage = null;
	private FrameLayout dialogPlusTabPage = null;
	private FrameLayout dolbyTabPage = null;
	private FrameLayout svmTabPage = null;
	
	/**
	 * The bass and treble sliders edit curEffectData.highShelf and curEffectData.presence and stay
	 * in step with the EQ graph's bass and treble sync gains.
	 */
	private SlideSeekBarView bassSlider = null;
	private SlideSeekBarView trebleSlider = null;
	/**
	 * The four min and max labels fade with the overlay driven by handler messages 2 and 3.
	 */
	private TextView bassMinText = null;
	private TextView bassMaxText = null;
	private TextView trebleMinText = null;
	private TextView trebleMaxText = null;
	/**
	 * Each dial maps its 0 to 100 progress to a few fixed effect levels, drawn back at section
	 * positions such as 0, 50 and 100.
	 */
	private DialSeekBarView crystalizerDial = null;
	private DialSeekBarView surroundDial = null;
	private DialSeekBarView dialogPlusDial = null;
	private DialSeekBarView dolbyDial = null;
	private DialSeekBarView svmDial = null;
	private ImageView firstTabIcon = null;
	private ImageView secondTabIcon = null;
	private ImageView thirdTabIcon = null;

	/**
	 * Each value text shows the level as "0", "1" or "2" and each label text shows a string
	 * resource for that level.
	 */
	private TextView bassValueText = null;
    private TextView trebleValueText = null;
    private TextView crystalizerValueText = null;
    private TextView crystalizerLabelText = null;
    private TextView surroundValueText = null;
    private TextView surroundLabelText = null;
    private TextView dialogPlusValueText = null;
    private TextView dialogPlusLabelText = null;
    private TextView dolbyValueText = null;
    private TextView dolbyLabelText = null;
    private TextView svmValueText = null;
    private TextView svmLabelText = null;
	
	/**
	 * The graph holds the band gains; its bass and treble sync gains feed the sliders whenever the
	 * graph changes.
	 */
	private EQView eqGraph = null;
	private Spinner eqSpinner = null;
	/**
	 * Assigned again to the spinner before each programmatic selection.
	 */
	private ArrayAdapter<String> eqSpinnerAdapter = null;

	/**
	 * Animated in by showRevertButton and set to GONE by hideRevertButton when embedded.
	 */
	private View revertFrame = null;
	private Button revertButton = null;

	// Voicing
	
	private boolean isDirty = false;
	/**
	 * A two-column grid of voicing cards, rebuilt with a new adapter on every refresh.
	 */
	private RecyclerView voicingList = null;
	private VoicingAdapter voicingAdapter = null;
	
	/**
	 * Updated when a bound row matches a voicing eqType or a card is clicked; onEqSub1Clicked
	 * copies it into curEffectData.eqType.
	 */
	private int selectedVoicingPosition = 0;
	/**
	 * Set only when highlightSubButton receives 1 or 2.
	 */
	private int selectedSubIndex = 0;
	/**
	 * The three change flags are set by EQ, bass and treble edits and cleared by revertEffects,
	 * onPause and reloadSavedEffects.
	 */
	private boolean eqGainsChanged = false;
	private boolean bassChanged = false;
	private boolean trebleChanged = false;
    
	// Button Bar
	
	private AnimatorSet tabAnimator = null;
	/**
	 * Kept so a running slide-in can be ended before a new one starts or before the frame is
	 * hidden.
	 */
	private AnimatorSet revertAnimator = null;
	
	private ArrayList<Button> tabButtonList = new ArrayList<Button>();
	
	/**
	 * Page index from 0 to 5; setPrimaryItem updates it through the select*Tab methods and
	 * onSaveInstanceState stores it under "tab".
	 */
	private int currentTab = 0;
	/**
	 * The page shown before the last tab change.
	 */
	private int previousTab = 5;
	/**
	 * Drives the adapter's page count, the off-screen page limit and the division of width into
	 * minimum tab width.
	 */
	private int tabCount = 6;
        
	// EqData
	
    private SoundProfileEffectData previousEffectData = null;
    /**
     * The working copy every control edits; saveEffects stores it and revertEffects replaces it
     * with a copy of previousEffectData.
     */
    private SoundProfileEffectData curEffectData = null;
    /**
     * The personal sound values at load time, saved back under the profile key when revert starts
     * from a profile other than PersonalSound.
     */
    private SoundProfileEffectData personalSoundEffectData = null;
    /**
     * Keys the stored custom EQ gains and the personal sound profile; loadEffectData sets it to
     * device.name.
     */
    private String profileKey = "";
    /**
     * Current opacity of the graph overlay and min/max labels, from 0.0 to 1.0.
     */
    private float overlayAlpha = 0.0f;
    
    /**
     * Last custom EQ gains, written to preferences on every graph, bass or treble change and read
     * back when CustomEQ is chosen.
     */
    private float[] customEqGains = new float[ BassTreble.bandCount ];

    // Listener
    
    private ProStudioFragmentV2Listener listener = null;
    
    /**
     * Messages: 1 rebuilds the pager, 2 shows the overlay at full opacity, and 3 runs one fade
     * step and schedules the next. onDestroy and onStop remove what values 0 to 5, which covers
     * all three.
     */
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() 
    {	    
        @Override
        public void handleMessage(Message msg) 
        {
            switch (msg.what) 
            {
            case 1:
            {
        		Log.debug( "SBConnect.ProStudioFragmentV2", "[MSG_INIT_DATASOURCE]" );
                // Rebuilds the pager adapter and tab strip.
                initDataSource(false);
                break;
            }

            // Show the overlay
            case 2:
            {
                try
                {
                	// Full opacity right away; touch handlers remove any queued 2 or 3 before
                	// sending this, so a running fade stops.
                	overlayAlpha = 1.0f;
                	if (eqGraph != null) eqGraph.setOverlayAlpha( overlayAlpha );
                    if (bassMinText != null) bassMinText.setAlpha( overlayAlpha );
                    if (bassMaxText != null) bassMaxText.setAlpha( overlayAlpha );
                    if (trebleMinText != null) trebleMinText.setAlpha( overlayAlpha );
                    if (trebleMaxText != null) trebleMaxText.setAlpha( overlayAlpha );
                }
                catch (Exception e) { e.printStackTrace(); }
                
                break;
            }
            
            // Fade out the overlay step by step
            case 3:
            {
                try
                {
                	// Each step takes 0.05 off, so a fade from 1.0 takes about 20 steps of 200 ms,
                	// roughly four seconds after the one-second delay that onTouchUp adds.
                	overlayAlpha -= 0.05f;
                	if (overlayAlpha > 1.0f)
                	{
                		// Clamping to the range 0 to 1 also ends the loop when float rounding
                		// leaves a tiny remainder, because a negative result is raised to exactly
                		// 0.
                		overlayAlpha = 1.0f;
                	}
                	else if (overlayAlpha < 0.0f)
                	{
                		overlayAlpha = 0.0f;
                	}
                	if (eqGraph != null) eqGraph.setOverlayAlpha( overlayAlpha );
                    if (bassMinText != null) bassMinText.setAlpha( overlayAlpha );
                    if (bassMaxText != null) bassMaxText.setAlpha( overlayAlpha );
                    if (trebleMinText != null) trebleMinText.setAlpha( overlayAlpha );
                    if (trebleMaxText  != null)trebleMaxText.setAlpha( overlayAlpha );
                }
                catch (Exception e) { e.printStackTrace(); }

                if (overlayAlpha > 0.0f) 
                {
                	// Removing queued 3s first keeps a single fade chain running even if a step
                	// was queued twice.
                	removeMessages( 3 );
                    sendEmptyMessageDelayed( 3, 200 );
                }

                break;
            }

            default:
                break;
            }
        }
    };
    
    /**
     * Routes a click to onEqSub1Clicked, which applies the voicing at selectedVoicingPosition.
     */
    public View.OnClickListener eqSub1ClickListener = new View.OnClickListener()
    {
    	@Override
    	public void onClick(View view)
    	{
    		Log.trace( "SBConnect.ProStudioFragmentV2", "[mEQSub1ClickListener]" );
    		onEqSub1Clicked();
    	}
    };
    
    /**
     * Routes a click to onUserTouchedEq, which marks the EQ as tuned and saves.
     */
    public View.OnClickListener eqSub2ClickListener = new View.OnClickListener()
    {
    	@Override
    	public void onClick(View view)
    	{
    		Log.trace( "SBConnect.ProStudioFragmentV2", "[mEQSub2ClickListener]" );
    		onUserTouchedEq();
    	}
    };
	
	// Interface
    
    public Fragment setTabIndex(int index)
    {
    	// Stores the starting tab; on a fresh start onActivityCreated opens this tab. Returns this
    	// so the call can be chained after construction.
    	currentTab = index;
    	
    	return this;
    }
    
	public void showRevertButton()
	{
        // In standalone mode the revert control is the toolbar menu item; the options menu is
        // rebuilt so onPrepareOptionsMenu sees the new isEditMode.
        if (isStandalone)
        {
        	isEditMode = true;
        	updateRevertMenuItem();
        	getActivity().invalidateOptionsMenu();
        }
        else
        {
	        // Only animates when the frame is not already visible, so repeated saves do not
	        // restart the slide-in.
	        if (revertFrame != null && revertFrame.getVisibility() != View.VISIBLE)
	    	{
	    		// From SDK 14 isStarted also covers an animator still in its start delay; ending
	    		// it first keeps two animations off the same frame.
	    		if (Build.VERSION.SDK_INT >= 14) 
	    		{
	                if ( revertAnimator != null && revertAnimator.isStarted() ) {
	                	revertAnimator.end();
	                }
	            }
	            else 
	            {
	                if ( revertAnimator != null && revertAnimator.isRunning() ) {
	                	revertAnimator.end();
	                }
	            }
	            
	    		// Inflated anew each time because the end listener drops the reference to the
	    		// finished set.
	    		revertAnimator = (AnimatorSet) AnimatorInflater.loadAnimator( context, R.animator.menu_slideup_fadein );
	    		revertAnimator.setStartDelay( 0 );
	    		revertAnimator.setTarget( revertFrame );
	    		// Visibility is set at start so the slide-in is drawn, and again at end, which
	    		// also releases the animator.
	    		revertAnimator.addListener( new AnimatorListenerAdapter() 
	    		{
					@Override
					public void onAnimationEnd(Animator animator) 
					{
						revertFrame.setVisibility( View.VISIBLE );
	                	
						revertAnimator = null;
					}
					
					@Override
					public void onAnimationStart(Animator animator) 
					{
						revertFrame.setVisibility( View.VISIBLE );
					}
				});
	    		revertAnimator.start();
	    		
	    		// Set only when the animation starts; an already visible frame leaves isEditMode
	    		// as it was.
	    		isEditMode = true;
	    	}
        }
	}

	/**
	 * Unlike showRevertButton, the standalone branch does not return, so revertFrame is also
	 * hidden when it exists.
	 */
	public void hideRevertButton()
	{
        if (isStandalone)
        {
        	isEditMode = false;
        	updateRevertMenuItem();
        	getActivity().invalidateOptionsMenu();
        }
        
        // Any running slide-in is ended before hiding, otherwise its listeners would set the frame
        // back to VISIBLE.
        if (revertFrame != null)
        {
    		if (Build.VERSION.SDK_INT >= 14) 
    		{
                if (revertAnimator != null && revertAnimator.isStarted()) 
                {
                	revertAnimator.end();
                }
            }
            else 
            {
                if (revertAnimator != null && revertAnimator.isRunning()) 
                {
                	revertAnimator.end();
                }
            }
    		
	        revertFrame.setVisibility(View.GONE);
	        
	    	isEditMode = false;
        }
	}
	
	/**
	 * Acts only for indexes 0 to 5 and only when the tab differs or the view is not ready; other
	 * indexes do nothing. With a pager it changes the page, whose setPrimaryItem later updates
	 * currentTab; before the pager exists it just records the tab.
	 */
	public void onTabSelected( int index )
	{
		Log.trace( "SBConnect.ProStudioFragmentV2", "[onTabSelected]" );

		try
		{
			if (index == 0)
			{
				if (currentTab != 0 || isViewReady == false)
				{
					if (viewPager != null)
					{
						// Animates the page change only after setup; during onActivityCreated
						// isViewReady is false, so the restored tab appears without a slide.
						viewPager.setCurrentItem( 0, (isViewReady?true:false) );
					}
					else
					{
						// Keeps isViewReady false so the same tab is applied again once the pager
						// exists.
						isViewReady = false;
						currentTab = 0;
					}
				}
			}
			else if (index == 1)
			{
				if (currentTab != 1 || isViewReady == false)
				{
					if (viewPager != null)
					{
						viewPager.setCurrentItem( 1, (isViewReady?true:false) );
					}
					else
					{
						isViewReady = false;
						currentTab = 1;
					}
				}
			}
			else if (index == 2)
			{
				if (currentTab != 2 || isViewReady == false)
				{
					if (viewPager != null)
					{
						viewPager.setCurrentItem( 2, (isViewReady?true:false) );
					}
					else
					{
						isViewReady = false;
						currentTab = 2;
					}
				}
			}
			else if (index == 3)
			{
				if (currentTab != 3 || isViewReady == false)
				{
					if (viewPager != null)
					{
						viewPager.setCurrentItem( 3, (isViewReady?true:false) );
					}
					else
					{
						isViewReady = false;
						currentTab = 3;
					}
				}
			}
			else if (index == 4)
			{
				if (currentTab != 4 || isViewReady == false)
				{
					if (viewPager != null)
					{
						viewPager.setCurrentItem( 4, (isViewReady?true:false) );
					}
					else
					{
						isViewReady = false;
						currentTab = 4;
					}
				}
			}
			else if (index == 5)
			{
				if (currentTab != 5 || isViewReady == false)
				{
					if (viewPager != null)
					{
						viewPager.setCurrentItem( 5, (isViewReady?true:false) );
					}
					else
					{
						isViewReady = false;
						currentTab = 5;
					}
				}
			}
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Decides whether onTabSelected needs calling: 3 with currentTab 3 and a ready view does
	 * nothing, but 3 before setup or 2 while on 3 calls it.
	 */
	public void selectTabIfChanged(int tab)
	{
		boolean different = false;
		if (tab == 0)
		{
			if (currentTab != 0 || isViewReady == false)
			{
				different = true;
			}
		}
		else if (tab == 1)
		{
			if (currentTab != 1 || isViewReady == false)
			{
				different = true;
			}
		}
		else if (tab == 2)
		{
			if (currentTab != 2 || isViewReady == false)
			{
				different = true;
			}
		}
		else if (tab == 3)
		{
			if (currentTab != 3 || isViewReady == false)
			{
				different = true;
			}
		}
		else if (tab == 4)
		{
			if (currentTab != 4 || isViewReady == false)
			{
				different = true;
			}
		}
		else if (tab == 5)
		{
			if (currentTab != 5 || isViewReady == false)
			{
				different = true;
			}
		}
		else
		{
			// Out-of-range tabs still reach onTabSelected, which ignores them.
			different = true;
		}

		if (different)
		{
			try
			{
				onTabSelected(tab);
			} 
			catch (Exception e) { e.printStackTrace(); }
		}
	}
	
	/**
	 * Shows the toolbar's revert item while isEditMode is true and hides it otherwise; does
	 * nothing before a toolbar is found or a menu exists.
	 */
	public void updateRevertMenuItem()
	{
    	if (toolbar != null)
    	{
        	Menu menu = toolbar.getMenu();
			if (menu != null)
			{
				if (isEditMode)
				{
	        		MenuItem item = menu.findItem(R.id.prostudio_revert);
		    		if (item != null)
		    		{
		    			item.setVisible( true );
		    		}
				}
	    		else
	    		{
	        		MenuItem item = menu.findItem(R.id.prostudio_revert);
		    		if (item != null)
		    		{
		    			item.setVisible( false );
		    		}
	    		}
			}
    	}
	}

	/**
	 * Called from onResume and undone by clearToolbarMenu in onPause, so each resume inflates the
	 * menu into a cleared toolbar instead of stacking items.
	 */
	public void setupToolbarMenu()
	{
		if (toolbar != null)
    	{
        	toolbar.inflateMenu(R.menu.prostudio_actionmode);
        	toolbar.setOnMenuItemClickListener( new Toolbar.OnMenuItemClickListener() 
	    	{
	    		@Override
	    		public boolean onMenuItemClick(MenuItem item) 
	    		{
	    			// Toolbar clicks go through onOptionsItemSelected so the revert item has one
	    			// handler in both menu paths.
	    			return onOptionsItemSelected(item);
	    		}
	    	});
        	
        	updateRevertMenuItem();
    	}
	}

	/**
	 * Drops the click listener and the inflated items while paused.
	 */
	public void clearToolbarMenu()
	{
		if (toolbar != null)
    	{
			toolbar.setOnMenuItemClickListener(null);
        	
        	Menu menu = toolbar.getMenu();
        	if (menu != null)
        	{
        		menu.clear();
        	}
    	}
	}
	
	// Private Method

	private void initDataSource( boolean reload )
	{
		// Builds a new adapter each call, sets a minimum tab width from the screen or parent
		// width, attaches the tab strip, then shows or hides the strip from tabCount.
		Log.trace( "SBConnect.ProStudioFragmentV2", "[initDataSource]" );
		
		if (viewPager != null)
		{
			viewPager.setChildMode( false );
			
			// Create adapter
			viewPager.setOffscreenPageLimit( tabCount );
			// The off-screen limit equals tabCount, so all six fixed pages stay instantiated
			// instead of being hidden by destroyItem while swiping.
			viewPager.setAdapter( pagerAdapter = new ViewPagerAdapter() );

			if (isStandalone)
			{
				if (tabStrip != null)
				{
					// Apply screen width
					int width = viewPager.getWidth();
		    		if (isStandalone)
		    		{
	    				// Landscape keeps two thirds of screenWidth for the tabs. Example: a 1920
	    				// px landscape tablet gives 1280, then 768 after the 60% cut, and 768 / 6
	    				// = 128 px minimum tab width.
	    				if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			    		{
		    				width = (screenWidth * 2) /3;
			    		}
	    				else
	    				{
	    					width = screenWidth;
	    				}
		    		}
		    		else
		    		{
		    			// Default width unless a parent has a width
		    			width = (int) Utils.dpToPx( 410 );
		    			
		    			try
		    			{
		    				View view = viewPager;
		    				while(view != null && view.getParent() instanceof View)
		    				{
		    					view = (View) view.getParent();
		    					
		    					if (view != null)
		    					{
		    						int parentWidth = view.getWidth();
		    						if (parentWidth > 0)
		    						{
		    							width = parentWidth;
		    							break;
		    						}
		    					}
		    				}
		    			} 
		    			catch (Exception e) { e.printStackTrace(); }
		    		}
		    		
		    		// Apply tabstrip width according to screen size
			    	if (width > 0)
			    	{
	    				if (isLandscapeTablet || isPortraitTablet)
	    				{
				    		// Use 60% of the width on tablets
	    					width = (width * 3)/5;
	    				}
	    				
	    				// A portrait phone at 1080 px gets 1080 / 6 = 180 px per tab; a width of 0
	    				// or less leaves the strip's own minimum.
	    				tabStrip.setTabMinWidth( (width * 1) / tabCount );
	    			}
					
					// The page change listener is set before setViewPager.
					tabStrip.setOnPageChangeListener( pageChangeListener = new ViewPagerOnPageChangeListener() );
					tabStrip.setViewPager( viewPager );
				}
			}
			else
			{
				if (tabStrip != null)
				{
					// Apply screen width
					int width = viewPager.getWidth();
		    		if (isStandalone)
		    		{
	    				if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			    		{
		    				width = (screenWidth * 2) /3;
			    		}
	    				else
	    				{
	    					width = screenWidth;
	    				}
		    		}
		    		else
		    		{
		    			// Default width unless a parent has a width
		    			width = (int) Utils.dpToPx( 410 );
		    			
		    			// Starts from 410 dp and walks up the parent chain, taking the first
		    			// ancestor with a positive width; any failure keeps the 410 dp default.
		    			try
		    			{
		    				View view = viewPager;
		    				while(view != null && view.getParent() instanceof View)
		    				{
		    					view = (View) view.getParent();
		    					
		    					if (view != null)
		    					{
		    						int parentWidth = view.getWidth();
		    						if (parentWidth > 0)
		    						{
		    							width = parentWidth;
		    							break;
		    						}
		    					}
		    				}
		    			} 
		    			catch (Exception e) { e.printStackTrace(); }
		    		}
		    		
		    		// Apply tabstrip width according to screen size
			    	if (width > 0)
			    	{
	    				if (isLandscapeTablet || isPortraitTablet)
	    				{
				    		// Use 60% of the width on tablets
	    					width = ( width * 3 )/5;
	    				}
	    				
	    				tabStrip.setTabMinWidth( (width * 1) / tabCount );
	    			}
					
					tabStrip.setOnPageChangeListener( pageChangeListener = new ViewPagerOnPageChangeListener() );
					tabStrip.setViewPager( viewPager );
				}
			}
			
			// With at most one page the strip and its background are hidden and the pager fills
			// the frame with no top margin.
			if (tabCount <= 1)
			{
				if (tabStrip != null)
		    	{
					tabStrip.setVisibility( View.GONE );
					// Nulling the field makes later notifyPageTabsChanged calls in the select*Tab
					// methods skip the hidden strip.
					tabStrip = null;
		    	}
				
				if (tabStripBackground != null)
				{
					tabStripBackground.setVisibility( View.GONE );
				}
				
	    		FrameLayout.LayoutParams params = null;
	    		params = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
	    		if (params != null)
	    		{
	    			params.topMargin = 0;
	    			viewPager.setLayoutParams( params );
	    		}
			}
			else
			{
				if (tabStrip != null)
		    	{
	    			tabStrip.setVisibility( View.VISIBLE );
		    	}
				
				if (tabStripBackground != null)
				{
					tabStripBackground.setVisibility( View.VISIBLE );
				}
		    	
				FrameLayout.LayoutParams params = null;
	    		params = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
	    		if (params != null)
	    		{
	    			// Fills Utils.displayMetrics from resources if it is still empty before the dp
	    			// conversion on the next line.
	    			if (Utils.displayMetrics == null) Utils.displayMetrics = getResources().getDisplayMetrics();
	    			// Leaves a 48 dp band at the top for the tab strip.
	    			params.topMargin = (int) Utils.dpToPx( 48 );
	    			viewPager.setLayoutParams( params );
	    		}
			}
		}
	}

	private void selectEqTab(boolean force)
	{
		// Guarded because the pager calls setPrimaryItem many times for the same page; once
		// currentTab is 0 and the view is ready, repeat calls do nothing. With force the tab strip
		// is redrawn but currentTab and previousTab keep their values.
		if (currentTab != 0 || isViewReady == false || force)
		{
			if (Build.VERSION.SDK_INT >= 14) 
			{
	            if (tabAnimator != null && tabAnimator.isStarted()) 
	            {
	            	tabAnimator.end();
	            }
	        }
	        else 
	        {
	            if (tabAnimator != null && tabAnimator.isRunning()) 
	            {
	            	tabAnimator.end();
	            }
	        }

			if (force == false)
			{
				previousTab = currentTab;
				currentTab = 0;
			}
			
			if (tabStrip != null)
			{
				tabStrip.notifyPageTabsChanged();
			}
		}
	}
	
	private void selectCrystalizerTab(boolean force)
	{
		// Same flow as selectEqTab for page 1.
		if (currentTab != 1 || isViewReady == false || force)
		{
			if (Build.VERSION.SDK_INT >= 14) 
			{
	            if (tabAnimator != null && tabAnimator.isStarted()) 
	            {
	            	tabAnimator.end();
	            }
	        }
	        else 
	        {
	            if (tabAnimator != null && tabAnimator.isRunning()) 
	            {
	            	tabAnimator.end();
	            }
	        }

			if (force == false)
			{
				previousTab = currentTab;
				currentTab =  1;
			}
			
			if (tabStrip != null)
			{
				tabStrip.notifyPageTabsChanged();
			}
		}
	}
	
	private void selectSurroundTab(boolean force)
	{
		// Same flow as selectEqTab for page 2.
		if (currentTab != 2 || isViewReady == false || force)
		{
			if (Build.VERSION.SDK_INT >= 14) 
			{
	            if (tabAnimator != null && tabAnimator.isStarted()) 
	            {
	            	tabAnimator.end();
	            }
	        }
	        else 
	        {
	            if (tabAnimator != null && tabAnimator.isRunning()) 
	            {
	            	tabAnimator.end();
	            }
	        }

			if (force == false)
			{
				previousTab = currentTab;
				currentTab =  2;
			}
			
			if (tabStrip != null)
			{
				tabStrip.notifyPageTabsChanged();
			}
		}
	}
	
	private void selectDialogPlusTab(boolean force)
	{
		// Same flow as selectEqTab for page 3.
		if (currentTab != 3 || isViewReady == false || force)
		{
			if (Build.VERSION.SDK_INT >= 14) 
			{
	            if (tabAnimator != null && tabAnimator.isStarted()) 
	            {
	            	tabAnimator.end();
	            }
	        }
	        else 
	        {
	            if (tabAnimator != null && tabAnimator.isRunning()) 
	            {
	            	tabAnimator.end();
	            }
	        }

			if (force == false)
			{
				previousTab = currentTab;
				currentTab =  3;
			}
			
			if (tabStrip != null)
			{
				tabStrip.notifyPageTabsChanged();
			}
		}
	}
	
	private void selectDolbyTab(boolean force)
	{
		// Same flow as selectEqTab for page 4.
		if (currentTab != 4 || isViewReady == false || force)
		{
			if (Build.VERSION.SDK_INT >= 14) 
			{
	            if (tabAnimator != null && tabAnimator.isStarted()) 
	            {
	            	tabAnimator.end();
	            }
	        }
	        else 
	        {
	            if (tabAnimator != null && tabAnimator.isRunning()) 
	            {
	            	tabAnimator.end();
	            }
	        }

			if (force == false)
			{
				previousTab = currentTab;
				currentTab =  4;
			}
			
			if (tabStrip != null)
			{
				tabStrip.notifyPageTabsChanged();
			}
		}
	}
	
	private void selectSvmTab(boolean force)
	{
		// Same flow as selectEqTab for page 5.
		if (currentTab != 5 || isViewReady == false || force)
		{
			if (Build.VERSION.SDK_INT >= 14) 
			{
	            if (tabAnimator != null && tabAnimator.isStarted()) 
	            {
	            	tabAnimator.end();
	            }
	        }
	        else 
	        {
	            if (tabAnimator != null && tabAnimator.isRunning()) 
	            {
	            	tabAnimator.end();
	            }
	        }

			if (force == false)
			{
				previousTab = currentTab;
				currentTab =  5;
			}
			
			if (tabStrip != null)
			{
				tabStrip.notifyPageTabsChanged();
			}
		}
	}
	
	private void highlightSubButton(int subIndex)
	{
		// Selected views show at 1.0 alpha and the other at 0.2; subIndex 1 dims eqSub1, 2 dims
		// eqSub2, and any other value changes nothing, not even selectedSubIndex.
		double alphaSelected = 1.0f;
		double alphaUnselected = 0.20f;
		
		switch (subIndex)
    	{
    	case 1:
    	{
    		if (eqSub1View != null) eqSub1View.setAlpha( (float) alphaUnselected );
			if (eqSub2View != null) eqSub2View.setAlpha( (float) alphaSelected );

			selectedSubIndex = subIndex;
			
			break;
    	}
    	case 2:
    	{
    		if (eqSub1View != null) eqSub1View.setAlpha( (float) alphaSelected );
			if (eqSub2View != null) eqSub2View.setAlpha( (float) alphaUnselected );

			selectedSubIndex = subIndex;
			
			break;
    	}
    	}
	}
	
	private void onEqSub1Clicked()
	{  
		// Requires curEffectData to be loaded. Only eqType 0 to 3 marks the data tuned and saves;
		// for a higher position the eqType change and isDirty stay pending until the next save.
		curEffectData.eqType = selectedVoicingPosition;
		isDirty = true;

		if (voicingAdapter != null) voicingAdapter.notifyDataSetChanged();
		switch (curEffectData.eqType)
		{
		case 0: 
		{
			curEffectData.tuned = true;
			saveEffects();
			break;
		}
		case 1: 
		{
			curEffectData.tuned = true;
			saveEffects();
			break;
		}
		case 2:
		{
			curEffectData.tuned = true;
			saveEffects();
			break;
		}
		case 3:
		{
			curEffectData.tuned = true;
			saveEffects();
			break;
		}
		default: break;
		}
		
		// Rebuilds the grid so its selection reflects the new eqType.
		refreshVoicingList();
	}
	
	private void onUserTouchedEq()
	{
		// Called on slider, graph and spinner touches. Looks up eqType from the current preset
		// name, saves at once, then rebuilds the voicing grid so selection matches.
		curEffectData.tuned = true;
		curEffectData.eqType = SbxEqualizer.findPresetId( getContext(), curEffectData.presetName );
		
		Log.info( "SBConnect.ProStudioFragmentV2", "touching the screen:mCurEffectData.mEqPresetIndex " + curEffectData.eqType );
		isDirty = true;
		saveEffects();
		
		layoutManager = new GridLayoutManager( context, 2 );
		layoutManager.setSpanSizeLookup( new GridLayoutManager.SpanSizeLookup() 
        {
			@Override
            public int getSpanSize( int position )
            {
                return 1;
            }
		});
		
		if ( voicingList != null )
        {
			voicingList.setHasFixedSize( true );
			voicingList.setLayoutManager( layoutManager );
	        voicingAdapter = new VoicingAdapter( context );
	        voicingList.setAdapter( voicingAdapter );
	        voicingAdapter.notifyDataSetChanged();
        }
        
		// refreshVoicingList then builds a second grid, adapter and sub-button highlight on top of
		// the one made above.
		refreshVoicingList();
	}
	
	private void revertEffects()
	{
		// If its a profile, revert to personal sound first
        if (previousEffectData != null && previousEffectData.profileName != null )
        {
            Log.debug( "SBConnect.ProStudioFragmentV2", "first " );
            // When the baseline was PersonalSound, the baseline values themselves are saved under
            // the profile key and PersonalSound is reselected and applied.
            if (previousEffectData.profileName.equalsIgnoreCase( "PersonalSound" ) )
            {
            	Log.debug( "SBConnect.ProStudioFragmentV2", "second " );
            	
                Log.debug( "SBConnect.ProStudioFragmentV2", "mDevice.EQ_ENABLED " + device.eqEnabled + " mPrevEffectData.mEqEnable " + previousEffectData.tuned );
                
                // Save saved profile under personal sound
                PreferencesUtils.saveCustomSoundProfile( getContext(), 0, profileKey, previousEffectData );
                // Profiles are reinitialized before cards are reloaded so the cards read the
                // values just saved.
                SpeakerSoundProfileEffects.initProfiles( getContext() );
                
                // Reload all custom profiles
                SbxProfileMainCards.loadCards( getContext() );
                SbxProfileMainCards.saveSelectedProfile( getContext(), "PersonalSound" );
                SbxProfileMainCards.applyEffectByTag( getContext(), "PersonalSound" );
                // Set after applying, as saveEffects also does after applying PersonalSound.
                SbxProfileMainCards.applying = true;
           }
            // Revert to previous personal sound values
            else
            {
                // Otherwise the earlier personal sound values are saved back and the baseline
                // profile is reselected by its name.
                Log.debug( "SBConnect.ProStudioFragmentV2", "third" );
 
                // Save saved profile under personal sound
                PreferencesUtils.saveCustomSoundProfile( getContext(), 0, profileKey, personalSoundEffectData );
                SpeakerSoundProfileEffects.initProfiles( getContext() );
                
                // Reload all custom profiles
                SbxProfileMainCards.loadCards( getContext() );
                SbxProfileMainCards.saveSelectedProfile( getContext(), previousEffectData.profileName );
                SbxProfileMainCards.applyEffectByTag( getContext(), previousEffectData.profileName );
            }
        }
        
        Log.debug( "SBConnect.ProStudioFragmentV2", "fourth " );
        // The working copy becomes a fresh copy of the baseline with an empty profile name and is
        // published to savedEffect, where a restored instance reads it.
        curEffectData = SbxProfileMainCards.copyEffectData( previousEffectData );
        curEffectData.profileName = "";
        SbxProfileMainCards.savedEffect = curEffectData;
        applyEffectData( curEffectData );
        
        // Clears all pending-edit flags so the refresh broadcast may reload values again, then
        // hides the revert control.
        isDirty = false;
        eqGainsChanged = false;
        bassChanged = false;
        trebleChanged = false;
        hideRevertButton();
		
        refreshVoicingList();
        
        try
		{
			// Resets the title to the current profile; a bad index or missing list throws and is
			// caught.
			if ( listener != null ) listener.setTitle( SbxProfileMainCards.titleList.get( currentPosition ) );
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	
	private void saveEffects()
	{
        // Callers must set isDirty first; without it this returns and nothing is stored.
        if (isDirty == false) return;

        // Device disconnected
    	if ( deviceManager.isRemoteConnected() == false )
    	{
    		// While disconnected the edit is discarded: the working copy is reset to the baseline
    		// and redrawn. isDirty stays true on this path.
    		curEffectData = SbxProfileMainCards.copyEffectData( previousEffectData );
            
            curEffectData.profileName = "";
            SbxProfileMainCards.savedEffect = curEffectData;
            applyEffectData( curEffectData );
            
    		MainActivity.showNotConnected(getActivity());
    		return;
    	}
    	
        // Stores when the working copy is named PersonalSound or differs from the baseline by
        // SbxProfileMainCards.isSameEffect; an unchanged copy of a named profile is not saved.
        if ( (curEffectData.profileName != null && curEffectData.profileName.equalsIgnoreCase("PersonalSound")) || 
             (SbxProfileMainCards.isSameEffect( curEffectData, previousEffectData ) == false) )
        {
        	Log.debug( "SBConnect.ProStudioFragmentV2", "save() mCurEffectData.mEqPresetIndex " + curEffectData.eqType );
        	for (int i = 0; i < curEffectData.bandGains.length; ++i)
        	{
        		Log.debug( "SBConnect.ProStudioFragmentV2", "save() mCurEffectData.mGraphEqGains " + i + " " + curEffectData.bandGains[i] );
        	}
            Log.debug( "SBConnect.ProStudioFragmentV2", "save() mCurEffectData.mRoar " + curEffectData.selectedBand );
            Log.debug( "SBConnect.ProStudioFragmentV2", "save() mCurEffectData.mEqEnable " + curEffectData.tuned );
            Log.debug( "SBConnect.ProStudioFragmentV2", "save() mCurEffectData.mSvmStrength " + curEffectData.echoDelay );
            Log.debug( "SBConnect.ProStudioFragmentV2", "save() mCurEffectData.mDolbyProcessStrength " + curEffectData.compThreshold );
            Log.debug( "SBConnect.ProStudioFragmentV2", "save() mCurEffectData.mSvmPlusMode " + curEffectData.echoFeedback );
            Log.debug( "SBConnect.ProStudioFragmentV2", "save() mCurEffectData.mDialogPlusMode " + curEffectData.chorusRate );

            // Tagging the copy as PersonalSound makes later saves pass the first test above even
            // when its values match the baseline.
            curEffectData.profileName = "PersonalSound";
            
            // Save saved profile under personal sound
            PreferencesUtils.saveCustomSoundProfile( getContext(), 0, profileKey, curEffectData );
            SpeakerSoundProfileEffects.initProfiles( getContext() );
            
            SbxProfileMainCards.loadCards( getContext() );
            SbxProfileMainCards.saveSelectedProfile( getContext(), "PersonalSound" );
            SbxProfileMainCards.applyEffectByTag( getContext(), "PersonalSound" );
            SbxProfileMainCards.applying = true;
            
            // Saving always leaves the revert control visible.
            showRevertButton();
            
            try
            {
            	// eqType picks the usage event: 0 to 63 reports a voicing and 64 to 191 an EQ;
            	// eqType 70, for example, sends EQ usage, and values outside both ranges send
            	// nothing.
            	if(curEffectData.eqType >= 0 && curEffectData.eqType <= 63)
            	{
            		AnalyticsUtils.sendVoicingUsage((SbxApplication) getActivity().getApplicationContext(), 0);
            	} else if (curEffectData.eqType >= 64 && curEffectData.eqType <= 191)
            	{
            		AnalyticsUtils.sendEqUsage((SbxApplication) getActivity().getApplicationContext(), 0);
            	}
            } catch (Throwable e) { e.printStackTrace(); }
        }
        
        // Cleared last, after storing, so every save path except the disconnected one leaves no
        // pending edit.
        isDirty = false;
	}
	
	private void applyEffectData( SoundProfileEffectData effectData )
	{
        if ( bassSlider != null )
        {
        	Log.debug( "SBConnect.ProStudioFragmentV2", "SetValue mCurEffectData.mBassGain " + curEffectData.highShelf );
        	
        	// With half steps the slider counts in half units: gain 3.5 gives progress 7;
        	// otherwise the gain is rounded to the slider's own scale.
        	if (EQView.USE_HALF_STEP) bassSlider.setProgress( Utils.roundToInt( curEffectData.highShelf * 2.0f ) );
    		else bassSlider.setProgress( Utils.roundToIntFine( curEffectData.highShelf ) );
	        
        	if ( bassValueText != null ) bassValueText.setText( Utils.roundToString( curEffectData.highShelf ) );
        }
        
        if ( trebleSlider != null )
        {
        	Log.debug( "SBConnect.ProStudioFragmentV2", "SetValue mCurEffectData.mTrebleGain " + curEffectData.presence );

        	if (EQView.USE_HALF_STEP) trebleSlider.setProgress( Utils.roundToInt( curEffectData.presence * 2.0f ) );
        	else trebleSlider.setProgress( Utils.roundToIntFine( curEffectData.presence ) );
            
        	if ( trebleValueText != null ) trebleValueText.setText( Utils.roundToString( curEffectData.presence ) );
        }

        if ( crystalizerDial != null )
        {
        	int curSection = 0;
            float curValue = 0;
            int curPrevValue = 0;
            
            curValue = effectData.reverbMix * 100;
        	// reverbMix is banded into dial sections by its percent: under 65 gives 0, under 80
        	// gives 50, else 100. The crystalizer dial writes only 0, 0.65 and 0.8, which land on
        	// 0, 50 and 100.
        	if (curValue < 65) 
        	{
        		curSection = 0;
        		curPrevValue = 0;
        	}
        	else if (curValue < 80) 
        	{
        		curSection = 50;
        		curPrevValue = 50;
        	}
        	else
        	{
        		curSection = 100;
        		curPrevValue =  100;
        	}
        	crystalizerDial.setProgress( curSection, curPrevValue, false );
        	
        	if ( crystalizerValueText != null )
        	{
        		// Labels use other bands than the dial: 0.65 gives 65, so section 50 with text
        		// "1", and 0.8 gives 80, so section 100 with text "2".
        		if (curValue < 33)
        		{
        			if (crystalizerDial != null) crystalizerDial.setColor( -14309977 );
        			
        			crystalizerValueText.setText( "0" );
        			if (crystalizerLabelText != null) crystalizerLabelText.setText( R.string.crystalizer_0 );
        		}
        		else if (curValue < 66)
        		{
        			if (crystalizerDial != null) crystalizerDial.setColor( -13976386 );
        			
        			crystalizerValueText.setText( "1" );
        			if (crystalizerLabelText != null) crystalizerLabelText.setText( R.string.crystalizer_1 );
        		}
        		else
        		{
        			if (crystalizerDial != null) crystalizerDial.setColor( -13577001 );
        			
        			crystalizerValueText.setText( "2" );
        			if (crystalizerLabelText != null) crystalizerLabelText.setText( R.string.crystalizer_2 );
        		}
        	}
        }
        
        if ( surroundDial != null )
        {
        	int curSection = 0;
            float curValue = 0;
            int curPrevValue = 0;
            
            // Surround sections follow bassGain in thirds; the dial writes 0, 0.33 and 0.66,
            // giving 0, 33 and 66 percent and sections 0, 50 and 100.
            curValue = effectData.bassGain * 100;
        	if (curValue < 33) 
        	{
        		curSection = 0;
        		curPrevValue = 0;
        	}
        	else if (curValue < 66) 
        	{
        		curSection = 50;
        		curPrevValue = 50;
        	}
        	else
        	{
        		curSection = 100;
        		curPrevValue =  100;
        	}
        	surroundDial.setProgress( curSection, curPrevValue, false );
        	
        	if ( surroundValueText != null )
        	{
        		if (curValue < 33)
        		{
        			if (surroundDial != null) surroundDial.setColor( -14309977 );
        			
        			surroundValueText.setText( "0" );
        			if (surroundLabelText != null) surroundLabelText.setText( R.string.surround_0 );
        		}
        		else if (curValue < 66)
        		{
        			if (surroundDial != null) surroundDial.setColor( -13976386 );
        			
        			surroundValueText.setText( "1" );
        			if (surroundLabelText != null) surroundLabelText.setText( R.string.surround_1 );
        		}
        		else
        		{
        			if (surroundDial != null) surroundDial.setColor( -13577001 );
        			
        			surroundValueText.setText( "2" );
        			if (surroundLabelText != null) surroundLabelText.setText( R.string.surround_2 );
        		}
        	}
        }

        if ( dialogPlusDial != null )
        {
        	int curSection = 0;
            float curValue = 0;
            int curPrevValue = 0;
            
            curValue = effectData.chorusDepth * 100;
        	// Dialog plus has four sections from chorusDepth in quarters: 0.33 gives 33, so
        	// section 33; 0.66 gives section 66; 1.0 gives section 100.
        	if (curValue < 25) 
        	{
        		curSection = 0;
        		curPrevValue = 0;
        	}
        	else if (curValue < 50) 
        	{
        		curSection = 33;
        		curPrevValue = 33;
        	}
        	else if (curValue < 75) 
        	{
        		curSection = 66;
        		curPrevValue =  66;
        	}
        	else
        	{
        		curSection = 100;
        		curPrevValue =  100;
        	}
        	dialogPlusDial.setProgress( curSection, curPrevValue, false );
        	
        	if ( dialogPlusValueText != null )
        	{
        		// Both middle quarters show the value text "1" with different labels; the lowest
        		// quarter uses the dialogplus_3 label.
        		if (curValue < 25)
        		{
        			dialogPlusDial.setColor( -16751988 );
        			
        			dialogPlusValueText.setText( "0" );
        			if (dialogPlusLabelText != null) dialogPlusLabelText.setText( R.string.dialogplus_3 );
        		}
        		else
        		if (curValue < 50)
        		{
        			dialogPlusDial.setColor( -16742721 );
        			
        			dialogPlusValueText.setText( "1" );
        			if (dialogPlusLabelText != null) dialogPlusLabelText.setText( R.string.dialogplus_0 );
        		}
        		else
        		if (curValue < 75)
        		{
        			dialogPlusDial.setColor( -16742721 );
        			
        			dialogPlusValueText.setText( "1" );
        			if (dialogPlusLabelText != null) dialogPlusLabelText.setText( R.string.dialogplus_1 );
        		}
        		else
        		{
        			dialogPlusDial.setColor( -16738087 );
        			
        			dialogPlusValueText.setText( "2" );
        			if (dialogPlusLabelText != null) dialogPlusLabelText.setText( R.string.dialogplus_2 );
        		}
        	}
        }

        if ( dolbyDial != null )
        {
        	int curSection = 0;
            float curValue = 0;
            int curPrevValue = 0;
            
            // compThreshold under 0.5 gives section 0 and any higher value section 100. The dial
            // writes only 0 or 1.0, and 1.0 gives 100, which shows "2" with the on label.
            curValue = effectData.compThreshold * 100;
        	if (curValue < 50) 
        	{
        		curSection = 0;
        		curPrevValue = 0;
        	}
        	else if (curValue < 100) 
        	{
        		curSection = 100;
        		curPrevValue =  100;
        	}
        	else
        	{
        		curSection = 100;
        		curPrevValue =  100;
        	}
        	dolbyDial.setProgress( curSection, curPrevValue, false );
        	
        	if ( dolbyValueText != null )
        	{
        		if (curValue < 50)
        		{
        			dolbyDial.setColor( -16751988 );
        			
        			dolbyValueText.setText("0");
        			if (dolbyLabelText != null) dolbyLabelText.setText( R.string.off );
        		}
        		else if (curValue < 100)
        		{
        			dolbyDial.setColor( -16742721 );
        			
        			dolbyValueText.setText("1");
        			if (dolbyLabelText != null) dolbyLabelText.setText( R.string.on );
        		}
        		else
        		{
        			dolbyDial.setColor( -16738087 );
        			
        			dolbyValueText.setText("2");
        			if (dolbyLabelText != null) dolbyLabelText.setText( R.string.on );
        		}
        	}
        }

        if ( svmDial != null )
        {
        	int curSection = 0;
            float curValue = 0;
            int curPrevValue = 0;
            
            // SVM follows echoDelay in thirds; the dial writes 0, 0.5 and 1.0, giving sections 0,
            // 50 and 100.
            curValue = effectData.echoDelay * 100;
        	if (curValue < 33) 
        	{
        		curSection = 0;
        		curPrevValue = 0;
        	}
        	else if (curValue < 66) 
        	{
        		curSection = 50;
        		curPrevValue =  50;
        	}
        	else
        	{
        		curSection = 100;
        		curPrevValue =  100;
        	}
        	svmDial.setProgress( curSection, curPrevValue, false );
        	
        	if ( svmValueText != null )
        	{
        		if (curValue < 33)
        		{
        			svmDial.setColor( -16751988 );
        			
        			svmValueText.setText("0");
        			if (svmLabelText != null) svmLabelText.setText( R.string.smart_vol_0 );
        		}
        		else if (curValue < 66)
        		{
        			svmDial.setColor( -16742721 );
        			
        			svmValueText.setText("1");
        			if (svmLabelText != null) svmLabelText.setText( R.string.smart_vol_1 );
        		}
        		else
        		{
        			svmDial.setColor( -16738087 );
        			
        			svmValueText.setText("2");
        			if (svmLabelText != null) svmLabelText.setText( R.string.smart_vol_2 );
        		}
        	}
        }
        
        if ( eqGraph != null )
        {
        	// Bass and treble sync gains are set before the band gains.
        	eqGraph.setBassSyncGain( effectData.highShelf, false );
        	eqGraph.setTrebleSyncGain( effectData.presence, false );
            eqGraph.setEQGains( effectData.bandGains, true );
        }
        
        if ( eqSpinner != null )
        {
        	eqSpinner.setAdapter( eqSpinnerAdapter );
        	// setSelection fires onItemSelected, which returns early when the row's preset key
        	// equals presetName, so redrawing does not mark an edit.
        	eqSpinner.setSelection( SbxEqualizer.findPresetIndex( getContext(), effectData.presetName ) );
        }
	}
	
	private void updateOrientation()
	{
		// An unchanged orientation is only logged; the screen size is read again either way.
		Configuration config = getContext().getResources().getConfiguration();
		if (orientation == config.orientation)
		{
			Log.debug( "SBConnect.ProStudioFragmentV2", "[updateOrientation] unchanged." );
		}
		
		DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
		int widthPixels = displayMetrics.widthPixels;
		int heightPixels = displayMetrics.heightPixels;
		
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			Log.trace( "SBConnect.ProStudioFragmentV2", "[updateOrientation] LANDSCAPE." );
			
			orientation = Configuration.ORIENTATION_LANDSCAPE;
			screenWidth = widthPixels;
			screenHeight = heightPixels;
		}
		else
		{
			Log.trace( "SBConnect.ProStudioFragmentV2", "[updateOrientation] PORTRAIT." );
			
			orientation = Configuration.ORIENTATION_PORTRAIT;
			screenWidth = widthPixels;
			screenHeight = heightPixels;
		}
		
		// Prefer the window size in dips when available
		if (Build.VERSION.SDK_INT >= 13 && config.screenWidthDp > 0 && config.screenHeightDp > 0)
		{
			// Prefers the window size in dp, converted to pixels and rounded with +0.5: 360 dp at
			// density 3.0 gives 1080.5, stored as 1080.
			screenWidth = (int) (TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, config.screenWidthDp, displayMetrics ) + 0.5f);
			screenHeight = (int) (TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, config.screenHeightDp, displayMetrics ) + 0.5f);
			
			Log.debug( "SBConnect.ProStudioFragmentV2", "[updateOrientation] sw" + config.smallestScreenWidthDp + " " + config.screenWidthDp + "x" + config.screenHeightDp );
		}
	}
	
	public void refreshVoicingList()
	{
    	// Dereferences device and curEffectData, so both must be loaded before the first refresh
    	// in onResume.
    	int teraBass = device.teraBassLevel;
		
		Log.debug( "SBConnect.ProStudioFragmentV2", "mDevice.EQPRESETINDEX : " + device.eqPresetIndex );
		Log.debug( "SBConnect.ProStudioFragmentV2", "mCurEffectData.mEqPresetIndex : " + curEffectData.eqType );
		Log.debug( "SBConnect.ProStudioFragmentV2", "mDevice.EQ_ENABLED : " + device.eqEnabled );
		Log.debug( "SBConnect.ProStudioFragmentV2", "mCurEffectData.mEqEnable : " + curEffectData.tuned );
		Log.debug( "SBConnect.ProStudioFragmentV2", "terabass : " + teraBass );
		
        if ( voicingList != null )
        {
        	// Two columns with every card spanning one.
        	layoutManager = new GridLayoutManager( context, 2 );
    		layoutManager.setSpanSizeLookup( new GridLayoutManager.SpanSizeLookup() 
            {
                @Override
                public int getSpanSize( int position )
                {
                	return 1;
                }
    		});
    		voicingList.setHasFixedSize( true );
    		voicingList.setLayoutManager( layoutManager );
	        voicingAdapter = new VoicingAdapter( context );
	        voicingList.setAdapter( voicingAdapter );
	        voicingAdapter.notifyDataSetChanged();
	        
	        // Always highlights sub button 1, so eqSub2 is at full alpha and eqSub1 is dimmed
	        // after any refresh.
	        highlightSubButton(1);
        }
	}
	
	
	// Implemented Inner Class
	
	private class ViewPagerOnPageChangeListener 
	implements ViewPager.OnPageChangeListener
	{

		/**
		 * All three callbacks are empty; tab state follows the adapter's setPrimaryItem.
		 */
		@Override
		public void onPageScrollStateChanged(int state) 
		{
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
		{
			
		}

		@Override
		public void onPageSelected(int position) 
		{
			
		}
	}
	
	/**
	 * Serves six fixed page views that already sit in the layout; pages are never added to or
	 * removed from the container, only shown and hidden.
	 */
	private class ViewPagerAdapter 
	extends PagerAdapter
	implements PagerSlidingTabStrip.TextTabProvider
	{

		public ViewPagerAdapter() 
		{
			super();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) 
		{
			Log.trace( "SBConnect.ProStudioFragmentV2", "[ViewPagerAdapter.destroyItem] " + position );
			
			// A destroyed page is reset to its resting transform and made INVISIBLE, not removed,
			// so instantiateItem can show the same view again.
			View page = (View) object;
			if (page != null)
			{
				// Reset actor
				page.setTranslationX( 0.0f );
				page.setScaleX( 1.0f );
				page.setScaleY( 1.0f );
				page.setAlpha( 1.0f );
				
				// Hide page
				page.setVisibility( View.INVISIBLE );
			}
		}

		@Override
		public int getCount() 
		{
			return tabCount;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			Log.trace( "SBConnect.ProStudioFragmentV2", "[ViewPagerAdapter.getPageTitle]" );
			// Titles come from string resources by position; any position outside 0 to 5 gets an
			// empty title.
			if (position == 0)
			{
				return getContext().getResources().getString( R.string.eq );
			}
			else if (position == 1)
			{
				return getContext().getResources().getString( R.string.crystalizer );
			}
			else if (position == 2)
			{
				return getContext().getResources().getString( R.string.surround );
			}
			else if (position == 3)
			{
				return getContext().getResources().getString( R.string.dialog_plus );
			}
			else if (position == 4)
			{
				return getContext().getResources().getString( R.string.dolby );
			}
			else if (position == 5)
			{
				return getContext().getResources().getString( R.string.smart_volume );
			}
			
			return "";
		}

		@Override
		public int getPageTitleColor(int position, boolean selected) 
		{
			Log.trace( "SBConnect.ProStudioFragmentV2", "[ViewPagerAdapter.getPageTitleColor]" );

			// The selected tab uses the accent color and all others white.
			return (selected ? getResources().getColor( R.color.colorAccent ) : Color.WHITE);
		}

		@Override
		public float getPageWidth(int position) 
		{
			Log.trace( "SBConnect.ProStudioFragmentV2", "[ViewPagerAdapter.getPageWidth]" );

			// Each page fills the whole pager width.
			return 1.0f;
		}

		@Override
		public Object instantiateItem( ViewGroup container, int position )
		{
			Log.trace( "SBConnect.ProStudioFragmentV2", "[ViewPagerAdapter.instantiateItem] " + position );
			
			View page = null;
			
			// Positions outside 1 to 5 fall through to the EQ page.
			if (position == 5)
			{
				page = svmTabPage;
			}
			else
			if (position == 4)
			{
				page = dolbyTabPage;
			}
			else
			if (position == 3)
			{
				page = dialogPlusTabPage;
			}
			else
			if (position == 2)
			{
				page = surroundTabPage;
			}
			else
			if (position == 1)
			{
				page = crystalizerTabPage;
			}
			else
			{
				page = eqTabPage;
			}
			
			// Clears any translation, scale or alpha left on the page so it shows at rest.
			if (page != null)
			{
				// Reset actor
				page.setTranslationX( 0.0f );
				page.setScaleX( 1.0f );
				page.setScaleY( 1.0f );
				page.setAlpha( 1.0f );
				
				// Show page
				page.setVisibility( View.VISIBLE );
			}

			return page;
		}

		@Override
		public boolean isViewFromObject( View view, Object object ) 
		{
			Log.trace( "SBConnect.ProStudioFragmentV2", "[ViewPagerAdapter.isViewFromObject]" );

			// Works because instantiateItem returns the page view itself as the key object.
			return (view == object);
		}

		@Override
		public void restoreState(Parcelable parcelable, ClassLoader classLoader) 
		{
			Log.trace( "SBConnect.ProStudioFragmentV2", "[ViewPagerAdapter.restoreState]" );
		}

		@Override
		public Parcelable saveState()
		{
			// Nothing is kept here; the tab is restored from the fragment's own "tab" entry
			// instead.
			Log.trace( "SBConnect.ProStudioFragmentV2", "[ViewPagerAdapter.saveState]" );

			return null;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) 
		{
			Log.trace( "SBConnect.ProStudioFragmentV2", "[ViewPagerAdapter.setPrimaryItem] " + position );
			// Positions outside 0 to 5 change no tab.
			if (position == 0)
			{
				selectEqTab(false);
			}
			else
			if (position == 1)
			{
				selectCrystalizerTab(false);
			}
			else
			if (position == 2)
			{
				selectSurroundTab(false);
			}
			else
			if (position == 3)
			{
				selectDialogPlusTab(false);
			}
			else
			if (position == 4)
			{
				selectDolbyTab(false);
			}
			else
			if (position == 5)
			{
				selectSvmTab(false);
			}
		}
	}

	///////////////////////////////////////////////////////////////////
    // Adapter
	///////////////////////////////////////////////////////////////////
	
	public class VoicingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
	    /**
	     * Shadows the fragment's context field with the one passed in.
	     */
	    private Context context;     

	    public VoicingAdapter( Context context )
	    {
	        this.context = context;
	    } 
	    
	    @Override
	    public int getItemCount()
	    {
	        try
	        {
	        	// A failure reading the card count gives an empty grid instead of a crash.
	        	return VoicingCards.getCount();
	        }
	        catch (Exception e) { e.printStackTrace(); }
	    	
	    	return 0;
	    }   
	    
	    @Override
	    public long getItemId( int position )
	    {
	        return super.getItemId( position );
	    }
	    
	    @Override
	    public int getItemViewType( int position )
	    {
	        // All cards share one layout.
	        return 0;
	    }

	    @Override
	    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position )
	    {
	        try
	        {
	        	// Only a tuned working copy with eqType 0 to 63 selects a card, the one whose
	        	// position equals eqType; it also records that position. Otherwise selection is
	        	// left as the recycled view had it.
	        	if (curEffectData.tuned)
	        	{
	        		if( curEffectData.eqType >= 0 && curEffectData.eqType <= 63 )
	        		{
	        			// Select Voicing
	        			holder.itemView.setSelected(curEffectData.eqType == position);
	        			selectedVoicingPosition = curEffectData.eqType;
	        			Log.debug( "SBConnect.ProStudioFragmentV2", "onBindViewHolder mCurEffectData.mEqPresetIndex : " + curEffectData.eqType);
	        		}
	        	}
	        	else
	        	{
	        		if(curEffectData.selectedBand == 4)
	        		{
	        			Log.debug( "SBConnect.ProStudioFragmentV2", "onBindViewHolder mCurEffectData.mRoar : " + curEffectData.selectedBand );
	        		}
	        		else
	        		{
	        			Log.debug( "SBConnect.ProStudioFragmentV2", "onBindViewHolder  otherwise");
	        		}
	        	}
            	((VoicingHolderItem) holder).label.setText(VoicingCards.titles.get(position));
        	} catch (Exception e) { e.printStackTrace(); }
	    }       
	    
	    @Override
	    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
	    {
	    	// Not attached to the parent here, since the RecyclerView adds the view itself.
	    	View v = LayoutInflater.from( parent.getContext() ).inflate( R.layout.voicing_btn_item, parent, false );
	        return new VoicingHolderItem( v );
	    }
	    
	    @Override
	    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) 
	    {
	        super.onViewAttachedToWindow(holder);
	    }
	}
	
	/**
	 * Each card applies its position as the voicing when tapped.
	 */
	public class VoicingHolderItem extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		public TextView label;
		public ImageView iconView;
		
		public VoicingHolderItem( View view )
		{
		    super( view );

		    view.setClickable(true);
		    view.setOnClickListener( this );
		    label = (TextView) view.findViewById( R.id.item_text );
		    iconView = (ImageView) view.findViewById( R.id.voicing_button );
		}

		@Override
		public void onClick(View v)
		{
			Log.debug( "SBConnect.ProStudioFragmentV2", "getPosition : " + getPosition());
			
			try
			{
				// No device manager means no click handling.
				if (deviceManager == null) return;
				
				if ( deviceManager.isRemoteConnected() )
				{
					// The selection and save run while holding the lock of VoicingCards.valueList.
					synchronized (VoicingCards.valueList) 
					{
						selectedVoicingPosition = getPosition();
						
						// Same steps as onEqSub1Clicked, using the tapped position: only positions
						// 0 to 3 mark the data tuned and save.
						curEffectData.eqType = selectedVoicingPosition;
						isDirty = true;

						if (voicingAdapter != null) voicingAdapter.notifyDataSetChanged();
						switch (curEffectData.eqType)
						{
						case 0: 
						{
							curEffectData.tuned = true;
							saveEffects();
							break;
						}
						case 1: 
						{
							curEffectData.tuned = true;
							saveEffects();
							break;
						}
						case 2: 
						{
							curEffectData.tuned = true;
							saveEffects();
							break;
						}
						case 3: 
						{
							curEffectData.tuned = true;
							saveEffects();
							break;
						}
						default: break;
						}

						refreshVoicingList();

						Log.debug( "SBConnect.ProStudioFragmentV2", "position : " + getPosition());
					}
				}
				else
				{
					// Nothing changes while disconnected; the user is told instead.
					MainActivity.showNotConnected(getActivity());
				}
			}
			catch (Exception e) { e.printStackTrace(); }
		}
	}
	
	public class ProStudioActionModeHandler implements ActionMode.Callback
	{
		/**
		 * Must be set before any callback runs, as every callback dereferences it.
		 */
		ProStudioFragmentV2 fragment;
		
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item)
		{
			boolean handled = false;
			
			Log.trace( "SBConnect.ProStudioFragmentV2", "[onActionItemClicked]" );
			
			if (item != null)
			{
				switch (item.getItemId())
				{
				// Revert is the only item handled; other items return false.
				case R.id.prostudio_revert:
				{
					fragment.revertEffects();
					handled = true;
					break;
				}
				default:
					break;
				}
			}
			
			return handled;
		}
		
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu)
		{
			// Uses the same revert menu as the toolbar.
			fragment.getActivity().getMenuInflater().inflate( R.menu.prostudio_actionmode, menu );
			return true;
		}
		
		@Override
		public void onDestroyActionMode(ActionMode mode)
		{
			// Clears actionMode first and notifies the listener only when it was still set.
			if (fragment.actionMode != null)
			{
				fragment.actionMode = null;
				
				if (fragment.listener != null) fragment.listener.onActionModeFinished();
			}
		}
		
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu)
		{
			if (mode != null && menu != null)
			{
				// Titles the mode as the personal sound and always shows revert.
				mode.setTitle( fragment.getContext().getResources().getString( R.string.personal_sound ) );
				
				MenuItem item = menu.findItem( R.id.prostudio_revert );
				if (item != null)
				{
					item.setVisible( true );
				}
			}
			
			return true;
		}
	}
	
	///////////////////////////////////////////////////////////////////
    // Fragment Lifecycle
	///////////////////////////////////////////////////////////////////
	
	@Override
    public Context getContext()
	{
		// Standalone returns the activity; embedded returns the context field, which is null after
		// onDestroy.
		if (isStandalone)
		{
			return getActivity();
		}
		
		return context;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// Loads effect data and binds all views, wires listeners, draws the working copy, builds
		// the pager, then opens the saved or requested tab. isViewReady turns true only at the
		// end, so every tab call during setup is forced through.
		Log.trace( "SBConnect.ProStudioFragmentV2", "[onActivityCreated]" );
		
		// Embedded use skips the Fragment super call, matching the other lifecycle overrides.
		if (isStandalone) super.onActivityCreated(savedInstanceState);
		
		deviceManager = AppServices.getInstance().getDeviceManager();
		device = deviceManager.getCurrentDevice();
		
		if (isStandalone)
		{
	    	// smallestScreenWidthDp is used from SDK 13: 600 dp or more is a tablet split by
	    	// orientation, so 800 dp in portrait sets isPortraitTablet and 411 dp gives the phone
	    	// layout.
	    	if (Build.VERSION.SDK_INT >= 13)
	    	{
	    		isLandscapeTablet = false;
	    		isPortraitTablet = false;
	    		isPhoneLayout = false;
	    		
	    		Configuration config = getContext().getResources().getConfiguration();
		    	if (config.smallestScreenWidthDp >= 600)
		    	{
		    		if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
		    		{
		    			isPortraitTablet = true;
		    		}
		    		else
		    		{
		    			isLandscapeTablet = true;
		    		}
		    	}
		    	else
		    	{
		    		isPhoneLayout = true;
		    	}
	    	}
		}
		else
		{
			isLandscapeTablet = false;
    		isPortraitTablet = false;
    		isPhoneLayout = true;
		}
		
		if (isStandalone)
		{
			try
			{
				// Looks two levels up for the toolbar; a missing parent or wrong view type is
				// caught and leaves toolbar null.
				View parent = (View) getView().getParent().getParent();
				if (parent != null)
				{
					toolbar = (Toolbar) parent.findViewById( R.id.nowplaying_toolbar );
				}
			} catch (Exception e) { e.printStackTrace(); }
		}
		
		int position = 0;
		int tab = 0;
		
		// A bundle means recreation: position, tab and edit mode come from it, and the effect data
		// comes from SbxProfileMainCards' static fields.
		if (savedInstanceState != null)
		{
			isFreshStart = false;
			
			isRestoringState = true;
			
			// Restore current position
			position = savedInstanceState.getInt( "position", 0 );
			
			// Restore current tab
			tab = savedInstanceState.getInt( "tab", 0 );
			
			// Edit mode is restored only in standalone mode.
			if (isStandalone && savedInstanceState.getBoolean( "editmode", false ) == true) showRevertButton();
			
			// Restore SbxProfileMainCards data
			previousEffectData = SbxProfileMainCards.currentEffect;
            // These static fields were filled by loadEffectData in the earlier instance, so a
            // recreated fragment keeps unsaved values.
            curEffectData = SbxProfileMainCards.savedEffect;
            personalSoundEffectData = SbxProfileMainCards.previewEffect;
            profileKey = SbxProfileMainCards.selectedProfileKey;
            
            // The shared data is gone when the process was recreated, so load it again
            if (previousEffectData == null || curEffectData == null) loadEffectData();
		}
		else
		{
			isFreshStart = true;
			
			isRestoringState = false;
			
			// Get last saved profile
			position = SbxProfileMainCards.findCurrentIndex( getContext(), 0 );
			// A fresh start opens the tab given through setTabIndex, page 0 by default.
			tab = currentTab;
	    	
			// Loads before any view is bound; applyEffectData later draws these values.
			loadEffectData();
		}
		
		if (isStandalone)
		{
			// Standalone mode hides the first sub view and the EQ title.
			eqSub1View = getView().findViewById( R.id.eqSub1 );
			if ( eqSub1View != null) eqSub1View.setVisibility( View.GONE );
			
			eqSub2View = getView().findViewById( R.id.eqSub2 );
			
			eqTitleText = (TextView) getView().findViewById( R.id.prostudio_eq_title_text );
			if ( eqTitleText != null) eqTitleText.setVisibility( View.GONE );
			
			tabStripBackground = (ImageView) getView().findViewById( R.id.pager_tab_strip_bg );
			tabStrip = (PagerSlidingTabStrip) getView().findViewById( R.id.pager_tab_strip );
			
			viewPager = (ViewPagerChild) getView().findViewById( R.id.pager );
			
			eqTabPage = (LinearLayout) getView().findViewById( R.id.prostudio_eq_tabpage );
			crystalizerTabPage = (FrameLayout) getView().findViewById( R.id.prostudio_crystalizer_tabpage );
			surroundTabPage = (FrameLayout) getView().findViewById( R.id.prostudio_surround_tabpage );
			dialogPlusTabPage = (FrameLayout) getView().findViewById( R.id.prostudio_dialogplus_tabpage );
			dolbyTabPage = (FrameLayout) getView().findViewById( R.id.prostudio_dolby_tabpage );
			svmTabPage = (FrameLayout) getView().findViewById( R.id.prostudio_svm_tabpage );
			
			bassSlider = (SlideSeekBarView) getView().findViewById( R.id.prostudio_bass );
			trebleSlider = (SlideSeekBarView) getView().findViewById( R.id.prostudio_treble );
			bassMinText = (TextView) getView().findViewById( R.id.prostudio_bass_min );
			bassMaxText = (TextView) getView().findViewById( R.id.prostudio_bass_max );
			trebleMinText = (TextView) getView().findViewById( R.id.prostudio_treble_min );
			trebleMaxText = (TextView) getView().findViewById( R.id.prostudio_treble_max );
			crystalizerDial = (DialSeekBarView) getView().findViewById( R.id.prostudio_crystalizer );
			surroundDial = (DialSeekBarView) getView().findViewById( R.id.prostudio_surround );
			dialogPlusDial = (DialSeekBarView) getView().findViewById( R.id.prostudio_dialogplus );
			dolbyDial = (DialSeekBarView) getView().findViewById( R.id.prostudio_dolby );
			svmDial = (DialSeekBarView) getView().findViewById( R.id.prostudio_svm );

			crystalizerValueText = (TextView) getView().findViewById( R.id.prostudio_crystalizer_value );
			crystalizerLabelText = (TextView) getView().findViewById( R.id.prostudio_crystalizer_value2 );
			surroundValueText = (TextView) getView().findViewById( R.id.prostudio_surround_value );
			surroundLabelText = (TextView) getView().findViewById( R.id.prostudio_surround_value2 );
	        dialogPlusValueText = (TextView) getView().findViewById( R.id.prostudio_dialogplus_value );
	        dialogPlusLabelText = (TextView) getView().findViewById( R.id.prostudio_dialogplus_value2 );
	        dolbyValueText = (TextView) getView().findViewById( R.id.prostudio_dolby_value );
	        dolbyLabelText = (TextView) getView().findViewById( R.id.prostudio_dolby_value2 );
            svmValueText = (TextView) getView().findViewById( R.id.prostudio_svm_value );
            svmLabelText = (TextView) getView().findViewById( R.id.prostudio_svm_value2 );
            
	        eqGraph = (EQView) getView().findViewById( R.id.prostudio_eq_graph );
	        eqSpinner = (Spinner) getView().findViewById( R.id.prostudio_eq_spinner );
	        voicingList = (RecyclerView) getView().findViewById( R.id.voicing_list );
	        
	        revertFrame = getView().findViewById( R.id.revert_frame );
	        revertButton = (Button) getView().findViewById( R.id.revert_button );
	        
	    	TextView crystalizerText = (TextView) getView().findViewById( R.id.prostudio_crystalizer_text );
	        // A TextView with marquee ellipsizing scrolls its text only while selected, so these
	        // labels are set selected.
	        if (crystalizerText != null) crystalizerText.setSelected( true );
	        
	    	TextView surroundText = (TextView) getView().findViewById( R.id.prostudio_surround_text );
	        if (surroundText != null) surroundText.setSelected( true );
	        
	    	TextView dialogPlusText = (TextView) getView().findViewById( R.id.prostudio_dialogplus_text );
	        if (dialogPlusText != null) dialogPlusText.setSelected( true );
		}
		else
		{
	        // Embedded mode looks up the same ids inside embeddedRootView, which onCreateView must
	        // have set from a non-null container.
	        eqSub1View = embeddedRootView.findViewById( R.id.eqSub1 );
	        eqSub2View = embeddedRootView.findViewById( R.id.eqSub2 );
	        eqTitleText = (TextView) embeddedRootView.findViewById( R.id.prostudio_eq_title_text );
	        
	        tabStripBackground = (ImageView) embeddedRootView.findViewById( R.id.pager_tab_strip_bg );
	        tabStrip = (PagerSlidingTabStrip) embeddedRootView.findViewById( R.id.pager_tab_strip );
	        
			viewPager = (ViewPagerChild) embeddedRootView.findViewById( R.id.pager );
			
			eqTabPage = (LinearLayout) embeddedRootView.findViewById( R.id.prostudio_eq_tabpage );
			crystalizerTabPage = (FrameLayout) embeddedRootView.findViewById( R.id.prostudio_crystalizer_tabpage );
			surroundTabPage = (FrameLayout) embeddedRootView.findViewById( R.id.prostudio_surround_tabpage );
			dialogPlusTabPage = (FrameLayout) embeddedRootView.findViewById( R.id.prostudio_dialogplus_tabpage );
			dolbyTabPage = (FrameLayout) embeddedRootView.findViewById( R.id.prostudio_dolby_tabpage );
			svmTabPage = (FrameLayout) embeddedRootView.findViewById( R.id.prostudio_svm_tabpage );
			
	        bassSlider = (SlideSeekBarView) embeddedRootView.findViewById( R.id.prostudio_bass );
	        trebleSlider = (SlideSeekBarView) embeddedRootView.findViewById( R.id.prostudio_treble );
	        bassMinText = (TextView) embeddedRootView.findViewById( R.id.prostudio_bass_min );
	    	bassMaxText = (TextView) embeddedRootView.findViewById( R.id.prostudio_bass_max );
	    	trebleMinText = (TextView) embeddedRootView.findViewById( R.id.prostudio_treble_min );
	    	trebleMaxText = (TextView) embeddedRootView.findViewById( R.id.prostudio_treble_max );
	        crystalizerDial = (DialSeekBarView) embeddedRootView.findViewById( R.id.prostudio_crystalizer );
	        surroundDial = (DialSeekBarView) embeddedRootView.findViewById( R.id.prostudio_surround );
	        dialogPlusDial = (DialSeekBarView) embeddedRootView.findViewById( R.id.prostudio_dialogplus );
	        dolbyDial = (DialSeekBarView) embeddedRootView.findViewById( R.id.prostudio_dolby );
	        svmDial = (DialSeekBarView) embeddedRootView.findViewById( R.id.prostudio_svm );
	        
	        crystalizerValueText = (TextView) embeddedRootView.findViewById( R.id.prostudio_crystalizer_value );
			crystalizerLabelText = (TextView) embeddedRootView.findViewById( R.id.prostudio_crystalizer_value2 );
			surroundValueText = (TextView) embeddedRootView.findViewById( R.id.prostudio_surround_value );
			surroundLabelText = (TextView) embeddedRootView.findViewById( R.id.prostudio_surround_value2 );
	        dialogPlusValueText = (TextView) embeddedRootView.findViewById( R.id.prostudio_dialogplus_value );
	        dialogPlusLabelText = (TextView) embeddedRootView.findViewById( R.id.prostudio_dialogplus_value2 );
	        dolbyValueText = (TextView) embeddedRootView.findViewById( R.id.prostudio_dolby_value );
	        dolbyLabelText = (TextView) embeddedRootView.findViewById( R.id.prostudio_dolby_value2 );
            svmValueText = (TextView) embeddedRootView.findViewById( R.id.prostudio_svm_value );
            svmLabelText = (TextView) embeddedRootView.findViewById( R.id.prostudio_svm_value2 );
			
	        eqGraph = (EQView) embeddedRootView.findViewById( R.id.prostudio_eq_graph );
	        eqSpinner = (Spinner) embeddedRootView.findViewById( R.id.prostudio_eq_spinner );
	        voicingList = (RecyclerView) embeddedRootView.findViewById( R.id.voicing_list );
	        
	        revertFrame = embeddedRootView.findViewById( R.id.revert_frame );
	        revertButton = (Button) embeddedRootView.findViewById( R.id.revert_button );
	        
	    	TextView crystalizerText = (TextView) embeddedRootView.findViewById( R.id.prostudio_crystalizer_text );
	        if (crystalizerText != null) crystalizerText.setSelected( true );
	        
	    	TextView surroundText = (TextView) embeddedRootView.findViewById( R.id.prostudio_surround_text );
	        if (surroundText != null) surroundText.setSelected( true );
	        
	    	TextView dialogPlusText = (TextView) embeddedRootView.findViewById( R.id.prostudio_dialogplus_text );
	        if (dialogPlusText != null) dialogPlusText.setSelected( true );
		}
		
		// Setup voicing
		
		if ( voicingList != null )
        {
			// The grid is set up here without notifying; onResume refreshes it after data is
			// loaded.
			layoutManager = new GridLayoutManager( context, 2 );
    		layoutManager.setSpanSizeLookup( new GridLayoutManager.SpanSizeLookup() 
            {
                @Override
                public int getSpanSize( int position )
                {
                	return 1;
                }
    		});
    		voicingList.setHasFixedSize( true );
    		voicingList.setLayoutManager( layoutManager );
	        voicingAdapter = new VoicingAdapter( context );
	        voicingList.setAdapter(voicingAdapter);
        }
		
		// Bass Slider

		if (bassSlider != null)
		{
			// Bass drags update curEffectData and the graph live; release may switch the preset to
			// CustomEQ and then saves.
			bassSlider.setOnSeekBarChangeListener( new SlideSeekBarView.OnSeekBarChangeListener() 
	    	{
	    		@Override
	    		public void onProgressChanged(View seekBar, int progress, boolean fromUser)
	    		{
	    			if (fromUser)
	    			{
		                float value = progress;
		                // Half-step progress is halved: progress 7 gives 3.5.
		                if (EQView.USE_HALF_STEP) value = (float) value / 2.0f;
		                
		                if (value > EQView.MAXGAIN) value = EQView.MAXGAIN;
		                if (value < -EQView.MAXGAIN) value = -EQView.MAXGAIN;
	    				// Clamped to plus or minus MAXGAIN, then scaled to a percent: MAXGAIN
	    				// gives 100, zero gives 0, minus MAXGAIN gives -100.
	    				float lowShelf = (100.0f * value) / EQView.MAXGAIN;
	    				
	    				// Only a real change marks an edit, so repeated progress events at the
	    				// same value do not.
	    				if (value != curEffectData.highShelf)
	    				{
	    					isDirty = true;
	        				bassChanged = true;
	    					
	    					curEffectData.lowShelf = lowShelf;
	    					curEffectData.highShelf = value;
			                if (bassValueText != null) bassValueText.setText( Utils.roundToString( curEffectData.highShelf ) );
			                
			                if (eqGraph != null)
			                {
			                	eqGraph.setBassSyncGain( curEffectData.highShelf, true );
			                	
			                	// Graph gains are cloned into both the working copy and
			                	// customEqGains so later graph edits do not alter them, and stored
			                	// under profileKey at once.
			                	float[] eqGains = eqGraph.getEQGains();
		        				curEffectData.bandGains = eqGains.clone();
		        				customEqGains = eqGains.clone();
		        				PreferencesUtils.saveCustomEq( getContext(), profileKey, customEqGains );
			                }
	    				}
	    			}
	    		}
	    		
	    		@Override
	    		public void onStartTrackingTouch(View seekBar) 
	    		{
	    			if (eqGraph != null)
	    			{
	    				// The reference is taken before the shadow is hidden and bass sync is
	    				// turned on for the drag.
	    				eqGraph.setBassTrebleRef();
		    			eqGraph.setShadow( false, true );
		    			eqGraph.setBassSync( true, true );
	    			}
	    		}
	    		
	    		@Override
	    		public void onStopTrackingTouch(View seekBar) 
	    		{
	    			if (eqGraph != null)
	    			{
	    				eqGraph.setShadow( true, true );
                    	eqGraph.setBassSync( false, true );
	    			}

	    			// A named preset whose gains no longer match the graph becomes CustomEQ, with
	    			// its factor, eqType and spinner row updated; a null name or CustomEQ skips
	    			// this.
	    			if ( (curEffectData.presetName != null && curEffectData.presetName.equalsIgnoreCase("CustomEQ") == false) )
    				{
    					float[] presetEqGains = SbxEqualizer.getPresetGains( getContext(), SbxEqualizer.findPresetIndex( getContext(), curEffectData.presetName  ) );
		    			if (presetEqGains != null)
		    			{
		    				if ( Arrays.equals( presetEqGains, curEffectData.bandGains ) == false )
			    			{
		    					curEffectData.presetName = "CustomEQ";
			                	curEffectData.pitch = SbxEqualizer.getBlasterXFactor( getContext(), curEffectData.presetName );
			                	curEffectData.eqType = SbxEqualizer.findPresetId(getContext(), curEffectData.presetName);
			                	
			                	if ( eqSpinner != null )
			                	{
				            		eqSpinner.setAdapter( eqSpinnerAdapter );
				            		eqSpinner.setSelection( SbxEqualizer.findPresetIndex( getContext(), curEffectData.presetName ) );
			                	}
			    			}
		    			}
    				}

	    			// Saves only if a value changed during the drag, since isDirty is set only
	    			// then.
	    			saveEffects();
	    		}

				@Override
				public void onTouchDown(View v) 
				{
					// Touch shows the overlay at full opacity and cancels any fade, then marks the
					// EQ tuned and saves.
					if (handler != null)
					{
						handler.removeMessages( 2 );
						handler.removeMessages( 3 );
			    		handler.sendEmptyMessage( 2 );		    		
					}
					onUserTouchedEq();
				}

				@Override
				public void onTouchUp(View v) 
				{
					// Release starts the fade one second later.
					if (handler != null)
					{
						handler.removeMessages( 2 );
						handler.removeMessages( 3 );
						handler.sendEmptyMessageDelayed( 3, 1000 );
					}
				}
	    	});
			
			// Setup seek bar
			
	    	if (EQView.USE_HALF_STEP) bassSlider.setMaxValue( (int) EQView.MAXGAIN * 2, true );
	    	else bassSlider.setMaxValue( (int) EQView.MAXGAIN, true );
			bassSlider.setColor( -62092 );
			bassSlider.setSecondaryColor( -1962135 );
			
			if (isStandalone == false)
			{
				// Embedded mode uses another control-point drawable.
				bassSlider.setCtrlPointResource( R.drawable.svg_slider_adjust );
			}
			
			// Limit labels show MAXGAIN truncated to an integer.
			String minValue = String.valueOf( (int)-EQView.MAXGAIN );
	        String maxValue = String.valueOf( (int) EQView.MAXGAIN );
	        
	        if (bassMinText != null) bassMinText.setText( minValue );
	        if (bassMaxText != null) bassMaxText.setText( maxValue );
		}

        // Treble Slider
		
		if (trebleSlider != null)
		{
			// Same flow as the bass slider for treble, using presence and midPeak and treble sync
			// on the graph.
			trebleSlider.setOnSeekBarChangeListener( new SlideSeekBarView.OnSeekBarChangeListener() 
	    	{
	    		@Override
	    		public void onProgressChanged(View seekBar, int progress, boolean fromUser)
	    		{
	    			if (fromUser)
	    			{
		                float value = progress;
		                if (EQView.USE_HALF_STEP) value = (float) value / 2.0f;
		                
		                if (value > EQView.MAXGAIN) value = EQView.MAXGAIN;
		                if (value < -EQView.MAXGAIN) value = -EQView.MAXGAIN;
	    				// Scaled like lowShelf: MAXGAIN gives 100.
	    				float midPeak = (100.0f * value) / EQView.MAXGAIN;

	    				if (value != curEffectData.presence)
	    				{
	    					isDirty = true;
	        				trebleChanged = true;

	    					curEffectData.midPeak = midPeak;
	        				curEffectData.presence = value;
			                if (trebleValueText != null) trebleValueText.setText( Utils.roundToString( curEffectData.presence ) );

			                if (eqGraph != null)
			                {
			                	eqGraph.setTrebleSyncGain( curEffectData.presence, true );
			                	
			                	float[] eqGains = eqGraph.getEQGains();
		        				curEffectData.bandGains = eqGains.clone();
		        				customEqGains = eqGains.clone();
		        				PreferencesUtils.saveCustomEq( getContext(), profileKey, customEqGains );
			                }
	    				}
	    			}
	    		}
	    		
	    		@Override
	    		public void onStartTrackingTouch(View seekBar) 
	    		{
	    			if (eqGraph != null)
	    			{
	    				// Treble sync is turned on for the drag instead of bass sync.
	    				eqGraph.setBassTrebleRef();
		    			eqGraph.setShadow( false, true );
		    			eqGraph.setTrebleSync( true, true );
	    			}
	    		}
	    		
	    		@Override
	    		public void onStopTrackingTouch(View seekBar) 
	    		{
	    			if (eqGraph != null)
	    			{
	    				eqGraph.setShadow( true, true );
                    	eqGraph.setTrebleSync( false, true );
	    			}

	    			// Same CustomEQ check as the bass slider.
	    			if ( (curEffectData.presetName != null && curEffectData.presetName.equalsIgnoreCase("CustomEQ") == false) )
    				{
    					float[] presetEqGains = SbxEqualizer.getPresetGains( getContext(), SbxEqualizer.findPresetIndex( getContext(), curEffectData.presetName  ) );
		    			if (presetEqGains != null)
		    			{
		    				if ( Arrays.equals( presetEqGains, curEffectData.bandGains ) == false )
			    			{
		    					curEffectData.presetName = "CustomEQ";
			                	curEffectData.pitch = SbxEqualizer.getBlasterXFactor( getContext(), curEffectData.presetName );
			                	curEffectData.eqType = SbxEqualizer.findPresetId(getContext(), curEffectData.presetName);
			                	
			                	if ( eqSpinner != null )
			                	{
				            		eqSpinner.setAdapter( eqSpinnerAdapter );
				            		eqSpinner.setSelection( SbxEqualizer.findPresetIndex( getContext(), curEffectData.presetName ) );
			                	}
			    			}
		    			}
    				}

	    			saveEffects();
	    		}

				@Override
				public void onTouchDown(View v) 
				{
					// Same overlay handling as the bass slider.
					if (handler != null)
					{
						handler.removeMessages( 2 );
						handler.removeMessages( 3 );
			    		handler.sendEmptyMessage( 2 );		    		
					}
					onUserTouchedEq();
				}

				@Override
				public void onTouchUp(View v) 
				{
					if (handler != null)
					{
						handler.removeMessages( 2 );
						handler.removeMessages( 3 );
						handler.sendEmptyMessageDelayed( 3, 1000 );
					}
				}
	    	});

	    	// Setup seek bar
			
	    	if (EQView.USE_HALF_STEP) trebleSlider.setMaxValue( (int) EQView.MAXGAIN * 2, true );
	    	else trebleSlider.setMaxValue( (int) EQView.MAXGAIN, true );
			trebleSlider.setColor( -16711681 );
			trebleSlider.setSecondaryColor( -16521240 );
			
			if (isStandalone == false) 
			{
				trebleSlider.setCtrlPointResource( R.drawable.svg_slider_adjust );
			}
			
			String minValue = String.valueOf( (int)-EQView.MAXGAIN );
	        String maxValue = String.valueOf( (int) EQView.MAXGAIN );
	        
	        if (trebleMinText != null) trebleMinText.setText( minValue );
	        if (trebleMaxText != null) trebleMaxText.setText( maxValue );
		}
		
		// Crystalizer Dial Slider
		
		if (crystalizerDial != null)
		{
			// Three crystalizer levels. Drags without a press use defaultSteps; a press keeps the
			// steps chosen in onStartTrackingTouch around the current level, so the dial must move
			// further to leave it.
			crystalizerDial.setOnSeekBarChangeListener( new DialSeekBarView.OnSeekBarChangeListener() 
			{
				private int[] steps = {0, 33, 66};
				private int[] defaultSteps = {0, 33, 66};
				
				@Override
				public void onProgressChanged(View seekBar, int progress, boolean fromUser, boolean fromPressed) 
				{
					if (fromUser)
					{
						// Progress is clamped to 0 to 100.
						float value = progress;
		                if (value > 100) value = 100;
		                if (value < 0) value = 0;
		                float primaryProgress = value / 100;
		                float reverbMix = 0.0f;
		                
		                int curValue = (int) ( value );
		                
		                if (fromPressed == false)
	                	{
	                		// Once set to defaults, steps stays at defaults until the next
	                		// onStartTrackingTouch.
	                		steps = defaultSteps;
	                	}
	                	
		                // Levels map to reverbMix 0, 0.65 and 0.8, the values applyEffectData
		                // bands into sections 0, 50 and 100. Example: at level 1 with steps {0,
		                // 42, 58}, progress 40 gives 0 and 60 gives 0.8.
		                if (curValue < steps[1]) 
		                {
		                	reverbMix = 0.0f;
		                }
		                else if (curValue < steps[2]) 
		                {
		                	reverbMix = 0.65f;
		                }
		                else 
		                {
		                	reverbMix = 0.8f;
		                }
		                
		                // Only a level change marks an edit; reverbEnabled follows whether the
		                // level is above 0.
		                if (reverbMix != curEffectData.reverbMix)
		                {
		                	isDirty = true;
		                    
		                	curEffectData.reverbMix = reverbMix;
		                	curEffectData.reverbEnabled = (reverbMix > 0.0f);
		                    if ( crystalizerValueText != null )
		                    {
		                    	if (curValue < steps[1])
		                    	{
		                    		if (crystalizerDial != null) crystalizerDial.setColor( -14309977 );
		                    		
		                    		crystalizerValueText.setText( "0" );
		                    		if (crystalizerLabelText != null) crystalizerLabelText.setText( R.string.crystalizer_0 );
		                    	}
		                    	else if (curValue < steps[2])
		                    	{
		                    		if (crystalizerDial != null) crystalizerDial.setColor( -13976386 );
		                    		
		                    		crystalizerValueText.setText( "1" );
		                    		if (crystalizerLabelText != null) crystalizerLabelText.setText( R.string.crystalizer_1 );
		                    	}
		                    	else
		                    	{
		                    		if (crystalizerDial != null) crystalizerDial.setColor( -13577001 );
		                    		
		                    		crystalizerValueText.setText( "2" );
		                    		if (crystalizerLabelText != null) crystalizerLabelText.setText( R.string.crystalizer_2 );
		                    	}
		                    }
		                }
					}
				}
				
				@Override
				public void onStartTrackingTouch(View seekbar)
				{
					// Picks steps from the current level: level 0 gives {0, 16, 58}, level 1 {0,
					// 42, 58}, level 2 {0, 42, 84}.
					float value = (float) curEffectData.reverbMix * 100;
	            	if (value < 65) 
	            	{
	            		steps = new int[] {0, 16, 58};
	            	}
	            	else if (value < 80) 
	            	{
	            		steps = new int[] {0, 42, 58};
	            	}
	            	else
	            	{
	            		steps = new int[] {0, 42, 84};
	            	}
				}
				
				@Override
				public void onStopTrackingTouch(View seekbar)
				{
					// Saves first, then snaps the dial to the section of the stored level.
					saveEffects();
					
					if (crystalizerDial != null)
				    {
				    	float value = (float) curEffectData.reverbMix * 100;
				    	
				    	int curSection = 0;
	                    int curPrevValue = 0;
	                    
	                	if (value < 65) 
	                	{
	                		curSection = 0;
	                		curPrevValue = 0;
	                	}
	                	else if (value < 80) 
	                	{
	                		curSection = 50;
	                		curPrevValue = 50;
	                	}
	                	else
	                	{
	                		curSection = 100;
	                		curPrevValue =  100;
	                	}
				        
				        crystalizerDial.setProgress( curSection, curPrevValue, true );
				    }
				}

				@Override
				public void onTouchDown(View v) 
				{
				}

				@Override
				public void onTouchUp(View v) 
				{
					
				}
			});
			
			// Setup dial
			
		    crystalizerDial.setMaxValue( 100 );
			crystalizerDial.setColor( -16730881 );
			
			// Embedded mode uses other control-point and start-line drawables.
			if (isStandalone == false) 
			{
				crystalizerDial.setCtrlPointResource( R.drawable.zii_sbxc_dial_control_point_hud );
				crystalizerDial.setStartLineResource( R.drawable.zii_sbxc_dial_a_value_0_hud );
			}
		}

		// Surround Dial Slider
		
		if (surroundDial != null)
		{
			// Three surround levels with the same step scheme as the crystalizer dial.
			surroundDial.setOnSeekBarChangeListener( new DialSeekBarView.OnSeekBarChangeListener() 
			{
				private int[] steps = {0, 33, 66};
				private int[] defaultSteps = {0, 33, 66};
				
				@Override
				public void onProgressChanged(View seekBar, int progress, boolean fromUser, boolean fromPressed) 
				{
					if (fromUser)
					{
						float value = progress;
		                if (value > 100) value = 100;
		                if (value < 0) value = 0;
		                float primaryProgress = value / 100;
		                int curValue = 0;
		                
		                float surroundBassGain = 0.0f;
		                float surroundTrebleGain = 0.0f;

		                curValue = (int) ( value );

		                if (fromPressed == false)
	                	{
	                		steps = defaultSteps;
	                	}
	                	
		                if (curValue < steps[1]) 
		                {
		                	surroundBassGain = 0.0f;
		                	surroundTrebleGain = 0.0f;
		                }
		                else if (curValue < steps[2]) 
		                {
		                	// Each level sets a pair: 0.33 bass with 1.0 treble, or 0.66 with 2.0.
		                	// Only bassGain is compared, and trebleGain always moves with it.
		                	surroundBassGain = 0.33f;
		                    surroundTrebleGain = 1.0f;
		                }
		                else 
		                {
		                	surroundBassGain = 0.66f;
		                    surroundTrebleGain = 2.0f;
		                }
		                
		                if (surroundBassGain != curEffectData.bassGain)
		                {
		                	isDirty = true;
		                    
		                	curEffectData.bassGain = surroundBassGain;
		                    curEffectData.trebleGain = surroundTrebleGain;
		                    // bassEnabled follows whether the level is above 0.
		                    curEffectData.bassEnabled = (surroundBassGain > 0.0f);
		                    
		                    if ( surroundValueText != null )
		                    {
		                    	if (curValue < steps[1])
		                    	{
		                    		if (surroundDial != null) surroundDial.setColor( -14309977 );
		                    		
		                    		surroundValueText.setText( "0" );
		                    		if (surroundLabelText != null) surroundLabelText.setText( R.string.surround_0 );
		                    	}
		                    	else if (curValue < steps[2])
		                    	{
		                    		if (surroundDial != null) surroundDial.setColor( -13976386 );
		                    		
		                    		surroundValueText.setText( "1" );
		                    		if (surroundLabelText != null) surroundLabelText.setText( R.string.surround_1 );
		                    	}
		                    	else
		                    	{
		                    		if (surroundDial != null) surroundDial.setColor( -13577001 );
		                    		
		                    		surroundValueText.setText( "2" );
		                    		if (surroundLabelText != null) surroundLabelText.setText( R.string.surround_2 );
		                    	}
		                    }
		                }
					}
				}
				
				@Override
			    public void onStartTrackingTouch(View seekbar)
				{
					// Steps are chosen from bassGain in thirds, as the crystalizer does from
					// reverbMix.
					float percent = (float) curEffectData.bassGain * 100;
	            	if (percent < 33) 
	            	{
	            		steps = new int[] {0, 16, 58};
	            	}
	            	else if (percent < 66) 
	            	{
	            		steps = new int[] {0, 42, 58};
	            	}
	            	else
	            	{
	            		steps = new int[] {0, 42, 84};
	            	}
			    }
			    
			    @Override
			    public void onStopTrackingTouch(View seekbar)
			    {
			        // Save effects
			        saveEffects();
			        
			        if (surroundDial != null)
				    {
			        	// Update UI
			        	
				    	float value = (float) curEffectData.bassGain * 100;
				    	int curSection = 0;
	                    int curPrevValue = 0;
	                    
	                	if (value < 33) 
	                	{
	                		curSection = 0;
	                		curPrevValue = 0;
	                	}
	                	else if (value < 66) 
	                	{
	                		curSection = 50;
	                		curPrevValue = 50;
	                	}
	                	else
	                	{
	                		curSection = 100;
	                		curPrevValue =  100;
	                	}
				    	
				        surroundDial.setProgress( curSection, curPrevValue, true );
				    }
			    }

				@Override
				public void onTouchDown(View v) 
				{
				}

				@Override
				public void onTouchUp(View v) 
				{
					
				}
			});
			
			// Setup dial
			
		    surroundDial.setMaxValue( 100 );
			surroundDial.setColor( -13243410 ); 
			
			if (isStandalone == false) 
			{
				surroundDial.setCtrlPointResource( R.drawable.zii_sbxc_dial_control_point_hud );
				surroundDial.setStartLineResource( R.drawable.zii_sbxc_dial_a_value_0_hud );
			}
		}
		
		// Dialog Plus Dial Slider
		
		if (dialogPlusDial != null)
		{
			// Four dialog plus levels; the steps at press time are the same quarters as the
			// defaults, so press and drag use equal thresholds.
			dialogPlusDial.setOnSeekBarChangeListener( new DialSeekBarView.OnSeekBarChangeListener() 
			{
				private int[] steps = {0, 25, 50, 75};
				private int[] defaultSteps = {0, 25, 50, 75};
				
				@Override
				public void onProgressChanged(View seekBar, int progress, boolean fromUser, boolean fromPressed) 
				{
					if (fromUser)
					{
						float value = progress;
		                if (value > 100) value = 100;
		                if (value < 0) value = 0;
		                float primaryProgress = value / 100;
		                float chorusDepth = 0.0f;
		                
		                int curValue = (int) ( value );
		                
		                if (fromPressed == false)
	                	{
	                		steps = defaultSteps;
	                	}
	                	
		                // Quarters map to chorusDepth 0, 0.33, 0.66 and 1.0; progress 60 gives
		                // 0.66.
		                if (value < steps[1]) 
		                {
		                	chorusDepth = 0.0f;
		                }
		                else if (value < steps[2]) 
		                {
		                	chorusDepth = 0.33f;
		                }
		                else if (value < steps[3]) 
		                {
		                	chorusDepth = 0.66f;
		                }
		                else 
		                {
		                	chorusDepth = 1.0f;
		                }
		                
		                if (chorusDepth != curEffectData.chorusDepth)
		                {
		                	isDirty = true;
		                    
		                	curEffectData.chorusDepth = chorusDepth;
		                	curEffectData.chorusEnabled = (chorusDepth > 0.0f);
		                    if ( dialogPlusValueText != null )
		                    {
		                    	if (curValue < steps[1])
		                    	{
		                    		dialogPlusDial.setColor( -16751988 );
		                    		
		                    		dialogPlusValueText.setText("0");
		                    		if (dialogPlusLabelText != null) dialogPlusLabelText.setText( R.string.dialogplus_3 );
		                    	}
		                    	else if (curValue < steps[2])
		                    	{
		                    		dialogPlusDial.setColor( -16742721 );
		                    		
		                    		dialogPlusValueText.setText("1");
		                    		if (dialogPlusLabelText != null) dialogPlusLabelText.setText( R.string.dialogplus_0 );
		                    	}
		                    	else if (curValue < steps[3])
		                    	{
		                    		dialogPlusDial.setColor( -16742721 );
		                    		
		                    		dialogPlusValueText.setText("1");
		                    		if (dialogPlusLabelText != null) dialogPlusLabelText.setText( R.string.dialogplus_1 );
		                    	}
		                    	else
		                    	{
		                    		dialogPlusDial.setColor( -16738087 );
		                    		
		                    		dialogPlusValueText.setText("2");
		                    		if (dialogPlusLabelText != null) dialogPlusLabelText.setText( R.string.dialogplus_2 );
		                    	}
		                    }
		                }
					}
				}
				
				@Override
			    public void onStartTrackingTouch(View v)
				{
					// Every branch picks {0, 25, 50, 75}.
					float percent = (float) curEffectData.chorusDepth * 100;
	            	if (percent < 50) 
	            	{
	            		steps = new int[] {0, 25, 50, 75};
	            	}
	            	else if (percent < 100) 
	            	{
	            		steps = new int[] {0, 25, 50, 75};
	            	}
	            	else
	            	{
	            		steps = new int[] {0, 25, 50, 75};
	            	}
			    }

				@Override
			    public void onStopTrackingTouch(View v)
				{
					if (dialogPlusDial != null)
					{
						float percent = curEffectData.chorusDepth * 100;
						
	    				Log.debug( "SBConnect.ProStudioFragmentV2", "[onStopTrackingTouch]" );
	    				
			            int curSection = 0;
			            int curPrevValue = 0;
			            
			            // chorusRate is set from the level, 0 to 3, before saveEffects so it is
			            // stored with the depth; it reaches storage only if isDirty was set during
			            // the drag.
			            if (percent < 25)
			            {
			            	curEffectData.chorusRate = 0.0f;
			            	curSection = 0;
			            	curPrevValue = 0;
			            }
			            else if (percent < 50)
			            {
			            	curEffectData.chorusRate = 1.0f;
			            	curSection = 33;
			            	curPrevValue = 33;
			            }
			            else if (percent < 75)
			            {
			            	curEffectData.chorusRate = 2.0f;
			            	curSection = 66;
			            	curPrevValue = 66;
			            }
			            else
			            {
			            	curEffectData.chorusRate = 3.0f;
			            	curSection = 100;
			            	curPrevValue = 100;
			            }
			            
			            saveEffects();
			            
			            // Snaps to section 0, 33, 66 or 100.
			            dialogPlusDial.setProgress( curSection, curPrevValue, true );
					}
				}

				@Override
				public void onTouchDown(View v) 
				{
				}

				@Override
				public void onTouchUp(View v) 
				{
					
				}
			});
			
			// Setup dial
			
		    dialogPlusDial.setMaxValue( 100 );
			dialogPlusDial.setColor( -16730881 );
			
			if (isStandalone == false) 
			{
				dialogPlusDial.setCtrlPointResource( R.drawable.zii_sbxc_dial_control_point_hud );
				dialogPlusDial.setStartLineResource( R.drawable.zii_sbxc_dial_a_value_0_hud );
			}
		}
		
		// Dolby Dial Slider
		
		if (dolbyDial != null)
		{
			// Dolby has two states: progress under steps[1] gives 0, any higher value gives 1.0.
			// With defaults, 30 gives 0 and 70 gives 1.0 with text "1"; moving on to 100 keeps
			// 1.0, so the texts are not redrawn.
			dolbyDial.setOnSeekBarChangeListener( new DialSeekBarView.OnSeekBarChangeListener() 
			{
				private int[] steps = {0, 50, 100};
				private int[] defaultSteps = {0, 50, 100};
				
				@Override
				public void onProgressChanged(View seekBar, int progress, boolean fromUser, boolean fromPressed) 
				{
					if (fromUser)
					{
						float value = progress;
		                if (value > 100) value = 100;
		                if (value < 0) value = 0;
		                float primaryProgress = value / 100;
		                float compThreshold = 0.0f;
		                
		                int curValue = (int) ( value );
		                
		                if (fromPressed == false)
	                	{
	                		steps = defaultSteps;
	                	}
	                	
		                if (value < steps[1]) 
		                {
		                	compThreshold = 0.0f;
		                }
		                else if (value < steps[2]) 
		                {
		                	compThreshold = 1.0f;
		                }
		                else 
		                {
		                	compThreshold = 1.0f;
		                }
		                
		                if (compThreshold != curEffectData.compThreshold)
		                {
		                	isDirty = true;
		                    
		                	curEffectData.compThreshold = compThreshold;
		                	// dynamicsEnabled follows whether compThreshold is above 0.
		                	curEffectData.dynamicsEnabled = (compThreshold > 0.0f);
		                    if ( dolbyValueText != null )
		                    {
		                    	if (curValue < steps[1])
		                    	{
		                    		dolbyDial.setColor( -16751988 );
		                    		
		                    		dolbyValueText.setText("0");
		                    		if (dolbyLabelText != null) dolbyLabelText.setText( R.string.off );
		                    	}
		                    	else
		                    	if (curValue < steps[2])
		                    	{
		                    		dolbyDial.setColor( -16742721 );
		                    		
		                    		dolbyValueText.setText("1");
		                    		if (dolbyLabelText != null) dolbyLabelText.setText( R.string.on );
		                    	}
		                    	else
		                    	{
		                    		dolbyDial.setColor( -16738087 );
		                    		
		                    		dolbyValueText.setText("2");
		                    		if (dolbyLabelText != null) dolbyLabelText.setText( R.string.on );
		                    	}
		                    }
		                }
					}
				}

				@Override
			    public void onStartTrackingTouch(View v)
				{
					// Steps come from compThreshold: 0 gives {0, 16, 58}, 1.0 gives {0, 42, 84}.
					float percent = (float) curEffectData.compThreshold * 100;
	            	if (percent < 50) 
	            	{
	            		steps = new int[] {0, 16, 58};
	            	}
	            	else if (percent < 100) 
	            	{
	            		steps = new int[] {0, 42, 58};
	            	}
	            	else
	            	{
	            		steps = new int[] {0, 42, 84};
	            	}
			    }

				@Override
			    public void onStopTrackingTouch(View v)
				{
					// Saves, then snaps the dial to section 0 or 100.
					saveEffects();

					if (dolbyDial != null)
				    {
				    	float percent = (float) curEffectData.compThreshold * 100;
				    	int curSection = 0;
	                    int curPrevValue = 0;
	                    
	                	if (percent < 50) 
	                	{
	                		curSection = 0;
	                		curPrevValue = 0;
	                	}
	                	else if (percent < 100) 
	                	{
	                		curSection = 100;
	                		curPrevValue = 100;
	                	}
	                	else
	                	{
	                		curSection = 100;
	                		curPrevValue = 100;
	                	}

				        dolbyDial.setProgress( curSection, curPrevValue, true );
				    }
			    }

				@Override
				public void onTouchDown(View v) 
				{
				}

				@Override
				public void onTouchUp(View v) 
				{
					
				}
			});
			
			// Setup dial

			dolbyDial.setMaxValue( 100 );
			dolbyDial.setColor( -16730881 );
			
			if (isStandalone == false) 
			{
				dolbyDial.setCtrlPointResource( R.drawable.zii_sbxc_dial_control_point_hud );
				dolbyDial.setStartLineResource( R.drawable.zii_sbxc_dial_a_value_0_hud );
			}
		}
		
		// SVM Dial Slider
		
		if (svmDial != null)
		{
			// Three SVM levels mapping to echoDelay 0, 0.5 and 1.0, with the same step scheme as
			// the crystalizer.
			svmDial.setOnSeekBarChangeListener( new DialSeekBarView.OnSeekBarChangeListener() 
			{
				private int[] steps = {0, 33, 66};
				private int[] defaultSteps = {0, 33, 66};
				
				@Override
				public void onProgressChanged(View seekBar, int progress, boolean fromUser, boolean fromPressed) 
				{
					if (fromUser)
					{
						float value = progress;
		                if (value > 100) value = 100;
		                if (value < 0) value = 0;
		                float primaryProgress = value / 100;
		                float echoDelay = 0.0f;
		                
		                int curValue = (int) ( value );
		                
		                if (fromPressed == false)
	                	{
	                		steps = defaultSteps;
	                	}
	                	
		                if (value < steps[1]) 
		                {
		                	Log.debug( "SBConnect.ProStudioFragmentV2", "[onProgressChanged] value < STEPS[1] "+ value );
		                	echoDelay = 0.0f;
		                }
		                else if (value < steps[2]) 
		                {
		                	Log.debug( "SBConnect.ProStudioFragmentV2", "[onProgressChanged] value < STEPS[2] " + value);
		                	echoDelay = 0.5f;
		                }
		                else 
		                {
		                	Log.debug( "SBConnect.ProStudioFragmentV2", "[onProgressChanged] else " + value);
		                	echoDelay = 1.0f;
		                }
		                
		                if (echoDelay != curEffectData.echoDelay)
		                {
		                	isDirty = true;
		                    
		                	curEffectData.echoDelay = echoDelay;
		                	// echoEnabled follows whether echoDelay is above 0.
		                	curEffectData.echoEnabled = (echoDelay > 0.0f);
		                    if ( svmValueText != null )
		                    {
		                    	if (curValue < steps[1])
		                    	{
		                    		svmDial.setColor( -16751988 );
		                    		
		                    		svmValueText.setText("0");
		                    		if (svmLabelText != null) svmLabelText.setText( R.string.smart_vol_0 );
		                    	}
		                    	else
		                    	if (curValue < steps[2])
		                    	{
		                    		svmDial.setColor( -16742721 );
		                    		
		                    		svmValueText.setText("1");
		                    		if (svmLabelText != null) svmLabelText.setText( R.string.smart_vol_1 );
		                    	}
		                    	else
		                    	{
		                    		svmDial.setColor( -16738087 );
		                    		
		                    		svmValueText.setText("2");
		                    		if (svmLabelText != null) svmLabelText.setText( R.string.smart_vol_2 );
		                    	}
		                    }
		                }
					}
				}

				@Override
			    public void onStartTrackingTouch(View v)
				{
					// Steps come from echoDelay: 0 gives {0, 16, 58}, 0.5 gives {0, 42, 58}, 1.0
					// gives {0, 42, 84}.
					float percent = (float) curEffectData.echoDelay * 100;
	            	if (percent < 50) 
	            	{
	            		steps = new int[] {0, 16, 58};
	            	}
	            	else if (percent < 100) 
	            	{
	            		steps = new int[] {0, 42, 58};
	            	}
	            	else
	            	{
	            		steps = new int[] {0, 42, 84};
	            	}
			    }
				
				@Override
			    public void onStopTrackingTouch(View v)
				{
					if (svmDial != null)
				    {
				    	float percent = (float) curEffectData.echoDelay * 100;
				    	int curSection = 0;
	                    int curPrevValue = 0;
	                    
	                	// echoFeedback is set from the level before saving: level 0 gives 2.0,
	                	// level 1 gives 0.0, level 2 gives 1.0.
	                	if (percent < 33) 
	                	{
	                		curSection = 0;
	                		curPrevValue = 0;
	                		curEffectData.echoFeedback =2.0f;
	                		
	                	}
	                	else if (percent < 66) 
	                	{
	                		curSection = 50;
	                		curPrevValue = 50;
	                		curEffectData.echoFeedback =0.0f;
	                	}
	                	else
	                	{
	                		curSection = 100;
	                		curPrevValue = 100;
	                		curEffectData.echoFeedback =1.0f;
	                	}

	                	saveEffects();
	                	
				        svmDial.setProgress( curSection, curPrevValue, true );
				    }
			    }

				@Override
				public void onTouchDown(View v) 
				{
				}

				@Override
				public void onTouchUp(View v) 
				{
					
				}
			});
			
			// Setup dial

			svmDial.setMaxValue( 100 );
			svmDial.setColor( -16730881 );
			
			if (isStandalone == false) 
			{
				svmDial.setCtrlPointResource( R.drawable.zii_sbxc_dial_control_point_hud );
				svmDial.setStartLineResource( R.drawable.zii_sbxc_dial_a_value_0_hud );
			}
		}

        // Graph
		
        if ( eqGraph != null )
        {
            // Listeners
            
        	eqGraph.setOnTouchListener( new View.OnTouchListener()
            {
            	
				@Override
				public boolean onTouch( View v, MotionEvent event ) 
				{
					// Releasing a touch on the graph marks the EQ tuned and saves; returning false
					// lets the graph handle the event too.
					if (event.getAction() == MotionEvent.ACTION_UP)
					{
						onUserTouchedEq();
					}
					
					return false;
				}
			});
        	
        	eqGraph.setValueChangedListener( new EQView.ValueChangedListener() 
        	{
				@Override
				public void onEQValueChanged( View eqView, float[] oldGains, float[] newGains, boolean isTouching, boolean isCalibrating ) 
				{
					// Ignores null or unchanged gains, so redrawing the graph from the same data
					// marks no edit.
					if ( newGains == null 		|| 
						 Arrays.equals( newGains, curEffectData.bandGains ) )
					{
						return;
					}
					
					isDirty = true;
    				eqGainsChanged = true;

					// Set as current eq
					curEffectData.bandGains = newGains.clone();
					customEqGains = newGains.clone();
					PreferencesUtils.saveCustomEq( getContext(), profileKey, customEqGains );

					// Update sliders
        			if ( bassSlider != null )
    		        {
    					// Bass and treble are read back from the graph's sync gains, clamped to
    					// plus or minus MAXGAIN and scaled, and the sliders are moved to match.
    					float value = eqGraph.getBassSyncGain();
    					if (value > EQView.MAXGAIN) value = EQView.MAXGAIN;
			            if (value < -EQView.MAXGAIN) value = -EQView.MAXGAIN;
    					
			            float lowShelf = (100.0f * value) / EQView.MAXGAIN;
	           			curEffectData.lowShelf = lowShelf;
		    			curEffectData.highShelf = value;
		    			
		    			Log.debug( "SBConnect.ProStudioFragmentV2", "mCurEffectData.mBassGain " + curEffectData.highShelf );
		    			
		    			if (EQView.USE_HALF_STEP) bassSlider.setProgress( Utils.roundToInt( curEffectData.highShelf * 2.0f ) );
	    				else bassSlider.setProgress( Utils.roundToIntFine( curEffectData.highShelf ) );
	    		        
	    		        if (bassValueText != null) bassValueText.setText( Utils.roundToString( curEffectData.highShelf ) );
    		        }

        			if ( trebleSlider != null )
    		        {
    					float value = eqGraph.getTrebleSyncGain();
    					if (value > EQView.MAXGAIN) value = EQView.MAXGAIN;
			            if (value < -EQView.MAXGAIN) value = -EQView.MAXGAIN;
    					
			            float midPeak = (100.0f * value) / EQView.MAXGAIN;
	       				curEffectData.midPeak = midPeak;
		    			curEffectData.presence = value;
		    			
		    			Log.debug( "SBConnect.ProStudioFragmentV2", "mCurEffectData.mTrebleGain " + curEffectData.presence );
		    			
		    			if (EQView.USE_HALF_STEP) trebleSlider.setProgress( Utils.roundToInt( curEffectData.presence * 2.0f ) );
	    				else trebleSlider.setProgress( Utils.roundToIntFine( curEffectData.presence ) );
	    		        
	    				if (trebleValueText != null) trebleValueText.setText( Utils.roundToString( curEffectData.presence ) );
    		        }
				}

				@Override
				public void onStartTrackingTouch(View seekBar) 
				{
				}
				
				@Override
				public void onStopTrackingTouch(View seekBar) 
				{
        			// Same CustomEQ switch as the sliders, then saves the finished drag.
        			if ( (curEffectData.presetName != null && curEffectData.presetName.equalsIgnoreCase("CustomEQ") == false) )
    				{
    					float[] presetEqGains = SbxEqualizer.getPresetGains( getContext(), SbxEqualizer.findPresetIndex( getContext(), curEffectData.presetName  ) );
		    			if (presetEqGains != null)
		    			{
		    				if ( Arrays.equals( presetEqGains, curEffectData.bandGains ) == false )
			    			{
		    					curEffectData.presetName = "CustomEQ";
			                	curEffectData.pitch = SbxEqualizer.getBlasterXFactor( getContext(), curEffectData.presetName );
			                	curEffectData.eqType = SbxEqualizer.findPresetId(getContext(), curEffectData.presetName);
			                	
			                	if ( eqSpinner != null )
			                	{
				            		eqSpinner.setAdapter( eqSpinnerAdapter );
				            		eqSpinner.setSelection( SbxEqualizer.findPresetIndex( getContext(), curEffectData.presetName ) );
			                	}
			    			}
		    			}
    				}
        			
	    			saveEffects();
				}

				@Override
				public void onTouchDown(View v) 
				{
					// Same overlay show and fade handling as the sliders.
					if (handler != null)
					{
						handler.removeMessages( 2 );
						handler.removeMessages( 3 );
			    		handler.sendEmptyMessage( 2 );		    		
					}
					onUserTouchedEq();
				}

				@Override
				public void onTouchUp(View v) 
				{
					if (handler != null)
					{
						handler.removeMessages( 2 );
						handler.removeMessages( 3 );
						handler.sendEmptyMessageDelayed( 3, 1000 );
					}
				}
        	});
        }
        
        // Spinner
		
		if ( eqSpinner != null )
        {
			// Adjust popup window size
			
			if (isStandalone == false)
			{
		    	try
		    	{
			    	// Reads Spinner's private mPopup by reflection and limits the drop-down to 240
			    	// dp; a missing field or a popup that is not a ListPopupWindow throws and is
			    	// caught.
			    	Field popup = Spinner.class.getDeclaredField( "mPopup" );
			        popup.setAccessible( true );

			        // Get private mPopup member variable and try cast to ListPopupWindow
			        ListPopupWindow popupWindow = (ListPopupWindow) popup.get( eqSpinner );

			        // Limit the dropdown height
			        popupWindow.setHeight( (int) Utils.dpToPx( 240 ) );
		        }
		        catch (Throwable e) { e.printStackTrace(); }
			}
	        
			// Create adapter
			
			eqSpinnerAdapter = 	new ArrayAdapter<String>( getContext(),
							    						  R.layout.eq_spinner_view,
							    						  android.R.id.text1,
							 				              SbxEqualizer.labels ) 
							   {
			    @Override
			    public View getDropDownView(int position, View convertView, ViewGroup parent) 
			    {
			       // Drop-down rows are centered and shaded with a highlight background and light
			       // typeface.
			       View dropDownView = super.getDropDownView(position, convertView, parent);
			       if (dropDownView != null && dropDownView instanceof TextView)
			       {
				       ((TextView)dropDownView).setGravity(Gravity.CENTER);
				       ((TextView)dropDownView).setBackgroundResource( R.drawable.list_item_highlight );
				       ((TextView)dropDownView).setTypeface( Typeface.create("sans-serif-light", Typeface.NORMAL));
				       // Standalone mode takes the size in pixels from a dimension; embedded mode
				       // passes 15, which setTextSize reads as sp.
				       if (isStandalone)
				       {
				    	   ((TextView)dropDownView).setTextSize( TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize( R.dimen.font_15 ) );
				       }
				       else
				       {
				    	   ((TextView)dropDownView).setTextSize( 15 );
				       }
				       ((TextView)dropDownView).setShadowLayer( 2, 0, 2, 0x80000000 );
			       }
			       
			       return dropDownView;
			    }   
			    
			    @Override
			    public View getView( int position, View convertView, ViewGroup parent )
			    {
			         // The closed spinner shows the preset's small icon, looked up from the preset
			         // key at this position.
			         View view = super.getView( position, convertView, parent);

			         // Update text size
			         if (view != null)
			         {
			        	 TextView textView = (TextView) view.findViewById( android.R.id.text1 );
			        	 if (textView != null)
			         	 {
					        	if (isStandalone)
							       {
							    	   textView.setTextSize( TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize( R.dimen.font_15 ) );
							    }
							    else
							    {
							    	   textView.setTextSize( 15 );
							    }
			        	 	}
				         
				         // Update icon
				         ImageView iconImageView = (ImageView) view.findViewById( R.id.spinner_icon );
				         if (iconImageView != null) 
				         {
				        	 iconImageView.setImageResource( SbxEqualizer.getPresetSmallIconId( getContext(), SbxEqualizer.getPresetKey( getContext(), position ) ) );
				         }
			         }
			         
			         return view;
			    }
			};
			
			// The drop-down layout is set here; getDropDownView then restyles each row.
			eqSpinnerAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
			eqSpinner.setAdapter( eqSpinnerAdapter );
			
			// Listeners
			
			eqSpinner.setOnTouchListener( new View.OnTouchListener() 
        	{
				@Override
				public boolean onTouch( View v, MotionEvent event )
				{
					// Touching the spinner marks the EQ tuned and saves; returning false lets the
					// spinner open its list.
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						onUserTouchedEq();
					}
			       
					return false;
				}
		    });
        	
			eqSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() 
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
				{
					Log.debug( "SBConnect.ProStudioFragmentV2", "[onItemSelected] " + parent.getItemAtPosition( pos ).toString() 
							+ " pos :" + String.valueOf( pos ) );
				
					// A null key or the preset already in use returns early, which stops
					// programmatic selections from counting as edits.
					String presetKey = SbxEqualizer.getPresetKey( getContext(), pos );
					if (presetKey == null || presetKey.equalsIgnoreCase( curEffectData.presetName ) ) return;
					
    				isDirty = true;
    				eqGainsChanged = true;
					
    				float[] eqGains = null;
					
    				// CustomEQ reloads the stored custom gains and takes bass and treble from
    				// their band slots, scaled like the sliders: half of MAXGAIN gives 50. Other
    				// presets take gains by position.
    				if ( presetKey != null && presetKey.equalsIgnoreCase( "CustomEQ" ) )
    				{
    					customEqGains = PreferencesUtils.getCustomEq( getContext(), profileKey );
               		
               		eqGains = customEqGains.clone();
               		curEffectData.highShelf = eqGains[EQView.BASS_INDEX];
               		curEffectData.presence = eqGains[EQView.TREBLE_INDEX];
               		
               		// Need update slider gains
               		curEffectData.lowShelf = (eqGains[EQView.BASS_INDEX] * 100)/EQView.MAXGAIN;
               		curEffectData.midPeak = (eqGains[EQView.TREBLE_INDEX] * 100)/EQView.MAXGAIN;
    				}
    				else
    				{
    					eqGains = SbxEqualizer.getPresetGains( getContext(), pos );
    				}
    				
					// Set as current eq
					curEffectData.bandGains = eqGains.clone();
					curEffectData.presetName = presetKey;
	            	curEffectData.pitch = SbxEqualizer.getBlasterXFactor( getContext(), curEffectData.presetName );
	            	curEffectData.eqType = SbxEqualizer.findPresetId(getContext(), curEffectData.presetName);
	            	
	            	refreshVoicingList();
	            	
					// Update UI
		            
		            if ( eqGraph != null ) eqGraph.setEQGains( eqGains, true );
		            
	            	if ( bassSlider != null )
	    	        {
	    	           // Bass and treble are then read back from the graph, replacing the values
	    	           // set from the gains above.
	    	           float value = eqGraph.getBassSyncGain();
	    	           if (value > EQView.MAXGAIN) value = EQView.MAXGAIN;
		               if (value < -EQView.MAXGAIN) value = -EQView.MAXGAIN;
	    	           
		               float lowShelf = (100.0f * value) / EQView.MAXGAIN;
	    	           curEffectData.lowShelf = lowShelf;
	    		       curEffectData.highShelf = value;
	    		       
	    		       Log.debug( "SBConnect.ProStudioFragmentV2", "Spinner mCurEffectData.mBassGain " + curEffectData.highShelf );
	    		        
	    		       if (EQView.USE_HALF_STEP) bassSlider.setProgress( Utils.roundToInt( curEffectData.highShelf * 2.0f ) );
	    		       else bassSlider.setProgress( Utils.roundToIntFine( curEffectData.highShelf ) );
	    		        
	    	           if ( bassValueText != null ) bassValueText.setText( Utils.roundToString( curEffectData.highShelf ) );
	    	        }

	            	if ( trebleSlider != null )
	    	        {
	    	           float value = eqGraph.getTrebleSyncGain();
	    	           if (value > EQView.MAXGAIN) value = EQView.MAXGAIN;
		               if (value < -EQView.MAXGAIN) value = -EQView.MAXGAIN;
	    	           
		               float midPeak = (100.0f * value) / EQView.MAXGAIN;
	    	           curEffectData.midPeak = midPeak;
	       		       curEffectData.presence = value;
	       		    
		       		   Log.debug( "SBConnect.ProStudioFragmentV2", "Spinner mCurEffectData.mTrebleGain " + curEffectData.presence );
		       		       
		       		   if (EQView.USE_HALF_STEP) trebleSlider.setProgress( Utils.roundToInt( curEffectData.presence * 2.0f ) );
		       		   else trebleSlider.setProgress( Utils.roundToIntFine( curEffectData.presence ) );
		       		    
	    			   if ( trebleValueText != null ) trebleValueText.setText( Utils.roundToString( curEffectData.presence ) );
	    	        }
	            	
	            	// isDirty was set above, so this always stores the new preset.
	            	saveEffects();
				}
			
				@Override
			    public void onNothingSelected(AdapterView<?> parent) 
				{
			    }
    	    });
        }

        // Handle revert button
        
        if ( revertButton != null )
        {
        	revertButton.setOnClickListener( new View.OnClickListener() 
        	{
				@Override
				public void onClick(View v)
				{
					// Same revert as the menu item.
					revertEffects();
				}
			});
        }
        
		// Update page
		
		applyEffectData( curEffectData );
    	
    	// Setup view pager
		
		initDataSource(true);
        
        // Handle tab selection
        
        if (tab < 0 || tab >= 6)
        {
        	// Default to eq
        	tab = 0;
        }
        
        // Set before the tab call so the title below reads the restored position.
        currentPosition = position;
		// isViewReady is still false, so the tab is always applied, and the pager jumps to it
		// without animating.
		selectTabIfChanged(tab);
        
        if (isStandalone)
        {
        	// Standalone mode adds the revert item to the options menu.
        	setHasOptionsMenu(true);
        }
        
		try
		{
			// Edit mode shows the personal sound title; otherwise the profile title, where a bad
			// index is caught.
			if ( listener != null ) 
			{
				if (isEditMode)
				{
					listener.setTitle( getContext().getResources().getString( R.string.personal_sound ) );
				}
				else
				{
					listener.setTitle( SbxProfileMainCards.titleList.get( currentPosition ) );
				}
			}
		}
		catch (Exception e) { e.printStackTrace(); }

		// Update state
		isViewReady = true;
		
		// Both flags are cleared once setup has ended.
		isFreshStart = false;
		
	    isRestoringState = false;
	}
	
	/**
	 * Loads the saved profile's effect data and the personal sound, and shares them through
	 * SbxProfileMainCards.
	 */
	private void loadEffectData()
	{
		// Get last currently applied preset
		previousEffectData = SbxProfileMainCards.copyEffectData( SbxProfileMainCards.getEffectDataByTag( SbxProfileMainCards.getSavedProfileKey( getContext() ) ) );
		
		// Get last savedEffect
		curEffectData = SbxProfileMainCards.copyEffectData( previousEffectData );
		// The working copy starts with an empty name, so saveEffects stores it only after its
		// values differ from the baseline.
		curEffectData.profileName = "";
		
		// Get last personal sound
		personalSoundEffectData = SbxProfileMainCards.copyEffectData( SbxProfileMainCards.getEffectDataByTag( "PersonalSound" ) );
		// The device name keys the custom EQ and profile storage, so device must be loaded first.
		profileKey = device.name;
		
		// Save data to SbxProfileMainCards
		SbxProfileMainCards.currentEffect = previousEffectData;
		// Published so a recreated fragment can pick these up from its bundle path without
		// reloading.
		SbxProfileMainCards.savedEffect = curEffectData;
		SbxProfileMainCards.previewEffect = personalSoundEffectData;
		SbxProfileMainCards.selectedProfileKey = profileKey;
	}
	
	@Override
    public void onAttach(Activity activity) 
    {
		Log.trace( "SBConnect.ProStudioFragmentV2", "[onAttach]" );
		
        super.onAttach(activity);
    }
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
    	// Only the screen size is refreshed; tab widths stay as initDataSource last set them.
    	Log.trace( "SBConnect.ProStudioFragmentV2", "[onConfigurationChanged]" );
    	
        super.onConfigurationChanged(newConfig);

        updateOrientation();
    }
	
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
    	Log.trace( "SBConnect.ProStudioFragmentV2", "[onContextItemSelected]" );
    	
        // No context items are handled, so every item returns false.
        if (item == null) return false;
        
        switch (item.getItemId())
        {
	        default:
	            break;
        }
        
        return false;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.trace( "SBConnect.ProStudioFragmentV2", "[onCreate]" );
		
		if (isStandalone) super.onCreate(savedInstanceState);
		
		isViewReady = false;
		
		// Starts as not multi-window before the size check.
		isMultiWindow = false;

    	// Save the original screen size first
    	DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
    	int defW = displayMetrics.widthPixels;
		int defH = displayMetrics.heightPixels;
		
		Log.debug( "SBConnect.ProStudioFragmentV2", "[onCreate] metrics " + displayMetrics.widthPixels + "x" + displayMetrics.heightPixels );
		
		// Calculate the screen size from dips
    	Configuration config = getContext().getResources().getConfiguration();
		int tempWidth = config.screenWidthDp;
		int tempHeight = config.screenHeightDp;

        int width = TypedValue.complexToDimensionPixelSize( tempWidth, getContext().getResources().getDisplayMetrics() );
        int height = TypedValue.complexToDimensionPixelSize( tempHeight, getContext().getResources().getDisplayMetrics() );
        Log.debug( "SBConnect.ProStudioFragmentV2", "[onCreate] sw" + config.smallestScreenWidthDp + " " + config.screenWidthDp + "x" + config.screenHeightDp );
		
		// Detect multiwindow app
		if (Build.VERSION.SDK_INT >= 13 && config.screenWidthDp == 480 && config.screenHeightDp == 640
				&& width < defW && height < defH)
		{
			Log.debug( "SBConnect.ProStudioFragmentV2", "[onCreate] ### MULTIWINDOW_APP ###" );
			
			isMultiWindow = true;
		}
		
		// Check orientation

    	updateOrientation();

        // Screen size logged after updateOrientation has set it.
        Log.debug( "SBConnect.ProStudioFragmentV2", "[onCreate] Window screensize " + screenWidth + "x" + screenHeight );
    }

    @Override
    public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo )
    {
    	Log.trace( "SBConnect.ProStudioFragmentV2", "[onCreateContextMenu]" );
    	
    	try
        {
            // Only checks that menuInfo is an adapter info and that a view was given; no items are
            // added.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        }
        catch (ClassCastException e)
        {
        	Log.trace( "SBConnect.ProStudioFragmentV2", "bad menuInfo", e );
            return;
        }
        if (v == null)
        {
        	Log.error( "SBConnect.ProStudioFragmentV2", "[onCreateContextMenu] invalid item." );
            return;
        }
    }
    
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // The revert menu is inflated here, and onPrepareOptionsMenu runs at once to set its
        // visibility.
        super.onCreateOptionsMenu(menu, null);
        inflater.inflate( R.menu.prostudio_actionmode, menu );
        
        optionsMenu = menu;
        if (optionsMenu != null) onPrepareOptionsMenu(optionsMenu);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.trace( "SBConnect.ProStudioFragmentV2", "[onCreateView]" );
		
        // Both modes inflate the same layout; embedded mode also keeps the container for view
        // lookups.
        if (isStandalone)
        {
        	this.embeddedRootView = null;
        	return inflater.inflate(R.layout.fragment_prostudio, container, false);
        }
        else
        {
        	this.embeddedRootView = container;
        	return inflater.inflate(R.layout.fragment_prostudio, container, false);
        }
    }

	@Override
    public void onDestroy() 
    {
        // Remove pending messages
    	if (handler != null)
		{
    		// Removes what values 0 to 5, which covers messages 1, 2 and 3.
    		for (int index = 0; index < 6; ++index)
	        {
	        	handler.removeMessages( index );
	        }
		}
        
        // Hides revert, clearing isEditMode, before context is dropped.
        hideRevertButton();
        this.embeddedRootView = null;
        
        context = null;
        
        Log.trace( "SBConnect.ProStudioFragmentV2", "[onDestroy]" );

        if (isStandalone) super.onDestroy();
    }
	
	@Override
    public void onDestroyView() 
    {
    	Log.trace( "SBConnect.ProStudioFragmentV2", "[onDestroyView]" );
    	
        super.onDestroyView();
    }
	
	@Override
    public void onDetach() 
	{
		Log.trace( "SBConnect.ProStudioFragmentV2", "[onDetach]" );
		
		super.onDetach();
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        switch( itemId )
        {
            // Reverts from the toolbar or options menu; other items go to the default handling.
            case R.id.prostudio_revert:
            {
            	revertEffects();
            	
                return true;
            }
            default:
            	return super.onOptionsItemSelected( item );
        }
    }

	@Override
	public void onPause()
	{
		Log.trace( "SBConnect.ProStudioFragmentV2", "[onPause]" );
		
		// Pausing removes the toolbar menu and broadcast receiver and clears the change flags;
		// isDirty keeps its value.
		if (isStandalone) super.onPause();
		
		clearToolbarMenu();
		unregisterRefreshReceiver();
		
        eqGainsChanged = false;
        bassChanged = false;
        trebleChanged = false;
	}
	
	@Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        if (menu == null) return;

		// The options menu shows revert only in edit mode without a toolbar; with a toolbar,
		// updateRevertMenuItem controls its item.
		if (isEditMode && toolbar == null)
		{
			MenuItem item = menu.findItem(R.id.prostudio_revert);
			if (item != null)
    		{
				item.setVisible( true );
    		}
		}	    		
		else
		{
			MenuItem item = menu.findItem(R.id.prostudio_revert);
			if (item != null)
    		{
				item.setVisible( false );
    		}
		}
    }

	@Override
	public void onResume()
	{
		Log.trace( "SBConnect.ProStudioFragmentV2", "[onResume]" );
		
		// Resuming reloads the device, shows the overlay at full opacity with no fade queued,
		// registers the receiver, inflates the toolbar menu and rebuilds the voicing grid.
		if (isStandalone) super.onResume();
		
		deviceManager = AppServices.getInstance().getDeviceManager();
		device = deviceManager.getCurrentDevice();
		
		if (handler != null)
		{
			handler.removeMessages( 2 );
			handler.removeMessages( 3 );
			handler.sendEmptyMessage( 2 );		    		
		}
		
		registerRefreshReceiver();
		
        // Custom menu
        
		setupToolbarMenu();

		// Update the voicings
		refreshVoicingList();
		
		try
		{
			// Catches any throwable, including a failed cast of the application context.
			AnalyticsUtils.sendScreenUsage( (SbxApplication) getActivity().getApplicationContext(), "EQ and Voicing" );
		}
		catch (Throwable e) { e.printStackTrace(); }
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Save the current position
		outState.putInt("position", currentPosition);
		
		// Save the current tab
		outState.putInt("tab", currentTab);
		
		// Save edit data
		outState.putBoolean("actionmode", actionMode != null);
		// Read back in onActivityCreated to show revert again after recreation.
		outState.putBoolean("editmode", isEditMode);
		
		Log.trace( "SBConnect.ProStudioFragmentV2", "[onSaveInstanceState]" );
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onStart()
	{
		Log.trace( "SBConnect.ProStudioFragmentV2", "[onStart]" );
		
		if (isStandalone) super.onStart();
	}

	@Override
	public void onStop()
	{
		Log.trace( "SBConnect.ProStudioFragmentV2", "[onStop]" );
		
		// Stopping clears all handler messages and hides revert, which also clears isEditMode.
		if (isStandalone) super.onStop();
		
        if (handler != null)
		{
        	// Clear all pending messages
    		for (int index = 0; index < 6; ++index)
	        {
	        	handler.removeMessages( index );
	        }
		}
        
        hideRevertButton();
	}
	
	private void registerRefreshReceiver()
	{
		// Registers once; the flag keeps onPause from unregistering a receiver that was never
		// added.
		if (!isReceiverRegistered)
		{
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
			getActivity().registerReceiver( refreshReceiver, intentFilter );
		}
		
		isReceiverRegistered = true;
	}
	
	private void unregisterRefreshReceiver()
	{
		if (isReceiverRegistered)
		{
			// Unregisters only after a matching register, avoiding the exception for an unknown
			// receiver.
			getActivity().unregisterReceiver( refreshReceiver );
		}
		
		isReceiverRegistered = false;
	}
	
	// Refresh view
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
        	// Acts on the refresh action only, and only when extras exist.
        	if ( intent.getAction().equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW"))
        	{
        		Log.debug( "SBConnect.ProStudioFragmentV2", "ACTION_REFRESH_VIEW" );
        		
        		if (intent.getExtras() != null)
        		{
		        	// A missing "UPDATE" extra reads as 0 and falls to the default branch.
		        	int operationmainstudio = intent.getExtras().getInt("UPDATE");
		        	
		        	Log.debug( "SBConnect.ProStudioFragmentV2", "operationmainstudio " + operationmainstudio );
		        	
		        	switch (operationmainstudio)
		        	{
		        	case 1:
		        	{
		        		// Skipped while an edit is pending, so a refresh never overwrites unsaved
		        		// values.
		        		if (isDirty) break;
		        		
		        		reloadSavedEffects();
		        		
		        		refreshVoicingList();
		        		
		        		break;
		        	}
		        	default:
		        		break;
		        	}
        		}
        	}
        }
    };
    
    
    private void reloadSavedEffects()
    {
 		// Get last savedEffect
        curEffectData = SbxProfileMainCards.copyEffectData( SbxProfileMainCards.getEffectDataByTag( SbxProfileMainCards.getSavedProfileKey( getContext() ) ) );
        curEffectData.profileName = "";
        SbxProfileMainCards.savedEffect = curEffectData;
 		applyEffectData( curEffectData );
 		
 		isDirty = false;
		eqGainsChanged = false;
    	bassChanged = false;
    	trebleChanged = false;
    }
	
}
