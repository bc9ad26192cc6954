package com.fennolor.apps.sbconnect.widget.colorpicker.renderer;

/**
 * Wheel of dots that grow towards the rim, overlapping like petals.
 */
public class FlowerColorWheelRenderer extends AbsColorWheelRenderer {
	@Override
	protected float getDotRadius(float distance, float radius, float step) {
		// Grows from 0.4 step at the centre to a full step at the rim. The rings are one step
		// apart, so the outer dots overlap.
		return step * (0.4f + 0.6f * distance / radius);
	}
}
