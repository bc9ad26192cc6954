/*
 * Draws a circular seek bar into an off-screen square bitmap and turns touches on its ring into a
 * value between mMinValue and mMaxValue. After each size change, onDraw builds the bitmap and
 * scales the images. drawSeekBar repaints the bitmap whenever state changes, and onDraw copies it
 * to the screen. onTouchEvent turns finger positions into angles through calculateAngle and
 * normalizePositive, then trackTouchEvent maps the angle to a value and reports it to the
 * OnSeekBarChangeListener. A Handler-posted runnable steps a PhotoOverScroller to animate
 * mSnapValue, which is what gets drawn while no drag is in progress, and value, range and color
 * survive recreation through SavedState.
 */
package com.fennolor.apps.sbconnect.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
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

/**
 * Value angles run clockwise from the bottom of the dial: straight below the center is 0, left is
 * 90, above is 180 and right is 270. This matches the canvas arc start of 90 used when drawing.
 */
public class DialSeekBarView extends View {

    private static final String TAG = "SBConnect.DialSeekBarView";

    /**
     * Static and not final, so changing it switches every instance between the 300-degree arc with
     * a gap at the bottom and the full circle.
     */
    protected static boolean USE_ARC_DIAL = true;
    /**
     * When true, trackTouchEvent pins the value at an end instead of letting a drag across the
     * bottom jump from full to empty or back.
     */
    private static boolean ENABLE_VALUE_BOUND = true;

    // Angle threshold for detecting a wrap-around past the start line.
    private static int BOUND_THRESHOLD = 30;

    // Touch angle upper and lower bound.
    private static int MIN_ANGLE = 0;
    /**
     * A drag pinned at this far end reports 360, which maps to the top of the range.
     */
    private static int MAX_ANGLE = 360;

    // Dead zone around the start line.
    private static int MIN_TOUCH_ANGLE = 30;
    /**
     * isTouchingStartLine treats angles below 30 or above 330, a 60-degree wedge centred on the
     * bottom, as the start line, where taps are ignored and drags do not begin.
     */
    private static int MAX_TOUCH_ANGLE = 330;

    private static final float MATH_PI = 3.1415927F;
    private static final float MATH_HALF_PI = 1.5707964F;
    /**
     * Degrees per radian, used to convert the result of calculateAngle.
     */
    private static final float RADIAN_TO_DEGREE = 57.295776F;

    // Threshold for delaying the onTouchDown() callback in milliseconds.
    private static int TAP_TIMEOUT = 60;

    /**
     * -1 means no touch-down position is held; set on ACTION_DOWN and compared with later moves
     * against the touch slop.
     */
    protected float mTouchDownX = -1;
    protected float mTouchDownY = -1;
    /**
     * True between the touch-down callback and the matching onTouchUp; it also turns on the shine
     * in drawSeekBar.
     */
    protected boolean mIsTouchDown = false;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while set, drawSeekBar draws
     * mValue rather than mSnapValue.
     */
    protected boolean mIsDragging = false;
    /**
     * Last angle accepted by trackTouchEvent in this gesture, or -1 before the first one; the
     * wrap-around checks and animateSnap read it.
     */
    protected int mTouchAngle = -1;
    /**
     * Turns false once a drag crosses the start line and is passed to onProgressChanged; reset to
     * true whenever a touch ends.
     */
    protected boolean mIsFirstRound = true;

    /**
     * Side of the square drawing area; onDraw overwrites both with the smaller of the view's width
     * and height, so these defaults only matter to hit tests before the first draw.
     */
    protected int mWidth = 320;
    protected int mHeight = 320;

    /**
     * Given in dp here and converted to pixels in the constructor, as mStrokeWidth and mLineWidth
     * are.
     */
    protected float mPadding = 4;

    // All view size parameters are in pixels.
    protected float mStrokeWidth = 26;

    private float mLineWidth = 2;

    /**
     * Off-screen image of the whole dial; null until onDraw sizes it, and null again after
     * onSizeChanged, which forces a rebuild.
     */
    protected Bitmap mBitmap = null;
    protected Canvas mCanvas = null;
    private Paint mBitmapPaint = null;
    protected Paint mPaint = null;

    /**
     * When null, drawSeekBar draws a gray arc or ring as the track instead.
     */
    private NinePatch mBarBg9 = null;

    private Bitmap mCtrlPoint = null;
    private Bitmap mStartLine = null;

