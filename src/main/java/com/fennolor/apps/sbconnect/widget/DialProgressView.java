/*
 * Draws a circular progress ring into a private ARGB bitmap that onDraw copies to the screen.
 * drawDial paints a faint full-circle track, a small centre square and a value arc that starts at
 * the top. It runs when onDraw first creates the bitmap at the view's size, and again on every
 * setDialValue, which then invalidates. The angle and colour survive state saving through
 * SavedState.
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

public class DialProgressView extends View {
	
	private static final String TAG = "SBConnect.DialProgressView";
	
	private int mWidth = 320;
	private int mHeight = 320;
	
	private float mPadding = 8.0f;
	
	private Bitmap mBitmap = null;
	private Canvas mCanvas = null;
	private Paint mBitmapPaint = null;
	private Paint mPaint = null;
	
	private float mStrokeThickWidth = 3.0f;
	private float mStrokeThinWidth = 2.0f;
	
	private int mDegree = 0;
	/**
	 * -1 is opaque white; setDialValue replaces it only with a non-zero colour.
	 */
	private int mColor = -1;

	public DialProgressView(Context context) {
		this(context, null);
	}

	public DialProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DialProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (Utils.displayMetrics == null)
			Utils.displayMetrics = this.getResources().getDisplayMetrics();
		
		// Convert the dimension dependant on device screen to pixel.
		mPadding = Utils.dpToPx(mPadding);
		mStrokeThickWidth = Utils.dpToPx(mStrokeThickWidth);
		mStrokeThinWidth = Utils.dpToPx(mStrokeThinWidth);
		
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		
		// drawDial resets colour, style, join, cap and width before drawing, so only anti-alias
		// and dither carry through from here.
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
	 * Clears the backing bitmap without invalidating; the change shows on the next draw pass.
	 */
	public void clearScreen() {
		if (mCanvas != null)
			mCanvas.drawColor(0x00000000, Mode.CLEAR);
	}
	
	/**
	 * Runs only after onDraw has made the bitmap; each call clears it and repaints everything from
	 * mDegree and mColor.
	 */
	protected void drawDial() {
		if (mCanvas != null && mBitmap != null) {
			mCanvas.drawColor(0x00000000, Mode.CLEAR);
			
			mPaint.setAntiAlias(true);
			mPaint.setColor(0x22FFFFFF);
			mPaint.setStyle(Style.STROKE);
			mPaint.setStrokeJoin(Join.ROUND);
			mPaint.setStrokeCap(Cap.BUTT);
			mPaint.setStrokeWidth(mStrokeThinWidth);
			
			// The ring sits mPadding in from each edge, plus half the stroke width because the
			// stroke is centred on the path.
			float pad_dia = mPadding + (mStrokeThinWidth / 2.0f);
			final RectF oval = new RectF(pad_dia, pad_dia, mWidth - pad_dia, mHeight - pad_dia);		
			// -90 is the top, since drawArc measures from three o'clock and sweeps clockwise.
			mCanvas.drawArc(oval, -90, 360, false, mPaint);
			
			// Small square at the centre.
			mPaint.setStyle(Style.FILL);
			mPaint.setColor(mColor);
			// Integer halves, so an odd size rounds the centre down; the square reaches
			// mStrokeThickWidth to each side of it.
			int center_x = mWidth / 2, center_y = mHeight / 2;
			mCanvas.drawRect(center_x-mStrokeThickWidth, center_y+mStrokeThickWidth, center_x+mStrokeThickWidth, center_y-mStrokeThickWidth, mPaint);
			
			mPaint.setStyle(Style.STROKE);
			mPaint.setColor(mColor);
			// The sweep is mDegree itself: 90 fills the quarter from the top to three o'clock,
			// negative values sweep anticlockwise, and 360 or more draws the whole ring.
			mCanvas.drawArc(oval, -90, mDegree, false, mPaint);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Create the backing bitmap once the view has a size; until then nothing is drawn.
		if (mBitmap == null) {
			// The size is read once, at the first non-empty draw.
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
		SavedState ss = (SavedState) state;
		// Restored values are painted by the next drawDial, such as the one onDraw runs when it
		// creates the bitmap.
		super.onRestoreInstanceState(ss.getSuperState());
		
		mDegree = ss.degree;
		mColor = ss.color;
	}
	
	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		
		ss.degree = mDegree;
		ss.color = mColor;
		return ss;
	}
	
	static class SavedState extends BaseSavedState {

		int degree;
		int color;
		
		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			// Fields must be read in the same order writeToParcel writes them.
			degree = in.readInt();
			color = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(degree);
			out.writeInt(color);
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
	
	public void setDialValue(int degree, int color) {
		// A colour of 0 keeps the current colour.
		if (color != 0)
			mColor = color;
		mDegree = degree;
		
		drawDial();
		invalidate();
	}
}
