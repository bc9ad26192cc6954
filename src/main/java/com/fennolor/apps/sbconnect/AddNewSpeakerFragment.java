/*
 * Shows the list of supported speaker models and opens the Bluetooth pairing screen for whichever
 * model is tapped. onActivityCreated sorts the static model list, binds it to the list view
 * through SpeakerListAdapter and wires the two bottom bars to the Wi-Fi and Bluetooth settings
 * pages. onResume registers one broadcast receiver for a refresh action and for Bluetooth, Wi-Fi
 * and connectivity changes, then sets the Bluetooth bar's visibility. onPause unregisters that
 * receiver and records the list's scroll position. The adapter and the click handler both index
 * into the static sortedSpeakers array, so the rows shown and the model opened follow the same
 * order.
 */
package com.fennolor.apps.sbconnect;

import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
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

import com.fennolor.logic.sbxapplogic.BluetoothUtils;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.Arrays;

public class AddNewSpeakerFragment extends Fragment
{
	private static final String sTAG = "SBConnect.AddNewSpeakerFragment";

	/**
	 * These display names are also the lookup keys for the icons and for the screen title: getView
	 * and the click handler compare against them ignoring case, so changing a value changes both
	 * the label and the matching.
	 */
	public static String sonicCarrierName  = "Sonic Carrier";
	public static String iRoarGoName       = "Creative iRoar Go";
	public static String chronoName        = "Creative Chrono";
	public static String muvoName          = "Creative Muvo 2/2c";
	public static String katanaName        = "Sound BlasterX Katana";
	public static String outlierName       = "Outlier ONE Plus";

	/**
	 * The index comments below give the declared order. setSpeakers sorts this same array in
	 * place, so after onActivityCreated the order is Creative Chrono, Creative Muvo 2/2c, Creative
	 * iRoar Go, Outlier ONE Plus, Sound BlasterX Katana. "Creative i" sorts after "Creative M"
	 * because lowercase letters compare after uppercase ones.
	 */
	public static String[] supportedSpeakers = new String[]
	{
		iRoarGoName,	// 0
		muvoName,		// 1
		chronoName,		// 2
		katanaName,		// 3
		outlierName,	// 4
	};
	/**
	 * Starts empty, so the adapter reports zero rows until setSpeakers has run.
	 */
	public static String[] sortedSpeakers = new String[0];
	/**
	 * Arrays.sort reorders the passed array itself rather than a copy, so the caller's array is
	 * changed and sortedSpeakers ends up pointing at it. The order is String's natural,
	 * case-sensitive one.
	 */
	public static void setSpeakers(String[] speakers)
	{
		// sort speakers in alphabetic order before use
		Arrays.sort(speakers);
		sortedSpeakers = speakers;
	}

	private SbxDeviceManager deviceManager = null;
	private SbxDevice device = null;

	/**
	 * Keeps repeated onResume calls from registering the receiver again. It also keeps
	 * unregisterReceivers from unregistering a receiver that was never registered, which would
	 * throw IllegalArgumentException.
	 */
	private boolean receiverRegistered = false;

	/**
	 * Set from the saved instance state in onActivityCreated and from the list view in onPause.
	 * scrollOffset holds the top pixel position of the first visible row.
	 */
	private int scrollPosition = 0;
	private int scrollOffset = 0;

	private View bottomBar1 = null;
	private ImageView bottomBar1Background = null;
	private TextView bottomBar1Text = null;

	private View bottomBar2 = null;
	private ImageView bottomBar2Background = null;
	private TextView bottomBar2Text = null;

	/**
	 * Package-visible so that BottomBar1AnimatorEndListener and BottomBar2AnimatorEndListener can
	 * clear these when their animation ends.
	 */
	AnimatorSet bottomBar1Animator = null;
	AnimatorSet bottomBar2Animator = null;

	private Ringtone ringtone = null;

	private ListView speakerListView = null;
	private SpeakerListAdapter speakerAdapter = null;

	/**
	 * Handles no message codes; onStop and onDestroy still remove codes 0 to 2 from its queue.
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

	/**
	 * Serves sortedSpeakers to the list view, one row per name. It reads the static array on each
	 * call, so getCount and getView follow whatever array setSpeakers last installed.
	 */
	private class SpeakerListAdapter extends BaseAdapter
	{
		/**
		 * Built when the adapter is created, which needs the fragment attached to a context; here
		 * that happens in onActivityCreated.
		 */
		private LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		class ViewHolder
		{
			int layoutId = 0;
			TextView nameText = null;
			ImageView iconImage = null;
		};

