/*
 * Shows a dial of colour segments for the current device's LEDs, queries and sets the device's LED
 * mode, and sends stored segment colours to the device. onActivityCreated first runs
 * setUpLedControl, which looks up the view, the device manager and the current device and sends
 * the LED requests. It then runs loadSegmentColours, which builds the colour array from
 * preferences, passes segment clicks to the hosting activity and sends the colours. onAttach
 * requires the hosting activity to implement onSegmentClicked. A broadcast receiver is registered
 * in onResume and unregistered in onPause, guarded by receiverRegistered.
 */
package com.fennolor.apps.sbconnect;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennolor.apps.sbconnect.widget.colorpicker.DialColorChooserView;
import com.fennolor.lib.protocolmgr.definitions.LEDControl;
import com.fennolor.logic.sbxapplogic.SbxDevice;
import com.fennolor.logic.sbxapplogic.SbxDeviceManager;

import java.util.ArrayList;

public class DialColorChooserFragment extends Fragment {
    /**
     * Number of dial segments and the loop bound in loadSegmentColours, so changing it changes how
     * many preference entries are read and how long the colour array sent to the device is.
     */
    static public int segmentCount = 7;
    private DialColorChooserView dialChooserView;
    private onSegmentClicked segmentListener;
    private ArrayList<Integer> segmentColours;
    private SbxDeviceManager deviceManager = null;
    private SbxDevice device = null;
    /**
     * Primitive copy of segmentColours, in the form setLedCustomization takes.
     */
    private int [] colourArray;

