/*
 * Drives a networked player's browse-and-play screens by sending text commands through the
 * connection manager and turning the device's JSON window replies back into shared state. The
 * command methods send payloads such as SELECTITEM, BACK, SCROLLDOWN, SEEK and REPEAT.
 * parseJsonMessage handles replies: play-view replies update the USB-host or SD-card fields on the
 * device, or the static Wi-Fi fields here, and then schedule the duration helper. Browse-view
 * replies rebuild the device's file list, fetch further pages with SCROLLDOWN and broadcast
 * refresh intents. All state is static and shared, and the constructor must run first to set the
 * context, device and managers that the static methods read. Folder depth is tracked in
 * musicFolderArray, the device's folder list and its level counter, which openMusicFolder pushes
 * and pops together.
 */
package com.fennolor.logic.sbxapplogic.MusicFolder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.fennolor.logic.sbxapplogic.Log;
import com.fennolor.logic.sbxapplogic.MusicDurationHelper;
import com.fennolor.logic.sbxapplogic.MusicHistory.MusicHistoryManager;
import com.fennolor.logic.sbxapplogic.MusicPlaylistItem;
import com.fennolor.logic.sbxapplogic.SbxConnectionManager;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.Utils;
import com.fennolor.logic.sbxapplogic.multicast.SceneObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicFolderHelper {

	/**
	 * Log tag made of a shared prefix plus this class's simple name, so every line from here is
	 * filtered under one tag.
	 */
	private static String logTag = "SbxAppLogic" + "."
            + MusicFolderHelper.class.getSimpleName();
	
	//-----------------------------------------------------
	// for music player
	
	public static int playStatus = 0;
	/**
	 * Track length for Wi-Fi playback, parsed as an int from the play view's TotalTime and widened
	 * to long, so a value beyond int range throws and aborts the parse.
	 */
	public static long totalTime = 0;
	public static long savedPosition = 0;	
	public static String pendingTrackName = "";
	public static String wifiTitle = "";				// current playing track name
	public static String wifiArtist = "";			// current artist name
	public static String albumName = "";			// current album name
	public static String pendingCoverUrl = "";
	public static Bitmap wifiAlbumArt = null;
	public static String pendingTitle = null;
	
	/**
	 * Play URL of the current Wi-Fi track, copied from PlayUrl only when the active device mode is
	 * 28.
	 */
	public static String playUrl = "";
	/**
	 * Cover art URL from the play view's CoverArtUrl, set only in the Wi-Fi branch.
	 */
	public static String wifiAlbumUrl = "";
	/**
	 * Repeat and shuffle values parsed as integers from the Wi-Fi play view; a non-numeric string
	 * aborts the parse.
	 */
	public static int repeatMode = 0;
	public static int shuffleMode = 0;
	
	public static long lastUpdateTime = 0;
	/**
	 * When true as a USB or SD play view arrives, a history entry is written; parseJsonMessage
	 * clears it after each such reply, so one selection records at most one entry.
	 */
	public static boolean isSelectingMusic = false;
	public static boolean isPendingRefresh = false;
	/**
	 * Cleared after a history write; if still set when a browse view arrives, that reply is
	 * dropped (null is returned) and the flag is cleared.
	 */
	public static boolean isDirectPlay = false;
	/**
	 * True after a play view and false after a browse view. openMusicFolder reads it to decide
	 * whether a BACK must be sent before selecting a folder.
	 */
	public static boolean isPlayViewActive = false;
	
	/**
	 * Application context from the constructor, used for broadcasts and for writing history.
	 */
	private static Context context;
	/**
	 * Browser name taken from the first page of the last browse reply.
	 */
	private static String browserName = "";
	
	/**
	 * Connection, device manager and device are static, so the constructor's arguments become
	 * global to all static methods here.
	 */
	private static SbxConnectionManager connectionManager = null;
	private static SbxDeviceManager deviceManager = null;
	private static SbxDevice device = null;

    /**
     * Values matched against the reply's "CMD ID": 3 is a play view, 1 a browse view and 5 a scan
     * view.
     */
    public static int cmdPlayView = 3;
	public static int cmdBrowseView = 1;
	public static int cmdScanView = 5;
	
	/**
	 * Raw list of the folder indices selected so far, used as a stack: openMusicFolder pushes
	 * after SELECTITEM and pops on BACK. The play view joins it with "/" only for logging, e.g.
	 * [3, 7] gives "/3/7".
	 */
	private static ArrayList musicFolderArray = new ArrayList();
	
	//GETUI
	public static int uiHome = 0;
	/**
	 * UI selectors that getUI maps to GETUI:PLAY, GETUI:HOME, GETUI:BROWSE or a bare GETUI.
	 */
	public static int uiPlay = 1;
	public static int uiBrowse = 2;
	public static int uiGeneric = 3;
	
	private static SceneObject sceneObject = null;
	
	/**
	 * Direction codes for scroll: 0 sends SCROLLDOWN and 1 sends SCROLLUP.
	 */
	public static int scrollDownDir = 0;
	public static int scrollUpDir = 1;
	
	/**
	 * Chooses the browse branch. When false, a reply rebuilds FILE_LIST from scratch; when true,
	 * it is a continuation page added to EXTRA_FILE_LIST.
	 */
	public static boolean isPagingMore = false;
	/**
	 * While true, browse replies are ignored completely and parseJsonMessage returns null.
	 */
	public static boolean isBrowseBusy = false;
	
	/**
	 * Set from scroll's isDownUp argument and cleared when the last continuation page arrives.
	 */
	public static boolean isScrolling = false;
	public static boolean isPlaybackPending = false;
	/**
	 * Root index that handler message 0 opens through openMusicFolder.
	 */
	public static int defaultRootId = 3;
	/**
	 * True when the last first-page reply reported an Item Count of zero; this sends the
	 * empty-folder error instead of the songlist refresh.
	 */
	public static boolean isFolderEmpty = false;
	public static boolean isRefreshing = false;
	
	/**
	 * Sentinel filenames. The back item carries id -1, the same value openMusicFolder treats as a
	 * BACK request, and the root item carries id 999.
	 */
	public static String backItemName = "IS_BACK_ITEM";
	public static String rootItemName = "IS_LS9_MUSIC_ROOT";
	
	/**
	 * Number of items in the last first-page reply, used to offset item ids on continuation pages.
	 */
	private static int firstPageCount = 0;
	
	public static int pageSize = 50;
	/**
	 * Set by openMusicFolder. More pages are requested only while it is true; it is cleared by any
	 * play view and by the final browse page.
	 */
	public static boolean isNavigating = false;
	
	private static String lastJsonMessage = "";
	
	/**
	 * Number of delayed readiness re-checks already scheduled by handler message 3.
	 */
	private static int readyRetryCount = 0;
	
	/**
	 * Each new instance overwrites the static device, manager and context, so the most recently
	 * built helper decides which device every static call addresses.
	 */
	public MusicFolderHelper(Context appContext, SbxDeviceManager devMgr,
			SbxDevice sbxDevice) {
		deviceManager = devMgr;
		device = sbxDevice;
		context = appContext;
		
		// Must run after context is set, because the connection manager singleton is fetched with
		// it.
		initManagers();
	}
	
	/**
	 * Returns the device's FILE_LIST for a play view, the rebuilt FILE_LIST for a first browse
	 * page, or EXTRA_FILE_LIST for a continuation page. Scan views, busy or dropped browse
	 * replies, a null input and any exception give null. It is static synchronized like the
	 * command methods, so it never runs at the same time as them.
	 */
	public static synchronized ArrayList parseJsonMessage(String jsonString) {
		try {
			if (jsonString != null) {
				// The raw reply is kept before parsing, so even a reply that fails to parse is
				// stored.
				lastJsonMessage = jsonString;
				
	        	JSONObject root = new JSONObject(jsonString);
	        	
	        	// getInt and getJSONObject throw on a missing key, and the catch at the end turns
	        	// that into a null result; every command id therefore needs "Window CONTENTS".
	        	int cmdId = root.getInt("CMD ID");
	        	JSONObject jsonObj = root.getJSONObject("Window CONTENTS");
	        	
	            if (cmdId == cmdPlayView) {
	            	isPlayViewActive = true;
	            	
	            	Log.debug(logTag, "[LIBRE_PLAY_VIEW]");
	            	// Every play-view key is read with getString, so one missing key aborts the
	            	// whole play-view update before any device field changes.
	            	String album = jsonObj.getString("Album");
	            	String artist = jsonObj.getString("Artist");
	            	String track_name = jsonObj.getString("TrackName");
	            	String source = jsonObj.getString("Current Source");
	            	String current_time = jsonObj.getString("Current_time");
	            	String playstate = jsonObj.getString("PlayState");
	            	String total_time = jsonObj.getString("TotalTime");
	            	String playurl = jsonObj.getString("PlayUrl");
	            	// The last path segment of the play URL serves as both file name and title for
	            	// USB and SD playback.
	            	String fileName = Utils.lastPathSegment(playurl);
	            	String repeat = jsonObj.getString("Repeat");
	            	String shuffle = jsonObj.getString("Shuffle");
	            	String coverArtUrl = jsonObj.getString("CoverArtUrl");
	            	
	            	Log.debug(logTag, "[album]      :"  + album);
	        		Log.debug(logTag, "[artist]     :" + artist);
	        		Log.debug(logTag, "[track_name] :" + track_name);
	        		Log.debug(logTag, "[source]     :" + source);
	        		Log.debug(logTag, "[curr_time]  :" + current_time);
	        		Log.debug(logTag, "[playstate]  :" + playstate);
	        		Log.debug(logTag, "[total_time] :" + total_time);
	        		Log.debug(logTag, "[playurl]    :" + playurl);
	        		Log.debug(logTag, "[fileName]   :" + Utils.lastPathSegment(playurl));
	        		Log.debug(logTag, "[repeat]     :" + repeat);
	        		Log.debug(logTag, "[shuffle]    :" + shuffle);
	        		Log.debug(logTag, "[coverArtUrl]    :" + coverArtUrl);
	        		
	        		String urlIndex = "";
	        		// Locks the folder stack while it is joined, so a push or pop synchronized on
	        		// the same list cannot change it mid-loop.
	        		synchronized (musicFolderArray) {
	        			Log.debug(logTag, "musicFolderArray size : " + musicFolderArray.size());
		        		for(int i=0; i < musicFolderArray.size(); i++) {
		            		String temp = musicFolderArray.get(i).toString();
		            		Log.debug(logTag, "temp : " + temp);
		            		
		            		urlIndex = urlIndex + "/" + temp;
		            	}
		        		Log.debug(logTag, "urlIndex : " + urlIndex);
	        		}
	        		
	        		Log.debug(logTag, "musicFolderArray : " + musicFolderArray);
	        		
	        		if (device != null) {
	            		
	        			// Integer.valueOf throws on a non-numeric source; the catch then returns
	        			// null and no REFRESH_VIEW broadcast is sent.
	        			device.ACTIVE_LIBRE_MODE = Integer.valueOf(source);
	        			
	        			Log.debug(logTag , " mDevice.ACTIVE_LIBRE_MODE " + device.ACTIVE_LIBRE_MODE);
	        			
	        			// The active device mode chooses which field set is updated: 2 is USB
	        			// host, 1 is SD card and 28 is Wi-Fi. Any other mode changes no playback
	        			// fields here.
	        			if (device.activeDeviceMode == 2) {
	            			
	        				Log.debug(logTag, "USBHOST");
	        				
	        				// Only sources "5", "17" and "25" update the USB fields; replies from
	        				// other sources leave them unchanged.
	        				if (source.equalsIgnoreCase("5") || source.equals("17") || source.equals("25")) {
	        					device.usbFileName = fileName;
	        					device.usbTitle = fileName;
	        					device.usbSongDuration = Integer.parseInt(total_time);
	        					// PlayState "0" maps to 1 and any other value to 2; the delayed
	        					// task below starts the duration helper on 1 and stops it on 2.
	        					if (playstate.equalsIgnoreCase("0")) {
	        						device.uhostPlayState = 1;
	        					} else {
	        						device.uhostPlayState = 2;
	        					}
	        					// An absent value is either empty or the literal text "null"; both
	        					// are stored as "". The local album still holds the raw text, so
	        					// history may receive "null".
	        					if (album != null && 
	        							!album.equalsIgnoreCase("null") && 
	        							!album.isEmpty()) {
	        						
	        						device.USBHOST_ALBUM = album;
	        					} else {
	        						device.USBHOST_ALBUM = "";
	        					}
	        					if (artist != null && 
	        							!artist.equalsIgnoreCase("null") && 
	        							!artist.isEmpty()) {
	        						
	        						device.usbArtist = artist;
	        					} else {
	        						device.usbArtist = "";
	        					}
	        					device.USBHOST_PLAY_URL = playurl;
	        					// currentUrl is shared with the history call below, so the entry
	        					// records this reply's URL.
	        					currentUrl = device.USBHOST_PLAY_URL;
	        					// The playback id is the length of the string returned by
	        					// Utils.dropPrefix, not a unique key. Two paths of equal length
	        					// get the same id, and that id is also what the history entry
	        					// receives.
	        					device.usbPlaybackId = Utils.dropPrefix(playurl).length();
	        					int historyId = device.usbPlaybackId;
	        					device.loopMode = Integer.parseInt(repeat);
	        					device.usbShuffleState = Integer.parseInt(shuffle);
	        					
	        					// History is written only for a pending selection. The flag is
	        					// cleared at the end of this branch either way, so only the first
	        					// matching play view after a selection is recorded.
	        					if (isSelectingMusic) {
	        						Log.debug(logTag , "[IS_SELECTING_MUSIC] track_name " + track_name);
	        						
	        						MusicHistoryManager.addMusicHistory(context,
	                        				track_name, artist,	historyId,
	                        				device.activeDeviceMode, fileName,
	                        				device.name, "", album, device.ACTIVE_BROWSER, currentUrl);
	        						
	        						if (!isDirectPlay) {
	        						}
	        						
	        						isDirectPlay = false;
	        					}
	        					
	        					isSelectingMusic = false;
	        					
	        					// Runs 500 ms later on the main handler and reads device state at
	        					// that moment, so a newer reply that arrives in the gap decides
	        					// whether the helper starts or stops.
	        					handler.postDelayed(new Runnable() {
	                    			@Override
	                    			public void run() {
	                    				if (device.uhostPlayState == 1) {
	                    					if (MusicFolderHelper.durationHelper != null) {
	                    						MusicFolderHelper.durationHelper.start(device.usbSongDuration, device.usbCurrentPosition);
	                    					}
	                    				} else if (device.uhostPlayState == 2) {
	                    					if (MusicFolderHelper.durationHelper != null) {
	                    						MusicFolderHelper.durationHelper.stop();
	                    					}
	                    				}
	                    			}
	                        	}, 500);
	        					
	        				}
	        			} else if (device.activeDeviceMode == 1) {
	        				Log.debug(logTag, "SDCARD");
	        				
	        				// Same source filter as the USB branch, applied to the SD-card fields.
	        				if (source.equalsIgnoreCase("5") || source.equals("17") || source.equals("25")) {
	        					device.sdFileName = fileName;
	        					device.sdTitle = fileName;
	        					device.sdDuration = Integer.parseInt(total_time);
	        					if (playstate.equalsIgnoreCase("0")) {
	        						device.sdPlayState = 1;
	        					} else {
	        						device.sdPlayState = 2;
	        					}
	        					if (album != null && 
	        							!album.equalsIgnoreCase("null") && 
	        							!album.isEmpty()) {
	        						
	        						device.SDCARD_ALBUM = album;
	        					} else {
	        						device.SDCARD_ALBUM = "";
	        						// Unlike the USB branch, the local album and artist are reset
	        						// too, so a "null" or empty value reaches history as "".
	        						album = "";
	        					}
	        					if (artist != null && 
	        							!artist.equalsIgnoreCase("null") && 
	        							!artist.isEmpty()) {
	        						
	        						device.sdArtist = artist;
	        					} else {
	        						device.sdArtist = "";
	        						artist = "";
	        					}
	        					device.SDCARD_PLAY_URL = playurl;
	        					currentUrl = device.SDCARD_PLAY_URL;
	        					device.SDCARD_PLAYBACK_ID = Utils.dropPrefix(playurl).length();
	        					int historyId = device.SDCARD_PLAYBACK_ID;
	        					device.playMode = Integer.parseInt(repeat);
	        					device.sdShuffleState = Integer.parseInt(shuffle);
	        					
	        					Log.debug(logTag , " mDevice.SDCARD_PLAYBACK_ID : " + device.SDCARD_PLAYBACK_ID);
	        					
	        					if (isSelectingMusic) {
	        						
	        						MusicHistoryManager.addMusicHistory(context,
	                        				track_name, artist,	historyId,
	                        				device.activeDeviceMode, fileName,
	                        				device.name, "", album, device.ACTIVE_BROWSER, currentUrl);
	        						
	        						if (!isDirectPlay) {
	        						}
	        						
	        						isDirectPlay = false;
	        					}
	        					
	        					isSelectingMusic = false;
	        					
	        					// Any SD play state other than 1 stops the duration helper; the
	        					// USB task only stops it on an explicit 2.
	        					handler.postDelayed(new Runnable() {
	                    			@Override
	                    			public void run() {
	                    				if (device.sdPlayState == 1) {
	                    					if (MusicFolderHelper.durationHelper != null) {
	                    						MusicFolderHelper.durationHelper.start(device.sdDuration, device.sdPosition);
	                    					}
	                    				} else {
	                    					if (MusicFolderHelper.durationHelper != null) {
	                    						MusicFolderHelper.durationHelper.stop();
	                    					}
	                    				}
	                    			}
	                        	}, 500);
	        					
	        				}
	        			} else if (device.activeDeviceMode == 28) {
	        				Log.debug(logTag, "WIFI_PLAYBACK");
	        				// The Wi-Fi branch updates for every source except "5", the reverse of
	        				// the USB and SD filters.
	        				if (!source.equalsIgnoreCase("5")) {
	        					

	        					if (playstate.equalsIgnoreCase("0")) {
	        						playStatus = 1;
	        					} else {
	        						playStatus = 2;
	        					}
	        					wifiTitle = track_name;
	        					albumName = album;
	        					wifiArtist = artist;
	        					MusicFolderHelper.wifiAlbumUrl = coverArtUrl;
	        					MusicFolderHelper.playUrl = playurl;
	        					MusicFolderHelper.repeatMode = Integer.parseInt(repeat);
	        					MusicFolderHelper.shuffleMode = Integer.parseInt(shuffle);
	        					MusicFolderHelper.totalTime =  Integer.parseInt(total_time);
	        					// The device flag is set by a substring test on the play URL and
	        					// reset for every other URL, so it always reflects the latest
	        					// Wi-Fi reply.
	        					if (playurl.contains("spotify:track")) {
	        						device.IS_SPOTIFY_TRACK = true;
	        					} else {
	        						device.IS_SPOTIFY_TRACK = false;
	        					}
	        					
	        				}
	        			}
	        			
	        		}
	        		
	        		// REFRESH_VIEW is broadcast for every play view that parses, even when no
	        		// branch above changed any field.
	        		if (deviceManager != null) {
	        			deviceManager.sendAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
	        		}
	            	
	            	// A play view ends navigation, so a later page-sized browse reply will not
	            	// trigger SCROLLDOWN until openMusicFolder sets the flag again.
	            	isNavigating = false;
	            	return device.FILE_LIST;
	            } else if (cmdId == cmdBrowseView) {
	            	Log.debug(logTag, "[LIBRE_BROWSE_VIEW]");
	            	
	            	if (device != null) {
	            		
	                	isPlayViewActive = false;
	                	
	                	// A browse view that arrives while direct play is pending is swallowed
	                	// once; the flag is cleared so the next browse view is processed.
	                	if (isDirectPlay) {
	                		Log.debug(logTag, " is Direct Play URL browseview. return null");
	                		isDirectPlay = false;
	                		return null;
	                	}
	                	
	                	if (!isBrowseBusy) {
	                		// FILE_LIST is locked while it is rebuilt, so other code synchronized
	                		// on it never sees a half-filled list.
	                		synchronized (device.FILE_LIST) {
			            		if (!isPagingMore) {
			            			device.FILE_LIST.clear();
			            	    	
			            	    	synchronized (device.EXTRA_FILE_LIST) {
			            	    		device.EXTRA_FILE_LIST.clear();
			            	    	}
			            	    	
		                			browserName = jsonObj.getString("Browser");
		                			int curIndex = jsonObj.getInt("Index");
		                			int totalItems = jsonObj.getInt("Item Count");
		                			
		                			Log.debug(logTag, "[LIBRE_BROWSE_VIEW] cur_index " + curIndex);
		                			
		                			if (totalItems == 0) {
		                				isFolderEmpty = true;
		                			} else {
		                				isFolderEmpty = false;
		                			}
		                			
		        					JSONArray itemList = jsonObj.getJSONArray("ItemList");
		        					Log.debug(logTag, "JSON PARSER item_count = " + totalItems + " Array SIZE = " + itemList.length());
		        					
		        					// Every first page starts with the back item (id -1), so index
		        					// 0 is always "back", server items start at index 1, and the
		        					// list size is item count plus one.
		        					MusicPlaylistItem playListItem  = new MusicPlaylistItem();
		        					playListItem.id = -1;
		        					playListItem.isFolder = true;
		        					playListItem.filename = backItemName;
		        					playListItem.favorite = 0;
		        					device.FILE_LIST.add(playListItem);
		        					
		        					// Reset and counted per item, so it ends equal to the length
		        					// of this page's ItemList.
		        					firstPageCount = 0;
		        					
		        					for (int i = 0; i < itemList.length(); i++) {
		    				            JSONObject itemObj = itemList.getJSONObject(i);
		    				            playListItem  = new MusicPlaylistItem();
		    				            playListItem.id = itemObj.getInt("Item ID");
		    				            String fileType = itemObj.getString("ItemType");
		    				            
		    				            firstPageCount++;
		    				            
		    				            // A type containing "Folder" anywhere marks a folder;
		    				            // every other type is a playable item.
		    				            if (fileType.contains("Folder")) {
		    				            	playListItem.isFolder = true;
		    				            } else {
		    				            	playListItem.isFolder = false;
		    				            }
		    				            playListItem.filename = itemObj.getString("Name");
		    				            playListItem.favorite = itemObj.getInt("Favorite");
		    				            device.FILE_LIST.add(playListItem);
		    				            
		    				            Log.debug(logTag, "[LIBRE_BROWSE_VIEW] playListItem.filename : " 
		    				            					+ playListItem.filename + " id " + playListItem.id
		    				            					+ " fileType " + fileType);
		        					}
		        					
		        					// Matches the top-level menu: exactly eight items (nine with
		        					// the back item) with these names in this order. Such a list
		        					// is replaced by the back item plus the single root item 999.
		        					if (device.FILE_LIST.size() == 9 &&
		        							device.FILE_LIST.get(1).filename.equalsIgnoreCase("MEDIA SERVERS") &&
		            						device.FILE_LIST.get(2).filename.equalsIgnoreCase("VTUNER") &&
		            						device.FILE_LIST.get(3).filename.equalsIgnoreCase("TUNEIN") &&
		            						device.FILE_LIST.get(4).filename.equalsIgnoreCase("USB") &&
		            						device.FILE_LIST.get(5).filename.equalsIgnoreCase("SDCARD") &&
		            						device.FILE_LIST.get(6).filename.equalsIgnoreCase("DEEZER") &&
		            						device.FILE_LIST.get(7).filename.equalsIgnoreCase("TIDAL") &&
		            						device.FILE_LIST.get(8).filename.equalsIgnoreCase("FAVORITES")) {
		        						// root level: keep only the back item and the music root item
		        						
		        						Log.debug(logTag, " Root level !!! ");
		        						
		        						// Re-entering the FILE_LIST monitor already held above is
		        						// allowed by Java's reentrant locks, so this cannot
		        						// deadlock.
		        						synchronized (device.FILE_LIST) {
		        							device.FILE_LIST.clear();
		        						}
		        						
		        						playListItem  = new MusicPlaylistItem();
				    		            playListItem.id = -1;
				    		            playListItem.isFolder = true;
				    		            playListItem.filename = backItemName;
				    		            playListItem.favorite = 0;
				    		            device.FILE_LIST.add(playListItem);
		        						
				    		            playListItem  = new MusicPlaylistItem();
				    		            playListItem.id = 999;
				    		            playListItem.isFolder = true;
				    		            playListItem.filename = rootItemName;
				    		            playListItem.favorite = 0;
				    		            device.FILE_LIST.add(playListItem);
		        						
		        						Log.debug(logTag, "[ACTION_REFRESH_SONGLIST] LUCI_MSG_ACK");
		        						// The broadcast carries the raw reply JSON under the extra
		        						// key LUCI_MSG_ACK, so receivers can re-read the whole
		        						// window.
		        						sendRefreshBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_SONGLIST", 
		        								"LUCI_MSG_ACK", jsonString);
		        					} else if (!isFolderEmpty) {
		        						Log.debug(logTag, "[ACTION_REFRESH_SONGLIST] LUCI_MSG_ACK");
		        						sendRefreshBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_SONGLIST", 
		        								"LUCI_MSG_ACK", jsonString);
		        					} else if (deviceManager != null) {
		        						// empty folder: report it as an error
		        						Log.debug(logTag, "[ACTION_REFRESH_ERROR] LIBRE_BROWSE_VIEW");
		        						deviceManager.sendActionWithExtra("com.fennolor.logic.sbxapplogic.action.REFRESH_ERROR", 
		        								"FOLDER_IS_EMPTY", 0);
		        					}
		        					
		        					//scroll down for the next item.
		        					if (totalItems == 50) {
		        						Log.debug(logTag, " item more than 50 ");
		        						if (isNavigating) {
		        							// The whole method holds the class lock, so a reply
		        							// parsed on another thread waits until isPagingMore is
		        							// set and is then handled as a continuation page.
		        							scroll(isNavigating, scrollDownDir, false);
			        						isPagingMore = true;
			        						// After the first page the index becomes 1; the
			        						// continuation branch uses it to clear the extra list
			        						// and to offset ids.
			        						device.SCROLL_PAGE_INDEX++;
			        						device.SCROLL_PAGE_COUNT++;
		        						}
		        					} else {
		        						isPagingMore = false;
		        						device.SCROLL_PAGE_INDEX = 0;
		        						device.SCROLL_PAGE_COUNT = 0;
		        						
		        						isNavigating = false;
		        					}
		        					
		        					return device.FILE_LIST;
			            		} else {
			            			

			            	    	synchronized (device.EXTRA_FILE_LIST) {
			            		    	// Index 1 means the first continuation page, so the extra
			            		    	// list starts empty; later pages (index 2 and up) append
			            		    	// to it.
			            		    	if (device.SCROLL_PAGE_INDEX == 1) {
			            		    		// first extra page: start the extra list afresh
			                    			device.EXTRA_FILE_LIST.clear();
			            		    	}
			            	    	}
			            	    	
		        					JSONArray itemList = jsonObj.getJSONArray("ItemList");
		    				        for (int i = 0; i < itemList.length(); i++) {
		    				        	JSONObject itemObj = itemList.getJSONObject(i);
		    				        	MusicPlaylistItem playListItem2  = new MusicPlaylistItem();
		    				        	
		    				        	// offset the id by the pages already received
		    				        	playListItem2.id = itemObj.getInt("Item ID") + (device.SCROLL_PAGE_INDEX * firstPageCount);
		    				        	String fileType = itemObj.getString("ItemType");
		    				        	
		    				        	if (fileType.contains("Folder")) {
		    				        		playListItem2.isFolder = true;
		    				            } else {
		    				            	playListItem2.isFolder = false;
		    				            }
		    				        	playListItem2.filename = itemObj.getString("Name");
		    				        	playListItem2.favorite = itemObj.getInt("Favorite");
		    				        	
		    				        	device.EXTRA_FILE_LIST.add(playListItem2);
		    				        	
		    				        	Log.debug(logTag, "[LIBRE_BROWSE_VIEW] extra playListItem.filename : " 
		    	    				            					+ playListItem2.filename + " id " + playListItem2.id
		    	    				            					+ " fileType " + fileType);
		    			            }
		    				        
		    				        // If a continuation page has no items, neither branch runs:
		    				        // isPagingMore stays true, no broadcast goes out, and the next
		    				        // browse reply is again treated as a continuation.
		    				        if(!device.EXTRA_FILE_LIST.isEmpty()) {
		    				        	// Continuation pages test this page's array length, while
		    				        	// the first page tested the reply's Item Count.
		    				        	if (itemList.length() == 50) {	
		    				        		Log.debug(logTag, " another more than 50 ");
		    				        		if (isNavigating) {
		    				        			isPagingMore = true;	
		    				        			scroll(isNavigating, scrollDownDir, false);
		    				        			device.SCROLL_PAGE_INDEX++;
		    				        			device.SCROLL_PAGE_COUNT++;
		    				        		}
		    				        	} else {
		    				        		// Only the final continuation page clears the paging
		    				        		// flags and broadcasts; earlier full pages just
		    				        		// request the next one.
		    				        		isPagingMore = false;			        		
						        		isScrolling = false;
						        		
						        		isNavigating = false;
						        		sendRefreshBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_SONGLIST", 
				        								"LUCI_MSG_ACK", jsonString);
		    				        	}
		    				        }
			        				
			        				// Returns only the continuation items; FILE_LIST still holds
			        				// the first page.
			        				return device.EXTRA_FILE_LIST;
			            		}
	                		}
	                	}
	            	}
	            	
	            } else if (cmdId == cmdScanView) {
	            	Log.debug(logTag, "[LIBRE_SCAN_VIEW]");
	            }
			
			} else {
				Log.debug(logTag, "parseJsonMessage JSON String is NULL");
			}
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        return null;
	}
	
	/**
	 * Called by the constructor; it fetches the connection manager singleton and the duration
	 * helper that the delayed play-view tasks use.
	 */
	public void initManagers() {
		connectionManager = SbxConnectionManager.getInstance(context);
		durationHelper = MusicDurationHelper.getInstance();
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that loads this class, and every
	 * posted command runnable runs there. Codes: 0 opens the default root, 1 and 2 only log, 3
	 * polls device readiness.
	 */
	@SuppressLint("HandlerLeak")
	public static final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    Log.debug(logTag, "[MSG_GET_MUSIC_ROOT]");
                    
                    try {
                    	// Opens index 3 through openMusicFolder, so SELECTITEM:3 goes out after
                    	// 500 ms and 3 is pushed onto both folder stacks.
                    	openMusicFolder(defaultRootId);
					} catch (Exception e) {
						e.printStackTrace();
					}
                    
                    break;
                case 1:
                	
                	Log.debug(logTag, "[MSG_SEND_BROADCAST]");
                	break;
                	
                case 2:
                	
                	Log.debug(logTag, "[MSG_SELECT_SONG_SPECIAL_HANDLE]");
                	break;
                	
                case 3:
                	
                	Log.debug(logTag, "[MSG_VERIFY_DEVICE_READY]");
                
                	try {
                		
        				if (device != null) {
        					// msg.obj must be the String to forward in the broadcast; any other
        					// type throws and is caught below.
        					String value = (String) msg.obj;
        					// When the device is ready, pending checks are removed and the refresh
        					// goes out with the forwarded payload.
        					if (device.DEVICE_MODE_READY) {
        						Log.debug(logTag, "DEVICE_MODE_READY !!!");
        						
        						handler.removeMessages(3);
        						
            					sendRefreshBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_SONGLIST", 
            							"LUCI_MSG_ACK", value);
            					readyRetryCount = 0;
        					} else {
        						Log.debug(logTag, "DEVICE_MODE not READY !!!");
        						
        						// Retries every 2 s while the counter is at most 6. Counts 0
        						// through 6 schedule seven re-checks (about 14 s); at count 7 the
        						// timeout branch broadcasts anyway.
        						if (readyRetryCount <= 6) {
        							
        							Log.debug(logTag, "DEVICE_MODE not READY !!! less than 6 , counter " + readyRetryCount);
        							
        							// Removing pending messages first keeps at most one readiness
        							// check queued.
        							handler.removeMessages(3);

        							Message message = handler.obtainMessage(3, value);
        							handler.sendMessageDelayed(message, 2 * 1000);
        							readyRetryCount = readyRetryCount + 1;
        						} else {
        							
        							Log.debug(logTag, "DEVICE_MODE not READY !!! more than 6  TIME OUT , counter " + readyRetryCount);
        							
        							handler.removeMessages(3);
        							
        							sendRefreshBroadcast("com.fennolor.logic.sbxapplogic.action.REFRESH_SONGLIST", 
                        					"LUCI_MSG_ACK", value);
        							
        							// Reset so the next wait starts with a full set of retries.
        							readyRetryCount = 0;
        						}
        					}
        					
        				}
                	} catch (Exception e) {
                		e.printStackTrace();
                	}
                	
                	break;
                default:
                    break;
            }
		}
	};

	/**
	 * Last USB or SD play URL, passed into each history entry.
	 */
	private static String currentUrl = "";
	/**
	 * Set by initManagers; the delayed play-view tasks check it for null before starting or
	 * stopping.
	 */
	private static MusicDurationHelper durationHelper = null;

	/**
	 * Posts "PLAYITEM:DIRECT:" plus the URL on command 41 after 5 ms; nothing is sent without a
	 * connection manager. It does not set isDirectPlay itself.
	 */
	public static synchronized void playDirect(final String url) {
		Log.debug(logTag, "[playControlCommand] " + url);
		
		if (connectionManager != null && handler != null) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					String data = "PLAYITEM:DIRECT:" + url;
					connectionManager.sendCommand(device.address, 41, data, 2);
					Log.debug(logTag, "Sending this command -- > " + data);
				}
			}, 5);
		}
	}
	
	/**
	 * Clears both folder stacks and sets the level to 0, then sends immediately with no delay. 0
	 * sends GETUI:HOME, 3 and 4 send SELECTITEM, and any other id sends an empty payload. Unlike
	 * openMusicFolder, it pushes no index onto the stacks.
	 */
	public static synchronized void openMusicFolderRoot(int rootId) {
		try {
			musicFolderArray.clear();
			
			if (device != null) {
				SbxDevice.MUSIC_FOLDER_LIST.clear();
				device.MUSIC_FOLDER_LEVEL = 0;
			}
			
			Log.debug(logTag, "[openMusicFolderRoot]");
			
			String data = "";
			if (connectionManager != null) {
				switch (rootId) {
					case 0:
						data = "GETUI:HOME";
						break;
					case 3:
						data = "SELECTITEM:3";
						break;
					case 4:
						data = "SELECTITEM:4";
						break;
					default:
						break;
				}
				connectionManager.sendCommand(device.address, 41, data, 2);
				Log.debug(logTag, "[openMusicFolderRoot] Sending this command -- >  " + data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * -1 means go back one level; any other index selects that item. isNavigating is set first, so
	 * page-sized browse replies caused by this call keep paging.
	 */
	public static synchronized void openMusicFolder(final int folderIndex) {
		
		isNavigating = true;
		
		if (folderIndex == -1) {
			try {
				Log.debug(logTag, "[openMusicFolder]");
				
				if (connectionManager != null) {
					String data = "BACK";
					connectionManager.sendCommand(device.address,
							41, data, 2);
					Log.debug(logTag, "[openMusicFolder] Sending this command -- >  " + data);
					
					if (device != null) {
						// The level is decremented and clamped at 0, so extra BACKs at the root
						// leave it at 0.
						device.MUSIC_FOLDER_LEVEL--;
						
						if (device.MUSIC_FOLDER_LEVEL < 0) {
							device.MUSIC_FOLDER_LEVEL = 0;
						}
						
						Log.debug(logTag, "[MUSIC_FOLDER_LEVEL] -- " + device.MUSIC_FOLDER_LEVEL);
					}
				}
				
				// Pops the last index from both stacks; an empty stack is left alone, matching the
				// clamp above.
				int arraySize = musicFolderArray.size();
	           	if(arraySize > 0)
	           	{
	           		musicFolderArray.remove(arraySize - 1);
		        	musicFolderArray.trimToSize();
	           	}
	           	
	           	if (device != null) {
	           		
	           		arraySize = SbxDevice.MUSIC_FOLDER_LIST.size();
		           	if (arraySize > 0)
		           	{
		           		SbxDevice.MUSIC_FOLDER_LIST.remove(arraySize - 1);
		           		SbxDevice.MUSIC_FOLDER_LIST.trimToSize();
		           	}
	           	}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				Log.debug(logTag, "[openMusicFolder] " + folderIndex);
				
				if (device != null) {
					// From the play view, a BACK is sent and one level popped first. The select is
					// posted 500 ms later, so it goes out after that BACK.
					if (isPlayViewActive) {
						if (connectionManager != null) {
							String data = "BACK";
							connectionManager.sendCommand(device.address,
									41, data, 2);
							Log.debug(logTag, "[openMusicFolder] Sending this command -- >  " + data);
							
							if (device != null) {
								device.MUSIC_FOLDER_LEVEL--;
								
								if (device.MUSIC_FOLDER_LEVEL < 0) {
									device.MUSIC_FOLDER_LEVEL = 0;
								}
								
								Log.debug(logTag, "[MUSIC_FOLDER_LEVEL] -- " + device.MUSIC_FOLDER_LEVEL);
							}
						}
						
						int arraySize = musicFolderArray.size();
			           	if(arraySize > 0)
			           	{
			           		musicFolderArray.remove(arraySize - 1);
				        	musicFolderArray.trimToSize();
			           	}
			           	
			           	if (device != null) {
			           		arraySize = SbxDevice.MUSIC_FOLDER_LIST.size();
				           	if (arraySize > 0)
				           	{
				           		SbxDevice.MUSIC_FOLDER_LIST.remove(arraySize - 1);
				           		SbxDevice.MUSIC_FOLDER_LIST.trimToSize();
				           	}
			           	}
			           	
					}
					if (handler != null) {
						// The level increment and both pushes happen inside the delayed task, so
						// the stacks show the old depth until SELECTITEM is actually sent.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (connectionManager != null) {
									String data = "SELECTITEM:" + folderIndex;
									connectionManager.sendCommand(device.address,
											41, data, 2);
									Log.debug(logTag, "[openMusicFolder] Sending this command -- >  " + data);
									
									if (device != null) {
										device.MUSIC_FOLDER_LEVEL++;
										
										Log.debug(logTag, "[MUSIC_FOLDER_LEVEL] ++ " + device.MUSIC_FOLDER_LEVEL);
									}
								}
								
								// The raw list stores the index as an autoboxed Integer; it is
								// pushed even when there is no connection manager.
								musicFolderArray.add(folderIndex);
								SbxDevice.MUSIC_FOLDER_LIST.add(folderIndex);
								Log.debug(logTag, "musicFolderArray : " + musicFolderArray.toString()
										+ " mDevice.MUSIC_FOLDER_LIST " + SbxDevice.MUSIC_FOLDER_LIST);
								
							}
						}, 500);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * The isNavigating parameter shadows the static field, so only the caller's argument decides
	 * whether anything is sent. A direction other than 0 or 1 sends nothing.
	 */
	public static synchronized void scroll(boolean isNavigating, final int scrollDirection, final boolean isDownUp) {
		Log.debug(logTag, "[scroll] : " + scrollDirection);
		
		if (isNavigating) {
			isScrolling = isDownUp;
			if (connectionManager != null) {
				if (scrollDirection == scrollUpDir) {
					connectionManager.sendCommand(device.address,
							41, "SCROLLUP", 2);
				} else if (scrollDirection == scrollDownDir) {
					connectionManager.sendCommand(device.address,
							41, "SCROLLDOWN", 2);
				}
			}
		}
	}
	
	/**
	 * Returns the device's live list, the same object parseJsonMessage clears and refills.
	 */
	public static synchronized ArrayList<MusicPlaylistItem> getPlaylistItems() {
		return device.FILE_LIST;
	}
	
	/**
	 * setPackage limits delivery to receivers in this app's package. With a null objectName the
	 * intent carries no extra.
	 */
	private static void sendRefreshBroadcast(String action,
			String objectName, final String messageJson) {
		Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
		intent.setAction(action);
		if (objectName != null) {
			intent.putExtra(objectName, messageJson);
		}
		context.sendBroadcast(intent);
	}
	
	/**
	 * Playlist commands use command 53, and the name is appended after "CREATE:" as given.
	 */
	public static synchronized void createPlayList(String playListName) {
		Log.debug(logTag, "[createPlayList] " + playListName);
		
		if (connectionManager != null) {
			String data = "CREATE:" + playListName;
			connectionManager.sendCommand(device.address, 53, data, 2);
			Log.debug(logTag, "Sending this command -- >  " + data);
		}
	}
	
	/**
	 * Sends "GETCONTENT:" plus the playlist name on command 53.
	 */
	public static synchronized void getPlayListContent(String playListName) {
		Log.debug(logTag, "[getPlayListContent] " + "playlistName " + playListName);
		
		if (connectionManager != null) {

			String data = "GETCONTENT:" + playListName;
			connectionManager.sendCommand(device.address, 53, data, 2);
			Log.debug(logTag, "Sending this command -- >  " + data);
		}
	}
	
	/**
	 * Name and URL are joined with '#', e.g. "Road" and "/usb/a.mp3" give
	 * "ADDTRACK:Road#/usb/a.mp3", sent on command 52.
	 */
	public static synchronized void addTrackToPlaylist(String playListName, String url) {
		Log.debug(logTag, "[addTrackToPlaylist] " + "playlistName : " + playListName + " url : " + url);
		
		if (connectionManager != null) {
			String data = "ADDTRACK:" + playListName + "#" + url;
			connectionManager.sendCommand(device.address, 52, data, 2);
			Log.debug(logTag, "Sending this command -- >  " + data);
		}
	}
	
	/**
	 * The fixed LISTALL payload goes on command 52, the same command used for adding tracks.
	 */
	public static synchronized void showAllPlaylists() {
		Log.debug(logTag, "[showAllPlaylist] ");
		
		if (connectionManager != null) {
			
			int cmd = 52;
			String data = "LISTALL";
			connectionManager.sendCommand(device.address, cmd, data, 2);
			Log.debug(logTag, "Sending this command -- >  " + data);
		}
	}
	
	/**
	 * Command 40 carries the playback-control payloads here: TOGGLEFAV, SEEK, REPEAT and SHUFFLE.
	 */
	public static synchronized void toggleFavourite() {
		Log.debug(logTag, "[toggleFav] ");
		
		if (connectionManager != null) {
			
			int cmd = 40;
			String data = "TOGGLEFAV";
			connectionManager.sendCommand(device.address, cmd, data, 2);
			Log.debug(logTag, "DATA : " + data);
		}
	}
	
	/**
	 * An unmatched UI value leaves the payload empty, and that empty string is still sent on
	 * command 41.
	 */
	public static synchronized void getUI(int currentUI) {
		Log.debug(logTag, "[getUI] ");
		
		if (connectionManager != null) {
			String data = "";
			if (currentUI == uiPlay) {
				data = "GETUI:PLAY";
			} else if (currentUI == uiHome) {
				data = "GETUI:HOME";
			} else if (currentUI == uiGeneric) {
				data = "GETUI";
			} else if (currentUI == uiBrowse) {
				data = "GETUI:BROWSE";
			}
			
			int cmd = 41;
			connectionManager.sendCommand(device.address, cmd, data, 2);
			Log.debug(logTag, "Sending this command -- >  " + data);
		}
	}
	
	/**
	 * The position is sent as plain decimal text, e.g. 90 gives "SEEK:90".
	 */
	public static synchronized void seekTo(int pos) {
		Log.debug(logTag, "[seekTo] " + pos);
		
		if (connectionManager != null) {
			String data = "SEEK:" + String.valueOf(pos);
			connectionManager.sendCommand(device.address, 40, data, 2);
			Log.debug(logTag, "Sending this command -- >  " + data);
		}
	}
	
	/**
	 * The track argument is only logged; the payload is always the fixed FAV_DELETE on command 70.
	 */
	public static synchronized void removeMusicFavourite(int track) {
		Log.debug(logTag, "[removeMusicFavourite] " + track);
		
		if (connectionManager != null) {
			
			int cmd = 70;
			String data = "FAV_DELETE";
			connectionManager.sendCommand(device.address, cmd,  data, 2);
			Log.debug(logTag, "Sending this command -- >  " + data);
		}
	}
	
	/**
	 * As with removal, the track is only logged and the fixed FAV_SAVE goes on command 70.
	 */
	public static synchronized void setMusicFavourite(int track) {
		Log.debug(logTag, "[setMusicFavourite] " + track);
		
		if (connectionManager != null) {
			
			int cmd = 70;
			String data = "FAV_SAVE";
			connectionManager.sendCommand(device.address, cmd, data, 2);
			Log.debug(logTag, "Sending this command -- >  " + data);
		}
	}
	
	/**
	 * 2 maps to REPEAT:ALL and 1 to REPEAT:ONE; every other value, including negatives, sends
	 * REPEAT:OFF.
	 */
	public static synchronized void setPlayBackMode(int mode) {
		Log.debug(logTag, "[setPlayBackMode] " + mode);
		
		if (connectionManager != null) {
			String data;
			if (mode == 2) {
				data = "REPEAT:ALL";
			} else if (mode == 1) {
				data = "REPEAT:ONE";
			} else {
				data = "REPEAT:OFF";
			}
			
			int cmd = 40;
			connectionManager.sendCommand(device.address, cmd, data, 2);
			Log.debug(logTag, "Sending this command -- >  " + data);
		}
	}
	
	/**
	 * Only 1 turns shuffle on; any other value sends SHUFFLE:OFF.
	 */
	public static synchronized void setShuffle(int mode) {
		Log.debug(logTag, "[shuffle] " + mode);
		
		if (connectionManager != null) {
			String data;
			if (mode == 1) {
				data = "SHUFFLE:ON";
			} else {
				data = "SHUFFLE:OFF";
			}
			
			int cmd = 40;
			connectionManager.sendCommand(device.address, cmd, data, 2);
			
			Log.debug(logTag, "Sending this command -- >  " + data);
		}
	}
}
