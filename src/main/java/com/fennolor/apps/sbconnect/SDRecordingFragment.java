/*
 * Shows and controls SD-card recording on the current device. Buttons and the volume seek bar send
 * commands through the device manager's remote manager, and broadcasts from the app logic trigger
 * redraws from the shared device object. Recording commands are queued as message codes on
 * uiHandler rather than run inside the click. While recording, a count-down timer with no
 * practical end ticks every 500 ms to show the elapsed time and blink the dot. onActivityCreated
 * must run before anything that reads device or the found views; onResume re-reads the device,
 * binds the activity's mini-player views and refreshes, and onPause undoes the registration, the
 * timer and the binding.
 */
package com.fennolor.apps.sbconnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.SbxData;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

public class SDRecordingFragment extends Fragment
{
	private static long							defaultTimeout			= 1L;

	/**
	 * Full-screen views are looked up from this fragment's layout in findViews and stay null until
	 * onActivityCreated has run.
	 */
	ImageButton									masterVolumeDownButton	= null;
	ImageButton									masterVolumeUpButton	= null;
	SeekBar										volumeSeekBar			= null;
	ImageButton									recordButton			= null;
	ImageButton									sbxEffectButton			= null;
	ImageButton									roarButton				= null;
	ImageButton									playPauseButton			= null;
	ImageButton									previousFileButton		= null;
	ImageButton									nextFileButton			= null;
	ImageButton									shuffleButton			= null;
	TextView									infoLineSourceView		= null;
	TextView									infoLine1View			= null;
	TextView									infoLine2View			= null;
	TextView									infoLine3View			= null;
	ProgressBar									locationProgressBar		= null;
	ImageView									albumArtView			= null;
	ImageButton									loopButton				= null;
	ImageButton									recordBlinkingDot		= null;
	LinearLayout								musicInfoLayout			= null;

	/**
	 * Fetched from AppServices in onActivityCreated and again in onResume; device is the shared
	 * state whose recordState, volume, masterMute and recordElapsedTime every redraw reads.
	 */
	private SbxDeviceManager					deviceManager			= null;
	private SbxDevice							device					= null;
	/**
	 * Guards registerReceivers and unregisterReceivers so that a repeated register or unregister
	 * is skipped.
	 */
	private boolean								receiverRegistered		= false;
	/**
	 * Non-null only while a recording timer is running; resetRecordingState and the timer's
	 * onFinish set it back to null.
	 */
	private CountDownTimer						countDownTimer			= null;

	/**
	 * Mini-player views belong to the activity's layout, not this fragment's. They are bound in
	 * onResume and dropped in onPause, so each use checks them for null.
	 */
	ImageView									miniAlbumArtView		= null;
	ImageButton									miniPlayPauseButton		= null;
	TextView									miniInfo1View			= null;
	TextView									miniInfo2View			= null;
	ProgressBar									miniSeekBar				= null;

	int											currentVolume			= 0;

	/**
	 * Toggled by message 3. True means the dot was just hidden, so the next toggle shows it again.
	 */
	private boolean								blinkVisible			= false;
	/**
	 * True while the user drags the volume seek bar, so volume broadcasts do not move the thumb
	 * under the finger.
	 */
	private boolean								volumeTracking			= false;

	private BroadcastReceiver					deviceReceiver			= new BroadcastReceiver()
																		{
																			@Override
																			public void onReceive(Context context, Intent intent)
																			{
																				String action = intent.getAction();

																				if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW"))
																				{
																					Log.debug("SBConnect.SDRecordingFragment", "ACTION_REFRESH_VIEW");
																					refreshView();
																				}
																				else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnConnectionStateChanged"))
																				{
																					// A connection change cancels the timer and clears
																					// the record button's selection; nothing else is
																					// redrawn here.
																					resetRecordingState();
																				}
																				else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL"))
																				{
																					Log.debug("SBConnect.SDRecordingFragment", "ACTION_REFRESH_VOLUME_LEVEL");
																					/*
																					 * Update Master Level
																					 */
																					if (!volumeTracking)
																					{
																						// The seek bar is left alone during a drag, but the
																						// mute indicator is still updated.
																						updateVolumeLevel();
																					}
																					updateMasterVolumeSelected();
																				}
																				else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected"))
																				{
																					Log.debug("SBConnect.SDRecordingFragment", "ACTION_ON_DEVICE_DISCONNECTED");
																					// On disconnect, the elapsed time in both the full
																					// view and the mini player is also reset to zero.
																					resetRecordingState();
																					if (infoLine3View != null)
																						infoLine3View.setText("00:00:00");
																					if (miniInfo2View != null)
																						miniInfo2View.setText("00:00:00");
																				}
																			}
																		};

