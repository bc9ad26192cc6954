/*
 * Lists the tracks on the connected device's SD card (source mode 1) or USB drive (source mode 2)
 * and lets the user play one or send the shuffle gesture. A background AsyncTask polls the remote
 * manager until the device reports a count, then hands control to the UI-thread handler. The
 * handler switches between a progress bar, an empty-state image and text, a folder ListView and a
 * track ListView. With SbxDevice.IS_NEW_FIRMWARE the folder list comes first, and tapping a folder
 * copies the tracks whose ids fall in its range into playlistItems; otherwise one flat list reads
 * device.musicPlaylist. Broadcasts, lifecycle callbacks and swipe-to-refresh all lead to
 * refreshList, and the counters musicCount, folderCount and filteredCount decide how many rows
 * each adapter shows.
 */
package com.fennolor.apps.sbconnect;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actions.ibluz.manager.BluzManagerData;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.MusicHistory.MusicListHelperAvenger;
import com.fennolor.logic.sbxapplogic.MusicPlaylistItem;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.vendor.ibluz.BluzRemoteManager;

import java.util.ArrayList;

/**
 * Fragment listing music on the device's SD card or USB source. With SbxDevice.IS_NEW_FIRMWARE it
 * shows a folder list first and then a per-folder track list; otherwise it shows one flat track
 * list.
 */
public class MusicFolderListFragment extends Fragment {
	private static final String TAG = "SBConnect.MusicFolderListFragment";
	
	/**
	 * Bundle keys written by onSaveInstanceState and read back in onActivityCreated; each one
	 * holds the matching field below.
	 */
	private static final String EXTRA_SOURCE_MODE = "mSourceMode";
	private static final String EXTRA_PLAYLIST_MODE = "mIsPlaylistMode";
	private static final String EXTRA_SCROLLPOS = "mScrollPos";
	private static final String EXTRA_SCROLLPOSY = "mScrollPosY";
	
	/**
	 * Handler what-codes. onPause, onStop and onDestroy clear codes 0 through 7 in a loop, so only
	 * codes in that range are removed there; MSG_TRIGGER_PAUSE, at 9, is outside it.
	 */
	private static final int MSG_PLAY = 1;
	private static final int MSG_GET_DEVICE_MODE = 2;
	private static final int MSG_BEGIN_REFRESH = 3;
	private static final int MSG_END_REFRESH = 4;
	private static final int MSG_PREPARE_LOADING = 5;
	private static final int MSG_SHOW_LIST = 6;
	private static final int MSG_OPENFOLDER = 7;
	private static final int MSG_TRIGGER_PAUSE = 9;
	
	/**
	 * Track rows go in musicListView and folder rows in folderListView; initViews adds the same
	 * shuffle and navigation header views to both lists.
	 */
	private ListView musicListView = null;
	private ListView folderListView = null;
	
	private MusicFolderListAdapter folderAdapter = null;
	private MusicListAdapter musicAdapter = null;
			
	private TextView emptyText = null;
	private ImageView emptyImage = null;
	
	private SwipeRefreshLayout musicRefreshLayout = null;
	private SwipeRefreshLayout folderRefreshLayout = null;
	
	private LinearLayout shuffleLayout = null;
	private FrameLayout shuffleFrameLayout = null;
	private LinearLayout navLayout = null;
	
	private TextView folderText = null;
	
	/**
	 * Static, so every instance of this fragment shares one value. It is true only while the
	 * new-firmware track list of one folder is on screen, and MSG_SHOW_LIST and onPostExecute read
	 * it to choose between the folder view and the track view.
	 */
	public static boolean showingPlaylist = false;
	
	private TextView rootText = null;
	private TextView backText = null;
	private TextView homeText = null;
		
	private SbxDeviceManager deviceManager = null;
	private SbxDevice device = null;
	
	/**
	 * Lets onActivityCreated and onResume both call registerReceiver while the receiver is
	 * registered only once; onPause clears it through unregisterReceiver.
	 */
	private boolean receiverRegistered = false;
	/**
	 * The loader currently in flight. refreshList and onPause cancel it and set it to null, and
	 * onCancelled takes a null value here as its cue to show the list.
	 */
	private LoadMusiclistAsyncTask loadTask = null;
	
	// 1 = SD card, 2 = USB drive
	private int sourceMode = 1;
	/**
	 * Restored from the saved Bundle; when true, initViews drops the bottom padding and
	 * showPlaylist scrolls to device.playlistPosition instead of the saved scroll position.
	 */
	private boolean playlistMode = false;
	/**
	 * First visible list position and that row's pixel top offset, captured in onPause and applied
	 * by showPlaylist; both are set back to 0 when a swipe refresh wraps or the device mode
	 * matches again.
	 */
	private int scrollPos = 0;
	private int scrollPosY = 0;
	
	/**
	 * Tracks of the folder last opened by openFolder, cleared and refilled on each open;
	 * MusicListAdapter reads it only under IS_NEW_FIRMWARE.
	 */
	private ArrayList<MusicPlaylistItem> playlistItems = new ArrayList<MusicPlaylistItem>();
	
	private ProgressBar progressBar = null;
	private View mShuffleView = null;
	private View mHeaderView = null;
	
	/**
	 * Row count of the flat track list. onPostExecute copies it from pendingCount, and it is
	 * zeroed whenever the source is unavailable or the remote is disconnected.
	 */
	private int musicCount = 0;
	/**
	 * Written by doInBackground on the worker thread and reset in onPreExecute. Because it is
	 * separate from musicCount, the adapter's count changes only on the UI thread, together with
	 * notifyDataSetChanged.
	 */
	private int pendingCount = 0;
	/**
	 * Row count of the folder adapter. doInBackground sets it from device.folderCount, and the
	 * same places that zero musicCount zero it as well.
	 */
	private int folderCount = 0;
	
	/**
	 * Size of playlistItems after openFolder; it is the track adapter's count under
	 * IS_NEW_FIRMWARE.
	 */
	private int filteredCount = 0;
	
	/**
	 * Set by the swipe listener and cleared by MSG_END_REFRESH; while it is true, taps on rootText
	 * are ignored.
	 */
	private boolean refreshing = false;
		
	/**
	 * Returns this so the call can be chained after construction. The mode must be set before the
	 * fragment resumes, because onResume uses it to switch the device mode, and onActivityCreated
	 * replaces it only from a saved Bundle.
	 */
	public Fragment setSourceMode(int mode) {
		sourceMode = mode;
		return this;
	}
	
