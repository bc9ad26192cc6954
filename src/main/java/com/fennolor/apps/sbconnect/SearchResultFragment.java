/*
 * Shows the current search results as a tappable track list and starts playback of the chosen
 * track on the connected remote device. On resume it copies MainActivity.searchResults into a
 * static list, binds the list views and installs a fresh adapter; a broadcast can later call
 * refreshResults to reload the same shared list. A tap may first ask the device to switch to the
 * item's source (SD or USB) and then posts a delayed play request. The request goes through the
 * handler to playPosition. The views, adapter and result list are static, so every instance of the
 * fragment shares them.
 */
package com.fennolor.apps.sbconnect;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.MusicLibrary.DeviceSourceDefinition;
import com.fennolor.logic.sbxapplogic.MusicPlaylistItem;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.ArrayList;

public class SearchResultFragment extends Fragment {
	private static final String TAG = "SBConnect.SearchResultFragment";
	/**
	 * Static, so the static refreshResults can reach these views and data without a fragment
	 * instance; they hold whatever the last onResume bound.
	 */
	private static TextView emptyView = null;
	private static MusicListAdapter adapter = null;
	private static ArrayList<MusicPlaylistItem> searchResult = null;
	private static ListView searchList = null;
	private SbxDeviceManager deviceManager = null;
	private SbxDevice device = null;
	private boolean receiverRegistered = false;
	private String searchString = "";
	/**
	 * True while a play request follows a source switch; playPosition passes it to playTrack and
	 * clears it after a non-negative index is found.
	 */
	private boolean playPending = false;
	
