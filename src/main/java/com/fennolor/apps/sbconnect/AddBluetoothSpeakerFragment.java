/*
 * Guides the user through pairing a Bluetooth speaker, with the speaker type from withSpeakerType
 * choosing the picture and instruction texts set up in onActivityCreated. One button turns the
 * Bluetooth adapter on if needed, opens the system Bluetooth settings and sets
 * awaitingBluetoothSettings; the other opens the app's settings screen. When the fragment resumes
 * with the type muvoName, it posts message 4 to its handler, which runs checkFirmware 1.5 seconds
 * later. That check acts only if the user went to Bluetooth settings and the firmware reminder
 * preference is on. It then inspects the connected A2DP device and opens either the settings
 * screen or a firmware update fragment.
 */
package com.fennolor.apps.sbconnect;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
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

import com.fennolor.logic.sbxapplogic.BluetoothUtils;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.Locale;

public class AddBluetoothSpeakerFragment extends Fragment {
	
	private SbxDeviceManager deviceManager = null;
	private SbxDevice device = null;
    private boolean receiverRegistered = false;
	
	private ImageView iconView = null;
	private View row1View = null;
	private TextView row1Text = null;
	private View row2View = null;
	private TextView row2Text = null;
	private View row3View = null;
	private TextView row3Text = null;
	
	/**
	 * Defaults to iRoarGoName. A value set through withSpeakerType takes effect only if it is set
	 * before onActivityCreated reads it.
	 */
	private String speakerType = AddNewSpeakerFragment.iRoarGoName;
	
	/**
	 * Set true when the enable-Bluetooth button is pressed. It is cleared at the end of any
	 * checkFirmware run that completes without an exception, so one press normally leads to at
	 * most one firmware check.
	 */
	private boolean awaitingBluetoothSettings = false;
	private Button enableBluetoothButton = null;
	private Button settingsButton = null;