	/**
	 * Uses getView(), so it only works after onCreateView has inflated the layout, which is why
	 * onActivityCreated calls it. The header order differs between the two lists: in the track
	 * list the shuffle row is position 0 and the navigation header position 1, in the folder list
	 * the reverse. playMusic and openFolder depend on that order.
	 */
	public void initViews() {
		
		showingPlaylist = false;
		folderCount = 0;
				
		emptyText = (TextView) getView().findViewById(R.id.musiclist_Empty);
		emptyImage = (ImageView) getView().findViewById(R.id.musiclist_Empty_img);

		progressBar = (ProgressBar) getView().findViewById(R.id.musiclist_ProgressBar);
  
	    musicRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.musiclist_MainListRefreshLayout);
	    folderRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.musicfolder_MainListRefreshLayout);
	    
	    SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Reloads only when device.musicListIndex has reached the end. Example: musicCount
				// 20 and musicListIndex 19 give nextIndex 20, which is at least 20, so the index
				// is reset to -1, the remote list is reset, entries are requested from index 0 and
				// refreshList starts a new load. With musicListIndex 10, nextIndex is 11 and
				// nothing reloads. With musicCount 0 the block is skipped as well.
				refreshing = true;
		        int nextIndex = (device.musicListIndex + 1);
		        int count = musicCount;
		        
		        if(count > 0) {
		        	if(nextIndex >= count) {
		        		scrollPos = 0;
		        		scrollPosY = 0;
		        		device.musicListIndex = -1;
		        		// The reset is sized with pendingCount, the count taken by the last
		        		// background load.
		        		deviceManager.getRemoteManager().resetMusicList(pendingCount);
		        		
		        		// Recomputed after the reset, so it is 0 here, and the request is sent
		        		// only when the list is not empty.
		        		nextIndex = (device.musicListIndex + 1);
		        		if(nextIndex < musicCount)
		        			deviceManager.getRemoteManager().requestMusicList(nextIndex, 5);
		                refreshList();
		        	}
		        }
		        if(handler != null) {
		        	// Removing the earlier message first means repeated swipes restart the
		        	// one-second timer instead of queueing several end-of-refresh messages.
		        	handler.removeMessages(MSG_END_REFRESH);
		        	handler.sendEmptyMessageDelayed(MSG_END_REFRESH,1000);
		        }
			}
		};
	    // Both layouts share one listener, so pulling down works the same in the folder view and
	    // the track view.
	    musicRefreshLayout.setOnRefreshListener(listener);
	    folderRefreshLayout.setOnRefreshListener(listener);
	    
	    
	    // Inflated with no parent; the views stay detached until addHeaderView attaches them to
	    // the lists.
	    mHeaderView = getActivity().getLayoutInflater().inflate(R.layout.music_list_header, null);

	    rootText = (TextView) mHeaderView.findViewById(R.id.root_text);
		backText = (TextView) mHeaderView.findViewById(R.id.back_text);
		homeText = (TextView) mHeaderView.findViewById(R.id.home_text);
		
		folderText = (TextView) mHeaderView.findViewById(R.id.folder_text);
								
		navLayout = (LinearLayout) mHeaderView.findViewById(R.id.header_layout_nav);
		
		mShuffleView = getActivity().getLayoutInflater().inflate(R.layout.music_shuffle_item, null);
		shuffleLayout = (LinearLayout) mShuffleView.findViewById(R.id.shuffle_layout);
		shuffleFrameLayout = (FrameLayout) mShuffleView.findViewById(R.id.shuffle_flayout);

		

		musicListView = (ListView) getView().findViewById(R.id.musiclist_MainList);
		if (musicListView != null) {
			// The shuffle row is added first and stays selectable at position 0. The navigation
			// header follows with isSelectable false at position 1, so track rows begin at adapter
			// position 2.
			musicListView.addHeaderView(mShuffleView);
			musicListView.addHeaderView(mHeaderView, null, false);
			musicAdapter = new MusicListAdapter();
			musicListView.setAdapter(musicAdapter);
			
			if(playlistMode) {
				// In playlist mode the fragment's root view keeps its other padding values but
				// gets no bottom padding.
				getView().setPadding(getView().getLeft(), getView().getTop(), getView().getRight(), 0);
			}
			
			// The list stays invisible until a load ends; showPlaylist or onPostExecute makes it
			// visible.
			musicListView.setVisibility(View.INVISIBLE);

			// Focus is cleared on rows moved to the scrap heap so a reused row does not bring
			// focus into its new position. With FOCUS_BLOCK_DESCENDANTS, the row itself receives
			// the clicks rather than its child views.
			musicListView.setRecyclerListener(new AbsListView.RecyclerListener() {
				@Override
				public void onMovedToScrapHeap(View v) {
					if(v.hasFocus()) {
						v.clearFocus();
					}
				}
			});
			musicListView.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);
		
			
		}
		
		
		
		folderListView = (ListView) getView().findViewById(R.id.musicfolder_MainList);
		if (folderListView != null) {
			// Here the navigation header comes first (position 0, not selectable) and the shuffle
			// row second (position 1), so folder rows begin at position 2.
			folderListView.addHeaderView(mHeaderView, null, false);
			folderListView.addHeaderView(mShuffleView);
						
			folderAdapter = new MusicFolderListAdapter();
			folderListView.setAdapter(folderAdapter);
						
			if(playlistMode) {
				getView().setPadding(getView().getLeft(), getView().getTop(), getView().getRight(), 0);
			}
			
			musicListView.setVisibility(View.INVISIBLE);
			
			folderListView.setRecyclerListener(new AbsListView.RecyclerListener() {
				@Override
				public void onMovedToScrapHeap(View v) {
					if(v.hasFocus()) {
						v.clearFocus();
					}
				}
			});
			folderListView.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);
		
			
		}
		
	}
	/**
	 * Must run after initViews. It sets nothing unless folderListView and rootText were found, and
	 * the track-list click listener is set inside that same check.
	 */
	public void setListeners() {			
		if(folderListView != null && rootText != null) {	
			
			folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> a, View v, int position,	long id) {
					try {
						if(deviceManager.isRemoteConnected()) {
							
							Log.debug(TAG, "position "+position);
														
							// Clicks are posted to the handler rather than handled inline;
							// removing any pending MSG_OPENFOLDER first means a quick double tap
							// opens only one folder.
							if(handler != null) {
								handler.removeMessages(MSG_OPENFOLDER);
								handler.sendMessage(handler.obtainMessage(MSG_OPENFOLDER, position, 0));
							}
						} else {
							MainActivity.showNotConnected(getActivity());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			});
			
			// Under IS_NEW_FIRMWARE this link returns from a folder's tracks to the folder list.
			// Otherwise it sends button gesture 3, the same gesture the shuffle row sends.
			rootText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						if(refreshing)
							return;
			
						if(SbxDevice.IS_NEW_FIRMWARE) {
							Log.debug(TAG, "is New Firmware");
							showRemoteMusicFolders();
							hidePlaylist();
							
						}
						else {
							Log.debug(TAG, "is not New Firmware");
							deviceManager.getRemoteManager().setButtonGesture(3);
							deviceManager.getRemoteManager().sendButtonGesture();
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			if(musicListView != null) {
				musicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> a, View v, int position,	long id) {
						try {
							if(deviceManager.isRemoteConnected()) {
								if(handler != null) {
									handler.removeMessages(MSG_PLAY);
									handler.sendMessage(handler.obtainMessage(MSG_PLAY, position, 0));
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
	}
		
	/**
	 * Reads the availability array from the remote manager each call. Since && binds tighter than
	 * ||, the else-if is (mode 1 and slot 0) or (mode 2 and slot 1). Example: sourceMode 2 with
	 * slot 0 true and slot 1 false returns false.
	 */
	public boolean isSourceReady() {
		boolean[] dataSourceState = deviceManager.getRemoteManager().getModeAvailability();
		
		// For devices that match isKatanaOrEdge only source mode 2 can be ready, so sourceMode 1
		// always returns false there; a ready USB source also sets device.usbDataReady.
		if(DeviceUtils.isKatanaOrEdge(device.name)) {
			if(sourceMode == 2 && dataSourceState[14]) {
				device.usbDataReady = true;
				return true;
			}
		} else if(sourceMode == 1 && dataSourceState[0] || sourceMode == 2 && dataSourceState[1]) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Adapter for the folder list; each row shows the truncated name of device.musicFolders at the
	 * same position.
	 */
	public class MusicFolderListAdapter extends BaseAdapter {
		private LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  
		MusicFolderListAdapter() {}
		
		public MusicPlaylistItem getPlaylistItem(int position)  {
			return device.musicPlaylist.get(position);
		}
		
		@Override
		public int getCount() {
			// The count comes from folderCount, not from the size of device.musicFolders, so rows
			// appear only after a load or a zeroing step updates it.
			return folderCount;
		}

		@Override
		public Object getItem(int position) {
			return getPlaylistItem(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FolderViewHolder holder;
			View v = convertView;
			
			try {
				Log.debug(TAG, "[MusicFolderListAdapter] getView ");

				// A new row is inflated only when there is no recycled view; otherwise the holder
				// stored in the view's tag is reused.
				if (v == null) {
					holder = new FolderViewHolder();
					v = inflater.inflate(R.layout.music_folder_list, parent,false);
				
					holder.layoutId = R.layout.music_folder_list;
					holder.folderName = (TextView) v.findViewById(R.id.text_folder_name);
				
					v.setTag(holder);
				} else {
					holder = (FolderViewHolder) v.getTag();
				}
			  		  
				// When a folder's name is null the text is not set, so a reused row keeps the text
				// it already had.
				if(device.musicFolders.get(position).name != null) { 
					if(holder.folderName != null) {
						holder.folderName.setText(com.fennolor.logic.sbxapplogic.Utils.truncateName(device.musicFolders.get(position).name));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}
		
		class FolderViewHolder {
			int layoutId = 0;
			public TextView folderName=null;
		}
	}
	
	/**
	 * Adapter for the track list, reading playlistItems under IS_NEW_FIRMWARE and
	 * device.musicPlaylist otherwise.
	 */
	public class MusicListAdapter extends BaseAdapter {
		private LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
		MusicListAdapter() {}
	    	    
	    public MusicPlaylistItem getPlaylistItem(int position)  {
	    	MusicPlaylistItem item = null;
	    	// The new-firmware path indexes playlistItems directly with no range check, so callers
	    	// pass positions below filteredCount.
	    	if(SbxDevice.IS_NEW_FIRMWARE) {
	    		item = playlistItems.get(position);
	    	} else {
				try {
					// The range check and get run while holding the list's monitor, excluding
					// other code that locks the same list between the two steps. An out-of-range
					// position yields null, and playMusic then asks the remote manager for the
					// index.
					synchronized(device.musicPlaylist) {
						if(position < 0 || position >= device.musicPlaylist.size())
							item = null;
						else
							item = device.musicPlaylist.get(position);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}				
	    	}
	        return item;
	    }

	    @Override
	    public int getCount() {
	    	// Under IS_NEW_FIRMWARE the count is the opened folder's size; otherwise it is
	    	// musicCount, set by the last load.
	    	if(SbxDevice.IS_NEW_FIRMWARE)
	    		return filteredCount;
	    	else
	    		return musicCount;
	    }

	    @Override
	    public Object getItem(int position) {
	        return getPlaylistItem(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        return 0;
	    }
		
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	MusicViewHolder holder;
	    	View v = convertView;
	    	
	    	try {
	    		Log.debug("MusicListAdapter", "[MusicListAdapter] getView ");
	    		if(v != null) {
			    	holder = (MusicViewHolder) v.getTag();
	    		} else {
			    	holder = new MusicViewHolder();
			    	v = inflater.inflate(R.layout.music_list_item, parent,false);
			    	holder.layoutId = R.layout.music_list_item;
			    	holder.trackName = (TextView) v.findViewById(R.id.playlist_TrackName);
			    	holder.artistName = (TextView) v.findViewById(R.id.playlist_ArtistName);
			    	holder.albumName = (TextView) v.findViewById(R.id.playlist_AlbumName);
			    	holder.albumArt = (ImageView) v.findViewById(R.id.playlist_AlbumArt);
			    	v.setTag(holder);
	    		}
	    		
	    		// A row needs a non-empty fileName to be filled in; a missing or empty name shows
	    		// the loading placeholder instead.
	    		if(SbxDevice.IS_NEW_FIRMWARE) {
		    		if (playlistItems != null && playlistItems.get(position).fileName != null && !playlistItems.get(position).fileName.isEmpty() ) {
		        	
			        	if(holder.trackName != null) {
			        		// The title wins when present; otherwise the file name is truncated
			        		// with Utils.truncateName.
			        		String rName = (playlistItems.get(position).title != null) ?
									playlistItems.get(position).title :
			        			(playlistItems.get(position).fileName != null) ?
								com.fennolor.logic.sbxapplogic.Utils.truncateName(playlistItems.get(position).fileName) :
										getString(R.string.loading);
			        					
					    	holder.trackName.setText(rName);
							try {
							    if(device != null) {
							        // The row is drawn in the accent color when its name matches
							        // device.sdFileName (mode 1) or device.usbFileName (mode 2),
							        // ignoring case. Both branches set a color, so a reused row
							        // never keeps an earlier highlight.
							        if(sourceMode==1) {
							            if(rName.equalsIgnoreCase(device.sdFileName))
							            	holder.trackName.setTextColor(getResources().getColor(R.color.colorAccent));
							            else
							            	holder.trackName.setTextColor(getResources().getColor(R.color.sbx_card_text_textcolor));
							        }
							        else if(sourceMode==2) {
							            if(rName.equalsIgnoreCase(device.usbFileName))
							            	holder.trackName.setTextColor(getResources().getColor(R.color.colorAccent));
							            else
							            	holder.trackName.setTextColor(getResources().getColor(R.color.sbx_card_text_textcolor));
							        }
							    }
							}
							catch (Exception e) {
							    e.printStackTrace();
							}
			        	}
			        	
		        		// Album and artist text are filled in and then hidden with GONE, so each
		        		// row shows only the track name.
		        		if(holder.albumName != null) {
		        			if(playlistItems.get(position).album != null)
		            			holder.albumName.setText(playlistItems.get(position).album);
		        			else
		        				holder.albumName.setText(R.string.unknown_album);
		        			

		        			holder.albumName.setVisibility(View.GONE);
		        		}
		        		
		        		if(holder.artistName != null) {
		        			if(playlistItems.get(position).album != null)
		        				holder.artistName.setText(playlistItems.get(position).artist);
		        			else
		        				holder.artistName.setText(R.string.unknown_artist);

		        			holder.artistName.setVisibility(View.GONE);
		        		}
		        		
		
		        		
		        		if(holder.albumArt != null) {
		        			holder.albumArt.setVisibility(View.GONE);
		        		}
		    		} else {
			        	// Placeholder row: the old album and artist text is cleared, so a reused
			        	// row does not keep showing another track's details.
			        	if(holder.trackName != null) {
			        		holder.trackName.setText(R.string.loading);
			        	}
		        		
		        		if(holder.albumName != null) {
		        			holder.albumName.setText(null);
		        			holder.albumName.setVisibility(View.GONE);
		        		}
		        		
		        		if(holder.artistName != null) {
		        			holder.artistName.setText(null);
		        			holder.artistName.setVisibility(View.GONE);
		        		}
				        	
		        		if(holder.albumArt != null) {
		        			holder.albumArt.setVisibility(View.GONE);
		        		}
		    		}    		
	    		} else {
	    			// Old-firmware path: the same layout rules apply, but the item comes from
	    			// getPlaylistItem, which can return null.
	    			MusicPlaylistItem item = getPlaylistItem(position);
		    		if (item!= null && item.fileName != null && !item.fileName.isEmpty()) {
		        	
			        	if(holder.trackName != null) {
			        		String rName = (item.title != null) ?
									item.title :
			        			(item.fileName != null) ?
								com.fennolor.logic.sbxapplogic.Utils.truncateName(item.fileName) :
										getString(R.string.loading);
			        					
					    	holder.trackName.setText(rName);
							try {
							    if(device != null) {
							        if(sourceMode==1) {
							            if(rName.equalsIgnoreCase(device.sdFileName))
							            	holder.trackName.setTextColor(getResources().getColor(R.color.colorAccent));
							            else
							            	holder.trackName.setTextColor(getResources().getColor(R.color.sbx_card_text_textcolor));
							        }
							        else if(sourceMode==2) {
							            if(rName.equalsIgnoreCase(device.usbFileName))
							            	holder.trackName.setTextColor(getResources().getColor(R.color.colorAccent));
							            else
							            	holder.trackName.setTextColor(getResources().getColor(R.color.sbx_card_text_textcolor));
							        }
							    }
							}
							catch (Exception e) {
							    e.printStackTrace();
							}
			        	}
			        	
		        		if(holder.albumName != null) {
		        			if(item.album != null)
		            			holder.albumName.setText(item.album);
		        			else
		        				holder.albumName.setText(R.string.unknown_album);

		        			holder.albumName.setVisibility(View.GONE);
		        		}
		        		
		        		if(holder.artistName != null) {
		        			if(item.album != null)
		        				holder.artistName.setText(item.artist);
		        			else
		        				holder.artistName.setText(R.string.unknown_artist);

		        			holder.artistName.setVisibility(View.GONE);
		        		}
		
		        		
		        		if(holder.albumArt != null) {
		        			holder.albumArt.setVisibility(View.GONE);
		        		}
		    			// Writes the item's fields to the debug log each time the row is drawn.
		    			Log.debug("MusicListAdapter", "=== index "+item.id);
		    			Log.debug("MusicListAdapter", "artist "+item.artist);
		    			Log.debug("MusicListAdapter", "album "+item.album);
		    			Log.debug("MusicListAdapter", "filename "+item.fileName);
		    			Log.debug("MusicListAdapter", "title "+item.title);
		    			Log.debug("MusicListAdapter", "genre "+item.genre);
		    		
		    		} else {
			        	if(holder.trackName != null) {
			        		holder.trackName.setText(R.string.loading);
			        	}
		        		
		        		if(holder.albumName != null) {
		        			holder.albumName.setText(null);
		        			holder.albumName.setVisibility(View.GONE);
		        		}
		        		
		        		if(holder.artistName != null) {
		        			holder.artistName.setText(null);
		        			holder.artistName.setVisibility(View.GONE);
		        		}
				        	
		        		if(holder.albumArt != null) {
		        			holder.albumArt.setVisibility(View.GONE);
		        		}
		    		}
	    		}
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	        return v;
	    }
	    
	    /**
	     * Holds the row's views so getView looks them up only once, when the row is inflated.
	     */
	    private final class MusicViewHolder {
	    	int layoutId = 0;
	        public TextView trackName = null;
	        public TextView artistName = null;
	        public TextView albumName = null;
	        public ImageView albumArt = null;
	    }
	}
	


	/**
	 * Built with no Looper argument, so it is bound to the thread that constructs the fragment,
	 * normally the main thread. Every case therefore runs where it may touch views. All posted
	 * runnables and delayed messages in this class go through it.
	 */
	@SuppressLint("HandlerLeak")
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				
				case MSG_PLAY:
				{
					// arg1 carries the raw list position from the click, headers included.
					playMusic(msg.arg1);
					break;
				}
				case MSG_GET_DEVICE_MODE:
				{
					// Asks the device for its mode availability again; updateEmptyView and the
					// REFRESH_DEVICE_MODE handler schedule this after one second while the active
					// mode differs from sourceMode.
					deviceManager.getRemoteManager().getDeviceModeAvailability();
					break;
				}
				case MSG_BEGIN_REFRESH:
				{
					if(musicRefreshLayout != null)
						musicRefreshLayout.setRefreshing(true);
					if(folderRefreshLayout != null)
						folderRefreshLayout.setRefreshing(true);
					break;
				}
				case MSG_END_REFRESH:
				{
					if(musicRefreshLayout != null)
						musicRefreshLayout.setRefreshing(false);	
					if(folderRefreshLayout !=null)
						folderRefreshLayout.setRefreshing(false);
					refreshing = false;
					break;
				}
				// Sent by onPreExecute with an 800 ms delay. If the load ends sooner,
				// onPostExecute removes it, so a fast load never shows the progress bar.
				case MSG_PREPARE_LOADING:
				{
					if(emptyText != null && emptyImage != null) {
						emptyImage.setVisibility(View.GONE);
						emptyText.setVisibility(View.GONE);
				
					}
					
					if (musicListView != null)
						musicListView.setVisibility(View.INVISIBLE);	
					
					if (folderListView != null)
						folderListView.setVisibility(View.INVISIBLE);
					
					if(progressBar != null) {
						progressBar.setVisibility(View.VISIBLE);
					}
					break;
				}
				case MSG_SHOW_LIST:
				{
					if (progressBar != null)
						progressBar.setVisibility(View.GONE);


					// Under new firmware, a load stays at folder level unless a folder's tracks
					// are already open.
					if(SbxDevice.IS_NEW_FIRMWARE && !showingPlaylist) {
						showRemoteMusicFolders();
						hidePlaylist();
					}
					else {
						showPlaylist();
						hideRemoteMusicFolders();
					}
			
					updateEmptyView();

					break;
				}
				case MSG_OPENFOLDER:
				{
					openFolder(msg.arg1);
					break;
				}
				case MSG_TRIGGER_PAUSE:
				{
					Log.debug(TAG, "MSG_TRIGGER_PAUSE");
					if(deviceManager != null) {
						// Active mode 1 pauses when device.sdPlayState is 1, and always for
						// devices matching isMp3Device. Mode 2 pauses only when
						// device.uhostPlayState is 1.
						if(device.activeDeviceMode == 1) {
							Log.debug(TAG, "mDevice.SDCARD_PLAYSTATE = "+device.sdPlayState);
	
							if(device.sdPlayState == 1) {
								deviceManager.getRemoteManager().pausePlayback();
							} else {
								if(DeviceUtils.isMp3Device(device.name) )
									deviceManager.getRemoteManager().pausePlayback();
							}
						} else if(device.activeDeviceMode == 2) {
							if(device.uhostPlayState == 1) {
								deviceManager.getRemoteManager().pausePlayback();
							}
						}
					}
					break;
				}
				default:
					break;
			}
		}
	};
	
	/**
	 * Position 0 is the shuffle row and sends button gesture 3. Other positions lose 2 for the two
	 * header rows. Example: a tap at position 5 gives list index 3. The track id comes from that
	 * item, or from getMusicIndex(3) when the item is null. A negative index plays nothing, and a
	 * false return from playTrack shows the failure message.
	 */
	private void playMusic(int position) {
		try {
			Log.debug(TAG, "[playMusic] position "+position);

			if(deviceManager.isRemoteConnected()) {
				
				if(position == 0) {
					deviceManager.getRemoteManager().setButtonGesture(3);
					deviceManager.getRemoteManager().sendButtonGesture();
				} else {
					if(musicAdapter != null) {
						// skip the shuffle and header rows
						position = position-2;
						int musicIndex = position;
						MusicPlaylistItem item = musicAdapter.getPlaylistItem(position);
						if(item != null) {
							musicIndex = item.id;
						} else {
							musicIndex = deviceManager.getRemoteManager().getMusicIndex(position);
						}
				
						if(musicIndex >= 0) {
							if(!deviceManager.getRemoteManager().playTrack(musicIndex, item != null ? item.fileName : null, false))
								MainActivity.showPlaybackFailedMessage(getActivity());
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
   
	/**
	 * Shows the opened folder's truncated name in the header; a null name leaves the text as it
	 * was.
	 */
	private void updateFolderNav(BluzManagerData.RemoteMusicFolder folder) {
		try {
		       
		    Log.debug(TAG, "setFolderNav");
		       
		    if(folderText != null) {
		        if(folder.name != null) {
		            folderText.setText(com.fennolor.logic.sbxapplogic.Utils.truncateName(folder.name));
		        }
		    }
		       
		}
		catch (Exception e) {
		    e.printStackTrace();
		}
		}
	/**
	 * Position 0 is the non-selectable navigation header and is ignored, and position 1 is the
	 * shuffle row. Other positions lose 2 to give the folder index. Example: position 4 opens
	 * folder 2; if its begin index is 5 and its end index is 9, tracks with ids 5 through 9
	 * inclusive are copied, giving filteredCount 5.
	 */
	public void openFolder(int position) {
		try {
			if(deviceManager.isRemoteConnected()) {					
				if(position == 1) {
					deviceManager.getRemoteManager().setButtonGesture(3);
					deviceManager.getRemoteManager().sendButtonGesture();
				} else if(position != 0) {
					Log.debug(TAG, "[openFolder] ");
					playlistItems.clear();
					
					// skip the header and shuffle rows
					position = position - 2;
					int folderIndex = position;
					BluzManagerData.RemoteMusicFolder folder = device.musicFolders.get(folderIndex);
					
					for(MusicPlaylistItem item : device.musicPlaylist) {
						
						if(item.id <= folder.musicEndIndex && item.id >= folder.musicBeginIndex) {
							playlistItems.add(item);
							Log.debug(TAG, "[openFolder] name "+folder.name+" filename "+item.fileName+" folder.musicBeginIndex "+folder.musicBeginIndex+" folder.musicEndIndex "+folder.musicEndIndex);
						}	
					}
					
					// Set before the view switch so the track adapter's count matches the new
					// contents once showPlaylist refreshes it.
					filteredCount = playlistItems.size();
					updateFolderNav(folder);
					// showPlaylist sets showingPlaylist to true under new firmware, so a later
					// MSG_SHOW_LIST or onPostExecute keeps showing this folder's tracks instead of
					// going back to the folders.
					hideRemoteMusicFolders();
					showPlaylist();
				
				}
			}
			else {
				MainActivity.showNotConnected(getActivity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * Shows the track list and sets the header for the firmware type, then rebuilds rows and
	 * restores the scroll position.
	 */
	public synchronized void showPlaylist() {
		
		Log.debug(TAG, "[showPList]");
		
		// Under old firmware this stays false, because the flat list has no folder level to return
		// to.
		showingPlaylist = SbxDevice.IS_NEW_FIRMWARE;
		
		if(emptyText != null) {
			emptyText.setVisibility(View.GONE);
		}
		if(emptyImage != null) {
			emptyImage.setVisibility(View.GONE);
		}
		// In the new-firmware folder view the header shows the back link and the folder name, and
		// the shuffle row is hidden. The old-firmware branch below does the opposite.
		if(SbxDevice.IS_NEW_FIRMWARE) {
			Log.debug(TAG, "[showPList] IS_NEW_FIRMWARE");
			
			
			try {
			if(shuffleLayout != null) {
				shuffleLayout.setVisibility(View.GONE);	
					}
			if(shuffleFrameLayout != null) {
				shuffleFrameLayout.setVisibility(View.GONE);
					}
			if(navLayout != null) {
				navLayout.setVisibility(View.VISIBLE);
					}
			if(rootText != null) {
				rootText.setVisibility(View.VISIBLE);
					}
			if(homeText != null) {
				homeText.setVisibility(View.GONE);
					}
			
			if(backText != null) {
				backText.setVisibility(View.VISIBLE);
					}
			
			if(folderText != null) {
				
				folderText.setVisibility(View.VISIBLE);
			}
			
			} catch (Exception e) {
			e.printStackTrace();
			}
		} else {
			
			Log.debug(TAG, "[showPList] NOT IS_NEW_FIRMWARE");
			
			try {
				if(shuffleLayout != null) {
					shuffleLayout.setVisibility(View.VISIBLE);
					}
				if(shuffleFrameLayout != null) {
					shuffleFrameLayout.setVisibility(View.VISIBLE);
					}
				if(navLayout != null) {
					navLayout.setVisibility(View.GONE);
					}
				if(rootText != null) {
					rootText.setVisibility(View.GONE);
					}
				if(homeText != null) {
					homeText.setVisibility(View.GONE);
					}
				if(backText != null) {
					backText.setVisibility(View.GONE);
					}
				if(folderText != null) {
					folderText.setVisibility(View.GONE);
					}
				
				}catch (Exception e) {
						e.printStackTrace();
				}
			}
		
		try {
			Log.debug(TAG, "mMusicListRefreshLayout.setVisibility");
			if(musicRefreshLayout != null) {
				musicRefreshLayout.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			if(handler != null) {
				// The adapter is refreshed after 10 ms and the list is made visible after 150 ms,
				// so the rows are rebuilt before the list appears.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Log.debug(TAG, "musicListAdapter.notifyDataSetChanged");
						if(musicAdapter != null) {
							musicAdapter.notifyDataSetChanged();
						}
					}
				},10);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			if(handler != null) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Log.debug(TAG, "musicListAdapter.notifyDataSetChanged");
						Log.debug(TAG, "mMusicListView.setVisibility");
						if(musicListView != null) {
							musicListView.setVisibility(View.VISIBLE);
						}
					}
				},150);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// In playlist mode the list jumps to device.playlistPosition, 30 dip from the top;
		// otherwise it returns to the position saved in onPause. The try block absorbs an
		// exception if musicListView or device is null.
		try {
			if(playlistMode)
				musicListView.setSelectionFromTop(device.playlistPosition, (int) com.fennolor.logic.sbxapplogic.Utils.dip(30.0F));
			else
				musicListView.setSelectionFromTop(scrollPos, scrollPosY);
		} catch (Exception e) {
			e.printStackTrace();
		}
					
	}
	
	/**
	 * It also resets showingPlaylist, which returns the UI to the folder level.
	 */
	public synchronized void showRemoteMusicFolders() {
		Log.debug(TAG, "showRemoteMusicFolders");
		
		try {
			showingPlaylist = false;
			if(emptyText != null) {
				Log.debug(TAG, "showRemoteMusicFolders A");
				emptyText.setVisibility(View.GONE);
			}	
			if(emptyImage != null) {
				Log.debug(TAG, "showRemoteMusicFolders B");
				emptyImage.setVisibility(View.GONE);
			}

			
			
			// At folder level the navigation header shows only the home text; the root link, the
			// back link and the folder name are hidden, and the shuffle row is shown.
			if(navLayout != null) {
				Log.debug(TAG, "showRemoteMusicFolders C");
				navLayout.setVisibility(View.VISIBLE);
			}
			if(rootText != null) {
				Log.debug(TAG, "showRemoteMusicFolders D");
				rootText.setVisibility(View.GONE);
			}
			if(homeText != null) {
				Log.debug(TAG, "showRemoteMusicFolders E");
				homeText.setVisibility(View.VISIBLE);
			}
			if(backText != null) {
				Log.debug(TAG, "showRemoteMusicFolders F");
				backText.setVisibility(View.GONE);
			}
			if(folderText != null) {
				Log.debug(TAG, "showRemoteMusicFolders G");
				folderText.setVisibility(View.GONE);
			}
			
			if(shuffleLayout != null) {
				Log.debug(TAG, "showRemoteMusicFolders H");
				shuffleLayout.setVisibility(View.VISIBLE);
			}
			if(shuffleFrameLayout != null) {
				Log.debug(TAG, "showRemoteMusicFolders I");
				shuffleFrameLayout.setVisibility(View.VISIBLE);
			}
			
			if(folderRefreshLayout != null) {
				Log.debug(TAG, "showRemoteMusicFolders J");
				folderRefreshLayout.setVisibility(View.VISIBLE);
			
			}
			if(folderListView != null) {
				Log.debug(TAG, "showRemoteMusicFolders K");
				folderListView.setVisibility(View.VISIBLE);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The list is made INVISIBLE rather than GONE, so it keeps its layout while its refresh
	 * container is removed.
	 */
	public synchronized void hidePlaylist() {
		try {
			Log.debug(TAG, "hidePList");
			
			if(musicRefreshLayout != null) {
				musicRefreshLayout.setVisibility(View.GONE);
			}
			if(musicListView != null) {
				musicListView.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public synchronized void hideRemoteMusicFolders() {
		Log.debug(TAG, "hideRemoteMusicFolders");
		try {
			if(folderRefreshLayout != null) {
				folderRefreshLayout.setVisibility(View.GONE);
			}
			if(folderListView != null) {
				folderListView.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Entry point for every reload. It cancels any running load, then either starts a new one or
	 * zeroes all three counters and redraws the empty state.
	 */
	public void refreshList()
	{
		Log.debug(TAG, "refreshList");
		if(deviceManager.isRemoteConnected()) {
			try {
				// Cancelling and clearing the old task first means only one loader runs. By the
				// time the old task's onCancelled runs, loadTask may already point to the new
				// task, and onCancelled then does nothing.
				if(loadTask != null) {
					loadTask.cancel(true);
					loadTask = null;
				}
				
				// A load starts only when the device is already in this fragment's mode and
				// isSourceReady reports the source present; otherwise the lists are emptied.
				if(device.activeDeviceMode == sourceMode && isSourceReady()) {
					loadTask = new LoadMusiclistAsyncTask();
					loadTask.execute(device.activeDeviceMode);
				}
				else {
					musicCount = 0;
					filteredCount = 0;
					folderCount= 0;
					
					if(folderAdapter != null) {
						folderAdapter.notifyDataSetChanged();
						updateEmptyView();
					}
					if(musicAdapter != null) {
						musicAdapter.notifyDataSetChanged();
						updateEmptyView();
					}
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			try {
				if(loadTask != null) {
					loadTask.cancel(true);
					loadTask = null;
				}
				
				musicCount = 0;
				filteredCount = 0;
				folderCount = 0;
				
				if(folderAdapter != null) {
					folderAdapter.notifyDataSetChanged();
					updateEmptyView();
				}
				if(musicAdapter != null) {
					musicAdapter.notifyDataSetChanged();
					updateEmptyView();
				}
				// When disconnected, the shuffle and navigation headers are hidden too, leaving
				// only the empty-state view.
				if(mHeaderView != null) {
					mHeaderView.setVisibility(View.GONE);
				}
				if(mShuffleView != null) {
					mShuffleView.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Works in two steps. First it picks the image and text for the current state. Then it decides
	 * whether the empty state or a list is shown, based on the running load and the adapters'
	 * counts. It does nothing unless both empty-state views exist.
	 */
	public void updateEmptyView() {
		
		Log.debug(TAG, "updateEmptyView");
		
		if(emptyText != null && emptyImage != null) {
			if(deviceManager.isRemoteConnected()) {
				// The checks are ordered: a missing SD card or USB drive comes first, then a mode
				// mismatch, then an empty list on an isMp3Device device, and finally the generic
				// no-music message.
				if (sourceMode == 1 && !isSourceReady()) {
					emptyImage.setVisibility(View.VISIBLE);
					emptyImage.setImageResource(R.drawable.ic_icon_insert_sd_card);
					emptyText.setText(R.string.no_music_insert_sdcard);
				} else if (sourceMode == 2  && !isSourceReady())  {
					emptyImage.setVisibility(View.VISIBLE);
					emptyImage.setImageResource(R.drawable.ic_icon_insert_usb_drive);
					emptyText.setText(R.string.no_music_insert_usb);
					
				} else if (device.activeDeviceMode != sourceMode) {
					emptyImage.setVisibility(View.GONE);
					emptyText.setText("");
					if(handler != null) {
						handler.removeMessages(MSG_GET_DEVICE_MODE);
						handler.sendEmptyMessageDelayed(MSG_GET_DEVICE_MODE,1000);
					}
					
				} else if(DeviceUtils.isMp3Device(device.name) && musicCount == 0) {
					emptyImage.setVisibility(View.VISIBLE);
					emptyImage.setImageResource(R.drawable.ic_icon_add_music);
					emptyText.setText(R.string.no_music_mp3);
					
				} else {
					emptyImage.setVisibility(View.VISIBLE);
					emptyImage.setImageResource(R.drawable.ic_icon_speaker);
					emptyText.setText(R.string.no_music);
					
				}
			} else {
				emptyImage.setVisibility(View.VISIBLE);
				emptyImage.setImageResource(R.drawable.ic_icon_speaker);
				emptyText.setText(R.string.no_music);
				
			}
			
			// While a load is running the empty state stays hidden, whatever the counts say.
			if(loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
            {
                emptyImage.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
            } else if(musicAdapter.getCount() <= 0 && !SbxDevice.IS_NEW_FIRMWARE){
            	emptyText.setVisibility(View.VISIBLE);
            	if(musicRefreshLayout != null) {
            		musicRefreshLayout.setVisibility(View.GONE);
            	}
            	if(musicListView != null) {
            		musicListView.setVisibility(View.INVISIBLE);
            	}
            	
            }
			
			else if(folderAdapter.getCount() <= 0 && SbxDevice.IS_NEW_FIRMWARE){
            	emptyText.setVisibility(View.VISIBLE);
            	if(folderRefreshLayout != null) {
            		folderRefreshLayout.setVisibility(View.GONE);
            	}
            	if(folderListView != null) {
            		folderListView.setVisibility(View.INVISIBLE);
            	}   
            	if(musicRefreshLayout != null) {
            		musicRefreshLayout.setVisibility(View.GONE);
            	}
            	if(musicListView != null) {
            		musicListView.setVisibility(View.INVISIBLE);
            	}
            	
            }
            else
                {
                emptyText.setVisibility(View.GONE);
                emptyImage.setVisibility(View.GONE);
                }  	
		}
	}
	
	/**
	 * Registers for the device-layer actions with the activity. The flag is set after the call in
	 * both cases, so a second call while registered does nothing.
	 */
	private void registerReceiver() {
		if(!receiverRegistered) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE");
			intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE");
			intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON");
			intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
			intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");
			intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_SONGLIST");
			intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected");
			intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_ERROR");
	
			getActivity().registerReceiver(receiver, intentFilter);
		}
		receiverRegistered  = true;
	}
	
	private void unregisterReceiver() {
		if(receiverRegistered)
			getActivity().unregisterReceiver(receiver);
		receiverRegistered  = false;
	}
	
	/**
	 * Runs on the main thread, as receivers registered this way do, so it updates views directly.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	String action = intent.getAction();
	    	if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE")) {
	        	Log.debug(TAG, "[ACTION_REFRESH_DEVICE_MODE]");
	            // When the device reports a mode other than this fragment's, the mode is requested
	            // again in one second; once it matches, pending requests are dropped, the scroll
	            // position is reset and the list reloads from the top.
	            if(device.activeDeviceMode != sourceMode) {
	            	if(handler != null) {
	            		handler.removeMessages(MSG_GET_DEVICE_MODE);
	            		handler.sendEmptyMessageDelayed(MSG_GET_DEVICE_MODE,1000);
	            	}
	            	
	            }
	            else {
	            	if(handler != null) {
	            		handler.removeMessages(MSG_GET_DEVICE_MODE);
	            	}
	            	scrollPos = 0;
	            	scrollPosY = 0;
	            	refreshList();
	            }
			}
	        else if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE")) {
	        	Log.debug(TAG, "[ACTION_REFRESH_DEVICE]");
	        }
	        else if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON")) {
	        	Log.debug(TAG, "[ACTION_REFRESH_HW_BUTTON]");
	        	if(deviceManager.isRemoteConnected()) {
	        		// Acts unless a load is running and the source is ready. It reloads when the
	        		// device's list size differs from musicCount. Otherwise it zeroes the counters
	        		// if the source is gone and redraws both adapters.
	        		if(loadTask == null || loadTask.getStatus() != AsyncTask.Status.RUNNING || !isSourceReady()) {
	        			if(deviceManager.getRemoteManager().getMusicListSize() != musicCount) {
		            		refreshList();
		            	} else {
		        			if(!isSourceReady()) {
		        				showingPlaylist = false;
				        		musicCount = 0;
				        		folderCount = 0;
								filteredCount = 0;
		        			}
		        			
		        			if(folderAdapter != null) {
								folderAdapter.notifyDataSetChanged();
								updateEmptyView(); 
							}
		        			
		        			
		        			if(musicAdapter != null) {
		        				musicAdapter.notifyDataSetChanged();
		        				updateEmptyView();
		        			}
		        		}
	            	}
	        	}
	        	else {
	        		// refreshList's disconnected branch empties the lists and hides the headers.
	        		refreshList();
	        	}
	        }
	        else if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW")) {
	        	Log.debug(TAG, "[ACTION_REFRESH_VIEW]");
	        	if(deviceManager.isRemoteConnected()) {
	        		if(loadTask == null || loadTask.getStatus() != AsyncTask.Status.RUNNING || !isSourceReady()) {
	        			if(deviceManager.getRemoteManager().getMusicListSize() != musicCount) {
	            			// Same handling as REFRESH_HW_BUTTON, except that devices matching
	            			// isKatanaOrEdge also request mode availability before the reload.
	            			if(DeviceUtils.isKatanaOrEdge(device.name)) {
	            				deviceManager.getRemoteManager().getDeviceModeAvailability();
	            			}
	            			
		            		refreshList();
		            	} else {
		        			if(!isSourceReady()) {
		        				showingPlaylist = false;
				        		musicCount = 0;
				        		folderCount = 0;
								filteredCount = 0;
		        			}
		        			
		        			if(folderAdapter != null) {
								folderAdapter.notifyDataSetChanged();
								updateEmptyView(); 
							}
		        			
		        			if(musicAdapter != null) {
		        				musicAdapter.notifyDataSetChanged();
		        				updateEmptyView();
		        			}
		        		}
	            	}
	        	} else {
	        		refreshList();
	        	}
	        }
	        else if(action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected")) {
	        	Log.debug(TAG, "[ACTION_ON_DEVICE_DISCONNECTED]");
	        	refreshList();
	        }
	        else if(action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected")) {
	        	Log.debug(TAG, "[ACTION_ON_DEVICE_CONNECTED]");
	        	refreshList();
	        }
	        else if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_SONGLIST"))
	        {
	        	Log.debug(TAG, "[ACTION_REFRESH_SONGLIST]");
	        	if(folderAdapter != null) {
	        		folderAdapter.notifyDataSetChanged();
	        		updateEmptyView();
	        	}
	        	if(musicAdapter != null) {
	        		musicAdapter.notifyDataSetChanged();
	        		updateEmptyView();
	        	}
	        	
	        }
	        else if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_ERROR"))
	        {
	        	Log.debug(TAG, "[ACTION_REFRESH_ERROR]");
	        	if(intent.getExtras() != null)
	        	{
		        	// Bundle.getInt returns 0 for a missing key, so an intent without the extra
		        	// also takes case 0, which only logs.
		        	int error = intent.getExtras().getInt(BluzRemoteManager.EXTRA_MSG_ERROR);
		        	switch(error)
		        	{
		        	case 0: {
		        		Log.debug(TAG, "[ACTION_REFRESH_ERROR] MSG_ERROR_FILE_NOT_FOUND");
		        		break;
		        	}
		        	default:
		        		break;
		        	}
	        	}
	        }
	    }
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // Only inflates the layout; views are looked up later in initViews.
	    return inflater.inflate(R.layout.fragment_music_folder_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.info(TAG, "[onActivityCreated]");
		super.onActivityCreated(savedInstanceState);
		try {
			// The phone's model and manufacturer are logged for diagnostics only.
			String deviceName = Build.MODEL;
			String deviceMan = Build.MANUFACTURER;
			Log.debug(TAG, "deviceName "+deviceName+" deviceMan "+deviceMan);
		} catch (Exception e) {
			e.printStackTrace();
		}

		deviceManager = AppServices.getInstance().getDeviceManager();
		this.device = deviceManager.getCurrentDevice();
		
		// Restores the source mode, playlist mode and scroll position saved by
		// onSaveInstanceState, with defaults matching the field initializers.
		if (savedInstanceState != null) {
			sourceMode = savedInstanceState.getInt(EXTRA_SOURCE_MODE, 1);
			playlistMode = savedInstanceState.getBoolean(EXTRA_PLAYLIST_MODE, false);
			scrollPos = savedInstanceState.getInt(EXTRA_SCROLLPOS, 0);
			scrollPosY = savedInstanceState.getInt(EXTRA_SCROLLPOSY, 0);
		} 
		if(deviceManager != null) {
			Log.debug(TAG, "getDeviceModeAvalability");
			deviceManager.getRemoteManager().getDeviceModeAvailability();
		}
		
		// Order matters: initViews must find the views before setListeners attaches to them, and
		// the receiver is registered last, once the views its handlers touch exist.
		initViews();

		setListeners();
		
		registerReceiver();
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.info(TAG, "[onConfigurationChanged]");
	    super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.info(TAG, "[onCreate]");
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Drops any pending messages with codes 0 through 7 so none runs after the fragment is
		// destroyed.
		if(handler != null) {
			for(int i=0; i<8; i++) {
				handler.removeMessages(i);
			}
		}
		Log.info(TAG, "[onDestroy]");
	    super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		Log.info(TAG, "[onDestroyView]");
	    super.onDestroyView();
	}

	@Override
	public void onDetach() {
		Log.info(TAG, "[onDetach]");
	    super.onDetach();
	}

	@Override
	public void onPause() {
		Log.debug(TAG, "[onPause]");
	    super.onPause();
	    
	    try {
	    	if(loadTask != null) {
	    		loadTask.cancel(true);
	    		loadTask = null;
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}
	    if(handler != null) {
	    	for(int i=0; i<8; i++) {
	    		handler.removeMessages(i);
	    	}
	    }
	
		unregisterReceiver();
		
		if(musicListView != null) {
			scrollPos = musicListView.getFirstVisiblePosition();
			
			// Without a visible child, scrollPosY keeps its previous value.
			View v = musicListView.getChildAt(0);	// this is the first visible row
			if(v != null) {
				scrollPosY = v.getTop();
			}
		}
		
	}

	@Override
	public void onResume() {
		Log.debug(TAG, "[onResume]");
	    super.onResume();
	    
	    // The device manager and current device are fetched again, since the current device may
	    // have changed while the fragment was paused.
	    deviceManager = AppServices.getInstance().getDeviceManager();
	    this.device = deviceManager.getCurrentDevice();
	    
	    registerReceiver();
	    
	    if(handler != null) {
	    	// Runs one second after resume. Devices matching isKatanaOrEdge are always switched to
	    	// this fragment's mode, using the id from SbxCardsManager when isSettingSupported is
	    	// true. Other connected devices with a ready source switch mode only if needed and
	    	// otherwise reload; all remaining cases go through refreshList.
	    	handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					if(DeviceUtils.isKatanaOrEdge(device.name)) {
					    if(SbxApplicationConfig.getInstance().isSettingSupported(device.name)) {
					        deviceManager.getRemoteManager().setDeviceMode(SbxCardsManager.getDeviceModeId(sourceMode), 0);
					    }
					    else {
					        deviceManager.getRemoteManager().setDeviceMode(sourceMode);
					    }
	
					    // When the active mode is 2, MusicListHelperAvenger.initMusicManager is
					    // called before the empty state is redrawn.
					    if(device.activeDeviceMode == 2)
					    {
					        MusicListHelperAvenger.initMusicManager();
					    }
					    
					    updateEmptyView();
					}
					else if(deviceManager.isRemoteConnected() && isSourceReady()) {
					    if(device.activeDeviceMode != sourceMode) {
					        deviceManager.getRemoteManager().setDeviceMode(sourceMode);
					    }
	                    else {
	                        refreshList();
	                    }
					}
	                else {
	                    refreshList();
	                }
					
				}
			}, 1000);
	    }
	    
	    
	    // Reports which screen is shown; catching Throwable keeps an analytics failure from
	    // interrupting onResume.
	    try {
			 if (sourceMode == 2) {
					AnalyticsUtils.sendScreenUsage((SbxApplication) getActivity().getApplicationContext(), "USB Drive");
					
				} else if (sourceMode == 1) {
					AnalyticsUtils.sendScreenUsage((SbxApplication) getActivity().getApplicationContext(), "SD Card");
					
				}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
		
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(EXTRA_SOURCE_MODE, sourceMode);
		outState.putBoolean(EXTRA_PLAYLIST_MODE, playlistMode);
				
		if(musicListView != null) {
			outState.putInt(EXTRA_SCROLLPOS, musicListView.getFirstVisiblePosition());
			
			View v = musicListView.getChildAt(0);	// this is the first visible row
			if(v != null) {
				outState.putInt(EXTRA_SCROLLPOSY, v.getTop());
			}
		}
		if (folderListView != null) {
			outState.putInt(EXTRA_SCROLLPOS, folderListView.getFirstVisiblePosition());
			
			View v = folderListView.getChildAt(0);	// this is the first visible row
			if(v != null) {
				outState.putInt(EXTRA_SCROLLPOSY, v.getTop());
			}
		}
		
		Log.info(TAG, "[onSaveInstanceState]");
	    super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		Log.info(TAG, "[onStart]");
	    super.onStart();
	}

	@Override
	public void onStop() {
		Log.info(TAG, "[onStop]");
	    super.onStop();
	    if(handler != null) {
	    	for(int i=0; i<8; i++) {
	    		handler.removeMessages(i);
	    	}
	    }
	}	
	
	
	/**
	 * Loads the counts off the UI thread. onPreExecute hides the lists and schedules the progress
	 * bar, doInBackground polls the device, and onPostExecute or onCancelled posts MSG_SHOW_LIST.
	 */
	private class LoadMusiclistAsyncTask extends AsyncTask<Integer, Integer, Boolean>
	{

	    @Override
	    protected void onCancelled() {
	        Log.info(TAG, "[onCancelled]");
	        
	        // A null loadTask means this task was cancelled by refreshList or onPause with no
	        // successor, so the list is shown from the current counts. If a newer task has been
	        // assigned, nothing happens.
	        if(loadTask == null)
	        {
	            if(handler != null) {
	            	handler.removeMessages(MSG_PREPARE_LOADING);
	            	handler.removeMessages(MSG_SHOW_LIST);
	                handler.sendEmptyMessage(MSG_SHOW_LIST);
	            }
	            
	        }
	        
	    }

	    @Override
	    protected void onPostExecute(Boolean result) {
	        Log.info(TAG, "[onPostExecute]");
	        
	        // Removing MSG_PREPARE_LOADING keeps the progress bar from appearing after a load that
	        // finished within 800 ms.
	        if(handler != null) {
				handler.removeMessages(MSG_PREPARE_LOADING);
				handler.removeMessages(MSG_SHOW_LIST);
				handler.sendEmptyMessage(MSG_SHOW_LIST);
	        }
	        
	        // Copied on the UI thread, just before the adapters are notified, so getCount and the
	        // redraw agree.
	        musicCount = pendingCount;
			if(folderAdapter != null) {
				folderAdapter.notifyDataSetChanged();
				updateEmptyView();
			}
			if(musicAdapter != null) {
				musicAdapter.notifyDataSetChanged();
				updateEmptyView();
				
			}
						
			// The same choice as MSG_SHOW_LIST, applied here at once instead of waiting for the
			// queued message.
			if(SbxDevice.IS_NEW_FIRMWARE && !showingPlaylist) {
				showRemoteMusicFolders();
				hidePlaylist();
			}
			else {
				showPlaylist();
				hideRemoteMusicFolders();
			}
		
			// Made visible directly here, without the 150 ms delay that showPlaylist uses.
			if(musicListView != null) {
				musicListView.setVisibility(View.VISIBLE);
			}
			
	    }

	    @Override
	    protected void onPreExecute() {
	        Log.info(TAG, "[onPreExecute]");
	        if(handler != null) {
	        	handler.removeMessages(MSG_SHOW_LIST);
	        	handler.removeMessages(MSG_PREPARE_LOADING);
	        	handler.sendEmptyMessageDelayed(MSG_PREPARE_LOADING, 800);
	        }
			
			if(emptyText != null && emptyImage != null) {
				emptyText.setVisibility(View.GONE);
				emptyImage.setVisibility(View.GONE);
			}

			if(musicRefreshLayout != null) {
				musicRefreshLayout.setVisibility(View.GONE);
	        }
			if(folderRefreshLayout != null) {
				folderRefreshLayout.setVisibility(View.GONE);
	        }
			
			pendingCount = 0;
	    }
	    
	    @Override
	    protected void onProgressUpdate(Integer... values) {
	        Log.info(TAG, "[onProgressUpdate]");
	        
	        
	    }

	    @Override
	    protected Boolean doInBackground(Integer... params) {
	        Log.info(TAG, "[doInBackground]");
	        
	        int count = -1;
	        
	        try {
	        	// poll every 500 ms for up to two minutes
	        	int maxTimeout = 120000;
	            while(!isCancelled() && count < 0 && maxTimeout>0)
	            {
	            	if(SbxDevice.IS_NEW_FIRMWARE) {
	            		count = device.folderCount;
	            	} else {
	            		count = deviceManager.getRemoteManager().getMusicListSize();
	            	}
	
	                Log.debug(TAG, "[doInBackground] getMusicListSize "+count);
	                if(count >= 0)
	                    break;

	                Thread.sleep(500);
	                maxTimeout -= 500;
	            }
	            
	            if(count < 0)
	                return false;
	            
	            // The track count always comes from the remote list size, even when the
	            // new-firmware loop polled device.folderCount.
	            pendingCount = deviceManager.getRemoteManager().getMusicListSize();
	            folderCount = device.folderCount;
	            
	            if(isCancelled())
	                return false;
	        }
			catch (Throwable e) {
				e.printStackTrace();
			}

	        return true;
	    }
	    
	}

}
