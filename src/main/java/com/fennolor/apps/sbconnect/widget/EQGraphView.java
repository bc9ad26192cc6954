/*
 * Draws an interactive equalizer curve and lets the user drag individual band gains up and down.
 * setup must run first: it reads the band count, gain limit, axis labels and frequencies from a
 * BassTrebleAvenger and sizes every band array. onDraw lazily creates an offscreen bitmap at the
 * view's size, plotGraph repaints the grid, spline, bass and treble dots and a callout box into
 * it, and drawOverlay adds the axis labels directly on the view canvas each frame. Touches flow
 * from onTouchEvent through trackTouchEvent, which turns the finger's y into a clamped gain for
 * the band under the finger. When a drag snaps to the bass or treble band, trackTouchEvent instead
 * rebuilds every gain from a reference snapshot via BassTreble.computeEqualization and
 * BassTrebleAvenger.addClamped. The registered ValueChangedListener hears about presses, drag
 * start and stop, and gain changes.
 */
package com.fennolor.apps.sbconnect.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.fennolor.apps.sbconnect.BassTreble;
import com.fennolor.apps.sbconnect.BezierSpline;
import com.fennolor.apps.sbconnect.Log;
import com.fennolor.apps.sbconnect.R;
import com.fennolor.apps.sbconnect.Utils;
import com.fennolor.logic.sbxapplogic.SoundExperience.BassTrebleAvenger;

public class EQGraphView extends View {
    /**
     * Prefix for every log line and for the message of the exception thrown by setup.
     */
    private final String TAG                        = EQGraphView.class.getName();
    private final boolean READBACK_QUAD_GRAPH       = false;
    private final boolean SYMMETRICAL_BASSTREBLE_SYNC = true;
    public  final boolean USE_HALF_STEP             = true;
    /**
     * Delay in milliseconds before a press counts as a touch-down when the view sits in a
     * scrolling container, giving the parent time to claim a scroll first.
     */
    private final int TAP_TIMEOUT                   = 60; //ms

    /**
     * Set by mTouchDownRunnable once a press lands on the curve; while true, plotGraph tints the
     * background and shows the callout. Cleared on the next down, up or cancel.
     */
    protected boolean mIsTouchDown           = false;

    /**
     * True from onStartTrackingTouch to onStopTrackingTouch; while set, every move event goes
     * straight to trackTouchEvent without the slop check.
     */
    protected boolean mIsDragging            = false;
    /**
     * Decided once per drag, when the finger first passes the vertical slop over the bass or
     * treble point; while set, trackTouchEvent edits that band whatever the x position and
     * rebuilds the whole curve. Cleared on up and cancel.
     */
    protected boolean mIsSnapBass            = false;
    protected boolean mIsSnapTreble          = false;

    // Attributes
    protected boolean mIsShadowEnabled      = true;

    /**
     * Set by setBassSync and setTrebleSync; when no press is active, plotGraph shows a callout
     * labelled bass or treble at mCurrentIndex, and treble wins the label if both are set.
     */
    protected boolean mIsBassSyncEnabled    = false;
    protected boolean mIsTrebleSyncEnabled  = false;

    /**
     * Gains in the same units as mEQ_Y, shown in the bass/treble callout; refreshed by the sync
     * getters, the sync setters and snapped tracking.
     */
    protected float mBassSyncGain           = 0;
    protected float mTrebleSyncGain         = 0;

    private int mNumOfBands                 = 0;

    /**
     * Largest band x value, the band count minus one; convertBandToGraphX spreads 0..mMaxFreq
     * across the plot width and divides by it, so it must be nonzero before any drawing.
     */
    private float mMaxFreq                  = 0;

    /**
     * Gain limit: every edited gain is clamped to plus or minus this value, the top of the plot
     * area shows +mMaxGain and the bottom -mMaxGain, and the percent values divide by it.
     */
    private float mMaxGain                  = 0;

    /**
     * setup puts bass on the second band and treble on the second-to-last; with 10 bands, bass is
     * 1 and treble is 8.
     */
    private int mBassIndex                  = 0;
    private int mTrebleIndex                = 0;

    /**
     * Axis labels and their positions: setup sets mStepX[i] to i and parses each mStepY entry from
     * its label text.
     */
    private String[] mTextX                 = null;
    private float[] mStepX                  = null;
    private String[] mTextY                 = null;
    private float[] mStepY                  = null;
    /**
     * Seed arrays from setup: band positions 0, 1, 2, ... and all-zero gains, cloned into the
     * working arrays.
     */
    private float[] mResetX                 = null;
    private float[] mResetY                 = null;
    /**
     * Per-band frequencies from setup; cloned into mEQ_Freq for the callout's Hz line.
     */
    private float[] mFreq                   = null;

    // dimensions of graph
    private int mWidth                      = 220;
    private int mHeight                     = 320;
    /**
     * Margins start in dp and are converted to pixels once in the constructor; the plot area is
     * the view minus these margins.
     */
    private float mPaddingLeft              = 24;
    private float mPaddingRight             = 24;
    private float mPaddingTop               = 16;
    private float mPaddingBottom            = 24;
    /**
     * Vertical hit distance in pixels above and below a band point for isTouchingEQ; bass and
     * treble snapping use half of it.
     */
    private float mTouchThreshold           = 50;

    /**
     * mEQ_X and mEQ_Y are parallel arrays of band positions and gains; the hit tests, spline and
     * tracking all index them together, so they must keep the same length. mEQ_QuadY is only saved
     * and restored.
     */
    private float[] mEQ_X                   = null;
    private float[] mEQ_Y                   = null;
    private float[] mEQ_QuadY               = null;

    /**
     * Bass and treble gains as percentages of mMaxGain, captured at drag start; passed with the
     * current values to BassTreble.computeEqualization.
     */
    private float mBassRef                  = 0;
    private float mTrebleRef                = 0;

    /**
     * Copy of every gain taken at drag start; combined with mEQ_BassTreble by
     * generateGainBassTrebleGraph.
     */
    private float[] mGainRef                = null;

    /**
     * Bass and treble gains as percentages of mMaxGain; a gain of 6 with a limit of 12 gives 50.
     */
    private float mBassValue                = 0;
    private float mTrebleValue              = 0;

    private float[] mEQ_Freq                = null;
    /**
     * Curve produced by BassTreble.computeEqualization, one entry per band.
     */
    private float[] mEQ_BassTreble          = null;

    /**
     * Band whose callout is drawn, or -1 for none; set by tracking and the sync setters, reset at
     * drag start and stop.
     */
    private int mCurrentIndex               = -1;

    private float mOverlayAlpha             = 0;

    /**
     * Spline knots hold two more entries than there are bands, for one extra knot beyond each end;
     * the control point arrays receive BezierSpline.computeControlPoints output.
     */
    private PointF[] mKnots                 = null;
    private PointF[] mControlPoints1        = null;
    private PointF[] mControlPoints2        = null;
    /**
     * Offscreen buffer and its canvas; null until the first onDraw with a nonzero size and dropped
     * by onSizeChanged. plotGraph draws nothing while they are null.
     */
    private Bitmap mBitmap                  = null;
    private Canvas mCanvas                  = null;
    private Paint mBitmapPaint              = null;
    /**
     * One paint reconfigured before each element plotGraph draws, so every block sets all the
     * properties it relies on.
     */
    private Paint mPaint                    = null;
    private TextPaint mTextPaint            = null;
    /**
     * mPath2 is the curve itself; mPath1 copies it and closes it down to the bottom edge for the
     * fill underneath.
     */
    private Path mPath1                     = null;
    private Path mPath2                     = null;
    /**
     * Background image for the callout box; when null, no callout is drawn.
     */
    private Bitmap mTextBox                 = null;

