/*
 * Shows the device's sound profiles as a one-column RecyclerView of cards read from
 * SbxCardsManager.SbxProfileMainCards, with one full-width footer item after the cards.
 * onActivityCreated builds the grid and adapter. onResume registers a broadcast receiver and calls
 * refreshCards. After that, either the receiver or a what-1 handler message re-syncs
 * selectedPosition and cardCount with the card data. Card indexes and adapter positions differ
 * around footerPosition, which getItemCount resets to the card count on every call, so
 * toAdapterPosition and fromAdapterPosition convert between them. Tapping an unselected card while
 * the remote device is connected saves and applies that profile.
 */
package com.fennolor.apps.sbconnect;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolor.apps.sbconnect.widget.tvrecyclerview.TvGridLayoutManager;
import com.fennolor.apps.sbconnect.widget.tvrecyclerview.TvRecyclerView;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

public class SbxProfileMainFragment extends Fragment {
	private final String logTag = "SBConnect.SbxProfileMainFragment";
	
	private final boolean canSelect = true;
	
	/**
	 * Window size in pixels, filled by updateOrientation. On API 13 and later it comes from the
	 * configuration's dp size rather than from the raw display metrics.
	 */
	public int screenWidth;
	public int screenHeight;
	/**
	 * Number of grid columns. onActivityCreated sets it before the layout manager, the span lookup
	 * and the item decoration read it.
	 */
	private int spanCount = 2;
	private int cardHeight = 158;
	/**
	 * Adapter position of the footer item. The starting 4 holds only until getItemCount first
	 * runs, which sets it to cardCount.
	 */
	private int footerPosition = 4;
	/**
	 * Device group cached in onActivityCreated. isLandscapeTablet decides whether the info button
	 * opens the preview.
	 */
	private boolean isLandscapeTablet = false,
					isPortraitTablet = false,
					isPhone = true;
	
	private SbxDeviceManager deviceManager = null;
	private SbxDevice device = null;
	/**
	 * Guards the receiver so onResume never registers refreshReceiver twice and onPause never
	 * unregisters it while unregistered, which Android rejects with an IllegalArgumentException.
	 */
	private boolean receiverRegistered = false;
	
	public Context context = null;
	/**
	 * False from onCreate until onActivityCreated finishes. While it is false, a tap on the
	 * selected card is not ignored and the tapped profile is not applied.
	 */
	private boolean initialized = false;
	
	/**
	 * Card count the adapter currently shows. refreshCards compares it with
	 * SbxProfileMainCards.getCardCount() to detect added or removed cards.
	 */
	private int cardCount = 0;
	private int cardChangeCount = 0;
	/**
	 * Card index, not adapter position, of the highlighted profile.
	 */
	private int selectedPosition = 0;
	private boolean gridVisible = true;
	
	private boolean freshStart = true;
	private boolean restored = false;
	
	private boolean pendingRefresh = false;
	
	private int orientation = -1;
    private Menu optionsMenu = null;
    
    private TvRecyclerView selectionGrid = null;
	private TvGridLayoutManager gridLayoutManager = null;
	private GridAdapter adapter = null;
	
