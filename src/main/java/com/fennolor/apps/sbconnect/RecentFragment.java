/*
 * Shows a grid of recent music, recent source and sound-profile cards for the currently connected
 * speaker, and turns taps on those cards into remote-control commands. The card list comes from
 * SbxCardsManager.Recent.buildItems into recentItems. The grid's span lookup, RecyclerViewAdapter
 * and the card click handler all read that list while synchronized on
 * SbxCardsManager.Recent.items. A tap goes through recentViewHolderItem.onClick to playRecentItem,
 * selectSource or shuffleAll. These branch on the DeviceUtils family test and on
 * device.activeDeviceMode, then post messages to handler, which makes the actual remote-manager
 * calls: switch mode, set loop mode, play, next, or start a given track. A broadcast receiver,
 * registered in onActivityCreated and onResume and dropped in onPause, refreshes mode availability
 * and rebuilds the list when the device connects, disconnects or reports a mode change.
 */
package com.fennolor.apps.sbconnect;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolor.lib.protocolmgr.CtProtocolMgr;
import com.fennolor.logic.sbxapplogic.BluzSocket;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.MusicFolder.MusicFolderHelper;
import com.fennolor.logic.sbxapplogic.MusicHistory.MusicHistoryManager;
import com.fennolor.logic.sbxapplogic.MusicHistory.MusicListHelperAvenger;
import com.fennolor.logic.sbxapplogic.MusicLibrary.DeviceSourceDefinition;
import com.fennolor.logic.sbxapplogic.SbxConnectionManager;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfile;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfileDBHelper;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfileManager;
import com.fennolor.logic.sbxapplogic.SoundExperience.SqliteDatabaseAvenger;
import com.fennolor.logic.sbxapplogic.vendor.ibluz.BluzRemoteManager;

import java.util.ArrayList;

/**
 * Implements RecentFragmentManager.RecentFragmentListener so the manager can call onPanelCollapsed
 * and onFailure. onCreate hands this instance to the manager through setListener.
 */
public class RecentFragment extends Fragment implements RecentFragmentManager.RecentFragmentListener {

	private static final Object lock = new Object();
	private static final String LOG_TAG = "SBConnect.RecentFragment";
	/**
	 * Base delay in milliseconds for the handler messages. Callers use multiples of it to wait
	 * longer after a mode switch, for example DELAY * 3 gives 3000 ms and DELAY * 3 + DELAY / 2
	 * gives 3500 ms.
	 */
	private static final int DELAY = 1000;
	public final int MAX_CARDS = 5;
	private BluzSocket bluzSocket;
	private SbxConnectionManager connectionManager = null;
	private SbxDeviceManager deviceManager;
	private SbxDevice device;
	/**
	 * Static, so one callback is shared by every instance of the fragment; onCreate replaces it
	 * with a callback whose body is empty.
	 */
	private static MusicListHelperAvenger.OnMusicManagerReady onMusicManagerReadyListener;
	private MusicFolderHelper musicFolderHelper;
	private CtProtocolMgr protocolMgr = null;

	private GridLayoutManager gridLayoutManager;
	private RecyclerView recyclerView;
	private RecyclerViewAdapter adapter = null;
	private Context context;
	/**
	 * Tag string read from PreferencesUtils.getLastMode. It is compared case-insensitively with
	 * "SBConnect.SDPlaybackFragment" and "SBConnect.USBPlaybackFragment" to pick which storage
	 * mode shuffleAll switches to and which label the shuffle card shows. onActivityCreated,
	 * shuffleAll and the shuffle-card bind each re-read it.
	 */
	private String lastPlaybackFragment;
	
	/**
	 * Message codes handled by handler. Each delay helper removes pending messages with its own
	 * code before posting, so a repeated tap reschedules the request instead of adding a second
	 * one. delayPlayShuffle is the exception and does not remove first.
	 */
	private static final int MSG_SET_DEVICE_MODE = 0;
	private static final int MSG_SET_LOOP_MODE = 1;
	private static final int MSG_TRIGGER_PLAY = 2;
	private static final int MSG_TRIGGER_NEXT = 3;
	private static final int MSG_CHECK_SELECTED_TRACK_PLAYBACK = 4;
	private static final int MSG_TRIGGER_PLAY_SHUFFLE = 5;
	private static final int MSG_TRIGGER_PAUSE = 6;
	private static final int MSG_TRIGGER_RESET_SOURCE = 7;
	private static final int MSG_TRIGGER_SET_RADIO = 8;

	private boolean receiverRegistered = false;
	/**
	 * Availability flags returned by the remote manager, read by fixed index (0 to 15 in this
	 * class). It stays null until refreshModeAvailability runs while the remote is connected, and
	 * it keeps its last value while disconnected.
	 */
	boolean[] modeAvailable;
	/**
	 * Card list rebuilt by SbxCardsManager.Recent.buildItems. The span lookup, the adapter and the
	 * click handler read it by position while holding the SbxCardsManager.Recent.items lock.
	 */
	private ArrayList<RecentItemObject> recentItems = null;
	private String artist="";
	private String folderPath = "";
	private String urlPath = "";
	private AlertDialog alertDialog;
	/**
	 * playRecentItem copies sourceIndex, folderPath and urlPath from the tapped card. handler
	 * reads them only when a delayed playback message fires, so a second tap before that moment
	 * replaces what the first tap queued.
	 */
	private int sourceIndex = 0;
	private int source = 0;
	/**
	 * Number of cards requested from buildItems. updateLayout sets it to spanCount * 2 - 1, so 5
	 * columns give 9 and 3 columns give 5. It stays 0 until updateLayout has run on a device at
	 * HONEYCOMB_MR2 or later.
	 */
	private int maxItemCount=0 ;
	private int spanCount=3;
	private int trackCount=0;
	private int lastCount = 0;
	private int historyId = 0;
	private int sourceIconRes = 0;
	/**
	 * Copied from a card's getAlbumArtRes in playRecentItem and onClick, then written into
	 * device.savedShuffleA and savedShuffleB by shuffleAll.
	 */
	private int shuffleMode = 0;
	int retryCount = 0;
	private String title = "";
	private boolean playbackRequested = false;
	/**
	 * Passed as the third argument of every playTrack call. playRecentItem sets it true when it
	 * has to request a mode change before the track, and false when the device is already in the
	 * card's mode.
	 */
	private boolean modeSwitchPending = false;
	private boolean usbModeSwitchRequested = false;
	/**
	 * Set on each OnDeviceConnected broadcast from isEbtM1OrOutlier. The shuffle card reads it
	 * only when the remote is not connected, to choose the storage_mp3 label.
	 */
	private boolean storageMp3Supported = false;
	private boolean musicPlaybackStarted = false;
	
	private SbxSoundExpProfileManager soundExpProfileManager;
    private ArrayList<SbxSoundExpProfile> soundExpProfiles;
    private SbxSoundExpProfileDBHelper profileDbHelper;
    private SqliteDatabaseAvenger sqliteDatabase;
    private RecentFragmentManager recentFragmentManager;
    /**
     * True after startLibreDiscovery returns without throwing, and false after stopLibreDiscovery
     * in onPause.
     */
    private boolean connectionRegistered = false;
	private int selectedPosition = -1;

	/**
	 * Dispatches on the action string. The seven actions handled here must stay in step with the
	 * IntentFilter built in registerStatusReceiver; an action missing from the filter is never
	 * delivered.
	 */
	private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			Bundle extras = intent.getExtras();

