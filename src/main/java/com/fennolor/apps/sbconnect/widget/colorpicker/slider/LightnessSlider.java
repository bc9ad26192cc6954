/*
 * Uses the HSV value component as the slider value: reading a colour gives its V (0..1), and
 * colorAt keeps mColor's hue and saturation and swaps in the slider's V, so the track runs from
 * black to the full colour.
 */
package com.fennolor.apps.sbconnect.widget.colorpicker.slider;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * Slider for the lightness of the colour picker's colour, from black to the full colour.
 */
public class LightnessSlider extends AbsCustomSlider {

	public LightnessSlider(Context context) {
		super(context);
	}

	public LightnessSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected float valueOf(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		return hsv[2];
	}

	@Override
	protected int colorAt(float value) {
		float[] hsv = new float[3];
		Color.colorToHSV(mColor, hsv);
		// Only V changes, so at 0 the result is black for any hue. HSVToColor without an alpha
		// argument returns an opaque colour, so mColor's alpha is dropped.
		hsv[2] = value;
		return Color.HSVToColor(hsv);
	}

	@Override
	protected void applyValue(float value) {
		mColorPicker.setLightness(value);
	}
}