	/**
	 * Main-thread handler. A message with what == 1 refreshes the cards; onStop and onDestroy drop
	 * pending messages 0 to 3.
	 */
	public final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1: // refresh request
            	Log.i(logTag, "[MSG_REFRESH]");
        		refreshCards();
            break;
            default:
            break;
            }
        }
    };
    
    /**
     * Both actions take the same path: reset the grid alpha, then refresh the cards. The receiver
     * is registered only between onResume and onPause.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
        	if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW")){
        		Log.i(logTag, "[mBroadcastListener] SbxProfileMainFragment recv ACTION_REFRESH_VIEW.");
        		updateAlpha();
        		refreshCards();
        	}else if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_EFFECT_DATA")){
        		Log.i(logTag, "[mBroadcastListener] SbxProfileMainFragment recv ACTION_REFRESH_EFFECT_DATA.");
        		updateAlpha();
        		refreshCards();
        	}
        }
    };
	
	/**
	 * Converts a card index to an adapter position by stepping over the footer slot. Example: with
	 * footerPosition 4, index 2 stays 2 and index 4 becomes 5. Before the grid exists the index is
	 * returned unchanged.
	 */
	private int toAdapterPosition(int index) {
		if (selectionGrid != null) {
			if (index >= footerPosition) {
				index++;
			}
		}
		return index;
	}
	
	/**
	 * Inverse of toAdapterPosition. Positions past the footer drop by one (footerPosition 3: 5
	 * becomes 4). The footer itself, negative positions and positions not below the card count all
	 * fall back to selectedPosition, so they keep the current selection.
	 */
	private int fromAdapterPosition(int adapterPosition) {
		int newPosition = adapterPosition;
		if (selectionGrid != null) {
			if (adapterPosition > footerPosition) {
				newPosition = adapterPosition - 1;
			} else if (adapterPosition == footerPosition) {
				newPosition = selectedPosition;
			} else if ((adapterPosition >= 0) && (adapterPosition < SbxCardsManager.SbxProfileMainCards.getCardCount())) {
				newPosition = adapterPosition;
			} else {
				newPosition = selectedPosition;
			}
		}
		return newPosition;
	}
	
	/**
	 * The unchanged check only logs; orientation and size are recomputed either way.
	 */
	private void updateOrientation() {
		Configuration config = getResources().getConfiguration();
		if (orientation == config.orientation) {
			Log.i(logTag, "[updateOrientation] unchanged.");
		}
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int w = (int)dm.widthPixels;
		int h = (int)dm.heightPixels;
		
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d(logTag, "[updateOrientation] LANDSCAPE.");
			orientation = Configuration.ORIENTATION_LANDSCAPE;
			screenWidth = w;
			screenHeight = h;
		} else {
			Log.d(logTag, "[updateOrientation] PORTRAIT.");
			orientation = Configuration.ORIENTATION_PORTRAIT;
			screenWidth = w;
			screenHeight = h;
		}
		
		// On API 13+ the configuration's dp size replaces the raw metrics, converted to pixels and
		// rounded. Example: 360dp at density 2.0 gives 720.5, truncated to 720.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) && (config.screenWidthDp > 0) && (config.screenHeightDp > 0)) {
			screenWidth = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, config.screenWidthDp, dm) + 0.5f);
			screenHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, config.screenHeightDp, dm) + 0.5f);
			Log.i(logTag, "[updateOrientation] " + "sw" + config.smallestScreenWidthDp +
					" " + config.screenWidthDp + "x" + config.screenHeightDp);
		}
	}
	
	/**
	 * Called from getItemCount. It puts the footer right after the last card and returns the item
	 * count. Example: 3 cards give footerPosition 3 and 4 items, with the cards at positions 0 to
	 * 2.
	 */
	private int setFooterPosition(int footerIndex) {
		footerPosition = footerIndex;
		return footerPosition + 1;
	}
	
	/**
	 * Forces the visible flag and changes the grid alpha only when the flag actually flips, to 1.0
	 * when visible and 0.1 when dimmed, so repeated calls leave the view alone.
	 */
	private void updateAlpha() {
    	boolean oldState = gridVisible;
    	gridVisible = true;
    	
    	if (gridVisible != oldState) {
    		if (gridVisible) {
    			if (selectionGrid != null)
    				selectionGrid.setAlpha(1.0f);
    		} else {
    			if (selectionGrid != null)
    				selectionGrid.setAlpha(0.1f);
    		}
    	}
    }
    
    /**
     * Changes nothing unless the current profile index differs from selectedPosition or the card
     * count differs from cardCount. The adapter
     * is notified whether or not the card count changed, but only the count change bumps
     * cardChangeCount.
     */
    private void refreshCards() {
    	// A change in card count alone, with the same current index, also refreshes the grid.
    	int current = SbxCardsManager.SbxProfileMainCards.findCurrentIndex(getActivity(), 0);
    	if (current != selectedPosition || SbxCardsManager.SbxProfileMainCards.getCardCount() != cardCount) {
    		selectedPosition = current;
    		// selectedPosition is updated even without a grid, but cardCount and the adapter are
    		// only touched once the grid exists.
    		if (selectionGrid != null) {
    			int oldcount = cardCount;
        		int cc = SbxCardsManager.SbxProfileMainCards.getCardCount();
        		if (cc != oldcount) {
        			cardCount = cc;
        			// cardChangeCount counts how many times the number of cards has changed.
        			cardChangeCount += 1;
        			if (adapter != null)
        				adapter.notifyDataSetChanged();
        		} else {
        			if (adapter != null)
        				adapter.notifyDataSetChanged();
        		}
    		}
    	}
    }
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(logTag, "[onActivityCreated]");
		super.onActivityCreated(savedInstanceState);
		
		// The current device is fetched here and again in onResume; onBindViewHolder reads its
		// name for the card title.
		deviceManager = AppServices.getInstance().getDeviceManager();
		device = deviceManager.getCurrentDevice();
		
		// Set up shared references
		if (Utils.displayMetrics == null) {
			Utils.displayMetrics = getResources().getDisplayMetrics();
		}
		
		// Cache device group
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			isLandscapeTablet = isPortraitTablet = isPhone = false;
			
			Configuration config = getResources().getConfiguration();
			if (config.smallestScreenWidthDp >= 600) {
				if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
					isPortraitTablet = true;
				else
					isLandscapeTablet = true;
			} else {
				isPhone = true;
			}
		}
		
		// Set grid layout specs
		boolean columnWidthAuto = false;
		
		// columnWidthAuto is fixed to false, so the grid gets one column.
		if (columnWidthAuto)
			spanCount = 2;
		else
			spanCount = 1;
		
		int configscrollY = 0;
		int configitemtop = 0;
		int configposition = -1;
		// A restored state supplies the saved card index; a fresh start looks up the current
		// profile instead.
		if (savedInstanceState != null) {
			freshStart = false;
			restored = true;
			configposition = savedInstanceState.getInt("position", 0);
			configscrollY = savedInstanceState.getInt("top", 0);
			configitemtop = savedInstanceState.getInt("itemtop", 0);
		} else {
			freshStart = true;
			restored = false;
			configposition = SbxCardsManager.SbxProfileMainCards.findCurrentIndex(getActivity(), 0);
		}
		
		// getView() works here because onCreateView has already returned the inflated layout.
		selectionGrid = (TvRecyclerView)getView().findViewById(R.id.selectiongrid);
		if (selectionGrid != null) {
			selectionGrid.setHasFixedSize(true);
			selectionGrid.addItemDecoration(new RecyclerView.ItemDecoration() {
				@Override
				public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
						RecyclerView.State state) {
					outRect.left = 0;
					outRect.right = 0;
					outRect.bottom = 0;
					
					// Add top margin only for the first row to avoid double space between items
					if (parent.getChildLayoutPosition(view) < spanCount)
						outRect.top = (int)Utils.dpToPx(4.0f);
					else
						outRect.top = 0;
				}
			});
			
			gridLayoutManager = new TvGridLayoutManager(getContext(), spanCount);
			gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The footer spans the full row; every card takes one span.
                    return (position == footerPosition) ? spanCount : 1;
                }
			});
			
			selectionGrid.setLayoutManager(gridLayoutManager);
			// cardCount and selectedPosition must be set before setAdapter, because getItemCount
			// and binding read them.
			cardCount = SbxCardsManager.SbxProfileMainCards.getCardCount();
        	selectedPosition = configposition;
			adapter = new GridAdapter();
			selectionGrid.setAdapter(adapter);
		}
		
		// Runs after the grid exists so that its alpha can be set.
		updateAlpha();
		// From here on, taps on the selected card are ignored and new selections are saved and
		// applied.
		initialized = true;
		freshStart = false;
		restored = false;
	}
	
	@Override
	public void onAttach(Activity activity) {
		Log.d(logTag, "[onAttach]");
		super.onAttach(activity);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    Log.d(logTag, "[onConfigurationChanged]");
	    super.onConfigurationChanged(newConfig);
	    
	    // Layout changed
	    updateOrientation();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Log.d(logTag, "[onContextItemSelected]");
		if (item != null) {
	        int id = item.getItemId();
	        switch (id) {
        	default:
    			break;
	        }
		}
		return false;
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(logTag, "[onCreate]");
	    super.onCreate(savedInstanceState);
	    
	    initialized = false;
	    
	    // Measures the window before any view exists, so the log shows the starting size.
	    updateOrientation();
		Log.i(logTag, "[onCreate] Window screensize " + screenWidth + "x" +  screenHeight);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		Log.d(logTag, "[onCreateContextMenu]");

		// menuInfo is expected to be an AdapterContextMenuInfo; any other type is caught and
		// logged instead of crashing. No menu items are added.
		try {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			if (v == null) {
				Log.e(logTag, "[onCreateContextMenu] invalid item.");
				return;
			}
			
			return;
		} catch (ClassCastException e) {
			Log.w(logTag, "bad menuInfo", e);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    super.onCreateOptionsMenu(menu, null);
	    
	    // Keeps the menu and prepares it at once, so onPrepareOptionsMenu also runs at creation.
	    optionsMenu = menu;
	    if (optionsMenu != null) {
	    	onPrepareOptionsMenu(optionsMenu);
	    }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Log.d(logTag, "[onCreateView]");
		return inflater.inflate(R.layout.fragment_sbxprofile_main, container, false);
	}
	
	@Override
	public void onDestroy() {
		if (handler != null) {
			// Drops queued messages with what 0 to 3, which includes the refresh request, so none
			// is handled after the fragment is gone.
			for (int i = 0; i < 4; i++) {
				handler.removeMessages(i);
			}
		}
		
		// Detaching the adapter lets the RecyclerView drop it and its views before the references
		// are cleared.
		if (selectionGrid != null)
			selectionGrid.setAdapter(null);
		
		adapter = null;
		gridLayoutManager = null;
		
		context = null;
		
		Log.d(logTag, "[onDestroy]");
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		Log.d(logTag, "[onDestroyView]");
		super.onDestroyView();
	}
	
	@Override
	public void onDetach() {
		Log.d(logTag, "[onDetach]");
		super.onDetach();
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
	@Override
	public void onPause() {
		Log.d(logTag, "[onPause]");
		super.onPause();
		
		// Broadcasts sent while paused are not received; onResume makes up for them by calling
		// refreshCards.
		if (receiverRegistered) {
			getActivity().unregisterReceiver(refreshReceiver);
			receiverRegistered = false;
		}
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
	    super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onResume() {
		Log.d(logTag, "[onResume]");
		super.onResume();
		
		// Refreshes the device reference used when binding card titles.
		deviceManager = AppServices.getInstance().getDeviceManager();
		device = deviceManager.getCurrentDevice();
		if (!receiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
			filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_EFFECT_DATA");
			getActivity().registerReceiver(refreshReceiver, filter);
			receiverRegistered = true;
		}
		
		// Catches up on profile or card changes that arrived while the receiver was unregistered.
		refreshCards();
		
		// Posted so it runs after the current main-thread work instead of inside onResume. It
		// scrolls the selected card to 30dp below the top; the card index serves as the adapter
		// position, which matches for every card while the footer is last.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (gridLayoutManager != null)
					gridLayoutManager.scrollToPositionWithOffset(selectedPosition, (int) Utils.dpToPx(30.f));
			}
		});
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// position is the card index. top is the first visible adapter position, and itemtop is
		// the pixel top of the first attached child; itemtop is left out when no child exists and
		// then reads back as 0.
		outState.putInt("position", selectedPosition);
		
		if (selectionGrid != null && gridLayoutManager != null) {
			// Save the first visible item and its top offset
			outState.putInt("top", gridLayoutManager.findFirstVisibleItemPosition());

			View v = gridLayoutManager.getChildAt(0);
			if (v != null)
				outState.putInt("itemtop", v.getTop());
		}
		
		Log.d(logTag, "[onSaveInstanceState]");
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onStart() {
		Log.d(logTag, "[onStart]");
		super.onStart();
	}
	
	@Override
	public void onStop() {
		Log.d(logTag, "[onStop]");
		super.onStop();
		
		// Same clearing as onDestroy, so a refresh queued before the stop is dropped.
		if (handler != null) {
			for (int i = 0; i < 4; i++) {
				handler.removeMessages(i);
			}
		}
	}
	
	/**
	 * Adapter over cardCount cards plus one footer. The view type is the layout resource id
	 * itself, so inflateViewHolder inflates it directly.
	 */
	private class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private LayoutInflater inflater = getActivity().getLayoutInflater();
		
        /**
         * Holds whichever views exist in the inflated layout. Any lookup may be null, and binding
         * checks each one.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        	public TextView titleView = null,
        					textView = null,
        					descriptionView = null;
        	public ImageView iconView = null;
        	public int defaultPaddingRight = 0;
            public ViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView)itemView.findViewById(R.id.quote_title);
                iconView = (ImageView)itemView.findViewById(R.id.item_icon);
                textView = (TextView)itemView.findViewById(R.id.item_text);
                descriptionView = (TextView)itemView.findViewById(R.id.item_description);
                itemView.setOnClickListener(this);
                if (textView != null) {
                	// Saved once so binding can widen the padding for the selected card's info
                	// button and restore it when the holder is reused for another card.
                	defaultPaddingRight = textView.getPaddingRight();
                }
            }
            @Override
            public void onClick(View v) {
            	// Once initialized, a tap on the already selected card is ignored.
            	int position = getAdapterPosition();
            	if (position == toAdapterPosition(selectedPosition) && initialized) {
            		// Do nothing
            		return;
            	}
            	
            	// Without a remote connection the selection is not changed; the user only sees the
            	// not-connected notice.
            	if (!deviceManager.isRemoteConnected()) {
            		MainActivity.showNotConnected(getActivity());
            		return;
            	}
            	
            	// A footer or out-of-range position maps back to the current selection.
            	selectedPosition = fromAdapterPosition(position);
            	if (adapter != null) {
            		// A full rebind moves the highlight and the info button to the new card.
            		adapter.notifyDataSetChanged();
            	}
            	
            	if (initialized){
            		try{
            			// Apply the selected profile, skipped on the first selection
            			String tagString = SbxCardsManager.SbxProfileMainCards.profileKeyList.get(selectedPosition);
            			SbxCardsManager.SbxProfileMainCards.saveSelectedProfile(getActivity(), tagString);
            			SbxCardsManager.SbxProfileMainCards.applyEffectByTag(getActivity(), tagString);
            		}
            		catch (Exception e) {
            			e.printStackTrace();
            		}
            	}
            	
            	initialized = true;
    		}
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        	return inflateViewHolder(parent, viewType);
        }
		
		public ViewHolder inflateViewHolder (ViewGroup parent, int viewType) {
            Log.d(logTag, "[onCreateViewHolder]");
            
            View itemView = inflater.inflate(viewType, parent, false);
            return new ViewHolder(itemView);
        }

		@Override
		public int getItemCount() {
			// Side effect: footerPosition becomes cardCount each time the RecyclerView asks for
			// the count.
			return setFooterPosition(cardCount);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so an item's id changes whenever the cards shift.
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			if (position == footerPosition)
				return R.layout.sbx_footer_quotes;
			else
				return R.layout.sbx_card_vertical;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
			Log.d(logTag, "[onBindViewHolder]");
			
			ViewHolder holder = (ViewHolder) vh;

			boolean isFooter = (position == footerPosition);
			
        	// Card index: positions after the footer drop by one. With the footer last, this is
        	// the position itself.
        	final int index = (position > footerPosition)? (position - 1) : position;
			
			if (isFooter) {
				try{
					View v = holder.itemView;
					// Disabled and not clickable, so the footer's click listener from the
					// constructor does not fire.
					v.setClickable(false);/*Footer can't be clicked*/
					v.setEnabled(false);
					if (holder != null) {
						if (holder.titleView != null) {
							holder.titleView.setText(getResources().getString(R.string.sound_profile));
							holder.titleView.setSelected(true);
						}
						
						if (holder.descriptionView != null) {
							holder.descriptionView.setText(getResources().getString(R.string.speaker_soundmood_description));
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			} else {
				// Positions outside the card lists are left unbound and keep whatever the recycled
				// view showed.
				if ((index < 0) || (index >= SbxCardsManager.SbxProfileMainCards.getCardCount()))
					return;
				
				try{
					View v = holder.itemView;
					// The selected state drives the highlight of the chosen card.
					v.setSelected(index == selectedPosition);
					
					if (holder != null) {
						if (holder.iconView != null) {
							holder.iconView.setImageResource(SbxCardsManager.SbxProfileMainCards.thumbResList.get(index));
						}
						
						if (holder.titleView != null) {
							// BlasterX devices get a different heading. A null device throws here,
							// and the catch skips the rest of this binding.
							if(DeviceUtils.isBlasterXDevice(device.name)){
								holder.titleView.setText(getResources().getString(R.string.blasterx_experience).toUpperCase());
							}else {
								holder.titleView.setText(getResources().getString(R.string.sound_profile).toUpperCase());
							}
						}
						
						if (holder.textView != null) {
							holder.textView.setText(SbxCardsManager.SbxProfileMainCards.titleList.get(index));
						}
						
						if (holder.descriptionView != null) {
							holder.descriptionView.setText(SbxCardsManager.SbxProfileMainCards.descriptionList.get(index));
						}
						
						if (holder.textView != null) {
							// While the remote is disconnected, the text's selected state is left
							// as it was.
							if (deviceManager.isRemoteConnected()) {
								if (index == selectedPosition) {
									holder.textView.setSelected(true);
								}else{
									holder.textView.setSelected(false);
								}
							}
						}
						
						if (v != null) {
			        		View infoBtn = v.findViewById(R.id.item_info_button);
			        		if (infoBtn != null) {
								// Only the selected card shows the info button, and its text gets
								// 16dp more right padding to leave room for it. Other cards get
								// the saved default padding back and hide the button.
								if (index == selectedPosition) {
									if (holder.textView != null) {
										holder.textView.setPadding(holder.textView.getPaddingLeft(), holder.textView.getPaddingTop(), holder.defaultPaddingRight + (int) Utils.dpToPx(16), holder.textView.getPaddingBottom());
									}
									infoBtn.setVisibility(View.VISIBLE);
									infoBtn.setClickable(true);/*Info button appear on selected item, clickable*/
									infoBtn.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Elsewhere this opens SbxProfilePreviewFragment with
											// this card's titleResList entry; index is the value
											// captured when this card was bound.
											if(!isLandscapeTablet){//popup window will not appear in landscape tablet
												MainActivity.showFragment(getActivity(), -1, new SbxProfilePreviewFragment(), 
														SbxProfilePreviewFragment.class.getName(), SbxCardsManager.SbxProfileMainCards.titleResList.get(index));
											}
										}
									});
								}
								else{
									if (holder.textView != null) {
										holder.textView.setPadding(holder.textView.getPaddingLeft(), holder.textView.getPaddingTop(), holder.defaultPaddingRight, holder.textView.getPaddingBottom());
									}
									infoBtn.setVisibility(View.GONE);
								}
			        		}
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
