/*
 * Drives the calibration screen. It asks the remote manager to prepare and run a calibration, then
 * turns the calibration object's callbacks into on-screen states. Listener callbacks do not touch
 * views; they post message codes 0 to 7 to messageHandler, which stores calibrationState and
 * redraws through showCalibrationState. When a REFRESH_CALIBRATION_RESULT broadcast finds a result
 * for every segment of the device, the screen moves to the pre-calibration state and starts
 * calibration two seconds later. onActivityCreated must run before onResume because it fetches
 * deviceManager and device and sets the channel flags; onPause stops the calibration, unregisters
 * the receiver and drops every pending message.
 */
package com.fennolor.apps.sbconnect;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.CalibrationEngine.Calibration;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.vendor.sbx.SbxRemoteManager;

import java.util.ArrayList;

public class CalibrationFragment extends Fragment {
	
	private static final String TAG = "SBConnect.CalibrationFragment";
	
	/**
	 * These values equal the fallbacks that startCalibration writes as literals: 35 for the
	 * buffer, 50 for the ambient threshold and 1000 for the interval.
	 */
	public static int defaultThresholdBuffer = 35;
	public static int defaultAmbientThreshold = 50;
	public static int defaultInterval = 1000;
	
	/**
	 * Id passed to prepareCalibration on every resume and when MSG_AUTO_START_INTERNAL is handled.
	 */
	public static int remoteCalibrationId = SbxRemoteManager.CALIBRATION_ID;
	
	public static int dialSegmentCount = 11;
	
	private SbxDeviceManager deviceManager = null;
	private SbxDevice device = null;
	private boolean receiverRegistered = false;
	/**
	 * Fetched from the remote manager in onResume, which sets the calibrate listener on it; set
	 * back to null in onPause.
	 */
	private Calibration calibration;
	
	/**
	 * Message code of the state last shown, from 0 to 5. onCalibrationProgress reads it so that
	 * MSG_CALIBRATING is posted only when the screen is not already in that state.
	 */
	private int calibrationState = 0;
	/**
	 * Last code reported by onCalibrationError. showCalibrationState maps 1 and 2 to their
	 * messages and maps any other value to an empty description.
	 */
	private int errorCode = 0;
	private boolean autoStart = false;
	
	private ImageView calibrationImage = null;
	private ImageView calibrationBar = null;
	private TextView statusText;
	private TextView descriptionText;
	private Button retryButton;
	private Button cancelButton;
	
	private LinearLayout manualCalibrationLayout;
	private TextView devCalibrationText;
	private TextView manualCalibrationText;
	
