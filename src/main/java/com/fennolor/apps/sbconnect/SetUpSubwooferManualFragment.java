/*
 * Shows the manual subwoofer setup screen, which has no state machine; its buttons only leave the
 * screen. Cancel always returns home, while continue opens calibration with auto-start in wizard
 * mode and returns home otherwise, and initViews sets the continue label to match. A refresh
 * receiver is registered in onResume and dropped in onPause, but it only logs the broadcast.
 * setWizardMode has to be called before onActivityCreated for the label and the action to agree.
 */
package com.fennolor.apps.sbconnect;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.TimerTask;

public class SetUpSubwooferManualFragment extends android.support.v4.app.Fragment {

    private static final String TAG = "SBConnect.SetUpSubwooferManualFragment";

    // Access to the main part of the control service.
    private SbxDeviceManager    sbxDeviceManager = null;

    // The current device that we are using
    private SbxDevice           sbxDevice = null;

    // Status of receiver is registered or not
    private boolean             receiverRegistered = false;

    // In wizard mode or not
    private boolean wizardMode = false;

    // UI components
    private Button      cancelButton  = null,
            continueButton = null;
    private TextView progressDescText = null;

    // Receive broadcast notification from anyone who sends
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // If the subwoofer setup is refreshed
            if (intent.getAction().equals(
                    "com.fennolor.logic.sbxapplogic.action.REFRESH_SUBWOOFER_SETUP")) {
                // Only logs the action; no state or view changes follow from it.
                Log.debug(TAG, "ACTION_REFRESH_SUBWOOFER_SETUP");
            }
        }
    };

    // Listen to click events on the buttons
    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view) {

            // Get the interested view and perform action depending on it
            switch (view.getId()) {

                case R.id.btn_cancel: {
                    MainActivity.returnToHome(getActivity());
                }
                break;

                case R.id.btn_continue: {
                    try {
                        // In wizard mode the next step is calibration with auto-start; outside the
                        // wizard this screen is the last step.
                        if (wizardMode) {
                            MainActivity.showFragment(getActivity(), R.id.main_container,
                                    new CalibrationFragment().setAutoStart(wizardMode),
                                    CalibrationFragment.class.getName(),
                                    R.string.nav_calibration);
                        } else {
                            MainActivity.returnToHome(getActivity());
                        }
                    } catch (ActivityNotFoundException anf) {
                        anf.printStackTrace();
                    }
                }
                break;

                default: break;
            }
        }
    };

    private TimerTask unusedTask = new TimerTask() {

        @Override
        public void run() {

        }
    };

    private int                 unusedCount = 0;
    private int                 unusedState = -1;
    private long                unusedTimestamp = 0;


    // Register all the receivers
    private void registerRefreshReceiver() {

        // The flag prevents registering the same receiver twice and pairs with
        // unregisterRefreshReceiver.
        if (!receiverRegistered) {

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_SUBWOOFER_SETUP");

            getActivity().registerReceiver(refreshReceiver, intentFilter);
        }

        receiverRegistered = true;
    }


    // Unregister all the receivers
    private void unregisterRefreshReceiver() {

        // Unregistering a receiver that is not registered throws, so the flag is checked first.
        if (receiverRegistered) {
            getActivity().unregisterReceiver(refreshReceiver);
        }

        receiverRegistered = false;
    }


    /**
     * Returns this so the call can be chained when the fragment is shown; initViews and the
     * continue click both read the value.
     */
    public Fragment setWizardMode(boolean b) {
        wizardMode = b;
        return this;
    }

    /**
     * Runs from onActivityCreated after the view exists, since it reads getView(); the label set
     * here matches what the continue click does.
     */
    public void initViews() {
        Log.debug(TAG, "onInitialize");

        // Get the buttons
        cancelButton = (Button)getView().findViewById(R.id.btn_cancel);
        continueButton = (Button)getView().findViewById(R.id.btn_continue);

        // Get the texts
        progressDescText = (TextView)getView().findViewById(R.id.textView_progress_desc);

        // Add the event listener to the objects
        cancelButton.setOnClickListener(clickListener);
        continueButton.setOnClickListener(clickListener);

        if (wizardMode) {
            continueButton.setText(R.string.continue_btn);
        } else {
            continueButton.setText(R.string.done_btn);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Get the device manager
        sbxDeviceManager = AppServices.getInstance().getDeviceManager();
        sbxDevice = sbxDeviceManager.getCurrentDevice();

        // Init all the views
        initViews();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_manual_setup_subwoofer,container, false);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.debug(TAG, "onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.debug(TAG, "onPause");

        // Paired with onResume, so the receiver is registered only while the screen is in the
        // foreground.
        unregisterRefreshReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.debug(TAG, "onResume");

        // Get the device manager
        sbxDeviceManager = AppServices.getInstance().getDeviceManager();
        // Looked up again on each resume, so the fields refer to the current device.
        sbxDevice = sbxDeviceManager.getCurrentDevice();

        // Register the refresh receiver
        registerRefreshReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.debug(TAG, "onStop");
    }
}
