/*
 * Shows and edits settings for the current speaker: the voice prompt mode spinner, an
 * auto-shutdown checkbox with its idle-time text, and a reset-to-defaults row. onResume looks up
 * the device manager and current device, finds the views, rebuilds the spinner, binds listeners
 * with the auto-shutdown controls disabled, asks the remote manager for prompt and device
 * settings, and then fills the UI from the device object's fields. Those fields act as the shared
 * model: listeners write them, and refreshSettings reads them. A broadcast receiver, registered
 * while the fragment is resumed, reruns refreshSettings on refresh and disconnect broadcasts.
 * After a reset, a progress dialog is closed by a delayed handler message 6, which also refreshes
 * the screen.
 */
package com.fennolor.apps.sbconnect;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfileDBHelper;
import com.fennolor.logic.sbxapplogic.SoundExperience.SbxSoundExpProfileManager;
import com.fennolor.logic.sbxapplogic.SoundExperience.SqliteDatabaseAvenger;

import java.util.ArrayList;

public class SpeakerSettingsFragment extends Fragment {

	/*
	 * ********************************************************************************************************************* * Package Constants *
	 * *********************************************************************************************************************
	 */
	private static final String TAG = "SBConnect.SpeakerSettingsFragment";

	/*
	 *********************************************************************************************************************
	 * Member Constants
	 *********************************************************************************************************************
	 */
	private static final int[] promptLabelIds = { R.string.no_prompts,
			R.string.tone_voice_prompts,
			R.string.tone_prompts,
	};

	private static final int[] emptyIds = {};

	/**
	 * Mode values sent to the device, indexed so that promptModes[i] == i; the selection listener
	 * and the analytics call both index into it.
	 */
	private static final int[] promptModes = { 0, 1, 2 };

	/**
	 * Static, so it outlives any one fragment instance. While false, the next spinner selection is
	 * applied but not reported, which skips the callback a Spinner delivers for its initial
	 * selection.
	 */
	private static boolean spinnerEventSeen = false; // use only for logging purpose
	/**
	 * Same rule for the auto-shutdown checkbox: while false, the next checked change is not sent
	 * to analytics.
	 */
	private static boolean checkboxEventSeen = false; // use only for logging purpose

	/*
	 *********************************************************************************************************************
	 * Member Data
	 *********************************************************************************************************************
	 */
	private LinearLayout promptsLayout;
	private TextView idle_Description;
	private CheckBox autoShutdownBox;
	// [!] ASSUMED NON-NULL
	private SbxDeviceManager deviceManager = null;
	/**
	 * Re-read from the manager in onActivityCreated and in every onResume; its public fields are
	 * read and written directly by the listeners and refresh methods.
	 */
	private SbxDevice device = null;
	/**
	 * Tracks registration so register and unregister each run at most once per cycle.
	 */
	private boolean receiverRegistered = false;

	// Audio prompt list
	private Spinner promptSpinner = null;
	private ArrayAdapter<String> promptAdapter = null;
	private AdapterView.OnItemSelectedListener promptListener = null;
	/**
	 * Backing list of the spinner adapter, cleared and refilled in place so notifyDataSetChanged
	 * sees the new labels. Labels follow the order of device.VOICE_PROMPT_MODES, and modes other
	 * than 0, 1 and 2 add no label.
	 */
	private ArrayList<String> promptLabels = new ArrayList<>();
	private boolean hasPendingUpdate = false;
	private boolean hasPendingSync = false;

	/**
	 * Chooses a spinner text size of 14 when true and 18 when false; nothing here changes it.
	 */
	private boolean compactLayout = true;
	private View resetListItem = null;

	private View spareView = null;
	private TextView spareTextOne = null;
	private TextView spareTextTwo = null;
	private TextView spareTextThree = null;

	// Alert Dialogs
	private AlertDialog alertDialog = null;

	private ProgressDialog progressDialog = null;

	private int savedState = -1;

	/**
	 * Prefix of the profile database file name that the reset dialog deletes.
	 */
	private String userName = "username";

	private View idleListItem = null;

	// Whether the device supports auto sleep
	boolean autoSleepSupported = false;

