/*
 * Draws a circular dial gauge into a private ARGB bitmap, and onDraw copies that bitmap to the
 * screen. setDialValue stores the angle, colour and sign mode, repaints the bitmap through
 * drawDial and invalidates. onDraw creates the bitmap when the view first has a non-zero size and
 * paints it then, so values set earlier still appear. drawDial lays down a grey track, then a
 * value arc in mColor that ends in a short orange tip. The angle, colour and sign flag survive
 * state saving through SavedState.
 */
package com.fennolor.apps.sbconnect.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff.Mode;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.fennolor.apps.sbconnect.Utils;

public class DialIndicatorView extends View {
	
	private static final String TAG = "SBConnect.DialIndicatorView";
	
	/**
	 * When negative values are off, picks between a 300-degree track open at the bottom (true) and
	 * a full circle starting at the bottom.
	 */
	private static boolean USE_ARC_DIAL = true;
	
	private int mWidth = 320;
	private int mHeight = 320;
	
	private float mPadding = 0.0f;
	
	private Bitmap mBitmap = null;
	private Canvas mCanvas = null;
	private Paint mBitmapPaint = null;
	private Paint mPaint = null;
	
	private float mStrokeThickWidth = 3.0f;
	private float mStrokeThinWidth = 2.0f;
	
	private int mDegree = 0;
	/**
	 * -1 is opaque white; only setDialValue with a non-zero colour replaces it.
	 */
	private int mColor = -1;
	private boolean mIsSupportNegative = false;
	
	public DialIndicatorView(Context context) {
		this(context, null);
	}

	public DialIndicatorView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DialIndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// The shared display metrics are filled only if no earlier caller has set them.
		if (Utils.displayMetrics == null)
			Utils.displayMetrics = this.getResources().getDisplayMetrics();
		
