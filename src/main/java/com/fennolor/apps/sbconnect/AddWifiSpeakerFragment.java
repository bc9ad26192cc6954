/*
 * Informational screen for adding a Wi-Fi speaker. It binds an icon, three text rows and two
 * buttons from its layout and hides the third row. Button 1 opens WifiSetupFragment and button 2
 * returns to the previous screen. While resumed it listens only for the app's refresh broadcast,
 * registering in onResume and unregistering in onPause, and passes that broadcast to refreshView.
 * The other lifecycle callbacks log, and onStop and onDestroy clear handler messages 0 to 2.
 */
package com.fennolor.apps.sbconnect;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

public class AddWifiSpeakerFragment extends Fragment
{
	private static final String sTAG = "SBConnect.AddWifiSpeakerFragment";

	private SbxDeviceManager deviceManager = null;
	private SbxDevice device = null;

	private boolean receiverRegistered = false;

	private ImageView icon = null;

	private View row1 = null;
	private TextView row1Text = null;

	private View row2 = null;
	private TextView row2Text = null;

	private View row3 = null;
	private TextView row3Text = null;

	/**
	 * Defaults to the Sonic Carrier name and is substituted into the addwifi_text3 string for the
	 * third row.
	 */
	private String speakerName = AddNewSpeakerFragment.sonicCarrierName;

	private Button button1 = null;
	private Button button2 = null;

	/**
	 * Handles no codes; onStop and onDestroy still purge codes 0 to 2 from its queue.
	 */
	@SuppressLint("HandlerLeak")
	public final Handler handler = new Handler() 
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				default:
					break;
			}
		}
	};

	/*
	 * Broadcast receiver
	 */
	private BroadcastReceiver stateReceiver = new BroadcastReceiver() 
	{
        @Override
        public void onReceive(Context context, Intent intent) 
        {        	
        	String action = intent.getAction();
    		// Only the refresh action is in the registered filter, so this is the one branch that
    		// can match.
    		if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW"))
    		{
    			Log.d(sTAG,"[ACTION_REFRESH_VIEW]");
    			refreshView();
    		}
        }
	};

	/**
	 * The flag makes repeated onResume calls register only once. It also makes
	 * unregisterStateReceiver skip the call when nothing is registered, since unregistering an
	 * unknown receiver throws IllegalArgumentException.
	 */
	private void registerStateReceiver()
	{
		if(! receiverRegistered)
		{
			IntentFilter ifilter = new IntentFilter(); 
			ifilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
			getActivity().registerReceiver(stateReceiver,ifilter);

			receiverRegistered = true;
		}
		receiverRegistered = true;
	}
	private void unregisterStateReceiver()
	{
		if(receiverRegistered)
		{
			getActivity().unregisterReceiver(stateReceiver);			
		}
		receiverRegistered = false;
	}
	public void refreshView()
	{
	}
	/*
	 * -------------------------------------
	 * Fragment life cycle methods
	 * -------------------------------------
	 */

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		Log.v(sTAG,"[onActivityCreated]");
		
		super.onActivityCreated(savedInstanceState);

		// get current selected device
		deviceManager = AppServices.getInstance().getDeviceManager();
		device = deviceManager.getCurrentDevice();

		// init ImageView
		icon = (ImageView) getView().findViewById(R.id.icon);

		// init TextView
		row1 = getView().findViewById(R.id.row1);
		row1Text = (TextView) getView().findViewById(R.id.row1_text);

		row2 = getView().findViewById(R.id.row2);
		row2Text = (TextView) getView().findViewById(R.id.row2_text);

		row3 = getView().findViewById(R.id.row3);
		if(row3 != null)
		{
			// Row 3 is hidden, but its text is still filled below, so making it visible later
			// shows the formatted name without another setText.
			row3.setVisibility(View.GONE);
		}
		row3Text = (TextView) getView().findViewById(R.id.row3_text);
		if(row3Text != null)
		{
			// getString formats addwifi_text3 with speakerName as its argument, which by default
			// is the Sonic Carrier name.
			row3Text.setText(getString(R.string.addwifi_text3,speakerName));
		}

		button1 = (Button) getView().findViewById(R.id.button1);
		if(button1 != null)
		{
			button1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					try
					{
						// Only ActivityNotFoundException is caught; other exceptions from the
						// navigation reach the click dispatcher.
						MainActivity.showFragment(getActivity(),R.id.main_container,new WifiSetupFragment(),WifiSetupFragment.class.getName(),R.string.avatar_setup_title);
					}
					catch(ActivityNotFoundException ex)
					{
						ex.printStackTrace();
					}
				}
			});
		}

		button2 = (Button) getView().findViewById(R.id.button2);
		if(button2 != null)
		{
			button2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					// Back navigation is delegated to MainActivity.goBack with the hosting
					// activity.
					MainActivity.goBack(getActivity());
				}
			});
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		Log.v(sTAG,"[onConfigurationChanged]");
		
		super.onConfigurationChanged(newConfig);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		Log.v(sTAG,"[onCreate]");
		
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		return inflater.inflate(R.layout.fragment_add_wifi_speaker, container, false);
	}
	@Override
	public void onDestroy() 
	{	
		// remove all handler messages...
		if(handler != null)
		{
			// Removes pending messages whose what values are 0 to 2; other values are left queued.
			for(int i=0;i<3;i++)
				handler.removeMessages(i);
		}

		Log.v(sTAG,"[onDestroy]");
		
		super.onDestroy();
	}
	@Override
	public void onDestroyView() 
	{
		Log.v(sTAG,"[onDestroyView]");
		
		super.onDestroyView();
	}
	@Override
	public void onDetach() 
	{
		Log.v(sTAG,"[onDetach]");
		
		super.onDetach();
	}
	@Override
	public void onPause() 
	{
		Log.d(sTAG,"[onPause]");
		
		super.onPause();

		// turn off broadcast receiver
		unregisterStateReceiver();
	}
	@Override
	public void onResume() 
	{		
		Log.d(sTAG,"[onResume]");
		
		super.onResume();

		// get current selected device
		deviceManager = AppServices.getInstance().getDeviceManager();
		// Re-read on each resume, so these fields hold whatever device the manager reports as
		// current at that point.
		device = deviceManager.getCurrentDevice();

		// turn on broadcast receiver
		registerStateReceiver();

		// update view
		refreshView();
	}
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		Log.v(sTAG,"[onSaveInstanceState]");
		
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onStart() 
	{
		Log.v(sTAG,"[onStart]");
		
		super.onStart();
	}
	@Override
	public void onStop() 
	{
		Log.v(sTAG,"[onStop]");
		
		super.onStop();
		
		// remove all handler messages
		if(handler != null)
		{
			// Same purge as onDestroy, done as soon as the fragment stops.
			for(int i=0;i<3;i++)
				handler.removeMessages(i);
		}
	}
}
