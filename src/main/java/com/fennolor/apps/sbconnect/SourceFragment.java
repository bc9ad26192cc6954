/*
 * Shows the connected device's audio sources in a list, and for devices matching
 * DeviceUtils.isSonicCarrier it adds a second page with output targets, reached through a
 * ViewPager and tab strip. onCreate measures the screen, onActivityCreated gets the device manager
 * and current device, loads the cards, binds views, builds the pager, registers the broadcast
 * receiver and attaches both list adapters, and onResume fetches the device again and refreshes.
 * Broadcasts and resume both end in updateSourceSelection and updateOutputSelection, which turn
 * the device's active mode or output mask into the checked list row. That refresh also reloads
 * enabledSources and selectedSourcePosition, which the adapters read to dim or bold rows. Tapping
 * a row sends a mode or output-target command through the remote manager, and the overflow menu
 * opens a rename dialog whose result goes to the device, the preferences and the device object.
 */
package com.fennolor.apps.sbconnect;

import android.animation.AnimatorSet;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.apps.sbconnect.widget.PagerSlidingTabStrip;
import com.fennolor.apps.sbconnect.widget.ViewPagerChild;
import com.fennolor.lib.protocolmgr.definitions.DeviceMode;
import com.fennolor.lib.protocolmgr.definitions.SpeakerOutputTarget;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.vendor.ibluz.BluzRemoteManager;

public class SourceFragment extends Fragment implements AdapterView.OnItemClickListener
{
	private static final String TAG = "SBConnect.SourceFragment";

    /**
     * Both are filled in onActivityCreated and fetched again in onResume, so a device that changed
     * while the fragment was paused is picked up before the first refresh.
     */
    private SbxDeviceManager deviceManager = null;
    private SbxDevice device = null;
    /**
     * Pixel size of the available screen, set by updateOrientation; setupViewPager uses
     * screenWidth to size the tabs.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Guards the receiver so the calls from onActivityCreated and onResume register it once, and
     * onPause unregisters only what was registered.
     */
    private boolean receiverRegistered = false;

    private AlertDialog renameDialog;

	/**
	 * Availability flags from the remote manager, reloaded on every updateSourceSelection;
	 * isSourceEnabled reads indexes 0, 2 and 3, so the array must be loaded before those lookups
	 * run.
	 */
	private boolean[] enabledSources;
	ListView sourceListView;
	/**
	 * Cached row counts; each adapter's getCount overwrites its value from SbxCardsManager on
	 * every call.
	 */
	private int mainCardCount = SbxCardsManager.SourcePage.getCount();
	private int outputCardCount = SbxCardsManager.OutputSourcePage.getCount();
	String[] sourceLabels;
	
	private boolean initialized = true;
	/**
	 * Stamped into every ViewHolder; a recycled row is reused only when its stamp matches, so
	 * raising a version forces every row of that list to be inflated again.
	 */
	private int mainListVersion = 0;
	private int outputListVersion = 0;

	/**
	 * When either flag is set, setupViewPager shrinks the tab width to three fifths before
	 * dividing it among the pages.
	 */
	private boolean compactTabsA = false;
	private boolean compactTabsB = false;

	private boolean pendingRefresh = true;


	/**
	 * When true, tab width comes from the screen size; when false, setupViewPager measures the
	 * nearest laid-out ancestor of the pager.
	 */
	private boolean useFixedWidth = true;
	private MainListAdapter mainListAdapter = null;
	/**
	 * Row drawn in bold by MainListAdapter; updateSourceSelection sets it through findIndex only
	 * in the isKatanaOrEdge and isSonicCarrier branches, so it keeps its old value for other
	 * families.
	 */
	private int selectedSourcePosition = -1;
	private boolean suppressUpdates = false;

	ListView outputListView;
	/**
	 * Copy of device.activeDeviceMode taken in updateSourceSelection; onItemClick checks row
	 * currentMode + 1 again when the device is not connected.
	 */
	private int currentMode = -1;
    private ImageView tabStripBackground = null;
    private PagerSlidingTabStrip tabStrip = null;
    private ViewPagerChild viewPager = null;
    private ViewPagerAdapter pagerAdapter = null;
    private ViewPagerOnPageChangeListener pageChangeListener = null;
    /**
     * Default of 2; setupViewPager sets 2 for isSonicCarrier devices and 1 for any other known
     * device, and keeps this value when there is no device.
     */
    private int pageCount = 2;
    /**
     * Tab indexes: 0 is the input page and 1 the output page. showInputTab and showOutputTab shift
     * currentTab into previousTab when they switch.
     */
    private int previousTab = 1;
    private int currentTab = 0;
    /**
     * Pages from the fragment layout that ViewPagerAdapter hands out as its items instead of
     * inflating new views.
     */
    private FrameLayout inputTabPage = null;
	private FrameLayout outputTabPage = null;
	/**
	 * Ended by showInputTab and showOutputTab when still running, so a tab switch never overlaps
	 * an animation.
	 */
	private AnimatorSet tabAnimator = null;
	private AnimatorSet secondaryTabAnimator = null;
	/**
	 * -1 until updateOrientation stores ORIENTATION_LANDSCAPE or ORIENTATION_PORTRAIT;
	 * setupViewPager uses two thirds of the screen width in landscape.
	 */
	private int orientation = -1;

	/**
	 * Output row drawn in bold by OutputSourceListAdapter; -1 matches no row.
	 */
	private int selectedOutputPosition = -1;
	private OutputSourceListAdapter outputListAdapter = null;

	
    /**
     * Dispatches on the action string of the six actions registered in registerRefreshReceiver;
     * each branch redraws only as much as that event changes.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver()
    {      
    	public void onReceive(Context context, Intent intent)
    	{
    		String action = intent.getAction();

    		// A hardware-button change and a device-mode change both simply re-derive the checked
    		// rows of both lists.
    		if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_ENABLE"))
			{
    			Log.d(TAG, "ACTION_REFRESH_HW_BUTTON_ENABLE");
    			refresh();
    		}
    		else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE"))
    		{
    			Log.d(TAG, "ACTION_REFRESH_DEVICE_MODE");
    			refresh();
    		}
    		else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICEMODE_CUSTOM_NAME"))
    		{
    			Log.d(TAG, "ACTION_REFRESH_DEVICEMODE_CUSTOM_NAME");
    			// A renamed source needs its row text redrawn, and updateSourceSelection also
    			// reloads availability and the bold row.
    			if (mainListAdapter != null)
    			{
    				mainListAdapter.notifyDataSetChanged();
    				updateSourceSelection();
				}
    		}
    		else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE"))
    		{
    			Log.d(TAG, "ACTION_REFRESH_DEVICE");

				// A device change replaces both adapters with fresh instances and sets single
				// choice again, then re-derives both selections so the checked rows fit the new
				// device.
				if (sourceListView != null)
				{
					sourceListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					sourceListView.setOnItemClickListener(SourceFragment.this);
					sourceListView.setAdapter(mainListAdapter = new MainListAdapter());
					mainListAdapter.notifyDataSetChanged();
				}

				if (outputListView != null)
				{
					outputListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					outputListView.setOnItemClickListener(SourceFragment.this);
					outputListView.setAdapter(outputListAdapter = new OutputSourceListAdapter());
					outputListAdapter.notifyDataSetChanged();
				}
				updateSourceSelection();
				updateOutputSelection();
    		}
    		else if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_OUTPUT_TARGET"))
    		{
    			Log.d(TAG, "ACTION_REFRESH_OUTPUT_TARGET");
    			// Only the output mask changed, so only the output list's checked row is
    			// recomputed.
    			updateOutputSelection();
    		}
    		else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE_AVAILABILITY"))
    		{
    			Log.d(TAG, "ACTION_REFRESH_DEVICE_MODE_AVAILABILITY");
    			// Availability changes only affect row alpha and clickability, which getView and
    			// isEnabled recompute once the rows are invalidated.
    			if (sourceListView != null)
    				mainListAdapter.notifyDataSetChanged();
    		}
        }
    };    


	/**
	 * Runs from onResume and from two broadcast actions; the source refresh also reloads
	 * enabledSources before the output refresh runs.
	 */
	public void refresh()
	{ 
    	updateSourceSelection();
    	updateOutputSelection();
	}
    
    /**
     * Tests one bit group against the device mask with a bitwise AND; for example a mask of 10
     * with bitmask 2 gives 2 and returns true, while bitmask 4 gives 0 and returns false. Returns
     * false when there is no device.
     */
    public boolean isOutputTargetActive(long bitmask)
    {    	
    	boolean isOutputTarget = false;
		if (device != null)
		{
			if ((device.ACTIVE_OUTPUT_SOURCE_MASK & bitmask) != 0)
			{	
				isOutputTarget = true;
			}
		    Log.d(TAG,"[checkOutputTarget] ACTIVE_OUTPUT_SOURCE_MASK " + device.ACTIVE_OUTPUT_SOURCE_MASK + " bitmask : " + bitmask + " isOutputTarget : " + isOutputTarget);
		}
		return isOutputTarget;
    }

    /**
     * Answers whether a card key is usable on the current device, first by device family and then
     * by key. Some families read the enabledSources array and others read per-input flags on the
     * device. An unknown key, an unknown family or a missing device manager gives false.
     * Synchronized so it does not read while another synchronized call on this fragment is
     * running.
     */
    public synchronized boolean isSourceEnabled(String key)
    {
    	boolean isEnabled = false;
    	if (deviceManager != null)
    	{			
			// For these families the AUX card maps to slot 2 and the USB card to slot 3 of the
			// availability array.
			if (DeviceUtils.isIroarGo(device.name)|| DeviceUtils.isMuvo2(device.name))
			{
				if (key.equalsIgnoreCase("card_AUXPlayback"))
				{
					isEnabled = enabledSources[2];
				}				
				else if (key.equalsIgnoreCase("card_USBSpeaker"))
				{
					isEnabled = enabledSources[3];
				}
			}
			else if (DeviceUtils.isEbtM1OrOutlier(device.name))
			{			
				// The MP3 card is the only key these devices report, from slot 0.
				if (key.equalsIgnoreCase("card_MP3"))
				{
					isEnabled = enabledSources[0];
				}
			}
			else if (DeviceUtils.isChrono(device.name))
			{
				// Only the AUX card is looked up for this family, from slot 2.
				if (key.equalsIgnoreCase("card_AUXPlayback"))
				{
					isEnabled = enabledSources[2];
				}
			}
			else if (DeviceUtils.isSonicCarrier(device.name))
			{
				// Every key maps to its own availability flag on the device object; the key
				// comparison ignores case.
				if (key.equalsIgnoreCase("card_Bluetooth"))
 				{
 			    	isEnabled = device.bluetoothAvailable;
				}
				else if (key.equalsIgnoreCase("card_HDMI_1"))
				{
					isEnabled = device.hdmi1Available;
				}
				else if (key.equalsIgnoreCase("card_HDMI_2"))
				{
					isEnabled = device.hdmi2Available;
				}
				else if (key.equalsIgnoreCase("card_HDMI_3"))
				{
					isEnabled = device.hdmi3Available;
				}
				else if (key.equalsIgnoreCase("card_HDMI_4"))
				{
					isEnabled = device.hdmi4Available;
				}
				else if (key.equalsIgnoreCase("card_OPTICAL_1"))
				{
					isEnabled = device.optical1Available;
				}
				else if (key.equalsIgnoreCase("card_OPTICAL_2"))
				{
					isEnabled = device.optical2Available;
				}
				else if (key.equalsIgnoreCase("card_ANDROID_TV"))
				{
					isEnabled = device.androidTvAvailable;
				}
				else if (key.equalsIgnoreCase("card_WIFI_AUDIO"))
				{
					isEnabled = device.wifiAudioAvailable;
				}
				else if (key.equalsIgnoreCase("card_RCA"))
				{
					isEnabled = device.rcaAvailable;
				}
				else if (key.equalsIgnoreCase("card_HDMI_ARC"))
				{
					isEnabled = device.hdmiArcAvailable;
				}
				else if (key.equalsIgnoreCase("card_AUX_1"))
				{
					isEnabled = device.aux1Available;
				}
			}
			else if (DeviceUtils.isKatanaOrEdge(device.name))
			{
				// Same key table as the isSonicCarrier branch, plus card_Computer read from
				// computerModeEnabled.
				if (key.equalsIgnoreCase("card_Bluetooth"))
 				{
 			    	isEnabled = device.bluetoothAvailable;
				}
				else if (key.equalsIgnoreCase("card_HDMI_1"))
				{
					isEnabled = device.hdmi1Available;
				}
				else if (key.equalsIgnoreCase("card_HDMI_2"))
				{
					isEnabled = device.hdmi2Available;
				}
				else if (key.equalsIgnoreCase("card_HDMI_3"))
				{
					isEnabled = device.hdmi3Available;
				}
				else if (key.equalsIgnoreCase("card_HDMI_4"))
				{
					isEnabled = device.hdmi4Available;
				}
				else if (key.equalsIgnoreCase("card_OPTICAL_1"))
				{
					isEnabled = device.optical1Available;
				}
				else if (key.equalsIgnoreCase("card_OPTICAL_2"))
				{
					isEnabled = device.optical2Available;
				}
				else if (key.equalsIgnoreCase("card_ANDROID_TV"))
				{
					isEnabled = device.androidTvAvailable;
				}
				else if (key.equalsIgnoreCase("card_WIFI_AUDIO"))
				{
					isEnabled = device.wifiAudioAvailable;
				}
				else if (key.equalsIgnoreCase("card_RCA"))
				{
					isEnabled = device.rcaAvailable;
				}
				else if (key.equalsIgnoreCase("card_HDMI_ARC"))
				{
					isEnabled = device.hdmiArcAvailable;
				}
				else if (key.equalsIgnoreCase("card_AUX_1"))
				{
					isEnabled = device.aux1Available;
				}
				else if( key.equalsIgnoreCase( "card_Computer")){
					Log.d(TAG,"card_Computer");
					isEnabled = device.computerModeEnabled;
				}
			}
    	}
		return isEnabled;
    }

