/*
 * Gives the colour picker's alpha as a slider value from 0 to 1, builds the track colour for a
 * value, and hands a moved value to the picker as its alpha.
 */
package com.fennolor.apps.sbconnect.widget.colorpicker.slider;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * Slider for the alpha of the colour picker's colour, from transparent to opaque.
 */
public class AlphaSlider extends AbsCustomSlider {

	public AlphaSlider(Context context) {
		super(context);
	}

	public AlphaSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected float valueOf(int color) {
		return Color.alpha(color) / 255f;
	}

	@Override
	protected int colorAt(float value) {
		// Keeps mColor's RGB bits and puts the rounded value in the top byte; 0.5 gives
		// round(127.5) = 128, which is alpha 0x80.
		return (mColor & 0x00FFFFFF) | (Math.round(value * 255) << 24);
	}

	@Override
	protected void applyValue(float value) {
		mColorPicker.setAlpha(value);
	}
}
