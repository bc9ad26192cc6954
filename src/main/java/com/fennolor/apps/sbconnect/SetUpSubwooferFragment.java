/*
 * Drives a subwoofer pairing screen through five numbered states: start (0), connecting (1),
 * connected (2), failed (3) and manual (4). Each state change is posted as a Handler message whose
 * code is also the state. Handling it stores setupState, tells the remote manager to enable,
 * disable or refresh, and redraws the views through updateStateViews. A broadcast receiver for the
 * subwoofer-refresh action moves state 0 to 1 by saving the connected-item count, and moves 1 to 2
 * once that count grows by one and the new item reports a subwoofer. A Timer-driven task posts
 * state 3 when connecting lasts two minutes, and the continue button picks its action from its own
 * label.
 */
package com.fennolor.apps.sbconnect;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Lifecycle order matters: onActivityCreated binds the views and posts the first state, onResume
 * and onPause register and drop the receiver and timer, onDestroyView resets the state, and
 * onDestroy clears any state messages still pending.
 */
public class SetUpSubwooferFragment extends android.support.v4.app.Fragment {

    private static final String TAG = "SBConnect.SetUpSubwooferFragment";

    // Access to the main part of the control service.
    private SbxDeviceManager    sbxDeviceManager = null;

    // The current device that we are using
    private SbxDevice           sbxDevice = null;

    // Status of receiver is registered or not
    private boolean             receiverRegistered = false;

    // The counter for the device that we currently have
    private int                 targetDeviceCount = 0;

    /**
     * Created together with timer in startTimeoutTimer and cancelled in cancelTimeoutTimer; a
     * cancelled TimerTask cannot be scheduled again, so each start makes a new one.
     */
    private TimeoutTask         timeoutTask;
    private Timer               timer;      // Timer for timing out the process
    /**
     * Last state handled by stateHandler, -1 before the first message and after the view is
     * destroyed; the receiver, onResume and onDestroyView all branch on it.
     */
    private int                 setupState = -1;
    /**
     * Wall-clock time at which the connecting timer was started; TimeoutTask measures the
     * two-minute limit from it.
     */
    private long                timeoutStartMillis = 0;
    /**
     * Keeps startTimeoutTimer from creating a second Timer while one runs; cancelTimeoutTimer
     * clears it again.
     */
    private boolean             timerStarted = false;

    // In wizard mode or not
    private boolean wizardMode = false;

    // UI components
    private ImageView   subwooferImage = null;
    private Button      cancelButton  = null,
                        continueButton = null;
    private TextView    progressText  = null,
                        progressDescText = null,
                        manualConfigText = null;
    private ProgressBar progressBar = null;
    private ImageView   statusIcon = null,
                        arrowNextIcon = null;


