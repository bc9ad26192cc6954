/*
 * Shows a dot-matrix glyph of mResX columns by mResY rows of filled circles, with a dot lit for
 * each set bit in mMatrixValue. It paints into a private ARGB bitmap that onDraw creates at the
 * view's first non-empty size and then copies to the screen. setColor and setDotMatrixValue store
 * new values, repaint the bitmap through drawDotMatrix and invalidate. Resolution, column values
 * and colour survive state saving through SavedState.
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
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.fennolor.apps.sbconnect.Utils;

public class DotMatrixView extends View {
	
	private static final String TAG = "SBConnect.DotMatrixView";
	
	private int mWidth = 320;
	private int mHeight = 320;
	
	private float mPadding = 10;
	
	private Bitmap mBitmap = null;
	private Canvas mCanvas = null;
	private Paint mBitmapPaint = null;
	private Paint mPaint = null;
	
	private int mStrokeThickWidth = 6;
	private int mStrokeThinWidth = 3;
	/**
	 * Gap kept between neighbouring dots when the cells are large enough to allow it.
	 */
	private float mSpacing = 2.0f;
	
	private int mResX = 5;
	private int mResY = 7;
	/**
	 * One int per column; with 7 rows only the low 7 bits of each are read.
	 */
	private int[] mMatrixValue = { 28, 34, 58, 42, 28 };
	private int mColor = 0xFFF9720C; // Orange.
	
	public DotMatrixView(Context context) {
		this(context, null);
	}

	public DotMatrixView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DotMatrixView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		if (Utils.displayMetrics == null)
			Utils.displayMetrics = this.getResources().getDisplayMetrics();
		
		// Convert the dimension dependent on device screen to pixel.
		mPadding = Utils.dpToPx(mPadding);
		mStrokeThickWidth = (int) Utils.dpToPx(mStrokeThickWidth);
		mStrokeThinWidth = (int) Utils.dpToPx(mStrokeThinWidth);
		mSpacing = Utils.dpToPx(mSpacing);
		
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		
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
	 * Runs only after onDraw has made the bitmap. Each cell is the view size minus view padding,
	 * divided by the resolution and truncated to whole pixels.
	 */
	protected void drawDotMatrix() {
		if (mCanvas != null && mBitmap != null) {
			// Clear screen (background -> transparent black).
			mCanvas.drawColor(0x00000000, Mode.CLEAR);
			
			mPaint.setAntiAlias(true);
			mPaint.setColor(mColor);
			mPaint.setStyle(Style.STROKE);
			mPaint.setStrokeJoin(Join.ROUND);
			mPaint.setStrokeCap(Cap.BUTT);
			mPaint.setStrokeWidth(mStrokeThinWidth);
			// Support part of padding, if it works on View element.
			int pad_l = this.getPaddingLeft();
			int pad_r = this.getPaddingRight();
			int pad_t = this.getPaddingTop();
			int pad_b = this.getPaddingBottom();
			float w = mWidth - pad_l - pad_r;
			float h = mHeight - pad_t - pad_b;
			
			mPaint.setAntiAlias(true);
			mPaint.setStyle(Style.FILL);
			
			// Draw dots of the Dot-Matrix display.
			int lx=0, ly=0; // lx: loop x, ly: loop y
			int cx, cy;
			int spacing_x = (int) (w / mResX);
			int spacing_y = (int) (h / mResY);
			// A view narrower than mResX pixels or shorter than mResY pixels gives a spacing of 0,
			// so the bitmap is left clear.
			if (spacing_x <= 0 || spacing_y <= 0)
				return;
			// Half the smaller cell side, used as the circle radius. A 320 by 320 view with no
			// padding and a 5 by 7 grid gives cells of 64 by 45 and a value of 22; with mSpacing
			// of 2 px each dot has radius 21.
			float dot_diameter = Math.min( (spacing_x/2), (spacing_y/2) );
			// Columns and rows continue while a whole cell still fits before the right or bottom
			// padding, so truncated spacing can yield one more column or row than the resolution.
			for(cx = pad_l + (spacing_x/2); cx + (spacing_x/2)+pad_r <= mWidth; cx += spacing_x) {
				for(cy = (spacing_y/2)+pad_t, ly = 0; cy + (spacing_y/2)+pad_b <= mHeight; cy += spacing_y) {
					// Each column value holds one bit per row, top row in the highest bit.
					try {
						// With 7 rows, a column value of 65 (binary 1000001) lights ly 0 and ly 6,
						// the top and bottom dots. An index past the end of mMatrixValue, or a
						// null array, throws here and is caught, so the remaining cells are still
						// visited.
						if((mMatrixValue[lx]>>(mResY-1-ly)&0x01) > 0) {
							// If incircle ...
							if(dot_diameter > mSpacing)
								mCanvas.drawCircle(cx, cy, dot_diameter - mSpacing/2, mPaint);
							else
								mCanvas.drawCircle(cx, cy, dot_diameter, mPaint);
						}
					} catch(Exception ex) {
						ex.printStackTrace();
					}
					// ly is reset for each column in the inner loop header, while lx counts
					// columns across the whole pass.
					++ly;
				}
				++lx;
			}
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
			
			drawDotMatrix();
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
		// Restored values are painted by the next drawDotMatrix, such as the one onDraw runs when
		// it creates the bitmap.
		super.onRestoreInstanceState(ss.getSuperState());
		
		mResX = ss.resX;
		mResY = ss.resY;
		mMatrixValue = ss.matrixValue;
		mColor = ss.color;
	}
	
	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		
		ss.resX = mResX;
		ss.resY = mResY;
		ss.matrixValue = mMatrixValue;
		ss.color = mColor;
		return ss;
	}
	
	static class SavedState extends BaseSavedState {

		int resX;
		int resY;
		int[] matrixValue;
		int color;
		
		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			// Fields must be read in the same order writeToParcel writes them.
			resX = in.readInt();
			resY = in.readInt();
			matrixValue = in.createIntArray();
			color = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(resX);
			out.writeInt(resY);
			out.writeIntArray(matrixValue);
			out.writeInt(color);
		}

		public final static Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
	
	/**
	 * Unlike setDotMatrixValue, every colour is taken as given, including 0.
	 */
	public void setColor(int color) {
		mColor = color;
		
		drawDotMatrix();
		invalidate();
	}
	
	public void setDotMatrixValue(int resX, int resY, int[] _matrix_value) {
		// A resolution of zero or less keeps the current value.
		if(resX > 0)
			mResX = resX;
		
		if(resY > 0)
			mResY = resY;
		
		// The caller's array is kept by reference, not copied, so later changes to it appear at
		// the next redraw.
		mMatrixValue = _matrix_value;
		
		drawDotMatrix();
		invalidate();
	}
}
