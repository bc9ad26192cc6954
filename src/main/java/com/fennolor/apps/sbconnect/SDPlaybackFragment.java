/*
 * Drives a now-playing screen for playback from a remote speaker's own storage. It copies track,
 * play state, volume, mute, loop and shuffle fields from the shared SbxDevice into the views, and
 * sends the user's taps and drags back as remote commands. Device broadcasts arrive in
 * deviceReceiver, which mostly calls refreshAll to rebuild the whole screen from the device
 * object. While the device reports playing, a CountDownTimer ticks every 500 ms, asks for fresh
 * status and moves the progress bars. onActivityCreated must find the views and the device before
 * onResume refreshes them, and onPause undoes the receiver, timer, mini player and toolbar menu
 * that onResume sets up.
 */
package com.fennolor.apps.sbconnect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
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

public class SDPlaybackFragment extends Fragment
{
	/**
	 * Besides tagging log lines, this string is what onCreate stores as the last active mode.
	 */
	private static final String TAG = "SBConnect.SDPlaybackFragment";
	
	
	public static String LAST_ACTIVE_MODE_KEY = "LAST_ACTIVE_MODE_KEY";
	
	private MainActivity mainActivity;
	
	/**
	 * Tick period for playbackTimer. Each tick requests player status and redraws the position, so
	 * the screen is polled twice a second.
	 */
	private static long TICK_INTERVAL_MS = 500;
	/**
	 * Copied from device.sdDuration by updateDuration. CountDownTimer takes milliseconds, so this
	 * and currentPosition feed the timer as milliseconds. Set to Long.MAX_VALUE when no time
	 * remains in the track.
	 */
	private long songDuration;
	private long currentPosition; 
	/**
	 * Percent of the track played, 0 to 100, as last written to both progress bars.
	 */
	private int progressValue; 
	private int playState;
	
	final int containerId = R.id.container;
	/**
	 * Non-null only while a countdown runs. updateTimerState starts a new one only when this is
	 * null, so every restart must go through stopPlaybackTimer first.
	 */
	private CountDownTimer playbackTimer;
	
	
	private SbxDeviceManager deviceManager = null;
	private SbxDevice device = null;
	/**
	 * onActivityCreated and onResume both call registerReceivers, so this flag stops
	 * deviceReceiver being registered twice. It also stops an unregister call for a receiver that
	 * is not registered, which Android rejects with an exception.
	 */
	private boolean receiverRegistered = false; 
	
	LinearLayout musicInfoLayout; 
	ImageButton recordingButton; 
	ImageButton sbxEffectButton ;
	ImageButton roarButton; 
	ImageButton previousButton; 
	ImageButton nextButton; 
	ImageButton playPauseButton; 
	ImageButton volumeDownButton; 
	ImageButton volumeUpButton; 
	ImageButton loopButton; 
	ImageButton shuffleButton;
	ImageView albumArtView; 
	SeekBar volumeSeekBar; 
	ProgressBar locationProgressBar; 
	TextView infoLine3;
	TextView infoLine2;
	TextView infoLine1; 
	TextView alphabetText; 
	TextView infoLineSource; 
	
	TextView infoLinePlay;
	
	/**
	 * The mini player views belong to the activity layout, not this fragment's. They are looked up
	 * in onResume, dropped in onPause and null-checked at every use.
	 */
	ImageView miniAlbumArt = null; 
	ImageButton miniPlayPauseButton = null;
	TextView miniInfo1 = null;
	TextView miniInfo2 = null;
	ProgressBar miniSeekBar = null;
	TextView miniAlphabetText = null;
	
	/**
	 * Snapshot of device.sdPlayState, taken by the receiver and by the play/pause handler to
	 * choose between play and pause.
	 */
	private int hwButtonState = -1;
	
	private ArrayAdapter<String> listAdapter = null;
 	private ArrayList<String> trackList = null;
 	private boolean hasPendingUpdate = false;
 	
 	private boolean isVisibleToUser = true;
 	private boolean isMp3Storage = false;
 	private Menu optionsMenu = null;
 	private Toolbar nowPlayingToolbar = null;
 	
 	/**
 	 * Set by updateLoopShuffleButtons and by the loop and shuffle handlers. When true,
 	 * updateTimerState runs the countdown for Long.MAX_VALUE instead of the time left in the
 	 * track.
 	 */
 	private boolean  loopEnabled = false;
 	/**
 	 * True while the user drags the volume bar, so volume broadcasts do not move the thumb under
 	 * the finger. Cleared in onStopTrackingTouch.
 	 */
 	private boolean isTrackingVolume = false;
 	int currentVolume = 0;
 	
 	public SDPlaybackFragment() {
	}
 	
 	@SuppressLint("HandlerLeak")
 	private Handler uiHandler = new Handler() {

 		@Override
 		public void handleMessage(Message msg) {
 			switch (msg.what) {}
 		}
 	};
 	
 	
 	/**
 	 * Listens for refresh and connection broadcasts from the device logic; deviceReceiver handles
 	 * each action.
 	 */
 	private void registerReceivers() {
 		if (!receiverRegistered) {
 			IntentFilter filter = new IntentFilter();
 			filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON");
 			filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
 			filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL");
 			filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_BATTERY_INFO");
 			filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_ENABLE");
 			filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_STATE");
 			filter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected");
 			filter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");
 			getActivity().registerReceiver(deviceReceiver, filter);
 		}
 		// The flag is set even when registration is skipped, so it stays true after a repeat call.
 		receiverRegistered = true;
 	}
 	
 	/**
 	 * Called from onPause and paired with registerReceivers in onResume, so broadcasts only reach
 	 * the fragment while it is resumed.
 	 */
 	private void unregisterReceivers() {
 		if (receiverRegistered) {
 			getActivity().unregisterReceiver(deviceReceiver);
 		}
 		receiverRegistered = false;
 	}
 	