		@Override
		public int getCount() 
		{
			return sortedSpeakers.length;
		}
		@Override
		public Object getItem(int position) 
		{
			return sortedSpeakers[position];
		}
		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		@Override
		public boolean isEnabled(int position) 
		{
			return true;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder = null;
			View view = convertView;

			try
			{
				// A recycled row is reused only when its tag is a ViewHolder made for
				// speaker_list_item. Otherwise a fresh row is inflated and its holder is stored as
				// the tag, so later calls skip the findViewById lookups.
				if( (view != null) && (view.getTag() != null) &&
					(((ViewHolder)view.getTag()).layoutId == R.layout.speaker_list_item) )
				{
					viewHolder = (ViewHolder)view.getTag();
				}
				else
				{
					viewHolder = new ViewHolder();

					view = layoutInflater.inflate(R.layout.speaker_list_item,parent,false);
					viewHolder.layoutId = R.layout.speaker_list_item;
					viewHolder.nameText = (TextView) view.findViewById(R.id.speakerlist_SpeakerName);
					viewHolder.iconImage = (ImageView) view.findViewById(R.id.item_speaker_icon);

					view.setTag(viewHolder);
				}

				if(viewHolder.nameText != null)
				{
					viewHolder.nameText.setText(sortedSpeakers[position]);
				}

				// The icon is chosen by name, and each of the five supported names has its own
				// drawable. A name that matches none of them leaves whatever image the row already
				// had.
				if(viewHolder.iconImage != null)
				{
					if(sortedSpeakers[position].equalsIgnoreCase(muvoName))
					{
						viewHolder.iconImage.setImageResource(R.drawable.svg_ic_icon_muvo);
					}
					else if(sortedSpeakers[position].equalsIgnoreCase(chronoName))
					{
						viewHolder.iconImage.setImageResource(R.drawable.svg_ic_icon_chronos);
					}
					else if(sortedSpeakers[position].equalsIgnoreCase(iRoarGoName))
					{
						viewHolder.iconImage.setImageResource(R.drawable.svg_ic_icon_iroargo);
					}
					else if(sortedSpeakers[position].equalsIgnoreCase(katanaName))
					{
						viewHolder.iconImage.setImageResource(R.drawable.svg_ic_icon_avenger);
					}
					else if(sortedSpeakers[position].equalsIgnoreCase(outlierName))
					{
						viewHolder.iconImage.setImageResource(R.drawable.svg_ic_icon_texas);
					}
				}
			}
			catch(Exception ex)
			{
				// Any failure while binding is printed, and the row is still returned as far as it
				// was built, so the list keeps drawing.
				ex.printStackTrace();
			}

			return view;
		}
	};

	/**
	 * Only the Bluetooth bar is driven here: it is shown while Bluetooth is off and hidden while
	 * it is on. For example, turning Bluetooth off fires ACTION_STATE_CHANGED, the receiver calls
	 * this method, and bar 2 appears.
	 */
	private void updateBottomBars()
	{
		if(! BluetoothUtils.isBluetoothEnabled())
		{
			if(bottomBar2 != null)
			{
				bottomBar2.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if(bottomBar2 != null)
			{
				bottomBar2.setVisibility(View.GONE);
			}
		}
	}

	/*
	 * Broadcast receiver
	 */
	private BroadcastReceiver stateReceiver = new BroadcastReceiver() 
	{
        // Each system action it is registered for (Bluetooth, Wi-Fi or connectivity) ends in
        // updateBottomBars, which looks only at Bluetooth state. The app's refresh action goes to
        // refreshView instead.
        @Override
        public void onReceive(Context context, Intent intent) 
        {        	
        	String action = intent.getAction();
    		if(action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW"))
    		{
    			Log.d(sTAG,"[ACTION_REFRESH_VIEW]");
    			refreshView();
    		}
    		else if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
    		{
    			Log.d(sTAG,"[BroadcastListener] BluetoothAdapter.ACTION_STATE_CHANGED");
    			updateBottomBars();
    		}
    		else if(action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION))
    		{
    			Log.d(sTAG,"[BroadcastListener] WifiManager.WIFI_STATE_CHANGED_ACTION");
    			updateBottomBars();
    		}
    		else if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
    		{
    			Log.d(sTAG,"[BroadcastListener] ConnectivityManager.CONNECTIVITY_ACTION");
    			updateBottomBars();
    		}
        }
	};

	/**
	 * Registers the one receiver object three times with separate filters. Android's
	 * unregisterReceiver removes every filter registered for a receiver, so the single call in
	 * unregisterReceivers undoes all three.
	 */
	private void registerReceivers()
	{
		if(! receiverRegistered)
		{
			IntentFilter ifilter = new IntentFilter(); 
			ifilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
			getActivity().registerReceiver(stateReceiver,ifilter);

			ifilter = new IntentFilter(); 
			ifilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			getActivity().registerReceiver(stateReceiver,ifilter);

			// Create filter for Wifi state and connectivity changes
			ifilter = new IntentFilter();

			ifilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			ifilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			
			getActivity().registerReceiver(stateReceiver,ifilter);
			receiverRegistered = true;
		}
		receiverRegistered = true;
	}
	private void unregisterReceivers()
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

		// Fills sortedSpeakers before the adapter is attached, so the first getCount already sees
		// all five names.
		setSpeakers(supportedSpeakers);

		// get current selected device
		deviceManager = AppServices.getInstance().getDeviceManager();
		device = deviceManager.getCurrentDevice();

		// Read saved scroll position
		if(savedInstanceState != null)
		{
			// reading scroll position
			scrollPosition = savedInstanceState.getInt("mScrollPos",0);
			// The keys match those written in onSaveInstanceState. Both default to 0 when absent,
			// for example when the list had no child row to measure at save time.
			scrollOffset = savedInstanceState.getInt("mScrollPosY",0);
		}
		
		// init listview
		speakerListView = (ListView) getView().findViewById(R.id.speakerlist_MainList);
		if(speakerListView != null)
		{
			speakerAdapter = new SpeakerListAdapter();
			speakerListView.setAdapter(speakerAdapter);
			speakerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					Log.d(sTAG,"position "+position);

					try
					{
						// The inner catch handles a missing activity from the navigation call. The
						// outer one catches anything else, such as a position outside
						// sortedSpeakers, so a bad tap only prints a stack trace.
						try
						{
							// headphones get their own title
							if(sortedSpeakers[position].equalsIgnoreCase(AddNewSpeakerFragment.outlierName))
							{
								MainActivity.showFragment(getActivity(),R.id.main_container,new AddBluetoothSpeakerFragment().withSpeakerType(sortedSpeakers[position]),AddBluetoothSpeakerFragment.class.getName(),R.string.add_new_headphone_title);
							}
							else
							{
								MainActivity.showFragment(getActivity(),R.id.main_container,new AddBluetoothSpeakerFragment().withSpeakerType(sortedSpeakers[position]),AddBluetoothSpeakerFragment.class.getName(),R.string.add_new_speaker_title);
							}
						}
						catch(ActivityNotFoundException ex)
						{
							ex.printStackTrace();
						}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			});

		}