    /**
     * mValue follows the finger during a drag; mSnapValue is what drawSeekBar shows otherwise and
     * is the quantity animateSnap moves.
     */
    private int mValue = 0;
    private int mMinValue = 0;
    private int mMaxValue = 100;
    private int mSnapValue = 0; // Used for animation.

    private int mColor = 0xFF00DD00;

    protected boolean mIsPicker = false;

    // Handler for posting the snap animation.
    private Handler mHandler = new Handler();
    /**
     * Produces the intermediate positions for the snap animation that mSnapAnimRunnable steps
     * through.
     */
    private PhotoOverScroller mScroller = null;
    private OnSeekBarChangeListener mOnSeekBarChangeListener = null;
    /**
     * Current step of the snap animation; it reposts itself through mHandler until the scroller
     * finishes, then clears this field.
     */
    private Runnable mSnapAnimRunnable = null;

    // Runnable for executing the OnTouchDown callback.
    protected Runnable mTouchDownRunnable = new Runnable() {
        // Marks the touch as down, keeps a scrolling parent from taking the gesture, redraws with
        // the shine and reports onTouchDown; ACTION_DOWN runs it at once or after TAP_TIMEOUT.
        public void run() {
            mIsTouchDown = true;

            attemptClaimDrag();
            drawSeekBar();
            invalidate();

            if (mOnSeekBarChangeListener != null) {
                mOnSeekBarChangeListener.onTouchDown(DialSeekBarView.this);
            }
        }
    };
    /**
     * Distance a finger must move from the touch-down point before a move starts a drag.
     */
    protected int mScaledTouchSlop;

    public DialSeekBarView(Context context) {
        this(context, null);
    }

    public DialSeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialSeekBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Set once, only if no earlier code has set it.
        if (Utils.displayMetrics == null) {
            Utils.displayMetrics = getResources().getDisplayMetrics();
        }

        mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // The field initializers are in dp; these turn them into pixels for this display.
        mPadding = Utils.dpToPx(mPadding);
        mStrokeWidth = Utils.dpToPx(mStrokeWidth);
        mLineWidth = Utils.dpToPx(mLineWidth);

        TypedArray dialArray = context.obtainStyledAttributes(attrs, R.styleable.DialSeekBarView);
        // The first attribute of the DialSeekBarView styleable can override the stroke width;
        // without it the converted 26 dp default stays.
        mStrokeWidth = (float) dialArray.getDimensionPixelSize(0, (int) mStrokeWidth);
        dialArray.recycle();