 	@Override
 	public void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		// Records this screen as the last used mode, with TAG as the key value.
 		PreferencesUtils.setLastMode(getActivity(),TAG);
 		
 		
 	}
 	
 	/**
 	 * Picks the source label: sd_music by default, storage_mp3 for devices where
 	 * DeviceUtils.isEbtM1OrOutlier is true. isMp3Storage keeps the mp3 label while the remote is
 	 * disconnected, even when device is null.
 	 */
 	private void updateInfoLineSource(){
 		
 		if(infoLineSource != null){
 			infoLineSource.setText(getResources().getText(R.string.sd_music));
 			// Once set here, isMp3Storage stays true until an OnDeviceConnected broadcast
 			// recomputes it.
 			if(device != null && DeviceUtils.isEbtM1OrOutlier(device.name)){
 				isMp3Storage = true;
 				infoLineSource.setText(getResources().getText(R.string.storage_mp3));
 			}
 			if( deviceManager != null && 
 				!deviceManager.isRemoteConnected()
 				&& isMp3Storage){
 				infoLineSource.setText(getResources().getText(R.string.storage_mp3));
 			}
 		}
 	}
 	
 	/**
 	 * Shows or hides the effect and roar buttons by device type and connection. Nothing changes
 	 * when device is null. deviceManager must be set whenever device is, since it is read without
 	 * a check.
 	 */
 	private void updateButtonVisibility() {
 		if (device != null) {
 			
 			if(DeviceUtils.isSonicCarrier(device.name)
 				|| DeviceUtils.isKatanaOrEdge(device.name)){
 				
 				// For these two device types the roar button is hidden whether connected or not;
 				// only the effect button follows the connection.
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
 				
 			}else if(DeviceUtils.isMuvo2(device.name) 
 				||DeviceUtils.isChrono(device.name) 
 				|| DeviceUtils.isEbtM1OrOutlier(device.name)){
  				// These three device types never show the effect or roar buttons.
  				if (sbxEffectButton != null) {
  					sbxEffectButton.setVisibility(View.INVISIBLE);
  				}
  				if(roarButton != null){
  					roarButton.setVisibility(View.INVISIBLE);
  				}
 			}else{
 				// Any other device shows both buttons only while the remote is connected.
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
 	 * Decides the recording button from the remote's feature flag array. device must be non-null
 	 * and recordingButton found, since both are used without checks.
 	 */
 	private void updateRecordingVisibility() {
 		if(deviceManager != null){
 			// The flag index differs by device: isMuvo2 and unlisted devices read index 0, and
 			// isSonicCarrier reads index 18. For that type the array must hold at least 19
 			// entries.
 			boolean bValue[] = deviceManager.getRemoteManager().getFeatureFlags();
 			
 			if(DeviceUtils.isMuvo2(device.name)) {
 				if (bValue[0] == true)//Is bValue is true or false for Recording
 				{
 					recordingButton.setVisibility(View.VISIBLE);
 				}
 				else
 				{
 					recordingButton.setVisibility(View.INVISIBLE);
 				}
 				
 			}
 			else if(DeviceUtils.isMuvo2(device.name) 
 				|| DeviceUtils.isChrono(device.name)
 				|| DeviceUtils.isKatanaOrEdge(device.name)
 				|| DeviceUtils.isEbtM1OrOutlier(device.name)){
 				// Devices that reach this branch always hide the recording button, whatever the
 				// flags say.
 				recordingButton.setVisibility(View.INVISIBLE);
 			} else if(DeviceUtils.isSonicCarrier(device.name) ){
 				if (bValue[18] == true)//Is bValue is true or false for Recording
 				{
 					recordingButton.setVisibility(View.VISIBLE);
 				}
 				else
 				{
 					recordingButton.setVisibility(View.INVISIBLE);
 				}
 			}
 			
 			else{
 				if (bValue[0] == true)//Is bValue is true or false for Recording
 				{
 					recordingButton.setVisibility(View.VISIBLE);
 				}
 				else
 				{
 					recordingButton.setVisibility(View.INVISIBLE);
 				}
 			}
 			
 		}
 	}
 	/**
 	 * Rebuilds the whole screen from device, so device, deviceManager and the main views must all
 	 * be set. Order matters here. Duration and position are read before the timer restarts, and
 	 * updateLoopShuffleButtons sets loopEnabled before updateTimerState reads it.
 	 */
 	public void refreshAll()
 	{
 		updatePlayState();
 		updateVolume();
 		updateVolumeDownState();
 		updateTrackInfo();
 		requestPlayerStatus();
 		updateDuration();
 		updatePosition();
 		updateProgressBar();
 		// Clearing the old timer is what lets updateTimerState start a fresh one, because it does
 		// nothing while a timer exists. Example: position 60000 and duration 240000 start a 180000
 		// ms countdown.
 		stopPlaybackTimer();
 		updateLoopShuffleButtons();
 		updateTimerState(songDuration, TICK_INTERVAL_MS,currentPosition,device.sdPlayState);
 		updateButtonVisibility();
 		updateRecordingVisibility();
 	}
 	
 	
 	/**
 	 * Called on every timer tick with currentPosition. Unlike updateProgressBar, it does not check
 	 * that duration and position are positive.
 	 */
 	public void updateProgress(int position) {
 		
 		try{
 				// Example: position 90000 of songDuration 180000 gives 0.5 × 100 = 50. When
 				// songDuration is Long.MAX_VALUE, the result is 0.
 				progressValue = (int)(((double)position / (double)songDuration) * 100);
 				locationProgressBar.setProgress(progressValue);
 				if(miniSeekBar != null){
 					miniSeekBar.setProgress(progressValue);
 				}
 		
 		}catch(Exception e){
 			e.printStackTrace();
 		}
 	}
 	 
 	/**
 	 * Creates and starts a new CountDownTimer, replacing playbackTimer. Callers go through
 	 * updateTimerState, which only calls this when no timer is held.
 	 */
 	public void startPlaybackTimer(long totalDuration, long millisInterval)
 	{  
 		
 		playbackTimer = new CountDownTimer(totalDuration,millisInterval) 
 		{
 		     
 		     // When the countdown ends on its own, the reference is cleared so the next
 		     // updateTimerState can start a new timer.
 		     public void onFinish()
 		     {
 		    	 if(playbackTimer != null)
 		    	 {
 			    	 playbackTimer.cancel();
 			    	 playbackTimer = null;
 		    	 }
 		     }
 		     
 		     
 		     public void onTick(long millisUntilFinished) 
 		     {
 		    	 
 		    	 try{
 		    		// When the remote drops, the time text is cleared and the timer stops.
 		    		// Otherwise status is requested and the position is copied again from device.
 		    		if(!deviceManager.isRemoteConnected()){
			    		
			    		 infoLine3.setText("");
			    		 stopPlaybackTimer();
			    	 }else{
			    		 requestPlayerStatus();
			    		 updatePosition();
			    	 }
			    	 
 		    		 // Runs in both cases, so after a disconnect the bars keep the last known
 		    		 // position.
 		    		 updateProgress((int)currentPosition);
		    		 
 		    	 }catch(Exception e){
 		    		 e.printStackTrace();
 		    	 }
 		     }
 		};
 		
 		playbackTimer.start();
 	}
 	
 	
 	/**
 	 * Starts or stops the countdown from the play state. State 1 starts a timer; states 2, 3 and
 	 * -1 stop it; any other value changes nothing. Nothing at all happens while playbackTimer is
 	 * non-null.
 	 */
 	public void updateTimerState(long totalDuration, long millisInterval ,long cur_Position, int state){
 		
 		// With looping on, the timer runs without an end
 		long loopDuration = Long.MAX_VALUE;
 		
 		if(playbackTimer == null){
 			
 			if(state == 1){
 				Log.d(TAG,"*********************************");
 				Log.d(TAG,"Is PLAYING STATE , Start New Timer ");
 				Log.d(TAG,"********************************");
 				// Example: totalDuration 240000 and cur_Position 60000 leave 180000 ms, which at a
 				// 500 ms interval gives about 360 ticks.
 				long drationLeft = totalDuration - cur_Position;
 				Log.d(TAG,"duration :" + Utils.formatDuration((int)totalDuration));
 				Log.d(TAG,"currentPos :" + Utils.formatDuration((int)cur_Position));
 				Log.d(TAG,"remainingDuration :" + Utils.formatDuration((int)drationLeft));
 				Log.d(TAG,"remainingDuration in mili :" + String.valueOf(drationLeft));
 				
 				// When nothing remains, for example when position equals duration, both values
 				// become Long.MAX_VALUE. The timer then never ends and the progress ratio drops to
 				// 0.
 				if(drationLeft <= 0 ){
 					songDuration = Long.MAX_VALUE;
 					drationLeft = Long.MAX_VALUE;
 				}
 				
 				// With loopEnabled the countdown length is Long.MAX_VALUE, so ticks continue past
 				// the end of the track.
 				startPlaybackTimer( (!loopEnabled ? drationLeft : loopDuration),millisInterval);
 			}
 			else if(state == 2){
 				//State is pause
 				stopPlaybackTimer();
 				Log.d(TAG,"*********************************");
				Log.d(TAG,"IS PAUSE STATE , Stop Timer ");
				Log.d(TAG,"********************************");
 			}
			else if(state == -1){
 				stopPlaybackTimer();
 				Log.d(TAG,"*********************************");
				Log.d(TAG,"IS UNKNOWN STATE , Stop Timer ");
				Log.d(TAG,"********************************");
			}
			else if(state == 3){
 				stopPlaybackTimer();
 				Log.d(TAG,"*********************************");
				Log.d(TAG,"IS WAITING STATE , Stop Timer ");
				Log.d(TAG,"********************************");
			}
 			
 		}
 		
 	}
 	
 	
 	/**
 	 * Can be called repeatedly; the null check makes a second call do nothing.
 	 */
 	public void stopPlaybackTimer(){
 		
 		if(playbackTimer !=null){
 			playbackTimer.cancel();
 			playbackTimer = null;
 		}
 	}
 	
 	/**
 	 * Must run after onCreateView has inflated the layout and after device is set, since getView()
 	 * and device.name are both used without checks.
 	 */
 	public void initViews()
 	{
 		Log.d(TAG, "SD onInitialize");
 		
 		musicInfoLayout = (LinearLayout) this.getView().findViewById(R.id.layout_MusicInfo);
 		recordingButton= (ImageButton) this.getView().findViewById(R.id.imageButton_Recording);
 		sbxEffectButton= (ImageButton) this.getView().findViewById(R.id.imageButton_SBXeffect);
 		roarButton= (ImageButton) this.getView().findViewById(R.id.imageButton_Roar);
 		playPauseButton= (ImageButton) this.getView().findViewById(R.id.imageButton_PlayPause);
 		previousButton= (ImageButton) this.getView().findViewById(R.id.imageButton_PreviousFile);
 		nextButton= (ImageButton) this.getView().findViewById(R.id.imageButton_NextFile);
 		volumeDownButton= (ImageButton) this.getView().findViewById(R.id.imageButton_MasterVolumeDown);
 		volumeUpButton= (ImageButton) this.getView().findViewById(R.id.imageButton_MasterVolumeUp);
 		volumeSeekBar = (SeekBar) this.getView().findViewById(R.id.seekBar_MasterVolume);
 		shuffleButton = (ImageButton) this.getView().findViewById(R.id.imageButton_shuffle);
 				
 		infoLineSource = (TextView) this.getView().findViewById(R.id.textView_InfoLineSource);
 		infoLine1 = (TextView) this.getView().findViewById(R.id.textView_InfoLine1);
 		alphabetText = (TextView) this.getView().findViewById(R.id.textView_alphabet);
 		infoLine2 = (TextView) this.getView().findViewById(R.id.textView_InfoLine2);
 		infoLine3 = (TextView) this.getView().findViewById(R.id.textView_InfoLine3);
 		locationProgressBar = (ProgressBar) this.getView().findViewById(R.id.progressBar_Music_Location);
 		albumArtView = (ImageView) this.getView().findViewById(R.id.image_view_albumArt);
 		loopButton = (ImageButton) this.getView().findViewById(R.id.imageButton_loop);
 		
 		infoLinePlay = (TextView) this.getView().findViewById(R.id.textView_InfoLinePlay);
 		
 		// Number of volume steps depends on the device model
 		if(DeviceUtils.isSonicCarrier(device.name)){
 			// The bar's maximum equals the device's number of volume steps, so device.volumeLevel
 			// can be written to it unchanged. The click and seek handlers divide by the same
 			// numbers to get a percent.
 			volumeSeekBar.setMax(100);
 		}
 		else if(DeviceUtils.isMuvo2(device.name)){
 			volumeSeekBar.setMax(16);
 		}
 		else if(DeviceUtils.isChrono(device.name)){
 			volumeSeekBar.setMax(31);
 		}
 		else if(DeviceUtils.isEbtM1OrOutlier(device.name)){
 			volumeSeekBar.setMax(15);
 		}
 		else{
 			volumeSeekBar.setMax(20);
 		}
 		
 		
 		// The location bar works in percent, matching progressValue.
 		locationProgressBar.setProgress(0);
 		locationProgressBar.setMax(100);
 		locationProgressBar.setVisibility(View.VISIBLE);
 		
 		previousButton.setVisibility(View.VISIBLE);
   		nextButton.setVisibility(View.VISIBLE);
   		
   		infoLine1.setVisibility(View.VISIBLE);
   		infoLine2.setVisibility(View.VISIBLE);
   		infoLine3.setVisibility(View.VISIBLE);
   		
   		// Shown here unconditionally; updateRecordingVisibility, run from refreshAll, may hide it
   		// again.
   		recordingButton.setVisibility(View.VISIBLE);
  		shuffleButton.setEnabled(true);
  		loopButton.setEnabled(true);
  		previousButton.setEnabled(true);
  		nextButton.setEnabled(true);
  		playPauseButton.setEnabled(true);
  		
 		// updateInfoLineSource may replace this default text at once.
 		if(infoLineSource != null){
 			infoLineSource.setText(getResources().getText(R.string.sd_music));
 			updateInfoLineSource();
 		}
 	}
 	
 	/**
 	 * Finds the activity's mini player views and resets them. Any of them may be absent, which
 	 * leaves that field null. The mini play button shares clickListener with the full play button.
 	 */
 	public void initMiniPlayer(){
 		miniAlbumArt = (ImageView) getActivity().findViewById(R.id.miniplayer_albumart);
 		if(miniAlbumArt != null){
 			miniAlbumArt.setImageResource(0);
 		}
 		miniPlayPauseButton = (ImageButton) getActivity().findViewById(R.id.miniplayer_playpause);
 		if(miniPlayPauseButton != null){
 			miniPlayPauseButton.setOnClickListener(clickListener);
 			miniPlayPauseButton.setVisibility(View.VISIBLE);
 		}
 		miniInfo1 = (TextView ) getActivity().findViewById(R.id.miniplayer_info1);
 		if(miniInfo1 != null){
 			miniInfo1.setText("");
 		}
 		miniInfo2 = (TextView) getActivity().findViewById(R.id.miniplayer_info2);
 		if(miniInfo2 != null){
 			miniInfo2.setText("");
 		}
 		miniSeekBar = (ProgressBar) getActivity().findViewById(R.id.miniplayer_seekbar);
 		if(miniSeekBar != null){
 			miniSeekBar.setProgress(0);
 			miniSeekBar.setMax(100);
 		}
 		miniAlphabetText = (TextView) getActivity().findViewById(R.id.miniplayer_alphabet);
 		if(miniAlphabetText != null){
 			miniAlphabetText.setText("");
 		}
 	}
 	
 	/**
 	 * Clears the mini player views and drops the references, so a paused fragment no longer writes
 	 * to them or receives their clicks.
 	 */
 	public void releaseMiniPlayer(){
 		if(miniAlbumArt != null){
 			((ImageView)miniAlbumArt).setImageDrawable(null);
 			miniAlbumArt = null;
 		}
 		if(miniPlayPauseButton != null){
 			((ImageButton)miniPlayPauseButton).setOnClickListener(null);
 			miniPlayPauseButton = null;
 		}
 		if(miniInfo1 != null){
 			((TextView)miniInfo1).setText("");
 			miniInfo1 = null;
 		}
 		if(miniInfo2 != null){
 			((TextView)miniInfo2).setText("");
 			miniInfo2 = null;
 		}
 		if(miniSeekBar != null){
 			((ProgressBar)miniSeekBar).setProgress(0);
 			miniSeekBar = null;
 		}
 		if(miniAlphabetText != null){
 			((TextView)miniAlphabetText).setText("");
 			miniAlphabetText = null;
 		}
 	}
 	
 	
 	
 	
 	/**
 	 * Must follow initViews, since every view here is dereferenced. Only volume down has a
 	 * long-click action.
 	 */
 	public void bindListeners()
 	{
 		recordingButton.setOnClickListener(clickListener);
 		sbxEffectButton.setOnClickListener(clickListener);
 		roarButton.setOnClickListener(clickListener);
 		previousButton.setOnClickListener(clickListener);
 		nextButton.setOnClickListener(clickListener);
 		playPauseButton.setOnClickListener(clickListener);
 		volumeDownButton.setOnClickListener(clickListener);
 		volumeUpButton.setOnClickListener(clickListener);
 		loopButton.setOnClickListener(clickListener);
 		shuffleButton.setOnClickListener(clickListener);
 		volumeSeekBar.setOnSeekBarChangeListener(seekBarListener);
 		volumeDownButton.setOnLongClickListener(longClickListener);
 	}
 	
 	
 	/**
 	 * Play state 1 means playing, anything else is shown as not playing.
 	 */
 	public void updatePlayState()
 	{
 		// Stored so the play/pause click can read the same value the button shows.
 		playState = device.sdPlayState;
 		Log.d(TAG, "mDevice.SDCARD_PLAYSTATE : " + device.sdPlayState);
 		
 		if(playState == 1){
 			playPauseButton.setSelected(true);
 			if(miniPlayPauseButton != null){
 				miniPlayPauseButton.setSelected(true);
 			}
 			
 		}
 		else {
 			playPauseButton.setSelected(false);
 			if(miniPlayPauseButton != null){
 				miniPlayPauseButton.setSelected(false);
 			}
 		}
 	}
 	
 	/**
 	 * Writes the raw device level; the bar's maximum from initViews gives it its scale.
 	 */
 	public void updateVolume()
 	{
 		currentVolume = device.volumeLevel;
 		Log.d(TAG,"updateCurrentVolumeLevel " + currentVolume);	
 		volumeSeekBar.setProgress(currentVolume);
 	}
 	
 	/**
 	 * The down button's selected look marks mute.
 	 */
 	public void updateVolumeDownState(){
 		if(device.muted){
 			volumeDownButton.setSelected(true);
 		}
 		else{
 			volumeDownButton.setSelected(false);
 		}
 	}
 	
 	/**
 	 * Only sends a request. updatePosition reads whatever position device holds at the time it
 	 * runs.
 	 */
 	public void requestPlayerStatus(){
 		deviceManager.getRemoteManager().requestPlayStatus();
 	}
 	
 	/**
 	 * updateTimerState uses this value as milliseconds, and both progress methods use it as the
 	 * divisor.
 	 */
 	public void updateDuration(){
 		Log.d(TAG,"updateDuration :" + Utils.formatDuration((int)device.sdDuration));
 		songDuration = device.sdDuration;
 	}
 	/**
 	 * Also writes the formatted time into infoLine3.
 	 */
 	public void updatePosition(){
 		currentPosition = device.sdPosition;
 		infoLine3.setText(Utils.formatDuration((int)currentPosition));
 	}
 	
 	/**
 	 * Redraws both bars only when position and duration are both positive. A zero duration
 	 * therefore never reaches the division, and the bars keep their last value.
 	 */
 	public void updateProgressBar()
 	{
 		if(currentPosition > 0 && songDuration > 0 )
 		{
 			try{
 				progressValue = (int)(((double)currentPosition / (double)songDuration) * 100);
 	 	 		locationProgressBar.setProgress(progressValue);
 	 	 		if(miniSeekBar != null){
 	 	 			miniSeekBar.setProgress(progressValue);
 	 	 		}
 	 	 		Log.d(TAG, "mCurrentPosition :" + String.valueOf(currentPosition));
 	 	 		Log.d(TAG, "mSongDuration :" + String.valueOf(songDuration));
 	 	 		Log.d(TAG, "mProgressValue :" + String.valueOf(progressValue)+"%");
 	 	 		Log.d(TAG, "position now :" +  Utils.formatDuration((int)currentPosition) );
 	 	 		Log.d(TAG, "song duration :" + Utils.formatDuration((int)songDuration));
 			}catch(Exception e){
 				e.printStackTrace();
 			}			
 		}
 		else
 		{
 			Log.d(TAG, "No Sound found or currently not PLAYING STATE");
 		}
 	}
 	
 	// Play mode: 0 = loop off, 1 = repeat one, 3 = shuffle
 	public void updateLoopShuffleButtons()
 	{
 		// Sets the loop and shuffle looks and loopEnabled from device.playMode. The isSonicCarrier
 		// branch reads playMode for repeat and a separate shuffleMode for shuffle.
 		if( device != null){
 			
 			if(DeviceUtils.isMuvo2(device.name)){
 			
	 			// Example: playMode 1 shows the repeat-one icon, leaves shuffle unselected and
	 			// sets loopEnabled true. playMode 3 selects shuffle and sets loopEnabled false.
	 			switch(device.playMode){
		 			
		 			case 0:{
		 				shuffleButton.setSelected(false);
		 				loopButton.setImageResource(R.drawable.svg_btn_loop_selected);
		 				
		 				if(infoLinePlay != null){
				 			infoLinePlay.setText(getString(R.string.play));
				 		}
		 				loopEnabled = false;
		 			}
		 			break;
		 			
		 			case 1:{
		 				shuffleButton.setSelected(false);
		 				loopButton.setImageResource(R.drawable.svg_btn_repeat_one_normal);
		 				if(infoLinePlay != null){
		 					infoLinePlay.setText(getString(R.string.play));
		 				}
		 				loopEnabled = true;
		 			}
		 			break;
		 			
		 			case 3:{
		 				shuffleButton.setSelected(true);
		 				loopButton.setImageResource(R.drawable.svg_btn_loop_selected);
		 				if(infoLinePlay != null){
		 					infoLinePlay.setText(getString(R.string.shuffle));
		 				}
		 				loopEnabled = false;
		 			}
		 			break;
		 			
		 			// An unknown mode leaves both buttons as they were but still clears
		 			// loopEnabled.
		 			default: 
		 				loopEnabled = false;
		 		}
 			}
 			else if(DeviceUtils.isMuvo2(device.name)){
 				
 				switch(device.playMode){
		 			
		 			case 0:{
		 				shuffleButton.setSelected(false);
		 				loopButton.setImageResource(R.drawable.svg_btn_loop_selected);
		 				
		 				if(infoLinePlay != null){
				 			infoLinePlay.setText(getString(R.string.play));
				 		}
		 				loopEnabled = false;
		 			}
		 			break;
		 			
		 			case 1:{
		 				shuffleButton.setSelected(false);
		 				loopButton.setImageResource(R.drawable.svg_btn_repeat_one_normal);
		 				if(infoLinePlay != null){
		 					infoLinePlay.setText(getString(R.string.play));
		 				}
		 				loopEnabled = true;
		 			}
		 			break;
		 			
		 			case 3:{
		 				shuffleButton.setSelected(true);
		 				loopButton.setImageResource(R.drawable.svg_btn_loop_selected);
		 				if(infoLinePlay != null){
		 					infoLinePlay.setText(getString(R.string.shuffle));
		 				}
		 				loopEnabled = false;
		 			}
		 			break;
		 			
		 			default: 
		 				loopEnabled = false;
		 		}
 			}else if(DeviceUtils.isSonicCarrier(device.name)){
 				
 				// Repeat mode: 0 = off, 1 = single, 2 = all
 				switch(device.playMode){
	 				
	 				// This branch never changes loopEnabled, so the timer keeps whatever value was
	 				// set earlier.
	 				case 0:
	 					loopButton.setImageResource(R.drawable.svg_btn_loop_normal);
	 					if(infoLinePlay != null){
				 			infoLinePlay.setText(getString(R.string.play));
				 		}
	 					break;
	 				
	 				case 1:
	 					loopButton.setImageResource(R.drawable.svg_btn_repeat_one_normal);
	 					if(infoLinePlay != null){
				 			infoLinePlay.setText(getString(R.string.play));
				 		}
	 					break;
	 					
	 				case 2:
	 					loopButton.setImageResource(R.drawable.svg_btn_loop_selected);
	 					if(infoLinePlay != null){
				 			infoLinePlay.setText(getString(R.string.play));
				 		}
	 					break;
	 			}
 				
 				// Runs after the repeat switch, so infoLinePlay ends with the shuffle text
 				// whenever shuffleMode is 1, whatever the repeat mode.
 				switch(device.shuffleMode){
	 				
	 				case 0:
	 					shuffleButton.setSelected(false);
	 					if(infoLinePlay != null){
				 			infoLinePlay.setText(getString(R.string.play));
				 		}
	 					break;
	 					
	 				case 1:
	 					shuffleButton.setSelected(true);
	 					if(infoLinePlay != null){
				 			infoLinePlay.setText(getString(R.string.shuffle));
				 		}
	 					break;
	 					
	 			}
 				
 			}
 			else{
 				switch(device.playMode){
		 			
		 			case 0:{
		 				shuffleButton.setSelected(false);
		 				loopButton.setImageResource(R.drawable.svg_btn_loop_selected);
		 				
		 				if(infoLinePlay != null){
				 			infoLinePlay.setText(getString(R.string.play));
				 		}
		 				loopEnabled = false;
		 			}
		 			break;
		 			
		 			case 1:{
		 				shuffleButton.setSelected(false);
		 				loopButton.setImageResource(R.drawable.svg_btn_repeat_one_normal);
		 				if(infoLinePlay != null){
		 					infoLinePlay.setText(getString(R.string.play));
		 				}
		 				loopEnabled = true;
		 			}
		 			break;
		 			
		 			case 3:{
		 				shuffleButton.setSelected(true);
		 				loopButton.setImageResource(R.drawable.svg_btn_loop_selected);
		 				if(infoLinePlay != null){
		 					infoLinePlay.setText(getString(R.string.shuffle));
		 				}
		 				loopEnabled = false;
		 			}
		 			break;
		 			
		 			default: 
		 				loopEnabled = false;
		 		}
 			}
 		}
 	}
 	
 	/**
 	 * Only level 4 marks the roar button selected; levels 0 to 3 and any other value clear it.
 	 */
 	public void updateTeraBassButton(){
 		Log.d(TAG,"updateTeraBassImage " + device.teraBassLevel);
 		switch(device.teraBassLevel){
 		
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
 	 * Falls back step by step. Source 1: sdTitle, then sdFileName, then demo_track_title. Source
 	 * 2: secondaryTitle, then secondaryFileName, which may still be null. Sources 13 and 21: empty
 	 * string. Any other source keeps demo_track_title.
 	 */
 	public String getTrackTitle(){
 		String track_title = getResources().getString(R.string.demo_track_title);
 		
 		if(device.currentSource == 1){
    			
    			track_title = device.sdTitle;
    			
    			if(track_title == null || track_title.isEmpty()){
    				track_title = device.sdFileName;
    			}
    			if(track_title == null || track_title.isEmpty() || track_title.equalsIgnoreCase("")){
    				track_title = getResources().getString(R.string.demo_track_title);
    			}
    			
    		}
    		else if(device.currentSource == 2){
    			
    			track_title = device.secondaryTitle;
    			
    			if(track_title == null || track_title.isEmpty()){
    				track_title = device.secondaryFileName;
				}
    		}
    		else if(device.currentSource == 13 || device.currentSource == 21){
    			track_title ="";
    		}
 		return track_title;
 		
 	}
 	
 	/**
 	 * Source 1 uses sdArtist, or unknown_artist when that is null or empty. Source 2 returns
 	 * secondaryArtist unchecked, so it can be null. Sources 13 and 21 give an empty string, and
 	 * any other source keeps unknown_artist.
 	 */
 	public String getArtistName(){
 		String artist_name = getResources().getString(R.string.unknown_artist);
 		
 		if(device.currentSource == 1){
				
				artist_name = device.sdArtist;
				if(artist_name == null || artist_name.isEmpty() || artist_name.equalsIgnoreCase("")){
					artist_name = getResources().getString(R.string.unknown_artist);
				}
			}
			else if(device.currentSource == 2){
				artist_name = device.secondaryArtist;
			}
    		else if(device.currentSource == 13 || device.currentSource == 21){
    			artist_name ="";
    		}
 		return artist_name;
 		
 	}
 	
 	/**
 	 * Fills title, artist, artwork and initial letter in both the full and mini players. Nothing
 	 * is drawn when deviceManager is null. Any exception is logged and shown as a toast instead of
 	 * being thrown.
 	 */
 	public void updateTrackInfo()
 	{
		SbxDeviceManager manager = deviceManager;
		
		try{
 		if(manager != null)
 		{
 			
 			// isSonicCarrier devices get the title view selected; all others have it cleared.
 			if(DeviceUtils.isSonicCarrier(device.name)){
 				infoLine1.setSelected(true);
			}else{
				infoLine1.setSelected(false);
			}
 			infoLine1.setText(getTrackTitle());
 			
 			if(miniInfo1 != null){
 	 			miniInfo1.setText(getTrackTitle());
 	 		}
 			if(infoLine2 != null){
 				infoLine2.setText(getArtistName());
 			}
 			
 			// Artwork is chosen in three steps, each overriding the last. First comes the device's
 			// artwork id, then background id 8 when the title equals the demo title, then the mp3
 			// icon for isEbtM1OrOutlier devices.
 			if(miniAlbumArt != null){
 				miniAlbumArt.setImageResource(SbxCardsManager.getBackgroundResId(device.sdArtworkId));
 				
 				if(getTrackTitle() != null && getTrackTitle().equals(getResources().getString(R.string.demo_track_title))){
 					miniAlbumArt.setImageResource(SbxCardsManager.getBackgroundResId(8));
 				}
 				if(deviceManager != null && DeviceUtils.isEbtM1OrOutlier(device.name)){
 					miniAlbumArt.setImageResource(R.drawable.ic_icn_mp3_music);
 					miniAlbumArt.setScaleType(ImageView.ScaleType.FIT_XY);
 				}
 				miniAlbumArt.setScaleType(ImageView.ScaleType.CENTER_CROP);
 			}
 			
 			
 			if(miniInfo2 != null){
 				miniInfo2.setText(getArtistName());
 			}
 			
 			if(albumArtView != null){
 				albumArtView.setImageResource(SbxCardsManager.getBackgroundResId(device.sdArtworkId));
 				
 				if(getTrackTitle() != null && getTrackTitle().equals(getResources().getString(R.string.demo_track_title))){
 					albumArtView.setImageResource(SbxCardsManager.getBackgroundResId(8));
 				}
 				if(deviceManager != null && DeviceUtils.isEbtM1OrOutlier(device.name)){
 					albumArtView.setImageResource(R.drawable.ic_icn_mp3_music);
 					albumArtView.setScaleType(ImageView.ScaleType.FIT_XY);
 				}
 				albumArtView.setScaleType(ImageView.ScaleType.CENTER_CROP);
 			}
 			
 			if(alphabetText != null){
 				alphabetText.setVisibility(View.VISIBLE);
 				// The letter comes from the same title shown in infoLine1; isEbtM1OrOutlier
 				// devices hide it.
 				alphabetText.setText(SbxCardsManager.getInitialLetter(getTrackTitle()));
 				if(deviceManager != null && DeviceUtils.isEbtM1OrOutlier(device.name)){
 					alphabetText.setVisibility(View.GONE);
 				}
 			}
 			
 			if(miniAlphabetText != null){
 				miniAlphabetText.setVisibility(View.VISIBLE);
 				miniAlphabetText.setText(SbxCardsManager.getInitialLetter(getTrackTitle()));
 				if(deviceManager != null && DeviceUtils.isEbtM1OrOutlier(device.name)){
 					miniAlphabetText.setVisibility(View.GONE);
 				}
 			}
 			
 		}
		}catch(Exception e){
			e.printStackTrace();
			Log.d(TAG, "updateCurrentMusicName Failed");
			Toast.makeText(getActivity(), "updateCurrentMusicName Failed", Toast.LENGTH_SHORT).show();
		}
 	}
 	
 	/**
 	 * Maps each broadcast action to a partial or full refresh. The handlers read device without a
 	 * null check, so a device must be set while the receiver is registered.
 	 */
 	private BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	
	    	String action = intent.getAction();
	    	
	    	if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON")) {
	    		Log.d(TAG, "ACTION_REFRESH_HW_BUTTON");
	    		
	    		hwButtonState = device.sdPlayState;
				 
				// Only playing (1) and paused (2) states rebuild the screen; other states only
				// update the roar button below.
				switch(hwButtonState){
					case 1:{
						 refreshAll();
		  			}
			       	 break;
			         
		         	case 2:{
		         		refreshAll();
		         	}
		         	break;
		         	
		         	default:
		         	break;
				}
				 
				updateTeraBassButton();
				
	    	} else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW")) {
	    	
	    		Log.d(TAG, "ACTION_REFRESH_VIEW");
	    		refreshAll();
	    		updateTeraBassButton();
	    		
	    	} else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL")) {
	    		Log.d(TAG, "ACTION_REFRESH_VOLUME_LEVEL");
	    		// Skipped while the user drags so the thumb does not jump; the mute look still
	    		// updates.
	    		if(!isTrackingVolume){
	    			updateVolume();
	    		}
	    		updateVolumeDownState();
	    		
	    	} else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_BATTERY_INFO")) {
	    		Log.d(TAG, "ACTION_REFRESH_BATTERY_INFO");
	    	
	    	} else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_ENABLE")) {
	    		Log.d(TAG, "ACTION_REFRESH_HW_BUTTON_ENABLE");
	    		refreshAll();
	    		
	    	} else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_STATE")) {
	    		Log.d(TAG, "ACTION_REFRESH_HW_BUTTON_STATE");
	    	
	    	} else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected")) {
	    		Log.d(TAG, "ACTION_ON_DEVICE_CONNECTED");
	
	    			// Recomputed on each connect, so switching to another device type clears the
	    			// mp3 label flag.
	    			if(DeviceUtils.isEbtM1OrOutlier(device.name)){
	    				isMp3Storage = true;
	    			}else{
	    				isMp3Storage = false;
	    			}
	    			
		    		updateButtonVisibility();
	    			updateInfoLineSource();
		    		
	    	} else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected")) {
	    		Log.d(TAG, "ACTION_ON_DEVICE_DISCONNECTED");	
	    		updateButtonVisibility();
		    	updateInfoLineSource();
	    	} 
	    }
 	};
 	
 	
 	/**
 	 * Handles every button. With no remote connection it only shows the not-connected notice.
 	 * Otherwise it sends the matching remote command and, for several buttons, reports analytics.
 	 */
 	public View.OnClickListener clickListener = new View.OnClickListener(){
 		@Override
 		public void onClick(View view) {
 			
 			
 			// Checked before the switch, so every button, including both play/pause buttons, is
 			// blocked while disconnected.
 			if(!deviceManager.isRemoteConnected()){
 				MainActivity.showNotConnected(getActivity());
 			}else{
		
	 			switch(view.getId()){
	 				
	 				case R.id.imageButton_SBXeffect:
	 					Log.d(TAG, "imageButton_SBXeffect");
	 					MainActivity.showSbxEffects(getActivity(),R.id.nowplaying_container); 
					break;
					
	 				case R.id.imageButton_MasterVolumeDown:
	 				case R.id.imageButton_MasterVolumeUp:{
	 					
	 					// The percent sent to analytics uses integer arithmetic on
	 					// device.volumeLevel, read right after the command is sent. Example: an
	 					// isMuvo2 device at level 12 gives 1200 / 16 = 75. An isChrono device at
	 					// level 10 gives 1000 / 31 = 32.
	 					float volumeLevel = 0; 
	 					if(view.getId() == R.id.imageButton_MasterVolumeDown){
	 						Log.d(TAG, "imageButton_MasterVolumeDown");
	 						if(deviceManager != null){
	 							deviceManager.getRemoteManager().volumeDown();
	 							
	 							try{
		 							if(device != null){
		 								
		 								if(DeviceUtils.isSonicCarrier(device.name)){
		 									// Here the level is already a percent, since this bar
		 									// runs to 100.
		 									volumeLevel = ( device.volumeLevel * 100 ) / 100;
		 									AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), (int)volumeLevel);
		 								}else if(DeviceUtils.isMuvo2(device.name)){
		 									volumeLevel = ( device.volumeLevel * 100 ) / 16;
		 									AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), (int)volumeLevel);
		 								}
		 								else if(DeviceUtils.isEbtM1OrOutlier(device.name)){
		 									volumeLevel = ( device.volumeLevel * 100 ) / 15;
		 									AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), (int)volumeLevel);
		 								}
		 								else if(DeviceUtils.isChrono(device.name)){
		 									volumeLevel = ( device.volumeLevel * 100 ) / 31;
		 									AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), (int)volumeLevel);
		 								}
		 								else{
		 									volumeLevel = ( device.volumeLevel * 100 ) / 20;
		 									AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), (int)volumeLevel);
		 								}
		 								
		 							}
		 							
		 							
	 							}catch(Throwable t){
	 								t.printStackTrace();
	 							}
	 							
	 						}
	 					} 
	 					else{
	 						Log.d(TAG, "imageButton_MasterVolumeUp");
	 						if(deviceManager != null){
	 							deviceManager.getRemoteManager().volumeUp();
	 							
		 						try{
		 							if(device != null){
		 								if(DeviceUtils.isSonicCarrier(device.name)){
		 									volumeLevel = ( device.volumeLevel * 100 ) / 100;
		 									AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), (int)volumeLevel);
		 								}
		 								else if(DeviceUtils.isMuvo2(device.name)){
		 									volumeLevel = ( device.volumeLevel * 100 ) / 16;
		 									AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), (int)volumeLevel);
		 								}
		 								else if(DeviceUtils.isEbtM1OrOutlier(device.name)){
		 									volumeLevel = ( device.volumeLevel * 100 ) / 15;
		 									AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), (int)volumeLevel);
		 								}
		 								else if(DeviceUtils.isChrono(device.name)){
		 									volumeLevel = ( device.volumeLevel * 100 ) / 31;
		 									AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), (int)volumeLevel);
		 								}
		 								else{
		 									volumeLevel = ( device.volumeLevel * 100 ) / 20;
		 									AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), (int)volumeLevel);
		 								}
		 								
		 							}
		 						}catch(Throwable t){
		 							t.printStackTrace();
		 						}
	 						}
	 					}
	 					
	 					
	 				}
	 				
	 				break;
	 					
	 				case R.id.imageButton_Recording:
	 					Log.d(TAG, "imageButton_Recording");
	 					// Sends command code 13 to the remote; no views change here.
	 					deviceManager.getRemoteManager().sendCommand(13);
						break;
						
	 				case R.id.imageButton_Roar:
	 					Log.d(TAG, "imageButton_Roar");
	 					if(deviceManager != null){
	 						deviceManager.getRemoteManager().toggleTeraBass();
	 						// Store the new tera bass level in the personal sound profile
	 						SoundProfileEffectData data = SbxCardsManager.SbxProfileMainCards.copyEffectData(SbxCardsManager.SbxProfileMainCards.getEffectDataByTag(SbxCardsManager.SbxProfileMainCards.getSavedProfileKey(getActivity())));
	 						// The roar level, read from device right after the toggle, is copied
	 						// into effect data taken from the saved profile. That data is saved as
	 						// a custom profile named PersonalSound, with index 0 and the device
	 						// name, and then selected.
	 						data.bassBoostLevel = device.teraBassLevel;
	 						data.profileName = "PersonalSound";
	 						PreferencesUtils.saveCustomSoundProfile(getActivity(), 0, device.name, data);
	 						SbxEffectsManager.SpeakerSoundProfileEffects.update(getActivity());
	 						SbxCardsManager.SbxProfileMainCards.loadCards(getActivity());
	 						SbxCardsManager.SbxProfileMainCards.saveSelectedProfile(getActivity(), "PersonalSound");
	 						// Analytics only reports roar off at level 0 and roar on at level 4;
	 						// other levels send nothing.
	 						switch(device.teraBassLevel){
	 							case 0:
	 								try{
	 									AnalyticsUtils.sendRoarPreset((SbxApplication) getActivity().getApplicationContext(), 0, false);
	 								}catch(Throwable t){
	 									t.printStackTrace();
	 								}
	 								break;
	 								
	 							case 4:
	 								try{
	 									AnalyticsUtils.sendRoarPreset((SbxApplication) getActivity().getApplicationContext(), 0, true);
	 								}catch(Throwable t){
	 									t.printStackTrace();
	 								}
	 								break;
	 								
	 							default:
	 								break;
	 						}
	 					}
						break;
				
	 				case R.id.imageButton_loop:
    					Log.d(TAG, "imageButton_loop");
    					if(deviceManager != null){
    						// For these devices loop cycles through playMode values: 0 goes to 1,
    						// 1 goes back to 0, and 3 (shuffle) goes to 1, replacing shuffle with
    						// repeat one. loopEnabled is set at once, before any broadcast reports
    						// the change.
    						if(DeviceUtils.isMuvo2(device.name) ||  DeviceUtils.isMuvo2(device.name) || DeviceUtils.isChrono(device.name)
    						|| DeviceUtils.isEbtM1OrOutlier(device.name)){
    							
    							switch(device.playMode){
	    	 						case 0:
	    	 							deviceManager.getRemoteManager().setPlayMode(1);
	    	 							try{
	    	 								if(device != null){
	    	 									AnalyticsUtils.sendShuffleMode((SbxApplication) getActivity().getApplicationContext(), 1);
	    	 								}
		    	 						}catch(Throwable t){
		    	 							t.printStackTrace();
		    	 						}
	    	 							loopEnabled = true;
	    	 						break;
	    	 					
	   	 							case 1:
	   	 								deviceManager.getRemoteManager().setPlayMode(0);
	   	 								try{
		    	 								if(device != null){
		    	 									AnalyticsUtils.sendShuffleMode((SbxApplication) getActivity().getApplicationContext(), 0);
		    	 								}
			    	 						}catch(Throwable t){
			    	 							t.printStackTrace();
			    	 						}
	 	 							loopEnabled = false;
	 	 							break;
	 	 					
	 	 							case 3:
	 	 								deviceManager.getRemoteManager().setPlayMode(1);
	 	 								try{
		    	 								if(device != null){
		    	 									AnalyticsUtils.sendShuffleMode((SbxApplication) getActivity().getApplicationContext(), 1);
		    	 								}
			    	 						}catch(Throwable t){
			    	 							t.printStackTrace();
			    	 						}
	 	 							loopEnabled = true;
	 		 						break;
	 	 					
	 	 							default:{
	 	 								
	 	 							}
    							}
    							
    						}else if(DeviceUtils.isSonicCarrier(device.name)){
    								
    								// isSonicCarrier devices cycle repeat from 0 to 1 to 2 and
    								// back to 0. Analytics reports 1 and 0 for the first two steps
    								// and nothing for the last. loopEnabled is not touched.
    								switch(device.playMode){
    	    	 						case 0:
    	    	 							deviceManager.getRemoteManager().setPlayMode(1);
    	    	 							try{
		    	 								if(device != null){
		    	 									AnalyticsUtils.sendShuffleMode((SbxApplication) getActivity().getApplicationContext(), 1);
		    	 								}
			    	 						}catch(Throwable t){
			    	 							t.printStackTrace();
			    	 						}
    	    	 						break;
    	    	 					
    	   	 							case 1:
    	   	 								deviceManager.getRemoteManager().setPlayMode(2);
    	   	 							try{
		    	 								if(device != null){
		    	 									AnalyticsUtils.sendShuffleMode((SbxApplication) getActivity().getApplicationContext(), 0);
		    	 								}
			    	 						}catch(Throwable t){
			    	 							t.printStackTrace();
			    	 						}
    	 							break;
    	 					
    	 							case 2:
    	 								deviceManager.getRemoteManager().setPlayMode(0);
    	 								break;
    	 					
    	 							default:{
    	 							
    	 							}
    								}
    								
    							}else{
    								// Same cycle as the first branch of this case.
    								switch(device.playMode){
	    	 						case 0:
	    	 							deviceManager.getRemoteManager().setPlayMode(1);
	    	 							try{
	    	 								if(device != null){
	    	 									AnalyticsUtils.sendShuffleMode((SbxApplication) getActivity().getApplicationContext(), 1);
	    	 								}
		    	 						}catch(Throwable t){
		    	 							t.printStackTrace();
		    	 						}
	    	 							loopEnabled = true;
	    	 						break;
	    	 					
	   	 							case 1:
	   	 								deviceManager.getRemoteManager().setPlayMode(0);
	   	 								try{
		    	 								if(device != null){
		    	 									AnalyticsUtils.sendShuffleMode((SbxApplication) getActivity().getApplicationContext(), 0);
		    	 								}
			    	 						}catch(Throwable t){
			    	 							t.printStackTrace();
			    	 						}
	 	 							loopEnabled = false;
	 	 							break;
	 	 					
	 	 							case 3:
	 	 								deviceManager.getRemoteManager().setPlayMode(1);
	 	 								try{
		    	 								if(device != null){
		    	 									AnalyticsUtils.sendShuffleMode((SbxApplication) getActivity().getApplicationContext(), 1);
		    	 								}
			    	 						}catch(Throwable t){
			    	 							t.printStackTrace();
			    	 						}
	 	 							loopEnabled = true;
	 		 						break;
	 	 					
	 	 							default:{
	 	 								
	 	 							}
    							}
    						}
    					}
					break;
					
	 				case R.id.imageButton_shuffle:
	 					Log.d(TAG, "imageButton_shuffle");
	 					if(deviceManager != null){
	 						
	 						if(DeviceUtils.isMuvo2(device.name) || DeviceUtils.isMuvo2(device.name) || DeviceUtils.isChrono(device.name)
	 						|| DeviceUtils.isEbtM1OrOutlier(device.name)){
	 							
	 							// Shuffle and loop share playMode here. Modes 0 and 1 go to 3, and
	 							// 3 returns to 0. Any other value is reset to 0, both on the
	 							// remote and in the local device object.
	 							switch(device.playMode){
	    	 						case 0:
	    	 							deviceManager.getRemoteManager().setPlayMode(3);
	    	 							if(infoLinePlay != null){
	    	 			 					infoLinePlay.setText(getString(R.string.shuffle));
	    	 			 				}
	    	 							try{
	    	 								if(device != null){
	    	 									AnalyticsUtils.sendShuffleMode((SbxApplication) getActivity().getApplicationContext(), 3);
	    	 								}
	    	 								
	    	 								
		    	 						}catch(Throwable t){
		    	 							t.printStackTrace();
		    	 						}
	    	 							loopEnabled = false;
	    	 						break;
	    	 					
	   	 							case 1:
	   	 								deviceManager.getRemoteManager().setPlayMode(3);
	   	 								if(infoLinePlay != null){
	   	 				 					infoLinePlay.setText(getString(R.string.shuffle));
	   	 				 				}
	   	 								try{
		    	 								if(device != null){
		    	 									AnalyticsUtils.sendShuffleMode((SbxApplication) getActivity().getApplicationContext(), 3);
		    	 								}
			    	 						}catch(Throwable t){
			    	 							t.printStackTrace();
			    	 						}
	 			 						loopEnabled = false;
	 	 							break;
	 	 					
	 	 							case 3:
	 	 								deviceManager.getRemoteManager().setPlayMode(0);
	 	 								if(infoLinePlay != null){
	 	 				 					infoLinePlay.setText(getString(R.string.play));
	 	 				 				}
	 	 								try{
		    	 								if(device != null){
		    	 									AnalyticsUtils.sendShuffleMode((SbxApplication) getActivity().getApplicationContext(), 0);
		    	 								}
			    	 						}catch(Throwable t){
			    	 							t.printStackTrace();
			    	 						}
	 		 						loopEnabled = false;
	 	 							break;
	 	 					
	 	 							default:{
	 	 								deviceManager.getRemoteManager().setPlayMode(0);
	 	 								device.playMode = 0;
	 	 								
	 	 							}
	 							}
	 							
	 						}else if(DeviceUtils.isSonicCarrier(device.name)){
	 							
	 							// isSonicCarrier devices keep shuffle in its own shuffleMode,
	 							// toggled between 0 and 1; other values do nothing. Only turning
	 							// shuffle on is reported, as mode 3.
	 							switch(device.shuffleMode){
	    	 						case 0:
	    	 							deviceManager.getRemoteManager().setShuffleMode(1);
	    	 							if(infoLinePlay != null){
	    	 			 					infoLinePlay.setText(getString(R.string.shuffle));
	    	 			 				}
	    	 							try{
    	 								if(device != null){
    	 									AnalyticsUtils.sendShuffleMode((SbxApplication) getActivity().getApplicationContext(), 3);
    	 								}
    	 								
    	 								
	    	 						}catch(Throwable t){
	    	 							t.printStackTrace();
	    	 						}
	    	 						break;
	    	 					
	   	 							case 1:
	   	 								deviceManager.getRemoteManager().setShuffleMode(0);
	   	 								if(infoLinePlay != null){
	   	 				 					infoLinePlay.setText(getString(R.string.play));
	   	 				 				}
	 	 							break;
	 	 					
	 	 							
	 							}
	 							
	 						}
	 						
	 						else{
	 							
	 							switch(device.playMode){
	    	 						case 0:
	    	 							deviceManager.getRemoteManager().setPlayMode(3);
	    	 							if(infoLinePlay != null){
	    	 			 					infoLinePlay.setText(getString(R.string.shuffle));
	    	 			 				}
	    	 							try{
	    	 								if(device != null){
	    	 									AnalyticsUtils.sendShuffleMode((SbxApplication) getActivity().getApplicationContext(), 3);
	    	 								}
	    	 								
	    	 								
		    	 						}catch(Throwable t){
		    	 							t.printStackTrace();
		    	 						}
	    	 							loopEnabled = false;
	    	 						break;
	    	 					
	   	 							case 1:
	   	 								deviceManager.getRemoteManager().setPlayMode(3);
	   	 								if(infoLinePlay != null){
	   	 				 					infoLinePlay.setText(getString(R.string.shuffle));
	   	 				 				}
	   	 								try{
		    	 								if(device != null){
		    	 									AnalyticsUtils.sendShuffleMode((SbxApplication) getActivity().getApplicationContext(), 3);
		    	 								}
			    	 						}catch(Throwable t){
			    	 							t.printStackTrace();
			    	 						}
	 			 						loopEnabled = false;
	 	 							break;
	 	 					
	 	 							case 3:
	 	 								deviceManager.getRemoteManager().setPlayMode(0);
	 	 								if(infoLinePlay != null){
	 	 				 					infoLinePlay.setText(getString(R.string.play));
	 	 				 				}
	 	 								try{
		    	 								if(device != null){
		    	 									AnalyticsUtils.sendShuffleMode((SbxApplication) getActivity().getApplicationContext(), 0);
		    	 								}
			    	 						}catch(Throwable t){
			    	 							t.printStackTrace();
			    	 						}
	 		 						loopEnabled = false;
	 	 							break;
	 	 					
	 	 							default:{
	 	 								deviceManager.getRemoteManager().setPlayMode(0);
	 	 								device.playMode = 0;
	 	 								
	 	 							}
	 							}
	 							
	 						}
	 						
	 					}
					break;
					
	 				case R.id.imageButton_NextFile:
	 					Log.d(TAG, "imageButton_NextFile");
	 					deviceManager.getRemoteManager().next();
						break;
						
	 				case R.id.imageButton_PreviousFile:
	 					Log.d(TAG, "imageButton_PreviousFile");
	 					deviceManager.getRemoteManager().previous();
						break;
						
					case R.id.imageButton_PlayPause:
	 				case R.id.miniplayer_playpause:
	 					Log.d(TAG, "imageButton_PlayPause");
					     // Any state other than 2 (paused), including unknown ones, is treated as
					     // playing and sends pause.
					     hwButtonState = device.sdPlayState;
					     
					     if(hwButtonState == 2){
					    	 
					     	Log.d(TAG, "Current state is pause , play now");
					        deviceManager.getRemoteManager().play();
					     }else{
					    	
					     	Log.d(TAG, "Current state is play , pause now");
					     	deviceManager.getRemoteManager().pause();
					     	// Stops the countdown at once, so the progress stops moving without
					     	// waiting for the next refresh.
					     	stopPlaybackTimer();
					     } 
						break;
	 			}
 			}
 		}
 	};
 	
 	
 	/**
 	 * A long press on volume down mutes. Returning true consumes the press, so the normal click,
 	 * which would send a volume-down step, does not follow.
 	 */
 	public View.OnLongClickListener longClickListener = new View.OnLongClickListener(){

		@Override
		public boolean onLongClick(View view) {
			
			if(!deviceManager.isRemoteConnected()){
				MainActivity.showNotConnected(getActivity());
			}else{
				
				switch(view.getId()){
				
					case R.id.imageButton_MasterVolumeDown:
						Log.d(TAG,"imageButton_MasterVolumeDown for Long click Listener");
						deviceManager.getRemoteManager().mute();
						// Zeroing the bar calls onProgressChanged with fromUser false, so it sends
						// no volume command.
						volumeSeekBar.setProgress(0);
						updateVolumeDownState();
						break;
					
					default:
					break;	
				}
			}
			
			
			return true;
		}
	};
	
	
	/**
	 * Only user drags send a volume command. Programmatic setProgress calls, such as those from
	 * updateVolume, arrive with fromUser false and send nothing. The not-connected notice still
	 * shows for them.
	 */
	public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener()
	{
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser)
		{	
			
			Log.d(TAG,"fromUser : " + fromUser);
			
			if(!deviceManager.isRemoteConnected()){
				
				MainActivity.showNotConnected(getActivity());
				if(fromUser){
					// Snaps the thumb back to the device level. That setProgress re-enters this
					// method with fromUser false, so it does not loop.
					volumeSeekBar.setProgress(device.volumeLevel);
				}
			}else{
				
				if(fromUser){
					
					deviceManager.getRemoteManager().setVolume(progress);
					// Dragging to 0 sends mute after setting volume 0.
					if(progress == 0){
						deviceManager.getRemoteManager().mute();
					}
					Log.d(TAG,"setVolume :"+ String.valueOf(progress));
				}	
			}
			
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
			// Opens the window in which volume broadcasts leave the bar alone.
			isTrackingVolume = true;
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{

			try{
				
				if(device != null){
					
					float volumeLevel = 0; 
					
					if(DeviceUtils.isSonicCarrier(device.name)){
							
						volumeLevel = ( device.volumeLevel * 100 ) / 100;
						AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), (int)volumeLevel);
					
						// For isSonicCarrier devices the tracking flag stays set for one more
						// second, so volume broadcasts in that window do not move the thumb. Other
						// device types clear it at once.
						new Handler().postDelayed(new Runnable(){

							@Override
							public void run() {
								isTrackingVolume = false;
							}
						}, 1000);
						
					}
					else if(DeviceUtils.isMuvo2(device.name)){
							
						// Percent for analytics from the device level, using integer division; for
						// example, level 8 of 16 gives 50.
						volumeLevel = ( device.volumeLevel * 100 ) / 16;
						AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), (int)volumeLevel);
						isTrackingVolume = false;
						
					}
					
					else if(DeviceUtils.isEbtM1OrOutlier(device.name)){
						volumeLevel = ( device.volumeLevel * 100 ) / 15;
						AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), (int)volumeLevel);
						isTrackingVolume = false;
					}
					else if(DeviceUtils.isChrono(device.name)){
						volumeLevel = ( device.volumeLevel * 100 ) / 31;
						AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), (int)volumeLevel);
						isTrackingVolume = false;
					}
					else{
						
						volumeLevel = ( device.volumeLevel * 100 ) / 20;
						AnalyticsUtils.sendVolumeUsage((SbxApplication) getActivity().getApplicationContext(), (int)volumeLevel);
						isTrackingVolume = false;
					}
					
				}
				
				
			}catch(Throwable t){
				t.printStackTrace();
			}
			
		}
		
	};
 	
 
 	@Override
 	public void onAttach(Activity activity) {
 		super.onAttach(activity);
 		
 	}
 	
 	@Override
 	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
 		return inflater.inflate(R.layout.fragment_now_playing, container, false);
 	}
 	
 
 	@Override
 	public void onActivityCreated(Bundle savedInstanceState) {
 		super.onActivityCreated(savedInstanceState);
 		
 		// Runs once the activity exists; getActivity() must be a MainActivity or the cast fails.
 		// The device is fetched here because initViews reads device.name.
 		mainActivity = (MainActivity) getActivity();
 		deviceManager = AppServices.getInstance().getDeviceManager();
 		// Stays the same object until onResume fetches the current device again.
 		device = deviceManager.getCurrentDevice();
 		
 		initViews();
 		bindListeners();
 		registerReceivers();
 		
 		try{
 			// The toolbar lives two levels above this fragment's root view. If the hierarchy
 			// differs, the exception is logged and nowPlayingToolbar stays null, which moves the
 			// playlist item into the options menu.
 			View mInflatedView = (View) this.getView().getParent().getParent();
 			if(mInflatedView != null){
 				nowPlayingToolbar = (Toolbar) mInflatedView.findViewById(R.id.nowplaying_toolbar);
 			}
 		}catch(Exception e){
 			e.printStackTrace();
 		}
 		
 		
 	}
 	
 	@Override
 	public void onPause() {
 		super.onPause();
 		Log.d(TAG, "SD onPause");
 		
 		// Reverses onResume. The receivers, timer, mini player and toolbar menu are all released,
 		// so nothing updates views while the fragment is not shown.
 		unregisterReceivers();
 		stopPlaybackTimer();
 		releaseMiniPlayer();
 		clearToolbarMenu();
 	}
 	
 	

 	@Override
 	public void onResume()
 	{
 		super.onResume();
 		Log.d(TAG, "SD onResume");
 		// The device is fetched again because another may have become current while the fragment
 		// was paused.
 		deviceManager = AppServices.getInstance().getDeviceManager();
 		device = deviceManager.getCurrentDevice();
 		initMiniPlayer();
 		registerReceivers();
 		// Runs after initMiniPlayer so the mini player views exist and get filled too.
 		refreshAll();
 		updateTeraBassButton(); 
 		// Each resume inflates the menu again. clearToolbarMenu in onPause empties it, so items do
 		// not pile up.
 		setupToolbarMenu();
 	}
 	
 	@Override
 	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater)
 	{	
 		super.onCreateOptionsMenu(menu, null);
 		inflater.inflate(R.menu.nowplaying_playlist, menu);
 		optionsMenu = menu;
 		// Applies the visibility rule at once instead of waiting for the next prepare call.
 		if (optionsMenu != null) {
 			onPrepareOptionsMenu(optionsMenu);
 		}
 	}
 	
 	@Override
 	public void onPrepareOptionsMenu(Menu menu) {
 		super.onPrepareOptionsMenu(menu);
 		
 		if(menu != null){
 			// Without the toolbar, the playlist item shows in the options menu. With the toolbar
 			// it is hidden here, since the toolbar carries its own copy.
 			if(nowPlayingToolbar == null)
 			{
 				MenuItem item = menu.findItem(R.id.nowplaying_playlistItem);
 				if (item != null) {
 					item.setVisible(true);
 					item.setIcon(R.drawable.ic_icon_now_playing_list);
 				}
 			}
 			else
 			{
 				MenuItem item = menu.findItem(R.id.nowplaying_playlistItem);
 				if (item != null) {
 					item.setVisible(false);
 				}
 			}
 		}
 		
 	}

 	@Override
 	public boolean onOptionsItemSelected(MenuItem item)
 	{	
 		if(deviceManager != null && 
 		   deviceManager.isRemoteConnected()){
 		 
 			switch(item.getItemId()){
 			
 				case R.id.nowplaying_playlistItem:
 					MusicNowPlayingListFragment nowPlayingFragment;
 					// The playlist opens only for source 1; other sources do nothing. With no
 					// connection, any item just shows the notice.
 					if(device.currentSource == 1){
 						nowPlayingFragment= new MusicNowPlayingListFragment();
 						MainActivity.showFragment(getActivity(),R.id.nowplaying_container,nowPlayingFragment,nowPlayingFragment.getClass().getName()+".SDCARD",R.string.now_playing);
 					}
 					
 				break;
 				
 				default:
 				break;	
 			}
 		}else{
 			
 			MainActivity.showNotConnected(getActivity());
 		}
 		
 		// The base result is returned whether or not an item was handled here.
 		return super.onOptionsItemSelected(item);
 	}
 	
 	public void setupToolbarMenu(){
 		
 		if(nowPlayingToolbar != null){
 			// The listener routes toolbar taps through onOptionsItemSelected, so both menus share
 			// one handler.
 			nowPlayingToolbar.inflateMenu(R.menu.nowplaying_playlist);
 			nowPlayingToolbar.setOnMenuItemClickListener( new Toolbar.OnMenuItemClickListener(){
 				@Override
 				public boolean onMenuItemClick(MenuItem item) {
 					return onOptionsItemSelected(item);
 				}
 			});
 			updatePlaylistMenuItem();
 		}
 	}
 	
 	public void updatePlaylistMenuItem()
 	{
 		// Only reached from setupToolbarMenu, after its null check on the toolbar.
 		if(nowPlayingToolbar.getMenu().findItem(R.id.nowplaying_playlistItem) != null && 
 		   nowPlayingToolbar != null)
 		{
 			Menu menu =  nowPlayingToolbar.getMenu();
 			if(menu != null){
 				MenuItem item = menu.findItem(R.id.nowplaying_playlistItem);
 				if(item != null){
 					item.setVisible(true);
 					item.setIcon(R.drawable.ic_icon_now_playing_list);
 				}
 			}
 		}
 	}
 	
 	public void clearToolbarMenu(){
 		
 		if(nowPlayingToolbar != null)
 		{
 			// Removes the listener and items that setupToolbarMenu added.
 			nowPlayingToolbar.setOnMenuItemClickListener(null);
 			Menu menu= nowPlayingToolbar.getMenu();
 			if(menu != null){
 				menu.clear();
 			}
 		}
 	}
 	
 }