    /**
     * Only isSonicCarrier devices have output cards; each of the three keys reads its own
     * ENABLE_OUTPUT flag, and anything else gives false.
     */
    public synchronized boolean isOutputSourceEnabled(String key)
    {
    	boolean isEnabled = false;
    	if (deviceManager != null)
    	{			
			if (DeviceUtils.isSonicCarrier(device.name))
			{
				if (key.equalsIgnoreCase("card_SPEAKER"))
				{
					isEnabled = device.ENABLE_OUTPUT_SPEAKER;
				}			
				else if (key.equalsIgnoreCase("card_BT_HEADPHONE"))
				{
					isEnabled = device.ENABLE_OUTPUT_BT_HEADPHONE;
				}
				else if (key.equalsIgnoreCase("card_RCA_OUT"))
				{
					isEnabled = device.ENABLE_OUTPUT_RCA_OUT;
				}
			}
    	}
		return isEnabled;
    }

    /**
     * Moves tab state to the input page when it is not already current, or when force is set. A
     * running animator is ended first, using isStarted from ICE_CREAM_SANDWICH on and isRunning
     * below it. A forced call leaves previousTab and currentTab unchanged but still asks the tab
     * strip to redraw. The strip is skipped when setupViewPager has cleared it for a single page.
     */
    private void showInputTab(boolean force)
    {
    	if (currentTab!= 0 || force)
    	{
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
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
    		if (!force)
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
    
    /**
     * Mirror of showInputTab for the output page, index 1; ViewPagerAdapter.setPrimaryItem calls
     * it with force false.
     */
    private void showOutputTab(boolean force)
    {
    	if (currentTab != 1 || force)
    	{
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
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
    		if (!force)
    		{
    			previousTab = currentTab;
    			currentTab = 1;
    		}
            if (tabStrip != null)
            {
        		tabStrip.notifyPageTabsChanged();
            }
    	}
    }
    
    /**
     * Needs the fragment view, so it can only run after onCreateView; onActivityCreated calls it
     * before setupViewPager, which needs viewPager, tabStrip and both tab pages.
     */
    public void bindViews()
    {
		tabStripBackground = (ImageView) getView().findViewById(R.id.pager_tab_strip_bg);
		tabStrip = (PagerSlidingTabStrip) getView().findViewById(R.id.pager_tab_strip);
		viewPager = (ViewPagerChild) getView().findViewById(R.id.pager);
		inputTabPage = (FrameLayout) getView().findViewById(R.id.input_source_tabpage);
		outputTabPage = (FrameLayout) getView().findViewById(R.id.output_source_tabpage);


		sourceListView = (ListView)getView().findViewById(R.id.lvSource);
		
		outputListView = (ListView)getView().findViewById(R.id.lvSource_output);
    }
    
    public void onDataReady()
    {

    }
    
    /**
     * Given to the tab strip by setupViewPager; its callbacks do nothing, and tab state follows
     * the pager through ViewPagerAdapter.setPrimaryItem instead.
     */
    private class ViewPagerOnPageChangeListener implements ViewPager.OnPageChangeListener
    {
    	public void onPageScrollStateChanged(int state)
    	{
    	}
    	
    	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    	{
    	}
    	
    	public void onPageSelected(int position)
    	{
    	}
    }
    
    /**
     * Serves the two FrameLayouts already in the layout as pager items, so nothing is added to or
     * removed from the container. instantiateItem shows a page and destroyItem hides it, and
     * isViewFromObject compares by identity because each item object is the view itself.
     */
    private class ViewPagerAdapter extends PagerAdapter implements PagerSlidingTabStrip.TextTabProvider
    {
        /**
         * The page stays in the layout, so it is reset to neutral translation, scale and alpha and
         * hidden instead of removed, which lets a later instantiateItem show it unchanged.
         */
        public void destroyItem(ViewGroup container, int position, Object object)
		{
			Log.v(TAG, "[ViewPagerAdapter.destroyItem] " + position);
			
			View view = (View) object;
			if (view != null)
			{
	        	view.setTranslationX(0);
	        	view.setScaleX(1.0f);
	        	view.setScaleY(1.0f);
	        	view.setAlpha(1.0f);
				view.setVisibility(View.INVISIBLE);
			}
		}
        
        public int getCount()
        {
			return pageCount;
		}
        
        /**
         * Titles come from string resources: position 0 is the input page, position 1 the output
         * page, and any other position gets an empty title.
         */
        public CharSequence getPageTitle(int position)
		{
			Log.v(TAG, "[ViewPagerAdapter.getPageTitle]");
			
			if (position == 0)
			{
				return getContext().getResources().getString(R.string.input_source);
			}
			else if (position == 1)
			{
				return getContext().getResources().getString(R.string.output_source);
			}
			else
			{
				return "";
			}
		}

		public int getPageTitleColor(int position, boolean selected)
		{
			Log.v(TAG, "[ViewPagerAdapter.getPageTitleColor]");
			
			// The selected tab uses the accent color and the others are white.
			return selected ? getResources().getColor(R.color.colorAccent) : Color.WHITE;
		}
		
		public float getPageWidth(int position) {
			
			Log.v(TAG, "[ViewPagerAdapter.getPageWidth]");
			
			return 1;
		}
		
		/**
		 * Position 1 returns the output page and any other position the input page. The view is
		 * reset and made visible because destroyItem hid it.
		 */
		public Object instantiateItem(ViewGroup container, int position)
		{
			Log.v(TAG, "[ViewPagerAdapter.instantiateItem] " + position);
			
			View view;
			if(position == 1){

				view = outputTabPage;
			} else {
				view = inputTabPage;
			} 
			if (view != null)
			{
	        	view.setTranslationX(0);
	        	view.setScaleX(1.0f);
	        	view.setScaleY(1.0f);
	        	view.setAlpha(1.0f);
				view.setVisibility(View.VISIBLE);
			}

			return view;
		}
		
		public boolean isViewFromObject(View view, Object object)
		{
			Log.v(TAG, "[ViewPagerAdapter.isViewFromObject]");
			
			return view == object;
		}
		
        /**
         * Nothing is saved or restored; the pages are rebuilt from the layout and the device state
         * on each setup.
         */
        public void restoreState(Parcelable state, ClassLoader loader)
		{
			Log.v(TAG, "[ViewPagerAdapter.restoreState]");
			
		}
        
        public Parcelable saveState()
		{
			Log.v(TAG, "[ViewPagerAdapter.saveState]");
			
			return null;
		}
		
		/**
		 * The pager reports the current page here, which moves tab state with force false so
		 * previousTab and currentTab follow the swipe.
		 */
		public void setPrimaryItem(ViewGroup container, int position, Object object)
		{
			Log.v(TAG, "[ViewPagerAdapter.setPrimaryItem] " + position);
			
			if (position == 0)
			{
				showInputTab(false);
			}
			else if (position == 1)
			{
				showOutputTab(false);
			}
		}
    }
    
    

    /**
     * Sets the page count from the device family, installs a new adapter, sizes and binds the tab
     * strip, then shows or hides the strip and sets the pager's top margin. Tab width is screen
     * width (two thirds in landscape), scaled by 3/5 in compact mode and divided by the page
     * count. For example a 1080 px portrait screen with two pages gives 540 px tabs, or 324 px
     * when compact; a 1920 px landscape screen gives 1280, then 640 px.
     */
    private void setupViewPager(boolean forceRefresh)
    {
		Log.v(TAG, "[initDataSource]");

		// With no device the page count keeps its previous value, which is 2 on the first call.
		if (device != null)
		{
			if (DeviceUtils.isSonicCarrier(device.name)) {
				pageCount = 2;
			} else {
				pageCount = 1;
			}
		}

		if (viewPager != null)
        {
        	viewPager.setChildMode(false);
	        // Setting the offscreen limit to the page count keeps every page attached, so
	        // switching tabs never destroys a list.
	        viewPager.setOffscreenPageLimit(pageCount);
            viewPager.setAdapter(pagerAdapter = new ViewPagerAdapter());

	        // The two outer branches hold the same sizing code; in practice the fixed-width branch
	        // uses the screen size and the other walks the pager's ancestors.
	        if (useFixedWidth)
	        {
	            if (tabStrip != null)
	            {
		            int w;
		            View parent;
		            
		            // Starts from the pager's own width, which the next step replaces in either
		            // case.
		            w = viewPager.getWidth();
		            if (useFixedWidth)
		            {
		            	if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		            	{
		            		w = screenWidth * 2 / 3;
		            	}
		            	else
		            	{
		            		w = screenWidth;
		            	}		            	
		            }
		            else
		            {
		            	// find parent width
		            	
		            	int defaultWidth = (int)Utils.dpToPx(410.0f);
		            	// 410 dp converted to pixels, used when no ancestor has been laid out yet.
		            	w = defaultWidth;

		            	// Climbs parents until one reports a positive width; before layout every
		            	// width can be 0, and any exception during the walk is printed and leaves
		            	// the last value.
		            	try
		            	{
		            		parent = viewPager;
		            		while (parent  != null && parent.getParent() instanceof View)
		            		{
		            			parent = (View)parent.getParent();
		            			if (parent != null)
		            			{
		            				w = parent.getWidth();
		            				if (w > 0)
		            				{
		            					break;
		            				}
		            			}
		            		}
		            	}
		            	catch (Exception e)
		            	{
		            		e.printStackTrace();
		            	}
		            	// no parent with a width found: fall back to the default
		            	if (w <= 0)
		            	{
		            		w = defaultWidth;
		            	}
		            }

					Log.d(TAG, "mScreenWidth : " + screenWidth);

	                // A width of zero or less skips the minimum-width setting, so the strip keeps
	                // its own default.
	                if (w > 0)
	                {
	                	if (compactTabsA || compactTabsB)
	                	{
	                		w = w * 3 / 5;
	                	}
						Log.d(TAG, "w : " + w + " tabMinWidth : " + (w * 1 / pageCount));

	                	// For example w = 1080 and pageCount = 2 gives a minimum of 540 px per
	                	// tab.
	                	tabStrip.setTabMinWidth(w * 1 / pageCount);
	                }
	                
                    // The page listener goes to the tab strip, not to the pager, and is set before
                    // setViewPager binds the strip to the pager.
                    tabStrip.setOnPageChangeListener(pageChangeListener = new ViewPagerOnPageChangeListener());
                    tabStrip.setViewPager(viewPager); 
	            }
            }
	        else
	        {
	            if (tabStrip != null)
	            {
		            int w;
		            View parent;
		            
		            
		            w = viewPager.getWidth();
		            if (useFixedWidth)
		            {
		            	if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		            	{
		            		w = screenWidth * 2 / 3;
		            	}
		            	else
		            	{
		            		w = screenWidth;
		            	}		            	
		            }
		            else
		            {
		            	// find parent width

		            	int defaultWidth = (int)Utils.dpToPx(410.0f);
		            	// Same 410 dp fallback as in the fixed-width branch.
		            	w = defaultWidth;

		            	// Same ancestor walk as above: the first positive width wins, and the
		            	// fallback applies when none is found.
		            	try
		            	{
		            		parent = viewPager;
		            		while (parent  != null && parent.getParent() instanceof View)
		            		{
		            			parent = (View)parent.getParent();
		            			if (parent != null)
		            			{
		            				w = parent.getWidth();
		            				if (w > 0)
		            				{
		            					break;
		            				}
		            			}
		            		}
		            	}
		            	catch (Exception e)
		            	{
		            		e.printStackTrace();
		            	}
		            	// no parent with a width found: fall back to the default
		            	if (w <= 0)
		            	{
		            		w = defaultWidth;
		            	}
		            }
	                if (w > 0)
	                {
	                	if (compactTabsA || compactTabsB)
	                	{
	                		w = w * 3 / 5;
	                	}
	                	tabStrip.setTabMinWidth(w * 1 / pageCount);
	                }
	                
                    tabStrip.setOnPageChangeListener(pageChangeListener = new ViewPagerOnPageChangeListener());
                    tabStrip.setViewPager(viewPager); 
	            }
	        }
	        
	        // With one page the strip and its background are hidden and the pager fills the parent
	        // with no top margin. The strip field is cleared so showInputTab and showOutputTab no
	        // longer notify it.
	        if (pageCount <= 1)
	        {
	        	if (tabStrip != null)
	        	{
	        		tabStrip.setVisibility(View.GONE);
	        		tabStrip = null;
	        	}
	        	if (tabStripBackground != null)
	        	{
	        		tabStripBackground.setVisibility(View.GONE);
	        	}
	        	
	            FrameLayout.LayoutParams viewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	            if (viewLayoutParams != null)
	            {
	                viewLayoutParams.topMargin = 0;
	                viewPager.setLayoutParams(viewLayoutParams);
	            }
	        }
	        else
	        {
	        	if (tabStrip != null)
	        	{
	        		tabStrip.setVisibility(View.VISIBLE);
	        	}
	        	if (tabStripBackground != null)
	        	{
	        		tabStripBackground.setVisibility(View.VISIBLE);
	        	}

	            FrameLayout.LayoutParams viewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	            // Two pages: the strip is shown and the pager is pushed down by 48 dp.
	            if (viewLayoutParams != null)
	            {

			        // Utils.displayMetrics is filled from the resources when still null, right
			        // before the dpToPx call.
			        if (Utils.displayMetrics == null)
			        {
				        Utils.displayMetrics = getResources().getDisplayMetrics();				        
			        }

	                viewLayoutParams.topMargin = (int)Utils.dpToPx(48.0f);
	                viewPager.setLayoutParams(viewLayoutParams);
	            }
	        }
        }
    }    
    
    /**
     * Subscribes to the six refresh actions that refreshReceiver handles. The flag is set after
     * the check, so the second call (onActivityCreated and then onResume) does not register twice.
     */
    private void registerRefreshReceiver()
    {
    	if (!receiverRegistered)
    	{
    		IntentFilter intent = new IntentFilter();
    		intent.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_ENABLE");
    		intent.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE"); 
    		intent.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICEMODE_CUSTOM_NAME");
    		intent.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE");   
    		intent.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_OUTPUT_TARGET");  
    		intent.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE_AVAILABILITY");  
    		getActivity().registerReceiver(refreshReceiver, intent);
		}
		// Set whether or not this call registered, so the flag means "a registration is in place".
		receiverRegistered = true;
    }
    
    /**
     * Called from onPause; clearing the flag lets the next onResume register again.
     */
    private void unregisterRefreshReceiver()
    {
    	if (receiverRegistered)
    	{
    		// Paired with registerRefreshReceiver on the same activity. Unregistering a receiver that
    		// was never registered throws.
    		getActivity().unregisterReceiver(refreshReceiver);
		}
    	receiverRegistered = false;
    }
    
    /**
     * Stores the orientation and the screen size in pixels. It first takes the raw display
     * metrics, then prefers the configuration's dp size when it is available. The same size fields
     * are filled for both orientations; only the stored orientation differs. An unchanged
     * orientation is only logged and the values are still recomputed.
     */
    private void updateOrientation()
    {
        Configuration configuration = getContext().getResources().getConfiguration();
        if (orientation == configuration.orientation)
        {
			Log.d(TAG, "[updateOrientation] unchanged.");
        }

        int w;
        int h;
        
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        w = metrics.widthPixels;
        h = metrics.heightPixels;
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            Log.v(TAG, "[updateOrientation] LANDSCAPE.");
            orientation = Configuration.ORIENTATION_LANDSCAPE;
            screenWidth = w;
            screenHeight = h;
        }
        else
        {
            Log.v(TAG, "[updateOrientation] PORTRAIT.");
            orientation = Configuration.ORIENTATION_PORTRAIT;
            screenWidth = w;
            screenHeight = h;
        }

        // screenWidthDp and screenHeightDp exist from HONEYCOMB_MR2 on and give the available
        // space. They are converted to pixels and rounded to the nearest pixel: for example 360 dp
        // at density 3.0 gives 1080.5, which becomes 1080.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && configuration.screenWidthDp > 0 && configuration.screenHeightDp > 0)
        {
            screenWidth = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, configuration.screenWidthDp, metrics) + 0.5f);
            screenHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, configuration.screenHeightDp, metrics) + 0.5f);
            Log.d(TAG, "[updateOrientation] " + "sw" + configuration.smallestScreenWidthDp + " " + configuration.screenWidthDp + "x" + configuration.screenHeightDp);
        }
    }

    /**
     * Renders SbxCardsManager.SourcePage by position, using titles, keyList, iconIds and
     * descriptions as parallel lists. Rows are header titles, partition lines or source cards. A
     * row view is reused only when its ViewHolder has the same position and list version, so a
     * recycled view from another position is always inflated again.
     */
    private class MainListAdapter extends BaseAdapter
	{
  	  	private LayoutInflater inflater = null;
        /**
         * Caches the child views of one row together with the position and list version it was
         * built for; fields a layout lacks stay null.
         */
        class ViewHolder
        {
        	int position = -1;
        	int listVersion = -1;
            ImageView iconView = null;
            TextView titleView = null;
            TextView descriptionView = null;
            TextView extraView = null;
            ImageView sourceButton = null;
            ImageView overflowButton = null;
            View lineView = null;
        }

  	  	/**
  	  	 * Reads the inflater from the activity, so the adapter can only be built while the
  	  	 * fragment is attached.
  	  	 */
  	  	MainListAdapter()
  	  	{
			super();
  	  		inflater = (LayoutInflater)SourceFragment.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
       	
       	/**
       	 * Reads the count from SourcePage on each call, so the list follows the card set without a
       	 * new adapter; the log shows the count cached on the previous call.
       	 */
       	public int getCount()
       	{
			// Maximum number of cards in the list to display
			Log.d(TAG, "mCardCount "+ mainCardCount);
			mainCardCount= SbxCardsManager.SourcePage.getCount();
			return mainCardCount;
		}

		/**
		 * Both the item and its id are simply the position; onItemClick looks up keys and values
		 * by position itself.
		 */
		public Object getItem(int position)
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}
		
		/**
		 * Out-of-range positions return convertView untouched. isSonicCarrier devices get header,
		 * line and card rows with custom names, bold selection and an overflow menu. Other devices
		 * get cards with a source button or header titles. Finally the row is dimmed to 0.2 alpha
		 * when isEnabled is false. Any exception is logged and the view built so far is returned.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			
			Log.d(TAG, "[getView] " + "getCount " + SbxCardsManager.SourcePage.getCount());
			
        	View view = convertView;
        	
        	if(position < 0 || position >= SbxCardsManager.SourcePage.getCount())
				return view;
        	
			try
			{
	        	ViewHolder viewHolder = null;
				
				if (DeviceUtils.isSonicCarrier(device.name)) 
				{

					if (SbxCardsManager.SourcePage.isHeader(position))
					{
						// Reuse needs a tagged view with the same position and list version;
						// otherwise a header row is inflated.
						if (view != null && view.getTag() != null && ((ViewHolder)view.getTag()).position == position && ((ViewHolder)view.getTag()).listVersion == mainListVersion)
						{
			        		viewHolder = (ViewHolder) view.getTag();
		        		}
						else
						{
					    	view = inflater.inflate(R.layout.speaker_source_title_item, parent, false);
		
			        		viewHolder = new ViewHolder();			        		
			        		viewHolder.position = position;
			        		viewHolder.listVersion = mainListVersion;
			        		viewHolder.titleView = (TextView) view.findViewById(R.id.tvtitle);	
			        		viewHolder.descriptionView = null;
			        		viewHolder.extraView = null;
			        		viewHolder.sourceButton = null;
			        		viewHolder.overflowButton = null;
			        		view.setTag(viewHolder);
		        		}
						
						if(viewHolder != null && viewHolder.titleView != null){
							viewHolder.titleView.setText(SbxCardsManager.SourcePage.titles.get(position));
						}						
						
					}
					
					  else if(SbxCardsManager.SourcePage.isLine(position))
					  {
						  
						// Partition rows keep only the line view; title and buttons stay null, so
						// the later steps skip them.
						if (view != null && view.getTag() != null && ((ViewHolder)view.getTag()).position == position &&
								((ViewHolder)view.getTag()).listVersion == mainListVersion)
						{
							viewHolder = (ViewHolder) view.getTag();
						}
						else
						{
							view = inflater.inflate(R.layout.speaker_source_partition, parent, false);
							
							viewHolder = new ViewHolder();
							viewHolder.position = position;
							viewHolder.listVersion = mainListVersion;	
							viewHolder.lineView = view.findViewById(R.id.source_item_line);
						
							view.setTag(viewHolder);
							
						}	
					 
					 }
					  else
					  {
						// Card rows hold title, description, icon and both buttons so later steps
						// can fill them.
						if (view != null && view.getTag() != null && ((ViewHolder)view.getTag()).position == position && ((ViewHolder)view.getTag()).listVersion == mainListVersion)
						{
							
			        		viewHolder = (ViewHolder) view.getTag();
						}
						else
						{
							view = inflater.inflate(R.layout.speaker_source_item, parent, false);

							viewHolder = new ViewHolder();

							viewHolder.position = position;
							viewHolder.listVersion = mainListVersion;
							viewHolder.titleView = (TextView) view.findViewById(R.id.tvsource);
							viewHolder.descriptionView = (TextView) view.findViewById(R.id.tvDesc);
							viewHolder.iconView = (ImageView) view.findViewById(R.id.imgIcon);	
							viewHolder.sourceButton = (ImageView) view.findViewById(R.id.imageButton_source);	
							viewHolder.overflowButton = (ImageView) view.findViewById(R.id.imageButton_overflow_menu);

							view.setTag(viewHolder);
						}
					  }

						// The selected source, as set by updateSourceSelection, is shown in bold;
						// other rows are reset to normal because views can be reused.
						if (viewHolder.titleView != null)
						{
							if (position == selectedSourcePosition)
							{
								viewHolder.titleView.setTypeface(null, Typeface.BOLD);
							}
							else
							{
								viewHolder.titleView.setTypeface(null, Typeface.NORMAL);					
							}
						}
						if (viewHolder.descriptionView != null)
						{
							if (position == selectedSourcePosition)
							{
								viewHolder.descriptionView.setTypeface(null, Typeface.BOLD);
							}
							else
							{
								viewHolder.descriptionView.setTypeface(null, Typeface.NORMAL);					
							}
						}
						// Only card rows have both buttons: the overflow button replaces the
						// source button. A new click listener is attached on each getView call,
						// capturing this row's position.
						if (viewHolder != null && viewHolder.overflowButton != null && viewHolder.sourceButton != null)
			        	{
			        		viewHolder.overflowButton.setVisibility(View.VISIBLE);
			        		viewHolder.sourceButton.setVisibility(View.GONE);
			        		viewHolder.overflowButton.setOnClickListener(new View.OnClickListener() {
	
								@Override
								public void onClick(View v) {
									// The menu opens only while the remote is connected; otherwise
									// the shared not-connected notice is shown.
									if (deviceManager.isRemoteConnected()) {
										Log.d(TAG, "overFlow onclick ");
		
										PopupMenu popup = new PopupMenu(getActivity(), v);
										MenuInflater inflater = popup.getMenuInflater();
										inflater.inflate(R.menu.source_overflow_menu, popup.getMenu());
										popup.show();
		
										popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
											@Override
											public boolean onMenuItemClick(MenuItem item) {
												switch (item.getItemId()) {
													case R.id.rename:
														// The rename dialog gets the title and key stored at
														// the row's position when the menu item is clicked.
														showRenameDialog(SbxCardsManager.SourcePage.titles.get(position), SbxCardsManager.SourcePage.keyList.get(position));
														break;
													default:
														break;
												}
												return true;
											}
										});
									}else{
										MainActivity.showNotConnected(getActivity());
									}
								}
			        			
			        		});
			        	}
	
						if (viewHolder != null)
			        	{
							// Titles for the keys below come from preferences: the literal
							// "UNKNOWN" means no custom name is stored, and the localized default
							// is shown. A card with any other key keeps whatever title text the
							// row already has.
							if (SbxCardsManager.SourcePage.keyList.get(position).equalsIgnoreCase("card_Bluetooth")){
								String customName = PreferencesUtils.getPreference(getActivity(), "card_Bluetooth");
								if (customName.equalsIgnoreCase("UNKNOWN")){
									viewHolder.titleView.setText(getResources().getString(R.string.bluetooth));
								}else{
									viewHolder.titleView.setText(customName);
								}
							}
							else if (SbxCardsManager.SourcePage.keyList.get(position).equalsIgnoreCase("card_HDMI_1")){
								String customName = PreferencesUtils.getPreference(getActivity(), "card_HDMI_1");
								if (customName.equalsIgnoreCase("UNKNOWN")){
									viewHolder.titleView.setText(getResources().getString(R.string.HDMI_1));
								}else{
									viewHolder.titleView.setText(customName);
								}	
							}
							else if (SbxCardsManager.SourcePage.keyList.get(position).equalsIgnoreCase("card_HDMI_2")){
								String customName = PreferencesUtils.getPreference(getActivity(), "card_HDMI_2");
								if (customName.equalsIgnoreCase("UNKNOWN")){
									viewHolder.titleView.setText(getResources().getString(R.string.HDMI_2));
								}else{
									viewHolder.titleView.setText(customName);
								}	
							}
							else if (SbxCardsManager.SourcePage.keyList.get(position).equalsIgnoreCase("card_HDMI_3")){
								String customName = PreferencesUtils.getPreference(getActivity(), "card_HDMI_3");
								if (customName.equalsIgnoreCase("UNKNOWN")){
									viewHolder.titleView.setText(getResources().getString(R.string.HDMI_3));
								}else{
									viewHolder.titleView.setText(customName);
								}
							}
							else if (SbxCardsManager.SourcePage.keyList.get(position).equalsIgnoreCase("card_HDMI_4")){
								String customName = PreferencesUtils.getPreference(getActivity(), "card_HDMI_4");
								if (customName.equalsIgnoreCase("UNKNOWN")){
									viewHolder.titleView.setText(getResources().getString(R.string.HDMI_4));
								}else{
									viewHolder.titleView.setText(customName);
								}
							}
							else if (SbxCardsManager.SourcePage.keyList.get(position).equalsIgnoreCase("card_AUX_1")){
								String customName = PreferencesUtils.getPreference(getActivity(), "card_AUX_1");
								if (customName.equalsIgnoreCase("UNKNOWN")){
									viewHolder.titleView.setText(getResources().getString(R.string.aux_in_1));
								}else{
									viewHolder.titleView.setText(customName);
								}	
							}
							else if (SbxCardsManager.SourcePage.keyList.get(position).equalsIgnoreCase("card_OPTICAL_1")){
								String customName = PreferencesUtils.getPreference(getActivity(), "card_OPTICAL_1");
								if (customName.equalsIgnoreCase("UNKNOWN")){
									viewHolder.titleView.setText(getResources().getString(R.string.optical_1));
								}else{
									viewHolder.titleView.setText(customName);
								}	
							}
							else if (SbxCardsManager.SourcePage.keyList.get(position).equalsIgnoreCase("card_OPTICAL_2")){
								String customName = PreferencesUtils.getPreference(getActivity(), "card_OPTICAL_2");
								if (customName.equalsIgnoreCase("UNKNOWN")){
									viewHolder.titleView.setText(getResources().getString(R.string.optical_2));
								}else{
									viewHolder.titleView.setText(customName);
								}	
							}
							else if (SbxCardsManager.SourcePage.keyList.get(position).equalsIgnoreCase("card_RCA")){
								String customName = PreferencesUtils.getPreference(getActivity(), "card_RCA");
								if (customName.equalsIgnoreCase("UNKNOWN")){
									viewHolder.titleView.setText(getResources().getString(R.string.rca));
								}else{
									viewHolder.titleView.setText(customName);
								}	
							}
							else if (SbxCardsManager.SourcePage.keyList.get(position).equalsIgnoreCase("card_ANDROID_TV")){
								String customName = PreferencesUtils.getPreference(getActivity(), "card_ANDROID_TV");
								if (customName.equalsIgnoreCase("UNKNOWN")){
									viewHolder.titleView.setText(getResources().getString(R.string.home));
								}else{
									viewHolder.titleView.setText(customName);
								}	
							}
							else if (SbxCardsManager.SourcePage.keyList.get(position).equalsIgnoreCase("card_HDMI_ARC")){
								String customName = PreferencesUtils.getPreference(getActivity(), "card_HDMI_ARC");
								if (customName.equalsIgnoreCase("UNKNOWN")){
									viewHolder.titleView.setText(getResources().getString(R.string.hdmi_arc));
								}else{
									viewHolder.titleView.setText(customName);
								}	
							}
							else if (SbxCardsManager.SourcePage.keyList.get(position).equalsIgnoreCase("card_WIFI_AUDIO")){
								String customName = PreferencesUtils.getPreference(getActivity(), "card_WIFI_AUDIO");
								if (customName.equalsIgnoreCase("UNKNOWN")){
									viewHolder.titleView.setText(getResources().getString(R.string.wifi_audio));
								}else{
									viewHolder.titleView.setText(customName);
								}	
							}
							// The icon resource id is taken from the list entry at the same
							// position.
							if(viewHolder.iconView != null){
								viewHolder.iconView.setImageResource(SbxCardsManager.SourcePage.iconIds.get(position));
							}
			        	}
					    
				        // The description is hidden for the card_ANDROID_TV card and shown for
				        // every other row that has a description view.
				        if (viewHolder != null && viewHolder.descriptionView !=null)
				        {
							if (SbxCardsManager.SourcePage.keyList.get(position).equalsIgnoreCase("card_ANDROID_TV")){
								viewHolder.descriptionView.setVisibility(View.GONE);
							}else{
								viewHolder.descriptionView.setVisibility(View.VISIBLE);
							}
				        	
				        	viewHolder.descriptionView.setText(SbxCardsManager.SourcePage.descriptions.get(position));
				        }
				}
				else 
				{
					// Outside the isSonicCarrier family there are no partition rows: cards get the
					// source button without description or overflow menu, and every non-card is
					// drawn as a header title.
					if (SbxCardsManager.SourcePage.isCard(position))
					{
			        	if (view != null && view.getTag() != null && ((ViewHolder)view.getTag()).position == position &&
			        			((ViewHolder)view.getTag()).listVersion == mainListVersion)
			        	{
			        			viewHolder = (ViewHolder) view.getTag();
			        	}
			        	else
			        	{
				    		view = inflater.inflate(R.layout.speaker_source_item, parent, false);

			        		viewHolder = new ViewHolder();
			        		viewHolder.position = position;
			        		viewHolder.listVersion = mainListVersion;
			        	
			        		viewHolder.titleView = (TextView) view.findViewById(R.id.tvsource);
			        		viewHolder.descriptionView = (TextView) view.findViewById(R.id.tvDesc);
			        		viewHolder.iconView = (ImageView) view.findViewById(R.id.imgIcon);	
			        		viewHolder.sourceButton = (ImageView) view.findViewById(R.id.imageButton_source);	
			        		viewHolder.overflowButton = (ImageView) view.findViewById(R.id.imageButton_overflow_menu);	
				        	view.setTag(viewHolder);
			        	}

				        if (viewHolder != null)
			        	{
				        	if (viewHolder.descriptionView != null)
				        	{
				        		viewHolder.descriptionView.setVisibility(View.GONE);
				        	}

				        	if(viewHolder.titleView != null){			        		
				        		viewHolder.titleView.setText(SbxCardsManager.SourcePage.titles.get(position));
				        	}

				        	if(viewHolder.iconView != null){
				        		viewHolder.iconView.setImageResource(SbxCardsManager.SourcePage.iconIds.get(position));
				        	}
				        	
				        	if (viewHolder.overflowButton != null)
				        	{
				        		viewHolder.overflowButton.setVisibility(View.GONE);
				        	}
				        	if (viewHolder.sourceButton != null)
				        	{
				        		viewHolder.sourceButton.setVisibility(View.VISIBLE);
				        	}				        	
			        	}
					}
					else
					{
			        	if (view != null && view.getTag() != null && ((ViewHolder)view.getTag()).position == position &&
			        			((ViewHolder)view.getTag()).listVersion == mainListVersion)
			        	{
			        			viewHolder = (ViewHolder) view.getTag();
			        	}
			        	else
			        	{
				    		view = inflater.inflate(R.layout.speaker_source_title_item, parent, false);

			        		viewHolder = new ViewHolder();
			        		viewHolder.position = position;
			        		viewHolder.listVersion = mainListVersion;
			        		viewHolder.titleView = (TextView) view.findViewById(R.id.tvtitle);	
			        		viewHolder.descriptionView = null;
			        		viewHolder.extraView = null;
			        		viewHolder.sourceButton = null;			        		
			        		viewHolder.overflowButton = null;
			        		view.setTag(viewHolder);
			        	}

				        if (viewHolder != null && viewHolder.titleView != null)
				        {			        		
				        	viewHolder.titleView.setText(SbxCardsManager.SourcePage.titles.get(position));
				        }
					}						
				}
				
				// Disabled rows stay in the list but are faded to 20 percent opacity.
				if (viewHolder != null){
					if(isEnabled(position)){
						view.setAlpha(1.0f);
					}
					else{
						view.setAlpha(0.2f);
					}			        	
		        }
					
	        }
	        catch(Exception e)
	    	{
	        	Log.e(TAG, "[getView] Exception - " + e);
	        	e.printStackTrace();
	        }
			
			return view;
        }

        /**
         * Also overrides BaseAdapter.isEnabled, so ListView uses the result both for dimming here
         * and for whether a tap is delivered. Non-card rows are always enabled. Cards are enabled
         * whenever the remote is not connected; when it is, isSourceEnabled decides per key. Some
         * families keep fixed positions always enabled: position 1 for isIroarGo, isMuvo2 and the
         * last branch, and positions 1 and 2 for isChrono and isEbtM1OrOutlier. For example an
         * isChrono device at position 3 with key card_AUXPlayback reads enabledSources[2].
         */
        public boolean isEnabled(int position)
		{
        	boolean rc = true;

        	 if (SbxCardsManager.SourcePage.isCard(position))
        	 {
		       	  if (DeviceUtils.isSonicCarrier(device.name)){
			    	    if (deviceManager.isRemoteConnected())
	    				{
	    					rc = isSourceEnabled(SbxCardsManager.SourcePage.keyList.get(position));
	    				}
			    		else
			    		{
	    					rc = true;
			    		}
			      }
			      else if (DeviceUtils.isIroarGo(device.name)|| DeviceUtils.isMuvo2(device.name))
			      {
			    		if (position!=1)
			    		{
			    			if (deviceManager.isRemoteConnected())
			    			{
			    				rc = isSourceEnabled(SbxCardsManager.SourcePage.keyList.get(position));
			    			}
			    			else
			    			{
			    				rc = true;
			    			}
			    		}
			      }
			      else if (DeviceUtils.isChrono(device.name)|| DeviceUtils.isEbtM1OrOutlier(device.name))
			      {
		    		if (position!=1 && position!=2)
		    		{
		    			if (deviceManager.isRemoteConnected())
		    			{
		    				rc = isSourceEnabled(SbxCardsManager.SourcePage.keyList.get(position));
		    			}
		    			else
		    			{
		    				rc = true;
		    			}
		    		}
			      }else if (DeviceUtils.isKatanaOrEdge(device.name)){
					  if (deviceManager.isRemoteConnected())
					  {
						  rc = isSourceEnabled(SbxCardsManager.SourcePage.keyList.get(position));
					  }
					  else
					  {
						  rc = true;
					  }
			      }
			      else
			      {
			    		if (position!=1)
			    		{
			    			if (deviceManager.isRemoteConnected())
			    			{
			    				rc = isSourceEnabled(SbxCardsManager.SourcePage.keyList.get(position));
			    			}
			    			else
			    			{
			    				rc = true;
			    			}
			    		}
			      }
        	 }
        	 else if(SbxCardsManager.SourcePage.isLine(position)){}
    			
    		return rc;
		}
		
	}

    /**
     * Builds a dialog with an edit field for a new source name. OK trims the text, rejects names
     * over 20 characters with a toast, and otherwise calls renameSource and confirms with a toast.
     * The neutral button sends the sentinel "default" so renameSource restores cardname. Cancel
     * only dismisses. The dialog is kept in renameDialog, and any exception while building it is
     * printed.
     */
    private void showRenameDialog(String cardname, final String key)
    {
    	try
    	{
    		View layout = View.inflate(getActivity(), R.layout.rename_edittext, null);
    		final EditText editText = (EditText) layout.findViewById(R.id.edittext_rename);
    		editText.setHint(getString(R.string.rename_source_desc));



    		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    		builder.setMessage(getResources().getString(R.string.rename_source_title, cardname));
    		builder.setCancelable(true);


    		builder.setView(layout);

				editText.requestFocus();
				builder.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						try{

							String customName;
							int length;
							// Trimming comes before the length check: for example "  Living Room
							// TV  " becomes 14 characters and is accepted. An empty entry passes
							// the check and is sent as an empty name.
							customName = editText.getText().toString().trim();
							length = customName.length();
							// Without a device nothing happens on OK, not even a toast.
							if (device != null) {
								if (length > 20) {
									Toast.makeText(getActivity(), getString(R.string.max_custom_name_length), Toast.LENGTH_SHORT).show();
								} else {

									renameSource(key, customName, cardname);
									Toast.makeText(getActivity(), getString(R.string.rename_sucess), Toast.LENGTH_SHORT).show();
									dialog.dismiss();
								}
							}
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				});


				builder.setNegativeButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
			
		  	builder.setNeutralButton(getResources().getString(R.string.default_name), new DialogInterface.OnClickListener()
		  	{
		  		@Override
		  		public void onClick(DialogInterface dialog, int which)
		  		{
		  			dialog.dismiss();
		  			// The sentinel goes through the same path as a typed name, so typing "default"
		  			// in any case also restores the original title.
		  			renameSource(key, "default", cardname);
		  		}
			});

    		renameDialog = builder.create();


    		renameDialog.show();

    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
    
    /**
     * For each known key, sends the new name to the device with setModeCustomName, saves it in
     * preferences under the same key, and copies it to the matching name field on the device. HDMI
     * cards use indexes 0 to 3 and optical cards 0 and 1; every other key uses index 0. The
     * "default" sentinel, compared ignoring case, writes cardName instead. A key with no branch
     * sends nothing but still redraws the list.
     */
    private void renameSource(String key ,String customName, String cardName){
		try{
			if (deviceManager != null)
			{
				if (customName.equalsIgnoreCase("default")) {

					if (key.equalsIgnoreCase("card_Bluetooth")) {
						deviceManager.getRemoteManager().setModeCustomName(DeviceMode.MODES.BLUETOOTH.getValue(), 0, cardName);
						PreferencesUtils.setPreference(getActivity(), "card_Bluetooth", cardName);
						device.bluetoothName = cardName;
					} else if (key.equalsIgnoreCase("card_HDMI_1")) {
						deviceManager.getRemoteManager().setModeCustomName(DeviceMode.MODES.HDMI_PLAYBACK.getValue(), 0, cardName);
						PreferencesUtils.setPreference(getActivity(), "card_HDMI_1", cardName);
						device.hdmi1Name = cardName;
					} else if (key.equalsIgnoreCase("card_HDMI_2")) {
						deviceManager.getRemoteManager().setModeCustomName(DeviceMode.MODES.HDMI_PLAYBACK.getValue(), 1, cardName);
						PreferencesUtils.setPreference(getActivity(), "card_HDMI_2", cardName);
						device.hdmi2Name = cardName;
					} else if (key.equalsIgnoreCase("card_HDMI_3")) {
						deviceManager.getRemoteManager().setModeCustomName(DeviceMode.MODES.HDMI_PLAYBACK.getValue(), 2, cardName);
						PreferencesUtils.setPreference(getActivity(), "card_HDMI_3", cardName);
						device.hdmi3Name = cardName;
					} else if (key.equalsIgnoreCase("card_HDMI_4")) {
						deviceManager.getRemoteManager().setModeCustomName(DeviceMode.MODES.HDMI_PLAYBACK.getValue(), 3, cardName);
						PreferencesUtils.setPreference(getActivity(), "card_HDMI_4", cardName);
						device.hdmi4Name = cardName;
					} else if (key.equalsIgnoreCase("card_OPTICAL_1")) {
						deviceManager.getRemoteManager().setModeCustomName(DeviceMode.MODES.OPTICAL_PLAYBACK.getValue(), 0, cardName);
						PreferencesUtils.setPreference(getActivity(), "card_OPTICAL_1", cardName);
						device.optical1Name = cardName;
					} else if (key.equalsIgnoreCase("card_OPTICAL_2")) {
						deviceManager.getRemoteManager().setModeCustomName(DeviceMode.MODES.OPTICAL_PLAYBACK.getValue(), 1, cardName);
						PreferencesUtils.setPreference(getActivity(), "card_OPTICAL_2", cardName);
						device.optical2Name = cardName;
					} else if (key.equalsIgnoreCase("card_ANDROID_TV")) {
						deviceManager.getRemoteManager().setModeCustomName(DeviceMode.MODES.OTT_PLAYBACK.getValue(), 0, cardName);
						PreferencesUtils.setPreference(getActivity(), "card_ANDROID_TV", cardName);
						device.androidTvName = cardName;
					} else if (key.equalsIgnoreCase("card_WIFI_AUDIO")) {
						deviceManager.getRemoteManager().setModeCustomName(DeviceMode.MODES.WIFI_PLAYBACK.getValue(), 0, cardName);
						PreferencesUtils.setPreference(getActivity(), "card_WIFI_AUDIO", cardName);
						device.wifiAudioName = cardName;
					} else if (key.equalsIgnoreCase("card_RCA")) {
						deviceManager.getRemoteManager().setModeCustomName(DeviceMode.MODES.RCA_PLAYBACK.getValue(), 0, cardName);
						PreferencesUtils.setPreference(getActivity(), "card_RCA", cardName);
						device.rcaName = cardName;
					} else if (key.equalsIgnoreCase("card_HDMI_ARC")) {
						deviceManager.getRemoteManager().setModeCustomName(DeviceMode.MODES.HDMI_ARC_PLAYBACK.getValue(), 0, cardName);
						PreferencesUtils.setPreference(getActivity(), "card_HDMI_ARC", cardName);
						device.hdmiArcName = cardName;
					} else if (key.equalsIgnoreCase("card_AUX_1")) {
						deviceManager.getRemoteManager().setModeCustomName(DeviceMode.MODES.AUX_PLAYBACK.getValue(), 0, cardName);
						PreferencesUtils.setPreference(getActivity(), "card_AUX_1", cardName);
						device.aux1Name = cardName;
					}
				} else {

					if (key.equalsIgnoreCase("card_Bluetooth")) {
						deviceManager.getRemoteManager().setModeCustomName(DeviceMode.MODES.BLUETOOTH.getValue(), 0, customName);
						PreferencesUtils.setPreference(getActivity(), "card_Bluetooth", customName);
						device.bluetoothName = customName;
					} else if (key.equalsIgnoreCase("card_HDMI_1")) {
						deviceManager.getRemoteManager().setModeCustomName(DeviceMode.MODES.HDMI_PLAYBACK.getValue(), 0, customName);
						PreferencesUtils.setPreference(getActivity(), "card_HDMI_1", customName);
						device.hdmi1Name = customName;
					} else if (key.equalsIgnoreCase("card_HDMI_2")) {
						deviceManager.getRemoteManager().setModeCustomName(DeviceMode.MODES.HDMI_PLAYBACK.getValue(), 1, customName);
						PreferencesUtils.setPreference(getActivity(), "card_HDMI_2", customName);
						device.hdmi2Name = customName;
					} else if (key.equalsIgnoreCase("card_HDMI_3")) {
						deviceManager.getRemoteManager().setModeCustomName(DeviceMode.MODES.HDMI_PLAYBACK.getValue(), 2, customName);
						PreferencesUtils.setPreference(getActivity(), "card_HDMI_3", customName);
						device.hdmi3Name = customName;
					} else if (key.equalsIgnoreCase("card_HDMI_4")) {
						deviceManager.getRemoteManager().setModeCustomName(DeviceMode.MODES.HDMI_PLAYBACK.getValue(), 3, customName);
						PreferencesUtils.setPreference(getActivity(), "card_HDMI_4", customName);
						device.hdmi4Name = customName;
					} else if (key.equalsIgnoreCase("card_OPTICAL_1")) {
						deviceManager.getRemoteManager().setModeCustomName(DeviceMode.MODES.OPTICAL_PLAYBACK.getValue(), 0, customName);
						PreferencesUtils.setPreference(getActivity(), "card_OPTICAL_1", customName);
						device.optical1Name = customName;
					} else if (key.equalsIgnoreCase("card_OPTICAL_2")) {
						deviceManager.getRemoteManager().setModeCustomName(DeviceMode.MODES.OPTICAL_PLAYBACK.getValue(), 1, customName);
						PreferencesUtils.setPreference(getActivity(), "card_OPTICAL_2", customName);
						device.optical2Name = customName;
					} else if (key.equalsIgnoreCase("card_ANDROID_TV")) {
						deviceManager.getRemoteManager().setModeCustomName(DeviceMode.MODES.OTT_PLAYBACK.getValue(), 0, customName);
						PreferencesUtils.setPreference(getActivity(), "card_ANDROID_TV", customName);
						device.androidTvName = customName;
					} else if (key.equalsIgnoreCase("card_WIFI_AUDIO")) {
						deviceManager.getRemoteManager().setModeCustomName(DeviceMode.MODES.WIFI_PLAYBACK.getValue(), 0, customName);
						PreferencesUtils.setPreference(getActivity(), "card_WIFI_AUDIO", customName);
						device.wifiAudioName = customName;
					} else if (key.equalsIgnoreCase("card_RCA")) {
						deviceManager.getRemoteManager().setModeCustomName(DeviceMode.MODES.RCA_PLAYBACK.getValue(), 0, customName);
						PreferencesUtils.setPreference(getActivity(), "card_RCA", customName);
						device.rcaName = customName;
					} else if (key.equalsIgnoreCase("card_HDMI_ARC")) {
						deviceManager.getRemoteManager().setModeCustomName(DeviceMode.MODES.HDMI_ARC_PLAYBACK.getValue(), 0, customName);
						PreferencesUtils.setPreference(getActivity(), "card_HDMI_ARC", customName);
						device.hdmiArcName = customName;
					} else if (key.equalsIgnoreCase("card_AUX_1")) {
						deviceManager.getRemoteManager().setModeCustomName(DeviceMode.MODES.AUX_PLAYBACK.getValue(), 0, customName);
						PreferencesUtils.setPreference(getActivity(), "card_AUX_1", customName);
						device.aux1Name = customName;
					}
				}
	    
				Log.d(TAG, "Rename successful");
		    	
				// Redrawing rereads the preference names, and updateSourceSelection reloads
				// availability and the bold row.
				if(mainListAdapter != null){
		    		mainListAdapter.notifyDataSetChanged();
		    		updateSourceSelection();
		    	}
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Renders SbxCardsManager.OutputSourcePage by position with the same ViewHolder reuse rule as
     * MainListAdapter, keyed on outputListVersion. Rows are built only for isSonicCarrier devices:
     * header titles and output cards with icon, description and overflow menu.
     */
    private class OutputSourceListAdapter extends BaseAdapter
	{
  	  	private LayoutInflater inflater = null;
        class ViewHolder
        {
        	int position = -1;
        	int listVersion = -1;
            ImageView iconView = null;
            TextView titleView = null;
            TextView descriptionView = null;
            TextView extraView = null;
            ImageView sourceButton = null;
            ImageView overflowButton = null;
            View lineView = null;
        }

  	  	/**
  	  	 * Like MainListAdapter, it needs an attached activity to get the inflater.
  	  	 */
  	  	OutputSourceListAdapter()
  	  	{
			super();
  	  		inflater = (LayoutInflater)SourceFragment.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
       	
       	/**
       	 * Reads the count from OutputSourcePage on each call; the log shows the value from the
       	 * previous call.
       	 */
       	public int getCount()
       	{
			// Maximum number of cards in the list to display
			Log.d(TAG, "mOutputCardCount "+ outputCardCount);
			outputCardCount= SbxCardsManager.OutputSourcePage.getCount();
			return outputCardCount;
		}

		public Object getItem(int position)
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}
		
		/**
		 * Out-of-range positions return convertView as given. isSonicCarrier rows are built or
		 * reused, titled, bolded when selected, given icon, description and overflow menu, then
		 * faded when isEnabled is false. Exceptions are logged and the current view returned.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			Log.d(TAG, "[getView] " + "getCount " + SbxCardsManager.OutputSourcePage.getCount());
        	
        	if(position < 0 || position >= SbxCardsManager.OutputSourcePage.getCount())
				return view;
        	
			try
			{
	        	ViewHolder vh = null;
				
				if (DeviceUtils.isSonicCarrier(device.name)) 
				{

					// Header rows use the title layout and keep only their title view.
					if (SbxCardsManager.OutputSourcePage.isHeader(position))
					{
						if (view != null && view.getTag() != null && ((ViewHolder)view.getTag()).position == position && ((ViewHolder)view.getTag()).listVersion == outputListVersion)
						{
			        		vh = (ViewHolder) view.getTag();
		        		}
						else
						{
					    	view = inflater.inflate(R.layout.speaker_source_title_item, parent, false);
		
			        		vh = new ViewHolder();			        		
			        		vh.position = position;
			        		vh.listVersion = outputListVersion;
			        		vh.titleView = (TextView) view.findViewById(R.id.tvtitle);	
			        		vh.descriptionView = null;
			        		vh.extraView = null;
			        		vh.sourceButton = null;
			        		vh.overflowButton = null;
			        		view.setTag(vh);
		        		}
						
						if(vh != null && vh.titleView != null){
							vh.titleView.setText(SbxCardsManager.OutputSourcePage.titles.get(position));
						}						
						
					}
					else
					{
						// Non-header rows all use the card layout, so they get every child view.
						if (view != null && view.getTag() != null && ((ViewHolder)view.getTag()).position == position && ((ViewHolder)view.getTag()).listVersion == outputListVersion)
						{
			        		vh = (ViewHolder) view.getTag();
						}
						else
						{
							view = inflater.inflate(R.layout.speaker_source_item, parent, false);

							vh = new ViewHolder();

							vh.position = position;
							vh.listVersion = outputListVersion;
							vh.titleView = (TextView) view.findViewById(R.id.tvsource);
							vh.descriptionView = (TextView) view.findViewById(R.id.tvDesc);
							vh.iconView = (ImageView) view.findViewById(R.id.imgIcon);	
							vh.sourceButton = (ImageView) view.findViewById(R.id.imageButton_source);	
							vh.overflowButton = (ImageView) view.findViewById(R.id.imageButton_overflow_menu);

							view.setTag(vh);
						}

						if(vh != null && vh.titleView != null){
							vh.titleView.setText(SbxCardsManager.OutputSourcePage.titles.get(position));
						}
					}

						// selectedOutputPosition marks the bold output row; the others are reset
						// to normal.
						if (vh.titleView != null)
						{
							if (position == selectedOutputPosition)
							{
								vh.titleView.setTypeface(null, Typeface.BOLD);
							}
							else
							{
								vh.titleView.setTypeface(null, Typeface.NORMAL);					
							}
						}
						if (vh.descriptionView != null)
						{
							if (position == selectedOutputPosition)
							{
								vh.descriptionView.setTypeface(null, Typeface.BOLD);
							}
							else
							{
								vh.descriptionView.setTypeface(null, Typeface.NORMAL);					
							}
						}
						// Same overflow menu as the source list, but titles and keys come from
						// OutputSourcePage at the captured position.
						if (vh != null && vh.overflowButton != null && vh.sourceButton != null)
			        	{
			        		vh.overflowButton.setVisibility(View.VISIBLE);
			        		vh.sourceButton.setVisibility(View.GONE);
			        		vh.overflowButton.setOnClickListener(new View.OnClickListener() {
	
								@Override
								public void onClick(View v) {
									if (deviceManager.isRemoteConnected()) {
										Log.d(TAG, "overFlow onclick ");
		
										PopupMenu popup = new PopupMenu(getActivity(), v);
										MenuInflater inflater = popup.getMenuInflater();
										inflater.inflate(R.menu.source_overflow_menu, popup.getMenu());
										popup.show();
		
										popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
											@Override
											public boolean onMenuItemClick(MenuItem item) {
												switch (item.getItemId()) {
													case R.id.rename:
														showRenameDialog(SbxCardsManager.OutputSourcePage.titles.get(position), SbxCardsManager.OutputSourcePage.keyList.get(position));
														break;
													default:
														break;
												}
												return true;
											}
										});
									}else{
										MainActivity.showNotConnected(getActivity());
									}
								}
			        			
			        		});
			        	}

							if(vh != null && vh.iconView != null){
								vh.iconView.setImageResource(SbxCardsManager.OutputSourcePage.iconIds.get(position));
							}	                 
					    
				        // Output cards always show their description text.
				        if (vh != null && vh.descriptionView !=null)
				        {	
				        	vh.descriptionView.setText(SbxCardsManager.OutputSourcePage.descriptions.get(position));
									vh.descriptionView.setVisibility(View.VISIBLE);
				        }
				}
				
				if (vh != null){
					if(isEnabled(position)){
						view.setAlpha(1.0f);
					}
					else{
						view.setAlpha(0.2f);
					}
		        }
					
	        }
	        catch(Exception e)
	    	{
	        	Log.e(TAG, "[getView] Exception - " + e);
	        	e.printStackTrace();
	        }
			
			return view;
        }

        /**
         * Non-card rows are enabled. Output cards are disabled for every device not matching
         * isSonicCarrier.
         */
        public boolean isEnabled(int position)
		{
        	boolean rc = true;

        	 if (SbxCardsManager.OutputSourcePage.isCard(position))
        	 {
		       	  if (DeviceUtils.isSonicCarrier(device.name)){
			    	    if (deviceManager.isRemoteConnected())
	    				{
	    					isOutputSourceEnabled(SbxCardsManager.OutputSourcePage.keyList.get(position));
	    				}
			      }
		       	  else
		       	  {
		       		  rc = false;
		       	  }

        	 }
        	 else if(SbxCardsManager.OutputSourcePage.isLine(position)){

        	 }
    			
    		return rc;
		}
		
	}

    
    /**
     * Checks one output row from the device's output mask. When the line-out bit is set, nothing
     * is checked. Otherwise the first active target wins in this order: power amp (speaker row),
     * headphone (no row is checked), RCA out, Bluetooth out. For example a mask with both the
     * power-amp and RCA bits set checks the speaker row. Exceptions are printed and the check is
     * skipped.
     */
    public void updateOutputSelection()
    {
    	try
    	{
			if(device != null){
    	    	if(!isOutputTargetActive(SpeakerOutputTarget.OUTPUTMASK.LINE_OUT.getMask()))
    	    	{    	    	
    				if(isOutputTargetActive(SpeakerOutputTarget.OUTPUTMASK.POWER_AMP_OUT.getMask()))
    				{   					
    					outputListView.setItemChecked(SbxCardsManager.OutputSourcePage.keyList.indexOf("card_SPEAKER"), true);
    				}
    				else if(isOutputTargetActive(SpeakerOutputTarget.OUTPUTMASK.HEADPHONE.getMask()))
    				{
    					
    				}
    				else if(isOutputTargetActive(SpeakerOutputTarget.OUTPUTMASK.RCA_OUT.getMask()))
    				{
    					outputListView.setItemChecked(SbxCardsManager.OutputSourcePage.keyList.indexOf("card_RCA_OUT"), true);
    				}
    				else if(isOutputTargetActive(SpeakerOutputTarget.OUTPUTMASK.BT_OUT.getMask()))
    				{
    					outputListView.setItemChecked(SbxCardsManager.OutputSourcePage.keyList.indexOf("card_BT_HEADPHONE"), true);
    				}    				
    	    	}
    		}
        	
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }

    /**
     * Copies the device's active mode, reloads enabledSources, and checks the row for that mode
     * according to the device family. keyList.indexOf finds the row for a card key; the
     * isKatanaOrEdge and isSonicCarrier branches also store the bold row through findIndex. Modes
     * with several inputs use activeDeviceModeIndex: for example an isSonicCarrier device in mode
     * 23 with index 2 checks card_HDMI_3. Unlisted modes fall back to row 0, or row 1 for those
     * two families. Nothing runs without a device manager, and exceptions are printed.
     */
    public void updateSourceSelection()
    {
    	if (deviceManager != null)
    	{
    		try
    		{
    			currentMode = device.activeDeviceMode;
					// Availability is reloaded before the adapter redraw at the end, so isEnabled
					// and isSourceEnabled read current flags.
					enabledSources = deviceManager.getRemoteManager().getModeAvailability(); 
					if(DeviceUtils.isIroarGo(device.name))
					{				
						switch (currentMode)
						{
							case 0:
								sourceListView.setItemChecked(SbxCardsManager.SourcePage.keyList.indexOf("card_Bluetooth"), true);
								break;
							case 3:
								sourceListView.setItemChecked(SbxCardsManager.SourcePage.keyList.indexOf("card_AUXPlayback"), true);
								break;
							case 5:
								sourceListView.setItemChecked(SbxCardsManager.SourcePage.keyList.indexOf("card_USBSpeaker"), true);
								break;
							// In this mode the row comes from MainActivity.lastDeviceMode instead;
							// values 1 and 2 check row 0, and other values leave the check as it
							// is.
							case 13:
								switch(MainActivity.lastDeviceMode)
								{
									case 0:				
										sourceListView.setItemChecked(SbxCardsManager.SourcePage.keyList.indexOf("card_Bluetooth"), true);
										break;
									case 1:
										sourceListView.setItemChecked(0, true);
										break;
									case 2:
										sourceListView.setItemChecked(0, true);
										break;									
									case 3:
										sourceListView.setItemChecked(SbxCardsManager.SourcePage.keyList.indexOf("card_USBSpeaker"), true);
										break;
									case 5:
										sourceListView.setItemChecked(SbxCardsManager.SourcePage.keyList.indexOf("card_AUXPlayback"), true);
										break;	
								}
								break;
							default:
								sourceListView.setItemChecked(0, true);
								break;
						}
					}
					else if (DeviceUtils.isMuvo2(device.name))
					{
						switch (currentMode)
						{
							case 0:
								sourceListView.setItemChecked(SbxCardsManager.SourcePage.keyList.indexOf("card_Bluetooth"), true);
								break;
							case 3:
								sourceListView.setItemChecked(SbxCardsManager.SourcePage.keyList.indexOf("card_AUXPlayback"), true);
								break;
							case 5:
								sourceListView.setItemChecked(SbxCardsManager.SourcePage.keyList.indexOf("card_USBSpeaker"), true);
								break;
							default:
								sourceListView.setItemChecked(0, true);
								break;
						}
					}
					else if (DeviceUtils.isEbtM1OrOutlier(device.name))
					{				
						switch (currentMode)
						{
						case 0:
							sourceListView.setItemChecked(SbxCardsManager.SourcePage.keyList.indexOf("card_Bluetooth"), true);
							break;
						case 1:
							sourceListView.setItemChecked(SbxCardsManager.SourcePage.keyList.indexOf("card_MP3"), true);
							break;
						default:
							sourceListView.setItemChecked(0, true);
							break;
						}
					}
					else if (DeviceUtils.isChrono(device.name))
					{				
						switch (currentMode)
						{
						case 0:
							sourceListView.setItemChecked(SbxCardsManager.SourcePage.keyList.indexOf("card_Bluetooth"), true);
							break;
						case 3:
							sourceListView.setItemChecked(SbxCardsManager.SourcePage.keyList.indexOf("card_AUXPlayback"), true);
							break;
						case 4:
							sourceListView.setItemChecked(SbxCardsManager.SourcePage.keyList.indexOf("card_Radio"), true);
							break;
						default:
							sourceListView.setItemChecked(0, true);
							break;
						}
					}
					else if (DeviceUtils.isKatanaOrEdge(device.name))
					{
						switch (currentMode)
						{
							case 0:
								sourceListView.setItemChecked(SbxCardsManager.SourcePage.keyList.indexOf("card_Bluetooth"), true);
								selectedSourcePosition = SbxCardsManager.SourcePage.findIndex(getActivity(), "card_Bluetooth", 0);
								break;
							case 2:
								sourceListView.setItemChecked(0, true);
								break;
							case 3:
								sourceListView.setItemChecked(SbxCardsManager.SourcePage.keyList.indexOf("card_AUX_1"), true);
								selectedSourcePosition = SbxCardsManager.SourcePage.findIndex(getActivity(), "card_AUX_1", 0);
								break;
							case 5:
								sourceListView.setItemChecked(SbxCardsManager.SourcePage.keyList.indexOf("card_Computer"), true);
								selectedSourcePosition = SbxCardsManager.SourcePage.findIndex(getActivity(), "card_Computer", 0);
								break;
							case 24:
								sourceListView.setItemChecked(SbxCardsManager.SourcePage.keyList.indexOf("card_RCA"), true);
								selectedSourcePosition = SbxCardsManager.SourcePage.findIndex(getActivity(), "card_RCA", 0);
								break;
							case 25:
								// Mode 25 picks the optical card from the mode index; indexes
								// other than 0 and 1 check nothing.
								switch(device.activeDeviceModeIndex)
								{
									case 0:
										sourceListView.setItemChecked(SbxCardsManager.SourcePage.keyList.indexOf("card_OPTICAL_1"), true);
										selectedSourcePosition = SbxCardsManager.SourcePage.findIndex(getActivity(), "card_OPTICAL_1", 0);
										break;
									case 1:
										sourceListView.setItemChecked(SbxCardsManager.SourcePage.keyList.indexOf("card_OPTICAL_2"), true);
										selectedSourcePosition = SbxCardsManager.SourcePage.findIndex(getActivity(), "card_OPTICAL_2", 0);
										break;
								}
								break;
							case 26:
								sourceListView.setItemChecked(SbxCardsManager.SourcePage.keyList.indexOf("card_ANDROID_TV"), true);
								selectedSourcePosition = SbxCardsManager.SourcePage.findIndex(getActivity(), "card_ANDROID_TV", 0);
								break;
							case 27:
								sourceListView.setItemChecked(SbxCardsManager.SourcePage.keyList.indexOf("card_HDMI_ARC"), true);
								selectedSourcePosition = SbxCardsManager.SourcePage.findIndex(getActivity(), "card_HDMI_ARC", 0);
								break;
							case 28:
								sourceListView.setItemChecked(SbxCardsManager.SourcePage.keyList.indexOf("card_WIFI_AUDIO"), true);
								selectedSourcePosition = SbxCardsManager.SourcePage.findIndex(getActivity(), "card_WIFI_AUDIO", 0);
								break;
							default:
								sourceListView.setItemChecked(1, true);
								break;
						}
					}
					else if (DeviceUtils.isSonicCarrier(device.name))
					{
						switch (currentMode)
						{
							case 0:
								sourceListView.setItemChecked(SbxCardsManager.SourcePage.keyList.indexOf("card_Bluetooth"), true);
								selectedSourcePosition = SbxCardsManager.SourcePage.findIndex(getActivity(), "card_Bluetooth", 0);
								break;
							case 3:
								sourceListView.setItemChecked(SbxCardsManager.SourcePage.keyList.indexOf("card_AUX_1"), true);
								selectedSourcePosition = SbxCardsManager.SourcePage.findIndex(getActivity(), "card_AUX_1", 0);
								break;
							case 23:
								// Mode 23 maps index 0 to 3 onto the four HDMI cards; other
								// indexes check nothing.
								switch (device.activeDeviceModeIndex)
								{
									case 0:
										sourceListView.setItemChecked(SbxCardsManager.SourcePage.keyList.indexOf("card_HDMI_1"), true);
										selectedSourcePosition = SbxCardsManager.SourcePage.findIndex(getActivity(), "card_HDMI_1", 0);
										break;
									case 1:
										sourceListView.setItemChecked(SbxCardsManager.SourcePage.keyList.indexOf("card_HDMI_2"), true);
										selectedSourcePosition = SbxCardsManager.SourcePage.findIndex(getActivity(), "card_HDMI_2", 0);
										break;
									case 2:
										sourceListView.setItemChecked(SbxCardsManager.SourcePage.keyList.indexOf("card_HDMI_3"), true);
										selectedSourcePosition = SbxCardsManager.SourcePage.findIndex(getActivity(), "card_HDMI_3", 0);
										break;
									case 3:
										sourceListView.setItemChecked(SbxCardsManager.SourcePage.keyList.indexOf("card_HDMI_4"), true);
										selectedSourcePosition = SbxCardsManager.SourcePage.findIndex(getActivity(), "card_HDMI_4", 0);
										break;
								}
								break;
							case 24:
								sourceListView.setItemChecked(SbxCardsManager.SourcePage.keyList.indexOf("card_RCA"), true);
								selectedSourcePosition = SbxCardsManager.SourcePage.findIndex(getActivity(), "card_RCA", 0);
								break;
							case 25:
								switch(device.activeDeviceModeIndex)
								{
									case 0:
										sourceListView.setItemChecked(SbxCardsManager.SourcePage.keyList.indexOf("card_OPTICAL_1"), true);
										selectedSourcePosition = SbxCardsManager.SourcePage.findIndex(getActivity(), "card_OPTICAL_1", 0);
										break;
									case 1:
										sourceListView.setItemChecked(SbxCardsManager.SourcePage.keyList.indexOf("card_OPTICAL_2"), true);
										selectedSourcePosition = SbxCardsManager.SourcePage.findIndex(getActivity(), "card_OPTICAL_2", 0);
										break;
								}
								break;
							case 26:
								sourceListView.setItemChecked(SbxCardsManager.SourcePage.keyList.indexOf("card_ANDROID_TV"), true);
								selectedSourcePosition = SbxCardsManager.SourcePage.findIndex(getActivity(), "card_ANDROID_TV", 0);
								break;
							case 27:
								sourceListView.setItemChecked(SbxCardsManager.SourcePage.keyList.indexOf("card_HDMI_ARC"), true);
								selectedSourcePosition = SbxCardsManager.SourcePage.findIndex(getActivity(), "card_HDMI_ARC", 0);
								break;
							case 28:
								sourceListView.setItemChecked(SbxCardsManager.SourcePage.keyList.indexOf("card_WIFI_AUDIO"), true);
								selectedSourcePosition = SbxCardsManager.SourcePage.findIndex(getActivity(), "card_WIFI_AUDIO", 0);
								break;
							default:
								sourceListView.setItemChecked(1, true);
								break;
						}
					}
					else
					{
						switch (currentMode)
						{
							case 0:
								sourceListView.setItemChecked(SbxCardsManager.SourcePage.keyList.indexOf("card_Bluetooth"), true);
								break;
							case 3:
								sourceListView.setItemChecked(SbxCardsManager.SourcePage.keyList.indexOf("card_AUXPlayback"), true);
								break;
							case 5:
								sourceListView.setItemChecked(SbxCardsManager.SourcePage.keyList.indexOf("card_USBSpeaker"), true);
								break;
							case 13:
								switch(MainActivity.lastDeviceMode)
								{
									case 0:
										sourceListView.setItemChecked(SbxCardsManager.SourcePage.keyList.indexOf("card_Bluetooth"), true);
										break;
									case 1:
										sourceListView.setItemChecked(0, true);
										break;
									case 2:
										sourceListView.setItemChecked(0, true);
										break;

									case 3:
										sourceListView.setItemChecked(SbxCardsManager.SourcePage.keyList.indexOf("card_USBSpeaker"), true);
										break;
									case 5:
										sourceListView.setItemChecked(SbxCardsManager.SourcePage.keyList.indexOf("card_AUXPlayback"), true);
										break;
								}
								break;
							default:
								sourceListView.setItemChecked(0, true);
								break;
						}
					}
					// The redraw applies the new bold row and availability, which are only read in
					// getView.
					mainListAdapter.notifyDataSetChanged();
				}catch(Exception e)
				{
				e.printStackTrace();
				}
			}
    }

	  /**
	   * Order matters here. The device comes first because every adapter and the pager read it.
	   * Cards are loaded before any adapter counts rows. Views are bound before setupViewPager
	   * uses them, and the receiver is registered before the source adapter is attached. For
	   * isSonicCarrier devices, each source whose name field is still null triggers
	   * requestModeCustomName with its mode value and index. The output list gets its adapter
	   * last.
	   */
	  @Override
	  public void onActivityCreated(Bundle savedInstanceState)
	  {
	    super.onActivityCreated(savedInstanceState);
	    Log.d(TAG,"[onActivityCreated]");
		deviceManager = AppServices.getInstance().getDeviceManager();
	    device = deviceManager.getCurrentDevice();
	    
		// Three localized labels kept in sourceLabels.
		sourceLabels = new String[]{getResources().getString(R.string.sd_music),getResources().getString(R.string.usb_playback),getResources().getString(R.string.aux_playback)};
		// SbxCardsManager is loaded with this activity before any adapter is created, since
		// getCount and getView read its page lists.
		SbxCardsManager.loadAllCards(getActivity()); 
	    bindViews();		
	    setupViewPager(true);  
	    onDataReady();
	    registerRefreshReceiver();	
		if (sourceListView != null)
		{
			sourceListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			sourceListView.setOnItemClickListener(SourceFragment.this);
			sourceListView.setAdapter(mainListAdapter = new MainListAdapter());
			mainListAdapter.notifyDataSetChanged();
		}
		try{
			if (device != null)
			{
				// Only names not yet known are requested: the device object's null name fields
				// decide which of the mode and index pairs are sent. Any exception is printed and
				// the remaining requests are skipped.
				if (DeviceUtils.isSonicCarrier(device.name)) 
				{
					if(device.bluetoothName == null){
						deviceManager.getRemoteManager().requestModeCustomName(DeviceMode.MODES.BLUETOOTH.getValue(), 0);
					}

					if(device.sdCard1Name == null){
						deviceManager.getRemoteManager().requestModeCustomName(DeviceMode.MODES.SD_PLAYBACK.getValue(), 0);
					}

					if(device.sdCard2Name == null){
						deviceManager.getRemoteManager().requestModeCustomName(DeviceMode.MODES.SD_PLAYBACK.getValue(), 1);
					}
	            
					if(device.sdCard3Name == null){
						deviceManager.getRemoteManager().requestModeCustomName(DeviceMode.MODES.SD_PLAYBACK.getValue(), 2);
					}
	            
					if(device.sdCard4Name == null){
						deviceManager.getRemoteManager().requestModeCustomName(DeviceMode.MODES.SD_PLAYBACK.getValue(), 3);
					}	            	            	            	            
	            
					if(device.usbFlashDrive1Name == null){
						deviceManager.getRemoteManager().requestModeCustomName(DeviceMode.MODES.USB_FLASH_DRIVE_PLAYBACK.getValue(), 0);
					}
	            
					if(device.usbFlashDrive2Name == null){
						deviceManager.getRemoteManager().requestModeCustomName(DeviceMode.MODES.USB_FLASH_DRIVE_PLAYBACK.getValue(), 1);
					}
	            
					if(device.aux1Name == null){
						deviceManager.getRemoteManager().requestModeCustomName(DeviceMode.MODES.AUX_PLAYBACK.getValue(), 0);
					}
					
					if(device.hdmi1Name == null){
						deviceManager.getRemoteManager().requestModeCustomName(DeviceMode.MODES.HDMI_PLAYBACK.getValue(), 0);
					}
					
					if(device.hdmi2Name == null){
						deviceManager.getRemoteManager().requestModeCustomName(DeviceMode.MODES.HDMI_PLAYBACK.getValue(), 1);
					}
	            
					if(device.hdmi3Name == null){
						deviceManager.getRemoteManager().requestModeCustomName(DeviceMode.MODES.HDMI_PLAYBACK.getValue(), 2);
					}
	            
					if(device.hdmi4Name == null){
						deviceManager.getRemoteManager().requestModeCustomName(DeviceMode.MODES.HDMI_PLAYBACK.getValue(), 3);
					}
					
					if(device.rcaName == null){
						deviceManager.getRemoteManager().requestModeCustomName(DeviceMode.MODES.RCA_PLAYBACK.getValue(), 0);
					}

					if(device.optical1Name == null){
						deviceManager.getRemoteManager().requestModeCustomName(DeviceMode.MODES.OPTICAL_PLAYBACK.getValue(), 0);
					}

					if(device.optical2Name == null){
						deviceManager.getRemoteManager().requestModeCustomName(DeviceMode.MODES.OPTICAL_PLAYBACK.getValue(), 1);
					}

					if(device.androidTvName == null){
						deviceManager.getRemoteManager().requestModeCustomName(DeviceMode.MODES.OTT_PLAYBACK.getValue(), 0);
					}

					if(device.hdmiArcName == null){
						deviceManager.getRemoteManager().requestModeCustomName(DeviceMode.MODES.HDMI_ARC_PLAYBACK.getValue(), 0);
					}

					if(device.wifiAudioName == null){
						deviceManager.getRemoteManager().requestModeCustomName(DeviceMode.MODES.WIFI_PLAYBACK.getValue(), 0);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
        
		
		// Unlike the source list, choice mode is not set here for the output list.
		if (outputListView != null)
		{
			outputListView.setOnItemClickListener(SourceFragment.this);
			outputListView.setAdapter(outputListAdapter = new OutputSourceListAdapter());
			outputListAdapter.notifyDataSetChanged();
		}
	  }

	  /**
	   * Measures the screen here so screenWidth and orientation are ready before setupViewPager
	   * runs in onActivityCreated.
	   */
	  @Override
	  public void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
	    Log.d(TAG,"[onCreate]");
	    updateOrientation();
	    Log.d(TAG,"[onCreate] Window screensize " + screenWidth + "x" + screenHeight);
	  }

	  /**
	   * Inflates the layout whose ids bindViews looks up; it is not attached to the container
	   * here.
	   */
	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
	    View view = inflater.inflate(R.layout.fragment_source, container, false);
	    return view;
	  }
	  
	  /**
	   * Only re-measures the screen; the tab widths set by setupViewPager are not recomputed here.
	   */
	  @Override
	  public void onConfigurationChanged(Configuration newConfiguration)
	  {
		  Log.v(TAG,"[onConfigurationChanged]");
	      super.onConfigurationChanged(newConfiguration);
	      updateOrientation();
	  }
	  
	  //source listener
	  @Override
	  public void onItemClick(AdapterView<?> adapterView, View v, int position, long id)
	  {
		  // Both lists share this listener and are told apart by view id.
		  switch(adapterView.getId()){
		  case R.id.lvSource:
			  Log.d(TAG, "lvSource ");
			  // With the remote connected, the tapped position is turned into a mode command that
			  // depends on the device family. isIroarGo devices in mode 13 or 21 get their
			  // selection restored and an error broadcast instead. isSonicCarrier sends the mode
			  // id and the card index, isKatanaOrEdge sends index 0, and both count the selection
			  // in preferences. When disconnected, the not-connected notice is shown and row
			  // currentMode + 1 is checked again.
			  try{
			  if(deviceManager.isRemoteConnected()){
				  if (DeviceUtils.isIroarGo(device.name)) 
				   {
						if(device.activeDeviceMode == 13 || device.activeDeviceMode == 21) 
						{
							updateSourceSelection();
							deviceManager.sendActionWithExtra("com.fennolor.logic.sbxapplogic.action.REFRESH_ERROR", BluzRemoteManager.SOURCE_CHANGE_ERROR, 1);
						}
						else
						{
							deviceManager.getRemoteManager().setDeviceMode((int)SbxCardsManager.SourcePage.valueList.get(position));
						}
					}	
					else if (DeviceUtils.isMuvo2(device.name) || DeviceUtils.isChrono(device.name) || DeviceUtils.isEbtM1OrOutlier(device.name))
					{
						deviceManager.getRemoteManager().setDeviceMode((int)SbxCardsManager.SourcePage.valueList.get(position));
					} 
					else if (DeviceUtils.isSonicCarrier(device.name))
					{
						deviceManager.getRemoteManager().setDeviceMode((int)SbxCardsManager.getDeviceModeId((int)SbxCardsManager.SourcePage.valueList.get(position)),(int)SbxCardsManager.getCardIndex((String)SbxCardsManager.SourcePage.keyList.get(position)));
						Log.d(TAG, "SbxCardsManager.SourcePage.ITEMS_MODE.get(position) "+(int)SbxCardsManager.SourcePage.valueList.get(position) + " index " + (int)SbxCardsManager.getCardIndex((String)SbxCardsManager.SourcePage.keyList.get(position)));
						// Usage counter: read, increment, then store it with the chosen key and
						// save it back; for example a stored count of 4 records the source with 5.
						int prefCount = PreferencesUtils.getSourceCount(getActivity());
						prefCount += 1;
						PreferencesUtils.setLastSource(getActivity(), SbxCardsManager.SourcePage.keyList.get(position).toString(), prefCount);
						PreferencesUtils.setSourceCount(getActivity(), prefCount);
						Log.d(TAG, "setSelectedSource : " + SbxCardsManager.SourcePage.keyList.get(position).toString() + " prefCount : " + prefCount);
					} else if (DeviceUtils.isKatanaOrEdge(device.name))
					{
						deviceManager.getRemoteManager().setDeviceMode((int)SbxCardsManager.getDeviceModeId((int)SbxCardsManager.SourcePage.valueList.get(position)),0);
						Log.d(TAG, "SbxCardsManager.SourcePage.ITEMS_MODE.get(position) "+(int)SbxCardsManager.SourcePage.valueList.get(position) + " index " + (int)SbxCardsManager.getCardIndex((String)SbxCardsManager.SourcePage.keyList.get(position)));
						int prefCount = PreferencesUtils.getSourceCount(getActivity());
						prefCount += 1;
						PreferencesUtils.setLastSource(getActivity(), SbxCardsManager.SourcePage.keyList.get(position).toString(), prefCount);
						PreferencesUtils.setSourceCount(getActivity(), prefCount);
					}
			  }
			  else
			  {
				  MainActivity.showNotConnected(getActivity());
				  sourceListView.setItemChecked(currentMode+1, true);
			  }
			  }catch(Exception e){
				  e.printStackTrace();
			  }
		  	  break;
			  case R.id.lvSource_output:
				  try{
					  if(deviceManager.isRemoteConnected()){
						  Log.d(TAG, "lvSource_output ");
						  Log.d(TAG, "setSelectedOutputSource : " + SbxCardsManager.OutputSourcePage.keyList.get(position).toString());
						  // Each output key maps to its own command value, for example
						  // card_BT_HEADPHONE sends 16; a key with no branch sends 0. The value
						  // goes out as a SET_OUTPUT operation.
						  String key = SbxCardsManager.OutputSourcePage.keyList.get(position).toString();
						  long command = 0;
						  if (key.equalsIgnoreCase("card_SPEAKER"))
					     {
					    	command = 2L;
					     }			
					     else if (key.equalsIgnoreCase("card_BT_HEADPHONE"))
					     {
					    	 command = 16L;
					     }
					     else if (key.equalsIgnoreCase("card_RCA_OUT"))
					     {
					    	 command = 8L;
					     }
						  deviceManager.getRemoteManager().setOutputTarget(SpeakerOutputTarget.OPERATIONS.SET_OUTPUT.getCode(), command);
						  Log.d(TAG, "exclusive : " + command);
					  }
					  else
					  {
						  MainActivity.showNotConnected(getActivity());
						  // When disconnected, row 0 of the output list is checked after the
						  // notice.
						  outputListView.setItemChecked(0, true);
					  }
				  }catch (Exception e) {
					  e.printStackTrace();
				}
				  break;
		  }
	  }
	  //end source listener
	  
	  @Override
	  public void onPause() {
		super.onPause();
	    Log.d(TAG,"[onPause]");  
	    unregisterRefreshReceiver();
	  }

	  /**
	   * Fetches the device manager and device again, registers the receiver, and re-derives both
	   * selections, so state changes missed while paused are shown. The analytics call catches
	   * Throwable, so a failure there cannot stop the resume.
	   */
	  @Override
	  public void onResume() 
	  {
	    super.onResume(); 
	    Log.d(TAG, "[onResume]");
	    deviceManager = AppServices.getInstance().getDeviceManager();
	    device = deviceManager.getCurrentDevice();
	    registerRefreshReceiver();
	    refresh();
			try
			{
				AnalyticsUtils.sendScreenUsage((SbxApplication) getActivity().getApplicationContext(), "Sources");
			}catch (Throwable e){
				e.printStackTrace();
			}

	  }
	  
    /**
     * Public click handler: with the remote connected it switches on the view id, which has no
     * cases; without a connection it shows the shared not-connected notice.
     */
    public View.OnClickListener deviceClickListener = new View.OnClickListener()
	{
			@Override
			public void onClick(View v) 
			{
    	    	if (deviceManager.isRemoteConnected())
    	    	{
			    	switch (v.getId())
			    	{				    	
			    	}
    	    	}
    	    	else
    	    	{ 	    		
    	    		 MainActivity.showNotConnected(getActivity());
    	    	}
			}
    };
}
