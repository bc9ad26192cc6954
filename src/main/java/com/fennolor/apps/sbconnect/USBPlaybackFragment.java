/*
 * Mirrors a connected device's USB playback and USB speaker state on screen and turns button
 * presses into remote commands. Device events arrive as broadcasts whose actions are matched as
 * strings. The handlers do not read the intent for data; they read the shared SbxDevice object and
 * push its fields into the views through updateViews and related methods. Clicks, long clicks and
 * volume drags go to deviceManager's remote manager. While a track plays in mode 2, a
 * CountDownTimer polls now-playing info every tickInterval. onActivityCreated must bind views
 * before onResume refreshes them, and onPause undoes the receiver, timer, mini player and toolbar
 * menu that onResume set up.
 */
package com.fennolor.apps.sbconnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.effectdata.SoundProfileEffectData;

import java.util.ArrayList;

/**
 * USB HOST player screen<br>
 * This screen controls both USB speaker mode and USB host playback
 */
public class USBPlaybackFragment extends Fragment {
	/**
	 * The Constant TAG.
	 */
	private static final String TAG = "SBConnect.USBPlaybackFragment";

	/**
	 * Both onActivityCreated and onResume fetch these from AppServices. Most methods below
	 * dereference device without a null check, so they rely on one of those callbacks having run
	 * first.
	 */
	private SbxDeviceManager deviceManager = null;
	private SbxDevice device = null;
	/**
	 * Guards registration so the calls from both onActivityCreated and onResume register the
	 * receiver only once, and so unregisterDeviceReceiver only unregisters when a registration
	 * exists.
	 */
	private boolean isReceiverRegistered = false;

	// mini player views
	ImageView miniAlbumArt = null;
	/**
	 * The mini player views live in the activity's layout rather than this fragment's.
	 * initMiniPlayer binds them on resume and releaseMiniPlayer nulls them on pause, so every use
	 * must check for null.
	 */
	ImageButton miniPlayPauseButton = null;
	TextView miniInfoLine1 = null;
	TextView miniInfoLine2 = null;
	ProgressBar miniSeekBar = null;
	TextView miniAlphabetView = null;
	ImageView albumIconView;
	TextView playLabelView;

	/**
	 * Holds the raw device.volume last pushed into the volume seek bar; the value is not scaled,
	 * because the seek bar's maximum is set per model to the device's own range.
	 */
	int volumeLevel = 0;
	private ArrayAdapter<String> listAdapter = null;
	private ArrayList list = null;
	private boolean isPendingRefresh = false;
	private boolean readyToPlay = true;

	/** record play state of usb-host. */
	private int playState;
	/**
	 * Percent of the track played, 0 to 100, truncated to int. For example, 30000 ms into a 120000
	 * ms track gives 25. Both progress bars receive this value.
	 */
	private int progressValue;

	/** The options menu for the fragment */
	private Menu optionsMenu = null;

	/** The toolbar on parent for showing menu. */
	private Toolbar nowPlayingToolbar = null;

	/** be used for check loop status. */
	private boolean isLoopEnabled = false;

	/** set volume seek bar is tracking or not. */
	private boolean isTracking = false;

	/**
	 * These are millisecond values copied from device.usbSongDuration and
	 * device.usbCurrentPosition. updateTimer may overwrite songDuration with Long.MAX_VALUE; the
	 * value stays until the next updateDuration call.
	 */
	private long songDuration;
	private long currentPosition;

	// Device Control
	private CountDownTimer progressTimer;
	/**
	 * On every 500 ms tick the timer requests fresh now-playing info and re-reads the position, so
	 * the position label and progress bars move about twice a second.
	 */
	private static long tickInterval = 500;

	/**
	 * lastDeviceMode starts at -1 and is written only on REFRESH_DEVICE_MODE broadcasts.
	 * lastWasSpeaker is written by updateModeViews. After the remote disconnects, getTrackTitle,
	 * getTrackArtist and updateMusicInfo use both values to choose blank text or fallback artwork.
	 */
	private int lastDeviceMode = -1;
	private boolean lastWasSpeaker = false;

	LinearLayout musicInfoLayout;
	/**
	 * recording button
	 */
	ImageButton recordingButton, sbxEffectButton, roarButton, previousButton,
			nextButton, playPauseButton;
	/**
	 * volume control
	 */
	ImageButton volumeDownButton, volumeUpButton;
	/**
	 * loop play
	 */
	ImageButton shuffleButton, loopButton;

	/**
	 * seek bar for volume control
	 */
	SeekBar volumeSeekBar;
	/**
	 * Its range is fixed to 0..100 in initViews because it receives a percentage rather than
	 * milliseconds.
	 */
	ProgressBar locationProgressBar;
	TextView infoLine1View;
	TextView alphabetView;
	TextView infoLine2View;
	TextView infoLine3View;
	/**
	 * Shows the usb_playback or usb_speaker string, as set by initViews and then by
	 * updateModeViews.
	 */
	TextView sourceView;
	ImageView albumArtView;

