/*
 * Keeps a colour as hue, saturation, HSV value and alpha, and draws it as a wheel with a ring
 * marking the picked hue and saturation. A touch sets hue and saturation from the touch point;
 * setLightness, setAlpha and setInitialColor set the rest. After each of these changes, the
 * attached lightness and alpha sliders are given the new colour and the view redraws. The changed
 * listeners hear every change from a touch, setLightness or setAlpha, but from setInitialColor
 * only when it asks for that. A lifted finger also fires the selected listeners.
 */
package com.fennolor.apps.sbconnect.widget.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fennolor.apps.sbconnect.widget.colorpicker.builder.ColorWheelRendererBuilder;
import com.fennolor.apps.sbconnect.widget.colorpicker.renderer.ColorWheelRenderer;
import com.fennolor.apps.sbconnect.widget.colorpicker.slider.AlphaSlider;
import com.fennolor.apps.sbconnect.widget.colorpicker.slider.LightnessSlider;

import java.util.ArrayList;

/**
 * Colour wheel. A touch picks hue (angle) and saturation (distance from the centre); lightness and
 * alpha come from setLightness/setAlpha, usually driven by the sliders. Each change of the colour
 * goes to the OnColorChangedListeners, the colour at the end of a touch to the
 * OnColorSelectedListeners.
 */
public class ColorPickerView extends View {
	public enum WHEEL_TYPE {
		FLOWER, CIRCLE
	}

	private final ColorWheelRenderer mRenderer = ColorWheelRendererBuilder.getRenderer(WHEEL_TYPE.FLOWER);
	private final Paint mSelectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ArrayList<OnColorChangedListener> mColorChangedListeners = new ArrayList<OnColorChangedListener>();
	private final ArrayList<OnColorSelectedListener> mColorSelectedListeners = new ArrayList<OnColorSelectedListener>();
	private LightnessSlider mLightnessSlider;
	private AlphaSlider mAlphaSlider;

	/**
	 * Hue is in degrees 0..360 and saturation is 0..1, the distance from the centre over the wheel
	 * radius; lightness is the HSV value and alpha runs 0..1.
	 */
	private float mHue = 0;
	private float mSaturation = 0;
	private float mLightness = 1;
	private float mAlphaValue = 1;

	public ColorPickerView(Context context) {
		super(context);
		init();
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mSelectionPaint.setStyle(Paint.Style.STROKE);
		mSelectionPaint.setStrokeWidth(4);
		mSelectionPaint.setColor(Color.WHITE);
	}

	public void addOnColorChangedListener(OnColorChangedListener listener) {
		mColorChangedListeners.add(listener);
	}

	public void addOnColorSelectedListener(OnColorSelectedListener listener) {
		mColorSelectedListeners.add(listener);
	}

	public void setLightnessSlider(LightnessSlider slider) {
		mLightnessSlider = slider;
		// The slider is shown the current colour at once.
		updateSliders();
	}

	public void setAlphaSlider(AlphaSlider slider) {
		mAlphaSlider = slider;
		updateSliders();
	}

	/** Starts from the colour; callListeners also tells the colour changed listeners. */
	public void setInitialColor(int color, boolean callListeners) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		mHue = hsv[0];
		mSaturation = hsv[1];
		mLightness = hsv[2];
		// Turns the alpha byte into 0..1: 255 gives 1, 0 gives 0.
		mAlphaValue = Color.alpha(color) / 255f;
		updateSliders();
		invalidate();
		if (callListeners) {
			callColorChangedListeners();
		}
	}

	public float getLightnessValue() {
		return mLightness;
	}

	/** A negative lightness (a setting never saved) leaves the colour's own. */
	public void setLightness(float lightness) {
		mLightness = lightness < 0 ? mLightness : lightness;
		updateSliders();
		invalidate();
		callColorChangedListeners();
	}

	public float getAlphaValue() {
		return mAlphaValue;
	}

	/** Sets the alpha of the picked colour (0..1, a negative one leaves it); the view itself stays opaque. */
	@Override
	public void setAlpha(float alpha) {
		mAlphaValue = alpha < 0 ? mAlphaValue : alpha;
		updateSliders();
		invalidate();
		callColorChangedListeners();
	}

	private int getSelectedColor() {
		// Turns alpha back into a byte: 0.5 gives 128.
		return Color.HSVToColor(Math.round(mAlphaValue * 255), new float[] { mHue, mSaturation, mLightness });
	}

	private void updateSliders() {
		if (mLightnessSlider != null) {
			// Slider setColor tells no listener, so this does not loop back into the picker.
			mLightnessSlider.setColor(getSelectedColor());
		}
		if (mAlphaSlider != null) {
			mAlphaSlider.setColor(getSelectedColor());
		}
	}

	private void callColorChangedListeners() {
		int color = getSelectedColor();
		for (OnColorChangedListener listener : mColorChangedListeners) {
			listener.onColorChanged(color);
		}
	}

	private float getWheelRadius() {
		// Half the smaller padded side, less a 10% margin: a 400 by 300 view without padding gives
		// 135.
		return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) / 2f * 0.9f;
	}

	private float getCenterX() {
		return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
	}

	private float getCenterY() {
		return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getWheelRadius();
		if (radius <= 0) {
			return;
		}
		mRenderer.draw(canvas, getCenterX(), getCenterY(), radius, mLightness, mAlphaValue);
		double angle = Math.toRadians(mHue);
		float distance = mSaturation * radius;
		// Screen y grows downwards, so the sine is subtracted to put 90 degrees above the centre,
		// matching the touch maths; the ring's radius is a fifteenth of the wheel's.
		canvas.drawCircle(getCenterX() + distance * (float) Math.cos(angle), getCenterY() - distance * (float) Math.sin(angle), radius / 15, mSelectionPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP: {
			float radius = getWheelRadius();
			if (radius <= 0) {
				// Before layout there is no wheel to pick from.
				return false;
			}
			float dx = event.getX() - getCenterX();
			// Flipped so that up is positive, as in onDraw.
			float dy = getCenterY() - event.getY();
			// atan2 gives -180..180 degrees; adding 360 and taking the remainder maps that to
			// 0..360, so a touch straight below the centre gives 270.
			mHue = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
			// A touch outside the wheel picks its rim, saturation 1.
			mSaturation = Math.min(1f, (float) Math.hypot(dx, dy) / radius);
			updateSliders();
			invalidate();
			callColorChangedListeners();
			// The selected listeners hear only the colour where the finger is lifted.
			if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				int color = getSelectedColor();
				for (OnColorSelectedListener listener : mColorSelectedListeners) {
					listener.onColorSelected(color);
				}
			}
			// Taking the down event makes the later moves and the up come here.
			return true;
		}
		}
		return super.onTouchEvent(event);
	}
}
