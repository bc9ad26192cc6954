package com.fennolor.apps.sbconnect.widget.colorpicker.renderer;

import android.graphics.Canvas;

/**
 * Draws a colour wheel: the hue goes round the centre, the saturation grows from the centre
 * outwards, all at one lightness and alpha.
 */
public interface ColorWheelRenderer {
	/**
	 * Hue 0 points right and grows anticlockwise. Alpha is 0..1.
	 */
	void draw(Canvas canvas, float centerX, float centerY, float radius, float lightness, float alpha);
}
