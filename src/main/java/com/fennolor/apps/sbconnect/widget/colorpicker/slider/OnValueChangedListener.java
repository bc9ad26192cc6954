package com.fennolor.apps.sbconnect.widget.colorpicker.slider;

/**
 * Told the value (0..1) a slider was moved to.
 */
public interface OnValueChangedListener {
	/**
	 * Called on each DOWN, MOVE and UP, after the colour picker has taken the value.
	 */
	void onValueChanged(float value);
}