    /**
     * Stroke and point widths start in dp and the text size in sp; the constructor converts all
     * three to pixels.
     */
    private float mStrokeWidth              = 5;
    private float mGraphTextSize            = 10; //sp
    private float mPointWidth               = 5;

    private ValueChangedListener mValueChangedListener = null;

    /**
     * Callbacks arrive as onTouchDown when a press lands on the curve, onStartTrackingTouch when
     * it moves past the slop, onEQValueChanged on each snapped move and at drag end, then
     * onStopTrackingTouch and onTouchUp. The arrays passed are the view's own working arrays. The
     * two booleans tell whether the drag snapped to bass or treble.
     */
    public interface ValueChangedListener {
        public abstract void onTouchDown(View view);
        public abstract void onTouchUp(View view);
        public abstract void onStartTrackingTouch(View view);
        public abstract void onEQValueChanged(View view, float[] bands, float[] gains, boolean bass_focus, boolean treble_focus);
        public abstract void onStopTrackingTouch(View view);
    }

    /**
     * Touch Mode Selection Variables
     */
    protected float mTouchDownX             = -1;
    /**
     * Position of the current press, -1 when there is none; ACTION_MOVE measures the slop from it.
     */
    protected float mTouchDownY             = -1;
    /**
     * Distance in pixels a finger may move before the gesture counts as a drag.
     */
    protected int mScaledTouchSlop;
    /**
     * Marks the press, asks the parent chain not to intercept, repaints with the touch tint and
     * notifies the listener. onTouchEvent runs it at once, or after TAP_TIMEOUT inside a scrolling
     * container.
     */
    protected Runnable mTouchDownRunnable   = new Runnable() {
        @Override
        public void run() {
            mIsTouchDown = true;
            attemptClaimDrag();

            plotGraph();
            invalidate();

            if (mValueChangedListener != null) {
                mValueChangedListener.onTouchDown(EQGraphView.this);
            }
        }
    };

    public EQGraphView(Context context) {
        this(context, null);
    }

    public EQGraphView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Converts the default dimensions to pixels, reads the text size attribute, builds the paints
     * and loads the callout image. No band arrays are created here, so setup must run before the
     * view draws or takes touches.
     */
    public EQGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Filled once if not yet set; mTextPaint.density below reads it.
        if (Utils.displayMetrics == null) {
            Utils.displayMetrics = this.getResources().getDisplayMetrics();
        }

        // Each field is converted in place, which is only correct because the constructor runs
        // once per instance.
        mPaddingLeft     = Utils.dpToPx(mPaddingLeft)   ;
        mPaddingRight    = Utils.dpToPx(mPaddingRight)  ;
        mPaddingTop      = Utils.dpToPx(mPaddingTop)    ;
        mPaddingBottom   = Utils.dpToPx(mPaddingBottom) ;
        mTouchThreshold  = Utils.dpToPx(mTouchThreshold);

        mStrokeWidth     = Utils.dpToPx(mStrokeWidth)   ;
        mGraphTextSize   = Utils.spToPx(mGraphTextSize) ;
        mPointWidth      = Utils.dpToPx(mPointWidth)    ;

        // Attribute 0 of the EQView styleable overrides the text size when set in XML; otherwise
        // the converted default stays. The TypedArray is recycled right after use.
        final TypedArray aa = context.obtainStyledAttributes(attrs, R.styleable.EQView);
        mGraphTextSize = aa.getDimensionPixelSize(0, (int)mGraphTextSize);
        aa.recycle();

        mPath1 = new Path();
        mPath2 = new Path();