	/**
	 * Replaces any open progress dialog with a new one that is indeterminate and not cancelable,
	 * then schedules message 6 after timeout milliseconds. The handler answers that message by
	 * dismissing the dialog and calling refreshSettings. The reset dialog passes 5000, so the
	 * screen refreshes about five seconds later.
	 */
	private void showProgressDialog(int titleResId, int messageResId, int timeout) {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
		progressDialog = new ProgressDialog(getActivity());

		progressDialog.setTitle(titleResId);
		progressDialog.setMessage(getResources().getString(messageResId));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		// Null formats hide the numeric and percent text that the horizontal style would otherwise
		// show.
		progressDialog.setProgressNumberFormat(null);
		progressDialog.setProgressPercentFormat(null);

		progressDialog.show();
		SbxEffectsManager.bypassed = true;

		// (re)set timeout
		if (messageHandler != null) {
			// Removing any pending message 6 first makes a repeated call restart the timeout
			// instead of queuing a second dismissal.
			messageHandler.removeMessages(6);
			messageHandler.sendEmptyMessageDelayed(6, timeout);
		}
	}

	/*
	 *********************************************************************************************************************
	 * Local Receivers
	 *********************************************************************************************************************
	 */
	private void registerRefreshReceiver() {
		// Only the first call registers; later calls just keep the flag true.
		if (!receiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_SETTINGS");
			filter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected");
			filter.addAction("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected");
			/* Register the Receiver */
			getActivity().registerReceiver(refreshReceiver, filter);
		}
		receiverRegistered = true;
	}

	/**
	 * Android's unregisterReceiver throws IllegalArgumentException for a receiver that is not
	 * registered, so the flag gates the call.
	 */
	private void unregisterRefreshReceiver() {
		if (receiverRegistered) {
			getActivity().unregisterReceiver(refreshReceiver);
		}
		receiverRegistered = false;
	}

	/**
	 * Rebuilds the adapter and detaches the listener before disabling, so selections made during
	 * the rebuild send no mode to the device; updatePromptUi reattaches the listener and
	 * re-enables the spinner.
	 */
	private void resetPromptUi() {
		setupPromptSpinner();
		promptSpinner.setOnItemSelectedListener(null); // clear listener
		promptSpinner.setEnabled(false);
	}

