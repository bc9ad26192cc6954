package com.fennolor.apps.sbconnect;

import static org.junit.Assert.assertTrue;
import static standin.Host.await;

import android.widget.TextView;

import com.fennolor.lib.protocolmgr.definitions.SpeakerCalibration;
import com.fennolor.logic.sbxapplogic.SbxDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.SbxSpeaker;
import standin.SbxSpeakerLink;
import standin.ShadowSpeakerSocket;

/** The calibration screen puts the speaker into calibration mode; the user goes manual, and a subwoofer delay step reaches the speaker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSpeakerSocket.class, instrumentedPackages = "standin")
public class CalibrationManualFragmentTest {

    @Test
    public void manualDelayStepReachesTheSpeaker() throws Exception {
        final SbxSpeaker speaker = SbxSpeakerLink.attach();
        MainActivity activity = SbxSpeakerLink.launch();

        // as the connection screen's menu opens it
        MainActivity.showFragment(activity, -1, new CalibrationFragment().setAutoStart(false),
                CalibrationFragment.class.getName(), R.string.nav_calibration);
        // the screen puts the speaker into calibration mode
        await(() -> activity.findViewById(R.id.textView_go_to_manual_calibration) != null
                && speaker.calibrationMode == SpeakerCalibration.CALIBRATIONMODE.CALIBRATION_LEVEL_MODE.getCode());
        // The manual link is tapped only once the speaker is in calibration level mode, so the
        // manual screen starts from that mode.
        activity.findViewById(R.id.textView_go_to_manual_calibration).performClick();
        // The device is read after the tap. Its delay range is filled in only once the speaker
        // reports it, so the wait below checks max > min.
        final SbxDevice device = AppServices.getInstance().getDeviceManager().getCurrentDevice();
        // a step is taken within the delay range, once the speaker has reported it
        await(() -> activity.findViewById(R.id.btn_sub_delay_increase) != null
                && device.maxDelay > device.minDelay);

        activity.findViewById(R.id.btn_sub_delay_increase).performClick();
        await(() -> Integer.valueOf(1).equals(speaker.calibrationDelay.get(3)));
        TextView delay = (TextView) activity.findViewById(R.id.textView_sub_delay);
        assertTrue("1".equals(delay.getText().toString()));
    }
}