	/**
	 * Runs on the handler's thread for message 1. Any exception, including one from a null
	 * deviceManager, is caught and only printed.
	 */
	private void playPosition(int position) {
		try {			
			if (deviceManager.isRemoteConnected()) {
				if (adapter != null) {					
					MusicPlaylistItem info = (MusicPlaylistItem) adapter.getItem(position);
					// Uses the item's own id when the adapter has an item at this position, else
					// asks the remote manager to map the list position to an index.
					int index = (info != null) ? info.id : deviceManager.getRemoteManager().getMusicIndex(position);
										
					// A negative index skips playback and leaves playPending unchanged.
					if (index >= 0) {
						if (!(deviceManager.getRemoteManager().playTrack(index, info != null ? info.fileName : null, playPending))) {
							MainActivity.showPlaybackFailedMessage(getActivity());
						}
						
						playPending = false;							
					}
				}
			} else {
				MainActivity.showNotConnected(getActivity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removing pending message 1 first means only the last tap's position is played: two taps 300
	 * ms apart before a 1000 ms delay play just the second.
	 */
	private void postPlay(int pos, int delay) {
		if (handler != null) {
			handler.removeMessages(1);
			handler.sendMessageDelayed(handler.obtainMessage(1, pos, 0), delay);
		}
	}
	
	/**
	 * Reads straight from the static searchResult list, so refreshResults must swap that list
	 * before calling notifyDataSetChanged.
	 */
	private class MusicListAdapter extends BaseAdapter {	
		private LayoutInflater inflater = null;
		
		MusicListAdapter() {
			super();
			inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return searchResult.size();
		}

		@Override
		public Object getItem(int position) {
			MusicPlaylistItem info = null;		
			
			try {
				// Out-of-range positions, including negatives, yield null rather than throwing,
				// and getView then shows the loading placeholder.
				if ((position >= 0) && (position < searchResult.size())) {
					info = searchResult.get(position);
					Log.debug(TAG, "mSearchResult.get(position) ");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
					
			return info;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so callers cannot tell rows apart by id.
			return 0;
		}

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			View view = convertView;
		
			try {			
				// A recycled view is reused only when its tag is a ViewHolder built for
				// music_list_item; any other view is replaced by a fresh inflation.
				if ((view != null) && (view.getTag() != null) && (((ViewHolder)view.getTag()).layoutId == R.layout.music_list_item)) {
					holder = (ViewHolder) view.getTag();
				} else {
					holder = new ViewHolder();			
					view = inflater.inflate(R.layout.music_list_item, parent, false);			
					holder.layoutId = R.layout.music_list_item;			
					holder.trackName = (TextView) view.findViewById(R.id.playlist_TrackName);
					holder.albumName = (TextView) view.findViewById(R.id.playlist_AlbumName);
					holder.artistName = (TextView) view.findViewById(R.id.playlist_ArtistName);
					holder.albumArt = (ImageView) view.findViewById(R.id.playlist_AlbumArt);			
					view.setTag(holder);
				}
		
				MusicPlaylistItem info = (MusicPlaylistItem) getItem(position);		
					
				// A null item or a null or empty fileName counts as not yet loaded and gets the
				// placeholder branch below.
				if ((info != null) && (info.fileName != null) && (!info.fileName.isEmpty())) {
					if (holder.trackName != null) {
						if (info.title != null) {
							holder.trackName.setText(info.title);
						} else if (info.fileName != null) {
							holder.trackName.setText(info.fileName);
						} else {
							holder.trackName.setText(R.string.loading);
						}
					}
					
					if (holder.albumName != null) {
						if (info.album != null) {
							holder.albumName.setText(info.album);
						} else {
							holder.albumName.setText(R.string.unknown_album);
						}				
						// Album and artist text are filled in but kept hidden, so only the title
						// and source icon show.
						holder.albumName.setVisibility(android.view.View.GONE);
					}
					if (holder.artistName != null) {
						if (info.artist != null) {
							holder.artistName.setText(info.artist);
						} else {
							holder.artistName.setText(R.string.unknown_artist);
						}				
						holder.artistName.setVisibility(android.view.View.GONE);
					}
					if (holder.albumArt != null) {
						// Sources are compared as strings of the MODES values; for any other
						// source the image keeps whatever drawable the recycled view already had.
						if (info.source.equalsIgnoreCase(String.valueOf(DeviceSourceDefinition.MODES.USB_1.getValue()))) {
							holder.albumArt.setImageDrawable(getResources().getDrawable(R.drawable.svg_ic_flashdrive_normal));
						} else if (info.source.equalsIgnoreCase(String.valueOf(DeviceSourceDefinition.MODES.SD_1.getValue()))) {
							holder.albumArt.setImageDrawable(getResources().getDrawable(R.drawable.svg_ic_sd_card_normal));
						}
				
						holder.albumArt.setVisibility(android.view.View.VISIBLE);
					}
					
					Log.debug(TAG, "=== index " + info.id );
					Log.debug(TAG, "artist " + info.artist );
					Log.debug(TAG, "album " + info.album );
					Log.debug(TAG, "filename " + info.fileName );
					Log.debug(TAG, "title " + info.title );
					Log.debug(TAG, "genre " + info.genre );
				} else {
					if (holder.trackName != null) {
						holder.trackName.setText(R.string.loading);
					}
					if (holder.albumName != null) {
						holder.albumName.setText(null);				
						holder.albumName.setVisibility(android.view.View.GONE);
					}
					if (holder.artistName != null) {
						holder.artistName.setText(null);				
						holder.artistName.setVisibility(android.view.View.GONE);
					}
					if (holder.albumArt != null) {
						holder.albumArt.setVisibility(android.view.View.GONE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		/**
		 * Caches the row's child views; layoutId records which layout the row was built from so
		 * the reuse check above can verify it.
		 */
		class ViewHolder {
			int layoutId = 0;
			TextView trackName = null;
			TextView albumName = null;
			TextView artistName = null;
			ImageView albumArt = null;
		}
	}
	
	/*
	 * * *
	 *    H A N D L E R    * *
	 *   *
	 */
	@SuppressLint("HandlerLeak")
	public final Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	// Message 1 plays the list position in arg1; message 2 sets the remote source mode in
	    	// arg1.
	    	switch (msg.what) {
	        case 1:
	            playPosition(msg.arg1);
	            break;
	        case 2:
	            if (deviceManager != null) {
	                int mode = msg.arg1;
	                deviceManager.getRemoteManager().setSourceMode(mode);
	            }
	            break;
	        default:
	            break;
	        }
	    }
	};
	
	/**
	 * Clearing earlier message 2 first keeps at most one mode change queued. It is sent without
	 * delay, so it runs before the delayed play.
	 */
	private void requestMode(int mode) {
		if (handler != null) {
			handler.removeMessages(2);
			handler.sendMessage(handler.obtainMessage(2, mode, 0));
		}
	}
	
	/*
	 * * *
	 *    B R O A D C A S T  R E C E I V E R    * *
	 *   *
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver(){	
	    public void onReceive( Context context, Intent intent ) {
	        // Only the refresh action is handled; any other action delivered to this receiver is
	        // ignored.
	        if(intent.getAction().equals("com.fennolor.logic.sbxapplogic.action.REFRESH_SEARCHLIST")){
	        	Log.debug(TAG, "[ACTION_REFRESH_SEARCHLIST]");
	        	refreshResults();
	        }
	    }
	};

	private void registerRefreshReceiver(){
		// The flag makes the second call (onActivityCreated then onResume) a no-op, avoiding a
		// double registration.
		if( !receiverRegistered ){   	
			IntentFilter refreshFilter = new IntentFilter();
			refreshFilter.addAction( "com.fennolor.logic.sbxapplogic.action.REFRESH_SEARCHLIST" );
			getActivity().registerReceiver(refreshReceiver, refreshFilter);
	    }
		receiverRegistered = true;
	}
	private void unregisterRefreshReceiver(){
		// Unregistering only when the flag is set avoids the exception Android throws for a
		// receiver that is not registered.
		if( receiverRegistered ){ getActivity().unregisterReceiver( refreshReceiver ); }
		receiverRegistered = false;
	}
	
	/*
	 * * *
	 *    P U B L I C   M E T H O D S    * *
	 *   *
	 */
	public static void refreshResults() {
		
		// Takes the list object MainActivity currently holds, not a copy, so later changes to it
		// show up on the next redraw.
		searchResult = MainActivity.searchResults; 	
		for(int i=0;i<searchResult.size();i++){
			Log.debug(TAG, " mSearchResult.get(i).title " + searchResult.get(i).title);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (searchList != null) {			
			// Setting the adapter again makes the list rebuild its rows from scratch as well as
			// picking up the change.
			searchList.setAdapter(adapter);		
		}
		
		if (emptyView != null) {
			// An empty result list shows the empty-message view instead of leaving a blank list.
			if (searchResult.size() == 0) {
				emptyView.setVisibility(android.view.View.VISIBLE);
			} else {
				emptyView.setVisibility(android.view.View.GONE);
			}
		}
	}
		
	/**
	 * Needs the view created in onCreateView, so call it only after that, as onResume does.
	 */
	public void bindViews() {
		searchList = (ListView) getView().findViewById(R.id.search_MainList);		
		emptyView = (TextView) getView().findViewById(R.id.musiclist_Empty);
	}
	
	public void setItemClickListener(){
		if (searchList != null) {
			searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Log.debug(TAG, "position " + position);		
					try {
						if (deviceManager.isRemoteConnected()) {
							if (searchResult != null) {
								// Switch the device to the item's source first, then play after a delay
								if (searchResult.get(position).source.equalsIgnoreCase(String.valueOf(DeviceSourceDefinition.MODES.SD_1.getValue()))) {
									// SD items need music mode 1 and USB items need mode 2. For
									// example, tapping an SD item while the mode is 2 queues the
									// switch to 1 at once and the play 1000 ms later with
									// playPending set. An item already in the right mode plays
									// with no delay, and one from any other source does nothing.
									if (device.musicMode != 1) {
										requestMode(1);
										postPlay(position, 1000);
										playPending = true;
									} else {
										postPlay(position, 0);
									}
								} else if (searchResult.get(position).source.equalsIgnoreCase(String.valueOf(DeviceSourceDefinition.MODES.USB_1.getValue()))) {
									if (device.musicMode != 2) {
										requestMode(2);
										postPlay(position, 1000);
										playPending = true;
									} else {
										postPlay(position, 0);
									}
								}
							}
						} else {
							MainActivity.showNotConnected(getActivity());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}		
				}
			});
		}
	}
		
	/*
	 * * *
	 *    F R A G M E N T    C Y C L E    * *
	 *   *
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {		
		super.onActivityCreated(savedInstanceState);
		// Fetches the device manager and current device so clicks have them; onResume fetches them
		// again.
		deviceManager = AppServices.getInstance().getDeviceManager();
		device = deviceManager.getCurrentDevice();
		registerRefreshReceiver();
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {			
		super.onCreate(savedInstanceState);
		
		// Copies the query from MainActivity once per creation; it is only logged and saved, not
		// used to filter.
		searchString = MainActivity.searchString;
		Log.debug(TAG, "mSearchString " + searchString);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_search_result, container, false);
	}
	
	@Override
	public void onDestroy() {			
		super.onDestroy();	
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops refresh broadcasts while the fragment is not in the foreground; onResume registers
		// again.
		unregisterRefreshReceiver();
	}
	
	@Override
	public void onResume() {		
		super.onResume();	
	
		registerRefreshReceiver();
		// The device manager and current device are fetched again on every resume. The click
		// handler reads device.musicMode from here.
		deviceManager = AppServices.getInstance().getDeviceManager();
		device = deviceManager.getCurrentDevice();
				
		// Views must be bound before the click listener and adapter are attached, since both use
		// searchList.
		bindViews();		
		setItemClickListener();
		
		searchResult = MainActivity.searchResults;
		for(int i=0;i<searchResult.size();i++){
			Log.debug(TAG, "onResume mSearchResult.get(i).title " + searchResult.get(i).title);
		}
		// A new adapter is built on every resume and stored in the static field, replacing the one
		// any earlier instance set.
		adapter = new MusicListAdapter();		
		searchList.setAdapter(adapter);		
		searchList.setVisibility(android.view.View.VISIBLE);
		
		if (emptyView != null) {
			if (searchResult.size() == 0) {
				emptyView.setVisibility(android.view.View.VISIBLE);
			} else {
				emptyView.setVisibility(android.view.View.GONE);
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {		
		// Saves the query under this key, though onCreate reads the query from MainActivity
		// instead.
		outState.putString("mSearchString", searchString);		
		Log.info(TAG, "[onSaveInstanceState]");
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onStop() {	
		super.onStop();
	}
}