    // Handler for states related stuffs
    // States: 0 start, 1 connecting, 2 connected, 3 failed, 4 manual
    @SuppressLint("HandlerLeak")
    public final Handler stateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // msg.what is the state code. Messages are handled on the looper of the thread that
            // built the fragment, so views may be changed here even when TimeoutTask posted the
            // message from its timer thread.
            switch (msg.what) {

                case 0:
                {
                    setupState = 0;

                    if (sbxDeviceManager != null) {
                        updateStateViews(0);
                    }

                    if (sbxDevice != null) {
                        // Asks for a refresh; the receiver's state-0 branch then records the
                        // baseline item count and moves on to state 1.
                        sbxDeviceManager.getRemoteManager().refreshSubwooferSetup();
                    }
                }
                break;

                case 1:
                {
                    setupState = 1;

                    if (sbxDeviceManager != null) {
                        // The accessory stays disabled for the whole connecting phase; states 2
                        // and 3 and onDestroyView are where it is enabled again.
                        sbxDeviceManager.getRemoteManager().disableAccessory();

                        // After the redraw the timer starts with its first check at once and
                        // further checks every 60 s; the task itself fails the setup once 120 s
                        // have passed.
                        updateStateViews(1);

                        // Start the timer
                        startTimeoutTimer(0, 60000);
                    }
                }
                break;

                case 2: {
                    setupState = 2;

                    if (sbxDeviceManager != null) {
                        sbxDeviceManager.getRemoteManager().enableAccessory();
                        // Stops the timeout so that it cannot post state 3 over a success.
                        cancelTimeoutTimer();
                        updateStateViews(2);
                    }
                }
                break;

                case 3:
                {
                    setupState = 3;

                    if (sbxDeviceManager != null) {
                        sbxDeviceManager.getRemoteManager().enableAccessory();
                        updateStateViews(3);
                    }
                    // Cancelled even without a device manager; the timer repeats, so without this
                    // a failure would be posted again every minute.
                    cancelTimeoutTimer();
                }
                break;

                case 4: {
                    setupState = 4;

                    if (sbxDeviceManager != null) {
                        updateStateViews(4);
                    }
                }
                break;
            }
        }
    };


    /**
     * Redraws every status view for a state code, setting each view's visibility explicitly so
     * nothing from the previous state lingers. Views are null-checked because they are only
     * assigned in initViews. Codes other than 0 to 4 change nothing.
     */
    private void updateStateViews(int state) {

        // Update the states of all the views corresponding to different states
        switch (state) {

            // States 0 and 1 differ only in the progress label; both show the spinner and hide the
            // result icon, the continue button and the manual-configuration links.
            case 0: {
                // Progress text
                if (progressText != null) {
                    progressText.setText(R.string.waiting);
                    progressText.setVisibility(View.VISIBLE);
                }

                // Progress description text
                if (progressDescText != null) {
                    progressDescText.setText(R.string.connecting_desc);
                }

                // Status icon
                if (statusIcon != null) {
                    statusIcon.setVisibility(View.INVISIBLE);
                }

                // Progress bar
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                // Continue button
                if (continueButton != null) {
                    continueButton.setVisibility(View.GONE);
                }

                // Manual Config text
                if (manualConfigText != null) {
                    manualConfigText.setVisibility(View.INVISIBLE);
                }

                // Next arrow icon
                if (arrowNextIcon != null) {
                    arrowNextIcon.setVisibility(View.INVISIBLE);
                }

                // subwooferImage
                if (subwooferImage != null) {
                    subwooferImage.setImageResource(R.drawable.img_subwoofer_start);
                }

            }
            break;

            case 1: {

                // Progress text
                if (progressText != null) {
                    progressText.setText(R.string.connecting);
                    progressText.setVisibility(View.VISIBLE);
                }

                // Progress description text
                if (progressDescText != null) {
                    progressDescText.setText(R.string.connecting_desc);
                }

                // Status icon
                if (statusIcon != null) {
                    statusIcon.setVisibility(View.INVISIBLE);
                }

                // Progress bar
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                // Continue button
                if (continueButton != null) {
                    continueButton.setVisibility(View.GONE);
                }

                // Manual Config text
                if (manualConfigText != null) {
                    manualConfigText.setVisibility(View.INVISIBLE);
                }

                // Next arrow icon
                if (arrowNextIcon != null) {
                    arrowNextIcon.setVisibility(View.INVISIBLE);
                }

                // subwooferImage
                if (subwooferImage != null) {
                    subwooferImage.setImageResource(R.drawable.img_subwoofer_start);
                }
            }
            break;

            case 2: {

                // Progress text
                if (progressText != null) {
                    progressText.setText(R.string.connected);
                    progressText.setVisibility(View.VISIBLE);
                }

                // Progress description text
                if (progressDescText != null) {
                    progressDescText.setText(R.string.connected_desc);
                }

                // Status icon
                if (statusIcon != null) {
                    statusIcon.setVisibility(View.VISIBLE);

                    Drawable successDrawable =
                            getResources().getDrawable(R.drawable.svg_ic_connection_successful);
                    statusIcon.setImageDrawable(successDrawable);
                }

                // Progress bar
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }

                // Continue button
                if (continueButton != null) {
                    // The label chosen here also selects the click action: continue opens
                    // calibration, done returns home.
                    if (wizardMode) {
                        continueButton.setVisibility(View.VISIBLE);
                        continueButton.setText(R.string.continue_btn);
                    } else {
                        continueButton.setVisibility(View.VISIBLE);
                        continueButton.setText(R.string.done_btn);
                    }
                }

                // Manual Config text
                if (manualConfigText != null) {
                    manualConfigText.setVisibility(View.INVISIBLE);
                }

                // Next arrow icon
                if (arrowNextIcon != null) {
                    arrowNextIcon.setVisibility(View.INVISIBLE);
                }

                // subwooferImage
                if (subwooferImage != null) {
                    subwooferImage.setImageResource(R.drawable.img_subwoofer_successful);
                }
            }
            break;

            case 3: {

                // Progress text
                if (progressText != null) {
                    progressText.setText(R.string.connection_failed);
                    progressText.setVisibility(View.VISIBLE);
                }

                // Progress description text
                if (progressDescText != null) {
                    progressDescText.setText(R.string.subwoofer_not_found);
                }

                // Status icon
                if (statusIcon != null) {
                    statusIcon.setVisibility(View.VISIBLE);

                    Drawable failedDrawable =
                            getResources().getDrawable(R.drawable.svg_ic_connection_failed);
                    statusIcon.setImageDrawable(failedDrawable);
                }

                // Progress bar
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }

                // Continue button
                if (continueButton != null) {
                    continueButton.setVisibility(View.VISIBLE);
                    // The retry label makes the next continue click post state 0 again.
                    continueButton.setText(R.string.retry);
                }

                // Manual Config text
                if (manualConfigText != null) {
                    manualConfigText.setVisibility(View.VISIBLE);
                }

                // Next arrow icon
                if (arrowNextIcon != null) {
                    arrowNextIcon.setVisibility(View.VISIBLE);
                }

                // subwooferImage
                if (subwooferImage != null) {
                    subwooferImage.setImageResource(R.drawable.img_subwoofer_fail);
                }
            }
            break;

            case 4: {

                // Progress text
                if (progressText != null) {
                    // The manual state keeps the description's existing text and only makes it
                    // visible; the start_setup label set below makes the continue click start
                    // state 0.
                    progressText.setVisibility(View.INVISIBLE);
                }

                // Progress description text
                if (progressDescText != null) {
                    progressDescText.setVisibility(View.VISIBLE);
                }

                // Status icon
                if (statusIcon != null) {
                    statusIcon.setVisibility(View.INVISIBLE);
                }

                // Progress bar
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }

                // Continue button
                if (continueButton != null) {
                    continueButton.setText(getResources().getString(R.string.start_setup));
                    continueButton.setVisibility(View.VISIBLE);
                }

                // Manual Config text
                if (manualConfigText != null) {
                    manualConfigText.setVisibility(View.VISIBLE);
                }

                // Next arrow icon
                if (arrowNextIcon != null) {
                    arrowNextIcon.setVisibility(View.VISIBLE);
                }

                // subwooferImage
                if (subwooferImage != null) {
                    subwooferImage.setImageResource(R.drawable.img_subwoofer_start);
                }
            }
            break;

            default: break;
        }
    }

    /**
     * Posts the state code as an empty message after the delay. Removing pending messages of the
     * same code first keeps at most one of each waiting, so a repeated call postpones the change
     * rather than doubling it. Codes outside 0 to 4 are dropped. Synchronized because TimeoutTask
     * calls it from the timer thread.
     */
    private synchronized void scheduleStateMessage(int msg, int delayMiliseconds) {
        switch(msg) {

            case 0: {
                if (stateHandler != null) {
                    stateHandler.removeMessages(0);
                    stateHandler.sendEmptyMessageDelayed(0, delayMiliseconds);
                }
            }
            break;

            case 1: {
                if (stateHandler != null) {
                    stateHandler.removeMessages(1);
                    stateHandler.sendEmptyMessageDelayed(1, delayMiliseconds);
                }
            }
            break;

            case 2: {
                if (stateHandler != null) {
                    stateHandler.removeMessages(2);
                    stateHandler.sendEmptyMessageDelayed(2, delayMiliseconds);
                }
            }
            break;

            case 3: {
                if (stateHandler != null) {
                    stateHandler.removeMessages(3);
                    stateHandler.sendEmptyMessageDelayed(3, delayMiliseconds);
                }
            }
            break;

            case 4: {
                if (stateHandler != null) {
                    stateHandler.removeMessages(4);
                    stateHandler.sendEmptyMessageDelayed(4, delayMiliseconds);
                }
            }
            break;

            default: break;
        }
    }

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

    /**
     * Arguments are the first delay and the period in milliseconds, as scheduleAtFixedRate takes
     * them; with (0, 60000) checks run at about 0 s, 60 s and 120 s, and the third one reaches the
     * 120 s limit.
     */
    private synchronized void startTimeoutTimer(int delayStart, int delayFeedback) {

        if (timerStarted == false) {

            // A cancelled Timer cannot be scheduled again, so each start builds a new Timer and a
            // new task.
            timer = new Timer();
            timeoutTask = new TimeoutTask();

            // Record the starting time, before the timer's first check can read it
            timeoutStartMillis = System.currentTimeMillis();

            // Timer for timeout checking
            timer.scheduleAtFixedRate(timeoutTask, delayStart, delayFeedback);

            timerStarted = true;
        }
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
     * Stops the timer thread and its task, and clears timerStarted so the next startTimeoutTimer
     * builds fresh ones; with nothing running it only resets the flag.
     */
    private synchronized void cancelTimeoutTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        if (timeoutTask != null) {
            timeoutTask.cancel();
        }

        timerStarted = false;
    }

    /**
     * Runs on the Timer's own thread, so it only reads the start time and hands state 3 to the
     * handler instead of touching views.
     */
    private class TimeoutTask extends TimerTask {

        @Override
        public void run() {

            Log.debug(TAG, "Time out checking !!");

            long nowMillis;
            nowMillis = System.currentTimeMillis();

            // Fail the setup after two minutes
            if ((nowMillis - timeoutStartMillis) >= 120000L) {

                Log.debug(TAG, "TIME OUT !!");
                // Delay 0 posts the failure at once; because case 3 cancels the timer, the later
                // checks do not post it again.
                scheduleStateMessage(3, 0);
            }
        }
    }

    /**
     * Returns this so the call can be chained onto the constructor when the fragment is shown; it
     * must be set before onActivityCreated, which uses it to choose state 0 or state 4.
     */
    public Fragment setWizardMode(boolean b) {
        wizardMode = b;
        Log.debug(TAG, "setIsWizardMode " + wizardMode);
        return this;
    }

    // Receive broadcast notification from anyone who sends
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // If the subwoofer setup is refreshed
            if (intent.getAction().equals(
                    "com.fennolor.logic.sbxapplogic.action.REFRESH_SUBWOOFER_SETUP")) {
                Log.debug(TAG, "ACTION_REFRESH_SUBWOOFER_SETUP");

                // Only states 0 and 1 react to a refresh; in states 2, 3 and 4 the broadcast is
                // only logged.
                if (setupState == 0) {

                    // Save the current device count
                    targetDeviceCount = sbxDevice.connectedItems.size();
                    // Moves to connecting after 1 s; a second refresh within that second
                    // reschedules the message instead of adding another.
                    scheduleStateMessage(1, 1000);

                } else if (setupState == 1) {

                    // Check if everything is OK or not
                    if ((sbxDevice.connectedItems.size() == (targetDeviceCount + 1)) &&
                            (sbxDeviceManager.getRemoteManager().isSubwooferConnected(targetDeviceCount + 1))) {

                        // Example: with 2 items saved in state 0, this branch is taken once the
                        // device lists 3 items and the remote manager reports a subwoofer at 3;
                        // any other count waits for the next refresh or the timeout.
                        Log.debug(TAG, "SUBWOOFER CONNECTED");
                        scheduleStateMessage(2, 1000);
                    } else {
                        Log.debug(TAG, "SUBWOOFER NOT YET CONNECTED");
                    }
                }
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
                // Cancel leaves the screen: it goes home inside the wizard and to settings
                // otherwise.
                case R.id.btn_cancel: {
                    if (wizardMode) {
                        MainActivity.returnToHome(getActivity());
                    } else {
                        MainActivity.showSettings(getActivity());
                    }
                }
                break;

                case R.id.btn_continue: {
                    // The action is chosen by comparing the button's current label, ignoring case,
                    // with the string resources that updateStateViews sets.
                    if (continueButton.getText().toString().equalsIgnoreCase(
                            getResources().getString(R.string.continue_btn)))
                    {
                        try {
                            // Calibration auto-starts only in wizard mode; the continue label
                            // itself is only shown in wizard mode.
                            MainActivity.showFragment(getActivity(), R.id.main_container,
                                    new CalibrationFragment().setAutoStart(wizardMode),
                                    CalibrationFragment.class.getName(),
                                    R.string.nav_calibration);
                        } catch (ActivityNotFoundException anf) {
                            anf.printStackTrace();
                        }

                    } else if (continueButton.getText().toString().equalsIgnoreCase(
                            getResources().getString(R.string.start_setup))) {
                        // Both start and retry post state 0, which asks for a refresh and lets the
                        // receiver take a new baseline count.
                        scheduleStateMessage(0, 0);

                    } else if (continueButton.getText().toString().equalsIgnoreCase(
                            getResources().getString(R.string.retry))) {
                        scheduleStateMessage(0, 0);

                    } else if (continueButton.getText().toString().equalsIgnoreCase(
                            getResources().getString(R.string.done_btn))) {
                        MainActivity.returnToHome(getActivity());

                    } else {
                        // Any label not matched above also returns home.
                        MainActivity.returnToHome(getActivity());
                    }
                }
                break;

                // The manual-configuration text and its arrow both open the manual screen and pass
                // wizard mode on to it.
                case R.id.textView_manual_config:
                case R.id.arrow_next: {
                    try {
                        MainActivity.showFragment(getActivity(), R.id.main_container,
                                        new SetUpSubwooferManualFragment().setWizardMode(wizardMode),
                                        SetUpSubwooferManualFragment.class.getName(),
                                        R.string.manual_configuration);
                    } catch (ActivityNotFoundException anf) {
                        anf.printStackTrace();
                    }
                }
                break;

                default: break;
            }
        }
    };

    /**
     * Must run after onCreateView because it reads getView(). Listeners go on four views; the
     * other fields are assigned only so that updateStateViews can change them.
     */
    public void initViews() {
        Log.debug(TAG, "onInitialize");

        // Get the buttons
        cancelButton = (Button)getView().findViewById(R.id.btn_cancel);
        continueButton = (Button)getView().findViewById(R.id.btn_continue);

        // Get the texts
        progressText = (TextView)getView().findViewById(R.id.textView_progress);
        progressDescText = (TextView)getView().findViewById(R.id.textView_progress_desc);
        manualConfigText = (TextView)getView().findViewById(R.id.textView_manual_config);

        // Get the progress bar
        progressBar = (ProgressBar)getView().findViewById(R.id.sub_setup_progressbar);

        // Get the status icon
        statusIcon = (ImageView)getView().findViewById(R.id.sub_setup_icon);
        arrowNextIcon = (ImageView)getView().findViewById(R.id.arrow_next);

        // Get subwoofer image
        subwooferImage = (ImageView)getView().findViewById(R.id.image_view_subwoofer);

        // Add the event listener to the objects
        cancelButton.setOnClickListener(clickListener);
        continueButton.setOnClickListener(clickListener);
        manualConfigText.setOnClickListener(clickListener);
        arrowNextIcon.setOnClickListener(clickListener);
    }

    /**
     * Fetches the device manager and current device, binds the views, then posts state 0 in wizard
     * mode to start setup at once, or state 4 to wait for the start button.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Get the device manager
        sbxDeviceManager = AppServices.getInstance().getDeviceManager();
        sbxDevice = sbxDeviceManager.getCurrentDevice();

        // Init all the views
        initViews();

        // Auto start setup if in wizard mode
        if (wizardMode) {
            // Set the subwoofer to start state
            scheduleStateMessage(0, 0);
        } else {
            // Set to manual state otherwise
            scheduleStateMessage(4, 0);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the view to the container
        // itself.
        View view = inflater.inflate(R.layout.fragment_setup_subwoofer,container, false);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.debug(TAG, "onDestroy");

        // Stops the timer thread, which would otherwise keep posting state messages to this
        // fragment's handler.
        cancelTimeoutTimer();

        // Remove all the pending state messages
        if (stateHandler != null) {
            // Codes 0 to 4 are every state the handler handles, so no delayed state change runs
            // after destruction.
            for (int i = 0; i < 5; ++i) {
                stateHandler.removeMessages(i);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The connecting state leaves the accessory disabled, so enable it again on the way out.
        // A new view starts the setup over, so the old state must not restart the timer.
        if (setupState == 1 && sbxDeviceManager != null) {
            sbxDeviceManager.getRemoteManager().enableAccessory();
        }
        setupState = -1;
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.debug(TAG, "onPause");

        // Receiver and timer stop while paused; onResume registers again and triggers a refresh,
        // and restarts the timer when still in state 1.
        unregisterRefreshReceiver();
        cancelTimeoutTimer();
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.debug(TAG, "onResume");

        // Get the device manager
        sbxDeviceManager = AppServices.getInstance().getDeviceManager();
        // Looked up again on each resume, so the receiver and handler work with the current
        // device.
        sbxDevice = sbxDeviceManager.getCurrentDevice();

        // Register the refresh receiver
        registerRefreshReceiver();

        // Restart the timeout timer that was stopped while paused in the connecting state
        if (setupState == 1) {
            startTimeoutTimer(0, 60000);
        }

        if (sbxDevice != null) {
            // The refresh lets the receiver continue the state-0 or state-1 checks with fresh data
            // after a pause.
            sbxDeviceManager.getRemoteManager().refreshSubwooferSetup();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.debug(TAG, "onStop");
    }
}
