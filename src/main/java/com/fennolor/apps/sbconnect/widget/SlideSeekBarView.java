package com.fennolor.apps.sbconnect.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.fennolor.apps.sbconnect.Log;
import com.fennolor.apps.sbconnect.R;
import com.fennolor.apps.sbconnect.Utils;

public class SlideSeekBarView extends View {
	
	private static final String TAG = "SBConnect.SlideSeekBarView";
	
	// Delay before a touch inside a scrolling container counts as a press.
	private static int TAP_TIMEOUT = 60;
	
	protected float mTouchDownX = -1;
	protected float mTouchDownY = -1;
	protected boolean mIsTouchDown = false;
	protected boolean mIsDragging = false;
	protected int mScaledTouchSlop;
	
	private int mWidth = 320;
	private int mHeight = 320;
	
	/* padding around the seekbar */
	private float mPadding = 4.0f;
	
	/* stroke width for the bar */
	private float mStrokeWidth = 12.0f;
	private float mLineWidth = 2.0f;
	
	private Bitmap mBitmap = null;
	private Canvas mCanvas = null;
	private Paint mBitmapPaint = null;
	private Paint mPaint = null;
	
	private NinePatch mBarBg9 = null;
	private Bitmap mCtrlPoint = null;
	
	private int mValue = 0;
	private int mMinValue = 0;
	private int mMaxValue = 100;
	
	private int mColor = 0xFF00DD00;
	private int mSecondaryColor = 0xFF00DD00;
	
	/* Seekbar change listener */
	private OnSeekBarChangeListener mOnSeekBarChangeListener = null;
	
	public SlideSeekBarView(Context context) {
		this(context, null);
	}
	
	public SlideSeekBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SlideSeekBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// The display metrics are shared and set once here, before the dp conversions below.
		if (Utils.displayMetrics == null) {
			Utils.displayMetrics = getResources().getDisplayMetrics();
		}

		mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		
		// Convert to pixels from density-independents.
		mPadding = Utils.dpToPx(mPadding);
		mStrokeWidth = Utils.dpToPx(mStrokeWidth);
		mLineWidth = Utils.dpToPx(mLineWidth);
		
