/*
 * Shows the app's version and build line, a linked privacy-policy line and, while a remote device
 * is connected, that device's nickname and model. bindViews looks up the views once in
 * onActivityCreated. onResume re-reads the current device from AppServices, registers a broadcast
 * receiver and calls refreshUI, and every action that receiver accepts simply calls refreshUI
 * again. onPause unregisters the receiver, so broadcast refreshes arrive only while the fragment
 * is resumed. Tapping the app icon eight times, each tap within two seconds of the last, flips the
 * shared update server URL between its staging and production values.
 */
package com.fennolor.apps.sbconnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.lib.utility.CtUtilityBuildConstants;
import com.fennolor.lib.utility.CtUtilitySystemCheck;
import com.fennolor.lib.utility.CtUtilityTime;
import com.fennolor.logic.sbxapplogic.JSON.ApplicationUpdateConstant;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AboutFragment extends Fragment {
    private static String logTag = "SBConnect.AboutFragment";

    /**
     * Both are re-read from AppServices in onActivityCreated and onResume. refreshUI reads device
     * fields directly, so it relies on one of those having run first.
     */
    private SbxDeviceManager deviceManager = null;
    private SbxDevice device = null;
    /**
     * Guards registerRefreshReceiver and unregisterRefreshReceiver so the receiver is added at
     * most once and removed only when added. It is set true even when registration is skipped.
     */
    private boolean receiverRegistered = false;
    
    private TextView versionText = null;
    private TextView buildText = null;
    private View speakerView = null;
    private TextView speakerTitleText = null;
    private TextView speakerDescriptionText = null;
    
    /**
     * Counts app-icon taps toward the server toggle. It is reset to 0 by bindViews, by the eighth
     * tap, and by stagingResetTimer two seconds after the latest tap.
     */
    private int stagingTapCount = 0;
    /**
     * Holds the timer from the latest tap. stopStagingCounterResetTimer cancels it before each new
     * one starts, so only the most recent tap's two-second countdown can clear the count.
     */
    private Timer stagingResetTimer = null;
    
    /**
     * The actions tested here must match those added to the filter in registerRefreshReceiver. Any
     * other action falls through without effect.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() { 
        @Override 
        public void onReceive(Context context, Intent intent) { 
		    String action = intent.getAction();
		    if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_INFO")) {
                Log.d(AboutFragment.logTag, "ACTION_REFRESH_DEVICE_INFO");
		        refreshUI();
		    }
		    else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE")) {
		    	Log.d(AboutFragment.logTag, "ACTION_REFRESH_DEVICE");
			    refreshUI();
		    }
		    else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW")) {
		        Log.d(AboutFragment.logTag, "ACTION_REFRESH_VIEW");
		        refreshUI();
		    }
		    else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected")) {
                Log.d(AboutFragment.logTag, "ACTION_ON_DEVICE_DISCONNECTED");
                refreshUI();
            }
        }
    };

    /**
     * Must run after onCreateView has returned a view, since every lookup goes through getView().
     * Views absent from the layout stay null, and later code checks each one before use.
     */
    private void bindViews() {
        this.versionText = (TextView) this.getView().findViewById(R.id.app_version);
        this.buildText = (TextView) this.getView().findViewById(R.id.app_build);
        this.speakerView = this.getView().findViewById(R.id.about_speaker);
        this.speakerTitleText = (TextView) this.getView().findViewById(R.id.about_speaker_title);
        this.speakerDescriptionText = (TextView) this.getView().findViewById(R.id.about_speaker_description);
        this.stagingTapCount = 0;
        
        View appIconView = this.getView().findViewById(R.id.app_icon);
        if (appIconView != null) {
        	appIconView.setOnClickListener(new View.OnClickListener() {
		        @Override 
		        public void onClick(View view) {
		        	// Restarting the timer on every tap means the count survives only while taps
		        	// come less than two seconds apart. Example: taps at 0, 1.5 and 3 s reach a
		        	// count of 3. If the next tap comes at 5.1 s, the timer has already fired at 5
		        	// s, so that tap starts again at 1.
		        	AboutFragment.this.stopStagingCounterResetTimer();
		        	AboutFragment.this.startStagingCounterResetTimer();
		        	AboutFragment.this.stagingTapCount += 1;
		        	if (AboutFragment.this.stagingTapCount >= 8) {
		        		AboutFragment.this.stopStagingCounterResetTimer();
		        		AboutFragment.this.stagingTapCount = 0;
		        		// The comparison ignores case. Any current value other than the staging
		        		// URL switches to staging on this tap. The change goes to a static field,
		        		// so it lasts for the process, not just this fragment.
		        		if (ApplicationUpdateConstant.defaultUrl.equalsIgnoreCase(ApplicationUpdateConstant.stagingUrl)) {
		        			ApplicationUpdateConstant.defaultUrl = ApplicationUpdateConstant.productionUrl;
                            Toast.makeText(AboutFragment.this.getActivity(), "Using production server", Toast.LENGTH_LONG).show();
                        }
			        	else {
			        		ApplicationUpdateConstant.defaultUrl = ApplicationUpdateConstant.stagingUrl;
                            Toast.makeText(AboutFragment.this.getActivity(), "Using staging server", Toast.LENGTH_LONG).show();
                        }
		        	}
		        } 
		    });
        }
    }
    
    /**
     * Creates a fresh Timer on each call. Its task runs on the timer's own thread and clears
     * stagingTapCount two seconds later unless stopped first.
     */
    private void startStagingCounterResetTimer() {
    	this.stagingResetTimer = new Timer();
    	this.stagingResetTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Log.d(logTag, "[startStagingCounterResetTimer] reset Staging counter.");
				AboutFragment.this.stagingTapCount = 0;
			}	
    	}, 2 * 1000);
    }
    
    /**
     * cancel stops any pending reset, and purge then drops the cancelled task from the timer's
     * queue. With no timer created yet this does nothing.
     */
    private void stopStagingCounterResetTimer() {
    	if (this.stagingResetTimer != null) {
    		Log.d(AboutFragment.logTag, "[stopStagingCounterResetTimer] killing timer...");
    		this.stagingResetTimer.cancel();
    		this.stagingResetTimer.purge();
    	}
    }
    
    /**
     * Rebuilds all three sections from current state. It is called from onResume and from every
     * broadcast the receiver accepts, so it must tolerate repeated calls.
     */
    private void refreshUI() {
        Log.v(AboutFragment.logTag, "[refreshUI]");
        
	    // Version and build
	    if (this.versionText != null) {
	    	try {
	            PackageInfo packageInfo = this.getActivity().getPackageManager().getPackageInfo(this.getActivity().getPackageName(), 0);
	            if (packageInfo != null) {
	            	// version_number is a format string whose placeholder is filled with
	            	// versionName.
	            	String version = this.getResources().getString(R.string.version_number, packageInfo.versionName); 
	            	this.versionText.setText(version);
					if (this.buildText != null) {
						// With featureD set, the build line is hidden. Otherwise it shows the
						// build time formatted as two-digit year, month and day, a dash, then
						// hours, minutes and seconds.
						if (CtUtilityBuildConstants.featureD) {
							this.buildText.setVisibility(View.GONE);
						}
						else {
							String buildTime = CtUtilityTime.format(CtUtilitySystemCheck.getBuildTime(this.getActivity()), "yyMMdd-HHmmss");
							String buildString = this.getResources().getString(R.string.build_str, buildTime);
							this.buildText.setText(buildString);
							this.buildText.setVisibility(View.VISIBLE);
						}
					}
	            }
	    	} catch (PackageManager.NameNotFoundException e) {
			    e.printStackTrace();
		    } catch (Exception e) {
				e.printStackTrace();
			}
	    }
	    
	    // show privacy policy link
	    TextView privacyPolicyTextView = (TextView) this.getActivity().findViewById(R.id.about_description2);
	    if (privacyPolicyTextView != null) {
		    String policy = getResources().getString(R.string.privacy_policy);
	    	privacyPolicyTextView.setText(policy);
	    	linkifyText(privacyPolicyTextView, policy, "http://privacy.example/home/privacy");
	    }
	    
	    // Speaker
	    if (this.deviceManager.getDeviceType(this.device.name) != -1 &&
			this.deviceManager.isRemoteConnected()) {
		    try {
			    String deviceNickName = this.device.friendlyName;
			    if ((deviceNickName == null) || deviceNickName.isEmpty()) {
				    deviceNickName = "---";
			    }
			    // The model falls back to productName and then to the placeholder. For example, a
			    // device with an empty modelName and a null productName shows ---.
			    String deviceModelName = this.device.modelName;
			    if ((deviceModelName == null) || deviceModelName.isEmpty()) {
				    deviceModelName = this.device.productName;
			    }
			    if ((deviceModelName == null) || deviceModelName.isEmpty()) {
				    deviceModelName = "---";
			    }
			    if (this.speakerTitleText != null) {
					this.speakerTitleText.setText(deviceNickName);
			    }
			    if (this.speakerDescriptionText != null) {
				    this.speakerDescriptionText.setText(deviceModelName);
			    }
				if (this.speakerView != null) {
					this.speakerView.setVisibility(View.VISIBLE);
				}
		    } catch (Exception e) {
			    e.printStackTrace();
		    }
	    }
	    else {
		    if (this.speakerView != null) {
			    this.speakerView.setVisibility(View.GONE);
		    }
	    }
    }
    
    private void registerRefreshReceiver() {
        if (!this.receiverRegistered) {
	        IntentFilter filter = new IntentFilter();
	        // These actions mirror the strings tested in refreshReceiver.onReceive.
	        filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE_INFO");
	        filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICE");
	        filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_VIEW");
		    filter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");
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
     * patternString is compiled as a regular expression, so any regex metacharacters in it are
     * interpreted rather than matched literally. Every match is accepted. The transform returns an
     * empty string, so Linkify builds each link from urlString alone, and all matches point to
     * that one address.
     */
    public void linkifyText(TextView textview, String patternString, String urlString) {
       Pattern p = Pattern.compile(patternString);        
       Linkify.addLinks(textview, p, urlString, new Linkify.MatchFilter() {
          public final boolean acceptMatch (CharSequence s, int start, int end) {
             return true;
          }
       }, new Linkify.TransformFilter() {
          public final String transformUrl(Matcher matcher, String url) {
             return ""; 
          }
       });
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Fetches the device manager and current device, then binds views. getView() is available
        // here because onCreateView has already run.
        Log.v(AboutFragment.logTag, "[onActivityCreated]");
        super.onActivityCreated(savedInstanceState);
        this.deviceManager = AppServices.getInstance().getDeviceManager();
        this.device = deviceManager.getCurrentDevice();
        this.bindViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.unregisterRefreshReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the current device before refreshing, since it may have changed while paused.
        // The receiver is registered before the first refresh so later broadcasts are not missed.
        this.deviceManager = AppServices.getInstance().getDeviceManager();
        this.device = this.deviceManager.getCurrentDevice();
        this.registerRefreshReceiver();
        this.refreshUI();
    }
}