        // Setup paint for bitmaps.
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);

        // Setup paint for drawing.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(mColor);
        mPaint.setStyle(Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mStrokeWidth);

        // Setup the decode options for the control point and start line images.
        BitmapFactory.Options ctrlPointOpts = new BitmapFactory.Options();
        // Decoded as 32-bit with alpha so the rotated control point and start line keep their
        // transparency.
        ctrlPointOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        ctrlPointOpts.inDither = false;

        // A failed decode is logged and leaves the field null, and drawSeekBar then skips that
        // image.
        try {
            mCtrlPoint = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.zii_sbxc_dial_control_point, ctrlPointOpts);
        } catch (java.lang.OutOfMemoryError e) {
            Log.e(TAG, "[decodeResource] OutOfMemoryError.");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mStartLine = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.zii_sbxc_dial_a_value_0, ctrlPointOpts);
        } catch (java.lang.OutOfMemoryError e) {
            Log.e(TAG, "[decodeResource] OutOfMemoryError.");
        } catch (Exception e) {
            e.printStackTrace();
        }

        mScroller = new PhotoOverScroller(context);
    }

    /**
     * Returns the touch direction in radians, measured counterclockwise from the positive x axis
     * with y pointing up, in the range -pi to pi. A touch to the right gives 0, straight above
     * gives pi/2 and to the left gives -pi.
     */
    private float calculateAngle(MotionEvent ev) {
        int centerX = mWidth / 2;
        int centerY = mHeight / 2;

        float sensedX = ev.getX() - centerX;
        // Vertical is pointing up.
        float sensedY = centerY - ev.getY();
        float angle = 0;

        // atan cannot take a zero x, so straight up or down is set directly.
        if (sensedX == 0) { // Vertical
            angle = (sensedY >= 0) ? MATH_HALF_PI : -MATH_HALF_PI;
        } else {
            angle = (float) Math.atan(sensedY / sensedX);
        }

        // Map the atan result onto the full circle when x is negative.
        if (angle >= 0 && sensedX < 0) {
            // atan only covers -pi/2 to pi/2. Up-left (-1, 1) gives atan -pi/4, and adding pi
            // makes 3pi/4; down-left (-1, -1) gives pi/4, and subtracting pi makes -3pi/4.
            angle = angle - MATH_PI;
        } else if (angle < 0 && sensedX < 0) {
            angle = angle + MATH_PI;
        }

        return angle;
    }

    /**
     * Starts the scroller at the current value, or at the value under the finger when a drag angle
     * is known, then runs the first step at once. Each step writes the scroller position through
     * setProgress without animation and reposts itself while the scroller reports more.
     */
    private void animateSnap(final float snapValue) {
        float curValue = mValue;
        float newValue = snapValue;

        // If currently dragging, finger is touching, then set current value
        // based on touch angle.
        if (mTouchAngle >= 0) {
            // Maps the last touch angle to a value, e.g. 90 degrees on a 0 to 100 range gives 25.
            curValue = mTouchAngle / 360.0f * (mMaxValue - mMinValue);
        }

        // Set animation duration based on the distance to the new value.
        int maxDuration = 1000;
        // Minimum duration.
        int minDuration = 150;
        // Maximum duration.
        int channelDuration = 500;
        // Duration scales with the share of the range covered, then is held between 150 and 500
        // ms. On a 0 to 100 range, 20 to 80 gives 600 and becomes 500, while 20 to 25 gives 50 and
        // becomes 150.
        float duration = (Math.abs(newValue - curValue) * maxDuration) / (mMaxValue - mMinValue);
        if (duration < minDuration) {
            duration = minDuration;
        } else if (duration > channelDuration) {
            duration = channelDuration;
        }

        // Only the x axis is used, carrying the value as a scroll position.
        mScroller.startScroll((int) curValue, 0, (int) ((int) (newValue - curValue)), 0,
                (int) duration, 3);

        // Drops any step still posted from an earlier animation before the runnable is replaced.
        stopSnap();

        mSnapAnimRunnable = new Runnable() {
            public void run() {
                PhotoOverScroller s = mScroller;
                boolean more = s.computeScrollOffset();
                float x = s.getCurrX();
                // Once the scroller is done the exact target is used, so the last frame lands on
                // snapValue, which setProgress then clamps.
                int newVal = (int) (more ? x : snapValue);
                setProgress(mValue, newVal, false);

                if (more) {
                    // Removes any copy already queued so at most one step stays pending.
                    stopSnap();
                    if (mSnapAnimRunnable != null) {
                        mHandler.post(mSnapAnimRunnable);
                    }
                } else {
                    mSnapAnimRunnable = null;
                }
            }
        };

        if (mSnapAnimRunnable != null) {
            mSnapAnimRunnable.run();
        }
    }

    /**
     * Stops the parent from intercepting further events, so a scrolling container does not take
     * over a circular drag.
     */
    private void attemptClaimDrag() {
        ViewParent p = getParent();
        if (p != null) {
            p.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Shifts an angle in degrees by whole turns into [0, 360). -30 gives times -1 and 330; 400
     * gives times 1 and 40; exactly 360 or -360 reaches 360 and is folded to 0.
     */
    public static float normalizePositive(float angle) {
        float normalized = angle;
        if (angle != 0) {
            float div360 = angle / 360.0f;

            // Normalize the float so that it is in the range of [0, 360).
            int times = 0;
            if (angle < 0) {
                // Subtracting one before truncating toward zero rounds down, so negative angles
                // end above zero.
                times = (int) (div360 - 1);
            } else if (angle > 360) {
                times = (int) div360;
            }
            normalized = angle - times * 360.0f;
            if (normalized == 360) {
                normalized = 0;
            }
        }

        return normalized;
    }

    /**
     * Cancels the pending animation step, which halts the snap animation since each step only
     * continues by reposting.
     */
    private void stopSnap() {
        if (mHandler != null && mSnapAnimRunnable != null) {
            mHandler.removeCallbacks(mSnapAnimRunnable);
        }
    }

    /**
     * Clears only the off-screen bitmap and does not invalidate, so the screen changes at the next
     * draw.
     */
    public void clearScreen() {
        if (mCanvas != null) {
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
    }

    /**
     * Repaints the whole dial into mBitmap in order: the background track, the shine while
     * touched, the progress arc, the start line image and the rotated control point. Does nothing
     * until onDraw has created the bitmap, and callers invalidate afterwards to show the result.
     */
    protected void drawSeekBar() {
        if (mCanvas != null && mBitmap != null) {
            // First clear whatever was drawn previously.
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
            mPaint.setFilterBitmap(true);
            mPaint.setStyle(Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            // Reset on each call because the constructor sets round caps; butt caps end the arc
            // exactly at its angles.
            mPaint.setStrokeCap(Paint.Cap.BUTT);
            mPaint.setStrokeWidth(mStrokeWidth);

            int payoutHeight = mHeight - getPaddingTop() - getPaddingBottom();

            int x0 = getPaddingLeft();
            int y0 = getPaddingTop();
            int x1 = mWidth - getPaddingRight();
            int y1 = mHeight - getPaddingBottom();

            // Setup the paint for both bar and progress.
            mPaint.setColor(0x55888888);
            mPaint.setStrokeWidth(payoutHeight);

            // Draw the progress bar background color.
            if (mBarBg9 != null) {
                Rect rect = new Rect(x0, y0, x1, y1);
                mBarBg9.draw(mCanvas, rect);
            } else {
                // Insets the arc by mPadding plus half the stroke so the stroke stays inside the
                // bitmap. On a 320 pixel square with 4 pixels padding, a 26 pixel stroke and no
                // view padding, the rect runs from 17 to 303.
                int x = (int) mPadding + getPaddingLeft() + (int) mStrokeWidth / 2;
                int y = (int) mPadding + getPaddingTop() + (int) mStrokeWidth / 2;
                int w = mWidth - getPaddingRight() - (int) mStrokeWidth / 2 - (int) mPadding;
                int h = mHeight - getPaddingBottom() - (int) mStrokeWidth / 2 - (int) mPadding;

                int strokeWidth = (int) mStrokeWidth;
                RectF rectf = new RectF(x, y, w, h);

                mPaint.setStrokeWidth(strokeWidth);
                mPaint.setStyle(Style.STROKE);
                mPaint.setColor(0x33787979);

                if (USE_ARC_DIAL) {
                    // Starts 30 degrees clockwise past the bottom and sweeps 300, leaving a
                    // 60-degree gap around the start line.
                    mCanvas.drawArc(rectf, 90f + 30f, 330f - 30f, false, mPaint);
                } else {
                    mCanvas.drawArc(rectf, 90f, 360f, false, mPaint);
                }
            }

            // Draw some shine below the dial
            if (mIsTouchDown) {
                GradientDrawable gd = new GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[] { 0x33C0E9F8, 0x00C0E9F8 });

                gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                // A radial gradient of half the width fades from a translucent tint at the center
                // to transparent at the edge of the dial.
                gd.setGradientRadius(mWidth / 2);
                gd.setGradientCenter(0.5f, 0.5f);
                gd.setBounds(0, 0, mWidth, mHeight);
                gd.draw(mCanvas);
            }

            if (USE_ARC_DIAL) {
                // Draw the progress color.
                float progressAngle = (float) (mValue * 360.0f)
                        / (mMaxValue - mMinValue);

                // Outside a drag the snap value is drawn, which is what lets animateSnap move the
                // arc; e.g. 50 of 0 to 100 gives 180 degrees.
                if (!mIsDragging) {
                    progressAngle = (float) (mSnapValue * 360.0f)
                            / (mMaxValue - mMinValue);
                }

                if (progressAngle >= 0) {
                    int x = (int) mPadding + getPaddingLeft() + (int) mStrokeWidth / 2;
                    int y = (int) mPadding + getPaddingTop() + (int) mStrokeWidth / 2;
                    int w = mWidth - getPaddingRight() - (int) mStrokeWidth / 2 - (int) mPadding;
                    int h = mHeight - getPaddingBottom() - (int) mStrokeWidth / 2 - (int) mPadding;

                    int strokeWidth = (int) mStrokeWidth;
                    RectF rectf = new RectF(x, y, w, h);

                    mPaint.setStrokeWidth(strokeWidth);
                    mPaint.setStyle(Style.STROKE);
                    mPaint.setColor(mColor);

                    // The first 30 degrees fall in the gap, so nothing is drawn, and from 330 on
                    // the arc is full. For 180 the sweep is 150 from 120, ending straight above
                    // the center.
                    if (progressAngle <= 30) {
                        // draw nothing
                    } else if (progressAngle >= 330) {
                        mCanvas.drawArc(rectf, 120, 300, false, mPaint);
                    } else {
                        mCanvas.drawArc(rectf, 120, (progressAngle - 30), false, mPaint);
                    }

                    // Draw the starting line.
                    if (mStartLine != null) {
                        // Drawn at the origin because onDraw scaled it to the full square.
                        mCanvas.drawBitmap(mStartLine, 0, 0, null);
                    }

                    // Draw the control point.
                    if (mCtrlPoint != null) {
                        int wt = mCtrlPoint.getWidth();
                        int ht = mCtrlPoint.getHeight();

                        Matrix mtx = new Matrix();
                        // Moving the image center to the origin, rotating, then moving back
                        // rotates the image about its own center, which after scaling is the
                        // dial's center. The angle is held inside the arc's 30 to 330 range.
                        mtx.preTranslate(-wt / 2f, -ht / 2f);
                        if (progressAngle <= 30) {
                            mtx.postRotate(30);
                        } else if (progressAngle >= 330) {
                            mtx.postRotate(330);
                        } else {
                            mtx.postRotate(progressAngle);
                        }
                        mtx.postTranslate(wt / 2f, ht / 2f);

                        mCanvas.drawBitmap(mCtrlPoint, mtx, null);
                    }
                }
            } else {
                // Draw the progress color.
                float progressAngle = (float) (mValue * 360.0f)
                        / (mMaxValue - mMinValue);

                if (!mIsDragging) {
                    progressAngle = (float) (mSnapValue * 360.0f)
                            / (mMaxValue - mMinValue);
                }

                if (progressAngle >= 0) {
                    int x = (int) mPadding + getPaddingLeft() + (int) mStrokeWidth / 2;
                    int y = (int) mPadding + getPaddingTop() + (int) mStrokeWidth / 2;
                    int w = mWidth - getPaddingRight() - (int) mStrokeWidth / 2 - (int) mPadding;
                    int h = mHeight - getPaddingBottom() - (int) mStrokeWidth / 2 - (int) mPadding;

                    int strokeWidth = (int) mStrokeWidth;
                    RectF rectf = new RectF(x, y, w, h);

                    mPaint.setStrokeWidth(strokeWidth);
                    mPaint.setStyle(Style.STROKE);
                    mPaint.setColor(mColor);
                    // In full-circle mode the arc starts at the bottom and sweeps the whole
                    // progress angle, with no gap.
                    mCanvas.drawArc(rectf, 90, progressAngle, false, mPaint);

                    // Draw the starting line.
                    if (mStartLine != null) {
                        mCanvas.drawBitmap(mStartLine, 0, 0, null);
                    }

                    // Draw the control point.
                    if (mCtrlPoint != null) {
                        int wt = mCtrlPoint.getWidth();
                        int ht = mCtrlPoint.getHeight();

                        Matrix mtx = new Matrix();
                        mtx.preTranslate(-wt / 2f, -ht / 2f);
                        // Rotated by the same angle without clamping.
                        mtx.postRotate(progressAngle);
                        mtx.postTranslate(wt / 2f, ht / 2f);

                        mCanvas.drawBitmap(mCtrlPoint, mtx, null);
                    }
                }
            }
        }
    }

    /**
     * Walks up the ViewGroup ancestors and reports true if any of them delays its children's
     * pressed state; onTouchEvent uses this to delay the touch-down callback.
     */
    @Override
    public boolean isInScrollingContainer() {
        ViewParent p = getParent();
        while (p != null && p instanceof ViewGroup) {
            if (((ViewGroup) p).shouldDelayChildPressedState()) {
                return true;
            }
            p = p.getParent();
        }
        return false;
    }

    /**
     * Accepts points inside the square drawing area except a center square whose half size is a
     * tenth of the side. On a 320 pixel square the half size is 32, so points strictly between 128
     * and 192 on both axes are refused.
     */
    protected boolean isTouchingSeekBar(float x, float y) {
        // Ignore touches within a small square around the center of the seek
        // bar.
        int squareSizeHalf = (int) Math.min(mWidth * 0.10f, mHeight * 0.10f);
        int centerX = mWidth / 2;
        int centerY = mHeight / 2;

        if (x > (centerX - squareSizeHalf)
                && x < (centerX + squareSizeHalf)
                && y > (centerY - squareSizeHalf)
                && y < (centerY + squareSizeHalf)) {
            return false;
        }

        if (x < 0 || x > mWidth || y < 0 || y > mHeight) {
            return false;
        }

        return true;
    }

    /**
     * True when the touch is within 30 degrees either side of the bottom, using the same angle
     * conversion as trackTouchEvent.
     */
    protected boolean isTouchingStartLine(MotionEvent ev) {
        float angle = -calculateAngle(ev) * RADIAN_TO_DEGREE;
        // A touch straight below the center gives calculateAngle -pi/2, so 90 - 90 = 0; straight
        // above gives -90 - 90 = -180, which normalizes to 180.
        angle -= 90; // display's 12:00 is zero for angle.
        angle = normalizePositive(angle);
        int touchAngle = (int) angle;

        if (touchAngle < MIN_TOUCH_ANGLE) {
            return true;
        } else if (touchAngle > MAX_TOUCH_ANGLE) {
            return true;
        }

        return false;
    }

    /**
     * On the first draw after a size change it builds the square bitmap and scales the images,
     * then paints; every draw copies the bitmap to the top-left corner of the view.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mBitmap == null) {
            mWidth = getWidth();
            mHeight = getHeight();

            // Make sure width and height is non-zero.
            if (mWidth <= 0 || mHeight <= 0) {
                // Returning leaves mBitmap null, so a later draw tries again once layout has given
                // a size.
                return;
            }

            // Uses the shorter side so the dial is a circle; the rest of the longer side stays
            // empty.
            if (mWidth > mHeight) {
                mWidth = mHeight;
            } else {
                mHeight = mWidth;
            }

            if (mCtrlPoint != null) {
                // Scaled to the full square so drawSeekBar can place it at the origin and rotate
                // it about the center. The scaled copy replaces the field, so a later size change
                // scales that copy again.
                mCtrlPoint = Bitmap.createScaledBitmap(mCtrlPoint, mWidth, mHeight, true);
            }

            if (mStartLine != null) {
                mStartLine = Bitmap.createScaledBitmap(mStartLine, mWidth, mHeight, true);
            }

            mBitmap = Bitmap.createBitmap(mWidth, mHeight, Config.ARGB_8888);
            if (mBitmap != null) {
                mCanvas = new Canvas(mBitmap);
            }

            drawSeekBar();
        }

        if (mBitmap != null) {
            canvas.save();
            canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
            canvas.restore();
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast requires the state to come from this class's onSaveInstanceState.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        mValue = savedState.value;
        mMinValue = savedState.minValue;
        mMaxValue = savedState.maxValue;
        mColor = savedState.color;
        // The restored value is shown at once, without animation.
        mSnapValue = mValue;
        drawSeekBar();
        invalidate();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Only value, range and color are kept; touch and animation state start fresh.
        SavedState ss = new SavedState(superState);
        ss.value = mValue;
        ss.minValue = mMinValue;
        ss.maxValue = mMaxValue;
        ss.color = mColor;
        return ss;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.debug(TAG, "[onSizeChanged] w = " + w + ", h = " + h);
        // Dropping the bitmap makes the next onDraw rebuild it at the new size.
        mBitmap = null;
        invalidate();
    }

    void onStartTrackingTouch() {
        // Stops any snap animation so it cannot overwrite the value while the finger drives it.
        stopSnap();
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

    /**
     * Sends the listener onTouchDown, onStartTrackingTouch, onProgressChanged for each tracked
     * event, onStopTrackingTouch, then onTouchUp. Always returns true, so the view keeps receiving
     * the gesture even when the touch is outside the ring.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Discards a touch-down still waiting from an earlier gesture.
                removeCallbacks(mTouchDownRunnable);

                // A touch still marked down from an earlier gesture that never got an up is closed
                // first, so listeners get its onTouchUp before the new one.
                if (mIsTouchDown) {
                    mTouchDownX = -1;
                    mTouchDownY = -1;
                    mIsTouchDown = false;
                    mTouchAngle = -1;
                    mIsFirstRound = true;
                    drawSeekBar();
                    invalidate();

                    if (mOnSeekBarChangeListener != null) {
                        mOnSeekBarChangeListener.onTouchUp(this);
                    }
                }

                if (isTouchingSeekBar(x, y)) {
                    // Inside a scrolling container the touch-down waits TAP_TIMEOUT, giving the
                    // parent time to claim a scroll first.
                    if (isInScrollingContainer()) {
                        mTouchDownX = ev.getX();
                        mTouchDownY = ev.getY();
                        postDelayed(mTouchDownRunnable, TAP_TIMEOUT);
                    } else {
                        mTouchDownX = ev.getX();
                        mTouchDownY = ev.getY();
                        mTouchDownRunnable.run();
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // A move only starts a drag once the finger has passed the touch slop from its
                // down point and is outside the start-line wedge. A touch whose delayed touch-down
                // has not run yet cannot start one.
                if (mIsDragging) {
                    trackTouchEvent(ev);
                } else if (mIsTouchDown) {
                    final float xDiff = Math.abs(x - mTouchDownX);
                    final float yDiff = Math.abs(y - mTouchDownY);

                    if ((xDiff > mScaledTouchSlop || yDiff > mScaledTouchSlop)
                            && !isTouchingStartLine(ev)) {
                        setPressed(true);

                        onStartTrackingTouch();
                        trackTouchEvent(ev);
                        attemptClaimDrag();
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // A drag ends with one last tracked position at the lifted point.
                if (mIsDragging) {
                    trackTouchEvent(ev);
                    onStopTrackingTouch();
                    setPressed(false);
                } else {
                    // Touch up when we never crossed the touch slop threshold
                    // should be interpreted as a tap-seek to that location.
                    if (isTouchingSeekBar(x, y) && !isTouchingStartLine(ev)) {
                        // The touch-down may still be pending in a scrolling container, so it is
                        // reported here first to keep the callback order.
                        if (!mIsTouchDown) {
                            mIsTouchDown = true;
                            if (mOnSeekBarChangeListener != null) {
                                mOnSeekBarChangeListener.onTouchDown(this);
                            }
                        }
                        onStartTrackingTouch();
                        trackTouchEvent(ev);
                        onStopTrackingTouch();
                    }
                }

                // Also removed after a tap, so the posted touch-down cannot fire once the finger
                // is up.
                removeCallbacks(mTouchDownRunnable);

                if (mIsTouchDown) {
                    mTouchDownX = -1;
                    mTouchDownY = -1;
                    mIsTouchDown = false;
                    mTouchAngle = -1;
                    mIsFirstRound = true;
                    drawSeekBar();
                    invalidate();

                    if (mOnSeekBarChangeListener != null) {
                        mOnSeekBarChangeListener.onTouchUp(this);
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancel ends the drag without tracking a last position, so the value stays
                // where the previous move put it.
                if (mIsDragging) {
                    onStopTrackingTouch();
                    setPressed(false);
                }

                removeCallbacks(mTouchDownRunnable);

                if (mIsTouchDown) {
                    mTouchDownX = -1;
                    mTouchDownY = -1;
                    mIsTouchDown = false;
                    mTouchAngle = -1;
                    mIsFirstRound = true;
                    drawSeekBar();
                    invalidate();

                    if (mOnSeekBarChangeListener != null) {
                        mOnSeekBarChangeListener.onTouchUp(this);
                    }
                }
                break;
        }

        return true;
    }

    /**
     * Only the progress arc uses this color; the track and shine keep theirs.
     */
    public void setColor(int color) {
        mColor = color;
        drawSeekBar();
        invalidate();
    }

    /**
     * Decoded at its natural size and drawn unscaled until the next size change lets onDraw scale
     * it to the square. If decoding fails, the previous image stays.
     */
    public void setCtrlPointResource(int resid) {
        // Setup the bitmap for control point image.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = false;

        try {
            mCtrlPoint = BitmapFactory.decodeResource(getResources(), resid, options);
        } catch (java.lang.OutOfMemoryError e) {
            Log.e(TAG, "[decodeResource] OutOfMemoryError.");
        } catch (Exception e) {
            e.printStackTrace();
        }

        drawSeekBar();
        invalidate();

    }

    /**
     * Also resets the minimum to 0. mValue is not re-clamped until the next setProgress.
     */
    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
        mMinValue = 0;
        drawSeekBar();
        invalidate();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        mOnSeekBarChangeListener = l;
    }

    public void setProgress(int progress) {
        // Sets both the drag value and the shown value, without animation.
        setProgress(progress, progress, false);
    }

    /**
     * value is clamped into the range. With animate, the shown value moves to snapValue through
     * animateSnap; otherwise it is clamped and set at once. On 0 to 100, setProgress(120, 120,
     * false) stores 100 for both.
     */
    public void setProgress(int value, int snapValue, boolean animate) {
        mValue = value;
        if (mValue < mMinValue) {
            mValue = mMinValue;
        } else if (mValue > mMaxValue) {
            mValue = mMaxValue;
        }

        if (animate) {
            animateSnap(snapValue);
        } else {
            mSnapValue = snapValue;
            if (mSnapValue < mMinValue) {
                mSnapValue = mMinValue;
            } else if (mSnapValue > mMaxValue) {
                mSnapValue = mMaxValue;
            }
        }

        drawSeekBar();
        invalidate();
    }

    /**
     * As with setCtrlPointResource, the image is not scaled to the square until onDraw rebuilds
     * the bitmap.
     */
    public void setStartLineResource(int resid) {
        // Setup the bitmap for start line image.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = false;

        try {
            mStartLine = BitmapFactory.decodeResource(getResources(), resid, options);
        } catch (java.lang.OutOfMemoryError e) {
            Log.e(TAG, "[decodeResource] OutOfMemoryError.");
        } catch (Exception e) {
            e.printStackTrace();
        }

        drawSeekBar();
        invalidate();
    }

    /**
     * Converts the finger position to a clockwise angle from the bottom and applies the
     * wrap-around bounds. It then sets the value to angle/360 of the range and reports it with
     * fromUser true; 90 degrees on 0 to 100 gives 25.
     */
    protected void trackTouchEvent(MotionEvent ev) {
        if (mWidth > 0 && mHeight > 0) {
            float angle = -calculateAngle(ev) * RADIAN_TO_DEGREE;
            angle -= 90; // display's 12:00 is zero for angle.
            angle = normalizePositive(angle);

            int touchAngle = (int) angle;

            // Applies only once an earlier angle exists in this gesture. A jump from above 330 to
            // below 30 pins the value at 360, and a jump from below 30 to above 330 pins it at 0.
            // After 345, a move to 10 gives 360; a further move to 15 sees 360 above 330 and stays
            // at 360 until the finger leaves the wedge.
            if (ENABLE_VALUE_BOUND && mTouchAngle >= 0) {
                if (mTouchAngle > MAX_ANGLE - BOUND_THRESHOLD && touchAngle < BOUND_THRESHOLD) {
                    touchAngle = MAX_ANGLE;
                    mIsFirstRound = false;
                } else if (mTouchAngle >= MAX_ANGLE && touchAngle < BOUND_THRESHOLD) {
                    mIsFirstRound = false;
                    return;
                } else if (mTouchAngle < BOUND_THRESHOLD && touchAngle > MAX_ANGLE - BOUND_THRESHOLD) {
                    touchAngle = MIN_ANGLE;
                    mIsFirstRound = false;
                } else if (mTouchAngle <= MIN_ANGLE && touchAngle > MAX_ANGLE - BOUND_THRESHOLD) {
                    mIsFirstRound = false;
                    return;
                }
            }

            // setProgress clamps and redraws; mTouchAngle is stored afterwards so the next event
            // compares against this one.
            setProgress((int) (touchAngle / 360.0f * (mMaxValue - mMinValue)));
            mTouchAngle = touchAngle;

            drawSeekBar();
            invalidate();

            if (mOnSeekBarChangeListener != null) {
                mOnSeekBarChangeListener.onProgressChanged(this, mValue, true, mIsFirstRound);
            }
        }
    }

    // For saving instance states.
    static class SavedState extends BaseSavedState {
        /**
         * Written and read in the order value, minValue, maxValue, color; both sides must change
         * together.
         */
        int value;
        int minValue;
        int maxValue;
        int color;

        /**
         * Lets the framework rebuild the state from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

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
    }

    // All listeners for events and callbacks.
    public interface OnSeekBarChangeListener {
        /**
         * fromUser is true for every call from this class; isFirstRound turns false once the drag
         * has crossed the start line in this gesture.
         */
        void onProgressChanged(View v, int progress, boolean fromUser, boolean isFirstRound);

        void onStartTrackingTouch(View v);

        void onStopTrackingTouch(View v);

        /**
         * Sent before onStartTrackingTouch, either when a ring touch is registered or when a tap
         * is lifted before its delayed touch-down ran.
         */
        void onTouchDown(View v);

        /**
         * Sent when the touch ends, or when a new ACTION_DOWN arrives while the previous touch is
         * still marked down.
         */
        void onTouchUp(View v);
    }
}
