package com.fennolor.apps.sbconnect.widget.colorpicker.renderer;

/**
 * Wheel of dots of one size.
 */
public class SimpleColorWheelRenderer extends AbsColorWheelRenderer {
	@Override
	protected float getDotRadius(float distance, float radius, float step) {
		// Half a step, so dots on neighbouring rings just touch.
		return step / 2;
	}
}
