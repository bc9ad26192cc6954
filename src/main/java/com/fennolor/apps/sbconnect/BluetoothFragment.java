/*
 * Runs a now-playing screen for the connected speaker. It turns button presses and volume-bar
 * drags into remote-manager commands, and it refreshes its views from the device's state and from
 * LocalMusicManager's static track fields. onResume binds the layout views and the activity's
 * mini-player views, attaches the listeners, registers a broadcast receiver and pulls in the
 * current volume, roar, metadata and button states. onPause undoes the receiver registration and
 * the mini-player binding. While the fragment is resumed, broadcasts from the device logic call
 * the same update methods, so the screen follows the device without polling. Many choices branch
 * on the device name through DeviceUtils: the volume range, the analytics percentage, and whether
 * track keys drive the phone's player or send a hardware button code.
 */
package com.fennolor.apps.sbconnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennolor.lib.protocolmgr.definitions.HardwareButton;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.LocalMusicManager;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.effectdata.SoundProfileEffectData;

public class BluetoothFragment extends Fragment implements AudioManager.OnAudioFocusChangeListener {

	/**
	 * Views from this fragment's layout, looked up again in bindViews on every resume; some of
	 * them only get a fixed state there and are not changed afterwards.
	 */
	LinearLayout musicInfoLayout;
	ImageButton recordingButton;
	ImageButton sbxEffectButton;
	ImageButton roarButton;
	ImageButton previousButton;
	ImageButton nextButton;
	ImageButton playPauseButton;
	ImageButton volumeDownButton;
	ImageButton volumeUpButton;
	ImageButton shuffleButton;
	ImageButton loopButton;
	SeekBar volumeSeekBar;
	TextView infoLine2;
	TextView infoLine3;
	TextView infoLine1;
	TextView alphabetText;
	ProgressBar locationProgressBar;
	TextView sourceText;
	ImageView albumArtView;
	
	/**
	 * Fetched from AppServices in onActivityCreated and again in onResume. bindViews and the
	 * update methods dereference device without a null check, so they depend on onActivityCreated
	 * having set it.
	 */
	private SbxDeviceManager deviceManager = null;
	private SbxDevice device = null;
	/**
	 * Keeps stateReceiver from being registered twice, or unregistered when it is not registered;
	 * in the second case unregisterReceiver would throw IllegalArgumentException.
	 */
	private boolean receiverRegistered = false;
	/**
	 * The mini-player views belong to the activity layout, not this fragment's view. They are
	 * found through getActivity() in bindMiniPlayer and set back to null in unbindMiniPlayer on
	 * pause.
	 */
	ImageView miniAlbumArtView = null;
	ImageButton miniPlayPauseButton = null;
	TextView miniInfoLine1 = null;
	TextView miniInfoLine2 = null;
	ProgressBar miniProgressBar = null;
	TextView miniAlphabetText = null;
	/**
	 * Last device volume that updateVolumeProgress wrote to the seek bar.
	 */
	int savedVolume = 0;

	protected Handler handler = new Handler();
	protected boolean pendingUpdate = false;
	
	/**
	 * True while the user drags the volume bar. During that time the volume-level broadcast skips
	 * updateVolumeProgress, so a level reported by the device does not move the thumb out from
	 * under the finger.
	 */
	private boolean userTracking = false;
	private LocalMusicManager localMusicManager = null;
	