		// The first styleable attribute overrides the stroke width.
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.SlideSeekBarView);
		// Index 0 of the styleable array is the stroke width. If it is not set, the dp-converted
		// default is kept.
		mStrokeWidth = typedArray.getDimensionPixelSize(
											0,
											(int)mStrokeWidth);
		typedArray.recycle();
		
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		
		// Prepare paint for to create bitmap.
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(mColor);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(mStrokeWidth);
		
		// Load control point.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = false;
        try {
        	// If decoding fails, the control point stays null and is simply not drawn.
        	mCtrlPoint = BitmapFactory.decodeResource(getResources(), 
						        		R.drawable.zii_sbxc_adjustment_bar_control_point,
						        		options);

        } catch(OutOfMemoryError e) {
        	Log.e(TAG, "[decodeResource] OutOfMemoryError.");
        } catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Try to claim the drag event.
	 */
	private void attemptClaimDrag() {
		ViewParent parent = getParent();
		if (parent != null) {
			// This stops ancestor views from taking the gesture as a scroll once this bar owns it.
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}
	
	/**
	 * Check if the seek bar is touched.
	 * 
	 * @param x x-position in pixels related to the view.
	 * @param y y-position in pixels related to the view.
	 * @return true means the seek bar is touched; otherwise, false.
	 */
	protected boolean isTouchingSeekBar(float x, float y) {
		// The bounds are inclusive of the view edges and ignore padding.
		if ((x < 0) || (x > mWidth) ||
			(y < 0) || (y > mHeight)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Check if any parent view group delays the pressed state of its children.
	 */
	public boolean isInScrollingContainer() {
		boolean isInScrollingContainer = false;
		// Every ancestor is checked until the first one that is not a ViewGroup.
		for(ViewParent p=getParent(); p!=null && p instanceof ViewGroup; p=p.getParent()) {
			if (((ViewGroup) p).shouldDelayChildPressedState()) {
				isInScrollingContainer = true;
				break;
			}
		}
		return isInScrollingContainer;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Create bitmap.
		if (mBitmap == null) {
			// The size is captured when the bitmap is created and reused by every later draw and
			// touch mapping, until onSizeChanged drops the bitmap.
			mWidth = getWidth();
			mHeight = getHeight();
			if ((mWidth <= 0) ||
				(mHeight <= 0)) {
				// With zero size there is nothing to draw, and the bitmap stays null so a later
				// draw tries again.
				return;
			}
			
			mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
			if (mBitmap != null) {
				mCanvas = new Canvas(mBitmap);
			}

			// Draw seek bar into bitmap.
			drawSeekBar();
		}
		
		// Draw bitmap.
		if (mBitmap != null) {
			canvas.save();
			canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
			canvas.restore();
		}
	}
	
	protected Runnable mTouchDownRunnable = new Runnable() {
	    @Override
	    public void run() {
			// The press is registered, the parent is claimed and the touched highlight is drawn,
			// all before listeners are told.
			mIsTouchDown = true;
			attemptClaimDrag();
			drawSeekBar();
			invalidate();
			
			// Notify caller.
			if (mOnSeekBarChangeListener != null) {
				mOnSeekBarChangeListener.onTouchDown(SlideSeekBarView.this);
			}
	    }
	};
	
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	float x = event.getX();
    	float y = event.getY();
    	
    	switch (event.getAction()) {
    	case MotionEvent.ACTION_DOWN:
    		// A press still pending from an earlier delayed down must not fire for this new
    		// gesture.
    		removeCallbacks(mTouchDownRunnable);
    		// If the previous gesture never ended cleanly, onTouchUp is sent first so listeners
    		// always see paired down and up calls.
    		if (mIsTouchDown) {
				mTouchDownX = -1;
				mTouchDownY = -1;
    			mIsTouchDown = false;
    			drawSeekBar();
    			invalidate();
    			
    			// Notify caller.
    			if (mOnSeekBarChangeListener != null) {
    				mOnSeekBarChangeListener.onTouchUp(this);
    			}
    		}
    		if (isTouchingSeekBar(x, y)) {
		        // Inside a scrolling container the press is delayed by TAP_TIMEOUT, so a gesture
		        // that turns into a scroll before then never marks the bar as touched.
		        if (isInScrollingContainer()) {
		        	mTouchDownX = event.getX();
		        	mTouchDownY = event.getY();
		            postDelayed(mTouchDownRunnable, TAP_TIMEOUT);
		        } else {
		           	mTouchDownX = event.getX();
		           	mTouchDownY = event.getY();
		            mTouchDownRunnable.run();
		        }
    		}
    		break;
    	case MotionEvent.ACTION_MOVE:
    		if (mIsDragging) {
    			trackTouchEvent(event);
    		} else if (mIsTouchDown &&
    					(Math.abs(x - mTouchDownX) > mScaledTouchSlop)) {
	    		setPressed(true);
	    		onStartTrackingTouch();
	        	trackTouchEvent(event);
				
	        	attemptClaimDrag();
	        }
    		break;
    	case MotionEvent.ACTION_CANCEL:
    		// Tracking is stopped before touch-up is reported, so a cancelled drag gives the
    		// listener the same order of calls as a normal release.
    		if (mIsDragging) {
    			onStopTrackingTouch();
        		setPressed(false);
    		}
    		
    		removeCallbacks(mTouchDownRunnable);
    		if (mIsTouchDown) {
				mTouchDownX = -1;
				mTouchDownY = -1;
    			mIsTouchDown = false;
    			drawSeekBar();
    			invalidate();
    			
    			// Notify caller.
    			if (mOnSeekBarChangeListener != null) {
    				mOnSeekBarChangeListener.onTouchUp(this);
    			}
    		}
    		break;
    	case MotionEvent.ACTION_UP:
    		if (mIsDragging) {
	    		trackTouchEvent(event);
    			onStopTrackingTouch();
	    		setPressed(false);
    		} else {
    			// A touch-up event that was not in the handle caused the position to change.
    			if (isTouchingSeekBar(x, y)) {
    				if (!mIsTouchDown) {
    					mIsTouchDown = true;
	        			
	        			// Notify caller.
	        			if (mOnSeekBarChangeListener != null) {
	        				mOnSeekBarChangeListener.onTouchDown(this);
	        			}
    				}
		        	onStartTrackingTouch();
		        	trackTouchEvent(event);
		        	onStopTrackingTouch();
    			}
    		}

    		// Any delayed press still pending is cancelled so it cannot fire after the finger
    		// lifts.
    		removeCallbacks(mTouchDownRunnable);
    		if (mIsTouchDown) {
				mTouchDownX = -1;
				mTouchDownY = -1;
    			mIsTouchDown = false;
    			drawSeekBar();
    			invalidate();
    			
    			// Notify caller.
    			if (mOnSeekBarChangeListener != null) {
    				mOnSeekBarChangeListener.onTouchUp(this);
    			}
    		}
    		break;
    	}
    	
    	// Return true to indicate that the touch event is well handled.
        return true;
    }
    
    void onStartTrackingTouch() {
        // mIsDragging decides whether later moves and the final up go through trackTouchEvent.
        mIsDragging = true;
        if (mOnSeekBarChangeListener != null) {
        	mOnSeekBarChangeListener.onStartTrackingTouch(this);
        }
    }

    void onStopTrackingTouch() {
        mIsDragging = false;
        if (mOnSeekBarChangeListener != null) {
        	mOnSeekBarChangeListener.onStopTrackingTouch(this);
        }
    }
    
    protected void trackTouchEvent(MotionEvent event) {
    	float x = event.getX();
    	event.getY();
    	
    	// Before the first draw sets mWidth from the layout, its initial value is used.
    	if (mWidth > 0) {
			if (mMinValue < 0) { // The seekbar has 2 directions; left and right.
				int left = getPaddingLeft() + (int)mPadding;
				int right = mWidth - getPaddingRight() - (int)mPadding;
				int middle = left + (right - left) / 2;
				// Symmetric mode maps the distance from the middle onto [-max, max], using half
				// the track as full scale. Example: left 10, right 310 gives middle 160; x = 235
				// gives (75 / 150) * 100 = 50, and x = 85 gives -50. Touches past either end give
				// values beyond max, which setProgress clamps.
				setProgress((int)(((x - middle) / (right - middle)) * (mMaxValue + 0)));
			} else { // The seekbar has 1 direction; left.
				
				int left = getPaddingLeft() + (int)mPadding;
				int right = mWidth - getPaddingRight() - (int)mPadding;
				
				// One-direction mode scales the touch across the whole track onto (max - min).
				// Example: left 10, right 310, x = 160 gives (150 / 300) * 100 = 50. The result is
				// not shifted by mMinValue, so this matches the range only while the minimum is 0.
				// Touches left of the track go negative and are clamped by setProgress.
				setProgress((int)(((x - left) / (right - left)) * (mMaxValue - mMinValue)));
			}
			
			drawSeekBar();
			invalidate();
			
			// Notify caller.
			if (mOnSeekBarChangeListener != null) {
				mOnSeekBarChangeListener.onProgressChanged(this, mValue, true);
			}
    	}
    }
    
	/**
	 * Set value for the seek bar.
	 * 
	 * @param value seek bar value; valid value is within [0, mMaxValue] or [-mMaxValue, mMaxValue],
	 * 			and the default value is 0.
	 */
	public void setProgress(int value) {
		mValue = value;
		// The value is always clamped to [mMinValue, mMaxValue], both from user touches and from
		// callers.
		if (mValue < mMinValue) {
			mValue = mMinValue;
		} else if (mValue > mMaxValue) {
			mValue = mMaxValue;
		}
		drawSeekBar();
		invalidate();
	}
	
	/**
	 * Set max value for the seek bar.
	 * 
	 * @param value max value; default value is 100.
	 * @param isSymmetric true means symmetric minimum value; otherwise, 0.
	 */
	public void setMaxValue(int value, boolean isSymmetric) {
		mMaxValue = value;
		// Symmetric mode sets the range to [-value, value]. The current value is not re-clamped to
		// the new range.
		mMinValue = isSymmetric ? -mMaxValue : 0;
		
		drawSeekBar();
		invalidate();
	}
	
	/**
	 * Set control point for the seek bar.
	 * 
	 * @param resId resource Id for control point image.
	 */
	public void setCtrlPointResource(int resId) {	
		// Load control point.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = false;
        try {
        	// If decoding fails, the previous control point bitmap is kept.
        	mCtrlPoint = BitmapFactory.decodeResource(getResources(), resId, options);

        } catch(OutOfMemoryError e) {
        	Log.e(TAG, "[decodeResource] OutOfMemoryError.");
        } catch (Exception e) {
			e.printStackTrace();
		}
		
		drawSeekBar();
		invalidate();
	}
	
	/**
	 * Set primary color for the seek bar.
	 * 
	 * @param color seek bar color in format 0xAARRGGBB.
	 */
	public void setColor(int color) {
		mColor = color;
		drawSeekBar();
		invalidate();
	}
	
	/**
	 * Set secondary color for the seek bar.
	 * 
	 * @param color secondary color in format 0xAARRGGBB.
	 */
	public void setSecondaryColor(int color) {
		mSecondaryColor = color;
		drawSeekBar();
		invalidate();
	}
	
	/**
	 * Set on value changed listener.
	 * 
	 * @param listener on-change listener.
	 */
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		mOnSeekBarChangeListener = listener;
	}
	
	public void clearScreen() {
		if (mCanvas != null) {
			// This clears only the offscreen bitmap. The screen changes after the next invalidate.
			mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}
	}
	
	/**
	 * Draw seek bar into bitmap.
	 */
	protected void drawSeekBar() {
    	// Until the first draw has created the bitmap, setters only record state and nothing is
    	// drawn.
    	if ((mCanvas == null) || (mBitmap == null)) {
    		return;
    	}
    	
    	// Clear for redraw.
    	mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    	// The previous pass ends with the paint in FILL style for the secondary strip, so the
    	// stroke settings are restored before drawing lines.
    	mPaint.setAntiAlias(true);
    	mPaint.setStyle(Paint.Style.STROKE);
    	mPaint.setStrokeJoin(Paint.Join.ROUND);
    	mPaint.setStrokeCap(Paint.Cap.BUTT);

    	int barHeight = mHeight - getPaddingTop() - getPaddingBottom();
    	int l = getPaddingLeft();
    	int t = getPaddingTop();
    	int r = mWidth - getPaddingRight();
    	int b = mHeight - getPaddingBottom();
		mPaint.setColor(0x55888888);
    	mPaint.setStrokeWidth(barHeight);
    	// The nine-patch background is stretched over the whole padded rect. Otherwise a
    	// translucent line is drawn along the track.
    	if (mBarBg9 != null) {
        	Rect rect = new Rect(l, t, r, b);
        	mBarBg9.draw(mCanvas, rect);
    	} else {
			int strokeWidth = (int)mStrokeWidth;
			int startX = getPaddingLeft() + (int)mPadding;
			int centerY = getPaddingTop() + strokeWidth / 2 + (int)mPadding;
			int endX = mWidth - getPaddingRight() - (int)mPadding;
			
			mPaint.setColor(0x33787979);
			mPaint.setStrokeWidth(strokeWidth);
        	mCanvas.drawLine(startX, centerY, endX, centerY, mPaint);
    	}
    	
    	// While the bar is touched, a faint overlay is drawn over the whole track.
    	if (mIsTouchDown) {
    		int strokeWidth = (int)mStrokeWidth;
			int startX = getPaddingLeft() + (int)mPadding;
			int centerY = getPaddingTop() + strokeWidth / 2 + (int)mPadding;
			int endX = mWidth - getPaddingRight() - (int)mPadding;
			
			mPaint.setColor(0x11C0E9F8);
			mPaint.setStrokeWidth(strokeWidth);
        	mCanvas.drawLine(startX, centerY, endX, centerY, mPaint);
    	}
    	
		if (mMinValue < 0) {
			// Draw progress starting from the middle of the bar.
			int strokeWidth = (int)mStrokeWidth;
			int startX = getPaddingLeft() + (int)mPadding;
			int centerY = getPaddingTop() + strokeWidth / 2 + (int)mPadding;
			int endX = mWidth - getPaddingRight() - (int)mPadding;
			int middleX = startX + (endX - startX) / 2;
			
			// This is the inverse of the symmetric touch mapping. Example: middle 160, end 310,
			// value -50 and max 100 give 160 + (-0.5 * 150) = 85. Clamping keeps the fill and the
			// control point on the track.
			float xPos = middleX + ((float)mValue / (mMaxValue + 0)) * (endX - middleX);
			if (xPos < startX) {
				xPos = startX;
			} else if (xPos > endX) {
				xPos = endX;
			}
			
			mPaint.setColor(mColor);
			mPaint.setStrokeWidth(strokeWidth);
        	mCanvas.drawLine(middleX, centerY, (int)xPos, centerY, mPaint);
        	
        	// The secondary strip is a quarter of the stroke, rounded to nearest. A 12 px stroke
        	// gives 3.5, so the strip is 3 px. barTop puts it flush with the bottom edge of the
        	// stroke.
        	int lastProgressWidth = (int)((mStrokeWidth / 4f) + 0.5f);
        	int barTop = getPaddingTop() + (int)mStrokeWidth - lastProgressWidth;
        	barTop = (int)mPadding + barTop;
        	mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(mSecondaryColor);
			mPaint.setStrokeWidth(lastProgressWidth);
        	mCanvas.drawRect(middleX, barTop, (int)xPos, barTop + lastProgressWidth, mPaint);
    		
        	// Draw the origin marker.
        	strokeWidth = (int)mStrokeWidth;
			centerY = getPaddingTop() + strokeWidth / 2 + (int)mPadding;
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(0xFFFFFFFF);
			mPaint.setStrokeWidth(strokeWidth);
        	// The white origin marker is mLineWidth wide and centred on the zero point.
        	mCanvas.drawLine(middleX - mLineWidth / 2, centerY, 
					middleX + mLineWidth / 2, centerY, mPaint);

			// Draw control point.
			if (mCtrlPoint != null) {
				// The control point hangs below the bar. Its top sits at the bottom padding edge
				// and it is centred horizontally on xPos.
				centerY = mHeight - getPaddingBottom();
	        	mCanvas.drawBitmap(mCtrlPoint, xPos - mCtrlPoint.getWidth() / 2, centerY, null);
			}
		} else {
			// Draw progress starting from the left of the bar.
			int strokeWidth = (int)mStrokeWidth;
			int startX = getPaddingLeft() + (int)mPadding;
			int centerY = getPaddingTop() + strokeWidth / 2 + (int)mPadding;
			int endX = mWidth - getPaddingRight() - (int)mPadding;
			
			// This is the inverse of the one-direction touch mapping. Example: start 10, end 310,
			// value 25 with range 100 gives 10 + 0.25 * 300 = 85.
			float xPos = startX + ((float)mValue / (mMaxValue - mMinValue)) * (endX - startX);
			if (xPos < startX) {
				xPos = startX;
			} else if (xPos > endX) {
				xPos = endX;
			}
			
			mPaint.setColor(mColor);
			mPaint.setStrokeWidth(strokeWidth);
        	mCanvas.drawLine(startX, centerY, (int)xPos, centerY, mPaint);
        	
        	int lastProgressWidth = (int)((mStrokeWidth / 4f) + 0.5f);
        	int barTop = getPaddingTop() + (int)mStrokeWidth - lastProgressWidth;
        	barTop = (int)mPadding + barTop;
        	mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(mSecondaryColor);
			mPaint.setStrokeWidth(lastProgressWidth);
        	mCanvas.drawRect(startX, barTop, (int)xPos, barTop + lastProgressWidth, mPaint);
    		
        	// Draw the origin marker.
        	strokeWidth = (int)mStrokeWidth;
			centerY = getPaddingTop() + strokeWidth / 2 + (int)mPadding;
			
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(0xFFFFFFFF);
			mPaint.setStrokeWidth(strokeWidth);
        	mCanvas.drawLine(startX - mLineWidth / 2, centerY, 
					startX + mLineWidth / 2, centerY, mPaint);

			// Draw control point.
			if (mCtrlPoint != null) {
				centerY = mHeight - getPaddingBottom();
	        	mCanvas.drawBitmap(mCtrlPoint, xPos - mCtrlPoint.getWidth() / 2, centerY, null);
			}
		}
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Only the fields are restored here. They are drawn the next time drawSeekBar runs.
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		
		mValue = ss.value;
		mMinValue = ss.minValue;
		mMaxValue = ss.maxValue;
		mColor = ss.color;
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		
		ss.value = mValue;
		ss.minValue = mMinValue;
		ss.maxValue = mMaxValue;
		ss.color = mColor;
		
		return ss;
	}
	
    /**
     * Saved state holding the value, range and color of the seek bar.
     */
	static class SavedState extends BaseSavedState {
		int value;
		int minValue;
		int maxValue;
		int color;

		/**
		 * The read order must match the write order in writeToParcel.
		 */
		private SavedState(Parcel in) {
			super(in);
			value = in.readInt();
			minValue = in.readInt();
			maxValue = in.readInt();
			color = in.readInt();
		}

		SavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(value);
			dest.writeInt(minValue);
			dest.writeInt(maxValue);
			dest.writeInt(color);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.debug(TAG, "[onSizeChanged] w = " + w + ", h = " + h);
		// Dropping the bitmap makes the next onDraw recreate it at the new size and re-read the
		// width and height.
		mBitmap = null;
		invalidate();
	}

    /**
     * Listener interface for SeekBar to notify callers of particular changes.
     */
    public interface OnSeekBarChangeListener {
    	/**
    	 * Notification that the progress level has changed. Clients can use the fromUser parameter
         * to distinguish user-initiated changes from those that occurred programmatically.
         *
    	 * @param seekBar The SeekBar whose progress has changed
         * @param progress The current progress level. This will be in the range [0..max] or
         *        [-max..max] where max was set by #setMaxValue(int, boolean). (The default value
         *        for max is 100.)
    	 * @param fromUser True if the progress change was initiated by the user.
    	 */
        void onProgressChanged(View seekBar, int progress, boolean fromUser);
    	
    	/**
    	 * Notification that the seek bar is touched.
    	 * 
    	 * @param seekBar The SlideSeekBarView for which is touched.
    	 */
    	void onTouchDown(View seekBar);
    	
    	/**
    	 * Notification that the seek bar is released.
    	 * 
    	 * @param seekBar The SlideSeekBarView for which is released.
    	 */
    	void onTouchUp(View seekBar);
    	
        /**
    	 * Notification that the user has started a touch gesture. Clients may want to use this to
    	 * disable advancing the seek bar.
    	 *
    	 * @param seekBar The SeekBar in which the touch gesture began
    	 */
        void onStartTrackingTouch(View seekBar);

        /**
    	 * Notification that the user has finished a touch gesture. Clients may want to use this to
    	 * enable advancing the seekBar.
    	 *
    	 * @param seekBar The SeekBar in which the touch gesture began
    	 */
        void onStopTrackingTouch(View seekBar);
    }
}
