/*
 * Runs a manual speaker-calibration screen where the user steps a level and a delay up or down for
 * each of eight channels. A single click listener finds the pressed button, reads that channel's
 * value from the shared device object and passes it to adjustValue. adjustValue checks the stepped
 * value against the device's limits, sends it to the remote manager and returns it, and the
 * listener writes it back to the device and redraws every value text. A broadcast receiver also
 * redraws the texts when a refresh action arrives. The lifecycle sets the call order:
 * onActivityCreated gets the manager and device, onResume binds views and refreshes, and onPause
 * stops calibration and unregisters the receiver.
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
import android.widget.TextView;
import android.widget.Toast;

import com.fennolor.lib.protocolmgr.definitions.SpeakerCalibration;
import com.fennolor.logic.sbxapplogic.CalibrationEngine.Calibration;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

/**
 * The fragment holds no values of its own: every number shown is read from the current device's
 * public level and delay fields, and every change is written back there after the remote command
 * is issued.
 */
public class CalibrationManualFragment extends Fragment {
	private static final String TAG = "SBConnect.CalibrationManualFragment";

	// Direction codes passed to adjustValue
	private static int stepUp = 1;
	/**
	 * adjustValue compares its direction argument against these two values only, so any other code
	 * leaves the value unchanged and sends nothing.
	 */
	private static int stepDown = 0;

	private Button flLevelDecreaseButton;
	private Button frLevelDecreaseButton;
	private Button fcLevelDecreaseButton;
	private Button subLevelDecreaseButton;
	private Button slLevelDecreaseButton;
	private Button srLevelDecreaseButton;
	private Button tlLevelDecreaseButton;
	private Button trLevelDecreaseButton;

	private Button flLevelIncreaseButton;
	private Button frLevelIncreaseButton;
	private Button fcLevelIncreaseButton;
	private Button subLevelIncreaseButton;
	private Button slLevelIncreaseButton;
	private Button srLevelIncreaseButton;
	private Button tlLevelIncreaseButton;
	private Button trLevelIncreaseButton;

	private Button flDelayDecreaseButton;
	private Button frDelayDecreaseButton;
	private Button fcDelayDecreaseButton;
	private Button subDelayDecreaseButton;
	private Button slDelayDecreaseButton;
	private Button srDelayDecreaseButton;
	private Button tlDelayDecreaseButton;
	private Button trDelayDecreaseButton;

	private Button flDelayIncreaseButton;
	private Button frDelayIncreaseButton;
	private Button fcDelayIncreaseButton;
	private Button subDelayIncreaseButton;
	private Button slDelayIncreaseButton;
	private Button srDelayIncreaseButton;
	private Button tlDelayIncreaseButton;
	private Button trDelayIncreaseButton;

	private TextView flLevelText;
	private TextView frLevelText;
	private TextView fcLevelText;
	private TextView subLevelText;
	private TextView slLevelText;
	private TextView srLevelText;
	private TextView tlLevelText;
	private TextView trLevelText;

	private TextView flDelayText;
	private TextView frDelayText;
	private TextView fcDelayText;
	private TextView subDelayText;
	private TextView slDelayText;
	private TextView srDelayText;
	private TextView tlDelayText;
	private TextView trDelayText;

	private Button cancelButton;
	private Button continueButton;

	private Calibration calibration;

	/**
	 * Assigned in onActivityCreated and used by the click listener, adjustValue and onPause; a
	 * click handled before that assignment throws inside the listener's try block and is only
	 * printed.
	 */
	private SbxDeviceManager deviceManager = null;
	/**
	 * Cached once in onActivityCreated from the manager's current device; its level fields hold
	 * floats and its delay fields take int-cast results, and its min/max limits bound every step.
	 */
	private SbxDevice device = null;

	/**
	 * Guards the receiver calls, because registration happens both in onActivityCreated and in
	 * onResume, and Android throws IllegalArgumentException when unregistering a receiver that is
	 * not registered.
	 */
	private boolean receiverRegistered = false;
	private boolean initialized = false;

	/**
	 * Redraws all value texts whenever the refresh action arrives, so values the device manager
	 * changes outside this screen also show up here.
	 */
	private BroadcastReceiver calibrationReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only this action is in the filter built by registerCalibrationReceiver, so this
			// check matches every broadcast the receiver is given.
			if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_CALIBRATION_RESULT")) {
				Log.debug(TAG, "ACTION_REFRESH_CALIBRATION_RESULT");