	/**
	 * Registers for the five app-logic actions at most once per registration cycle; the flag is
	 * set either way.
	 */
	private void registerReceivers()
	{
		if (receiverRegistered == false)
		{
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON");
			intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
			intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL");
			intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.OnConnectionStateChanged");
			intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");

			// The receiver is registered on the activity, so getActivity() must be non-null. This
			// private method is called only from onActivityCreated and onResume.
			getActivity().registerReceiver(deviceReceiver, intentFilter);
		}
		receiverRegistered = true;
	}

	private void unregisterReceivers()
	{
		if (receiverRegistered)
		{
			getActivity().unregisterReceiver(deviceReceiver);
		}
		receiverRegistered = false;
	}

	/**
	 * Order matters here. updateRecordState selects the button from recordState, then
	 * resetRecordingState deselects it and cancels any running timer, so updateRecordingInfo
	 * cannot start a second timer alongside an old one. While recording, the new timer's ticks
	 * reselect the button through message 3.
	 */
	public void refreshView()
	{
		updateRecordState();
		resetRecordingState();
		updateRecordingInfo();
		updateVolumeLevel();
		updateMasterVolumeSelected();
	}

	public View.OnClickListener	clickListener		= new View.OnClickListener()
													{
														public void onClick(View v)
														{
															// Every click is refused with a not-connected notice
															// while the remote link is down.
															if (!(deviceManager.isRemoteConnected()))
															{
																MainActivity.showNotConnected(getActivity());
																return;
															}

															switch (v.getId())
															{
																case R.id.imageButton_MasterVolumeDown:
																{
																	Log.debug("SBConnect.SDRecordingFragment", "imageButton_MasterVolumeDown");
																	if (deviceManager != null)
																	{
																		deviceManager.getRemoteManager().volumeDown();
																		try
																		{
																			// The analytics percentage uses the same volume
																			// scale as the seek bar. A sonic carrier uses 0–100,
																			// so volume 40 gives 40; other devices use 0–20, so
																			// 7 gives 700/20 = 35 and 3 gives 15 after integer
																			// division. An analytics failure is only printed,
																			// because the volume command has already been sent.
																			if (DeviceUtils.isSonicCarrier(device.deviceName))
																			{
																				int volumePercentage = device.volume * 100 / 100;
																				AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), volumePercentage);
																			}
																			else
																			{
																				int volumePercentage = device.volume * 100 / 20;
																				AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), volumePercentage);
																			}
																		}
																		catch (Throwable e)
																		{
																			e.printStackTrace();
																		}
																	}
																	break;
																}

																case R.id.imageButton_MasterVolumeUp:
																{
																	Log.debug("SBConnect.SDRecordingFragment", "imageButton_MasterVolumeUp");
																	if (deviceManager != null)
																	{
																		deviceManager.getRemoteManager().volumeUp();
																		try
																		{
																			if (DeviceUtils.isSonicCarrier(device.deviceName))
																			{
																				int volumePercentage = device.volume * 100 / 100;
																				AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), volumePercentage);
																			}
																			else
																			{
																				int volumePercentage = device.volume * 100 / 20;
																				AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), volumePercentage);
																			}
																		}
																		catch (Throwable e)
																		{
																			e.printStackTrace();
																		}
																	}
																	break;
																}

																case R.id.imageButton_PlayPause:
																case R.id.miniplayer_playpause:
																{
																	Log.debug("SBConnect.SDRecordingFragment", "imageButton_PlayPause");
																	if (deviceManager != null)
																	{
																		// Play/pause toggles recording. If the device
																		// reports PLAY, message 0 (pause) is queued;
																		// otherwise message 1 (start) is queued. Removing
																		// pending messages of that code first leaves at most
																		// one pending command of each kind.
																		if (device.recordState == SbxData.RecordState.PLAY)
																		{
																			if (uiHandler != null)
																			{
																				uiHandler.removeMessages(0);
																				uiHandler.sendEmptyMessage(0);
																			}
																		}
																		else
																		{
																			if (uiHandler != null)
																			{
																				uiHandler.removeMessages(1);
																				uiHandler.sendEmptyMessage(1);
																			}
																		}
																	}
																	break;
																}

																case R.id.imageButton_Recording:
																{
																	Log.debug("SBConnect.SDRecordingFragment", "imageButton_Recording");

																	// The record button pauses at once, cancels the
																	// timer so the display stops, and then queues
																	// message 2 to stop the recording 500 ms later.
																	// Message 2 also reports the duration.
																	if (uiHandler != null)
																	{
																		uiHandler.removeMessages(0);
																		uiHandler.sendEmptyMessage(0);
																	}

																	resetRecordingState();

																	if (uiHandler != null)
																	{
																		uiHandler.removeMessages(2);
																		uiHandler.sendEmptyMessageDelayed(2, 500);
																	}
																	break;
																}

																default:
																	break;
															}
														}
													};

	/**
	 * Carries recording work as message codes: 0 pauses, 1 starts, 2 reports the duration and
	 * stops, and 3 redraws the record indicator.
	 */
	private Handler				uiHandler			= new Handler()
													{
														public void handleMessage(android.os.Message msg)
														{
															switch (msg.what)
															{
																case 0:
																{
																	if (deviceManager != null)
																	{
																		deviceManager.getRemoteManager().pauseRecording();
																	}
																	break;
																}
																case 1:
																{
																	if (deviceManager != null)
																	{
																		deviceManager.getRemoteManager().startRecording();
																	}
																	break;
																}
																case 2:
																{
																	try
																	{
																		// The duration report comes before stopRecording,
																		// and a failure while reporting still lets the stop
																		// go through.
																		Log.debug("SBConnect.SDRecordingFragment", "Recording Duration : " + device.recordDuration);
																		AnalyticsUtils.sendRecordStop((SbxApplication) getActivity().getApplicationContext(), 13, device.recordDuration);
																	}
																	catch (Throwable e)
																	{
																		e.printStackTrace();
																	}

																	if (deviceManager != null)
																	{
																		deviceManager.getRemoteManager().stopRecording();
																	}
																	break;
																}
																case 3:
																{
																	// Message 3 is posted 250 ms after each timer tick.
																	// While recording, it keeps the button selected and
																	// flips the dot's visibility each time, so with 500
																	// ms ticks the dot is shown and hidden in turn.
																	// Outside PLAY, only the button is deselected and
																	// the dot keeps its current visibility.
																	if (device.recordState == SbxData.RecordState.PLAY)
																	{
																		recordButton.setSelected(true);
																		if (blinkVisible)
																		{
																			blinkVisible = false;
																			recordBlinkingDot.setVisibility(View.VISIBLE);
																		}
																		else
																		{
																			blinkVisible = true;
																			recordBlinkingDot.setVisibility(View.INVISIBLE);
																		}
																	}
																	else
																	{
																		recordButton.setSelected(false);
																	}

																	break;
																}
																default:
																	break;
															}
														};
													};

	/**
	 * A long press on volume down mutes the device. Returning true consumes the press, so the
	 * plain volume-down click is not also delivered. Setting progress to 0 also runs
	 * onProgressChanged, which sends setVolume(0) and mute.
	 */
	public View.OnLongClickListener longClickListener	= new View.OnLongClickListener()
														{
															public boolean onLongClick(final View v)
															{
																if (!(deviceManager.isRemoteConnected()))
																{
																	MainActivity.showNotConnected(getActivity());
																	return true;
																}

																switch (v.getId())
																{
																	case R.id.imageButton_MasterVolumeDown:
																	{
																		Log.debug("SBConnect.SDRecordingFragment", "imageButton_MasterVolumeDown for Long click Listener");
																		deviceManager.getRemoteManager().mute();
																		volumeSeekBar.setProgress(0);
																		updateMasterVolumeSelected();
																		break;
																	}

																	default:
																		break;
																}
																return true;
															}
														};

	public SeekBar.OnSeekBarChangeListener	seekBarListener	= new SeekBar.OnSeekBarChangeListener()
															{
																// On release, the same volume percentage as in the
																// click handler is reported. For a sonic carrier,
																// volumeTracking is cleared only after 1 second, so
																// volume broadcasts are still ignored for that
																// second; other devices clear it at once.
																public void onStopTrackingTouch(SeekBar seekBar)
																{
																	try
																	{
																		if (device != null)
																		{
																			if (DeviceUtils.isSonicCarrier(device.deviceName))
																			{
																				int volumePercentage = device.volume * 100 / 100;
																				AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), volumePercentage);
																				new Handler().postDelayed(new Runnable()
																				{
																					@Override
																					public void run()
																					{
																						volumeTracking = false;
																					}
																				}, 1000);
																			}
																			else
																			{
																				int volumePercentage = device.volume * 100 / 20;
																				AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), volumePercentage);
																				volumeTracking = false;
																			}
																		}
																	}
																	catch (Throwable e)
																	{
																		e.printStackTrace();
																	}
																}

																public void onStartTrackingTouch(SeekBar seekBar)
																{
																	volumeTracking = true;
																}

																// Every progress change is sent to the device,
																// including ones set in code by updateVolumeLevel or
																// the long click, not only drags. A progress of 0
																// also mutes. When not connected, a user drag snaps
																// back to device.volume, while a change made in code
																// is left as it is.
																public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
																{

																	if (!(deviceManager.isRemoteConnected()))
																	{
																		MainActivity.showNotConnected(getActivity());
																		if (fromUser)
																			volumeSeekBar.setProgress(device.volume);
																		return;
																	}
																	deviceManager.getRemoteManager().setVolume(progress);
																	if (progress == 0)
																	{
																		deviceManager.getRemoteManager().mute();
																	}
																	Log.debug("SBConnect.SDRecordingFragment", "setVolume :" + String.valueOf(progress));
																}
															};

	/**
	 * Times are in milliseconds. Each tick shows device.recordElapsedTime rather than the timer's
	 * remaining time, and queues message 3 250 ms later, replacing any message 3 still pending.
	 * Any earlier timer must already be cancelled, as refreshView does through
	 * resetRecordingState.
	 */
	public void startTimer(long duration, long interval)
	{
		countDownTimer = new CountDownTimer(duration, interval)
		{
			@Override
			public void onTick(long millis)
			{
				try
				{
					if (device != null)
					{
						// Both time lines are formatted with Utils.formatClockTime; a failure on a
						// tick is printed and the timer keeps running.
						infoLine3View.setText(Utils.formatClockTime(device.recordElapsedTime));
					}
					if (miniInfo2View != null)
						miniInfo2View.setText(Utils.formatClockTime(device.recordElapsedTime));

					if (uiHandler != null)
					{
						uiHandler.removeMessages(3);
						uiHandler.sendEmptyMessageDelayed(3, 250);
					}

				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}

			// Clears the field, so later checks see that no timer is running.
			public void onFinish()
			{
				countDownTimer.cancel();
				countDownTimer = null;
			}
		};
		if (countDownTimer != null)
		{
			countDownTimer.start();
		}

	}

	/**
	 * The local named device holds the device manager, while every state check reads the field
	 * this.device. PLAY starts a timer of Long.MAX_VALUE ms, which effectively runs until
	 * cancelled; PAUSE, UNKNOWN and STOP cancel it. Both album-art views get the current card's
	 * background. Any exception, such as a null mini label after unbindViews, is caught and shown
	 * as a toast.
	 */
	public void updateRecordingInfo()
	{
		SbxDeviceManager device = deviceManager;
		try
		{
			if (device != null)
			{
				if (this.device.recordState == SbxData.RecordState.PLAY)
				{
					startTimer(Long.MAX_VALUE, 500);
				}
				else if (this.device.recordState == SbxData.RecordState.PAUSE)
				{
					resetRecordingState();
				}
				else if (this.device.recordState == SbxData.RecordState.UNKNOWN)
				{
					resetRecordingState();
				}
				else if (this.device.recordState == SbxData.RecordState.STOP)
				{
					resetRecordingState();
				}

				miniInfo1View.setText(getString(R.string.sd_recordings));
				/** MiniPlayer **/
				if (miniAlbumArtView != null)
				{
					miniAlbumArtView.setImageResource(SbxCardsManager.getBackgroundResId(this.device.currentCard));
					miniAlbumArtView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				if (albumArtView != null)
				{
					albumArtView.setImageResource(SbxCardsManager.getBackgroundResId(this.device.currentCard));
					albumArtView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(getActivity(), "updateCurrentMusicName Failed", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Looks up the mini-player views in the activity, where each may be absent, and resets them to
	 * blank. The mini play/pause button shares clickListener but is hidden, and the mini progress
	 * bar is set to 0 of 100.
	 */
	public void bindViews()
	{
		/** Mini Player **/
		/** Album art **/
		miniAlbumArtView = (ImageView) getActivity().findViewById(R.id.miniplayer_albumart);
		if (miniAlbumArtView != null)
		{
			miniAlbumArtView.setImageResource(0);
		}
		/** Buttons **/
		miniPlayPauseButton = (ImageButton) getActivity().findViewById(R.id.miniplayer_playpause);
		if (miniPlayPauseButton != null)
		{
			miniPlayPauseButton.setOnClickListener(clickListener);
			miniPlayPauseButton.setVisibility(View.INVISIBLE);
		}
		/** Info line 1 **/
		miniInfo1View = (TextView) getActivity().findViewById(R.id.miniplayer_info1);
		if (miniInfo1View != null)
		{
			miniInfo1View.setText("");
		}
		/** Info line 2 **/
		miniInfo2View = (TextView) getActivity().findViewById(R.id.miniplayer_info2);
		if (miniInfo2View != null)
		{
			miniInfo2View.setText("");
		}
		miniSeekBar = (ProgressBar) getActivity().findViewById(R.id.miniplayer_seekbar);
		if (miniSeekBar != null)
		{
			miniSeekBar.setProgress(0);
			miniSeekBar.setMax(100);
		}
	}

	/**
	 * Clears the mini player's content and drops the references and the click listener, so after
	 * onPause the null checks in the timer and receiver skip the mini player.
	 */
	public void unbindViews()
	{
		/** Mini Player **/
		/** Album art **/
		if (miniAlbumArtView != null)
		{
			miniAlbumArtView.setImageDrawable(null);
			miniAlbumArtView = null;
		}
		/** Buttons **/
		if (miniPlayPauseButton != null)
		{
			miniPlayPauseButton.setOnClickListener(null);
			miniPlayPauseButton = null;
		}
		/** Info line 1 **/
		if (miniInfo1View != null)
		{
			miniInfo1View.setText("");
			miniInfo1View = null;
		}
		/** Info line 2 **/
		if (miniInfo2View != null)
		{
			miniInfo2View.setText("");
			miniInfo2View = null;
		}
		if (miniSeekBar != null)
		{
			miniSeekBar.setProgress(0);
			miniSeekBar = null;
		}
	}

	/**
	 * Needs getView() and device to be non-null; it is called from onActivityCreated after the
	 * device is fetched.
	 */
	public void findViews()
	{
		musicInfoLayout = (LinearLayout) getView().findViewById(R.id.layout_MusicInfo);
		recordButton = (ImageButton) getView().findViewById(R.id.imageButton_Recording);
		sbxEffectButton = (ImageButton) getView().findViewById(R.id.imageButton_SBXeffect);
		roarButton = (ImageButton) getView().findViewById(R.id.imageButton_Roar);
		playPauseButton = (ImageButton) getView().findViewById(R.id.imageButton_PlayPause);
		previousFileButton = (ImageButton) getView().findViewById(R.id.imageButton_PreviousFile);
		nextFileButton = (ImageButton) getView().findViewById(R.id.imageButton_NextFile);
		masterVolumeDownButton = (ImageButton) getView().findViewById(R.id.imageButton_MasterVolumeDown);
		masterVolumeUpButton = (ImageButton) getView().findViewById(R.id.imageButton_MasterVolumeUp);
		volumeSeekBar = (SeekBar) getView().findViewById(R.id.seekBar_MasterVolume);
		shuffleButton = (ImageButton) getView().findViewById(R.id.imageButton_shuffle);
		infoLineSourceView = (TextView) getView().findViewById(R.id.textView_InfoLineSource);
		infoLine1View = (TextView) getView().findViewById(R.id.textView_InfoLine1);
		infoLine2View = (TextView) getView().findViewById(R.id.textView_InfoLine2);
		infoLine3View = (TextView) getView().findViewById(R.id.textView_InfoLine3);
		locationProgressBar = (ProgressBar) getView().findViewById(R.id.progressBar_Music_Location);
		albumArtView = (ImageView) getView().findViewById(R.id.image_view_albumArt);
		loopButton = (ImageButton) getView().findViewById(R.id.imageButton_loop);
		recordBlinkingDot = (ImageButton) getView().findViewById(R.id.record_blinking_dot);

		// The seek bar's maximum matches the device's volume scale, 100 for a sonic carrier and 20
		// otherwise, the same divisors used for the analytics percentage.
		if (DeviceUtils.isSonicCarrier(device.deviceName))
			volumeSeekBar.setMax(100);
		else
			volumeSeekBar.setMax(20);
		// The position bar is hidden and the elapsed-time line is shown, and controls not tied to
		// recording are shown but disabled.
		locationProgressBar.setProgress(0);
		locationProgressBar.setMax(100);
		locationProgressBar.setVisibility(View.INVISIBLE);
		infoLine3View.setVisibility(View.VISIBLE);
		/** Recording Button **/
		recordButton.setVisibility(View.VISIBLE);
		/** SBXEffect Button **/
		sbxEffectButton.setVisibility(View.VISIBLE);
		/** Roar Button **/
		roarButton.setVisibility(View.VISIBLE);

		shuffleButton.setEnabled(false);
		loopButton.setEnabled(false);
		nextFileButton.setEnabled(false);
		previousFileButton.setEnabled(false);
		playPauseButton.setEnabled(false);
		sbxEffectButton.setEnabled(false);
		roarButton.setEnabled(false);
	}

	/**
	 * Loop and shuffle get clickListener too, but findViews disables them and their ids fall to
	 * the default case.
	 */
	public void setListeners()
	{
		playPauseButton.setOnClickListener(clickListener);
		recordButton.setOnClickListener(clickListener);
		masterVolumeDownButton.setOnLongClickListener(longClickListener);
		masterVolumeDownButton.setOnClickListener(clickListener);
		masterVolumeUpButton.setOnClickListener(clickListener);
		loopButton.setOnClickListener(clickListener);
		shuffleButton.setOnClickListener(clickListener);
		volumeSeekBar.setOnSeekBarChangeListener(seekBarListener);
	}

	/**
	 * The record button is selected only when recordState is PLAY; the other three states deselect
	 * it.
	 */
	public void updateRecordState()
	{
		if (device.recordState == SbxData.RecordState.PLAY)
		{
			recordButton.setSelected(true);
			Log.debug("SBConnect.SDRecordingFragment", "SbxData.RecordState.PLAY ");
		}
		else if (device.recordState == SbxData.RecordState.PAUSE)
		{
			recordButton.setSelected(false);
			Log.debug("SBConnect.SDRecordingFragment", "SbxData.RecordState.PAUSE ");
		}
		else if (device.recordState == SbxData.RecordState.UNKNOWN)
		{
			recordButton.setSelected(false);
			Log.debug("SBConnect.SDRecordingFragment", "SbxData.RecordState.UNKNOWN ");
		}
		else if (device.recordState == SbxData.RecordState.STOP)
		{
			recordButton.setSelected(false);
			Log.debug("SBConnect.SDRecordingFragment", "SbxData.RecordState.STOP ");
		}
	}

	/**
	 * Both steps are guarded, so repeated calls do nothing more. The blinking dot is not touched
	 * here.
	 */
	public void resetRecordingState()
	{
		if (recordButton != null)
			recordButton.setSelected(false);

		if (countDownTimer != null)
		{
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	/**
	 * Master mute is shown by selecting the volume-down button.
	 */
	public void updateMasterVolumeSelected()
	{
		if (this.device.masterMute)
		{
			masterVolumeDownButton.setSelected(true);
		}
		else
		{
			masterVolumeDownButton.setSelected(false);
		}
	}

	/**
	 * When the value differs from the current progress, setProgress also calls onProgressChanged,
	 * which sends the same volume back to the device.
	 */
	public void updateVolumeLevel()
	{
		currentVolume = this.device.volume;
		Log.debug("SBConnect.SDRecordingFragment", "updateCurrentVolumeLevel " + currentVolume);
		volumeSeekBar.setProgress(currentVolume);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_sdrecording, container, false);
	}

	/**
	 * The order of steps matters. The device is fetched before findViews reads its name, views are
	 * found before listeners are attached, and receivers are registered last because their
	 * handlers touch those views.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		deviceManager = AppServices.getInstance().getDeviceManager();
		device = deviceManager.getCurrentDevice();
		findViews();
		setListeners();
		registerReceivers();

	}

	/**
	 * Receivers are unregistered before unbindViews, so no broadcast redraws the released mini
	 * player; the timer is also cancelled.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		unregisterReceivers();
		resetRecordingState();
		unbindViews();
	}

	/**
	 * Picks up whatever device the manager now reports. registerReceivers does nothing if
	 * onActivityCreated already registered.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		deviceManager = AppServices.getInstance().getDeviceManager();
		device = deviceManager.getCurrentDevice();
		registerReceivers();
		bindViews();
		refreshView();
	}
}