		// Convert the dimension dependent on device screen to pixel.
		mPadding = Utils.dpToPx(mPadding);
		mStrokeThickWidth = Utils.dpToPx(mStrokeThickWidth);
		mStrokeThinWidth = Utils.dpToPx(mStrokeThinWidth);
		
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		
		// drawDial resets colour, style, join, cap and width before drawing, so of these settings
		// only anti-alias and dither carry through.
		mPaint = new Paint();
		// Set the paint to be antialias, dither, green, solid and round style.
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(0xFF00FF00);
		mPaint.setStyle(Style.STROKE);
		mPaint.setStrokeJoin(Join.ROUND);
		mPaint.setStrokeCap(Cap.ROUND);
		mPaint.setStrokeWidth(mStrokeThinWidth);
	}
	
	/**
	 * Clears only the backing bitmap and does not invalidate, so the cleared state shows on the
	 * next draw pass.
	 */
	public void clearScreen() {
		if (mCanvas != null)
			mCanvas.drawColor(0x00000000, Mode.CLEAR);
	}
	
	/**
	 * Does nothing until onDraw has created the bitmap and canvas. Angles follow Canvas.drawArc: 0
	 * is three o'clock and positive sweeps run clockwise, so -90 is the top and 90 the bottom.
	 */
	protected void drawDial() {
		if (mCanvas != null && mBitmap != null) {
			mCanvas.drawColor(0x00000000, Mode.CLEAR);
			
			mPaint.setAntiAlias(true);
			mPaint.setColor(0x33787979);
			mPaint.setStyle(Style.STROKE);
			mPaint.setStrokeJoin(Join.ROUND);
			mPaint.setStrokeCap(Cap.BUTT);
			mPaint.setStrokeWidth(mStrokeThinWidth);
			
			// The stroke is centred on the path, so the oval is inset by half its width; with no
			// padding and a 4 px stroke, a 320 px view gives an oval spanning 2 to 318.
			float pad_dia = mPadding + (mStrokeThinWidth / 2.0f);
			final RectF oval = new RectF(pad_dia, pad_dia, mWidth - pad_dia, mHeight - pad_dia);
			// Start 120 with sweep 300 ends at 420, which leaves a 60-degree gap centred on the
			// bottom.
			if (mIsSupportNegative)
				mCanvas.drawArc(oval, 120, 300, false, mPaint);
			else {
				if (USE_ARC_DIAL)
					mCanvas.drawArc(oval, 120, 300, false, mPaint);
				else
					mCanvas.drawArc(oval, 90, 360, false, mPaint);
			}
			
			mPaint.setStyle(Style.STROKE);
			mPaint.setColor(mColor);
			
			if (mIsSupportNegative) {
				if (mDegree < 0) {
					// For -40 the mColor arc runs from -90 to -115 and the orange tip from -120 to
					// -130, so the tip ends exactly at the value after a 5-degree gap. Values
					// between -15 and 0 are drawn all orange.
					if (mDegree <= -15) {
						final int dStopAngle = mDegree + 15;
						mCanvas.drawArc(oval, -90, dStopAngle, false, mPaint);
						mPaint.setColor(0xFFF7902C);
						mCanvas.drawArc(oval, mDegree + 10 - 90, -10, false, mPaint);
					} else {
						mPaint.setColor(0xFFF7902C);
						mCanvas.drawArc(oval, -90, mDegree, false, mPaint);
					}
				} else {
					// Mirror of the negative case: for 40 the main arc covers -90 to -65 and the
					// tip -60 to -50.
					if (mDegree >= 15) {
						mCanvas.drawArc(oval, -90, mDegree - 15, false, mPaint);
						mPaint.setColor(0xFFF7902C);
						mCanvas.drawArc(oval, mDegree - 10 - 90, 10, false, mPaint);
					} else {
						mPaint.setColor(0xFFF7902C);
						mCanvas.drawArc(oval, -90, mDegree, false, mPaint);
					}
				}
			} else {
			    // The track start at 120 stands for a value of 30, so values of 30 or less draw no
			    // value arc and the arc ends at 120 + (mDegree - 30).
			    if(USE_ARC_DIAL) {
    				if(mDegree > 30) {	
    					final int dStopAngle = mDegree - 30;
    				
    					// From 330 upward the arc is pinned to the full track: the main arc runs
    					// 120 to 405 and the tip 410 to 420, the track's end.
    					if(mDegree >= 330) {
    						mCanvas.drawArc(oval, 120, 285, false, mPaint);
    						mPaint.setColor(0xFFF7902C);
    						mCanvas.drawArc(oval, 410, (float)10, false, mPaint);
    					} else {
    						// For 100, dStopAngle is 70, so the main arc covers 120 to 175 and the
    						// tip 180 to 190. Between 31 and 44 only an orange arc of 1 to 14
    						// degrees is drawn.
    						if(mDegree >= 45) {
    							mCanvas.drawArc(oval, 120, dStopAngle - 15, false, mPaint);
    							mPaint.setColor(0xFFF7902C);
    							mCanvas.drawArc(oval, dStopAngle - 10 + 120, 10.0f, false, mPaint);
    						} else {
    							mPaint.setColor(0xFFF7902C);
    							mCanvas.drawArc(oval, 120, dStopAngle, false, mPaint);
    						}
    					}
    				}
			    } else {
			        // Full-circle mode uses the same 15/10 split measured from the bottom; 40
			        // gives a main arc from 90 to 115 and a tip from 120 to 130.
			        if(mDegree >= 15) {
	                    mCanvas.drawArc(oval, 90, mDegree - 15, false, mPaint);
	                    mPaint.setColor(0xFFF7902C);
	                    mCanvas.drawArc(oval, mDegree - 10 + 90, 10, false, mPaint);
	                } else {
	                    mPaint.setColor(0xFFF7902C);
	                    mCanvas.drawArc(oval, 90, mDegree, false, mPaint);
			        }
			    }
			}			
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Create the backing bitmap once the view has a size; until then nothing is drawn.
		if (mBitmap == null) {
			// The size is read once, at the first non-empty draw, and this bitmap is kept
			// afterwards.
			mWidth = this.getWidth();
			mHeight = this.getHeight();
			
			if (mWidth <= 0 || mHeight <= 0)
				return;
			
			mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
			if (mBitmap != null)
				mCanvas = new Canvas(mBitmap);
			
			drawDial();
		}
		
		if (mBitmap != null) {
			canvas.save();
			canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
			canvas.restore();
		}
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Restored values are painted by the next drawDial, such as the one onDraw runs when it
		// creates the bitmap.
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		
		mDegree = ss.degree;
		mColor = ss.color;
		mIsSupportNegative = ss.isSupportNegative[0];
	}
	
	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		
		ss.degree = mDegree;
		ss.color = mColor;
		// The flag travels as a one-element boolean array, matching how SavedState writes and
		// reads it.
		ss.isSupportNegative = new boolean[] { mIsSupportNegative };
		return ss;
	}
	
	static class SavedState extends BaseSavedState {

		int degree;
		int color;
		boolean[] isSupportNegative;
		
		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			// Fields must be read in the same order writeToParcel writes them.
			degree = in.readInt();
			color = in.readInt();
			isSupportNegative = in.createBooleanArray();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(degree);
			out.writeInt(color);
			out.writeBooleanArray(isSupportNegative);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
	
	public void setDialValue(int degree, int color, boolean isSupportNegative) {
		// A colour of 0 keeps the current colour, so fully transparent cannot be chosen here.
		if (color != 0)
			mColor = color;
		mDegree = degree;
		mIsSupportNegative = isSupportNegative;
		
		drawDial();
		invalidate();
	}
	
	public void setDialValue(int degree, boolean isSupportNegative) {
		setDialValue(degree, 0, isSupportNegative);
	}
}