	/**
	 * Handles the device-logic actions registered in registerStateReceiver and routes each one to
	 * the matching update. A receiver registered this way runs on the main thread, so it may touch
	 * views directly. Battery info, button-enable and button-state actions are only logged.
	 */
	private BroadcastReceiver stateReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{

			String action = intent.getAction();
			if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL"))
			{
				Log.debug("SBConnect.BluetoothFragment", "ACTION_REFRESH_VOLUME_LEVEL");
				if(!userTracking)
				{
					updateVolumeProgress();	
				}
				// The mute indicator is refreshed even during a drag, because it does not move the
				// thumb.
				updateVolumeButtonState();
			}
			else if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON"))
			{
				Log.debug("SBConnect.BluetoothFragment", "ACTION_REFRESH_HW_BUTTON");
				// A hardware button event can change roar mode, volume or connection, so both the
				// roar indicator and the full refreshState run.
				updateRoarState();
				refreshState();
			}
			else if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_BATTERY_INFO"))
			{
				Log.debug("SBConnect.BluetoothFragment", "ACTION_REFRESH_BATTERY_INFO");				
			}
			else if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_ENABLE"))
			{		
				Log.debug("SBConnect.BluetoothFragment", "ACTION_REFRESH_HW_BUTTON_ENABLE");
			}
			else if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_STATE"))
			{
				Log.debug("SBConnect.BluetoothFragment", "ACTION_REFRESH_HW_BUTTON_STATE");
			}
			else if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW"))
			{
				Log.debug("SBConnect.BluetoothFragment", "ACTION_REFRESH_VIEW");
				updateRoarState();
				updateVolumeButtonState();
			}
			else if(intent.getAction().equals("com.fennolor.logic.sbxapplogic.action.REFRESH_MUSIC_METADATA")) {
				Log.debug("SBConnect.BluetoothFragment", "ACTION_REFRESH_MUSIC_METADATA");
				updateMetadata();
			} 
			else if(action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected"))
			{
				Log.debug("SBConnect.BluetoothFragment", "ACTION_ON_DEVICE_CONNECTED");

				updateButtonVisibility();
			}
			else if(action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected"))
			{
				Log.debug("SBConnect.BluetoothFragment", "ACTION_ON_DEVICE_DISCONNECTED");
				
				updateButtonVisibility();
			}

		} 
	};
	
	/**
	 * Shared by every on-screen button and by the mini-player play/pause, branching on the view
	 * id. When the remote is not connected, any press only shows the not-connected notice and
	 * sends nothing.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			if(!deviceManager.isRemoteConnected())
			{
				MainActivity.showNotConnected(getActivity());				
			}
			else
			{
				// Holds the 0 to 100 percentage that the volume cases send to analytics.
				int volume = 0;			
				switch(v.getId())
				{
				case R.id.imageButton_Recording:
					Log.debug("SBConnect.BluetoothFragment", "imageButton_Recording");
					deviceManager.getRemoteManager().sendCommand(13);
					break;
				case R.id.imageButton_SBXeffect:
					Log.debug("SBConnect.BluetoothFragment", "imageButton_SBXeffect");
					MainActivity.showSbxEffects(getActivity(), R.id.nowplaying_container);
					break;
				case R.id.imageButton_Roar:
					if (deviceManager != null) 
					{
						// Toggles roar on the device. It then copies the saved profile's effect
						// data, sets its selected band to device.roarMode, and stores the copy
						// under this device name as custom profile "PersonalSound" (slot 0).
						// Finally it applies that profile, reloads the cards and selects it, so
						// the profile screens reflect the roar state.
						deviceManager.getRemoteManager().toggleRoar();

           			    SoundProfileEffectData spoofEffectData = SbxCardsManager.SbxProfileMainCards.copyEffectData(SbxCardsManager.SbxProfileMainCards.getEffectDataByTag(SbxCardsManager.SbxProfileMainCards.getSavedProfileKey(getActivity())));
           			    spoofEffectData.selectedBand = device.roarMode;
           			    spoofEffectData.profileName = "PersonalSound";
           			    PreferencesUtils.saveCustomSoundProfile(getActivity(), 0,device.name, spoofEffectData);
           			    SbxEffectsManager.SpeakerSoundProfileEffects.apply(getActivity());
           			    SbxCardsManager.SbxProfileMainCards.loadCards(getActivity());
           			    SbxCardsManager.SbxProfileMainCards.saveSelectedProfile(getActivity(), "PersonalSound");
           			    
						// Analytics is sent only for roarMode 0 (flag false) and 4 (flag true);
						// any other mode sends nothing. A failure while sending is printed and
						// does not interrupt the tap.
						switch(device.roarMode)
						{
						case 0:
							try
							{
								AnalyticsUtils.sendRoarPreset((SbxApplication) getActivity().getApplicationContext(), 0, false);
							}
							catch(Throwable e)
							{
								e.printStackTrace();
							}
							break;
						case 4:
							try
							{
								AnalyticsUtils.sendRoarPreset((SbxApplication) getActivity().getApplicationContext(), 0, true);
							}
							catch(Throwable e)
							{
								e.printStackTrace();
							}
							break;
						}						
					}
					break;
				case R.id.imageButton_PlayPause:
				// The mini-player button falls into this same case, so both play/pause controls
				// behave identically.
				case R.id.miniplayer_playpause:
					if(device != null && deviceManager != null)
					{
						Log.debug("SBConnect.BluetoothFragment", "mDevice.NAME "+device.name);
						// 16-, 31- and 15-step devices always drive the phone's player's play/pause,
						// chosen by LocalMusicManager.playbackState. Every state other than
						// playing results in play.
						if(DeviceUtils.isMuvo2(device.name) || DeviceUtils.isIroarGo(device.name) || DeviceUtils.isEbtM1OrOutlier(device.name))
						{
							if(LocalMusicManager.playbackState == PlaybackStateCompat.STATE_PLAYING)
							{
								deviceManager.getRemoteManager().pausePlayback();
							}
							else if(LocalMusicManager.playbackState == PlaybackStateCompat.STATE_PAUSED)
							{
								deviceManager.getRemoteManager().startPlayback();
							}
							else if(LocalMusicManager.playbackState == PlaybackStateCompat.STATE_STOPPED)
							{
								deviceManager.getRemoteManager().startPlayback();
							}
							else
							{
								deviceManager.getRemoteManager().startPlayback();
							}
						}
						else if(DeviceUtils.isChrono(device.name))
						{
							// Chrono devices get a single press of the play/pause hardware button
							// code instead of a call to the phone's player.
							sendSingleStateButton(7, HardwareButton.BUTTONS.MP3_PLAY_PAUSE.getCode(), 1);
						}
						else
						{
							// Other devices send the hardware button before Lollipop. From
							// Lollipop on, they drive the phone's player, based on playback state.
							if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
							{
								sendSingleStateButton(7, HardwareButton.BUTTONS.MP3_PLAY_PAUSE.getCode(), 1);
							}
							else {
								if(LocalMusicManager.playbackState == PlaybackStateCompat.STATE_PLAYING)
								{
									deviceManager.getRemoteManager().pausePlayback();
								}
								else if(LocalMusicManager.playbackState == PlaybackStateCompat.STATE_PAUSED)
								{
									deviceManager.getRemoteManager().startPlayback();
								}
								else
								{
									deviceManager.getRemoteManager().startPlayback();
								}	
							}
						}
					}
					break;
				case R.id.imageButton_PreviousFile:
					if(device != null && deviceManager != null)
					{
						// For the three device kinds tested here, previous always goes to the
						// phone's local player, on every platform version.
						if(DeviceUtils.isMuvo2(device.name) || DeviceUtils.isIroarGo(device.name) || DeviceUtils.isEbtM1OrOutlier(device.name))
						{
							Log.debug("SBConnect.BluetoothFragment", "[imageButton_NextFile] called next");
							deviceManager.getRemoteManager().skipToPreviousLocalTrack();
						}
						else
						{
							// Older platforms send the previous-track hardware button code instead
							// of calling the phone's player.
							if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
							{
								sendSingleStateButton(7, HardwareButton.BUTTONS.MP3_PREVIOUS_TRACK.getCode(), 1);	
							}
							else
							{
								deviceManager.getRemoteManager().skipToPreviousLocalTrack();
							}				
						}
					}
					break;
				case R.id.imageButton_NextFile:
					if(device != null && deviceManager != null)
					{
						// Same split as previous: these three kinds always skip through the
						// phone's player, and other devices depend on the platform version.
						if(DeviceUtils.isMuvo2(device.name) || DeviceUtils.isIroarGo(device.name) || DeviceUtils.isEbtM1OrOutlier(device.name))
						{
							Log.debug("SBConnect.BluetoothFragment", "[imageButton_NextFile] called next");
							deviceManager.getRemoteManager().skipToNextLocalTrack();
						}
						else
						{
							// Older platforms send the next-track hardware button code instead of
							// calling the phone's player.
							if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
							{
								sendSingleStateButton(7, HardwareButton.BUTTONS.MP3_NEXT_TRACK.getCode(), 1);
							}
							else
							{
								deviceManager.getRemoteManager().skipToNextLocalTrack();
							}	
						}
					}
					break;
				case R.id.imageButton_MasterVolumeUp:
				{
					
					if(deviceManager != null)
					{
						// For Chrono the seek bar moves one step from device.volume at once,
						// instead of waiting for a volume-level broadcast. A setProgress call from
						// code reaches seekBarListener with fromUser false, so no extra setVolume
						// is sent.
						if(DeviceUtils.isChrono(device.name))
						{
							if(volumeSeekBar != null)
							{
								volumeSeekBar.setProgress(device.volume+1);
							}

						}
						deviceManager.getRemoteManager().volumeUp();
					}
					try {
						// Report the volume as a percentage of the device's range
						if(DeviceUtils.isSupported(device.name))
						{
							volume = device.volume * 100 / 100;
							AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), volume);
						}
						else if(DeviceUtils.isMuvo2(device.name)) 
						{
							// The divisors equal the seek bar maxima set in bindViews, and integer
							// division truncates. For example, Muvo2 at 8 of 16 gives 8*100/16 =
							// 50, and IroarGo at 10 of 31 gives 1000/31 = 32.
							volume = device.volume * 100 / 16;
							AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), volume);
						}
						else if(DeviceUtils.isIroarGo(device.name)) 
						{
							volume = device.volume * 100 / 31;
							AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), volume);
						} 
						else if(DeviceUtils.isChrono(device.name))
						{
							volume = device.volume * 100 / 50;
							AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), volume);
						}
						else if(DeviceUtils.isEbtM1OrOutlier(device.name)) {
							volume = device.volume * 100 / 15;
							AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), volume);
						} else {
							volume = device.volume * 100 / 20;
							AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), volume);
						}

					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
					break;
				case R.id.imageButton_MasterVolumeDown:
				{
					if(deviceManager != null) 
					{
						if(DeviceUtils.isChrono(device.name))
						{
							if(volumeSeekBar != null)
							{
								// Mirrors volume-up for Chrono. At volume 0 the requested progress
								// of -1 is clamped by the SeekBar to 0.
								volumeSeekBar.setProgress(device.volume-1);
							}

						}
						deviceManager.getRemoteManager().volumeDown();
					}

					try {
						// Same percentage mapping as volume-up, using device.volume as it stands
						// when the click is handled.
						if(DeviceUtils.isSupported(device.name))
						{
							volume = device.volume * 100 / 100;
							AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), volume);
						}
						else if(DeviceUtils.isMuvo2(device.name)) 
						{
							volume = device.volume * 100 / 16;
							AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), volume);
						}
						else if(DeviceUtils.isIroarGo(device.name)) 
						{
							volume = device.volume * 100 / 31;
							AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), volume);
						} 
						else if(DeviceUtils.isChrono(device.name))
						{
							volume = device.volume * 100 / 50;
							AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), volume);
						}
						else if(DeviceUtils.isEbtM1OrOutlier(device.name)) {
							volume = device.volume * 100 / 15;
							AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), volume);
						} else {
							volume = device.volume * 100 / 20;
							AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), volume);
						}

					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
					break;
				}
			}
		}
	};

	/**
	 * Long press is attached only to volume-down, by setListeners. It sends mute, drops the bar to
	 * 0 and refreshes the mute indicator. Returning true consumes the press, so the click listener
	 * does not also send volumeDown.
	 */
	public View.OnLongClickListener longClickListener = new View.OnLongClickListener() 
	{
		@Override
		public boolean onLongClick(View v) 
		{
			if(!deviceManager.isRemoteConnected())
			{
				MainActivity.showNotConnected(getActivity());				
			}
			else
			{
				switch(v.getId())
				{
				case R.id.imageButton_MasterVolumeDown:
					Log.debug("SBConnect.BluetoothFragment", "imageButton_MasterVolumeDown for Long click Listener");
					deviceManager.getRemoteManager().mute();
					volumeSeekBar.setProgress(0);
					updateVolumeButtonState();
					break;	
				}
			}
			return true;
		}	
	};

	/**
	 * Forwards one hardware-button event to the remote manager, and does nothing when
	 * deviceManager is null. Callers in this class pass the same control and state values and vary
	 * only the button code.
	 */
	private void sendSingleStateButton(int hwcontrol, int input, int state) 
	{
		if (deviceManager != null)
		{
			Log.debug("SBConnect.BluetoothFragment", "singleStateButtonSet]");
			deviceManager.getRemoteManager().sendHardwareButton(hwcontrol, input, state);
		}
	}	

	public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() 
	{
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
		{
			// When not connected, a user drag snaps the bar back to device.volume. That
			// setProgress call re-enters this method with fromUser false, so it neither loops nor
			// sends commands.
			if(!deviceManager.isRemoteConnected())
			{
				MainActivity.showNotConnected(getActivity());
				if (fromUser)
					volumeSeekBar.setProgress(device.volume);
			}
			else
			{
				if (fromUser) 
				{
					// Every user-made step sends setVolume, so a single drag sends a stream of
					// commands. Reaching 0 also sends mute, which matches the long press on
					// volume-down.
					deviceManager.getRemoteManager().setVolume(progress);
					if(progress == 0)
					{
						deviceManager.getRemoteManager().mute();
					}
					Log.debug("SBConnect.BluetoothFragment", "setVolume :" +String.valueOf(progress));
				}
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) 
		{
			userTracking = true;
		}

		public void onStopTrackingTouch(SeekBar seekBar) 
		{
			// When the drag ends, the resulting percentage is reported to analytics, using the
			// same divisors as the volume buttons, and userTracking is cleared.
			try {
				if (device != null) {

					int volume = 0;


					// For isSupported devices the flag is cleared one second later on a new
					// Handler, so volume broadcasts that arrive just after release still leave the
					// bar where the user let go. Every other device kind clears the flag
					// immediately.
					if(DeviceUtils.isSupported(device.name))
					{
						volume = device.volume * 100 / 100;
						AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), volume);
						new Handler().postDelayed(new Runnable()
						{
							@Override
							public void run() 
							{
								userTracking = false;
							}
						}, 1000);
					}
					else if(DeviceUtils.isMuvo2(device.name)) 
					{
						volume = device.volume * 100 / 16;
						AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), volume);

						userTracking = false;
					}
					else if(DeviceUtils.isIroarGo(device.name)) 
					{
						volume = device.volume * 100 / 31;
						AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), volume);

						userTracking = false;
					}
					else if(DeviceUtils.isChrono(device.name))
					{
						volume = device.volume * 100 / 50;
						AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), volume);

						userTracking = false;
					}
					else if(DeviceUtils.isEbtM1OrOutlier(device.name)) 
					{
						volume = device.volume * 100 / 15;
						AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), volume);

						userTracking = false;
					}
					else 
					{
						volume = device.volume * 100 / 20;
						AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), volume);

						userTracking = false;
					}




				}
			} catch (Throwable e) {
				e.printStackTrace();
			}

		}
	};

	AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener()
	{
		@Override
		public void onAudioFocusChange(int focusChange)
		{
			Log.debug("SBConnect.BluetoothFragment", " onAudioFocusChange : " + focusChange);
		}
	};

	/**
	 * Acts only for the three device kinds whose track keys always use the phone's player. Before
	 * Lollipop it disables previous, next and play/pause and hides the mini play/pause; from
	 * Lollipop on it enables and shows them. Other devices keep the enabled state that bindViews
	 * gave them.
	 */
	private void updateTrackButtons() 
	{
		if(device != null && (DeviceUtils.isMuvo2(device.name) || DeviceUtils.isIroarGo(device.name) || DeviceUtils.isEbtM1OrOutlier(device.name)))
		{
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
			{
				if (previousButton != null)
				{
					previousButton.setEnabled(false);
				}
				if (nextButton != null)
				{
					nextButton.setEnabled(false);
				}

				if (playPauseButton != null)
				{
					playPauseButton.setEnabled(false);
				}

				if(miniPlayPauseButton != null)
				{
					miniPlayPauseButton.setVisibility(View.INVISIBLE);
				}
			}
			else
			{
				if (previousButton != null)
				{
					previousButton.setEnabled(true);
				}

				if (nextButton != null)
				{
					nextButton.setEnabled(true);
				}

				if (playPauseButton != null)
				{
					playPauseButton.setEnabled(true);
				}

				if(miniPlayPauseButton != null)
				{
					miniPlayPauseButton.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	/**
	 * The receiver is registered on the activity, so broadcasts reach this fragment only between
	 * onResume and onPause.
	 */
	private void registerStateReceiver()
	{
		if(!receiverRegistered)
		{
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON");
			filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
			filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL");
			filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_BATTERY_INFO");
			filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_ENABLE");
			filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_STATE");
			filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_MUSIC_METADATA");
			filter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected");
			filter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");
			getActivity().registerReceiver(stateReceiver, filter);
		}
		receiverRegistered = true;
	}

	private void unregisterStateReceiver() 
	{
		if(receiverRegistered)
			getActivity().unregisterReceiver(stateReceiver);
		receiverRegistered = false;
	}

	/**
	 * Fills the full and mini player text from LocalMusicManager's static fields. A null or empty
	 * artist shows unknown_artist, and a null or empty title shows demo_track_title.
	 */
	private void updateMetadata() {
		if(infoLine2!= null)
		{
			if (LocalMusicManager.artist != null && !LocalMusicManager.artist.equalsIgnoreCase(""))
			{
				infoLine2.setText(LocalMusicManager.artist);
			}
			else
			{
				infoLine2.setText(getString(R.string.unknown_artist));
			}
		}

		if(DeviceUtils.isSupported(device.name))
		{
			infoLine1.setSelected(true);
		}
		else
		{
			infoLine1.setSelected(false);
		}

		if(infoLine1 != null)
		{
			if (LocalMusicManager.title != null && !LocalMusicManager.title.equalsIgnoreCase(""))
			{
				infoLine1.setText(LocalMusicManager.title);
			}
			else
			{
				infoLine1.setText(R.string.demo_track_title);
			}
		}

		if(miniInfoLine2!= null)
		{
			if (LocalMusicManager.artist != null && !LocalMusicManager.artist.equalsIgnoreCase(""))
			{
				miniInfoLine2.setText(LocalMusicManager.artist);
			}
			else
			{
				miniInfoLine2.setText(getString(R.string.unknown_artist));
			}
		}

		if(miniInfoLine1 != null)
		{
			if (LocalMusicManager.title != null && !LocalMusicManager.title.equalsIgnoreCase(""))
			{
				miniInfoLine1.setText(LocalMusicManager.title);
			}
			else
			{
				miniInfoLine1.setText(R.string.demo_track_title);
			}
		}

		// The presence of musicInfoLayout gates the artwork block. That block also writes to the
		// mini-player views without null checks, so it relies on bindMiniPlayer having found them.
		if(musicInfoLayout != null)
		{
			if(LocalMusicManager.albumArt != null)
			{
				BitmapDrawable image = new BitmapDrawable(getResources(),LocalMusicManager.albumArt);
				albumArtView.setImageDrawable(image);
				albumArtView.setScaleType(ImageView.ScaleType.CENTER_CROP);

				miniAlbumArtView.setImageBitmap(LocalMusicManager.albumArt);
				miniAlbumArtView.setScaleType(ImageView.ScaleType.CENTER_CROP);

				miniAlphabetText.setVisibility(View.INVISIBLE);
				alphabetText.setVisibility(View.INVISIBLE);
			}
			else
			{
				// No album art: show a generated thumbnail with the title's initial
				miniAlphabetText.setVisibility(View.VISIBLE);
				alphabetText.setVisibility(View.VISIBLE);
				if(LocalMusicManager.title != null && LocalMusicManager.artist != null)
				{
					if(LocalMusicManager.title.equals(""))
					{
						// A blank title gets background index 8 and the letter "D" in both the
						// full and mini views.
						miniAlbumArtView.setImageResource(SbxCardsManager.getBackgroundResId(8));
						albumArtView.setImageResource(SbxCardsManager.getBackgroundResId(8));

						albumArtView.setScaleType(ImageView.ScaleType.FIT_XY);
						miniAlbumArtView.setScaleType(ImageView.ScaleType.FIT_XY);
						Log.debug("SBConnect.BluetoothFragment","[BLUETOOTH_TITLE] blank");
						miniAlphabetText.setText("D");
						alphabetText.setText("D");
					}
					else
					{
						// The background index is the summed length of title and artist. For
						// example, "Rain" plus "Trio" gives getBackgroundResId(8), so the same
						// track gets the same background every time it is shown.
						miniAlbumArtView.setImageResource(SbxCardsManager.getBackgroundResId(LocalMusicManager.title.length()+LocalMusicManager.artist.length()));
						albumArtView.setImageResource(SbxCardsManager.getBackgroundResId(LocalMusicManager.title.length()+LocalMusicManager.artist.length()));
						albumArtView.setScaleType(ImageView.ScaleType.FIT_XY);
						miniAlbumArtView.setScaleType(ImageView.ScaleType.FIT_XY);
						Log.debug("SBConnect.BluetoothFragment","[BLUETOOTH_TITLE] " + LocalMusicManager.title);
						miniAlphabetText.setText(SbxCardsManager.getInitialLetter(LocalMusicManager.title));
						alphabetText.setText(SbxCardsManager.getInitialLetter(LocalMusicManager.title));
					}	
				}
				else
				{
					miniAlbumArtView.setImageResource(SbxCardsManager.getBackgroundResId((int)Math.random()));
					albumArtView.setImageResource(SbxCardsManager.getBackgroundResId((int)Math.random()));
					albumArtView.setScaleType(ImageView.ScaleType.FIT_XY);
					miniAlbumArtView.setScaleType(ImageView.ScaleType.FIT_XY);
					miniAlphabetText.setText("");
				}
			}
		}

		// Only the paused and playing states change the play/pause selection; stopped, buffering
		// and any other state leave the buttons as they were.
		switch (LocalMusicManager.playbackState) 
		{    
		case PlaybackStateCompat.STATE_PAUSED:
			Log.debug("SBConnect.BluetoothFragment","[updateMetadata] 2");
			if (playPauseButton != null)
			{
				playPauseButton.setSelected(false);
			}
			if (miniPlayPauseButton != null)
			{
				miniPlayPauseButton.setSelected(false);
			}			
			break;
		case PlaybackStateCompat.STATE_PLAYING:
			Log.debug("SBConnect.BluetoothFragment","[updateMetadata] 3");
			if (playPauseButton != null)
			{
				playPauseButton.setSelected(true);
			}

			if (miniPlayPauseButton != null)
			{
				miniPlayPauseButton.setSelected(true);
			}
			break;
		}
	}

	/**
	 * Sets roar and effects button visibility by device kind and connection. isSupported: roar
	 * hidden, effects shown only when connected. The three phone-player kinds: both hidden.
	 * Chrono: effects shown and roar hidden regardless of connection. Any other device: both shown
	 * only when connected. A null device changes nothing.
	 */
	private void updateButtonVisibility() 
	{
		if(device != null)
		{
			if(DeviceUtils.isSupported(device.name))
			{
				if (roarButton != null)
				{
					if(!deviceManager.isRemoteConnected())
					{
						roarButton.setVisibility(View.INVISIBLE);
					}
					else
					{
						roarButton.setVisibility(View.INVISIBLE);
					}
				}
				if (sbxEffectButton != null)
				{
					if(!deviceManager.isRemoteConnected())
					{
						sbxEffectButton.setVisibility(View.INVISIBLE);
					}
					else
					{
						sbxEffectButton.setVisibility(View.VISIBLE);
					}
				}
			}
			else if(DeviceUtils.isMuvo2(device.name) || DeviceUtils.isIroarGo(device.name) || DeviceUtils.isEbtM1OrOutlier(device.name)) 
			{
				if (sbxEffectButton != null)
				{
					sbxEffectButton.setVisibility(View.INVISIBLE);
				}
				if (roarButton != null)
				{
					roarButton.setVisibility(View.INVISIBLE);
				}
			}
			else if(DeviceUtils.isChrono(device.name))
			{
				if (sbxEffectButton != null)
				{
					sbxEffectButton.setVisibility(View.VISIBLE);
				}
				if (roarButton != null)
				{
					roarButton.setVisibility(View.INVISIBLE);
				}
			}
			else
			{
				if (roarButton != null)
				{
					if(!deviceManager.isRemoteConnected())
					{
						roarButton.setVisibility(View.INVISIBLE);
					}
					else
					{
						roarButton.setVisibility(View.VISIBLE);
					}
				}
				if (sbxEffectButton != null)
				{
					if(!deviceManager.isRemoteConnected())
					{
						sbxEffectButton.setVisibility(View.INVISIBLE);
					}
					else
					{
						sbxEffectButton.setVisibility(View.VISIBLE);
					}
				}
			}	
		}

	}

	/**
	 * Refreshes the volume bar, the mute indicator and the button visibility; roar state and
	 * metadata are refreshed by their own calls.
	 */
	public void refreshState() 
	{
		updateVolumeProgress();
		updateVolumeButtonState();
		updateButtonVisibility();
	}

	/**
	 * Needs the view from onCreateView and a non-null device. The seek bar max is 100 for
	 * isSupported, 16 for Muvo2, 31 for IroarGo, 50 for Chrono, 15 for EbtM1OrOutlier and 20
	 * otherwise, the same divisors used for the analytics percentage. The tests run in that order,
	 * so the first match wins.
	 */
	public void bindViews()
	{
		Log.debug("SBConnect.BluetoothFragment","onInitialize");
		musicInfoLayout = (LinearLayout)getView().findViewById(R.id.layout_MusicInfo);

		recordingButton = (ImageButton)getView().findViewById(R.id.imageButton_Recording);
		sbxEffectButton = (ImageButton)getView().findViewById(R.id.imageButton_SBXeffect);
		roarButton = (ImageButton)getView().findViewById(R.id.imageButton_Roar);
		playPauseButton = (ImageButton)getView().findViewById(R.id.imageButton_PlayPause);
		previousButton = (ImageButton)getView().findViewById(R.id.imageButton_PreviousFile);
		nextButton = (ImageButton)getView().findViewById(R.id.imageButton_NextFile);
		volumeDownButton = (ImageButton)getView().findViewById(R.id.imageButton_MasterVolumeDown);
		volumeUpButton = (ImageButton)getView().findViewById(R.id.imageButton_MasterVolumeUp);
		volumeSeekBar = (SeekBar)getView().findViewById(R.id.seekBar_MasterVolume);
		infoLine1 = (TextView)getView().findViewById(R.id.textView_InfoLine1);
		alphabetText = (TextView)getView().findViewById(R.id.textView_alphabet);
		infoLine2 = (TextView)getView().findViewById(R.id.textView_InfoLine2);
		infoLine3 = (TextView)getView().findViewById(R.id.textView_InfoLine3);
		locationProgressBar = (ProgressBar)getView().findViewById(R.id.progressBar_Music_Location);
		shuffleButton = (ImageButton)getView().findViewById(R.id.imageButton_shuffle);
		sourceText = (TextView)getView().findViewById(R.id.textView_InfoLineSource);
		albumArtView  = (ImageView)getView().findViewById(R.id.image_view_albumArt);
		loopButton = (ImageButton)getView().findViewById(R.id.imageButton_loop);
		if(DeviceUtils.isSupported(device.name))
		{
			volumeSeekBar.setMax(100);
		}
		else if(DeviceUtils.isMuvo2(device.name))
		{
			volumeSeekBar.setMax(16);
		}
		else if(DeviceUtils.isIroarGo(device.name))
		{
			volumeSeekBar.setMax(31);
		}
		else if(DeviceUtils.isChrono(device.name))
		{
			volumeSeekBar.setMax(50);
		}
		else if(DeviceUtils.isEbtM1OrOutlier(device.name))
		{
			volumeSeekBar.setMax(15);
		}
		else
		{
			volumeSeekBar.setMax(20);
		}
		// Applies the same starting layout on every resume: position bar, third info line and
		// recording button hidden, loop and shuffle disabled, track buttons enabled until
		// updateTrackButtons adjusts them.
		locationProgressBar.setVisibility(View.INVISIBLE);
		previousButton.setVisibility(View.VISIBLE);
		nextButton.setVisibility(View.VISIBLE);
		infoLine1.setVisibility(View.VISIBLE);

		infoLine2.setVisibility(View.VISIBLE);
		infoLine3.setVisibility(View.INVISIBLE);
		recordingButton.setVisibility(View.INVISIBLE);
		loopButton.setEnabled(false);
		shuffleButton.setEnabled(false);
		previousButton.setEnabled(true);
		nextButton.setEnabled(true);
		playPauseButton.setEnabled(true);
		if (sourceText != null)
		{
			sourceText.setText(getResources().getText(R.string.bluetooth));
		}
	}

	/**
	 * Looks up each mini-player view in the activity layout and tolerates any that are missing. It
	 * resets their text, art and progress, and routes the mini play/pause through clickListener.
	 */
	public void bindMiniPlayer()
	{
		miniAlbumArtView = (ImageView)getActivity().findViewById(R.id.miniplayer_albumart);
		if (miniAlbumArtView != null)
		{
			miniAlbumArtView.setImageResource(R.drawable.svg_bg_bluetooth);
			miniAlbumArtView.setScaleType(ImageView.ScaleType.FIT_XY);
		}

		miniPlayPauseButton = (ImageButton)getActivity().findViewById(R.id.miniplayer_playpause);
		if (miniPlayPauseButton != null)
		{
			miniPlayPauseButton.setOnClickListener(clickListener);
			miniPlayPauseButton.setSelected(false);
			miniPlayPauseButton.setVisibility(View.VISIBLE);
		}
		miniInfoLine1 = (TextView)getActivity().findViewById(R.id.miniplayer_info1);
		if (miniInfoLine1 != null)
		{
			miniInfoLine1.setText("");
		}
		miniInfoLine2 = (TextView)getActivity().findViewById(R.id.miniplayer_info2);
		if (miniInfoLine2 != null)
		{
			miniInfoLine2.setText("");
		}

		miniProgressBar = (ProgressBar)getActivity().findViewById(R.id.miniplayer_seekbar);
		if (miniProgressBar != null)
		{
			miniProgressBar.setProgress(0);
			miniProgressBar.setMax(100);
		}

		miniAlphabetText = (TextView) getActivity().findViewById(R.id.miniplayer_alphabet);
		if(miniAlphabetText!= null)
		{
			miniAlphabetText.setText("");
		}

	}

	/**
	 * Detaches the listener and clears text, art and progress before dropping each reference.
	 * After pause, the activity's mini player is left blank and no longer calls into this
	 * fragment.
	 */
	public void unbindMiniPlayer()
	{
		if (miniAlbumArtView != null)
		{
			miniAlbumArtView.setImageDrawable(null);
			miniAlbumArtView = null;
		}
		if (miniPlayPauseButton != null)
		{
			miniPlayPauseButton.setOnClickListener(null);
			miniPlayPauseButton = null;
		}
		if (miniInfoLine1 != null)
		{
			miniInfoLine1.setText("");
			miniInfoLine1 = null;
		}
		if (miniInfoLine2 != null)
		{
			miniInfoLine2.setText("");
			miniInfoLine2 = null;
		}
		if (miniProgressBar != null)
		{
			miniProgressBar.setProgress(0);
			miniProgressBar = null;
		}

		if(miniAlphabetText != null)
		{
			miniAlphabetText.setText("");
			miniAlphabetText = null;
		}

	}

	/**
	 * Requires bindViews to have run first, because none of these views is null-checked here.
	 */
	public void setListeners() 
	{
		recordingButton.setOnClickListener(clickListener);
		sbxEffectButton.setOnClickListener(clickListener);
		roarButton.setOnClickListener(clickListener);
		previousButton.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
		playPauseButton.setOnClickListener(clickListener);
		volumeDownButton.setOnClickListener(clickListener);
		volumeUpButton.setOnClickListener(clickListener);
		volumeDownButton.setOnLongClickListener(longClickListener);
		volumeSeekBar.setOnSeekBarChangeListener(seekBarListener);
	}

	/**
	 * Copies device.volume to the bar, and a value above the max set in bindViews is clamped by
	 * the SeekBar. Because this is a code change, fromUser is false and seekBarListener sends
	 * nothing back to the device.
	 */
	public void updateVolumeProgress()
	{
		savedVolume = device.volume;		
		volumeSeekBar.setProgress(savedVolume);		
	}

	/**
	 * Shows the mute state through the selected state of volume-down, the same button whose long
	 * press mutes.
	 */
	public void updateVolumeButtonState() 
	{
		if(device.muted)
		{
			volumeDownButton.setSelected(true);
		}				
		else
		{
			volumeDownButton.setSelected(false);
		}
	}

	/**
	 * Only roarMode 4 shows roar as selected; modes 0 to 3 and any other value clear the
	 * selection.
	 */
	public void updateRoarState()
	{
		switch (device.roarMode) 
		{
		case 0:
			roarButton.setSelected(false);
			break;
		case 1:
			roarButton.setSelected(false);
			break;
		case 2:
			roarButton.setSelected(false);
			break;
		case 3:
			roarButton.setSelected(false);
			break;
		case 4:
			roarButton.setSelected(true);
			break;
		default :
			roarButton.setSelected(false);
		break;
		}	  
	}

	/**
	 * First point where deviceManager and device are set. onResume calls bindViews before it
	 * refetches them, so bindViews depends on the values set here.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		deviceManager = AppServices.getInstance().getDeviceManager();
		device = deviceManager.getCurrentDevice();
	}

	@Override
	public void onAudioFocusChange(int focusChange) {

	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * The layout is inflated without attaching it to the container; onResume later binds to it
	 * through getView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_now_playing, container, false);
		return view;
	}

	/**
	 * Pairs with onResume, so each resume registers the receiver once and binds the mini player
	 * fresh.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Log.debug("SBConnect.BluetoothFragment","onPause");
		unregisterStateReceiver();
		unbindMiniPlayer();

	}

	/**
	 * Views are bound and listeners set first, then the device is refetched and the local music
	 * manager initialised. The mini player is bound before the receiver is registered, so
	 * broadcast handlers find the views bound. The final calls pull in anything that changed while
	 * the fragment was paused.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.debug("SBConnect.BluetoothFragment","onResume");
		bindViews();
		setListeners();
		// Refetched so that the updates below use the current device. bindViews above has already
		// set the seek bar range from the device held before this call.
		deviceManager = AppServices.getInstance().getDeviceManager();
		device = deviceManager.getCurrentDevice();
		localMusicManager = LocalMusicManager.getInstance();
		if(localMusicManager != null)
		{
			localMusicManager.init(this.getActivity());
			Log.debug("SBConnect.BluetoothFragment","init mLocalMusicManager");
		}
		bindMiniPlayer();
		registerStateReceiver();
		refreshState();
		updateRoarState();
		updateMetadata();
		updateTrackButtons();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
