/*
 * Exercises ColorPickerView through real touch events on a 200 by 200 layout. A tap on the wheel's
 * rim must report red to the selection listener. A touch halfway along an attached LightnessSlider
 * must halve lightness and send a grey through the change listener. setUp lays the picker out
 * before any touch, so touch coordinates map onto the wheel. It also starts the picker on white
 * and records each change callback in a shared one-element array.
 */
package com.fennolor.apps.sbconnect.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fennolor.apps.sbconnect.widget.colorpicker.ColorPickerView;
import com.fennolor.apps.sbconnect.widget.colorpicker.OnColorChangedListener;
import com.fennolor.apps.sbconnect.widget.colorpicker.OnColorSelectedListener;
import com.fennolor.apps.sbconnect.widget.colorpicker.slider.LightnessSlider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ColorPickerViewTest {
    private ColorPickerView picker;
    /**
     * One-element array so the anonymous listener can store the last changed colour; it stays 0
     * until a change callback fires.
     */
    private final int[] changed = { 0 };

    /**
     * EXACTLY specs and a layout at the origin give the view exactly this size, so touch
     * coordinates are view-local pixels.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, and the meta state is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool once it has been dispatched.
        event.recycle();
    }

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        picker = new ColorPickerView(context);
        layout(picker, 200, 200);
        // Starting from white means that halving the lightness later gives a grey whose red and
        // blue are equal.
        picker.setInitialColor(0xFFFFFFFF, false);
        picker.addOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                changed[0] = color;
            }
        });
    }

    @Test
    public void touchOnTheWheelSelectsTheColourThere() {
        final int[] selected = { 0 };
        picker.addOnColorSelectedListener(new OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                selected[0] = color;
            }
        });

        // The rim to the right of the centre is hue 0 at full saturation: red.
        touch(picker, MotionEvent.ACTION_DOWN, 199, 100);
        // A down and an up at the same point make a tap; the selected colour is checked only after
        // the up.
        touch(picker, MotionEvent.ACTION_UP, 199, 100);

        // Full alpha, red 255, green and blue 0.
        assertEquals(0xFFFF0000, selected[0]);
    }

    @Test
    public void lightnessSliderDarkensThePickedColour() {
        LightnessSlider slider = new LightnessSlider(RuntimeEnvironment.getApplication());
        layout(slider, 220, 20);
        picker.setLightnessSlider(slider);
        // Picker and slider are linked to each other in both directions before any touch.
        slider.setColorPicker(picker);

        // The bar runs from x = 10 (black) to x = 210 (full colour); halfway is half lightness.
        touch(slider, MotionEvent.ACTION_DOWN, 110, 10);

        // x = 110 lies (110 - 10) / 200 = 0.5 along the bar; the 0.01 tolerance allows for
        // rounding.
        assertEquals(0.5f, picker.getLightnessValue(), 0.01f);
        // Half lightness of white puts each channel near 0.5 × 255 ≈ 128, within 1.
        assertEquals(128, Color.red(changed[0]), 1);
        // Equal red and blue show the result is still a grey and not a tint.
        assertEquals(Color.red(changed[0]), Color.blue(changed[0]));
    }
}