        mBitmapPaint = new Paint(Paint.DITHER_FLAG);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(0xFF00FF00);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mStrokeWidth);

        mTextPaint = new TextPaint();
        mTextPaint.density = Utils.displayMetrics.density;
        mTextPaint.setTextSize(mGraphTextSize);
        mTextPaint.setColor(0xFFFFFFFF);
        mTextPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        mTextPaint.setShadowLayer(2, 0, 2, 0x80000000);
        mTextPaint.setAntiAlias(true);

        mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        //Loading Textbox resource
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = false;
        // On failure mTextBox stays null and plotGraph skips every callout.
        try {
            mTextBox = BitmapFactory.decodeResource(getResources(), R.drawable.zii_sbxc_eq_text_box, options);
        } catch (OutOfMemoryError e) {
            Log.error(TAG, "[decodeResource] OutOfMemoryError.");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops ancestors such as scroll views from taking over the gesture, so vertical drags keep
     * reaching this view.
     */
    private void attemptClaimDrag() {
        ViewParent p = this.getParent();
        if (p != null) {
            p.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Erases the offscreen bitmap to transparent; it does not invalidate, so the view updates on
     * the next draw.
     */
    public void clearScreen() {
        if (mCanvas != null) {
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
    }

    /**
     * Maps a band position linearly from 0..mMaxFreq onto the plot width. With a 300 px view, 24
     * px margins and 10 bands, width is 252 and band 3 lands at 252*3/9+24 = 108. Positions
     * outside the range, such as the spline's -1 knot, fall into the margins.
     */
    protected float convertBandToGraphX(float bandX) {
        float graph_width_px = mWidth - mPaddingLeft - mPaddingRight;
        return ((graph_width_px * (bandX - 0)) / (mMaxFreq - 0)) + mPaddingLeft;
    }

    /**
     * Zero gain sits mid-height in the plot area, +mMaxGain at the top margin, -mMaxGain at the
     * bottom one. With height 320 and margins 16 and 24, the area is 280 tall with its middle at
     * 156; gain 6 with a limit of 12 maps to 156-70 = 86.
     */
    protected float convertGainToGraphY(float gainY) {
        float graph_height_px = mHeight - mPaddingBottom - mPaddingTop;
        return ((graph_height_px / 2) +
                mPaddingTop -
                ((graph_height_px / 2) * (gainY - 0) / (mMaxGain - 0)));
    }

    /**
     * Inverse of convertBandToGraphX; the result is not clamped.
     */
    protected float convertGraphXToBand(float graphX) {
        float graph_width_px = mWidth - mPaddingLeft - mPaddingRight;
        return ((graphX - mPaddingLeft) * (mMaxFreq - 0) / graph_width_px);
    }

    /**
     * Inverse of convertGainToGraphY: with the numbers above, y 86 gives (156-86)*12/140 = 6.
     * Points above or below the plot area give gains beyond the limit, which callers clamp.
     */
    protected float convertGraphYToGain(float graphY) {
        float graph_height_px = mHeight - mPaddingBottom - mPaddingTop;
        return (((graph_height_px / 2) + mPaddingTop - graphY) * (mMaxGain - 0)) / (graph_height_px / 2);
    }

    /**
     * Drawn straight onto the view canvas each frame, on top of the bitmap, so the labels are
     * never part of the offscreen image. Expects mTextX, mStepX, mTextY and mStepY from setup.
     */
    protected void drawOverlay(Canvas canvas) {
        if (canvas != null) {
            float graph_width_px = mWidth - mPaddingLeft - mPaddingRight;
            float graph_height_px = mHeight - mPaddingBottom - mPaddingTop;

            int overlay_alpha = (int) (255 * mOverlayAlpha);

            // Draw text of X value
            mTextPaint.setTextSize(mGraphTextSize);
            mTextPaint.setColor(0xFFFFFFFF);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            // X labels are centred under each step, 5 dp above the view's bottom edge.
            for (int i = 0; i < mTextX.length; i++) {
                float x = convertBandToGraphX(mStepX[i]);
                mTextPaint.setAlpha(255);
                canvas.drawText(mTextX[i], x, mHeight - Utils.dpToPx(5), mTextPaint);
            }

            // Draw text of Y value
            mTextPaint.setTextSize(mGraphTextSize);
            mTextPaint.setColor(0xFFFFFFFF);
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            // Y labels are right-aligned 5 dp left of the plot area and shifted 3 dp down to sit
            // level with their gain.
            for (int i = 0; i < mTextY.length; i++) {
                float y = convertGainToGraphY(mStepY[i]);
                mTextPaint.setAlpha(255);
                canvas.drawText(mTextY[i], mPaddingLeft - Utils.dpToPx(5), y + Utils.dpToPx(3), mTextPaint);
            }
        }
    }

    /**
     * Clamps to plus or minus mMaxGain and writes the result into the bass band, overriding
     * whatever the regenerated curve put there.
     */
    protected void ensureBassValueInGraph(float gainY) {
        //Clamp the Y value within limit
        if (gainY > mMaxGain) {
            gainY = mMaxGain;
        }
        if (gainY < -mMaxGain) {
            gainY = -mMaxGain;
        }
        mEQ_Y[mBassIndex] = gainY;
    }

    /**
     * Same clamp as ensureBassValueInGraph, written into the treble band.
     */
    protected void ensureTrebleValueInGraph(float gainY) {
        //Clamp the Y value within limit
        if (gainY > mMaxGain) {
            gainY = mMaxGain;
        }
        if (gainY < -mMaxGain) {
            gainY = -mMaxGain;
        }
        mEQ_Y[mTrebleIndex] = gainY;
    }

    /**
     * Resizes the buffer when its length no longer matches the gains. The percentages are cast to
     * int, so 49.9 is passed as 49.
     */
    protected void generateBassTrebleGraph() {
        if (mEQ_BassTreble.length != mEQ_Y.length) {
            mEQ_BassTreble = new float[mEQ_Y.length];
        }

        BassTreble.computeEqualization((int) mBassRef,
                (int) mTrebleRef,
                (int) mBassValue,
                (int) mTrebleValue,
                mEQ_BassTreble);
    }

    /**
     * Hands the drag-start gains, the bass/treble curve and mEQ_Y to BassTrebleAvenger.addClamped;
     * callers then pin the bass and treble bands in mEQ_Y.
     */
    protected void generateGainBassTrebleGraph() {
        BassTrebleAvenger.addClamped(mGainRef, mEQ_BassTreble, mEQ_Y);
    }

    public int getBassIndex() {
        return mBassIndex;
    }

    /**
     * Refreshes both sync gains from the current band gains, so the treble value the callout shows
     * is updated too, and returns the bass one.
     */
    public float getBassSyncGain() {
        mBassSyncGain = mEQ_Y[mBassIndex];
        mTrebleSyncGain = mEQ_Y[mTrebleIndex];

        if (SYMMETRICAL_BASSTREBLE_SYNC) {
            return mBassSyncGain;
        } else {
            return mBassSyncGain;
        }
    }

    /**
     * Recomputes the percentages from the current gains before answering.
     */
    public float getBassValue() {
        setBassTrebleValues();

        return mBassValue;
    }

    /**
     * Returns the working array itself, so changes made by the caller reach the graph.
     */
    public float[] getEQBands() {
        return mEQ_X;
    }

    public float[] getEQGains() {
        return mEQ_Y;
    }

    public float getMaxGain() {
        return mMaxGain;
    }

    /**
     * Finds the band whose column contains touchX; columns end halfway between neighbouring band
     * points on screen. The first column is stretched left by twice the left margin and the last
     * right by twice the right margin, so with band 0 at the left margin the first column starts
     * at the view's left edge. With band points at 24, 52 and 80, band 1 owns [38, 66). Returns -1
     * when no column matches.
     */
    protected int getNearestEQ_X(float touchX) {
        int index = -1;

        for (int i = 0; i < mEQ_X.length; ++i) {
            int prev = Math.max(i - 1, 0);
            int next = Math.min(i + 1, mEQ_X.length - 1);
            float prevDx = convertBandToGraphX(mEQ_X[prev]);
            float dx = convertBandToGraphX(mEQ_X[i]);
            float nextDx = convertBandToGraphX(mEQ_X[next]);
            // Adjust first and last boundaries
            if (i == 0) {
                prevDx -= (2 * mPaddingLeft);
            }

            if (i == mEQ_X.length - 1) {
                nextDx += (2 * mPaddingRight);
            }

            if ((touchX >= (prevDx + dx) / 2) && (touchX < (dx + nextDx) / 2)) {
                index = i;
                break;
            }
        }

        return index;
    }

    public int getTrebleIndex() {
        return mTrebleIndex;
    }

    public float getTrebleSyncGain() {
        mBassSyncGain = mEQ_Y[mBassIndex];
        mTrebleSyncGain = mEQ_Y[mTrebleIndex];

        if (SYMMETRICAL_BASSTREBLE_SYNC) {
            return mTrebleSyncGain;
        } else {
            return mTrebleSyncGain;
        }
    }

    public float getTrebleValue() {
        setBassTrebleValues();

        return mTrebleValue;
    }

    /**
     * Adds a plus sign to positive numbers only: 3 gives "+3", 0 gives "0", and -2 keeps its own
     * minus.
     */
    public String intToSigned(int a) {
        String value = null;

        if (a > 0) {
            value = "+" + String.valueOf(a);
        } else {
            value = String.valueOf(a);
        }

        return value;
    }

    /**
     * Walks up the ancestors and reports whether any ViewGroup delays its children's pressed
     * state; onTouchEvent then delays the press by TAP_TIMEOUT.
     */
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
     * Uses the same column rule as getNearestEQ_X, but only for the bass band. A hit is within
     * half mTouchThreshold above or below the point, or in the half-column on either side, between
     * the point's height and halfway toward that neighbour's height, whichever way the neighbour
     * lies.
     */
    protected boolean isTouchingBass(float x, float y) {
        boolean isInBass = false;

        int i = mBassIndex;

        float threshold = mTouchThreshold / 2;

        int prev = Math.max(i - 1, 0);
        int next = Math.min(i + 1, mEQ_X.length - 1);
        float dxPrev = convertBandToGraphX(mEQ_X[prev]);
        float dyPrev = convertGainToGraphY(mEQ_Y[prev]);
        float dx = convertBandToGraphX(mEQ_X[i]);
        float dy = convertGainToGraphY(mEQ_Y[i]);
        float dxNext = convertBandToGraphX(mEQ_X[next]);
        float dyNext = convertGainToGraphY(mEQ_Y[next]);

        // Adjust first and last boundaries
        if (i == 0) {
            dxPrev -= (2 * mPaddingLeft);
        }
        if (i == mEQ_X.length - 1) {
            dxNext += (2 * mPaddingRight);
        }

        if ((x >= (dxPrev + dx) / 2) && (x < (dx + dxNext) / 2)) {
            // above point
            if ((y >= dy - threshold) && (y < dy + threshold)) {
                isInBass = true;
            } else {
                if ((x >= dx) && (x <= (dxNext + dx) / 2)) {
                    // inside next segment
                    if ((y >= dy) && (y <= (dy + dyNext) / 2)) {
                        isInBass = true;
                    } else if ((y >= (dy + dyNext) / 2) && (y <= dy)) {
                        isInBass = true;
                    }
                }
                if (!isInBass && (x >= (dxPrev + dx) / 2) && (x <= dx)) {
                    // inside prev segment
                    if ((y >= (dy + dyPrev) / 2) && (y <= dy)) {
                        isInBass = true;
                    } else if ((y >= dy) && (y <= ((dy + dyPrev) / 2))) {
                        isInBass = true;
                    }
                }
            }
        }

        return isInBass;
    }

    /**
     * Same tests as isTouchingBass, over every band with the full threshold; stops at the first
     * band that matches.
     */
    protected boolean isTouchingEQ(float x, float y) {
        boolean isInPath = false;

        for (int i = 0; i < mEQ_X.length; ++i) {
            int prev = Math.max(i - 1, 0);
            int next = Math.min(i + 1, mEQ_X.length - 1);
            float dxPrev = convertBandToGraphX(mEQ_X[prev]);
            float dyPrev = convertGainToGraphY(mEQ_Y[prev]);
            float dx = convertBandToGraphX(mEQ_X[i]);
            float dy = convertGainToGraphY(mEQ_Y[i]);
            float dxNext = convertBandToGraphX(mEQ_X[next]);
            float dyNext = convertGainToGraphY(mEQ_Y[next]);

            // Adjust first and last boundaries
            if (i == 0) {
                dxPrev -= (2 * mPaddingLeft);
            }
            if (i == mEQ_X.length - 1) {
                dxNext += (2 * mPaddingRight);
            }
            if ((x >= (dxPrev + dx) / 2) && (x < (dx + dxNext) / 2)) {
                // above point
                if ((y >= dy - mTouchThreshold) && (y < dy + mTouchThreshold)) {
                    isInPath = true;
                    break;
                }

                // inside seg
                if ((x >= dx) && (x <= (dxNext + dx) / 2)) {
                    // inside next segment
                    if ((y >= dy) && (y <= (dy + dyNext) / 2)) {
                        isInPath = true;
                        break;
                    }

                    if ((y >= (dy + dyNext) / 2) && (y <= dy)) {
                        isInPath = true;
                        break;
                    }
                }
                if ((x >= (dxPrev + dx) / 2) && (x <= dx)) {
                    // inside prev segment
                    if ((y >= (dy + dyPrev) / 2) && (y <= dy)) {
                        isInPath = true;
                        break;
                    }

                    if ((y >= dy) && (y <= ((dy + dyPrev) / 2))) {
                        isInPath = true;
                        break;
                    }
                }
            }
        }
        return isInPath;
    }

    /**
     * Treble counterpart of isTouchingBass, using the same column and half-threshold tests on
     * mTrebleIndex.
     */
    protected boolean isTouchingTreble(float x, float y) {
        boolean isInTreble = false;

        int i = mTrebleIndex;

        float threshold = mTouchThreshold / 2;

        int prev = Math.max(i - 1, 0);
        int next = Math.min(i + 1, mEQ_X.length - 1);
        float dxPrev = convertBandToGraphX(mEQ_X[prev]);
        float dyPrev = convertGainToGraphY(mEQ_Y[prev]);
        float dx = convertBandToGraphX(mEQ_X[i]);
        float dy = convertGainToGraphY(mEQ_Y[i]);
        float dxNext = convertBandToGraphX(mEQ_X[next]);
        float dyNext = convertGainToGraphY(mEQ_Y[next]);

        if (i == 0) {
            dxPrev -= (2 * mPaddingLeft);
        }
        if (i == mEQ_X.length - 1) {
            dxNext += (2 * mPaddingRight);
        }

        if ((x >= (dxPrev + dx) / 2) && (x < (dx + dxNext) / 2)) {
            // above point
            if ((y >= dy - threshold) && (y < dy + threshold)) {
                isInTreble = true;
            } else {
                if ((x >= dx) && (x <= (dxNext + dx) / 2)) {
                    // inside next segment
                    if ((y >= dy) && (y <= (dy + dyNext) / 2)) {
                        isInTreble = true;
                    } else if ((y >= (dy + dyNext) / 2) && (y <= dy)) {
                        isInTreble = true;
                    }
                }
                if (!isInTreble && (x >= (dxPrev + dx) / 2) && (x <= dx)) {
                    // inside prev segment
                    if ((y >= (dy + dyPrev) / 2) && (y <= dy)) {
                        isInTreble = true;
                    } else if ((y >= dy) && (y <= ((dy + dyPrev) / 2))) {
                        isInTreble = true;
                    }
                }
            }
        }

        return isInTreble;
    }

    /**
     * On the first draw at a nonzero size, records the size, creates the bitmap and plots into it.
     * Every frame then copies the bitmap and adds the overlay. plotGraph only repaints the bitmap,
     * so callers must invalidate afterwards.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            mWidth = getWidth();
            mHeight = getHeight();
            if (mWidth > 0 && mHeight > 0) {
                mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);

                if (mBitmap != null) {
                    mCanvas = new Canvas(mBitmap);
                }

                plotGraph();
            }
        }
        if (mBitmap != null) {
            canvas.save();
            canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
            drawOverlay(canvas);
            canvas.restore();
        }
    }

    /**
     * Puts back the saved band arrays and percentages; the knot arrays still come from setup, and
     * the bitmap shows the restored values at the next plotGraph.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());
        mEQ_X = ss.eq_x;
        mEQ_Y = ss.eq_y;
        mEQ_QuadY = ss.eq_quady;
        mBassValue = ss.bass;
        mTrebleValue = ss.treble;
        mEQ_Freq = ss.eq_freq;
        mEQ_BassTreble = ss.eq_basstreble;
    }

    /**
     * Stores references to the working arrays; their contents are copied only when the state is
     * written to a Parcel.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.eq_x = mEQ_X;
        ss.eq_y = mEQ_Y;
        ss.eq_quady = mEQ_QuadY;
        ss.bass = mBassValue;
        ss.treble = mTrebleValue;
        ss.eq_freq = mEQ_Freq;
        ss.eq_basstreble = mEQ_BassTreble;
        return ss;
    }

    /**
     * Dropping the bitmap makes the next onDraw rebuild it at the new size and replot.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.info(TAG, "[onSizeChanged] w = " + w + ", h = " + h);
        // Recreate the backing bitmap on the next draw
        mBitmap = null;
        invalidate();
    }

    /**
     * Holds the band arrays and bass/treble percentages across state saves; the Parcel constructor
     * must read fields in the order writeToParcel writes them.
     */
    static class SavedState extends BaseSavedState {
        float[] eq_x;
        float[] eq_y;
        float[] eq_quady;
        float bass;
        float treble;
        float[] eq_freq;
        float[] eq_basstreble;

        private SavedState(Parcel in) {
            super(in);
            eq_x = in.createFloatArray();
            eq_y = in.createFloatArray();
            eq_quady = in.createFloatArray();
            bass = in.readFloat();
            treble = in.readFloat();
            eq_freq = in.createFloatArray();
            eq_basstreble = in.createFloatArray();
        }

        SavedState(Parcelable source) {
            super(source);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeFloatArray(eq_x);
            out.writeFloatArray(eq_y);
            out.writeFloatArray(eq_quady);
            out.writeFloat(bass);
            out.writeFloat(treble);
            out.writeFloatArray(eq_freq);
            out.writeFloatArray(eq_basstreble);
        }

        /**
         * Parcelable creator the framework uses to rebuild SavedState from a Parcel.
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
    }

    /**
     * Draws a small thumbnail of any EQ curve: a ring border plus a spline through the given
     * points. It has its own margins but reads the outer view's mMaxFreq and mMaxGain, so setup
     * must have run on that view.
     */
    public class EQImage {
        /**
         * Display Constants
         */
        private float sPaddingLeft             = Utils.dpToPx(10);
        private float sPaddingRight            = Utils.dpToPx(10);
        private float sPaddingTop              = Utils.dpToPx(15);
        private float sPaddingBottom           = Utils.dpToPx(15);
        private float sStrokeWidth             = Utils.dpToPx(2);
        private int sWidth                     = (int) Utils.dpToPx(48);
        private int sHeight                    = (int) Utils.dpToPx(48);

        /**
         * Same mapping as the outer convertBandToGraphX, using the thumbnail's size and margins.
         */
        private float convertBandToGraphX(float bandX) {
            float graph_width_px = sWidth - sPaddingLeft - sPaddingRight;
            return ((graph_width_px * (bandX - 0)) / (mMaxFreq - 0)) + sPaddingLeft;
        }

        private float convertGainToGraphY(float gainY) {
            float graph_height_px = sHeight - sPaddingBottom - sPaddingTop;
            return ((graph_height_px / 2) +
                    sPaddingTop -
                    ((graph_height_px / 2) * (gainY - 0) / (mMaxGain - 0)));
        }

        /**
         * Returns null when either array is null. The width and height replace this instance's
         * stored size for all later calls. Bands and gains are read in pairs, and the first and
         * last bands are the spline's end knots, with no extra knots as in plotGraph. An exception
         * after the bitmap exists is caught and the partly drawn bitmap is still returned.
         */
        public Bitmap getBitmap(int width, int height, float[] eq_bands, float[] eq_gains) {
            Bitmap bitmap = null;

            try {
                if (eq_bands != null && eq_gains != null) {
                    sWidth = width;
                    sHeight = height;

                    bitmap = Bitmap.createBitmap(sWidth, sHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = new Paint();
                    Path path = null;
                    PointF[] knots;
                    PointF[] controlPoints1;
                    PointF[] controlPoints2;

                    {
                        paint.setAntiAlias(true);
                        paint.setDither(true);
                        paint.setColor(0x808E9FBD);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeJoin(Paint.Join.ROUND);
                        paint.setStrokeCap(Paint.Cap.ROUND);
                        paint.setStrokeWidth(sStrokeWidth);

                        float radius = sStrokeWidth / 2;

                        // A full 360-degree arc inset by half the stroke width, so the ring's
                        // stroke stays inside the bitmap.
                        canvas.drawArc(new RectF(radius,
                                        radius,
                                        sWidth - radius,
                                        sHeight - radius),
                                        90,
                                        360,
                                        false,
                                        paint);

                        knots = new PointF[eq_bands.length];
                        controlPoints1 = new PointF[eq_bands.length];
                        controlPoints2 = new PointF[eq_bands.length];
                        for (int i = 0; i < knots.length; ++i) {
                            knots[i] = new PointF(0, 0);
                            controlPoints1[i] = new PointF(0, 0);
                            controlPoints2[i] = new PointF(0, 0);
                        }

                        path = new Path();

                        path.reset();

                        for (int i = 0; i < knots.length; ++i) {
                            knots[i].x = eq_bands[i];
                            knots[i].y = eq_gains[i];
                        }
                        // The segment from knot i-1 to knot i uses entry i-1 of each control point
                        // array.
                        BezierSpline.computeControlPoints(knots, controlPoints1, controlPoints2);
                        path.moveTo(convertBandToGraphX(knots[0].x), convertGainToGraphY(knots[0].y));
                        for (int i = 1; i < knots.length; i++) {
                            path.cubicTo(convertBandToGraphX(controlPoints1[i - 1].x),
                                    convertGainToGraphY(controlPoints1[i - 1].y),
                                    convertBandToGraphX(controlPoints2[i - 1].x),
                                    convertGainToGraphY(controlPoints2[i - 1].y),
                                    convertBandToGraphX(knots[i].x),
                                    convertGainToGraphY(knots[i].y));
                        }

                        paint.setAntiAlias(true);
                        paint.setColor(0xBBFFFFFF);
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeJoin(Paint.Join.ROUND);
                        paint.setStrokeCap(Paint.Cap.ROUND);
                        paint.setStrokeWidth(sStrokeWidth);
                        canvas.drawPath(path, paint);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }
    }

    /**
     * Rebuilds the bitmap from the current state, back to front: clear, touch tint, grid, fill,
     * curve, dots, callout. It recomputes the bass and treble percentages first, even when no
     * bitmap exists yet.
     */
    protected void plotGraph() {
        setBassTrebleValues();

        if (mCanvas != null && mBitmap != null) {
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            // touch graphics
            if (mIsTouchDown) {
                mCanvas.drawColor(0x11C0E9F8);
            }

            float graph_width_px = mWidth - mPaddingLeft - mPaddingRight;
            float graph_height_px = mHeight - mPaddingBottom - mPaddingTop;

            { // Draw grid lines
                // A stroke width of 0 draws hairlines. The zero-gain axis spans the full view
                // width, with one vertical line per band.
                mPaint.setAntiAlias(false);
                mPaint.setColor(0x19FFFFFF);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeJoin(Paint.Join.ROUND);
                mPaint.setStrokeCap(Paint.Cap.BUTT);
                mPaint.setStrokeWidth(0);

                // Middle x-axis
                mCanvas.drawLine(0,
                        mPaddingTop + (graph_height_px / 2),
                        mWidth,
                        (graph_height_px / 2) + mPaddingTop,
                        mPaint);

                // Vertical Lines
                for (int i = 0; i < mEQ_X.length; i++) {
                    float x = convertBandToGraphX(mEQ_X[i]);
                    mCanvas.drawLine(x, mHeight - mPaddingBottom, x, mPaddingTop, mPaint);
                }
            }

            { //Draw Bezier Spline
                mPath2.reset();

                // Extra knots at x -1 and x equal to the band count repeat the first and last
                // gains, so the spline keeps going into both margins instead of stopping at the
                // edge bands. With 10 bands, the knots sit at -1, 0 to 9, and 10, and knot i holds
                // band i-1.
                mKnots[0].x = -1;
                mKnots[0].y = mEQ_Y[0];
                for (int i = 1; i < mKnots.length - 1; i++) {
                    mKnots[i].x = mEQ_X[i - 1];
                    mKnots[i].y = mEQ_Y[i - 1];
                }
                mKnots[mKnots.length - 1].x = mEQ_X.length;
                mKnots[mKnots.length - 1].y = mEQ_Y[mEQ_Y.length - 1];
                BezierSpline.computeControlPoints(mKnots, mControlPoints1, mControlPoints2);
                mPath2.moveTo(convertBandToGraphX(mKnots[0].x), convertGainToGraphY(mKnots[0].y));
                for (int i = 1; i < mKnots.length; i++) {
                    mPath2.cubicTo(convertBandToGraphX(mControlPoints1[i - 1].x),
                            convertGainToGraphY(mControlPoints1[i - 1].y),
                            convertBandToGraphX(mControlPoints2[i - 1].x),
                            convertGainToGraphY(mControlPoints2[i - 1].y),
                            convertBandToGraphX(mKnots[i].x),
                            convertGainToGraphY(mKnots[i].y));
                }

                // mPath1 follows the curve, drops to the bottom edge at the last knot, runs back
                // to the first knot and rises to its start, enclosing the area under the curve.
                mPath1.reset();
                mPath1.addPath(mPath2);
                mPath1.lineTo(convertBandToGraphX(mKnots[mKnots.length - 1].x), mHeight);
                mPath1.lineTo(convertBandToGraphX(mKnots[0].x), mHeight);
                mPath1.lineTo(convertBandToGraphX(mKnots[0].x), convertGainToGraphY(mKnots[0].y));

                // Gradient fill under the curve
                Shader shader = new LinearGradient(0, mHeight / 2, 0, mHeight,
                        0x8025252F, 0x8025252F, Shader.TileMode.CLAMP);
                // Both gradient stops are the same colour, so the area under the curve gets one
                // flat tint.
                mPaint.setAntiAlias(true);
                mPaint.setColor(0xFFFFFFFF);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setStrokeJoin(Paint.Join.ROUND);
                mPaint.setStrokeCap(Paint.Cap.ROUND);
                mPaint.setStrokeWidth(mStrokeWidth);
                mPaint.setShader(shader);
                mCanvas.drawPath(mPath1, mPaint);
                // Cleared so the curve stroke and later shapes drawn with mPaint do not use the
                // gradient.
                mPaint.setShader(null);

                mPaint.setAntiAlias(true);
                mPaint.setColor(0xBBFFFFFF);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeJoin(Paint.Join.ROUND);
                mPaint.setStrokeCap(Paint.Cap.ROUND);
                mPaint.setStrokeWidth(mStrokeWidth);
                mCanvas.drawPath(mPath2, mPaint);
            }

            { //Draw Bass Value Dots
                int radius = (int) Utils.dpToPx(1);
                mPaint.setAntiAlias(true);
                mPaint.setStyle(Paint.Style.FILL);

                // The bass dot is a 7 dp disc with a 4 dp white centre, plus a 50 dp halo while a
                // drag is snapped to bass.
                float dx = convertBandToGraphX(mEQ_X[mBassIndex]);
                float dy = convertGainToGraphY(mEQ_Y[mBassIndex]);

                // Bass circle
                mPaint.setColor(0xFFFF0D74);
                mCanvas.drawCircle(dx, dy, Utils.dpToPx(7), mPaint);
                mPaint.setColor(0xFFFFFFFF);
                mCanvas.drawCircle(dx, dy, Utils.dpToPx(4), mPaint);

                if (mIsSnapBass) {
                    mPaint.setColor(0x33FF0D74);//Color : #33FF0D74
                    mCanvas.drawCircle(dx, dy, Utils.dpToPx(50), mPaint);
                }
            }

            { //Draw Treble Value Dots
                // The treble dot is drawn the same way, with its own halo while snapped to treble.
                float dx = convertBandToGraphX(mEQ_X[mTrebleIndex]);
                float dy = convertGainToGraphY(mEQ_Y[mTrebleIndex]);

                // Treble circle
                mPaint.setColor(0xFF00FFFF);
                mCanvas.drawCircle(dx, dy, Utils.dpToPx(7), mPaint);
                mPaint.setColor(0xFFFFFFFF);
                mCanvas.drawCircle(dx, dy, Utils.dpToPx(4), mPaint);

                if (mIsSnapTreble) {
                    mPaint.setColor(0x3300FFFF);//Color : #3300FFFF
                    mCanvas.drawCircle(dx, dy, Utils.dpToPx(50), mPaint);
                }
            }

            mPaint.setAntiAlias(true);
            mPaint.setColor(0xFFFF0D74);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeCap(Paint.Cap.BUTT);
            mPaint.setStrokeWidth(mPointWidth);

            // While pressed, bands in the left half get the box to the right of their point and
            // the rest get it to the left; with 10 bands, indices 0 to 4 count as the left half.
            if (mIsTouchDown) {
                int side = (mCurrentIndex < (mEQ_X.length) / 2) ? 0 : 1;

                if (mTextBox != null && mCurrentIndex >= 0) {
                    try {
                        int dx = (int) convertBandToGraphX(mEQ_X[mCurrentIndex]);
                        int dy = (int) convertGainToGraphY(mEQ_Y[mCurrentIndex]);

                        int boxWidth = mTextBox.getWidth();
                        int boxHeight = mTextBox.getHeight();
                        // The offset is the larger of a twelfth of the view width or 10 dp, plus
                        // the box height, applied right and up. With 600 px width, 10 dp as 20 px
                        // and an 80 px box, a point at (200, 300) gets the box at left 330, top
                        // 170.
                        int marginH = Math.max(getWidth() / 12, (int) Utils.dpToPx(10)) + boxHeight;
                        int widthOffset = marginH;
                        int heightOffset = marginH;
                        int left = dx + widthOffset;
                        int top = dy - heightOffset;

                        // Keeps the box from leaving the top of the view.
                        if (top < 0) {
                            top = 0;
                        }

                        int right = left + boxWidth;
                        int bottom = top + boxHeight;

                        // Mirrors the box to the left of the point; forcing bottom to at least the
                        // box height has the same effect as clamping top to 0.
                        if (side != 0) { // point in the right half: box goes to its left
                            right = dx - widthOffset;
                            bottom = dy - heightOffset + boxHeight;

                            if (bottom < boxHeight) {
                                bottom = boxHeight;
                            }

                            left = right - boxWidth;
                            top = bottom - boxHeight;
                        }

                        Rect bounds = new Rect(left, top, right, bottom);
                        mCanvas.drawBitmap(mTextBox, null, bounds, null);

                        // For an ordinary band drag, shows the band frequency truncated to whole
                        // Hz and its gain to one decimal place.
                        if (!mIsSnapBass && !mIsSnapTreble) {
                            mTextPaint.setTextAlign(Paint.Align.CENTER);

                            mTextPaint.setColor(0xFFFFFFFF);
                            mTextPaint.setTextSize((int) Utils.spToPx(14));
                            String firstLine = String.format("%d Hz", (int)mEQ_Freq[mCurrentIndex]);
                            mCanvas.drawText(firstLine,
                                    left + (boxWidth / 2),
                                    bottom - Utils.dpToPx(10),
                                    mTextPaint);

                            String nextLine = String.format("%.1f dB", mEQ_Y[mCurrentIndex]);
                            mCanvas.drawText(nextLine,
                                    left + (boxWidth / 2),
                                    top + (boxHeight / 2) - Utils.dpToPx(4),
                                    mTextPaint);
                        } else { // main graph bass/treble syncing
                            // While snapped, writes a bass or treble label under the box and shows
                            // the synced gain clamped to the limit.
                            mTextPaint.setTextAlign(Paint.Align.CENTER);

                            // Bass/Treble
                            mTextPaint.setColor(0xFF999999);
                            mTextPaint.setTextSize((int) Utils.spToPx(10));
                            String firstLine = (mIsSnapTreble) ? getResources().getString(R.string.treble) :
                                    getResources().getString(R.string.bass);
                            mCanvas.drawText(firstLine,
                                    left + (boxWidth / 2),
                                    bottom + Utils.dpToPx(9),
                                    mTextPaint);

                            // Gain
                            mTextPaint.setColor(0xFFFFFFFF);
                            mTextPaint.setTextSize((int) Utils.spToPx(16));
                            float gain = (mIsSnapTreble) ? mTrebleSyncGain : mBassSyncGain;
                            gain = (gain > mMaxGain) ? mMaxGain : gain;
                            gain = (gain < -mMaxGain) ? -mMaxGain : gain;
                            // Rounds to the nearest half step: 3.26 gives round(6.52) = 7, then
                            // 3.5.
                            gain = (Math.round(gain * 2)) / 2.0f;
                            String nextLine = String.format("%.1f dB", gain);
                            mCanvas.drawText(nextLine,
                                    left + (boxWidth / 2),
                                    top + (boxHeight / 2) + Utils.dpToPx(6),
                                    mTextPaint);
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (mIsBassSyncEnabled || mIsTrebleSyncEnabled) {
                // Sync callout without a press, placed the same way except that the horizontal
                // offset is halved.
                int side = (mCurrentIndex < (mEQ_X.length) / 2) ? 0 : 1;

                if (mTextBox != null && mCurrentIndex >= 0) {
                    try {
                        int dx = (int) convertBandToGraphX(mEQ_X[mCurrentIndex]);
                        int dy = (int) convertGainToGraphY(mEQ_Y[mCurrentIndex]);

                        int boxWidth = mTextBox.getWidth();
                        int boxHeight = mTextBox.getHeight();
                        int marginH = Math.max(getWidth() / 12, (int) Utils.dpToPx(10)) + boxHeight;
                        int widthOffset = marginH / 2;
                        int heightOffset = marginH;
                        int left = dx + widthOffset;
                        int top = dy - heightOffset;

                        if (top < 0) {
                            top = 0;
                        }

                        int right = left + boxWidth;
                        int bottom = top + boxHeight;

                        if (side != 0) { // point in the right half: box goes to its left
                            right = dx - widthOffset;
                            bottom = dy - heightOffset + boxHeight;

                            if (bottom < boxHeight) {
                                bottom = boxHeight;
                            }

                            left = right - boxWidth;
                            top = bottom - boxHeight;
                        }

                        Rect bounds = new Rect(left, top, right, bottom);
                        mCanvas.drawBitmap(mTextBox, null, bounds, null);

                        { // main graph bass/treble syncing
                            mTextPaint.setTextAlign(Paint.Align.CENTER);

                            // Bass/Treble
                            mTextPaint.setColor(0xFF999999);
                            mTextPaint.setTextSize((int) Utils.spToPx(10));
                            // Treble takes precedence when both sync flags are set.
                            String firstLine = (mIsTrebleSyncEnabled) ? getResources().getString(R.string.treble) :
                                    getResources().getString(R.string.bass);
                            mCanvas.drawText(firstLine,
                                    left + (boxWidth / 2),
                                    bottom + Utils.dpToPx(9),
                                    mTextPaint);

                            // Gain
                            mTextPaint.setColor(0xFFFFFFFF);
                            mTextPaint.setTextSize((int) Utils.spToPx(16));
                            float gain = (mIsTrebleSyncEnabled) ? mTrebleSyncGain : mBassSyncGain;
                            gain = (gain > mMaxGain) ? mMaxGain : gain;
                            gain = (gain < -mMaxGain) ? -mMaxGain : gain;
                            gain = (Math.round(gain * 2)) / 2.0f;
                            String nextLine = String.format("%.1f dB", gain);
                            mCanvas.drawText(nextLine,
                                    left + (boxWidth / 2),
                                    top + (boxHeight / 2) + Utils.dpToPx(6),
                                    mTextPaint);
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Nudges the value 0.005 away from zero, then truncates toward zero
     *
     * @param value to round
     * @return rounded int
     */
    public int roundDownInt(float value) {
        // For example, 2.996 gives 3 and -1.997 gives -2, while 2.9 still truncates to 2.
        if (value < 0) {
            return (int) (value -= (.01f / 2f));
        } else {
            return (int) (value += (.01f / 2f));
        }
    }

    /**
     * Signed text of roundDownInt, so 4.999 gives "+5" and 0.001 gives "0".
     */
    public String roundDownIntSigned(float value) {
        return intToSigned(roundDownInt(value));
    }

    /**
     * Rounds float to nearest int, halves away from zero
     *
     * @param value to round
     * @return rounded int
     */
    public int roundUpInt(float value) {
        // For example, 2.5 gives 3, -2.5 gives -3 and 2.4 gives 2.
        if (value < 0) {
            return (int) (value -= 0.5f);
        } else
            return (int) (value += 0.5f);
    }

    /**
     * Signed text of roundUpInt, so 0.5 gives "+1" and -0.4 gives "0".
     */
    public String roundUpIntSigned(float value) {
        return intToSigned(roundUpInt(value));
    }

    /**
     * Enabling points the callout at the bass band. Disabling hides any callout by setting -1,
     * even while treble sync stays on.
     */
    public void setBassSync(boolean enable, boolean invalidate) {
        if (enable) {
            mCurrentIndex = mBassIndex;
        } else {
            mCurrentIndex = -1;
        }

        mIsBassSyncEnabled = enable;

        if (invalidate) {
            plotGraph();
            invalidate();
        }
    }

    /**
     * Converts the gain to a percentage (6 with a limit of 12 gives 50) and rebuilds the curve
     * from the references last taken by setBassTrebleRef, or the zeros from setup if none were
     * taken. It then pins the bass band to the clamped gain.
     */
    public void setBassSyncGain(float gain, boolean invalidate) {
        mBassSyncGain = gain;

        Log.debug(TAG, "mBassSyncGain: " + mBassSyncGain);

        mBassValue = (100 * mBassSyncGain) / mMaxGain;

        Log.debug(TAG, "mBassValue: " + mBassValue);
        Log.debug(TAG, "mMaxGain: " + mMaxGain);

        generateBassTrebleGraph();
        generateGainBassTrebleGraph();

        ensureBassValueInGraph(mBassSyncGain);

        if (invalidate) {
            plotGraph();
            invalidate();
        }
    }

    /**
     * Snapshot taken at drag start: a bass gain of -3 with a limit of 12 gives -25, and mGainRef
     * becomes an independent copy of every gain.
     */
    public void setBassTrebleRef() {
        mBassRef = (mEQ_Y[mBassIndex]) / mMaxGain * 100.0f;
        mTrebleRef = (mEQ_Y[mTrebleIndex]) / mMaxGain * 100.0f;
        mGainRef = mEQ_Y.clone();
    }

    /**
     * Recomputes both percentages from the current gains; plotGraph and the value getters call it
     * first.
     */
    public void setBassTrebleValues() {
        mBassValue = (mEQ_Y[mBassIndex]) / mMaxGain * 100.0f;
        mTrebleValue = (mEQ_Y[mTrebleIndex]) / mMaxGain * 100.0f;
    }

    /**
     * Stores a copy of the caller's array. The knot arrays were sized by setup, so the array
     * should keep the band count.
     */
    public void setEQBands(float[] bands, boolean invalidate) {
        mEQ_X = bands.clone();

        if (invalidate) {
            plotGraph();
            invalidate();
        }
    }

    /**
     * Stores a copy, so later edits to the caller's array do not affect the graph.
     */
    public void setEQGains(float[] gains, boolean invalidate) {
        mEQ_Y = gains.clone();

        if (invalidate) {
            plotGraph();
            invalidate();
        }
    }

    public void setOverlayAlpha(float alpha) {
        mOverlayAlpha = alpha;
        invalidate();
    }

    /**
     * Stores the flag and optionally replots.
     */
    public void setShadow(boolean enable, boolean invalidate) {
        mIsShadowEnabled = enable;

        if (invalidate) {
            plotGraph();
            invalidate();
        }
    }

    /**
     * Replaces the callout image; if decoding throws, the previous image is kept. Replots in every
     * case.
     */
    public void setTextboxResource(int redId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = false;
        try {
            mTextBox = BitmapFactory.decodeResource(getResources(), redId, options);
        } catch (OutOfMemoryError e) {
            Log.error(TAG, "[decodeResource] OutOfMemoryError.");
        } catch (Exception e) {
            e.printStackTrace();
        }

        plotGraph();
        invalidate();
    }

    /**
     * Treble counterpart of setBassSync: enabling points the callout at the treble band and
     * disabling hides it.
     */
    public void setTrebleSync(boolean enable, boolean invalidate) {
        if (enable) {
            mCurrentIndex = mTrebleIndex;
        } else {
            mCurrentIndex = -1;
        }

        mIsTrebleSyncEnabled = enable;

        if (invalidate) {
            plotGraph();
            invalidate();
        }
    }

    /**
     * Treble counterpart of setBassSyncGain: converts the gain to a percentage, rebuilds from the
     * stored references and pins the treble band.
     */
    public void setTrebleSyncGain(float gain, boolean invalidate) {
        mTrebleSyncGain = gain;

        mTrebleValue = (100 * mTrebleSyncGain) / mMaxGain;

        generateBassTrebleGraph();
        generateGainBassTrebleGraph();

        ensureTrebleValueInGraph(mTrebleSyncGain);

        if (invalidate) {
            plotGraph();
            invalidate();
        }
    }

    public void setValueChangedListener(ValueChangedListener l) {
        mValueChangedListener = l;
    }

    /**
     * Must run before the view draws or handles touches, since it creates every band and knot
     * array. With 10 bands, mMaxFreq is 9, bass is index 1 and treble index 8. The working band
     * arrays take their length from the x-label count, and every gain starts at zero.
     */
    public void setup(BassTrebleAvenger bassTrebleAvenger) {
        // Preliminary bound checking
        if (bassTrebleAvenger == null) {
            // Fails at once with a descriptive message instead of failing later on the first
            // dereference.
            throw new NullPointerException(TAG + "> setup -> bass treble info IS NULL");
        }

        mNumOfBands = bassTrebleAvenger.getBandCount();
        mMaxFreq = mNumOfBands - 1;
        mMaxGain = bassTrebleAvenger.getMaxGain();

        mBassIndex = 1;
        mTrebleIndex = mNumOfBands - 2;

        mTextX = bassTrebleAvenger.getTextX();
        Log.debug(TAG, "mTextX: " + mTextX);
        mStepX = (mTextX != null) ? new float[mTextX.length] : mStepX;
        Log.debug(TAG, "mStepX: " + mStepX);
        if (mStepX != null) {
            for (int i = 0; i < mStepX.length; i++) {
                mStepX[i] = (i);
            }
        }
        mResetX = (mStepX != null) ? mStepX.clone() : mResetX;
        Log.debug(TAG, "mResetX: " + mResetX);

        mTextY = bassTrebleAvenger.getTextY();
        mStepY = (mTextY != null) ? new float[mTextY.length] : mStepY;
        if (mStepY != null) {
            for (int i = 0; i < mStepY.length; i++) {
                // Each y label must be numeric text, because Float.parseFloat throws on anything
                // else.
                mStepY[i] = Float.parseFloat(mTextY[i]);
            }
        }
        mResetY = (mStepX != null) ? new float[mStepX.length] : mResetY;

        mFreq = bassTrebleAvenger.getFrequencies();
        Log.debug(TAG, "mFreq: " + mFreq);

        mEQ_X = mResetX.clone();
        mEQ_Y = mResetY.clone();
        mEQ_QuadY = mResetY.clone();
        mGainRef = mResetY.clone();
        mEQ_Freq = mFreq.clone();
        mEQ_BassTreble = mResetY.clone();

        // Two extra slots for the knots that plotGraph places beyond each end of the curve.
        mKnots = new PointF[mEQ_X.length + 2];
        mControlPoints1 = new PointF[mEQ_X.length + 2];
        mControlPoints2 = new PointF[mEQ_X.length + 2];
        for (int i = 0; i < mKnots.length; ++i) {
            mKnots[i] = new PointF(0, 0);
            mControlPoints1[i] = new PointF(0, 0);
            mControlPoints2[i] = new PointF(0, 0);
        }
    }

    /**
     * Consumes every event by returning true. getAction is compared unmasked, so secondary-pointer
     * actions fall through to default and are ignored.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN : {
                // Cancels any delayed press and closes a press still marked active, notifying
                // onTouchUp, before judging the new one.
                removeCallbacks(mTouchDownRunnable);

                if (mIsTouchDown) {
                    mTouchDownX = -1;
                    mTouchDownY = -1;
                    mIsTouchDown = false;

                    plotGraph();
                    invalidate();

                    if (mValueChangedListener != null) {
                        mValueChangedListener.onTouchUp(this);
                    }
                }

                // A press only begins on the curve; inside a scrolling container it waits
                // TAP_TIMEOUT so the parent can take a scroll first.
                if (isTouchingEQ(x, y)) {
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
            } break;

            case MotionEvent.ACTION_MOVE : {
                if (mIsDragging) {
                    trackTouchEvent(event);
                } else {
                    // A drag starts only after a registered press moves past the slop on either
                    // axis and is still over the curve.
                    if (mIsTouchDown && ((Math.abs(x - mTouchDownX) > mScaledTouchSlop) || (Math.abs(y - mTouchDownY) > mScaledTouchSlop))) {
                        if (isTouchingEQ(x, y)) {
                            setPressed(true);
                            onStartTrackingTouch();

                            // Check for bass/treble sync
                            if (Math.abs(y - mTouchDownY) > mScaledTouchSlop) {
                                // Snapping is decided only when the vertical move passed the slop,
                                // so a mostly horizontal start leaves both snap flags false.
                                mIsSnapBass = isTouchingBass(x, y);
                                mIsSnapTreble = isTouchingTreble(x, y);
                            }

                            trackTouchEvent(event);

                            attemptClaimDrag();
                        }
                    }
                }
            } break;

            case MotionEvent.ACTION_UP : {
                // Tracks the release point before stopping, and clears the snap flags only after
                // onStopTrackingTouch has reported them.
                if (mIsDragging) {
                    trackTouchEvent(event);
                    onStopTrackingTouch();
                    mIsSnapBass = false;
                    mIsSnapTreble = false;
                    setPressed(false);
                }

                removeCallbacks(mTouchDownRunnable);

                if (mIsTouchDown) {
                    mTouchDownX = -1;
                    mTouchDownY = -1;
                    mIsTouchDown = false;

                    plotGraph();
                    invalidate();

                    if (mValueChangedListener != null) {
                        mValueChangedListener.onTouchUp(this);
                    }
                }
            } break;

            // A cancel ends the drag without applying the last position.
            case MotionEvent.ACTION_CANCEL : {
                if (mIsDragging) {
                    onStopTrackingTouch();
                    mIsSnapBass = false;
                    mIsSnapTreble = false;
                    setPressed(false);
                }

                removeCallbacks(mTouchDownRunnable);

                if (mIsTouchDown) {
                    mTouchDownX = -1;
                    mTouchDownY = -1;
                    mIsTouchDown = false;

                    plotGraph();
                    invalidate();

                    if (mValueChangedListener != null) {
                        mValueChangedListener.onTouchUp(this);
                    }
                }
            } break;
            default :
                break;
        }

        return true;
    }

    /**
     * Hides the callout until the first tracked move sets an index, and snapshots the references
     * that snapped edits rebuild from.
     */
    void onStartTrackingTouch() {
        mIsDragging = true;
        mCurrentIndex = -1;

        setBassTrebleRef();

        if (mValueChangedListener != null) {
            mValueChangedListener.onStartTrackingTouch(this);
        }
    }

    /**
     * Reports the final working arrays with the snap flags still set, since the touch handler
     * clears them afterwards.
     */
    void onStopTrackingTouch() {
        mIsDragging = false;
        mCurrentIndex = -1;

        if (mValueChangedListener != null) {
            mValueChangedListener.onEQValueChanged(this, mEQ_X, mEQ_Y, mIsSnapBass, mIsSnapTreble);
            mValueChangedListener.onStopTrackingTouch(this);
        }
    }

    /**
     * Picks the band under the finger, or the bass or treble band while snapped, converts y to a
     * gain and clamps it. With the convertGainToGraphY numbers above, y 86 sets 6, and a finger
     * above the plot area sets the limit. Does nothing when no band matches.
     */
    protected void trackTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int index = getNearestEQ_X(x);

        if (mIsSnapBass) {
            index = mBassIndex;
        } else if (mIsSnapTreble) {
            index = mTrebleIndex;
        }

        if (index >= 0 && index < mEQ_X.length) {
            mEQ_Y[index] = convertGraphYToGain(y);

            if (mEQ_Y[index] > mMaxGain) {
                mEQ_Y[index] = mMaxGain;
            }

            if (mEQ_Y[index] < -mMaxGain) {
                mEQ_Y[index] = -mMaxGain;
            }

            // A snapped move recomputes percentages and sync gains from the edited band, rebuilds
            // every gain from the drag-start snapshot, then pins both the bass and treble bands to
            // their clamped values.
            if (mIsSnapBass || mIsSnapTreble) {
                setBassTrebleValues();
                mBassSyncGain = mEQ_Y[mBassIndex];
                mTrebleSyncGain = mEQ_Y[mTrebleIndex];

                generateBassTrebleGraph();
                generateGainBassTrebleGraph();

                ensureBassValueInGraph(mBassSyncGain);
                ensureTrebleValueInGraph(mTrebleSyncGain);
            }

            mCurrentIndex = index;

            plotGraph();
            invalidate();

            // Only snapped moves are reported while dragging; ordinary band edits reach the
            // listener only at drag end.
            if ((mIsSnapBass || mIsSnapTreble) && mValueChangedListener != null) {
                mValueChangedListener.onEQValueChanged(this, mEQ_X, mEQ_Y, mIsSnapBass, mIsSnapTreble);
            }
        }
    }
}
