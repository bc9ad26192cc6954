/*
 * Drives a connected device's AUX playback screen, showing its state and sending play/pause,
 * volume, mute, record and roar commands. onActivityCreated fetches the device manager and current
 * SbxDevice, binds the fragment_now_playing views, wires the listeners and registers a broadcast
 * receiver. onResume fetches the device again, binds the activity's mini player, re-registers and
 * refreshes; onPause unregisters and unbinds. The UI is drawn only from SbxDevice fields (volume,
 * muted, effectMode, auxPlaybackState), and the receiver reruns the update methods when the device
 * layer broadcasts a change. isSeeking is shared by the seek bar listener and the receiver so
 * volume broadcasts do not move the bar while it is being dragged.
 */
package com.fennolor.apps.sbconnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.effectdata.SoundProfileEffectData;

import java.util.ArrayList;

public class AUXPlaybackFragment extends Fragment {
	
	ImageButton recordButton;
	ImageButton loopButton;
	ImageButton roarButton;
	ImageButton sbxEffectButton;
	ImageButton previousFileButton;
	ImageButton nextFileButton;
	ImageButton playPauseButton;
	ImageButton volumeDownButton;
	ImageButton volumeUpButton;
	ImageButton shuffleButton;
	SeekBar volumeSeekBar;
	TextView infoLine1;
	TextView infoLine2;
	TextView infoLine3;
	TextView sourceLabel;
	ProgressBar locationProgressBar;
	LinearLayout layoutMusicInfo;
	ImageView albumArtView;
	ImageView albumIconView;
	
	private SbxDeviceManager deviceManager = null;
	private SbxDevice device = null;
	/**
	 * Guards the receiver so it is registered at most once even though both onActivityCreated and
	 * onResume register it; unregisterDeviceReceiver resets it.
	 */
	private boolean receiverRegistered = false;
	
	/**
	 * Mini player views live in the activity's layout, not this fragment's view; they are bound in
	 * onResume, set back to null in onPause, and every use checks for null.
	 */
	ImageView miniAlbumArt = null;
	ImageButton miniPlayPauseButton = null;
	TextView miniInfoLine1 = null;
	TextView miniInfoLine2 = null;
	ProgressBar miniSeekBar = null;
	TextView miniAlphabet = null;
	
	int currentVolumeLevel = 0;
	
	private ArrayAdapter<String> listAdapter = null;
	private ArrayList items = null;
	
	/**
	 * Copy of device.auxPlaybackState taken by the receiver and updatePlayPauseState; only the
	 * value 2 shows play/pause as unselected.
	 */
	private int hwButtonState;
	
	private boolean unusedFlagA = false;
	private boolean unusedFlagB = true;
	
	/**
	 * True from the start of a seek bar drag until onStopTrackingTouch clears it, so incoming
	 * volume broadcasts cannot overwrite the thumb under the user's finger.
	 */
	private boolean isSeeking = false;
	
	// Receive device related broadcast to update the UI

    private BroadcastReceiver deviceReceiver = new BroadcastReceiver() {

 	   // Dispatches on the action string; each string must match one added in
 	   // registerDeviceReceiver, including the volume action, which has a dot before VOLUME_LEVEL
 	   // rather than an underscore.
 	   @Override
 	   public void onReceive(Context context, Intent intent) {
 	        String action = intent.getAction();
 
 	        if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON")){
 	        	Log.debug("SBConnect.AUXPlaybackFragment", "ACTION_REFRESH_HW_BUTTON");
 	        	
 	        	// Only states 1 and 2 run a full refreshState; any other value skips it, but
 	        	// updateRoarState below still runs for every state.
 	        	hwButtonState = device.auxPlaybackState;
 	        	switch(hwButtonState)
 	        	{
 	        	case 1:
 	        		refreshState();
 	        		break;	        	
 	        	case 2:
 	        		refreshState();
 	        		break;
 	        	default:	        		
 	        	    break;
 	        	}
 	        	
 	        	updateRoarState();
 	        
 	        }else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW")){
	        	Log.debug("SBConnect.AUXPlaybackFragment", "ACTION_REFRESH_VIEW");
	        	
 	        	updateRoarState();
 	        	updateMuteState();
 	        
 	        }else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL")){
	        	Log.debug("SBConnect.AUXPlaybackFragment", "ACTION_REFRESH_VOLUME_LEVEL");
         
