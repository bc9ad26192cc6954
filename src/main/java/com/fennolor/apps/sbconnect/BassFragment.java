/*
 * Shows a rotary bass dial with a 0–100 readout, and a bottom bar that appears when the current
 * device has no paired subwoofer. onActivityCreated reads the shared device manager and current
 * device, binds views through initViews and wires the dial listener. onResume reads the device
 * again, registers a receiver for subwoofer-refresh broadcasts and requests subwoofer status;
 * onPause unregisters that receiver. Views are looked up through getView(), so initViews needs the
 * layout from onCreateView to exist first. Releasing the dial while the remote link is down blinks
 * the bottom bar and plays the notification sound instead of applying the angle.
 */
package com.fennolor.apps.sbconnect;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolor.apps.sbconnect.widget.DialSeekBarView;
import com.fennolor.logic.sbxapplogic.DeviceUtils;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

public class BassFragment extends Fragment {
    private DialSeekBarView bassDial = null;
    private TextView bassPercentText = null;
    private View bottomBar = null;
    private ImageView bottomBarBackground = null;
    private TextView bottomBarText = null;
    private AnimatorSet animSet = null;
    private boolean subwooferFlag = false;
    /**
     * True between registerRefreshReceiver and unregisterRefreshReceiver; it prevents
     * unregistering a receiver that was never registered, which Android rejects with
     * IllegalArgumentException.
     */
    private boolean receiverRegistered = false;
    /**
     * Fetched lazily on the first blink and reused, so repeated blinks restart one sound rather
     * than creating a new Ringtone each time.
     */
    private Ringtone ringtone = null;
    private SbxDeviceManager deviceManager = null;
    private SbxDevice device = null;
    /**
     * Dial angle mapped to 0–100 for the readout; see onProgressChanged.
     */
    private int bassDialPercentage = 0;
    /**
     * Raw dial angle last reported by onProgressChanged, applied to the dial again when a drag
     * ends.
     */
    private int bassDegree = 0;
    private double dialAngle = 0;

    private boolean setupPending = false;

