package com.fennolor.apps.sbconnect.widget.colorpicker.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Draws the wheel as rings of dots, each dot in the colour of its place; subclasses give the dot
 * size.
 */
public abstract class AbsColorWheelRenderer implements ColorWheelRenderer {
	/**
	 * Number of rings around the centre dot. The rings are radius/DENSITY apart.
	 */
	private static final int DENSITY = 10;

	/**
	 * The paint and the HSV array are reused for every dot, so one renderer must not draw from two
	 * threads at once.
	 */
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float[] mHsv = new float[3];

	@Override
	public void draw(Canvas canvas, float centerX, float centerY, float radius, float lightness, float alpha) {
		float step = radius / DENSITY;
		for (int ring = 0; ring <= DENSITY; ring++) {
			float distance = ring * step;
			// About one dot per step of circumference: ring 1 gets 6 dots and ring 10 gets 62.
			int dots = (ring == 0) ? 1 : (int) (2 * Math.PI * ring);
			float dotRadius = getDotRadius(distance, radius, step);
			for (int i = 0; i < dots; i++) {
				double angle = 2 * Math.PI * i / dots;
				mHsv[0] = (float) Math.toDegrees(angle);
				// Saturation rises linearly from 0 at the centre to 1 on the outer ring.
				mHsv[1] = distance / radius;
				mHsv[2] = lightness;
				mPaint.setColor(Color.HSVToColor(Math.round(alpha * 255), mHsv));
				canvas.drawCircle(centerX + distance * (float) Math.cos(angle), centerY - distance * (float) Math.sin(angle), dotRadius, mPaint);
			}
		}
	}

	/** Radius of a dot at distance from the centre of a wheel of the radius, rings step apart. */
	protected abstract float getDotRadius(float distance, float radius, float step);
}