	/**
	 * This receiver receive device event
	 */
	private BroadcastReceiver deviceReceiver = new BroadcastReceiver() {

		// The branches dispatch on the action string alone. None reads extras from the intent;
		// each one re-reads the shared device object, so a broadcast only signals that device
		// fields have changed.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// playState is copied before any view work so the play/pause click handler sees the
			// newest state. Mode 2 refreshes only for states 1 and 2, and mode 5 only for -1, 0
			// and 1. Any other state or mode leaves the views as they are, but the roar state is
			// still refreshed below.
			if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON")) {
				Log.d(TAG, "ACTION_REFRESH_HW_BUTTON");
				USBPlaybackFragment.this.playState = device.uhostPlayState;
				Log.d(TAG, "USB mCurrentPlayState :" + playState);
				if (device.activeDeviceMode == 2) {
					switch (playState) {
					case 1:
						updateViews();
						break;
					case 2:
						updateViews();
						break;
					default:
						break;
					}
				} else if (device.activeDeviceMode == 5) {
					switch (playState) {
					case -1:
						updateViews();
						break;

					case 0:
						updateViews();
						updateViews();
						break;

					case 1:
						updateViews();
						break;

					default:
						break;
					}
				}
				updateRoarState();
			} else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW")) {
				Log.d(TAG, "ACTION_REFRESH_VIEW");
				updateViews();
				updateRoarState();
			} else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL")) {
				Log.d(TAG, "ACTION_REFRESH_VOLUME_LEVEL");
				// While the user drags the volume thumb, isTracking stays true so that volume
				// reports coming back from the device do not yank the thumb away from the finger;
				// the mute indicator is still refreshed.
				if (!isTracking) {
					updateVolumeLevel();
				}
				updateMuteState();
			} else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_BATTERY_INFO")) {
				// The battery and hardware-button enable/state actions are only logged and change
				// nothing on this screen.
				Log.d(TAG, "ACTION_REFRESH_BATTERY_INFO");
			} else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_ENABLE")) {
				Log.d(TAG, "ACTION_REFRESH_HW_BUTTON_ENABLE");
			} else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_STATE")) {
				Log.d(TAG, "ACTION_REFRESH_HW_BUTTON_STATE");
			} else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected")) {
				Log.d(TAG, "ACTION_ON_DEVICE_CONNECTED");
				// Connection changes re-run the visibility rules because the roar and effect
				// buttons depend on isRemoteConnected.
				updateButtonVisibility();
			} else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected")) {
				Log.d(TAG, "ACTION_ON_DEVICE_DISCONNECTED");
				updateButtonVisibility();
			} else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnConnectionStateChanged")) {
				Log.d(TAG, "ACTION_ON_CONNECTION_STATE_CHANGED");
				updateViews();
			} else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE")) {
				Log.d(TAG, "ACTION_REFRESH_DEVICE_MODE");

				// Only records the mode; no view changes here. The next updateViews call uses it,
				// through updateMusicInfo, getTrackTitle and getTrackArtist.
				if (device != null) {
					lastDeviceMode = device.activeDeviceMode;
				}
			}
		}
	};

	/**
	 * button Click listener
	 */
	public View.OnClickListener buttonClickListener = new View.OnClickListener() {

		// Every click first checks the remote connection; when disconnected the not-connected
		// notice is shown and no command is sent. The same listener also serves the mini player's
		// play/pause button, which initMiniPlayer attaches.
		@Override
		public void onClick(View v) {
			if (!deviceManager.isRemoteConnected()) {
				MainActivity.showNotConnected(getActivity());
			} else {
				switch (v.getId()) {
				case R.id.imageButton_Recording: // recording
					Log.d(TAG, "imageButton_Recording");
					// Sends numeric command 13 as is. initViews makes this button invisible.
					deviceManager.getRemoteManager().sendCommand(13);
					break;

				case R.id.imageButton_SBXeffect:
					Log.d(TAG, "imageButton_SBXeffect");
					MainActivity.showSbxEffects(getActivity(), R.id.nowplaying_container);
					break;
				case R.id.imageButton_Roar:
					Log.d(TAG, "tv_terabass");
					if (deviceManager != null) {
						// After toggling roar, the saved profile's effect data is copied, tagged
						// with device.currentBand, and saved as the custom "PersonalSound"
						// profile. Then the profiles are re-initialised, the cards are reloaded
						// and that profile is selected by name. The save must come before
						// initProfiles, loadCards and saveSelectedProfile, which all run after it.
						// currentBand is read right after the toggle is sent, so it holds whatever
						// the device object held at that moment.
						deviceManager.getRemoteManager().toggleRoar();
						String cardId = SbxCardsManager.SbxProfileMainCards.getSavedProfileKey(getActivity());
						SoundProfileEffectData effectData = SbxCardsManager.SbxProfileMainCards.copyEffectData(SbxCardsManager.SbxProfileMainCards.getEffectDataByTag(cardId));
						effectData.selectedBand = device.currentBand;
						effectData.profileName = "PersonalSound";
						PreferencesUtils.saveCustomSoundProfile(getActivity(), 0, device.name, effectData);
						SbxEffectsManager.SpeakerSoundProfileEffects.initProfiles(getActivity());

						SbxCardsManager.SbxProfileMainCards.loadCards(getActivity());

						SbxCardsManager.SbxProfileMainCards.saveSelectedProfile(getActivity(), "PersonalSound");

						// Only bands 0 and 4 produce an analytics event: band 0 reports false and
						// band 4 reports true. Other bands send nothing. Analytics failures are
						// caught so they cannot abort the click.
						switch (device.currentBand) {
						case 0:
							try {
								AnalyticsUtils.sendRoarPreset((SbxApplication) getActivity().getApplicationContext(),
										0, false);
							} catch (Throwable e) {
								e.printStackTrace();
							}
							break;
						case 4:
							try {
								AnalyticsUtils.sendRoarPreset((SbxApplication) getActivity().getApplicationContext(),
										0, true);
							} catch (Throwable e) {
								e.printStackTrace();
							}
							break;
						default:
							break;

						}
					}
					break;
				// Loop cycling depends on the model family. The first branch and the final else
				// send the same commands: loopMode 0 becomes 1, 1 becomes 0, and 3 becomes 1. Any
				// other value sends nothing. isLoopEnabled is set at once from the requested mode;
				// updateLoopShuffleState later overwrites it from the device's reported loopMode.
				case R.id.imageButton_loop:
					Log.d(TAG, "imageButton_loop");
					if (deviceManager != null) {
						if (DeviceUtils.isIroarGo(device.name)|| DeviceUtils.isMuvo2(device.name) || 
								DeviceUtils.isKatanaOrEdge(device.name)) {
							switch (device.loopMode) {
							case 0:
								deviceManager.getRemoteManager().setLoopMode(1);
								try {
									if (device != null) {
										AnalyticsUtils
												.sendShuffleMode(
														(SbxApplication) getActivity()
																.getApplicationContext(),
														1);
									}
								} catch (Throwable e) {
									e.printStackTrace();
								}
								isLoopEnabled = true;
								break;
							case 1:
								deviceManager.getRemoteManager().setLoopMode(0);
								try {
									if (device != null) {
										AnalyticsUtils
												.sendShuffleMode(
														(SbxApplication) getActivity()
																.getApplicationContext(),
														0);
									}
								} catch (Throwable e) {
									e.printStackTrace();
								}
								isLoopEnabled = false;
								break;
							case 3:
								deviceManager.getRemoteManager().setLoopMode(1);
								try {
									if (device != null) {
										AnalyticsUtils
												.sendShuffleMode(
														(SbxApplication) getActivity()
																.getApplicationContext(),
														1);
									}
								} catch (Throwable e) {
									e.printStackTrace();
								}
								isLoopEnabled = true;
								break;
							}

						} else if (DeviceUtils.isSonicCarrier(device.name)) {
							// For isSonicCarrier the loop mode cycles 0 to 1 to 2 and back to 0.
							// Analytics are sent only for the first two steps, and isLoopEnabled
							// is never touched in this branch.
							switch (device.loopMode) {
							case 0:
								deviceManager.getRemoteManager().setLoopMode(1);
								try {
									if (device != null) {
										AnalyticsUtils
												.sendShuffleMode(
														(SbxApplication) getActivity()
																.getApplicationContext(),
														1);
									}
								} catch (Throwable e) {
									e.printStackTrace();
								}
								break;
							case 1:
								deviceManager.getRemoteManager().setLoopMode(2);
								try {
									if (device != null) {
										AnalyticsUtils
												.sendShuffleMode(
														(SbxApplication) getActivity()
																.getApplicationContext(),
														0);
									}
								} catch (Throwable e) {
									e.printStackTrace();
								}
								break;
							case 2:
								deviceManager.getRemoteManager().setLoopMode(0);
								break;
							}
						} else {
							switch (device.loopMode) {
							case 0:
								deviceManager.getRemoteManager().setLoopMode(1);
								try {
									if (device != null) {
										AnalyticsUtils
												.sendShuffleMode(
														(SbxApplication) getActivity()
																.getApplicationContext(),
														1);
									}
								} catch (Throwable e) {
									e.printStackTrace();
								}
								isLoopEnabled = true;
								break;
							case 1:
								deviceManager.getRemoteManager().setLoopMode(0);
								try {
									if (device != null) {
										AnalyticsUtils
												.sendShuffleMode(
														(SbxApplication) getActivity()
																.getApplicationContext(),
														0);
									}
								} catch (Throwable e) {
									e.printStackTrace();
								}
								isLoopEnabled = false;
								break;
							case 3:
								deviceManager.getRemoteManager().setLoopMode(1);
								try {
									if (device != null) {
										AnalyticsUtils
												.sendShuffleMode(
														(SbxApplication) getActivity()
																.getApplicationContext(),
														1);
									}
								} catch (Throwable e) {
									e.printStackTrace();
								}
								isLoopEnabled = true;
								break;
							}
						}
					}
					break;
				// Outside isSonicCarrier, shuffle shares the loopMode field. Modes 0 and 1 both
				// become 3 and the label switches to shuffle; mode 3 becomes 0 and the label
				// switches back to play. isLoopEnabled is cleared in every case. The label changes
				// before the device confirms, and updateLoopShuffleState later sets it from
				// reported state.
				case R.id.imageButton_shuffle:
					if (deviceManager != null) {
						if (DeviceUtils.isIroarGo(device.name)|| DeviceUtils.isMuvo2(device.name) || 
								DeviceUtils.isKatanaOrEdge(device.name)) {
							switch (device.loopMode) {
							case 0:
								deviceManager.getRemoteManager().setLoopMode(3);
								if (playLabelView != null) {
									playLabelView.setText(getString(R.string.shuffle));
								}
								try {
									if (device != null) {
										AnalyticsUtils
												.sendShuffleMode(
														(SbxApplication) getActivity()
																.getApplicationContext(),
														3);
									}
								} catch (Throwable e) {
									e.printStackTrace();
								}
								isLoopEnabled = false;
								break;
							case 1:
								deviceManager.getRemoteManager().setLoopMode(3);
								if (playLabelView != null) {
									playLabelView.setText(getString(R.string.shuffle));
								}
								try {
									if (device != null) {
										AnalyticsUtils
										.sendShuffleMode(
												(SbxApplication) getActivity()
														.getApplicationContext(),
												3);
									}
								} catch (Throwable e) {
									e.printStackTrace();
								}
								isLoopEnabled = false;
								break;
							case 3:
								deviceManager.getRemoteManager().setLoopMode(0);
								if (playLabelView != null) {
									playLabelView.setText(getString(R.string.play));
								}
								try {
									if (device != null) {
										AnalyticsUtils
												.sendShuffleMode(
														(SbxApplication) getActivity()
																.getApplicationContext(),
														0);
									}
								} catch (Throwable e) {
									e.printStackTrace();
								}
								isLoopEnabled = false;
								break;
							}

						}else if (DeviceUtils.isSonicCarrier(device.name)) {
							// isSonicCarrier keeps shuffle in its own shuffleMode field and
							// toggles it between 0 and 1 through setShuffleMode, leaving the loop
							// mode alone. Only turning shuffle on reports analytics, using the
							// value 3 that the other families send for shuffle.
							switch (device.shuffleMode) {
							case 0:
								deviceManager.getRemoteManager().setShuffleMode(1);
								if (playLabelView != null) {
									playLabelView.setText(getString(R.string.shuffle));
								}
								try {
									if (device != null) {
										AnalyticsUtils
												.sendShuffleMode(
														(SbxApplication) getActivity()
																.getApplicationContext(),
														3);
									}
								} catch (Throwable e) {
									e.printStackTrace();
								}
								break;
							case 1:
								deviceManager.getRemoteManager().setShuffleMode(0);
								if (playLabelView != null) {
									playLabelView.setText(getString(R.string.play));
								}
								break;
							default:
								break;
							}

						} else {
							switch (device.loopMode) {
							case 0:
								deviceManager.getRemoteManager().setLoopMode(3);
								if (playLabelView != null) {
									playLabelView.setText(getString(R.string.shuffle));
								}
								try {
									if (device != null) {
										AnalyticsUtils
												.sendShuffleMode(
														(SbxApplication) getActivity()
																.getApplicationContext(),
														3);
									}
								} catch (Throwable e) {
									e.printStackTrace();
								}
								isLoopEnabled = false;
								break;
							case 1:
								deviceManager.getRemoteManager().setLoopMode(3);
								if (playLabelView != null) {
									playLabelView.setText(getString(R.string.shuffle));
								}
								try {
									if (device != null) {
										AnalyticsUtils.sendShuffleMode(
														(SbxApplication) getActivity().getApplicationContext(),
														3);
									}
								} catch (Throwable e) {
									e.printStackTrace();
								}
								isLoopEnabled = false;
								break;
							case 3:
								deviceManager.getRemoteManager().setLoopMode(0);
								if (playLabelView != null) {
									playLabelView.setText(getString(R.string.play));
								}
								try {
									if (device != null) {
										AnalyticsUtils
												.sendShuffleMode(
														(SbxApplication) getActivity()
																.getApplicationContext(),
														0);
									}
								} catch (Throwable e) {
									e.printStackTrace();
								}
								isLoopEnabled = false;
								break;
							}
						}
					}
					break;
				// After the volume command, device.volume is scaled to a percentage using the same
				// per-model maximum that initViews gives the seek bar: 100, 16, 50 or 20. Integer
				// division truncates. For example, volume 8 on isMuvo2 gives 8*100/16 = 50, and
				// volume 7 on the 20-step default gives 35. The value is whatever device.volume
				// holds when read.
				case R.id.imageButton_MasterVolumeDown:
					Log.d(TAG, "imageButton_MasterVolumeDown");
					deviceManager.getRemoteManager().volumeDown();
					try {
						if (DeviceUtils.isSonicCarrier(device.name)) {
							int progress = ((device.volume) * 100 / 100);
							AnalyticsUtils.sendVolumeUsage(
									(SbxApplication) getActivity()
											.getApplicationContext(), progress);
						}else if (DeviceUtils.isMuvo2(device.name)) {
							int progress = ((device.volume) * 100 / 16);
							AnalyticsUtils.sendVolumeUsage(
									(SbxApplication) getActivity()
											.getApplicationContext(), progress);
						} else if (DeviceUtils.isKatanaOrEdge(device.name)) {
							int progress = ((device.volume) * 100 / 50);
							AnalyticsUtils.sendVolumeUsage(
									(SbxApplication) getActivity()
											.getApplicationContext(), progress);
						}else{
							int progress = ((device.volume) * 100 / 20);
							AnalyticsUtils.sendVolumeUsage(
									(SbxApplication) getActivity()
											.getApplicationContext(), progress);
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
					break;
				// Uses the same per-model percentage scaling as volume down, applied to the value
				// device.volume holds right after the command is sent.
				case R.id.imageButton_MasterVolumeUp:
					Log.d(TAG, "imageButton_MasterVolumeUp");
					deviceManager.getRemoteManager().volumeUp();
					try {
						if (DeviceUtils.isSonicCarrier(device.name)) {
							int progress = ((device.volume) * 100 / 100);
							AnalyticsUtils.sendVolumeUsage(
									(SbxApplication) getActivity()
											.getApplicationContext(), progress);
						} else if (DeviceUtils.isMuvo2(device.name)) {
							int progress = ((device.volume) * 100 / 16);
							AnalyticsUtils.sendVolumeUsage(
									(SbxApplication) getActivity()
											.getApplicationContext(), progress);
						} else if (DeviceUtils.isKatanaOrEdge(device.name)) {
							int progress = ((device.volume) * 100 / 50);
							AnalyticsUtils.sendVolumeUsage(
									(SbxApplication) getActivity()
											.getApplicationContext(), progress);
						}else{
							int progress = ((device.volume) * 100 / 20);
							AnalyticsUtils.sendVolumeUsage(
									(SbxApplication) getActivity()
											.getApplicationContext(), progress);
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
					break;
				case R.id.imageButton_PlayPause:
				case R.id.miniplayer_playpause:
					Log.d(TAG, "imageButton_PlayPause");
					// state 2 is the paused state
					if (playState == 2) {
						deviceManager.getRemoteManager().play();
					} else {
						deviceManager.getRemoteManager().pause();
					}
					break;
				case R.id.imageButton_PreviousFile:
					Log.d(TAG, "imageButton_PreviousFile");
					deviceManager.getRemoteManager().previous();
					break;
				case R.id.imageButton_NextFile:
					Log.d(TAG, "imageButton_NextFile");
					deviceManager.getRemoteManager().next();
					break;
				}
			}
		}
	};

	/**
	 * button long Click listener
	 */
	public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

		// Only the volume-down button has this listener. Returning true in every case consumes the
		// long press, so no ordinary click is delivered after it.
		@Override
		public boolean onLongClick(View v) {
			if (!deviceManager.isRemoteConnected()) {
				MainActivity.showNotConnected(getActivity());
			} else {
				switch (v.getId()) {
				case R.id.imageButton_MasterVolumeDown:
					deviceManager.getRemoteManager().mute();
					// setProgress is called from code here, so seekListener sees fromUser false
					// and does not send setVolume(0) a second time.
					volumeSeekBar.setProgress(0);
					updateMuteState();
					break;
				}
			}
			return true;
		}
	};

	/**
	 * set seekBar listener
	 */
	public SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

		// Runs for both user drags and setProgress calls from code; only changes with fromUser set
		// send commands. When disconnected, a drag snaps the thumb back to device.volume. That
		// snap-back comes from code, so it re-enters with fromUser false and stops there.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			Log.d(TAG, "fromUser : " + fromUser);
			if (!deviceManager.isRemoteConnected()) {
				MainActivity.showNotConnected(getActivity());
				if (fromUser) {
					volumeSeekBar.setProgress(device.volume);
				}
			} else {
				if (fromUser) {
					deviceManager.getRemoteManager().setVolume(progress);
					// Dragging to 0 sends setVolume(0) and then mute, so the device's mute flag,
					// which updateMuteState reads, can be set as well.
					if (progress == 0) {
						deviceManager.getRemoteManager().mute();
					}

				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Sets the flag that the REFRESH.VOLUME_LEVEL branch of deviceReceiver checks before
			// moving the thumb.
			isTracking = true;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Reports the final volume as a percentage with the same per-model divisors as the
			// buttons, then clears isTracking. For isSonicCarrier the flag is cleared 1000 ms
			// later on a Handler, so volume broadcasts arriving in that second still leave the
			// thumb alone. The other families clear it at once.
			try {
				if (device != null) {
					if (DeviceUtils.isSonicCarrier(device.name)) {
						int progress = ((device.volume) * 100 / 100);
						AnalyticsUtils.sendVolumeUsage(
								(SbxApplication) getActivity().getApplicationContext(),
										progress);

						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								isTracking = false;
							}
						}, 1000);
					} else if (DeviceUtils.isMuvo2(device.name)) {
						int progress = ((device.volume) * 100 / 16);
						AnalyticsUtils.sendVolumeUsage(
								(SbxApplication) getActivity().getApplicationContext(),
										progress);
						isTracking = false;
					} else if (DeviceUtils.isKatanaOrEdge(device.name)) {
						int progress = ((device.volume) * 100 / 50);
						AnalyticsUtils.sendVolumeUsage(
								(SbxApplication) getActivity().getApplicationContext(),
										progress);
						isTracking = false;
					} else {
						int progress = ((device.volume) * 100 / 20);
						AnalyticsUtils.sendVolumeUsage(
								(SbxApplication) getActivity().getApplicationContext(),
										progress);
						isTracking = false;
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The filter lists the ten actions onReceive tests for, so a new action must be added in both
	 * places. The receiver is registered on the activity, which is why onPause must unregister it.
	 */
	private void registerDeviceReceiver() {
		if (!isReceiverRegistered) {
			IntentFilter deviceActionFilter = new IntentFilter();
			deviceActionFilter
					.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON");
			deviceActionFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
			deviceActionFilter
					.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL");
			deviceActionFilter
					.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_BATTERY_INFO");
			deviceActionFilter
					.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_ENABLE");
			deviceActionFilter
					.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_STATE");
			deviceActionFilter
					.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected");
			deviceActionFilter
					.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");
			deviceActionFilter
					.addAction("com.fennolor.logic.sbxapplogic.action.OnConnectionStateChanged");
			deviceActionFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_MODE");
			getActivity().registerReceiver(deviceReceiver, deviceActionFilter);
		}
		isReceiverRegistered = true;
	}

	/**
	 * Android throws IllegalArgumentException when asked to unregister a receiver that is not
	 * registered; the flag prevents that call.
	 */
	private void unregisterDeviceReceiver() {
		if (isReceiverRegistered) {
			getActivity().unregisterReceiver(deviceReceiver);
		}
		isReceiverRegistered = false;
	}

	/** update views for the device mode: 2 is USB playback, 5 is USB speaker */
	private void updateModeViews() {
		// Mode 2 turns views back to visible and re-enables previous, next and play/pause, which
		// mode 5 disables.
		if (device.activeDeviceMode == 2) {
			// lastWasSpeaker records which branch ran last, for getTrackTitle and getTrackArtist
			// to consult after a disconnect. Modes other than 2 and 5 leave every view and this
			// flag unchanged.
			lastWasSpeaker = false;
			if (locationProgressBar != null) {
				locationProgressBar.setVisibility(View.VISIBLE);
			}
			if (previousButton != null) {
				previousButton.setVisibility(View.VISIBLE);
				previousButton.setEnabled(true);
			}
			if (nextButton != null) {
				nextButton.setVisibility(View.VISIBLE);
				nextButton.setEnabled(true);
			}
			if (infoLine1View != null) {
				infoLine1View.setVisibility(View.VISIBLE);
			}
			if (infoLine2View != null) {
				infoLine2View.setVisibility(View.VISIBLE);
			}
			if (infoLine3View != null) {
				infoLine3View.setVisibility(View.VISIBLE);
			}

			if (sourceView != null) {
				sourceView.setText(getResources().getText(
						R.string.usb_playback));
			}

			if (shuffleButton != null) {
				shuffleButton.setEnabled(true);
			}

			if (loopButton != null) {
				loopButton.setEnabled(true);
			}
			if (playPauseButton != null) {
				playPauseButton.setEnabled(true);
			}
			if (miniAlphabetView != null) {
				miniAlphabetView.setVisibility(View.VISIBLE);
			}

			if (alphabetView != null) {
				alphabetView.setVisibility(View.VISIBLE);
			}

		} else if (device.activeDeviceMode == 5) {
			// Speaker mode blanks the mini player texts and shows the computer background. It
			// hides the position bar, disables transport, loop and shuffle, hides the time line
			// and hides both initial-letter badges.
			lastWasSpeaker = true;
			if(miniInfoLine1!=null){
				miniInfoLine1.setText("");
			}
			if(miniInfoLine2!=null){
				miniInfoLine2.setText("");
			}
			if (miniAlbumArt != null) {	
				miniAlbumArt.setImageResource(R.drawable.svg_bg_computer);
				miniAlbumArt.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			if (locationProgressBar != null) {
				locationProgressBar.setVisibility(View.INVISIBLE);
			}
			if (shuffleButton != null) {
				shuffleButton.setEnabled(false);
			}
			if (loopButton != null) {
				Log.d(TAG, "btnLoop usbspk ");
				loopButton.setEnabled(false);
			}
			if (previousButton != null) {
				previousButton.setEnabled(false);
			}
			if (nextButton != null) {
				nextButton.setEnabled(false);
			}
			if (infoLine1View != null) {
				infoLine1View.setVisibility(View.VISIBLE);
				infoLine1View.setText("");
			}
			if (infoLine2View != null) {
				infoLine2View.setVisibility(View.VISIBLE);
				infoLine2View.setText("");
			}
			if (infoLine3View != null) {
				infoLine3View.setVisibility(View.INVISIBLE);
			}
			if (sourceView != null) {
				sourceView.setText(getResources().getText(
						R.string.usb_speaker));
			}
			if (miniAlphabetView != null) {
				miniAlphabetView.setVisibility(View.INVISIBLE);
			}
			if (alphabetView != null) {
				alphabetView.setVisibility(View.INVISIBLE);
			}
			if (playPauseButton != null) {
				playPauseButton.setEnabled(false);
			}
		}
	}

	/**
	 * hide the button according to device model
	 */
	private void updateButtonVisibility() {
		// There are three model families. For isSonicCarrier or isKatanaOrEdge, roar is invisible
		// whether or not the remote is connected, and the effects button shows only when
		// connected. For isMuvo2 both buttons are invisible. For all other models both buttons
		// follow the connection. With no device nothing changes.
		if (device != null) {
			if (DeviceUtils.isSonicCarrier(device.name)  ||
					DeviceUtils.isKatanaOrEdge(device.name)) {
				if (roarButton != null) {
					if (!deviceManager.isRemoteConnected()) {
						roarButton.setVisibility(View.INVISIBLE);
					} else {
						roarButton.setVisibility(View.INVISIBLE);
					}
				}
				if (sbxEffectButton != null) {
					if (!deviceManager.isRemoteConnected()) {
						sbxEffectButton.setVisibility(View.INVISIBLE);
					} else {
						sbxEffectButton.setVisibility(View.VISIBLE);
					}
				}
			} else if (DeviceUtils.isMuvo2(device.name)) {
				if (sbxEffectButton != null) {
					sbxEffectButton.setVisibility(View.INVISIBLE);
				}
				if (roarButton != null) {
					roarButton.setVisibility(View.INVISIBLE);
				}
			} else {
				if (roarButton != null) {
					if (!deviceManager.isRemoteConnected()) {
						roarButton.setVisibility(View.INVISIBLE);
					} else {
						roarButton.setVisibility(View.VISIBLE);
					}
				}
				if (sbxEffectButton != null) {
					if (!deviceManager.isRemoteConnected()) {
						sbxEffectButton.setVisibility(View.INVISIBLE);
					} else {
						sbxEffectButton.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * update views
	 */
	public void updateViews() {
		// Order matters. Mode views come first so the later steps can overwrite text and
		// visibility. Duration and position are copied before updatePositionProgress and
		// updateTimer read them. stopTimer runs before updateTimer because updateTimer only
		// creates a timer when none exists, so each refresh restarts from the fresh position. For
		// example, 180000 ms duration at 60000 ms gives a 120000 ms timer ticking every 500 ms.
		updateModeViews();

		updateNowPlayingInfo();
		updatePlayState();
		updateVolumeLevel();
		updateMuteState();
		updateMusicInfo();
		updateDuration();
		updateCurrentPosition();
		updatePositionProgress();
		stopTimer();

		updateTimer(songDuration, tickInterval, currentPosition, device.uhostPlayState);
		updateLoopShuffleState();
		updateButtonVisibility();

	}

	/**
	 * update the current position seek bar
	 * 
	 * @param id
	 *            the position in milliseconds
	 */
	public void updateProgress(int id) {

		// The id is a position in milliseconds, divided as doubles so that a zero duration cannot
		// throw. For example, 45000 of 180000 gives 25. A zero duration gives NaN for position 0,
		// which casts to 0, or Infinity for a positive position, which casts to Integer.MAX_VALUE;
		// ProgressBar clamps that to its max. With songDuration forced to Long.MAX_VALUE the
		// result is 0.
		try {
			progressValue = (int) ((((double) id) / ((double) songDuration)) * 100);
			locationProgressBar.setProgress(progressValue);

			if (miniSeekBar != null) {
				miniSeekBar.setProgress(progressValue);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * update the seek bar timer
	 * 
	 * @param duration
	 *            means the duration of song
	 * @param tick
	 *            means when to trigger listener
	 * 
	 */
	public void startProgressTimer(long duration, long tick) {
		// On each tick, if still connected, the timer asks for now-playing info and copies
		// device.usbCurrentPosition into currentPosition and the time label. Then it redraws the
		// bars from that position. On disconnect it blanks the time label and stops itself, though
		// updateProgress still runs once more with the last position.
		progressTimer = new CountDownTimer(duration, tick) {

			public void onTick(long millisUntilFinished) {
				try {
					if (deviceManager.isRemoteConnected()) {
						updateNowPlayingInfo();
						updateCurrentPosition();
					} else {
						infoLine3View.setText("");
						stopTimer();
					}
					updateProgress((int) currentPosition);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Clearing the reference matters. updateTimer only starts a timer when progressTimer
			// is null, so a finished timer left in place would block every later restart.
			public void onFinish() {
				if (progressTimer != null) {
					progressTimer.cancel();
					progressTimer = null;
				}
			}
		};
		progressTimer.start();
	}

	/**
	 * set the timer to perform play duration
	 * 
	 * @param millisInFuture
	 *            means the duration of song
	 * @param interval
	 *            means when to trigger listener
	 * 
	 */
	public void updateTimer(long millisInFuture, long interval, long currentPos,
			int playState) {
		// Set timer
		if (progressTimer == null) {

			// Acts only when no timer exists and the mode is 2, so mode 5 never runs a timer. Play
			// state 1 starts one, and states 2, -1 and 3 stop one. Any other state, such as 0,
			// does nothing. The playState parameter shadows the field; updateViews passes
			// device.uhostPlayState.
			if (device.activeDeviceMode == 2) {
				if (playState == 1) {
					Log.d(TAG, "*********************************");
					Log.d(TAG, "Is PLAYING STATE , Start New Timer ");
					Log.d(TAG, "********************************");
					long MaxDuration = Long.MAX_VALUE;

					// The timer runs for the time left in the track. For example, 200000 ms minus
					// 50000 ms gives 150000 ms, which is about 300 ticks at 500 ms. A position at
					// or past the end, or a zero duration, makes this zero or negative. Then both
					// remainingDuration and songDuration become Long.MAX_VALUE, so updateProgress
					// computes about 0%.
					long remainingDuration = millisInFuture - currentPos;
					Log.d(TAG,
							"duration :" + Utils.formatDuration((int) millisInFuture));
					Log.d(TAG,
							"currentPos :" + Utils.formatDuration((int) currentPos));
					Log.d(TAG, "remainingDuration :"
							+ Utils.formatDuration((int) remainingDuration));
					Log.d(TAG, "remainingDuration in mili :"
							+ String.valueOf(remainingDuration));

					// check if duration in millis secs is -ve , then we
					// force
					// the duration to MAX_DURATION
					if (remainingDuration <= 0) {
						songDuration = MaxDuration;
						remainingDuration = MaxDuration;

					}

					// When isLoopEnabled is set (loop mode 1 in updateLoopShuffleState), the timer
					// length is no longer tied to the current track's remaining time and is set to
					// Long.MAX_VALUE.
					if (isLoopEnabled) {
						remainingDuration = MaxDuration;
					}
					startProgressTimer(remainingDuration, interval);
				} else if (playState == 2) {
					stopTimer();

					Log.d(TAG, "*********************************");
					Log.d(TAG, "IS PAUSE STATE , Stop Timer ");
					Log.d(TAG, "********************************");
				} else if (playState == -1) {
					stopTimer();

					Log.d(TAG, "*********************************");
					Log.d(TAG, "IS UNKNOWN STATE , Stop Timer ");
					Log.d(TAG, "********************************");
				} else if (playState == 3) {
					stopTimer();

					Log.d(TAG, "*********************************");
					Log.d(TAG, "IS WAITING STATE , Stop Timer ");
					Log.d(TAG, "********************************");
				}

			}
		}

	}

	/** register view and component for playback */
	public void initViews() {
		// All lookups use getView, so this must run after onCreateView, which onActivityCreated
		// guarantees. It also reads device.name, so device must already be assigned.
		musicInfoLayout = (LinearLayout) getView().findViewById(R.id.layout_MusicInfo);
		recordingButton = (ImageButton) getView().findViewById(R.id.imageButton_Recording);
		sbxEffectButton = (ImageButton) getView().findViewById(R.id.imageButton_SBXeffect);
		roarButton = (ImageButton) getView().findViewById(R.id.imageButton_Roar);
		playPauseButton = (ImageButton) getView().findViewById(R.id.imageButton_PlayPause);
		previousButton = (ImageButton) getView().findViewById(R.id.imageButton_PreviousFile);
		nextButton = (ImageButton) getView().findViewById(R.id.imageButton_NextFile);
		volumeDownButton = (ImageButton) getView().findViewById(R.id.imageButton_MasterVolumeDown);
		volumeUpButton = (ImageButton) getView().findViewById(R.id.imageButton_MasterVolumeUp);
		volumeSeekBar = (SeekBar) getView().findViewById(R.id.seekBar_MasterVolume);
		shuffleButton = (ImageButton) getView().findViewById(R.id.imageButton_shuffle);
		infoLine1View = (TextView) getView().findViewById(R.id.textView_InfoLine1);
		alphabetView = (TextView) getView().findViewById(R.id.textView_alphabet);
		infoLine2View = (TextView) getView().findViewById(R.id.textView_InfoLine2);
		infoLine3View = (TextView) getView().findViewById(R.id.textView_InfoLine3);
		locationProgressBar = (ProgressBar) getView().findViewById(R.id.progressBar_Music_Location);
		sourceView = (TextView) getView().findViewById(R.id.textView_InfoLineSource);
		albumArtView = (ImageView) getView().findViewById(R.id.image_view_albumArt);
		albumIconView = (ImageView) getView().findViewById(R.id.image_icon_albumArt);
		loopButton = (ImageButton) getView().findViewById(R.id.imageButton_loop);
		playLabelView = (TextView) getView().findViewById(R.id.textView_InfoLinePlay);
		// Set max value for volume control
		if (DeviceUtils.isSonicCarrier(device.name)) {
			// These maxima are the same divisors the volume buttons and onStopTrackingTouch use to
			// turn device.volume into a percentage.
			volumeSeekBar.setMax(100);
		} else if (DeviceUtils.isMuvo2(device.name)) {
			volumeSeekBar.setMax(16);
		} else if (DeviceUtils.isKatanaOrEdge(device.name)) {
			volumeSeekBar.setMax(50);
		} else {
			volumeSeekBar.setMax(20);
		}

		// The position bar is fixed to 0..100 because it is always fed a percentage.
		locationProgressBar.setProgress(0);
		locationProgressBar.setMax(100);

		locationProgressBar.setVisibility(View.VISIBLE);
		previousButton.setVisibility(View.VISIBLE);
		nextButton.setVisibility(View.VISIBLE);
		infoLine1View.setVisibility(View.VISIBLE);
		infoLine2View.setVisibility(View.VISIBLE);
		infoLine3View.setVisibility(View.VISIBLE);
		// The recording button is hidden and every other view is reset to the USB playback layout.
		// If the device is in mode 5, updateModeViews switches these views over on the next
		// updateViews.
		recordingButton.setVisibility(View.INVISIBLE);

		shuffleButton.setEnabled(true);
		loopButton.setEnabled(true);
		previousButton.setEnabled(true);
		nextButton.setEnabled(true);
		playPauseButton.setEnabled(true);

		if (sourceView != null) {
			sourceView.setText(getResources().getText(
					R.string.usb_playback));
		}
	}

	/**
	 * initial mini player bar views<br>
	 */
	public void initMiniPlayer() {

		// These lookups go through the activity because the mini player belongs to its layout.
		// Attaching buttonClickListener makes the mini play/pause button follow the same playState
		// rule as the main one. setImageResource(0) clears any previous artwork.
		miniAlbumArt = (ImageView) getActivity().findViewById(R.id.miniplayer_albumart);

		if (miniAlbumArt != null) {
			miniAlbumArt.setImageResource(0);
		}

		miniPlayPauseButton = (ImageButton) getActivity().findViewById(R.id.miniplayer_playpause);
		if (miniPlayPauseButton != null) {
			miniPlayPauseButton.setOnClickListener(buttonClickListener);
			miniPlayPauseButton.setVisibility(View.VISIBLE);
		}
		miniInfoLine1 = (TextView) getActivity().findViewById(R.id.miniplayer_info1);
		if (miniInfoLine1 != null) {
			miniInfoLine1.setText("");
		}
		miniInfoLine2 = (TextView) getActivity().findViewById(R.id.miniplayer_info2);
		if (miniInfoLine2 != null) {
			miniInfoLine2.setText("");
		}
		miniSeekBar = (ProgressBar) getActivity().findViewById(R.id.miniplayer_seekbar);
		if (miniSeekBar != null) {
			miniSeekBar.setProgress(0);
			miniSeekBar.setMax(100);
		}

		miniAlphabetView = (TextView) getActivity().findViewById(R.id.miniplayer_alphabet);
		if (miniAlphabetView != null) {
			miniAlphabetView.setText("");
		}

	}

	/**
	 * assign null to the views of mini player
	 */
	public void releaseMiniPlayer() {
		// Undoes initMiniPlayer on pause. Contents and the click listener are cleared before the
		// references are dropped, so the activity's mini player shows nothing and no longer calls
		// into this paused fragment.
		if (miniAlbumArt != null) {
			miniAlbumArt.setImageDrawable(null);
			miniAlbumArt = null;
		}
		if (miniPlayPauseButton != null) {
			miniPlayPauseButton.setOnClickListener(null);
			miniPlayPauseButton = null;
		}
		if (miniInfoLine1 != null) {
			miniInfoLine1.setText("");
			miniInfoLine1 = null;
		}
		if (miniInfoLine2 != null) {
			miniInfoLine2.setText("");
			miniInfoLine2 = null;
		}
		if (miniSeekBar != null) {
			miniSeekBar.setProgress(0);
			miniSeekBar = null;
		}
		if (miniAlphabetView != null) {
			miniAlphabetView.setText("");
			miniAlphabetView = null;
		}
	}

	/** set click/seekbar listener */
	public void setListeners() {
		// One click listener serves every button and dispatches by view id; only volume-down also
		// gets the long-click mute. All of these views come from initViews, which must run first.
		recordingButton.setOnClickListener(buttonClickListener);
		sbxEffectButton.setOnClickListener(buttonClickListener);
		roarButton.setOnClickListener(buttonClickListener);
		previousButton.setOnClickListener(buttonClickListener);
		nextButton.setOnClickListener(buttonClickListener);
		playPauseButton.setOnClickListener(buttonClickListener);
		volumeDownButton.setOnClickListener(buttonClickListener);
		volumeUpButton.setOnClickListener(buttonClickListener);
		loopButton.setOnClickListener(buttonClickListener);
		shuffleButton.setOnClickListener(buttonClickListener);
		volumeSeekBar.setOnSeekBarChangeListener(seekListener);
		volumeDownButton.setOnLongClickListener(longClickListener);
	}

	/**
	 * update play and pause button selected
	 */
	public void updatePlayState() {
		// Besides selecting buttons, this refreshes the playState field that the play/pause click
		// reads. In mode 2 only state 1 selects the buttons. In mode 5 states 1, 0 and -1 are
		// handled, and any other state leaves the selection as it was.
		playState = device.uhostPlayState;
		Log.d(TAG, "updateCurrentPlayState is USB " + String.valueOf(device.uhostPlayState));
		if (device.activeDeviceMode == 2) {
			if (playState == 1) {
				playPauseButton.setSelected(true);
				if (miniPlayPauseButton != null) {
					miniPlayPauseButton.setSelected(true);
				}
			} else {
				playPauseButton.setSelected(false);
				if (miniPlayPauseButton != null) {
					miniPlayPauseButton.setSelected(false);
				}
			}
		} else if (device.activeDeviceMode == 5) {
			if (playState == 1) {
				playPauseButton.setSelected(true);
				if (miniPlayPauseButton != null) {
					miniPlayPauseButton.setSelected(true);
				}
			} else if (playState == 0) {
				playPauseButton.setSelected(false);
				if (miniPlayPauseButton != null) {
					miniPlayPauseButton.setSelected(false);
				}
			} else if (playState == -1) {
				playPauseButton.setSelected(false);
				if (miniPlayPauseButton != null) {
					miniPlayPauseButton.setSelected(false);
				}
			}
		}
	}

	/**
	 * update volume seek bar position
	 */
	public void updateVolumeLevel() {
		// The raw value fits the seek bar because initViews sets the bar's max to the device's own
		// range. The call comes from code, so seekListener sends no command back.
		volumeLevel = device.volume;
		Log.d(TAG, "updateCurrentVolumeLevel " + volumeLevel);
		volumeSeekBar.setProgress(volumeLevel);
	}

	/**
	 * update volume down button selected
	 */
	public void updateMuteState() {
		if (device.muted) {
			volumeDownButton.setSelected(true);
		} else {
			volumeDownButton.setSelected(false);
		}
	}

	/**
	 * update album art/mini player/song name/player mode text view
	 */
	public void updateMusicInfo() {

		// Fills titles, artist, artwork and the initial-letter badges from getTrackTitle and
		// getTrackArtist. Any exception is caught, printed and reported with a short toast, so one
		// bad field cannot abort updateViews.
		SbxDeviceManager deviceManager = this.deviceManager;
		try {
			if (deviceManager != null) {

				if (DeviceUtils.isSonicCarrier(device.name)) {
					infoLine1View.setSelected(true);
				} else {
					infoLine1View.setSelected(false);
				}
				infoLine1View.setText(getTrackTitle());

				if (miniInfoLine1 != null) {
					miniInfoLine1.setText(getTrackTitle());
				}

				if (infoLine2View != null) {
					infoLine2View.setText(getTrackArtist());
				}

				if (miniAlbumArt != null) {

					// In mode 2 the artwork comes from getBackgroundResId(device.usbPlaybackId).
					// It is replaced by getBackgroundResId(8) when the title equals
					// demo_track_title, which getTrackTitle returns in mode 2 when neither a title
					// nor a file name is known.
					if (device.activeDeviceMode == 2) {
						miniAlbumArt
								.setImageResource(SbxCardsManager
										.getBackgroundResId(device.usbPlaybackId));
						if(getTrackTitle().equalsIgnoreCase(getResources().getString(
								R.string.demo_track_title))){
							miniAlbumArt
							.setImageResource(SbxCardsManager
									.getBackgroundResId(8));	
						}
						miniAlbumArt.setScaleType(ImageView.ScaleType.CENTER_CROP);
					} else if (lastDeviceMode == 2) {
						if (deviceManager != null
								&& !deviceManager.isRemoteConnected()) {
							miniAlbumArt
									.setImageResource(SbxCardsManager
											.getBackgroundResId(8));
						}
					} else if (device.activeDeviceMode == 5) {
						miniAlbumArt.setImageResource(R.drawable.svg_bg_computer);
						miniAlbumArt.setScaleType(ImageView.ScaleType.FIT_XY);
					}
				}
				if (miniInfoLine2 != null) {
					miniInfoLine2.setText(getTrackArtist());
				}

				if (albumArtView != null) {
					if (device.activeDeviceMode == 2) {
						Log.d(TAG, "mDevice.USB_PLAYBACK_ID " + device.usbPlaybackId);
						albumArtView
								.setImageResource(SbxCardsManager
										.getBackgroundResId(device.usbPlaybackId));
						
						if(this.getTrackTitle()!=null && this.getTrackTitle().equalsIgnoreCase(getResources().getString(
								R.string.demo_track_title))){
							albumArtView
							.setImageResource(SbxCardsManager
									.getBackgroundResId(8));
						}
						albumArtView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						if (albumIconView != null) {
							albumIconView.setVisibility(View.INVISIBLE);
						}
					} else if (lastDeviceMode == 2) {
						if (deviceManager != null
								&& !deviceManager.isRemoteConnected()) {
							albumArtView
									.setImageResource(SbxCardsManager
											.getBackgroundResId(8));
						}
					} else if (device.activeDeviceMode == 5) {
						// Mode 5 shows the computer drawable stretched with FIT_XY; the icon view
						// is given the computer icon but set to GONE.
						if (albumArtView != null) {
							albumArtView
									.setImageResource(R.drawable.svg_ic_computer_color);
							albumArtView.setScaleType(ImageView.ScaleType.FIT_XY);
						}
						if (albumIconView != null) {
							albumIconView.setVisibility(View.GONE);
							albumIconView
									.setImageResource(R.drawable.ic_computer);
							albumIconView.setScaleType(ImageView.ScaleType.FIT_XY);
						}
					}
				}

				// updateViews runs updateMusicInfo after updateModeViews, so these badges end up
				// visible in every mode, including mode 5. There the letter is taken from the
				// empty title.
				if (alphabetView != null) {
					alphabetView.setVisibility(View.VISIBLE);
					alphabetView.setText(SbxCardsManager.getInitialLetter(getTrackTitle()));
				}
				if (miniAlphabetView != null) {
					miniAlphabetView.setVisibility(View.VISIBLE);
					miniAlphabetView.setText(SbxCardsManager
							.getInitialLetter(getTrackTitle()));

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "updateCurrentMusicName Failed",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * request now playing info from device
	 */
	public void updateNowPlayingInfo() {
		// Only asks the remote manager for now-playing info. Nothing here reads a reply; the other
		// update methods read the device object's fields.
		deviceManager.getRemoteManager().requestNowPlayingInfo();
	}

	/**
	 * update song duration from device
	 */
	public void updateDuration() {
		Log.d(TAG, "updateDuration :" + Utils.formatDuration((int) device.usbSongDuration));
		// Copies the device duration into the field that updatePositionProgress, updateProgress
		// and updateTimer read.
		songDuration = device.usbSongDuration;
	}

	/**
	 * update current position from device<br>
	 * and update the second text view at the mid of seekbar
	 */
	public void updateCurrentPosition() {
		// Also writes the formatted position into infoLine3View, the text under the position bar,
		// so initViews must have bound it.
		currentPosition = device.usbCurrentPosition;
		Log.d(TAG , 
				"updateCurrentPosition :"
						+ Utils.formatDuration((int) (device.usbCurrentPosition))+ " Song Duration : "+Utils.formatDuration((int) (device.usbSongDuration)));

		// update the text view under the seekbar for current playing position.
		infoLine3View.setText(Utils.formatDuration((int) currentPosition));
	}

	/**
	 * update the seek bar for music current position
	 */
	public void updatePositionProgress() {

		// Both values must be positive, so at position 0 or with an unknown duration the bars keep
		// their previous value. For example, 90000 of 360000 ms gives 25. Casting the duration to
		// double makes the division fractional before it is scaled and truncated.
		if (currentPosition > 0 && songDuration > 0) {
			try {
				progressValue = (int) ((currentPosition / (double) songDuration) * 100);
				locationProgressBar.setProgress(progressValue);
				if (miniSeekBar != null) {
					miniSeekBar.setProgress(progressValue);
				}
				Log.d(TAG ,
						"mCurrentPosition :" + String.valueOf(currentPosition));
				Log.d(TAG ,
						"mSongDuration :" + String.valueOf(songDuration));
				Log.d(TAG ,
						"mProgressValue :" + String.valueOf(progressValue) + "%");

				Log.d(TAG ,
						"position now :"
								+ Utils.formatDuration((int) (currentPosition)));
				Log.d(TAG ,
						"song duration :"
								+ Utils.formatDuration((int) (songDuration)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG , "No Sound found or currently not PLAYING STATE");
		}
	}

	/** stop the timer and set progressTimer to null */
	public void stopTimer() {
		// Cancelling and nulling lets updateTimer create a fresh timer; with no timer present the
		// call does nothing.
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
	}

	/** update the loop/shuffle state */
	public void updateLoopShuffleState() {
		// Redraws loop and shuffle from reported device state. For the first and last families:
		// loopMode 0 shows the loop icon with shuffle off; 1 shows the repeat-one icon and sets
		// isLoopEnabled; 3 selects shuffle. Any other value only clears isLoopEnabled. Mode 5
		// disables both buttons; mode 2 relies on updateModeViews having re-enabled them earlier
		// in updateViews.
		if (device != null) {
			if (DeviceUtils.isIroarGo(device.name)||DeviceUtils.isMuvo2(device.name) ||
					DeviceUtils.isKatanaOrEdge(device.name)) {
				if (device.activeDeviceMode == 2) {
					switch (device.loopMode) {
					case 0:
						shuffleButton.setSelected(false);
						loopButton.setImageResource(R.drawable.svg_btn_loop_selected);
						if (playLabelView != null) {
							playLabelView.setText(getString(R.string.play));
						}
						isLoopEnabled = false;
						break;
					case 1:
						shuffleButton.setSelected(false);
						loopButton
								.setImageResource(R.drawable.svg_btn_repeat_one_normal);
						if (playLabelView != null) {
							playLabelView.setText(getString(R.string.play));
						}
						isLoopEnabled = true;
						break;
					case 3:
						shuffleButton.setSelected(true);
						loopButton
								.setImageResource(R.drawable.svg_btn_loop_selected);
						if (playLabelView != null) {
							playLabelView.setText(getString(R.string.shuffle));
						}
						isLoopEnabled = false;
						break;
					default:
						isLoopEnabled = false;
						break;
					}
				} else if (device.activeDeviceMode == 5) {
					shuffleButton.setEnabled(false);
					loopButton.setEnabled(false);
				}

			} else if (DeviceUtils.isSonicCarrier(device.name)) {
				// isSonicCarrier has separate loop and shuffle fields. The shuffle switch runs
				// second, so its label wins: loopMode 1 with shuffleMode 1 ends with the shuffle
				// label. This branch never writes isLoopEnabled, so it does not change how
				// updateTimer sizes the timer.
				if (device.activeDeviceMode == 2) {
					switch (device.loopMode) {
					case 0:
						if (playLabelView != null) {
							playLabelView.setText(getString(R.string.play));
						}

						loopButton
								.setImageResource(R.drawable.svg_btn_loop_normal);
						break;
					case 1:
						if (playLabelView != null) {
							playLabelView.setText(getString(R.string.play));
						}

						loopButton
								.setImageResource(R.drawable.svg_btn_repeat_one_normal);
						break;
					case 2:
						loopButton
								.setImageResource(R.drawable.svg_btn_loop_selected);
						if (playLabelView != null) {
							playLabelView.setText(getString(R.string.play));
						}

						break;
					}

					switch (device.shuffleMode) {
					case 1:
						shuffleButton.setSelected(true);
						if (playLabelView != null) {
							playLabelView.setText(getString(R.string.shuffle));
						}

						break;

					case 0:
						shuffleButton.setSelected(false);
						if (playLabelView != null) {
							playLabelView.setText(getString(R.string.play));
						}
						break;
					default:
						break;
					}

				} else if (device.activeDeviceMode == 5) {
					shuffleButton.setEnabled(false);
					loopButton.setEnabled(false);

				}

			} else {
				if (device.activeDeviceMode == 2) {
					switch (device.loopMode) {
					case 0:
						shuffleButton.setSelected(false);
						loopButton
								.setImageResource(R.drawable.svg_btn_loop_selected);
						if (playLabelView != null) {
							playLabelView.setText(getString(R.string.play));
						}

						isLoopEnabled = false;

						break;
					case 1:
						shuffleButton.setSelected(false);
						loopButton
								.setImageResource(R.drawable.svg_btn_repeat_one_normal);
						if (playLabelView != null) {
							playLabelView.setText(getString(R.string.play));
						}
						
						isLoopEnabled = true;

						break;
					case 3:
						shuffleButton.setSelected(true);
						loopButton
								.setImageResource(R.drawable.svg_btn_loop_selected);
						if (playLabelView != null) {
							playLabelView.setText(getString(R.string.shuffle));
						}

						isLoopEnabled = false;

						break;
					default:
						isLoopEnabled = false;
						break;
					}
				} else if (device.activeDeviceMode == 5) {
					shuffleButton.setEnabled(false);
					loopButton.setEnabled(false);
				}

			}
		}
	}

	/**
	 * Fetches the manager and device, binds views, attaches listeners and registers the receiver,
	 * in that order, since setListeners needs bound views. The toolbar is looked up two levels
	 * above this fragment's view. Any exception there is caught and leaves nowPlayingToolbar null,
	 * which makes onPrepareOptionsMenu show the playlist item in the fragment's own menu.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		deviceManager = AppServices.getInstance().getDeviceManager();
		device = deviceManager.getCurrentDevice();

		initViews();
		setListeners();
		registerDeviceReceiver();

		try {
			// The toolbar set at parent, when the tab changes, other fragments can find its mapping toolbar.
			View parentView = (View) getView().getParent().getParent();
			if (parentView != null) {
				nowPlayingToolbar = (Toolbar) parentView
						.findViewById(R.id.nowplaying_toolbar);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stores this fragment's TAG string through PreferencesUtils.setLastMode.
		PreferencesUtils.setLastMode(getActivity(), TAG);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu,  null);
		/** perform menu check,install the menu in the tool bar. */
		inflater.inflate(R.menu.nowplaying_playlist, menu);
		// Keeps the menu and applies onPrepareOptionsMenu right away so the playlist item's
		// visibility is correct as soon as the menu is inflated.
		optionsMenu = menu;

		if (optionsMenu != null) {
			onPrepareOptionsMenu(optionsMenu);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment manager adds the returned view to
		// the container itself.
		View v = inflater.inflate(R.layout.fragment_now_playing, container,
				false);
		return v;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both the fragment menu and the toolbar listener in setupToolbarMenu end up here, so both
		// share the connection check. The playlist item opens the now-playing list, tagged with
		// its class name plus ".USBHOST", only in mode 2; otherwise nothing happens. The
		// superclass result is returned in every case.
		if (deviceManager == null || !deviceManager.isRemoteConnected()) {
			MainActivity.showNotConnected(getActivity());
		} else {
			switch (item.getItemId()) {
			case R.id.nowplaying_playlistItem:
				if (device.activeDeviceMode == 2) {
					MainActivity
							.showFragment(getActivity(),
									R.id.nowplaying_container,
									new MusicNowPlayingListFragment(),
									MusicNowPlayingListFragment.class.getName()
											+ ".USBHOST",
									R.string.now_playing);
				}
				break;
			default:
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		// Unregistering first stops broadcasts from touching views. Stopping the timer ends
		// polling. Clearing the toolbar menu matters because setupToolbarMenu inflates into it
		// again on every resume, and without the clear the items would accumulate.
		super.onPause();
		unregisterDeviceReceiver();
		stopTimer();
		releaseMiniPlayer();
		clearToolbarMenu();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// When a toolbar exists, the playlist item lives on it through setupToolbarMenu, so this
		// menu's copy is hidden to keep it from appearing twice. Without a toolbar the item shows
		// only in mode 2.
		super.onPrepareOptionsMenu(menu);

		if (menu != null) {
			/** if the nowPlayingToolbar is not present the menu item is shown here. */
			if (nowPlayingToolbar == null) {
				MenuItem playlistItem = menu
						.findItem(R.id.nowplaying_playlistItem);
				if (playlistItem != null) {
					// Show Playlist menu item when DEVICE_MODE_USB_HOST only.
					if (device.activeDeviceMode == 2) {
						playlistItem.setVisible(true);

						playlistItem
								.setIcon(R.drawable.ic_icon_now_playing_list);

					} else {
						playlistItem.setVisible(false);
					}
				}
			}
			/** else the toolbar is present the menu will be hidden. */
			else {
				/** hide the item. */
				MenuItem playlistItem = menu
						.findItem(R.id.nowplaying_playlistItem);
				if (playlistItem != null) {
					playlistItem.setVisible(false);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The device is re-fetched so the rest of resume uses the manager's current device.
		// initMiniPlayer runs before updateViews so the mini views exist when they are filled.
		// registerDeviceReceiver does nothing if onActivityCreated already registered.
		deviceManager = AppServices.getInstance().getDeviceManager();
		device = deviceManager.getCurrentDevice();

		initMiniPlayer();
		registerDeviceReceiver();
		updateViews();
		updateRoarState();
		setupToolbarMenu();
	}

	/** band 4 is the roar band */
	public void updateRoarState() {
		// Only band 4 selects the roar button; bands 0 to 3 and any other value clear it.
		switch (device.currentBand) {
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
		default:
			roarButton.setSelected(false);
			break;
		}
	}

	/**
	 * A disconnected remote whose last known mode was the speaker returns an empty title.
	 * Otherwise the demo title is the default. Mode 1 uses the SD title, then the SD file name,
	 * with no demo fallback. Mode 2 uses the USB title, then the file name, then the demo title:
	 * an empty usbTitle with usbFileName "a.mp3" returns "a.mp3". Modes 5, 13 and 21 return an
	 * empty string.
	 */
	public String getTrackTitle() {
		String getTitleString = "";
		Log.d(TAG, "mDeviceManager.isDeviceConnected ="
				+ deviceManager.isRemoteConnected());
		Log.d(TAG, "mLastActiveDeviceMode =" + lastDeviceMode);
		Log.d(TAG, "mIsLastUSBSPK = " + lastWasSpeaker);

		if (deviceManager != null && !deviceManager.isRemoteConnected()
				&& (lastDeviceMode == 5 || lastWasSpeaker)) {
			getTitleString = "";
			return getTitleString;
		}
		getTitleString = getResources().getString(R.string.demo_track_title);
		if (device.activeDeviceMode == 1) {
			getTitleString = device.sdTitle;
			if (getTitleString == null || getTitleString.isEmpty()) {
				getTitleString = device.sdFileName;
			}
		} else if (device.activeDeviceMode == 2) {
			getTitleString = device.usbTitle;
			if (getTitleString == null || getTitleString.isEmpty()) {
				getTitleString = device.usbFileName;
			}

			if (getTitleString == null || getTitleString.isEmpty()
					|| getTitleString.equalsIgnoreCase("")) {
				getTitleString = getResources().getString(
						R.string.demo_track_title);
			}
		} else if (device.activeDeviceMode == 5) {
			getTitleString = "";
		} else if (device.activeDeviceMode == 13 || device.activeDeviceMode == 21) {
			getTitleString = "";
		}
		return getTitleString;
	}

	/**
	 * Mirrors getTrackTitle. Mode 1 returns sdArtist as stored, with no fallback. Mode 2 falls
	 * back to unknown_artist when the USB artist is null or empty. Modes 5, 13 and 21 give an
	 * empty string, and any other mode keeps unknown_artist.
	 */
	public String getTrackArtist() {
		Log.d(TAG, "mDeviceManager.isDeviceConnected ="
				+ deviceManager.isRemoteConnected());
		Log.d(TAG, "mLastActiveDeviceMode =" + lastDeviceMode);

		if (deviceManager != null && !deviceManager.isRemoteConnected()
				&& (lastDeviceMode == 5 || lastWasSpeaker)) {
			String artistString = "";
			Log.d(TAG, "return offline artist= " + artistString);
			return artistString;
		}
		String artistString = getResources().getString(
				R.string.unknown_artist);
		if (device.activeDeviceMode == 1) {
			artistString = device.sdArtist;
		} else if (device.activeDeviceMode == 2) {
			artistString = device.usbArtist;
			if (artistString == null || artistString.isEmpty()
					|| artistString.equalsIgnoreCase("")) {
				artistString = getResources().getString(
						R.string.unknown_artist);
			}
		} else if (device.activeDeviceMode == 5) {
			artistString = "";
		} else if (device.activeDeviceMode == 13 || device.activeDeviceMode == 21) {
			artistString = "";
		}

		Log.d(TAG, "return online artist= " + artistString);
		return artistString;

	}

	/**
	 * Inflates the playlist menu into the parent toolbar and routes its clicks into
	 * onOptionsItemSelected, so toolbar clicks get the same connection check. Each call inflates
	 * again, which is why clearToolbarMenu empties the menu on pause.
	 */
	public void setupToolbarMenu() {
		if (nowPlayingToolbar != null) {
			// install the menu
			nowPlayingToolbar.inflateMenu(R.menu.nowplaying_playlist);

			// Observe the menu item click..
			nowPlayingToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
					// Click the item of menu.
					return onOptionsItemSelected(menuItem);
				}
			});

			updateToolbarMenu();
		}
	}

	/**
	 * Shows the playlist item with its icon only in mode 2. Within this class it runs only from
	 * setupToolbarMenu, so a mode change is reflected here at the next resume.
	 */
	public void updateToolbarMenu() {
		// show the playlist item in USB host mode only
		MenuItem playlistItem = null;
		if (nowPlayingToolbar != null) {
			playlistItem = nowPlayingToolbar.getMenu().findItem(
					R.id.nowplaying_playlistItem);
		}
		if (playlistItem != null) {
			if (nowPlayingToolbar != null) {
				Menu menu = nowPlayingToolbar.getMenu();
				if (menu != null) {
					MenuItem item = menu
							.findItem(R.id.nowplaying_playlistItem);
					if (item != null) {
						if (device.activeDeviceMode == 2) {
							item.setVisible(true);
							item.setIcon(R.drawable.ic_icon_now_playing_list);
						} else {
							item.setVisible(false);
						}
					}
				}
			}
		}
	}

	/**
	 * Detaching the listener before clearing means a paused fragment no longer receives toolbar
	 * clicks, and the next setupToolbarMenu starts from an empty menu.
	 */
	public void clearToolbarMenu() {
		/** remove listener and menu on pause. */
		if (nowPlayingToolbar != null) {
			nowPlayingToolbar.setOnMenuItemClickListener(null);

			// clear the menu.
			Menu menu = nowPlayingToolbar.getMenu();
			if (menu != null) {
				menu.clear();
			}
		}
	}
}
