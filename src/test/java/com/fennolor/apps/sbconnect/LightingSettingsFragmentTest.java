package com.fennolor.apps.sbconnect;

import static standin.Host.await;
import static standin.Host.screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fennolor.lib.protocolmgr.definitions.LEDControl;
import com.fennolor.logic.sbxapplogic.SbxDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import standin.SbxSpeaker;
import standin.SbxSpeakerLink;
import standin.ShadowSpeakerSocket;

/**
 * From the lighting presets, which the Lighting tab of a profile's detail opens, the user opens a
 * preset and picks a motion, a speed and segments' colours on the wheel; each reaches the
 * speaker's LEDs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSpeakerSocket.class, instrumentedPackages = "standin")
public class LightingSettingsFragmentTest {

    /** A tap at (x, y) on a view that the host has drawn. */
    static void tap(View view, float x, float y) {
        // Drawing once into a throwaway bitmap lets the view work out its geometry before the
        // touch, as the dials take their size when drawn.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp and one point, so the view sees a tap rather than a
        // drag. Each event is recycled after dispatch.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * Picks red for a segment of the colour dial, whose seven segments share 300 degrees from 120,
     * below left of the centre: right of the wheel's centre, on its rim and beyond, is red, as light
     * as the segment's grey (0x88) was.
     */
    private static void pickRed(MainActivity activity, int segment) throws Exception {
        View dial = screen(activity).getView().findViewById(R.id.infographic_bass_dial);
        // This is the segment's centre angle in screen degrees, with y growing downward. Segment 0
        // is 120 + 0.5 × 300 / 7 ≈ 141.4, and segment 2 is ≈ 227.1.
        double angle = Math.toRadians(120 + (segment + 0.5) * 300 / 7);
        // The tap aims at 0.4 of the width out from the centre, between the centre and the edge.
        float radius = dial.getWidth() * 0.4f;
        tap(dial, dial.getWidth() / 2 + radius * (float) Math.cos(angle), dial.getHeight() / 2 + radius * (float) Math.sin(angle));
        await(() -> screen(activity) instanceof ColorPickerFragment);
        View wheel = screen(activity).getView().findViewById(R.id.color_picker_view);
        // Integer halves put the tap one half-height right of the centre, on the rim of a wheel as
        // tall as it is wide.
        tap(wheel, wheel.getWidth() / 2 + wheel.getHeight() / 2, wheel.getHeight() / 2);
        // Back returns to a settings screen made anew, so callers look its views up again.
        activity.onBackPressed();
        await(() -> screen(activity) instanceof LightingSettingsFragment);
    }

    @Test
    public void pickedMotionSpeedAndColourReachTheSpeakersLeds() throws Exception {
        final SbxSpeaker speaker = SbxSpeakerLink.attach();
        final MainActivity activity = SbxSpeakerLink.launch();
        final SbxDevice device = AppServices.getInstance().getDeviceManager().getCurrentDevice();

        // the Lighting tab of a profile's detail, and its "Lighting presets" row
        ProfileDetailFragmentTest.openGamingDetail(activity);
        ((ViewGroup) ((ViewGroup) screen(activity).getView().findViewById(R.id.pager_tab_strip)).getChildAt(0)).getChildAt(2).performClick();
        await(() -> screen(activity).getView().findViewById(R.id.lighting_presets) != null);
        screen(activity).getView().findViewById(R.id.lighting_presets).performClick();
        await(() -> screen(activity) instanceof LightingMainFragment);
        final RecyclerView presets = (RecyclerView) screen(activity).getView().findViewById(R.id.recycler_view);
        await(() -> presets.findViewHolderForAdapterPosition(1) != null);
        presets.findViewHolderForAdapterPosition(1).itemView.performClick();
        await(() -> screen(activity) instanceof LightingSettingsFragment);

        // the second motion is Aurora
        final RecyclerView motions = (RecyclerView) screen(activity).getView().findViewById(R.id.lighting_motion_recycler);
        await(() -> motions.findViewHolderForAdapterPosition(1) != null);
        motions.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_motion).performClick();
        final int aurora = LEDControl.MODES.AURORA.getCode();
        // Both the speaker's LED mode at index 1 and the app's own record must show Aurora.
        await(() -> speaker.ledMode[1] == aurora && device.currentLedMode == aurora);

        // the top of the speed dial is half way: 50 of 100, sent as 50 * 655.25 = 0x7FFA
        View speed = screen(activity).getView().findViewById(R.id.prostudio_dialogplus);
        // A tenth of the height down, on the centre line, is the top of the speed dial.
        tap(speed, speed.getWidth() / 2, speed.getHeight() / 10);
        // The speed goes out low byte first, so 0x7FFA arrives as 0xFA then 0x7F, under the key
        // "0/<mode>/3".
        await(() -> Arrays.equals(new byte[] {(byte) 0xFA, 0x7F}, speaker.ledCustomization.get("0/" + aurora + "/3")));

        // a tap in the colour dial's corner, beside its segments, opens nothing, and the dial redraws
        tap(screen(activity).getView().findViewById(R.id.infographic_bass_dial), 3, 3);
        // then the first, second and third segments' opacity and colour (blue, green, red) follow the leading 1
        for (int segment = 0; segment < 3; segment++) {
            pickRed(activity, segment);
            // Segment k's four bytes start at 1 + 4k, so segments 0, 1 and 2 start at bytes 1, 5
            // and 9.
            final int at = 1 + 4 * segment;
            await(() -> {
                byte[] colours = speaker.ledCustomization.get("1/1/1");
                return colours != null && Arrays.equals(new byte[] {(byte) 0xFF, 0, 0, (byte) 0x88}, Arrays.copyOfRange(colours, at, at + 4));
            });
        }

        // the third motion is Wave Ice Blue, on the screen made anew on the way back from the picker
        RecyclerView motionsAgain = (RecyclerView) screen(activity).getView().findViewById(R.id.lighting_motion_recycler);
        // The list is looked up afresh, as the one found before the picker belongs to the replaced
        // screen.
        await(() -> motionsAgain.findViewHolderForAdapterPosition(2) != null);
        motionsAgain.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.image_motion).performClick();
        final int wave = LEDControl.MODES.WAVE.getCode();
        await(() -> speaker.ledMode[1] == wave && device.currentLedMode == wave);
    }
}