    public interface onSegmentClicked {
        public void onSegmentSelected(int segmentPosition, int selectedColour);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_color_selection_dial, container, false);
    }

    /**
     * Lets onResume and onPause register and unregister stateReceiver only once per cycle.
     */
    private boolean receiverRegistered = false;
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            try {
                if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_DEVICELIST")) {
                    Log.info("DialColorChooserFragment", "[mBroadcastListener] recv ACTION_REFRESH_DEVICELIST.");
                    if (null != handler) {
                        // Removing pending messages before sending keeps at most one message with
                        // what 1 queued, so a burst of broadcasts collapses into one.
                        handler.removeMessages(1);
                        handler.sendEmptyMessage(1);
                    }
                } else if (action.equals("com.fennolor.logic.sbxapplogic.action.REFRESH_REFRESH_LEDCONTROL")) {
                    Log.info("DialColorChooserFragment", "[mBroadcastListener] recv ACTION_REFRESH_LEDCONTROL.");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void setUpLedControl() {
        dialChooserView = (DialColorChooserView) getView().findViewById(R.id.dial_color_chooser);
        deviceManager = AppServices.getInstance().getDeviceManager();
        device = deviceManager.getCurrentDevice();

        // The list is created before the null check so that loadSegmentColours, which runs next,
        // can append to it even when no device is connected.
        segmentColours = new ArrayList<Integer>();

        if (deviceManager == null || device == null) return;

            // Requests go out in this order: read the LED mode, set it to blink, read it again,
            // then query supported customization, grouping and the current colour customization
            // for the device's LED target.
            deviceManager.getRemoteManager().requestLedMode(LEDControl.OPERATIONS.GET_LED_MODE.getCode(), 0x03);
            deviceManager.getRemoteManager().sendLedMode(LEDControl.OPERATIONS.SET_LED_MODE.getCode(), 0x03, LEDControl.MODES.BLINK.getCode());
            deviceManager.getRemoteManager().requestLedMode(LEDControl.OPERATIONS.GET_LED_MODE.getCode(), 0x03);
            deviceManager.getRemoteManager().requestSupportedCustomization(LEDControl.OPERATIONS.GET_SUPPORTED_MODE_CUSTOMIZATION.getCode(), device.ledTargetId);
            deviceManager.getRemoteManager().requestLedGrouping(LEDControl.OPERATIONS.GET_LED_GROUPING.getCode(), 0x00, device.ledTargetId);
            deviceManager.getRemoteManager().requestLedCustomization(LEDControl.OPERATIONS.GET_LED_MODE_CUSTOMIZATION.getCode(),
                    LEDControl.TARGET_TYPE.MODE.getCode(), device.ledTargetId,
                    LEDControl.CUSTOMIZATION.COLOUR.getCode(), 0x01, 0x07);

            // turn on led control UI
            dialChooserView.refreshDialChooser();
            Log.info("DialColorChooserFragment", "LED Command called");
    }


    private void loadSegmentColours() {

        // The list gets a leading 1, then two stored values per segment, key segment + 200 then
        // key segment + 100; with seven segments that is 1 + 7 × 2 = 15 entries, ordered [1,
        // c(200), c(100), c(201), c(101), …, c(206), c(106)].
        for (int segment=0; segment<segmentCount; segment++) {
            if (segment == 0) segmentColours.add(1);
            // read the colour indices of each segment from the preferences
            segmentColours.add(PreferencesUtils.getSegmentColor(getActivity(),
                    segment + 200));
            segmentColours.add(PreferencesUtils.getSegmentColor(getActivity(),
                    segment + 100));
        }

        // convert to colour array
        colourArray = new int[segmentColours.size()];
        for (int colorIndex=0; colorIndex<colourArray.length; colorIndex++) {
            colourArray[colorIndex] = segmentColours.get(colorIndex);
        }

        // Initialize segment count and set click listener
        dialChooserView.setNumberOfSegments(segmentCount);
        dialChooserView.setOnClickListener(new DialColorChooserView.setOnClickListener() {
            @Override
            public void onClick(View v, int segment) {
                // Clicks are passed on only while the view's static IS_PATH_FOUND flag is set; the
                // colour reported is the one stored under segment + 100, so segment 2 reports the
                // value for key 102.
                if (DialColorChooserView.IS_PATH_FOUND) {
                    // look up the colour index stored for this segment
                    int realSegment = PreferencesUtils.getSegmentColor(getActivity(),
                            segment + 100);
                    segmentListener.onSegmentSelected(segment, realSegment);
                }
            }
        });

        // If we have the connection already, send the colour set command here
        if (deviceManager != null && device != null) {
            // The array is sent only when setUpLedControl found a manager and a current device;
            // otherwise the dial is still set up but nothing reaches the device.
            deviceManager.getRemoteManager().setLedCustomization(LEDControl.OPERATIONS.SET_LED_MODE_CUSTOMIZATION.getCode(),
                    LEDControl.TARGET_TYPE.MODE.getCode(), device.ledTargetId,
                    LEDControl.CUSTOMIZATION.COLOUR.getCode(), colourArray);
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setUpLedControl must run first because it assigns dialChooserView and creates
        // segmentColours, both used by loadSegmentColours.
        setUpLedControl();
        loadSegmentColours();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try{
            // If the activity does not implement onSegmentClicked, the cast fails and attaching
            // throws a ClassCastException carrying the activity's string form.
            segmentListener = (onSegmentClicked) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString());
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (true == receiverRegistered) {
            getActivity().unregisterReceiver(stateReceiver);
            receiverRegistered = false;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (false == receiverRegistered) {
            IntentFilter filterLed = new IntentFilter();
            filterLed.addAction("com.fennolor.logic.sbxapplogic.action.REFRESH_REFRESH_LEDCONTROL");
            // The same receiver is registered with two filters: the LED refresh action and
            // Bluetooth adapter state changes.
            getActivity().registerReceiver(stateReceiver, filterLed);
            IntentFilter intent = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            getActivity().registerReceiver(stateReceiver, intent);
            receiverRegistered = true;
        }
        // dialChooserView was assigned in onActivityCreated, which runs before onResume.
        dialChooserView.refreshDialChooser();
    }
}