    /**
     * The bar is shown with the no-subwoofer text only when the device reports zero paired
     * subwoofers, and hidden otherwise; with no device it keeps its current visibility. Assumes
     * bottomBarText was found whenever bottomBar was.
     */
    private void updateSubwooferVisibility() {
        if (null != device) {
            if (0 == device.NO_OF_PAIRED_SUBWOOFER) {
                if (bottomBar != null) {
                    bottomBar.setVisibility(View.VISIBLE);
                    bottomBarText.setText(R.string.subwoofer_not_connected_desc);
                }
            } else {
                if (bottomBar != null) {
                    bottomBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Returns this so the flag can be set inline where the fragment is created and passed on.
     */
    public Fragment setSubwooferFlag (boolean setup) {
        this.subwooferFlag = setup;
        return this;
    }


    // handle "BlinkAnimation"
    private void startBlinkAnimation() {
        // Without the background view there is nothing to animate, so neither the blink nor the
        // sound happens.
        if (bottomBarBackground != null) {
            // check if animator is currently running or started, terminate it
            // before restart
            if (Build.VERSION.SDK_INT >= 14) {
                // Animator.isStarted exists from API 14 on; earlier versions can only check
                // isRunning.
                if (animSet != null && animSet.isStarted()) {
                    // if it's already started, end it (also set animSet to null)
                    animSet.end();
                }
            } else {
                if (animSet != null && animSet.isRunning()) {
                    // if it's already started, end it (also set animSet to null)
                    animSet.end();
                }
            }

            // draw new blink animator
            animSet = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.bottombar_blink);
            // Clearing the start delay makes the blink begin at once, whatever delay the animator
            // resource defines.
            animSet.setStartDelay(0);
            animSet.setTarget(bottomBarBackground);
            animSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                // Nulling the field lets the next call skip the end() step; ending the old set
                // from startBlinkAnimation also lands here before the new set is assigned.
                @Override
                public void onAnimationEnd(Animator animation) {
                    // animation end, reset animator
                    animSet = null;
                }
            });
            // start animation
            animSet.start();
            // play a short ping sound for notification
            try {
                if (null == ringtone) {
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    ringtone = RingtoneManager.getRingtone(getContext(), notification);
                }
                // getRingtone can return null when no sound can be obtained; the field then stays
                // null and the lookup is retried on the next blink.
                if (null != ringtone) {
                    // Stopping first makes a second blink restart the sound from the beginning.
                    if (ringtone.isPlaying()) {
                        ringtone.stop();
                    }
                    ringtone.play();
                }
            } catch (Exception e) {
                // Any failure loading or playing the sound is logged and ignored, so the visual
                // blink still goes ahead.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The device must be read before initViews, because updateSubwooferVisibility, called at
        // its end, reads it.
        deviceManager = AppServices.getInstance().getDeviceManager();
        device = deviceManager.getCurrentDevice();
        // getView() is available here because onCreateView has already returned the inflated
        // layout.
        initViews();

        if (null != deviceManager) {
            // A current device that DeviceUtils.isSonicCarrier does not accept brings up the
            // not-connected notice right away.
            if (!DeviceUtils.isSonicCarrier(device.name)) {
                MainActivity.showNotConnected(getActivity());
            }
        }

        // tell framework to call onCreateOptionsMenu
        setHasOptionsMenu(true);

        if (this.bassDial != null) {
            this.bassDial.setOnSeekBarChangeListener(new DialSeekBarView.OnSeekBarChangeListener() {

                public void onProgressChanged(View v, int angle, boolean fromWheel, boolean fromTouch) {
                    if (bassPercentText != null) {

                        // Maps the span from 30 to 330 degrees onto 0–100, e.g. 180 gives
                        // 150*100/300 = 50; integer division truncates toward zero, so 20 gives
                        // -3, which is then clamped to 0.
                        bassDialPercentage = (angle - 30) * 100 / 300;
                        Log.d("SBConnect.BassFragment", "progress : " + angle +" mBassDialPercentage : " + bassDialPercentage);

                        if (bassDialPercentage <= 0) {
                            bassDialPercentage = 0;
                        }
                        // The dial maximum is set to 360 below, so angles past 330 exceed 100; 360
                        // gives 110, which is clamped to 100.
                        if (bassDialPercentage > 100) {
                            bassDialPercentage = 100;
                        }
                        // Stored unclamped so the dial can be set back to the exact angle when
                        // tracking stops.
                        bassDegree = angle;
                        bassPercentText.setText(String.valueOf(bassDialPercentage));
                    }
                }

                public void onStartTrackingTouch(View v) {
                }

                public void onStopTrackingTouch(View v) {
                    // when not connected, blink the bottom bar instead of applying
                    if (null != device) {
                        if (deviceManager.isRemoteConnected()) {
                            if (bassDial != null) {
                                // Applies the last reported angle to the dial again once the user
                                // lets go.
                                bassDial.setProgress(bassDegree, bassDegree, true);
                            }
                        } else {
                            startBlinkAnimation();
                        }
                    }
                }

                public void onTouchDown(View v) {
                }

                public void onTouchUp(View v) {
                }
            });

            // set minmax
            bassDial.setMaxValue(360);
            bassDial.setColor(0xFF30D4D7);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /*
     @see android.support.v4.app.Fragment#onCreateOptionsMenu(android.view.Menu, android.view.MenuInflater)
    */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, null);
        Log.d("SBConnect.BassFragment", "[onCreateOptionsMenu]");
        inflater.inflate(R.menu.subwoofer_setup, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_bass, container, false);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("SBConnect.BassFragment", "onDestroy");
    }

    /*
     @see android.support.v4.app.Fragment#onOptionsItemSelected(android.view.MenuItem)
    */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("SBConnect.BassFragment", "[onOptionsItemSelected]");
        // Every menu action needs a live remote link; without one, only the notice is shown,
        // whatever item was tapped.
        if ((deviceManager == null) || (!deviceManager.isRemoteConnected())) {
            MainActivity.showNotConnected(getActivity());
        } else {
            try {
                switch (item.getItemId()) {
                    case R.id.setup_subwoofer:
                        try {
                            // Opens the subwoofer setup screen outside wizard mode, the same
                            // target as tapping the bottom bar.
                            MainActivity.showFragment(getActivity(),
                                           R.id.main_container,
                                           new SetUpSubwooferFragment()
                                           .setWizardMode(false),
                                           SetUpSubwooferFragment.class.getName(),
                                           R.string.nav_setup_subwoofer);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The super result is returned in both branches, so the framework gets the default answer
        // even after the setup screen has been opened.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("SBConnect.BassFragment", "onPause");
        // Paired with registerRefreshReceiver in onResume, so broadcasts reach the fragment only
        // while it is resumed.
        unregisterRefreshReceiver();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (menu != null) {
            Log.d("SBConnect.BassFragment", "[onPrepareOptionsMenu]");
            // Makes the setup item visible with its icon on every menu preparation, whatever the
            // menu resource declares.
            MenuItem _subwooferSetupItem = menu.findItem(R.id.setup_subwoofer);
            if (_subwooferSetupItem != null) {
                _subwooferSetupItem.setVisible(true);
                _subwooferSetupItem.setIcon(R.drawable.svg_ic_connectspk_normal);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("SBConnect.BassFragment", "onResume");

        // Read again on each resume, so the handlers below and the receiver work on the device
        // that is current now.
        deviceManager = AppServices.getInstance().getDeviceManager();
        device = deviceManager.getCurrentDevice();
        // Registered before the status request, so any REFRESH_SUBWOOFER_SETUP broadcast that
        // follows is received.
        registerRefreshReceiver();

        if (null != deviceManager) {
            if (!DeviceUtils.isSonicCarrier(device.name)) {
                MainActivity.showNotConnected(getActivity());
            }
        }

        if (null != device) {
            deviceManager.getRemoteManager().requestSubwooferStatus();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("SBConnect.BassFragment", "onStop");
    }

    public void initViews() {
        Log.d("SBConnect.BassFragment", "onInitialize");
        // local to fragment view
        this.bassDial = (DialSeekBarView) getView().findViewById(R.id.prostudio_bass);
        this.bassPercentText = (TextView) getView().findViewById(R.id.prostudio_bass_value);

        bottomBar = getView().findViewById(R.id.bottombar1);
        if (bottomBar != null) {
            bottomBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        MainActivity.showFragment(getActivity(), R.id.main_container,
                                       new SetUpSubwooferFragment().setWizardMode(false),
                                       SetUpSubwooferFragment.class.getName(),
                                       R.string.nav_setup_subwoofer);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        bottomBarBackground = (ImageView) getView().findViewById(R.id.bottombar1_bg);
        bottomBarText = (TextView) getView().findViewById(R.id.bottombar1_text);
        // Runs only after bottomBarText is assigned, since updateSubwooferVisibility sets its
        // text.
        updateSubwooferVisibility();
    }

    private void registerRefreshReceiver() {
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_SUBWOOFER_SETUP");
            getActivity().registerReceiver(refreshReceiver, intentFilter);
        }
        // The flag is set even when already registered, so repeated calls keep a single
        // registration.
        receiverRegistered = true;
    }

    private void unregisterRefreshReceiver() {
        if (receiverRegistered) {
            getActivity().unregisterReceiver(refreshReceiver);
        }
        receiverRegistered = false;
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only this action, so this check is a second guard.
            if (intent.getAction().equals("com.fennolor.logic.sbxapplogic.action.REFRESH_SUBWOOFER_SETUP")) {
                Log.d("SBConnect.BassFragment", "ACTION_REFRESH_SUBWOOFER_SETUP");
                refreshSubwooferState();
            }
        }
    };

    private void refreshSubwooferState() {
        try {
            // Uses the device captured at the last onResume or onActivityCreated; both branches
            // end in updateSubwooferVisibility, which makes the visibility decision itself.
            if (null != device) {
                Log.d("SBConnect.BassFragment", "SUBSET_NO_OF_PAIRED_SUBWOOFER : " + device.NO_OF_PAIRED_SUBWOOFER);
                if (0 != device.NO_OF_PAIRED_SUBWOOFER) {
                    Log.d("SBConnect.BassFragment", "Subwoofer is connected ");
                    updateSubwooferVisibility();
                } else {
                    Log.d("SBConnect.BassFragment", "Subwoofer is not connected ");
                    updateSubwooferVisibility();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