		bottomBar1 = getView().findViewById(R.id.bottombar1);
		if(bottomBar1 != null)
		{
			bottomBar1.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					try
					{
						// Open Wifi settings page
						Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
						// ActivityNotFoundException is caught because a device may have no
						// activity for this settings action; the Bluetooth bar below handles it
						// the same way.
						startActivity(intent);
					}
					catch(ActivityNotFoundException ex)
					{
						ex.printStackTrace();
					}
				}
			});
		}
		bottomBar1Background = (ImageView) getView().findViewById(R.id.bottombar1_bg);
		bottomBar1Text = (TextView) getView().findViewById(R.id.bottombar1_text);

		bottomBar2 = getView().findViewById(R.id.bottombar2);
		if(bottomBar2 != null)
		{
			bottomBar2.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					try
					{
						// Open Bluetooth settings page
						Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
						startActivity(intent);
					}
					catch(ActivityNotFoundException ex)
					{
						ex.printStackTrace();
					}
				}
			});
		}
		bottomBar2Background = (ImageView) getView().findViewById(R.id.bottombar2_bg);
		bottomBar2Text = (TextView) getView().findViewById(R.id.bottombar2_text);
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
		return inflater.inflate(R.layout.fragment_add_new_speaker, container, false);
	}
	@Override
	public void onDestroy()
	{	
		// remove all handler messages...
		if(handler != null)
		{
			// Clears messages whose what values are 0, 1 and 2 so that none is delivered after
			// destruction; other codes are not removed.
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
		unregisterReceivers();

		// remember current listview scroll position
		if(speakerListView != null)
		{
			// Kept in fields only; the Bundle copy is written separately in onSaveInstanceState,
			// read from the live list view.
			scrollPosition = speakerListView.getFirstVisiblePosition();
			View child = speakerListView.getChildAt(0);
			// With no rows, getChildAt(0) is null and the previous offset is kept.
			if(child != null)
				scrollOffset = child.getTop();
		}
	}
	@Override
	public void onResume() 
	{		
		Log.d(sTAG,"[onResume]");
		
		super.onResume();

		// get current selected device
		deviceManager = AppServices.getInstance().getDeviceManager();
		device = deviceManager.getCurrentDevice();

		// turn on broadcast receiver
		registerReceivers();
		refreshView();
		// Runs on every resume, so the bar reflects a Bluetooth change made while the fragment was
		// paused and no broadcast was received.
		updateBottomBars();
	}
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		if(speakerListView != null)
		{
			// Written only when the list view exists; the offset key is omitted when there is no
			// first child, and onActivityCreated then falls back to 0.
			outState.putInt("mScrollPos",speakerListView.getFirstVisiblePosition());
			View child = speakerListView.getChildAt(0);
			if(child != null)
				outState.putInt("mScrollPosY",child.getTop());
		}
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
			// Same purge as onDestroy, done earlier so these messages stop once the fragment is no
			// longer visible.
			for(int i=0;i<3;i++)
				handler.removeMessages(i);
		}
	}
}