	/**
	 * Bound to the looper of the thread that constructs the fragment, normally the main thread, so
	 * the screen changes in both cases happen there. What 3 opens settings, what 4 runs
	 * checkFirmware, and any other value is ignored.
	 */
	@SuppressLint("HandlerLeak")		
	public final Handler handler = new Handler() {
		
        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
			case 3:
				MainActivity.showSettings(AddBluetoothSpeakerFragment.this.getActivity());
				break;
			case 4:
				AddBluetoothSpeakerFragment.this.checkFirmware();
				break;
			default:
				break;
			}
        } 
	};  
	
    /**
     * Listens only for REFRESH_VIEW, which it forwards to onRefreshView.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() { 
        @Override 
        public void onReceive(Context context, Intent intent) { 
		    String action = intent.getAction();
		    if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW")) {
		    	Log.d("SBConnect.AddBluetoothSpeakerFragment", "[ACTION_REFRESH_VIEW]");
                AddBluetoothSpeakerFragment.this.onRefreshView();
			}
		}
    };

    /**
     * receiverRegistered keeps the receiver from being registered twice or unregistered when not
     * registered. The flag is forced to the matching state after each call.
     */
    private void registerRefreshReceiver() {
    	if (!(this.receiverRegistered)) {
	        IntentFilter filter = new IntentFilter();
	        filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
	        this.getActivity().registerReceiver(this.refreshReceiver, filter);
        }
    	this.receiverRegistered = true;
    }
    
    private void unregisterRefreshReceiver() {
    	if (this.receiverRegistered) {
    		this.getActivity().unregisterReceiver(this.refreshReceiver);
    	}
    	this.receiverRegistered = false;
    }
	
    /**
     * Runs from handler message 4. It gives up unless the user pressed the enable button and the
     * firmware reminder preference is on, and then needs a connected A2DP device with both a name
     * and an address. Only names accepted by DeviceUtils.isMuvo2 lead anywhere: a matching address
     * prefix opens the settings screen, and any other address opens UpdateFirmwareReusableFragment
     * keyed by the device name. Other devices fall through with no navigation.
     */
    private void checkFirmware() {
		try {
            if (this.awaitingBluetoothSettings && PreferencesUtils.getFirmwareReminder(this.getActivity())) {
            	BluetoothDevice bluetoothDevice = BluetoothUtils.getConnectedA2dpDevice(this.getActivity());
                if (bluetoothDevice != null) {
                	String deviceName = bluetoothDevice.getName();
                	String deviceAddress= bluetoothDevice.getAddress();
                	Log.d("SBConnect.AddBluetoothSpeakerFragment", "deviceName " + deviceName);
                	Log.d("SBConnect.AddBluetoothSpeakerFragment", "address " + deviceAddress);
                	if (deviceName != null && deviceAddress != null) {
	                	if (DeviceUtils.isMuvo2(deviceName)) {
	                		// devices with updated firmware report this address prefix
	                		if (deviceAddress.toUpperCase(Locale.ENGLISH).startsWith("00:02:3C")) {
	                			Log.d("SBConnect.AddBluetoothSpeakerFragment", "[firmwareChecking] Is Vendor Muvo 2/2c with updated Firmware ");
	                			MainActivity.showSettings(this.getActivity());
	                		}
	                		else {
	                			Log.d("SBConnect.AddBluetoothSpeakerFragment", "[firmwareChecking] Is Vendor Muvo 2/2c with old firmware - address : " + deviceAddress);
	                			
	                			Fragment firmwareFragment = new UpdateFirmwareReusableFragment().setFirmwareKey(deviceName);
	            	    		MainActivity.showFragment(this.getActivity(), R.id.main_container, firmwareFragment, UpdateFirmwareReusableFragment.class.getName(), R.string.update_firmware_new);
	                		}
		        		}
                	}
                }
            }
            // Reached on every path that throws nothing, so the check does not repeat on later
            // resumes. An exception skips this reset and leaves the flag set.
            this.awaitingBluetoothSettings = false;
    	}
        catch (Exception e) {
        	e.printStackTrace();
        }
    }
	
	/**
	 * Returns this so a caller can set the type while creating the fragment. It must be called
	 * before onActivityCreated, where the type picks the icon and texts.
	 */
	public Fragment withSpeakerType(String type) {
	  	this.speakerType = type;
	  	return this;
	}
	
	public void onRefreshView() {
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
  		Log.v("SBConnect.AddBluetoothSpeakerFragment", "[onActivityCreated]");
		super.onActivityCreated(savedInstanceState);
		
		this.deviceManager = AppServices.getInstance().getDeviceManager();
        this.device = this.deviceManager.getCurrentDevice();

		this.iconView = (ImageView) this.getView().findViewById(R.id.icon);
    	// Matched against the five known names, ignoring case. A type that matches none leaves the
    	// layout's own icon in place.
    	if (this.speakerType.equalsIgnoreCase(AddNewSpeakerFragment.iRoarGoName)) {
    		this.iconView.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.svg_ic_pic_iroargo));
    	} else if (this.speakerType.equalsIgnoreCase(AddNewSpeakerFragment.muvoName)) {
    		this.iconView.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.svg_ic_pic_muvo));
    	} else if (this.speakerType.equalsIgnoreCase(AddNewSpeakerFragment.chronoName)) {
    		this.iconView.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.svg_ic_pic_chronos));
    	} else if (this.speakerType.equalsIgnoreCase(AddNewSpeakerFragment.katanaName)) {
    		this.iconView.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.svg_pic_avenger));
    	} else if (this.speakerType.equalsIgnoreCase(AddNewSpeakerFragment.outlierName)) {
    		this.iconView.setImageDrawable(this.getContext().getResources().getDrawable(R.drawable.ic_icon_texas_pairing));
    	}
    	
    	this.row1View = this.getView().findViewById(R.id.row1);
    	this.row1Text = (TextView) this.getView().findViewById(R.id.row1_text);
    	// The first instruction names the button to press: the mode button for chronoName, the
    	// multifunction button for outlierName, and the Bluetooth button for every other type.
    	if (this.speakerType.equalsIgnoreCase(AddNewSpeakerFragment.chronoName)) {
    		if (this.row1Text != null) {
    			String modeBtn = this.getString(R.string.mode_btn);
    			this.row1Text.setText(this.getString(R.string.addbluetooth_text1, modeBtn));
    		}
    	}
    	else if (this.speakerType.equalsIgnoreCase(AddNewSpeakerFragment.outlierName)) {
    		if (this.row1Text != null) {
    			String modeBtn = this.getString(R.string.texas_multifunction_btn);
    			this.row1Text.setText(this.getString(R.string.addbluetooth_text1, modeBtn));
    		}
    	}
    	else {
    		if (this.row1Text != null) {
    			String bluetoothBtn = this.getString(R.string.bluetooth_btn);
    			this.row1Text.setText(this.getString(R.string.addbluetooth_text1, bluetoothBtn));
    		}
    	}
    	
    	this.row2View = this.getView().findViewById(R.id.row2);
    	this.row2Text = (TextView) this.getView().findViewById(R.id.row2_text);
    	if (this.row2Text != null) {
			// The speaker type string itself is formatted into the second instruction, so whatever
			// text a caller passes to withSpeakerType appears on screen.
			this.row2Text.setText(this.getString(R.string.addbluetooth_text2, this.speakerType));
    	}
    	
    	this.row3View = this.getView().findViewById(R.id.row3);
    	this.row3Text = (TextView) this.getView().findViewById(R.id.row3_text);
		
		this.enableBluetoothButton = (Button) this.getView().findViewById(R.id.button1);
    	if (this.enableBluetoothButton != null) {
    		// Sets the waiting flag before leaving the app, so the firmware check on return knows
    		// the user went to Bluetooth settings. BluetoothAdapter.enable only requests the
    		// switch and returns before the adapter is on. A device without Bluetooth gives a null
    		// adapter and goes straight to the settings screen. Any exception, such as no activity
    		// handling the settings intent, is caught and printed.
    		this.enableBluetoothButton.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View view) { 
	    			try {
	    				AddBluetoothSpeakerFragment.this.awaitingBluetoothSettings = true;
	    				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	    				if (mBluetoothAdapter != null) {
	    					if (!mBluetoothAdapter.isEnabled()) {
	                            // Bluetooth is not enabled
	    						mBluetoothAdapter.enable();
	    					}
	    				}
		    			Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
		    			AddBluetoothSpeakerFragment.this.startActivity(intent);
	    			}
                    catch (Exception e) {
						e.printStackTrace();
					}
	    		}
	    	});
    	}
		this.settingsButton = (Button) this.getView().findViewById(R.id.button2);
    	if (this.settingsButton != null) {
	    	// Opens the app's settings screen directly, making the same call as handler message 3.
	    	this.settingsButton.setOnClickListener(new View.OnClickListener() {
	    		public void onClick(View view) {
		            MainActivity.showSettings(AddBluetoothSpeakerFragment.this.getActivity());
	    		}
	    	});
    	}
    }
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
    	Log.v("SBConnect.AddBluetoothSpeakerFragment", "[onConfigurationChanged]");
    	super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.v("SBConnect.AddBluetoothSpeakerFragment", "[onCreate]");
    	super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	return inflater.inflate(R.layout.fragment_add_bluetooth_speaker, container, false);
    }

    @Override
    public void onDestroy() {
    	Log.v("SBConnect.AddBluetoothSpeakerFragment", "[onDestroy]");
    	super.onDestroy();
    }

    @Override
    public void onDestroyView() {
    	Log.v("SBConnect.AddBluetoothSpeakerFragment", "[onDestroyView]");
    	super.onDestroyView();
    }

    @Override
    public void onDetach() {
    	Log.v("SBConnect.AddBluetoothSpeakerFragment", "[onDetach]");
    	super.onDetach();
    }

    @Override
    public void onPause() {
    	// Unregisters while paused, so REFRESH_VIEW broadcasts sent while the system Bluetooth
    	// settings are on top are not received.
    	Log.d("SBConnect.AddBluetoothSpeakerFragment", "[onPause]");
    	super.onPause();
	    this.unregisterRefreshReceiver();
    }

    @Override
    public void onResume() {
    	// Re-reads the current device and registers the receiver on every resume, including the
    	// return from the system Bluetooth settings.
    	Log.d("SBConnect.AddBluetoothSpeakerFragment", "[onResume]");
    	super.onResume();
        this.deviceManager = AppServices.getInstance().getDeviceManager();
        this.device = deviceManager.getCurrentDevice();
   		this.registerRefreshReceiver();
    	this.onRefreshView();
    	// For muvoName only, any pending message 4 is removed first, so rapid resumes leave just
    	// one scheduled check.
    	if (this.speakerType.equalsIgnoreCase(AddNewSpeakerFragment.muvoName)) {
			if (this.handler != null) { 
				Log.d("SBConnect.AddBluetoothSpeakerFragment", "MSG_SHOW_FW_UPDATE");
				this.handler.removeMessages(4);
				// run the firmware check after a short delay
				this.handler.sendEmptyMessageDelayed(4, 1500L); 
			}
    	}
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	Log.v("SBConnect.AddBluetoothSpeakerFragment", "[onSaveInstanceState]");
    	super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
    	Log.v("SBConnect.AddBluetoothSpeakerFragment", "[onStart]");
    	super.onStart();
    }

    @Override
    public void onStop() {
    	Log.v("SBConnect.AddBluetoothSpeakerFragment", "[onStop]");
    	super.onStop();
    }
}