 	        	// While dragging, the reported level is ignored so it does not fight the user's
 	        	// input, but the mute state is still refreshed.
 	        	if(!isSeeking)
 	        		updateVolumeLevel();
 	        	
 	        	updateMuteState();
 	        
 	        }else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_BATTERY_INFO")){
 	        	// This action and the HW_BUTTON_STATE one below are only logged; no UI changes
 	        	// follow.
 	        	Log.debug("SBConnect.AUXPlaybackFragment", "ACTION_REFRESH_BATTERY_INFO");
 	        	
 	        	
 	        }else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_STATE")){
 	        	Log.debug("SBConnect.AUXPlaybackFragment", "ACTION_REFRESH_HW_BUTTON_STATE");
 	        	
 	        	
 	        }else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected")){
 	        	Log.debug("SBConnect.AUXPlaybackFragment", "ACTION_ON_DEVICE_CONNECTED");
 	        	
 	          	// Connecting or disconnecting changes which buttons show, because
 	          	// updateButtonVisibility checks isRemoteConnected.
 	          	updateButtonVisibility();
 	        	
 	        }else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected")){
 	        	Log.debug("SBConnect.AUXPlaybackFragment", "ACTION_ON_DEVICE_DISCONNECTED");
     	        
 	        	updateButtonVisibility();
 	        	
	        }else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_ENABLE")){
	        	
	        	Log.debug("SBConnect.AUXPlaybackFragment", "ACTION_REFRESH_HW_BUTTON_ENABLE");
	        	
	        	refreshState();
	        	
 	        }   	        

 	   }
 	};
				
	/**
	 * Every click first checks the remote connection; when it is down only the not-connected
	 * notice is shown and no command is sent.
	 */
	public View.OnClickListener buttonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
		
			if(!deviceManager.isRemoteConnected())
			{
				MainActivity.showNotConnected(getActivity());
				
			}else{
				
				switch(v.getId()) {
				
				case R.id.imageButton_MasterVolumeDown:
					
					Log.debug("SBConnect.AUXPlaybackFragment", "imageButton_MasterVolumeDown");
					
					deviceManager.getRemoteManager().volumeDown();
					
					// Throwable is caught so a failing analytics call or cast cannot break the
					// click after the volume command has already gone out.
					try {

		        		// Each divisor equals the seek bar maximum that bindViews picks for the
		        		// same device type (100, 16, 31, 50, 20), turning the raw level into a
		        		// percent; integer division truncates, e.g. isMuvo2 at 8 gives 800/16 = 50
		        		// and isChrono at 33 gives 3300/50 = 66.
		        		if (DeviceUtils.isSupported(device.name))
		        		{		    
		        		
		        			int volumePercent = device.volume*100/100;
		        			
		        			AnalyticsUtils.sendVolumeUsage((SbxApplication)getActivity().getApplicationContext(), volumePercent);

		        		}else if (DeviceUtils.isMuvo2(device.name))
		        		{
		        			int volumePercent = device.volume*100/16;
						
		        			AnalyticsUtils.sendVolumeUsage((SbxApplication)getActivity().getApplicationContext(), volumePercent);
		        		}else if (DeviceUtils.isIroarGo(device.name))
		        		{
		        			int volumePercent = device.volume*100/31;
						
		        			AnalyticsUtils.sendVolumeUsage((SbxApplication)getActivity().getApplicationContext(), volumePercent);
		        		}	        				
		        		else if (DeviceUtils.isChrono(device.name))
		        		{
		        			int volumePercent = device.volume*100/50; 

		        			AnalyticsUtils.sendVolumeUsage((SbxApplication)getActivity().getApplicationContext(), volumePercent);
		        			
		        		}	        				
		        		else
		        		{
		        			int volumePercent = device.volume*100/20; 
			        		
		        			AnalyticsUtils.sendVolumeUsage((SbxApplication)getActivity().getApplicationContext(), volumePercent);
		        		}
		        	
					
					}catch(Throwable e){
						e.printStackTrace();
					}
				
					break;
				
				case R.id.imageButton_MasterVolumeUp:

					Log.debug("SBConnect.AUXPlaybackFragment", "imageButton_MasterVolumeUp");
					
					deviceManager.getRemoteManager().volumeUp();
					
					// Same percent mapping as the volume-down case; device.volume holds whatever
					// the SbxDevice has when read, which may not yet include this step.
					try {

		        		if (DeviceUtils.isSupported(device.name))
		        		{		    
		        		
		        			int volumePercent = device.volume*100/100;
		        			
		        			AnalyticsUtils.sendVolumeUsage((SbxApplication)getActivity().getApplicationContext(), volumePercent);

		        		}else if (DeviceUtils.isMuvo2(device.name))
		        		{
		        			int volumePercent = device.volume*100/16;
						
		        			AnalyticsUtils.sendVolumeUsage((SbxApplication)getActivity().getApplicationContext(), volumePercent);
		        		}else if (DeviceUtils.isIroarGo(device.name))
		        		{
		        			int volumePercent = device.volume*100/31;
						
		        			AnalyticsUtils.sendVolumeUsage((SbxApplication)getActivity().getApplicationContext(), volumePercent);
		        		}
		        		else if (DeviceUtils.isChrono(device.name))
		        		{
		        			int volumePercent = device.volume*100/50;
						
		        			AnalyticsUtils.sendVolumeUsage((SbxApplication)getActivity().getApplicationContext(), volumePercent);
		        		}	    
		        		else
		        		{
		        			int volumePercent = device.volume*100/20;
						
		        			AnalyticsUtils.sendVolumeUsage((SbxApplication)getActivity().getApplicationContext(), volumePercent);
		        		}	    
		        		
					}catch(Throwable e){
						e.printStackTrace();
					}
				
					break;
				
				case R.id.imageButton_PlayPause:
				// The mini player's play/pause button shares this listener because bindMiniPlayer
				// sets it there.
				case R.id.miniplayer_playpause:
					
					Log.debug("SBConnect.AUXPlaybackFragment", "imageButton_PlayPause");
					
					// The selected state is redrawn at once from device.auxPlaybackState; the
					// receiver redraws it again when REFRESH_HW_BUTTON arrives.
					deviceManager.getRemoteManager().togglePlayPause();
					updatePlayPauseState();
					
					break;
				
				case R.id.imageButton_Recording:
					
					Log.debug("SBConnect.AUXPlaybackFragment", "imageButton_Recording");
					
					deviceManager.getRemoteManager().sendCommand(13);
					
					break;
					
				case R.id.imageButton_SBXeffect:
					
					Log.debug("SBConnect.AUXPlaybackFragment", "imageButton_SBXeffect");
					
					// Shows the effects screen inside the nowplaying_container view.
					MainActivity.showSbxEffects(getActivity(), R.id.nowplaying_container);
					
					break;
					
				case R.id.imageButton_Roar:
					
					Log.debug("SBConnect.AUXPlaybackFragment", "tv_terabass");
					
					// After toggling roar, the saved profile's effect data gets device.effectMode
					// as its selectedBand and the name "PersonalSound", is stored as custom
					// profile 0 for this device name, and only then are profiles re-initialised,
					// cards reloaded and "PersonalSound" selected, so the reload sees the new
					// data.
					if(deviceManager != null) {
						
						deviceManager.getRemoteManager().toggleRoar();
						
						SoundProfileEffectData profileEffect = SbxCardsManager.SbxProfileMainCards.getEffectDataByTag(SbxCardsManager.SbxProfileMainCards.getSavedProfileKey(getActivity()));
						
						profileEffect.selectedBand = device.effectMode;
						profileEffect.profileName = "PersonalSound";
						
						PreferencesUtils.saveCustomSoundProfile(getActivity(), 0, device.name, profileEffect);
						
						SbxEffectsManager.SpeakerSoundProfileEffects.initProfiles(getActivity());
						
						SbxCardsManager.SbxProfileMainCards.loadCards(getActivity());
						SbxCardsManager.SbxProfileMainCards.saveSelectedProfile(getActivity(), "PersonalSound");
				
						// Analytics are sent only for effectMode 0 (flag false) and 4 (flag true);
						// 4 is also the only mode updateRoarState shows as selected.
						switch (device.effectMode)
						{
							case 0:
								try
						   		{
									
									AnalyticsUtils.sendRoarPreset((SbxApplication)getActivity().getApplicationContext(), 0, false);
								
						   		}catch(Throwable e){
						   			e.printStackTrace();
						   		}	
								
								break;
							case 4:
								try
						   		{
									
									AnalyticsUtils.sendRoarPreset((SbxApplication)getActivity().getApplicationContext(), 0, true);
									
						   		}catch(Throwable e){
						   			e.printStackTrace();
						   		}	
								
								break;
								
							default:
								break;
						}
					}
					
					break;
				default:
					
					break;
				}
			}
					
		}
	};
	
	/**
	 * A long press on volume down mutes; returning true consumes the press, so no ordinary click
	 * fires afterwards, and other views do nothing.
	 */
	public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			
			if(!deviceManager.isRemoteConnected())
			{
				MainActivity.showNotConnected(getActivity());
				
			}else{
				
				switch(v.getId()) {
				
				case R.id.imageButton_MasterVolumeDown:
					deviceManager.getRemoteManager().mute();
					// Setting progress here reaches onProgressChanged with fromUser false, so no
					// separate setVolume command is sent.
					volumeSeekBar.setProgress(0);
					updateMuteState();
					break;
					
				default:
						
					break;
				}
			}
			
			return true;
		}
		
	};
	
	/**
	 * Only user drags send commands; programmatic setProgress calls (updateVolumeLevel, the long
	 * press, the snap-back below) arrive with fromUser false and are never echoed back to the
	 * device.
	 */
	public SeekBar.OnSeekBarChangeListener volumeChangeListener = new SeekBar.OnSeekBarChangeListener () {
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			
			if(!deviceManager.isRemoteConnected())
			{
				MainActivity.showNotConnected(getActivity());
				
				// When not connected, a drag snaps back to the device's level; that setProgress
				// call comes back with fromUser false, so it does not loop.
				if(fromUser)
					volumeSeekBar.setProgress(device.volume);
				
			}else{
				
				if(fromUser)
				{
					deviceManager.getRemoteManager().setVolume(progress);
					
					// Dragging to 0 also sends mute after setting the volume, matching the
					// long-press behaviour.
					if(progress==0)
						deviceManager.getRemoteManager().mute();
					
					Log.debug("SBConnect.AUXPlaybackFragment", "setVolume :" + String.valueOf(progress));
					
				}
					
			}
		}
	
		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
			isSeeking = true;
			
		}
		// Reports the final level as a percent with the same divisors as the click handler, then
		// clears isSeeking so volume broadcasts move the bar again.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
			try{
        		
        		if(device!=null) {
        			
            		if (DeviceUtils.isSupported(device.name))
            		{		    
            		
            			int volumePercent = device.volume*100/100;
            			
            			AnalyticsUtils.sendVolumeUsage((SbxApplication)getActivity().getApplicationContext(), volumePercent);
            			
            			// For isSupported devices the flag clears 1000 ms later through a Handler
            			// on the current thread, so broadcasts in that second do not jump the bar
            			// back; other types clear it at once.
            			new Handler().postDelayed(new Runnable()
            			{
                			@Override
                			public void run()
                			{
                				isSeeking = false;
                			}
                		
                		}, 1000);
            			

            		}else if (DeviceUtils.isMuvo2(device.name))
            		{
            			int volumePercent = device.volume*100/16;
    					
            			AnalyticsUtils.sendVolumeUsage((SbxApplication)getActivity().getApplicationContext(), volumePercent);
            			
            			isSeeking = false;
            			
            		}else if (DeviceUtils.isIroarGo(device.name))
            		{
            			int volumePercent = device.volume*100/31;
    					
            			AnalyticsUtils.sendVolumeUsage((SbxApplication)getActivity().getApplicationContext(), volumePercent);
            			
            			isSeeking = false;
            		}   
            		else if (DeviceUtils.isChrono(device.name))
            		{
            			int volumePercent = device.volume*100/50;
        					
            			AnalyticsUtils.sendVolumeUsage((SbxApplication)getActivity().getApplicationContext(), volumePercent);

            			isSeeking = false;
            		}	         
            		else
            		{
            			int volumePercent = device.volume*100/20;
        			
            			AnalyticsUtils.sendVolumeUsage((SbxApplication)getActivity().getApplicationContext(), volumePercent);

            			isSeeking = false;
            		}
        		}
					
        	}catch(Throwable e){
        		
        		e.printStackTrace();
        	}
			
		}

	};

	/**
	 * The filter holds the same eight actions onReceive compares against; the flag makes a second
	 * call a no-op until unregisterDeviceReceiver runs.
	 */
	private void registerDeviceReceiver(){
	 	   
	 	   if(receiverRegistered == false){

			   IntentFilter deviceFilter = new IntentFilter(); 
			   deviceFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON");
			   deviceFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
			   deviceFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH.VOLUME_LEVEL");
			   deviceFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_BATTERY_INFO");
			   deviceFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_STATE");
			   deviceFilter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected");
			   deviceFilter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");
			   deviceFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_HW_BUTTON_ENABLE");
			   getActivity().registerReceiver(deviceReceiver, deviceFilter);
	 	   }
	 	   receiverRegistered = true;
 	}
	
	/**
	 * Called from onPause; unregisters only when registered, so a pause without a matching
	 * registration does not call unregisterReceiver.
	 */
	private void unregisterDeviceReceiver(){
	 	   
	 	   if(receiverRegistered){
	 	       getActivity().unregisterReceiver(deviceReceiver);
	 	   }
	 	   receiverRegistered = false;
 	}

	/**
	 * Visibility by device type: isSupported or isChrono hides roar and shows effects only when
	 * connected; isMuvo2 or isIroarGo hides both; other types show both only when connected. A
	 * null device leaves the buttons unchanged, and INVISIBLE keeps their layout space.
	 */
	private void updateButtonVisibility() {		        	
		if(device!=null)
    	{
    		if(DeviceUtils.isSupported(device.name) || DeviceUtils.isChrono(device.name))
    		{
				if(roarButton!=null)
				{
					if(!deviceManager.isRemoteConnected())
					{
						roarButton.setVisibility(View.INVISIBLE);
						
						
					}else{
						roarButton.setVisibility(View.INVISIBLE);
						
					}
				
				}
				
				if(sbxEffectButton!=null)
				{
					if(!deviceManager.isRemoteConnected())
					{
						sbxEffectButton.setVisibility(View.INVISIBLE);
						
					}else{
						sbxEffectButton.setVisibility(View.VISIBLE);
						
					}
				}
				
    		}else if(DeviceUtils.isMuvo2(device.name) || DeviceUtils.isIroarGo(device.name)){

				if(sbxEffectButton!=null)
					sbxEffectButton.setVisibility(View.INVISIBLE);
				
				
				if(roarButton!=null)
					roarButton.setVisibility(View.INVISIBLE);

    		}else{
				if(roarButton!=null)
				{
					if(!deviceManager.isRemoteConnected())
					{
						roarButton.setVisibility(View.INVISIBLE);
						
						
					}else{
						roarButton.setVisibility(View.VISIBLE);
						
					}
				
				}
				
				if(sbxEffectButton!=null)
				{
					if(!deviceManager.isRemoteConnected())
					{
						sbxEffectButton.setVisibility(View.INVISIBLE);
						
					}else{
						sbxEffectButton.setVisibility(View.VISIBLE);
						
					}
				}
			}
    	}
	
	}
	
	/**
	 * isStandardDevice is tested before isSupported, so a name matching both uses flag 0; isMuvo2,
	 * isIroarGo and isChrono always hide the button whatever the flags say.
	 */
	private void updateRecordButton() {
		
		if(deviceManager!=null)
    	{
    		// feature flags reported by the device; the record flag index depends on the device type
    		boolean[] deviceSupport = deviceManager.getRemoteManager().getFeatureFlags();
    		
    		if(DeviceUtils.isStandardDevice(device.name))
			{
    			
    			if(deviceSupport[0])
					recordButton.setVisibility(View.VISIBLE);
				else
					recordButton.setVisibility(View.INVISIBLE);
    				
    				
			}else if(DeviceUtils.isMuvo2(device.name) || DeviceUtils.isIroarGo(device.name)|| DeviceUtils.isChrono(device.name))
    		{
    		
    			recordButton.setVisibility(View.INVISIBLE);
    					
			}else if(DeviceUtils.isSupported(device.name))
			{
				if(deviceSupport[18])
    				recordButton.setVisibility(View.VISIBLE);
    			else
    				recordButton.setVisibility(View.INVISIBLE);
			
			
			}else{
				
				if(deviceSupport[0])
					recordButton.setVisibility(View.VISIBLE);
    			else
    				recordButton.setVisibility(View.INVISIBLE);
    			
			}
    	}
	
	}
	
	/**
	 * Called by the receiver and onResume; it does not include the roar state, so callers that
	 * need it call updateRoarState separately.
	 */
	public void refreshState() {
   		 
		updatePlayPauseState();
		updateVolumeLevel();
		updateMuteState();	
		
		updateButtonVisibility();
		updateRecordButton();
		
	}

	/**
	 * Needs device to be set first, because the seek bar maximum is chosen from device.name.
	 * onActivityCreated assigns device before calling this.
	 */
	public void bindViews() {
		
		// Lookups use the fragment's own view, so this must run after onCreateView has inflated
		// the layout.
		layoutMusicInfo = (LinearLayout)getView().findViewById(R.id.layout_MusicInfo);
		recordButton = (ImageButton)getView().findViewById(R.id.imageButton_Recording);
		sbxEffectButton = (ImageButton)getView().findViewById(R.id.imageButton_SBXeffect);
		roarButton = (ImageButton)getView().findViewById(R.id.imageButton_Roar);
		playPauseButton = (ImageButton)getView().findViewById(R.id.imageButton_PlayPause);
		previousFileButton = (ImageButton)getView().findViewById(R.id.imageButton_PreviousFile);
		nextFileButton = (ImageButton)getView().findViewById(R.id.imageButton_NextFile);
		volumeDownButton = (ImageButton)getView().findViewById(R.id.imageButton_MasterVolumeDown);
		volumeUpButton = (ImageButton)getView().findViewById(R.id.imageButton_MasterVolumeUp);
		volumeSeekBar = (SeekBar)getView().findViewById(R.id.seekBar_MasterVolume);
		infoLine1 = (TextView)getView().findViewById(R.id.textView_InfoLine1);
		infoLine2 = (TextView)getView().findViewById(R.id.textView_InfoLine2);
		infoLine3 = (TextView)getView().findViewById(R.id.textView_InfoLine3);
		locationProgressBar = (ProgressBar)getView().findViewById(R.id.progressBar_Music_Location);
		shuffleButton = (ImageButton)getView().findViewById(R.id.imageButton_shuffle);
		sourceLabel = (TextView)getView().findViewById(R.id.textView_InfoLineSource);
		albumArtView = (ImageView)getView().findViewById(R.id.image_view_albumArt);
		albumIconView = (ImageView)getView().findViewById(R.id.image_icon_albumArt);
		loopButton = (ImageButton)getView().findViewById(R.id.imageButton_loop);
		
		// volume range depends on the device type
		if(DeviceUtils.isSupported(device.name))
		{
			volumeSeekBar.setMax(100);
		}else if(DeviceUtils.isMuvo2(device.name))
		{
			volumeSeekBar.setMax(16);
		}else if(DeviceUtils.isIroarGo(device.name))
		{
			volumeSeekBar.setMax(31);
		}else if(DeviceUtils.isChrono(device.name))
		{
			volumeSeekBar.setMax(50);
		}else
			volumeSeekBar.setMax(20);
		
		previousFileButton.setVisibility(View.VISIBLE);
		nextFileButton.setVisibility(View.VISIBLE);
		locationProgressBar.setVisibility(View.INVISIBLE); 
		infoLine1.setVisibility(View.INVISIBLE);
		infoLine2.setVisibility(View.VISIBLE);
		infoLine3.setVisibility(View.INVISIBLE);
		
		recordButton.setVisibility(View.VISIBLE);
		shuffleButton.setEnabled(false);
		
		previousFileButton.setEnabled(false);
		nextFileButton.setEnabled(false);
		
		loopButton.setEnabled(false);
		playPauseButton.setEnabled(false);
			
		infoLine1.setText("");
		infoLine2.setText("");			
			
	}
	
	/**
	 * Looks up views in the activity rather than the fragment, so any may be missing and each is
	 * checked; play/pause is hidden and the bar reset to 0 of 100.
	 */
	public void bindMiniPlayer() {
		
		miniAlbumArt = (ImageView)getActivity().findViewById(R.id.miniplayer_albumart);
		if (miniAlbumArt != null)
		{
			miniAlbumArt.setImageResource(R.drawable.svg_bg_auxiliary);
			miniAlbumArt.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		
		miniPlayPauseButton = (ImageButton)getActivity().findViewById(R.id.miniplayer_playpause);
		if (miniPlayPauseButton != null)
		{
			miniPlayPauseButton.setOnClickListener(buttonClickListener);
			miniPlayPauseButton.setVisibility(View.INVISIBLE);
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
				
		miniSeekBar = (ProgressBar)getActivity().findViewById(R.id.miniplayer_seekbar);
		if (miniSeekBar != null)
		{
			miniSeekBar.setProgress(0);
			miniSeekBar.setMax(100);
		}
		
		miniAlphabet = (TextView)getActivity().findViewById(R.id.miniplayer_alphabet);
		if (miniAlphabet != null)
		{
			miniAlphabet.setText("");		
		}
	}
	
	/**
	 * Clears the shared mini player views, detaches this fragment's listener and drops the
	 * references, so the activity's mini player no longer calls into this fragment after onPause.
	 */
	public void unbindMiniPlayer() {
		
		if (miniAlbumArt != null)
		{		
			miniAlbumArt.setImageDrawable(null);
			miniAlbumArt = null;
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
		
		if (miniSeekBar != null)
		{		
			miniSeekBar.setProgress(0);
			miniSeekBar = null;
		}

		if (miniAlphabet != null)
		{		
			miniAlphabet.setText("");
			miniAlphabet = null;
		}
	}	
	
	/**
	 * Requires bindViews to have run first; previous, next, shuffle and loop get no listeners
	 * here.
	 */
	public void setListeners() {
			
		recordButton.setOnClickListener(buttonClickListener);
		sbxEffectButton.setOnClickListener(buttonClickListener);
		roarButton.setOnClickListener(buttonClickListener);
		
		playPauseButton.setOnClickListener(buttonClickListener);

		volumeDownButton.setOnClickListener(buttonClickListener);
		volumeUpButton.setOnClickListener(buttonClickListener);
		volumeSeekBar.setOnSeekBarChangeListener(volumeChangeListener);
		volumeDownButton.setOnLongClickListener(longClickListener);

	}

	/**
	 * Value 2 unselects both play/pause buttons; any other value, including 0 and 1, selects them.
	 */
	public void updatePlayPauseState() {
		
		hwButtonState = device.auxPlaybackState;
		
    	if(hwButtonState == 2)
    	{
    		playPauseButton.setSelected(false);
    		
    		if (miniPlayPauseButton != null)
    			miniPlayPauseButton.setSelected(false);
    		
    	}else{
    		
    		playPauseButton.setSelected(true);
    		
    		if (miniPlayPauseButton != null)
    			miniPlayPauseButton.setSelected(true);
    		
    	}
	
	}

	/**
	 * Sets the bar programmatically, so onProgressChanged sees fromUser false and sends nothing;
	 * SeekBar clamps values outside 0 to the maximum set in bindViews.
	 */
	public void updateVolumeLevel() {
		
		currentVolumeLevel = device.volume;
		Log.debug("SBConnect.AUXPlaybackFragment", "updateCurrentVolumeLevel " + currentVolumeLevel);
		volumeSeekBar.setProgress(currentVolumeLevel);
	
	}

	/**
	 * The volume-down button's selected state mirrors device.muted.
	 */
	public void updateMuteState() {
				
		if(device.muted)
    	{
    		volumeDownButton.setSelected(true);
    	}else{
    		
    		volumeDownButton.setSelected(false);
    	}
		
	}
	
	/**
	 * Only effectMode 4 marks roar as selected; 0 to 3 and any other value unselect it.
	 */
	public void updateRoarState() {
		
		switch (device.effectMode)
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
			
		default:
			roarButton.setSelected(false);
			break;
			
		}
			
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The manager and device are fetched before bindViews, which reads device.name.
		deviceManager = AppServices.getInstance().getDeviceManager();
		
		device = deviceManager.getCurrentDevice();

		bindViews();
		setListeners();
		
		// onResume runs after this and registers again; receiverRegistered keeps that from adding
		// a second registration.
		registerDeviceReceiver();
		
	}
	
	// overriding the life cycle methods
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_now_playing, container, false);
	
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// The receiver is removed before the mini player views are released.
		unregisterDeviceReceiver();	
		unbindMiniPlayer();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The manager and current device are fetched again because the current device may have
		// changed while paused.
		deviceManager = AppServices.getInstance().getDeviceManager();
		
		device = deviceManager.getCurrentDevice();
		
		// Binding the mini player before refreshState lets updatePlayPauseState also update the
		// mini play/pause button.
		bindMiniPlayer();
		
		registerDeviceReceiver();
		
		refreshState();
		
		updateRoarState();
		
		if(device!=null){
    		// Standard, isMuvo2, isIroarGo and isChrono devices get the fixed AUX string,
    		// isSupported devices get the display name of card "card_AUX_1", and any other device
    		// keeps the label's current text.
    		if(DeviceUtils.isStandardDevice(device.name) || DeviceUtils.isMuvo2(device.name) || DeviceUtils.isIroarGo(device.name)|| DeviceUtils.isChrono(device.name))
        	{
    			
    			sourceLabel.setText(getResources().getString(R.string.aux_playback));

        	}else if(DeviceUtils.isSupported(device.name))
        	{

        		sourceLabel.setText(SbxCardsManager.Recent.getCardDisplayName("card_AUX_1"));
	        	
        	}
		}
		
		// The large image shows the AUX-in artwork, while the small icon is loaded but stays
		// hidden with GONE.
		if(albumArtView!=null)
		{
			albumArtView.setImageResource(R.drawable.ic_aux_in);
			albumArtView.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		
		if(albumIconView!=null)
		{
			albumIconView.setVisibility(View.GONE);
			albumIconView.setImageResource(R.drawable.ic_auxin);
			albumIconView.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		
	}
}