	/**
	 * Refills the labels from the device's mode list and selects the position of the current mode.
	 * For example, with modes [0, 2] and current mode 2, the labels become the off and tone-prompt
	 * strings and selection 1 is chosen. After that, the listener is reattached and the spinner is
	 * enabled.
	 */
	private void updatePromptUi() {
		if (promptSpinner != null) {
			promptLabels.clear();
			if (device.VOICE_PROMPT_MODE_COUNT > 0) {
				for (int i = 0; i < device.VOICE_PROMPT_MODE_COUNT; i++) {
					switch (device.VOICE_PROMPT_MODES.get(i)) {
					case 0:
						promptLabels.add(getResources().getString(R.string.off));
						break;
					case 1:
						promptLabels.add(getResources().getString(R.string.tone_voice_prompts));
						break;
					case 2:
						promptLabels.add(getResources().getString(R.string.tone_prompts));
						break;
					default:
						break;
					}
				}
			}
			if (promptAdapter != null) {
				promptAdapter.notifyDataSetChanged();
			}
			// Any exception from the lookup or the selection is only printed, so the listener is
			// still reattached below.
			try {
				if (device.VOICE_PROMPT_MODES != null) {
					Log.debug(TAG, "index " + device.VOICE_PROMPT_MODES.indexOf(device.VOICE_PROMPT_MODE));
					promptSpinner.setSelection(device.VOICE_PROMPT_MODES.indexOf(device.VOICE_PROMPT_MODE));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			promptSpinner.setOnItemSelectedListener(promptListener); // set listener
			promptSpinner.setEnabled(true);
		}

		// A mode count of 0, such as after the disconnect broadcast, hides the whole prompts row.
		if (promptsLayout != null) {
			if (device.VOICE_PROMPT_MODE_COUNT == 0) {
				promptsLayout.setVisibility(View.GONE);
			} else {
				promptsLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Formats the idle time, read as minutes, using the model's additional parameter when it is
	 * positive and the auto-sleep parameter otherwise, as the feature control reply stores them.
	 * For example, 90 gives "1 hours 30 minutes", 45 gives "45 minutes", and 2880 gives "2 day"
	 * with hours and minutes dropped. Returns "" when device is null.
	 */
	private String formatIdleTime() {

		// Branches on total minutes: 1440 or more gives whole days only, under 60 gives minutes
		// only, and anything else gives hours plus the remainder.
		int hours = 0;
		int minute = 0;
		int day = 0;
		String finaTime = "";
		try {
			if (device != null) {
				double totalIdle = 0;
				if (device.featureAdditionalParameter > 0) {
					totalIdle = device.featureAdditionalParameter;
				} else
					totalIdle = device.autoSleepParameter;
				if (totalIdle >= 1440.0d) {
					day = (int) Math.floor(totalIdle / 1440.0d);
				} else if (totalIdle < 60) {
					// The cast truncates toward zero, so 45.9 minutes shows as 45.
					minute = ((int) totalIdle);
				} else {
					hours = (int) Math.floor(totalIdle / 60.0d);
					// Example: 150 minutes gives hours = floor(150 / 60) = 2 and minute = 150 % 60
					// = 30.
					minute = ((int) totalIdle % 60);
				}
				Log.debug(TAG, " day : " + day + " hours : " + hours + " minute : " + minute);

				if (day > 0) {
					finaTime = "" + day + " " + getResources().getString(R.string.day);
				} else if (hours == 0) {
					finaTime = "" + minute + " " + getResources().getString(R.string.minutes);
				} else {
					if (hours > 0 && hours <= 24) {

						if (minute > 0) {
							finaTime = "" + hours + " " + getResources().getString(R.string.hours) + " " + minute + " "
									+ getResources().getString(R.string.minutes);
						} else {
							finaTime = "" + hours + " " + getResources().getString(R.string.hours);
						}

					} else {
						finaTime = "" + hours + " " + getResources().getString(R.string.hours) + " " + minute + " "
								+ getResources().getString(R.string.minutes);
					}

				}

			}
		} catch (Exception e) {
			// A failure leaves finaTime as built so far, which is "" when nothing was assigned
			// yet.
			e.printStackTrace();
		}
		return finaTime;
	}

	/**
	 * The connection is checked at click time; when disconnected, the click shows the app's shared
	 * not-connected notice instead of the dialog.
	 */
	private void bindResetListener() {
		if (resetListItem != null) {
			resetListItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (deviceManager.isRemoteConnected()) {
						showResetDialog();
					} else {
						MainActivity.showNotConnected(getActivity());
					}
				}
			});
		}
	}

	/**
	 * Asks for confirmation before resetting. The positive button checks the connection again,
	 * because it may have dropped while the dialog was open.
	 */
	private void showResetDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(null).setMessage(getResources().getString(R.string.speaker_reset_default_text))
				.setCancelable(true)
				.setPositiveButton(getResources().getString(R.string.reset), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						if (deviceManager != null && deviceManager.isRemoteConnected()) {

							// Sends the reset command, then, for device names matched by the
							// DeviceUtils check, rebuilds the local sound-profile store. The
							// sequence opens and closes a helper, deletes the user-prefixed
							// database file, and opens a fresh helper. It then clears the
							// initialized flag before seeding default profiles, and recreates the
							// profile manager around the new helper.
							deviceManager.getRemoteManager().resetSettings(1);
							if (DeviceUtils.isKatanaOrEdge(device.name)) {
								SqliteDatabaseAvenger avenger = SqliteDatabaseAvenger.getInstance();
								SbxSoundExpProfileDBHelper dbHelper = new SbxSoundExpProfileDBHelper(getActivity(),
										avenger);
								dbHelper.open();
								dbHelper.close();
								getActivity().deleteDatabase(userName + ".BlasterXKatana");
								SbxSoundExpProfileDBHelper dbHelper1 = new SbxSoundExpProfileDBHelper(getActivity(),
										avenger);
								dbHelper1.open();
								SqliteDatabaseAvenger.initialized = false;
								avenger.seedDefaultProfiles(getActivity(), dbHelper1);
								SbxSoundExpProfileManager.recreateInstance(deviceManager,
										SbxApplication.getAppContext(), dbHelper1);
								SbxSoundExpProfileManager.refreshPending = true;
							}
							// The 5000 ms timeout ends in refreshSettings, which redraws the
							// screen after the reset.
							showProgressDialog(R.string.speaker_reset_default_title, R.string.reset_complete_text, 5000);
						}
					}

				}).setNegativeButton(getResources().getString(android.R.string.cancel),
						new DialogInterface.OnClickListener() {
					// Cancel adds no action beyond the dialog closing.
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		builder.show();
	}

	/**
	 * Attaches the row click and checkbox listeners, then disables both controls until
	 * updateIdleUi enables them. The row listener is attached only if the remote is connected at
	 * bind time.
	 */
	private void bindAutoShutdownListeners() {

		if (idleListItem != null) {
			if (deviceManager.isRemoteConnected()) {
				idleListItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (deviceManager.isRemoteConnected()) {
							Log.debug(TAG, "View auto ShutDown ");

							// Sets the box to the opposite of the model. When that changes the
							// box's state, the checkbox listener below sends the new value.
							if (device.AUTO_SHUTDOWN) {
								autoShutdownBox.setChecked(false);
							} else {
								autoShutdownBox.setChecked(true);
							}

						}
					}
				});
			}

		}
		if (autoShutdownBox != null) {

			autoShutdownBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Log.debug(TAG, "CheckBox auto ShutDown " + isChecked);

					// The model is updated first, because applyAutoShutdown reads
					// device.AUTO_SHUTDOWN to pick the value it sends.
					device.AUTO_SHUTDOWN = isChecked;

					if (deviceManager != null && deviceManager.isRemoteConnected()) {
						applyAutoShutdown();
					}

					try {

						// Reports 1 for enabled and 0 for disabled. Any failure, including a
						// Throwable, is only printed.
						if (checkboxEventSeen) {
							if (device.AUTO_SHUTDOWN) {
								AnalyticsUtils.sendAutoStandby((SbxApplication) getActivity().getApplicationContext(),
										1);
							} else {
								AnalyticsUtils.sendAutoStandby((SbxApplication) getActivity().getApplicationContext(),
										0);
							}
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
					checkboxEventSeen = true;

				}
			});
		}

		autoShutdownBox.setEnabled(false);
		idleListItem.setEnabled(false);

	}

	/**
	 * Writes remote feature 12 as 1 or 0 from device.AUTO_SHUTDOWN; this is the same feature id
	 * that updateIdleUi queries for support and enabled state.
	 */
	private void applyAutoShutdown() {

		if (autoShutdownBox != null) {

			if (device.AUTO_SHUTDOWN) {

				deviceManager.getRemoteManager().setFeatureValue(12, 1);
				device.AUTO_SHUTDOWN = true;

				Log.debug(TAG, "mDevice.AUTO_SHUTDOWN " + device.AUTO_SHUTDOWN);

			} else {
				deviceManager.getRemoteManager().setFeatureValue(12, 0);
				device.AUTO_SHUTDOWN = false;
				Log.debug(TAG, "mDevice.AUTO_SHUTDOWN " + device.AUTO_SHUTDOWN);

			}

		}
	}

	/*
	 *********************************************************************************************************************
	 * Update UI
	 *********************************************************************************************************************
	 */
	public final Handler messageHandler = new Handler() {
		// A Handler built without a Looper uses the creating thread's looper, so these cases run
		// on that thread. Only message 6 does work; the other codes are only logged.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				Log.debug(TAG, "[MSG_UPDATE_SETTINGS]");

				break;
			case 3:
				Log.debug(TAG, "[MSG_UPDATE_INDICATOR]");
				break;


			case 1:
				Log.debug(TAG, "[MSG_REFRESH_DEVICE]");
				break;
			case 4:
				Log.debug(TAG, "[MSG_SYNC_BUTTON_PROFILE]");

				break;

			case 6:
				Log.debug(TAG, "[MSG_DISMISS_PROGRESSDIALOG]");
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				refreshSettings();
				break;

			}

		}
	};

	/**
	 * On a refresh broadcast, rebuilds the spinner and then refreshes. On disconnect, clears the
	 * prompt mode, the mode count and auto-sleep support before refreshing, so the prompts and
	 * idle rows are hidden. Connect broadcasts are only logged.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_SETTINGS")) {
				Log.debug(TAG, "ACTION_REFRESH_SETTINGS");
				resetPromptUi();
				refreshSettings();
			} else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceDisconnected")) {
				Log.debug(TAG, "ACTION_ON_DEVICE_DISCONNECTED");
				// -1 is not in the mode list, so the selection lookup in updatePromptUi returns
				// -1.
				device.VOICE_PROMPT_MODE = -1;
				device.VOICE_PROMPT_MODE_COUNT = 0;
				autoSleepSupported = false;
				refreshSettings();
			} else if (action.equals("com.fennolor.logic.sbxapplogic.action.OnDeviceConnected")) {
				Log.debug(TAG, "ACTION_ON_DEVICE_CONNECTED");
			}
		}
	};

	/*
	 *********************************************************************************************************************
	 * Ui Stuff
	 *********************************************************************************************************************
	 */
	public void refreshSettings() {
		// Entry point shared by onResume, the receiver and the dialog timeout; it updates prompts
		// first and idle settings second.
		updatePromptUi();
		updateIdleUi();

	}

	/**
	 * Needs the inflated view from onCreateView, so getView() is non-null; onResume calls it
	 * before anything that uses these fields.
	 */
	public void findViews() {
		promptSpinner = (Spinner) getView().findViewById(R.id.audio_prompts_spinner);
		resetListItem = getView().findViewById(R.id.speaker_reset_default_listitem);
		idleListItem = getView().findViewById(R.id.speaker_idle_listitem);
		autoShutdownBox = (CheckBox) getView().findViewById(R.id.cb_enable_autoshut);
		promptsLayout = (LinearLayout) getView().findViewById(R.id.audio_prompts_listitem);
		idle_Description = (TextView) getView().findViewById(R.id.speaker_idle_description);

	}

	/**
	 * Builds a fresh adapter over promptLabels and a selection listener, but does not attach the
	 * listener; updatePromptUi attaches it.
	 */
	public void setupPromptSpinner() {

		Log.debug(TAG, "mDevice.VOICE_PROMPT_MODE_COUNT " + device.VOICE_PROMPT_MODE_COUNT);
		promptLabels.clear();
		if (device.VOICE_PROMPT_MODE_COUNT > 0) {
			for (int i = 0; i < device.VOICE_PROMPT_MODE_COUNT; i++) {
				switch (device.VOICE_PROMPT_MODES.get(i)) {
				case 0:
					promptLabels.add(getResources().getString(R.string.off));
					break;
				case 1:
					promptLabels.add(getResources().getString(R.string.tone_voice_prompts));
					break;
				case 2:
					promptLabels.add(getResources().getString(R.string.tone_prompts));
					break;
				default:
					break;
				}
			}
		}

		promptAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, promptLabels) {
			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				// Drop-down rows get the same centered styling as the closed spinner, plus a
				// highlight background.
				View view = super.getDropDownView(position, convertView, parent);
				((TextView) view).setGravity(Gravity.CENTER);
				((TextView) view).setBackgroundResource(R.drawable.list_item_highlight);
				((TextView) view).setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

				if (compactLayout) {
					((TextView) view).setTextSize(14);
				} else {
					((TextView) view).setTextSize(18);
				}
				((TextView) view).setShadowLayer(2, 0, 2, 0x80000000);

				return view;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				((TextView) view).setGravity(Gravity.CENTER);
				((TextView) view).setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));

				if (compactLayout) {
					((TextView) view).setTextSize(14);
				} else {
					((TextView) view).setTextSize(18);
				}
				((TextView) view).setShadowLayer(2, 0, 2, 0x80000000);
				return view;
			}
		};
		if (promptAdapter != null) {
			promptAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		if (promptSpinner != null) {
			promptSpinner.setAdapter(promptAdapter);
		}

		promptListener = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
				// Maps the chosen label back to a mode by comparing it, ignoring case, with the
				// localized strings. For example, the tone-prompts label sends
				// setVoicePromptMode(0, 2) and stores 2 on the device.
				if (pos >= 0) {
					try {
						Log.debug(TAG, "pos :" + pos);
						String selectedItem = promptLabels.get(pos).toString();
						if (selectedItem.equalsIgnoreCase(getResources().getString(R.string.off))) {
							if (deviceManager != null) {
								deviceManager.getRemoteManager().setVoicePromptMode(0,
										promptModes[0]);
								device.VOICE_PROMPT_MODE = promptModes[0];
							}
						} else if (selectedItem
								.equalsIgnoreCase(getResources().getString(R.string.tone_voice_prompts))) {
							if (deviceManager != null) {
								deviceManager.getRemoteManager().setVoicePromptMode(0,
										promptModes[1]);
								device.VOICE_PROMPT_MODE = promptModes[1];
							}
						} else if (selectedItem.equalsIgnoreCase(getResources().getString(R.string.tone_prompts))) {
							if (deviceManager != null) {
								deviceManager.getRemoteManager().setVoicePromptMode(0,
										promptModes[2]);
								device.VOICE_PROMPT_MODE = promptModes[2];
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					try {

						// Indexes promptModes by the stored mode, which works because each index
						// equals its value.
						if (spinnerEventSeen) {
							AnalyticsUtils.sendAudioPrompts((SbxApplication) getActivity().getApplicationContext(),
									promptModes[device.VOICE_PROMPT_MODE]);
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}

					spinnerEventSeen = true;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		};

	}

	/**
	 * While connected, reads feature 12 support to show or hide the idle row, and its enabled
	 * state into both the checkbox and the model. It then fills the description from
	 * formatIdleTime and enables both controls. When disconnected, the previous autoSleepSupported
	 * value decides visibility.
	 */
	public void updateIdleUi() {

		if (deviceManager.isRemoteConnected()) {
			if (deviceManager != null) {
				autoSleepSupported = deviceManager.getRemoteManager().isFeatureSupported(12);
				Log.debug(TAG, "mIsAutoSleepSupported " + autoSleepSupported);
			}
		}

		if (autoSleepSupported) {
			idleListItem.setVisibility(View.VISIBLE);
		} else {
			idleListItem.setVisibility(View.GONE);
		}

		if (deviceManager.isRemoteConnected()) {
			if (deviceManager != null) {

				boolean isAutoSleepEnable = deviceManager.getRemoteManager().isFeatureEnabled(12);

				Log.debug(TAG, "isAutoSleepEnable " + isAutoSleepEnable);
				// If this changes the box's state, the checkbox listener fires and writes the same
				// value back to feature 12 while connected.
				autoShutdownBox.setChecked(isAutoSleepEnable);
				device.AUTO_SHUTDOWN = isAutoSleepEnable;
			}
		}

		if (device != null) {
			idle_Description.setText(getResources().getString(R.string.speaker_idle_desc, formatIdleTime()));
		}

		autoShutdownBox.setEnabled(true);
		idleListItem.setEnabled(true);
	}

	/*
	 *********************************************************************************************************************
	 * Fragment Lifecycle
	 *********************************************************************************************************************
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Looks up the manager and device and registers the receiver; onResume repeats both, and
		// the flag keeps registration from happening twice.
		super.onActivityCreated(savedInstanceState);

		Log.debug(TAG, "onActivityCreated");
		deviceManager = AppServices.getInstance().getDeviceManager();
		device = deviceManager.getCurrentDevice();

		registerRefreshReceiver();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_speaker_settings, container, false);
	}

	/**
	 * Cancels the pending dismiss message and closes the dialog so neither outlives the screen.
	 * Unregistering means broadcasts that arrive while paused are not handled; onResume requests
	 * fresh settings.
	 */
	@Override
	public void onPause() {
		super.onPause();
		messageHandler.removeMessages(6);
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		unregisterRefreshReceiver();
	}

	/**
	 * The order matters: views are found before the spinner and listeners use them, and listeners
	 * are bound before settings are requested. refreshSettings then shows the device's current
	 * cached values.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.debug(TAG, "onResume");
		deviceManager = AppServices.getInstance().getDeviceManager();
		device = deviceManager.getCurrentDevice();
		findViews();
		registerRefreshReceiver();
		resetPromptUi();
		bindResetListener();
		// UI will be disable as bindAutoShutdownListeners alredy open in off state that is false
		bindAutoShutdownListeners();
		if (deviceManager != null) {
			deviceManager.getRemoteManager().requestVoicePromptSettings();
			deviceManager.getRemoteManager().requestDeviceSettings();

		}

		refreshSettings();
		// Analytics failures, including any Throwable, are only printed and don't affect the
		// screen.
		try {
			AnalyticsUtils.sendScreenUsage((SbxApplication) getActivity().getApplicationContext(),
					"Settings");
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

}