	/**
	 * Registration goes through the receiverRegistered flag, so the calls from both
	 * onActivityCreated and onResume register this receiver only once.
	 */
	private BroadcastReceiver calibrationResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// action is compared before the null check, so an intent without an action would throw
			// here. Only this action is registered in registerCalibrationResultReceiver.
			if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_CALIBRATION_RESULT")) {
				Log.debug(TAG, "ACTION_REFRESH_CALIBRATION_RESULT");
				onCalibrationResult();
			}
		}
	};
	
	/**
	 * Shared by the two text links and two buttons wired in bindViews; it dispatches on the view
	 * id.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.textView_dev_calibration:
					MainActivity.showFragment(getActivity(), -1, new CalibrationDevFragment(), CalibrationDevFragment.class.getName(), R.string.nav_calibration);
					break;
				case R.id.textView_go_to_manual_calibration:
					MainActivity.showFragment(getActivity(), -1, new CalibrationManualFragment(), CalibrationManualFragment.class.getName(), R.string.manual_calibration);
					break;
				case R.id.btn_retry:
					startCalibration();
					break;
				case R.id.btn_cancel:
					// The cancel button is relabelled done_btn only in the MSG_CALIBRATED state.
					// Matching that label, ignoring case, sends a finished calibration home and
					// sends any other state back one screen.
					if (cancelButton.getText().toString().equalsIgnoreCase(getString(R.string.done_btn))) {
						MainActivity.returnToHome(getActivity());
					}
					else {
						MainActivity.goBack(getActivity());
					}
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Needs getView() to be non-null, so it runs from onResume after onCreateView. It re-finds the
	 * views and hides the manual-calibration layout on each resume, until onCalibrationResult
	 * shows it.
	 */
	private void bindViews() {
		cancelButton = (Button) getView().findViewById(R.id.btn_cancel);
		retryButton = (Button) getView().findViewById(R.id.btn_retry);
		
		statusText = (TextView) getView().findViewById(R.id.textView_calibration_status);
		descriptionText = (TextView) getView().findViewById(R.id.textView_calibration_desc);
		
		devCalibrationText = (TextView) getView().findViewById(R.id.textView_dev_calibration);
		manualCalibrationText = (TextView) getView().findViewById(R.id.textView_go_to_manual_calibration);
		manualCalibrationLayout = (LinearLayout) getView().findViewById(R.id.layout_manual_calibration);
		
		calibrationImage = (ImageView) getView().findViewById(R.id.image_view_calibration);
		calibrationBar = (ImageView) getView().findViewById(R.id.calibration_bar);
		
		/*
		 * set listeners
		 */
		devCalibrationText.setOnClickListener(buttonClickListener);
		manualCalibrationText.setOnClickListener(buttonClickListener);
		cancelButton.setOnClickListener(buttonClickListener);
		retryButton.setOnClickListener(buttonClickListener);
		
		// Hide manualCalibrationLayout.
		manualCalibrationLayout.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Bound to the looper of the thread that constructs the fragment. Codes 0 to 5 are stored in
	 * calibrationState before the redraw. Code 6 re-prepares the remote calibration and code 7
	 * starts a calibration, each only when a current device was found.
	 */
	@SuppressLint("HandlerLeak")
	public final Handler messageHandler = new Handler() {
		
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
				case MSG_PRE_CALIBRATION:
					calibrationState = MSG_PRE_CALIBRATION;
					showCalibrationState(MSG_PRE_CALIBRATION);
					break;
				case MSG_CALIBRATION_STARTED:
					calibrationState = MSG_CALIBRATION_STARTED;
					showCalibrationState(MSG_CALIBRATION_STARTED);
					break;
				case MSG_CALIBRATING:
					calibrationState = MSG_CALIBRATING;
					showCalibrationState(MSG_CALIBRATING);
					break;
				case MSG_CALIBRATED:
					calibrationState = MSG_CALIBRATED;
					showCalibrationState(MSG_CALIBRATED);
					break;
				case MSG_CALIBRATION_FAILED:
					calibrationState = MSG_CALIBRATION_FAILED;
					showCalibrationState(MSG_CALIBRATION_FAILED);
					break;
				case MSG_CALIBRATION_STOPPED:
					calibrationState = MSG_CALIBRATION_STOPPED;
					showCalibrationState(MSG_CALIBRATION_STOPPED);
					break;
				case MSG_AUTO_START_INTERNAL:
					if (device != null) {
						deviceManager.getRemoteManager().prepareCalibration(remoteCalibrationId);
					}
					break;
				case MSG_START_CALIBRATION:
					if (device != null) {
						startCalibration();
					}
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Sets status text, description, buttons, image and calibration bar for one state code. Each
	 * view is null-checked, so a state shown before bindViews has run only skips the missing
	 * views. Any exception while updating is printed and swallowed, so the handler's thread keeps
	 * running.
	 */
	private void showCalibrationState(int msg) {
		try {
			switch (msg) {
				case MSG_CALIBRATED:
					if (statusText != null) {
						statusText.setText(getString(R.string.calibration_complete_desc));
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.INVISIBLE);
					}
					if (retryButton != null) {
						retryButton.setVisibility(View.GONE);
					}
					if (cancelButton != null) {
						cancelButton.setText(getString(R.string.done_btn));
					}
					
					if (calibrationImage != null)
						calibrationImage.setImageResource(R.drawable.img_calibration_successful);
					
					if (calibrationBar != null) {
						calibrationBar.setVisibility(View.GONE);
					}
					
					Log.debug(TAG, "[handlerVisual] MSG_CALIBRATED");
					break;
				case MSG_PRE_CALIBRATION:
					if (statusText != null) {
						statusText.setText(getString(R.string.calibrating_measure_room));
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.INVISIBLE);
					}
					if (retryButton != null) {
						retryButton.setVisibility(View.GONE);
					}
					if (cancelButton != null) {
						cancelButton.setText(getString(android.R.string.cancel));
					}
					
					if (calibrationImage != null)
						calibrationImage.setImageResource(R.drawable.img_calibration_start);
					
					if (calibrationBar != null)
						calibrationBar.setVisibility(View.GONE);
					
					Log.debug(TAG, "[handlerVisual] MSG_PRE_CALIBRATION");
					break;
				case MSG_CALIBRATION_STARTED:
					if (statusText != null) {
						statusText.setText(getString(R.string.calibrating));
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.INVISIBLE);
					}
					if (retryButton != null) {
						retryButton.setVisibility(View.GONE);
					}
					if (cancelButton != null) {
						cancelButton.setText(getString(android.R.string.cancel));
					}
					
					if (calibrationImage != null)
						calibrationImage.setImageResource(R.drawable.img_calibration_start);
					
					if (calibrationBar != null)
						calibrationBar.setVisibility(View.GONE);
					
					Log.debug(TAG, "[handlerVisual] MSG_CALIBRATION_STARTED");
					break;
				case MSG_CALIBRATING:
					if (statusText != null) {
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.INVISIBLE);
					}
					if (retryButton != null) {
						retryButton.setVisibility(View.GONE);
					}
					if (cancelButton != null) {
						cancelButton.setText(getString(android.R.string.cancel));
					}
					
					if (calibrationImage != null)
						calibrationImage.setImageResource(R.drawable.img_calibration_start);
					
					if (calibrationBar != null) {
						calibrationBar.setVisibility(View.GONE);
					}
					
					Log.debug(TAG, "[handlerVisual] MSG_CALIBRATING");
					break;
				case MSG_CALIBRATION_FAILED:
					if (statusText != null) {
						statusText.setText(getString(R.string.calibration_failed));
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.VISIBLE);
						
						// Error code 1 shows the first message and reveals the calibration bar; 2
						// shows the second and hides it. Any other code leaves the description
						// empty and the bar as it was.
						String message = "";
						switch (errorCode) {
							case 1:
								message = getResources().getString(R.string.calibration_error_msg_1);
								if (calibrationBar != null) {
									calibrationBar.setVisibility(View.VISIBLE);
								}
								break;
							case 2:
								message = getResources().getString(R.string.calibration_error_msg_2);
								if (calibrationBar != null) {
									calibrationBar.setVisibility(View.GONE);
								}
								break;
						}
						descriptionText.setText(message);
					}
					if (retryButton != null) {
						retryButton.setVisibility(View.VISIBLE);
						retryButton.setText(getString(R.string.retry_btn));
					}
					if (cancelButton != null) {
						cancelButton.setText(getString(android.R.string.cancel));
					}
					
					if (calibrationImage != null)
						calibrationImage.setImageResource(R.drawable.img_calibration_fail);
					
					Log.debug(TAG, "[handlerVisual] MSG_CALIBRATION_FAILED");
					break;
				case MSG_CALIBRATION_STOPPED:
					// The description is made visible without new text, so it keeps whatever text
					// it already holds, and the calibration bar is left unchanged.
					if (statusText != null) {
						statusText.setText(getString(R.string.calibration_failed));
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.VISIBLE);
					}
					if (retryButton != null) {
						retryButton.setVisibility(View.VISIBLE);
						retryButton.setText(getString(R.string.retry_btn));
					}
					if (cancelButton != null) {
						cancelButton.setText(getString(android.R.string.cancel));
					}
					
					if (calibrationImage != null)
						calibrationImage.setImageResource(R.drawable.img_calibration_fail);
					
					Log.debug(TAG, "[handlerVisual] MSG_CALIBRATION_STOPPED");
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Codes 0 to 7 serve both as Message.what and as values of calibrationState; the clearing loop
	 * in onPause covers exactly this range.
	 */
	private static final int MSG_PRE_CALIBRATION = 0;
	
	private static final int MSG_CALIBRATION_STARTED = 1;
	
	private static final int MSG_CALIBRATING = 2;
	
	private static final int MSG_CALIBRATED = 3;
	
	private static final int MSG_CALIBRATION_FAILED = 4;
	
	private static final int MSG_CALIBRATION_STOPPED = 5;
	
	private static final int MSG_AUTO_START_INTERNAL = 6;
	
	private static final int MSG_START_CALIBRATION = 7;
	
	/**
	 * Replaces any pending message with the same code by one due after delayMs, so at most one
	 * message per state is queued. Codes 6 and 7 fall to default and are never posted here.
	 */
	private synchronized void scheduleMessage(int which, int delayMs) {
		switch (which) {
			case MSG_PRE_CALIBRATION:
				if (messageHandler == null)
					return;
				
				messageHandler.removeMessages(MSG_PRE_CALIBRATION);
				messageHandler.sendEmptyMessageDelayed(MSG_PRE_CALIBRATION, delayMs);
				
				break;
			case MSG_CALIBRATING:
				if (messageHandler == null)
					return;
				
				messageHandler.removeMessages(MSG_CALIBRATING);
				messageHandler.sendEmptyMessageDelayed(MSG_CALIBRATING, delayMs);
				
				break;
			case MSG_CALIBRATION_STARTED:
				if (messageHandler == null)
					return;
				
				messageHandler.removeMessages(MSG_CALIBRATION_STARTED);
				messageHandler.sendEmptyMessageDelayed(MSG_CALIBRATION_STARTED, delayMs);
				
				break;
			case MSG_CALIBRATED:
				if (messageHandler == null)
					return;
				
				messageHandler.removeMessages(MSG_CALIBRATED);
				messageHandler.sendEmptyMessageDelayed(MSG_CALIBRATED, delayMs);
				
				break;
			case MSG_CALIBRATION_FAILED:
				if (messageHandler == null)
					return;
				
				messageHandler.removeMessages(MSG_CALIBRATION_FAILED);
				messageHandler.sendEmptyMessageDelayed(MSG_CALIBRATION_FAILED, delayMs);
				
				break;
			case MSG_CALIBRATION_STOPPED:
				if (messageHandler == null)
					return;
				
				messageHandler.removeMessages(MSG_CALIBRATION_STOPPED);
				messageHandler.sendEmptyMessageDelayed(MSG_CALIBRATION_STOPPED, delayMs);
				
				break;
			default:
				break;
		}
	}
	
	/**
	 * Registers only when the flag is clear, and sets the flag either way;
	 * unregisterCalibrationResultReceiver mirrors this.
	 */
	private void registerCalibrationResultReceiver() {
		if (!receiverRegistered) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_CALIBRATION_RESULT");
			getActivity().registerReceiver(calibrationResultReceiver, intentFilter);
		}
		receiverRegistered = true;
	}
	
	private void unregisterCalibrationResultReceiver() {
		if (receiverRegistered) {
			getActivity().unregisterReceiver(calibrationResultReceiver);
		}
		receiverRegistered = false;
	}
	
	/**
	 * Runs on each result broadcast but acts only when the device holds one result per segment,
	 * for example 11 results with segmentCount 11. It then reveals the manual link and cancels a
	 * pending auto-start. It shows the pre-calibration state at once and queues
	 * MSG_START_CALIBRATION 2000 ms later, replacing an earlier one. Any exception is printed and
	 * ignored.
	 */
	private void onCalibrationResult() {
		final int delayMillis = 2000;
		try {
			if (device.segmentCount == device.calibrationResults.size()) {
				
				if (manualCalibrationLayout != null) {
					manualCalibrationLayout.setVisibility(View.VISIBLE);
				}
				
				if (messageHandler != null) {
					messageHandler.removeMessages(MSG_AUTO_START_INTERNAL);
					messageHandler.sendEmptyMessageDelayed(MSG_PRE_CALIBRATION, 0);
				}
				
				if (messageHandler != null) {
					messageHandler.removeMessages(MSG_START_CALIBRATION);
					messageHandler.sendEmptyMessageDelayed(MSG_START_CALIBRATION, delayMillis);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads three tuning values stored as strings. An empty string selects 35 for the threshold
	 * buffer, 1000 for the interval and 50 for the ambient threshold; a non-numeric string makes
	 * Integer.parseInt throw NumberFormatException. For example "", "500", "" give buffer 35,
	 * interval 500, ambient 50. The interval is passed as both the first and the fourth argument.
	 */
	private void startCalibration() {
		if (deviceManager == null || deviceManager == null) {
			return;
		}
		
		String thresholdStorage = Utils.getPreference(getActivity(), "mThresholdBuffer");
		int mThresholdBuffer = thresholdStorage.equalsIgnoreCase("") ? 35 : Integer.parseInt(thresholdStorage);
		
		String intervalStorage = Utils.getPreference(getActivity(), "mInterval");
		int mInterval = intervalStorage.equalsIgnoreCase("") ? 1000 : Integer.parseInt(intervalStorage);
		
		String ambientStorage = Utils.getPreference(getActivity(), "mAmbientThreshold");
		int mAmbientThreshold = ambientStorage.equalsIgnoreCase("") ? 50 : Integer.parseInt(ambientStorage);
		
		deviceManager.getRemoteManager().startCalibration(mInterval,
			device.segmentCount,
			true,
			mInterval,
			mAmbientThreshold,
			mThresholdBuffer);
	}
	
	/**
	 * Stores the flag and returns this fragment, so the call can be chained where the fragment is
	 * created.
	 */
	public Fragment setAutoStart(boolean shouldAutoStart) {
		autoStart = shouldAutoStart;
		return this;
	}
	
	/**
	 * Fetches the device manager and its current device, registers the result receiver, and sets
	 * the channel flags: channels 0 to 2 and 6 to 9 on, channels 3 to 5 off.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		deviceManager = AppServices.getInstance().getDeviceManager();
		device = deviceManager.getCurrentDevice();
		
		registerCalibrationResultReceiver();
		
		if (deviceManager != null) {
			deviceManager.getRemoteManager().setCalibrationChannel(0, true);
			deviceManager.getRemoteManager().setCalibrationChannel(1, true);
			deviceManager.getRemoteManager().setCalibrationChannel(2, true);
			deviceManager.getRemoteManager().setCalibrationChannel(3, false);
			deviceManager.getRemoteManager().setCalibrationChannel(4, false);
			deviceManager.getRemoteManager().setCalibrationChannel(5, false);
			deviceManager.getRemoteManager().setCalibrationChannel(6, true);
			deviceManager.getRemoteManager().setCalibrationChannel(7, true);
			deviceManager.getRemoteManager().setCalibrationChannel(8, true);
			deviceManager.getRemoteManager().setCalibrationChannel(9, true);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_calibration, container, false);
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.debug(TAG, "onDestroy");
	}
	
	/**
	 * Stops any running calibration and drops the calibration reference before unregistering, so
	 * no further broadcast reaches this screen while it is paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Log.debug(TAG, "onPause");
		if (deviceManager != null) {
			deviceManager.getRemoteManager().stopCalibration();
		}
		
		calibration = null;
		unregisterCalibrationResultReceiver();
		
		if (messageHandler != null) {
			// The eight codes 0 to 7 cover every state change, the auto-start and the delayed
			// start, so nothing queued can redraw or restart a calibration after the pause.
			for (int i = 0; i < 8; i++) {
				messageHandler.removeMessages(i);
			}
		}
	}
	
	/**
	 * Rebinds the views and re-registers the receiver each time the screen returns. It refreshes
	 * the device, prepares calibration with remoteCalibrationId and fetches the calibration
	 * object. The listener is set only when that object is non-null, and every callback goes
	 * through scheduleMessage.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.debug(TAG, "onResume");
		
		bindViews();
		
		registerCalibrationResultReceiver();
		
		if (deviceManager != null) {
			device.refresh();
			deviceManager.getRemoteManager().prepareCalibration(remoteCalibrationId);
			calibration = deviceManager.getRemoteManager().getCalibration();
		}
		
		if (calibration != null) {
			// Register for calibration events.
			calibration.setCalibrateListener(new Calibration.CalibrateListener() {
				
				@Override
				public void onBeforeCalibration() {
					Log.debug(TAG, "onBeforeCalibration");
					scheduleMessage(MSG_PRE_CALIBRATION, 0);
				}
				
				@Override
				public void onCalibrationStarted() {
					Log.debug(TAG, "onCalibrationStarted");
					scheduleMessage(MSG_CALIBRATION_STARTED, 0);
				}
				
				@Override
				public void onCalibrationProgress(int progress) {
					// Progress callbacks can repeat many times; posting only on a change of state
					// keeps the queue from refilling with the same redraw.
					if (calibrationState != MSG_CALIBRATING) {
						scheduleMessage(MSG_CALIBRATING, 0);
					}
				}
				
				@Override
				public void onCalibrationError(int errorCode, int dialSegmentId) {
					// The message is only queued here, and the handler reads errorCode when it
					// processes MSG_CALIBRATION_FAILED. When this callback runs on the handler's
					// thread, the new code is therefore in place before the redraw.
					Log.debug(TAG, "onCalibrationError");
					scheduleMessage(MSG_CALIBRATION_FAILED, 0);
					CalibrationFragment.this.errorCode = errorCode;
				}
				
				@Override
				public void onCalibrationCompleted(boolean success, ArrayList swipeGradients, ArrayList tapGradients) {
					Log.debug(TAG, "onCalibrationCompleted");
					// The completed state appears 3000 ms after this callback; states posted
					// within that window are shown before it.
					scheduleMessage(MSG_CALIBRATED, 3000);
				}
				
				@Override
				public void onCalibrationStopped() {
					Log.debug(TAG, "onCalibrationStopped");
					scheduleMessage(MSG_CALIBRATION_STOPPED, 0);
				}
				
			});
		}
	}
}