				refreshValueTexts();
			}
		}
	};

	/**
	 * Shared by all 32 step buttons; the view id picks the channel, whether it is a level or a
	 * delay, and the direction, and each case follows the same read, adjust, write-back pattern.
	 */
	private View.OnClickListener adjustClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// When the remote is not connected no case runs, nothing is sent, no value changes
				// and the texts are not refreshed; the user only gets the not-connected notice.
				if (deviceManager.isRemoteConnected()) {

					// The default branch covers ids not listed here, which still reach the refresh
					// below without changing any value.
					switch (v.getId()) {
					case R.id.btn_fl_level_decrease:
						if (device != null) {
							// The device field is copied into a local value so that adjustValue
							// can return either the stepped value or, when the step is refused,
							// the same value unchanged.
							float value = device.frontLeftLevel;
							value = adjustValue(
									SpeakerCalibration.CHANNELMASK.FRONT_LEFT
											.getCode(),
									stepDown,
									SpeakerCalibration.OPERATIONS.SET_LEVEL
											.getCode(), value);
							// Writing back is harmless when the step was refused, because
							// adjustValue then returns the value it was given.
							device.frontLeftLevel = value;
						}
						break;

					case R.id.btn_fl_level_increase:
						if (device != null) {
							float value = device.frontLeftLevel;
							value = adjustValue(
									SpeakerCalibration.CHANNELMASK.FRONT_LEFT
											.getCode(),
									stepUp,
									SpeakerCalibration.OPERATIONS.SET_LEVEL
											.getCode(), value);
							device.frontLeftLevel = value;
						}
						break;

					case R.id.btn_fr_level_decrease:
						if (device != null) {
							float value = device.frontRightLevel;
							value = adjustValue(
									SpeakerCalibration.CHANNELMASK.FRONT_RIGHT
											.getCode(),
									stepDown,
									SpeakerCalibration.OPERATIONS.SET_LEVEL
											.getCode(), value);
							device.frontRightLevel = value;
						}
						break;

					case R.id.btn_fr_level_increase:
						if (device != null) {
							float value = device.frontRightLevel;
							value = adjustValue(
									SpeakerCalibration.CHANNELMASK.FRONT_RIGHT
											.getCode(),
									stepUp,
									SpeakerCalibration.OPERATIONS.SET_LEVEL
											.getCode(), value);
							device.frontRightLevel = value;
						}
						break;

					case R.id.btn_fc_level_decrease:
						if (device != null) {
							float value = device.frontCenterLevel;
							value = adjustValue(
									SpeakerCalibration.CHANNELMASK.FRONT_CENTER
											.getCode(),
									stepDown,
									SpeakerCalibration.OPERATIONS.SET_LEVEL
											.getCode(), value);
							device.frontCenterLevel = value;
						}
						break;

					case R.id.btn_fc_level_increase:
						if (device != null) {
							float value = device.frontCenterLevel;
							value = adjustValue(
									SpeakerCalibration.CHANNELMASK.FRONT_CENTER
											.getCode(),
									stepUp,
									SpeakerCalibration.OPERATIONS.SET_LEVEL
											.getCode(), value);
							device.frontCenterLevel = value;
						}
						break;

					case R.id.btn_sub_level_decrease:
						if (device != null) {
							float value = device.subwooferLevel;
							value = adjustValue(
									SpeakerCalibration.CHANNELMASK.SUBWOOFER
											.getCode(),
									stepDown,
									SpeakerCalibration.OPERATIONS.SET_LEVEL
											.getCode(), value);
							device.subwooferLevel = value;
						}
						break;

					case R.id.btn_sub_level_increase:
						if (device != null) {
							float value = device.subwooferLevel;
							value = adjustValue(
									SpeakerCalibration.CHANNELMASK.SUBWOOFER
											.getCode(),
									stepUp,
									SpeakerCalibration.OPERATIONS.SET_LEVEL
											.getCode(), value);
							device.subwooferLevel = value;
						}
						break;

					case R.id.btn_sl_level_decrease:
						if (device != null) {
							float value = device.sideLeftLevel;
							value = adjustValue(
									SpeakerCalibration.CHANNELMASK.SIDE_LEFT
											.getCode(),
									stepDown,
									SpeakerCalibration.OPERATIONS.SET_LEVEL
											.getCode(), value);
							device.sideLeftLevel = value;
						}
						break;

					case R.id.btn_sl_level_increase:
						if (device != null) {
							float value = device.sideLeftLevel;
							value = adjustValue(
									SpeakerCalibration.CHANNELMASK.SIDE_LEFT
											.getCode(),
									stepUp,
									SpeakerCalibration.OPERATIONS.SET_LEVEL
											.getCode(), value);
							device.sideLeftLevel = value;
						}
						break;

					case R.id.btn_sr_level_decrease:
						if (device != null) {
							float value = device.sideRightLevel;
							value = adjustValue(
									SpeakerCalibration.CHANNELMASK.SIDE_RIGHT
											.getCode(),
									stepDown,
									SpeakerCalibration.OPERATIONS.SET_LEVEL
											.getCode(), value);
							device.sideRightLevel = value;
						}
						break;

					case R.id.btn_sr_level_increase:
						if (device != null) {
							float value = device.sideRightLevel;
							value = adjustValue(
									SpeakerCalibration.CHANNELMASK.SIDE_RIGHT
											.getCode(),
									stepUp,
									SpeakerCalibration.OPERATIONS.SET_LEVEL
											.getCode(), value);
							device.sideRightLevel = value;
						}
						break;

					case R.id.btn_tl_level_decrease:
						if (device != null) {
							float value = device.topLeftLevel;
							value = adjustValue(
									SpeakerCalibration.CHANNELMASK.TOP_LEFT
											.getCode(),
									stepDown,
									SpeakerCalibration.OPERATIONS.SET_LEVEL
											.getCode(), value);
							device.topLeftLevel = value;
						}
						break;

					case R.id.btn_tl_level_increase:
						if (device != null) {
							float value = device.topLeftLevel;
							value = adjustValue(
									SpeakerCalibration.CHANNELMASK.TOP_LEFT
											.getCode(),
									stepUp,
									SpeakerCalibration.OPERATIONS.SET_LEVEL
											.getCode(), value);
							device.topLeftLevel = value;
						}
						break;

					case R.id.btn_tr_level_decrease:
						if (device != null) {
							float value = device.topRightLevel;
							value = adjustValue(
									SpeakerCalibration.CHANNELMASK.TOP_RIGHT
											.getCode(),
									stepDown,
									SpeakerCalibration.OPERATIONS.SET_LEVEL
											.getCode(), value);
							device.topRightLevel = value;
						}
						break;

					case R.id.btn_tr_level_increase:
						if (device != null) {
							float value = device.topRightLevel;
							value = adjustValue(
									SpeakerCalibration.CHANNELMASK.TOP_RIGHT
											.getCode(),
									stepUp,
									SpeakerCalibration.OPERATIONS.SET_LEVEL
											.getCode(), value);
							device.topRightLevel = value;
						}
						break;

					case R.id.btn_fl_delay_decrease:
						if (device != null) {
							float value = device.frontLeftDelay;
							// Delay cases reuse the float path: the integer delay widens to float,
							// is stepped by one, and is cast back to int below.
							value = adjustValue(
									SpeakerCalibration.CHANNELMASK.FRONT_LEFT
											.getCode(),
									stepDown,
									SpeakerCalibration.OPERATIONS.SET_DELAY
											.getCode(), value);
							// The cast drops any fraction, but the value adjustValue returns here
							// is a whole number because it started as an int and moved by exactly
							// 1.
							device.frontLeftDelay = (int) value;
						}
						break;

					case R.id.btn_fl_delay_increase:
						if (device != null) {
							float value = device.frontLeftDelay;
							value = adjustValue(
									SpeakerCalibration.CHANNELMASK.FRONT_LEFT
											.getCode(),
									stepUp,
									SpeakerCalibration.OPERATIONS.SET_DELAY
											.getCode(), value);
							device.frontLeftDelay = (int) value;
						}
						break;

					case R.id.btn_fr_delay_decrease:
						if (device != null) {
							float value = device.frontRightDelay;
							value = adjustValue(
									SpeakerCalibration.CHANNELMASK.FRONT_RIGHT
											.getCode(),
									stepDown,
									SpeakerCalibration.OPERATIONS.SET_DELAY
											.getCode(), value);
							device.frontRightDelay = (int) value;
						}
						break;

					case R.id.btn_fr_delay_increase:
						if (device != null) {
							float value = device.frontRightDelay;
							value = adjustValue(
									SpeakerCalibration.CHANNELMASK.FRONT_RIGHT
											.getCode(),
									stepUp,
									SpeakerCalibration.OPERATIONS.SET_DELAY
											.getCode(), value);
							device.frontRightDelay = (int) value;
						}
						break;

					case R.id.btn_fc_delay_decrease:
						if (device != null) {
							float value = device.frontCenterDelay;
							value = adjustValue(
									SpeakerCalibration.CHANNELMASK.FRONT_CENTER
											.getCode(),
									stepDown,
									SpeakerCalibration.OPERATIONS.SET_DELAY
											.getCode(), value);
							device.frontCenterDelay = (int) value;
						}
						break;

					case R.id.btn_fc_delay_increase:
						if (device != null) {
							float value = device.frontCenterDelay;
							value = adjustValue(
									SpeakerCalibration.CHANNELMASK.FRONT_CENTER
											.getCode(),
									stepUp,
									SpeakerCalibration.OPERATIONS.SET_DELAY
											.getCode(), value);
							device.frontCenterDelay = (int) value;
						}
						break;

					case R.id.btn_sub_delay_decrease:
						if (device != null) {
							float value = device.subwooferDelay;
							value = adjustValue(
									SpeakerCalibration.CHANNELMASK.SUBWOOFER
											.getCode(),
									stepDown,
									SpeakerCalibration.OPERATIONS.SET_DELAY
											.getCode(), value);
							device.subwooferDelay = (int) value;
						}
						break;

					case R.id.btn_sub_delay_increase:
						if (device != null) {
							float value = device.subwooferDelay;
							value = adjustValue(
									SpeakerCalibration.CHANNELMASK.SUBWOOFER
											.getCode(),
									stepUp,
									SpeakerCalibration.OPERATIONS.SET_DELAY
											.getCode(), value);
							device.subwooferDelay = (int) value;
						}
						break;

					case R.id.btn_sl_delay_decrease:
						if (device != null) {
							float value = device.sideLeftDelay;
							value = adjustValue(
									SpeakerCalibration.CHANNELMASK.SIDE_LEFT
											.getCode(),
									stepDown,
									SpeakerCalibration.OPERATIONS.SET_DELAY
											.getCode(), value);
							device.sideLeftDelay = (int) value;
						}
						break;

					case R.id.btn_sl_delay_increase:
						if (device != null) {
							float value = device.sideLeftDelay;
							value = adjustValue(
									SpeakerCalibration.CHANNELMASK.SIDE_LEFT
											.getCode(),
									stepUp,
									SpeakerCalibration.OPERATIONS.SET_DELAY
											.getCode(), value);
							device.sideLeftDelay = (int) value;
						}
						break;

					case R.id.btn_sr_delay_decrease:
						if (device != null) {
							float value = device.sideRightDelay;
							value = adjustValue(
									SpeakerCalibration.CHANNELMASK.SIDE_RIGHT
											.getCode(),
									stepDown,
									SpeakerCalibration.OPERATIONS.SET_DELAY
											.getCode(), value);
							device.sideRightDelay = (int) value;
						}
						break;

					case R.id.btn_sr_delay_increase:
						if (device != null) {
							float value = device.sideRightDelay;
							value = adjustValue(
									SpeakerCalibration.CHANNELMASK.SIDE_RIGHT
											.getCode(),
									stepUp,
									SpeakerCalibration.OPERATIONS.SET_DELAY
											.getCode(), value);
							device.sideRightDelay = (int) value;
						}
						break;

					case R.id.btn_tl_delay_decrease:
						if (device != null) {
							float value = device.topLeftDelay;
							value = adjustValue(
									SpeakerCalibration.CHANNELMASK.TOP_LEFT
											.getCode(),
									stepDown,
									SpeakerCalibration.OPERATIONS.SET_DELAY
											.getCode(), value);
							device.topLeftDelay = (int) value;
						}
						break;

					case R.id.btn_tl_delay_increase:
						if (device != null) {
							float value = device.topLeftDelay;
							value = adjustValue(
									SpeakerCalibration.CHANNELMASK.TOP_LEFT
											.getCode(),
									stepUp,
									SpeakerCalibration.OPERATIONS.SET_DELAY
											.getCode(), value);
							device.topLeftDelay = (int) value;
						}
						break;

					case R.id.btn_tr_delay_decrease:
						if (device != null) {
							float value = device.topRightDelay;
							value = adjustValue(
									SpeakerCalibration.CHANNELMASK.TOP_RIGHT
											.getCode(),
									stepDown,
									SpeakerCalibration.OPERATIONS.SET_DELAY
											.getCode(), value);
							device.topRightDelay = (int) value;
						}
						break;

					case R.id.btn_tr_delay_increase:
						if (device != null) {
							float value = device.topRightDelay;
							value = adjustValue(
									SpeakerCalibration.CHANNELMASK.TOP_RIGHT
											.getCode(),
									stepUp,
									SpeakerCalibration.OPERATIONS.SET_DELAY
											.getCode(), value);
							device.topRightDelay = (int) value;
						}
						break;

					default:
						break;
					}
					// Runs after every handled click, success or not, so the texts always show the
					// device fields after the write-back.
					refreshValueTexts();
				} else {
					MainActivity.showNotConnected(getActivity());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * handleMessage reads the message code and takes no action; onPause removes any pending
	 * messages with codes 0 through 5.
	 */
	@SuppressLint("HandlerLeak")
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final int what = msg.what;
		}
	};

	/**
	 * Returns the new value after a step of one, or the input unchanged when the device is null,
	 * the direction or value type is not recognised, or the stepped value is outside the device's
	 * range. Synchronized on the fragment, so two steps cannot interleave their check, send and
	 * result. Example: a level of 3.0 with range -10 to 10 stepped up gives 4.0, sends 4 and
	 * returns 4.0; a level of 10.0 stepped up gives 11.0, which is out of range, so the max-level
	 * toast is shown and 10.0 is returned.
	 */
	private synchronized float adjustValue(int channel, int adjustValue,
			int valueType, float value) {
		// With no device there are no limits to check against, so nothing is sent and the caller
		// gets its own value back.
		if (device != null) {
			float tempValue;
			// Levels and delays are kept apart because they use different limits and different
			// remote calls: sendCalibrationCommand for levels and setCalibrationDelay for delays.
			if (valueType == SpeakerCalibration.OPERATIONS.SET_LEVEL.getCode()) {
				if (adjustValue == stepUp) {
					// The candidate is held in tempValue so that the caller's value is replaced
					// only after the range check passes and the command has been sent.
					tempValue = value + 1;
					Log.debug(TAG, " tempValue : " + tempValue);
					// Both bounds are inclusive, so a value may reach exactly minLevel or
					// maxLevel; a step up that is refused always shows the max-level message, even
					// if the candidate is below the minimum.
					if (tempValue >= device.minLevel && tempValue <= device.maxLevel) {
						// The level goes out cast to int, so a fractional level such as 2.5
						// stepped up becomes 3.5 locally but is sent as 3.
						deviceManager
								.getRemoteManager()
								.sendCalibrationCommand(SpeakerCalibration.OPERATIONS.SET_LEVEL
										.getCode(), channel, ((int) tempValue));
						// The new value is adopted only after the send call returns; if the call
						// throws, the exception reaches the click listener and the caller's field
						// is not updated.
						value = tempValue;
					} else {
						// The toast needs an attached activity and a string resource, so this path
						// is only valid while the fragment is attached.
						Toast.makeText(
								getActivity(),
								getString(R.string.max_level_reached),
								Toast.LENGTH_SHORT).show();
					}
				} else if (adjustValue == stepDown) {
					// A mirror of the step-up branch: it subtracts one, checks the same inclusive
					// range, and when refused shows the min-level message instead.
					tempValue = value - 1;
					Log.debug(TAG, " tempValue : " + tempValue);
					if (tempValue >= device.minLevel && tempValue <= device.maxLevel) {
						deviceManager
								.getRemoteManager()
								.sendCalibrationCommand(SpeakerCalibration.OPERATIONS.SET_LEVEL
										.getCode(), channel, ((int) tempValue));
						value = tempValue;
					} else {
						Toast.makeText(
								getActivity(),
								getString(R.string.min_level_reached),
								Toast.LENGTH_SHORT).show();
					}
				}
			} else if (valueType == SpeakerCalibration.OPERATIONS.SET_DELAY
					.getCode()) {
				// Delay stepping uses minDelay and maxDelay. Example: a delay of 0 with minDelay 0
				// stepped down gives -1, which is refused, so the min-delay toast is shown and 0
				// is returned.
				if (adjustValue == stepUp) {
					tempValue = value + 1;
					Log.debug(TAG, " tempValue : " + tempValue);
					if (tempValue >= device.minDelay && tempValue <= device.maxDelay) {
						// Unlike levels, delays go through setCalibrationDelay, with the same
						// operation code, channel mask and int-cast value as arguments.
						deviceManager
								.getRemoteManager()
								.setCalibrationDelay(SpeakerCalibration.OPERATIONS.SET_DELAY
										.getCode(), channel, (int) tempValue);
						value = tempValue;
					} else {
						Toast.makeText(getActivity(),
								getString(R.string.max_delay_reached),
								Toast.LENGTH_SHORT).show();
					}
				} else if (adjustValue == stepDown) {
					tempValue = value - 1;
					Log.debug(TAG, " tempValue : " + tempValue);
					if (tempValue >= device.minDelay && tempValue <= device.maxDelay) {
						deviceManager
								.getRemoteManager()
								.setCalibrationDelay(SpeakerCalibration.OPERATIONS.SET_DELAY
										.getCode(), channel, (int) tempValue);
						value = tempValue;
					} else {
						Toast.makeText(getActivity(),
								getString(R.string.min_delay_reached),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		// A single exit point, so every refused or skipped case returns the caller's input exactly
		// as it came in.
		return value;
	}

	/**
	 * Must run after onCreateView has produced the fragment view, since each lookup goes through
	 * getView(); it is called on every resume, so the fields and listeners are refreshed again
	 * each time.
	 */
	private void bindViews() {

		// Every cast assumes the layout holds a view of that type under each id; a missing id
		// would leave the field null and the setOnClickListener call below would throw.
		cancelButton = (Button) getView().findViewById(R.id.btn_cancel);
		continueButton = (Button) getView().findViewById(R.id.btn_continue);

		flLevelDecreaseButton = (Button) getView().findViewById(
				R.id.btn_fl_level_decrease);
		frLevelDecreaseButton = (Button) getView().findViewById(
				R.id.btn_fr_level_decrease);
		fcLevelDecreaseButton = (Button) getView().findViewById(
				R.id.btn_fc_level_decrease);
		subLevelDecreaseButton = (Button) getView().findViewById(
				R.id.btn_sub_level_decrease);
		slLevelDecreaseButton = (Button) getView().findViewById(
				R.id.btn_sl_level_decrease);
		srLevelDecreaseButton = (Button) getView().findViewById(
				R.id.btn_sr_level_decrease);
		tlLevelDecreaseButton = (Button) getView().findViewById(
				R.id.btn_tl_level_decrease);
		trLevelDecreaseButton = (Button) getView().findViewById(
				R.id.btn_tr_level_decrease);

		flLevelIncreaseButton = (Button) getView().findViewById(
				R.id.btn_fl_level_increase);
		frLevelIncreaseButton = (Button) getView().findViewById(
				R.id.btn_fr_level_increase);
		fcLevelIncreaseButton = (Button) getView().findViewById(
				R.id.btn_fc_level_increase);
		subLevelIncreaseButton = (Button) getView().findViewById(
				R.id.btn_sub_level_increase);
		slLevelIncreaseButton = (Button) getView().findViewById(
				R.id.btn_sl_level_increase);
		srLevelIncreaseButton = (Button) getView().findViewById(
				R.id.btn_sr_level_increase);
		tlLevelIncreaseButton = (Button) getView().findViewById(
				R.id.btn_tl_level_increase);
		trLevelIncreaseButton = (Button) getView().findViewById(
				R.id.btn_tr_level_increase);

		flDelayDecreaseButton = (Button) getView().findViewById(
				R.id.btn_fl_delay_decrease);
		frDelayDecreaseButton = (Button) getView().findViewById(
				R.id.btn_fr_delay_decrease);
		fcDelayDecreaseButton = (Button) getView().findViewById(
				R.id.btn_fc_delay_decrease);
		subDelayDecreaseButton = (Button) getView().findViewById(
				R.id.btn_sub_delay_decrease);
		slDelayDecreaseButton = (Button) getView().findViewById(
				R.id.btn_sl_delay_decrease);
		srDelayDecreaseButton = (Button) getView().findViewById(
				R.id.btn_sr_delay_decrease);
		tlDelayDecreaseButton = (Button) getView().findViewById(
				R.id.btn_tl_delay_decrease);
		trDelayDecreaseButton = (Button) getView().findViewById(
				R.id.btn_tr_delay_decrease);

		flDelayIncreaseButton = (Button) getView().findViewById(
				R.id.btn_fl_delay_increase);
		frDelayIncreaseButton = (Button) getView().findViewById(
				R.id.btn_fr_delay_increase);
		fcDelayIncreaseButton = (Button) getView().findViewById(
				R.id.btn_fc_delay_increase);
		subDelayIncreaseButton = (Button) getView().findViewById(
				R.id.btn_sub_delay_increase);
		slDelayIncreaseButton = (Button) getView().findViewById(
				R.id.btn_sl_delay_increase);
		srDelayIncreaseButton = (Button) getView().findViewById(
				R.id.btn_sr_delay_increase);
		tlDelayIncreaseButton = (Button) getView().findViewById(
				R.id.btn_tl_delay_increase);
		trDelayIncreaseButton = (Button) getView().findViewById(
				R.id.btn_tr_delay_increase);

		flLevelText = (TextView) getView().findViewById(
				R.id.textView_fl_level);
		frLevelText = (TextView) getView().findViewById(
				R.id.textView_fr_level);
		fcLevelText = (TextView) getView().findViewById(
				R.id.textView_fc_level);
		subLevelText = (TextView) getView().findViewById(
				R.id.textView_sub_level);
		slLevelText = (TextView) getView().findViewById(
				R.id.textView_sl_level);
		srLevelText = (TextView) getView().findViewById(
				R.id.textView_sr_level);
		tlLevelText = (TextView) getView().findViewById(
				R.id.textView_tl_level);
		trLevelText = (TextView) getView().findViewById(
				R.id.textView_tr_level);

		flDelayText = (TextView) getView().findViewById(
				R.id.textView_fl_delay);
		frDelayText = (TextView) getView().findViewById(
				R.id.textView_fr_delay);
		fcDelayText = (TextView) getView().findViewById(
				R.id.textView_fc_delay);
		subDelayText = (TextView) getView().findViewById(
				R.id.textView_sub_delay);
		slDelayText = (TextView) getView().findViewById(
				R.id.textView_sl_delay);
		srDelayText = (TextView) getView().findViewById(
				R.id.textView_sr_delay);
		tlDelayText = (TextView) getView().findViewById(
				R.id.textView_tl_delay);
		trDelayText = (TextView) getView().findViewById(
				R.id.textView_tr_delay);

		// All step buttons share one listener instance, which tells them apart by view id, so a
		// new button only needs a case in that switch and a registration here.
		flLevelDecreaseButton.setOnClickListener(adjustClickListener);
		frLevelDecreaseButton.setOnClickListener(adjustClickListener);
		fcLevelDecreaseButton.setOnClickListener(adjustClickListener);
		subLevelDecreaseButton.setOnClickListener(adjustClickListener);
		slLevelDecreaseButton.setOnClickListener(adjustClickListener);
		srLevelDecreaseButton.setOnClickListener(adjustClickListener);
		tlLevelDecreaseButton.setOnClickListener(adjustClickListener);
		trLevelDecreaseButton.setOnClickListener(adjustClickListener);

		flLevelIncreaseButton.setOnClickListener(adjustClickListener);
		frLevelIncreaseButton.setOnClickListener(adjustClickListener);
		fcLevelIncreaseButton.setOnClickListener(adjustClickListener);
		subLevelIncreaseButton.setOnClickListener(adjustClickListener);
		slLevelIncreaseButton.setOnClickListener(adjustClickListener);
		srLevelIncreaseButton.setOnClickListener(adjustClickListener);
		tlLevelIncreaseButton.setOnClickListener(adjustClickListener);
		trLevelIncreaseButton.setOnClickListener(adjustClickListener);

		flDelayDecreaseButton.setOnClickListener(adjustClickListener);
		frDelayDecreaseButton.setOnClickListener(adjustClickListener);
		fcDelayDecreaseButton.setOnClickListener(adjustClickListener);
		subDelayDecreaseButton.setOnClickListener(adjustClickListener);
		slDelayDecreaseButton.setOnClickListener(adjustClickListener);
		srDelayDecreaseButton.setOnClickListener(adjustClickListener);
		tlDelayDecreaseButton.setOnClickListener(adjustClickListener);
		trDelayDecreaseButton.setOnClickListener(adjustClickListener);

		flDelayIncreaseButton.setOnClickListener(adjustClickListener);
		frDelayIncreaseButton.setOnClickListener(adjustClickListener);
		fcDelayIncreaseButton.setOnClickListener(adjustClickListener);
		subDelayIncreaseButton.setOnClickListener(adjustClickListener);
		slDelayIncreaseButton.setOnClickListener(adjustClickListener);
		srDelayIncreaseButton.setOnClickListener(adjustClickListener);
		tlDelayIncreaseButton.setOnClickListener(adjustClickListener);
		trDelayIncreaseButton.setOnClickListener(adjustClickListener);

		// Cancel and continue both call the same MainActivity.goBack, and neither sends or undoes
		// anything itself; stopping calibration is left to onPause.
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.goBack(getActivity());
			}
		});

		// Values already changed by the step buttons have been sent to the remote at each click,
		// so nothing is sent here.
		continueButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.goBack(getActivity());
			}
		});
	}

	/**
	 * Copies every device field into its text view as a decimal string, so a level of 4 shows as
	 * "4.0" and a delay as a plain integer.
	 */
	private void refreshValueTexts() {
		try {
			// With no device nothing is redrawn, and the texts keep whatever they last showed.
			if (device != null) {
				// The receiver is registered in onActivityCreated, before onResume binds the
				// views, so a broadcast in that gap finds these fields still null; each one is
				// checked separately.
				if (flLevelText != null)
					flLevelText.setText(String.valueOf(device.frontLeftLevel));

				if (frLevelText != null)
					frLevelText.setText(String.valueOf(device.frontRightLevel));

				if (fcLevelText != null)
					fcLevelText.setText(String.valueOf(device.frontCenterLevel));

				if (subLevelText != null)
					subLevelText.setText(String.valueOf(device.subwooferLevel));

				if (slLevelText != null)
					slLevelText.setText(String.valueOf(device.sideLeftLevel));

				if (srLevelText != null)
					srLevelText.setText(String.valueOf(device.sideRightLevel));

				if (tlLevelText != null)
					tlLevelText.setText(String.valueOf(device.topLeftLevel));

				if (trLevelText != null)
					trLevelText.setText(String.valueOf(device.topRightLevel));

				// Delay texts come from the integer fields, so they never show a fractional part.
				if (flDelayText != null)
					flDelayText.setText(String.valueOf(device.frontLeftDelay));

				if (frDelayText != null)
					frDelayText.setText(String.valueOf(device.frontRightDelay));

				if (fcDelayText != null)
					fcDelayText.setText(String.valueOf(device.frontCenterDelay));

				if (subDelayText != null)
					subDelayText.setText(String.valueOf(device.subwooferDelay));

				if (slDelayText != null)
					slDelayText.setText(String.valueOf(device.sideLeftDelay));

				if (srDelayText != null)
					srDelayText.setText(String.valueOf(device.sideRightDelay));

				if (tlDelayText != null)
					tlDelayText.setText(String.valueOf(device.topLeftDelay));

				if (trDelayText != null)
					trDelayText.setText(String.valueOf(device.topRightDelay));

			}
		} catch (Exception e) {
			// Failures while redrawing are printed and dropped, and the broadcast or click that
			// triggered the redraw carries on.
			e.printStackTrace();
		}
	}

	/**
	 * Idempotent: the flag skips a second registration when both onActivityCreated and onResume
	 * call this, and the flag is set to true either way.
	 */
	private void registerCalibrationReceiver() {
		if (!receiverRegistered) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_CALIBRATION_RESULT");
			// The receiver is attached to the host activity, so it must be removed through the
			// same activity in onPause, or it would outlive this fragment.
			getActivity().registerReceiver(calibrationReceiver, intentFilter);
		}

		// Set after the guarded block so the flag stays true on a repeat call, matching the single
		// registration that is in place.
		receiverRegistered = true;
	}

	/**
	 * Only unregisters when the flag says a registration exists, so repeated pauses do not throw;
	 * the flag is cleared either way.
	 */
	private void unregisterCalibrationReceiver() {
		if (receiverRegistered) {
			getActivity().unregisterReceiver(calibrationReceiver);
		}

		receiverRegistered = false;
	}

	/**
	 * Runs once the host activity exists, before onResume, so the manager, the device and the
	 * receiver are in place before bindViews wires the click listener to them.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		deviceManager = AppServices.getInstance().getDeviceManager();
		// The device is read once here; if the manager's current device later changes, this
		// fragment keeps using the one it cached.
		device = deviceManager.getCurrentDevice();

		// Registering here means refresh broadcasts are heard even before the first resume; the
		// guard flag stops the onResume call from registering again.
		registerCalibrationReceiver();

		if (deviceManager != null) {
			// Enables channel indexes 0, 1, 2 and 6 through 9 and disables 3, 4 and 5 on the
			// remote manager before any step is sent.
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

		// Logs the four limits that adjustValue uses as inclusive bounds; these reads assume the
		// current device is not null.
		Log.debug(TAG, "CALIBRATION_MIN_DELAY_SUPPORTED " + device.minDelay);
		Log.debug(TAG, "CALIBRATION_MAX_DELAY_SUPPORTED " + device.maxDelay);
		Log.debug(TAG, "CALIBRATION_MIN_LEVEL_SUPPORTED " + device.minLevel);
		Log.debug(TAG, "CALIBRATION_MAX_LEVEL_SUPPORTED " + device.maxLevel);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Only inflates the layout; views are looked up and wired later in bindViews, which goes
	 * through getView() and so depends on the view returned here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_calibration_manual,
				container, false);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.debug(TAG, "onDestroy");
	}

	/**
	 * Stops remote calibration and removes the receiver each time the screen leaves the
	 * foreground; onResume puts the receiver back on return.
	 */
	@Override
	public void onPause() {
		super.onPause();

		Log.debug(TAG, "onPause");

		// Skipped if onActivityCreated never assigned the manager.
		if (deviceManager != null) {
			deviceManager.getRemoteManager().stopCalibration();
		}

		calibration = null;

		// Must pair with the registration in onActivityCreated or onResume, since the receiver is
		// held by the activity and would otherwise keep redrawing a fragment that is no longer
		// shown.
		unregisterCalibrationReceiver();

		// Clears queued messages with codes 0 to 5 so none are delivered after the pause.
		if (handler != null) {
			for (int i = 0; i < 6; ++i)
				handler.removeMessages(i);
		}
	}

	/**
	 * Rebinds views, re-registers the receiver and redraws in that order, so the texts exist
	 * before the first refresh writes to them.
	 */
	@Override
	public void onResume() {
		super.onResume();

		Log.debug(TAG, "onResume");

		bindViews();

		// Needed after every pause, because onPause unregisters the receiver; on the first resume
		// the flag makes this call do nothing.
		registerCalibrationReceiver();

		// Shows the device's current values straight away rather than waiting for a click or a
		// refresh broadcast.
		refreshValueTexts();
	}
}