			// isKatanaOrEdge devices only ask the remote for mode availability and redraw the
			// existing adapter. Every other device rebuilds the whole grid through updateLayout,
			// which also replaces the layout manager and the adapter.
			if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_ENABLE")) {
				Log.d(LOG_TAG, "ACTION_REFRESH_HW_BUTTON_ENABLE");
				if(device != null && DeviceUtils.isKatanaOrEdge(device.name)) {
					if(deviceManager != null) {
						Log.d(LOG_TAG, "getDeviceModeAvalability");
						deviceManager.getRemoteManager().getDeviceModeAvailability();
					}
					if(adapter != null) {
						adapter.notifyDataSetChanged ();
					}
		        } else {
		            if(deviceManager != null ) {
		                updateLayout();
		            }
		        }

			} else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE")) {
				Log.d(LOG_TAG, "ACTION_REFRESH_DEVICE_MODE");
				if(device != null && DeviceUtils.isKatanaOrEdge(device.name)) {
					if(deviceManager != null) {
						Log.d(LOG_TAG, "getDeviceModeAvalability");
						deviceManager.getRemoteManager().getDeviceModeAvailability();
					}
				}
				if(adapter != null)
					adapter.notifyDataSetChanged ();

			} else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected")) {
				Log.d(LOG_TAG, "ACTION_ON_DEVICE_CONNECTED");
				
				// Refreshes availability before updateLayout so the grid is built from the new
				// flags. For isKatanaOrEdge devices it then repeats the profile setup from
				// onActivityCreated: the helper is opened before seedDefaultProfiles and
				// SbxSoundExpProfileManager.getInstance receive it.
				refreshModeAvailability();
				if(deviceManager != null ) {
					updateLayout();
				}
				if(DeviceUtils.isKatanaOrEdge(device.name)) {
					sqliteDatabase = SqliteDatabaseAvenger.getInstance();
		            profileDbHelper  = new SbxSoundExpProfileDBHelper(getActivity(), sqliteDatabase);
		            profileDbHelper.open();
		            sqliteDatabase.seedDefaultProfiles(getActivity(), profileDbHelper);
		            soundExpProfileManager = SbxSoundExpProfileManager.getInstance(deviceManager, 
		                    SbxApplication.getAppContext(), profileDbHelper);
		            soundExpProfileManager.resume();
		            soundExpProfiles = new ArrayList<SbxSoundExpProfile>();
				}
				// Records whether the connected device is isEbtM1OrOutlier. The shuffle card uses
				// this flag later, after the link drops.
				if(DeviceUtils.isEbtM1OrOutlier(device.name)) {
					storageMp3Supported = true;//update the storage_mp3 name string
				} else {
					storageMp3Supported = false;
				}

			} else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected")) {
				// Rebuilds the card data in place, keeping the current adapter, so the
				// disconnected state is shown without replacing the layout manager.
				Log.d(LOG_TAG, "ACTION_ON_DEVICE_DISCONNECTED");
				refreshModeAvailability();
				reloadRecentItems();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW")) {
				// Only logged; no view change follows this action.
				Log.d(LOG_TAG, "ACTION_REFRESH_VIEW");

			} else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE_AVAILABILITY")) {
				// isKatanaOrEdge devices only reload the list and notify the adapter. Other
				// devices rebuild the grid and adapter through updateLayout, but only when a
				// device manager exists.
				Log.d(LOG_TAG, "ACTION_REFRESH_DEVICE_MODE_AVAILABILITY");
				refreshModeAvailability();
				if(device!=null && DeviceUtils.isKatanaOrEdge(device.name)) {
					reloadRecentItems();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					if(deviceManager != null ) {
						updateLayout();
					}
				}
			} else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_ERROR")) {
				// Bundle.getInt returns 0 when EXTRA_ERROR is absent, so an error broadcast
				// without that extra also opens the no-songs dialog. Any other value, such as the
				// 1 sent by recentViewHolderItem.onClick in modes 13 and 21, falls through the
				// switch and shows nothing.
				Log.d(LOG_TAG, "ACTION_REFRESH_ERROR");

				if (extras != null) {
					int errorState = 0;

					errorState = extras.getInt(BluzRemoteManager.EXTRA_ERROR);

					switch (errorState) {
					case 0:
						showNoSongsDialog();

						break;
					}

				}

			}

		}

	};


	public RecentFragment() {
	}

	/**
	 * Posts the play request after the given delay, replacing any play request still queued. With
	 * a delay of 0 the message still goes through the queue, so it runs after a
	 * MSG_SET_DEVICE_MODE that setDeviceMode posted just before. This is how shuffleAll sends the
	 * mode switch before play.
	 */
	private void delayPlay(int delay) {
		if (handler != null) {
			handler.removeMessages(MSG_TRIGGER_PLAY);
			handler.sendEmptyMessageDelayed(MSG_TRIGGER_PLAY, delay);
		}
	}

	 /**
	  * Carries the channel as a boxed Integer in msg.obj; the MSG_TRIGGER_SET_RADIO case unboxes
	  * it. A newer call cancels a radio request still waiting.
	  */
	 private void selectRadio(int index, int delay) {
			if (handler != null) {
				Log.d(LOG_TAG,"[selectRadio] channel "+index);
				handler.removeMessages(MSG_TRIGGER_SET_RADIO);
				handler.sendMessageDelayed(handler.obtainMessage(MSG_TRIGGER_SET_RADIO, Integer
						.valueOf(index)), delay);
			}
	}
	
	private void delayNext(int delay) {
		if (handler != null) {
			handler.removeMessages(MSG_TRIGGER_NEXT);
			handler.sendEmptyMessageDelayed(MSG_TRIGGER_NEXT, delay);
		}
	}

	/**
	 * Queues a mode change at once, with no delay. isSonicCarrier and isKatanaOrEdge devices
	 * translate the mode through SbxCardsManager.getDeviceModeId and keep the index in arg2; other
	 * families send the mode unchanged and always put 0 in arg2, so their index argument is
	 * dropped.
	 */
	private void setDeviceMode(int mode, int index) {
		if (handler != null) {
			// Drops any mode request still queued, so only the latest one reaches the remote. In
			// the same-mode case below nothing is posted afterwards, so this call also cancels an
			// earlier pending switch.
			handler.removeMessages(MSG_SET_DEVICE_MODE);
			if (DeviceUtils.isIroarGo(device.name)) {
				handler.sendMessage(handler.obtainMessage(
						MSG_SET_DEVICE_MODE, mode, 0));
			} else if (DeviceUtils.isMuvo2(device.name)) {
				handler.sendMessage(handler.obtainMessage(
						MSG_SET_DEVICE_MODE, mode, 0));
			} else if (DeviceUtils.isEbtM1OrOutlier(device.name)) {
				handler.sendMessage(handler.obtainMessage(
						MSG_SET_DEVICE_MODE, mode, 0));
			} else if (DeviceUtils.isSonicCarrier(device.name)) {
				//mode change to device mode mapping
                if (device != null) {
                    int deviceModeValue = SbxCardsManager.
                            getDeviceModeId(mode);
                    // The skip test compares the caller's mode, not deviceModeValue, with
                    // device.activeDeviceMode, and also needs the index to match. For example,
                    // mode 1 with index 2 while the device reports mode 1 at index 2 sends
                    // nothing.
                    if ((device.activeDeviceMode == mode) && 
                            device.activeDeviceModeIndex == index){
                        //already set. send mode change request is not needed
                        Log.d(LOG_TAG, "is same mode , no need set mode");
                    } else {
                        handler.sendMessage(handler.obtainMessage(
                                MSG_SET_DEVICE_MODE, deviceModeValue, index));
                        Log.d(LOG_TAG, "is not same mode , need set mode");
                    }
                }
				
			} else if (DeviceUtils.isKatanaOrEdge(device.name)) {
                //mode change to device mode mapping
                if (device != null) {
                    int deviceModeValue = SbxCardsManager.
                            getDeviceModeId(mode);
                    if ((device.activeDeviceMode == mode) && 
                            device.activeDeviceModeIndex == index){
                        //already set. send mode change request is not needed
                        Log.d(LOG_TAG, "is same mode , no need set mode " + deviceModeValue);
                    } else {
                        handler.sendMessage(handler.obtainMessage(
                                MSG_SET_DEVICE_MODE, deviceModeValue, index));
                        Log.d(LOG_TAG, "is not same mode , need set mode " + deviceModeValue +" index " + index);
                    }
                }
            } else {
				handler.sendMessage(handler.obtainMessage(
						MSG_SET_DEVICE_MODE, mode, 0));
			}
		}
	}

	/**
	 * Schedules the playTrack request for the card stored by playRecentItem. Any earlier pending
	 * check is removed first, so only the last tapped card is played.
	 */
	private void delayCheckPlayback(int delay) {
		if (handler != null) {
			handler.removeMessages(MSG_CHECK_SELECTED_TRACK_PLAYBACK);
			handler.sendEmptyMessageDelayed(MSG_CHECK_SELECTED_TRACK_PLAYBACK,
					delay);
		}
	}

	/**
	 * Schedules the same playTrack request under a separate message code. It does not clear an
	 * earlier pending MSG_TRIGGER_PLAY_SHUFFLE, so each call adds one more message.
	 */
	private void delayPlayShuffle(int delay) {
		if (handler != null) {
			handler.sendEmptyMessageDelayed(MSG_TRIGGER_PLAY_SHUFFLE, delay);
		}
	}

	/**
	 * Used only from onCreate for isSonicCarrier devices. It runs at once when discovery is
	 * already running, and otherwise after DELAY * 2 (2000 ms).
	 */
	private void delayResetSource(int delay) {
		if (handler != null) {
			handler.removeMessages(MSG_TRIGGER_RESET_SOURCE);
			handler.sendEmptyMessageDelayed(MSG_TRIGGER_RESET_SOURCE, delay);
		}
	}

	/**
	 * Shows the not-connected notice when the remote link is down.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (deviceManager.isRemoteConnected()) {
				view.getId();
			} else {
				MainActivity.showNotConnected(getActivity());
			}
		}
	};

	/**
	 * The no-argument Handler is bound to the looper of the thread that constructs the fragment.
	 * Every remote call below therefore runs on that thread, one at a time, in the order the
	 * messages come due.
	 */
	@SuppressLint("HandlerLeak")
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// In mode 1 this pauses only while sdPlayState is 1, except that isEbtM1OrOutlier
			// devices are paused whatever the state. In mode 2 it pauses only while playingFlag is
			// 1. Other modes are left alone.
			case MSG_TRIGGER_PAUSE:
				Log.d(LOG_TAG, "MSG_TRIGGER_PAUSE");

				if (deviceManager != null) {
					if (device.activeDeviceMode == 1) {
						Log.d(LOG_TAG, "mDevice.SDCARD_PLAYSTATE = " + device.sdPlayState);
						if (device.sdPlayState == 1) {
							deviceManager.getRemoteManager().pause();
						} else {
							if (DeviceUtils.isEbtM1OrOutlier(device.name)) {
								deviceManager.getRemoteManager().pause();
							}
						}

					} else if (device.activeDeviceMode == 2) {
						if (device.playingFlag == 1) {
							deviceManager.getRemoteManager().pause();
						}
					}
				}
				break;

			case MSG_SET_LOOP_MODE:
			    applyLoopMode();
				break;

			// arg1 holds the mode, already mapped by setDeviceMode for isSonicCarrier and
			// isKatanaOrEdge devices. Only those two families use the two-argument setDeviceMode
			// with the index taken from arg2.
			case MSG_SET_DEVICE_MODE:
			    if (deviceManager != null) {
					int state = msg.arg1;
					int index = msg.arg2;

					if (DeviceUtils.isIroarGo(device.name)) {
						deviceManager.getRemoteManager().setDeviceMode(state);
					} else if (DeviceUtils.isMuvo2(device.name)) {
						deviceManager.getRemoteManager().setDeviceMode(state);
					} else if (DeviceUtils.isEbtM1OrOutlier(device.name)) {
						deviceManager.getRemoteManager().setDeviceMode(state);
					} else if (DeviceUtils.isSonicCarrier(device.name)) {
						deviceManager.getRemoteManager().setDeviceMode(state, index);
					} else if(DeviceUtils.isKatanaOrEdge(device.name)) {
						deviceManager.getRemoteManager().setDeviceMode(state,index);
					} else {
						deviceManager.getRemoteManager().setDeviceMode(state);
					}
				}
				break;

			case MSG_TRIGGER_PLAY:
			    if (deviceManager != null ) {
					Log.d(LOG_TAG, "MSG_TRIGGER_PLAY");
					deviceManager.getRemoteManager().play();
				}
				break;

			case MSG_TRIGGER_NEXT:
			    if (deviceManager != null ) {
					Log.d(LOG_TAG, "MSG_TRIGGER_NEXT");
					deviceManager.getRemoteManager().next();
				}
				break;

			// Reads sourceIndex, folderPath, urlPath and modeSwitchPending when the message fires,
			// not when it was posted. isSonicCarrier devices start the track by urlPath; all other
			// families use sourceIndex. A false return shows the playback-failed message.
			case MSG_CHECK_SELECTED_TRACK_PLAYBACK:
			    if(deviceManager != null) {
					if(DeviceUtils.isIroarGo(device.name)) {
					    if (deviceManager.getRemoteManager()
								.playTrack(sourceIndex, folderPath,modeSwitchPending) == false) {
							MainActivity.showPlaybackFailedMessage(getActivity());
						}
					} else if(DeviceUtils.isMuvo2(device.name)) {
					    if (deviceManager.getRemoteManager()
								.playTrack(sourceIndex, folderPath,modeSwitchPending) == false) {
							MainActivity.showPlaybackFailedMessage(getActivity());
						}
					} else if(DeviceUtils.isEbtM1OrOutlier(device.name)) {
					    if (deviceManager.getRemoteManager()
								.playTrack(sourceIndex, folderPath,modeSwitchPending) == false) {
							MainActivity.showPlaybackFailedMessage(getActivity());
						}
					} else if(DeviceUtils.isSonicCarrier(device.name)) {
					    if (deviceManager.getRemoteManager()
								.playTrack(urlPath, folderPath, modeSwitchPending)) {
						} else {		
							MainActivity.showPlaybackFailedMessage(getActivity());
						}
					}  else if(DeviceUtils.isKatanaOrEdge(device.name)) {
					    if (deviceManager.getRemoteManager()
                                .playTrack(sourceIndex, folderPath,modeSwitchPending) == false) {
                            MainActivity.showPlaybackFailedMessage(getActivity());
                        }
                    } else {
					    if (deviceManager.getRemoteManager()
								.playTrack(sourceIndex, folderPath,modeSwitchPending) == false) {
							MainActivity.showPlaybackFailedMessage(getActivity());
						}
					}
				}
				break;
			// In modes 1 and 2 the remote source is reset to 0. Whenever a device is present,
			// MusicFolderFragment.mFolderLevelCount is set back to 0, even if deviceManager is
			// null.
			case MSG_TRIGGER_RESET_SOURCE:
				if (device != null) {
					if(deviceManager != null) {
						if (device.activeDeviceMode == 2) {
							deviceManager.getRemoteManager().resetSource(0);
			            } else if (device.activeDeviceMode == 1) {
			            	deviceManager.getRemoteManager().resetSource(0);
			            }
					}
					
					MusicFolderFragment.mFolderLevelCount = 0;
				}
				break;
			// Makes the same per-family playTrack calls as MSG_CHECK_SELECTED_TRACK_PLAYBACK. The
			// only difference is the queueing rule in delayPlayShuffle.
			case MSG_TRIGGER_PLAY_SHUFFLE:
				if (deviceManager != null ) {
					if(DeviceUtils.isIroarGo(device.name)) {
					    if (deviceManager.getRemoteManager()
								.playTrack(sourceIndex, folderPath,modeSwitchPending) == false) {
							MainActivity.showPlaybackFailedMessage(getActivity());
						}
					} else if(DeviceUtils.isMuvo2(device.name)) {
					    if (deviceManager.getRemoteManager()
								.playTrack(sourceIndex, folderPath,modeSwitchPending) == false) {
							MainActivity.showPlaybackFailedMessage(getActivity());
						}
					} else if(DeviceUtils.isEbtM1OrOutlier(device.name)) {
					    if (deviceManager.getRemoteManager()
								.playTrack(sourceIndex, folderPath,modeSwitchPending) == false) {
							MainActivity.showPlaybackFailedMessage(getActivity());
						}
					} else if(DeviceUtils.isSonicCarrier(device.name)) {
					    if (deviceManager.getRemoteManager()
								.playTrack(urlPath, folderPath, modeSwitchPending) == false) {
							MainActivity.showPlaybackFailedMessage(getActivity());
						}
					}  else if(DeviceUtils.isKatanaOrEdge(device.name)) {
					    if (deviceManager.getRemoteManager()
                                .playTrack(sourceIndex, folderPath,modeSwitchPending) == false) {
                            MainActivity.showPlaybackFailedMessage(getActivity());
                        }
                    } else {
					    if (deviceManager.getRemoteManager()
								.playTrack(sourceIndex, folderPath,modeSwitchPending) == false) {
							MainActivity.showPlaybackFailedMessage(getActivity());
						}
					}
				}
				break;
			// The channel index comes from the Integer that selectRadio stored in msg.obj.
			case MSG_TRIGGER_SET_RADIO:
				if (deviceManager != null) {
					int index = (Integer)msg.obj;
					deviceManager.getRemoteManager().setRadioChannel(index);
				}
				break;
			}
		}
	};

	int maxItems = 0;

	/**
	 * Copies the remote's availability flags only while connected. When disconnected,
	 * modeAvailable keeps whatever it last held, which is null if no connected refresh has
	 * happened yet.
	 */
	public void refreshModeAvailability() {
	    if(deviceManager.isRemoteConnected()) {
	        modeAvailable = deviceManager.getRemoteManager().getModeAvailability();
	    }
	}

	/**
	 * Posts the loop-mode change with no delay. shuffleAll calls this before setDeviceMode, so
	 * handler applies the loop mode first, checked against the mode that is active at that moment.
	 */
	private void requestLoopMode() {
		if (handler == null) {
			return;
		}

		handler.removeMessages(MSG_SET_LOOP_MODE);
		handler.sendEmptyMessage(MSG_SET_LOOP_MODE);
	}

	/**
     * Switches the device's loop mode to shuffle if it is not already set.
     */
    private void applyLoopMode() {     
        // Each family compares a different cached field before sending. isIroarGo devices check
        // loopMode in mode 1 and avengerLoopMode in mode 2. isSonicCarrier devices check
        // sdShuffleState or usbShuffleState and call setShuffleMode(1). isKatanaOrEdge devices act
        // only in mode 2. A command is sent only when the cached value differs.
        if (device != null) {
            if (DeviceUtils.isIroarGo(device.name)) {
                if (device.activeDeviceMode == 1) {
                    if (device.loopMode != 3) {
                        deviceManager.getRemoteManager().setLoopMode(3);
                    }
                } else {
                    if (device.activeDeviceMode == 2) {
                        if (device.avengerLoopMode != 3) {
                            deviceManager.getRemoteManager().setLoopMode(3);
                        }
                    }
                }
            } else if (DeviceUtils.isMuvo2(device.name)) {
                if (device.loopMode != 3) {
                    deviceManager.getRemoteManager().setLoopMode(3);
                }
            } else if (DeviceUtils.isEbtM1OrOutlier(device.name)) {
                if (device.loopMode != 3) {
                    deviceManager.getRemoteManager().setLoopMode(3);
                }
            } else if (DeviceUtils.isSonicCarrier(device.name)) {
                if (device.activeDeviceMode == 1) {
                    if (device.sdShuffleState == 0) {
                        deviceManager.getRemoteManager().setShuffleMode(1);
                    }

                } else if (device.activeDeviceMode == 2) {
                    if (device.usbShuffleState == 0) {
                        deviceManager.getRemoteManager().setShuffleMode(1);
                    }

                }
            } else if (DeviceUtils.isKatanaOrEdge(device.name)) {
                Log.d(LOG_TAG, "setLoopModetoShuffle() isAvenger");
                if (device.activeDeviceMode == 2) {
                    if (device.avengerLoopMode != 3) {
                        deviceManager.getRemoteManager().setLoopMode(3);
                        Log.d(LOG_TAG, "set avenger to shuffle");
                    }
                }
            } else {
                if (device.loopMode != 3) {
                    deviceManager.getRemoteManager().setLoopMode(3);
                }
            }
        }
    }

	/**
	 * Picks the column count from MainActivity.screenSizeDp: 720 gives 5 columns and 9 cards; 600,
	 * 320 and any other value give 3 columns and 5 cards. It then rebuilds the items, and creates
	 * a new GridLayoutManager and, when the view exists, a new adapter. The width and height are
	 * only logged.
	 */
	private void updateLayout() {
		int w = Utils.displayMetrics.widthPixels;
		int h = Utils.displayMetrics.heightPixels;
		try {
			Log.d(LOG_TAG, "mWidth : " + w + " mHeight : " + h);
			// Below HONEYCOMB_MR2 neither value is set, so spanCount keeps its previous value (3
			// at first) and maxItemCount keeps its value (0 at first).
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				if (MainActivity.screenSizeDp == 720) { 
					spanCount=5;
					maxItemCount = spanCount * 2 - 1;
					Log.i(LOG_TAG, "[updateOrientation] Tablet LANDSCAPE. mScreenWidth :" + w + " mScreenHeight :" + h);
				}else if (MainActivity.screenSizeDp == 600) { 
					spanCount=3;
					maxItemCount = spanCount * 2 - 1;
					Log.i(LOG_TAG, "[updateOrientation] Tablet PORTRAIT. mScreenWidth :" + w + " mScreenHeight :" + h);
				}else if (MainActivity.screenSizeDp == 320) { 
					spanCount=3;
					maxItemCount = spanCount * 2 - 1;
					Log.i(LOG_TAG, "[updateOrientation] Phone PORTRAIT. mScreenWidth :" + w + " mScreenHeight :" + h);
				}else{
					spanCount=3;
					maxItemCount = spanCount * 2 - 1;
					Log.i(LOG_TAG, "[updateOrientation] else PORTRAIT. mScreenWidth :" + w + " mScreenHeight :" + h);
				}
				
				Log.i(LOG_TAG, "[updateOrientation]mNoOfMusic. " +maxItemCount);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Items are built with the column count just chosen, so the full-row cards in the span
		// lookup below match the grid width.
		recentItems = SbxCardsManager.Recent.buildItems(context, maxItemCount, spanCount);
		gridLayoutManager = new GridLayoutManager(context, spanCount);
        // Types 0, 2, 4 and 6 take the whole row and types 1, 3, 5 and 7 take one cell. Any other
        // type, or a position that throws, falls back to 1. With 3 columns, a type-0 header fills
        // a row and the next three type-1 cards share the following row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // Holds the same lock as the adapter and the click handler, so the type at a
                // position is read under the lock those readers use.
                synchronized (SbxCardsManager.Recent.items) {
                    int result = 1;
                    try {
                        // headers and the empty-music card take the whole row, cards take one cell
                        if (recentItems.get(position).getType() == 0) {
                            result = spanCount;
                        } else if (recentItems.get(position).getType() == 2) {
                            result = spanCount;
                        } else if (recentItems.get(position).getType() == 6) {
                            result = spanCount;
                        } else if (recentItems.get(position).getType() == 1) {
                            result = 1;
                        } else if (recentItems.get(position).getType() == 3) {
                            result = 1;
                        } else if (recentItems.get(position).getType() == 5) {
                            result = 1;
                        } else if (recentItems.get(position).getType() == 7) {
                            result = 1;
                        } else if (recentItems.get(position).getType() == 4) {
                            result = spanCount;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return result;
                }
            }
        });
        // recyclerView is null until findRecyclerView runs in onActivityCreated. If updateLayout
        // runs before that, the items and layout manager are rebuilt but no adapter is attached.
        if (recyclerView != null) {
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(gridLayoutManager);

            adapter = new RecyclerViewAdapter(context);
            recyclerView.setAdapter(adapter);
        }
	}

	/**
	 * Replaces only the data reference, keeping the current maxItemCount and spanCount from
	 * updateLayout. The caller must call notifyDataSetChanged for the grid to show the new list.
	 */
	private void reloadRecentItems() {
		recentItems = SbxCardsManager.Recent.buildItems(context, maxItemCount, spanCount);
	}

	/**
	 * Does nothing unless the remote is connected. It copies the tapped card's fields and, when
	 * the index is not negative, branches on family and source. If the device is already in the
	 * card's mode, it queues the track (or the shuffle message when the index equals the device's
	 * current index). Otherwise it switches mode first and waits longer. Exceptions, for example
	 * an out-of-range position, are printed and ignored.
	 */
	private void playRecentItem(int position) {
	    if(deviceManager.isRemoteConnected()) {
	        synchronized (SbxCardsManager.Recent.items) {
	            try {
	                sourceIndex = recentItems.get(position).getIndex();
	                sourceIconRes = recentItems.get(position).getSourceIconRes();
	                title = recentItems.get(position).getTitle();
	                artist = recentItems.get(position).getArtist();
	                shuffleMode = recentItems.get(position).getAlbumArtRes();
	                historyId = recentItems.get(position).getHistoryId();
	                folderPath = recentItems.get(position).getFolderPath();
	                urlPath = recentItems.get(position).getUrlPath();
	                source = recentItems.get(position).getSource();
	                Log.d(LOG_TAG, "urlPath : " + urlPath);
	                Log.d(LOG_TAG, "mSource : " + source);
	                Log.d(LOG_TAG, "mIndex : " + sourceIndex);
	
	                // A negative index leaves every field copied above in place but sends nothing
	                // to the device.
	                if(sourceIndex >= 0) {
	                    if(DeviceUtils.isIroarGo(device.name)) {
	                        if (source == DeviceSourceDefinition.MODES.SD_1.getValue()) {
	                            if (device.activeDeviceMode == 1) {
	                                modeSwitchPending = false;
	                                // For isIroarGo devices, matching sdIndex routes through
	                                // delayPlayShuffle; both message codes end in the same
	                                // playTrack call for this family.
	                                if (sourceIndex == device.sdIndex) {
	                                    delayPlayShuffle(DELAY);
	                                } else {
	                                    delayCheckPlayback(DELAY);
	                                }
	
	                            } else {
	                                modeSwitchPending = true;
	                                setDeviceMode(1, 0);
	                                delayCheckPlayback(DELAY);
	                            }
	                        } else if (source == DeviceSourceDefinition.MODES.USB_1.getValue()) {
	                            if (device.activeDeviceMode == 2) {
	                                modeSwitchPending = false;
	                                if (sourceIndex == device.uhostIndex) {
	                                    delayPlayShuffle(DELAY);
	                                } else {
	                                    delayCheckPlayback(DELAY);
	                                }
	
	                            } else {
	                                modeSwitchPending = true;
	                                setDeviceMode(2, 0);
	                                delayCheckPlayback(DELAY);
	                            }
	                        }
	
	                    } else if(DeviceUtils.isMuvo2(device.name)) {
	                        Log.d(LOG_TAG, "skyhawk mSource = " + source);
	                        if (source == DeviceSourceDefinition.MODES.SD_1 .getValue()) {
	                            Log.d(LOG_TAG, "skyhawk mSource get value from SD_1");
	                            Log.d(LOG_TAG, "skyhawk mDevice.ACTIVE_DEVICE_MODE = " + device.activeDeviceMode);
	                            Log.d(LOG_TAG, "SbxData.DeviceMode.SDCARD = 1");
	                            if (device.activeDeviceMode == 1) {
	                                modeSwitchPending = false;
	                                if (sourceIndex == device.sdIndex) {
	                                    delayPlayShuffle(DELAY);
	                                } else {
	                                    delayCheckPlayback(DELAY);
	                                }
	
	                            } else {
	                                modeSwitchPending = true;
	                                setDeviceMode(1, 0);
	                                delayCheckPlayback(DELAY);
	                            }
	                        }
	                    } else if(DeviceUtils.isEbtM1OrOutlier(device.name)) {
	                        Log.d(LOG_TAG, "texas mSource = " + source);
	                        if (source == DeviceSourceDefinition.MODES.SD_1.getValue()) {
	                            Log.d(LOG_TAG, "texas mSource get value from SD_1");
	                            Log.d(LOG_TAG, "texas mDevice.ACTIVE_DEVICE_MODE = " + device.activeDeviceMode);
	                            Log.d(LOG_TAG, "SbxData.DeviceMode.SDCARD = 1");
	                            if (device.activeDeviceMode == 1) {
	                                Log.d(LOG_TAG, "texas mDevice.ACTIVE_DEVICE_MODE == SbxData.DeviceMode.SDCARD");
	                                modeSwitchPending = false;
	                                if (sourceIndex == device.sdIndex) {
	                                    delayPlayShuffle(DELAY);
	                                } else {
	                                    delayCheckPlayback(DELAY);
	                                }
	
	                            } else {
	                                modeSwitchPending = true;
	                                setDeviceMode(1, 0);
	                                // isEbtM1OrOutlier devices wait DELAY * 2 (2000 ms) after the
	                                // switch, while isIroarGo and isMuvo2 devices wait only DELAY.
	                                delayCheckPlayback(DELAY * 2);
	                            }
	                        }
	                    } else if(DeviceUtils.isChrono(device.name)) {
	                        if (source == DeviceSourceDefinition.MODES.SD_1.getValue()) {
	                            if (device.activeDeviceMode == 1) {
	                                modeSwitchPending = false;
	                                if (sourceIndex == device.sdIndex) {
	                                    delayPlayShuffle(DELAY);
	                                } else {
	                                    delayCheckPlayback(DELAY);
	                                }
	
	                            } else {
	                                modeSwitchPending = true;
	                                setDeviceMode(1, 0);
	                                delayCheckPlayback(DELAY * 3);
	                            }
	
	                        } else if (source == DeviceSourceDefinition.MODES.RADIO.getValue()) {
	                            // A radio card sends the channel at once when the device is
	                            // already in mode 4. Otherwise it switches to mode 4 and sends the
	                            // channel after DELAY * 3 + DELAY / 2 = 3500 ms.
	                            if (device.activeDeviceMode == 4) {
	                                modeSwitchPending = false;
	                                selectRadio(sourceIndex, 0);
	                            } else {
	                                modeSwitchPending = true;
	                                setDeviceMode(4, 0);
	                                selectRadio(sourceIndex, DELAY * 3 + DELAY/2);
	                            }
	                        }
	                    } else if(DeviceUtils.isSonicCarrier(device.name)) {
	                        // Maps SD_1 to SD_4 onto mode 1 at index 0 to 3, and USB_1 and USB_2
	                        // onto mode 2 at index 0 and 1. The playback check is queued after
	                        // DELAY in every case. This branch does not touch modeSwitchPending,
	                        // so playTrack gets the value left by the previous tap.
	                        if (source == DeviceSourceDefinition.MODES.SD_1.getValue()) {
	                            if (device.activeDeviceMode == 1) {
	                                // Already in SD card mode: only switch when the partition index differs.
	                                if (device.activeDeviceModeIndex != 0) {
	                                    setDeviceMode(1, 0);
	                                }
	                            } else {
	                                setDeviceMode(1, 0);
	                            }
	
	                            delayCheckPlayback(DELAY);
	                        } else if (source == DeviceSourceDefinition.MODES.SD_2.getValue()) {
	                            if (device.activeDeviceMode == 1) {
	                                if (device.activeDeviceModeIndex != 1) {
	                                    setDeviceMode(1, 1);
	                                }
	                            } else {
	                                setDeviceMode(1, 1);
	                            }
	
	                            delayCheckPlayback(DELAY);
	                        } else if (source == DeviceSourceDefinition.MODES.SD_3.getValue()) {
	                            if (device.activeDeviceMode == 1) {
	                                if (device.activeDeviceModeIndex != 2) {
	                                    setDeviceMode(1, 2);
	                                }
	                            } else {
	                                setDeviceMode(1, 2);
	                            }
	
	                            delayCheckPlayback(DELAY);
	                        } else if (source == DeviceSourceDefinition.MODES.SD_4.getValue()) {
	                            if (device.activeDeviceMode == 1) {
	                                if (device.activeDeviceModeIndex != 3) {
	                                    setDeviceMode(1, 3);
	                                }
	                            } else {
	                                setDeviceMode(1, 3);
	                            }
	
	                            delayCheckPlayback(DELAY);
	                        } else if (source == DeviceSourceDefinition.MODES.USB_1.getValue()) {
	
	                            if (device.activeDeviceMode == 2) {
	                                if (device.activeDeviceModeIndex != 0) {
	                                    setDeviceMode(2, 0);
	                                }
	
	                            } else {
	                                setDeviceMode(2, 0);
	                            }
	                            delayCheckPlayback(DELAY);
	                        } else if (source == DeviceSourceDefinition.MODES.USB_2.getValue()) {
	                            if (device.activeDeviceMode == 2) {
	                                if (device.activeDeviceModeIndex != 1) {
	                                    setDeviceMode(2, 1);
	                                }
	                            } else {
	                                setDeviceMode(2, 1);
	                            }
	
	                            delayCheckPlayback(DELAY);
	                        }
	                    } else if(DeviceUtils.isKatanaOrEdge(device.name)) {
	                        // isKatanaOrEdge devices handle only USB_1. At mode 2 index 0 the
	                        // track is queued after 1000 ms; at mode 2 with another index it waits
	                        // 3000 ms after switching; from any other mode it waits 6000 ms and
	                        // sets usbModeSwitchRequested.
	                        if (source == DeviceSourceDefinition.MODES.USB_1.getValue()) {
	                            if (device.activeDeviceMode == 2) {
	                                if (device.activeDeviceModeIndex == 0) {
	                                    delayCheckPlayback(DELAY);
	                                    Log.d(LOG_TAG,"handlerPlayMusic(1000) :");
	                                } else {
	                                    modeSwitchPending = true;
	                                    setDeviceMode(2, 0);
	                                    delayCheckPlayback(DELAY * 3);
	                                    Log.d(LOG_TAG,"handlerPlayMusic(DELAY * 3) : inside USBHOST");
	                                }
	                            } else {
	                                modeSwitchPending = true;
	                                setDeviceMode(2, 0);
	                                delayCheckPlayback(DELAY * 6);
	                                Log.d(LOG_TAG,"TAG RECENT ERROR: RecentFragment outside else "
                                        + "MusicListHelperAvenger.initMusicManager();");
                                    Log.d(LOG_TAG,"handlerPlayMusic(DELAY * 3) : outside USBHOST");
                                    usbModeSwitchRequested = true;
	                            }
	
	                        }
	                    }
	                }
	            }catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	    }
		
	}

	/**
	 * Runs entirely under the card lock, after a fresh availability read. Most families match the
	 * card title case-insensitively against localized strings, and some matches also need an
	 * availability flag; for example, the generic branch needs modeAvailable[3] for usb_speaker
	 * and modeAvailable[2] for aux. A title that matches nothing sends no command.
	 */
	private void selectSource(int position) {
		synchronized (SbxCardsManager.Recent.items) {
			refreshModeAvailability();
			try {
				if(DeviceUtils.isIroarGo(device.name)) {
					if(recentItems != null) {
						String title = recentItems.get(position).getTitle();
						if (title.equalsIgnoreCase(getResources().getString(R.string.bluetooth))) {
							setDeviceMode(0,0);
						} else if ((modeAvailable != null && modeAvailable[3])
						        && title.equalsIgnoreCase(getResources().getString(R.string.usb_speaker))) {
							setDeviceMode(5, 0);
						} else if ((modeAvailable != null && modeAvailable[2])
						        && title.equalsIgnoreCase(getResources().getString(R.string.aux_playback))) {
							setDeviceMode(3, 0);
						} 
					}
				} else if(DeviceUtils.isMuvo2(device.name)) {
					if(recentItems != null) {
						String title = recentItems.get(position).getTitle();
						if (title.equalsIgnoreCase(getResources().getString(R.string.bluetooth))) {
							setDeviceMode(0,0);
						} else if ((modeAvailable != null && modeAvailable[3])
                                && title.equalsIgnoreCase(getResources().getString(R.string.usb_speaker))) {
                            setDeviceMode(5, 0);
                        } else if((modeAvailable != null && modeAvailable[2]) && 
								title.equalsIgnoreCase(getResources().getString(R.string.aux_playback))) {
							setDeviceMode(3, 0);
						} 
					}
				} else if(DeviceUtils.isEbtM1OrOutlier(device.name)) {
					if(recentItems != null) {
						String title = recentItems.get(position).getTitle();
						if (title.equalsIgnoreCase(getResources().getString(R.string.bluetooth))) {
							setDeviceMode(0,0);
						} else if (title.equalsIgnoreCase(getResources().getString(R.string.storage_mp3))) {
							setDeviceMode(1,0);
						} else if ((modeAvailable != null && modeAvailable[3])
                                && title.equalsIgnoreCase(getResources().getString(R.string.usb_speaker))) {
                            setDeviceMode(5, 0);
                        } else if((modeAvailable != null && modeAvailable[2]) && 
								title.equalsIgnoreCase(getResources().getString(R.string.aux_playback))) {
							setDeviceMode(3, 0);
						} 
					}
				} else if(DeviceUtils.isChrono(device.name)) {
					if(recentItems != null) {
						String title = recentItems.get(position).getTitle();
						if (title.equalsIgnoreCase(getResources().getString(R.string.bluetooth))) {
							setDeviceMode(0,0);
						} else if (title.equalsIgnoreCase(getResources().getString(R.string.radio))) {
							setDeviceMode(4,0);
				            
						} else if((modeAvailable != null && modeAvailable[2]) && 
								title.equalsIgnoreCase(getResources().getString(R.string.aux_playback))) {
							setDeviceMode(3, 0);
						} 
					}
				} else if(DeviceUtils.isKatanaOrEdge(device.name)) {
					// isKatanaOrEdge devices switch to usb_speaker with no availability check, but
					// aux needs modeAvailable[5] and optical needs modeAvailable[11].
					if(recentItems != null) {
						String title = recentItems.get(position).getTitle();
						Log.d(LOG_TAG,"isAVENGER source");
						if (title.equalsIgnoreCase(getResources().getString(R.string.bluetooth))) {
							Log.d(LOG_TAG, "isAVENGER bluetooth");
							setDeviceMode(0, 0);
						} else if (title.equalsIgnoreCase(getResources().getString(R.string.usb_speaker))) {
                            setDeviceMode(5, 0);
                            Log.d(LOG_TAG, "isAVENGER computer");
                        } else if ((modeAvailable != null && modeAvailable[5])
                                && title.equalsIgnoreCase(getResources().getString(R.string.aux_playback))) {
                            setDeviceMode(3, 0);
                            Log.d(LOG_TAG, "isAVENGER aux");
                        } else if ((modeAvailable != null && modeAvailable[11])
                                && title.equalsIgnoreCase(getResources().getString(R.string.optical))) {
                            setDeviceMode(25, 0);
                            Log.d(LOG_TAG, "isAVENGER optical");
                        }
					}
				} else if(DeviceUtils.isSonicCarrier(device.name)) {
					// isSonicCarrier devices match the card's urlPath mode id instead of its
					// title. The suffix number becomes the index, so "card_HDMI_2" gives
					// setDeviceMode(23, 1) and "card_OPTICAL_2" gives setDeviceMode(25, 1).
					if(recentItems != null) {
						String mModeId = recentItems.get(position).getUrlPath();

						if (mModeId.equalsIgnoreCase("card_Bluetooth")) {
							setDeviceMode(0, 0);
						} else if (mModeId.equalsIgnoreCase("card_HDMI_1")) {
							setDeviceMode(23, 0);
						} else if (mModeId.equalsIgnoreCase("card_HDMI_2")) {
							setDeviceMode(23, 1);
						} else if (mModeId.equalsIgnoreCase("card_HDMI_3")) {
							setDeviceMode(23, 2);
						} else if (mModeId.equalsIgnoreCase("card_HDMI_4")) {
							setDeviceMode(23, 3);
						} else if (mModeId.equalsIgnoreCase("card_AUX_1")) {
							setDeviceMode(3, 0);
						} else if (mModeId.equalsIgnoreCase("card_OPTICAL_1")) {
							setDeviceMode(25, 0);
						} else if (mModeId.equalsIgnoreCase("card_OPTICAL_2")) {
							setDeviceMode(25, 1);
						} else if (mModeId.equalsIgnoreCase("card_RCA")) {
							setDeviceMode(24, 0);
						} else if (mModeId.equalsIgnoreCase("card_ANDROID_TV")) {
							setDeviceMode(26, 0);
						} else if (mModeId.equalsIgnoreCase("card_HDMI_ARC")) {
							setDeviceMode(27, 0);
						} else if (mModeId.equalsIgnoreCase("card_WIFI_AUDIO")) {
							setDeviceMode(28, 0);
						} 
					}
				} else {
					if(recentItems != null) {
						String title = recentItems.get(position).getTitle();
						if (title.equalsIgnoreCase(getResources().getString(R.string.bluetooth))) {
							setDeviceMode(0,0);
						} else if ((modeAvailable != null && modeAvailable[3])
						        && title.equalsIgnoreCase(getResources().getString(R.string.usb_speaker))) {
							setDeviceMode(5, 0);
						} else if ((modeAvailable != null && modeAvailable[2])
						        && title.equalsIgnoreCase(getResources().getString(R.string.aux_playback))) {
							setDeviceMode(3, 0);
						} 
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}


	/**
	 * Queues the loop-mode change, clears playbackRequested, re-reads the last playback mode, and
	 * stores shuffleMode in both saved-shuffle fields before branching. A device already in its
	 * storage mode just skips to the next track. Otherwise the code picks SD or USB from the last
	 * playback fragment and the availability flags, switches, and usually queues play. For
	 * example, an isIroarGo device in mode 3 with the SD fragment last but modeAvailable[0] false
	 * gets setDeviceMode(2, 0) and play after 1000 ms.
	 */
	public void shuffleAll() {

		refreshModeAvailability();
		requestLoopMode();
		playbackRequested = false;
		lastPlaybackFragment = PreferencesUtils.getLastMode(context);
    	device.savedShuffleA = shuffleMode;
	    device.savedShuffleB = shuffleMode;
		if(DeviceUtils.isIroarGo(device.name)) {
			// With activeDeviceMode -1, play is queued with delay 0 so it runs right after the
			// mode message. When neither fragment tag matches, only the mode switch is sent and no
			// play is queued.
			if (device.activeDeviceMode == -1) {
				if(lastPlaybackFragment.equalsIgnoreCase("SBConnect.SDPlaybackFragment")) {
					if(modeAvailable[0]) {
						setDeviceMode(1, 0);
						delayPlay(0);
						playbackRequested = true;
					} else {
						setDeviceMode(2, 0);
						delayPlay(0);
						playbackRequested = true;
					}
				} else if(lastPlaybackFragment.equalsIgnoreCase("SBConnect.USBPlaybackFragment")) {
					if(modeAvailable[1]) {
						setDeviceMode(2, 0);
						delayPlay(0);
						playbackRequested = true;
					} else {
						setDeviceMode(1, 0);
						delayPlay(0);
						playbackRequested = true;
					}
				} else {
					setDeviceMode(1, 0);
					playbackRequested = true;
				}
			} else {
				// Modes 1 and 2 already play from storage, so only next is sent after 1000 ms.
				if (device.activeDeviceMode == 1) {
					delayNext(DELAY);
				} else if (device.activeDeviceMode == 2) {
					delayNext(DELAY);
				} else if (device.activeDeviceMode == 3) {
					if(lastPlaybackFragment.equalsIgnoreCase("SBConnect.SDPlaybackFragment")) {
						if(modeAvailable[0]) {
							setDeviceMode(1, 0);
							delayPlay(DELAY);
							playbackRequested = true;
						} else {
							setDeviceMode(2, 0);
							delayPlay(DELAY);
							playbackRequested = true;
						}
					} else if(lastPlaybackFragment.equalsIgnoreCase("SBConnect.USBPlaybackFragment")) {
						if(modeAvailable[1]) {
							setDeviceMode(2, 0);
							delayPlay(DELAY);
							playbackRequested = true;
						} else {
							setDeviceMode(1, 0);
							delayPlay(DELAY);
							playbackRequested = true;
						}
					} else if(modeAvailable[0]) {
						setDeviceMode(1, 0);
						delayPlay(DELAY);
						playbackRequested = true;
					} else {
						setDeviceMode(2, 0);
						delayPlay(DELAY);
						playbackRequested = true;
					}
				} else if (device.activeDeviceMode == 0) {
					if(lastPlaybackFragment.equalsIgnoreCase("SBConnect.SDPlaybackFragment")) {
						if(modeAvailable[0]) {
							setDeviceMode(1, 0);
							delayPlay(DELAY);
							playbackRequested = true;
						} else {
							setDeviceMode(2, 0);
							delayPlay(DELAY);
							playbackRequested = true;
						}
					} else if(lastPlaybackFragment.equalsIgnoreCase("SBConnect.USBPlaybackFragment")) {
						if(modeAvailable[1]) {
							setDeviceMode(2, 0);
							delayPlay(DELAY);
							playbackRequested = true;
						} else {
							setDeviceMode(1, 0);
							delayPlay(DELAY);
							playbackRequested = true;
						}
					} else if(modeAvailable[0]) {
						setDeviceMode(1, 0);
						delayPlay(DELAY);
						playbackRequested = true;
					} else {
						setDeviceMode(2, 0);
						delayPlay(DELAY);
						playbackRequested = true;
					}
				} else if (device.activeDeviceMode == 5) {
					setDeviceMode(1, 0);
					delayPlay(DELAY);
					playbackRequested = true;
				} else if (device.activeDeviceMode == 10||device.activeDeviceMode == 9) {
					if(lastPlaybackFragment.equalsIgnoreCase("SBConnect.SDPlaybackFragment")) {
						if(modeAvailable[0]) {
							setDeviceMode(1, 0);
							delayPlay(DELAY);
							playbackRequested = true;
						} else {
							setDeviceMode(2, 0);
							delayPlay(DELAY);
							playbackRequested = true;
						}
					} else if(lastPlaybackFragment.equalsIgnoreCase("SBConnect.USBPlaybackFragment")) {
						if(modeAvailable[1]) {
							setDeviceMode(2, 0);
							delayPlay(DELAY);
							playbackRequested = true;
						} else {
							setDeviceMode(1, 0);
							delayPlay(DELAY);
							playbackRequested = true;
						}
					} else if(modeAvailable[0]) {
						setDeviceMode(1, 0);
						delayPlay(DELAY);
						playbackRequested = true;
					} else {
						setDeviceMode(2, 0);
						delayPlay(DELAY);
						playbackRequested = true;
					}
				}
			}
		} else if(DeviceUtils.isMuvo2(device.name)) {
			// isMuvo2 devices use only mode 1. Mode 1 skips to next; -1, 0, 3 and 5 switch to mode
			// 1 without queuing play; other modes send nothing more.
			if (device.activeDeviceMode == -1) {
				setDeviceMode(1, 0);
				playbackRequested = true;
			} else {
				if (device.activeDeviceMode == 1) {
					delayNext(DELAY);
				} else if (device.activeDeviceMode == 3) {
					setDeviceMode(1, 0);
					playbackRequested = true;
				} else if (device.activeDeviceMode == 0) {
					setDeviceMode(1, 0);
					playbackRequested = true;
				} else if (device.activeDeviceMode == 5) {
					setDeviceMode(1, 0);
					playbackRequested = true;
				}
			}
		} else if(DeviceUtils.isChrono(device.name)) {
			// isChrono devices switch to mode 1 from every mode except 1, which only skips to the
			// next track.
			if (device.activeDeviceMode == -1) {
				setDeviceMode(1, 0);
				playbackRequested = true;
			} else {
				if (device.activeDeviceMode == 1) {
					delayNext(DELAY);
				} else if (device.activeDeviceMode == 3) {
					setDeviceMode(1, 0);
					playbackRequested = true;
				} else if (device.activeDeviceMode == 0) {
					setDeviceMode(1, 0);
					playbackRequested = true;
				} else {
					setDeviceMode(1, 0);
					playbackRequested = true;
				}

            }
		} else if(DeviceUtils.isSonicCarrier(device.name)) {
		    Log.d(LOG_TAG, "shuffle all is avatar");
			// Modes 1 and 2 skip to next with no delay. Otherwise the SD fragment tag tries SD
			// slots (flags 1 to 4) before USB (14, 15), and any other tag tries USB first. Play is
			// queued after 3000 ms even when no flag is set and no mode was requested.
			if (device.activeDeviceMode == 2) {
				delayNext(0);
			} else if (device.activeDeviceMode == 1) {
				delayNext(0);
			} else {
				if(lastPlaybackFragment.equalsIgnoreCase("SBConnect.SDPlaybackFragment")) {
					if(modeAvailable[1]) {
						setDeviceMode(1, 0);
					} else if(modeAvailable[2]) {
						setDeviceMode(1, 1);
			        } else if(modeAvailable[3]) {
			            setDeviceMode(1, 2);
			        } else if(modeAvailable[4]) {
			            setDeviceMode(1, 3);
			        } else if(modeAvailable[14]) {
			            setDeviceMode(2, 0);
			        } else if(modeAvailable[15]) {
			            setDeviceMode(2, 1);
			        } 
				} else {
				    if(modeAvailable[14]) {
                        setDeviceMode(2, 0);
                    } else if(modeAvailable[15]) {
                        setDeviceMode(2, 1);
                    } else if(modeAvailable[1]) {
                        setDeviceMode(1, 0);
                    } else if(modeAvailable[2]) {
                        setDeviceMode(1, 1);
                    } else if(modeAvailable[3]) {
                        setDeviceMode(1, 2);
                    } else if(modeAvailable[4]) {
                        setDeviceMode(1, 3);
                    } 
				}
				playbackRequested = true;
				delayPlay(DELAY * 3);
				Log.d(LOG_TAG, "shuffle all is changing mode");
			}
		} else if(DeviceUtils.isKatanaOrEdge(device.name)) {
            Log.d(LOG_TAG, "shuffle all is isAVENGER");
            // Outside mode 2, USB index 0 is tried before index 1 whichever fragment was last
            // used; play follows after 3000 ms.
            if (device.activeDeviceMode == 2) {
                delayNext(DELAY);
            } else {
                if(lastPlaybackFragment.equalsIgnoreCase("SBConnect.USBPlaybackFragment")) {
                    if(modeAvailable[14]) {
                        setDeviceMode(2, 0);
                    } else if(modeAvailable[15]) {
                        setDeviceMode(2, 1);
                    } 
                } else {
                    if(modeAvailable[14]) {
                        setDeviceMode(2, 0);
                    } else if(modeAvailable[15]) {
                        setDeviceMode(2, 1);
                    }     
                }
                playbackRequested = true;
                delayPlay(DELAY * 3);
                Log.d(LOG_TAG, "shuffle all is changing mode");
            }
        } else if(DeviceUtils.isEbtM1OrOutlier(device.name)) {
            // isEbtM1OrOutlier devices follow the isMuvo2 rule: mode 1 skips to next, and -1, 0, 3
            // and 5 switch to mode 1 with no queued play.
            if (device.activeDeviceMode == -1) {
                setDeviceMode(1, 0);
                playbackRequested = true;
            } else {
                if (device.activeDeviceMode == 1) {
                    delayNext(DELAY);
                } else if (device.activeDeviceMode == 3) {
                    setDeviceMode(1, 0);
                    playbackRequested = true;
                } else if (device.activeDeviceMode == 0) {
                    setDeviceMode(1, 0);
                    playbackRequested = true;
                } else if (device.activeDeviceMode == 5) {
                    setDeviceMode(1, 0);
                    playbackRequested = true;
                }
            }
        } else {
			// The generic branch treats only mode 2 as already playing from storage. Mode 1, and
			// any value not listed, gets only the loop-mode request.
			if (device.activeDeviceMode == -1) {
				if(lastPlaybackFragment.equalsIgnoreCase("SBConnect.SDPlaybackFragment")) {
					if(modeAvailable[0]) {
						setDeviceMode(1, 0);
						delayPlay(0);
						playbackRequested = true;
					} else {
						setDeviceMode(2, 0);
						delayPlay(0);
						playbackRequested = true;
					}
				} else if(lastPlaybackFragment.equalsIgnoreCase("SBConnect.USBPlaybackFragment")) {
					if(modeAvailable[1]) {
						setDeviceMode(2, 0);
						delayPlay(0);
						playbackRequested = true;
					} else {
						setDeviceMode(1, 0);
						delayPlay(0);
						playbackRequested = true;
					}
				} else {
					setDeviceMode(1, 0);
					playbackRequested = true;
				}
		    } else {
				if (device.activeDeviceMode == 2) {
					delayNext(DELAY);
				} else if (device.activeDeviceMode == 3) {	
					if(lastPlaybackFragment.equalsIgnoreCase("SBConnect.SDPlaybackFragment")) {
						if(modeAvailable[0]) {
							setDeviceMode(1, 0);
							delayPlay(DELAY);
							playbackRequested = true;
						} else {
						setDeviceMode(2, 0);
							delayPlay(DELAY);
							playbackRequested = true;
						}
					} else if(lastPlaybackFragment.equalsIgnoreCase("SBConnect.USBPlaybackFragment")) {
						if(modeAvailable[1]) {
							setDeviceMode(2, 0);
							delayPlay(DELAY);
							playbackRequested = true;
						} else {
							setDeviceMode(1, 0);
							delayPlay(DELAY);
							playbackRequested = true;
						}
					} else if(modeAvailable[0]) {
						setDeviceMode(1, 0);
						delayPlay(DELAY);
						playbackRequested = true;
					} else {
						setDeviceMode(2, 0);
						delayPlay(DELAY);
						playbackRequested = true;
					}
				} else if (device.activeDeviceMode == 0) {
					if(lastPlaybackFragment.equalsIgnoreCase("SBConnect.SDPlaybackFragment")) {
						if(modeAvailable[0]) {
							setDeviceMode(1, 0);
							delayPlay(DELAY);
							playbackRequested = true;
						} else {
							setDeviceMode(2, 0);
							delayPlay(DELAY);
							playbackRequested = true;
						}
					} else if(lastPlaybackFragment.equalsIgnoreCase("SBConnect.USBPlaybackFragment")) {
						if(modeAvailable[1]) {
							setDeviceMode(2, 0);
							delayPlay(DELAY);
							playbackRequested = true;
						} else {
							setDeviceMode(1, 0);
							delayPlay(0);
							playbackRequested = true;
						}
					} else if(modeAvailable[0]) {
						setDeviceMode(1, 0);
						delayPlay(DELAY);
						playbackRequested = true;
					} else {
						setDeviceMode(2, 0);
						delayPlay(DELAY);
						playbackRequested = true;
					}
				} else if (device.activeDeviceMode == 5) {
					setDeviceMode(1, 0);
					delayPlay(DELAY);
					playbackRequested = true;
				} else if (device.activeDeviceMode == 10||device.activeDeviceMode == 9) {
					if(lastPlaybackFragment.equalsIgnoreCase("SBConnect.SDPlaybackFragment")) {
						if(modeAvailable[0]) {
							setDeviceMode(1, 0);
							delayPlay(DELAY);
							playbackRequested = true;
						} else {
							setDeviceMode(2, 0);
							delayPlay(DELAY);
							playbackRequested = true;
						}
					} else if(lastPlaybackFragment.equalsIgnoreCase("SBConnect.USBPlaybackFragment")) {
						if(modeAvailable[1]) {
							setDeviceMode(2, 0);
							delayPlay(DELAY);
							playbackRequested = true;
						} else {
							setDeviceMode(1, 0);
							delayPlay(DELAY);
							playbackRequested = true;
						}
					} else if(modeAvailable[0]) {
						setDeviceMode(1, 0);
						delayPlay(DELAY);
						playbackRequested = true;
					} else {
						setDeviceMode(2, 0);
						delayPlay(DELAY);
						playbackRequested = true;
					}
				}
		    }
		}
	}

	/**
	 * Opens a dialog that cannot be cancelled by back or outside taps. The message depends on the
	 * mode: mode 1 uses mp3_no_songs for isEbtM1OrOutlier devices and sd_no_songs otherwise, mode
	 * 2 uses usb_no_songs, and other modes show no message. It then deletes the history entry of
	 * the last card passed to playRecentItem and rebuilds the grid so that card disappears.
	 */
	private void showNoSongsDialog() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		    builder.setTitle(getResources().getString(R.string.recent_song_not_found));
		    if (device.activeDeviceMode == 1) {
				if (DeviceUtils.isEbtM1OrOutlier(device.name)) {
		    		builder.setMessage(getResources().getString(R.string.mp3_no_songs));
				} else {
	        	    builder.setMessage(getResources().getString(R.string.sd_no_songs));	
				}
			} else if(device.activeDeviceMode == 2) {
			        builder.setMessage(getResources().getString(R.string.usb_no_songs));
			}
			builder.setCancelable(false);
		    builder.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int whichButton){
		        dialog.dismiss();
		    }});

	        alertDialog = builder.create();

	        if (!alertDialog.isShowing()) {
		        alertDialog.show();
	        }

	        // historyId still holds the id from the last playRecentItem call, so the entry removed
	        // is the card that was just tapped.
	        MusicHistoryManager.removeItem(getActivity(), historyId);
	        updateLayout();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks the stored sources from index sourceCount down to 1, collecting ids that listContains
	 * does not report as already present, until SbxCardsManager.maxCards are held. If slots 4 to 1
	 * hold x, y, x, z and the cap allows it, the list is x, y, z and the result is 3. Any
	 * exception gives 0.
	 */
	private int countLastUsedSources() {

		try {
			int sourceCount = PreferencesUtils.getSourceCount(getActivity());
			ArrayList<String> mLastUsedSourceArray = new ArrayList<String>();
			for(int i=sourceCount;i>=1;i--) {
				String modeId = PreferencesUtils.getLastSource(getActivity(), i);
				if (!SbxCardsManager.listContains(mLastUsedSourceArray,modeId)
						&& mLastUsedSourceArray.size() < SbxCardsManager.maxCards) {
					mLastUsedSourceArray.add(modeId);
				}
			}
			Log.d(LOG_TAG, " mLastUsedSourceArray size : "+mLastUsedSourceArray.size());

			return mLastUsedSourceArray.size();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	
	/**
	 * Searches the activity's view hierarchy, so it is called from onActivityCreated, after
	 * onCreateView has produced the fragment layout.
	 */
	public void findRecyclerView() {
		recyclerView = (RecyclerView) getActivity().findViewById(R.id.recycler_view);
	}

	/**
	 * Finds the grid, registers the receiver and reads the last mode. For isKatanaOrEdge devices
	 * it also opens the profile database and starts the profile manager. The grid itself is first
	 * filled by updateLayout in onResume.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(LOG_TAG, "onActivityCreated");
		findRecyclerView();
		prepareViews();
		registerStatusReceiver();
		lastPlaybackFragment = PreferencesUtils.getLastMode(context);
        protocolMgr = new CtProtocolMgr();
        bluzSocket = new BluzSocket(context, protocolMgr);
		if(DeviceUtils.isKatanaOrEdge(device.name)) {
			sqliteDatabase = SqliteDatabaseAvenger.getInstance();
            profileDbHelper = new SbxSoundExpProfileDBHelper(getActivity(), sqliteDatabase);
            profileDbHelper.open();
            sqliteDatabase.seedDefaultProfiles(getActivity(), profileDbHelper);
            soundExpProfileManager = SbxSoundExpProfileManager.getInstance(deviceManager,
                    SbxApplication.getAppContext(), profileDbHelper);
            soundExpProfileManager.resume();   
            soundExpProfiles = new ArrayList<SbxSoundExpProfile>();
		}
	}

	public void prepareViews() {
		
	}

	/**
	 * Resolves the device manager and current device once here. onResume repeats this, so a device
	 * change while paused is picked up. The name checks that follow expect getCurrentDevice to
	 * return a device.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();

		deviceManager = AppServices.getInstance().getDeviceManager();
		device = deviceManager.getCurrentDevice();
		musicFolderHelper = new MusicFolderHelper(getActivity(), deviceManager, device);
	    onMusicManagerReadyListener = new MusicListHelperAvenger.OnMusicManagerReady() {
	        @Override
	        public void onMusicManagerReady(boolean result) {
	        }
	    };

		connectionManager = SbxConnectionManager.getInstance(getContext());
		
		// For isSonicCarrier devices, discovery starts only on Wi-Fi. The source reset is posted
		// at once if discovery is already running, and otherwise after 2000 ms.
		if(DeviceUtils.isSonicCarrier(device.name)) {
		    if (Utils.isWifiConnected(getContext())) {
	            try {
	                    connectionManager.startLibreDiscovery(this, false);
	                    connectionRegistered = true;
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
		    if (connectionManager != null) {
				if (connectionManager.isLibreDiscovering()) {
					delayResetSource(0);
				} else {
					delayResetSource(DELAY * 2);
				}
			}
		}
		
		recentFragmentManager = RecentFragmentManager.getInstance(getContext());
        recentFragmentManager.setListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to its
		// container.
		View rootView = inflater.inflate(R.layout.fragment_recent, container, false);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(LOG_TAG, "onDestroy");
	}

	/**
	 * Unregisters the receiver that onResume registered. It trims this device's history to 50
	 * entries, passing the name wrapped in single quotes, and stops discovery for isSonicCarrier
	 * devices.
	 */
	@Override
	public void onPause() {
	    super.onPause();
		Log.d(LOG_TAG, "onPause");
		unregisterStatusReceiver();
		MusicHistoryManager.cleanupOldItems("'"+device.name+"'",
				context,
				50);
		clearListAnimation();
		if(DeviceUtils.isSonicCarrier(device.name)) {
    		try {
                    connectionManager.stopLibreDiscovery(this);
                    connectionRegistered = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}

	/**
	 * Re-reads the manager, device and connection manager, then re-registers the receiver; the
	 * receiverRegistered flag keeps this from doubling the registration made in onActivityCreated.
	 * isKatanaOrEdge devices ask for availability, and then the grid is rebuilt from the local
	 * flags.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.d(LOG_TAG, "onResume");
		deviceManager = AppServices.getInstance().getDeviceManager();
		device = deviceManager.getCurrentDevice();
		connectionManager = SbxConnectionManager.getInstance(getContext());
		musicFolderHelper = new MusicFolderHelper(getActivity(), deviceManager, device);
		registerStatusReceiver();
		
		if(DeviceUtils.isKatanaOrEdge(device.name) && deviceManager != null) {
			Log.d(LOG_TAG, "getDeviceModeAvalability");
			deviceManager.getRemoteManager().getDeviceModeAvailability();
		}
		refreshModeAvailability();
		updateLayout();

		// Catches Throwable so an analytics failure cannot stop onResume before the discovery
		// steps below.
		try {
			AnalyticsUtils.sendScreenUsage((SbxApplication) getActivity().getApplicationContext(),
					"Dashboard");
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
		if(DeviceUtils.isSonicCarrier(device.name) && Utils.isWifiConnected(getContext())) {
            try {
                connectionManager.startLibreDiscovery(this, false);
                connectionRegistered = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
		// When discovery is running on an isSonicCarrier device, MusicFolderHelper.getUI is called
		// with uiPlay.
		if(DeviceUtils.isSonicCarrier(device.name) && connectionManager.isLibreDiscovering()) {
			MusicFolderHelper.getUI(MusicFolderHelper.uiPlay);
		}
	}

	/**
	 * The flag makes repeated calls from onActivityCreated and onResume register the receiver
	 * once. The action list must match the branches in statusReceiver.onReceive.
	 */
	private void registerStatusReceiver() {
		if (!receiverRegistered) {
			IntentFilter f = new IntentFilter();
			f.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_ENABLE");
			f.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected");
			f.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");
			f.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE");
			f.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
			f.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_ERROR");
			f.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE_AVAILABILITY");
			getActivity().registerReceiver(statusReceiver, f);
		}
		receiverRegistered = true;
	}

	/**
	 * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
	 * registered, so the flag guards the call.
	 */
	private void unregisterStatusReceiver() {
		if (receiverRegistered) {
			getActivity().unregisterReceiver(statusReceiver);
		}
		receiverRegistered = false;
	}

	public void clearListAnimation() {

		if (recyclerView != null) {
			recyclerView.clearAnimation();
		}
	}

	/**
	 * Reloads the data and redraws through the existing adapter, keeping the layout manager and
	 * adapter in place unlike updateLayout.
	 */
	public void refreshUI() {
		reloadRecentItems();
		Log.d(LOG_TAG, "[refreshUI]");
		if(adapter != null) {
			adapter.notifyDataSetChanged();
			Log.d(LOG_TAG, "notifyDataSetChanged");
		}
	}


	/**
	 * Only a collapse triggers a refresh; expanding the panel leaves the list as it is.
	 */
	@Override
    public void onPanelCollapsed(boolean isPanelCollapsed) {
	    Log.d(LOG_TAG, "isPanelCollapsed "+isPanelCollapsed);
        if(isPanelCollapsed) {
            Log.d(LOG_TAG, "panel is collapsed, refreshUI()");
            refreshUI();
        }
    }

    /**
     * No action is taken on this callback.
     */
    @Override
    public void onFailure() {
    }


	 /**
	  * Holds no list of its own. Every call reads the outer recentItems, so replacing that field
	  * and calling notifyDataSetChanged is enough to show new data.
	  */
	 public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	        private Context context;
	        public RecyclerViewAdapter(Context context) {
	         this.context = context;
	        }
	        /**
	         * Returns the card's type code, which the span lookup and onCreateViewHolder also use.
	         * A failed lookup returns 0, the music-header type.
	         */
	        @Override
	        public int getItemViewType(int position) {
	        	synchronized (SbxCardsManager.Recent.items) {
		        	int viewType;
		        	try {
		        		viewType = recentItems.get(position).getType();
		        	}catch (Exception e) {
		        		e.printStackTrace();
		        		viewType = 0;
		        	}
		        	return viewType;
	        	}
	        }


	        /**
	         * Type 0 inflates the music header, 6 the profile header, 2 the sources header and 4
	         * the empty-music message. All header types use full-row spans in the grid.
	         */
	        @Override
	        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	        	RecyclerView.ViewHolder viewHolder = null;
	        	View itemView = null;

	        	// 1: music, 3: source, 5: shuffle, 7: profile card
	        	if(viewType == 1 || viewType == 3
	        	        || viewType == 7 || viewType == 5) {
	        		itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_card_item, parent, false);
	        		viewHolder = new recentViewHolderItem(itemView);
	        	} else if(viewType == 0) {
	        		itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_card_header_music, parent, false);
	        		viewHolder = new recentViewHolderHeaderMusic(itemView);
	        	} else if(viewType == 6) {
	        		itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_card_header_blasterx, parent, false);
	        		viewHolder = new recentViewHolderHeaderBlasterX(itemView);
	        	} else if(viewType == 2) {
	        		itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_card_header_source, parent, false);
	        		viewHolder = new recentViewHolderHeaderSources(itemView);
	        	} else if(viewType == 4) {
	        		itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recent_music_not_available, parent, false);
	        		viewHolder = new recentViewHolderHeaderMusicDummy(itemView);
	        	}

	        	return viewHolder;
	        }

	        @Override
	        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
	        	super.onViewAttachedToWindow(holder);
	        }

	        /**
	         * Reports 0 when recentItems is still null, because the exception is caught and result
	         * keeps its initial value.
	         */
	        @Override
	        public int getItemCount() {
	        	synchronized (SbxCardsManager.Recent.items) {
		        	int result = 0;
		        	try {
		        	    result = recentItems.size();
		        	}catch (Exception e) {
		        		e.printStackTrace();
		        	}
		        	return result;
	        	}
	        }

	        @Override
	        public long getItemId(int position) {
	            return super.getItemId(position);
	        }

	        /**
	         * Fills the holder according to its class, under the card lock. Any exception while
	         * binding is printed and the holder keeps whatever it showed before.
	         */
	        @Override
	        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
	        	synchronized (SbxCardsManager.Recent.items) {
		        	try {

		        		if (holder instanceof recentViewHolderHeaderMusic) {
		        			((recentViewHolderHeaderMusic) holder).titleView.setText(getResources().getText(R.string.recent_music_header));
		        			((recentViewHolderHeaderMusic) holder).subtitleView.setText(getResources().getText(R.string.recent_music_subtitle));

		        		} else if(holder instanceof recentViewHolderItem) {
		        		    ((recentViewHolderItem)holder).nameView
		                    .setText(recentItems.get(position).getTitle());
                    Log.d(LOG_TAG, "artist : " + recentItems.get(position).getArtist().toString());
                    // A urlPath containing "card_" marks a source card, whose artist line is
                    // hidden. For other cards, an artist that is empty or contains "null" is shown
                    // as unknown_artist.
                    if (recentItems.get(position).getUrlPath().contains("card_")) {
                        ((recentViewHolderItem) holder).artistView
                                .setVisibility(View.INVISIBLE);
                    } else {
                        if (recentItems.get(position).getArtist().toString()
                                .equalsIgnoreCase("")
                                || recentItems.get(position).getArtist().isEmpty()
                                || recentItems.get(position).getArtist().toString()
                                        .contains("null")) {
                            ((recentViewHolderItem) holder).artistView
                                    .setText(getString(R.string.unknown_artist));
                        } else {
                            ((recentViewHolderItem)holder).artistView.setText(recentItems.get(position).getArtist());
                        }
                        ((recentViewHolderItem)holder).artistView
                                .setVisibility(View.VISIBLE);
                    }
		        		    
		        			((recentViewHolderItem)holder).albumArtView.setImageResource(recentItems.get(position).getAlbumArtRes());
		        			((recentViewHolderItem)holder).alphabetView.setText(recentItems.get(position).getAlphabet());
		        			// State 1 shows the card at full opacity, 2 hides it but keeps its
		        			// cell, 3 shows it dimmed to 0.2 alpha, and 4 removes it from layout.
		        			// Any other state leaves the visibility the recycled holder had.
		        			switch(recentItems.get(position).getState()) {
		        			case 1:
		        				((recentViewHolderItem)holder).cardView.setVisibility(View.VISIBLE);
		        				((recentViewHolderItem)holder).cardView.setAlpha(1);
		        			break;
		        			case 2:
								((recentViewHolderItem) holder).cardView
										.setVisibility(View.INVISIBLE);
		        			break;
		        			case 3:
		        				((recentViewHolderItem)holder).cardView.setVisibility(View.VISIBLE);
		        				((recentViewHolderItem)holder).cardView.setAlpha((float) 0.2);
		        			break;
		        			case 4:
		        				((recentViewHolderItem)holder).cardView.setVisibility(View.GONE);
		        			break;
		        			}

		        			
		        			// A source icon resource of 0 means no icon, so the view is hidden
		        			// instead of loading resource 0.
		        			if(recentItems.get(position).getSourceIconRes() == 0) {
                                ((recentViewHolderItem)holder).sourceIconView.setVisibility(View.INVISIBLE);
                                Log.d(LOG_TAG, "sourceIcon RecentFragment "+recentItems.get(position).getSourceIconRes());
                            } else {
                                ((recentViewHolderItem)holder).sourceIconView
                                        .setImageResource(recentItems.get(position).getSourceIconRes());
                                ((recentViewHolderItem)holder).sourceIconView.setVisibility(View.VISIBLE);
                            }

                            // The shuffle card's subtitle and icon follow the current mode. Mode 1
                            // shows storage_mp3 with icon 15 for isEbtM1OrOutlier devices, and
                            // sd_music with icon 0 otherwise; mode 2 shows usb_playback with icon
                            // 1. In other modes the label comes from the last fragment and a fresh
                            // availability read. For example, an isSonicCarrier device with the SD
                            // tag and flags 1 to 4 all false shows usb_playback.
                            if(recentItems.get(position).getType() == 5) {
                                ((recentViewHolderItem)holder).shuffleIconView.setVisibility(View.VISIBLE);
                                ((recentViewHolderItem)holder).shuffleIconView.setImageResource(R.drawable.btn_shuffle_all);
                                // Binding this card also refreshes the fragment-wide
                                // lastPlaybackFragment that shuffleAll reads.
                                lastPlaybackFragment = PreferencesUtils.getLastMode(RecentFragment.this.context);
                                if(device != null) {
                                    if (device.activeDeviceMode == 1) {
                                        if(DeviceUtils.isEbtM1OrOutlier(device.name)) {
                                        	((recentViewHolderItem)holder).artistView.setText(getResources().getString(R.string.storage_mp3));
                                        	((recentViewHolderItem)holder).sourceIconView.setImageResource(SbxCardsManager.Recent.sourceIconResIds[15]);
                                        } else {
                                        	((recentViewHolderItem)holder).artistView.setText(getResources().getString(R.string.sd_music));
                                        	((recentViewHolderItem)holder).sourceIconView.setImageResource(SbxCardsManager.Recent.sourceIconResIds[0]);
                                        }
                                    } else if (device.activeDeviceMode == 2) {
                                        ((recentViewHolderItem)holder).artistView.setText(getResources().getString(R.string.usb_playback));
                                        ((recentViewHolderItem)holder).sourceIconView.setImageResource(SbxCardsManager.Recent.sourceIconResIds[1]);

                                    } else {
                                    	refreshModeAvailability();
                                        if(DeviceUtils.isIroarGo(device.name)) {
                                            if(lastPlaybackFragment.equalsIgnoreCase("SBConnect.SDPlaybackFragment")) {
                                                if(modeAvailable[0]) {
                                                    ((recentViewHolderItem)holder).artistView.setText(getResources().getString(R.string.sd_music));
                                                    ((recentViewHolderItem)holder).sourceIconView.setImageResource(SbxCardsManager.Recent.sourceIconResIds[0]);

                                                } else {
                                                    ((recentViewHolderItem)holder).artistView.setText(getResources().getString(R.string.usb_playback));
                                                    ((recentViewHolderItem)holder).sourceIconView.setImageResource(SbxCardsManager.Recent.sourceIconResIds[1]);
                                                }
                                            } else if(lastPlaybackFragment.equalsIgnoreCase("SBConnect.USBPlaybackFragment")) {
                                                if(modeAvailable[1]) {
                                                    ((recentViewHolderItem)holder).artistView.setText(getResources().getString(R.string.usb_playback));
                                                    ((recentViewHolderItem)holder).sourceIconView.setImageResource(SbxCardsManager.Recent.sourceIconResIds[1]);
                                                } else {
                                                    ((recentViewHolderItem)holder).artistView.setText(getResources().getString(R.string.sd_music));
                                                    ((recentViewHolderItem)holder).sourceIconView.setImageResource(SbxCardsManager.Recent.sourceIconResIds[0]);
                                                }
                                            }
                                        } else if(DeviceUtils.isMuvo2(device.name)) {
                                            if(modeAvailable[0]) {
                                                ((recentViewHolderItem)holder).artistView.setText(getResources().getString(R.string.sd_music));
                                                ((recentViewHolderItem)holder).sourceIconView.setImageResource(SbxCardsManager.Recent.sourceIconResIds[0]);
                                            }
                                        } else if(DeviceUtils.isChrono(device.name)) {
                                            if(modeAvailable[0]) {
                                                ((recentViewHolderItem)holder).artistView.setText(getResources().getString(R.string.sd_music));
                                                ((recentViewHolderItem)holder).sourceIconView.setImageResource(SbxCardsManager.Recent.sourceIconResIds[0]);
                                            }
                                        }  else if(DeviceUtils.isEbtM1OrOutlier(device.name)) {
                                            if(modeAvailable[0] || lastPlaybackFragment.
                                            		equalsIgnoreCase("SBConnect.SDPlaybackFragment")) {
                                            		((recentViewHolderItem)holder).artistView.setText(getResources().getString(R.string.storage_mp3));
                                                	((recentViewHolderItem)holder).sourceIconView.setImageResource(SbxCardsManager.Recent.sourceIconResIds[15]);
                                                }
                                        }  else if(DeviceUtils.isSonicCarrier(device.name)) {
                                            if(lastPlaybackFragment.equalsIgnoreCase("SBConnect.SDPlaybackFragment")) {
                                               if(modeAvailable[1] || modeAvailable[2] || modeAvailable[3] || modeAvailable[4]) {
                                                   ((recentViewHolderItem)holder).artistView.setText(getResources().getString(R.string.sd_music));
                                                   ((recentViewHolderItem)holder).sourceIconView.setImageResource(SbxCardsManager.Recent.sourceIconResIds[0]);
                                               } else {
                                                   ((recentViewHolderItem)holder).artistView.setText(getResources().getString(R.string.usb_playback));
                                                   ((recentViewHolderItem)holder).sourceIconView.setImageResource(SbxCardsManager.Recent.sourceIconResIds[1]);
                                               }
                                            } else if(lastPlaybackFragment.equalsIgnoreCase("SBConnect.USBPlaybackFragment")) {
                                                if(modeAvailable[14] || modeAvailable[15]) {
                                                   ((recentViewHolderItem)holder).artistView.setText(getResources().getString(R.string.usb_playback));
                                                   ((recentViewHolderItem)holder).sourceIconView.setImageResource(SbxCardsManager.Recent.sourceIconResIds[1]);
                                               } else {
                                                   ((recentViewHolderItem)holder).artistView.setText(getResources().getString(R.string.sd_music));
                                                   ((recentViewHolderItem)holder).sourceIconView.setImageResource(SbxCardsManager.Recent.sourceIconResIds[0]);
                                               }
                                            }
                                        } else if (DeviceUtils.isKatanaOrEdge(device.name)) {
                                            if(lastPlaybackFragment.equalsIgnoreCase("SBConnect.USBPlaybackFragment")) {
                                                if(modeAvailable[14] || modeAvailable[15]) {
                                                    ((recentViewHolderItem)holder).artistView.setText(getResources().getString(R.string.usb_playback));
                                                    ((recentViewHolderItem)holder).sourceIconView.setImageResource(SbxCardsManager.Recent.sourceIconResIds[1]);
                                                } else {
                                                    ((recentViewHolderItem)holder).artistView.setText(getResources().getString(R.string.sd_music));
                                                    ((recentViewHolderItem)holder).sourceIconView.setImageResource(SbxCardsManager.Recent.sourceIconResIds[0]);
                                                }
                                            }
                                        } else {
                                        	// Reached only for families not tested above, and only
                                        	// while the remote is disconnected; then
                                        	// storageMp3Supported from the last connection selects
                                        	// the storage_mp3 label.
                                        	if (deviceManager != null && !deviceManager.isRemoteConnected()) {
	                                            if (storageMp3Supported) {//if any device is connected before storage mp3 is available for recent search
	                                            	((recentViewHolderItem)holder).artistView.setText(getResources().getString(R.string.storage_mp3));
	                                            	((recentViewHolderItem)holder).sourceIconView.setImageResource(SbxCardsManager.Recent.sourceIconResIds[15]);
	                                            }
                                        	}
                                        }
                                    }
                                }
                            } else if(recentItems.get(position).getType() == 7) {
                                ((recentViewHolderItem)holder).shuffleIconView.setVisibility(View.INVISIBLE);
                                ((recentViewHolderItem)holder).artistView.setVisibility(View.INVISIBLE);
                            } else{
		        				// Only isChrono radio cards use the shuffle icon slot, showing
		        				// source icon 13; every other non-shuffle card hides it.
		        				if(DeviceUtils.isChrono(device.name)) {
                                    if(recentItems.get(position).getSource() == DeviceSourceDefinition.MODES.RADIO.getValue()) {
                                        ((recentViewHolderItem)holder).shuffleIconView.setVisibility(View.VISIBLE);
                                        ((recentViewHolderItem)holder).shuffleIconView.setImageResource(SbxCardsManager.Recent.sourceIconResIds[13]);
                                    } else {
                                        ((recentViewHolderItem)holder).shuffleIconView.setVisibility(View.INVISIBLE);
                                    }
                                } else {
                                    ((recentViewHolderItem)holder).shuffleIconView.setVisibility(View.INVISIBLE);
                                }
                            }
		        		} else if (holder instanceof recentViewHolderHeaderSources) {
		        			((recentViewHolderHeaderSources) holder).titleView.setText(getResources().getText(R.string.recent_sources_header));
		        			((recentViewHolderHeaderSources) holder).subtitleView.setText(getResources().getText(R.string.recent_sources_subtitle));

		        			// For isSonicCarrier devices the more link appears only when at least
		        			// 6 distinct recent sources are stored. Its click opens SourceFragment
		        			// only while the remote is connected.
		        			if(DeviceUtils.isSonicCarrier(device.name)) {
		        				if(countLastUsedSources() < 6) {
                                    ((recentViewHolderHeaderSources) holder).moreView.setVisibility(View.INVISIBLE);
                                } else {
                                    ((recentViewHolderHeaderSources) holder).moreView.setVisibility(View.VISIBLE);
                                }

                                ((recentViewHolderHeaderSources) holder).moreView.setOnClickListener(new View.OnClickListener() {

         							@Override
         							public void onClick(View v) {
         								Log.d(LOG_TAG, " more source clicked ");
         								if (deviceManager.isRemoteConnected()) {
         									
         									MainActivity.showFragment(getActivity(), R.id.main_container, new SourceFragment(), 
         										    SourceFragment.class.getName(), R.string.nav_source);
         									MainActivity.closeDrawer(getActivity());
         								} else {
         									MainActivity.showNotConnected(getActivity());
         								}
         							}
         		        			
         		        		});
		        				
		        			} else if(DeviceUtils.isIroarGo(device.name)||DeviceUtils.isMuvo2(device.name)||DeviceUtils.isChrono(device.name)||DeviceUtils.isKatanaOrEdge(device.name) ||
		        					DeviceUtils.isEbtM1OrOutlier(device.name)) {
		        				((recentViewHolderHeaderSources) holder).moreView.setVisibility(View.GONE);
		        			} else { 
		        				((recentViewHolderHeaderSources) holder).moreView.setVisibility(View.GONE);
		        			}

		        		} else if (holder instanceof recentViewHolderHeaderBlasterX) {
		        			((recentViewHolderHeaderBlasterX) holder).titleView.setText(getResources().getText(R.string.blasterx_experience));
		        			((recentViewHolderHeaderBlasterX) holder).subtitleView.setText(getResources().getText(R.string.blasterx_subtitle));

		        			// isKatanaOrEdge devices always show the more link, which opens the
		        			// profile screen. The four listed families hide it. Any other family
		        			// shows it, but its click opens the screen only while the remote is
		        			// not connected.
		        			if(DeviceUtils.isKatanaOrEdge(device.name)) {
		        				((recentViewHolderHeaderBlasterX) holder).moreView.setVisibility(View.VISIBLE);

		        				((recentViewHolderHeaderBlasterX) holder).moreView.setOnClickListener(new View.OnClickListener() {

             							@Override
             							public void onClick(View v) {
             								Log.d(LOG_TAG, " more blasterx clicked ");
             								MainActivity.openBlasterXFragment(getActivity(), R.id.main_container);
         									MainActivity.closeDrawer(getActivity());
             							}

             		        			});
		        			} else if(DeviceUtils.isIroarGo(device.name) || DeviceUtils.isMuvo2(device.name) ||
		        					DeviceUtils.isChrono(device.name) || DeviceUtils.isEbtM1OrOutlier(device.name)) {
		        				((recentViewHolderHeaderBlasterX) holder).moreView.setVisibility(View.GONE);
		        			} else {
		        				((recentViewHolderHeaderBlasterX) holder).moreView.setVisibility(View.VISIBLE);
		        				((recentViewHolderHeaderBlasterX) holder).moreView.setOnClickListener(new View.OnClickListener() {

             							@Override
             							public void onClick(View v) {

             							    if (!deviceManager.isRemoteConnected()) {
             									MainActivity.openBlasterXFragment(getActivity(), R.id.main_container);
             									MainActivity.closeDrawer(getActivity());
             								}
             							}

             		        			});
		        			}
		        		} else if (holder instanceof recentViewHolderHeaderMusicDummy) {
		        			// The empty-music card's title selects its text: "OFFLINE" asks to
		        			// connect, "NOSOURCE" asks to insert storage. Any other title leaves
		        			// the existing text.
		        			if(recentItems.get(position).getTitle().equalsIgnoreCase("OFFLINE")) {
		        				((recentViewHolderHeaderMusicDummy) holder).emptyText.setText(getResources().getText(R.string.connect_to_speaker));
		        			} else if(recentItems.get(position).getTitle().equalsIgnoreCase("NOSOURCE")) {
		        				((recentViewHolderHeaderMusicDummy) holder).emptyText.setText(getResources().getText(R.string.no_music_insert_usb_or_sd));
		        			}
		        		} 

		        	} catch (Exception e) {
		        		e.printStackTrace();
		        	}

	        	}
	        }

	    }

		/**
		 * Holds the single text view of the empty-music card.
		 */
		public class recentViewHolderHeaderMusicDummy extends RecyclerView.ViewHolder {
			TextView emptyText;

			public recentViewHolderHeaderMusicDummy(View view) {
				super(view);

				emptyText = (TextView) view.findViewById(R.id.musicSource_Empty);
			}

		}

		/**
		 * Holds the profile header's title, subtitle and more link, which onBindViewHolder fills.
		 */
		public class recentViewHolderHeaderBlasterX extends RecyclerView.ViewHolder {
			TextView titleView;
			TextView subtitleView;
			TextView moreView;

			public recentViewHolderHeaderBlasterX(View view) {
				super(view);

				titleView = (TextView) view.findViewById(R.id.tvBlasterxHeader);
				subtitleView = (TextView) view.findViewById(R.id.tvBlasterxsub);
				moreView = (TextView) view.findViewById(R.id.tvBlasterxMore);
			}

		}

		/**
		 * Holds the sources header's title, subtitle and more link, which onBindViewHolder fills.
		 */
		public class recentViewHolderHeaderSources extends RecyclerView.ViewHolder {
			TextView titleView;
			TextView subtitleView;
			TextView moreView;

			public recentViewHolderHeaderSources(View view) {
				super(view);

				titleView = (TextView) view.findViewById(R.id.tvSources);
				subtitleView = (TextView) view.findViewById(R.id.tvSourcesSub);
				moreView = (TextView) view.findViewById(R.id.tvMoreSource);
			}

		}

		public class recentViewHolderHeaderMusic extends RecyclerView.ViewHolder {
			TextView titleView;
			TextView subtitleView;

			public recentViewHolderHeaderMusic(View view) {
				super(view);

				titleView = (TextView) view.findViewById(R.id.tvMusicHeader);
				subtitleView = (TextView) view.findViewById(R.id.tvMusicsub);
			}

		}

		/**
		 * Used for card types 1, 3, 5 and 7. The whole item view is the click target, so one
		 * onClick handles every card kind.
		 */
		public class recentViewHolderItem extends RecyclerView.ViewHolder implements View.OnClickListener {
			public TextView nameView;
			public TextView artistView;
			public TextView alphabetView;
			public ImageView albumArtView;
			public ImageView sourceIconView;
			public ImageView shuffleIconView;
			public View cardView;
			
			public recentViewHolderItem(View view) {
				super(view);
				view.setOnClickListener(this);
				
				nameView = (TextView) view.findViewById(R.id.music_name);
				artistView = (TextView) view.findViewById(R.id.music_artist);
				alphabetView = (TextView) view.findViewById(R.id.music_alphabet);
				albumArtView = (ImageView) view.findViewById(R.id.music_album_art);
				sourceIconView = (ImageView) view.findViewById(R.id.music_source_icon);
				shuffleIconView = (ImageView) view.findViewById(R.id.music_shuffle_icon);
				cardView = view.findViewById(R.id.card_view_recent);
			}

			/**
			 * Looks the card up by getPosition under the card lock. When disconnected it shows the
			 * not-connected notice. In modes 13 and 21 it only broadcasts REFRESH_ERROR with error
			 * 1. Otherwise the card type selects the action.
			 */
			@Override
			public void onClick(View v) {
				synchronized (SbxCardsManager.Recent.items) {
					try {
						if (deviceManager != null) {
						    if(deviceManager.isRemoteConnected()) {
						        // in device modes 13 and 21 a card click only reports an error
                                if (device.activeDeviceMode != 13 && device.activeDeviceMode != 21) {
                                    switch (recentItems.get(getPosition()).getType()) {
                                    case 1:
                                        Log.d(LOG_TAG,
                                                "VIEW_CARD_MUSIC title = "
                                                        + recentItems.get(
                                                                getPosition()).getTitle());
                                        // On isChrono devices a dimmed (state 3) shuffle card only
                                        // records shuffleMode and starts nothing. Other devices
                                        // start shuffleAll for any card titled recent_shuffle_all.
                                        if (DeviceUtils.isChrono(device.name)) {
                                            if (recentItems.get(getPosition()).getTitle()
                                                    .equalsIgnoreCase(getResources()
                                                            .getString(R.string.recent_shuffle_all))) {

                                                if (recentItems.get(getPosition()).getState() == 3) {
                                                    shuffleMode = recentItems.get(getPosition())
                                                            .getAlbumArtRes();
                                                    Log.d(LOG_TAG, "Shuffle is dim");
                                                } else {
                                                    shuffleMode = recentItems.get(getPosition())
                                                            .getAlbumArtRes();
                                                    shuffleAll();
                                                }

                                            } else {
                                                playRecentItem(getPosition());
                                                musicPlaybackStarted = true;
                                            }
                                        } else if (recentItems.get(getPosition()).getTitle()
                                                .equalsIgnoreCase(getResources().getString(
                                                        R.string.recent_shuffle_all))) {
                                            shuffleMode = recentItems.get(getPosition())
                                                    .getAlbumArtRes();
                                            shuffleAll();
                                        } else {
                                            playRecentItem(getPosition());
                                            musicPlaybackStarted = true;
                                        }
                                        break;
                                    case 3:
                                        selectSource(getPosition());
                                        break;
                                    // Type 5 starts shuffleAll without updating shuffleMode, so
                                    // the value saved from the last music or shuffle card is used.
                                    case 5:
                                        shuffleAll();
                                        break;
                                    // soundExpProfileManager is created only for isKatanaOrEdge
                                    // devices, in onActivityCreated and on connect. The card's
                                    // urlPath names the profile to activate.
                                    case 7:
                                        Log.d(LOG_TAG,"profile clicked = "+recentItems.get(getPosition()).getUrlPath().toString());
                                        soundExpProfileManager.executeOperation(SbxSoundExpProfile.Operation.ACTIVATE,
                                                recentItems.get(getPosition()).getUrlPath().toString());
                                        break;
                                    default:
                                        break;
                                    }
                                } else {
                                    deviceManager.sendActionWithExtra(
                                            "com.fennolor.logic.sbxapplogic.action.REFRESH_ERROR",
                                            BluzRemoteManager.EXTRA_ERROR,
                                            1);
                                }
						    }else {
								MainActivity.showNotConnected(getActivity());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}

}
