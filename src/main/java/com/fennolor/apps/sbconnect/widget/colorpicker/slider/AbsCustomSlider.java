package com.fennolor.apps.sbconnect.widget.colorpicker.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fennolor.apps.sbconnect.widget.colorpicker.ColorPickerView;

/**
 * Horizontal bar with a handle for a value from 0 (left) to 1 (right). The bar shows the colour
 * running from its value 0 to its value 1; moving the handle hands the value to the colour picker
 * and then to the listener.
 */
public abstract class AbsCustomSlider extends View {
	/**
	 * Null until setColorPicker. While null, a touch still moves the handle and reaches the
	 * listener but changes no colour.
	 */
	protected ColorPickerView mColorPicker;
	/**
	 * The last colour from setColor. Subclasses derive the bar's colours from it.
	 */
	protected int mColor = Color.WHITE;
	/**
	 * Handle position 0..1. It starts at the right end.
	 */
	private float mValue = 1;
	private OnValueChangedListener mOnValueChangedListener;
	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AbsCustomSlider(Context context) {
		super(context);
	}

	public AbsCustomSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColorPicker(ColorPickerView colorPicker) {
		mColorPicker = colorPicker;
	}

	public void setOnValueChangedListener(OnValueChangedListener listener) {
		mOnValueChangedListener = listener;
	}

	/** Shows the colour and moves the handle to the colour's value, telling nobody. */
	public void setColor(int color) {
		mColor = color;
		mValue = valueOf(color);
		invalidate();
	}

	/** The slider's value for the colour. */
	protected abstract float valueOf(int color);

	/** The colour at the value, shown along the bar. */
	protected abstract int colorAt(float value);

	/** Applies the value to the colour picker. */
	protected abstract void applyValue(float value);

	@Override
	protected void onDraw(Canvas canvas) {
		// The bar is inset by the handle radius at both ends so the handle stays in the view at 0
		// and 1. E.g. height 40, width 300, no padding: the bar runs from 20 to 280.
		float handleRadius = getHeight() / 2f;
		float left = getPaddingLeft() + handleRadius;
		float right = getWidth() - getPaddingRight() - handleRadius;
		// The view is too narrow for a bar, so nothing is drawn.
		if (right <= left) {
			return;
		}
		float centerY = getHeight() / 2f;
		// The gradient is rebuilt on each draw because mColor can change between draws.
		mBarPaint.setShader(new LinearGradient(left, 0, right, 0, colorAt(0), colorAt(1), Shader.TileMode.CLAMP));
		canvas.drawRect(left, centerY - handleRadius / 3, right, centerY + handleRadius / 3, mBarPaint);
		mHandlePaint.setColor(colorAt(mValue));
		canvas.drawCircle(left + mValue * (right - left), centerY, handleRadius * 0.8f, mHandlePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP: {
			// Same geometry as onDraw. The two must match or the handle won't follow the finger.
			float handleRadius = getHeight() / 2f;
			float left = getPaddingLeft() + handleRadius;
			float right = getWidth() - getPaddingRight() - handleRadius;
			if (right <= left) {
				return false;
			}
			// Clamped to 0..1, so touches past either end pin the value. With the bar above, x=150
			// gives 0.5 and x=10 gives 0.
			mValue = Math.max(0f, Math.min(1f, (event.getX() - left) / (right - left)));
			invalidate();
			// The picker is updated before the listener runs, so the listener sees the updated
			// colour.
			if (mColorPicker != null) {
				applyValue(mValue);
			}
			if (mOnValueChangedListener != null) {
				mOnValueChangedListener.onValueChanged(mValue);
			}
			return true;
		}
		}
		return super.onTouchEvent(event);
	}
}
